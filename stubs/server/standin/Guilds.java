// Stand-in for the game's guild server (not part of this code): the guild REST paths and the guild
// chat socket (Socket.IO v2, header "hash" = ID token): history, messages, card requests and
// donations, join requests, friendly battle offers.
package standin;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.*;

import static standin.Catalogue.*;
import static standin.GameServerStandIn.*;

final class Guilds {
	static final Map<String, Guild> GUILDS = new LinkedHashMap<>();
	static final List<String> ROLES = List.of("Member", "Moderator", "Admin");
	static SocketIOServer server;
	static int ids;

	static final class Guild {
		final String id = "g" + ids++;
		String name, description, type, badge;
		int requiredRank;
		final Map<String, String> members = new LinkedHashMap<>(); // player id -> role
		final Map<String, Map<String, Object>> requests = new LinkedHashMap<>();
		final List<Map<String, Object>> messages = new ArrayList<>();

		int trophies () {
			int t = 0;
			for (String id : members.keySet()) t += PLAYERS.get(id).trophies;
			return t;
		}

		Map<String, Object> json () {
			List<Object> ms = new ArrayList<>(), rs = new ArrayList<>();
			members.forEach((id, role) -> {
				Player p = PLAYERS.get(id);
				ms.add(m("memberid", id, "name", p.name, "hash", id, "trophies", p.trophies, "role", role, "level", p.level));
			});
			requests.forEach((id, r) -> {
				Player p = PLAYERS.get(id);
				rs.add(m("userid", id, "userId", id, "name", p.name, "hash", id, "trophies", p.trophies, "message", r.get("message"), "time", r.get("time")));
			});
			return m("_id", id, "name", name, "description", description, "type", type, "trophies", trophies(), "badge", badge,
				"requiredRank", requiredRank, "members", ms, "requests", rs);
		}

		void post (Map<String, Object> msg) {
			msg.putIfAbsent("_id", "m" + ids++);
			msg.put("time", System.currentTimeMillis());
			messages.add(msg);
			server.getRoomOperations(id).sendEvent("messageSent", msg);
		}

		void system (String type, Object... kv) {
			Map<String, Object> msg = m(kv);
			msg.put("type", "SystemMessageBubble");
			msg.put("systemMessageType", type);
			post(msg);
		}

		Map<String, Object> message (Object id) {
			for (Map<String, Object> msg : messages) if (msg.get("_id").equals(id)) return msg;
			return null;
		}

		void remove (Map<String, Object> msg) {
			messages.remove(msg);
			server.getRoomOperations(id).sendEvent("chatMessageRemoved", m("id", msg.get("_id")));
		}
	}

