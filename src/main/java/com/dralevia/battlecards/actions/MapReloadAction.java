/*
 * Rebuilds the battle board from a full game-state JSON message and restarts the battle screen
 * around it. execute first passes the config to listeners, clears the network flags and prepares
 * the battle UI. It then fills the tiles from the gameMap rows, staggers a reveal animation across
 * every tile and gives the local player's hand to the UI. Completion is reported to ActionQue only
 * from a timer that fires after the last tile reveal starts, so later queued actions wait for the
 * board to appear. The data field must be set before execute, and reset clears it.
 */
package com.dralevia.battlecards.actions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.Tile;
import com.dralevia.battlecards.audio.WwiseCatalogue;
import com.dralevia.battlecards.cards.Card;
import com.dralevia.battlecards.cards.CardBuilder;
import com.dralevia.battlecards.cards.PlayerCard;
import com.dralevia.battlecards.data.AbilityCardData;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.GameConfigReceived;
import com.dralevia.battlecards.events.GameStartedEvent;
import com.dralevia.battlecards.view.TileView;

import java.util.Date;

public class MapReloadAction extends BulkAction {

	/**
	 * Message payload kept from set; the delayed GameStartedEvent task still reads it after
	 * execute returns.
	 */
	private JsonValue data;

	@Override
	public void set (JsonValue data) {
		this.data = data;
	}

	@Override
	public void execute () {
		if (data.has("character")) {
			BattleCards.API().Network().setCharacter(data.getString("character"));
		}

		GameConfigReceived configEvent = EventManager.getInstance().obtainEvent(GameConfigReceived.class);
		configEvent.set(data);
		EventManager.getInstance().fireEvent(configEvent);

		BattleCards.API().Network().moveLock = false;
		BattleCards.API().Network().gameFinished = false;
		BattleCards.API().Network().setRequestedJoinFriendlyBattle(false);

		BattleCards.API().Game().showBattleScreen(true);
		// A missing firstBattle flag counts as true, so the full battle page is set up; otherwise
		// the existing battle UI is only reset.
		if (data.getBoolean("firstBattle", true)) {
			BattleCards.API().UI().setPageBattleUI();
		} else {
			BattleCards.API().UI().getBattleUI().resetUI();
		}
		BattleCards.API().UI().getBattleUI().setReplayMode(BattleCards.API().Network().replaying);

		if (data.has("battleStartTime")) {
			long battleStartTime = data.getLong("battleStartTime");
			// calculate time remaining
			long currentTime = new Date().getTime();
			// Elapsed milliseconds are divided by 1000 before being subtracted from
			// battleDuration; e.g. a duration of 180 with a start 30000 ms ago leaves 150. The
			// result goes negative once more time than the duration has passed.
			float timeRemaining = BattleCards.API().Game().getGlobalGameConfig().battleDuration - (currentTime - battleStartTime) / 1000f;
			BattleCards.API().UI().getBattleUI().setTimeRemaining(timeRemaining);
		}

		if (data.getBoolean("spectatorMode", false)) {
			BattleCards.API().Network().setSpectatorRoomId(data.getString("room_id"));
			JsonValue playersArray = data.get("players");

			// init players ids
			JsonValue player1 = playersArray.get(0);
			JsonValue player2 = playersArray.get(1);

			BattleCards.API().Network().setPlayerId(player1.getString("id"));
			BattleCards.API().Network().setBattlerId(player1.getString("id"));
			BattleCards.API().Network().setOpponentId(player2.getString("id"));

			BattleCards.API().Network().setReplaying(true);
		}

		BattleCards.API().Game().hideDirection();

		// Load Map
		JsonValue gameMap = data.get("gameMap");

		// Read after the spectator branch, so in spectator mode this is the first player's id.
		String playerId = BattleCards.API().Network().getPlayerId();

		// for playerId reverse map
		if (data.has("reversePlayer")) {
			// The map is reversed only when reversePlayer names the local player; without the key
			// the previous flag value is kept.
			BattleCards.API().Data().isMapReversed = data.getString("reversePlayer").equals(playerId);
		}

		// gameMap is an array of rows, each holding card objects or nulls; a null writes nothing,
		// so that tile's existing data is left as it was.
		int rowIndex = 0;
		// A null cell still advances colIndex, so later cards in that row keep their columns.
		for (JsonValue row : gameMap) {
			int colIndex = 0;
			for (JsonValue cardJson : row) {
				if (cardJson.isNull()) {
					colIndex++;
					continue;
				}
				Card card = CardBuilder.build(cardJson);
				BattleCards.API().Data().setCardToTile(card, rowIndex, colIndex);
				BattleCards.API().Data().reloadTileView(rowIndex, colIndex);
				colIndex++;
			}
			rowIndex++;
		}

		// Reveal tiles one after another
		Array<Tile> tiles = BattleCards.API().Data().getTiles();

		// Stays null unless a board PlayerCard belongs to the local player; if several match, the
		// last one found wins.
		ObjectMap<Integer, AbilityCardData> hand = null;
		for (int i = 0; i < tiles.size; i++) {
			Card card = tiles.get(i).getCard();
			final TileView tileView = BattleCards.API().Game().getTileView(tiles.get(i));
			final int currentIndex = i;
			// Each tile reveals 0.03 s after the previous one, e.g. index 9 at 0.27 s, and only
			// even indexes post the card sound.
			tileView.addAction(Actions.sequence(
				Actions.delay(0.03f * i),
				Actions.run(new Runnable() {
					@Override
					public void run () {
						tileView.reload(card);

						if (currentIndex % 2 == 0) {
							BattleCards.API().Audio().postGlobalEvent(WwiseCatalogue.EVENTS.CARD_INIT);
						}
					}
				})
			));

			if (card instanceof PlayerCard) {
				PlayerCard playerCard = (PlayerCard) card;
				if (playerCard.getPlayerId().equals(BattleCards.API().Network().getPlayerId())) {
					hand = playerCard.getPlayerHand();
				}
			}
		}

		if (hand != null) {
			BattleCards.API().UI().getBattleUI().reloadFullHandWithAnimation(hand);
		}


		BattleCards.API().Game().resetPath();
		BattleCards.API().Network().removeSavedDirection();

		// Fires 0.4 s after the last reveal is scheduled: with 25 tiles, 0.03 × 25 + 0.4 = 1.15 s.
		// postRunnable defers the event and the queue notification to a later frame.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run () {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run () {
						GameStartedEvent event = EventManager.getInstance().obtainEvent(GameStartedEvent.class);
						event.set(data);
						EventManager.getInstance().fireEvent(event);

						ActionQue.getInstance().notifyActionComplete(MapReloadAction.this);
					}
				});
			}
		}, 0.03f * tiles.size + 0.4f);
	}

	@Override
	public void reset () {
		this.data = null;
	}
}
