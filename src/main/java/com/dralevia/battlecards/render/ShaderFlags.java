package com.dralevia.battlecards.render;

/**
 * Preprocessor switches for SpriteShaderCompiler, put as #define lines before both shader sources.
 * MAX_TEXTURES sizes the u_textures sampler array to the units the batch binds at once.
 */
public class ShaderFlags {
    final int maxTextures = PolygonSpriteBatchMultiTextureMULTIBIND.MAX_TEXTURES;

    /**
     * Ends in a newline so that the shader source placed after the defines starts on its own line.
     */
    String defines() {
        return "#define MAX_TEXTURES " + maxTextures + "\n";
    }
}
