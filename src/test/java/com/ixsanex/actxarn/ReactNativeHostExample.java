/*
 * Starts the app's React Native host inside Robolectric and calls each registered native module as
 * JavaScript would, printing what it receives. run() builds MainActivity, reads the bridge from
 * the current React context, then goes through the modules in turn. call() invokes a @ReactMethod
 * through JavaMethodWrapper and returns the callback ID. answer() turns the main looper until
 * ShadowCatalystInstance.callbacks holds that ID. The callback counter and the labels list must
 * grow together, because the printed label for an ID is found by its index.
 */
package com.ixsanex.actxarn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaMethodWrapper;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactPropGroup;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.actxarn.ReceiveNotification.RemoteNotificationListenerService;

import ixsanex.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The React Native shell as Android and React Native start it, with React Native's part that
 * needs its native libraries done here: its native loader (ShadowSoLoader, ShadowYogaNative) and
 * its JavaScript side (ShadowCatalystInstance). Android starts the shell's own MainApplication and
 * its launcher MainActivity (ShellTestRunner, from src/shell/AndroidManifest.xml); the
 * application's ReactNativeHost loads its packages, which React Native registers through its
 * NativeModuleRegistryBuilder; this class prints them and, as JavaScript, calls their
 * {@code @ReactMethod}s through the bridge's JavaMethodWrapper, printing each callback's answer
 * (the notification listener's switches and a local notification; the BGM module's authenticate,
 * registerUser and predict against the backend stand-in; the weight range and conversions; the
 * weight picker, shown, and its weight). Run it with
 *
 *     mvn -B test -Dtest=ReactNativeHostExample
 */
@RunWith(ShellTestRunner.class)
@Config(shadows = {ShadowSoLoader.class, ShadowArguments.class, ShadowCatalystInstance.class,
        ShadowYogaNative.class},
        instrumentedPackages = {"com.facebook.soloader", "com.facebook.react.bridge",
                "com.facebook.react.jscexecutor", "com.facebook.yoga"})
public class ReactNativeHostExample {

    // A JUnit rule set up around each test. Its storeJson() supplies the app ID and signature that
    // authenticate is given below.
    @Rule
    public final StandInRule backend = new StandInRule();

    // Set in run() before the first call(); call() passes it to every JavaMethodWrapper.invoke.
    private CatalystInstance bridge;
    // Starts at 1 because index 0 of labels holds a blank entry, so ID n lines up with
    // labels.get(n).
    private int nextCallbackId = 1;

    // Runs as one sequence: later steps depend on the bridge, on authentication succeeding and on
    // the picker's props having been set.
    @Test
    public void run() throws Exception {
        // React Native draws each frame and asks for the next: frames only when the clock moves
        ShadowChoreographer.setPaused(true);
        // setup() takes the activity through create, start and resume, which starts the
        // application and its React Native host.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        System.out.println("application " + application.getClass().getName() + ", launcher "
                + activity.getClass().getName());
        System.out.println("JavaScript gets " + ShellStartTest.waitForJsCall("AppRegistry.runApplication"));
        ReactInstanceManager instanceManager = application.getReactNativeHost().getReactInstanceManager();
        // getCurrentReactContext() is null until React Native has built its context. In that case
        // the next line fails with NullPointerException.
        ReactApplicationContext reactContext = (ReactApplicationContext) instanceManager.getCurrentReactContext();
        bridge = reactContext.getCatalystInstance();
        for (ReactPackage reactPackage : instanceManager.getPackages()) {
            System.out.println("package " + reactPackage.getClass().getSimpleName());
        }
        // The modules ShadowCatalystInstance collected as React Native registered them. call()
        // searches this same list by name.
        for (JavaModuleWrapper module : ShadowCatalystInstance.modules) {
            System.out.println("  module " + module.getName() + " " + reactMethods(module));
        }

