/*
 * A yellow battle pass button that shows a crown icon beside either an activate prompt or an
 * activated label with a tick. The constructor builds both content tables once and leaves a
 * right-hand cell empty. setBattlePassPurchased puts one of them into that cell and turns touch
 * input off once the pass is purchased. draw swaps between normal and pressed backgrounds from the
 * click listener, so the pressed look appears on the frame after the press.
 */
package com.dralevia.battlecards.ui.widgets.buttons;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.GameColors;

public class BattlePassButton extends Table {

    private final Drawable btnBackground = BattleCards.API().Resources().obtainDrawable("btn-yellow");
    private final Drawable btnBackgroundPressed = BattleCards.API().Resources().obtainDrawable("btn-yellow-pressed");

    private final ClickListener clickListener;
    private final Table activatedBattlePassContent;
    private final Table activateBattlePassContent;
    /**
     * Cell to the right of the crown that holds whichever content table setBattlePassPurchased
     * chose; it stays empty until that is called.
     */
    private final Cell contentCell;

    public BattlePassButton() {
        setBackground(btnBackground);
        pad(20).defaults().space(20f);
        setTouchable(Touchable.enabled);

        clickListener = new ClickListener();
        addListener(clickListener);

        Image image = new Image(BattleCards.API().Resources().obtainBattlePassDrawable("royale-crown-icon"));
        image.setScaling(Scaling.fit);

        // Both versions are built before the image and cell are added because the activated
        // builder clears this table's children; built later, it would remove the crown and the
        // cell.
        activateBattlePassContent = constructActivateBattlePassVersion();
        activatedBattlePassContent = constructActivatedBattlePassVersion();

        add(image);
        contentCell = add().width(250f).padLeft(-5).grow();

    }

    public Table constructActivateBattlePassVersion() {
        IntLabel firstL = new IntLabel(I18NKeys.ACTIVATE, BattleCards.API().Resources().getLabelStyle("selawk36"));
        IntLabel secondL = new IntLabel(I18NKeys.BATTLE_PASS, BattleCards.API().Resources().getLabelStyle("selawk43"));

        Table table = new Table();

        // Negative top padding lifts the two stacked lines up by 15.
        table.padTop(-15);

        table.add(firstL);
        table.row();
        table.add(secondL);

        return table;
    }

    public Table constructActivatedBattlePassVersion() {
        Image tickImage = new Image(BattleCards.API().Resources().obtainDrawable("ic-v-mark"));
        tickImage.setScaling(Scaling.fit);

        clearChildren();

        Label battlePassLabel = new IntLabel(I18NKeys.BATTLE_PASS, BattleCards.API().Resources().getLabelStyle("selawk43-flat"));
        battlePassLabel.setWrap(true);
        battlePassLabel.setColor(GameColors.LIGHT_BROWN);
        Table table = new Table();
        table.add(battlePassLabel).width(200).padTop(-10);
        // expandX().right() pushes the tick to the cell's right edge, with the 200-wide wrapping
        // label on its left.
        table.add(tickImage).size(60f).padRight(10f).expandX().right();

        return table;
    }

    public void setBattlePassPurchased(boolean value) {
        if(value) {
            contentCell.setActor(activatedBattlePassContent);
            // With touch disabled the listener never reports a visual press, so the purchased
            // state keeps the normal background.
            setTouchable(Touchable.disabled);
        }
        else {
            contentCell.setActor(activateBattlePassContent);
            setTouchable(Touchable.enabled);
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (clickListener.isVisualPressed()) {
            setBackground(btnBackgroundPressed);
        } else {
            setBackground(btnBackground);
        }
    }

}
