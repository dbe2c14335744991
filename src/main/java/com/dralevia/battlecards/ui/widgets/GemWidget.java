/*
 * Shows the player's gem balance with an add button that opens the shop at its gem section. The
 * click also sets the shop tab as the only highlighted tab. `updateValue` reads gems from user
 * data and sets them instantly, with animation, or with an animation delayed until a gem fly-out
 * effect has played.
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

public class GemWidget extends AddableValueWidget {

    @Override
    protected Table buildIconsTable() {
        Table table = new Table();

        Image coinIcon = new Image(BattleCards.API().Resources().getUIRegion("ic-crystal"));

        addButton = new AddButton();
        addButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);


                BattleCards.API().UI().getMainPage().setShopPage();
                // All tabs are cleared first, then the shop button is marked active, so only the
                // shop tab ends up highlighted.
                BattleCards.API().UI().getMainPage().inactiveAllTabs();
                BattleCards.API().UI().getMainPage().getShopButton().setActive(true);
                // The gem scroll is posted to run on a later frame instead of right after
                // `setShopPage()`.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        BattleCards.API().UI().getMainPage().getShopPage().scrollToGems();
                    }
                });

                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
            }
        });
        // The negative left pad moves the button half its image width outward, less 5.
        table.add(addButton).left().expandX().padLeft(-addButton.getImage().getWidth() / 2f + 5);

        // The icon is pushed past the right edge by half its natural width plus 5.
        table.add(coinIcon).size(100).right().expandX().padRight(-coinIcon.getWidth() / 2f - 5);

        return table;
    }

    @Override
    float getBarWidth() {
        // The bar is narrower than the coin widget's 240.
        return 190f;
    }

    @Override
    public void updateValue(boolean withAnimation, boolean animateFlyOut) {
        // The gem count is captured as final, so the delayed task uses the value read at call
        // time.
        final int gems = BattleCards.API().Game().getUserData().getGems();

        if(animateFlyOut) {
            BattleCards.API().UI().gemFlyout();
            // The 0.85 second delay lets the gem fly-out play before the counter animates.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    setValueWithAnim(gems);
                }
            }, 0.85f);
        } else if(withAnimation) {
            setValueWithAnim(gems);
        } else {
            setValue(gems);
        }
    }
}
