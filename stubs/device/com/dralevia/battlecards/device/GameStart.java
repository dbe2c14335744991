// The start command of the game on this machine (no Android device): Robolectric hosts the real
// AndroidLauncher, GlThread drives its frames, and the server stand-in answers on this machine.
// Prints the screen (see Screen) whenever it changes. Options: --no-server (another server runs at
// BATTLECARDS_SERVER), --tutorial (new players start in the tutorial), --log (Android's and libGDX's log too).
// Then, in order, what a player does: --frames N (runs N frames; 1200 when no step is given), --wait TEXT
// (runs frames until a visible label shows TEXT, at most 3000), --tap TEXT
// (taps the topmost visible label showing TEXT, or the button it sits on), --tap-nth N TEXT (the Nth, from 1,
// in the printout's order, of the things showing TEXT), --key NAME (a key of android.view.KeyEvent without
// KEYCODE_, e.g. BACK), --swipe X1 Y1 X2 Y2 (screen pixels), --pick NAME (answers the account picker that the
// game opened, printed as <AccountPicker ...>: NAME is a Google account, or for the sign-in picker one of the
// providers it offers; "cancel" backs out of it).
package com.dralevia.battlecards.device;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.battlecards.AndroidLauncher;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import standin.GameServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

    public static void main(String[] args) throws Exception {
        boolean server = true;
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--no-server")) server = false;
            else if (args[i].equals("--tutorial")) GameServerStandIn.tutorial = true;
            else if (args[i].equals("--log")) System.setProperty("start.log", "true");
            else steps.add(args[i]);
        }
        if (steps.isEmpty()) steps = List.of("--frames", "1200");
        System.setProperty("start.steps", String.join("\n", steps));
        if (server) GameServerStandIn.start();
        Result result = JUnitCore.runClasses(GameStart.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        if (server) GameServerStandIn.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private GlThread<AndroidLauncher> gl;
    private int frame;
    private String shown;

    @Test
    public void run() {
        if (Boolean.getBoolean("start.log")) ShadowLog.stream = System.out;
        gl = GlThread.start(AndroidLauncher.class);
        String[] steps = System.getProperty("start.steps").split("\n");
        for (int i = 0; i < steps.length; i++) {
            int args = steps[i].equals("--swipe") ? 4 : steps[i].equals("--tap-nth") ? 2 : 1;
            System.out.println("> " + String.join(" ", Arrays.copyOfRange(steps, i, Math.min(steps.length, i + 1 + args))));
            switch (steps[i]) {
                case "--frames":
                    for (int n = Integer.parseInt(steps[++i]); n > 0; n--) frame();
                    break;
                case "--wait":
                    for (int n = 3000; n > 0 && Screen.find(steps[i + 1]) == null; n--) frame();
                    if (Screen.find(steps[++i]) == null) throw new IllegalStateException("nothing shows " + steps[i]);
                    break;
                case "--tap":
                    Actor actor = Screen.find(steps[++i]);
                    if (actor == null) throw new IllegalStateException("nothing shows " + steps[i]);
                    gl.tap(actor);
                    break;
                case "--tap-nth":
                    int n = Integer.parseInt(steps[++i]);
                    List<Actor> all = Screen.findAll(steps[++i]);
                    if (all.size() < n) throw new IllegalStateException(all.size() + " things show " + steps[i]);
                    gl.tap(all.get(n - 1));
                    break;
                case "--pick":
                    pick(steps[++i]);
                    break;
                case "--key":
                    gl.key(KeyEvent.keyCodeFromString("KEYCODE_" + steps[++i]));
                    break;
                case "--swipe":
                    gl.swipe(Float.parseFloat(steps[++i]), Float.parseFloat(steps[++i]), Float.parseFloat(steps[++i]), Float.parseFloat(steps[++i]));
                    break;
                default:
                    throw new IllegalArgumentException(steps[i]);
            }
            print();
        }
    }

    /** Answers the activity the game started for a result as the device's account picker would. */
    private void pick(String name) {
        ShadowActivity activity = Shadows.shadowOf(gl.activity);
        ShadowActivity.IntentForResult asked = activity.getNextStartedActivityForResult();
        if (asked == null) throw new IllegalStateException("no account picker is open");
        Intent data = null;
        String[] offered = asked.intent.getStringArrayExtra("providers");
        if (offered != null) { // FirebaseUI's sign-in picker signs the chosen account in itself
            if (!name.equals("cancel") && !Arrays.asList(offered).contains(name))
                throw new IllegalArgumentException("the picker offers " + String.join(", ", offered));
            if (!name.equals("cancel")) FirebaseAuth.getInstance().signInAnonymously();
            if (name.equals("google.com")) FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(GoogleAuthProvider.getCredential(name, null));
        } else if (!name.equals("cancel")) data = new Intent().putExtra("id_token", "google-" + name);
        activity.receiveResult(asked.intent, name.equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        gl.frames(20);
    }

    /** The account picker the game opened, as the printout shows it, or "". Activities started for no result
     * (links the game opens) are passed over. */
    private String picker() {
        ShadowActivity activity = Shadows.shadowOf(gl.activity);
        ShadowActivity.IntentForResult asked;
        while ((asked = activity.peekNextStartedActivityForResult()) != null && asked.requestCode < 0) activity.getNextStartedActivityForResult();
        if (asked == null) return "";
        return " | <AccountPicker " + (asked.intent.hasExtra("providers") ? String.join(" | ", asked.intent.getStringArrayExtra("providers")) : "Google account") + ">";
    }

    private void frame() {
        gl.frame();
        frame++;
        print();
    }

    private void print() {
        String now = Screen.describe() + picker();
        if (!now.equals(shown)) System.out.println("frame " + frame + ": " + now);
        shown = now;
    }
}
