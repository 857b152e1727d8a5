/*
 * Acts as AdMob's mediation for both adapters in one printing run and supplies the helpers that
 * AdaptersTest reuses. Each request builds AdMob's CustomEventAdapter and gives it a Callbacks
 * proxy as listener, plus server parameters that name the adapter class and carry a JSON string of
 * app and placement ids. Callbacks arrive only after idle() drains the main looper, where
 * Controller posts its init answer. After that, the banner and the interstitial are each shown,
 * tapped, closed and shown again.
 */
package io.display.adapters.admob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;

import io.display.sdk.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays AdMob's part for both adapters, through AdMob's own CustomEventAdapter, and prints each
 * callback they give. Run from the root:
 * mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        // Same server setup as the tests, but with one ad per placement, since each placement is
        // loaded only once here.
        AdServer.reset();
        AdServer.holdApp("example-app");
        AdServer.holdPlacement("example-banner", true, 1);
        AdServer.holdPlacement("example-interstitial", false, 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CustomEventAdapter banner = requestBanner(activity, new Callbacks("AdMob banner"),
                parameter("example-app", "example-banner"));
        CustomEventAdapter interstitial = requestInterstitial(activity, new Callbacks("AdMob interstitial"),
                parameter("example-app", "example-interstitial"));
        // One idle answers the single posted init that both pending requests wait on.
        idle();
        putOnScreenTapTakeOffAndPutBack(activity, (ViewGroup) banner.getBannerView());
        showTapDismissAndShowAgain(interstitial);
        banner.onDestroy();
        interstitial.onDestroy();
    }

    static String parameter(String appId, String placementId) {
        // Ids go in unescaped, so they must not hold a quote or a backslash; parameter("app",
        // "banner") gives {"appid":"app","placementid":"banner"}.
        return "{\"appid\":\"" + appId + "\",\"placementid\":\"" + placementId + "\"}";
    }

    /** What AdMob's mediation hands CustomEventAdapter for a custom event. */
    static Bundle serverParameters(Class<?> adapter, String parameter) {
        Bundle bundle = new Bundle();
        // CustomEventAdapter creates the custom event from this full class name and passes the
        // "parameter" string on to it.
        bundle.putString("class_name", adapter.getName());
        bundle.putString("parameter", parameter);
        return bundle;
    }

    static CustomEventAdapter requestBanner(Activity activity, Callbacks callbacks, String parameter) {
        CustomEventAdapter adapter = new CustomEventAdapter();
        // AdSize.BANNER with no mediation request or extras. The call returns before any callback,
        // since the SDK's init still waits on the looper.
        adapter.requestBannerAd(activity, callbacks.as(MediationBannerListener.class),
                serverParameters(BannerAdapter.class, parameter), AdSize.BANNER, null, null);
        return adapter;
    }

    static CustomEventAdapter requestInterstitial(Activity activity, Callbacks callbacks, String parameter) {
        CustomEventAdapter adapter = new CustomEventAdapter();
        adapter.requestInterstitialAd(activity, callbacks.as(MediationInterstitialListener.class),
                serverParameters(InterstitialAdapter.class, parameter), null, null);
        return adapter;
    }

    /** Runs what the SDK posted to the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void putOnScreenTapTakeOffAndPutBack(Activity activity, ViewGroup banner) {
        // Adding the banner to the content frame of the resumed activity attaches it to the
        // window, and attaching is what shows a banner ad.
        ViewGroup screen = activity.findViewById(android.R.id.content);
        screen.addView(banner);
        // Taps the banner's first child, which the tests rely on being the ad's own view that
        // carries the click listener.
        banner.getChildAt(0).performClick();
        // Taking the banner off closes the ad. Putting it back attaches it a second time, and
        // AdaptersTest expects that showing of an already-shown ad to report a failure.
        screen.removeView(banner);
        screen.addView(banner);
    }

    static void showTapDismissAndShowAgain(CustomEventAdapter interstitial) {
        interstitial.showInterstitial();
        // Dialog.setContentView put the ad view as the first child of the dialog's content frame,
        // so this taps the ad.
        ShadowDialog.getLatestDialog().<ViewGroup>findViewById(android.R.id.content).getChildAt(0).performClick();
        // The dismiss listener runs from a message posted to the main looper, so the idle that
        // follows is what delivers the close before the second show.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // Ad.showAd refuses this second show of the same ad, and AdaptersTest asserts how the
        // adapter reports that as the last callback.
        interstitial.showInterstitial();
    }
}
