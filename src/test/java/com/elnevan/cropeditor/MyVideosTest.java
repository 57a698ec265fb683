/*
 * Tests the saved-videos screen against files placed in the VideoCropEditor folder of mounted
 * external storage. Each test fills that folder, opens MyVideos and lets its loading settle, then
 * taps rows and reads the SharingActivity intent that a tap starts. Rows list videos newest first.
 * Online, ad rows are interleaved at the positions the adapter reports as view type 1; offline,
 * the list uses GridVideoAdapter. A folder without .mp4 files leads to a toast instead of rows.
 */
package com.elnevan.cropeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    /**
     * Host.storage() also mounts external storage, so every helper that reaches the folder through
     * this method mounts it first.
     */
    private static File folder() {
        return new File(Host.storage(), "VideoCropEditor");
    }

    private static List<File> videos(int count) throws Exception {
        // emptyVideos deletes what the folder held, so each call, including each pass of the
        // ad-slot loop, starts from exactly count files whose modification times rise with their
        // index.
        return Host.emptyVideos(folder(), count);
    }

    private static MyVideos open() throws InterruptedException {
        MyVideos activity = Robolectric.buildActivity(MyVideos.class).setup().get();
        // 300 ms of settling lets the background listing and its main-thread posts finish before
        // any row is read.
        Host.settle(300);
        return activity;
    }

    /**
     * Returns the path a tap opens, failing unless the tap started SharingActivity with showing
     * set to true; if nothing was started, the intent is null and reading its component throws.
     */
    private static String tappedPath(MyVideos activity, int position) throws InterruptedException {
        Host.tapRow(activity.findViewById(R.id.recyclerView), position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("showing", false));
        return intent.getStringExtra("path");
    }

    @Test
    public void tapOnMadeVideoOpensSharingScreenForIt() throws Exception {
        File older = Host.makeVideo(folder(), "older.mp4", "320x240", 1);
        File newer = Host.makeVideo(folder(), "newer.mp4", "320x240", 1);
        // Both files are made moments apart, so the older one is moved a minute back to fix the
        // order: row 0 is newer, row 1 older.
        older.setLastModified(newer.lastModified() - 60_000);
        MyVideos activity = open();
        assertEquals(newer.getAbsolutePath(), tappedPath(activity, 0));
        assertEquals(older.getAbsolutePath(), tappedPath(activity, 1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void adSlotsGoEveryFifthRowWhereTheAdapterExpectsThem() throws Exception {
        // {videos, ad rows set_time_ad inserts...}
        int[][] slotsBySize = {{3}, {4}, {5, 4}, {8, 4}, {12, 4, 9}, {20, 4, 9, 14, 19}};
        for (int[] expected : slotsBySize) {
            List<File> files = videos(expected[0]);
            RecyclerView list = open().findViewById(R.id.recyclerView);
            RecyclerView.Adapter adapter = list.getAdapter();
            // Worked case {12, 4, 9}: 12 videos plus 2 ad rows give 14 items, which is 12 + 3 - 1.
            assertEquals(expected[0] + expected.length - 1, adapter.getItemCount());
            // Binding throws where the adapter's row type disagrees with set_time_ad's slots.
            List<Integer> adRows = new ArrayList<>();
            int shown = 0;
            for (int row = 0; row < adapter.getItemCount(); row++) {
                int type = adapter.getItemViewType(row);
                // Rows are created and bound straight through the adapter instead of being laid
                // out, so every position is checked, including those off screen.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, type);
                adapter.bindViewHolder(holder, row);
                // shown counts video rows so far; the last file is the newest, so the k-th video
                // row must show files[size - 1 - k].
                if (type == 1) adRows.add(row);
                else assertEquals(files.get(files.size() - 1 - shown++).getName(),
                        ((TextView) holder.itemView.findViewById(R.id.vname)).getText().toString());
            }
            // The message names the video count, so a failure shows which list size broke.
            assertEquals("videos: " + expected[0], Arrays.toString(Arrays.copyOfRange(expected, 1, expected.length)),
                    adRows.toString());
        }
    }

    @Test
    public void onlineTapsSkipAdRowsAndAdRowsDoNothing() throws Exception {
        List<File> files = videos(12);
        MyVideos activity = open();
        // Newest first, ads at rows 4 and 9: row 5 is the 5th newest video, row 13 the 12th.
        assertEquals(files.get(11 - 4).getAbsolutePath(), tappedPath(activity, 5));
        assertEquals(files.get(0).getAbsolutePath(), tappedPath(activity, 13));

        // getNextStartedActivity consumes each intent it returns, so the two earlier taps' intents
        // are gone and null here means the ad-row taps started nothing.
        Host.tapRow(activity.findViewById(R.id.recyclerView), 4);
        Host.tapRow(activity.findViewById(R.id.recyclerView), 9);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineGridOpensTheTappedVideo() throws Exception {
        List<File> files = videos(3);
        // The active network is cleared before the screen opens, and the test expects
        // GridVideoAdapter with no ad rows, so position 1 of three is files[1], the second newest.
        Host.setOnline(false);
        MyVideos activity = open();
        assertEquals(GridVideoAdapter.class, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getClass());
        assertEquals(files.get(1).getAbsolutePath(), tappedPath(activity, 1));
    }

    @Test
    public void noMp4FilesShowsNoSavedVideosToast() throws Exception {
        // The .txt file checks that files other than .mp4 do not count as saved videos.
        videos(0);
        new File(folder(), "notes.txt").createNewFile();
        open();
        assertEquals("No Saved Videos", ShadowToast.getTextOfLatestToast());
    }
}
