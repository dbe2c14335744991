// Stand-in for the game's server (not part of this code): REST on :3000 under /game/, replays on
// :3002 /fetch, the battle socket (Battle) on :5555 and the guild chat socket (Guilds) on :4444,
// all bound to the host the client's setting BATTLECARDS_SERVER names (localhost when unset), with a small state per player. What it answers is what the client reads
// (shared/reference/protocol.md). Run: main [restPort socketPort chatPort replayPort] [--tutorial].
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.handler.ClientHead;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.corundumstudio.socketio.transport.NamespaceClient;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static standin.Catalogue.*;

public class GameServerStandIn {
	static final Object LOCK = new Object();
	static final ObjectMapper JSON = new ObjectMapper();
	static final Random RND = new Random();
	static final Map<String, Player> PLAYERS = new LinkedHashMap<>();
	private static final ScheduledExecutorService POLLS = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "poll-answers"); t.setDaemon(true); return t; });
	/** The address the client is pointed at (BATTLECARDS_SERVER, as the client reads it); a loopback address on this machine. */
	static final String HOST = System.getProperty("BATTLECARDS_SERVER", System.getenv("BATTLECARDS_SERVER") == null ? "localhost" : System.getenv("BATTLECARDS_SERVER"));
	/** New players start in the tutorial (the client then plays it) instead of after it. */
	public static boolean tutorial;
	/** The battle-pass season runs (a test may end it); every answer tells the client. */
	public static boolean season = true;
	/** Hours from a tier unlock until the next tier may be skipped to (the season's battlePassLevelCoolDown). */
	public static int coolDownHours = 1;
	private static HttpServer rest, replay;

	public static void main (String[] args) throws Exception {
		List<String> a = new ArrayList<>(Arrays.asList(args));
		tutorial = a.remove("--tutorial");
		int[] p = {3000, 5555, 4444, 3002};
		for (int i = 0; i < a.size() && i < 4; i++) p[i] = Integer.parseInt(a.get(i));
		start(p[0], p[1], p[2], p[3]);
		System.out.println("server stand-in on " + HOST + ": rest " + p[0] + ", battle " + p[1] + ", chat " + p[2] + ", replay " + p[3]);
	}

	public static void start () throws IOException {
		start(3000, 5555, 4444, 3002);
	}

	public static void start (int restPort, int socketPort, int chatPort, int replayPort) throws IOException {
		rest = http(restPort, "/game/");
		replay = http(replayPort, "/fetch");
		Battle.start(socketPort);
		Guilds.start(chatPort);
	}

	public static void stop () {
		rest.stop(0);
		replay.stop(0);
		Battle.stop();
		Guilds.stop();
		synchronized (LOCK) {
			PLAYERS.clear();
			Guilds.GUILDS.clear();
			Battle.REPLAYS.clear();
		}
	}

	/** A Socket.IO server (the battle's or the guild chat's) on the client's host. */
	static SocketIOServer socketServer (int port) {
		Configuration c = new Configuration();
		c.setHostname(HOST);
		c.setPort(port);
		c.getSocketConfig().setReuseAddress(true);
		SocketIOServer s = new SocketIOServer(c);
		s.addConnectListener(cl -> answerPollsUntilUpgraded(((NamespaceClient)cl).getBaseClient(), System.currentTimeMillis() + c.getUpgradeTimeout()));
		return s;
	}

	/**
	 * Answers the client's open poll with an empty packet every 100 ms until it is on its WebSocket,
	 * as an engine.io server does during an upgrade. This library answers only the poll that is open
	 * when the probe comes; a client that has opened another one by then waits for it to end before
	 * it upgrades, holding its emits, until the library drops the session when its upgrade time is up.
	 */
	private static void answerPollsUntilUpgraded (ClientHead client, long until) {
		if (!client.isConnected() || client.getCurrentTransport() != Transport.POLLING || System.currentTimeMillis() > until) return;
		client.send(new Packet(PacketType.NOOP), Transport.POLLING);
		POLLS.schedule(() -> answerPollsUntilUpgraded(client, until), 100, TimeUnit.MILLISECONDS);
	}

	private static HttpServer http (int port, String path) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		s.createContext(path, GameServerStandIn::handle);
		s.start();
		return s;
	}

	@SuppressWarnings("unchecked")
	private static void handle (HttpExchange x) throws IOException {
		Object answer;
		try {
			Map<String, Object> in = new HashMap<>();
			String q = x.getRequestURI().getRawQuery();
			if (q != null) for (String kv : q.split("&")) {
				String[] s = kv.split("=", 2);
				in.put(URLDecoder.decode(s[0], StandardCharsets.UTF_8), s.length > 1 ? URLDecoder.decode(s[1], StandardCharsets.UTF_8) : "");
			}
			byte[] body = x.getRequestBody().readAllBytes();
			if (body.length > 0 && body[0] == '{') in.putAll(JSON.readValue(body, Map.class));
			String path = x.getRequestURI().getPath();
			synchronized (LOCK) {
				Player p = player(x.getRequestHeaders().getFirst("auth-token"));
				if (path.startsWith("/fetch")) answer = Battle.REPLAYS.getOrDefault(String.valueOf(in.get("hash")), nok("UNKNOWN_ERROR"));
				else if (p == null) answer = nok("USER_DATA_ERROR");
				else answer = rest(path.substring("/game/".length()), p, in);
				if (answer instanceof Map && p != null)
					((Map<String, Object>)answer).putAll(m("seasonActive", season, "seasonOnForUserLevel", p.bpFetched));
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer = nok("UNKNOWN_ERROR");
		}
		byte[] out = JSON.writeValueAsBytes(answer);
		x.getResponseHeaders().set("Content-Type", "application/json");
		x.sendResponseHeaders(200, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	private static Object rest (String path, Player p, Map<String, Object> in) {
		String sku = String.valueOf(in.get("sku")), cardName = String.valueOf(in.get("cardName"));
		Chest slot = in.containsKey("slotId") ? p.chests[i(in.get("slotId"))] : null;
		long now = System.currentTimeMillis();
		switch (path) {
		case "auth":
			p.locale = String.valueOf(in.get("locale"));
			return m("status", "ok", "compatibleVersion", "2.0.0", "user", user(p), "globalConfig", globalConfig());
		case "fetch":
		case "addallcardsdebug":
		case "resetallcardsleveldebug":
		case "addarenacardsdebug":
			if (path.equals("resetallcardsleveldebug")) for (int[] c : p.cards.values()) c[1] = 0;
			else if (!path.equals("fetch")) for (String[] c : CARDS) p.card(c[0])[0] += 10;
			return user(p);
		case "fetchShopData": {
			Map<String, Object> products = products(p.bought);
			products.put("offers", p.offers());
			return m("products", products);
		}
		case "offerList":
			return m("offers", p.offers(), "timeRemaining", (p.offersUntil - now) / 1000f);
		case "syncData":
			return m("chests", p.chestsJson());
		case "chest":
			return slot == null ? nok("UNKNOWN_ERROR") : slot.json();
		case "chestunlock":
			if (slot == null || slot.openAt != 0) return nok("CHEST_UNLOCK");
			slot.openAt = now + Integer.parseInt(chest(slot.name)[2]) * 1000L;
			return m("slotId", i(in.get("slotId")), "chestInstance", slot.json());
		case "finishNowChest": {
			if (slot == null) return nok("UNKNOWN_ERROR");
			int gems = slot.gemsToFinish();
			if (gems > p.gems) return nok("SPEND_GEMS_TO_FINISH_UNLOCKING");
			p.gems -= gems;
			slot.openAt = now;
			return m("slotId", i(in.get("slotId")), "chest", slot.json(), "patch", m("gems", p.gems));
		}
		case "openchest": {
			if (slot == null || slot.openAt == 0 || slot.openAt > now) return nok("LOCKED");
			p.chests[i(in.get("slotId"))] = null;
			Map<String, Object> r = p.chestRewards(slot.name);
			r.put("chestName", slot.name);
			return r;
		}
		case "skipTutorial":
			p.tutorialComplete = true;
			p.tutorialStep = Math.max(p.tutorialStep, 8);
			return m();
		case "tutorialStepV2":
			p.tutorialStep = i(in.get("newStep"));
			return m();
		case "addToDeck":
			if (p.cards.containsKey(cardName) && !Arrays.asList(p.deck).contains(cardName))
				for (int s = 0; s < DECK; s++) if (p.deck[s] == null) { p.deck[s] = cardName; break; }
			return m();
		case "removeFromDeck":
			p.deck[i(in.get("deckSlot"))] = null;
			return m();
		case "upgradeCard":
		case "upgradeCardToMaxDebug": {
			int[] c = p.cards.get(cardName);
			if (c == null) return nok("NOT_ENOUGH_CARDS");
			if (c[1] >= 12) return nok("MAX_LEVEL_REACHED");
			int r = rarity(card(cardName)), need = cardsToLevel(c[1], r), gold = goldToLevel(c[1], r);
			if (path.startsWith("upgradeCardToMax")) { c[0] += need; p.coins += gold; }
			if (c[0] < need) return nok("NOT_ENOUGH_CARDS");
			if (p.coins < gold) return nok("UNKNOWN_ERROR");
			p.coins -= gold;
			c[0] -= need;
			p.addExp(xpForUpgrade(c[1], r));
			c[1] = path.startsWith("upgradeCardToMax") ? 12 : c[1] + 1;
			return m("card", p.cardJson(cardName), "update", p.patch());
		}
		case "changeusername": {
			String name = String.valueOf(in.get("userName"));
			for (Player o : PLAYERS.values()) if (o != p && o.name.equalsIgnoreCase(name)) return nok("UNKNOWN_ERROR");
			if (name.isEmpty() || name.length() > 16) return nok("CHOOSE_NAME");
			p.name = name;
			return m();
		}
		case "purchaseProduct":
			return p.purchase(sku, in.containsKey("purchaseToken"));
		case "getPurchasePayload": {
			Map<String, Object> offer = p.offer(sku);
			return offer == null ? nok("UNKNOWN_ERROR") : m("payload", m("card", m("name", offer.get("name"), "amount", offer.get("count"))));
		}
		case "collectAdProduct":
			// the ad's verification data that names the slot goes to the ad network, not here: the opening chest
			if (sku.equals(CHEST_TIME_REDUCER)) for (int s = 0; s < 4; s++) {
				Chest c = p.chests[s];
				if (c == null || c.openAt <= now) continue;
				c.openAt = Math.max(now, c.openAt - CHEST_TIME_CUT * 1000L);
				return m("payload", m("reduceChestSlot", m("slotIndex", s)));
			}
			for (Object[] a : AD_PRODUCTS) if (a[0].equals(sku)) {
				if ((int)a[2] == 0) { p.offersUntil = 0; return m("payload", m("offerRefresh", m("sku", sku))); } // hasChild wants an object
				if (!p.bought.add(sku)) return nok("UNKNOWN_ERROR");
				p.gems += (int)a[2];
				return m("payload", m("gems", a[2]), "disableProduct", true);
			}
			return nok("UNKNOWN_ERROR");
		case "claimPromoCode": {
			String code = String.valueOf(in.get("promoCode")).trim().toUpperCase();
			if (!PROMO_GEMS.containsKey(code)) return nok("PROMO_CODE_NOT_FOUND");
			if (!p.promos.add(code)) return nok("PROMO_CODE_ALREADY_USED");
			p.gems += PROMO_GEMS.get(code);
			return m("patch", m(), "payload", m("gems", PROMO_GEMS.get(code)));
		}
		case "clientEvent":
			p.events.add(in.get("eventName") + " " + in.getOrDefault("sku", in.get("tab_name")));
			return m();
		case "updateRemoteConfig":
			p.remoteConfig.putAll(in);
			return m();
		case "startBattleDebug": // the debug dialog's battle: against the bot at once, for a player on the battle socket
			if (Battle.SOCKETS.containsKey(p.id) && Battle.of(p.id) == null) new Battle(new Battle.Seat(p, null, null), new Battle.Seat(null, null, "Bot"), false, false);
			return m();
		case "profile": {
			Player o = PLAYERS.get(String.valueOf(in.get("profileId")));
			if (o == null) return m("userVisibleError", true);
			Map<String, Object> pl = m("_id", o.id, "hash", o.id, "name", o.name, "userTag", o.tag, "level", o.level,
				"trophies", o.trophies, "maxTrophies", o.maxTrophies, "winCount", o.wins, "battleCount", o.battles);
			List<Object> cards = new ArrayList<>(), deck = new ArrayList<>();
			for (String c : o.cards.keySet()) cards.add(o.cardJson(c));
			for (String c : o.deck) if (c != null) deck.add(c);
			pl.put("cards", cards);
			pl.put("deck", deck);
			Guilds.Guild g = Guilds.GUILDS.get(o.guild);
			if (g != null) pl.put("guild", g.json());
			Map<String, Object> r = m("player", pl, "battles", o.history);
			Battle b = Battle.of(o.id);
			if (b != null) r.put("battleRoomId", b.room);
			return r;
		}
		case "getPlayersLeaderboard": {
			List<Player> all = new ArrayList<>(PLAYERS.values());
			all.sort((x, y) -> y.trophies - x.trophies);
			List<Object> rows = new ArrayList<>();
			for (Player o : all) rows.add(m("name", o.name, "trophies", o.trophies, "hash", o.id));
			return rows;
		}
		case "getDuckTVMatch":
			return Battle.duckTv(i(in.get("arena")));
		case "getSeasonInfo":
			return p.season();
		case "updateBattlePassLevelCoolDown":
			if (now >= p.bpCoolDown + coolDownHours * 3600000L) p.bpCoolDown = 0;
			return m("levelCoolDownStart", p.bpCoolDown);
		case "skipNextLevel":
			if (p.gems < 5 || p.bpLevel >= BP_LEVELS - 1 || p.bpCoolDown > 0) return nok("UNKNOWN_ERROR");
			p.gems -= 5;
			p.bpLevel++;
			p.bpCoolDown = now;
			return m("gems", p.gems, "battlePassLevel", p.bpLevel, "battlePassLevelUnto", p.bpLevel, "battlePassProgress", m("trophies", p.bpTrophies),
				"levelCoolDownStart", now);
		case "claimBattlePassLevelRewardFree":
		case "claimBattlePassLevelRewardPaid": {
			boolean paid = path.endsWith("Paid");
			int level = i(in.get("battlePassLevel"));
			Map<String, Object> claimed = paid ? p.bpPaidClaimed : p.bpClaimed;
			if (level > p.bpLevel || (paid && !p.pass) || claimed.containsKey("" + level)) return nok("UNKNOWN_ERROR");
			claimed.put("" + level, true);
			return m("rewardResult", p.grant(reward(level, paid)), paid ? "battlePassPaidClaimed" : "battlePassClaimed", claimed);
		}
		case "claimGoldBankRewards": {
			int coins = p.bankUnclaimed;
			p.coins += coins;
			p.bankClaimed += coins;
			p.bankUnclaimed = 0;
			return m("battlePassGoldBankClaimed", p.bankClaimed, "battlePassGoldBankUnclaimed", 0, "coinsReward", m("coins", coins));
		}
		case "addResourcesDebug":
			p.gems += i(in.get("gems"));
			p.coins += i(in.get("credits"));
			p.trophies += i(in.get("trophies"));
			p.maxTrophies = Math.max(p.maxTrophies, p.trophies);
			return m("update", m("trophies", p.trophies, "maxTrophies", p.maxTrophies, "coins", p.coins, "gems", p.gems));
		case "levelUpDebug":
			p.addExp(expTable(p.level) - p.exp);
			return m("update", p.patch());
		default:
			return Guilds.rest(path, p, in);
		}
	}

	static Player player (String token) {
		if (token == null || token.isEmpty()) return null;
		String uid = token.substring(token.indexOf(':') + 1);
		String[] parts = token.split("\\.", -1);
		if (parts.length == 3) try {
			uid = String.valueOf(JSON.readValue(Base64.getUrlDecoder().decode(parts[1]), Map.class).get("user_id"));
		} catch (Exception e) {
			return null;
		}
		return PLAYERS.computeIfAbsent(uid, Player::new);
	}

	static Map<String, Object> user (Player p) {
		Map<String, Object> deck = new LinkedHashMap<>(), cards = new LinkedHashMap<>();
		for (int s = 0; s < DECK; s++) if (p.deck[s] != null) deck.put("" + s, p.deck[s]);
		for (String c : p.cards.keySet()) cards.put(c, p.cardJson(c));
		Map<String, Object> u = m("_id", p.id, "hash", p.id, "userTag", p.tag, "name", p.name, "level", p.level, "exp", p.exp,
			"coins", p.coins, "gems", p.gems, "trophies", p.trophies, "maxTrophies", p.maxTrophies, "requestTime", p.requestTime,
			"tutorialStep", p.tutorialStep, "tutorialComplete", p.tutorialComplete,
			"offerData", m("timeRemaining", Math.max(1, (p.offersUntil - System.currentTimeMillis()) / 1000f)),
			"chests", p.chestsJson(), "unlockedCharacters", p.heroes, "cards", cards, "deck", deck,
			"passSubscription", p.pass, "battlePassLevel", p.bpLevel, "battlePassLevelCoolDownStart", p.bpCoolDown,
			"battlePassProgress", m("trophies", p.bpTrophies), "battlePassClaimed", p.bpClaimed, "battlePassPaidClaimed", p.bpPaidClaimed,
			"battlePassGoldBankClaimed", p.bankClaimed, "battlePassGoldBankUnclaimed", p.bankUnclaimed, "battlePassFetched", p.bpFetched, "locale", p.locale);
		Guilds.Guild g = Guilds.GUILDS.get(p.guild);
		if (g != null) u.put("guild", g.json());
		return u;
	}

	static final class Chest {
		final String name;
		long openAt; // 0 while locked

		Chest (String name) {
			this.name = name;
		}

		/** The client's price (GameLifecycle.finishNowPriceFromTime): 18 gems per 3 hours left, at least 1. */
		int gemsToFinish () {
			long left = openAt == 0 ? Integer.parseInt(chest(name)[2]) * 1000L : openAt - System.currentTimeMillis();
			return Math.max(1, (int)(left / 1000) * 18 / (3 * 60 * 60));
		}

		Map<String, Object> json () {
			long left = openAt - System.currentTimeMillis();
			return m("name", name, "state", openAt == 0 ? "locked" : left > 0 ? "opening" : "open", "timeRemaining",
				openAt == 0 ? Integer.parseInt(chest(name)[2]) : Math.max(0, left / 1000f));
		}
	}

	static final class Player {
		final String id, tag;
		String name, guild, locale;
		int level, exp, coins = 1000, gems = 100, trophies, maxTrophies, wins, battles, tutorialStep = 8, bpLevel, bpTrophies, bankClaimed, bankUnclaimed;
		boolean tutorialComplete = true, pass, bpFetched;
		long requestTime, bpCoolDown, offersUntil;
		final Map<String, int[]> cards = new LinkedHashMap<>(); // name -> {count, level}
		final String[] deck = new String[DECK];
		final Chest[] chests = new Chest[4];
		final List<Map<String, Object>> offers = new ArrayList<>(), history = new ArrayList<>();
		final Set<String> bought = new HashSet<>(), promos = new HashSet<>(), heroes = new LinkedHashSet<>(List.of(CHARACTERS));
		final List<String> events = new ArrayList<>(); // client events, e.g. "shop_click <sku>", "first_tab_open <tab>"
		final Map<String, Object> remoteConfig = new HashMap<>(); // the client's remote-config values
		final Map<String, Object> bpClaimed = new LinkedHashMap<>(), bpPaidClaimed = new LinkedHashMap<>();

		Player (String id) {
			this.id = id;
			tag = Integer.toString(Math.abs(id.hashCode()), 36).toUpperCase();
			name = ("Player" + tag).substring(0, Math.min(10, tag.length() + 6)); // the client's name field takes 10 characters
			for (int s = 0; s < DECK; s++) card(deck[s] = CARDS[s][0])[0] = 1;
			chests[0] = new Chest(CHESTS[0][0]);
			chests[1] = new Chest(CHESTS[1][0]);
			heroes.remove(LOCKED_HERO);
			if (tutorial) { tutorialComplete = false; tutorialStep = 0; name = "Player"; } // no name chosen yet
		}

		int[] card (String name) {
			return cards.computeIfAbsent(name, n -> new int[2]);
		}

		Map<String, Object> cardJson (String name) {
			return m("name", name, "count", cards.get(name)[0], "level", cards.get(name)[1]);
		}

		Map<String, Object> chestsJson () {
			Map<String, Object> r = new LinkedHashMap<>();
			for (int s = 0; s < 4; s++) if (chests[s] != null) r.put("" + s, chests[s].json());
			return r;
		}

		Map<String, Object> patch () {
			return m("level", level, "exp", exp, "coins", coins, "gems", gems);
		}

		void addExp (int xp) {
			exp += xp;
			while (level < LEVELS - 1 && exp >= expTable(level)) {
				exp -= expTable(level++);
				gems += 10 * level;
			}
		}

		/** Puts a chest in a free slot; false when all four are taken. */
		boolean addChest (String name) {
			for (int s = 0; s < 4; s++) if (chests[s] == null) { chests[s] = new Chest(name); return true; }
			return false;
		}

		/** Coins and cards of an opened chest, added to this player. */
		Map<String, Object> chestRewards (String name) {
			String[] c = chest(name);
			int coins = Integer.parseInt(c[6]) + RND.nextInt(Integer.parseInt(c[7]) - Integer.parseInt(c[6]) + 1);
			Map<String, Object> cards = new LinkedHashMap<>();
			for (int n = Integer.parseInt(c[8]); n > 0; n--) {
				String card = CARDS[RND.nextInt(c[3].equals("common") ? 9 : CARDS.length)][0];
				cards.merge(card, 1, (a, b) -> (int)a + (int)b);
				card(card)[0]++;
			}
			this.coins += coins;
			return m("coins", coins, "cards", cards);
		}

		/** Executes a battle-pass reward here and gives the payload that tells the client. */
		Map<String, Object> grant (Map<String, Object> reward) {
			if (reward.containsKey("coins")) { int n = i(((Map<?, ?>)reward.get("coins")).get("amount")); coins += n; return m("coins", n); }
			if (reward.containsKey("gems")) { int n = i(((Map<?, ?>)reward.get("gems")).get("amount")); gems += n; return m("gems", n); }
			if (reward.containsKey("chest")) {
				String name = String.valueOf(((Map<?, ?>)reward.get("chest")).get("name"));
				return m("chest", m("name", name, "rewards", chestRewards(name)));
			}
			Map<?, ?> c = (Map<?, ?>)reward.get("card");
			card(String.valueOf(c.get("name")))[0] += i(c.get("amount"));
			return m("card", m("name", c.get("name"), "amount", c.get("amount")));
		}

		/** Today's daily deals: three owned cards for coins, renewed once a day. */
		List<Map<String, Object>> offers () {
			if (offersUntil <= System.currentTimeMillis()) {
				offers.clear();
				bought.removeIf(sku -> sku.startsWith("offer."));
				List<String> owned = new ArrayList<>(cards.keySet());
				Collections.shuffle(owned, RND);
				for (String c : owned.subList(0, Math.min(3, owned.size())))
					offers.add(m("type", "Card", "sku", "offer." + c, "name", c, "count", 5, "cost", m("coins", 50 * (rarity(Catalogue.card(c)) + 1))));
				offersUntil = System.currentTimeMillis() + 24 * 3600 * 1000L;
			}
			for (Map<String, Object> o : offers) if (bought.contains(o.get("sku"))) o.put("purchased", offersUntil);
			return offers;
		}

		Map<String, Object> offer (String sku) {
			for (Map<String, Object> o : offers()) if (o.get("sku").equals(sku)) return o;
			return null;
		}

		Map<String, Object> purchase (String sku, boolean store) {
			Map<String, Object> offer = offer(sku);
			if (offer != null) {
				int cost = i(((Map<?, ?>)offer.get("cost")).get("coins"));
				if (bought.contains(sku) || coins < cost) return nok("UNKNOWN_ERROR");
				coins -= cost;
				bought.add(sku);
				card(String.valueOf(offer.get("name")))[0] += i(offer.get("count"));
				return m("payload", m("card", m("name", offer.get("name"), "amount", offer.get("count"))), "cost", offer.get("cost"), "disableProduct", true);
			}
			if (sku.equals(PASS_SKU)) {
				if (!store || pass) return nok("UNKNOWN_ERROR");
				pass = true;
				return m("payload", m("battlePass", true), "cost", m(), "consume", true);
			}
			if (SPECIAL_OFFER[0].equals(sku)) {
				if (!store || !bought.add(sku)) return nok("UNKNOWN_ERROR");
				coins += (int)SPECIAL_OFFER[2];
				gems += (int)SPECIAL_OFFER[3];
				return m("payload", m("payloads", List.of(m("coins", SPECIAL_OFFER[2]), m("gems", SPECIAL_OFFER[3]))), "cost", m(), "consume", true,
					"disableProduct", true);
			}
			for (Object[] g : GEM_PACKS) if (g[0].equals(sku)) {
				if (!store) return nok("UNKNOWN_ERROR");
				gems += (int)g[1];
				return m("payload", m("gems", g[1]), "cost", m(), "consume", true);
			}
			for (Object[] c : COIN_PACKS) if (c[0].equals(sku)) {
				if (gems < (int)c[1]) return nok("UNKNOWN_ERROR");
				gems -= (int)c[1];
				coins += (int)c[2];
				return m("payload", m("coins", c[2]), "cost", m("gems", c[1]));
			}
			for (String[] c : CHESTS) if (sku.equals("chest." + c[0])) {
				int cost = Integer.parseInt(c[9]);
				if (gems < cost) return nok("UNKNOWN_ERROR");
				gems -= cost;
				return m("payload", m("chest", m("name", c[0], "rewards", chestRewards(c[0]))), "cost", m("gems", cost));
			}
			return nok("UNKNOWN_ERROR");
		}

		Map<String, Object> season () {
			boolean reset = season && !bpFetched; // the first look at this season
			bpFetched |= season;
			List<Object> free = new ArrayList<>(), paid = new ArrayList<>();
			for (int l = 0; l < BP_LEVELS; l++) { free.add(reward(l, false)); paid.add(reward(l, true)); }
			return m("seasonName", "Season", "seasonNumber", 1, "seasonNewsTitle", "Season", "seasonNewsDescription", "",
				"seasonResetDate", System.currentTimeMillis() + 30L * 24 * 3600 * 1000, "battlePassRewards", free, "battlePassRewardsPaid", paid,
				"battlePassLevelCoolDown", coolDownHours, "battlePassLevelDefaultPrice", 10, "battlePassLevelSpecialPrice", 20,
				"battlePassLevelSkipPrice", 5, "battlePassGoldBankStepPrice", 10, "battlePassGoldBankStepReward", 50,
				"battlePassGoldBankMaxReward", 500, "battlePassLevelUnto", bpLevel, "battlePassDataFetched", bpFetched, "resetHappened", reset);
		}

		/** A battle's result: trophies, coins, a chest if a slot is free, battle-pass progress. */
		void battleEnded (int trophyDelta, boolean won, int coinsWon) {
			trophies = Math.max(0, trophies + trophyDelta);
			maxTrophies = Math.max(maxTrophies, trophies);
			battles++;
			coins += coinsWon;
			if (won) {
				wins++;
				bpTrophies += trophyDelta;
				while (bpLevel < BP_LEVELS && bpTrophies >= 10 * (bpLevel + 1)) bpLevel++;
				bankUnclaimed = Math.min(500 - bankClaimed, bankUnclaimed + 50);
				addExp(5);
			}
		}
	}

	static Map<String, Object> m (Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) r.put((String)kv[k], kv[k + 1]);
		return r;
	}

	static int i (Object o) {
		return o instanceof Number ? ((Number)o).intValue() : o == null ? 0 : Integer.parseInt(String.valueOf(o));
	}

	static Map<String, Object> nok (String key) {
		return m("status", "nok", "message_key", key);
	}
}
