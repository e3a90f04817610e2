/*
 * Keeps a named list of sticker tokens over the preview, each placed by its own Matrix, and lets
 * the finger move, scale, rotate or delete the current one. Tokens are added and positioned by
 * addToken, moveToken and scaleRotate, and onSizeChanged centers tokens added before layout and
 * can shift placed ones when the size changes. On ACTION_DOWN the touch code picks a mode from
 * where the finger lands on the current token's frame (delete handle, scale handle, body). It then
 * edits the token's matrix on each move and reports it through CellListener, ending with
 * onCellTouchUp. The frame and handles are drawn and hit-tested only while drawShow is true.
 */
package com.main.video.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over the editor preview on which texts and stickers are moved, scaled and
 * rotated. Each item is a {@link StickerToken}; the current one shows a frame with a delete
 * handle (top left) and a scale/rotate handle (bottom right). Gestures are reported to the
 * {@link CellListener}: mode 1 is a move, mode 3 a scale/rotate. A long press on the current
 * token starts a move-drag (a path recorded while the preview plays) until the finger lifts.
 */
public class FreePuzzleView extends View {

    /** Center of the last measured puzzle view, for tokens placed before this one is measured. */
    public static float centerTmpX;
    /**
     * Both static centers are written by every instance's onSizeChanged, so with several puzzle
     * views they hold the one measured last.
     */
    public static float centerTmpY;

    /**
     * Half the view's width and height, set in onSizeChanged; both are 0 until the first layout,
     * so addToken places a token around the origin until then.
     */
    public float centerX;
    public float centerY;

    /**
     * Gesture callbacks. Every method has an empty default, so a screen implements the ones it
     * needs.
     */
    public interface CellListener {
        /** The current token moved (mode 1) or was scaled/rotated (mode 3) by the finger. */
        default void onCellDataChanged(int mode, Matrix matrix, float translateDx, float translateDy,
                                       float scaleSx, float scaleSy, float rotateDegrees,
                                       float[] points, float centerX, float centerY,
                                       float rotation, double cosDegree, float scale,
                                       boolean firstMove) {
        }

        /** A move (mode 1) or scale/rotate (mode 3) gesture ended. */
        default void onCellTouchUp(int mode, Matrix matrix, float matrixValueX, float matrixValueY,
                                   float scale, float centerX, float centerY, boolean increase,
                                   boolean closeTip) {
        }

        /**
         * onTouchDown is sent on each ACTION_DOWN before any hit test, and onTouchUp on each up or
         * cancel after the mode-specific callbacks.
         */
        default void onTouchDown() {
        }

        default void onTouchUp() {
        }

        /**
         * Sent only for ACTION_CANCEL, before onTouchUp.
         */
        default void onTouchCancel() {
        }

        /** A tap at (x, y): the screen may select the token found there. */
        default void onCellClick(float x, float y) {
        }

        /** A tap on the current token. */
        default void onCellClick() {
        }

        /** A long press on the current token starts (true) a move-drag. */
        default void onMoveDragStart(boolean down) {
        }

        /** The finger went down on (true) or left (false) the current token. */
        default void onDragSelect(boolean selected) {
        }
    }

    /**
     * Reports only on a lift that is still on the delete handle of the current token.
     */
    public interface TokenSelectListener {
        /** The delete handle of the token was tapped. */
        void onDeleteClick(StickerToken token);
    }

    /** The tokens of one kind of item, with the current one. */
    public class TokenList {
        /**
         * The name setTokenList compares to decide whether to keep this list or start a new one.
         */
        public final String name;
        private final List<StickerToken> tokens = new ArrayList<StickerToken>();
        /**
         * Cleared by selectToken with no match and by removeToken; addToken sets it to the new
         * token.
         */
        private StickerToken current;

        TokenList(String name) {
            this.name = name;
        }

        public StickerToken getCurrentToken() {
            return current;
        }

        public List<StickerToken> getTokens() {
            return tokens;
        }

