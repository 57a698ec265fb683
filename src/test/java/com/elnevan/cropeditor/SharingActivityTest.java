/*
 * Tests the screen that plays a saved crop and shares it. Before each test it clears
 * FileProvider's cached roots, makes a one-second video in VideoCropEditor and starts
 * SharingActivity on its path. The controller is kept so a test can pause the activity. Share
 * tests click a button and read the intent it starts once the button's animation has ended; player
 * tests check the play buttons and the seek bar against the VideoView.
 */
package com.elnevan.cropeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SharingActivityTest {

    private File video;
    private ActivityController<SharingActivity> controller;
    private SharingActivity activity;

    @Before
    public void open() throws Exception {
        // FileProvider caches its roots statically; each test has its own external storage dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Made after the cache is cleared, so the FileProvider URI is built from this test's
        // storage directory.
        video = Host.makeVideo(new File(Host.storage(), "VideoCropEditor"), "crop.mp4", "320x240", 1);
        controller = Robolectric.buildActivity(SharingActivity.class,
                new Intent().putExtra("path", video.getAbsolutePath())).setup();
        activity = controller.get();
    }

    /** Clicks a share button; the share runs when its 300 ms bounce animation ends. */
    private Intent share(int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        // 500 ms outlasts the 300 ms animation, so the share has run before the started intent is
        // read.
        Host.settle(500);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int icon(ImageView view) {
        // Icons are compared by the resource id each drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void whatsAppSharesTheVideoThroughTheFileProvider() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Registering a package under this name makes WhatsApp appear installed; no other test
        // installs one.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        Intent intent = share(R.id.wp);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals("video/*", intent.getType());
        // The stream must be the content URI for the same file under the app's provider authority,
        // not a file path.
        assertEquals(FileProvider.getUriForFile(activity, "com.elnevan.cropeditor.fileprovider", video),
                intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void missingAppShowsToastAndSharesNothing() throws Exception {
        // No Facebook package is installed here, so the click must start nothing and only show the
        // toast.
        assertNull(share(R.id.fb));
        assertEquals("Facebook is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOpensAChooserForTheVideo() throws Exception {
        Intent chooser = share(R.id.more);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT; its type is checked there.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
    }

    @Test
    public void bigPlayButtonRestartsPlaybackAfterPause() {
        VideoView player = activity.findViewById(R.id.vedioplay);
        View play = activity.findViewById(R.id.playbutton);
        // Pausing the activity through its lifecycle is expected to stop playback and show the big
        // play button.
        controller.pause();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertFalse(player.isPlaying());

        play.performClick();
        assertEquals(View.INVISIBLE, play.getVisibility());
        assertTrue(player.isPlaying());
    }

    @Test
    public void smallButtonTogglesPauseAndPlayAndTheSeekBarFollowsAgain() throws Exception {
        VideoView player = activity.findViewById(R.id.vedioplay);
        ImageView small = activity.findViewById(R.id.smallplay);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // After setup the player is already playing, so the first click of the small button pauses
        // it.
        assertTrue(player.isPlaying());

        small.performClick();
        assertFalse(player.isPlaying());
        // The icon shows the next action: ic_pllay while paused, ic_pause while playing.
        assertEquals(R.drawable.ic_pllay, icon(small));

        small.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(small));
        // Robolectric's VideoView does not play on its own, so playback is moved on by hand.
        player.seekTo(60);
        // 400 ms gives the screen time to copy the player's position into the seek bar.
        Host.settle(400);
        assertEquals(60, seekBar.getProgress());
    }
}
