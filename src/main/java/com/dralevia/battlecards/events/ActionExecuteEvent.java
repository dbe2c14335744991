/*
 * Event that carries a single Action, stored by setAction and returned unchanged by getAction.
 */
package com.dralevia.battlecards.events;

import com.dralevia.battlecards.actions.Action;

public class ActionExecuteEvent extends Event {

    Action action;

    public void setAction(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

}
