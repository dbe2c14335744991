/*
 * Sends the player into another battle and repeats it until it is won. onPrepare opens the main
 * page with the battle UI visible, the timer infinite and the versus dialog disabled. onStart
 * joins at once when the current page is MainMenu, otherwise it sets pendingStart so the join
 * waits for a BattlePage page change. A loss re-arms that flag instead of joining directly, and a
 * win completes the step.
 */
package com.dralevia.battlecards.systems.tutorial.chapters;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.BattleEndedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.PageChangedEvent;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;

public class ScareCrowStepTwo extends ATutorialStep {
    private boolean pendingStart = false;

    public ScareCrowStepTwo(TutorialManager tutorialManager) {
        super("scarecrow-step-two", tutorialManager);
    }

    @Override
    protected void onPrepare() {
        BattleCards.API().UI().setPageMain();
        BattleCards.API().UI().getBattleUI().setVisible(true);
        BattleCards.API().UI().getBattleUI().setTimerInfinite(true);
        BattleCards.API().UI().Dialogs().getVersusDialog().disable();
    }

    @Override
    protected void onStart() {
        if (BattleCards.API().UI().getCurrentPageName().equals("MainMenu")) {
            BattleCards.API().Network().sendBattleJoinCommand();
        } else {
            pendingStart = true;
        }
    }

    @EventHandler
    public void onPageChangedEvent(PageChangedEvent event) {
        if (pendingStart && event.pageName.equals("BattlePage")) {
            pendingStart = false;
            // The versus dialog is disabled on every deferred join as well as in onPrepare.
            BattleCards.API().UI().Dialogs().getVersusDialog().disable();
            BattleCards.API().Network().sendBattleJoinCommand();
        }
    }

    @EventHandler
    public void onBattleEndedEvent(BattleEndedEvent event) {
        if (event.isWin()) {
            completeThisStep();
        } else {
            // The rematch is not requested here; it waits for the next BattlePage page change.
            pendingStart = true;
        }
    }


    @Override
    protected void onComplete() {

    }

    @Override
    public String getStepName() {
        return "scarecrow-part-two";
    }
}
