/*
 * Builds one leaderboard entry on a rounded panel: a rank number, a player name and a trophy
 * count. The constructor takes the rank and lays out placeholder name and trophy text. setFromJson
 * later picks the entry at the given index of a JSON array and overwrites the name and trophies.
 * The rank stays as set at construction.
 */
package com.dralevia.battlecards.ui.widgets.leaderboard;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.clans.ClanStatWidget;

public class LeaderboardRow extends Table {

    private ClanStatWidget trophyWidget;
    private Table content;
    private IntLabel nameLabel;

    public LeaderboardRow(int shift) {
        build(shift);
    }

    private void build(int shift) {

        RankWidget rankWidget = new RankWidget(shift);

        pad(30);

        setBackground(BattleCards.API().Resources().obtainNewDrawable("clan-panel-small-round-corner"));


        nameLabel = new IntLabel("Slipknot", BattleCards.API().Resources().getLabelStyle("selawk43"));
        nameLabel.setEllipsis(true);
        Table nameTable = new Table();

        // width(0) with growX gives the cell only the leftover space, so the text width cannot
        // push the row wider and ellipsis can cut long names.
        nameTable.add(nameLabel).left().width(0).growX();
        nameTable.row();

        trophyWidget = new ClanStatWidget("ic-cup");
        trophyWidget.setText("68");


        content = new Table();

        content.add(nameTable).growX().padLeft(30).padTop(-10);
        content.add(trophyWidget);

        Table resultTable = new Table();
        resultTable.add(rankWidget).padTop(-10);
        resultTable.add(content).growX();

        add(resultTable).growX();

        // pack sizes the row to its preferred size first, then the height is forced to 55
        // regardless.
        pack();

        setHeight(55);
    }


    /**
     * index selects which child of the array to show. Trophies are read as a string and passed
     * straight to the widget.
     */
    public void setFromJson(JsonValue jsonValue, int index) {

        nameLabel.setText(jsonValue.get(index).getString("name"));
        trophyWidget.setText(jsonValue.get(index).getString("trophies"));

    }

    class RankWidget extends Table {
        private IntLabel rankLabel;

        public RankWidget(int rank) {
            init(rank);
            rankLabel.setText(rank);
        }

        private void init(int rank) {
            add(rankLabel = new IntLabel(Integer.toString(rank), BattleCards.API().Resources().getLabelStyle("selawk43")));
        }
    }

}
