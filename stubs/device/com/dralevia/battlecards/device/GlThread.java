// Stands in for the GL thread of libGDX's GLSurfaceView, which Robolectric never gives a surface (and whose
// own thread cannot run there: Robolectric loads javax.microedition.khronos.opengles.GL inside its sandbox but
// GL10 outside it). Builds the activity, then drives its AndroidGraphics on the test's (main) thread as
// Android would: onSurfaceCreated and onSurfaceChanged (create() and resize()), then onDrawFrame once per
// frame, idling the main looper between frames so posted and runOnUiThread work runs.
// Use: GlThread<A> gl = GlThread.start(A.class); gl.frames(30); gl.touch(x, y); gl.tap(actor); gl.key(code) ...
package com.dralevia.battlecards.device;

import android.opengl.GLES20;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import java.lang.reflect.Proxy;
import java.time.Duration;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class GlThread<A extends AndroidApplication> {
    /** Time that passes on the main looper per frame. */
    public static final Duration FRAME = Duration.ofMillis(16);

    public final ActivityController<A> controller;
    public final A activity;
    public final AndroidGraphics graphics;
    // GL10 is only asked for strings (setupGL); GLES20 (the GPU shadow) answers them.
    private final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? GLES20.glGetString((Integer) args[0]) : null);

    private GlThread(Class<A> activityClass) {
        controller = Robolectric.buildActivity(activityClass).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        // Passes no EGLConfig (null), where GLSurfaceView passes the config its EGL helper chose.
        graphics.onSurfaceCreated(gl10, null);
        graphics.onSurfaceChanged(gl10, graphics.getWidth(), graphics.getHeight());
        idle();
    }

    /** Builds, creates and resumes the activity (its onCreate calls initialize), then creates the listener. */
    public static <A extends AndroidApplication> GlThread<A> start(Class<A> activityClass) {
        return new GlThread<>(activityClass);
    }

    /** One frame, then the rest of its 16 ms passes for real: libGDX takes its frame time from the real clock. */
    public void frame() {
        long start = System.currentTimeMillis();
        graphics.onDrawFrame(gl10);
        idle();
        try {
            Thread.sleep(Math.max(0, FRAME.toMillis() - (System.currentTimeMillis() - start)));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** Taps at x, y (pixels, origin top left, as libGDX's input reports them): down in one frame, up in the next. */
    public void touch(float x, float y) {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, x, y);
        frame();
        send(down, MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** Taps the middle of the part of an actor that is on the screen, as a finger would. */
    public void tap(Actor actor) {
        Vector2 a = screenPoint(actor, 0, 0), b = screenPoint(actor, 1, 1);
        float w = graphics.getWidth() - 1, h = graphics.getHeight() - 1;
        touch((clamp(a.x, w) + clamp(b.x, w)) / 2, (clamp(a.y, h) + clamp(b.y, h)) / 2);
    }

    private static float clamp(float value, float max) {
        return Math.max(0, Math.min(max, value));
    }

    /** Drags a finger from x1, y1 to x2, y2 (pixels, origin top left) over a few frames. */
    public void swipe(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, x1, y1);
        frame();
        for (int i = 1; i <= 4; i++) {
            send(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
            frame();
        }
        send(down, MotionEvent.ACTION_UP, x2, y2);
        frame();
    }

    /** Where a point of an actor (fractions of its size) is on the screen. */
    public static Vector2 screenPoint(Actor actor, float fx, float fy) {
        Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() * fx, actor.getHeight() * fy));
        return actor.getStage().stageToScreenCoordinates(at);
    }

    /** Presses and releases a key (android.view.KeyEvent codes), as a keyboard would: into the view that has the
     * focus (the game's, or the text box of the game's keyboard while it is up), which sees it first before the
     * input method (onKeyPreIme), as on a device. */
    public void key(int keyCode) {
        View view = activity.getWindow().getDecorView().findFocus();
        if (view == null) view = graphics.getView();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, keyCode);
            if (!view.dispatchKeyEventPreIme(event)) view.dispatchKeyEvent(event);
            frame();
        }
    }

    private void send(long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
    }
}
