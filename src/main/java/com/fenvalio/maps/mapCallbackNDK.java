/*
 * Native map code calls back into this class. It routes label and route-marker drawing to
 * MapLabelMan and LabelPath, queues vector, tile and layer downloads with MapDownLoadMange,
 * converts GB text, inflates zip data and plays navigation speech and PCM audio. The constructor
 * wires up the download engine, labels, route path and MapNavi. onDestroy shuts down the
 * navigation component and downloads, and release frees label and path resources. mHandler is
 * static and reassigned by each constructor, so invalideSreen and StopTimer post to the Handler of
 * the most recently built instance.
 */
package com.fenvalio.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.maps.GLView.GLProject;
import com.fenvalio.maps.Label.MapLabelMan;
import com.fenvalio.maps.Navi.LabelPath;
import com.fenvalio.maps.Navi.MapNavi;
import com.fenvalio.maps.Utils.UtilTimer;

import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.microedition.khronos.opengles.GL10;

//调用C++回调接口，C++调用该类接口
public class mapCallbackNDK {
	/**
	 * Static so invalideSreen can run without an instance; a constructor must have run first, or
	 * that call has no Handler to post to.
	 */
	private static Handler mHandler = null;					// UI线程消息效果Handler

	private OnmapCallbackNDKListener mListener;				// 动画事件通知接口
	protected GLProject mGLProject = null;					// 投影
	public 	UtilTimer mAnimateTimer = null;					// 地图动画定时器
	private MapLabelMan mMapLabel; 							// 底图注记

	protected MapDownLoadMange mDownLoad;					// 网络下载引擎
	private LabelPath mLabelPath;							// 导航线路
	protected MapNavi mMapNavi;								// 导航对象

	//语音合成对象
	public static TextToSpeech m_tts = null;
	public static AudioTrack m_AudioTrack = null;
	/**
	 * PlayWaveData writes its first iLen bytes to the track, so this buffer must hold at least
	 * that many before the call.
	 */
	public static byte[] m_pBufWaveData = null;
	
	public static int m_nScreenWidth = 0;
	public static int m_nScreenHeight = 0;
	
	public mapCallbackNDK(Context context, Handler handle, 
			GLProject gl, OnmapCallbackNDKListener listener){
		mHandler = handle;
		mGLProject = gl;
		mListener = listener;

		mDownLoad = new MapDownLoadMange(context, handle);
		mMapLabel = new MapLabelMan(context);
		mLabelPath = new LabelPath(context);

		mMapNavi = new MapNavi();
		mMapNavi.initNaviCom(context);
		mMapNavi.setLabelPath(mLabelPath);
		mMapNavi.setLockFlag(false, false);
	}

	public void release() {
		mMapLabel.release();
		mLabelPath.release();
	}

	//刷新屏幕
	public static void invalideSreen(){
		// Repeated requests are coalesced: while message 101 is still queued, no second one is
		// added.
		if(!mHandler.hasMessages(101)){
			Message msg = mHandler.obtainMessage();
			msg.what = 101;
			mHandler.sendMessage(msg);
		}
	}
	
	//地图绘制回调，由C++调用
	public void DrawMap(GL10 gl, boolean bDrawLable) {
		// Both the begin and end calls test the same flag, so a label pass is either fully
		// bracketed around the native draw or skipped.
		if(bDrawLable){
			mMapLabel.beginDraw();
		}

		AndroidJni.DrawMap();

		if(bDrawLable){
			mMapLabel.endDraw();
		}
	}

	public void SetFont(String strFontName,int iFontSize,int iFontStyle,
						int iDiaphaneity,int arrFontColor[],int arrFrameColor[])
	{
		// The font name and iDiaphaneity are not passed on; only size, style and the two colour
		// arrays reach the label manager.
		mMapLabel.setFont(iFontSize, iFontStyle, arrFontColor, arrFrameColor);
	}

	public void DrawPoiText(String strName, int iTextLen, int[] arrPos, int iLineNum, int iIconStyle) {
		mMapLabel.drawLablePoi(strName, iTextLen, arrPos, iLineNum, iIconStyle);
	}
	public void DrawRoadName(String strName, int[] arrPos) {
		mMapLabel.drawLabelRoad(strName, arrPos);
	}
	
	//清除当前绘制的所有标注地名及坐标
	public void ClearLable()
	{
		mMapLabel.clearLable();
	}

	//多线程下载地图数据
	//strurl : 请求服务
	//itype : 下载类型
	public int DownLoadMap(String strurl, int itype) {
		// Every path returns 0. A missing or empty service URL drops the request; otherwise the
		// full URL is the service base plus strurl.
		String strSerUrl = LoadServicesURL.getVectorService();
		if(strSerUrl == null || strSerUrl.length() == 0){
			return 0;
		}
		MapDownLoadMange.MapDownLoad data = new MapDownLoadMange.MapDownLoad();
		data.downloadtype = itype;
		data.m_strUrl = strSerUrl + strurl;
		// A request that Finde already matches is not queued a second time, so duplicate calls
		// collapse into one download.
		if(mDownLoad.Finde(data) == null) {
			mDownLoad.AddDownload(data);
		}
		return 0;
	}

