package com.fenvalio.android.maps;

import com.fenvalio.maps.GeoPointEx;
import com.fenvalio.maps.Texture.UtilTextureBase;

/** @brief 带文字和图标的Overlay类 */
public class OverlayItem {

	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected final UtilTextureBase mTexture;
	
	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 构造函数
	 * @param point         中心点
	 * @param title    标题
	 * @param snippet      文本
	 * @param marker     图标
	 */
	public OverlayItem(GeoPoint point, String title, String snippet,
			UtilTextureBase marker) {
		if (point != null) {
			// The point is copied, so later changes to the caller's GeoPoint do not move this
			// item. A null point becomes (0, 0).
			mPoint = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
		} else {
			mPoint = new GeoPoint(0, 0);
		}
		if (title != null) {
			// A null title or snippet becomes an empty string, so the getters never return null.
			mTitle = new String(title);
		} else {
			mTitle = new String();
		}
		if (snippet != null) {
			mSnippet = new String(snippet);
		} else {
			mSnippet = new String();
		}
		// The marker is kept by reference and may be null.
		mTexture = marker;
	}
	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 获取中心点
	 * @return GeoPoint	中心点
	 */
	public GeoPoint getPoint() {
		return mPoint;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 获取标题
	 * @return String	标题
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 获取文本
	 * @return String	文本
	 */
	public String getSnippet() {
		return mSnippet;
	}
	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 获取Texture对象
	 * @return UtilTextureBase	Texture对象
	 */
	public UtilTextureBase getTexture() {
		return mTexture;
	}
	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief routableAddress
	 * @return String
	 */
	public String routableAddress() {
		double x = GeoPointEx.getdX(mPoint);
		double y = GeoPointEx.getdY(mPoint);

		// Returns "x,y" from GeoPointEx's double coordinates, with x first.
		return (x + "," + y);
	}	
}
