/*
 * Event subclass that adds no fields or methods to Event.
 */
package com.dralevia.battlecards.events;

public class ChestOpeningComplete extends Event {
}
