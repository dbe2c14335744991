/*
 * Holds one player's profile: identity, level, currencies, trophies, tutorial progress, chests,
 * cards, deck, unlocked characters, guild and battle-pass state. setFromJson fills the fields from
 * a server-shaped JSON object. set copies another packet into this one and derives the arena from
 * trophies. Query helpers read deck size, upgrade costs and arena thresholds from the global game
 * config reached through BattleCards.API(), so that config must be loaded before they run. Coin
 * changes and first-time card grants are announced through EventManager events.
 */
package com.dralevia.battlecards.data;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.battlecards.BattleCards;
import com.dralevia.battlecards.events.CoinsChangedEvent;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.NewCardEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class UserDataPacket {

	/**
	 * Parses createDate strings. Being static, one instance is shared by every packet.
	 */
	public static final SimpleDateFormat CREATE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public String id;
	public String hash;
	public String name;
	public int level;
	public int exp;
	/**
	 * setCoins and addCoins fire a CoinsChangedEvent after changing this value.
	 */
	private int coins;
	public int gems;
	private int trophies;
	private int maxTrophies;
	/**
	 * Index into the config's arenas list. It is never read from JSON; only set, updateArena and
	 * setTrophies derive it.
	 */
	private int arena;
	public int tutorialStep;
	public boolean tutorialEnded;
	public Date createDate;
	public Date lastActive;

	/**
	 * Keyed by chest slot index, 0 to 3.
	 */
	public ObjectMap<Integer, ChestInstance> chestSlots = new ObjectMap<>();
	public Array<AbilityCardInstanceData> cards = new Array<>();
	/**
	 * Keyed by deck slot index. After setFromJson the values are the same objects held in cards;
	 * after set they are copies.
	 */
	public ObjectMap<Integer, AbilityCardInstanceData> deck = new ObjectMap<>();

	public Array<String> unlockedCharacters = new Array<>();

	public String guildName;
	public long cardRequestTime;

	public boolean passSubscription;
	/**
	 * The 'T' and 'Z' are matched as literal text, so the 'Z' is not read as a time zone.
	 */
	public SimpleDateFormat LAST_ACTIVE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	public int battlePassLevel;
	public int battlePassProgressTrophies;
	public long battlePassLevelCoolDownStartInMillis;
	public ObjectMap<Integer, Integer> battlePassRewardsClaimed = new ObjectMap<>(); // amount claimed. -1 means all, 0 means none
	public ObjectMap<Integer, Integer> battlePassRewardsPaidClaimed = new ObjectMap<>(); // amount claimed. -1 means all, 0 means none
	public int battlePassGoldBankClaimed;
	public int battlePassGoldBankUnclaimed;
	public boolean battlePassDataFetched;

	/**
	 * level, exp, gems, trophies, maxTrophies and requestTime are read without defaults, so libGDX
	 * throws if any of them is missing. The other keys fall back to an empty string, 0 or false.
	 * arena is left untouched here.
	 */
	public void setFromJson (JsonValue jsonData) {
		id = jsonData.getString("_id", "");
		hash = jsonData.getString("hash", "");
		name = jsonData.getString("name", "");
		level = jsonData.getInt("level");
		exp = jsonData.getInt("exp");
		coins = jsonData.getInt("coins", 0);
		gems = jsonData.getInt("gems");
		trophies = jsonData.getInt("trophies");
		maxTrophies = jsonData.getInt("maxTrophies");
		tutorialStep = jsonData.getInt("tutorialStep", 0);
		tutorialEnded = jsonData.getBoolean("tutorialComplete", false);

		// Dates are parsed only when both keys exist. A ParseException is swallowed, so createDate
		// may already be updated while lastActive keeps its old value.
		try {
			if (jsonData.has("createDate") && jsonData.has("lastActive")) {
				createDate = CREATE_DATE_FORMAT.parse(jsonData.getString("createDate"));
				lastActive = LAST_ACTIVE_DATE_FORMAT.parse(jsonData.getString("lastActive"));
			}
		} catch (ParseException e) {
		}

		chestSlots.clear();
		JsonValue chestsValue = jsonData.get("chests");
		if (chestsValue != null) {
			// Slots are looked up by the string keys "0" to "3". Absent slots stay empty because
			// the map was just cleared.
			for (int i = 0; i < 4; i++) {
				JsonValue chestJsonData = chestsValue.get("" + i);
				if (chestJsonData != null) {
					ChestInstance chestInstance = new ChestInstance(chestJsonData);
					chestSlots.put(i, chestInstance);
				}
			}
		}

		// Each name in the array is appended to the current list.
		JsonValue unlockedCharactersJsonData = jsonData.get("unlockedCharacters");
		if (unlockedCharactersJsonData != null) {
			for (JsonValue unlockedCharacter : unlockedCharactersJsonData) {
				unlockedCharacters.add(unlockedCharacter.asString());
			}
		}

		// Maps each card's JSON key to its instance, so the deck, whose values are those keys,
		// resolves to the same objects added to cards.
		ObjectMap<String, AbilityCardInstanceData> abilityCardInstanceDataMap = new ObjectMap<>();

		JsonValue cardsJsonData = jsonData.get("cards");
		cards.clear();
		if (cardsJsonData != null) {
			for (JsonValue jsonCardInstance : cardsJsonData) {
				AbilityCardInstanceData cardInstanceData = new AbilityCardInstanceData(jsonCardInstance);
				cards.add(cardInstanceData);
				abilityCardInstanceDataMap.put(jsonCardInstance.name, cardInstanceData);
			}
		}

		JsonValue deckJsonData = jsonData.get("deck");
		deck.clear();
		if (deckJsonData != null) {
			for (JsonValue jsonCardInstance : deckJsonData) {
				// Deck child names are slot indexes such as "2", and their string values are card
				// keys from the cards object.
				Integer deckIndex = Integer.parseInt(jsonCardInstance.name);
				AbilityCardInstanceData cardInstanceData = abilityCardInstanceDataMap.get(jsonCardInstance.asString());
				deck.put(deckIndex, cardInstanceData);
			}
		}

		// When no guild object is present, guildName keeps whatever value it already had.
		if (jsonData.get("guild") != null) {
			guildName = jsonData.get("guild").getString("name", "");
		}
		cardRequestTime = jsonData.getLong("requestTime");

		passSubscription = jsonData.getBoolean("passSubscription", false);
		battlePassLevel = jsonData.getInt("battlePassLevel", 0);
		battlePassLevelCoolDownStartInMillis = jsonData.getLong("battlePassLevelCoolDownStart", 0);
		JsonValue battlePassProgress = jsonData.get("battlePassProgress");
		if (battlePassProgress != null) {
			battlePassProgressTrophies = battlePassProgress.getInt("trophies", 0);
		}

		setBattlePassRewardsClaimed(jsonData.get("battlePassClaimed"), battlePassRewardsClaimed);
		setBattlePassRewardsClaimed(jsonData.get("battlePassPaidClaimed"), battlePassRewardsPaidClaimed);
		battlePassGoldBankClaimed = jsonData.getInt("battlePassGoldBankClaimed", 0);
		battlePassGoldBankUnclaimed = jsonData.getInt("battlePassGoldBankUnclaimed", 0);
		battlePassDataFetched = jsonData.getBoolean("battlePassFetched", false);
	}

	/**
	 * Reads each child as tier index to claimed amount: "true" becomes -1, "false" becomes 0, and
	 * anything else is parsed as an integer. For example, {"3":"true","4":"2"} puts 3→-1 and 4→2.
	 * Entries are added to the given map without clearing it.
	 */
	public void setBattlePassRewardsClaimed (JsonValue jsonData, ObjectMap<Integer, Integer> passRewards) {
		if (jsonData != null) {
			for (JsonValue jsonCardInstance : jsonData) {
				String passRewardVal = jsonCardInstance.asString();
				int amount = 0;
				if (passRewardVal.equals("true")) {
					amount = -1;
				} else if (passRewardVal.equals("false")) {
					amount = 0;
				} else {
					amount = Integer.parseInt(jsonCardInstance.asString());
				}
				passRewards.put(Integer.parseInt(jsonCardInstance.name), amount);
			}
		}
	}

	/**
	 * Checks tiers 0 through battlePassLevel inclusive. Each tier needs a free entry equal to -1,
	 * and any paid entry must also be -1. Subscribers additionally need a paid entry for every
	 * tier. Example: level 1 with free {0:-1,1:-1} and no paid entries gives true for a
	 * non-subscriber and false for a subscriber.
	 */
	public boolean areAllBattlePassRewardsClaimed () {
		for (int i = 0; i <= battlePassLevel; i++) {
			if (!battlePassRewardsClaimed.containsKey(i)) {
				return false;
			}
			if (passSubscription && !battlePassRewardsPaidClaimed.containsKey(i)) {
				return false;
			}
			if (battlePassRewardsClaimed.get(i) != -1) {
				return false;
			}
			if (battlePassRewardsPaidClaimed.containsKey(i)) {
				if (battlePassRewardsPaidClaimed.get(i) != -1) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Chest and deck entries are copied into new instances, and the card list receives the
	 * source's instance objects. The two battle-pass reward maps are shared with the source rather
	 * than copied. unlockedCharacters are appended to the current list.
	 */
	public void set (UserDataPacket userDataPacket) {
		id = userDataPacket.id;
		hash = userDataPacket.hash;
		name = userDataPacket.name;
		level = userDataPacket.level;
		exp = userDataPacket.exp;
		coins = userDataPacket.coins;
		gems = userDataPacket.gems;
		trophies = userDataPacket.trophies;
		maxTrophies = userDataPacket.maxTrophies;
		tutorialStep = userDataPacket.tutorialStep;
		tutorialEnded = userDataPacket.tutorialEnded;
		// Must come after trophies is copied, because calculateArena reads this.trophies.
		if (tutorialStep < 8) {
			arena = 0;
		} else {
			arena = calculateArena();
		}
		createDate = userDataPacket.createDate;
		lastActive = userDataPacket.lastActive;

		passSubscription = userDataPacket.passSubscription;
		battlePassLevel = userDataPacket.battlePassLevel;
		battlePassProgressTrophies = userDataPacket.battlePassProgressTrophies;
		battlePassLevelCoolDownStartInMillis = userDataPacket.battlePassLevelCoolDownStartInMillis;
		battlePassRewardsClaimed = userDataPacket.battlePassRewardsClaimed;
		battlePassRewardsPaidClaimed = userDataPacket.battlePassRewardsPaidClaimed;
		battlePassGoldBankClaimed = userDataPacket.battlePassGoldBankClaimed;
		battlePassGoldBankUnclaimed = userDataPacket.battlePassGoldBankUnclaimed;
		battlePassDataFetched = userDataPacket.battlePassDataFetched;

		chestSlots.clear();
		for (Integer chestKey : userDataPacket.chestSlots.keys()) {
			chestSlots.put(chestKey, new ChestInstance(userDataPacket.chestSlots.get(chestKey)));
		}

		for (String character : userDataPacket.unlockedCharacters) {
			unlockedCharacters.add(character);
		}

		cards.clear();
		cards.addAll(userDataPacket.cards);

		deck.clear();
		for (Integer deckIndex : userDataPacket.deck.keys()) {
			deck.put(deckIndex, new AbilityCardInstanceData(userDataPacket.deck.get(deckIndex)));
		}
	}

	public boolean isInTutorial () {
		return !tutorialEnded;
	}

	public boolean isInGuild () {
		return guildName != null && !guildName.isEmpty();
	}

	/**
	 * Returns the lowest free slot below the config's deckSize, or -1 when none is free. For
	 * example, deckSize 4 with slots 0, 1 and 3 filled returns 2.
	 */
	public int findDeckSpace () {
		for (int i = 0; i < BattleCards.API().Game().getGlobalGameConfig().deckSize; i++) {
			if (deck.containsKey(i)) {
				continue;
			} else {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Linear scan that returns the first card whose name matches, or null.
	 */
	public AbilityCardInstanceData getCardInstanceByName (String name) {
		for (AbilityCardInstanceData ability : cards) {
			if (ability.name.equals(name)) {
				return ability;
			}
		}
		return null;
	}

	public boolean isCardInDeck (String cardName) {
		for (AbilityCardInstanceData card : deck.values()) {
			if (card.name.equals(cardName)) {
				return true;
			}
		}
		return false;
	}

	public boolean canAffordCardUpgrade (AbilityCardInstanceData card) {
		return hasEnoughCoinsForUpgrade(card) && hasEnoughCardsForUpgrade(card);
	}

	/**
	 * Indexes the cost table by the card's current level, then by its rarity's int value. A level
	 * past the table's rows throws ArrayIndexOutOfBoundsException.
	 */
	public boolean hasEnoughCoinsForUpgrade (AbilityCardInstanceData card) {
		int characterRarity = BattleCards.API().Game().getGlobalGameConfig().getCardData(card.name).rarity.asInt();
		int levelIndex = card.level;

		int coinsCost = BattleCards.API().Game().getGlobalGameConfig().cardUpgradeCoinCosts[levelIndex][characterRarity];

		return coins >= coinsCost;
	}

	/**
	 * Uses the same level and rarity indexing as the coin check, but against the card-count cost
	 * table.
	 */
	public boolean hasEnoughCardsForUpgrade (AbilityCardInstanceData card) {
		int characterRarity = BattleCards.API().Game().getGlobalGameConfig().getCardData(card.name).rarity.asInt();
		int levelIndex = card.level;

		int coardCost = BattleCards.API().Game().getGlobalGameConfig().cardUpgradeCardCosts[levelIndex][characterRarity];

		return card.count >= coardCost;
	}

	/**
	 * Both currencies must cover the cost.
	 */
	public boolean hasEnoughCurrency (Cost cost) {
		return coins >= cost.coins && gems >= cost.gems;
	}

	/**
	 * An owned card only has its count raised. For a new card, NewCardEvent fires first, then an
	 * instance with count amount is added to cards, not to the deck.
	 */
	public void addAbilityCard (String cardName, int amount) {
		AbilityCardInstanceData abilityCardInstanceData = getCardInstanceByName(cardName);
		if (abilityCardInstanceData != null) {
			abilityCardInstanceData.count += amount;
		} else {
			NewCardEvent newCardEvent = EventManager.getInstance().obtainEvent(NewCardEvent.class);
			newCardEvent.setCardName(cardName);
			EventManager.getInstance().fireEvent(newCardEvent);

			AbilityCardInstanceData newCard = new AbilityCardInstanceData(cardName, amount, 0);
			cards.add(newCard);
		}
	}

	/**
	 * Non-positive amounts leave coins unchanged, but the event still fires with the current
	 * total.
	 */
	public void addCoins (int amount) {
		if (amount > 0) {
			coins += amount;
		}
		CoinsChangedEvent coinsChangedEvent = EventManager.getInstance().obtainEvent(CoinsChangedEvent.class);
		coinsChangedEvent.setCoins(coins);
		EventManager.getInstance().fireEvent(coinsChangedEvent);
	}

	/**
	 * Non-positive amounts are ignored, and no event fires for gems.
	 */
	public void addGems (int amount) {
		if (amount > 0) {
			gems += amount;
		}
	}

	public int getArena () {
		return arena;
	}

	/**
	 * Goes through setTrophies so the arena is recomputed.
	 */
	public void addTrophies (int amount) {
		setTrophies(trophies + amount);
	}

	public void setMaxTrophies (int val) {
		maxTrophies = val;
	}

	public void takeTrophies (int amount) {
		setTrophies(trophies - amount);
	}

	public void updateArena () {
		arena = calculateArena();
	}

	private int calculateArena () {
		return calculateArena(trophies);
	}

	/**
	 * Scans arenas from index 2 upward, keeping the last index whose threshold is at most
	 * trophyCount and stopping at the first one above it. Indexes 0 and 1 are never tested, so the
	 * result is at least 1. With thresholds 300, 600 and 1000 at indexes 2 to 4 and 700 trophies,
	 * the result is 3.
	 */
	public static int calculateArena (int trophyCount) {
		int arena = 1;
		for (int i = 2; i < BattleCards.API().Game().getGlobalGameConfig().arenas.size; i++) {
			if (BattleCards.API().Game().getGlobalGameConfig().arenas.get(i).getTrophies() <= trophyCount) {
				arena = i;
			} else {
				break;
			}
		}
		return arena;
	}

	/**
	 * An unchanged value returns early without recomputing the arena. A negative value is clamped
	 * to 0. The arena updates only after the tutorial has ended.
	 */
	public void setTrophies (int trophies) {
		if (this.trophies == trophies) return;
		this.trophies = MathUtils.clamp(trophies, 0, trophies);
		if (!isInTutorial()) {
			updateArena();
		}
	}

	public int getTrophies () {
		return trophies;
	}

	public int getMaxTrophies () {
		return maxTrophies;
	}

	/**
	 * Stores any value as given, including a negative one, then fires CoinsChangedEvent with it.
	 */
	public void setCoins (int coins) {
		this.coins = coins;
		CoinsChangedEvent coinsChangedEvent = EventManager.getInstance().obtainEvent(CoinsChangedEvent.class);
		coinsChangedEvent.setCoins(this.coins);
		EventManager.getInstance().fireEvent(coinsChangedEvent);
	}

	public void setGems (int gems) {
		this.gems = gems;
	}

	public int getCoins () {
		return coins;
	}

	public int getGems () {
		return gems;
	}

	/**
	 * True when every slot below deckSize has an entry. A deckSize of 0 gives true.
	 */
	public boolean isDeckFull () {
		for (int i = 0; i < BattleCards.API().Game().getGlobalGameConfig().deckSize; i++) {
			if (deck.containsKey(i)) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses the same threshold scan as the current arena, applied to the best trophy count.
	 */
	public int getMaxArena () {
		return calculateArena(maxTrophies);
	}

	/**
	 * Contains is called with false, so names are compared with equals, and duplicates are never
	 * added.
	 */
	public void unlockCharacter (String characterName) {
		if (!unlockedCharacters.contains(characterName, false)) {
			unlockedCharacters.add(characterName);
		}
	}

	/**
	 * Characters whose config stats are not unlockable count as unlocked for everyone. The name
	 * must have an entry in playerStatMap.
	 */
	public boolean isCharacterUnlocked (String characterName) {
		GameGlobalConfig.PlayerStats stats = BattleCards.API().Game().getGlobalGameConfig().playerStatMap.get(characterName);
		if (stats.unlockable) {
			if (unlockedCharacters.contains(characterName, false)) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Replaces only the slots present in the JSON. Unlike setFromJson, it does not clear the map,
	 * so slots missing from the update keep their old chest.
	 */
	public void updateChests (JsonValue chestsValue) {
		if (chestsValue != null) {
			for (int i = 0; i < 4; i++) {
				JsonValue chestJsonData = chestsValue.get("" + i);
				if (chestJsonData != null) {
					ChestInstance chestInstance = new ChestInstance(chestJsonData);
					chestSlots.put(i, chestInstance);
				}
			}
		}

	}

	/**
	 * Subtracts both amounts with no balance check and no CoinsChangedEvent. hasEnoughCurrency is
	 * the matching test.
	 */
	public void takeCost (Cost cost) {
		gems -= cost.gems;
		coins -= cost.coins;
	}

}
