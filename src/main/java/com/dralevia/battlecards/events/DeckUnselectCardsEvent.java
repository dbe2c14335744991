/*
 * Event subclass declaring no fields or methods of its own.
 */
package com.dralevia.battlecards.events;

public class DeckUnselectCardsEvent extends Event {
}
