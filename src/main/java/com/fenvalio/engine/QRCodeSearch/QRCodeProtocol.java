/*
 * Fetches and parses the place record behind a scanned code. startRequest stores the code, clears
 * the old result and calls the inherited startSearch. The constructor registers this object as its
 * own protocol listener, so the base class's begin and end callbacks arrive here. onProtocolBegin
 * builds the request address, fetches it with getResult and parses the body into a QRCodeResult,
 * recording failures in the inherited mError. onProtocolEnd then hands the result and mError to
 * the caller's listener.
 */
package com.fenvalio.engine.QRCodeSearch;

import android.util.Log;

import com.fenvalio.android.core.BaseProtocol;
import com.fenvalio.android.core.OnBaseProtocolListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class QRCodeProtocol extends BaseProtocol implements OnBaseProtocolListener {

    public static interface OnGetQRCodeResultListener {
        void onGetQRCodeResult(QRCodeResult qrCodeResult, int errorType);
    }

    private final String mobleBrowser =
            "Mozilla/5.0 (Linux; Android 4.2.1; Nexus 7 Build/JOP40D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166  Safari/535.19";
    private String mQRCode;
    private QRCodeResult mResult;
    private final String URL_INSERT_PATH = "/TDTM/";
    private OnGetQRCodeResultListener mListener;

    public QRCodeProtocol(OnGetQRCodeResultListener listener) {
        // Raises both inherited timeouts to 20000 before any request; getResult applies only the
        // connection one.
        this.TIME_OUT_CONNECTION = 20000;
        this.TIME_OUT_LONG = 20000;
        this.mListener = listener;
        this.setListener(this);
    }

    public boolean startRequest(String code) {
        boolean startReq = false;

        // A null or empty code starts nothing and returns false.
        if ((code != null) && (code.length() != 0)) {
            mQRCode = code;
            mResult = null;
            startReq = this.startSearch();
        }
        return startReq;
    }

    @Override
    public void onProtocolBegin() {
        int lastIndex = mQRCode.lastIndexOf("/");
        String key = mQRCode.substring(lastIndex + 1);

        // insert the path segment between the code's base address and its key
        String url = mQRCode.substring(0, lastIndex);
        url += URL_INSERT_PATH+key;
        Log.i("url", "QRCodeProtocol code = "+mQRCode);
        Log.i("url", "QRCodeProtocol url = "+url);
        String strRes = getResult(url);

        // Parsing runs only if the fetch left mError at 0. A null body with no error set fails
        // parsing, so mError becomes -5.
        if (mError == 0) {
            mResult = new QRCodeResult();
            if (mResult.parseQRCode(mQRCode,strRes) == false) {
                mError = -5;
            }
        }

    }

    @Override
    public void onProtocolEnd() {
        // mResult is still null here whenever the fetch set an error, because startRequest cleared
        // it and parsing was skipped.
        if (mListener != null) {
            mListener.onGetQRCodeResult(mResult, mError);
        }
    }


    private String getResult(String urlStr) {
        String ret = null;
        HttpURLConnection urlConnection = null;
        URL url = null;
        try {
            url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            // 设置连接服务器的超时时间
            urlConnection.setConnectTimeout(TIME_OUT_CONNECTION);
            urlConnection.setRequestMethod("GET");
            // 使用浏览器头
            urlConnection.setRequestProperty("User-agent", mobleBrowser);
            urlConnection.connect();
            InputStream is = urlConnection.getInputStream();
            ByteArrayBuffer byteArrBuffer = getByteArrayBuffer(is);
            // A null buffer returns null without setting mError.
            if (byteArrBuffer == null) {
                // if cannot get response, return
                return null;
            }
            // Decodes the bytes with the platform default charset.
            ret = new String(byteArrBuffer.toByteArray());
        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();

            this.mError = -6;
        } catch (OutOfMemoryError e) {
            this.mError = -7;
            e.printStackTrace();
        } catch (Exception e) {
            this.mError = -4;
            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return ret;
    }
}
