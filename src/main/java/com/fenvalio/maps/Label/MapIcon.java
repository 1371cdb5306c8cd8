/*
 * Loads two POI icon sheets from the asset folder that matches the screen density, cuts each into
 * square tiles on a 14-column grid, and serves tiles by icon id. The sheet that answers a lookup
 * depends on the map scale read from native code: below 12 the poiicon2 tiles, otherwise the
 * poiicon tiles. The icon edge from the first sheet is sent to native code once, at construction,
 * and release() recycles every tile.
 */
package com.fenvalio.maps.Label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.DeviceInfo;
import com.fenvalio.maps.Utils.UtilsBitmap;

import java.util.ArrayList;

//地图注记图标管理类
class MapIcon {
	final static int ICON_254 = 254;						// 图标样式 254
	private static final int ICON_LINE_COUNT = 14;			// poi图标的列数
	private ArrayList<Bitmap> mPoiBmp1;						// 大比例尺下的poi图片
	private ArrayList<Bitmap> mPoiBmp2;						// 小比例尺下的poi图片
	/**
	 * Edge of one tile in the poiicon sheet; it stays 0 if that asset fails to decode, and
	 * getIconSize then returns 0 even for valid ids.
	 */
	private int mIconSize = 0;								// 边长
	private Paint mPaint = new Paint();						// 绘制图标样式 254
	
	MapIcon(Context context){
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setARGB(255, 40, 104, 244);
		
		float fDensity = DeviceInfo.getResDensity(context);
		String strFile;
		String strFile1;
		// Thresholds are tested from high to low, so a density of 2.625 falls through to
		// drawable-xhdpi.
		if (fDensity >= 3.0){				// xxhpdi = 高像素密度 (XXHDPI) 资源：约480dpi的资源。
			strFile = "res/drawable-xxhdpi/";
		}else if (fDensity >= 2.0){			// xhpdi = 超高像素密度 (XHDPI) 资源：约320dpi的资源。
			strFile = "res/drawable-xhdpi/";
		}else if (fDensity >= 1.5){			// hpdi = 高像素密度 (HDPI) 资源：	约240dpi的资源。
			strFile = "res/drawable-hdpi/";
		}else{
			strFile = "res/drawable-mdpi/";	// mdpi = 中等像素密度 (MDPI) 资源：约160dpi的资源（这是基线）。
		}
		strFile1 = strFile + "poiicon.png";
		strFile = strFile + "poiicon2.png";

		Bitmap srcBmp;
		mPoiBmp1 = new ArrayList<Bitmap>();
		srcBmp = UtilsBitmap.decodeAssetFile(context, strFile1);
		if(srcBmp != null){
			// Only the first sheet's edge is kept; the second sheet's return value is dropped, so
			// getIconSize reports this value for both sheets.
			mIconSize = splitBitmaps(srcBmp, mPoiBmp1);
			// The source can be recycled here because each tile was already copied into its own
			// bitmap.
			srcBmp.recycle();		// 关闭原始图片
		}

		mPoiBmp2 = new ArrayList<Bitmap>();
		srcBmp = UtilsBitmap.decodeAssetFile(context, strFile);
		if(srcBmp != null){
			splitBitmaps(srcBmp, mPoiBmp2);
			srcBmp.recycle();		// 关闭原始图片
		}	
		// Sent even when it is 0, which happens when the first sheet failed to load.
		AndroidJni.SetPoiIconSize(mIconSize);		// 通知c++图标的大小
	}
	
	// 释放内存空间
	public void release(){
		int len = mPoiBmp1.size();
		// Removing from the end means each remove(i) shifts no entry that is still to be visited.
		for(int i = len - 1; i >= 0; i--){
			Bitmap bmp = mPoiBmp1.get(i);
			bmp.recycle();
			mPoiBmp1.remove(i);
		}

		len = mPoiBmp2.size();
		for(int i = len - 1; i >= 0; i--){
			Bitmap bmp = mPoiBmp2.get(i);
			bmp.recycle();
			mPoiBmp2.remove(i);
		}
	}
	
