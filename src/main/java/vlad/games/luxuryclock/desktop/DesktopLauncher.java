package vlad.games.luxuryclock.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import vlad.games.luxuryclock.LuxuryClockGame;

/**
 * The desktop start: the game with no platform behind it, in a 16:9 window.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Luxury Clock");
        config.setWindowedMode(1280, 720);
        new Lwjgl3Application(new LuxuryClockGame(null), config);
    }
}
