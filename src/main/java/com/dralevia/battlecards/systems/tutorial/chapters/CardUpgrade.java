/*
 * Tutorial step that leads the player to the deck page and onto an affordable card upgrade. It
 * finishes when a CardUpgradedEvent arrives, or when pointAtCard finds no upgradable card while
 * the deck page is showing. Event handlers move the Black() overlay and the manager's UI arrow as
 * pages change, dialogs open or close, and cards are clicked or removed; most of them defer that
 * UI work with postRunnable or a short Timer. getUpgradableCardWidget picks the target, searching
 * deck slots first and the card collection only when no deck card is affordable.
 */
package com.dralevia.battlecards.systems.tutorial.chapters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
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

import java.util.Iterator;

public class CardUpgrade extends ATutorialStep {

	public CardUpgrade(String stepName, TutorialManager tutorialManager) {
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
		BattleCards.API().UI().getMainPage().getDeckPage().enableScroll(false);

		BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);

		// Points at the deck button only when the main menu is up but another tab is showing. On
		// the deck page the highlight comes from pointAtCard instead.
		if(BattleCards.API().UI().getCurrentPageName().equals("MainMenu") && !BattleCards.API().UI().getMainPage().getCurrentPageName().equals("DeckPage")) {
			Actor actor = BattleCards.API().UI().getMainPage().getDeckButton();
			Black().enable();
			Black().highlightActor(actor);
			tutorialManager.showUIArrow(actor, 2);
		}


	}

	@EventHandler
	public void onDialogOpenedEvent (final DialogOpenedEvent event) {
		if(event.getDialogName().equals("CardInfoDialog")) {
			// The dialog's upgrade button is read on a later frame. If that button is disabled,
			// the arrow is hidden rather than pointed at it.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					Black().highlightActor(BattleCards.API().UI().Dialogs().getCardInfoDialog());

					CostButton upgradeButton = BattleCards.API().UI().Dialogs().getCardInfoDialog().getUpgradeButton();
					if (!upgradeButton.isDisabled()) {
						tutorialManager.showUIArrow(upgradeButton, 4);
					} else {
						tutorialManager.hideUIArrow();
					}
				}
			});
		}
	}

	@EventHandler
	public void onDialogClosedEvent (DialogClosedEvent event) {
		if(event.getDialogName().equals("CardInfoDialog")) {
			tutorialManager.showUIArrow();
			MainCardWidget upgradableCardWidget = getUpgradableCardWidget();
			if(upgradableCardWidget != null) {
				Black().enable();
				Black().highlightActor(upgradableCardWidget.getCardBox());
				tutorialManager.showUIArrow(upgradableCardWidget, 4);
			}
		}
	}

	@EventHandler
	public void onSocketStatusChangeEvent (SocketStatusChangeEvent event) {
		// Disables the battle button again on every CONNECTED change while this step is
		// registered, keeping the lock that onStart set.
		if (event.getState() == SocketStatusChangeEvent.State.CONNECTED) {
			BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);
		}
	}

	@Override
	protected void onComplete() {
		// Re-enables every remove button, including one disabled on a clicked card in
		// onCardWidgetClickedEvent, and restores the deck scrolling that onStart turned off.
		Black().disable();
		BattleCards.API().UI().getMainPage().getDeckPage().enableRemoveButtons();
		tutorialManager.hideUIArrow();
		tutorialManager.hideSuggestions();
		BattleCards.API().UI().getMainPage().getDeckPage().enableScroll(true);
	}

	@EventHandler
	public void onCardUpgradedEvent (CardUpgradedEvent event) {
		// Any upgrade completes the step, whichever card it was. reportStepComplete also runs
		// onComplete, which repeats this cleanup.
		Black().disable();
		tutorialManager.hideUIArrow();
		tutorialManager.hideSuggestions();
        reportStepComplete();
	}

	@EventHandler
	public void onPageChangedEvent (PageChangedEvent event) {
		// Any page other than the deck or upgrade page re-runs onStart after 0.01 s, so the deck
		// button is targeted again; onPrepare is not repeated. CardUpgradePage triggers nothing
		// here.
		if (!event.pageName.equals("DeckPage") && !event.pageName.equals("CardUpgradePage")) {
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
	 * When the deck page is showing, this highlights the upgradable card or, if none exists,
	 * completes the step. On any other tab it points at the deck button.
	 */
	private void pointAtCard () {
		Black().enable();
		if (BattleCards.API().UI().getMainPage().getCurrentPageName().equals("DeckPage")) {
			MainCardWidget upgradableCardWidget = getUpgradableCardWidget();

			if (upgradableCardWidget != null) {
				Black().highlightActor(upgradableCardWidget.getCardBox());
				tutorialManager.showUIArrow(upgradableCardWidget, 4);
			} else {
				reportStepComplete();
			}
		} else {
			Actor actor = BattleCards.API().UI().getMainPage().getDeckButton();
			tutorialManager.showUIArrow(actor, 2);
			Black().highlightActor(actor);
		}
	}

	@Override
	protected void reportStepComplete() {
		super.reportStepComplete();
	}

	// Prefers the last upgradable card in the deck; otherwise falls back to the collection.
	// A widget whose name matches cardName is returned immediately.
	private MainCardWidget getUpgradableCardWidget(String cardName) {
		// upgradableIndex ends as the affordable deck slot reached last in key-iteration order.
		// For example, if slots 1 and 3 are affordable it ends as 3, and -1 means no deck card is
		// affordable.
		Integer upgradableIndex = -1;
		Iterator<Integer> keyIterator = BattleCards.API().Game().getUserData().deck.keys().iterator();
		while(keyIterator.hasNext()) {
			Integer slotIndex = keyIterator.next();
			AbilityCardInstanceData deckCard = BattleCards.API().Game().getUserData().deck.get(slotIndex);
			if(BattleCards.API().Game().getUserData().canAffordCardUpgrade(deckCard)) {
				upgradableIndex = slotIndex;
			}
		}

		MainCardWidget widgetToReturn = null;
		// A deck hit never falls through to the collection, even when cardName names another card,
		// so callers compare names themselves.
		if(upgradableIndex >= 0) {
			widgetToReturn = BattleCards.API().UI().getMainPage().getDeckPage().getSlotActor(upgradableIndex);
			if(cardName != null && widgetToReturn.getCardName().equals(cardName)) {
				return widgetToReturn;
			}
		} else {
			// In the collection fallback, a name match returns at once. Otherwise the last
			// affordable card's widget wins, and the result stays null when nothing is affordable.
			Iterator<AbilityCardInstanceData> iter = BattleCards.API().Game().getUserData().cards.iterator();
			while (iter.hasNext()) {
				AbilityCardInstanceData deckCard = iter.next();
				if(BattleCards.API().Game().getUserData().canAffordCardUpgrade(deckCard)) {
					widgetToReturn = BattleCards.API().UI().getMainPage().getDeckPage().getCardWidget(deckCard);
					if(cardName != null && widgetToReturn.getCardName().equals(cardName)) {
						return widgetToReturn;
					}
				}
			}
		}

		return widgetToReturn;
	}

	private MainCardWidget getUpgradableCardWidget() {
		return getUpgradableCardWidget(null);
	}

	@EventHandler
	public void onDeckUnselectCardsEvent (DeckUnselectCardsEvent event) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Skipped while any dialog is shown, so the overlay does not move away from the
				// open dialog.
				if (!BattleCards.API().UI().Dialogs().isDialogShown()) {
					pointAtCard();
				}
			}
		});
	}

	@EventHandler
	public void onRemoveCardFromDeckEvent (RemoveCardFromDeckEvent event) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				pointAtCard();
			}
		});
	}

	@EventHandler
	public void onCardWidgetClickedEvent (final CardWidgetClickedEvent event) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				MainCardWidget upgradableCardWidget = getUpgradableCardWidget(event.getCardName());
				if(upgradableCardWidget != null) {
					// If the returned widget belongs to a different card, which can happen when
					// the deck holds an affordable card, the highlight is left as it was. Only a
					// clicked card that is affordable gets its remove button disabled and its
					// upgrade button highlighted.
					if(upgradableCardWidget.getCardName().equals(event.getCardName())) {
						upgradableCardWidget.disableRemoveButton();
						Black().enable();
						Black().highlightActor(upgradableCardWidget.getUpgradeButton());
						tutorialManager.showUIArrow(upgradableCardWidget.getUpgradeButton(), 4);
					}
				} else {
					// With nothing affordable, pointAtCard targets the deck button or, on the deck
					// page, completes the step.
					pointAtCard();
				}
			}
		});

	}
}
