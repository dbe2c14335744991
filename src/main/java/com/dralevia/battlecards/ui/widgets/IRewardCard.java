/*
 * Contract for a reward card that can be revealed to the player.
 */
package com.dralevia.battlecards.ui.widgets;

public interface IRewardCard {

    void reveal();
}
