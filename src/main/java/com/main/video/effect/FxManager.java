/*
 * Holds a video editor's rendering effects as static, lazily built singletons, plus the integer
 * tables that map effect, transition and theme ids to list positions, render slots, icons, names
 * and event strings. getFxById creates one shared instance per type id and keeps it until
 * release() or initialize(), while loadFxByPath caches file-loaded 3D effects by path until
 * clearU3dFx or release(). buildAutoOrder and buildThemeTransOrder produce shuffled index
 * sequences over those tables' ranges. buildFxTitleEntity and buildThemeConfig turn a theme
 * folder's config.json into entity objects. All state is static, so every caller shares the same
 * instances and screen size.
 */
package com.main.video.effect;

import android.content.Context;
import android.graphics.Color;

import com.main.video.activity.EditAc;
import com.main.video.common.FileCopier;
import com.main.video.model.FilterItem;
import com.main.video.model.FxThemeEffect;
import com.main.video.model.FxThemeU3DEntity;
import com.main.video.tool.LogUtil;
import com.main.video.util.FileUtil;
import com.main.video.util.TimeUtil;
import com.videoshow.editor.videoslide.R;

import hl.productor.render.RenderView;
import hl.productor.u3d.Effect3D;
import hl.productor.fxlib.Effect;
import hl.productor.fxlib.FxFactory;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlUtil;
import hl.productor.fxlib.MediaPin;

import hl.productor.fxlib.effects.PassthroughEffect;
import hl.productor.fxlib.effects.ShapeEffect;
import hl.productor.fxlib.effects.TintEffect;
import hl.productor.fxlib.effects.BlurEffect;
import hl.productor.fxlib.effects.SizedEffect;
import hl.productor.fxlib.effects.StickerEffect;
import hl.productor.fxlib.effects.ColorEffect;
import hl.productor.fxlib.effects.MirrorEffect;
import hl.productor.fxlib.effects.VignetteEffect;
import hl.productor.fxlib.effects.GlitchEffect;
import hl.productor.fxlib.effects.GrainEffect;
import hl.productor.fxlib.effects.FlareEffect;
import hl.productor.fxlib.effects.GhostEffect;
import hl.productor.fxlib.effects.NoiseEffect;
import hl.productor.fxlib.effects.SwirlEffect;
import hl.productor.fxlib.effects.PixelEffect;
import hl.productor.fxlib.effects.BloomEffect;
import hl.productor.fxlib.effects.SharpenEffect;
import hl.productor.fxlib.effects.RippleEffect;
import hl.productor.fxlib.effects.InvertEffect;
import hl.productor.fxlib.effects.ThemeClipRenderer;
import hl.productor.fxlib.effects.ChromaEffect;
import hl.productor.fxlib.effects.WipeEffect;
import hl.productor.fxlib.effects.OverlayEffect;
import hl.productor.fxlib.effects.StrobeEffect;
import hl.productor.fxlib.effects.ShakeEffect;
import hl.productor.fxlib.effects.CropEffect;
import hl.productor.fxlib.effects.SplitEffect;
import hl.productor.fxlib.effects.PosterEffect;
import hl.productor.fxlib.effects.MosaicEffect;
import hl.productor.fxlib.effects.DreamEffect;
import hl.productor.fxlib.effects.SketchPencilEffect;
import hl.productor.fxlib.effects.EdgeGlowEffect;
import hl.productor.fxlib.effects.ZoomBlurEffect;
import hl.productor.fxlib.effects.KaleidoEffect;
import hl.productor.fxlib.effects.OilPaintEffect;
import hl.productor.fxlib.effects.DotEffect;
import hl.productor.fxlib.effects.TransformEffect;
import hl.productor.fxlib.effects.ShiftEffect;
import hl.productor.fxlib.effects.SpinEffect;
import hl.productor.fxlib.effects.EmbossFilter;
import hl.productor.fxlib.effects.HalftoneEffect;
import hl.productor.fxlib.effects.LightLeakEffect;
import hl.productor.fxlib.effects.VintageEffect;
import hl.productor.fxlib.effects.TiltShiftAltEffect;
import hl.productor.fxlib.effects.ResourceEffect;
import hl.productor.fxlib.effects.LutEffect;
import hl.productor.fxlib.effects.EdgeEffect;
import hl.productor.fxlib.effects.ParticleEffect;
import hl.productor.fxlib.effects.TiltShiftEffect;
import hl.productor.fxlib.effects.LensEffect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.FxTitleEntity;

public class FxManager {
    /**
     * One field per effect type id. getFxById fills it on the first request and release() sets it
     * back to null. While it is set, every request for that id returns this same object, so any
     * settings applied to it are seen by every caller.
     */
    static PassthroughEffect passthroughFx = null;
    static ShapeEffect shapeFx = null;
    static TintEffect tintFx = null;
    static BlurEffect blurFx = null;
    static SizedEffect sizedFx = null;
    /**
     * Serves both type 5 and type 20, so those two ids return one object even though getFxSlot
     * gives them different slots (3 and 5).
     */
    static StickerEffect sizedGlFx = null;
    static ColorEffect colorFx = null;
    static MirrorEffect mirrorFx = null;
    static VignetteEffect vignetteFx = null;
    static GlitchEffect glitchFx = null;
    static GrainEffect grainFx = null;
    static FlareEffect flareFx = null;
    static GhostEffect ghostFx = null;
    static NoiseEffect noiseFx = null;
    static SwirlEffect swirlFx = null;
    static BloomEffect bloomFx = null;
    static PixelEffect pixelFx = null;
    static SharpenEffect sharpenFx = null;
    static RippleEffect rippleFx = null;
    static InvertEffect invertFx = null;
    /**
     * Type 22. Like sizedFx and sizedGlFx it is built with the screen size, and it is one of the
     * three effects on which release() calls release() before dropping the reference.
     */
    static ThemeClipRenderer sizedFxAlt = null;
    static ChromaEffect chromaFx = null;
    static WipeEffect wipeFx = null;
    static OverlayEffect overlayFx = null;
    static StrobeEffect strobeFx = null;
    static ShakeEffect shakeFx = null;
    static CropEffect cropFx = null;
    static SplitEffect splitFx = null;
    static PosterEffect posterFx = null;
    static MosaicEffect mosaicFx = null;
    static DreamEffect dreamFx = null;
    static SketchPencilEffect sketchPencilFx = null;
    static EdgeGlowEffect edgeGlowFx = null;
    static ZoomBlurEffect zoomBlurFx = null;
    static KaleidoEffect kaleidoFx = null;
    static OilPaintEffect oilPaintFx = null;
    static DotEffect dotFx = null;
    static TransformEffect transformFx = null;
    static ShiftEffect shiftFx = null;
    static SpinEffect spinFx = null;
    static EmbossFilter rgbSplitFx = null;
    static HalftoneEffect halftoneFx = null;
    static LightLeakEffect lightLeakFx = null;
    static VintageEffect vintageFx = null;
    /**
     * Type 21. It is built with the screen size like the sized effects, but release() only sets
     * this field to null without calling release() on it.
     */
    static TiltShiftAltEffect tiltShiftAltFx = null;

    /*
     * filter resources
     */

    static ResourceEffect retroLutFx = null;
    /**
     * The ResourceEffect fields that getFxById assigns are loaded through fxFactory.loadRaw from a
     * raw resource on the first request, so those cases are the ones that need a usable Context.
     */
    static ResourceEffect retroFx = null;
    static ResourceEffect sepiaFx = null;
    static ResourceEffect sketchFx = null;
    static ResourceEffect georgiaFx = null;
    static ResourceEffect polaroidFx = null;
    static ResourceEffect saharaFx = null;
    static ResourceEffect billboardFx = null;
    /**
     * Type 2001. Unlike its ResourceEffect neighbours it is constructed directly and needs no
     * Context.
     */
    static LutEffect lutFx = null;
    static ResourceEffect reserveFx = null;

    /*
     * transition resources
     */
    static ResourceEffect shanbaiFx = null;
    /**
     * Loaded from the same raw resource as shanbaiFx but kept as a separate instance, so types
     * 2004 and 2005 do not share one object.
     */
    static ResourceEffect shanbaiFx2 = null;
    /**
     * Same pairing as shanbaiFx2: types 2008 and 2011 load one raw resource into two separate
     * instances.
     */
    static ResourceEffect flashBlack2Fx = null;
    static ResourceEffect slideLrFx = null;
    static ResourceEffect zoomInFx = null;
    static ResourceEffect flashBlackFx = null;
    static ResourceEffect slideRlFx = null;
    static ResourceEffect dissolveFx = null;

    /**
     * Types 2012 to 2015 are built with new rather than loaded from raw resources.
     */
    static ParticleEffect particleFx = null;
    /**
     * Shared by types 2003 and 2013. Whichever of them is requested first creates it, and the
     * other then gets the same object.
     */
    static EdgeEffect edgeFx = null;
    static TiltShiftEffect tiltShiftFx = null;
    static LensEffect lensFx = null;

    /**
     * Maps a file path to the Effect that loadFxByPath loaded from it. The map is created on the
     * first load, emptied by clearU3dFx (which keeps the map) and discarded by release().
     */
    static HashMap<String, Effect> fxCache = null;

    /**
     * Created once by getFxById and not reset by release(), so it outlives every effect reset.
     */
    static FxFactory fxFactory = null;

    /**
     * Zero means not yet known. It is set by setScreenSize or, on the first request for a
     * size-dependent effect, copied from RenderView's output video size. Effects that are already
     * built are not recreated when these values change.
     */
    static int screenWidth = 0;
    static int screenHeight = 0;

