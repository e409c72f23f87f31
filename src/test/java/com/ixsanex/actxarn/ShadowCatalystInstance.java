/*
 * Replaces CatalystInstanceImpl's native methods, so the bridge can start on the JVM and every
 * call toward JavaScript is recorded. initializeBridge keeps the modules it is handed, and the two
 * jni call methods append a readable line to calls; callbacks keeps each callback's raw arguments
 * by ID. The collections are static and shared by all instances, so tests clear them between runs.
 * Copy-on-write lists and a concurrent map let React Native's threads add entries while the test
 * thread reads.
 */
package com.ixsanex.actxarn;

import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.JavaScriptExecutor;
import com.facebook.react.bridge.ModuleHolder;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.queue.MessageQueueThread;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The JavaScript side of React Native's bridge, which lives in its native library: it keeps the
 * native modules the bridge is given (as JavaModuleWrapper, through which JavaScript calls their
 * methods) and lists the calls that reach JavaScript: JavaScript module calls and callbacks.
 */
@Implements(CatalystInstanceImpl.class)
public class ShadowCatalystInstance {

    public static final List<JavaModuleWrapper> modules = new CopyOnWriteArrayList<>();
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /** Each callback's arguments, by the ID JavaScript gave it. */
    public static final Map<Integer, Object[]> callbacks = new ConcurrentHashMap<>();

    @Implementation
    protected void initializeBridge(@ClassName("com.facebook.react.bridge.ReactCallback") Object callback, JavaScriptExecutor executor,
            MessageQueueThread jsQueue, MessageQueueThread nativeModulesQueue,
            Collection<JavaModuleWrapper> javaModules, Collection<ModuleHolder> cxxModules) {
        // Clearing first means each bridge start replaces the module list, so a second bridge in
        // the same JVM does not keep the first one's modules.
        modules.clear();
        modules.addAll(javaModules);
    }

    @Implementation
    protected void jniCallJSFunction(String module, String method, NativeArray arguments) {
        // The arguments print through their toString, e.g. JavaArgs as "[1, NotificationEvent,
        // {...}]", giving the line that waitForJsCall looks for.
        calls.add(module + "." + method + " " + arguments);
    }

    @Implementation
    protected void jniCallJSCallback(int callbackId, NativeArray arguments) {
        calls.add("callback " + callbackId + " " + arguments);
        // The cast holds only while ShadowArguments is active as well, since its fromJavaArgs then
        // builds the callback arguments; any other NativeArray throws ClassCastException. A
        // repeated ID overwrites the earlier arguments.
        callbacks.put(callbackId, ((ShadowArguments.JavaArgs) arguments).args);
    }
}
