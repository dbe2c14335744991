/*
 * Finds the tile whose view centre lies nearest a screen point. The point is converted to stage
 * coordinates and the view of every tile in the game data is collected. The view with the smallest
 * squared distance is mapped back to its tile; the result is null when no tile has a view.
 */
package com.dralevia.battlecards.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.view.TileView;

import java.util.Iterator;

public class TileSelectUtils {

	private static Array<TileView> tmpTiles = new Array<>();
	private static Vector2 tmpVec = new Vector2();
	public static Tile getClosestTileAtScreenXY(float screenX, float screenY) {
		tmpTiles.clear();
		BattleCards.API().Game().getStage().screenToStageCoordinates(tmpVec.set(screenX, screenY));
		// Copied out because tmpVec is overwritten with each view's centre in the loop below.
		float posX = tmpVec.x;
		float posY = tmpVec.y;

		Iterator iterator = BattleCards.API().Data().getTiles().iterator();
		while (iterator.hasNext()) {
			Tile tile = (Tile) iterator.next();
			tmpTiles.add(BattleCards.API().Game().getTileView(tile));
		}

		TileView closest = null;
		float minDst = Float.MAX_VALUE;
		for (TileView tile: tmpTiles) {
			if(tile == null) continue;
			tile.localToStageCoordinates(tmpVec.set(tile.getWidth() / 2, tile.getHeight() / 2));
			float distance2 = tmpVec.dst2(posX, posY);

			if(distance2 < minDst) {
				minDst = distance2;
				closest = tile;
			}
		}

		if(closest != null) {
			return BattleCards.API().Game().getTileByView(closest);
		} else {
			return null;
		}
	}
}
