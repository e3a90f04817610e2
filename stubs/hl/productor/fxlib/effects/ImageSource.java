// Stand-in for the render engine's still-picture source (the renderer is not rebuilt here).
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;

import hl.productor.fxlib.Effect;

/**
 * Stand-in for the render engine's still-picture source (the renderer is not rebuilt here): it
 * holds the bitmap or the file it shows and draws nothing.
 */
public class ImageSource extends Effect {
    private Bitmap bitmap;
    private String path;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    protected void draw(float time) {
    }
}
