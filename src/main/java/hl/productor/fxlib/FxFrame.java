package hl.productor.fxlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.main.video.App;
import com.main.video.tool.LogUtil;
import com.main.video.util.SystemRuntimeInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Implements Renderable through initTexture and isReady. The default constructor builds the shared
 * programs lazily, while the id constructor only wraps a texture that already exists.
 */
public class FxFrame implements Renderable {
    /**
     * Read format, type and pixelFormat code are shared by all frames. checkReadFormat or
     * loadFormatCache sets them, readPixels passes them to glReadPixels, and reallocBuffer uses
     * pixelFormat to size the buffer.
     */
    public static int readFormat = GLES20.GL_RGB;
    public static int readType = GLES20.GL_UNSIGNED_SHORT_5_6_5;
    public static int pixelFormat = 1; // 1:RGB565,2:RGBA8888,3:RGB888
    /**
     * Counts decodes only while texture release is enabled. Decodes numbered 0, 1 and 2 keep their
     * full texture; from the fourth decode on, each decoded frame's source texture is shrunk to
     * 4x4.
     */
    public static int decodeCount = 0; // 解码数量统计
    final private float baseScale = 3.0f;
    /**
     * Programs shared by every instance. Each is built the first time a default-constructed frame
     * needs it and is rebuilt after clearPrograms sets it back to null.
     */
    static ShaderProgram defaultProgram = null;
    static ShaderProgram frameProgram = null;
    static ShaderProgram videoProgram = null;
    static ShaderProgram scaleProgram = null;
    static ShaderProgram oesProgram = null;
    /**
     * Clear colour that checkReadFormat applies before timing its reads.
     */
    static float clearRed = 0;
    static float clearGreen = 0;
    static float clearBlue = 0;
    /**
     * Stays -1 until createTexture, attachTexture or the id constructor assigns a name. Every
     * update method returns without drawing while it is negative.
     */
    int textureId = -1; // 纹理名称
    /**
     * Either the placeholder made in the constructor or the last bitmap passed to
     * updateFromBitmap. The field keeps a reference to the caller's bitmap, and uploadBitmap reads
     * from it.
     */
    Bitmap bitmap = null;
    /**
     * When true, createTexture paints the "null image" mark into the placeholder before uploading
     * it.
     */
    boolean drawPlaceholder = true;
    boolean externalTexture = false;
    /**
     * Set by createTexture, attachTexture and the id constructor; both isReady and isTextureReady
     * report it.
     */
    boolean ready = false;
    /**
     * Size of the last source in pixels, before rotation. copyFromScreen overwrites it with
     * whatever size it is given.
     */
    int width = 0;
    int height = 0;
    // 旋转
    float rotation = 0f;
    /**
     * When false, the fitting code skips viewport fitting and draws at the clip size in pixels.
     */
    boolean exactSize = true;// 是否精确大小
    /**
     * Stops normalizeImage from drawing twice. Every upload resets it to false, so the next
     * normalize call renders again.
     */
    boolean normalized = false;
    // 翻转视频
    boolean flipped = false;
    /**
     * Direct buffer that glReadPixels fills. reallocBuffer or setBuffer supplies it, and it must
     * already be set before readPixels is called.
     */
    ByteBuffer buffer = null;
    /**
     * Set to the viewport width or its smaller side before a background pass. drawVideoFrame uses
     * it to build the background scale matrix.
     */
    int viewportSize = FxConfig.defaultViewportSize;
    // 顶点缓存
    QuadMesh quad = new QuadMesh(2f, 2f);
    FxFrame parent = null;
    float zoom =1f;
    /**
     * Viewport height divided by width, set in drawVideoFrame's background pass. With viewportSize
     * equal to the viewport width, viewportSize * aspectRatio equals the viewport height.
     */
    float aspectRatio = 1f;
    /**
     * True when the rotated source is narrower than the viewport, meaning bars would appear at the
     * left and right. Together with FxConfig.blurBackground it turns on the blurred fill pass.
     */
    boolean needsCrop = false;
    /**
     * Foreground vertex stage. It applies matrix, scales by aspect_width and aspect_height,
     * rotates by rot radians, divides by hl_target_size and multiplies by bound_scale; flipH
     * mirrors the output x. For example, the quad corner (1,1) with aspects 640x360, rot 0, a
     * target of 1280x720 and bound_scale 1 lands at (0.5,0.5). Names such as hlv_position,
     * hlf_texcoord and hl_target_size are not declared in this text.
     */
    String vertexShader = "uniform int flipH;\n" +
            "uniform float aspect_width;\n" +
            "uniform float aspect_height;\n" +
            "uniform float rot;\n" +
            "uniform float bound_scale;\n" +
            "uniform vec2 positionOffset;\n" +
            "uniform vec2 picScale;\n" +
            "uniform mat4 matrix;\n" +
            "vec2 rotate(vec2 pos,float r){\n" +
            "vec2 tuv=vec2(0,0);\n" +
            "float cs=cos(r);\n" +
            "float si=sin(r);\n" +
            "\ttuv.x=pos.x*cs-pos.y*si;\n" +
            "\ttuv.y=pos.x*si+pos.y*cs;\n" +
            "return tuv;\n" +
            "}\n" +
            "void main(){\n" +
            "vec4 pos=vec4(hlv_position.xyz,1);\n"+
            "pos = matrix * pos;\n" +
            "pos.x*=aspect_width;\n" +
            "pos.y*=aspect_height;\n" +
            "vec2 rxy=rotate(pos.xy,rot);\n" +
            "rxy.x/=hl_target_size.x;\n" +
            "rxy.y/=hl_target_size.y;\n" +
            "rxy*=bound_scale;\n" +
            "gl_Position=vec4(rxy.x,rxy.y,pos.z,1);\n" +
            "hlf_texcoord=hlv_texcoord;\n" +
            "if(flipH==1)gl_Position=vec4(-rxy.x,rxy.y,pos.z,1);\n" +
            "}\n";
    /**
     * Samples hl_images[0] with v flipped (uv.y = 1 - uv.y). Brightness multiplies only rgb, and
     * only when it differs from 1.0, so alpha passes through unchanged.
     */
    String fragmentShader = "uniform float brightness;\n" +
            "void main() {\n" +
            "vec2 uv=hlf_texcoord;\n" +
            "uv.y=1.0-uv.y;" +
            "vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
            "texColor = texture2D(hl_images[0], uv);\n" +
            "if(brightness != 1.0){\n" +
            "texColor.rgb = texColor.rgb*brightness;\n" +
            "}\n" +
            "gl_FragColor = texColor;\n" +
            "}\n";
    ShaderProgram program = null;
    /**
     * Viewport size recorded by the last normalizeImage or drawVideoFrame call. drawVideoFrame's
     * background pass divides the height by the width to get bound_scale.
     */
    int lastViewWidth = 0;
    int lastViewHeight = 0;
    /**
     * Two equal-size framebuffers that applyBlur ping-pongs between. getTextureId reports the
     * entry at currentTarget, and setTargetSize resets that index to 0.
     */
    FrameBuffer[] targets = null;
    int currentTarget = 0;
    FxFrame linkedFrame = null;
    /**
     * Scratch matrices and vectors reused by every draw method. Each method writes them before
     * reading them, so no value carries over from one call to the next.
     */
    float[] mvpMatrix = new float[16];
    float[] projMatrix = new float[16];
    float[] modelMatrix = new float[16];
    float[] tMatrix = new float[16];
    float[] sourceSize = new float[4];
    float[] destSize = new float[4];
    float[] tmpVector = new float[4];
    /**
     * Pass-through fragment stage that flips v like fragmentShader, without the brightness step.
     */
    String passFragmentShader =
            "void main(){\n" + "vec2 uv=hlf_texcoord;\n" + "uv.y=1.0-uv.y;" + "gl_FragColor=texture2D(hl_images[0],uv);\n"
            + "}\n";
    int pendingId = -1;
    /**
     * Builds five sample coordinates: the centre plus four diagonal offsets of interval times
     * 1.407333 or 3.294215. On the last pass, isLast scales the quad by 1.1, so the blurred result
     * overhangs the target edges by 10 percent.
     */
    String blurVertexShader = "varying vec2 blurCoordinates[5];\n" + "uniform int isLast;\n" + "uniform float interval;\n"
                              + "void main()\n" + "{\n" + "if(isLast==1)\n" + "gl_Position = vec4(hlv_position.xyz*1.1,1.0);\n"
                              + "else\n" + "gl_Position = vec4(hlv_position.xyz,1.0);\n" + "hlf_texcoord=hlv_texcoord;\n"
                              + "vec2 inputTextureCoordinate=hlv_texcoord;\n" + "float f=interval;\n"
                              + "blurCoordinates[0] = inputTextureCoordinate.xy;\n"
                              + "blurCoordinates[1] = inputTextureCoordinate.xy + vec2(f,f) * 1.407333;\n"
                              + "blurCoordinates[2] = inputTextureCoordinate.xy + vec2(-f,f) * 1.407333;\n"
                              + "blurCoordinates[3] = inputTextureCoordinate.xy + vec2(-f,-f) * 3.294215;\n"
                              + "blurCoordinates[4] = inputTextureCoordinate.xy + vec2(f,-f) * 3.294215;\n" + "}\n";
    /**
     * The five weights add up to 1.0 (0.204164 + 2 * 0.304005 + 2 * 0.093913), so the sum keeps
     * the source level. The result is then scaled by brightness; applyBlur passes 0.4 on its final
     * pass, which darkens only rgb and leaves alpha as summed.
     */
    String blurFragmentShader = "varying vec2 blurCoordinates[5];\n" + "uniform float brightness;\n" + "void main()\n" + "{\n"
                                + " vec4 sum = vec4(0.0,0.0,0.0,0.0);\n"
                                + "sum += texture2D(hl_images[0], blurCoordinates[0]) * 0.204164;\n"
                                + "sum += texture2D(hl_images[0], blurCoordinates[1]) * 0.304005;\n"
                                + "sum += texture2D(hl_images[0], blurCoordinates[2]) * 0.304005;\n"
                                + "sum += texture2D(hl_images[0], blurCoordinates[3]) * 0.093913;\n"
                                + "sum += texture2D(hl_images[0], blurCoordinates[4]) * 0.093913;\n"
                                + "gl_FragColor.rgb = brightness*sum.rgb;\n" + "gl_FragColor.a = sum.a;\n" + "}\n";
    /**
     * Unlike the static programs, the blur and copy programs are created once per instance, as
     * field initialisers.
     */
    ShaderProgram blurProgram = new ShaderProgram(blurVertexShader,
            blurFragmentShader);
    /**
     * Only transforms the position by matrix and copies the texture coordinates unchanged, without
     * flipping v. normalizeImage uses it for the cover-scaled background.
     */
    String copyVertexShader =
            "uniform mat4 matrix;\n" + "void main()\n" + "{\n" + "vec4 pos=vec4(hlv_position.xyz,1.0);\n" + "pos=matrix*pos;\n"
            + "gl_Position = pos;\n" + "hlf_texcoord=vec2(hlv_texcoord.x,hlv_texcoord.y);\n" + "}\n";
    ShaderProgram copyProgram = new ShaderProgram(copyVertexShader, "");

