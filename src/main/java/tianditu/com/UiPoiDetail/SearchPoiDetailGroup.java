/*
 * Detail screen that pages through up to three SearchPoiDetail pages, backed by a list of POIs and
 * the overlay they came from. setPoiItem fills the pages, either as a sliding window of three
 * around the overlay's focused item or as a single POI. It then asks the DianPing protocol for the
 * current page's business data. Results come back through the GetDianPingInfoResult callbacks, are
 * stored in mBusinessInfo, and are drawn only if the current page still shows that business.
 * Swiping moves mPoiIndex by one and rebuilds the window, and the header buttons go back, show the
 * POI on the map, share it as text or toggle it as a favorite.
 */
package tianditu.com.UiPoiDetail;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvalio.android.maps.Overlay;
import com.fenvalio.engine.PoiSearch.PoiInfo;

import java.util.ArrayList;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.CtrlBase.CtrlTextIcon;
import tianditu.com.CtrlBase.PageAdapter.BasePageAdapter;
import tianditu.com.Engine.dianping.DianPingComment;
import tianditu.com.Engine.dianping.DianPingDealInfo;
import tianditu.com.Engine.dianping.DianPingProtocol;
import tianditu.com.Engine.dianping.DianPingStruct;
import tianditu.com.Engine.dianping.GetDianPingInfoResult;
import tianditu.com.Engine.umeng.StatisticsModel;
import tianditu.com.Overlay.ItemsOverlay.ItemsOverlay;
import tianditu.com.Overlay.RouteOverlay.BusLineOverlay;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiBase.UtilActivity;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiPoiDetail.SubLayout.PoiDetailBusinessInfo;
import tianditu.com.UserData.Favorite.POI.POIStruct;
import tianditu.com.UserData.FavoriteDataFilePoi;

