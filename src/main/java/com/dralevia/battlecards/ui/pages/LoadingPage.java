/*
 * Runs the loading screen shown while a battle is found or loaded: an idle character animation, a
 * status label and a cancel button, all placed by absolute stage coordinates. In loading mode a
 * 1.5 second timer holds the screen for a minimum time. isNowLoading reports whether that timer is
 * pending, and when it fires, a page given to registerNextPage is handed to the UI. Cancelling
 * either stops a replay and returns to the main page, or sends a cancel-battle command to the
 * network. Closing cancels the timer and forgets the registered page.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;
import com.dralevia.battlecards.utils.SpineActor;

public class LoadingPage extends RhombusPage {

	private SpineActor animation;
	private IntLabel indicatorLabel;
	private TextButton cancelButton;
	private Page nextPage;
	/**
	 * True means no minimum wait is pending; only setLoadingMode(false) sets it false.
	 */
	private boolean isMinLoadingComplete = true;
	private boolean isReplay;


	public void setReplay(boolean isReplay){
		this.isReplay = isReplay;
	}

	/**
	 * Runs on libGDX's Timer. If no page has been registered when it fires, it only clears the
	 * flag.
	 */
	private final Timer.Task minLoadingTask = new Timer.Task() {
		@Override
		public void run () {
			isMinLoadingComplete = true;
			if (nextPage != null) {
				BattleCards.API().UI().checkToSetPage(nextPage);
			}
		}
	};


	@Override
	protected void build () {
		super.build();

		Stage stage = BattleCards.API().Game().getStage();

		animation = new SpineActor("knight");
		float x = stage.getWidth() / 2 - animation.getWidth() / 2;
		// Centres the animation horizontally and raises it 100 units above the vertical centre.
		float y = stage.getHeight() / 2 - animation.getHeight() / 2 + 100;
		animation.setPosition(x, y);
		animation.playAnim("idle", true);


		indicatorLabel = new IntLabel(I18NKeys.LOOKING_FOR_KNIGHTS, BattleCards.API().Resources().getLabelStyle("selawk60"));
		float x1 = stage.getWidth() / 2 - indicatorLabel.getWidth() / 2;
		float y1 = stage.getHeight() / 2 - indicatorLabel.getHeight() / 2 - animation.getHeight() + 200;
		indicatorLabel.setPosition(x1, y1);


		cancelButton = new TextButton(I18NKeys.CANCEL, "btn-red");
		cancelButton.setSize(350, 150);
		cancelButton.setX(stage.getWidth() / 2 - cancelButton.getWidth() / 2);
		cancelButton.setY(indicatorLabel.getY() - 500);

		cancelButton.addListener(new ClickListener(){
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Disabling first keeps repeated clicks from cancelling more than once. In the
				// network branch of close the button stays disabled until reset is called.
				cancelButton.setEnabled(false);
				cancelButton.setText(I18NKeys.CANCELLING);
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);

				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.LOADING_SCREEN_FINISHED);

				close();
			}
		});

		addActor(animation);
		addActor(indicatorLabel);
		addActor(cancelButton);
		pack();
	}

	@Override
	public boolean hasCurrencyAndXPWidget () {
		return false;
	}

	@Override
	public void onPageClose () {
		nextPage = null;
		minLoadingTask.cancel();
		isMinLoadingComplete = true;
	}

	@Override
	public void onPageOpen () {

	}

	public void registerNextPage(Page page) {
		this.nextPage = page;
	}

	public boolean isNowLoading () {
		return !isMinLoadingComplete;
	}

	public void setLoadingMode (boolean isLookingForKnights) {
		if (isLookingForKnights) {
			indicatorLabel.setText(I18NKeys.LOOKING_FOR_KNIGHTS);
		} else {
			indicatorLabel.setText(I18NKeys.LOADING);

			// start min loading
			isMinLoadingComplete = false;
			// Example: a call at time t makes isNowLoading return true until t plus 1.5 seconds.
			Timer.schedule(minLoadingTask, 1.5f);
		}
		Stage stage = BattleCards.API().Game().getStage();
		// Packing resizes the label to the new text, so the centring below uses its new width.
		indicatorLabel.pack();
		float x1 = stage.getWidth() / 2 - indicatorLabel.getWidth() / 2;
		float y1 = stage.getHeight() / 2 - indicatorLabel.getHeight() / 2 - animation.getHeight() + 200;
		indicatorLabel.setPosition(x1, y1);
	}

	public void close(){
		if(isReplay){
			BattleCards.API().Game().stopReplaying();
			reset();
			BattleCards.API().UI().Dialogs().hideCurrentDialog();
			BattleCards.API().UI().setPageMain();

		}else{
			BattleCards.API().Network().sendCancelBattleCommand();
		}
	}

	@Override
	public void reset () {
		cancelButton.setEnabled(true);
		cancelButton.setText(I18NKeys.CANCEL);
	}

	public void setCharacter (String character) {
		animation.setTo(character);
		animation.playAnim("idle", true);

		float desiredWidth = 400;
		float scale = desiredWidth / animation.getWidth();
		// Scales the animation to a width of 400: one that is 200 wide and 300 tall gets scale 2
		// and size 400 by 600.
		animation.setSize(desiredWidth, animation.getHeight() * scale);
		animation.setScale(scale);

		cancelButton.setVisible(!BattleCards.API().Game().getUserData().isInTutorial());
	}
}
