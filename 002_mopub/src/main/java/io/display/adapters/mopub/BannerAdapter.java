/*
 * Serves MoPub banner requests from the io.display SDK. loadBanner reads the placement and app ids
 * from the server extras and registers an init callback with the shared DioSdkInitListener,
 * setting it on the Controller if that slot is empty. It then either starts SDK init, so that the
 * request runs later from onInit, or requests at once when the SDK is already initialized.
 * requestBanner builds an AdRequest, loads the provider's ad and, for a banner whose placement
 * matches, binds its container into a new view handed to MoPub, after which ad events are
 * forwarded. Each failure stage maps to a MoPub error code, and onInvalidate drops the ad and the
 * init callback.
 */
package io.display.adapters.mopub;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import io.display.sdk.AdProvider;
import io.display.sdk.AdRequest;
import io.display.sdk.BannerPlacement;
import io.display.sdk.Controller;
import io.display.sdk.Placement;
import io.display.sdk.ads.Ad;
import io.display.sdk.ads.BannerAdContainer;
import io.display.sdk.ads.supers.BannerAdInterface;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.AdEventListener;
import io.display.sdk.listeners.AdLoadListener;
import io.display.sdk.listeners.AdRequestListener;
import io.display.sdk.listeners.SdkInitListener;

import java.util.Map;

/**
 * MoPub banner custom event backed by the io.display SDK. Each instance registers its own init
 * callback on the shared DioSdkInitListener, keyed by the instance.
 */
public class BannerAdapter extends CustomEventBanner {

    /**
     * Set in loadBanner and read by requestBanner, including when requestBanner runs later from
     * the init callback, so loadBanner must run first.
     */
    private Controller controller;
    /**
     * Compared with each loaded ad's placement id, so callbacks for other placements are not
     * forwarded to MoPub.
     */
    private String placementId;
    private String appId;
    /**
     * Holds the last loaded banner ad, which carries the event listener; cleared in onInvalidate.
     */
    private Ad ad;

    @Override
    protected void loadBanner(Context context, final CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        // Map.get returns null for a missing key, and that null is passed on unchanged to
        // getPlacement and init.
        placementId = serverExtras.get("placementid");
        appId = serverExtras.get("appid");

        Log.d("dio.adapters.banner", "initializing app id "+appId);
        Log.d("dio.adapters.banner", "calling triggeringPlacementId id "+placementId);

        controller = Controller.getInstance();

        SdkInitListener initListener = new SdkInitListener() {

            @Override
            public void onInit() {
                // Runs the request only once SDK init has succeeded.
                requestBanner(listener);
            }

            @Override
            public void onInitError(String error) {
                // Any init failure is reported to MoPub as a configuration error, whatever the
                // error text.
                listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }

        };
        // This is registered before init starts, so the init outcome reaches this adapter. Entries
        // are keyed by adapter, so another adapter using the same placement id keeps its own.
        DioSdkInitListener.getInstance().addListener(initListener, this);

        // An existing SdkInitListener on the controller is left in place; the fan-out listener is
        // only installed into an empty slot.
        if(controller.getSdkInitListener() == null) {
            controller.setSdkInitListener(DioSdkInitListener.getInstance());
        }

        // Before init, the request waits for onInit of the registered callback; once initialized,
        // no init event is relied on and the request runs directly.
        if (!controller.isInitialized()) {
            controller.init(context, appId);
        } else {
            requestBanner(listener);
        }
    }

    private void requestBanner(final CustomEventBannerListener listener) {

        try {
            // getPlacement may throw DioSdkException, which the outer catch turns into a
            // configuration error.
            final Placement placement = controller.getPlacement(placementId);

            // A null placement is reported as a configuration error.
            if (placement != null) {
                // Final because the load callback reads its id to fetch the matching banner
                // container.
                final AdRequest request = placement.newAdRequest();

                request.setAdRequestListener(new AdRequestListener() {

                    @Override
                    public void onAdReceived(AdProvider provider) {

                        // The load listener is attached before loadAd is called, so a result
                        // delivered during loadAd still reaches it.
                        provider.setAdLoadListener(new AdLoadListener() {

                            @Override
                            public void onLoaded(Ad actualAd) {

                                // Ads that are not banners are reported as a configuration error.
                                if (!(actualAd instanceof BannerAdInterface)) {
                                    listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                                    return;
                                }

                                // Stored even when the placement id differs, so the event listener
                                // below is attached in either case.
                                ad = actualAd;

                                // For a different placement id, neither a loaded nor a failed
                                // callback reaches MoPub.
                                if(ad.getPlacementId().equals(placementId)) {

                                    // A new view from BannerAdContainer is filled by binding the
                                    // placement's container for this request id, and that view is
                                    // what MoPub receives.
                                    RelativeLayout adView = BannerAdContainer.getAdView(controller.getContext());
                                    ((BannerPlacement) placement).getBannerContainer(controller.getContext(), request.getId()).bindTo(adView);

                                    listener.onBannerLoaded(adView);

                                }

                                // Every event is forwarded only when the ad's placement id matches
                                // this adapter's. Shown maps to an impression and closed maps to
                                // collapsed.
                                ad.setEventListener(new AdEventListener() {

                                    @Override
                                    public void onShown(Ad ad) {

                                        if(ad.getPlacementId().equals(placementId)) {
                                            // A shown banner counts as an impression for MoPub.
                                            listener.onBannerImpression();
                                        }

                                    }

                                    @Override
                                    public void onFailedToShow(Ad ad) {

                                        if(ad.getPlacementId().equals(placementId)) {
                                            // A display failure after load is reported as an
                                            // internal error rather than no fill.
                                            listener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                                        }

                                    }

                                    @Override
                                    public void onClicked(Ad ad) {

                                        if(ad.getPlacementId().equals(placementId)) {
                                            listener.onBannerClicked();
                                        }

                                    }

                                    @Override
                                    public void onClosed(Ad ad) {

                                        if(ad.getPlacementId().equals(placementId)) {
                                            listener.onBannerCollapsed();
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
                                // A load failure from the provider counts as no fill.
                                listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
                            }

                        });

                        try {
                            // A DioSdkException from loadAd is reported as a configuration error;
                            // the load listener then never fires.
                            provider.loadAd();
                        } catch (DioSdkException e) {
                            listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                        }

                    }

                    @Override
                    public void onNoAds() {
                        // No ad for the request counts as no fill.
                        listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
                    }

                });
                // Every outcome arrives through the listeners set above.
                request.requestAd();
            } else {
                listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }

        } catch (DioSdkException e) {

            // MoPub is told first, and the SDK message is logged afterwards.
            listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            Log.e("dio.adapters.banner", e.getLocalizedMessage());

        }

    }

    @Override
    protected void onInvalidate() {

        // Removes only this adapter's init callback.
        ad = null;
        // Uses this instance as the key, matching the key given to addListener in loadBanner.
        DioSdkInitListener.getInstance().removeListener(this);

    }

}
