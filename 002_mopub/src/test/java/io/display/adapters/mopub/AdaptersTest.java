/*
 * Drives the MoPub banner and interstitial adapters, made by MoPub's own factories, against the
 * in-process AdServer and Controller, and asserts each adapter's callback list, with error codes
 * shown by enum name. Before each test, freshSdk holds app "app" with placements "banner" (two
 * ads), "empty" (none) and "inter" (one), resets the Controller and nulls
 * DioSdkInitListener.instance. Loads answer only after idle() runs the main looper, where
 * Controller posts its init result. The banner's view reaches the test through Callbacks.view,
 * kept from onBannerLoaded, since that callback is the only way MoPub receives it.
 */
package io.display.adapters.mopub;

import static io.display.adapters.mopub.HostExample.idle;
import static io.display.adapters.mopub.HostExample.loadBanner;
import static io.display.adapters.mopub.HostExample.loadInterstitial;
import static io.display.adapters.mopub.HostExample.serverExtras;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import io.display.sdk.AdServer;
import io.display.sdk.Controller;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Both adapters, made by the MoPub SDK's own factories and loaded as that SDK loads them. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * A resumed Robolectric activity, built again before each test; banners are attached to its
     * content view.
     */
    private Activity activity;

    @Before
    public void freshSdk() {
        // failures() calls this method again between its cases, so each case gets a new Controller
        // and full placements.
        AdServer.reset();
        AdServer.holdApp("app");
        // Two ads: in the shared-init test the two live banners take one each, so if the
        // invalidated adapter had also loaded, a third load would have found no ad left.
        AdServer.holdPlacement("banner", true, 2);
        AdServer.holdPlacement("empty", true, 0);
        AdServer.holdPlacement("inter", false, 1);
        // This field is static and outlives a test, so it is nulled along with AdServer.reset.
        DioSdkInitListener.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bannerLoadsShowsClicksAndCollapses() throws Exception {
        Callbacks callbacks = new Callbacks(null);
        loadBanner(activity, callbacks, serverExtras("app", "banner"));
        // onBannerLoaded comes from this idle and not from loadBanner, because Controller.init
        // only posts its answer.
        idle();
        assertEquals(asList("onBannerLoaded"), callbacks.calls);
        HostExample.putOnScreenTapTakeOffAndPutBack(activity, (ViewGroup) callbacks.view);
        // Attaching shows the ad (onBannerImpression), the tap gives onBannerClicked and detaching
        // gives onBannerCollapsed. The second attach finds the ad already shown, which is expected
        // as onBannerFailed(INTERNAL_ERROR).
        assertEquals(asList("onBannerLoaded", "onBannerImpression", "onBannerClicked", "onBannerCollapsed",
                "onBannerFailed(INTERNAL_ERROR)"), callbacks.calls);
    }

    @Test
    public void interstitialLoadsShowsClicksAndDismisses() throws Exception {
        Callbacks callbacks = new Callbacks(null);
        InterstitialAdapter adapter = loadInterstitial(activity, callbacks, serverExtras("app", "inter"));
        idle();
        assertEquals(asList("onInterstitialLoaded"), callbacks.calls);
        HostExample.showTapDismissAndShowAgain(adapter);
        // The refused second show is expected here as a second onInterstitialDismissed, not as a
        // failure as on the AdMob side.
        assertEquals(asList("onInterstitialLoaded", "onInterstitialShown", "onInterstitialClicked",
                "onInterstitialDismissed", "onInterstitialDismissed"), callbacks.calls);
    }

    @Test
    public void oneInitServesEveryWaitingAdapterButAnInvalidatedOne() throws Exception {
        Callbacks banner = new Callbacks(null), sameBanner = new Callbacks(null), interstitial = new Callbacks(null),
                invalidated = new Callbacks(null);
        // All four loads happen before any idle, so they share the one init that Controller.init
        // posts; later calls to it return at once while it is pending.
        BannerAdapter older = loadBanner(activity, invalidated, serverExtras("app", "banner"));
        loadBanner(activity, banner, serverExtras("app", "banner"));
        loadBanner(activity, sameBanner, serverExtras("app", "banner"));
        loadInterstitial(activity, interstitial, serverExtras("app", "inter"));
        // Invalidated while waiting for init; it must get no callback after the init succeeds.
        older.onInvalidate();
        assertEquals(emptyList(), banner.calls);
        idle();
        assertEquals(asList("onBannerLoaded"), banner.calls);
        assertEquals(asList("onBannerLoaded"), sameBanner.calls);
        assertEquals(asList("onInterstitialLoaded"), interstitial.calls);
        assertEquals(emptyList(), invalidated.calls);
    }

    @Test
    public void failures() throws Exception {
        // Init fails because "unknown" is not the held app id; MoPub hears
        // ADAPTER_CONFIGURATION_ERROR.
        assertEquals(asList("onBannerFailed(ADAPTER_CONFIGURATION_ERROR)"), bannerCalls(serverExtras("unknown", "banner")));
        freshSdk();
        // Initializes the SDK before the adapter asks, so this case runs with Controller already
        // initialized. In that state, Controller.getPlacement throws on a missing placement id,
        // and the extras below have no placementid key.
        Controller.getInstance().init(activity, "app");
        idle();
        assertEquals(asList("onBannerFailed(ADAPTER_CONFIGURATION_ERROR)"), bannerCalls(serverExtras("app", null)));
        freshSdk();
        // No ads left makes AdRequest.requestAd call onNoAds, expected as NETWORK_NO_FILL, the
        // only failure here that is not a configuration error.
        assertEquals(asList("onBannerFailed(NETWORK_NO_FILL)"), bannerCalls(serverExtras("app", "empty")));
        freshSdk();
        // Controller.getPlacement returns null for a placement the server does not hold, and this
        // too is expected as a configuration error.
        assertEquals(asList("onBannerFailed(ADAPTER_CONFIGURATION_ERROR)"), bannerCalls(serverExtras("app", "unknown")));
    }

    /**
     * Loads one banner, runs the looper and returns all its callbacks in order.
     */
    private List<String> bannerCalls(Map<String, String> serverExtras) throws Exception {
        Callbacks callbacks = new Callbacks(null);
        loadBanner(activity, callbacks, serverExtras);
        idle();
        return callbacks.calls;
    }
}
