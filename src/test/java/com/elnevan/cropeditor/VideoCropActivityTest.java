package com.elnevan.cropeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoCropActivityTest {

    /** Picks the video from VideoList, chooses 1:1 on the crop screen and saves; returns the save intent. */
    private static Intent saveSquare(File video) throws Exception {
        // The crop screen reads the video's size and rotation through the retriever, so these must
        // be set first.
        Host.addMetadata(video);
        Host.addToMediaStore(Collections.singletonList(video));
        VideoList list = Robolectric.buildActivity(VideoList.class).setup().get();
        Host.settle(300);
        Host.tapRow(list.findViewById(R.id.recyclerView), 0);
        // The tap on VideoList starts the crop screen, and this intent carries the video to it.
        Intent cropIntent = shadowOf(list).getNextStartedActivity();

        VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class, cropIntent).setup().get();
        Host.settle(300);
        // The crop view sizes itself to the video while being laid out; on a device the player's
        // first frame lays it out again, which Robolectric's player never renders.
        crop.findViewById(R.id.cropVideoView).requestLayout();
        Host.settle(100);
        Host.tapRow(crop.findViewById(R.id.ratioList), 1); // 1:1
        crop.findViewById(R.id.save).performClick();
        crop.finish();
        return shadowOf(crop).getNextStartedActivity();
    }

    private static void assertRect(Intent save, int left, int top, int width, int height) {
        // The default of -1 makes a missing extra fail the check.
        assertEquals(left, save.getIntExtra("cropRect.left", -1));
        assertEquals(top, save.getIntExtra("cropRect.top", -1));
        // These extras carry width and height. For the square at 40 the right edge would be 280,
        // but 240 is sent.
        assertEquals(width, save.getIntExtra("cropRect.right", -1));
        assertEquals(height, save.getIntExtra("cropRect.bottom", -1));
    }

    @Test
    public void savingAFixedRatioCropSendsItsRectAndTheClipLength() throws Exception {
        File video = Host.makeVideo(new File(Host.storage(), "Movies"), "clip.mp4", "320x240", 2);
        Intent save = saveSquare(video);
        assertEquals(SavingActivity2.class.getName(), save.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), save.getStringExtra("videopath"));
        assertEquals("0", save.getStringExtra("min"));
        assertEquals("2.000", save.getStringExtra("max"));
        assertEquals(2000, save.getIntExtra("gap", 0));
        // The largest centred square in 320x240.
        assertRect(save, 40, 0, 240, 240);
    }

    @Test
    public void aTurnedVideoIsCroppedInTheUprightFrameFfmpegFilters() throws Exception {
        File dir = new File(Host.storage(), "Movies");
        File stored = Host.makeVideo(dir, "stored.mp4", "320x240", 2);
        File video = new File(dir, "portrait.mp4");
        // Stream copy keeps the stored 320x240 frames and changes only the rotation tag.
        Host.run("ffmpeg", "-v", "error", "-y", "-i", stored.getPath(), "-c", "copy",
                "-metadata:s:v:0", "rotate=90", video.getPath());
        // Shown upright as 240x320, where the largest centred square starts 40 down.
        assertRect(saveSquare(video), 0, 40, 240, 240);
    }
}
