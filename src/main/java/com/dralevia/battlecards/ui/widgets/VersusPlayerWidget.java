/*
 * Ribbon panel naming a player and clan for one side of a match: a blue ribbon for Type.BLUE and
 * red otherwise. The player name sits above the clan name, both pulled upward by negative padding.
 * setData replaces both texts, and setNoClan restores the no-clan text.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.GameColors;

public class VersusPlayerWidget extends Table {

	private IntLabel playerLabel;
	private IntLabel clanLabel;

	public VersusPlayerWidget(Type type) {
		build(type);
	}

	private void build(Type type) {
		String ribbonRegion = "red-ribbon";
		// Every type other than BLUE keeps the red ribbon.
		if(type == Type.BLUE) {
			ribbonRegion = "blue-ribbon";
		}
		setBackground(BattleCards.API().Resources().obtainDrawable(ribbonRegion));
		playerLabel = new IntLabel("Test Name", BattleCards.API().Resources().getLabelStyle("selawk60"));
		clanLabel = new IntLabel(I18NKeys.NO_CLAN, BattleCards.API().Resources().getLabelStyle("selawk43"));
		clanLabel.setColor(GameColors.CARD_TEXT_LIGHT);

		// Negative top padding pulls each label up onto the ribbon art.
		add(playerLabel).center().padTop(-37);
		row();
		add(clanLabel).center().padTop(-15);
	}

	public void setData(String playerName, String clanName) {
		playerLabel.setText(playerName);
		clanLabel.setText(clanName);
	}

	public void setNoClan() {
		clanLabel.setText(I18NKeys.NO_CLAN);
	}

	public enum Type {
		RED, BLUE
	}
}
