package com.elnevan.cropeditor.cropview.window;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.elnevan.cropeditor.cropview.window.edge.CropEdge;

/**
 * Draws the crop window over the video and lets the user drag its corners, its edges or the whole
 * window. The window lives in the CropEdge coordinates, in this view's pixels.
 */
public class CropView extends View {

    /** guideType values: never show the guidelines, show them while touching, always show them. */
    public static final int GUIDES_OFF = 0;
    public static final int GUIDES_ON_TOUCH = 1;
    public static final int GUIDES_ON = 2;

    /**
     * Both sizes are in dp and turned into pixels once in init.
     */
    private static final float TOUCH_RADIUS_DP = 24;
    private static final float MIN_SIZE_DP = 40;

    /** Edges closer than this to a bound of the bitmap rect are put exactly on it. */
    private static final float SNAP = 0.01f;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float touchRadius;
    private float minSize;

    /** The area the window must stay inside, or null before the first layout. */
    private Rect bitmapRect;

    private int guideType = GUIDES_ON_TOUCH;
    private boolean fixedAspectRatio = false;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    /** Whether a drag is in progress. With both pressed edges null, the whole window moves. */
    private boolean pressed;
    private CropEdge pressedX;
    private CropEdge pressedY;

    /** From the touch point to the dragged edges, or to LEFT and TOP when the window moves. */
    private float offsetX;
    private float offsetY;

    public CropView(Context context) {
        super(context);

        init();
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * With density 2, touchRadius is 48 px and minSize is 80 px.
     */
    private void init() {
        float density = getResources().getDisplayMetrics().density;
        touchRadius = TOUCH_RADIUS_DP * density;
        minSize = MIN_SIZE_DP * density;

        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(0xB0000000);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xAAFFFFFF);
        borderPaint.setStrokeWidth(3 * density);

        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setColor(0x88FFFFFF);
        guidelinePaint.setStrokeWidth(density);
    }

    /**
     * Both ratio values are checked before any field changes, so a bad value leaves the view as it
     * was.
     */
    public void initialize(int guideType, boolean fixedAspectRatio, int aspectRatioX,
            int aspectRatioY) {
        checkRatio(aspectRatioX);
        checkRatio(aspectRatioY);

        this.guideType = guideType;
        this.fixedAspectRatio = fixedAspectRatio;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;

        resetCropWindow();
    }

    public void setAspectRatioX(int aspectRatioX) {
        // Each setter resets the window, so setting X and then Y resets twice, the first time with
        // the new X and the old Y.
        this.aspectRatioX = checkRatio(aspectRatioX);

        resetCropWindow();
    }

    public void setAspectRatioY(int aspectRatioY) {
        this.aspectRatioY = checkRatio(aspectRatioY);

        resetCropWindow();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;

        resetCropWindow();
    }

    private static int checkRatio(int value) {
        if (value <= 0) {
            throw new IllegalArgumentException("Aspect ratio values must be > 0: " + value);
        }
        return value;
    }

    /** Sets the area, in this view's pixels, that the window must stay inside. */
    public void setBitmapRect(Rect bitmapRect) {
        // Copied so that later changes to the caller's rect do not move the bounds. The window is
        // not reset here; resetCropWindow must follow.
        this.bitmapRect = bitmapRect == null ? null : new Rect(bitmapRect);
    }

