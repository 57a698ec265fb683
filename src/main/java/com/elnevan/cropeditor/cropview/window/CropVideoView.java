/*
 * Stacks an ExoPlayer PlayerView under a CropView, sizes itself to the video's upright aspect
 * ratio, and turns the crop window into a pixel rectangle in the video frame. setVideoSize should
 * be called before layout, since onSizeChanged and getCropRect both scale by the stored width,
 * height and rotation. The crop edges are read from the CropEdge constants, not from cropView.
 */
package com.elnevan.cropeditor.cropview.window;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.elnevan.cropeditor.R;
import com.elnevan.cropeditor.cropview.window.edge.CropEdge;

public class CropVideoView extends FrameLayout {

    private PlayerView playerView;
    private CropView cropView;

    private int videoWidth;
    private int videoHeight;
    private int rotation;

    private int guideType = 1;

    private boolean fixedAspectRatio = false;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    public CropVideoView(Context context) {
        super(context);

        initView(context);
    }

    public CropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults are 1, 1, false and 1.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropVideoView, 0, 0);
        try {
            guideType = a.getInteger(R.styleable.CropVideoView_guideType, 1);
            fixedAspectRatio = a.getBoolean(R.styleable.CropVideoView_fixedAspectRatio, false);
            aspectRatioX = a.getInteger(R.styleable.CropVideoView_aspectRatioX, 1);
            aspectRatioY = a.getInteger(R.styleable.CropVideoView_aspectRatioY, 1);
        } finally {
            a.recycle();
        }

        // initView runs after the attributes are read so that cropView.initialize gets the XML
        // values; the one-argument constructor passes the field defaults instead.
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_crop, this, true);

        playerView = view.findViewById(R.id.playerView);
        cropView = view.findViewById(R.id.cropView);

        cropView.initialize(guideType, fixedAspectRatio, aspectRatioX, aspectRatioY);
    }

    /**
     * Only the ratio is forwarded; whether it is enforced is set separately through
     * setFixedAspectRatio.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;

        cropView.setAspectRatioX(this.aspectRatioX);
        cropView.setAspectRatioY(this.aspectRatioY);
    }

    /**
     * Only stores the values; nothing is laid out again, so they take effect at the next size
     * change or getCropRect call.
     */
    public void setVideoSize(int width, int height, int rotation) {
        videoWidth = width;
        videoHeight = height;
        this.rotation = rotation;
    }

    public Rect getCropRect() {
        // Edges are in this view's pixels; each is scaled by video size over view size, in float
        // math truncated to int.
        float l = CropEdge.LEFT.getCoordinate();
        float t = CropEdge.TOP.getCoordinate();
        float r = CropEdge.RIGHT.getCoordinate();
        float b = CropEdge.BOTTOM.getCoordinate();

        Rect rect = new Rect();

        if (rotation == 90 || rotation == 270) {
            if (rotation == 90) {
                // With rotation 90 the view's vertical axis runs along the video's width,
                // reversed. Example: view 540x960, video 1920x1080, edges l 0, t 0, r 270, b 480
                // give left 960, right 1920, top 0, bottom 540. All four arguments of the set
                // below are read before it writes, yielding 0, 0, 540, 960: the upper left quarter
                // of the upright 1080x1920 frame.
                rect.left = videoWidth - (int) (b * videoWidth / getHeight());
                rect.right = videoWidth - (int) (t * videoWidth / getHeight());
                rect.top = (int) (l * videoHeight / getWidth());
                rect.bottom = (int) (r * videoHeight / getWidth());
            } else {
                rect.left = (int) (t * videoWidth / getHeight());
                rect.right = (int) (b * videoWidth / getHeight());
                rect.top = videoHeight - (int) (r * videoHeight / getWidth());
                rect.bottom = videoHeight - (int) (l * videoHeight / getWidth());
            }

            // ffmpeg crops the upright frame, so the origin is moved there too; right and bottom
            // hold the upright width and height.
            rect.set(rotation == 90 ? rect.top : videoHeight - rect.bottom,
                    rotation == 90 ? videoWidth - rect.right : rect.left,
                    rect.bottom - rect.top, rect.right - rect.left);
        } else {
            // Example without rotation: view 1080x607, video 1920x1080, l 108, r 540, t 0, b 607
            // give left 192, right 960, top 0, bottom 1080; the subtraction below then turns right
            // and bottom into width 768 and height 1080.
            rect.left = (int) (l * videoWidth / getWidth());
            rect.right = (int) (r * videoWidth / getWidth());
            rect.top = (int) (t * videoHeight / getHeight());
            rect.bottom = (int) (b * videoHeight / getHeight());

            rect.right -= rect.left;
            rect.bottom -= rect.top;
        }

        return rect;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The player is only detached from the view here, not released; it stays with whoever
        // passed it to setPlayer.
        playerView.setPlayer(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        ViewGroup.LayoutParams lp = getLayoutParams();

        // Fits the video's aspect ratio inside the given size. Example: view 1080x1920 with video
        // 1920x1080 gives a ratio of 1.78 above 0.56, so the result is 1080x607. A video turned
        // 90 or 270 degrees is shown upright, with its sides swapped.
        float videoRatio = rotation == 90 || rotation == 270 ? (float) videoHeight / videoWidth : (float) videoWidth / videoHeight;
        float viewRatio = (float) w / h;

        System.out.println("edddddww........" + videoWidth + " " + videoHeight + " " + w + " " + h);

        if (videoRatio > viewRatio) {
            lp.width = w;
            lp.height = (int) (w / videoRatio);
        } else {
            lp.width = (int) (videoRatio * h);
            lp.height = h;
        }

        System.out.println("edddddww........111" + lp.width + " " + lp.height + " " + videoWidth + " " + videoHeight);

        // The fitted size is applied to this view, the crop view's bounds become the whole fitted
        // area, and its crop window is reset, so an earlier crop does not survive a size change.
        setLayoutParams(lp);

        Rect rect = new Rect(0, 0, lp.width, lp.height);
        cropView.setBitmapRect(rect);
        cropView.resetCropWindow();
    }

    public void setFixedAspectRatio(boolean fixedAspecRatio) {
        cropView.setFixedAspectRatio(fixedAspecRatio);
    }

    public void setPlayer(SimpleExoPlayer player) {
        playerView.setPlayer(player);
        // The crop window is reset each time a player is attached.
        cropView.resetCropWindow();
    }
}
