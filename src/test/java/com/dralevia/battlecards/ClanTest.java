/*
 * Drives the game's clan features end to end while other players act directly on the game server:
 * REST calls on port 3000 authenticated by an unsigned JWT in the auth-token header, and socket.io
 * clients on ports 4444 (guild chat) and 5555 (battle) authenticated by a hash header. The tests
 * run in name order on one started game and build on each other: the rival's open clan Rivals from
 * the first test, the player's own clan made in the fourth, and the static chat client opened in
 * the eighth and reused by the last two. Widgets without getters are reached by reflection and a
 * recursive search of the actor tree, and each step waits with framesUntil until the screen or the
 * server shows the expected result.
 */
package com.dralevia.battlecards;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.ui.cards.MainCardWidget;
import com.dralevia.battlecards.ui.pages.MainMenu;
import com.dralevia.battlecards.ui.widgets.MainTabBox;
import com.dralevia.battlecards.ui.widgets.clans.PlayerRowWidget;
import com.google.firebase.auth.FirebaseAuth;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.engineio.client.Transport;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Clans as the player runs them, with other players ("rival", "third") acting as plain
 * REST and socket.io clients of the stand-in, each with its own token.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // GameTest's annotation is not inherited (JUnit's is not @Inherited)
public class ClanTest extends GameTest {
    /**
     * Server host: the BATTLECARDS_SERVER system property, else the environment variable of that
     * name, else localhost.
     */
    static final String HOST = System.getProperty("BATTLECARDS_SERVER", System.getenv("BATTLECARDS_SERVER") == null ? "localhost" : System.getenv("BATTLECARDS_SERVER"));
    /**
     * The rival's guild chat client, opened in h_chatWithAnotherMember and reused by the card
     * request and friendly battle tests; the last test disconnects it.
     */
    static Client chat;

