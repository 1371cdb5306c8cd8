/*
 * Drives the offline-map management page. It has an expandable list with a downloading group and a
 * downloaded group, plus pause-all and update-all buttons that show counts. The constructor only
 * wires views and listeners; onLoadPage must then be called to fill the adapter from the shared
 * OfflineMapMan singleton, expand both groups and refresh the bottom bar. Row callbacks from
 * MapsAdapter record the chosen item, pass the action to OfflineMapMan, and then redraw one row,
 * the whole list or the bar. Viewing a downloaded map points the shared map view at it and returns
 * to the map screen.
 */
package tianditu.com.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.maps.GeoPointEx;
import com.fenvalio.maps.offline.DownLoaded.MapInfo;
import com.fenvalio.maps.offline.Downloading.MapDownloadItem;
import com.fenvalio.maps.offline.OfflineMapMan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tianditu.com.CtrlBase.Adapter.BaseTextAdapter;
import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.CtrlBase.UtilCtrlList;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiMap.UiMap;

public class MapsManager implements MapsAdapter.OfflineMapAdapterListener, View.OnClickListener
{
	private Context	mContext = null;
	private ExpandableListView mListView = null;
	private MapsAdapter	mAdapter = null;
	
	private TextView mBtnUpdateAll = null;
	private TextView mBtnPauseAll = null;

	/**
	 * Each row callback sets one of these two fields and clears the other. The delete dialogs read
	 * them later, when OK is pressed, after the callback has returned.
	 */
	private MapInfo mSelMapInfo = null;
	private MapDownloadItem	mSelDownLoad = null;
	
