package vlad.games.vlibs.myui;

import com.badlogic.gdx.Gdx;

import java.util.List;

/**
 * Writes debug messages through the libGDX log under one tag, only when enabled.
 */
public class DebugGdx {
    private final boolean enabled;
    private final String tag;

    public DebugGdx(boolean enabled, String tag) {
        this.enabled = enabled;
        this.tag = tag;
    }

    /**
     * The message is formatted with String.format; a message without arguments is written as it
     * is, so a '%' inside it is safe.
     */
    public void write(String format, Object... args) {
        if (!enabled) return;
        Gdx.app.log(tag, args.length == 0 ? format : String.format(format, args));
    }

    public String toString(List<?> list) {
        return String.valueOf(list);
    }
}
