/*
 * Reads the video's width, height, rotation and duration from its metadata, sizes the crop view
 * from them, then plays the file on a looping ExoPlayer shown in that view. A horizontal list
 * switches the crop window between a free window and fixed ratios. The save button builds the
 * SavingActivity2 intent from the crop rect as it stands when tapped. The player is built in
 * onCreate and released in onDestroy.
 */
package com.elnevan.cropeditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnevan.cropeditor.cropview.window.CropVideoView;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Plays one video under the crop window, lets the user pick an aspect ratio, and hands the crop
 * to SavingActivity2. The whole clip is cropped: min is always the start and max its length.
 */
public class VideoCropActivity extends AppCompatActivity {

    /**
     * Extra keys written by createIntent; onCreate reads the path back with the same key.
     */
    private static final String EXTRA_VIDEO_PATH = "videoPath";
    private static final String EXTRA_THEME_NAME = "themeName";

    // One icon per ratio, in the order of R.array.ratio_names; {0, 0} is the free window.
    private static final int[] RATIO_ICONS = {R.drawable.ratio_free, R.drawable.ratio_1_1,
            R.drawable.ratio_4_3, R.drawable.ratio_16_9, R.drawable.ratio_9_16};
    /**
     * Indexed directly by the clicked list position, so it must keep the same length and order as
     * RATIO_ICONS and the names array; position 3, for example, gives {16, 9}.
     */
    private static final int[][] RATIOS = {{0, 0}, {1, 1}, {4, 3}, {16, 9}, {9, 16}};

    private CropVideoView cropVideoView;
    private SimpleExoPlayer player;
    private String videoPath;
    /**
     * Length in milliseconds from the metadata, or 0 when that key is absent; createSaveIntent
     * turns it into max and gap.
     */
    private int durationMs;

    public static Intent createIntent(Context context, String videoPath, String themeName) {
        Intent intent = new Intent(context, VideoCropActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_THEME_NAME, themeName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_crop);
        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        cropVideoView = findViewById(R.id.cropVideoView);

        // The view sizes itself from the video's size, so it is set before the first layout.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        int width = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        int height = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        int rotation = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        durationMs = readInt(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
        // release() declares IOException, so it must be caught; a failure is only printed and
        // setup goes on.
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cropVideoView.setVideoSize(width, height, rotation);

        player = new SimpleExoPlayer.Builder(this).build();
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(videoPath))));
        // REPEAT_MODE_ALL loops the single clip; prepare() starts loading, and
        // setPlayWhenReady(true) starts playback once it is ready.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.prepare();
        player.setPlayWhenReady(true);
        cropVideoView.setPlayer(player);

        RecyclerView ratioList = findViewById(R.id.ratioList);
        ratioList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ratioList.setAdapter(new ThemeAdapter(this, RATIO_ICONS, getResources().getStringArray(R.array.ratio_names)));
        ratioList.addOnItemTouchListener(new RecyclerClickListener(this, new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int[] ratio = RATIOS[position];
                // A zero width marks the free entry: only the fixed flag is cleared, and the last
                // ratio passed to the view is left as it was.
                if (ratio[0] == 0) {
                    cropVideoView.setFixedAspectRatio(false);
                } else {
                    // For a fixed entry the ratio is set before the flag; {4, 3} gives
                    // setAspectRatio(4, 3), then setFixedAspectRatio(true).
                    cropVideoView.setAspectRatio(ratio[0], ratio[1]);
                    cropVideoView.setFixedAspectRatio(true);
                }
            }
        }));

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built on each tap, so it carries the crop rect as the window
                // stands at that moment.
                startActivity(createSaveIntent());
            }
        });
    }

    /** Carries exactly the extras SavingActivity2 reads; right and bottom are width and height. */
    private Intent createSaveIntent() {
        Rect cropRect = cropVideoView.getCropRect();
        Intent intent = new Intent(this, SavingActivity2.class);
        intent.putExtra("videopath", videoPath);
        intent.putExtra("min", "0");
        // ffmpeg's -t takes the length in seconds.
        intent.putExtra("max", String.format(Locale.US, "%.3f", durationMs / 1000.0));
        // Unlike min and max, which are strings, gap is the raw int millisecond count. Max above
        // uses Locale.US, so 12345 ms is written "12.345" with a dot in any locale, and a missing
        // duration gives "0.000".
        intent.putExtra("gap", durationMs);
        intent.putExtra("cropRect.left", cropRect.left);
        intent.putExtra("cropRect.top", cropRect.top);
        intent.putExtra("cropRect.right", cropRect.right);
        intent.putExtra("cropRect.bottom", cropRect.bottom);
        return intent;
    }

    /**
     * Returns 0 when the key is missing; a value that is not a plain integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    private static int readInt(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player built in onCreate along with the activity.
        player.release();
    }
}