	public MapsManager(View parent, Context con)
	{
		mContext = con;
		
		TextView tips = (TextView)parent.findViewById(R.id.mapdl_tv_more);
		tips.setOnClickListener(this);
		
		mListView = (ExpandableListView)parent.findViewById(R.id.mapdl_expand_maplist);
		mAdapter = new MapsAdapter(mContext, this);
		mListView.setAdapter(mAdapter);
		// The child index is looked up in OfflineMapMan's downloaded list whatever the group, then
		// handed to the view-map path. Returning true marks the click consumed.
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				//获取选中的地图数据
				MapInfo item = OfflineMapMan.sharesInstance().getDownLoadedList().get(childPosition);
				//点击子项地图视图都看
 				onClickDownLoadedViewMap(childPosition, item, v);
 				return true;
			}
		});
		// Consuming every group click stops either group from collapsing. The isGroupExpanded
		// check in updateListItem therefore stays true once onLoadPage has expanded them.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				//父组不允许关闭，默认一直打开
				return true;
			}
		});

		mBtnUpdateAll = (TextView)parent.findViewById(R.id.btn_updateall);
		mBtnUpdateAll.setOnClickListener(this);
		mBtnPauseAll = (TextView)parent.findViewById(R.id.btn_pauseall);
		mBtnPauseAll.setOnClickListener(this);
	}
	
	public void notifyDataSetChanged()
	{
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Redraws every row whose city name matches. Group 0 holds MapDownloadItem rows and any other
	 * group holds MapInfo rows, so the cast follows the group index. Rows of collapsed groups are
	 * skipped, and a city appearing in both groups gets both rows redrawn.
	 */
	public void updateListItem(String city)
	{
		for(int s = 0; s < mAdapter.getGroupCount(); s++)
		{
			for(int c = 0; c < mAdapter.getChildrenCount(s); c++)
			{
				if(mListView.isGroupExpanded(s))
				{
					if(s == 0){		//正在下载的maps数据
						MapDownloadItem item = (MapDownloadItem)mAdapter.getChild(s, c);
						if(item != null && item.mCityName.equals(city)){
							updateListItem(s, c);
						}
					}else{			//已下载的maps数据
						MapInfo item = (MapInfo)mAdapter.getChild(s, c);
						if(item != null && item.mCityName.equals(city)){
							updateListItem(s, c);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Redraws the single row at group g, child c through UtilCtrlList, without notifying the whole
	 * adapter.
	 */
	public void updateListItem(int g, int c)
	{
		UtilCtrlList.getExpandableListItem(mListView, mAdapter, g, c);
	}
	
	/**
	 * Rebuilds both groups from OfflineMapMan on every call, so it serves both for first display
	 * and for full refreshes after downloads start, finish or are deleted.
	 */
	public void onLoadPage()
	{
		//登陆下载管理页面
		List<MapDownloadItem> mapLoadings = OfflineMapMan.sharesInstance().getDownLoadingList();	//下载中的maps数据列表
		mAdapter.addDownLoadingGroup(mapLoadings);
		ArrayList<MapInfo> mapLoadeds = OfflineMapMan.sharesInstance().getDownLoadedList();			//已下载的maps数据列表
		mAdapter.addDwonLoadedGroup(mapLoadeds);
		notifyDataSetChanged();
		//默认我们的列表为展开
		mListView.expandGroup(0);
		mListView.expandGroup(1);
		updateBottomBar();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		// Pausing changes the downloading count, so the bottom bar is refreshed here. Update-all
		// refreshes the bar as well.
		case R.id.btn_pauseall:	   //暂停所有实例
			OfflineMapMan.sharesInstance().pauseAllDownLoadMap();
			updateBottomBar();
			break;
		case R.id.btn_updateall:  //更新所有实例
			OfflineMapMan.sharesInstance().updateAllMap();
			updateBottomBar();
			break;
		case R.id.mapdl_tv_more:  //更多
			{
				//显示下载帮助页面
				ArrayList<BaseTextAdapter.MenuItem> arrItems = new ArrayList<BaseTextAdapter.MenuItem>();
				BaseTextAdapter adapter = new BaseTextAdapter(mContext, arrItems);
				adapter.setSelectorID(R.drawable.list_item_sub_selector);				//设置子选项触控
				CharSequence[] arrContent = mContext.getResources().getTextArray(R.array.array_offline_help);		//使用文本数组控制帮助列表
				int size = arrContent.length;
				for(int i = 0; i < size; i++)
				{
					BaseTextAdapter.MenuItem item = new BaseTextAdapter.MenuItem();
					if(i == 0){
						item.mAutoLink = Linkify.WEB_URLS;
					}else if(i == 1){
						String strPath = OfflineMapMan.sharesInstance().getMapPath();	
						String defaultPath = "/sdcard/tianditu/staticmap";
						String content = arrContent[i].toString();
						String hightLight = defaultPath;
						
						// The text is rewritten only when the configured path is non-empty,
						// differs from the default and the default appears in the text; otherwise
						// the default path is highlighted. For example, a configured /mnt/ext/maps
						// replaces the default, and the span then covers its 13 characters.
						if(strPath != null && strPath.length() != 0 && !strPath.equals(defaultPath))
						{
							if(content.indexOf(defaultPath) != -1)
							{
								content = content.toString().replace(defaultPath, strPath);
								hightLight = strPath;
							}
						}
						// If the highlighted path is not in the text, the plain string is kept
						// without a colour span.
						int start = content.indexOf(hightLight);
						if(start != -1)
						{
							//使示例路径在UI上以高亮显示
							SpannableStringBuilder spannable = new SpannableStringBuilder(content);
							ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
							// SPAN_EXCLUSIVE_EXCLUSIVE limits the blue to exactly the path's
							// characters.
							spannable.setSpan(span, start, start + hightLight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							arrContent[i] = spannable;
						}else
						{
							arrContent[i] = content;
						}
					}
					item.mContent = arrContent[i];
					arrItems.add(item);
				}
				CtrlDialog ctrlDialog = new CtrlDialog(mContext);
				ctrlDialog.setTitle(R.string.mapdownload_more_title);
				ctrlDialog.setContentListAdapter(adapter, null, false);
				ctrlDialog.setPositiveButton(R.string.ok, null);
				ctrlDialog.show();
			}
			break;
		}
	}
	
	/**
	 * Labels each button with its count, for example "label(3)", and disables it when the count is
	 * zero or less. The downloading count comes from a static OfflineMapMan method and the update
	 * count from the singleton.
	 */
	private void updateBottomBar()
	{
		String stopAll = mContext.getString(R.string.offline_stopall);
		String updateAll = mContext.getString(R.string.offline_updateall);
 		int size = OfflineMapMan.getDownloadingCount();
		String str = String.format(Locale.getDefault(), "%s(%d)", stopAll, size);
  		mBtnPauseAll.setText(str);
 		if(size <= 0){
			mBtnPauseAll.setEnabled(false);
		}else{
			mBtnPauseAll.setEnabled(true);
		}
 		
 		size = OfflineMapMan.sharesInstance().getUpdateSize();
		str = String.format(Locale.getDefault(), "%s(%d)", updateAll, size);
  		mBtnUpdateAll.setText(str);
 		if(size <= 0){
			mBtnUpdateAll.setEnabled(false);
		}else{
			mBtnUpdateAll.setEnabled(true);
		}
 		
 	}
 	
	/**
	 * A loading or waiting item is paused and any other status is resumed. The row is then redrawn
	 * in place and the bar is refreshed, since the downloading count changes.
	 */
	@Override
 	public void onClickDownLoadingSwitch(int s, MapDownloadItem item, View v)
	{
		mSelDownLoad = item;
		mSelMapInfo = null;
	
		switch(item.getStatus())
		{
		case STATUS_LOADING:
		case STATUS_WAIT:
			OfflineMapMan.sharesInstance().pauseDownLoadMap(item);
			mAdapter.updateDownLoadingView(s, item, v);
			updateBottomBar();
			break;
 		default:
			OfflineMapMan.sharesInstance().restoreDownLoadMap(item);
			mAdapter.updateDownLoadingView(s, item, v);
			updateBottomBar();
			break;
		}
 	}
	
	/**
	 * Asks for confirmation before deleting a downloading item. The OK listener reads mSelDownLoad
	 * at the moment it is pressed, not the item argument.
	 */
	@Override
 	public void onClickDownLoadingDelete(int s, MapDownloadItem item, View v)
	{
		mSelDownLoad = item;
		mSelMapInfo = null;
		mSelDownLoad = item;
		
		DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int id)
			{
 				OfflineMapMan.sharesInstance().deleteMap(mSelDownLoad);
				updateBottomBar();
				notifyDataSetChanged();
 			}
		};
		
		String format = mContext.getString(R.string.offline_delete_tips);
		// The tips format receives the city name first and then the map type.
		String tips = String.format(Locale.getDefault(), format, item.mCityName, item.getMapType());
		
		CtrlDialog ctrlDialog = new CtrlDialog(mContext);
		ctrlDialog.setTitle(R.string.app_name_tips);
		ctrlDialog.setMessage(tips);
		ctrlDialog.setPositiveButton(R.string.ok, listenerOK);
		ctrlDialog.setNegativeButton(R.string.cancel, null);
		ctrlDialog.show();
 	}
	
	@Override
 	public void onClickDownLoadedDelete(int s, MapInfo item, View v)
	{
		mSelDownLoad = null;
		mSelMapInfo = item;
 	

		DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int id)
			{
		
				// The list is redrawn only when OfflineMapMan reports the delete succeeded; this
				// path does not refresh the bottom bar.
				if(OfflineMapMan.sharesInstance().deleteMap(mSelMapInfo)){
					notifyDataSetChanged();
				}
			
 			}
		};
		
		String format = mContext.getString(R.string.offline_delete_tips);
		String tips = String.format(Locale.getDefault(), format, item.mCityName, item.getMapType());
		
		CtrlDialog ctrlDialog = new CtrlDialog(mContext);
		ctrlDialog.setTitle(R.string.app_name_tips);
		ctrlDialog.setMessage(tips);
		ctrlDialog.setPositiveButton(R.string.ok, listenerOK);
		ctrlDialog.setNegativeButton(R.string.cancel, null);
		ctrlDialog.show();
 	}
	
	
	/**
	 * Passes the map to OfflineMapMan for update, then redraws the whole list rather than a single
	 * row.
	 */
	@Override
 	public void onClickDownLoadedUpdateMap(int s, MapInfo item, View v){
		mSelDownLoad = null;
		mSelMapInfo = item;
		OfflineMapMan.sharesInstance().updateMap(mSelMapInfo);
		notifyDataSetChanged();
	}
	
	

	/**
	 * Sets the shared map view's type and centres it on the map's stored centre at its level. It
	 * then pops the view stack back to the map layout and shows it.
	 */
	@Override
 	public void onClickDownLoadedViewMap(int s, MapInfo item, View v)
	{
		mSelDownLoad = null;
		mSelMapInfo = item;
		
		//设置要显示的mapview
		int scale = item.mMapLevel;
		// Levels of 1 or below fall back to 11. For example, a stored level 0 opens at 11, while
		// level 5 is used as it is.
		if(scale <= 1)
			scale = 11;	
		GeoPoint point = GeoPointEx.PointF2GeoPoint(item.mMapCenter);
		UiMap.getMapView().setMapType(item.mMapType);	//设置map类型	
		UiMap.getMapView().getController().setMapBound(point, scale);
		
		BaseView baseView = BaseStack.RemoveToView_Reverse(R.layout.map);
		BaseStack.SetContentView(baseView);

 	}
}
