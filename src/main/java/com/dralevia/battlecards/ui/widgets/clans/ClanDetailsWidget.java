/*
 * A clan panel with a flag, a rank stat, the name, the description and the member count. Its
 * bottom bar holds a settings button and a join or leave button, which share one stacked cell.
 * setFrom stores the clan JSON, fills the labels and picks join or leave by searching the members
 * for the current player's id. setRole shows settings only for admins, and setAction toggles the
 * buttons directly. The join listener reads the JSON stored by setFrom, so setFrom must run before
 * a join click is handled.
 */
package com.dralevia.battlecards.ui.widgets.clans;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.UserClanRole;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.ui.widgets.buttons.IconButton;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

import java.util.Locale;

public class ClanDetailsWidget extends Table {


	private ClanStatWidget clanStatWidget;

	private IntLabel membersCountLabel;
	private IntLabel descriptionLabel;
	private IntLabel titleLabel;

	private TextButton joinButton;
	private TextButton leaveButton;
	private IconButton settingsButton;

	/**
	 * Null until setFrom is called; the join listener dereferences it.
	 */
	private JsonValue clanData;

	public ClanDetailsWidget () {
		build();
	}

	private void build () {

		Table top = buildTopTable();
		Table bottom = buildBottomTable();

		add(top).growX().top().expand().row();
		add().expand().row();
		// The empty expanding row between top and bottom pushes the bottom bar down to the panel's
		// lower edge.
		add(bottom).growX().pad(17).height(130).padTop(37).row();

		setBackground(BattleCards.API().Resources().obtainNewDrawable("clan-panel"));

		pack();
	}

	private Table buildRightPart () {
		Table table = new Table();

		titleLabel = new IntLabel("Title", BattleCards.API().Resources().getLabelStyle("selawk43"));
		titleLabel.setAlignment(Align.top);
		titleLabel.setEllipsis(true);
		descriptionLabel = new IntLabel("", BattleCards.API().Resources().getLabelStyle("selawk30-flat"));
		String text = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris";
		// Goes through the truncation in setDescription, so descriptionLabel must already exist at
		// this point, which it does from the line above.
		setDescription(text);
		descriptionLabel.setColor(GameColors.TEXT_DARK_GRAY);
		descriptionLabel.setAlignment(Align.topLeft);
		descriptionLabel.setWrap(true);

		table.add(titleLabel).top().center().expandX().row();
		// Using width(0) with grow lets the wrapping label take the cell's width instead of its
		// long unwrapped preferred width.
		table.add(descriptionLabel).width(0).grow().pad(20).padLeft(40);

		return table;
	}

	public void setDescription(String text) {
		// Texts longer than 140 chars are cut to their first 137 plus "...", giving exactly 140.
		// For example, 200 chars become 137 + 3. A text of exactly 140 is kept whole, and a null
		// text throws.
		if (text.length() > 140) {
			text = text.substring(0, 137) + "...";
		}

		descriptionLabel.setText(text);
	}

	private Table buildLeftPart () {
		Table table = new Table();

		Stack stack = new Stack();
		Image flag = new Image(BattleCards.API().Resources().obtainDrawable("clan-flag"));

		clanStatWidget = new ClanStatWidget("ic-guild-rank");

		Table moveTable = new Table();
		moveTable.add(flag).row();
		moveTable.add(clanStatWidget).padTop(40).padLeft(30).row();

		Table backup = new Table();
		stack.add(moveTable);
		stack.add(backup);

		table.add(stack).padLeft(44);

		return table;
	}

	private Table buildTopTable () {
		Table table = new Table();

		Table left = buildLeftPart();
		Table right = buildRightPart();
		// The negative top pad lifts the flag part above the row's top edge.
		table.add(left).padTop(-15).left().padLeft(6);
		table.add(right).padTop(40).padRight(20).grow();

		return table;
	}

