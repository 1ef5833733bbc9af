package vlad.games.vlibs.debugandroid;

import android.util.Log;

import java.util.Map;

/**
 * Writes debug lines to the Android log under one tag. Nothing is written when disabled.
 */
public class DebugAndroid {
    private final boolean enabled;
    private final String tag;

    public DebugAndroid(boolean enabled, String tag) {
        this.enabled = enabled;
        this.tag = tag;
    }

    public void write(String format, Object... args) {
        if (enabled) {
            // A message without args is written as it is, so a '%' in it needs no escaping.
            Log.d(tag, args.length == 0 ? format : String.format(format, args));
        }
    }

    public boolean isDebug() {
        return enabled;
    }

    public String toString(Map<?, ?> map) {
        return String.valueOf(map);
    }
}
