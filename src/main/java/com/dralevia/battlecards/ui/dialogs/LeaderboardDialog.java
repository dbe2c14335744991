/*
 * Leaderboard dialog built on AsyncDialog, which receives the request path "getPlayersLeaderboard"
 * and an empty parameter map. buildPostLoadStructure lays out a list that scrolls only vertically,
 * plus an Ok button that hides the dialog. populateLoadedData then fills the list with one ranked
 * row for each entry of the returned JSON. Tapping a row closes this dialog and opens that
 * player's profile.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.ui.widgets.CustomScrollPane;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;
import com.dralevia.battlecards.ui.widgets.leaderboard.LeaderboardRow;

import java.util.HashMap;

public class LeaderboardDialog extends AsyncDialog {
    private Table playersTable;

    public LeaderboardDialog () {
        super(I18NKeys.LEADERBOARD);
    }


    @Override
    protected Table buildPostLoadStructure () {
        final TextButton okayButton = new TextButton("Ok", "btn-green");


        final Table contentTable = new Table();
        final Table playerTable = new Table();
        final Table scrollTable = new Table();

        padTop(170);
        padBottom(75);

        final CustomScrollPane scrollPane = new CustomScrollPane(playerTable);
        scrollPane.setupElasticOverscroll(0.9f, 500, 4f);
        // Horizontal scrolling is off, so the list scrolls only up and down, with elastic
        // overscroll.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setElasticOverscroll(true);

        contentTable.setBackground((Drawable) null);

        scrollTable.padLeft(20).padRight(20).padTop(10).padBottom(10);

        playersTable = new Table();
        playersTable.defaults().space(15);

        // Extra table that keeps the rows at the top of the scroll content when they are shorter
        // than the visible area.
        final Table topAlignmentWorkaroundForList = new Table();
        topAlignmentWorkaroundForList.add(playersTable).growX().expandY().top();

        playerTable.add(topAlignmentWorkaroundForList).grow();
        scrollTable.add(scrollPane).growX().height(1200);
        scrollTable.setBackground(BattleCards.API().Resources().obtainDrawable("dialog-inside-box"));

        // The scroll box is a fixed 900 units wide.
        contentTable.add(scrollTable).grow().width(764 + 136);

        contentTable.row();
        contentTable.add(okayButton).width(400).padTop(20);

        okayButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                BattleCards.API().UI().Dialogs().hideCurrentDialog();
            }
        });

        return contentTable;
    }

    @Override
    protected void populateLoadedData (JsonValue jsonData) {
        // Cleared first so that new data replaces the old rows instead of adding to them.
        playersTable.clearChildren();

        int counter = 0;

        for (JsonValue data : jsonData) {

            // Ranks start at 1 because counter is incremented before use, while setFromJson gets
            // the whole array and the zero-based index: the first entry is shown as rank 1 and
            // read at index 0.
            LeaderboardRow row = new LeaderboardRow(++counter);
            playersTable.row();
            row.setFromJson(jsonData, counter - 1);
            playersTable.add(row).growX();

            // Captured in a final local so each row's listener opens its own player's profile; an
            // entry without "hash" gives an empty string.
            final String hash = data.getString("hash", "");
            row.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BattleCards.API().UI().Dialogs().hideCurrentDialog();
                    BattleCards.API().UI().Dialogs().showProfileDialog(hash);
                }
            });


        }

        playersTable.row();
        // An empty growing cell after the last row takes up the spare height, so the rows stay
        // packed at the top.
        playersTable.add().growY();

    }

    @Override
    protected HashMap<String, String> getAPIParams () {
        return new HashMap<>();
    }

    @Override
    protected String getAPIPath () {
        return "getPlayersLeaderboard";
    }
}
