// The start command of the game on this machine (no Android device): Robolectric hosts the real
// AndroidLauncher, GlThread drives its frames, and the server stand-in answers on this machine.
// Prints the screen (see Screen) whenever it changes. Options: --frames N (default 1200),
// --no-server (another server runs at BATTLECARDS_SERVER), --tutorial (new players start in the tutorial), --log (Android's and libGDX's log too).
package com.dralevia.battlecards.device;

import com.dralevia.battlecards.AndroidLauncher;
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
        int frames = 1200;
        boolean server = true;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--frames")) frames = Integer.parseInt(args[++i]);
            else if (args[i].equals("--no-server")) server = false;
            else if (args[i].equals("--tutorial")) GameServerStandIn.tutorial = true;
            else if (args[i].equals("--log")) System.setProperty("start.log", "true");
        }
        System.setProperty("start.frames", String.valueOf(frames));
        if (server) GameServerStandIn.start();
        Result result = JUnitCore.runClasses(GameStart.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        if (server) GameServerStandIn.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        int frames = Integer.getInteger("start.frames", 1200);
        if (Boolean.getBoolean("start.log")) ShadowLog.stream = System.out;
        GlThread<AndroidLauncher> gl = GlThread.start(AndroidLauncher.class);
        String shown = null;
        for (int i = 1; i <= frames; i++) {
            gl.frame();
            String now = Screen.describe();
            if (!now.equals(shown)) System.out.println("frame " + i + ": " + now);
            shown = now;
        }
    }
}
