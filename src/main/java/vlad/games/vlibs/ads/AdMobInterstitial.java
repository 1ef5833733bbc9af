package vlad.games.vlibs.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import vlad.games.vlibs.adsbase.AdBase;
import vlad.games.vlibs.adsbase.AdsConsentBase;

/**
 * Google Mobile Ads interstitial. Each loaded ad is shown once; when it closes, or fails to show,
 * the container's callback runs, and the game loads the next one from there.
 */
public class AdMobInterstitial extends AdBase {
    private static final String TAG = "--DEBUG-- AdMobInterstitial";

    private InterstitialAd interstitialAd;
    private boolean destroyed;

    public AdMobInterstitial(boolean isDebug, AdsConsentBase adsConsent, String adUnitId) {
        super(isDebug, TAG, adsConsent, adUnitId);
    }

    @Override
    public void prepare() {
        debug.write("prepare()");
        interstitialAd = null;
        InterstitialAd.load(context, adUnitId, adsConsent.getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                debug.write("onAdLoaded()");
                interstitialAd = ad;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        debug.write("onAdDismissedFullScreenContent()");
                        afterClose();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        debug.write("onAdFailedToShowFullScreenContent(), %s", error.getMessage());
                        afterClose();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                debug.write("onAdFailedToLoad(), %s", error.getMessage());
                // The container is unusable after destroy().
                if (!destroyed) container.prepareWhenFailed();
            }
        });
    }

    private void afterClose() {
        // The container is unusable after destroy().
        if (destroyed) return;
        container.executeCallback();
    }

    @Override
    public boolean getPrepared() {
        return interstitialAd != null;
    }

    @Override
    public void show() {
        // An interstitial is shown once, so it is given up here.
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        ad.show(activity);
    }

    @Override
    public void hide() {
        // The ad closes itself.
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        destroyed = true;
        interstitialAd = null;
    }
}
