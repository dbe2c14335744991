/*
 * A fixed-art button that stacks an icon and a localized label over a button image inside a panel
 * background. Its ClickListener drives draw, which each frame swaps the button image between grey,
 * pressed and normal art and tints the label light grey while pressed; setEnabled switches both
 * that art and touch input.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.GameColors;

public class FriendlyBattleButton extends Table {

    private Image buttonBg;
    protected Label label;
    protected Image icon;

    private ClickListener clickListener;

    private boolean isEnabled = true;

    public FriendlyBattleButton() {
        build();
    }

    private void build() {
        setBackground(BattleCards.API().Resources().obtainDrawable("to-arms-panel"));
        buttonBg = new Image(BattleCards.API().Resources().obtainDrawable("to-arms"));
        icon = new Image(BattleCards.API().Resources().getUIRegion("ic-swords"));
        icon.setScaling(Scaling.fit);
        label = new IntLabel(I18NKeys.TO_ARMS, BattleCards.API().Resources().getLabelStyle("selawk60"));
        label.setAlignment(Align.left);


        // The button image sits in its own table so its padding (20, and 25 at the bottom) insets
        // it within the panel without moving the icon and label.
        Table backgroundButton = new Table();
        backgroundButton.add(buttonBg).grow().pad(20).padBottom(25);
        
        Table contentTable = new Table();
        contentTable.add(icon).pad(35, 40, 35, 20 ).size(150).left();
        contentTable.add(label).expandX().left().padBottom(10f);

        // Stacking puts contentTable over backgroundButton; pack then sizes this table to the
        // preferred size of that 570-wide stack.
        stack(backgroundButton, contentTable).width(570).grow();
        pack();

        setTouchable(Touchable.enabled);
        addListener(clickListener = new ClickListener());
    }

    public void setText(String text) {
        label.setText(text);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // The disabled branch leaves the label color untouched, so the label keeps whatever tint
        // the last enabled frame gave it.
        if (!isEnabled) {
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

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
        // Touch is switched off together with the flag, so the listener cannot show a press while
        // the grey art is up.
        setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
