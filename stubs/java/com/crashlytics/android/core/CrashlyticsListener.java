// Stand-in for com.crashlytics.android.core.CrashlyticsListener (Crashlytics SDK, not served by
// any registry): told at start-up when the previous run of the app ended in a crash.
package com.crashlytics.android.core;

public interface CrashlyticsListener {
    void crashlyticsDidDetectCrashDuringPreviousExecution();
}