        /** Makes the token of the given type and id the current one (null when none). */
        public StickerToken selectToken(int type, int id) {
            // Every token is checked, so when several share the type and id the last one in the
            // list wins; with no match, current stays null.
            current = null;
            for (StickerToken token : tokens) {
                if (token.tokenType == type && token.tokenId == id) {
                    current = token;
                }
            }
            invalidate();
            return current;
        }

        /**
         * The topmost token of the type that shows at timeMs and lies under (x, y), preferring one
         * other than currentId.
         */
        public StickerToken findTokenAtPoint(int type, int currentId, int timeMs, float x, float y) {
            StickerToken found = null;
            // Scanning from the end looks at the most recently added tokens first. A match whose
            // id differs from currentId returns at once, and the current token is kept only as a
            // fallback, so repeated taps on overlapping tokens move on to another one: with A (id
            // 1) then B (id 2) under the point and currentId 2, B is remembered and A is returned.
            for (int i = tokens.size() - 1; i >= 0; i--) {
                StickerToken token = tokens.get(i);
                if (token.tokenType == type && token.isShownAt(timeMs) && token.contains(x, y)) {
                    if (token.tokenId != currentId) {
                        return token;
                    }
                    found = token;
                }
            }
            return found;
        }

        /** The topmost token of the type that shows at timeMs. */
        public StickerToken findTokenAtTime(int type, int timeMs) {
            // Same back-to-front order as findTokenAtPoint, without the point test or the
            // preference.
            for (int i = tokens.size() - 1; i >= 0; i--) {
                StickerToken token = tokens.get(i);
                if (token.tokenType == type && token.isShownAt(timeMs)) {
                    return token;
                }
            }
            return null;
        }

        public void removeToken(StickerToken token) {
            tokens.remove(token);
            // Clearing current when it is the removed token stops the frame from being drawn and
            // hit-tested for a token no longer in the list.
            if (current == token) {
                current = null;
            }
            invalidate();
        }
    }

    /**
     * MODE_DELETE never reaches the listener; it only marks a down on the delete handle so that
     * the up can confirm it.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_SCALE_ROTATE = 3;
    private static final int MODE_DELETE = 4;

    private TokenList tokenList;
    private CellListener cellListener;
    private TokenSelectListener tokenSelectListener;
    /**
     * Gates both the frame drawing and the handle hit tests in ACTION_DOWN.
     */
    private boolean drawShow = false;
    /**
     * When true, a resize shifts placed tokens by the change of the view's center.
     */
    private boolean resetLayout = true;
    private int[] border;
    /**
     * Set by the long press; it keeps later movement from cancelling the drag and turns the lift
     * into onCellTouchUp instead of a click.
     */
    private boolean moveDragging = false;
    /**
     * A position from moveToken waiting for the next addToken, which uses it once and clears it.
     */
    private PointF pendingCenter;

