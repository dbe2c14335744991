/*
 * Guides the player through upgrading one card. The step locks deck scrolling and the battle
 * button, then moves a tutorial arrow from the deck button to an affordable card, and from there
 * to that card's upgrade button, either on the card widget or in the card info dialog. Most event
 * handlers recompute the arrow target through pointAtCard or getUpgradableCardWidget, and several
 * defer that work with postRunnable so it reads the UI after the event has been handled. The step
 * completes when any card is upgraded, or when the deck tab is shown with nothing affordable.
 * onComplete then restores scrolling and the remove buttons.
 */
package com.dralevia.battlecards.systems.tutorial.chapters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.events.CardUpgradedEvent;
import com.dralevia.battlecards.events.CardWidgetClickedEvent;
import com.dralevia.battlecards.events.DeckUnselectCardsEvent;
import com.dralevia.battlecards.events.DialogClosedEvent;
import com.dralevia.battlecards.events.DialogOpenedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.PageChangedEvent;
import com.dralevia.battlecards.events.RemoveCardFromDeckEvent;
import com.dralevia.battlecards.events.SocketStatusChangeEvent;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;
import com.dralevia.battlecards.ui.cards.MainCardWidget;
import com.dralevia.battlecards.ui.widgets.buttons.CostButton;

public class TutorialStepFour extends ATutorialStep {

	public TutorialStepFour(TutorialManager tutorialManager) {
		super("tutorial-step-four", tutorialManager);
	}

	@Override
	protected void onPrepare() {
		BattleCards.API().UI().setPageMain();
	}

	@Override
	protected void onStart() {
		// These locks last for the whole step. onComplete re-enables scrolling, while the battle
		// button is kept disabled and is disabled again on every reconnect by
		// onSocketStatusChangeEvent.
		BattleCards.API().UI().getMainPage().getDeckPage().enableScroll(false);
		BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);

