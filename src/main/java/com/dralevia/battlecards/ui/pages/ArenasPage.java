/*
 * Builds a vertically scrolling page with one panel per configured arena, stacked with the highest
 * index at the top, and a trophy progress bar laid over the left edge. build() creates the scroll
 * pane and empty tables, and the arena panels are only filled in when a PlayerAuthenticated event
 * arrives, so that event must come after build(). Each panel is locked or unlocked by comparing
 * its trophy threshold with the player's max trophies. openPage() first jumps without animation,
 * then on the next frame reloads trophies and arena from user data, animates the scroll to the
 * current arena and moves a pulsing battle button onto it.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.ArenaDataPacket;
import com.dralevia.battlecards.events.BattleButtonClickedEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.PlayerAuthenticated;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.lang.Internalisation;
import com.dralevia.battlecards.ui.cards.MiniCardWidget;
import com.dralevia.battlecards.ui.widgets.CustomScrollPane;
import com.dralevia.battlecards.ui.widgets.buttons.BattleButton;
import com.dralevia.battlecards.ui.widgets.progressbarrs.TrophiesProgressBar;

import java.util.Comparator;

public class ArenasPage extends RhombusPage implements IObserver {
    /**
     * Created lazily by the first initBattleButton() call, then reused and re-attached to the
     * current arena panel each time the page opens.
     */
    private BattleButton battleButton;

    /**
     * Overlay table that fills content; initTrophyBar() pads it so the bar spans the arena panels.
     */
    private Table trophiesProgressBarLayer;

    private TrophiesProgressBar trophiesProgressBarWidget;

    private Table content;

    private Table arenasTable;

    /**
     * Panel for one arena: the title, the model image with its trophy threshold beside it, a grid
     * of card unlocks, and an optional dark background.
     */
    public static class ArenaWidget extends Table {

        private IntLabel arenaNameLabel;
        private Image arenaModel;
        private Table arenaModelTable;
        private Table trophiesTable;
        private IntLabel trophiesCountLabel;
        /**
         * Kept so that lock() and unlock() can switch every card of this arena.
         */
        private Array<MiniCardWidget> cardWidgets = new Array<>();

        private final int arenaIndex;
        private final ArenaDataPacket arenaDataPacket;
        private Image darkBackground;
        private Image trophiesIcon;
        /**
         * Starts false until lock() or unlock() runs; card clicks and arenaChanged() both check
         * it.
         */
        private boolean isUnlocked;

        /**
         * arenaIndex must be a valid index into the config's arenas list, or the get call fails.
         * The dark background is added before any cell, so it is drawn behind the table's laid-out
         * children.
         */
        public ArenaWidget(int arenaIndex) {
            this.arenaIndex = arenaIndex;
            arenaDataPacket = BattleCards.API().Game().getGlobalGameConfig().arenas.get(arenaIndex);

            darkBackground = new Image(BattleCards.API().Resources().obtainArenaDrawable("arena-bg-black"));
            darkBackground.setFillParent(true);
            darkBackground.setVisible(false);
            addActor(darkBackground);

            addArenaTable();
            addUnlockingCards();
        }

        private void addArenaTable() {
            ArenaDataPacket arenaDataPacket = BattleCards.API().Game().getGlobalGameConfig().arenas
                    .get(arenaIndex);
            arenaNameLabel = new IntLabel(Internalisation.makeKey(arenaDataPacket.getTitle())
                    , BattleCards.API().Resources().getLabelStyle("selawk60"));


            arenaModel = new Image();
            Drawable obtainDrawable = BattleCards.API().Resources().obtainArenaDrawable(
                    arenaDataPacket.getIcon());
            arenaModel.setDrawable(obtainDrawable);
            arenaModel.setScaling(Scaling.fit);

            arenaModelTable = new Table();
            // The model expands from the top, with the trophies table pinned to the bottom on its
            // right.
            arenaModelTable.add(arenaModel).padTop(20).top().expand();
            arenaModelTable.add(createTrophiesTable()).expandY().bottom().padLeft(30).padRight(40).padBottom(20);
            add(arenaNameLabel).padLeft(68).padTop(40);
            row();
            add(arenaModelTable).padLeft(68).padTop(20).top().expand().right();
        }

        private void addUnlockingCards() {
            final String name = arenaDataPacket.getName();
            Array<String> cardUnlocks =
                    BattleCards.API().Game().getGlobalGameConfig().getCardUnlocks(
                            name);

            // With no unlocks there is no card section, and cardWidgets stays empty, so
            // lock/unlock then only tint the model.
            if(cardUnlocks==null) return;

            // Sorts the returned array in place by ascending rarity, using each rarity's
            // compareTo.
            cardUnlocks.sort(new Comparator<String>() {
                @Override
                public int compare(String name1, String name2) {
                    AbilityCardData card1 = BattleCards.API().Game().getGlobalGameConfig().getCardData(name1);
                    AbilityCardData card2 = BattleCards.API().Game().getGlobalGameConfig().getCardData(name2);

                    return card1.rarity.compareTo(card2.rarity);
                }
            });
            IntLabel cardUnlockLabel = new IntLabel(I18NKeys.CARD_UNLOCKS,
                    BattleCards.API().Resources().getLabelStyle("selawk43"));

            Table internalCardTable = new Table();
            // The counter is 1-based so that i%4 breaks the row after every fourth card; for
            // example, 6 cards give a row of 4 and then a row of 2.
            for (int i = 1; i <= cardUnlocks.size; i++) {
                final String cardName = cardUnlocks.get(i-1);
                AbilityCardData data = BattleCards.API().Game().getGlobalGameConfig().getCardData(
                        cardName);

                MiniCardWidget card = new MiniCardWidget();
                card.setData(data);
                cardWidgets.add(card);
                internalCardTable.add(card).pad(10);
                if(i%4 == 0) internalCardTable.row();

                // The listener captures cardName and looks the data up again on click; clicks on
                // cards of a locked arena are ignored.
                card.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        if(!isUnlocked) return;
                        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);

                        AbilityCardData data =
                                BattleCards.API().Game()
                                        .getGlobalGameConfig().getCardData(cardName);

                        BattleCards.API().UI().Dialogs().showSimpleCardInfoDialog(data);
                    }
                });
            }
            Table cardWrapperTable = new Table();
            cardWrapperTable.add(cardUnlockLabel);
            cardWrapperTable.row();
            cardWrapperTable.add(internalCardTable).padTop(20);

            row();
            add(cardWrapperTable).padLeft(68).padTop(25);
        }

        /**
         * Adds the actor as a free child, positioned from the current layout, so the panel must
         * already be laid out. It is centred over the model image and placed 30 below the model
         * table's y; for example, table x 68, model width 400 and actor width 200 give x = 68 +
         * 200 - 100 = 168.
         */
        public void addBattleButton(Actor actor) {
            addActor(actor);
            actor.setPosition(arenaModelTable.getX() + (arenaModel.getWidth() / 2)-actor.getWidth()/2,
                    arenaModelTable.getY() - 30);
        }

        private Table createTrophiesTable() {
            trophiesIcon = new Image(BattleCards.API().Resources()
                    .obtainDrawable("ic-trophy-small"));
            // Shows the arena's trophy threshold as plain digits.
            trophiesCountLabel =
                    new IntLabel("" +
                            BattleCards.API().Game().getGlobalGameConfig().arenas.get(arenaIndex).getTrophies(),
                            BattleCards.API().Resources().getLabelStyle("selawk43"));

            trophiesTable = new Table();
            trophiesTable.add(trophiesIcon);
            trophiesTable.row();
            trophiesTable.add(trophiesCountLabel);
            return trophiesTable;
        }

        public void hideTrophies() {
            trophiesTable.setVisible(false);
        }

        public void enableDarkBackground() {
            darkBackground.setVisible(true);
        }

        /**
         * Tints the model red and marks every unlock card as locked.
         */
        public void lock() {
            arenaModel.setColor(Color.RED);
            for(MiniCardWidget miniCardWidget : cardWidgets){
                miniCardWidget.setLocked(true);
            }
            isUnlocked = false;
        }

        public void unlock() {
            arenaModel.setColor(Color.WHITE);
            for(MiniCardWidget miniCardWidget : cardWidgets){
                miniCardWidget.setLocked(false);
            }
            isUnlocked = true;
        }
    }

    private CustomScrollPane scrollPane;

    /**
     * After initArenas() reverses it, position i holds the panel for arena i.
     */
    private Array<ArenasPage.ArenaWidget> arenaWidgets;

    private Array<ArenaDataPacket> arenas;

    /**
     * Cached from user data and handed to the progress bar by openPage().
     */
    private int trophies;

    private int currentArenaIndex;

    public ArenasPage() {
        EventManager.getInstance().registerObserver(this);
    }

    @Override
    public void build() {
        super.build();

        arenaWidgets = new Array<>();

        arenasTable = new Table();
        // Leaves 600 of empty space above the topmost arena panel.
        arenasTable.padTop(600);



        // Trophy bar creating
        trophiesProgressBarWidget = new TrophiesProgressBar();
        trophiesProgressBarWidget.toFront();
        trophiesProgressBarLayer = new Table();
        trophiesProgressBarLayer.setFillParent(true);
        // The bar is 68 wide and sits at the bottom left, matching the 68 left padding used inside
        // each arena panel.
        trophiesProgressBarLayer.add(trophiesProgressBarWidget).width(68).growY().expandX().bottom().left();

        content = new Table();
        content.add(arenasTable).grow();
        content.addActor(trophiesProgressBarLayer);

        trophiesProgressBarWidget.toFront();

        // The scroll area takes the stage height minus 220.
        float height = BattleCards.API().Game().getUIStage().getHeight()-220;

        scrollPane = new CustomScrollPane(content);
        scrollPane.setupElasticOverscroll(0.9f, 500, 4f);
        // Only vertical scrolling is allowed.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setElasticOverscroll(true);
        container.add(scrollPane).growX().height(height);

        initCloseButton();
    }

    @EventHandler
    public void onPlayerAuthenticated(PlayerAuthenticated event) {
        // The arenas must be built first, because initTrophyBar() reads the position of arena
        // panel 1, which needs at least two arenas.
        initArenas();
        initTrophyBar();
        trophiesProgressBarWidget.setArenaWidgets(arenaWidgets);
        trophiesProgressBarWidget.setMaxTrophiesReached(BattleCards.API().Game().getUserData().getMaxTrophies());
    }

    private void initArenas() {
        // Reading all arenas data
        setTrophies(BattleCards.API().Game().getUserData().getTrophies());

        arenas = BattleCards.API().Game().getGlobalGameConfig().arenas;

        // Panels are added from the last arena to the first, so the highest arena sits at the top
        // of the table. For example, with 3 arenas the list is built as 2,1,0 and reversed to
        // 0,1,2. Even indices get the dark background, and arena 0 hides its trophy threshold.
        for (int i = arenas.size-1; i>=0; i--) {
            ArenasPage.ArenaWidget arenaWidget = new ArenasPage.ArenaWidget(i);
            arenaWidget.padBottom(50);
            arenasTable.add(arenaWidget).width(1080).row();
            arenaWidgets.add(arenaWidget);
            if(i%2==0){
                arenaWidget.enableDarkBackground();
            }
            if (i == 0) {
                arenaWidget.hideTrophies();
            }
        }
        arenaWidgets.reverse();
        // Forces a layout so that panel positions are known before they are read, as in
        // initTrophyBar() and addBattleButton().
        scrollPane.layout();
        setCurrentArena(BattleCards.API().Game().getUserData().getArena());
        updateArenas();
    }

    private void initBattleButton() {
        // Only the first call creates the button, so later opens don't stack extra listeners or
        // extra forever-pulse actions.
        if(battleButton == null){
            battleButton = new BattleButton(I18NKeys.BATTLE);
            battleButton.setTransform(true);

            final Runnable confirmDialogRunnable = new Runnable() {
                @Override
                public void run() {
                    BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
                    EventManager.quickFire(BattleButtonClickedEvent.class);
                    BattleCards.API().Game().initiateNewBattle();
                }
            };

            battleButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    if (battleButton.isDisabled()) return;

                    // When the user has 4 chest slots, the battle start goes through a confirm
                    // dialog; otherwise it runs at once.
                    if (BattleCards.API().Game().getUserData().chestSlots.size == 4) {

                        BattleCards.API().UI().Dialogs()
                                .showConfirmDialog(I18NKeys.NO_CHEST_SLOTS_AVAILABLE,
                                        I18NKeys.NO_CHEST_SLOTS_AVAILABLE_DESCRIPTION, confirmDialogRunnable);

                    } else {
                        confirmDialogRunnable.run();
                    }
                }
            });

            animateBattleButton();
        }

        // Moves the existing button onto the current arena's panel, positioned from that panel's
        // layout.
        battleButton.setTransform(true);
        arenaWidgets.get(currentArenaIndex).addBattleButton(battleButton);
    }

    private void animateBattleButton() {
        // Each pulse scales up 4% over 0.4 s and back over 0.4 s, repeated forever; the relative
        // scaleBy steps cancel out, so the scale does not drift. The centre origin makes it grow
        // around its middle.
        RepeatAction repeatForever =
                Actions.forever(Actions.sequence(Actions.scaleBy(0.04f, 0.04f, 0.4f, Interpolation.sineIn),
                        Actions.scaleBy(-0.04f, -0.04f, 0.4f, Interpolation.sineOut)));
        battleButton.setOrigin(Align.center);
        battleButton.addAction(repeatForever);
    }

    private void initTrophyBar() {
        // The bar's maximum is the last arena's trophy threshold.
        trophiesProgressBarWidget.setMaxValue(BattleCards.API().Game()
                .getGlobalGameConfig().arenas.peek().getTrophies());
        // The bottom padding equals arena panel 1's y, and the top padding is fixed at 1400.
        trophiesProgressBarLayer.padBottom(arenaWidgets.get(1).getY());
        trophiesProgressBarLayer.padTop(1400);
    }

    private void setTrophies(int trophies) {
        this.trophies = trophies;
    }

    private void setCurrentArena(int arenaIndex) {
        currentArenaIndex = arenaIndex;
    }

    /**
     * Pulses the current arena's panel: a 0.5 s wait, then a scale up to 1.1 with a fade to 0.85
     * over 0.2 s, then a scale back to 1 over 0.1 s while alpha returns to 1 over 0.3 s. A
     * parallel step ends with its longest action, so the effect lasts 1.0 s. Transform is on only
     * while the panel scales.
     */
    public void arenaChanged() {
        final ArenaWidget newArenaWidget = arenaWidgets.get(currentArenaIndex);
        newArenaWidget.setOrigin(Align.center);
        newArenaWidget.setTransform(true);

        SequenceAction sequenceAction = new SequenceAction();

        sequenceAction.addAction(Actions.delay(0.5f));

        sequenceAction.addAction(Actions.parallel(Actions.scaleTo(1.1f, 1.1f, 0.2f, Interpolation.exp5In),
                Actions.alpha(0.85f, 0.2f)));

        sequenceAction.addAction(Actions.parallel(Actions.scaleTo(1f, 1f, 0.1f, Interpolation.exp5Out),
                Actions.alpha(1f, 0.3f)));

        sequenceAction.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                newArenaWidget.setTransform(false);
            }
        }));


        newArenaWidget.addAction(sequenceAction);

        // The reward refresh runs only when this arena was still locked, so repeated calls don't
        // replay it.
        if(!arenaWidgets.get(currentArenaIndex).isUnlocked) {
            arenaWidgets.get(currentArenaIndex).unlock();
            BattleCards.API().UI().getCurrencyAndXPWidget().getGemWidget().updateValue(true, true);
            BattleCards.API().UI().popupAndHideTopWidget(1.65f);
        }
    }

    /**
     * An arena unlocks when its threshold is at most the player's max trophies; for example, a
     * threshold of 400 with max 400 unlocks, and 401 stays locked.
     */
    public void updateArenas() {
        for (int i = 0; i < arenaWidgets.size; i++) {
            ArenasPage.ArenaWidget arenaWidget = arenaWidgets.get(i);
            ArenaDataPacket arenaDataPacket = arenas.get(i);

            int arenaTrophies = arenaDataPacket.getTrophies();

            int maxTrophies = BattleCards.API().Game().getUserData().getMaxTrophies();

            if (arenaTrophies > maxTrophies) {
                arenaWidget.lock();
            } else {
                arenaWidget.unlock();
            }

        }
    }

    private void navigateToPreviousArena() {
        // Clamped into range, so from arena 0 this stays on arena 0.
        int arena = MathUtils.clamp(currentArenaIndex - 1, 0, arenas.size - 1);
        int arenaTrophies = arenas.get(arena).getTrophies();
        navigateTo(arena, arenaTrophies, false);
    }

    private void navigateToNextArena() {
        // Clamped, so from the last arena this stays on the last arena.
        int arena = MathUtils.clamp(currentArenaIndex + 1, 0, arenas.size - 1);
        int arenaTrophies = arenas.get(arena).getTrophies();
        navigateTo(arena, arenaTrophies, false);
    }

    /**
     * Passes the animate flag and trophy count to the bar, then centres the scroll pane on the
     * target panel.
     */
    private void navigateTo(int arenaIndex, int trophies, boolean animate) {
        trophiesProgressBarWidget.setAnimate(animate);

        trophiesProgressBarWidget.setTrophies(trophies);

        scrollPane.centerActorY(arenaWidgets.get(arenaIndex));


        // Without animation, stop the scroll and apply the new position at once
        if(!animate){
            scrollPane.setVelocityY(0);
            scrollPane.updateVisualScroll();
        }
    }

    @Override
    public void onPageOpen() {
    }

    /**
     * When the stored index differs from the user's arena and isn't 0, it jumps to the next arena
     * only if the stored index is higher. Otherwise, when they match or the index is 0, it jumps
     * to the previous arena, clamped at 0.
     */
    public void openPage() {
        // Navigate to current arena on page open. Handle cases when current arena = 0
        if (currentArenaIndex != BattleCards.API().Game().getUserData().getArena() && currentArenaIndex != 0) {
            if (currentArenaIndex > BattleCards.API().Game().getUserData().getArena()) {
                navigateToNextArena();
            }
        } else {
            navigateToPreviousArena();
        }

        // Deferred to the next frame on the render thread, after the instant jump. It then reloads
        // trophies and arena from user data, animates the scroll there and places the battle
        // button.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                setTrophies(BattleCards.API().Game().getUserData().getTrophies());
                setCurrentArena(BattleCards.API().Game().getUserData().getArena());
                navigateTo(currentArenaIndex, trophies, true);
                trophiesProgressBarWidget.setCurrentArena(currentArenaIndex);
                initBattleButton();
            }
        });
    }

    @Override
    public void onPageClose() {
        // Uses the button that openPage()'s deferred runnable created.
        battleButton.setTransform(false);
    }

    @Override
    public boolean hasCurrencyAndXPWidget() {
        // Reports that this page has no currency and XP widget.
        return false;
    }
}
