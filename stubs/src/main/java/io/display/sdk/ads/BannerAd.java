// Stand-in for the io.display.sdk ad SDK (the adapters' maker's own, not fetched): only what the adapters call.
package io.display.sdk.ads;

import android.content.Context;
import android.view.View;

import io.display.sdk.ads.supers.BannerAdInterface;

/** Shown when its view is put on screen, closed when it is taken off. */
public class BannerAd extends Ad implements BannerAdInterface {
    public BannerAd(Context context, String placementId) {
        super(context, placementId);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                showAd(v.getContext());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                closed();
            }
        });
    }

    @Override
    void present(Context context) {
    }
}
