/*
 * Listens for notifications posted on the device, maps the posting app's package to a
 * NotificationData entry held in IxsanexCache, and writes one or two short display strings to the
 * current tracker through a BaseTrackerBluetoothManager. onStartCommand handles the other inputs,
 * which arrive as intent extras: SMS and phone data, and BLE stop or resume requests. On API 26+
 * it also puts the service in the foreground with a low-importance channel. Several fields are
 * shared across these paths: isIntercepted blocks writes while a stop request is in force, isBusy
 * marks a write in progress, and thread is a 10-second watchdog that disconnects the link after
 * the most recent send. A GloTracker receives one combined string; other trackers receive up to
 * two.
 */
package com.ixsanex.ixsanex.util;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.GloTrackerBluetoothManager;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.NotificationData;
import ixsanex.app.base.model.tracker.NotificationType;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.IIxsanexService;
import com.ixsanex.ixsanex.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class NotificationService extends NotificationListenerService {
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    private static final int STATE_CONNECTED = 2;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_DISCONNECTED = 0;

    String toDisplay = "", toDisplay2 = "";

    NotificationData item = null;
    private CountDownTimer timer;
    /**
     * Holds the key of the last posted notification, so the next onNotificationPosted can log it
     * beside the new key before overwriting it.
     */
    private String mPreviousNotificationKey;

    private final int COMMAND_LENGTH = 30;
    private String TAG = NotificationService.class.getSimpleName();
    private TelephonyReceiver telephonyReceiver;
    private Thread thread;

    /**
     * Set from IxsanexCache in onCreate and again on every onStartCommand; every write and
     * disconnect in this class goes through it, and the single-string send path may swap it for a
     * fresh manager from the cache.
     */
    private BaseTrackerBluetoothManager bluetoothManager;

    IIxsanexService ixsanexService;

    BluetoothDevice device;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothGatt mBluetoothGatt;
    BluetoothGattCharacteristic mBluetoothGattCharacteristic;
    BluetoothGattService mBluetoothGattService;
    BluetoothManager mBluetoothManager;

    private int mConnectionState = STATE_DISCONNECTED;
    private boolean gattConnected = false;
    /**
     * Set true just before each write to the tracker and cleared only when that write returns a
     * result with no error info; the STOPBLE handling reads it to choose between bindRemote(1) and
     * a direct disconnect.
     */
    private boolean isBusy = false;

    /**
     * Guards registration of telephonyReceiver, so repeated start commands register it once;
     * onDestroy resets it after unregistering.
     */
    private boolean isRegistered;

    /**
     * Defers to NotificationListenerService so the system binding that delivers notification
     * callbacks still works; the println only traces the call.
     */
    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("On Bind Notification");
        return super.onBind(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onListenerConnected() {
        // Only traces the connection; no state is prepared here, so callbacks may arrive before
        // any start command has set up the foreground notification.
        System.out.println("On Listener connected");

        super.onListenerConnected();

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onListenerDisconnected() {
        // When the system unbinds the listener, the service stops itself, and onDestroy then
        // disconnects the tracker link and unregisters the telephony receiver.
        System.out.println("On Listener disconnected");
        stopSelf();
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String noti_key = "";
        // Notification keys exist only from API 20, so on older devices the key stays empty in the
        // logged comparison.
        if (Build.VERSION.SDK_INT >= 20) {
            noti_key = sbn.getKey();
        }

        String key1 = mPreviousNotificationKey;
        Logger.info(NotificationService.class, "compare key: " + key1 + ", " + noti_key);
        mPreviousNotificationKey = noti_key;

        String packageName = sbn.getPackageName();
        Logger.info(NotificationService.class, "Notification packageName: " + packageName);

        // A missing ticker leaves the text empty, which below means the notification is logged but
        // not forwarded.
        String tickerText = "";
        if (sbn.getNotification().tickerText != null) {
            tickerText = sbn.getNotification().tickerText.toString();
        }

        boolean isProgressNotif = false;
        // Notification categories exist only from API 21; progress notifications are dropped so
        // that repeated progress updates are never sent to the tracker.
        if (Build.VERSION.SDK_INT >= 21) {
            if (sbn.getNotification().category != null) {
                if (sbn.getNotification().category.equalsIgnoreCase(Notification.CATEGORY_PROGRESS)) {
                    isProgressNotif = true;
                }
            }
        }

        // The permission check is made for the Email type, yet its result gates every posted
        // notification; anything other than 1 stops processing here.
        if (isProgressNotif || GeneralUtil.getInstance().checkNotifyPermitted(getApplicationContext(), NotificationType.Email.ordinal()) != 1) {
            Logger.info(NotificationService.class, "Third party app not permitted or not a message!");

        } else {
            // Notifications are forwarded only while IxsanexCache reports getAppResume as true;
            // otherwise they are silently ignored.
            if (IxsanexCache.getInstance().getAppResume()) {
                if (!tickerText.equals("")) {
                    Logger.info(NotificationService.class, "Notification: " + packageName + ", ticker: has msg");


                    processToDisplay(packageName, tickerText);

                } else {
                    Logger.info(NotificationService.class, "Notification: " + packageName + ", ticker: no msg");
                }
            }
        }
    }

    /**
     * Reads the text of a notification's contentView through reflection on the private mActions
     * list of RemoteViews, keeps values by view id, and logs three of them; nothing is returned.
     * The getClass call on contentView sits outside the try block.
     */
    public void readNotifications(Notification data){
        RemoteViews views = data.contentView;
        Class secretClass = views.getClass();

        try {
            Map<Integer, String> text = new HashMap<Integer, String>();

            // Scans every declared field of the RemoteViews class and processes only the one named
            // mActions.
            Field outerFields[] = secretClass.getDeclaredFields();
            for (int i = 0; i < outerFields.length; i++) {
                if (!outerFields[i].getName().equals("mActions"))
                    continue;

                outerFields[i].setAccessible(true);

                ArrayList<Object> actions = (ArrayList<Object>) outerFields[i]
                        .get(views);
                for (Object action : actions) {
                    Field innerFields[] = action.getClass()
                            .getDeclaredFields();

                    Object value = null;
                    Integer type = null;
                    Integer viewId = null;
                    // Picks the value, type and viewId fields of each action by name; a field the
                    // action's class lacks leaves its variable null.
                    for (Field field : innerFields) {
                        field.setAccessible(true);
                        if (field.getName().equals("value")) {
                            value = field.get(action);
                        } else if (field.getName().equals("type")) {
                            type = field.getInt(action);
                        } else if (field.getName().equals("viewId")) {
                            viewId = field.getInt(action);
                        }
                    }

                    // When an action has no type field, unboxing the null type here throws, and
                    // the outer catch prints the stack trace and ends the whole scan.
                    if (type == 9 || type == 10) {
                        // A later action with the same view id overwrites the text stored by an
                        // earlier one.
                        text.put(viewId, value.toString());
                    }
                }

                Log.i(TAG, "title is: " + text.get(android.R.id.title));
                Log.i(TAG, "info is: " + text.get(16909082));
                Log.i(TAG, "text is: " + text.get(android.R.id.accessibilityActionPageUp));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the texts set on bigContentView, or on contentView when there is no big view, in
     * action order; it returns null when neither view exists and an empty list when nothing
     * matches. Each reflection action is written to a Parcel, and the start of its serialized form
     * is read back.
     */
    public static List<String> getText(Notification n) {

        RemoteViews rv = n.bigContentView;

        if (rv == null)
            rv = n.contentView;

        if (rv == null)
            return null;

        List<String> text = new ArrayList<>();

        try {
            Field f = rv.getClass().getDeclaredField("mActions");
            f.setAccessible(true);

            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) f.get(rv);

            for (Parcelable p : actions) {
                // Each action gets its own Parcel, rewound to position 0 after writing, so reading
                // starts at the action's tag.
                Parcel parcel = Parcel.obtain();
                p.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);

                // Action tag; only tag 2 is read
                int tag = parcel.readInt();
                if (tag != 2) continue;

                // View ID
                parcel.readInt();

                // Reads the name of the method the action invokes; only setText and setTime
                // contribute text.
                String methodName = parcel.readString();
                if (methodName == null) continue;

                else if (methodName.equals("setText")) {
                    // Parameter type
                    parcel.readInt();

                    // Store the actual string
                    String t = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel).toString().trim();
                    text.add(t);
                } else if(methodName.equals("setTime")) {
                    parcel.readInt();
                    // After the parameter type, the long is read as epoch milliseconds and
                    // formatted as a 12-hour local time, so a value falling at 14:05 local becomes
                    // "2:05 PM".
                    String t = new SimpleDateFormat("h:mm a").format(new Date(parcel.readLong()));
                    text.add(t);
                }

                parcel.recycle();
            }
        }

        catch (Exception e) {
            // Any exception stops the loop, and the strings collected up to that point are still
            // returned.
            Log.e("NotificationClassifier", e.toString());
        }

        return text;
    }

    /**
     * Picks the NotificationData for the posting package by testing the type groups in a fixed
     * order, where the first match wins. It builds display1 and display2 from that entry, then
     * sends them in the form that the current tracker takes. Only the email branch uses the ticker
     * text itself.
     */
    private void processToDisplay(String packageName, String tickerText) {
        List<NotificationData> list = IxsanexCache.getInstance().getNotificationDatas();

        String display1 = "",display2 = "";
        NotificationData notificationData;

        // A null or empty cached list leaves notificationData null, so nothing is sent.
        if (list != null && list.size() > 0) {
            notificationData = null;
            if (isValidNotif(NotificationType.Whatsapp.getPackageName(), packageName)) {
                // The cached list is indexed by NotificationType ordinal, so it must hold one
                // entry per type in enum order; a shorter list makes get throw.
                NotificationData whatsappData = list.get(NotificationType.Whatsapp.ordinal());

                // WhatsApp Web status notifications are not forwarded
                if (!tickerText.equalsIgnoreCase("WhatsApp Web")) {
                    // A disabled type still sets notificationData but leaves display1 empty, and
                    // setNotificationToTracker skips sends with an empty display1.
                    if (whatsappData.getEnabled() == 1) {
                        display1 = NotificationType.Whatsapp.getLongName();
                    }
                    notificationData = whatsappData;
                }
            } else if (isValidNotif(NotificationType.LINE.getPackageName(), packageName)) {
                notificationData = list.get(NotificationType.LINE.ordinal());
                if (notificationData.getEnabled() == 1) {
                    display1 = NotificationType.LINE.getLongName();
                }
            } else if (isValidNotif(NotificationType.QQ.getPackageName(), packageName)) {
                notificationData = list.get(NotificationType.QQ.ordinal());
                if (notificationData.getEnabled() == 1) {
                    display1 = NotificationType.QQ.getLongName();
                }
            } else if (isValidNotif(NotificationType.WeChat.getPackageName(), packageName)) {
                notificationData = list.get(NotificationType.WeChat.ordinal());
                if (notificationData.getEnabled() == 1) {
                    display1 = NotificationType.WeChat.getLongName();
                }
            } else if (isValidNotif(NotificationType.Email.getPackageName(), packageName)) {
                // For email, an enabled entry sends up to 24 characters of the ticker text in two
                // 12-character parts. The long-name fallback only applies to empty ticker text,
                // which onNotificationPosted never passes.
                notificationData = list.get(NotificationType.Email.ordinal());


                if (notificationData.getEnabled() == 1) {
                    String tmp = tickerText;
                    if (tickerText.equals("")) {
                        tmp = NotificationType.Email.getLongName();
                    }
                    // Split into two parts of up to 12 characters each
                    if (tmp.length() > 12) {
                        int limit = tmp.length();
                        if (limit > 24) {
                            limit = 24;
                        }

                        display1 = tmp.substring(0, 12);
                        display2 = tmp.substring(12, limit);
                    } else {
                        display1 = tmp;
                    }
                }
            }
        } else {
            notificationData = null;
        }

        // A GloTracker gets the two parts joined into one string, for instance "Meeting moved to
        // 3pm tod"; other trackers get them as two separate writes.
        if (notificationData != null) {
            if (IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker) {
                setNotificationToTracker(notificationData, display1 + display2);
            } else {
                setNotificationToTracker(notificationData, display1, display2);
            }
        }
    }

    /**
     * Compares the posting package case-insensitively against each package name listed for a type;
     * an empty list never matches.
     */
    private boolean isValidNotif(List<String> packageName, String pack) {
        for (String name : packageName) {
            if (pack.equalsIgnoreCase(name)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (sbn != null) {
            String packageName = sbn.getPackageName();
            Logger.info(NotificationService.class, "Notification removed: " + packageName + ", ticker: no msg");

            sbn.getPackageName().equalsIgnoreCase("com.ixsanex.ixsanex");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(NotificationService.class, "On NotificationService Start Command");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isRegistered) {
                // The phone-state receiver is registered only on API 28 and above, even though the
                // enclosing block runs from API 26.
                if (Build.VERSION.SDK_INT >= 28) {
                    Logger.info(NotificationService.class, "Add telephonyReceiver");
                    telephonyReceiver = new TelephonyReceiver();
                    final IntentFilter intf = new IntentFilter();
                    intf.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                    registerReceiver(telephonyReceiver, intf);
                    isRegistered = true;
                }
            }

            String CHANNEL_ONE_ID = "2a";
            NotificationChannel notificationChannel = null;
            // Creating a channel whose id already exists does not duplicate it, so repeating this
            // on each start command is harmless to the channel list.
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    getString(R.string.channel_description), NotificationManager.IMPORTANCE_LOW);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(notificationChannel);

            String title = getString(R.string.channel_name);
            Intent it1 = new Intent(this, ActionReceiver.class);
            long noti_id = System.currentTimeMillis();
            it1.putExtra("noti_id", noti_id);
            PendingIntent action1PendingIntent =
                    PendingIntent.getActivity(this, 100, it1, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action action1 =
                    new NotificationCompat.Action.Builder(0,
                            "", action1PendingIntent).build();

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID)
                    .setSmallIcon(R.mipmap.pushnotif_icon).setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(getString(R.string.channel_description))
                    .setOnlyAlertOnce(true)
                    .addAction(action1)
                    .build();

            // Puts the service in the foreground with this notification; the id is the current
            // time in milliseconds cast to int.
            startForeground((int) System.currentTimeMillis(), notification);
        }

        // The manager is fetched again on each start, so sends that follow use whatever manager
        // the cache holds now.
        bluetoothManager = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);

        if (intent != null) {
            // The SMS bundle carries display1 and display2 already prepared by the sender; they
            // are sent against the cached SMS NotificationData.
            if(intent.hasExtra("SMS_DATA")) {
                Logger.info(NotificationService.class, "On Service Start - SMS");
                Bundle bundle = intent.getBundleExtra("SMS_DATA");

                NotificationData notificationData = IxsanexCache.getInstance().getNotificationData(NotificationType.SMS.ordinal());
                String display1 = bundle.getString("display1"), display2 = bundle.getString("display2");;

                if (IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker) {
                    setNotificationToTracker(notificationData, display1 + display2);
                } else {
                    setNotificationToTracker(notificationData, display1, display2);
                }
            }
            if(intent.hasExtra("PHONE_DATA")) {
                Logger.info(NotificationService.class, "On Service Start - PHONE");
                Bundle bundle = intent.getBundleExtra("PHONE_DATA");
                NotificationData notificationData;
                String display1, display2;

                // A bundle with isEnd set sends with null data, which setNotificationToTracker
                // treats as a stop-call write rather than a notification.
                if (bundle.getBoolean("isEnd")) {
                    notificationData = null;
                    display1 = bundle.getString("display1");
                    display2 = bundle.getString("display2");;
                } else {
                    notificationData = IxsanexCache.getInstance().getNotificationData(NotificationType.Phone.ordinal());
                    display1 = bundle.getString("display1");
                    display2 = bundle.getString("display2");;
                }

                if (IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker) {
                    setNotificationToTracker(notificationData, display1 + display2);
                } else {
                    setNotificationToTracker(notificationData, display1, display2);
                }
            }
            // A BLE bundle holds either STOPBLE or RESUMEBLE; STOPBLE is checked first, so a
            // bundle holding both is treated only as a stop.
            if(intent.hasExtra("BLE")) {
                Logger.info(NotificationService.class, "On Service Start - STOPBLE");
                Bundle bundle = intent.getBundleExtra("BLE");
                if (bundle.containsKey("STOPBLE")) {
                    boolean bleStop = bundle.getBoolean("STOPBLE");

                    if (bleStop) {
                        boolean isRemote = bundle.getBoolean("ISREMOTE");

                        // The link to stop is the tracker manager's GATT. With no adapter or GATT,
                        // there is no link here to stop, so the request is answered either through
                        // the remote service (status 0) or by a FROM_SERVICE broadcast carrying
                        // BLESTOP.
                        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                        mBluetoothGatt = bluetoothManager == null ? null : bluetoothManager.getmBluetoothGatt();
                        if(mBluetoothAdapter == null || mBluetoothGatt == null) {
                            Logger.info(NotificationService.class, "BluetoothAdapter not initialized");

                            if (isRemote) {
                                bindRemote(0);
                            } else {
                                // start app communication
                                Intent it = new Intent("FROM_SERVICE");
                                Bundle b = new Bundle();
                                b.putBoolean("BLESTOP", true);
                                it.putExtra("NOTIFY_STOP", b);
                                sendBroadcast(it);
                            }
                        } else {
                            // While a write is in progress the link is not cut here; the remote
                            // service is told status 1 instead.
                            if (isBusy) {
                                bindRemote(1);
                            } else {
                                Logger.info(NotificationService.class, "Disconnect Requested at NotificationService");
                                bluetoothManager.disconnect();
                            }
                        }

                        // A remote stop request sets isIntercepted, so later sends are skipped
                        // until a RESUMEBLE request clears it or resumeBLERunnable runs three
                        // minutes after the remote callback.
                        if (isRemote) {
                            isIntercepted = true;
                        }
                    }
                } else if (bundle.containsKey("RESUMEBLE")) {
                    boolean value = bundle.getBoolean("RESUMEBLE");
                    if (value) {
                        // Resuming clears the block at once and cancels the pending timeout on the
                        // most recently created handler.
                        isIntercepted = false;

                        if (mHandler != null) {
                            mHandler.removeCallbacks(resumeBLERunnable);
                        }
                    }
                }
            }
        }
        // START_STICKY lets the system restart the service with a null intent, which the null
        // check above allows for.
        return Service.START_STICKY;
    }

    /**
     * Posted by bindRemote 180000 ms (three minutes) after the remote callback, so an interception
     * never outlasts that delay without a resume request.
     */
    Runnable resumeBLERunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(NotificationService.class, "Timeout: starting listening to notification");
            isIntercepted = false;
        }
    };
    private boolean isIntercepted;

    @Override
    public void onCreate() {
        Logger.info(NotificationService.class, "Notification Service Started");
        bluetoothManager = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onDestroy() {
        // Disconnects the tracker link and unregisters the phone-state receiver; any failure while
        // unregistering is ignored so that super.onDestroy still runs.
        Logger.info(NotificationService.class, "Notification Service Stopped");

        // stop bluetooth when not in use
        if(bluetoothManager != null) {
            bluetoothManager.disconnect();
        }

        try {
            if (telephonyReceiver != null) {
                Logger.info(NotificationService.class, "Remove telephonyReceiver Stopped");
                unregisterReceiver(telephonyReceiver);
                isRegistered = false;
            }
        } catch (Exception e) {

        }

        super.onDestroy();

    }

    /**
     * Binds to the app's remote service by action and package, reports status through
     * callbackToClient, schedules resumeBLERunnable, and unbinds straight away from inside the
     * connection callback. Callers pass 0 when there is no link to stop and 1 when a write is in
     * progress.
     */
    private void bindRemote(final int status) {
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.info(NotificationService.class, "Notification Remote Service Connected");
                ixsanexService = IIxsanexService.Stub.asInterface(service);

                try {
                    // A new main-looper handler is created on each connection, so RESUMEBLE can
                    // cancel the timeout only on the latest one.
                    mHandler = new Handler(Looper.getMainLooper());

                    ixsanexService.callbackToClient(status);
                    mHandler.postDelayed(resumeBLERunnable, 180000L);
                    unbindService(this);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.info(NotificationService.class, "Notification Remote Service Disconnected");

                ixsanexService = null;
            }
        };

        Intent serviceIntent = new Intent("com.ixsanex.ixsanex.RemoteService");
        serviceIntent.setPackage("com.ixsanex.ixsanex");

        boolean isBind = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        Logger.info(NotificationService.class, "Notification Remote Service: " + isBind);
    }

    private Handler mHandler;

    /**
     * Sends up to two texts for a tracker that is not a GloTracker. It needs a cached user with
     * trackers, a manager, and isBluetoothSupported returning 0; a failed write disconnects the
     * link. For example, a type with API index 2 sends display1 under "2" and display2 under "12",
     * and null data with a non-empty display1 sends under "5".
     */
    private void setNotificationToTracker(NotificationData data, String display1, String display2){
        if (IxsanexCache.getInstance().getIxsanexUser() != null) {
            if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {
                if (bluetoothManager != null) {
                    if (bluetoothManager.isBluetoothSupported() == 0) {
                        // With data present, display1 must be non-empty; with data null, a non-empty
                        // display1 means stop the call; anything else only logs.
                        if (data != null && !display1.equals("")) {
                            int count = display1.length();

                            Logger.info(NotificationService.class, "Send notification - " + count + ", intercepted: " + isIntercepted);

                            if (!isIntercepted) {
                                // isBusy stays true when a write fails, so a later STOPBLE request
                                // that finds the link still up goes through bindRemote(1) instead
                                // of disconnecting directly.
                                isBusy = true;
                                BluetoothData result = bluetoothManager.setNotificationToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken() ,
                                        Integer.toString(data.getNotificationType().getApiIndex()),
                                        display1);
                                if (result == null || result.getErrorInfo() != null) {
                                    bluetoothManager.disconnect();
                                } else {
                                    isBusy = false;
                                }
                            }

                            // The second part goes under the type's API index plus 10, so the
                            // tracker can tell it apart from the first part.
                            if (!display2.equals("")) {
                                int index = data.getNotificationType().getApiIndex() + 10;

                                Logger.info(NotificationService.class, "Send notification 2 - " + display2.length() + ", intercepted: " + isIntercepted);
                                if (!isIntercepted) {
                                    isBusy = true;
                                    BluetoothData result = bluetoothManager.setNotificationToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(),
                                            Integer.toString(index),
                                            display2);
                                    if (result == null || result.getErrorInfo() != null) {
                                        bluetoothManager.disconnect();
                                    } else {
                                        isBusy = false;
                                    }
                                }
                            }

                        } else if (data == null && !display1.equals("")) {
                            Logger.info(NotificationService.class, "Send notification - stop call, intercepted: " + isIntercepted);
                            if (!isIntercepted) {
                                isBusy = true;
                                // stop phone call
                                BluetoothData result = bluetoothManager.setNotificationToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(),
                                        Integer.toString(5),
                                        display1);
                                if (result == null || result.getErrorInfo() != null) {
                                    bluetoothManager.disconnect();
                                } else {
                                    isBusy = false;
                                }
                            }
                        } else {
                            Logger.info(NotificationService.class, "Something is empty: " + data + ", " + display1);
                        }

                        // Each call interrupts the previous watchdog, whose sleep then throws and
                        // exits without disconnecting, and starts a new one. The link is therefore
                        // cut 10 seconds after the latest call, including calls that sent nothing.
                        if (thread != null) {
                            // Interrupt it
                            thread.interrupt();
                        }
                        // initialize the thread
                        thread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Sleep for 10 seconds
                                    Thread.sleep(10000);

                                    Logger.info(NotificationService.class, "Interrupt notification");
                                    bluetoothManager.disconnect();

                                }
                                catch (InterruptedException e) {
                                    // Replaced by a newer send
                                    System.out.println("Thread interrupted");
                                }
                            }
                        });
                        // start the thread
                        thread.start();
                    }
                } else {
                    // Reached when bluetoothManager is null; a nonzero isBluetoothSupported result
                    // leaves the method without any log.
                    Logger.info(NotificationService.class, "Check if have tracker: " + IxsanexCache.getInstance().getIxsanexUser().hasTrackers());
                }
            } else {
                Logger.info(NotificationService.class, "Check if have tracker: " + IxsanexCache.getInstance().getIxsanexUser().hasTrackers());
            }
        } else {
            Logger.info(NotificationService.class, "No ixsanex user...");
        }
    }

    /**
     * Sends a single string to a GloTracker, passing the NotificationType itself instead of an API
     * index. It uses the same guards, failure disconnect and 10-second watchdog as the two-string
     * variant.
     */
    private void setNotificationToTracker(NotificationData data, String display){
        if (IxsanexCache.getInstance().getIxsanexUser() != null) {
            if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {
                if (bluetoothManager != null) {
                    if (bluetoothManager.isBluetoothSupported() == 0) {
                        if (data != null && !display.equals("")) {
                            int count = display.length();

                            Logger.info(NotificationService.class, "Send notification - " + count + ", intercepted: " + isIntercepted);
                            if (!isIntercepted) {
                                isBusy = true;

                                // Expects getManager(true) to return a GloTrackerBluetoothManager
                                // whenever the current tracker is a GloTracker, because the cast
                                // below depends on it.
                                if (!(bluetoothManager instanceof GloTrackerBluetoothManager)) {
                                    bluetoothManager = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
                                }
                                BluetoothData result = ((GloTrackerBluetoothManager) bluetoothManager).setNotificationToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken() ,
                                        data.getNotificationType(),
                                        display);
                                if (result == null || result.getErrorInfo() != null) {
                                    bluetoothManager.disconnect();
                                } else {
                                    isBusy = false;
                                }

                            }
                        } else if (data == null && !display.equals("")) {
                            Logger.info(NotificationService.class, "Send notification - stop call, intercepted: " + isIntercepted);
                            if (!isIntercepted) {
                                isBusy = true;
                                // stop phone call

                                if (!(bluetoothManager instanceof GloTrackerBluetoothManager)) {
                                    bluetoothManager = (BaseTrackerBluetoothManager) IxsanexCache.getInstance().getManager(true);
                                }
                                // A stop-call write is sent as the Phone type with empty text; the
                                // incoming display text is not passed on.
                                BluetoothData result = ((GloTrackerBluetoothManager) bluetoothManager).setNotificationToTracker(IxsanexCache.getInstance().getCurrentTracker().getStepsTrackerToken(),
                                        NotificationType.Phone,
                                        "");

                                if (result == null || result.getErrorInfo() != null) {
                                    bluetoothManager.disconnect();
                                } else {
                                    isBusy = false;
                                }
                            }
                        } else {
                            Logger.info(NotificationService.class, "Something is empty: " + data + ", " + display);
                        }

                        // Same watchdog as the two-string path: the previous thread is
                        // interrupted, and a new one disconnects after 10 seconds unless another
                        // send replaces it.
                        if (thread != null) {
                            // Interrupt it
                            thread.interrupt();
                        }
                        // initialize the thread
                        thread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Sleep for 10 seconds
                                    Thread.sleep(10000);

                                    Logger.info(NotificationService.class, "Interrupt notification");
                                    bluetoothManager.disconnect();

                                }
                                catch (InterruptedException e) {
                                    // Replaced by a newer send
                                    System.out.println("Thread interrupted");
                                }
                            }
                        });
                        // start the thread
                        thread.start();
                    }
                } else {
                    // Reached when bluetoothManager is null; a nonzero isBluetoothSupported result
                    // leaves the method without any log.
                    Logger.info(NotificationService.class, "Check if have tracker: " + IxsanexCache.getInstance().getIxsanexUser().hasTrackers());
                }
            } else {
                Logger.info(NotificationService.class, "Check if have tracker: " + IxsanexCache.getInstance().getIxsanexUser().hasTrackers());
            }
        } else {
            Logger.info(NotificationService.class, "No ixsanex user...");
        }
    }

    /**
     * Cancels the notification whose id is passed in the "noti_id" extra.
     */
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                int noti_id = intent.getIntExtra("noti_id", -1);
                if (noti_id > 0) {

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(noti_id);
                }
            }
        }
    }
}
