/*
 * Scripts the first tutorial battle, where units cannot cross a wall and ranged abilities must be
 * used. onStart sends a battle join, or sets pendingStart so the next switch to BattlePage sends
 * it; a lost battle does the same. On game start, two chained conversation messages run, then a
 * DynamicArrow is drawn from the murder-spawn hand card to a board point. The step field moves
 * from 0 (murder-spawn must land on an allowed tile) to 1 (free play, with a one-time phrase per
 * card) to 2. The step is completed when an EvilScareCrowAction finishes or a battle is won.
 */
package com.dralevia.battlecards.systems.tutorial.chapters;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.actions.Action;
import com.dralevia.battlecards.actions.EvilScareCrowAction;
import com.dralevia.battlecards.events.ActionCompleteEvent;
import com.dralevia.battlecards.events.BattleEndedEvent;
import com.dralevia.battlecards.events.CardDraggedEvent;
import com.dralevia.battlecards.events.CardDroppedEvent;
import com.dralevia.battlecards.events.CardWidgetClickedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.GameStartedEvent;
import com.dralevia.battlecards.events.PageChangedEvent;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;
import com.dralevia.battlecards.ui.DynamicArrow;
import com.dralevia.battlecards.ui.cards.AbilityCardWidget;
import com.dralevia.battlecards.view.TileView;
import com.dralevia.battlecards.view.cards.CardView;

public class TutorialTheBridge extends ATutorialStep {

	private State currentState = State.NONE;

	/**
	 * Null until startArrowPart creates it, and again after a drag fade finishes once step is
	 * above 0.
	 */
	private DynamicArrow fakeArrow;
	private int actionsCount = 0;
	/**
	 * Set when a join cannot be sent right away; cleared by onPageChangedEvent when it sends the
	 * join.
	 */
	private boolean pendingStart = false;


	private Vector2 tmp = new Vector2();
	/**
	 * Reset to 0 both in onStart and at each game start; handlers branch on 0 and 1.
	 */
	private int step = 0;

	enum State {
		NONE,
		WAITING_TO_DROP,
		END
	}

	private AbilityCardWidget dragCard;
	private TileView dropTile;

	private ObjectMap<String, String> phraseMap = new ObjectMap<>();
	/**
	 * Card names whose phrase was already shown; cleared at game start so each phrase appears at
	 * most once per battle.
	 */
	private ObjectMap<String, Boolean> usedPhrases = new ObjectMap<>();


	public TutorialTheBridge(TutorialManager tutorialManager) {
		super(tutorialManager);

		// Keys are card names, matched against the names in click and drop events.
		phraseMap.put("murder-spawn", "This creatures are quite annoying");
		phraseMap.put("sword-ability", "What if stabfly had a sword");
		phraseMap.put("tomato", "Tomato throw right in the duck-face!");
		phraseMap.put("spear", "Good old spear throw huh?");
	}

	@Override
	protected void onPrepare() {
		BattleCards.API().UI().setPageMain();
		BattleCards.API().UI().getBattleUI().setVisible(true);
		BattleCards.API().UI().getBattleUI().setTimerInfinite(true);
		BattleCards.API().UI().Dialogs().getVersusDialog().disable();
	}

	@EventHandler
	public void onPageChangedEvent(PageChangedEvent event) {
		if (pendingStart && event.pageName.equals("BattlePage")) {
			pendingStart = false;
			BattleCards.API().UI().Dialogs().getVersusDialog().disable();

			BattleCards.API().Network().sendBattleJoinCommand();
		}
	}

	@Override
	protected void onStart() {
		// set start state for the tutorial step
		step = 0;
		// With the win/lose dialog still up, the join waits for the next BattlePage change.
		if (!BattleCards.API().UI().Dialogs().isDialogShown(BattleCards.API().UI().Dialogs().getWinLoseDialog())) {
			// request battle start
			BattleCards.API().Network().sendBattleJoinCommand();
		} else {
			pendingStart = true;
		}
	}

	@EventHandler
	public void onBattleEndedEvent(BattleEndedEvent event) {
		// hide the conversation when the battle ends
		Conversation().hide(null);
		// A loss queues a rejoin via pendingStart instead of ending the step.
		if(event.isWin()) {
			completeThisStep();
		} else {
			pendingStart = true;
		}
	}

	@EventHandler
	public void onGameStartedEvent(GameStartedEvent event) {

		// reset steps
		step = 0;
		actionsCount = 0;

		// disable walking for units (constraints)
		tutorialManager.showConstraints();

		Black().highlightGridArea(0, 2, 4, 2);

		usedPhrases.clear();

		// do conversing stuff
		BattleCards.API().UI().getBattleUI().setHandCardsBlockTouch(true);
		// The second message and the arrow part start only from completion callbacks; hand touch
		// stays blocked until startArrowPart unblocks it.
		Conversation().message("This wall is impossible to cross", 250, new Runnable() {
			@Override
			public void run() {
				Conversation().message("Use ranged abilities to fight!", -660, new Runnable() {
					@Override
					public void run() {
						startArrowPart();
					}
				});
			}
		});
	}

