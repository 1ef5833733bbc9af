/*
 * Checks clock rules in three ways. Three tests build ClockController or Stopwatch around Mockito
 * mocks of the clock screen, face and places, so no game loop runs. One test loads a real ClockCfg
 * from a file, and the last starts the whole game through GameTestBase and drives it by taps.
 * controller() is the shared setup: it wires the parent mock to the face, the places and a freshly
 * initialised ClockCfg, registers a ShaderImage for each hand, and only then builds the
 * controller.
 */
package vlad.games.luxuryclock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.TimeUtils;

import org.junit.Test;

import vlad.games.vlibs.myui.AssetImage;
import vlad.games.vlibs.myui.ShaderImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static vlad.games.luxuryclock.ClockPlaces.Places.EFFECTS_MENU;
import static vlad.games.luxuryclock.ClockPlaces.Places.SETTINGS_MENU;

/**
 * The rules the game's jobs rest on.
 */
public class GameRulesTest extends GameTestBase {
    /**
     * These are fields so that controller() and the test bodies stub and verify the same objects;
     * JUnit makes a new test instance, and so new mocks, for each test.
     */
    private final LuxuryClock parent = mock(LuxuryClock.class);
    private final ClockFace face = mock(ClockFace.class);
    private final ClockPlaces places = mock(ClockPlaces.class);
    /**
     * Set by each controller() call; the move test changes it after the controller is built.
     */
    private ClockCfg clockCfg;

    /** A controller on a face of mock parts, outside a running game. */
    private ClockController controller() {
        LuxuryClockGame owner = mock(LuxuryClockGame.class);
        // A real config on a mock game, initialised before the owner hands it out, so the
        // controller reads whatever values init() leaves.
        clockCfg = new ClockCfg(owner);
        clockCfg.init();
        when(owner.getClockCfg()).thenReturn(clockCfg);
        when(parent.getLuxuryClockGame()).thenReturn(owner);
        when(parent.getClockFace()).thenReturn(face);
        when(parent.getClockPlaces()).thenReturn(places);
        when(places.getCurrentPlace()).thenReturn(ClockPlaces.Places.CLOCK);
        hand(Assets.ClockParts.HOUR);
        hand(Assets.ClockParts.MINUTE);
        hand(Assets.ClockParts.SECOND);
        // Every stub is in place before the constructor and init() run, so anything they ask of
        // the parent or face already has an answer.
        ClockController controller = new ClockController(parent);
        controller.init();
        return controller;
    }

    /**
     * Registers one hand: a ShaderImage on a mock texture, wrapped in a mock AssetImage that
     * face.find returns for the part's enum name, the same string the tests later pass to find.
     */
    private ShaderImage hand(Assets.ClockParts part) {
        ShaderImage image = new ShaderImage(mock(Texture.class));
        AssetImage assetImage = mock(AssetImage.class);
        when(assetImage.getImage()).thenReturn(image);
        when(face.find(part.name())).thenReturn(assetImage);
        return image;
    }

    @Test
    public void handsKeepTurningForwardOverTheWrapFrom59To0() {
        ClockController controller = controller();
        ShaderImage second = face.find("SECOND").getImage();
        ShaderImage minute = face.find("MINUTE").getImage();
        controller.processClock(10, 59, 59);
        second.act(1f);
        minute.act(1f);
        // At 10:59:59, one second of animation leaves the second hand a mark past 59 × 6 = 354, at
        // -360, and the minute hand at 59 × 6 = 354; the angles run negative.
        assertEquals(-360f, second.getRotation(), 0f);
        assertEquals(-354f, minute.getRotation(), 0f);
        // The new time reads 0 for both minute and second, numerically behind both current angles,
        // so a target taken straight from the time would swing the hands back.
        controller.processClock(11, 0, 0);
        for (ShaderImage hand : new ShaderImage[] {second, minute}) {
            hand.act(0f);
            hand.act(0.25f);
        }
        // Halfway the smooth hands are between the old and the new mark, not turning back round the dial.
        assertEquals(-1.5f, second.getRotation(), 0.01f);
        // -357 is midway between the minute hand's old -354 and its new mark at -360; the second
        // hand, which was at -360, goes on from 0, the same place on the dial.
        assertEquals(-357f, minute.getRotation(), 0.01f);
    }

    @Test
    public void moveStopsExactlyAtTheEdgeThenTurnsBack() {
        ClockController controller = controller();
        // The face group spans 960 and starts at 957, so only 3 units remain before its edge.
        when(face.getGroupWidth()).thenReturn(960f);
        when(face.getGroupStartX()).thenReturn(957f);
        clockCfg.setMoveAnimation(5);
        controller.setMoveAnimation(5);
        controller.doMoveAnimation();
        // A full step of 5 would pass the edge, so the move is cut to 960 - 957 = 3.
        verify(face).moveBy(3f, 0f, 1, Interpolation.linear);
        controller.doMoveAnimation();
        // The mocked start X is still 957, yet the step now goes back by the full 5, so the
        // reversal comes from state the controller holds, not from the face's position.
        verify(face).moveBy(-5f, 0f, 1, Interpolation.linear);
    }

    @Test
    public void stopwatchDoesNotCountWhilePaused() {
        ClockController controller = mock(ClockController.class);
        when(parent.getClockController()).thenReturn(controller);
        Stopwatch stopwatch = new Stopwatch(parent);
        // Moves the last-time mark 5 seconds into the past while the stopwatch is paused.
        stopwatch.lStopwatchLastTime -= 5000;
        stopwatch.updateStopwatch(false);
        verify(controller, never()).processClock(anyInt(), anyInt(), anyInt());
        stopwatch.updateStopwatch(true);
        // The forced update shows 0:00:00 although the mark is 5 seconds old, so paused time is
        // not counted.
        verify(controller).processClock(0, 0, 0);

        stopwatch.isPausedStopwatch = false;
        stopwatch.lStopwatchLastTime = TimeUtils.millis() - 65000;
        stopwatch.updateStopwatch(false);
        // Running with a mark 65 000 ms back gives 65 s, that is 0 h 1 min 5 s.
        verify(controller).processClock(0, 1, 5);
    }

    @Test
    public void settingsFileWithTooFewFieldsGivesDefaults() {
        // Local files now resolve in the working directory, where deleteSavedFiles has just
        // removed any settings file.
        Gdx.files = new HeadlessFiles();
        LuxuryClockGame owner = new LuxuryClockGame(null);
        // Four comma-separated fields, with 4 first and 7.0 last, yet the checks below see 0,
        // landscape and 0, so a short file yields defaults instead of being read field by field.
        local("savedcfg.txt").writeString("4,false,0,7.0", false);
        ClockCfg loaded = new ClockCfg(owner);
        loaded.init();
        loaded.loadCfg();
        assertEquals(0, loaded.getClockFaceIndex());
        assertTrue(loaded.isLandscape());
        assertEquals(0f, loaded.getMoveAnimation(), 0f);
    }

    @Test
    public void effectsPanelClosesOnlyOnATouchRightOfItself() {
        start(null);
        click("btnEffects");
        // A touch at x = 600 leaves the panel open; one at x = 900, right of it, closes it and
        // returns to the settings menu it was opened from.
        touch(600, 540);
        assertEquals(EFFECTS_MENU, places().getCurrentPlace());
        touch(900, 540);
        assertEquals(SETTINGS_MENU, places().getCurrentPlace());
    }
}
