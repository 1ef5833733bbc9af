package vlad.games.vlibs.myui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.junit.Test;
import org.mockito.InOrder;

import java.util.concurrent.atomic.AtomicInteger;

import vlad.games.luxuryclock.GameTestBase;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class MyUITest {

    @Test
    public void clearingARotateSequenceLeavesAFadeRunning() {
        Actor actor = new Actor();
        actor.addAction(sequence(rotateTo(-360f, 0.5f), rotateTo(0f)));
        actor.addAction(fadeOut(1f));
        MyUI.clearRotateAction(actor);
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
        assertTrue(GameUI.aspectRatioScreen(new Vector2(1920, 1080)).epsilonEquals(1920, 1440, 0.01f));
        when(graphics.getWidth()).thenReturn(2160);
        assertTrue(GameUI.aspectRatioScreen(new Vector2(1920, 1080)).epsilonEquals(2160, 1080, 0.01f));
        when(graphics.getWidth()).thenReturn(0);
        assertEquals(new Vector2(1920, 1080), GameUI.aspectRatioScreen(new Vector2(1920, 1080)));
    }

    @Test
    public void aClickSelectsTintsAndRunsTheCallback() {
        Gdx.files = new HeadlessFiles(); // table cells read their defaults once per toolkit
        Skin skin = new Skin();
        skin.add("select", new ImageButton.ImageButtonStyle());
        skin.add("color", Color.YELLOW);
        AtomicInteger selected = new AtomicInteger(-1);
        MatrixButtons[] matrix = new MatrixButtons[1];
        matrix[0] = new MatrixButtons(skin, "select", "color", 8, 2, 4, 20f, () -> selected.set(matrix[0].getSelectedIndex()));
        matrix[0].setSelectedIndex(0);
        assertEquals(2, matrix[0].getTable().getRows());
        ImageButton fifth = (ImageButton) matrix[0].getTable().getChildren().get(5);
        for (EventListener listener : fifth.getListeners()) {
            if (listener instanceof ClickListener) ((ClickListener) listener).clicked(null, 0, 0);
        }
        assertEquals(5, selected.get());
        assertEquals(Color.YELLOW, fifth.getImage().getColor());
        assertEquals(Color.WHITE, ((ImageButton) matrix[0].getTable().getChildren().get(0)).getImage().getColor());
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
        assertEquals("mg01/HOUR", hand.getName());
        assertEquals(new Vector2(-12, -87), new Vector2(hand.getImage().getX(), hand.getImage().getY()));
        assertEquals(new Vector2(10, 87), new Vector2(hand.getImage().getOriginX(), hand.getImage().getOriginY()));
    }

    @Test
    public void shaderImageDrawsThroughItsShaderWithTheKeptUniformsOnlyWhileEnabled() {
        Gdx.app = mock(Application.class);
        Gdx.files = new HeadlessFiles();
        Gdx.gl = Gdx.gl20 = GameTestBase.mockGl();
        ShaderImage image = new ShaderImage(mock(Texture.class));
        image.setShader("shaders/vtx_main.glsl", "shaders/frg_main.glsl");
        image.putUniformInteger("u_is_sepia", 1);
        image.putUniformFloat("u_sepia_value", 0.25f);
        Batch batch = mock(Batch.class);
        ShaderProgram batchShader = mock(ShaderProgram.class);
        when(batch.getShader()).thenReturn(batchShader);
        GameTestBase.uniforms.clear();

        image.draw(batch, 1f);
        verify(batch, never()).setShader(any());
        assertEquals(0, GameTestBase.uniforms.size());

        image.setEnabledShader(true);
        image.act(2f);
        image.draw(batch, 1f);
        InOrder order = inOrder(batch);
        order.verify(batch).setShader(argThat(shader -> shader != batchShader));
        order.verify(batch).draw(any(TextureRegion.class), anyFloat(), anyFloat(), anyFloat(), anyFloat());
        order.verify(batch).setShader(batchShader);
        assertEquals(1, GameTestBase.uniforms.get("u_is_sepia"));
        assertEquals(0.25f, GameTestBase.uniforms.get("u_sepia_value"));
        assertEquals(2f, GameTestBase.uniforms.get("u_time"));
    }
}
