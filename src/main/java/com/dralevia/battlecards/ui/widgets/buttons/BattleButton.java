/*
 * A tappable panel that shows a translated label over a background image, which swaps between
 * normal, pressed and grey drawables. The outer table draws a fixed panel. An inner table takes
 * its background from buttonBg each time it draws. The outer button's draw picks buttonBg's
 * drawable from the disabled flag and the click listener's pressed state. Because that choice is
 * made after super.draw, a state change shows on the following frame.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.GameColors;

public class BattleButton extends Table {
    private Image buttonBg;
    private IntLabel label;
    /**
     * Kept so draw can read isVisualPressed; its clicked handler does nothing.
     */
    private ClickListener clickListener;

    private boolean isDisabled = false;

    public BattleButton(I18NKeys text) {
        build(text);
    }

    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    private void build(I18NKeys text) {
        setBackground(BattleCards.API().Resources().obtainDrawable("to-arms-panel"));
        pad(20);

        buttonBg = new Image(BattleCards.API().Resources().obtainDrawable("to-arms"));

        label = new IntLabel(text, BattleCards.API().Resources().getLabelStyle("selawk60"));
        // The inner table copies buttonBg's current drawable as its background on each draw, so
        // buttonBg only holds the chosen drawable and is never added to the layout.
        Table table = new Table() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                setBackground(buttonBg.getDrawable());
                super.draw(batch, parentAlpha);
            }
        };
        table.setBackground(BattleCards.API().Resources().obtainDrawable("to-arms"));
        table.add(label).expand().padBottom(20f).padRight(30f).padLeft(30f);

        add(table).grow();

        // Width follows the label's width at construction plus 100, so a longer translation gives
        // a wider button; height is fixed at 180.
        setSize(label.getWidth() + 100, 180);

        setTouchable(Touchable.enabled);

        addListener(clickListener = new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
            }
        });
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (isDisabled) {
            buttonBg.setDrawable(BattleCards.API().Resources().obtainDrawable("to-arms-new-grey"));
        } else {
            if (clickListener.isVisualPressed()) {
                buttonBg.setDrawable(BattleCards.API().Resources().obtainDrawable("to-arms-pressed"));
                label.setColor(GameColors.GRAY_LIGHT);
            } else {
                buttonBg.setDrawable(BattleCards.API().Resources().obtainDrawable("to-arms"));
                label.setColor(Color.WHITE);
            }
        }
    }
}
