/*
 * Menu of shortcuts in which each item closes the current dialog and then opens another dialog,
 * the credits page or an outside address. buildMenuItems creates the items and stores them in a
 * map by name, which setNotification uses to attach a badge count and a one-shot callback to one
 * item. The menu also observes language changes: it relabels the language item, stores the new
 * locale and posts a restart of the game.
 */
package com.dralevia.battlecards.ui.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.LanguageChangedEvent;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.platform.Platform;
import com.dralevia.battlecards.ui.dialogs.settings.LanguageChangeDialog;
import com.dralevia.battlecards.ui.dialogs.settings.SettingsDialog;
import com.dralevia.battlecards.ui.widgets.buttons.MenuItemButton;

public class MainMenuDialog extends MenuDialog implements IObserver {

    private MenuItemButton leaderboard;
    private MenuItemButton settings;
    private MenuItemButton language;
    private MenuItemButton duckTV;
    private MenuItemButton community;
    private MenuItemButton promoCodes;
    private MenuItemButton credits;

    /**
     * Lookup by name for setNotification; its keys are the names stored at the end of
     * buildMenuItems.
     */
    private ObjectMap<String, MenuItemButton> buttons;

    public MainMenuDialog() {
        super(550, 0);
        // Registered so that onLanguageChange receives language events.
        EventManager.getInstance().registerObserver(this);
    }

    @Override
    protected void buildMenuItems() {
        buttons = new ObjectMap<>();

        settings = createMenuItem("ic-settings", I18NKeys.SETTINGS, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                BattleCards.API().UI().Dialogs().hideCurrentDialog();
                BattleCards.API().UI().Dialogs().showSettingsDialog();
            }
        });
        // The label is the current language's own key, found by mapping the current locale's
        // language code to a Language entry, not a fixed title.
        language = createMenuItem("ic-language", LanguageChangeDialog.Language.getForCode(BattleCards.API().Lang().getCurrentLanguage().getLanguage()).getLanguageKey(), new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                BattleCards.API().UI().Dialogs().hideCurrentDialog();
                BattleCards.API().UI().Dialogs().showLanguageChangeDialog();
            }
        });
        leaderboard = createMenuItem("ic-leaderboards", I18NKeys.LEADERBOARD, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                BattleCards.API().UI().Dialogs().hideCurrentDialog();
                BattleCards.API().UI().Dialogs().showLeaderboard();
            }
        });
        duckTV = createMenuItem("scale-ic-swords", I18NKeys.DUCK_TV, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                BattleCards.API().UI().Dialogs().hideCurrentDialog();
                BattleCards.API().UI().Dialogs().showDuckTVDialog();
            }
        });
        community = createMenuItem("ic-community", I18NKeys.COMMUNITY, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                BattleCards.API().UI().Dialogs().hideCurrentDialog();
                // Opens the community invite address through the platform's URI handler.
                Gdx.net.openURI("https://community.example/invite");
            }
        });
        // Promo codes appear on every platform except iOS; on iOS the field stays null, and that
        // null is what gets stored under "promoCodes".
        if (BattleCards.API().Platform().Misc().getPlatform() != Platform.IOS) {
            promoCodes = createMenuItem("ic-promocodes", I18NKeys.PROMO_CODES, new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    BattleCards.API().UI().Dialogs().hideCurrentDialog();
                    BattleCards.API().UI().Dialogs().showPromoCodeDialog();
                }
            });
        }
        credits = createMenuItem("ic-credits", I18NKeys.CREDITS, new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                BattleCards.API().UI().Dialogs().hideCurrentDialog();
                // Switches to the credits page instead of opening another dialog.
                BattleCards.API().UI().setPageCredits();
            }
        });


        buttons.put("settings", settings);
        buttons.put("language", language);
        buttons.put("leaderboard", leaderboard);
        buttons.put("duckTV", duckTV);
        buttons.put("community", community);
        buttons.put("promoCodes", promoCodes);
        buttons.put("credits", credits);

    }

    /**
     * The name in which must match an item stored by buildMenuItems that has a button (not
     * promoCodes on iOS), because the result is used with no null check. The badge count is set
     * right away, while the callback waits for the next click.
     */
    public void setNotification(String which, int amount, Runnable notificationVisitedRunnable) {
        final MenuItemButton button = buttons.get(which);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                notificationVisitedRunnable.run();
                // The listener removes itself after running, so the callback fires only on the
                // first click after each setNotification call; every call adds a fresh listener.
                button.removeListener(this);
            }
        });

        button.setNotification(amount);
    }


    @EventHandler
    public void onLanguageChange(LanguageChangedEvent languageChangedEvent) {
        language.setText(languageChangedEvent.getLanguage().getLanguageKey());
        BattleCards.API().Lang().setCurrentLanguage(languageChangedEvent.getLanguage().getLocale());
        // The label and the stored locale change at once, but the restart is posted to run later
        // on the application thread instead of inside the event handler.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                SettingsDialog.restartBattleCards();
            }
        });
    }

}
