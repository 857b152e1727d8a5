/*
 * Holds the state the banner and interstitial adapters share: the app and placement ids parsed
 * from the JSON server parameter, the SDK controller and the last loaded ad.
 */
package io.display.adapters.admob;

import android.util.Log;

import io.display.sdk.Controller;
import io.display.sdk.ads.Ad;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseDioAdapter {
    String appId;
    String placementId;
    Controller controller;
    Ad ad;

    /**
     * Load configuration from admob parameter
     */
    void loadConfig(String serverParameter) {
        // Malformed JSON or a missing key is only logged. If "appid" is read but "placementid" is
        // missing, the new appId stays and placementId keeps its old value.
        try {
            JSONObject config = new JSONObject(serverParameter);
            appId = config.getString( "appid" );
            placementId = config.getString("placementid");
        } catch (JSONException e) {
            Log.e( "DioAdapter", e.getLocalizedMessage() );
        }
    }
}
