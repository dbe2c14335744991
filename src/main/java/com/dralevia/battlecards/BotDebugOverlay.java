/*
 * Draws a debug overlay above the battle board from the bot data that GameLifecycle keeps: a pink
 * box over GameLifecycle.targetHighlightTile, a cyan line from the opponent's tile centre to the
 * bot's target cell, a 100-unit white line for the bot's direction, and the bot's debug strings
 * over a translucent black box. It reads gameStarted, tmp, stage and the botTarget fields of the
 * shared GameLifecycle, and uses tmp as its own scratch vector. Shapes are drawn with a
 * ShapeRenderer between ending and restarting the stage's batch.
 */
package com.dralevia.battlecards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.utils.MiscUtils;
import com.dralevia.battlecards.view.TileView;

class BotDebugOverlay extends Table {
	final GameLifecycle gameLifecycle;
	private ShapeRenderer shapeRenderer = new ShapeRenderer();
	/**
	 * Bounds of the text box. They only grow, from the text drawn in earlier frames, starting at x
	 * 0..0 and y 2000..2000, so the box covers the widest list seen so far.
	 */
	private float minX;
	private float minY = 2000;
	private float maxX;
	private float maxY = 2000;

	BotDebugOverlay (GameLifecycle gameLifecycle) {
		super();
		this.gameLifecycle = gameLifecycle;
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (!gameLifecycle.gameStarted) return;

		// The batch and the ShapeRenderer cannot draw at the same time, so the batch is ended here
		// and begun again before the text, which leaves it begun as the caller expects.
		batch.end();

		if (GameLifecycle.targetHighlightTile != null) {
			TileView tileView = gameLifecycle.getTileView(GameLifecycle.targetHighlightTile);
			shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
			shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			shapeRenderer.setColor(Color.PINK);

			// Converting the tile's centre and then stepping back half a size gives the tile's
			// lower-left corner in stage coordinates.
			gameLifecycle.tmp.set(tileView.getWidth() / 2, tileView.getHeight() / 2);
			tileView.localToStageCoordinates(gameLifecycle.tmp);

			shapeRenderer.rect(gameLifecycle.tmp.x - tileView.getWidth() / 2, gameLifecycle.tmp.y - tileView.getHeight() / 2, tileView.getWidth(),
				tileView.getHeight());

			shapeRenderer.end();
		}

		TileView tileView = BattleCards.API().Game().getTileView(BattleCards.API().Data().getOpponentTile());

		gameLifecycle.tmp.set(tileView.getWidth() / 2, tileView.getHeight() / 2);
		tileView.localToStageCoordinates(gameLifecycle.tmp);

		shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

		float tileViewX = gameLifecycle.tmp.x;
		float tileViewY = gameLifecycle.tmp.y;

		int colCount = BattleCards.API().Data().COL_COUNT;
		int rowCount = BattleCards.API().Data().ROW_COUNT;

		float boardWidth = gameLifecycle.stage.getWidth();
		float boardHeight = gameLifecycle.stage.getHeight();

		float tileWidth = tileView.getWidth() + 5;
		float tileHeight = tileView.getHeight() + 5;

		// This is the same grid formula that onGameConfigReceived uses to place tiles, applied to
		// botTargetCol and botTargetRow with a 5-unit gap. For example, with a stage 1080 wide, 5
		// columns and 170-wide tiles, column 2 gives 2*175 + (1080 - 875)/2 = 452.5.
		float botTileX = gameLifecycle.botTargetCol * (tileWidth) + (boardWidth - colCount * (tileWidth)) / 2;
		float botTileY = boardHeight - (gameLifecycle.botTargetRow + 1) * (tileHeight) - (boardHeight - rowCount * (tileHeight)) / 2 + 80;

		gameLifecycle.tmp.set(botTileX, botTileY);


		shapeRenderer.setColor(Color.CYAN);
		shapeRenderer.line(tileViewX, tileViewY, gameLifecycle.tmp.x, gameLifecycle.tmp.y);

		float angle = MiscUtils.angleFromIntDirection(gameLifecycle.botTargetDir);

		gameLifecycle.tmp.set(1, 0);
		gameLifecycle.tmp.rotateDeg(angle);
		gameLifecycle.tmp.scl(100);

		shapeRenderer.setColor(Color.WHITE);
		shapeRenderer.line(tileViewX, tileViewY, tileViewX + gameLifecycle.tmp.x, tileViewY + gameLifecycle.tmp.y);

		shapeRenderer.end();

		// The colour is set before begin so the 0.4-alpha black applies to the fill. Blending must
		// be on, or the box would be drawn opaque.
		shapeRenderer.setColor(0, 0, 0, 0.4f);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		Gdx.gl.glEnable(GL20.GL_BLEND);

		// This rect uses the bounds from the previous frame, so on the first frame with strings it
		// has zero area. With three strings the bounds become x 0..750 and y 1850..2000.
		shapeRenderer.rect(minX, minY, maxX - minX, maxY - minY);
		shapeRenderer.end();

		batch.begin();
		BitmapFont font = BattleCards.API().Resources().getLabelStyle("selawk30-flat").font;
		// Lines go downward from y 2000, 50 units apart. Each line pushes the box bounds to cover
		// it plus one 50-unit line below.
		float y = 2000.0f;
		for (String debugString : gameLifecycle.botDebugStrings) {
			font.draw(batch, debugString, 0, y);
			minX = Math.min(minX, 0);
			minY = Math.min(minY, y - 50);
			maxX = Math.max(maxX, 750);
			maxY = Math.max(maxY, y);
			y -= 50;
		}
	}
}
