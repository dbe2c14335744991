/*
 * Event subclass with no fields or methods of its own.
 */
package com.dralevia.battlecards.events;

public class AssetsLoadingComplete extends Event{
}
