/*
 * Builds a battle-pass panel that hangs from two vertically tiled ropes above a tray holding the
 * next-reward button, with a grey timer header laid over the tray. At construction it registers
 * itself as an event observer and reacts to three events. Fetched battle-pass data and an unlocked
 * reward both enable or disable the button from the stored cooldown start. A finished timer whose
 * ID matches this widget's own timer re-enables the button. Once the user's battle-pass level
 * reaches the last free-reward index, the tray fades out and stops taking touches, and the timer
 * header is shown exactly while the button is disabled.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.BattlePassData;
import com.dralevia.battlecards.events.BattlePassDataFetched;
import com.dralevia.battlecards.events.BattlePassRewardUnlocked;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.TimerFinishedEvent;
import com.dralevia.battlecards.ui.misc.RepeatableImage;
import com.dralevia.battlecards.ui.widgets.buttons.BattlePassNextRewardButton;
import com.dralevia.battlecards.ui.widgets.timers.BattlePassNextSegmentTimer;

import java.util.UUID;

public class RopeTrayWidget extends Table implements IObserver {

	/**
	 * Extra rope length drawn above the widget's top edge; the ropes table gets this as negative
	 * top padding.
	 */
	private final float overscrollHeight;
	private final BattlePassNextRewardButton battlePassNextRewardButton;
	private final BattlePassTrayWidget battlePassTrayWidget;

	private RepeatableImage leftRope;
	private RepeatableImage rightRope;
	private float ropeLength;

	/**
	 * Overlap between ropes and tray: the tray is pulled up by it, setPosition shifts the widget
	 * down by it, and setHeight subtracts it from the rope length.
	 */
	private final int padTop = 20;

	// Identifies this widget's timer when timer events arrive.
	private final UUID nextSegmentTimerID = UUID.randomUUID();

	private final Table ropesTable;
	private final Table timerTable;

    public BattlePassNextRewardButton getBattlePassNextRewardButton() {
        return battlePassNextRewardButton;
    }

    public float getRopeLength() {
        return ropeLength;
    }

    public RopeTrayWidget (float overscrollHeight) {
		this.overscrollHeight = overscrollHeight;
		ropesTable = constructRopes();
		battlePassNextRewardButton = new BattlePassNextRewardButton();
		battlePassTrayWidget = BattlePassTrayWidget.MAKE_HANGING(battlePassNextRewardButton, 216, 106);

		// Ropes fill the first row; the tray in the second row is pulled up by padTop so it covers
		// the rope ends.
		add(ropesTable).grow();
		row();
		add(battlePassTrayWidget).padTop(-padTop).growX();

		timerTable = constructTimerTable();
		// Added as a plain actor with fill-parent, so it overlays the tray instead of taking a
		// cell in the tray's layout.
		battlePassTrayWidget.addActor(timerTable);

		// Registered only after every field is assigned, since each handler uses the button and
		// the timer table.
		EventManager.getInstance().registerObserver(this);
	}

	public UUID getNextSegmentTimerID() {
		return nextSegmentTimerID;
	}

	private Table constructTimerTable() {
		Table headerTable = new Table();
		headerTable.setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("battle-pass-info-dialog-grey"));
		headerTable.add(new BattlePassNextSegmentTimer(nextSegmentTimerID)).pad(40, 40, 60, 50);

		Table table = new Table();
		table.setFillParent(true);
		// The header sits top-aligned, 150 units below the tray's top edge.
		table.top().padTop(150);
		table.add(headerTable).expand();
		return table;
	}

	private Table constructRopes () {
		leftRope = new RepeatableImage(BattleCards.API().Resources().getBattlePassRegion("rope-tile"));
		rightRope = new RepeatableImage(BattleCards.API().Resources().getBattlePassRegion("rope-tile"));
		leftRope.setOrigin(Align.top);
		rightRope.setOrigin(Align.top);
		leftRope.setRepeatVertically(true);
		rightRope.setRepeatVertically(true);

		Table ropesTable = new Table();
		ropesTable.add(leftRope).growY().expandX().left().padLeft(41);
		ropesTable.add(rightRope).growY().expandX().right().padRight(42);
		// Negative padding lets the ropes start overscrollHeight above the table's top.
		ropesTable.padTop(-overscrollHeight);
		return ropesTable;
	}

	public void enableNextButton() {
		battlePassNextRewardButton.enable();
		timerTable.setVisible(false);
	}

	public void disableNextButton() {
		battlePassNextRewardButton.disable();
		timerTable.setVisible(true);
	}

	@Override
	public void setHeight(float height) {
		// Example: overscrollHeight 100 and height 500 give ropeLength 100 + 500 - 20 = 580,
		// covering the overscroll and the widget minus the tray overlap.
		ropeLength = overscrollHeight + height - padTop;
		leftRope.setHeight(ropeLength);
		rightRope.setHeight(ropeLength);
		super.setHeight(height);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y - padTop);
	}

	public void updatePriceLabel(int price) {
		battlePassNextRewardButton.setPrice(price);
	}

	@EventHandler
	public void onBattlePassDataFetched(BattlePassDataFetched event) {
		// The button is refreshed only when the tray stays visible; the check itself starts the
		// fade when the last reward is reached.
		if (!hideBattlePassTrayWidget(event.getData())) {
			updateNextButtonVisibility(BattleCards.API().Game().getUserData().battlePassLevelCoolDownStartInMillis);
		}
	}

	@EventHandler
	public void onBattlePassRewardUnlocked(BattlePassRewardUnlocked event) {
		updateNextButtonVisibility(BattleCards.API().Game().getUserData().battlePassLevelCoolDownStartInMillis);
		// With 10 free rewards, unlocking index 9 or higher hides the tray; the hide call then
		// re-checks the user's level, not this index.
		if (event.getRewardIndex() >= BattleCards.API().UI().getBattlePassPage().getBattlePassData().getFreeRewards().size - 1) {
			hideBattlePassTrayWidget();
		}
	}

	@EventHandler
	public void onBattlePassTimerFinished(TimerFinishedEvent event) {
		// Timer-finished events come from every timer, so only the one built for this widget's
		// header counts.
		if (nextSegmentTimerID.equals(event.getTimerID())) enableNextButton();
	}

	private void updateNextButtonVisibility(long time) {
		// Only the sign matters: a stored start above zero means cooldown, so the button is
		// disabled and the timer shown; zero or less enables it and hides the timer.
		boolean cooldownIsActive = time > 0;
		if (cooldownIsActive) {
			disableNextButton();
		} else {
			enableNextButton();
		}
	}

	private boolean hideBattlePassTrayWidget() {
		BattlePassData battlePassData = BattleCards.API().UI().getBattlePassPage().getBattlePassData();
		return hideBattlePassTrayWidget(battlePassData);
	}

	private boolean hideBattlePassTrayWidget(BattlePassData battlePassData) {
		int lastRewardIndex = battlePassData.getFreeRewards().size - 1;
		// Example: 10 free rewards give lastRewardIndex 9, so level 9 or more starts the hide and
		// returns true.
		boolean rewardIsMax = BattleCards.API().Game().getUserData().battlePassLevel >= lastRewardIndex;
		if (rewardIsMax) {
			// The tray stays touchable during the 0.2 s fade and is made untouchable and invisible
			// only once the fade ends.
			battlePassTrayWidget.addAction(Actions.sequence(
					Actions.fadeOut(0.2f),
					Actions.run(() -> {
						battlePassTrayWidget.setTouchable(Touchable.disabled);
						battlePassTrayWidget.setVisible(false);
					})));
			return true;
		} else {
			return false;
		}
	}

}
