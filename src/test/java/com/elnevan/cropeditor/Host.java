package com.elnevan.cropeditor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a device, shared by Start and the tests: mounted external storage, videos on
 * it, the media store listing them (column DATA), and MediaMetadataRetriever given each video's
 * width, height, rotation and duration as ffprobe reads them.
 */
final class Host {

    /**
     * Shared with MediaProvider, which reads it on every query, so a change here shows in the next
     * query without registering the provider again.
     */
    private static final List<String> MEDIA_STORE = new ArrayList<>();

    private Host() {
    }

    /** Mounts external storage and returns its root. */
    static File storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Environment.getExternalStorageDirectory();
    }

    /** Makes a test-pattern video with ffmpeg: size as WxH, length in seconds. */
    static File makeVideo(File dir, String name, String size, int seconds) throws Exception {
        dir.mkdirs();
        File video = new File(dir, name);
        // At rate=10 a 2 s clip has 20 frames. -y overwrites a video of the same name.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=10",
                "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", video.getPath());
        return video;
    }

    /** Empties dir and fills it with count empty .mp4 files, the newest last, a second apart. */
    static List<File> emptyVideos(File dir, int count) throws IOException {
        dir.mkdirs();
        // dir must be a directory by now, or listFiles returns null.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        List<File> files = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "video" + i + ".mp4");
            file.createNewFile();
            // Fixed times make the order depend only on the index: video0 gets 1_000_000_000_000
            // and video2 gets 1_000_000_002_000. A full second apart keeps them ordered where
            // mtimes are kept in whole seconds.
            file.setLastModified(1_000_000_000_000L + i * 1000L);
            files.add(file);
        }
        return files;
    }

    /** Makes the media store list these videos. */
    static void addToMediaStore(List<File> videos) {
        // Each call replaces the whole listing. It does not add to it.
        MEDIA_STORE.clear();
        for (File video : videos) {
            MEDIA_STORE.add(video.getAbsolutePath());
        }
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** ffprobe's width, height, rotation and duration of the video, as the retriever gives them. */
    static void addMetadata(File video) throws Exception {
        String path = video.getAbsolutePath();
        int rotation = 0;
        // With nw=1 every output line is a bare key=value, such as width=320. The split limit of 2
        // keeps any later '=' in the value.
        for (String line : run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:stream_side_data=rotation:format=duration", "-of", "default=nw=1", path)) {
            String[] pair = line.split("=", 2);
            switch (pair[0]) {
                case "width":
                    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, pair[1]);
                    break;
                case "height":
                    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, pair[1]);
                    break;
                case "rotation":
                    // The display matrix turns the other way from the retriever's clockwise degrees.
                    rotation = (360 - Integer.parseInt(pair[1])) % 360;
                    break;
                case "duration":
                    // "2.000000" seconds becomes "2000" ms.
                    String ms = String.valueOf(Math.round(Double.parseDouble(pair[1]) * 1000));
                    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
                    break;
            }
        }
        // Set even when ffprobe reports no rotation, so every video has the key, with 0 as the
        // default.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
    }

    /**
     * Only going offline is acted on. Passing true leaves the shadow's default network as it is.
     */
    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /**
     * Lets millis pass, on the clock and for background work (AsyncTask, ffmpeg), running what is
     * posted to the main thread meanwhile.
     */
    static void settle(long millis) throws InterruptedException {
        // Each round advances the main looper's clock 20 ms and sleeps 20 ms of real time, so
        // threads and processes outside the looper get real time to run. At least one round runs
        // even when millis is 0.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // Runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row at position as a finger would: scrolled into view, then down and up. */
    static void tapRow(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        settle(50);
        // The row is null until a layout pass places it, which is why the settle above comes
        // first.
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row's left and top are relative to the list, so this is the row's centre in the
        // list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, well short of a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Past the double-tap timeout, so that a next tap is a single tap again.
        settle(350);
    }

    static List<String> run(String... command) throws IOException, InterruptedException {
        // stderr is merged into the output so a failure message carries the tool's own errors. All
        // output is read before waitFor, so the child never blocks on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        }
        // A non-zero exit becomes an IOException. Start relies on this to skip files ffprobe
        // cannot read.
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed: " + lines);
        }
        return lines;
    }

    /** The device's media store: one row per video, column DATA. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sort order are ignored. The cursor always has the single
            // DATA column, in MEDIA_STORE order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.VideoColumns.DATA});
            for (String path : MEDIA_STORE) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
