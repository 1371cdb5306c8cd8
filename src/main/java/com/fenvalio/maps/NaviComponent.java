/*
 * Collects GPS fixes and satellite status from the Android location service and forwards them to
 * native code. It keeps GPS listening alive while the provider is switched off and on, sets up
 * text-to-speech for native voice output, and turns route requests into drive-route plans. The
 * constructor does all of the setup: it registers the location and status listeners, and it starts
 * a background poller. Every five seconds the poller asks a handler, made on the constructing
 * thread, to register the listeners again once GPS has come back. The constructor also creates the
 * shared TTS engine and wave buffer on mapCallbackNDK. m_bFlagGPSRun is the flag the poller and
 * the handler share to decide whether registration is needed, and onDestroy stops the poller, the
 * listeners and speech output.
 */
package com.fenvalio.maps;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteProtocol;
import com.fenvalio.engine.RoutePlan.RouteResult;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;

public class NaviComponent implements RouteProtocol.OnGetRouteResultListener {

    private RouteProtocol m_RouteProtocol = null;      //导航组件的路由实时算路对象
    /**
     * Set to true only in the constructor, when the GPS provider is disabled at that moment;
     * nothing shown clears it, so it records the state at construction rather than the current
     * one.
     */
    private boolean m_bFlagGPSSet = false;//GPS设置的标志


    private Context m_context = null;                //GPS组件当前上下文
    private Bundle m_BundleObject = null;            //Bundle对象
    private LocationManager m_locationManager = null;//定位管理
    private LocationListener m_locationListener = null;//位置监听
    private GpsStatus.Listener m_statusListener = null;//GPS状态监听

    private Handler m_handlerGPSRun = null;
    private Thread m_threadGPSRun = null;
    /**
     * True once the listeners have been registered with the GPS provider; the poller clears it
     * when the provider turns off, so the next pass after GPS is re-enabled asks the handler to
     * register again.
     */
    private boolean m_bFlagGPSRun = false;

    //语音模块
    private TextToSpeech.OnInitListener m_ttsInitListener= null;         //TTS初始化

