package com.dralevia.battlecards;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.actions.Action;
import com.dralevia.battlecards.device.GlThread;
import com.dralevia.battlecards.events.ActionExecuteEvent;
import com.dralevia.battlecards.events.EventHandler;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.IObserver;
import com.dralevia.battlecards.ui.widgets.buttons.IconButton;
import com.dralevia.battlecards.ui.widgets.buttons.MenuBurgerButton;
import com.dralevia.battlecards.ui.widgets.ReplayBurgerButton;
import com.dralevia.battlecards.ui.widgets.clans.chat.FriendlyBattleInProgressMessageBubble;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.Transport;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Predicate;

import static org.junit.Assert.*;

/** Watching others: leaderboard and profiles, spectating a live battle, replays and Duck TV. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // not inherited from GameTest
public class WatchTest extends GameTest {
    /**
     * The system property wins over the environment variable of the same name; with neither set,
     * the server is on localhost.
     */
    static final String HOST = System.getProperty("BATTLECARDS_SERVER", System.getenv().getOrDefault("BATTLECARDS_SERVER", "localhost"));
    /** Every action the client knows: the concrete classes in actions/. */
    static final Set<String> ACTIONS = new TreeSet<>();
    /**
     * seen is written from the socket.io event threads while the battle thread reads it, so it is
     * synchronized. Both keep action names without the "Action" suffix.
     */
    static final Set<String> seen = Collections.synchronizedSet(new TreeSet<>()), executed = new TreeSet<>();
    /**
     * Shared between tests: b_ starts this thread and d_ joins it, and a_ fills ACTIONS, so the
     * tests rely on running in name order.
     */
    static Thread battle;
    static volatile Throwable battleFailure;

    /**
     * Registered only in d_, so executed holds what the client executes from then on, the replay.
     */
    public static class Recorder implements IObserver {
        @EventHandler
        public void onAction(ActionExecuteEvent e) {
            // For example, CardDrawAction is stored as CardDraw, the form the server's action
            // lists use.
            executed.add(e.getAction().getClass().getSimpleName().replace("Action", ""));
        }
    }

    static String token(String uid) {
        // A token in three dot-separated parts: the middle is the unpadded base64url JSON
        // {"user_id":"<uid>"}, and the last part is empty.
        return "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(("{\"user_id\":\"" + uid + "\"}").getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /** A REST call to the stand-in as another player (or the replay service when path starts with ":"). */
    static JsonValue rest(String uid, String path) throws Exception {
        URL url = new URL("http://" + HOST + (path.startsWith(":") ? path : ":3000/game/" + path));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(10_000);
        c.setReadTimeout(10_000);
        // A null uid sends no auth-token header, as for the replay service.
        if (uid != null) c.setRequestProperty("auth-token", token(uid));
        // An HTTP error status makes getInputStream throw, so a refused call fails the caller.
        return new JsonReader().parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Another player on the battle socket, keeping its hand; Ann records the action names she is sent. */
    static class Battler {
        final String uid;
        final Socket socket;
        final String[] hand = new String[4];
        final Set<String> toPlay;
        volatile boolean connected, queued, started;

        Battler(String uid, String... cards) throws Exception {
            this.uid = uid;
            // Cards are removed on the socket's event thread and read on the battle thread.
            toPlay = Collections.synchronizedSet(new HashSet<>(List.of(cards)));
            // a connection of its own
            IO.Options options = new IO.Options();
            // Without forceNew, two sockets to the same URL would share one manager and so one
            // connection, making Ann and Bob one player.
            options.forceNew = true;
            socket = IO.socket("http://" + HOST + ":5555", options);
            // The token goes into the "hash" header of every transport the manager opens, polling
            // and websocket alike.
            socket.io().on("transport", a -> ((Transport) a[0]).on("requestHeaders",
                h -> ((Map<String, List<String>>) h[0]).put("hash", List.of(token(uid)))));
            socket.on("game_started", a -> {
                for (JsonValue row : new JsonReader().parse(a[0].toString()).get("gameMap"))
                    for (JsonValue c : row) if (c.has("hand")) for (int k = 0; k < 4; k++) hand[k] = c.get("hand").get("" + k).getString("name");
                started = true;
            });
            socket.on("actions", a -> {
                for (JsonValue e : new JsonReader().parse(a[0].toString()).get("list")) {
                    // Only Ann's socket records, so each action is counted from one side.
                    if (uid.equals("ann")) seen.add(e.child.name);
                    // A draw into a slot means the card there was just played, so it no longer
                    // needs playing before the slot takes the new card.
                    if (e.child.name.equals("CardDraw") && uid.equals(e.child.getString("playerId"))) {
                        toPlay.remove(hand[e.child.getInt("slotId")]);
                        hand[e.child.getInt("slotId")] = e.child.get("card").getString("name");
                    }
                }
            });
            socket.on("socketConnected", a -> connected = true);
            socket.on("init", a -> queued = true);
            socket.connect();
        }

        /** Asks for a battle once the server has taken the socket, and waits until it is asked. */
        void join() throws Exception {
            await(() -> connected, uid + "'s battle socket connected");
            socket.emit("join", new JSONObject().put("character", uid.equals("ann") ? "knight" : "bard").put("tutorialStep", 8));
            await(() -> queued, uid + "'s join taken");
        }

        /** Plays a card still to play (else the cheapest, to draw others); the server refuses it while energy is short. */
        void play() throws Exception {
            // indexOf gives -1 without a warp, and Math.max below turns that into slot 0.
            int slot = Arrays.asList(hand).indexOf("warp");
            // Counting down leaves the lowest slot holding a card still to play.
            for (int k = 3; k >= 0; k--) if (toPlay.contains(hand[k])) slot = k;
            // Once every card has been played, this battler plays nothing more.
            if (!toPlay.isEmpty()) socket.emit("ability", new JSONObject().put("slotId", Math.max(0, slot)));
        }
    }

    /** Waits at most 20 s for what the other players' sockets are sent. */
    static void await(java.util.function.BooleanSupplier done, String what) throws InterruptedException {
        // 400 checks 50 ms apart make the 20 s.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) Thread.sleep(50);
        // Checked once more, so a condition met during the last sleep still passes.
        if (!done.getAsBoolean()) throw new AssertionError(what + ": not within 20 s");
    }

    /** Ann and Bob play each other, their cards and moves, until Ann was sent every action; then Bob leaves. */
    static void playAnnAgainstBob() {
        try {
            rest("bob", "addallcardsdebug");
            rest("ann", "addallcardsdebug");
            // Slots 0 to 7 are cleared so that each deck holds only the cards added below.
            for (int k = 0; k < 8; k++) { rest("ann", "removeFromDeck?deckSlot=" + k); rest("bob", "removeFromDeck?deckSlot=" + k); }
            String[] annDeck = {"fireball", "potion", "warp", "sword", "swap", "rage", "row-smash"}, bobDeck = {"quake", "scarecrow", "shuffle", "bomb"};
            for (String c : annDeck) rest("ann", "addToDeck?cardName=" + c);
            for (String c : bobDeck) rest("bob", "addToDeck?cardName=" + c);
            Set<String> wanted = new TreeSet<>(ACTIONS);
            // The playing loop does not wait for these two; Bob's disconnect after it ends each
            // battle.
            wanted.removeAll(List.of("BattleEnded", "PlayerTerminated"));
            Random rnd = new Random(1); // a failing run can be repeated
            // seen is cleared for each battle, so every wanted action must show in one battle, up
            // to three tries.
            for (int round = 0; round < 3 && !seen.containsAll(wanted); round++) {
                seen.clear();
                Battler a = new Battler("ann", annDeck), b = new Battler("bob", bobDeck);
                // both connected first: their joins meet before the stand-in gives the first a bot; Ann waits, so she is player one
                a.join();
                b.join();
                await(() -> a.started && b.started, "Ann and Bob's battle started");
                a.socket.emit("debugTap", new JSONObject().put("x", 0.5).put("y", 0.5));
                // Ticks are 250 ms, so a battle is played for at most 100 s. Tick 0 of every four
                // is Ann's card and tick 2 is Bob's; ticks 1 and 3 move Ann or Bob while any of
                // the listed actions is still unseen.
                for (int t = 0; !seen.containsAll(wanted) && !seen.contains("BattleEnded") && t < 400; t++) {
                    Thread.sleep(250);
                    if (t % 4 == 0) a.play();
                    else if (t % 4 == 2) b.play();
                    else if (!seen.containsAll(List.of("MissAttack", "HealNPC", "ResetTerminationTimer", "CardConsumed", "SyncEnergy", "AddAggro", "UpdateScore", "RemoveBuff")))
                        (t % 4 == 1 ? a : b).socket.emit("move", new JSONObject().put("direction", rnd.nextInt(4)).put("hash", t));
                }
                b.socket.disconnect();
                await(() -> seen.contains("BattleEnded"), "the battle ended for Ann once Bob left");
                a.socket.disconnect();
            }
        } catch (Throwable e) {
            // An exception on this thread would not reach JUnit, so d_ rethrows it.
            battleFailure = e;
        }
    }

    /**
     * Depth first, in child order. A hidden actor is neither matched nor searched, and null means
     * no visible match.
     */
    static Actor find(Group root, Predicate<Actor> p) {
        for (Actor a : root.getChildren()) {
            if (a.isVisible() && p.test(a)) return a;
            Actor in = a instanceof Group && a.isVisible() ? find((Group) a, p) : null;
            if (in != null) return in;
        }
        return null;
    }

    static void tapActor(Predicate<Actor> p, String what) {
        Actor a = find(BattleCards.API().Game().getUIStage().getRoot(), p);
        assertNotNull(what + ", screen: " + screen(), a);
        game.tap(a);
        // Ten frames let the tap's result show before the next check.
        game.frames(10);
    }

    /** Taps a text once it shows and its dialog has settled. */
    static void tapShown(String text) {
        framesUntil(() -> shows(text), text + " shown");
        game.frames(20);
        tap(text);
    }

    static void openMenu(String item) {
        tapActor(a -> a instanceof MenuBurgerButton, "menu button");
        tapShown(item);
    }

    /**
     * This path is relative to the working directory, so the test runs from the project root.
     */
    @Test
    public void a_leaderboardRowsOpenProfiles() throws Exception {
        for (File f : new File("src/main/java/com/dralevia/battlecards/actions").listFiles()) {
            Class<?> c = Class.forName("com.dralevia.battlecards.actions." + f.getName().replace(".java", ""));
            if (Action.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) ACTIONS.add(c.getSimpleName().replace("Action", ""));
        }
        rest("ann", "changeusername?userName=Ann");
        rest("ann", "addResourcesDebug?trophies=300");
        rest("bob", "changeusername?userName=Bob");
        startToMainMenu();
        openMenu("Leaderboard");
        // The printout separates labels with " | ". Ann's 300 trophies put her above Bob's 0.
        framesUntil(() -> screen().contains("1 | Ann | 300 | 2 | Bob | 0 | 3 |"), "players ranked by trophies");
        tapShown("Ann");
        framesUntil(() -> shows("#" + rest0("ann").get("user").getString("userTag")), "Ann profile");
        game.key(android.view.KeyEvent.KEYCODE_BACK);
        framesUntil(() -> !shows("Player profile"), "profile closed");
        game.frames(30);
    }

    @Test
    public void b_spectateFromProfileAndChat() throws Exception {
        battle = new Thread(WatchTest::playAnnAgainstBob);
        battle.start();
        // A profile carries battleRoomId only while its player is in a battle.
        framesUntil(() -> rest0("bob", "profile?profileId=ann").has("battleRoomId"), "Ann in a battle");
        openMenu("Leaderboard");
        tapShown("Ann");
        tapShown("Spectate");
        framesUntil(() -> shows("BOB"), "Ann's battle from her side");
        assertTrue(BattleCards.API().Network().replaying);
        tapActor(a -> a instanceof ReplayBurgerButton, "menu button");
        // Spectating from a profile gives no Switch; the chat bubble below does.
        assertTrue(shows("Exit") && !shows("Switch"));
        tapShown("Exit");
        framesUntil(() -> screen().startsWith("[Page MainMenu]"), "main menu");
        assertNull(BattleCards.API().Network().getSpectatorRoomId());
        assertFalse(BattleCards.API().Network().replaying);
        // the clan chat's bubble of a friendly battle in progress
        FriendlyBattleInProgressMessageBubble bubble = new FriendlyBattleInProgressMessageBubble();
        // libGDX's JsonReader accepts the unquoted keys and values. The room id is read from Ann's
        // profile, so the bubble points at the battle now running.
        bubble.setFromJson(new JsonReader().parse("{_id:m1,playerOneName:Ann,playerTwoName:Bob,playerOneId:ann,playerTwoId:bob,roomId:"
            + rest0("bob", "profile?profileId=ann").getString("battleRoomId") + "}"));
        // The bubble is on no stage and cannot be tapped, so its click listeners are called
        // directly.
        click(find(bubble, a -> a instanceof IconButton));
        framesUntil(() -> shows("BOB"), "Ann's battle from her side");
        tapActor(a -> a instanceof ReplayBurgerButton, "menu button");
        tapShown("Switch");
        framesUntil(() -> shows("ANN"), "Ann's battle from Bob's side");
        // After Switch, the client's player id is Bob's.
        assertEquals("bob", BattleCards.API().Network().getPlayerId());
        game.key(android.view.KeyEvent.KEYCODE_BACK);
        tapShown("Yes");
        framesUntil(() -> screen().startsWith("[Page MainMenu]"), "main menu");
        assertNull(BattleCards.API().Network().getSpectatorRoomId());
    }

    @Test
    public void c_ownProfileCopiesTagAndGoesToClan() throws Exception {
        // The device's own player is neither Ann nor Bob.
        String me = BattleCards.API().Network().getPlayerId(), tag = rest0(me).get("user").getString("userTag");
        rest(me, "createGuild?name=Ducks");
        tapActor(a -> a instanceof com.dralevia.battlecards.ui.widgets.PlayerDataWidget, "own data widget");
        framesUntil(() -> shows("Ducks"), "own profile with the clan");
        assertTrue(shows("#" + tag) && shows("Admin") && shows("0%"));
        tap("Copy");
        assertEquals("#" + tag, Gdx.app.getClipboard().getContents());
        tapShown("To clan");
        assertFalse(shows("Player profile"));
    }

    @Test
    public void d_replayFromProfilePlaysEveryAction() throws Exception {
        String me = BattleCards.API().Network().getPlayerId();
        // Three battles of at most 100 s each, plus their waits, fit within 6 minutes.
        battle.join(360_000);
        assertFalse("Ann and Bob's battles still running after 6 minutes", battle.isAlive());
        if (battleFailure != null) throw new AssertionError("Ann and Bob's battles", battleFailure);
        JsonValue battles = rest0("bob", "profile?profileId=ann").get("battles");
        // The first entry is taken to be Ann's last battle, the one the playing loop stopped on.
        String replayHash = battles.get(0).getString("battleHash");
        Set<String> logged = new TreeSet<>();
        for (JsonValue e : rest(null, ":3002/fetch/?hash=" + replayHash).get("log"))
            if (e.get("action").has("actions")) for (JsonValue a : e.get("action").get("actions").get("list")) logged.add(a.child.name);
        // The log also holds BattleEnded and PlayerTerminated, so it is compared with every
        // action.
        assertEquals(ACTIONS, logged);
        EventManager.getInstance().registerObserver(new Recorder());
        openMenu("Leaderboard");
        tapShown("Ann");
        framesUntil(() -> shows("Victory"), "Ann's win, from her side: the profile is hers");
        // the replays are below the fold of the profile's scroll pane: a finger drags it up first
        Predicate<Actor> replay = a -> a instanceof IconButton && a.getParent().getClass().getSimpleName().equals("ReplayWidget");
        Actor pane = find(BattleCards.API().Game().getUIStage().getRoot(), replay);
        while (!(pane instanceof com.badlogic.gdx.scenes.scene2d.ui.ScrollPane)) pane = pane.getParent();
        // The drag runs from 10% to 90% of the pane's height.
        com.badlogic.gdx.math.Vector2 from = GlThread.screenPoint(pane, .5f, .1f), to = GlThread.screenPoint(pane, .5f, .9f);
        game.swipe(from.x, from.y, to.x, to.y);
        game.frames(60);
        tapActor(replay, "replay button");
        // At most 6000 frames for the whole replay.
        for (int i = 0; i < 6000 && !executed.contains("BattleEnded"); i++) game.frame();
        Set<String> played = new TreeSet<>(ACTIONS);
        played.remove("MapClear"); // not a BulkAction: bulkExecute drops it
        played.removeAll(executed);
        assertTrue("the replay played every action, not: " + played + ", screen: " + screen(), played.isEmpty());
        // the end of the replay gives the viewer back his own id; a tap on the result dialog leaves
        framesUntil(() -> screen().contains("<WinLoseDialog>"), "the result");
        assertEquals(me, BattleCards.API().Network().getPlayerId());
        assertFalse(BattleCards.API().Network().replaying);
        game.frames(150);
        tapShown("Defeat");
        framesUntil(() -> screen().startsWith("[Page MainMenu]"), "main menu");
    }

    @Test
    public void e_duckTvListsAndWatchesBattles() {
        openMenu("Duck TV");
        framesUntil(() -> shows("Watch"), "Duck TV rows");
        assertTrue(shows("Ann") && shows("Bob"));
        // textEquals matches the label's whole text.
        tapActor(a -> a instanceof com.badlogic.gdx.scenes.scene2d.ui.Label && ((com.badlogic.gdx.scenes.scene2d.ui.Label) a).textEquals("Watch"), "newest battle");
        framesUntil(() -> screen().startsWith("[Page BattleUI]"), "the replay");
        assertTrue(BattleCards.API().Network().replaying);
        game.key(android.view.KeyEvent.KEYCODE_BACK);
        tapShown("Yes");
        framesUntil(() -> screen().startsWith("[Page MainMenu]"), "main menu");
        assertFalse(BattleCards.API().Network().replaying);
    }

    static void click(Actor a) {
        for (com.badlogic.gdx.scenes.scene2d.EventListener l : a.getListeners())
            if (l instanceof com.badlogic.gdx.scenes.scene2d.utils.ClickListener) ((com.badlogic.gdx.scenes.scene2d.utils.ClickListener) l).clicked(null, 0, 0);
    }

    /**
     * An unchecked wrapper so that REST calls can be made inside the BooleanSupplier lambdas,
     * which cannot throw checked exceptions.
     */
    static JsonValue rest0(String uid, String path) {
        try { return rest(uid, path); } catch (Exception e) { throw new RuntimeException(e); }
    }

    /**
     * The "auth" answer carries the player's user, with its userTag.
     */
    static JsonValue rest0(String uid) {
        try { return rest(uid, "auth"); } catch (Exception e) { throw new RuntimeException(e); }
    }
}