public class SearchPoiDetailGroup extends BaseView implements View.OnClickListener, GetDianPingInfoResult,
		PoiDetailBusinessInfo.OnBusinessInfoListener {
	private TextView mTextTitle = null;
	private ViewPager mViewPager = null;
	private BasePageAdapter mPageAdapter = null;
	private LinearLayout mViewDots;

	/**
	 * Page in the pager, from 0 to the page count minus one, that shows the POI at mPoiIndex.
	 */
	private int mPageIndex = 0;
	/**
	 * Index into mPoiItems of the POI being shown; each swipe changes it by one.
	 */
	private int mPoiIndex = 0;
	/**
	 * Pages made by createPageView, in pager order; getPoi and getPoiDetail read the entry at
	 * mPageIndex.
	 */
	ArrayList<BaseView> mPageView;
	private ArrayList<PoiInfo> mPoiItems = null;
	/**
	 * Overlay the POIs came from; its type decides the map zoom and whether its focus follows the
	 * shown POI.
	 */
	private Overlay mOverlay;

	private DianPingProtocol mBusinessProtocol = null;
	/**
	 * Business data received so far, searched by business ID; entries are added in
	 * onGetBusinessInfo and not removed here.
	 */
	private ArrayList<DianPingStruct> mBusinessInfo = null;
	/**
	 * Set when a deal search starts, then dismissed and cleared when the deals result arrives.
	 */
	private CtrlDialog mProgressDialog = null;

	private CtrlTextIcon mBtnFavor = null;

	/* Constructors */
	public SearchPoiDetailGroup() {
		m_iLayoutID = R.layout.search_poi_detail_group;
	}

	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);

		// Created before any request can be made, so the callbacks always have a list to add to.
		mBusinessInfo = new ArrayList<DianPingStruct>();

		mTextTitle = (TextView) m_View.findViewById(R.id.text_title);
		mTextTitle.setText(R.string.detail);

		Button btn = (Button) m_View.findViewById(R.id.btn_left);
		btn.setText(R.string.back);
		btn.setOnClickListener(this);

		btn = (Button) m_View.findViewById(R.id.btn_right);
		btn.setText(R.string.goto_map);
		btn.setOnClickListener(this);

		mBtnFavor = (CtrlTextIcon) m_View.findViewById(R.id.btn_favorite);
		mBtnFavor.setOnClickListener(this);

		CtrlTextIcon shareBtn = (CtrlTextIcon) m_View.findViewById(R.id.btn_share);
		shareBtn.setOnClickListener(this);

		mViewPager = (ViewPager) m_View.findViewById(R.id.layout_pager);
		mViewDots = ((LinearLayout) m_View.findViewById(R.id.layout_pagedot));
		mViewDots.setVisibility(View.GONE);

		mPageAdapter = new BasePageAdapter();
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setOnPageChangeListener(new GuidePageChangeListener());

		// Paired with onEndModel in OnDestroy under the same model name.
		StatisticsModel.onStartModel(m_Context, m_Context.getString(R.string.model_search_poi));
		return true;
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();

		// Stops any search still running before the protocol is dropped; getDianPingInfo would
		// build a new one if needed.
		if (mBusinessProtocol != null)
			mBusinessProtocol.cancelSearch();
		mBusinessProtocol = null;

		StatisticsModel.onEndModel(m_Context, m_Context.getString(R.string.model_search_poi));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left: {
			BaseView view = BaseStack.RemoveLastView();
			BaseStack.SetContentView(view);
		}
			break;

		case R.id.btn_right: {
			PoiInfo poi = getPoi();

			// Pops this screen; if the view underneath is not the map, a map view is created and
			// added instead, so the cast to UiMap holds.
			BaseView baseView = BaseStack.RemoveLastView();
			if (baseView.GetLayoutID() != R.layout.map)
				baseView = BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);
			UiMap view = (UiMap) baseView;
			UiMap.getMapView().getController().setCenter(poi.getPoint());
			// Bus-line overlays use zoom 14, a wider view, and all others use 17.
			if (BusLineOverlay.class.isAssignableFrom(mOverlay.getClass()))
				UiMap.getMapView().getController().setZoom(14);
			else
				UiMap.getMapView().getController().setZoom(17);

			// For item overlays the focus moves to this POI's index so the map matches the detail
			// shown.
			if (ItemsOverlay.class.isAssignableFrom(mOverlay.getClass())) {
				ItemsOverlay overlay = (ItemsOverlay) mOverlay;
				int ID = overlay.indexOf(poi);
				overlay.setFocusID(ID);
			}
			view.SetShowPoiFromDetail(mOverlay, poi);
			BaseStack.SetContentView(view);
		}
			break;

		case R.id.btn_share: {
			String strMsg = "";
			PoiInfo poi = getPoi();

			// Each part is added only when present, and the phone number is also skipped when
			// empty; for example, a name "A" with no phone and address "B" gives "A ", the address
			// label, "B ", then a newline and the recommendation text.
			if (poi.mStrName != null)
				strMsg += poi.mStrName + " ";

			if (poi.mStrTel != null && !poi.mStrTel.equals(""))
				strMsg += m_Context.getString(R.string.send_sms_body_tel) + poi.mStrTel + " ";

			if (poi.mStrAdd != null)
				strMsg += m_Context.getString(R.string.send_sms_body_addr) + poi.mStrAdd + " ";

			strMsg += "\n" + m_Context.getString(R.string.send_sms_body_recommend);

			UtilActivity.shareMsg(m_Main, strMsg);
		}
			break;

		case R.id.btn_favorite: {
			PoiInfo sPoi = getPoi();

			FavoriteDataFilePoi fData = new FavoriteDataFilePoi(m_Context);
			// isPoiExist gives the stored index or -1, so the button toggles: a saved POI is
			// removed and an unsaved one is added.
			int iNumPoi = fData.isPoiExist(sPoi);
			if (iNumPoi != -1) {
				fData.removePoi(iNumPoi);

				updateFavorState(false);
			} else {
				POIStruct sNewPoi = new POIStruct(sPoi);
				boolean iRet = fData.addPoi(sNewPoi);
				// A false result shows the favorite_location_max message, and break leaves the
				// switch before the icon and the map are updated.
				if (iRet == false) {
					Toast.makeText(m_Context, R.string.favorite_location_max, 0).show();
					break;
				}

				updateFavorState(true);
			}

			// A map view already on the stack gets its favorite overlay redrawn to match the
			// change.
			UiMap mapView = (UiMap) BaseStack.IsExistBaseView(R.layout.map);
			if (mapView != null)
				mapView.updateFavOverlay();
		}
			break;

		}
	}

	private void updateFavor(PoiInfo poi) {
		boolean bSave = false;

		FavoriteDataFilePoi fData = new FavoriteDataFilePoi(m_Context);
		int iNumPoi = fData.isPoiExist(poi);
		if (iNumPoi != -1) {
			bSave = true;
		}
		updateFavorState(bSave);
	}

	private void updateFavorState(boolean bSaved) {
		// Starts from the unsaved icon; the zeros leave only a left drawable on the button.
		int resID = R.drawable.icon_detail_favorite_xml;

		if (bSaved == true) {
			resID = R.drawable.icon_detail_favorited;
		}

		mBtnFavor.setCompoundDrawablesWithIntrinsicBounds(resID, 0, 0, 0);
	}

	private SearchPoiDetail getPoiDetail() {
		// Needs createPageView to have run and mPageIndex to lie within mPageView.
		SearchPoiDetail view = (SearchPoiDetail) mPageView.get(mPageIndex);
		return view;
	}

	private PoiInfo getPoi() {
		SearchPoiDetail view = (SearchPoiDetail) mPageView.get(mPageIndex);
		PoiInfo poi = view.getPoi();
		return poi;
	}

	public void setPoiItem(ItemsOverlay overlay, ArrayList<PoiInfo> poiItems) {
		mOverlay = overlay;
		mPoiItems = poiItems;

		// No more than three pages are made, however many POIs there are; updatePages slides the
		// POIs through them.
		int iSize = poiItems.size();
		if (iSize > 3)
			iSize = 3;
		createPageView(iSize);
		updatePages(overlay.getFocusID());
		mPageAdapter.notifyDataSetChanged();
		// Business data is requested only for the page that ends up current.
		getDianPingInfo(getPoi().getBusinessID());
	}

	public void setPoiItem(Overlay overlay, PoiInfo poi) {
		mOverlay = overlay;

		mPoiItems = new ArrayList<PoiInfo>();
		mPoiItems.add(poi);

		createPageView(1);
		// A single page gets index -1 and no business data; that data comes from the
		// getDianPingInfo call below.
		updatePage(0, poi, null, -1);
		updateFavor(poi); // update favor status

		mPageAdapter.notifyDataSetChanged();
		getDianPingInfo(getPoi().getBusinessID());
	}

	private void createPageView(int iSize) {
		mPageView = new ArrayList<BaseView>();
		ArrayList<ViewGroup> arrList = new ArrayList<ViewGroup>();
		// Each page is a new SearchPoiDetail whose business section reports back to this group,
		// and its root view goes to the pager in the same order.
		for (int iPos = 0; iPos < iSize; iPos++) {
			SearchPoiDetail baseView = (SearchPoiDetail) BaseStack.CreateView(SearchPoiDetail.class,
					R.layout.search_poi_detail);
			baseView.setBusinessInfoListener(this);
			mPageView.add(baseView);
			arrList.add((ViewGroup) baseView.GetView());
		}

		mPageAdapter.setItems(arrList);
	}

	private void updatePages(int iID) {
		mPageIndex = 0;
		mPoiIndex = iID;

		int iPage = 0;
		int iPageSize = mPageAdapter.getCount();
		int iPos = iID - 1; // start one before the focused poi, clamped to the list bounds
		int iSize = mPoiItems.size();
		if (iPos < 0)
			iPos = 0;
		// The window is clamped so all pages fit: with 10 POIs and 3 pages, focus 9 gives iPos 8,
		// and since 8+3 >= 10 it becomes 7, so the pages show 7, 8, 9 with mPageIndex 2; focus 0
		// gives 0, 1, 2 with mPageIndex 0.
		if (iPos + iPageSize >= iSize)
			iPos = iSize - iPageSize;

		for (; iPage < iPageSize; iPage++) {
			if (iPos < 0 || iPos >= iSize)
				continue;

			PoiInfo poi = mPoiItems.get(iPos);
			DianPingStruct info = getBusinessInfo(poi.getBusinessID());

			updatePage(iPage, poi, info, iPos);

			// Records which page holds the focused POI so the pager can jump to it.
			if (iPos == mPoiIndex)
				mPageIndex = iPage;

			iPos++;
		}

		updateFavor(mPoiItems.get(mPoiIndex)); // update favor status with new's Poi

		String strText = m_Context.getString(R.string.detail);
		mTextTitle.setText(strText);

		// false switches the page without animation; if the pager reports this selection,
		// onPageSelected sees it equal to mPageIndex and returns.
		mViewPager.setCurrentItem(mPageIndex, false);
	}

	private void updatePage(int page, PoiInfo poi, DianPingStruct info, int ID) {
		SearchPoiDetail baseview = (SearchPoiDetail) mPageView.get(page);
		baseview.setPoi(poi, ID);
		baseview.setBusiness(info);
	}

	/* get business info from server */
	private void getDianPingInfo(int businessID) {
		// Business ID 0 is skipped without any request.
		if (businessID == 0) {
			return;
		}

		if (mBusinessProtocol == null) {
			mBusinessProtocol = new DianPingProtocol(this);
		}

		DianPingStruct info = getBusinessInfo(businessID);
		// An unknown business is fetched in full; a known one with a nonzero comment total but no
		// loaded comments fetches only its comments; otherwise nothing is requested.
		if (info == null) {
			mBusinessProtocol.startSearchBusinessInfo(businessID);
		} else if (info.getCommentsTotalSize() > 0 && info.getCommentsSize() == 0) {
			mBusinessProtocol.startSearchCommentInfo(businessID);
		}
	}

	private DianPingStruct getBusinessInfo(int iBusinessID) {
		if (mBusinessInfo != null) {
			// Linear scan that returns the first entry with a matching ID, or null.
			for (DianPingStruct info : mBusinessInfo) {
				if (info.m_businessId == iBusinessID)
					return info;
			}
		}

		return null;
	}

	@Override
	public void onGetBusinessInfo(int iBusinessID, DianPingStruct info, int iResult) {
		// Each received struct is stored even if the user has moved on, and only the page now
		// current is redrawn with it.
		if (info != null) {
			mBusinessInfo.add(info);

			SearchPoiDetail view = getPoiDetail();
			if (view.getPoi().getBusinessID() == iBusinessID) {
				view.setBusiness(info);

				if (info.hasComments()) {
					/* only search the comments of the current page's business */
					mBusinessProtocol.startSearchCommentInfo(info.m_businessId);
				}
			}
		}
	}

	@Override
	public void onGetCommentsInfo(int iBusinessID, ArrayList<DianPingComment> info, int iResult) {
		if (info != null) {
			// Comments are attached only to a business already stored; results for unknown IDs are
			// dropped.
			DianPingStruct businessInfo = getBusinessInfo(iBusinessID);
			if (businessInfo != null) {
				businessInfo.setCommentInfo(info);

				SearchPoiDetail view = getPoiDetail();
				if (view.getPoi().getBusinessID() == iBusinessID) {
					view.setBusiness(businessInfo);
				}
			}
		}
	}

	@Override
	public void onGetDealsInfo(int iBusinessID, ArrayList<DianPingDealInfo> info, int iResult) {
		// The progress dialog closes on every deals result, including a null one.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		if (info != null) {
			DianPingStruct businessInfo = getBusinessInfo(iBusinessID);
			if (businessInfo != null) {
				businessInfo.setDealInfo(info);

				SearchPoiDetail view = getPoiDetail();
				if (view.getPoi().getBusinessID() == iBusinessID) {
					view.onLoadDealInfo(businessInfo);
				}
			}
		}
	}

	/**
	 * Called from a page's business section; it opens a progress dialog with a cancel action and
	 * requests the deal IDs listed in the struct through the existing protocol.
	 */
	@Override
	public void onBusinessInfoSearchDeal(View v, DianPingStruct info) {
		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel stops whatever search the protocol is running.
				if (mBusinessProtocol != null) {
					mBusinessProtocol.cancelSearch();
				}
			}
		};

		mProgressDialog = new CtrlDialog(m_Context);
		mProgressDialog.setTitle(R.string.search_tips_loading);
		mProgressDialog.setProgressView(cancel);
		mProgressDialog.show();
		mBusinessProtocol.startSearchDealInfo(info.m_businessId, info.getDealIds());
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Only the direction matters, so mPoiIndex moves by one per event; reselecting the
			// current page does nothing.
			if (mPageIndex > index)
				mPoiIndex--;
			else if (mPageIndex < index)
				mPoiIndex++;
			else if (mPageIndex == index)
				return;

			// Rebuilding re-centres the window: with POIs 4, 5, 6 on pages 0 to 2, swiping from
			// page 1 to 2 makes mPoiIndex 6, so with 10 POIs the pages show 5, 6, 7 and mPageIndex
			// is 1.
			updatePages(mPoiIndex);
			mPageAdapter.notifyDataSetChanged();

			PoiInfo poi = getPoi();
			// Keeps the overlay's focus on the POI now shown.
			if (ItemsOverlay.class.isAssignableFrom(mOverlay.getClass())) {
				ItemsOverlay overlay = (ItemsOverlay) mOverlay;
				int ID = overlay.indexOf(poi);
				overlay.setFocusID(ID);
			}

			getDianPingInfo(poi.getBusinessID());
		}
	}

}
