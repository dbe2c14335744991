/*
 * Builds and runs the main battle screen: a player data strip, a battle pass entry, a hero picker
 * with stats, the battle button and a chest slot panel, all stacked in one table. Event handlers
 * keep the battle pass area in step with season state, user data and reward timers by switching
 * which of two overlaid buttons and which of two overlaid timers is shown. The hero picker steps
 * through a fixed list of character names, skips locked ones, swaps the preloaded animated actor
 * into a fixed container, saves the chosen index locally and fires a change event. The constructor
 * must fill the character list before building, since building preloads an actor per name and
 * shows the first one.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.events.BattleButtonClickedEvent;
import com.dralevia.battlecards.events.BattlePassDataFetched;
import com.dralevia.battlecards.events.BattlePassRewardClaimedEvent;
import com.dralevia.battlecards.events.BattlePassRewardUnlocked;
import com.dralevia.battlecards.events.BattlePassSeasonOnOffUpdated;
import com.dralevia.battlecards.events.CharacterChangedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.LevelUpAnimationFinishedEvent;
import com.dralevia.battlecards.events.NewSeasonActivatedEvent;
import com.dralevia.battlecards.events.PlayerAuthenticated;
import com.dralevia.battlecards.events.TimerFinishedEvent;
import com.dralevia.battlecards.events.UserDataFetched;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.ui.background.Background;
import com.dralevia.battlecards.ui.widgets.ChestSlotPanel;
import com.dralevia.battlecards.ui.widgets.PlayerDataWidget;
import com.dralevia.battlecards.ui.widgets.PlayerStatsWidget;
import com.dralevia.battlecards.ui.widgets.buttons.BattleButton;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;
import com.dralevia.battlecards.ui.widgets.progressbarrs.BattlePassProgressBar;
import com.dralevia.battlecards.ui.widgets.timers.BattlePassPageNextTierTimer;
import com.dralevia.battlecards.ui.widgets.timers.BattlePassSeasonTimer;
import com.dralevia.battlecards.utils.SpineActor;

import java.util.UUID;

/**
 * Acts as both a UI page and an event observer; the event-handler methods below only run once the
 * constructor has registered this instance with the event manager.
 */
public class BattlePage extends Table implements IPage, IObserver {

    private PlayerDataWidget playerDataWidget;
    private BattleButton battleButton;
    private BattlePassSeasonTimer battlePassSeasonTimer;
    /**
     * Generated once during build and handed to the season timer, so this page can tell that
     * timer's events apart from others.
     */
    private UUID battlePassSeasonTimerID;

    private BattlePassPageNextTierTimer battlePassNextRewardTimer;
    /**
     * Handed to the next-tier timer; the timer-finished handler compares incoming timer IDs
     * against this value.
     */
    private UUID battlePassNextRewardTimerID;

    private Table battlePassButton;
    private Table battlePassClaimButton;
    private Stack battlePassButtonStack;


    /**
     * One preloaded animated actor per character name, built in build and reused on every switch
     * instead of being recreated.
     */
    private ObjectMap<String, SpineActor> characterActors = new ObjectMap();
    /**
     * The order here defines the index stored in currentCharacter and saved under the local
     * "character" key, so reordering changes what saved indices mean.
     */
    private Array<String> characters = new Array<>();
    private PlayerStatsWidget heroStatWidgets;
    /**
     * Index into characters; 0 is "knight", the first entry added in the constructor.
     */
    private int currentCharacter = 0;

    private Table heroSegment;
    private SpineActor heroIcon;
    private IntLabel heroNameLabel;
    private Cell spineActorCell;
    private Table heroIconContainer;
    private ChestSlotPanel chestSlotPanel;

    /**
     * Names are added before build because build preloads an actor for each name and
     * constructHeroSegment shows the first one; observer registration comes after build so
     * handlers only fire once every widget field is set.
     */
    public BattlePage () {
        characters.add("knight");
        characters.add("stabby");
        characters.add("ranger");
        characters.add("bard");

        this.build();
        EventManager.getInstance().registerObserver(this);
    }

