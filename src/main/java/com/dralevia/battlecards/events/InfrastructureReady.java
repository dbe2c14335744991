package com.dralevia.battlecards.events;

/**
 * This event should be fired when infrastructure code is ready.
 */
public class InfrastructureReady extends Event {
}
