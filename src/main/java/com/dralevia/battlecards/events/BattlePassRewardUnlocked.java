/*
 * Event carrying an int reward index, set and read through plain accessors.
 */
package com.dralevia.battlecards.events;

public class BattlePassRewardUnlocked extends Event {
    private int rewardIndex;

    public int getRewardIndex() {
        return rewardIndex;
    }

    public void setRewardIndex(int rewardIndex) {
        this.rewardIndex = rewardIndex;
    }

}
