/*
 * Shows a confirmation dialog for a daily-deal card stack, with a title, a card-level progress
 * bar, a fanned pack of card widgets, and a cost button beside a check mark. setCost may come
 * before or after setPurchase, which reads the user's owned count and level to scale the progress
 * bar and rebuilds the pack for the offered count. A cost-button hit with enough currency runs the
 * purchase listener, swaps the button for a "Collected!" label and starts the pack's collect
 * animation. That animation flies each purchased card off the pack, adds one to the bar per card
 * and finally sets the bar to owned plus purchased. The inner pack group reads and writes the
 * dialog's purchasedCardsCount and progressBar, so that state is shared between them.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.data.Cost;
import com.dralevia.battlecards.data.Rarity;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.ui.widgets.CheckMark;
import com.dralevia.battlecards.ui.widgets.buttons.CostButton;
import com.dralevia.battlecards.ui.widgets.progressbarrs.CardLevelProgressBar;

public class DailyDealConfirmPopup extends TitleDialog {
	private Table                   container;
	private Cell                    cardWidgetCell;
	private Cell                    bottomCell;
	private CostButton              costButton;
	private CheckMark checkMark;

	private IntLabel                collectedLabel;

	private Runnable purchaseListener;
	private Runnable purchaseCompletedListener;

	// special card widget
	private DailyDealCardWidgetPack dailyDealCardWidgetPack;

	/**
	 * At most five pack widgets are drawn, each 18 pixels right of the previous one, so the five
	 * occupy x 0 to 72 inside the pack table.
	 */
	private final int maxCardsPackDisplayCount = 5;
	private final int packCardsDistance        = 18;
	private final int cardWidth                = 224;
	private final int cardHeight               = 280;

	/**
	 * Written by the pack's setPurchasedCardsCount and zeroed by resetPage; collect reads it to
	 * decide how many cards fly.
	 */
	private int purchasedCardsCount;
	private CardLevelProgressBar progressBar;
	/**
	 * Owned count of the offered card, captured in setPurchase; the last step of collect adds
	 * purchasedCardsCount to it for the bar's final value.
	 */
	private int                  ownCardsCount;
	/**
	 * Null after hide; setPurchase puts freeCost here while it is still null, and the cost button
	 * checks the user's currency against it.
	 */
	private Cost cost;
	private Cost freeCost = Cost.FREE();

	public DailyDealConfirmPopup () {
		build(I18NKeys.DEFAULT);
	}

	public void setPurchaseListener(Runnable runnable) {
		this.purchaseListener = runnable;
	}

	public void setPurchaseCompletedListener(Runnable runnable) {
		this.purchaseCompletedListener = runnable;
	}

	/**
	 * Replaces the rows laid out by super.build with four rows: title and close button, progress
	 * bar, the content table at a fixed 820x470, and the cost row. The bar is created here because
	 * setPurchase and the pack animation both drive it.
	 */
	@Override
	protected void build (I18NKeys title) {
		super.build(title);

		progressBar = new CardLevelProgressBar();

		mainTable.clearChildren();

		mainTable.add(constructTopTable()).grow().pad(15, 60, 10, 60);
		mainTable.row();
		mainTable.add(progressBar).size(220, 55);
		mainTable.row();
		mainTable.add(contentTable).pad(30, 45, 15, 45).size(820, 470);
		mainTable.row();
		mainTable.add(constructBottomTable()).pad(20, 130, 20, 130).growX().height(80);
	}

	private Table constructTopTable () {
		Table table = new Table();

		table.defaults().top();
		// A left pad equal to the close button's width balances the button on the right, so the
		// title stays centred.
		table.add(titleTable).padLeft(closeButton.getWidth()).padRight(40).grow();
		table.add(closeButton).right().padTop(40);

		return table;
	}

	private Table constructBottomTable () {
		Table table = new Table();

		collectedLabel = new IntLabel("Collected!", BattleCards.API().Resources().getLabelStyle("selawk60"));
		collectedLabel.setAlignment(Align.center);

		CostButton.CostButtonStyle costButtonStyle = new CostButton.CostButtonStyle();
		costButton = new CostButton(costButtonStyle);
		costButton.addListener(new ChangeListener() {
			@Override
			public void changed (ChangeEvent event, Actor actor) {
				// Without enough currency only the not-enough-currency dialog for that currency
				// appears; the purchase listener is not run and the popup keeps its state.
				if(BattleCards.API().Game().getUserData().hasEnoughCurrency(cost)) {
					onCostButtonHit();
				} else {
					BattleCards.API().UI().Dialogs().showNotEnoughCurrencyDialog(cost.getCurrency());
				}
			}
		});
		costButton.hideTitle();
		checkMark = new CheckMark();

		// The cell is kept so onCostButtonHit and setPurchase can swap the cost button and the
		// collected label in the same slot.
		bottomCell = table.add(costButton).padLeft(68).expand();
		table.add(checkMark).size(68).right();

		return table;
	}

	/**
	 * Runs the purchase listener before showing the collected state and starting the animation;
	 * with no listener set only a console line is printed and the dialog does not change.
	 */
	private void onCostButtonHit () {
		if(purchaseListener != null) {
			purchaseListener.run();

			bottomCell.setActor(collectedLabel);

			checkMark.check();

			dailyDealCardWidgetPack.collect();

		} else {
			System.out.println("VERY BROKEN");
		}
	}

	/**
	 * Runs the completed listener if one is set; a missing listener is ignored.
	 */
	public void onPurchaseCompleted () {
		if(purchaseCompletedListener != null) {
			purchaseCompletedListener.run();
		}
	}

	@Override
	public void hide () {
		super.hide();
		// Each hide also re-enables every item on the shop page.
		cost = null;
		BattleCards.API().UI().getMainPage().getShopPage().enableAllItems();
	}

	@Override
	protected Table buildContent () {
		IntLabel stackOfLabel = new IntLabel(I18NKeys.STACK_OF, BattleCards.API().Resources().getLabelStyle("selawk36"));

		container = new Table();
		container.top().defaults().top();
		container.add(stackOfLabel).height(100);
		container.row();
		// Fixed 314x280 slot for the card pack; the -50 left pad shifts the pack group left within
		// the content.
		cardWidgetCell = container.add().size(314, 280)
				.padLeft(-50);

		return container;
	}

	public void setPurchase (AbilityCardInstanceData instance) {
		// A reused dialog starts unpurchased: the mark is unchecked here and bottomCell gets the
		// cost button back below.
		checkMark.uncheck();

		AbilityCardData data = BattleCards.API().Game().getGlobalGameConfig().getCardData(instance.name);

		int currentLevel = 0;
		ownCardsCount = 0;
		// Without an owned instance, count and level stay 0, so the bar starts empty against the
		// level-0 upgrade cost.
		if(BattleCards.API().Game().getUserData().getCardInstanceByName(data.name) != null) {
			ownCardsCount = BattleCards.API().Game().getUserData().getCardInstanceByName(data.name).count;
			currentLevel = BattleCards.API().Game().getUserData().getCardInstanceByName(data.name).level;
		}

		// While the level indexes a row of cardUpgradeCardCosts, the maximum is that row's entry
		// for the card's rarity. Past the last row the maximum equals the owned count, so 3 owned
		// gives a full 3/3 bar.
		if(currentLevel < BattleCards.API().Game().getGlobalGameConfig().cardUpgradeCardCosts.length) {
			progressBar.setMaxValue(BattleCards.API().Game().getGlobalGameConfig().cardUpgradeCardCosts[currentLevel][data.rarity.asInt()]);
		} else {
			progressBar.setMaxValue(ownCardsCount);
		}
		progressBar.setValue(ownCardsCount);

		setTitle(Internalisation.makeKey(data.title));

		if(dailyDealCardWidgetPack == null) {
			dailyDealCardWidgetPack = new DailyDealCardWidgetPack();
		}

		// resetPage must run before setPurchasedCardsCount, because it zeroes purchasedCardsCount
		// and empties the pack table, which the count call then refills.
		dailyDealCardWidgetPack.resetPage();
		dailyDealCardWidgetPack.setData(data);
		dailyDealCardWidgetPack.setPurchasedCardsCount(instance.count);
		cardWidgetCell.setActor(dailyDealCardWidgetPack);

		bottomCell.setActor(costButton);

		if(this.cost == null) {
			this.cost = freeCost;
		}
		costButton.setCost(this.cost);
	}

	public void setCost (Cost cost) {
		this.cost = cost;
		costButton.setCost(cost);
	}

	/**
	 * Card face stacked over a black-tinted frame: the rarity background wraps the icon with 12 px
	 * padding, and a count label sits at the bottom, hidden until showCardCountLabel. setCardCount
	 * and setData change only the label's number, never its visibility.
	 */
	public static class DailyDealCardWidget extends Table {

		private final Image blackBorder;
		private final Image cardIcon;

		private final Table cardTable;

		private final IntLabel cardCountLabel;

		public DailyDealCardWidget () {

			Drawable blackPatch = BattleCards.API().Resources().obtainDrawable("card-bg-common", GameColors.BLACK);
			blackBorder = new Image(blackPatch);

			Drawable commonCardPatch = BattleCards.API().Resources().obtainDrawable("card-bg-common");
			cardIcon = new Image(commonCardPatch);
			cardIcon.setScaling(Scaling.fit);


			cardTable = new Table();
			Drawable rarePatch = BattleCards.API().Resources().obtainDrawable("card-bg-rare");

			cardTable.setBackground(rarePatch);
			cardTable.add(cardIcon).pad(12f).grow();

			cardCountLabel = new IntLabel(I18NKeys.NUMBER_MUL, BattleCards.API().Resources().getLabelStyle("selawk60"));
			Table corneredCardCountTable = new Table();

			corneredCardCountTable.add(cardCountLabel).expand().bottom().padBottom(5f);

			Table innerCards = new Table();
			innerCards.stack(cardTable, corneredCardCountTable).pad(4).grow();

			stack(blackBorder, innerCards).grow();
			cardCountLabel.setVisible(false);
		}

		public void showCardCountLabel() {
			this.cardCountLabel.setVisible(true);
		}

		public void setCardCount(int number) {
			cardCountLabel.setArg(number);
		}

		/**
		 * Non-common rarities use the drawable named "card-bg-" plus the lower-cased rarity
		 * string; common maps to "card-bg-common".
		 */
		public void setRarity (Rarity rarity) {
			if (rarity != Rarity.COMMON) {
				Drawable patch = BattleCards.API().Resources().obtainDrawable("card-bg-" + rarity.asString().toLowerCase());
				cardTable.setBackground(patch);
			} else {
				Drawable patch = BattleCards.API().Resources().obtainDrawable("card-bg-common");
				cardTable.setBackground(patch);
			}
		}

		public void setIcon (String icon) {
			cardIcon.setDrawable(BattleCards.API().Resources().obtainDrawable(icon));
		}


		public void setData(AbilityCardData card, int count) {
			setIcon(card.iconName);
			setRarity(card.rarity);
			setCardCount(count);
		}

		public void setData(AbilityCardData card) {
			setIcon(card.iconName);
			setRarity(card.rarity);
		}

		public void disableBlackBorder() {
			blackBorder.setVisible(false);
		}

		public void enableBlackBorder() {
			blackBorder.setVisible(true);
		}

		/**
		 * Tints both the background table and the icon red; makeColorful resets both to white,
		 * which draws them untinted.
		 */
		public void makeMonochrome() {
			cardTable.setColor(Color.RED);
			cardIcon.setColor(Color.RED);
		}

		public void makeColorful() {
			cardTable.setColor(Color.WHITE);
			cardIcon.setColor(Color.WHITE);
		}
	}

	/**
	 * Group holding one count card at x 72 behind a table of up to five stacked pack widgets, plus
	 * seven widgets for cards beyond the five shown. All of them are created once and reused
	 * across purchases: resetPage detaches them and setPurchasedCardsCount re-adds the ones to
	 * show.
	 */
	private class DailyDealCardWidgetPack extends Group {

		// card pack which is shown
		private final Array<DailyDealCardWidget> dailyDealCardWidgetPack;

		// cards which are flying across a screen while animating
		private final Array<DailyDealCardWidget> dailyDealAnimationCardWidget;

		private final int cardsAnimationCount;

		private final int dailyDealAnimationCardWidgetXPos;

		private int startIndex;

		// "shadow" last card with count
		private final DailyDealCardWidget lastCard;

		// table with a card pack
		private final Table dailyDealCardWidgetPackTable;

		public DailyDealCardWidgetPack () {
			cardsAnimationCount = 7;

			dailyDealCardWidgetPack = new Array<>(maxCardsPackDisplayCount);
			dailyDealAnimationCardWidget = new Array<>(cardsAnimationCount);

			dailyDealAnimationCardWidgetXPos = 90;

			lastCard = new DailyDealCardWidget();
			// x 72 is the slot of pack index 4 (4 * 18); the pack table is added after this card
			// and drawn over it, so the card sits behind the top of the pack.
			lastCard.setPosition(72, 0);
			lastCard.setSize(cardWidth, cardHeight);
			lastCard.showCardCountLabel();
			lastCard.makeMonochrome();
			lastCard.setCardCount(0);

			addActor(lastCard);

			dailyDealCardWidgetPackTable = new Table();

			for (int i = 0; i < maxCardsPackDisplayCount; i++) {
				DailyDealCardWidget dailyDealCardWidget = new DailyDealCardWidget();
				dailyDealCardWidget.setSize(cardWidth, cardHeight);
				dailyDealCardWidgetPack.add(dailyDealCardWidget);
			}

			// place the pack table at this group's position
			dailyDealCardWidgetPackTable.setPosition(getX(), getY());
			addActor(dailyDealCardWidgetPackTable);

			for(int i = 0; i < cardsAnimationCount; i++) {
				DailyDealCardWidget dailyDealCardWidget = new DailyDealCardWidget();
				dailyDealCardWidget.setSize(cardWidth, cardHeight);

				dailyDealAnimationCardWidget.add(dailyDealCardWidget);
			}
			dailyDealAnimationCardWidget.reverse();
		}

		/**
		 * All three widget sets get the same card, so any widget that collect picks shows it.
		 */
		public void setData (AbilityCardData card) {

			for (DailyDealCardWidget widget : dailyDealCardWidgetPack) {
				widget.setData(card);
			}
			for (DailyDealCardWidget widget : dailyDealAnimationCardWidget) {
				widget.setData(card);
			}

			lastCard.setData(card);
		}

		/**
		 * Queues one step per purchased card on this group, 0.08 s apart. The first
		 * purchasedCardsCount - 5 steps, if any, use the animation widgets and the rest take pack
		 * widgets from the top down. With 3 purchased and startIndex 2, steps 0, 1, 2 use indices
		 * 4, 3, 2; with 8 purchased, steps 3 to 7 use indices 4 to 0.
		 */
		public void collect() {

			SequenceAction sequenceAction = new SequenceAction();

			for(int i = 0; i < purchasedCardsCount; i++) {

				DailyDealCardWidget currentCard;

				if(i < purchasedCardsCount - maxCardsPackDisplayCount){
					// With seven widgets 0.08 s apart, a widget comes back 0.56 s after its last
					// start, after its 0.28 s flight has ended and it was removed.
					currentCard = dailyDealAnimationCardWidget.get(i % cardsAnimationCount);
				} else {
					currentCard = dailyDealCardWidgetPack.get(purchasedCardsCount - i -1 + startIndex);
				}

				sequenceAction.addAction(Actions.delay(0.08f));

				DailyDealCardWidget finalCurrentCard = currentCard;

				sequenceAction.addAction(Actions.run(new Runnable() {
					@Override
					public void run () {
						// Each flying card restarts at x 90 at full scale; adding it to this group
						// takes a pack widget out of the pack table, and toFront draws it above
						// the pack.
						finalCurrentCard.setPosition(90, 0);
						finalCurrentCard.setScale(1);
						finalCurrentCard.setTransform(true);

						finalCurrentCard.setOrigin(Align.center);

						DailyDealCardWidgetPack.this.addActor(finalCurrentCard);
						finalCurrentCard.toFront();
						// The zero moveBy only gives a 0.13 s hold while the card grows to 1.2.
						// Next it moves by (-(200 - w/2), 360 - h/2), which for 224x280 is 88 left
						// and 220 up, while shrinking to 0.8; on arrival the bar gains one and the
						// card is detached.
						finalCurrentCard.addAction(
								Actions.sequence(
										Actions.parallel(
												Actions.moveBy(0, 0, 0.13f, Interpolation.swingIn),
												Actions.scaleTo(1.2f, 1.2f, 0.06f)
										),
										Actions.parallel(
												Actions.moveBy(-(200f - finalCurrentCard.getWidth()/2), 360f - finalCurrentCard.getHeight()/2, 0.15f),
												Actions.scaleTo(0.8f, 0.8f, 0.15f, Interpolation.smoother)
										),
										Actions.run(new Runnable() {
											@Override
											public void run () {
												progressBar.setValue(progressBar.getValue() + 1);

												DailyDealCardWidgetPack.this.removeActor(finalCurrentCard);
											}
										})
								)
						);
					}
				}));

				// True only for steps that take a pack widget: with 3 purchased and startIndex 2
				// the bound is -1, so all three shift; with 8 and startIndex 0 it is 2, so steps 3
				// to 7 shift. Each 18-pixel shift brings the next pack widget to x 72, the slot
				// the taken one left.
				if(i > purchasedCardsCount - maxCardsPackDisplayCount + startIndex - 1) {
					sequenceAction.addAction(Actions.run(new Runnable() {
						@Override
						public void run () {
							dailyDealCardWidgetPackTable.addAction(Actions.moveBy(packCardsDistance, 0, 0.1F));
						}
					}));
				}
			}

			// After a 0.36 s pause the bar is set to the exact total, whatever the per-card
			// increments reached.
			sequenceAction.addAction(Actions.delay(0.36f));
			sequenceAction.addAction(Actions.run(new Runnable() {
				@Override
				public void run () {
					progressBar.setValue(ownCardsCount + purchasedCardsCount);
				}
			}));

			setTransform(true);
			addAction(sequenceAction);
		}

		/**
		 * Stops any running collect and detaches every pack and animation widget, putting the
		 * animation widgets back at x 90 and scale 1; pack widgets are repositioned later by
		 * setPurchasedCardsCount. makeColorful uses startIndex as the last setPurchasedCardsCount
		 * left it, or 0 before any call.
		 */
		public void resetPage() {
			clearActions();
			purchasedCardsCount = 0;
			lastCard.toBack();
			dailyDealCardWidgetPackTable.setPosition(0, 0);
			dailyDealCardWidgetPackTable.clearActions();
			dailyDealCardWidgetPackTable.clearChildren();

			for (DailyDealCardWidget widget: dailyDealAnimationCardWidget) {
				widget.clearActions();
				widget.remove();
				widget.setScale(1);
				widget.setPosition(dailyDealAnimationCardWidgetXPos, 0);
			}

			for (DailyDealCardWidget widget: dailyDealCardWidgetPack) {
				widget.clearActions();
				widget.remove();
			}

			dailyDealCardWidgetPack.get(startIndex).makeColorful();
		}

		public void setPurchasedCardsCount (int purchasedCardsCount) {
			DailyDealConfirmPopup.this.purchasedCardsCount = purchasedCardsCount;

			// Above five, all five pack widgets show (startIndex 0) and the rest fly from the
			// animation widgets; otherwise only the top count widgets show, so 3 gives startIndex
			// 2. A count of 0 gives startIndex 5 and adds no pack widgets.
			if(DailyDealConfirmPopup.this.purchasedCardsCount > maxCardsPackDisplayCount) {
				startIndex = 0;
			} else {
				startIndex = maxCardsPackDisplayCount - DailyDealConfirmPopup.this.purchasedCardsCount;
			}

			// position each card with a constant horizontal offset of packCardsDistance
			for (int i = startIndex; i < maxCardsPackDisplayCount; i++) {
				DailyDealCardWidget card = dailyDealCardWidgetPack.get(i);
				card.clearActions();
				card.setScale(1);
				card.setPosition(i*packCardsDistance, 0);
				dailyDealCardWidgetPackTable.addActor(card);
			}

			// add count to the last card in the pack
			dailyDealCardWidgetPack.get(4).setCardCount(DailyDealConfirmPopup.this.purchasedCardsCount);
			dailyDealCardWidgetPack.get(4).showCardCountLabel();
		}
	}
}
