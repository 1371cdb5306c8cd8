/*
 * Drives the offline-map city screen: it shows external-storage usage, fills an expandable
 * province and city list through CitysAdapter, finds the user's current city by reverse geocoding,
 * filters cities from the search bar, and opens a download choice dialog for a city. Province data
 * enters through onLoadCitys, the geocode answer arrives later in onGetGeocode, and adapter clicks
 * lead to the choice dialog and then to OfflineMapMan download or update calls. mSelCityItem
 * carries the city from onClickDownLoadMap into the dialog, so that method must run before
 * showSelectDialog.
 */
package tianditu.com.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapController;
import com.fenvalio.engine.AddressComponent.AddressGeocode;
import com.fenvalio.engine.AddressComponent.Geocode;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;
import com.fenvalio.maps.offline.AllCitys.CityItem;
import com.fenvalio.maps.offline.AllCitys.MapItem;
import com.fenvalio.maps.offline.AllCitys.ProvinceItem;
import com.fenvalio.maps.offline.Downloading.MapDownloadItem;
import com.fenvalio.maps.offline.OfflineMapMan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tianditu.com.CtrlBase.Adapter.BaseRadioAdapter;
import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.CtrlBase.CtrlSearchBar;
import tianditu.com.CtrlBase.UtilCtrlList;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiMap.UiMap;

/**
 * Serves as search bar listener, adapter click listener and geocode listener at once, so all three
 * kinds of event land on this one object.
 */
