package com.dralevia.battlecards;

import com.dralevia.battlecards.device.GlThread;
import com.dralevia.battlecards.device.Screen;
import com.google.firebase.auth.FirebaseAuth;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import standin.GameServerStandIn;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start, as a player sees it: splash and loading, sign-in, server login, main menu. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    static GlThread<AndroidLauncher> game;

    @BeforeClass
    public static void startServer() throws Exception {
        GameServerStandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        GameServerStandIn.stop();
    }

    static void framesUntil(BooleanSupplier condition, String what) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) game.frame();
        assertTrue(what + ", screen: " + Screen.describe(), condition.getAsBoolean());
    }

    @Test
    public void a_launcherShowsSplashLoadsAssetsAndSignsIn() {
        game = GlThread.start(AndroidLauncher.class);
        assertTrue(Screen.describe().startsWith("[Splash]"));
        framesUntil(() -> Screen.describe().contains("version " + BuildConfig.VERSION_NAME), "splash shows the version");
        framesUntil(() -> BattleCards.API().UI() != null, "assets loaded");
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
    }

    @Test
    public void b_serverLoginReachesMainMenu() {
        framesUntil(() -> Screen.describe().startsWith("[Page MainMenu]"), "main menu shown");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, BattleCards.API().Network().getPlayerId());
        assertTrue(Screen.describe(), Screen.describe().contains("Player"));
    }
}