    private void build () {
        this.addActor(new Background());

        // Preload the characterActors
        for (String character : characters) {
            SpineActor actor = new SpineActor(character);
            characterActors.put(character, actor);

            // Each actor is scaled to 400 units wide, matching the 400x400 cell in
            // constructHeroSegment.
            float targetSize = 400;

            // Worked example: an actor 800 wide and 600 high gives scale 0.5, size 400x300 and
            // drawing scale 0.5.
            float minimizingScale = targetSize / actor.getWidth();
            actor.setSize(targetSize, actor.getHeight() * minimizingScale);
            actor.setScale(minimizingScale);
        }

        this.playerDataWidget = new PlayerDataWidget();
        playerDataWidget.setTouchable(Touchable.enabled);
        playerDataWidget.addListener(new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // The profile dialog opens only outside the tutorial; during the tutorial the
                // click still reaches the base listener and nothing else happens.
                if (!BattleCards.API().Game().getUserData().isInTutorial()) {
                    BattleCards.API().UI().Dialogs().showProfileDialog(BattleCards.API().Game().getUserData().hash);

                }
                super.clicked(event, x, y);
            }
        });

        // These IDs must exist before constructBattlePassButton runs, because the timers created
        // there take them in their constructors.
        if(battlePassSeasonTimerID == null) {
            battlePassSeasonTimerID = UUID.randomUUID();
        }

        if (battlePassNextRewardTimerID == null) {
            battlePassNextRewardTimerID = UUID.randomUUID();
        }

        battlePassButton = constructBattlePassButton();
        battlePassButton.setVisible(true);

        battlePassClaimButton = constructClaimButton();
        // Starts hidden; updateBattlePassButtonVisibility decides later which of the two overlaid
        // buttons shows.
        battlePassClaimButton.setVisible(false);

        this.heroSegment = constructHeroSegment();

        this.battleButton = new BattleButton(I18NKeys.TO_ARMS);
        battleButton.addListener(new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Clicks do nothing unless the UI reports the current page as "MainMenu".
                if(!BattleCards.API().UI().getCurrentPageName().equals("MainMenu")) return;

                if (!battleButton.isDisabled()) {
                    BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                    // In the tutorial the click fires BattleButtonClickedEvent and starts a battle
                    // at once; otherwise it opens the arenas page so the player picks one.
                    if (BattleCards.API().Game().getUserData().isInTutorial()) {
                        EventManager.quickFire(BattleButtonClickedEvent.class);
                        BattleCards.API().Game().initiateNewBattle();
                    } else {
                        BattleCards.API().UI().setArenasPage();
                    }

                }
            }
        });

        chestSlotPanel = new ChestSlotPanel();

        this.add(playerDataWidget).growX().padLeft(30f).padRight(30f).padBottom(13f).row();
        // The two buttons are overlaid in one Stack with at most one of them visible; a click
        // anywhere on the stack opens the battle pass page, whichever button is showing.
        this.battlePassButtonStack = new Stack(battlePassButton, battlePassClaimButton);
        battlePassButtonStack.setTouchable(Touchable.enabled);
        battlePassButtonStack.addListener(new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                BattleCards.API().UI().setBattlePassPage();
            }
        });
        this.add(battlePassButtonStack).growX().padLeft(30f).padRight(30f).padBottom(50f).padBottom(13f).row();
        this.add(heroSegment).growX().expandY().top().row();
        this.add(battleButton).minSize(390f, 190f).padBottom(80f).row();
        this.add(chestSlotPanel).padBottom(30f);

    }

    @EventHandler
    public void onPlayerAuthenticated(PlayerAuthenticated evt) {
        // Hides the whole battle pass area when no season is active at login; other handlers may
        // show it again later.
        if(!BattleCards.API().Game().isSeasonActive())
            battlePassButtonStack.setVisible(false);
    }

    @EventHandler
    public void onLevelUpAnimationFinishedEvent(LevelUpAnimationFinishedEvent evt) {
        boolean seasonActive = BattleCards.API().Game().isSeasonActive();
        boolean isVisible = battlePassButtonStack.isVisible();

        // Continues only when a season is active but the battle pass area is still hidden, for
        // example after an earlier handler hid it.
        if(!seasonActive || isVisible) {
            return;
        }

        // The new-battle-pass dialog is shown only while the battle pass data has not yet been
        // fetched.
        if(!BattleCards.API().Game().getUserData().battlePassDataFetched) {
            BattleCards.API().UI().Dialogs().showNewBattlePassDialogOnLevelUp();
        }

        // After the battle pass page rebuilds, user and shop data are requested again, and the
        // area is shown only if the fetched flag is already set when this callback runs.
        BattleCards.API().UI().getBattlePassPage().updateAndRebuildData(() -> {
            BattleCards.API().Network().fetchUserData();
            BattleCards.API().Network().refetchShopData();
            if(BattleCards.API().Game().getUserData().battlePassDataFetched) {
                battlePassButtonStack.setVisible(true);
            }
        });
    }

    @EventHandler
    public void onBattlePassSeasonActiveUpdated(BattlePassSeasonOnOffUpdated evt) {
        if(!evt.isSeasonOn()) {
            battlePassButtonStack.setVisible(false);

            // Persisted flag so the season-off info popup is shown only once.
            boolean seenInfoPopup = BattleCards.API().Local().get("seenSeasonOffInfo", false);
            if (!seenInfoPopup) {
                // The seen flag is set and saved only inside the callback passed to the dialog, so
                // it is stored only when that callback runs.
                BattleCards.API().UI().Dialogs().showInfoDialog(I18NKeys.INFO, I18NKeys.SEASON_OFF_POPUP_DESCRIPTION, null, () -> {
                    BattleCards.API().Local().set("seenSeasonOffInfo", true);
                    BattleCards.API().Local().save();

                    // If the player is on the battle pass page when the season ends, that page is
                    // closed from this callback.
                    if(BattleCards.API().UI().getCurrentPageName().equals("BattlePassPage")) {
                        BattleCards.API().UI().getBattlePassPage().closePage();
                    }
                });
            }
        }
    }

    @EventHandler
    public void onNewSeasonActivatedEvent(NewSeasonActivatedEvent evt) {
        battlePassButtonStack.setVisible(true);
    }

    private void showBattlePassSeasonTimer() {
        battlePassNextRewardTimer.setVisible(false);
        battlePassSeasonTimer.setVisible(true);
    }

    private void showBattlePassNextRewardTimer() {
        battlePassNextRewardTimer.setVisible(true);
        battlePassSeasonTimer.setVisible(false);
    }

    /**
     * Any positive cooldown start shows the next-tier countdown; 0 or a negative value shows the
     * season countdown instead, e.g. 0 means no tier cooldown is running.
     */
    private void updateTimersVisibility(long cooldownStartInMillis) {
        boolean showNextRewardTimer = cooldownStartInMillis > 0;
        if(showNextRewardTimer) {
            showBattlePassNextRewardTimer();
        }else {
            showBattlePassSeasonTimer();
        }
    }


    @EventHandler
    public void onUserDataFetched(UserDataFetched evt) {
        // Timer choice is updated before the season check, so it changes even when the season is
        // inactive; only the button choice is skipped then.
        updateTimersVisibility(evt.getUserDataPacket().battlePassLevelCoolDownStartInMillis);

        boolean seasonActive = BattleCards.API().Game().isSeasonActive();
        if(!seasonActive) return;
        updateBattlePassButtonVisibility();
    }

    @EventHandler
    public void onBattlePassDataFetched(BattlePassDataFetched evt) {
        updateTimersVisibility(BattleCards.API().Game().getUserData().battlePassLevelCoolDownStartInMillis);
        updateBattlePassButtonVisibility();
    }

    @EventHandler
    public void onBattlePassRewardUnlocked(BattlePassRewardUnlocked evt) {
        updateTimersVisibility(BattleCards.API().Game().getUserData().battlePassLevelCoolDownStartInMillis);
        updateBattlePassButtonVisibility();
    }

    @EventHandler
    public void onBattlePassTimerFinishedEvent(TimerFinishedEvent evt) {
        // Reacts only to the next-tier timer finishing; the season timer's ID does not match and
        // is ignored here.
        if(battlePassNextRewardTimerID.equals(evt.getTimerID())) {
            showBattlePassSeasonTimer();
            updateBattlePassButtonVisibility();
        }
    }

    @EventHandler
    public void onBattlePassRewardClaimedEvent(BattlePassRewardClaimedEvent evt) {
        updateBattlePassButtonVisibility();
    }

    private void showBattlePassClaimButton() {
        battlePassButton.setVisible(false);
        battlePassClaimButton.setVisible(true);
    }

    private void showBattlePassButton() {
        battlePassButton.setVisible(true);
        battlePassClaimButton.setVisible(false);
    }

    private void updateBattlePassButtonVisibility() {
        // If every reward has been claimed, the normal entry with timers shows; otherwise the
        // claim-rewards button takes its place in the stack.
        if(BattleCards.API().Game().getUserData().areAllBattlePassRewardsClaimed()) {
            showBattlePassButton();
        }else {
            showBattlePassClaimButton();
        }
    }

    private Table constructBattlePassButton() {
        Image icon = new Image(BattleCards.API().Resources().obtainBattlePassDrawable("royale-crown-icon"));
        icon.setScaling(Scaling.fit);

        // Both timers are made hidden and share one Stack cell; updateTimersVisibility then shows
        // exactly one of them.
        this.battlePassSeasonTimer = new BattlePassSeasonTimer(battlePassSeasonTimerID);
        battlePassSeasonTimer.setVisible(false);

        this.battlePassNextRewardTimer = new BattlePassPageNextTierTimer(battlePassNextRewardTimerID);
        battlePassNextRewardTimer.setVisible(false);

        BattlePassProgressBar battlePassProgressBar = new BattlePassProgressBar();

        Table table = new Table();
        table.setBackground(BattleCards.API().Resources().obtainDrawable("box-frame"));
        table.pad(25f);

        table.add(icon);
        // The timer stack takes the free width between the crown icon and the progress bar.
        table.add(new Stack(battlePassSeasonTimer, battlePassNextRewardTimer)).growX();
        table.add(battlePassProgressBar);

        return table;
    }

    private Table constructClaimButton() {
        TextButton claimRewardsButton = new TextButton(I18NKeys.CLAIM_REWARDS, "btn-yellow");
        claimRewardsButton.getLabel().setColor(GameColors.LIGHT_BROWN);
        claimRewardsButton.getLabel().setStyle(BattleCards.API().Resources().getLabelStyle("selawk43-flat"));
        Table table = new Table();
        table.setBackground(BattleCards.API().Resources().obtainDrawable("box-frame"));
        table.add(claimRewardsButton).pad(10f).grow();
        
        return table;
    }

    private Table constructHeroSegment() {
        Image leftArrow = new Image(BattleCards.API().Resources().obtainDrawable("arrow-left"));
        Image rightArrow = new Image(BattleCards.API().Resources().obtainDrawable("arrow-right"));
        leftArrow.setScaling(Scaling.fit);
        rightArrow.setScaling(Scaling.fit);

        Table leftArrowTable = new Table();
        Table rightArrowTable = new Table();

        // The negative top padding lifts the arrows to line up with the ribbon artwork.
        leftArrowTable.add(leftArrow).size(70).padTop(-22f);
        rightArrowTable.add(rightArrow).size(70).padTop(-22f);
        leftArrowTable.setTouchable(Touchable.enabled);
        rightArrowTable.setTouchable(Touchable.enabled);
        leftArrowTable.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                previousCharacter();
            }
        });
        rightArrowTable.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                nextCharacter();
            }
        });

        heroNameLabel = new IntLabel(BattleCards.API().Resources().getLabelStyle("selawk60"));

        Table heroNameTable = new Table();
        heroNameTable.setBackground(BattleCards.API().Resources().obtainDrawable("hero-name-ribbon"));
        // Negative side padding pulls both arrow cells toward the label so they overlap the ribbon
        // ends.
        heroNameTable.add(leftArrowTable).size(120).padRight(-45).expand().right();
        heroNameTable.add(heroNameLabel).expand().padTop(-36f).width(425).center();
        heroNameTable.add(rightArrowTable).size(120).padLeft(-45).expand().left();

        heroNameLabel.setAlignment(Align.center);

        // The picker starts on the first listed character, before any saved choice is applied
        // through setCharacter.
        heroIcon = characterActors.get(characters.first());

        heroStatWidgets = new PlayerStatsWidget();

        Table spineActorHolder = new Table();
        // Tapping the hero itself steps forward, the same as the right arrow.
        spineActorHolder.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                nextCharacter();
            }
        });
        spineActorHolder.setTouchable(Touchable.enabled);

        heroIconContainer = new Table();
        heroIconContainer.add(heroIcon);

        // The cell and the container are both fixed at 400x400, matching the width every actor was
        // scaled to in build.
        spineActorCell = spineActorHolder.add(heroIconContainer).size(400, 400);
        heroIconContainer.setSize(400, 400);

        Table statsTable = new Table();

        statsTable.add(heroNameTable).width(700).height(170).padBottom(20f).colspan(2);
        statsTable.row();
        statsTable.add(spineActorHolder).padLeft(60f);
        statsTable.add(heroStatWidgets).padLeft(50f).width(480).padRight(50f);

        return statsTable;
    }

    /**
     * Applies the current index through setCharacter(int), which updates the label, the icon and
     * the per-character sound, then plays the change sound, saves the index and fires
     * CharacterChangedEvent with the character's name; unlike setCharacter(String) it does not
     * call the network.
     */
    private void changeCharacter() {
        setCharacter(currentCharacter);

        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.CHARACTER_CHANGE);

        BattleCards.API().Local().set("character", currentCharacter);
        BattleCards.API().Local().save();

        CharacterChangedEvent event = EventManager.getInstance().obtainEvent(CharacterChangedEvent.class);
        event.newCharacter = characters.get(currentCharacter);
        EventManager.getInstance().fireEvent(event);
    }
    /**
     * Steps forward with wraparound until an unlocked character is found; e.g. from index 3
     * ("bard") it goes to 0, and if "knight" is locked it goes on to 1. The starting character is
     * checked last, after a full lap.
     */
    public void nextCharacter () {

        boolean searching = true;

        while (searching) {
            if (currentCharacter == characters.size - 1) {
                currentCharacter = 0;
            } else {
                currentCharacter++;
            }

            String character = characters.get(currentCharacter);

            boolean unlocked = BattleCards.API().Game().getUserData().isCharacterUnlocked(character);

            if(unlocked) {
                searching = false;
            }

        }

        changeCharacter();

    }

    /**
     * Mirror of nextCharacter: from index 0 it wraps to the last index, then keeps stepping back
     * past locked characters.
     */
    public void previousCharacter () {
        boolean searching = true;

        while (searching) {
            if (currentCharacter == 0) {
                currentCharacter = characters.size - 1;
            } else {
                currentCharacter--;
            }

            String character = characters.get(currentCharacter);

            boolean unlocked = BattleCards.API().Game().getUserData().isCharacterUnlocked(character);

            if(unlocked) {
                searching = false;
            }

        }
        changeCharacter();
    }

    public void setCharacterStats(){
        String characterString = characters.get(currentCharacter);

        // Set the hero icon
        heroIcon = characterActors.get(characterString);
        // The looping idle animation is restarted on each switch, and the container is cleared
        // first so only one actor sits in it.
        heroIcon.playAnim("idle", true);
        heroIconContainer.clearChildren();
        heroIconContainer.add(heroIcon);

        // Update the stats widgets
        heroStatWidgets.setCharacter(characterString);

        // Only these four names have a selection sound; any other name plays nothing here.
        if (characterString.equals("knight")) {
            BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.CHARACTER_SELECTED_QUACKS_A_LOT);
        } else if (characterString.equals("stabby")) {
            BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.CHARACTER_SELECTED_STABS_A_LOT);
        } else if (characterString.equals("ranger")) {
            BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.CHARACTER_SELECTED_ROBIN_DUDE);
        } else if (characterString.equals("bard")) {
            BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.CHARACTER_SELECTED_BARD);
        }
    }

    public PlayerDataWidget getPlayerDataWidget() {
        return playerDataWidget;
    }

    /**
     * The battle button's click handler checks this disabled state before doing anything.
     */
    public void setBattleButtonDisabled(boolean disabled) {
        this.battleButton.setDisabled(disabled);
    }

    public ChestSlotPanel getChestSlotPanel() {
        return chestSlotPanel;
    }

    public String getCurrentCharacter () {
        return characters.get(currentCharacter);
    }

    public String getCurrentCharacterIconName () {
        return getCharacterIconName(currentCharacter);
    }

    /**
     * Maps an index to a name first; e.g. index 2 gives "c-char-ranger".
     */
    public String getCharacterIconName (int id) {
        return getCharacterIconName(characters.get(id));
    }

    /**
     * Builds the name purely by prefixing, e.g. "bard" gives "c-char-bard"; it does not check that
     * the name is in the list.
     */
    public String getCharacterIconName (String characterName) {
        return "c-char-" + characterName;
    }

    public Actor getBattleButton() {
        return battleButton;
    }

    @Override
    public void show () {

    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public boolean hasCurrencyAndXPWidget () {
        return true;
    }

    @Override
    public Drawable provideBackground () {
        return null;
    }

    /**
     * Reused by getCharacterY so each call does not allocate a new vector.
     */
    Vector2 temp = new Vector2();
    /**
     * Returns the hero segment's lower edge in stage coordinates, since scene2d positions an actor
     * by its bottom-left corner. Each call forces three game renders and UI invalidations first,
     * so it has side effects and is not cheap.
     */
    public float getCharacterY () {


        // Render and invalidate three times so the layout is settled before reading the position.
        for (int i = 0; i < 3; i++) {
            BattleCards.API().Game().render();
            BattleCards.API().UI().invalidate();
        }

        temp.set(0, this.heroSegment.getY());
        // The result is stored back into temp, so the next call overwrites it.
        temp = this.localToStageCoordinates(temp);
        return temp.y;
    }

    public void setGuildName(JsonValue object) {
        // Expects a JSON object holding a "name" string for the clan.
        String name = object.getString("name");
        playerDataWidget.setClanName(name);
    }

    public void setNoClanView() {
        String title = BattleCards.API().Lang().get(I18NKeys.NO_CLAN);
        playerDataWidget.setClanName(title);
    }

    /**
     * Unlike changeCharacter, this also sends the choice to the network and stores the index under
     * the same local key, but fires no change event and plays no change sound.
     */
    public void setCharacter (String character) {
        int index = characters.indexOf(character, false);
        BattleCards.API().Network().setCharacter(character);

        // Save it in local storage
        BattleCards.API().Local().set("character", index);
        BattleCards.API().Local().save();

        setCharacter(index);

    }

    public void setCharacter (int index) {
        currentCharacter = index;

        // The title is looked up in the global game config's player stat map by character name,
        // then shown through an internalisation key.
        String playerStatsTitle = BattleCards.API().Game().getGlobalGameConfig().playerStatMap.get(characters.get(currentCharacter)).title;
        heroNameLabel.setText(Internalisation.makeKey(playerStatsTitle));
        // Text of 12 characters or fewer keeps scale 1; longer text shrinks in proportion, e.g. 16
        // characters gives 12/16 = 0.75.
        heroNameLabel.setFontScale(Math.min(1f, 12f / heroNameLabel.getText().length));
        setCharacterStats();
    }

    /**
     * Returns the fixed-size container, not the current animated actor, so the returned reference
     * stays the same across character switches.
     */
    public Actor getCharacterActor () {
        return this.heroIconContainer;
    }
}
