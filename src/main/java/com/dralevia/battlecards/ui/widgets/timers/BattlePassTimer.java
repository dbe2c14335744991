/*
 * Base widget for battle-pass countdowns, showing a clock icon beside a title label stacked over a
 * time-text label. Subclasses decide when and to what end time the shared timer manager's entry
 * for timerID is set. This class only reads that entry back each frame as text. Every instance
 * registers itself for events as soon as it is built.
 */
package com.dralevia.battlecards.ui.widgets.timers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.GameColors;

import java.util.UUID;

public class BattlePassTimer extends Table implements IObserver {
    /**
     * Key for this widget's entry in the shared timer manager. Subclasses start and update the
     * entry with it, and act reads it back.
     */
    protected final UUID timerID;

    /**
     * Holds the end time last computed by a subclass.
     */
    protected long resetTimeInMillis;

    /**
     * Title label built from the title key. Subclasses may fill its argument, as the next-segment
     * timer does with a level number.
     */
    protected final IntLabel timerLabel;
    protected final IntLabel timerIndicatorLabel;

    public BattlePassTimer(UUID timerID, I18NKeys timerTitleKey) {
        this.timerID = timerID;


        Image timerIcon = new Image(BattleCards.API().Resources().obtainBattlePassDrawable("time-icon"));

        timerLabel = new IntLabel(timerTitleKey, BattleCards.API().Resources().getLabelStyle("selawk36"));

        timerLabel.setColor(GameColors.LIGHT_BLUE);

        timerIndicatorLabel = new IntLabel(I18NKeys.PLACE_HOLDER, BattleCards.API().Resources().getLabelStyle("selawk43"));

        Table labelsTable = new Table();

        // The negative top padding pulls the stacked labels up by 15 units.
        labelsTable.padTop(-15);

        labelsTable.add(timerLabel);
        labelsTable.row();
        labelsTable.add(timerIndicatorLabel);

        add(timerIcon).size(90, 90).padRight(10);
        add(labelsTable).width(250);


        // Registration happens inside the constructor, so an instance gets events before any
        // subclass constructor body has run.
        EventManager.getInstance().registerObserver(this);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Re-reads the formatted remaining time every frame, so the text ticks down without any
        // event.
        timerIndicatorLabel.setText(BattleCards.API().UI().getTimerManager().getTimeString(timerID));
    }
}
