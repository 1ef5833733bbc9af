// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves. Written from this
// project's callers: it runs on the main looper with no network and no ad server.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
