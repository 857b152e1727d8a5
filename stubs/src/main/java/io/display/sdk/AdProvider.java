// Stand-in for the io.display.sdk ad SDK (the adapters' maker's own, not fetched): only what the adapters call.
package io.display.sdk;

import io.display.sdk.ads.Ad;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.AdLoadListener;

/** Loads the ad that a request was offered. */
public class AdProvider {
    private final Placement placement;
    private final String requestId;
    private AdLoadListener adLoadListener;
    private boolean used;

    AdProvider(Placement placement, String requestId) {
        this.placement = placement;
        this.requestId = requestId;
    }

    public void setAdLoadListener(AdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    /** Takes one ad from the placement. */
    public void loadAd() throws DioSdkException {
        if (used) throw new DioSdkException("ad provider already loaded");
        used = true;
        if (placement.adsLeft == 0) {
            adLoadListener.onFailedToLoad();
            return;
        }
        placement.adsLeft--;
        Ad ad = placement.newAd();
        placement.loaded.put(requestId, ad);
        adLoadListener.onLoaded(ad);
    }
}
