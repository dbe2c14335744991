/*
 * Deck-slot card view that shows an owned or unowned card with its energy cost, a level or arena
 * badge and a level progress bar. When selected, it also shows an enlarged frame holding the
 * info/upgrade and use/remove buttons. build creates every child and must run before any other
 * method, since setEmpty, setData and the view toggles all dereference those children. setData
 * fills the card from either a card definition or an owned instance; setSelected, setLockedView,
 * setDeckView and the hide methods then switch which layers are visible. Button clicks become deck
 * events or the card info dialog, and the card plays a press-scale animation unless a button
 * already handled the touch.
 */
package com.dralevia.battlecards.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.data.ArenaDataPacket;
import com.dralevia.battlecards.events.AddCardToDeckEvent;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.RemoveCardFromDeckEvent;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.widgets.buttons.TextButton;
import com.dralevia.battlecards.ui.widgets.progressbarrs.CardLevelProgressBar;
import com.dralevia.battlecards.utils.MiscUtils;

public class MainCardWidget extends AbilityCardWidget {

    /**
     * Empty-slot frame; setEmpty puts it back to 232x292 at the origin, and the other children are
     * positioned relative to that size.
     */
    private Image slotBackground;
    /**
     * Enlarged frame shown only while selected; its alpha is held at 0 while hidden so the fade-in
     * in setSelected starts from transparent.
     */
    private Image selectionBackground;
    private Table cardBox;
    private TextButton infoButton;
    private TextButton removeButton;
    private TextButton useButton;
    /**
     * Slot index sent with RemoveCardFromDeckEvent; only setDeckSlot assigns it.
     */
    private int deckSlot;
    private Stack energyTable;
    private Stack bottomStack;
    private Table frontTable;
    private Table cardTable;
    private Table buttonTable;
    private Table bottomBar;
    private CardLevelProgressBar progressBar;
    private IntLabel energyLabel;
    private IntLabel levelLabel;
    private IntLabel arenaLevelLabel;
    /**
     * Passed on to the card info dialog; only setLockedViewWithProgressBar assigns it.
     */
    private boolean isLocked;
    private TextButton upgradeButton;


    @Override
    public void build() {

        slotBackground = new Image(BattleCards.API().Resources().obtainDrawable("deck-empty-slot"));
        slotBackground.setSize(232, 292);
        addActor(slotBackground);

        selectionBackground = new Image(BattleCards.API().Resources().obtainDrawable("deck-selected-card-box-round-large-corners"));
        selectionBackground.setSize(270, 560);

        // Centres the 270-wide frame on the 232-wide slot (x = -19) and hangs it downward so its
        // top sits 20 above the slot top: y = -(560 - 292) + 20 = -248.
        selectionBackground.setPosition(-(selectionBackground.getWidth() - slotBackground.getWidth()) / 2, -(selectionBackground.getHeight() - slotBackground.getHeight()) + 20f);
        addActor(selectionBackground);

        cardBox = buildCardBox();
        // The width is forced after buildCardBox packed the table, so the height read on the next
        // line is still the packed height of card plus progress bar.
        cardBox.setWidth(225);
        // x = -(225 - 232) / 2 = 3.5 centres the box in the slot, and the y puts the box top 5
        // below the slot top, so the progress bar hangs below the slot.
        cardBox.setPosition(-(cardBox.getWidth() - slotBackground.getWidth()) / 2, -(cardBox.getHeight() - slotBackground.getHeight()) - 5f);

        addActor(cardBox);

        slotBackground.setHeight(360);
        slotBackground.setPosition(0, -60);

        buttonTable = buildButtons();
        buttonTable.setSize(270, 560);
        // Laid exactly over the selection frame so the button rows appear inside it.
        buttonTable.setPosition(selectionBackground.getX(), selectionBackground.getY());
        addActor(buttonTable);

        setSize(240, 360);
        // A centred origin makes the press scale shrink toward the middle of the card.
        setOrigin(Align.center);
        addListeners();

        // setEmpty touches slotBackground, progressBar, selectionBackground, buttonTable and
        // cardBox, so it must run after all of them are created. The level bar stays hidden until
        // owned-card data sets it.
        setEmpty();
        setLockedViewWithProgressBar(false);
    }

