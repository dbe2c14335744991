/*
 * Runs the last tutorial battle. It opens the main page and re-enables the versus dialog that
 * TutorialTheBridge disables. The step is completed through the manager only when a battle ends
 * with win condition 1 while the manager's step is 8.
 */
package com.dralevia.battlecards.systems.tutorial.chapters;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.BattleEndedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;

public class TutorialStepSeven extends ATutorialStep {

	public TutorialStepSeven(TutorialManager tutorialManager) {
		super("tutorial-step-seven", tutorialManager);
	}

	@Override
	protected void onPrepare() {
		BattleCards.API().UI().setPageMain();
	}

	@Override
	protected void onStart() {

		BattleCards.API().UI().Dialogs().getVersusDialog().enable();

	}

	@EventHandler
	public void onBattleEndedEvent(BattleEndedEvent event) {
		// Suggestions are hidden after any battle end at this step, won or not.
		if (tutorialManager.getStep() == 8) {
			if (event.getWinCondition() == 1) {
				tutorialManager.reportStepComplete();
			}
			tutorialManager.hideSuggestions();
		}
	}

	@Override
	protected void onComplete() {

	}

	@Override
	public String getStepName() {
		return "last-tut-battle";
	}
}
