/*
 * Connects the Google Consent SDK and the Mobile Ads SDK to the shared consent base. initMobileAds
 * starts the ads SDK and applies any test device IDs, and checkForConsent asks the consent SDK for
 * the user's status. A known status goes straight to setPersonalizedAds or setNonPersonalizedAds.
 * An unknown status inside the EEA, or with an unknown location, leads to requestConsent, which
 * loads a form, shows it once loaded, and lets its close or error callbacks pick the ad mode. Both
 * setters run the base behaviour and then write the status into consentInformation, so
 * checkForConsent must run before either setter.
 */
package vlad.games.vlibs.ads;

import android.content.Context;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.URL;
import java.util.Arrays;

import vlad.games.vlibs.adsbase.AdsConsentBase;

/**
 CONSENT SDK : from Google
 */
public class AdsConsent extends AdsConsentBase {
    private static final String TAG = "--DEBUG-- AdsConsent";

    /**
     * Null until checkForConsent assigns the SDK singleton; both setters and the form error
     * callback dereference it.
     */
    public ConsentInformation consentInformation;
    /**
     * Kept as a field so the asynchronous onConsentFormLoaded callback can reach the built form
     * through showForm.
     */
    private ConsentForm form;

    public AdsConsent(boolean isDebugEnabled, boolean isDebugEEA, String[] testDevices, String[] publisherIds,
                      String strPrivacyUrl) {
        super(isDebugEnabled, TAG, isDebugEEA, testDevices, publisherIds, strPrivacyUrl);
    }

    /**
     * Initialization finishes asynchronously and its lambda only logs each adapter's status; the
     * test-device configuration is applied globally right after the call.
     */
    @Override
    public void initMobileAds(final Context ctx) {
        MobileAds.initialize(ctx, initializationStatus -> {
            debug.write(   "initMobileAds(), MobileAds.initialize(), onInitializationComplete(), %s", debug.toString(initializationStatus.getAdapterStatusMap()));
        });
        // A null or empty array leaves the global request configuration untouched.
        if (testDevices != null && testDevices.length > 0){
            RequestConfiguration configuration = new RequestConfiguration.Builder()
                    .setTestDeviceIds(Arrays.asList(testDevices)).build();
            MobileAds.setRequestConfiguration(configuration);
        }


        // The advertising ID lookup blocks, and the Play services client will not run it on the
        // main thread, hence the background thread; any exception, such as Play services being
        // unavailable, is only logged.
        if (debug.isDebug()) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                        debug.write(   "   initMobileAds(), getAdvertisingIdInfo(), GAID, info.getId()=%s, info.isLimitAdTrackingEnabled=%s",info.getId(),  info.isLimitAdTrackingEnabled());
                    } catch (Exception e) {
                        debug.write(   "   initMobileAds(), getAdvertisingIdInfo(), Exception:%s", e.toString());
                    }
                }
            }.start();
        }
    }

    /**
     * The answer arrives later in the listener, so no ad mode is chosen yet when this returns; on
     * a failed update only an error is logged and no mode is chosen.
     */
    @Override
    public void checkForConsent() {
        debug.write("checkForConsent()");

        consentInformation = ConsentInformation.getInstance(context);

        // Test devices and the EEA debug geography are set before requestConsentInfoUpdate so that
        // the update reflects them.
        if (testDevices != null) {
            for (String id : testDevices) {
                consentInformation.addTestDevice(id);
            }
        }
        if (isDebugEEA) {
            consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        }

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                switch (consentStatus) {
                    case PERSONALIZED:
                        debug.write("checkForConsent() -- PERSONALIZED");
                        setPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        debug.write("checkForConsent() -- NON_PERSONALIZED");
                        setNonPersonalizedAds();
                        break;
                    // No answer from the user yet: in the EEA, or when the location can't be told,
                    // the form is requested; elsewhere personalized ads are used without asking.
                    case UNKNOWN:
                        debug.write("checkForConsent() -- UNKNOWN");
                        if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                            debug.write("checkForConsent() -- .isRequestLocationInEeaOrUnknown() true");
                            requestConsent();
                        } else {
                            debug.write("checkForConsent() -- .isRequestLocationInEeaOrUnknown() false");
                            setPersonalizedAds();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // Users's consent status failed to update.
                debug.write("checkForConsent() : onFailedToUpdateConsentInfo() : error: " + errorDescription);
            }
        });
    }

    /**
     * Offers both personalized and non-personalized choices and starts loading; the form is shown
     * only from onConsentFormLoaded.
     */
    private void requestConsent() {
        debug.write("requestConsent()");

        // If strPrivacyUrl is null or malformed, the exception is logged and privacyUrl stays null
        // when it is handed to the builder.
        URL privacyUrl = null;
        try {

            privacyUrl = new URL(strPrivacyUrl);
            debug.write("requestConsent() -- URL OK");
        } catch (Exception e) {
            debug.write("requestConsent() -- URL Exception:%s", e.toString());
        }
        form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        debug.write("requestConsent() -- Requesting Consent: onConsentFormLoaded");
                        showForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form is open
                        debug.write("requestConsent() -- Requesting Consent: onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        debug.write("onConsentFormClosed() -- Requesting Consent: onConsentFormClosed");

                        // When the user prefers ad-free, neither setter runs, so the ad mode stays
                        // as it was.
                        if (userPrefersAdFree) {
                            debug.write("onConsentFormClosed() -- Requesting Consent: User prefers AdFree");
                        } else {
                            debug.write("onConsentFormClosed() -- Requesting Consent: Requesting consent again");
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    setPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    setNonPersonalizedAds();
                                    break;
                                case UNKNOWN:
                                    // An UNKNOWN status after closing is treated the same as
                                    // NON_PERSONALIZED.
                                    setNonPersonalizedAds();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        debug.write("requestConsent() -- Requesting Consent: onConsentFormError. Error - " + errorDescription);
                        // A form that fails falls back to non-personalized ads; the provider names
                        // are logged for diagnosis only.
                        setNonPersonalizedAds();
                        for (AdProvider provider : consentInformation.getAdProviders()) {
                            debug.write("onConsentFormError() -- "+provider.getName());
                        }
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        form.load();

    }

    /**
     * Only logs when form is null; if show throws, non-personalized ads become the fallback.
     */
    private void showForm() {
        debug.write("showForm()");

        if (form != null) {
            debug.write("    Showing consent form");
            try {
                form.show();
            } catch (Exception e) {
                debug.write("    showForm(), Exception:%s", e.toString());
                setNonPersonalizedAds();
            }
        } else {
            debug.write("    showForm(), Consent form is null, Not Showing consent form");
        }
    }

    /**
     * Runs the base behaviour first, then records the status in consentInformation, which is null
     * until checkForConsent has run.
     */
    @Override
    public void setPersonalizedAds() {
        debug.write("setPersonalizedAds()");

        super.setPersonalizedAds();

        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    @Override
    public void setNonPersonalizedAds() {
        debug.write("setNonPersonalizedAds()");

        super.setNonPersonalizedAds();

        consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }
}
