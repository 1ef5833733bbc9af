// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves. Written from this
// project's callers: it runs on the main looper with no network and no ad server.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            // Test device ids only change what an ad server sends, and there is none here.
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
