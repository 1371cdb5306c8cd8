/*
 * Backs a two-group expandable list of offline maps: group 0 holds downloads in progress and group
 * 1 finished maps. Row buttons carry their child index as a view tag, and four shared click
 * handlers read that tag back to pick the item from the matching list and pass it to an
 * OfflineMapAdapterListener. getChildView inflates and wires a row once per new view, while
 * updateChildView rewrites its text, tags, progress and update button on each bind, so the owner
 * can refresh one row without rebuilding the list.
 */
package tianditu.com.offline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.offline.DownLoaded.MapInfo;
import com.fenvalio.maps.offline.Downloading.MapDownloadItem;
import com.fenvalio.maps.offline.OfflineMapMan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tianditu.com.CtrlBase.UiExpandableListAdapter;
import tianditu.com.R;

public class MapsAdapter extends UiExpandableListAdapter{
	/**
	 * Replaceable through addDownLoadingGroup; the click handlers index into whichever list is
	 * current when a tap arrives.
	 */
	public List<MapDownloadItem> mLoadingList = null;
	private List<MapInfo> mLoadedList = null;
	private OfflineMapAdapterListener mListener;
	public static final int DOWNLOADING_INDEX = 0;
	public static final int DOWNLOADED_INDEX = 1;
	private View.OnClickListener mDownLoadingSwitch;
	private View.OnClickListener mDownLoadingDelete;	
	private View.OnClickListener mDownLoadedDelete;	
	private View.OnClickListener mDownLoadedUpdate;
	private Context mContext;
	public MapsAdapter(Context context, OfflineMapAdapterListener listener){
		mContext = context;
		mListener = listener;
		mLoadingList = new ArrayList<MapDownloadItem>();
		mLoadedList = new ArrayList<MapInfo>();
		mDownLoadingSwitch = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tags are set with setTag(childPosition), so toString and parseInt recover the
				// row index; it is only valid while the list is unchanged since the row was last
				// bound.
				int position = Integer.parseInt(v.getTag().toString());
				MapDownloadItem item = mLoadingList.get(position);
				if(mListener != null){
					mListener.onClickDownLoadingSwitch(position, item, v);
				}
			}
		};
		mDownLoadingDelete = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
				MapDownloadItem item = mLoadingList.get(position);
				if(mListener != null){
					mListener.onClickDownLoadingDelete(position, item, v);
				}
			}
		};
		mDownLoadedDelete = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
				MapInfo item = mLoadedList.get(position);
				if(mListener != null){
					mListener.onClickDownLoadedDelete(position, item, v);
				}
			}
		};
		mDownLoadedUpdate = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
				MapInfo item = mLoadedList.get(position);
				if(mListener != null){
					mListener.onClickDownLoadedUpdateMap(position, item, v);
				}
			}
		};
	}
	
	/**
	 * Picks the left button icon from the download state: wait and loading have their own icons,
	 * every other state shows the start icon.
	 */
	public void updateDownLoadingView(final int position, MapDownloadItem item, View view){
		ImageView btnLeft = (ImageView)view.findViewById(R.id.item_icon_left);
		if(item.getStatus() == MapDownloadItem.DownLoadStatus.STATUS_WAIT){
			btnLeft.setImageResource(R.drawable.icon_mapdl_wait_xml);
		}
		else if(item.getStatus() == MapDownloadItem.DownLoadStatus.STATUS_LOADING){
			btnLeft.setImageResource(R.drawable.icon_mapdl_pause_xml);
		}
		else{
			btnLeft.setImageResource(R.drawable.icon_mapdl_start_xml);
		}
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		int type = getChildType(groupPosition, childPosition);
		// Listeners are attached only when a row is inflated; recycled rows keep them, and
		// getChildType keeps a recycled view within the same layout.
		if(convertView == null){
			if(type == 0){//downloading.
				convertView = View.inflate(mContext, R.layout.citymanager_item_loading, null);
				ImageView btnLeft = (ImageView)convertView.findViewById(R.id.item_icon_left);
				ImageView btnRight = (ImageView)convertView.findViewById(R.id.item_icon_right);
				btnLeft.setOnClickListener(mDownLoadingSwitch);
				btnRight.setOnClickListener(mDownLoadingDelete);
			}
			else{//downloaded.
				convertView = View.inflate(mContext, R.layout.citymanager_item_mapinfo, null);
				ImageView btnLeft = (ImageView)convertView.findViewById(R.id.item_icon_left);
				ImageView btnRight = (ImageView)convertView.findViewById(R.id.item_icon_right);
				btnLeft.setOnClickListener(mDownLoadedUpdate);
				btnRight.setOnClickListener(mDownLoadedDelete);
			}
		}
		updateChildView(groupPosition, childPosition, convertView);
		return convertView;
	}
	@Override
	public void updateChildView(int groupPosition, int childPosition,
			View convertView) {
		TextView tvCity = (TextView)convertView.findViewById(R.id.item_name);
		TextView tvSize = (TextView)convertView.findViewById(R.id.item_name_sub);
		ImageView btnLeft = (ImageView)convertView.findViewById(R.id.item_icon_left);
		ImageView btnRight = (ImageView)convertView.findViewById(R.id.item_icon_right);
		// Tags are refreshed on every bind because a recycled view may have served another
		// position.
		btnLeft.setTag(childPosition);
		btnRight.setTag(childPosition);
		if(groupPosition == DOWNLOADING_INDEX){
			MapDownloadItem item = (MapDownloadItem)getChild(groupPosition, childPosition);
			tvCity.setText(item.mCityName);
			String sizeStr = String.format(Locale.getDefault(), "(%s %s/%s)", 
										   item.getMapType(),
										   UtilsFile.getFileSize(item.mDownedSize), 
										   UtilsFile.getFileSize(item.mFileSize));
			tvSize.setText(sizeStr);
			// Percent done, computed in long before the cast: 30 of 120 bytes gives 30*100/120 =
			// 25.
			int progress = (int)(item.mDownedSize * 100 /item.mFileSize);
			ProgressBar pb = (ProgressBar)convertView.findViewById(R.id.item_progress);
			pb.setProgress(progress);
			
			updateDownLoadingView(childPosition, item, convertView);
		}
		else if(groupPosition == DOWNLOADED_INDEX){
			MapInfo item = (MapInfo)getChild(groupPosition, childPosition);
			tvCity.setText(item.mCityName);
			String sizeStr = String.format(Locale.getDefault(), "(%s %s)",
										   item.getMapType(),
										   UtilsFile.getFileSize(item.mFileSize));
			tvSize.setText(sizeStr);
			// The update button shows only when OfflineMapMan reports an update for this map;
			// otherwise GONE removes it from the layout.
			boolean bUpdate = OfflineMapMan.sharesInstance().isUpdateStatus(item);
			if(bUpdate){
				btnLeft.setVisibility(View.VISIBLE);
				btnLeft.setOnClickListener(mDownLoadedUpdate);
			}
			else{
				btnLeft.setVisibility(View.GONE);
			}
			btnRight.setOnClickListener(mDownLoadedDelete);
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.ctrllist_group, null);
		}
		updateGroupView(groupPosition, isExpanded, convertView);
		return convertView;
	}

	@Override
	public void updateGroupView(int groupPosition, boolean isExpanded, View convertView) {
		TextView tv = (TextView)convertView.findViewById(R.id.tx_groupitem);
		if(groupPosition == DOWNLOADING_INDEX){
			// Headers show the list title followed by its item count, e.g. "(3)".
			tv.setText(mContext.getString(R.string.mapdownload_list) + "(" + mLoadingList.size() + ")");
		}
		else{
			tv.setText(mContext.getString(R.string.mapdownload_done) + "(" + mLoadedList.size() + ")");
		}
	}
	
	/**
	 * Replaces the list reference rather than copying it and returns its size, 0 for null;
	 * getChild and getChildrenCount treat a null list as empty.
	 */
	public int addDownLoadingGroup(List<MapDownloadItem> list){
		mLoadingList = list;
		return list == null ? 0: list.size();
	}
	public int addDwonLoadedGroup(List<MapInfo> list){
		mLoadedList = list;
		return list == null ? 0 : list.size();
	}

	/**
	 * Appends to the current list; the owner must notify the adapter for the row to appear.
	 */
	public void addDownLoadingChild(MapDownloadItem item){
		mLoadingList.add(item);
	}
	/**
	 * groupPosition is ignored; the item always goes to the finished list.
	 */
	public void addDownLoadedChild(int groupPosition, MapInfo item){
		mLoadedList.add(item);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(groupPosition == DOWNLOADING_INDEX && mLoadingList != null){
			return mLoadingList.get(childPosition);
		}
		else if(groupPosition == DOWNLOADED_INDEX && mLoadedList != null){
			return mLoadedList.get(childPosition);
		}
		return null;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids repeat across groups and shift when lists change, which hasStableIds returning false
		// allows.
		return childPosition;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		if(groupPosition == DOWNLOADING_INDEX  && mLoadingList != null){
			return mLoadingList.size();
		}
		else if(groupPosition == DOWNLOADED_INDEX  && mLoadedList != null){
			return mLoadedList.size();
		}
		return 0;
	}
	@Override
	public Object getGroup(int groupPosition) {
		if(groupPosition == DOWNLOADING_INDEX){
			return mLoadingList;
		}
		else if(groupPosition == DOWNLOADED_INDEX){
			return mLoadedList;
		}
		return null;
	}
	@Override
	public int getGroupCount() {
		return 2;
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Downloading rows are not selectable; only finished maps act as list items.
		if(groupPosition == 0){
			return false;
		}
		return true;
	}
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return groupPosition == DOWNLOADING_INDEX ? 0 : 1;
	}
	@Override
	public int getChildTypeCount() {
		return 2;
	}
	@Override
	public int getGroupType(int groupPosition) {
		return 0;
	}
	@Override
	public int getGroupTypeCount() {
		return 1;
	}

	/**
	 * Callbacks for the row buttons; each position is a child index within the list the item came
	 * from.
	 */
	public interface OfflineMapAdapterListener{
		public abstract void onClickDownLoadingSwitch(int position, MapDownloadItem item, View view);
		public abstract void onClickDownLoadingDelete(int position, MapDownloadItem item, View view);
		public abstract void onClickDownLoadedViewMap(int position, MapInfo item, View view);
		public abstract void onClickDownLoadedDelete(int position, MapInfo item, View view);
		public abstract void onClickDownLoadedUpdateMap(int position, MapInfo item, View view);
	}
}
