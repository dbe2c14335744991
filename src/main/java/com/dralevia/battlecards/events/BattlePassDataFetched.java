/*
 * Event that carries one BattlePassData object through a plain getter and setter pair.
 */
package com.dralevia.battlecards.events;

import com.dralevia.battlecards.data.BattlePassData;

public class BattlePassDataFetched extends Event {

    private BattlePassData data;

    public BattlePassData getData () {
        return data;
    }

    public void setData (BattlePassData data) {
        this.data = data;
    }
}
