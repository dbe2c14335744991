/*
 * Adds a tiled, vignetted background beneath each page that extends it, and requires subclasses to
 * handle page opening.
 */
package com.dralevia.battlecards.ui.pages;

import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.ui.misc.RepeatableImage;

public abstract class RhombusPage extends Page {

	protected RepeatableImage background;


	@Override
	protected void build () {
		background = new RepeatableImage(BattleCards.API().Resources().getUIRegion("repeatable-bg"));
		background.setRepeat(true, true);
		background.setFillParent(true);
		background.setScale(2, 3);
		background.setVignette(true);
		// Added before super.build, so it is the first child and is drawn behind the container.
		addActor(background);

		super.build();
	}

	public abstract void onPageOpen();

}
