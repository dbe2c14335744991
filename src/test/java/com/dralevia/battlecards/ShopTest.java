/*
 * Walks the shop of a running game one step per test in name order, each test relying on the
 * balances and screen the previous one left, starting from 1000 coins and 100 gems. Products are
 * scrolled into view and tapped by tapInShop, then confirmed through their popups; each result is
 * checked twice, in the game's local user data and in the server's copy fetched over REST as the
 * current player. Store purchases are steered with BillingClient's setNextPurchaseForTest, and one
 * check reads the server's player map directly by reflection.
 */
package com.dralevia.battlecards;

import android.view.KeyEvent;
import android.widget.EditText;
import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.data.UserDataPacket;
import com.dralevia.battlecards.device.GlThread;
import com.dralevia.battlecards.device.Screen;
import com.dralevia.battlecards.ui.pages.ShopPage;
import com.dralevia.battlecards.ui.widgets.buttons.MenuBurgerButton;
import com.dralevia.battlecards.ui.widgets.product.CardProduct;
import com.dralevia.battlecards.ui.widgets.product.ProductBoxWidget;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The shop: loading, buying with gems and coins or in the store, deals, the special offer, ad products, promo codes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // not inherited from GameTest
public class ShopTest extends GameTest {

    @Test
    public void a_shopLoadsCatalogueStorePricesDealsAndOfferMedia() throws Exception {
        // The special offer's media pack as an earlier download left it on the device (the media host is not here).
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media-cache/offer-starter");
        pack.mkdirs();
        // Reuses a skeleton and an image from the assets under the pack's file names.
        Files.copy(Paths.get("src/main/assets/spine/knight.skel"), new File(pack, "offer-starter.skel").toPath());
        Files.copy(Paths.get("src/main/assets/rawAssets/ui/arrow-btn.png"), new File(pack, "offer-starter.png").toPath());
        // A minimal atlas with a single 1x1 region on the copied image, enough for the loader to
        // parse.
        Files.write(new File(pack, "offer-starter.atlas").toPath(), "\noffer-starter.png\nsize: 1,1\nformat: RGBA8888\nfilter: Nearest,Nearest\nrepeat: none\nspine-placeholder\n  rotate: false\n  xy: 0, 0\n  size: 1, 1\n  orig: 1, 1\n  offset: 0, 0\n  index: -1\n".getBytes());
        Files.write(new File(pack, "version.json").toPath(), "{}".getBytes());
        startToMainMenu();
        // Taps the shop button at fractions 0.5 and 0.9 of its size, converted to screen
        // coordinates, rather than at its centre.
        Vector2 tab = GlThread.screenPoint(BattleCards.API().UI().getMainPage().getShopButton(), 0.5f, 0.9f);
        game.touch(tab.x, tab.y);
        framesUntil(() -> shows("More in 23h 59min") && shows("Starter pack"), "shop with daily deals, countdown and special offer");
        ShopPage shop = shop();
        JsonValue deals = rest("offerList").get("offers");
        // Every deal the server lists must have a widget keyed by its sku; the sku is the failure
        // message.
        for (JsonValue deal : deals) assertTrue(deal.getString("sku"), shop.getSkuMap().containsKey(deal.getString("sku")));
        // isReal and the cached price show that the store's price list was loaded for this pack.
        assertTrue(shop.getSkuMap().get("gems.small").isReal());
        assertEquals("$0.99", shop.getSkuMap().get("gems.small").getCachedPriceValue());
        assertTrue(shows("$0.99") && shows("Refresh") && shows("Free"));
    }

    @Test
    public void b_dealsCountdownAtZeroFetchesTheOffersAgain() {
        // Leaves 0.2 on the deals timer so it runs out within a few frames; a refetched timer is
        // back above 80000.
        shop().setOfferTimeRemaining(0.2f);
        // Also waits for offerSwapLock to clear, so the offer swap has finished before the
        // countdown is checked.
        framesUntil(() -> shop().offerTimeRemaining > 80000 && !BattleCards.API().Game().offerSwapLock, "offers fetched again");
        framesUntil(() -> shows("More in 23h 59min"), "countdown shown again");
    }

    @Test
    public void c_coinPackBoughtWithGems() throws Exception {
        tapInShop(Screen.find("500"));
        tap("Yes");
        // From 1000 coins and 100 gems the pack gives 1000 + 500 = 1500 coins for 100 - 10 = 90
        // gems.
        framesUntil(() -> user().getCoins() == 1500 && user().getGems() == 90, "500 coins for 10 gems");
        JsonValue me = rest("fetch");
        assertEquals(1500, me.getInt("coins"));
        assertEquals(90, me.getInt("gems"));
    }

