/*
 * Applies a battle pass purchase to the player and builds the widget that advertises it. execute()
 * copies the flag stored by set() into the user data and refreshes the pass page's gold bank. It
 * then breaks the paid locks, either through a callback while switching to the pass page or
 * directly when that page is already shown. getDetailsWidget() ignores its JSON and always returns
 * a fixed two-column layout: a wrapped message above a dark rounded panel that holds two
 * icon-and-text rows.
 */
package com.dralevia.battlecards.payloads;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

public class BattlePassPayload extends PayloadProcessor {

    private boolean passSubscription;

    @Override
    public void set(JsonValue payloadValue) {
        // isValue() is true for any scalar node (string, number, boolean or null) and false for an
        // object or array, so the flag reflects the node's kind rather than its content.
        passSubscription = payloadValue.isValue();
    }

    @Override
    public void execute() {
        BattleCards.API().Game().getUserData().passSubscription = passSubscription;
        BattleCards.API().UI().getBattlePassPage().updateBattlePassGoldBankForUserData();
        // Off the pass page, lock breaking is deferred into the navigation callback and is passed
        // whatever the flag is; on the page it happens only for a subscriber.
        if (!"BattlePassPage".equals(BattleCards.API().UI().getCurrentPageName())) {
            BattleCards.API().UI().setBattlePassPage(() -> BattleCards.API().UI().getBattlePassPage().breakAllPaidLocks());
        } else if (BattleCards.API().Game().getUserData().passSubscription) {
            BattleCards.API().UI().getBattlePassPage().breakAllPaidLocks();
        }

        // Reported at once, so the queue moves on without waiting for the page switch or the
        // callback.
        PayloadQue.reportDone(this);
    }

    public static PayloadDetailWidgetHolder getDetailsWidget(JsonValue payloadValue) {
        Table mainTable = new Table();

        Table innerDetailTable = new Table();
        {
            final float PAD = 30;
            innerDetailTable.setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("black-bg-round40"));
            // Bottom padding is double the other sides: 30, 30, 60, 30.
            innerDetailTable.pad(PAD, PAD, PAD*2, PAD).defaults().space(40).growX();

            {
                innerDetailTable.add(constructDetailsSegment(BattleCards.API().Resources().obtainBattlePassDrawable("royale-pass-btn"), 1.25f, I18NKeys.UNLIMITED_ENTRIES_FOR_SPECIAL_CHALLENGES)).pad(PAD);
                innerDetailTable.row();
                innerDetailTable.add(constructDetailsSegment(BattleCards.API().Resources().obtainDrawable("ic-chest-lightning-small"),
                        1.75f, I18NKeys.QUEUE_CHESTS_TO_UNLOCK_AUTOMATICALLY)).pad(PAD);
            }
        }

        {
            IntLabel labelMessage = new IntLabel(I18NKeys.BATTLE_PASS_PURCHASE_ENCOURAGE_MESSAGE, BattleCards.API().Resources().getLabelStyle("selawk60"));
            labelMessage.setAlignment(Align.center);
            labelMessage.setWrap(true);

            float PAD = 20;
            Table messageTable = new Table();
            messageTable.pad(PAD,PAD, PAD*1.25f,PAD).defaults().space(PAD*2);
            messageTable.add(labelMessage).expandY().growX().bottom();
            messageTable.row();
            messageTable.add(innerDetailTable).growX();

            mainTable.add(messageTable).grow();
        }

        return new PayloadDetailWidgetHolder(mainTable, 2);
    }

    private static Table constructDetailsSegment(Drawable chestDrawable, float imageScale, I18NKeys labelKey) {
        Image icon = new Image(chestDrawable);

        IntLabel label = new IntLabel(labelKey, BattleCards.API().Resources().getLabelStyle("selawk36"));
        label.setWrap(true);
        icon.setOrigin(Align.center);
        // Scale is applied around the centre and is visual only for Table layout, so the 310-wide
        // icon column keeps its width for either factor (1.25 or 1.75).
        icon.setScale(imageScale);
        Table iconTable = new Table();
        iconTable.add(icon);

        final Table returnTable = new Table();
        returnTable.defaults().space(20);
        returnTable.add(iconTable).width(310);
        returnTable.add(label).grow().padBottom(30);

        return returnTable;
    }
}
