/*
 * Keeps elapsed milliseconds in lStopwatchTime. Each time updateStopwatch() runs while not paused,
 * it adds the span from lStopwatchLastTime to TimeUtils.millis(). A left-side table of three
 * buttons starts or pauses the stopwatch, resets it, or leaves it. The elapsed hours, minutes and
 * seconds are handed to the clock controller's processClock(). init() must run before loadCfg()
 * for the start button's checked state to follow the loaded state. saveCfg() and loadCfg() write
 * and read the three fields as one comma-separated line.
 */
package vlad.games.luxuryclock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;

import vlad.games.vlibs.myui.DebugGdx;
import vlad.games.vlibs.myui.MyUI;

/**
 * Counts elapsed time and shows it on the clock hands while the stopwatch places are open. The
 * state goes to its own local file beside savedcfg.txt, so a running stopwatch counts on across a
 * restart.
 */
class Stopwatch {
    private static final String TAG = "__DEBUG__ Stopwatch";
    private static final String FILENAME_CFG = "savedstopwatch.txt";
    private final LuxuryClock parent;
    private final DebugGdx debug = new DebugGdx(false, TAG);

    Table tblMenuStopwatch;
    private ImageButton btnStartPause;
    /**
     * Starts true, so a new stopwatch waits for the start button.
     */
    boolean isPausedStopwatch;
    /**
     * Wall-clock millis up to which the elapsed time has been counted.
     */
    long lStopwatchLastTime;
    /**
     * Elapsed milliseconds so far. Only updateStopwatch() adds to it, and reset sets it back to 0.
     */
    private long lStopwatchTime;

    Stopwatch(LuxuryClock parent) {
        this.parent = parent;
        setDefaults();
    }

    private void setDefaults() {
        isPausedStopwatch = true;
        lStopwatchTime = 0;
        // Set to now so a later count never measures from 0.
        lStopwatchLastTime = TimeUtils.millis();
    }

    void init() {
        debug.write("init()");
        Skin skin = parent.getSkinFile();
        btnStartPause = new ImageButton(skin, "stopwatch_start");
        btnStartPause.setName("btnStartPause");
        ImageButton btnReset = new ImageButton(skin, "stopwatch_reset");
        btnReset.setName("btnReset");
        ImageButton btnBack = new ImageButton(skin, "stopwatch_back");
        btnBack.setName("btnBack");

        btnStartPause.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                debug.write("btnStartPause -> clicked");
                // The button's own click handling flips its checked state before this listener
                // runs, so checked means the player just started it.
                if (btnStartPause.isChecked()) start();
                else pause();
            }
        });
        btnReset.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                debug.write("btnReset -> clicked");
                // Reset keeps the running or paused state. Moving lStopwatchLastTime to now keeps
                // the span before the reset from being counted later.
                lStopwatchTime = 0;
                lStopwatchLastTime = TimeUtils.millis();
                showTime();
            }
        });
        btnBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                debug.write("btnBack -> clicked");
                parent.getClockPlaces().hideStopwatch();
            }
        });

        // A column 430 wide on the left side, the full screen height, with the buttons stacked
        // from the top and padded by 10.
        tblMenuStopwatch = new Table();
        tblMenuStopwatch.setPosition(0, 0);
        tblMenuStopwatch.setSize(430, Consts.SCREEN_HEIGHT);
        tblMenuStopwatch.align(Align.topLeft).pad(10);
        tblMenuStopwatch.add(btnStartPause).pad(10);
        tblMenuStopwatch.row();
        tblMenuStopwatch.add(btnReset).pad(10);
        tblMenuStopwatch.row();
        tblMenuStopwatch.add(btnBack).pad(10);
        MyUI.setTableParams(tblMenuStopwatch, false, false);
        parent.getStageMain().addActor(tblMenuStopwatch);
    }

    private void start() {
        isPausedStopwatch = false;
        // Counting restarts from now, so the time spent paused is not added.
        lStopwatchLastTime = TimeUtils.millis();
    }

    /**
     * Counts up to now, then holds the time and speaks it.
     */
    private void pause() {
        // Runs while still unpaused, so the span up to now is added and drawn before the flag is
        // set.
        updateStopwatch(false);
        isPausedStopwatch = true;
        int[] time = elapsedTime();
        // The voice gets the held time; for example, 3725000 ms is passed as 1, 2 and 5.
        parent.getClockController().playStopwatchVoice(time[0], time[1], time[2]);
    }

    /**
     * While running, adds the time since lStopwatchLastTime and shows the elapsed time. While
     * paused nothing changes, and only show redraws the held time.
     */
    void updateStopwatch(boolean show) {
        if (!isPausedStopwatch) {
            long now = TimeUtils.millis();
            // For example, a last time of 10000 and a now of 10250 add 250 ms and move the last
            // time to 10250, so each millisecond is counted once.
            lStopwatchTime += now - lStopwatchLastTime;
            lStopwatchLastTime = now;
        } else if (!show) {
            return;
        }
        showTime();
    }

    private void showTime() {
        int[] time = elapsedTime();
        parent.getClockController().processClock(time[0], time[1], time[2]);
    }

    /**
     * The elapsed time as hours, minutes and seconds.
     */
    private int[] elapsedTime() {
        // Uses whole seconds only: 3725999 ms is 3725 s, which gives hours 1, minutes 2 and
        // seconds 5. Hours do not wrap, so 90000 s gives 25.
        long seconds = lStopwatchTime / 1000;
        return new int[] {(int) (seconds / 3600), (int) (seconds / 60 % 60), (int) (seconds % 60)};
    }

    /**
     * Same comma style as ClockCfg: elapsed millis, paused flag, last time.
     */
    void saveCfg() {
        debug.write("saveCfg()");
        FileHandle fileHandle = Gdx.files.local(FILENAME_CFG);
        try {
            // Writes a line such as "12000,false,500". The false argument replaces the file
            // instead of appending to it.
            fileHandle.writeString(lStopwatchTime + "," + isPausedStopwatch + "," + lStopwatchLastTime, false);
        } catch (Exception e) {
            // A failed write is only logged, and the game carries on.
            debug.write("saveCfg(), exception:" + e.toString());
        }
    }

    void loadCfg() {
        debug.write("loadCfg()");
        FileHandle fileHandle = Gdx.files.local(FILENAME_CFG);
        if (fileHandle.exists()) {
            try {
                // A missing field or a bad number throws, and the catch falls back to
                // setDefaults().
                String[] values = fileHandle.readString().split(",");
                lStopwatchTime = Long.parseLong(values[0]);
                // parseBoolean never throws: any text other than "true", in any letter case, reads
                // as false, which means running.
                isPausedStopwatch = Boolean.parseBoolean(values[1]);
                // For a running stopwatch, this saved last time makes the next update add the
                // whole span since the save, including time the app was closed.
                lStopwatchLastTime = Long.parseLong(values[2]);
            } catch (Exception e) {
                debug.write("loadCfg(), exception:" + e.toString());
                setDefaults();
            }
        }
        // Applied only once init() has made the button; checked shows that the stopwatch is
        // running.
        if (btnStartPause != null) btnStartPause.setChecked(!isPausedStopwatch);
    }
}
