/*
 * Shows a spinning loading clock while the game's asset manager loads, then hands control back
 * through one of two callbacks. create() builds the stage and the clock from the loading manager
 * and marks a first load; loadAddon() restarts the hands and marks a later load. render() draws
 * every frame but polls the manager from getSafeAssetManager() only once TIME_ANIM seconds have
 * built up. When update() reports the queue done, it runs cfAfterCreate or cfAfterAddon, depending
 * on which set-up call came last.
 */
package vlad.games.luxuryclock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import vlad.games.luxuryclock.Assets.ClockParts;
import vlad.games.vlibs.myui.AssetImage.OriginPoint;
import vlad.games.vlibs.myui.DebugGdx;

import static vlad.games.luxuryclock.Consts.SCREEN_HEIGHT;
import static vlad.games.luxuryclock.Consts.SCREEN_HEIGHT_HALF;
import static vlad.games.luxuryclock.Consts.SCREEN_WIDTH;
import static vlad.games.luxuryclock.Consts.SCREEN_WIDTH_HALF;
import static vlad.games.luxuryclock.Consts.interLinear;

public class LoadingScreen implements Screen {

    private static final String TAG = "__DEBUG__ LoadingScreen";
    /**
     * Seconds that must build up in total before render() polls loading again. At 60 fps one frame
     * adds about 0.0167, which is below 0.02 and returns; the next frame reaches about 0.033 and
     * polls, so loading is checked every second frame.
     */
    private static final float TIME_ANIM = 0.02f;

    private ClockFace clockLoad;
    private SpriteBatch batch;
    private BitmapFont fontFPS;
    private Viewport viewportMain;
    private Stage stageMain;
    private final Runnable cfAfterCreate; //cf - code function
    private final Runnable cfAfterAddon; //cf - code function
    private final LuxuryClockGame game;
    private final DebugGdx debug;
    private float total;
    /**
     * True after create() and false after loadAddon(); render() reads it to pick the callback.
     */
    private boolean isCreate;
    /**
     * True only while a callback runs, so a render() reached from inside that callback cannot
     * start it again.
     */
    private boolean loaded;

    LoadingScreen(LuxuryClockGame game, Runnable cfAfterCreate, Runnable cfAfterAddon) {
        this.game = game;
        this.cfAfterCreate = cfAfterCreate;
        this.cfAfterAddon = cfAfterAddon;
        this.loaded = false;
        this.debug = new DebugGdx(false, TAG);
    }

    void create(){
        debug.write("create()");
        isCreate = true;
        batch = new SpriteBatch();
        fontFPS = new BitmapFont(Gdx.files.internal("debug.fnt"));
        fontFPS.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fontFPS.getData().setScale(1);
        viewportMain = new FitViewport(SCREEN_WIDTH, SCREEN_HEIGHT);
        stageMain = new Stage(viewportMain);
        if(game != null && game.getAssets()!=null && game.getAssets().getManagerLoad()!=null) {
            Assets assets = game.getAssets();
            // Blocks until the loading clock's textures are in memory, since the parts below are
            // built from this manager straight away.
            game.getAssets().getManagerLoad().finishLoading();
            clockLoad = new ClockFace("clockload", game.getAssets().getManagerLoad(), new Vector2(SCREEN_WIDTH_HALF, SCREEN_HEIGHT_HALF));
            clockLoad.add(assets.getClockLoadAsset(Assets.ClockParts.CLOCK), ClockParts.CLOCK.name(), new Vector2(0, 0), OriginPoint.MIDDLE_CENTER, new Vector2(0, 0));
            clockLoad.add(assets.getClockLoadAsset(Assets.ClockParts.HOUR), ClockParts.HOUR.name(), new Vector2(0, 0), OriginPoint.BOTTOM_CENTER, new Vector2(0, 0));
            clockLoad.add(assets.getClockLoadAsset(Assets.ClockParts.MINUTE), ClockParts.MINUTE.name(), new Vector2(0, 0), OriginPoint.BOTTOM_CENTER, new Vector2(0, 0));
            clockLoad.setGroupSize(ClockParts.CLOCK.name());
            clockLoad.setGroupOriginMiddleCenter();
            stageMain.addActor(clockLoad.getGroup());
            // Negative angles turn clockwise in scene2d. Over the same 10 seconds at linear pace,
            // the minute hand makes ten full turns (-3600 degrees) and the hour hand makes one
            // (-360).
            clockLoad.find(ClockParts.MINUTE.name()).getImage().addAction(Actions.rotateBy(-3600, 10f, interLinear));
            clockLoad.find(ClockParts.HOUR.name()).getImage().addAction(Actions.rotateBy(-360, 10f, interLinear));
        }
        this.total = 0;
    }

    /**
     * Reuses clockLoad, which only create() builds, so create() must have run first. The hands get
     * fresh ten-second rotations, and the next finished load goes to cfAfterAddon.
     */
    void loadAddon(){
        debug.write("loadAddon()");
        isCreate = false;
        if(game != null && game.getAssets()!=null && game.getAssets().getManagerLoad()!=null) {
            clockLoad.find(ClockParts.MINUTE.name()).getImage().addAction(Actions.rotateBy(-3600, 10f, interLinear));
            clockLoad.find(ClockParts.HOUR.name()).getImage().addAction(Actions.rotateBy(-360, 10f, interLinear));
        }
        this.total = 0;
    }

    @Override
    public void show() {
    }

    @Override
    public void resize(int width, int height) {
        viewportMain.update(width, height);
        stageMain.getViewport().update(width, height, false);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        this.total += delta;
        if(this.stageMain != null) {
            this.stageMain.act(delta);
            this.stageMain.draw();
        }
        // The stage animates every frame, but loading is checked once per TIME_ANIM; resetting
        // total makes the next check wait again.
        if(this.total < TIME_ANIM) return;
        this.total = 0;
        // update() loads a further slice of the queue and returns true once nothing is left. The
        // callback then runs on each poll that sees completion.
        if(game != null && game.assets!=null && game.getSafeAssetManager()!=null && game.getSafeAssetManager().update()){
            if(!loaded){
                loaded = true;
                debug.write("render(), assets loaded true! run main task...");
                if(isCreate) cfAfterCreate.run();
                else cfAfterAddon.run();
                loaded = false;
            }
        }
    }



    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        // These fields are set only in create(), so create() must have run before dispose().
        batch.dispose();
        fontFPS.dispose();
        stageMain.dispose();
    }

}
