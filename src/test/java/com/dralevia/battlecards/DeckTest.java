/*
 * Plays the deck page against the local test server: removing and using a card, card info dialogs,
 * refused and paid upgrades, a card at the top level, and the sorter. The tests run in name order
 * on the game a_ starts, and each relies on what the earlier ones left. d_ takes Potion out of the
 * deck, e_ upgrades Swap, f_ raises it to the top level and g_ sorts the page d_ changed. Checks
 * compare the local user data with what the server returns from "fetch", called with the game's
 * own ID token. dialog() reads the topmost dialog from the screen description, and tab, cardWidget
 * and tapInView find actors in the stage and tap them.
 */
package com.dralevia.battlecards;

import android.view.KeyEvent;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.dralevia.battlecards.data.UserDataPacket;
import com.dralevia.battlecards.device.GlThread;
import com.dralevia.battlecards.device.Screen;
import com.dralevia.battlecards.ui.cards.AbilityCardWidget;
import com.dralevia.battlecards.ui.widgets.PageNavigationTab;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Building the deck, card information and sorting, upgrading a card. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // not inherited from GameTest
public class DeckTest extends GameTest {

    @Test
    public void a_removeAndUseCardShownAtOnceAndKeptByServer() {
        startToMainMenu();
        // The deck changes below reach the server through the socket, so it must be connected
        // first.
        framesUntil(() -> BattleCards.API().Network().getSocket().connected(), "socket connected");
        tab(1);
        tap("1/1"); // Swap, the eighth deck card
        tap("Remove");
        assertTrue(shows("Your cards"));
        // The local deck empties slot 7 at once, before the server answers.
        assertNull(user().deck.get(7));
        // The server's deck is keyed by slot number as a string, so the wait ends when key "7" is
        // gone.
        framesUntil(() -> !server().get("deck").has("7"), "server drops swap from slot 7");
        tapInView("1/1");
        tap("Use");
        assertFalse(shows("Your cards"));
        assertEquals("swap", user().deck.get(7).name);
        // getString with a null default returns null while the slot is empty, so the check stays
        // false until the server stores swap there.
        framesUntil(() -> "swap".equals(server().get("deck").getString("7", null)), "server puts swap back in slot 7");
    }

