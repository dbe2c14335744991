// Stands in for the GPU: a Robolectric shadow of android.opengl.GLES20 (registered in robolectric.properties).
// Robolectric's ShadowGLES20 gives texture, framebuffer, shader and program ids; this adds what libGDX also
// asks: the IntBuffer forms of glGetShaderiv/glGetProgramiv (compiled, linked, no active attributes or
// uniforms), buffer and renderbuffer ids, empty info logs and the GL strings. Other GLES20 calls do nothing.
package com.dralevia.battlecards.device;

import android.opengl.GLES20;
import java.nio.IntBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class GpuShadow extends ShadowGLES20 {
    private static int ids;

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? GLES20.GL_TRUE : 0);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        for (int i = 0; i < n; i++) buffers[offset + i] = ++ids;
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        // Renderbuffer ids come from the same counter as buffer ids, so no renderbuffer gets a
        // buffer's id.
        glGenBuffers(n, renderbuffers, offset);
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }

    @Implementation
    protected static String glGetString(int name) {
        if (name == GLES20.GL_VERSION) return "OpenGL ES 2.0 Robolectric";
        return name == GLES20.GL_EXTENSIONS ? "" : "Robolectric";
    }
}
