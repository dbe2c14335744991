/*
 * Plays the game against the local test server and checks what happens when the server, the battle
 * socket or the guild chat goes away and comes back, and what reaches analytics, AppsFlyer and the
 * crash reports. The tests run in name order on one game that a_ starts, and each test leaves the
 * game connected for the next one. e_ creates the guild whose chat f_ rejoins. The helpers read
 * private fields by reflection and look up this player's record in the server's static PLAYERS map
 * by the game's player id. They also make REST calls to the server as this player and search
 * Robolectric's captured log.
 */
package com.dralevia.battlecards;

import android.view.KeyEvent;
import com.appsflyer.AppsFlyerLib;
import com.corundumstudio.socketio.SocketIOServer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.battlecards.auth.IDTokenProvider;
import com.dralevia.battlecards.data.ChestInstance;
import com.dralevia.battlecards.device.GlThread;
import com.dralevia.battlecards.ui.widgets.MainTabBox;
import com.dralevia.battlecards.ui.widgets.buttons.BattleButton;
import com.dralevia.support.SupportSystem;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowLog;
import standin.GameServerStandIn;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

import static org.junit.Assert.*;

/** Losing and regaining the server and its sockets, the support chat, analytics and crash reports. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // not inherited from GameTest
public class ConnectionTest extends GameTest {

    /**
     * A Class owner means a static field of that class, read with a null receiver; any other owner
     * means an instance field declared on its own runtime class, since getDeclaredField does not
     * search superclasses. Reflection failures become an AssertionError, so a renamed field fails
     * the test instead of returning null.
     */
    private static Object field(Object owner, String name) {
        try {
            Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the server stand-in keeps for this player. */
    private static Object standIn(String name) {
        // Looks up this player's entry in the server's static PLAYERS map by the game's player id,
        // then reads the named field from that entry.
        return field(((Map<?, ?>) field(GameServerStandIn.class, "PLAYERS")).get(BattleCards.API().Network().getPlayerId()), name);
    }

    /** A REST call to the server stand-in as this player. */
    private static JsonValue rest(String path) throws Exception {
        // The path is appended after "/game/", so "chestunlock?slotId=1" becomes
        // .../game/chestunlock?slotId=1 with its query intact.
        HttpURLConnection c = (HttpURLConnection) new URL(BATTLECARDS_BUILD.getTargetAppURL() + "/game/" + path).openConnection();
        // The header is "test:" followed by the player id, so the server credits the call to the
        // same player the game is signed in as.
        c.setRequestProperty("auth-token", "test:" + BattleCards.API().Network().getPlayerId());
        // getInputStream throws on an HTTP error status, so a refused call fails the test instead
        // of parsing an error body.
        try (InputStream in = c.getInputStream()) {
            return new JsonReader().parse(in);
        }
    }

    /** Whether a message logged under a tag starting with this one contains the text. */
    private static boolean logged(String tag, String text) {
        // The message and the throwable are joined, so text that appears only in an attached
        // exception also matches; with no throwable, "null" is appended, which only matters when
        // searching for that word.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.tag.startsWith(tag) && (l.msg + l.throwable).contains(text));
    }

    private static boolean battleLocked() {
        // A disabled battle button is how the game shows it is offline; b_ and c_ wait for it to
        // turn on again after the server returns.
        return ((BattleButton) BattleCards.API().UI().getMainPage().getBattlePage().getBattleButton()).isDisabled();
    }

    private static MainTabBox tabs() {
        return (MainTabBox) field(BattleCards.API().UI().getMainPage(), "mainTabBox");
    }

    private static void tapTab(Actor tab) {
        Vector2 p = GlThread.screenPoint(tab, 0.5f, 0.9f); // the tab's icon overhangs the bar above it
        game.touch(p.x, p.y);
        // Ten frames let the page switch finish before the caller checks anything.
        game.frames(10);
    }

    @Test
    public void a_startAndFirstTabReachAnalyticsAppsFlyerAndTheServer() throws Exception {
        AppsFlyerLib.getInstance().setDebugLog(true); // the served SDK then logs what it is handed
        startToMainMenu();
        // Each of the three events must appear in both logs, and the event name is the assertion
        // message, so a failure names the missing one.
        for (String event : new String[]{"FirstOpenEvent", "AuthEvent", "GameFullyReady"}) {
            assertTrue(event, logged("FirebaseAnalytics", "event " + event));
            assertTrue(event, logged("AppsFlyer", "sendTrackingWithEvent: " + event));
        }
        AppsFlyerLib.getInstance().setDebugLog(false);
        // Compares the whole config map with what the server stored for this player, so a partial
        // upload keeps the loop waiting.
        framesUntil(() -> BattleCards.API().Platform().RemoteConfig().getAllConfigValues().equals(standIn("remoteConfig")), "remote config uploaded to the server");

        tapTab(tabs().getShopButton());
        tapTab(tabs().getDeckButton()); // only the first tab opened is reported
        game.frames(30);
        // Exactly one recorded event: the shop tab is reported, and the later deck tap must not
        // add a second entry.
        assertEquals(List.of("first_tab_open shop"), standIn("events"));
    }

    @Test
    public void b_serverLostDuringMatchmakingReturnsToMenuAndLocksBattleUntilItIsBack() throws Exception {
        tapTab(tabs().getBattleButton());
        tap("To arms!");
        tap("Battle");
        framesUntil(() -> screen().startsWith("[Page LoadingPage]"), "matchmaking");
        // The server goes down while the loading page is matchmaking.
        GameServerStandIn.stop();
        // Both conditions must hold at once: the game has left matchmaking for the main menu and
        // has locked the battle button.
        framesUntil(() -> screen().startsWith("[Page MainMenu]") && battleLocked(), "back on the main menu, battle locked");
        tap("To arms!"); // ignored while offline
        // Nothing moved: the main page still shows the battle page and the top-level page is still
        // the main menu.
        assertEquals("BattlePage", BattleCards.API().UI().getMainPage().getCurrentPageName());
        assertEquals("MainMenu", BattleCards.API().UI().getCurrentPageName());

        GameServerStandIn.start();
        framesUntil(() -> !battleLocked(), "reconnected: the server said socketConnected");
        // After reconnecting, the battle server's SOCKETS map holds this player's id again, so the
        // new socket was registered.
        assertTrue(((Map<?, ?>) field(Class.forName("standin.Battle"), "SOCKETS")).containsKey(BattleCards.API().Network().getPlayerId()));
        tap("To arms!");
        // "Battle" showing means the arenas page opened now that the button is enabled again.
        assertTrue(screen(), shows("Battle"));
        game.key(KeyEvent.KEYCODE_BACK);
        // Back on the main menu, where c_ expects to start.
        framesUntil(() -> shows("To arms!"), "main menu");
    }

    @Test
    public void c_serverLostOnTheClansPageReturnsToTheBattlePage() throws Exception {
        tapTab(tabs().getClansButton());
        framesUntil(() -> "ClansPage".equals(BattleCards.API().UI().getMainPage().getCurrentPageName()), "clans page");
        GameServerStandIn.stop();
        // Losing the server moves the main page off the clans page and locks battle in the same
        // frame check.
        framesUntil(() -> "BattlePage".equals(BattleCards.API().UI().getMainPage().getCurrentPageName()) && battleLocked(), "battle page, locked");
        GameServerStandIn.start();
        framesUntil(() -> !battleLocked(), "reconnected");
    }

    @Test
    public void d_resumeResyncsChestsChangedWhileInTheBackground() throws Exception {
        // What libGDX's GL thread calls when Android pauses and resumes the activity (the activity's own
        // pause waits for that thread, which here is the test's).
        Gdx.app.getApplicationListener().pause();
        // Slot 1 starts opening on the server while the game is paused, so only a resync at resume
        // can show it.
        assertEquals("opening", rest("chestunlock?slotId=1").get("chestInstance").getString("state")); // on another device
        Gdx.app.getApplicationListener().resume();
        // The countdown text appears only once resume has fetched the chest slots again.
        framesUntil(() -> shows("16h 59min"), "chests synced: the slot counts down");
        assertEquals(ChestInstance.Status.OPENING, BattleCards.API().Game().getUserData().chestSlots.get(1).status);
    }

    @Test
    public void e_missingSignInTokenAtReconnectRestartsTheGameAndReportsIt() throws Exception {
        // A restart replaces the object that API() returns, so the reference comparison in the
        // wait below detects it.
        API before = BattleCards.API();
        IDTokenProvider tokens = before.Account().getCurrentUser().getIDTokenProvider();
        tokens.setIDToken(null); // a refresh that brought no token; the old one's time has not run out
        GameServerStandIn.stop();
        // Restarting the server drops the socket, and the game's reconnect then needs the null
        // token.
        GameServerStandIn.start();
        rest("createGuild?name=Knights&description=Round"); // meanwhile, on another device: the next login joins its chat
        // Waits for a restart in place with a new API instance, not for an exit.
        framesUntil(() -> BattleCards.API() != before, "restarted in place");
        assertTrue(logged("FirebaseCrashlytics", "Id token is null in socket io"));
        tokens.refreshToken(); // signed in again: a token arrives
        // UI() is null while the restarted game is still logging in, so it is checked before the
        // other two calls.
        framesUntil(() -> BattleCards.API().UI() != null && BattleCards.API().Network().launchedMainScreen && !battleLocked(), "logged in and connected again");
    }

    @Test
    public void f_lostGuildChatReconnectsAndJoinsTheClanChatAgain() throws Exception {
        Class<?> chat = Class.forName("standin.Guilds");
        // Counts the clients in the chat room named after the guild id the server stored for this
        // player, which e_ created.
        IntSupplier inChat = () -> ((SocketIOServer) field(chat, "server")).getRoomOperations(String.valueOf(standIn("guild"))).getClients().size();
        // One client means the game has joined its clan's chat.
        framesUntil(() -> inChat.getAsInt() == 1, "in the clan's chat");
        // stop and start are invoked by reflection with setAccessible, and start is passed port
        // 4444.
        Method stop = chat.getDeclaredMethod("stop"), start = chat.getDeclaredMethod("start", int.class);
        stop.setAccessible(true);
        start.setAccessible(true);
        stop.invoke(null);
        start.invoke(null, 4444);
        // The count drops while the chat server is down and must return to one without any action
        // from the test.
        framesUntil(() -> inChat.getAsInt() == 1, "chat socket reconnected, the chat joined again");
    }

    @Test
    public void g_supportChatHasNoWayInAndWithoutATicketNothingPolls() throws Exception {
        // The main menu dialog's buttons map has no "support" entry, so the menu offers no way
        // into the support chat.
        assertFalse(((ObjectMap<String, ?>) field(BattleCards.API().UI().Dialogs().getMenuDialog(), "buttons")).containsKey("support"));
        // SupportSystem's timer task is not scheduled, so nothing polls for support messages.
        assertFalse(((Timer.Task) field(SupportSystem.getInstance(), "task")).isScheduled());
    }
}
