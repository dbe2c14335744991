/*
 * Builds a dialog whose body starts as a loading panel and is replaced by subclass-built content
 * once data arrives from the network. buildContent builds both tables up front and measures the
 * content table so that the placeholder can be sized to it. loadData then shows the placeholder
 * and requests the subclass's API path with its parameters. On completion the subclass fills the
 * content table, which is swapped in before an optional follow-up runs. Subclasses supply the
 * path, parameters, table structure and population logic.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Network;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

import java.util.HashMap;

public abstract class AsyncDialog extends TitleDialog {

    private Table loadingTable;
    protected Table postLoadTable;
    private Table outerContainer;
    private float contentHeight;

    protected HashMap<String, String> params = new HashMap<>();

    public AsyncDialog (I18NKeys titleKey) {
        super(titleKey);
    }

    @Override
    protected Table buildContent () {
        loadingTable = makeLoadingTable();

        postLoadTable = buildPostLoadStructure();
        postLoadTable.pack();

        // Measured before any data is loaded, so the height reflects the empty structure the
        // subclass built.
        contentHeight = postLoadTable.getHeight();

        outerContainer = new Table();
        outerContainer.add(loadingTable).grow();

        return outerContainer;
    }

    protected void showLoading() {
        outerContainer.clearChildren();
        // Matching the content width keeps the dialog from changing width when the content
        // replaces the placeholder; for content 600 tall, the placeholder cell is 600 - 170 = 430
        // tall.
        outerContainer.add(loadingTable).grow().height(contentHeight - 170).width(postLoadTable.getWidth());
    }

    protected void showContent() {
        outerContainer.clearChildren();
        outerContainer.add(postLoadTable).grow();
    }

    private Table makeLoadingTable () {
        Table table = new Table();
        IntLabel leagueLabel = new IntLabel(I18NKeys.LOADING, BattleCards.API().Resources().getLabelStyle("selawk60"));
        leagueLabel.setAlignment(Align.center);
        table.add(leagueLabel).growX().center().pad(50).padBottom(65);
        table.setBackground(BattleCards.API().Resources().obtainDrawable("dialog-inside-box"));
        return table;
    }

    public void loadData () {
        loadData(null);
    }

    public void loadData (Runnable postLoad) {
        String path = getAPIPath();
        HashMap<String, String> apiParams = getAPIParams();

        // The placeholder goes in before the request is made, so it is visible for the whole time
        // the request is pending.
        showLoading();
        BattleCards.API().Network().loadDialogDataFromAPI(path, apiParams, new Network.ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue result) {
                populateLoadedData(result);
                showContent();
                // Null is allowed and is what the no-argument overload passes, so no follow-up
                // runs.
                if (postLoad != null) {
                    postLoad.run();
                }
            }
        });
    }

    protected abstract String getAPIPath ();

    protected abstract HashMap<String, String> getAPIParams ();

    protected abstract void populateLoadedData (JsonValue result);

    protected abstract Table buildPostLoadStructure ();
}
