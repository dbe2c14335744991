/*
 * Drives the running game through the burger menu and the settings dialog by tapping and typing,
 * then checks each outcome on screen and in the game server's record, fetched over REST. The tests
 * run in name order and share one game, so each starts from what the previous one left: b needs
 * the name Duckling from a, d and f tap inside the dialog that c and e left open, and h opens the
 * French Paramètres entry after g switched the language. Sign-in flows are answered through the
 * Robolectric shadow of the game's activity, and c swaps the sound engine for a recording proxy.
 */
package com.dralevia.battlecards;

import android.app.Activity;
import android.content.Intent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.battlecards.audio.IWwiseController;
import com.dralevia.battlecards.ui.widgets.InputBox;
import com.dralevia.battlecards.ui.widgets.buttons.MenuBurgerButton;
import com.google.firebase.auth.FirebaseAuth;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import standin.GameServerStandIn;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the language, linking and switching the account, the first name. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // not inherited from GameTest
public class SettingsTest extends GameTest {
    /**
     * Holds the name and first argument of each Mute setter call seen while c's proxy is
     * installed; it is static so it survives JUnit's new instance per test.
     */
    private static final List<String> audio = new ArrayList<>();

    /**
     * Runs once after every test in the class, turning off the tutorial flag that h sets on the
     * static server class so later classes in the same JVM do not see it.
     */
    @AfterClass
    public static void noTutorial() {
        GameServerStandIn.tutorial = false;
    }

    /** A stand-in REST call as the player with this uid. */
    private static JsonValue rest(String uid, String pathAndQuery) throws Exception {
        // Builds the token from the uid alone, so the caller picks which player the server sees: b
        // renames another player this way and h advances the new account's tutorial.
        HttpRequest get = HttpRequest.newBuilder(URI.create(BATTLECARDS_BUILD.getTargetAppURL()
                + "/game/" + pathAndQuery)).header("auth-token", "t:" + uid).build();
        // The status is not checked; the body is parsed as JSON whatever the server answers.
        return new com.badlogic.gdx.utils.JsonReader().parse(HttpClient.newHttpClient().send(get, HttpResponse.BodyHandlers.ofString()).body());
    }