    /**
     * With placeholder bitmaps enabled, sizes the frame to 128x128, allocates a read buffer and
     * creates an RGB565 bitmap for createTexture to paint and upload. It then builds any shared
     * program that is still null.
     */
    public FxFrame() {
        this.externalTexture = false;
        if (FxConfig.usePlaceholderBitmap) {
            this.width = 128;
            this.height = 128;
            reallocBuffer();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            System.gc();
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        GlUtil.register(this);
        if (defaultProgram == null){
            // Lazily creates the shared default program, so every default-constructed frame draws
            // its foreground with the same ShaderProgram instance.
            defaultProgram = new ShaderProgram(vertexShader, fragmentShader);
        }
        program = defaultProgram;
        if (videoProgram == null) {
            // Video vertex stage. flipH mirrors the texture u instead of the position, and
            // video_matrix transforms the texture coordinates. When isBackgnd is non-zero, the
            // position is recomputed from the raw quad, rotated, and its y divided by
            // (aspect_width / aspect_height) * bound_scale, so matrix_4_scale and the aspect sizes
            // do not reach the final x.
            videoProgram = new ShaderProgram(
                    "uniform mat4 matrix_4_scale;\n" +
                     "uniform int flipH;\n" +
                     "uniform mat4 video_matrix; uniform int isBackgnd;\n"
                    + "uniform float aspect_width;\n" + "uniform float aspect_height;\n" + "uniform float rot;\n"
                    + "uniform float bound_scale;\n" + "vec2 rotate(vec2 pos,float r){\n"
                    + "vec2 tuv=vec2(0,0);\n" + "float cs=cos(r);\n" + "float si=sin(r);\n"
                    + "tuv.x=pos.x*cs-pos.y*si;\n" + "tuv.y=pos.x*si+pos.y*cs;\n" + "return tuv;\n" + "}\n" + "void main(){\n"
                    + "float uvx=hlv_texcoord.x;\n"
                    + "float uvy=hlv_texcoord.y;\n" + "if(flipH==1)uvx=1.0-uvx;\n"
                    + "vec4 uv=vec4(uvx,uvy,0,1);\n"
                    + "uv=video_matrix*uv;"
                    + "hlf_texcoord=uv.xy;\n"
                    + "vec4 pos=vec4(hlv_position.xyz,1);\n"+ "pos = matrix_4_scale * pos;\n"
                    + "pos.x*=aspect_width;\n"+ "pos.y*=aspect_height;\n"
                    + "vec2 rxy=rotate(pos.xy,rot);\n"
                    + "rxy.x/=hl_target_size.x;\n" + "rxy.y/=hl_target_size.y;\n" + "rxy*=bound_scale;\n"
                    + "if(isBackgnd!=0){\n" + "pos=vec4(hlv_position.xyz,1);\n" + "rxy=rotate(pos.xy,rot);\n"
                    + "float tmpF=aspect_width/aspect_height;\n" + "rxy.y/=(tmpF*bound_scale);\n"
                    + "}\n" + "gl_Position=vec4(rxy.x,rxy.y,pos.z,1);\n" + "}\n", "");
        }
        // Runs on every construction, even when videoProgram already exists. It supplies an
        // external-texture fragment stage that samples samplerExternalOES under the
        // GL_OES_EGL_image_external extension.
        videoProgram.setExternalFragmentShader(
                "#version 100\n" + "#extension GL_OES_EGL_image_external : require\n"
                        + "precision mediump float;\n" + "varying vec2 hlf_texcoord;\n"
                        + "uniform samplerExternalOES sTexture1;\n" + "uniform mat4 texture_matrix;\n"
                        + "uniform float brightness;\n" + "void main() {\n"
                        + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                        + "vec4 texColor = vec4(0.0, 0.0, 0.0, 1.0);\n" + "texColor=texture2D(sTexture1, uv);\n"
                        + "if(brightness != 1.0){\n"
                        + "texColor.rgb=texColor.rgb*brightness;\n" + "}\n" + "gl_FragColor=texColor;\n"
                        + "}\n");
        // Both helpers build their program only when it is still null.
        initScaleProgram();
        initOesProgram();
    }
    /**
     * Wraps an existing texture name and marks the frame ready at once. It skips the placeholder,
     * GlUtil registration and the video, scale and OES programs, so methods that use those static
     * programs depend on a default-constructed frame having created them.
     */
    public FxFrame(int id) {
        this.externalTexture = false;
        externalTexture = true;
        textureId = id;
        ready = true;
        if (frameProgram == null)
            frameProgram = new ShaderProgram(vertexShader, "");
        program = frameProgram;
    }
    
    /**
     * Returns true only when check_flag was saved earlier. In that case the three format fields
     * are replaced by the stored values; otherwise they are left as they are.
     */
    public static boolean loadFormatCache(Context mContext) {
    	SharedPreferences sp = mContext.getSharedPreferences(
    			"openglcheck", Context.MODE_PRIVATE);
    	boolean hasCache = sp.getBoolean("check_flag", false);
    	if (hasCache) {
    		readFormat = sp.getInt("check_read_format",
    				GLES20.GL_RGB);
    		readType = sp.getInt("check_read_type",
    				GLES20.GL_UNSIGNED_SHORT_5_6_5);
    		pixelFormat = sp.getInt("check_pixel_format", 1);
    	}

    	return hasCache;
    }
    /**
     * Vertex stage scales xy by the scale uniform and divides z by 1000 before applying matrix.
     * Its fragment stage samples without the v flip used by fragmentShader.
     */
    private void initScaleProgram() {
        if (scaleProgram==null)
            scaleProgram = new ShaderProgram(
                    "uniform float scale;\n"
                    + "uniform mat4 matrix;\n"
                    + "void main(){\n"
                    + "vec4 pos=vec4(hlv_position.xyz,1);\n"
                    + "pos.xy = scale * pos.xy;\n"
                    + "pos.z*=0.001;\n"
                    + "vec4 p=matrix*pos;\n"
                    + "gl_Position=p;\n"
                    + "hlf_texcoord=hlv_texcoord;\n" + "}\n",
                    "uniform float brightness;\n" + "void main() {\n"
                            + "vec2 uv=hlf_texcoord;\n"
                            + "vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\n"
                            + "texColor = texture2D(hl_images[0], uv);\n"
                            + "if(brightness != 1.0){\n"
                            + "texColor.rgb = texColor.rgb*brightness;\n"
                            + "}\n"
                            + "gl_FragColor = texColor;\n"
                            + "}\n" );
    }

    /**
     * Writes check_flag = true along with the three values, so later loadFormatCache calls skip
     * probing. commit writes synchronously.
     */
    public static void saveFormatCache(Context context, int readFormat, int readType, int pixelFormat) {
    	SharedPreferences sp = context.getSharedPreferences(
    			"openglcheck", Context.MODE_PRIVATE);
    	SharedPreferences.Editor et = sp.edit();
    	et.putBoolean("check_flag", true);
    	et.putInt("check_read_format", readFormat);
    	et.putInt("check_read_type", readType);
    	et.putInt("check_pixel_format", pixelFormat);
    	et.commit();
    }
    /**
     * Flips v to 1 - v before applying video_matrix, so drawFrame's video_matrix acts on flipped
     * coordinates. Position is scaled by scale and then by matrix.
     */
    private void initOesProgram() {
        if (oesProgram==null)
            oesProgram = new ShaderProgram(
                    "uniform float scale;\n" + "uniform mat4 matrix;\n"
                            + "uniform mat4 video_matrix; " + "void main(){\n"
                            + "vec4  uv=vec4(hlv_texcoord.x,1.0-hlv_texcoord.y,0.0,1.0);\n"
                            + "uv=video_matrix*uv;" + "vec4 pos=vec4(hlv_position.xyz,1.0);\n"
                            + "pos.xy = scale * pos.xy;\n"
                            + "vec4 tpos=matrix*pos;"+"gl_Position=tpos;\n"
                            + "hlf_texcoord=uv.xy;\n" + "}\n", "");
         // Replaces the external fragment stage on every call, even when oesProgram already
         // existed.
         oesProgram.setExternalFragmentShader("#version 100\n" + "#extension GL_OES_EGL_image_external : require\n"
                 + "precision mediump float;\n" + "varying vec2 hlf_texcoord;\n"
                 + "uniform samplerExternalOES sTexture1;\n" + "uniform mat4 texture_matrix;\n"
                 + "uniform float brightness;\n" + "void main() {\n"
                 + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                 + "vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\n" + "texColor = texture2D(sTexture1, uv);\n"
                 + "if(brightness != 1.0){\n"
                 + "texColor.rgb=texColor.rgb*brightness;\n" + "}\n" + "gl_FragColor = texColor;\n"
                 + "}\n");
    }

    /**
     * Creates the two framebuffers on the first call, resizes both on every call, resets
     * currentTarget to 0 and leaves target 0 bound. Callers must draw and then unbind target 0
     * themselves.
     */
    void setTargetSize(int w, int h) {
        if (targets == null) {
            LogUtil.debug("FxFrame", "target==null, target create");
            targets = new FrameBuffer[2];
            targets[0] = new FrameBuffer();
            targets[1] = new FrameBuffer();
            targets[0].initTexture();
            targets[1].initTexture();
        }
        LogUtil.debug("FxFrame", "RenderTargetInit setSize2 w = " + w + "h = " + h);
        targets[0].setSize(w, h);
        targets[1].setSize(w, h);
        currentTarget = 0;
        this.targets[currentTarget].bind(false);
    }

    /**
     * Runs four blur passes, alternating between the two targets. With currentTarget 0 on entry,
     * the passes render 0->1, 1->0, 0->1 and 1->0, so the result and currentTarget both end at 0.
     * The last pass is left bound so the foreground draw that follows lands on top of the blurred
     * background.
     */
    void applyBlur(int w, int h) {
        float s_full = 3.0f / (w + h);
        // Evaluates to 3/1024 (about 0.00293) for any non-zero w + h, because the factor (w + h)
        // cancels out.
        float interval = ((w + h + 0.0f) / 1024) * (3.0f / (w + h + 0.0f));
        for (int i = 0; i < 4; i++) {
            currentTarget = (currentTarget + 1) % 2;
            // The source texture is always the other target, which is the one written on the
            // previous pass.
            int currentTextureID = (currentTarget + 1) % 2;
            int oldTarget = currentTarget;
            this.targets[currentTarget].bind(false);
            blurProgram.begin();
            blurProgram.setTexture(0, this.targets[currentTextureID].getTextureId());
            // The first three passes blur at full brightness. The fourth also oversizes the quad
            // and darkens rgb to 0.4.
            if (i < 3) {
                blurProgram.setUniform("isLast", 0);
                blurProgram.setUniform("brightness", 1.0F);
                blurProgram.setUniform("interval", interval);
            } else {
                blurProgram.setUniform("isLast", 1);
                blurProgram.setUniform("brightness", 0.4F);
                blurProgram.setUniform("interval", interval);
            }
            quad.draw();
            blurProgram.end();
            // The final pass keeps target 0 bound for the caller.
            if (i < 3)
                this.targets[oldTarget].unbind();
        }
    }

    /**
     * Returns 0 on screens smaller than 1280x720 pixels, without measuring anything. Otherwise it
     * times 16 uploads of a 256x256 image into this texture, first as RGB888 and then as RGB565,
     * and compares the two times. The texture is left holding the last RGB565 upload.
     */
    public int checkTextureUploadFormat() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        ByteBuffer tmpBuffer = ByteBuffer.allocateDirect(256 * 256 * 4).order(ByteOrder.nativeOrder());
        int result = 0;

        long start;
        int width = App.screenWidth;
        int height = App.screenHeight;
        LogUtil.debug("", "screenWidth = " + width + "screenHeight = " + height);
        // 1280*720 = 921600 pixels, the threshold below which the probe is skipped.
        if (width * height < 1280*720) {
            result = 0;
        } else {
            tmpBuffer.position(0);
            start = System.currentTimeMillis();
            for (int i = 0; i < 16; i++) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 256, 256, 0, GLES20.GL_RGB,
                        GLES20.GL_UNSIGNED_BYTE, tmpBuffer);
            }
            long glTexImage2D888Time = 0;
            long end = System.currentTimeMillis();
            glTexImage2D888Time = end - start;
            LogUtil.debug("FxFrame", "RGB888_MODE glTexImage2D time = " + glTexImage2D888Time);
            int err = GLES20.glGetError();
            // If a GL error is pending after the loop, the time is set to 1000000 ms, which pushes
            // the ratio test toward 0.
            if (err == 0) {
                LogUtil.debug("FxFrame", "glTexImage2D Modify to:RGB888 okay");
            } else {
            	glTexImage2D888Time = 1000000;
            }

