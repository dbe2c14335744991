/*
 * A base shop tile for one product, plus a reflective factory that picks the concrete subclass
 * from the product's "type". The factory calls build, which lays out the subclass content and an
 * empty price row, and then setData, which parses cost, sku and ownership and fills the price row.
 * It also registers the tile as a rewarded-ad requester when the JSON names an ad unit. Clicking
 * fires a pooled ProductPurchaseIntent, after a currency check for products that are not
 * real-money products. The ad callbacks and setDisabled share the disabled and adReady flags.
 * While the ad is not ready, the tile cannot be enabled, and a disabled tile is drawn at half
 * alpha.
 */
package com.dralevia.battlecards.ui.widgets.product;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.ads.RequesterTicket;
import com.dralevia.battlecards.ads.RewardedAdRequester;
import com.dralevia.battlecards.data.Cost;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.ProductPurchaseIntent;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.PressableTable;

/**
 * Each subclass only has to supply buildContent. It can also override build, setData or the
 * listener to change the layout or click behaviour.
 */
public abstract class ProductBoxWidget extends PressableTable implements RewardedAdRequester {

    protected String sku;
    protected Table content;
    protected Table priceContainer;
    protected Image icon;
    protected Cost cost;
    protected String productName;

    /**
     * The click listeners check this flag, and setDisabled also mirrors it in the actor's alpha.
     */
    protected boolean disabled = false;
    /**
     * This becomes true only through setRealPrice, after which a click skips the in-game currency
     * check.
     */
    protected boolean isRealProduct = false;
    private boolean isFree = false;

    protected IntLabel priceValueLabel;

    /**
     * Set when the product JSON has an "adUnit". adReady is then driven only by the ad callbacks
     * below.
     */
    private boolean isAd = false;
    private boolean adReady = false;
    private RequesterTicket adTicket;

    /**
     * The price text most recently shown: the coin or gem amount, the free or currency label, or
     * the store price string.
     */
    private String cachedPriceValue = "";
    private JsonValue originalProductJson;

    public Cost getCost () {
        return cost;
    }

    public boolean isAd() {
        return isAd;
    }

    public boolean isAdReady() {
        return adReady;
    }

    public RequesterTicket getAdTicket() {
        return adTicket;
    }

    public JsonValue getOriginalProductJson() {
        return originalProductJson;
    }

