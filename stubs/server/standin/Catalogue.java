// Stand-in for the game's server (not part of this code): the one place that names the cards,
// characters, chests, arenas, buffs, shop products and board icons the stand-in hands out. Every
// name here is one the client's code itself uses (reference/assets.md section 2.5).
package standin;

import java.util.*;

import static standin.GameServerStandIn.*;

final class Catalogue {
	static final String[] CHARACTERS = {"knight", "stabby", "ranger", "bard"};
	static final String[] RARITIES = {"common", "rare", "epic", "legendary"};
	// name, rarity, energy cost, UI icon, title; Battle.ability gives each one its effect
	static final String[][] CARDS = {
		{"fireball", "common", "3", "ic-swords", "Fireball"},
		{"bless", "common", "2", "ic-shield", "Bless"},
		{"potion", "common", "2", "ic-stamina", "Potion"},
		{"row-smash", "rare", "4", "ic-power", "Row smash"},
		{"quake", "rare", "4", "ic-power", "Column smash"},
		{"warp", "rare", "1", "ic-speed", "Warp"},
		{"sword", "rare", "3", "ic-sword-mini", "Sword"},
		{"swap", "epic", "2", "ic-swords", "Swap"},
		{"rage", "epic", "3", "ic-cup", "Rage"},
		{"scarecrow", "legendary", "5", "ic-crystal", "Scarecrow"},
		{"shuffle", "legendary", "5", "ic-time", "Shuffle"},
		{"bomb", "legendary", "6", "ic-card-mini", "Bomb"}};
	// name, title (a bundle key), unlock seconds, rarity, icon, spine skin, min coins, max coins, cards, shop price in gems
	static final String[][] CHESTS = {
		{"basic", "CHEST", "10", "common", "ic-chest-basic", "basic-chest", "10", "40", "3", "5"},
		{"lightning", "CHEST", "61200", "rare", "ic-chest-lightning", "basic-chest", "50", "120", "6", "30"}};
	// name, title, trophies (arena assets keep the client's defaults)
	static final String[][] ARENAS = {{"training-camp", "Training Camp", "0"}, {"duck-yard", "Duck Yard", "0"}, {"royal-pond", "Royal Pond", "400"}};
	static final String BUFF = "rage", BUFF_ICON = "ic-power";
	// the one unlockable hero; a new player does not have it
	static final String LOCKED_HERO = "bard";
	// board (game atlas) icons and effects
	static final String NPC = "bear", NPC_ICON = "c-npc-bear", POTION_ICON = "c-item-hp-heal", SWORD_ICON = "c-weapon-sword", DUMMY = "c-char-agro-dummy";
	// the training camp (tutorial chapter TrainingCampOne): its NPCs, its food item and the hand card it asks to use
	static final String DUMMY_NPC = "tutorial-dummy", WORM_NPC = "tutorial-neeble", SPINACH = "spinach";
	static final String[] SWORD_ABILITY = {"sword-ability", "common", "2", "ic-sword-mini", "Sword"};
	static final String SHOT = "particle-game-arrow-shot", SWAP = "particle-game-arcane-hit", BOMB = "particle-game-bomb-cross";
	// sku, gem cost, coins given / gem packs: sku, count (bought with a store purchase)
	static final Object[][] COIN_PACKS = {{"coins.small", 10, 500}, {"coins.big", 50, 3000}};
	static final Object[][] GEM_PACKS = {{"gems.small", 100}, {"gems.big", 600}};
	static final String CHEST_TIME_REDUCER = "custom.chest.time.reducer";
	static final int CHEST_TIME_CUT = 3600; // seconds the chest time-reducer ad takes off
	static final String PASS_SKU = "battlepass.premium"; // the premium battle pass (a store purchase)
	static final Map<String, Integer> PROMO_GEMS = Map.of("WELCOME", 100, "DUCKS", 50);
	// rewarded-ad products (collectAdProduct, once each): sku, ad unit, gems given ("custom.offer.refresh" renews the daily deals)
	static final Object[][] AD_PRODUCTS = {{"gems.ad", "ad.gems", 15}, {"custom.offer.refresh", "ad.offers", 0}};
	// the special offer (a store purchase, once): sku, media pack, coins, gems
	static final Object[] SPECIAL_OFFER = {"special.starter", "offer-starter", 1000, 100};
	static final int LEVELS = 10, GUILD_COST = 1000, BP_LEVELS = 10, DECK = 8;

