/*
 * Shows a level-up screen: a banner, an experience icon with the new level stacked over it, and a
 * button set in a framed panel. Clicking the frame or the tiled background calls closePage, which
 * returns to the main page and then runs onPageClose. Opening disables the top bar's menu button.
 * Closing re-enables it, refreshes the gem value and fires a LevelUpAnimationFinishedEvent.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.LevelUpAnimationFinishedEvent;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

public class LevelUpPage extends RhombusPage {

	/**
	 * Assigned in build, which Page's constructor runs before this class's field initializers. The
	 * field has no initializer, so the label created in build survives construction.
	 */
	private IntLabel levelLabel;


	@Override
	protected void build () {
		super.build();

		Label banner = new IntLabel(I18NKeys.LEVEL_UP, BattleCards.API().Resources().getLabelStyle("selawk60"));
		Image spark = new Image(BattleCards.API().Resources().obtainDrawable("ic-exp-big"));
		spark.setScaling(Scaling.fit);
		spark.setOrigin(Align.center);
		spark.setScale(1.25f);

		levelLabel = new IntLabel("12", BattleCards.API().Resources().getLabelStyle("selawk60"));
		levelLabel.setAlignment(Align.center);

		TextButton button = new TextButton(I18NKeys.HOORAY, "to-arms");
		button.pad(5,25,5,25);

		banner.setFontScale(1.9f);
		button.getLabel().setFontScale(1.3f);
		levelLabel.setFontScale(1.4f);

		Table frame = new Table();
		frame.setBackground(BattleCards.API().Resources().obtainDrawable("to-arms-panel"));
		frame.add(button).pad(13,16,17,16);

		// The listener sits on the whole frame rather than only the button, so a click anywhere on
		// the panel closes the page.
		frame.addListener(new ClickListener(){
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				closePage();
			}
		});

		container.add(banner).padBottom(115);
		container.row();
		container.stack(spark, levelLabel).padBottom(300);
		container.row();
		container.stack(frame);


		// background comes from RhombusPage and fills the page, so clicks outside the content also
		// close it.
		background.addListener(new ClickListener(){
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				closePage();
			}
		});
	}

	public void setLevel(int newLevel){
		// Shows the level after newLevel: setLevel(11) displays 12.
		levelLabel.setText(newLevel + 1);
	}


	@Override
	public boolean hasCurrencyAndXPWidget () {
		return false;
	}

	@Override
	public void onPageClose () {
		BattleCards.API().UI().getCurrencyAndXPWidget().getGemWidget().updateValue(true, true);

		BattleCards.API().UI().getCurrencyAndXPWidget().getMenuButton().setDisabled(false);

		EventManager.getInstance().fireEvent(EventManager.getInstance().obtainEvent(LevelUpAnimationFinishedEvent.class));
	}

	@Override
	public void onPageOpen () {
		BattleCards.API().UI().getCurrencyAndXPWidget().getMenuButton().setDisabled(true);
	}
}
