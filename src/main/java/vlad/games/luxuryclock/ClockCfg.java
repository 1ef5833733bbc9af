/*
 * Holds every user setting of the clock, fills in defaults and keeps the settings across runs as
 * one comma-separated line in a local file. init must run first: it fetches the platform interface
 * from the game, which setBrightness and setWatchingCharge depend on, and then applies defaults.
 * saveCfg writes 26 fields in a fixed order and loadCfg reads them back by position, so the two
 * lists must change together. After loading, brightness and charge watching are pushed back to the
 * platform.
 */
package vlad.games.luxuryclock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.util.Arrays;

import vlad.games.vlibs.myui.DebugGdx;

class ClockCfg {
    private static final String TAG = "__DEBUG__ ClockCfg";
    private final LuxuryClockGame game;
    private boolean isRainEnabled;
    private boolean isBloomEnabled;
    private boolean isFireEnabled;
    private boolean isHsvEnabled;
    private boolean isInvertEnabled;
    private boolean isSepiaEnabled;
    private boolean isGrayscaleEnabled;
    private boolean isAnimationEnabled;
    private float rainValue;
    private float bloomValue;
    private float fireValue;
    private float hsvValue;
    private float invertValue;
    private float sepiaValue;
    private float grayscaleValue;
    private float moveAnimation;
    private boolean isLandscape;
    private boolean isSmooth;
    private boolean isSmoothSecond;
    private boolean isSound;
    private float voice;
    private float volume;
    private boolean isEnglish;
    private int brightness;
    /**
     * Null until init, and also null when the game has no platform interface. In that case
     * brightness is never stored and charge watching stays off.
     */
    private AndroidInterface andrImpl;
    private final DebugGdx debug = new DebugGdx(false, TAG);
    private static final String FILENAME_CFG = "savedcfg.txt";
    /**
     * Not range-checked here; Assets.load maps an out-of-range face index to 0.
     */
    private int clockFaceIndex;
    private boolean isWatchingCharge;

    ClockCfg(LuxuryClockGame game) {
        this.game = game;
    }

    /**
     * The order matters: andrImpl must be set before setDefaults, because the brightness default
     * and setWatchingCharge read it.
     */
    void init() {
        andrImpl = game.getAndrImpl();
        setDefaults();
    }

    /**
     * Brightness comes from the platform when one is available. Without one, setBrightness(0,
     * false) changes nothing, so the field keeps its current value (0 on a fresh object). The
     * language default likewise asks the platform, or falls back to English.
     */
    private void setDefaults() {
        debug.write("setDefaults()");
        if(andrImpl != null) setBrightness(andrImpl.getBrightness(), false);
        else setBrightness(0, false);
        setRainEnabled(false);
        setBloomEnabled(false);
        setFireEnabled(false);
        setHsvEnabled(false);
        setInvertEnabled(false);
        setSepiaEnabled(false);
        setGrayscaleEnabled(false);
        setAnimationEnabled(false);
        setRainValue(0);
        setBloomValue(0);
        setFireValue(0);
        setHsvValue(0);
        setInvertValue(0);
        setSepiaValue(0);
        setGrayscaleValue(0);
        setMoveAnimation(0f);
        setSound(true);
        setVoice(0f);
        setVolume(1f);
        setSmooth(true);
        setLandscape(true);
        if(game.andrImpl != null) setEnglish(game.andrImpl.isEnglish());
        else setEnglish(true);
        setSound(true);
        setClockFaceIndex(0);
        setWatchingCharge(false, false);
        setSmoothSecond(true);
    }

    void setSmoothSecond(boolean isSmooth) {
        this.isSmoothSecond = isSmooth;
    }

    boolean isSmoothSecond() {
        return isSmoothSecond;
    }

    void setClockFaceIndex(int index) {
        clockFaceIndex = index;
    }

    int getClockFaceIndex() {
        return clockFaceIndex;
    }

