/*
 * Shows a chest's contents with one of three actions: starting its unlock, paying gems to open it
 * at once, or buying it. The constructor builds the whole widget tree once. A caller then picks a
 * mode with setViewUnlock, setViewInProgress or setViewPurchase. Each of these shows one of the
 * three stacked action tables, hides the other two, and ends in setCommonData, which fills the
 * gold range, card count, title and rarity guarantees from the chest's ChestData in the global
 * game config. Button listeners send the matching network request and close the dialog through the
 * dialog system.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.ChestData;
import com.dralevia.battlecards.data.ChestInstance;
import com.dralevia.battlecards.data.Cost;
import com.dralevia.battlecards.data.Rarity;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.ui.widgets.InfoStatWidget;
import com.dralevia.battlecards.ui.widgets.buttons.CostButton;
import com.dralevia.battlecards.ui.widgets.buttons.UnlockChestButton;
import com.dralevia.battlecards.utils.SpineActor;

import java.util.Iterator;

public class ChestConfirmDialog extends BaseDialog {


	/**
	 * Stat tile with a value bar, a title label on its top edge and an icon across its left edge;
	 * content, valueLabel, titleLabel and icon are inherited fields that build assigns here.
	 */
	public class RangeWidget extends InfoStatWidget {


		@Override
		protected void build () {
			content = new Table();
			content.setBackground(BattleCards.API().Resources().obtainDrawable("bar-bg"));

			valueLabel = new IntLabel("COMMON", BattleCards.API().Resources().getLabelStyle("selawk43"));
			valueLabel.setAlignment(Align.left);
			content.add(valueLabel).left().pad(15).padLeft(60).expandX();

			add(content).width(280);

			titleLabel = new IntLabel("Rarity", BattleCards.API().Resources().getLabelStyle("selawk30"));
			addActor(titleLabel);
			titleLabel.setPosition(60, 80);



			icon = new Image(BattleCards.API().Resources().obtainDrawable("ic-stamina"));
			addActor(icon);
			icon.setSize(100, 100);

			// A negative x of half the icon width centres the icon on the widget's left edge, so a
			// 100 px icon starts at x = -50.
			icon.setPosition(-icon.getWidth() / 2f, 0);

		}

		/**
		 * Both positions depend on the widget's current height, so they are recomputed every frame
		 * rather than once in build: the title is centred on the top edge and raised 5 px, and the
		 * icon is centred vertically using its scaled height.
		 */
		@Override
		public void act (float delta) {
			super.act(delta);

			titleLabel.setY(getHeight() - titleLabel.getHeight() / 2f + 5);
			icon.setY(getHeight() / 2f - icon.getHeight() / 2f * icon.getScaleY());
		}

		/**
		 * Shows one number when both ends match and a dash-joined range otherwise: (40, 40) gives
		 * "40" and (40, 55) gives "40-55".
		 */
		public void setRange (int min, int max) {
			if (min == max) {
				valueLabel.setText(min);
			} else {
				valueLabel.setText(min + "-" + max);
			}
		}

		@Override
		public void setValue (String value) {
			valueLabel.setText(value);
		}
	}

	/**
	 * Row with a card icon next to a count and a rarity name, used for the minimum number of cards
	 * of one rarity that a chest holds.
	 */
	public class RarityGuaranteeWidget extends Table {

		private IntLabel valueLabel;
		private IntLabel typeLabel;

		private Image icon;


		public RarityGuaranteeWidget () {
			build();
		}

		protected void build () {
			Table iconT = new Table();
			Table labelsT = new Table();

			add(iconT);
			add(labelsT).padLeft(10);


			icon = new Image(BattleCards.API().Resources().obtainDrawable("ic-card-mini"));

			valueLabel = new IntLabel("x20", BattleCards.API().Resources().getLabelStyle("selawk43"));
			typeLabel = new IntLabel("Rare", BattleCards.API().Resources().getLabelStyle("selawk30-flat"));

			iconT.add(icon).size(100);

			labelsT.add(valueLabel).left().expandX();
			labelsT.row();
			labelsT.add(typeLabel);
		}

		/**
		 * The count gets an "x" prefix, so 10 shows as "x10". The name and colour come from the
		 * Rarity itself, and the icon changes only for RARE, EPIC and LEGENDARY, so other rarities
		 * keep whichever drawable was set last.
		 */
		public void setData (Rarity rarity, int count) {
			valueLabel.setText("x" + count);
			typeLabel.setText(rarity.asText());
			typeLabel.setColor(rarity.getColor());

			if (rarity == Rarity.RARE) {
				icon.setDrawable(BattleCards.API().Resources().obtainDrawable("ic-common-card"));
			}

			if (rarity == Rarity.EPIC) {
				icon.setDrawable(BattleCards.API().Resources().obtainDrawable("ic-epic-card"));
			}

			if (rarity == Rarity.LEGENDARY) {
				icon.setDrawable(BattleCards.API().Resources().obtainDrawable("ic-rare-card"));
			}
		}
	}

	private RangeWidget goldWidget;
	private RangeWidget allCardsWidget;

	private SpineActor chestActor;

	private Table contentTable;
	private CostButton purchaseButton;
	private Table purchaseTable;
	private Table finishNowTable;
	private Table unlockTable;
	private UnlockChestButton unlockChestButton;
	private IntLabel titleLabel;

	/**
	 * Slot of the chest shown in unlock or in-progress mode; -1 means none, and hide puts it back
	 * to -1.
	 */
	private int slotId = -1;
	/**
	 * Slot targets for the open-now action; slotFinish is the slot used by both the finish-now
	 * request and the openChest call that follows it.
	 */
	private int slotCurr, slotFinish;
	/**
	 * setCommonData walks only these keys, so only RARE and EPIC guarantees can appear in the
	 * dialog.
	 */
	private ObjectMap<Rarity, RarityGuaranteeWidget> guaranteeWidgets;
	private CostButton finishNowButton;
	private Table guaranteeCardsSegment;
	private Table midTableEmpty;
	private int chestUnlockTime;
	/**
	 * Product id that the purchase button sends; setViewPurchase sets it.
	 */
	private String sku = "";

	public ChestConfirmDialog () {
		build();
	}

	/**
	 * Lays out the close button, chest animation, title and content box from top to bottom.
	 * buildContent must run here because every setView method writes into the widgets it creates.
	 */
	private void build () {
		ImageButton closeButton = new ImageButton(BattleCards.API().Resources().obtainDrawable("ic-close"));
		closeButton.addListener(new ClickListener(){
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				BattleCards.API().UI().Dialogs().hideCurrentDialog();
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
			}
		});

		mainTable.setBackground(BattleCards.API().Resources().obtainDrawable("dialog-bg"));

		titleLabel = new IntLabel(I18NKeys.CHEST_ARENA, BattleCards.API().Resources().getLabelStyle("selawk60"));
		titleLabel.setAlignment(Align.center);

		chestActor = new SpineActor("battlecards-chest");
		chestActor.setSkin("basic-chest");
		chestActor.setScale(.3f);

		contentTable = buildContent();

		mainTable.add(closeButton).expandX().right().padRight(60).padTop(55);
		mainTable.row();
		mainTable.add(chestActor).expandX().center();
		mainTable.row();
		mainTable.add(titleLabel).growX();
		mainTable.row();
		mainTable.add(contentTable).pad(30, 60, 60, 60);
	}

	/**
	 * Puts the spine chest back in its setup pose at 0.3 scale before replaying the non-looping
	 * spawn animation, so each opening starts from the same first frame.
	 */
	public void show () {
		chestActor.setToSetupPose();
		chestActor.setScale(.3f);
		chestActor.playAnim("chest-spawn", false);
	}

	@Override
	public void hide () {
		super.hide();

		if (slotId > -1) {
			slotId = -1;
		}
	}

	protected Table buildContent () {
		goldWidget = new RangeWidget();
		goldWidget.setData("ic-coin", I18NKeys.GOLD, I18NKeys.NUMBER_INTERVAL);
		allCardsWidget = new RangeWidget();
		allCardsWidget.setData("ic-card-mini", I18NKeys.CARDS, I18NKeys.NUMBER_MUL);
		Table topTable = new Table();
		// The gold and card-count tiles sit at opposite ends, with an expanding empty cell between
		// them.
		topTable.add(goldWidget);
		topTable.add().expandX();
		topTable.add(allCardsWidget);

		Label guaranteeCountLabel = new IntLabel(I18NKeys.CONTAINS_AT_LEAST,
			BattleCards.API().Resources().getLabelStyle("selawk43"));
		guaranteeCountLabel.setAlignment(Align.right);

		RarityGuaranteeWidget rareWidget = new RarityGuaranteeWidget();
		// The count of 10 given here is overwritten by setCommonData with the chest's own
		// guarantee before the widget is shown.
		rareWidget.setData(Rarity.RARE, 10);
		RarityGuaranteeWidget epicWidget = new RarityGuaranteeWidget();
		epicWidget.setData(Rarity.EPIC, 10);

		guaranteeWidgets = new ObjectMap<>();

		guaranteeWidgets.put(Rarity.RARE, rareWidget);
		guaranteeWidgets.put(Rarity.EPIC, epicWidget);

		guaranteeCardsSegment = new Table();
		guaranteeCardsSegment.left();
		guaranteeCardsSegment.defaults().space(20);
		guaranteeCardsSegment.add(guaranteeCountLabel);
		guaranteeCardsSegment.add(rareWidget);
		guaranteeCardsSegment.add(epicWidget);

		Label emptyLabel = new IntLabel(I18NKeys.THERE_IS_NO_RARITY_GUARANTEE_FOR_THIS_CHEST,
			BattleCards.API().Resources().getLabelStyle("selawk43"));
		emptyLabel.setAlignment(Align.center);

		midTableEmpty = new Table();
		midTableEmpty.add(emptyLabel);

		Table bottomTable = new Table();

		Actor unlock = buildUnlockAction();
		Actor purchase = buildPurchaseAction();
		Actor finishNow = buildFinishNowAction();

		// The three action tables overlap in one stack cell. Each setView method makes exactly one
		// of them visible, so only that table's button is seen and clicked.
		bottomTable.stack(unlock, purchase, finishNow).grow();

		Table table = new Table();
		table.setBackground(BattleCards.API().Resources().obtainDrawable("dialog-inside-box"));
		table.add(topTable).pad(50, 80, 50, 40).growX();
		table.row();
		// The guarantee row and the no-guarantee message share one stacked cell; setCommonData
		// makes exactly one of them visible.
		table.stack(guaranteeCardsSegment, midTableEmpty).padLeft(50).padRight(50).growX();
		table.row();
		table.add(bottomTable).pad(30, 50, 30, 50);

		return table;
	}

	/**
	 * In unlock mode, the slot and the chest's configured unlock time go to the unlock button. Its
	 * click listener later reads the slot back from the button.
	 */
	public void setViewUnlock (ChestInstance chest, int slotId) {
		this.slotId = slotId;

		unlockTable.setVisible(true);
		purchaseTable.setVisible(false);
		finishNowTable.setVisible(false);

		// chest.name must be a key of chestMap; otherwise chestData is null and reading unlockTime
		// on the next line throws.
		ChestData chestData = BattleCards.API().Game().getGlobalGameConfig().chestMap.get(chest.name);
		chestUnlockTime = chestData.unlockTime;

		unlockChestButton.setDuration(chestUnlockTime);
		unlockChestButton.setSlotId(slotId);

		setCommonData(chestData, chest);
	}

	/**
	 * A null chest, as in purchase mode, or a chest without an arena leaves gold unscaled and puts
	 * the user's highest arena in the title.
	 */
	private void setCommonData (ChestData chestData, ChestInstance chest) {
		chestActor.setSkin(chestData.name);

		int arenaId = BattleCards.API().Game().getUserData().getMaxArena();
		int minGold = chestData.minGold;
		int maxGold = chestData.maxGold;

		if (chest != null) {
			if (chest.arena != null) {
				arenaId = BattleCards.API().Game().getGlobalGameConfig().getArena(chest.arena).getIndex();

				// Each arena index above 1 adds 31.25% of the base gold. Index 3 gives mult 1 + 2
				// × 0.3125 = 1.625, so a base range of 100-200 becomes 163-325 after Math.round.
				float factor = .3125f;

				// gold range grows with the chest's arena
				float mult = 1 + (arenaId - 1f) * factor;
				minGold = Math.round(chestData.minGold * mult);
				maxGold = Math.round(chestData.maxGold * mult);
			}
		}

		goldWidget.setRange(minGold, maxGold);
		allCardsWidget.setValue("x" + chestData.totalCards);

		String arenaStr = Integer.toString(arenaId);
		// The title text is looked up from the chest's title key and gets the arena number as its
		// argument.
		titleLabel.setArg(BattleCards.API().Lang().get(Internalisation.makeKey(chestData.title).getValue()), arenaStr);

		boolean hasGuarantee = false;
		Rarity rarity;
		Iterator<Rarity> rarityIterator = guaranteeWidgets.keys().iterator();
		while (rarityIterator.hasNext()) {
			rarity = rarityIterator.next();

			// rarityMap returns 0 for a rarity with no entry, so a missing rarity is hidden just
			// like a zero guarantee.
			int guarantee = chestData.rarityMap.get(rarity, 0);
			if (guarantee > 0) {
				guaranteeWidgets.get(rarity).setVisible(true);
				guaranteeWidgets.get(rarity).setData(rarity, chestData.rarityMap.get(rarity, 0));
				hasGuarantee = true;
			} else {
				guaranteeWidgets.get(rarity).setVisible(false);
			}
		}

		// If no listed rarity has a positive guarantee, the whole row gives way to the
		// no-guarantee message.
		if (!hasGuarantee) {
			guaranteeCardsSegment.setVisible(false);
			midTableEmpty.setVisible(true);
		} else {
			guaranteeCardsSegment.setVisible(true);
			midTableEmpty.setVisible(false);
		}
	}

	/**
	 * In open-now mode, the gem price comes from finishNowPriceFromTime applied to the chest's
	 * full configured unlock time. finishNow becomes both the stored slotId and the slot the
	 * open-now button acts on.
	 */
	public void setViewInProgress (ChestInstance chest, int finishNow, int currentSlotId) {
		this.slotId = finishNow;

		unlockTable.setVisible(false);
		purchaseTable.setVisible(false);
		finishNowTable.setVisible(true);

		ChestData chestData = BattleCards.API().Game().getGlobalGameConfig().chestMap.get(chest.name);
		float remaining = chestData.unlockTime;
		int priceFinish = BattleCards.API().Game().finishNowPriceFromTime((int) remaining);
		finishNowButton.setGem(priceFinish);
		setFinishTargets(finishNow, finishNow);

		setCommonData(chestData, chest);
	}

	private void setFinishTargets (int slotCurr, int slotFinish) {
		this.slotCurr = slotCurr;
		this.slotFinish = slotFinish;
	}

	/**
	 * Purchase mode passes no ChestInstance, so setCommonData shows unscaled gold. The cost goes
	 * to the button, and the sku is kept for the click.
	 */
	public void setViewPurchase (String chestName, Cost cost, String sku) {
		unlockTable.setVisible(false);
		purchaseTable.setVisible(true);
		finishNowTable.setVisible(false);

		purchaseButton.setCost(cost);

		setSku(sku);

		ChestData chestData = BattleCards.API().Game().getGlobalGameConfig().chestMap.get(chestName);
		setCommonData(chestData, null);
	}

	/**
	 * The open-now button and a wrapped 400 px message sit side by side in one row; the table
	 * stays hidden until setViewInProgress shows it.
	 */
	private Actor buildFinishNowAction () {
		finishNowTable = new Table();
		CostButton.CostButtonStyle costButtonStyle = new CostButton.CostButtonStyle();
		finishNowButton = new CostButton(costButtonStyle);
		finishNowButton.setTitle(I18NKeys.OPEN_NOW);
		finishNowTable.add(finishNowButton).expand().center().minWidth(300);

		Label messageLabel = new IntLabel(I18NKeys.ANOTHER_UNLOCK_IS_STILL_IN_PROGRESS,
			BattleCards.API().Resources().getLabelStyle("selawk43-flat"));

		messageLabel.setAlignment(Align.center);
		messageLabel.setWrap(true);

		finishNowTable.add(messageLabel).expand().center().pad(20).width(400);
		finishNowTable.setVisible(false);

		finishNowButton.addListener(new ChangeListener(){
			@Override
			public void changed (ChangeEvent event, Actor actor) {
				// The callback given to the finish-now request closes the dialog and then opens
				// the chest in the same slot; nothing else happens on click until it runs.
				BattleCards.API().Network().finishNowChestRequest(slotFinish, new Runnable() {
					@Override
					public void run () {
						BattleCards.API().UI().Dialogs().hideCurrentDialog();
						BattleCards.API().Network().openChest(slotFinish);
					}
				});
			}
		});

		return finishNowTable;
	}

	private Actor buildPurchaseAction () {
		purchaseTable = new Table();
		CostButton.CostButtonStyle costButtonStyle = new CostButton.CostButtonStyle();
		purchaseButton = new CostButton(costButtonStyle);
		purchaseButton.hideTitle();
		purchaseTable.add(purchaseButton).expand().center().minWidth(300);

		purchaseTable.setVisible(false);

		purchaseButton.addListener(new ChangeListener(){
			@Override
			public void changed (ChangeEvent event, Actor actor) {
				// The purchase uses the sku from the last setViewPurchase call, and the dialog
				// closes right away without waiting for a result.
				BattleCards.API().Network().purchaseProduct(getSku());
				BattleCards.API().UI().Dialogs().hideCurrentDialog();
			}
		});

		return purchaseTable;
	}

	private Actor buildUnlockAction () {
		unlockTable = new Table();
		unlockChestButton = new UnlockChestButton();
		unlockTable.add(unlockChestButton).expand().center().width(450);
		unlockTable.setVisible(false);

		unlockChestButton.addListener(new ClickListener(){
			@Override
			public void clicked (InputEvent event, float x, float y) {
				// The slot comes from the button, which setViewUnlock filled, not from this
				// dialog's slotId field.
				BattleCards.API().Network().unlockChestRequest(unlockChestButton.getSlotId());
				BattleCards.API().UI().Dialogs().hideCurrentDialog();
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
			}
		});

		return unlockTable;
	}

	public UnlockChestButton getUnlockChestButton () {
		return unlockChestButton;
	}

	private void setSku (String sku) {
		this.sku = sku;
	}

	private String getSku () {
		return sku;
	}


}
