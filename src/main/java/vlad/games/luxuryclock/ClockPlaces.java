/*
 * Builds and drives the clock's overlay menus with scene2d: a settings panel, a clock-face picker,
 * and brightness, move, voice/volume and shader-effect panels, each a Table added to the main
 * stage. setCurrentPlace is the single state switch: it shows the table for the new Places value,
 * hides the one for the previous value, saves config on some exits and raises or lowers the frame
 * rate. Widget listeners write into the shared ClockCfg and pass changes on to the clock
 * controller, the clock-face shader and, when present, the platform bridge game.andrImpl. init
 * must run once before anything else, because every other method reads the widgets, timers and
 * references it creates. Touches arrive through touchDown, which moves between places by tap
 * position.
 */
package vlad.games.luxuryclock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

import vlad.games.vlibs.myui.AssetImage;
import vlad.games.vlibs.myui.DebugGdx;
import vlad.games.vlibs.myui.MatrixButtons;
import vlad.games.vlibs.myui.MyUI;
import vlad.games.vlibs.myui.ShaderImage;

/**
 * Owns all menu widgets and both timers; it is built with its LuxuryClock parent but does nothing
 * until init() pulls the game, config, skin, stage, stopwatch and controller from that parent.
 */
public class ClockPlaces
{
    // region Public fields...
    static final float SL_VOLUME_MAX = 1f;
    /**
     * Lower bound of the move-animation slider; 0 is also the value that stops the animation and
     * grays the slider.
     */
    static final float SL_MOVE_MIN = 0f;
    static final float SL_VOICE_MIN = 0f;
    /**
     * The voice slider range 0..6 with step 1 gives seven positions, one for each entry of
     * VOICE_STEPS and VOICE_STEPS_STR.
     */
    static final float SL_VOICE_MAX = 6f;
    /**
     * Seven step values, index-aligned with VOICE_STEPS_STR; voice slider position 3 pairs with 15
     * here and with "every_15" there.
     */
    static final int[] VOICE_STEPS = {1, 5, 10, 15, 20, 30, 60};
    // endregion Public fields...

    // region Private constants...
    private final static String TAG = "__DEBUG__ " + ClockPlaces.class.getSimpleName();
    private static final float SL_BRIGHT_MIN = 0f;
    /**
     * The brightness slider spans 0..255; its listener casts the value to int before storing it.
     */
    private static final float SL_BRIGHT_MAX = 255f;
    private static final float SL_MOVE_MAX = 100f;
    /**
     * Volume starts at 0.01, so the volume slider can never reach 0.
     */
    private static final float SL_VOLUME_MIN = 0.01f;

    private static final float SL_BRIGHT_STEP = 1f;
    private static final float SL_MOVE_STEP = 1f;
    private static final float SL_VOICE_STEP = 1f;
    private static final float SL_VOLUME_STEP = 0.01f;
    private static final float SL_EFFECT_STEP = 0.01f;

    /**
     * Every effect slider spans 0..1 in steps of 0.01, which gives 101 positions.
     */
    private static final float SL_EFFECT_MAX = 1f;
    private static final float SL_EFFECT_MIN = 0f;
    // endregion Private constants...

    // region Enums...
    public enum Places
    {
        SETTINGS_MENU,
        SELECT_CLOCK_MENU,
        EFFECTS_MENU,
        MOVE_MENU,
        VOICE_MENU,
        BRIGHTNESS_MENU,
        /**
         * STOPWATCH and CLOCK are the two places with no menu panel of this class shown; only
         * these two let the frame rate drop after DELAY_DOWNFPS.
         */
        STOPWATCH,
        STOPWATCH_MENU,
        CLOCK
    }

    /**
     * The shader effects setEffectsData knows, which setAllEffectsByCfg walks in this order. The
     * first seven each have a strength slider and a pair of uniforms; ANIMATION has only an on/off
     * uniform.
     */
    private enum Effects
    {
        RAIN,
        BLOOM,
        FIRE,
        HSV,
        INVERT,
        SEPIA,
        GRAYSCALE,
        ANIMATION
    }
    // endregion Enums...

    // region Timers...
    private static final float DELAY_HIDE = 5.0f;
    /**
     * Seconds spent at full frame rate in CLOCK or STOPWATCH before the rate is lowered.
     */
    private static final float DELAY_DOWNFPS = 5.0f;
    /**
     * Each timer holds one repeating task that stops its own timer after firing, so each acts as a
     * one-shot that can be restarted.
     */
    private Timer timerSettings;
    private Timer.Task timerTask;
    private Timer timerDownFps;
    private Timer.Task timerDownFpsTask;
    // endregion Timers...

    // region Private fields...
    private final DebugGdx debug = new DebugGdx(false, ClockPlaces.TAG);
    /**
     * Source of the game, config, skin, stage, stopwatch and controller; it also receives the
     * calls that show or hide the clock and banners and change the FPS.
     */
    private final LuxuryClock parent;
    private LuxuryClockGame game;
    /**
     * Starts as CLOCK, so the first setCurrentPlace call treats CLOCK as the place being left.
     */
    private Places currentPlace = Places.CLOCK;
    /**
     * Set by setCurrentPlace just before its switches; the exit switch reads it to hide the panel
     * being left.
     */
    private Places oldPlace;
    /**
     * Created by createBtnApps, which init calls before createBtnSettings puts the button into the
     * settings table.
     */
    private ImageButton btnLike;

    /**
     * One panel table per menu place, shown and hidden only by setCurrentPlace; the STOPWATCH_MENU
     * table belongs to Stopwatch.
     */
    private Table tblMenuBrightness;
    private Table tblSelectClock;
    private Table tblMenuEffects;
    private Table tblMenuMove;
    private Table tblMenuVoice;
    private Table tblSettings;

    private ImageButton btnSettings;
    private ImageButton btnStopwatch;
    private ImageButton btnWatchingCharge;
    private ImageButton btnEnglish;
    private ImageButton btnSound;
    private ImageButton btnVoice;
    private ImageButton btnQuitApp;

    private ImageButton btnAnimationEffect;
    private ImageButton btnRainEffect;
    private ImageButton btnBloomEffect;
    private ImageButton btnFireEffect;
    private ImageButton btnHsvEffect;
    private ImageButton btnInvertEffect;
    private ImageButton btnSepiaEffect;
    private ImageButton btnGrayscaleEffect;

    /**
     * Grid of clock-face thumbnails; its selected index is compared with the clock-face index in
     * ClockCfg.
     */
    private MatrixButtons mtxClocks;
    /**
     * Shows frames per second while the effects menu is open; drawEffectsFps updates it.
     */
    private Label lbEffectsFps;

    private ImageButton btnMove;
    private Slider slMoveAnimation;
    private ImageButton btnEffects;
    /**
     * slVoice holds the interval index 0..6 and slVolume the volume 0.01..1.
     */
    private Slider slVoice;
    private Slider slVolume;
    private ImageButton btnBrightness;
    private Slider slBrightness;
    private Skin skinFile;
    private Stage stageMain;
    private Slider slEffectRain;
    private Slider slEffectBloom;
    private Slider slEffectFire;
    private Slider slEffectHsv;
    private ImageButton btnRotate;
    private ImageButton btnSmoothSecond;
    private ImageButton btnSmooth;
    private Slider slEffectInvert;
    private Slider slEffectSepia;
    private Slider slEffectGrayscale;
    /**
     * Shared settings store: listeners write here first, and the rest of the UI reads back from
     * it.
     */
    private ClockCfg clockCfg;
    private Stopwatch stopwatch;
    private ClockController clockController;
    // endregion Private fields...

