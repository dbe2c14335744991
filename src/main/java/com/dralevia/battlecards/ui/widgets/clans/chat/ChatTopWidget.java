/*
 * Builds the clan chat's header panel: the clan name with an online-now line on the left, and the
 * member-count and trophy stats on the right. The labels start with placeholder values until
 * setData and setOnlineNow fill in real ones.
 */
package com.dralevia.battlecards.ui.widgets.clans.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.clans.ClanStatWidget;

public class ChatTopWidget extends Table {
	private IntLabel clanNameLabel;
	private ClanStatWidget clanMembersWidget;
	private ClanStatWidget clanTrophyWidget;
	private IntLabel onlineNowLabel;

	public ChatTopWidget () {
		build();
	}

	private void build () {

		// Makes the header itself a hit target, so it catches input instead of letting it reach
		// actors beneath.
		setTouchable(Touchable.enabled);
		setBackground(BattleCards.API().Resources().obtainDrawable("top-panel-bg"));

		// content

		Table panel = new Table();
		panel.setBackground(BattleCards.API().Resources().obtainDrawable("clan-panel"));

		add(panel).grow().pad(30).padBottom(35).padTop(10).height(160);

		Image playerRank = new Image(BattleCards.API().Resources().obtainDrawable("player-rank"));

		// "Example" is placeholder text; the ellipsis cuts long clan names to the cell width.
		clanNameLabel = new IntLabel("Example", BattleCards.API().Resources().getLabelStyle("selawk43"));
		clanNameLabel.setEllipsis(true);

		clanMembersWidget = new ClanStatWidget("ic-players");
		clanTrophyWidget = new ClanStatWidget("ic-guild-rank");

		clanMembersWidget.setText("49/50");
		clanTrophyWidget.setText("1290");

		Table clanNameTable = new Table();

		Image icOnline = new Image(BattleCards.API().Resources().obtainDrawable("ic-online"));
		onlineNowLabel = new IntLabel(I18NKeys.ONLINE_NOW, BattleCards.API().Resources().getLabelStyle("selawk30-flat"));
		onlineNowLabel.setColor(Color.valueOf("#444350"));
		onlineNowLabel.setAlignment(Align.left);

		Table right = new Table();

		right.add(clanNameLabel).colspan(2).left().expandX().padTop(5);
		right.row();
		right.add(icOnline).padTop(10).size(30);
		right.add(onlineNowLabel).expandX().left().padLeft(10).padTop(5);

		clanNameTable.add(playerRank).padLeft(7).left();

		// width(0) with grow makes this column take only the space left over after the stat
		// widgets, so a long clan name is cut by the ellipsis rather than pushing the stats aside.
		clanNameTable.add(right).padLeft(10).padBottom(20).left().width(0)
				.grow()
		;

		clanNameTable.add(clanMembersWidget).right().padRight(60);
		clanNameTable.add(clanTrophyWidget).right().padRight(10);

		panel.add(clanNameTable).pad(30).growX();

	}

	/**
	 * Members show as "members/max"; for example, 49 and 50 give "49/50". Trophies show as a plain
	 * number.
	 */
	public void setData (String clanName, int members, int maxMembers, int trophies) {
		clanNameLabel.setText(clanName);
		clanMembersWidget.setText(members + "/" + maxMembers);
		clanTrophyWidget.setText(String.valueOf(trophies));
	}

	/**
	 * Hands the count to the localized online-now label as its argument.
	 */
	public void setOnlineNow (int online) {
		onlineNowLabel.setArg(online);
	}
}
