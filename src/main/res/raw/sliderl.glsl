precision mediump float;
varying vec2 hlf_texcoord;
uniform sampler2D hl_images[2];
uniform float progress;
// the next clip slides in from the right
void main() {
    vec2 p = hlf_texcoord;
    if (p.x > 1.0 - progress) {
        gl_FragColor = texture2D(hl_images[1], vec2(p.x - 1.0 + progress, p.y));
    } else {
        gl_FragColor = texture2D(hl_images[0], vec2(p.x + progress, p.y));
    }
}
