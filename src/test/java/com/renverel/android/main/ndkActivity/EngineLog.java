package com.renverel.android.main.ndkActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Test helper: sends standard error, where the engine stand-in prints what the Java side sent,
 * to a file while a test runs, and echoes it to the test's output when the test ends.
 */
public class EngineLog {
    private static File file;

    static {
        System.loadLibrary("engine_log");
    }

    private static native void redirect(String path);

    private static native void restore();

    public static void start() throws IOException {
        file = File.createTempFile("engine", ".log");
        redirect(file.getPath());
    }

    public static List<String> lines() throws IOException {
        return Files.readAllLines(file.toPath());
    }

    public static boolean has(String line) throws IOException {
        return lines().contains(line);
    }

    /** Restores standard error and echoes each line once (the audio callback repeats many times). */
    public static void stop() throws IOException {
        restore();
        for (String line : new LinkedHashSet<>(lines()))
            System.out.println(line);
    }
}
