precision mediump float;
varying vec2 hlf_texcoord;
uniform sampler2D hl_images[2];
uniform float progress;
// transition through black
void main() {
    vec4 a = texture2D(hl_images[0], hlf_texcoord);
    vec4 b = texture2D(hl_images[1], hlf_texcoord);
    float dark = 1.0 - abs(progress * 2.0 - 1.0);
    gl_FragColor = mix(mix(a, b, step(0.5, progress)), vec4(0.0, 0.0, 0.0, 1.0), dark);
}
