// Stand-in for the io.display.sdk ad SDK (the adapters' maker's own, not fetched): only what the adapters call.
package io.display.sdk;

import android.content.Context;

import io.display.sdk.ads.Ad;
import io.display.sdk.ads.BannerAd;
import io.display.sdk.ads.BannerAdContainer;

public class BannerPlacement extends Placement {
    BannerPlacement(String id) {
        super(id);
    }

    @Override
    Ad newAd() {
        return new BannerAd(Controller.getInstance().getContext(), id);
    }

    /** The container of the ad that the request with this id loaded. */
    public BannerAdContainer getBannerContainer(Context context, String requestId) {
        return new BannerAdContainer(loaded.get(requestId));
    }
}
