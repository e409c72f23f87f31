package com.ixsanex.actxarn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactPropGroup;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.actxarn.ReceiveNotification.NotificationPackage;
import com.ixsanex.actxarn.ReceiveNotification.RemoteNotificationListenerService;
import com.prirelix.IxsanexBgmPackage;
import com.reactlibrary.IxsanexNativeLibPackage;

import ixsanex.standin.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Does the host's part for the React Native shell, as no JavaScript bundle or native React
 * runtime runs here: creates NotificationPackage, IxsanexBgmPackage and IxsanexNativeLibPackage
 * with a real ReactApplicationContext, lists the modules and @ReactMethods they give JavaScript,
 * and calls those methods by name (as the bridge does) with callbacks that print what comes back.
 * Run it with
 *
 *     mvn -B test -Dtest=ReactNativeHostExample
 *
 * The BGM calls go to the BGM API, which the backend stand-in (stubs/server) answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowArguments.class,
        instrumentedPackages = "com.facebook.react.bridge")
public class ReactNativeHostExample {

    @Rule
    public final StandInRule backend = new StandInRule();

    private final List<Object[]> answers = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ReactApplicationContext reactContext = new ReactApplicationContext(application);

        List<NativeModule> modules = new ArrayList<>();
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : Arrays.asList(
                new NotificationPackage(), new IxsanexBgmPackage(), new IxsanexNativeLibPackage())) {
            System.out.println(reactPackage.getClass().getSimpleName() + ":");
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.add(module);
                System.out.println("  module " + module.getName() + " " + reactMethods(module));
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                viewManagers.add(viewManager);
                System.out.println("  view " + viewManager.getName());
            }
        }

        // ReceiveNotification: notification access, the listener's switches, a local notification
        NativeModule notifications = find(modules, "ReceiveNotification");
        call(notifications, "checkNotificationAccessPermission", printer("checkNotificationAccessPermission"));
        Settings.Secure.putString(application.getContentResolver(), "enabled_notification_listeners",
                application.getPackageName() + "/" + RemoteNotificationListenerService.class.getName());
        System.out.println("(the user grants notification access)");
        call(notifications, "checkNotificationAccessPermission", printer("checkNotificationAccessPermission"));
        System.out.println("verifyNotificationPermission returns " + call(notifications, "verifyNotificationPermission"));
        call(notifications, "startService", JavaOnlyMap.of("Phone Calls", 1, "SMS", 1, "Email", 0, "QQ", 0,
                "WeChat", 0, "Twitter", 0, "Line", 0, "Whatsapp", 1, "Telegram", 0, "Skype", 0));
        Intent started = shadowOf(application).getNextStartedService();
        System.out.println("startService starts " + started.getComponent().getShortClassName()
                + " with " + Arrays.toString(started.getIntArrayExtra("NOTIFICATION_DATA_FORM_RN")));
        call(notifications, "sendLocalNotification", "Ixsanex", "Time for your evening walk");
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            System.out.println("sendLocalNotification posts \"" + shadowOf(posted).getContentTitle()
                    + "\": \"" + shadowOf(posted).getContentText() + "\"");
        }

        // IxsanexBgmComponentManager: calls before and after authenticating with the BGM API (the
        // backend stand-in answers it, with the app ID and signature it made for this run)
        NativeModule bgm = find(modules, "IxsanexBgmComponentManager");
        JavaOnlyMap user = JavaOnlyMap.of("id", 0, "age", 35, "gender", 1, "hasDiabetes", false,
                "weight", 72.5, "height", 175);
        call(bgm, "registerUser", user, printer("registerUser"));
        call(bgm, "predict", 7, JavaOnlyArray.of(62, 64, 61), "10 o'clock", "2020-01-01T10:05:00.000Z", "AX-B100-00",
                printer("predict"));
        JsonObject secrets = JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonObject("secrets");
        call(bgm, "authenticate", secrets.get("bgm.appID").getAsString(), secrets.get("bgm.appSignature").getAsString(),
                "DEV", printer("authenticate"));
        if (waitForAnswer()) {
            call(bgm, "registerUser", user, printer("registerUser"));
            if (waitForAnswer()) {
                // the first item of the registered user is the ID the BGM API gave it
                ReadableArray registered = ((ReadableArray) answers.get(answers.size() - 1)[0]).getArray(1);
                call(bgm, "predict", Integer.parseInt(registered.getString(0)),
                        JavaOnlyArray.of(812, 845, 790, 830, 801, 822), "2020-01-01T10:00:00.000Z",
                        "2020-01-01T10:05:00.000Z", "AX-B100-00", printer("predict"));
                waitForAnswer();
            }
        }

        // IxsanexNativeLib: the weight picker's range and unit conversion
        NativeModule nativeLib = find(modules, "IxsanexNativeLib");
        call(nativeLib, "getWeightRange", printer("getWeightRange"));
        call(nativeLib, "convertKgToLb", 65.5, printer("convertKgToLb(65.5)"));
        call(nativeLib, "convertLbToKg", 144.4, printer("convertLbToKg(144.4)"));

        // CustomWeightPickerComponent: the view is made and given its props (in the order JavaScript
        // sets them), then driven by the module
        ViewManager pickerManager = viewManagers.get(0);
        View picker = pickerManager.createView(new ThemedReactContext(reactContext, application), null, null, null);
        setProp(pickerManager, picker, "initValue", 700);
        setProp(pickerManager, picker, "isKg", 1);
        setProp(pickerManager, picker, "isDark", 0);
        setProp(pickerManager, picker, "isLanguageZh", 0);
        NativeModule pickerModule = find(modules, "CustomWeightPickerComponent");
        call(pickerModule, "changeUnitToLb");
        call(pickerModule, "getWeightValue", printer("getWeightValue (lb)"));
        call(pickerModule, "changeUnitToKg");
        call(pickerModule, "getWeightValue", printer("getWeightValue (kg)"));
    }

    private Callback printer(final String label) {
        return new Callback() {
            @Override
            public void invoke(Object... args) {
                answers.add(args);
                System.out.println(label + " -> " + Arrays.deepToString(args));
            }
        };
    }

    /**
     * Runs the main looper (where the SDK's answers arrive) until a new answer or 15 s; true when
     * the answer is a success ([1, ...]).
     */
    private boolean waitForAnswer() throws InterruptedException {
        long timeoutMs = 15000;
        int before = answers.size();
        long end = System.currentTimeMillis() + timeoutMs;
        while (answers.size() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (answers.size() == before) {
            System.out.println("(no answer in " + timeoutMs + " ms)");
            return false;
        }
        Object first = answers.get(answers.size() - 1)[0];
        return first instanceof JavaOnlyArray && ((JavaOnlyArray) first).getInt(0) == 1;
    }

    private static NativeModule find(List<NativeModule> modules, String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        throw new IllegalStateException("no module " + name);
    }

    private static List<String> reactMethods(NativeModule module) {
        List<String> names = new ArrayList<>();
        for (Method method : module.getClass().getMethods()) {
            if (method.isAnnotationPresent(ReactMethod.class)) {
                names.add(method.getName());
            }
        }
        return names;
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
                method.invoke(viewManager, view, Arrays.asList(group.names()).indexOf(prop), value);
                System.out.println("  prop " + prop + " = " + value);
                return;
            }
        }
        throw new IllegalStateException("no prop " + prop + " on " + viewManager.getName());
    }

    /** Calls a module's @ReactMethod by name, as the bridge does for JavaScript. */
    private static Object call(NativeModule module, String name, Object... args) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)
                    && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(module, args);
            }
        }
        throw new IllegalStateException("no @ReactMethod " + module.getName() + "." + name);
    }
}
