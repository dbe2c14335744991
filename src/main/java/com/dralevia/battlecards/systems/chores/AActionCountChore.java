/*
 * Counts matching game actions toward a target number and completes the chore once the count
 * reaches it. Subclasses react to an AChore hook, test the reported name with checkFilter, then
 * call incrementCount. That fires a ChoreUpdatedEvent for each step and, on the step that reaches
 * the target, flags it as last and reports completion to ChoreManager. updateText can show
 * progress as a current/max count.
 */
package com.dralevia.battlecards.systems.chores;

import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.events.ChoreUpdatedEvent;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.lang.I18NKeys;
import com.dralevia.battlecards.lang.IntLabel;

public class AActionCountChore extends AChore {

    protected int currActionCount = 0;
    protected int maxActionCount = 1;

    public boolean shouldShowCount = false;

    /**
     * Names that count toward the chore. A null filter array leaves this empty, and an empty list
     * accepts every name.
     */
    protected Array<String> filter = new Array<>();

    public AActionCountChore(String name, String[] filter, int maxActionCount) {
        super(name);
        this.currActionCount = 0;
        this.maxActionCount = maxActionCount;

        if(filter != null) {
            for (int i = 0; i < filter.length; i++) {
                this.filter.add(filter[i]);
            }
        }
    }

    /**
     * Matches with equals rather than identity. With an empty filter every name passes, null
     * included.
     */
    protected boolean checkFilter(String filter) {
        return this.filter.contains(filter, false) || this.filter.isEmpty();
    }


    protected void incrementCount(String keyString) {
        this.currActionCount++;
        // Because the test is >=, a max of zero or less completes on the first step. The update
        // event goes out before completion, so listeners see the final count flagged as last.
        if(currActionCount >= maxActionCount) {
            sendUpdateEvent(keyString, true);
            completeChore();
        } else {
            sendUpdateEvent(keyString, false);
        }
    }

    @Override
    public void forceComplete() {
        // Fills the count so updateText shows max/max before completion is reported.
        currActionCount = maxActionCount;
        super.forceComplete();
    }

    protected void incrementCount() {
        incrementCount(null);
    }

    protected void sendUpdateEvent(String key, boolean isLast) {
        ChoreUpdatedEvent event = EventManager.getInstance().obtainEvent(ChoreUpdatedEvent.class);
        event.itemName = key;
        event.chore = this;
        event.isLast = isLast;
        EventManager.getInstance().fireEvent(event);
    }

    public int getCurrent() {
        return currActionCount;
    }

    public int getMax() {
        return maxActionCount;
    }

    @Override
    public void updateText(IntLabel intLabel) {

        if(!shouldShowCount) {
            super.updateText(intLabel);
            return;
        }

        String color;
        // A full count gets one color tag and any other count gets the other; for example, 2 of 5
        // renders as "2/5".
        if(currActionCount == maxActionCount) {
            color = "[#b9c226]";
        } else {
            color = "[#efa625]";
        }
        intLabel.setText(I18NKeys.CHORE_MULTIPLE_ITEMS, "[#f4d3a2]", getTemplate(), color, currActionCount + "/" + maxActionCount);
    }
}