	private Table buildBottomTable () {
		Table table = new Table();
		table.setBackground(BattleCards.API().Resources().obtainNewDrawable("dialog-bottom-panel"));

		Table membersTable = new Table();
		Table actionTable = new Table();

		Label title = new IntLabel("MEMBERS", BattleCards.API().Resources().getLabelStyle("selawk30-flat"));
		title.setColor(GameColors.TEXT_DARK_GRAY);
		membersCountLabel = new IntLabel("50/50", BattleCards.API().Resources().getLabelStyle("selawk43"));

		membersTable.add(title);
		membersTable.row();
		membersTable.add(membersCountLabel);
		membersTable.row();

		// Anonymous subclass whose instance initializer calls build with the drawable and icon
		// names once construction starts.
		settingsButton = new IconButton() {
			{
				build("btn-yellow", "ic-widget", -1, 15);
			}
		};

		settingsButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// The current dialog is hidden first, so the edit dialog replaces it rather than
				// stacking over it.
				BattleCards.API().UI().Dialogs().hideCurrentDialog();
				BattleCards.API().UI().Dialogs().showEditClanDialog();
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
			}
		});

		Stack stack = new Stack();
		leaveButton = new TextButton(I18NKeys.LEAVE);
		leaveButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Sends the leave request and closes the dialog straight away, without waiting for
				// a reply or asking to confirm.
				BattleCards.API().Network().leaveGuild();
				BattleCards.API().UI().Dialogs().hideCurrentDialog();
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
			}
		});

		// Uppercasing with Locale.ROOT keeps the result the same on every device locale, such as
		// one with Turkish dotless-i rules.
		joinButton = new TextButton(BattleCards.API().Lang().get(I18NKeys.JOIN_CLAN).toUpperCase(Locale.ROOT), "btn-yellow");
		joinButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// The JSON "type" is compared case-insensitively with the enum name "CLOSED". A
				// match opens the join-message dialog, and any other value joins straight away.
				if(clanData.getString("type").equalsIgnoreCase(ClanType.CLOSED.name())) {
					BattleCards.API().UI().Dialogs().showJoinGuildMessageDialog(clanData);
				} else {
					BattleCards.API().Network().joinGuild(clanData);
				}

				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
			}
		});

		// Both buttons sit on the same spot; visibility decides which one shows and takes clicks.
		stack.add(joinButton);
		stack.add(leaveButton);

		actionTable.add(settingsButton).padRight(20);
		actionTable.add(stack).height(100);

		table.add(membersTable).left().padLeft(37);
		table.add().expandX();
		table.add(actionTable).right().padRight(15);
		return table;
	}

	/**
	 * true shows leave and hides join, leaving settings as they were. false shows join and also
	 * hides settings.
	 */
	public void setAction (boolean play) {
		if (play) {
			joinButton.setVisible(false);
			leaveButton.setVisible(true);
		} else {
			joinButton.setVisible(true);
			leaveButton.setVisible(false);
			settingsButton.setVisible(false);
		}
	}

	public void setFrom (JsonValue jsonValue) {
		this.clanData = jsonValue;

		titleLabel.setText(jsonValue.getString("name"));

		// Set directly from the JSON, so the 140-char cut in setDescription is not applied here.
		descriptionLabel.setText(jsonValue.getString("description"));

		JsonValue members = jsonValue.get("members");
		// The limit is fixed at 50, so a clan with 12 entries in its "members" array shows
		// "12/50".
		membersCountLabel.setText(members.size+"/50");
		boolean inGuild = false;
		for(int i = 0; i < members.size; i++) {
			// Stops at the first entry whose "memberid" equals the current player's id.
			if(members.get(i).getString("memberid").equals(BattleCards.API().Network().getPlayerId())) {
				inGuild = true;
				break;
			}
		}

		// Settings visibility is not touched here; setRole handles it.
		leaveButton.setVisible(inGuild);
		joinButton.setVisible(!inGuild);
	}

	public void setRole (UserClanRole role) {
		if(role == UserClanRole.ADMIN) {
			settingsButton.setVisible(true);
		} else {
			settingsButton.setVisible(false);
		}
	}
}
