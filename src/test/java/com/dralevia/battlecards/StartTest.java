package com.dralevia.battlecards;

import com.dralevia.battlecards.device.GlThread;
import com.google.firebase.auth.FirebaseAuth;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start, as a player sees it: splash and loading, sign-in, server login, main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameTest {

    @Test
    public void a_launcherShowsSplashLoadsAssetsAndSignsIn() {
        game = GlThread.start(AndroidLauncher.class);
        assertTrue(screen().startsWith("[Splash]"));
        framesUntil(() -> shows("version " + BuildConfig.VERSION_NAME), "splash shows the version");
        framesUntil(() -> BattleCards.API().UI() != null, "assets loaded");
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
    }

    @Test
    public void b_serverLoginReachesMainMenu() {
        framesUntil(() -> screen().startsWith("[Page MainMenu]"), "main menu shown");
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), BattleCards.API().Network().getPlayerId());
        framesUntil(() -> shows("Sign in to protect your saved game data."), "sign-in hint");
        tap("No");
        assertFalse(shows("Sign in to protect your saved game data."));
    }
}
