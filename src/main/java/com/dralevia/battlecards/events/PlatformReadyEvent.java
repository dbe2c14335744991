package com.dralevia.battlecards.events;

/**
 * This should be fired when platform is all set and ready to perform its functions.
 */
public class PlatformReadyEvent extends Event {
}
