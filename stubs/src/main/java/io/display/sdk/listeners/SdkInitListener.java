// Stand-in for the io.display.sdk ad SDK (the adapters' maker's own, not fetched): only what the adapters call.
package io.display.sdk.listeners;

public interface SdkInitListener {
    void onInit();

    void onInitError(String msg);
}