	//多线程下载瓦片
	//strurl : 请求服务
	//iNumberx ,iNumbery,iScale ,iMaptype 用于匹配用户的操作
	public int DownLoadTile(String strurl, int iNumberx, int iNumbery, int iScale, int iMaptype) {
		
		String strSerUrl = LoadServicesURL.getTileService();
		if(strSerUrl == null || strSerUrl.length() == 0){
			return 0;
		}
		MapDownLoadMange.MapDownLoad data = new MapDownLoadMange.MapDownLoad();
		// Tile requests use download type 3 and carry the tile numbers, scale and map type with
		// the URL.
		data.downloadtype = 3;
		data.m_strUrl = strSerUrl + strurl;
		data.m_iNumberx = iNumberx;
		data.m_iNumbery = iNumbery;
		data.m_iScale = iScale;
		data.m_iMaptype = iMaptype;
		if(mDownLoad.Finde(data) == null) {
			mDownLoad.AddDownload(data);
		}
		return 0;
	}

	public int DownLoadMapLayer()
	{
		String strSerUrl = LoadServicesURL.getLayerService();
		if(strSerUrl == null || strSerUrl.length() == 0){
			return 0;
		}
		MapDownLoadMange.MapDownLoad data = new MapDownLoadMange.MapDownLoad();
		// Layer requests use type 4 and the bare layer service URL, with no path appended.
		data.downloadtype = 4;
		data.m_strUrl = strSerUrl;
		if(mDownLoad.Finde(data) == null) {
			mDownLoad.AddDownload(data);
		}
		return 0;
	}
	
	//Unicode转GB
	//iChar：Unicode，两个字节
	//arrGB：GB编码结果，两个字节
	public void unicodeToGb(char iChar, byte[] arrGB) { 
		// arrGB must hold at least 2 bytes. ASCII such as 'A' encodes to one byte and unmappable
		// characters become one replacement byte, so both cases come out as two 63 ('?') bytes.
		char[] chars = { iChar };

		String result = new String(chars);

		byte[] arrResult = null;

		try { 
			arrResult = result.getBytes("gb2312"); 
			if (arrResult.length >= 2) {
				arrGB[0] = arrResult[0]; 
				arrGB[1] = arrResult[1]; 
			} else {
				// 非双字节字符按 '?' 处理
				arrGB[0] = 63;
				arrGB[1] = 63;
			}
		} 
		catch (UnsupportedEncodingException e) { 
			e.printStackTrace(); 
			arrGB[0] = 63;
			arrGB[1] = 63;
		} 
	} 

	//GB转Unicode
	//arrGB：GB编码数据
	public int GbtoUnicode(byte[] arrGB) { 
		int iUnicode = 0;

		try {
			// The whole array is decoded and only the first char's code is returned, so arrGB must
			// decode to at least one char or charAt(0) throws.
			String result = new String(arrGB, "gb2312");
			iUnicode = (int)result.charAt(0);
		} 
		catch (UnsupportedEncodingException e) { 
			e.printStackTrace(); 
			iUnicode = 63;
		} 
		return iUnicode; 
	} 

	//解压用，Zip解压，返回解压后的数据长度，失败返回0
	//arrzipData: 原数据
	//outputdata: 解压后数据
	public int UnZipData(byte[] arrzipData, byte[] outputdata) {
		int iLen = 0;
		// Inflater expects zlib-wrapped input, and one inflate call fills at most
		// outputdata.length bytes. A short buffer therefore gives a truncated length rather than
		// 0, and bad data leaves the length at 0.
		Inflater decompressor = new Inflater ();
		try {
			decompressor.setInput (arrzipData);
			iLen = decompressor.inflate(outputdata);
		} catch (DataFormatException e) {
			e.printStackTrace ();
		} finally {
			// end() in finally frees the inflater's native memory on both the success and the
			// error path.
			decompressor.end ();
		}

		return iLen;
	}
	public Bitmap LoadPicture(byte[] arrdata)
	{
		Bitmap bmp = null;
		if(arrdata == null){
			return bmp;
		}
		
		BitmapFactory.Options opt = new BitmapFactory.Options();   
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// decodeByteArray returns null when the bytes are not a decodable image, so callers get
		// null for both missing and bad data.
		bmp = BitmapFactory.decodeByteArray(arrdata, 0, arrdata.length, opt);
		return bmp;
	}
	
	//关闭引擎
	public void onDestroy(){
		mMapNavi.unInitNaviCom();
		mDownLoad.onDestroy();
	}

	//启动动画,地图加载瓦片的定时器
	public void StartTimer() {
		// The timer and its listener are built once and reused. Each tick runs one native
		// animation step, and onTimerEnd goes through StopTimer(0).
		if(mAnimateTimer == null){
			UtilTimer.OnTimerListener listener = new UtilTimer.OnTimerListener() {
				
				@Override
				public void onTimerEnd(int evt) {
					StopTimer(0);
				}
				
				@Override
				public void onTimer(int evt) {
					AndroidJni.MapProcessAnimate();
				}
			};
			mAnimateTimer = new UtilTimer(listener);
		}
		mAnimateTimer.startTimer(0, 20);// 定时器开始	
	}
	
