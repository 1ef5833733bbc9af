/*
 * Runs the main clock screen. It builds the clock face from the manager returned by
 * getSafeAssetManager(), along with the ClockPlaces, Stopwatch and ClockController helpers (each
 * handed this screen), the UI skin and a stage. Input goes first to the stage and then to this
 * screen's own touchDown. render() clears the screen, may sleep to cap the frame rate, advances
 * and draws the stage, then lets ClockPlaces draw its effects. Every call to the Android bridge in
 * game.andrImpl is skipped when that bridge is null, and afterLoadAddon() rebuilds the face once
 * extra assets have arrived.
 */
package vlad.games.luxuryclock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import vlad.games.luxuryclock.Assets.ClockParts;
import vlad.games.vlibs.myui.AssetImage;
import vlad.games.vlibs.myui.DebugGdx;
import vlad.games.vlibs.myui.MyUI;

import static vlad.games.luxuryclock.Consts.SCREEN_HEIGHT;
import static vlad.games.luxuryclock.Consts.SCREEN_HEIGHT_HALF;
import static vlad.games.luxuryclock.Consts.SCREEN_WIDTH;
import static vlad.games.luxuryclock.Consts.SCREEN_WIDTH_HALF;
import static vlad.games.luxuryclock.Consts.TABLE_RIGHT;
import static vlad.games.luxuryclock.Consts.interLinear;

public class LuxuryClock implements Screen, InputProcessor {

    private static final String TAG = "__DEBUG__ LuxuryClock";
    private Assets assets;
    Skin skinFile;
    /**
     * True only when the skin was read straight from the file after the asset manager route
     * failed; dispose() frees the skin just in that case.
     */
    private boolean isOwnSkinFile;
    private Skin skinMain;
    private ClockCfg clockCfg;
    private ClockController clockController;
    private ClockPlaces clockPlaces;
    private Stopwatch stopwatch;
    private ClockFace clockFace;
    private ShapeRenderer debugRenderer;
    private SpriteBatch batch;
    private BitmapFont fontFPS;
    private Viewport viewportMain;
    private Stage stageMain;
    /**
     * One vector reused by touchDown for every conversion, so a touch allocates nothing.
     */
    private Vector2 stageCoords;
    /**
     * Refers to the camera's combined matrix object itself, which the camera updates in place, so
     * it stays current without being fetched again.
     */
    private Matrix4 cameraMtx4;
    /**
     * Frame-rate target read by render(): 40 means no sleep, and any other value makes render()
     * sleep between frames.
     */
    private float currentFPS;
    private Color colorWhite;
    private Color colorRed;
    private Color colorGreen;
    private Color colorBlue;
    private final LuxuryClockGame game;
    private final DebugGdx debug;

    LuxuryClock(LuxuryClockGame game){
        this.game = game;
        this.debug = new DebugGdx(false, TAG);
    }

