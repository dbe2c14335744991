/*
 * Dialog that offers a battle pass purchase, built from a purple crown header, a text block
 * listing two benefits, a row with a price button that fires a purchase intent, and a row showing
 * the time left in the current season. It registers itself with the EventManager on construction,
 * so that a BattlePassDataFetched event can start or update a countdown in the shared timer
 * manager. act then reads that countdown back into the timer label every frame. The SKU and price
 * are set from outside through setSku and setPrice, and the button fires a purchase only once an
 * SKU is set.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.BattlePassDataFetched;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.ProductPurchaseIntent;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

import java.util.UUID;

public class BattlePassPurchaseDialog extends TitleDialog implements IObserver {

    private TextButton priceButton;
    private IntLabel timerIndicatorLabel;
    /**
     * Key for this dialog's season countdown in the timer manager; the event handler writes under
     * it and act reads from it.
     */
    private UUID battlePassSeasonTimerID;

    /**
     * Product id sent with the purchase intent; while it is null, a click only closes the dialog.
     */
    private String sku;

    public void setSku (String sku) {
        this.sku = sku;
    }

    public BattlePassPurchaseDialog() {

        constructTitleTable();
        EventManager.getInstance().registerObserver(this);
    }

    private void constructTitleTable() {
        Image crownIcon = new Image(BattleCards.API().Resources().obtainBattlePassDrawable("royale-crown-icon"));
        crownIcon.setScaling(Scaling.fit);

        titleLabel = new IntLabel(I18NKeys.BATTLE_PASS, BattleCards.API().Resources().getLabelStyle("selawk60"));

        titleTable = new Table();
        titleTable.setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("header-flexible-purple"));
        titleTable.add(crownIcon).size(80).padBottom(20).padLeft(40);
        titleTable.add(titleLabel).padLeft(20).padRight(50).padTop(10).expand().top();

        // Replaces the actor in the title cell with this custom header in place of a plain title
        // label.
        titleCell.setActor(titleTable);
    }

    @Override
    protected Table buildContent () {
        Table detailsSegment = constructDetailsSegment();
        // These two methods append their rows straight to mainTable, while the details segment is
        // returned to the caller as this dialog's content.
        addPurchaseSegment();
        addTimerRow();

        Table table = new Table();
        table.setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("black-bg-round40"));
        table.add(detailsSegment).expandY().growX().bottom().height(780);

        return table;
    }

    private Table constructDetailsSegment() {
        IntLabel encourage = new IntLabel(I18NKeys.BATTLE_PASS_PURCHASE_ENCOURAGE_MESSAGE, BattleCards.API().Resources().getLabelStyle("selawk60"));
        encourage.setAlignment(Align.center);
        encourage.setWrap(true);

        Table firstRow = constructDetailsSegment(BattleCards.API().Resources().obtainBattlePassDrawable("royale-pass-btn"), 1.25f, I18NKeys.UNLIMITED_ENTRIES_FOR_SPECIAL_CHALLENGES);
        Table secondRow = constructDetailsSegment(BattleCards.API().Resources().obtainDrawable("ic-chest-lightning-small"), 1.75f, I18NKeys.QUEUE_CHESTS_TO_UNLOCK_AUTOMATICALLY);

        Table benefits = new Table();
        benefits.setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("black-bg-round40"));
        benefits.pad(30, 30, 40, 30).defaults().space(40).growX();
        benefits.add(firstRow);
        benefits.row();
        benefits.add(secondRow);

        Table table = new Table();
        table.pad(20, 20, 25, 20).defaults().space(40);
        table.add(encourage).expandY().growX().bottom();
        table.row();
        table.add(benefits).growX();

        return table;
    }

    private Table constructDetailsSegment (Drawable drawable, float scale, I18NKeys text) {
        Image img = new Image(drawable);
        IntLabel label = new IntLabel(text, BattleCards.API().Resources().getLabelStyle("selawk36"));
        label.setWrap(true);

        img.setOrigin(Align.center);
        // Scaling an Image does not change its layout size, so the 310-wide column stays fixed;
        // the centered origin makes the image grow evenly, so at 1.75 a 100-wide icon draws 175
        // wide around the same center.
        img.setScale(scale);

        Table centeredImageTable = new Table();
        centeredImageTable.add(img);

        Table table = new Table();
        table.defaults().space(20);
        table.add(centeredImageTable).width(310);
        table.add(label).grow().padBottom(30);

        return table;
    }

    private void addPurchaseSegment() {
        IntLabel label = new IntLabel(I18NKeys.BATTLE_PASS_PURCHASE_GET_PASS_NOW_MESSAGE, BattleCards.API().Resources().getLabelStyle("selawk43"));
        priceButton = new TextButton(I18NKeys.CURRENCY_DOLLAR, "btn-yellow", "selawk60");
        priceButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The dialog is closed before the SKU check, so it hides even when no purchase is
                // sent.
                BattleCards.API().UI().Dialogs().hideCurrentDialog();
                // purchase the product
                if(sku==null) return;
                // The intent is marked as a real-money product rather than an ad reward and fired
                // to the event system for whichever observer handles purchases.
                ProductPurchaseIntent productPurchaseIntent = EventManager.getInstance().obtainEvent(ProductPurchaseIntent.class);
                productPurchaseIntent.sku = sku;
                productPurchaseIntent.isRealProduct = true;
                productPurchaseIntent.isAd = false;
                EventManager.getInstance().fireEvent(productPurchaseIntent);
            }
        });

        Table table = new Table();
        table.add(label).expandX();
        table.add(priceButton);

        // Starting a new row places each segment below whatever mainTable already holds.
        mainTable.row();
        mainTable.add(table).padTop(20).growX();
    }

    private void addTimerRow() {
        // The ID is created once and kept, so building the row again reuses the same countdown.
        if (battlePassSeasonTimerID == null) {
            battlePassSeasonTimerID = UUID.randomUUID();
        }

        IntLabel seasonTimerLabelText = new IntLabel(I18NKeys.SEASON_ENDS_TIMER, BattleCards.API().Resources().getLabelStyle("selawk36"));
        timerIndicatorLabel = new IntLabel(I18NKeys.PLACE_HOLDER, BattleCards.API().Resources().getLabelStyle("selawk43"));

        Table table = new Table();
        table.add(seasonTimerLabelText);
        table.add(timerIndicatorLabel).padLeft(10);

        mainTable.row();
        mainTable.add(table).expandX();
    }

    public void setPrice(String price) {
        // Needs buildContent to have run, since priceButton is created there.
        priceButton.setText(price);
    }

    @Override
    public void act (float delta) {
        super.act(delta);

        // Refreshed every frame, so the label follows the countdown without keeping a timer of its
        // own.
        timerIndicatorLabel.setText(BattleCards.API().UI().getTimerManager().getTimeString(battlePassSeasonTimerID));
    }

    @EventHandler
    public void onBattlePassDataFetched(BattlePassDataFetched battlePassDataFetched) {
        // Passes the season reset time in milliseconds; the timer manager keeps the countdown that
        // act then displays.
        BattleCards.API().UI().getTimerManager().startOrUpdateRemainingTimer(battlePassSeasonTimerID, battlePassDataFetched.getData().getSeasonResetDateInMillis());
    }
}
