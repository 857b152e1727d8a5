// Stand-in for the io.display.sdk ad SDK (the adapters' maker's own, not fetched): only what the adapters call.
package io.display.sdk.listeners;

import io.display.sdk.ads.Ad;

public interface AdEventListener {
    void onShown(Ad ad);

    void onFailedToShow(Ad ad);

    void onClicked(Ad ad);

    void onAdCompleted(Ad ad);

    void onClosed(Ad ad);
}
