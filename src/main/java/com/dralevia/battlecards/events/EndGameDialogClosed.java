/*
 * End-of-game event holding the win condition and a public skipPageChange flag; reset clears only
 * the flag and keeps the win condition.
 */
package com.dralevia.battlecards.events;

public class EndGameDialogClosed extends Event {

    private int winCondition;

    public boolean skipPageChange = false;

    public int getWinCondition() {
        return winCondition;
    }

    public void setWinCondition(int winCondition) {
        this.winCondition = winCondition;
    }

    @Override
    public void reset() {
        skipPageChange = false;
    }
}
