/*
 * Two-colour versus bar: a blue part on the left and a red part on the right share the inner width
 * according to ratio, with a slider icon on their boundary. setRatio only stores the target; act
 * eases displayRatio towards it each frame and places the three images by hand.
 */
package com.dralevia.battlecards.ui.widgets.progressbarrs;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.BattleCards;

public class PredictiveBar extends Table {

    private Table innerTable;

    private Image left;
    private Image right;
    private Image separator;

    float ratio = 0.5f;

    float displayRatio = 0.5f;

    public PredictiveBar() {
        build();
    }

    private void build() {
        setBackground(BattleCards.API().Resources().obtainDrawable("bar-bg-pvp"));

        add(innerTable = new Table()).height(54).grow().padLeft(33).padRight(33);

        left = new Image(BattleCards.API().Resources().obtainDrawable("bar-pvp-blue"));
        right = new Image(BattleCards.API().Resources().obtainDrawable("bar-pvp-red"));

        // Added as plain actors, not cells, so the table layout never sizes them and act sets
        // their bounds.
        innerTable.addActor(left);
        innerTable.addActor(right);


        separator = new Image(BattleCards.API().Resources().obtainDrawable("ic-bar-pvp-slider"));

        innerTable.addActor(separator);

        separator.setHeight(100);

        pack();

        setHeight(139);
    }

    @Override
    public void act(float delta) {
        // Nothing moves, and super.act is skipped, until innerTable has been laid out with a
        // width.
        if (innerTable.getWidth() == 0) return;
        super.act(delta);

        // ease the displayed ratio towards the target and snap when close
        if(displayRatio != ratio) {
            // Moves 10% of the remaining gap per frame: 0.5 towards 0.8 gives 0.53, then 0.557,
            // and snaps once within 0.01.
            displayRatio += (ratio - displayRatio) * 0.1f;
            if(Math.abs(displayRatio - ratio) < .01f) {
                displayRatio = ratio;
            }
        }

        float w = innerTable.getWidth();

        float newWidthLeft = w * displayRatio + 0;

        float minW = w * 0.04f;

        // Keeps the left part between 4% and 96% of the width, 16 to 384 for width 400, so both
        // colours always show, even for ratios outside 0 to 1.
        if(newWidthLeft < minW) {
            newWidthLeft = minW;
        }
        float maxW = w * 0.96f;

        if(newWidthLeft > maxW) {
            newWidthLeft = maxW;
        }

        left.setWidth(newWidthLeft);
        right.setWidth(w - newWidthLeft - 0);


        left.setPosition(0, 0);
        right.setPosition(left.getWidth() + 0, 0);


        separator.setPosition(left.getWidth() - separator.getWidth()/2f, innerTable.getHeight()/2 - separator.getHeight()/2);

    }

    public void setRatio(float v) {
        ratio = v;
    }
}
