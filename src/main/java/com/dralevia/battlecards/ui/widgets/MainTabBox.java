/*
 * Builds a bottom navigation bar of five tabs (shop, deck, battle, clans and a non-touchable empty
 * filler) and tracks which tab is highlighted. Both clicks and swipe go through tabClicked, which
 * raises the chosen tab, lowers the previous one and animates their icons, while the main page
 * does the actual page switch. The tabs array holds the tabs in creation order, which is also
 * their layout order and the swipe order. The clans tab needs a connected socket; otherwise an
 * info dialog is shown and the highlight goes back to the previous tab.
 */
package com.dralevia.battlecards.ui.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.TabClickedEvent;
import com.dralevia.battlecards.lang.I18NKeys;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class MainTabBox extends Table {

    private PageNavigationTab deckButton;
    private PageNavigationTab battleButton;
    private PageNavigationTab shopButton;
    private PageNavigationTab clansButton;

    /**
     * The highlighted tab; it starts as the battle tab.
     */
    private PageNavigationTab currentActive;
    /**
     * The tab that tabClicked lowers on the next change. tabClicked and the clans rollback both
     * leave it equal to currentActive.
     */
    private PageNavigationTab prevActive;

    /**
     * Filled by createTabButton in the order shop, deck, battle, clans, empty, so indices 0 to 4;
     * swipe indexes into it.
     */
    private Array<PageNavigationTab> tabs = new Array<>();
    /**
     * Gives the name carried by TabClickedEvent. It is read at click time, so filling it after the
     * tabs are created in build is enough.
     */
    private ObjectMap<TabButton, String> tabNameMap = new ObjectMap<>();


    private PageNavigationTab emptyButton;

    public MainTabBox() {
        left().bottom();

        build();
    }

    /**
     * i is an offset from the current tab. Swipes are ignored while a dialog is shown. Example: on
     * battle (index 2), swipe(1) gives 3, the clans tab, and swipe(2) gives 4, which fails the
     * bound of size 5 minus 2 and is ignored. Unlike a click, a swipe fires no TabClickedEvent.
     */
    public void swipe(int i) {
        if(BattleCards.API().UI().Dialogs().isDialogShown()) return;
        int currIndex = getCurrIndex() + i;

        // the trailing empty tab is not a swipe target
        if(currIndex >= 0 && currIndex <= tabs.size - 2) {
            TabButton button = tabs.get(currIndex);

            // This check runs before tabClicked, so a failed swipe to clans never changes the
            // highlight and needs no rollback.
            if (button == clansButton && !BattleCards.API().Network().getSocket().connected()) {
                BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.CONNECTION_ERROR, I18NKeys.WE_ARE_HAVING_TROUBLE_CONNECTING_TO_CLAN_REALM);
                return;
            }

            tabClicked(button);

            BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
            if (button == deckButton) {
                BattleCards.API().UI().getMainPage().setDeckPage();
            }
            if (button == shopButton) {
                BattleCards.API().UI().getMainPage().setShopPage();
            }
            if (button == battleButton) {
                BattleCards.API().UI().getMainPage().setBattlePage();
            }
            if (button == clansButton) {
                BattleCards.API().UI().getMainPage().setClansPage();
            }
        }
    }

    /**
     * Compares by identity. If no tab matches, it returns 0, so the swipe then counts from the
     * shop tab.
     */
    private int getCurrIndex() {
        for (int i = 0; i < tabs.size; i++) {
            TabButton tab = tabs.get(i);
            if(tab == currentActive) {
                return i;
            }
        }
        return 0;
    }

    private void build() {

        Stack stack = new Stack();

        add(stack).growX();

        Table tabTable = new Table();

        // Takes the 280 reserved for the big battle tab from the stage width and splits the rest
        // four ways: shop, deck, clans and the empty filler. Example: a stage 1080 wide gives
        // (1080 - 280) / 4 = 200.
        float buttonWidth = (BattleCards.API().Game().getUIStage().getWidth() - 280f) / 4;

        tabTable.defaults().growX().size(buttonWidth, 226f);
        tabTable.bottom();

        stack.add(tabTable);

        // The listener passed here is added before the shared one in createTabButton. scene2d
        // notifies listeners in the order they were added, so the page setter runs before the
        // highlight changes.
        shopButton = createTabButton("ic-shop", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BattleCards.API().UI().getMainPage().setShopPage();
            }
        });

        tabTable.add(shopButton);

        deckButton = createTabButton("ic-cards", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BattleCards.API().UI().getMainPage().setDeckPage();
            }
        });

        tabTable.add(deckButton);

        battleButton = createTabButton("ic-swords", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BattleCards.API().UI().getMainPage().setBattlePage();
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
            }
        });

        tabTable.add(battleButton).width(280f); // Big tab

        clansButton = createTabButton("ic-clan", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // When the socket is disconnected, the shared listener still highlights clans and
                // fires its event. The runnable posted below runs afterwards on the render thread
                // and undoes that. previous is read before the shared listener runs, so it holds
                // the tab that was active before the click.
                if(BattleCards.API().Network().getSocket().connected()) {
                    BattleCards.API().UI().getMainPage().setClansPage();
                } else {
                    final PageNavigationTab previous = currentActive;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.CONNECTION_ERROR, I18NKeys.WE_ARE_HAVING_TROUBLE_CONNECTING_TO_CLAN_REALM);
                            clansButton.setActive(false);
                            popDownButton(clansButton);
                            if(previous != null) {
                                previous.setActive(true);
                                popUpButton(previous);
                            }
                            // Setting both fields keeps them equal, so the next tabClicked lowers
                            // the restored tab.
                            currentActive = previous;
                            prevActive = previous;
                        }
                    });
                }
            }
        });

        tabTable.add(clansButton);

        // Empty flex tab
        emptyButton = createTabButton();

        // The filler has no icon and no listener. Disabling touch leaves it as layout padding
        // only.
        emptyButton.setTouchable(Touchable.disabled);

        tabTable.add(emptyButton);


        // The initial highlight is set directly instead of through tabClicked. popUpButton below
        // raises the battle icon to match.
        battleButton.setActive(true);
        currentActive = battleButton;
        prevActive = currentActive;

        tabNameMap.put(shopButton, "shop");
        tabNameMap.put(deckButton, "deck");
        tabNameMap.put(battleButton, "battle");
        tabNameMap.put(clansButton, "clans");
        tabNameMap.put(emptyButton, "empty");

        popUpButton(currentActive);

        this.pack();
    }

    private PageNavigationTab createTabButton() {
        return createTabButton(null, null);
    }

    private PageNavigationTab createTabButton(String iconName) {
        return createTabButton(iconName, null);
    }

    /**
     * A null iconName gives a tab without an icon. Every tab goes into tabs, but only a tab with a
     * listener also gets the shared handler: highlight, TabClickedEvent and click sound.
     */
    private PageNavigationTab createTabButton(String iconName, ClickListener listener) {

        final PageNavigationTab tabButton;

        if(iconName != null) {
            PageNavigationTab button = new PageNavigationTab(iconName);
            tabButton = button;
        } else {
            tabButton = new PageNavigationTab();
        }

        tabs.add(tabButton);

        if(listener!= null) {
            tabButton.addListener(listener);
            tabButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    tabClicked(tabButton);

                    TabClickedEvent eventT = EventManager.getInstance().obtainEvent(TabClickedEvent.class);

                    eventT.set(tabNameMap.get(tabButton));

                    EventManager.getInstance().fireEvent(eventT);

                    BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                }
            });
        }
        return tabButton;
    }

    /**
     * Does nothing for the current tab. Only prevActive is lowered, not every tab, so correctness
     * depends on prevActive naming the one raised tab.
     */
    public void tabClicked(BaseButton tabButton) {
        if(tabButton == currentActive) {
            return;
        }

        for (PageNavigationTab tab : tabs) {
            if(tab == tabButton) {
                tab.setActive(true);
                popUpButton(tab);
                currentActive = tab;
            } else {
                if(tab == prevActive) {
                    tab.setActive(false);
                    popDownButton(tab);
                }
            }

        }
        // currentActive and prevActive are equal after every change, a rollback included.
        prevActive = currentActive;
    }

    /**
     * moveBy is relative. Up and down calls must therefore alternate for each tab, or the icon
     * drifts 20 px with each extra call. The centre origin makes the 1.15 scale grow around the
     * middle.
     */
    private void popUpButton(PageNavigationTab tabButton) {
        if(tabButton.hasIcon()) {
            tabButton.getIcon().setOrigin(Align.center);
            tabButton.getIcon().addAction(sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0, 20, 0.1f), scaleTo(1.15f, 1.15f, 0.1f)));
        }
    }

    /**
     * Reverses popUpButton: 20 px down and back to scale 1, each step over 0.1 s. Tabs without an
     * icon are skipped.
     */
    private void popDownButton(PageNavigationTab tabButton) {
        if(tabButton.hasIcon()) {
            tabButton.getIcon().setOrigin(Align.center);
            tabButton.getIcon().addAction(sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0, -20, 0.1f), scaleTo(1f, 1f, 0.1f)));
        }
    }


    public Actor getDeckButton() {
        return deckButton;
    }

    public Actor getBattleButton() {
        return battleButton;
    }

    public PageNavigationTab getShopButton() {
        return shopButton;
    }

    public PageNavigationTab getClansButton() {
        return clansButton;

    }

    public PageNavigationTab getEmptyButton() {
        return emptyButton;
    }

    /**
     * Clears the active flags only. Icon positions, currentActive and prevActive are left as they
     * are.
     */
    public void inactiveAll() {
        for (TabButton tab : tabs) {
            tab.setActive(false);
        }
    }

    /**
     * Disabling touch as well blocks the click listeners, not just the disabled look.
     */
    public void disableAll() {
        for (BaseButton tab : tabs) {
            tab.setDisabled(true);
            tab.setTouchable(Touchable.disabled);
        }
    }

    public void enableAll() {
        for (BaseButton tab : tabs) {
            tab.setDisabled(false);
            tab.setTouchable(Touchable.enabled);
        }
    }
}
