package com.dralevia.battlecards;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.device.GlThread;
import com.dralevia.battlecards.device.Screen;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.GameServerStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Base of the tests that play the game: one server stand-in and one started game per test class,
 * its tests running in name order, as a player goes (each class declares the order: JUnit does not
 * inherit it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * One game per test class: each test continues where the one before it stopped.
     */
    protected static GlThread<AndroidLauncher> game;

    @BeforeClass
    public static void startServer() throws Exception {
        GameServerStandIn.start();
    }

    @AfterClass
    public static void stopGameAndServer() {
        // The game's services close as in a restart; Android's views are already gone here.
        if (game != null) BattleCards.API().dispose(true);
        game = null;
        GameServerStandIn.stop();
        // Reset here, because this static outlives the class that set it.
        GameServerStandIn.tutorial = false; // a class that starts new players in the tutorial leaves it off for the next
    }

    /** Starts the game and plays until the main menu shows, the sign-in hint answered with No. */
    protected static void startToMainMenu() {
        game = GlThread.start(AndroidLauncher.class);
        // Matches on the hint itself, because the menu behind it is up before the hint.
        framesUntil(() -> Screen.find("Sign in to protect your saved game data.") != null, "main menu with the sign-in hint");
        tap("No");
    }

    protected static void framesUntil(BooleanSupplier condition, String what) {
        // Gives up after 600 frames. The condition is then checked once more, so a condition met
        // on the last frame still passes.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) game.frame();
        // The failure message carries the whole screen, to show where the game got stuck.
        assertTrue(what + ", screen: " + screen(), condition.getAsBoolean());
    }

    /** Taps the topmost visible label showing this text (or the button it sits on), then lets a few frames pass. */
    protected static void tap(String text) {
        Actor actor = Screen.find(text);
        // Fails with the screen's text when no label shows the text.
        assertNotNull("nothing shows " + text + ", screen: " + screen(), actor);
        game.tap(actor);
        game.frames(10);
    }

    protected static boolean shows(String text) {
        return Screen.find(text) != null;
    }

    protected static String screen() {
        return Screen.describe();
    }

    /** What the server stand-in answers this player on a REST path (e.g. "fetch": what it keeps), asked as the game asks. */
    protected static JsonValue server(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BATTLECARDS_BUILD.getTargetAppURL() + "/game/" + pathAndQuery).openConnection();
            // Builds the auth-token from the player id, so the call needs no sign-in token.
            c.setRequestProperty("auth-token", "t:" + BattleCards.API().Network().getPlayerId());
            try (InputStream in = c.getInputStream()) {
                return new JsonReader().parse(in);
            }
        } catch (IOException e) {
            // Only I/O failures are turned into a test failure here.
            throw new AssertionError(e);
        }
    }
}
