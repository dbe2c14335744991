package com.dralevia.battlecards;

import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.cards.Card;

/**
 * One cell of the battle board: its column and row, the card on it (null when empty) and its
 * neighbours.
 */
public class Tile {

	private final int col;
	private final int row;
	private Card card;
	/**
	 * Null until setNeighbours.
	 */
	private Array<Tile> neighbours;

	public Tile(int col, int row) {
		this.col = col;
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public int getRow() {
		return row;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public void setNeighbours(Array<Tile> neighbours) {
		// Stored as passed, so later changes to that Array show here too.
		this.neighbours = neighbours;
	}
}
