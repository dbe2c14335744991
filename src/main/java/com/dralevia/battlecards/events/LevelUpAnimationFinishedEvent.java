/*
 * Payload-free event, dispatched only to observers and not sent to analytics.
 */
package com.dralevia.battlecards.events;

public class LevelUpAnimationFinishedEvent extends Event {
}