	static Object rest (String path, Player p, Map<String, Object> in) {
		Guild own = GUILDS.get(p.guild), g = GUILDS.get(String.valueOf(in.getOrDefault("guildId", in.get("id"))));
		int rank = own == null ? -1 : ROLES.indexOf(own.members.get(p.id));
		String member = String.valueOf(in.getOrDefault("memberid", in.get("userId")));
		switch (path) {
		case "searchGuild": {
			List<Object> r = new ArrayList<>();
			for (Guild x : GUILDS.values())
				if (x.name.toLowerCase().contains(String.valueOf(in.getOrDefault("name", "")).toLowerCase()))
					r.add(m("_id", x.id, "name", x.name, "members", x.members.size(), "trophies", x.trophies()));
			return r;
		}
		case "getGuild":
			return g == null ? nok("UNKNOWN_ERROR") : g.json();
		case "getOwnGuild":
			return own == null ? nok("NO_CLAN") : own.json();
		case "createGuild":
		case "updateGuild": {
			String name = String.valueOf(in.get("name")).trim();
			if (name.isEmpty()) return nok("MISSING_GUILD_NAME");
			for (Guild x : GUILDS.values()) if (x != own && x.name.equalsIgnoreCase(name)) return nok("UNKNOWN_ERROR");
			boolean create = path.equals("createGuild");
			if (create ? own != null || p.coins < GUILD_COST : rank < 1) return nok("UNKNOWN_ERROR");
			if (create) {
				own = new Guild();
				GUILDS.put(own.id, own);
				own.members.put(p.id, "Admin");
				p.guild = own.id;
				p.coins -= GUILD_COST;
			}
			own.name = name;
			own.description = String.valueOf(in.getOrDefault("description", ""));
			own.type = "closed".equals(in.get("type")) ? "closed" : "open";
			own.badge = String.valueOf(in.getOrDefault("badge", "osmbadge"));
			own.requiredRank = i(in.get("requiredRank"));
			return create ? m("patch", m("coins", p.coins), "guild", own.json()) : own.json();
		}
		case "joinGuild":
			if (g == null || own != null || !g.type.equals("open")) return nok("UNKNOWN_ERROR");
			g.members.put(p.id, "Member");
			p.guild = g.id;
			g.system("guildJoin", "userName", p.name);
			return m();
		case "guildJoinRequest":
			if (g == null || own != null) return nok("UNKNOWN_ERROR");
			g.requests.put(p.id, m("message", String.valueOf(in.get("message")), "time", System.currentTimeMillis()));
			g.post(m("type", "JoinRequestMessageBubble", "userId", p.id, "name", p.name, "message", in.get("message")));
			return m();
		case "leaveGuild":
			if (own == null) return nok("NO_CLAN");
			own.members.remove(p.id);
			p.guild = null;
			if (own.members.isEmpty()) GUILDS.remove(own.id);
			else {
				if (!own.members.containsValue("Admin")) own.members.replace(own.members.keySet().iterator().next(), "Admin");
				own.system("guildLeft", "userName", p.name);
			}
			return m();
		case "acceptJoinRequest":
		case "declineJoinRequest": {
			Player o = PLAYERS.get(member);
			if (rank < 1 || own.requests.remove(member) == null) return nok("UNKNOWN_ERROR");
			if (path.startsWith("accept") && o.guild == null) {
				own.members.put(member, "Member");
				o.guild = own.id;
				own.system("requestAccepted", "requestUserName", o.name, "userName", p.name);
			}
			return m();
		}
		case "kickMember":
		case "roleChange": {
			Player o = PLAYERS.get(member);
			if (rank < 1 || o == null || !own.members.containsKey(member) || ROLES.indexOf(own.members.get(member)) >= rank) return nok("UNKNOWN_ERROR");
			if (path.equals("kickMember")) {
				own.members.remove(member);
				o.guild = null;
				own.system("kick", "userId", member, "userName", o.name, "kickerName", p.name);
				// the kicked player's chat connection ends with its membership; its client connects again on its next clan
				for (SocketIOClient cl : server.getRoomOperations(own.id).getClients()) if (member.equals(player(cl).id)) cl.disconnect();
				return m();
			}
			String role = String.valueOf(in.get("role"));
			if (ROLES.indexOf(role) < 0 || ROLES.indexOf(role) > rank) return nok("UNKNOWN_ERROR");
			boolean up = ROLES.indexOf(role) > ROLES.indexOf(own.members.put(member, role));
			own.system(up ? "changerolePromote" : "changeroleDemote", "userName", o.name, "newRole", role, "changerName", p.name);
			return m();
		}
		case "sendCardRequest": {
			String card = String.valueOf(in.get("cardName"));
			if (own == null || !p.cards.containsKey(card)) return nok("UNKNOWN_ERROR");
			p.requestTime = System.currentTimeMillis();
			own.post(m("type", "CardRequestMessageBubble", "card", card, "user", p.id, "userId", p.id, "name", p.name, "progress", 0, "amount", i(in.get("amount"))));
			return m();
		}
		case "donateCard":
		case "claimDonations": {
			Map<String, Object> msg = own == null ? null : own.message(in.get("cardRequestId"));
			if (msg == null) return nok("UNKNOWN_ERROR");
			int[] c = p.cards.get(String.valueOf(msg.get("card")));
			int progress = i(msg.get("progress"));
			if (path.equals("claimDonations")) {
				if (!msg.get("user").equals(p.id)) return nok("UNKNOWN_ERROR");
				p.card(String.valueOf(msg.get("card")))[0] += progress;
				own.remove(msg);
				return m();
			}
			if (msg.get("user").equals(p.id) || c == null || c[0] < 1 || progress >= i(msg.get("amount"))) return nok("NOT_ENOUGH_CARDS");
			c[0]--;
			p.coins += 5;
			msg.put("progress", progress + 1);
			server.getRoomOperations(own.id).sendEvent("chatMessageUpdated", m("_id", msg.get("_id"), "progress", progress + 1, "amount", msg.get("amount")));
			return m();
		}
		default:
			return nok("UNKNOWN_ERROR");
		}
	}