	//停止动画，地图加载瓦片定时器
	public void StopTimer(int ianimate){		
		// The listener is told directly, then message 107 is posted to the Handler with the
		// animation type in arg1.
		if(null != mListener){
			mListener.onZoomAnimateEnd(ianimate);
		}
		Message msg = mHandler.obtainMessage();
		msg.what = 107;
		msg.arg1 = ianimate;
		mHandler.sendMessage(msg);
	}
	
	//导航语音合成TTS方法，C++回调
	public int PlayTTSText(int iTextLen, String strText)
	{
		if(m_tts != null){
			// QUEUE_ADD appends after any speech already queued instead of cutting it off. The
			// method returns 1 even when m_tts is null, and iTextLen is not used.
			m_tts.speak(strText, TextToSpeech.QUEUE_ADD, null);
		}

		return 1;
	}
	
	//播放PCM音频流，C++回调
	public int PlayWaveData(int iLen, int iBitsPerSample, int iSamplesPerSec, int iChannels)
	{
		// Each call releases the previous track and builds a new one sized to exactly iLen bytes.
		if(m_AudioTrack!=null){
			m_AudioTrack.release();
			m_AudioTrack = null;
		}
		
		if(m_AudioTrack == null){
			// Only 16 selects 16-bit PCM and only 2 selects stereo; for example 8 bits with 1
			// channel gives PCM_8BIT, CHANNEL_OUT_MONO.
			int nFormat = iBitsPerSample == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
			int nChannel = iChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;  
			int nStreamType = AudioManager.STREAM_MUSIC;  
			int nMode = AudioTrack.MODE_STREAM;
			AudioTrack.getMinBufferSize(iSamplesPerSec, nChannel, nFormat);  
	    	
			m_AudioTrack = new AudioTrack(nStreamType, iSamplesPerSec, nChannel, nFormat, iLen, nMode);
		}
    	m_AudioTrack.write(m_pBufWaveData, 0, iLen);  
    	m_AudioTrack.play();
    	m_AudioTrack.stop();
    	m_AudioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() { 
			@Override 
			public void onMarkerReached(AudioTrack arg0) { 
				
			}
			
			@Override 
			public void onPeriodicNotification(AudioTrack track) { 
				m_AudioTrack.stop(); 
			} 
    	}); 
    	
    	return 1;
	}
	
	//动态偏航的路径规划：起点、终点坐标，途经点组
	public int DynamicRoutePlanning(float[] fStartPt, float[] fEndPt, float[] fMidPt, int iMidPtNum,
			int iNavType, int iGpsAngle, int iGpsSpeed){

		NaviComponent componentNavi = mMapNavi.getNaviCom();            // 获取导航组件对象

		// Without a navigation component it returns 0 and no listener is told. Otherwise the
		// listener hears of the replan before the component starts it, and the method returns 1.
		if (componentNavi == null){
			return 0;
		}

		if (mMapNavi.getListener() != null){
			mMapNavi.getListener().onDynamicRoutePlanning();
		}

		componentNavi.onDynamicRoutePlanning(fStartPt, fEndPt, fMidPt, iMidPtNum, iNavType, iGpsAngle, iGpsSpeed);
		
		return 1;
	}	
	
	//模拟导航完成
	public void NaviOnlineAutoEnd(){
		if(mMapNavi.getListener() != null){
			mMapNavi.getListener().onStopNavi(true);
		}
		// The screen is redrawn only once native online navigation reports that it is no longer
		// running.
		if(!AndroidJni.NaviOnlineIsRun()){
			invalideSreen();
		}
	}
	
	//绘制导航路线标志
	public void DrawNaviPoint(){
		// The route markers are drawn only while MapNavi reports that navigation is active.
		if (mMapNavi.isNaving()){
			mLabelPath.DrawNaviPoint(null, mMapNavi);		//在地图上画铅笔、旗帜
		}
	}
	
	//通知导航信息
    public void DrawGuideInfo(AndroidJni.NvGuideInfo pOutGuideInfo){
        if(mMapNavi.getListener() != null){
        	mMapNavi.getListener().onNotifyGuidInfo(pOutGuideInfo);
        }
    }

	/**
	 * Coordinate conversion is delegated to GLProject, which writes its result into the caller's
	 * iBackValue array.
	 */
	public void GLScreen2Screen(int iX, int iY, int[] iBackValue){
		mGLProject.GLScreen2Screen(iX, iY, iBackValue);
	}

	public void Screen2GLScreen(int iX, int iY, int[] iBackValue){
		mGLProject.Screen2GLScreen(iX, iY, iBackValue);
	}

	public interface OnmapCallbackNDKListener{
		void  onZoomAnimateEnd(int iAnimateType);
	}
}
