/*
 * Drives AndroidLauncher through the Android lifecycle and checks each platform duty the game
 * relies on: toasts, screen brightness, keeping the screen on while charging, banner and
 * interstitial ads, ad consent, event logging, pause and destroy, and the voice language. Each
 * test gets a fresh activity from setUp. Posted work runs only when a test calls idle(), or
 * afterShowTimeout(), which also moves the looper clock forward. Tests that reach into the game
 * replace launcher.game with a Mockito mock before acting.
 */
package vlad.games.luxuryclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Locale;

import vlad.games.vlibs.adsbase.AdsContainer;

/**
 * Runs the Android activity under Robolectric. libGDX gets no GL surface here, so the game's
 * create() never runs; the tests that need the game put a mock in its place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class,
        instrumentedPackages = {"com.badlogic.gdx.backends.android", "vlad.games.vlibs.adsbase"})
public class AndroidLauncherTest {
    // Kept, and not just the activity, so that a test can drive pause, resume and destroy itself.
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;

    @Before
    public void setUp() {
        // setup() takes the new activity through create, start and resume and makes it visible, so
        // every test begins with the layout in place.
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock; dialogs,
        // broadcasts and ad loads in these tests only take effect after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void afterShowTimeout() {
        // Moves the looper clock 61 seconds forward and runs whatever falls due; the interstitial
        // test uses this to get past the show timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    private ViewGroup layout() {
        // The first child of the content view is the launcher's own layout, in which child 0 is
        // the GL view and child 1 the banner, as the first test checks.
        return (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
    }

    private boolean isScreenKeptOn() {
        // Masks the keep-screen-on bit out of the window flags, so any other flags set on the
        // window do not affect the result.
        return (launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void startShowsGameWithBannerAndAsksConsent() {
        // The game was handed the activity itself as its platform interface.
        assertSame(launcher, launcher.game.getAndrImpl());
        assertTrue(layout().getChildAt(0) instanceof GLSurfaceView);
        assertTrue(layout().getChildAt(1) instanceof AdView);
        assertTrue(isScreenKeptOn());
        idle();
        // The consent dialog is posted rather than shown during setup, so it only appears after
        // idle().
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void everyToastShowsItsOwnString() throws Exception {
        // toastSoundOn shows the string toast_sound_on, and so on.
        for (Method method : AndroidInterface.class.getMethods()) {
            // Takes only the parameterless toast methods; toastVoice needs an argument and is
            // checked separately below.
            if (!method.getName().startsWith("toast") || method.getParameterCount() > 0) continue;
            method.invoke(launcher);
            // Turns the method name into a resource name; for example, toastSoundOn becomes
            // toast_Sound_On and then toast_sound_on.
            String name = method.getName().replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT);
            // A method whose string resource is missing gets id 0 here, and getString then throws,
            // which fails the test.
            int id = launcher.getResources().getIdentifier(name, "string", launcher.getPackageName());
            assertEquals(name, launcher.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // toastVoice takes the resource name itself rather than deriving it from a method name.
        launcher.toastVoice("every_15");
        assertEquals(launcher.getString(R.string.every_15), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brightnessFromSystemAndToWindow() {
        // getBrightness reads the system setting as it stands, on a 0 to 255 scale.
        Settings.System.putInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        assertEquals(100, launcher.getBrightness());
        launcher.setBrightness(51, false);
        // The window takes brightness as a fraction, so 51 out of 255 gives 0.2.
        assertEquals(0.2f, launcher.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void watchingChargeKeepsScreenOnOnlyWhileCharging() {
        launcher.setWatchingCharge(true);
        assertTrue(launcher.isWatchingCharge());
        // Watching starts with the screen allowed to sleep until a power-connected broadcast
        // arrives.
        assertFalse(isScreenKeptOn());
        launcher.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertTrue(isScreenKeptOn());
        launcher.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertFalse(isScreenKeptOn());
        launcher.setWatchingCharge(false);
        assertFalse(launcher.isWatchingCharge());
        // Once watching stops, the screen is kept on again whatever the charging state.
        assertTrue(isScreenKeptOn());
    }

    @Test
    public void bannerPreparesShowsAndHides() {
        AdView adView = (AdView) layout().getChildAt(1);
        launcher.prepareBanner();
        // The banner's load finishes on the looper, so it has to be idled before it is shown.
        idle();
        launcher.showBanner();
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals("Ad", ((TextView) adView.getChildAt(0)).getText().toString());
        launcher.hideBanner();
        // GONE, rather than INVISIBLE, also removes the banner from the layout.
        assertEquals(View.GONE, adView.getVisibility());
    }

    @Test
    public void closedInterstitialOpensClockPickerAndShowsAgainAfterItsTimeout() {
        // The real game was never created here, so a mock stands in and records the calls the ad
        // flow makes.
        launcher.game = mock(LuxuryClockGame.class);
        // As in LuxuryClockGame, opening the clock picker loads the next interstitial.
        doAnswer(inv -> {
            launcher.prepareInterstitial();
            return null;
        }).when(launcher.game).showMainMenu();
        launcher.prepareInterstitial();
        // The looper's clock, which the container reads here, starts near 0: the first show also waits the timeout.
        afterShowTimeout();
        launcher.showInterstitial();
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ad", shadowOf(ad).getMessage().toString());
        verify(launcher.game, never()).showMainMenu();
        // Closing the interstitial with its positive button leads, once the looper runs, to the
        // clock picker.
        ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        verify(launcher.game).showMainMenu();
        afterShowTimeout();
        launcher.showInterstitial();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A later show after another timeout opens a new dialog, and the mock still records only
        // one showMainMenu call, so that call came from closing the first one.
        assertNotSame(ad, ShadowAlertDialog.getLatestAlertDialog());
        verify(launcher.game).showMainMenu();
    }

    @Test
    public void consentIsAskedOnceAndAdsFollowIt() {
        idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After consent is given, the ad request carries no extras bundle for the AdMob adapter.
        assertNull(launcher.adsConsent.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        // The next start finds the choice kept and shows no form.
        AndroidLauncher next = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        idle();
        // The latest dialog is still the first activity's form, which proves the second start
        // opened none.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(next.adsConsent.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void eventsReachTheLog() {
        launcher.sendEventQueue("A_screen", "Brightness");
        // Events reach the log through the looper and are written under TAG_EVENTS as "screen:
        // event".
        idle();
        assertEquals("A_screen: Brightness", ShadowLog.getLogsForTag(AndroidLauncher.TAG_EVENTS).get(0).msg);
    }

    @Test
    public void pauseSavesAndAdsFollowTheActivity() {
        launcher.game = mock(LuxuryClockGame.class);
        // Spies keep the real containers working while recording each lifecycle call forwarded to
        // them.
        AdsContainer banner = launcher.bannerContainer = spy(launcher.bannerContainer);
        AdsContainer interstitial = launcher.interstitialContainer = spy(launcher.interstitialContainer);
        controller.pause();
        // Pausing the activity asks the game to save its state.
        verify(launcher.game).saveInfo();
        verify(banner).pause();
        verify(interstitial).pause();
        controller.resume();
        verify(banner).resume();
        verify(interstitial).resume();
        controller.destroy();
        verify(banner).destroy();
        verify(interstitial).destroy();
    }

    @Test
    public void russianSystemLanguageGivesRussianVoice() {
        assertTrue(launcher.isEnglish());
        // isEnglish reads the configuration at the moment it is called, so changing the qualifiers
        // switches the answer without a restart.
        RuntimeEnvironment.setQualifiers("ru");
        assertFalse(launcher.isEnglish());
    }
}
