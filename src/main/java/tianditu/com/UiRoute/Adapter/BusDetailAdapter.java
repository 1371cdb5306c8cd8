/*
 * Shows the legs of one bus route plan as list rows: one row for each segment of the chosen line,
 * then a last row for the route's end node. getView finds the row kind from the class of getItem's
 * result and fills the row through getSegmentView or getRouteEndNodeView. It then sets icon
 * padding and connector-line margins so the vertical line runs from the first icon's centre to the
 * last icon's centre. setBusRoute must supply both the path and the line before the list draws,
 * because segment rows read start and end names from the path.
 */
package tianditu.com.UiRoute.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalio.engine.BusRoutPlan.LineStruct;
import com.fenvalio.engine.BusRoutPlan.RoutePathBus;
import com.fenvalio.engine.BusRoutPlan.SegmentLineStruct;
import com.fenvalio.engine.BusRoutPlan.SegmentStruct;
import com.fenvalio.engine.RouteInfo.RouteNode;

import java.util.ArrayList;
import java.util.Locale;

import tianditu.com.R;

public class BusDetailAdapter extends BaseAdapter {
	private Context mContext;
	private RoutePathBus mPathBus;
	private LineStruct mBusLine;

	private static final int ITEM_TYPE_POI = 0;
	private static final int ITEM_TYPE_ROAD = 1;

