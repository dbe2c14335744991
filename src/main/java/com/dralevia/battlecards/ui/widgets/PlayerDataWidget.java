/*
 * Framed row with a rank image, the player and clan names stacked in the middle and a trophy count
 * on the right. The setters pass values straight to the two labels and the TrophyWidget.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.IntLabel;

public class PlayerDataWidget extends Table {

    private IntLabel nameLabel;
    private IntLabel clanLabel;
    private TrophyWidget trophyWidget;

    public PlayerDataWidget() {
        build();
    }

    private void build() {


        this.setBackground(BattleCards.API().Resources().obtainDrawable("box-frame"));

        // Placeholder text until setPlayerName is called.
        nameLabel = new IntLabel("Empty Name", BattleCards.API().Resources().getLabelStyle("selawk43"));
        clanLabel = new IntLabel(BattleCards.API().Resources().getLabelStyle("selawk30"));

        // Long names are cut with an ellipsis so they stay inside the width the growX cell gives
        // them.
        nameLabel.setEllipsis(true);
        clanLabel.setEllipsis(true);

        trophyWidget = new TrophyWidget();

        Table textTable = new Table();
        textTable.add(nameLabel).growX().height(43).padBottom(6);
        textTable.row();
        textTable.add(clanLabel).growX().height(30);

        this.add(new Image(BattleCards.API().Resources().obtainDrawable("player-rank"))).width(65).height(83).pad(30).padRight(20);
        // expandX takes the spare width, which pushes the trophy widget to the right edge.
        this.add(textTable).expandX().center().left().padBottom(20);
        this.add(trophyWidget).right().padRight(26);

        this.pack();
    }


    public void setPlayerName(String name) {
        nameLabel.setText(name);
    }

    public void setClanName(String name) {
        clanLabel.setText(name);
    }

    public void setTrophyCount(int count) {
        trophyWidget.setValue(count);
    }
}
