/*
 * Describes the clock app's assets and loads them through two libGDX AssetManagers. managerLoad is
 * filled synchronously by loadClockLoad with the small loading-screen clock. manager receives what
 * load queues: the UI skin, eight preview images and one chosen clock face. Each face is one row
 * in four parallel tables (texture paths, group offsets, origin points, origin offsets), with
 * columns in ClockParts order. loadClock copies the chosen row into EnumMaps keyed by ClockParts,
 * and the part getters read only those maps, so they return null until load has run.
 */
package vlad.games.luxuryclock;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.EnumMap;

import vlad.games.vlibs.myui.AssetImage;
import vlad.games.vlibs.myui.DebugGdx;

class Assets {
    private static final String TAG = "__DEBUG__ Assets";
    static final String UISKIN = "uiskin.json";
    static final String SHADER_VTX_CLOCK = "shaders/vtx_main.glsl";
    static final String SHADER_FRG_CLOCK = "shaders/frg_main.glsl";
    static final int MTX_ROW = 2;
    static final int MTX_COL = 4;

    /**
     * Loading-screen clock parts in ClockParts order. The empty SECOND entry is never queued for
     * loading, but loadClockLoad still maps it, so getClockAsset-style lookups through
     * getClockLoadAsset(SECOND) return the empty string.
     */
    private static final String[] CLOCK_LOAD = {
            "clockload/clock.png",
            "clockload/hour.png",
            "clockload/minute.png",
            "",
    };
    /**
     * Texture paths of the first face, one per ClockParts constant in declaration order. Every
     * face row must keep this order and have at most four entries, because loadClock maps position
     * i to ClockParts.values()[i].
     */
    private static final String[] CLOCK_MG01 = {
            "clock_01.png",
            "hour_01.png",
            "minute_01.png",
            "second_01.png",
    };
    private static final String[] CLOCK_MG02 = {
            "clock_02.png",
            "hour_02.png",
            "minute_02.png",
            "second_02.png",
    };
    private static final String[] CLOCK_MG03 = {
            "clock_03.png",
            "hour_03.png",
            "minute_03.png",
            "second_03.png",
    };
    private static final String[] CLOCK_MG04 = {
            "clock_04.png",
            "hour_04.png",
            "minute_04.png",
            "second_04.png",
    };
    private static final String[] CLOCK_MG05 = {
            "clock_05.png",
            "hour_05.png",
            "minute_05.png",
            "second_05.png",
    };
    private static final String[] CLOCK_MG06 = {
            "clock_06.png",
            "hour_06.png",
            "minute_06.png",
            "second_06.png",
    };
    private static final String[] CLOCK_MG07 = {
            "clock_07.png",
            "hour_07.png",
            "minute_07.png",
            "second_07.png",
    };
    /**
     * This face has no second hand: its SECOND path is empty, and the matching offsetGroupPos and
     * offsetOrigin entries are null. With this face selected, the SECOND getters return an empty
     * string or null.
     */
    private static final String[] CLOCK_MG08 = {
            "clock_08.png",
            "hour_08.png",
            "minute_08.png",
            "",
    };
    /**
     * Faces are selected by index 0 to 7, and the same index reads offsetGroupPos, originPoint and
     * offsetOrigin, so the row order must match across all four tables.
     */
    private static final String[][] CLOCKS = {
            CLOCK_MG01,
            CLOCK_MG02,
            CLOCK_MG03,
            CLOCK_MG04,
            CLOCK_MG05,
            CLOCK_MG06,
            CLOCK_MG07,
            CLOCK_MG08,
    };

    /**
     * Position offsets per face and part, returned by getOffsetGroupPos. The Vector2 objects are
     * handed out as they are, so a caller that modifies one also changes what later reads return.
     */
    private static final Vector2[][] offsetGroupPos = new Vector2[][]{
            {   new Vector2(0f, 0f),
                    new Vector2(-2f, 0f),
                    new Vector2(-2f, 0f),
                    new Vector2(0f, -230f) },
                    {   new Vector2(0f, 0f),
                    new Vector2(0f, 0f),
                    new Vector2(0f, 0f),
                    new Vector2(0f, -230f) },
                    {   new Vector2(0f, 0f),
                    new Vector2(-5f, -3f),
                    new Vector2(-5f, -3f),
                    new Vector2(-3f, -233f) },
                    {   new Vector2(0f, 0f),
                    new Vector2(2f, 3f),
                    new Vector2(2f, 3f),
                    new Vector2(2f, -242f) },
                    {   new Vector2(0f, 0f),
                    new Vector2(2f, 3f),
                    new Vector2(2f, 3f),
                    new Vector2(2f, -240f) },
                    {   new Vector2(0f, 0f),
                    new Vector2(0f, 0f),
                    new Vector2(0f, 0f),
                    new Vector2(0f, -234f) },
                    {   new Vector2(0f, 0f),
                    new Vector2(0f, 0f),
                    new Vector2(0f, 0f),
                    new Vector2(0f, -232f) },
                    {
                    new Vector2(0f, 0f), //часы
                    new Vector2(1f, 0f), //часовая стрелка
                    new Vector2(1f, 0f), //минутная
                    null //секундная
            }
    };

