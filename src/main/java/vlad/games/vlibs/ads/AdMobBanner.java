/*
 * Wraps one AdView that init() creates hidden and adds at the bottom centre of the given
 * RelativeLayout. prepare() asks for an ad with the consent-aware request from adsConsent. A
 * successful load marks the banner prepared, and a failed load hands control back to the container
 * through prepareWhenFailed(). show() and hide() only switch visibility. pause, resume and destroy
 * pass through to the AdView, and destroy() first takes the view out of the layout.
 */
package vlad.games.vlibs.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import vlad.games.vlibs.adsbase.AdBase;
import vlad.games.vlibs.adsbase.AdsConsentBase;
import vlad.games.vlibs.adsbase.AdsContainer;

/**
 * Google Mobile Ads banner: an AdView at the bottom of the activity's layout, gone until shown.
 */
public class AdMobBanner extends AdBase {
    private static final String TAG = "--DEBUG-- AdMobBanner";

    private final RelativeLayout layout;
    private AdView adView;
    private boolean prepared;

    public AdMobBanner(boolean isDebug, AdsConsentBase adsConsent, String adUnitId, RelativeLayout layout) {
        super(isDebug, TAG, adsConsent, adUnitId);
        this.layout = layout;
    }

    @Override
    public void init(AdsContainer container, Context context, Activity act) {
        // The base init() sets container, context and activity, which the listener and AdView
        // below rely on.
        super.init(container, context, act);
        adView = new AdView(context);
        // AdSize.BANNER is the standard 320x50 dp banner size.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        // Starts GONE, so a loaded ad stays hidden until show() is called.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                debug.write("onAdLoaded()");
                prepared = true;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                debug.write("onAdFailedToLoad(), %s", error.getMessage());
                // The failure is reported to the container rather than retried here.
                container.prepareWhenFailed();
            }
        });
        // Bottom centre, over the game view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(adView, params);
    }

    @Override
    public void prepare() {
        debug.write("prepare()");
        // A banner that loaded before stays prepared while the next request runs.
        adView.loadAd(adsConsent.getAdRequest());
    }

    @Override
    public boolean getPrepared() {
        return prepared;
    }

    @Override
    public void show() {
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        adView.setVisibility(View.GONE);
    }

    @Override
    public void pause() {
        adView.pause();
    }

    @Override
    public void resume() {
        adView.resume();
    }

    @Override
    public void destroy() {
        // The view leaves the layout before the AdView is destroyed, so the layout no longer holds
        // it.
        layout.removeView(adView);
        adView.destroy();
    }
}
