attribute vec4 a_position;
attribute vec4 a_color;
attribute vec2 a_texCoord0;
attribute float a_textureIndex;
uniform mat4 u_projTrans;
varying vec4 v_color;
varying vec2 v_texCoords;
varying float v_textureIndex;
// Batch coordinates of the fragment, for shaders that shade by position.
varying vec2 v_position;

void main() {
    v_color = a_color;
    v_color.a = v_color.a * (255.0 / 254.0);
    v_texCoords = a_texCoord0;
    v_textureIndex = a_textureIndex;
    v_position = a_position.xy;
    gl_Position = u_projTrans * a_position;
}
