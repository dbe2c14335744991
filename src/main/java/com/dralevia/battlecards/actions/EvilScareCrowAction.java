/*
 * Plays the scarecrow turning hostile on the target player card: swaps its icon, shakes the
 * camera, starts a fire effect and, in the tutorial, shows a message. Timers then shake again at
 * 0.8 seconds, complete the action at 0.9 seconds, and at 2 seconds show a second message that
 * hides 2.5 seconds later; the queue moves on while those later timers are still pending.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.cards.PlayerCard;
import com.dralevia.battlecards.ui.ConversationView2;
import com.dralevia.battlecards.view.cards.PlayerCardView;

public class EvilScareCrowAction extends BulkAction {
    @Override
    public void execute() {

        JsonValue targetCoords = data.get("target");
        int r = targetCoords.getInt("r");
        int c = targetCoords.getInt("c");

        Tile tile = BattleCards.API().Data().getTile(r, c);
        // The target tile must hold a PlayerCard; any other card type makes the cast throw
        // ClassCastException.
        PlayerCard playerCard = (PlayerCard) tile.getCard();

        PlayerCardView view = playerCard.getView();
        view.overrideIcon(BattleCards.API().Resources().getRegion("c-char-agro-dummy"));

        BattleCards.API().Game().shakeCamera(10, 30, 0.8f);

        BattleCards.API().Effects().playGameEffect("particle-game-evil-fire-start", view, 4);

        // Messages appear only when a tutorial manager exists, so outside the tutorial only the
        // visuals run.
        if(BattleCards.API().Game().getTutorialManager() != null) {
            BattleCards.API().Game().getTutorialManager().getConversationView().message("Enough!!!", 760);
        }

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                BattleCards.API().Game().shakeCamera();
            }
        }, 0.8f);

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                ActionQue.getInstance().notifyActionComplete(EvilScareCrowAction.this);
            }
        }, 0.9f);

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // Checked again when the timer fires, since it is read 2 seconds after execute.
                if(BattleCards.API().Game().getTutorialManager() != null) {
                    final ConversationView2 conversationView = BattleCards.API().Game().getTutorialManager().getConversationView();
                    final ConversationView2.MessageActor messageActor = conversationView.message("Who said dummies don't hit back?!", 760);

                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            conversationView.hideMessage(messageActor, true);
                        }
                    }, 2.5f);

                }
            }
        }, 2f);
    }
}
