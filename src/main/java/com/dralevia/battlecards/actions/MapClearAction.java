/*
 * Clears the board tile by tile: each tile view is reloaded with null 0.03 seconds after the
 * previous one, and a Timer completes the action 0.4 seconds after the last reload is due. It
 * needs no payload, so it extends Action directly.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.view.TileView;

public class MapClearAction extends Action {

    @Override
    public void execute() {
        final Array<Tile> tiles = BattleCards.API().Data().getTiles();
        for(int i = 0; i < tiles.size; i++) {
            final TileView tileView = BattleCards.API().Game().getTileView(tiles.get(i));
            tileView.addAction(Actions.sequence(
                Actions.delay(0.03f * i),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        tileView.reload(null);
                    }
                })
            ));
        }

        // For 25 tiles the last reload starts at 0.72 seconds and completion comes at 0.75 + 0.4 =
        // 1.15 seconds.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                ActionQue.getInstance().notifyActionComplete(MapClearAction.this);
            }
        }, 0.03f * tiles.size + 0.4f);
    }

    @Override
    public void reset() {

    }
}
