package io.display.adapters.admob;

import io.display.sdk.listeners.SdkInitListener;

import java.util.HashMap;

/**
 * Process-wide fan-out that passes the SDK init result to every adapter, keyed by placement id.
 */
public class DioSdkInitListener implements SdkInitListener {

    public static DioSdkInitListener getInstance() {
        if (instance == null) {
            instance = new DioSdkInitListener();
        }

        return instance;
    }
    public static DioSdkInitListener instance;

    private DioSdkInitListener() {
        listeners = new HashMap<>();
    }
    private HashMap<String, SdkInitListener> listeners;

    /**
     * A second registration for the same placement id replaces the earlier listener.
     */
    public void register(SdkInitListener listener, String placementId) {
        listeners.put(placementId, listener);
    }

    public void unregister(String placementId) {
        listeners.remove(placementId);
    }

    @Override
    public void onInit() {
        // Listeners stay registered after they are notified, so a later init callback reaches them
        // again.
        for (SdkInitListener listener : listeners.values()) {
            if (listener != null) {
                listener.onInit();
            }
        }
    }

    @Override
    public void onInitError(String msg) {
        for (SdkInitListener listener : listeners.values()) {
            if (listener != null) {
                listener.onInitError(msg);
            }
        }
    }
}
