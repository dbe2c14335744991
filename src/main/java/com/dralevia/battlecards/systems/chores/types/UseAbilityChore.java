/*
 * Advances the count each time an ability is used whose card name passes the filter; an empty
 * filter counts every use.
 */
package com.dralevia.battlecards.systems.chores.types;

import com.dralevia.battlecards.systems.chores.AActionCountChore;

public class UseAbilityChore extends AActionCountChore {
    public UseAbilityChore(String name, String[] filter, int count) {
        super(name, filter, count);
    }

    @Override
    protected void onAbilityUsed(String ability) {
        if(checkFilter(ability)) {
            incrementCount(ability);
        }
    }
}
