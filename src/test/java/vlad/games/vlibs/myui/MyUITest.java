/*
 * Checks three MyUI helpers on plain libGDX objects, with Mockito standing in for Graphics,
 * AssetManager and Texture. No game or backend runs, so each test drives its actor or static
 * method directly.
 */
package vlad.games.vlibs.myui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class MyUITest {

    @Test
    public void clearingARotateSequenceLeavesAFadeRunning() {
        Actor actor = new Actor();
        actor.addAction(sequence(rotateTo(-360f, 0.5f), rotateTo(0f)));
        actor.addAction(fadeOut(1f));
        MyUI.clearRotateAction(actor);
        // The sequence was removed before any time passed, so rotation stays 0, while the fade,
        // half done after 0.5 s, is the one action left.
        actor.act(0.5f);
        assertEquals(1, actor.getActions().size);
        assertEquals(0f, actor.getRotation(), 0f);
        assertEquals(0.5f, actor.getColor().a, 0.001f);
    }

    @Test
    public void virtualScreenTakesTheScreensAspectAndNeverShrinks() {
        Graphics graphics = mock(Graphics.class);
        Gdx.graphics = graphics;
        when(graphics.getWidth()).thenReturn(1440);
        when(graphics.getHeight()).thenReturn(1080);
        // A 1440 × 1080 screen (4:3) is narrower than 16:9, so the width 1920 stays and the height
        // becomes 1920 × 1080 / 1440 = 1440.
        assertTrue(GameUI.aspectRatioScreen(new Vector2(1920, 1080)).epsilonEquals(1920, 1440, 0.01f));
        when(graphics.getWidth()).thenReturn(2160);
        // A 2160 × 1080 screen (2:1) is wider, so the height 1080 stays and the width becomes 1080
        // × 2160 / 1080 = 2160.
        assertTrue(GameUI.aspectRatioScreen(new Vector2(1920, 1080)).epsilonEquals(2160, 1080, 0.01f));
        when(graphics.getWidth()).thenReturn(0);
        // With a zero width the given size comes back unchanged.
        assertEquals(new Vector2(1920, 1080), GameUI.aspectRatioScreen(new Vector2(1920, 1080)));
    }

    @Test
    public void handIsPlacedByItsPivot() {
        AssetManager manager = mock(AssetManager.class);
        Texture texture = mock(Texture.class);
        when(texture.getWidth()).thenReturn(20);
        when(texture.getHeight()).thenReturn(300);
        when(manager.get("hour.png", Texture.class)).thenReturn(texture);
        AssetImage hand = new AssetImage("hour.png", "mg01", "HOUR", manager, AssetImage.OriginPoint.BOTTOM_CENTER, 0, 0, 0, 87);
        hand.setPositionByOrigin(-2, 0);
        // The origin is at x = 20 / 2 = 10 and y = 87, the last constructor argument; placing that
        // origin at (-2, 0) puts the corner at (-2 - 10, 0 - 87) = (-12, -87).
        assertEquals(new Vector2(-12, -87), new Vector2(hand.getImage().getX(), hand.getImage().getY()));
        assertEquals(new Vector2(10, 87), new Vector2(hand.getImage().getOriginX(), hand.getImage().getOriginY()));
    }
}
