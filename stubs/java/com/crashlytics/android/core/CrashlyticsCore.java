// Stand-in for com.crashlytics.android.core.CrashlyticsCore (Crashlytics SDK, not served by any
// registry). Nothing is reported to a server: an uncaught exception leaves a marker file in the
// app's files folder (then the previous handler runs as before), and the next start finds the
// marker, removes it and calls the listener.
package com.crashlytics.android.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    static final String CRASH_MARKER = "crashlytics_crash_marker";

    private final CrashlyticsListener listener;
    private boolean crashDetected;

    CrashlyticsCore(CrashlyticsListener listener) {
        this.listener = listener;
    }

    public CrashlyticsListener getListener() {
        return listener;
    }

    /** Whether this start found the marker of a crash in the previous run. */
    public boolean didCrashOnPreviousExecution() {
        return crashDetected;
    }

    @Override
    protected void onStart(Context context) {
        File marker = new File(context.getFilesDir(), CRASH_MARKER);
        if (marker.exists()) {
            crashDetected = true;
            marker.delete();
            if (listener != null) {
                listener.crashlyticsDidDetectCrashDuringPreviousExecution();
            }
        }
        installHandler(marker);
    }

    private void installHandler(final File marker) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                writeMarker(marker, throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * Each crash overwrites the marker with its stack trace, but nothing reads the text back; the
     * next start checks only that the file exists. The SDK instead keeps crash sessions and
     * uploads them.
     */
    private static void writeMarker(File marker, Throwable throwable) {
        File parent = marker.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (PrintStream out = new PrintStream(new FileOutputStream(marker))) {
            throwable.printStackTrace(out);
        } catch (IOException ignored) {
            // Nothing more can be done while the process is going down.
        }
    }

    public static class Builder {
        private CrashlyticsListener listener;

        public Builder listener(CrashlyticsListener listener) {
            this.listener = listener;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(listener);
        }
    }
}