    private void addListeners() {
        //ADD PRESS LISTENER
        this.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false ignores the press. A touch already marked handled comes from the
                // info or remove button listener, so the card does not animate under those
                // buttons.
                if(isEmpty) return false;
                if(event.isHandled()) return false;
                // Dropping a running scale-back and resetting to 1 makes every press start its
                // shrink from full size.
                clearActions();
                // Scale is only drawn while transform is on; touchUp turns it off again once the
                // card is back at full size.
                setTransform(true);
                setScale(1f);
                addAction(Actions.scaleTo(0.95f, 0.95f, 0.1f));
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                clearActions();
                setTransform(true);
                addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.25f, Interpolation.swingOut), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setTransform(false);
                    }
                })));
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Cards filled from definition data alone have no instance, so the upgrade lookups
                // are skipped for them.
                if(instanceData == null) return;
                updateUpgradeStatus();
                super.clicked(event, x, y);
            }
        });
    }

    /**
     * Info and upgrade share one stack cell, so exactly one of them shows: upgrade when enough
     * cards are owned, info otherwise. The progress bar jump is enabled only when both coins and
     * cards suffice. instanceData must be set before this is called.
     */
    public void updateUpgradeStatus() {
        boolean enough = BattleCards.API().Game().getUserData().hasEnoughCoinsForUpgrade(instanceData);
        boolean enoughCards = BattleCards.API().Game().getUserData().hasEnoughCardsForUpgrade(instanceData);
        upgradeButton.setVisible(enoughCards);
        infoButton.setVisible(!enoughCards);
        if(enough && enoughCards) {
            progressBar.enableJump();
        } else progressBar.disableJump();
    }

    public void setSelected(boolean isSelected) {
        if(isEmpty()) return;
        cardBox.setVisible(true);

        // Selecting swaps the progress bar for the selection frame and buttons, and raises this
        // widget so the frame, which reaches past the slot, draws over neighbouring cards.
        if(isSelected) {
            progressBar.setVisible(false);
            selectionBackground.setVisible(true);
            buttonTable.setVisible(true);
            selectionBackground.clearActions();
            selectionBackground.addAction(Actions.fadeIn(0.1f));
            MiscUtils.bringToTop(this);
        } else {
            progressBar.setVisible(true);
            selectionBackground.setVisible(false);
            buttonTable.setVisible(false);
            // The hidden frame is left fully transparent so the next fadeIn starts from alpha 0.
            selectionBackground.getColor().a = 0f;
        }


    }


    private Table buildButtons() {
        Table buttonTable = new Table();
        // An expanding empty first row pushes both button rows to the bottom of the 560-tall
        // table.
        buttonTable.add().expand();
        buttonTable.row();

        infoButton = new TextButton(I18NKeys.INFO, "btn-blue");
        removeButton = new TextButton(I18NKeys.REMOVE, "btn-red");
        useButton = new TextButton(I18NKeys.USE, "btn-green");
        upgradeButton = new TextButton(I18NKeys.UPGRADE, "btn-yellow");

        // Each stack overlays two buttons in one cell, and visibility set elsewhere decides which
        // one shows: info or upgrade on top, use or remove below.
        Stack topStack = new Stack();
        bottomStack = new Stack();

        topStack.add(infoButton);
        topStack.add(upgradeButton);

        bottomStack.add(useButton);
        bottomStack.add(removeButton);

        buttonTable.add(topStack).size(223, 105).bottom().padBottom(10);
        buttonTable.row();
        buttonTable.add(bottomStack).size(223, 105).bottom().padBottom(25);

        infoButton.setTouchable(Touchable.enabled);
        removeButton.setTouchable(Touchable.enabled);
        useButton.setTouchable(Touchable.enabled);
        upgradeButton.setTouchable(Touchable.enabled);

        // Marks the touch handled on the button's own touchDown; the card's listener sees this
        // flag as the event bubbles up and skips its press animation.
        ClickListener handleListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.handle();
                return super.touchDown(event, x, y, pointer, button);
            }
        };

        infoButton.addListener(handleListener);
        removeButton.addListener(handleListener);

        infoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Stopping the event keeps the click from reaching the card's own listener.
                event.stop();

                BattleCards.API().UI().getMainPage().getDeckPage().unselectCards();

                BattleCards.API().UI().Dialogs().showCardInfoDialog(instanceData, isLocked);

                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
            }
        });

        useButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                event.stop();

                // The event carries only the name taken from the current instanceData.
                AddCardToDeckEvent addCardToDeckEvent = EventManager.getInstance().obtainEvent(AddCardToDeckEvent.class);
                addCardToDeckEvent.setCardName(instanceData.name);
                EventManager.getInstance().fireEvent(addCardToDeckEvent);

                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
            }
        });

        removeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                event.stop();

                RemoveCardFromDeckEvent removeCardFromDeckEvent = EventManager.getInstance().obtainEvent(RemoveCardFromDeckEvent.class);
                // Sends the slot stored by setDeckSlot; if that was never called, the int default
                // 0 is sent.
                removeCardFromDeckEvent.setDeckSlot(deckSlot);
                EventManager.getInstance().fireEvent(removeCardFromDeckEvent);

                BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
            }
        });

        upgradeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A disabled button returns before stopping the event, so the click keeps bubbling
                // to the card.
                if(!upgradeButton.isEnabled()) return;
                event.stop();
                showCardInfoDialog();
            }
        });


        return buttonTable;
    }

    /**
     * Runs the same steps as the info button handler, so callers outside the widget can open the
     * dialog.
     */
    public void showCardInfoDialog() {
        BattleCards.API().UI().getMainPage().getDeckPage().unselectCards();
        BattleCards.API().UI().Dialogs().showCardInfoDialog(instanceData, isLocked);
        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.BUTTON_CLICK);
    }

    private Table buildCardBox() {
        Table cardBox = new Table();

        cardTable = new Table();
        Drawable bgDrawable = BattleCards.API().Resources().obtainDrawable("card-bg-common");

        cardTable.setBackground(bgDrawable);

        Stack stack = new Stack();

        Table iconTable = new Table();

        frontTable = new Table();

        // The icon layer sits at the bottom with the badge layer drawn over it.
        stack.add(iconTable);
        stack.add(frontTable);

        cardTable.add(stack).grow();

        icon = new Image(BattleCards.API().Resources().obtainDrawable("c-infect"));
        iconTable.add(icon).size(200, 200).pad(40).padLeft(12f).padRight(12f);

        // top left energy container
        energyTable = new Stack();
        Image box = new Image(BattleCards.API().Resources().obtainDrawable("ic-mana-cost-card"));
        box.setScaling(Scaling.fit);

        energyLabel = new IntLabel("7", BattleCards.API().Resources().getLabelStyle("selawk43"));
        energyLabel.setAlignment(Align.center);

        energyTable.add(box);
        energyTable.add(energyLabel);

        // Negative padding lets the 80-sized energy badge overhang the card's top-left corner.
        frontTable.add(energyTable).left().top().size(80).expand().padLeft(-23).padTop(-18).row();

        // bottom level container
        bottomBar = new Table();
        bottomBar.setBackground(BattleCards.API().Resources().obtainDrawable("deck-card-level-panel"));
        frontTable.add(bottomBar).expand().bottom().growX().height(60f);

        levelLabel = new IntLabel(I18NKeys.LEVEL, BattleCards.API().Resources().getLabelStyle("selawk43"));
        arenaLevelLabel = new IntLabel(I18NKeys.ARENA, BattleCards.API().Resources().getLabelStyle("selawk43"));

        // Arena and level labels share one spot; setLockedViewWithProgressBar shows exactly one of
        // them.
        bottomBar.stack(arenaLevelLabel, levelLabel).center().padBottom(15f);


        cardBox.add(cardTable).size(222, 285);
        cardBox.row();

        progressBar = new CardLevelProgressBar();
        cardBox.add(progressBar).height(50).growX().pad(5).padLeft(15).padTop(10);
        // Packing here fixes the box height that build reads when positioning it.
        cardBox.pack();

        return cardBox;
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
        // Undoes the 360-tall size at y -60 applied during build, returning the slot to its
        // empty-frame size.
        slotBackground.setSize(232,292);
        slotBackground.setPosition(0, 0);
        progressBar.setVisible(false);
        selectionBackground.setVisible(false);
        buttonTable.setVisible(false);
        selectionBackground.getColor().a = 0f;
        cardBox.setVisible(false);
    }

    public Actor getUpgradeButton() {
        return upgradeButton;
    }

    public void setDeckSlot(int slot) {
        deckSlot = slot;
        // Assigning a slot implies the deck-page layout, which shows remove instead of use.
        setDeckView(true);
    }

    public void setDeckView(boolean isInDeckPageView) {
        if(isInDeckPageView) {
            removeButton.setVisible(true);
            useButton.setVisible(false);
        } else {
            removeButton.setVisible(false);
            useButton.setVisible(true);
        }
    }

    /**
     * Forces the info button back and turns off the bar jump whatever the coins or cards are;
     * updateUpgradeStatus, run on each click of an owned card, recomputes both.
     */
    public void disableUpgrade() {
        upgradeButton.setVisible(false);
        infoButton.setVisible(true);
        progressBar.disableJump();
    }

    public void addCustomButton(String color, I18NKeys text, ClickListener clickListener) {
        TextButton textButton = new TextButton(text, color);
        textButton.setTouchable(Touchable.enabled);
        textButton.addListener(clickListener);
        // Replaces use and remove in the lower cell; those buttons stay referenced, so later
        // setDeckView calls change their visibility without putting them back on screen.
        bottomStack.clearChildren();
        bottomStack.add(textButton);
    }

    @Override
    public void setData(AbilityCardInstanceData data) {
        super.setData(data);
        // Looks up the card definition by name to get its cost and rarity.
        AbilityCardData cardData = BattleCards.API().Game().getGlobalGameConfig().getCardData(data.name);

        setSelected(false);
        progressBar.setValue(data.count);
        // Below the last level, the bar maximum is the card cost of the next upgrade, indexed by
        // level and rarity. With 13 cost rows, levels 0 to 11 read the table and level 12 takes
        // the else branch.
        if(data.level < BattleCards.API().Game().getGlobalGameConfig().cardUpgradeCardCosts.length - 1) {
            progressBar.setMaxValue(BattleCards.API().Game().getGlobalGameConfig().cardUpgradeCardCosts[data.level][cardData.rarity.asInt()]);
        } else {
            // At the top level the maximum equals the count, so the bar reads full.
            progressBar.setMaxValue(data.count);
        }
        energyLabel.setText(cardData.cost);
        // Levels are stored from 0 but shown from 1.
        levelLabel.setArg(String.valueOf(data.level + 1));

        // The drawable name is the rarity's string form lowercased; a rarity printing as Epic
        // gives card-bg-epic.
        Drawable bgDrawable = BattleCards.API().Resources().obtainDrawable(("card-bg-" + cardData.rarity).toLowerCase());

        cardTable.setBackground(bgDrawable);

        updateUpgradeStatus();
    }

    @Override
    public void setData(AbilityCardData data) {
        super.setData(data);

        cardBox.setVisible(true);

        Drawable bgDrawable = BattleCards.API().Resources().obtainDrawable(("card-bg-" + cardData.rarity).toLowerCase());

        cardTable.setBackground(bgDrawable);

        energyLabel.setText(data.cost);


        // Cards without an arena show tier 1; otherwise the tier is the index of their arena
        // packet from the game config's arena map.
        int arenaTier = 1;
        if(cardData.arena != null) {
            ArenaDataPacket arenaDataPacket = BattleCards.API().Game().getGlobalGameConfig().arenaMap.get(cardData.arena);
            arenaTier = arenaDataPacket.getIndex();
        }
        arenaLevelLabel.setText(I18NKeys.ARENA, arenaTier);

    }

    /**
     * Unlike setLockedViewWithProgressBar, this also hides the progress bar while locked and shows
     * it otherwise.
     */
    public void setLockedView(boolean isLocked) {
        setLockedViewWithProgressBar(isLocked);
        progressBar.setVisible(!isLocked);
    }

    /**
     * A locked card shows its arena label instead of the level, cannot jump its bar, and is tinted
     * red through the recursive setColor.
     */
    public void setLockedViewWithProgressBar(boolean isLocked) {
        this.isLocked = isLocked;
        levelLabel.setVisible(!isLocked);
        arenaLevelLabel.setVisible(isLocked);
        if(isLocked) {
            progressBar.disableJump();
        } else {
            progressBar.enableJump();
        }
        setColor(isLocked ? Color.RED : Color.WHITE);
    }

    /**
     * Leaves only the card art: the bar, level panel, slot frame and energy badge are hidden.
     */
    public void setSimpleView() {
        progressBar.setVisible(false);
        bottomBar.setVisible(false);
        slotBackground.setVisible(false);
        energyTable.setVisible(false);
    }

    public void hideBottomBar() {
        bottomBar.setVisible(false);
    }

    public void hideSlotBg() {
        slotBackground.setVisible(false);
    }

    @Override
    public void setColor(Color color) {
        // A group's RGB tint is not applied to its children when they draw, so the color is copied
        // down the whole actor tree.
        super.setColor(color);
        setColorRecursively(this, color);
    }

    void setColorRecursively(Group group, Color color) {
        for(Actor actor : group.getChildren()) {
            actor.setColor(color);
            if(actor instanceof Group) {
                setColorRecursively((Group) actor, color);
            }
        }
    }

    /**
     * The enabled flag and touchability change together, giving a disabled look and no input.
     */
    public void disableRemoveButton() {
        removeButton.setEnabled(false);
        removeButton.setTouchable(Touchable.disabled);
    }

    public void enableRemoveButton() {
        removeButton.setEnabled(true);
        removeButton.setTouchable(Touchable.enabled);
    }

    public Table getCardBox() {
        return cardBox;
    }
}
