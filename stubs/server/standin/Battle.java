// Stand-in for the game's battle server (not part of this code): the battle socket (Socket.IO v2,
// header "hash" = ID token), matchmaking against a plain bot or another waiting player, the board
// and its rules, spectating, and the recorded battles that the replay service hands out.
package standin;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.*;
import java.util.concurrent.*;
import java.util.function.IntFunction;

import static standin.Catalogue.*;
import static standin.GameServerStandIn.*;

final class Battle {
	static final Map<String, Map<String, Object>> REPLAYS = new LinkedHashMap<>();
	static final List<Map<String, Object>> DUCK_TV = new ArrayList<>();
	static final Map<String, SocketIOClient> SOCKETS = new HashMap<>();
	static final List<Battle> LIVE = new ArrayList<>();
	static final Map<String, Seat> WAITING = new LinkedHashMap<>();
	static SocketIOServer server;
	static ScheduledExecutorService timer;
	static int ids;

	static final class Seat {
		final String id, name, character, clan;
		final int trophies, level;
		final boolean bot;
		final String[] hand = new String[4];
		final Deque<String> queue = new ArrayDeque<>();
		Map<String, Object> card;
		int score, rage, weapon;
		float energy = 5;
		long energyAt = System.currentTimeMillis();

		Seat (Player p, String character, String botName) {
			bot = p == null;
			id = bot ? "bot-" + ids++ : p.id;
			name = bot ? botName : p.name;
			this.character = Arrays.asList(CHARACTERS).contains(character) ? character : CHARACTERS[RND.nextInt(4)];
			trophies = bot ? RND.nextInt(100) : p.trophies;
			level = bot ? 0 : p.level;
			Guilds.Guild g = bot ? null : Guilds.GUILDS.get(p.guild);
			clan = g == null ? "" : g.name;
			// a bot plays the last (rarest) four cards of the catalogue and four others
			List<String> deck = new ArrayList<>(), others = new ArrayList<>();
			for (String[] c : CARDS) others.add(c[0]);
			Collections.shuffle(others.subList(0, CARDS.length - 4), RND);
			for (int s = 0; s < DECK; s++) deck.add(!bot && p.deck[s] != null ? p.deck[s] : bot ? others.get((s + CARDS.length - 4) % CARDS.length) : CARDS[s][0]);
			Collections.shuffle(deck, RND);
			for (int s = 0; s < 4; s++) hand[s] = deck.get(s);
			queue.addAll(deck.subList(4, deck.size()));
		}

		float energy () {
			return Math.min(10, energy + (System.currentTimeMillis() - energyAt) / 2000f);
		}

		void energy (float e) {
			energy = Math.min(10, e);
			energyAt = System.currentTimeMillis();
		}

		Map<String, Object> json () {
			return m("id", id, "playerId", id, "hash", id, "name", name, "clanName", clan, "trophies", trophies, "score", score, "isBot", bot);
		}
	}

	final String room = "room-" + ids++, hash = UUID.randomUUID().toString();
	final Seat[] seats;
	final int rows = 5, cols = 4, arena;
	final boolean friendly, tutorial, camp; // camp: the training camp, the tutorial's scripted first battle
	int stage, count; // the training camp's chore and its progress
	Map<String, Object> next; // the card the next spawn lays
	final long start = System.currentTimeMillis();
	final List<Object> log = new ArrayList<>();
	final Map<SocketIOClient, Integer> spectators = new HashMap<>();
	@SuppressWarnings("unchecked")
	final Map<String, Object>[][] board = new Map[rows][cols];
	final List<Future<?>> tasks = new ArrayList<>();
	boolean wrap = true, ended;
	String chatMessageId; // a friendly battle's "in progress" chat message

