/*
 * Shows the clan chat's bottom row of three buttons (card request, friendly battle, message), plus
 * a countdown that keeps the request button locked until a cooldown has passed since the last
 * request. The cooldown start comes from the PlayerAuthenticated event or from a direct
 * setLastRequestTime call. updateRequestTime then adds frame deltas and, once per whole second,
 * redraws the countdown and locks or unlocks the button. What the message button does is supplied
 * by the caller through the constructor's listener.
 */
package com.dralevia.battlecards.ui.widgets.clans.chat;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.PlayerAuthenticated;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.buttons.IconTextButton;

public class ChatActionBar extends Table implements IObserver {

	/**
	 * Cooldown length in milliseconds: 60*60*7*1000 = 25,200,000 ms, which is seven hours.
	 */
	private static float REQUEST_TIME = 60 * 60 * 7 * 1000;

	private IntLabel timeLabel;

	private IconTextButton requestBtn;
	private IconTextButton friendlyBattleBtn;
	private IconTextButton messageBtn;
	/**
	 * Seconds since the last card request. It is set from a timestamp and then advanced by frame
	 * deltas.
	 */
	private float timeInSecondsPassed;
	/**
	 * The last whole second for which the label was redrawn, so the text is rebuilt at most once
	 * per second.
	 */
	int oldTime = 0;
	/**
	 * Buffer reused for the countdown text and emptied after each use.
	 */
	StringBuilder timeString = new StringBuilder();

	public ChatActionBar (ClickListener messageButtonListener) {
		build(messageButtonListener);
		// Registration lets onPlayerAuth receive the PlayerAuthenticated event.
		EventManager.getInstance().registerObserver(this);
	}

	private void build (ClickListener listener) {
		defaults().space(30);

		requestBtn = new IconTextButton("ic-card-mini", "btn-green", I18NKeys.REQUEST);
		friendlyBattleBtn = new IconTextButton("ic-sword-mini", "btn-yellow", I18NKeys.BATTLE);
		messageBtn = new IconTextButton("ic-message", "btn-blue", I18NKeys.MESSAGE);


		Table reqTable = new Table();

		reqTable.add(timeLabel = new IntLabel("", BattleCards.API().Resources().getLabelStyle("selawk36"))).padBottom(20f).expandX().left().padLeft(10);
		reqTable.row();
		reqTable.add(requestBtn).size(321, 107);

		add(reqTable).expandX();

		requestBtn.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// A disabled button means the cooldown is running, so the dialog quotes the
				// label's current countdown text instead of opening the request dialog.
				if (requestBtn.isEnabled()) {
					BattleCards.API().UI().Dialogs().showRequestCardDialog();
					BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
				} else {
					BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.OUPSIE, I18NKeys.YOU_CAN_REQUEST_AGAIN_AFTER, timeLabel.getText().toString());
					timeString.replace(0, timeString.length(), "");
				}
			}
		});




		add(friendlyBattleBtn).size(321, 107).expand().bottom();

		friendlyBattleBtn.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// A friendly battle starts only with a full deck; otherwise the confirm dialog's
				// action takes the player to the main page's deck tab. The click sound plays in
				// both cases.
				if (BattleCards.API().Game().getUserData().isDeckFull()) {
					BattleCards.API().UI().getMainPage().disableAllTabs();
					BattleCards.API().Network().sendFriendlyBattleMessage();
				} else {
					BattleCards.API().UI().Dialogs().showConfirmDialog(I18NKeys.DECK_IS_NOT_COMPLETE, I18NKeys.COMPLETE_YOUR_DECK_BEFORE_STARTING_NEW_BATTLE, new Runnable() {
						@Override
						public void run () {
							BattleCards.API().UI().setPageMain();
							BattleCards.API().UI().getMainPage().setDeckPage();
						}
					});
				}
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);

			}
		});

		add(messageBtn).size(321, 107).expand().bottom();

		messageBtn.addListener(listener);
	}

	@EventHandler
	public void onPlayerAuth (PlayerAuthenticated event) {
		setLastRequestTime(event.getUserDataPacket().cardRequestTime);
	}

	/**
	 * Turns an epoch-millisecond timestamp into elapsed seconds; for example, a request 90,000 ms
	 * ago gives 90.0. Setting oldTime one below the elapsed whole seconds makes the next
	 * updateRequestTime call redraw at once.
	 */
	public void setLastRequestTime (long lastRequestTime) {
		timeInSecondsPassed = (System.currentTimeMillis() - lastRequestTime) / 1000f;
		oldTime = (int)timeInSecondsPassed - 1;

	}

	public void updateRequestTime (float delta) {

		timeInSecondsPassed += delta;

		if ((int)timeInSecondsPassed > oldTime) {
			oldTime = (int)timeInSecondsPassed;

			// lets update timer
			float timeMSLeft = (REQUEST_TIME / 1000f) - timeInSecondsPassed;
			// Once the cooldown has run out, the countdown is hidden and the button unlocked.
			if (timeMSLeft < 0) {
				timeLabel.setVisible(false);
				requestBtn.setEnabled(true);
			}
			else {
				// Example: 3725.4 s left gives hours 1 and minutes 2, shown as "01h 02m". 125.7 s
				// gives minutes 2 and seconds 5, shown as "02m 05s", and 42.3 s shows "42s".
				// Seconds are only shown when hours is 0, where subtracting the minutes alone is
				// enough.
				int hours = (int)(timeMSLeft / 3600f);
				int minutes = (int)((timeMSLeft - hours * 60 * 60) / 60f);
				int seconds = (int)(timeMSLeft - (minutes * 60));
				timeLabel.setVisible(true);
				requestBtn.setEnabled(false);

				if (hours > 0) {

					timeString.append("0").append(hours).append("h ");

					if (minutes <= 9) {
						timeString.append("0");
					}
					timeString.append(minutes).append("m");

				} else {
					if (minutes > 0) {

						if (minutes <= 9) {
							timeString.append("0");
						}
						timeString.append(minutes).append("m ");

						if (seconds <= 9) {
							timeString.append("0");
						}
						timeString.append(seconds).append("s");



					} else {
						if (seconds <= 9) {
							timeString.append("0");
						}
						timeString.append(seconds).append("s");
					}
				}
				timeLabel.setText(timeString.toString());
				timeString.replace(0, timeString.length(), "");


			}
		}
	}


}
