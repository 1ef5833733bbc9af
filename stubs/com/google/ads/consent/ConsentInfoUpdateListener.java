// Stand-in for the Google Consent SDK, which no reachable registry serves. Written from this
// project's callers: it runs on the main looper with no network.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
