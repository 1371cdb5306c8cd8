/*
 * One page of POI detail, which splits its layout among five sub-layout objects and feeds each the
 * data it needs. setPoi copies the POI and refreshes the POI and bus-line parts. setBusiness
 * refreshes the business, comment and data-source parts and reads the class type of the POI stored
 * by setPoi, so a POI must be set first. onCreateView puts every part into an empty state before
 * real data arrives.
 */
package tianditu.com.UiPoiDetail;

import android.view.View;

import com.fenvalio.engine.PoiSearch.PoiInfo;

import tianditu.com.Engine.dianping.DianPingStruct;
import tianditu.com.R;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiPoiDetail.SubLayout.PoiDeatilBusLine;
import tianditu.com.UiPoiDetail.SubLayout.PoiDetailBusinessInfo;
import tianditu.com.UiPoiDetail.SubLayout.PoiDetailComment;
import tianditu.com.UiPoiDetail.SubLayout.PoiDetailDataSource;
import tianditu.com.UiPoiDetail.SubLayout.PoiDetailPOi;

public class SearchPoiDetail extends BaseView {
	/**
	 * -1 when no list index applies, as for the empty start or a single POI shown by the group.
	 */
	private int mID = -1; // current poi index in the poi array
	private PoiInfo mPOI = null; // the current poi info

	private PoiDetailPOi mLayoutPoi;
	private PoiDetailBusinessInfo mLayoutBusiness;
	private PoiDetailComment mLayoutComments;
	private PoiDetailDataSource mLayoutDataSource;
	private PoiDeatilBusLine mLayoutBusLine;

	/* Constructors */
	public SearchPoiDetail() {
		// Layout resource ID kept on the base view for this page.
		m_iLayoutID = R.layout.search_poi_detail;
	}

	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);

		mLayoutPoi = new PoiDetailPOi(view);
		mLayoutBusiness = new PoiDetailBusinessInfo(view);
		mLayoutComments = new PoiDetailComment(view);
		mLayoutDataSource = new PoiDetailDataSource(view);
		mLayoutBusLine = new PoiDeatilBusLine(view);

		// An empty POI with index -1 and a null business gives every sub-layout a defined starting
		// state.
		setPoi(new PoiInfo(), -1);
		setBusiness(null);

		return true;
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		// After destruction getPoi returns null.
		mPOI = null;
	}

	public void setBusinessInfoListener(PoiDetailBusinessInfo.OnBusinessInfoListener listener) {
		mLayoutBusiness.setBusinessInfoListener(listener);
	}

	protected void setPoi(PoiInfo poi, int ID) {
		mPOI = new PoiInfo(poi); /* keep a copy of the given poi */

		mID = ID;

		mLayoutPoi.update(mPOI, mID);
		mLayoutBusLine.update(mPOI, m_View);
	}

	protected PoiInfo getPoi() {
		return mPOI;
	}

	protected void setBusiness(DianPingStruct info) {
		// info may be null, as in onCreateView, meaning no business data; mPOI must already be set
		// because its class type is read here.
		mLayoutBusiness.update(info, mPOI.mClassType, m_View);
		mLayoutComments.update(info, m_View);
		mLayoutDataSource.update(info, m_View);
	}

	public void onLoadDealInfo(DianPingStruct info) {
		// Deals go only to the business section; comments and data source are left as they are.
		mLayoutBusiness.onLoadDealInfo(m_Context, info);
	}
}
