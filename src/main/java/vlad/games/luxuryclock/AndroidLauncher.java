/*
 * Builds the activity's content as a RelativeLayout that holds the libGDX game view, then sets up
 * ad consent and two ad containers. One container holds the bottom banner; the other holds the
 * interstitial, and its callback leads the game on to its menu. On pause the game is saved and
 * both containers are paused; resume and destroy also reach the containers. Each call from the
 * game that touches ads, the window or Toast is posted with runOnUiThread. One flag,
 * isWatchingCharge, is shared by setWatchingCharge(), the receiver it registers and onDestroy().
 */
package vlad.games.luxuryclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.util.Locale;

import vlad.games.vlibs.ads.AdMobBanner;
import vlad.games.vlibs.ads.AdMobInterstitial;
import vlad.games.vlibs.ads.AdsConsent;
import vlad.games.vlibs.adsbase.AdsContainer;
import vlad.games.vlibs.debugandroid.DebugAndroid;

/**
 * The Android platform of the game: the game view with a banner over its bottom, the ad consent,
 * the ads, and what the game asks through AndroidInterface. The game calls in from its render
 * thread, so anything that touches views runs on the UI thread.
 */
public class AndroidLauncher extends AndroidApplication implements AndroidInterface {
    private static final String TAG = "--DEBUG-- AndroidLauncher";
    // Events are always written to the log, under their own tag.
    static final String TAG_EVENTS = "LuxuryClockEvents";

    // Google's sample ids for test ads.
    private static final String[] TEST_DEVICES = {};
    private static final String[] PUBLISHER_IDS = {"pub-3940256099942544"};
    private static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    // Set to the app's privacy policy page.
    private static final String PRIVACY_URL = "https://example.com/privacy";
    // In seconds.
    private static final int INTERSTITIAL_SHOW_TIMEOUT = 60;
    private static final int ERROR_NETWORK_REQUEST_TIMEOUT = 30;

    /**
     * BuildConfig.DEBUG is its enabled flag, so these lines appear only in debug builds.
     */
    private final DebugAndroid debug = new DebugAndroid(BuildConfig.DEBUG, TAG);
    private final DebugAndroid events = new DebugAndroid(true, TAG_EVENTS);

    /**
     * Created in onCreate(); onPause() and the interstitial callback both use it.
     */
    LuxuryClockGame game;
    AdsConsent adsConsent;
    AdsContainer bannerContainer;
    AdsContainer interstitialContainer;

    /**
     * Mirrors whether chargeReceiver is registered. onDestroy() reads it because unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private boolean isWatchingCharge;
    /**
     * Registered only while watching. With the filter used, any action other than
     * ACTION_POWER_CONNECTED is ACTION_POWER_DISCONNECTED, which lets the screen turn off.
     */
    private final BroadcastReceiver chargeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            keepScreenOn(Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debug.write("onCreate()");

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Keeps the screen on.
        config.useWakelock = true;
        // The launcher passes itself as the platform, so the game's requests come back to the
        // methods below.
        game = new LuxuryClockGame(this);
        RelativeLayout layout = new RelativeLayout(this);
        // A RelativeLayout around the game view lets AdMobBanner add its AdView to the same
        // layout, over the bottom of the game.
        layout.addView(initializeForView(game, config));
        setContentView(layout);

        // Consent is set up before the ads because both ad objects take adsConsent and build each
        // request from it. setContext() has to come before checkForConsent().
        adsConsent = new AdsConsent(BuildConfig.DEBUG, false, TEST_DEVICES, PUBLISHER_IDS, PRIVACY_URL);
        adsConsent.setContext(this);
        adsConsent.initMobileAds(this);
        adsConsent.checkForConsent();

        // A cascade container with only the AdMob banner, built with a show timeout of 0 and no
        // callback.
        bannerContainer = new AdsContainer(BuildConfig.DEBUG, AdsContainer.TypeContainer.CASCADE, 0,
                ERROR_NETWORK_REQUEST_TIMEOUT, null);
        bannerContainer.add(new AdMobBanner(BuildConfig.DEBUG, adsConsent, BANNER_ID, layout));
        bannerContainer.init(this, this);

        // After the interstitial, or when none is shown, the clock picker opens.
        interstitialContainer = new AdsContainer(BuildConfig.DEBUG, AdsContainer.TypeContainer.CASCADE,
                INTERSTITIAL_SHOW_TIMEOUT, ERROR_NETWORK_REQUEST_TIMEOUT, () -> game.showMainMenu());
        interstitialContainer.add(new AdMobInterstitial(BuildConfig.DEBUG, adsConsent, INTERSTITIAL_ID));
        interstitialContainer.init(this, this);
    }

    @Override
    protected void onPause() {
        debug.write("onPause()");
        // Saved before libGDX pauses, which disposes the game when the activity finishes.
        game.saveInfo();
        // The containers pause before super.onPause() and resume after super.onResume().
        bannerContainer.pause();
        interstitialContainer.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        debug.write("onResume()");
        super.onResume();
        bannerContainer.resume();
        interstitialContainer.resume();
    }

    @Override
    protected void onDestroy() {
        debug.write("onDestroy()");
        // Both containers are destroyed first. The flag check keeps unregisterReceiver() from
        // running for a receiver that was never registered.
        bannerContainer.destroy();
        interstitialContainer.destroy();
        if (isWatchingCharge) unregisterReceiver(chargeReceiver);
        super.onDestroy();
    }

    /*---------------------------------------- Ads ----------------------------------------*/

    @Override
    public void prepareBanner() {
        // Each ad call is posted to the UI thread and returns at once, so the game does not wait
        // on the ad SDK.
        runOnUiThread(bannerContainer::prepare);
    }

