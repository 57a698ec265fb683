package com.elnevan.cropeditor.ffmpeg.exceptions;

/** Thrown when a command cannot be started: one is already running, or the args are empty. */
public class FfmpegCommandException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Thrown synchronously by execute, so no listener callback follows.
     */
    public FfmpegCommandException(String message) {
        super(message);
    }
}
