package com.ixsanex.ixsanex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.ixsanex.ixsanex.IxsanexCache;

import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.FakeGlo;
import ixsanex.app.base.Bluetooth.FakeSpurPlus;
import ixsanex.app.base.Bluetooth.FakeTracker;
import ixsanex.app.base.Bluetooth.GloTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.SpurTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.model.tracker.NotificationData;
import ixsanex.app.base.model.tracker.NotificationType;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.user.IxsanexUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The notification listener forwards what the phone shows to the paired tracker: it hands the
 * tracker's Bluetooth manager the tracker token, the notification's index on the tracker and the
 * text (two 12-character lines, or one joined line for a Glo tracker). The managers below stand for
 * the trackers' radio and note what they are handed; one call goes over the Spur+'s own manager to
 * the stand-in Spur+ (FakeSpurPlus), and one SMS over the Glo's to the stand-in Glo (FakeGlo).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private static final String TOKEN = "SPUR-TOKEN-1";

    /** An SMS-DELIVER (3GPP) from +4915112345678 without text: no SMSC, the number, a time stamp. */
    private static final String FROM_4915112345678 = "0004" + "0D91945111325476F8" + "0000" + "62215120000000" + "00";

    /** A Spur tracker's manager that notes each send instead of writing it over the air. */
    public static class RecordingSpurManager extends SpurTrackerBluetoothManager {
        final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public synchronized BluetoothData setNotificationToTracker(String deviceId, String index, String text) {
            sent.add(deviceId + " | " + index + " | " + text);
            return new BluetoothData();
        }
    }

    /** A Glo tracker's manager, which takes the notification type and one line. */
    public static class RecordingGloManager extends GloTrackerBluetoothManager {
        final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public synchronized BluetoothData setNotificationToTracker(String deviceId, NotificationType type, String text) {
            sent.add(deviceId + " | " + type + " | " + text);
            return new BluetoothData();
        }
    }

    private Application application;
    private final List<NotificationService> services = new ArrayList<>();

    @Before
    public void memberWithTrackerAndBluetoothOn() throws Exception {
        application = RuntimeEnvironment.getApplication();
        Field preferences = IxsanexPreferenceManager.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        IxsanexCache.getInstance().clearCache();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager)
                application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The user gave the app notification access (Settings > Notification access).
        Settings.Secure.putString(application.getContentResolver(), "enabled_notification_listeners",
                application.getPackageName() + "/" + NotificationService.class.getName());
    }

    /**
     * Ends the idle timer of each service the test started: 10 s after a notice it drops the
     * tracker link the app holds then, which would be the next test's.
     */
    @After
    public void endIdleTimers() throws Exception {
        Field timer = NotificationService.class.getDeclaredField("thread");
        timer.setAccessible(true);
        for (NotificationService service : services) {
            if (timer.get(service) != null) {
                ((Thread) timer.get(service)).interrupt();
            }
        }
    }

    /** A member whose current tracker has that product code, with the given types switched on. */
    private void pairedWith(String productCode, NotificationType... enabled) {
        Tracker tracker = (Tracker) new IxsanexDeviceBuilder().trackerToken(TOKEN).id(FakeTracker.ADDRESS)
                .productCode(productCode).createDevice();
        IxsanexUser user = new IxsanexUser();
        user.setUserID(7);
        user.setIxsanexDevices(new ArrayList<IxsanexDevice>(Collections.singletonList(tracker)));
        IxsanexCache.getInstance().setIxsanexUser(user);
        IxsanexCache.getInstance().setCurrentTracker(tracker);
        List<NotificationData> settings = new ArrayList<>();
        for (NotificationType type : NotificationType.values()) {
            NotificationData data = new NotificationData(type);
            data.setEnabled(Arrays.asList(enabled).contains(type) ? 1 : 0);
            settings.add(data);
        }
        IxsanexCache.getInstance().setNotificationDatas(settings);
    }

    private NotificationService startService(Object manager) {
        IxsanexCache.getInstance().setManager((ixsanex.app.base.Bluetooth.BluetoothManager) manager);
        return started(Robolectric.buildService(NotificationService.class).create().get());
    }

    private NotificationService started(NotificationService service) {
        services.add(service);
        return service;
    }

    private static StatusBarNotification posted(String packageName, String ticker, String category) {
        Notification notification = new Notification();
        notification.tickerText = ticker;
        notification.category = category;
        return new StatusBarNotification(packageName, packageName, 1, null, 10123, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void aWhatsAppMessageIsAnnouncedOnTheTracker() {
        pairedWith("AX-H100", NotificationType.Whatsapp);
        RecordingSpurManager tracker = new RecordingSpurManager();
        NotificationService service = startService(tracker);

        service.onNotificationPosted(posted("com.whatsapp", "Amy: see you at 7", Notification.CATEGORY_MESSAGE));

        assertEquals(Collections.singletonList(TOKEN + " | 7 | Whatsapp"), tracker.sent);
    }

    @Test
    public void anEmailGoesOutAsTwoTwelveCharacterLinesOrOneLineOnGlo() {
        String subject = "Lunch moved to 1pm on Friday, see you there";

        pairedWith("AX-H100", NotificationType.Email);
        RecordingSpurManager spur = new RecordingSpurManager();
        startService(spur).onNotificationPosted(posted("com.google.android.gm", subject, Notification.CATEGORY_EMAIL));
        // the second line goes under the type's index plus 10
        assertEquals(Arrays.asList(TOKEN + " | 2 | Lunch moved ", TOKEN + " | 12 | to 1pm on Fr"), spur.sent);

        pairedWith("AX-B100-00", NotificationType.Email);
        RecordingGloManager glo = new RecordingGloManager();
        startService(glo).onNotificationPosted(posted("com.google.android.gm", subject, Notification.CATEGORY_EMAIL));
        assertEquals(Collections.singletonList(TOKEN + " | Email | Lunch moved to 1pm on Fr"), glo.sent);
    }

    @Test
    public void nothingIsForwardedThatTheMemberOrThePhoneDidNotAllow() {
        pairedWith("AX-H100", NotificationType.Whatsapp);
        RecordingSpurManager tracker = new RecordingSpurManager();
        NotificationService service = startService(tracker);

        // a type the member left off
        service.onNotificationPosted(posted("jp.naver.line.android", "Ben: hello", Notification.CATEGORY_MESSAGE));
        // WhatsApp Web's own status notice, and a download's progress
        service.onNotificationPosted(posted("com.whatsapp", "WhatsApp Web", null));
        service.onNotificationPosted(posted("com.whatsapp", "Sending video", Notification.CATEGORY_PROGRESS));
        // the app lost notification access
        Settings.Secure.putString(application.getContentResolver(), "enabled_notification_listeners", "");
        service.onNotificationPosted(posted("com.whatsapp", "Amy: see you at 7", Notification.CATEGORY_MESSAGE));

        assertEquals(Collections.<String>emptyList(), tracker.sent);
    }

    @Test
    public void anIncomingCallIsAnnouncedAndStoppedOnceAnswered() {
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        pairedWith("AX-H100", NotificationType.Phone);
        RecordingSpurManager tracker = new RecordingSpurManager();
        // the system binds the listener without starting it: the phone state reaches the app
        // through the manifest's receiver
        NotificationService service = startService(tracker);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+6591234567");
        deliverServiceStarts(service);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        deliverServiceStarts(service);
        // a second call, now that the service runs, is announced once too and ends unanswered
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+6598765432");
        deliverServiceStarts(service);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        deliverServiceStarts(service);

        // the caller (no contact of that number) under the call index, then the stop-call index
        assertEquals(Arrays.asList(TOKEN + " | 0 | +6591234567", TOKEN + " | 5 | +6591234567",
                TOKEN + " | 0 | +6598765432", TOKEN + " | 5 | +6598765432"), tracker.sent);
    }

    @Test
    public void aCallAndItsEndReachThePairedSpurPlusWhichAcknowledgesThemAndStaysConnected() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        FakeSpurPlus spur = new FakeSpurPlus(application, "SPP24A0001234");
        pairedWith(FakeSpurPlus.MODEL, NotificationType.Phone);
        File log = new File(application.getExternalFilesDir(null), "actxalog.txt");
        log.delete();
        // the listener takes the Spur+'s manager as the app does
        NotificationService service = started(Robolectric.buildService(NotificationService.class).create().get());

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+6591234567");
        deliverServiceStarts(service);
        // it rings a second (the tracker answers the notice), and ends unanswered
        Thread.sleep(1000);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        deliverServiceStarts(service);

        // the caller under the call index, then under the stop-call index (0x4D, index, 12, the
        // text padded, the check byte)
        List<String> notices = new ArrayList<>();
        for (String command : spur.received()) {
            if (command.startsWith("4D")) {
                notices.add(command);
            }
        }
        assertEquals(Arrays.asList("4D000C2B363539313233343536370094", "4D050C2B363539313233343536370099"), notices);
        // acknowledged: no failure, the link kept for the service's idle timer, the service not busy
        String logged = new String(Files.readAllBytes(log.toPath()));
        assertFalse(logged, logged.contains("Tracker set notification failed"));
        assertTrue(IxsanexCache.getInstance().getManager(true).isGattConnected());
        Field busy = NotificationService.class.getDeclaredField("isBusy");
        busy.setAccessible(true);
        assertFalse((Boolean) busy.get(service));
    }

    @Test
    public void aStopRequestDropsTheTrackerLinkTheListenerHolds() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        new FakeSpurPlus(application, "SPP24A0001234");
        pairedWith(FakeSpurPlus.MODEL, NotificationType.Phone);
        NotificationService service = started(Robolectric.buildService(NotificationService.class).create().get());
        // a call is announced and ends: the listener holds the link to the tracker
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+6591234567");
        deliverServiceStarts(service);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        deliverServiceStarts(service);
        ixsanex.app.base.Bluetooth.BluetoothManager tracker = IxsanexCache.getInstance().getManager(true);
        assertTrue(tracker.isGattConnected());

        // a firmware update asks the listener to let go of the tracker
        Intent stop = new Intent(application, NotificationService.class);
        Bundle ble = new Bundle();
        ble.putBoolean("STOPBLE", true);
        ble.putBoolean("ISREMOTE", true);
        stop.putExtra("BLE", ble);
        service.onStartCommand(stop, 0, 2);

        assertFalse(tracker.isGattConnected());
    }

    @Test
    public void aCallStaysOffTheTrackerWhileCallsAreSwitchedOff() {
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        pairedWith("AX-H100", NotificationType.Whatsapp);
        startService(new RecordingSpurManager());

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+6591234567");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        assertNull(shadowOf(application).getNextStartedService());
    }

    @Test
    public void anSmsFromALongNumberReachesThePairedGloAsOneNoticeOnlyWhileSmsIsSwitchedOn() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS);
        FakeGlo glo = new FakeGlo(application, "GLO24A0001234");
        NotificationService service = started(Robolectric.buildService(NotificationService.class).create().get());

        // switched off: the manifest's receiver starts nothing
        pairedWith(FakeGlo.MODEL, NotificationType.Phone);
        sms(FROM_4915112345678);
        assertNull(shadowOf(application).getNextStartedService());

        pairedWith(FakeGlo.MODEL, NotificationType.SMS);
        sms(FROM_4915112345678);
        deliverServiceStarts(service);
        Thread.sleep(1000); // the Glo takes the write on its radio thread

        // the 14-character sender (no contact of that number) in one write, which the Glo shows
        assertEquals(Collections.singletonList("+4915112345678"), glo.shown());
    }

    private void sms(String pdu) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[]{StringUtils.hexStringToByteArray(pdu)});
        intent.putExtra("format", "3gpp");
        application.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        application.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Hands each start of the service the phone asked for to the running service, as Android
     * would (a tracker manager's own BluetoothLeService start is not the listener's).
     */
    private void deliverServiceStarts(NotificationService service) {
        Intent start;
        while ((start = shadowOf(application).getNextStartedService()) != null) {
            if (NotificationService.class.getName().equals(start.getComponent().getClassName())) {
                service.onStartCommand(start, 0, 1);
            }
        }
    }
}
