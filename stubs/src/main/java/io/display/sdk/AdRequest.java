// Stand-in for the io.display.sdk ad SDK (the adapters' maker's own, not fetched): only what the adapters call.
package io.display.sdk;

import io.display.sdk.listeners.AdRequestListener;

public class AdRequest {
    private final Placement placement;
    private final String id;
    private AdRequestListener adRequestListener;

    AdRequest(Placement placement, String id) {
        this.placement = placement;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setAdRequestListener(AdRequestListener adRequestListener) {
        this.adRequestListener = adRequestListener;
    }

    public void requestAd() {
        if (placement.adsLeft > 0) {
            adRequestListener.onAdReceived(new AdProvider(placement, id));
        } else {
            adRequestListener.onNoAds();
        }
    }
}