    /**
     * Drops every cached effect so that the next getFxById call builds fresh ones. Only sizedFx,
     * sizedGlFx and sizedFxAlt get a release() call first; the rest are only set to null.
     * fxFactory and the stored screen size are left as they are.
     */
    public static void release() {
        LogUtil.debug("FxManager", "FxManager.initEnvir~");
        passthroughFx = null;
        tintFx = null;
        blurFx = null;
        shapeFx = null;
        if (null != sizedFx) {
            sizedFx.release();
        }
        sizedFx = null;
        if (null != sizedGlFx) {
            sizedGlFx.release();
        }
        sizedGlFx = null;
        if (null != sizedFxAlt) {
            sizedFxAlt.release();
        }
        sizedFxAlt = null;
        colorFx = null;
        mirrorFx = null;
        vignetteFx = null;
        glitchFx = null;
        grainFx = null;
        flareFx = null;
        ghostFx = null;
        noiseFx = null;
        swirlFx = null;
        bloomFx = null;
        pixelFx = null;
        sharpenFx = null;
        rippleFx = null;
        invertFx = null;
        transformFx = null;
        shiftFx = null;
        spinFx = null;
        rgbSplitFx = null;
        halftoneFx = null;
        lightLeakFx = null;
        vintageFx = null;
        tiltShiftAltFx = null;
        chromaFx = null;
        wipeFx = null;
        overlayFx = null;
        strobeFx = null;
        shakeFx = null;
        cropFx = null;
        splitFx = null;
        posterFx = null;
        mosaicFx = null;
        dreamFx = null;
        sketchPencilFx = null;
        edgeGlowFx = null;
        zoomBlurFx = null;
        kaleidoFx = null;
        oilPaintFx = null;
        dotFx = null;
        retroLutFx = null;
        retroFx = null;
        sepiaFx = null;
        sketchFx = null;
        georgiaFx = null;
        polaroidFx = null;
        saharaFx = null;
        billboardFx = null;
        lutFx = null;
        reserveFx = null;
        shanbaiFx = null;
        shanbaiFx2 = null;
        flashBlack2Fx = null;
        slideLrFx = null;
        zoomInFx = null;
        flashBlackFx = null;
        slideRlFx = null;
        dissolveFx = null;
        particleFx = null;
        edgeFx = null;
        tiltShiftFx = null;
        lensFx = null;
        // Cached 3D effects are dropped here without an Effect3D.release() call on each one.
        // clearU3dFx is the method in this class that releases them.
        if (null != fxCache) {
            fxCache.clear();
            fxCache = null;
        }
    }

    public FxManager() {
    }

    /**
     * release() runs first, so the effect instances are dropped before MediaPin, GlUtil and
     * FxFrame program state is cleared.
     */
    public static void initialize() {
        release();
        LogUtil.debug("ClearVideoPath", "FxManager.init");
        MediaPin.clear();
        GlUtil.clearAll();
        FxFrame.clearPrograms();
    }