    @Test
    public void d_productRefusedWhenShortOfGems() throws Exception {
        tapInShop(Screen.find("3000"));
        tap("Yes");
        // From 90 gems this pack costs 50, leaving 40, too few to buy it again.
        framesUntil(() -> user().getGems() == 40, "3000 coins for 50 gems");
        // Sixty frames let the first purchase settle before the second tap.
        game.frames(60);
        tapInShop(Screen.find("3000"));
        tap("Yes");
        framesUntil(() -> shows("Not enough gems"), "not enough gems");
        // The refusal must not have spent gems on the server either.
        assertEquals(40, rest("fetch").getInt("gems"));
        tap("Okay");
    }

    @Test
    public void e_storePurchaseUnpaidThenPaidIsCheckedConsumedAndGranted() throws Exception {
        int gems = user().getGems();
        ProductBoxWidget pack = shop().getSkuMap().get("gems.small");
        // No paid purchase is queued yet, so this store flow ends unpaid: gems stay the same and
        // the product is enabled again.
        tapInShop(pack);
        game.frames(10);
        assertFalse(pack.isDisabled());
        assertEquals(gems, user().getGems());
        BillingClient.setNextPurchaseForTest(true);
        tapInShop(shop().getSkuMap().get("gems.small"));
        framesUntil(() -> user().getGems() == gems + 100, "100 gems granted");
        assertEquals(gems + 100, rest("fetch").getInt("gems"));
        int[] left = {-1};
        // After the grant no purchase may stay unconsumed; -1 remains if the callback never runs,
        // which also fails.
        BillingClient.newBuilder(null).build().queryPurchasesAsync(BillingClient.SkuType.INAPP, (r, list) -> left[0] = list.size());
        assertEquals(0, left[0]);
    }

    @Test
    public void f_dailyDealCardBoughtThroughItsConfirmPopup() throws Exception {
        CardProduct deal = null;
        // Keeps the last card product found; with none, deal stays null and the next line throws.
        for (ProductBoxWidget w : shop().getSkuMap().values()) if (w instanceof CardProduct) deal = (CardProduct) w;
        String card = deal.getCardName();
        // Read before buying to work out the expected values: with 4500 coins and a price of 300,
        // 4200 must remain and the count rise by 5.
        int coins = user().getCoins(), count = user().getCardInstanceByName(card).count, price = deal.getCost().coins;
        tapInShop(deal);
        framesUntil(() -> screen().contains("<DailyDealConfirmPopup>"), "deal popup");
        // The popup's buy button is labelled with the price alone.
        tap("" + price);
        framesUntil(() -> user().getCardInstanceByName(card).count == count + 5, "5 cards added");
        assertEquals(coins - price, user().getCoins());
        JsonValue me = rest("fetch");
        assertEquals(count + 5, me.get("cards").get(card).getInt("count"));
        assertEquals(coins - price, me.getInt("coins"));
        game.key(KeyEvent.KEYCODE_BACK);
        framesUntil(() -> !screen().contains("<DailyDealConfirmPopup>"), "popup closed");
    }

    @Test
    public void g_specialOfferDetailsPageAndItsStorePurchase() throws Exception {
        int coins = user().getCoins(), gems = user().getGems();
        tapInShop(Screen.find("Starter pack"));
        // The screen dump starts with the current page's name; x1000 and x100 are the coins and
        // gems the purchase below must grant.
        framesUntil(() -> screen().startsWith("[Page OfferDetailsPage]") && shows("x1000") && shows("x100"), "offer details");
        // The tap must have logged a shop_click event for the offer's sku in the server's player
        // state.
        assertTrue(standInPlayer("events").toString().contains("shop_click special.starter"));
        BillingClient.setNextPurchaseForTest(true);
        // On the details page the buy button is the store price label.
        tap("$0.99");
        framesUntil(() -> user().getCoins() == coins + 1000 && user().getGems() == gems + 100, "offer contents granted");
        assertEquals(gems + 100, rest("fetch").getInt("gems"));
    }

    @Test
    public void h_rewardedAdProductCollected() throws Exception {
        int gems = user().getGems();
        tapInShop(Screen.find("Free"));
        framesUntil(() -> shows("Ad reward collected"), "ad reward collected");
        // The rewarded ad grants 15 gems, locally and on the server.
        assertEquals(gems + 15, user().getGems());
        assertEquals(gems + 15, rest("fetch").getInt("gems"));
        tap("Okay");
    }

