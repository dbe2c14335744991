// Stands in for the GL thread of libGDX's GLSurfaceView, which Robolectric never gives a surface (and whose
// own thread cannot run there: Robolectric loads javax.microedition.khronos.opengles.GL inside its sandbox but
// GL10 outside it). Builds the activity, then drives its AndroidGraphics on the test's (main) thread as
// Android would: onSurfaceCreated and onSurfaceChanged (create() and resize()), then onDrawFrame once per
// frame, idling the main looper between frames so posted and runOnUiThread work runs.
// Use: GlThread<A> gl = GlThread.start(A.class); gl.frames(30); gl.touch(x, y); gl.activity ...
package com.dralevia.battlecards.device;

import android.opengl.GLES20;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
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

    private void send(long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(FRAME);
    }
}
