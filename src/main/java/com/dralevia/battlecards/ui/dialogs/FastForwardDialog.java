/*
 * Shows how long a chest slot still needs to unlock and lets the player spend gems to finish it at
 * once. update(slot) reads the slot's remaining time from user data, prices it and rebuilds the
 * button row. act then counts that local copy down each frame, refreshes the label and hides the
 * dialog at zero. Chest slot events are handled only while the dialog is open (isOpen is set in
 * show and cleared in hide) and only for the slot last passed to update. Confirming sends a
 * finish-now request if the button reports the player can afford it; otherwise the
 * not-enough-currency dialog opens.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.ChestInstance;
import com.dralevia.battlecards.events.ChestSlotDataUpdated;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.systems.DialogSystem;
import com.dralevia.battlecards.ui.MainUI;
import com.dralevia.battlecards.ui.pages.MainMenu;
import com.dralevia.battlecards.ui.pages.ShopPage;
import com.dralevia.battlecards.ui.widgets.buttons.CostButton;
import com.dralevia.battlecards.ui.widgets.product.ChestTimeReducerProduct;

public class FastForwardDialog extends TitleDialog implements IObserver {

    /**
     * Holds the gem price set in update; its affordability check decides what a click does.
     */
    private CostButton confirmButton;
    private int slot;
    /**
     * Seconds left, copied from the chest in update and reduced by act every frame, so it is only
     * a local estimate until the next update.
     */
    private float localRemainingTime;
    /**
     * Seconds since the time label was last redrawn; act sets it back to zero at each redraw.
     */
    private float timePassedAfterUpdate;

    private IntLabel messageLabel;
    private IntLabel timeLabel;
    private Image timeIcon;

    private Table buttons;

    /**
     * True between show and hide, so a closed dialog ignores slot events instead of re-reading
     * chest data.
     */
    private boolean isOpen = false;

    public FastForwardDialog() {
        super(I18NKeys.FAST_FORWARD_DIALOG_TITLE);

        // Registered once, for the whole life of the dialog, so onChestSlotDataUpdated receives
        // slot events.
        EventManager.getInstance().registerObserver(this);
    }

    @Override
    protected Table buildContent() {
        Table mainTable = new Table();
        mainTable.pad(20, 60, 20, 60);

        Drawable icon = BattleCards.API().Resources().obtainDrawable("card-stat-ic-timing");
        timeIcon = new Image(icon);
        timeLabel = new IntLabel(I18NKeys.TIME_LEFT_X, BattleCards.API().Resources().getLabelStyle("selawk43"));
        HorizontalGroup timeGroup = new HorizontalGroup();
        timeGroup.space(20);
        timeGroup.addActor(timeIcon);
        timeGroup.addActor(timeLabel);

        mainTable.add(timeGroup).expandX().row();

        messageLabel = new IntLabel(I18NKeys.SPEND_GEMS_TO_FINISH_UNLOCKING,
            BattleCards.API().Resources().getLabelStyle("selawk43"));

        messageLabel.setWrap(true);

        mainTable.add(messageLabel).growX().padTop(50).row();

        // Create a button with this style
        CostButton.CostButtonStyle style = new CostButton.CostButtonStyle();
        style.padTop = 5;
        style.padLeft = 5;
        style.padBottom = 10;
        style.padRight = 5;
        confirmButton = new CostButton(style);

        confirmButton.setTitle(I18NKeys.FINISH);

        confirmButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                handleConfirmation();
            }
        });

        // Filled by buildButtons, which update runs again because whether the reducer product
        // appears depends on the slot.
        buttons = new Table();

        mainTable.add(buttons).growX().padTop(40).row();

        // sets up buttons
        buildButtons();

        return mainTable;
    }

    /**
     * Update data based on slot
     */
    public void update (int slot) {
        this.slot = slot;

        // calculate the left over time
        ChestInstance chest = BattleCards.API().Game().getUserData().chestSlots.get(slot);
        localRemainingTime = chest.timeRemaining;
        // Negative remaining time is clamped to zero so the price, the label and the countdown all
        // start from zero at the lowest; the price is then taken from the time truncated to whole
        // seconds, so 90.7 is priced as 90.
        if (localRemainingTime < 0) localRemainingTime = 0;

        // calculate price
        int cost = BattleCards.API().Game().finishNowPriceFromTime((int) localRemainingTime);

        // update the message
        messageLabel.setArg(cost);
        // update remaining time for unlock
        timeLabel.setArg(getFormattedRemainingTime(localRemainingTime));

        // update the button
        confirmButton.setCost(0, cost);

        // Rebuilt after the slot field is set, since buildButtons shows the reducer product for
        // that slot.
        buildButtons();
    }

    @EventHandler
    public void onChestSlotDataUpdated (ChestSlotDataUpdated chestSlotDataUpdated) {
        // Events for other slots are ignored, and update re-reads the same slot so the shown price
        // and time follow the new data.
        if (isOpen && slot == chestSlotDataUpdated.getSlotId()) {
            update(slot);
        }
    }

    private void handleConfirmation() {
        // Handle confirmation
        if (confirmButton.getCanAfford()) {
            // The dialog closes right after sending the request and does not wait for any reply.
            BattleCards.API().Network().finishNowChestRequest(slot);
            close();
        } else {
            // if not enough gems then show not enough dialog
            BattleCards.API().UI().Dialogs().showNotEnoughCurrencyDialog("gems");
        }
    }

    private void buildButtons () {
        // Children are cleared first so repeated calls from update do not stack duplicate buttons.
        buttons.clearChildren();

        try {
            final MainUI main = BattleCards.API().UI();
            // Any missing link in the UI chain leaves the buttons table with the confirm button
            // alone.
            if (main == null) { buttons.add(confirmButton).expandX().width(250); return; }

            final MainMenu mainPage = main.getMainPage();
            if (mainPage == null) { buttons.add(confirmButton).expandX().width(250); return; }

            final ShopPage shopPage = mainPage.getShopPage();
            if (shopPage == null) { buttons.add(confirmButton).expandX().width(250); return; }

            ChestTimeReducerProduct chestTimeReducerProduct =
                    (ChestTimeReducerProduct) shopPage.getSkuMap().get("custom.chest.time.reducer");

            // The reducer product appears only when the shop holds it and it reports that it
            // should be shown for this slot; it is first pointed at this slot and has its time
            // refreshed. The confirm button then takes the remaining width instead of a fixed 250.
            if (chestTimeReducerProduct != null && chestTimeReducerProduct.needToShow(slot)) {
                chestTimeReducerProduct.getAdTicket().getCustomDataObject().setChestSlot(slot);
                chestTimeReducerProduct.updateRemainingTime(slot);
                buttons.add(chestTimeReducerProduct).width(410).fillY().padRight(50);
                buttons.add(confirmButton).growX();
            } else {
                buttons.add(confirmButton).expandX().width(250);
            }
        } catch (Exception e) {
            // Any exception while looking up the product, including a failed cast of the shop
            // entry, falls back to the confirm button alone.
            buttons.add(confirmButton).expandX().width(250);
        }
    }

    @Override
    public void hide() {
        super.hide();
        isOpen = false;
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // update time
        timePassedAfterUpdate += delta;
        localRemainingTime -= delta;
        // Above one hour the label shows only hours and minutes, so it is redrawn once every 60
        // seconds; at one hour or less it shows seconds and is redrawn roughly every second.
        if (localRemainingTime > 3600 && timePassedAfterUpdate >= 60) {
            timeLabel.setArg(getFormattedRemainingTime(localRemainingTime));
            timePassedAfterUpdate = 0;
        } else if (localRemainingTime <= 3600 && timePassedAfterUpdate > 1) {
            timeLabel.setArg(getFormattedRemainingTime(localRemainingTime));
            timePassedAfterUpdate = 0;
        }

        // When the countdown reaches zero the dialog hides itself, but only if the dialog system
        // reports this dialog as shown.
        if (localRemainingTime <= 0 && BattleCards.API().UI().Dialogs().isDialogShown(this)) {
            BattleCards.API().UI().Dialogs().hideCurrentDialog();
        }
    }

    private String getFormattedRemainingTime(float remainingTime) {
        // Example: 3725 seconds gives 1 hour, 125 leftover seconds, then 2 minutes and 5 seconds,
        // shown as "1h 2m"; 125 seconds gives "2m 05s". The int casts drop fractions.
        int hours = (int) (remainingTime / 3600);

        float leftoverSeconds = remainingTime - hours*60*60;

        int minutes = (int) (leftoverSeconds / 60f);
        int seconds = (int) (leftoverSeconds - 60*minutes);

        StringBuilder builder = new StringBuilder();

        if (hours > 0) {
            // in this case we are gonna display hours and minutes. remaining seconds are not so important.
            builder.append(hours).append("h ").append(minutes).append("m");
        } else {
            builder.append(minutes).append("m ");
            // Single-digit seconds get a leading zero; minutes are never padded.
            if (seconds <= 9) {
                builder.append(0);
            }
            builder.append(seconds).append("s");
        }
        return builder.toString();
    }

    @Override
    public void show(DialogSystem dialogSystem) {
        super.show(dialogSystem);
        // Set after the base show, so slot events are handled from here until hide.
        isOpen = true;
    }
}