    /**
     * For example, the type "GemPack" resolves to
     * com.dralevia.battlecards.ui.widgets.product.GemPackProduct. When the class is missing or
     * cannot be instantiated, the stack trace is printed and null is returned, so callers must
     * handle null. A class that exists but is not a ProductBoxWidget throws ClassCastException
     * instead.
     */
    public static ProductBoxWidget factory(JsonValue productJson) {
        String typeName = productJson.getString("type");

        String packageName = "com.dralevia.battlecards.ui.widgets.product";

        // The widget class is named after the product type with a "Product" suffix
        String className = packageName + "." + typeName + "Product";

        ProductBoxWidget widget = null;

        try {
            widget = (ProductBoxWidget) ClassReflection.newInstance(Class.forName(className));

            // The build must come before setData, because setData writes into priceContainer and
            // into labels that the subclass creates in buildContent.
            widget.build();
            widget.setData(productJson);

        } catch (ReflectionException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


        return widget;
    }


    protected void setData(JsonValue productJson) {
        this.originalProductJson = productJson;
        JsonValue costJson = productJson.get("cost");

        Cost cost = new Cost(costJson);

        this.cost = cost;

        this.sku = productJson.getString("sku");

        if(productJson.has("adUnit")) {

            // The sku, not the ad unit, serves as the requester name, so the ad system can tell
            // apart products that share one ad unit.
            String adUnitName = productJson.getString("sku");
            String adUnit = productJson.getString("adUnit");

            adTicket = BattleCards.API().Platform().Ads().registerRequester(this, adUnitName, adUnit);

            isAd = true;
        }

        // Coins win when non-zero. For example, coins 120 and gems 30 show "120", while coins 0
        // and gems 30 show "30".
        int coinPrice = cost.coins;
        String textToSet = coinPrice == 0 ? cost.gems + "" : coinPrice + "";

        cachedPriceValue = textToSet;
        priceValueLabel = new IntLabel(textToSet,BattleCards.API().Resources().getLabelStyle("selawk43"));

        priceContainer.add(priceValueLabel).pad(10);

        isFree = cost.isFree();

        // A free product shows its currency string when one is set, or else the localized free
        // label. No cost icon is added for it.
        if (isFree) {

            if(cost.currency != null) {
                cachedPriceValue = cost.currency;
            } else {
                cachedPriceValue = BattleCards.API().Lang().get(I18NKeys.FREE_SHOP_LABEL);
            }

            priceValueLabel.setText(cachedPriceValue);

        } else {
            String iconName = getCurrencyIcon();

            if (iconName != null) {
                this.icon = new Image(BattleCards.API().Resources().getUIRegion(iconName));

                this.icon.setScaling(Scaling.fit);

                priceContainer.add(icon);
            }
        }

        // A missing "purchased" counts as 0, so the product is treated as not owned.
        boolean isOwned = productJson.getLong("purchased", 0) > 0;

        if (isOwned) {
            setDisabled(true);
            setCollected();
        } else {
            setDisabled(false);
        }

        // An ad product stays disabled until an ad is reported ready. setDisabled also refuses to
        // enable it while adReady is false.
        if(isAd) {
            // Start with it disabled
            if(this.adReady && this.isDisabled()) {
                this.setDisabled(false);
            } else {
                this.setDisabled(true);
            }
        }
    }

    /**
     * The content is built before priceContainer exists, so a subclass's buildContent must not
     * touch priceContainer. pack sizes the tile from both rows.
     */
    public void build() {
        setBackground(BattleCards.API().Resources().obtainDrawable("rounded-rect-shop"));

        pad(16);

        content = buildContent();

        priceContainer = new Table();

        add(content).grow().row();

        add(priceContainer).padBottom(20).expandX().center();

        pack();

        setOrigin(Align.center);
        setTouchable(Touchable.enabled);

        addListener();
    }

    /**
     * Real-money products go straight to the purchase intent. Others fire it only when the user
     * has enough of the cost's currency, and otherwise open the not-enough-currency dialog.
     */
    protected void addListener() {
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                if (!disabled) {
                    if (isRealProduct) {
                        startPurchase();
                        return;
                    }

                    boolean hasEnough = BattleCards.API().Game().getUserData().hasEnoughCurrency(cost);

                    if (hasEnough) {
                        // Start purchase
                        startPurchase();
                    } else {
                        // Show not enough dialog

                        BattleCards.API().UI().Dialogs().showNotEnoughCurrencyDialog(cost.getCurrency());
                    }
                }

            }
        });
    }

    /**
     * The intent is obtained from the EventManager pool and filled in place before firing. It
     * carries this widget so that handlers can update the tile afterwards.
     */
    public void startPurchase() {
        ProductPurchaseIntent intent = EventManager.getInstance().obtainEvent(ProductPurchaseIntent.class);

        intent.sku = sku;
        intent.isRealProduct = isRealProduct;
        intent.isAd = isAd;
        intent.productWidget = this;

        EventManager.getInstance().fireEvent(intent);
    }

    /**
     * Any positive gem cost selects the gem icon, and everything else, including a coin-only cost,
     * selects the gold icon.
     */
    public String getCurrencyIcon() {
        if (cost.gems > 0) {
            return "ic-gem-cost";
        } else {
            return "ic-gold-cost";
        }
    }

    public String getCachedPriceValue() {
        return cachedPriceValue;
    }

    /**
     * A request to enable an ad product whose ad is not ready is ignored entirely, so neither the
     * flag nor the alpha changes. Disabling always applies.
     */
    public void setDisabled(boolean disabled) {
        if(this.isAd && !this.adReady && !disabled) {
            return;
        }

        this.disabled = disabled;

        if (disabled) {
            getColor().a = 0.5f;
        } else {
            getColor().a = 1f;
        }
    }

    /**
     * The cost icon is removed so that only the collected or purchased text remains in the price
     * row.
     */
    public void setCollected() {
        if (this.icon != null) {
            this.icon.remove();
        }

        if (isFree) {
            priceValueLabel.setText(I18NKeys.COLLECTED);
        } else {
            priceValueLabel.setText(I18NKeys.PURCHASED);
        }
    }

    /**
     * Clearing and then appending to the label's text buffer sets the store price string verbatim.
     * The cached value is read back from that buffer.
     */
    public void setRealPrice(String realPriceString) {
        priceValueLabel.setText("");
        priceValueLabel.getText().append(realPriceString);

        cachedPriceValue = priceValueLabel.getText().toString();

        isRealProduct = true;
    }

    protected abstract Table buildContent();

    /**
     * A table whose background draws the given drawable inside the shop-inner-box frame.
     */
    protected static class Window extends Table {

        public Window(Drawable skin) {

            setBackground(new WindowDrawable(skin));

        }
    }

    public boolean isReal() {
        return isRealProduct;
    }

    private static class WindowDrawable extends BaseDrawable {

        private final Drawable fill;
        private final Drawable frame;

        public WindowDrawable(Drawable fillDrawable) {

            this.frame = BattleCards.API().Resources().obtainDrawable("shop-inner-box");
            this.fill = fillDrawable;

        }

        /**
         * The frame covers the full bounds. The fill is inset by 7 on the left and right, 10 at
         * the bottom and 4 at the top. For a 200 by 100 box, the fill is drawn at (x+7, y+10) with
         * a size of 186 by 86.
         */
        @Override
        public void draw(Batch batch, float x, float y, float width, float height) {
            super.draw(batch, x, y, width, height);

            frame.draw(batch, x, y, width, height);
            fill.draw(batch, x + 7, y + 10, width - 14, height - 14);
        }
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    @Override
    public void adReady(String adUnit) {
        System.out.println("Ad product ready " + adUnit);

        // adReady is set before enabling, because setDisabled ignores an enable request while the
        // ad is not ready.
        adReady = true;

        if(isDisabled()) {
            setDisabled(false);
        }
    }

    @Override
    public void adUnavailable(String adUnit) {
        System.out.println("Ad product unavailable");

        // The flag is cleared first, so later enable requests are ignored until the next adReady.
        this.adReady = false;

        if(!isDisabled()) {
            setDisabled(true);
        }
    }

    @Override
    public void rewardGranted(String adUnit, RequesterTicket ticket) {
        System.out.println("Reward granted " + adUnit + " " + ticket);
    }

    @Override
    public void failedToShow(String adUnit) {
        System.out.println("Failed to show product: "+ adUnit);
        // This re-enables the tile only while adReady is still true. Otherwise the setDisabled
        // guard leaves it disabled.
        setDisabled(false);
    }

    @Override
    public void rewardedAdClosed(String adUnit) {
        System.out.println("Rewarded ad closed " + adUnit);
        setDisabled(false);
    }
}
