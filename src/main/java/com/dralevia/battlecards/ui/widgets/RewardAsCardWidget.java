/*
 * Reward card that shows an "xN" count label over its bottom-right corner, hidden until reveal
 * fades it in.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.IntLabel;

public class RewardAsCardWidget extends Table implements IRewardCard {

    private IntLabel countLabel;

    /**
     * setValue and reveal need this to have run, because countLabel is created here.
     */
    void build() {
        this.addActor(countLabel = new IntLabel("x3", BattleCards.API().Resources().getLabelStyle("roboto-24")));
        countLabel.setVisible(false);
        setValue(3);
    }


    public void setValue(int val) {
        countLabel.setText("x" + val);
        // Centres the label on the right edge and half below the bottom. Example: width 200 and
        // label width 40 give x = 180. The current width is used, so call this after the table is
        // sized.
        countLabel.setPosition(this.getWidth()-countLabel.getWidth()/2f, -countLabel.getHeight()/2f +5);
    }

    @Override
    public void reveal() {
        // Alpha is set to zero before the label becomes visible, so fadeIn starts from transparent
        // and the label does not flash.
        countLabel.getColor().a = 0;
        countLabel.setVisible(true);
        countLabel.addAction(Actions.fadeIn(0.5f));
    }


}