    /**
     * With a platform interface the flag is stored and forwarded, and the toast is chosen from the
     * state the platform reports after the change, not from the argument. Without one the flag is
     * forced to false whatever is passed.
     */
    void setWatchingCharge(boolean watching, boolean showToast) {
        if(andrImpl != null) {
            isWatchingCharge = watching;
            andrImpl.setWatchingCharge(watching);
            if (showToast) {
                if (andrImpl.isWatchingCharge()) andrImpl.toastWatchingChargeOn();
                else andrImpl.toastWatchingChargeOff();
            }
        }
        else {
            isWatchingCharge = false;
        }
    }

    boolean isWatchingCharge() {
        return isWatchingCharge;
    }

    void setVoice(float voice) {
        this.voice = voice;
    }

    float getVoice() {
        return voice;
    }

    void setVolume(float volume) {
        this.volume = volume;
    }

    float getVolume() {
        return volume;
    }

    void setSmooth(boolean smooth) {
        this.isSmooth = smooth;
    }

    boolean isSmooth() {
        return isSmooth;
    }

    void setSound(boolean on) {
        this.isSound = on;
    }

    boolean isSound() {
        return isSound;
    }

    void setLandscape(boolean landscape) {
        this.isLandscape = landscape;
    }

    boolean isLandscape() {
        return isLandscape;
    }

    void setEnglish(boolean eng) {
        this.isEnglish = eng;
    }

    boolean isEnglish() {
        return isEnglish;
    }

    /**
     * Stores and forwards the value only when a platform interface exists. The economy-mode toast
     * appears only when showToast is set and brightness is 0, and the platform call receives
     * showToast as well.
     */
    void setBrightness(int brightness, boolean showToast) {
        if(andrImpl != null) {
            this.brightness = brightness;
            andrImpl.setBrightness(brightness, showToast);
            if (showToast) {
                if (brightness == 0) andrImpl.toastEconomyModeOn();
            }
        }
    }

    int getBrightness() {
        return brightness;
    }

    void setMoveAnimation(float value) {
        this.moveAnimation = value;
    }

    float getMoveAnimation() {
        return moveAnimation;
    }

    void setRainEnabled(boolean b) {
        isRainEnabled = b;
    }

    boolean isRainEnabled() {
        return isRainEnabled;
    }

    void setBloomEnabled(boolean b) {
        isBloomEnabled = b;
    }

    boolean isBloomEnabled() {
        return isBloomEnabled;
    }

    void setFireEnabled(boolean b) {
        isFireEnabled = b;
    }

    boolean isFireEnabled() {
        return isFireEnabled;
    }

    void setHsvEnabled(boolean b) {
        isHsvEnabled = b;
    }

    boolean isHsvEnabled() {
        return isHsvEnabled;
    }

    void setInvertEnabled(boolean b) {
        isInvertEnabled = b;
    }

    boolean isInvertEnabled() {
        return isInvertEnabled;
    }

    void setSepiaEnabled(boolean b) {
        isSepiaEnabled = b;
    }

    boolean isSepiaEnabled() {
        return isSepiaEnabled;
    }

    void setGrayscaleEnabled(boolean b) {
        isGrayscaleEnabled = b;
    }

    boolean isGrayscaleEnabled() {
        return isGrayscaleEnabled;
    }

    void setAnimationEnabled(boolean b) {
        isAnimationEnabled = b;
    }

    boolean isAnimationEnabled() {
        return isAnimationEnabled;
    }

    void setRainValue(float value) {
        rainValue = value;
    }

    float getRainValue() {
        return rainValue;
    }

    void setBloomValue(float value) {
        bloomValue = value;
    }

    float getBloomValue() {
        return bloomValue;
    }

    void setFireValue(float value) {
        fireValue = value;
    }

    float getFireValue() {
        return fireValue;
    }

    void setHsvValue(float value) {
        hsvValue = value;
    }

    float getHsvValue() {
        return hsvValue;
    }

    void setInvertValue(float value) {
        invertValue = value;
    }

    float getInvertValue() {
        return invertValue;
    }

    void setSepiaValue(float value) {
        sepiaValue = value;
    }

    float getSepiaValue() {
        return sepiaValue;
    }

    void setGrayscaleValue(float value) {
        grayscaleValue = value;
    }

    float getGrayscaleValue() {
        return grayscaleValue;
    }

