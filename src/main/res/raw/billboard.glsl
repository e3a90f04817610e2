precision mediump float;
varying vec2 hlf_texcoord;
uniform sampler2D hl_images[2];
// large dots as on a billboard print
void main() {
    float cell = 0.02;
    vec2 centre = (floor(hlf_texcoord / cell) + 0.5) * cell;
    vec4 c = texture2D(hl_images[0], centre);
    float d = distance(hlf_texcoord, centre) / cell;
    gl_FragColor = d < 0.45 ? c : vec4(0.0, 0.0, 0.0, 1.0);
}