    @Override
    public void showBanner() {
        runOnUiThread(bannerContainer::show);
    }

    @Override
    public void hideBanner() {
        runOnUiThread(bannerContainer::hide);
    }

    @Override
    public void prepareInterstitial() {
        runOnUiThread(interstitialContainer::prepare);
    }

    @Override
    public void showInterstitial() {
        runOnUiThread(interstitialContainer::show);
    }

    /*---------------------------------------- Events ----------------------------------------*/

    @Override
    public void sendEventQueue(String name, String value) {
        // Logged as name and value joined by ": ". For example, ("menu", "open") is written as
        // "menu: open" under TAG_EVENTS.
        runOnUiThread(() -> events.write("%s: %s", name, value));
    }

    @Override
    public void quitApp() {
        debug.write("quitApp()");
        // exit() is AndroidApplication's way to end the app. The game is saved in onPause(), not
        // here.
        exit();
    }

    /*---------------------------------------- Screen ----------------------------------------*/

    @Override
    public int getBrightness() {
        // Reads the system setting on its 0 to 255 scale and falls back to 255 when the setting is
        // not found.
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * The game shows its own toast for economy mode, so showToast is not used here.
     */
    @Override
    public void setBrightness(int brightness, boolean showToast) {
        debug.write("setBrightness(), brightness:%s", brightness);
        runOnUiThread(() -> {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // The window takes brightness as a fraction, so 128 becomes 128 / 255f, about 0.5.
            // This changes only this window; the system value read by getBrightness() is
            // untouched.
            params.screenBrightness = brightness / 255f;
            getWindow().setAttributes(params);
        });
    }

    @Override
    public boolean isEnglish() {
        // Every language except Russian counts as English, so "de" gives true and "ru" gives
        // false.
        return !"ru".equals(Locale.getDefault().getLanguage());
    }

    /**
     * While watching, the screen is kept on only while the device charges. The flag is set at once,
     * so isWatchingCharge() reports it right after the call.
     */
    @Override
    public void setWatchingCharge(boolean watching) {
        debug.write("setWatchingCharge(), watching:%s", watching);
        // A repeated call with the same value stops here, so the receiver is never registered
        // twice or unregistered while absent.
        if (watching == isWatchingCharge) return;
        isWatchingCharge = watching;
        if (watching) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            registerReceiver(chargeReceiver, filter);
            // The sticky battery broadcast tells whether it charges now.
            Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // EXTRA_PLUGGED is 0 on battery and a plug type when charging. A null intent counts as
            // not charging.
            keepScreenOn(battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
        } else {
            unregisterReceiver(chargeReceiver);
            // Once watching is off, the screen is kept on again whether or not the device charges.
            keepScreenOn(true);
        }
    }

    @Override
    public boolean isWatchingCharge() {
        return isWatchingCharge;
    }

    private void keepScreenOn(boolean on) {
        runOnUiThread(() -> {
            if (on) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });
    }

    /*---------------------------------------- Toasts ----------------------------------------*/

    private void toast(int resId) {
        // Each toast is short, is posted to the UI thread and takes a string resource id.
        runOnUiThread(() -> Toast.makeText(this, resId, Toast.LENGTH_SHORT).show());
    }

    /**
     * The key names the string, e.g. "every_5".
     */
    @Override
    public void toastVoice(String key) {
        // getIdentifier() searches this package's string resources by name and gives 0 for an
        // unknown key.
        toast(getResources().getIdentifier(key, "string", getPackageName()));
    }

    @Override
    public void toastWatchingChargeOn() {
        // Each toast method from here on passes one fixed string resource to toast().
        toast(R.string.toast_watching_charge_on);
    }

    @Override
    public void toastWatchingChargeOff() {
        toast(R.string.toast_watching_charge_off);
    }

    @Override
    public void toastEconomyModeOn() {
        toast(R.string.toast_economy_mode_on);
    }

    @Override
    public void toastMoveAnimationOff() {
        toast(R.string.toast_move_animation_off);
    }

    @Override
    public void toastEnglishOn() {
        toast(R.string.toast_english_on);
    }

    @Override
    public void toastEnglishOff() {
        toast(R.string.toast_english_off);
    }

    @Override
    public void toastSmoothOn() {
        toast(R.string.toast_smooth_on);
    }

    @Override
    public void toastSmoothOff() {
        toast(R.string.toast_smooth_off);
    }

    @Override
    public void toastSmoothSecondOn() {
        toast(R.string.toast_smooth_second_on);
    }

    @Override
    public void toastSmoothSecondOff() {
        toast(R.string.toast_smooth_second_off);
    }

    @Override
    public void toastSoundOn() {
        toast(R.string.toast_sound_on);
    }

    @Override
    public void toastSoundOff() {
        toast(R.string.toast_sound_off);
    }

    @Override
    public void toastStopwatch() {
        toast(R.string.toast_stopwatch);
    }

    /**
     * The effect toasts follow the same pattern, one resource per effect.
     */
    @Override
    public void toastEffectRain() {
        toast(R.string.toast_effect_rain);
    }

    @Override
    public void toastEffectBloom() {
        toast(R.string.toast_effect_bloom);
    }

    @Override
    public void toastEffectFire() {
        toast(R.string.toast_effect_fire);
    }

    @Override
    public void toastEffectHsv() {
        toast(R.string.toast_effect_hsv);
    }

    @Override
    public void toastEffectInvert() {
        toast(R.string.toast_effect_invert);
    }

    @Override
    public void toastEffectSepia() {
        toast(R.string.toast_effect_sepia);
    }

    @Override
    public void toastEffectGrayscale() {
        toast(R.string.toast_effect_grayscale);
    }

    @Override
    public void toastEffectAnimation() {
        toast(R.string.toast_effect_animation);
    }
}
