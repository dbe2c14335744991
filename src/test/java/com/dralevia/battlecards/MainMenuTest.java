/*
 * Plays the main menu against the local test server: tab switching by tap and swipe, the clans
 * tab's need for the socket, the shop shortcuts, back-key handling, credits, the community link,
 * the hero choice, arenas and the checks before a battle. The tests run in name order on the game
 * a_ starts, and each starts where the last one stopped. c_ leaves the shop open for d_, e_ leaves
 * the menu dialog open for f_, and g_ picks the hero l_ expects in battle. Helpers find actors by
 * walking the stage tree, compare a tab's style to tell whether it is active, and make REST calls
 * through the game's own HTTP client, which delivers answers only as frames run.
 */
package com.dralevia.battlecards;

import android.view.KeyEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.data.ChestInstance;
import com.dralevia.battlecards.device.Screen;
import com.dralevia.battlecards.events.AddCardToDeckEvent;
import com.dralevia.battlecards.events.EventManager;
import com.dralevia.battlecards.events.RemoveCardFromDeckEvent;
import com.dralevia.battlecards.ui.MainUI;
import com.dralevia.battlecards.ui.buffs.BuffWidget;
import com.dralevia.battlecards.ui.cards.MiniCardWidget;
import com.dralevia.battlecards.ui.pages.ArenasPage;
import com.dralevia.battlecards.ui.widgets.AddButton;
import com.dralevia.battlecards.ui.widgets.CustomScrollPane;
import com.dralevia.battlecards.ui.widgets.buttons.BattleButton;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Main-menu navigation, the hero choice and the arenas page with the battle start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // not inherited from GameTest
public class MainMenuTest extends GameTest {

    private static MainUI ui() {
        return BattleCards.API().UI();
    }

    private static String subPage() {
        // The page inside the main page, such as "DeckPage"; ui().getCurrentPageName() gives the
        // top-level page instead.
        return ui().getMainPage().getCurrentPageName();
    }

    /** The battle socket said it is connected: the battle button is enabled. */
    private static boolean battleReady() {
        return !((BattleButton) ui().getMainPage().getBattlePage().getBattleButton()).isDisabled();
    }

    /** Taps a tab, then lets a few frames pass. */
    private static void tapTab(Actor actor) {
        // Taps the actor itself rather than a computed screen point.
        game.tap(actor);
        game.frames(10);
    }

    /** A tab in its active look. */
    private static boolean lit(Actor tab) {
        // Compares drawables by reference, so this holds only when the style's up drawable is the
        // same object Resources returns for that name.
        return ((Button) tab).getStyle().up == BattleCards.API().Resources().obtainDrawable("small-btn-red");
    }

    /** The tabs in their row: shop, deck, battle, clans, the empty one. */
    private static Actor clansTab() {
        // Index 3 of the shop button's parent's children is the fourth tab in the row, clans.
        return ui().getMainPage().getShopButton().getParent().getChildren().get(3);
    }

    private static <T extends Actor> List<T> all(Actor root, Class<T> type, List<T> out) {
        // Unlike a visibility-aware search, this collects hidden actors too, in depth-first
        // pre-order.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof Group) for (Actor child : ((Group) root).getChildren()) all(child, type, out);
        return out;
    }

    private static <T extends Actor> T first(Actor root, Class<T> type) {
        // Throws IndexOutOfBoundsException when the subtree holds no actor of that type.
        return all(root, type, new ArrayList<>()).get(0);
    }

    /** A REST call to the stand-in as this player, through the game's own client. */
    private static JsonValue rest(String path, String... params) {
        // A one-element array lets the anonymous callback store its result in a local variable.
        var answer = new JsonValue[1];
        var request = BattleCards.API().Network().GET(path, false);
        // Params come in name/value pairs: ("profileId", me) adds one parameter, and an odd count
        // throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) request.param(params[i], params[i + 1]);
        request.setSuccessCallback(new Network.ThreadSafeHttpRequestCallback() {
            @Override
            public void complete(JsonValue value) {
                answer[0] = value;
            }
        });
        request.dispatch();
        // The answer comes through the callback, so frames run until it is stored. Only a success
        // callback is set, so a failed call leaves the value null and the wait fails at its frame
        // limit.
        framesUntil(() -> answer[0] != null, path + " answered");
        return answer[0];
    }

