/*
 * Draws one sticker image, either a still or an animated GIF, as a textured quad that is placed,
 * sized and rotated in view pixels. It can follow timed move keyframes and drift at a constant
 * speed. Settings arrive as name/value strings through setParameter; any change marks the effect
 * dirty, and the "end" name then loads a still bitmap through loadBitmap. On each draw,
 * updateGifFrame picks the GIF frame for the current time, uploadBitmap copies a dirty bitmap into
 * stickerTexture, and the shader draws it with blending. Decoded bitmaps and GIF frame groups are
 * cached per resource id or per path until release recycles them.
 */
package hl.productor.fxlib.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.main.video.App;
import com.main.video.effect.FileManager;
import com.main.video.gifdecoder.GifFrame;
import com.main.video.frames.FrameGroup;
import com.main.video.tool.LogUtil;
import com.main.video.util.FileUtil;
import com.main.video.util.GifStickerUtil;

import hl.productor.render.RenderView;
import hl.productor.fxlib.Effect;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StickerEffect extends Effect {
    /**
     * Shared by every instance: each constructor call and setViewSize overwrite them, and draw
     * reads them as the pixel size of the target view.
     */
    static int viewWidth;
    static int viewHeight;
    /**
     * Used for lookup and decoding only while stickerResId is 0 or below; a positive stickerResId
     * takes precedence in both loadBitmap and updateGifFrame.
     */
    String stickerPath;
    /**
     * A value above 0 selects a bundled resource, and then stickerType "gif" marks it as animated;
     * for path stickers the file extension decides instead.
     */
    int stickerResId;
    Bitmap currentBitmap = null;
    Canvas canvas = null;
    Rect bounds = null;
    float baseScale = 0;
    String defaultName = "";
    FxFrame stickerTexture = null;
    QuadMesh quad = null;
    ShaderProgram stickerShader = null;
    ShaderProgram blurShader = null;
    /**
     * Set by any parameter change and by each GIF update. uploadBitmap clears it only after a
     * successful upload, and the "end" parameter reloads the bitmap only while it is set.
     */
    boolean dirty = false;
    Path path = null;
    String stickerType = null;
    float defaultAlpha = 0.5f;
    float rotation = 0;
    float posX = 0.0f;
    float posY = 0.0f;
    String moveStr;
    /**
     * Parsed from moveStr, one row per keyframe as {start, end, x, y}; null when moveStr is empty.
     */
    float[][] moveKeyframes = null;
    float width = 0.0f;
    float height = 0.0f;
    float startTime = 0.0f;
    float endTime = 0.0f;
    int fadeShow = 0;
    /**
     * Passed to the fragment shader; only the value 1 turns on the alpha softening.
     */
    int doodleOrNot = 0;

    /**
     * Multiplied by the shader time and added in clip space, which spans 2 units across the view,
     * so a speed of 1 moves the sticker half the view width per unit of time.
     */
    float speedX = 0;
    float speedY = 0;


    /**
     * Still-image caches keyed by resource id and by file path. currentBitmap usually points into
     * them, and release recycles and removes their entries.
     */
    HashMap<Integer, Bitmap> bitmapByResId = new HashMap<Integer, Bitmap>();
    HashMap<String, Bitmap> bitmapByPath = new HashMap<String, Bitmap>();
    HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    /**
     * GIF frame groups filled by the decoder. In updateGifFrame a group's width serves as the loop
     * length in milliseconds; in the recycle methods its height bounds how many frames are
     * recycled.
     */
    HashMap<Integer, FrameGroup> gifByResId = new HashMap<>();
    HashMap<String, FrameGroup> gifByPath = new HashMap<>();

    /**
     * Time of the latest draw call; updateGifFrame converts it to milliseconds.
     */
    float currentTime = 0;

    /**
     * Also resets the shared view size, so the most recently constructed instance decides it for
     * all instances.
     */
    public StickerEffect(int width, int height) {
        StickerEffect.setViewSize(width, height);
        quad = new QuadMesh(2.0f, 2.0f);

        // Scales the quad by size*0.5, so a quad 2 units wide becomes size pixels wide. It then
        // rotates the quad around its origin and moves it to (move.x, view height − move.y), so
        // move is measured from the top-left. Finally it maps pixels to clip space. Example: view
        // 1000×500 and move (250, 100) give pixel (250, 400), which maps to clip ((0.25−0.5)×2,
        // (0.8−0.5)×2) = (−0.5, 0.6).
        StringBuilder vsCode = new StringBuilder();
        vsCode.append("uniform float speedx;\n");
        vsCode.append("uniform float speedy;\n");
        vsCode.append("uniform vec2 move;\n");
        vsCode.append("uniform vec2 size;\n");
        vsCode.append("uniform vec2 view_size;\n");
        vsCode.append("uniform float rotation;");
        vsCode.append("vec2 rotate(vec2 pos,float r){\n");
        vsCode.append("vec2 tuv=vec2(0,0);\n");
        vsCode.append("float cs=cos(r);\n");
        vsCode.append("float si=sin(r);\n");
        vsCode.append("\ttuv.x=pos.x*cs-pos.y*si;\n");
        vsCode.append("\ttuv.y=pos.x*si+pos.y*cs;\n");
        vsCode.append("return tuv;\n");
        vsCode.append("}\n");
        vsCode.append("uniform int isFadeEnable;\n");
        vsCode.append("varying float fadeAlpha;\n");
        vsCode.append("uniform float fade_time;\n");
        vsCode.append("void main(){\n");
        vsCode.append("fadeAlpha = 1.0;\n");
        vsCode.append("if(isFadeEnable != 0){\n");
        // Ramps alpha up over the first fade_time and down over the last fade_time of duration;
        // for example, fade_time 0.5 at time 0.25 gives 0.5.
        vsCode.append("   if(time < fade_time){\n");
        vsCode.append("       fadeAlpha = time / fade_time;\n");
        vsCode.append("   }else if(time > duration - fade_time){\n");
        vsCode.append("       fadeAlpha = (duration - time) / fade_time;\n");
        vsCode.append("   }\n");
        vsCode.append("}\n");
        vsCode.append("vec4 pos=vec4(hlv_position.xyz,1);\n");
        vsCode.append("pos.z*=0.001;\n");
        vsCode.append("pos.x*=size.x*0.5;\n");
        vsCode.append("pos.y*=size.y*0.5;\n");
        vsCode.append("pos.xy=rotate(pos.xy,rotation);\n");
        vsCode.append("pos.xy+=vec2(move.x,(view_size.y-move.y));\n");
        vsCode.append("pos.x=((pos.x/view_size.x)-0.5)*2.0;\n");
        vsCode.append("pos.y=((pos.y/view_size.y)-0.5)*2.0;\n");
        vsCode.append("float uvx=hlv_texcoord.x;\n");
        vsCode.append("float uvy=hlv_texcoord.y;\n");
        // The drift is added after the pixel-to-clip mapping, so speedx and speedy are in clip
        // units, not pixels.
        vsCode.append("gl_Position=pos + vec4(speedx * time, speedy * time, 0.0, 0.0);\n");
        // Flips the vertical texture coordinate, mirroring the image top to bottom relative to the
        // quad's own coordinates.
        vsCode.append("hlf_texcoord=vec2(uvx,1.0-uvy);\n");
        vsCode.append("}\n");

        StringBuilder fs = new StringBuilder();
        fs.append("// WaterMarkEffect;\n");
        fs.append("varying float fadeAlpha;\n");
        fs.append("uniform int doodleOrNot;\n ");
        // Averages alpha over the 24 neighbours in a 5×5 block, skipping the centre, then
        // stretches contrast around 0.9 and clamps to [0, 1]. Examples: an average of 0.8 becomes
        // (0.8−0.9)×2+0.9 = 0.7; 1.0 becomes 1.1 and clamps to 1.0; 0.45 becomes 0.0. Offsets are
        // in texture coordinates.
        fs.append("\t\tfloat gauss_fuzzy(int Rank, sampler2D s1, vec2 tex, float dis_offset_x, float dis_offset_y){\n");
        fs.append("\t\t  float resultAlpha = 0.0;\n");
        fs.append("\n");
        fs.append("\t\t  for(int i = -2; i <= 2; i++){\n");
        fs.append("\t\t  \tfor(int j = -2; j <= 2; j++){\n");
        fs.append("\t\t  \t\tif(i==0&&j==0)continue;\n");
        fs.append("\t\t  \t\n");
        fs.append("\t\t  \t\tvec2 texOffset;\n");
        fs.append("\t\t  \t\ttexOffset.x = tex.x + float(i)*dis_offset_x;\n");
        fs.append("\t\t  \t\ttexOffset.y = tex.y + float(j)*dis_offset_y;\n");
        fs.append("\t\t  \t\t\n");
        fs.append("\t\t  \t\tresultAlpha += texture2D(s1, texOffset).w;\n");
        fs.append("\t\t  \t}\n");
        fs.append("\t\t  }\n");
        fs.append("\t\t  \n");
        fs.append("\t\t  float R2= float((2*2+1)*(2*2+1));\n");
        fs.append("\t\t  resultAlpha/=(R2 - 1.0);\n");
        fs.append("\t\t  float s=0.9;\n");
        fs.append("\t\t  resultAlpha=(resultAlpha-s)*2.0+s;\n");
        fs.append("\t\t  if(resultAlpha>1.0)resultAlpha=1.0;\n");
        fs.append("\t\t  if(resultAlpha<0.0)resultAlpha=0.0;\n");
        fs.append("\n");
        fs.append("\t\t  return resultAlpha;\n");
        fs.append("\t\t}\n");
        fs.append("\t\tvoid main(){\n");
        fs.append("\t\t\tvec4 c2 = texture2D(hl_images[0], hlf_texcoord);\n");
        fs.append("\t\t\t\n");
        // Only doodleOrNot == 1 replaces the texel alpha with the softened neighbour alpha; the
        // colour channels stay as sampled.
        fs.append("\t\t\tif(doodleOrNot == 1){\n");
        fs.append("\t\t\t\tfloat alp = gauss_fuzzy(1, hl_images[0], hlf_texcoord, 0.001, 0.001);\n");
        fs.append("\t\t\t\tc2.w = alp;\n");
        fs.append("\t\t\t}\n");
        fs.append("\t\t\t\n");
        // The fade multiplies alpha last, so it also scales the softened doodle alpha.
        fs.append("\t\t\tc2.w *= fadeAlpha;\n");
        fs.append("\t\t\tgl_FragColor = c2;\n");
        fs.append("\t\t}\n");

        stickerShader = new ShaderProgram(vsCode.toString(), fs.toString());

        blurShader = new ShaderProgram();

        this.stickerTexture = new FxFrame();

        // Registered as input slot 1, while draw binds the same texture to the shader's unit 0.
        inputFrames[1] = stickerTexture;
    }

    /**
     * Recycles the cached still bitmaps and GIF frames that the helpers reach, empties those four
     * caches, and then requests a garbage collection.
     */
    public void release() {
        recycleBitmapsById();
        recycleBitmapsByPath();
        recycleGifById();
        recycleGifByPath();
        System.gc();
    }

    /**
     * Walks the map through its iterator so each entry can be removed during the walk. The entry
     * is removed even when its group or frame list is null.
     */
    private void recycleGifById() {
        if (gifByResId == null || gifByResId.size() <= 0) {
            return;
        }
        Iterator<Map.Entry<Integer, FrameGroup>> iterator = gifByResId.entrySet().iterator();
        while (iterator.hasNext()) {
            FrameGroup frameGroup = iterator.next().getValue();
            if (frameGroup != null && frameGroup.frames != null) {
                int frameSize = frameGroup.frames.size();
                // Only the first min(frames.size(), height) frames are recycled; for example, 10
                // frames with height 6 recycles frames 0 to 5.
                for (int index = 0; index < frameSize && index < frameGroup.height; index++) {
                    Bitmap tmp = frameGroup.frames.get(index).image;
                    if (tmp != null && !tmp.isRecycled()) {
                        tmp.recycle();
                    }
                }
            }
            iterator.remove();
        }
    }

    /**
     * Same walk as recycleGifById, for groups keyed by file path.
     */
    private void recycleGifByPath() {
        if (gifByPath == null || gifByPath.size() <= 0) {
            return;
        }
        Iterator<Map.Entry<String, FrameGroup>> iterator = gifByPath.entrySet().iterator();
        while (iterator.hasNext()) {
            FrameGroup frameGroup = iterator.next().getValue();
            if (frameGroup != null && frameGroup.frames != null) {
                int frameSize = frameGroup.frames.size();
                for (int index = 0; index < frameSize && index < frameGroup.height; index++) {
                    Bitmap tmp = frameGroup.frames.get(index).image;
                    if (tmp != null && !tmp.isRecycled()) {
                        tmp.recycle();
                    }
                }
            }
            iterator.remove();
        }
    }

    /**
     * Same walk for still bitmaps: each one is recycled unless it already is, and its entry is
     * removed either way.
     */
    private void recycleBitmapsById() {
        if (bitmapByResId == null || bitmapByResId.size() <= 0) {
            return;
        }
        Iterator<Map.Entry<Integer, Bitmap>> iterator = bitmapByResId.entrySet().iterator();
        while (iterator.hasNext()) {
            Bitmap tmp = iterator.next().getValue();
            if (tmp != null && !tmp.isRecycled()) {
                tmp.recycle();
            }
            iterator.remove();
        }
    }

    private void recycleBitmapsByPath() {
        if (bitmapByPath == null || bitmapByPath.size() <= 0) {
            return;
        }
        Iterator<Map.Entry<String, Bitmap>> iterator = bitmapByPath.entrySet().iterator();
        while (iterator.hasNext()) {
            Bitmap tmp = iterator.next().getValue();
            if (tmp != null && !tmp.isRecycled()) {
                tmp.recycle();
            }
            iterator.remove();
        }
    }


    /**
     * Changes the view size seen by every instance on its next draw.
     */
    public static void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }


    /**
     * Called from draw before the quad is drawn. A failed upload leaves dirty true, so the next
     * draw retries with the same bitmap.
     */
    void uploadBitmap() {
        if (dirty) {
            boolean result = stickerTexture.updateFromBitmap(currentBitmap, false);
            if (!result) {
                dirty = true;
            } else {
                dirty = false;
            }
        }
    }

    /**
     * For GIF stickers, chooses currentBitmap from the cached frame group for currentTime. On the
     * first call for a sticker it starts decoding and blocks until the first frame arrives or the
     * decoder stops. Non-GIF stickers leave currentBitmap and dirty untouched.
     */
    void updateGifFrame() {
        if (stickerResId > 0) {
            if (stickerType != null && stickerType.equals("gif")) {
                if (gifByResId != null) {
                    if (gifByResId.containsKey(stickerResId)) {
                        FrameGroup frameGroup = gifByResId.get(stickerResId);
                        if (frameGroup != null && frameGroup.frames.size() > 0) {
                            ArrayList<GifFrame> gf = frameGroup.frames;
                            // Works in milliseconds. Example: delays 100, 100, 100 with width 300
                            // at time 0.42 give 420 % 300 = 120. The running sum 100 ≤ 120 keeps
                            // index 0, and 200 > 120 stops at index 1.
                            int timestamp = (int) (currentTime * 1000);
                            // With width 0 there is no wrapping. Once the timestamp reaches the
                            // total delay, the loop runs off the end and the fallback below holds
                            // the last frame.
                            if (frameGroup.width != 0) {
                                timestamp = timestamp % frameGroup.width;
                            }
                            int frameSize = gf.size();
                            int currentIndex = 0;
                            int before = 0;
                            int curRenderIndex;
                            // pick the first frame whose accumulated delay passes the timestamp
                            for (curRenderIndex = 0; curRenderIndex < frameSize; curRenderIndex++) {
                                before += gf.get(curRenderIndex).delay;
                                if (before > timestamp) {
                                    break;
                                } else {
                                    currentIndex = curRenderIndex;
                                }
                            }
                            if (curRenderIndex >= frameSize) {
                                curRenderIndex = currentIndex;
                            }
                            // The list must not be empty here, since get(curRenderIndex) would
                            // throw. A group whose decode ended without a frame stays in the cache
                            // empty and is skipped above.
                            LogUtil.debug(null, "stickerFX size:" + frameSize + " duration:" + frameGroup.width + " curRenderIndex:" + curRenderIndex + " delay:" + gf.get(curRenderIndex).delay);
                            Bitmap tmp = frameGroup.frames.get(curRenderIndex).image;
                            if (tmp != null) {
                                LogUtil.debug(null, "stickerFX tmp is not null~");
                                currentBitmap = tmp;
                            } else {
                                LogUtil.debug(null, "stickerFX tmp is null~");
                            }
                        }
                    } else {
                        // Cache miss: a new empty group is created and handed to the decoder,
                        // which fills its frames.
                        FrameGroup frameGroup = new FrameGroup();
                        frameGroup.frames = new ArrayList<>();
                        // Resource GIFs carry the sticker's start and end time in positionX and
                        // positionY; the path branch below does not set them.
                        frameGroup.positionX = startTime;
                        frameGroup.positionY = endTime;
                        GifStickerUtil gifStickerUtil = new GifStickerUtil(App.getAppContext(), frameGroup);
                        gifStickerUtil.setGifResource(stickerResId);
                        // Cached before the wait, so later draws reuse this group and never
                        // restart the decoder, even if decoding ends with no frames.
                        gifByResId.put(stickerResId, frameGroup);

                        // wait until the decoder has delivered the first frame, or has ended
                        // without one (a GIF that fails to open or decode stays empty)
                        while (gifStickerUtil.isDecoding() && frameGroup.frames.size() == 0) {
                            try {
                                Thread.sleep(20);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // With no frame yet, currentBitmap keeps its previous value.
                        if (frameGroup.frames.size() > 0) {
                            currentBitmap = frameGroup.frames.get(0).image;
                        }
                    }
                }
                // Set after every GIF pass, so uploadBitmap re-uploads the chosen frame on each
                // draw.
                dirty = true;
            }
        } else {
            // Path stickers count as GIFs when their extension matches "gif" in any letter case.
            if (stickerPath != null && FileUtil.getExtension(stickerPath).toLowerCase().equals("gif")) {
                if (gifByPath != null) {
                    if (gifByPath.containsKey(stickerPath)) {
                        FrameGroup frameGroup = gifByPath.get(stickerPath);
                        if (frameGroup != null && frameGroup.frames.size() > 0) {
                            ArrayList<GifFrame> gf = frameGroup.frames;
                            int timestamp = (int) (currentTime * 1000);
                            if (frameGroup.width != 0) {
                                timestamp = timestamp % frameGroup.width;
                            }
                            int frameSize = gf.size();
                            int currentIndex = 0;
                            int before = 0;
                            int curRenderIndex;
                            // pick the first frame whose accumulated delay passes the timestamp
                            for (curRenderIndex = 0; curRenderIndex < frameSize; curRenderIndex++) {
                                before += gf.get(curRenderIndex).delay;
                                if (before > timestamp) {
                                    break;
                                } else {
                                    currentIndex = curRenderIndex;
                                }
                            }
                            if (curRenderIndex >= frameSize) {
                                curRenderIndex = currentIndex;
                            }
                            LogUtil.debug(null, "stickerFX size:" + frameSize + " duration:" + frameGroup.width + " curRenderIndex:" + curRenderIndex + " delay:" + gf.get(curRenderIndex).delay);
                            Bitmap tmp = frameGroup.frames.get(curRenderIndex).image;
                            if (tmp != null) {
                                LogUtil.debug(null, "stickerFX tmp is not null~");
                                currentBitmap = tmp;
                            } else {
                                LogUtil.debug(null, "stickerFX tmp is null~");
                            }
                        }
                    } else {
                        FrameGroup frameGroup = new FrameGroup();
                        frameGroup.frames = new ArrayList<>();
                        GifStickerUtil gifStickerUtil = new GifStickerUtil(App.getAppContext(), frameGroup);
                        gifStickerUtil.setGifFile(stickerPath);

                        // Cached before waiting, as in the resource branch.
                        gifByPath.put(stickerPath, frameGroup);

                        // wait until the decoder has delivered the first frame, or has ended
                        // without one (a GIF that fails to open or decode stays empty)
                        while (gifStickerUtil.isDecoding() && frameGroup.frames.size() == 0) {
                            try {
                                Thread.sleep(20);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (frameGroup.frames.size() > 0) {
                            currentBitmap = frameGroup.frames.get(0).image;
                        }
                    }
                }
                dirty = true;
            }
        }
    }

    /**
     * Loads the still-image bitmap into currentBitmap, from cache when possible; GIF stickers are
     * skipped here and handled by updateGifFrame. It runs from setParameter("end") and does not
     * clear dirty, so the next draw uploads the result.
     */
    void loadBitmap() {
        boolean find = false;
        if (stickerResId > 0) {
            if (stickerType != null && stickerType.equals("gif")) {
            } else {
                if (bitmapByResId != null) {
                    if (bitmapByResId.containsKey(stickerResId)) {
                        currentBitmap = bitmapByResId.get(stickerResId);
                        find = true;
                    }
                    if (!find) {
                        // A null result is cached too, so later calls for this id get null without
                        // asking FileManager again.
                        currentBitmap = FileManager.getAppIconBitmap(stickerResId);
                        bitmapByResId.put(stickerResId, currentBitmap);
                    }
                }
            }
        } else {
            if (stickerPath != null && !FileUtil.getExtension(stickerPath).toLowerCase().equals("gif")) {
                if (bitmapByPath != null) {
                    if (bitmapByPath.containsKey(stickerPath)) {
                        Bitmap tmpBitmap = bitmapByPath.get(stickerPath);
                        currentBitmap = tmpBitmap;
                        find = true;
                    }
                    if (!find) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // Decoded as mutable because the edge pass below writes pixels with
                        // setPixel.
                        opts.inMutable = true;
                        Bitmap decodedBitmap = FileManager.decodeFileWithOptions(stickerPath, opts);
                        if (decodedBitmap == null) {
                            return;
                        }

                        // odd widths are trimmed by one column
                        int originalWidth = decodedBitmap.getWidth();
                        // The bitmap is rescaled, not cropped, to one column narrower: a 301-pixel
                        // width becomes 300. The decoded bitmap is recycled once the copy exists.
                        if ((originalWidth % 2) != 0) {
                            int originalHeight = decodedBitmap.getHeight();
                            Bitmap tmpBitmap = Bitmap.createScaledBitmap(decodedBitmap,
                                    originalWidth - 1, originalHeight, false);

                            if (!decodedBitmap.isRecycled()) {
                                decodedBitmap.recycle();
                            }

                            decodedBitmap = tmpBitmap;

                            if (decodedBitmap != null) {
                                int newWidth = 0;
                                int newHeight = 0;
                                newWidth = decodedBitmap.getWidth();
                                newHeight = decodedBitmap.getHeight();
                                LogUtil.debug(null, "StickerFx.DrawContent w:" + originalWidth + " h:" + originalHeight + " w2:" + newWidth + " h2:" + newHeight);
                            }
                        }

                        // The cache holds this same bitmap, so the edge pass below edits the
                        // cached copy in place.
                        bitmapByPath.put(stickerPath, decodedBitmap);
                        currentBitmap = decodedBitmap;
                    }
                    // Logs width × height × 4, the byte size at four bytes per pixel; for example,
                    // 300×200 gives 240000.
                    LogUtil.debug("", "STICKER-----BITMAP" + (currentBitmap.getWidth() * currentBitmap.getHeight() * 4));
                    // Runs only on a fresh decode; a bitmap taken from the cache already carries
                    // these edits.
                    if (!find) {
                        // soften the outer edge: clear the border, then fade the next two rows/columns
                        int imageWidth = currentBitmap.getWidth();
                        int imageHeight = currentBitmap.getHeight();
                        int px;
                        // A getPixel or setPixel outside the bitmap throws
                        // IllegalArgumentException; a bitmap 2 pixels tall, for example, reaches
                        // row −1 through imageHeight − 3. The catches log the error and keep
                        // whatever edits were already made.
                        try {
                            // Only non-transparent pixels are touched, and their colour bits are
                            // kept. Row 0 and the last row become fully transparent, rows 1 and
                            // height−2 get alpha 0x54 (84 of 255), and rows 2 and height−3 get
                            // alpha 0xa8 (168 of 255).
                            for (px = 0; px < imageWidth; px++) {
                                if (currentBitmap.getPixel(px, 0) != 0) {
                                    currentBitmap.setPixel(px, 0, 0);
                                }
                                if (currentBitmap.getPixel(px, imageHeight - 1) != 0) {
                                    currentBitmap.setPixel(px, imageHeight - 1, 0);
                                }
                                int pixelColor = currentBitmap.getPixel(px, 1);
                                if (pixelColor != 0) {
                                    currentBitmap.setPixel(px, 1, pixelColor & 0x00ffffff | 0x54000000);
                                }
                                pixelColor = currentBitmap.getPixel(px, imageHeight - 2);
                                if (pixelColor != 0) {
                                    currentBitmap.setPixel(px, imageHeight - 2, pixelColor & 0x00ffffff | 0x54000000);
                                }
                                pixelColor = currentBitmap.getPixel(px, 2);
                                if (pixelColor != 0) {
                                    currentBitmap.setPixel(px, 2, pixelColor & 0x00ffffff | 0xa8000000);
                                }
                                pixelColor = currentBitmap.getPixel(px, imageHeight - 3);
                                if (pixelColor != 0) {
                                    currentBitmap.setPixel(px, imageHeight - 3, pixelColor & 0x00ffffff | 0xa8000000);
                                }
                            }

                            // Column 0 and the last column are cleared, columns 1 and width−2 get
                            // alpha 0x54, and columns 2 and width−3 get 0xa8. Each pass covers a
                            // row range that starts one row further in than the pass before.
                            for (px = 1; px < imageHeight - 1; px++) {
                                if (currentBitmap.getPixel(0, px) != 0) {
                                    currentBitmap.setPixel(0, px, 0);
                                }
                                if (currentBitmap.getPixel(imageWidth - 1, px) != 0) {
                                    currentBitmap.setPixel(imageWidth - 1, px, 0);
                                }
                            }

                            for (px = 2; px < imageHeight - 2; px++) {
                                int pixelColor = currentBitmap.getPixel(1, px);
                                if (pixelColor != 0) {
                                    currentBitmap.setPixel(1, px, pixelColor & 0x00ffffff | 0x54000000);
                                }

                                pixelColor = currentBitmap.getPixel(imageWidth - 2, px);
                                if (pixelColor != 0) {
                                    currentBitmap.setPixel(imageWidth - 2, px, pixelColor & 0x00ffffff | 0x54000000);
                                }
                            }

                            for (px = 3; px < imageHeight - 3; px++) {
                                int pixelColor = currentBitmap.getPixel(2, px);
                                if (pixelColor != 0) {
                                    currentBitmap.setPixel(2, px, pixelColor & 0x00ffffff | 0xa8000000);
                                }
                                pixelColor = currentBitmap.getPixel(imageWidth - 3, px);
                                if (pixelColor != 0) {
                                    currentBitmap.setPixel(imageWidth - 3, px, pixelColor & 0x00ffffff | 0xa8000000);
                                }
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

        }
    }

    // keyframes are {start, end, x, y}
    private float[] findKeyframe(float time) {
        // Returns the keyframe for an absolute time, or null when there are no keyframes.
        float[] findFrame = null;
        if (moveKeyframes != null) {
            if (moveKeyframes.length > 0) {
                float[] firstFrame = moveKeyframes[0];
                float[] lastFrame = moveKeyframes[moveKeyframes.length - 1];
                // Times before the first start clamp to the first keyframe, and times at or past
                // the last end clamp to the last one.
                if (time <= firstFrame[0]) {
                    return firstFrame;
                }
                if (time >= lastFrame[1]) {
                    return lastFrame;
                }
                findFrame = null;

                // previousFrameEndTime keeps the first start throughout, and time already exceeds
                // it here, so the loop returns the first keyframe whose end lies after time.
                // Example: with {0,2,…} and {2,5,…}, time 3 returns the second. A time in a gap
                // between keyframes returns the next keyframe.
                float previousFrameEndTime = firstFrame[0];
                for (float[] frame : moveKeyframes) {
                    if (time >= previousFrameEndTime && time < frame[1]) {
                        findFrame = frame;
                        break;
                    }
                }
            }
        }
        return findFrame;
    }

    @Override
    protected void draw(float time) {
        // Stored before updateGifFrame reads it.
        currentTime = time;

        updateGifFrame();

        uploadBitmap();

        GLES20.glEnable(GLES20.GL_BLEND);
        stickerShader.begin();

        float posX = this.posX;
        float posY = this.posY;
        // Keyframes are matched on startTime + time, while the shader receives the local time; a
        // matching keyframe's x and y replace posX and posY.
        float[] frame = findKeyframe(startTime + time);
        if (frame != null) {
            posX = frame[2];
            posY = frame[3];
        }
        float width = this.width;
        float height = this.height;
        int viewWidth = StickerEffect.viewWidth;
        int viewHeight = StickerEffect.viewHeight;
        // While encoding, every pixel value is multiplied by the render scale, and the int view
        // sizes are truncated after the multiplication. Otherwise all values are divided by the
        // downscale factor, with integer division for the view size; for example, a 1080-wide view
        // with factor 2 becomes 540.
        if (RenderView.encoding) {
            posX *= RenderView.scaleX;
            posY *= RenderView.scaleY;
            width *= RenderView.scaleX;
            height *= RenderView.scaleY;
            viewWidth *= RenderView.scaleX;
            viewHeight *= RenderView.scaleY;
        } else {
            int configSize = FxConfig.getDownscaleFactor();
            if (configSize != 1) {
                viewWidth /= configSize;
                viewHeight /= configSize;
                height /= configSize;
                width /= configSize;
                posY /= configSize;
                posX /= configSize;
            }
        }

        stickerShader.setUniform("move", posX, posY);
        stickerShader.setUniform("view_size", viewWidth, viewHeight);
        stickerShader.setUniform("size", width, height);

        // Converts degrees to radians: 90 becomes π/2.
        stickerShader.setUniform("rotation", (float) (Math.PI / 180) * rotation);
        // Fade is switched off on every draw, so fadeAlpha stays 1.0 whatever fadeShow holds.
        stickerShader.setUniform("isFadeEnable", 0);
        stickerShader.setTime(time);
        stickerShader.setUniform("speedx", speedX);
        stickerShader.setUniform("speedy", speedY);

        stickerShader.setUniform("doodleOrNot", doodleOrNot);

        // The sticker texture goes to unit 0, which is the hl_images[0] sampled by the fragment
        // shader.
        stickerShader.setTexture(0, stickerTexture);
        quad.draw();
        stickerShader.end();

        // Blending is enabled only around this quad.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Each accepted name updates one field and sets dirty only when the value changes; an unknown
     * name is ignored. parseInt and parseFloat throw NumberFormatException on text that is not a
     * number.
     */
    @Override
    public void setParameter(String ParameterName, String typedValue) {
        if (ParameterName == "stickerPath") {
            if (stickerPath == null || !stickerPath.equals(typedValue)) {
                stickerPath = typedValue;
                dirty = true;
            }
        } else if (ParameterName == "stickerResId") {
            if (stickerResId != Integer.parseInt(typedValue)) {
                stickerResId = Integer.parseInt(typedValue);
                dirty = true;
            }
        } else if (ParameterName == "stickerRotation") {
            if (rotation != Float.parseFloat(typedValue)) {
                rotation = Float.parseFloat(typedValue);
                dirty = true;
            }
        } else if (ParameterName == "stickerPosX") {
            if (posX != Float.parseFloat(typedValue)) {
                posX = Float.parseFloat(typedValue);
                dirty = true;
            }
        } else if (ParameterName == "stickerPosY") {
            if (posY != Float.parseFloat(typedValue)) {
                posY = Float.parseFloat(typedValue);
                dirty = true;
            }
        } else if (ParameterName == "stickerMoveStr") {
            if (moveStr == null || !moveStr.equals(typedValue)) {
                moveStr = typedValue;
                // An empty or null moveStr clears the keyframes, so draw falls back to posX and
                // posY.
                if (TextUtils.isEmpty(moveStr)) {
                    moveKeyframes = null;
                } else {
                    // Keyframes are separated by commas and their fields by underscores, as
                    // start_end_x_y; for example, "0_2_100_200,2_5_300_400" gives two rows. A
                    // keyframe with fewer than four fields keeps 0 in the missing ones.
                    String[] keyframeData = moveStr.split(",");
                    moveKeyframes = new float[keyframeData.length][4];
                    for (int i = 0; i < keyframeData.length; i++) {
                        String[] data = keyframeData[i].split("_");
                        float[] datas = new float[4];
                        for (int j = 0; j < data.length; j++) {
                            datas[j] = Float.parseFloat(data[j]);
                        }
                        moveKeyframes[i] = datas;
                    }
                }
                dirty = true;
            }
        } else if (ParameterName == "stickerWidth") {
            if (width != Float.parseFloat(typedValue)) {
                width = Float.parseFloat(typedValue);
                dirty = true;
            }
        } else if (ParameterName == "stickerHeight") {
            if (height != Float.parseFloat(typedValue)) {
                height = Float.parseFloat(typedValue);
                dirty = true;
            }
        } else if (ParameterName == "stickerStartTime") {
            if (startTime != Float.parseFloat(typedValue)) {
                startTime = Float.parseFloat(typedValue);
                dirty = true;
            }
        } else if (ParameterName == "stickerEndTime") {
            if (endTime != Float.parseFloat(typedValue)) {
                endTime = Float.parseFloat(typedValue);
                dirty = true;
            }
        } else if (ParameterName == "stickerType") {
            if (stickerType == null || !stickerType.equals(typedValue)) {
                stickerType = typedValue;
                dirty = true;
            }
        } else if (ParameterName == "isFadeShow") {
            if (fadeShow != Integer.parseInt(typedValue)) {
                fadeShow = Integer.parseInt(typedValue);
                dirty = true;
            }
        } else if (ParameterName == "doodleOrNot") {
            if (doodleOrNot != Integer.parseInt(typedValue)) {
                doodleOrNot = Integer.parseInt(typedValue);
                dirty = true;
            }
        } else if (ParameterName == "end") {
            // Sent after a batch of parameters: it reloads the still bitmap only if something
            // changed, and leaves dirty set for uploadBitmap.
            if (dirty) {
                loadBitmap();
            }
        }
    }
}
