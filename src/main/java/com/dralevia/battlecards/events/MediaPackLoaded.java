package com.dralevia.battlecards.events;

/**
 * This event provides information about the loaded media pack
 */
public class MediaPackLoaded extends Event {
	/**
	 * This is not reset when pooled, so it must be set before every fire.
	 */
	public String packName;

}
