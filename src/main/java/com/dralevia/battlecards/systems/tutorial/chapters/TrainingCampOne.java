/*
 * Runs the first scripted tutorial battle as a chain of chores: a potion, then several food items,
 * then the first dummy, the sword, three worms, the sword ability and finally the opponent.
 * onStart prepares the UI and joins the battle, and GameStartedEvent shows the welcome and steps
 * the paused action queue. After that, each ChoreCompleteEvent schedules the next step, and a
 * spawned PlayerCard leads either to the potion step or to the ability step. The handlers share
 * choresCompleted and directionLimit, which onMoveCommandSentEvent uses to cancel moves in any
 * other direction. BattleEndedEvent reports the step complete, and onComplete then tears down the
 * chore bar.
 */
package com.dralevia.battlecards.systems.tutorial.chapters;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.actions.ActionQue;
import com.dralevia.battlecards.actions.MoveCardToTileAction;
import com.dralevia.battlecards.actions.SpawnCardAction;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.cards.PlayerCard;
import com.dralevia.battlecards.events.ActionCompleteEvent;
import com.dralevia.battlecards.events.BattleEndedEvent;
import com.dralevia.battlecards.events.ChoreCompleteEvent;
import com.dralevia.battlecards.events.ChoreUpdatedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.GameStartedEvent;
import com.dralevia.battlecards.events.MoveCommandSentEvent;
import com.dralevia.battlecards.events.TutorialInterestedEvent;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.systems.TutorialManager;
import com.dralevia.battlecards.systems.chores.AChore;
import com.dralevia.battlecards.systems.chores.ChoreManager;
import com.dralevia.battlecards.systems.chores.types.AttackChore;
import com.dralevia.battlecards.systems.chores.types.CollectItemChore;
import com.dralevia.battlecards.systems.chores.types.KillNPCChore;
import com.dralevia.battlecards.systems.chores.types.UseAbilityChore;
import com.dralevia.battlecards.systems.tapmovement.PathCalculator;
import com.dralevia.battlecards.systems.tutorial.ATutorialStep;
import com.dralevia.battlecards.ui.widgets.ChoreWidget;
import com.dralevia.battlecards.utils.ShakeInterpolation;

/**
 * Every step method here is private and reached only through the event handlers, so the order of
 * events alone decides which step runs.
 */
public class TrainingCampOne extends ATutorialStep {

    /**
     * Created and positioned in onStart and removed in onComplete.
     */
    private ChoreWidget choreBar;

    /**
     * Added to the UI stage in onStart and removed again as soon as GameStartedEvent arrives.
     */
    private ClickListener clickListener = new ClickListener();

    /**
     * Chore names given to each started chore; onChoreCompleteEvent, onActionCompleteEvent and
     * onChoreUpdatedEvent compare event chore names against these to choose the next step.
     */
    private final String CHORE_POTION = "get_potion";
    private final String CHORE_MULTIPLE_ITEMS = "get_multiple_items";
    private final String CHORE_KILL_FIRST_DUMMY = "attack_first_dummy";
    private final String CHORE_SWORD = "chore_sword";
    private final String CHORE_MULTIPLE_DUMMIES = "chore_multiple_dummies";
    private final String CHORE_ABILITY = "chore_ability";
    private final String FINAL_CHORE = "final_chore";

    /**
     * Names of every chore that has completed, filled in onChoreCompleteEvent;
     * askPlayerToTakePotion reads it to skip its hint when the potion is already taken.
     */
    private ObjectSet<String> choresCompleted = new ObjectSet<String>();
    /**
     * Direction each move must match, with -1 meaning no restriction; set to 3 while the potion
     * chore is active and reset to -1 when the multi-item chore starts.
     */
    private int directionLimit = -1;


    public TrainingCampOne(String name, TutorialManager tutorialManager) {
        super(name, tutorialManager);
    }

