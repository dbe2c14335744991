package com.dralevia.battlecards;

import android.view.KeyEvent;
import com.dralevia.battlecards.device.GlThread;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sound engine behind JWise (the jwise stand-in logs to JWISE_LOG) and the debug tools (a debug build's; this build is a release). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DebugToolsTest extends GameTest {
    /**
     * JWISE_LOG must be set. If it is not, Path.of throws when the class loads and no test here
     * runs.
     */
    static final Path SOUND_LOG = Path.of(System.getenv("JWISE_LOG"));

    static String soundLog() {
        try {
            // Reads the whole log on every call.
            return Files.readString(SOUND_LOG);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void a_soundBanksLoadAndTheSoundToggleReachesTheEngine() {
        // Started directly rather than through startToMainMenu: the sign-in hint must be answered
        // Yes here, to reach the settings.
        game = GlThread.start(AndroidLauncher.class);
        framesUntil(() -> shows("Sign in to protect your saved game data."), "main menu with the sign-in hint");
        // Later checks look only past this offset, so events from loading do not count.
        int before = soundLog().length();
        // The bank load happened during start, so the whole log is searched.
        assertTrue(soundLog().contains("jwise: loadBank Main.bnk"));
        tap("Yes"); // the hint opens the settings
        tap("On"); // the topmost: sound
        // Engine events are matched by id as they appear in the log.
        framesUntil(() -> soundLog().substring(before).contains("postEvent 429466468 object"), "sound muted in the engine");
        assertTrue(soundLog().substring(before).contains("postEvent 814543256 object")); // the button's click
        game.key(KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void b_backtickOpensNoCheatsInAReleaseBuildAndTheCheatButtonsChangeWhatTheServerKeeps() {
        game.key(KeyEvent.KEYCODE_GRAVE);
        game.frames(10);
        // The grave key opens no cheat dialog in a release build.
        assertFalse(screen(), screen().contains("<CheatDialog>"));
        BattleCards.API().UI().Dialogs().showCheatDialog(); // as a debug build's four-finger touch does
        game.frames(30); // the dialog comes in
        tap("+1000 coins");
        // Expects 1000 coins at the start: 1000 + 1000 = 2000.
        framesUntil(() -> BattleCards.API().Game().getUserData().getCoins() == 2000, "coins added");
        assertEquals(2000, server("fetch").getInt("coins"));
        int level = BattleCards.API().Game().getUserData().level;
        tap("Level up");
        framesUntil(() -> screen().startsWith("[Page LevelUpPage]"), "level-up page");
        // The server's level must be exactly one above the client's level before the tap.
        assertEquals(level + 1, server("fetch").getInt("level"));
    }

    @Test
    public void c_debugBattleStartsAgainstTheBot() {
        // Depends on b_ leaving the cheat dialog open.
        tap("Start debug battle"); // the cheat dialog is still open
        framesUntil(() -> BattleCards.API().Game().isInBattleStage(), "battle against the bot");
    }
}
