precision mediump float;
varying vec2 hlf_texcoord;
uniform sampler2D hl_images[2];
// sandy, sun-bleached tone
void main() {
    vec4 c = texture2D(hl_images[0], hlf_texcoord);
    vec3 s = c.rgb * vec3(1.1, 0.98, 0.78) + vec3(0.05, 0.03, 0.0);
    gl_FragColor = vec4(clamp(s, 0.0, 1.0), c.a);
}
