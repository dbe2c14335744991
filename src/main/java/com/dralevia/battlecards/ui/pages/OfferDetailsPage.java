/*
 * Shows the details of a shop offer: a top area with the offer's Spine animation and a close
 * button, a name ribbon, a scrolling grid of payload widgets and a buy button. build lays out the
 * fixed parts. setData fills them for one offer, rebuilds the grid from the offer's payloads list,
 * and sets the price and value on the buy button. The buy button closes the page and starts the
 * purchase on the product box passed to setData. Closing restores the animation scale that setData
 * raised.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.payloads.PayloadDetailWidgetHolder;
import com.dralevia.battlecards.payloads.PayloadProcessor;
import com.dralevia.battlecards.ui.widgets.CustomScrollPane;
import com.dralevia.battlecards.ui.widgets.buttons.OfferDetailsBuyButton;
import com.dralevia.battlecards.ui.widgets.product.ProductBoxWidget;
import com.dralevia.battlecards.utils.SpineActor;

public class OfferDetailsPage extends RhombusPage {

	private ProductBoxWidget productBoxWidget;
	private IntLabel offerNameLabel;
	private SpineActor offerSpineActor;
	private Table content;
	/**
	 * A compile-time constant, so its value is already usable when build runs from Page's
	 * constructor, before ordinary field initializers.
	 */
	private final int topPartHeight = 605;
	private OfferDetailsBuyButton buyButton;
	private int x1OffersCount;
	private int x2OffersCount;

	public void setData(String offerName, String spineAtlas, JsonValue valueMap, ProductBoxWidget productbox){
		this.productBoxWidget = productbox;

		x1OffersCount = 3;
		x2OffersCount = 1;

		offerNameLabel.setText(Internalisation.makeKey(offerName));

		setToSpineActor(spineAtlas);
		offerSpineActor.setScale(1.1f);

		content.clearChildren();

		// valueMap must contain a payloads array, because its size is read directly.
		JsonValue payloads = valueMap.get("payloads");
		for(int i = 0; i < payloads.size; i++) {
			PayloadDetailWidgetHolder holder = PayloadProcessor.getDetailsWidget(payloads.get(i));

			int colSpan = holder.getColCount();

			content.add(holder.getWidget()).colspan(colSpan);

			// a single-column widget is paired with the next one on the same row
			if(i + 1 < payloads.size && colSpan == 1) {
				PayloadDetailWidgetHolder nextHolder = PayloadProcessor.getDetailsWidget(payloads.get(i + 1));

				// Example: colspans 1 then 2 give the first widget an empty filler cell, then a
				// new row with the two-column widget. Colspans 1 then 1 share one row.
				if(nextHolder.getColCount() == 2) {
					content.add().row();
				}
				content.add(nextHolder.getWidget()).colspan(nextHolder.getColCount()).row();
				// Skips the paired payload so that each payload's widget is added only once.
				i++;
			} else {
				if(colSpan == 1) {
					// A trailing single-column widget gets an empty cell to fill the row's second
					// column.
					content.add();
				} else {
					content.row();
				}
			}
		}

		buyButton.priceLabel.setText(productbox.getCachedPriceValue());

		// offerValue defaults to 0 when absent.
		int value = valueMap.getInt("offerValue", 0);
		buyButton.setValue(value);
	}

	@Override
	protected void build () {
		super.build();

		recreateBackground();

		Table topContent = constructSpriteTable();

		buyButton = new OfferDetailsBuyButton();
		buyButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The button does nothing until setData has supplied a product box. Once it has,
				// the page closes before the purchase starts.
				if(productBoxWidget != null) {
					closePage();
					productBoxWidget.startPurchase();
				}
			}
		});

		content = new Table();
		// Each cell grows across by default, is 180 high, and has 80 units of vertical and 40 of
		// horizontal spacing.
		content.defaults().space(80, 40, 80, 40).growX().height(180);
		content.pad(60);
		final CustomScrollPane scrollPane = new CustomScrollPane(content);
		scrollPane.setupElasticOverscroll(0.9f, 500f, 4f);
		// Allows only vertical scrolling.
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setElasticOverscroll(true);

		container.add(topContent).height(topPartHeight).growX();
		container.row();
		container.add(scrollPane).grow().padTop(150).padBottom(100);
		container.row();
		container.add(buyButton).expandX().padBottom(65);


		initOfferNameTable();
	}

	private void recreateBackground() {
		Stage stage = BattleCards.API().Game().getStage();
		// Shrinks the tiled background from full screen to the stage height minus the 605-unit top
		// part.
		background.setSize(stage.getWidth(), stage.getHeight() - topPartHeight);
		background.setFillParent(false);
		addActor(background);
	}

	private void initBorders() {
		Table border = new Table();
		border.setFillParent(true);
		border.setBackground(BattleCards.API().Resources().obtainDrawable("ui-offer-frame"));
		addActor(border);
	}

	private Table constructSpriteTable() {

		Image closeBtn = new Image(BattleCards.API().Resources().obtainDrawable("ui-offer-close-btn"));
		closeBtn.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
				closePage();
			}
		});

		offerSpineActor = new SpineActor();
		offerSpineActor.setVisible(false);

		Table topTable = new Table();
		topTable.addActor(offerSpineActor);
		topTable.add(closeBtn).pad(30).expand().right().top();
		return topTable;
	}

	private void initOfferNameTable() {
		offerNameLabel = new IntLabel(BattleCards.API().Resources().getLabelStyle("selawk60"));
		offerNameLabel.setAlignment(Align.center);

		Table nameTable = new Table();
		nameTable.setBackground(BattleCards.API().Resources().obtainDrawable("ui-offer-ribbon-header-name"));
		nameTable.padRight(90).padLeft(90);
		nameTable.add(offerNameLabel).padTop(8).grow();

		Table container = new Table();
		nameTable.setOrigin(Align.center);
		container.add(nameTable).height(175).minWidth(800);

		Stage stage = BattleCards.API().Game().getStage();
		// Places the ribbon's table at the stage's horizontal centre, at the lower edge of the top
		// part, raised by half the ribbon height.
		container.setPosition(stage.getWidth() / 2f, stage.getHeight() - topPartHeight + nameTable.getHeight() / 2);

		// Added as a free actor of the page's container rather than as a cell, so the container's
		// layout does not place it.
		this.container.addActor(container);
	}

	public void setToSpineActor(String spineAtlas) {
		offerSpineActor.setTo(spineAtlas);
		offerSpineActor.setSkin("en");
		offerSpineActor.playAnim("idle");
		offerSpineActor.setVisible(true);
	}

	@Override
	public void onPageClose () {
		// Undoes the 1.1 scale applied in setData.
		offerSpineActor.setScale(1f);
	}

	@Override
	public void onPageOpen () {
	}

	@Override
	public boolean hasCurrencyAndXPWidget () {
		return false;
	}
}
