/*
 * Owns the page area of the UI stage and switches full-screen pages in it. It also owns a top
 * currency/XP bar, a toast, a dialog system, a timer manager and an effects layer. Every page
 * request goes through checkToSetPage. That method hands requests to the loading page while it is
 * loading, queues them behind the chest, level-up, credits or card-upgrade pages, and otherwise
 * passes them to setPage. setPage swaps the page into the container and fires a PageChangedEvent,
 * which this object observes to show or hide the top bar one frame later. The flyout methods play
 * a particle effect from the current page toward part of the top bar, briefly popping the bar up
 * on pages that hide it.
 */
package com.dralevia.battlecards.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Queue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Network;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.data.AbilityCardInstanceData;
import com.dralevia.battlecards.events.ChestRewardsReceived;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.PageChangedEvent;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.systems.DialogSystem;
import com.dralevia.battlecards.ui.pages.ArenasPage;
import com.dralevia.battlecards.ui.pages.BattlePassPage;
import com.dralevia.battlecards.ui.pages.BattleUI;
import com.dralevia.battlecards.ui.pages.CardUpgradePage;
import com.dralevia.battlecards.ui.pages.ChestOpenPage;
import com.dralevia.battlecards.ui.pages.CreditsPage;
import com.dralevia.battlecards.ui.pages.LevelUpPage;
import com.dralevia.battlecards.ui.pages.LoadingPage;
import com.dralevia.battlecards.ui.pages.MainMenu;
import com.dralevia.battlecards.ui.pages.OfferDetailsPage;
import com.dralevia.battlecards.ui.pages.Page;
import com.dralevia.battlecards.ui.pages.RhombusPage;
import com.dralevia.battlecards.ui.widgets.CurrencyAndXPWidget;
import com.dralevia.battlecards.ui.widgets.product.ProductBoxWidget;
import com.dralevia.battlecards.utils.EffectActor;
import com.dralevia.battlecards.utils.TimerManager;

public class MainUI implements IObserver {

    /**
     * Null until the first setPage call; checkToSetPage and setPage compare against it by
     * identity.
     */
    private Page currentPage;
    /**
     * Pages that, while current, make checkToSetPage queue further requests instead of showing
     * them; membership is tested by identity.
     */
    private final Array<Actor> pagesToBeQueued = new Array<>();
    /**
     * FIFO of page requests made while one of the pagesToBeQueued pages was current; a later
     * request that is not queued shows the oldest entry.
     */
    private Queue<Page> fullScreenQueue = new Queue<>();
    /**
     * Fills the stage and holds at most one page, because setPage clears it before adding.
     */
    private Table pageContainer = new Table();
    private MainMenu mainMenu = new MainMenu();
    private LoadingPage loadingPage = new LoadingPage();

    public LoadingPage getLoadingPage() {
        return loadingPage;
    }

    public ArenasPage getArenasPage() {
        return arenasPage;
    }

    public BattlePassPage getBattlePassPage() {
        return battlePassPage;
    }

    private ChestOpenPage chestOpenPage = new ChestOpenPage();
    private CardUpgradePage cardUpgradePage = new CardUpgradePage();
    private BattleUI battleUI = new BattleUI();
    private LevelUpPage levelUpPage = new LevelUpPage();
    private CreditsPage creditsPage = new CreditsPage();
    private ArenasPage arenasPage = new ArenasPage();
    private BattlePassPage battlePassPage = new BattlePassPage();
    private OfferDetailsPage offerDetailsPage = new OfferDetailsPage();

    private final CurrencyAndXPWidget currencyAndXPWidget;
    private final TimerManager timerManager;
    private DialogSystem dialogSystem;
    private Toast toast;
    private Group effectsContainer;

    /**
     * Actors are added in draw order: pages first, then the top bar, the toast and the effects
     * group. Effects therefore draw over everything added here.
     */
    public MainUI() {
        Stage stage = BattleCards.API().Game().getUIStage();

        pageContainer.setFillParent(true);

        stage.addActor(pageContainer);

        currencyAndXPWidget = new CurrencyAndXPWidget();

        // Pinned to the top edge at full stage width, and hidden until a page with the top bar is
        // shown or a flyout pops it up.
        currencyAndXPWidget.setPosition(0f, stage.getHeight() - currencyAndXPWidget.getHeight());
        currencyAndXPWidget.setWidth(stage.getWidth());
        currencyAndXPWidget.setVisible(false);

        stage.addActor(currencyAndXPWidget);

        dialogSystem = new DialogSystem();

        toast = new Toast();
        stage.addActor(toast);
        toast.setVisible(false);


        // While any of these four is current, later page requests wait in fullScreenQueue (see
        // checkToSetPage).
        pagesToBeQueued.add(chestOpenPage);
        pagesToBeQueued.add(levelUpPage);
        pagesToBeQueued.add(creditsPage);
        pagesToBeQueued.add(cardUpgradePage);

        effectsContainer = new Group();
        // With transform off, children are drawn directly in the parent's coordinates, which
        // avoids a batch flush per draw.
        effectsContainer.setTransform(false);
        stage.addActor(effectsContainer);

        timerManager = new TimerManager();

        // Registration lets onPageChangedEvent below receive the events that setPage fires.
        EventManager.getInstance().registerObserver(this);
    }