	static String[] card(String name) {
		for (String[] c : CARDS) if (c[0].equals(name)) return c;
		return name.equals(SWORD_ABILITY[0]) ? SWORD_ABILITY : null;
	}

	static int rarity(String[] card) {
		return Arrays.asList(RARITIES).indexOf(card[1]);
	}

	static String[] chest(String name) {
		for (String[] c : CHESTS) if (c[0].equals(name)) return c;
		return null;
	}

	// commons and rares come from the second arena, epics and legendaries from the third; one stat that grows per level
	static Map<String, Object> cardDef(String name) {
		String[] c = card(name);
		List<Object> power = new ArrayList<>();
		for (int l = 0; l < 13; l++) power.add(Integer.parseInt(c[2]) + l);
		return m("card", "AbilityCard", "name", c[0], "title", c[4], "description", c[4] + " (" + c[1] + ")", "icon", c[3],
			"cost", Integer.parseInt(c[2]), "rarity", c[1], "arena", ARENAS[rarity(c) < 2 ? 1 : 2][0],
			"stats", m("power", m("title", "Power", "icon", c[3], "type", "int", "values", power)));
	}

	// per card level (0..12) and rarity
	static int cardsToLevel(int level, int rarity) { return Math.max(1, (level + 2) * 2 >> rarity); }
	static int goldToLevel(int level, int rarity) { return (level + 1) * (level + 1) * 10 * (rarity + 1); }
	static int xpForUpgrade(int level, int rarity) { return (level + 1) * 4 * (rarity + 1); }
	static int expTable(int level) { return 20 * (level + 1) * (level + 1); }
	static int hp(int level) { return 20 + 2 * level; }
	static int dp(int level) { return 2 + level / 3; }

	static Map<String, Object> globalConfig() {
		List<Object> chars = new ArrayList<>(), chests = new ArrayList<>(), arenas = new ArrayList<>();
		Map<String, Object> cards = new LinkedHashMap<>();
		for (String name : CHARACTERS) {
			List<Object> hp = new ArrayList<>(), dp = new ArrayList<>(), energy = new ArrayList<>(), heal = new ArrayList<>();
			for (int i = 0; i < LEVELS; i++) { hp.add(hp(i)); dp.add(dp(i)); energy.add(2); heal.add(0); }
			chars.add(m("name", name, "title", name.substring(0, 1).toUpperCase() + name.substring(1), "hp", hp, "dp", dp,
				"timePerOneEnergy", energy, "autoHeal", heal, "buffs", List.of(BUFF), "unlockable", name.equals(LOCKED_HERO)));
		}
		for (String[] c : CHESTS)
			chests.add(m("name", c[0], "title", c[1], "unlockTime", Integer.parseInt(c[2]), "rarity", c[3], "icon", c[4], "skin", c[5],
				"contents", m("coin", m("min", Integer.parseInt(c[6]), "max", Integer.parseInt(c[7])), "cards", m(c[3], Integer.parseInt(c[8])))));
		for (String[] c : CARDS) cards.put(c[0], cardDef(c[0]));
		// the client builds every hand card from this map (the deck page lists it among the locked ones): only when players start in the tutorial
		String[] t = SWORD_ABILITY;
		if (tutorial) cards.put(t[0], m("card", "AbilityCard", "name", t[0], "title", t[4], "description", t[4], "icon", t[3], "cost", Integer.parseInt(t[2]), "rarity", t[1]));
		for (int i = 0; i < ARENAS.length; i++)
			arenas.add(m("index", i, "name", ARENAS[i][0], "title", ARENAS[i][1], "trophies", Integer.parseInt(ARENAS[i][2])));
		List<Object> exp = new ArrayList<>(), gems = new ArrayList<>(), toLevel = new ArrayList<>(), gold = new ArrayList<>(), xp = new ArrayList<>();
		for (int i = 0; i < LEVELS; i++) { exp.add(expTable(i)); gems.add(10 * (i + 1)); }
		for (int i = 0; i < 13; i++) {
			List<Object> a = new ArrayList<>(), b = new ArrayList<>(), c = new ArrayList<>();
			for (int r = 0; r < 4; r++) { a.add(cardsToLevel(i, r)); b.add(goldToLevel(i, r)); c.add(xpForUpgrade(i, r)); }
			toLevel.add(a); gold.add(b); xp.add(c);
		}
		return m("playerCards", chars, "charMaxHP", List.of(hp(LEVELS)), "charMaxDP", List.of(dp(LEVELS) + 4), "charMaxES", List.of(1),
			"battleDuration", 180, "maxArenaTrophies", 1000, "deckSize", DECK, "guildCreateCost", GUILD_COST, "moveCoolDownTime", 0.5,
			"tables", m("expTable", exp, "gemsForLevelUpTable", gems, "cardsToLevelTable", toLevel, "goldToLevelTable", gold, "playerXPAfterLevelTable", xp),
			"chestList", chests, "buffMap", List.of(m("name", BUFF, "icon", BUFF_ICON, "description", "+2 damage")),
			"abilityCardMap", cards, "arenas", arenas, "products", products(null));
	}

