// Stand-in for the io.display.sdk ad SDK (the adapters' maker's own, not fetched): only what the adapters call.
package io.display.sdk;

import java.util.HashMap;

import io.display.sdk.ads.Ad;

public class Placement {
    final String id;
    int adsLeft;
    /** The ad that each request loaded, by request id. */
    final HashMap<String, Ad> loaded = new HashMap<>();
    private int requests;

    Placement(String id) {
        this.id = id;
    }

    public AdRequest newAdRequest() {
        return new AdRequest(this, id + "-" + ++requests);
    }

    Ad newAd() {
        return new Ad(Controller.getInstance().getContext(), id);
    }
}