    /**
     * Puts the window over the whole bitmap rect or, with a fixed aspect ratio, makes it the
     * largest window of that ratio centred inside it. Does nothing before a bitmap rect is set.
     */
    public void resetCropWindow() {
        Rect b = bitmapRect;
        if (b == null || b.isEmpty()) {
            return;
        }

        float width = b.width();
        float height = b.height();
        if (fixedAspectRatio) {
            // For a 1000x500 rect at 16:9, 2 > 1.778, so width becomes 500 * 1.778 = 889 and left
            // is b.left + 55.5.
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }

        float left = b.left + (b.width() - width) / 2;
        float top = b.top + (b.height() - height) / 2;
        // place also snaps float rounding onto the rect's bounds.
        place(CropEdge.LEFT, CropEdge.RIGHT, left, left + width, b.left, b.right);
        place(CropEdge.TOP, CropEdge.BOTTOM, top, top + height, b.top, b.bottom);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect b = bitmapRect;
        if (b == null || b.isEmpty()) {
            return;
        }

        float l = CropEdge.LEFT.getCoordinate();
        float t = CropEdge.TOP.getCoordinate();
        float r = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();

        // Dims the part of the bitmap rect outside the window.
        canvas.drawRect(b.left, b.top, b.right, t, dimPaint);
        canvas.drawRect(b.left, bottom, b.right, b.bottom, dimPaint);
        // The side strips only span t to bottom, so no area is dimmed twice.
        canvas.drawRect(b.left, t, l, bottom, dimPaint);
        canvas.drawRect(r, t, b.right, bottom, dimPaint);

        // Rule of thirds.
        if (guideType == GUIDES_ON || (guideType == GUIDES_ON_TOUCH && pressed)) {
            float dx = (r - l) / 3;
            float dy = (bottom - t) / 3;
            canvas.drawLine(l + dx, t, l + dx, bottom, guidelinePaint);
            canvas.drawLine(r - dx, t, r - dx, bottom, guidelinePaint);
            canvas.drawLine(l, t + dy, r, t + dy, guidelinePaint);
            canvas.drawLine(l, bottom - dy, r, bottom - dy, guidelinePaint);
        }

        canvas.drawRect(l, t, r, bottom, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first layout there is no window, so touches pass through.
        if (!isEnabled() || bitmapRect == null || bitmapRect.isEmpty()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false outside the window and its handles lets the parent take the
                // gesture.
                if (!pickHandle(event.getX(), event.getY())) {
                    return false;
                }
                pressed = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from stealing the gesture mid-drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pressed) {
                    return false;
                }
                // Adding the offset keeps the grab point fixed relative to the edge, so the edge
                // does not jump to the finger.
                drag(event.getX() + offsetX, event.getY() + offsetY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pressed) {
                    return false;
                }
                pressed = false;
                pressedX = null;
                pressedY = null;
                // Hides the guidelines shown while touching.
                invalidate();
                return true;
            default:
                // Other actions, such as a second pointer, are swallowed only while a drag is in
                // progress.
                return pressed;
        }
    }

    /**
     * Picks the handle under (x, y): a corner within the touch radius, else an edge within the
     * radius and within its span, else the inside of the window. Returns false for none.
     */
    private boolean pickHandle(float x, float y) {
        float l = CropEdge.LEFT.getCoordinate();
        float t = CropEdge.TOP.getCoordinate();
        float r = CropEdge.RIGHT.getCoordinate();
        float b = CropEdge.BOTTOM.getCoordinate();

        // On a tie, LEFT and TOP win.
        CropEdge nearX = Math.abs(x - l) <= Math.abs(x - r) ? CropEdge.LEFT : CropEdge.RIGHT;
        CropEdge nearY = Math.abs(y - t) <= Math.abs(y - b) ? CropEdge.TOP : CropEdge.BOTTOM;
        float dx = Math.abs(x - nearX.getCoordinate());
        float dy = Math.abs(y - nearY.getCoordinate());
        // An edge counts only alongside its span; beyond it only the corner test can pick it.
        boolean byX = dx <= touchRadius && y >= t && y <= b;
        boolean byY = dy <= touchRadius && x >= l && x <= r;

        // Corners are tested first, so they win where an edge handle would also match.
        if (Math.hypot(dx, dy) <= touchRadius) {
            pressedX = nearX;
            pressedY = nearY;
        } else if (byX && (!byY || dx <= dy)) {
            pressedX = nearX;
            pressedY = null;
        } else if (byY) {
            pressedX = null;
            pressedY = nearY;
        } else if (x >= l && x <= r && y >= t && y <= b) {
            pressedX = null;
            pressedY = null;
        } else {
            return false;
        }

        offsetX = (pressedX != null ? pressedX : CropEdge.LEFT).getCoordinate() - x;
        offsetY = (pressedY != null ? pressedY : CropEdge.TOP).getCoordinate() - y;
        return true;
    }

    /** Takes the pressed edges, or LEFT and TOP when the window moves, towards (x, y). */
    private void drag(float x, float y) {
        Rect b = bitmapRect;

        if (pressedX == null && pressedY == null) {
            // Keeps the size, stopping at the bitmap rect's bounds.
            float width = CropEdge.RIGHT.getCoordinate() - CropEdge.LEFT.getCoordinate();
            float height = CropEdge.BOTTOM.getCoordinate() - CropEdge.TOP.getCoordinate();
            // If the window is wider than the rect, the max wins and the window starts at b.left.
            x = Math.max(b.left, Math.min(x, b.right - width));
            y = Math.max(b.top, Math.min(y, b.bottom - height));
            place(CropEdge.LEFT, CropEdge.RIGHT, x, x + width, b.left, b.right);
            place(CropEdge.TOP, CropEdge.BOTTOM, y, y + height, b.top, b.bottom);
        } else if (fixedAspectRatio) {
            dragFixed(x, y);
        } else {
            if (pressedX != null) {
                dragEdge(CropEdge.LEFT, CropEdge.RIGHT, pressedX, x, minWidth(), b.left, b.right);
            }
            if (pressedY != null) {
                dragEdge(CropEdge.TOP, CropEdge.BOTTOM, pressedY, y, minHeight(), b.top, b.bottom);
            }
        }
    }

