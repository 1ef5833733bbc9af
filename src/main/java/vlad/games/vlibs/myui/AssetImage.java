package vlad.games.vlibs.myui;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * One part of a composed picture: a ShaderImage of a texture the manager holds, named
 * parentName/shortName, with its origin at a chosen point plus an offset.
 */
public class AssetImage {
    private static final String TAG = "__DEBUG__ AssetImage";

    public enum OriginPoint {
        MIDDLE_CENTER,
        BOTTOM_CENTER
    }

    private final String name;
    private final AssetManager manager;
    private final ShaderImage image;
    private DebugGdx debug = new DebugGdx(false, TAG);

    /**
     * x and y are where the origin stands in the image's group.
     */
    public AssetImage(String asset, String parentName, String shortName, AssetManager manager, OriginPoint op,
                      float x, float y, float offsetOriginX, float offsetOriginY) {
        this.name = parentName + "/" + shortName;
        this.manager = manager;
        this.image = new ShaderImage(manager.get(asset, Texture.class));
        image.setName(name);
        setOrigin(op, offsetOriginX, offsetOriginY);
        setPositionByOrigin(x, y);
    }

    private void setOrigin(OriginPoint op, float offsetOriginX, float offsetOriginY) {
        float originY = op == OriginPoint.MIDDLE_CENTER ? image.getHeight() / 2f : 0f;
        image.setOrigin(image.getWidth() / 2f + offsetOriginX, originY + offsetOriginY);
        debug.write("setOrigin(), %s, originX:%s, originY:%s", name, image.getOriginX(), image.getOriginY());
    }

    public void setPositionByOrigin(float x, float y) {
        image.setPosition(x - image.getOriginX(), y - image.getOriginY());
    }

    /**
     * Swaps the texture in place; the image keeps its actions, name and group.
     */
    public void change(String asset, OriginPoint op, float x, float y, float offsetOriginX, float offsetOriginY) {
        Texture texture = manager.get(asset, Texture.class);
        image.setDrawable(new TextureRegionDrawable(texture));
        image.setSize(texture.getWidth(), texture.getHeight());
        setOrigin(op, offsetOriginX, offsetOriginY);
        setPositionByOrigin(x, y);
    }

    public ShaderImage getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public void setDebug(boolean isDebug) {
        debug = new DebugGdx(isDebug, TAG);
    }

    /**
     * The texture belongs to the manager; only the image's shader is freed here.
     */
    public void dispose() {
        image.dispose();
    }
}
