/*
 * A search input beside a button; each press sends the box's current text to searchGuild, together
 * with the callback most recently given to setSearchCallback.
 */
package com.dralevia.battlecards.ui.widgets.clans;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Network;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.ui.widgets.InputBox;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

public class SearchClanWidget extends Table {

    private InputBox searchBox;
    private TextButton searchButton;
    private Network.ThreadSafeHttpRequestCallback callback;

    public SearchClanWidget() {
        build();
    }

    private void build() {
        searchBox = new InputBox();
        searchButton = new TextButton(I18NKeys.SEARCH,  "btn-yellow");



        // grow gives the box all the width left after the fixed 240-wide button and the 20 padding
        // between them.
        add(searchBox).padRight(20).height(120).grow();
        add(searchButton).width(240).height(120);



        searchButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The callback field is read at click time, so setSearchCallback may be called any
                // time before a press; until then null is passed.
                BattleCards.API().Network().searchGuild(searchBox.getText(), callback);
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
            }
        });
    }

    public void setSearchCallback(Network.ThreadSafeHttpRequestCallback callback) {
        this.callback = callback;
    }
}
