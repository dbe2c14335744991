/*
 * A chat bubble for a friendly battle challenge, with two layouts. The main view lets other
 * members accept the challenge, while the private view, shown to the player who posted it, offers
 * a cancel button and a clickable avatar. setFromJson picks the view by comparing the poster's id
 * to the local player's id. It also starts a timer in the UI timer manager, which act reads each
 * frame to show how long ago the challenge was posted. Opening the private view disables the main
 * page tabs, and the cancel and battle buttons enable them again.
 */
package com.dralevia.battlecards.ui.widgets.clans.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.buttons.FriendlyBattleButton;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

import java.util.UUID;

public class FriendlyBattleMessageBubble extends AbstractBubble {

	/**
	 * MAIN is the challenge as other members see it; PRIVATE is the poster's own waiting panel.
	 */
	public enum View {
		MAIN,
		PRIVATE

	}

	private String messageId;
	/**
	 * Key for this bubble's timer in the UI timer manager.
	 */
	private UUID timerID;
	private IntLabel nameLabel;
	private FriendlyBattleButton battleButton;
	private Table bubble;
	private IntLabel timeLabel;
	private TextButton cancelButton;

	public void enableBattleButton () {
		battleButton.setEnabled(true);
	}

	public void disableBattleButton () {
		battleButton.setEnabled(false);
	}

	/**
	 * Both layouts are built up front, and setView swaps which one sits inside bubble.
	 */
	Table mainView, privateView;

	public String requesterId;

	@Override
	protected void build () {

		// The null check keeps the same timer id if build runs again.
		if (timerID == null) {
			timerID = UUID.randomUUID();
		}

		mainView = buildMainTable();
		privateView = buildPrivateTable();

		bubble = new Table();

		setView(View.MAIN);

		add(bubble).grow();

		// Must run after both tables are built, since battleButton and cancelButton are created
		// there.
		setListeners();

	}

