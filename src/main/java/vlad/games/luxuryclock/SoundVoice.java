/*
 * Speaks a time of day by playing a chain of per-language OGG clips from sounds/<language>/. The
 * constructor resolves file paths for the number, hour-word and minute-word names, keeping null
 * where a file is missing. play() splits the time into hour digits, hour word, minute digits,
 * minute word and second digits. It opens a Music for each part and links them through completion
 * listeners, so each clip starts the next. It then plays the first clip. The last listener
 * reached, or the next play() call, disposes every clip through disposeLinks().
 */
package vlad.games.luxuryclock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

import vlad.games.vlibs.myui.DebugGdx;

// загрузка(подготовка) звуков проговаривания времени
class SoundVoice {
    private static final String TAG = "__DEBUG__ SoundVoice";
    private final DebugGdx debug = new DebugGdx(false, TAG);
    /**
     * choiceDigits returns null for any number above this, so nothing is spoken for it.
     */
    private final static int MAX_DIGIT = 59;

    private final static String DEFAULT_DIR = "sounds/";
    private final static String DEFAULT_EXT = ".ogg";

    private final String language;
    private final String langPath;
    /**
     * Alias of whichever clip opens the chain; it is not disposed separately.
     */
    private Music msStart;      // Stream SoundStart
    private Music msDigHour1;   // Stream SoundDigit Hour1
    private Music msDigHour2;   // Stream SoundDigit Hour2
    private Music msWordHour;   // Stream SoundStr Hour
    private Music msDigMin1;    // Stream SoundDigit Min1
    private Music msDigMin2;    // Stream SoundDigit Min2
    private Music msWordMin;    // Stream SoundStr Min
    private Music msDigSec;     // Stream SoundDigit Sec
    private Music msDigSec2;    // Stream SoundDigit Sec2
    /**
     * Second return value of choiceDigits: the ones clip when a number is voiced as tens plus
     * ones, otherwise null.
     */
    private Music msDigOnes;    // Stream SoundDigit Ones
    private final Array<String> mscHoursStr;
    private final Array<String> mscMinutesStr;
    /**
     * Maps a number to its clip path, or to null when the file is missing. Keys are the digit
     * names parsed as integers, so every name must be numeric.
     */
    private final ArrayMap<Integer, String> mscDigitsMapStr;
    /**
     * Lower bounds parallel to mscHoursStr: bound i selects word i. Scanning runs from the last
     * entry, so with ascending bounds the largest bound not above the number wins.
     */
    private final int[] hoursLimits;     // SoundLimitsStr Hours
    private final int[] minutesLimits;   // SoundLimitsStr Min
    private float volume;
    /**
     * The hour 23 is stored as 20 in curHours1 and 3 in curHours2; the minute fields split the
     * same way.
     */
    private int curHours1;
    private int curHours2;
    private int curMinutes1;
    private int curMinutes2;
    private int curSeconds;

    SoundVoice(String _language, String[] digNames, String[] hourNames, String[] minNames,
               int[] _hoursLimits, int[] _minutesLimits) {
        language = _language;
        langPath = DEFAULT_DIR + language + "/";
        hoursLimits = _hoursLimits;
        minutesLimits = _minutesLimits;
        // Starts at zero, so clips stay silent until setVolume() is called.
        volume = 0.0f;
        mscHoursStr = new Array<>();
        mscMinutesStr = new Array<>();
        mscDigitsMapStr = new ArrayMap<>(false, digNames.length + 1);
        String snd;
        int nmb;
        for (String name : digNames) {
            snd = langPath + name + DEFAULT_EXT;
            nmb = Integer.parseInt(name);
            // A missing file still adds the key, with a null value, so containsKey reports it.
            if (Gdx.files.internal(snd).exists()) mscDigitsMapStr.put(nmb, snd);
            else mscDigitsMapStr.put(nmb, null);
        }
        // Index i here lines up with index i of the hour limits array.
        for (int i = 0; i < hourNames.length; i++) {
            snd = langPath + hourNames[i] + DEFAULT_EXT;
            if (Gdx.files.internal(snd).exists()) mscHoursStr.add(snd);
            else mscHoursStr.add(null);
        }
        for (int i = 0; i < minNames.length; i++) {
            snd = langPath + minNames[i] + DEFAULT_EXT;
            if (Gdx.files.internal(snd).exists()) mscMinutesStr.add(snd);
            else mscMinutesStr.add(null);
        }
    }

    void setVolume(float volumeValue) {
        debug.write("setVolume(), value:%s", volumeValue);
        volume = volumeValue;
    }

    /**
     * msStart and msDigOnes only alias clips in this list, so setting these eight covers every
     * clip.
     */
    private void setRealVolumeNow() {
        debug.write("setRealVolumeNow(), volume:%s", volume);
        if (msDigHour1 != null) msDigHour1.setVolume(volume);
        if (msDigHour2 != null) msDigHour2.setVolume(volume);
        if (msWordHour != null) msWordHour.setVolume(volume);
        if (msDigMin1 != null) msDigMin1.setVolume(volume);
        if (msDigMin2 != null) msDigMin2.setVolume(volume);
        if (msWordMin != null) msWordMin.setVolume(volume);
        if (msDigSec != null) msDigSec.setVolume(volume);
        if (msDigSec2 != null) msDigSec2.setVolume(volume);
    }

