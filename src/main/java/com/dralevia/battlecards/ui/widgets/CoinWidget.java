/*
 * Shows the player's coin balance with an add button that opens the shop at its coin section.
 * `updateValue` reads the current coin count from user data and shows it in one of three ways:
 * instantly, with a value animation, or with an animation that starts after a coin fly-out effect.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;

public class CoinWidget extends AddableValueWidget {

    @Override
    protected Table buildIconsTable() {
        Table table = new Table();

        Image coinIcon = new Image(BattleCards.API().Resources().getUIRegion("ic-coin"));

        addButton = new AddButton();
        addButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // The page switch happens first. The scroll is posted with `postRunnable` so that
                // it runs on a later frame instead of in the same click handler.
                BattleCards.API().UI().getMainPage().setShopPage();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        BattleCards.API().UI().getMainPage().getShopPage().scrollToCoins();
                    }
                });

                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
            }
        });
        // The negative left pad pulls the button outward by half its image width, less 5. For
        // example, a 60-wide image gives `padLeft(-25)`.
        table.add(addButton).left().expandX().padLeft(-addButton.getImage().getWidth() / 2f + 5);

        // The pad uses the icon's natural width, not the 100 cell size. It pushes the icon half
        // its width plus 5 past the right edge.
        table.add(coinIcon).size(100).right().expandX().padRight(-coinIcon.getWidth() / 2f - 5);

        return table;
    }

    @Override
    float getBarWidth() {
        return 240f;
    }

    @Override
    public void updateValue(boolean withAnimation, boolean animateFlyOut) {
        // The count is read once and captured as final, so the delayed task shows the value from
        // the time of the call.
        final int coins = BattleCards.API().Game().getUserData().getCoins();

        if(animateFlyOut) {
            BattleCards.API().UI().coinFlyout();

            // The 0.85 second delay lets the fly-out play before the counter animates.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    setValueWithAnim(coins);
                }
            }, 0.85f);
        } else if(withAnimation) {
            setValueWithAnim(coins);
        } else {
            setValue(coins);
        }

    }
}
