/*
 * Shows the clan search page: a search widget, a scrolling list of result rows and a create-clan
 * button. The search widget is given processClanSearchData as its callback, which replaces the
 * rows with one ClanRowWidget per result. Tapping a row fetches that clan and opens its view
 * dialog, unless one is already showing.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Network;
import com.dralevia.battlecards.ui.dialogs.clans.ClanViewDialog;
import com.dralevia.battlecards.ui.widgets.clans.ClanRowWidget;
import com.dralevia.battlecards.ui.widgets.clans.CreateNewClanButton;
import com.dralevia.battlecards.ui.widgets.clans.SearchClanWidget;

public class ClanSearchSubPage extends Table implements IPage {

    private SearchClanWidget searchClanWidget;

    private Table searchContent;

    private CreateNewClanButton createNewClanButton;

    public ClanSearchSubPage () {
        build();
    }

    private void build () {
        searchClanWidget = new SearchClanWidget();

        Table paneHolder = new Table();
        Table paneContent = new Table();
        searchContent = new Table();

        ScrollPane pane = new ScrollPane(paneContent);

        // Overscroll distance is 20% of the UI stage height.
        float overScroll = BattleCards.API().Game().getUIStage().getHeight() * 0.2f;
        pane.setupOverscroll(overScroll, 500, 2000);


        paneHolder.add(pane).grow();




        paneContent.add(searchContent).padTop(10).top().growX().row();



        // The empty expanding cell keeps the result rows pinned to the top of the scroll content.
        paneContent.add().expandY().grow();


        createNewClanButton = new CreateNewClanButton();



        add(searchClanWidget).pad(30).padTop(40).growX().row();
        add(paneHolder).grow().pad(10).padLeft(17).padRight(20).growY().row();
        add(createNewClanButton).pad(18).padTop(0).padBottom(30).width(600).height(120).row();


        searchClanWidget.setSearchCallback(processClanSearchData);
    }

    public void clearSearchResults () {
        searchContent.clearChildren();
    }

    /**
     * Clears old rows before adding one fixed-height row per clan in the result array. Each row's
     * click captures that clan's "_id".
     */
    public final Network.ThreadSafeHttpRequestCallback processClanSearchData = new Network.ThreadSafeHttpRequestCallback() {
        @Override
        public void complete (JsonValue data) {

            searchContent.clearChildren();

            for(int i=0;i<data.size;i++) {
                ClanRowWidget clanRowWidget = new ClanRowWidget();

                searchContent.add(clanRowWidget).pad(7).growX().height(160).row();

                clanRowWidget.setFromJson(data.get(i));

                clanRowWidget.setTouchable(Touchable.enabled);
                String id = data.get(i).getString("_id");
                clanRowWidget.addListener(new ClickListener(){
                    @Override
                    public void clicked (InputEvent event, float x, float y) {
                        super.clicked(event, x, y);

                        BattleCards.API().Network().getGuild(id, new Network.ThreadSafeHttpRequestCallback() {
                            @Override
                            public void complete(JsonValue value) {
                                // If a clan view dialog is already current when the fetch returns,
                                // the result is dropped, so repeated taps do not stack dialogs.
                                if(BattleCards.API().UI().Dialogs().getCurrentDialog() instanceof ClanViewDialog) {
                                    return;
                                }


                                BattleCards.API().UI().Dialogs().showClanViewDialog(value);
                            }
                        });
                    }
                });
            }
        }
    };

    @Override
    public void show () {

    }

    @Override
    public boolean hasCurrencyAndXPWidget () {
        return true;
    }

    @Override
    public Drawable provideBackground () {
        return null;
    }
}
