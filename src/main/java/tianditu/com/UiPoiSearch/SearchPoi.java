/*
 * Runs the POI search screen: typing in the search bar starts a suggestion search, and submitting
 * (button, keyboard action, history, suggestion, category or prompt pick) starts a full search
 * behind a progress dialog. Results come back through the OnGetPoiResult callbacks, which dismiss
 * that dialog, show prompt or error dialogs, or push a result, city-select or map view onto
 * BaseStack. Full searches and suggestions use separate PoiSearch objects so one can be cancelled
 * without the other, and mDlgProgress is shared by both progress dialogs. A grid of category
 * buttons sits as the header of the history/suggestion list, and it is removed whenever the
 * keyboard is up or the list has entries.
 */
package tianditu.com.UiPoiSearch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.engine.PoiSearch.LineInfo;
import com.fenvalio.engine.PoiSearch.OnGetPoiResultListener;
import com.fenvalio.engine.PoiSearch.PoiArea;
import com.fenvalio.engine.PoiSearch.PoiCategory;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.engine.PoiSearch.PoiPrompt;
import com.fenvalio.engine.PoiSearch.PoiSearch;
import com.fenvalio.engine.PoiSearch.PoiStatistics;
import com.fenvalio.engine.PoiSearch.PoiSuggest;
import com.fenvalio.engine.PoiSearch.SearchPOIParams;
import com.fenvalio.maps.Utils.UtilsFolder;
import com.fenvalio.maps.Utils.UtilsURLToFile;

import java.util.ArrayList;
import java.util.Locale;

import tianditu.com.CtrlBase.Adapter.BaseTextAdapter;
import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.CtrlBase.CtrlSearchBar;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiPoiSearch.Adapter.SuggestAdapter;

