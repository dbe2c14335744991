/*
 * Base chore that, while registered as an observer, turns completed game actions into hooks.
 * onActionCompleteEvent checks the action type and calls onCardInvaded (only for cards the current
 * player consumed), onCardRemoved or onAbilityUsed. These do nothing here and are overridden by
 * subclasses. completeChore hands the chore to ChoreManager, which calls onChoreCompleted back
 * only if it is the current chore.
 */
package com.dralevia.battlecards.systems.chores;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.actions.AbilityUsedAction;
import com.dralevia.battlecards.actions.CardConsumedAction;
import com.dralevia.battlecards.actions.RemoveCardAction;
import com.dralevia.battlecards.events.ActionCompleteEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

public class AChore implements IObserver {

	/**
	 * Display text for the chore, which stays null until a setTemplate overload is called.
	 */
	private String template;

	private String name;

	public AChore(String name) {
		this.name = name;
	}

	@EventHandler
	public void onActionCompleteEvent(ActionCompleteEvent event) {
		if(event.getAction() instanceof CardConsumedAction) {
			CardConsumedAction action = ((CardConsumedAction) event.getAction());
			// Consumed cards are counted only for the current player's actions, while removals and
			// ability uses pass through unconditionally.
			if(action.isCurrentPlayer()) {
				onCardInvaded(action.getConsumedCardName());
			}
		}

		if(event.getAction() instanceof RemoveCardAction) {
			onCardRemoved(((RemoveCardAction) event.getAction()).cardName);
		}

		if(event.getAction() instanceof AbilityUsedAction) {
			onAbilityUsed(((AbilityUsedAction) event.getAction()).cardName);
		}
	}

	protected void onAbilityUsed(String ability) {

	}

	protected void onCardRemoved(String itemDroppedName) {

	}


	protected void onCardInvaded(String collectedName) {

	}

	protected void completeChore() {
		ChoreManager.reportChoreCompleted(this);
	}

	protected void onChoreCompleted() {

	}

	public String getName() {
		return name;
	}

	public void setTemplate(I18NKeys template) {
		// Resolves the key through the language service at call time. The resolved string is
		// stored, so a later language switch needs another setTemplate call.
		this.template = BattleCards.API().Lang().get(template);
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getTemplate() {
		return template;
	}


	public void updateText(IntLabel intLabel) {
		intLabel.setText(I18NKeys.CHORE_SINGLE_ITEM, "[#f4d3a2]", template);
	}

	public void forceComplete() {
		completeChore();
	}
}
