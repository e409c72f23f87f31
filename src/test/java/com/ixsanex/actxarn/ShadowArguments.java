/*
 * Replaces three static factories of React Native's Arguments, so the arrays and maps built for
 * JavaScript are plain Java objects that a test can read back.
 */
package com.ixsanex.actxarn;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's side of Arguments on the JVM: React Native's own arrays and maps (WritableNativeArray,
 * WritableNativeMap) live in its native library, which does not load here, so the modules get
 * React Native's Java-only ones instead, and the arguments that go to JavaScript (a callback's,
 * a JavaScript module call's) keep their values in Java. The rest of Arguments (fromBundle,
 * fromList...) runs as it is and builds on these. Use with
 * {@code @Config(shadows = ShadowArguments.class, instrumentedPackages = "com.facebook.react.bridge")}.
 */
@Implements(Arguments.class)
public class ShadowArguments {

    @Implementation
    protected static WritableArray createArray() {
        // JavaOnlyArray keeps its values in Java, so nothing reaches for the native library.
        return new JavaOnlyArray();
    }

    @Implementation
    protected static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    protected static WritableNativeArray fromJavaArgs(Object[] args) {
        // The arguments are wrapped, not converted; ShadowCatalystInstance casts each callback's
        // arguments back to JavaArgs to read them.
        return new JavaArgs(args);
    }

    /** The arguments that go to JavaScript, as they were given. */
    public static class JavaArgs extends WritableNativeArray {
        /**
         * This holds the caller's array itself, not a copy, so later changes to that array show
         * here.
         */
        public final Object[] args;

        JavaArgs(Object[] args) {
            this.args = args;
        }

        @Override
        public String toString() {
            // deepToString gives the bracketed text, with nested values printed by their own
            // toString, that ShellStartTest matches against recorded JavaScript calls.
            return java.util.Arrays.deepToString(args);
        }
    }
}
