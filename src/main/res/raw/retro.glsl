precision mediump float;
varying vec2 hlf_texcoord;
uniform sampler2D hl_images[2];
// faded colours with a darker rim
void main() {
    vec4 c = texture2D(hl_images[0], hlf_texcoord);
    float grey = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    vec3 faded = mix(c.rgb, vec3(grey), 0.35) * vec3(1.05, 0.98, 0.85);
    float d = distance(hlf_texcoord, vec2(0.5));
    faded *= 1.0 - 0.5 * d * d;
    gl_FragColor = vec4(clamp(faded, 0.0, 1.0), c.a);
}
