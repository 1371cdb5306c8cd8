/*
 * Shows a layer-picker panel over the map with one pager page per map type, letting the user tick
 * layers and applying each change to the live map at once. onCreateView must run first: it calls
 * onInit, which snapshots the saved map type, selected layers and zoom so that Back can restore
 * them. The working selection in mSelected is merged from the pager's checked and unchecked items
 * on every tick and every page switch. A favourites entry is shown on every page and is handled
 * apart from the map's own layers: it toggles a stored flag and a map overlay.
 */
package tianditu.com.settings;

import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.TMapLayerManager;

import java.util.ArrayList;

import tianditu.com.CtrlBase.CtrlGroup.CtrlListItem;
import tianditu.com.CtrlBase.UtilViewRect;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UserData.UserSettingsShareData;
import tianditu.com.settings.Adapter.MapLayerAdapter;

public class MapLayersManager extends BaseView 
	implements View.OnClickListener, 
			   ViewPager.OnPageChangeListener,
			   MapLayerAdapter.OnMapLayerAdapterListener,
			   CtrlListItem.OnClickItemListener
{
	
	// 图层管理器
	private TMapLayerManager mLayerManager;
	
	// 地图名称
	private String[] mMapsName;
	// 图层管理器 收藏图层名称
	private String   mLayerFavorete;
	
	
	// 最初选择的图层
	private ArrayList<String> mSelectedOld;
	// 当前选择的图层
	private ArrayList<String> mSelected;
	// 最初的页
	private int mPageIDOld = 0;
	// 当前页
	private int mPageID = 0;
	
	
	/**
	 * Pages 0, 1 and 2 are tied to the vec, img and terrain buttons by the click handler and
	 * onPageSelected.
	 */
	private ViewPager mViewPager;
	
	// 标题
	private TextView mTitle;
	
	// 地图类型 - 矢量
	private TextView mTextVec;
	// 地图类型 - 影像
	private TextView mTextImg;
	// 地图类型 - 地形
	private TextView mTextTerrain;
	
	// 会话层的Frame
	private View     mViewFrame;
	
	// 会话层适配器
	private MapLayerAdapter  mAdapter;
	
	
	
	/**
	 * Fired by both Back paths and by OK; the owner is expected to close the panel.
	 */
	public interface OnMapLayerListener {
		// 会话层关闭
		void onMapLayerClose();
	}
	
	
	// 会话层监听器
	private OnMapLayerListener mListener;
	
	
	// 地图的缩放层级
	private int mScaleOld;
	
	
	/**
	 * onInit has to run before anything else here, because the favourites name, the map names and
	 * the snapshot are used below. The favourites flag is then folded into mSelectedOld so its
	 * page checkbox matches the stored setting. The map type value picks a button: 1 selects img,
	 * 2 selects vec, 3 selects terrain, and any other value selects none. The touch listener
	 * returns true, which consumes every touch so it cannot reach the map underneath.
	 */
	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);

        // 初始化数据
        onInit();
		
		// 标题
		mTitle= (TextView)m_View.findViewById(R.id.text_title);
		mTitle.setText(R.string.main_menu_layer);
		
		// 地图类型按键
		mTextVec     = (TextView) m_View.findViewById(R.id.btn_vec);
		mTextVec.setOnClickListener(this);
		mTextImg     = (TextView) m_View.findViewById(R.id.btn_img);
		mTextImg.setOnClickListener(this);
		mTextTerrain = (TextView) m_View.findViewById(R.id.btn_terrain);
		mTextTerrain.setOnClickListener(this);

        int type = UiMap.getMapView().getMapType();
        switch (type) {
            case 1:
                mTextImg.setSelected(true);
                break;
            case 2:
                mTextVec.setSelected(true);
                break;
            case 3:
                mTextTerrain.setSelected(true);
                break;
            default:
                break;
        }
		
		// 后退
		Button btn        = (Button) m_View.findViewById(R.id.btn_left);
		btn.setText(R.string.back);
		btn.setOnClickListener(this);
		// 确定
		btn               = (Button) m_View.findViewById(R.id.btn_right);
		btn.setText(R.string.ok);
		btn.setOnClickListener(this);
		
		// 会话层的Frame
		mViewFrame        = m_View.findViewById(R.id.layout_frame);
		
		
		// 地图页面的数目
		int pageSize      = mMapsName.length;
		// 收藏图层的显示状态
		if(UserSettingsShareData.GetFavoritePOIShow())
		{
			ArrayList<String> arrSel = new ArrayList<String>();
			arrSel.add(mLayerFavorete);
			unionList(mSelectedOld, arrSel, null);
		}
		else
		{
			ArrayList<String> arrUnsel = new ArrayList<String>();
			arrUnsel.add(mLayerFavorete);
			unionList(mSelectedOld, null, arrUnsel);
		}
		
		// 会话层
		mViewPager        = (ViewPager)  m_View.findViewById(R.id.layout_pager);
		mAdapter          = new MapLayerAdapter(m_Context, this);
		mAdapter.createPages(pageSize, mSelectedOld, this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
        
        // 防止点到地图
        m_View.setOnTouchListener(new View.OnTouchListener()
        {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
        });
        
        // 跳到上一次的页
        mViewPager.setCurrentItem(mPageIDOld);
        
		return true;
	}


    /**
     *  初始化图层控制数据
     *  	设置前, 保存了图层类型和选择图层
     */
    private void onInit()
    {
        // 当前地图的类型
        int type = UserSettingsShareData.GetMapType();

        // 地图控件
        MapView mapView = UiMap.getMapView();

        // The page index comes from where the saved type's map name sits in the getMaps order; if
        // the name is not found, index 0 is used. mSelected is a separate copy, so later edits
        // leave mSelectedOld intact for Back.
        mLayerManager   = new TMapLayerManager(mapView);

        mMapsName       = mLayerManager.getMaps();
        mLayerFavorete  = m_Context.getString(R.string.layer_favorite);
        String name     = mLayerManager.getMapName(type);

        // 当前选择的图层
        String[] arrLayers = UserSettingsShareData.GetLayersSelected();

        mSelectedOld = arrayToList(arrLayers);
        mPageIDOld = indexOfArray(mMapsName, name);
        if (mPageIDOld == -1) {
            mPageIDOld = 0;
        }
        mPageID = mPageIDOld;

        mSelected = new ArrayList<String>();
        mSelected.addAll(mSelectedOld);

        mScaleOld = mapView.getZoomLevel();
    }
	
	public void setListener(OnMapLayerListener listener) {
		mListener = listener;
	}
	
	
	
	/**
	 * Builds the list with favourites first, then the layers of this page's map type. If the
	 * manager returns null for that type, the page shows only favourites.
	 */
	@Override
	public ArrayList<String> getPageLayers(int pageID) {
		ArrayList<String> arrLayers = new ArrayList<String>();
		// 收藏
		arrLayers.add(mLayerFavorete);
		
		
		// 查询该地图类型的图层
		String name = mMapsName[pageID];
		String[] arrList = mLayerManager.getLayers(mLayerManager.getMapType(name));
		if (arrList != null) {
			for(String s : arrList) {
				arrLayers.add(s);
			}
			return arrLayers;
		}
		
		return arrLayers;
	}
	
	
	
	// 用户点击事件
	public void onClick(View v) {
		
		switch(v.getId()) {
		// 后退
		case R.id.btn_left: {
				// Back discards every change made in the panel, since changes were applied live:
				// it restores the saved map type, layers and zoom before closing. OK just closes
				// and keeps what is now on the map.
				MapView mapView=UiMap.getMapView();
				String name = mMapsName[mPageIDOld];
				setMapType(name);
				setMapLayers(mSelectedOld);
				mapView.getController().setZoom(mScaleOld);
			    if(mListener != null) {
    				mListener.onMapLayerClose();
    			}
			}
			break;
			
		// 确定
		case R.id.btn_right:
			if(mListener != null) {
				mListener.onMapLayerClose();
			}
			break;
			
		
		// The button states are set here and again in onPageSelected, so both paths keep the three
		// buttons in step with the page.
		case R.id.btn_vec:
			mViewPager.setCurrentItem(0, true);
			mTextVec.setSelected(true);
			mTextImg.setSelected(false);
			mTextTerrain.setSelected(false);
			break;
			
		case R.id.btn_img:
			mViewPager.setCurrentItem(1, true);
			mTextVec.setSelected(false);
			mTextImg.setSelected(true);
			mTextTerrain.setSelected(false);
			break;
		
		case R.id.btn_terrain:
			mViewPager.setCurrentItem(2, true);
			mTextVec.setSelected(false);
			mTextImg.setSelected(false);
			mTextTerrain.setSelected(true);
			break;
		}
	}
	
	
	
	// 键盘响应
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		
		// Returns true for every key, so no key event passes through while the panel is shown.
		switch(keyCode) {
		// 返回键
		case KeyEvent.KEYCODE_BACK:
			{
				// Restores the map type, layers and zoom saved in onInit.
				String name = mMapsName[mPageIDOld];
				setMapType(name);
				setMapLayers(mSelectedOld);
				UiMap.getMapView().getController().setZoom(mScaleOld);
				
				if(mListener != null) {
					mListener.onMapLayerClose();
				}
			}
			break;
		}
		
		return true;
	}
	
	
	/**
	 * The frame's rectangle comes from UtilViewRect, or from the frame's own edges if that returns
	 * null. Padding is then removed; for example, a frame of 0,100,480,700 with 10 padding on each
	 * side gives 10,110,470,690.
	 */
	public Rect getMapViewBound() {
		Rect bound = UtilViewRect.getViewRect(m_View, mViewFrame);
		if (bound == null) {
			bound = new Rect(mViewFrame.getLeft(),
					mViewFrame.getTop(), 
					mViewFrame.getRight(), 
					mViewFrame.getBottom());
		}
		
		bound.left  += mViewFrame.getPaddingLeft();
		bound.right -= mViewFrame.getPaddingRight();
		bound.top   += mViewFrame.getPaddingTop();
		bound.bottom-= mViewFrame.getPaddingBottom();
		return bound;
	}
	
	
	
	protected void setMapType(String name) {
		int mapType = mLayerManager.getMapType(name);
		
		// The type is set only when it differs, which avoids resetting the map when the page
		// already matches.
		if (UiMap.getMapView().getMapType() != mapType) {
			UiMap.getMapView().setMapType(mapType);
		}
	}
	
	
	
	
	protected void setMapLayers(ArrayList<String> selected)
	{
		// Favourites are shown when the selection contains the favourites name. The stored flag
		// and the overlay are touched only when that state changes. The full list, favourites name
		// included, is then passed to setLayersShow.
		UiMap map = (UiMap) BaseStack.IsExistBaseView(R.layout.map);
		
		boolean bOld = UserSettingsShareData.GetFavoritePOIShow();
		boolean bShow = false;
		if (selected.indexOf(mLayerFavorete) != -1) { 
			bShow = true;
		}
		if (bOld != bShow) {
			// 设置收藏POI
			UserSettingsShareData.SetFavoritePOIShow(bShow);
			// 更新收藏的Overlay
			map.updateFavOverlay();
		}

        // 图层转为数组
		String[] arraySel = listToArray(selected);
        mLayerManager.setLayersShow(arraySel);
	}
	
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}
	
	
	@Override
	public void onPageSelected(int position) {
		// 保存上一页的选择图层
		if (mPageID != position) {
			// The page being left is merged into mSelected before mPageID moves on. The new page
			// is then refreshed from the merged list, so ticks carry across pages.
			ArrayList<String> arrSel   = mAdapter.getCheckedLayers(mPageID, true);
			ArrayList<String> arrUnsel = mAdapter.getCheckedLayers(mPageID, false);
			unionList(mSelected, arrSel, arrUnsel);
			mPageID = position;
			
			mAdapter.updatePageData(position, mSelected);
		}
		
		String name = mMapsName[position];
		setMapType(name);
		
		switch(position) {
		case 0:
			mTextVec.setSelected(true);
			mTextImg.setSelected(false);
			mTextTerrain.setSelected(false);
			break;
		case 1:
			mTextVec.setSelected(false);
			mTextImg.setSelected(true);
			mTextTerrain.setSelected(false);
			break;
		case 2:
			mTextVec.setSelected(false);
			mTextImg.setSelected(false);
			mTextTerrain.setSelected(true);
			break;
		}
	}
	
	
	
	/**
	 * Each tick merges only the current page's checked and unchecked sets, then pushes the whole
	 * selection to the map right away.
	 */
	@Override
	public void onClickItemListener(int tag) {
		int pageID = mViewPager.getCurrentItem();
		ArrayList<String> arrSel = mAdapter.getCheckedLayers(pageID, true);
		ArrayList<String> arrUnsel = mAdapter.getCheckedLayers(pageID, false);
		
		unionList(mSelected, arrSel, arrUnsel);
		
		// 立即加载图层
		setMapLayers(mSelected);
	}
	
	
	/**
	 * 联合list, 增加新桢内的图层, 删除旧桢不选择的图层
	 * @param list     - 保存的图层list
	 * @param selected - 新桢图层
	 * @param unselected - 旧桢不选择的图层
	 */
	private void unionList(ArrayList<String> list, 
			ArrayList<String> selected, ArrayList<String> unselected) {
		// Additions run first and removals second, so a name found in both lists ends up removed.
		// For example, list [A,B] with selected [C] and unselected [B] becomes [A,C]. Matching
		// uses equals, and names already present are never added twice. Either list may be null to
		// skip that step.
		if (selected != null) {
			int size = selected.size();
			for(int s = 0; s<size; s++) {
				if (list.indexOf(selected.get(s)) == -1) {
					list.add(selected.get(s));
				}
			}
		}
		if (unselected != null) {
			int size = unselected.size();
			for(int s = 0; s<size; s++) {
				if (list.indexOf(unselected.get(s)) != -1) {
					list.remove(unselected.get(s));
				}
			}
		}
	}
	
	
	/**
	 * A null or empty array yields an empty list, never null.
	 */
	private ArrayList<String> arrayToList(String[] array) {
		ArrayList<String> list = new ArrayList<String>();
		if (array != null && array.length != 0) {
			for(int i=0; i<array.length; i++) {
				list.add(new String(array[i]));
			}
			return list;
		}
		
		return list;
	}
	
	
	/**
	 * A null or empty list yields a zero-length array, so setLayersShow always receives an array.
	 */
	private String[] listToArray(ArrayList<String> arrList) {
		String[] array;
		if (arrList != null && arrList.size() != 0) {
			int size = arrList.size();
			array = new String[size];
			for(int i = 0; i<size; i++) {
				array[i] = new String(arrList.get(i));
			}
		}
		else {
			array = new String[0];
		}
		
		return array;
	}
	
	/** 查询给定值的索引 */
	private int indexOfArray(String[] array, String string)
	{
	    // Returns -1 when either argument is null or no element equals the string.
	    if (string != null && array != null) {
	    	for(int i=0; i<array.length; i++){
	    		if(string.equals(array[i])){
	    			return i;
	    		}
	    	}
	    }
	    
	    return -1;
	}
	
}
