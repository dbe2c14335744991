/*
 * Hosts the main menu: a content table that shows one of four sub-pages (battle, deck, shop,
 * clans), a bottom tab bar, and space reserved at the top for the currency and XP widget. Each
 * set*Page method marks its tab and calls setPage. setPage swaps the content, picks the
 * background, calls show, and fires a PageChangedEvent that names the page and says whether the
 * top bar should appear. initWithData copies a user data packet into the top widget and into the
 * battle and deck pages. The remaining methods pass enable, disable and swipe calls through to the
 * tab box.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.data.UserDataPacket;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.PageChangedEvent;
import com.dralevia.battlecards.ui.GameColors;
import com.dralevia.battlecards.ui.widgets.BaseButton;
import com.dralevia.battlecards.ui.widgets.CurrencyAndXPWidget;
import com.dralevia.battlecards.ui.widgets.MainTabBox;
import com.dralevia.battlecards.ui.widgets.PageNavigationTab;

public class MainMenu extends RhombusPage {

	/**
	 * These sub-pages are created by field initializers. Those run after Page's constructor has
	 * already called build, so build must not use them.
	 */
	private BattlePage battlePage = new BattlePage();
	private DeckPage deckPage = new DeckPage();
	private ShopPage shopPage = new ShopPage();
	private ClansPage clansPage = new ClansPage();
	private MainTabBox mainTabBox;
	private IPage currentPage;

	/**
	 * Created in build. The field has no initializer, so that table is still in place when the
	 * constructor body adds the battle page.
	 */
	Table content;

	public MainMenu() {
		content.add(battlePage);
		currentPage = battlePage;
	}

	@Override
	public boolean hasCurrencyAndXPWidget () {
		// Delegates to the shown sub-page, so the top bar follows whichever tab is active.
		return currentPage.hasCurrencyAndXPWidget();
	}

	@Override
	public void onPageClose () {
	}

	@Override
	public void onPageOpen () {
	}

	@Override
	protected void build() {
		super.build();

		content = new Table();

		Table bottomNavWrapper = new Table();
		mainTabBox = new MainTabBox();
		bottomNavWrapper.add(mainTabBox).growX();

		Table contentWrapper = new Table();
		// Padding by the tab box height and the top widget height keeps the content clear of both
		// overlays.
		contentWrapper.add(content).grow().padBottom(mainTabBox.getHeight()).padTop(CurrencyAndXPWidget.getWidgetHeight());

		Table buttons = new Table();
		buttons.add(bottomNavWrapper).growX().expandY().bottom();


		// Stacking draws the tab bar over the content area, and expandY().bottom() pins it to the
		// bottom.
		container.stack(contentWrapper, buttons).grow();
	}

	public void initWithData(UserDataPacket dataPacket) {

		// Currency and level
		BattleCards.API().UI().getCurrencyAndXPWidget().getCoinWidget().setValue(dataPacket.getCoins());
		BattleCards.API().UI().getCurrencyAndXPWidget().getGemWidget().setValue(dataPacket.gems);

		BattleCards.API().UI().getCurrencyAndXPWidget().getLevelWidget().setLevel(dataPacket.level);
		BattleCards.API().UI().getCurrencyAndXPWidget().getLevelWidget().setExpData(dataPacket.exp, BattleCards.API().Game().getNextLevelExp(dataPacket.level));

		// Playerdata
		battlePage.getPlayerDataWidget().setTrophyCount(dataPacket.getTrophies());
		battlePage.getPlayerDataWidget().setPlayerName(dataPacket.name);

		// Character preview
		int characterId = BattleCards.API().Local().getInteger("character", 0);
		battlePage.setCharacter(characterId);

		// Chest slots
		battlePage.getChestSlotPanel().setData(dataPacket.chestSlots);

		// Deck
		deckPage.setCards(dataPacket.cards);
		deckPage.setDeck(dataPacket.deck);

	}


	public BattlePage getBattlePage() {
		return battlePage;
	}

	public DeckPage getDeckPage() {
		return deckPage;
	}

	public void setPage (IPage page) {
		// page must be a Table subclass; any other IPage throws ClassCastException here.
		Table pageTable = (Table)page;
		content.clear();
		content.add(pageTable).grow();
		currentPage = page;
		Drawable background = page.provideBackground();
		if(background != null) {
			setBackground(background);
		} else {
			// Pages that provide no background get a single pixel tinted GAME_BG.
			setBackground(BattleCards.API().Resources().obtainDrawable("white-pixel", GameColors.GAME_BG));
		}
		currentPage.show();

		PageChangedEvent event = EventManager.getInstance().obtainEvent(PageChangedEvent.class);
		event.pageName = pageTable.getClass().getSimpleName();
		event.showTopBar = page.hasCurrencyAndXPWidget();
		EventManager.getInstance().fireEvent(event);
	}

	public void setBattlePage() {
		mainTabBox.tabClicked((BaseButton) mainTabBox.getBattleButton());
		setPage(battlePage);
	}

	public void setDeckPage() {
		mainTabBox.tabClicked((BaseButton) mainTabBox.getDeckButton());
		setPage(deckPage);
	}

	public void setShopPage() {
		mainTabBox.tabClicked(mainTabBox.getShopButton());
		setPage(shopPage);
	}

	public void setClansPage() {
		mainTabBox.tabClicked(mainTabBox.getClansButton());
		setPage(clansPage);
	}

	public ShopPage getShopPage() {
		return shopPage;
	}

	public Actor getDeckButton () {
		return mainTabBox.getDeckButton();
	}

	public String getCurrentPageName () {
		return currentPage.getClass().getSimpleName();
	}

	public Actor getBattleButton () {
		return mainTabBox.getBattleButton();
	}

	public PageNavigationTab getShopButton () {
		return mainTabBox.getShopButton();
	}

	public void inactiveAllTabs() {
		mainTabBox.inactiveAll();
	}

	public void enableAllTabs() {
		mainTabBox.enableAll();
	}

	public void disableAllTabs() {
		mainTabBox.disableAll();
	}

	public void setPreviousPage() {
		// Re-applies the current sub-page, which runs show again and fires a new PageChangedEvent.
		setPage(currentPage);
	}

	public ClansPage getClansPage () {
		return clansPage;
	}

	public void setGuildName (JsonValue value) {
		battlePage.setGuildName(value);
	}

	public void disableClansButton (boolean disabled) {
		mainTabBox.getClansButton().setDisabled(disabled);
		// Touchable changes along with the disabled flag, so a disabled tab also ignores input.
		mainTabBox.getClansButton().setTouchable(disabled ? Touchable.disabled : Touchable.enabled);
	}

	public void disableShopButton (boolean disabled) {
		mainTabBox.getShopButton().setDisabled(disabled);
		mainTabBox.getShopButton().setTouchable(disabled ? Touchable.disabled : Touchable.enabled);

		if(disabled) {
			// Disabling the shop tab also puts the top widget into its tutorial-disabled state;
			// enabling the tab reverses this.
			BattleCards.API().UI().getCurrencyAndXPWidget().disableForTut();
		}
		else {
			BattleCards.API().UI().getCurrencyAndXPWidget().enableForTut();
		}
	}

	public void disableEmptyButton (boolean disabled) {
		mainTabBox.getEmptyButton().setDisabled(disabled);
	}

	public void swipe(int direction) {
		mainTabBox.swipe(direction);
	}


	public void setCharacter (String  selectedSkin) {
		battlePage.setCharacter(selectedSkin);
	}
}
