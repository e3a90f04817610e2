precision mediump float;
varying vec2 hlf_texcoord;
uniform sampler2D hl_images[2];
// pencil sketch: dark edges on white
void main() {
    vec2 d = vec2(0.002, 0.002);
    float l = dot(texture2D(hl_images[0], hlf_texcoord - vec2(d.x, 0.0)).rgb, vec3(0.333));
    float r = dot(texture2D(hl_images[0], hlf_texcoord + vec2(d.x, 0.0)).rgb, vec3(0.333));
    float t = dot(texture2D(hl_images[0], hlf_texcoord - vec2(0.0, d.y)).rgb, vec3(0.333));
    float b = dot(texture2D(hl_images[0], hlf_texcoord + vec2(0.0, d.y)).rgb, vec3(0.333));
    float edge = clamp(abs(l - r) + abs(t - b), 0.0, 1.0);
    gl_FragColor = vec4(vec3(1.0 - edge * 2.0), 1.0);
}
