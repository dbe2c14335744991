#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
varying float v_textureIndex;
uniform sampler2D u_textures[MAX_TEXTURES];

void main() {
    // All vertices of a triangle share one texture, so the branch is the same across it.
    int index = int(v_textureIndex + 0.5);
    vec4 texel = vec4(0.0);
    for (int i = 0; i < MAX_TEXTURES; i++) {
        if (i == index) texel = texture2D(u_textures[i], v_texCoords);
    }
    gl_FragColor = v_color * texel;
}
