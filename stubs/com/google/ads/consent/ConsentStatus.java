// Stand-in for the Google Consent SDK, which no reachable registry serves. Written from this
// project's callers: it runs on the main looper with no network.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
