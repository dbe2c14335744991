/*
 * Lists the player's cards that still lack enough copies for their next upgrade, and lets the
 * player pick one and request donations of it. configureForCards rebuilds a scrollable
 * three-column grid of card widgets. Clicking a widget selects it and adds a request button. That
 * button sends a donation request for the card; when the request completes, the request time is
 * recorded, passed to the clan chat bar and the dialog closes. buildContent must have run before
 * configureForCards, since it creates the table that the grid fills.
 */
package com.dralevia.battlecards.ui.dialogs.clans;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Network;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.cards.MainCardWidget;
import com.dralevia.battlecards.ui.dialogs.TitleDialog;

public class RequestCardDialog extends TitleDialog {
    private Table cardsContainer;
    private Table cardsTable;
    private Label fullLabel;

    /**
     * Every card widget created by configureForCards is kept here so a click can deselect all the
     * others.
     */
    private Array<MainCardWidget> widgets;

    public RequestCardDialog (I18NKeys dialogTitle) {
        super(dialogTitle);
        widgets = new Array<>();
    }

    @Override
    protected Table buildContent () {
        fullLabel = new IntLabel(I18NKeys.UPGRADE_ALL_CARDS, BattleCards.API().Resources().getLabelStyle("selawk43"));
        fullLabel.setAlignment(Align.center);
        fullLabel.setWrap(true);

        cardsTable = new Table();
        cardsContainer = buildScrollBox(cardsTable);

        return cardsContainer;

    }

    /**
     * Clears the grid and walks the user's card list, adding a widget for each card whose owned
     * count is below its upgrade cost.
     */
    public void configureForCards () {
        cardsTable.clear();
        Array<AbilityCardInstanceData> cards = BattleCards.API().Game().getUserData().cards;
        int count = 0;
        for (int i = 0; i < cards.size; i++) {
            final AbilityCardInstanceData cardData = cards.get(i);
            int rarity = BattleCards.API().Game().getGlobalGameConfig().getCardData(cardData.name).rarity.asInt();
            // The upgrade cost is looked up by the card's current level and then by its rarity
            // index, e.g. a level-2 card of rarity 1 uses cardUpgradeCardCosts[2][1].
            int count2upgrade = BattleCards.API()
                                          .Game()
                                          .getGlobalGameConfig()
                                          .cardUpgradeCardCosts[cardData.level][rarity];
            // Cards that already have enough copies to upgrade are left out, so they take no grid
            // cell and do not advance count.
            if (cardData.count < count2upgrade) {
                final MainCardWidget cardWidget = new MainCardWidget();
                cardWidget.setData(cardData);
                widgets.add(cardWidget);
                // The request button is added only when a widget is clicked, after the other
                // widgets are deselected and upgrading is turned off for this one.
                cardWidget.addListener(new ClickListener() {
                    @Override
                    public void clicked (InputEvent event, float x, float y) {
                        unSelectAllBut(cardWidget);
                        cardWidget.setSelected(true);
                        cardWidget.disableUpgrade();

                        cardWidget.addCustomButton("btn-yellow", I18NKeys.REQUEST, new ClickListener(){
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                BattleCards.API().Network().requestDonate(cardWidget.getCardName(), new Network.ThreadSafeHttpRequestCallback() {
                                    @Override
                                    public void complete(JsonValue result) {
                                        // The request time is written to the user data before it
                                        // is passed on, so the chat bar and the stored value hold
                                        // the same timestamp.
                                        BattleCards.API().Game().getUserData().cardRequestTime = System.currentTimeMillis();
                                        BattleCards.API().UI().getMainPage().getClansPage().Chat().getChatActionBar().setLastRequestTime(BattleCards.API().Game().getUserData().cardRequestTime);
                                        BattleCards.API().UI().Dialogs().hideCurrentDialog();
                                    }
                                });
                            }
                        });
                    }
                });
                Cell<MainCardWidget> add = cardsTable.add(cardWidget)
                                                     .pad(15);
                // Ends the row after every third listed card: count 2 gives (2+1)%3 == 0, so a row
                // break follows the third cell, then again at count 5.
                if (count > 0 && (count + 1) % 3 == 0) {
                    add.row();
                }
                count++;
                // Filler cells are added only when count equals the total number of cards, which
                // happens when every card in the list was shown; with 4 cards, needed = 3 - 4%3 =
                // 2 empty cells sized like a card.
                if (count >= cards.size) {
                    int needed = 3 - count % 3;
                    for (int j = 0; j < needed; j++) {
                        cardsTable.add()
                                  .width(cardWidget.getWidth())
                                  .height(cardWidget.getHeight())
                                  .pad(15)
                                  .padLeft(5);
                    }
                }
            }
        }
        cardsTable.invalidate();
    }

    private void unSelectAllBut (MainCardWidget widget) {
        for (MainCardWidget mainCardWidget : widgets) {
            if (mainCardWidget != widget) {
                mainCardWidget.setSelected(false);
            }
        }
    }

    /**
     * Places the grid at the top of a ScrollPane that scrolls only vertically, inside a table of
     * fixed 1200 height.
     */
    private Table buildScrollBox (Table arg) {
        Table table = new Table();

        Table container = new Table();
        ScrollPane pane = new ScrollPane(container);

        // Overscroll distance is a tenth of the UI stage height.
        pane.setupOverscroll(BattleCards.API().Game().getUIStage().getHeight() * .1f, 500f, 2000f);
        pane.setScrollingDisabled(true, false);
        // The bottom padding leaves space below the last row when scrolled to the end.
        arg.padBottom(255);
        container.add(arg).top().padTop(5).growX().row();
        // This empty cell takes the remaining height, keeping the grid pinned to the top when it
        // is shorter than the pane.
        container.add().expandY().grow();
        table.add(pane).grow().pad(5).height(1200);
        return table;
    }

    @Override
    protected float getDialogPreferredWidth () {
        return 310f;
    }

}
