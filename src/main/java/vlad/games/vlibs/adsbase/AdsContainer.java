/*
 * Holds an ordered list of ads and walks it with one index, preparing and showing one ad at a
 * time. In CASCADE mode prepare restarts from the first ad, while in ROTATOR mode each prepare
 * moves on to the next one. In both modes prepareWhenFailed steps forward, and running past the
 * end restarts at the first ad after a delay posted on a main-thread Handler. show limits how
 * often ads are displayed and, whenever nothing is shown, runs runAfterClose at once so the
 * caller's flow goes on.
 */
package vlad.games.vlibs.adsbase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import vlad.games.vlibs.debugandroid.DebugAndroid;

public class AdsContainer {
    private static final String TAG = "--DEBUG-- AdsContainer";

    private final DebugAndroid debug;

    public enum TypeContainer {
        CASCADE,
        ROTATOR
    }

    private final TypeContainer typeContainer;
    private final int showTimeout;
    private final int errorNetworkRequestTimeout;
    private ArrayList<AdBase> adsList;
    /**
     * Starts at -1 in ROTATOR mode so the first prepareNext lands on 0.
     */
    private int indexAd;
    private long lastTimeShow;
    private final Runnable runAfterClose;
    private Handler timerHandler;
    private final Runnable runPrepareFirstDelayed;
    private final Runnable runPrepareCurrentDelayed;

    public AdsContainer(boolean isDebug, TypeContainer typeContainer, int showTimeout,
                        int errorNetworkRequestTimeout, Runnable runAfterClose) {
        debug = new DebugAndroid(isDebug, TAG);

        lastTimeShow = 0;
        this.typeContainer = typeContainer;
        // Both timeouts arrive in seconds and are kept in milliseconds, so a showTimeout of 30
        // becomes 30000.
        this.showTimeout = showTimeout * 1000;
        this.errorNetworkRequestTimeout = errorNetworkRequestTimeout * 1000;
        adsList = new ArrayList<>();
        this.runAfterClose = runAfterClose;
        timerHandler = new Handler(Looper.getMainLooper());

        // Kept as fields so removeAllCallbacks can cancel these exact Runnable instances.
        runPrepareFirstDelayed = this::prepareFirst;
        runPrepareCurrentDelayed = this::prepareAd;

        switch (typeContainer) {
            case CASCADE:
                indexAd = 0;
                break;
            case ROTATOR:
                indexAd = -1;
                break;
        }

    }

    public void executeCallback() {
        debug.write("executeCallback()");
        if (runAfterClose != null) {
            debug.write("   executeCallback(), runAfterClose.run()...");
            runAfterClose.run();
        }
    }

    public void init(final Context context, final Activity act) {
        for (AdBase ad : adsList) {
            ad.init(this, context, act);
        }
    }

    /**
     * With three ads in ROTATOR mode, successive calls prepare indices 0, 1 and 2; index 3 then
     * fails the bounds check, so after errorNetworkRequestTimeout the container restarts at 0.
     */
    public void prepare() {
        switch (typeContainer) {
            case CASCADE:
                prepareFirst();
                break;
            case ROTATOR:
                prepareNext();
                break;
        }
    }

    public void prepareWhenFailed() {
        switch (typeContainer) {
            case CASCADE:
            case ROTATOR:
                prepareNext();
                break;
        }
    }

    /**
     * indexAd is reset at once, so during the wait show, pause and resume already target the first
     * ad.
     */
    private void prepareFirstDelayed() {
        debug.write("prepareFirstDelayed()...");

        indexAd = 0;
        removeAllCallbacks();
        timerHandler.postDelayed(runPrepareFirstDelayed, errorNetworkRequestTimeout);
    }

    private void prepareCurrentDelayed() {
        debug.write("prepareCurrentDelayed(), indexAd:%s", indexAd);

        removeAllCallbacks();
        timerHandler.postDelayed(runPrepareCurrentDelayed, errorNetworkRequestTimeout);
    }

    private void prepareFirst() {
        debug.write("prepareFirst()");

        indexAd = 0;
        removeAllCallbacks();
        prepareAd();
    }

    /**
     * Clears pending retries so that at most one delayed prepare is queued at a time.
     */
    private void removeAllCallbacks() {
        timerHandler.removeCallbacks(runPrepareFirstDelayed);
        timerHandler.removeCallbacks(runPrepareCurrentDelayed);
    }

    private void prepareNext() {
        debug.write("prepareNext()");

        ++indexAd;
        if (isCheckedIndex()) {
            prepareAd();
        } else {
            debug.write("   prepareNext(), -> prepareFirstDelayed()");
            prepareFirstDelayed();
        }
    }

    /**
     * No bounds check here: callers keep indexAd in range, which requires a non-empty list.
     */
    private void prepareAd() {
        debug.write("prepareAd(), indexAd:%s, class:%s", indexAd, adsList.get(indexAd).getClass().getSimpleName());
        adsList.get(indexAd).prepare();
    }

    private boolean isCheckedIndex() {
        return indexAd >= 0 && indexAd < adsList.size();
    }

    public void add(final AdBase ad) {
        if (ad != null) adsList.add(ad);
    }

    public void show() {
        debug.write("show()");

        boolean showed = false;
        // With showTimeout 60000, a call made 30000 ms after the last attempt skips straight to
        // the callback; the first call always passes because lastTimeShow starts at 0.
        if (System.currentTimeMillis() - lastTimeShow > showTimeout) {
            if (isCheckedIndex()) {
                debug.write("   show(), indexAd:%s", indexAd);
                // Set even when the ad is not prepared, so an attempt with an unready ad also
                // starts the cooldown.
                lastTimeShow = System.currentTimeMillis();
                AdBase currAd = adsList.get(indexAd);
                if (currAd.getPrepared()) {
                    debug.write("    show()!!!, indexAd:%s, prepared:%s, class:%s", indexAd, currAd.getPrepared(), currAd.getClass().getSimpleName());
                    currAd.show();
                    showed = true;
                }
            }
        }

        // When nothing was shown, the callback runs immediately instead of waiting for a close
        // event.
        if (!showed) {
            debug.write("   not show(), showed:false");
            executeCallback();
        }
    }

    public void hide() {
        if (isCheckedIndex()) {
            adsList.get(indexAd).hide();
        }
        for (AdBase ad : adsList) {
            ad.hide();
        }
    }

    public void pause() {
        if (isCheckedIndex()) {
            adsList.get(indexAd).pause();
        }
    }

    public void resume() {
        if (isCheckedIndex()) {
            adsList.get(indexAd).resume();
        }
    }

    /**
     * Nulling the handler and the list makes a second destroy a no-op.
     */
    public void destroy() {
        if (timerHandler != null) {
            if (adsList != null) {
                removeAllCallbacks();

                for (AdBase ad : adsList) {
                    ad.destroy();
                }
                adsList.clear();
                adsList = null;
                timerHandler = null;
            }
        }
    }
}
