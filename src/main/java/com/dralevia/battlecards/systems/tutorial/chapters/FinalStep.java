/*
 * Last tutorial step. It opens the chest in slot 0 when that slot's status is OPEN, and otherwise
 * completes at once. The check runs in onStart only while the UI is on MainMenu, and again
 * whenever an end-game dialog closes. After ChestOpeningComplete it re-enables the battle button,
 * switches to the deck page with an animated highlight, and reports completion 0.1 s later.
 * onComplete makes the battle UI's predictive bar visible.
 */
package com.dralevia.battlecards.systems.tutorial.chapters;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.ChestInstance;
import com.dralevia.battlecards.events.ChestOpeningComplete;
import com.dralevia.battlecards.events.EndGameDialogClosed;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;

public class FinalStep extends ATutorialStep {

	public FinalStep(String stepName, TutorialManager tutorialManager) {
		super(stepName, tutorialManager);
	}

	@Override
	protected void onPrepare() {
		BattleCards.API().UI().setPageMain();
		if (!BattleCards.API().Network().isConnectedOnce()) {
			BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.GAME_STARTED);
		}
	}

	@Override
	protected void onStart() {
		// Off the main menu nothing happens here. The EndGameDialogClosed handler runs the same
		// check later.
		if (BattleCards.API().UI().getCurrentPageName().equals("MainMenu")) {
			doSubSteps();
		}
	}

	@EventHandler
	public void onEndGameDialogClosed (EndGameDialogClosed closed) {
		doSubSteps();
	}

	private void doSubSteps () {
		if(canOpenChest()) {
			BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);
			BattleCards.API().Network().openChest(0);
		} else {
			reportStepComplete();
		}
	}


	private boolean canOpenChest () {
		ObjectMap< Integer, ChestInstance > chestSlots = BattleCards.API().Game().getUserData().chestSlots;
		if(chestSlots.get(0) != null && BattleCards.API().Game().getUserData().chestSlots.get(0).status == ChestInstance.Status.OPEN) {
			return true;
		} else {
			return false;
		}
	}

	@EventHandler
	public void onChestOpeningComplete (ChestOpeningComplete complete) {
		BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(false);

		suggestUpgrade();
		// Completion waits 0.1 s, so the deck page switch and highlight in suggestUpgrade have
		// already been started.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				reportStepComplete();
			}
		}, 0.1f);
	}

	private void suggestUpgrade () {
		BattleCards.API().UI().getMainPage().setDeckPage();
		Stage stage = BattleCards.API().UI().getStage();
		// The highlight spans the full stage width and is 900 units tall. Its vertical position is
		// measured from the stage height, so it follows the top edge on stages of any height.
		Black().animateHighlight(stage.getWidth()/2f, stage.getHeight() - 700, stage.getWidth(), 900);
	}

	@Override
	protected void onComplete() {
		BattleCards.API().UI().getBattleUI().getTopBar().getPredictiveBar().setVisible(true);
	}
}
