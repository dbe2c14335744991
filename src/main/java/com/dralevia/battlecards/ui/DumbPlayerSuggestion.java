/*
 * Shows on-screen hints over the board: a looping swipe of a hand or sword icon between two tiles,
 * a tapping animation next to a card, and a fan of four arrows around the player's tile. Direction
 * codes 2, 4, 8 and 16 are shared by the methods here. suggestDirection picks one from two tiles,
 * suggestMove turns it into a neighbouring tile, an icon rotation and a side offset, and
 * showPossibleMoveIntents highlights the matching arrow. The hand, sword and tap animation are
 * created once and then shown or hidden, while the arrows are created on each call and kept until
 * removePossibleMoveIntents. Children are placed with stage coordinates, so they line up only
 * while this full-parent table sits at the stage origin.
 */
package com.dralevia.battlecards.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.ui.cards.AbilityCardWidget;
import com.dralevia.battlecards.utils.SpineActor;
import com.dralevia.battlecards.view.TileView;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class DumbPlayerSuggestion extends Table {

    /**
     * Arrows added by showPossibleMoveIntents; they stay as children after fading until
     * removePossibleMoveIntents takes them off.
     */
    private Array<Image> possibleMovesIndicators;
    /**
     * Hand and sword, in that order; hideSuggestions walks this list to stop and hide both.
     */
    private Array<Image> helperIcons;
    private SpineActor tapTapSpine;

    private Image fingerIcon;
    private Image swordIcon;
    /**
     * Only the most recently started task is kept, so hideSuggestions can cancel just that one.
     */
    private Timer.Task scheduledSuggestion;

    public DumbPlayerSuggestion() {
        setFillParent(true);

        possibleMovesIndicators = new Array<>();

        helperIcons = new Array<>();

        tapTapSpine = new SpineActor("finger-tap");

        fingerIcon = new Image(BattleCards.API().Resources().getUIRegion("ic-tutorial-hand"));
        swordIcon = new Image(BattleCards.API().Resources().obtainDrawable("c-weapon-sword"));

        swordIcon.setScale(1.2f);
        helperIcons.add(fingerIcon, swordIcon);

        for(Image icon: helperIcons) {
            icon.setVisible(false);
            addActor(icon);
        }

        addActor(tapTapSpine);
        tapTapSpine.setVisible(false);
    }

    /**
     * An earlier task is not cancelled here; it is only forgotten and can still run.
     */
    public void startSuggestion(Timer.Task task, float delay) {
        this.scheduledSuggestion = task;
        Timer.schedule(task, delay);
    }

    /**
     * Leaves the move arrows on screen; they have their own removal method.
     */
    public void hideSuggestions() {
        for(Image icon: helperIcons) {
            icon.clearActions();
            icon.setVisible(false);
        }
        tapTapSpine.setVisible(false);
        tapTapSpine.stop();

        if (scheduledSuggestion != null) {
            scheduledSuggestion.cancel();
        }
    }

    public void removePossibleMoveIntents() {
        if (possibleMovesIndicators == null) return;

        for (Image image: possibleMovesIndicators) {
            image.remove();
        }
        possibleMovesIndicators.clear();
    }

    /**
     * Direction 2 or 4 moves one row and turns the hand to 180 degrees, while 8 or 16 moves one
     * column and keeps 90. Any other code keeps the player's own tile as the target, so the icon
     * fades in and out without moving.
     */
    public void suggestMove(int direction) {
        Tile tile = BattleCards.API().Data().getPlayerTile();

        float angle = 90;

        int targetRow = tile.getRow();
        int targetCol = tile.getCol();
        // direction codes 2 and 4 change the row, 8 and 16 change the column
        switch (direction) {
            case 2:
                targetRow--;
                angle = 180;
                break;
            case 4:
                targetRow++;
                angle = 180;
                break;
            case 8:
                targetCol--;
                break;
            case 16:
                targetCol++;
                break;
            default:
                angle = 180;
                break;
        }

        fingerIcon.setOrigin(Align.center);
        fingerIcon.setRotation(angle);

        swipeAnimation(tile, BattleCards.API().Data().getTile(targetRow, targetCol), fingerIcon, 0.55f,
                getSuggestionAlignment(direction));
    }

    /**
     * Swipes the sword from the player's tile to the target, centred on both, over 0.75 s instead
     * of the 0.55 s used for moves.
     */
    public void suggestAttack(Tile target) {
        swordIcon.setOrigin(Align.center);
        swipeAnimation(BattleCards.API().Data().getPlayerTile(), target, swordIcon, 0.75f, Align.center);
    }

    /**
     * The icon starts half a step before the source and ends half a step past the target. For
     * example, a source centre of (100, 100) and a target of (200, 100) give dx = -100, so it
     * moves from (50, 100) to (250, 100).
     */
    private void swipeAnimation(Tile tileView, Tile tileView2, final Image image,
                                final float time, int align) {
        // Clears any running loop first, since forever actions on the same icon would otherwise
        // stack up.
        hideSuggestions();

        final TileView from = BattleCards.API().Game().getTileView(tileView);
        final TileView to = BattleCards.API().Game().getTileView(tileView2);

        // The centres below use unscaled width and height, so both tiles are reset to scale 1 to
        // keep those centres on the drawn tiles.
        from.setScale(1f);
        to.setScale(1f);

        // Offsets from a tile centre to the icon's lower-left corner; the default centres the
        // icon. Left or right puts it to the right of the centre at centred height, and top or
        // bottom puts it fully below the centre at centred width.
        float ax = -image.getWidth() / 2f;
        float ay = -image.getHeight() / 2f;

        switch (align) {
            case Align.right:
            case Align.left:
                ax = image.getWidth() / 4f;
                break;
            case Align.center:
                ax = -image.getWidth() / 2f;
                ay = -image.getHeight() / 2f;
                break;
            case Align.top:
            case Align.bottom:
                ay = -image.getHeight() * 6f / 4f;
                break;
        }

        final Vector2 pos = getStageLocation(from);
        pos.x += from.getWidth() / 2f + ax;
        pos.y += from.getHeight() / 2f + ay;

        final Vector2 dest = getStageLocation(to);
        dest.x += to.getWidth() / 2f + ax;
        dest.y += to.getHeight() / 2f + ay;

        final float dx = pos.x - dest.x;
        final float dy = pos.y - dest.y;

        image.setPosition(pos.x + dx / 2, pos.y + dy / 2);
        image.setVisible(true);
        image.setOrigin(Align.center);
        // Alpha starts at zero so the icon is not seen before the first fade-in.
        image.getColor().a = 0f;

        // Each loop resets the position, waits 0.2 s, then moves for time seconds while it fades
        // in over a sixth of it, holds for four sixths and fades out over the last sixth, then
        // waits 0.2 s. With time 0.55, one loop lasts 0.95 s.
        image.addAction(forever(sequence(run(new Runnable() {
            @Override
            public void run() {
                image.setPosition(pos.x + dx / 2, pos.y + dy / 2);
            }
        }), delay(0.2f), parallel(moveTo(dest.x - dx / 2, dest.y - dy / 2, time, Interpolation.pow3Out),
                sequence(fadeIn(1f * time / 6f, Interpolation.smooth), delay(4f * time / 6f),
                        fadeOut(1f * time / 6f, Interpolation.smooth))), delay(0.2f))));
    }

    /**
     * Returns a new vector on each call, so callers may change it freely.
     */
    public Vector2 getStageLocation(Actor actor) {
        return actor.localToStageCoordinates(new Vector2(0, 0));
    }

    /**
     * Returns without scheduling when no card widget has that name. Otherwise, after time seconds,
     * it plays the looping tap at half scale, 300 right of and 50 above the card's lower-left
     * corner as it stands when the task runs.
     */
    public void suggestTappingOnCard(final String cardName, float time) {
        final AbilityCardWidget cardActor = BattleCards.API().UI().getBattleUI().getCardActor(cardName);

        if (cardActor == null) return;

        startSuggestion(new Timer.Task() {
            @Override
            public void run() {
                Vector2 pos = getStageLocation(cardActor);

                tapTapSpine.setVisible(true);

                tapTapSpine.setScale(0.5f);
                tapTapSpine.setPosition(pos.x + 300, pos.y + 50);
                tapTapSpine.playAnim("tap-loop", true);
            }
        }, time);


    }

    public void suggestMoveTowardsOpponent() {
        suggestMoveTowardsTarget(BattleCards.API().Data().getOpponentTile());
    }

    public void suggestMoveTowardsTarget(Tile tile) {
        int direction = suggestDirection(BattleCards.API().Data().getPlayerTile(), tile);
        suggestMove(direction);
    }

    /**
     * Four arrows slide from the centre of the player's tile toward 0, 90, 180 and 270 degrees,
     * 100 units sideways or 120 up or down, over 0.3 s. The one matching dir turns white and
     * drifts 20 more units that way, and the others stay red and fade out over 0.5 s. An unknown
     * dir highlights index 1 with no drift.
     */
    public void showPossibleMoveIntents(int dir) {
        //add 4 intents on the tile
        TileView tile = BattleCards.API().Data().getPlayerTileView();

        float nudgeX = 0;
        float nudgeY = 0;
        int hardIndex = 0;
        // hardIndex is the loop index whose angle matches the code: 16 gives index 0 at 0 degrees,
        // 2 gives 1 at 90, 8 gives 2 at 180 and 4 gives 3 at 270.
        switch (dir) {
            case 2:
                nudgeY = 20;
                hardIndex = 1;
                break;
            case 4:
                nudgeY = -20;
                hardIndex = 3;
                break;
            case 8:
                nudgeX = -20;
                hardIndex = 2;
                break;
            case 16:
                nudgeX = 20;
                hardIndex = 0;
                break;
            default:
                hardIndex = 1;
                break;
        }

        for (int i = 0; i < 4; i++) {
            Image intent = new Image(BattleCards.API().Resources().getRegion("intent-arrow"));
            intent.setColor(Color.RED);
            possibleMovesIndicators.add(intent);
            float angle = 90 * i;
            intent.setRotation(angle - 90);
            // The origin sits at the bottom centre, so the arrow turns around its base; its
            // rotation lags its movement angle by 90 degrees.
            intent.setOrigin(intent.getWidth() / 2f, 0);
            intent.setScale(1);
            final Vector2 tilePos = getStageLocation(tile);
            tilePos.x += tile.getWidth() / 2f;
            tilePos.y += tile.getHeight() / 2f;
            intent.setPosition(tilePos.x - intent.getWidth() / 2.0f, tilePos.y);

            intent.addAction(moveTo(tilePos.x + MathUtils.cosDeg(angle) * 100f - intent.getWidth() / 2.0f,
                    tilePos.y + MathUtils.sinDeg(angle) * 120f, 0.3f, Interpolation.swingOut));

            intent.addAction(fadeIn(0.05f));

            if (i == hardIndex) {
                // get(i) is this same intent only when the list was empty on entry, as it is after
                // removePossibleMoveIntents.
                possibleMovesIndicators.get(i).setColor(Color.WHITE);
                intent.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(nudgeX, nudgeY, 0.75f, Interpolation.slowFast));
            } else {
                intent.addAction(sequence(fadeOut(0.5f)));
            }

            addActor(intent);
        }
    }

    /**
     * Picks the axis with the larger difference, with ties going to columns. More row change gives
     * 2 for a lower or equal target row and 4 otherwise; else 16 for a higher column and 8
     * otherwise. For example, (3,3) to (1,4) gives dirY -2 and dirX 1, so 2, and equal tiles give
     * 8.
     */
    private int suggestDirection(Tile tile, Tile tile2) {
        int dirY = tile2.getRow() - tile.getRow();
        int dirX = tile2.getCol() - tile.getCol();

        if (Math.abs(dirY) > Math.abs(dirX)) {
            if (dirY <= 0) {
                return 2;
            } else {
                return 4;
            }
        } else {
            if (dirX > 0) {
                return 16;
            } else {
                return 8;
            }
        }
    }

    /**
     * Column moves put the icon below the tile centres, and every other code puts it to the right.
     */
    public int getSuggestionAlignment(int direction) {
        switch (direction) {
            case 8:
            case 16:
                return Align.bottom;
            default:
                return Align.right;
        }
    }
}
