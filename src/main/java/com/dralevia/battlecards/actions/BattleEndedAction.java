/*
 * Ends a battle on the client from the server's result payload. execute clears critical mode and
 * every configured buff, copies battle-pass progress into user data while a season is active,
 * floats a fading end label, and bumps a locally saved battle counter that fires a one-time event
 * at five. After 2.2 seconds showDialog reads trophies, chest and coins, zeroes rewards on a loss
 * or replay, applies the trophy change and opens the result dialog. The queue is told this action
 * is complete only in showDialog, so the next queued action waits out that delay; user data is
 * then refetched before BattleEndedEvent fires.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Network;
import com.dralevia.battlecards.data.BuffData;
import com.dralevia.battlecards.events.BattleEndedEvent;
import com.dralevia.battlecards.events.BattlePassGoldBankUnlocked;
import com.dralevia.battlecards.events.BattlePassRewardUnlocked;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.FinishedFirstFiveBattlesEvent;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.utils.EffectActor;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * This action displays to the users BattleEndedDialog
 */
public class BattleEndedAction extends BulkAction {

    @Override
    public void execute() {
        BattleCards.API().Game().removeCriticalMode();

        removeAllBuffs();

        if (BattleCards.API().Game().isSeasonActive()) {
            updateUserBattlePassData();
        }

        showMatchEndedLabel();

        // The count is kept as a string in local storage and starts from "0" when absent; a stored
        // value that is not a number makes parseInt throw.
        int nonTutorialBattleCount =
            Integer.parseInt(BattleCards.API().Local().get("nonTutorialBattleCount", "0"));
        nonTutorialBattleCount++;
        BattleCards.API().Local().set("nonTutorialBattleCount", String.valueOf(nonTutorialBattleCount));
        // Saved right away, before the delayed dialog, so the new count is written before the 2.2
        // second wait.
        BattleCards.API().Local().save();

        // Equality makes the event fire only on the run that moves the count from 4 to 5; later
        // battles pass it by.
        if (nonTutorialBattleCount == 5) {
            FinishedFirstFiveBattlesEvent event = EventManager.getInstance().obtainEvent(FinishedFirstFiveBattlesEvent.class);
            EventManager.getInstance().fireEvent(event);
        }

        // 2.2 seconds matches the label animation, 2 seconds of rise and scale plus a 0.2 second
        // fade, so the dialog opens as the label disappears.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                showDialog();
            }
        }, 2.2f);
    }

    /**
     * Walks every buff defined in the global config, not just those on screen, and asks the battle
     * UI to remove each one.
     */
    private void removeAllBuffs() {
        ObjectMap<String, BuffData> buffMap = BattleCards.API().Game().getGlobalGameConfig().buffMap;
        for (ObjectMap.Entry<String, BuffData> entry : buffMap) {
            BattleCards.API().UI().getBattleUI().removeBuff(entry.value);
        }
    }

    private void showMatchEndedLabel() {
        final Group container = new Group();

        IntLabel endLabel;

        // has() guards the read because JsonValue.getBoolean(name) throws when the key is missing;
        // absent means not errored.
        boolean errored = getData().has("errored") && getData().getBoolean("errored");

        if (errored) {
            endLabel =
                new IntLabel(I18NKeys.BATTLE_CANCEL_ERROR, BattleCards.API().Resources().getGameLabelStyle("game60"));
        } else {
            endLabel = new IntLabel(I18NKeys.BATTLE_ENDED, BattleCards.API().Resources().getGameLabelStyle("game60"));
        }

        Stage stage = BattleCards.API().Game().getStage();

        container.addActor(endLabel);
        stage.addActor(container);

        container.setPosition(stage.getWidth() / 2f - endLabel.getWidth() / 2, stage.getHeight() - 450f);
        container.setSize(endLabel.getWidth(), endLabel.getHeight());
        // Size is set first so the centered origin is the label's middle; scaleTo then grows it
        // around that point instead of its bottom-left corner.
        container.setOrigin(Align.center);

        // Over 2 seconds the label rises 30 units and scales to 1.2x while fading in during the
        // first 0.3 seconds, then fades out for 0.2 seconds and removes itself from the stage.
        container.addAction(sequence(
            parallel(
                Actions.moveBy(0f, 30f, 2f),
                Actions.scaleTo(1.2f, 1.2f, 2f),
                fadeIn(0.3f)
            ),
            Actions.fadeOut(0.2f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    container.remove();
                }
            })
        ));
    }

    private void showDialog() {

        // Missing keys default to no tie and an empty loser id, so a payload without them is
        // treated as a win for the local player.
        boolean tie = data.getBoolean("tie", false);
        String lostPlayerId = data.getString("lostPlayer", "");

        JsonValue trophyChanges = data.get("trophies");
        // Without trophy data the action completes at once: no finishGame, no dialog and no trophy
        // change.
        if(trophyChanges == null) {
            // This means something went bad! Just end the match then and return the game to normal
            ActionQue.getInstance().notifyActionComplete(this);
            return;
        }

        String chestId = data.getString("chest", null);
        boolean chestFull = data.getBoolean("chestFull", false);
        int coins = data.getInt("coins", 0);

        String playerId = BattleCards.API().Network().getPlayerId();

        int trophies = trophyChanges.getInt(playerId, 0);

        BattleCards.API().Network().finishGame();

        // 0 is a tie, -1 a loss and 1 a win; for example a lostPlayer equal to the local id gives
        // -1 and clears chest and coins, while trophies stay as sent.
        int winCondition;
        if (tie) {
            winCondition = 0;
        } else {
            if (lostPlayerId.equals(playerId)) {
                // If lost there is no chest to give
                winCondition = -1;
                chestId = null;
                coins = 0;
            } else {
                winCondition = 1;
            }
        }

        // A replay still shows the dialog, but with no chest, coins or trophies, so user trophies
        // are left unchanged below.
        if(BattleCards.API().Network().replaying) {
            BattleCards.API().Game().resetReplayData();
            chestId = null;
            trophies = 0;
            coins = 0;
        }

        // takeTrophies subtracts the amount it is given, so a loss passes it positive; zero changes
        // nothing.
        if(trophies < 0) {
            BattleCards.API().Game().getUserData().takeTrophies(-trophies);
        } else if(trophies > 0) {
            BattleCards.API().Game().getUserData().addTrophies(trophies);
        }

        BattleCards.API().UI().Dialogs().showEndBattleDialog(winCondition, trophies, chestId, coins, chestFull);

        // The queue moves on as soon as the dialog is shown, without waiting for the user data
        // fetch.
        ActionQue.getInstance().notifyActionComplete(BattleEndedAction.this);

        BattleCards.API().Game().hideDirectionIntent();

        // winCondition is assigned in branches, so a final copy is needed for the anonymous
        // callback to capture it.
        final int winCondition1 = winCondition;
        // BattleEndedEvent is fired from the fetch callback, so it follows the refetch rather than
        // the dialog; the result itself is not read here.
        BattleCards.API().Network().fetchUserData(new Network.ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue result) {
                BattleEndedEvent event = EventManager.getInstance().obtainEvent(BattleEndedEvent.class);
                event.setWinCondition(winCondition1);
                EventManager.getInstance().fireEvent(event);
            }
        });

        // Each effect is allowed to finish, fades out over 1 second, then is removed and handed
        // back to the effect manager; removal happens inside the action, not while this loop walks
        // the children.
        for (Actor actor : BattleCards.API().Game().getEffectContainer().getChildren()) {
            if (actor instanceof EffectActor) {
                ((EffectActor) actor).instance().allowCompletion();

                actor.addAction(sequence(
                    fadeOut(1),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            actor.remove();
                            BattleCards.API().Effects().freeEffect((EffectActor) actor);
                        }
                    })
                ));
            }
        }
    }

    /**
     * Each field is copied only when its key is present, so a partial payload leaves the other
     * user-data fields as they were; claimed and unclaimed gold-bank values are written only
     * together.
     */
    private void updateUserBattlePassData() {
        if (data.has("wonPlayerBattlePassProgress")) {
            JsonValue battlePassProgress = data.get("wonPlayerBattlePassProgress");
            BattleCards.API().Game().getUserData().battlePassProgressTrophies = battlePassProgress.getInt("trophies", 0);
        }

        if (data.has("wonPlayerBattlePassCoolDownStart")) {
            BattleCards.API().Game().getUserData().battlePassLevelCoolDownStartInMillis =
                data.getLong("wonPlayerBattlePassCoolDownStart", 0);
        }

        if (data.has("wonPlayerBattlePassGoldBankClaimed")
            && data.has("wonPlayerBattlePassGoldBankUnclaimed")) {
            BattleCards.API().Game().getUserData().battlePassGoldBankClaimed =
                data.getInt("wonPlayerBattlePassGoldBankClaimed", 0);

            BattleCards.API().Game().getUserData().battlePassGoldBankUnclaimed =
                data.getInt("wonPlayerBattlePassGoldBankUnclaimed", 0);
        }

        // levelUnto is stored before the level check below, which reads it back to decide on the
        // gold-bank event.
        if (data.has("wonPlayerBattlePassLevelUnto")) {
            int levelUnto = data.getInt("wonPlayerBattlePassLevelUnto", 0);
            BattleCards.API().UI().getBattlePassPage().getBattlePassData().setBattlePassLevelUnto(levelUnto);
        }

        if (data.has("wonPlayerBattlePassLevel")) {
            int level = data.getInt("wonPlayerBattlePassLevel", 0);
            int previousLevel = BattleCards.API().Game().getUserData().battlePassLevel;

            BattleCards.API().Game().getUserData().battlePassLevel = level;

            // The reward event fires only on a rise, e.g. level 4 after 3 fires with reward index
            // 4; an equal or lower level is stored silently.
            if (level > previousLevel) {
                BattlePassRewardUnlocked event = EventManager.getInstance().obtainEvent(BattlePassRewardUnlocked.class);
                event.setRewardIndex(level);
                EventManager.getInstance().fireEvent(event);

                // The gold bank unlocks once levelUnto passes the last free reward index: with 30
                // free rewards the last index is 29, so 30 or more fires the event, checked only
                // when the level rose.
                if (BattleCards.API().UI().getBattlePassPage().getBattlePassData().getBattlePassLevelUnto()
                    > BattleCards.API().UI().getBattlePassPage().getBattlePassData().getFreeRewards().size - 1) {
                    BattlePassGoldBankUnlocked battlePassGoldBankUnlockedEvent =
                        EventManager.getInstance().obtainEvent(BattlePassGoldBankUnlocked.class);
                    EventManager.getInstance().fireEvent(battlePassGoldBankUnlockedEvent);
                }
            }

        }
    }
}
