/*
 * Shows the end-of-battle result as a modal. setData stores the battle result, trophy change and
 * coin reward, fills the three reward widgets, then picks the win, loss or tie layout, which also
 * chooses the Spine animation that show plays. show must therefore follow setData, because it
 * places and starts whatever spineActor that step selected. The dialog registers as an event
 * observer so that a UserDataFetched event can unlock closing; a tap closes it only after that
 * event and more than two seconds after opening. Closing fires EndGameDialogClosed with the stored
 * result and, when coins were won, animates the coin counter up to the new total.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.events.EndGameDialogClosed;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.UserDataFetched;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.systems.DialogSystem;
import com.dralevia.battlecards.ui.widgets.ChestRewardWidget;
import com.dralevia.battlecards.ui.widgets.CoinRewardWidget;
import com.dralevia.battlecards.ui.widgets.TrophyChangeWidget;
import com.dralevia.battlecards.utils.SpineActor;

public class WinLoseDialog extends BaseDialog implements IObserver {
	private final Table backgroundContainer;
	private SpineActor spineActor;
	private final Table rewardTable;
	private final IntLabel titleLabel;
	private final Table titleTable;

	private final TrophyChangeWidget trophyChangeWidget;
	private final ChestRewardWidget chestRewardWidget;
	private final CoinRewardWidget coinRewardWidget;

	private final Cell leftCell;
	private final Cell midCell;
	private final Cell rightCell;

	private int trophyDiff;
	private int coinCount;
	/**
	 * Battle result as passed to setData: 1 for a win, -1 for a loss, anything else for a tie.
	 * hideWithAnim forwards it unchanged in EndGameDialogClosed.
	 */
	private int winCondition;
	
	/**
	 * Millisecond timestamp taken in show; the click handler measures the two-second lock from it.
	 */
	private long openTime = 0;
	/**
	 * Reset to false on every show and set by onUserDataFetched, so a tap before the user data
	 * refresh arrives is ignored.
	 */
	private boolean dataUpdated = false;

	private SpineActor winActor, looseActor;

	public WinLoseDialog () {
		// Registered in the constructor, so onUserDataFetched can receive events even before the
		// first show.
		EventManager.getInstance().registerObserver(this);

		final Table table = new Table();
		mainTable.add(table).size(1000,1000).padBottom(100);

		final Stack stack = new Stack();
		table.add(stack).grow();

		winActor = new SpineActor("battlecards-win-dialog");
		looseActor = new SpineActor("battlecards-loose-dialog");

		backgroundContainer = new Table();
		stack.add(backgroundContainer);

		addListener(new ClickListener() {
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);

				// Both gates must pass. A tap 1500 ms after show is ignored even if data has
				// arrived, and a tap at 3000 ms is still ignored until a UserDataFetched event
				// sets dataUpdated.
				if (TimeUtils.millis() - openTime > 2000) {
					if (dataUpdated) {
						hideWithAnim();
					}
				}
			}
		});

		rewardTable = new Table();

		titleLabel = new IntLabel(I18NKeys.WIN_LOSE_DIALOG_VICTORY, BattleCards.API().Resources().getLabelStyle("selawk60"));

		titleTable = new Table();
		titleTable.add(titleLabel).expand().top().padTop(230);
		stack.add(titleTable);
		trophyChangeWidget = new TrophyChangeWidget();
		chestRewardWidget = new ChestRewardWidget();
		coinRewardWidget = new CoinRewardWidget();

		Table leftTable = new Table();
		Table midTable = new Table();
		Table rightTable = new Table();

		// These three single-cell tables are stacked on top of each other below, so the left,
		// middle and right slots cover the same 510 by 240 area and differ only by alignment.
		// hasWon and setTie fill them.
		leftCell = leftTable.add().size(chestSize, chestSize).expandX().left();
		midCell = midTable.add().size(chestSize, chestSize).expandX();
		rightCell = rightTable.add().size(chestSize, chestSize).expandX().right();

		rewardTable.add(trophyChangeWidget).padBottom(20).padLeft(10).padTop(200);
		rewardTable.row();
		rewardTable.stack(leftTable, midTable, rightTable).size(520 - 10, chestSize);
		stack.add(rewardTable);

		this.setTouchable(Touchable.enabled);
	}

	/**
	 * Side length of each reward slot. The constructor can read it because static fields are
	 * initialized before any instance exists.
	 */
	private static final int chestSize = 240;

	private void hideWithAnim() {

		BattleCards.API().UI().Dialogs().hideCurrentDialog();

		final EndGameDialogClosed event = EventManager.getInstance().obtainEvent(EndGameDialogClosed.class);
		event.setWinCondition(winCondition);
		EventManager.getInstance().fireEvent(event);

		BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BATTLE_FINISH_DIALOG_CLOSED);

		if (!BattleCards.API().Game().getUserData().tutorialEnded) {
			// The page-loading overlay is switched off only while the tutorial is still running,
			// and only at tutorial step 6 or 8.
			if (BattleCards.API().Game().getUserData().tutorialStep == 6 || BattleCards.API().Game().getUserData().tutorialStep == 8) {
				BattleCards.API().UI().setPageLoading(false, false);
			}
		}

		// Shows the old balance first and then counts up to the new one. With 500 coins after a
		// 50-coin reward, the widget is set to 450 and animated to 500 0.85 s later.
		if (coinCount > 0) {
			BattleCards.API().UI().coinFlyout();
			int userCoins = BattleCards.API().Game().getUserData().getCoins();
			BattleCards.API().UI().getCurrencyAndXPWidget().getCoinWidget().setValue(userCoins - coinCount);
			Timer.schedule(new Timer.Task() {
				@Override
				public void run () {
					BattleCards.API().UI().getCurrencyAndXPWidget().getCoinWidget().setValueWithAnim(userCoins);
				}
			}, 0.85f);
		}
	}

	@Override
	public void show (DialogSystem dialogSystem) {
		super.show(dialogSystem);

		openTime = TimeUtils.millis();
		dataUpdated = false;

		// spineActor is null until setData has run hasWon, hasLost or setTie, so show depends on
		// that call order.
		spineActor.setScale(0.5f);
		spineActor.setSize(1000, 1000);
		spineActor.setRootPos(1000, 950);

		// Cleared so the actor from an earlier showing, possibly the other animation, is not left
		// in the container.
		backgroundContainer.clearChildren();
		backgroundContainer.add(spineActor).size(1000).expand().center();

		spineActor.playAnim("start", false);

		// Title and rewards stay invisible for this many seconds and then fade in over 0.2 s. The
		// rewards also rise 20 units while fading.
		float exitDelay = 0.8f;

		titleTable.getColor().a = 0f;
		titleTable.clearActions();
		titleTable.addAction(Actions.sequence(
			Actions.delay(exitDelay),
			Actions.fadeIn(0.2f)

		));

		// Y is reset to 0 before the relative moveBy so that repeated showings don't push the
		// reward table further up each time.
		rewardTable.setY(0);
		rewardTable.getColor().a = 0f;
		rewardTable.clearActions();
		rewardTable.addAction(Actions.sequence(
			Actions.delay(exitDelay),
			Actions.parallel(
				Actions.moveBy(0, 20, 0.2f),
				Actions.fadeIn(0.2f)
			)
		));
	}

	public void hasWon (String winChest, boolean showSack) {
		spineActor = winActor;
		titleLabel.setText(I18NKeys.VICTORY);
		BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.WIN_DIALOG_SHOWN);

		// Relies on setData having stored trophyDiff first; a zero change hides the trophy row.
		trophyChangeWidget.setVisible(trophyDiff != 0);
		clearActors();
		// Chest plus coins puts them left and right, and a chest alone goes in the middle. With no
		// chest but showSack, the chest widget and coins appear side by side only when there are
		// coins; otherwise nothing is placed. With neither, coins alone go in the middle.
		if (winChest != null) {
			if (coinCount > 0) {
				leftCell.setActor(chestRewardWidget);
				rightCell.setActor(coinRewardWidget);
			} else {
				midCell.setActor(chestRewardWidget);
			}
		} else if (showSack) {
			if (coinCount > 0) {
				leftCell.setActor(chestRewardWidget);
				rightCell.setActor(coinRewardWidget);
			}
		} else {
			if (coinCount > 0) {
				midCell.setActor(coinRewardWidget);
			}
		}

	}

	public void hasLost () {
		spineActor = looseActor;
		titleLabel.setText(I18NKeys.DEFEAT);
		BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.LOSE_DIALOG_SHOWN);

		trophyChangeWidget.setVisible(trophyDiff != 0);
		clearActors();
	}

	public void setTie () {
		spineActor = winActor;
		titleLabel.setText(I18NKeys.WIN_LOSE_DIALOG_TIE);
		BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.TIE_DIALOG_SHOWN);

		// On a tie the trophy row is hidden whatever trophyDiff holds.
		trophyChangeWidget.setVisible(false);
		clearActors();

		if (coinCount > 0) {
			midCell.setActor(coinRewardWidget);
		}
	}

	private void clearActors () {
		leftCell.clearActor();
		midCell.clearActor();
		rightCell.clearActor();
	}

	@Override
	public boolean allowHideOnClick () {
		return false;
	}

	@EventHandler
	public void onUserDataFetched (UserDataFetched event) {
		this.dataUpdated = true;
	}

	/**
	 * Fields are assigned before the layout method runs because hasWon and setTie read coinCount
	 * and trophyDiff. rewardType doubles as the chest indicator: a null value takes the no-chest
	 * branches in hasWon.
	 */
	public void setData (int battleResult, int trophiesGained, String rewardType, int coin, boolean otherChest) {
		this.coinCount = coin;
		this.trophyDiff = trophiesGained;
		this.winCondition = battleResult;

		this.coinRewardWidget.setValue(coin);
		this.trophyChangeWidget.setValue(trophiesGained);
		this.chestRewardWidget.setChest(rewardType, otherChest);
		if (battleResult == 1) {
			this.hasWon(rewardType, otherChest);
		} else if (battleResult == -1) {
			this.hasLost();
		} else {
			this.setTie();
		}
	}
}
