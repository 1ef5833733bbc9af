// Stand-in for the Google Consent SDK, which no reachable registry serves. Written from this
// project's callers: it runs on the main looper with no network.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The consent status is kept on the device. Without a network the location is unknown, so the
 * consent form is asked for until a status is kept.
 */
public class ConsentInformation {
    private static final String KEY_STATUS = "consent_status";

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("com.google.ads.consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // All state is in the preferences, so each call may hand out a new object.
        return new ConsentInformation(context);
    }

    public void addTestDevice(String deviceId) {
        // Test devices only matter to the consent server, and there is none here.
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        // The EEA and an unknown location are treated alike, so there is nothing to change.
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(
                ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()))));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        // No network, so the location is never known.
        return true;
    }

    public List<AdProvider> getAdProviders() {
        // The providers would come from the consent server with the update.
        return new ArrayList<>();
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString(KEY_STATUS, consentStatus.name()).apply();
    }
}
