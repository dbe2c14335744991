/*
 * Holds the game board as a flat, row-major list of tiles sized from a received game config, and
 * answers lookups by grid position, screen position, card id or name, as well as distance and
 * movement queries. The constructor registers the model as an event observer. init must run before
 * any tile access, because it creates the tile array, and initTileSlots then fills it and links
 * each tile to its orthogonal neighbours. Screen-position lookups go through tile views fetched
 * from the game API. The field playerTile caches the local player's tile whenever setCardToTile
 * places that player's card.
 */
package com.dralevia.battlecards;

import com.badlogic.gdx.utils.Array;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.cards.PlayerCard;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.GameConfigReceived;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.view.TileView;

public class DataModel implements IObserver {

	/**
	 * Row-major: the tile at (row, col) sits at index row * COL_COUNT + col, as computed by
	 * getIndex.
	 */
	private Array<Tile> tiles;
	/**
	 * Set only in setCardToTile, when the local player's card is placed; removeCardFrom does not
	 * clear it.
	 */
	private Tile playerTile;

	public int COL_COUNT;
	public int ROW_COUNT;
	public float energySpeedMultiplier;
	public boolean isMapReversed = false;

	public DataModel(){
		EventManager.getInstance().registerObserver(this);
	}

	public void init(GameConfigReceived event){
		// Reset first so that a reversal from an earlier config does not carry over into a new
		// game.
		isMapReversed = false;
		COL_COUNT = event.getColumns();
		ROW_COUNT = event.getRows();
		energySpeedMultiplier = event.energySpeedMultiplier;

		// The constructor argument is only an initial capacity; the array starts empty until
		// initTileSlots appends the tiles.
		tiles = new Array<>(COL_COUNT * ROW_COUNT);
		String ownId =  BattleCards.API().Network().getPlayerId();
		if(event.reversePlayer.equals(ownId)){
			isMapReversed = true;
		}

		initTileSlots();
	}

	/**
	 * Linear scan over all tiles using the strict bounds of their views, so a point exactly on a
	 * tile edge matches no tile and the method returns null. For example, a view at x = 100 with
	 * width 50 matches only 100 < x < 150.
	 */
	public Tile getTileByPosition(float x, float y) {
		for (Tile tile : tiles) {
			TileView tileView = BattleCards.API().Game().getTileView(tile);
			float tileX = tileView.getX();
			float tileY = tileView.getY();
			float tileWidth = tileView.getWidth();
			float tileHeight = tileView.getHeight();
			if (tileX < x && tileX + tileWidth > x && tileY < y && tileY + tileHeight > y) {
				return tile;
			}
		}
		return null;
	}
	public TileView getTileViewByPosition(float x, float y) {
		for (Tile tile : tiles) {
			TileView tileView = BattleCards.API().Game().getTileView(tile);
			float tileX = tileView.getX();
			float tileY = tileView.getY();
			float tileWidth = tileView.getWidth();
			float tileHeight = tileView.getHeight();
			if (tileX < x && tileX + tileWidth > x && tileY < y && tileY + tileHeight > y) {
				return tileView;
			}
		}
		return null;
	}

	/**
	 * Example: with COL_COUNT = 5, row 2 and col 3 give index 13; col must stay below COL_COUNT,
	 * since col 5 in row 0 would give index 5, which is row 1, col 0.
	 */
	public int getIndex(int row, int col){
		return row * COL_COUNT + col;
	}

	public void setCardToTile(Card card, int row, int col){
		Tile tile = tiles.get(getIndex(row, col));
		tile.setCard(card);

		// Only the local player's card updates playerTile; an opponent's PlayerCard is stored on
		// the tile but not cached.
		if(card instanceof PlayerCard){
			String ownPlayerId =  BattleCards.API().Network().getPlayerId();
			PlayerCard playerCard = (PlayerCard) card;
			if (playerCard.getPlayerId().equals(ownPlayerId)) {
				playerTile = tile;
			}
		}
	}
	/**
	 * Copies the model's card into the tile's view; setCardToTile and removeCardFrom change only
	 * the model.
	 */
	public void reloadTileView(int row, int col){
		Tile tile = tiles.get(getIndex(row, col));
		TileView tileView = BattleCards.API().Game().getTileView(tile);
		tileView.setCard(tile.getCard());
	}

