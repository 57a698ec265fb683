package com.elnevan.cropeditor.ffmpeg;

/** Called on the main thread when the ffmpeg binary was found but does not run. */
public interface FfmpegLoadListener {
    /**
     * Not called when no binary is found; loadBinary throws instead.
     */
    void onFailure();
}
