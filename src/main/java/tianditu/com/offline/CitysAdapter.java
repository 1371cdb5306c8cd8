/*
 * Feeds an ExpandableListView of offline city maps in two modes, chosen by whether mSearchList is
 * null. In normal mode there are three fixed groups (current city, hot cities, and an "other"
 * header with no children), followed by one group per province from setMapList. In search mode
 * there is a single header group whose children are the search results. Each city row combines the
 * status of its image map (type 1) and vector map (type 2) read from the shared OfflineMapMan. A
 * click on the row's button goes to onClickDownLoadMap and a click on the row goes to
 * onClickDownItem of ProvinceExpAdapterListener.
 */
package tianditu.com.offline;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.offline.AllCitys.CityItem;
import com.fenvalio.maps.offline.AllCitys.MapItem;
import com.fenvalio.maps.offline.AllCitys.ProvinceItem;
import com.fenvalio.maps.offline.Downloading.MapDownloadItem;
import com.fenvalio.maps.offline.OfflineMapMan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tianditu.com.CtrlBase.UiExpandableListAdapter;
import tianditu.com.R;

public class CitysAdapter extends UiExpandableListAdapter implements ExpandableListView.OnChildClickListener {
	/**
	 * Callbacks for city rows: onClickDownLoadMap comes from the row's image button, whose tag
	 * holds the CityItem, and onClickDownItem comes from onChildClick.
	 */
	public interface ProvinceExpAdapterListener {
		public void onClickDownLoadMap(CityItem city, View v);

		public void onClickDownItem(CityItem city, View v);
	}

	/**
	 * Count of fixed groups placed before the province groups; subtracting it from a group
	 * position gives the index into mListProvince, e.g. group 5 maps to province 2.
	 */
	public static final int GROUP_EXPANDABLE_SIZE = 3;
	protected static final int GROUP_ID_CURCITY = 0;
	protected static final int GROUP_ID_HOTCITY = 1;
	protected static final int GROUP_ID_OTHER = 2;
	/**
	 * Group view types returned by getGroupType; they must stay within 0..getGroupTypeCount()-1 so
	 * the list can recycle group views by type.
	 */
	private static final int GROUP_TYPE_PROVINCE = 1;
	private static final int GROUP_TYPE_TEXT = 0;
	private Context mContext;
	private View.OnClickListener mClickListener;
	private ProvinceExpAdapterListener mListener;
	/**
	 * Text shown in the current-city row while mCurCity is null; setCurCity and setCurCityTips
	 * each clear the other field.
	 */
	private String mCurTips = null;
	private CityItem mCurCity = null;
	private ProvinceItem mListHot = null;
	private List<ProvinceItem> mListProvince = null;
	/**
	 * A non-null list switches every group and child lookup into search mode; mKey is the text
	 * highlighted in names and in the header.
	 */
	private List<CityItem> mSearchList = null;
	private String mKey = null;

