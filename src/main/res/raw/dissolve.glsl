precision mediump float;
varying vec2 hlf_texcoord;
uniform sampler2D hl_images[2];
uniform float progress;
// cross dissolve
void main() {
    gl_FragColor = mix(texture2D(hl_images[0], hlf_texcoord), texture2D(hl_images[1], hlf_texcoord), progress);
}