    void create(){
        debug.write("create()");
        // These shared values in Consts must be filled before createClock() places the face at the
        // screen centre through SCREEN_WIDTH_HALF and SCREEN_HEIGHT_HALF.
        SCREEN_WIDTH_HALF = SCREEN_WIDTH / 2f;
        SCREEN_HEIGHT_HALF = SCREEN_HEIGHT / 2f;
        TABLE_RIGHT = SCREEN_WIDTH - 430f;
        this.assets = game.getAssets();
        this.clockCfg = game.getClockCfg();
        this.clockPlaces = new ClockPlaces(this);
        this.stopwatch = new Stopwatch(this);
        this.clockController = new ClockController(this);
        this.debugRenderer = new ShapeRenderer();
        this.batch = new SpriteBatch();
        this.fontFPS = new BitmapFont(Gdx.files.internal("debug.fnt"));
        this.fontFPS.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.fontFPS.getData().setScale(1);
        this.viewportMain = new FitViewport(SCREEN_WIDTH, SCREEN_HEIGHT);
        this.stageMain = new Stage(viewportMain);
        this.stageCoords = new Vector2();
        this.cameraMtx4 = viewportMain.getCamera().combined;
        skinMain = new Skin();
        try {
            // finishLoading() blocks until the whole queue is loaded, so that get() can return the
            // skin. Any exception, including one from a missing manager, falls back to reading the
            // skin file directly.
            game.getSafeAssetManager().finishLoading();
            skinFile = game.getSafeAssetManager().get(Assets.UISKIN, Skin.class);
        } catch (Exception e){
            debug.write( "   create(): exception:" +e.toString());
            skinFile = new Skin(Gdx.files.internal(Assets.UISKIN));
            isOwnSkinFile = true;
        }
        try{
            // Smooths the skin's default font when scaled. If the skin has no such entry or this
            // fails, the error is only logged.
            BitmapFont font = skinFile.get("default-font", BitmapFont.class);
            font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        } catch (Exception e){
            debug.write("   create(): exception:" +e.toString());
        }
        // setDefaults() sets currentFPS to 40 before the first render, and the face is built
        // before the helpers are initialised below.
        setDefaults();
        createClock();
        // The stage is asked first, so touchDown here only sees touches that no stage actor
        // handled.
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(stageMain);
        multiplexer.addProcessor(this);
        Gdx.input.setInputProcessor(multiplexer);
        this.clockPlaces.init();
        this.stopwatch.init();
        // Stopwatch reads its saved settings only after init(); the controller is then initialised
        // before it is created.
        this.stopwatch.loadCfg();
        this.clockController.init();
        this.clockController.create();
        prepareInterstitial();
        prepareBanner();
    }

    /**
     * Rebuilding replaces the clockFace object, so the controller is relinked to the new face
     * before it is turned for the current orientation. The CLOCK place and the configured effects
     * are then applied again.
     */
    void afterLoadAddon(){
        createClock();
        clockController.linkClockFace();
        rotateClockFace();
        clockPlaces.setCurrentPlace(ClockPlaces.Places.CLOCK);
        clockPlaces.setAllEffectsByCfg();
    }

    /*-------------------------------------------------------------------------------------------------------*/
    /*-------------------------------------  Getters ----------------------------------------------*/

    ClockController getClockController(){ return this.clockController; }

    ClockFace getClockFace(){
        return this.clockFace;
    }

    Stage getStageMain(){
        return this.stageMain;
    }

    Stopwatch getStopwatch(){
        return this.stopwatch;
    }

    ClockPlaces getClockPlaces(){
        return clockPlaces;
    }

    LuxuryClockGame getLuxuryClockGame(){ return game;}

    Skin getSkinFile(){
        return skinFile;
    }

    /*-------------------------------------------------------------------------------------------------------*/
    /*---------------------------------------- Events to Android ----------------------------------------*/

    void sendScreenQueue(String screen){
        // Screen names go out under the key A_screen here, and actions under A_action in
        // sendEventQueue.
        if(game.andrImpl!=null) game.andrImpl.sendEventQueue("A_screen", screen);
    }

    void sendEventQueue(String action){
        if(game.andrImpl!=null) game.andrImpl.sendEventQueue("A_action", action);
    }

    void prepareBanner(){
        if(game.andrImpl!=null) game.andrImpl.prepareBanner();
    }

    void prepareInterstitial(){
        if(game.andrImpl!=null) game.andrImpl.prepareInterstitial();
    }

    void showBanner(){
        debug.write("showBanner()");
        if(game.andrImpl!=null) game.andrImpl.showBanner();
    }

    void hideBanner(){
        debug.write("hideBanner()");
        if(game.andrImpl!=null) game.andrImpl.hideBanner();
    }

    void showInterstitial(){
        debug.write("showInterstitial()");
        // Without the Android bridge no ad can be shown, so the game moves on to its main menu at
        // once.
        if(game.andrImpl!=null) game.andrImpl.showInterstitial();
        else game.showMainMenu();
    }