    private int touchMode = MODE_NONE;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Set once the finger has gone past the touch slop from the down point; until then no move or
     * scale is applied.
     */
    private boolean moved;
    /**
     * True from ACTION_DOWN until the first onCellDataChanged of the gesture.
     */
    private boolean firstMove;
    /**
     * startDistance and startAngle are the baseline that the current gesture's scale and angle are
     * measured against; startMatrix is the token's matrix at that baseline.
     */
    private float startDistance;
    private float startAngle;
    /**
     * Ratio of current to starting distance, reset to 1 on each down and passed to both the change
     * and the touch-up callbacks.
     */
    private float gestureScale = 1f;
    private final Matrix startMatrix = new Matrix();
    private final float handleRadius;
    private final int touchSlop;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Posted on a down on the token body. It acts only if the gesture is still a move that hasn't
     * passed the slop, since passing the slop or adding a second finger before the timeout removes
     * it.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (touchMode == MODE_MOVE && !moved && cellListener != null) {
                moveDragging = true;
                cellListener.onMoveDragStart(true);
            }
        }
    };

    public FreePuzzleView(Context context) {
        this(context, null);
    }

    public FreePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Handles are drawn with a 12 dp radius and hit-tested within 1.5 times that, 18 dp, which
        // is 36 px at density 2.0.
        handleRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.rgb(0xe5, 0x39, 0x35));
        scalePaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
    }

    public void setOnCellListener(CellListener listener) {
        cellListener = listener;
    }

    public void setTokenSelectListener(TokenSelectListener listener) {
        tokenSelectListener = listener;
    }

    /** Uses the token list of that name, starting an empty one when the name changes. */
    public void setTokenList(String name) {
        // Asking for the current name keeps its tokens; any other name drops them for an empty
        // list.
        if (tokenList == null || !tokenList.name.equals(name)) {
            tokenList = new TokenList(name);
        }
    }

    public TokenList getTokenList() {
        return tokenList;
    }

    /**
     * Adds a token of border's size (left, top, right, bottom) centered on the view (or where
     * moveToken last asked) and makes it the current one.
     */
    public StickerToken addToken(String name, int[] border, int type) {
        // A token can be added before setTokenList; it then goes into a list with the fixed name
        // FreePuzzleView.
        if (tokenList == null) {
            tokenList = new TokenList("FreePuzzleView");
        }
        StickerToken token = new StickerToken(name, border, type);
        float x = centerX;
        float y = centerY;
        boolean requested = pendingCenter != null;
        if (pendingCenter != null) {
            x = pendingCenter.x;
            y = pendingCenter.y;
            pendingCenter = null;
        }
        // The translate puts the token's center at (x, y). Before the first layout centerX and
        // centerY are 0, so a 200 by 100 token starts at (-100, -50) until onSizeChanged moves it.
        token.getMatrix().setTranslate(x - token.getWidth() / 2f, y - token.getHeight() / 2f);
        // A token counts as placed when the view already has a size or its position was requested;
        // onSizeChanged centers the unplaced ones.
        token.placed = getWidth() > 0 || requested;
        tokenList.tokens.add(token);
        tokenList.current = token;
        invalidate();
        return token;
    }

    /**
     * Moves the current token's center to (x, y). Before the view is measured, or with no current
     * token, the next token added is placed there instead.
     */
    public void moveToken(float x, float y) {
        StickerToken token = tokenList != null ? tokenList.current : null;
        // With the view unmeasured, the request is stored instead of applied, and a token that is
        // already current stays where it is.
        if (token == null || getWidth() == 0) {
            pendingCenter = new PointF(x, y);
            return;
        }
        // Translating by the center's offset moves the token without changing its scale or
        // rotation.
        PointF center = token.getCenter();
        token.getMatrix().postTranslate(x - center.x, y - center.y);
        token.placed = true;
        invalidate();
    }

    /** Scales and rotates the current token about its center. */
    public void scaleRotate(float sx, float sy, float degrees) {
        StickerToken token = tokenList != null ? tokenList.current : null;
        if (token == null) {
            return;
        }
        // The center is read once: scaling about it leaves it fixed, so it is still the right
        // pivot for the rotation.
        PointF center = token.getCenter();
        token.getMatrix().postScale(sx, sy, center.x, center.y);
        token.getMatrix().postRotate(degrees, center.x, center.y);
        invalidate();
    }

    /** The current angle of the token in degrees. */
    public float readRotation(StickerToken token) {
        return token.getRotation();
    }

    /** The angle the token was placed with. */
    public float readRotationInit(StickerToken token) {
        // Also refreshed from the live rotation during a scale/rotate gesture when the token's
        // rotationSet is true.
        return token.rotateInit;
    }

    public void refreshTokens() {
        invalidate();
    }

    /** Ends a move-drag started by a long press. */
    public void stopMoveDrag() {
        moveDragging = false;
        // Removing the pending callback keeps a long press from starting a new drag while the
        // finger is still down.
        removeCallbacks(longPress);
    }

    public void setResetLayout(boolean resetLayout) {
        this.resetLayout = resetLayout;
    }

    public void setBorder(int[] border) {
        this.border = border;
    }

    /** Shows or hides the frame of the current token. */
    public void setIsDrawShow(boolean show) {
        drawShow = show;
        invalidate();
    }

    /** Hides (false) the frames, or shows (true) the current one again. */
    public void setIsDrawShowAll(boolean show) {
        drawShow = show;
        invalidate();
    }

    public void release() {
        // After release, onDraw draws nothing and touches find no current token until setTokenList
        // or addToken makes a new list.
        removeCallbacks(longPress);
        tokenList = null;
        cellListener = null;
        tokenSelectListener = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old center is kept so placed tokens can be shifted by the difference: a width change
        // from 1080 to 720 moves the center from 540 to 360 and each placed token 180 px left.
        float oldCenterX = centerX;
        float oldCenterY = centerY;
        centerX = w / 2f;
        centerY = h / 2f;
        centerTmpX = centerX;
        centerTmpY = centerY;
        if (tokenList != null) {
            for (StickerToken token : tokenList.tokens) {
                if (!token.placed) {
                    // Added before the view had a size: centered now.
                    PointF center = token.getCenter();
                    token.getMatrix().postTranslate(centerX - center.x, centerY - center.y);
                    token.placed = true;
                } else if (resetLayout && oldw > 0 && oldh > 0) {
                    // Skipped on the first layout (old size 0), when placed tokens already sit
                    // where they were asked to be.
                    token.getMatrix().postTranslate(centerX - oldCenterX, centerY - oldCenterY);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tokenList == null) {
            return;
        }
        // Points are reported only once the view has a size. The loop runs over a copy, so changes
        // to the list during reportPoints don't disturb it.
        if (getWidth() > 0) {
            for (StickerToken token : new ArrayList<StickerToken>(tokenList.tokens)) {
                if (!token.pointsReported) {
                    token.reportPoints();
                }
            }
        }
        StickerToken token = tokenList.current;
        if (!drawShow || token == null) {
            return;
        }
        // The points are four x, y pairs in order around the token; the frame joins them, the
        // delete handle sits on the first pair and the scale handle on the third.
        float[] p = token.getPoints();
        Path frame = new Path();
        frame.moveTo(p[0], p[1]);
        frame.lineTo(p[2], p[3]);
        frame.lineTo(p[4], p[5]);
        frame.lineTo(p[6], p[7]);
        frame.close();
        canvas.drawPath(frame, framePaint);
        canvas.drawCircle(p[0], p[1], handleRadius, deletePaint);
        // d is the half-size of the marks: a cross on the delete handle and one diagonal stroke on
        // the scale handle.
        float d = handleRadius / 2.5f;
        canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, markPaint);
        canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, markPaint);
        canvas.drawCircle(p[4], p[5], handleRadius, scalePaint);
        canvas.drawLine(p[4] - d, p[5] - d, p[4] + d, p[5] + d, markPaint);
    }

    private boolean onHandle(float hx, float hy, float x, float y) {
        // The finger counts as on a handle within 1.5 handle radii of the handle's center.
        return Math.hypot(hx - x, hy - y) <= handleRadius * 1.5f;
    }

    private float angle(float cx, float cy, float x, float y) {
        // atan2 gives the direction from (cx, cy) to (x, y) in degrees, from -180 to 180; with y
        // growing downward, a positive difference turns clockwise on screen.
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }

    /**
     * Passes gestureScale as both sx and sy because gestures scale uniformly, along with the
     * cosine of the token's current rotation.
     */
    private void reportChange(StickerToken token, int mode, float dx, float dy, float rotateDegrees) {
        if (cellListener == null) {
            return;
        }
        // The array carries the token's corners (see StickerToken.getPoints); the text editor
        // takes its bounds from them.
        float[] values = token.getPoints();
        PointF center = token.getCenter();
        float rotation = token.getRotation();
        cellListener.onCellDataChanged(mode, token.getMatrix(), dx, dy, gestureScale, gestureScale,
                rotateDegrees, values, center.x, center.y, rotation,
                Math.cos(Math.toRadians(rotation)), token.getScale(), firstMove);
        // Cleared after the first report, so only the first change of a gesture carries firstMove
        // true.
        firstMove = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        StickerToken token = tokenList != null ? tokenList.current : null;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Each down resets the gesture state, so nothing from the previous gesture carries
                // into this one.
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                firstMove = true;
                gestureScale = 1f;
                touchMode = MODE_NONE;
                if (cellListener != null) {
                    cellListener.onTouchDown();
                }
                // Handles take precedence over the body: the delete handle first, then the scale
                // handle, then the token area. With the frame hidden or no current token, the mode
                // stays MODE_NONE, nothing moves, and the lift gives a click only if the finger
                // stayed within the slop.
                if (token != null && drawShow) {
                    float[] p = token.getPoints();
                    if (onHandle(p[0], p[1], x, y)) {
                        touchMode = MODE_DELETE;
                    } else if (onHandle(p[4], p[5], x, y)) {
                        touchMode = MODE_SCALE_ROTATE;
                        PointF center = token.getCenter();
                        startMatrix.set(token.getMatrix());
                        // For the one-finger handle, scale and angle are measured from the token's
                        // center to the finger.
                        startDistance = (float) Math.hypot(x - center.x, y - center.y);
                        startAngle = angle(center.x, center.y, x, y);
                    } else if (token.contains(x, y)) {
                        touchMode = MODE_MOVE;
                        postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                    }
                    // Only move and scale stop the parent from intercepting, so a scrolling
                    // container doesn't take the gesture; this onDragSelect(true) is matched by
                    // onDragSelect(false) on the lift.
                    if (touchMode == MODE_MOVE || touchMode == MODE_SCALE_ROTATE) {
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        if (cellListener != null) {
                            cellListener.onDragSelect(true);
                        }
                    }
                }
                // Returning true even when nothing was hit keeps the later events coming, so a tap
                // can end in onCellClick.
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger during a move turns it into a two-finger scale/rotate, measured
                // between the two fingers from the token's current matrix; the pending long press
                // is cancelled.
                if (token != null && event.getPointerCount() == 2 && touchMode == MODE_MOVE) {
                    removeCallbacks(longPress);
                    touchMode = MODE_SCALE_ROTATE;
                    startMatrix.set(token.getMatrix());
                    startDistance = (float) Math.hypot(event.getX(1) - event.getX(0),
                            event.getY(1) - event.getY(0));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the baseline is rebased onto the remaining finger
                // and the token's center so the scale and angle reached so far carry on without a
                // jump: with the pair grown from 100 to 150 px (pairScale 1.5) and the kept finger
                // 60 px from the center, startDistance becomes 40 and the next move gives 60 / 40
                // = 1.5.
                if (token != null && event.getPointerCount() == 2 && touchMode == MODE_SCALE_ROTATE
                        && startDistance > 0) {
                    float pairDistance = (float) Math.hypot(event.getX(1) - event.getX(0),
                            event.getY(1) - event.getY(0));
                    if (pairDistance > 0) {
                        float pairScale = pairDistance / startDistance;
                        float pairDegrees = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1))
                                - startAngle;
                        // The action index is the lifting pointer, so the other of the two indices
                        // is the finger that stays.
                        int keep = event.getActionIndex() == 0 ? 1 : 0;
                        PointF center = token.getCenter();
                        startDistance = (float) Math.hypot(event.getX(keep) - center.x,
                                event.getY(keep) - center.y) / pairScale;
                        startAngle = angle(center.x, center.y, event.getX(keep), event.getY(keep))
                                - pairDegrees;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                // lastX and lastY stay at the down point until the slop is passed, so the first
                // applied step covers the whole distance and the token stays under the finger.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    // Once the long press has started a drag, moving no longer cancels it.
                    if (!moveDragging) {
                        removeCallbacks(longPress);
                    }
                }
                if (token == null || !moved) {
                    return true;
                }
                if (touchMode == MODE_MOVE) {
                    float dx = x - lastX;
                    float dy = y - lastY;
                    token.getMatrix().postTranslate(dx, dy);
                    reportChange(token, MODE_MOVE, dx, dy, 0);
                    invalidate();
                } else if (touchMode == MODE_SCALE_ROTATE && startDistance > 0) {
                    float distance;
                    float currentAngle;
                    PointF center;
                    // Each step starts again from startMatrix, so scale and angle are absolute
                    // from the baseline and no rounding builds up: with startDistance 80 and the
                    // fingers now 120 apart, the token is 1.5 times its starting size.
                    token.getMatrix().set(startMatrix);
                    center = token.getCenter();
                    if (event.getPointerCount() >= 2) {
                        distance = (float) Math.hypot(event.getX(1) - event.getX(0),
                                event.getY(1) - event.getY(0));
                        currentAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    } else {
                        distance = (float) Math.hypot(x - center.x, y - center.y);
                        currentAngle = angle(center.x, center.y, x, y);
                    }
                    gestureScale = distance / startDistance;
                    // When the angle crosses ±180 the difference jumps by 360, which rotates the
                    // matrix to the same place.
                    float degrees = currentAngle - startAngle;
                    token.getMatrix().postScale(gestureScale, gestureScale, center.x, center.y);
                    token.getMatrix().postRotate(degrees, center.x, center.y);
                    if (token.rotationSet) {
                        token.rotateInit = token.getRotation();
                    }
                    reportChange(token, MODE_SCALE_ROTATE, 0, 0, degrees);
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Up and cancel share the cleanup, but only an up can delete or click.
                removeCallbacks(longPress);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                boolean cancel = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
                if (cellListener != null && cancel) {
                    cellListener.onTouchCancel();
                }
                if (touchMode == MODE_DELETE) {
                    float[] p = token != null ? token.getPoints() : null;
                    // The delete fires only if the finger is still on the delete handle when it
                    // lifts, so sliding off the handle cancels it.
                    if (!cancel && p != null && onHandle(p[0], p[1], x, y) && tokenSelectListener != null) {
                        tokenSelectListener.onDeleteClick(token);
                    }
                } else if (!moved && !moveDragging) {
                    // A tap (slop not passed, no drag) reports its point, and also the plain
                    // onCellClick when it lands inside the current token.
                    if (!cancel && cellListener != null) {
                        cellListener.onCellClick(x, y);
                        if (token != null && token.contains(x, y)) {
                            cellListener.onCellClick();
                        }
                    }
                } else if (token != null && cellListener != null
                        && (touchMode == MODE_MOVE || touchMode == MODE_SCALE_ROTATE)) {
                    // A long press that started a drag also ends here, even without movement,
                    // because moveDragging rules out the tap branch.
                    float[] values = new float[9];
                    token.getMatrix().getValues(values);
                    PointF center = token.getCenter();
                    // MTRANS_X and MTRANS_Y are the matrix's translation entries; in this call
                    // increase is false and closeTip true.
                    cellListener.onCellTouchUp(touchMode, token.getMatrix(), values[Matrix.MTRANS_X],
                            values[Matrix.MTRANS_Y], gestureScale, center.x, center.y, false, true);
                }
                if (cellListener != null) {
                    if (touchMode == MODE_MOVE || touchMode == MODE_SCALE_ROTATE) {
                        cellListener.onDragSelect(false);
                    }
                    cellListener.onTouchUp();
                }
                // Resetting here keeps the next down from seeing a stale drag or mode.
                moveDragging = false;
                touchMode = MODE_NONE;
                invalidate();
                return true;
            }
            default:
                return true;
        }
    }
}
