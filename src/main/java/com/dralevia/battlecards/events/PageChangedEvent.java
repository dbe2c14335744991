/*
 * Carries a page name and a showTopBar flag to observers.
 */
package com.dralevia.battlecards.events;

public class PageChangedEvent extends Event {

	public String pageName;
	public boolean showTopBar;

}