	// the shop; a player's bought one-time products carry "purchased"
	static Map<String, Object> products(Set<String> bought) {
		List<Object> chests = new ArrayList<>(), coins = new ArrayList<>(), gems = new ArrayList<>();
		for (String[] c : CHESTS)
			chests.add(m("type", "Chest", "sku", "chest." + c[0], "name", c[0], "cost", m("gems", Integer.parseInt(c[9]))));
		for (Object[] c : COIN_PACKS)
			coins.add(m("type", "CoinPack", "sku", c[0], "title", "Coins", "icon", "ic-gold-1", "count", c[2], "cost", m("gems", c[1])));
		for (Object[] g : GEM_PACKS)
			gems.add(m("type", "GemPack", "sku", g[0], "title", "Gems", "icon", "ic-gem-1", "count", g[1], "cost", m("currency", "usd")));
		gems.add(m("type", "GemPack", "sku", AD_PRODUCTS[0][0], "title", "Gems", "icon", "ic-gem-1", "count", AD_PRODUCTS[0][2], "cost", m(), "adUnit", AD_PRODUCTS[0][1]));
		Object[] o = SPECIAL_OFFER;
		List<Object> special = List.of(m("type", "SpecialOffer", "sku", o[0], "title", "STARTER_PACK", "offerValue", 300, "media", o[1], "priority", 1,
			"cost", m("currency", "usd"), "payloads", List.of(m("type", "Coins", "count", o[2]), m("type", "Gems", "count", o[3]))));
		// the rewarded ad that takes an hour off the opening chest (any slot), and the one that renews the deals
		List<Object> custom = List.of(m("type", "ChestTimeReducer", "sku", CHEST_TIME_REDUCER, "cost", m(), "adUnit", "chest-time-reducer",
			"reductionAmounts", m("0", CHEST_TIME_CUT, "1", CHEST_TIME_CUT, "2", CHEST_TIME_CUT, "3", CHEST_TIME_CUT)),
			m("type", "CustomOfferRefresh", "sku", AD_PRODUCTS[1][0], "cost", m(), "adUnit", AD_PRODUCTS[1][1]));
		List<Object> pass = List.of(m("type", "SpecialOffer", "sku", PASS_SKU, "title", "Battle Pass", "cost", m("currency", "usd"),
			"payloads", List.of(m("type", "BattlePass", "battlePass", true))));
		Map<String, Object> r = m("specialOffers", special, "chests", chests, "coinPacks", coins, "gemsPacks", gems, "custom", custom, "battlePass", pass);
		for (Object l : r.values()) for (Object p : (List<?>)l)
			if (bought != null && bought.contains(((Map<?, ?>)p).get("sku"))) ((Map<String, Object>)p).put("purchased", 1);
		return r;
	}

	// the season the battle-pass calls hand out: a reward per level on both tracks
	static Map<String, Object> reward(int level, boolean paid) {
		int kind = (level + (paid ? 1 : 0)) % 4;
		Map<String, Object> r = m("level", level, "name", "reward-" + level, "special", level % 5 == 4);
		if (kind == 0) r.put("coins", m("amount", 100 * (level + 1)));
		else if (kind == 1) r.put("gems", m("amount", 5 * (level + 1)));
		else if (kind == 2) r.put("chest", m("amount", 1, "name", CHESTS[level % 2][0]));
		else r.put("card", m("amount", 3, "name", CARDS[level % CARDS.length][0]));
		return r;
	}
}
