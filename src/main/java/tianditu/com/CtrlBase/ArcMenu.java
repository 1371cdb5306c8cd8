/*
 * Draws a main image button with a set of item buttons that fan out along an arc around it, inside
 * the bounds of a separately supplied content view. setMenuItems creates the item views and
 * computes the arc radius, and each layout pass snaps the main button's center toward the content
 * edges, picks an arc through setCenter, and places the items on the arc or under the main button.
 * A tap on the main button calls switchMenuState, which binds one animation per item; when the
 * item whose transformed index is last finishes, onMenuAnimationsEnd sets the final visibility and
 * requests layout. A touch on empty space while expanded collapses the menu.
 */
package tianditu.com.CtrlBase;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;

import tianditu.com.R;

/**
 * 圆弧菜单：
 * 1.菜单圆弧路径可调整，在起始角度和结束角度之间
 * 2.中心点可调整，若过于接近边缘的话，对齐到相应的边（top\bottom\left\right）
 */

public class ArcMenu extends ViewGroup implements View.OnClickListener
{

	/**
	 * Horizontal and vertical modes reuse the same numbers (TOP equals LEFT, BOTTOM equals RIGHT),
	 * so mAlignModeH must only be compared with the LEFT/RIGHT/ANY constants and mAlignModeV only
	 * with TOP/BOTTOM/ANY.
	 */
	private final int ALIGN_MODE_ANY = 0;
	private final int ALIGN_MODE_LEFT = 1;
	private final int ALIGN_MODE_RIGHT = 2;
	private final int ALIGN_MODE_TOP = 1;
	private final int ALIGN_MODE_BOTTOM = 2;
	
	protected ImageView mBtnMain;
	/**
	 * Lower bound handed to computeRadius, so even a short arc with few items keeps the items this
	 * far from the center.
	 */
	private static final int MIN_RADIUS = 100; // 最小半径
	/**
	 * Distance of the item frames from the center when expanded; set in setMenuItems and also read
	 * by setCenter to decide whether the center is near the top or bottom edge.
	 */
	private int mRadius;// 半径
	/**
	 * Taken from the main drawable's intrinsic size and used as the frame size of every button,
	 * items included; setChildSize can replace it.
	 */
	private int mChildWidth;// btn的宽度
	private int mChildHeight; // btn的高度
	/**
	 * Gap between neighbouring items, passed to computeRadius.
	 */
	private int mChildPadding = 5; // Btn的外边框

	/**
	 * Center of the main button in this view's coordinates; overwritten through setCenter on every
	 * layout pass.
	 */
	protected int mCenterX = 0;
	protected int mCenterY = 0;
	
	/**
	 * Defaults snap the main button to the bottom-left of the content area until setCenter
	 * classifies a different position.
	 */
	private int mAlignModeH = ALIGN_MODE_LEFT;
	private int mAlignModeV = ALIGN_MODE_BOTTOM;
	
	/**
	 * Insets subtracted from the content view's rectangle by the getContent* methods.
	 */
	protected Rect mPadding; // 以上父容器左上右下的间隙
	
	/**
	 * Items are spread evenly from mFromDegrees to mToDegrees; the end may be smaller than the
	 * start (for example 180 to 90), which runs the items in the other direction.
	 */
	private float mFromDegrees = 270.0f;// 起始角度
	private float mToDegrees = 360.0f;// 结束角度
	
	/**
	 * Flipped only in switchMenuState; layout and the animation code both read it.
	 */
	private boolean mExpanded = false;//菜单栏是否展开

	private CtrlMenuContent mContentView = null;
	protected ArrayList<ImageView> mMenuBtns = null;
	
	/**
	 * Index of the last tapped item; reset to -1 before each search, so it stays -1 only if the
	 * view is not in mMenuBtns.
	 */
	protected int mClickIndex = -1;
	
	/**
	 * 在java代码中创建时使用
	 * 
	 * @param context
	 */
	public ArcMenu(Context context)
	{
		super(context);
		init(context, R.drawable.icon_map_menu_main_xml);
	}

