/*
 * Drives the banner and interstitial adapters through AdMob's CustomEventAdapter against the
 * in-process AdServer and Controller, and asserts the exact list of host callbacks each request
 * gets. Before each test, freshSdk holds app "app" with placements "banner" (two ads), "empty"
 * (none) and "inter" (one), resets the Controller and nulls DioSdkInitListener.instance.
 * Controller.init only posts its answer to the main looper, so every test requests first, then
 * calls idle(), then asserts. The screen and dialog steps come from HostExample, which shares them
 * with the printing run.
 */
package io.display.adapters.admob;

import static io.display.adapters.admob.HostExample.idle;
import static io.display.adapters.admob.HostExample.parameter;
import static io.display.adapters.admob.HostExample.requestBanner;
import static io.display.adapters.admob.HostExample.requestInterstitial;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;

import io.display.sdk.AdServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Both adapters, asked for ads by AdMob's own CustomEventAdapter as its mediation does. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * A resumed Robolectric activity, built again before each test; banners are attached to its
     * content view.
     */
    private Activity activity;

    @Before
    public void freshSdk() {
        // failures() calls this method again between its cases, so each case starts with a new
        // Controller and full placements rather than with the last case's state.
        AdServer.reset();
        AdServer.holdApp("app");
        // Two ads: in the shared-init test the two live banners take one each, so if the destroyed
        // adapter had also loaded, one of the three loads would have found no ad left.
        AdServer.holdPlacement("banner", true, 2);
        AdServer.holdPlacement("empty", true, 0);
        AdServer.holdPlacement("inter", false, 1);
        // This field is static and outlives a test, so it is nulled here together with
        // AdServer.reset, and no test sees a value left by an earlier one.
        DioSdkInitListener.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bannerLoadsOpensClicksAndCloses() {
        Callbacks callbacks = new Callbacks(null);
        CustomEventAdapter adapter = requestBanner(activity, callbacks, parameter("app", "banner"));
        // requestBanner returns before any callback, because the SDK's init answer waits on the
        // main looper until this idle runs it.
        idle();
        assertEquals(asList("onAdLoaded"), callbacks.calls);
        HostExample.putOnScreenTapTakeOffAndPutBack(activity, (ViewGroup) adapter.getBannerView());
        // Attaching shows the ad (onAdOpened). The tap gives onAdClicked and onAdLeftApplication,
        // and detaching gives onAdClosed. Attaching again makes Ad.showAd find the ad already
        // shown, and that arrives as onAdFailedToLoad(0), 0 being AdMob's internal error code.
        assertEquals(asList("onAdLoaded", "onAdOpened", "onAdClicked", "onAdLeftApplication", "onAdClosed",
                "onAdFailedToLoad(0)"), callbacks.calls);
    }

    @Test
    public void interstitialLoadsOpensClicksAndCloses() {
        Callbacks callbacks = new Callbacks(null);
        CustomEventAdapter adapter = requestInterstitial(activity, callbacks, parameter("app", "inter"));
        idle();
        assertEquals(asList("onAdLoaded"), callbacks.calls);
        HostExample.showTapDismissAndShowAgain(adapter);
        // The second showInterstitial meets the same already-shown ad, so after onAdClosed from
        // the dismissal the list ends in onAdFailedToLoad(0), as the banner's does.
        assertEquals(asList("onAdLoaded", "onAdOpened", "onAdClicked", "onAdLeftApplication", "onAdClosed",
                "onAdFailedToLoad(0)"), callbacks.calls);
    }

    @Test
    public void oneInitServesEveryWaitingAdapterButADestroyedOne() {
        Callbacks banner = new Callbacks(null), sameBanner = new Callbacks(null), interstitial = new Callbacks(null),
                destroyed = new Callbacks(null);
        // All four requests are made before any idle, so they all wait on one init:
        // Controller.init returns at once while an init is pending, and its one answer must reach
        // every waiting adapter.
        CustomEventAdapter older = requestBanner(activity, destroyed, parameter("app", "banner"));
        requestBanner(activity, banner, parameter("app", "banner"));
        requestBanner(activity, sameBanner, parameter("app", "banner"));
        requestInterstitial(activity, interstitial, parameter("app", "inter"));
        // Destroyed while still waiting for init; it must get no callback even after the init
        // succeeds.
        older.onDestroy();
        assertEquals(emptyList(), banner.calls);
        idle();
        assertEquals(asList("onAdLoaded"), banner.calls);
        assertEquals(asList("onAdLoaded"), sameBanner.calls);
        assertEquals(asList("onAdLoaded"), interstitial.calls);
        assertEquals(emptyList(), destroyed.calls);
    }

    @Test
    public void failures() {
        // Init fails because "unknown" is not the app id the server holds, and AdMob hears 0.
        assertEquals(asList("onAdFailedToLoad(0)"), bannerCalls(parameter("unknown", "banner")));
        freshSdk();
        // By this assertion, a parameter string that is not JSON also ends in error 0.
        assertEquals(asList("onAdFailedToLoad(0)"), bannerCalls("not json"));
        freshSdk();
        // A placement with no ads left makes AdRequest.requestAd call onNoAds. That arrives as 3,
        // AdMob's no-fill code, and it is the only case here not reported as 0.
        assertEquals(asList("onAdFailedToLoad(3)"), bannerCalls(parameter("app", "empty")));
        freshSdk();
        // Controller.getPlacement returns null for a placement the server does not hold, and the
        // host sees 0.
        assertEquals(asList("onAdFailedToLoad(0)"), bannerCalls(parameter("app", "unknown")));
        freshSdk();
        Callbacks interstitial = new Callbacks(null);
        requestInterstitial(activity, interstitial, parameter("app", "unknown"));
        idle();
        assertEquals(asList("onAdFailedToLoad(0)"), interstitial.calls);
    }

    /**
     * Requests one banner, runs the looper and returns every callback it got, in order.
     */
    private List<String> bannerCalls(String parameter) {
        Callbacks callbacks = new Callbacks(null);
        requestBanner(activity, callbacks, parameter);
        idle();
        return callbacks.calls;
    }
}
