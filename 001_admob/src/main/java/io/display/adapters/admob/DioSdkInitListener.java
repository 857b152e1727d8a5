package io.display.adapters.admob;

import io.display.sdk.listeners.SdkInitListener;

import java.util.HashMap;

/**
 * Process-wide fan-out that passes the SDK init result to every adapter, keyed by adapter.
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
    private HashMap<Object, SdkInitListener> listeners;

    /**
     * A second registration by the same adapter replaces its earlier listener.
     */
    public void register(SdkInitListener listener, Object adapter) {
        listeners.put(adapter, listener);
    }

    public void unregister(Object adapter) {
        listeners.remove(adapter);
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
