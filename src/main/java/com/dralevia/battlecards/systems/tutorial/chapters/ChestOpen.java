/*
 * Tutorial step that leads the player to chest slot 0 and through its unlock confirmation, with
 * most main-page buttons disabled while it runs. startChestPart runs from onStart and again
 * shortly after most page changes. It either ends the step early or highlights chest slot 0 on the
 * battle page, or the battle button elsewhere. Finding slot 0 empty, or reaching ChestOpenPage,
 * ends the step and sends the manager to tutorial step 4; subStep 2 with an OPEN chest reports
 * normal completion. isChestDialogeOpen ties the dialog handlers together, so a ConfirmDialog
 * closing while the chest confirmation is flagged points the arrow back at the unlock button.
 */
package com.dralevia.battlecards.systems.tutorial.chapters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.ChestInstance;
import com.dralevia.battlecards.events.DialogClosedEvent;
import com.dralevia.battlecards.events.DialogOpenedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.PageChangedEvent;
import com.dralevia.battlecards.events.SocketStatusChangeEvent;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;
import com.dralevia.battlecards.ui.dialogs.ConfirmDialog;
import com.dralevia.battlecards.ui.widgets.ChestSlotWidget;
import com.dralevia.battlecards.ui.widgets.buttons.UnlockChestButton;

public class ChestOpen extends ATutorialStep {

	/**
	 * Only the value 2 lets a chest that is already OPEN finish the step through
	 * reportStepComplete.
	 */
	private int subStep;

	private boolean isChestDialogeOpen = false;

	public ChestOpen(String stepName, TutorialManager tutorialManager, int subStep) {
		super(stepName, tutorialManager);
		this.subStep = subStep;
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
		startChestPart();
	}

	private void startChestPart () {
		BattleCards.API().UI().getMainPage().getDeckPage().disableRemoveButtons();
		BattleCards.API().UI().getMainPage().disableClansButton(true);
		BattleCards.API().UI().getMainPage().disableShopButton(true);
		BattleCards.API().UI().getMainPage().disableEmptyButton(true);
		BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);

		// While a dialog is up, only the buttons are locked here; the dialog-closed handler sets
		// the highlight later.
		if(!BattleCards.API().UI().Dialogs().isDialogShown()) {

			if(BattleCards.API().Game().getUserData().chestSlots.get(0) == null) {
				// complete() ends the step without reportStepComplete, so the manager goes
				// straight to step 4 instead of advancing normally.
				complete();
				tutorialManager.skipToTutorialStep(4);
				return;
			}

			if(subStep == 2 && BattleCards.API().Game().getUserData().chestSlots.get(0).status == ChestInstance.Status.OPEN) {
				reportStepComplete();
				return;
			}

			BattleCards.API().UI().getBattleUI().setTimerInfinite(false);

			BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);
			Black().enable();
			if (BattleCards.API().UI().getMainPage().getCurrentPageName().equals("BattlePage")) {
				// The page may only just have been put in the menu: laid out first, so the highlight lands on the slot.
				BattleCards.API().UI().getMainPage().validate();
				ChestSlotWidget actor = BattleCards.API().UI().getMainPage().getBattlePage().getChestSlotPanel()
						.getSlotWidget(0);
				Black().highlightActor(actor);
				tutorialManager.showUIArrow(actor, 2);
			} else {
				Actor actor = BattleCards.API().UI().getMainPage().getBattleButton();
				tutorialManager.showUIArrow(actor, 2);
				Black().highlightActor(actor);
			}
		}
	}

	@EventHandler
	public void onSocketStatusChangeEvent (SocketStatusChangeEvent event) {
		if (event.getState() == SocketStatusChangeEvent.State.CONNECTED) {
			BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);
		}
	}

	@EventHandler
	public void onPageChangedEvent(PageChangedEvent event) {
		// Pages outside this list re-run onStart, and with it startChestPart, one frame later plus
		// 0.02 s. ChestOpenPage is excluded because the code below ends the step for it.
		if (!event.pageName.equals("NameChangePage") && !event.pageName.equals("MainPage") && !event.pageName.equals("LoadingPage") && !event.pageName.equals("BattleUI") && !event.pageName.equals("ChestOpenPage")) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					Timer.schedule(new Timer.Task() {
						@Override
						public void run() {
							onStart();
						}
					}, 0.02f);
				}
			});
		}

		if(event.pageName.equals("ChestOpenPage")) {
			tutorialManager.hideSuggestions();
			complete();
			tutorialManager.skipToTutorialStep(4);
		}
	}

	@EventHandler
	public void onDialogOpenedEvent (DialogOpenedEvent event) {
		// Every dialog lifts the overlay. Only the chest confirmation keeps an arrow, aimed at its
		// unlock button on a later frame.
		Black().disable();
		if(event.getDialogName().equals("ChestConfirmDialog")) {
			isChestDialogeOpen = true;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					UnlockChestButton unlockChestButton = BattleCards.API().UI().Dialogs().getChestConfirmDialog().getUnlockChestButton();
					tutorialManager.showUIArrow(unlockChestButton, 4);
				}
			});
		} else {
			tutorialManager.hideUIArrow();
		}
	}

	@EventHandler
	public void DialogClosedEvent (DialogClosedEvent event) {
		if(event.getDialogName().equals(ConfirmDialog.class.getSimpleName())) {
			if(isChestDialogeOpen) {
				UnlockChestButton unlockChestButton = BattleCards.API().UI().Dialogs().getChestConfirmDialog().getUnlockChestButton();
				tutorialManager.showUIArrow(unlockChestButton, 4);
				return;
			}
		}

		// Any other close restores the overlay, clears the flag and reapplies the
		// slot-or-battle-button highlight from startChestPart, without the validate call.
		Black().enable();
		isChestDialogeOpen = false;
		if (BattleCards.API().UI().getMainPage().getCurrentPageName().equals("BattlePage")) {
			ChestSlotWidget actor = BattleCards.API().UI().getMainPage().getBattlePage().getChestSlotPanel()
					.getSlotWidget(0);
			Black().highlightActor(actor);
			tutorialManager.showUIArrow(actor, 2);
		} else {
			Actor actor = BattleCards.API().UI().getMainPage().getBattleButton();
			Black().highlightActor(actor);
			tutorialManager.showUIArrow(actor, 2);
		}
	}

	@Override
	protected void onComplete() {
		Black().disable();
	}
}
