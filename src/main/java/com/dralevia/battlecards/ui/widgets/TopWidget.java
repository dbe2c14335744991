/*
 * Builds the screen's top bar, a panel image stacked under a row holding the level, coin and gem
 * widgets, a spacer and a settings button, then registers with the event manager so page changes
 * reach onPageChangedEvent. The setters forward values to the child widgets created in build, so
 * they work only after construction. The tutorial methods toggle just the coin and gem widgets.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.PageChangedEvent;

public class TopWidget extends Table implements IObserver{
    private CoinWidget coinWidget;
    private GemWidget gemWidget;
    private LevelWidget levelWidget;

    public TopWidget() {
        build();
        // Registration comes after build, so the widget is fully assembled before it is handed to
        // the event manager.
        EventManager.getInstance().registerObserver(this);
    }

    public void build() {
        Table container = new Table();

        Table topRow = new Table();
        container.add(topRow).padBottom(60f).padTop(15f).growX();

        // The stack draws the panel image behind the container, and the stack's cell grows to fill
        // this table.
        stack(new Image(BattleCards.API().Resources().obtainDrawable("top-panel")), container).grow();

        topRow.add(levelWidget = new LevelWidget()).padLeft(60f);

        // This empty expanding cell pushes coin, gems and settings to the right edge while the
        // level widget stays on the left.
        topRow.add().expandX();
        topRow.add(coinWidget = new CoinWidget()).padRight(80f);
        topRow.add(gemWidget = new GemWidget()).padRight(50f);

        SettingsButton settingsButton = new SettingsButton();
        settingsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                BattleCards.API().UI().Dialogs().showSettingsDialog();
            }
        });
        topRow.add(settingsButton).pad(20).size(75);
        layout();
    }

    @EventHandler
    public void onPageChangedEvent(PageChangedEvent event) {
        // Any page name other than "ClansPage" hides the currency and XP widget; on "ClansPage"
        // this handler changes nothing.
        if(!event.pageName.equals("ClansPage")) {
            BattleCards.API().UI().showCurrencyAndXPWidget(false);
        }
    }

    public void setExpData(int exp, int requiredExp) {
        levelWidget.setExpData(exp, requiredExp);
    }

    public void setCoins(int amount) {
        coinWidget.setValue(amount);
    }

    public void setGems(int amount){
        gemWidget.setValue(amount);
    }

    public CoinWidget getCoinWidget(){
        return coinWidget;
    }

    public GemWidget getGemWidget(){
        return gemWidget;
    }

    public LevelWidget getLevelWidget(){
        return levelWidget;
    }

    /**
     * Only the coin and gem widgets are affected; the level widget and settings button keep
     * working.
     */
    public void disableForTut() {
        getCoinWidget().disable();
        getGemWidget().disable();
    }

    public void enableForTut() {
        getCoinWidget().enable();
        getGemWidget().enable();
    }
}
