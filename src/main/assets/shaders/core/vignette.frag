#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
varying float v_textureIndex;
varying vec2 v_position;
uniform sampler2D u_textures[MAX_TEXTURES];
// Size of the area that starts at the origin and is darkened towards its edges.
uniform vec2 res;

void main() {
    int index = int(v_textureIndex + 0.5);
    vec4 texel = vec4(0.0);
    for (int i = 0; i < MAX_TEXTURES; i++) {
        if (i == index) texel = texture2D(u_textures[i], v_texCoords);
    }
    float edge = length(v_position / res - 0.5);
    gl_FragColor = v_color * texel;
    gl_FragColor.rgb *= 1.0 - 0.5 * smoothstep(0.3, 0.75, edge);
}
