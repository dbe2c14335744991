package com.dralevia.battlecards.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * Maps a shader name to its GLSL files in the internal assets: "core/ui" is read from
 * shaders/core/ui.vert and shaders/core/ui.frag.
 */
public final class ShaderSourceProvider {

    /**
     * The name is used as given under the shaders folder, with slashes for subfolders. Only the
     * extension is added.
     */
    public static FileHandle resolveVertex(String name) {
        return Gdx.files.internal("shaders/" + name + ".vert");
    }

    public static FileHandle resolveFragment(String name) {
        return Gdx.files.internal("shaders/" + name + ".frag");
    }
}
