package vlad.games.vlibs.myui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;

/**
 * An image that can draw through its own shader. Uniform values are kept and set on the program
 * at every draw, together with u_time, the seconds the image has been acting.
 */
public class ShaderImage extends Image {
    private ShaderProgram shader;
    private boolean enabledShader;
    private float time;
    private final ObjectIntMap<String> uniformsInteger = new ObjectIntMap<>();
    private final ObjectFloatMap<String> uniformsFloat = new ObjectFloatMap<>();

    public ShaderImage(Texture texture) {
        super(texture);
    }

    public void setShader(String vertexPath, String fragmentPath) {
        if (shader != null) shader.dispose();
        shader = new ShaderProgram(Gdx.files.internal(vertexPath), Gdx.files.internal(fragmentPath));
        if (!shader.isCompiled()) throw new GdxRuntimeException(shader.getLog());
    }

    public void setEnabledShader(boolean enabled) {
        enabledShader = enabled;
    }

    public void putUniformInteger(String name, int value) {
        uniformsInteger.put(name, value);
    }

    public void putUniformFloat(String name, float value) {
        uniformsFloat.put(name, value);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
    }

    /**
     * While enabled, the image is drawn through its shader and the batch gets its own shader
     * back afterwards. A uniform the program does not use is skipped.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!enabledShader || shader == null) {
            super.draw(batch, parentAlpha);
            return;
        }
        ShaderProgram batchShader = batch.getShader();
        batch.setShader(shader);
        for (ObjectIntMap.Entry<String> entry : uniformsInteger) {
            shader.setUniformi(shader.fetchUniformLocation(entry.key, false), entry.value);
        }
        for (ObjectFloatMap.Entry<String> entry : uniformsFloat) {
            shader.setUniformf(shader.fetchUniformLocation(entry.key, false), entry.value);
        }
        shader.setUniformf(shader.fetchUniformLocation("u_time", false), time);
        super.draw(batch, parentAlpha);
        batch.setShader(batchShader);
    }

    public void dispose() {
        if (shader != null) shader.dispose();
        shader = null;
    }
}
