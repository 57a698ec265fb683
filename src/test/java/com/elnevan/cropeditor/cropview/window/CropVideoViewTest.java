/*
 * Checks that CropVideoView reports its crop window in video pixels while touches arrive in view
 * pixels, a factor of two in this fixture. It also checks that corner and centre drags keep a
 * fixed aspect ratio and stop at the video's edges. Each test starts from the full-frame window
 * set up in layOut.
 */
package com.elnevan.cropeditor.cropview.window;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elnevan.cropeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropVideoViewTest {

    private CropVideoView cropVideoView;
    private View cropView;

    /** A 640x480 video in a 320x240 view: one view pixel is two video pixels. */
    @Before
    public void layOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        cropVideoView = new CropVideoView(activity);
        cropVideoView.setVideoSize(640, 480, 0);
        activity.setContentView(cropVideoView, new FrameLayout.LayoutParams(320, 240));
        // Runs queued main-thread work so the view is laid out before any touch is sent.
        shadowOf(Looper.getMainLooper()).idle();
        cropView = cropVideoView.findViewById(R.id.cropView);
    }

    /**
     * Sends one down, move and up sequence, so each drag is a single gesture whose only move lands
     * on the end point.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void cornerDragGivesTheWindowInVideoPixels() {
        assertEquals(new Rect(0, 0, 640, 480), cropVideoView.getCropRect());

        // (320,240) is the window's bottom-right corner in view pixels; moving it to (160,120)
        // halves the window, which in video pixels is 320x240.
        drag(320, 240, 160, 120);

        // right and bottom hold the width and height.
        assertEquals(new Rect(0, 0, 320, 240), cropVideoView.getCropRect());
    }

    @Test
    public void fixedRatioStartsCentredAndStaysThroughADrag() {
        cropVideoView.setAspectRatio(1, 1);
        cropVideoView.setFixedAspectRatio(true);
        // A 1:1 window as tall as the 480-pixel video is 480 wide, centred at (640 - 480) / 2 =
        // 80.
        assertEquals(new Rect(80, 0, 480, 480), cropVideoView.getCropRect());

        // Pulls the bottom-right corner, at view (280,240), inward.
        drag(280, 240, 180, 150);

        Rect rect = cropVideoView.getCropRect();
        assertEquals(rect.right, rect.bottom);
        assertEquals(80, rect.left);
    }

    @Test
    public void dragsPastTheVideoStopAtItsEdges() {
        drag(320, 240, 160, 120);
        // (80,60) is the centre of the 160x120 view window, so this moves the whole window; it
        // stops with its far corner on the video's, leaving left 320 and top 240 with size
        // 320x240.
        drag(80, 60, 5000, 5000);
        assertEquals(new Rect(320, 240, 320, 240), cropVideoView.getCropRect());

        // (160,120) is now the window's top-left corner; pulling it far out grows the window back
        // to the full frame.
        drag(160, 120, -5000, -5000);
        assertEquals(new Rect(0, 0, 640, 480), cropVideoView.getCropRect());
    }
}
