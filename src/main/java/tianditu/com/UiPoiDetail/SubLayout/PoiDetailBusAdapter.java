package tianditu.com.UiPoiDetail.SubLayout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvalio.engine.PoiSearch.LineInfo;

import java.util.ArrayList;

import tianditu.com.R;

/**
 * 公交适配器
 *
 */
public class PoiDetailBusAdapter extends BaseAdapter
{
    private Context  		m_Context = null;					// 上下文
    private ArrayList<LineInfo> busLines = null;
    
    /**
     * 构造函数
     */
    public PoiDetailBusAdapter(Context context, ArrayList<LineInfo> items ) 
    { 
    	m_Context = context;
    	busLines  = items;
    }

	@Override
	public int getCount() 
	{
		return ((busLines == null) ? 0 : busLines.size() );
	}

	@Override
	public Object getItem(int position) 
	{
		return ((busLines == null) ? null : busLines.get ( position ) );
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) 
	{
    	// The icon, padding and text colour are set only on inflate, because recycled rows keep
    	// them.
    	if (v == null) 
    	{ 
    		v = View.inflate ( m_Context, R.layout.ctrllist_item, null); 
    		
    		TextView tv = (TextView)v.findViewById(R.id.item_name_stand);
    		tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.route_entry_bus_selector, 0, 0, 0);
    		tv.setCompoundDrawablePadding(5);	
    		tv.setTextColor (m_Context.getResources().getColorStateList(R.drawable.btn_fun_selector_color));
        } 
    	
    	// 如果只有一个
		int layer = R.drawable.listitem_group_mid;
		// With three rows, positions 0, 1 and 2 get the top, mid and bottom backgrounds; a single
		// row gets the whole-group background.
		if (getCount() == 1) {
			layer = R.drawable.listitem_group;
		}
		// 如果是头
		else if (position == 0) {
			layer = R.drawable.listitem_group_top;
		}
		// 如果是尾
		else if (position == (getCount() - 1)) {
			layer = R.drawable.listitem_group_bottom;
		}
		
		v.setBackgroundResource(layer);
	
		//标题
		TextView tv = (TextView)v.findViewById(R.id.item_name_stand);
		tv.setText(busLines.get(position).mLineName);
		
		return v;
	}

}