    void showMainMenu(){
        clockPlaces.setCurrentPlace(ClockPlaces.Places.SELECT_CLOCK_MENU);
    }

    /*-------------------------------------------------------------------------------------------------------*/
    /*---------------------------------------- Screen events -------------------------------------------*/

    void showClock(){
        clockFace.showClock(0.2f);
    }

    void rotateClockFace(){
        debug.write("rotateClockFace(), isLandscape:%s", clockCfg.isLandscape());
        // Landscape keeps the face at 0 degrees and portrait turns it to 90 degrees, both over 0.2
        // seconds at linear pace.
        float angle = clockCfg.isLandscape() ? 0 : 90f;
        clockFace.rotateClock(angle, 0.2f, interLinear);
    }

    void hideClock(){
        clockFace.hideClock(0.2f);
    }

    /*-------------------------------------------------------------------------------------------------------*/
    /*---------------------------------------- Create ----------------------------------------*/

    private void setDefaults(){
        setCurrentFPSMax();
        this.colorWhite = new Color(MyUI.hexColor("ffffff"));
        this.colorRed = new Color(MyUI.hexColor("ff0000"));
        this.colorGreen = new Color(MyUI.hexColor("00ff00"));
        this.colorBlue = new Color(MyUI.hexColor("0000ff"));
    }

    private void createClock(){
        AssetManager safeAssetManager = game.getSafeAssetManager();
        // Without a manager the face cannot be built, so the Android app is asked to quit and the
        // current face is left as it is.
        if(safeAssetManager==null){
            if(game.andrImpl!=null) game.andrImpl.quitApp();
            return;
        }
        // On a rebuild the previous face is disposed before the new one is made, so its resources
        // are released first.
        if(clockFace!=null) clockFace.dispose();
        clockFace = new ClockFace("mg01", safeAssetManager, new Vector2(SCREEN_WIDTH_HALF, SCREEN_HEIGHT_HALF));
        clockFace.add(assets.getClockAsset(ClockParts.CLOCK), ClockParts.CLOCK.name(), assets.getOffsetGroupPos(ClockParts.CLOCK), assets.getOriginPoint(ClockParts.CLOCK), assets.getOffsetOrigin(ClockParts.CLOCK));
        AssetImage assetImage = clockFace.find(ClockParts.CLOCK.name());
        if(assetImage!=null) {
            // The CLOCK image gets the clock shader pair but starts with it switched off; it is
            // the only part given a shader here.
            assetImage.getImage().setShader(Assets.SHADER_VTX_CLOCK, Assets.SHADER_FRG_CLOCK);
            assetImage.getImage().setEnabledShader(false);
        }
        clockFace.add(assets.getClockAsset(ClockParts.SECOND), ClockParts.SECOND.name(), assets.getOffsetGroupPos(ClockParts.SECOND), assets.getOriginPoint(ClockParts.SECOND), assets.getOffsetOrigin(ClockParts.SECOND));
        clockFace.add(assets.getClockAsset(ClockParts.HOUR), ClockParts.HOUR.name(), assets.getOffsetGroupPos(ClockParts.HOUR), assets.getOriginPoint(ClockParts.HOUR), assets.getOffsetOrigin(ClockParts.HOUR));
        clockFace.add(assets.getClockAsset(ClockParts.MINUTE), ClockParts.MINUTE.name(), assets.getOffsetGroupPos(ClockParts.MINUTE), assets.getOriginPoint(ClockParts.MINUTE), assets.getOffsetOrigin(ClockParts.MINUTE));
        clockFace.setGroupSize(ClockParts.CLOCK.name());
        clockFace.setGroupOriginTopCenter();
        stageMain.addActor(clockFace.getGroup());
    }

    /*-------------------------------------------------------------------------------------------------------*/
    /*---------------------------------------- Options -------------------------------------------*/

