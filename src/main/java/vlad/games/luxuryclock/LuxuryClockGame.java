/*
 * Starts the clock app and keeps its shared state: the clock config, the asset holder, and two
 * screens. The constructor builds these and gives the loading screen two callbacks that each end
 * by switching to the clock screen. create() fits the logical screen size to the device and writes
 * it back into Consts. It then loads the config and synchronously loads the loading screen's own
 * assets. Finally it shows the loading screen and queues the chosen clock face's assets.
 * reloadLuxuryClock() takes the same path after startup, using loadAddon() instead of create().
 */
package vlad.games.luxuryclock;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;

import vlad.games.vlibs.myui.DebugGdx;
import vlad.games.vlibs.myui.GameUI;
import vlad.games.vlibs.myui.MyUI;
import vlad.games.vlibs.myui.ParseUI;

public class LuxuryClockGame extends Game {
    /**
     * Reads TAG before its declaration; that works because TAG is a compile-time constant, which
     * is inlined.
     */
    private final DebugGdx debug = new DebugGdx(false, TAG);
    private static final String TAG = "__DEBUG__ LuxuryClockGame";

    final AndroidInterface andrImpl;
    ClockCfg clockCfg;
    Assets assets;

    LuxuryClock scrLuxuryClock;
    private LoadingScreen scrLoadingScreen;

    public LuxuryClockGame(AndroidInterface inst) {
        andrImpl = inst;
        clockCfg = new ClockCfg(this);
        assets = new Assets();
        scrLuxuryClock = new LuxuryClock(this);
        // For the first load: builds the clock screen in full, then shows it.
        Runnable afterCreate = () -> {
            debug.write("cfAfterCreate(), scrLuxuryClock.create() ...");
            scrLuxuryClock.create();
            setScreen(scrLuxuryClock);
        };
        // For later reloads: the screen already exists, so only afterLoadAddon() runs before it is
        // shown again.
        Runnable afterAddon = () -> {
            debug.write("cfAfterAddon(), scrLuxuryClock.afterloadAddon ...");
            scrLuxuryClock.afterLoadAddon();
            setScreen(scrLuxuryClock);
        };
        scrLoadingScreen = new LoadingScreen(this, afterCreate, afterAddon);
    }

    void showMainMenu() {
        debug.write("showMainMenu()");
        // postRunnable puts the menu work on the render thread; the new thread only posts it.
        // Exceptions are caught and logged so they do not escape into the render loop.
        new Thread(() -> Gdx.app.postRunnable(() -> {
            try {
                scrLuxuryClock.showMainMenu();
                debug.write("    showMainMenu(), after setScreen");
                debug.write("    showMainMenu(), prepareInterstitial()...");
                scrLuxuryClock.prepareInterstitial();
            } catch (Exception e) {
                debug.write("    showMainMenu(), Exception:" + e.toString());
            }
        })).start();
    }

    @Override
    public void create() {
        // The adjusted size is written back into the static Consts fields so that setScreenSize
        // below, and every later reader, uses the device-fitted size.
        Vector2 realScrSize = GameUI.aspectRatioScreen(new Vector2(Consts.SCREEN_WIDTH, Consts.SCREEN_HEIGHT));
        Consts.SCREEN_WIDTH = (int) realScrSize.x;
        Consts.SCREEN_HEIGHT = (int) realScrSize.y;
        debug.write("create(), deviceWidth:%s, deviceHeight:%s, SCREEN_WIDTH:%s, SCREEN_HEIGHT:%s",
                Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), Consts.SCREEN_WIDTH, Consts.SCREEN_HEIGHT);
        GameUI.setDebug(false);
        ParseUI.setDebug(false);
        MyUI.setDebug(false);
        GameUI.setScreenSize(Consts.SCREEN_WIDTH, Consts.SCREEN_HEIGHT);
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        createLuxuryClock();
    }

    private void createLuxuryClock() {
        debug.write("createLuxuryClock(), begin...");
        // The config must be initialised and loaded before getClockFaceIndex() is read below.
        clockCfg.init();
        clockCfg.loadCfg();
        if (scrLoadingScreen != null) {
            if (assets != null) {
                assets.loadClockLoad();
                // finishLoading blocks until the loading screen's assets are in, so create() on
                // the next line can use them.
                assets.getManagerLoad().finishLoading();
            }
            scrLoadingScreen.create();
            setScreen(scrLoadingScreen);
            // загрузка ресурсов
            if (assets != null) {
                // Queued only after the loading screen is shown, so the face assets load behind
                // it.
                assets.load(clockCfg.getClockFaceIndex());
            }
            debug.write("    createLuxuryClock(), end...");
        }
    }

    void reloadLuxuryClock() {
        debug.write("reloadLuxuryClock(), begin...");
        if (scrLoadingScreen != null) {
            // Assumes create() already ran: the loading screen is reused through loadAddon()
            // rather than built again.
            scrLoadingScreen.loadAddon();
            setScreen(scrLoadingScreen);
            // загрузка ресурсов
            if (assets != null) {
                assets.load(clockCfg.getClockFaceIndex());
            }
            debug.write("    reloadLuxuryClock(), end...");
        }
    }

    AndroidInterface getAndrImpl() {
        return andrImpl;
    }

    ClockCfg getClockCfg() {
        return clockCfg;
    }

    Assets getAssets() {
        return assets;
    }

    /**
     * If no manager exists, creates a new Assets, reruns the whole of create(), then blocks until
     * everything queued has loaded. The null return is reached only if assets is still null after
     * that.
     */
    AssetManager getSafeAssetManager() {
        debug.write("getSafeAssetManager()");
        if (assets != null && assets.getManager() != null) {
            debug.write("    return ready assets");
            return assets.getManager();
        } else {
            debug.write("    recreate assets...");
            assets = new Assets();
            create();
            if (assets != null) {
                debug.write("    load assets successfully...");
                assets.getManager().finishLoading();
                return assets.getManager();
            }
        }
        return null;
    }

    void saveInfo() {
        try {
            // Failures are logged and swallowed, so a save error never propagates to the caller.
            scrLuxuryClock.saveInfo();
        } catch (Exception e) {
            debug.write("    saveInfo(), Exception:" + e.toString());
        }
    }

    @Override
    public void render() {
        super.render();
    }

    @Override
    public void dispose() {
        debug.write("dispose()");
        // Game.dispose hides the current screen first; the assets and both screens are then
        // released. The fields are nulled so the null checks elsewhere skip them.
        super.dispose();
        if (assets != null) {
            assets.dispose();
        }
        if (scrLoadingScreen != null) {
            scrLoadingScreen.dispose();
        }
        if (scrLuxuryClock != null) {
            scrLuxuryClock.dispose();
        }
        assets = null;
        scrLoadingScreen = null;
        scrLuxuryClock = null;
    }
}
