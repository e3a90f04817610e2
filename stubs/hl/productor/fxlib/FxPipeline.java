// Stand-in for the render engine's render pipeline object (the renderer is not rebuilt here); the
// renderer keeps a reference it never fills.
package hl.productor.fxlib;

/**
 * Stand-in for the render engine's render pipeline object (the renderer is not rebuilt here); the
 * renderer keeps a reference it never fills.
 */
public class FxPipeline {
}
