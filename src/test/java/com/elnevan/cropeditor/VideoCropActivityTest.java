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

    @Test
    public void savingAFixedRatioCropSendsItsRectAndTheClipLength() throws Exception {
        File video = Host.makeVideo(new File(Host.storage(), "Movies"), "clip.mp4", "320x240", 2);
        Host.addMetadata(video);
        Host.addToMediaStore(Collections.singletonList(video));
        VideoList list = Robolectric.buildActivity(VideoList.class).setup().get();
        Host.settle(300);
        Host.tapRow(list.findViewById(R.id.recyclerView), 0);
        Intent cropIntent = shadowOf(list).getNextStartedActivity();

        VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class, cropIntent).setup().get();
        Host.settle(300);
        // The crop view sizes itself to the video while being laid out; on a device the player's
        // first frame lays it out again, which Robolectric's player never renders.
        crop.findViewById(R.id.cropVideoView).requestLayout();
        Host.settle(100);
        Host.tapRow(crop.findViewById(R.id.ratioList), 1); // 1:1
        crop.findViewById(R.id.save).performClick();

        Intent save = shadowOf(crop).getNextStartedActivity();
        assertEquals(SavingActivity2.class.getName(), save.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), save.getStringExtra("videopath"));
        assertEquals("0", save.getStringExtra("min"));
        assertEquals("2.000", save.getStringExtra("max"));
        assertEquals(2000, save.getIntExtra("gap", 0));
        // The largest centred square in 320x240.
        assertEquals(40, save.getIntExtra("cropRect.left", -1));
        assertEquals(0, save.getIntExtra("cropRect.top", -1));
        assertEquals(240, save.getIntExtra("cropRect.right", -1));
        assertEquals(240, save.getIntExtra("cropRect.bottom", -1));
        crop.finish();
    }
}