    @Test
    public void a_tabsSwitchPages() {
        startToMainMenu();
        // Clans needs the socket (b_), so the tests wait for it before switching tabs.
        framesUntil(MainMenuTest::battleReady, "battle socket connected");
        tapTab(ui().getMainPage().getDeckButton());
        assertEquals("DeckPage", subPage());
        assertTrue(shows("Your deck"));
        tapTab(ui().getMainPage().getShopButton());
        assertEquals("ShopPage", subPage());
        // The currency and XP widget is visible on the shop page.
        assertTrue(ui().getCurrencyAndXPWidget().isVisible());
        tapTab(clansTab());
        assertEquals("ClansPage", subPage());
        tapTab(ui().getMainPage().getBattleButton());
        assertEquals("BattlePage", subPage());
    }

    @Test
    public void aa_swipeMovesToTheNextOrPreviousTab() {
        // A leftward drag across the screen moves to the next tab on the right, from battle to
        // clans.
        game.swipe(1000, 1200, 100, 1200); // leftwards over the battle page
        assertEquals("ClansPage", subPage());
        tapTab(ui().getMainPage().getBattleButton());
        // A rightward drag moves to the previous tab, from battle to deck.
        game.swipe(100, 1200, 1000, 1200);
        assertEquals("DeckPage", subPage());
        tapTab(ui().getMainPage().getBattleButton());
    }

    @Test
    public void b_clansTabNeedsTheSocket() {
        // Network is paused before the disconnect and resumed at the end, with the wait for the
        // socket to close in between.
        BattleCards.API().Network().pause();
        BattleCards.API().Network().getSocket().disconnect();
        framesUntil(() -> !BattleCards.API().Network().getSocket().connected(), "socket closed");
        tapTab(clansTab());
        framesUntil(() -> shows("Connection error"), "connection error");
        assertEquals("BattlePage", subPage());
        // The failed switch must also leave the battle tab lit and the clans tab unlit.
        assertTrue("the battle tab lit again, not the clans tab", lit(ui().getMainPage().getBattleButton()) && !lit(clansTab()));
        tap("Okay");
        game.frames(30);
        game.swipe(1000, 1200, 100, 1200); // towards the clans tab
        framesUntil(() -> shows("Connection error"), "connection error on a swipe");
        assertEquals("BattlePage", subPage());
        tap("Okay");
        BattleCards.API().Network().resume();
        // The battle button turns on again once the socket is back.
        framesUntil(MainMenuTest::battleReady, "socket connected again");
    }

    @Test
    public void c_coinAndGemButtonsOpenTheShopAtTheirPacks() {
        var shopScroll = first(ui().getMainPage().getShopPage(), CustomScrollPane.class);
        game.tap(first(ui().getCurrencyAndXPWidget().getCoinWidget(), AddButton.class));
        framesUntil(() -> shopScroll.getScrollY() > 0, "shop scrolled to the coins");
        assertEquals("ShopPage", subPage());
        // The scroll position for the coin packs is kept so the gem shortcut can be compared with
        // it.
        float coins = shopScroll.getScrollY();
        tapTab(ui().getMainPage().getBattleButton());
        game.tap(first(ui().getCurrencyAndXPWidget().getGemWidget(), AddButton.class));
        framesUntil(() -> shopScroll.getScrollY() != coins, "shop scrolled to the gems");
        assertEquals("ShopPage", subPage());
        // scrollY counts from the top of the content, so the smaller value means the gem packs sit
        // above the coin packs.
        assertTrue("gems above coins", shopScroll.getScrollY() < coins);
    }

