/*
 * Renders one timed effect with up to eight input frames, either straight through its main filter
 * or through per-input filter stages into frame buffers the caller owns. Callers fill inputs with
 * setTexture, attach filters and string parameters, then call renderFrame or renderChain once per
 * frame with the timeline time. Both render paths first push the stored string parameters into
 * their effects. They then hand each effect its input, the node duration and the time measured
 * from startTime. The rendering flag lets setOnlyShowIndex wait briefly for a render in progress
 * before it switches the shown input.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import com.main.video.tool.LogUtil;

import java.util.Vector;

// fx node render pipeline
public class FxNode {
    protected static String tag = "FxNodeBase";
    /**
     * Filled by addParam. Each entry names its own effect and a target index that picks the
     * renderChain stage where it is applied: 0 and 1 for input A's pre and post filter, 10 and 11
     * for input B's, 1000 plus position for preChain and 2000 plus position for postChain.
     */
    protected Vector<FxParam> params = new Vector<FxParam>();  // params
    /**
     * The constructor clamps endTime to at least startTime. The pair forms the half-open window
     * used by isActiveAt and the duration handed to every effect.
     */
    protected float startTime = 0; // start time of added
    protected float endTime = 0; // end time of added
    protected Effect filter = null; // filter
    protected Effect preFilterA = null; // filter
    protected Effect preFilterB = null; // filter
    protected Effect postFilterA = null; // filter
    protected Effect postFilterB = null; // filter
    /**
     * In renderChain these effects run on input A between its pre and post filter; postChain below
     * does the same for input B.
     */
    protected Vector<Effect> preChain = new Vector<Effect>();//前滤镜链
    protected Vector<Effect> postChain = new Vector<Effect>();//后滤镜链
    protected FxFrame extraTexture = null; // extra texture
    protected static int MAX_TEXTURES = 8;
    /**
     * renderChain treats index 0 as input A and index 1 as input B, and passes indexes 2 up to
     * maxIndex straight to the main filter.
     */
    protected FxFrame[] textures = new FxFrame[MAX_TEXTURES]; // input texture
    protected boolean disabled = false; // if disabled, don't render
    /**
     * Highest index ever given to setTexture, or -1 before any. It never decreases, so a slot
     * later set to null still counts.
     */
    protected int maxIndex = -1;
    protected int opacity = 0;
    protected int renderCount = 0;
    /**
     * When 0 or more and maxIndex is above 0, the input at this index stands in for every input
     * during rendering; -1 renders all inputs normally.
     */
    protected int onlyShowIndex = -1;
    // canvas shader program, draw 2d texture on screen
    static ShaderProgram sharedShader = new ShaderProgram();
    /**
     * Used with sharedShader by every node to copy a frame into the currently bound buffer before
     * a filter chain draws over it.
     */
    static QuadMesh sharedQuad = new QuadMesh(2.0f, 2.0f);
    /**
     * True only while renderFrame or renderChain is drawing; setOnlyShowIndex polls it.
     */
    private boolean rendering = false;
    /**
     * Stays -1 until setPostFilter(int) is called.
     */
    protected int slot = -1;

    public FxNode(Effect filter, float startTime, float endTime) {
        this.startTime = startTime;
        this.endTime = endTime;

        // For example, start 5 and end 3 become start 5 and end 5, so the duration is 0 and
        // isActiveAt is never true.
        if (this.endTime < this.startTime) {
            this.endTime = this.startTime;
        }

        this.filter = filter;
    }

    public boolean hasInputs() {
        // Returns false only when the highest set index is exactly 0, meaning a single input. A
        // node with no input yet has maxIndex -1 and reports true.
        if (maxIndex == 0) {
            return false;
        }

        return true;
    }

    public void setOnlyShowIndex(int s) {
        // The loop polls at most 10 times, sleeping 10 ms each time, so about 100 ms in all. It
        // then sets the index whether or not the render has ended, and any exception from the
        // sleep is swallowed.
        int maxTime = 10;
        int ct = 0;
        LogUtil.debug(tag, "setOnlyShow index:" + s + " only_show:" + onlyShowIndex + " isRendering:" + rendering);

        // wait a short while for a running render to finish
        while (rendering) {
            ct++;
            if (ct > maxTime) {
                break;
            }
            try {
                LogUtil.debug(tag, "setOnlyShow maxTime:" + ct);
                Thread.sleep(10);
            } catch (Exception e) {

            }
        }

        onlyShowIndex = s;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int o) {
        opacity = o;
    }

    public void setPreFilter(int index, Effect f) {
        // Index 0 sets input A's filter and index 1 sets input B's; any other index is ignored.
        if (index == 0) {
            preFilterA = f;
        }
        if (index == 1) {
            preFilterB = f;
        }
    }

    public void setPostFilter(int index, Effect f) {
        // Same indexing as setPreFilter: 0 is input A, 1 is input B, and other values are ignored.
        if (index == 0) {
            postFilterA = f;
        }

        if (index == 1) {
            postFilterB = f;
        }
    }

    /**
     * Tags this node with the track slot its kind is drawn in (FxManager.getFxSlot), so the
     * track can drop all nodes of a kind with removeItemsBySlot.
     */
    public void setPostFilter(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public boolean isActiveAt(float time) {
        // Half-open window: with start 2 and end 5, time 2 is active and time 5 is not.
        if (time >= startTime && time < endTime) {
            return true;
        }

        return false;
    }

    public Effect getFilter() {
        return filter;
    }

    public void setTexture(int index, FxFrame t) {
        // An index of 8 or more is logged and dropped, and maxIndex is left unchanged.
        if (index >= MAX_TEXTURES) {
            LogUtil.debug(tag, String.format("index参数超过界限：%d", MAX_TEXTURES));
            return;
        }
        textures[index] = t;
        maxIndex = Math.max(maxIndex, index);
    }

    public FxFrame getTexture(int index) {
        return textures[index];
    }

    public void addParam(Effect f, int targetIndex, String name, String value) {
        FxStringParam p = new FxStringParam(name, value);
        p.setEffect(f);
        p.setTargetIndex(targetIndex);
        params.add(p);
    }

    // apply the string params targeting the given index (negative index applies all)
    void applyParams(int index) {
        // The target index only decides at which stage a value is set. The value always goes to
        // the effect the param was created with. A negative index applies every param, and params
        // without an effect or not of string type are skipped.
        int len = params.size();
        for (int i = 0; i < len; i++) {
            FxParam p = params.get(i);
            Effect f = p.getEffect();
            if (f == null) {
                continue;
            }

            if ((p.getTargetIndex() == index || index < 0) && p.getType() == ParamType.String) {
                FxStringParam sp = (FxStringParam) p;
                f.setParameter(sp.getName(), sp.getValue());
            }
        }

        if (filter == null) {
            return;
        }
    }

    public void renderFrame(float t) {
        if (disabled) {
            return;
        }

        // This path has no stages, so every queued param is applied at once.
        applyParams(-1);

        if (filter != null) {
            rendering = true;
            // dt is the time since the node started and d is its full length; for example, t 7.5
            // with start 5 and end 9 gives dt 2.5 and d 4.
            float dt = t - startTime;
            float d = endTime - startTime;

            // With a shown index, every slot up to maxIndex gets that one frame, and the filter
            // renders at time 0 instead of dt.
            if (onlyShowIndex >= 0 && maxIndex > 0) {
                for (int i = 0; i <= maxIndex; i++) {
                    filter.setTexture(i, textures[onlyShowIndex]);
                }
                filter.setDuration(d);
                filter.render(0.0f);
            } else {
                // Slots never set are passed on as null.
                for (int i = 0; i <= maxIndex; i++) {
                    filter.setTexture(i, textures[i]);
                }

                filter.setDuration(d);
                filter.render(dt);
            }

            rendering = false;
        }
    }

    // renders input A through its pre filter, preChain and post filter, input B through its pre filter,
    // postChain and post filter, then both into the main filter; returns which of fb1..fb3 holds the result
    public int renderChain(float t, FrameBuffer fb1, FrameBuffer fb2, FrameBuffer fb3, FrameBuffer fb4, FrameBuffer fb5, FrameBuffer fb6) {
        // Returns -1 without drawing when the node is disabled or has no main filter.
        int noResult = -1;
        if (disabled) {
            return noResult;
        }

        if (filter == null) {
            return noResult;
        }

        rendering = true;
        float dt = t - startTime;
        float d = endTime - startTime;
        int i = 0;

        FxFrame frameA = textures[0];
        FxFrame frameB = textures[1];

        // With a shown index, both inputs read the same frame.
        if (onlyShowIndex >= 0 && maxIndex > 0) {
            frameA = textures[onlyShowIndex];
            frameB = textures[onlyShowIndex];
        }
        Effect pre = null;
        Effect post = null;
        Vector<Effect> fxChain = null;
        // ping holds fb1 to fb3 and carries input B and the final composite; pong holds fb4 to fb6
        // and carries input A only. Only these local arrays are reordered, so the return value
        // tells the caller which buffer holds the result.
        FrameBuffer[] ping = new FrameBuffer[3];
        FrameBuffer[] pong = new FrameBuffer[3];

        FrameBuffer lastRenderBuffer = null;
        FrameBuffer lastRenderBufferB = null;
        int renderLayerACount = 0;
        int renderLayerBCount = 0;

        ping[0] = fb1;
        ping[1] = fb2;
        ping[2] = fb3;
        pong[0] = fb4;
        pong[1] = fb5;
        pong[2] = fb6;

        fxChain = preChain;
        pre = preFilterA;
        post = postFilterA;

        // With a shown index, input A's stage uses the shown input's pre filter and drops the post
        // filter.
        if (onlyShowIndex >= 0 && maxIndex > 0) {
            if (onlyShowIndex == 0) {
            } else if (onlyShowIndex == 1) {
                pre = preFilterB;
                post = postFilterB;
            }
            post = null;
        }

        //前滤镜链不为空，且可用的话
        if (pre != null) {
            applyParams(0);
            //每次都将需要绘制的  纹理(视频纹理A)   输入给滤镜链
            pong[0].bind(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            pre.setDuration(d);
            pre.setTime(dt);
            pre.setTexture(0, frameA);
            // The effect gets dt through setTime but the absolute time t through render, whereas
            // the main filter later renders with dt.
            pre.render(t);

            pong[0].unbind();

            //rotate
            FrameBuffer temp = pong[0];
            pong[0] = pong[1];
            pong[1] = pong[2];
            pong[2] = temp;
            lastRenderBuffer = temp;
            frameA = lastRenderBuffer.getFrame();
            renderLayerACount++;
        }
        // Whether or not a pre filter ran, the chain first copies frameA into pong[0]. It then
        // renders every chain effect into that same bound buffer with frameA as input, so the
        // effects draw over the copy instead of feeding one another.
        if (fxChain.size() > 0) {
            if (lastRenderBuffer != null) {
                pong[0].bind(false);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                sharedShader.begin();
                sharedShader.setTexture(0, frameA);
                sharedQuad.draw();
                sharedShader.end();
                for (i = 0; i < fxChain.size(); i++) {
                    // Each chain effect's params are applied just before it renders, under target
                    // 1000 plus its position.
                    applyParams(i + 1000);
                    Effect f = fxChain.get(i);
                    Effect temp = f;
                    temp.setDuration(d);
                    temp.setTime(dt);
                    temp.setTexture(0, frameA);
                    temp.render(t);
                }
                pong[0].unbind();

                FrameBuffer tempBuf = pong[0];
                pong[0] = pong[1];
                pong[1] = pong[2];
                pong[2] = tempBuf;
                lastRenderBuffer = tempBuf;
                frameA = lastRenderBuffer.getFrame();
                renderLayerACount++;

            } else {
                pong[0].bind(false);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                sharedShader.begin();
                sharedShader.setTexture(0, frameA);//前滤镜链上次输出的纯视频纹理
                sharedQuad.draw();
                sharedShader.end();

                for (i = 0; i < fxChain.size(); i++) {
                    applyParams(i + 1000);
                    Effect f = fxChain.get(i);
                    Effect temp = f;
                    temp.setDuration(d);
                    temp.setTime(dt);
                    temp.setTexture(0, frameA);
                    temp.render(t);
                }

                pong[0].unbind();

                //rotate
                FrameBuffer temp = pong[0];
                pong[0] = pong[1];
                pong[1] = pong[2];
                pong[2] = temp;

                lastRenderBuffer = temp;
                frameA = lastRenderBuffer.getFrame();
                renderLayerACount++;
            }
        }
        // 1st layer
        if (post != null) {
            // Input A's post filter params use target 1.
            applyParams(1);

            pong[0].bind(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            post.setDuration(d);
            post.setTime(dt);
            post.setTexture(0, frameA);
            post.render(t);

            pong[0].unbind();

            //rotate
            FrameBuffer temp = pong[0];
            pong[0] = pong[1];
            pong[1] = pong[2];
            pong[2] = temp;
            lastRenderBuffer = temp;
            frameA = lastRenderBuffer.getFrame();
            renderLayerACount++;
        }
        // at fxChain buffer

        fxChain = postChain;
        pre = preFilterB;
        post = postFilterB;

        // With a shown index, input B also gets the shown input's pre filter and no post filter,
        // so both inputs pass through the same filter.
        if (onlyShowIndex >= 0 && maxIndex > 0) {
            if (onlyShowIndex == 0) {
                pre = preFilterA;
                post = postFilterA;
            } else if (onlyShowIndex == 1) {

            }
            post = null;
        }

        if (pre != null) {
            applyParams(10);
            //每次都将需要绘制的  纹理(视频纹理B)   输入给滤镜链
            ping[0].bind(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            pre.setDuration(d);
            pre.setTime(dt);
            pre.setTexture(0, frameB);
            pre.render(t);

            ping[0].unbind();

            // swaps only the first two buffers
            FrameBuffer temp2 = ping[0];
            ping[0] = ping[1];
            ping[1] = temp2;
            lastRenderBufferB = temp2;
            frameB = lastRenderBufferB.getFrame();
            renderLayerBCount++;
        }

        if (fxChain.size() > 0) {
            if (lastRenderBufferB != null) {
                ping[0].bind(false);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                sharedShader.begin();
                sharedShader.setTexture(0, frameB);
                sharedQuad.draw();
                sharedShader.end();
                for (i = 0; i < fxChain.size(); i++) {
                    // Chain params for input B use target 2000 plus the effect's position.
                    applyParams(i + 2000);
                    Effect f = fxChain.get(i);
                    Effect temp = f;
                    temp.setDuration(d);
                    temp.setTime(dt);
                    temp.setTexture(0, frameB);
                    temp.render(t);
                }
                ping[0].unbind();

                FrameBuffer tempBuf2 = ping[0];
                ping[0] = ping[1];
                ping[1] = tempBuf2;
                lastRenderBufferB = tempBuf2;
                frameB = lastRenderBufferB.getFrame();
                renderLayerBCount++;

            } else {
                ping[0].bind(false);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                sharedShader.begin();
                sharedShader.setTexture(0, frameB);//前滤镜链上次输出的纯视频纹理
                sharedQuad.draw();
                sharedShader.end();

                for (i = 0; i < fxChain.size(); i++) {
                    applyParams(i + 2000);
                    Effect f = fxChain.get(i);
                    Effect temp = f;
                    temp.setDuration(d);
                    temp.setTime(dt);
                    temp.setTexture(0, frameB);
                    temp.render(t);
                }

                ping[0].unbind();

                FrameBuffer temp2 = ping[0];
                ping[0] = ping[1];
                ping[1] = temp2;

                lastRenderBufferB = temp2;
                frameB = lastRenderBufferB.getFrame();
                renderLayerBCount++;
            }
        }

        if (post != null) {
            applyParams(11);
            ping[0].bind(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            post.setDuration(d);
            post.setTime(dt);
            post.setTexture(0, frameB);
            post.render(t);

            ping[0].unbind();

            // Unlike the earlier B steps, the post step rotates all three buffers.
            FrameBuffer temp = ping[0];
            ping[0] = ping[1];
            ping[1] = ping[2];
            ping[2] = temp;
            lastRenderBufferB = temp;
            frameB = lastRenderBufferB.getFrame();

            renderLayerBCount++;
        }
        // at post buffer

        ping[0].bind(false);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        filter.setTexture(0, frameA);
        filter.setTexture(1, frameB);

        for (i = 2; i <= maxIndex; i++) {
            filter.setTexture(i, textures[i]);
        }

        filter.setDuration(d);
        filter.render(dt);

        ping[0].unbind();

        FrameBuffer retBuf = ping[0];

        rendering = false;

        // Traces: with no B stages, ping[0] is still fb1 and the result is 0. With only a B pre
        // filter, ping[0] is fb2 and the result is 1. With a B pre and post filter, ping becomes
        // fb2, fb1, fb3, then the post filter writes fb2 and rotation gives fb1, fb3, fb2, so the
        // composite lands in fb1 and the result is 0.
        if (retBuf == fb1) {
            return 0;
        } else if (retBuf == fb2) {
            return 1;
        } else if (retBuf == fb3) {
            return 2;
        } else {
            return -1;
        }
    }
}