	private void startArrowPart() {
		BattleCards.API().UI().getBattleUI().setHandCardsBlockTouch(false);
		Black().highlightActor(BattleCards.API().UI().getBattleUI().getHandContainer());

		Conversation().message("Let's spawn an NPC on the other side!", 760);

		AbilityCardWidget cardActor = BattleCards.API().UI().getBattleUI().getCardActor("murder-spawn");
		CardView cardView = BattleCards.API().Data().getTile(0,0).getCard().getView();

		// The arrow's end is half the hand card's size, lowered by 80, taken in the local space of
		// tile (0,0)'s card view and converted to stage coordinates. Example: for a 200x300 card
		// the local point is (100, 70).
		tmp.set(cardActor.getWidth() / 2f, cardActor.getHeight() / 2f - 80);
		cardView.localToStageCoordinates(tmp);


		fakeArrow = new DynamicArrow();
		tutorialManager.getTutorialGroup().addActor(fakeArrow);
		fakeArrow.setFrom(cardActor);
		fakeArrow.setTo(tmp.x, tmp.y);

	}

	@EventHandler
	public void onCardDraggedEvent(CardDraggedEvent event) {
		if (fakeArrow != null) {
			// Fade out arrow start
			fakeArrow.clearActions();
			fakeArrow.addAction(Actions.sequence(
					Actions.fadeOut(0.2f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							// At step 0 the faded arrow is kept so a click or a rejected drop can
							// fade it back in.
							if (step > 0) {
								fakeArrow.remove();
								fakeArrow = null;
							}
						}
					})));

			Black().fadeOut();

		}
	}

	@EventHandler
	public void onCardWidgetClickedEvent(CardWidgetClickedEvent event) {
		if (step == 0) {
			if (fakeArrow != null) {
				// Fade arrow back in
				fakeArrow.clearActions();
				fakeArrow.addAction(Actions.fadeIn(0.1f));
				Black().enable();
			}
		}

		if (step == 1) {
			if (!event.failed) {
				// Only successful clicks show a phrase, and only the first one for each card name.
				if (phraseMap.containsKey(event.getCardName()) && !usedPhrases.containsKey(event.getCardName())) {
					Conversation().message(phraseMap.get(event.getCardName()), 760);
					usedPhrases.put(event.getCardName(), true);
				}
			}
		}

	}

	@EventHandler
	public void onCardDroppedEvent(CardDroppedEvent event) {
		// if dropped in wrong tile
		// make it go back
		if (step == 0) {
			// Accepted targets are row 1 at any column, or row 0 at any column except 2. Example:
			// (0,1) passes, (0,2) fails, (2,0) fails, and a null tile fails.
			boolean dropok = event.getTargetTile() != null &&
				((event.getTargetTile().getRow() == 0 && event.getTargetTile().getCol() != 2) || event.getTargetTile().getRow() == 1);

			if (dropok && event.getCardName().equals("murder-spawn")){
				Conversation().message("Perfect! Try other abilities too!", 760);
				step = 1;
				BattleCards.API().UI().getBattleUI().setHandCardsBlockTouch(false);
				return;
			} else {
				// With the drop rejected, step stays 0, so the step-1 block below does nothing.
				event.noObjections = false;

				// Fade arrow back in
				fakeArrow.clearActions();
				fakeArrow.addAction(Actions.fadeIn(0.1f));
				Black().enable();
			}
		}

		if (step == 1) {
			if (phraseMap.containsKey(event.getCardName())  && !usedPhrases.containsKey(event.getCardName())) {
				Conversation().message(phraseMap.get(event.getCardName()), 760);
				usedPhrases.put(event.getCardName(), true);
			}
		}
	}

	@EventHandler
	public void onActionComplete(ActionCompleteEvent event) {
		Action action = event.getAction();
		// Completion depends on this action type finishing; step becomes 2 so a pending fade
		// callback also removes the arrow.
		if (action instanceof EvilScareCrowAction) {
			if (fakeArrow != null && fakeArrow.hasParent()) {
				fakeArrow.remove();
			}

			Black().fadeOut();

			EvilScareCrowAction evilScareCrowAction = (EvilScareCrowAction) action;
			step = 2;
			completeThisStep();
		}
	}


	@Override
	public String getStepName() {
		return "scarecrow-part-one";
	}

	@Override
	protected void onComplete() {

	}
}