    @Test
    public void d_backClosesDialogsThenGoesBackThenAsksToLeave() {
        game.tap(ui().getCurrencyAndXPWidget().getMenuButton());
        assertTrue(screen().contains("<MainMenuDialog>"));
        game.key(KeyEvent.KEYCODE_BACK);
        game.frames(20);
        // The first back only closes the dialog; the page underneath stays the shop page that c_
        // left.
        assertFalse(screen().contains("<MainMenuDialog>"));
        assertEquals("ShopPage", subPage());
        game.key(KeyEvent.KEYCODE_BACK);
        assertEquals("BattlePage", subPage());
        game.key(KeyEvent.KEYCODE_BACK);
        // On the battle page back asks to leave instead of switching pages.
        assertTrue(shows("Leave battle?"));
        // Back dismisses the question; the third back asks again and No keeps the activity
        // running.
        game.key(KeyEvent.KEYCODE_BACK);
        game.frames(20);
        assertFalse(shows("Leave battle?"));
        game.key(KeyEvent.KEYCODE_BACK);
        tap("No");
        assertFalse(game.activity.isFinishing());
    }

    @Test
    public void e_creditsShowTheirTextFileAndATapReturns() {
        game.tap(ui().getCurrencyAndXPWidget().getMenuButton());
        game.frames(30);
        tap("Credits");
        assertEquals("CreditsPage", ui().getCurrentPageName());
        assertTrue(shows("LIBRARIES") && shows("libGDX"));
        // A touch anywhere on the credits page returns to the main menu.
        game.touch(160, 200);
        game.frames(30);
        assertEquals("MainMenu", ui().getCurrentPageName());
        // The menu dialog is still open after the credits, and f_ taps Community in it.
        assertTrue(screen().contains("<MainMenuDialog>"));
    }