    // выбор подходящего файла для слова час, минута, секунда выбор по границам
    private Music choiceMinutes(int roundMinutesNum) {
        return selectLimits(roundMinutesNum, mscMinutesStr, minutesLimits);
    }

    private Music choiceHours(int hourNum) {
        return selectLimits(hourNum, mscHoursStr, hoursLimits);
    }

    /**
     * Example: limits {0, 2, 5} and num 3. Index 2 fails because 3 < 5, index 1 matches because 3
     * >= 2, so names[1] is opened. Returns null if num is below every bound. Each call opens a new
     * Music, which the caller must dispose.
     */
    private Music selectLimits(int num, Array<String> names, int[] limits) {
        for (int i = limits.length - 1; i >= 0; i--) {
            if (num >= limits[i]) {
                String name = names.get(i);
                debug.write("selectLimits, msc.get(i):" + name);
                return loadMusic(name);
            }
        }
        return null;
    }

    private Music loadMusic(String name) {
        debug.write("loadMusic(), path:" + name);
        return Gdx.audio.newMusic(Gdx.files.internal(name));
    }

    /**
     * A number with its own entry, such as 15, gives one clip. Otherwise 23, for example, splits
     * into tens 20, returned, and ones 3, put in msDigOnes. For hours, 1 and 2 use the separate
     * "<n>_h" file.
     */
    private Music choiceDigits(int num, boolean hours) {
        // Cleared first so callers never read a ones clip left over from an earlier call.
        msDigOnes = null;
        if (num > MAX_DIGIT) return null;
        Music m;
        if (mscDigitsMapStr.containsKey(num)) {
            String nameSt = mscDigitsMapStr.get(num);
            //  Примечание: 1,2 ч. отличаются в русском, возможно и в др.языках
            if (hours && (num == 1 || num == 2)) {
                m = loadMusic(langPath + num + "_h" + DEFAULT_EXT);
            } else {
                m = loadMusic(nameSt);
            }
        } else {
            int ones = num % 10;
            int tens = num - ones;
            //  Примечание: 1,2 ч. отличаются в русском, возможно и в др.языках
            String nameSt = mscDigitsMapStr.get(ones);
            // Checked against the ones digit, so a split hour such as 21 also takes the "1_h"
            // form.
            if (hours && (ones == 1 || ones == 2)) {
                msDigOnes = loadMusic(langPath + ones + "_h" + DEFAULT_EXT);
            } else {
                msDigOnes = loadMusic(nameSt);
            }
            if (mscDigitsMapStr.containsKey(tens)) m = loadMusic(mscDigitsMapStr.get(tens));
            else m = null;
        }
        return m;
    }

    void play(int hour, int minute, int second, boolean isHourZero) {
        debug.write("play(), hours:" + hour + ", minutes:" + minute + ", seconds:" + second);
        curHours2 = hour % 10;
        curHours1 = hour - curHours2;
        curMinutes2 = minute % 10;
        curMinutes1 = minute - curMinutes2;
        curSeconds = second;
        debug.write("    play(), curHours1:" + curHours1 + ", curHours2:" + curHours2 + ", curMinutes1:" + curMinutes1
                + ", curMinutes2:" + curMinutes2 + ", curSeconds:" + curSeconds);
        // Clips from the previous announcement are released before new ones are opened.
        disposeLinks();
        // Hour zero is voiced only when isHourZero asks for it.
        if (hour != 0 || isHourZero) {
            debug.write("    play(), hours:" + hour);
            msDigHour1 = choiceDigits(hour, true);  // считает что отличия в произношении
            msDigHour2 = msDigOnes;
            // After a split, the hour word agrees with the ones digit: 23 picks the word by 3. A
            // whole-number hour picks it by the hour itself.
            if (msDigHour2 != null) msWordHour = choiceHours(curHours2); // слова час
            else msWordHour = choiceHours(hour);            // слова час
            // The hour part can start the chain only when both its first digit and its word exist.
            if (msDigHour1 != null && msWordHour != null) {
                msStart = msDigHour1;
                msDigHour1.setOnCompletionListener(oclDigHour1);
                msWordHour.setOnCompletionListener(oclWordHour);
            }
            if (msDigHour2 != null) msDigHour2.setOnCompletionListener(oclDigHour2);
        }
        // Minutes are also voiced when they are zero, provided an hour part and seconds are both
        // voiced. So the zero minutes are spoken in that case, and the seconds are not left
        // hanging after the hour.
        if (minute != 0 || ((hour != 0 || isHourZero) && second != 0)) {
            debug.write("    play(), minutes:" + minute);
            msDigMin1 = choiceDigits(minute, false);
            msDigMin2 = msDigOnes;
            if (msDigMin2 != null) msWordMin = choiceMinutes(curMinutes2); //минуты
            else msWordMin = choiceMinutes(minute); //минуты
            if (msDigMin1 != null && msWordMin != null) {
                // The first minute clip starts the chain only if the hour part did not already
                // claim it.
                if (msStart == null) msStart = msDigMin1;
                msDigMin1.setOnCompletionListener(oclDigMin1);
                msWordMin.setOnCompletionListener(oclWordMin);
            }
            if (msDigMin2 != null) msDigMin2.setOnCompletionListener(oclDigMin2);
        }
        // Seconds have no word clip, so the chain ends after the second digits.
        if (second != 0) {
            debug.write("    play(), seconds:" + second);
            msDigSec = choiceDigits(second, false);
            msDigSec2 = msDigOnes;
            if (msStart == null) msStart = msDigSec;
            if (msDigSec != null) msDigSec.setOnCompletionListener(oclDigSec);
            if (msDigSec2 != null) msDigSec2.setOnCompletionListener(oclDigSec2);
        }
        if (msStart != null) {
            // The volume is applied just before playback, so the latest setVolume() value takes
            // effect.
            setRealVolumeNow();
            msStart.play();
        }
    }

