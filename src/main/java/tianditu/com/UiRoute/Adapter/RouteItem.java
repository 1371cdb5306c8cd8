/*
 * Static helpers fill one row of a route result list. Each finds child views by id in the row view
 * it is given and writes icons, text and visibility into them, so the ids it looks up must exist
 * in that view. onGroupPoi draws a start, via or end point. The two onRoadView overloads draw a
 * road step from a detailed RoadStruct or a grouped SimpleItem. onGroupSimple and onGroupRoad
 * reuse onRoadView and add a group number badge, plus an expand toggle for simple groups.
 * setTrunImage picks an entry of ROUTE_DIRECTIONS.
 */
package tianditu.com.UiRoute.Adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RoutePlan.RoadStruct;
import com.fenvalio.engine.RoutePlan.SimpleItem;

import java.util.Locale;

import tianditu.com.R;

public class RouteItem {
	
	/**
	 * Sixteen turn icons. Indices 0 to 7 are crossing icons and 8 to 15 are roundabout icons in
	 * the same direction order, so each roundabout icon sits exactly 8 above its crossing
	 * counterpart. setTrunImage indexes this table directly.
	 */
	public static final int[] ROUTE_DIRECTIONS = new int[] {
		R.drawable.little_crossing_uturn,
		R.drawable.little_crossing_rightdown,
		R.drawable.little_crossing_rightup,
		R.drawable.little_crossing_right,
		R.drawable.little_crossing_up,
		R.drawable.little_crossing_leftdown,
		R.drawable.little_crossing_leftup,
		R.drawable.little_crossing_left,			
		R.drawable.little_ring_uturn,
		R.drawable.little_ring_rightdown,
		R.drawable.little_ring_rightup,
		R.drawable.little_ring_right,
		R.drawable.little_ring_up,
		R.drawable.little_ring_leftdown,
		R.drawable.little_ring_leftup,
		R.drawable.little_ring_left 
	};
	
	/**
	 * Shows a waypoint row, where pathID is the node's index among pathCount nodes. The centre
	 * icon marks the point's role, and the up or down connector is hidden at the ends so the drawn
	 * line begins at the start and stops at the end.
	 */
	public static void onGroupPoi( Context context, View convertView, int pathID, int pathCount, RouteNode node) {
		
		ImageView ivUp = (ImageView) convertView.findViewById(R.id.item_image_up);
		ImageView ivDown = (ImageView) convertView.findViewById(R.id.item_image_down);
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_image);

