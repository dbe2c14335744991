/*
 * A chat bubble announcing a finished friendly battle, with a button to replay it. setFromJson
 * picks a tie or defeat message, fills in both player names, and stores the battle hash that the
 * replay button later uses.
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

public class FinishedFriendlyBattleMessageBubble extends AbstractBubble {
	private IconButton replayIcon;
	private IntLabel label;
	private String battleHash;

	@Override
	protected void build () {
		label = new IntLabel(BattleCards.API().Resources().getLabelStyle("selawk43"));
		label.setAlignment(Align.center);
		label.setEllipsis(true);

		// content
		Table contentTable = new Table();
		contentTable.setBackground(BattleCards.API().Resources().obtainNewDrawable("msg-panel-green"));

		contentTable.add(label).pad(15, 20, 30, 20).width(850).center();

		add(contentTable).grow().padLeft(40).padRight(40);

		// An anonymous subclass whose initializer block builds the button with its style and icon.
		replayIcon = new IconButton() {
			{
				build("btn-blue", "icon-replay", -1f, 20f);
			}
		};
		replayIcon.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				// Closes the open dialog before replaying the battle stored by setFromJson.
				BattleCards.API().UI().Dialogs().hideCurrentDialog();
				BattleCards.API().Game().replayBattle(battleHash);
			}
		});
		contentTable.add(replayIcon).width(150).growY();

	}

	@Override
	public void setMessage (String msg) {
		label.setText(msg);
	}

	@Override
	public void setFromJson (JsonValue jsonValue) {
		super.setFromJson(jsonValue);

		// A missing "tie" field counts as a tie, so only an explicit false shows the defeat
		// message.
		if (jsonValue.getBoolean("tie", true)) {
			label.setText(I18NKeys.GUILD_TIE_MESSAGE);
		} else {
			label.setText(I18NKeys.GUILD_DEFEATED_MESSAGE);
		}

		// Both player names go in as arguments of whichever localized message was chosen above.
		label.setArg(jsonValue.getString("playerOneName"), jsonValue.getString("playerTwoName"));
		battleHash = jsonValue.getString("battleHash");
	}

	@Override
	public Label getPlayerNameLabel () {
		return null;
	}
}
