/*
 * Tutorial step that prompts the player to pick a different character. If the chest in slot 0 has
 * status OPEN, it first opens that chest through the network and keeps the battle button disabled
 * until ChestOpeningComplete. Otherwise onPrepare shows the hint straight away. The hint cuts a
 * window in the Black() overlay around the character actor and adds a message and a tap action.
 * The step completes only on CharacterChangedEvent; a battle button click just clears the hint and
 * overlay.
 */
package com.dralevia.battlecards.systems.tutorial.chapters;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.ChestInstance;
import com.dralevia.battlecards.events.BattleButtonClickedEvent;
import com.dralevia.battlecards.events.CharacterChangedEvent;
import com.dralevia.battlecards.events.ChestOpeningComplete;
import com.dralevia.battlecards.events.EndGameDialogClosed;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;

public class CharChangeStep extends ATutorialStep {

	public CharChangeStep(String stepName, TutorialManager tutorialManager) {
		super(stepName, tutorialManager);
	}

	@Override
	protected void onPrepare() {
		BattleCards.API().UI().setPageMain();
		if (!BattleCards.API().Network().isConnectedOnce()) {
			BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.GAME_STARTED);
		}


		if(canOpenChest()) {
			BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);
			BattleCards.API().Network().openChest(0);
		} else {
			showCharacterSelectHint();
		}
	}

	@Override
	protected void onStart() {
	}

	@EventHandler
	public void onEndGameDialogClosed (EndGameDialogClosed closed) {
		// Checks again after each end-game dialog, so a slot-0 chest that is OPEN by then is
		// opened the same way as in onPrepare.
		if(canOpenChest()) {
			BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);
			BattleCards.API().Network().openChest(0);
		}
	}

	@EventHandler
	public void onChestOpeningComplete (ChestOpeningComplete complete) {
		showCharacterSelectHint();
		BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(false);
	}

	@EventHandler
	public void onBattleButtonClickedEvent(BattleButtonClickedEvent event) {
		tutorialManager.hideSuggestions();
		Conversation().hideAllMessages(false, true);
		// Removes the overlay and its window, but the step stays registered and still completes
		// only on CharacterChangedEvent.
		Black().disable();
		Black().removeWindow();
	}

	private void showCharacterSelectHint() {
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				tutorialManager.showConstraints();

				Actor actor = BattleCards.API().UI().getMainPage().getBattlePage().getCharacterActor();
				// vec1 and vec2 become the actor's bottom-left and top-right corners in stage
				// space. For example, an 80x60 actor at stage (100, 200) gives (100, 200) and
				// (180, 260).
				vec1.set(0, 0);
				actor.localToStageCoordinates(vec1);
				vec2.set(actor.getWidth(), actor.getHeight());
				actor.localToStageCoordinates(vec2);

				// The window is centred on the actor and sized to match it. In the example above
				// that is centre (140, 230) and size 80x60.
				Black().setWindow(vec1.x + (vec2.x - vec1.x)/2f,
						0 + vec1.y + (vec2.y - vec1.y)/2f,
						vec2.x - vec1.x,
						0 + vec2.y - vec1.y, 100f);

				Conversation().showMessage(I18NKeys.TUTORIAL_MESSAGE_TRY_DIFFERENT_DUCK, 0f, 0.3f, false, -170);
				tutorialManager.showTapAction(actor);
			}
		}, 0.1f);

	}

	private boolean canOpenChest () {
		ObjectMap< Integer, ChestInstance > chestSlots = BattleCards.API().Game().getUserData().chestSlots;
		// Returns true only when slot 0 exists and its status is OPEN. The null check runs first,
		// so an empty slot returns false.
		if(chestSlots.get(0) != null && BattleCards.API().Game().getUserData().chestSlots.get(0).status == ChestInstance.Status.OPEN) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	protected void onComplete() {
	}

	@EventHandler
	public void onCharacterChangedEvent(CharacterChangedEvent event) {
		tutorialManager.hideSuggestions();
		Conversation().hideAllMessages(false, true);
		tutorialManager.hideTapAction();
		reportStepComplete();
	}
}