        // ReceiveNotification: notification access, the listener's switches, a local notification
        answer(call("ReceiveNotification", "checkNotificationAccessPermission", callback("checkNotificationAccessPermission")));
        // Writing the secure setting that lists enabled notification listeners stands for the
        // user's grant. The second permission check should then answer differently from the first.
        Settings.Secure.putString(application.getContentResolver(), "enabled_notification_listeners",
                application.getPackageName() + "/" + RemoteNotificationListenerService.class.getName());
        System.out.println("(the user grants notification access)");
        answer(call("ReceiveNotification", "checkNotificationAccessPermission", callback("checkNotificationAccessPermission")));
        // A JavaScript object of per-app switches, with 1 for on and 0 for off. No callback is
        // passed, so nothing is awaited here.
        call("ReceiveNotification", "startService", JavaOnlyMap.of("Phone Calls", 1, "SMS", 1, "Email", 0, "QQ", 0,
                "WeChat", 0, "Twitter", 0, "Line", 0, "Whatsapp", 1, "Telegram", 0, "Skype", 0));
        // Reads the next service Robolectric recorded as started; this is null if startService
        // started none, and the next line would then throw.
        Intent started = shadowOf(application).getNextStartedService();
        System.out.println("startService starts " + started.getComponent().getShortClassName()
                + " with " + Arrays.toString(started.getIntArrayExtra("NOTIFICATION_DATA_FORM_RN")));
        call("ReceiveNotification", "sendLocalNotification", "Ixsanex", "Time for your evening walk");
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            System.out.println("sendLocalNotification posts \"" + shadowOf(posted).getContentTitle()
                    + "\": \"" + shadowOf(posted).getContentText() + "\"");
        }

        // IxsanexBgmComponentManager: calls before and after authenticating with the BGM API (the
        // backend stand-in answers it, with the app ID and signature it made for this run)
        String bgm = "IxsanexBgmComponentManager";
        JavaOnlyMap user = JavaOnlyMap.of("id", 0, "age", 35, "gender", 1, "hasDiabetes", false,
                "weight", 72.5, "height", 175);
        // Called before authenticate on purpose, so the answer printed is the module's reply to an
        // unauthenticated call.
        answer(call(bgm, "registerUser", user, callback("registerUser")));
        answer(call(bgm, "predict", 7, JavaOnlyArray.of(62, 64, 61), "10 o'clock", "2020-01-01T10:05:00.000Z",
                "AX-B100-00", callback("predict")));
        // The credentials are read from the rule's JSON under "secrets". get() returns null for a
        // missing key, which would fail at getAsString().
        JsonObject secrets = JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonObject("secrets");
        // The user is registered and a prediction made only after a success answer, with 1 in the
        // first slot. A failure or a 15 s timeout skips both.
        if (succeeded(answer(call(bgm, "authenticate", secrets.get("bgm.appID").getAsString(),
                secrets.get("bgm.appSignature").getAsString(), "DEV", callback("authenticate"))))) {
            Object[] registered = answer(call(bgm, "registerUser", user, callback("registerUser")));
            if (succeeded(registered)) {
                // the first item of the registered user is the ID the BGM API gave it
                String id = ((ReadableArray) registered[0]).getArray(1).getString(0);
                answer(call(bgm, "predict", Integer.parseInt(id), JavaOnlyArray.of(812, 845, 790, 830, 801, 822),
                        "2020-01-01T10:00:00.000Z", "2020-01-01T10:05:00.000Z", "AX-B100-00", callback("predict")));
            }
        }

        // IxsanexNativeLib: the weight picker's range and unit conversion
        answer(call("IxsanexNativeLib", "getWeightRange", callback("getWeightRange")));
        answer(call("IxsanexNativeLib", "convertKgToLb", 65.5, callback("convertKgToLb(65.5)")));
        answer(call("IxsanexNativeLib", "convertLbToKg", 144.4, callback("convertLbToKg(144.4)")));

        // CustomWeightPickerComponent: the view is made by its view manager and given its props
        // (in the order JavaScript sets them), shown, then driven by the module
        ViewManager pickerManager = null;
        // Keeps the last manager with that name. If none matches, pickerManager stays null and
        // createView throws.
        for (ViewManager viewManager : instanceManager.getOrCreateViewManagers(reactContext)) {
            if (viewManager.getName().equals("CustomWeightPickerComponent")) {
                pickerManager = viewManager;
            }
        }
        View picker = pickerManager.createView(new ThemedReactContext(reactContext, activity), null, null, null);
        // Props go in the order JavaScript sets them; each is applied at once, so changing the
        // order can change what the picker shows.
        setProp(pickerManager, picker, "initValue", 823);
        setProp(pickerManager, picker, "isKg", 1);
        setProp(pickerManager, picker, "isDark", 0);
        setProp(pickerManager, picker, "isLanguageZh", 0);
        // 700 px tall, so the picker gets a real size to lay out in.
        activity.addContentView(picker, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 700));
        // With the Choreographer paused, frames advance only as the looper clock moves. Four 20 ms
        // steps give the picker time to lay out and draw.
        for (int frame = 0; frame < 4; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            System.out.println("the picker shows " + shownTexts(picker));
        }
        String pickerModule = "CustomWeightPickerComponent";
        answer(call(pickerModule, "getWeightValue", callback("getWeightValue (kg)")));
        // Has no callback, so call() returns 0 and the next line reads the value after the unit
        // change.
        call(pickerModule, "changeUnitToLb");
        System.out.println("changeUnitToLb: the picker shows " + shownTexts(picker));
        answer(call(pickerModule, "getWeightValue", callback("getWeightValue (lb)")));
        call(pickerModule, "changeUnitToKg");
        answer(call(pickerModule, "getWeightValue", callback("getWeightValue (kg)")));
    }

    /** A callback as JavaScript passes it: an ID, under which its answer comes back. */
    private int callback(String label) {
        // Adding the label at the same moment keeps labels.get(id) matching the callback.
        int id = nextCallbackId++;
        labels.add(label);
        return id;
    }

    private final List<String> labels = new ArrayList<>(Arrays.asList(""));

    /**
     * Runs the main looper (where the SDK's answers arrive) until the callback answers or 15 s, and
     * prints its answer.
     */
    private Object[] answer(int callbackId) throws InterruptedException {
        // The deadline is wall-clock time because answers can come from other threads, such as a
        // network reply, that the looper clock does not drive.
        long end = System.currentTimeMillis() + 15000;
        while (!ShadowCatalystInstance.callbacks.containsKey(callbackId) && System.currentTimeMillis() < end) {
            // Advances the main looper's clock so posted answers run; the real sleep that follows
            // gives background threads time as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Null after a timeout. succeeded() handles null, but a caller that indexes into the
        // answer does not.
        Object[] answer = ShadowCatalystInstance.callbacks.get(callbackId);
        System.out.println(labels.get(callbackId) + " -> " + (answer == null ? "(no answer in 15 s)"
                : Arrays.deepToString(answer)));
        return answer;
    }

    /** True when the answer is a success ([1, ...]). */
    private static boolean succeeded(Object[] answer) {
        // Checks that the first callback argument is an array whose item 0 is 1. For example, [[1,
        // ...]] succeeds, while [[0, ...]] or a timed-out null does not.
        return answer != null && answer[0] instanceof ReadableArray && ((ReadableArray) answer[0]).getInt(0) == 1;
    }

    private static List<String> reactMethods(JavaModuleWrapper module) {
        List<String> names = new ArrayList<>();
        // getMethods() lists only public methods, inherited ones included, so a non-public
        // @ReactMethod would be left out here and in call().
        for (Method method : module.getModule().getClass().getMethods()) {
            if (method.isAnnotationPresent(ReactMethod.class)) {
                names.add(method.getName());
            }
        }
        return names;
    }

    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && !(view instanceof androidx.recyclerview.widget.RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Sets one prop through the view manager's @ReactPropGroup setter, as React Native's prop
     * setters do. The weight picker's manager is package-private: Android's runtime lets React
     * Native call its public setter anyway, the JVM only once it is opened (setAccessible).
     */
    private static void setProp(ViewManager viewManager, View view, String prop, int value) throws Exception {
        for (Method method : viewManager.getClass().getMethods()) {
            ReactPropGroup group = method.getAnnotation(ReactPropGroup.class);
            if (group != null && Arrays.asList(group.names()).contains(prop)) {
                method.setAccessible(true);
                // The group setter is called with the view, the prop's position in the group's
                // names and the value. For example, the second name gets index 1.
                method.invoke(viewManager, view, Arrays.asList(group.names()).indexOf(prop), value);
                System.out.println("  prop " + prop + " = " + value);
                return;
            }
        }
        // Reached when no @ReactPropGroup setter lists the name, so a misspelled prop fails
        // instead of being ignored.
        throw new IllegalStateException("no prop " + prop + " on " + viewManager.getName());
    }

    /**
     * Calls a module's @ReactMethod as JavaScript does: by module and method name, with the
     * arguments as a JavaScript array (callbacks as IDs), through the bridge's JavaMethodWrapper.
     * Answers the last argument (the callback ID, where there is one).
     */
    private int call(String moduleName, String name, Object... args) {
        for (JavaModuleWrapper module : ShadowCatalystInstance.modules) {
            // Modules are matched by their registered name, not by their Java class name.
            if (!module.getName().equals(moduleName)) {
                continue;
            }
            for (Method method : module.getModule().getClass().getMethods()) {
                ReactMethod reactMethod = method.getAnnotation(ReactMethod.class);
                if (method.getName().equals(name) && reactMethod != null) {
                    method.setAccessible(true);
                    // JavaMethodWrapper converts each array item to the method's parameter type.
                    // Callback parameters get the integer IDs, and the answers are looked up in
                    // ShadowCatalystInstance.callbacks under those IDs.
                    new JavaMethodWrapper(module, method, reactMethod.isBlockingSynchronousMethod())
                            .invoke(bridge, JavaOnlyArray.from(Arrays.asList(args)));
                    // Returns the last argument whenever it is an Integer, otherwise 0. For
                    // example, sendLocalNotification with two strings returns 0, and predict with
                    // callback ID 7 last returns 7.
                    return args.length > 0 && args[args.length - 1] instanceof Integer ? (Integer) args[args.length - 1] : 0;
                }
            }
        }
        // Thrown when no module has that name or the module has no public @ReactMethod with that
        // method name.
        throw new IllegalStateException("no @ReactMethod " + moduleName + "." + name);
    }
}
