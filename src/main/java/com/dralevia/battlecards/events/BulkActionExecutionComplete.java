/*
 * Event carrying one BulkAction, stored by set and exposed through a Lombok getter.
 */
package com.dralevia.battlecards.events;

import com.dralevia.battlecards.actions.BulkAction;
import lombok.Getter;

public class BulkActionExecutionComplete extends Event {

    @Getter
    private BulkAction bulkAction;

    public void set(BulkAction bulkAction) {
        this.bulkAction = bulkAction;
    }
}
