/*
 * Covers one job of the clock game per test, each starting it from scratch. A test first writes
 * any saved state it needs into savedcfg.txt or savedstopwatch.txt and calls start with null or a
 * Mockito mock of AndroidInterface. It then presses actors by name with click or screen points
 * with touch and checks the settings through cfg(), the current place through places() and the
 * clock screen through clock(). Reads go through onGame and changes through run, and because sleep
 * and waitFor wait in real time, the tests follow the game's own timers. The fields uniforms,
 * clips and musics record shader uniform values, spoken sound paths and the mocked music objects,
 * and are cleared or filled by the tests as they go.
 */
package vlad.games.luxuryclock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.utils.Timer;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static vlad.games.luxuryclock.Assets.ClockParts.CLOCK;
import static vlad.games.luxuryclock.Assets.ClockParts.HOUR;
import static vlad.games.luxuryclock.Assets.ClockParts.MINUTE;
import static vlad.games.luxuryclock.Assets.ClockParts.SECOND;
import static vlad.games.luxuryclock.ClockPlaces.Places.BRIGHTNESS_MENU;
import static vlad.games.luxuryclock.ClockPlaces.Places.SELECT_CLOCK_MENU;
import static vlad.games.luxuryclock.ClockPlaces.Places.SETTINGS_MENU;
import static vlad.games.luxuryclock.ClockPlaces.Places.STOPWATCH;
import static vlad.games.luxuryclock.ClockPlaces.Places.STOPWATCH_MENU;

/**
 * One test for each job of the game, started as the desktop start does.
 */
public class GameJobsTest extends GameTestBase {

    @Test
    public void startLoadsTheSavedStateBehindTheLoadingClock() {
        // Twenty-six comma-separated settings; the first is the clock face index and the second
        // the landscape flag.
        local("savedcfg.txt").writeString("2,false,0,0.0,false,false,false,false,false,false,false,false,"
                + "0.0,0.0,0.0,0.0,0.0,0.0,0.0,true,true,true,0.0,false,true,1.0", false);
        local("savedstopwatch.txt").writeString("3723000,true,1000", false);
        start(null);
        assertTrue(game.getAssets().getManagerLoad().isLoaded("clockload/minute.png"));
        assertEquals(2, cfg().getClockFaceIndex());
        assertFalse(cfg().isLandscape());
        // Face indexes count from 0 while the texture files count from 1, so index 2 loads
        // clock_03.png.
        assertSame(loaded("clock_03.png"), onGame(() -> texture(part(CLOCK))));
        // The stopwatch file's third field becomes lStopwatchLastTime.
        assertEquals(1000, clock().getStopwatch().lStopwatchLastTime);
    }

    @Test
    public void handsShowTheCurrentTime() {
        while (Calendar.getInstance().get(Calendar.SECOND) > 54) sleep(200);
        start(null);
        sleep(1700);
        Calendar now = Calendar.getInstance();
        int mm = now.get(Calendar.MINUTE);
        // Hands turn clockwise, which here means negative rotation at 6 degrees per minute; for
        // example, minute 15 gives -90.
        assertEquals(-mm * 6f, rotation(MINUTE), 0.01f);
        // 12:00 turns the hour hand to -360, the same place on the dial as 0.
        assertEquals(0f, (rotation(HOUR) + (now.get(Calendar.HOUR) + mm / 60f) * 30f) % 360f, 0.01f);
        // The second hand turns on its sub-dial, smoothly or in steps.
        assertEquals(-230f, onGame(() -> part(SECOND).getY() + part(SECOND).getOriginY()), 0.01f);
        // The smooth second hand is on by default, so at least one of the five samples falls
        // between marks.
        assertTrue(sampleSecondHand().stream().anyMatch(r -> !onMark(r)));
        click("btnSmoothSecond");
        sleep(1100);
        // After the toggle and a 1.1 s wait, the hand jumps from mark to mark only.
        assertTrue(sampleSecondHand().stream().allMatch(GameJobsTest::onMark));
    }

    private static boolean onMark(float rotation) {
        // A rotation is on a mark when it is a whole multiple of 6 within 0.001; for example, -84
        // gives exactly -14 steps, while -85 gives about -14.17 and fails.
        return Math.abs(rotation / 6 - Math.round(rotation / 6)) < 0.001f;
    }

