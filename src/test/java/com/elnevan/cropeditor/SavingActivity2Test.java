/*
 * Tests the saving screen, which runs ffmpeg on the clip range and crop rectangle passed as
 * extras. Each test builds the activity with those extras, then polls with settleUntilDone until
 * the run either starts an activity or shows a toast. Success starts SharingActivity on a new file
 * in VideoCropEditor; failure toasts "Fail " and leaves that folder empty. The ffmpeg path
 * property that one test sets is cleared after every test.
 */
package com.elnevan.cropeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.elnevan.cropeditor.ffmpeg.FfmpegWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SavingActivity2Test {

    @After
    public void clearFfmpegPath() {
        // Without this, the nonexistent ffmpeg path set by one test would carry into the tests run
        // after it.
        System.clearProperty(FfmpegWrapper.PATH_PROPERTY);
    }

    /** Opens the saving screen as the crop screen does for a 2 s clip cropped to width x height at 40,30. */
    private static SavingActivity2 save(File video, int width, int height) {
        // right and bottom carry the crop's width and height, not edge coordinates; min and max
        // are seconds as strings, and gap is the same 2 s in milliseconds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavingActivity2.class)
                .putExtra("videopath", video.getAbsolutePath()).putExtra("min", "0")
                .putExtra("max", "2.000").putExtra("gap", 2000)
                .putExtra("cropRect.left", 40).putExtra("cropRect.top", 30)
                .putExtra("cropRect.right", width).putExtra("cropRect.bottom", height);
        return Robolectric.buildActivity(SavingActivity2.class, intent).setup().get();
    }

    /** Settles until ffmpeg's run ends in a started activity (returned) or a toast, at most 30 s. */
    private static Intent settleUntilDone(SavingActivity2 activity) throws InterruptedException {
        // 300 rounds of 100 ms bound the wait at 30 s. The loop returns on the first round with
        // either outcome, so a null result means a toast came and no activity started.
        for (int i = 0; i < 300; i++) {
            Host.settle(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || ShadowToast.getLatestToast() != null) return next;
        }
        throw new AssertionError("ffmpeg did not finish in 30 s");
    }

    @Test
    public void cropIsSavedScannedAndOpenedInSharing() throws Exception {
        // makeVideo renders at 10 fps, so this 2 s clip has 20 frames.
        File video = Host.makeVideo(new File(Host.storage(), "Movies"), "clip.mp4", "320x240", 2);
        SavingActivity2 activity = save(video, 160, 120);

        Intent sharing = settleUntilDone(activity);
        assertEquals(SharingActivity.class.getName(), sharing.getComponent().getClassName());
        File saved = new File(sharing.getStringExtra("path"));
        assertEquals(new File(Host.storage(), "VideoCropEditor"), saved.getParentFile());
        assertTrue(saved.getName(), saved.getName().matches("video_crop_\\d+\\.mp4"));
        // With csv=p=0, ffprobe prints only "width,height", so the saved stream must be exactly
        // the requested 160x120.
        assertEquals(Collections.singletonList("160,120"), Host.run("ffprobe", "-v", "error", "-select_streams",
                "v:0", "-show_entries", "stream=width,height", "-of", "csv=p=0", saved.getPath()));
        // The saved file must also have been handed to the media scanner, so it shows up in the
        // media store.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        // ffmpeg's last report is time=00:00:01.90 (the 20th frame at 10 fps) of the 2 s clip.
        String percent = ((TextView) activity.findViewById(R.id.loadpercent)).getText().toString();
        // Expected text is "Streaming Video..." then a percentage with two decimals. A last report
        // of 1.90 s of 2 s is 95 %, and the 5-point tolerance allows a slightly different final
        // report.
        Matcher m = Pattern.compile("Streaming Video\\.\\.\\. +(\\d+\\.\\d\\d) %").matcher(percent);
        assertTrue(percent, m.matches());
        assertEquals(95.0, Double.parseDouble(m.group(1)), 5.0);
    }

    @Test
    public void failedRunDeletesItsPartialFileAndToastsFail() throws Exception {
        // ffmpeg creates the output file, then fails on a crop larger than the video.
        File video = Host.makeVideo(new File(Host.storage(), "Movies"), "clip.mp4", "320x240", 2);
        // A 400x300 crop at 40,30 reaches beyond the 320x240 frame, which makes the ffmpeg run
        // fail.
        SavingActivity2 activity = save(video, 400, 300);

        assertNull(settleUntilDone(activity));
        assertEquals("Fail ", ShadowToast.getTextOfLatestToast());
        // An empty listing shows that the partial output ffmpeg created was deleted.
        assertArrayEquals(new String[0], new File(Host.storage(), "VideoCropEditor").list());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveStartedWhileAnotherRunsToastsFail() throws Exception {
        // The first run waits on a pipe for its input until the second save has started.
        File pipe = new File(Host.storage(), "pipe.mp4");
        // Opening a fifo for reading blocks until a writer opens it, so the first run stays busy
        // for as long as the test leaves the pipe alone.
        Host.run("mkfifo", pipe.getPath());
        SavingActivity2 first = save(pipe, 160, 120);
        // This second save starts while the first is still running, and it toasts "Fail " straight
        // away.
        save(Host.makeVideo(new File(Host.storage(), "Movies"), "clip.mp4", "320x240", 2), 160, 120);
        assertEquals("Fail ", ShadowToast.getTextOfLatestToast());

        // Clearing toasts lets settleUntilDone notice the first run's own outcome instead of the
        // second save's toast.
        ShadowToast.reset();
        // Opening and closing the pipe for writing gives the first run an empty input and unblocks
        // it.
        new FileOutputStream(pipe).close();
        settleUntilDone(first);
    }

    @Test
    public void noFfmpegShowsNotSupportedAndOkFinishes() throws Exception {
        // Pointing the path property at a file that does not exist makes ffmpeg unavailable.
        System.setProperty(FfmpegWrapper.PATH_PROPERTY, "/nonexistent/ffmpeg");
        SavingActivity2 activity = save(new File(Host.storage(), "Movies/clip.mp4"), 160, 120);
        settleUntilDone(activity);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ns), shadowOf(dialog).getTitle().toString());
        // Pressing OK on the not-supported dialog must finish the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(50);
        assertTrue(activity.isFinishing());
    }
}