    /**
     * The ordinal order CLOCK, HOUR, MINUTE, SECOND is the column order of every table in this
     * class.
     */
    public enum ClockParts {
        CLOCK, HOUR, MINUTE, SECOND
    }

    /**
     * Origin anchor per face and part: in every row the dial uses its middle centre and each hand
     * its bottom centre.
     */
    private static final AssetImage.OriginPoint[][] originPoint = {
            {
                    AssetImage.OriginPoint.MIDDLE_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER
            },
            {
                    AssetImage.OriginPoint.MIDDLE_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER
            },
            {
                    AssetImage.OriginPoint.MIDDLE_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER
            },
            {
                    AssetImage.OriginPoint.MIDDLE_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER
            },
            {
                    AssetImage.OriginPoint.MIDDLE_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER
            },
            {
                    AssetImage.OriginPoint.MIDDLE_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER
            },
            {
                    AssetImage.OriginPoint.MIDDLE_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER
            },
            {
                    AssetImage.OriginPoint.MIDDLE_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER,
                    AssetImage.OriginPoint.BOTTOM_CENTER
            }
    };

    /**
     * Origin offsets paired with originPoint and read by getOffsetOrigin. The values differ per
     * face; for example, HOUR is 87 on faces 0 to 2 but 51 on face 3.
     */
    private static final Vector2[][] offsetOrigin = {
            {
                    new Vector2(0f, 0f),
                    new Vector2(0, 87f),
                    new Vector2(0, 88f),
                    new Vector2(0f, 42f)
            },
            {
                    new Vector2(0f, 0f),
                    new Vector2(0f, 87f),
                    new Vector2(0f, 88f),
                    new Vector2(0f, 42f)
            },
            {
                    new Vector2(0f, 0f),
                    new Vector2(0f, 87f),
                    new Vector2(0f, 88f),
                    new Vector2(0f, 42f)
            },
            {
                    new Vector2(0f, 0f),
                    new Vector2(0f, 51f),
                    new Vector2(0f, 152f),
                    new Vector2(0f, 68f)
            },
            {
                    new Vector2(0f, 0f),
                    new Vector2(0f, 50f),
                    new Vector2(0f, 155f),
                    new Vector2(0f, 70f)
            },
            {
                    new Vector2(0f, 0f),
                    new Vector2(0f, 49f),
                    new Vector2(0f, 151f),
                    new Vector2(0f, 66f)
            },
            {
                    new Vector2(0f, 0f),
                    new Vector2(0f, 48f),
                    new Vector2(0f, 153f),
                    new Vector2(0f, 68f)
            },
            {
                    new Vector2(0f, 0f),
                    new Vector2(0f, 38f),
                    new Vector2(0f, 131f),
                    null
            }
    };

    private static final String CLOCKS_MINI_DIR = "clocks_mini";
    /**
     * Preview images of the eight faces, turned into paths under CLOCKS_MINI_DIR by
     * getClocksMiniIndex.
     */
    private static final String[] CLOCKS_MINI = {
            "clock_01.png",
            "clock_02.png",
            "clock_03.png",
            "clock_04.png",
            "clock_05.png",
            "clock_06.png",
            "clock_07.png",
            "clock_08.png"
    };

    /**
     * Not final because dispose sets both managers to null.
     */
    private AssetManager manager = new AssetManager();
    private AssetManager managerLoad = new AssetManager();
    private final DebugGdx debug = new DebugGdx(false, TAG);
    private final EnumMap<ClockParts, String> mapClockLoadParts = new EnumMap<ClockParts, String>(ClockParts.class);
    private final EnumMap<ClockParts, String> mapClockParts = new EnumMap<ClockParts, String>(ClockParts.class);
    private final EnumMap<ClockParts, Vector2> mapOffsetGroupPos = new EnumMap<ClockParts, Vector2>(ClockParts.class);
    private final EnumMap<ClockParts, AssetImage.OriginPoint> mapOriginPoint = new EnumMap<ClockParts, AssetImage.OriginPoint>(ClockParts.class);
    private final EnumMap<ClockParts, Vector2> mapOffsetOrigin = new EnumMap<ClockParts, Vector2>(ClockParts.class);

