/*
 * Shows the settings dialog: player name, music and sound toggles, linked sign-in accounts,
 * privacy and terms buttons, a save button and the player tag. buildContent creates the widgets
 * once; show refreshes them from the current game state each time the dialog opens and rebuilds
 * the account rows. Linking, unlinking or switching accounts goes through account callbacks that
 * call checkLinkStatus, which stores a local flag and rebuilds the rows again. hide closes the
 * keyboard and fires a PlayerNameChangeEvent when the typed name differs from the current one. The
 * dialog registers itself with the EventManager when it is constructed.
 */
package com.dralevia.battlecards.ui.dialogs.settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.AppBoostrap;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.auth.AuthProvider;
import com.dralevia.battlecards.auth.LinkAccountCallback;
import com.dralevia.battlecards.auth.SignInCallback;
import com.dralevia.battlecards.auth.UnlinkAccountCallback;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.PlayerNameChangeEvent;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.platform.PlatformUtils;
import com.dralevia.battlecards.systems.DialogSystem;
import com.dralevia.battlecards.ui.dialogs.TitleDialog;
import com.dralevia.battlecards.ui.widgets.InputBox;
import com.dralevia.battlecards.ui.widgets.ToggleButton;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;

public class SettingsDialog extends TitleDialog implements IObserver {

    private InputBox nameField;
    private IntLabel idLabel;
    private TextButton saveButton;
    private ToggleButton musicButton;
    private ToggleButton sfxButton;
    private Table accountsTable;
    private TextButton privacyButton;
    private TextButton termsButton;

    public SettingsDialog () {
        super(I18NKeys.SETTINGS);
        EventManager.getInstance().registerObserver(this);
    }

    @Override
    protected Table buildContent() {
        // The sections stack in one column: name, audio, accounts, privacy, save button and player
        // tag.
        final Table table = new Table();

        table.pad(30, 15, 30, 15);

        table.defaults().space(30);

        Table nameTable = createNameContainer();

        Table audioSegment = createAudioSegment();

        // Left empty here; buildAccounts fills it each time the dialog is shown.
        accountsTable = new Table();

        Table privacySegment = createPrivacySegment();

        saveButton = new TextButton(I18NKeys.SAVE, "btn-yellow");

        idLabel = new IntLabel(I18NKeys.PLAYER_TAG, BattleCards.API().Resources().getLabelStyle("selawk30-flat"));

        table.add(nameTable).growX();

        table.row();

        table.add(audioSegment).growX();

        table.row();

        table.add(accountsTable).growX();

        table.row();

        table.add(privacySegment).growX();

        table.row();

        table.add(saveButton).width(400).padBottom(30);

        table.row();

        table.add(idLabel);

        // Listeners are attached only after every widget they refer to has been created above.
        initListeners();

        return table;
    }

    private Table createAudioSegment() {
        Label musicLabel = new IntLabel(I18NKeys.MUSIC, BattleCards.API().Resources().getLabelStyle("selawk43"));
        musicLabel.setAlignment(Align.center);
        Label sfxLabel = new IntLabel(I18NKeys.SFX, BattleCards.API().Resources().getLabelStyle("selawk43"));
        sfxLabel.setAlignment(Align.center);
        musicButton = new ToggleButton();
        sfxButton = new ToggleButton();
        Table audioTable = new Table();
        // Two equal 400-wide columns, labels above their toggles.
        audioTable.defaults().growX().center().space(40).width(400);
        audioTable.add(musicLabel);
        audioTable.add(sfxLabel);
        audioTable.row();
        audioTable.add(musicButton);
        audioTable.add(sfxButton);
        return audioTable;
    }

    private Table createNameContainer() {
        Label settingsLabel = new IntLabel(I18NKeys.PLAYER_NAME, BattleCards.API().Resources().getLabelStyle("selawk43"));
        nameField = new InputBox();

        // Limits typed player names to 10 characters.
        nameField.getTextField().setMaxLength(10);

        Table containerName = new Table();
        containerName.add(settingsLabel).width(300).padLeft(30);
        containerName.add(nameField).growX().pad(20).height(100);
        return containerName;
    }

