/*
 * Event subclass with no fields or methods beyond those of Event.
 */
package com.dralevia.battlecards.events;

public class BattlePassGoldBankMaxReached extends Event {
}
