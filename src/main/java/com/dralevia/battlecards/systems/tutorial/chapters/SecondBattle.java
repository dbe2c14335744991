/*
 * Tutorial step that guides the player into a battle. It returns to the main menu and shows the
 * battle top bar without its predictive bar. After a 0.1 s timer it highlights a battle button
 * with the dimming overlay, an arrow and, on BattlePage, a message; which button depends on the
 * open page. Page-change events repeat that highlighting as the player navigates, and clicking the
 * battle button clears it. A battle ending with win condition 1 completes the step. The
 * ignorePageChange flag suppresses page-change handling while the step switches pages itself, and
 * after completion.
 */
package com.dralevia.battlecards.systems.tutorial.chapters;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.BattleButtonClickedEvent;
import com.dralevia.battlecards.events.BattleEndedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.PageChangedEvent;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;

public class SecondBattle extends ATutorialStep {

    /**
     * True while this step navigates on its own, so onPageChangedEvent skips those changes.
     * onComplete sets it and leaves it true.
     */
    private boolean ignorePageChange = false;

    public SecondBattle (String tutorialName, TutorialManager tutorialManager) {
        super(tutorialName, tutorialManager);
    }

    @Override
    protected void onPrepare () {

        // get back to main menu
        ignorePageChange = true;
        BattleCards.API().UI().setPageMain();
        ignorePageChange = false;
        if (!BattleCards.API().Network().isConnectedOnce()) {
            BattleCards.API().Audio().postGlobalEvent(1494646133);
        }
    }

    @Override
    protected void onStart () {

        // set tutorial topbar
        BattleCards.API().UI().getBattleUI().getTopBar().setVisible(true);
        BattleCards.API().UI().getBattleUI().getTopBar().getPredictiveBar().setVisible(false);

        // do invalidation in .1 second to crate smooth transitions
        Timer.schedule(new Timer.Task() {
            @Override
            public void run () {
                invalidateSituation();
            }
        }, 0.1f);

    }

    /**
     * On the main menu with a sub-page other than BattlePage, this highlights the menu's battle
     * button with arrow argument 2. With BattlePage open, it highlights that page's own button
     * with argument 4 and shows the back-to-fight message. On any other top-level page it only
     * turns the overlay off.
     */
    private void invalidateSituation () {
        if (BattleCards.API().UI().getCurrentPageName().equals("MainMenu")) {
            Actor battleButton = BattleCards.API().UI().getMainPage().getBattleButton();
            Black().enable();
            Black().highlightActor(battleButton);
            if (!BattleCards.API().UI().getMainPage().getCurrentPageName().equals("BattlePage")) {
                tutorialManager.showUIArrow(battleButton, 2);
                // With an empty deck the button keeps whatever disabled state it had, for example
                // the one NameSelect set.
                if (!BattleCards.API().Game().getUserData().deck.isEmpty()){
                    BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(false);
                }
            } else {
                Actor battleButtonTop = BattleCards.API().UI().getMainPage().getBattlePage().getBattleButton();
                tutorialManager.showUIArrow(battleButtonTop, 4);
                Black().enable();
                Black().highlightActor(battleButtonTop);
                Conversation().showMessage(I18NKeys.TUTORIAL_MESSAGE_BACK_TO_FIGHT, 0, 0.3f, false, 0);
            }
        } else {
            Black().disable();
        }
    }

    @Override
    protected void onComplete () {
        tutorialManager.hideSuggestions();
        // Set before tearing down the overlay, so later page changes no longer redraw highlights
        // for a finished step.
        ignorePageChange = true;
        Black().disable();
        Black().removeWindow();
    }



    @EventHandler
    public void onBattleButtonClickedEvent(BattleButtonClickedEvent event) {

        // Arrow, messages and overlay are cleared as the battle starts. Only a later page change
        // rebuilds them.
        tutorialManager.hideSuggestions();

        Conversation().hideAllMessages(false, true);
        Black().disable();
        Black().removeWindow();
    }

    @EventHandler
    public void onBattleEndedEvent(BattleEndedEvent event) {
        tutorialManager.getStep();

       // Only win condition 1 completes the step. Any other result keeps it active, so returning
       // to the menu re-highlights the button through onPageChangedEvent.
       if (event.getWinCondition() == 1) {
           reportStepComplete();
       }

    }


    @EventHandler
    public void onPageChangedEvent(PageChangedEvent pageChangedEvent) {
        if (ignorePageChange) {
            return;
        }

        // This block and the next are exclusive on pageName. This one handles the main menu with a
        // sub-page other than BattlePage; the next handles BattlePage.
        if (BattleCards.API().UI().getCurrentPageName().equals("MainMenu") && !pageChangedEvent.pageName.equals("BattlePage")){
            Actor  battleButton = BattleCards.API().UI().getMainPage().getBattleButton();
            tutorialManager.showUIArrow(battleButton, 2);
            Black().enable();
            Black().highlightActor(battleButton);
            if (!BattleCards.API().Game().getUserData().deck.isEmpty()){
                BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(false);
            }
        }

        if (pageChangedEvent.pageName.equals("BattlePage")) {
            // The page was only just put in the menu: laid out first, so the highlight lands on the button.
            BattleCards.API().UI().getMainPage().validate();
            Actor battleButtonTop = BattleCards.API().UI().getMainPage().getBattlePage().getBattleButton();
            tutorialManager.showUIArrow(battleButtonTop, 4);

            Black().enable();
            Black().highlightActor(battleButtonTop);
            Conversation().showMessage(I18NKeys.TUTORIAL_MESSAGE_BACK_TO_FIGHT, 0, 0.3f, false, 0);
            // Unlike the BattlePage branch of invalidateSituation, this path also re-enables the
            // page's button when the deck is non-empty.
            if (!BattleCards.API().Game().getUserData().deck.isEmpty()){
                BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(false);
            }

        }

    }



}