public class CitysManager implements CtrlSearchBar.OnCtrlSearchBarListener,
									 CitysAdapter.ProvinceExpAdapterListener,
									 AddressGeocode.OnGetGeocodeListener{
	private Context mContext = null;
	private CtrlSearchBar mSearchBar = null;
	private ExpandableListView mListView = null;
	private CitysAdapter mAdapter = null;
	private ProgressBar mProgressSpace = null;
	private TextView mTextSpace = null;
	/**
	 * City whose download button was pressed last; set in onClickDownLoadMap and read by the
	 * choice dialog and its OK handler.
	 */
	private CityItem mSelCityItem = null;

	public CitysManager(MapsManager mng, View view, Context context){
		mContext = context;
		View searchbar = view.findViewById(R.id.searchbar);
		mSearchBar = new CtrlSearchBar(searchbar, this, null);
		mSearchBar.setHit(context.getString(R.string.mapdownloadedit_hint));

		mListView = (ExpandableListView)view.findViewById(R.id.mapdl_expand_cartonlist);
		mAdapter = new CitysAdapter(context, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnChildClickListener(mAdapter);
		//将展开的效果限制在一个group，效果为闭合非当前。
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The first three groups are expanded by notifyDataSetChanged; returning true
				// consumes the click so they can never be collapsed by the user.
				if(groupPosition < 3){
					return true;
				}
				for(int i = 3; i < mAdapter.getGroupCount(); i++){
					if((groupPosition != i) && (mListView.isGroupExpanded(i))){
						mListView.collapseGroup(i); 
					}
				}
				
				if(mListView.isGroupExpanded(groupPosition))
				     mListView.collapseGroup(groupPosition);
				else{
				     mListView.expandGroup(groupPosition);
				     mListView.setSelectedGroup(groupPosition);
				}
				// Returning true stops ExpandableListView from toggling the group a second time
				// after the manual expand or collapse above.
				return true;
			}
		});
		mProgressSpace = (ProgressBar)view.findViewById(R.id.progressbar_cardspace);
		mTextSpace = (TextView)view.findViewById(R.id.text_cardspace);
	}
	/**
	 * Runs on each page load; with no external card the bar is hidden and only the not-found text
	 * is shown.
	 */
	public void onLoadPage(){
		boolean ret = UtilsFolder.isExernalSDCardExist();
		if(ret == false){
			mProgressSpace.setVisibility(View.INVISIBLE);
			mTextSpace.setText(R.string.ExtCard_notfound);
			return;
		}
		long totalSize = 0;
		long availaSize = 0;
		totalSize = UtilsFolder.getExtStorageTotalSize();
		availaSize = UtilsFolder.getExtStorageFreeSize();
		String format = mContext.getString(R.string.offline_sdcard_memory);
		String info = String.format(Locale.getDefault(), format, 
									UtilsFile.getFileSize(totalSize),
									UtilsFile.getFileSize(availaSize));
		mTextSpace.setText(info);
		// The bar shows the used share: with max 100, 8 free of 32 total gives 100 - 100*8/32 =
		// 75. getMax() times a long is computed as long before dividing, so large byte counts do
		// not overflow int.
		mProgressSpace.setProgress((int)(mProgressSpace.getMax() - mProgressSpace.getMax() * availaSize/totalSize));
		mProgressSpace.setVisibility(View.VISIBLE);
		notifyDataSetChanged();
	}
	/**
	 * The adapter gets the list even when it is null or empty, but the list is shown, locating
	 * started and true returned only when there is at least one province. Without a known position
	 * the tip shows the locate-failed text at once; otherwise the answer arrives in onGetGeocode.
	 */
	public boolean onLoadCitys(ArrayList<ProvinceItem> list){
		boolean ret = false;
		mAdapter.setMapList(list);
		if(list != null && list.size() > 0){
			GeoPoint gp = UiMap.getMyPosition();
			if(gp != null){
				String info = mContext.getString(R.string.offline_curcity_locating);
				mAdapter.setCurCityTips(info);
				AddressGeocode process = new AddressGeocode(this);
				process.startSearch(gp);
			}
			else{
				String info = mContext.getString(R.string.offline_curcity_locate_failed);
				mAdapter.setCurCityTips(info);
			}
			mListView.setVisibility(View.VISIBLE);
			notifyDataSetChanged();
			ret = true;
		}
		return ret;
	}
	@Override
	public void onGetGeocode(GeoPoint gp, Geocode code) {
		if(code != null){
			OfflineMapMan man = OfflineMapMan.sharesInstance();
			CityItem city = man.searchDistrictKey(code.mCity);
			mAdapter.setCurCity(city);
		}
		if(mAdapter.getCurCity() == null){
			String info = mContext.getString(R.string.offline_curcity_locate_failed);
			mAdapter.setCurCityTips(info);
		}
		updateListItem(0,0);
	}
	/**
	 * Redraws the adapter and then re-expands the first three groups, which the group click
	 * handler also refuses to collapse.
	 */
	public void notifyDataSetChanged(){
		mAdapter.notifyDataSetChanged();
		int count = mAdapter.getGroupCount();
		for(int i = 0; i < count; i++){
			if(i < 3){
				mListView.expandGroup(i);
			}
		}
	}
	/**
	 * Redraws every row whose city name equals item; rows in collapsed groups are skipped since
	 * they have no view to update, and a city listed in several expanded groups is redrawn in
	 * each.
	 */
	public void updateListItem(String item){
		int size1 = mAdapter.getGroupCount();
		for(int i = 0; i < size1; i++){
			int size2 = mAdapter.getChildrenCount(i);
			for(int j = 0; j < size2; j++){
				boolean bExp = mListView.isGroupExpanded(i);
				if(bExp){
					CityItem city = (CityItem)mAdapter.getChild(i, j);
					if(city != null && city.mCityName.equals(item)){
						updateListItem(i, j); 
					}
				}
			}
		}
	}
	public void updateListItem(int group, int child){
		UtilCtrlList.getExpandableListItem(mListView, mAdapter, group, child);
	}
	@Override
	public void onCtrlSearchBarKeywordChange(String keyword, boolean bMapStyleString) {
		if(keyword.length() == 0){
			mAdapter.setSearchList(null, null);
			notifyDataSetChanged();
			return;
		}
		if(mSearchBar.isChineseString(keyword)){
			OfflineMapMan man = OfflineMapMan.sharesInstance();
			List<CityItem> list = man.searchCitysKey(keyword);
			mAdapter.setSearchList(list, keyword);
			notifyDataSetChanged();
		}
	}
	@Override
	public void onCtrlSearchBarSearch(String keyword) {
		
	}
	@Override
	public void onClickDownLoadMap(CityItem item, View view) {
		// Stored before the card check, so mSelCityItem is set even when only the missing-card
		// dialog appears.
		mSelCityItem = item;
		boolean ret = UtilsFolder.isExernalSDCardExist();
		if(ret == false){
			CtrlDialog dlg = new CtrlDialog(mContext);
			dlg.setTitle(R.string.app_name_tips);
			dlg.setMessage(R.string.ExtCard_notfound);
			dlg.setPositiveButton(R.string.ok, null);
			dlg.show();
			return;
		}
		else{
			showSelectDialog(item);
		}
	}
	@Override
	public void onClickDownItem(CityItem item, View view) {
		if(item != null){
			MapController ctrl = UiMap.getMapView().getController();
			ctrl.setMapBound(item.mMapCenter, item.mMapLevel);
			BaseView v = BaseStack.RemoveToView_Reverse(R.layout.map);
			BaseStack.SetContentView(v);
		}
	}
	/**
	 * Builds the dialog's radio list from the city's map items 1 and 2. An entry is enabled only
	 * when its loaded status is not 2 and no download of it is running; status 3 labels it with
	 * the update text, any other status with its size. A combined entry comes first, only when
	 * both sizes are non-zero, and is enabled only when both singles are: sizes 40 and 60 give a
	 * combined 100.
	 */
	private BaseRadioAdapter dealChoiceItems(CityItem item){
		long sizeI = 0;
		long sizeV = 0;
		long allSize = 0;
		String infoI = null;
		String infoV = null;
		String infoAll = null;
		boolean bEnableI = false;
		boolean bEnableV = false;
		boolean bEnableAll = false;
		OfflineMapMan man = OfflineMapMan.sharesInstance();

		MapItem image = item.getItem(1);
		if(image != null){
			int status = man.getMapLoadedStatus(item.mCityName, image);
			MapDownloadItem.DownLoadStatus status2 = man.getMapLoadingStatus(item.mCityName, image);
			if(status != 2 && status2 == MapDownloadItem.DownLoadStatus.STATUS_NONE){
				bEnableI = true;
			}
			sizeI = image.mFileSize;
			if(status == 3){
				infoI = image.getMapType() + mContext.getString(R.string.offline_status_update);
			}
			else{
				infoI = image.getMapType() + "(" + UtilsFile.getFileSize(sizeI) + ")";
			}
		}
		image = item.getItem(2);
		if(image != null){
			int status = man.getMapLoadedStatus(item.mCityName, image);
			MapDownloadItem.DownLoadStatus status2 = man.getMapLoadingStatus(item.mCityName, image);
			if(status != 2 && status2 == MapDownloadItem.DownLoadStatus.STATUS_NONE){
				bEnableV = true;
			}
			sizeV = image.mFileSize;
			if(status == 3){
				infoV = image.getMapType() + mContext.getString(R.string.offline_status_update);
			}
			else{
				infoV = image.getMapType() + "(" + UtilsFile.getFileSize(sizeV) + ")";
			}
		}
		if(sizeI != 0 && sizeV != 0){
			if(bEnableI && bEnableV){
				bEnableAll = true;
			}
			allSize = sizeI + sizeV;
			String all = mContext.getString(R.string.offline_type_all);
			infoAll = String.format(Locale.getDefault(), "%s(%s)", all, UtilsFile.getFileSize(allSize));
		}
		ArrayList<BaseRadioAdapter.MenuItem> items = new ArrayList<BaseRadioAdapter.MenuItem>();
		final BaseRadioAdapter adapter = new BaseRadioAdapter(mContext, items);
		if(infoAll != null){
			BaseRadioAdapter.MenuItem menu = new BaseRadioAdapter.MenuItem();
			menu.mContent = infoAll;
			menu.mEnable = bEnableAll;
			items.add(menu);
		}
		if(infoI != null){
			BaseRadioAdapter.MenuItem menu = new BaseRadioAdapter.MenuItem();
			menu.mContent = infoI;
			menu.mEnable = bEnableI;
			items.add(menu);
		}
		if(infoV != null){
			BaseRadioAdapter.MenuItem menu = new BaseRadioAdapter.MenuItem();
			menu.mContent = infoV;
			menu.mEnable = bEnableV;
			items.add(menu);
		}
		int size = items.size();
		// Preselects the first enabled entry; if none is enabled no selection is set here.
		for(int i=0; i < size; i++){
			if(items.get(i).mEnable){
				adapter.setSelectedID(i);
				break;
			}
		}
		return adapter;
	}
	private void showSelectDialog(final CityItem item){
		final BaseRadioAdapter adapter = dealChoiceItems(item);
		adapter.setSelectorID(R.drawable.list_item_sub_selector);

		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dlgInterface, int selfID) {
				// Chooses what to start by testing which map type name the chosen label contains;
				// a label containing neither name starts both items, and startDownLoad skips a
				// null one.
				int index = adapter.getSelectedID();
				BaseRadioAdapter.MenuItem itemClick = (BaseRadioAdapter.MenuItem)adapter.getItem(index);
				if(itemClick != null){
					MapItem image = mSelCityItem.getItem(1);
					MapItem electric = mSelCityItem.getItem(2);
					if(image != null && itemClick.mContent.contains(image.getMapType())){
						startDownLoad(item.mCityName, image);
					}
					else if(electric != null && itemClick.mContent.contains(electric.getMapType())){
						startDownLoad(item.mCityName, electric);
					}
					else{
						startDownLoad(item.mCityName, image);
						startDownLoad(item.mCityName, electric);
					}
				}
			}
		};
		AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Moves the radio mark to the tapped row and redraws so only that row shows as
				// chosen.
				adapter.setSelectedID(position);
				adapter.notifyDataSetChanged();
			}
		};
		CtrlDialog dlg = new CtrlDialog(mContext);
		dlg.setTitle(mSelCityItem.mCityName);
		dlg.setContentListAdapter(adapter, itemClick, false);
		dlg.setPositiveButton(R.string.ok, okListener);
		dlg.setNegativeButton(R.string.cancel, null);
		dlg.show();
	}
	/**
	 * Loaded status 3 triggers an update and status 1 a fresh download; any other status starts
	 * nothing, though the city's rows are still redrawn.
	 */
	private void startDownLoad(String city, MapItem item){
		if(item != null){
			OfflineMapMan man = OfflineMapMan.sharesInstance();
			int loadedStatus = man.getMapLoadedStatus(city, item);
			if(loadedStatus == 3){
				man.updateMap(city, item);
			}
			else if(loadedStatus == 1){
				man.downLoadMap(city, item);
			}
			updateListItem(city);
		}
	}
}