	//根据icon的段号分割原始大图片
	//@return 图标的尺寸
	private static int splitBitmaps(Bitmap srcBmp, ArrayList<Bitmap> arrayBitmap){
		int iIconSize = 0;				// 图标大小
		arrayBitmap.clear();			// 清空集合
		if(srcBmp != null){
			// Integer division drops any width remainder, so a 450-pixel-wide sheet gives an edge
			// of 32 and ignores the last 2 pixel columns.
			iIconSize = srcBmp.getWidth() / ICON_LINE_COUNT;		// 图标尺寸
			int iBmpSize = MapLabelMan.getMinExp(iIconSize);		// 大于 iIconSize 的最小 2 的指数倍
			int nRow = srcBmp.getHeight() / iIconSize;				// 计算图标的行数
			int total = nRow * ICON_LINE_COUNT;						// 图标总数
			for (int i = 0; i < total; ++i){
				Bitmap bmp = createIcon(srcBmp, i, iIconSize, iBmpSize);	// 创建单个图标
				arrayBitmap.add(bmp);					// 添加到集合中
			}
		}
		return iIconSize;
	}
	
	//根据段号获取一个Icon 大小 2 的指数倍
	private static Bitmap createIcon(Bitmap src, int iconID, int iconSize, int nSize){
		Bitmap bmp = null;																	// 对象初始化
		if(iconSize == 0){																	// 判断边长
			return null;	
		}
		bmp = Bitmap.createBitmap(nSize, nSize, Bitmap.Config.ARGB_8888);					// 创建新的位图
		Canvas canvas = new Canvas(bmp);													// 创建画布
		// Ids run row by row: id 17 is row 1, column 3, so its source square starts at x = 3*edge,
		// y = edge.
		int ihang = iconID / ICON_LINE_COUNT;												// 行
		int ilie = iconID % ICON_LINE_COUNT;												// 列
		ihang = ihang * iconSize;															// 图片起始Y
		ilie = ilie * iconSize;																// 图片起始X
		Rect rcSrc = new Rect(ilie, ihang, ilie + iconSize, ihang + iconSize);				// 获取矩形
		// The tile is copied unscaled into the top-left corner, and the rest of the nSize square
		// stays transparent.
		Rect rcDest = new Rect(0, 0, iconSize, iconSize);									// 计算位置
		canvas.drawBitmap(src, rcSrc, rcDest, null);										// 绘图
		return bmp;
	}

	private ArrayList<Bitmap> getSrcBitmap(){
		ArrayList<Bitmap> srcBitmaps;
		int iMapScale = AndroidJni.GetMapScale();				// 获取地图比例尺
		// Scale values under 12 select the poiicon2 tiles; 12 and above select the poiicon tiles.
		if(iMapScale < 12){
			srcBitmaps = mPoiBmp2;
		}else{
			srcBitmaps = mPoiBmp1;
		}
		return srcBitmaps;
	}
	
	// 获取icon图标大小
	// @param iconID 图标id
	// @return 图标边长，id无效时返回0
	int getIconSize(int iconID){
		ArrayList<Bitmap> srcBitmaps = getSrcBitmap();
		// Ids are bounded by the tile count of whichever sheet the current scale selects, so the
		// same id can be valid at one scale and not at another.
		if(iconID < 0 || iconID >= srcBitmaps.size()){
			return 0;
		}
		return mIconSize;
	}
	
	// 获取icon图标
	// @param iconID 图标id
	Bitmap getIconBitmap(int iconID){
		ArrayList<Bitmap> srcBitmaps = getSrcBitmap();
		if(iconID < 0 || iconID >= srcBitmaps.size()){
			return null;
		}
		return srcBitmaps.get(iconID);
	}
	
	// icon = 254 图标
	Bitmap createIconBitmap254(int iconSize){
		int bw = MapLabelMan.getMinExp(iconSize);
		int bh = MapLabelMan.getMinExp(iconSize);
		Bitmap bmp = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawCircle(iconSize / 2, iconSize / 2, iconSize / 2, mPaint);
		return bmp;
	}
}
