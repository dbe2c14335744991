package com.dralevia.battlecards;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.data.UserDataPacket;
import com.dralevia.battlecards.device.GlThread;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import standin.GameServerStandIn;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import static org.junit.Assert.*;

/** The battle pass: opening it, tier rewards, skipping a tier, the gold bank, the premium pass. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // not inherited from GameTest
public class BattlePassTest extends GameTest {

    @AfterClass
    public static void seasonBack() {
        GameServerStandIn.season = true;
        GameServerStandIn.coolDownHours = 1;
    }

    private static UserDataPacket user() {
        return BattleCards.API().Game().getUserData();
    }

    /** What the server stand-in keeps for this player (its fetch answer). */
    static JsonValue server() throws Exception {
        HttpRequest get = HttpRequest.newBuilder(URI.create(BATTLECARDS_BUILD.getTargetAppURL()
                + "/game/fetch")).header("auth-token", "t:" + BattleCards.API().Network().getPlayerId()).build();
        return new JsonReader().parse(HttpClient.newHttpClient().send(get, HttpResponse.BodyHandlers.ofString()).body());
    }

    /** Sets a field of this player's state in the stand-in (what battles would have earned). */
    private static void serverState(String field, int value) throws Exception {
        Field players = GameServerStandIn.class.getDeclaredField("PLAYERS");
        players.setAccessible(true);
        Object p = ((Map<?, ?>) players.get(null)).get(BattleCards.API().Network().getPlayerId());
        Field f = p.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.setInt(p, value);
    }

    /** The label showing this text on a tier reward of the battle pass page. */
    private static Actor reward(String text) {
        return on(BattleCards.API().Game().getUIStage().getRoot(), text, "BattlePassRewardWidget");
    }

    /** The label showing this text inside a widget of this class. */
    private static Actor on(Actor a, String text, String widget) {
        if (a instanceof Label && text.equals(((Label) a).getText().toString()))
            for (Actor p = a.getParent(); p != null; p = p.getParent())
                if (p.getClass().getSimpleName().equals(widget)) return a;
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) {
            Actor r = on(c, text, widget);
            if (r != null) return r;
        }
        return null;
    }

    private static void openPass() {
        tap("Claim rewards");
        framesUntil(() -> screen().startsWith("[Page BattlePassPage]"), "battle pass page");
        game.frames(30);
    }

    /** The season's media pack as an earlier download left it in the game's media cache (its host is fixed in the code). */
    private static void cachedSeasonPack() throws Exception {
        Path dir = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("media-cache/battle-pass-season-one");
        Files.createDirectories(dir);
        Files.copy(Paths.get("src/main/assets/spine/tut-char.skel"), dir.resolve("season.skel"), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Paths.get("src/main/assets/processed/background/background.png"), dir.resolve("season.png"), StandardCopyOption.REPLACE_EXISTING);
        StringBuilder atlas = new StringBuilder("season.png\nsize: 512, 128\nformat: RGBA8888\nfilter: Linear, Linear\nrepeat: none\n");
        for (String region : new String[]{"box", "image", "spine-placeholder"}) atlas.append(region).append("\n  xy: 0, 0\n  size: 128, 128\n");
        Files.writeString(dir.resolve("season.atlas"), atlas);
        Files.writeString(dir.resolve("version.json"), "{}");
    }

    @Test
    public void a_newSeasonNoticeOpensThePassAndClaimsTier1() throws Exception {
        cachedSeasonPack();
        game = GlThread.start(AndroidLauncher.class);
        framesUntil(() -> BattleCards.API() != null && screen().contains("<NewBattlePassDialog>"), "new-season notice");
        assertTrue(shows("New season"));
        tap("Open");
        framesUntil(() -> user().battlePassRewardsClaimed.get(0, 0) == -1, "tier 1 free reward claimed");
        assertTrue(screen(), screen().startsWith("[Page BattlePassPage]") && shows("Season 1") && shows("Season ends in") && shows("+1 level"));
        JsonValue s = server();
        assertTrue(s.getBoolean("battlePassFetched"));
        assertEquals(1100, s.getInt("coins"));
        assertTrue(s.get("battlePassClaimed").getBoolean("0"));
    }

    @Test
    public void b_claimedTierIsNotClaimedAgainPaidOneNeedsThePass() throws Exception {
        game.frames(60);
        if (screen().contains("Sign in to protect your saved game data.")) tap("No");
        game.tap(reward("100")); // tier 1 free, claimed already
        game.tap(reward("5")); // tier 1 paid: 5 gems, no pass
        game.frames(30);
        JsonValue s = server();
        assertEquals(1100, s.getInt("coins"));
        assertEquals(0, s.get("battlePassPaidClaimed").size);
        assertEquals(100, s.getInt("gems"));
    }

    @Test
    public void c_skippingATierSpendsGemsAndStartsTheCooldown() throws Exception {
        tap("+1 level");
        tap("Yes");
        framesUntil(() -> user().battlePassLevel == 1, "tier 2 unlocked");
        framesUntil(() -> shows("Tier 3 in"), "cooldown timer");
        JsonValue s = server();
        assertEquals(95, s.getInt("gems"));
        assertEquals(1, s.getInt("battlePassLevel"));
        assertTrue(s.getLong("battlePassLevelCoolDownStart") > 0);
        tap("+1 level"); // blocked while the cooldown runs
        assertFalse(shows("Skip this level with gems?"));
    }

    @Test
    public void d_cooldownEndRefreshesTheTier() throws Exception {
        GameServerStandIn.coolDownHours = 0;
        tap("Close");
        openPass(); // the season info now tells a cooldown of 0 hours: the timer ends and asks the server
        framesUntil(() -> user().battlePassLevelCoolDownStartInMillis == 0, "cooldown ended");
        assertEquals(0, server().getLong("battlePassLevelCoolDownStart"));
        tap("+1 level");
        assertTrue(shows("Skip this level with gems?"));
        tap("No");
    }

    @Test
    public void e_premiumPassUnpaidThenPaidUnlocksPaidTiers() throws Exception {
        tap("Activate");
        assertTrue(shows("Get the pass now!"));
        tap("$0.99"); // the store answers unpaid
        game.frames(60);
        assertFalse(user().passSubscription);
        assertFalse(server().getBoolean("passSubscription"));

        BillingClient.setNextPurchaseForTest(true);
        tap("Activate");
        tap("$0.99");
        framesUntil(() -> user().passSubscription, "pass bought");
        assertTrue(server().getBoolean("passSubscription"));
        game.swipe(200, 300, 200, 700); // back up to tier 1
        game.frames(60);
        game.tap(reward("5")); // tier 1 paid: 5 gems
        framesUntil(() -> user().battlePassRewardsPaidClaimed.get(0, 0) == -1, "tier 1 paid reward claimed");
        assertEquals(100, server().getInt("gems"));
    }

    @Test
    public void f_goldBankIsClaimedOnTheLastTier() throws Exception {
        serverState("bpLevel", 9);
        serverState("bankUnclaimed", 50);
        tap("Close");
        openPass();
        game.tap(on(BattleCards.API().Game().getUIStage().getRoot(), "50", "BattlePassClaimGoldButton"));
        framesUntil(() -> user().battlePassGoldBankUnclaimed == 0, "bank claimed");
        JsonValue s = server();
        assertEquals(50, s.getInt("battlePassGoldBankClaimed"));
        assertEquals(0, s.getInt("battlePassGoldBankUnclaimed"));
        game.tap(on(BattleCards.API().Game().getUIStage().getRoot(), "0", "BattlePassClaimGoldButton")); // nothing left to claim: nothing is sent
        assertEquals(50, server().getInt("battlePassGoldBankClaimed"));
    }

    @Test
    public void g_seasonOffNoticeClosesThePage() {
        GameServerStandIn.season = false;
        tap("Close");
        openPass();
        framesUntil(() -> shows("No season is running now."), "season-off notice");
        tap("Okay");
        framesUntil(() -> screen().startsWith("[Page MainMenu]"), "back on the main menu");
        assertFalse(shows("Claim rewards"));
    }
}
