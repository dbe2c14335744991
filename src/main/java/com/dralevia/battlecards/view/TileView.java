/*
 * One board tile that shows a card's view in an inner table, reports touches on real cards through
 * the event manager, and plays flip, remove and spawn animations. Transform is on only while an
 * animation scales the tile and is turned off when the animation ends. reload swaps the view
 * halfway through a flip via reloadData, and removeCardAnimation fades to zero and depends on
 * reloadData to restore alpha. Callers learn that an animation has finished through the Runnables
 * they pass in.
 */
package com.dralevia.battlecards.view;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.TileTouchEvent;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.view.cards.CardView;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class TileView extends Group {

    private Table mainTable;
    private Card card;
    private Table highlight;

    public TileView(float width, float height) {
        setSize(width, height);

        mainTable = new Table();
        addActor(mainTable);
        mainTable.setSize(getWidth(), getHeight());

        // A centred origin makes the scale actions shrink and grow the tile around its middle.
        setOrigin(getWidth() / 2f, getHeight() / 2f);

        setTransform(false);

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A tile with no card, or with the card named "empty", fires nothing. Returning
                // false leaves the touch unclaimed, so this listener gets no later drag or up
                // calls for it.
                if(getCard() != null && !getCard().getName().equals("empty")) {
                    TileTouchEvent tt = EventManager.getInstance().obtainEvent(TileTouchEvent.class);
                    tt.set(TileView.this, TileTouchEvent.TouchType.DOWN);
                    EventManager.getInstance().fireEvent(tt);
                }
                return false;
            }
        });

        initHighlight();
    }

    public void reload(Card card) {
        setTransform(true);
        // Squashes the width to 0 while dimming to 0.7 over 0.2 s, swaps in the new view while the
        // tile is edge-on, then widens back to full size and opacity.
        addAction(sequence(parallel(alpha(0.7f, 0.2f), scaleTo(0f, 1f, 0.2f)), run(new Runnable() {
            @Override
            public void run() {
                reloadData(card);
            }
        }), parallel(alpha(1f, 0.2f), scaleTo(1f, 1f, 0.2f)), run(new Runnable() {
            @Override
            public void run() {
                setTransform(false);
            }
        })));
    }

    public void reloadData(Card card) {
        mainTable.clearChildren();
        // Restores full opacity, because removeCardAnimation leaves the tile faded out. For a
        // non-null card only the view changes; the card field is cleared here only for null and is
        // otherwise set through setCard.
        getColor().a = 1f;
        if(card != null) {
            card.reloadView();
            CardView cardView = card.getView();
            mainTable.add(cardView).center().expand().grow().pad(3f).padTop(2f).padBottom(5f);
        } else {
            this.card = null;
        }
    }

    public void removeCardAnimation(final Runnable postRunnable) {
        // Stops any running flip or spawn so its closing steps cannot reset scale or transform
        // partway through this animation.
        clearActions();
        setTransform(true);
        addAction(sequence(parallel(fadeOut(0.1f), scaleTo(1.1f, 1.1f, 0.1f)), run(new Runnable() {
            @Override
            public void run() {
                setScale(1f);
                setTransform(false);

                postRunnable.run();
            }
        })));
    }

    public void spawnCardAnimation(final Runnable postRunnable) {
        clearActions();
        setTransform(true);
        setScale(.3f);
        addAction(sequence(parallel(fadeIn(0.1f), scaleTo(1f, 1f, 0.15f, Interpolation.swingOut)), run(new Runnable() {
            @Override
            public void run() {
                setScale(1f);
                setTransform(false);

                postRunnable.run();
            }
        })));
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public int getMaxZIndex() {
        // Returns the highest z-index among the parent's children. The tile must already have a
        // parent, and 0 comes back if no child is higher.
        Group parent = getParent();
        int maxIndex = 0;
        for(Actor actor : parent.getChildren()) {
            if(actor.getZIndex() > maxIndex) maxIndex = actor.getZIndex();
        }
        return maxIndex;
    }

    private void initHighlight() {
        highlight = new Table();
        highlight.setBackground(BattleCards.API().Resources().obtainGameDrawable("white-squircle-r-10"));
        highlight.setColor(GameColors.BLACK);
        highlight.setFillParent(true);
    }

    public void softHighlight() {
        // The same overlay actor serves both strengths, so switching between them changes its
        // alpha rather than stacking two overlays.
        highlight.getColor().a = 0.25f;
        addActor(highlight);
    }

    public void hardHighlight() {
        highlight.getColor().a = 0.5f;
        addActor(highlight);
    }

    public void removeHighlight() {
        removeActor(highlight);
    }
}
