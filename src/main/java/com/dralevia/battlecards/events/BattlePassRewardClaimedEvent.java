/*
 * Event subclass that adds nothing to the Event base class.
 */
package com.dralevia.battlecards.events;

public class BattlePassRewardClaimedEvent extends Event {
}
