/*
 * Keeps the markers a subclass builds and draws them through OpenGL. Focus tracking, snapping,
 * draw-order sorting and span and centre values are handed to an ItemsOverlayList, which reads the
 * markers back through the ItemsOverlayAdapter methods. populate() must run once size() and
 * createItem(int) can answer, because it rebuilds the marker array under mLock and then notifies
 * the list. draw holds the same lock, so a rebuild and a draw pass do not interleave. Taps go
 * through the list's focus handling and then onTapItems, and focus changes come back through
 * onFocusChanged, which records the old index and informs the listener.
 */
package com.fenvalio.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fenvalio.maps.Overlay.ItemsOverlayAdapter;
import com.fenvalio.maps.Overlay.ItemsOverlayList;
import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureDrawable;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * {@code ItemizedOverlay}是一个抽象类。开发者必须实现{@code size()}和{@code createItem(int)}方法，并调用{@code populate()}来创建和填充想要在地图上标注的所有{@link OverlayItem}。
 * <p>
 * 注释：{@code ItemizedOverlay}是继承自{@link Overlay}，并且实现了{@link Overlay.Snappable}接口。
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay implements Overlay.Snappable,ItemsOverlayAdapter{
	/**
	 * The new focus comes from getItem, so it is null when the new index, such as -1, is outside
	 * the populated array.
	 */
	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay<?> overlay, OverlayItem newFocus);
	}
    
    /**
     * 标注用到的静态数组！
     */
    private ArrayList<Item> mItems 	= null;
    /**
     * 标注用到的默认静态图！
     */
    protected UtilTextureDrawable mDrawable = null;
    /**
     * 标注中点更新用到的。
     */
    private ItemsOverlayList mList 	= null;
    /**
     * 监听器。
     */
    private OnFocusChangeListener mFocusListener = null;
    /**
     * 上一次获得焦点的标注索引。
     */
    private int mLastFocusID 		= -1;
    /**
     * 标注集合的同步锁。
     */
    public Object mLock;
    
    /**
     * 构造方法，资源id和标注的对齐方式。
     */
    public ItemizedOverlay(Context context,int resId,UtilTextureBase.BoundType boundCenterBottom){
        Drawable drawable = context.getResources().getDrawable(resId);
        
    	mDrawable = new UtilTextureDrawable(context,drawable,boundCenterBottom);
    	// The list gets this overlay as its adapter, so it reads markers through getItemCount and
    	// getItemObject.
    	this.mList = new ItemsOverlayList(this);
        // The lock is created per instance and guards both populate and draw.
        this.mLock = new Object();
    }
   
    /**
     * 构造方法，资源图片和标注的对齐方式。
     */    
    public ItemizedOverlay(Context context,Drawable defaultMarker,UtilTextureBase.BoundType boundCenterBottom){
    	this.mDrawable = new UtilTextureDrawable(context,defaultMarker,boundCenterBottom);
    	this.mList = new ItemsOverlayList(this);
        this.mLock = new Object();
    }
    
    public void setOffset(int offsetX, int offsetY){
    	// mDrawable is nulled by onRemoved, so this may only be called while the overlay is still
    	// attached.
    	mDrawable.setOffset(offsetX,offsetY);
    }
    
    /**
     * 通过{@code size()}和{@code createItem(int)}重新创建所有标注，并通知标注列表更新。
     * <p>
     * 当OverlayItem集发生变化时，需调用{@code populate()}以保证更新操作的发生。
     */
    protected void populate() {
    	 // The whole rebuild runs under mLock so a draw pass cannot run between building the array
    	 // and notifying the list.
    	 synchronized(mLock) {
    	 	// Items are collected in a local list first, in index order 0 to size()-1; a null
    	 	// returned by createItem is stored as is.
    	 	ArrayList<Item> arrItems = new ArrayList<Item>();
    	 	int nSize = size();
    	 	for(int i=0; i<nSize; i++){
    	 		Item overlay = createItem(i);
    	 		arrItems.add(overlay);
    	 	}
    	 	mItems = new ArrayList<Item>(arrItems);
    	 	// The list is notified only after mItems holds the new markers, so it recomputes from
    	 	// the current set.
    	 	mList.notifyDataSetChanged();
    	 }
    }

    /**
     * 图层被移除时释放默认标注纹理。
     */
    @Override
    public void onRemoved() {
    	// The null check means a second onRemoved call does not release the texture again.
    	if(mDrawable != null){
    		mDrawable.Release();
        	mDrawable = null;
        }
    	
    	super.onRemoved();
    }

    /**
     * 设置当地图Item改变焦点时的回调函数。
     */
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        mFocusListener = l;
    }
    
    /**
     * 返回所有标注的经度跨度，单位是经度的1E6倍。
     */
    public int getLonSpanE6() {
    	return mList.getLonSpanE6();
    }

    /**
     * 返回所有标注的纬度跨度，单位是纬度的1E6倍。
     */
    public int getLatSpanE6() {
    	return	mList.getLatSpanE6();
    }
    
    /**
     * 返回最后一次被标记的索引值。
     */
    public final int getLastFocusedIndex() {
        // onFocusChanged stores the previous focus here, so this is the index that last lost
        // focus, not the current one.
        return mLastFocusID;
    }
    
    /**
     * 设定最后一次被标记的索引值。
     */
    protected void setLastFocusedIndex(int i) {
        mLastFocusID = i;
    }
    
    /**
     * 地图捕获处理。
     * <p>
     * 捕获到标注时返回true，否则返回false。
     */
    @Override
    public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
        // The list returns the snapped marker's index or -1, and any value other than -1 counts as
        // a hit.
        return mList.onSnapToItem(new Point(x,y),snapPoint, mapView) == -1 ? false:true;
    }

    /**
     * 在地图上画标注。
     * <p>
     * 先按排序绘制非焦点标注，最后绘制焦点标注，使其位于最上层。
     */
	@Override
	public void draw(GL10 gl,MapView mapView,boolean shadow){
            synchronized(mLock) {
                // The focus index is read once so both passes use the same value.
                final int focusID = getFocusID();  // CAN BE -1!!!
                final int size = size();
                // Loop position i is the drawing order, and getSortIndex maps it to a marker
                // index. For example, with 3 markers and focus 1, the other two are drawn in
                // sorted order with state 0, then marker 1 is drawn last with state 3 so it is on
                // top.
                for (int i = 0; i < size; i++) 
                {
                	//加速标注的坐标排序。
                	int nIndex = mList.getSortIndex(i);
                    if (nIndex != focusID) 
                    {
                        drawItem(gl,mapView, nIndex, shadow,0);
                    }
                }
                // When focus drawing is off, the focused marker is skipped by both passes and not
                // drawn at all.
                if (mList.getFocusable() && (focusID != -1)) 
                {
                	drawItem(gl,mapView, focusID,shadow,3);
                }
            }
        }

    /**
     * 在地图上画出标注，只绘制位于屏幕范围内的标注。
     */
    protected void drawItem(GL10 gl,MapView mapView, int indexToDraw, boolean shadow,int state) {
    	// The shadow pass draws nothing.
    	if(!shadow){
    		final OverlayItem item = getItemObject(indexToDraw);
            if (item != null) {
                final GeoPoint point = item.getPoint();
                final UtilTextureBase marker = getItemObject(indexToDraw).getTexture();
                
                if (marker != null) {

                	Point ptScr = mapView.getProjection().toPixels(point,null);
                    // Only the anchor point is tested against the view, inclusive of width and
                    // height, so a marker whose anchor lies just off screen is skipped even if
                    // part of its image would show.
                    if(ptScr.x >= 0 && ptScr.x <=mapView.getWidth() && ptScr.y >= 0 && ptScr.y <=mapView.getHeight()){
                    	marker.setState(state);
                    	marker.DrawTexture(gl, ptScr, 0);
                    }
                }
            }	
    	}
    }

    
    /**
     * 返回该标注集的地理点的中心值。
     */
    public GeoPoint getCenter() {
    
        return mList.getCenter();
    }
    
    /**
     * 返回按绘制顺序排列的标注索引，标注列表不存在时返回-1。
     */
    protected int getIndexToDraw(int drawingOrder) {
        return (mList == null) ? -1 : mList.getSortIndex(drawingOrder); 
    }

    /**
     * 根据ID索引返回{@link OverlayItem}对象，索引越界时返回null。
     */	
    public final Item getItem(int i) {
        // mItems is only set by populate, so populate must have run first; -1 and other
        // out-of-range indexes give null.
        return (i >= 0 && i < mItems.size()) ? mItems.get(i) : null;
    }

    /**
     * 返回ItemizedOverlay集合中标注的个数。
     */	
    public abstract int size();

	@Override
	public String getTitle() {
		// getTitle, getSubTitle and getGeoPoint all read from the focused marker and return null
		// when nothing has focus.
		Item item = getFocus();
		return item != null ? item.mTitle:null;
	}

	@Override
	public String getSubTitle() {
		Item item = getFocus();
		return item != null ? item.mSnippet:null;
	}

	@Override
	public GeoPoint getGeoPoint() {
		Item item = getFocus();
		return item != null ? item.mPoint:null;
	}
	
	@Override
	public UtilTextureBase getTexture() {
		int nFocus = mList.getFocusID();
		// The texture of the focused marker, or null when no marker has focus.
		return nFocus != -1 ? getItemObject(nFocus).getTexture() : null;
	}
    
	@Override
	public int getItemCount() {
		return size();
	}

	@Override
	public OverlayItem getItemObject(int nID) {
		return getItem(nID);
	}
	
	/**
	 * 判断点(x, y)是否落在标注图片范围内，四周各放宽5像素。
	 */
	protected boolean hitTest(UtilTextureDrawable drawable, int x, int y) {
		boolean result = false;
		
		if(drawable != null){
			// The box is relative to the drawable's top-left corner. A 20×30 drawable grows to
			// (-5,-5)-(25,35), and since Rect.contains excludes the right and bottom edges, x=24
			// hits and x=25 misses.
			Rect bound = new Rect(0, 0, drawable.getWidth(), drawable.getHeight());
			
			drawable.getBoundType();
			
            bound.left -= 5;
            bound.top -= 5;
            bound.right += 5;
            bound.bottom += 5;
            
            result = bound.contains(x, y);
		}
        
        return result;
	}

	/**
	  * 处理地图上的点击，更新焦点并调用{@link #onTapItems(int, MapView)}。
	  * 
	  * @return 标注列表对点击的处理结果
	  * @see #onTapItems(int, MapView)
	  */
   @Override
   public boolean onTap(Point p, MapView mapView) {      
    	
	   // The focus is read before and after the list handles the tap so a change can be detected.
	   int oldID = mList.getFocusID();    
       boolean bFocusChanged =  mList.onTap(p,mapView);
       int newID = mList.getFocusID();
       // onTapItems runs on every tap, with -1 when nothing has focus, and its return value is not
       // used.
       onTapItems(newID,mapView);
       
       //当焦点改变的时候，去刷新地图显示。
       if(oldID != newID)
           mapView.invalidate();
       return bFocusChanged;
   }

	
   /**
	* 处理单击标注的方法。这个方法会在{@link #onTap(Point, MapView)}中被调用。
	* @param index 被单击的索引，没有标注获得焦点时为-1
	* @param mapView 地图
	* @return true 结束处理
	*/
   protected abstract boolean onTapItems(int index, MapView mapView);

	   
   /**
    * 设置标注获取焦点时是否以焦点状态绘制。
    * <p>
    * 注释：这个方法会影响所有标注，不会对某个特定的标注进行控制。
    */
   public void setDrawFocusedItem(boolean doDraw) {
       // This flag is checked in draw before the focused marker is drawn on top.
       mList.setFocusable(doDraw);
   }

	/**
	 * 获取当前标注集中获取到了焦点的标注，如果没有标注获得焦点，将会返回null。
	 */
	public Item getFocus() {
		int nFocus = mList.getFocusID();
		// With no focus the index is -1, and getItem turns that into null.
		return getItem(nFocus);
	}
	
	
	/**
	 * 得到当前索引焦点的ID号。
	 * 
	 * @return ID号
	 */
	public int getFocusID(){
		return mList.getFocusID();
	}
	
	public void showFocusAlways(boolean bShowFocus){
		mList.showFocusAlways(bShowFocus);
	}
	
	/**
	 * 设置当前获取焦点的标注，传入null时清除焦点。
	 *
     * 注释：
     * 调用这个方法之前要首先调用{@link #populate()}
	 */
	public void setFocus(Item item) {
		int nFocus = -1;
		if(item != null)
			nFocus = mList.getItemID(item);
		
		mList.setFocusID(nFocus);
	}
	
	/**
	 * 设置当前获取焦点的标注索引。
	 */
	public void setFocusID(int nID) {
		mList.setFocusID(nID);
	}


  
   /**
    * 返回当前焦点（或上一次焦点）的前一个或后一个标注，不改变焦点。
    * <p>
    * 没有焦点记录时返回第一个标注；已处于数组末端时返回null。
    */
   public final Item nextFocus(boolean forwards) {
		Item item = null;
		// Results for size 5: focus 4 going forwards gives null; no focus, last focus 2, going
		// backwards gives item 1; no focus and no history gives item 0; size 0 gives null.
		final int size = size();
		if (size != 0) {
			int currentIndex = mList.getFocusID();
			if (currentIndex == -1 && mLastFocusID == -1) { // 取第一个标记.
				item = getItem(0);
			} else {
				final int curFocus;
				if (currentIndex != -1) {
					curFocus = currentIndex;
				} else { // 从上一次的焦点处移动.
					curFocus = mLastFocusID;
				}
				if (forwards) {
					if (curFocus != size - 1) {
						item = getItem(curFocus + 1);
					}
				} else if (curFocus != 0) {
					item = getItem(curFocus - 1);
				}
			}
		}
		return item;
	}
	
	/**
	 *  根据索引创建指定的{@link OverlayItem}，由{@link #populate()}调用。
	 */
	protected abstract Item createItem(int i);
	
	
	@Override
	public void onFocusChanged(int oldID, int newID){
		Item newItem = getItem(newID);
		// The old index, not the new one, is kept as the last focused index.
		mLastFocusID	 = oldID;
		if(mFocusListener != null)
			mFocusListener.onFocusChanged(this, newItem);
	}	

}