	static void start (int port) {
		server = GameServerStandIn.socketServer(port);
		server.addConnectListener(cl -> on(cl, null, (p, g, d) -> cl.sendEvent("chatConnected", m())));
		server.addDisconnectListener(cl -> on(cl, null, (p, g, d) -> left(cl, p)));
		on("leaveGuildChat", (cl, p, g, d) -> left(cl, p));
		on("joinGuildChat", (cl, p, g, d) -> {
			cl.joinRoom(g.id);
			List<Object> members = new ArrayList<>();
			Set<String> online = new HashSet<>();
			for (SocketIOClient o : server.getRoomOperations(g.id).getClients()) online.add(player(o).id);
			for (String id : g.members.keySet())
				members.add(m("_id", id, "userId", id, "name", PLAYERS.get(id).name, "level", PLAYERS.get(id).level, "online", online.contains(id)));
			cl.sendEvent("joinChatResponse", m("members", members, "messages", g.messages.subList(Math.max(0, g.messages.size() - 50), g.messages.size())));
			server.getRoomOperations(g.id).sendEvent("userJoinedChat", m("_id", p.id, "userId", p.id, "name", p.name, "level", p.level));
		});
		on("messageGuildChat", (cl, p, g, d) -> g.post(m("type", "TextMessageBubble", "message", String.valueOf(d.get("message")),
			"userId", p.id, "name", p.name, "level", p.level, "role", g.members.get(p.id))));
		on("sendFriendlyBattleMessage", (cl, p, g, d) -> g.post(m("type", "FriendlyBattleMessageBubble", "userId", p.id, "name", p.name, "character", d.get("character"))));
		on("cancelFriendlyBattleMessage", (cl, p, g, d) -> {
			Map<String, Object> msg = g.message(d.get("chatMessageId"));
			if (msg != null && p.id.equals(msg.get("userId"))) g.remove(msg);
		});
		on("joinFriendlyBattle", (cl, p, g, d) -> {
			Map<String, Object> msg = g.message(d.get("chatMessageId"));
			Player o = msg == null ? null : PLAYERS.get(String.valueOf(msg.get("userId")));
			if (o == null || o == p || !Battle.SOCKETS.containsKey(o.id) || !Battle.SOCKETS.containsKey(p.id) || Battle.of(o.id) != null || Battle.of(p.id) != null) return;
			g.remove(msg);
			Battle b = new Battle(new Battle.Seat(o, String.valueOf(msg.get("character")), null), new Battle.Seat(p, String.valueOf(d.get("character")), null), true, false);
			Map<String, Object> now = m("type", "FriendlyBattleInProgressMessageBubble", "playerOneName", o.name, "playerTwoName", p.name,
				"playerOneId", o.id, "playerTwoId", p.id, "roomId", b.room);
			g.post(now);
			b.chatMessageId = String.valueOf(now.get("_id"));
		});
		server.start();
	}

	static void stop () {
		server.stop();
	}

	/** A friendly battle ended: its "in progress" message gives way to the result. */
	static void friendlyEnded (Battle b, int loser) {
		for (Guild g : GUILDS.values()) {
			Map<String, Object> msg = g.message(b.chatMessageId);
			if (msg == null) continue;
			g.remove(msg);
			Battle.Seat one = b.seats[loser == 0 ? 1 : 0], two = b.seats[loser == 0 ? 0 : 1];
			g.post(m("type", "FinishedFriendlyBattleMessageBubble", "tie", loser < 0, "playerOneName", one.name, "playerTwoName", two.name, "battleHash", b.hash));
		}
	}

	static void left (SocketIOClient cl, Player p) {
		Guild g = GUILDS.get(p.guild);
		for (String room : new ArrayList<>(cl.getAllRooms())) cl.leaveRoom(room);
		if (g != null) server.getRoomOperations(g.id).sendEvent("userLeftChat", m("_id", p.id, "userId", p.id, "name", p.name, "level", p.level));
	}

	interface Handler {
		void on (SocketIOClient cl, Player p, Guild g, Map<?, ?> d);
	}

	interface Body {
		void run (Player p, Guild g, Map<?, ?> d);
	}

	static Player player (SocketIOClient cl) {
		return GameServerStandIn.player(cl.getHandshakeData().getHttpHeaders().get("hash"));
	}

	static void on (SocketIOClient cl, Map<?, ?> d, Body b) {
		synchronized (LOCK) {
			Player p = player(cl);
			if (p != null) b.run(p, GUILDS.get(p.guild), d);
		}
	}

	static void on (String event, Handler h) {
		server.addEventListener(event, Object.class, (cl, d, ack) -> on(cl, d instanceof Map ? (Map<?, ?>)d : Map.of(), (p, g, m) -> {
			if (g != null) h.on(cl, p, g, m);
		}));
	}
}
