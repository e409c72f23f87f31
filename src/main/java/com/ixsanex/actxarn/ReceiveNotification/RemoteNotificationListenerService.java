/*
 * Listens to notifications posted on the device and forwards selected ones, along with phone and
 * SMS events, to NotificationEventService as an index and a short text. A per-source flag array,
 * sent from JavaScript as an intent extra to onStartCommand, decides which sources are forwarded,
 * and its positions follow NotificationType.apiIndex. onNotificationPosted extracts the text,
 * title and category and skips progress notifications and empty text; processToDisplay then
 * matches the posting package to a source, applies that source's check and builds the text.
 * onStartCommand also registers a phone-state receiver on API 28 and up, shows the foreground
 * notification, and handles the SMS_DATA and PHONE_DATA extras.
 */
package com.ixsanex.actxarn.ReceiveNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixsanex.actxarn.MainActivity;
import com.ixsanex.actxarn.R;
import com.facebook.react.HeadlessJsTaskService;

import java.util.Arrays;
import java.util.List;

public class RemoteNotificationListenerService extends NotificationListenerService {
    /**
     * Set in onCreate, while onNotificationPosted and handleHeadlessJsTaskService fetch their own
     * application context.
     */
    Context context;
    private static final String CHANNEL_ID = "NOTIFICATION";
    /**
     * Holds the key of the most recently posted notification, or an empty string below API 20.
     */
    private String mPreviousNotificationKey;
    private TelephonyReceiver telephonyReceiver;
    /**
     * Tracks whether telephonyReceiver is registered, so onStartCommand registers it once per flag
     * update rather than on every start.
     */
    private boolean isRegistered = false;
    /**
     * Remembers whether a call start has already been forwarded: a start sets it and an end clears
     * it, so repeated extras for the same call state are sent only once.
     */
    private boolean isSendPhoneApi = false;
    String[] notificationDatas = {"Phone Calls", "SMS", "Email", "QQ", "WeChat",
            "Twitter", "Line", "Whatsapp", "Telegram", "Skype"};
    /**
     * The array lives in the instance, so a newly created service starts with all zeros and
     * forwards no flag-gated source until startService sends the flags.
     */
    int[] isEnableNotificationArray = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("On Bind Notification");
        return super.onBind(intent);
    }

    @Override
    public void onListenerConnected() {
        System.out.println("On Listener connected");
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        System.out.println("On Listener disconnected");
        // Stops the service when the system disconnects the listener.
        stopSelf();
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Context context = getApplicationContext();
        // Runs for every posted notification, whatever its source or flags, and starts
        // NotificationEventService without extras before any filtering below.
        Intent myIntent = new Intent(context, NotificationEventService.class);
        context.startService(myIntent);
        HeadlessJsTaskService.acquireWakeLockNow(context);

        String title;
        String text;
        String packageName = sbn.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            mPreviousNotificationKey = sbn.getKey();
        } else {
            mPreviousNotificationKey = "";
        }
        // Ticker text wins and leaves the title empty. Only without it are the title and text read
        // from the extras bundle, which exists from API 19. Below API 19 with no ticker, the text
        // stays empty and the notification is dropped further down.
        if (sbn.getNotification().tickerText != null) {
            text = sbn.getNotification().tickerText.toString();
            title = "";
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            title = "";
            text = "";
        } else {
            Bundle extras = sbn.getNotification().extras;
            CharSequence textExtra = extras.getCharSequence("android.text");
            CharSequence titleExtra = extras.getCharSequence("android.title");
            if (textExtra != null) {
                text = extras.getCharSequence("android.text").toString();
            } else {
                text = "";
            }
            if (titleExtra != null) {
                title = extras.getCharSequence("android.title").toString();
            } else {
                title = "";
            }
        }
        String category = null;
        boolean isProgress = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The category is read only from API 21. Progress notifications are dropped entirely;
            // any other category, including null, is passed on.
            if (sbn.getNotification().category != null && sbn.getNotification().category.equalsIgnoreCase(Notification.CATEGORY_PROGRESS)) {
                isProgress = true;
            } else {
                category = sbn.getNotification().category;
            }
        }
        if (!isProgress) {
            // Empty text means nothing is forwarded, so a notification that carries only a title
            // is ignored.
            if (!text.equals("")) {
                processToDisplay(packageName, title, text, category);
            } else {
                Log.d("APPAR TEST", "ticker: no msg");
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d("APPAR TEST", "Notification Service Stopped");
        try {
            if (telephonyReceiver != null) {
                Log.d("APPAR TEST", "Remove telephonyReceiver Stopped");
                unregisterReceiver(telephonyReceiver);
                isRegistered = false;
            }
        } catch (Exception error) {
        }
        super.onDestroy();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i("Msg", "Notification Removed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent is null when the system restarts the sticky service, so both intent blocks
        // are skipped and only the receiver and foreground steps run.
        if (intent != null) {
            Log.d("APPAR TEST", "onStartCommand qq: " + intent.getExtras());

            if (intent.hasExtra("NOTIFICATION_DATA_FORM_RN")) {
                // Replaces the flag array as a whole; its length comes from the sender, which is
                // ten in NotificationModule.
                isEnableNotificationArray = intent.getIntArrayExtra("NOTIFICATION_DATA_FORM_RN");
                Log.d("APPAR TEST", Arrays.toString(isEnableNotificationArray));

                // Unregistering here makes the block below register a new receiver with the new
                // phone flag, because the flag is copied into the receiver only when it is
                // registered.
                if (telephonyReceiver != null) {
                    unregisterReceiver(telephonyReceiver);
                    isRegistered = false;
                }
            }
        }

        if (!isRegistered) {
            // The receiver is registered only on API 28 and up; on older versions isRegistered
            // stays false and this block does nothing on each start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                telephonyReceiver = new TelephonyReceiver();
                IntentFilter filterToCatch = new IntentFilter();
                filterToCatch.addAction("android.intent.action.PHONE_STATE");
                // Copies the phone flag at index 0 when registering; later flag changes reach the
                // receiver only through the unregistering above.
                telephonyReceiver.isPhonePermissionEnable = isEnableNotificationArray[NotificationType.Phone.getApiIndex()];
                this.registerReceiver(telephonyReceiver, filterToCatch);
                isRegistered = true;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("APPAR TEST", "onNotificationPosted: 1");
            // Uses the same "NOTIFICATION" channel id as NotificationService.
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID, "Ixsanex", NotificationManager.IMPORTANCE_LOW); // channel id
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(chan);
            Intent intentX = new Intent(this, MainActivity.class);
            // Each start sets a new timestamp extra; with the fixed request code 100 and
            // FLAG_UPDATE_CURRENT, the extras of the existing PendingIntent are replaced rather
            // than a new one being made.
            intentX.putExtra("noti_id", System.currentTimeMillis());
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, intentX,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, "", pendingIntent).build();
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("Ixsanex service") //notification title
                    .setContentText("Notifications listener for Ixsanex App") //notification text
                    .setSmallIcon(R.mipmap.pushnotif_icon) // notification icon
                    .setAutoCancel(true) //dismiss notification when tapped
                    .setOnlyAlertOnce(true) // alert only the first time it is shown
                    .addAction(action)
                    .build();

            // The id is the current time cast to int, so each start command posts its foreground
            // notification under a new id.
            startForeground((int) System.currentTimeMillis(), notification);
        }


        if (intent != null) {
            int SMSId = NotificationType.SMS.getApiIndex();
            // SMS is forwarded only when its flag at index 1 is exactly 1, and the two display
            // strings are sent joined together.
            int smsEnablePermission = isEnableNotificationArray[SMSId];
            if ((intent.hasExtra("SMS_DATA")) && smsEnablePermission == 1) {
                Log.d("APPAR TEST", "On Service Start - SMS");
                Bundle smsDisplay = intent.getBundleExtra("SMS_DATA");
                handleHeadlessJsTaskService(NotificationType.SMS.getApiIndex(),
                        smsDisplay.getString("display1") + smsDisplay.getString("display2"));
            }
            // Phone events are not gated by a flag here, because the receiver got the phone flag
            // when it was registered.
            if (intent.hasExtra("PHONE_DATA")) {
                Log.d("APPAR TEST", "On Service Start - PHONE");
                int phoneId = NotificationType.Phone.getApiIndex();
                Bundle phoneDisplay = intent.getBundleExtra("PHONE_DATA");
                boolean isEnd = phoneDisplay.getBoolean("isEnd");
                String display1 = phoneDisplay.getString("display1");
                String display2 = phoneDisplay.getString("display2");

                // Trace for start, start, end, end: the first start sends phoneId 0 and sets the
                // flag, the second start sends nothing, the first end sends index 5 and clears the
                // flag, and the second end sends nothing.
                if (isEnd) {
                    if (isSendPhoneApi) {
                        isSendPhoneApi = false;
                        handleHeadlessJsTaskService(5, display1 + display2);
                    }
                } else {
                    if (!isSendPhoneApi) {
                        isSendPhoneApi = true;
                        handleHeadlessJsTaskService(phoneId, display1 + display2);
                    }
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Case-insensitive exact match against the source's package list; the list has to be non-null,
     * which holds for every source processToDisplay checks.
     */
    private boolean isValidNotif(List<String> notifs, String packageName) {
        for (String nofic : notifs) {
            if (packageName.equalsIgnoreCase(nofic)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the sources in a fixed order and stops at the first whose package list contains the
     * posting package; when none matches, isValid stays false and nothing is sent. WhatsApp, LINE
     * and Telegram go through ValidationSchema with their flag, while QQ, WeChat and Email need
     * only their flag to equal 1.
     */
    private void processToDisplay(String packageName, String title, String text, String category) {
        boolean isValid = false;
        String displayTitle = "";
        String display2 = "";
        int apiIndex = 0;

        // notificationDatas is the fixed ten-entry array, so this condition holds.
        if (notificationDatas != null && notificationDatas.length > 0) {
            if (isValidNotif(NotificationType.Whatsapp.getPackageName(), packageName)) {
                apiIndex = NotificationType.Whatsapp.getApiIndex();
                // The validator gets the raw flag and has to return exactly 1 for the notification
                // to be forwarded.
                if (ValidationSchema.validateWhatsAppNotification(title, text, category, isEnableNotificationArray[apiIndex]) == 1) {
                    displayTitle = NotificationType.Whatsapp.getLongName();
                    isValid = true;
                }
            } else if (isValidNotif(NotificationType.LINE.getPackageName(), packageName)) {
                apiIndex = NotificationType.LINE.getApiIndex();
                if (ValidationSchema.validateLineNotification(title, text, category, isEnableNotificationArray[apiIndex]) == 1) {
                    displayTitle = NotificationType.LINE.getLongName();
                    isValid = true;
                }
            } else if (isValidNotif(NotificationType.QQ.getPackageName(), packageName)) {
                apiIndex = NotificationType.QQ.getApiIndex();
                if (isEnableNotificationArray[apiIndex] == 1) {
                    displayTitle = NotificationType.QQ.getLongName();
                    isValid = true;
                }
            } else if (isValidNotif(NotificationType.WeChat.getPackageName(), packageName)) {
                apiIndex = NotificationType.WeChat.getApiIndex();
                if (isEnableNotificationArray[apiIndex] == 1) {
                    displayTitle = NotificationType.WeChat.getLongName();
                    isValid = true;
                }
            } else if (isValidNotif(NotificationType.Telegram.getPackageName(), packageName)) {
                apiIndex = NotificationType.Telegram.getApiIndex();
                if (ValidationSchema.validateTelegramNotification(title, text, category, isEnableNotificationArray[apiIndex]) == 1) {
                    displayTitle = NotificationType.Telegram.getLongName();
                    isValid = true;
                }
            } else if (isValidNotif(NotificationType.Skype.getPackageName(), packageName)) {
                apiIndex = NotificationType.Skype.getApiIndex();
                int isEnable = isEnableNotificationArray[apiIndex];
                if (isEnable == 1) {
                    displayTitle = NotificationType.Skype.getLongName();
                }
                // Skype validity looks only at the category and the flag, not at the title; with
                // the flag off the check returns 0, so nothing is forwarded.
                if (ValidationSchema.validateSkypeNotification(category, isEnable) == 1) {
                    isValid = true;
                }
            } else if (isValidNotif(NotificationType.Email.getPackageName(), packageName)) {
                apiIndex = NotificationType.Email.getApiIndex();
                if (isEnableNotificationArray[apiIndex] == 1) {

                    if (text.equals("")) {
                        text = NotificationType.Email.getLongName();
                    }
                    isValid = true;
                    // Split the text into two parts of at most 12 characters each
                    if (text.length() > 12) {
                        // Examples: 30 characters gives displayTitle as characters 0 to 11 and
                        // display2 as 12 to 23, and the rest is dropped; 15 characters gives 0 to
                        // 11 and 12 to 14; 12 or fewer leaves display2 empty.
                        int maxLength = text.length() > 24 ? 24 : text.length();
                        displayTitle = text.substring(0, 12);
                        display2 = text.substring(12, maxLength);
                    } else {
                        displayTitle = text;
                    }
                }
            }
        }

        if (isValid) {
            Log.d("APPAR\u00a0TEST", "processToDisplay: " + displayTitle + " and " + display2);
            // The parts are joined again before sending, so for email the split only caps the text
            // at 24 characters; the other sources send their long name with an empty display2.
            handleHeadlessJsTaskService(apiIndex, displayTitle + display2);
        }
    }

    /**
     * Starts NotificationEventService with the text under "massage" and the index under
     * "apiIndex", then takes a wake lock. The index follows NotificationType.apiIndex, except that
     * a call end sends 5.
     */
    private void handleHeadlessJsTaskService(int index, String text) {
        Context context = getApplicationContext();
        Intent myIntent = new Intent(context, NotificationEventService.class);
        Log.d("APPAR TEST", "On Service Start - PHONE" + index);
        Log.d("APPAR TEST", "On Service Start - PHONE" + text);
        myIntent.putExtra("massage", text);
        myIntent.putExtra("apiIndex", index);
        context.startService(myIntent);
        HeadlessJsTaskService.acquireWakeLockNow(context);
    }
}
