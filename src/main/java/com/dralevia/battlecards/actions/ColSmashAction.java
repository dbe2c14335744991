/*
 * Animates a column smash on the target tile: a sound and a particle effect at the tile's center,
 * a small dip, a camera shake, a fast fling upward past the top row, a jump to just below the
 * board and a slide back to the starting Y, after which the queue is told the action is complete.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.utils.EffectActor;
import com.dralevia.battlecards.view.TileView;

public class ColSmashAction extends BulkAction {

    /**
     * Scratch vector reused for the coordinate conversion.
     */
    Vector2 tmp = new Vector2();

    @Override
    public void execute() {
        JsonValue targetCoords = data.get("target");
        int r = targetCoords.getInt("r");
        int c = targetCoords.getInt("c");

        Tile tile = BattleCards.API().Data().getTile(r, c);
        final TileView view = BattleCards.API().Game().getTileView(tile);

        // Height from this row to the top plus a margin, e.g. ROW_COUNT 5, r 2 and height 100 give
        // 3 * 100 + 20 = 320.
        final float verticalDistance = ((BattleCards.API().Data().ROW_COUNT - r) * view.getHeight()) + 20;
        final float startY = view.getY();
        // Stops earlier animations on the view so they do not fight this sequence; startY is read
        // just before.
        view.clearActions();

        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.ABILITY_SMASH);

        final EffectActor effect =
            BattleCards.API().Effects().playGameEffect("particle-game-col-smash", 0, 0, 1);

        // Tile center in local coordinates, converted to stage coordinates for the effect's first
        // dynamic value.
        tmp.set(view.getWidth()/2f, view.getHeight()/2f);
        view.localToStageCoordinates(tmp);

        effect.getScope().setDynamicValue(0, tmp);

        // The upward move adds 10 to cancel the dip plus 70 more, so with the 320 above the tile
        // rises 400 in 0.15 seconds; moveTo uses the X read when the sequence is built.
        view.addAction(Actions.sequence(
            Actions.moveBy(0, -10, .2f, Interpolation.exp5Out),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    // shake
                    BattleCards.API().Game().shakeCamera(7, 40, .8f);
                }
            }),
            Actions.moveBy(0, verticalDistance + 10 + 70, .15f), // smash upwards
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    // its smashed
                    view.setY(-view.getHeight());
                }
            }),
            Actions.moveTo(view.getX(), startY, 0.1f, Interpolation.pow2Out),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    ActionQue.getInstance().notifyActionComplete(ColSmashAction.this);
                }
            })
        ));
    }
}