public class SearchPoi extends BaseView implements	View.OnClickListener, 
													AdapterView.OnItemClickListener, 
													CtrlSearchBar.OnCtrlSearchBarListener,
													CtrlSearchBar.OnCtrlSearchBarClickListener,
													OnGetPoiResultListener
													{
	//////////////////////////////////////////////////////////////////////
	// static
	private static final int   		DIALOG_FIND_NOINPUT_MESSAGE = 101;
	/**
	 * Ids for OnCreateDialog, which offers each id to the base class first and builds one of these
	 * only when that returns null.
	 */
	private static final int   		DIALOG_FIND_NORESULT_MESSAGE = 102;
	private static final int   		DIALOG_FIND_FAILED_MESSAGE = 103;
	private static final int   		DIALOG_FIND_PROGRESS = 104;
	private static final int   		DIALOG_GET_CATEGORYLIST = 105;
	/**
	 * Copied into mPoiNearby.mDistance by SetPoiNearby and passed from there as the radius of an
	 * around search.
	 */
	public static final int    		NEARBY_DISTANCE = 1000;
	/**
	 * Table name handed to HistroyListView for storing past keywords.
	 */
	private static final String    	TABLE_NAME = "histroyInput";
	
	/////////////////////////////////////////////////////////////////////
	// data or view
	
	private CtrlDialog    		mDlgProgress = null;
	/**
	 * Set only by the city-select callback; the keyword paths (button, history, category) pass 0
	 * to startSearch instead of this field.
	 */
	public  int                 mGBCode = 0; 	  //.. 按city查询时，当前选定城市的国标代码
	private HistroyListView 	mHistroy;
	/**
	 * When non-null, startSearch(String, int) runs an around search at this point and ignores its
	 * gbCode; SetPoiNearby(null) and onBack clear it.
	 */
	private PoiInfo           	mPoiNearby = null;
	private CtrlSearchBar       mSearchBar = null;
	private TextView            mTextTips = null;
	private SuggestAdapter      mAdapter = null;
	private View				mCategoryList;
	/**
	 * Used for full searches; each startSearch cancels whatever it still has pending before
	 * reusing it.
	 */
	private PoiSearch           mPoiSearch = null;
	/**
	 * Used only for suggestions from search bar typing, so picking an entry can cancel it without
	 * touching mPoiSearch.
	 */
	private PoiSearch           mSuggestSearch = null;
	/**
	 * Replaced on each category download and cancelled by back, destroy and the loading dialog's
	 * cancel button.
	 */
	private UtilsURLToFile      mDownFile;
	
	/////////////////////////////////////////////////////////////////////
	// constructor
	public SearchPoi() {
		m_iLayoutID = R.layout.search_poi;
		m_bOpenInput = false;
	}

	/////////////////////////////////////////////////////////////////////
	// override
	@Override
	public boolean onCreateView(View view) {
		// The lookups below read m_View, so the base call runs first.
		super.onCreateView(view);
		
		//. back btn
		Button btnLeft = (Button)m_View.findViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		//.. find/search btn
		Button btnRight = (Button)m_View.findViewById(R.id.btn_right);
		btnRight.setOnClickListener(this);
		//.. search bar
		View searchBar = m_View.findViewById(R.id.searchbar);
		mSearchBar = new CtrlSearchBar(searchBar, this, this);
		mSearchBar.setSearchIconVisibility(false);
		//.. category list
		mCategoryList = initCategoryList();
		//.. history
		ListView listView = (ListView) m_View.findViewById(R.id.list_history);
		// Any scroll state change hides the keyboard, which through SetInputVisual also brings the
		// category header back.
		AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener(){
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				SetInputVisual(false);
			}
			public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
				//.. nothing
			}};
		// The header is added here, before the adapter is attached; on older ListView versions
		// addHeaderView after setAdapter is not allowed, which is why showCategoryList detaches
		// the adapter first.
		listView.addHeaderView(mCategoryList);
		mAdapter = new SuggestAdapter(m_Context);
		listView.setOnItemClickListener(this);
		mHistroy = new HistroyListView(m_Context, listView, mAdapter, TABLE_NAME, scrollListener);
		//.. popview for Nearby Search Tips
		mTextTips = (TextView)m_View.findViewById(R.id.text_tips);
		mTextTips.setVisibility(View.GONE);
		
       	return true;
	}
	
	/**
	 * Cancels whichever of the three background operations has been created.
	 */
	public void OnDestroy() {
		super.OnDestroy();
        //.. cancel search
        if(mDownFile != null)
        	mDownFile.cancelSearch();
        if(mSuggestSearch != null)
        	mSuggestSearch.cancelSearch();
        if(mPoiSearch != null)
        	mPoiSearch.cancelSearch();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBack();
			break;
		case R.id.btn_right:
			OnBtnFind();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CharSequence info = null;
    	// Because the list has a header, parent.getAdapter() is the header-wrapping adapter, so
    	// positions already account for it and a tap on the header row yields a header type that
    	// none of the branches below match. Types 2, 0 and 1 are suggestion, history and
    	// clear-history rows.
    	int type = ((Adapter)parent.getAdapter()).getItemViewType(position);
        if (type == 2) {
        	//.. suggest item
        	PoiSuggest.PoiSuggestItem item = (PoiSuggest.PoiSuggestItem)((Adapter)parent.getAdapter()).getItem(position);
            // Cancelling here keeps a late suggestion reply from refilling the list after the user
            // has already picked.
            if (mSuggestSearch != null)
                mSuggestSearch.cancelSearch();
            info = item.mName;
            mSearchBar.setKeyword(info.toString());
        	// A suggestion carries its own city code, which restricts the search to that city.
        	startSearch(item.mName, item.mCityCode);
        } else if (type == 0) {
        	//.. history item
        	info = (CharSequence)((Adapter)parent.getAdapter()).getItem(position);
            if (mSuggestSearch != null)
                mSuggestSearch.cancelSearch();
            mSearchBar.setKeyword(info.toString());
        	startSearch(info.toString(), 0);
        } else if (type == 1) {
        	//.. clear history item
        	mHistroy.onClearHistroy();
        }
        
        // Runs for every row type, hiding the keyboard and reshowing the category header.
        SetInputVisual(false);
	}
	
	/**
	 * Category button labels; the last entry is the "more" button rather than a searchable
	 * category.
	 */
	CharSequence[] mMainCategory;
	/**
	 * Lays the categories out in rows of five equal-weight TextViews; with 12 names it makes three
	 * rows, and the last row gets three invisible placeholders so its visible cells keep the same
	 * width as the others.
	 */
	private View initCategoryList() {
		ViewGroup categoryList = (ViewGroup)View.inflate(m_Context, R.layout.search_category, null);
		if (categoryList == null) return null;
		{
			mMainCategory = m_Context.getResources().getTextArray(R.array.array_category_name);
			// Drawables are indexed in parallel with the names, so this array needs an entry for
			// each name.
			TypedArray arrDrawableID = m_Context.getResources().obtainTypedArray(R.array.array_category_id);
			int colum = 5;
			int buttonCount = mMainCategory.length;

			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					TextView btn = (TextView)v;
					String category = btn.getText().toString();
					int size = mMainCategory.length;
					// Tapping the last label shows a loading dialog, tries the cached category
					// list, then refreshes the cache file if it is stale.
					CharSequence more = mMainCategory[size - 1];
					if (category.equals(more)) {
						OnCreateDialog(DIALOG_GET_CATEGORYLIST);
						loadCategoryList();
						updateCategoryList();
					} else {
						//... search
						mSearchBar.setKeyword(category);
			        	startSearch(category, 0);
					}
				}
			};
			
			int lineMarginTop = m_Context.getResources().getDimensionPixelSize(R.dimen.category_margin);
			int drawablePadding = m_Context.getResources().getDimensionPixelSize(R.dimen.category_drawablePadding);
			
			// The counter is advanced inside the inner loop, once per cell including placeholders,
			// so after each row i is a multiple of five.
			for (int i = 0; i < buttonCount;) {
				LinearLayout lineLayout = new LinearLayout(m_Context);
				lineLayout.setOrientation(LinearLayout.HORIZONTAL);
				//.. insert button
				for (int j = 0; j < colum; j++) {
					TextView textView = new TextView(m_Context);
					if (i < buttonCount) {
						textView.setText(mMainCategory[i]);
						textView.setCompoundDrawablesWithIntrinsicBounds(null, arrDrawableID.getDrawable(i), null, null);
					} else {
						textView.setVisibility(View.INVISIBLE);
					}
					textView.setTextAppearance(m_Context, R.style.tdtCategoryButton);
					textView.setCompoundDrawablePadding(drawablePadding);
					textView.setGravity(Gravity.CENTER);
					textView.setOnClickListener(listener);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					lineLayout.addView(textView, layoutParams);
					i++;
				}
				//.. merge to root
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // After the first row i equals 5, so it gets no top margin; later rows have i of
                // 10 or more and do. With 7 categories, row one ends at i=5 and row two at i=10.
                if(i > colum) layoutParams.topMargin = lineMarginTop;
				categoryList.addView(lineLayout, layoutParams);
			}
			
			// The drawables have all been fetched, so the TypedArray can be released.
			arrDrawableID.recycle();
			return categoryList;
		}
	}
	
	/**
	 * Exact match against the button labels, "more" included; it returns false before the labels
	 * are loaded. Used to keep category taps out of history.
	 */
	protected boolean isCategory(String keyword) {
		if (mMainCategory != null) {
			for (CharSequence item : mMainCategory) {
				if (item.equals(keyword))
					return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public void onFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			//.. make search bar to be focused firtly
			mSearchBar.requestFocus();
		}
        
		super.onFocusChanged(hasFocus);
	}
	
	public Dialog OnCreateDialog(int id) {
		// Ids the base class handles are returned untouched, and only unhandled ids reach the
		// spinner reset below.
		Dialog dialog = super.OnCreateDialog(id);
		if (dialog != null)
			return dialog;
		
		mSearchBar.setProgressBarVisibility(false);
		switch (id) {
		case DIALOG_FIND_NOINPUT_MESSAGE: {
			CtrlDialog alertDialog = new CtrlDialog(m_Context);
			dialog = alertDialog;
			alertDialog.setTitle(R.string.app_name_tips);
			alertDialog.setMessage(R.string.search_input_nokey);
			alertDialog.setPositiveButton(R.string.ok, null);
			alertDialog.show();
		}
		break;
		
		case DIALOG_FIND_NORESULT_MESSAGE: {
			// After a no-result message the bar is refocused and the keyboard shown, which also
			// hides the category header.
			DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mSearchBar.requestFocus();
					SetInputVisual(true);
				}
			};
			
			CtrlDialog alertDialog = new CtrlDialog(m_Context);
			dialog = alertDialog;
			alertDialog.setTitle(R.string.app_name_tips);
			alertDialog.setMessage(R.string.search_input_noresult);
			alertDialog.setPositiveButton(R.string.ok, listenerOK);
			alertDialog.show();
		}
		break;
		
		case DIALOG_FIND_FAILED_MESSAGE: {
			CtrlDialog alertDialog = new CtrlDialog(m_Context);
			dialog = alertDialog;
			alertDialog.setTitle(R.string.app_name_tips);
			alertDialog.setMessage(R.string.search_input_findfailed);
			alertDialog.setPositiveButton(R.string.ok, null);
			alertDialog.show();
		}
		break;
		
		case DIALOG_FIND_PROGRESS: {
			// Cancelling the progress dialog cancels only the full search, not suggestions.
			DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (mPoiSearch != null)
			        	mPoiSearch.cancelSearch();
				}
			};
			
			// mDlgProgress is shared with the category loading dialog, so whichever was created
			// last is the one the callbacks dismiss.
			mDlgProgress = new CtrlDialog(m_Context);
			dialog = mDlgProgress;
			mDlgProgress.setTitle(R.string.search_tips);
			mDlgProgress.setProgressView(listenerCancel);
			mDlgProgress.show();
		}
		break;
		
		case DIALOG_GET_CATEGORYLIST: {
			DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
			        if(mDownFile != null)
			        	mDownFile.cancelSearch();
				}
			};
			
			mDlgProgress = new CtrlDialog(m_Context);
			dialog = mDlgProgress;
			mDlgProgress.setTitle(R.string.category_more_loading);
			mDlgProgress.setProgressView(listenerCancel);
			mDlgProgress.show();
		}
		break;
		
		default:
			dialog = null;
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Reads the cached category list; if it has groups, closes the loading dialog, pushes a
	 * SearchMoreCategory view and returns true. With no groups it leaves the dialog open and
	 * returns false, so the download callback can retry once the file arrives.
	 */
	private boolean loadCategoryList() {
		boolean ret = false;
		PoiCategory poiCategory = new PoiCategory();
		mClassGroup = poiCategory.loadCategoryList(UtilsFolder.getCachePath(m_Context));
		//.. category list loaded from cache
		if (mClassGroup != null && mClassGroup.size() > 0) {
			//.. cancel progress dialog
			if (mDlgProgress != null)
				mDlgProgress.dismiss();
			mDlgProgress = null;
			
			SearchMoreCategory.OnMoreCategoryListener listener = new SearchMoreCategory.OnMoreCategoryListener() {
				public void onMoreCategorySelect(String category) {
					//.. search
					mSearchBar.setKeyword(category);
		        	startSearch(category, 0);
				}
			};
			
			//.. show this
			SearchMoreCategory uiMore = (SearchMoreCategory)BaseStack.CreateView(SearchMoreCategory.class, R.layout.search_cityselect);
			uiMore.setListener(listener);
			uiMore.onLoadData(mClassGroup);
			BaseStack.AddView(uiMore);
			BaseStack.SetContentView(uiMore);
			
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Filled by loadCategoryList; the download callback checks it so the category view is not
	 * opened a second time when the cache already had data.
	 */
	ArrayList<PoiCategory.CategoryGroup> mClassGroup = null;
	private void updateCategoryList() {
		String cacheFolder = UtilsFolder.getCachePath(m_Context);
		String strFile = cacheFolder + "category.xml";
		
		// Downloads only when UtilsURLToFile reports the file needs updating; otherwise the cache
		// read above is the only attempt.
		if (UtilsURLToFile.isNeedsUpdateFile(strFile, 10)) {
	        // A previous download is cancelled before its object is replaced.
	        if(mDownFile != null)
	        	mDownFile.cancelSearch();
	        
			mDownFile = new UtilsURLToFile();

			UtilsURLToFile.DownLoadToFileinterface callback = new UtilsURLToFile.DownLoadToFileinterface() {
				// The result code is not inspected: success is judged by whether reloading the
				// cache now yields groups, and if it does not, the loading dialog is closed and
				// the failure message shown.
				public void DownLoadOver(int resCode, String strFile) {
					//.. DealClassList
					if (mClassGroup == null || mClassGroup.size() == 0) {
						if (!loadCategoryList()) {
							if (mDlgProgress != null)
								mDlgProgress.dismiss();
							mDlgProgress = null;
							OnCreateDialog(DIALOG_FIND_FAILED_MESSAGE);
						}
					}
				}
			};
			String strURL = LoadServicesURL.getCategoryService();
			mDownFile.StartDownLoadThread(strURL, strFile, callback);
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	// Implements
	public void OnBtnFind() {
		mSearchBar.setProgressBarVisibility(false);
		// Only a zero-length keyword gets the no-input dialog; all-space input goes to
		// startSearch, which trims it and returns without any message.
		String strInput = mSearchBar.getKeyword();
		if (strInput.length() == 0)
			OnCreateDialog(DIALOG_FIND_NOINPUT_MESSAGE);
		else 
        	startSearch(strInput, 0);
	}
	
	//.. 针对查询返回的错误作出必要的提示
	private boolean onPoiErrorTips(PoiSearch poiSearch, int error, int postCount) {
		// Returns true when the caller should stop: either PoiSearchMsg.errorMsg showed a message
		// for the error, or the count is 0 and the no-result dialog is shown here. The progress
		// dialog is closed in every case, which the bus, city and area callbacks rely on.
		boolean isBreak = true;
		if (mDlgProgress != null) {
			mDlgProgress.dismiss();
			m_Main.removeDialog(DIALOG_FIND_PROGRESS);
			mDlgProgress = null;
		}
		
		if (PoiSearchMsg.errorMsg(poiSearch, m_Context, error)) {
			;
		} else if (0 == postCount) {
			CtrlDialog alertDialog = new CtrlDialog(m_Context);
			alertDialog.setTitle(R.string.app_name_tips);
			alertDialog.setMessage(R.string.search_input_noresult);
			alertDialog.setPositiveButton(R.string.ok, null);
			alertDialog.show();
		} else {
			isBreak = false;
		}
		return isBreak;
	}

	//.. 针对查询返回的提示作出必要的提示
	private boolean onPromptTips(PoiPrompt prompt) {
		// Turns prompt types 1, 3 and 100 into menu rows, and mMenuID keeps each row's index into
		// prompt.getPrompts() so a pick maps back to its type. No rows returns false so the caller
		// goes on to the error check; one row asks for confirmation and several show a list, both
		// returning true.
		boolean isBreak = true;
		
		//.. 获取需要提示的内容
		final ArrayList<BaseTextAdapter.MenuItem> arrItems = new ArrayList<BaseTextAdapter.MenuItem>();
		final BaseTextAdapter adapter = new BaseTextAdapter(m_Context, arrItems);
		adapter.setSelectorID(R.drawable.list_item_sub_selector);
		
		ArrayList<PoiPrompt.PromptType> types = prompt.getPrompts();
		int promptSize = types.size();
		for (int i = 0; i < promptSize; i++) {
			BaseTextAdapter.MenuItem item = new BaseTextAdapter.MenuItem();
			PoiPrompt.PromptType type = types.get(i);
			
			switch (type.mPromptType) {
			case 1:
				String format = m_Context.getString(R.string.search_prompt_suggest);
				// Type 1 uses the first admin's name and the keyword; type 3 uses only the first
				// admin's name, and type 100 only the keyword.
				item.mContent = String.format(Locale.getDefault(), format, type.getAdmin(0).mAdminName, type.mKeyWord);
				item.mMenuID = i;
				arrItems.add(item);
				break;
			case 3:
				format = m_Context.getString(R.string.search_prompt_citys);
				item.mContent = String.format(Locale.getDefault(), format, type.getAdmin(0).mAdminName);
				item.mMenuID = i;
				arrItems.add(item);
				break;
			case 100:
				format = m_Context.getString(R.string.search_prompt_poionly);
				item.mContent = String.format(Locale.getDefault(), format, type.mKeyWord);
				item.mMenuID = i;
				arrItems.add(item);
				break;
			default:
				break;
			}
		}
		
		//.. show create suggest dialog
		if (arrItems.size() == 0) {
			isBreak = false;
		} else if (arrItems.size() == 1) {
			//.. 仅一个
			final int menuID = arrItems.get(0).mMenuID;
			DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The prompt is re-read at click time and indexed by the captured menu id.
					ArrayList<PoiPrompt.PromptType> types = prompt.getPrompts();
					PoiPrompt.PromptType type = types.get(menuID);
					startSearch(type);
				}
			};
			
			CtrlDialog alertDialog = new CtrlDialog(m_Context);
			alertDialog.setTitle(R.string.app_name_tips);
			alertDialog.setMessage(arrItems.get(0).mContent.toString());
			alertDialog.setPositiveButton(R.string.ok, listenerOK);
			alertDialog.setNegativeButton(R.string.cancel, null);
			alertDialog.show();
		} else {
			AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					BaseTextAdapter.MenuItem menuItem = (BaseTextAdapter.MenuItem) ((Adapter) parent.getAdapter()).getItem(position);
					ArrayList<PoiPrompt.PromptType> types = prompt.getPrompts();
					PoiPrompt.PromptType type = types.get(menuItem.mMenuID);
					startSearch(type);
				}
		    };
	    	CtrlDialog alertDialog = new CtrlDialog(m_Context);
	    	alertDialog.setTitle(R.string.app_name_tips);
	    	alertDialog.setContentListAdapter(adapter, listener, true);
	    	alertDialog.setPositiveButton(R.string.cancel, null);
	    	alertDialog.show();
		}
		return isBreak;
	}
	
	//////////////////////////////////////////////////////////////////////
	// query callback
	//.. 本地检索
	@Override
	public void OnGetPoiResultPois(PoiSearch poiSearch, int postCount,
			ArrayList<PoiInfo> poiInfo, PoiPrompt prompt, int error) {
		
		// Dismissed here so the prompt dialogs below do not appear over the progress dialog.
		if (mDlgProgress != null) {
			mDlgProgress.dismiss();
			m_Main.removeDialog(DIALOG_FIND_PROGRESS);
			mDlgProgress = null;
		}
		
		//.. 判断错误提示
		if (0 == postCount && prompt != null) {
			if (onPromptTips(prompt))
				return;
		}
		if (onPoiErrorTips(poiSearch, error, postCount))
			return;
		
		//.. create or duplicate search result
		//.. original
		SearchResult originalResult = (SearchResult)BaseStack.IsExistBaseView(R.layout.search_result);
		if (originalResult != null) {
			BaseStack.RemoveView(originalResult);
		}
		//.. duplicate
		SearchResult newActivity = (SearchResult)BaseStack.CreateDuplicateViewAndAddView(SearchResult.class, R.layout.search_result);
		// The result view receives mPoiSearch, the same instance startSearch used.
		newActivity.setAllPoiResult(mPoiSearch, postCount, poiInfo, prompt);
		newActivity.setTipsInfo(prompt, postCount);
		
		BaseStack.SetContentView(newActivity);
	}

	//.. 公交检索
	@Override
	public void OnGetPoiResultBusLines(PoiSearch poiSearch, int busCount,
			ArrayList<LineInfo> busInfo, PoiPrompt prompt, int error) {
		
		if (onPoiErrorTips(poiSearch, error, busCount))
			return;
		
		// Unlike the POI path, an existing result view is not removed first; the new one is
		// stacked on top.
		SearchResult newActivity = (SearchResult)BaseStack.CreateView(SearchResult.class, R.layout.search_result);
		newActivity.setAllBusLineResult(mPoiSearch, busCount, busInfo, prompt);
		newActivity.setTipsInfo(prompt, busCount);
		
		BaseStack.AddView(newActivity);
		BaseStack.SetContentView(newActivity);
		
	}

	//.. 热点城市选择
	@Override
	public void OnGetPoiResultCitys(PoiSearch poiSearch, int cityCount,
			PoiStatistics cityInfo, int error) {
		
		if (onPoiErrorTips(poiSearch, error, cityCount))
			return;
		
		//.. 回调 - 选中city，再重新查询
		SearchCitySelect.OnSelectLCityistener listener = new SearchCitySelect.OnSelectLCityistener() {
			@Override
			public void OnSelectCity(PoiStatistics.SearchDistrict city, String keyWord) {
				//.. city
				mGBCode = city.mCityCode;
				//.. search
				if (keyWord != null && keyWord.length() > 0)
				{
					mSearchBar.setKeyword(keyWord);
					startSearch(keyWord, mGBCode);
				}
				else
					startSearch(mSearchBar.getKeyword(), mGBCode);
			}
		};
		
		SearchCitySelect uiCitySelect = (SearchCitySelect)BaseStack.CreateViewAndAddView(SearchCitySelect.class, R.layout.search_cityselect);
		uiCitySelect.setCityList(cityInfo, listener);
		BaseStack.SetContentView(uiCitySelect);
	}

	//.. 获取Area
	@Override
	public void OnGetPoiResultArea(PoiSearch poiSearch, PoiArea area, int error) {
		// A null area counts as zero results, so onPoiErrorTips returns true and the code below
		// only runs with a non-null area.
		int areaCount = (area != null) ? 1 : 0;
		if (onPoiErrorTips(poiSearch, error, areaCount))
			return;
		
		SetInputVisual(false);
		
		//.. set to UiMap
		UiMap.getMapView().getController().setMapBound(area.getPoint(), area.getMapLevel());
		UiMap uiMap = (UiMap)BaseStack.RemoveToView(R.layout.map);
		BaseStack.SetContentView(uiMap);
	}

	//.. 联想检索
	@Override
	public void OnGetPoiResultSuggest(PoiSearch poiSearch, PoiSuggest suggest, int error) {
		mSearchBar.setProgressBarVisibility(false);
		String keyword = mSearchBar.getKeyword();
		// A null reply clears the list while still passing the keyword to the adapter.
		if ( suggest != null ) {
			mAdapter.setData(suggest.getSuggest(), keyword);
		} else
			mAdapter.setData(null, keyword);
		
		// The header is hidden when the adapter has rows and shown when it is empty.
		int iCount = mAdapter.getCount();
		if (iCount > 0)
			hideCategoryList();
		else
			showCategoryList();
	}
	
	//////////////////////////////////////////////////////////////////////
	// protected
	/*
	 * 	设置附近检索
	 */
	public void SetPoiNearby(PoiInfo info) {
		// Copies the given point with the fixed nearby distance and shows a tip; a named point has
		// its name drawn in red inside the formatted tip text.
		if (info != null) {
			mPoiNearby = new PoiInfo(info);
			mPoiNearby.mDistance = NEARBY_DISTANCE;
			String name = mPoiNearby.mStrName;
			if (name == null || name.length() == 0) {
				mTextTips.setText(R.string.search_nearby);
				mTextTips.setVisibility(View.VISIBLE);
			} else {
				//.. show
				String format = m_Context.getString(R.string.search_nearby_tips);
				String strTips = String.format(Locale.getDefault(), format, name);
				mTextTips.setText(strTips);
				// indexOf finds the first occurrence, so if the format text contains the name
				// earlier, that earlier spot is the one colored.
				int iStart = strTips.indexOf(name);
				int iLen = name.length();
				if (iStart != -1 && iLen != 0) {
					SpannableStringBuilder style = new SpannableStringBuilder(strTips);
					ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);   
					style.setSpan(span, iStart, iStart + iLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置文字的前景颜色
					mTextTips.setText(style);
				}
				mTextTips.setVisibility(View.VISIBLE);
			}
		} else {
			// Clearing returns startSearch to plain keyword searches.
			mPoiNearby = null;
			mTextTips.setVisibility(View.GONE);
		}
	}
	
	//.. 设置初始化查询
	/*
	 * 	设置查询
	 */
	public void setKeyword(String keyword) {
		mSearchBar.setKeyword(keyword);
	}
	
	/**
	 * Clears the nearby point so the next visit does not silently keep searching around it, then
	 * pops this view off the stack.
	 */
	private void onBack() {
		SetInputVisual(false);
        if(mDownFile != null)
        	mDownFile.cancelSearch();
		mPoiNearby = null;
        BaseView uiCur = BaseStack.RemoveLastView();
		BaseStack.SetContentView(uiCur);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		boolean ret = false;
		// The back key is always consumed here; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			ret = true;
		} else 
			ret = super.onKeyDown(keyCode, keyevent);
		
		return ret;
	}
	
	/**
	 * Hides the keyboard first, then returns on null or all-space input. Non-category keywords are
	 * saved to history, the progress dialog is shown, and the single mPoiSearch is reused with any
	 * pending request cancelled.
	 */
	public void startSearch(String strKeyWord, int gbCode) {
		//.. redraw device for input of PoiName
		SetInputVisual(false);
		// The null check comes after the keyboard is hidden, so even a rejected call changes the
		// visible state.
		if (strKeyWord == null)	return;
		strKeyWord = strKeyWord.trim();
		if (strKeyWord.length() == 0) return;
		if (!isCategory(strKeyWord)) {
			//.. save to histroy if not category
			mHistroy.saveHistory(strKeyWord);
			mHistroy.updateHistoryList();
		}
		
		OnCreateDialog(DIALOG_FIND_PROGRESS);
		SearchPOIParams params = new SearchPOIParams();
		if (mPoiNearby != null)
			params.setSearchAround(strKeyWord, mPoiNearby, mPoiNearby.mDistance, UiMap.getMapView());
		else
			params.setSearchPoi(strKeyWord, gbCode, UiMap.getMapView());
		if (mPoiSearch == null)
			mPoiSearch = new PoiSearch(this);
		else
        	mPoiSearch.cancelSearch();
		mPoiSearch.startSearch(params, 10);
	}
	
	/**
	 * Type 1 searches the keyword in the first admin's code, type 3 searches the admin name with
	 * code 0, and type 100 runs a POI-only search; other types return after hiding the keyboard.
	 * Unlike the keyword overload, mPoiNearby is not consulted.
	 */
	public void startSearch(PoiPrompt.PromptType type) {
		//.. redraw device for input of PoiName
		SetInputVisual(false);

		String strKeyWord = null;
		int gbCode = 0;
		
		switch (type.mPromptType) {
		case 1:
			strKeyWord = type.mKeyWord;
			gbCode = type.getAdmin(0).mAdminCode;
			break;
		case 3:
			strKeyWord = type.getAdmin(0).mAdminName;
			gbCode = 0;
			break;
		case 100:
			strKeyWord = type.mKeyWord;
			gbCode = type.getAdmin(0).mAdminCode;
			break;
		default:
			return;
		}
		mSearchBar.setKeyword(strKeyWord);
		
		if (!isCategory(strKeyWord)) {
			//.. save to histroy if not category
			mHistroy.saveHistory(strKeyWord);
			mHistroy.updateHistoryList();
		}
		
		OnCreateDialog(DIALOG_FIND_PROGRESS);
		SearchPOIParams params = new SearchPOIParams();
		if (type.mPromptType == 100)
			params.setSearchPoiOnly(strKeyWord, gbCode, UiMap.getMapView());
		else
			params.setSearchPoi(strKeyWord, gbCode, UiMap.getMapView());
		if (mPoiSearch == null)
			mPoiSearch = new PoiSearch(this);
		else
        	mPoiSearch.cancelSearch();
		mPoiSearch.startSearch(params, 10);
	}

	@Override
	public void onCtrlSearchBarSearch(String keyWord) {
		OnBtnFind();
	}
	
	//.. 输入发生变化的回调函数
	@Override
	public void onCtrlSearchBarKeywordChange(String keyWord, boolean isContentChanged) {
		// The list is cleared on every change. A non-empty edit starts a suggestion search; an
		// empty keyword or a call with isContentChanged false cancels any pending suggestion
		// instead.
		String strInput = keyWord;
		mAdapter.setData(null, strInput);
		
        if (!strInput.equals("") && isContentChanged) {
            
        	mSearchBar.setProgressBarVisibility(true);
        	
        	SearchPOIParams params = new SearchPOIParams();
        	params.setSearchSuggest(strInput, UiMap.getMapView());
			if (mSuggestSearch == null)
				mSuggestSearch = new PoiSearch(this);
			else
	            mSuggestSearch.cancelSearch();
			mSuggestSearch.startSearch(params, 10);
        } else {
            if (mSuggestSearch != null)
                mSuggestSearch.cancelSearch();
        	mSearchBar.setProgressBarVisibility(false);
			mAdapter.setData(null, strInput);
        }
        
        // This can only hide the header, never show it; with the list just cleared the count is
        // often zero, so the header usually stays as it was until the suggestion reply arrives.
        int iCount = mAdapter.getCount();
        if (isContentChanged && iCount > 0)
        	hideCategoryList();
	}
	
	@Override
	public boolean OnCtrlSearchBarClick(View view) {
		// Tapping the bar hides the header when the list has entries and shows it when it is
		// empty.
		int iCount = mAdapter.getCount();
		if (iCount > 0)
			hideCategoryList();
		else
			showCategoryList();
		
		return false;
	}
	
	//.. 显示/隐藏 快捷方式的栏
	private void showCategoryList() {
    	// Re-adding the header needs the adapter detached first, then reattached and refreshed;
    	// the header count check makes repeated calls do nothing.
    	ListView listView = mHistroy.getListView();
    	if (listView.getHeaderViewsCount() == 0) {
    		listView.setAdapter(null);
    		listView.addHeaderView(mCategoryList);
        	listView.setAdapter(mAdapter);
        	mAdapter.notifyDataSetChanged();
    	}
	}
	
	private void hideCategoryList() {
    	ListView listView = mHistroy.getListView();
    	// Removal is skipped when the header is already gone, so both helpers can be called
    	// freely.
    	if (listView.getHeaderViewsCount() != 0) {
    		listView.removeHeaderView(mCategoryList);
        	mAdapter.notifyDataSetChanged();
    	}
	}
	
	@Override
	public void SetInputVisual(boolean bVisual) {
		// The keyboard and the category header are kept opposite: showing input hides the header,
		// hiding input shows it.
		BaseView.SetInputVisual(m_View, bVisual);
		if (bVisual) {
			hideCategoryList();
		} else
			showCategoryList();
	}
	
}
