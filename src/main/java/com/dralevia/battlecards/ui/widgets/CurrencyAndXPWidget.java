/*
 * Top panel holding the level/XP widget, the coin and gem counters and a menu button. Its height
 * and top padding grow by the notch size on devices with a notch. The panel builds its children in
 * the constructor and then registers itself with the `EventManager` singleton. `updateData`
 * refreshes all three value widgets from user data with animation. The tutorial methods disable
 * and enable only the coin and gem widgets.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.ui.widgets.buttons.MenuBurgerButton;

public class CurrencyAndXPWidget extends Table implements IObserver {

    private static final float HEIGHT = 160;

    private CoinWidget coinWidget;
    private GemWidget gemWidget;
    private LevelWidget levelWidget;

    private MenuBurgerButton menuButton;

    /**
     * The panel height is 160, plus the notch size when the device has a notch. For example, a
     * notch of 60 gives 220.
     */
    public static float getWidgetHeight () {
        if(BattleCards.API().Platform().Misc().hasNotch()) {
            return HEIGHT + BattleCards.API().Platform().Misc().getNotchSize();
        } else {
            return HEIGHT;
        }
    }

    public CurrencyAndXPWidget() {
        build();

        // Registration comes after `build`, so the child widgets already exist when the observer
        // is registered.
        EventManager.getInstance().registerObserver(this);
    }

    public void build() {
        setBackground(BattleCards.API().Resources().obtainDrawable("top-panel-bg"));

        // The base top pad of 5 grows by the notch size, which matches the extra height from
        // `getWidgetHeight`.
        float topPad = 5;
        if(BattleCards.API().Platform().Misc().hasNotch()) {
            topPad = 5 + BattleCards.API().Platform().Misc().getNotchSize();
        }

        padTop(topPad).padLeft(70).padBottom(25).setHeight(getWidgetHeight());

        levelWidget = new LevelWidget();
        coinWidget = new CoinWidget();
        gemWidget = new GemWidget();
        menuButton = new MenuBurgerButton();

        // Only the level widget uses `growX`, so it takes all the width left after the fixed-size
        // coin, gem and menu cells.
        add(levelWidget).growX().padRight(40);
        add(coinWidget).padRight(80);
        add(gemWidget).padRight(50);
        add(menuButton).pad(20).size(75);
    }

    public void setNotification(String ruleId, int notificationCount) {
        menuButton.setNotification(ruleId, notificationCount);
    }

    public void setExpData(int expValue, int maxValue) {
        levelWidget.setExpData(expValue, maxValue);
    }

    public void setCoins(int coins) {
        coinWidget.setValue(coins);
    }

    public void setGems(int gems) {
        gemWidget.setValue(gems);
    }

    public CoinWidget getCoinWidget() {
        return coinWidget;
    }

    public GemWidget getGemWidget() {
        return gemWidget;
    }

    public LevelWidget getLevelWidget() {
        return levelWidget;
    }

    /**
     * The level widget and menu button stay usable during the tutorial. Only the two currency
     * widgets are disabled.
     */
    public void disableForTut() {
        getCoinWidget().disable();
        getGemWidget().disable();
    }

    public void enableForTut() {
        getCoinWidget().enable();
        getGemWidget().enable();
    }

    public void updateData () {
        // Every widget animates its value change but skips the fly-out effect.
        coinWidget.updateValue(true, false);
        gemWidget.updateValue(true, false);

        levelWidget.updateValue(true, false);
    }

    public Button getMenuButton() {
        return menuButton;
    }
}
