/*
 * Pages through the bus lines of a BusResult, one TranslateResultDetail per line of the result's
 * line type, with a row of dots below the pager. The group layout holds one share button and one
 * favorite button. setBusDetail and every page change hand those buttons to the page shown, and
 * the group acts as the listener for every page, so favorite checks and saves use mLines at
 * mIndex. onCreateLayout must run before setBusDetail, since it creates the pager, the adapter and
 * the buttons. The right button reruns the search for the current route, and its result pushes a
 * TranslateResultView.
 */
package tianditu.com.UiRoute;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvalio.engine.BusRoutPlan.BusProtocol;
import com.fenvalio.engine.BusRoutPlan.BusResult;
import com.fenvalio.engine.BusRoutPlan.LineStruct;
import com.fenvalio.engine.RouteInfo.RoutePath;

import java.util.ArrayList;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.CtrlBase.PageAdapter.BasePageAdapter;
import tianditu.com.CtrlBase.PageAdapter.BasePageDots;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UserData.FavoriteDataFileRoute;

public class TranslateResultDetailGroup extends BaseView implements View.OnClickListener,
	 BusProtocol.OnGetBusRouteResultListener, TranslateResultDetail.TranslateResultDetailListener
{	
	private LinearLayout 		mViewDots;
	/**
	 * Pages in pager order, parallel to mLines; mIndex indexes both lists.
	 */
	private ArrayList<BaseView> 	 mListBaseView = null;
	private ViewPager 		mViewPager = null;
	private BasePageAdapter 		mAdapter = null;	
	private TextView 			mBtnShare = null;
	private TextView 			mBtnFavorite = null;	
	private BusResult 			mBusResult = null;	
	private BusProtocol 		mBusRoute = null;
	private CtrlDialog   		mHintDlg = null;
	/**
	 * Lines of the result's current line type, one per page.
	 */
	private ArrayList<LineStruct> mLines = null;
	/**
	 * Holds the favorites file of the last page built; updateFavorBtn uses it only as a check that
	 * pages exist.
	 */
	private FavoriteDataFileRoute 	mFavoriteFile = null; 
	
	/**
	 * Index of the page shown, set by setBusDetail and onPageSelected.
	 */
	private int mIndex = 0; 
	
	public TranslateResultDetailGroup()
	{
		m_iLayoutID = R.layout.translate_result_detail;
	}
	
	@Override
	public BaseView onCreateLayout(Class<?> class1, int iLayout)
	{
		// Returns this on success; any exception during inflation or setup is printed and null is
		// returned.
		TranslateResultDetailGroup obj = this;
		try{
			View myView = View.inflate(m_Context, iLayout, null);
			
			Button btnLeft = (Button)myView.findViewById(R.id.btn_left);
			btnLeft.setOnClickListener(this);
			Button btnRight = (Button)myView.findViewById(R.id.btn_right);
			btnRight.setText(R.string.list);
			btnRight.setOnClickListener(this);
			mBtnShare = (TextView)myView.findViewById(R.id.btn_share);
			mBtnFavorite = (TextView)myView.findViewById(R.id.btn_favorite);
			
			mViewPager = (ViewPager)myView.findViewById(R.id.layout_pager);
			mViewDots = (LinearLayout)myView.findViewById(R.id.layout_pagedot);
			mViewDots.setBackgroundColor(m_Context.getResources().getColor(R.color.bg_list));
			
			mAdapter = new BasePageAdapter();			
			mViewPager.setAdapter(mAdapter);
			GuidePageChangeListener changeListener = new GuidePageChangeListener();
			mViewPager.setOnPageChangeListener(changeListener);
			// Runs last, once the pager and buttons are wired.
			onCreateView(myView);
		}
		catch(Exception ex){
			ex.printStackTrace();
			obj = null;
		}
		return obj;
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId()){
		case R.id.btn_left:
		{
			// Back pops this view and shows the one beneath.
			BaseView baseView = BaseStack.RemoveLastView();
			BaseStack.SetContentView(baseView);			
			break;
		}
		case R.id.btn_right:
		{
			// The list button searches the result's path again with line type 1.
			startBusRoute(mBusResult.getRoutePath(), 1);
			break;
		}
		}
	}
	
	public void setBusDetail(BusResult busResult, int index)
	{
		mBusResult = busResult;
		mIndex = index;
		// A second call reuses the list, dropping the old pages.
		if(mListBaseView != null){
			mListBaseView.clear();
		}	
		else{
			mListBaseView = new ArrayList<BaseView>();
		}
		ArrayList<ViewGroup> pageViews = new ArrayList<ViewGroup>();
		// The path's line type selects which lines are shown; 3 lines of that type give 3 pages
		// and 3 dots.
		int type = busResult.getRoutePath().getLineType();
		mLines = busResult.getBusLine(type);
		int iSize = mLines.size();
		for(int i=0; i<iSize; ++i){
			View view = View.inflate(m_Context, R.layout.translate_result_detail_page, null);   
	        TranslateResultDetail baseview = new TranslateResultDetail();
	        // Order matters: buttons and listener first, then onCreateView, then setBusDetail,
	        // which already uses both.
	        baseview.setTextView(mBtnShare, mBtnFavorite);
	        baseview.setListener(this);
	        baseview.onCreateView(view);
	        baseview.setBusDetail(busResult.getRoutePath(), mLines.get(i));
			mListBaseView.add(baseview);
	        pageViews.add((ViewGroup)baseview.GetView());	 
	        // Overwritten on every pass, so it ends as the last page's file.
	        mFavoriteFile = baseview.getFavorite();
		}
		mAdapter.setItems(pageViews);
		BasePageDots.OnDotClickListener listener = new BasePageDots.OnDotClickListener() 
		{
			@Override
			public void onClick(View v, int index) 
			{
				mViewPager.setCurrentItem(index);
			}};
		mAdapter.createPageDots(mViewDots, iSize, listener);
		// index must be below the number of lines, because mListBaseView.get(mIndex) reads it just
		// after.
		mViewPager.setCurrentItem(index);
		// The shared share and favorite buttons act on the page shown.
		((TranslateResultDetail) mListBaseView.get(mIndex)).setTextView(mBtnShare, mBtnFavorite);
	}	
	
	private void updateFavorBtn()
	{
		// Before setBusDetail has built any page, the button is left unchanged.
		if(mFavoriteFile != null){
			int resID = R.drawable.icon_detail_favorite_xml;
			// The page shown has just reread its own favorites file on focus.
			if(((TranslateResultDetail) mListBaseView.get(mIndex)).getFavorite().isBusRouteExist(mLines.get(mIndex))){
				resID = R.drawable.icon_detail_favorited;
			}
			mBtnFavorite.setCompoundDrawablesWithIntrinsicBounds(resID, 0, 0, 0);
		}
	}
	
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state){}
		@Override
		public void onPageScrolled(int i, float v, int i2){}

		@Override
		public void onPageSelected(int index)
		{
			mIndex = index;
			// Keeps the dots in step with the selected page.
			mAdapter.onPageDotsSelected(index);
			// The page shown takes the shared buttons and rereads the favorites another page saved.
			((TranslateResultDetail) mListBaseView.get(index)).setTextView(mBtnShare, mBtnFavorite);
			mListBaseView.get(index).onFocusChanged(true);
			updateFavorBtn();
		}
	}
	
	@Override
	public void onFocusChanged(boolean hasFocus)
	{
		super.onFocusChanged(hasFocus);
		if(hasFocus){
			// On regaining focus, every page rereads its favorites and updates the icon through
			// this listener.
			int iSize = mListBaseView.size();
			for(int i=0; i<iSize; ++i){
				BaseView baseView = mListBaseView.get(i);
				baseView.onFocusChanged(true);
			}			
		}
	}
	
	public void startBusRoute(RoutePath routePath, int lineType)
	{
		DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			if(mBusRoute != null){
				mBusRoute.cancelSearch();
			}
			}};
			
		mHintDlg = new CtrlDialog(m_Context);
		mHintDlg.setTitle(R.string.route_getting_msg);
		mHintDlg.setProgressView(listenerCancel);
		mHintDlg.show();
		if(mBusRoute != null){
			mBusRoute.cancelSearch();
		}
		else{
			mBusRoute = new BusProtocol(this);
		}
		mBusRoute.startBusRoute(routePath, lineType);
	}
	
	@Override
	public void onGetBusRouteResult(BusProtocol bus, BusResult busResult, int index, int errorCode)
	{
		if(mHintDlg != null){
			mHintDlg.dismiss();
			mHintDlg = null;
		}
		// An error ends here, after the dialog is closed.
		if(TranslateMsg.errorMsg(bus, m_Context, index, errorCode)){
			return;
		}
		TranslateResultView view = (TranslateResultView)BaseStack.CreateView(TranslateResultView.class, R.layout.bus_result);		
		view.setBusResult(busResult);		
		BaseStack.AddView(view);
		BaseStack.SetContentView(view);	
	}

	@Override
	public void onFavorite(CtrlDialog ctrlDialog, FavoriteDataFileRoute favorFile)
	{
		// Trimmed, so a name of only spaces counts as blank.
		String name = ctrlDialog.getEditString();
		name = name.trim();
		// A blank or whitespace-only name saves nothing and opens the DIALOG_BUS_FAVORITE prompt
		// again.
		if (name.length() == 0) {
			OnCreateDialog(TranslateResultDetail.DIALOG_BUS_FAVORITE);
		} 
		else {
			// The typed name is set as the line's title before saving, so the saved entry carries
			// it.
			mLines.get(mIndex).getSummary().setTitle(name);
			// A false return from addBusRoute shows the limit toast; a success marks the shared
			// button as saved.
			if (!favorFile.addBusRoute(mBusResult.getRoutePath(), mLines.get(mIndex))) {
				Toast toast = Toast.makeText(m_Context, R.string.favorite_route_max, Toast.LENGTH_SHORT);
				toast.show();
			} else{
				mBtnFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_detail_favorited, 0, 0, 0);
			}
		}
	}
	@Override
	public boolean updateFavorBtn(FavoriteDataFileRoute favorFile)
	{
		// A null line at mIndex reports not saved; otherwise the given file is asked.
		if (mLines.get(mIndex) == null) {
			return false;
		}
		return favorFile.isBusRouteExist(mLines.get(mIndex));
	}
}
