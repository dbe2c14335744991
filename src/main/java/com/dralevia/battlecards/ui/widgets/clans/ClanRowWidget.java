/*
 * A pressable row for one clan in a list, showing a rank image, the clan name and two stat bars
 * for members and trophies. setFromJson stores the JSON for later reads through getClanDataJson
 * and fills the labels through setData, with the member limit fixed at 50. Until one of the
 * setters is called, the row shows placeholder values.
 */
package com.dralevia.battlecards.ui.widgets.clans;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.PressableTable;

public class ClanRowWidget extends PressableTable {

	private IntLabel clanNameLabel;

	private ClanStatWidget clanMembersWidget;
	private ClanStatWidget clanTrophyWidget;
	/**
	 * Null until setFromJson is called; setData alone does not set it.
	 */
	private JsonValue clanData;

	public ClanRowWidget () {
		build();
	}

	private void build () {
		setBackground(BattleCards.API().Resources().obtainNewDrawable("clan-panel-small-round-corner"));

		Image image = new Image(BattleCards.API().Resources().obtainDrawable("player-rank"));

		clanNameLabel = new IntLabel("Example", BattleCards.API().Resources().getLabelStyle("selawk43"));
		clanNameLabel.setEllipsis(true);

		clanMembersWidget = new ClanStatWidget("ic-players");
		clanTrophyWidget = new ClanStatWidget("ic-guild-rank");

		clanMembersWidget.setText("49/50");
		clanTrophyWidget.setText("1290");

		Table row = new Table();
		row.add(image).padLeft(7).left();
		// width(0) with grow plus ellipsis makes a long name shrink and end in dots instead of
		// pushing the stat bars out of the row.
		row.add(clanNameLabel).padLeft(10).padBottom(20).left().width(0).grow();
		row.add(clanMembersWidget).right().padRight(60);
		row.add(clanTrophyWidget).right().padRight(10);
		add(row).pad(30).growX();
		pack();

		align(Align.center);
	}

	public void setClanName (String clanName) {
		clanNameLabel.setText(clanName);
	}

	/**
	 * For example, setData("Foo", 12, 50, 900) shows "Foo", "12/50" and "900".
	 */
	public void setData (String clanName, int members, int maxMembers, int tropies) {
		setClanName(clanName);
		clanMembersWidget.setText(members + "/" + maxMembers);
		clanTrophyWidget.setText(tropies + "");
	}

	public JsonValue getClanDataJson() {
		return clanData;
	}

	public void setFromJson (JsonValue jsonValue) {
		this.clanData = jsonValue;
		// Here "members" is read as an int count, and the max is fixed at 50.
		setData(jsonValue.getString("name") ,jsonValue.getInt("members"), 50, jsonValue.getInt("trophies"));
	}
}