	private void setListeners () {
		battleButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
				// Clicks do nothing while a join request is already pending.
				if (!BattleCards.API().Network().isRequestedJoinFriendlyBattle()) {
					// request join
					if (BattleCards.API().Game().getUserData().isDeckFull()) {
						// With a full deck, the tabs are re-enabled and a join is sent for this
						// message's id. Otherwise the confirm dialog sends the player to the deck
						// tab.
						BattleCards.API().UI().getMainPage().enableAllTabs();
						BattleCards.API().Network().joinFriendlyBattle(getMessageId());
					} else {
						BattleCards.API().UI().Dialogs().showConfirmDialog(I18NKeys.DECK_IS_NOT_COMPLETE, I18NKeys.COMPLETE_YOUR_DECK_BEFORE_STARTING_NEW_BATTLE, new Runnable() {
							@Override
							public void run () {
								BattleCards.API().UI().setPageMain();
								BattleCards.API().UI().getMainPage().setDeckPage();
							}
						});
					}
				}
			}
		});

		cancelButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Clears the pending message id set by setFromJson and re-enables the tabs that
				// the private view disabled, then asks the network layer to cancel.
				BattleCards.API().Game().setPendingFriendlyBattleMessageId(null);
				BattleCards.API().UI().getMainPage().enableAllTabs();
				BattleCards.API().Network().cancelFriendlyBattleMessage(getMessageId());
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);

			}
		});
	}

	private Table buildPrivateTable () {
		Table containerTable = new Table();

		containerTable.setBackground(BattleCards.API().Resources().obtainDrawable("msg-panel-blue"));

		containerTable.pad(20);

		// creating sub tables

		// add players avatar
		Image iconImage = new Image(BattleCards.API().Resources().obtainDrawable(
			BattleCards.API().UI().getMainPage().getBattlePage().getCurrentCharacterIconName()));

		// The avatar starts as the battle page's current character; each click advances to the
		// next character and reloads the image.
		iconImage.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				BattleCards.API().UI().getMainPage().getBattlePage().nextCharacter();
				iconImage.setDrawable(BattleCards.API().Resources().obtainDrawable(
					BattleCards.API().UI().getMainPage().getBattlePage().getCurrentCharacterIconName()));
			}
		});
		IntLabel playerName = new IntLabel(I18NKeys.YOU, BattleCards.API().Resources().getLabelStyle("selawk43"));
		IntLabel actionLabel = new IntLabel(I18NKeys.LOOKING_FOR_A_BATTLE, BattleCards.API().Resources().getLabelStyle("selawk43"));

		Table infoTable = new Table();

		infoTable.add(playerName).left().expandX();
		infoTable.row();
		infoTable.add(actionLabel).left().expandX();

		cancelButton = new TextButton(I18NKeys.CANCEL, "btn-red");

		containerTable.add(iconImage).expand().left().padLeft(20);
		containerTable.add(infoTable).growX().padTop(-12).padLeft(35);
		containerTable.add(cancelButton).width(206).padRight(20);

		return containerTable;
	}

	private Table buildMainTable () {

		Table containerTable = new Table();
		Table mainTable = new Table();

		mainTable.setBackground(BattleCards.API().Resources().obtainDrawable("msg-buble-right"));

		// creating sub tables
		Table topTable = new Table();
		Table middleTable = new Table();
		Table bottomTable = new Table();

		nameLabel = new IntLabel("Sample Player", BattleCards.API().Resources().getLabelStyle("selawk43-flat"));
		IntLabel clanRoleLabel = new IntLabel(I18NKeys.CLAN_ROLE_MODERATOR, BattleCards.API().Resources().getLabelStyle("selawk43-flat"));
		IntLabel msgLabel = new IntLabel(I18NKeys.A_NEW_BATTLE_CHALLENGE, BattleCards.API().Resources().getLabelStyle("selawk30-flat"));
		msgLabel.setAlignment(Align.left);

		timeLabel = new IntLabel(I18NKeys.X_AGO, BattleCards.API().Resources().getLabelStyle("selawk30-flat"));

		nameLabel.setColor(Color.valueOf("358cee"));
		clanRoleLabel.setColor(Color.valueOf("8419bc"));
		msgLabel.setColor(Color.valueOf("444350"));
		timeLabel.setColor(Color.valueOf("9392a0"));

		// build structure
		containerTable.add(mainTable).right().width(780).expandX();
		mainTable.add(topTable).growX().pad(20).padLeft(25).padTop(10);
		mainTable.row();
		mainTable.add(middleTable).growX().pad(20).padTop(5).padBottom(5).padLeft(25);
		mainTable.row();
		mainTable.add(bottomTable).growX().padRight(20);
		mainTable.row();

		topTable.add(nameLabel);
		topTable.add().expandX();
		topTable.add(clanRoleLabel).padRight(30);

		middleTable.add(msgLabel).width(700).expandX();
		middleTable.row();
		// battleButton is created inline here, and setListeners and setView both depend on it.
		middleTable.add(battleButton = new FriendlyBattleButton()).padTop(20);


		bottomTable.add().expandX();
		bottomTable.add(timeLabel).pad(30).padTop(10);

		return containerTable;

	}

	private void setView (View view) {
		// Removes whichever view was shown before, so only one layout is ever in bubble; both stay
		// built for later swaps.
		bubble.clearChildren();

		Table toBeAdded;
		if (view == View.MAIN) {
			// While a friendly battle request is already outstanding, the accept button is
			// disabled.
			if (BattleCards.API().Network().haveFriendlyBattleRequest) {
				battleButton.setEnabled(false);
			}
			toBeAdded = mainView;
		}
		else {
			// The poster's own view locks the main page tabs; the cancel button's listener unlocks
			// them.
			BattleCards.API().UI().getMainPage().disableAllTabs();
			toBeAdded = privateView;
		}
		bubble.add(toBeAdded).grow().pad(40);
	}


	@Override
	public String getMessageId () {
		return messageId;
	}

	@Override
	public Label getPlayerNameLabel () {
		return nameLabel;
	}

	@Override
	public void setFromJson (JsonValue json) {

		super.setFromJson(json);
		nameLabel.setText(json.getString("name"));

		requesterId = json.getString("userId");

		messageId = json.getString("_id");
		// When the poster is the local player, the message id is recorded as the pending challenge
		// and the private view is shown.
		if (json.getString("userId").equals(BattleCards.API().Network().getPlayerId())) {
			BattleCards.API().Game().setPendingFriendlyBattleMessageId(messageId);
			setView(View.PRIVATE);
		} else {
			setView(View.MAIN);
		}

		// time is the field inherited from the base bubble, which super.setFromJson may fill; the
		// passed timer counts from it.
		BattleCards.API().UI().getTimerManager().startOrUpdatePassedTimer(timerID, time);
	}

	@Override
	public void act (float delta) {
		super.act(delta);
		StringBuilder timeString = BattleCards.API().UI().getTimerManager().getTimeString(timerID);

		// Right after the timer starts, the string is shown as it is; after that it fills the
		// argument of the X_AGO message.
		if (BattleCards.API().UI().getTimerManager().isPassedTimerJustStarted(timerID)) {
			timeLabel.setText(timeString);
		} else {
			timeLabel.setArg(timeString);
		}
	}

	/**
	 * Removes this bubble's timer id from the timer manager, undoing the registration made in
	 * setFromJson.
	 */
	public void unregisterTimer () {
		BattleCards.API().UI().getTimerManager().unregisterTimer(timerID);
	}

	@Override
	public void setMessage (String msg) {
	}
}
