/*
 * Shows a POI's bus lines in a ListView stretched to show every row. Clicking a line opens a
 * progress dialog and starts a BusUuidSearch for that line's uuid. The search calls back with an
 * error, a line or a station. Each callback closes the dialog and passes the error code to
 * PoiSearchMsg.errorBusUuidMsg. A found line opens a SearchBusDetail view on BaseStack. One
 * BusUuidSearch and one dialog reference are shared across clicks, and a running search is
 * cancelled before a new one starts.
 */
package tianditu.com.UiPoiDetail.SubLayout;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalio.engine.BusUuidSearch.BusUuidSearch;
import com.fenvalio.engine.BusUuidSearch.LineDetail;
import com.fenvalio.engine.PoiSearch.LineInfo;
import com.fenvalio.engine.PoiSearch.PoiInfo;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBusLineDetail.SearchBusDetail;
import tianditu.com.UiPoiSearch.PoiSearchMsg;

public class PoiDeatilBusLine implements AdapterView.OnItemClickListener, BusUuidSearch.OnGetBusUuidListener 
{
	private ListView mListView = null;
	private PoiDetailBusAdapter mAdapter = null;
	private CtrlDialog mHintDlg = null;
	
	private BusUuidSearch mBusSearch = null;

	public PoiDeatilBusLine(View contentView)
	{
		mListView = (ListView) contentView.findViewById( R.id.list_bus );
	}
	
	public void update(PoiInfo poi, View contentView)
	{
		TextView tvBusTips = (TextView) contentView.findViewById( R.id.bus_tips );
		
		mListView.setOnItemClickListener(this);
		
		// Only POIs whose mPoiType is 102 get the section; any other POI, or none, hides both the
		// tips and the list.
		if (poi == null || poi.mPoiType != 102) 
		{
			tvBusTips.setVisibility( View.GONE );
			mListView.setVisibility( View.GONE );
		}
		else
		{
			// 设置适配器
			mAdapter = new PoiDetailBusAdapter( contentView.getContext(), poi.mBusLine );
	        mListView.setAdapter( mAdapter );	
			mAdapter.notifyDataSetChanged();
			// Must follow setAdapter, since the height is measured from the adapter that was just
			// set.
			setListViewHeightBasedOnChildren(mListView);

			mListView.setVisibility( View.VISIBLE );
			tvBusTips.setVisibility( View.VISIBLE );
		}
	}
	
	 /**
	  * Builds every row once with measure(0, 0), which lets it take its natural size. It then adds
	  * the divider height between rows so the list needs no inner scrolling. For example, three
	  * rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px. The adapter must be a
	  * PoiDetailBusAdapter because of the cast.
	  */
	 public void setListViewHeightBasedOnChildren(ListView listView) 
	 { 
	        // 获取ListView对应的Adapter 
	        PoiDetailBusAdapter listAdapter = (PoiDetailBusAdapter) listView.getAdapter(); 
	        if (listAdapter == null) 
	            return; 
	        int totalHeight = 0; 
	        for (int i = 0; i < listAdapter.getCount(); i++) 
	        { 
	            View listItem = listAdapter.getView(i, null, listView);   
	            listItem.measure(0, 0); //计算子项View 的宽高   
	            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度   
	        } 
	        ViewGroup.LayoutParams params = listView.getLayoutParams(); 
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
	        //listView.getDividerHeight()获取子项间分隔符占用的高度   
	        //params.height最后得到整个ListView完整显示需要的高度   
	        listView.setLayoutParams(params); 
	 }

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) 
	{
		// Cancelling the dialog stops whatever search is running at that moment.
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() 
		{		
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				if (mBusSearch != null)
				{
					mBusSearch.cancelSearch();
				}
			}
		};

		mHintDlg = new CtrlDialog( view.getContext() );			
		mHintDlg.setTitle( R.string.search_tips );
		mHintDlg.setProgressView( cancelListener );
		mHintDlg.show();
		
		LineInfo line = (LineInfo)	mAdapter.getItem( position );
		if (mBusSearch == null)
		{
			mBusSearch = new BusUuidSearch(this);
		}
		else
		{
			// A search already running from an earlier click is cancelled so only the newest one
			// calls back.
			mBusSearch.cancelSearch();
		}
		
		mBusSearch.startSearch( Integer.valueOf(line.mUuid).intValue() );
	}

	@Override
	public void onGetBusUuidError(int queryUUID, int errcode) 
	{
		if (mHintDlg != null)
		{
			mHintDlg.dismiss();
			// Nulling the dialog lets later callbacks skip the dismiss.
			mHintDlg = null;				
		}	
		if (PoiSearchMsg.errorBusUuidMsg( mBusSearch, mListView.getContext(), errcode ))
		{
		}
	}

	@Override
	public void onGetBusLine(int queryUUID, LineDetail line, int errcode) 
	{
		if (mHintDlg != null)
		{
			mHintDlg.dismiss();
			mHintDlg = null;				
		}	
		
		// A true result ends the handling here, so no detail view opens.
		if (PoiSearchMsg.errorBusUuidMsg( mBusSearch, mListView.getContext(), errcode))
		{
			return;
		}
		
		// 有线路数据
		if (line != null)
		{
			// The detail view is created, given the line, pushed onto the stack and then shown.
			SearchBusDetail searchBus = (SearchBusDetail) BaseStack.CreateView( SearchBusDetail.class, R.layout.search_bus_detail );
			searchBus.setLineDetail(line);
			BaseStack.AddView(searchBus);
			BaseStack.SetContentView( searchBus );
		}
	}

	@Override
	public void onGetBusStation(int queryUUID, PoiInfo citys, int errcode) 
	{
		if (mHintDlg != null)
		{
			mHintDlg.dismiss();
			mHintDlg = null;				
		}
		if (PoiSearchMsg.errorBusUuidMsg( mBusSearch, mListView.getContext(), errcode ))
		{			
		}
		
	}

}
