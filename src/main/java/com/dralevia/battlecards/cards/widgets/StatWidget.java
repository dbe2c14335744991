/*
 * Draws an icon region as a table background with a colored number label centered on it. Both
 * constructors share build, and the icon, number or free text can be changed afterwards.
 */
package com.dralevia.battlecards.cards.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dralevia.battlecards.BattleCards;

public class StatWidget extends Table {


    private TextureRegionDrawable background;
    private Label label;
    private int value;
    private Cell<Label> labelCell;

    public StatWidget (String icon, String labelStyle, Color color) {

        TextureRegion region = BattleCards.API().Resources().getRegion(icon);
        build(region, labelStyle, color);

    }

    public StatWidget (TextureRegion region, String labelStyle, Color color) {

        build(region, labelStyle, color);

    }

    /**
     * The label must exist before setValue runs, since setValue writes to it; every widget starts
     * out showing 20.
     */
    private void build(TextureRegion region, String labelStyle, Color color) {
        background = new TextureRegionDrawable(region);
        setBackground(background);

        label = new Label("", BattleCards.API().Resources().getGameLabelStyle(labelStyle));
        label.setColor(color);

        value = 20;
        setValue(value);

        labelCell = add(label).expand().center();
    }

    /**
     * Stores the number and shows it as text, e.g. 7 becomes "7".
     */
    public void setValue (int value) {
        this.value = value;
        label.setText(value + "");
    }

    /**
     * Changes only the shown text, so value can then differ from what is displayed.
     */
    public void setTextValue(String text) {
        label.setText(text);
    }

    /**
     * Replaces the region inside the drawable already set as background instead of setting a new
     * background.
     */
    public void setIcon (String icon) {
        background.setRegion(BattleCards.API().Resources().getRegion(icon));
    }

    /**
     * Gives callers the label's cell for layout changes after construction.
     */
    public Cell<Label> getLabelCell () {
        return labelCell;
    }
}