    private java.util.List<Float> sampleSecondHand() {
        // Five samples 170 ms apart span about 0.85 s, long enough for a smooth hand to be caught
        // between marks.
        Float[] samples = new Float[5];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = rotation(SECOND);
            sleep(170);
        }
        return Arrays.asList(samples);
    }

    @Test
    public void touchesOpenAndCloseTheSettingsThatAlsoCloseThemselves() {
        start(null);
        Actor settings = actor("btnSettings");
        touch(600, 540);
        assertEquals(SETTINGS_MENU, places().getCurrentPlace());
        // The settings panel is the parent of btnSettings; it is hidden whenever the clock place
        // is shown.
        assertTrue(settings.getParent().isVisible());
        touch(1000, 540);
        assertEquals(ClockPlaces.Places.CLOCK, places().getCurrentPlace());
        assertFalse(settings.getParent().isVisible());
        // This touch reopens the settings, and after 4.5 s they are still open; waitFor then sees
        // them close themselves.
        touch(1000, 540);
        sleep(4500);
        assertEquals(SETTINGS_MENU, places().getCurrentPlace());
        waitFor(() -> places().getCurrentPlace() == ClockPlaces.Places.CLOCK);
    }

    @Test
    public void pickerLoadsAnotherFaceAndClosesOnATouchInTheMiddle() {
        start(null);
        click("btnSettings");
        waitFor(() -> places().getCurrentPlace() == SELECT_CLOCK_MENU);
        for (int face = 0; face < 8; face++) assertNotNull(mini(face));
        // Counts the managed shader programs before the face changes, so the count afterwards
        // shows whether the old face's shader was released.
        int shaders = onGame(ShaderProgram::getNumManagedShaderPrograms);
        click(mini(3));
        waitFor(() -> game.getScreen() == clock() && texture(part(CLOCK)) == loaded("clock_04.png"));
        // The old face's shader is released with it.
        assertEquals(shaders, (int) onGame(ShaderProgram::getNumManagedShaderPrograms));
        // The saved settings now start with face index 3, the picker entry that was clicked.
        assertTrue(local("savedcfg.txt").readString().startsWith("3,"));
        click("btnSettings");
        waitFor(() -> places().getCurrentPlace() == SELECT_CLOCK_MENU);
        touch(960, 540);
        assertEquals(ClockPlaces.Places.CLOCK, places().getCurrentPlace());
    }

    @Test
    public void rotateTurnsTheFaceToPortraitAndBack() {
        start(null);
        Actor face = onGame(() -> clock().getClockFace().getGroup().getChildren().first());
        click("btnRotate");
        assertFalse(cfg().isLandscape());
        // Turning to portrait rotates the face's first child to 90 degrees through an animation,
        // hence the wait.
        waitFor(() -> face.getRotation() == 90f);
        click("btnRotate");
        waitFor(() -> face.getRotation() == 0f);
    }

    @Test
    public void brightnessSliderGoesToThePlatform() {
        AndroidInterface platform = mock(AndroidInterface.class);
        when(platform.getBrightness()).thenReturn(120);
        start(platform);
        click("btnBrightness");
        assertEquals(BRIGHTNESS_MENU, places().getCurrentPlace());
        Slider slider = slider("imgLamp", 0);
        // The slider starts from the platform's reported brightness on a 0 to 255 scale.
        assertEquals(120f, slider.getValue(), 0f);
        assertEquals(255f, slider.getMaxValue(), 0f);
        run(() -> slider.setValue(200));
        // Slider changes go to the platform with true as the second argument.
        verify(platform).setBrightness(200, true);
        run(() -> slider.setValue(0));
        verify(platform).toastEconomyModeOn();
        // At zero the slider switches to the skin's grayed style and the platform shows the
        // economy-mode toast.
        assertSame(clock().getSkinFile().get("grayed", Slider.SliderStyle.class), slider.getStyle());
    }

    @Test
    public void moveDriftsTheFaceAndZeroStopsIt() {
        start(null);
        click("btnMove");
        Slider slider = slider("imgMove", 0);
        Group face = clock().getClockFace().getGroup();
        run(() -> slider.setValue(50));
        sleep(2500);
        // At speed 50 the face drifts more than 40 units right of the screen centre within 2.5 s.
        assertTrue(onGame(face::getX) > Consts.SCREEN_WIDTH_HALF + 40);
        run(() -> slider.setValue(0));
        // Setting the speed back to zero returns the face exactly to the centre.
        waitFor(() -> face.getX() == Consts.SCREEN_WIDTH_HALF);
    }

    @Test
    public void effectsGoToTheFaceShaderAndComeBackAfterAFaceChange() {
        start(null);
        click("btnEffects");
        click("btnRainEffect");
        Slider rain = slider("btnRainEffect", 0);
        run(() -> rain.setValue(0.5f));
        assertTrue(cfg().isRainEnabled());
        // Emptying the record means only uniforms set after the change can satisfy the wait below.
        uniforms.clear();
        waitFor(() -> uniforms.containsKey("u_rain_value"));
        assertEquals(1, uniforms.get("u_is_rain"));
        // Rain is sent as a flag set to 1 plus the slider value.
        assertEquals(0.5f, uniforms.get("u_rain_value").floatValue(), 0.001f);
        Label fps = (Label) onGame(() -> ((Group) clock().getStageMain().getRoot().findActor("btnRainEffect").getParent())
                .getChildren().select(a -> a instanceof Label).iterator().next());
        // An FPS label next to the rain button starts showing text once effects run.
        waitFor(() -> fps.getText().toString().startsWith("FPS:"));

        click("btnSettings");
        waitFor(() -> places().getCurrentPlace() == SELECT_CLOCK_MENU);
        click(mini(1));
        waitFor(() -> game.getScreen() == clock() && texture(part(CLOCK)) == loaded("clock_02.png"));
        uniforms.clear();
        // After the face changes to the one at index 1, the new face's shader gets the rain flag
        // again, so enabled effects are carried over.
        waitFor(() -> uniforms.containsKey("u_is_rain"));
        assertEquals(1, uniforms.get("u_is_rain"));
    }

    @Test
    public void voicePanelSetsTheIntervalAndTheTimeIsSpokenInEitherLanguage() throws Exception {
        AndroidInterface platform = mock(AndroidInterface.class);
        when(platform.isEnglish()).thenReturn(true);
        start(platform);
        // Empties every task scheduled on the libGDX Timer before the voice panel is opened.
        run(() -> Timer.instance().clear());
        click("btnVoice");
        // Opening the panel toasts the current interval, and moving the interval slider to 1
        // toasts every_5.
        verify(platform).toastVoice("every_1");
        Slider interval = slider("imgVoice", 0);
        Slider volume = slider("imgVoice", 1);
        run(() -> interval.setValue(1));
        verify(platform).toastVoice("every_5");
        run(() -> volume.setValue(0.3f));
        mockAudio();
        speak(14, 24, 0); // outside the interval: the next window is open
        speak(14, 25, 0);
        speak(14, 25, 4); // a second tick in the same window speaks no second time
        // A spoken time at 14:25 is four clips: the hour number, an hour word clip, the minute
        // number and a minute word clip, all under the English folder.
        assertEquals(Arrays.asList("sounds/eng/14.ogg", "sounds/eng/hour_2.ogg", "sounds/eng/25.ogg",
                "sounds/eng/minute_2.ogg"), clips);
        assertEquals(0.3f, cfg().getVolume(), 0.001f);
        // The first clip plays at the volume set on the slider.
        verify(musics.get(0)).setVolume(cfg().getVolume());
        verify(musics.get(0)).play();
        click("btnEnglish");
        // Switching language and speaking at 14:26, outside the interval, opens the next window,
        // and the clear then keeps only the 14:30 clips.
        speak(14, 26, 0);
        clips.clear();
        speak(14, 30, 0);
        assertEquals(Arrays.asList("sounds/rus/14.ogg", "sounds/rus/hour_5.ogg", "sounds/rus/30.ogg",
                "sounds/rus/minute_5.ogg"), clips);
    }

    @Test
    public void togglesSetTheirSettingsAndNoSmoothDropsTheFrameRate() {
        AndroidInterface platform = mock(AndroidInterface.class);
        when(platform.isEnglish()).thenReturn(true);
        start(platform);
        click("btnSound");
        // Each toggle flips its setting and shows the matching Off toast on the platform.
        assertFalse(cfg().isSound());
        verify(platform).toastSoundOff();
        click("btnEnglish");
        assertFalse(cfg().isEnglish());
        verify(platform).toastEnglishOff();
        click("btnSmoothSecond");
        assertFalse(cfg().isSmoothSecond());
        verify(platform).toastSmoothSecondOff();
        click("btnWatchingCharge");
        assertTrue(cfg().isWatchingCharge());
        // Watching the charge goes to the platform with true as the second argument.
        verify(platform).setWatchingCharge(true);
        click("btnSmooth");
        assertFalse(cfg().isSmooth());
        verify(platform).toastSmoothOff();
        assertTrue(onGame(clock()::isMaxFps));
        // Turning smoothing off first keeps the maximum frame rate for a while and then drops it.
        waitFor(() -> !clock().isMaxFps());
    }

    @Test
    public void stopwatchCountsPausesSpeaksResetsAndKeepsItsState() throws InterruptedException {
        local("savedstopwatch.txt").writeString("20000,true,1000", false);
        start(null);
        Stopwatch stopwatch = clock().getStopwatch();
        click("btnStopwatch");
        assertEquals(STOPWATCH_MENU, places().getCurrentPlace());
        click("btnStartPause");
        sleep(3200);
        // After about 3.2 s of counting, the second hand is at least two 6-degree marks past zero.
        assertTrue(rotation(SECOND) <= -12f);
        touch(1000, 540);
        assertEquals(STOPWATCH, places().getCurrentPlace());
        // Touching the screen while the stopwatch runs hides its menu, and a second touch brings
        // it back.
        assertFalse(stopwatch.tblMenuStopwatch.isVisible());
        touch(1000, 540);
        assertEquals(STOPWATCH_MENU, places().getCurrentPlace());

        mockAudio();
        click("btnStartPause");
        assertTrue(stopwatch.isPausedStopwatch);
        // Some 23 s: twenty, then the ones once it ends.
        assertEquals(2, clips.size());
        assertEquals("sounds/eng/20.ogg", clips.get(1));
        ArgumentCaptor<Music.OnCompletionListener> tensDone = ArgumentCaptor.forClass(Music.OnCompletionListener.class);
        verify(musics.get(1)).setOnCompletionListener(tensDone.capture());
        // The test fires the tens clip's completion by hand; only then does the clip at index 0
        // play.
        run(() -> tensDone.getValue().onCompletion(musics.get(1)));
        verify(musics.get(0)).play();
        click("btnReset");
        // Reset returns both hands to zero, through an animation.
        waitFor(() -> part(SECOND).getRotation() == 0f && part(MINUTE).getRotation() == 0f);

        click("btnStartPause");
        click("btnBack");
        assertEquals(SETTINGS_MENU, places().getCurrentPlace());
        long counted = clock().getStopwatch().lStopwatchLastTime;
        stop();
        start(null);
        assertFalse(clock().getStopwatch().isPausedStopwatch);
        // After a stop and a new start, the running state, the counted time and the checked start
        // button come back from the saved file.
        assertEquals(counted, clock().getStopwatch().lStopwatchLastTime);
        assertTrue(((Button) actor("btnStartPause")).isChecked());
    }

    @Test
    public void likeOpensTheStorePageInTheLanguage() {
        start(null);
        Net net = mock(Net.class);
        Gdx.net = net;
        click("btnLike");
        // The store page is opened with a language parameter that follows the English setting.
        verify(net).openURI("https://play.google.com/store/apps/details?id=vlad.games.luxuryclock&hl=en");
        click("btnEnglish");
        click("btnLike");
        verify(net).openURI("https://play.google.com/store/apps/details?id=vlad.games.luxuryclock&hl=ru");
    }

    @Test
    public void quitSavesThenExitsOrAsksThePlatform() {
        start(null);
        click("btnQuitApp");
        // Without a platform, quitting saves and stops the game itself.
        waitFor(() -> !isRunning());
        assertTrue(local("savedcfg.txt").exists());

        // Deleting the files first means the second exists check proves that a new save was made.
        deleteSavedFiles();
        AndroidInterface platform = mock(AndroidInterface.class);
        start(platform);
        click("btnQuitApp");
        // With a platform, quitting is handed to the platform, and the settings are still saved.
        verify(platform).quitApp();
        assertTrue(local("savedcfg.txt").exists());
    }

    @Test
    public void allSettingsRoundTripThroughTheFile() {
        // Headless file access lets ClockCfg read and write files without starting the game.
        Gdx.files = new HeadlessFiles();
        LuxuryClockGame owner = new LuxuryClockGame(mock(AndroidInterface.class));
        ClockCfg saved = new ClockCfg(owner);
        saved.init();
        saved.saveCfg();
        String defaults = local("savedcfg.txt").readString();
        saved.setClockFaceIndex(5);
        saved.setLandscape(false);
        saved.setBrightness(77, false);
        saved.setMoveAnimation(12);
        saved.setRainEnabled(true);
        saved.setBloomEnabled(true);
        saved.setFireEnabled(true);
        saved.setHsvEnabled(true);
        saved.setInvertEnabled(true);
        saved.setSepiaEnabled(true);
        saved.setGrayscaleEnabled(true);
        saved.setAnimationEnabled(true);
        saved.setRainValue(0.1f);
        saved.setBloomValue(0.2f);
        saved.setFireValue(0.3f);
        saved.setHsvValue(0.4f);
        saved.setInvertValue(0.5f);
        saved.setSepiaValue(0.6f);
        saved.setGrayscaleValue(0.7f);
        saved.setSmooth(false);
        saved.setEnglish(true);
        saved.setSound(false);
        saved.setVoice(3);
        saved.setWatchingCharge(true, false);
        saved.setSmoothSecond(false);
        saved.setVolume(0.4f);
        saved.saveCfg();
        String written = local("savedcfg.txt").readString();

        ClockCfg loaded = new ClockCfg(owner);
        loaded.init();
        loaded.loadCfg();
        loaded.saveCfg();
        // Loading the written file into a new config and saving it again must give the same text,
        // so every field survives the round trip.
        assertEquals(written, local("savedcfg.txt").readString());
        String[] before = defaults.split(","), after = written.split(",");
        // Each of the 26 fields differs from its default, which shows that every setter above
        // writes its own field in the file.
        for (int i = 0; i < 26; i++) assertNotEquals("field " + i, before[i], after[i]);
    }
}