	/**
	 * Appends to tiles, so it relies on the fresh array created in init. Every tile is created
	 * first so that the second pass can index any neighbour. Neighbours are added in the order
	 * left, right, row above, row below, with board edges skipped: a corner tile gets 2, an edge
	 * tile 3 and an interior tile 4.
	 */
	public void initTileSlots(){
		for (int i = 0; i < ROW_COUNT; i++) {
			for (int j = 0; j < COL_COUNT; j++) {
				// The Tile constructor receives the column first, then the row.
				Tile tile = new Tile(j,i);
				tiles.add(tile);
			}
		}
		for (int i = 0; i < ROW_COUNT; i++) {
			for (int j = 0; j < COL_COUNT; j++) {
				Array<Tile> neighbours = new Array<>(4);
				int index = i * COL_COUNT + j;
				if(j != 0){
					neighbours.add(tiles.get(index - 1));
				}
				if(j != COL_COUNT - 1 ){
					neighbours.add(tiles.get(index + 1));
				}
				if(i != 0){
					int index2 = index - COL_COUNT;
					neighbours.add(tiles.get(index2));
				}
				if(i != ROW_COUNT - 1){
					int index2 = index + COL_COUNT;
					neighbours.add(tiles.get(index2));
				}
				Tile tile = tiles.get(index);
				tile.setNeighbours(neighbours);
			}
		}
	}

	public Array<Tile> getTiles(){
		return tiles;
	}

	public void removeCardFrom(int row, int col){
		Tile tile = tiles.get(getIndex(row, col));
		tile.setCard(null);
	}

	public Tile getTile(int row, int col){
		return tiles.get(getIndex(row, col));
	}

	public TileView getTileView(int row, int col){
		Tile tile = tiles.get(getIndex(row, col));
		TileView tileView = BattleCards.API().Game().getTileView(tile);
		return tileView;
	}

	public Tile findTileByCardId(String cardId){
		for(Tile tile : tiles){
			if(tile.getCard() != null && tile.getCard().getId().equals(cardId)){
				return tile;
			}
		}
		return null;
	}

	public Tile findTileByCardName(String name){
		for(Tile tile : tiles){
			if(tile.getCard() != null && tile.getCard().getName().equals(name)){
				return tile;
			}
		}
		return null;
	}

	/**
	 * Scans the board's cards instead of returning the cached playerTile field.
	 */
	public Tile getPlayerTile(){
		return getPlayerCardTile(false);
	}
	public Tile getOpponentTile(){
		return getPlayerCardTile(true);
	}

	/**
	 * Uses the cached playerTile but scans for the opponent, so it needs both a recorded own tile
	 * and an opponent card on the board.
	 */
	public float getDistanceFromOpponent(){
		Tile otherPlayerTile = getOpponentTile();
		return getDistanceOfTiles(playerTile, otherPlayerTile);
	}

	/**
	 * Manhattan distance: tiles at (row 1, col 2) and (row 4, col 0) are 3 + 2 = 5 apart.
	 */
	public float getDistanceOfTiles(Tile origin, Tile other){
		return Math.abs(origin.getRow() - other.getRow()) + Math.abs(origin.getCol() - other.getCol()) ;
	}

	/**
	 * Returns the first match in row-major order. When other is false it matches the local
	 * player's id; when true it matches any PlayerCard with a different id.
	 */
	private Tile getPlayerCardTile(boolean other){
		for(int i = 0; i < tiles.size; i++){
			Tile tile = tiles.get(i);
			Card card = tile.getCard();
			String playerId =  BattleCards.API().Network().getPlayerId();
			if(card instanceof PlayerCard){
				PlayerCard playerCard = (PlayerCard) card;
				boolean ownTile = playerCard.getPlayerId().equals(playerId) && !other;
				boolean otherTile = !playerCard.getPlayerId().equals(playerId) && other;
				if(ownTile || otherTile){
					return tile;
				}
			}
		}
		return null;
	}

	public  TileView getPlayerTileView(){
		return BattleCards.API().Game().getTileView(playerTile);
	}


	/**
	 * Directions are 0 col+1, 1 row+1, 2 col-1, 3 row-1. When board wrap is not disabled, every
	 * move is allowed. Example: the player at row 0 pressing dir 3 reaches row -1 and gets false,
	 * but on a reversed map dir 3 becomes 1, giving row 1, which is allowed when ROW_COUNT > 1.
	 */
	public boolean canMove(int dir){
		boolean ruleSet = BattleCards.API().Game().isBoardWrapDisabled();
		if(!ruleSet) return true;
		int col = playerTile.getCol();
		int row = playerTile.getRow();

		// on a reversed map the vertical directions are swapped
		if(isMapReversed){
			if(dir == 3){
				dir = 1;
			}else if(dir == 1){
				dir = 3;
			}
		}

		if(dir == 0){
			col += 1;
		}
		if(dir == 1){
			row += 1;
		}
		if(dir == 2){
			col -= 1;
		}
		if(dir == 3){
			row -= 1;
		}
		return row >= 0 && col >= 0 && row < ROW_COUNT && col < COL_COUNT;
	}
}
