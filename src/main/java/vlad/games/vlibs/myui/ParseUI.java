package vlad.games.vlibs.myui;

/**
 * Parsing helpers of the UI library; the game only sets their debug output.
 */
public class ParseUI {
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
