/*
 * Stand-in for the render engine's native library libMobileFXV2 (a renderer, not rebuilt here).
 * MainActivity loads it at start; the engine's calls are the Java stand-ins in stubs/hl, so the
 * library itself holds nothing.
 */
