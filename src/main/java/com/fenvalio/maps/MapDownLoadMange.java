package com.fenvalio.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvalio.android.core.BaseProtocol;
import com.fenvalio.android.core.OnBaseProtocolListener;

import org.apache.http.util.ByteArrayBuffer;

import java.util.ArrayList;

/**
 * Fetches the engine's map data, tiles and layer lists over HTTP, one request at a time in the
 * order asked. Each finished request goes to the handler as message 4 with the MapDownLoad as obj
 * (m_arrreult null when nothing came back); it stays known to Finde until RemoveDownLoaded.
 */
public class MapDownLoadMange extends BaseProtocol implements OnBaseProtocolListener {
	public static final int MSG_DOWNLOAD_DONE = 4;
	
	public static class MapDownLoad {
		public int downloadtype;
		public String m_strUrl;
		public int m_iNumberx;
		public int m_iNumbery;
		public int m_iScale;
		public int m_iMaptype;
		public byte[] m_arrreult;
	}
	
	private Handler mHandler;
	private ArrayList<MapDownLoad> mList = new ArrayList<MapDownLoad>();
	private ArrayList<MapDownLoad> mWaiting = new ArrayList<MapDownLoad>();
	private MapDownLoad mLoading = null;
	
	public MapDownLoadMange(Context context, Handler handler) {
		mHandler = handler;
		setListener(this);
	}
	
	/**
	 * The request for the same type and URL that is queued, loading or not yet removed; else null.
	 */
	public synchronized MapDownLoad Finde(MapDownLoad data) {
		for (MapDownLoad item : mList) {
			if (item.downloadtype == data.downloadtype && item.m_strUrl.equals(data.m_strUrl)) {
				return item;
			}
		}
		return null;
	}
	
	public synchronized void AddDownload(MapDownLoad data) {
		mList.add(data);
		mWaiting.add(data);
		startNext();
	}
	
	public synchronized void RemoveDownLoaded(MapDownLoad data) {
		mList.remove(data);
	}
	
	public synchronized void onDestroy() {
		cancelSearch();
		mWaiting.clear();
		mList.clear();
		mLoading = null;
	}
	
	private void startNext() {
		if (mLoading != null || mWaiting.isEmpty()) {
			return;
		}
		mLoading = mWaiting.remove(0);
		if (!startSearch()) {
			mWaiting.add(0, mLoading);
			mLoading = null;
		}
	}
	
	@Override
	public void onProtocolBegin() {
		MapDownLoad data;
		synchronized (this) {
			data = mLoading;
		}
		if (data == null) {
			return;
		}
		ByteArrayBuffer buffer = getByteArrayBuffer(getRequest(data.m_strUrl));
		data.m_arrreult = buffer == null ? null : buffer.toByteArray();
	}
	
	@Override
	public synchronized void onProtocolEnd() {
		if (mLoading != null) {
			Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_DONE, mLoading);
			mHandler.sendMessage(msg);
			mLoading = null;
		}
		startNext();
	}
}