    @Test
    public void b_cardInfoFromDeckAndArenasPage() {
        tapInView("1/4"); // Potion: 1 of the 4 copies level 2 needs
        tap("Info");
        // The whole dialog description is compared, so an added, missing or reordered label fails
        // the test.
        assertEquals("<CardInfoDialog> | Card info | {ic-close} | 2 | Potion | Level 1 | 1/4 | Common | Rarity | Ability | Type | 2 | +1 | Power | Potion (common) | Upgrade | 10", dialog());
        game.key(KeyEvent.KEYCODE_BACK);
        tab(2);
        framesUntil(() -> shows("To arms!"), "battle page");
        tap("To arms!");
        game.frames(30);
        game.tap(cardWidget("fireball"));
        game.frames(10);
        assertEquals("<SimpleCardInfoDialog> | Card info | {ic-close} | 3 | Fireball | Level 1 | Common | Rarity | Ability | Type | 3 | Power | Fireball (common)", dialog());
        game.key(KeyEvent.KEYCODE_BACK);
        // One back closes the card dialog and the second leaves the arenas page.
        game.key(KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void c_lockedCardShowsStatsWithoutLevelOrUpgrade() {
        tab(1);
        tapInView("Arena 2"); // the last locked card: a legendary not owned yet
        String dialog = dialog();
        assertTrue(dialog, dialog.contains(" | Locked | Legendary | Rarity | "));
        // No upgrade button, no "+1" bonus and no "owned/needed" count, which is the only place a
        // "/" appears.
        assertFalse(dialog, dialog.contains("Upgrade") || dialog.contains("+1") || dialog.contains("/"));
        game.key(KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void d_upgradeRefusedWhenCardsOrCoinsAreShort() {
        tapInView("1/4");
        tap("Remove"); // Potion leaves the deck: the sorter shows over it (g_)
        tapInView("1/4"); // Bless
        tap("Info");
        tap("Upgrade"); // disabled: 1 of 4 copies
        // The dialog is still open and no upgrade page came, because the tap on a disabled button
        // does nothing.
        assertTrue(screen().contains("<CardInfoDialog>"));
        game.key(KeyEvent.KEYCODE_BACK);
        user().setCoins(29); // Swap's upgrade costs 30
        tapInView("1/1");
        tap("Upgrade");
        // The first Upgrade is in the card's menu and the second is the dialog's button, the same
        // two taps e_ makes.
        tap("Upgrade");
        assertTrue(screen(), screen().contains("<InfoDialog> | Oops") && shows("Not enough coins"));
        game.key(KeyEvent.KEYCODE_BACK);
        game.key(KeyEvent.KEYCODE_BACK);
        user().setCoins(1000);
        // Both levels are still 0 on the server, so neither refused upgrade reached it. Levels are
        // zero-based: a level 0 card is shown as "Level 1".
        assertEquals(0, server().get("cards").get("swap").getInt("level"));
        assertEquals(0, server().get("cards").get("bless").getInt("level"));
    }

    @Test
    public void e_upgradeSpendsCoinsRaisesLevelAndShowsUpgradePage() {
        tapInView("1/1");
        tap("Upgrade");
        tap("Upgrade");
        // Swap's Power rises to 3 in the description once the upgrade page has loaded.
        framesUntil(() -> screen().startsWith("[Page CardUpgradePage] Swap | 0/1 | Level 2 | 3 | Power"), "upgrade page counts Power up to 3");
        game.frames(120); // the page takes taps once its animations end
        tap("Swap");
        framesUntil(() -> screen().startsWith("[Page MainMenu]"), "back on the deck page");
        // 1000 coins set in d_, minus Swap's upgrade cost of 30, leaves 970.
        assertEquals(970, user().getCoins());
        // Stored level 1 is displayed as "Level 2", as the screen check below shows.
        assertEquals(1, user().getCardInstanceByName("swap").level);
        JsonValue server = server();
        assertEquals(970, server.getInt("coins"));
        // The count drops to 0 because the upgrade used up the single copy owned.
        assertEquals("{name:swap,count:0,level:1}", server.get("cards").get("swap").toJson(JsonWriter.OutputType.minimal));
        assertTrue(screen().contains("2 | Level 2 | 0/1"));
    }

    @Test
    public void f_topLevelCardShowsMaxLevelInsteadOfUpgrade() {
        BattleCards.API().Network().upgradeCardToMaxDebug("swap");
        // Stored level 12 is the top level and is displayed as "Level 13".
        framesUntil(() -> user().getCardInstanceByName("swap").level == 12, "swap at the top level");
        framesUntil(() -> shows("Hooray!"), "level up page: the top level brings much XP");
        game.frames(60);
        tap("Hooray!");
        framesUntil(() -> shows("Level 13"), "swap shown at the top level");
        tapInView("Level 13");
        tap("Info");
        String dialog = dialog();
        // With no next level the count reads 0/0 and the dialog ends with the max-level text.
        assertTrue(dialog, dialog.contains("Swap | Level 13 | 0/0 |") && dialog.endsWith("Max level reached"));
        assertFalse(dialog, dialog.contains("Upgrade"));
        game.key(KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void g_sorterReordersLockedCardsAfterUpgradesInDeck() {
        tapInView("Sort by arena"); // level
        tap("Sort by level"); // arena
        tap("Sort by arena"); // mana
        assertTrue(shows("Sort by mana"));
        // Locked cards by mana: Rage 3, Scarecrow 5, Shuffle 5, Bomb 6.
        assertTrue(screen(), screen().contains("Locked cards | 3 | Arena 2 | 5 | Arena 2 | 5 | Arena 2 | 6 | Arena 2 | Your cards"));
    }

    private static UserDataPacket user() {
        // The live user data, so setCoins in d_ changes the game's own coins directly.
        return BattleCards.API().Game().getUserData();
    }

    /** What the server stand-in keeps for this player. */
    private static JsonValue server() {
        try {
            // Uses the game's REST URL and its current ID token as auth-token, so the server
            // answers for the signed-in player.
            HttpURLConnection c = (HttpURLConnection) new URL(Network.getRestURL() + "/game/fetch").openConnection();
            c.setRequestProperty("auth-token", BattleCards.API().Account().getCurrentUser().getIDTokenProvider().getIDToken());
            try (InputStream in = c.getInputStream()) {
                return new JsonReader().parse(in);
            }
        } catch (Exception e) {
            // Any failure of the call, including an error status, is rethrown unchecked and fails
            // the test.
            throw new IllegalStateException(e);
        }
    }

    private static String dialog() {
        String screen = screen();
        // Elements in the screen description are separated by " | " and dialogs start with "<".
        // The last " | <" marks the topmost dialog, and skipping three characters keeps its
        // "<Name>".
        int at = screen.lastIndexOf(" | <");
        // With no dialog open, the whole screen description is returned.
        return at < 0 ? screen : screen.substring(at + 3);
    }

    /** Taps a tab of the bottom bar (0 shop, 1 deck, 2 battle, 3 clans) on its upper part: the bar hangs off the screen's bottom. */
    private static void tab(int index) {
        // Tabs are counted in tree order among visible actors only, so index 2 is the battle tab
        // as long as all four tabs are visible.
        Vector2 at = GlThread.screenPoint(actors(BattleCards.API().Game().getUIStage().getRoot(), PageNavigationTab.class, new ArrayList<>()).get(index), .5f, .9f);
        game.touch(at.x, at.y);
        game.frames(10);
    }

    private static Actor cardWidget(String name) {
        for (AbilityCardWidget w : actors(BattleCards.API().Game().getUIStage().getRoot(), AbilityCardWidget.class, new ArrayList<>())) {
            if (name.equals(w.getCardName())) return w;
        }
        // Returns null when no visible card of that name exists; game.tap then receives null.
        return null;
    }

    private static <T> List<T> actors(Actor actor, Class<T> type, List<T> found) {
        // An invisible actor cuts off its whole subtree, so widgets on hidden pages are never
        // found.
        if (!actor.isVisible()) return found;
        if (type.isInstance(actor)) found.add(type.cast(actor));
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) actors(child, type, found);
        return found;
    }

    /** Scrolls the page as a finger would until the label is in the middle of it, then taps it. */
    private static void tapInView(String text) {
        // Throws NullPointerException when nothing shows the text, because getParent is called on
        // the result.
        Actor label = Screen.find(text);
        // Every ScrollPane ancestor is scrolled, so a label inside nested panes ends up in view in
        // each of them.
        for (Actor p = label.getParent(); p != null; p = p.getParent()) {
            if (p instanceof ScrollPane) {
                ScrollPane pane = (ScrollPane) p;
                Vector2 at = label.localToActorCoordinates(pane.getActor(), new Vector2());
                // The two booleans center vertically only, which puts the label in the middle of
                // the pane's height.
                pane.scrollTo(at.x, at.y, label.getWidth(), label.getHeight(), false, true);
                // Applies the scroll at once instead of animating it, so the label is already in
                // place for the tap.
                pane.updateVisualScroll();
            }
        }
        // A few frames let the scrolled layout settle before the tap looks for the label.
        game.frames(5);
        tap(text);
    }
}
