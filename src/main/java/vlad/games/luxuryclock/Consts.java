package vlad.games.luxuryclock;

import com.badlogic.gdx.math.Interpolation;

/**
 * Layout sizes of the virtual screen. The sizes are widened to the screen's aspect in
 * LuxuryClockGame.create() and the derived values are set in LuxuryClock.create().
 */
class Consts {
    static int SCREEN_WIDTH = 1920;
    static int SCREEN_HEIGHT = 1080;
    static float SCREEN_WIDTH_HALF = SCREEN_WIDTH / 2f;
    static float SCREEN_HEIGHT_HALF = SCREEN_HEIGHT / 2f;
    static float TABLE_RIGHT = SCREEN_WIDTH - 430f;
    static final Interpolation interLinear = Interpolation.linear;
}
