/*
 * Shows one search's results as a paged list of either POIs or bus lines, and keeps the map and
 * follow-up lookups in step with that list. After onCreateView, the caller must call
 * setAllPoiResult or setAllBusLineResult. That call copies the caller's parameters into a private
 * PoiSearch, picks the matching adapter and fills it. Paging down opens a progress dialog in
 * mHintDlg and calls continueSearch; the page comes back through the OnGetPoiResult callbacks,
 * which dismiss the dialog and append the page. Tapping a bus line starts a BusUuidSearch whose
 * onGetBusLine callback opens either the line detail view or the map, chosen by mClickAccessory.
 */
package tianditu.com.UiPoiSearch;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.engine.BusUuidSearch.BusUuidSearch;
import com.fenvalio.engine.BusUuidSearch.LineDetail;
import com.fenvalio.engine.PoiSearch.LineInfo;
import com.fenvalio.engine.PoiSearch.OnGetPoiResultListener;
import com.fenvalio.engine.PoiSearch.PoiArea;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.engine.PoiSearch.PoiPrompt;
import com.fenvalio.engine.PoiSearch.PoiSearch;
import com.fenvalio.engine.PoiSearch.PoiStatistics;
import com.fenvalio.engine.PoiSearch.PoiSuggest;
import com.fenvalio.engine.PoiSearch.SearchPOIParams;

import java.util.ArrayList;
import java.util.Locale;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.Overlay.ItemsOverlay.PoisOverlay;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiBusLineDetail.SearchBusDetail;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiPoiDetail.SearchPoiDetailGroup;
import tianditu.com.UiPoiSearch.Adapter.BusLineAdapter;
import tianditu.com.UiPoiSearch.Adapter.PoiAdapter;
import tianditu.com.UiPoiSearch.Adapter.SearchListAdapter;

/**
 * 搜索结果页面，分页显示所有搜索结果
 */
