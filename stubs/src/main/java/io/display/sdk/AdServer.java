// Stand-in for the io.display.sdk ad SDK (the adapters' maker's own, not fetched): the ad server's side, for examples and tests.
package io.display.sdk;

import java.util.HashMap;

/**
 * Stand-in for the ad server: an example or a test says here which app it holds and that app's
 * placements, each with the number of ads it has left.
 */
public class AdServer {
    static String appId;
    static final HashMap<String, Placement> placements = new HashMap<>();

    public static void holdApp(String id) {
        appId = id;
    }

    public static void holdPlacement(String id, boolean banner, int adsLeft) {
        Placement placement = banner ? new BannerPlacement(id) : new Placement(id);
        placement.adsLeft = adsLeft;
        placements.put(id, placement);
    }

    /** Forgets the app and its placements, and puts the SDK back to uninitialized. */
    public static void reset() {
        appId = null;
        placements.clear();
        Controller.instance = null;
    }
}