    /**
     * Queues each non-empty CLOCK_LOAD texture with linear filtering and records every path by
     * part. It then blocks in finishLoading, so the textures are ready in managerLoad when the
     * call returns.
     */
    void loadClockLoad() {
        TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;
        for (int i = 0; i < CLOCK_LOAD.length; i++) {
            if (!CLOCK_LOAD[i].isEmpty()) managerLoad.load(CLOCK_LOAD[i], Texture.class, parameter);
            mapClockLoadParts.put(ClockParts.values()[i], CLOCK_LOAD[i]);
        }
        managerLoad.finishLoading();
    }

    /**
     * Queues the skin, all eight preview textures and the parts of the chosen face without waiting
     * for them; the caller must drive manager with update or finishLoading before reading them.
     * Returns the index actually used, so 12 comes back as 0.
     */
    int load(int index) { //возвращает новый индекс
        TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;
        manager.load(UISKIN, Skin.class);
        for(int i = 0; i < CLOCKS_MINI.length; i++) {
            manager.load(getClocksMiniIndex(i), Texture.class, parameter);
        }

        index = loadClock(index, parameter);

        // Registers manager with Texture so that managed textures it loaded are reloaded by it
        // after the graphics context is lost.
        Texture.setAssetManager(manager);

        return index;
    }

    /**
     * Selects one face row and fills the four part maps from it. Each call overwrites the maps, so
     * the getters always reflect the last face loaded.
     */
    private int loadClock(int index, TextureLoader.TextureParameter parameter) {
        // Any index outside 0..7, such as -1 or 8, falls back to face 0 instead of throwing.
        if(index < 0 || index >= CLOCKS.length) {
            index = 0;
        }

        for (int i = 0; i < CLOCKS[index].length; i++) {
            // An empty path means the face has no such part: nothing is queued, but the empty
            // string is still stored for getClockAsset to return.
            if (!CLOCKS[index][i].isEmpty()) {
                manager.load(CLOCKS[index][i], Texture.class, parameter);
            }
            mapClockParts.put(ClockParts.values()[i], CLOCKS[index][i]);
            mapOffsetGroupPos.put(ClockParts.values()[i], offsetGroupPos[index][i]);
            mapOriginPoint.put(ClockParts.values()[i], originPoint[index][i]);
            mapOffsetOrigin.put(ClockParts.values()[i], offsetOrigin[index][i]);
        }

        return index;
    }

    AssetManager getManager() {
        return manager;
    }

    AssetManager getManagerLoad() {
        return managerLoad;
    }

    Vector2 getOffsetGroupPos(ClockParts part) {
        return mapOffsetGroupPos.get(part);
    }

    AssetImage.OriginPoint getOriginPoint(ClockParts part) {
        return mapOriginPoint.get(part);
    }

    Vector2 getOffsetOrigin(ClockParts part) {
        return mapOffsetOrigin.get(part);
    }

    String getClockAsset(ClockParts part) {
        return mapClockParts.get(part);
    }

    String getClockLoadAsset(ClockParts part) {
        return mapClockLoadParts.get(part);
    }

    /**
     * Index 0 yields clocks_mini/clock_01.png; an out-of-range index yields an empty string
     * instead of an exception.
     */
    String getClocksMiniIndex(int index) {
        if(index >= 0 && index < CLOCKS_MINI.length) {
            return CLOCKS_MINI_DIR + "/" + CLOCKS_MINI[index];
        }
        else return "";
    }


    /**
     * Unloads everything from both managers and keeps them usable for new loads. It dereferences
     * both fields, so it must not run after dispose.
     */
    void clearManagers() {
        debug.write("clearManagers()");
        managerLoad.clear();
        manager.clear();
    }

    /**
     * The null checks make a repeated call harmless. Afterwards getManager and getManagerLoad
     * return null, and load or clearManagers would fail.
     */
    void dispose() {
        debug.write("dispose()");
        if(managerLoad != null) managerLoad.dispose();
        if(manager != null) manager.dispose();
        managerLoad = null;
        manager = null;
    }

}
