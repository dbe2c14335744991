// Stand-in for Android's com.google.android.gles_jni.EGLContextImpl (android-all's one makes a native GLImpl).
// Under Robolectric there is no GPU: a context is only a handle, and it has no GL of its own.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
