/*
 * Shows a card that has just been upgraded. build lays out a centred column of name label, level
 * progress bar, level label, card image and four hidden stat widgets. setData fills them and
 * starts one timed action sequence on the container: the card flies in, the bar drains, the card
 * bursts and starts pulsing, and the stats slide in and count up. Taps go through nextState, where
 * state and stateLocked decide whether a tap skips to the final layout, only releases the lock, or
 * closes the page. onPageClose clears all of this so the next setData starts from state 1.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.ui.dialogs.CardInfoDialog;
import com.dralevia.battlecards.ui.widgets.progressbarrs.CardLevelProgressBar;
import com.dralevia.battlecards.utils.MiscUtils;

public class CardUpgradePage extends RhombusPage {

	private IntLabel cardNameLabel;

	private AbilityCardInstanceData instanceData;

	private Table cardTable;
	private Image background;

	private Image cardIcon;

	private CardLevelProgressBar cardProgressBar;

	private IntMap<CardInfoDialog.UpgradedStatWidget> statWidgets;

	private Table statsContainer;
	private IntLabel cardLevelLabel;

	/**
	 * State 1 means the opening animation may still be running and a tap skips it. State 2 means
	 * the page is finished and a tap closes it.
	 */
	private int state = 1;
	/**
	 * While true, a tap neither skips nor closes the page; it only schedules the unlock 0.3 s
	 * later.
	 */
	private boolean stateLocked;

	/**
	 * Resting position of the card table, recorded once in build; the fly-in and skip both return
	 * the card here.
	 */
	private float cardTableFinalX;
	private float cardTableFinalY;

	private AbilityCardData cardData;

	@Override
	protected void build () {
		super.build();

		statWidgets = new IntMap<>();

		cardNameLabel = new IntLabel("card name", BattleCards.API().Resources().getLabelStyle("selawk60"));
		cardNameLabel.setAlignment(Align.center);

		cardTable = new Table();
		cardTable.setBackground(BattleCards.API().Resources().obtainDrawable("card-bg-common", GameColors.BLACK));

		background = new Image(BattleCards.API().Resources().obtainDrawable("card-bg-common"));
		cardIcon = new Image(BattleCards.API().Resources().obtainDrawable("card-bg-common"));
		cardIcon.setScaling(Scaling.fit);

		cardTable.stack(background, cardIcon).pad(7).grow();

		cardProgressBar = CardLevelProgressBar.MAKE_BIGGER();

		cardLevelLabel = new IntLabel("card name", BattleCards.API().Resources().getLabelStyle("selawk60"));
		cardLevelLabel.setColor(GameColors.GREEN_TEXT);
		cardLevelLabel.setAlignment(Align.center);

		statsContainer = new Table();
		statsContainer.defaults().space(70);
		statsContainer.top();

		Stage stage = BattleCards.API().Game().getStage();

		// Horizontal centre of the stage; each child is centred on it by subtracting half its own
		// width.
		float x =stage.getWidth()/2;

		cardNameLabel.setSize(500, 80);
		cardProgressBar.setSize(400, 80);
		cardLevelLabel.setSize(300, 80);
		cardTable.setSize(330, 420);
		statsContainer.setSize(500, 1000);
		// Children are stacked downwards: the name sits 170 below the stage top, and each next
		// widget sits below the previous one's Y with a 40, 30, 40 or 50 gap.
		cardNameLabel.setPosition(x - cardNameLabel.getWidth()/2, stage.getHeight() - cardNameLabel.getHeight() - 170);
		cardProgressBar.setPosition(x - cardProgressBar.getWidth()/2, cardNameLabel.getY() - cardProgressBar.getHeight() - 40);
		cardLevelLabel.setPosition(x - cardLevelLabel.getWidth()/2, cardProgressBar.getY() - cardLevelLabel.getHeight() - 30);
		cardTable.setPosition(x - cardTable.getWidth()/2, cardLevelLabel.getY() - cardTable.getHeight() - 40);
		statsContainer.setPosition(x - statsContainer.getWidth()/2, cardTable.getY() - statsContainer.getHeight() - 50);

		// Centring the origin makes the scale actions grow and shrink the card around its middle
		// rather than its corner.
		cardTable.setOrigin(Align.center);

		container.addActor(cardNameLabel);
		container.addActor(cardProgressBar);
		container.addActor(cardLevelLabel);
		container.addActor(cardTable);
		container.addActor(statsContainer);


		// Read here, after layout and before any animation offsets the table, so the values are
		// the true resting spot.
		this.cardTableFinalX = cardTable.getX();
		this.cardTableFinalY = cardTable.getY();

		// Widgets are keyed 0 to 3 and later matched to stats by iteration order; they stay hidden
		// until an animation or a skip shows them.
		for (int i = 0; i < 4; i++) {
			CardInfoDialog.UpgradedStatWidget widget = new CardInfoDialog.UpgradedStatWidget();
			statsContainer.add(widget).row();
			statWidgets.put(i, widget);
			widget.setVisible(false);
		}

		// A click anywhere on the page advances the tap state machine.
		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				nextState();
			}
		});
	}

	/**
	 * Trace: a tap mid-animation in state 1 calls finishAnimations, locks, and moves to state 2.
	 * The next tap only schedules the unlock, and a tap after that closes the page. Case 2 returns
	 * early, so state never passes 2.
	 */
	private void nextState() {
		if(stateLocked) {
			container.addAction(Actions.sequence(
					Actions.delay(0.3f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							stateLocked = false;
						}
					})
			));
			return;
		}
		switch (state) {
			case 1:
				finishAnimations();
				stateLocked = true;
				break;
			case 2:
				closePage();
				return;
		}
		state+=1;
	}




	/**
	 * Looks up the static card data by the instance's name and resets every widget to its starting
	 * look before animating. level is zero-based, hence the +1 on the label.
	 */
	public void setData(AbilityCardInstanceData cardInstanceData) {
		this.instanceData = cardInstanceData;

		String name = cardInstanceData.name;
		this.cardData = BattleCards.API().Game().getGlobalGameConfig().getCardData(name);
		AbilityCardData cardData = this.cardData;

		cardNameLabel.setText(Internalisation.makeKey(cardData.title));

		cardLevelLabel.setText("Level "+ (cardInstanceData.level + 1));

		cardIcon.setDrawable(BattleCards.API().Resources().obtainDrawable(cardData.iconName));

		int progressMax;
		// The cost table is indexed [level][rarity]. For example, level 2 with a three-row table
		// uses row 2, while level 3 has no row and falls back to the owned count as the maximum.
		if(cardInstanceData.level < BattleCards.API().Game().getGlobalGameConfig().cardUpgradeCardCosts.length) {
			progressMax = BattleCards.API().Game().getGlobalGameConfig().cardUpgradeCardCosts[cardInstanceData.level][cardData.rarity.asInt()];

		} else {

			progressMax = cardInstanceData.count;
		}
		// The bar is set full without animation so that the later drain to 0 starts from full.
		cardProgressBar.setAnimate(false);
		cardProgressBar.setMaxValue(progressMax);
		cardProgressBar.setValue(progressMax);

		// The rarity background is found by name, built from the lowercased rarity string.
		background.setDrawable(BattleCards.API().Resources().obtainDrawable("card-bg-" + cardData.rarity.asString().toLowerCase()));

		// start animation
		initAnimations();
	}

	/**
	 * The runs only start actions on child actors, so the container sequence does not wait for
	 * them; its delays alone set the timing. The lock is held for the last 0.8 s, and the sequence
	 * ends by unlocking and moving to state 2.
	 */
	private void initAnimations() {

		BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.CARD_UPGRADE_DIALOG_SHOWN);

		SequenceAction sequenceAction = new SequenceAction();

		// card table moves in

		sequenceAction.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				cardTable.addAction(cardTableDisplayAnimation());
			}
		}));

		sequenceAction.addAction(Actions.delay(0.2f));

		// progress bar drains
		sequenceAction.addAction(Actions.run(cardProgressBarAnimation()));

		sequenceAction.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				cardTable.addAction(Actions.sequence(cardBurstAnimation(), cardTableIdleAnimation()));
			}
		}));

		// Cards without stats skip both the stat display and its waiting time.
		if(cardData.stats != null && cardData.stats.size != 0) {
			// add upgrade stats animation
			sequenceAction.addAction(Actions.delay(0.7f));

			sequenceAction.addAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					statsContainer.addAction(displayStatsAnimation());
				}
			}));
			// Waits 0.4 s per stat, for example 1.2 s for three stats, which matches the slide-in
			// delay per stat in displayStatsAnimation.
			sequenceAction.addAction(Actions.delay(cardData.stats.size * 0.4f));
		}


		sequenceAction.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				stateLocked = true;
			}
		}));

		sequenceAction.addAction(Actions.delay(0.8f));

		sequenceAction.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				stateLocked = false;
				state = 2;
			}
		}));

		container.addAction(sequenceAction);
	}

	/**
	 * The starting pose is applied when the method is called, which is inside the run action, and
	 * not when the page is built. Transform is turned on because scene2d groups only render their
	 * scale with transform enabled.
	 */
	private ParallelAction cardTableDisplayAnimation() {
		cardTable.getColor().a = 0;
		cardTable.setTransform(true);
		cardTable.setPosition(cardTable.getX() - 200, cardTable.getY() - 400);
		cardTable.setScale(0.4f);

		return Actions.parallel(
				Actions.fadeIn(0.3f, Interpolation.fade),
				Actions.scaleTo(1f, 1f, 0.5f, Interpolation.swingOut),
				Actions.moveTo(cardTableFinalX, cardTableFinalY, 0.5f, Interpolation.swingOut)
		);
	}

	/**
	 * Animation is enabled only here, so the bar visibly drains from its full value to 0.
	 */
	private Runnable cardProgressBarAnimation( ){

		return new Runnable() {
			@Override
			public void run() {
				cardProgressBar.setAnimate(true);
				cardProgressBar.setValue(0);
			}
		};
	}

	/**
	 * Swells to 1.1 while dimming to alpha 0.7 over 0.7 s, then snaps back to scale 1 in 0.07 s.
	 * The second parallel lasts 0.4 s because it waits for the alpha restore.
	 */
	private SequenceAction cardBurstAnimation() {
		SequenceAction action = new SequenceAction();
		action.addAction(Actions.parallel(
				Actions.scaleTo(1.1f, 1.1f, 0.7f, Interpolation.exp5In),
				Actions.alpha(0.7f, 0.7f)
		));
		action.addAction(Actions.parallel(
				Actions.scaleTo(1f, 1f, 0.07f, Interpolation.exp5Out),
				Actions.alpha(1f, 0.4f)
		));

		return action;
	}

	/**
	 * scaleBy is relative: +0.05 then -0.05 nets zero per cycle, so the pulse stays around the
	 * current scale until its actions are cleared.
	 */
	private Action cardTableIdleAnimation() {
		return  Actions.forever(Actions.sequence(
				Actions.scaleBy(0.05f, 0.05f, 1f, Interpolation.sineIn),
				Actions.scaleBy(-0.05f, -0.05f, 1.1f, Interpolation.sineOut)
		));
	}

	/**
	 * For each stat, the widget shows the previous level's value, slides in, and then counts up by
	 * the added amount.
	 */
	private SequenceAction displayStatsAnimation() {
		SequenceAction action = new SequenceAction();

		int index = 0;
		for (AbilityCardData.CardStat stat : this.cardData.stats.values()) {
			CardInfoDialog.UpgradedStatWidget statWidget = statWidgets.get(index++);

			// This writes level 1 back into the instance data, so level - 1 passed to setFrom is
			// never negative.
			if(instanceData.level == 0) {
				instanceData.level = 1;
			}
			statWidget.setFrom(stat, instanceData.level - 1, false);

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					statWidget.getColor().a = 0;
					statWidget.setVisible(true);
					// The widget starts 60 to the right and invisible, then moveBy(-60) returns it
					// to its table position as it fades in.
					statWidget.setPosition(statWidget.getX() + 60, statWidget.getY());
					statWidget.addAction(Actions.sequence(
							Actions.parallel(
									Actions.fadeIn(0.3f),
									Actions.moveBy(-60, 0, 0.4f, Interpolation.swingOut)
							)
					));
				}
			};

			action.addAction(Actions.delay(0.0f));

			action.addAction(Actions.run(runnable));

			action.addAction(Actions.delay(0.4f));

			// The count-up is built only for stats that actually change. It steps by 1 for integer
			// stats and by 0.01 otherwise, with increments spaced 0.06 s apart.
			if(statWidget.getAddedValue() != 0) {
				float start = statWidget.getValue();
				float end = start + statWidget.getAddedValue();

				float incrementFrequency = 0.06f;
				float addition = stat.isInteger ? 1f : 0.01f;
				action.addAction(MiscUtils.getLabelNumberAdditionAnimation(start, end, incrementFrequency, new MiscUtils.NumberAdditionUtil() {
					@Override
					public void add(float value) {
						// Each step adds to the shown value and plays the number-change sound.
						statWidget.setValue(statWidget.getValue() + value, stat.isInteger);
						BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.UI_NUMBER_CHANGE);
					}

					@Override
					public void setStart(float start) {
						statWidget.setValue(start, stat.isInteger);
					}
				}, addition));

				action.addAction(Actions.delay(incrementFrequency));
			}

		}

		return action;
	}



	/**
	 * Returns the page to state 1, unlocked. It cancels every pending sequence and hides the
	 * stats; the card's pose is set again by the next display animation.
	 */
	private void resetPage() {
		this.state = 1;
		this.stateLocked = false;

		cardTable.setTransform(false);
		container.clearActions();
		cardProgressBar.clearActions();
		cardTable.clearActions();

		statsContainer.clearActions();
		for (CardInfoDialog.UpgradedStatWidget statWidget : statWidgets.values()) {
			statWidget.clearActions();
			statWidget.setVisible(false);
			statWidget.setTransform(false);
		}
	}

	/**
	 * Clearing the container also drops the pending run that would set state 2, so nextState sets
	 * it instead. Every visual then jumps to the end of the animation.
	 */
	private void finishAnimations() {
		container.clearActions();
		cardProgressBar.clearActions();
		cardTable.clearActions();
		statsContainer.clearActions();

		cardProgressBar.setValue(0);
		cardTable.getColor().a = 1f;
		cardTable.setPosition(cardTableFinalX, cardTableFinalY);
		cardTable.setScale(1f);
		cardTable.addAction(cardTableIdleAnimation());

		// Only null is checked here; an empty stats map simply loops zero times.
		if (this.cardData.stats == null) {
			return;
		}
		int index = 0;
		for (AbilityCardData.CardStat stat : this.cardData.stats.values()) {
			CardInfoDialog.UpgradedStatWidget statWidget = statWidgets.get(index++);

			statWidget.clearActions();

			statWidget.getColor().a = 1;
			if(instanceData.level == 0) {
				instanceData.level = 1;
			}
			statWidget.setFrom(stat, instanceData.level -1, false);
			// Reapplying setFrom and then adding the added value gives the final number, even if a
			// count-up was stopped halfway.
			statWidget.setValue(statWidget.getValue() + statWidget.getAddedValue(), stat.isInteger);
			statWidget.setVisible(true);
		}
	}

	@Override
	public boolean hasCurrencyAndXPWidget () {
		return false;
	}

	@Override
	public void onPageOpen() {

	}

	@Override
	public void onPageClose() {
		resetPage();

		// After the reset, the level and coin widgets are refreshed through Gdx.app.postRunnable,
		// which runs the update on the render thread at the start of the next frame.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				BattleCards.API().UI().getCurrencyAndXPWidget().getLevelWidget().updateValue(true, true);
				BattleCards.API().UI().getCurrencyAndXPWidget().getCoinWidget().updateValue(true, false);
			}
		});
	}
}