	/**
	 * 在布局文件中使用时调用，主按钮图片可由自定义属性指定
	 * 
	 * @param context
	 * @param attrs
	 */
	public ArcMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		int mainResID = R.drawable.icon_map_menu_main_xml;
		if (attrs != null)
		{
			// Reads attribute index 0 of the CtrlMenu styleable as the main drawable, falling back
			// to the default icon when it is not set.
			TypedArray attributes = context.obtainStyledAttributes(attrs,R.styleable.CtrlMenu, 0, 0);
			// 获取自定义属性的值
			mainResID = attributes.getResourceId(0,R.drawable.icon_map_menu_main_xml);
			attributes.recycle();
		}
		init(context, mainResID);
	}

	private void init(Context context, int mainResID)
	{
		// In the layout editor nothing is created, so mBtnMain and mMenuBtns stay null;
		// onLayoutSub returns early in the same mode to avoid touching them.
		if(isInEditMode()) return;
			
		Drawable tmpDrawable = context.getResources().getDrawable(mainResID);
		
		mChildWidth = tmpDrawable.getIntrinsicWidth();
		mChildHeight = tmpDrawable.getIntrinsicHeight();
		
		mBtnMain = new ImageView(context);
		mBtnMain.setImageResource(mainResID);
		mBtnMain.setOnClickListener(this);
		// The main button is the first child; items added later would cover it, which is why
		// setMenuItems brings it back to the front.
		addView(mBtnMain);
		
		mMenuBtns = new ArrayList<ImageView>();
		
		mPadding = new Rect();
		
		// Returning false when the touch falls inside any child's bounds leaves the event for that
		// child's click listener; elsewhere an expanded menu collapses with animation and the
		// event is consumed, while a collapsed menu lets it pass.
		OnTouchListener listener = new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// 点在子按钮上时不处理，让子按钮的点击事件得以触发
				float x = event.getX();
				float y = event.getY();
				int count = getChildCount();
				View child = null;
				for(int i=0; i<count; i++)
				{
					child = getChildAt(i);
					if(x>=child.getLeft() 
					&& x<=child.getRight()
					&& y>=child.getTop()
					&& y<=child.getBottom())
					{
						return false;
					}
				}

				boolean bProc = false;
				if(mExpanded)
				{
					switchMenuState(true);
					bProc = true;
				}
				return bProc;
			}
		};
		setOnTouchListener(listener);
	}
	
	/**
	 * 主按钮以父容器为基准的间隙，默认为0
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setMainMenuPadding(int left, int top, int right, int bottom)
	{
		// Only stores the insets; they take effect on the next layout pass.
		mPadding = new Rect(left, top, right, bottom);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setMenuItems(
			int[] btnResIds,//按钮组 
			float fromDegrees,// 起始角度
			float toDegrees// 结束角度
			)
	{
		// Each resource id becomes an invisible ImageView appended to mMenuBtns and to this group,
		// so a second call adds more items instead of replacing the first set.
		int nCount = btnResIds.length;
		for (int i = 0; i < nCount; i++) {
			ImageView menuItem = new ImageView(getContext());
			menuItem.setImageResource(btnResIds[i]);
			menuItem.setOnClickListener(this);
			menuItem.setVisibility(View.INVISIBLE);
			mMenuBtns.add(menuItem);
			this.addView(menuItem);
		}
		// Collapsed items are laid out at the main button's position, so the main button must be
		// drawn above them.
		mBtnMain.bringToFront();

		setArc(fromDegrees, toDegrees);
		
		// The radius depends on the arc span, the item count and the larger side of a button; for
		// 270 to 360 the span passed is 90.
		int radiSize = mChildWidth > mChildHeight ? mChildWidth : mChildHeight;
		mRadius = ArcMenuAnimation.computeRadius(//计算半径
						Math.abs(mToDegrees - mFromDegrees), 
						mMenuBtns.size(),
						radiSize,//(子按钮尺寸)
						mChildPadding,//(子按钮之间的间距)
						MIN_RADIUS//(最小半径)
						);
	}
	
	public void setContentView(CtrlMenuContent toolBar)
	{
		mContentView = toolBar;
		requestLayout();
	}
	
	public int getContentTop()
	{
		// The content view's rectangle relative to this view, shrunk by mPadding; when no
		// rectangle is available every edge falls back to 0.
		Rect rect = UtilViewRect.getViewRect(this, mContentView);
		int nY = rect==null? 0:rect.top+mPadding.top;
		return nY;
	}
	
	public int getContentBottom()
	{
		Rect rect = UtilViewRect.getViewRect(this, mContentView);
		int nY = rect==null? 0:rect.bottom-mPadding.bottom;
		return nY;
	}
	
	public int getContentLeft()
	{
		Rect rect = UtilViewRect.getViewRect(this, mContentView);
		int nX = rect==null? 0:rect.left+mPadding.left;
		return nX;
	}
	
	public int getContentRight()
	{
		Rect rect = UtilViewRect.getViewRect(this, mContentView);
		int nX = rect==null? 0:rect.right-mPadding.right;
		return nX;
	}

	
	
	@Override
	public void onClick(View v) {
		if (v == mBtnMain) {
			onClickMenu();
		} else {
			onClickItem(v);
		}
	}

	protected void onClickMenu() {
		mBtnMain.setSelected(true);
		switchMenuState(true);
	}
	
	/**
	 * Records the tapped index, plays a 300 ms animation on every other item and a 400 ms one on
	 * the tapped item, and clears all of them once the tapped one ends; the expanded state is not
	 * changed here.
	 */
	protected void onClickItem(View v) {
		if(mMenuBtns.contains(v))
		{
			mClickIndex = -1;
			int mCount = mMenuBtns.size();
			for (int i = 0; i < mCount; i++)
			{
				View temp = mMenuBtns.get(i);
				if (v == temp)
				{
					mClickIndex = i;
				}
				if (v != temp)
				{
					ArcMenuAnimation.bindItemAnimation(temp, false, 300);
				}
			}
			Animation animation = ArcMenuAnimation.bindItemAnimation(v, true, 400);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Posting defers clearing the animations until the current animation callback
					// has returned instead of clearing from inside it.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							onSelectedAnimationEnd();
						}
					}, 0L);
				}
			});
			invalidate();
		}
	}

	/**
	 * 选中动画结束的处理
	 */
	protected void onSelectedAnimationEnd()
	{
		int nCount = mMenuBtns.size();
		for (int i = 0; i < nCount; i++)
		{
			View temp = mMenuBtns.get(i);
			temp.clearAnimation();
		}
	}
	
	public void onLayoutSub()
	{
		onLayoutSub(getLeft(), getTop(), getRight(), getBottom());
	}

	private void onLayoutSub(int l, int t, int r, int b)
	{
		if(isInEditMode()) return;
		
		int nTop = getContentTop();
		int nBottom = getContentBottom();
		int nLeft = getContentLeft();
		int nRight = getContentRight();
		
		int centerX = mCenterX;
        int centerY = mCenterY;
        // LEFT and RIGHT put the center half a button inside that edge; ANY keeps the stored
        // center but clamps it and switches mode, e.g. nLeft 0, width 60, centerX 10 becomes 30
        // with mode LEFT.
        if(mAlignModeH == ALIGN_MODE_LEFT)
        {
        	centerX = nLeft+mChildWidth/2;
        }
        else if(mAlignModeH == ALIGN_MODE_RIGHT)
        {
        	centerX = nRight-mChildWidth/2;
        }
        else
        {
        	if(centerX - mChildWidth/2 < nLeft)
        	{
        		centerX = nLeft + mChildWidth/2;
        		mAlignModeH = ALIGN_MODE_LEFT;
        	}
        	if(centerX + mChildWidth/2 > nRight)
        	{
        		centerX = nRight - mChildWidth/2;
        		mAlignModeH = ALIGN_MODE_RIGHT;
        	}
        }
        
        if(mAlignModeV == ALIGN_MODE_TOP)
        {
        	centerY = nTop+mChildHeight/2;
        }
        else if(mAlignModeV == ALIGN_MODE_BOTTOM)
        {
        	centerY = nBottom-mChildHeight/2;
        }
        else
        {
        	if(centerY - mChildHeight/2 < nTop)
        	{
        		centerY = nTop + mChildHeight/2;
        		mAlignModeV = ALIGN_MODE_TOP;
        	}
        	if(centerY + mChildHeight/2 > nBottom)
        	{
        		centerY = nBottom - mChildHeight/2;
        		mAlignModeV = ALIGN_MODE_BOTTOM;
        	}
        }
        // setCenter reclassifies the modes and picks the arc from the final position; a changed
        // arc requests another layout.
        setCenter(centerX, centerY);
        
		// 按钮的半径
		int radius = mExpanded ? mRadius : 0;

		int mCount = mMenuBtns.size();
		// Equal steps over the span: 270 to 360 with 4 items gives 30 degrees, placing items at
		// 270, 300, 330 and 360.
		float itemDegrees = (mToDegrees - mFromDegrees)/(mCount - 1);
		float tempDegrees = mFromDegrees;
        
		// 按钮的布局，展开和收缩；
		int cl = mCenterX - mChildWidth / 2;
		int ct = mCenterY - mChildHeight / 2;
		mBtnMain.layout(cl, ct, cl + mChildWidth, ct + mChildHeight);
		int cSize = mChildWidth > mChildHeight ? mChildWidth: mChildHeight;

		for (int i = 0; i < mCount; i++)
		{
			// Only the frame's left and top are used; width and height come from mChildWidth and
			// mChildHeight.
			Rect frame = ArcMenuAnimation.computeChildFrame(mCenterX, mCenterY, radius, tempDegrees, cSize);
			tempDegrees += itemDegrees;
			ImageView childView = mMenuBtns.get(i);
			childView.layout(frame.left, frame.top,
					frame.left + mChildWidth, frame.top + mChildHeight);
		}
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		onLayoutSub(l, t, r, b);
    }

	public boolean isExpanded()
	{
		return mExpanded;
	}
	
	/**
	 * 圆弧菜单设置角度
	 * @param fromDegrees 起始角度
	 * @param toDegrees 结束角度
	 */
	public void setArc(float fromDegrees, float toDegrees)
	{
		// setCenter calls this on every layout pass, so another layout is requested only when the
		// arc really changes.
		if (mFromDegrees != fromDegrees || mToDegrees != toDegrees)
		{
			mFromDegrees = fromDegrees;
			mToDegrees =  toDegrees;
			requestLayout();
		}
	}
	
	public void setCenter(int centerX, int centerY)
	{
		int nTop = getContentTop();
		int nBottom = getContentBottom();
		int nLeft = getContentLeft();
		int nRight = getContentRight();
		
		// The tests use <= and >=, so a center already snapped exactly half a button inside an
		// edge keeps that edge's mode.
		if(centerX<=nLeft+mChildWidth/2)
		{
			mAlignModeH = ALIGN_MODE_LEFT;
		}
		else if(centerX>=nRight - mChildWidth/2)
		{
			mAlignModeH = ALIGN_MODE_RIGHT;
		}
		else
		{
			mAlignModeH = ALIGN_MODE_ANY;
		}
		
		if(centerY - mChildHeight/2<=nTop)
		{
			mAlignModeV = ALIGN_MODE_TOP;
		}
		else if(centerY + mChildHeight/2>=nBottom)
		{
			mAlignModeV = ALIGN_MODE_BOTTOM;
		}
		else
		{
			mAlignModeV = ALIGN_MODE_ANY;
		}
		
		mCenterX = centerX;
		mCenterY = centerY;
		
		// The left half uses 0 to 90 near the top, 270 to 360 near the bottom and 315 to 405 in
		// between; the right half uses the mirrored arcs with the start larger than the end.
		if(centerX < getWidth()/2)
		{
			if(centerY<mRadius+nTop)
			{
				setArc(0,90);
			}
			else if(centerY>nBottom-mRadius)
			{
				setArc(270,360);
			}
			else
			{
				setArc(315,405);
			}
		}
		else
		{
			if(centerY<mRadius+nTop)
			{
				setArc(180,90);
			}
			else if(centerY>nBottom-mRadius)
			{
				setArc(270,180);
			}
			else
			{
				setArc(225,135);
			}
		}
	}
	
	public void setChildSize(int width, int height)
	{
		if (mChildWidth != width || mChildHeight != height)
        {
			// Negative sizes are ignored, leaving the previous size in place.
			if(width>=0&&height>=0)
			{
				mChildWidth = width;
				mChildHeight= height;
				requestLayout();
			}
        }
	}
	
	public void switchMenuState(boolean bAnimation)
	{
		int mCount = mMenuBtns.size();
		// 注意：这个for循环既控制收缩动画也控制展开动画；
		for (int i = 0; i < mCount; i++)
		{
			ImageView childView = mMenuBtns.get(i);
			// Items are made visible first so that a collapse animation can be seen;
			// bindChildAnimation reads mExpanded before it is flipped below.
			childView.setVisibility(View.VISIBLE);
			if(bAnimation)
				bindChildAnimation(childView, i, 300);
		}
		mExpanded = !mExpanded;

    	// Without animation the final state is applied here at once; with animation it is applied
    	// later by onMenuAnimationsEnd.
    	if (!bAnimation)
        {
            requestLayout();
            if (!mExpanded)
            {
            	for (int i = 0; i < mCount; i++)
                {
                    View itemView = mMenuBtns.get(i);
                    itemView.setVisibility(View.INVISIBLE);
                }
            }
            mBtnMain.setSelected(false);
        }
    	invalidate();
	}
	
	/**
	 * 动画结束，重新布局
	 */
	private void onMenuAnimationsEnd()
	{
		// Runs once after the last item's animation; the animations only moved the drawing, so the
		// requested layout moves the views to their final frames and visibility follows the new
		// mExpanded.
		int mCount = mMenuBtns.size();
		for (int i = 0; i < mCount; i++)
		{
			ImageView childView = mMenuBtns.get(i);
			childView.clearAnimation();
			
			if (!mExpanded)
			{
				childView.setVisibility(View.INVISIBLE);
			}
			else
			{
				childView.setVisibility(View.VISIBLE);
			}
		}

		if (mExpanded)
		{
			mBtnMain.setSelected(true);
		}
		else
		{
			mBtnMain.setSelected(false);
		}
		
		requestLayout();
	}

	/**
	 * 绑定子按钮动画
	 * @param child
	 * @param index
	 * @param duration
	 */
	private void bindChildAnimation(final View child, final int index, final long duration)
	{
		final boolean expanded = mExpanded;
		
		int centerX = mCenterX;
		int centerY = mCenterY;

		// Expanded items animate to the center (radius 0); collapsed items animate out to mRadius.
		int radius = expanded ? 0 : mRadius;

		int nCount = mMenuBtns.size();
		// With a single item the step is 0, so that item goes to mFromDegrees.
		float itemDegrees = nCount > 1 ? (mToDegrees - mFromDegrees)/(nCount - 1) : 0;
		int cSize = mChildWidth > mChildHeight ? mChildWidth: mChildHeight;
		Rect frame = ArcMenuAnimation.computeChildFrame(centerX,centerY, 
				radius,	
				mFromDegrees + index * itemDegrees, 
				cSize);
		// Offset from the current layout position to the target, e.g. an item at left 100 with a
		// target left of 180 moves by 80.
		int mtoXDelta = frame.left - child.getLeft();
		int mtoYDelta = frame.top - child.getTop();

		Interpolator interpolator;
        // Collapsing uses an accelerating motion; expanding uses an overshoot of 1.5 that passes
        // the target and settles back.
        if(mExpanded)
        {
        	interpolator = new AccelerateInterpolator();
        }
        else
        {
        	interpolator = new OvershootInterpolator(1.5f);
        }
        
        long beginOffset = ArcMenuAnimation.computeStartOffset(
        		nCount, 
        		mExpanded, 
        		index, 
        		0.1f,
        		duration, 
        		interpolator
        		);

        Animation animation;
        if(mExpanded)
        {
        	animation = ArcMenuAnimation.createShrinkAnimation(
            		0, mtoXDelta, 
            		0, mtoYDelta, 
            		beginOffset, 
            		duration,
            		interpolator
            		);
        }
        else
        {
        	animation = ArcMenuAnimation.createExpandAnimation(
            		0, mtoXDelta, 
            		0, mtoYDelta, 
            		beginOffset, 
            		duration,
            		interpolator
            		);
        }
        int transformedIndex = ArcMenuAnimation.getTransformedIndex(expanded, nCount, index);
        // Only the item whose transformed index is last triggers onMenuAnimationsEnd, so the final
        // state is applied once per toggle.
        final boolean isLast = (transformedIndex == nCount - 1);
        
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isLast) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onMenuAnimationsEnd();
                        }
                    }, 0L);
                }
            }
        });

		// Attaches the animation to the child; switchMenuState invalidates this group afterwards
		// so the children are redrawn.
		child.setAnimation(animation);
	}
}
