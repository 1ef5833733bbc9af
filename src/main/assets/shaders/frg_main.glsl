#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform int u_is_rain, u_is_bloom, u_is_fire, u_is_hsv, u_is_invert, u_is_sepia, u_is_grayscale, u_is_animation;
uniform float u_rain_value, u_bloom_value, u_fire_value, u_hsv_value, u_invert_value, u_sepia_value, u_grayscale_value;
uniform float u_time;

// Each effect is on when its u_is_* == 1 and is mixed in by its u_*_value (0..1).
void main() {
    float t = u_is_animation == 1 ? u_time : 0.0;
    vec2 uv = v_texCoords;
    vec4 tex = texture2D(u_texture, uv);
    vec3 c = tex.rgb;
    if (u_is_bloom == 1) { // glow: add half the average of four neighbour samples
        float d = 0.006;
        vec3 n = texture2D(u_texture, uv + vec2(d, 0.0)).rgb + texture2D(u_texture, uv - vec2(d, 0.0)).rgb
               + texture2D(u_texture, uv + vec2(0.0, d)).rgb + texture2D(u_texture, uv - vec2(0.0, d)).rgb;
        c += n * 0.125 * u_bloom_value;
    }
    if (u_is_rain == 1) { // streaks in random columns; v grows downwards, so they fall
        float r = fract(sin(floor(uv.x * 90.0) * 12.9898) * 437.585);
        float y = fract(uv.y * 2.0 - t * (0.5 + r) + r * 7.0);
        c += vec3(0.5, 0.6, 0.8) * step(0.8, r) * smoothstep(0.6, 1.0, y) * u_rain_value;
    }
    if (u_is_fire == 1) { // warm tint that flickers
        float f = 0.85 + 0.15 * sin(t * 9.0 + uv.y * 25.0 + sin(t * 5.0 + uv.x * 11.0));
        c = mix(c, c * vec3(1.4, 0.8, 0.35) * f + vec3(0.15, 0.03, 0.0), u_fire_value);
    }
    if (u_is_hsv == 1) { // hue turn by value * 360 degrees around the grey axis
        float a = 6.2831853 * (u_hsv_value + t * 0.1);
        vec3 k = vec3(0.57735);
        c = c * cos(a) + cross(k, c) * sin(a) + k * dot(k, c) * (1.0 - cos(a));
    }
    if (u_is_invert == 1) c = mix(c, 1.0 - c, u_invert_value);
    if (u_is_sepia == 1) {
        vec3 s = vec3(dot(c, vec3(0.393, 0.769, 0.189)), dot(c, vec3(0.349, 0.686, 0.168)), dot(c, vec3(0.272, 0.534, 0.131)));
        c = mix(c, s, u_sepia_value);
    }
    if (u_is_grayscale == 1) c = mix(c, vec3(dot(c, vec3(0.299, 0.587, 0.114))), u_grayscale_value);
    gl_FragColor = v_color * vec4(clamp(c, 0.0, 1.0), tex.a);
}
