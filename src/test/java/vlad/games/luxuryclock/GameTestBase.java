/*
 * Runs the real LuxuryClockGame on a HeadlessApplication whose GL is a Mockito mock. The mock
 * reports every shader as compiled and linked, and it records int and float uniform values by name
 * in a static map. Tests stay on the JUnit thread and reach the game through onGame, which posts a
 * task to the render loop, blocks on a latch and rethrows the task's exception as an
 * AssertionError. Most helpers are built on onGame, and waitFor polls a condition through it. A
 * test calls start() first; saved files are deleted before each test and a running game is stopped
 * after it.
 */
package vlad.games.luxuryclock;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Before;
import org.mockito.stubbing.Answer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.IntBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

/**
 * Starts the game as the desktop start does, on the headless backend with a mock GL, and acts
 * on its render thread. Local files go to the test's working directory.
 */
public abstract class GameTestBase {
    /** The last value each uniform was given, by uniform name. */
    static final Map<String, Number> uniforms = new ConcurrentHashMap<>();
    /**
     * The list index of a name is the location handed out for it. Names are only added and never
     * removed, so a name keeps one location across programs and across tests.
     */
    private static final CopyOnWriteArrayList<String> uniformNames = new CopyOnWriteArrayList<>();
    /** Paths of the voice clips opened since the last mockAudio(). */
    final List<String> clips = new CopyOnWriteArrayList<>();
    /**
     * One mock Music per newMusic call, in the same order as clips.
     */
    final List<Music> musics = new CopyOnWriteArrayList<>();
    /**
     * Set by start(); null in tests that never start the game.
     */
    LuxuryClockGame game;
    private App app;

    /**
     * Reaches the loop thread of HeadlessApplication, so a test can see whether the loop still
     * runs and why it ended.
     */
    private static class App extends HeadlessApplication {
        volatile Throwable error;

        App(LuxuryClockGame game) {
            super(game);
            // An exception that ends the render loop is kept in error, so waitFor fails with it
            // instead of timing out.
            mainLoopThread.setUncaughtExceptionHandler((t, e) -> error = e);
        }

        boolean isRunning() {
            return mainLoopThread.isAlive();
        }

        /**
         * exit() asks the loop to end, and join waits at most 10 s; nothing fails if the thread is
         * still alive after that.
         */
        void stop() throws InterruptedException {
            exit();
            mainLoopThread.join(10000);
        }
    }

    static GL20 mockGl() {
        // stubOnly keeps Mockito from recording calls, which a loop that calls GL every frame
        // would otherwise pile up; unstubbed methods return 0 or null.
        GL20 gl = mock(GL20.class, withSettings().stubOnly());
        // A zero handle means no object in GL, so every shader and program gets 1.
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        Answer<Void> status = inv -> {
            int name = inv.getArgument(1);
            // Writes 1 into the status slot for compile and link queries only; other parameter
            // queries leave the buffer untouched.
            if (name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS) inv.<IntBuffer>getArgument(2).put(0, 1);
            return null;
        };
        doAnswer(status).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        doAnswer(status).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
        // The first new name gets 0, the next new name 1, and asking again for a known name
        // returns its old index.
        when(gl.glGetUniformLocation(anyInt(), anyString())).thenAnswer(inv -> {
            uniformNames.addIfAbsent(inv.getArgument(1));
            return uniformNames.indexOf(inv.<String>getArgument(1));
        });
        // Maps the location back to its name, and the last value set wins; only these two scalar
        // setters are recorded.
        doAnswer(inv -> uniforms.put(uniformNames.get(inv.getArgument(0)), inv.getArgument(1)))
                .when(gl).glUniform1i(anyInt(), anyInt());
        doAnswer(inv -> uniforms.put(uniformNames.get(inv.getArgument(0)), inv.getArgument(1)))
                .when(gl).glUniform1f(anyInt(), anyFloat());
        return gl;
    }

    @Before
    public void deleteSavedFiles() {
        // Each test starts with no saved settings or stopwatch file, so loads give defaults unless
        // the test writes a file first.
        new File("savedcfg.txt").delete();
        new File("savedstopwatch.txt").delete();
    }

    @After
    public void stopGame() throws InterruptedException {
        // app is null when start() was never called, and a test may already have stopped it.
        if (app != null && app.isRunning()) app.stop();
    }

    void start(AndroidInterface platform) {
        // Set before the application is built, so the game's create() on the loop thread already
        // finds the mock GL.
        Gdx.gl = Gdx.gl20 = mockGl();
        game = new LuxuryClockGame(platform);
        app = new App(game);
        // Returns only once the clock screen is the current screen, so tests begin there.
        waitFor(() -> game.getScreen() == game.scrLuxuryClock);
    }

    void stop() throws InterruptedException {
        app.stop();
    }

    boolean isRunning() {
        return app.isRunning();
    }

    /** Voice clips open through a mock audio, which keeps their paths. */
    void mockAudio() {
        Audio audio = mock(Audio.class);
        when(audio.newMusic(any())).thenAnswer(inv -> {
            clips.add(inv.<FileHandle>getArgument(0).path());
            Music music = mock(Music.class);
            musics.add(music);
            return music;
        });
        // Clears both lists, so clips and musics count only from this call on; Gdx.audio is global
        // for all later newMusic calls.
        clips.clear();
        musics.clear();
        Gdx.audio = audio;
    }

