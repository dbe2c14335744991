/*
 * A chat bubble announcing that two clan members are battling, with a button to spectate.
 * setFromJson fills the names into the localized message and keeps the two player ids, the room id
 * and the message id. The spectate button sends the two player ids and the room id to the network
 * layer.
 */
package com.dralevia.battlecards.ui.widgets.clans.chat;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.buttons.IconButton;

public class FriendlyBattleInProgressMessageBubble extends AbstractBubble {
	private IconButton spectateIcon;
	private IntLabel label;
	private String playerOneId;
	private String playerTwoId;
	private String messageId;
	private String roomId;

	@Override
	protected void build () {
		label = new IntLabel(I18NKeys.GUILD_BATTLING_NOW_MESSAGE, BattleCards.API().Resources().getLabelStyle("selawk43"));
		label.setAlignment(Align.center);
		label.setEllipsis(true);

		// content
		Table contentTable = new Table();
		contentTable.setBackground(BattleCards.API().Resources().obtainNewDrawable("msg-panel-green"));

		contentTable.add(label).pad(15, 20, 30, 20).width(850).center();

		add(contentTable).grow().padLeft(40).padRight(40);

		spectateIcon = new IconButton() {
			{
				build("btn-blue", "icon-replay", -1f, 20f);
			}
		};
		spectateIcon.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				// Uses the ids stored by setFromJson; until that has run, they are null.
				BattleCards.API().Network().sendBattleSpectateCommand(playerOneId, playerTwoId, roomId);
			}
		});
		contentTable.add(spectateIcon).width(150).growY();

	}

	@Override
	public String getMessageId () {
		return messageId;
	}

	@Override
	public void setMessage (String msg) {
		label.setText(msg);
	}

	@Override
	public void setFromJson (JsonValue jsonValue) {
		super.setFromJson(jsonValue);
		// The two names become arguments of the battling-now message set in build.
		label.setArg(jsonValue.getString("playerOneName"), jsonValue.getString("playerTwoName"));

		playerOneId = jsonValue.getString("playerOneId");
		playerTwoId = jsonValue.getString("playerTwoId");

		roomId = jsonValue.getString("roomId");
		// The server's "_id" field becomes the id returned by getMessageId.
		messageId = jsonValue.getString("_id");
	}

	@Override
	public Label getPlayerNameLabel () {
		return null;
	}
}
