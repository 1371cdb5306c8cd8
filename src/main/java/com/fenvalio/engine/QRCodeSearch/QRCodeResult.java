/*
 * Turns the server's JSON reply into a PoiInfo tied to the scanned code. QRCodeProtocol calls
 * parseQRCode and passes the object on to its listener.
 */
package com.fenvalio.engine.QRCodeSearch;

import com.fenvalio.engine.PoiSearch.PoiInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeResult {

    private String mQRCode;
    private PoiInfo mPoi;


    public String geQRCode() {
        return mQRCode;
    }

    public PoiInfo getPoi() {
        return mPoi;
    }

    public boolean parseQRCode(String code,String poiJson) {
        boolean parseRes = false;

        // A null or empty body returns false and leaves the code and place unchanged.
        if (poiJson != null && poiJson.length() > 0) {
            this.mQRCode = code;

            mPoi = new PoiInfo();

            try {
                JSONObject jObj = new JSONObject(poiJson);
                // Absent or null keys keep PoiInfo's own defaults, so success needs only
                // well-formed JSON.
                if (jObj.isNull("name") == false) {
                    mPoi.mStrName = jObj.getString("name");
                }
                if (jObj.isNull("address") == false) {
                    mPoi.mStrAdd = jObj.getString("address");
                }

                if (jObj.isNull("phone") == false) {
                    mPoi.mStrTel = jObj.getString("phone");
                }

                if (jObj.isNull("lonlat") == false) {
                    String lonlat = jObj.getString("lonlat");
                    // lonlat is split at its first space, e.g. "116.39 39.9" gives mDx 116.39 and
                    // mDy 39.9. Without a space, both stay unset.
                    int index = lonlat.indexOf(" ");
                    if (index != -1) {
                        mPoi.mDx = Double.parseDouble(lonlat.substring(0, index));
                        mPoi.mDy = Double.parseDouble(lonlat.substring(index + 1));
                    }
                }

                parseRes = true;
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

        return parseRes;
    }

}
