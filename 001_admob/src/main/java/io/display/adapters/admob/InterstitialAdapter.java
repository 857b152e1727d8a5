/*
 * Connects AdMob interstitial custom-event requests to the display SDK. requestInterstitialAd
 * parses the ids, registers a per-adapter init callback with the shared DioSdkInitListener
 * fan-out, and either starts SDK init or, if the SDK is already initialized, calls
 * loadInterstitial at once. loadInterstitial goes from placement to ad request to provider to
 * loaded ad. It keeps that ad in the shared field for showInterstitial and forwards its show,
 * click and close events. Each failure becomes onAdFailedToLoad with an internal-error or no-fill
 * code.
 */
package io.display.adapters.admob;

import static com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR;
import static com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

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

public class InterstitialAdapter  extends BaseDioAdapter implements MediationAdapter, CustomEventInterstitial {

    @Override
    public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener listener,
                                      String serverParameter, MediationAdRequest mediationAdRequest,
                                      Bundle mediationExtra) {
        // If the JSON cannot be parsed, appId and placementId keep their previous values, and the
        // request goes on with them.
        loadConfig(serverParameter);
        Log.d("dio.adapters.inters", "Initializing app id " + appId );
        Log.d("dio.adapters.inters", "Calling triggeringPlacementId id " + placementId );

        controller = Controller.getInstance();

        // DioSdkInitListener calls every registered callback on each init result it receives, so
        // this runs as long as the adapter stays registered.
        SdkInitListener initListener = new SdkInitListener() {
            @Override
            public void onInit() {
                loadInterstitial(listener);
            }

            @Override
            public void onInitError(String msg) {
                // Fail to load ad
                listener.onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR);
            }
        };

        // Keyed by this adapter, so a newer request for the same placement keeps its own listener.
        DioSdkInitListener.getInstance().register(initListener, this);
        // The fan-out is installed only when the controller has no init listener yet.
        if (controller.getSdkInitListener() == null) {
            controller.setSdkInitListener(DioSdkInitListener.getInstance());
        }
        // An SDK that is already initialized skips the init wait, and the load starts at once.
        if (!controller.isInitialized()) {
            controller.init(context, appId);
        } else {
            loadInterstitial(listener);
        }
    }

    @Override
    public void showInterstitial() {
        // Shows the ad stored by the most recent onLoaded, using the controller's context.
        ad.showAd(controller.getContext());
    }

    /**
     * Only this adapter's entry is removed; other adapters' callbacks stay in the fan-out.
     */
    @Override
    public void onDestroy() {
        // Removes only this adapter's init listener.
        DioSdkInitListener.getInstance().unregister(this);
    }

    /**
     * Pause and resume need no handling for interstitials here.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }


    /**
     * A DioSdkException from the placement lookup or from loadAd is reported as an internal
     * error, and so is a placement unknown to the SDK.
     */
    private void loadInterstitial(final CustomEventInterstitialListener listener) {
        try {
            // getPlacement can throw DioSdkException, which the catch at the end of this method
            // handles.
            Placement placement = controller.getPlacement(placementId);
            if (placement != null) {
                AdRequest adRequest = placement.newAdRequest();
                adRequest.setAdRequestListener( new AdRequestListener() {
                    @Override
                    public void onAdReceived(AdProvider provider) {

                        // Set before loadAd below so that load results have a listener when
                        // loading starts.
                        provider.setAdLoadListener( new AdLoadListener() {
                            @Override
                            public void onLoaded(Ad ad) {
                                // Any loaded ad is accepted and stored, even when the placement
                                // check below fails; the banner path's type check has no
                                // counterpart here.
                                InterstitialAdapter.this.ad = ad;

                                // check if this is the current placement request
                                if (InterstitialAdapter.this.ad.getPlacementId().equals( placementId ) ) {
                                    listener.onAdLoaded();
                                }
                                // Event callbacks are attached whether or not onAdLoaded fired,
                                // and each one forwards only for ads with this adapter's
                                // placementId.
                                InterstitialAdapter.this.ad.setEventListener( new AdEventListener() {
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
                                        if (ad.getPlacementId().equals(placementId)) {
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
                                        if (ad.getPlacementId().equals(placementId)) listener.onAdClosed();
                                    }
                                });
                            }

                            @Override
                            public void onFailedToLoad() {
                                // An asynchronous load failure from the provider counts as no
                                // fill.
                                listener.onAdFailedToLoad( ERROR_CODE_NO_FILL );
                            }

                        });

                        // An exception thrown by loadAd itself is reported as an internal error
                        // instead.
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
                // Sent after the request listener is attached, so its callbacks have somewhere to
                // go.
                adRequest.requestAd();
            } else {
                // The controller returned no placement for placementId.
                listener.onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR);
            }

        } catch (DioSdkException e) {
            listener.onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR);
            Log.e("dio.adapters.inters", e.getLocalizedMessage());
        }
    }
}
