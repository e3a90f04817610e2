// Stand-in for the render engine's GL title-theme renderer (the renderer is not rebuilt here).
package hl.productor.fxlib.effects;

import org.dradelor.videoeditor.database.FxThemeEntity;

import hl.productor.fxlib.Effect;

/**
 * Stand-in for the render engine's GL title-theme renderer (the renderer is not rebuilt here): it
 * keeps the view size and the theme it is given and draws nothing.
 */
public class ThemeClipRenderer extends Effect {
    private final int viewWidth;
    private final int viewHeight;
    private FxThemeEntity themeEntity;

    public ThemeClipRenderer(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public void setThemeEntity(FxThemeEntity themeEntity) {
        this.themeEntity = themeEntity;
    }

    @Override
    protected void draw(float time) {
    }
}