    // region Constructor...
    ClockPlaces(LuxuryClock parent)
    {
        this.parent = parent;
    }
    // endregion Constructor...

    // region Public methods...
    void init()
    {
        debug.write("init()");

        // game and clockCfg must be set before the create methods run, because those methods read
        // config values and game.andrImpl.
        game = parent.getLuxuryClockGame();
        clockCfg = game.getClockCfg();

        skinFile = parent.getSkinFile();
        stopwatch = parent.getStopwatch();
        stageMain = parent.getStageMain();
        clockController = parent.getClockController();
        // createBtnApps runs first so that btnLike already exists when createBtnSettings lays it
        // into the settings table.
        createBtnApps();
        createBtnSettings();
        createSelectClockMenu();
        createBtnBrightness();
        createBtnMove();
        createBtnEffects();
        createBtnVoice();
        // Both timers are created stopped. timerDownFpsStart needs the timerDownFpsTask that
        // createTimerDownFps schedules, so these three calls must stay in this order.
        createTimerHideSettings();
        createTimerDownFps();
        timerDownFpsStart();
        // Runs last because it writes config values into widgets that every create method above
        // has built.
        setUIByCfg();
    }

    /**
     * Pushes the stored config into every widget, applies the stored rotation and effects, then
     * passes watching-charge and brightness to the platform bridge when it exists.
     */
    private void setUIByCfg()
    {
        parent.rotateClockFace();

        // Slider.setValue fires a ChangeEvent when the value changes, so these calls also run the
        // slider listeners, which write the same value back into clockCfg.
        slBrightness.setValue(clockCfg.getBrightness());
        slMoveAnimation.setValue(clockCfg.getMoveAnimation());
        slVoice.setValue(clockCfg.getVoice());
        slVolume.setValue(clockCfg.getVolume());
        btnSmoothSecond.setChecked(clockCfg.isSmoothSecond());
        btnSmooth.setChecked(clockCfg.isSmooth());
        btnEnglish.setChecked(clockCfg.isEnglish());
        btnSound.setChecked(clockCfg.isSound());
        btnWatchingCharge.setChecked(clockCfg.isWatchingCharge());
        // Effects go through setEffectsData with setFromUI false, the direction that copies config
        // into the effect widgets and the shader.
        setAllEffectsByCfg();

        // Send to android-side...
        if (game.andrImpl != null)
        {
            game.andrImpl.setWatchingCharge(clockCfg.isWatchingCharge());
            game.andrImpl.setBrightness(clockCfg.getBrightness(), false);
        }
    }

    /**
     * Runs over all eight Effects so that each effect's button, slider and shader uniforms match
     * ClockCfg. It is also called after a clock-face reload so the reloaded face's shader image
     * gets the stored uniforms.
     */
    void setAllEffectsByCfg()
    {
        for (Effects effect : Effects.values())
        {
            setEffectsData(effect, false);
        }
    }

    /**
     * True in both stopwatch places; the hide timer and touchScreen use it to keep the user inside
     * the stopwatch pair.
     */
    boolean isStopwatchMode()
    {
        return currentPlace == Places.STOPWATCH || currentPlace == Places.STOPWATCH_MENU;
    }
    // endregion Public methods...