    public CurrencyAndXPWidget getCurrencyAndXPWidget() {
        return currencyAndXPWidget;
    }

    public TimerManager getTimerManager() {
        return timerManager;
    }

    public DialogSystem Dialogs() {
        return dialogSystem;
    }

    /**
     * skipCoinToss is passed on as the loading page's replay flag. checkToSetPage never hands the
     * loading page to itself, because its first check excludes that page.
     */
    public void setPageLoading(boolean skipCoinToss, boolean multiplayer) {
        loadingPage.setCharacter(BattleCards.API().Network().getCurrentCharacter());
        loadingPage.setReplay(skipCoinToss);
        loadingPage.setLoadingMode(multiplayer);
        checkToSetPage(loadingPage);

        if (multiplayer) {
            BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.LOADING_SCREEN_STARTED);
        }
    }

    public void setArenasPage() {
        checkToSetPage(arenasPage);
        arenasPage.openPage();
    }

    /**
     * arenaChanged is posted to run on the next frame, after the page has been set and opened in
     * this one.
     */
    public void showNewArena() {
        setArenasPage();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                arenasPage.arenaChanged();
            }
        });
    }

    /**
     * Forces an immediate relayout of the page container and its ancestors instead of waiting for
     * the next draw.
     */
    public void invalidate() {
        pageContainer.invalidateHierarchy();
        pageContainer.layout();
        pageContainer.validate();
        pageContainer.pack();
    }

    /**
     * After the switch, this resets the main menu to its battle tab and asks the dialog system to
     * show its queued dialogs.
     */
    public void setPageMain() {
        checkToSetPage(mainMenu);
        mainMenu.setBattlePage();
        BattleCards.API().UI().Dialogs().showDialogsInQueue();
    }

    public void setPageMainInPreviousState() {
        checkToSetPage(mainMenu);
        mainMenu.setPreviousPage();
    }

    public MainMenu getMainPage() {
        return mainMenu;
    }

    /**
     * The loading-finished audio event is posted on every call, including calls that follow a
     * single-player load.
     */
    public void setPageBattleUI() {
        checkToSetPage(battleUI);
        battleUI.resetUI();

        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.LOADING_SCREEN_FINISHED);
    }

    public void setPageChestOpen(ChestRewardsReceived rewardsTransmission) {
        checkToSetPage(chestOpenPage);
        chestOpenPage.setDataFromEvent(rewardsTransmission);
    }

    public void setBattlePassPage() {
        setBattlePassPage(null);
    }

    /**
     * The page is switched only after its data has been rebuilt and a user-data fetch has
     * completed, so the switch is asynchronous. A null listener comes from the no-argument
     * overload.
     */
    public void setBattlePassPage(BattlePassPage.OnPageOpenListener pageOpenListener) {
        battlePassPage.updateAndRebuildData(() -> BattleCards.API().Network().fetchUserData(new Network.ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue result) {
                checkToSetPage(battlePassPage);
                battlePassPage.openPage(pageOpenListener);
            }
        }));
    }

    public void setCardUpgradePage(AbilityCardInstanceData abilityCardInstanceData) {
        cardUpgradePage.setData(abilityCardInstanceData);
        checkToSetPage(cardUpgradePage);
    }

    public BattleUI getBattleUI() {
        return battleUI;
    }

    public void setPageLevelUp(int level) {
        checkToSetPage(levelUpPage);
        levelUpPage.setLevel(level);
    }

    public void setPageCredits() {
        checkToSetPage(creditsPage);
        creditsPage.opened();
    }

    public void setPageChestOpen(String chestType, JsonValue rewards) {
        checkToSetPage(chestOpenPage);
        chestOpenPage.setDataFromJson(chestType, rewards);
    }

    public void setRewardGrantedListener(RewardGrantedListener rewardGrantedListener) {
        chestOpenPage.setRewardGrantedListener(rewardGrantedListener);
    }

    public void setPageOfferDetails(String title, String description, JsonValue value, ProductBoxWidget widget) {
        checkToSetPage(this.offerDetailsPage);
        offerDetailsPage.setData(title, description, value, widget);
    }

    /**
     * Routes every page request. Example: with levelUpPage current, a request for chestOpenPage is
     * appended to the queue and nothing changes on screen. A later request for mainMenu skips the
     * queue branch, and because the queue is not empty, the chest page is shown instead of the
     * main menu. Callers set data on their page after this returns, whether the page was shown,
     * queued or deferred, so a queued page already holds its data when it appears.
     */
    public void checkToSetPage(Page page) {
        // While loading, any other page is handed to the loading page to show later, and no
        // queueing happens here.
        if (loadingPage != page && loadingPage.isNowLoading()) {
            loadingPage.registerNextPage(page);
            return;
        }

        // The main menu is exempt so it can still replace a queued-type page. An identity contains
        // on a null currentPage returns false.
        if (pagesToBeQueued.contains(currentPage, true) && !page.equals(mainMenu)) {
            fullScreenQueue.addLast(page);
        } else {
            if (fullScreenQueue.isEmpty()) {
                setPage(page);
            } else {
                // In this branch the requested page is neither shown nor queued; the oldest queued
                // page takes its place.
                setPage(fullScreenQueue.removeFirst());
            }

        }
    }

    /**
     * Clearing actions first cancels any hide still pending from an earlier popup, so the delay
     * restarts now. Example: the flyouts pass 1.65, so the bar slides in, stays for 1.65 s counted
     * from the show step, then fades out over 0.1 s.
     */
    public void popupAndHideTopWidget(float time) {
        currencyAndXPWidget.clearActions();
        currencyAndXPWidget.addAction(Actions.sequence(Actions.run(() -> showCurrencyAndXPWidget(true)),
                Actions.delay(time),
                Actions.run(this::hideCurrencyAndXPWidget)));
    }

    /**
     * Alpha is zeroed first so both branches fade in from transparent over 0.01 s. With animate,
     * the bar starts just above the stage top and slides down to rest against the top edge in 0.3
     * s with a swing-out overshoot.
     */
    public void showCurrencyAndXPWidget(boolean animate) {
        currencyAndXPWidget.setVisible(true);
        currencyAndXPWidget.getColor().a = 0f;
        if (animate) {
            currencyAndXPWidget.setPosition(0f, BattleCards.API().Game().getUIStage().getHeight());
            currencyAndXPWidget.addAction(Actions.parallel(Actions.fadeIn(0.01f), Actions.moveTo(0, BattleCards.API().Game().getUIStage().getHeight() - currencyAndXPWidget.getHeight(), 0.3f, Interpolation.swingOut)));
        } else {
            currencyAndXPWidget.setPosition(0f, BattleCards.API().Game().getUIStage().getHeight() - currencyAndXPWidget.getHeight());
            currencyAndXPWidget.addAction(Actions.fadeIn(0.01f));
        }

        currencyAndXPWidget.setTouchable(Touchable.enabled);
    }

    public void hideCurrencyAndXPWidget() {

        // Alpha is forced to 1 so the 0.1 s fade always starts from opaque. Visibility turns off
        // only when the fade ends, but touch is disabled at once.
        currencyAndXPWidget.getColor().a = 1f;
        currencyAndXPWidget.addAction(Actions.sequence(Actions.fadeOut(0.1f),
                Actions.run(() -> currencyAndXPWidget.setVisible(false))));

        currencyAndXPWidget.setTouchable(Touchable.disabled);
    }

    /**
     * The page is cleared and re-added even when it is already current, which rebuilds its cell.
     * The open hook and the event fire only on an actual change.
     */
    private void setPage(Page page) {
        pageContainer.clear();
        pageContainer.add(page).grow();
        if (currentPage == page) return;

        currentPage = page;

        if (page instanceof RhombusPage) {
            ((RhombusPage) page).onPageOpen();
        }
        // showTopBar carries the page's own preference; onPageChangedEvent reads it to show or
        // hide the top bar.
        PageChangedEvent event = EventManager.getInstance().obtainEvent(PageChangedEvent.class);
        event.pageName = page.getClass().getSimpleName();
        event.showTopBar = page.hasCurrencyAndXPWidget();
        EventManager.getInstance().fireEvent(event);
    }

    /**
     * The work is posted to the next frame, so the top bar changes one frame after the page swap.
     * Clearing actions cancels any flyout popup sequence in progress, so the page's preference
     * wins.
     */
    @EventHandler
    public void onPageChangedEvent(PageChangedEvent event) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (event.showTopBar) {
                    currencyAndXPWidget.clearActions();
                    showCurrencyAndXPWidget(false);
                } else {
                    // An already hidden bar is left as it is, without starting another fade-out.
                    if (!currencyAndXPWidget.isVisible()) return;

                    currencyAndXPWidget.clearActions();
                    hideCurrencyAndXPWidget();
                }
            }
        });

    }

    public void showToast(Actor actor, I18NKeys key) {
        toast.show(actor, key);
    }

    public void showToast(Actor actor, I18NKeys key, float customHeight) {
        toast.show(actor, key, customHeight);
    }

    /**
     * Returns the simple class name, which backButtonPressed compares against "MainMenu", or an
     * empty string before any page is set.
     */
    public Object getCurrentPageName() {
        if (currentPage == null) return "";
        return currentPage.getClass().getSimpleName();
    }

    /**
     * Only IDs 21 and 22 act, swiping the main menu by +1 and -1 respectively; any other ID is
     * ignored.
     */
    public void onGesture(int gestureID) {
        if (gestureID == 21) {
            mainMenu.swipe(1);

        } else if (gestureID == 22) {
            mainMenu.swipe(-1);
        }
    }

    /**
     * Open dialogs or queued info messages take priority, and then the press only closes the
     * current dialog. Otherwise each press steps back toward the main menu's battle tab, and from
     * that tab it offers the leave-game dialog.
     */
    public void backButtonPressed() {

        boolean noOpenDialogs = dialogSystem.getOpenDialogs().isEmpty();
        boolean noInfoInQueue = dialogSystem.getInfoQueue().isEmpty();

        if (noOpenDialogs && noInfoInQueue) {
            // no dialogs. okay, so let's handle back-press pressing
            if (getCurrentPageName().equals("MainMenu")) {
                // okay, we're in main menu
                if (mainMenu.getCurrentPageName().equals("BattlePage")) {
                    // okay, we are on battle page too, so we have to exit game dialog
                    dialogSystem.showGameLeaveDialog();
                } else {
                    // but not on main battle page, so let's get there
                    mainMenu.setBattlePage();
                }
            } else {
                // not even within main menu so let's get in there
                setPageMain();
            }

        } else {
            dialogSystem.hideCurrentDialogByBackButton();
        }
    }

    public Group getEffectContainer() {
        return effectsContainer;
    }

    /**
     * The effect plays inside the current page and flies to the left edge of the level widget. On
     * pages without the top bar, the bar pops up for 1.65 s so the target is on screen.
     */
    public void xpFlyout() {
        EffectActor effect = BattleCards.API().Effects().playUIEffect("particle-ui-xp-flyout", currentPage);

        flyout(effect, currencyAndXPWidget.getLevelWidget(), Align.left);
        if (!currentPage.hasCurrencyAndXPWidget()) {
            popupAndHideTopWidget(1.65f);
        }
    }

    /**
     * Same pattern as xpFlyout, aimed at the right edge of the gem widget.
     */
    public void gemFlyout() {
        EffectActor effect = BattleCards.API().Effects().playUIEffect("particle-ui-gem-flyout", currentPage);

        flyout(effect, currencyAndXPWidget.getGemWidget(), Align.right);
        if (!currentPage.hasCurrencyAndXPWidget()) {
            popupAndHideTopWidget(1.65f);
        }
    }

    /**
     * Same pattern as xpFlyout, aimed at the right edge of the coin widget.
     */
    public void coinFlyout() {
        EffectActor effect = BattleCards.API().Effects().playUIEffect("particle-ui-coin-flyout", currentPage);

        flyout(effect, currencyAndXPWidget.getCoinWidget(), Align.right);
        if (!currentPage.hasCurrencyAndXPWidget()) {
            popupAndHideTopWidget(1.65f);
        }
    }

    /**
     * Computes the target point in stage coordinates, starting from the target's bottom-left
     * corner and shifting it by align. Align.isCenterVertical is true when neither top nor bottom
     * is set, so Align.left and Align.right both land at mid-height. Example: a coin widget at
     * stage (100, 1800), sized 200 by 80, with Align.right gives (300, 1840).
     */
    private void flyout(EffectActor effect, Actor targetActor, int align) {
        BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.UI_RESOURCE_FLY);

        Vector2 pos = targetActor.localToStageCoordinates(new Vector2());

        if (Align.isRight(align)) {
            pos.x += targetActor.getWidth();
        } else if (Align.isCenterHorizontal(align)) {
            pos.x += targetActor.getWidth() / 2f;
        }

        if (Align.isTop(align)) {
            pos.y += targetActor.getHeight();
        } else if (Align.isCenterVertical(align)) {
            pos.y += targetActor.getHeight() / 2f;
        }


        // Dynamic value 0 gets a zero vector and value 1 gets the target point; the effect is
        // restarted only after both are set.
        effect.getScope().setDynamicValue(0, new Vector2());
        effect.getScope().setDynamicValue(1, pos);

        effect.instance().restart();
    }

    /**
     * Returns the UI stage that the container joined in the constructor.
     */
    public Stage getStage() {
        return pageContainer.getStage();
    }

    /**
     * Passed through to the chest open page by setRewardGrantedListener.
     */
    public interface RewardGrantedListener {
        boolean needToClosePage();
        void onComplete();
    }
}