		// The deck-button arrow is shown only when the main menu is current but its deck tab is
		// not; otherwise later page and deck events set the arrow.
		if (BattleCards.API().UI().getCurrentPageName().equals("MainMenu") &&
				!BattleCards.API().UI().getMainPage().getCurrentPageName().equals("DeckPage")) {
			Actor deckButton = BattleCards.API().UI().getMainPage().getDeckButton();
			tutorialManager.showUIArrow(deckButton, 2);
		}

	}

	@EventHandler
	public void onDialogOpenedEvent(DialogOpenedEvent event) {
		if (!event.getDialogName().equals("CardInfoDialog")) return;

		Black().disable();

		// Deferred to the next render-thread pass so the upgrade button's disabled state is read
		// after the open event has been handled; an enabled button gets the arrow, a disabled one
		// hides it.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				CostButton upgradeButton = BattleCards.API().UI().Dialogs().getCardInfoDialog().getUpgradeButton();
				if(!upgradeButton.isDisabled()) {
					tutorialManager.showUIArrow(upgradeButton, 4);
				}else {
					tutorialManager.hideUIArrow();
				}
			}
		});

	}

	@EventHandler
	public void onDialogClosedEvent(DialogClosedEvent closedEvent) {
		if (!closedEvent.getDialogName().equals("CardInfoDialog")) return;

		tutorialManager.showUIArrow();

		// Once the card info dialog closes, the arrow moves back to an affordable card if one
		// exists.
		MainCardWidget upgradableCardWidget = getUpgradableCardWidget();

		if (upgradableCardWidget != null) {
			tutorialManager.showUIArrow(upgradableCardWidget, 4);
		}

	}

	@EventHandler
	public void onSocketStatusChangeEvent(SocketStatusChangeEvent event) {
		if (event.getState() == SocketStatusChangeEvent.State.CONNECTED) {
			// make sure battle button is disabled while not tutorial
			BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);
		}
	}

	@Override
	protected void onComplete() {
		BattleCards.API().UI().getMainPage().getDeckPage().enableRemoveButtons();
		tutorialManager.hideUIArrow();
		tutorialManager.hideSuggestions();
		BattleCards.API().UI().getMainPage().getDeckPage().enableScroll(true);
	}

	/**
	 * Any card upgrade ends the step, whichever card it was.
	 */
	@EventHandler
	public void onCardUpgradedEvent(CardUpgradedEvent event) {
		tutorialManager.hideUIArrow();
		tutorialManager.hideSuggestions();

		// notify step completed
		reportStepComplete();
	}

	@EventHandler
	public void onPageChangedEvent(PageChangedEvent event) {
		// Leaving both pages reruns onStart 0.01 s later through the libGDX Timer, reapplying the
		// locks and the deck-button arrow.
		if (!event.pageName.equals("DeckPage") && !event.pageName.equals("CardUpgradePage")) {
			// we might be back in page same as we were started, must be in deck page on main page
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					onStart();
				}
			}, 0.01f);
			return;
		}

		if (event.pageName.equals("DeckPage")) {
			pointAtCard();
		}
	}

	/**
	 * On the deck tab the arrow targets an affordable card, and with none the step completes; on
	 * any other tab it points at the deck button.
	 */
	private void pointAtCard() {
		if (BattleCards.API().UI().getMainPage().getCurrentPageName().equals("DeckPage")) {
			MainCardWidget upgradableCardWidget = getUpgradableCardWidget();
			if (upgradableCardWidget != null) {
				tutorialManager.showUIArrow(upgradableCardWidget, 4);
			} else {
				reportStepComplete();
			}
		} else {
			tutorialManager.showUIArrow(BattleCards.API().UI().getMainPage().getDeckButton(), 2);
		}
	}


	@Override
	protected void reportStepComplete() {
		super.reportStepComplete();
	}

	private MainCardWidget getUpgradableCardWidget() {
		return getUpgradableCardWidget(null);
	}

	private MainCardWidget getUpgradableCardWidget(String cardName) {
		// -1 means no affordable deck slot; each affordable slot overwrites it, so the last one
		// the key iteration reaches is kept.
		Integer upgradableSlot = -1;

		for (Integer slot : BattleCards.API().Game().getUserData().deck.keys()) {
			AbilityCardInstanceData abilityCardInstanceData = BattleCards.API().Game().getUserData().deck.get(slot);

			if (BattleCards.API().Game().getUserData().canAffordCardUpgrade(abilityCardInstanceData)) {
				upgradableSlot = slot;
			}
		}

		MainCardWidget widget = null;

		if (upgradableSlot >= 0) {
			widget = BattleCards.API().UI().getMainPage().getDeckPage().getSlotActor(upgradableSlot);

			// If a name is given and this slot holds a different card, the slot's widget is still
			// returned at the end, so callers must compare names.
			if (cardName != null) {
				if (widget.getCardName().equals(cardName)) {
					return widget;
				}
			}else {
				return widget;
			}

		} else {
			// With no affordable deck slot, the whole collection is scanned: a named search
			// returns the first match, otherwise the last affordable card's widget, or null when
			// none is affordable.
			for (AbilityCardInstanceData abilityCardInstanceData : BattleCards.API().Game().getUserData().cards) {
				if (BattleCards.API().Game().getUserData().canAffordCardUpgrade(abilityCardInstanceData)) {
					widget = BattleCards.API().UI().getMainPage().getDeckPage().getCardWidget(abilityCardInstanceData);
					if (cardName != null) {
						if (widget.getCardName().equals(cardName)) {
							return widget;
						}
					}
				}
			}
		}

		return widget;
	}

	@EventHandler
	public void onDeckUnselectCardsEvent(DeckUnselectCardsEvent event) {
		// The arrow is retargeted only when no dialog covers the deck.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (!BattleCards.API().UI().Dialogs().isDialogShown()) {
					pointAtCard();
				}
			}
		});
	}

	@EventHandler
	public void onRemoveCardFromDeckEvent(RemoveCardFromDeckEvent event) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				pointAtCard();
			}
		});
	}

	@EventHandler
	public void onCardWidgetClickedEvent(CardWidgetClickedEvent event) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Example: the clicked card is "tomato" but the last affordable deck slot holds
				// "spear"; the spear widget comes back, the name check below fails and the arrow
				// stays unchanged.
				MainCardWidget widget = getUpgradableCardWidget(event.getCardName());
				if (widget != null) {
					if(widget.getCardName().equals(event.getCardName())) {
						// Keeps the pointed-at card from being removed from the deck while the
						// arrow is on its upgrade button.
						widget.disableRemoveButton();
						tutorialManager.showUIArrow(widget.getUpgradeButton(), 4);
					}
				}else {
					// With nothing affordable, pointAtCard completes the step if the deck tab is
					// showing.
					pointAtCard();
				}
			}
		});
	}

	@Override
	public String getStepName() {
		return "card-upgrade";
	}
}
