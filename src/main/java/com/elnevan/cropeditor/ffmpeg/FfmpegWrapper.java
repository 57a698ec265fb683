package com.elnevan.cropeditor.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnevan.cropeditor.ffmpeg.exceptions.FfmpegCommandException;
import com.elnevan.cropeditor.ffmpeg.exceptions.FfmpegLoadException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs an ffmpeg executable as a child process. One command runs at a time; callbacks are posted
 * to the main thread.
 */
public class FfmpegWrapper {
    /** System property that overrides the ffmpeg binary path (used instead of searching PATH). */
    public static final String PATH_PROPERTY = "ffmpeg.path";

    private static FfmpegWrapper instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Written by loadBinary and read by execute, possibly on other threads. It is null until a
     * binary is found.
     */
    private volatile String binaryPath;

    private FfmpegWrapper(Context context) {
        this.context = context;
    }

    public static synchronized FfmpegWrapper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold an activity.
            Context app = context.getApplicationContext();
            instance = new FfmpegWrapper(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Finds the ffmpeg binary and checks that "ffmpeg -version" exits with status 0. Throws if no
     * binary is found; calls listener.onFailure() on the main thread if it does not run.
     */
    public void loadBinary(final FfmpegLoadListener listener) throws FfmpegLoadException {
        File binary = findBinary();
        // A failed search clears an earlier path, so a later execute searches again.
        binaryPath = binary == null ? null : binary.getAbsolutePath();
        if (binaryPath == null) {
            throw new FfmpegLoadException("ffmpeg binary not found");
        }
        // This blocks the calling thread until ffmpeg -version exits. A binary that fails this
        // check keeps binaryPath, and execute still uses it.
        if (!runsVersion(binaryPath) && listener != null) {
            // Posted so that onFailure runs on the main thread whichever thread called loadBinary.
            mainHandler.post(listener::onFailure);
        }
    }

    /**
     * Runs ffmpeg with args on a background thread. Throws if a command is already running or
     * args is empty.
     */
    public void execute(String[] args, final FfmpegListener listener) throws FfmpegCommandException {
        if (args == null || args.length == 0) {
            throw new FfmpegCommandException("ffmpeg command is empty");
        }
        // compareAndSet lets only one of two racing callers start a command.
        if (!running.compareAndSet(false, true)) {
            throw new FfmpegCommandException("ffmpeg command is already running");
        }
        String binary = binaryPath;
        if (binary == null) {
            File found = findBinary();
            // Not found: the named binary fails to start and is reported through onFailure.
            binary = found != null ? found.getAbsolutePath() : System.getProperty(PATH_PROPERTY, "ffmpeg");
        }
        final List<String> command = new ArrayList<>();
        command.add(binary);
        Collections.addAll(command, args);
        new Thread(() -> run(command, listener), "ffmpeg").start();
    }

    private void run(List<String> command, final FfmpegListener listener) {
        mainHandler.post(listener::onStart);
        StringBuilder output = new StringBuilder();
        Process process = null;
        boolean success = false;
        String result;
        try {
            // ffmpeg writes progress to stderr, so it is merged into stdout.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Closing stdin makes any prompt from ffmpeg read end of input instead of waiting
            // forever.
            process.getOutputStream().close();
            Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            int c;
            // '\r' also ends a line: ffmpeg separates progress updates with it.
            while ((c = reader.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    emitLine(line, output, listener);
                } else {
                    // The reader yields UTF-16 units, so this cast loses nothing.
                    line.append((char) c);
                }
            }
            // Sends a last line that had no terminator.
            emitLine(line, output, listener);
            reader.close();
            // The exit status is read only after the output is drained, so a full pipe cannot
            // stall ffmpeg.
            success = process.waitFor() == 0;
            result = output.toString();
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag that was cleared when InterruptedException was
                // thrown.
                Thread.currentThread().interrupt();
            }
            if (process != null) {
                process.destroy();
            }
            // On an exception the listener gets the exception's message, not the output read so
            // far.
            result = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            // Cleared before the final callbacks so onSuccess/onFailure can start a new command.
            running.set(false);
        }
        final String message = result;
        if (success) {
            mainHandler.post(() -> listener.onSuccess(message));
        } else {
            mainHandler.post(() -> listener.onFailure(message));
        }
        mainHandler.post(listener::onFinish);
    }

    /** Sends a non-empty line to onProgress and appends it to the full output. */
    private void emitLine(StringBuilder line, StringBuilder output, final FfmpegListener listener) {
        if (line.length() == 0) {
            return;
        }
        final String text = line.toString();
        // The builder is reused for the next line.
        line.setLength(0);
        output.append(text).append('\n');
        mainHandler.post(() -> listener.onProgress(text));
    }

    /** Returns the ffmpeg.path override if set, else the first executable "ffmpeg" on PATH. */
    private static File findBinary() {
        String override = System.getProperty(PATH_PROPERTY);
        if (override != null && !override.isEmpty()) {
            File file = new File(override);
            // A set override that is not executable gives null; PATH is then not searched.
            return file.isFile() && file.canExecute() ? file : null;
        }
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            // Empty PATH entries are skipped rather than read as the current directory.
            if (dir.isEmpty()) {
                continue;
            }
            File file = new File(dir, "ffmpeg");
            if (file.isFile() && file.canExecute()) {
                return file;
            }
        }
        return null;
    }

    /** Runs "binary -version" and waits; true if it exits with status 0. */
    private static boolean runsVersion(String binary) {
        try {
            Process process = new ProcessBuilder(binary, "-version").redirectErrorStream(true).start();
            process.getOutputStream().close();
            // Output is drained so the process cannot block on a full pipe.
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[4096];
            while (in.read(buffer) != -1) {
                // discard
            }
            in.close();
            return process.waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