    /**
     * 构造函数
     */
    public NaviComponent(Context context) {
        // Passing this registers the component as the route result listener, through the
        // OnGetRouteResultListener interface it implements.
        m_RouteProtocol = new RouteProtocol(this);

        m_context = context;
        m_BundleObject = new Bundle();
        AndroidJni.InitBundleClass(m_BundleObject);

        /**
         * 实例化定位监听类
         */
        m_locationListener = new LocationListener() {
            // 位置发生改变的时候調用
            public void onLocationChanged(Location location) {

            }

            // 位置提供者状态发生变化的时候調用
            public void onProviderDisabled(String provider) {
            }

            // 位置提供者状态发生变化的时候調用
            public void onProviderEnabled(String provider) {
            }

            // 位置状态的监听
            public void onStatusChanged(String provider, int status, Bundle extras) {
                switch (status) {
                    case LocationProvider.OUT_OF_SERVICE:
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        break;
                    case LocationProvider.AVAILABLE:

                        break;
                }
            }

        };


        /**
         * 实例化GPS状态监听
         */
        m_statusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                switch (event) {
                    case GpsStatus.GPS_EVENT_STARTED:
                        break;

                    case GpsStatus.GPS_EVENT_STOPPED:
                        break;

                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                    // A first fix and every satellite update take the same path: both read the
                    // latest GPS location and the satellite list, and forward them together in one
                    // SetGPSData call.
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {
                        // Without a location manager nothing can be read, so the event is dropped
                        // and no data is sent.
                        if (m_locationManager == null)
                            break;

                        // Each bundle stays null when its source yields nothing, and SetGPSData
                        // receives them as they are, so native code gets null for a missing
                        // location or a missing satellite list.
                        Bundle dd = null;
                        Bundle d = null;

                        //1. 获取GPS位置信息
                        Location location = m_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            // Location speed is in metres per second; the 3.6 factor stores km/h,
                            // so 10 m/s becomes 36.
                            d = new Bundle();
                            d.putDouble("x", location.getLongitude());
                            //经度
                            d.putDouble("y", location.getLatitude());
                            //纬度
                            d.putFloat("speed", (float) (location.getSpeed() * 3.6));
                            //速度
                            d.putFloat("direct", location.getBearing());
                            //方向角
                            d.putFloat("accuracy", location.getAccuracy());
                            //精度
                            d.putDouble("altitude", location.getAltitude());
                            //海拔高度
                            d.putLong("time", location.getTime());
                            //时间

                            long ltm = location.getTime();
                            // A zero timestamp skips all the date fields and leaves only the raw
                            // time key put above; a nonzero one is put again under the same key,
                            // then split into calendar fields.
                            if (ltm != 0) {
                                //实时时间转化
                                d.putLong("time", ltm);
                                Date dNow = new Date(ltm);

                                if (dNow != null) {
                                    // The calendar uses the device's default time zone, so the
                                    // date fields give local time for the fix.
                                    java.util.Calendar calendar = java.util.GregorianCalendar.getInstance();
                                    calendar.setTime(dNow);
                                    d.putInt("year", calendar.get(Calendar.YEAR));
                                    // MONTH is zero-based, so January (0) is stored as 1.
                                    d.putInt("mon", calendar.get(Calendar.MONTH) + 1);
                                    d.putInt("day", calendar.get(Calendar.DATE));
                                    int iAmpm = calendar.get(Calendar.AM_PM);
                                    // HOUR runs from 0 to 11, so PM adds 12 to get a 24-hour
                                    // value: 3 PM gives 15, noon gives 0 + 12 = 12, and midnight
                                    // stays 0.
                                    if (iAmpm == Calendar.PM)
                                        d.putInt("hour", calendar.get(Calendar.HOUR) + 12);
                                    else
                                        d.putInt("hour", calendar.get(Calendar.HOUR));

                                    d.putInt("min", calendar.get(Calendar.MINUTE));
                                    d.putInt("sec", calendar.get(Calendar.SECOND));
                                }
                            }
                        }

                        //2. 获取卫星位置信息变化
                        GpsStatus status = m_locationManager.getGpsStatus(null);
                        if (null != status) {
                            Iterator<GpsSatellite> iterator = status.getSatellites().iterator();
                            if (null != iterator) {
                                dd = new Bundle();
                                int NumSatellite = 0;
                                // Satellites whose SNR truncates to 0 (for example 0.7) are
                                // skipped and do not advance NumSatellite, so the suffixes have no
                                // gaps. With SNRs 0, 25.4 and 31, the keys get suffixes 0 and 1
                                // and signal strengths 25 and 31.
                                while (iterator.hasNext()) {
                                    GpsSatellite satelite = iterator.next();
                                    int isnr = (int) satelite.getSnr();
                                    if (isnr == 0) {
                                        continue;
                                    }
                                    dd.putInt("SatelliteID" + NumSatellite, satelite.getPrn());
                                    //	 卫星标识ID
                                    dd.putInt("Azimuth" + NumSatellite, (int) satelite.getAzimuth());
                                    //	 卫星的方位角[度]
                                    dd.putInt("ElevationAngle" + NumSatellite, (int) satelite.getElevation());
                                    //	 卫星仰角[度]
                                    dd.putInt("SignalStrength" + NumSatellite, (int) satelite.getSnr());
                                    //	 信噪比[dbHz]
                                    int bIsUsedInFix = satelite.usedInFix() ? 1 : 0;
                                    //		参与卫星数(位置计算)
                                    dd.putInt("SatelliteInFix" + NumSatellite, bIsUsedInFix);
                                    NumSatellite++;
                                }
                                // Counts only the kept satellites, so a reader uses it as the
                                // bound for the suffixed keys.
                                dd.putInt("NumSatellite", NumSatellite);
                                //		卫星总数
                            }
                        }

                        AndroidJni.SetGPSData(d,dd);
                        break;
                    }
                }//end switch
            }
        };

        /**
         * 注册定位监听，每秒检测位置变化一次
         */
        if (m_locationManager == null)
            m_locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);

        if (m_locationManager != null) {
            if (m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Updates are requested every 1000 ms with a minimum distance of 0 m. The location
                // listener's callbacks do nothing, so the data actually sent comes from the status
                // listener reading getLastKnownLocation.
                m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, m_locationListener);
                m_locationManager.addGpsStatusListener(m_statusListener);
                m_bFlagGPSRun = true;
            } else            //GPS没有打开，停止定位
            {
                //通知上层GPS没有打开
                m_bFlagGPSSet = true;
            }

        }


        // Message code shared by the poller and the handler; its only job is to match between the
        // two.
        final int GPS_RUN = 20141022;
        // A Handler built without a looper argument binds to the looper of the thread running the
        // constructor, so the registration below runs there and not on the poller thread.
        m_handlerGPSRun = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case GPS_RUN: {
                        if (m_locationManager == null)
                            m_locationManager = (LocationManager) m_context.getSystemService(m_context.LOCATION_SERVICE);

                        if (m_locationManager != null) {
                            // The same registration as in the constructor; it is reached only
                            // after the poller found GPS enabled while m_bFlagGPSRun was false.
                            if (m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, m_locationListener);
                                m_locationManager.addGpsStatusListener(m_statusListener);
                                m_bFlagGPSRun = true;
                            }
                        }
                    }
                    break;
                }//end switch
            }//handleMessage


        };
        m_threadGPSRun = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    if (m_locationManager == null)
                        m_locationManager = (LocationManager) m_context.getSystemService(m_context.LOCATION_SERVICE);

                    if (m_locationManager != null) {
                        if (m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            if (m_bFlagGPSRun == false) {
                                Message msg = m_handlerGPSRun.obtainMessage();
                                msg.what = GPS_RUN;
                                msg.arg1 = 0;
                                msg.arg2 = 0;

                                m_handlerGPSRun.sendMessage(msg);
                            }
                        } else {
                            // Clearing the flag while GPS is off means the first pass after GPS is
                            // re-enabled posts GPS_RUN, which registers the listeners again.
                            m_bFlagGPSRun = false;
                        }
                    }

                    try {
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Thread.sleep clears the interrupt status when it throws, so the status
                        // is set again here to end the while loop; this is how onDestroy stops the
                        // thread.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        m_threadGPSRun.start();



        //3.初始化TTS
        m_ttsInitListener = new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // The engine is read back from the static field assigned right after its
                    // construction below. Native TTS is switched on only when Chinese is usable,
                    // meaning neither missing data nor an unsupported language.
                    int result = mapCallbackNDK.m_tts.setLanguage(Locale.CHINESE);
                    if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                        if(mapCallbackNDK.m_tts != null) {
                            AndroidJni.SetTTSParam(true);
                        }
                    }
                }
            }
        };
        mapCallbackNDK.m_tts = new TextToSpeech(m_context, m_ttsInitListener);


        //4. 初始化TTS缓存数据
        mapCallbackNDK.m_pBufWaveData = new byte[1024 * 1024];
        AndroidJni.SetWaveDataBuffer(mapCallbackNDK.m_pBufWaveData);

    }

    public void onDestroy() {
        //deinit
        if (m_threadGPSRun != null) {
            // The poller is stopped first, then queued messages are dropped, so no pending GPS_RUN
            // registers the listeners again after they are removed below.
            m_threadGPSRun.interrupt();
        }
        if (m_handlerGPSRun != null) {
            m_handlerGPSRun.removeCallbacksAndMessages(null);
        }

        if (m_locationManager != null) {
            m_locationManager.removeUpdates(m_locationListener);
            m_locationManager.removeGpsStatusListener(m_statusListener);
        }

        if (mapCallbackNDK.m_tts != null) {
            // stop halts any speech in progress before shutdown releases the shared static engine.
            mapCallbackNDK.m_tts.stop();
            mapCallbackNDK.m_tts.shutdown();
        }

        //停止播放语音文件
        if (mapCallbackNDK.m_AudioTrack != null) {
            mapCallbackNDK.m_AudioTrack.stop();
            mapCallbackNDK.m_AudioTrack.release();
        }
    }

    /**
     * 获得GPS设置开关状态
     * 如果未开启，说明GPS没有打开
     */
    public boolean getGPSSetFlag() {
        // Returns true only if GPS was disabled when this component was constructed.
        return m_bFlagGPSSet;
    }


    @Override
    public void onGetRouteResult(RouteProtocol route, RouteResult result, int error) {

    }

    /**
     * 动态轨迹规划
     *
     * @param nRouteType 路线规划策略
     * @param gpsDirect  方向角
     * @param gpsSpeed   速度
     */
    public void onDynamicRoutePlanning(float[] startPt, float[] endPt, float[] arrMidPt, int nCountMidPt, int nRouteType, int gpsDirect, int gpsSpeed) {
        // Direction and speed arrive as ints scaled by 100: 4550 becomes 45.5 degrees and 1234
        // becomes 12.34.
        float fDirect = (float) (gpsDirect / 100.0);
        float fSpeed = (float) (gpsSpeed / 100.0);

        RoutePathDrive pathRoute = new RoutePathDrive();
        //1. 设置路线策略、方向角与速度
        pathRoute.setRouteType(nRouteType);
        pathRoute.setGPSDirect(fDirect);
        pathRoute.setGPSSpeed(fSpeed);

        //2. 设置起点
        RouteNode ptRoute = new RouteNode();
        // Points are float pairs, with index 0 passed first and index 1 second.
        ptRoute.setPoint(startPt[0], startPt[1]);
        pathRoute.setStart(ptRoute);

        //3. 设置终点
        RouteNode ptRoute1 = new RouteNode();
        ptRoute1.setPoint(endPt[0], endPt[1]);
        pathRoute.setEnd(ptRoute1);

        //4. 设置途经点
        if (nCountMidPt > 0) {
            for (int i = 0; i < nCountMidPt; i++) {
                RouteNode ptRoute2 = new RouteNode();
                // Mid points are packed in pairs, so arrMidPt needs at least 2 × nCountMidPt
                // values. With a count of 2, the points are (arrMidPt[0], arrMidPt[1]) and
                // (arrMidPt[2], arrMidPt[3]); a count of 0 or less adds none.
                ptRoute2.setPoint(arrMidPt[i * 2], arrMidPt[i * 2 + 1]);
                pathRoute.getMidPoints().add(ptRoute2);
            }
        }
        //5. 路线规划算路
        m_RouteProtocol.startRoute(pathRoute);

        return;
    }


}