    @Override
    protected void onPrepare() {
        // The tutorial-started audio event is posted only when isConnectedOnce() reports false.
        if (!BattleCards.API().Network().isConnectedOnce()) BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.TUTORIAL_STARTED);
    }

    @Override
    protected void onStart() {
        // Nothing in this class turns the infinite timer back off, not even onComplete.
        BattleCards.API().UI().getBattleUI().setTimerInfinite(true);
        BattleCards.API().Game().getUIStage().addListener(clickListener);

        BattleCards.API().UI().getMainPage().getDeckPage().enableScroll(false);
        BattleCards.API().UI().getMainPage().disableClansButton(true);
        BattleCards.API().UI().getMainPage().disableShopButton(true);
        BattleCards.API().UI().getMainPage().disableEmptyButton(true);

        // Both bars stay hidden until proceedToUseAbility shows the bottom container again for the
        // hand cards.
        BattleCards.API().UI().getBattleUI().getTopBar().setVisible(false);
        BattleCards.API().UI().getBattleUI().getBottomContainer().setVisible(false);

        choreBar = new ChoreWidget();
        tutorialManager.getTutorialGroup().addActor(choreBar);
        Stage stage = tutorialManager.getTutorialGroup().getStage();

        // The chore bar is centred horizontally and placed 150 units below the stage top, plus the
        // notch size on notched devices; for example, a stage height of 1920 with an 80 notch
        // gives y = 1920 - 230 = 1690.
        float notchMargin = 150;
        if (BattleCards.API().Platform().Misc().hasNotch()) {
            notchMargin += BattleCards.API().Platform().Misc().getNotchSize();
        }

        choreBar.setPosition(stage.getWidth() / 2f, stage.getHeight() - notchMargin);

        // join the battle on the server
        BattleCards.API().Network().sendBattleJoinCommand();
    }



    @EventHandler
    public void onGameStartedEvent(GameStartedEvent event) {
        // Movement is off and the queue is paused from index 0, so no queued action plays while
        // the welcome message is up; once it is dismissed, the callback steps exactly two actions
        // after 0.1 seconds.
        BattleCards.API().Game().disableMove();
        BattleCards.API().Game().getUIStage().removeListener(clickListener);
        ActionQue.getInstance().pauseUpcomingActions(0);

        Conversation().showMessageWithDuck(I18NKeys.TUTORIAL_MESSAGE_WELCOME, 0f, 1f, true, new Runnable() {
            @Override
            public void run() {
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        ActionQue.getInstance().stepMultiple(2);
                    }
                }, 0.1f);
            }
        });
    }

    /**
     * Entered from onActionCompleteEvent when a PlayerCard spawns while no opponent tile exists;
     * the queue resumes only after the message callback, and the potion prompt follows 0.5 seconds
     * later.
     */
    private void showInjuredConversation() {
        Conversation().showMessage(I18NKeys.TUTORIAL_MESSAGE_SUGGEST_POTION, 0f, 1f, true, -400, new Runnable() {
            @Override
            public void run() {
                ActionQue.getInstance().unpauseActions();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        askPlayerToTakePotion();
                    }
                }, 0.5f);
            }
        });
    }

    /**
     * Timeline from the call: movement is disabled at once, enabled again at 0.5 seconds, and at
     * 1.8 seconds the grab hint and repeating suggestion appear only if the potion chore is not
     * yet in choresCompleted; the direction is locked to 3 throughout.
     */
    private void askPlayerToTakePotion() {
        BattleCards.API().Game().disableMove();
        // Intents stay hidden until enableThreeItemChore sets showIntent back to true.
        BattleCards.API().Network().showIntent = false;
        DumbPlayerSuggestion().showPossibleMoveIntents(2);
        limitMovement(3);

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (!isChoreCompleted(CHORE_POTION)) {
                    DumbPlayerSuggestion().startSuggestion(new Timer.Task() {
                        @Override
                        public void run() {
                            DumbPlayerSuggestion().suggestMove(2);
                        }
                    }, 3f);
                    Conversation().showMessage(I18NKeys.TUTORIAL_MESSAGE_SUGGEST_GRAB_POTION, 0f, 1f, false, -400);
                }
            }
        }, 1.8f);


        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                BattleCards.API().Game().enableMove();
            }
        }, 0.5f);


        // The chore starts after the timers are scheduled, but both timers fire later, so a quick
        // pickup still marks it complete before the 1.8 second check.
        CollectItemChore chore = new CollectItemChore(CHORE_POTION, new String[]{"potion"}, 1);
        chore.setTemplate(I18NKeys.TUTORIAL_CHORE_COLLECT_HEALING_POTION);
        ChoreManager.startChore(chore);
    }

    /**
     * A chained timer sequence that plays one queued action at 0.3 seconds and another at 0.6,
     * unpauses the queue at 0.9 and starts the item chore at 1.4; pausing first keeps the queue
     * from running past these single steps.
     */
    private void enableThreeItemChore() {
        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.TUTORIAL_PHASE_03);

        Conversation().forceHideAllMessages();

        BattleCards.API().Game().disableMove();

        ActionQue.getInstance().pauseUpcomingActions(0);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                ActionQue.getInstance().stepMultiple(1);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        ActionQue.getInstance().stepMultiple(1);
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                ActionQue.getInstance().unpauseActions();
                                Timer.schedule(new Timer.Task() {
                                    @Override
                                    public void run() {
                                        Conversation().showMessage(I18NKeys.TUTORIAL_MESSAGE_SUGGEST_GRAB_ITEMS, 0f, 2f, true, -400);


                                        // Progress counts any mix of potions and spinach toward 3,
                                        // and shouldShowCount shows the running count in the chore
                                        // bar.
                                        CollectItemChore chore = new CollectItemChore(CHORE_MULTIPLE_ITEMS, new String[]{"potion", "spinach"}, 3);
                                        chore.shouldShowCount = true;
                                        chore.setTemplate(I18NKeys.TUTORIAL_CHORE_GRAB_FOOD_CARDS);
                                        ChoreManager.startChore(chore);

                                        BattleCards.API().Game().enableMove();
                                        BattleCards.API().Network().showIntent = true;

                                        // Clears the direction lock set in askPlayerToTakePotion,
                                        // so moves are no longer cancelled from here on.
                                        removeMoveDirectionLimit();
                                    }
                                }, 0.5f);
                            }
                        }, 0.3f);
                    }
                }, 0.3f);
            }
        }, 0.3f);


    }

    /**
     * The queue and movement stay frozen for 1.5 seconds while the full-health message shows, and
     * only then does the dummy chore start.
     */
    private void proceedToDummyStep() {
        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.TUTORIAL_PHASE_04);

        BattleCards.API().Game().disableMove();
        ActionQue.getInstance().pauseUpcomingActions(0);

        Conversation().showMessage(I18NKeys.TUTORIAL_MESSAGE_FULL_HEALTH, 0f, 0.7f, true, -330);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                ActionQue.getInstance().unpauseActions();

                Conversation().showMessage(I18NKeys.TUTORIAL_MESSAGE_SUGGEST_ATTACK_DUMMY, 0f, 1f, true, -400);
                KillNPCChore chore = new KillNPCChore(CHORE_KILL_FIRST_DUMMY, new String[]{"tutorial-dummy"}, 1);
                chore.setTemplate(I18NKeys.TUTORIAL_CHORE_ATTACK_DUMMY);
                ChoreManager.startChore(chore);

                // The suggestion targets tile (2, 2): it suggests an attack when the player is
                // exactly one tile away, and otherwise suggests a step toward it.
                DumbPlayerSuggestion().startSuggestion(new Timer.Task() {
                    @Override
                    public void run() {
                        Tile tile = BattleCards.API().Data().getTile(2, 2);
                        if (BattleCards.API().Data().getDistanceOfTiles(BattleCards.API().Data().getPlayerTile(), tile) == 1) {
                            DumbPlayerSuggestion().suggestAttack(tile);
                        } else {
                            DumbPlayerSuggestion().suggestMoveTowardsTarget(tile);
                        }
                    }
                }, 3f);
                BattleCards.API().Game().enableMove();
            }
        }, 1.5f);


    }

    /**
     * Unlike the neighbouring steps, movement and the queue are left running here; the suggestion
     * again points toward tile (2, 2).
     */
    private void proceedToSwordStep() {
        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.TUTORIAL_PHASE_05);

        CollectItemChore chore = new CollectItemChore(CHORE_SWORD, new String[]{"sword"}, 1);
        chore.setTemplate(I18NKeys.TUTORIAL_CHORE_GRAB_SWORD);
        ChoreManager.startChore(chore);

        Conversation().showMessage(I18NKeys.TUTORIAL_MESSAGE_SUGGEST_GRAB_SWORD, 0f, 1f, true, 400f);

        DumbPlayerSuggestion().startSuggestion(new Timer.Task() {
            @Override
            public void run() {
                DumbPlayerSuggestion().suggestMoveTowardsTarget(BattleCards.API().Data().getTile(2, 2));
            }
        }, 3f);
    }

    private void proceedToMultipleDummyStep() {
        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.TUTORIAL_PHASE_06);

        BattleCards.API().Game().disableMove();

        // Completion needs three kills of "tutorial-neeble"; no branch in onChoreCompleteEvent
        // handles this chore's name.
        KillNPCChore chore = new KillNPCChore(CHORE_MULTIPLE_DUMMIES, new String[]{"tutorial-neeble"}, 3);
        chore.shouldShowCount = true;
        chore.setTemplate(I18NKeys.TUTORIAL_CHORE_DEFEAT_WORMS);
        ChoreManager.startChore(chore);

        // Movement and the queue resume together at 0.7 seconds, and the worm message follows at
        // 1.0 seconds.
        ActionQue.getInstance().pauseUpcomingActions(0);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                BattleCards.API().Game().enableMove();
                ActionQue.getInstance().unpauseActions();
            }
        }, 0.7f);

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Conversation().showMessage(I18NKeys.TUTORIAL_MESSAGE_SUGGEST_ATTACK_WORMS, 0f, 1f, true, -400f);
            }
        }, 1f);
    }

    /**
     * Entered from onActionCompleteEvent when a PlayerCard spawns while an opponent tile exists;
     * everything past movement disabling waits for the message callback.
     */
    private void proceedToUseAbility() {
        BattleCards.API().Game().disableMove();
        Conversation().showMessage(I18NKeys.TUTORIAL_MESSAGE_WORTHY_OPPONENT, 0.5f, 1f, true, -400, new Runnable() {
            @Override
            public void run() {
                BattleCards.API().UI().getBattleUI().getBottomContainer().setVisible(true);
                // Hand drag stays blocked until onComplete, so the cards can only be tapped.
                BattleCards.API().UI().getBattleUI().setHandCardsBlockDrag(true);

                // Casts the player tile's card to PlayerCard to rebuild the hand from its
                // getPlayerHand().
                PlayerCard card = (PlayerCard) BattleCards.API().Data().getPlayerTile().getCard();
                BattleCards.API().UI().getBattleUI().reloadFullHandWithAnimation(card.getPlayerHand());

                tutorialManager.showConstraints();

                // The hand container is highlighted here, and proceedToKillBossStep calls
                // Black().fadeOut() after the ability chore completes.
                Black().highlightActor(BattleCards.API().UI().getBattleUI().getHandContainer());
                UseAbilityChore chore = new UseAbilityChore(CHORE_ABILITY, new String[]{"sword-ability"}, 1);
                chore.setTemplate(I18NKeys.TUTORIAL_CHORE_USE_SWORD);
                ChoreManager.startChore(chore);

                DumbPlayerSuggestion().suggestTappingOnCard("sword-ability", 0.5f);
                Conversation().showMessage(I18NKeys.TUTORIAL_MESSAGE_SUGGEST_USING_CARDS, 0f, 1f, false, -600);
            }
        });
    }

    private void proceedToKillBossStep() {
        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.TUTORIAL_PHASE_07);

        Black().fadeOut();
        BattleCards.API().Game().enableMove();

        PlayerCard card = (PlayerCard) BattleCards.API().Data().getOpponentTile().getCard();
        PlayerCard card2 = (PlayerCard) BattleCards.API().Data().getPlayerTile().getCard();
        // Float division before ceil rounds partial hits up: for an HP of 25 and a combined attack
        // of 10, 2.5 becomes 3, whereas integer division would give 2; this count is passed to
        // AttackChore as its mistakes value.
        int mistakes = (int) Math.ceil((float)card.getHP() / card2.getAtkCombined());

        AttackChore chore = new AttackChore(FINAL_CHORE, card, mistakes);
        chore.setTemplate(I18NKeys.TUTORIAL_CHORE_DEFEAT_THE_BOSS);
        ChoreManager.startChore(chore);

        Conversation().showMessage(I18NKeys.TUTORIAL_MESSAGE_SUGGEST_SMACKING, 0f, 1f, true, -600);
    }

    /**
     * Handles two separate cases, spawned player cards and card moves, and both checks run for
     * every completed action.
     */
    @EventHandler
    public void onActionCompleteEvent(ActionCompleteEvent event) {
        // Whether an opponent tile exists decides which branch of the tutorial a player spawn
        // leads to.
        if (event.getAction() instanceof SpawnCardAction && ((SpawnCardAction) event.getAction()).card instanceof PlayerCard) {
            if (BattleCards.API().Data().getOpponentTile() != null) {
                proceedToUseAbility();
            } else {
                showInjuredConversation();
            }
        }

        if (event.getAction() instanceof MoveCardToTileAction) {
            // When no chore is active, card moves change no suggestion.
            if (ChoreManager.getCurrentChore() == null) return;
            String name = ChoreManager.getCurrentChore().getName();
            if (name.equals(CHORE_SWORD)) {
                // The suggestion is refreshed after each card move during the sword chore and the
                // first-dummy chore; postRunnable defers it to the next frame on the render
                // thread, so it reads the updated tile positions.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Tile tile = BattleCards.API().Data().getTile(2,2);
                        DumbPlayerSuggestion().suggestMoveTowardsTarget(tile);
                    }
                });
            } else if (name.equals(CHORE_KILL_FIRST_DUMMY)) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Tile tile = BattleCards.API().Data().getTile(2, 2);
                        if (BattleCards.API().Data().getDistanceOfTiles(BattleCards.API().Data().getPlayerTile(), tile) == 1) {
                            DumbPlayerSuggestion().suggestAttack(tile);
                        } else {
                            DumbPlayerSuggestion().suggestMoveTowardsTarget(tile);
                        }
                    }
                });
            }
        }
    }

    private void limitMovement(int direction) {
        this.directionLimit = direction;
    }

    private void removeMoveDirectionLimit() {
        directionLimit = -1;
    }

    @EventHandler
    public void onMoveCommandSentEvent(MoveCommandSentEvent event) {
        // Possible-move intents are cleared on every move command, whether or not the move is
        // later cancelled.
        DumbPlayerSuggestion().removePossibleMoveIntents();

        PathCalculator pathCalculator = BattleCards.API().Game().getPathCalculator();

        if (directionLimit >= 0) {
            // A mismatched direction cancels the event and resets the path calculator, then nudges
            // the conversation 100 units on x over 0.4 seconds through ShakeInterpolation with a
            // random seed.
            if (event.direction != directionLimit) {
                event.cancel();
                pathCalculator.reset();

                ShakeInterpolation shakeInterpolation = new ShakeInterpolation(5, MathUtils.random());

                Conversation().addAction(Actions.moveBy(100, 0, 0.4f, shakeInterpolation));
            }
        }

    }

    /**
     * Returns true only for chore names already recorded by onChoreCompleteEvent.
     */
    private boolean isChoreCompleted(String chore) {
        return choresCompleted.contains(chore);
    }

    @EventHandler
    public void onChoreCompleteEvent(ChoreCompleteEvent event) {
        // The name is recorded before any routing, so isChoreCompleted already sees it while the
        // next step is scheduled.
        choresCompleted.add(event.chore.getName());
        if (event.chore.getName().equals(CHORE_POTION)) {
            tutorialManager.hideSuggestions();
            enableThreeItemChore();
        }

        if (event.chore.getName().equals(CHORE_MULTIPLE_ITEMS)) {
            proceedToDummyStep();
            // TutorialInterestedEvent fires only after the multi-item chore, right after the dummy
            // step begins.
            EventManager.quickFire(TutorialInterestedEvent.class);
        }

        if (event.chore.getName().equals(CHORE_KILL_FIRST_DUMMY)) {
            // Suggestions are hidden right away, and the sword step starts 0.2 seconds later.
            tutorialManager.hideSuggestions();
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    proceedToSwordStep();
                }
            }, 0.2f);

        }

        if (event.chore.getName().equals(CHORE_SWORD)) {
            tutorialManager.hideSuggestions();
            // Any messages still on screen are force-hidden so the worm step opens with its own
            // prompt.
            Conversation().forceHideAllMessages();
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    proceedToMultipleDummyStep();
                }
            }, 0.2f);
        }

        // Completing the ability chore leads to the boss step after 0.2 seconds, once the hints
        // and messages are cleared.
        if (event.chore.getName().equals(CHORE_ABILITY)) {
            tutorialManager.hideSuggestions();
            Conversation().forceHideAllMessages();
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    proceedToKillBossStep();
                }
            }, 0.2f);
        }
    }

    @EventHandler
    public void onChoreUpdatedEvent(ChoreUpdatedEvent event) {
        AChore chore = event.chore;

        // The spinach info message shows only for spinach pickups that count toward the multi-item
        // chore and are not its last item, so the finishing pickup goes straight to the dummy
        // step.
        if (chore instanceof CollectItemChore && event.itemName.equals("spinach")) {
            if (chore.getName().equals(CHORE_MULTIPLE_ITEMS)) {
                if (!event.isLast) {
                    Conversation().showMessage(I18NKeys.TUTORIAL_MESSAGE_SPINACH_INFO, 0f, 1f, true, 140f);

                }
            }
        }
    }

    @EventHandler
    public void onBattleEndedEvent(BattleEndedEvent event) {
        // A win force-completes the final chore if it is still current, while a loss leaves it as
        // it is.
        if (event.isWin()) {
            // force complete final chore if its there!
            ChoreManager.forceCompleteChoreIfCurrent(FINAL_CHORE);
        }
        // reportStepComplete runs on the next frame after a win or a loss alike.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                reportStepComplete();
            }
        });
    }

    @Override
    protected void onComplete() {
        // Removes the chore bar built in onStart and lifts the hand drag block set in
        // proceedToUseAbility.
        choreBar.remove();
        BattleCards.API().UI().getBattleUI().setHandCardsBlockDrag(false);
    }
}
