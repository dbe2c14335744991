/*
 * Builds one list row for a recorded battle: a header with both players' names and clans around a
 * swords icon, two eight-card deck panels side by side, and a watch button. The constructor lays
 * out the empty row with placeholder text. setFromJson then fills the labels, stores the battle
 * hash and passes each deck array to its panel. Clicking watch hides all dialogs and asks the game
 * to replay the stored hash, so the button only names a battle once setFromJson has run.
 */
package com.dralevia.battlecards.ui.widgets.duckTV;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.ui.cards.DuckTvCardWidget;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

public class DuckTVRow extends Table {

    private Label firstPlayerNameLabel;
    private Label firstPlayerClanLabel;
    private Label secondPlayerNameLabel;
    private Label secondPlayerClanLabel;

    private String replayHash;

    private BattleDeckContainerWidget firstDeckTable;
    private BattleDeckContainerWidget secondDeckTable;




    public DuckTVRow() {
        buildContent();
    }

    /**
     * The layout has three rows: header, decks and watch button. The two deck panels are kept in
     * fields so that setFromJson can fill them later without rebuilding the row.
     */
    protected void buildContent() {

        setBackground(BattleCards.API().Resources().obtainBattlePassDrawable("black-bg-round40"));
        pad(10,20,10,20).defaults();

        Table clansTable = buildNameTable();
        Table battleContent = new Table();

        firstDeckTable = new BattleDeckContainerWidget();
        secondDeckTable = new BattleDeckContainerWidget();


        Table watchTable = buildReplayTable();

        add(clansTable).growX().padLeft(20).padRight(20);
        row();

        // Both deck panels share one row with growX, so they split the extra width between them.
        // Their left and right alignment mirrors the player sides of the header.
        battleContent.add(firstDeckTable).growX().align(Align.left).padTop(15);
        battleContent.add(secondDeckTable).growX().align(Align.right).padTop(15);
        add(battleContent).growX();
        row();
        add(watchTable).growX().padRight(15).padTop(15);



    }

    /**
     * The first player sits on the left in light blue and the second on the right in pastel red.
     * Both sides grow in width, which keeps the swords icon in the middle. Labels start as "No
     * Name" and the no-clan text until setFromJson overwrites them. Ellipsis cuts long names short
     * instead of widening the row.
     */
    private Table buildNameTable() {
        Table resultTable = new Table();
        resultTable.defaults().space(50);

        firstPlayerNameLabel = new Label("No Name", BattleCards.API().Resources().getLabelStyle("selawk43"));
        firstPlayerNameLabel.setColor(GameColors.LIGHT_BLUE);
        firstPlayerNameLabel.setAlignment(Align.left);
        firstPlayerNameLabel.setEllipsis(true);

        firstPlayerClanLabel = new IntLabel(I18NKeys.NO_CLAN, BattleCards.API().Resources().getLabelStyle("selawk30"));
        firstPlayerClanLabel.setAlignment(Align.left);
        firstPlayerClanLabel.setEllipsis(true);

        secondPlayerNameLabel = new Label("No Name", BattleCards.API().Resources().getLabelStyle("selawk43"));
        secondPlayerNameLabel.setColor(GameColors.PASTEL_RED);
        secondPlayerNameLabel.setAlignment(Align.right);
        secondPlayerNameLabel.setEllipsis(true);

        secondPlayerClanLabel = new IntLabel(I18NKeys.NO_CLAN, BattleCards.API().Resources().getLabelStyle("selawk30"));
        secondPlayerClanLabel.setAlignment(Align.right);
        secondPlayerClanLabel.setEllipsis(true);

        Table firstPlayerTable = new Table();
        Table secondPlayerTable = new Table();
        Table iconTable = new Table();

        iconTable.add(new Image(BattleCards.API().Resources().getUIRegion("scale-ic-swords"))).grow();

        firstPlayerTable.add(firstPlayerNameLabel).align(Align.left);
        firstPlayerTable.row();
        firstPlayerTable.add(firstPlayerClanLabel).expandX().align(Align.left);

        secondPlayerTable.add(secondPlayerNameLabel).expandX().align(Align.right);
        secondPlayerTable.row();
        secondPlayerTable.add(secondPlayerClanLabel).expandX().align(Align.right);


        resultTable.add(firstPlayerTable).growX().align(Align.left);
        resultTable.add(iconTable).align(Align.center);
        resultTable.add(secondPlayerTable).growX().align(Align.right);

        return resultTable;
    }

    private Table buildReplayTable() {
        Table watchTable = new Table();

        TextButton button = new TextButton(I18NKeys.WATCH);
        watchTable.add(button).height(70).expandX().align(Align.right);

        button.addListener(new ClickListener(){

            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                BattleCards.API().UI().Dialogs().hideAll();
                BattleCards.API().Game().replayBattle(replayHash);
            }
        });
        return watchTable;
    }

    /**
     * Reads the players by position: children 1 and 2 (zero-based) each carry "name" and "clan",
     * so the child at index 0 is not read here. The top-level "battleHash", "playerOneDeck" and
     * "playerTwoDeck" keys are read by name.
     */
    public void setFromJson(JsonValue jsonValue) {
        String clanName1 = jsonValue.get(1).getString("clan");
        String clanName2 = jsonValue.get(2).getString("clan");

        firstPlayerNameLabel.setText(jsonValue.get(1).getString("name"));


        // A null clan leaves the label unchanged. On a fresh row that keeps the no-clan text; on a
        // reused row it keeps the previous clan.
        if (clanName1 != null) {
            firstPlayerClanLabel.setText(clanName1);
        }
        secondPlayerNameLabel.setText(jsonValue.get(2).getString("name"));
        if (clanName2 != null) {
            secondPlayerClanLabel.setText(clanName2);
        }

        replayHash = jsonValue.getString("battleHash");
        firstDeckTable.setDeck(jsonValue.get("playerOneDeck"));
        secondDeckTable.setDeck(jsonValue.get("playerTwoDeck"));
    }



    /**
     * Panel of eight card widgets in two rows of four. The widgets are created once and refilled
     * by setDeck.
     */
    private static class BattleDeckContainerWidget extends Table {

        private final Table battleDeckContainer;
        private Array<DuckTvCardWidget> cardWidgets;

        private BattleDeckContainerWidget() {
            this.battleDeckContainer = new Table();
            battleDeckContainer.defaults().space(10);
            Table resultContainer = new Table();
            resultContainer.add(battleDeckContainer).grow();
            resultContainer.row();
            cardWidgets = new Array<DuckTvCardWidget>(8);

            // two rows of four cards
            for (int i = 1; i <= 8; i++) {
                DuckTvCardWidget duckTVCardWidget = new DuckTvCardWidget();
                battleDeckContainer.add(duckTVCardWidget);
                cardWidgets.add(duckTVCardWidget);
                // Breaks the row after every fourth card except the last. For i = 4 a new row
                // starts; for i = 8 none does, so no empty trailing row appears.
                if (i != 8 && i % 4 == 0) {
                    battleDeckContainer.row();
                }
            }
            row();
            add(resultContainer).grow();
        }

        /**
         * Cards fill the widgets in array order. With fewer than eight cards, the remaining
         * widgets keep whatever they showed before.
         */
        public void setDeck(JsonValue deckJsonValue) {
            int i = 0;

            for (JsonValue card : deckJsonValue) {
                cardWidgets.get(i++).setData(card.getString("name"), card.getInt("level"));
            }
        }
    }

}
