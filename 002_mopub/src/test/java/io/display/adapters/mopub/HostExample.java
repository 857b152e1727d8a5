/*
 * Acts as MoPub for both adapters in one printing run and provides the helpers that AdaptersTest
 * reuses. Each load makes the adapter through MoPub's factory from its class name, then calls it
 * with a Callbacks proxy as listener, empty local extras and server extras holding the app and
 * placement ids. No callback arrives until idle() drains the main looper, where Controller posts
 * its init answer. The banner's view then reaches the host only through onBannerLoaded, so it is
 * read back from Callbacks.view before the banner and the interstitial are shown, tapped, closed,
 * shown again and invalidated.
 */
package io.display.adapters.mopub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener;
import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.factories.CustomEventBannerFactory;
import com.mopub.mobileads.factories.CustomEventInterstitialFactory;

import io.display.sdk.AdServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays MoPub's part for both adapters, made by the MoPub SDK's own factories, and prints each
 * callback they give. Run from the root:
 * mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        // Same server setup as the tests, but with one ad per placement, since each placement is
        // loaded only once here.
        AdServer.reset();
        AdServer.holdApp("example-app");
        AdServer.holdPlacement("example-banner", true, 1);
        AdServer.holdPlacement("example-interstitial", false, 1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Kept in a variable, unlike the interstitial's callbacks, because the banner view is read
        // back from it after loading.
        Callbacks bannerCallbacks = new Callbacks("MoPub banner");
        BannerAdapter banner = loadBanner(activity, bannerCallbacks, serverExtras("example-app", "example-banner"));
        InterstitialAdapter interstitial = loadInterstitial(activity, new Callbacks("MoPub interstitial"),
                serverExtras("example-app", "example-interstitial"));
        // One idle answers the single posted init that both loads wait on.
        idle();
        putOnScreenTapTakeOffAndPutBack(activity, (ViewGroup) bannerCallbacks.view);
        showTapDismissAndShowAgain(interstitial);
        banner.onInvalidate();
        interstitial.onInvalidate();
    }

    /** The server extras of a MoPub custom event; a null id is left out. */
    static Map<String, String> serverExtras(String appId, String placementId) {
        Map<String, String> extras = new HashMap<>();
        // A null app id is still put, as a null value, while a null placement id leaves its key
        // out.
        extras.put("appid", appId);
        if (placementId != null) extras.put("placementid", placementId);
        return extras;
    }

    static BannerAdapter loadBanner(Activity activity, Callbacks callbacks, Map<String, String> serverExtras)
            throws Exception {
        // The factory builds the adapter from its class name alone, as MoPub does for a configured
        // custom event; the cast gives the test the adapter's own type.
        BannerAdapter adapter = (BannerAdapter) CustomEventBannerFactory.create(BannerAdapter.class.getName());
        // The load itself returns nothing; its result comes later through the listener, after
        // idle().
        adapter.loadBanner(activity, callbacks.as(CustomEventBannerListener.class), new HashMap<String, Object>(),
                serverExtras);
        return adapter;
    }

    static InterstitialAdapter loadInterstitial(Activity activity, Callbacks callbacks,
                                                Map<String, String> serverExtras) throws Exception {
        InterstitialAdapter adapter = (InterstitialAdapter) CustomEventInterstitialFactory.create(
                InterstitialAdapter.class.getName());
        adapter.loadInterstitial(activity, callbacks.as(CustomEventInterstitialListener.class),
                new HashMap<String, Object>(), serverExtras);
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
        // Taking the banner off collapses it. Putting it back attaches an ad already shown, which
        // AdaptersTest expects as onBannerFailed(INTERNAL_ERROR).
        screen.removeView(banner);
        screen.addView(banner);
    }

    static void showTapDismissAndShowAgain(InterstitialAdapter interstitial) {
        interstitial.showInterstitial();
        // Dialog.setContentView put the ad view as the first child of the dialog's content frame,
        // so this taps the ad.
        ShadowDialog.getLatestDialog().<ViewGroup>findViewById(android.R.id.content).getChildAt(0).performClick();
        // The dismiss listener runs from a message posted to the main looper, so the idle that
        // follows delivers onInterstitialDismissed before the second show.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        interstitial.showInterstitial();
    }
}
