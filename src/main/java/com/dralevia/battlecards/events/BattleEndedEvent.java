/*
 * Battle result event holding an integer win condition: 1 is a win, -1 a loss and 0 a tie; any
 * other value matches none of the three checks.
 */
package com.dralevia.battlecards.events;

public class BattleEndedEvent extends Event {
    private int winCondition;

    public void setWinCondition(int winCondition) {
        this.winCondition = winCondition;
    }

    public int getWinCondition() {
        return winCondition;
    }

    public boolean isWin() {
        return winCondition == 1;
    }
    public boolean isLoose() {
        return winCondition == -1;
    }
    public boolean isTie() {
        return winCondition == 0;
    }
}
