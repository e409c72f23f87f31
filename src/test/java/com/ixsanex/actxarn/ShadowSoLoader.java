/*
 * Turns SoLoader's setup and library loading into no-ops that report success, so React Native's
 * Java classes that load libraries as they start carry on without them.
 */
package com.ixsanex.actxarn;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * React Native's native loader on the JVM: there are no native libraries to load here (no
 * JavaScript engine or bridge library), so SoLoader is set up and asked for libraries without
 * loading any; React Native's Java side then runs as it is.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }

    @Implementation
    protected static void init(Context context, int flags) {
    }

    @Implementation
    protected static boolean loadLibrary(String shortName) {
        // Answering true tells every caller the library is loaded, whatever name it asks for.
        return true;
    }
}
