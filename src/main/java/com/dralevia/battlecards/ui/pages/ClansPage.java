/*
 * Switches between a clan search sub-page and a clan chat sub-page, depending on whether clan data
 * has been supplied. setClanData shows the chat and marks the player as in a clan. setNoClanView
 * goes back to search, clears both sub-pages and clears that flag. Each switch fires a
 * PageChangedEvent naming the shown sub-page. The page registers as an observer so that a chat
 * socket reaching CONNECTED triggers a chat join while a clan is active.
 */
package com.dralevia.battlecards.ui.pages;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.ChatSocketStatusChangeEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.events.PageChangedEvent;

public class ClansPage extends Table implements IObserver, IPage {

	private ClanSearchSubPage searchPage;
	private ClanChatSidePage chatPage;

	private IPage currentPage;

	private boolean activeClan = false;

	public ClansPage() {
		build();
		// build must run first: before it searchPage is null, and currentPage.getClass() in
		// setSubPage would throw a NullPointerException.
		setSubPage(searchPage);

		EventManager.getInstance().registerObserver(this);
	}

	private void setSubPage(IPage currentPage) {
		clearChildren();
		this.currentPage = currentPage;
		// Every IPage passed in must also be a Table, or this cast throws ClassCastException.
		add((Table)currentPage).grow();

		PageChangedEvent pageChangedEvent = EventManager.getInstance().obtainEvent(PageChangedEvent.class);
		pageChangedEvent.pageName = currentPage.getClass().getSimpleName();
		// The flag comes from the new sub-page's own hasCurrencyAndXPWidget, not from ClansPage's.
		pageChangedEvent.showTopBar = currentPage.hasCurrencyAndXPWidget();
		EventManager.getInstance().fireEvent(pageChangedEvent);


	}

	public void setNoClanView() {
		setSubPage(searchPage);
		searchPage.clearSearchResults();
		chatPage.clearMessages();
		activeClan = false;
		// Shows the top bar that hasCurrencyAndXPWidget now reports; false only skips its
		// swing-in animation.
		BattleCards.API().UI().showCurrencyAndXPWidget(false);
	}

	private void build() {
		searchPage = new ClanSearchSubPage();
		chatPage = new ClanChatSidePage();

	}

	public void setClanData(JsonValue data) {
		setSubPage(chatPage);
		chatPage.setData(data);
		// Set after the data is applied, so isInClan and hasCurrencyAndXPWidget only flip once the
		// chat is populated.
		activeClan = true;
	}

	@EventHandler
	public void onSocketStatusChangeEvent (ChatSocketStatusChangeEvent event) {
		if(event.getState()== ChatSocketStatusChangeEvent.State.CONNECTED) {
			// Connections made while the search view is showing do not join the chat.
			if(activeClan) {
				BattleCards.API().Network().joinChat();
			}
		}

	}

	public void loadChatData(JsonValue data) {
	    chatPage.loadChatData(data);
    }

	@Override
	public void show() {

	}

	@Override
	public Drawable provideBackground() {
		// Identity check against the chat sub-page; the search view gets no background from here.
		if(currentPage == chatPage) {
			return BattleCards.API().Resources().obtainDrawable("brown-bg-gradient");
		}
		return null;
	}

    public ClanChatSidePage Chat() {
		return chatPage;
    }

	public boolean isInClan() {
		return activeClan;
	}

    public ClanSearchSubPage getSearchSubPage() {
		return searchPage;
	}

	@Override
	public boolean hasCurrencyAndXPWidget() {
		return !isInClan();
	}
}
