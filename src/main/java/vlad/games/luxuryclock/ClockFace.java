/*
 * Builds a clock face as two nested scene2d groups. The outer group sits at a fixed point and
 * carries position, scale, fade and drift; the inner group sits at (0,0) inside it, holds the part
 * images and carries rotation. Parts are AssetImage objects kept in a list and found by parentName
 * + "/" + short name. setGroupSize must run before getGroupStartX, which reads the image it
 * records; width and height stay 0 until then.
 */
package vlad.games.luxuryclock;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;

import vlad.games.vlibs.myui.AssetImage;
import vlad.games.vlibs.myui.DebugGdx;
import vlad.games.vlibs.myui.MyUI;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

public class ClockFace {
    private static final boolean DEBUG = false;
    private static final String TAG = "__DEBUG__ ClockFace";

    private final Group groupOuter;
    private final Group group;
    private float groupWidth;
    private float groupHeight;
    /**
     * The part whose size defines the face bounds; its origin offsets the computed start x.
     */
    private Image imgGroupSize;

    private final ArrayList<AssetImage> list;
    private final String parentName;
    private final AssetManager manager;
    private final DebugGdx debug = new DebugGdx(DEBUG, TAG);

    private final float groupPointX;
    private final float groupPointY;

    /**
     * The outer group is placed at position.
     */
    ClockFace(String parentName, AssetManager manager, Vector2 position) {
        this.parentName = parentName;
        this.manager = manager;
        this.groupPointX = position.x;
        this.groupPointY = position.y;
        group = new Group();
        groupOuter = new Group();
        list = new ArrayList<>();
        group.setPosition(0, 0);
        groupOuter.setPosition(groupPointX, groupPointY);
        groupOuter.addActor(group);
    }

    Group getGroup() {
        return groupOuter;
    }

    void removeFromStage() {
        groupOuter.remove();
    }

    /**
     * Returns silently when the part is not found, leaving the earlier size. The inner origin is
     * reset to (0,0), so rotateClock turns the parts about the group point.
     */
    void setGroupSize(String name) {
        AssetImage ai = find(name);
        if (ai == null || group == null || groupOuter == null || ai.getImage() == null) return;
        groupWidth = ai.getImage().getWidth();
        groupHeight = ai.getImage().getHeight();
        debug.write("setGroupSize(), width:%s, height:%s, x:%s, y:%s, groupX:%s, groupY:%s, originX:%s, originY:%s",
                groupWidth, groupHeight, ai.getImage().getX(), ai.getImage().getY(), groupOuter.getX(), groupOuter.getY(),
                ai.getImage().getOriginX(), ai.getImage().getOriginY());
        imgGroupSize = ai.getImage();
        group.setOrigin(0, 0);
    }

    float getGroupWidth() {
        return groupWidth;
    }

    /**
     * Left edge equals outer x minus the size image's originX, e.g. x 640 and originX 175 give
     * 465.
     */
    float getGroupStartX() {
        return groupOuter.getX() - imgGroupSize.getOriginX();
    }

    /**
     * Origin (0,0) makes scaling pivot on the group point itself.
     */
    void setGroupOriginMiddleCenter() {
        if (groupOuter == null) return;
        debug.write("setGroupOriginMiddleCenter(), width:%s, height:%s", groupWidth, groupHeight);
        groupOuter.setOrigin(0, 0);
    }

    /**
     * Places the pivot half a face width right of the group point.
     */
    void setGroupOriginMiddleRight() {
        if (groupOuter == null) return;
        debug.write("setGroupOriginMiddleRight(), width:%s, height:%s", groupWidth, groupHeight);
        groupOuter.setOrigin(groupWidth / 2, 0);
    }

    /**
     * Places the pivot half a face height above the group point.
     */
    void setGroupOriginTopCenter() {
        if (groupOuter == null) return;
        debug.write("setGroupOriginTopCenter(), width:%s, height:%s", groupWidth, groupHeight);
        groupOuter.setOrigin(0, groupHeight / 2);
    }

