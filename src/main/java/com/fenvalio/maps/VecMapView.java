/*
 * An abstract OpenGL map view that connects the native map engine to Android. The constructor
 * builds the map helpers, replaces the static g_callbackNDK with one bound to this view's handler,
 * and draws only when requestRender is called. InitMapView starts the native engine, plus a timer
 * that regularly asks the engine to check map headers. handleMessage, run on the handler's looper,
 * turns download results, timer ticks and status messages into native calls, redraws, or the
 * abstract UI hooks that subclasses supply. DrawMap draws one frame, and onDestroy cancels the
 * timer and shuts the engine down.
 */
package com.fenvalio.maps;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvalio.maps.GLView.GLMapView;
import com.fenvalio.maps.GLView.GLProject;
import com.fenvalio.maps.GLView.MapRender;
import com.fenvalio.maps.Map.Controller;
import com.fenvalio.maps.Map.MapData;
import com.fenvalio.maps.Map.Project;
import com.fenvalio.maps.Navi.MapNavi;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

public abstract class VecMapView extends GLMapView implements Handler.Callback,mapCallbackNDK.OnmapCallbackNDKListener {
    public static final String TAG = "TDT-SDK";

    protected Handler m_Handler = null;

    /**
     * Message codes are offsets from 100; handleMessage also accepts the literal 4 for finished
     * downloads, which lies outside this range.
     */
    protected static final int WM_MESSAGEPROC = 100;
    protected static final int WM_INVALIDE_MAP = WM_MESSAGEPROC + 1;
    protected static final int WM_TEST_MAPHEADER = WM_MESSAGEPROC + 2;
    protected static final int WM_DOWNLOAD_TITLE = WM_MESSAGEPROC + 3;
    protected static final int WM_UPDATE_LAYOUT = WM_MESSAGEPROC + 4;
    protected static final int WM_MAPSTATUS_CHANGE = WM_MESSAGEPROC + 7;
    protected static final int WM_MAPDRAW_FIRST = WM_MESSAGEPROC + 8;


    /**
     * Static, so each constructed view replaces it, and onDestroy sets it to null.
     */
    public static mapCallbackNDK g_callbackNDK;

    protected MapRender mMapRender = null;
    protected MapData mMapData = null;
    protected Project mProject = null;
    protected GLProject mGLProject = null;
    protected Controller mController = null;

    /**
     * 构造函数
     */
    public VecMapView(Context context) {
        super(context);
        m_Handler = new Handler(this);

        mMapRender = new MapRender();
        mMapData = new MapData(context);
        mProject = new Project();
        mGLProject = new GLProject();
        mController = new Controller();

        // The callback receives this view's handler and GL projection, so messages it posts reach
        // handleMessage below.
        g_callbackNDK = new mapCallbackNDK(context, m_Handler, mGLProject, this);
        mapCallbackNDK.m_nScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mapCallbackNDK.m_nScreenHeight = context.getResources().getDisplayMetrics().heightPixels;


        // With on-demand rendering, frames are drawn only after requestRender, which handleMessage
        // calls for download results and WM_INVALIDE_MAP.
        setRenderer(mMapRender);
        //设置渲染模式   RENDERMODE_CONTINUOUSLY：为内置的线程不断的调用  ,RENDERMODE_WHEN_DIRTY：为自己调用
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    }