	public BusDetailAdapter(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Only stores the two references and does not notify the list, so the caller must call
	 * notifyDataSetChanged afterwards; the path gives the start and end names and the line gives
	 * the segments.
	 */
	public void setBusRoute(RoutePathBus path, LineStruct result) {
		mPathBus = path;
		mBusLine = result;
	}

	@Override
	public int getCount() {
		// There is one row per segment plus one end row. For example, 3 segments give 4 rows:
		// positions 0 to 2 are segments and position 3 is the end node.
		return mBusLine == null ? 0 : mBusLine.getSegmentCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The last position returns the path's end RouteNode and every other position returns a
		// SegmentStruct; getView relies on this split to choose the cast.
		return mBusLine == null ? null : (position == getCount() - 1 ? mPathBus.getEnd() : mBusLine.getSegment(position));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemType(position);

		// Recycled rows may come from the other row kind, so both fill methods set the visibility
		// of every text view they touch, to clear leftovers.
		if (convertView == null)
			convertView = View.inflate(mContext, R.layout.route_busresult_item, null);

		if( type == ITEM_TYPE_POI ){
			RouteNode routeNode = (RouteNode)getItem(position);
			getRouteEndNodeView(position, convertView, routeNode);
		}else{
			SegmentStruct segment = (SegmentStruct) getItem(position);
			getSegmentView(position, convertView, segment);
		}

		// Margin
		View firstLine = convertView.findViewById(R.id.layout_firstline);
		View imageS = convertView.findViewById(R.id.item_image);

		// measure(0, 0) passes an UNSPECIFIED MeasureSpec, which yields natural heights before
		// layout so the margins below can be computed.
		convertView.measure(0, 0);
		imageS.measure(0, 0);
		int height = convertView.getMeasuredHeight();
		int top = 0;
		// The end icon's intrinsic height serves as the icon height for every row.
		int imageHeight = mContext.getResources().getDrawable(R.drawable.icon_routelist_end).getIntrinsicHeight();
		ViewGroup.MarginLayoutParams firstLineParams = (ViewGroup.MarginLayoutParams) firstLine.getLayoutParams();
		// This centres the icon on the first text line. For example, topMargin 10, line height 40
		// and icon height 24 give 10 + 20 - 12 = 18.
		top = firstLineParams.topMargin + (firstLine.getMeasuredHeight() / 2) - imageHeight / 2;
		imageS.setPadding(0, top, 0, 0);
		View line = convertView.findViewById(R.id.item_line);
		ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
		// On the first row the line starts at the icon centre, and on the last row the bottom
		// margin stops it there. For example, height 100, top 18 and icon 24 give 100 - 18 - 12 =
		// 70. Middle rows need zeroed margins because recycled views keep old ones.
		if (position == 0) {
			lineParams.setMargins(0, (imageHeight / 2 + top), 0, 0);
		} else if (position == getCount() - 1) {
			lineParams.setMargins(0, 0, 0, (height - top - imageHeight / 2));
		} else {
			lineParams.setMargins(0, 0, 0, 0);
		}

		return convertView;
	}

	/**
	 * Builds the end row. The large image is set INVISIBLE rather than GONE, so it still keeps its
	 * space and the icon column stays aligned.
	 */
	private void getRouteEndNodeView(int position, View convertView, RouteNode routeNode) {
		ImageView imageB = (ImageView) convertView.findViewById(R.id.item_image_b);
		ImageView imageS = (ImageView) convertView.findViewById(R.id.item_image);
		imageB.setVisibility(View.INVISIBLE);
		imageS.setImageResource(R.drawable.icon_routelist_end);

		TextView textView = (TextView)convertView.findViewById(R.id.item_stationname);
		textView.setVisibility(View.VISIBLE);
		textView.setText(routeNode.mStrName);
		
		TextView lineNameView = (TextView) convertView.findViewById(R.id.item_linename);
		lineNameView.setVisibility(View.GONE);
		
		TextView otherLineView = (TextView) convertView.findViewById(R.id.item_otherline);
		otherLineView.setVisibility(View.GONE);
		
		TextView subInfoView = (TextView) convertView.findViewById(R.id.item_subinfo);
		subInfoView.setVisibility(View.GONE);
		
		TextView stationCountView = (TextView) convertView.findViewById(R.id.item_stationcount);
		stationCountView.setVisibility(View.GONE);

	}
	
	private void getSegmentView(int position, View convertView, SegmentStruct segment) {
		SegmentLineStruct line = segment.getLine();

		ImageView imageB = (ImageView) convertView.findViewById(R.id.item_image_b);
		ImageView imageS = (ImageView) convertView.findViewById(R.id.item_image);
		// The segment type picks both icon images, following the case comments; the small icon is
		// overridden below for the first row.
		int type = segment.getType();
		switch (type) {
		case 1: // 步行
			imageB.setImageResource(R.drawable.icon_routelist_walk_b);
			imageS.setImageResource(R.drawable.icon_routelist_walk);
			break;
		case 2: // 公交
			imageB.setImageResource(R.drawable.icon_routelist_bus_b);
			imageS.setImageResource(R.drawable.icon_routelist_bus);
			break;
		case 3: // 地铁
			imageB.setImageResource(R.drawable.icon_routelist_subway_b);
			imageS.setImageResource(R.drawable.icon_routelist_subway);
			break;
		case 4: // 站内换乘
			imageB.setImageResource(R.drawable.icon_routelist_subway_b);
			imageS.setImageResource(R.drawable.icon_routelist_transfer);
			break;
		}
		// This is needed because an end row recycled into a segment row left the large image
		// INVISIBLE.
		imageB.setVisibility(View.VISIBLE);
		if (position == 0)
			imageS.setImageResource(R.drawable.icon_routelist_start);
		else if (position == getCount() - 1)
			imageS.setImageResource(R.drawable.icon_routelist_end);

		// 其它内容
		String subInfo = null;
		String lineName = null;
		String otherLine = null;
		String stationCount = null;
		// Each field starts null so that setTextView hides any field this segment type does not
		// fill.
		switch (type) {
		case 1:
			// The walk distance is printed with no decimals, so 350.4 becomes "步行350米".
			subInfo = String.format(Locale.getDefault(), "步行%.0f米", line.mDistance);
			break;
		case 2:
		case 3:
			// The first line is shown as the main line. The others, from index 1, are joined with
			// "、" after "或", so lines A, B, C give "或B、C".
			lineName = String.format(Locale.getDefault(), "乘坐%s", line.mLineName);
			ArrayList<SegmentLineStruct> lines = segment.getLines();
			int size = lines.size();
			if (size > 1) {
				otherLine = "或";
				for (int i = 1; i < size; i++) {
					SegmentLineStruct lineItem = lines.get(i);
					otherLine += lineItem.mLineName;
					if (i != size - 1)
						otherLine += "、";
				}
			}
			stationCount = String.format(Locale.getDefault(), "%d站", line.mStationCount);

			// The direction text is added only when the line reports one.
			if (line.hasDirector()) 
				subInfo = String.format(Locale.getDefault(), "%s方向", line.getDirector());
			
			break;
		case 4:
			lineName = String.format(Locale.getDefault(), "站内换乘%s", line.mLineName);
			break;
		}

		// 站点名称
		String stationName = segment.mStart.mStationName;
		if( position == 0 ){
			stationName = mPathBus.getStart().mStrName;
		}else{
            SegmentStruct segmentPre = (SegmentStruct) getItem(position - 1);
			String endPre = segmentPre.mEnd.mStationName;
			if( endPre.length() != 0 )
				stationName = endPre;
		}

		// 设置显示
		TextView textView = (TextView) convertView.findViewById(R.id.item_stationname);
		setTextView(textView, stationName);
		TextView lineNameView = (TextView) convertView.findViewById(R.id.item_linename);
		setTextView(lineNameView, lineName);
		TextView otherLineView = (TextView) convertView.findViewById(R.id.item_otherline);
		setTextView(otherLineView, otherLine);
		TextView subInfoView = (TextView) convertView.findViewById(R.id.item_subinfo);
		setTextView(subInfoView, subInfo);
		TextView stationCountView = (TextView) convertView.findViewById(R.id.item_stationcount);
		setTextView(stationCountView, stationCount);
	}

	/**
	 * Null or empty text hides the view with GONE so it takes no space.
	 */
	private void setTextView(TextView textView, String text) {
		if( text == null || text.length() <= 0 ){
			textView.setVisibility(View.GONE);
		}else{
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}
	/**
	 * The runtime class is compared exactly, so only an item whose class is RouteNode itself
	 * counts as the end row.
	 */
	private int getItemType(int position) {
		Object obj = getItem(position);
		return obj.getClass().equals(RouteNode.class) ? ITEM_TYPE_POI : ITEM_TYPE_ROAD;
	}

}
