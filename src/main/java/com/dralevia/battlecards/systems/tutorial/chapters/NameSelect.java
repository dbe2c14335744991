/*
 * Tutorial step that gets the player to choose a name. Preparing it returns to the main menu.
 * Starting it opens the name dialog only when the stored name is empty or still "Player" and no
 * other dialog is showing. It completes once a player-name-change event arrives. Whenever it opens
 * the name dialog, it also clears suggestions and messages and disables the battle page's battle
 * button. Closing an end-game dialog reopens the name dialog.
 */
package com.dralevia.battlecards.systems.tutorial.chapters;

import com.badlogic.gdx.Gdx;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.EndGameDialogClosed;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.PlayerNameChangeEvent;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;

public class NameSelect extends ATutorialStep {

    public NameSelect (String tutorialName, TutorialManager tutorialManager) {
        super(tutorialName, tutorialManager);
    }

    @Override
    protected void onPrepare () {

        // get back to main menu
        BattleCards.API().UI().setPageMain();

        // The global audio event is posted only while the network layer reports never having
        // connected.
        if (!BattleCards.API().Network().isConnectedOnce()) {
            BattleCards.API().Audio().postGlobalEvent(1494646133);
        }
    }

    @Override
    protected void onStart () {
        // Both conditions must hold. If the player already has a real name, or another dialog is
        // on screen, onStart does nothing more and the step only waits for its events.
        if ((BattleCards.API().Game().getPlayerName().isEmpty() || BattleCards.API().Game().getPlayerName().equals("Player"))

                && !BattleCards.API().UI().Dialogs().isDialogShown()) {


            tutorialManager.hideSuggestions();

            Conversation().hideAllMessages(false, true);

            BattleCards.API().UI().Dialogs().showNameSelectDialog();

            // Nothing in this class re-enables the button; SecondBattle turns it back on once the
            // user's deck is non-empty.
            BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);
        }
    }

    @Override
    protected void onComplete () {

    }


    @EventHandler
    public void onPlayerNameChangeEvent(PlayerNameChangeEvent event) {
        // postRunnable defers reportStepComplete to the libGDX render thread at the start of the
        // next frame, instead of completing inside the event dispatch.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run () {
                reportStepComplete();
            }
        });

    }

    /**
     * Unlike onStart, this reopens the dialog unconditionally, without checking the current name
     * or whether another dialog is shown.
     */
    @EventHandler
    public void onEndGameDialogClosed(EndGameDialogClosed endGameDialogClosed) {
        tutorialManager.hideSuggestions();

        Conversation().hideAllMessages(false, true);


        BattleCards.API().UI().Dialogs().showNameSelectDialog();
        BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);

    }
}
