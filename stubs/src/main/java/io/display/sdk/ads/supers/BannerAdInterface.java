// Stand-in for the io.display.sdk ad SDK (the adapters' maker's own, not fetched): only what the adapters call.
package io.display.sdk.ads.supers;

/** Marks the ads of a banner placement. */
public interface BannerAdInterface {
}
