#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_position;
// Centre, size and corner radius of the window left clear; everything else is darkened.
uniform vec2 u_pos;
uniform vec2 u_size;
uniform float u_radius;

void main() {
    vec2 q = abs(v_position - u_pos) - u_size * 0.5 + u_radius;
    float outside = length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - u_radius;
    gl_FragColor = vec4(0.0, 0.0, 0.0, 0.7 * v_color.a * clamp(outside, 0.0, 1.0));
}
