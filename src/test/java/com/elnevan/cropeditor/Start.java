package com.elnevan.cropeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host, Robolectric: `mvn -q test -Dtest=Start -Dvideos=FOLDER`. The folder's
 * videos go onto the device, then VideoList and MyVideos open as a launcher opens them, and a PNG
 * of each screen is written under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // With no -Dvideos the current directory is used.
        File folder = new File(System.getProperty("videos", "."));
        File movies = new File(Host.storage(), "Movies");
        movies.mkdirs();
        List<File> videos = new ArrayList<>();
        File[] files = folder.listFiles();
        // listFiles returns null for a missing folder. The run then goes on with no videos.
        for (File file : files == null ? new File[0] : files) {
            // The extension match ignores case, so CLIP.MP4 counts.
            if (file.isFile() && file.getName().matches("(?i).*\\.(mp4|mkv|webm|3gp|mov|avi)")) {
                File copy = new File(movies, file.getName());
                // The copy lives on the device's storage, so the listed paths are paths the app
                // can open.
                Files.copy(file.toPath(), copy.toPath());
                try {
                    Host.addMetadata(copy);
                    videos.add(copy);
                } catch (IOException e) {
                    System.out.println("Skipped, ffprobe cannot read it: " + file);
                }
            }
        }
        System.out.println("Videos on the device: " + videos);
        // Listed only after every video's metadata is in place.
        Host.addToMediaStore(videos);

        // On Arm the native graphics runtime sometimes aborted on a worker thread while the lists
        // loaded ("Class not found: java/nio/FloatBuffer"). A pixel copy into a buffer here, on
        // this thread, sets up those classes before any worker needs them.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        screenshot(launch(VideoList.class), "VideoList.png");
        screenshot(launch(MyVideos.class), "MyVideos.png");
    }

    private static Activity launch(Class<? extends Activity> entry) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(entry, intent).setup().get();
        // 1.5 s lets the lists and their thumbnails load before the screenshot.
        Host.settle(1500);
        return activity;
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // At w360dp-h640dp-xhdpi, with xhdpi at 2x, the decor is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory, which is the project root under mvn.
        File png = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
