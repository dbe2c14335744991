/*
 * Shows the player's level on a shield icon overlapping an XP progress bar. `updateValue` reads
 * exp and level from user data and sets the bar either at once or 0.85 seconds after an XP
 * fly-out. If the stored level has risen since the last update, it schedules the label update
 * after the bar update.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.UserDataPacket;
import com.dralevia.battlecards.ui.widgets.progressbarrs.LevelProgressBar;

public class LevelWidget extends Table {

    private LevelProgressBar levelProgressBar;
    private Label levelLabel;
    /**
     * This is the last level passed to `setLevel`. It starts at 0, and `updateValue` changes the
     * label only when the user data's level is greater than it.
     */
    private int level;

    public LevelWidget() {
        build();
    }

    private void build () {

        levelProgressBar = new LevelProgressBar();

        Table levelTable = new Table();
        levelTable.setBackground(BattleCards.API().Resources().obtainDrawable("ic-shield"));
        // "12" is placeholder text until `setLevel` first runs.
        levelTable.add(levelLabel = new Label("12", BattleCards.API().Resources().getLabelStyle("selawk43"))).expand().center().padBottom(20);

        Table progressBarTable = new Table();
        progressBarTable.add(levelProgressBar).growX().height(68);
        Table iconTable = new Table();
        // The shield is 100 wide and padded -50, so half of it hangs over the bar's left edge.
        iconTable.add(levelTable).size(100).left().expandX().padLeft(-50);
        stack(progressBarTable, iconTable).growX();

    }

    public void setLevel (int level) {
        this.level = level;
        // The label shows `level + 1`; for example, a stored level of 4 displays as 5.
        levelLabel.setText(level + 1);
    }

    public void setExpData(int expValue, int maxValue) {
        levelProgressBar.setValue(expValue);
        levelProgressBar.setMaxValue(maxValue);
    }

    public void updateValue (boolean withAnimation, boolean animateFlyOut) {
        final UserDataPacket data = BattleCards.API().Game().getUserData();

        final int exp = data.exp;
        // The bar maximum is the exp needed for the next level, looked up from the current level.
        final int maxExp = BattleCards.API().Game().getNextLevelExp(data.level);

        levelProgressBar.setAnimateText(withAnimation);

        if(animateFlyOut) {
            BattleCards.API().UI().xpFlyout();

            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    setExpData(exp, maxExp);
                }
            }, 0.85f);
        } else {
            setExpData(exp, maxExp);
        }

        // The check only catches an increase, so a lower level in user data leaves the label
        // unchanged.
        if(level < data.level) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    setLevel(data.level);
                }
            }, animateFlyOut ? 0.95f : 0.1f);
        }

    }

}
