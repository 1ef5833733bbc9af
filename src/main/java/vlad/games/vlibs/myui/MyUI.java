package vlad.games.vlibs.myui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

/**
 * Small scene2d helpers shared by the game's screens.
 */
public class MyUI {
    private static final String TAG = "__DEBUG__ MyUI";
    private static DebugGdx debug = new DebugGdx(false, TAG);

    public static void setDebug(boolean isDebug) {
        debug = new DebugGdx(isDebug, TAG);
    }

    /**
     * "rrggbb" or "rrggbbaa", with or without a leading '#'.
     */
    public static Color hexColor(String hex) {
        return Color.valueOf(hex);
    }

    public static boolean floatEqual(float a, float b) {
        return MathUtils.isEqual(a, b);
    }

    public static void clearRotateAction(Actor actor) {
        clearActions(actor, RotateToAction.class, RotateByAction.class);
    }

    public static void clearAlphaAction(Actor actor) {
        clearActions(actor, AlphaAction.class, AlphaAction.class);
    }

    public static void clearMoveAction(Actor actor) {
        clearActions(actor, MoveToAction.class, MoveByAction.class);
    }

    /**
     * Removes the actor's actions of either type, and every sequence or parallel action that holds
     * one, so that a half-run sequence does not fight the next one. Other actions keep running.
     */
    private static void clearActions(Actor actor, Class<? extends Action> typeA, Class<? extends Action> typeB) {
        for (Action action : new Array<>(actor.getActions())) {
            if (holds(action, typeA, typeB)) {
                debug.write("clearActions(), %s", action);
                actor.removeAction(action);
            }
        }
    }

    private static boolean holds(Action action, Class<? extends Action> typeA, Class<? extends Action> typeB) {
        if (typeA.isInstance(action) || typeB.isInstance(action)) return true;
        if (action instanceof ParallelAction) { // SequenceAction extends ParallelAction
            for (Action inner : ((ParallelAction) action).getActions()) {
                if (holds(inner, typeA, typeB)) return true;
            }
        }
        return false;
    }

    /**
     * A hidden actor takes no touch; a shown one passes touches to its children.
     */
    public static void showActor(boolean show, Actor actor) {
        actor.setVisible(show);
        actor.setTouchable(show ? Touchable.childrenOnly : Touchable.disabled);
    }

    public static void setTableParams(Table table, boolean visible, boolean isDebug) {
        table.setDebug(isDebug);
        showActor(visible, table);
    }
}