    /** The unsigned JWT the Firebase stand-in makes, for the player of this uid. */
    static String token(String uid) {
        // Header {"alg":"none","typ":"JWT"} and a payload with user_id and an exp one hour ahead
        // (current seconds + 3600), each base64url-encoded without padding; the trailing dot
        // leaves the signature empty.
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        return b.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
            + b.encodeToString(("{\"user_id\":\"" + uid + "\",\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /** A REST call to the stand-in as the player of this uid; a POST when a body is given. */
    static JsonValue rest(String uid, String path, String body) {
        try {
            // Every call goes to /game/<path> on port 3000 with the uid's token; without a body
            // the request stays a GET.
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":3000/game/" + path).openConnection();
            c.setRequestProperty("auth-token", token(uid));
            // An empty string still counts as a body, so leaveGuild is sent as a POST with nothing
            // in it.
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes(StandardCharsets.UTF_8)); }
            }
            // HttpURLConnection throws when the body of an error status is read, so a refused call
            // ends in the catch below and fails the test as an AssertionError.
            return new JsonReader().parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a flat JSON object from alternating keys and values: json("cardName", "fireball",
     * "amount", 10) gives {"cardName":"fireball","amount":10}. Strings are quoted as they are,
     * other values written by toString, and an odd argument count runs past the array.
     */
    static String json(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2)
            b.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":").append(kv[i + 1] instanceof String ? "\"" + kv[i + 1] + "\"" : kv[i + 1]);
        return b.append('}').toString();
    }

    static String me() {
        // The uid of the Firebase user the game signed in as; other players and REST calls address
        // the game player by it.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static String name(String uid) {
        return rest(uid, "fetch", null).getString("name");
    }

    /** The role the stand-in keeps for this player in the game player's clan; null when not a member. */
    static String role(String uid) {
        // Always reads the game player's clan, so it answers only about members of that clan.
        for (JsonValue m : rest(me(), "getOwnGuild", null).get("members")) if (m.getString("memberid").equals(uid)) return m.getString("role");
        return null;
    }

    static boolean member(String uid, String of) {
        // Reads the clan of the player of, as that player, so it works for any clan whose member
        // is known.
        for (JsonValue m : rest(of, "getOwnGuild", null).get("members")) if (m.getString("memberid").equals(uid)) return true;
        return false;
    }

    static int count(String card) {
        // Reads the client's user data, not the server's.
        return BattleCards.API().Game().getUserData().getCardInstanceByName(card).count;
    }

    static Actor field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's runtime class, not its superclasses; the
        // value is cast to Actor.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (Actor) f.get(owner);
    }

    @SuppressWarnings("unchecked")
    static <T extends Actor> List<T> all(Actor a, Class<T> type, Predicate<T> test) {
        // Depth-first in child order, so text fields come back in the order they sit in the
        // dialog; an actor that matches is not searched further.
        List<T> found = new ArrayList<>();
        if (type.isInstance(a) && test.test((T) a)) found.add((T) a);
        else if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) found.addAll(all(c, type, test));
        return found;
    }

    /** Types these texts into the text fields of the open dialog, in order. */
    static void type(String... texts) {
        // setText changes each field directly, without key events; fields beyond the given texts
        // keep their text, and an empty text clears a field.
        List<TextField> fields = all(BattleCards.API().UI().Dialogs().getCurrentDialog(), TextField.class, f -> true);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
    }

    /** Taps the burger button of this player's row in the clan view, which opens the row's controls. */
    static void openRow(String name) throws Exception {
        game.frames(30); // the roster is fetched again on each notice in the chat
        // dropDownButton is a private field of PlayerRowWidget, read by reflection.
        game.tap(field(row(name), "dropDownButton"));
        game.frames(10);
    }

    static PlayerRowWidget row(String name) {
        // The first row holding a label whose text equals the name exactly; get(0) throws when no
        // row matches.
        return all(BattleCards.API().UI().Dialogs().getClanViewDialog(), PlayerRowWidget.class,
            r -> !all(r, Label.class, l -> l.getText().toString().equals(name)).isEmpty()).get(0);
    }

    static void openClanView(String waitFor) {
        // The clan data widget in the clan chat opens the clan view dialog.
        game.tap(BattleCards.API().UI().getMainPage().getClansPage().Chat().getClanDataWidget());
        framesUntil(() -> shows(waitFor), "clan view with " + waitFor);
    }

    static boolean inClan() {
        return BattleCards.API().UI().getMainPage().getClansPage().isInClan();
    }

    /** Another player's socket (guild chat or battle), identified by its own token; it keeps the events it receives. */
    static class Client {
        final Socket socket;
        /**
         * Filled from socket.io's event threads and read from the test thread, hence the
         * synchronized list and the lock held while find iterates it.
         */
        final List<String> got = Collections.synchronizedList(new ArrayList<>());

        @SuppressWarnings("unchecked")
        Client(int port, String uid, String... events) throws Exception {
            socket = IO.socket("http://" + HOST + ":" + port);
            // Each new transport adds a hash header with the uid's token to its requests, which is
            // how the server identifies this player.
            socket.io().on(Manager.EVENT_TRANSPORT, a -> ((Transport) a[0]).on(Transport.EVENT_REQUEST_HEADERS,
                h -> ((Map<String, List<String>>) h[0]).put("hash", List.of(token(uid)))));
            // Records each listed event as its name, a space and its first argument's text, so one
            // search text can match the event name or the payload.
            for (String e : events) socket.on(e, a -> got.add(e + " " + (a.length > 0 ? a[0] : "")));
            socket.connect();
        }

        /** The first event received holding this text, the game's frames running until it came. */
        String await(String text) {
            // find returns the earliest match, so a text already received earlier satisfies the
            // wait at once.
            framesUntil(() -> find(text) != null, text + " at the other player");
            return find(text);
        }

        String find(String text) {
            synchronized (got) { for (String g : got) if (g.contains(text)) return g; }
            return null;
        }
    }

    @Test
    public void a_searchClansAndViewOne() throws Exception {
        // The rival creates an open clan before the game starts, so the search finds it.
        rest("rival", "createGuild", json("name", "Rivals", "description", "We duel", "type", "open"));
        startToMainMenu();
        framesUntil(() -> BattleCards.API().Network().getSocket().connected(), "battle socket connected"); // the Clans tab asks for it
        // The Clans tab button is reached through MainPage's private mainTabBox.
        Actor tab = ((MainTabBox) field(BattleCards.API().UI().getMainPage(), "mainTabBox")).getClansButton();
        game.tap(tab);
        game.frames(10);
        tap("Search");
        framesUntil(() -> shows("Rivals"), "search result");
        tap("Rivals");
        framesUntil(() -> shows("We duel") && shows(name("rival")), "clan view with its member");
        // The rival shows as Admin, and the player, not yet a member, is offered to join.
        assertTrue(shows("Admin") && shows("JOIN CLAN"));
    }

    @Test
    public void b_joinOpenClanKickedJoinAgainLeave() throws Exception {
        tap("JOIN CLAN");
        framesUntil(() -> shows(BattleCards.API().Game().getPlayerName() + " joined the clan"), "in the clan's chat");
        assertTrue(member(me(), "rival"));
        // The rival, as admin, kicks the player over REST; the game then shows the kick on its
        // own.
        rest("rival", "kickMember", json("memberid", me()));
        framesUntil(() -> shows("You have been kicked out of the clan."), "kicked");
        assertFalse(inClan());
        tap("Okay");
        tap("Search");
        framesUntil(() -> shows("Rivals"), "search result");
        tap("Rivals");
        framesUntil(() -> shows("JOIN CLAN"), "clan view");
        tap("JOIN CLAN");
        // After rejoining, the chat history carries the kick notice.
        framesUntil(() -> shows(BattleCards.API().Game().getPlayerName() + " was kicked by " + name("rival")), "the chat's history");
        openClanView("Leave");
        tap("Leave");
        framesUntil(() -> shows("Create new clan"), "no-clan view");
        assertFalse(member(me(), "rival"));
    }

    @Test
    public void c_requestToJoinClosedClan() throws Exception {
        // updateGuild takes the clan's id with its name, description and type; only the type
        // changes, to closed.
        rest("rival", "updateGuild", json("id", rest("rival", "getOwnGuild", null).getString("_id"), "name", "Rivals", "description", "We duel", "type", "closed"));
        tap("Rivals");
        framesUntil(() -> shows("JOIN CLAN"), "clan view");
        tap("JOIN CLAN");
        // A closed clan asks for a message, typed into the join dialog's first text field.
        type("Hi there");
        tap("Send");
        framesUntil(() -> shows("Your request was sent to the admins of Rivals."), "request sent");
        JsonValue request = rest("rival", "getOwnGuild", null).get("requests").get(0);
        // The server stores the request with the player's uid and message without making them a
        // member.
        assertEquals(me() + " Hi there", request.getString("userId") + " " + request.getString("message"));
        assertFalse(member(me(), "rival"));
        tap("Okay");
        // Back leaves the clan view so the next test finds the Create new clan button.
        game.key(KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void d_createClanRefusedThenCreated() throws Exception {
        tap("Create new clan");
        // An empty name and then an empty description are refused on the client; type fills fields
        // in order, so the second text goes to the description.
        tap("Create clan");
        assertTrue(shows("Enter a clan name."));
        tap("Okay");
        type("Rivals");
        tap("Create clan");
        assertTrue(shows("Enter a clan description."));
        tap("Okay");
        type("Rivals", "Knights of the table");
        tap("Create clan");
        // Rivals is the rival's clan name, so the server refuses it and the game shows its generic
        // error.
        framesUntil(() -> shows("Unknown error"), "the name is taken");
        tap("Okay");
        type("Knights");
        tap("Create clan");
        framesUntil(ClanTest::inClan, "in own clan");
        assertEquals("Admin", role(me()));
        assertEquals("Knights", rest(me(), "getOwnGuild", null).getString("name"));
        // Server and client agree on the player's coins once the clan is made.
        assertEquals(0, rest(me(), "fetch", null).getInt("coins"));
        assertEquals(0, BattleCards.API().Game().getUserData().getCoins());
    }

    @Test
    public void e_editClan() throws Exception {
        openClanView(BattleCards.API().Game().getPlayerName());
        // The settings button sits inside the clan view's private clanDetailsWidget, reached by
        // two reflective reads.
        game.tap(field(field(BattleCards.API().UI().Dialogs().getClanViewDialog(), "clanDetailsWidget"), "settingsButton"));
        game.frames(10);
        type("");
        tap("Save");
        framesUntil(() -> shows("Enter a clan name."), "the server refuses an empty name");
        tap("Okay");
        type("Round Knights", "Knights of the round table");
        tap("Open"); // now invite only
        tap("Save");
        framesUntil(() -> shows("Round Knights"), "new name");
        JsonValue own = rest(me(), "getOwnGuild", null);
        // Checks the name, the type switched to closed, the badge and the required rank in one
        // string so a mismatch shows all four.
        assertEquals("Round Knights closed osmbadge 1", own.getString("name") + " " + own.getString("type") + " " + own.getString("badge") + " " + own.getInt("requiredRank"));
    }

    @Test
    public void f_acceptAndDeclineJoinRequests() throws Exception {
        // The rival leaves its own clan, a POST with an empty body, before asking to join the
        // player's.
        rest("rival", "leaveGuild", "");
        String clan = rest(me(), "getOwnGuild", null).getString("_id");
        // Third asks first and the rival second, so the rival's request is the newest bubble in
        // the chat.
        rest("third", "guildJoinRequest", json("guildId", clan, "message", "Me too"));
        rest("rival", "guildJoinRequest", json("guildId", clan, "message", "Take me"));
        framesUntil(() -> shows("Take me"), "join request in the chat");
        tap("Accept"); // on the newest bubble: the rival's
        framesUntil(() -> !shows("Take me"), "request bubble gone");
        assertEquals("Member", role("rival"));
        openClanView(name("third"));
        openRow(name("third"));
        // Third's request is declined from its row in the clan view rather than from the chat.
        tap("Decline");
        framesUntil(() -> !shows("Decline"), "request row gone");
        // No request is left and third is not a member.
        assertEquals(0, rest(me(), "getOwnGuild", null).get("requests").size);
        assertNull(role("third"));
    }

    @Test
    public void g_promoteDemoteKick() throws Exception {
        rest("third", "guildJoinRequest", json("guildId", rest(me(), "getOwnGuild", null).getString("_id"), "message", "Again"));
        // Back closes the clan view left open by the previous test before it is opened again with
        // third's request.
        game.key(KeyEvent.KEYCODE_BACK);
        openClanView(name("third"));
        openRow(name("third"));
        tap("Accept");
        framesUntil(() -> "Member".equals(role("third")), "third accepted");
        String rival = name("rival");
        openRow(rival);
        assertFalse(field(row(BattleCards.API().Game().getPlayerName()), "dropDownButton").hasParent()); // no controls on one's own row
        assertFalse(shows("Demote")); // a member can only be promoted
        tap("Promote");
        framesUntil(() -> "Moderator".equals(role("rival")) && shows("Moderator"), "rival promoted");
        assertEquals("nok", rest("rival", "kickMember", json("memberid", me())).getString("status")); // not above an admin
        openRow(rival);
        tap("Demote");
        framesUntil(() -> "Member".equals(role("rival")) && !shows("Moderator"), "rival demoted");
        assertEquals("nok", rest("rival", "kickMember", json("memberid", "third")).getString("status")); // a member kicks no one
        openRow(name("third"));
        tap("Kick");
        // Confirmed on the server: third no longer appears among the members.
        framesUntil(() -> role("third") == null, "third kicked");
        game.key(KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void h_chatWithAnotherMember() throws Exception {
        // The rival joins the guild chat on port 4444 and records these chat events.
        chat = new Client(4444, "rival", "chatConnected", "joinChatResponse", "messageSent", "chatMessageUpdated", "chatMessageRemoved");
        chat.await("chatConnected");
        chat.socket.emit("joinGuildChat");
        assertTrue(chat.await("joinChatResponse").contains("\"systemMessageType\":\"kick\"")); // the history
        // The header counts the player and the rival.
        framesUntil(() -> shows("2 online"), "the rival online");
        tap("Message");
        // Text goes through the activity's native EditText; the Done editor action sends it as a
        // keyboard would.
        EditText keyboard = game.activity.findViewById(R.id.keyboardTextBox);
        keyboard.setText("Hello clan");
        keyboard.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The rival receives the message as a text bubble.
        assertTrue(chat.await("Hello clan").contains("TextMessageBubble"));
        chat.socket.emit("messageGuildChat", new JSONObject().put("message", "Hi back"));
        framesUntil(() -> shows("Hi back"), "the rival's message");
    }

    @Test
    public void i_cardRequestsDonationsClaims() throws Exception {
        // The rival asks the clan for 10 fireball cards.
        rest("rival", "sendCardRequest", json("cardName", "fireball", "amount", 10));
        framesUntil(() -> shows("Donate"), "the rival's card request");
        game.frames(30); // the chat scrolls to the new bubble
        tap("Donate");
        assertTrue(shows("Not enough cards")); // a donor keeps one copy
        tap("Okay");
        tap("Request");
        game.tap(all(BattleCards.API().UI().Dialogs().getCurrentDialog(), MainCardWidget.class, c -> c.getCardName().equals("fireball")).get(0));
        game.frames(10);
        tap("Request");
        // A cardRequestTime above 0 in the client's user data marks the own request as sent.
        framesUntil(() -> BattleCards.API().Game().getUserData().cardRequestTime > 0, "own request sent");
        tap("Request");
        // A second request right away is refused with the remaining wait.
        assertTrue(shows("You can request again after 06h 59m"));
        tap("Okay");
        // The id of the player's own request comes from the rival's messageSent event: the text
        // after the event name is the message's JSON.
        String id = new JsonReader().parse(chat.await("\"user\":\"" + me() + "\"").substring("messageSent ".length())).getString("_id");
        // After the debug grant the rival has fireballs to give and donates ten times, one card
        // per call, filling the request.
        rest("rival", "addallcardsdebug", null);
        for (int i = 0; i < 10; i++) rest("rival", "donateCard", json("cardRequestId", id));
        framesUntil(() -> shows("Claim"), "request filled");
        tap("Claim");
        // Ten claimed cards bring the count to 11 on client and server; donating one to the
        // rival's request brings it back to 10.
        framesUntil(() -> count("fireball") == 11, "cards claimed");
        assertEquals(11, rest(me(), "fetch", null).get("cards").get("fireball").getInt("count"));
        tap("Donate");
        framesUntil(() -> count("fireball") == 10, "card donated");
        assertEquals(10, rest(me(), "fetch", null).get("cards").get("fireball").getInt("count"));
        String rivals = new JsonReader().parse(chat.await("\"user\":\"rival\"").substring("messageSent ".length())).getString("_id");
        // The rival's request shows progress 1 after the single donation.
        assertTrue(chat.await("chatMessageUpdated {\"_id\":\"" + rivals + "\"").contains("\"progress\":1"));
    }

    @Test
    public void j_friendlyBattleOfferedCancelledJoined() throws Exception {
        tap("Battle");
        framesUntil(() -> shows("Looking for a battle"), "own offer");
        // The player's offer reaches the rival's chat as a bubble naming the player.
        assertTrue(chat.await("FriendlyBattleMessageBubble").contains(me()));
        tap("Cancel");
        framesUntil(() -> !shows("Looking for a battle"), "offer withdrawn");
        // Cancelling removes the offer's bubble from the rival's chat too.
        chat.await("chatMessageRemoved");
        // A second socket for the rival on battle port 5555, connected before the rival offers a
        // battle.
        Client battle = new Client(5555, "rival", "socketConnected", "game_started");
        battle.await("socketConnected");
        chat.socket.emit("sendFriendlyBattleMessage", new JSONObject().put("character", "knight"));
        framesUntil(() -> shows("A new battle challenge!"), "the rival's offer");
        // Lets the chat scroll the new bubble into view before its button is tapped.
        game.frames(30);
        tap("To arms!");
        framesUntil(() -> BattleCards.API().Game().isInBattleStage(), "the friendly battle");
        // Joining starts the match for both players and turns the offer into an in-progress
        // bubble.
        assertTrue(battle.await("game_started").contains(me()));
        assertTrue(chat.await("FriendlyBattleInProgressMessageBubble").contains(me()));
        // Both of the rival's sockets are closed so no connection outlives the tests.
        chat.socket.disconnect();
        battle.socket.disconnect();
    }
}