    <T> T onGame(Callable<T> task) {
        // A one-slot array lets the lambda hand back either the value or the exception.
        Object[] result = new Object[1];
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                // Only Exceptions come back to the caller. An Error from the task still releases
                // the latch through finally, but the caller gets null while the Error is thrown on
                // the render thread.
                result[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            // Fails after 10 s, for example when the loop has stopped and will never run the task.
            assertTrue("the game thread did not run the task", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (result[0] instanceof Exception) throw new AssertionError((Exception) result[0]);
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    void run(Runnable task) {
        onGame(() -> {
            task.run();
            return null;
        });
    }

    void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 12000;
        // Polls every 20 ms, for at most 12 s, failing at once if the loop recorded an error.
        while (!onGameIfRunning(condition)) {
            if (app.error != null) throw new AssertionError(app.error);
            if (System.currentTimeMillis() > end) fail("timed out");
            sleep(20);
        }
    }

    private boolean onGameIfRunning(BooleanSupplier condition) {
        // Once the loop has crashed or stopped, a posted task would never run, so the condition is
        // read on this thread instead.
        if (app.error != null || !app.isRunning()) return condition.getAsBoolean();
        return onGame(condition::getAsBoolean);
    }

    /** A tick's voice check, with the given time. */
    void speak(int hh, int mm, int ss) {
        onGame(() -> {
            // doPlayVoice is private, so it is reached by reflection. A failure inside it arrives
            // wrapped as an InvocationTargetException, which onGame turns into an AssertionError.
            Method check = ClockController.class.getDeclaredMethod("doPlayVoice", int.class, int.class, int.class);
            check.setAccessible(true);
            return check.invoke(clock().getClockController(), hh, mm, ss);
        });
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    LuxuryClock clock() {
        return game.scrLuxuryClock;
    }

    ClockPlaces places() {
        return clock().getClockPlaces();
    }

    ClockCfg cfg() {
        return game.getClockCfg();
    }

    <T extends Actor> T actor(String name) {
        // Searches the main stage's whole actor tree by name; the cast to T is unchecked, so a
        // wrong type fails where the caller uses the result.
        return onGame(() -> clock().getStageMain().getRoot().findActor(name));
    }

    void click(String name) {
        click((Actor) actor(name));
    }

    /** Runs the actor's click listeners as a tap does, the button's own toggle first. */
    void click(Actor actor) {
        run(() -> {
            // Iterates over a copy, so a listener that adds or removes listeners does not disturb
            // the loop; the event passed is null, so listeners must not read it.
            for (EventListener listener : new Array<>(actor.getListeners())) {
                if (listener instanceof ClickListener) ((ClickListener) listener).clicked(null, 0, 0);
            }
        });
    }

    /** A touch at stage coordinates that no UI actor takes. */
    void touch(float x, float y) {
        // Goes straight to ClockPlaces.touchDown, bypassing the stage's hit testing.
        onGame(() -> places().touchDown(new Vector2(x, y)));
    }

    /** The index-th slider in the table that holds the named actor. */
    Slider slider(String besideName, int index) {
        return onGame(() -> {
            Array<Slider> sliders = new Array<>();
            // Collects the sliders among the named actor's siblings in child order; a bad index
            // throws on the game thread and comes back as an AssertionError.
            for (Actor a : clock().getStageMain().getRoot().findActor(besideName).getParent().getChildren()) {
                if (a instanceof Slider) sliders.add((Slider) a);
            }
            return sliders.get(index);
        });
    }

    /** Call on the game thread. */
    Image part(Assets.ClockParts part) {
        // Not wrapped in onGame; from the test thread use rotation() instead.
        return clock().getClockFace().find(part.name()).getImage();
    }

    float rotation(Assets.ClockParts part) {
        return onGame(() -> part(part).getRotation());
    }

    Texture texture(Image image) {
        return texture((TextureRegionDrawable) image.getDrawable());
    }

    Texture texture(TextureRegionDrawable drawable) {
        return drawable.getRegion().getTexture();
    }

    Texture loaded(String asset) {
        // AssetManager.get throws if the asset is not loaded yet.
        return game.getAssets().getManager().get(asset, Texture.class);
    }

    /** A file in the directory the game's local files go to. */
    FileHandle local(String name) {
        // A relative path, so it resolves against the working directory.
        return new FileHandle(new File(name));
    }

    /** The picker's button for the face, found by its mini texture. */
    ImageButton mini(int face) {
        return onGame(() -> {
            // Compares Texture objects by identity, which works because the asset manager holds
            // one texture per loaded path.
            Texture mini = loaded(game.getAssets().getClocksMiniIndex(face));
            // Looks two table levels below the stage root; a button nested any deeper is not
            // found, and then the result is null.
            for (Actor a : clock().getStageMain().getRoot().getChildren()) {
                if (!(a instanceof Table)) continue;
                for (Actor cell : ((Table) a).getChildren()) {
                    if (!(cell instanceof Table)) continue;
                    for (Actor b : ((Table) cell).getChildren()) {
                        if (!(b instanceof ImageButton)) continue;
                        Drawable up = ((ImageButton) b).getStyle().imageUp;
                        if (up instanceof TextureRegionDrawable && texture((TextureRegionDrawable) up) == mini) return (ImageButton) b;
                    }
                }
            }
            return null;
        });
    }
}
