/*
 * In debug builds plays a short trail effect where a tap was reported; other builds only complete
 * the action.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.dralevia.battlecards.BATTLECARDS_BUILD;
import com.dralevia.battlecards.BattleCards;

public class DebugTapAction extends BulkAction {

    Vector2 tmp = new Vector2();

    @Override
    public void execute() {
        /* Only function in debug builds */
        if(BATTLECARDS_BUILD.isDebugMode()) {
            float percentageX = data.getFloat("x");
            float percentageY = data.getFloat("y");

            // x and y are fractions of the screen: 0.5 on a 1080 pixel wide screen gives 540.
            float screenX = percentageX * Gdx.graphics.getWidth();
            float screenY = percentageY * Gdx.graphics.getHeight();

            // screenToLocalCoordinates converts y-down screen pixels into the effect container's
            // space.
            BattleCards.API().UI().getEffectContainer().screenToLocalCoordinates(tmp.set(screenX, screenY));

            BattleCards.API().Effects().playUIEffect("particle-ui-simple-trail", tmp.x, tmp.y, 0.1f);
        }


        ActionQue.getInstance().notifyActionComplete(this);
    }

}
