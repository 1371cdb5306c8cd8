/*
 * Builds the help screen: a title bar with a back button above a list filled from the string array
 * array_help. The array is read as alternating entries, each pair becoming one two-text adapter
 * item.
 */
package tianditu.com.settings;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tianditu.com.CtrlBase.Adapter.BaseText2Adapter;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;

public class Help extends BaseView implements View.OnClickListener{
	private BaseText2Adapter mAdapter; 

	public Help(){
		mAdapter = null;
		m_iLayoutID = R.layout.settings;
	}
	
	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);

		// Bar
		TextView textview = (TextView) m_View.findViewById(R.id.text_title);
		textview.setText(R.string.setting_help);
		Button btn = (Button) m_View.findViewById(R.id.btn_left);
		btn.setText(R.string.back);
		btn.setOnClickListener(this);
		btn = (Button) m_View.findViewById(R.id.btn_right);
		btn.setVisibility(View.INVISIBLE);

		
		//settings_list
		ListView list = (ListView) m_View.findViewById(R.id.settings_list);
		addListItem(list);
		return true;
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.btn_left:
					BaseView view = BaseStack.RemoveLastView();
			    	BaseStack.SetContentView(view);
			    	break;
			default:
				break;			
		}
		
	}
	
	// the help array holds pairs of title and content
	public void addListItem(ListView list){
		ArrayList<BaseText2Adapter.MenuItem> arrItems = new ArrayList<BaseText2Adapter.MenuItem>();
		
		CharSequence [] arrContent = m_Context.getResources().getTextArray(R.array.array_help);
		// Entries are taken in pairs, so a trailing odd entry is dropped, e.g. 7 entries give 3
		// items.
		int	count = arrContent.length/2;
		for( int i = 0; i < count; i++ ){
			BaseText2Adapter.MenuItem item = new BaseText2Adapter.MenuItem();
			// Item i takes entries 2i and 2i+1, e.g. item 1 uses entries 2 and 3.
			item.mContent = arrContent[i*2].toString();
			item.mContent2 = arrContent[i*2+1].toString();
			arrItems.add( item );
		}
		mAdapter = new BaseText2Adapter(m_Context,arrItems,false);
		list.setAdapter(mAdapter);
	}
	
}
