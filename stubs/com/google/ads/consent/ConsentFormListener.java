// Stand-in for the Google Consent SDK, which no reachable registry serves. Written from this
// project's callers: it runs on the main looper with no network.
package com.google.ads.consent;

public interface ConsentFormListener {
    void onConsentFormLoaded();

    void onConsentFormOpened();

    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    void onConsentFormError(String errorDescription);
}
