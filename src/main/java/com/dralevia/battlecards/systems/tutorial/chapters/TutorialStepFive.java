/*
 * Points the player at a battle button and completes the step as soon as one is clicked. onPrepare
 * switches to the main page with ignorePageChange raised, so a page change event delivered during
 * that switch is ignored. onStart checks the state 0.1 s later: the arrow goes to the main page's
 * battle button when another sub-page is open, or to the battle page's own button when BattlePage
 * is open. Later page changes make the same choice from the event. Each time the battle page
 * button is re-enabled, but only if the user's deck is not empty.
 */
package com.dralevia.battlecards.systems.tutorial.chapters;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.BattleButtonClickedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.PageChangedEvent;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;

public class TutorialStepFive extends ATutorialStep{

    /**
     * True only while onPrepare switches to the main page.
     */
    private boolean ignorePageChange = false;

    public TutorialStepFive(TutorialManager tutorialManager) {
        super("tutorial-step-five", tutorialManager);
    }

    @Override
    protected void onPrepare() {
        ignorePageChange = true;
        BattleCards.API().UI().setPageMain();
        ignorePageChange = false;
    }

    @Override
    protected void onStart() {

        // The page state is read 0.1 s after start rather than immediately.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                invalidateSituation();
            }
        }, 0.1f);
    }

    private void invalidateSituation() {

        Black().disable();
        if (BattleCards.API().UI().getCurrentPageName().equals("MainMenu") && !BattleCards.API().UI().getMainPage().getCurrentPageName().equals("BattlePage")) {
            Actor battleButton = BattleCards.API().UI().getMainPage().getBattleButton();
            tutorialManager.showUIArrow(battleButton, 2);
            // With an empty deck the button's disabled state is left as it was.
            if (!BattleCards.API().Game().getUserData().deck.isEmpty()) {
                BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(false);

            }
        }

        if (BattleCards.API().UI().getCurrentPageName().equals("MainMenu") && BattleCards.API().UI().getMainPage().getCurrentPageName().equals("BattlePage")) {
            Actor battleButton = BattleCards.API().UI().getMainPage().getBattlePage().getBattleButton();
            tutorialManager.showUIArrow(battleButton, 4);
            if (!BattleCards.API().Game().getUserData().deck.isEmpty()) {
                BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(false);
            }

        }
    }

    @EventHandler
    public void onBattleButtonClickedEvent(BattleButtonClickedEvent event) {
        // Any battle button click ends the step, clearing the overlay and suggestions first.
        Black().disable();
        tutorialManager.hideSuggestions();
        reportStepComplete();
    }

    @EventHandler
    public void onPageChangedEvent(PageChangedEvent event) {
        if (ignorePageChange) return;
        // This uses the event's page name for the sub-page, while invalidateSituation reads the
        // main page's current sub-page.
        if (BattleCards.API().UI().getCurrentPageName().equals("MainMenu") && !event.pageName.equals("BattlePage")) {
            Actor battleButton = BattleCards.API().UI().getMainPage().getBattleButton();
            tutorialManager.showUIArrow(battleButton, 2);
            if (!BattleCards.API().Game().getUserData().deck.isEmpty()) {
                BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(false);
            }
        }

        // Unlike the check above, this branch does not require the top-level page to be MainMenu.
        if (event.pageName.equals("BattlePage")) {
            Actor battleButton = BattleCards.API().UI().getMainPage().getBattlePage().getBattleButton();
            tutorialManager.showUIArrow(battleButton, 4);
            if (!BattleCards.API().Game().getUserData().deck.isEmpty()) {
                BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(false);
            }
        }
    }

    @Override
    public String getStepName() {
        return "first-tut-battle";
    }

    @Override
    protected void onComplete() {
    }
}