    /** Moves one edge of the lo/hi pair to pos, within [min, max] and minLength from the other. */
    private static void dragEdge(CropEdge lo, CropEdge hi, CropEdge edge, float pos,
            float minLength, int min, int max) {
        if (edge == lo) {
            // The bound is applied last, so it beats minLength when both cannot hold and the
            // window gets narrower than minLength.
            lo.setCoordinate(Math.max(min, Math.min(pos, hi.getCoordinate() - minLength)));
        } else {
            hi.setCoordinate(Math.min(max, Math.max(pos, lo.getCoordinate() + minLength)));
        }
    }

    /**
     * Drags with a fixed aspect ratio. The size comes from the dragged edges, anchored at the
     * opposite edges; a dimension with no dragged edge stays centred.
     */
    private void dragFixed(float x, float y) {
        Rect b = bitmapRect;
        float ratio = (float) aspectRatioX / aspectRatioY;
        float l = CropEdge.LEFT.getCoordinate();
        float t = CropEdge.TOP.getCoordinate();
        float r = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();
        float cx = (l + r) / 2;
        float cy = (t + bottom) / 2;

        // Negative once the finger crosses the opposite edge; the minimum clamp below lifts it
        // back.
        float width = pressedX == CropEdge.LEFT ? r - x : x - l;
        float maxWidth = pressedX == CropEdge.LEFT ? r - b.left
                : pressedX == CropEdge.RIGHT ? b.right - l
                : 2 * Math.min(cx - b.left, b.right - cx);
        float height = pressedY == CropEdge.TOP ? bottom - y : y - t;
        float maxHeight = pressedY == CropEdge.TOP ? bottom - b.top
                : pressedY == CropEdge.BOTTOM ? b.bottom - t
                : 2 * Math.min(cy - b.top, b.bottom - cy);

        // The sizes are compared as widths; a corner drag takes the larger of the two.
        float w = pressedX == null ? height * ratio
                : pressedY == null ? width : Math.max(width, height * ratio);
        // At 16:9 with minSize 80, the minimum width is max(80, 142.2) = 142.2, which gives h =
        // 80.
        w = Math.max(w, Math.max(minWidth(), minHeight() * ratio));
        // Applied after the minimum, so the bounds win when the rect is too small for both.
        w = Math.min(w, Math.min(maxWidth, maxHeight * ratio));
        // h comes from w, so the ratio holds exactly before snapping.
        float h = w / ratio;

        if (pressedX == CropEdge.LEFT) {
            place(CropEdge.LEFT, CropEdge.RIGHT, r - w, r, b.left, b.right);
        } else if (pressedX == CropEdge.RIGHT) {
            place(CropEdge.LEFT, CropEdge.RIGHT, l, l + w, b.left, b.right);
        } else {
            place(CropEdge.LEFT, CropEdge.RIGHT, cx - w / 2, cx + w / 2, b.left, b.right);
        }
        if (pressedY == CropEdge.TOP) {
            place(CropEdge.TOP, CropEdge.BOTTOM, bottom - h, bottom, b.top, b.bottom);
        } else if (pressedY == CropEdge.BOTTOM) {
            place(CropEdge.TOP, CropEdge.BOTTOM, t, t + h, b.top, b.bottom);
        } else {
            place(CropEdge.TOP, CropEdge.BOTTOM, cy - h / 2, cy + h / 2, b.top, b.bottom);
        }
    }

    /** Sets a lo/hi edge pair, putting a value within SNAP of (or past) a bound on the bound. */
    private static void place(CropEdge lo, CropEdge hi, float loValue, float hiValue, int min,
            int max) {
        lo.setCoordinate(loValue < min + SNAP ? min : loValue);
        hi.setCoordinate(hiValue > max - SNAP ? max : hiValue);
    }

    /** The minimum window size, or less when the bitmap rect itself is smaller. */
    private float minWidth() {
        // Only reached while bitmapRect is non-null and non-empty.
        return Math.min(minSize, bitmapRect.width());
    }

    private float minHeight() {
        return Math.min(minSize, bitmapRect.height());
    }
}
