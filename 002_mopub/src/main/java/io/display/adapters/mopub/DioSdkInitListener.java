package io.display.adapters.mopub;

import io.display.sdk.listeners.SdkInitListener;

import java.util.HashMap;

/**
 * The single SdkInitListener set on the controller. It fans the init result out to adapters,
 * holding one entry per adapter, where a later add by the same adapter replaces its earlier one.
 */
public class DioSdkInitListener implements SdkInitListener {

    public static DioSdkInitListener instance;

    private HashMap<Object, SdkInitListener> listeners = new HashMap<Object, SdkInitListener>();

    public static DioSdkInitListener getInstance() {

        if(instance == null) {
            instance = new DioSdkInitListener();
        }

        return instance;

    }

    private DioSdkInitListener() {

    }

    public void addListener(SdkInitListener listener, Object adapter) {
        listeners.put(adapter, listener);
    }

    public void removeListener(Object adapter) {
        listeners.remove(adapter);
    }

    @Override
    public void onInit() {

        // Entries stay registered after notification until removeListener is called. HashMap
        // iteration order is unspecified.
        for(SdkInitListener listener : listeners.values()) {

            if(listener != null) {
                listener.onInit();
            }

        }

    }

    @Override
    public void onInitError(String error) {

        for(SdkInitListener listener : listeners.values()) {

            if(listener != null) {
                listener.onInitError(error);
            }

        }

    }
}
