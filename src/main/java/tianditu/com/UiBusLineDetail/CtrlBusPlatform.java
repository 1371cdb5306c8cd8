/*
 * Horizontal row of station items built from a LineDetail. Each item shows a 1-based index, the
 * station name in a vertical BaseTextView and a dot image, with special dots and outer padding on
 * the first and last items. Every item carries its zero-based index as a tag and shares one click
 * listener. After each layout pass the row sets its own width to the sum of its children's
 * measured widths.
 */
package tianditu.com.UiBusLineDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalio.engine.BusUuidSearch.LineDetail;

import tianditu.com.R;

public class CtrlBusPlatform extends LinearLayout {
	
	public CtrlBusPlatform(Context context) {
		super(context);
		init(context);
	}
	
	public CtrlBusPlatform(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		//计算总宽度
		int width = 0;
		int count = this.getChildCount();
		// Adds up the measured widths of all children, padding included.
		for(int i = 0; i < count; i++){
			View view = getChildAt(i);
			width += view.getMeasuredWidth();
		}
						
		//改变长度
		ViewGroup.LayoutParams param = this.getLayoutParams();
		param.width = width;
		// setLayoutParams requests another layout, so this runs again; the width stops changing
		// once it equals the children's total.
		this.setLayoutParams(param);
	}
	
	public void setBusLine(LineDetail bus, View.OnClickListener listener){
		// Old items are removed first, so a null bus leaves the row empty.
		removeAllViews();
		
		if(bus == null){
			return;
		}
		
		Context context = getContext();
		int count = bus.getStationCount();
		int width = context.getResources().getDimensionPixelSize(R.dimen.list_margin);
		
		for(int i = 0; i < count; i++){
			View itemView = View.inflate(context, R.layout.bus_platform_item, null);

			//站序号
			TextView index = (TextView)itemView.findViewById(R.id.item_index);
			// The displayed number is 1-based, while the tag set below is 0-based.
			index.setText("" + (i + 1));
			
			//公交站名
			BaseTextView stationName = (BaseTextView)itemView.findViewById(R.id.item_name);
			stationName.setText(bus.getLineStation(i).mStationName);
			
			//起始站换图标
			if(i == 0){
				ImageView startDot = (ImageView)itemView.findViewById(R.id.item_dot);
				startDot.setImageResource(R.drawable.bus_platform_dot_start);
				
				itemView.setPadding(width, 0, 0, 0);
			}
			else if(i == count - 1){
				ImageView endDot = (ImageView)itemView.findViewById(R.id.item_dot);
				endDot.setImageResource(R.drawable.bus_platform_dot_end);
				
				itemView.setPadding(0, 0, width, 0);
			}
			
			// The Integer tag lets the shared listener find which station was tapped;
			// SearchBusDetail casts it back to Integer.
			itemView.setTag(Integer.valueOf(i));
			itemView.setOnClickListener(listener);
			
			ViewGroup.LayoutParams layout = 
					new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			
			addView(itemView, layout);
		}
	}

}