public class SearchResult extends BaseView
	implements View.OnClickListener,
	SearchListAdapter.OnSearchListAdapterClickListener,
	OnGetPoiResultListener, BusUuidSearch.OnGetBusUuidListener {
	/**
	 * Private search used only for paging; it is built with this view as listener, so its pages
	 * arrive in the OnGetPoiResult callbacks below.
	 */
	private PoiSearch mPoiSearch = null;
	/**
	 * A copy of the caller's parameters, so paging never touches the caller's PoiSearch; each page
	 * callback replaces it with a fresh copy taken from mPoiSearch.
	 */
	private SearchPOIParams mParams = null;
	/**
	 * Created on the first bus-line tap and then reused; any lookup still in flight is cancelled
	 * before a new one starts.
	 */
	private BusUuidSearch mBusSearch = null;
	/**
	 * True after a detail (accessory) tap and false after a row tap; onGetBusLine reads it to pick
	 * where the fetched line is shown.
	 */
	private boolean mClickAccessory = false;

	private SearchListAdapter mAdapter	= null;	//结果显示适配器
	private ListView mListView			= null;
	private TextView mCtrlTips			= null;
	/**
	 * One progress dialog shared by page fetches and bus lookups; each result or error callback
	 * dismisses it and sets it to null.
	 */
	private CtrlDialog mHintDlg			= null;

	public SearchResult() {
		m_iLayoutID = R.layout.search_result;
	}

	@Override
	public boolean onCreateView(final View view) {
		super.onCreateView(view);

        // The generic title shown here is replaced by the search keyword once setAllResult runs.
        TextView title = (TextView) m_View.findViewById(R.id.text_title);
        title.setText(R.string.search_result);
        Button btnLeft = (Button) m_View.findViewById(R.id.btn_left);
        
        btnLeft.setOnClickListener(this);
        Button btnRight = (Button) m_View.findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);

		mCtrlTips = (TextView) m_View.findViewById(R.id.text_tips);
		mListView = (ListView)m_View.findViewById(R.id.list_poi);
        return true;
    }

	@Override
	public void OnDestroy() {
		// Clears every result overlay from the map view already on the stack when this list is
		// left.
		UiMap map = (UiMap) BaseStack.IsExistBaseView(R.layout.map);
		map.removeAllResultOverlay();
		super.OnDestroy();
	}

    /**
     * Must run after onCreateView, because it uses mListView and m_View; the adapter is filled
     * before it is attached to the list.
     */
    public void setAllPoiResult(final PoiSearch poiSearch, int iAllCount, final ArrayList<PoiInfo> poiInfoArray, final PoiPrompt prompt) {
		mPoiSearch = new PoiSearch(this);
		mParams = new SearchPOIParams(poiSearch.getParams());
        mPoiSearch.setParams(mParams);

		mAdapter = new PoiAdapter(m_Context, this);
		setAllResult(iAllCount, poiInfoArray, prompt);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);

		UiMap map = (UiMap) BaseStack.IsExistBaseView(R.layout.map);
        // Draws the current page's POIs on the existing map and focuses the first item of that
        // page (getStart).
        PoisOverlay poisOverlay = map.updatePoiOverlay(mParams, poiInfoArray, mAdapter.getStart(), mParams.getPageCnt());
        poisOverlay.setFocusID(mAdapter.getStart());
    }

    /**
     * Bus-line variant: the same setup with BusLineAdapter, but the map overlay is not touched.
     */
    public void setAllBusLineResult(final PoiSearch poiSearch, int iAllCount, final ArrayList<LineInfo> busLineArray, final PoiPrompt prompt) {
		mPoiSearch = new PoiSearch(this);
		mParams = new SearchPOIParams(poiSearch.getParams());
        mPoiSearch.setParams(mParams);

		mAdapter = new BusLineAdapter(m_Context, this);
		setAllResult(iAllCount, busLineArray, prompt);

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
	}

	/**
	 * Shared fill step; the results count as a nearby search whenever the parameters carry a
	 * nearby area.
	 */
	private void setAllResult(int iAllCount, final ArrayList<?> resultArray, final PoiPrompt prompt) {
		boolean nearBy = false;
        if (mParams.getNearBy() != null) {
            nearBy = true;
        }

		mAdapter.setAllCount(iAllCount);
		mAdapter.setPageSize(mParams.getPageCnt());
		mAdapter.setAllResult(resultArray);
		mAdapter.setPrompt(prompt);
		mAdapter.setNearBy(nearBy);
		mAdapter.notifyDataSetChanged();

        TextView title = (TextView) m_View.findViewById(R.id.text_title);
        title.setText(mParams.getKeyword());

		//设置地图按钮
		Button map = (Button) m_View.findViewById(R.id.btn_right);
        // Exact class comparison, so the map button is visible only for PoiAdapter results and
        // hidden for bus lines.
        if (mAdapter.getClass().equals(PoiAdapter.class)) {
            map.setVisibility(View.VISIBLE);
        } else {
            map.setVisibility(View.INVISIBLE);
        }
    }

	@Override
    public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_left:
			{
				// Back button: takes the view returned by RemoveLastView and shows it.
				BaseView view = BaseStack.RemoveLastView();
				BaseStack.SetContentView(view);
			}
			break;
			case R.id.btn_right:
			{
                ArrayList<PoiInfo> listArray = (ArrayList<PoiInfo>) mAdapter.getAllResult();
				UiMap map = (UiMap) BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);
				// Fits the new map to the bound of all loaded POIs; when no bound is returned, it
				// centres on the first item of the current page at level 12 instead.
				GeoBound bound = PoiInfo.getPoiBound(listArray);
				if (bound != null) {
					map.getMapControls().setMapBound(bound);
				}
				else {
					MapView mapView = UiMap.getMapView();
					PoiInfo poiItem = (PoiInfo) mAdapter.getPageResultItem(0);
					mapView.getController().setMapBound(poiItem.getPoint(), 12);
				}
				PoisOverlay poisOverlay = map.updatePoiOverlay(mParams, listArray, mAdapter.getStart(), mParams.getPageCnt());
                poisOverlay.setFocusID(mAdapter.getStart());

				BaseStack.SetContentView(map);
			}
			break;
		}
    }

	//错误显示
	private boolean onPoiErrorTips(final PoiSearch poiSearch, int error, int iAllCount) {
		// Returns true when the caller should stop. If PoiSearchMsg handled the error, the result
		// is true. With no error and zero results, a no-result dialog is shown and the result is
		// true. With no error and, say, 25 results, the result is false and the page is used.
		boolean tips = true;

		if (mHintDlg != null) {
			mHintDlg.dismiss();
			mHintDlg = null;
		}

		if (!PoiSearchMsg.errorMsg(poiSearch, m_Context, error)) {
			if (iAllCount == 0) {
				CtrlDialog dlg = new CtrlDialog(m_Context);
				dlg.setTitle(R.string.app_name_tips);
				dlg.setMessage(R.string.search_input_noresult);
				dlg.setPositiveButton(R.string.ok, null);
				dlg.show();
				return tips;
			}
			tips = false;
		}
		return tips;
	}

	@Override
	public void OnGetPoiResultPois(final PoiSearch poiSearch, int iAllCount, final ArrayList<PoiInfo> poiInfoArray, final PoiPrompt prompt, int error) {
		// The copy is refreshed from mPoiSearch after every page, even a failed one, so later
		// overlay and page-size reads see the search's current parameters.
		mParams = new SearchPOIParams(mPoiSearch.getParams());
		mPoiSearch.setParams(mParams);
		// This closes the progress dialog opened by onClickPageDown. The returned page is added
		// to the adapter only when onPoiErrorTips reports no error.
		if (onPoiErrorTips(poiSearch, error, iAllCount)) {
			return;
		}

		mAdapter.addPageResult(poiInfoArray);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(0);
	}

	@Override
	public void OnGetPoiResultBusLines(final PoiSearch poiSearch, int iAllCount, final ArrayList<LineInfo> busInfoArray, final PoiPrompt prompt, int error) {
		// Same refresh-then-check order as the POI callback, for bus-line pages.
		mParams = new SearchPOIParams(mPoiSearch.getParams());
		mPoiSearch.setParams(mParams);
		if (onPoiErrorTips(poiSearch, error, iAllCount)) {
			return;
		}

		mAdapter.addPageResult(busInfoArray);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(0);
	}

	@Override
	public void OnGetPoiResultCitys(final PoiSearch poiSearch, int iAllCount, final PoiStatistics cityInfo, int error) {
		// City, area and suggestion results only close the progress dialog; the list is left
		// unchanged.
		if (mHintDlg != null) {
			mHintDlg.dismiss();
			mHintDlg = null;
		}
	}

	@Override
	public void OnGetPoiResultArea(final PoiSearch poiSearch, final PoiArea areaInfo, int error) {
		if (mHintDlg != null) {
			mHintDlg.dismiss();
			mHintDlg = null;
		}
	}

	@Override
	public void OnGetPoiResultSuggest(final PoiSearch poiSearch, final PoiSuggest suggest, int error) {
		if (mHintDlg != null) {
			mHintDlg.dismiss();
			mHintDlg = null;
		}
	}

	@Override
	public void onGetBusUuidError(int uuid, int error) {
		if (mHintDlg != null) {
			mHintDlg.dismiss();
			mHintDlg = null;
		}

		// Any error message is shown by PoiSearchMsg; nothing else follows.
		if (PoiSearchMsg.errorBusUuidMsg(mBusSearch, m_Context, error)) {
		}
	}

	@Override
	public void onGetBusLine(int uuid, final LineDetail lineDetail, int error) {
		if (mHintDlg != null) {
			mHintDlg.dismiss();
			mHintDlg = null;
		}

		// With no error, a null detail gives a no-data dialog; otherwise mClickAccessory picks the
		// detail view (true) or the line drawn on a new map (false).
		if (!PoiSearchMsg.errorBusUuidMsg(mBusSearch, m_Context, error)) {
			if (lineDetail == null) {
				CtrlDialog dlg = new CtrlDialog(m_Context);
				dlg.setTitle(R.string.app_name_tips);
				dlg.setMessage(R.string.bus_search_result_no_data);
				dlg.setPositiveButton(R.string.ok, null);
				dlg.show();
			} else {
				if (mClickAccessory) {
					SearchBusDetail view = (SearchBusDetail) BaseStack.CreateView(SearchBusDetail.class, R.layout.search_bus_detail);
					view.setLineDetail(lineDetail);
					BaseStack.AddView(view);
					BaseStack.SetContentView(view);
				} else {
					UiMap map = (UiMap) BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);
					map.showBusLine(lineDetail, -1);	//显示线路
					BaseStack.SetContentView(map);
				}
			}
		}
	}

	@Override
	public void onGetBusStation(int uuid, final PoiInfo station, int error) {
		if (mHintDlg != null) {
			mHintDlg.dismiss();
			mHintDlg = null;
		}

		if (PoiSearchMsg.errorBusUuidMsg(mBusSearch, m_Context, error)) {
		}
	}

    //提示信息
    public void setTipsInfo(final PoiPrompt prompt, int iAllCount) {
        // Builds the summary line in one of three ways. A nearby search uses the nearby area's
        // name. Otherwise the name comes from the first admin of prompt type 4. If neither gives a
        // name, only the count is formatted.
        String str = "";
		String strOut = "";
		String strWhere = null; //搜索的附加区域
        if (mParams.getNearBy() != null) {
            strWhere = mParams.getNearBy().mStrName;
        }        

        if ((mParams.getNearBy() == null) && (prompt != null)) {
            // Reached only for non-nearby searches that have a prompt; a missing type or admin
            // leaves str empty.
            PoiPrompt.PromptType admins = prompt.getPromptType(4);
            if (admins != null) {
                PoiPrompt.PromptAdmin admin = admins.getAdmin(0);
                if ((admin != null) && (admin.mAdminName != null)) {
                    str = admin.mAdminName;
                }

                if (str.length() != 0) {
					String format	= m_Context.getString(R.string.search_tips_content_where);
					strOut = String.format(Locale.getDefault(), format, str, iAllCount);
                }
            }
        }
        else if (mParams.getNearBy() != null) {
			if (strWhere != null) {
				str = strWhere;
			}
			if (str.length() != 0) {
				String format	= m_Context.getString(R.string.search_tips_content_nearby);
				strOut = String.format(Locale.getDefault(), format, str, iAllCount);
			}
        }

		// Fallback used whenever no place name was found on either branch.
		if (str.length() == 0) {
			String format	= m_Context.getString(R.string.search_tips_content);
			strOut = String.format(Locale.getDefault(), format, iAllCount);
		}

		mCtrlTips.setText(strOut);
		if (str.length() != 0) {
			//高亮显示
			int ifrom = strOut.indexOf(str);
			// If the formatted text does not contain the name, the plain text set above is kept.
			if (ifrom != -1) {
				android.text.SpannableStringBuilder sp =
					new android.text.SpannableStringBuilder(strOut);
				android.text.style.ForegroundColorSpan span =
					new android.text.style.ForegroundColorSpan(Color.RED);

				sp.setSpan(span, ifrom, ifrom + str.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				mCtrlTips.setText(sp);
			}
		}
    }

	@Override
	public void onClickPageUp(View v) {
		// Drops the last loaded page and scrolls to the top; for POI results the map overlay is
		// redrawn for the page now current.
		mAdapter.removePageResult();
		mListView.setSelection(0);

		UiMap map = (UiMap) BaseStack.IsExistBaseView(R.layout.map);
		if (mAdapter.getClass() == PoiAdapter.class) {
            ArrayList<PoiInfo> listArray = (ArrayList<PoiInfo>) mAdapter.getAllResult();
            PoisOverlay poisOverlay = map.updatePoiOverlay(mParams, listArray, mAdapter.getStart(), mParams.getPageCnt());
            poisOverlay.setFocusID(mAdapter.getStart());
		}
	}

	@Override
	public void onClickPageDown(View v) {
		//进度框
		DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mPoiSearch != null) {
					mPoiSearch.cancelSearch();
				}
			}
		};

		mHintDlg = new CtrlDialog(m_Context);
		mHintDlg.setTitle(R.string.search_tips_loading);
		mHintDlg.setProgressView(listenerCancel);
		mHintDlg.show();

		// Passes the adapter's total result count; the page arrives later in OnGetPoiResultPois or
		// OnGetPoiResultBusLines.
		mPoiSearch.continueSearch(mAdapter.getAllCount());
	}

    @Override
    public void onClickPrompt(final PoiPrompt.PromptType prompt) {
        // Pops back to the map, then pushes a new SearchPoi that reruns the search with the chosen
        // prompt, keeping the nearby area.
        BaseStack.RemoveToView(R.layout.map); //退出至地图界面

		SearchPoi searchView = (SearchPoi) BaseStack.CreateView(SearchPoi.class, R.layout.search_poi);
        searchView.SetPoiNearby(mParams.getNearBy());
		BaseStack.AddView(searchView);
		searchView.startSearch(prompt);
		BaseStack.SetContentView(searchView);
	}

	@Override
	public void onClickSearchListItem(int parentID, Object obj) {
		// Row tap: a POI opens on a new map, while a bus line starts a lookup by its uuid.
		if (obj.getClass().equals(PoiInfo.class)) {
			PoiInfo poiItem = (PoiInfo) obj;

            ArrayList<PoiInfo> listArray = (ArrayList<PoiInfo>) mAdapter.getAllResult();
            MapView mapView = UiMap.getMapView();

			UiMap map = (UiMap) BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);
			GeoBound bound = PoiInfo.getPoiBound(listArray);
			// With a single result, the shared map view is centred on it at level 12; otherwise
			// the new map fits the bound, and it is left unchanged if there is no bound.
			if (mAdapter.getCount() == 1) {
				mapView.getController().setMapBound(poiItem.getPoint(), 12);
			}
			else if (bound != null) {
				map.getMapControls().setMapBound(bound);
			}
			PoisOverlay poisOverlay = map.updatePoiOverlay(mParams, listArray, mAdapter.getStart(), mParams.getPageCnt());
			// Focuses the tapped item by parentID rather than the page start; onOverlayUpdate then
			// passes the redrawn overlay to the map.
			poisOverlay.setFocusID(parentID);
			map.onOverlayUpdate(poisOverlay);

            BaseStack.SetContentView(map);
		}
		else if (obj.getClass().equals(LineInfo.class)) {
			LineInfo busItem = (LineInfo) obj;

			// A row tap sends the fetched line to the map view in onGetBusLine.
			mClickAccessory = false;

			//进度框
			DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (mBusSearch != null) {
						mBusSearch.cancelSearch();
					}
				}
			};

			mHintDlg = new CtrlDialog(m_Context);
			mHintDlg.setTitle(R.string.search_tips_loading);
			mHintDlg.setProgressView(listenerCancel);
			mHintDlg.show();

			// A second tap while a lookup is pending cancels that lookup and reuses the same
			// BusUuidSearch.
			if (mBusSearch == null) {
				mBusSearch = new BusUuidSearch(this);
			}
			else {
				mBusSearch.cancelSearch();
			}

			mBusSearch.startSearch(Integer.valueOf(busItem.mUuid).intValue());
		}
	}

	@Override
	public void onClickSearchListDetail(int parentID, Object obj) {
		if (obj.getClass().equals(PoiInfo.class)) {
			//跳转至Poi详情界面
			UiMap map = (UiMap) BaseStack.IsExistBaseView(R.layout.map);
            ArrayList<PoiInfo> listArray = (ArrayList<PoiInfo>) mAdapter.getAllResult();
            PoisOverlay poisOverlay = map.updatePoiOverlay(mParams, listArray, mAdapter.getStart(), mParams.getPageCnt());
            poisOverlay.setFocusID(parentID);

            SearchPoiDetailGroup detail = (SearchPoiDetailGroup) BaseStack.CreateView(SearchPoiDetailGroup.class, R.layout.search_poi_detail_group);
            detail.setPoiItem(poisOverlay, listArray);
            BaseStack.AddView(detail);

			BaseStack.SetContentView(detail);
		}
		else if (obj.getClass().equals(LineInfo.class)) {
			LineInfo busItem = (LineInfo) obj;

			// An accessory tap sends the fetched line to SearchBusDetail in onGetBusLine.
			mClickAccessory = true;

			//进度框
			DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (mBusSearch != null) {
						mBusSearch.cancelSearch();
					}
				}
			};

			mHintDlg = new CtrlDialog(m_Context);
			mHintDlg.setTitle(R.string.search_tips_loading);
			mHintDlg.setProgressView(listenerCancel);
			mHintDlg.show();

			if (mBusSearch == null) {
				mBusSearch = new BusUuidSearch(this);
			}
			else {
				mBusSearch.cancelSearch();
			}

			mBusSearch.startSearch(Integer.valueOf(busItem.mUuid).intValue());
		}
	}
}