    @Test
    public void i_offerRefreshAdRenewsTheDailyDeals() throws Exception {
        tapInShop(Screen.find("Refresh"));
        framesUntil(() -> shows("Ad reward collected"), "ad reward collected");
        tap("Okay");
        game.frames(30);
        // After the refresh, every deal the server now lists must have an enabled widget.
        for (JsonValue deal : rest("offerList").get("offers")) {
            assertTrue(shop().getSkuMap().containsKey(deal.getString("sku")));
            assertFalse(shop().getSkuMap().get(deal.getString("sku")).isDisabled());
        }
    }

    @Test
    public void j_promoCodeRedeemedFromTheBurgerMenu() throws Exception {
        int gems = user().getGems();
        openPromoCodeDialog();
        // The server grants 100 gems for this code.
        type("welcome");
        tap("OK");
        framesUntil(() -> user().getGems() == gems + 100, "promo gems granted");
        assertEquals(gems + 100, rest("fetch").getInt("gems"));
    }

    @Test
    public void k_promoCodeEmptyStaysUnknownIsRefused() throws Exception {
        int gems = user().getGems();
        openPromoCodeDialog();
        // An empty code keeps the dialog open.
        tap("OK");
        assertTrue(screen().contains("<PromoCodeDialog>"));
        type("NOPE");
        tap("OK");
        framesUntil(() -> shows("Promo code not found"), "unknown code refused");
        assertEquals(gems, user().getGems());
        assertEquals(gems, rest("fetch").getInt("gems"));
        tap("Okay");
    }

    /**
     * Breadth-first walk over a list that grows while it is read: the root is added even if
     * hidden, then each visible child of a group in the list. Returns the first actor of the type
     * in that order, or null.
     */
    private static Actor visible(Class<?> type) {
        java.util.List<Actor> all = new java.util.ArrayList<>();
        all.add(BattleCards.API().Game().getUIStage().getRoot());
        for (int i = 0; i < all.size(); i++) if (all.get(i) instanceof Group) for (Actor c : ((Group) all.get(i)).getChildren()) if (c.isVisible()) all.add(c);
        for (Actor a : all) if (type.isInstance(a)) return a;
        return null;
    }

    private static void openPromoCodeDialog() {
        game.tap(visible(MenuBurgerButton.class));
        game.frames(10);
        tap("Promo codes");
        framesUntil(() -> screen().contains("<PromoCodeDialog>"), "promo code dialog");
    }

    /** Taps the text field and types on the keyboard (the keyboard's text box is an Android view). */
    private static void type(String text) {
        // Tapping the field brings up the keyboard; the text goes into the Android EditText behind
        // it, and two frames let the game read it.
        game.tap(visible(TextField.class));
        ((EditText) game.activity.findViewById(R.id.keyboardTextBox)).setText(text);
        game.frames(2);
    }

    private static ShopPage shop() {
        return BattleCards.API().UI().getMainPage().getShopPage();
    }

    private static UserDataPacket user() {
        return BattleCards.API().Game().getUserData();
    }

    /** Scrolls the shop until the actor is in the middle of the screen, then taps it. */
    private static void tapInShop(Actor actor) {
        assertNotNull("nothing to tap, screen: " + screen(), actor);
        Group parent = actor.getParent();
        while (!(parent instanceof ScrollPane)) parent = parent.getParent();
        ScrollPane pane = (ScrollPane) parent;
        // Converts the actor's origin into the coordinates of the pane's content, the space
        // scrollTo expects.
        Vector2 at = actor.localToActorCoordinates(pane.getActor(), new Vector2());
        // Centres the actor both ways; updateVisualScroll then jumps straight there instead of
        // animating, so the tap lands on it.
        pane.scrollTo(at.x, at.y, actor.getWidth(), actor.getHeight(), true, true);
        pane.updateVisualScroll();
        game.frames(5);
        game.tap(actor);
        game.frames(10);
    }

    /** A field of this player's state in the server stand-in (what it keeps without a REST call to read it). */
    private static Object standInPlayer(String field) throws Exception {
        // PLAYERS is a static map from player id to a state object, looked up with the current
        // player's id.
        java.lang.reflect.Field players = standin.GameServerStandIn.class.getDeclaredField("PLAYERS");
        players.setAccessible(true);
        Object p = ((java.util.Map<?, ?>) players.get(null)).get(BattleCards.API().Network().getPlayerId());
        java.lang.reflect.Field f = p.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(p);
    }

    /** A REST call to the server stand-in as this player. */
    private static JsonValue rest(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Network.getRestURL() + "/game/" + path).openConnection();
        // Sends the account's real id token, not a uid-built header.
        c.setRequestProperty("auth-token", BattleCards.API().Account().getCurrentUser().getIDTokenProvider().getIDToken());
        // HttpURLConnection throws from getInputStream on an error status, so a failed call fails
        // here.
        try (InputStream in = c.getInputStream()) {
            return new JsonReader().parse(in);
        }
    }
}
