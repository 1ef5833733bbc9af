/*
 * Drives the clock's hands, the face's side-to-side drift and the spoken time announcements.
 * init() takes shared objects from the parent and the hand images from the face. It must run
 * before create(), because create() reads clockCfg for the volume; create() then builds both
 * voices and schedules a task that runs every second. Each tick either advances the stopwatch or
 * reads the current time, rotates the hands with scene2d actions, nudges the face horizontally
 * between bounds, and may announce the time. The drift direction is kept in the sign of
 * curMoveSpeed plus two flags that record a bound hit on the previous tick.
 */
package vlad.games.luxuryclock;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Timer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import vlad.games.vlibs.myui.AssetImage;
import vlad.games.vlibs.myui.DebugGdx;
import vlad.games.vlibs.myui.MyUI;

import static com.badlogic.gdx.math.Interpolation.linear;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static vlad.games.luxuryclock.Consts.SCREEN_HEIGHT_HALF;
import static vlad.games.luxuryclock.Consts.SCREEN_WIDTH;
import static vlad.games.luxuryclock.Consts.SCREEN_WIDTH_HALF;
import static vlad.games.vlibs.myui.MyUI.floatEqual;

class ClockController {
    private static final String TAG = "__DEBUG__ ClockController";
    private static final boolean DEBUG_CONTROLLER = false;
    /**
     * Yields "hour,minute,second" with a 24-hour hour, which updateClock splits and parses back to
     * ints; Locale.US keeps the digits ASCII for Integer.parseInt.
     */
    private static final SimpleDateFormat sdfTime24 = new SimpleDateFormat("HH,mm,ss", Locale.US);
    private final LuxuryClock parent;
    private final DebugGdx debug;
    private LuxuryClockGame game;
    private ClockCfg clockCfg;
    private ClockFace clockFace;

    private ClockPlaces clockPlaces;

    private Stopwatch stopwatch;
    private Date nowTime;

    private SoundVoice sndRussian;
    private SoundVoice sndEnglish;
    private Image imgHour;
    private Image imgMinute;
    private Image imgSecond;
    /**
     * Horizontal pixels moved per tick; the sign is the direction, and zero counts as rightward in
     * setMoveAnimation.
     */
    private float curMoveSpeed;
    /**
     * Set when the last move was clamped onto a bound, and cleared on the next calculateMove,
     * which then reverses direction.
     */
    private boolean reachedLeft;
    private boolean reachedRight;
    /**
     * Keeps an announcement to one play while the voice condition stays true over many ticks.
     */
    private boolean doneVoiceTime;

    ClockController(LuxuryClock parent) {
        this.parent = parent;
        this.debug = new DebugGdx(DEBUG_CONTROLLER, TAG);
    }

    void init() {
        debug.write("init()");
        game = parent.getLuxuryClockGame();
        clockCfg = game.getClockCfg();
        clockPlaces = parent.getClockPlaces();
        stopwatch = parent.getStopwatch();
        linkClockFace();
        setDefaults();
    }

    void create() {
        createSoundVoiceEng();
        createSoundVoiceRus();
        createTimer();
        setVolume(clockCfg.getVolume());
    }

    /**
     * The second hand is optional and may stay null; the minute and hour parts must exist on the
     * face.
     */
    void linkClockFace() {
        clockFace = parent.getClockFace();
        AssetImage ai = clockFace.find(Assets.ClockParts.SECOND.name());
        imgSecond = (ai == null ? null : ai.getImage());
        ai = clockFace.find(Assets.ClockParts.MINUTE.name());
        imgMinute = ai.getImage();
        ai = clockFace.find(Assets.ClockParts.HOUR.name());
        imgHour = ai.getImage();
    }

    private void setDefaults() {
        curMoveSpeed = 0;
        reachedLeft = false;
        reachedRight = false;
        doneVoiceTime = false;
        setMoveAnimation(clockCfg.getMoveAnimation());
    }

    void setVolume(float volume) {
        if (sndEnglish != null) sndEnglish.setVolume(volume);
        if (sndRussian != null) sndRussian.setVolume(volume);
    }

    /**
     * Replaces the speed's size but keeps its direction, e.g. curMoveSpeed -3 with val 5 gives -5.
     */
    void setMoveAnimation(float val) {
        if (curMoveSpeed >= 0) {
            curMoveSpeed = val;
        } else {
            curMoveSpeed = -val;
        }
    }

    /**
     * Menus shrink the face to 0.85; otherwise it returns to full size, over 0.2 seconds either
     * way.
     */
    void setScaleClock(boolean isMenu) {
        debug.write("setScaleClock()");
        float val = 1f;
        if (isMenu) {
            val = 0.85f;
        }
        clockFace.scaleTo(val, 0.2f, Interpolation.pow3);
    }

    void stopMoveAnimation() {
        clockFace.stopMoveAnimation();
        clockFace.moveTo(SCREEN_WIDTH_HALF, SCREEN_HEIGHT_HALF, 0.2f, Interpolation.pow3);
    }

