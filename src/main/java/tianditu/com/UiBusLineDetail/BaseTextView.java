/*
 * Draws text vertically, one character below another, and starts a new column to the right once a
 * column would pass the allowed height. Characters from the bracket strings are drawn rotated by
 * 90 degrees. onMeasure caps the height at the smaller of the measure spec and mMaxHeight, calls
 * breakString to split the text into mLines using per-character heights from getMaxHeight, and
 * sets the width to the column count times (text size plus a 10% gap). onDraw then walks mLines
 * left to right, using the same spacing.
 */
package tianditu.com.UiBusLineDetail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

import tianditu.com.R;

/**
 * 竖排字符显示, 当超过最大高度时, 自动换行
 */
public class BaseTextView extends TextView {
	private Paint mPaint = null;
	private ArrayList<String> mLines = null;
	
	/**
	 * Upper bound on content height in pixels, taken from styleable index 0 or from the
	 * detail_bus_station_max_height dimension.
	 */
	private int mMaxHeight = 0; 
		
	
	public BaseTextView(Context context){
		super(context);
		int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.detail_bus_station_max_height);
		init(context, maxHeight);
	}
	
	public BaseTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		int def = context.getResources().getDimensionPixelSize(R.dimen.detail_bus_station_max_height);
		
		int maxHeight = def; 
		TypedArray arry = context.obtainStyledAttributes(attrs, R.styleable.BaseTextView);
		// Index 0 of the BaseTextView styleable; def is used when the attribute is absent.
		maxHeight = (int)arry.getDimension(0, def);
		arry.recycle();
		
		init(context, maxHeight);
	}

	private void init(Context context, int maxHeight) {
		mMaxHeight = maxHeight;
		mLines = new ArrayList<String>();
		// Until the first measure, the whole text is held as a single column.
		mLines.add(getText().toString());
		
		// Reuses the TextView's own paint; center alignment makes the x passed to drawText the
		// column's center line.
		mPaint = getPaint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(getTextSize());	//单位长度
		mPaint.setTextAlign(Align.CENTER);
	}
	
	/** 需要旋转的字符 */
	final static String mLeftBrackets = "([{【（";
	/**
	 * Characters in this string and in mLeftBrackets are drawn rotated, and each takes up its
	 * glyph width vertically instead of its height.
	 */
	final static String mRightBrackets = ")]}】）";
	

	@Override
	protected void onDraw(Canvas canvas) {
		
		float txtSize = getTextSize();		//字体长度
		float fSpace = BaseTextView.getSpace(txtSize);			//间隔
		
		float iLineLeft = getPaddingLeft();
		float iLineTop = getPaddingTop();
		float iLineHeight = txtSize + fSpace;
		float iLineLength = getHeight() - getPaddingTop() - getPaddingBottom();
		int iSize = mLines.size();
		
		mPaint.setColor(getCurrentTextColor());			//字体颜色
		for(int i = 0; i < iSize; i++) {
			onDrawLine(canvas, mLines.get(i), iLineLeft, iLineTop, iLineHeight, iLineLength, fSpace);
			
			// Each column moves right by the text size plus the gap; for example 30px text gives
			// 33px per column.
			iLineLeft += iLineHeight;
		}
		
	}

	/**
	 * 
	 * @param canvas
	 * @param strLine	一行文字
	 * @param iLineLeft	绘制区域坐标
	 * @param iLineTop
	 * @param iLineHeight
	 * @param iLineLength	单行文字区域长度
	 * @param fSpace 	文字间隔
	 */
	private void onDrawLine(Canvas canvas, String strLine, float iLineLeft,
			float iLineTop, float iLineHeight, float iLineLength, float fSpace) {
		
		int iSize = strLine.length();
		Rect bounds = new Rect();
		
		//绘制区域
		float iCenterX = iLineLeft + iLineHeight / 2.0f;			//X坐标
		// The first character starts half a gap below the top padding.
		float iCurY = iLineTop + fSpace / 2.0f;						//Y坐标
		
		for(int i=0; i<iSize; i++) {
			String strText = strLine.substring(i, i + 1);
			
			float fHeight = 0;
			mPaint.getTextBounds(strLine, i, i + 1, bounds);
			
			if(BaseTextView.mLeftBrackets.contains(strText)) {	//左括号
				drawLableTextRotate(canvas, strText, iCenterX, iCurY, bounds);
				// Once rotated, the glyph's width becomes its vertical extent.
				fHeight = bounds.width() + fSpace;	//使用宽度
				
				
			} else if(BaseTextView.mRightBrackets.contains(strText)) { //右括号
				drawLableTextRotate(canvas, strText, iCenterX, iCurY, bounds);
				fHeight = bounds.width() + fSpace;
				
			} else {
				drawLableText(canvas, strText, iCenterX, iCurY, bounds);
				fHeight = bounds.height() + fSpace;
			}
			
			// These advances must match the entries getMaxHeight produces, or the drawn columns
			// would not match breakString's splits.
			iCurY += fHeight;
			
		}
	}
	
	/**
	 * 绘制竖排文字
	 * @param canvas
	 * @param strText
	 * @param iCenterX		中心点坐标
	 * @param iTopY
	 */
	private void drawLableText(Canvas canvas, String strText, float iCenterX, float iTopY, Rect bounds) {
		float iCenterY = iTopY;
			
		//文字的基准线
		FontMetricsInt fontMetrics = mPaint.getFontMetricsInt(); 
		// Centers the font's full top-to-bottom box on the glyph's bounds height, starting at
		// iTopY; top is negative, so subtracting it moves the baseline down. With integer math, a
		// bounds height of 20, top -28 and bottom 7 give (20-35)/2 = -7, and the baseline falls at
		// iTopY + 21.
		float baseline = (bounds.height() - (fontMetrics.bottom - fontMetrics.top)) / 2 
				+ iCenterY - fontMetrics.top;
		
		canvas.drawText(strText, iCenterX, baseline, mPaint);
	}
	
	/**
	 * 文字旋转90度, 顺时针平放
	 * @param canvas
	 * @param strText
	 * @param iCenterX	中心点坐标
	 * @param iTopY
	 * @param bounds	使用mPaint.getTextBounds() 获得
	 */
	private void drawLableTextRotate(Canvas canvas, String strText, float iCenterX, float iTopY, Rect bounds) {
		float iWidth = bounds.width();
		float iHeight = bounds.height();
		// The rotated glyph spans its width vertically, so the pivot sits halfway down that span.
		float iBottom = iTopY + iWidth / 2.0f;		//旋转后高度折半
		float iTop = iBottom - iHeight / 2.0f;		//旋转后高度折半
		
		canvas.save();
		// Rotating about the column center keeps the character on the column axis.
		canvas.rotate(90, iCenterX, iBottom);		//按点iCenterX, iBottom顺时针旋转90
		
		//文字的基准线
		float baseline = bounds.height() / 2 + iTop
				- (mPaint.descent() + mPaint.ascent()) / 2.0f;
		// Centering on the text's ascent and descent places the glyph's middle at iTop + height/2,
		// which is the pivot iBottom, so the glyph stays centered after rotation.
		canvas.drawText(strText, iCenterX, baseline, mPaint);
		
		// Undoes the rotation so later characters are drawn upright.
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMS, int heightMS) {
		// measureHeight returns Integer.MAX_VALUE when the spec is UNSPECIFIED, so in that case
		// mMaxHeight decides the height.
		int iMeasuredHeight = measureHeight(heightMS);
		int iMaxHeight = iMeasuredHeight - getPaddingTop() - getPaddingBottom();
		// For example, an EXACTLY spec of 500 with 10px top and bottom padding gives 480; with an
		// mMaxHeight of 300 the result is 300, so the measured height is 320 even in EXACTLY mode.
		iMaxHeight = (iMaxHeight <= mMaxHeight) ? iMaxHeight : mMaxHeight;	
		
		//截取文字
		breakString(getText().toString(), iMaxHeight);
		// The width depends on the column count, so breakString must run first.
		int iMeasuredWidth =  measureWidth(widthMS, mLines.size());
				
		setMeasuredDimension(iMeasuredWidth, iMaxHeight + getPaddingTop() + getPaddingBottom());
	}

	/**获取测量高度*/
	private int measureHeight(int measureSpec){
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	 
	    // Integer.MAX_VALUE stands for an unbounded height when the mode is neither AT_MOST nor
	    // EXACTLY.
	    int result = Integer.MAX_VALUE;
 
	    if(specMode == MeasureSpec.AT_MOST){
	        //Respect AT_MOST value if that was what is called for by measureSpec
	        result = Math.min(specSize, result);
	    }
	    else if(specMode == MeasureSpec.EXACTLY){
	        //Match parent or exact value
	        result = specSize;
	    }
	    return result;    
	}
	
	/**获取测量宽度	*/
	private int measureWidth(int measureSpec, int iLineSize){
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	    
	    float txtSize = getTextSize();		//字体长度
		float fSpace = BaseTextView.getSpace(txtSize);;			//间隔
	 
	    // For example, 3 columns with a text size of 30 give 3 × 33 = 99, and padding is then
	    // added.
	    int result = (int)(iLineSize * (txtSize + fSpace)) ;		//横行数目
	    result += (getPaddingLeft() + getPaddingRight()) ;			//加上空白
 
	    if(specMode == MeasureSpec.AT_MOST){
	        //Respect AT_MOST value if that was what is called for by measureSpec
	        result = Math.min(specSize, result);
	    }
	    else if(specMode == MeasureSpec.EXACTLY){
	        //Match parent or exact value
	        result = specSize;
	    }
	    return result;    
	}
	
	/**
	 * The gap is 10% of the text size; measuring, breaking and drawing all call this method, so
	 * they agree on the spacing.
	 */
	private static float getSpace(float txtSize) {
		float fSpace = txtSize * 0.1f;
		
		return fSpace;
		
	} 
	

	/**根据控件高度 截取字符串	*/
	private void breakString(String strText, int iMaxHeight) { 
		//字体长度
		float txtSize = getTextSize();
		//间隔
		float fSpace = BaseTextView.getSpace(txtSize);	
		
		mLines.clear();
		
		//一个文字都放不下
		float fMinHeight = txtSize + fSpace;
		// If not even one full text-size cell fits, mLines stays empty, nothing is drawn and the
		// measured width is only the padding.
		if(iMaxHeight < fMinHeight) {
			return;
		}
		
		//如果能一行放下
		ArrayList<Float> arr = new ArrayList<Float>();
		fMinHeight = BaseTextView.getMaxHeight(mPaint, strText, arr);		//计算总高度
		// If the whole string fits, it stays a single column.
		if(fMinHeight <= iMaxHeight) {
			mLines.add(strText);
			return;
		}
		
		//分行
		int iStartIndex = 0;
		int iSize = strText.length();
		float fHeight = 0;
		
		for(int i=0; i<iSize; i++) {
			// arr holds one height per character, filled in by getMaxHeight above.
			float fAddHeight = (float)arr.get(i);
			
			// With iMaxHeight 100 and heights 40, 40, 40, the first two add up to 80; the third
			// would reach 120, so the line "ab" is closed and the new column starts at index 2
			// with 40; the loop then ends and "c" is added below as the last column. An exact fit
			// keeps the character in the current column.
			if(fHeight + fAddHeight < iMaxHeight) {		//不满本行尺寸
				fHeight += fAddHeight;
			
			} else if(fHeight + fAddHeight == iMaxHeight) {	//本行尺寸满
				fHeight = 0;
				mLines.add(strText.substring(iStartIndex, i + 1));
				
				iStartIndex = i + 1;
				
			} else {									//超出本行尺寸
				fHeight = (float)arr.get(i);
				mLines.add(strText.substring(iStartIndex, i));
				
				iStartIndex = i;
			}
		}
		
		// Whatever remains after the loop becomes the last column.
		if(iStartIndex < iSize) {
			mLines.add(strText.substring(iStartIndex));	//最后一行
		}
	}
	
	/**获取包含括号*/
	public static float getMaxHeight(Paint paint, String strText, ArrayList<Float> arrHeight) {
		// Measures with the given paint rather than a view, so callers can size text without an
		// instance; arrHeight is cleared, then filled with one entry per character, using glyph
		// height plus the gap, or width plus the gap for brackets, and the returned total is their
		// sum.
		int iSize = strText.length();
		
		 //字体长度
		float txtSize = paint.getTextSize();
		float space = getSpace(txtSize);			//间隔
		float maxHeight = 0;
		
		Rect bounds = new Rect();
		arrHeight.clear();
		for(int i=0; i<iSize; i++) {
			String strItemText = strText.substring(i, i + 1);
			
			paint.getTextBounds(strText, i, i + 1, bounds);
			float fHeight = 0;
			if(mLeftBrackets.contains(strItemText)) {		//左括号, 需要旋转
				fHeight = bounds.width() + space;			//使用宽度
				
			} else if(mRightBrackets.contains(strItemText)) { //右括号, 需要旋转
				fHeight = bounds.width() + space;			//使用宽度
				
			} else {
				fHeight = bounds.height() + space;
			}
			
			arrHeight.add(fHeight);
			maxHeight += fHeight;
		}
		
		return maxHeight;
	}
}
