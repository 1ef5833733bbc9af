/*
 * Declares what the game needs from its host: event logging, banner and interstitial ads,
 * quitting, window brightness, a language check, keeping the screen on only while charging, and
 * short notices for each setting the player changes. On the desktop the game runs without one of
 * these.
 */
package vlad.games.luxuryclock;

/**
 * What the game asks of the platform. The Android launcher implements it; on the desktop the game
 * runs with a null platform.
 */
public interface AndroidInterface {
    void sendEventQueue(String name, String value);

    void prepareBanner();

    void prepareInterstitial();

    void showBanner();

    void hideBanner();

    void showInterstitial();

    void quitApp();

    /**
     * The Android implementation returns the system brightness on a 0 to 255 scale.
     */
    int getBrightness();

    void setBrightness(int brightness, boolean showToast);

    boolean isEnglish();

    /**
     * While watching is on, whether the screen stays on follows the charger.
     */
    void setWatchingCharge(boolean watching);

    boolean isWatchingCharge();

    void toastWatchingChargeOn();

    void toastWatchingChargeOff();

    void toastEconomyModeOn();

    void toastMoveAnimationOff();

    /**
     * The key is looked up as a string resource name.
     */
    void toastVoice(String key);

    void toastEnglishOn();

    void toastEnglishOff();

    void toastSmoothOn();

    void toastSmoothOff();

    void toastSmoothSecondOn();

    void toastSmoothSecondOff();

    void toastSoundOn();

    void toastSoundOff();

    void toastStopwatch();

    void toastEffectRain();

    void toastEffectBloom();

    void toastEffectFire();

    void toastEffectHsv();

    void toastEffectInvert();

    void toastEffectSepia();

    void toastEffectGrayscale();

    void toastEffectAnimation();
}
