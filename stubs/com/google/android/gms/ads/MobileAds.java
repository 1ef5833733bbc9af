// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves. Written from this
// project's callers: it runs on the main looper with no network and no ad server.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // No mediation adapters are bundled, so the status lists none.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(Collections::emptyMap));
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        // There is no ad server to apply it to.
    }
}
