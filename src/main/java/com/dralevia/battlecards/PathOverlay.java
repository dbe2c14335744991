/*
 * Draws the current tap-movement path as circles of radius 100 over the board, one per path
 * segment, while a game is running. It reads gameStarted, pathCalculator and the shared tmp vector
 * from GameLifecycle, and ends and restarts the stage's batch around its ShapeRenderer pass.
 */
package com.dralevia.battlecards;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.systems.tapmovement.PathCalculator;
import com.dralevia.battlecards.view.TileView;

class PathOverlay extends Table {
	final GameLifecycle gameLifecycle;
	private ShapeRenderer shapeRenderer = new ShapeRenderer();

	PathOverlay (GameLifecycle gameLifecycle) {
		super();
		this.gameLifecycle = gameLifecycle;
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (!gameLifecycle.gameStarted) return;

		batch.end();

		if (gameLifecycle.pathCalculator.hasPath()) {
			shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
			shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

			Array<PathCalculator.PathSegment> path = gameLifecycle.pathCalculator.getPath();
			int currentIndex = gameLifecycle.pathCalculator.getCurrentIndex();

			// The counter goes up for every segment, including those with no tile view, so it
			// stays aligned with getCurrentIndex.
			int i = 0;
			for (PathCalculator.PathSegment pathSegment : path) {
				// Segments hold x as the column and y as the row, and getTileView takes the row
				// first.
				TileView tileView = BattleCards.API().Data().getTileView(pathSegment.getY(), pathSegment.getX());
				if (tileView != null) {
					gameLifecycle.tmp.set(tileView.getWidth() / 2, tileView.getHeight() / 2);
					tileView.localToStageCoordinates(gameLifecycle.tmp);

					// The last segment is blue whatever the index, the segment at the current
					// index is yellow, and the rest are white.
					if (pathSegment.isEnd()) {
						shapeRenderer.setColor(0, 0, 1, 1);
					} else {
						if (i == currentIndex) {
							shapeRenderer.setColor(1, 1, 0, 1);
						} else {
							shapeRenderer.setColor(1, 1, 1, 1);
						}
					}

					shapeRenderer.circle(gameLifecycle.tmp.x, gameLifecycle.tmp.y, 100);
				}
				i++;
			}

			shapeRenderer.end();
		}

		batch.begin();
	}
}
