/*
 * Lists the candidate bus plans of one result, one row per LineStruct, numbered from 1, with the
 * route description and a summary line. The caller sets the list with setResult and then notifies
 * the adapter.
 */
package tianditu.com.UiRoute.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvalio.engine.BusRoutPlan.LineStruct;
import com.fenvalio.engine.RouteInfo.RouteSummaryInfo;

import java.util.ArrayList;

import tianditu.com.R;

public class BusResultAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<LineStruct> mBusLines = null;
	
	public BusResultAdapter(Context context) {
		super();
		mContext = context;
	}
	
	/**
	 * Keeps the caller's list by reference; the caller must call notifyDataSetChanged to refresh.
	 */
	public void setResult(ArrayList<LineStruct> result) {
		mBusLines = result;
	}
	
	@Override
	public int getCount() {
		return mBusLines == null ? 0 : mBusLines.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the plan, so callers look plans up by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if( convertView == null )
			convertView = View.inflate(mContext, R.layout.bus_result_item, null);

		// mBusLines is non-null here, because getCount reports zero rows while it is null.
		LineStruct line = mBusLines.get(position);
		RouteSummaryInfo info = line.getSummary();
		
		TextView idView = (TextView)convertView.findViewById(R.id.item_id);
		// The null checks let layouts that lack a view still bind.
		if( idView != null )
			idView.setText(String.format("%d", position + 1));

		TextView standView = (TextView)convertView.findViewById(R.id.item_name_stand);
		if( standView != null )
			standView.setText(info.getRouteDescript());
		
		TextView subView = (TextView)convertView.findViewById(R.id.item_name_sub);
		if( subView != null )			
			subView.setText(line.getSummaryInfo());
		
		return convertView;
	}

}