	public CitysAdapter(Context context, ProvinceExpAdapterListener listener) {
		mContext = context;
		mListener = listener;
		mCurCity = null;
		mListHot = null;
		mListProvince = null;

		// One listener serves every row's button, and it identifies the city through the view tag
		// that updateChildView sets on each bind.
		mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CityItem c = (CityItem) v.getTag();
				if (mListener != null) {
					mListener.onClickDownLoadMap(c, v);
				}
			}
		};
	}

	public void setCurCity(CityItem item) {
		mCurCity = item;
		mCurTips = null;
	}

	public void setCurCityTips(String tips) {
		mCurCity = null;
		mCurTips = tips;
	}

	protected CityItem getCurCity() {
		return mCurCity;
	}

	/**
	 * The first entry becomes the hot-city group and the rest become province groups; e.g. 4
	 * entries give 1 hot group, 3 provinces and 6 groups in all. A null or empty list leaves both
	 * fields null, so getGroupCount returns 0.
	 */
	public void setMapList(ArrayList<ProvinceItem> arr) {
		mListHot = null;
		mListProvince = null;
		if (arr == null || arr.size() == 0) {
			return;
		}
		mListHot = arr.get(0);
		mListProvince = new ArrayList<ProvinceItem>();
		for (int i = 1; i < arr.size(); i++) {
			mListProvince.add(arr.get(i));
		}
	}

	/**
	 * Passing null citys leaves search mode and restores the normal groups.
	 */
	public void setSearchList(List<CityItem> citys, String strKey) {
		mSearchList = citys;
		mKey = strKey;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The button listener is attached only when a row is inflated; recycled rows keep it.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.citymanager_item_map,
					null);
			ImageView btn = (ImageView) convertView.findViewById(R.id.item_image);
			btn.setOnClickListener(mClickListener);
		}
		updateChildView(groupPosition, childPosition, convertView);
		return convertView;
	}

	@Override
	public void updateChildView(int groupPosition, int childPosition, View convertView) {
		// Placeholder row: the current-city group with no city shows only the tips. The sub text
		// is hidden, and the button is made INVISIBLE, which keeps its layout space.
		if (mSearchList == null && groupPosition == GROUP_ID_CURCITY
				&& mCurCity == null) {
			TextView textViewB = (TextView) convertView
					.findViewById(R.id.item_name);
			textViewB.setText(mCurTips);
			TextView textView = (TextView) convertView
					.findViewById(R.id.item_name_sub);
			textView.setText(null);
			
			textView.setVisibility(TextView.GONE);
			ImageView btn = (ImageView) convertView.findViewById(R.id.item_image);
			btn.setVisibility(ImageView.INVISIBLE);
		} else {
			CityItem item = (CityItem) getChild(groupPosition, childPosition);
			// Rows under province groups get the sub background; search results always sit in
			// group 0 and so use the normal one.
			if (groupPosition >= GROUP_EXPANDABLE_SIZE) {
				convertView
						.setBackgroundResource(R.drawable.list_item_sub_selector);
			} else {
				convertView.setBackgroundResource(R.drawable.list_item_selector);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.item_name);
			textView.setText(item.mCityName);

			// Only the first occurrence of the key is colored; e.g. key "ab" found at index 2 is
			// colored from 2 to 4.
			if (null != mKey && mKey.length() != 0) {
				int pos = item.mCityName.indexOf(mKey);
				if (pos != -1) {
					int color_bk = this.mContext.getResources().getColor(
							R.color.tx_list_hightlight);
					SpannableStringBuilder style = new SpannableStringBuilder(item.mCityName);
					ForegroundColorSpan fcs = new ForegroundColorSpan(color_bk);
					style.setSpan(fcs, pos, pos + mKey.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textView.setText(style);
				}
			}

			textView = (TextView) convertView.findViewById(R.id.item_name_sub);
			// A recycled view may come from the placeholder row, which hid this text, so
			// visibility is restored here.
			if( textView.getVisibility() != TextView.VISIBLE )
				textView.setVisibility(TextView.VISIBLE);
			
			String tips = "";
			OfflineMapMan offlineMapMan = OfflineMapMan.sharesInstance();
			boolean bEnableImage = false;
			boolean bEnableVec = false;
			// map type 1: image map
			MapItem mapImage = item.getItem(1);
			if (mapImage != null) {
				int status = offlineMapMan.getMapLoadedStatus(item.mCityName, mapImage);
				MapDownloadItem.DownLoadStatus nLoadStatus = offlineMapMan.getMapLoadingStatus(item.mCityName, mapImage);
				// loaded status 2: map already exists
				if (status != 2 && nLoadStatus == MapDownloadItem.DownLoadStatus.STATUS_NONE ) {
					bEnableImage = true;
				}
				// Appends the type label and then either the size in parentheses or a status text
				// from getMapStatus.
				tips += mapImage.getMapType() + getMapStatus(mapImage, status, nLoadStatus);
			}
			// map type 2: vector map
			MapItem mapVec = item.getItem(2);
			if (mapVec != null) {
				// Separates the vector part from the image part with a space, but only when an
				// image part exists.
				if (tips.length() != 0) {
					tips += " ";
				}
				int status = offlineMapMan.getMapLoadedStatus(item.mCityName, mapVec);
				MapDownloadItem.DownLoadStatus nLoadStatus = offlineMapMan.getMapLoadingStatus(item.mCityName, mapVec);
				if (status != 2 && nLoadStatus == MapDownloadItem.DownLoadStatus.STATUS_NONE ) {
					bEnableVec = true;
				}
				tips += mapVec.getMapType() + getMapStatus(mapVec, status, nLoadStatus);
			}
			textView.setText(tips);
			ImageView btn = (ImageView) convertView.findViewById(R.id.item_image);
			// Undoes the INVISIBLE set by the placeholder branch on a recycled view.
			if( btn.getVisibility() != ImageView.VISIBLE )
				btn.setVisibility(ImageView.VISIBLE);
			// The button is disabled when neither map can be downloaded, which includes a city
			// that has no maps of either type.
			if (bEnableImage == false && bEnableVec == false) {
				btn.setEnabled(false);
			} else {
				btn.setEnabled(true);
			}
			// The tag must be refreshed on every bind because recycled rows change cities.
			btn.setTag(item);
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The layout is chosen by group type: text groups use a layout holding tx_groupitem, and
		// province groups reuse the city row layout.
		int type = getGroupType(groupPosition);
		if (convertView == null) {
			int resType = type == GROUP_TYPE_TEXT ? R.layout.ctrllist_group
					: R.layout.citymanager_item_map;
			convertView = View.inflate(mContext, resType, null);
		}
		updateGroupView( groupPosition,  isExpanded,  convertView);
		return convertView;
	}

	@Override
	public void updateGroupView(int groupPosition, boolean isExpanded, View convertView){
		// Search header: formats the key and the result count into the resource string, then
		// colors the first occurrence of the key red.
		if (mSearchList != null) {
			int size = mSearchList.size();
			String format = mContext.getString(R.string.offline_search_tips);
			String tips = String.format(Locale.getDefault(), format, mKey, size);
			int pos = tips.indexOf(mKey);
			TextView view = (TextView) convertView.findViewById(R.id.tx_groupitem);
			if (pos != -1) {
				SpannableStringBuilder style = new SpannableStringBuilder(tips);
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
				style.setSpan(fcs, pos, pos + mKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				view.setText(style);
			} else {
				view.setText(tips);
			}
		} else {
			Object item = getGroup(groupPosition);
			if (item != null) {
				// An exact class check separates the String titles of the three fixed groups from
				// the ProvinceItem of each province group.
				if (item.getClass().equals(String.class)) {
					TextView view = (TextView) convertView.findViewById(R.id.tx_groupitem);
					view.setText((String) item);
				} else if (item.getClass().equals(ProvinceItem.class)) {
					ProvinceItem pro = (ProvinceItem) item;
					String info = String.format(Locale.getDefault(), "%s(%d)", pro.mProvinceName, pro.mCityList.size());
					TextView view = (TextView) convertView.findViewById(R.id.item_name);
					view.setText(info);

					// Sums each map type's file size across the province's cities; a city lacking
					// a type adds nothing to that total.
					long imageFileSize = 0;
					long vecFileSize = 0;
					for (CityItem city : pro.mCityList) {
						MapItem mapImage = city.getItem(1);
						if (mapImage != null) {
							imageFileSize += mapImage.mFileSize;
						}
						mapImage = city.getItem(2);
						if (mapImage != null) {
							vecFileSize += mapImage.mFileSize;
						}
					}
					String type_image = mContext.getString(R.string.offline_type_image);
					String type_vector = mContext.getString(R.string.offline_type_vector);
					info = String.format(Locale.getDefault(), "%s(%s) %s(%s)", type_image,
							UtilsFile.getFileSize(imageFileSize), type_vector,
							UtilsFile.getFileSize(vecFileSize));
					view = (TextView) convertView.findViewById(R.id.item_name_sub);
					view.setText(info);
					ImageView imgView = (ImageView) convertView.findViewById(R.id.item_image);
					// The icon reflects the expanded state, because the row layout has no built-in
					// group indicator.
					int resId = R.drawable.icon_expend_group;
					if (isExpanded) {
						resId = R.drawable.icon_expend_group_exp;
					}
					imgView.setImageResource(resId);
				}
			}
		}
		
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		CityItem city = null;
		// In search mode groupPosition is ignored and the child index goes straight into the
		// result list.
		if (mSearchList != null) {
			city = mSearchList.get(childPosition);
		} else {
			switch (groupPosition) {
			case GROUP_ID_CURCITY:
				// This may be null while tips are shown, and onChildClick then passes null to the
				// listener.
				city = mCurCity;
				break;
			case GROUP_ID_HOTCITY:
				city = mListHot.mCityList.get(childPosition);
				break;
			case GROUP_ID_OTHER:
				// The "other" group reports zero children, so this case is not reached through
				// normal list use.
				city = null;
				break;
			default:
				int pos = groupPosition - GROUP_EXPANDABLE_SIZE;
				city = mListProvince.get(pos).mCityList.get(childPosition);
				break;
			}
		}

		return city;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		if (mSearchList != null) {
			size = mSearchList.size();
		} else {
			switch (groupPosition) {
			case GROUP_ID_CURCITY:
				// Always one row: either the current city or the tips placeholder.
				size = 1;
				break;
			case GROUP_ID_HOTCITY:
				int s = mListHot.mCityList.size();
				size = s;
				break;
			case GROUP_ID_OTHER:
				size = 0;
				break;
			default:
				// Province groups start after the fixed groups; e.g. group 3 reads the cities of
				// mListProvince entry 0.
				int pos = groupPosition - GROUP_EXPANDABLE_SIZE;
				size = mListProvince.get(pos).mCityList.size();
				break;
			}
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object item = null;
		if (mSearchList != null) {
			// The search header's item is the key itself; updateGroupView builds its own text in
			// search mode.
			item = mKey;
		} else {
			switch (groupPosition) {
			case GROUP_ID_CURCITY:
				item = mContext.getString(R.string.offline_group_curcity);
				break;
			case GROUP_ID_HOTCITY:
				item = String.format(Locale.getDefault(),
						"%s(%d)", mListHot.mProvinceName,
						mListHot.mCityList.size());
				break;
			case GROUP_ID_OTHER:
				String group = mContext.getString(R.string.offline_group_other);
				// The "other" title carries the number of provinces, not a city count.
				item = String.format(Locale.getDefault(), "%s(%d)", group, mListProvince.size());
				break;
			default:
				int pos = groupPosition - GROUP_EXPANDABLE_SIZE;
				item = mListProvince.get(pos);
				break;
			}
		}
		return item;
	}

	@Override
	public int getGroupCount() {
		// Search mode always has exactly one group, even when the result list is empty.
		if (mSearchList != null) {
			return 1;
		}
		if (mListHot == null || mListProvince == null) {
			return 0;
		}
		return GROUP_EXPANDABLE_SIZE + mListProvince.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift whenever the lists change, so they are not reported
		// as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildTypeCount() {
		return 1;
	}

	@Override
	public int getGroupType(int groupPosition) {
		// The search header and the three fixed groups use the text layout; only province groups
		// use the map row layout.
		int type = GROUP_TYPE_TEXT;
		if (mSearchList == null) {
			switch (groupPosition) {
			case GROUP_ID_CURCITY:
			case GROUP_ID_HOTCITY:
			case GROUP_ID_OTHER:
				break;
			default:
				type = GROUP_TYPE_PROVINCE;
				break;
			}
		}
		return type;
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		CityItem cityItem = (CityItem) getChild(groupPosition, childPosition);
		if (mListener != null) {
			mListener.onClickDownItem(cityItem, v);
		}
		// Returning true marks the click as handled by the adapter.
		return true;
	}

	/**
	 * A download state other than none takes precedence over the loaded status; e.g. status 2 with
	 * STATUS_NONE gives the "exist" text, while STATUS_PAUSE gives "pause" whatever the status.
	 * Returns null for a null item, but both callers pass a non-null map.
	 */
	private String getMapStatus(MapItem item, int status, MapDownloadItem.DownLoadStatus downLoadStatus) {
		if (item == null) {
			return null;
		}
		// Default text when neither a download state nor status 2 or 3 applies: the file size in
		// parentheses.
		String tips = "" + "(" + UtilsFile.getFileSize(item.mFileSize) + ")";
		if (downLoadStatus == MapDownloadItem.DownLoadStatus.STATUS_LOADING) {
			tips = mContext.getString(R.string.offline_status_loading); 
		} else if (downLoadStatus == MapDownloadItem.DownLoadStatus.STATUS_PAUSE) {
			tips = mContext.getString(R.string.offline_status_pause);
		} else if (downLoadStatus == MapDownloadItem.DownLoadStatus.STATUS_WAIT) {
			tips = mContext.getString(R.string.offline_status_wait);
		}else if (downLoadStatus == MapDownloadItem.DownLoadStatus.STATUS_DONE) {
			tips = mContext.getString(R.string.offline_status_done);
		}else if (status == 2) {
			// loaded status 2: map already exists
			tips = mContext.getString(R.string.offline_status_exist);
		} else if (status == 3) {
			// loaded status 3: map needs an update
			tips = mContext.getString(R.string.offline_status_update);
		}
		return tips;
	}
}
