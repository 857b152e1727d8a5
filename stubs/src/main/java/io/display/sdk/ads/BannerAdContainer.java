// Stand-in for the io.display.sdk ad SDK (the adapters' maker's own, not fetched): only what the adapters call.
package io.display.sdk.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class BannerAdContainer {
    private final Ad ad;

    public BannerAdContainer(Ad ad) {
        this.ad = ad;
    }

    public static RelativeLayout getAdView(Context context) {
        return new RelativeLayout(context);
    }

    /** Puts the ad's view into the layout. */
    public void bindTo(RelativeLayout layout) {
        layout.addView(ad.view);
    }
}
