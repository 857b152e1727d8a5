// Stand-in for the io.display.sdk ad SDK (the adapters' maker's own, not fetched): only what the adapters call.
package io.display.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.SdkInitListener;

/** The SDK's entry point, one per process. */
public class Controller {
    static Controller instance;

    private Context context;
    private SdkInitListener sdkInitListener;
    private boolean initialized;
    private boolean pending;

    public static Controller getInstance() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    /** Answers later on the main looper, as after a round trip to the ad server. */
    public void init(Context context, final String appId) {
        if (pending || initialized) return;
        this.context = context;
        pending = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pending = false;
                initialized = appId != null && !appId.isEmpty() && appId.equals(AdServer.appId);
                if (sdkInitListener == null) return;
                if (initialized) {
                    sdkInitListener.onInit();
                } else {
                    sdkInitListener.onInitError("app id not known to the ad server: " + appId);
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Context getContext() {
        return context;
    }

    public SdkInitListener getSdkInitListener() {
        return sdkInitListener;
    }

    public void setSdkInitListener(SdkInitListener sdkInitListener) {
        this.sdkInitListener = sdkInitListener;
    }

    /** Null for a placement that the app has not got. */
    public Placement getPlacement(String placementId) throws DioSdkException {
        if (!initialized) throw new DioSdkException("SDK not initialized");
        if (placementId == null || placementId.isEmpty()) throw new DioSdkException("no placement id");
        return AdServer.placements.get(placementId);
    }
}
