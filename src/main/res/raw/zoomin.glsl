precision mediump float;
varying vec2 hlf_texcoord;
uniform sampler2D hl_images[2];
uniform float progress;
// zoom into the clip while the next fades in
void main() {
    vec2 p = (hlf_texcoord - 0.5) / (1.0 + progress) + 0.5;
    gl_FragColor = mix(texture2D(hl_images[0], p), texture2D(hl_images[1], hlf_texcoord), progress);
}
