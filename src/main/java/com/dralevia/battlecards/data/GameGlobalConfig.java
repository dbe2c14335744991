/*
 * Holds game-wide settings read from one JSON tree by setFromJson: character stats and stat caps,
 * level and upgrade-cost tables, chests, buffs, ability cards and arenas. It then offers lookups
 * by name, by arena index and by trophy count. Inside setFromJson the order of steps matters.
 * Characters are parsed before buffs but only receive their BuffData after buffMap is filled. The
 * arena unlock lists are built from abilityMap once it holds every card.
 */
package com.dralevia.battlecards.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class GameGlobalConfig {

	public static final float fourColsBoardMultiplier = 1.17f;
	public static final float threeColsBoardMultiplier = 1.35f;

	public int battleDuration;

	public Array<Integer> expTable = new Array<Integer>();
	public Array<Integer> gemsForLevelUp = new Array<Integer>();
	public Array<ArenaDataPacket> arenas = new Array<ArenaDataPacket>();
	public ObjectMap<String, ChestData> chestMap = new ObjectMap<>();
	public ObjectMap<String, AbilityCardData> abilityMap = new ObjectMap<>();
	public ObjectMap<String, BuffData> buffMap = new ObjectMap<>();
	public ObjectMap<String, ArenaDataPacket> arenaMap = new ObjectMap<>();
	/**
	 * Fixed at 13 rows of 4; setFromJson reads exactly that many entries per table, so the JSON
	 * must supply at least 13 rows of 4 values or the read fails on a missing element.
	 */
	public int[][] cardUpgradeCardCosts = new int[13][4];
	public int[][] cardUpgradeCoinCosts = new int[13][4];
	public int[][] playerXPAfterLevelTable = new int[13][4];


	public ObjectMap<String, PlayerStats> playerStatMap = new ObjectMap<>();


	/**
	 * Keyed by the arena named in each ability card; the value lists the names of cards that name
	 * that arena.
	 */
	public ObjectMap<String, Array<String>> arenaUnlocks = new ObjectMap<>();
	public int maxArenaTrophies;
	public int deckSize;
	public int guildCreateCost;
	public int chestTimeReducingMinTime;

	public Array<Integer> MAX_HP = new Array<Integer>();
	public Array<Integer> MAX_DP = new Array<Integer>();
	public Array<Float> MAX_ES = new Array<Float>();
	public float saveMoveTime = 30f;
	public float moveCoolDownTime;

	public GameGlobalConfig() {

	}

	public void setFromJson(JsonValue data) {
		JsonValue jsonValue = data.get("playerCards");

		// Entries are keyed by their "name"; a later entry with the same name replaces the earlier
		// one.
		for (JsonValue value : jsonValue) {
			PlayerStats playerStats = new PlayerStats(value);
			playerStatMap.put(playerStats.name, playerStats);
		}

		JsonValue maxHPJson = data.get("charMaxHP");
		JsonValue maxDPJson = data.get("charMaxDP");
		JsonValue maxESJson = data.get("charMaxES");

		for (JsonValue value : maxHPJson) {
			MAX_HP.add(value.asInt());
		}

		for (JsonValue value : maxDPJson) {
			MAX_DP.add(value.asInt());
		}

		for (JsonValue value : maxESJson) {
			MAX_ES.add(value.asFloat());
		}

		// Required key: getInt without a default throws when it is absent, unlike the later reads
		// that supply defaults.
		battleDuration = data.getInt("battleDuration");

		expTable.clear();
		JsonValue table = data.get("tables").get("expTable");
		JsonValue table2 = data.get("tables").get("gemsForLevelUpTable");
		JsonValue table3 = data.get("tables").get("cardsToLevelTable");
		JsonValue table4 = data.get("tables").get("goldToLevelTable");
		JsonValue table5 = data.get("tables").get("playerXPAfterLevelTable");

		// Rows are looked up by position, so each JSON table is read as an array of arrays, for
		// example table3[2][1] goes to cardUpgradeCardCosts[2][1].
		for (int i = 0; i < 13; i++) {
			for (int j = 0; j < 4; j++) {
				cardUpgradeCardCosts[i][j] = table3.get(i).get(j).asInt();
			}
		}

		for (int i = 0; i < 13; i++) {
			for (int j = 0; j < 4; j++) {
				cardUpgradeCoinCosts[i][j] = table4.get(i).get(j).asInt();
				playerXPAfterLevelTable[i][j] = table5.get(i).get(j).asInt();
			}
		}


		JsonValue chestList = data.get("chestList");
		JsonValue abilityCardMap = data.get("abilityCardMap");
		JsonValue buffMapData = data.get("buffMap");
		JsonValue arenasData = data.get("arenas");
		// Unlike the fixed tables, these two lists take however many entries the JSON holds.
		for (JsonValue value : table) {
			int exp = value.asInt();
			expTable.add(exp);
		}

		for (JsonValue value : table2) {
			int gems = value.asInt();
			gemsForLevelUp.add(gems);
		}

		maxArenaTrophies = data.getInt("maxArenaTrophies");
		deckSize = data.getInt("deckSize", 8);
		guildCreateCost = data.getInt("guildCreateCost", 1000);

		for (JsonValue value : chestList) {
			ChestData chestData = new ChestData(value);
			chestMap.put(chestData.name, chestData);
		}

		for (JsonValue value : buffMapData) {
			BuffData buffData = new BuffData(value);
			buffMap.put(buffData.name, buffData);
		}

		// Runs only after buffMap is complete, because updateBuffData resolves each character's
		// buff names against it; a name missing from buffMap adds a null entry.
		ObjectMap.Keys<String> buffKeys = playerStatMap.keys();
		for (String key : buffKeys) {
			PlayerStats playerStats = playerStatMap.get(key);
			playerStats.updateBuffData(buffMap);
		}


		// Keys come from each child's JSON name, not from a field; entries whose "card" is not
		// "AbilityCard", or that are marked hidden, are left out.
		for (JsonValue value : abilityCardMap) {
			String name = value.name;
			String type = value.getString("card");
			if (type.equals("AbilityCard") && !value.getBoolean("hidden", false)) {
				AbilityCardData abilityCardData = new AbilityCardData(value);
				abilityMap.put(name, abilityCardData);
			}
		}

		// Iteration follows ObjectMap's hash order, so the card order inside each unlock list does
		// not follow the JSON order; cards with no arena join no list.
		ObjectMap.Keys<String> keys = abilityMap.keys();
		for (String key : keys) {
			AbilityCardData abilityCardData = abilityMap.get(key);
			String arena = abilityCardData.arena;
			if (arena != null) {
				Array<String> unlockList = arenaUnlocks.get(arena);
				if (unlockList == null) {
					unlockList = new Array<String>();
					arenaUnlocks.put(arena, unlockList);
				}

				unlockList.add(abilityCardData.name);
			}
		}

		// Each arena is kept twice: in JSON order in arenas, which index-based lookups use, and by
		// name in arenaMap.
		for (JsonValue arenaData : arenasData) {
			ArenaDataPacket arenaDataPacket = new ArenaDataPacket();
			arenaDataPacket.setFromJson(arenaData);
			arenas.add(arenaDataPacket);
			arenaMap.put(arenaDataPacket.getName(), arenaDataPacket);
		}

		saveMoveTime = data.getFloat("saveMoveTime", 30f);
		moveCoolDownTime = data.getFloat("moveCoolDownTime", 1f);
		chestTimeReducingMinTime = data.getInt("chestTimeReducingMinTime", 1);
	}

	public Array<String> getCardUnlocks(String arenaName) {
		// Returns null for an arena that no loaded card names.
		return arenaUnlocks.get(arenaName);
	}

	public AbilityCardData getCardData(String cardName) {
		return abilityMap.get(cardName);
	}

	public String getEmptyRegionName(int arenaIndex) {
		// arenaIndex is a position in the arenas list, not the value returned by getIndex().
		return arenas.get(arenaIndex).getEmptyRegionName();
	}

	public ArenaDataPacket getArena(String name) {
		return arenaMap.get(name);
	}

	/**
	 * Walks arenas in list order and keeps the index of the last arena whose threshold is at or
	 * below trophies; with thresholds 0, 400 and 800 and indices 0 to 2, 500 trophies gives 1. If
	 * the first arena already needs more than trophies, the result is 0. The walk stops at the
	 * first higher threshold, so arenas must be listed in ascending trophy order.
	 */
	public int getArenaForTrophies(int trophies) {
		int result = 0;
		for (ArenaDataPacket arena : arenas) {
			if (arena.getTrophies() > trophies) {
				break;
			}
			result = arena.getIndex();
		}
		return result;
	}

	public String getArenaTitle(int arenaIndex) {
		return arenas.get(arenaIndex).getTitle();
	}

	public int carsCount() {
		// Counts only the non-hidden ability cards that setFromJson kept.
		return abilityMap.size;
	}


	/**
	 * Inner, non-static class, so every instance is tied to a GameGlobalConfig; buffs stays empty
	 * until updateBuffData is called.
	 */
	public class PlayerStats {

		public String title;
		public String name;
		public Array<Integer> hp;
		public Array<Integer> dp;
		public Array<Float> energySpeed;
		public Array<Integer> autoHeal;
		private Array<String> buffNames = new Array<String>();
		public Array<BuffData> buffs = new Array<BuffData>();

		public boolean unlockable = false;

		public PlayerStats(JsonValue data) {
			this.title = data.getString("title");
			this.name = data.getString("name");

			hp = new Array<Integer>();
			for (JsonValue value : data.get("hp")) {
				hp.add(value.asInt());
			}

			dp = new Array<Integer>();
			for (JsonValue value : data.get("dp")) {
				dp.add(value.asInt());
			}

			energySpeed = new Array<Float>();
			for (JsonValue value : data.get("timePerOneEnergy")) {
				// Stores the reciprocal of time per energy unit: a value of 2 becomes 0.5 energy
				// per time unit, and a value of 0 gives Infinity.
				energySpeed.add(1f / value.asFloat());
			}

			autoHeal = new Array<Integer>();
			for (JsonValue value : data.get("autoHeal")) {
				autoHeal.add(value.asInt());
			}

			this.unlockable = data.getBoolean("unlockable", false);
			JsonValue buffs = data.get("buffs");

			// The "buffs" key is optional; without it the character has no buff names.
			if(buffs != null) {
				for (JsonValue value : buffs) {
					buffNames.add(value.asString());
				}
			}
		}

		public void updateBuffData(ObjectMap<String, BuffData> buffMap) {
			// Appends on each call, so calling it again adds the same buffs a second time.
			for (String name : buffNames) {
				buffs.add(buffMap.get(name));
			}
		}
	}
}