    private Table createPrivacySegment() {
        privacyButton = new TextButton(I18NKeys.PRIVACY, "btn-blue");
        termsButton = new TextButton(I18NKeys.TERMS_OF_SERVICE, "btn-blue");
        Table privacyTable = new Table();
        privacyTable.defaults().expandX().center().space(40).width(400);
        privacyTable.add(privacyButton);
        privacyTable.add(termsButton);
        return privacyTable;
    }

    private void initListeners() {
        musicButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Each toggle plays the click sound first, then flips the setting; the toggle's
                // look is set again from the stored state in show.
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                BattleCards.API().Effects().toggleMusic();
            }
        });

        sfxButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                BattleCards.API().Effects().toggleSound();
            }
        });

        saveButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                // Save only closes the dialog; hide then decides whether a name change is sent.
                BattleCards.API().UI().Dialogs().hideCurrentDialog();
            }
        });

        idLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Copies the label text to the clipboard without its first four characters.
                BattleCards.API().Platform().Clipboard().copy(idLabel.getText().toString().substring(4));
            }
        });

        privacyButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("http://studio.example/privacy/");
            }
        });

        termsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("http://studio.example/terms/");
            }
        });
    }

    private boolean isSoundOn() {
        return BattleCards.API().Effects().isSoundOn();

    }

    private boolean isMusicOn() {
        return BattleCards.API().Effects().isMusicOn();
    }

    /**
     * Refreshes the name, player tag, account rows and toggle states from the current settings
     * every time the dialog opens.
     */
    @Override
    public void show (DialogSystem system) {
        super.show(system);

        nameField.setText(BattleCards.API().Game().getPlayerName());
        idLabel.setArg(BattleCards.API().Network().getPlayerTag());

        buildAccounts();

        if (isMusicOn()) {
            musicButton.setOn();
        } else {
            musicButton.setOff();
        }
        if (isSoundOn()) {
            sfxButton.setOn();
        } else {
            sfxButton.setOff();
        }
    }

    /**
     * Rebuilds one row per possible sign-in provider, except FIREBASE, plus a switch-account
     * button at the end.
     */
    private void buildAccounts() {
        accountsTable.clearChildren();
        BattleCards.API().Account().getCurrentUser();

        Array<AuthProvider> previouslySignedInAccounts = BattleCards.API().Account().getLinkedProviders();
        Array<AuthProvider> availableAuthProviders = BattleCards.API().Account().getPossibleProviders();

        AuthProvider baseProvider = null;
        // When exactly one provider is linked, it is treated as the base account and shows a label
        // instead of an unlink button, so the only linked provider cannot be removed here.
        if (previouslySignedInAccounts.size == 1) {
            baseProvider = previouslySignedInAccounts.get(0);
        }


        for (int i = 0; i < availableAuthProviders.size; i++) {
            final AuthProvider basic = availableAuthProviders.get(i);

            if (basic == AuthProvider.FIREBASE) {
                continue;
            }

            Table compoundTable = new Table();
            compoundTable.defaults().pad(5);
            Label providerNameLabel = new IntLabel(basic.getAuthProviderName(), BattleCards.API().Resources().getLabelStyle("selawk43"));
            boolean linked = false;
            // A provider counts as linked when any linked provider has the same ID string.
            for (int j = 0; j < previouslySignedInAccounts.size; j++) {
                AuthProvider previouslySignedInAccount = previouslySignedInAccounts.get(j);
                if (previouslySignedInAccount.getAuthProviderID().equals(basic.getAuthProviderID())) {
                    linked = true;
                }
            }

            // Both buttons are built for every row, but only the one that fits the linked state is
            // added; the other never appears.
            final TextButton unlinkButton = new TextButton(I18NKeys.UNLINK, "btn-red");
            final TextButton linkButton = new TextButton(I18NKeys.LINK, "btn-green");

            final Label baseAccount = new IntLabel(I18NKeys.BASE_ACCOUNT, BattleCards.API().Resources().getLabelStyle("selawk43"));

            compoundTable.add(providerNameLabel).growX();
            if (linked) {
                if (basic == baseProvider) {
                    compoundTable.add(baseAccount);
                }
                else {
                    compoundTable.add(unlinkButton);
                }
            }
            else {
                compoundTable.add(linkButton);
            }

            unlinkButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // On success and failure alike the rows are rebuilt so they show the
                    // provider's new link state.
                    BattleCards.API().Account().unlinkFromProvider(basic, new UnlinkAccountCallback() {
                        @Override
                        public void onSuccess() {
                            checkLinkStatus();
                        }

                        @Override
                        public void onFailure(String reason) {
                            System.out.println(reason);
                            checkLinkStatus();
                        }
                    });
                }
            });

            linkButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    BattleCards.API().Account().linkToProvider(basic, new LinkAccountCallback() {
                        @Override
                        public void onSuccess() {
                            checkLinkStatus();
                        }

                        @Override
                        public void onFailure(final String failureMessage) {
                            System.out.println(failureMessage);
                            // The error dialog is opened through postRunnable, so it is shown from
                            // the application's render thread rather than from the callback's
                            // thread.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.OUPSIE, I18NKeys.ERROR, failureMessage);
                                }
                            });
                            checkLinkStatus();
                        }
                    });
                }
            });

            accountsTable.add(compoundTable).growX();
            accountsTable.row();
        }

        TextButton switchAccountButton = new TextButton(I18NKeys.SWITCH_ACCOUNT, "btn-green");
        switchAccountButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // A fully anonymous account asks for confirmation first; choosing cancel runs an
                // empty Runnable and nothing changes.
                if (BattleCards.API().Account().isCompletelyAnonymous()) {
                    BattleCards.API().UI().Dialogs().showConfirmDialog(I18NKeys.WARNING, I18NKeys.WARNING_ANONYMOUS_ACCOUNT, new Runnable() {
                        @Override
                        public void run() {
                            // Signs out, then starts a new sign-in; once it finishes, the link
                            // flag is stored and the whole game is restarted.
                            BattleCards.API().Account().forceSignOut();
                            BattleCards.API().Account().startSignIn(new SignInCallback() {
                                @Override
                                public void onSignedIn() {
                                    checkLinkStatus();
                                    restartBattleCards();
                                }
                            });
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                } else {
                    BattleCards.API().Account().forceSignOut();
                    BattleCards.API().Account().startSignIn(new SignInCallback() {
                        @Override
                        public void onSignedIn() {
                            checkLinkStatus();
                            restartBattleCards();
                        }
                    });
                }


            }
        });

        // The switch button spans two columns below all provider rows.
        accountsTable.add(switchAccountButton).colspan(2);
    }

    /**
     * Restarts the game in place: the current instance is disposed and a new BattleCards is built
     * with the same account service and installed as the AppBoostrap listener, then create runs
     * it. The platform utilities are read before dispose and set again afterwards so the restarted
     * game keeps them. The new instance is marked as having native authentication ready before
     * create is called.
     */
    public static void restartBattleCards() {
        PlatformUtils platformUtils = BattleCards.API().Platform();
        BattleCards.API().dispose(true);

        BattleCards battleCards = new BattleCards(BattleCards.API().Account());
        BattleCards.API().setPlatformUtils(platformUtils);
        battleCards.nativeFirebaseAuthenticationReady = true;
        ((AppBoostrap)(Gdx.app.getApplicationListener())).setListener(battleCards);
        Gdx.app.getApplicationListener().create();
    }

    /**
     * Stores a local flag, saved right away, once the user is no longer fully anonymous; the flag
     * is never cleared here. Then rebuilds the account rows.
     */
    private void checkLinkStatus () {
        if (!BattleCards.API().Account().isCompletelyAnonymous()) {
            BattleCards.API().Local().set("signedInWithAccount", true);
            BattleCards.API().Local().save();
        }
        buildAccounts();
    }

    @Override
    public void hide () {
        super.hide();
        // Closes the on-screen keyboard if it is still open from editing the name.
        if (BattleCards.API().Platform().Keyboard().isKeyboardShown()) {
            BattleCards.API().Platform().Keyboard().hideKeyboard();
        }

        String newName = nameField.getText().trim();
        // A blank or unchanged name sends nothing; the check uses the trimmed text, but the event
        // carries the field's text as typed.
        if (!newName.equals(BattleCards.API().Game().getPlayerName()) && !newName.equalsIgnoreCase("")) {
            PlayerNameChangeEvent changeEvent = EventManager.getInstance().obtainEvent(PlayerNameChangeEvent.class);
            changeEvent.set(nameField.getText());
            EventManager.getInstance().fireEvent(changeEvent);
        }
    }
}
