/*
 * Event carrying one boolean that tells whether the battle pass season is on.
 */
package com.dralevia.battlecards.events;

public class BattlePassSeasonOnOffUpdated extends Event {

    private boolean seasonOn;

    public boolean isSeasonOn () {
        return seasonOn;
    }

    public void setSeasonOn (boolean seasonOn) {
        this.seasonOn = seasonOn;
    }

}