            tmpBuffer.position(0);
            start = System.currentTimeMillis();
            for (int i = 0; i < 16; i++) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 256, 256, 0, GLES20.GL_RGB,
                        GLES20.GL_UNSIGNED_SHORT_5_6_5, tmpBuffer);
            }
            long glTexImage2D565Time = 0;
            end = System.currentTimeMillis();
            glTexImage2D565Time = end - start;
            LogUtil.debug("FxFrame", "RGB565_MODE glTexImage2D time = " + glTexImage2D565Time);
            err = GLES20.glGetError();
            if (err == 0) {
                LogUtil.debug("FxFrame", "glTexImage2D Modify to:RGB565 okay");
            } else {
            	glTexImage2D565Time = 1000000;
            }

            // Adding 0.0001 keeps the division finite when the RGB565 loop measures 0 ms.
            float test_threshold = ((float) (glTexImage2D888Time + 0.f))
            		/ ((float) (glTexImage2D565Time + 0.0001f));
            LogUtil.debug("FxFrame", "glTexImage2D start888:start565 ratio = " + (test_threshold));
            String threshold = "rgb888:rgb565 ratio = " + String.valueOf(test_threshold);
            // Examples: 30 ms against 12 ms gives a ratio of 2.5, so the result is 1. 40 ms
            // against 10 ms gives 4.0, and 40 is not under 10, so the result is 0. An RGB888 time
            // under 10 ms always gives 1.
            if (test_threshold < 3.0f || glTexImage2D888Time < 10) {
                result = 1;
            } else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Probes only when no cached result exists. It times ten 256x256 reads in RGB565 and then in
     * RGBA8888, keeps the faster one that raised no error, and saves whatever the fields hold,
     * even if both probes failed.
     */
    public static void checkReadFormat() {
        App app = App.getInstance();
        SystemRuntimeInfo.logMemoryInfo("FxFrame CheckFormat before:");
        if (!loadFormatCache(app.getApplicationContext())) {
            GLES20.glClearColor(clearRed, clearGreen, clearBlue, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            long start = 0;
            long end = 0;
            int err = 0;
            long time = 10000;
            ByteBuffer tmpBuffer = ByteBuffer.allocateDirect(256 * 256 * 4).order(ByteOrder.nativeOrder());

            tmpBuffer.position(0);
            start = System.currentTimeMillis();
            for (int i = 0; i < 10; i++) {
                GLES20.glReadPixels(0, 0, 256, 256, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, tmpBuffer);
            }
            end = System.currentTimeMillis();
            long time565 = end - start;
            err = GLES20.glGetError();
            // time starts at 10000 ms. If the RGB565 reads failed, RGBA8888 wins whenever it is
            // error-free and takes under 10 s.
            if (time565 < 10000 && err == 0) {
                readFormat = GLES20.GL_RGB;
                readType = GLES20.GL_UNSIGNED_SHORT_5_6_5;
                pixelFormat = 1; // RGB565
                LogUtil.debug("FxFrame", "Modify to:RGB565");
                time = time565;
            }

            tmpBuffer.position(0);
            start = System.currentTimeMillis();
            for (int i = 0; i < 10; i++) {
                GLES20.glReadPixels(0, 0, 256, 256, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, tmpBuffer);
            }
            end = System.currentTimeMillis();
            long time8888 = end - start;
            err = GLES20.glGetError();
            if (time8888 < time && err == 0) {
                readFormat = GLES20.GL_RGBA;
                readType = GLES20.GL_UNSIGNED_BYTE;
                pixelFormat = 2; // RGBA8888
                LogUtil.debug("FxFrame", "Modify to:RGBA8888");
            }
            FxFrame.saveFormatCache(app.getApplicationContext(), FxFrame.readFormat, FxFrame.readType, FxFrame.pixelFormat);
        }
        SystemRuntimeInfo.logMemoryInfo("FxFrame CheckFormat after:");
    }

    /**
     * Java's float % keeps the sign, so 450 becomes 90 and -90 stays -90. The update methods read
     * rotation when they run, so it must be set before them.
     */
    public void setRotation(float rotation) {
        LogUtil.debug("FxFrame", "FxFrame setRotation:" + rotation);
        this.rotation = rotation % 360.0f;
    }

    public void setLinkedFrame(FxFrame linkedObjectId) {
        this.linkedFrame = linkedObjectId;
    }

    /**
     * After setTargetSize has created targets, this returns the rendered target's texture rather
     * than the uploaded source texture.
     */
    public int getTextureId() {
        if (this.targets != null)
            return targets[currentTarget].getTextureId();
        return textureId;
    }

    /**
     * Only checks whether the id is non-negative, and logs only when it is not.
     */
    public boolean isTextureIdValid() {
        boolean initID;
        if (this.textureId < 0) {
            LogUtil.debug("FxFrame", "isInitId id:" + this.textureId);
            initID = false;
        } else {
            initID = true;
        }
        return initID;
    }

    /**
     * Returns false and changes nothing when there is no texture or the bitmap is null. Otherwise
     * it uploads the bitmap, records its size and recomputes needsCrop. With useCache it also
     * renders the fitted frame into the targets and may shrink the source texture afterwards,
     * since the result then lives in target 0. Blending is enabled during the call and disabled on
     * return.
     */
    public boolean updateFromBitmap(Bitmap bitmap, boolean useCache) {
        boolean result = false;
        LogUtil.debug("FxFrame", "updateFromBitmap id:" + textureId);
        if (textureId >= 0 && bitmap != null) {
            GLES20.glEnable(GLES20.GL_BLEND);
            normalized = false;
            this.bitmap = bitmap;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            this.uploadBitmap();
            this.width = this.bitmap.getWidth();
            this.height = this.bitmap.getHeight();
            setClipSize(width, height, rotation);
            if (useCache) {
                this.normalizeImage();
                if (FxRenderer.canReleaseTextures() && FxConfig.releaseImageTextures) {
                    // decodeCount is checked before it is incremented, so the first three counted
                    // decodes keep full-size textures.
                    if (decodeCount >= 3)
                        allocTinyTexture();
                    LogUtil.debug("FxFrame", "image_dec_num =" + decodeCount);
                    decodeCount++;
                }
            }
            GLES20.glDisable(GLES20.GL_BLEND);
            result = true;
        }
        return result;

    }

    /**
     * Clears the screen and then copies it into this texture. The 4,4 arguments only set width and
     * height; copyFromScreen copies the whole viewport. Each existing target is then cleared.
     */
    public void clearTargets() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        this.copyFromScreen(4, 4);
        if (targets != null) {
            if (targets[0] != null) {
                this.targets[0].bind(false);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                this.targets[0].unbind();
            }
            if (targets[1] != null) {
                this.targets[1].bind(false);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                this.targets[1].unbind();
            }
        }

    }

    /**
     * width and height are updated even when no texture exists. The buffer must hold
     * width*height*2 bytes when DecodeInfo.pixelMode is 0 (RGB565), and width*height*3 bytes
     * otherwise (RGB888).
     */
    public boolean updateFromBuffer(int width, int height, ByteBuffer buffer) {
        LogUtil.debug("FxFrame", "updateFromBuffer id: " + textureId+ "width = " + width + "height = " + height);
        boolean initID = false;
        this.width = width;
        this.height = height;
        if (this.textureId >= 0) {
            normalized = false;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            if (DecodeInfo.pixelMode == 0)
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB,
                        GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
            else
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB,
                        GLES20.GL_UNSIGNED_BYTE, buffer);
            setClipSize(width, height, rotation);
            this.zoom = 0.5f;
            // Unlike the bitmap path, a buffer upload always normalizes into the targets.
            normalizeImage();
            initID = true;
        }
        return initID;
    }

    /**
     * Renders the bitmap so that the crop rectangle (cx, cy, cw, ch), in rotated image pixels,
     * fills the viewport. When a blurred background is needed, it is drawn first. The bitmap must
     * not be null because its size is read before any check.
     */
    public boolean updateFromSubBitmap(Bitmap bitmap, int cx, int cy, int cw, int ch) {
        if (this.textureId<0){
            return false;
        }
        boolean isUpdate = false;
        int vw = DecodeInfo.viewportWidth;
        int vh = DecodeInfo.viewportHeight;
        float image_width = bitmap.getWidth();
        float image_height = bitmap.getHeight();
        GLES20.glEnable(GLES20.GL_BLEND);
        this.sourceSize[0] = image_width;
        this.sourceSize[1] = image_height;
        // With w = 0, multiplying by a rotation matrix turns the size vector only. For example,
        // 1920x1080 rotated by 90 gives about (-1080, 1920), so the absolute values give w = 1080
        // and h = 1920.
        this.sourceSize[2] = 0;
        this.sourceSize[3] = 0;
        setClipSize((int) image_width, (int) image_height, this.rotation);
        // Binds target 0, so the clear and the draws that follow go into it.
        setTargetSize(vw, vh);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if ((FxConfig.blurBackground && this.needsCrop)) {
            // The background pass uses the shorter viewport side.
            this.viewportSize = Math.min(DecodeInfo.viewportWidth, DecodeInfo.viewportHeight);
            Matrix.setIdentityM(this.modelMatrix, 0);
            Matrix.rotateM(this.modelMatrix, 0, this.rotation, 0, 0, 1.0f);
            Matrix.multiplyMV(destSize, 0, modelMatrix, 0, sourceSize, 0);
            float w = Math.abs(destSize[0]);
            float h = Math.abs(destSize[1]);
            Matrix.setIdentityM(this.projMatrix, 0);
            Matrix.setIdentityM(this.modelMatrix, 0);
            float imw = cw;
            float imh = ch;
            // Within 4 pixels the image size replaces the crop size. For example, cw 1078 and w
            // 1080 give imw 1080, so the image is not rescaled by a two-pixel difference.
            if (Math.abs(w - cw) < 4.0f)
                imw = w;
            if (Math.abs(h - ch) < 4.0f)
                imh = h;
            // When either side differs from the crop by less than 2 percent, the quad is enlarged
            // by 2 percent so it overhangs the crop edges. For example, cw 1000 and w 1015 differ
            // by 1.5 percent.
            if (Math.abs(w - cw) / cw < 0.02 || Math.abs(h - ch) / ch < 0.02) {
                Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1.0f);
            }
            // Setting bottom below top flips y, so image row 0 is at the top. The 4-pixel inset on
            // every side magnifies slightly; cx = cy = 0 with a 1080x1920 crop gives x from 4 to
            // 1076 and y from 1916 down to 4.
            Matrix.orthoM(projMatrix, 0,
                    cx + 4, cx + imw-4,// left,right
                    cy + imh - 4, cy + 4,// bottom,top
                    -1000.0f, 1000.0f);
            // These calls post-multiply, so a vertex is rotated by -rotation first, then scaled to
            // half size, then moved to the image centre. This maps the unit quad onto 0..w by 0..h
            // in image pixels.
            Matrix.translateM(modelMatrix, 0, w * 0.5f, h * 0.5f, 0);
            Matrix.scaleM(modelMatrix, 0, w * 0.5f, h * 0.5f, 1.0f);

            Matrix.rotateM(modelMatrix, 0, -rotation, 0, 0, 1.0f);

            // Uploads the bitmap without normalizing, so the target bound by setTargetSize stays
            // in place.
            this.updateFromBitmap(bitmap, false);
            // updateFromBitmap disables blending when it returns, so it is turned back on before
            // drawing.
            GLES20.glEnable(GLES20.GL_BLEND);

            Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0);

            scaleProgram.begin();
            Matrix.setIdentityM(tMatrix, 0);
            float imw_1 = cw * 1.0f / w;
            float imh_1 = ch * 1.0f / h;
            // Cover scale, enlarged a further 10 percent. For a 1920x1080 image with a 1080x1920
            // crop, max(0.5625, 1.778) * 1.1 gives about 1.96.
            float scale = Math.max(imw_1, imh_1);

            scaleProgram.setUniform("scale", scale * 1.1f);
            scaleProgram.setTexture(0, this.textureId);
            scaleProgram.setUniformMatrix4fv("matrix", mvpMatrix);
            LogUtil.debug("FxFrame", "updateFromSubBitmap rotation = " + this.rotation);
            scaleProgram.setUniform("brightness", 1.0f);
            this.quad.draw();
            scaleProgram.end();
            // Target 0 must be released before applyBlur rebinds the targets for its passes.
            this.targets[0].unbind();
            applyBlur(vw, vh);

        }

        // The foreground pass recomputes the same crop mapping and draws at scale 1 over the
        // blurred background.
        Matrix.setIdentityM(modelMatrix, 0);

        Matrix.rotateM(modelMatrix, 0, rotation, 0,0, 1.0f);

        Matrix.multiplyMV(destSize, 0, modelMatrix, 0, sourceSize, 0);
        float w = Math.abs(destSize[0]);
        float h = Math.abs(destSize[1]);
        Matrix.setIdentityM(this.projMatrix, 0);
        Matrix.setIdentityM(this.modelMatrix, 0);
        float imw = cw;
        float imh = ch;
        if (Math.abs(w - cw) < 4.0f)
            imw = w;
        if (Math.abs(h - ch) < 4.0f)
            imh = h;
        if (Math.abs(w - cw) / cw < 0.02 || Math.abs(h - ch) / ch < 0.02) {
            Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1.0f);
        }
        Matrix.orthoM(projMatrix, 0,
                cx + 4, cx + imw-4,// left,right
                cy + imh - 4, cy + 4,// bottom,top
                -1000.0f, 1000.0f);
        Matrix.translateM(modelMatrix, 0, w * 0.5f, h * 0.5f, 0);
        Matrix.scaleM(modelMatrix, 0, w * 0.5f, h * 0.5f, 1.0f);

        Matrix.rotateM(modelMatrix, 0, -rotation, 0, 0, 1.0f);

        // Uploads the bitmap a second time and re-enables the blending that this call turns off.
        this.updateFromBitmap(bitmap, false);
        GLES20.glEnable(GLES20.GL_BLEND);
        Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0);

        scaleProgram.begin();
        Matrix.setIdentityM(tMatrix, 0);
        float scale = 1.0f;
        scaleProgram.setUniform("scale", scale);
        scaleProgram.setUniform("brightness", 1.0f);
        scaleProgram.setTexture(0, this.textureId);
        scaleProgram.setUniformMatrix4fv("matrix", mvpMatrix);

        this.quad.draw();
        scaleProgram.end();
        GLES20.glDisable(GLES20.GL_BLEND);
        // Target 0 is bound at this point either by setTargetSize or by applyBlur's last pass.
        this.targets[0].unbind();

        GLES20.glViewport(0, 0, vw, vh);
        DecodeInfo.restoreViewport();
        // Same texture release rule as updateFromBitmap: from the fourth counted decode on, the
        // source is shrunk to 4x4.
        if (FxRenderer.canReleaseTextures() && FxConfig.releaseImageTextures) {
        	if (decodeCount >= 3)
        		allocTinyTexture();
            LogUtil.debug("FxFrame", "image_dec_num =" + decodeCount);
            decodeCount++;
        }
        isUpdate = true;
        return isUpdate;
    }

    /**
     * Draws an external video frame, using its texture matrix, so that the rectangle (x, y, w, h)
     * in texture pixels fills the viewport. It goes into target 0 when FxConfig.useRenderTarget is
     * set; otherwise it is drawn on screen and copied into this texture.
     */
    public void drawFrame(FxFrame frame, float[] matrix, int textureWidth, int textureHeight, int x, int y,
                          int w, int h) {
        int vw = DecodeInfo.viewportWidth;
        int vh = DecodeInfo.viewportHeight;
        float image_width = textureWidth;
        float image_height = textureHeight;
        // needsCrop is judged from the unrotated texture size, while the quad itself is still
        // rotated by this.rotation.
        setClipSize(textureWidth, textureHeight, 0.0f);
        // With a zero width or height, nothing is cleared or drawn.
        if (image_width != 0 && image_height != 0) {
            float s = this.computeFillScale(image_width, image_height, vw, vh);
            if (FxConfig.useRenderTarget)
                setTargetSize(vw, vh);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (FxConfig.blurBackground && this.needsCrop) {
                this.viewportSize = Math.min(DecodeInfo.viewportWidth, DecodeInfo.viewportHeight);
                Matrix.setIdentityM(this.modelMatrix, 0);
                Matrix.setIdentityM(this.projMatrix, 0);
                float imw = w;
                float imh = h;
                if (Math.abs(image_width - w) < 4.0f)
                    imw = image_width;
                if (Math.abs(image_height - h) < 4.0f)
                    imh = image_height;

                if (Math.abs(image_width - w) / w < 0.02 || Math.abs(image_height - h) / h < 0.02) {
                    Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1.0f);
                }
                Matrix.orthoM(projMatrix, 0,
                        x + 4, x + imw-4,// left,right
                        y + imh - 4, y + 4,// bottom,top
                        -1000.0f, 1000.0f);
                Matrix.translateM(modelMatrix, 0, image_width * 0.5f, image_height * 0.5f, 0);
                Matrix.scaleM(modelMatrix, 0, image_width * 0.5f, image_height * 0.5f, 1.0f);

                Matrix.rotateM(modelMatrix, 0, -this.rotation, 0, 0, 1.0f);

                Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0);

                oesProgram.begin();
                oesProgram.setUniformMatrix4fv("matrix", mvpMatrix);
                oesProgram.setUniformMatrix4fv("video_matrix", matrix);
                oesProgram.setUniform("brightness", 1.0f);
                float vw_1 = w * 1.0f / image_width;
                float vh_0 = h * 1.0f / image_height;
                float scale = Math.max(vw_1, vh_0);
                // The OES background uses a 1.4 enlargement over the cover scale, where the buffer
                // and bitmap paths use 1.1.
                oesProgram.setUniform("scale", scale * 1.4f);
                oesProgram.setTexture(0, frame);
                this.quad.draw();
                oesProgram.end();
                this.targets[0].unbind();
                applyBlur(vw, vh);

            }

            // The foreground pass uses the same rectangle mapping with scale 1, drawn over the
            // background.
            Matrix.setIdentityM(this.modelMatrix, 0);
            Matrix.setIdentityM(this.projMatrix, 0);
            float imw = w;
            float imh = h;
            if (Math.abs(image_width - w) < 4.0f)
                imw = image_width;
            if (Math.abs(image_height - h) < 4.0f)
                imh = image_height;
            if (Math.abs(image_width - w) / w < 0.02 || Math.abs(image_height - h) / h < 0.02) {
                Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1.0f);
            }

            Matrix.orthoM(projMatrix, 0,
                    x + 4, x + imw-4,// left,right
                    y + imh - 4, y + 4,// bottom,top
                    -1000.0f, 1000.0f);
            Matrix.translateM(modelMatrix, 0, image_width * 0.5f, image_height * 0.5f, 0);
            Matrix.scaleM(modelMatrix, 0, image_width * 0.5f, image_height * 0.5f, 1.0f);

            Matrix.rotateM(modelMatrix, 0, -this.rotation, 0, 0, 1.0f);

            Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0);
            oesProgram.begin();
            oesProgram.setUniformMatrix4fv("matrix", mvpMatrix);
            oesProgram.setUniformMatrix4fv("video_matrix", matrix);
            oesProgram.setUniform("brightness", 1.0f);
            Matrix.setIdentityM(tMatrix, 0);
            oesProgram.setUniform("scale", 1.0f);
            oesProgram.setTexture(0, frame);
            this.quad.draw();
            oesProgram.end();
            // Without render targets, the frame drawn on screen is copied into this texture at
            // viewport size.
            if (FxConfig.useRenderTarget) {
                this.targets[0].unbind();
                GLES20.glViewport(0, 0, vw, vh);
                DecodeInfo.restoreViewport();
            } else {
                this.copyFromScreen(vw, vh);
            }

        }
    }

    /**
     * Uploads the whole buffer, then draws the crop rectangle (cx, cy, cw, ch) to fill the
     * targets, in the same way as updateFromSubBitmap. With a zero width or height the upload
     * still happens but nothing is drawn and the method returns false.
     */
    public boolean updateFromSubBuffer(ByteBuffer buffer, int bufferWidth, int bufferHeight, int cx, int cy, int cw, int ch) {
        boolean result = false;
        if (this.textureId < 0)
            return false;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        // pixelMode 0 means 2-byte RGB565 pixels; any other value means 3-byte RGB888, so the
        // buffer must match bufferWidth * bufferHeight times that size.
        if (DecodeInfo.pixelMode == 0)
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, bufferWidth, bufferHeight, 0, GLES20.GL_RGB,
                    GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
        else
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, bufferWidth, bufferHeight, 0, GLES20.GL_RGB,
                    GLES20.GL_UNSIGNED_BYTE, buffer);
        int vw = DecodeInfo.viewportWidth;
        int vh = DecodeInfo.viewportHeight;
        int image_width = bufferWidth;
        int image_height = bufferHeight;
        if (image_width != 0 && image_height != 0) {
            // Copies the field into a local, so every step of this call uses the same angle.
            float rotation = this.rotation;
            setClipSize(image_width, image_height, rotation);
            float w = image_width;
            float h = image_height;
            this.sourceSize[0] = w;
            this.sourceSize[1] = h;
            this.sourceSize[2] = 0;
            this.sourceSize[3] = 0;
            Matrix.setIdentityM(this.modelMatrix, 0);

            Matrix.rotateM(modelMatrix, 0, rotation, 0, 0, 1.0f);

            // w and h become the rotated image size, which the snapping and ortho mapping compare
            // with the crop.
            Matrix.multiplyMV(destSize, 0, modelMatrix, 0, sourceSize, 0);
            w = Math.abs(destSize[0]);
            h = Math.abs(destSize[1]);
            setTargetSize(vw, vh);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // The background is drawn 1.1 times the cover scale, then blurred and darkened by
            // applyBlur.
            if (FxConfig.blurBackground && this.needsCrop) {
                this.viewportSize = Math.min(DecodeInfo.viewportWidth, DecodeInfo.viewportHeight);
                Matrix.setIdentityM(this.modelMatrix, 0);
                Matrix.setIdentityM(this.projMatrix, 0);
                float imw = cw;
                float imh = ch;
                if (Math.abs(w - cw) < 4.0f)
                    imw = w;
                if (Math.abs(h - ch) < 4.0f)
                    imh = h;
                if (Math.abs(w - cw) / cw < 0.02 || Math.abs(h - ch) / ch < 0.02) {
                    Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1.0f);
                }
                Matrix.orthoM(projMatrix, 0,
                        cx + 4, cx + imw-4,// left,right
                        cy + imh - 4, cy + 4,// bottom,top
                        -1000.0f, 1000.0f);
                Matrix.translateM(modelMatrix, 0, w * 0.5f, h * 0.5f, 0);
                Matrix.scaleM(modelMatrix, 0, w * 0.5f, h * 0.5f, 1.0f);

                Matrix.rotateM(modelMatrix, 0, -rotation, 0, 0, 1.0f);

                Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0);
                float vw_1 = cw * 1.0f / w;
                float vh_0 = ch * 1.0f / h;
                float scale = Math.max(vw_1, vh_0);
                scaleProgram.begin();
                scaleProgram.setUniform("scale", scale * 1.1f);
                scaleProgram.setUniformMatrix4fv("matrix", mvpMatrix);
                scaleProgram.setUniform("brightness", 1.0f);
                scaleProgram.setTexture(0, this.textureId);
                this.quad.draw();
                scaleProgram.end();
                this.targets[0].unbind();
                applyBlur(vw, vh);

            }

            // The foreground is drawn at scale 1 into target 0, on top of any blurred background.
            Matrix.setIdentityM(this.modelMatrix, 0);
            Matrix.setIdentityM(this.projMatrix, 0);
            float imw = cw;
            float imh = ch;
            if (Math.abs(w - cw) < 4.0f)
                imw = w;
            if (Math.abs(h - ch) < 4.0f)
                imh = h;
            if (Math.abs(w - cw) / cw < 0.02 || Math.abs(h - ch) / ch < 0.02) {
                Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1.0f);
            }
            Matrix.orthoM(projMatrix, 0,
                    cx + 4, cx + imw-4,// left,right
                    cy + imh - 4, cy + 4,// bottom,top
                    -1000.0f, 1000.0f);
            Matrix.translateM(modelMatrix, 0, w * 0.5f, h * 0.5f, 0);
            Matrix.scaleM(modelMatrix, 0, w * 0.5f, h * 0.5f, 1.0f);

            Matrix.rotateM(modelMatrix, 0, -rotation, 0, 0, 1.0f);

            Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0);
            scaleProgram.begin();

            scaleProgram.setUniform("brightness", 1.0f);
            scaleProgram.setUniform("scale", 1.0f);
            scaleProgram.setUniformMatrix4fv("matrix", mvpMatrix);
            scaleProgram.setTexture(0, this.textureId);
            this.quad.draw();
            scaleProgram.end();
            this.targets[0].unbind();
            GLES20.glViewport(0, 0, vw, vh);
            DecodeInfo.restoreViewport();
            // Marks the targets as no longer holding a normalizeImage result, so a later
            // normalizeImage call redraws.
            this.normalized = false;
            result = true;
        }
        return result;
    }
    /**
     * Adopts a texture name and size without uploading anything or setting texture parameters, and
     * marks the frame ready.
     */
    public void attachTexture(int newId, int w, int h) {
        this.textureId = newId;
        this.width = w;
        this.height = h;
        ready = true;
    }
    /**
     * Reallocates this texture at viewport size with no data, then copies the viewport-size region
     * at the lower-left of the current framebuffer. The width and height arguments are only stored
     * in the fields.
     */
    public void copyFromScreen(int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, DecodeInfo.viewportWidth, DecodeInfo.viewportHeight, 0, GLES20.GL_RGB,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 0, 0, DecodeInfo.viewportWidth, DecodeInfo.viewportHeight, 0);
    }

    /**
     * Fits a video frame into the viewport and renders it into target 0, or draws it on screen and
     * copies it back when render targets are off. It computes a fitted rectangle, swaps sides for
     * quarter turns, draws an optional blurred background, and then draws the foreground with
     * bound_scale from computeFitScale.
     */
    public void drawVideoFrame(FxFrame texFrame, float[] texMatrix, int textureWidth, int textureHeight) {
        width = textureWidth;
        height = textureHeight;
        normalized = true;
        this.setClipSize(this.width, this.height, this.rotation);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        int w = DecodeInfo.viewportWidth;
        int h = DecodeInfo.viewportHeight;
        lastViewWidth = w;
        lastViewHeight = h;
        // tan1 is the viewport's width-to-height ratio; tan2 is the rotated clip's ratio.
        float tan1 = w * 1.0f / h;
        int clipWidth = this.width;
        int clipHeight = this.height;
        // Any angle that is not a multiple of 180, including 45, swaps width and height.
        if (this.rotation % 180.0f != 0) { // 非180的倍数时宽高交换
            clipWidth = this.height;
            clipHeight = this.width;
        }
        // If tan2 is within 3 percent of tan1 it is snapped to tan1. This affects only which
        // fitting branch runs, not the fitted sizes.
        float tan2 = clipWidth * 1.0f / clipHeight;
        // base as tan,adjust it as float
        if (Math.abs(tan1 - tan2) <= tan1 * 0.03)
            tan2 = tan1;

        float fitWidth;
        float fitHeight;
        boolean isFullMatch;
        // Example: a 1920x1080 viewport with a 1920x1088 clip. tan2 1.765 is snapped to 1.778, so
        // fitHeight is 1080 and fitWidth 1905.9, which is within 57.6 pixels of 1920, so
        // isFullMatch is set.
        if (w >= h) { // 宽大于高时，使用横屏时的比例进行匹配算法
            // A clip wider than the viewport's ratio is limited by height; if its width still
            // overflows, it is refitted to the width.
            if (tan1 >= tan2) {
                fitHeight = h;
                fitWidth = clipWidth * ((float) h / clipHeight);
                isFullMatch = Math.abs(fitWidth - w) <= w * 0.03;
                if (fitWidth > w) {
                    fitHeight = clipHeight * ((float) w / clipWidth);
                    fitWidth = w;
                }
            } else {
                fitWidth = w;
                fitHeight = clipHeight * ((float) w / clipWidth);
                isFullMatch = Math.abs(fitHeight - h) <= h * 0.03;
                if (fitHeight > h) {
                    fitHeight = h;
                    fitWidth = (float) h / clipHeight * clipWidth;
                }
            }
        } else {
            // Portrait viewports use the same two cases: fit by height when tan1 >= tan2,
            // otherwise fit by width and refit to height on overflow.
            if (tan1 >= tan2) {
                fitHeight = h;
                fitWidth = clipWidth * ((float) h / clipHeight);
                isFullMatch = Math.abs(fitWidth - w) <= w * 0.03;
                if (fitWidth > w) {
                    fitHeight = clipHeight * ((float) w / clipWidth);
                    fitWidth = w;
                }

            } else {
                fitWidth = w;
                fitHeight = (float) w / clipWidth * clipHeight;
                isFullMatch = Math.abs(fitHeight - h) <= h * 0.03;
                if (fitHeight > h) {
                    float heightScale = (float) h / clipHeight;
                    fitHeight = h;
                    fitWidth = heightScale * clipWidth;
                }
            }
        }

        // Within 3 percent of the viewport on the free side, the frame is stretched to fill the
        // viewport exactly.
        if (isFullMatch) {
            fitWidth = w;
            fitHeight = h;
        }

        // Without exactSize, the frame keeps its pixel size and the fitting result is discarded.
        if (!exactSize) {
            fitWidth = clipWidth;
            fitHeight = clipHeight;
        }
        float apw;
        float aph;
        // apw and aph are the quad's sizes before the shader rotates it, so a quarter-turn swap is
        // undone here.
        if (rotation % 180.0f != 0) { // 非0度、180度旋转的宽高交换
            apw = fitHeight;
            aph = fitWidth;
        } else {
            apw = fitWidth;
            aph = fitHeight;
        }
        // computeFillScale is evaluated only for the log line; the draw uses the fit scale.
        float s = computeFitScale(apw, aph, w, h);
        LogUtil.debug("FxFrame","s="+s+"s_full ="+computeFillScale(apw, aph, w, h));

        if (FxConfig.useRenderTarget)
            setTargetSize(w, h);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // firstly do gaussian effect
        if (FxConfig.blurBackground && needsCrop) {
            // The background pass works in units of viewport width, and aspectRatio is height over
            // width.
            this.viewportSize = DecodeInfo.viewportWidth;
            aspectRatio = DecodeInfo.viewportHeight * 1.0f / DecodeInfo.viewportWidth;
            LogUtil.debug("FxFrame", "apw = " + apw +"aph =" + aph);
            LogUtil.debug("FxFrame", "w = " +w + "h =" + h);
            LogUtil.debug("FxFrame", "after OpenGLEnvVariables.viewport_width = " + DecodeInfo.viewportWidth + "OpenGLEnvVariables.viewport_height = " + DecodeInfo.viewportHeight);

            videoProgram.begin();
            videoProgram.setUniform("aspect_width", apw);
            videoProgram.setUniform("aspect_height", aph);
            videoProgram.setUniform("rot", this.toRadians(this.rotation));
            // Passes the viewport height over width, which the shader's isBackgnd branch folds
            // into its y division.
            videoProgram.setUniform("bound_scale", (lastViewHeight + 0.0f) / (lastViewWidth + 0.0f));
            videoProgram.setUniformMatrix4fv("video_matrix", texMatrix);
            videoProgram.setUniform("isBackgnd", 1);
            videoProgram.setUniform("brightness", 1.0f);
            // Since w and h are the viewport size, both scales come out to 1, and orthoM builds a
            // matrix over -1..1 on each axis.
            float scaleX = w * 1.0f / viewportSize;
            float scaleY = h * 1.0f / (viewportSize * aspectRatio);
            Math.min(scaleX, scaleY);
            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.orthoM(modelMatrix, 0,
                    -scaleX, scaleX, -scaleY, scaleY,
                    -1.0f, 1.0f);
            videoProgram.setUniformMatrix4fv("matrix_4_scale", modelMatrix);
            videoProgram.setTexture(0, texFrame);
            if (this.flipped)
                videoProgram.setUniform("flipH", 1);
            else
                videoProgram.setUniform("flipH", 0);
            this.quad.draw();
            videoProgram.end();
            this.targets[0].unbind();
            applyBlur(w, h);
        }
        videoProgram.begin();
        // Each aspect is scaled by the target-to-viewport ratio, with the axes swapped for quarter
        // turns. When the targets match the viewport, the ratio is 1 and apw and aph pass through
        // unchanged.
        if (FxConfig.useRenderTarget) {
            float vw = targets[0].getWidth();
            float vh = targets[0].getHeight();
            if (this.rotation % 180.0f != 0) {
                videoProgram.setUniform("aspect_width", vh * apw / h);
                videoProgram.setUniform("aspect_height", vw * aph / w);
            } else {
                videoProgram.setUniform("aspect_width", vw * apw / w);
                videoProgram.setUniform("aspect_height", vh * aph / h);
            }
        } else {
            videoProgram.setUniform("aspect_width", apw);
            videoProgram.setUniform("aspect_height", aph);
        }
        videoProgram.setUniform("rot", this.toRadians(this.rotation));
        videoProgram.setUniform("bound_scale", s);
        videoProgram.setUniformMatrix4fv("video_matrix", texMatrix);
        videoProgram.setUniform("isBackgnd", 0);
        videoProgram.setUniform("brightness", 1.0f);
        videoProgram.setUniform("gaussBlur", 0);

        Matrix.setIdentityM(modelMatrix, 0);
        videoProgram.setUniformMatrix4fv("matrix_4_scale", modelMatrix);
        videoProgram.setTexture(0, texFrame);
        if (this.flipped)
            videoProgram.setUniform("flipH", 1);
        else
            videoProgram.setUniform("flipH", 0);
        this.quad.draw();
        videoProgram.end();
        // With render targets, target 0 is released and the viewport restored; otherwise the
        // screen is copied into this texture.
        if (FxConfig.useRenderTarget) {
            this.targets[0].unbind();
            GLES20.glViewport(0, 0, w, h);
            DecodeInfo.restoreViewport();
        } else {
            this.copyFromScreen(w, h);
        }
    }

    /**
     * Converts degrees to radians, so 90 becomes about 1.5708.
     */
    float toRadians(float r) {
        return 3.1415927f * r / 180.0f;
    }

    /**
     * clear resets position and limit but keeps the contents. The buffer must not be null.
     */
    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
        this.buffer.clear();
    }

    /**
     * Reads the lower-left w x h pixels of the bound framebuffer in the probed format. The buffer
     * must hold w*h times that format's bytes per pixel.
     */
    public void readPixels(int w, int h) {
        this.buffer.position(0);
        GLES20.glReadPixels(0, 0, w, h, readFormat, readType, this.buffer);
    }

    /**
     * Always reads 2-byte RGB565 pixels, whatever the probed format is.
     */
    public void readPixelsRgb565(int w, int h) {
        this.buffer.position(0);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, this.buffer);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    /**
     * 释放并重新分配缓冲区
     */
    protected void reallocBuffer() {
        // Starts from the pixel count; the switch below converts it to bytes.
        int size = this.width * this.height;
        LogUtil.debug("FxFrame", "ReallocBuffer size:" + size + " width:" + this.width + " height:" + this.height
                           + " pixel_format:" + pixelFormat);

        SystemRuntimeInfo.logMemoryInfo("FxFrame ReallocBuffer before:");

        // pixelFormat codes 1, 2 and 3 give 2, 4 and 3 bytes per pixel; any other value uses 2.
        switch (pixelFormat) {
        case 1: // RGB565
            size = size * 2;
            break;
        case 2: // RGBA8888
            size = size * 4;
            break;
        case 3: // RGB888
            size = size * 3;
            break;
        default: // default
            size = size * 2;
            break;
        }

        // Adds 128 bytes of slack. For the 128x128 RGB565 placeholder this gives 16384 * 2 + 128 =
        // 32896 bytes.
        size = size + 128;
        buffer = null;
        buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        buffer.clear();
        buffer.position(0);
        SystemRuntimeInfo.logMemoryInfo("FxFrame ReallocBuffer after:");
    }

    /**
     * Generates a texture name and sets its parameters, which leaves it bound. With placeholder
     * bitmaps enabled, it optionally paints the null mark and uploads the bitmap into that bound
     * texture, then marks the frame ready.
     */
    protected void createTexture() {
        int[] textures = new int[] { -1 };
        GLES20.glGenTextures(1, textures, 0);
        this.textureId = textures[0];
        setTextureParams();
        if (FxConfig.usePlaceholderBitmap) {
            if (this.drawPlaceholder)
                this.drawNullMark();

            this.uploadBitmap();
        }
        ready = true;
    }

    /**
     * Uploads this.bitmap into whatever texture is bound to GL_TEXTURE_2D, so callers bind first.
     */
    protected void uploadBitmap() {
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * Binds the texture and sets clamp-to-edge wrapping with linear filtering. The texture stays
     * bound for the upload that follows.
     */
    protected void setTextureParams() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }
    /**
     * Fills the bitmap white and writes the red 16-pixel text "null image:<id>" around its centre,
     * using the text bounds to offset the position.
     */
    protected void drawNullMark() {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
        String str = String.format("null image:%d", this.textureId);
        Rect strRect = new Rect();
        Paint textPaint = new Paint();

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.DEFAULT);

        textPaint.setARGB(0xFF, 0xFF, 0x00, 0x00);
        textPaint.setTextSize(16);
        textPaint.getTextBounds(str, 0, str.length(), strRect);
        float textCenterHorizontalBaselineY = strRect.width() * 0.5f;
        float textCenterVerticalBaselineY = strRect.height() * 0.5f;
        float x = srcRect.width() * 0.5f - textCenterHorizontalBaselineY;
        float y = srcRect.height() * 0.5f - textCenterVerticalBaselineY;
        canvas.drawPaint(paint);
        canvas.drawText(str, x, y, textPaint);
    }
    /**
     * Its only effect is needsCrop. After a quarter-turn swap, needsCrop is true when the clip's
     * width-to-height ratio is below the viewport's. For example, a 1080x1920 clip in a 1920x1080
     * viewport gives 0.5625 < 1.778, so it is true; a 1920x1080 clip in a 1080x1920 viewport gives
     * false.
     */
    public void setClipSize(int clipWidth, int clipHeight, float rotation) {
        if (rotation % 180 != 0) { // 非180的倍数的宽高交换
            int x = clipWidth;
            clipWidth = clipHeight;
            clipHeight = x;
        }

        LogUtil.debug("FxFrame", "clipWidth1 = " + clipWidth + "clipHeight1 = " + clipHeight + "rotation =" + rotation);
        float tan1 = clipWidth * 1.0f / clipHeight;
        float viewAspect = DecodeInfo.viewportWidth * 1.0f / DecodeInfo.viewportHeight;
       
        LogUtil.debug("FxFrame", " " + tan1 +"viewAspect = " + viewAspect);
        if (tan1 < viewAspect)
        	needsCrop = true;
        else
        	needsCrop = false;

    }

    /**
     * Renders the uploaded texture into the targets, fitted like drawVideoFrame, at most once per
     * upload. The optional background is drawn cover-scaled with copyProgram and blurred, then the
     * foreground is drawn with program.
     */
    public void normalizeImage() {
        if (normalized)
            return;
        normalized = true;
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        int vw = DecodeInfo.viewportWidth;
        int vh = DecodeInfo.viewportHeight;
        LogUtil.debug("FxFrame", "NormalizeImage init rotation = " + rotation + "viewport_width  =" + DecodeInfo.viewportWidth + "viewport_height =" + DecodeInfo.viewportHeight);


        lastViewWidth = vw;
        lastViewHeight = vh;
        float tan1 = vw * 1.0f / vh;

        int clipWidth = this.width;
        int clipHeight = this.height;
        if (rotation % 180.0f != 0) { // 等于90度、270度的宽高交换
            clipWidth = this.height;
            clipHeight = this.width;
        }


        LogUtil.debug("FxFrame", "after rotation " +rotation + "clipWidth =" + clipWidth + "clipHeight=" + clipHeight);


        // The same 3 percent ratio snap and fitting cases as drawVideoFrame follow, using the
        // viewport size.
        float tan2 = clipWidth * 1.0f / clipHeight;
        // base as tan,adjust it as float
       
        if (Math.abs(tan1 - tan2) <= tan1 * 0.03)
            tan2 = tan1;

        float fitWidth;
        float fitHeight;
        boolean isFullMatch;
        if (vw >= vh) {
            if (tan1 >= tan2) {
                fitHeight = vh;
                fitWidth = clipWidth * ((float) vh / clipHeight);

                isFullMatch = Math.abs(fitWidth - vw) <= vw * 0.03;
                if (fitWidth > vw) {
                    fitHeight = clipHeight * ((float) vw / clipWidth);
                    fitWidth = vw;

                }
            } else {
                fitWidth = vw;
                fitHeight = clipHeight * ((float) vw / clipWidth);
                isFullMatch = Math.abs(fitHeight - vh) <= vh * 0.03;
                if (fitHeight > vh) {
                    fitHeight = vh;
                    fitWidth = (float) vh / clipHeight * clipWidth;

                }
            }
        } else {
            if (tan1 >= tan2) {
                fitHeight = vh;
                fitWidth = clipWidth * ((float) vh / clipHeight);

                isFullMatch = Math.abs(fitWidth - vw) <= vw * 0.03;
                if (fitWidth > vw) {
                    fitHeight = clipHeight * ((float) vw / clipWidth);
                    fitWidth = vw;

                }

            } else {
                fitWidth = vw;
                fitHeight = (float) vw / clipWidth * clipHeight;
                isFullMatch = Math.abs(fitHeight - vh) <= vh * 0.03;
                if (fitHeight > vh) {
                    float heightScale = (float) vh / clipHeight;
                    fitHeight = vh;
                    fitWidth = heightScale * clipWidth;

                }
            }
        }

        // Within 3 percent the frame is stretched to the full viewport.
        if (isFullMatch) {
            fitWidth = vw;
            fitHeight = vh;
        }

        if (!exactSize) {
            fitWidth = clipWidth;
            fitHeight = clipHeight;
        }
        float apw;
        float aph;
        if (rotation % 180.0f != 0) { // 90,270的旋转宽高交换
            apw = fitHeight;
            aph = fitWidth;
        } else {
            apw = fitWidth;
            aph = fitHeight;
        }
        // bound_scale for the foreground comes from the rotated fitted rectangle.
        float s = computeFitScale(apw, aph, vw, vh);
        setTargetSize(vw, vh);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Only sources narrower than the viewport get the blurred background.
        if (FxConfig.blurBackground && this.needsCrop) {
            this.copyProgram.begin();
            float imgWidth = width;
            float imgHeight = height;

            if (rotation % 180.0f != 0) { // 90,270的旋转宽高交换
                imgWidth = height;
                imgHeight = width;
            }
            LogUtil.debug("FxFrame", "imgWidth =" + imgWidth + "imgHeight = " + imgHeight);

            // Cover scale. Example: a 1080x1920 image in a 1920x1080 viewport gives scale = 1920 /
            // 1080 = 1.778; the height of 3413 is at least 1080, so the scale stays.
            float scale = 1.0f;
            if (imgWidth > imgHeight) {
                scale = (vh + 0.0f) / imgHeight;
                if (imgWidth * scale < vw)
                    scale = vw / imgWidth;
            } else {
                scale = (vw + 0.0f) / imgWidth;
                if (imgHeight * scale < vh)
                    scale = vh / imgHeight;

            }
            // A projection centred on the origin and spanning half the viewport each way, so the
            // quad scaled by half the image size times scale covers the viewport.
            float left = vw * 0.5f;
            float top = vh * 0.5f;
            float rightBottomX = imgWidth * 0.5f * scale;
            float rightBottomY = imgHeight * 0.5f * scale;
            Matrix.orthoM(projMatrix, 0, -left, left,// left,right
                    -top, top,// bottom,top
                    -10.0f, 10.0f);
            // Post-multiplied, so a vertex is first mirrored in y, then rotated, then scaled to
            // half the cover-scaled image size.
            Matrix.setIdentityM(tMatrix, 0);
            Matrix.scaleM(tMatrix, 0, rightBottomX, rightBottomY, 1.0f);

            Matrix.rotateM(tMatrix, 0, rotation, 0.0f, 0.0f, 1.0f);

            Matrix.scaleM(tMatrix, 0, 1.0f, -1.0f, 1.0f);
            Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, tMatrix, 0);
            this.copyProgram.setUniformMatrix4fv("matrix", mvpMatrix);
            this.copyProgram.setTexture(0, this.textureId);
            this.quad.draw();
            this.copyProgram.end();
            this.targets[0].unbind();
            applyBlur(vw, vh);
        }
        // The foreground is drawn into target 0, which applyBlur or setTargetSize left bound.
        this.program.begin();

        // Target size over viewport size scales the aspect uniforms, swapped for quarter turns, as
        // in drawVideoFrame.
        float vw_1 = targets[0].getWidth();
        float vh_0 = targets[0].getHeight();
        LogUtil.debug("FxFrame", "targetWidth = " + vw_1 + "targetHeight = " + vh_0 + "apw =" + apw
                + "aph= " + aph + "w=" + vw + "h=" + vh + "rotation=" + rotation);
        if (rotation % 180.0f != 0) { // 非0,180度旋转
            this.program.setUniform("aspect_width", vh_0 * apw / vh);
            this.program.setUniform("aspect_height", vw_1 * aph / vw);
        } else {
            this.program.setUniform("aspect_width", vw_1 * apw / vw);
            this.program.setUniform("aspect_height", vh_0 * aph / vh);
        }
        this.program.setUniform("rot", this.toRadians(this.rotation));
        this.program.setUniform("bound_scale", s);
        this.program.setUniform("brightness", 1.0f);

        Matrix.setIdentityM(modelMatrix, 0);
        this.program.setUniformMatrix4fv("matrix", modelMatrix);
        this.program.setTexture(0, this.textureId);
        if (this.flipped)
            this.program.setUniform("flipH", 1);
        else
            this.program.setUniform("flipH", 0);
        this.quad.draw();
        this.program.end();
        this.targets[0].unbind();
        GLES20.glViewport(0, 0, vw, vh);
        DecodeInfo.restoreViewport();
    }

    /**
     * Replaces the source texture's storage with an empty 4x4 image, so only the copy held in the
     * targets keeps full size. width and height are not changed.
     */
    void allocTinyTexture() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 4, 4, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);

    }

    /**
     * Rotates the corners of a rectangle with half-sizes apw and aph, and takes the largest x and
     * y, starting from 0, as its extents. If both fit inside w and h, it enlarges by the smaller
     * ratio; otherwise it shrinks by the side that overshoots more.
     */
    float computeFitScale(float apw, float aph, float w, float h) {
        float aw = 0.0f;
        float ah = 0.0f;
        Vec2[] cornerPoints = new Vec2[] { new Vec2(-1.0f, -1.0f), new Vec2(1.0f, -1.0f), new Vec2(1.0f, 1.0f),
                new Vec2(-1.0f, 1.0f) };
        float cosR = (float) Math.cos(toRadians(this.rotation));
        float sinR = (float) Math.sin(toRadians(this.rotation));

        for (int i = 0, len = cornerPoints.length; i < len; i++) {
            Vec2 p = cornerPoints[i];
            p.x *= apw;
            p.y *= aph;

            float x1 = p.x * cosR - p.y * sinR;
            float y1 = p.x * sinR + p.y * cosR;
            // Example: apw 100 and aph 50 at 90 degrees give extents aw 50 and ah 100. With w 200
            // and h 400, s = min(4, 4) = 4.
            aw = Math.max(x1, aw);
            ah = Math.max(y1, ah);

        }
        
        float s = 1.0f;
        
        if (aw < w && ah < h) {
            s = Math.min(w / aw, h / ah);
        } else {
            // Example: aw 300 and ah 100 against w 200 and h 400. 100 is greater than -300, so s =
            // 200 / 300, about 0.667.
            s = aw - w > ah - h ? w / aw : h / ah;
        }
        return s;
    }

    /**
     * Uses the same rotated extents but scales up until both reach w and h. It stays at 1 when the
     * rectangle already covers both.
     */
    float computeFillScale(float apw, float aph, float w, float h) {
        float scaledRectHalfWidth = 0.0f;
        float scaledRectHalfHeight = 0.0f;

        Vec2[] cornerPoints = new Vec2[] { new Vec2(-1.0f, -1.0f), new Vec2(1.0f, -1.0f), new Vec2(1.0f, 1.0f),
                new Vec2(-1.0f, 1.0f) };
        float cosR = (float) Math.cos(toRadians(this.rotation));
        float sinR = (float) Math.sin(toRadians(this.rotation));

        for (int i = 0, len = cornerPoints.length; i < len; i++) {
            Vec2 p = cornerPoints[i];
            p.x *= apw;
            p.y *= aph;

            float x1 = p.x * cosR - p.y * sinR;
            float y1 = p.x * sinR + p.y * cosR;
            scaledRectHalfWidth = Math.max(x1, scaledRectHalfWidth);
            scaledRectHalfHeight = Math.max(y1, scaledRectHalfHeight);

        }
        float s = 1.0f;
        
        if (scaledRectHalfWidth < w) {
            s = w / scaledRectHalfWidth;
        }
        // Example: extents 100x50 against 200x200. Width gives 2 and height gives 4, so the larger
        // value, 4, is returned.
        if (scaledRectHalfHeight < h && h / scaledRectHalfHeight > s) {
            s = h / scaledRectHalfHeight;
        }

        return s;
    }

    @Override
    public void initTexture() {
        this.createTexture();

        LogUtil.debug("", "textid*****2:" + this.textureId);
    }

    /**
     * Reports the same flag as isReady.
     */
    public boolean isTextureReady() {
        return ready;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * Only drops the static references, so the next default-constructed frame builds new programs.
     * Per-instance blur and copy programs are untouched.
     */
    public static void clearPrograms() {
        defaultProgram = null;
        frameProgram = null;
        videoProgram = null;
        scaleProgram = null;
        oesProgram = null;
    }

}