    private void disposeLinks() {
        debug.write("disposeLinks()");
        if (msDigHour1 != null) msDigHour1.dispose();
        if (msDigHour2 != null) msDigHour2.dispose();
        if (msWordHour != null) msWordHour.dispose();
        if (msDigMin1 != null) msDigMin1.dispose();
        if (msDigMin2 != null) msDigMin2.dispose();
        if (msWordMin != null) msWordMin.dispose();
        if (msDigSec != null) msDigSec.dispose();
        if (msDigSec2 != null) msDigSec2.dispose();
        msDigHour1 = null;
        msDigHour2 = null;
        msWordHour = null;
        msDigMin1 = null;
        msDigMin2 = null;
        msWordMin = null;
        msDigSec = null;
        msDigSec2 = null;
        msStart = null;
    }

    void dispose() {
        disposeLinks();
    }

    /**
     * Chain order is DigHour1, DigHour2, WordHour, DigMin1, DigMin2, WordMin, DigSec, DigSec2.
     * Each listener plays the next existing clip of its own part, or ends the announcement by
     * disposing everything.
     */
    private final Music.OnCompletionListener oclDigHour1 = new Music.OnCompletionListener() {
        @Override
        public void onCompletion(Music music) {
            debug.write("oclDigHour1 -> onCompletion(), msDigHour2:" + msDigHour2 + ", msWordHour:" + msWordHour);
            if (msDigHour2 != null) msDigHour2.play();
            else if (msWordHour != null) msWordHour.play();
            else disposeLinks();
        }
    };

    private final Music.OnCompletionListener oclDigHour2 = new Music.OnCompletionListener() {
        @Override
        public void onCompletion(Music music) {
            debug.write("oclDigHour2 -> onCompletion(), msWordHour:" + msWordHour);
            if (msWordHour != null) msWordHour.play();
            else disposeLinks();
        }
    };

    /**
     * After the hour word, only the minute digits can follow. Without them the chain stops here
     * even if seconds were loaded.
     */
    private final Music.OnCompletionListener oclWordHour = new Music.OnCompletionListener() {
        @Override
        public void onCompletion(Music music) {
            debug.write("oclWordHour -> onCompletion, msDigMin1:" + msDigMin1);
            if (msDigMin1 != null) msDigMin1.play();
            else disposeLinks();
        }
    };

    private final Music.OnCompletionListener oclDigMin1 = new Music.OnCompletionListener() {
        @Override
        public void onCompletion(Music music) {
            debug.write("oclDigMin1 -> onCompletion(), msDigMin2:" + msDigMin2 + ", msWordMin:" + msWordMin);
            if (msDigMin2 != null) msDigMin2.play();
            else if (msWordMin != null) msWordMin.play();
            else disposeLinks();
        }
    };

    private final Music.OnCompletionListener oclDigMin2 = new Music.OnCompletionListener() {
        @Override
        public void onCompletion(Music music) {
            debug.write("oclDigMin2 -> onCompletion(), msWordMin:" + msWordMin);
            if (msWordMin != null) msWordMin.play();
            else disposeLinks();
        }
    };

    /**
     * After the minute word, only the seconds can follow.
     */
    private final Music.OnCompletionListener oclWordMin = new Music.OnCompletionListener() {
        @Override
        public void onCompletion(Music music) {
            debug.write("oclWordMin -> onCompletion, msDigSec:" + msDigSec);
            if (msDigSec != null) msDigSec.play();
            else disposeLinks();
        }
    };

    private final Music.OnCompletionListener oclDigSec = new Music.OnCompletionListener() {
        @Override
        public void onCompletion(Music music) {
            debug.write("oclDigSec -> onCompletion, msDigSec2:" + msDigSec2);
            if (msDigSec2 != null) msDigSec2.play();
            else disposeLinks();
        }
    };

    /**
     * Last possible link, so it always releases every clip.
     */
    private final Music.OnCompletionListener oclDigSec2 = new Music.OnCompletionListener() {
        @Override
        public void onCompletion(Music music) {
            debug.write("oclDigSec2 -> onCompletion, disposeLinks()");
            disposeLinks();
        }
    };
}
