/*
 * Drives the video list activity under Robolectric against videos placed in the media store
 * through Host, and checks row order, ad-row placement and which path a tap hands to the crop
 * screen. Each test seeds files first, then opens the activity with open(), then reads or taps
 * rows by adapter position. tappedPath takes the next started intent off the queue, so the checks
 * that nothing started rely on earlier intents having already been taken.
 */
package com.elnevan.cropeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    /** count empty videos in the media store, the newest last. */
    private static List<File> videos(int count) throws Exception {
        List<File> files = Host.emptyVideos(new File(Host.storage(), "DCIM"), count);
        Host.addToMediaStore(files);
        return files;
    }

    private static VideoList open() throws InterruptedException {
        VideoList activity = Robolectric.buildActivity(VideoList.class).setup().get();
        Host.settle(300);
        return activity;
    }

    /**
     * Taps one row and returns the "videoPath" extra of the intent it started, failing unless that
     * intent targets VideoCropActivity.
     */
    private static String tappedPath(VideoList activity, int position) throws InterruptedException {
        Host.tapRow(activity.findViewById(R.id.recyclerView), position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoCropActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("videoPath");
    }

    @Test
    public void tapOnMadeVideoOpensCropScreenForIt() throws Exception {
        File dir = new File(Host.storage(), "Movies");
        File older = Host.makeVideo(dir, "older.mp4", "320x240", 1);
        File newer = Host.makeVideo(dir, "newer.mp4", "320x240", 1);
        // Backdates the older file a minute behind the newer one so the newest-first order is
        // fixed: newer at row 0, older at row 1.
        older.setLastModified(newer.lastModified() - 60_000);
        Host.addToMediaStore(Arrays.asList(older, newer));

        VideoList activity = open();

        assertEquals(newer.getAbsolutePath(), tappedPath(activity, 0));
        assertEquals(older.getAbsolutePath(), tappedPath(activity, 1));
    }

    @Test
    public void noVideosShowsTheEmptyText() throws Exception {
        videos(0);
        assertEquals(View.VISIBLE, open().findViewById(R.id.text).getVisibility());
    }

    @Test
    public void adSlotsGoEverySeventhRowWhereTheAdapterExpectsThem() throws Exception {
        // Each entry is a video count followed by the expected ad rows; {13, 6, 13} means 13
        // videos fill rows 0-5, 7-12 and 14 around ads at 6 and 13, giving 15 items. An ad row
        // appears only when a video follows it, so 6 videos get no ad at row 6 and 12 videos get
        // none at row 13.
        int[][] slotsBySize = {{5}, {6}, {7, 6}, {12, 6}, {13, 6, 13}, {19, 6, 13, 20}, {30, 6, 13, 20, 27}};
        for (int[] expected : slotsBySize) {
            videos(expected[0]);
            RecyclerView list = open().findViewById(R.id.recyclerView);
            RecyclerView.Adapter<?> adapter = list.getAdapter();
            // Item count is the videos plus the ads, which are the entries after the first.
            assertEquals(expected[0] + expected.length - 1, adapter.getItemCount());
            List<Integer> adRows = new ArrayList<>();
            for (int position = 0; position < adapter.getItemCount(); position++) {
                // View type 1 marks an ad row.
                if (adapter.getItemViewType(position) == 1) adRows.add(position);
            }
            assertEquals("videos: " + expected[0], Arrays.toString(Arrays.copyOfRange(expected, 1, expected.length)),
                    adRows.toString());
        }
    }

    @Test
    public void onlineTapsSkipAdRowsAndAdRowsDoNothing() throws Exception {
        List<File> files = videos(15);
        VideoList activity = open();
        // Newest first: row 7 follows the ad at 6 and is the 7th newest video, row 14 the 13th.
        assertEquals(files.get(14 - 6).getAbsolutePath(), tappedPath(activity, 7));
        assertEquals(files.get(14 - 12).getAbsolutePath(), tappedPath(activity, 14));

        Host.tapRow(activity.findViewById(R.id.recyclerView), 13);
        // Row 13 is an ad, and null here also shows the two earlier taps left no extra intent
        // queued.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineListTakesTapsAfterOneSecond() throws Exception {
        List<File> files = videos(3);
        Host.setOnline(false);
        VideoList activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Offline, the list uses LinearVideoAdapter.
        assertEquals(LinearVideoAdapter.class, list.getAdapter().getClass());

        Host.tapRow(list, 0);
        // A tap right after opening starts nothing; only after the wait below does row 1, the
        // second newest of three, open files.get(1).
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        Host.settle(1000);
        assertEquals(files.get(1).getAbsolutePath(), tappedPath(activity, 1));
    }
}
