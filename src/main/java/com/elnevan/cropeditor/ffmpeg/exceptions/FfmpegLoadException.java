package com.elnevan.cropeditor.ffmpeg.exceptions;

/** Thrown when no ffmpeg binary can be found. */
public class FfmpegLoadException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Thrown synchronously by loadBinary, before any listener callback.
     */
    public FfmpegLoadException(String message) {
        super(message);
    }
}
