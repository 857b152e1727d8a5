/*
 * Connects AdMob banner custom-event requests to the display SDK. requestBannerAd reads the app
 * and placement ids from the server parameter and registers a per-adapter init callback with the
 * shared DioSdkInitListener fan-out. It then either starts SDK init or, if the SDK is already
 * initialized, calls loadBanner at once. loadBanner walks the SDK chain of placement, ad request,
 * provider and loaded ad, binds the banner into a RelativeLayout and forwards show, click and
 * close events to the AdMob listener. Each failure on that path becomes onAdFailedToLoad with an
 * internal-error or no-fill code, and onDestroy drops the init callback.
 */
package io.display.adapters.admob;

import static com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR;
import static com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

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

public class BannerAdapter extends BaseDioAdapter implements MediationAdapter, CustomEventBanner {

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener,
                                String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest,
                                Bundle mediationExtra) {
        // Sets appId and placementId from the JSON server parameter; if parsing fails they keep
        // the values they already held (null on a fresh adapter), and the request goes on with
        // them.
        loadConfig(serverParameter);
        Log.d("dio.adapters.banner", "Initializing app id " + appId );
        Log.d("dio.adapters.banner", "Calling triggeringPlacementId id " + placementId );

        // Stored in the shared base field so that loadBanner and all the nested callbacks use the
        // same controller.
        controller = Controller.getInstance();

        // Reached through DioSdkInitListener, which calls every registered callback, so this runs
        // for each init result it passes on while this adapter stays registered.
        SdkInitListener initListener = new SdkInitListener() {
            @Override
            public void onInit() {
                loadBanner(listener);
            }

            @Override
            public void onInitError(String msg) {
                // Fail to load ad
                listener.onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR);
            }
        };

        // The map is keyed by adapter, so requests for the same placement each keep their init
        // callback.
        DioSdkInitListener.getInstance().register(initListener, this);

        // The fan-out is installed only if the controller has no init listener yet; an existing
        // listener is left in place.
        if (controller.getSdkInitListener() == null) {
            controller.setSdkInitListener(DioSdkInitListener.getInstance());
        }
        // If the SDK is already initialized, the load starts here instead of waiting for the init
        // callback.
        if (!controller.isInitialized()) {
            controller.init(context, appId);
        } else {
            loadBanner(listener);
        }
    }

    /**
     * Requests one ad for placementId. A DioSdkException from the placement lookup or from loadAd,
     * or a placement unknown to the SDK, is reported as an internal error.
     */
    private void loadBanner(final CustomEventBannerListener listener) {
        try {
            // getPlacement can throw DioSdkException, which the catch at the end of this method
            // handles.
            final Placement placement = controller.getPlacement(placementId);
            if (placement != null) {
                // Declared final because onLoaded later needs its id to get the matching banner
                // container.
                final AdRequest adRequest = placement.newAdRequest();
                adRequest.setAdRequestListener( new AdRequestListener() {
                    @Override
                    public void onAdReceived(AdProvider provider) {

                        // The load listener is attached before loadAd below, so it is already in
                        // place when loading starts.
                        provider.setAdLoadListener( new AdLoadListener() {
                            @Override
                            public void onLoaded(Ad ad) {
                                // Ads that are not banners are dropped, and reported as an
                                // internal error.
                                if (!(ad instanceof BannerAdInterface)) {
                                    listener.onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR);
                                    return;
                                }

                                // Stored even when the placement check below fails, and it
                                // replaces any ad from an earlier request.
                                BannerAdapter.this.ad = ad;

                                // check if this is the current placement request
                                if (BannerAdapter.this.ad.getPlacementId().equals( placementId ) ) {
                                    // Each loaded banner gets a new container view. The
                                    // placement's banner container for this request's id is bound
                                    // into that view, and the view is what AdMob receives.
                                    final RelativeLayout adView = BannerAdContainer.getAdView(controller.getContext());
                                    ((BannerPlacement) placement).getBannerContainer(controller.getContext(),
                                            adRequest.getId()).bindTo(adView);
                                    listener.onAdLoaded(adView);
                                }
                                // Event callbacks are attached whether or not onAdLoaded fired.
                                // Each one forwards only when the event's ad has this adapter's
                                // placementId.
                                BannerAdapter.this.ad.setEventListener( new AdEventListener() {
                                    @Override
                                    public void onShown(Ad ad) {
                                        if (ad.getPlacementId().equals(placementId)) listener.onAdOpened();
                                    }

                                    @Override
                                    public void onFailedToShow(Ad ad) {
                                        // A failure to show reaches AdMob as a load failure with
                                        // the internal-error code.
                                        if (ad.getPlacementId().equals(placementId)) listener.onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR);
                                    }

                                    @Override
                                    public void onClicked(Ad ad) {
                                        if (ad.getPlacementId().equals(placementId)){
                                            // One click is reported both as a click and as leaving
                                            // the application.
                                            listener.onAdClicked();
                                            listener.onAdLeftApplication();
                                        }
                                    }

                                    // Completion is not forwarded to AdMob.
                                    @Override
                                    public void onAdCompleted(Ad ad) {

                                    }

                                    @Override
                                    public void onClosed(Ad ad) {
                                        if (ad.getPlacementId().equals(placementId))
                                            listener.onAdClosed();
                                    }
                                });
                            }

                            @Override
                            public void onFailedToLoad() {
                                // The provider could not load, which is reported as no fill rather
                                // than as an internal error.
                                listener.onAdFailedToLoad( ERROR_CODE_NO_FILL );
                            }

                        });

                        // An exception thrown by loadAd itself is an internal error, unlike the
                        // onFailedToLoad callback path, which reports no fill.
                        try {
                            provider.loadAd();
                        } catch (DioSdkException e) {
                            listener.onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR);
                        }
                    }

                    @Override
                    public void onNoAds() {
                        // No provider offered an ad for this request.
                        listener.onAdFailedToLoad( ERROR_CODE_NO_FILL );
                    }
                });
                // Sent only after the request listener is set, so onAdReceived or onNoAds has
                // somewhere to go.
                adRequest.requestAd();
            } else {
                // The controller returned no placement for placementId.
                listener.onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR);
            }

        } catch (DioSdkException e) {
            listener.onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR);
            Log.e("dio.adapters.banner", e.getLocalizedMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Removes only this adapter's init listener.
        DioSdkInitListener.getInstance().unregister(this);
    }

    /**
     * Pause and resume need no handling for banners here.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
