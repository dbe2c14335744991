/*
 * Event subclass that declares no fields or methods of its own.
 */
package com.dralevia.battlecards.events;

public class BillingFlowInitiated extends Event {
}
