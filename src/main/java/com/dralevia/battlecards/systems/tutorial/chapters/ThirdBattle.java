/*
 * Tutorial step for another battle. It returns to the main menu and posts the global audio event,
 * then shows the battle top bar without its predictive bar. After a 0.1 s timer it highlights the
 * battle page's button under the overlay with the new-duck message. Clicking the battle button
 * removes overlay, suggestions and messages. A battle ending with win condition 1 completes the
 * step. There is no page-change handler, so the highlight is placed only once per start.
 */
package com.dralevia.battlecards.systems.tutorial.chapters;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.BattleButtonClickedEvent;
import com.dralevia.battlecards.events.BattleEndedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;

public class ThirdBattle extends ATutorialStep {

    public ThirdBattle(String tutorialName, TutorialManager tutorialManager) {
        super(tutorialName, tutorialManager);
    }

    @Override
    protected void onPrepare() {

        // get back to main menu
        BattleCards.API().UI().setPageMain();

        // Posted unconditionally, unlike NameSelect and SecondBattle, which post it only before
        // any network connection.
        BattleCards.API().Audio().postGlobalEvent(1494646133);
    }

    @Override
    protected void onStart() {

        // set tutorial topbar
        BattleCards.API().UI().getBattleUI().getTopBar().setVisible(true);
        BattleCards.API().UI().getBattleUI().getTopBar().getPredictiveBar().setVisible(false);

        // do invalidation in .1 second to crate smooth transitions
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                showStartBattleStep();
            }
        }, 0.1f);

    }

    @Override
    protected void onComplete() {

    }

    @EventHandler
    public void onBattleButtonClickedEvent(BattleButtonClickedEvent event) {

        Black().disable();
        Black().removeWindow();
        tutorialManager.hideSuggestions();
        Conversation().hideAllMessages(false, true);
    }

    @EventHandler
    public void onBattleEndedEvent(BattleEndedEvent event) {
        tutorialManager.getStep();

        // Other results leave the step running, and no handler here shows the highlight again.
        if (event.getWinCondition() == 1) {
            reportStepComplete();
        }

    }

    private void showStartBattleStep() {
        // Takes the battle page's button, not the main menu's, without checking which page is
        // current. The message call passes -150 as its last argument, where SecondBattle passes 0.
        Actor battleButton = BattleCards.API().UI().getMainPage().getBattlePage().getBattleButton();

        Black().enable();
        Black().highlightActor(battleButton);
        Conversation().showMessage(I18NKeys.TUTORIAL_MESSAGE_NEW_DUCK_READY, 0, 0.3f, false, -150);
    }


}
