/*
 * Builds and runs the deck screen: a scrollable page with eight fixed deck slots, a grid of owned
 * cards that are outside the deck, and a grid of unowned cards shown locked. setCards rebuilds
 * both grids from the user's cards and the global ability map, and addCardsAndUnlocks then decides
 * which lower sections appear. addToDeck and removeFromDeck change a slot and rebuild the grids.
 * Tapping a card selects it, scrolls to it and fires pooled events through the EventManager
 * singleton, while a tap elsewhere on the page clears the selection. Sorting reorders the
 * instance-data arrays, and sortCards writes that data into the existing widgets instead of moving
 * cells.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.events.CardWidgetClickedEvent;
import com.dralevia.battlecards.events.CoinsChangedEvent;
import com.dralevia.battlecards.events.DeckUnselectCardsEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;
import com.dralevia.battlecards.ui.cards.MainCardWidget;
import com.dralevia.battlecards.ui.widgets.BoxContainerWidget;
import com.dralevia.battlecards.ui.widgets.CurrencyAndXPWidget;
import com.dralevia.battlecards.ui.widgets.CustomScrollPane;
import com.dralevia.battlecards.ui.widgets.buttons.CardSorterButton;

import java.util.Comparator;
import java.util.Iterator;

public class DeckPage extends Table implements IPage, IObserver {

    /**
     * Maps a slot index to its slot widget; buildDeckTable fills keys 0 to 7. An emptied slot
     * stays in the map and is marked empty rather than removed.
     */
    private final ObjectMap<Integer, MainCardWidget> deckWidgets = new ObjectMap<>();
    /**
     * Owned, not-in-deck card widgets in grid order; after setCards or sortCards, index i shows
     * unlockedCardsInstanceData index i.
     */
    private final Array<MainCardWidget> unlockedCardsWidgets = new Array<>();

    /**
     * Ability-map names missing from the user's card list, i.e. the locked cards; sortCards
     * rewrites it so its order follows the locked grid.
     */
    private final Array<String> unlocksNames = new Array<>();
    /**
     * Locked card name to widget; sortCards keys it again whenever a widget receives different
     * data.
     */
    private final ObjectMap<String, MainCardWidget> lockedCardsWidgets = new ObjectMap<>();
    /**
     * Card name to grid cell. addToDeck treats a hit as "this card sits in a grid" and rebuilds;
     * setCards overwrites entries by name but never clears the map.
     */
    private final ObjectMap<String, Cell> cellLookup = new ObjectMap<>();
    /**
     * Widgets toggled by selectCard and unselectCards: the eight slots plus each owned-grid widget
     * that setCards adds.
     */
    private final Array<MainCardWidget> selectables = new Array<>();
    private final Array<AbilityCardInstanceData> unlockedCardsInstanceData = new Array<>();
    private final Array<AbilityCardInstanceData> lockedCardsInstanceData = new Array<>();
    private Table deckContent;
    private Table deckContainer;
    /**
     * Currently highlighted widget or null; lets selectCard ignore a second tap on the same card.
     */
    private MainCardWidget selectedCard = null;
    private CustomScrollPane scrollPane;
    private Table scrollContainer;
    private Table unlockedCardsContent;
    private Table unlockedCardsContainer;
    private Table lockedCardsContainer;
    private Table lockedCardsContent;
    private Table notInDeckCardsWrapper;

    /**
     * One instance serves the sorter button, setCards and updateCardInstanceData, so every re-sort
     * uses the type last set on it.
     */
    private SorterRunnable sorterRunnable;

    public DeckPage() {

        build();

        // Registration delivers CoinsChangedEvent to onCoinsChanged; build has already created the
        // tables it touches.
        EventManager.getInstance().registerObserver(this);
    }

    private void build() {

        scrollContainer = new Table();
        // Pushes the content below the currency bar, while the negative top pad on the pane below
        // lets the pane itself reach up behind that bar.
        scrollContainer.padTop(CurrencyAndXPWidget.getWidgetHeight());

        scrollPane = new CustomScrollPane(scrollContainer);
        scrollPane.setupElasticOverscroll(0.9f, 500f, 4f);
        // Horizontal scrolling off, vertical on.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setElasticOverscroll(true);

        deckContent = buildDeckTable();
        unlockedCardsContent = new Table();
        lockedCardsContent = new Table();

        IntLabel header = new IntLabel(I18NKeys.YOUR_DECK, BattleCards.API().Resources().getLabelStyle("selawk60"));
        IntLabel unlockedCardsHeader = new IntLabel(I18NKeys.YOUR_CARDS, BattleCards.API().Resources().getLabelStyle("selawk60"));
        IntLabel lockedCardsHeader = new IntLabel(I18NKeys.LOCKED_CARDS, BattleCards.API().Resources().getLabelStyle("selawk60"));

        deckContainer = BoxContainerWidget.createContainer(deckContent, I18NKeys.YOUR_DECK);

        sorterRunnable = new SorterRunnable(CardSorterButton.CardSortingType.ARENA);
        CardSorterButton cardSorterButton = new CardSorterButton(sorterRunnable, CardSorterButton.CardSortingType.ARENA);

        Table unlockedTable = new Table();
        unlockedTable.add(unlockedCardsHeader).expandX();
        unlockedTable.add(cardSorterButton);

        unlockedCardsContainer = new Table();
        unlockedCardsContainer.add(unlockedTable).growX();
        unlockedCardsContainer.row();
        // Negative pad pulls the card grid up under the header row; the locked grid below uses the
        // same offset.
        unlockedCardsContainer.add(unlockedCardsContent).padTop(-40f);

        lockedCardsContainer = new Table();
        lockedCardsContainer.add(lockedCardsHeader);
        lockedCardsContainer.row();
        lockedCardsContainer.add(lockedCardsContent).padTop(-40f);

        // This initial layout lasts only until the first setDeck or setCards, because
        // addCardsAndUnlocks clears and refills the wrapper.
        notInDeckCardsWrapper = new Table();
        notInDeckCardsWrapper.add(unlockedCardsContainer).center().expandX();
        notInDeckCardsWrapper.row();
        notInDeckCardsWrapper.add(lockedCardsContainer).center().expandX();
        notInDeckCardsWrapper.row();

        scrollContainer.add(deckContainer)
                .growX()
                .padTop(80f);
        scrollContainer.row();
        scrollContainer.add(notInDeckCardsWrapper).padTop(30f).padBottom(50f);
        scrollContainer.row();

        add(scrollPane)
                .grow()
                .padTop(-CurrencyAndXPWidget.getWidgetHeight())
                .padBottom(-10f);

        // Background taps clear the selection. Slot and owned-card listeners call event.stop(),
        // and the isStopped check keeps that same tap from undoing the selection as it bubbles up
        // to the page.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.isStopped()) return;
                unselectCards();
            }
        });
        // Needed so the table itself receives taps on empty areas, not only its children.
        setTouchable(Touchable.enabled);
    }

    /**
     * Rebuilds the lower wrapper from three counts: owned cards, filled slots and all cards in the
     * ability map.
     */
    private void addCardsAndUnlocks() {

        //-------------------------------------------------
        // Counting
        //-------------------------------------------------
        int unlockedCardsCount = BattleCards.API().Game().getUserData().cards.size;
        int allCardsCount = BattleCards.API().Game().getGlobalGameConfig().abilityMap.size;

        notInDeckCardsWrapper.clearChildren();

        int cardsInDeck = 0;
        // Counts filled slots; deckWidgets.size is always 8, so it cannot be used.
        for (ObjectMap.Entry<Integer, MainCardWidget> entry : deckWidgets) {
            if (!entry.value.isEmpty()) cardsInDeck++;
        }

        boolean showUnlockedpart = false;
        // Owned section shows only when some owned card is outside the deck: 10 owned with 8 slots
        // filled shows it, 8 owned with 8 filled hides it.
        if(unlockedCardsCount != 0 && cardsInDeck < unlockedCardsCount) showUnlockedpart = true;

        float padTop = 0f;

        if(showUnlockedpart) {
            notInDeckCardsWrapper.add(unlockedCardsContainer).center().growX();
            notInDeckCardsWrapper.row();
            // The 100 px gap above the locked section applies only when the owned section sits
            // above it.
            padTop = 100f;
        }

        // Locked section shows while any ability-map card is unowned; otherwise an empty 230-high
        // cell keeps space at the bottom of the scroll area.
        if(unlockedCardsCount < allCardsCount) {
            notInDeckCardsWrapper.add(lockedCardsContainer).center().expandX().padTop(padTop);
            notInDeckCardsWrapper.row();
        } else {
            notInDeckCardsWrapper.add().height(230f);
        }
        unlockedCardsContainer.toFront();

        deckContainer.toFront();

        // Forces layout now, so the Y positions that navigateTo reads already reflect the new
        // sections.
        scrollContainer.invalidateHierarchy();
        scrollContainer.layout();
    }

    private Table buildDeckTable() {
        Table deckTable = new Table();

        // Negative top pad pulls the slots up into the boxed container.
        deckTable.padBottom(45f).padTop(-45f);

        // Eight slots, four per row: (i + 1) % 4 == 0 ends a row after slots 3 and 7, giving two
        // rows.
        for (int i = 0; i < 8; i++) {
            MainCardWidget cardWidget = new MainCardWidget();
            cardWidget.setEmpty();
            cardWidget.setDeckSlot(i);
            deckWidgets.put(i, cardWidget);
            selectables.add(cardWidget);

            cardWidget.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Empty slots ignore taps and leave the event unstopped, so the page listener
                    // clears the selection instead.
                    if (cardWidget.isEmpty()) return;
                    if (event.isStopped()) return;
                    selectCard(cardWidget);
                    // Stops the event so the page-level listener does not immediately unselect.
                    event.stop();

                    BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.DECK_SELECT);


                    // Event comes from the EventManager pool and carries the tapped card's name to
                    // observers.
                    CardWidgetClickedEvent pooledEvent = EventManager.getInstance().obtainEvent(CardWidgetClickedEvent.class);
                    pooledEvent.setCardName(cardWidget.getCardName());
                    EventManager.getInstance().fireEvent(pooledEvent);
                }
            });

            Cell<MainCardWidget> cell = deckTable.add(cardWidget).padLeft(5).padRight(5).padBottom(45f);
            if (i > 0 && (i + 1) % 4 == 0) {
                cell.row();
            }
        }


        return deckTable;
    }

    /**
     * Fills slots from a slot-to-card map, then refreshes the sections; slots missing from the map
     * keep what they showed. Each addToDeck call may rebuild the grids.
     */
    public void setDeck(ObjectMap<Integer, AbilityCardInstanceData> deck) {
        for (Integer key : deck.keys()) {
            AbilityCardInstanceData data = deck.get(key);
            addToDeck(key, data);
        }
        addCardsAndUnlocks();
    }

    /**
     * Clears every highlight and fires DeckUnselectCardsEvent so observers drop their selection
     * too; the event fires even if nothing was selected.
     */
    public void unselectCards() {
        for (MainCardWidget selectable : selectables) {
            selectable.setSelected(false);
        }
        selectedCard = null;
        DeckUnselectCardsEvent pooledEvent = EventManager.getInstance().obtainEvent(DeckUnselectCardsEvent.class);
        EventManager.getInstance().fireEvent(pooledEvent);
    }

    /**
     * The unselect event fires before the new highlight, and the tap listeners fire
     * CardWidgetClickedEvent after this returns, so observers reset first and then learn the new
     * card.
     */
    public void selectCard(MainCardWidget cardWidget) {
        if (selectedCard == cardWidget) return;

        DeckUnselectCardsEvent pooledEvent = EventManager.getInstance().obtainEvent(DeckUnselectCardsEvent.class);
        EventManager.getInstance().fireEvent(pooledEvent);

        for (MainCardWidget selectable : selectables) {
            if (cardWidget == selectable) {
                selectable.setSelected(true);
                selectedCard = selectable;
            } else {
                selectable.setSelected(false);
            }

        }

        navigateTo(cardWidget);
    }

    private void navigateTo(MainCardWidget cardWidget) {
        // Drops any pending scroll so quick taps scroll only to the latest card.
        scrollPane.clearActions();

        float finalScrollYPos;
        if (deckWidgets.containsValue(cardWidget, false)) {
            // getY is relative to the parent, so parent offsets are summed to get a Y inside
            // scrollContainer.
            finalScrollYPos = deckContainer.getY() + deckContent.getY() + cardWidget.getY();
        } else {
            finalScrollYPos = notInDeckCardsWrapper.getY() + unlockedCardsContainer.getY() + unlockedCardsContent.getY() + cardWidget.getY();

            // scrollY counts down from the top while Y counts up from the bottom, so
            // containerHeight − scrollY − paneHeight/2 is the visible centre line; e.g. 3000 −
            // 1000 − 400 = 1600. A card below that line lowers its target by one card height.
            if (finalScrollYPos < scrollContainer.getHeight() - scrollPane.getScrollY() - scrollPane.getHeight() / 2f) {
                finalScrollYPos -= cardWidget.getHeight();
            }
        }

        // Effectively-final copy for the anonymous Runnable.
        float finalScrollYPos1 = finalScrollYPos;

        // The scroll runs as an action during the pane's next act() instead of right away.
        scrollPane.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                scrollPane.scrollTo(0, finalScrollYPos1, 0, cardWidget.getHeight());
            }
        }));
    }

    @EventHandler
    public void onCoinsChanged(CoinsChangedEvent event) {
        // Coin changes trigger a refresh of each shown owned card's upgrade status.
        updateCards();
    }

    public void updateCards() {
        // Locked widgets are skipped; empty slots are skipped below because they hold no card.
        for (MainCardWidget cardWidget : unlockedCardsWidgets) {
            cardWidget.updateUpgradeStatus();
        }

        for (MainCardWidget value : deckWidgets.values()) {
            if (!value.isEmpty()) {
                value.updateUpgradeStatus();
            }
        }
    }

    /**
     * Widgets stay in their cells; each receives the data at its index, so the grid shows the
     * sorted order without rebuilding the table. Both owned arrays must have equal length.
     */
    public void sortCards() {
        int i = 0;
        for (MainCardWidget cardWidget : unlockedCardsWidgets) {
            cardWidget.setData(unlockedCardsInstanceData.get(i));
            i++;
        }
        // ObjectMap values come in hash order, so locked widgets are taken in grid order through
        // unlocksNames and then keyed again by the name of their new data.
        Array<MainCardWidget> lockedInGridOrder = new Array<>();
        for (int j = 0; j < lockedCardsInstanceData.size; j++) {
            lockedInGridOrder.add(lockedCardsWidgets.get(unlocksNames.get(j)));
        }
        int j = 0;
        for (MainCardWidget cardWidget : lockedInGridOrder) {
            AbilityCardInstanceData lockedData = lockedCardsInstanceData.get(j);
            cardWidget.setData(lockedData);
            cardWidget.setLockedView(true);
            // All old keys are removed in this pass before any new key is added, so a name that
            // moves to another widget is not removed after being re-added.
            lockedCardsWidgets.remove(unlocksNames.get(j));
            j++;
        }
        // Keys widgets by their new card name and rewrites unlocksNames to grid order; e.g. grid
        // A, B sorted to B, A yields B→first widget, A→second and unlocksNames [B, A].
        for (int k = 0; k < lockedInGridOrder.size; k++) {
            AbilityCardInstanceData lockedData = lockedCardsInstanceData.get(k);
            lockedCardsWidgets.put(lockedData.name, lockedInGridOrder.get(k));
            unlocksNames.set(k, lockedData.name);
        }
    }

    public void setCards(Array<AbilityCardInstanceData> cards) {
        setCards(cards, true);
    }

    /**
     * Rebuilds both grids from scratch; the card list gives owned cards and the global ability map
     * supplies the remaining locked ones.
     */
    public void setCards(Array<AbilityCardInstanceData> cards, boolean update) {
        unlockedCardsInstanceData.clear();
        lockedCardsInstanceData.clear();
        unlockedCardsWidgets.clear();
        unlockedCardsContent.clearChildren();
        lockedCardsWidgets.clear();
        unlocksNames.clear();

        //-------------------------------------------------
        // UNLOCKED CARDS
        //-------------------------------------------------
        for (ObjectMap.Entry<String, AbilityCardData> entry : BattleCards.API().Game().getGlobalGameConfig().abilityMap) {
            // Starts from every ability-map name; each owned card is removed below, leaving only
            // locked names.
            unlocksNames.add(entry.key);
        }

        lockedCardsContent.clearChildren();

        int i = 0;
        for (int j = 0; j < cards.size; j++) {
            final AbilityCardInstanceData cardData = cards.get(j);
            unlocksNames.removeValue(cardData.name, false);
            // An owned card already in the deck leaves the locked list but gets no grid widget.
            if (BattleCards.API().Game().getUserData().isCardInDeck(cardData.name)) continue;

            unlockedCardsInstanceData.add(cardData);

            MainCardWidget cardWidget = new MainCardWidget();
            cardWidget.setData(cardData);
            cardWidget.setDeckView(false);
            cardWidget.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    selectCard(cardWidget);
                    event.stop();

                    BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.DECK_SELECT);

                    CardWidgetClickedEvent pooledEvent = EventManager.getInstance().obtainEvent(CardWidgetClickedEvent.class);
                    pooledEvent.setCardName(cardWidget.getCardName());
                    EventManager.getInstance().fireEvent(pooledEvent);
                }
            });
            unlockedCardsWidgets.add(cardWidget);
            Cell pad = this.unlockedCardsContent.add(cardWidget).pad(5);
            cellLookup.put(cardData.name, pad);

            selectables.add(cardWidget);

            // Ends a row after every fourth widget.
            if (i > 0 && (i + 1) % 4 == 0) {
                pad.row();
            }

            i++;

            // Pads the last row with empty cells the size of a card; e.g. i = 6 adds 4 − 6 % 4 = 2
            // fillers.
            if (i >= cards.size) {
                int fillerCount = 4 - i % 4;

                for (int k = 0; k < fillerCount; k++) {
                    this.unlockedCardsContent
                            .add()
                            .width(cardWidget.getWidth())
                            .height(cardWidget.getHeight())
                            .pad(3);
                }
            }

            // Re-sorts with the current sorting type after each widget is added, so grid data
            // follows the chosen order.
            sorterRunnable.run();

        }

        //-------------------------------------------------
        // LOCKED CARDS
        //-------------------------------------------------
        int j = 0;
        for (String unlocksName : unlocksNames) {

            MainCardWidget cardWidget = new MainCardWidget();
            int maxLevel = BattleCards.API().Game().getGlobalGameConfig().cardUpgradeCardCosts.length;
            // A locked card has no user instance, so one is built with 0 and the last index of
            // cardUpgradeCardCosts (12 for 13 entries).
            AbilityCardInstanceData cardData = new AbilityCardInstanceData(unlocksName, 0, maxLevel - 1);
            lockedCardsInstanceData.add(cardData);
            cardWidget.setData(cardData);
            cardWidget.setLockedView(true);

            lockedCardsWidgets.put(unlocksName, cardWidget);

            Cell pad = this.lockedCardsContent.add(cardWidget).pad(5);
            cellLookup.put(unlocksName, pad);

            if (j > 0 && (j + 1) % 4 == 0) {
                pad.row();
            }

            j++;

            // Locked cards only open the info dialog; the event is not stopped, so the page
            // listener also clears the selection.
            cardWidget.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    cardWidget.showCardInfoDialog();
                }
            });

            if (j >= unlocksNames.size) {
                int fillerCount = 4 - j % 4;

                for (int k = 0; k < fillerCount; k++) {
                    this.lockedCardsContent
                            .add()
                            .width(cardWidget.getWidth())
                            .height(cardWidget.getHeight())
                            .pad(3);
                }
            }
        }

        addCardsAndUnlocks();
    }

    public void addToDeck(int slot, AbilityCardInstanceData cardData) {
        addToDeck(slot, cardData, true);
    }

    public void addToDeck(int slot, AbilityCardInstanceData cardData, boolean updateDistribution) {
        (deckWidgets.get(slot)).setData(cardData);

        // A cell entry means the card was in a grid; rebuilding with the user's cards drops it
        // from the owned grid, provided the user data already lists it in the deck.
        if (cellLookup.containsKey(cardData.name)) {
            cellLookup.remove(cardData.name);
            setCards(BattleCards.API().Game().getUserData().cards, false);
        }

        // Battle button is enabled only when the deck has a card and the socket is connected.
        if (!BattleCards.API().Game().getUserData().deck.isEmpty()
                && BattleCards.API().Network().getSocket().connected()) {

            BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(false);
        }
    }

    public void removeFromDeck(int slot) {
        deckWidgets.get(slot).setEmpty();
        // Always rebuilds so the removed card can reappear in the owned grid.
        setCards(BattleCards.API().Game().getUserData().cards, false);

        if (BattleCards.API().Game().getUserData().deck.isEmpty()
                && BattleCards.API().Network().getSocket().connected()) {

            BattleCards.API().UI().getMainPage().getBattlePage().setBattleButtonDisabled(true);
        }
    }

    /**
     * Searches the owned grid, then the deck slots; a card found in neither is rebuilt into the
     * grids from user data.
     */
    public void updateCardInstanceData(AbilityCardInstanceData cardData) {
        int i = 0;
        for (MainCardWidget cardWidget : unlockedCardsWidgets) {
            if (cardWidget.getCardName().equals(cardData.name)) {
                unlockedCardsInstanceData.set(i, cardData);
                cardWidget.setData(cardData);

                // Only LEVEL reads the instance data; the other sort keys come from global config
                // by name, so only a level change can alter the order.
                if (sorterRunnable.cardComparator.comparisonType.equals(CardSorterButton.CardSortingType.LEVEL)) {
                    sorterRunnable.run();
                }
                return;
            }
            i++;
        }

        for (MainCardWidget cardWidget : deckWidgets.values()) {
            if (!cardWidget.isEmpty() && cardWidget.getCardName().equals(cardData.name)) {
                cardWidget.setData(cardData);

                if (sorterRunnable.cardComparator.comparisonType.equals(CardSorterButton.CardSortingType.LEVEL)) {
                    sorterRunnable.run();
                }
                return;
            }
        }

        setCards(BattleCards.API().Game().getUserData().cards, false);
    }

    public MainCardWidget getSlotActor(Integer tag) {
        // Null for any key outside 0 to 7.
        return deckWidgets.get(tag);
    }

    /**
     * Searches only the owned grid; deck slots and locked cards return null.
     */
    public MainCardWidget getCardWidget(AbilityCardInstanceData cardData) {
        for (MainCardWidget cardWidget : unlockedCardsWidgets) {
            if (cardWidget.getCardName().equals(cardData.name)) {
                return cardWidget;
            }
        }


        return null;
    }

    @Override
    public Drawable provideBackground() {
        return BattleCards.API().Resources().obtainDrawable("brown-bg-gradient");
    }

    @Override
    public boolean hasCurrencyAndXPWidget() {
        return true;
    }

    @Override
    public void show() {
        unselectCards();
    }

    public MainCardWidget getFromDeckByName(String name) {
        // Integer keys 0 to 7 match the slot map, so this loop covers each slot.
        for (int i = 0; i < deckWidgets.size; i++) {
            if (deckWidgets.get(i).getCardName().equals(name)) {
                return deckWidgets.get(i);
            }
        }

        return null;
    }

    public void enableScroll(boolean flag) {
        // Toggles only drag (flick) scrolling on the pane.
        scrollPane.setFlickScroll(flag);
    }

    public void disableRemoveButtons() {
        for (int i = 0; i < deckWidgets.size; i++) {
            deckWidgets.get(i).disableRemoveButton();
        }
    }

    public void enableRemoveButtons() {
        for (int i = 0; i < deckWidgets.size; i++) {
            deckWidgets.get(i).enableRemoveButton();
        }
    }

    public Actor getDeckContainer() {
        // Returns the inner slot table, not the boxed deckContainer around it.
        return deckContent;
    }

    /**
     * Passed to CardSorterButton in build; run sorts both data arrays with the current comparator,
     * then lets sortCards push the data into widgets.
     */
    public class SorterRunnable implements Runnable {

        /**
         * Read directly by updateCardInstanceData to check whether LEVEL sorting is active.
         */
        private final CardComparator cardComparator;

        public SorterRunnable(CardSorterButton.CardSortingType cardSortingType) {
            this.cardComparator = new CardComparator();
            setSortingType(cardSortingType);
        }

        @Override
        public void run() {
            DeckPage.this.unlockedCardsInstanceData.sort(cardComparator);
            DeckPage.this.lockedCardsInstanceData.sort(cardComparator);

            DeckPage.this.sortCards();
        }

        public void setSortingType(CardSorterButton.CardSortingType type) {
            cardComparator.setComparisonType(type);
        }
    }

    private static class CardComparator implements Comparator<AbilityCardInstanceData> {

        private CardSorterButton.CardSortingType comparisonType;

        public CardSorterButton.CardSortingType getComparisonType() {
            return comparisonType;
        }

        public void setComparisonType(CardSorterButton.CardSortingType comparisonType) {
            this.comparisonType = comparisonType;
        }

        @Override
        public int compare(AbilityCardInstanceData ob1, AbilityCardInstanceData ob2) {

            if (comparisonType.equals(CardSorterButton.CardSortingType.ARENA)) {
                return compareByArena(ob1, ob2);
            }

            if (comparisonType.equals(CardSorterButton.CardSortingType.RARITY)) {
                return compareByRarity(ob1, ob2);
            }

            if (comparisonType.equals(CardSorterButton.CardSortingType.ELIXIR)) {
                return compareByElixir(ob1, ob2);
            }

            if (comparisonType.equals(CardSorterButton.CardSortingType.LEVEL)) {
                return compareByLevel(ob1, ob2);
            }

            return 0;
        }

        public int compareByLevel(AbilityCardInstanceData ob1, AbilityCardInstanceData ob2) {
            return Integer.compare(ob1.level, ob2.level);
        }

        /**
         * Ascending arena index from global config; a card with no arena counts as index 1.
         */
        public int compareByArena(AbilityCardInstanceData ob1, AbilityCardInstanceData ob2) {
            AbilityCardData cardData1 = BattleCards.API().Game().getGlobalGameConfig().getCardData(ob1.name);
            AbilityCardData cardData2 = BattleCards.API().Game().getGlobalGameConfig().getCardData(ob2.name);

            int index1 = cardData1.arena == null ? 1 : BattleCards.API().Game().getGlobalGameConfig().arenaMap.get(cardData1.arena).getIndex();
            int index2 = cardData2.arena == null ? 1 : BattleCards.API().Game().getGlobalGameConfig().arenaMap.get(cardData2.arena).getIndex();

            return Integer.compare(index1, index2);
        }

        /**
         * Ascending by the card's cost from global config.
         */
        public int compareByElixir(AbilityCardInstanceData ob1, AbilityCardInstanceData ob2) {
            AbilityCardData cardData1 = BattleCards.API().Game().getGlobalGameConfig().getCardData(ob1.name);
            AbilityCardData cardData2 = BattleCards.API().Game().getGlobalGameConfig().getCardData(ob2.name);

            int index1 = cardData1.cost;
            int index2 = cardData2.cost;

            return Integer.compare(index1, index2);
        }

        /**
         * Ascending by the rarity's integer value.
         */
        public int compareByRarity(AbilityCardInstanceData ob1, AbilityCardInstanceData ob2) {
            AbilityCardData cardData1 = BattleCards.API().Game().getGlobalGameConfig().getCardData(ob1.name);
            AbilityCardData cardData2 = BattleCards.API().Game().getGlobalGameConfig().getCardData(ob2.name);

            int index1 = cardData1.rarity.asInt();
            int index2 = cardData2.rarity.asInt();

            return Integer.compare(index1, index2);
        }
    }

}