    /**
     * Stores the size used by effects built after this call (types 4, 5, 20, 21 and 22) and also
     * passes it to StickerEffect's static view size. Instances that are already built are not
     * recreated.
     */
    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        StickerEffect.setViewSize(screenWidth, screenHeight);
    }


    /**
     * Returns the Effect for a file path. It loads the file with Effect3D.load only on first use
     * and caches the result in fxCache.
     */
    public static Effect loadFxByPath(Context context, String u3dEffectPath) {
        Effect fx = null;
        // A null path, an empty path, or a path for which FileUtil reports no file returns null
        // without creating or touching the cache.
        if (null != u3dEffectPath && u3dEffectPath.length() > 0
                && FileUtil.isFileExist(u3dEffectPath)) {
            if (null == fxCache) {
                fxCache = new HashMap<String, Effect>();
            }
            // A hit is decided by containsKey rather than a null check, so whatever value was
            // stored for a path is returned on later calls without another load, even if that
            // value is null.
            if (fxCache.containsKey(u3dEffectPath)) {
                fx = fxCache.get(u3dEffectPath);
            } else {
                // The path string is used as the key exactly as given, so two different spellings
                // of the same file are loaded and cached separately.
                fx = Effect3D.load(u3dEffectPath);
                if (null != fxCache) {
                    fxCache.put(u3dEffectPath, fx);
                }
            }
        }
        return fx;
    }


    /**
     * Releases every cached 3D effect and empties the cache but keeps the map, whereas release()
     * drops the map. Every value is cast to Effect3D, so only entries from loadFxByPath belong
     * here. A null entry is skipped. A failed cast or a failing release stops the loop early, but
     * the cache is still cleared afterwards.
     */
    public static void clearU3dFx() {
        if (null != fxCache) {
            try {
                // HashMap iteration order is unspecified, so when an exception stops the loop,
                // which entries were already released cannot be predicted.
                for (Map.Entry<String, Effect> entry : fxCache.entrySet()) {
                    if (null == entry.getValue()) {
                        continue;
                    }
                    ((Effect3D) entry.getValue()).release();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            LogUtil.info("xxw", "xxw clearFxFromU3dPath:===================================================");
            fxCache.clear();
            // Asks the JVM to collect garbage now that the cache is empty; the request is only a
            // hint.
            System.gc();
        }
    }


    /**
     * Returns the shared Effect for a numeric type id, creating it on the first request; later
     * calls return the same instance until release(). Ids 0 to 45, 2001, 2003 and 2012 to 2015 are
     * constructed directly, while ids 1001 to 1006, 2002 and 2004 to 2011 load raw resources
     * through fxFactory.
     */
    public static Effect getFxById(Context context, int type) {
        // An unknown id reaches default and returns passthroughFx as read here. That value is null
        // if type 0 has not been requested since the last release().
        Effect fx = passthroughFx;

        // Created on the first call of any type, although only the raw-resource cases use it.
        if (null == fxFactory) {
            fxFactory = new FxFactory();
        }

        switch (type) {
            case 0:
                if (null == passthroughFx) {
                    passthroughFx = new PassthroughEffect();
                }
                fx = passthroughFx;
                break;
            case 1:
                if (null == shapeFx) {
                    shapeFx = new ShapeEffect();
                }
                fx = shapeFx;
                break;
            case 2:
                if (null == tintFx) {
                    tintFx = new TintEffect();
                }
                fx = tintFx;
                break;
            case 3:
                if (null == blurFx) {
                    blurFx = new BlurEffect();
                }
                fx = blurFx;
                break;
            case 4:
                if (null == sizedFx) {

                    // When the screen size is unset (either side below 1), RenderView's output
                    // video size is used and written back to the static fields, so later sized
                    // effects get the same size. Example: with screenWidth 0 and an output of
                    // 1280×720, the code builds SizedEffect(1280, 720) and leaves screenWidth at
                    // 1280.
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = RenderView.outputVideoWidth;
                        screenHeight = RenderView.outputVideoHeight;
                    }
                    sizedFx = new SizedEffect(screenWidth, screenHeight);
                }
                fx = sizedFx;
                break;
            case 5:
            // Types 5 and 20 fall into the same branch and return the same StickerEffect instance.
            case 20:
                if (null == sizedGlFx) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = RenderView.outputVideoWidth;
                        screenHeight = RenderView.outputVideoHeight;
                    }
                    sizedGlFx = new StickerEffect(screenWidth, screenHeight);
                }
                fx = sizedGlFx;
                break;
            case 6:
                if (null == colorFx) {
                    colorFx = new ColorEffect();
                }
                fx = colorFx;
                break;
            case 7:
                if (null == mirrorFx) {
                    mirrorFx = new MirrorEffect();
                }
                fx = mirrorFx;
                break;
            case 8:
                if (null == vignetteFx) {
                    vignetteFx = new VignetteEffect();
                }
                fx = vignetteFx;
                break;
            case 9:

                if (null == glitchFx) {
                    glitchFx = new GlitchEffect();
                }
                fx = glitchFx;
                break;
            case 10:
                if (null == grainFx) {
                    grainFx = new GrainEffect();
                }
                fx = grainFx;
                break;
            case 11:
                if (null == flareFx) {
                    flareFx = new FlareEffect();
                }
                fx = flareFx;
                break;
            case 12:
                if (null == ghostFx) {
                    ghostFx = new GhostEffect();
                }
                fx = ghostFx;
                break;
            case 13:
                if (null == noiseFx) {
                    noiseFx = new NoiseEffect();
                }
                fx = noiseFx;
                break;
            case 14:
                if (null == swirlFx) {
                    swirlFx = new SwirlEffect();
                }
                fx = swirlFx;
                break;
            case 15:
                if (null == pixelFx) {
                    pixelFx = new PixelEffect();
                }
                fx = pixelFx;
                break;
            case 16:
                if (null == bloomFx) {
                    bloomFx = new BloomEffect();
                }
                fx = bloomFx;
                break;
            case 17:
                if (null == sharpenFx) {
                    sharpenFx = new SharpenEffect();
                }
                fx = sharpenFx;
                break;
            case 18:
                if (null == rippleFx) {
                    rippleFx = new RippleEffect();
                }
                fx = rippleFx;
                break;
            case 19:
                if (null == invertFx) {
                    invertFx = new InvertEffect();
                }
                fx = invertFx;
                break;
            case 21:
                if (null == tiltShiftAltFx) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = RenderView.outputVideoWidth;
                        screenHeight = RenderView.outputVideoHeight;
                    }
                    tiltShiftAltFx = new TiltShiftAltEffect(screenWidth, screenHeight);
                }
                fx = tiltShiftAltFx;
                break;
            case 22:
                if (null == sizedFxAlt) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = RenderView.outputVideoWidth;
                        screenHeight = RenderView.outputVideoHeight;
                    }
                    sizedFxAlt = new ThemeClipRenderer(screenWidth, screenHeight);
                }
                fx = sizedFxAlt;
                break;
            case 23:
                if (null == transformFx) {
                    transformFx = new TransformEffect();
                }
                fx = transformFx;
                break;
            case 24:
                if (null == shiftFx) {
                    shiftFx = new ShiftEffect();
                }
                fx = shiftFx;
                break;
            case 25:
                if (null == spinFx) {
                    spinFx = new SpinEffect();
                }
                fx = spinFx;
                break;
            case 26:
                if (null == rgbSplitFx) {
                    rgbSplitFx = new EmbossFilter();
                }
                fx = rgbSplitFx;
                break;
            case 27:
                if (null == halftoneFx) {
                    halftoneFx = new HalftoneEffect();
                }
                fx = halftoneFx;
                break;
            case 28:
                if (null == lightLeakFx) {
                    lightLeakFx = new LightLeakEffect();
                }
                fx = lightLeakFx;
                break;
            case 29:
                if (null == vintageFx) {
                    vintageFx = new VintageEffect();
                }
                fx = vintageFx;
                break;


            case 30:
                if (null == chromaFx) {
                    chromaFx = new ChromaEffect();
                }
                fx = chromaFx;
                break;
            case 31:
                if (null == wipeFx) {
                    wipeFx = new WipeEffect();
                }
                fx = wipeFx;
                break;
            case 32:
                if (null == overlayFx) {
                    overlayFx = new OverlayEffect();
                }
                fx = overlayFx;
                break;
            case 33:
                if (null == strobeFx) {
                    strobeFx = new StrobeEffect();
                }
                fx = strobeFx;
                break;
            case 34:
                if (null == shakeFx) {
                    shakeFx = new ShakeEffect();
                }
                fx = shakeFx;
                break;
            case 35:
                if (null == cropFx) {
                    cropFx = new CropEffect();
                }
                fx = cropFx;
                break;
            case 36:
                if (null == splitFx) {
                    splitFx = new SplitEffect();
                }
                fx = splitFx;
                break;
            case 37:
                if (null == posterFx) {
                    posterFx = new PosterEffect();
                }
                fx = posterFx;
                break;
            case 38:
                if (null == mosaicFx) {
                    mosaicFx = new MosaicEffect();
                }
                fx = mosaicFx;
                break;
            case 39:
                if (null == dreamFx) {
                    dreamFx = new DreamEffect();
                }
                fx = dreamFx;
                break;
            case 40:
                if (null == sketchPencilFx) {
                    sketchPencilFx = new SketchPencilEffect();
                }
                fx = sketchPencilFx;
                break;
            case 41:
                if (null == edgeGlowFx) {
                    edgeGlowFx = new EdgeGlowEffect();
                }
                fx = edgeGlowFx;
                break;
            case 42:
                if (null == zoomBlurFx) {
                    zoomBlurFx = new ZoomBlurEffect();
                }
                fx = zoomBlurFx;
                break;
            case 43:
                if (null == kaleidoFx) {
                    kaleidoFx = new KaleidoEffect();
                }
                fx = kaleidoFx;
                break;
            case 44:
                if (null == oilPaintFx) {
                    oilPaintFx = new OilPaintEffect();
                }
                fx = oilPaintFx;
                break;
            case 45:
                if (null == dotFx) {
                    dotFx = new DotEffect();
                }
                fx = dotFx;
                break;
            // Raw-resource filters. Each one is loaded once by fxFactory.loadRaw and then reused,
            // so context only matters on the first request for each id.
            case 1001:
                if (null == georgiaFx) {
                    georgiaFx = fxFactory.loadRaw(context, R.raw.georgia);
                }
                fx = georgiaFx;
                break;
            case 1002:
                if (null == polaroidFx) {
                    polaroidFx = fxFactory.loadRaw(context, R.raw.polaroid);
                }
                fx = polaroidFx;
                break;
            case 1003:
                if (null == retroFx) {
                    retroFx = fxFactory.loadRaw(context, R.raw.retro);
                }
                fx = retroFx;
                break;
            case 1004:
                if (null == sepiaFx) {
                    sepiaFx = fxFactory.loadRaw(context, R.raw.sepia);
                }
                fx = sepiaFx;
                break;
            case 1005:
                if (null == sketchFx) {
                    sketchFx = fxFactory.loadRaw(context, R.raw.sketch);
                }
                fx = sketchFx;
                break;
            case 1006:
                if (null == saharaFx) {
                    saharaFx = fxFactory.loadRaw(context, R.raw.sahara);
                }
                fx = saharaFx;
                break;
            // 2001 builds a LutEffect directly. Most of the 2002 to 2011 range loads raw
            // resources; the exception is 2003, which constructs an EdgeEffect.
            case 2001:
                if (null == lutFx) {
                    lutFx = new LutEffect();
                }
                fx = lutFx;
                break;
            case 2002:
                if (null == billboardFx) {
                    billboardFx = fxFactory.loadRaw(context, R.raw.billboard);
                }
                fx = billboardFx;
                break;
            case 2003:
                if (null == edgeFx) {
                    edgeFx = new EdgeEffect();
                }
                fx = edgeFx;
                break;
            case 2004:
                if (null == shanbaiFx) {
                    shanbaiFx = fxFactory.loadRaw(context, R.raw.shanbai);
                }
                fx = shanbaiFx;
                break;
            case 2005:
                if (null == shanbaiFx2) {
                    shanbaiFx2 = fxFactory.loadRaw(context, R.raw.shanbai);
                }
                fx = shanbaiFx2;
                break;
            case 2006:
                if (null == slideLrFx) {
                    slideLrFx = fxFactory.loadRaw(context, R.raw.slidelr);
                }
                fx = slideLrFx;
                break;
            case 2007:
                if (null == zoomInFx) {
                    zoomInFx = fxFactory.loadRaw(context, R.raw.zoomin);
                }
                fx = zoomInFx;
                break;
            case 2008:
                if (null == flashBlackFx) {
                    flashBlackFx = fxFactory.loadRaw(context, R.raw.flashblack);
                }
                fx = flashBlackFx;
                break;
            case 2009:
                if (null == slideRlFx) {
                    slideRlFx = fxFactory.loadRaw(context, R.raw.sliderl);
                }
                fx = slideRlFx;
                break;
            case 2010:
                if (null == dissolveFx) {
                    dissolveFx = fxFactory.loadRaw(context, R.raw.dissolve);
                }
                fx = dissolveFx;
                break;
            case 2011:
                if (null == flashBlack2Fx) {
                    flashBlack2Fx = fxFactory.loadRaw(context, R.raw.flashblack);
                }
                fx = flashBlack2Fx;
                break;
            case 2012:
                if (null == particleFx) {
                    particleFx = new ParticleEffect();
                }
                fx = particleFx;
                break;
            // Reuses the edgeFx field, so 2013 returns the same object as 2003.
            case 2013:
                if (null == edgeFx) {
                    edgeFx = new EdgeEffect();
                }
                fx = edgeFx;
                break;
            case 2014:
                if (null == tiltShiftFx) {
                    tiltShiftFx = new TiltShiftEffect();
                }
                fx = tiltShiftFx;
                break;
            case 2015:
                if (null == lensFx) {
                    lensFx = new LensEffect();
                }
                fx = lensFx;
                break;
            default:
                break;
        }

        return fx;
    }

    /*
     * Render slot used by an effect type
     */
    public static int getFxSlot(int type) {
        // Any type not listed below gets slot 1, including 0, 12, 13, 24 to 45 and every
        // 2000-range id.
        int slot = 1;
        switch (type) {
            // Types 1 to 3 share slot 0 with the grouped ids further down. Only 4, 5, 20, 21, 22
            // and 46 get slots of their own (4, 3, 5, 6, 7 and 8).
            case 1:
            case 2:
            case 3:
                slot = 0;
                break;
            case 4:
                slot = 4;
                break;
            case 5:
                slot = 3;
                break;
            case 20:
                slot = 5;
                break;
            case 21:
                slot = 6;
                break;
            case 22:
                slot = 7;
                break;
            // Type 46 has a slot here but no case in getFxById, which returns the passthrough
            // value for it.
            case 46:
                slot = 8;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                slot = 0;
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                slot = 0;
                break;
            case 23:
                slot = 0;
                break;
            // The raw-resource filters 1001 to 1006 share slot 0 with the built-in filters, while
            // the 2000-range transitions fall to slot 1.
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
                slot = 0;
                break;
            default:
                break;
        }
        return slot;
    }

    /**
     * Inverse of getFxIndex for indices 1 to 9. For example, index 6 gives type 2007, and
     * getFxIndex(2007) gives 6 back. Any other index gives -1.
     */
    public static int getFxIdFromIndex(int index) {
        int type = -1;
        switch (index) {
            case 1:
                type = 2014;
                break;
            case 2:
                type = 2015;
                break;
            case 3:
                type = 2012;
                break;
            case 4:
                type = 2003;
                break;
            case 5:
                type = 2010;
                break;
            case 6:
                type = 2007;
                break;
            case 7:
                type = 2009;
                break;
            case 8:
                type = 2005;
                break;
            case 9:
                type = 2011;
                break;
        }
        return type;
    }

    /**
     * Unlisted types give 0 here, not -1 as in getFxIdFromIndex. buildAutoOrder uses
     * getFxIndex(2007) = 6 as the index it skips when isCancelZoomIn is true.
     */
    public static int getFxIndex(int type) {
        int index = 0;
        switch (type) {
            case 2014:
                index = 1;
                break;
            case 2015:
                index = 2;
                break;
            case 2012:
                index = 3;
                break;
            case 2003:
                index = 4;
                break;
            case 2010:
                index = 5;
                break;
            case 2007:
                index = 6;
                break;
            case 2009:
                index = 7;
                break;
            case 2005:
                index = 8;
                break;
            case 2011:
                index = 9;
                break;
        }
        return index;
    }

    /*
     * Maps a filter list position to its effect type
     */
    public static int getFxTypeId(int index) {
        // Position 0 and anything outside 1 to 31 give -1, and buildFxList relies on this for its
        // first entry. The 31 results are distinct types between 6 and 45, and each one has a case
        // in getFxValue.
        int type = -1;
        switch (index) {
            case 1:
                type = 44;
                break;
            case 2:
                type = 42;
                break;
            case 3:
                type = 33;
                break;
            case 4:
                type = 24;
                break;
            case 5:
                type = 17;
                break;
            case 6:
                type = 41;
                break;
            case 7:
                type = 8;
                break;
            case 8:
                type = 40;
                break;
            case 9:
                type = 6;
                break;
            case 10:
                type = 36;
                break;
            case 11:
                type = 31;
                break;
            case 12:
                type = 23;
                break;
            case 13:
                type = 34;
                break;
            case 14:
                type = 35;
                break;
            case 15:
                type = 10;
                break;
            case 16:
                type = 32;
                break;
            case 17:
                type = 38;
                break;
            case 18:
                type = 14;
                break;
            case 19:
                type = 30;
                break;
            case 20:
                type = 25;
                break;
            case 21:
                type = 39;
                break;
            case 22:
                type = 37;
                break;
            case 23:
                type = 43;
                break;
            case 24:
                type = 9;
                break;
            case 25:
                type = 45;
                break;
            case 26:
                type = 11;
                break;
            case 27:
                type = 28;
                break;
            case 28:
                type = 16;
                break;
            case 29:
                type = 15;
                break;
            case 30:
                type = 26;
                break;
            case 31:
                type = 7;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Builds the 32-entry effect list. Entry 0 comes from getFxTypeId(0) = -1 and is the none
     * entry; entries 1..31 follow getFxTypeId order. item.id is the type id, the icon
     * (item.iconResId) takes value type 1, and the name is
     * read from the string resource in value type 2. Arrays longer than 32 would add entries with
     * type -1 that repeat the none entry.
     */
    public static List<FilterItem> buildFxList(Context ctx) {
        // ops holds icon drawable ids and idRess holds string ids. Both are looked up through
        // getFxValueInt for the type at each position.
        int op = 0;
        int[] ops = new int[32];
        int[] idRess = new int[32];
        for (int i = 0; i < ops.length; i++) {
            // Example: i = 1 gives type 44, whose icon is R.drawable.fx_toaster and whose name id
            // is R.string.editor_fx_type_toaster.
            op = getFxTypeId(i);
            ops[i] = getFxValueInt(op, 1);
            idRess[i] = getFxValueInt(op, 2);
        }
        List<FilterItem> items = new ArrayList<FilterItem>();

        for (int i = 0; i < ops.length; i++) {
            FilterItem item = new FilterItem();
            // getFxTypeId is called again here rather than kept from the first loop. It is a pure
            // lookup, so both loops see the same ids.
            item.id = getFxTypeId(i);
            item.iconResId = ops[i];
            // Each name is resolved now through the context's resources, so the list carries
            // display text rather than string ids. Every type that getFxTypeId returns has a
            // getFxValue case, so no name id here falls to the default 0.
            item.name = ctx.getResources().getString(idRess[i]);
            items.add(item);
        }
        return items;

    }

    /**
     * Works for every valueType, including the event-name strings of valueTypes 3 and 4. Unknown
     * ids or valueTypes give the string 0.
     */
    public static String getFxValueString(int op, int valueType) {
        return getFxValue(op, valueType).toString();
    }

    /**
     * Parses the value as an Integer, so it suits valueTypes 0 to 2 only. The event-name strings
     * of valueTypes 3 and 4 are not numeric and make Integer.valueOf throw NumberFormatException.
     * Unknown ids give 0.
     */
    public static Integer getFxValueInt(int op, int valueType) {
        return Integer.valueOf(getFxValue(op, valueType).toString());
    }

    /*
     * valueType: 0 id, 1 icon drawable, 2 name string, 3 click event, 4 export event
     */
    public static Object getFxValue(int op, int valueType) {
        // The string 0 is the fallback for an unmatched id or valueType. The int branches box
        // their value, so the result is either an Integer or a String, which is why both wrappers
        // convert it through toString().
        Object obj = "0";
        switch (op) {
            // -1 is what getFxTypeId returns for position 0, so the none entry of buildFxList
            // lands in this case.
            case -1:
            case 0:
                switch (valueType) {
                    case 0:
                        obj = 0;
                        break;
                    case 1:
                        obj = R.drawable.icon_effect_none;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_none;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_NONE";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_NONE";
                        break;
                    default:
                        break;
                }
                break;
            // valueType 0 returns a separate number, not the op itself. For example, op 31 yields
            // 11 here, while buildFxList stores 31 as the item id.
            case 31:
                switch (valueType) {
                    case 0:
                        obj = 11;
                        break;
                    case 1:
                        obj = R.drawable.fx_lordkevin;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_lordkevin;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_LORDKEVIN";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_LORDKEVIN";
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                switch (valueType) {
                    case 0:
                        obj = 29;
                        break;
                    case 1:
                        obj = R.drawable.fx_lookup;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_lookup;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_LOOKUP";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_LOOKUP";
                        break;
                    default:
                        break;
                }
                break;

            case 43:
                switch (valueType) {
                    case 0:
                        obj = 23;
                        break;
                    case 1:
                        obj = R.drawable.fx_sutro;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_sutro;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_SUTRO";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_SUTRO";
                        break;
                    default:
                        break;
                }
                break;
            case 35:
                switch (valueType) {
                    case 0:
                        obj = 14;
                        break;
                    case 1:
                        obj = R.drawable.fx_lomo;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_lomo;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_LOMO";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_LOMO";
                        break;
                    default:
                        break;
                }
                break;
            case 42:
                switch (valueType) {
                    case 0:
                        obj = 2;
                        break;
                    case 1:
                        obj = R.drawable.fx_earlybird;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_earlybird;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_EARLYBIRD";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_EARLYBIRD";
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (valueType) {
                    case 0:
                        obj = 7;
                        break;
                    case 1:
                        obj = R.drawable.fx_georgia;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_georgia;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_GEORGIA";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_GEORGIA";
                        break;
                    default:
                        break;
                }
                break;
            case 45:
                switch (valueType) {
                    case 0:
                        obj = 25;
                        break;
                    case 1:
                        obj = R.drawable.fx_hefe;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_hefe;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_HEFE";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_HEFE";
                        break;
                    default:
                        break;
                }
                break;
            case 41:
                switch (valueType) {
                    case 0:
                        obj = 6;
                        break;
                    case 1:
                        obj = R.drawable.fx_brannan;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_brannan;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_BRANNAN";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_BRANNAN";
                        break;
                    default:
                        break;
                }
                break;
            case 23:
                switch (valueType) {
                    case 0:
                        obj = 12;
                        break;
                    case 1:
                        obj = R.drawable.fx_pink;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_pink;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_PINK";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_PINK";
                        break;
                    default:
                        break;
                }
                break;
            case 33:
                switch (valueType) {
                    case 0:
                        obj = 3;
                        break;
                    case 1:
                        obj = R.drawable.fx_xproii;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_xproii;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_XPROII";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_XPROII";
                        break;
                    default:
                        break;
                }
                break;
            case 34:
                switch (valueType) {
                    case 0:
                        obj = 13;
                        break;
                    case 1:
                        obj = R.drawable.fx_walden;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_walden;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_WALDEN";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_WALDEN";
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                switch (valueType) {
                    case 0:
                        obj = 5;
                        break;
                    case 1:
                        obj = R.drawable.fx_tonecurve;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_tonecurve;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_TONECURVE";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_TONECURVE";
                        break;
                    default:
                        break;
                }
                break;
            case 44:
                switch (valueType) {
                    case 0:
                        obj = 1;
                        break;
                    case 1:
                        obj = R.drawable.fx_toaster;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_toaster;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_TOASTER";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_TOASTER";
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (valueType) {
                    case 0:
                        obj = 9;
                        break;
                    case 1:
                        obj = R.drawable.fx_sepia;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_sepia;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_SEPIA";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_SEPIA";
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                switch (valueType) {
                    case 0:
                        obj = 4;
                        break;
                    case 1:
                        obj = R.drawable.fx_japanstyle;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_japanstyle;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_JAPANSTYLE";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_JAPANSTYLE";
                        break;
                    default:
                        break;
                }
                break;
            case 32:
                switch (valueType) {
                    case 0:
                        obj = 16;
                        break;
                    case 1:
                        obj = R.drawable.fx_1977;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_1977;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_1977";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_1977";
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (valueType) {
                    case 0:
                        obj = 31;
                        break;
                    case 1:
                        obj = R.drawable.fx_sketch1;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_sketch;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_SKETCH_1";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_SKETCH_1";
                        break;
                    default:
                        break;
                }
                break;
            case 36:
                switch (valueType) {
                    case 0:
                        obj = 10;
                        break;
                    case 1:
                        obj = R.drawable.fx_valencia;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_valencia;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_VALENCIA";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_VALENCIA";
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch (valueType) {
                    case 0:
                        obj = 24;
                        break;
                    case 1:
                        obj = R.drawable.fx_sahara;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_sahara;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_SAHARA";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_SAHARA";
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch (valueType) {
                    case 0:
                        obj = 15;
                        break;
                    case 1:
                        obj = R.drawable.fx_polaroid;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_polaroid;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_POLAROID";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_POLAROID";
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                switch (valueType) {
                    case 0:
                        obj = 26;
                        break;
                    case 1:
                        obj = R.drawable.fx_recho;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_recho;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_RECHO";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_RECHO";
                        break;
                    default:
                        break;
                }
                break;
            case 40:
                switch (valueType) {
                    case 0:
                        obj = 8;
                        break;
                    case 1:
                        obj = R.drawable.fx_sierra;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_sierra;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_SIERRA";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_SIERRA";
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                switch (valueType) {
                    case 0:
                        obj = 19;
                        break;
                    case 1:
                        obj = R.drawable.fx_nashville;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_nashville;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_NASHVILLE";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_NASHVILLE";
                        break;
                    default:
                        break;
                }
                break;
            case 39:
                switch (valueType) {
                    case 0:
                        obj = 21;
                        break;
                    case 1:
                        obj = R.drawable.fx_rise;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_rise;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_RISE";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_RISE";
                        break;
                    default:
                        break;
                }
                break;
            case 37:
                switch (valueType) {
                    case 0:
                        obj = 22;
                        break;
                    case 1:
                        obj = R.drawable.fx_amaro;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_amaro;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_AMARO";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_AMARO";
                        break;
                    default:
                        break;
                }
                break;
            case 38:
                switch (valueType) {
                    case 0:
                        obj = 17;
                        break;
                    case 1:
                        obj = R.drawable.fx_hudson;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_hudson;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_HUDSON";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_HUDSON";
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                switch (valueType) {
                    case 0:
                        obj = 20;
                        break;
                    case 1:
                        obj = R.drawable.fx_oldphoto;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_oldphoto;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_OLDPHOTO";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_OLDPHOTO";
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                switch (valueType) {
                    case 0:
                        obj = 28;
                        break;
                    case 1:
                        obj = R.drawable.fx_vignette;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_vignette;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_VIGNETTE";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_VIGNETTE";
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                switch (valueType) {
                    case 0:
                        obj = 18;
                        break;
                    case 1:
                        obj = R.drawable.fx_monochrome;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_monochrome;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_MONOCHROME";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_MONOCHROME";
                        break;
                    default:
                        break;
                }
                break;
            case 26:
                switch (valueType) {
                    case 0:
                        obj = 30;
                        break;
                    case 1:
                        obj = R.drawable.fx_standardemboss;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_standardemboss;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_STANDARDEMBOSS";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_STANDARDEMBOSS";
                        break;
                    default:
                        break;
                }
                break;
            case 28:
                switch (valueType) {
                    case 0:
                        obj = 27;
                        break;
                    case 1:
                        obj = R.drawable.fx_hdr;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_hdr;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_FX_HDR";
                        break;
                    case 4:
                        obj = "OUTPUT_FX_HDR";
                        break;
                    default:
                        break;
                }
                break;
        }
        return obj;
    }

    /**
     * Chooses the value set for buildAutoOrder. FX_AUTO draws from the 31 filter positions of
     * getFxTypeId, and TR_AUTO draws from the transition indices of getFxIdFromIndex.
     */
    public enum AutoMode {
        FX_AUTO, TR_AUTO
    }

    public enum ValueSetMode {
        SET_ALL_AUTO_VALUES,
        SET_ALL_SELECT_VALUES,
        SET_ONE_SELECT_VALUES,
        SET_ALL_NULL
    }

    /**
     * Returns false as soon as n equals any element of arrays, and true otherwise. Because a fresh
     * int array is all zeros, 0 would always count as present, so callers skip 0 before calling
     * this.
     */
    private static boolean notContains(int groupSize, int n, int[] arrays) {
        for (int i = 0; i < arrays.length; i++) {
            if (n == arrays[i])
                return false;
        }
        return true;
    }

    /**
     * Fills length slots with values from the chosen range. The first groupCount × groupSize slots
     * hold groupCount copies of each value in random order, and the last length % groupSize slots
     * hold distinct random values. A length of 0 gives an empty array, and a negative length
     * throws NegativeArraySizeException.
     */
    public static int[] buildAutoOrder(int length, AutoMode autoMode, boolean isCancelZoomIn) {
        // By default the transition set is indices 1 to 9. trsLow 999 is above every value used,
        // so nothing is shifted unless isCancelZoomIn lowers it.
        int newTrs = 9;
        int trsLow = 999;
        // Cancelling zoom-in drops one value: the set shrinks to 8, and values from
        // getFxIndex(2007) = 6 upward move up by one. The checked values become 1 to 5, 7, 8 and
        // 9.
        if (isCancelZoomIn) {
            newTrs = 8;
            trsLow = FxManager.getFxIndex(2007);
        }
        int[] orders = new int[length];
        int extraIndex = 0;
        int maxCheckedGroupLength = 0;
        // Seeded from the current time. shuffleArray seeds its own Random the same way.
        Random random = new Random(TimeUtil.getCurrentTime());

        int groupSize = 0;
        int groupCount = 0;
        int[] checkedOrder;
        if (autoMode == AutoMode.FX_AUTO) {
            // FX example: length 40 gives groupCount 1 and extraIndex 9. Slots 0 to 30 receive 1
            // to 31, and slots 31 to 39 are left for the remainder step.
            groupSize = 31;
            groupCount = length / groupSize;
            extraIndex = length % groupSize;
            checkedOrder = new int[groupSize];
            int j = 0;
            for (int i = 1; i < groupSize + 1; i++) {
                checkedOrder[j] = i;
                j = j + 1;
            }
            // Each complete group is written here in ascending order; the order comes only from
            // the shuffle below.
            for (int k = 0; k < groupCount; k++) {
                for (int p = 0; p < groupSize; p++) {
                    orders[k * groupSize + p] = checkedOrder[p];
                }
            }
            maxCheckedGroupLength = groupCount * groupSize;
        } else if (autoMode == AutoMode.TR_AUTO) {
            // TR example without cancel: length 20 with groupSize 9 gives groupCount 2 and
            // extraIndex 2, so slots 0 to 17 get 1 to 9 twice.
            groupSize = newTrs;
            groupCount = length / groupSize;
            extraIndex = length % groupSize;
            checkedOrder = new int[groupSize];
            int j = 0;
            for (int i = 1; i < groupSize + 1; i++) {
                // values from trsLow on are moved up by one to skip the cancelled transition
                if (i >= trsLow) {
                    checkedOrder[j] = i + 1;
                } else {
                    checkedOrder[j] = i;
                }
                j = j + 1;
            }
            for (int k = 0; k < groupCount; k++) {
                for (int p = 0; p < groupSize; p++) {
                    orders[k * groupSize + p] = checkedOrder[p];
                }
            }
            maxCheckedGroupLength = groupCount * groupSize;
        }
        // shuffle the complete groups; the remainder gets distinct random values
        if (autoMode == AutoMode.FX_AUTO) {
            // The shuffle runs over the whole prefix at once rather than group by group. Each
            // value still occurs groupCount times in the prefix, but one group may hold a value
            // twice and miss another.
            orders = shuffleArray(orders, maxCheckedGroupLength);
        } else if (autoMode == AutoMode.TR_AUTO) {
            orders = shuffleArray(orders, maxCheckedGroupLength);
        }
        // The remainder is always shorter than groupSize, and the draw ranges below always offer
        // at least that many distinct non-zero values, so the loop can fill it. For FX, up to 30
        // slots draw from 30 values; for TR, up to 8 slots draw from 8 values, or up to 7 from 7
        // when cancelled.
        if (extraIndex != 0) {
            int[] unCheckedOrder = new int[extraIndex];
            int randomValue = 0;
            int k = 0;
            while (true) {
                if (autoMode == AutoMode.FX_AUTO) {
                    // nextInt(31) returns 0 to 30, and 0 is skipped below, so FX remainder values
                    // come from 1 to 30.
                    randomValue = random.nextInt(31);
                } else if (autoMode == AutoMode.TR_AUTO) {
                    // nextInt(newTrs) returns 0 to newTrs-1. With zoom-in cancelled, 6 and 7
                    // become 7 and 8, so the remainder draws from 1 to 5, 7 and 8; otherwise it
                    // draws from 1 to 8.
                    randomValue = random.nextInt(newTrs);
                    if (randomValue >= trsLow) {
                        randomValue = randomValue + 1;
                    }
                }
                // 0 is not in any index range used here and would also clash with the zero-filled
                // unCheckedOrder, so it is redrawn.
                if (randomValue == 0) {
                    continue;
                }
                // A duplicate is discarded and redrawn, so the remainder never repeats a value
                // within itself, though it may repeat values from the shuffled prefix.
                if (notContains(1, randomValue, unCheckedOrder)) {
                    unCheckedOrder[k] = randomValue;
                    k = k + 1;
                }

                if (k == extraIndex) {
                    // save unChecked random number to orders(length)
                    for (int j = 0; j < extraIndex; j++) {
                        if (autoMode == AutoMode.FX_AUTO) {
                            // Remainder values go directly after the last complete group; both
                            // branches perform the same write.
                            orders[groupCount * groupSize + j] = unCheckedOrder[j];
                        } else if (autoMode == AutoMode.TR_AUTO) {
                            orders[groupCount * groupSize + j] = unCheckedOrder[j];
                        }
                    }
                    // Logs each entry separately at verbose level before returning.
                    for (int i = 0; i < orders.length; i++) {
                        LogUtil.verbose("getALLValuesAppear", "getALLValuesAppear" + orders[i]);
                    }
                    return orders;
                }

            }

        }
        // Reached when there is no remainder, for example length 18 in TR mode without cancel. A
        // null autoMode also ends here, with an all-zero array.
        return orders;
    }

    /**
     * Uses the same grouping and shuffle scheme as buildAutoOrder's TR mode, but over the values 1
     * to newTrs given by the caller, with no skipped value.
     */
    public static int[] buildThemeTransOrder(int length, int newTrs) {
        int trsLow = 999;
        // Guards the divisions below, because length / 0 would throw ArithmeticException. The
        // result then has one element, 1, even when length is larger or is 0.
        if (newTrs == 0) {
            return new int[]{1};
        }
        int[] orders = new int[length];
        int extraIndex = 0;
        int maxCheckedGroupLength = 0;
        int groupCount = 0;
        int[] checkedOrder;
        int size = newTrs;
        // Example: length 7 with newTrs 3 gives groupCount 2 and extraIndex 1. Slots 0 to 5 hold
        // 1, 2 and 3 twice in shuffled order, and slot 6 gets one value from 1 to 2.
        groupCount = length / size;
        extraIndex = length % size;
        checkedOrder = new int[size];
        int j = 0;
        for (int i = 1; i < size + 1; i++) {
            // trsLow stays 999 in this method, so for any newTrs below 999 each slot simply gets
            // i.
            if (i >= trsLow) {
                checkedOrder[j] = i + 1;
            } else {
                checkedOrder[j] = i;
            }
            j = j + 1;
        }
        for (int k = 0; k < groupCount; k++) {
            for (int p = 0; p < size; p++) {
                orders[k * size + p] = checkedOrder[p];
            }
        }
        // shuffle the complete groups; the remainder gets distinct random values
        maxCheckedGroupLength = groupCount * size;
        orders = shuffleArray(orders, maxCheckedGroupLength);
        if (extraIndex != 0) {
            int[] unCheckedOrder = new int[extraIndex];
            Random random = new Random(TimeUtil.getCurrentTime());
            int k = 0;
            while (true) {
                // Draws 0 to newTrs-1 and skips 0, so remainder values come from 1 to newTrs-1.
                // There are exactly newTrs-1 such values and the remainder is at most newTrs-1
                // long, so the loop can always finish.
                int randomValue = random.nextInt(newTrs);
                if (randomValue >= trsLow) {
                    randomValue = randomValue + 1;
                }
                if (randomValue == 0) {
                    continue;
                }
                if (notContains(1, randomValue, unCheckedOrder)) {
                    unCheckedOrder[k] = randomValue;
                    k = k + 1;
                }
                if (k == extraIndex) {
                    // save unChecked random number to orders(length)
                    for (j = 0; j < extraIndex; j++) {
                        orders[groupCount * size + j] = unCheckedOrder[j];
                    }
                    // Builds a comma-separated copy of the result, with a trailing comma, for a
                    // single verbose log line.
                    String values = "";
                    for (int i = 0; i < orders.length; i++) {
                        values += orders[i] + ",";
                    }
                    LogUtil.verbose("getALLValuesAppear", "getALLValuesThemeTrans：" + values);
                    return orders;
                }
            }

        }
        return orders;
    }

    /**
     * Randomizes the first length entries of arr in place and returns the same array; entries at
     * length and beyond are untouched. Each position n is swapped with a random position in [0,
     * length). With a length of 0 the loop is skipped, so nextInt(0), which would throw, is never
     * called.
     */
    private static int[] shuffleArray(int[] arr, int length) {
        if (arr == null) {
            return null;
        }
        Random random = new Random(TimeUtil.getCurrentTime());
        for (int n = 0; n < length; n++) {
            int p = random.nextInt(length);
            int temp = arr[n];
            arr[n] = arr[p];
            arr[p] = temp;
        }
        return arr;
    }

    /**
     * Maps 0 to 10 onto 1 to 11 in a fixed, non-sequential order, for example 4 → 8 and 8 → 5. Any
     * other op gives -1.
     */
    public static int getFxOrdinal(int op) {
        int obj = -1;
        switch (op) {
            case 0:
                obj = 1;
                break;
            case 1:
                obj = 2;
                break;
            case 2:
                obj = 3;
                break;
            case 3:
                obj = 4;
                break;
            case 4:
                obj = 8;
                break;
            case 5:
                obj = 7;
                break;
            case 6:
                obj = 11;
                break;
            case 7:
                obj = 10;
                break;
            case 8:
                obj = 5;
                break;
            case 9:
                obj = 6;
                break;
            case 10:
                obj = 9;
                break;
        }
        return obj;
    }

    /**
     * Fills an FxTitleEntity for a theme id. Ids 0 and 1 are set in code, ids 2 to 10 and 30000
     * and above read config.json from a theme folder, and any other id falls back to the id 0
     * settings.
     */
    public static FxTitleEntity buildFxTitleEntity(int fxThemeId, int index, String themeFilePath, boolean _3_4_less, boolean isSinglePhoto, int exportOutputWidth, int exportOutputHeight) {
        FxTitleEntity fx = null;
        // For several photos, the shared instance from getFxTitleEntityInstance is reset and
        // returned, so every holder of that instance sees the change. For a single photo, a new
        // entity is made instead.
        if (!isSinglePhoto) {
            fx = FxTitleEntity.getFxTitleEntityInstance();
        } else {
            fx = new FxTitleEntity();
            // Only the transition is copied from the shared instance. The other fields start from
            // the new entity's own values before the reset below.
            fx.setTrans(FxTitleEntity.getFxTitleEntityInstance().getTrans());
        }
        // Clears the per-theme fields first so that values from an earlier call on the shared
        // instance do not carry over. fxThemeId is changed later only for unknown ids.
        fx.index = index;
        fx.foldSize = 0;
        fx.musicConfig = null;
        fx.themeFilePath = null;
        fx.picSequence = null;
        fx.particle = "";
        fx.particleVS = "";
        fx.particleFS = "";
        fx.particleConfigPath = "";
        fx.fxThemeId = fxThemeId;
        // The label lets the unknown-id case and the missing-size case leave the outer switch
        // directly, skipping the config read or the rest of it.
        themeSwitch:
        switch (fxThemeId) {
            case 1:
                // For built-in theme 1, _3_4_less selects RANDOM and otherwise RANDOM_NOT_SQUARE;
                // no file is read.
                if (_3_4_less) {
                    fx.setMove(FxTitleEntity.Move.RANDOM);
                } else {
                    fx.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
                }
                fx.fxThemeId = 1;
                fx.setTrans(FxTitleEntity.Trans.FADE);
                fx.setFilter(FxTitleEntity.Filter.NONE);
                fx.musicConfig = "music_new_york_love.aac";
                break;
            // Id 0 turns move, transition and filter off, and the fields reset above stay cleared.
            case 0:
                fx.setMove(FxTitleEntity.Move.NONE);
                fx.setTrans(FxTitleEntity.Trans.NONE);
                fx.setFilter(FxTitleEntity.Filter.NONE);
                break;
            default:
                // Presets for config-driven themes; config.json may override trans, filter and
                // move further down.
                String themeDir = FileManager.getThemeDir();
                fx.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
                fx.setFilter(FxTitleEntity.Filter.NONE);
                // Ids from 30000 upward keep the themeFilePath passed in. Ids 2 to 10 below
                // replace it with a folder under FileManager.getThemeDir().
                if (fxThemeId >= 30000) {
                    fx.setTrans(FxTitleEntity.Trans.SHANBAI);
                } else {

                    switch (fxThemeId) {
                        case 2:
                            fx.setTrans(FxTitleEntity.Trans.SHANBAI);
                            themeFilePath = themeDir + "strawberry/";
                            break;

                        case 3:
                            themeFilePath = themeDir + "nature/";
                            fx.setTrans(FxTitleEntity.Trans.SHANBAI);
                            break;
                        case 4:
                            fx.setTrans(FxTitleEntity.Trans.SHANBAI);
                            themeFilePath = themeDir + "bearlove/";
                            break;
                        case 5:
                            fx.setTrans(FxTitleEntity.Trans.SHANBAI);
                            themeFilePath = themeDir + "purelove/";
                            break;
                        case 6:
                            fx.setTrans(FxTitleEntity.Trans.SHANBAI);
                            themeFilePath = themeDir + "baby/";
                            break;
                        case 7:
                            fx.setTrans(FxTitleEntity.Trans.SHANBAI);
                            themeFilePath = themeDir + "birthday/";
                            break;
                        case 8:
                            fx.setTrans(FxTitleEntity.Trans.SHANBAI);
                            themeFilePath = themeDir + "declare/";
                            break;
                        case 9:
                            fx.setTrans(FxTitleEntity.Trans.SHANBAI);
                            themeFilePath = themeDir + "cinema/";
                            break;
                        case 10:
                            fx.setTrans(FxTitleEntity.Trans.SHANBAI);
                            themeFilePath = themeDir + "starrysky/";
                            break;
                        // Any other id below 30000 resets to the id 0 settings, and the labelled
                        // break skips the config read.
                        default:
                            fx.fxThemeId = 0;
                            fx.setMove(FxTitleEntity.Move.NONE);
                            fx.setTrans(FxTitleEntity.Trans.NONE);
                            fx.setFilter(FxTitleEntity.Filter.NONE);
                            break themeSwitch;
                    }
                }
                try {
                    String filePath = themeFilePath + "config.json";
                    // The file is read directly from themeFilePath, so that path must end with a
                    // separator, as every folder set above does. A null from readText skips
                    // parsing and returns fx with only the presets. Any exception during parsing
                    // goes to the catch at the end, keeping the fields already set.
                    String jsonStr = FileCopier.readText(filePath);

                    if (null != jsonStr) {
                        JSONObject json = new JSONObject(jsonStr);


                        // sizefold lists aspect ratios as W:H strings. The W of the chosen entry
                        // becomes foldSize and selects the size<W> object read below.
                        JSONArray sizeFoldArray = json.getJSONArray("sizefold");
                        String[] sizeFolderSequence = new String[sizeFoldArray.length()];
                        float[] sizeArray = new float[sizeFoldArray.length()];
                        float localfold = 1;
                        // The target ratio is 1 unless _3_4_less is false and both export sizes
                        // are non-zero, in which case it is width / height.
                        if (!_3_4_less && exportOutputWidth != 0 && exportOutputHeight != 0) {
                            localfold = (float) exportOutputWidth / exportOutputHeight;
                        }
                        String foldName = "";
                        // Walks the entries in order and stops at an exact match, or as soon as
                        // the target is not above the midpoint between the previous ratio and the
                        // current one. This midpoint test relies on the entries running in
                        // ascending ratio order.
                        for (int i = 0; i < sizeFolderSequence.length; i++) {
                            sizeFolderSequence[i] = sizeFoldArray.getString(i);
                            int colon = sizeFolderSequence[i].indexOf(":");
                            // Worked example: sizefold [9:16, 1:1, 16:9] with export 1440×1080
                            // (ratio 1.333). The 1:1 entry does not match exactly. At 16:9 the
                            // midpoint (1 + 1.778) / 2 = 1.389 is not below 1.333, so 1:1 wins and
                            // foldSize is 1.
                            sizeArray[i] = Float.parseFloat(sizeFolderSequence[i].substring(0, colon)) / Float.parseFloat(sizeFolderSequence[i].substring(colon + 1, sizeFolderSequence[i].length()));
                            // The comparison is exact float equality. An export of 1280×720 gives
                            // 1280f/720 and the entry 16:9 gives 16f/9; both round to the same
                            // float, so that export matches 16:9 directly.
                            if (localfold == sizeArray[i]) {
                                foldName = sizeFolderSequence[i].substring(0, sizeFolderSequence[i].indexOf(":"));
                                fx.foldSize = Integer.valueOf(foldName);
                                break;
                            }
                            // closer to the previous ratio: use the previous size
                            if (i > 0 && localfold <= ((sizeArray[i - 1] + sizeArray[i]) / 2)) {
                                foldName = sizeFolderSequence[i - 1].substring(0, sizeFolderSequence[i - 1].indexOf(":"));
                                fx.foldSize = Integer.valueOf(foldName);
                                break;
                            }
                        }
                        // No entry was chosen, for example because the target is above every
                        // midpoint with no exact match. The code then falls back to a 16:9 entry
                        // and then to 1:1, comparing the raw strings.
                        if (fx.foldSize == 0) {
                            for (int i = sizeFolderSequence.length - 1; i >= 0; i--) {
                                sizeFolderSequence[i] = sizeFoldArray.getString(i);
                                if (sizeFolderSequence[i].equals("16:9")) {
                                    foldName = sizeFolderSequence[i].substring(0, sizeFolderSequence[i].indexOf(":"));
                                    fx.foldSize = Integer.valueOf(foldName);
                                    break;
                                }
                            }
                            if (fx.foldSize == 0) {
                                for (int i = 0; i < sizeFolderSequence.length; i++) {
                                    sizeFolderSequence[i] = sizeFoldArray.getString(i);
                                    if (sizeFolderSequence[i].equals("1:1")) {
                                        foldName = sizeFolderSequence[i].substring(0, sizeFolderSequence[i].indexOf(":"));
                                        fx.foldSize = Integer.valueOf(foldName);
                                        break;
                                    }
                                }
                            }
                            // If there is still no size, this break leaves the outer theme switch,
                            // not a loop. fx keeps its presets with foldSize 0, themeFilePath
                            // null, and no picture sequence or music.
                            if (fx.foldSize == 0) {
                                break;
                            }
                        }
                        // Reached only once a size has been chosen. The path is stored before the
                        // remaining keys are read, so a later failure still leaves it set.
                        fx.themeFilePath = themeFilePath;

                        // Example: foldName 16 reads the object stored under the key size16. A
                        // missing object or a missing picSequence array throws into the outer
                        // catch.
                        JSONObject sizeJson = json.getJSONObject("size" + foldName);
                        JSONArray picSequenceArray = sizeJson.getJSONArray("picSequence");
                        String[] picsequencelist = new String[picSequenceArray.length()];
                        for (int i = 0; i < picSequenceArray.length(); i++) {
                            picsequencelist[i] = picSequenceArray.getString(i);
                        }
                        fx.picSequence = picsequencelist;

                        // musicConfig is required: getString throws when it is absent, which skips
                        // the trans, filter, move and particle steps.
                        fx.musicConfig = json.getString("musicConfig");
                        // Each override is optional. An empty string keeps the preset, and a name
                        // that is not a constant of the enum throws inside the inner try, is
                        // logged, and also keeps the preset.
                        if (json.has("trans") && !json.getString("trans").equals("")) {
                            try {
                                fx.setTrans(FxTitleEntity.Trans.valueOf(FxTitleEntity.Trans.class, json.getString("trans")));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (json.has("filter") && !json.getString("filter").equals("")) {
                            try {
                                fx.setFilter(FxTitleEntity.Filter.valueOf(FxTitleEntity.Filter.class, json.getString("filter")));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (json.has("move") && !json.getString("move").equals("")) {
                            try {
                                // The lookup class is Move.class, so the name must be a Move
                                // constant.
                                fx.setMove(FxTitleEntity.Filter.valueOf(FxTitleEntity.Move.class, json.getString("move")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Particle files are optional. When particle is set, it and the optional
                        // particleV, particleF and particleConfig names are made full paths by
                        // prefixing themeFilePath; a missing optional name leaves an empty string.
                        fx.particle = json.has("particle") ? json.getString("particle") : "";
                        if (!fx.particle.equals("")) {
                            fx.particle = themeFilePath + fx.particle;
                            fx.particleVS = json.has("particleV") ? themeFilePath + json.getString("particleV") : "";
                            fx.particleFS = json.has("particleF") ? themeFilePath + json.getString("particleF") : "";
                            fx.particleConfigPath = json.has("particleConfig") ? themeFilePath + json.getString("particleConfig") : "";
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
        return fx;
    }


    /**
     * Maps categories 1 to 8 to a 3D theme id, each of which has a case in getThemeValue. Anything
     * else gives 0, which getThemeValue treats as the none entry.
     */
    public static int getThemeId3d(int categroyId) {
        int themeId = 0;
        switch (categroyId) {
            case 1:
                themeId = 60008;
                break;
            case 2:
                themeId = 60011;
                break;
            case 3:
                themeId = 60019;
                break;
            case 4:
                themeId = 60020;
                break;
            case 5:
                themeId = 60021;
                break;
            case 6:
                themeId = 60022;
                break;
            case 7:
                themeId = 60023;
                break;
            case 8:
                themeId = 60024;
                break;
            default:
                themeId = 0;
                break;
        }
        return themeId;
    }

    /**
     * Works for every valueType, including the material directory (6) and the event strings (3 and
     * 4). Unmatched ids or valueTypes give the string 0.
     */
    public static String getThemeValueString(int op, int valueType) {
        return getThemeValue(op, valueType).toString();
    }

    /**
     * Only valueTypes that hold ints parse successfully. valueTypes 3, 4 and 6 hold text and make
     * Integer.valueOf throw, and this includes the empty directory string of the none and fade
     * entries.
     */
    public static Integer getThemeValueInt(int op, int valueType) {
        return Integer.valueOf(getThemeValue(op, valueType).toString());
    }

    /*
     * valueType: 0 id, 1 icon drawable, 2 name string, 3 click event, 4 export event,
     * 5 has music, 6 material dir, 7 music id
     */
    public static Object getThemeValue(int op, int valueType) {
        // The string 0 is the default for unmatched ids and for any valueType an entry lacks.
        // valueType 7 is absent for 60001, 60002, 60008, 60009, 60010 and the none and fade
        // entries, so it reads as 0 there. Every entry whose valueType 5 is 1 has a non-zero
        // valueType 7, and every entry whose valueType 5 is 0 has either no valueType 7 or 0.
        Object obj = "0";
        switch (op) {
            // Ids 0 and -1 form the none entry. Its valueType 0 is 1, the same as the fade theme,
            // whereas the none entry's valueType 0 in getFxValue is 0.
            case 0:
            case -1:
                switch (valueType) {
                    case 0:
                        obj = 1;
                        break;
                    case 1:
                        obj = R.drawable.icon_effect_none;
                        break;
                    case 2:
                        obj = R.string.editor_fx_type_none;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_NONE";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_NONE";
                        break;
                    case 5:
                        obj = 0;
                        break;
                    case 6:
                        obj = "";
                        break;
                    // valueType 8 is not in the list above. It is 0 for every entry except 60009,
                    // where it is 1.
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 1:
                switch (valueType) {
                    case 0:
                        obj = 1;
                        break;
                    case 1:
                        obj = R.drawable.theme_fade;
                        break;
                    case 2:
                        obj = R.string.editor_theme_type_fade;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_THEME_FADE";
                        break;
                    case 4:
                        obj = "OUTPUT_THEME_FADE";
                        break;
                    case 5:
                        obj = 0;
                        break;
                    case 6:
                        obj = "";
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60002:
                switch (valueType) {
                    case 0:
                        obj = 3;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_color_line;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_color_line;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_COLOR_LINE";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_COLOR_LINE";
                        break;
                    case 5:
                        obj = 0;
                        break;
                    case 6:
                        // The material directory is a plain concatenation of getNewThemeDir(), the
                        // theme id and material/; for example, id 60002 gives getNewThemeDir() +
                        // 60002material/. buildThemeConfig builds the same string for ids that
                        // have no entry here.
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60006:
                switch (valueType) {
                    case 0:
                        obj = 7;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_transform_2;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_transform_2;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_TRANSFORM_2";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_TRANSFORM_2";
                        break;
                    case 5:
                        obj = 1;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 7:
                        obj = 700084;
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60021:
                switch (valueType) {
                    case 0:
                        obj = 2;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_rock;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_rock;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_ROCK";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_ROCK";
                        break;
                    case 5:
                        obj = 1;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 7:
                        obj = 700094;
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60022:
                switch (valueType) {
                    case 0:
                        obj = 2;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_birthday_2;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_birthday_2;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_BIRTHDAY_2";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_BIRTHDAY_2";
                        break;
                    case 5:
                        obj = 1;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 7:
                        obj = 700215;
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60005:
                switch (valueType) {
                    case 0:
                        obj = 6;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_colorful;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_colorful;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_COLORFUL";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_COLOR_COLORFUL";
                        break;
                    case 5:
                        obj = 1;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 7:
                        obj = 700099;
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60011:
                switch (valueType) {
                    case 0:
                        obj = 9;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_elegant;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_elegant;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_ELEGANT";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_ELEGANT";
                        break;
                    case 5:
                        obj = 0;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 7:
                        obj = 0;
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60008:
                switch (valueType) {
                    case 0:
                        obj = 2;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_summer;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_summer;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_SUMMER";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_SUMMER";
                        break;
                    case 5:
                        obj = 0;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60003:
                switch (valueType) {
                    case 0:
                        obj = 4;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_transform;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_transform;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_TRANSFORM";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_TRANSFORM";
                        break;
                    case 5:
                        obj = 1;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 7:
                        obj = 700086;
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60010:
                switch (valueType) {
                    case 0:
                        obj = 2;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_christmas;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_christmas;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_CHRISTMAS";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_CHRISTMAS";
                        break;
                    case 5:
                        obj = 0;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60007:
                switch (valueType) {
                    case 0:
                        obj = 8;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_halo_2;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_halo_2;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_HALO_2";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_HALO_2";
                        break;
                    case 5:
                        obj = 1;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 7:
                        obj = 700093;
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60024:
                switch (valueType) {
                    case 0:
                        obj = 9;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_time;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_time;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_TIME";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_TIME";
                        break;
                    case 5:
                        obj = 1;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 7:
                        obj = 700161;
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60019:
                switch (valueType) {
                    case 0:
                        obj = 9;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_years;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_years;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_YEARS";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_YEARS";
                        break;
                    case 5:
                        obj = 1;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 7:
                        obj = 700113;
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60023:
                switch (valueType) {
                    case 0:
                        obj = 9;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_christmas_day;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_christmas_day;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_CHRISTMAS_DAY";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_CHRISTMAS_DAY";
                        break;
                    case 5:
                        obj = 1;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 7:
                        obj = 700243;
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60020:
                switch (valueType) {
                    case 0:
                        obj = 9;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_candy;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_candy;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_CANDY";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_MERRY_CANDY";
                        break;
                    case 5:
                        obj = 1;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 7:
                        obj = 700229;
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60001:
                switch (valueType) {
                    case 0:
                        obj = 2;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_shapes;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_shapes;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_SHAPES";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_SHAPES";
                        break;
                    case 5:
                        obj = 0;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60004:
                switch (valueType) {
                    case 0:
                        obj = 5;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_halo;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_halo;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_HALO";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_HALO";
                        break;
                    case 5:
                        obj = 1;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 7:
                        obj = 700100;
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
            case 60009:
                switch (valueType) {
                    case 0:
                        obj = 2;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_holiday;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_holiday;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_HOLIDAY";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_HOLIDAY";
                        break;
                    case 5:
                        obj = 0;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 8:
                        obj = 1;
                        break;
                }
                break;
            case 60013:
                switch (valueType) {
                    case 0:
                        obj = 9;
                        break;
                    case 1:
                        obj = R.drawable.theme_3d_merry_christmas;
                        break;
                    case 2:
                        obj = R.string.editor_theme_3d_type_merry_christmas;
                        break;
                    case 3:
                        obj = "CLICK_EDITOR_SCREEN_3DTHEME_MERRY_CHRISTMAS";
                        break;
                    case 4:
                        obj = "OUTPUT_3DTHEME_MERRY_CHRISTMAS";
                        break;
                    case 5:
                        obj = 1;
                        break;
                    case 6:
                        obj = FileManager.getNewThemeDir() + op + "material/";
                        break;
                    case 7:
                        obj = 700231;
                        break;
                    case 8:
                        obj = 0;
                        break;
                }
                break;
        }

        return obj;
    }

    /**
     * Builds the theme description for fxThemeId. Id 1 is assembled in code; every other id reads
     * config.json from its material directory and gets null when the file cannot be read or
     * parsing fails.
     */
    public static FxThemeU3DEntity buildThemeConfig(int fxThemeId, int categoryId) {
        FxThemeU3DEntity fxThemeIdEntity = null;
        String themePath = null;
        if (fxThemeId == 1) {
            fxThemeIdEntity = new FxThemeU3DEntity();
            fxThemeIdEntity.fxThemeId = fxThemeId;
            // moveType is 1 when EditAc.currentIndex equals EditAc.bottomBarHeight and 2
            // otherwise; both are static fields read at the time of the call.
            if (EditAc.currentIndex == EditAc.bottomBarHeight) {
                fxThemeIdEntity.moveType = 1;
            } else {
                fxThemeIdEntity.moveType = 2;
            }
            fxThemeIdEntity.fxThemeId = fxThemeId;
            fxThemeIdEntity.u3dThemePath = "";
            fxThemeIdEntity.isTransRand = 0;
            fxThemeIdEntity.backgroundColor = 3;
            fxThemeIdEntity.musicConfig = "music_new_york_love.aac";
            // Built-in values in the same seconds units that the config branch produces: clips of
            // 2.4 and 1.4, and one type 2 effect with duration 1 and no file path.
            fxThemeIdEntity.clipDuration = new float[]{2.4f, 1.4f};
            FxThemeEffect themeEn = new FxThemeEffect();
            themeEn.type = 2;
            themeEn.duration = 1;
            themeEn.u3dEffectId = fxThemeId;
            themeEn.u3dEffectPath = "";
            fxThemeIdEntity.u3dThemeEffectArr.add(themeEn);
            return fxThemeIdEntity;
        } else if (getThemeValueInt(fxThemeId, 1) != 0) {

            themePath = getThemeValueString(fxThemeId, 6);
        } else {
            // Unknown ids use the same getNewThemeDir() + id + material/ form as the table, so a
            // theme folder can be read without a table entry.
            themePath = FileManager.getNewThemeDir() + fxThemeId + "material/";
        }
        if (themePath == null) {
            return null;
        }

        try {

            fxThemeIdEntity = new FxThemeU3DEntity();
            fxThemeIdEntity.fxThemeId = fxThemeId;
            String filePath = themePath + "config.json";
            String jsonStr = FileCopier.readText(filePath);

            if (null != jsonStr) {
                JSONObject json = new JSONObject(jsonStr);

                // effectList is required. Each entry must carry type, duration, start_time,
                // end_time and path; if one is missing, the call throws and ends in the catch
                // below with a null result.
                JSONArray arr = json.getJSONArray("effectList");

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject effect = arr.getJSONObject(i);
                    FxThemeEffect themeEn = new FxThemeEffect();
                    themeEn.type = effect.getInt("type");
                    // Millisecond integers become seconds: a duration of 2500 gives 2.5f, and a
                    // start_time of 0 gives 0.
                    themeEn.duration = (float) effect.getInt("duration") / 1000;
                    themeEn.gVideoStartTime = (float) effect.getInt("start_time") / 1000;
                    themeEn.gVideoEndTime = (float) effect.getInt("end_time") / 1000;
                    themeEn.u3dEffectId = fxThemeId;
                    String pathtemp = effect.getString("path");
                    // A leading slash makes the path relative to getNewThemeDir() with the slash
                    // removed, so /x/y resolves to getNewThemeDir() + x/y. Without the slash, the
                    // path is relative to this theme's folder.
                    if (pathtemp.startsWith("/")) {
                        themeEn.u3dEffectPath = FileManager.getNewThemeDir() + pathtemp.substring(1);
                    } else {
                        themeEn.u3dEffectPath = themePath + pathtemp;
                    }
                    // text_color is read only when text_wh_ratio is present, and an unparseable
                    // colour is logged and leaves textColor as it was. A non-numeric
                    // text_wh_ratio, however, throws to the outer catch and makes the whole result
                    // null.
                    if (effect.has("text_wh_ratio")) {
                        if (effect.has("text_color")) {
                            try {
                                themeEn.textColor = Color.parseColor(effect.getString("text_color"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        themeEn.textWhRatio = (float) effect.getDouble("text_wh_ratio");
                    }
                    // Both flags are true only for the value 1. Any other integer sets false, and
                    // an absent key leaves the entity's default.
                    if (effect.has("is_append_clip")) {
                        themeEn.isAppendClip = effect.getInt("is_append_clip") == 1;
                    }
                    if (effect.has("is_water")) {
                        themeEn.isWater = effect.getInt("is_water") == 1;
                    }
                    fxThemeIdEntity.u3dThemeEffectArr.add(themeEn);
                }


                // Optional top-level keys: a missing musicConfig becomes empty and a missing
                // isTransRand becomes 0, while the other three keep the values the new entity
                // already has.
                fxThemeIdEntity.musicConfig = json.has("musicConfig") ? json.getString("musicConfig") : "";
                fxThemeIdEntity.isTransRand = json.has("isTransRand") ? json.getInt("isTransRand") : 0;
                fxThemeIdEntity.backgroundColor = json.has("backgroundColor") ? json.getInt("backgroundColor") : fxThemeIdEntity.backgroundColor;
                fxThemeIdEntity.moveType = json.has("moveType") ? json.getInt("moveType") : fxThemeIdEntity.moveType;
                fxThemeIdEntity.filterId = json.has("filterId") ? json.getInt("filterId") : fxThemeIdEntity.filterId;
                // clip_duration takes the first two array entries as milliseconds. A short or
                // malformed array is logged, and the default clipDuration is kept.
                if (json.has("clip_duration")) {
                    try {
                        JSONArray jsonArray = json.getJSONArray("clip_duration");
                        fxThemeIdEntity.clipDuration = new float[]{(float) jsonArray.getInt(0) / 1000, (float) jsonArray.getInt(1) / 1000};
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Set last, and only once parsing has reached this point. A null from readText
                // skips to the null return below.
                fxThemeIdEntity.u3dThemePath = themePath;
                return fxThemeIdEntity;
            }
        } catch (Exception ex) {
            // Any parsing failure discards the partly built entity, so the caller gets null rather
            // than a partial config.
            ex.printStackTrace();
        }
        // missing or unreadable config
        return null;
    }
}
