attribute vec4 a_position;
attribute vec4 a_color;
attribute vec2 a_texCoord0;
attribute float a_textureIndex;
uniform mat4 u_projTrans;
uniform vec2 res;
// x, y in 0..1 of the screen, z the strength.
uniform vec3 gravity_points[10];
varying vec2 v_texCoords;
varying float v_textureIndex;

// Each point pushes the grid vertices near it outwards. Border vertices are black, so a_color.r
// keeps them in place and the picture keeps its edges.
void main() {
    vec2 position = a_position.xy;
    vec2 offset = vec2(0.0);
    for (int i = 0; i < 10; i++) {
        vec2 away = position - gravity_points[i].xy * res;
        float falloff = exp(-dot(away, away) / (0.02 * res.x * res.x));
        offset += away * gravity_points[i].z * falloff * 0.5;
    }
    v_texCoords = a_texCoord0;
    v_textureIndex = a_textureIndex;
    gl_Position = u_projTrans * vec4(position + offset * a_color.r, 0.0, 1.0);
}