    @Override
    protected void finalize(){
        try {
            super.finalize();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    protected void InitMapView(int iWidth, int iHeight) {
        Context context = getContext();

        float fDensity = DeviceInfo.getDensity(context);
        float fResDensity = DeviceInfo.getResDensity(context);


        //1 初始化引擎
        AndroidJni.initcallback(g_callbackNDK, null);
        AndroidJni.InitMapEngine(mMapData.mAppPath, mMapData.mMapCachePath, mMapData.mStaticMapPath,iWidth,iHeight);
        //2 屏幕密度
        Log.i(TAG, "VecMapView " + String.format("Density = %f", fDensity));
        Log.i(TAG, "VecMapView " + String.format("ResDensity = %f", fResDensity));

        AndroidJni.SetScreenScale(fDensity);


        //3 设置为离线引擎
        AndroidJni.SetOfflineMap();

        // 50秒后开始，每30秒检测一次地图头信息
        mgetmapHeaderTask = new TimerTask() {
            public void run() {
                Message msg = m_Handler.obtainMessage();
                msg.what = WM_TEST_MAPHEADER;
                m_Handler.sendMessage(msg);
            }
        };
        // A Timer runs its tasks on its own thread, so the task only posts WM_TEST_MAPHEADER and
        // the native check runs on the handler's looper. The first run comes after 50,000 ms, then
        // every 30,000 ms.
        mgetheaderTimer.schedule(mgetmapHeaderTask, 50*1000,30*1000);

    }

    private TimerTask mgetmapHeaderTask;
    private Timer mgetheaderTimer = new Timer();


    public void onDestroy(){
        Log.i(TAG, "VecMapView onDestroy");
        // The task is assigned only in InitMapView, so that call must come first. The Timer is
        // then cancelled and set to null, so InitMapView cannot run again on this view.
        mgetmapHeaderTask.cancel();
        mgetheaderTimer.cancel();
        mgetmapHeaderTask=null;
        mgetheaderTimer = null;

        // The engine is shut down before the callback object is destroyed and cleared.
        AndroidJni.UnInitMapEngine();
        g_callbackNDK.onDestroy();
        g_callbackNDK = null;
    }


    public boolean setMapCachePath(String newPath) {
        return mMapData.setMapCachePath(newPath);
    }

    public String getMapCachePath() {
        return mMapData.getMapCachePath();
    }


    public void DrawMap(GL10 gl) {
        AndroidJni.DrawBegin();
        // mGLProject is the object handed to g_callbackNDK in the constructor, so it is refreshed
        // from gl before drawing. Labels follow the controller flag, which onZoomAnimateEnd sets
        // back to true.
        mGLProject.getGLMatrix(gl);
        g_callbackNDK.DrawMap(gl, mController.GetShowLable());
    }


    /**
     * handleMessage()在Callback接口中定义
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 4: {
                // Download result: types below 3 merge data, type 3 merges a tile with its x, y,
                // scale and map type, and type 4 saves a layer. Render is requested only when data
                // arrived, but the entry is removed from the download list either way.
                MapDownLoadMange.MapDownLoad temp = (MapDownLoadMange.MapDownLoad) msg.obj;
                if (temp.m_arrreult != null) {
                    if (temp.downloadtype < 3) {
                        AndroidJni.CombineDownloadData(temp.downloadtype, temp.m_arrreult);
                    } else if (temp.downloadtype == 3) {
                        AndroidJni.CombineMapTitle(temp.m_arrreult, temp.m_iNumberx, temp.m_iNumbery, temp.m_iScale, temp.m_iMaptype);
                    } else if (temp.downloadtype == 4) {
                        AndroidJni.SaveMapLayer(temp.m_arrreult);
                    }
                    requestRender();
                }
                g_callbackNDK.mDownLoad.RemoveDownLoaded(temp);
            }
            break;

            case WM_INVALIDE_MAP:
                requestRender();
                break;
            case WM_TEST_MAPHEADER:
                AndroidJni.TestMapHeader();
                break;
            case WM_DOWNLOAD_TITLE:
                break;
            case WM_UPDATE_LAYOUT:
                UpdateLayout();
                break;
            case WM_MAPSTATUS_CHANGE:
                UpDateMapStatus(msg.arg1);
                break;
            case WM_MAPDRAW_FIRST:
                firstDrawMap();
                break;
        }

        // Returning true for every message, unknown codes included, marks it as handled.
        return true;
    }


    //更新UI
    public abstract void UpDateMapStatus(int cause);

    public abstract void UpdateLayout();

    public abstract void firstDrawMap();



    @Override
    public void onZoomAnimateEnd(int type) {
        // Labels are switched back on once a zoom animation ends, before the controller receives
        // the animation type.
        mController.SetShowLable(true);     //显示注记
        mController.animateCallBack(type);
    }

    public int GetCacheSize() {
        return AndroidJni.GetCacheSize();
    }

    public void RemoveCache() {
        AndroidJni.RemoveCache();
    }

    public Controller getController() {
        return mController;
    }

    public Project getProject() {
        return mProject;
    }

    public GLProject getGLProject() {
        return mGLProject;
    }

    public MapNavi getMapNavi(){
        return g_callbackNDK.mMapNavi;
    }

}