    void saveInfo(){
        debug.write("saveInfo()");
        this.stopwatch.saveCfg();
        this.clockCfg.saveCfg();
    }


    /*-------------------------------------------------------------------------------------------------------*/
    /*---------------------------------------- Screen functions ----------------------------------------*/

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Below the 40 fps target the frame is padded with a sleep. At 8 fps, 1000 / 8 = 125,
        // minus a delta of 0.016 gives 124.984, cast to 124 ms. An interrupted or rejected sleep
        // is only logged.
        try{ if(!isMaxFps()) Thread.sleep((long)( ( 1000/currentFPS ) - delta)); }
        catch(Exception e){ debug.write("Thread.sleep exception:" +e.toString()); }
        if(this.stageMain!=null){
            this.stageMain.act(delta);
            this.stageMain.draw();
        }
        // Drawn after the stage so the effects appear on top of it.
        clockPlaces.drawEffectsFps();
    }

    boolean isMaxFps(){
        // 40 is the value setCurrentFPSMax() assigns, so the maximum rate means render() skips its
        // sleep.
        return MyUI.floatEqual(currentFPS, 40f);
    }

    void setCurrentFPSMin(){
        debug.write("setCurrentFPS()");
        currentFPS = getCurrentMinFPS();
        debug.write("    currentFPS:%s", currentFPS);
    }

    void setCurrentFPSMax(){
        debug.write("setCurrentFPSMax()");
        currentFPS = 40f;
    }

    /**
     * Smooth mode keeps 40 even as the minimum, so render() never sleeps in that mode; otherwise
     * the minimum is 8.
     */
    private float getCurrentMinFPS(){
        return this.clockCfg.isSmooth() ? 40f : 8f;
    }

    /**
     * Draws one line of the given width under the given projection, then sets the width back to 1
     * so later GL line drawing keeps the normal width.
     */
    private void drawDebugLine(float x1, float y1, float x2, float y2, int thickness, Color color, Matrix4 cameraMtx4){
        Gdx.gl.glLineWidth(thickness);
        debugRenderer.setProjectionMatrix(cameraMtx4);
        debugRenderer.begin(ShapeRenderer.ShapeType.Line);
        debugRenderer.setColor(color);
        debugRenderer.line(x1, y1, x2, y2);
        debugRenderer.end();
        //reset thickness to normal!
        Gdx.gl.glLineWidth(1);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        stageCoords.x=screenX;
        stageCoords.y=screenY;
        // Converts in place through the viewport, which also flips y from the screen's top-left
        // origin to the stage's bottom-left. ClockPlaces decides whether the touch is consumed.
        stageCoords = stageMain.screenToStageCoordinates(stageCoords);
        debug.write("touchDown(), x:%s, y:%s", stageCoords.x, stageCoords.y);
        return clockPlaces.touchDown(stageCoords);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Every key press that the stage let through is reported as handled.
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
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
    public void pause() { }

    @Override
    public void resume() { }

    public void hide() { }

    @Override
    public void dispose() {
        debug.write("dispose()");
        // Each resource is checked for null, so dispose() can run before create() or a second
        // time; the fields are cleared afterwards for the same reason.
        if(clockController!=null) clockController.dispose();
        if(clockFace!=null) clockFace.dispose();
        if(batch!=null) batch.dispose();
        if(fontFPS!=null) fontFPS.dispose();
        if(skinMain!=null) skinMain.dispose();
        // The asset manager disposes a skin that it loaded; only one read from the file is ours.
        if(skinFile!=null && isOwnSkinFile) skinFile.dispose();
        if(stageMain!=null) stageMain.dispose();
        if(debugRenderer!=null) debugRenderer.dispose();
        this.clockController = null;
        this.clockFace = null;
        this.batch = null;
        this.fontFPS = null;
        this.skinMain = null;
        this.skinFile = null;
        this.stageMain = null;
        this.debugRenderer = null;
    }

}
