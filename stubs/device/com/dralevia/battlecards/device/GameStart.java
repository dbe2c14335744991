// The start command of the game on this machine (no Android device): Robolectric hosts the real
// AndroidLauncher, GlThread drives its frames, and the server stand-in answers on this machine.
// Prints the screen (see Screen) whenever it changes. Options: --no-server (another server runs at
// BATTLECARDS_SERVER), --tutorial (new players start in the tutorial), --log (Android's and libGDX's log too).
// Then, in order, what a player does: --frames N (runs N frames; 1200 when no step is given), --wait TEXT
// (runs frames until a visible label shows TEXT, at most 3000), --tap TEXT
// (taps the topmost visible label showing TEXT, or the button it sits on), --key NAME (a key of
// android.view.KeyEvent without KEYCODE_, e.g. BACK), --swipe X1 Y1 X2 Y2 (screen pixels).
package com.dralevia.battlecards.device;

import android.view.KeyEvent;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.battlecards.AndroidLauncher;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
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
            System.out.println("> " + steps[i] + (steps[i].equals("--swipe") ? "" : " " + steps[i + 1]));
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

    private void frame() {
        gl.frame();
        frame++;
        print();
    }

    private void print() {
        String now = Screen.describe();
        if (!now.equals(shown)) System.out.println("frame " + frame + ": " + now);
        shown = now;
    }
}
