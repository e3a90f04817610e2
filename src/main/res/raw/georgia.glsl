precision mediump float;
varying vec2 hlf_texcoord;
uniform sampler2D hl_images[2];
// warm, slightly faded tone
void main() {
    vec4 c = texture2D(hl_images[0], hlf_texcoord);
    vec3 warm = vec3(c.r * 1.08 + 0.04, c.g * 1.0 + 0.02, c.b * 0.85);
    gl_FragColor = vec4(clamp(mix(warm, vec3(0.5), 0.08), 0.0, 1.0), c.a);
}
