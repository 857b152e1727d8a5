// Stand-in for the io.display.sdk ad SDK (the adapters' maker's own, not fetched): only what the adapters call.
package io.display.sdk.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import io.display.sdk.listeners.AdEventListener;

/** An interstitial ad, and the base of banner ads: shown once, in a dialog. */
public class Ad {
    private final String placementId;
    private AdEventListener eventListener;
    private boolean shown;
    final View view;

    public Ad(Context context, String placementId) {
        this.placementId = placementId;
        view = new View(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventListener.onClicked(Ad.this);
            }
        });
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setEventListener(AdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void showAd(Context context) {
        if (shown) {
            eventListener.onFailedToShow(this);
            return;
        }
        shown = true;
        present(context);
        eventListener.onShown(this);
    }

    void present(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                closed();
            }
        });
        dialog.show();
    }

    void closed() {
        eventListener.onClosed(this);
    }
}
