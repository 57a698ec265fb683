package com.elnevan.cropeditor.ffmpeg;

/** Callbacks for one ffmpeg command, delivered on the main thread. */
public interface FfmpegListener {
    /**
     * Posted before the process starts, even when ffmpeg cannot run.
     */
    void onStart();

    /** One line of ffmpeg output (stdout and stderr combined). */
    void onProgress(String message);

    /** Called with the full output when ffmpeg exits with status 0. */
    void onSuccess(String message);

    /** Called with the full output on a non-zero exit, or the error message if ffmpeg could not run. */
    void onFailure(String message);

    /**
     * Always posted last, after onSuccess or onFailure.
     */
    void onFinish();
}
