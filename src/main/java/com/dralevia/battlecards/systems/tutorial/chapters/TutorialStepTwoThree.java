package com.dralevia.battlecards.systems.tutorial.chapters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.ChestInstance;
import com.dralevia.battlecards.events.DialogClosedEvent;
import com.dralevia.battlecards.events.DialogOpenedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.PageChangedEvent;
import com.dralevia.battlecards.events.SocketStatusChangeEvent;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;
import com.dralevia.battlecards.ui.widgets.ChestSlotWidget;

/**
 * Chest tutorial shared by two steps; the step number selects the behaviour and the step name
 * suffix.
 */
public class TutorialStepTwoThree extends ATutorialStep {

	private int step;

	public TutorialStepTwoThree(TutorialManager tutorialManager, int step) {
		super(tutorialManager);
		this.step = step;
	}

	@Override
	protected void onPrepare() {
		BattleCards.API().UI().setPageMain();
	}

	@Override
	protected void onStart() {
		BattleCards.API().UI().getMainPage().getDeckPage().disableRemoveButtons();
		BattleCards.API().UI().getMainPage().disableClansButton(true);
		BattleCards.API().UI().getMainPage().disableShopButton(true);
		BattleCards.API().UI().getMainPage().disableEmptyButton(true);
		// make sure battle button is disabled while not tutorial
		BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);


		// if some popup dialog, wait until it is dismissed and try again
		if (BattleCards.API().UI().Dialogs().isDialogShown()) return;

		// Without a chest in the first slot there is nothing to teach, so the chest part is
		// skipped and the tutorial jumps straight to step 6.
		if (BattleCards.API().Game().getUserData().chestSlots.get(0) == null) {
			// no chest in the first slot, complete tutorial
			complete();
			tutorialManager.setTutorialStep(6);
			return;
		}

		// Only step 2 treats an already opened chest as done; other steps still point at the
		// chest.
		if (step == 2) {
			// chest already opened, so just report the step as done
			if (BattleCards.API().Game().getUserData().chestSlots.get(0).status == ChestInstance.Status.OPEN) {
				reportStepComplete();
				return;
			}
		}
		// start point at chest and unlock it

		BattleCards.API().UI().getBattleUI().setTimerInfinite(false);

		BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);

		// The chest slot is only visible on the battle page; elsewhere the battle button is
		// pointed at to get there.
		if (BattleCards.API().UI().getMainPage().getCurrentPageName().equals("BattlePage")) {
			ChestSlotWidget slotWidget = BattleCards.API().UI().getMainPage().getBattlePage().getChestSlotPanel().getSlotWidget(0);
			tutorialManager.showUIArrow(slotWidget, 2);
		} else {
			tutorialManager.showUIArrow(BattleCards.API().UI().getMainPage().getBattleButton(), 2);
		}
	}

	@EventHandler
	public void onSocketStatusChangeEvent(SocketStatusChangeEvent event) {
		if (event.getState() == SocketStatusChangeEvent.State.CONNECTED) {
			// make sure battle button is disabled while not tutorial
			BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);
		}
	}

	@EventHandler
	public void onPageChangedEvent(PageChangedEvent event) {
		// detect the page change to catch when animation is completed
		// and chest is fully present
		if (!event.pageName.equals("MainPage") &&
				!event.pageName.equals("LoadingPage") &&
				!event.pageName.equals("BattleUI") &&
				!event.pageName.equals("ChestOpenPage")) {

			// we might be back in page same as we were started, restart pointing shortly
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					Timer.schedule(new Timer.Task() {
						@Override
						public void run() {
							onStart();
						}
					}, 0.1f);
				}
			});
		}

		// Reaching the chest open page finishes this chapter whatever the step number is, moving
		// to step 6.
		if (event.pageName.equals("ChestOpenPage")) {
			tutorialManager.hideSuggestions();
			complete();
			tutorialManager.setTutorialStep(6);
		}
	}

	@EventHandler
	public void onDialogOpenedEvent(DialogOpenedEvent event) {
		if(event.getDialogName().equals("ChestConfirmDialog")) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					tutorialManager.showUIArrow(BattleCards.API().UI().Dialogs().getChestConfirmDialog().getUnlockChestButton(), 4);
				}
			});
		}else{
			// Any other dialog hides the arrow, since its target would be covered.
			tutorialManager.hideUIArrow();
		}
	}

	@EventHandler
	public void DialogClosedEvent(DialogClosedEvent closedEvent) {
		if (BattleCards.API().UI().getMainPage().getCurrentPageName().equals("BattlePage")) {
			ChestSlotWidget slotWidget = BattleCards.API().UI().getMainPage().getBattlePage().getChestSlotPanel().getSlotWidget(0);
			tutorialManager.showUIArrow(slotWidget, 2);
		} else {
			tutorialManager.showUIArrow(BattleCards.API().UI().getMainPage().getBattleButton(), 2);
		}
	}

	@Override
	public String getStepName() {
		return "chest-open-" + String.valueOf(step);
	}

	@Override
	protected void onComplete() {

	}
}