    @Test
    public void f_communityOpensTheInviteLink() {
        // Records the links the game hands to the platform, then lets the platform open them.
        Net platform = Gdx.net;
        List<Object> opened = new ArrayList<>();
        // Every Net call still reaches the real platform object; only openURI's first argument is
        // recorded first.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class}, (proxy, method, args) -> {
            if (method.getName().equals("openURI")) opened.add(args[0]);
            return method.invoke(platform, args);
        });
        try {
            tap("Community");
        } finally {
            // The real Net is restored even when the tap fails, so later tests use the platform's
            // own object again.
            Gdx.net = platform;
        }
        // Exactly one link was opened.
        assertEquals(List.of("https://community.example/invite"), opened);
        // Opening the link also closes the menu dialog.
        assertFalse(screen().contains("<MainMenuDialog>"));
    }

    @Test
    public void g_heroChoiceSkipsLockedHeroesAndShowsBuffTips() {
        var page = ui().getMainPage().getBattlePage();
        game.tap(page.getCharacterActor());
        assertTrue(shows("Stabby"));
        // The choice reaches the network layer and local storage at once: Stabby is stored as 1
        // under "character".
        assertEquals("stabby", BattleCards.API().Network().getCurrentCharacter());
        assertEquals(1, BattleCards.API().Local().getInteger("character", 0));
        game.tap(page.getCharacterActor());
        game.tap(page.getCharacterActor());
        // Two more taps land on Knight, so the locked bard is passed over.
        assertTrue("bard is locked for a new player", shows("Knight"));
        // The left arrow sits first in the ribbon that holds the hero's name.
        game.tap(Screen.find("Knight").getParent().getChildren().first());
        assertTrue(shows("Ranger"));
        // Going back one hero from Knight gives Ranger, the hero l_ expects in battle.
        assertEquals("ranger", BattleCards.API().Network().getCurrentCharacter());
        game.tap(first(page, BuffWidget.class));
        assertTrue(shows("+2 damage"));
        tap("+2 damage");
        // Tapping the tip's own text closes it, so any next touch does.
        assertFalse("the next touch closes the tip", shows("+2 damage"));
    }

    @Test
    public void h_arenasShowTheirUnlockCardsLockedAboveTheBestTrophies() {
        tap("To arms!");
        assertEquals("ArenasPage", ui().getCurrentPageName());
        game.key(KeyEvent.KEYCODE_BACK);
        // Back on a page outside the main menu returns to the main menu instead of asking to
        // leave.
        assertEquals("back leaves a page outside the main menu", "MainMenu", ui().getCurrentPageName());
        tap("To arms!");
        framesUntil(() -> shows("Battle"), "arenas page with its battle button");
        assertTrue(shows("Duck Yard") && shows("Royal Pond") && shows("Card unlocks"));
        // Top to bottom: Royal Pond (400 trophies, locked for a new player), Duck Yard, Training Camp.
        var arenas = all(ui().getArenasPage(), ArenasPage.ArenaWidget.class, new ArrayList<>());
        // Index 1 is the Duck Yard, unlocked for a new player, so tapping its first card opens the
        // info dialog.
        game.tap(first(arenas.get(1), MiniCardWidget.class));
        assertTrue(screen().contains("<SimpleCardInfoDialog>"));
        game.key(KeyEvent.KEYCODE_BACK);
        game.frames(20);
        var locked = first(arenas.get(0), MiniCardWidget.class);
        ((ClickListener) locked.getListeners().peek()).clicked(null, 0, 0);
        game.frames(10);
        assertFalse(screen().contains("<SimpleCardInfoDialog>"));
    }

    @Test
    public void i_fullChestSlotsAskBeforeTheBattle() {
        var slots = BattleCards.API().Game().getUserData().chestSlots;
        // Slots 1 to 3 get copies of slot 0's chest, so together with slot 0 all four slots are
        // full.
        for (int s = 1; s < 4; s++) slots.put(s, new ChestInstance(slots.get(0)));
        tap("Battle");
        assertTrue(shows("No chest slots available"));
        tap("No");
        assertEquals("ArenasPage", ui().getCurrentPageName());
        // Removing the copies frees the slots again, so l_ can start a battle.
        for (int s = 1; s < 4; s++) slots.remove(s);
    }

    @Test
    public void j_anIncompleteDeckLeadsToTheDeckPage() {
        String card = BattleCards.API().Game().getUserData().deck.get(7).name;
        RemoveCardFromDeckEvent remove = EventManager.getInstance().obtainEvent(RemoveCardFromDeckEvent.class);
        remove.setDeckSlot(7);
        // The same event the deck page fires takes slot 7's card out locally and on the server.
        EventManager.getInstance().fireEvent(remove);
        game.frames(20);
        assertFalse(rest("fetch").get("deck").has("7"));
        tap("Battle");
        assertTrue(shows("Deck is not complete"));
        tap("Yes");
        assertEquals("MainMenu", ui().getCurrentPageName());
        // Answering Yes switches to the deck page within the main menu.
        assertEquals("DeckPage", subPage());
        AddCardToDeckEvent add = EventManager.getInstance().obtainEvent(AddCardToDeckEvent.class);
        add.setCardName(card);
        EventManager.getInstance().fireEvent(add);
        game.frames(20);
        // Putting the card back restores slot 7 on the server, leaving the full deck that l_
        // needs.
        assertEquals(card, rest("fetch").get("deck").getString("7"));
    }

    @Test
    public void k_leavingFromTheBattlePageExitsTheApp() {
        game.key(KeyEvent.KEYCODE_BACK);
        // The first back leaves the deck page that j_ opened for the battle page; the second asks
        // to leave the app.
        assertEquals("BattlePage", subPage());
        game.key(KeyEvent.KEYCODE_BACK);
        tap("Yes");
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void l_battleStartsFromTheArenasPage() {
        tap("To arms!");
        framesUntil(() -> shows("Battle"), "arenas page with its battle button");
        tap("Battle");
        // The matchmaking text comes first, then the battle board replaces it as the top-level
        // page.
        framesUntil(() -> shows("Looking for knights"), "matchmaking");
        framesUntil(() -> "BattleUI".equals(ui().getCurrentPageName()), "battle board");
        String me = BattleCards.API().Network().getPlayerId();
        // The server's profile of this player records a battle room once the match has started.
        assertTrue(rest("profile", "profileId", me).has("battleRoomId"));
        // The battle uses the hero chosen in g_, not the default one.
        assertEquals("the hero chosen on the battle page", "ranger", BattleCards.API().Data().getPlayerTile().getCard().getName());
    }
}