    /**
     * Field positions are: 0 face index, 1 landscape, 2 brightness, 3 move animation, 4 to 11 the
     * eight enabled flags, 12 to 18 the seven effect values, 19 smooth, 20 English, 21 sound, 22
     * voice, 23 charge watching, 24 smooth second and 25 volume. With defaults and brightness 0,
     * the line starts 0,true,0,0.0,false.
     */
    void saveCfg() {
        debug.write("saveCfg()");
        FileHandle fileHandle = Gdx.files.local(FILENAME_CFG);
        String line = clockFaceIndex + ","+isLandscape + "," + brightness + "," + moveAnimation + "," +
                isRainEnabled + "," + isBloomEnabled + "," + isFireEnabled + "," + isHsvEnabled +
                "," + isInvertEnabled + "," + isSepiaEnabled + "," + isGrayscaleEnabled + "," +
                isAnimationEnabled + "," + rainValue + "," + bloomValue + "," + fireValue + "," +
                hsvValue + "," + invertValue + "," + sepiaValue + "," + grayscaleValue + "," +
                isSmooth + "," + isEnglish + "," + isSound  + "," + voice + "," + isWatchingCharge+
                "," + isSmoothSecond + "," + volume;
        debug.write("    saveCfg(), line:"+line);
        try {
            // Passing false replaces the whole file. A write failure is only logged, and the
            // settings in memory stay unchanged.
            fileHandle.writeString(line, false);
        }
        catch (Exception e) {
            debug.write("saveCfg(), ошибка записи");
        }
    }

    void loadCfg() {
        debug.write("loadCfg()");
        // With no saved file, the values set by init stay in place.
        if(!Gdx.files.local(FILENAME_CFG).exists()) { //файл не существует
            return;
        }
        try {
            String line = Gdx.files.local(FILENAME_CFG).readString();
            // Boolean.parseBoolean never throws and reads anything other than true (ignoring case)
            // as false. The integer and float fields throw on bad text, and a line with fewer than
            // 26 fields throws when a missing index is read.
            String[] values = line.split(",");
            debug.write("    loadCfg(), line:"+line);
            debug.write("    loadCfg(), values:"+debug.toString(Arrays.asList(values)));
            clockFaceIndex = Integer.parseInt(values[0]);
            isLandscape = Boolean.parseBoolean(values[1]);
            brightness = Integer.parseInt(values[2]);
            moveAnimation = Float.parseFloat(values[3]);
            isRainEnabled = Boolean.parseBoolean(values[4]);
            isBloomEnabled = Boolean.parseBoolean(values[5]);
            isFireEnabled = Boolean.parseBoolean(values[6]);
            isHsvEnabled = Boolean.parseBoolean(values[7]);
            isInvertEnabled = Boolean.parseBoolean(values[8]);
            isSepiaEnabled = Boolean.parseBoolean(values[9]);
            isGrayscaleEnabled = Boolean.parseBoolean(values[10]);
            isAnimationEnabled = Boolean.parseBoolean(values[11]);
            rainValue = Float.parseFloat(values[12]);
            bloomValue = Float.parseFloat(values[13]);
            fireValue = Float.parseFloat(values[14]);
            hsvValue = Float.parseFloat(values[15]);
            invertValue = Float.parseFloat(values[16]);
            sepiaValue = Float.parseFloat(values[17]);
            grayscaleValue = Float.parseFloat(values[18]);
            isSmooth = Boolean.parseBoolean(values[19]);
            isEnglish = Boolean.parseBoolean(values[20]);
            isSound = Boolean.parseBoolean(values[21]);
            voice = Float.parseFloat(values[22]);
            isWatchingCharge = Boolean.parseBoolean(values[23]);
            isSmoothSecond = Boolean.parseBoolean(values[24]);
            volume = Float.parseFloat(values[25]);

            // Re-applies the two platform-backed settings. Without a platform interface this turns
            // charge watching off even if the file said true.
            setWatchingCharge(isWatchingCharge, false);
            setBrightness(brightness, false);
        } catch (Exception e) {
            debug.write("    loadCfg(), exception:" + e.toString());
            setDefaults();
            return;
        }
        debug.write("    loadCfg(), end...");
    }

}
