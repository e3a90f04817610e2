/*
 * Drives the GL surface for both on-screen preview and export output. onSurfaceCreated reads the
 * GPU identity to tune FxConfig, measures or loads the texture upload speed, and builds the panel
 * shader. Each onDrawFrame advances a playback clock while not paused, sets the viewport for the
 * current mode, lets the frame callback render, and has the size listener render the scene active
 * at that time. drawPanel then draws the listener's frame to the target, rotated 90 degrees when
 * needed and, while exporting, into an off-screen buffer. Static fields carry the mode, export and
 * rotation state to code outside this object.
 */
package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.main.video.App;
import com.main.video.activity.EditAc;
import com.main.video.tool.LogUtil;
import com.main.video.tool.PrefUtil;
import com.main.video.util.DeviceUtil;

import hl.productor.render.FrameHook;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FxRenderer implements GLSurfaceView.Renderer {
    public final String tag = "FxRender";
    /**
     * Width over height of the current target: taken from the view size in preview, or from the
     * output size by checkRotation in output, so 1920x1080 gives about 1.78.
     */
    public static float previewRatio = 1;
    public static RenderMode renderMode = RenderMode.Preview;
    public static Boolean outputRotated = false; //用来设置是否需要旋转,从checkRotation返回
    public static Boolean outputSynced = false;//在OnSurface线程中，确保onDrawFrame线程在此之后执行
    public static boolean exporting = false; //是否在导出视频

    /**
     * Playback clock in seconds, advanced in onDrawFrame only while not paused.
     */
    float time = 0;
    boolean paused = true;
    /**
     * -1 means no frame has been timed yet; the first frame then measures a step of 0.
     */
    long lastFrameTime = -1;
    FxPipeline pipeline = null;
    SizeListener sizeListener = null;
    /**
     * Preview viewport divisor, read again from FxConfig on every preview frame.
     */
    int previewScale = 1;
    Bitmap bitmap = null;
    int viewWidth = 0, viewHeight = 0;
    int outWidth = 0, outHeight = 0;
    boolean initialized = false;
    /**
     * Read once when the renderer is built; later FxConfig changes do not reach it.
     */
    boolean lowPower = FxConfig.LOW_POWER_MODE;

    // main shader program, draw 2d texture on screen
    String shaderSource = "uniform float scale_width;uniform float scale_height;void main(){\nvec4 pos=vec4(hlv_position.xyz,1);\npos.z*=0.001;\ngl_Position=pos;\nfloat uvx=hlv_texcoord.x*scale_width;float uvy=hlv_texcoord.y*scale_height;hlf_texcoord=vec2(uvx,uvy);\n}\n";
    ShaderProgram shaderProgram = null;
    QuadMesh squareQuad = new QuadMesh(2.0f, 2.0f);
    /**
     * Used for output drawn through outputBuffer; squareQuad serves preview and direct surface
     * output.
     */
    QuadMesh flippedQuad = new QuadMesh(2.0f, 2.0f, true);
    FrameCallback renderProcess = null;
    /**
     * Off-screen target bound while exporting without direct surface output. It is resized every
     * output frame to the output size, or the swapped size when rotated.
     */
    FrameBuffer outputBuffer = new FrameBuffer();

    public FxRenderer() {

    }

    public void setTime(float t) {
        time = t;
    }

    public float getTime() {
        return time;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        // Restarting the frame timer here keeps the paused interval out of the next frame's step.
        lastFrameTime = System.currentTimeMillis();
        paused = false;
    }

    public void reset() {
        // Only the clock and play state are reset; lastFrameTime is left as is.
        paused = true;
        time = 0;
    }

    public boolean isPlaying() {
        return !paused;
    }
    public boolean isPaused() {
        return paused;
    }

    public void setSizeListener(SizeListener listener) {
        sizeListener = listener;
    }

    public void setOutputSize(int w, int h) {
        outWidth = w;
        outHeight = h;
        // The listener is told the view size here; the output size reaches it in onDrawFrame while
        // in output mode.
        if (sizeListener != null) {
            sizeListener.sizeChanged(viewWidth, viewHeight);
        }
    }

    public int getOutWidth() {
        return outWidth;
    }

    public int getOutHeight() {
        return outHeight;
    }

    public RenderMode getRenderMode() {
        return renderMode;
    }

    public static  boolean isOutputRendering(){
        // True only in output mode after the GL thread has drawn an output frame, which sets
        // outputSynced; any preview frame clears it again.
        if(renderMode == RenderMode.Output && outputSynced == true){
            LogUtil.debug("", "renderModeIsOuputOrNot = true");
            return true;
        }else{
            LogUtil.debug("", "renderModeIsOuputOrNot = false");
            return false;
        }
    }
    public static  void setRenderMode(RenderMode r){
         renderMode = r;
    }

    /**
     * Full-size image textures may be dropped once an image has been drawn into its frame's
     * target, except while exporting, when every frame is drawn again from its texture.
     */
    public static boolean canReleaseTextures() {
        return !exporting;
    }

    /** the renderer is playing: the screens read it as their play state */
    public boolean isPrepared() {
        return isPlaying();
    }

    /** ends an output run: back to preview, paused at the start */
    public void terminate() {
        exporting = false;
        outputSynced = false;
        setRenderMode(RenderMode.Preview);
        reset();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The callback's surface hook runs before the GPU checks and the shader setup below.
        if (renderProcess != null) {
            renderProcess.onSurfaceCreated();
        }

        DecodeInfo.init();
        // glGetString needs the GL context current on this thread, which holds inside this
        // callback.
        DecodeInfo.gpuRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
        DecodeInfo.gpuVendor = GLES20.glGetString(GLES20.GL_VENDOR);

        // If either string is missing, all GPU-specific tuning is skipped and FxConfig keeps its
        // values.
        if (DecodeInfo.gpuRenderer != null && DecodeInfo.gpuVendor != null) {

            String brandANDhardware = DeviceUtil.getBrandAndHardware();
            // The match is exact and ignores case after trimming. The flag is written either way,
            // so each new surface sets it afresh.
            if (brandANDhardware.trim().equalsIgnoreCase("XIAOMIMT6582") && DecodeInfo.gpuRenderer.trim().equalsIgnoreCase("Mali-400 MP") && DecodeInfo.gpuVendor.trim().equalsIgnoreCase("ARM")) {
                FxConfig.IS_MT6582_MALI400 = true;
            } else {
                FxConfig.IS_MT6582_MALI400 = false;
            }

            LogUtil.debug(tag, "GL_RENDERER = " + DecodeInfo.gpuRenderer);
            LogUtil.debug(tag, "GL_VENDOR = " + DecodeInfo.gpuVendor);

            //如果为Broadcom的芯片，则修改某些配置参数
            if (DecodeInfo.gpuVendor.equalsIgnoreCase("Broadcom") && DecodeInfo.gpuRenderer.equalsIgnoreCase("VideoCore IV HW")) {
                FxConfig.DEFAULT_PREVIEW_SCALE_VIDEO = 1;
                LogUtil.debug(tag, "Broadcom Chip, set FxConfig.DEFAULT_PREVIEW_SCALE_VIDEO to " + 1);

                FxConfig.NOSQUARE_MIN_OUTPUT_VIDEO_WIDTH = 480;
                FxConfig.NOSQUARE_MIN_OUTPUT_VIDEO_HEIGHT = 480;
                LogUtil.debug(tag, "Broadcom Chip, set FxConfig.NOSQUARE_MIN_OUTPUT_VIDEO_WIDTH_OR_HEIGHT to " + 480);

                FxConfig.ENABLE_GPU_EFFECTS = false;
                FxConfig.ENABLE_GPU_ACCELERATION = false;
            }


            if (DecodeInfo.gpuVendor.equalsIgnoreCase("Imagination Technologies") && DecodeInfo.gpuRenderer.equalsIgnoreCase("PowerVR SGX 531")) {
                //hardcode max output 640x640 for this GPU
                FxConfig.maxOutputWidth = 640;
                FxConfig.maxOutputHeight = 640;
                LogUtil.debug(tag, "Max output video size decrease to " + FxConfig.maxOutputWidth + "x" + FxConfig.maxOutputHeight);
            }

            // Each renderer string must match exactly, ignoring case; GPUs that match none of
            // these keep the FxConfig defaults.
            if (DecodeInfo.gpuRenderer.equalsIgnoreCase("Adreno (TM) 203")) {
                LogUtil.debug(tag, "Adreno (TM) 203 do not support advance profile encoding");
                FxConfig.SUPPORT_ADVANCED_PROFILE = false;
                FxConfig.ENCODER_PROFILE = 0;
            }

            if (DecodeInfo.gpuRenderer.equalsIgnoreCase("Adreno (TM) 418")) {
                LogUtil.debug(tag, "Adreno (TM) 418  is better on constant quality h264 encoding");
                FxConfig.ENCODER_BITRATE_MODE = 1;
            }

            if (DecodeInfo.gpuRenderer.equalsIgnoreCase("Adreno (TM) 306")) {
                LogUtil.debug(tag, "Adreno (TM) 306  is better on constant quality h264 encoding");
                FxConfig.ENCODER_BITRATE_MODE = 1;
            }

            if (DecodeInfo.gpuRenderer.equalsIgnoreCase("Adreno (TM) 330")) {
                LogUtil.debug(tag, "Adreno (TM) 330  is better on constant quality h264 encoding");
                FxConfig.ENCODER_BITRATE_MODE = 1;
            }

        } else {
            LogUtil.error(tag, " get gpuRenderer and gpuVendor info error ");
        }

        // before render first frame, check vedio textrue copy speed
        if (FxConfig.SKIP_TEXTURE_SPEED_CHECK == false) {
            FxFrame.checkReadFormat();
            int read_from_sharePre = PrefUtil.getTextureSpeed(App.getAppContext(), -1);

            // -1 from preferences means the speed was never measured. It is then measured once on
            // a fresh frame and stored, so later surfaces reuse the stored value.
            if (read_from_sharePre == -1) {
                FxFrame xFrame = new FxFrame();
                xFrame.initTexture();
                // 创build出fxframe之后才能checkTextureSpeed,否则，报错
                int speed = xFrame.checkTextureUploadFormat();
                DecodeInfo.textureSpeed = speed;
                PrefUtil.setTextureSpeed(App.getAppContext(), DecodeInfo.textureSpeed);
            } else {
                DecodeInfo.textureSpeed = read_from_sharePre;
            }
        }

        // shaderProgram is only created here, so drawPanel relies on a surface having been created
        // first.
        shaderProgram = new ShaderProgram();
        GLES20.glClearColor(FxFrame.clearRed, FxFrame.clearGreen, FxFrame.clearBlue, 1.0f);
        // disable depth test
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        //set blend test function, normal mode
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GlUtil.checkError();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Size changes in output mode are ignored, so the view size stays at the last preview
        // value.
        if (renderMode == RenderMode.Preview) {
            viewWidth = width;
            viewHeight = height;

            // Adjust the viewport based on geometry changes,
            // such as screen rotation
            GLES20.glViewport(0, 0, viewWidth, viewHeight);

            DecodeInfo.changeViewSize();
            if (sizeListener != null) {
                sizeListener.sizeChanged(viewWidth, viewHeight);
            }
        }
    }

    //返回是否需要旋转
    private boolean checkRotation() {
        boolean ret = false;
        // For example, output 1280x720 with a screen width of 1080 gives a ratio of about 1.78,
        // and 1280 is above 1080, so the result is true unless direct surface output is on. A
        // portrait output such as 720x1280 never rotates.
        previewRatio = (float) outWidth / (float) outHeight;
        LogUtil.debug("JNIMsg", "screenWidth = " + EditAc.screenWidth + "outWidth = " + outWidth + "outHeight = " + outHeight);
        if (previewRatio > 1.0f && outWidth > EditAc.screenWidth) {
            if(!FxConfig.DIRECT_SURFACE_OUTPUT){
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        FrameHook.beginFrame();
        DecodeInfo.beginFrame();
        float dt = 0;
        GlUtil.checkError();

        if (renderMode == RenderMode.Output) {
            //检查输出的方向，在旋转播放的情况下，是否需要再旋转到正确的方向
            outputRotated = checkRotation();
            LogUtil.debug("", "outputRotateOrNot = " + outputRotated);
        }

        // The step is the wall time since the last frame, capped at 0.16 s. A 40 ms gap adds 0.04
        // s to the clock, while a 500 ms stall adds only 0.16 s.
        if (lastFrameTime == -1)
            lastFrameTime = System.currentTimeMillis();
        dt = (System.currentTimeMillis() - lastFrameTime) / 1000f;
        if (dt > 0.16f) {
            dt = 0.16f;
        }
        if (!paused) {
            time += dt;
        }
        // The timer moves on even while paused, so time spent paused is never added later.
        lastFrameTime = System.currentTimeMillis();

        long startTime = System.currentTimeMillis();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (renderMode == RenderMode.Preview) {
            outputSynced = false;  //需要在preview时，显式的消除outputSynced，解锁导出线程
            // For example, a 1080x1920 view with scale 2 gives a 540x960 viewport, and the
            // listener is told 540x960. The viewport goes back to the full view size before
            // drawPanel.
            previewScale = FxConfig.getPreviewScale();
            if (viewHeight == 0) {
                previewRatio = 1f;
            } else {
                previewRatio = (float) viewWidth / (float) (viewHeight);
            }
            if (sizeListener != null) {
                sizeListener.sizeChanged(viewWidth / previewScale, viewHeight / previewScale);
            }
            GLES20.glViewport(0, 0, viewWidth / previewScale, viewHeight / previewScale);
            DecodeInfo.changeViewSize();
        }
        if (renderMode == RenderMode.Output) {
            if (sizeListener != null) {
                sizeListener.sizeChanged(outWidth, outHeight);
            }

            GLES20.glViewport(0, 0, outWidth, outHeight);
            DecodeInfo.changeViewSize();

            // Set only after the output viewport and size are in place, so isOutputRendering turns
            // true once output geometry is ready.
            outputSynced = true;//在其他线程中使用，值的类型要求为Boolean
            LogUtil.debug("FxRender", "ondrawFrame before beginRender glViewport outWidth =" + outWidth +"outHeight = " + outHeight );
        }
        LogUtil.debug("FxRender", "render_process is " + renderProcess);
        if (renderProcess != null) {
            // The callback receives the clock before the scene is drawn.
            renderProcess.onRenderFrame(time);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT );

        // While not synced, the scene, the panel and DecodeInfo.endFrame are all skipped for this
        // frame.
        if (renderMode == RenderMode.Output && !outputSynced) {
            //如果输出渲染时，还没有真正切换到Output Mode,则不允许渲染Node
            LogUtil.debug("FxRender", "wait output state to be synced"+ "current_time =" + time );
        } else{
            if (sizeListener != null) {
                // The scene is drawn only while the clock lies in the listener's half-open window
                // from startTime to endTime.
                if (sizeListener.startTime <= time &&
                        sizeListener.endTime > time) {
                    sizeListener.render(time);

                    if (renderMode == RenderMode.Output) {
                        LogUtil.debug( null, "FxRender.bkExporting:"+exporting );
                        //检查输出的方向，在旋转播放的情况下，是否需要再旋转到正确的方向

                        if (outputRotated) {//横插入FX视频，方向要旋转为正确的
                            // When rotated, the buffer and viewport take the output size with
                            // width and height swapped, so 1280x720 output draws into 720x1280.
                            if (exporting && (FxConfig.DIRECT_SURFACE_OUTPUT == false)) {
                                outputBuffer.setSize(outHeight, outWidth);//这个要在旋转播放结束前处理好，否则会错误的将outputBuffer变回去
                                outputBuffer.bind(false);
                            }

                            GLES20.glViewport(0, 0, outHeight, outWidth);
                            LogUtil.debug("FxRender", "ondrawFrame after beginRender glViewport outWidth =" + outHeight + "outHeight = " + outWidth);

                        } else {
                            if (exporting && (FxConfig.DIRECT_SURFACE_OUTPUT == false)) {
                                outputBuffer.setSize( outWidth, outHeight );
                                outputBuffer.bind(false);
                            }
                            GLES20.glViewport(0, 0, outWidth, outHeight);
                            LogUtil.debug("FxRender", "ondrawFrame after beginRender glViewport outWidth =" + outWidth + "outHeight = " + outHeight);
                        }
                        DecodeInfo.changeViewSize();
                    } else {
                        GLES20.glViewport(0, 0, viewWidth, viewHeight);
                        DecodeInfo.changeViewSize();
                    }

                    // In preview the GPU work of the scene is finished before the panel is drawn.
                    if (renderMode != RenderMode.Output) {
                        GLES20.glFinish();
                    }

                    drawPanel();

                    if (renderProcess != null) {
                        // The encode hook runs after the panel is drawn, while outputBuffer is
                        // still bound.
                        renderProcess.onEncodeFrame(time);
                    }
                    if (renderMode == RenderMode.Output && exporting) {
                        outputBuffer.unbind();
                    }
                }

                // Restores the unswapped output viewport after a rotated frame.
                if (renderMode == RenderMode.Output && outputRotated) {   //做完数据后转回来，不影响其他正常绘制图层
                    GLES20.glViewport(0, 0, outWidth, outHeight);
                    DecodeInfo.changeViewSize();
                }
            }
            // In output mode with the speed check on, no direct surface output and not low power,
            // the target is cleared once more after drawing.
            if (FxConfig.SKIP_TEXTURE_SPEED_CHECK == false && FxConfig.DIRECT_SURFACE_OUTPUT == false && lowPower == false && renderMode == RenderMode.Output) {
                //for low-end machine not call clear every frame
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT );
            }

            //		work on end frame
            long endTime = System.currentTimeMillis();
            long delta = endTime - startTime;
            // Only frames taking more than 50 ms are logged.
            if (delta > 50)
                LogUtil.debug(tag, String.format("FxRender dt=%d", delta));
            DecodeInfo.endFrame();
        }
    }

    //将framebuffer中的纹理绘制到屏幕上
    public void drawPanel() {
        // Reads sizeListener without a null check; onDrawFrame calls this only inside its
        // sizeListener check.
        shaderProgram.begin();
        shaderProgram.setTexture(0, sizeListener.getFrame());
        if (renderMode == RenderMode.Output) {
            LogUtil.debug("", "renderFramePanel outputRotateOrNot = " + outputRotated);
            // The 90 degree rotate matches the swapped viewport set in onDrawFrame; preview always
            // draws at 0.
            if (outputRotated) {
                LogUtil.debug("", "shader set rotate 90");
                shaderProgram.setUniform("rotate", 90.0f);
            } else {
                shaderProgram.setUniform("rotate", 0.0f);
            }

            if (FxConfig.DIRECT_SURFACE_OUTPUT) {
                squareQuad.draw();
            } else {
                flippedQuad.draw();
            }
        } else {
            shaderProgram.setUniform("rotate", 0.0f);
            squareQuad.draw();
        }

        shaderProgram.end();
    }

    public void setRenderProcess(FrameCallback cb) {
        renderProcess = cb;
    }
}
