/*
 * Replaces Yoga's native constructors with one counter, so every config and node gets a distinct
 * nonzero handle.
 */
package com.ixsanex.actxarn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * React Native's layout engine (Yoga) lives in its native library: here its configurations and
 * nodes get a handle each and lay out nothing (every other call of it does nothing), so React
 * Native's views can be set up on the JVM. Use with {@code instrumentedPackages = "com.facebook.yoga"}.
 */
@Implements(className = "com.facebook.yoga.YogaNative")
public class ShadowYogaNative {

    /**
     * All three constructors share this counter and it is never reset, so handles stay unique
     * across tests in one JVM; synchronized keeps two threads from getting the same value.
     */
    private static long handles;

    @Implementation
    protected static synchronized long jni_YGConfigNew() {
        // The increment comes first, so the first handle is 1 and no object gets 0.
        return ++handles;
    }

    @Implementation
    protected static synchronized long jni_YGNodeNew() {
        return ++handles;
    }

    @Implementation
    protected static synchronized long jni_YGNodeNewWithConfig(long config) {
        return ++handles;
    }
}
