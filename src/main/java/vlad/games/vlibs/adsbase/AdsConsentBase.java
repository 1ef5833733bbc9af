package vlad.games.vlibs.adsbase;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import vlad.games.vlibs.debugandroid.DebugAndroid;

/**
 * Holds the consent settings and the user's choice of personalized or non-personalized ads. The
 * ads build their requests through getAdRequest(), so every request follows the choice.
 */
public abstract class AdsConsentBase {
    protected final DebugAndroid debug;
    protected Context context;
    protected final boolean isDebugEEA;
    protected final String[] testDevices;
    protected final String[] publisherIds;
    protected final String strPrivacyUrl;
    // Until a choice is made, ads are requested non-personalized.
    private boolean isPersonalizedAds;

    public AdsConsentBase(boolean isDebugEnabled, String tag, boolean isDebugEEA, String[] testDevices,
                          String[] publisherIds, String strPrivacyUrl) {
        debug = new DebugAndroid(isDebugEnabled, tag);
        this.isDebugEEA = isDebugEEA;
        this.testDevices = testDevices;
        this.publisherIds = publisherIds;
        this.strPrivacyUrl = strPrivacyUrl;
    }

    /**
     * Must be called before checkForConsent(). The consent form is a dialog, so this should be the
     * activity.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public abstract void initMobileAds(Context ctx);

    public abstract void checkForConsent();

    public void setPersonalizedAds() {
        isPersonalizedAds = true;
    }

    public void setNonPersonalizedAds() {
        isPersonalizedAds = false;
    }

    public AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!isPersonalizedAds) {
            // AdMob's extra for non-personalized ads.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
