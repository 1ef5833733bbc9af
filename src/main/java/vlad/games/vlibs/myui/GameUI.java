package vlad.games.vlibs.myui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

/**
 * Sizes of the virtual screen the game lays its stages out on.
 */
public class GameUI {
    private static final String TAG = "__DEBUG__ GameUI";
    private static DebugGdx debug = new DebugGdx(false, TAG);
    private static int screenWidth;
    private static int screenHeight;

    public static void setDebug(boolean isDebug) {
        debug = new DebugGdx(isDebug, TAG);
    }

    /**
     * The base size widened or heightened to the aspect ratio of the screen, never smaller than
     * the base in either direction. For example, 1920x1080 on a 4:3 screen gives 1920x1440, and on
     * a 2:1 screen 2160x1080. A screen that reports no size keeps the base.
     */
    public static Vector2 aspectRatioScreen(Vector2 base) {
        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight();
        Vector2 size = new Vector2(base);
        if (width > 0 && height > 0) {
            float aspect = width / height;
            if (aspect > base.x / base.y) size.x = base.y * aspect;
            else size.y = base.x / aspect;
        }
        debug.write("aspectRatioScreen(), screen:%sx%s, size:%s", width, height, size);
        return size;
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
}
