package vlad.games.vlibs.myui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

/**
 * A rows x cols table of image buttons of which one is selected. The selected button's image is
 * tinted with a skin colour; a click selects a button and runs onSelect.
 */
public class MatrixButtons {
    private final Table table = new Table();
    private final Array<ImageButton> buttons = new Array<>();
    private final Color colorSelected;
    private int selectedIndex = -1;
    private int currentIndexBtn;

    public MatrixButtons(Skin skin, String style, String colorName, int count, int rows, int cols, float pad,
                         final Runnable onSelect) {
        colorSelected = skin.getColor(colorName);
        for (int i = 0; i < count && i < rows * cols; i++) {
            final int index = i;
            ImageButton btn = new ImageButton(skin, style);
            btn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    setSelectedIndex(index);
                    onSelect.run();
                }
            });
            buttons.add(btn);
            table.add(btn).pad(pad);
            if ((i + 1) % cols == 0) table.row();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < buttons.size; i++) {
            buttons.get(i).getImage().setColor(i == index ? colorSelected : Color.WHITE);
        }
    }

    /**
     * Runs the task once per button; getCurrentIndexBtn and getCurrentBtn name the button.
     */
    public void foreach(Runnable task) {
        for (currentIndexBtn = 0; currentIndexBtn < buttons.size; currentIndexBtn++) {
            task.run();
        }
    }

    public int getCurrentIndexBtn() {
        return currentIndexBtn;
    }

    public ImageButton getCurrentBtn() {
        return buttons.get(currentIndexBtn);
    }

    public Table getTable() {
        return table;
    }
}