    private static JsonValue server() throws Exception {
        // Reads the record of the player the game itself is logged in as.
        return rest(BattleCards.API().Network().getPlayerId(), "fetch");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only finds fields declared on the owner's own class, so a field
        // declared in a superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Depth-first search that returns the first visible actor of the type, or null; a hidden group
     * cuts off its whole subtree, so an actor counts only if it and all its ancestors are visible.
     */
    private static <T extends Actor> T find(Actor a, Class<T> type) {
        if (a.isVisible() && type.isInstance(a)) return type.cast(a);
        if (a instanceof Group && a.isVisible()) for (Actor c : ((Group) a).getChildren()) {
            T r = find(c, type);
            if (r != null) return r;
        }
        return null;
    }

    private static void openSettings() {
        openSettingsIn("Settings");
    }

    private static void menu() {
        // Waiting first makes the second search return the button rather than null.
        framesUntil(() -> find(BattleCards.API().Game().getUIStage().getRoot(), MenuBurgerButton.class) != null, "menu button");
        game.tap(find(BattleCards.API().Game().getUIStage().getRoot(), MenuBurgerButton.class));
        game.frames(10);
    }

    /**
     * Takes the entry's label because it follows the language: h passes Paramètres after g
     * switched to French.
     */
    private static void openSettingsIn(String settings) {
        menu();
        tap(settings);
        framesUntil(() -> screen().contains("<SettingsDialog>"), "settings dialog");
    }

    /** Types into a dialog's name field, as the keyboard would. */
    private static void type(String dialog, String text) throws Exception {
        ((InputBox) field(field(BattleCards.API().UI().Dialogs(), dialog), "nameField")).getTextField().setText(text);
    }

    /** The game outlives a test; its activity reports what it starts to this test's instrumentation. */
    @Before
    public void activityOfThisTest() throws Exception {
        // Skipped before the first game exists; otherwise the registry's current instrumentation
        // is fetched by reflection and written into the activity's private mInstrumentation field.
        if (game != null) ReflectionHelpers.setField(game.activity, "mInstrumentation",
                Class.forName("androidx.test.platform.app.InstrumentationRegistry").getMethod("getInstrumentation").invoke(null));
    }

    private static ShadowActivity activity() {
        return shadowOf((Activity) game.activity);
    }

    /** Answers the activity the game started for a result, as the system would. */
    private static Intent answer(int resultCode, Intent data) {
        // Removes the oldest pending startActivityForResult request, so each call answers exactly
        // one.
        Intent asked = activity().getNextStartedActivityForResult().intent;
        activity().receiveResult(asked, resultCode, data);
        // Twenty frames let the game handle the result before the caller checks.
        game.frames(20);
        return asked;
    }

    @Test
    public void a_nameChangeIsSavedOnTheServer() throws Exception {
        // Only this first test starts the game; every later test continues from the state it
        // leaves.
        startToMainMenu();
        openSettings();
        type("settingsDialog", "Duckling");
        tap("Save");
        framesUntil(() -> shows("Duckling"), "new name on the battle page");
        // Checked on the server as well, so a name shown only locally fails.
        assertEquals("Duckling", server().getString("name"));
    }

    @Test
    public void b_nameTakenByAnotherIsRefusedByTheServer() throws Exception {
        // Player other takes the name Goose first, so the same name from this player must be
        // refused.
        rest("other", "changeusername?userName=Goose");
        openSettings();
        type("settingsDialog", "Goose");
        tap("Save");
        // A fixed wait, since no screen change marks the refusal; the name must still be Duckling
        // from a.
        game.frames(30);
        assertEquals("Duckling", server().getString("name"));
    }

    @Test
    public void c_musicAndSoundAreKeptAndSentToTheSoundEngine() throws Exception {
        API api = BattleCards.API();
        Field f = API.class.getDeclaredField("audio");
        f.setAccessible(true);
        IWwiseController real = (IWwiseController) f.get(api);
        // The proxy records each call whose name ends in Mute and forwards every call to the real
        // controller, so the sound engine still gets them.
        f.set(api, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IWwiseController.class}, (p, m, args) -> {
            if (m.getName().endsWith("Mute")) audio.add(m.getName() + " " + args[0]);
            return m.invoke(real, args);
        }));
        openSettings();
        Object dialog = field(BattleCards.API().UI().Dialogs(), "settingsDialog");
        game.tap((Actor) field(dialog, "musicButton"));
        game.tap((Actor) field(dialog, "sfxButton"));
        game.frames(5);
        // The real controller is put back before the asserts, so a failing assert does not leave
        // the proxy installed.
        f.set(api, real);
        // Both start unmuted, so one tap on each mutes it, in tap order.
        assertEquals(List.of("setMusicMute true", "setSfxMute true"), audio);
        // A default of true makes a missing key fail, so the settings must have been stored as
        // false.
        assertFalse(BattleCards.API().Local().get().getBoolean("isMusicOn", true));
        assertFalse(BattleCards.API().Local().get().getBoolean("isSoundOn", true));
    }

    @Test
    public void d_privacyAndTermsOpenTheirPagesTagIsCopied() throws Exception {
        tap("Privacy");
        assertEquals("http://studio.example/privacy/", activity().getNextStartedActivity().getDataString());
        tap("Terms of service");
        assertEquals("http://studio.example/terms/", activity().getNextStartedActivity().getDataString());
        String tag = BattleCards.API().Network().getPlayerTag();
        tap("Tag " + tag); // the code copies what follows the first four characters
        assertEquals(tag, Gdx.app.getClipboard().getContents());
        // Closes the dialog so e opens it afresh.
        tap("Save");
    }

    @Test
    public void e_googleAccountIsLinkedThenUnlinked() throws Exception {
        openSettings();
        tap("Link");
        // A successful result with an id token, as the sign-in activity returns it.
        Intent asked = answer(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-id-token"));
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", asked.getAction());
        framesUntil(() -> shows("Unlink"), "google linked");
        // Linking makes the account no longer anonymous; unlinking must make it anonymous again.
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        tap("Unlink");
        framesUntil(() -> shows("Link"), "google unlinked");
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
    }

    @Test
    public void f_cancelledGoogleSignInLinksNothing() {
        tap("Link");
        answer(Activity.RESULT_CANCELED, null);
        framesUntil(() -> screen().contains("User cancelled sign in"), "failure shown");
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        tap("Okay");
        // Closes the settings only if the failure popup led back to them, so g starts without the
        // dialog.
        if (screen().contains("<SettingsDialog>")) tap("Save");
    }

    @Test
    public void g_languageChangeRestartsInThatLanguageAndLogsInAgain() throws Exception {
        // Kept to prove the restart logs back into the same account rather than a new one.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        menu();
        tap("English");
        tap("French");
        // The null checks cover the moments during the restart when the API or its UI is not yet
        // built.
        framesUntil(() -> BattleCards.API() != null && BattleCards.API().UI() != null && shows("Aux armes !"), "main menu in French");
        // Fetched as the old uid, so the server must have stored the locale for that player.
        assertEquals("fr", rest(uid, "fetch").getString("locale"));
        assertEquals(uid, BattleCards.API().Network().getPlayerId());
    }

    @Test
    public void h_switchedAccountRestartsAndPicksItsFirstName() throws Exception {
        openSettingsIn("Paramètres");
        tap("Switch account");
        tap("Yes"); // the anonymous account may be lost
        FirebaseAuth.getInstance().signInAnonymously(); // the picker signs the new user in
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        GameServerStandIn.tutorial = true;
        rest(uid, "tutorialStepV2?newStep=1"); // a new player after the first tutorial battle
        // Answering the picker restarts the game as the account signed in above.
        assertEquals("com.firebase.ui.auth.SIGN_IN", answer(Activity.RESULT_OK, new Intent()).getAction());
        framesUntil(() -> BattleCards.API() != null && screen().contains("<NameSelectDialog>"), "name selection for the new account");
        assertEquals(uid, BattleCards.API().Network().getPlayerId());

        tap("Okay"); // empty: refused, the dialog stays
        assertTrue(screen().contains("<NameSelectDialog>"));
        type("nameSelectDialog", "Gosling");
        tap("Okay");
        framesUntil(() -> !screen().contains("<NameSelectDialog>"), "dialog closed");
        game.frames(30);
        JsonValue s = rest(uid, "fetch");
        assertEquals("Gosling", s.getString("name"));
        // The step was 1 before naming; choosing the first name moves it to 2.
        assertEquals(2, s.getInt("tutorialStep"));
    }
}
