/*
 * Runs a tutorial battle in which the player collects loot, showing a tip for each recognised item
 * they consume. onStart joins a battle right away unless the win/lose dialog is showing. In that
 * case pendingStart defers the join until a PageChangedEvent reports BattlePage. Card-consumed
 * actions by the current player are looked up in phraseMap, and from the third recognised pickup
 * on, an encouragement message follows the tip. A win completes the step, while a loss resets the
 * pickup count and re-arms pendingStart for the next battle.
 */
package com.dralevia.battlecards.systems.tutorial.chapters;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.actions.Action;
import com.dralevia.battlecards.actions.CardConsumedAction;
import com.dralevia.battlecards.events.ActionCompleteEvent;
import com.dralevia.battlecards.events.BattleEndedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.GameStartedEvent;
import com.dralevia.battlecards.events.PageChangedEvent;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;

public class BTutorialLootCollecting extends ATutorialStep{

    /**
     * Keys are consumed-card names; names not in the map show nothing and are not counted.
     */
    private ObjectMap<String, String> phraseMap = new ObjectMap<>();

    /**
     * Set when a battle join must wait for the next BattlePage page change.
     */
    private boolean pendingStart = false;
    private Vector2 tmp = new Vector2();
    /**
     * Recognised pickups in the current battle.
     */
    private int cardCounter = 0;


    public BTutorialLootCollecting(TutorialManager tutorialManager) {
        super(tutorialManager);
        phraseMap.put("sword", "Equipping a SWORD adds to your attack!");
        phraseMap.put("spinach", "Spinach adds to both max health & attack");
        phraseMap.put("spear-item", "This shoots a spear to your enemy!");
    }

    @Override
    protected void onPrepare() {
        // Keeps the versus dialog from appearing for this step's battles.
        BattleCards.API().UI().Dialogs().getVersusDialog().disable();
    }

    @Override
    protected void onStart() {
        if (!BattleCards.API().UI().Dialogs().isDialogShown(BattleCards.API().UI().Dialogs().getWinLoseDialog())) {
            BattleCards.API().Network().sendBattleJoinCommand();
        } else {
            pendingStart = true;
        }
    }


    @EventHandler
    public void onGameStartedEvent(GameStartedEvent event) {
        BattleCards.API().UI().getBattleUI().setTimerInfinite(true);
        tutorialManager.showConstraints();
        Black().highlightGridArea(1, 2, 3, 2);
        Conversation().message("Before attacking, it's good to gain strength by collecting loot", 300, new Runnable() {
            @Override
            public void run() {
                // Lifts the overlay once the intro message finishes, so the player can swipe.
                Black().enableSwipe();
                Black().disable();
                Black().removeWindow();
            }
        });
    }

    @EventHandler
    public void onPageChangedEvent(PageChangedEvent event) {
        System.out.println(event.pageName);
        // Only the first BattlePage change after the flag is set triggers a join, because the flag
        // is cleared at once.
        if (pendingStart && event.pageName.equals("BattlePage")) {
            pendingStart = false;
            // Disabled again on every deferred join, not only in onPrepare.
            BattleCards.API().UI().Dialogs().getVersusDialog().disable();
            BattleCards.API().Network().sendBattleJoinCommand();
        }
    }

    @EventHandler
    public void onActionComplete(ActionCompleteEvent event) {
        Action action = event.getAction();

        if (action instanceof CardConsumedAction) {
            CardConsumedAction consumedAction = (CardConsumedAction)action;
            // Ignores cards consumed by the opponent.
            if (consumedAction.isCurrentPlayer()) {
                invadedCard(consumedAction.getConsumedCardName());
            }
        }
    }

    private void invadedCard(String cardName) {
          if (phraseMap.containsKey(cardName)) {
              // Pre-increment means the first and second tips show alone and the third and later
              // add "Splendid!"; e.g. sword, spinach, sword gives counts 1, 2, 3, so only the last
              // chains.
              if (++cardCounter < 3) {
                  Conversation().message(phraseMap.get(cardName), -200);
              } else {
                  Conversation().message(phraseMap.get(cardName), -200, new Runnable() {
                      @Override
                      public void run() {
                          Conversation().message("Splendid! Time to charge!", -200);
                      }
                  });
              }
          }
    }


    @EventHandler
    public void onBattleEndedEvent(BattleEndedEvent event) {
        if (event.isWin()) {
            completeThisStep();
        } else {
            // Resetting the count makes the next battle's tips start over from the first.
            cardCounter = 0;
            pendingStart = true;
        }
    }

    @Override
    public String getStepName() {
        return "loot-collecting";
    }

    @Override
    protected void onComplete() {



    }
}
