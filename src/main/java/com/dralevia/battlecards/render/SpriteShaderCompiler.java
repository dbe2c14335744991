package com.dralevia.battlecards.render;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Compiles each shader once per name and flags; asking again returns the same program. A program
 * that fails to compile is logged and still returned, so callers can check isCompiled themselves.
 */
public final class SpriteShaderCompiler {

    private static final ObjectMap<String, ShaderProgram> programs = new ObjectMap<>();
    /**
     * Programs belong to the GL context of the application that compiled them, so a new
     * application (an activity started again in the same process) starts with an empty cache.
     */
    private static Application owner;

    public static ShaderProgram getOrCreateShader(String name, String vertexShader, String fragmentShader, ShaderFlags flags) {
        if (owner != Gdx.app) {
            programs.clear();
            owner = Gdx.app;
        }
        String defines = flags.defines();
        // The flags' defines are part of the key, so the same name with other flags is compiled as
        // a separate program.
        String key = name + "\n" + defines;
        ShaderProgram program = programs.get(key);
        if (program == null) {
            program = new ShaderProgram(defines + vertexShader, defines + fragmentShader);
            if (!program.isCompiled()) {
                Gdx.app.error("SpriteShaderCompiler", name + " failed to compile: " + program.getLog());
            }
            // Failed programs are cached too, so a broken shader is compiled and logged only once
            // per application.
            programs.put(key, program);
        }
        return program;
    }
}
