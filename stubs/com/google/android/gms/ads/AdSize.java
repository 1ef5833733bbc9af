// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves. Written from this
// project's callers: it runs on the main looper with no network and no ad server.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    // In dp.
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