	static void start (int port) {
		server = GameServerStandIn.socketServer(port);
		timer = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "battle-timer"); t.setDaemon(true); return t; });
		server.addConnectListener(cl -> locked(cl, p -> {
			SOCKETS.put(p.id, cl);
			cl.sendEvent("socketConnected", m());
		}));
		server.addDisconnectListener(cl -> locked(cl, p -> {
			for (Battle b : new ArrayList<>(LIVE)) b.spectators.remove(cl);
			// an older socket of a player who has connected again: the queue and the battle are the newer one's
			if (SOCKETS.get(p.id) != cl) return;
			SOCKETS.remove(p.id);
			WAITING.remove(p.id);
			Battle b = of(p.id);
			if (b != null) {
				List<Object> l = new ArrayList<>();
				b.finish(l, b.seat(p.id));
				b.send(l, null, -1);
				for (Seat s : b.seats) if (SOCKETS.containsKey(s.id)) SOCKETS.get(s.id).sendEvent("opponent_disconnected", m());
			}
		}));
		on("ping", (cl, p, d) -> cl.sendEvent("pong", m()));
		on("join", (cl, p, d) -> {
			if (of(p.id) != null || WAITING.containsKey(p.id)) return;
			cl.sendEvent("init", m());
			Seat me = new Seat(p, String.valueOf(d.get("character")), null);
			if (i(d.get("tutorialStep")) < 8 && !p.tutorialComplete) {
				new Battle(me, new Seat(null, CHARACTERS[0], "Dummy"), false, true, i(d.get("tutorialStep")) == 0);
				return;
			}
			for (Seat other : WAITING.values()) {
				WAITING.remove(other.id);
				new Battle(other, me, false, false);
				return;
			}
			WAITING.put(p.id, me);
			timer.schedule(() -> locked(cl, q -> {
				if (WAITING.remove(q.id) != null) new Battle(me, new Seat(null, null, "Bot"), false, false);
			}), 1500, TimeUnit.MILLISECONDS);
		});
		on("cancelBattle", (cl, p, d) -> cl.sendEvent("cancel_battle", m("cancelled", WAITING.remove(p.id) != null)));
		on("move", (cl, p, d) -> {
			Battle b = of(p.id);
			if (b == null || b.ended || !b.move(b.seats[b.seat(p.id)], i(d.get("direction")), d.get("hash"))) cl.sendEvent("move_denied", m());
		});
		on("ability", (cl, p, d) -> {
			Battle b = of(p.id);
			if (b != null) b.ability(b.seats[b.seat(p.id)], i(d.get("slotId")), (Map<?, ?>)d.get("targetPosition"));
			else cl.sendEvent("actions", m("list", List.of(m("RevertSlot", m("slotId", i(d.get("slotId")))))));
		});
		on("leave", (cl, p, d) -> {});
		on("debugTap", (cl, p, d) -> {
			Battle b = of(p.id);
			if (b != null) b.send(new ArrayList<>(List.of(m("DebugTap", m("x", d.get("x"), "y", d.get("y"))))), null, -1);
		});
		on("spectate", (cl, p, d) -> {
			Battle b = room(d.get("room_id"));
			if (b == null) b = of(String.valueOf(d.get("battler_id")));
			if (b != null) b.spectate(cl, Math.max(0, b.seat(String.valueOf(d.get("battler_id")))), true);
		});
		on("getGameMap", (cl, p, d) -> {
			Battle b = room(d.get("room_id"));
			if (b != null) b.spectate(cl, Math.max(0, b.seat(String.valueOf(d.get("playerId")))), false);
		});
		on("stopSpectate", (cl, p, d) -> {
			Battle b = room(d.get("room_id"));
			if (b != null) b.spectators.remove(cl);
		});
		server.start();
	}

	static void stop () {
		timer.shutdownNow(); // first: no bot battle starts while the sockets close
		server.stop();
		synchronized (LOCK) {
			SOCKETS.clear();
			LIVE.clear();
			WAITING.clear();
			DUCK_TV.clear();
		}
	}

	interface Handler {
		void on (SocketIOClient cl, Player p, Map<?, ?> d);
	}

	static void on (String event, Handler h) {
		server.addEventListener(event, Object.class, (cl, d, ack) -> locked(cl, p -> h.on(cl, p, d instanceof Map ? (Map<?, ?>)d : Map.of())));
	}

	static void locked (SocketIOClient cl, java.util.function.Consumer<Player> r) {
		synchronized (LOCK) {
			Player p = player(cl.getHandshakeData().getHttpHeaders().get("hash"));
			if (p != null) r.accept(p);
		}
	}

	static Battle of (String playerId) {
		for (Battle b : LIVE) if (b.seat(playerId) >= 0) return b;
		return null;
	}

	static Battle room (Object room) {
		for (Battle b : LIVE) if (b.room.equals(room)) return b;
		return null;
	}

	static List<Object> duckTv (int arena) {
		List<Object> r = new ArrayList<>();
		for (Map<String, Object> row : DUCK_TV) if (i(row.get("arena")) == arena) r.add(row);
		return r;
	}

	Battle (Seat a, Seat b, boolean friendly, boolean tutorial) {
		this(a, b, friendly, tutorial, false);
	}

	/** Starts a battle: builds the board and sends game_started to the players in it. */
	Battle (Seat a, Seat b, boolean friendly, boolean tutorial, boolean camp) {
		seats = new Seat[] {a, b};
		this.friendly = friendly;
		this.tutorial = tutorial;
		this.camp = camp;
		int arena = 1;
		for (int k = 1; k < ARENAS.length; k++) if (a.trophies >= Integer.parseInt(ARENAS[k][2])) arena = k;
		this.arena = tutorial ? 0 : arena;
		for (int r = 0; r < rows; r++) for (int c = 0; c < cols; c++) board[r][c] = spawn();
		for (int k = 0; k < 2; k++) {
			Seat s = seats[k];
			int hp = s.bot && tutorial ? camp ? 4 : 6 : hp(s.level);
			s.card = m("card", "PlayerCard", "id", "p" + ids++, "playerId", s.id, "name", s.character, "title", s.name,
				"icon", s.bot && tutorial ? DUMMY : "c-char-" + s.character, "hp", camp && !s.bot ? hp - 3 : hp, "maxHP", hp, "dp", dp(s.level));
			// the training camp's heroes come on later: the player, injured, at once; the other one as the last chore's foe
			if (!camp) board[k == 0 ? rows - 1 : 0][k == 0 ? 1 : cols - 2] = s.card;
		}
		LIVE.add(this);
		for (int k = 0; k < 2; k++) if (!seats[k].bot && SOCKETS.containsKey(seats[k].id)) SOCKETS.get(seats[k].id).sendEvent("game_started", view(k, true));
		log.add(m("time", start, "action", m("game_started", view(0, true))));
		if (b.bot && !tutorial) tasks.add(timer.scheduleAtFixedRate(() -> locked(this::botTurn), 3000, 2000, TimeUnit.MILLISECONDS));
		if (camp) {
			a.hand[0] = SWORD_ABILITY[0];
			List<Object> l = new ArrayList<>();
			place(l, 2, 1, item("potion", "Potion", POTION_ICON));
			put(new int[] {3, 1}, a.card);
			l.add(m("SpawnCard", m("target", rc(new int[] {3, 1}), "card", withHand(0))));
			send(l, null, -1);
			return; // the training camp has no time limit (the client shows none)
		}
		tasks.add(timer.schedule(() -> locked(() -> {
			List<Object> l = new ArrayList<>();
			int hp0 = i(a.card.get("hp")), hp1 = i(b.card.get("hp"));
			finish(l, hp0 == hp1 ? -1 : hp0 < hp1 ? 0 : 1);
			send(l, null, -1);
		}), 180, TimeUnit.SECONDS));
	}

	static void locked (Runnable r) {
		synchronized (LOCK) {
			r.run();
		}
	}

	int seat (String id) {
		return seats[0].id.equals(id) ? 0 : seats[1].id.equals(id) ? 1 : -1;
	}

	Map<String, Object> view (int k, boolean first) {
		List<Object> map = new ArrayList<>();
		for (Map<String, Object>[] row : board) {
			List<Object> cells = new ArrayList<>();
			for (Map<String, Object> cell : row) {
				Map<String, Object> c = new LinkedHashMap<>(cell);
				if (cell == seats[k].card) {
					Map<String, Object> hand = new LinkedHashMap<>();
					for (int s = 0; s < 4; s++) hand.put("" + s, cardDef(seats[k].hand[s]));
					c.put("hand", hand);
					c.put("energy", seats[k].energy());
				}
				cells.add(c);
			}
			map.add(cells);
		}
		return m("rows", rows, "cols", cols, "energySpeedMultiplier", 1, "reverseFor", seats[1].id, "disableWrap", !wrap,
			"character", seats[k].character, "firstBattle", first, "battleStartTime", start,
			"players", List.of(seats[k].json(), seats[1 - k].json()), "gameMap", map);
	}

	void spectate (SocketIOClient cl, int k, boolean first) {
		spectators.put(cl, k);
		Map<String, Object> v = view(k, first);
		v.put("spectatorMode", true);
		v.put("room_id", room);
		cl.sendEvent("game_started", v);
	}

	/** Sends a batch to both players and the spectators (each from its own side) and records it. */
	@SuppressWarnings("unchecked")
	void send (List<Object> list, Object moveHash, int mover) {
		for (int k = 0; k < 2; k++) {
			SocketIOClient cl = SOCKETS.get(seats[k].id);
			if (seats[k].bot || cl == null) continue;
			Map<String, Object> batch = m("list", side(list, k));
			if (k == mover && moveHash != null) batch.put("hash", moveHash);
			cl.sendEvent("actions", batch);
		}
		spectators.forEach((cl, k) -> cl.sendEvent("actions", m("list", side(list, k))));
		log.add(m("time", System.currentTimeMillis(), "action", m("actions", m("list", side(list, 0)))));
	}

	@SuppressWarnings("unchecked")
	static List<Object> side (List<Object> list, int k) {
		List<Object> r = new ArrayList<>();
		for (Object o : list) r.add(o instanceof IntFunction ? ((IntFunction<Object>)o).apply(k) : o);
		return r;
	}

	Map<String, Object> spawn () {
		if (next != null) {
			Map<String, Object> n = next;
			next = null;
			return n;
		}
		int r = camp ? 0 : RND.nextInt(10);
		String id = "c" + ids++;
		if (r < 5) return m("card", "EmptyCard", "id", id, "name", "empty");
		if (r < 8) {
			int hp = 2 + RND.nextInt(4);
			Map<String, Object> c = m("card", "NPCCard", "id", id, "name", NPC, "title", "Bear", "icon", NPC_ICON, "hp", hp, "maxHP", hp, "dp", 1 + RND.nextInt(2));
			if (r == 7) c.put("stats", m("cooldown", 10));
			return c;
		}
		return r == 8 ? m("card", "ItemCard", "id", id, "name", "potion", "title", "Potion", "icon", POTION_ICON)
			: m("card", "ItemCard", "id", id, "name", "sword", "title", "Sword", "icon", SWORD_ICON);
	}

	int[] pos (Map<String, Object> card) {
		for (int r = 0; r < rows; r++) for (int c = 0; c < cols; c++) if (board[r][c] == card) return new int[] {r, c};
		return null;
	}

	static Map<String, Object> rc (int[] p) {
		return m("r", p[0], "c", p[1]);
	}

	void put (int[] p, Map<String, Object> card) {
		board[p[0]][p[1]] = card;
	}

	Map<String, Object> at (int[] p) {
		return board[p[0]][p[1]];
	}

	/** Moves a hero one tile: onto an empty tile or an item, or attacks the card it meets. */
	boolean move (Seat s, int dir, Object moveHash) {
		int[] from = pos(s.card);
		int[] to = {from[0] + (dir == 1 ? 1 : dir == 3 ? -1 : 0), from[1] + (dir == 0 ? 1 : dir == 2 ? -1 : 0)};
		if (!wrap && (to[0] < 0 || to[0] >= rows || to[1] < 0 || to[1] >= cols)) return false;
		to[0] = (to[0] + rows) % rows;
		to[1] = (to[1] + cols) % cols;
		List<Object> l = new ArrayList<>();
		Map<String, Object> t = at(to);
		String kind = (String)t.get("card");
		if (kind.equals("PlayerCard") || kind.equals("NPCCard")) attack(l, s, from, to);
		else {
			if (kind.equals("ItemCard")) l.add(m("CardConsumed", m("from", s.id, "consumed", t.get("name"))));
			l.add(m("MoveCardToTile", m("from", rc(from), "to", rc(to))));
			put(to, s.card);
			Map<String, Object> e = spawn();
			put(from, e);
			l.add(m("SpawnCard", m("target", rc(from), "card", e)));
			if ("potion".equals(t.get("name")) || SPINACH.equals(t.get("name"))) {
				s.card.put("hp", Math.min(i(s.card.get("maxHP")), i(s.card.get("hp")) + 3));
				l.add(m("Improve", m("target", rc(to), "hp", s.card.get("hp"), "maxHP", s.card.get("maxHP"))));
				s.energy(s.energy() + 1);
				l.add(m("SyncEnergy", m("playerId", s.id, "energy", s.energy())));
			} else if ("sword".equals(t.get("name"))) arm(l, s, to);
			if (camp && kind.equals("ItemCard")) camp(l, (String)t.get("name"));
		}
		if (s.rage > 0 && --s.rage == 0) {
			s.card.put("dp", i(s.card.get("dp")) - 2);
			l.add(m("RemoveBuff", m("buff", BUFF, "card", s.card.get("id"))));
		}
		if (!tutorial && RND.nextInt(3) == 0) heal(l);
		end(l);
		send(l, moveHash, seat(s.id));
		return true;
	}

	void attack (List<Object> l, Seat s, int[] from, int[] to) {
		Map<String, Object> t = at(to);
		int dp = i(s.card.get("dp"));
		l.add(m("Attack", m("from", rc(from), "to", rc(to), "type", "melee", "expectedDamage", dp)));
		if (!tutorial && RND.nextInt(10) == 0) l.add(m("MissAttack", m("target", rc(to))));
		else if (damage(l, to, dp)) {
			s.score++;
			l.add(m("UpdateScore", m("playerOneScore", seats[0].score, "playerTwoScore", seats[1].score, "playerOneHash", seats[0].id)));
			s.energy(s.energy() + 1);
			l.add(m("UpdateEnergy", m("energy", (int)s.energy(), "cardId", s.card.get("id"))));
		}
		if (s.weapon > 0 && --s.weapon == 0) {
			s.card.put("dp", dp - 2);
			s.card.remove("weapon");
			l.add(m("WeaponUpdate", m("target", rc(from), "dp", dp - 2)));
		}
		if (at(to) == t && t.get("card").equals("NPCCard") && i(t.get("dp")) > 0) {
			if (t.containsKey("stats")) l.add(m("ResetTerminationTimer", m("target", rc(to))));
			l.add(m("AddAggro", m("row", to[0], "col", to[1])));
			l.add(m("Attack", m("from", rc(to), "to", rc(from), "type", "melee", "expectedDamage", t.get("dp"))));
			damage(l, from, i(t.get("dp")));
			l.add(m("RemoveAggro", m("row", to[0], "col", to[1])));
		}
	}

	/** Damages the card on a tile; a slain NPC is removed and a new card spawns there. */
	boolean damage (List<Object> l, int[] p, int dmg) {
		Map<String, Object> c = at(p);
		if (!c.get("card").equals("NPCCard") && !c.get("card").equals("PlayerCard")) return false;
		int hp = Math.max(0, i(c.get("hp")) - dmg);
		c.put("hp", hp);
		l.add(m("DamageCard", m("target", rc(p), "dmg", dmg, "hp", hp)));
		if (hp > 0 || c.get("card").equals("PlayerCard")) return false;
		l.add(m("RemoveCard", m("r", p[0], "c", p[1])));
		if (camp) camp(l, (String)c.get("name"));
		Map<String, Object> e = spawn();
		put(p, e);
		l.add(m("SpawnCard", m("target", rc(p), "card", e)));
		return true;
	}

	/** The training camp's script (TrainingCampOne's chores): reaching one chore's goal lays out the next one's cards. */
	void camp (List<Object> l, String done) {
		switch (stage) {
		case 0: // the potion -> three food cards
			if (!done.equals("potion")) return;
			place(l, 3, 1, item(SPINACH, "Spinach", POTION_ICON));
			place(l, 1, 1, item("potion", "Potion", POTION_ICON));
			place(l, 2, 0, item(SPINACH, "Spinach", POTION_ICON));
			break;
		case 1: // three food cards -> the dummy on (2,2)
			if (!(done.equals("potion") || done.equals(SPINACH)) || ++count < 3) return;
			place(l, 2, 2, npc(DUMMY_NPC, "Dummy", DUMMY, 2, 0));
			break;
		case 2: // the dummy -> a sword where it stood
			if (!done.equals(DUMMY_NPC)) return;
			next = item("sword", "Sword", SWORD_ICON);
			break;
		case 3: // the sword -> three worms
			if (!done.equals("sword")) return;
			for (int[] p : new int[][] {{1, 2}, {3, 2}, {2, 3}}) place(l, p[0], p[1], npc(WORM_NPC, "Neeble", NPC_ICON, 2, 1));
			break;
		case 4: // three worms -> the foe where the last one was
			if (!done.equals(WORM_NPC) || ++count < 3) return;
			next = seats[1].card;
			break;
		default:
			return;
		}
		stage++;
		count = 0;
	}

	/** Lays a card on this tile, or on the first empty one if it is taken. */
	void place (List<Object> l, int r, int c, Map<String, Object> card) {
		int[] p = {r, c};
		for (int k = 0; !at(p).get("card").equals("EmptyCard"); k++) p = new int[] {k / cols, k % cols};
		put(p, card);
		l.add(m("SpawnCard", m("target", rc(p), "card", card)));
	}

	static Map<String, Object> item (String name, String title, String icon) {
		return m("card", "ItemCard", "id", "c" + ids++, "name", name, "title", title, "icon", icon);
	}

	static Map<String, Object> npc (String name, String title, String icon, int hp, int dp) {
		return m("card", "NPCCard", "id", "c" + ids++, "name", name, "title", title, "icon", icon, "hp", hp, "maxHP", hp, "dp", dp);
	}

	/** A player's hero card with the hand and energy only its owner sees. */
	Map<String, Object> withHand (int k) {
		Map<String, Object> c = new LinkedHashMap<>(seats[k].card), hand = new LinkedHashMap<>();
		for (int s = 0; s < 4; s++) hand.put("" + s, cardDef(seats[k].hand[s]));
		c.put("hand", hand);
		c.put("energy", seats[k].energy());
		return c;
	}

	void heal (List<Object> l) {
		for (int r = 0; r < rows; r++) for (int c = 0; c < cols; c++) {
			Map<String, Object> n = board[r][c];
			if (n.get("card").equals("NPCCard") && i(n.get("hp")) < i(n.get("maxHP"))) {
				n.put("hp", i(n.get("hp")) + 1);
				l.add(m("HealNPC", m("targetTile", m("r", r, "c", c), "prevHP", i(n.get("hp")) - 1, "newHP", n.get("hp"))));
				return;
			}
		}
	}

	void arm (List<Object> l, Seat s, int[] p) {
		if (s.weapon == 0) s.card.put("dp", i(s.card.get("dp")) + 2);
		s.weapon = 3;
		Map<String, Object> w = m("name", "sword", "dp", 2, "durability", 3, "type", "melee");
		s.card.put("weapon", w);
		l.add(m("WeaponUpdate", m("target", rc(p), "dp", s.card.get("dp"), "weapon", w)));
	}

	/** Plays a hand card: its effect, then the next card of the deck cycle into that slot. */
	void ability (Seat s, int slot, Map<?, ?> targetPosition) {
		String name = s.hand[slot];
		int cost = Integer.parseInt(card(name)[2]);
		if (ended || s.energy() < cost) {
			Map<String, Object> revert = m("list", List.of(m("RevertSlot", m("slotId", slot))));
			if (SOCKETS.containsKey(s.id)) SOCKETS.get(s.id).sendEvent("actions", revert);
			if (seat(s.id) == 0) log.add(m("time", System.currentTimeMillis(), "action", m("actions", revert)));
			return;
		}
		s.energy(s.energy() - cost);
		int[] me = pos(s.card), op = pos(seats[1 - seat(s.id)].card);
		int[] target = targetPosition == null ? op : new int[] {i(targetPosition.get("r")), i(targetPosition.get("c"))};
		List<Object> l = new ArrayList<>();
		l.add(m("AbilityUsed", m("card", name, "playerId", s.id, "target", rc(target))));
		switch (name) {
		case "fireball":
			l.add(m("RangeShoot", m("from", rc(me), "target", rc(op), "dmg", 3, "effect", SHOT)));
			damage(l, op, 3);
			break;
		case "bless":
		case "potion":
			if (name.equals("potion")) l.add(m("DrinkPotion", m()));
			else s.card.put("maxHP", i(s.card.get("maxHP")) + 2);
			s.card.put("hp", Math.min(i(s.card.get("maxHP")), i(s.card.get("hp")) + (name.equals("potion") ? 4 : 2)));
			l.add(m("Improve", m("target", rc(me), "hp", s.card.get("hp"), "maxHP", s.card.get("maxHP"))));
			break;
		case "row-smash":
		case "quake":
			boolean row = name.equals("row-smash");
			l.add(m(row ? "RowSmash" : "ColSmash", m("target", rc(me))));
			for (int k = 0; k < (row ? cols : rows); k++) {
				int[] p = row ? new int[] {me[0], k} : new int[] {k, me[1]};
				if (at(p) != s.card) damage(l, p, 2);
			}
			break;
		case "warp":
			wrap = !wrap;
			l.add(m("SetWrapStatus", m("isWrap", wrap)));
			break;
		case "sword":
		case "sword-ability":
			arm(l, s, me);
			break;
		case "swap":
			if (Arrays.equals(target, me)) target = op;
			Map<String, Object> other = at(target);
			put(target, s.card);
			put(me, other);
			l.add(m("SwapCards", m("from", rc(me), "target", rc(target), "effect", SWAP)));
			break;
		case "rage":
			if (s.rage == 0) s.card.put("dp", i(s.card.get("dp")) + 2);
			s.rage = 3;
			l.add(m("AddBuff", m("target", rc(me), "buff", BUFF, "duration", 10)));
			break;
		case "scarecrow":
			l.add(m("EvilScareCrow", m("target", rc(op))));
			damage(l, op, 2);
			break;
		case "shuffle":
			for (int r = 0; r < rows; r++) for (int c = 0; c < cols; c++) if (!board[r][c].get("card").equals("PlayerCard")) board[r][c] = spawn();
			l.add(m("MapClear", m()));
			l.add((IntFunction<Object>)k -> m("MapReload", view(k, false)));
			break;
		case "bomb":
			l.add(m("PlayEffect", m("name", BOMB, "location", rc(target), "duration", 1)));
			for (int[] d : new int[][] {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
				int[] p = {(target[0] + d[0] + rows) % rows, (target[1] + d[1] + cols) % cols};
				if (at(p) != s.card) damage(l, p, 3);
			}
			break;
		}
		s.queue.add(name);
		s.hand[slot] = s.queue.poll();
		l.add(m("RemoveCardFromHand", m("playerId", s.id, "slotId", slot)));
		l.add(m("CardDraw", m("playerId", s.id, "slotId", slot, "card", cardDef(s.hand[slot]), "energySync", s.energy())));
		end(l);
		send(l, null, -1);
	}

	/** The bot plays a card now and then, else steps towards the other hero. */
	void botTurn () {
		if (ended) return;
		Seat bot = seats[1];
		for (int slot = 0; slot < 4; slot++)
			if (RND.nextInt(4) == 0 && bot.energy() >= Integer.parseInt(card(bot.hand[slot])[2])) {
				ability(bot, slot, null);
				return;
			}
		int[] me = pos(bot.card), op = pos(seats[0].card);
		int dir = RND.nextInt(4);
		if (RND.nextInt(3) > 0) dir = me[0] != op[0] ? (op[0] > me[0] ? 1 : 3) : (op[1] > me[1] ? 0 : 2);
		move(bot, dir, null);
	}

	void end (List<Object> l) {
		for (int k = 0; k < 2; k++) if (!ended && i(seats[k].card.get("hp")) <= 0) finish(l, k);
	}

	/** Ends the battle (loser -1 = tie): results per player, the replay and Duck TV record. */
	void finish (List<Object> l, int loser) {
		if (ended) return;
		ended = true;
		for (Future<?> f : tasks) f.cancel(false);
		LIVE.remove(this);
		if (loser >= 0) l.add(m("PlayerTerminated", m("target", rc(pos(seats[loser].card)))));
		int delta = friendly || tutorial ? 0 : 30;
		Map<String, Object> trophies = m(seats[0].id, loser < 0 ? 0 : loser == 0 ? -delta : delta, seats[1].id, loser < 0 ? 0 : loser == 1 ? -delta : delta);
		Object[] ends = new Object[2];
		for (int k = 0; k < 2; k++) {
			boolean won = loser == 1 - k;
			Map<String, Object> e = m("trophies", trophies, "tie", loser < 0, "coins", won && !friendly && !tutorial ? 20 : 0);
			if (loser >= 0) e.put("lostPlayer", seats[loser].id);
			Player p = PLAYERS.get(seats[k].id);
			if (won && !friendly && !tutorial) {
				String chest = CHESTS[RND.nextInt(4) == 0 ? 1 : 0][0];
				if (seats[k].bot || p.addChest(chest)) e.put("chest", chest);
				else e.put("chestFull", true);
			}
			int free = p == null ? -1 : Arrays.asList(p.chests).indexOf(null);
			if (won && tutorial && !camp && free >= 0) { // the tutorial's later battles win a chest open at once, that the next chapter opens
				p.chests[free] = new Chest(CHESTS[0][0]);
				p.chests[free].openAt = System.currentTimeMillis();
				e.put("chest", CHESTS[0][0]);
			}
			ends[k] = m("BattleEnded", e);
			if (p == null) continue;
			p.battleEnded(i(trophies.get(p.id)), won, i(e.get("coins")));
			// the result is player one's: the client turns it to the viewer's side
			p.history.add(0, m("result", loser == 1 ? 1 : loser < 0 ? 0 : -1, "battleHash", hash,
				"playerOne", m("name", seats[0].name, "clan", seats[0].clan, "hash", seats[0].id), "playerTwo", m("name", seats[1].name, "clan", seats[1].clan, "hash", seats[1].id)));
		}
		l.add((IntFunction<Object>)k -> ends[k]);
		REPLAYS.put(hash, m("arenaIndex", arena, "log", log));
		List<List<Object>> decks = List.of(new ArrayList<>(), new ArrayList<>());
		for (int k = 0; k < 2; k++) {
			Player p = PLAYERS.get(seats[k].id);
			List<String> deck = new ArrayList<>(List.of(seats[k].hand));
			deck.addAll(seats[k].queue);
			for (String c : deck) decks.get(k).add(m("name", c, "level", p == null || !p.cards.containsKey(c) ? 0 : p.cards.get(c)[1]));
		}
		DUCK_TV.add(0, m("battleHash", hash, "playerOne", m("name", seats[0].name, "clan", seats[0].clan), "playerTwo", m("name", seats[1].name, "clan", seats[1].clan),
			"playerOneDeck", decks.get(0), "playerTwoDeck", decks.get(1), "arena", arena));
		if (chatMessageId != null) Guilds.friendlyEnded(this, loser);
	}
}
