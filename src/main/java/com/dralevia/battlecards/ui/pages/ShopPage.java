/*
 * Builds the shop screen as a vertical scroll pane of boxed segments (special offers, daily deals,
 * a refresh slot, chests, gems, coins), filled from a JSON object whose top-level names pick the
 * target container through containerMap. setFrom turns each product entry into a ProductBoxWidget,
 * lays it out, records it in skuMap, asks billing for data on the real-money SKUs, and then
 * rebuilds the segment order. Products whose media pack is not loaded are fetched first and
 * parked; onMediaPackLoaded later places the one that is the best special offer. act redraws the
 * deals countdown whenever the whole-second value of offerTimeRemaining changes. disabledProducts
 * keeps each SKU's own disabled state, so enableAllItems can restore it after disableAllItems.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.MediaPackLoaded;
import com.dralevia.battlecards.events.ShopDataInvalidated;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.BoxContainerWidget;
import com.dralevia.battlecards.ui.widgets.CustomScrollPane;
import com.dralevia.battlecards.ui.widgets.buttons.InfoButton;
import com.dralevia.battlecards.ui.widgets.product.BattlePassProduct;
import com.dralevia.battlecards.ui.widgets.product.CardProduct;
import com.dralevia.battlecards.ui.widgets.product.ProductBoxWidget;
import com.dralevia.battlecards.ui.widgets.product.SpecialOfferProduct;

import java.util.ArrayList;
import java.util.Iterator;

public class ShopPage extends Table implements IObserver, IPage {

    /**
     * Keys are the category names used in the shop JSON; setFrom and swapOffers look up a
     * category's container here. "custom" has no entry, and refreshContainer is not in this map.
     */
    private ObjectMap<String, Table> containerMap = new ObjectMap<>();
    /**
     * Widget for each handled product, keyed by SKU. setFrom clears it, but swapOffers does not,
     * so entries from replaced offers stay until the next setFrom.
     */
    private ObjectMap<String, ProductBoxWidget> skuMap = new ObjectMap<>();
    /**
     * SKUs that should stay disabled when enableAllItems runs, kept in step by populateContainer
     * and setProductDisabled.
     */
    private ObjectSet<String> disabledProducts = new ObjectSet<>();

    /**
     * Maps a media pack name to the SKU that requested it; a later product with the same pack
     * overwrites the earlier SKU.
     */
    private ObjectMap<String, String> skusThatHaveMedia = new ObjectMap<>();
    /**
     * Container that a product waiting on its media pack should be added to once the pack arrives.
     */
    private ObjectMap<String, Table> targetContainerForSku = new ObjectMap<>();

    private CustomScrollPane scrollPane;
    private Table scrollContainer;
    private Table battlePassContainer;
    private Table specialOffersContainer;
    private Table dealsContainer;
    private Table refreshContainer;
    private Table chestsContainer;
    private Table gemsContainer;
    private Table coinsContainer;
    private IntLabel dealsTitle;
    /**
     * Seconds until the daily deals refresh, written from outside or by updateFromUserData;
     * nothing in this class counts it down, act only formats it.
     */
    public float offerTimeRemaining = 0;
    /**
     * Value at the last label update; it starts at 0, so the label is first filled once
     * offerTimeRemaining holds a whole-second value other than 0.
     */
    private float prevOfferTimeRemaining = 0;

    private Table battlePassSegment;
    private Table specialOffersBox;
    private Table dealSegment;
    private Table chestSegment;
    private Table gemSegment;
    private Table coinSegment;

    /**
     * SKU of the special offer with the lowest priority number; onMediaPackLoaded places late
     * media only for this SKU.
     */
    private String bestProductSku;

    public ShopPage () {
        // Registered before build so the @EventHandler methods below receive shop events.
        EventManager.getInstance().registerObserver(this);
        build();
    }

    public ObjectMap<String, ProductBoxWidget> getSkuMap() {
        return skuMap;
    }

    private void build() {
        scrollContainer = new Table();
        scrollContainer.padTop(40f);
        scrollContainer.defaults().space(10f).growX();

        battlePassContainer = new BattlePassProduct();

        specialOffersContainer = new Table();
        dealsContainer = new Table();
        refreshContainer = new Table();
        chestsContainer = new Table();
        gemsContainer = new Table();
        coinsContainer = new Table();

        specialOffersBox = BoxContainerWidget.createContainer(specialOffersContainer);
        battlePassSegment = BoxContainerWidget.createContainer(battlePassContainer, I18NKeys.BATTLE_PASS, BattleCards.API().Resources().obtainBattlePassDrawable("header-flexible-purple"));
        dealSegment = BoxContainerWidget.createContainer(dealsContainer, buildDealsHeader());
        chestSegment = BoxContainerWidget.createContainer(chestsContainer, I18NKeys.ROYAL_CHESTS);
        gemSegment = BoxContainerWidget.createContainer(gemsContainer, I18NKeys.GEMS);
        coinSegment = BoxContainerWidget.createContainer(coinsContainer, I18NKeys.GOLD);

        // These rows last only until rebuildScrollPane at the end of build clears them; the order
        // shown on screen is the one set there.
        scrollContainer.add(battlePassSegment).row();
        scrollContainer.add(dealSegment).row();
        scrollContainer.add(chestSegment).row();
        scrollContainer.add(gemSegment).row();
        scrollContainer.add(coinSegment).row();

        // Empty expanding cell soaks up leftover height, so the segments stay packed at the top.
        scrollContainer.add().expand().growY();

        containerMap.put("battlePass", battlePassContainer);
        containerMap.put("specialOffers", specialOffersContainer);
        containerMap.put("offers", dealsContainer);
        containerMap.put("chests", chestsContainer);
        containerMap.put("gemsPacks", gemsContainer);
        containerMap.put("coinPacks", coinsContainer);

        scrollPane = new CustomScrollPane(scrollContainer);
        scrollPane.setupElasticOverscroll(0.9f, 500f, 4f);
        // Disables horizontal scrolling only; vertical scrolling stays on.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setElasticOverscroll(true);
        // Negative padding lets the pane run past this table's top and bottom edges.
        add(scrollPane).grow().padTop(-30f).padBottom(-10f);

        rebuildScrollPane();
    }

    /**
     * Re-adds the segments in a fixed order with their spacing. The special offers box is added
     * only when its container has children, so this must run after the containers are filled. The
     * battle pass segment is not among these rows, so after any rebuild it is not laid out.
     */
    private void rebuildScrollPane() {
        scrollContainer.clearChildren();
        if (specialOffersContainer.getChildren().size > 0){
            scrollContainer.add(specialOffersBox).padTop(70f).growX().row();
        }
        scrollContainer.add(dealSegment).padTop(70f).growX().row();
        scrollContainer.add(refreshContainer).padTop(0f).growX().row();
        scrollContainer.add(chestSegment).padTop(40f).growX().row();
        scrollContainer.add(gemSegment).padTop(20f).growX().row();
        scrollContainer.add(coinSegment).padTop(20f).growX().row();
        scrollContainer.add().expand().growY().row();
    }

    /**
     * Header row for the deals segment: title on the left, the countdown label (dealsTitle, whose
     * text is set in act) on the right, then an info button that shows a toast and plays the click
     * sound.
     */
    private Table buildDealsHeader () {
        Table table = new Table();

        Label.LabelStyle style = BattleCards.API().Resources().getLabelStyle("selawk60");
        Label dealsLabel = new IntLabel(I18NKeys.DAILY_DEALS, style);


        dealsLabel.setAlignment(Align.left);
        table.add(dealsLabel).left().expandX().padLeft(60f);

        Label.LabelStyle paragraphStyle = BattleCards.API().Resources().getLabelStyle("selawk43-flat");
        dealsTitle = new IntLabel(paragraphStyle);
        dealsTitle.setColor(Color.valueOf("#d8aeff"));
        table.add(dealsTitle).right().expandX().padRight(20);

        InfoButton infoButton = new InfoButton("selawk43");
        table.add(infoButton).size(80).right().padRight(40).padTop(10);

        infoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BattleCards.API().UI().showToast(infoButton, I18NKeys.CARD_CYCLE_DESCRIPTION);
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
            }
        });

        return table;
    }

    /**
     * Empties every container in containerMap; skuMap, disabledProducts and refreshContainer are
     * left as they are.
     */
    public void resetShop() {
        for (Table table : containerMap.values()) {
            table.clearChildren();
        }
    }

    public void setFrom(JsonValue object) {
        // Only skuMap is reset here. populateContainer appends to the containers, so earlier cells
        // remain unless resetShop ran first.
        skuMap.clear();
        for (JsonValue productsForCategory : object) {
            String key = productsForCategory.name;

            Table container = containerMap.get(key);
            populateContainer(container, productsForCategory);
        }

        // fetch prices
        ArrayList<String> productIds = new ArrayList<>();
        // Second pass collects SKUs to price; every non-custom product needs a "cost" object here.
        for (JsonValue productsForCategory : object) {
            if (productsForCategory.name().equals("custom"))
                continue;
            for (JsonValue products : productsForCategory) {
                // An empty or missing currency means no real-money price, so the SKU is skipped;
                // for example, {"cost":{"currency":""}} is left out of the billing request.
                String prices = products.get("cost").getString("currency", "");
                if (prices.length() <= 0)
                    continue;
                productIds.add(products.getString("sku"));
            }
        }
        System.out.println("init shop page");
        // Price results are applied per SKU by onShopDataInvalidated, which only touches SKUs
        // present in skuMap.
        BattleCards.API().Platform().Billing().fetchSKUData(productIds);
        // Run after population so the special offers box appears if its container just gained a
        // child.
        rebuildScrollPane();
    }

    /**
     * Copies the category's entries, reduces the special offers list to the best offer plus the
     * always-included ones, then builds a widget per product and places it in the container, in
     * refreshContainer, or in the media wait list.
     */
    private void populateContainer(Table container, JsonValue target) {
        boolean isCustomContainer = target.name.equals("custom");

        Array<JsonValue> values = new Array<>();
        Array<JsonValue> alwaysIncludedInSpecialOffers = new Array<>();
        for (JsonValue jsonValue : target) {
            values.add(jsonValue);
            // The always-include list is gathered for every category but only used in the special
            // offers branch below.
            if (jsonValue.getBoolean("alwaysInclude", false)) {
                if (includeCustomPayload(jsonValue)) {
                    alwaysIncludedInSpecialOffers.add(jsonValue);
                }
            }
        }

        JsonValue bestOffer = null;
        // The best offer has the lowest "priority" value, with a missing value counting as 999.
        // Because the comparison is strict, ties keep the earlier entry: priorities 5, 2, 2 pick
        // the second entry, and if every entry is 999 the first one stays.
        if (container == specialOffersContainer) {
            if (values.size > 0) {
                // pick best offer;
                bestOffer = values.first();
                int leastPriority = 999;
                for (JsonValue value : values) {
                    int p = value.getInt("priority", 999);
                    if (p < leastPriority) {
                        leastPriority = p;
                        bestOffer = value;
                    }
                }
                bestProductSku = bestOffer.getString("sku", "");

                values.clear();
                // After this, values holds the best offer; always-included entries are then
                // appended unless the same JsonValue instance is already there.
                values.add(bestOffer);
            }
            for (JsonValue alwaysIncluded : alwaysIncludedInSpecialOffers) {
                if (!values.contains(alwaysIncluded, true)) {
                    values.add(alwaysIncluded);
                }
            }
        }


        int count = 0;
        for (JsonValue productValue : values) {
            String sku = productValue.getString("sku");
            // In the custom category only these two SKUs are handled; every other custom entry
            // gets no widget at all.
            if (!isCustomContainer || sku.equals("custom.offer.refresh") || sku.equals("custom.chest.time.reducer")) {
                boolean hasMedia = productValue.has("media");
                String media = productValue.getString("media", "");
                boolean isLoaded = BattleCards.API().Resources().isMediaLoaded(media);

                // A product whose pack is not loaded triggers a fetch, and the pack name is
                // remembered so the loaded event can find the SKU.
                if (hasMedia && !isLoaded) {
                    skusThatHaveMedia.put(media, sku);
                    BattleCards.API().ResourcePackService().fetchResourcePack(media);
                }

                ProductBoxWidget productBoxWidget = ProductBoxWidget.factory(productValue);
                // The disabled state the factory gives the new widget is mirrored in
                // disabledProducts, so a product re-enabled by the server loses its earlier entry.
                if (productBoxWidget.isDisabled()) {
                    disabledProducts.add(sku);
                } else {
                    if (disabledProducts.contains(sku)) {
                        disabledProducts.remove(sku);
                    }
                }

                if (!isCustomContainer) {
                    if (hasMedia && !isLoaded) {
                        // Pending products are not laid out now, but they still go into skuMap
                        // below, so prices and enable calls reach them.
                        targetContainerForSku.put(sku, container);
                    } else {
                        if (hasMedia) {
                            String skeletonForMediaPack = BattleCards.API().Resources().getSkeletonForMediaPack(media);
                            if (skeletonForMediaPack == null) {
                                // This skips only this product, which is neither laid out nor
                                // put into skuMap; the rest of the category goes on.
                                continue;
                            }
                            if (productBoxWidget instanceof  SpecialOfferProduct) {
                                ((SpecialOfferProduct)productBoxWidget).setToSpineActor(skeletonForMediaPack);
                            }
                        }
                        // In special offers only the best offer gets a cell; always-included
                        // offers get widgets in skuMap but no place in the layout.
                        if (container != specialOffersContainer || productValue == bestOffer) {
                            Cell<ProductBoxWidget> cell = container.add(productBoxWidget).size(336, 584).pad(10f);
                            // Rows break after the 3rd, 6th, 9th cell: count 2 gives (2+1)%3 == 0,
                            // so each row holds three products.
                            if (count > 0) {
                                if ((count + 1) % 3 == 0) {
                                    cell.row();
                                }
                            }
                            count++;
                        }
                    }
                } else {
                    if (sku.equals("custom.offer.refresh")) {
                        // The refresh product replaces whatever refreshContainer held;
                        // custom.chest.time.reducer is kept only in skuMap.
                        refreshContainer.clearChildren();
                        refreshContainer.add(productBoxWidget);
                    }
                }

                skuMap.put(sku, productBoxWidget);
            }
        }


    }

    /**
     * Returns false when any payload has type "BattlePass" while no season is active; entries
     * without payloads, or without such a payload, are accepted.
     */
    private boolean includeCustomPayload(JsonValue jsonValue) {
        if (jsonValue.has("payloads")) {
            JsonValue payloads = jsonValue.get("payloads");
            for (int i = 0; i < payloads.size; i++) {
                JsonValue payload = payloads.get(i);
                if (payload.has("type") && payload.getString("type").equals("BattlePass")) {
                    if (!BattleCards.API().Game().isSeasonActive()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Both values are truncated to whole seconds, so the label changes about once per second.
        // For example, 3725.4 gives 1 hour and 2 minutes and shows "1h 2min", while 125.7 gives 2
        // minutes and 5 seconds and shows "2min 05s". Minutes are never zero-padded, and seconds
        // are shown only when hours is 0.
        int before = (int)prevOfferTimeRemaining;
        int seconds = (int)offerTimeRemaining;
        if (before != seconds) {
            int hours = (int)(offerTimeRemaining/3600f);
            int minutes = (int)((offerTimeRemaining-(hours*60*60))/60f);
            seconds = (int)(offerTimeRemaining-((hours*60*60)+(minutes*60)));

            String min = minutes+"";
            String timeString;
            if (hours > 0) {
                timeString = hours + "h " + min + "min";
            } else {
                String sec = seconds > 9 ? seconds+"" : "0"+seconds;
                timeString = min+"min " +sec+"s";
            }

            dealsTitle.setText(I18NKeys.MORE_IN, timeString);

            prevOfferTimeRemaining = offerTimeRemaining;
        }
    }

    public void setOfferTimeRemaining(float seconds) {
        offerTimeRemaining = seconds;
    }

    public void updateFromUserData (JsonValue value) {
        // Expects an "offerData" object; a missing timeRemaining sets the countdown to 0.
        JsonValue offerValueObject = value.get("offerData");
        offerTimeRemaining = offerValueObject.getFloat("timeRemaining", 0);
    }


    /**
     * The SKU must be a key of skuMap. Disabling also marks the widget as collected and records
     * the SKU, so enableAllItems leaves it disabled.
     */
    public void setProductDisabled(String sku, boolean isDisabled) {
        skuMap.get(sku).setDisabled(isDisabled);
        if (isDisabled) {
            skuMap.get(sku).setCollected();
            disabledProducts.add(sku);
        } else {
            if (disabledProducts.contains(sku)) {
                disabledProducts.remove(sku);
            }
        }
    }

    @EventHandler
    public void onShopDataInvalidated(ShopDataInvalidated event) {
        // Prices for SKUs that never got a widget are ignored.
        for (String sku : event.prices.keys()) {
            String priceString = event.prices.get(sku);
            if (skuMap.containsKey(sku)) {
                skuMap.get(sku).setRealPrice(priceString);
            }
        }
    }

    @EventHandler
    public void onMediaPackLoaded(MediaPackLoaded event) {
        System.out.println("media pack loaded "+event.packName);
        String skuthatThisIsFor = skusThatHaveMedia.get(event.packName);
        // Only the best special offer is placed late; packs for other SKUs get no layout here.
        if (skuthatThisIsFor != null && skuthatThisIsFor.equals(bestProductSku)) {
            ProductBoxWidget productBoxWidget = skuMap.get(skuthatThisIsFor);
            if (productBoxWidget != null) {
                String skeletonForMediaPack = BattleCards.API().Resources().getSkeletonForMediaPack(event.packName);
                if (skeletonForMediaPack == null) {
                    return;
                }

                if (productBoxWidget instanceof  SpecialOfferProduct) {
                    ((SpecialOfferProduct)productBoxWidget).setToSpineActor(skeletonForMediaPack);
                }
                // Added without the three-per-row logic of populateContainer, then the scroll pane
                // is rebuilt so the special offers box appears once its container has a child.
                targetContainerForSku.get(skuthatThisIsFor).add(productBoxWidget).size(336, 584).pad(10f);
            }
            rebuildScrollPane();
        }
    }

    /**
     * disabledProducts is left untouched, so enableAllItems can tell temporary disabling from a
     * product's own disabled state.
     */
    public void disableAllItems() {
        for (ProductBoxWidget value : skuMap.values()) {
            value.setDisabled(true);
        }
    }

    public void enableAllItems() {
        for (ObjectMap.Entry<String, ProductBoxWidget> entry : skuMap.entries()) {
            // Ad products whose ad is ready are enabled even if recorded in disabledProducts;
            // every other product is enabled only when its SKU is not recorded there.
            if (entry.value.isAd() && entry.value.isAdReady()) {
                entry.value.setDisabled(false);
            } else {
                if (!disabledProducts.contains(entry.key)) {
                    entry.value.setDisabled(false);
                }
            }
        }
    }

    public void scrollToGems() {
        // Deferred with postRunnable so the scroll and pulse run on the rendering thread on a
        // later frame loop rather than inside the caller.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                scrollPane.centerActorY(gemSegment);
                pupUpContainer(gemSegment);
            }
        });
    }

    public void scrollToCoins() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                scrollPane.centerActorY(coinSegment);
                pupUpContainer(coinSegment);
            }
        });
    }

    /**
     * Pulses a segment: wait 0.5s, grow to 1.1 and fade to 0.9 alpha over 0.2s, then shrink back
     * over 0.1s while alpha returns over 0.3s. The last parallel step therefore takes 0.3s, after
     * which transform is switched off again.
     */
    private void pupUpContainer(Table ofTable) {
        SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(Actions.delay(0.5f));
        sequenceAction.addAction(Actions.parallel(
                Actions.scaleTo(1.1f , 1.1f, 0.2f, Interpolation.exp5In),
                Actions.alpha(0.9f, 0.2f)
        ));
        sequenceAction.addAction(Actions.parallel(
                Actions.scaleTo(1f , 1f, 0.1f, Interpolation.exp5Out),
                Actions.alpha(1f, 0.3f)
        ));
        sequenceAction.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ofTable.setTransform(false);
            }
        }));
        // Scaling only renders while transform is on, and the centered origin makes the segment
        // grow around its middle rather than its corner.
        ofTable.setOrigin(Align.center);
        ofTable.setTransform(true);
        ofTable.addAction(sequenceAction);
    }

    public void swapOffers(JsonValue jsonValue) {
        Table container = containerMap.get("offers");
        // clear() also resets the table's properties and defaults, unlike the clearChildren used
        // in resetShop. The scroll pane is not rebuilt here, and skuMap keeps the entries of the
        // offers being replaced.
        container.clear();
        populateContainer(container, jsonValue);
    }

    @Override
    public Drawable provideBackground() {
        return BattleCards.API().Resources().obtainDrawable("brown-bg-gradient");
    }

    @Override
    public void show() {
        // Each time the page is shown, card products refresh their progress bars; other product
        // types are skipped.
        updateDailyDealsProgressBars();
    }

    private void updateDailyDealsProgressBars() {
        for (ProductBoxWidget targetWrapper : skuMap.values()) {
            if (targetWrapper instanceof CardProduct) {
                ((CardProduct) targetWrapper).updateProgressBar();
            }
        }
    }

    @Override
    public boolean hasCurrencyAndXPWidget() {
        return true;
    }

}