    /**
     * Puts the group point half a face width left of the screen's right edge.
     */
    void setEffectClockPosition() {
        clockFace.stopMoveAnimation();
        clockFace.moveTo(SCREEN_WIDTH - clockFace.getGroupWidth() * 0.5f,
                SCREEN_HEIGHT_HALF, 0.2f, Interpolation.pow3);
    }

    private void createTimer() {
        // Delay 0 and interval 1 give an immediate first run, then one run per second; in
        // stopwatch mode the clock hands are not updated.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (clockPlaces.isStopwatchMode()) {
                    stopwatch.updateStopwatch(false);
                } else {
                    updateClock();
                }
            }
        }, 0, 1);
    }

    void resetRotate() {
        if (imgSecond != null)
            MyUI.clearRotateAction(imgSecond);
        if (imgMinute != null)
            MyUI.clearRotateAction(imgMinute);
        if (imgHour != null)
            MyUI.clearRotateAction(imgHour);
    }

    void updateClock() {
        nowTime = Calendar.getInstance().getTime();
        String time = sdfTime24.format(nowTime).toUpperCase();
        String[] items = time.split(",");
        int hh = Integer.parseInt(items[0]);
        int mm = Integer.parseInt(items[1]);
        int ss = Integer.parseInt(items[2]);

        processClock(hh, mm, ss);
        doPlayVoice(hh, mm, ss);
    }

    /**
     * Angles are negative because scene2d rotation is counterclockwise, so clockwise hands need
     * negative degrees. Example 15:30:45: currentHour 15.5 becomes 3.5, hour -105, minute -180,
     * second -270, next second -276.
     */
    void processClock(int hh, int mm, int ss) {
        float currentHour = hh + mm / 60f;
        if (currentHour > 12) {
            currentHour = currentHour - 12;
        }

        float angleMinute = mm / 60f * -360f;
        float angleHour = currentHour / 12f * -360f;
        float angleSecond = ss / 60f * -360f;
        // The angle at the end of this one-second tick, which the second hand moves toward.
        float angleNextSecond = (ss + 1) / 60f * -360f;

        if (imgSecond != null) {
            rotateSecond(ss, angleSecond, angleNextSecond);
        }
        rotateMinuteHour(imgMinute, mm, angleMinute, "minutes");
        rotateMinuteHour(imgHour, hh, angleHour, "hours");

        if (clockCfg.getMoveAnimation() > 0) {
            doMoveAnimation();
        }
    }

    /**
     * A paused stopwatch makes the hand spin: sweep to -360 in 0.5 s, snap to 0, then sweep to the
     * current angle in 0.5 s.
     */
    private void rotateSecond(float ss, float angleSecond, float angleNextSecond) {
        if (clockPlaces.isStopwatchMode()) {
            if (stopwatch.isPausedStopwatch) {
                imgSecond.addAction(sequence(rotateTo(-360f, 0.5f, linear),
                        rotateTo(-0f), rotateTo(angleSecond, 0.5f, linear)));
                return;
            }
        }

        // A rotation below the target means the hand must wrap round. At ss=59 the target is -360
        // and the hand moves there; at ss=0 the target is -6, so -360 < -6 snaps it to 0 and steps
        // to -6.
        if (imgSecond.getRotation() < angleNextSecond) {
            // The smooth sweep lasts 1 s to match the timer interval; otherwise the hand jumps at
            // once.
            if (clockCfg.isSmoothSecond()) {
                imgSecond.addAction(sequence(rotateTo(-0f), rotateTo(-6f, 1f, linear)));
            } else {
                imgSecond.addAction(sequence(rotateTo(-0f), rotateTo(-6f)));
            }
        } else {
            if (clockCfg.isSmoothSecond()) {
                imgSecond.addAction(rotateTo(angleNextSecond, 1f, linear));
            } else {
                imgSecond.addAction(rotateTo(angleNextSecond));
            }
        }
    }

    private void rotateMinuteHour(Image img, float digit, float angle, String unit) {
        if (clockPlaces.isStopwatchMode()) {
            if (stopwatch.isPausedStopwatch) {
                img.addAction(sequence(rotateTo(-360f, 0.5f, linear),
                        rotateTo(-0f), rotateTo(angle, 0.5f, linear)));
                return;
            }
        }

        // Detects a wrap, e.g. the minute hand at -354 when mm becomes 0 (target 0). It finishes
        // the turn to -360 and resets to 0, which equals the new target. Minute and hour hands
        // also follow the smooth-second setting, with 0.5 s sweeps.
        if (img.getRotation() < angle) {
            if (clockCfg.isSmoothSecond()) {
                img.addAction(sequence(rotateTo(-360f, 0.5f, linear), rotateTo(-0f)));
            } else {
                img.addAction(sequence(rotateTo(-360f), rotateTo(-0f)));
            }
        } else {

            if (clockCfg.isSmoothSecond()) {
                img.addAction(rotateTo(angle, 0.5f, linear));
            } else {
                img.addAction(rotateTo(angle));
            }
        }
    }

    /**
     * Places not listed here cause no drift; in menu places the left bound rises from 0 to 430.
     */
    void doMoveAnimation() {
        switch (clockPlaces.getCurrentPlace()) {
            case CLOCK:
            case STOPWATCH:
                calculateMove(0, SCREEN_WIDTH);
                break;
            case SETTINGS_MENU:
            case BRIGHTNESS_MENU:
            case MOVE_MENU:
            case VOICE_MENU:
            case STOPWATCH_MENU:
                calculateMove(430f, SCREEN_WIDTH);
                break;
        }
    }

    /**
     * moveBy lasts 1 s, so each tick shifts the face by curMoveSpeed. The check looks two steps
     * ahead and, near a bound, shrinks the step to land exactly on it. Example: start x 450, speed
     * -10, minX 430: 450-20 <= 430, so the speed becomes -20, the face lands on 430, and
     * reachedLeft flips the speed to the configured positive value next tick.
     */
    private void calculateMove(float minX, float maxX) {
        float width = clockFace.getGroupWidth();
        float origin = clockFace.getGroupStartX();
        if (reachedRight) {
            curMoveSpeed = -clockCfg.getMoveAnimation();
            reachedRight = false;
            reachedLeft = false;
        } else if (reachedLeft) {
            curMoveSpeed = clockCfg.getMoveAnimation();
            reachedRight = false;
            reachedLeft = false;
        } else {
            if ((origin + width + curMoveSpeed * 2) >= maxX) {
                curMoveSpeed = maxX - origin - width;
                reachedRight = true;
                reachedLeft = false;
            } else if ((origin + curMoveSpeed * 2) <= minX) {
                curMoveSpeed = minX - origin;
                reachedRight = false;
                reachedLeft = true;
            }
        }
        clockFace.moveBy(curMoveSpeed, 0f, 1, linear);
    }

    /**
     * The voice setting indexes VOICE_STEPS. A voice fires when (1) a nonzero setting's step
     * divides the minute, (2) setting 6 reaches the top of the hour, or (3) setting 0 is in
     * seconds 0 to 10 of any minute. Each condition holds for several ticks, and doneVoiceTime
     * limits it to one play until the condition turns false.
     */
    private void doPlayVoice(int hh, int mm, int ss) {
        int voice = (int)clockCfg.getVoice();
        if (mm % ClockPlaces.VOICE_STEPS[voice] == 0 && !floatEqual(clockCfg.getVoice(), 0f)
                || (floatEqual(clockCfg.getVoice(), 6f) && mm == 0)
                || (floatEqual(clockCfg.getVoice(), 0f) && ss >= 0 && ss <= 10)
        ) {
            if (!doneVoiceTime) {
                doneVoiceTime = true;
                playVoice(hh, mm);
            }
        } else {
            doneVoiceTime = false;
        }
    }

    /**
     * Clock announcements honour the sound setting and pass 0 seconds with the final flag true.
     */
    private void playVoice(int hh, int mm) {
        if (!clockCfg.isSound()) return;
        if (!clockCfg.isEnglish()) {
            sndRussian.play(hh, mm, 0, true);
        } else {
            sndEnglish.play(hh, mm, 0, true);
        }
    }

    /**
     * Unlike playVoice, this does not check isSound, and it passes the seconds with the final flag
     * false.
     */
    void playStopwatchVoice(int hh, int mm, int ss) {
        if (!clockCfg.isEnglish()) {
            sndRussian.play(hh, mm, ss, false);
        } else {
            sndEnglish.play(hh, mm, ss, false);
        }
    }

    private void createSoundVoiceRus() {
        // The Russian voice uses four word forms, and the English one uses two. In each voice the
        // hour and minute limits line up index for index with the hours and minutes arrays.
        // Numbers cover 0 to 20 and then every fifth value up to 55.
        int[] hoursLimits = new int[] {0, 1, 2, 5};
        String[] numbers = new String[] {
                "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
                "20", "25", "30", "35", "40", "45", "50", "55"
        };
        String[] minutes = new String[] { "minute_5", "minute_1", "minute_2", "minute_5" };
        String[] hours = new String[] { "hour_5", "hour_1", "hour_2", "hour_5" };
        int[] minutesLimits = new int[] { 0, 1, 2, 5 };
        sndRussian = new SoundVoice("rus", numbers, hours, minutes, hoursLimits, minutesLimits);
    }

    private void createSoundVoiceEng() {
        int[] hoursLimits = new int[] {0, 2};
        String[] numbers = new String[] {
                "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
                "20", "25", "30", "35", "40", "45", "50", "55"
        };
        String[] minutes = new String[] { "minute_1", "minute_2" };
        String[] hours = new String[] { "hour_1", "hour_2" };
        int[] minutesLimits = new int[] { 0, 2 };
        sndEnglish = new SoundVoice("eng", numbers, hours, minutes, hoursLimits, minutesLimits);
    }

    /**
     * Nulling the voices makes setVolume's null checks skip them afterwards.
     */
    void dispose() {
        debug.write("dispose()");
        if (sndEnglish != null) sndEnglish.dispose();
        if (sndRussian != null) sndRussian.dispose();
        sndEnglish = null;
        sndRussian = null;
    }
}
