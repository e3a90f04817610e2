precision mediump float;
varying vec2 hlf_texcoord;
uniform sampler2D hl_images[2];
// instant-photo colours: lifted blacks, cyan shadows, soft contrast
void main() {
    vec4 c = texture2D(hl_images[0], hlf_texcoord);
    vec3 p = c.rgb * 0.85 + vec3(0.06, 0.08, 0.1);
    p.r = p.r * 1.05;
    gl_FragColor = vec4(clamp(p, 0.0, 1.0), c.a);
}
