package com.dralevia.battlecards.events;

/**
 * Marks an EventManager subscriber; its public EventHandler methods are found by reflection.
 */
public interface IObserver {
}
