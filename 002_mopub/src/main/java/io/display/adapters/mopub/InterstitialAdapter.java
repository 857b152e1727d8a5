/*
 * Serves MoPub interstitials from the io.display SDK. loadInterstitial registers a per-adapter
 * init callback on the shared DioSdkInitListener, sets that listener on the Controller if none is
 * set, and then starts init or requests at once when the SDK is already initialized.
 * requestInterstitial builds an AdRequest, loads the provider's ad and keeps whatever ad arrives;
 * any ad type is accepted. MoPub is told it has loaded only when its placement matches.
 * showInterstitial later displays the stored ad, and its events map to MoPub shown, clicked and
 * dismissed, with a failed show also reported as dismissed.
 */
package io.display.adapters.mopub;

import android.content.Context;
import android.util.Log;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import io.display.sdk.AdProvider;
import io.display.sdk.AdRequest;
import io.display.sdk.Controller;
import io.display.sdk.Placement;
import io.display.sdk.ads.Ad;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.AdEventListener;
import io.display.sdk.listeners.AdLoadListener;
import io.display.sdk.listeners.AdRequestListener;
import io.display.sdk.listeners.SdkInitListener;

import java.util.Map;

public class InterstitialAdapter extends CustomEventInterstitial {

    /**
     * Set in loadInterstitial and used both by the request path and by showInterstitial.
     */
    private Controller controller;
    /**
     * Filters every load and event callback, so only ads for this placement are reported to MoPub.
     */
    private String placementId;
    private String appId;
    /**
     * The ad that showInterstitial displays; stored by onLoaded and cleared in onInvalidate.
     */
    private Ad ad;

    @Override
    protected void loadInterstitial(final Context context, final CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        // A missing extra yields null, which reaches getPlacement and init unchanged.
        placementId = serverExtras.get("placementid");
        appId = serverExtras.get("appid");

        Log.d("dio.adapters.inter", "initializing app id "+appId);
        Log.d("dio.adapters.inter", "calling triggeringPlacementId id "+placementId);

        controller = Controller.getInstance();

        // Captures the MoPub listener so the request can start from the init callback after
        // initialization completes.
        SdkInitListener initListener = new SdkInitListener() {
            @Override
            public void onInit() {
                requestInterstitial(listener);
            }

            @Override
            public void onInitError(String initializationError) {
                listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        };
        // Keyed by adapter, so a second adapter with the same placement id keeps its own callback.
        DioSdkInitListener.getInstance().addListener(initListener, this);

        // Only fills an empty slot, so an SdkInitListener already set on the controller is kept.
        if(controller.getSdkInitListener() == null) {
            controller.setSdkInitListener(DioSdkInitListener.getInstance());
        }

        // When the SDK is already initialized, no init event is awaited and the request starts
        // immediately.
        if (!controller.isInitialized()) {
            controller.init(context, appId);
        } else {
            requestInterstitial(listener);
        }
    }

    private void requestInterstitial(final CustomEventInterstitialListener listener) {

        try {
            // A DioSdkException here is caught below and reported as a configuration error.
            final Placement placement = controller.getPlacement(placementId);

            // A null placement is reported as a configuration error.
            if (placement != null) {
                AdRequest request = placement.newAdRequest();

                request.setAdRequestListener(new AdRequestListener() {

                    @Override
                    public void onAdReceived(AdProvider provider) {

                        // Attached before loadAd runs, so a result delivered during loadAd is
                        // still received.
                        provider.setAdLoadListener(new AdLoadListener() {

                            @Override
                            public void onLoaded(Ad actualAd) {

                                // Kept even when the placement differs, so showInterstitial would
                                // display it.
                                ad = actualAd;

                                // A mismatched placement gets no loaded or failed callback.
                                if(ad.getPlacementId().equals(placementId)) {
                                    listener.onInterstitialLoaded();
                                }

                                ad.setEventListener(new AdEventListener() {

                                    @Override
                                    public void onShown(Ad ad) {

                                        if(ad.getPlacementId().equals(placementId)) {
                                            listener.onInterstitialShown();
                                        }

                                    }

                                    @Override
                                    public void onFailedToShow(Ad ad) {

                                        if(ad.getPlacementId().equals(placementId)) {
                                            // A show failure is reported as a dismissal, the same
                                            // as a normal close.
                                            listener.onInterstitialDismissed();
                                        }

                                    }

                                    @Override
                                    public void onClicked(Ad ad) {

                                        if(ad.getPlacementId().equals(placementId)) {
                                            listener.onInterstitialClicked();
                                        }

                                    }

                                    @Override
                                    public void onClosed(Ad ad) {

                                        if(ad.getPlacementId().equals(placementId)) {
                                            listener.onInterstitialDismissed();
                                        }

                                    }

                                    @Override
                                    public void onAdCompleted(Ad ad) {
                                        // Not interested for this event in MoPub mode
                                    }

                                });

                            }

                            @Override
                            public void onFailedToLoad() {
                                // A provider load failure is treated as no fill.
                                listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                            }

                        });

                        try {
                            // If loadAd throws, the load listener is never reached and MoPub sees
                            // a configuration error.
                            provider.loadAd();
                        } catch (DioSdkException e) {
                            listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                        }

                    }

                    @Override
                    public void onNoAds() {
                        // No ad available for the request is reported as no fill.
                        listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                    }

                });
                // Starts the request; all outcomes arrive through the listener chain above.
                request.requestAd();
            } else {
                listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }

        } catch (DioSdkException e) {

            listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            Log.e("dio.adapters.inter", e.getLocalizedMessage());

        }

    }

    @Override
    protected void showInterstitial() {
        // Requires an ad stored by onLoaded and no onInvalidate since, because ad is dereferenced
        // here.
        ad.showAd(controller.getContext());
    }

    @Override
    protected void onInvalidate() {

        // Removes only this adapter's init callback.
        ad = null;
        // Removes the entry keyed by this instance, the same key used in loadInterstitial.
        DioSdkInitListener.getInstance().removeListener(this);

    }
}