    /**
     * An empty asset name adds nothing. The image is placed so its origin lands at offsetGroup
     * inside the inner group; on duplicate short names, find returns the earliest part.
     */
    void add(String name, String shortName, Vector2 offsetGroup, AssetImage.OriginPoint op, Vector2 offsetOrigin) {
        debug.write("add(), assetName:%s, name:%s", name, shortName);
        if (name.isEmpty()) return;
        AssetImage ai = new AssetImage(name, parentName, shortName, manager, op, 0, 0, offsetOrigin.x, offsetOrigin.y);
        ai.setDebug(false);
        ai.setPositionByOrigin(offsetGroup.x, offsetGroup.y);
        list.add(ai);
        group.addActor(ai.getImage());
    }

    /**
     * Swaps a part's asset with a crossfade: fade out for half the duration, swap and reposition,
     * then fade in for the other half (duration 0.4 gives 0.2 each). The inline Action returns
     * true, so it runs once. Pending alpha actions are cleared first so they do not fight the new
     * fade. An unknown shortName does nothing.
     */
    public void change(final String name, final String shortName, final Vector2 offsetGroup, final AssetImage.OriginPoint op, final Vector2 offsetOrigin, float duration, Interpolation interpolation) {
        debug.write("change(), assetName:%s, name:%s", name, shortName);
        final AssetImage ai = find(shortName);
        float timer = duration / 2f;
        if (ai != null && ai.getImage() != null) {
            Image img = ai.getImage();
            MyUI.clearAlphaAction(img);
            img.addAction(
                    sequence(
                            fadeOut(timer, interpolation),
                            new Action() {
                                @Override
                                public boolean act(float delta) {
                                    ai.change(name, op, 0, 0, offsetOrigin.x, offsetOrigin.y);
                                    ai.setPositionByOrigin(offsetGroup.x, offsetGroup.y);
                                    return true;
                                }
                            },
                            fadeIn(timer, interpolation)
                    )
            );
        }
    }

    void hideClock(float duration) {
        // Clearing earlier fades stops a running showClock from overriding this; visibility drops
        // only after the fade, so the face is not drawn once transparent.
        MyUI.clearAlphaAction(groupOuter);
        groupOuter.addAction(
                sequence(
                        fadeOut(duration),
                        visible(false)
                )
        );
    }

    void showClock(float duration) {
        // The face is made visible before fading in, so the fade can be seen.
        MyUI.clearAlphaAction(groupOuter);
        groupOuter.addAction(
                sequence(
                        visible(true),
                        fadeIn(duration)
                )
        );
    }

    void stopMoveAnimation() {
        MyUI.clearMoveAction(groupOuter);
    }

    /**
     * Moves are relative and not cleared here, so overlapping calls add up; stopMoveAnimation
     * cancels them.
     */
    void moveBy(float x, float y, float duration, Interpolation interpolation) {
        groupOuter.addAction(Actions.moveBy(x, y, duration, interpolation));
    }

    void moveTo(float x, float y, float duration, Interpolation interpolation) {
        groupOuter.addAction(Actions.moveTo(x, y, duration, interpolation));
    }

    void scaleTo(float value, float duration, Interpolation interpolation) {
        groupOuter.addAction(Actions.scaleTo(value, value, duration, interpolation));
    }

    /**
     * Rotates only the inner group, about the origin set in setGroupSize, after cancelling any
     * earlier rotation.
     */
    void rotateClock(float angle, float duration, Interpolation interpolation) {
        MyUI.clearRotateAction(group);
        group.addAction(rotateTo(angle, duration, interpolation));
    }

    /**
     * Linear search that returns the first match, or null when none matches.
     */
    AssetImage find(String name) {
        debug.write("find(), name:%s", name);
        name = parentName + "/" + name;
        for (AssetImage ai : list) {
            if (name.equals(ai.getName())) {
                return ai;
            }
        }

        return null;
    }

    /**
     * Returns -1 when no part matches.
     */
    private int findIndex(String name) {
        debug.write("findIndex()");
        name = parentName + "/" + name;
        for (int i = 0; i < list.size(); i++) {
            if (name.equals(list.get(i).getName())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Disposes each part's asset; the list and groups are left as they are.
     */
    public void dispose() {
        debug.write("dispose()");
        for (AssetImage ai : list) {
            ai.dispose();
        }
    }
}