		// The start test comes first, so with pathCount 1 the single node is drawn as a start with
		// only the down connector shown.
		if( pathID == 0 ) {
			ivUp.setVisibility(View.INVISIBLE);
			ivDown.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.icon_routelist_start);
		}
		else if( pathID == (pathCount-1) ) {
			ivUp.setVisibility(View.VISIBLE);
			ivDown.setVisibility(View.INVISIBLE);
			iv.setImageResource(R.drawable.icon_routelist_end);
		} else {
			// node type 2: mid point, 3: dragged point
			if( 2 == node.getNodeType() ) {
				iv.setImageResource(R.drawable.icon_routelist_mid);
			}
			else if( 3 == node.getNodeType() ) {
				iv.setImageResource(R.drawable.icon_routelist_drag);
			} else {
				// Middle nodes of any type other than 2 or 3 reuse the end icon, and all middle
				// nodes keep both connectors.
				iv.setImageResource(R.drawable.icon_routelist_end);
			}			
			ivUp.setVisibility(View.VISIBLE);
			ivDown.setVisibility(View.VISIBLE);			
		}
		
		TextView tvContent = (TextView) convertView.findViewById(R.id.item_name_stand);
		tvContent.setText(node.mStrName);
	}
	
	/**
	 * Renders a RoadStruct step in three parts: the guide text with the current street, signage
	 * and next street recoloured, the turn icon, and a toll note below that is hidden when empty.
	 * For example, stand "3.Go along Main St to Oak Rd" with mCurStreet "Main St" colours 11 to 18
	 * and sets front to 18. lastIndexOf("Oak Rd") is 22, which is greater than 18, so 22 to 28 is
	 * coloured as well.
	 */
	public static void onRoadView( Context context, View convertView, int position, RoadStruct road) {
	
		String stand;
		// A position of -1 leaves the guide unnumbered, which is how group headers call this. Any
		// other position adds a 1-based prefix, so position 2 gives "3.".
		if( -1 == position ) {
			stand = road.mGuide;
		} else {
			stand = String.format(Locale.getDefault(), "%d.%s", position+1, road.mGuide);
		}
		final int lightningColor = context.getResources()
				.getColor(R.color.tx_list_hightlight);
		int curTextHead = -1, front = -1, last = 0;
		SpannableStringBuilder style = new SpannableStringBuilder(stand);
		
		if( road.mCurStreet!=null && road.mCurStreet.length()!=0 ) {
			curTextHead = stand.indexOf(road.mCurStreet);
			if (curTextHead != -1) {
				front = curTextHead + road.mCurStreet.length();
				style.setSpan(new ForegroundColorSpan(lightningColor),
						curTextHead,  front,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		if( road.mSignage!=null && road.mSignage.length()!=0 ) {
			curTextHead = stand.indexOf(road.mSignage);
			if (curTextHead != -1) {
				front = curTextHead + road.mSignage.length();
				style.setSpan(new ForegroundColorSpan(lightningColor),
						curTextHead,  front,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// The next street is searched from the end and must begin after front. A name that only
		// occurs inside an earlier highlight is therefore left alone.
		if( road.mNextStreet!=null && road.mNextStreet.length()!=0 ) {
			curTextHead = stand.lastIndexOf(road.mNextStreet);
			if (curTextHead != -1 && curTextHead>front ) {
				last = curTextHead + road.mNextStreet.length();
				style.setSpan(new ForegroundColorSpan(lightningColor),
						curTextHead,  last,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}	
		
		TextView tvStand = (TextView) convertView.findViewById(R.id.item_name_stand);
		tvStand.setText(style, TextView.BufferType.SPANNABLE);
		
		ImageView image = (ImageView) convertView.findViewById(R.id.item_trunimage);
		setTrunImage(road.mTurnTipType, image);
		
		String sub = "";
		
		// toll status 1: toll road, 2: partly toll road
		if(road.mTollStatus == 1) {
			sub += context.getString(R.string.route_list_toll_charge);
		} else if (road.mTollStatus == 2) {
			sub += context.getString(R.string.route_list_toll_part_charge);
		}
		
		TextView tvSub = (TextView) convertView.findViewById(R.id.item_name_sub);
		// Toll status is the only content of sub here, so any status other than 1 or 2 hides the
		// line with GONE and frees its space.
		if( sub==null || sub.length()==0 ) {
			tvSub.setVisibility(View.GONE);
		} else {
			tvSub.setVisibility(View.VISIBLE);
		}
		tvSub.setText(sub);		

	}
	
	/**
	 * Renders a SimpleItem the same way, with two differences: it also colours a last street and a
	 * link street, and it puts the distance ahead of the toll note. This overload sets no turn
	 * icon.
	 */
	public static void onRoadView( Context context, View convertView, int position, SimpleItem road) {
		
		String stand;
		if( -1 == position ) {
			stand = road.mGuide;
		} else {
			stand = String.format(Locale.getDefault(), "%d.%s", position+1, road.mGuide);
		}
		final int lightningColor = context.getResources()
				.getColor(R.color.tx_list_hightlight);
		int curTextHead = -1, front = -1, last = 0;
		SpannableStringBuilder style = new SpannableStringBuilder(stand);
		
		if( road.mCurStreet!=null && road.mCurStreet.length()!=0 ) {
			curTextHead = stand.indexOf(road.mCurStreet);
			if (curTextHead != -1) {
				front = curTextHead + road.mCurStreet.length();
				style.setSpan(new ForegroundColorSpan(lightningColor),
						curTextHead,  front,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		if( road.mSignage!=null && road.mSignage.length()!=0 ) {
			curTextHead = stand.indexOf(road.mSignage);
			if (curTextHead != -1) {
				front = curTextHead + road.mSignage.length();
				style.setSpan(new ForegroundColorSpan(lightningColor),
						curTextHead,  front,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// The last street is searched from front onward. A front of -1 still searches from the
		// start, because indexOf treats a negative start as 0. front then moves to the end of this
		// match, so the link street must lie beyond it.
		if( road.mLastStreet!=null && road.mLastStreet.length()!=0 ) {
			curTextHead = stand.indexOf(road.mLastStreet, front);
			if (curTextHead != -1) {
				front = curTextHead + road.mLastStreet.length();
				style.setSpan(new ForegroundColorSpan(lightningColor),
						curTextHead,  front,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}		
		if( road.mLinkStreet!=null && road.mLinkStreet.length()!=0 ) {
			curTextHead = stand.lastIndexOf(road.mLinkStreet);
			if (curTextHead != -1 && curTextHead>front ) {
				last = curTextHead + road.mLinkStreet.length();
				style.setSpan(new ForegroundColorSpan(lightningColor),
						curTextHead,  last,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}	
		
		TextView tvStand = (TextView) convertView.findViewById(R.id.item_name_stand);
		tvStand.setText(style, TextView.BufferType.SPANNABLE);
		
		String sub = "";
		// Distances below 1000 are shown in metres, so 850 gives "850m ". Larger ones are shown as
		// mDistance/1000 followed by "km ". A distance of 0 or less adds nothing.
		if( road.mDistance>0 ) {
			if( road.mDistance<1000 ) {
				sub += road.mDistance+"m ";
			} else {
				sub += (road.mDistance/1000)+"km ";
			}
		}

		// toll status 1: toll road, 2: partly toll road
		if(road.mTollStatus == 1) {
			sub += context.getString(R.string.route_list_toll_charge);
		} else if (road.mTollStatus == 2) {
			sub += context.getString(R.string.route_list_toll_part_charge);
		}
		
		TextView tvSub = (TextView) convertView.findViewById(R.id.item_name_sub);
		if( sub==null || sub.length()==0 ) {
			tvSub.setVisibility(View.GONE);
		} else {
			tvSub.setVisibility(View.VISIBLE);
		}
		tvSub.setText(sub);		
	}
	
	
	
	/**
	 * Builds a group header for a SimpleItem: the unnumbered step text, a badge showing
	 * mListGroupID+1, and an expand toggle whose icon follows isExpanded. The toggle is tagged
	 * with groupPosition so the shared listener can tell which group was clicked. It is set
	 * visible because onGroupRoad hides the same view id.
	 */
	protected static void onGroupSimple(Context context, View convertView, boolean isExpanded, int groupPosition, RouteGroupID groupID, SimpleItem road, View.OnClickListener listener) {
		
		onRoadView( context, convertView, -1, road);
		
	    TextView tvStand = (TextView)convertView.findViewById(R.id.item_image_num);
	    tvStand.setText(String.valueOf(groupID.mListGroupID+1));
	    
		ImageView image = (ImageView) convertView.findViewById(R.id.item_image_sub);
	    image.setTag(groupPosition);
	    if( isExpanded ) {
			image.setImageResource(R.drawable.icon_expend_group_exp);
		} else {
			image.setImageResource(R.drawable.icon_expend_group);
	    }
	    image.setOnClickListener(listener);
		image.setVisibility(View.VISIBLE);	    
	    
	}
	
	/**
	 * Builds a group header for a single road with the same text and badge, but hides the expand
	 * toggle, since these groups have no children.
	 */
	public static void onGroupRoad(Context context, View convertView, int groupPosition, RouteGroupID groupID, RoadStruct road) {		

		onRoadView( context, convertView, -1, road);

	    TextView tvStand = (TextView)convertView.findViewById(R.id.item_image_num);
	    tvStand.setText(String.valueOf(groupID.mListGroupID+1));
	    
		ImageView image = (ImageView) convertView.findViewById(R.id.item_image_sub);
		image.setVisibility(View.GONE);
	    
	}
	
	// maps the engine's turn tip type (7xx crossing, 17xx roundabout) to a direction icon
	public static void setTrunImage(int trunid, ImageView image) {
		// Codes 721 to 728 map onto crossing icons, and 1721 to 1728 onto the matching roundabout
		// icons 8 places higher. For example, 724 gives index 2 and 1724 gives 10. Any other code
		// falls back to index 4. The icon is set as the background, not as the image source.
		switch(trunid){
		case 721:
			image.setBackgroundResource(ROUTE_DIRECTIONS[7]);
			break;
		case 722:
			image.setBackgroundResource(ROUTE_DIRECTIONS[3]);
			break;
		case 723:
			image.setBackgroundResource(ROUTE_DIRECTIONS[6]);
			break;
		case 724:
			image.setBackgroundResource(ROUTE_DIRECTIONS[2]);
			break;
		case 725:
			image.setBackgroundResource(ROUTE_DIRECTIONS[5]);
			break;
		case 726:
			image.setBackgroundResource(ROUTE_DIRECTIONS[1]);
			break;
		case 727:
			image.setBackgroundResource(ROUTE_DIRECTIONS[4]);
			break;
		case 728:
			image.setBackgroundResource(ROUTE_DIRECTIONS[0]);
			break;
		case 1721:
			image.setBackgroundResource(ROUTE_DIRECTIONS[15]);
			break;
		case 1722:
			image.setBackgroundResource(ROUTE_DIRECTIONS[11]);
			break;
		case 1723:
			image.setBackgroundResource(ROUTE_DIRECTIONS[14]);
			break;
		case 1724:
			image.setBackgroundResource(ROUTE_DIRECTIONS[10]);
			break;
		case 1725:
			image.setBackgroundResource(ROUTE_DIRECTIONS[13]);
			break;
		case 1726:
			image.setBackgroundResource(ROUTE_DIRECTIONS[9]);
			break;
		case 1727:
			image.setBackgroundResource(ROUTE_DIRECTIONS[12]);
			break;
		case 1728:
			image.setBackgroundResource(ROUTE_DIRECTIONS[8]);
			break;
		default:
			image.setBackgroundResource(ROUTE_DIRECTIONS[4]);
			break;
		}
	}
	
	
}