    // region Public getters and setters...
    void setCurrentPlace(Places newPlace)
    {
        // Records the old place, adjusts the FPS, runs the entry actions for the new place, then
        // runs the exit actions for the old one.
        debug.write("setCurrentPlace(), new place:%s, old place:%s", newPlace, currentPlace);

        oldPlace = currentPlace;
        currentPlace = newPlace;

        // Any menu place forces maximum FPS and cancels a pending drop. CLOCK and STOPWATCH
        // restart the drop timer, so the rate falls DELAY_DOWNFPS seconds after the user leaves a
        // menu.
        if (!((currentPlace == Places.STOPWATCH) || (currentPlace == Places.CLOCK)))
        {
            parent.setCurrentFPSMax();
            timerDownFpsStop();
        }
        else
            timerDownFpsStart();


        // The entry switch shows the new place's table and starts its side effects. Sub-menus
        // scale the clock with true and settings with false, and each reports a screen name
        // through sendScreenQueue. CLOCK and STOPWATCH need nothing here; the exit switch restores
        // their display.
        switch (currentPlace)
        {
            // The face picker covers the whole screen, so the clock is hidden while it is open and
            // shown again on exit.
            case SELECT_CLOCK_MENU:
                parent.hideClock();
                MyUI.showActor(true, tblSelectClock);
                parent.sendScreenQueue("SelectClockMenu");
                break;
            case BRIGHTNESS_MENU:
                clockController.setScaleClock(true);
                MyUI.showActor(true, tblMenuBrightness);
                parent.showBanner();
                parent.sendScreenQueue("Brightness");
                break;
            case EFFECTS_MENU:
                clockController.setScaleClock(true);
                clockController.setEffectClockPosition();
                MyUI.showActor(true, tblMenuEffects);
                parent.showBanner();
                parent.sendScreenQueue("Effects");
                break;
            case MOVE_MENU:
                clockController.setScaleClock(true);
                // The slider is reloaded from config each time the menu opens, so it reflects any
                // change made since the menu was built.
                slMoveAnimation.setValue(clockCfg.getMoveAnimation());
                MyUI.showActor(true, tblMenuMove);
                parent.showBanner();
                parent.sendScreenQueue("Move");
                break;
            case VOICE_MENU:
                clockController.setScaleClock(true);
                slVoice.setValue(clockCfg.getVoice());
                slVolume.setValue(clockCfg.getVolume());
                // Shows the current interval once on opening, in addition to the toast the slider
                // listener gives on each change.
                toastVoice();
                MyUI.showActor(true, tblMenuVoice);
                parent.showBanner();
                parent.sendScreenQueue("Voice");
                break;
            case SETTINGS_MENU:
                clockController.setScaleClock(false);
                MyUI.showActor(true, tblSettings);
                clockController.doMoveAnimation();
                // Only the settings panel hides itself: timerStart schedules the hide task
                // DELAY_HIDE seconds ahead, and leaving SETTINGS_MENU stops it.
                timerStart();
                break;
            case STOPWATCH_MENU:
                MyUI.showActor(true, stopwatch.tblMenuStopwatch);
                // Coming from STOPWATCH only shows the menu again. From any other place, the clock
                // rotation is reset and the stopwatch redrawn.
                if (oldPlace != Places.STOPWATCH)
                {
                    // A paused stopwatch has its last-time mark set to the current wall-clock
                    // millis before the redraw.
                    if (stopwatch.isPausedStopwatch)
                        stopwatch.lStopwatchLastTime = TimeUtils.millis();
                    clockController.resetRotate();
                    stopwatch.updateStopwatch(true);
                }
                parent.sendScreenQueue("Stopwatch");
                break;
            default:
                break;
        }

        // The exit switch runs after the entry switch, so for a moment both tables are visible. It
        // hides the panel being left, removes the banner shown for sub-menus and saves state where
        // needed.
        switch (oldPlace)
        {
            case SELECT_CLOCK_MENU:
                // Saves the config when leaving the face picker, which covers a selection made
                // there.
                clockCfg.saveCfg();
                parent.showClock();
                MyUI.showActor(false, tblSelectClock);
                break;
            case BRIGHTNESS_MENU:
                parent.hideBanner();
                MyUI.showActor(false, tblMenuBrightness);
                break;
            case EFFECTS_MENU:
                parent.hideBanner();
                MyUI.showActor(false, tblMenuEffects);
                // Leaving effects stops the move animation; entering SETTINGS_MENU starts it again
                // through doMoveAnimation.
                clockController.stopMoveAnimation();
                break;
            case MOVE_MENU:
                parent.hideBanner();
                MyUI.showActor(false, tblMenuMove);
                break;
            case VOICE_MENU:
                parent.hideBanner();
                MyUI.showActor(false, tblMenuVoice);
                break;
            case SETTINGS_MENU:
                MyUI.showActor(false, tblSettings);
                // Leaving settings by any route cancels the hide countdown, so reopening starts a
                // fresh one.
                timerStop();
                break;
            case STOPWATCH_MENU:
                // Stopwatch state is saved whenever its menu closes, including the switch to
                // full-screen STOPWATCH.
                parent.saveInfo();
                MyUI.showActor(false, stopwatch.tblMenuStopwatch);
                // The clock rotation is reset and the clock redrawn only when the user leaves the
                // stopwatch pair entirely; going to STOPWATCH keeps the stopwatch display.
                if (currentPlace != Places.STOPWATCH)
                {
                    clockController.resetRotate();
                    clockController.updateClock();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Overwrites only the remembered previous place; no panel is shown or hidden, and the next
     * setCurrentPlace replaces the value.
     */
    public void setOldPlace(Places oldPlace)
    {
        this.oldPlace = oldPlace;
    }

    public Places getCurrentPlace()
    {
        return currentPlace;
    }

    public Places getOldPlace()
    {
        return oldPlace;
    }
    // endregion Public getters and setters...

    // region Private methods...
    private void createBtnSettings()
    {
        // Creates each settings button with its skin style and wires click listeners that mostly
        // flip a ClockCfg flag and show a toast through andrImpl. It then lays the buttons out in
        // a 430-wide table on the left edge.
        debug.write("createBtnSettings()");

        btnStopwatch = new ImageButton(skinFile, "stopwatch");
        btnStopwatch.setName("btnStopwatch");
        btnStopwatch.setChecked(false);

        btnSettings = new ImageButton(skinFile, "settings");
        btnSettings.setName("btnSettings");

        btnRotate = new ImageButton(skinFile, "rotate");
        btnRotate.setName("btnRotate");

        btnBrightness = new ImageButton(skinFile, "brightness");
        btnBrightness.setName("btnBrightness");

        btnMove = new ImageButton(skinFile, "move");
        btnMove.setName("btnMove");

        btnEffects = new ImageButton(skinFile, "effects");
        btnEffects.setName("btnEffects");

        btnWatchingCharge = new ImageButton(skinFile, "watching_charge");
        btnWatchingCharge.setName("btnWatchingCharge");
        // The starting state comes from the platform when available; setUIByCfg later replaces it
        // with the stored config value.
        if (game.andrImpl != null)
            btnWatchingCharge.setChecked(game.andrImpl.isWatchingCharge());
        else
            btnWatchingCharge.setChecked(false);

        btnEnglish = new ImageButton(skinFile, "english");
        btnEnglish.setName("btnEnglish");
        // The checked defaults for English and sound are overwritten from the stored config by
        // setUIByCfg at the end of init.
        btnEnglish.setChecked(true);

        btnSound = new ImageButton(skinFile, "sound");
        btnSound.setName("btnSound");
        btnSound.setChecked(true);

        btnVoice = new ImageButton(skinFile, "voice");
        btnVoice.setName("btnVoice");

        btnSmooth = new ImageButton(skinFile, "smooth");
        btnSmooth.setName("btnSmooth");
        btnSmooth.setChecked(clockCfg.isSmooth());

        btnSmoothSecond = new ImageButton(skinFile, "smoothsec");
        btnSmoothSecond.setName("btnSmoothSecond");
        btnSmoothSecond.setChecked(clockCfg.isSmoothSecond());

        btnQuitApp = new ImageButton(skinFile, "quit");
        btnQuitApp.setName("btnQuitApp");

        btnEnglish.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnEnglish -> clicked");
                // An ImageButton flips its checked state in its own click listener, which was
                // added before this one, so isChecked already holds the new value here.
                clockCfg.setEnglish(btnEnglish.isChecked());

                if (clockCfg.isEnglish())
                    toastEnglishOn();
                else
                    toastEnglishOff();
            }
        });
        btnSmooth.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                clockCfg.setSmooth(btnSmooth.isChecked());

                if (game.andrImpl != null)
                {
                    if (clockCfg.isSmooth())
                        game.andrImpl.toastSmoothOn();
                    else
                        game.andrImpl.toastSmoothOff();
                }
            }
        });
        btnSmoothSecond.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                clockCfg.setSmoothSecond(btnSmoothSecond.isChecked());

                if (game.andrImpl != null)
                {
                    if (clockCfg.isSmoothSecond())
                        game.andrImpl.toastSmoothSecondOn();
                    else
                        game.andrImpl.toastSmoothSecondOff();
                }
            }
        });
        btnSound.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnSound -> clicked");
                clockCfg.setSound(btnSound.isChecked());

                if (game.andrImpl != null)
                {
                    if (clockCfg.isSound())
                        game.andrImpl.toastSoundOn();
                    else
                        game.andrImpl.toastSoundOff();
                }
            }
        });
        btnStopwatch.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnStopwatch -> clicked");
                // Opens the stopwatch menu through setCurrentPlace, then shows the toast.
                showStopwatch();

                if (game.andrImpl != null)
                {
                    game.andrImpl.toastStopwatch();
                }
            }
        });

        btnSettings.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnSettings -> clicked");
                // Only asks the parent for an interstitial; the place does not change here.
                parent.showInterstitial();
            }
        });
        btnWatchingCharge.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                clockCfg.setWatchingCharge(btnWatchingCharge.isChecked(), true);
            }
        });
        btnRotate.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Flips the stored orientation, then rotateClockFace applies it to the face;
                // setUIByCfg makes the same call at startup.
                clockCfg.setLandscape(!clockCfg.isLandscape());
                parent.rotateClockFace();
            }
        });
        btnBrightness.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnBrightness -> clicked");
                // The four sub-menu buttons only change place; setCurrentPlace hides settings,
                // stops its hide timer and shows the chosen panel.
                setCurrentPlace(Places.BRIGHTNESS_MENU);
            }
        });
        btnMove.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnMove -> clicked");
                setCurrentPlace(Places.MOVE_MENU);
            }
        });
        btnEffects.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnEffects -> clicked");
                setCurrentPlace(Places.EFFECTS_MENU);
            }
        });

        btnVoice.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnVoice -> clicked");
                setCurrentPlace(Places.VOICE_MENU);
            }
        });

        btnQuitApp.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnQuitApp -> clicked");

                // The config is saved before quitting on either path. Without the bridge, the
                // parent is disposed and the libGDX app exits.
                clockCfg.saveCfg();
                if (game.andrImpl != null)
                    game.andrImpl.quitApp();
                else
                {
                    parent.dispose();
                    Gdx.app.exit();
                }
            }
        });

        // The settings table is 430 units wide, the same x boundary touchScreen uses to tell a tap
        // on the panel from a tap beside it.
        tblSettings = new Table();
        tblSettings.setPosition(0, 0);
        tblSettings.setSize(430, Consts.SCREEN_HEIGHT);
        // The row() calls set rows of one, two, three, two, two, three and one buttons.
        tblSettings.align(Align.topLeft).pad(10);
        tblSettings.add(btnStopwatch).pad(10);
        tblSettings.row();
        tblSettings.add(btnSettings).pad(10);
        tblSettings.add(btnRotate).pad(10);
        tblSettings.row();
        tblSettings.add(btnBrightness).pad(10);
        tblSettings.add(btnEffects).pad(10);
        tblSettings.add(btnMove).pad(10);
        tblSettings.row();
        tblSettings.add(btnVoice).pad(10);
        tblSettings.add(btnSound).pad(10);
        tblSettings.row();
        tblSettings.add(btnSmooth).pad(10);
        tblSettings.add(btnSmoothSecond).pad(10);
        tblSettings.row();
        tblSettings.add(btnWatchingCharge).pad(10);
        tblSettings.add(btnEnglish).pad(10);
        tblSettings.add(btnLike).pad(10);
        tblSettings.row();
        tblSettings.add(btnQuitApp).padTop(10);
        // Panels are added to the stage here; they change visibility only through MyUI.showActor
        // calls in setCurrentPlace.
        MyUI.setTableParams(tblSettings, false, false);
        stageMain.addActor(tblSettings);
    }

    private void createSelectClockMenu()
    {
        // Builds the clock-face picker: a full-screen table holding a MatrixButtons grid. Each
        // button shows one face's mini texture, and a selection reloads the clock.
        debug.write("createSelectClockMenu()");

        // Runs when a grid button is selected; picking the face already in use does nothing.
        Runnable selectClock = () ->
        {
            if (mtxClocks.getSelectedIndex() != clockCfg.getClockFaceIndex())
            {
                clockCfg.setClockFaceIndex(mtxClocks.getSelectedIndex());
                // The new index is saved before the asset check, so it persists even if the reload
                // below is skipped.
                clockCfg.saveCfg();

                // Without a game or asset manager there is nothing to reload with, so the picker
                // stays open.
                if (game == null || game.getSafeAssetManager() == null)
                {
                    return;
                }

                tblSelectClock.setVisible(false);
                // The order is: hide the picker and leave it (the exit switch saves and shows the
                // clock), remove the old face from the stage, reload, and only then reapply
                // effects. Effects come last because setEffectsData looks up the shader image on
                // whatever face the parent holds at that moment.
                setCurrentPlace(Places.CLOCK);
                parent.getClockFace().removeFromStage();
                game.reloadLuxuryClock();
                setAllEffectsByCfg();

            }
        };
        mtxClocks = new MatrixButtons(skinFile, "select", "color", 8, Assets.MTX_ROW, Assets.MTX_COL, 20f, selectClock);
        Runnable setMiniStyle = () ->
        {
            // Runs for each grid button through foreach, reading the button the matrix is
            // currently visiting. It gives that button a style whose up image is the texture that
            // getClocksMiniIndex names for its index.
            int indexBtn = mtxClocks.getCurrentIndexBtn();
            debug.write("mtxClocks.foreach(), index:%s, mini:%s", indexBtn, game.getAssets().getClocksMiniIndex(indexBtn));

            TextureRegionDrawable trd = new TextureRegionDrawable(game.getSafeAssetManager().get(game.getAssets().getClocksMiniIndex(indexBtn), Texture.class));
            ImageButton.ImageButtonStyle btnClockStyle = new ImageButton.ImageButtonStyle();
            btnClockStyle.imageUp = trd;
            // The fresh ImageButtonStyle sets only imageUp, so none of the skin style's other
            // drawables stay on the button.
            mtxClocks.getCurrentBtn().setStyle(btnClockStyle);
        };
        mtxClocks.foreach(setMiniStyle);
        // Preselects the face currently in config, so the change check in selectClock starts from
        // it.
        mtxClocks.setSelectedIndex(clockCfg.getClockFaceIndex());

        tblSelectClock = new Table();
        tblSelectClock.setPosition(0, 0);
        // Covers the whole screen; touchDown closes it on taps with x between 430 and
        // Consts.TABLE_RIGHT.
        tblSelectClock.setSize(Consts.SCREEN_WIDTH, Consts.SCREEN_HEIGHT);
        tblSelectClock.align(Align.center).pad(20);
        tblSelectClock.add(mtxClocks.getTable()).pad(3);
        MyUI.setTableParams(tblSelectClock, false, false);
        stageMain.addActor(tblSelectClock);
    }

    private void createBtnVoice()
    {
        // Builds the voice panel: two vertical sliders, one for the spoken-time interval and one
        // for volume, each writing to ClockCfg on change.
        debug.write("createBtnVoice()");

        tblMenuVoice = new Table();
        tblMenuVoice.setPosition(0, 0);
        tblMenuVoice.setSize(430, Consts.SCREEN_HEIGHT);
        tblMenuVoice.align(Align.topLeft).padTop(10);

        slVoice = new Slider(SL_VOICE_MIN, SL_VOICE_MAX, SL_VOICE_STEP, true, skinFile);
        slVoice.setValue(clockCfg.getVoice());
        // The threshold -1 lies outside both slider ranges (0..6 and 0.01..1), so these sliders
        // always get the default vertical style.
        setSliderStyle(slVoice, clockCfg.getVoice(), -1f);

        slVolume = new Slider(SL_VOLUME_MIN, SL_VOLUME_MAX, SL_VOLUME_STEP, true, skinFile);
        slVolume.setValue(clockCfg.getVolume());
        setSliderStyle(slVolume, clockCfg.getVolume(), -1f);

        slVoice.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                // The slider value is a float from 0 to 6 in whole steps; toastVoice casts it to
                // an int index.
                clockCfg.setVoice(slVoice.getValue());
                debug.write("changed(), voice:%s", clockCfg.getVoice());

                setSliderStyle(slVoice, clockCfg.getVoice(), -1f);
                toastVoice();
            }
        });

        slVolume.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                clockCfg.setVolume(slVolume.getValue());
                // Volume is applied to the clock controller as well as stored in config.
                clockController.setVolume(clockCfg.getVolume());
                debug.write("changed(), volume:%s", clockCfg.getVolume());

                setSliderStyle(slVolume, clockCfg.getVolume(), -1f);
            }
        });

        Image imgVoice = new Image(skinFile, "imgvoice");
        imgVoice.setName("imgVoice");
        Image imgVolume = new Image(skinFile, "imgvolume");
        imgVolume.setName("imgVolume");

        tblMenuVoice.add(imgVoice).pad(20).align(Align.center);
        tblMenuVoice.add(imgVolume).pad(20).align(Align.center);
        tblMenuVoice.row();
        tblMenuVoice.add(slVoice).pad(10).align(Align.center).expandY().fillY();
        tblMenuVoice.add(slVolume).pad(10).align(Align.center).expandY().fillY();

        MyUI.setTableParams(tblMenuVoice, false, false);
        stageMain.addActor(tblMenuVoice);
    }

    private void createBtnApps()
    {
        debug.write("createBtnApps()");

        // Creates only the Like button; createBtnSettings places it.
        btnLike = new ImageButton(skinFile, "like");
        btnLike.setName("btnLike");

        btnLike.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("try like...");
                // Reports a "Like" event, then opens this app's store page with a language
                // parameter: "en" when English is on and "ru" otherwise.
                parent.sendEventQueue("Like");
                String language;
                if (clockCfg.isEnglish())
                    language = "en";
                else
                    language = "ru";
                String url = "https://play.google.com/store/apps/details?id=vlad.games.luxuryclock&hl=" + language;
                Gdx.net.openURI(url);
            }
        });
    }

    private void createBtnEffects()
    {
        // Builds the effects panel at twice the usual width (860). It holds a button and a slider
        // for each shader effect, an FPS label and the animation toggle.
        tblMenuEffects = new Table();
        tblMenuEffects.setPosition(0, 0);
        tblMenuEffects.setSize(860, Consts.SCREEN_HEIGHT);
        tblMenuEffects.align(Align.topLeft).padTop(10);

        lbEffectsFps = new Label("", skinFile);
        lbEffectsFps.setAlignment(Align.topLeft);
        lbEffectsFps.setFontScale(1.7f);

        slEffectRain = new Slider(SL_EFFECT_MIN, SL_EFFECT_MAX, SL_EFFECT_STEP, true, skinFile);
        // Initial slider values come from config; setAllEffectsByCfg later also syncs the buttons
        // and the disabled state.
        slEffectRain.setValue(clockCfg.getRainValue());

        slEffectBloom = new Slider(SL_EFFECT_MIN, SL_EFFECT_MAX, SL_EFFECT_STEP, true, skinFile);
        slEffectBloom.setValue(clockCfg.getBloomValue());

        slEffectFire = new Slider(SL_EFFECT_MIN, SL_EFFECT_MAX, SL_EFFECT_STEP, true, skinFile);
        slEffectFire.setValue(clockCfg.getFireValue());

        slEffectHsv = new Slider(SL_EFFECT_MIN, SL_EFFECT_MAX, SL_EFFECT_STEP, true, skinFile);
        slEffectHsv.setValue(clockCfg.getHsvValue());

        slEffectInvert = new Slider(SL_EFFECT_MIN, SL_EFFECT_MAX, SL_EFFECT_STEP, true, skinFile);
        slEffectInvert.setValue(clockCfg.getInvertValue());

        slEffectSepia = new Slider(SL_EFFECT_MIN, SL_EFFECT_MAX, SL_EFFECT_STEP, true, skinFile);
        slEffectSepia.setValue(clockCfg.getSepiaValue());

        slEffectGrayscale = new Slider(SL_EFFECT_MIN, SL_EFFECT_MAX, SL_EFFECT_STEP, true, skinFile);
        slEffectGrayscale.setValue(clockCfg.getGrayscaleValue());

        // Each effect slider gets its own listener, which reads both that slider and its button
        // through setEffectsData with setFromUI true.
        ChangeListener effectListener = new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                setEffectsData(Effects.RAIN, true);
                debug.write("changed color, RainValue:%s", clockCfg.getRainValue());
            }
        };
        slEffectRain.addListener(effectListener);

        effectListener = new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                setEffectsData(Effects.BLOOM, true);
                debug.write("changed color, BloomValue:%s", clockCfg.getBloomValue());
            }
        };
        slEffectBloom.addListener(effectListener);

        effectListener = new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                setEffectsData(Effects.FIRE, true);
                debug.write("changed color, FireValue:%s", clockCfg.getFireValue());
            }
        };
        slEffectFire.addListener(effectListener);

        effectListener = new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                setEffectsData(Effects.HSV, true);
                debug.write("changed color, HsvValue:%s", clockCfg.getHsvValue());
            }
        };
        slEffectHsv.addListener(effectListener);

        effectListener = new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                setEffectsData(Effects.INVERT, true);
                debug.write("changed color, InvertValue:%s", clockCfg.getInvertValue());
            }
        };
        slEffectInvert.addListener(effectListener);

        effectListener = new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                setEffectsData(Effects.SEPIA, true);
                debug.write("changed color, SepiaValue:%s", clockCfg.getSepiaValue());
            }
        };
        slEffectSepia.addListener(effectListener);

        effectListener = new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                setEffectsData(Effects.GRAYSCALE, true);
                debug.write("changed color, GrayscaleValue:%s", clockCfg.getGrayscaleValue());
            }
        };
        slEffectGrayscale.addListener(effectListener);

        btnAnimationEffect = new ImageButton(skinFile, "animation");
        btnAnimationEffect.setName("btnAnimationEffect");
        btnAnimationEffect.setChecked(false);
        btnRainEffect = new ImageButton(skinFile, "rain");
        btnRainEffect.setName("btnRainEffect");
        btnRainEffect.setChecked(false);
        btnBloomEffect = new ImageButton(skinFile, "bloom");
        btnBloomEffect.setName("btnBloomEffect");
        btnBloomEffect.setChecked(false);
        btnFireEffect = new ImageButton(skinFile, "fire");
        btnFireEffect.setName("btnFireEffect");
        btnFireEffect.setChecked(false);
        btnHsvEffect = new ImageButton(skinFile, "hsv");
        btnHsvEffect.setName("btnHsvEffect");
        btnHsvEffect.setChecked(false);
        btnInvertEffect = new ImageButton(skinFile, "invert");
        btnInvertEffect.setName("btnInvertEffect");
        btnInvertEffect.setChecked(false);
        btnSepiaEffect = new ImageButton(skinFile, "sepia");
        btnSepiaEffect.setName("btnSepiaEffect");
        btnSepiaEffect.setChecked(false);
        btnGrayscaleEffect = new ImageButton(skinFile, "grayscale");
        btnGrayscaleEffect.setName("btnGrayscaleEffect");
        btnGrayscaleEffect.setChecked(false);

        // An effect's button and slider make the same setEffectsData call, so toggling either one
        // saves the value and the enabled flag together.
        btnRainEffect.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnRainEffect clicked");
                setEffectsData(Effects.RAIN, true);
            }
        });
        btnBloomEffect.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnBloomEffect clicked");
                setEffectsData(Effects.BLOOM, true);
            }
        });
        btnFireEffect.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnFireEffect clicked");
                setEffectsData(Effects.FIRE, true);
            }
        });
        btnHsvEffect.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnHsvEffect clicked");
                setEffectsData(Effects.HSV, true);
            }
        });
        btnInvertEffect.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnInvertEffect clicked");
                setEffectsData(Effects.INVERT, true);
            }
        });
        btnSepiaEffect.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnSepiaEffect clicked");
                setEffectsData(Effects.SEPIA, true);
            }
        });
        btnGrayscaleEffect.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnGrayscaleEffect clicked");
                setEffectsData(Effects.GRAYSCALE, true);
            }
        });
        btnAnimationEffect.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                debug.write("btnAnimationEffect clicked");
                setEffectsData(Effects.ANIMATION, true);
            }
        });

        // Four-column grid. The first row has effect buttons, then the FPS label plus the sliders
        // under rain, bloom and fire. The next rows have four buttons and their sliders for HSV,
        // invert, sepia and grayscale. The animation column holds the FPS label instead of a
        // slider.
        tblMenuEffects.add(btnAnimationEffect).pad(20).align(Align.left);
        tblMenuEffects.add(btnRainEffect).pad(20).align(Align.center);
        tblMenuEffects.add(btnBloomEffect).pad(20).align(Align.center);
        tblMenuEffects.add(btnFireEffect).pad(20).align(Align.center);
        tblMenuEffects.row();
        tblMenuEffects.add(lbEffectsFps).pad(20).width(120).align(Align.topLeft);
        tblMenuEffects.add(slEffectRain).pad(10).align(Align.center).expandY().fillY();
        tblMenuEffects.add(slEffectBloom).pad(10).align(Align.center).expandY().fillY();
        tblMenuEffects.add(slEffectFire).pad(10).align(Align.center).expandY().fillY();
        tblMenuEffects.row();
        tblMenuEffects.add(btnHsvEffect).pad(20).align(Align.center);
        tblMenuEffects.add(btnInvertEffect).pad(20).align(Align.center);
        tblMenuEffects.add(btnSepiaEffect).pad(20).align(Align.center);
        tblMenuEffects.add(btnGrayscaleEffect).pad(20).align(Align.center);
        tblMenuEffects.row();
        tblMenuEffects.add(slEffectHsv).pad(10).align(Align.center).expandY().fillY();
        tblMenuEffects.add(slEffectInvert).pad(10).align(Align.center).expandY().fillY();
        tblMenuEffects.add(slEffectSepia).pad(10).align(Align.center).expandY().fillY();
        tblMenuEffects.add(slEffectGrayscale).pad(10).align(Align.center).expandY().fillY();
        MyUI.setTableParams(tblMenuEffects, false, false);
        stageMain.addActor(tblMenuEffects);
    }

    /**
     * Does nothing outside the effects menu, so callers can call it whether or not the label is
     * visible.
     */
    void drawEffectsFps()
    {
        if (getCurrentPlace() != Places.EFFECTS_MENU)
            return;

        lbEffectsFps.setText("FPS:" + Gdx.graphics.getFramesPerSecond());
    }

    /**
     * Syncs one effect between ClockCfg, its widgets and the clock-face shader. With setFromUI
     * true it copies the slider value and button state into config, toasting when the effect is
     * on; with false it copies config into the widgets. Either way the shader gets the enabled
     * flag as 1 or 0 and the strength, the slider is disabled and grayed while the effect is off,
     * and the overall shader switch is recomputed.
     */
    private void setEffectsData(Effects effect, boolean setFromUI)
    {
        ShaderImage shaderImage = getClockFaceShaderImage();
        // With no clock face or image yet, nothing is synced, not even the config in the UI
        // direction.
        if (shaderImage == null)
            return;

        switch (effect)
        {
            case RAIN:
                if (setFromUI)
                {
                    clockCfg.setRainValue(slEffectRain.getValue());
                    clockCfg.setRainEnabled(btnRainEffect.isChecked());

                    if (clockCfg.isRainEnabled() && game.andrImpl != null)
                        game.andrImpl.toastEffectRain();
                }
                else
                {
                    slEffectRain.setValue(clockCfg.getRainValue());
                    btnRainEffect.setChecked(clockCfg.isRainEnabled());
                }
                // Booleans are sent as int uniforms, 1 for on and 0 for off.
                shaderImage.putUniformInteger("u_is_rain", getIntBoolean(clockCfg.isRainEnabled()));
                shaderImage.putUniformFloat("u_rain_value", clockCfg.getRainValue());

                // setDisabled stops dragging and setSliderEnabled switches to the grayed style.
                // For example, with rain off the rain slider is disabled and grayed but keeps its
                // stored value.
                slEffectRain.setDisabled(!clockCfg.isRainEnabled());
                setSliderEnabled(slEffectRain, clockCfg.isRainEnabled());
                break;
            case BLOOM:
                if (setFromUI)
                {
                    clockCfg.setBloomValue(slEffectBloom.getValue());
                    clockCfg.setBloomEnabled(btnBloomEffect.isChecked());

                    if (clockCfg.isBloomEnabled() && game.andrImpl != null)
                        game.andrImpl.toastEffectBloom();
                }
                else
                {
                    slEffectBloom.setValue(clockCfg.getBloomValue());
                    btnBloomEffect.setChecked(clockCfg.isBloomEnabled());
                }
                shaderImage.putUniformInteger("u_is_bloom", getIntBoolean(clockCfg.isBloomEnabled()));
                shaderImage.putUniformFloat("u_bloom_value", clockCfg.getBloomValue());

                slEffectBloom.setDisabled(!clockCfg.isBloomEnabled());
                setSliderEnabled(slEffectBloom, clockCfg.isBloomEnabled());
                break;
            case FIRE:
                if (setFromUI)
                {
                    clockCfg.setFireValue(slEffectFire.getValue());
                    clockCfg.setFireEnabled(btnFireEffect.isChecked());

                    if (clockCfg.isFireEnabled() && game.andrImpl != null)
                        game.andrImpl.toastEffectFire();
                }
                else
                {
                    slEffectFire.setValue(clockCfg.getFireValue());
                    btnFireEffect.setChecked(clockCfg.isFireEnabled());
                }
                shaderImage.putUniformInteger("u_is_fire", getIntBoolean(clockCfg.isFireEnabled()));
                shaderImage.putUniformFloat("u_fire_value", clockCfg.getFireValue());
                slEffectFire.setDisabled(!clockCfg.isFireEnabled());
                setSliderEnabled(slEffectFire, clockCfg.isFireEnabled());
                break;
            case HSV:
                if (setFromUI)
                {
                    clockCfg.setHsvValue(slEffectHsv.getValue());
                    clockCfg.setHsvEnabled(btnHsvEffect.isChecked());

                    if (clockCfg.isHsvEnabled() && game.andrImpl != null)
                        game.andrImpl.toastEffectHsv();
                }
                else
                {
                    slEffectHsv.setValue(clockCfg.getHsvValue());
                    btnHsvEffect.setChecked(clockCfg.isHsvEnabled());
                }
                shaderImage.putUniformInteger("u_is_hsv", getIntBoolean(clockCfg.isHsvEnabled()));
                shaderImage.putUniformFloat("u_hsv_value", clockCfg.getHsvValue());
                slEffectHsv.setDisabled(!clockCfg.isHsvEnabled());
                setSliderEnabled(slEffectHsv, clockCfg.isHsvEnabled());
                break;
            case INVERT:
                if (setFromUI)
                {
                    clockCfg.setInvertValue(slEffectInvert.getValue());
                    clockCfg.setInvertEnabled(btnInvertEffect.isChecked());

                    if (clockCfg.isInvertEnabled() && game.andrImpl != null)
                        game.andrImpl.toastEffectInvert();
                }
                else
                {
                    slEffectInvert.setValue(clockCfg.getInvertValue());
                    btnInvertEffect.setChecked(clockCfg.isInvertEnabled());
                }
                shaderImage.putUniformInteger("u_is_invert", getIntBoolean(clockCfg.isInvertEnabled()));
                shaderImage.putUniformFloat("u_invert_value", clockCfg.getInvertValue());
                slEffectInvert.setDisabled(!clockCfg.isInvertEnabled());
                setSliderEnabled(slEffectInvert, clockCfg.isInvertEnabled());
                break;
            case SEPIA:
                if (setFromUI)
                {
                    clockCfg.setSepiaValue(slEffectSepia.getValue());
                    clockCfg.setSepiaEnabled(btnSepiaEffect.isChecked());

                    if (clockCfg.isSepiaEnabled() && game.andrImpl != null)
                        game.andrImpl.toastEffectSepia();
                }
                else
                {
                    slEffectSepia.setValue(clockCfg.getSepiaValue());
                    btnSepiaEffect.setChecked(clockCfg.isSepiaEnabled());
                }
                shaderImage.putUniformInteger("u_is_sepia", getIntBoolean(clockCfg.isSepiaEnabled()));
                shaderImage.putUniformFloat("u_sepia_value", clockCfg.getSepiaValue());
                slEffectSepia.setDisabled(!clockCfg.isSepiaEnabled());
                setSliderEnabled(slEffectSepia, clockCfg.isSepiaEnabled());
                break;
            case GRAYSCALE:
                if (setFromUI)
                {
                    clockCfg.setGrayscaleValue(slEffectGrayscale.getValue());
                    clockCfg.setGrayscaleEnabled(btnGrayscaleEffect.isChecked());

                    if (clockCfg.isGrayscaleEnabled() && game.andrImpl != null)
                        game.andrImpl.toastEffectGrayscale();
                }
                else
                {
                    slEffectGrayscale.setValue(clockCfg.getGrayscaleValue());
                    btnGrayscaleEffect.setChecked(clockCfg.isGrayscaleEnabled());
                }
                shaderImage.putUniformInteger("u_is_grayscale", getIntBoolean(clockCfg.isGrayscaleEnabled()));
                shaderImage.putUniformFloat("u_grayscale_value", clockCfg.getGrayscaleValue());
                slEffectGrayscale.setDisabled(!clockCfg.isGrayscaleEnabled());
                setSliderEnabled(slEffectGrayscale, clockCfg.isGrayscaleEnabled());
                break;
            case ANIMATION:
                // ANIMATION has no slider or strength, only its on/off uniform.
                if (setFromUI)
                {
                    clockCfg.setAnimationEnabled(btnAnimationEffect.isChecked());

                    if (clockCfg.isAnimationEnabled() && game.andrImpl != null)
                        game.andrImpl.toastEffectAnimation();
                }
                else
                {
                    btnAnimationEffect.setChecked(clockCfg.isAnimationEnabled());
                }
                shaderImage.putUniformInteger("u_is_animation", getIntBoolean(clockCfg.isAnimationEnabled()));
                break;
            default:
                break;
        }
        // Runs after every effect change so the shader switch tracks the combined state.
        setEnabledShaders(shaderImage);
    }

    private void setEnabledShaders(ShaderImage shaderImage)
    {
        // ANIMATION is left out, so with only animation on the shader stays off even though
        // u_is_animation is 1.
        boolean isAnyShaderEnabled = clockCfg.isRainEnabled() ||
                clockCfg.isBloomEnabled() ||
                clockCfg.isFireEnabled() ||
                clockCfg.isHsvEnabled() ||
                clockCfg.isInvertEnabled() ||
                clockCfg.isSepiaEnabled() ||
                clockCfg.isGrayscaleEnabled();

        debug.write("setEnabledShaders(), bool:%s", isAnyShaderEnabled);

        shaderImage.setEnabledShader(isAnyShaderEnabled);
    }

    /**
     * Finds the clock-face part named CLOCK and returns its ShaderImage. It returns null if the
     * parent, face, part or image is missing.
     */
    private ShaderImage getClockFaceShaderImage()
    {
        if (parent != null && parent.getClockFace() != null)
        {
            AssetImage assetImage = parent.getClockFace().find(Assets.ClockParts.CLOCK.name());
            if (assetImage != null && assetImage.getImage() != null)
                return assetImage.getImage();
        }
        return null;
    }

    private void createBtnMove()
    {
        // Builds the move panel with one vertical 0..100 slider for the move animation.
        tblMenuMove = new Table();
        tblMenuMove.setPosition(0, 0);
        tblMenuMove.setSize(430, Consts.SCREEN_HEIGHT);
        tblMenuMove.align(Align.topLeft).padTop(10);

        slMoveAnimation = new Slider(SL_MOVE_MIN, SL_MOVE_MAX, SL_MOVE_STEP, true, skinFile);
        slMoveAnimation.setValue(clockCfg.getMoveAnimation());
        setSliderStyle(slMoveAnimation, clockCfg.getMoveAnimation(), 0f);

        slMoveAnimation.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                clockCfg.setMoveAnimation(slMoveAnimation.getValue());
                clockController.setMoveAnimation(clockCfg.getMoveAnimation());

                // Value 0 turns the move animation off: the controller stops it, a toast is shown
                // and the slider grays, because setSliderStyle uses 0 as the threshold here. A
                // value of 1 instead keeps the default style and calls setMoveAnimation(1).
                if (MyUI.floatEqual(clockCfg.getMoveAnimation(), 0f))
                {
                    clockController.stopMoveAnimation();
                    if (game.andrImpl != null)
                        game.andrImpl.toastMoveAnimationOff();
                }

                setSliderStyle(slMoveAnimation, clockCfg.getMoveAnimation(), 0f);
                debug.write("changed move, clockCfg.getMoveAnimation():%s", clockCfg.getMoveAnimation());
            }
        });

        Image imgMove = new Image(skinFile, "move");
        imgMove.setName("imgMove");
        tblMenuMove.add(imgMove).pad(20).align(Align.center);
        tblMenuMove.row();
        tblMenuMove.add(slMoveAnimation).pad(10).align(Align.center).expandY().fillY();

        MyUI.setTableParams(tblMenuMove, false, false);
        stageMain.addActor(tblMenuMove);
    }

    private void createBtnBrightness()
    {
        // Builds the brightness panel with one vertical 0..255 slider.
        tblMenuBrightness = new Table();
        tblMenuBrightness.setPosition(0, 0);
        tblMenuBrightness.setSize(430, Consts.SCREEN_HEIGHT);
        tblMenuBrightness.align(Align.topLeft).padTop(10);

        slBrightness = new Slider(SL_BRIGHT_MIN, SL_BRIGHT_MAX, SL_BRIGHT_STEP, true, skinFile);
        slBrightness.setValue(clockCfg.getBrightness());
        setSliderStyle(slBrightness, clockCfg.getBrightness(), 0f);

        slBrightness.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeEvent event, Actor actor)
            {
                // The cast drops fractions, though step 1 already gives whole values; a value of 0
                // grays the slider.
                clockCfg.setBrightness((int) slBrightness.getValue(), true);
                debug.write("slBrightness changed(), brightness:%s", clockCfg.getBrightness());

                setSliderStyle(slBrightness, clockCfg.getBrightness(), 0f);
            }
        });

        Image imgBulb = new Image(skinFile, "lamp");
        imgBulb.setName("imgLamp");
        tblMenuBrightness.add(imgBulb).pad(20).align(Align.center);
        tblMenuBrightness.row();
        tblMenuBrightness.add(slBrightness).pad(10).align(Align.center).expandY().fillY();

        MyUI.setTableParams(tblMenuBrightness, false, false);
        stageMain.addActor(tblMenuBrightness);
    }

    /**
     * Grays a slider when its value equals the threshold, compared with MyUI.floatEqual, and
     * otherwise uses the normal vertical style. Callers pass 0 for brightness and move, and -1 for
     * voice and volume.
     */
    private void setSliderStyle(Slider slider, float value, float thresholdValue)
    {
        if (MyUI.floatEqual(value, thresholdValue))
            slider.setStyle(skinFile.get("grayed", Slider.SliderStyle.class));
        else
            slider.setStyle(skinFile.get("default-vertical", Slider.SliderStyle.class));
    }

    /**
     * Uses the same two styles as setSliderStyle but picks one by a flag; the effect sliders use
     * it.
     */
    private void setSliderEnabled(Slider slider, boolean enabled)
    {
        if (enabled)
            slider.setStyle(skinFile.get("default-vertical", Slider.SliderStyle.class));
        else
            slider.setStyle(skinFile.get("grayed", Slider.SliderStyle.class));
    }

    /**
     * The auto-hide task repeats every DELAY_HIDE seconds but stops its timer after the first run.
     */
    private void createTimerHideSettings()
    {
        debug.write("createTimerHideSettings()");
        timerSettings = new Timer();
        timerTask = timerSettings.scheduleTask(new Timer.Task()
        {
            @Override
            public void run()
            {
                debug.write("timerSettings.scheduleTask()...");
                // When the countdown ends, a stopwatch place returns to STOPWATCH_MENU and any
                // other place to CLOCK. Only SETTINGS_MENU starts this timer, so the usual result
                // is CLOCK.
                if (isStopwatchMode())
                    setCurrentPlace(ClockPlaces.Places.STOPWATCH_MENU);
                else
                    setCurrentPlace(ClockPlaces.Places.CLOCK);
                // The task stops its own timer, so despite the repeat interval it fires once per
                // timerStart.
                timerSettings.stop();
            }
        }, DELAY_HIDE, DELAY_HIDE);
        // A libGDX Timer starts when it is constructed, so it is stopped at once and stays stopped
        // until the settings menu opens.
        timerSettings.stop();
    }

    /**
     * Uses the same pattern to lower the frame rate: the task runs once DELAY_DOWNFPS seconds
     * after timerDownFpsStart, then stops its timer.
     */
    private void createTimerDownFps()
    {
        debug.write("createTimerDownFps()");
        timerDownFps = new Timer();
        timerDownFpsTask = timerDownFps.scheduleTask(new Timer.Task()
        {
            @Override
            public void run()
            {
                debug.write("timerDownFps.scheduleTask()...");
                // After the delay the parent drops to its minimum FPS; setCurrentPlace raises it
                // again when any menu opens.
                parent.setCurrentFPSMin();
                timerDownFps.stop();
            }
        }, DELAY_DOWNFPS, DELAY_DOWNFPS);
        timerDownFps.stop();
    }

    /**
     * Rearms the FPS timer so its task falls due DELAY_DOWNFPS seconds from now. Timer.delay adds
     * the given millis to the task's execute time, so the gap between now and the old execute time
     * is included. For example, a task due at 1000 ms with now at 8000 ms gives delta 7000 and
     * delay 12000, moving it to 13000, which is now + 5000.
     */
    private void timerDownFpsStart()
    {
        // getExecuteTimeMillis uses the same nanoTime-based millisecond clock that getMillisTime
        // returns, so the two can be subtracted.
        long delta = getMillisTime() - timerDownFpsTask.getExecuteTimeMillis();
        long delay = delta + (long) (DELAY_DOWNFPS * 1000);
        debug.write("timerDownFpsStart(), delay:%s", delay);
        timerDownFps.stop();
        timerDownFps.delay(delay);
        timerDownFps.start();
    }

    private void timerDownFpsStop()
    {
        debug.write("timerDownFpsStop()");
        timerDownFps.stop();
    }

    /**
     * Rearms the settings hide timer the same way, so each entry into SETTINGS_MENU gets a full
     * DELAY_HIDE seconds.
     */
    private void timerStart()
    {
        long delta = getMillisTime() - timerTask.getExecuteTimeMillis();
        long delay = delta + (long) (DELAY_HIDE * 1000);
        debug.write("timerStart(), delay:%s", delay);
        timerSettings.stop();
        timerSettings.delay(delay);
        timerSettings.start();
    }

    /**
     * Milliseconds from TimeUtils.nanoTime, a monotonic clock rather than wall-clock time.
     */
    private long getMillisTime()
    {
        // Divides nanoseconds by one million; for example, 8,000,000,000 ns gives 8000 ms.
        return TimeUtils.nanoTime() / 1000000;
    }

    private void timerStop()
    {
        debug.write("timerStop()");
        timerSettings.stop();
    }

    /**
     * Enters the stopwatch menu; hideStopwatch below goes from the stopwatch back to settings.
     */
    void showStopwatch()
    {
        setCurrentPlace(Places.STOPWATCH_MENU);
    }

    void hideStopwatch()
    {
        setCurrentPlace(Places.SETTINGS_MENU);
    }

    /**
     * Always returns true, reporting the touch as handled. In the face picker a tap with x between
     * 430 and Consts.TABLE_RIGHT closes it to CLOCK. Other taps there pass to touchScreen, which
     * changes nothing for that place.
     */
    boolean touchDown(Vector2 uiPt)
    {
        if ((currentPlace == Places.SELECT_CLOCK_MENU) && (uiPt.x > 430 && uiPt.x < Consts.TABLE_RIGHT))
        {
            debug.write("center click in main menu");
            setCurrentPlace(Places.CLOCK);

            return true;
        }

        touchScreen(uiPt);

        return true;
    }

    /**
     * Routes a tap by its x position. In stopwatch mode, a tap right of 430 in the menu goes to
     * STOPWATCH, and any tap in STOPWATCH returns to the menu. Otherwise, a tap right of the open
     * panel (x > 860 for effects, x > 430 for the rest) opens settings from a sub-menu or CLOCK,
     * and closes settings to CLOCK.
     */
    private void touchScreen(Vector2 uiPt)
    {
        debug.write("touchScreen()");

        if (isStopwatchMode())
        {
            // A tap at x ≤ 430 in STOPWATCH_MENU lands on the menu itself and changes nothing.
            if (uiPt.x > 430 && currentPlace == Places.STOPWATCH_MENU)
                setCurrentPlace(Places.STOPWATCH);
            else if (currentPlace == Places.STOPWATCH)
                setCurrentPlace(Places.STOPWATCH_MENU);

            return;
        }

        // The effects panel is 860 wide. A tap there at x = 600 falls through the switch below and
        // does nothing, while x = 900 returns to settings.
        if (currentPlace == Places.EFFECTS_MENU && uiPt.x > 860)
            setCurrentPlace(Places.SETTINGS_MENU);
        else if (uiPt.x > 430)
        {
            switch (currentPlace)
            {
                case BRIGHTNESS_MENU:
                case MOVE_MENU:
                case VOICE_MENU:
                case CLOCK:
                    setCurrentPlace(Places.SETTINGS_MENU);
                    return;
                case SETTINGS_MENU:
                    setCurrentPlace(Places.CLOCK);
                    return;
                default:
                    break;
            }
        }

        // A tap on the left side (x ≤ 430) of the bare clock also opens settings, so in CLOCK
        // every tap opens it; for example, x = 200 in CLOCK reaches this line.
        if (currentPlace == Places.CLOCK)
            setCurrentPlace(Places.SETTINGS_MENU);
    }

    /**
     * The voice slider value, cast to int, indexes VOICE_STEPS_STR: value 3 sends "every_15". The
     * 0..6 slider range keeps the index within the seven entries.
     */
    private void toastVoice()
    {
        if (game.andrImpl != null)
            game.andrImpl.toastVoice(VOICE_STEPS_STR[(int) clockCfg.getVoice()]);
    }

    private void toastEnglishOn()
    {
        if (game.andrImpl != null)
            game.andrImpl.toastEnglishOn();
    }

    private void toastEnglishOff()
    {
        if (game.andrImpl != null)
            game.andrImpl.toastEnglishOff();
    }

    /**
     * Returns 1 for true and 0 for false, for the int shader uniforms.
     */
    private int getIntBoolean(boolean tf)
    {
        return tf ? 1 : 0;
    }

    /**
     * Seven keys, index-aligned with VOICE_STEPS and with voice slider positions 0..6.
     */
    private static final String[] VOICE_STEPS_STR = {"every_1", "every_5", "every_10", "every_15", "every_20", "every_30", "every_60"};
    // endregion Private methods...

}
