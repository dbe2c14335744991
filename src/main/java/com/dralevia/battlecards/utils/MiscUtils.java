/*
 * Static helpers for scene2d actors and game state: raising an actor above its siblings, finding
 * an actor's center in stage coordinates, short duration labels, stepwise count-up animations that
 * report through a callback, ownership checks of cards or ids against the network player id, and
 * two mappings from direction codes to rotation angles.
 */
package com.dralevia.battlecards.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.cards.PlayerCard;

public class MiscUtils {
    /**
     * Finds the largest z-index among the siblings and asks for one more. scene2d treats an index
     * past the last child as the end of the draw order, so the actor then draws above every
     * sibling. getChild(0) cannot fail because the actor is itself a child.
     */
    public static void bringToTop (Actor actor) {
        if (actor.hasParent()) {
            Group parent = actor.getParent();

            int highestZIndex = parent.getChild(0).getZIndex();
            for (Actor child: parent.getChildren()) {
                if (highestZIndex < child.getZIndex()) {
                    highestZIndex = child.getZIndex();
                }
            }
            highestZIndex++;

            actor.setZIndex(highestZIndex);
        }
    }

    /**
     * Overwrites vec with the actor's local center, then converts it in place to stage
     * coordinates.
     */
    public static void getCenter (Actor cardView, Vector2 vec) {
        vec.set(cardView.getWidth() / 2, cardView.getHeight() / 2);
        cardView.localToStageCoordinates(vec);
    }

    /**
     * Only the largest nonzero unit is returned, truncated: 3725 gives "1h", 125 gives "2min", 45
     * gives "45s" and 0 gives "0s".
     */
    public static String getDurationString(int seconds) {
        int hours = (int)(seconds / (60*60f));
        seconds -= hours*60*60;
        int minutes = (int) (seconds/ (60*1f));
        seconds -= minutes*60;


        if(hours > 0) {
            return hours +"h";
        }

        if(minutes > 0) {
            return minutes +"min";
        }

        return seconds + "s";
    }

    /**
     * Builds one run-then-delay pair per step. From 0 to 10 by 2 over 1 second, the step delay is
     * 1 / (10 / 2) = 0.2 and five add(2) calls fire. addAmount must be positive for the loop to
     * end, and if currentNum already reaches endNumber the sequence is empty.
     */
    public static SequenceAction getLabelNumberAdditionAnimation(float currentNum, float endNumber, float duration, NumberAdditionUtil interfaceCallBack, final float addAmount) {

        // setStart fires now, when the action is built, not when the sequence later starts.
        interfaceCallBack.setStart(currentNum);

        //duration per iteration
        float dur = duration / ((endNumber - currentNum) / addAmount);

        SequenceAction sequenceAction = new SequenceAction();

        while (currentNum < endNumber) {
            sequenceAction.addAction(Actions.run(new Runnable() {
                @Override
                public void run () {
                    interfaceCallBack.add(addAmount);
                }
            }));
            sequenceAction.addAction(Actions.delay(dur));
            currentNum += addAmount;
        }

        return sequenceAction;
    }

    public static abstract class NumberAdditionUtil {

        public abstract void add(float a);

        public abstract void setStart(float a);

    }

    public static boolean isCurrentPlayer(Card cardView1, Card cardView2) {
        return isCurrentPlayer(cardView1) || isCurrentPlayer(cardView2);
    }

    public static boolean isCurrentPlayer(String playersId) {
        String myId = BattleCards.API().Network().getPlayerId();

        return myId.equals(playersId);
    }

    public static boolean isCurrentPlayer(Card cardView1) {
        if (cardView1 instanceof PlayerCard) {
            String playerId = ((PlayerCard)cardView1).getPlayerId();
            String myId = BattleCards.API().Network().getPlayerId();

            return playerId.equals(myId);
        }
        return false;
    }

    public static float angleFromDirection(int direction) {
        if (direction == 2) {
            return 90f;
        }
        if (direction == 8) {
            return 180f;
        }
        if (direction == 16) {
            return 0f;
        }
        if (direction == 4) {
            return -90f;
        }
        return 0;
    }

    /**
     * Each code step turns the angle back a quarter turn: 0, 270, 180, 90; any other code gives 0.
     */
    public static float angleFromIntDirection(int direction) {
        if (direction == 0) {
            return 0f;
        }
        if (direction == 1) {
            return 270f;
        }
        if (direction == 2) {
            return 180f;
        }
        if (direction == 3) {
            return 90f;
        }
        return 0;
    }
}
