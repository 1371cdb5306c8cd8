/*
 * Horizontal scroll container that draws a horizontal line across its visible width at mLineTop.
 * init sets mLineTop to the vertical middle of a station dot, with list_item_margin added above
 * and below. onDraw shifts the line by getScrollX, so the line covers the visible area at any
 * scroll position. In the layout editor the paint keeps its defaults and mLineTop stays 0.
 */
package tianditu.com.UiBusLineDetail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import tianditu.com.R;

/**
 * 站台滚动区域, 在站点图标中线处绘制一条不随滚动移动的横线
 */
public class BusPlatformScrollView extends HorizontalScrollView {
	private Paint mPaint;
	
	private float mLineTop = 0;
	public BusPlatformScrollView(Context context) {
		super(context);
		init(context);
	}
	
	public BusPlatformScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	public BusPlatformScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		mPaint = new Paint();
		if(!isInEditMode()){
			int iColor = context.getResources().getColor(R.color.bus_platform_line);
			float fWidth = context.getResources().getDimensionPixelSize(R.dimen.detail_bus_line_width);
			float fPadding = (float)context.getResources().getDimensionPixelSize(R.dimen.list_item_margin);
			
			//计算位置
			Drawable dot = context.getResources().getDrawable(R.drawable.btn_busplatform_selector);
			int iHeight = dot.getIntrinsicHeight();
			// For example, a margin of 10 and a dot height of 24 give (10 + 24 + 10) / 2 = 22px
			// from the top.
			mLineTop = (fPadding + iHeight + fPadding) / 2.0f;
			
			
			mPaint.setColor(iColor);
			mPaint.setStrokeWidth(fWidth);
			// A ViewGroup skips onDraw by default; this turns it back on so the line is drawn.
			setWillNotDraw(false);
		}
	}
	
	 @Override
	 protected void onDraw(Canvas canvas) {
		 // Children are drawn after onDraw, so they appear on top of the line.
		 super.onDraw(canvas);
		 
		 // The canvas uses scrolled content coordinates, so offsetting x by the scroll position
		 // keeps the line under the visible area.
		 int offsetX = getScrollX();
		 canvas.drawLine(offsetX, mLineTop, getWidth() + offsetX, mLineTop, mPaint);
		 
	 }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

}
