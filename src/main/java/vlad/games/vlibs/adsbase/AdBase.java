package vlad.games.vlibs.adsbase;

import android.app.Activity;
import android.content.Context;

import vlad.games.vlibs.debugandroid.DebugAndroid;

/**
 * One ad held by an AdsContainer. A failed load calls the container's prepareWhenFailed(), so the
 * container hands over to its next ad.
 */
public abstract class AdBase {
    protected final DebugAndroid debug;
    protected final AdsConsentBase adsConsent;
    protected final String adUnitId;
    protected AdsContainer container;
    protected Context context;
    protected Activity activity;

    protected AdBase(boolean isDebug, String tag, AdsConsentBase adsConsent, String adUnitId) {
        debug = new DebugAndroid(isDebug, tag);
        this.adsConsent = adsConsent;
        this.adUnitId = adUnitId;
    }

    public void init(AdsContainer container, Context context, Activity act) {
        this.container = container;
        this.context = context;
        this.activity = act;
    }

    public abstract void prepare();

    public abstract boolean getPrepared();

    public abstract void show();

    public abstract void hide();

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();
}
