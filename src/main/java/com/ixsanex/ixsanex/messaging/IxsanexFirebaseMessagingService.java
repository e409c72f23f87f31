/*
 * Receives Firebase push messages and token refreshes. onMessageReceived asks a NotificationHelper
 * whether the data payload is valid; a valid message is handled only when the stored logged-in
 * state is 1, which adds title, body and an id to the payload, saves it as JSON in preferences and
 * posts a notification, while an invalid one is posted directly. sendNotification copies known
 * payload entries into an intent, may broadcast it to the running app, wraps it in a PendingIntent
 * and builds the notification, which createNotification posts after registering a channel on newer
 * API levels.
 */
package com.ixsanex.ixsanex.messaging;

import ixsanex.app.base.server.AuthenticationManager;
import ixsanex.app.base.server.GeneralResponse;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.server.model.Status;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.GsonHelper;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.home.HomeGuestController;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.home.MainApplication;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class IxsanexFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * One channel ID is used both by the builder and by the channel created on API 26 and later,
     * so every notification shares one channel.
     */
    private static final String CHANNEL_ID = "1";
    private AuthenticationManager authenticationManager;

    public static final String TAG_TITLE = "title";
    public static final String TAG_BODY = "body";
    public static final String TAG_URL = "url";
    public static final String TAG_ACTION = "action";
    public static final String TAG_REDIRECT = "redirect";
    public static final String TAG_CRYPTOWALLET = "cryptoWallet";
    public static final String TAG_CHALLENGE = "challenge";
    public static final String TAG_CHALLENGE_ID = "challengeID";
    public static final String TAG_EDIT_CHALLENGE = "editChallenge";
    public static final String TAG_SUSPEND_USER = "suspendUser";
    public static final String TAG_UNSUSPEND_USER = "unsuspendUser";
    public static final String TAG_PUSH_NOTIFICATION_ID ="pushNotificationID";
    public static final String TAG_UNPAIR_REQUEST = "unpairRequest";
    public static final String TAG_ON_BOARDING_USER_HLS = "onboardingUserHls";
    public static final String TAG_DIALOG_TITLE = "dialogTitle";
    public static final String TAG_DIALOG_BODY = "dialogBody";
    /**
     * Every notification gets this group key, so the system can bundle them.
     */
    public String GROUP_KEY = "com.ixsanex.ixsanex";


    private static final String TAG_MESSAGE = "message";
    public static final String ACTION_CLICKED = "ACTION_CLICKED";
    public static final String ACTION_DELETED = "ACTION_DELETED";
    /**
     * Same literal as the extra key that carries the unpairRequest payload in sendNotification.
     */
    public static final String TAG_PAYLOAD = "TAG_PAYLOAD";

    @Override
    public void onNewToken(String s) {
        // The manager is built once and reused; the current token is then fetched asynchronously,
        // and only a successful fetch leads to registration.
        if (authenticationManager == null) {
            initAuthenManager();
        }

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();
                        Logger.info(IxsanexFirebaseMessagingService.class, "New token received");
                        sendRegistrationToServer(token);
                    }
                });

        // A second getInstanceId call attaches the failure handler, which only logs the error
        // message.
        FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                String error = e.getMessage();
                Logger.info(AuthenticationManager.class, "Firebase fail: " + error);
            }
        });
    }

    /**
     * Handled when firebase notification event trigger {@link RemoteMessage}.
     * Payload data is forwarded to {@link HomeMemberActivity}.
     *
     * @param message Notification Payload sent from the server.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            String msgReceived = String.valueOf(message);
            GeneralUtil.log(IxsanexFirebaseMessagingService.class, TAG, "msgReceived: " + msgReceived);
			
			NotificationHelper helper = new NotificationHelper();
		
            // Plain payload will decode all payload into a String Map.
            Map data = Collections.unmodifiableMap(message.getData());

            RemoteMessage.Notification notification = message.getNotification();

            // prepare a unique notification identifier
            int notif_ID = NotificationID.getID();

            if (helper.isValidNotification(data)) {
                // A valid message is neither stored nor shown unless the stored logged-in state
                // equals 1.
                if (IxsanexPreferenceManager.getInstance().getLoggedInState() == 1) {
                    Map<String, String> notification_data = message.getData();

                    // Title and body are copied only when both are non-empty; otherwise the stored
                    // payload has neither.
                    if (notification != null && !TextUtils.isEmpty(notification.getTitle()) && !TextUtils.isEmpty(notification.getBody()))
                    {
                        notification_data.put(TAG_TITLE, String.valueOf(notification.getTitle()));
                        notification_data.put(TAG_BODY, String.valueOf(notification.getBody()));
                    }

                    // Stored here as text, while sendNotification passes the same id as an int
                    // extra.
                    notification_data.put("noti_id", String.valueOf(notif_ID));

                    // save notif payload into shared preference
                    String notifJSONPayload = GsonHelper.getInstance().toJson (notification_data);
                    IxsanexPreferenceManager.getInstance().setPushNotifPayload(notifJSONPayload);

                    sendNotification(message, notif_ID);
                }
            } else {
                sendNotification(message, notif_ID);
			}
        } catch (Exception e) {
            // Any exception, including a failed parse of pushNotificationID in sendNotification,
            // is logged and the message is dropped without a notification.
            GeneralUtil.log(IxsanexFirebaseMessagingService.class, "Exception Occur Here", e.getMessage());
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        GeneralUtil.log(IxsanexFirebaseMessagingService.class, TAG, "msgDeleted: deleted msg");
    }

    /**
     * id may be replaced below, so the PendingIntent request code and the posted notification both
     * use its final value.
     */
    private void sendNotification(RemoteMessage message, Integer id) {

            RemoteMessage.Notification notification = message.getNotification();
            Map<String, String> data = message.getData();

            // When the app is resumed and not busy, the intent is also broadcast to the home member activity.
            String fromPush = "FROM_PUSH";
            // The intent starts with only the FROM_PUSH action; a component is added further down
            // only when the app is resumed and not busy.
            Intent notificationIntent = new Intent(fromPush);

            // Each block copies one payload entry to an extra under the same name, so the receiver
            // reads the same keys the server sent.
            if (data.containsKey("action")) {
                notificationIntent.putExtra("action", data.get("action"));

            }

            if (data.containsKey("redirect")) {
                notificationIntent.putExtra("redirect", data.get("redirect"));
            }

            if (data.containsKey("url")) {
                notificationIntent.putExtra("url", data.get("url"));
            }

            if (data.containsKey("message")) {
                notificationIntent.putExtra("message", data.get("message"));
            }

            if (data.containsKey("cryptoWallet")) {
                notificationIntent.putExtra("cryptoWallet", data.get("cryptoWallet"));
            }

            // This test uses containsValue: it runs when any payload entry holds the value
            // challenge, and then copies the entry keyed challenge together with challengeID.
            if (data.containsValue("challenge")) {
                notificationIntent.putExtra("challenge", data.get("challenge"));
                notificationIntent.putExtra("challengeID", data.get("challengeID"));
            }

            if (data.containsKey("suspendUser")) {
                notificationIntent.putExtra("suspendUser", data.get("suspendUser"));
            }

            if (data.containsKey("unsuspendUser")) {
                notificationIntent.putExtra("unsuspendUser", data.get("unsuspendUser"));
            }

            // Edit Challenge
            if (data.containsValue("editChallenge")) {
                notificationIntent.putExtra("editChallenge", data.get("editChallenge"));
                notificationIntent.putExtra("challengeID", data.get("challengeID"));
            }

            // push custom notification dialog popup
            if (data.containsKey("unpairRequest")) {
                notificationIntent.putExtra("pushNotificationID", data.get("pushNotificationID"));
                notificationIntent.putExtra("TAG_PAYLOAD", data.get("unpairRequest"));
                // An unpair request takes its notification id from the payload, so a later push
                // with the same ID replaces the earlier notification; a missing or non-numeric
                // value throws NumberFormatException, which onMessageReceived catches, and nothing
                // is posted.
                id = Integer.parseInt(data.get("pushNotificationID"));
            }

            if (data.containsKey("dialogTitle")) {
                notificationIntent.putExtra("dialogTitle", data.get("dialogTitle"));
                notificationIntent.putExtra("dialogBody", data.get("dialogBody"));
            }

            // Title and body come from the notification block of the message, not from the data
            // entries added in onMessageReceived.
            if (notification != null) {
                notificationIntent.putExtra("title", notification.getTitle());
                notificationIntent.putExtra("body", notification.getBody());
            }

            String notif_ID = String.valueOf(id);
            Logger.info(IxsanexFirebaseMessagingService.class, "create notif_ID: " + notif_ID);
            notificationIntent.putExtra("noti_id", id);

            // The broadcast goes out before setClass, so receivers get the implicit FROM_PUSH
            // intent; the HomeMemberActivity component is set only for the PendingIntent, and only
            // in this state.
            if (!IxsanexCache.getInstance().getBusy () && IxsanexCache.getInstance().getAppResume())
            {
               sendBroadcast (notificationIntent);
               notificationIntent.setClass (this, HomeMemberActivity.class);
            }

            // Using id as the request code keeps PendingIntents for different ids apart, while
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same id.
            PendingIntent pendingIntent = PendingIntent.getActivity
                    (this, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            String channelId = CHANNEL_ID;
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId);

            // API 23 and below get the push_x small icon and an explicit default sound; newer
            // versions get the app's large icon and the mipmap small icon instead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                notificationBuilder.setSmallIcon(R.drawable.push_x);
                notificationBuilder.setSound(defaultSoundUri);
            } else {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ixsanex_icon))
                        .setSmallIcon(R.mipmap.pushnotif_icon);
            }

            if (notification != null) {
                notificationBuilder.setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notification.getBody()));
            } else {
                // Data-only messages fall back to the app name as title and the message entry as
                // text, which is null when that entry is absent.
                notificationBuilder.setContentTitle(getString(R.string.app_name))
                        .setContentText(data.get(TAG_MESSAGE));
            }
            // Auto-cancel removes the notification once tapped, and tapping fires the
            // PendingIntent built above.
            notificationBuilder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setGroup(GROUP_KEY)
                    .setContentIntent(pendingIntent);

            createNotification(id, notificationBuilder);
    }

    /**
     * Process-wide counter: ids start at 1 and start over from 1 after the process restarts, since
     * the value lives only in memory.
     */
    public static class NotificationID {
        private final static AtomicInteger c = new AtomicInteger(0);

        /**
         * incrementAndGet is atomic, so concurrent callers each get a distinct id.
         */
        public static int getID() {
            return c.incrementAndGet();
        }
    }

    /**
     * This private method will create notification & display it to the OS.
     * On API 26+ a Notification Channel is created first.
     * @param notif_ID Notification ID (identifier)
     */
    private void createNotification(int notif_ID, NotificationCompat.Builder notificationBuilder) {

        NotificationManager notificationManager;

        // On API 26 and later the channel is registered on every call before posting; older
        // versions post straight through the system service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            // The pattern alternates off and on durations in milliseconds: no delay, vibrate 1000,
            // pause 500, vibrate 1000.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        } else {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

            // Posting with an id that is already shown replaces that notification instead of
            // adding another.
            notificationManager.notify(notif_ID, notificationBuilder.build());
    }

    /**
     * Inner method for initialize Authentication manager.
     */
    private void initAuthenManager(){
        // Same handling as in IxsanexFirebaseInstanceIDService: success or duplicate-device codes
        // store the Android ID and mark the token as sent, while any other code clears the stored
        // device ID, so later registrations are skipped.
        authenticationManager = new AuthenticationManager("https://live.service.example/api")
        {
            @Override
            public void onRegisterDevice(GeneralResponse response)
            {
                if(response!=null && response.getStatus()!=null)
                {
                    Status status = response.getStatus();
                    int code = status.getCode();
                    String title = status.getTitle();
                    String message = status.getMessage();
                    if(code == CommonConstants.RESPONSE_CODE_SUCCESS || code == CommonConstants.RESPONSE_CODE_DEVICE_DUPLICATE)
                    {
                        String android_id = Settings.Secure.getString(MainApplication.getInstance().getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        IxsanexPreferenceManager.getInstance ().setUserDeviceId(android_id);
                        IxsanexPreferenceManager.getInstance().setDeviceTokenSentToServer(true);
                    // reset device token to server to get new token if error
                    }else
                    {
                        IxsanexPreferenceManager.getInstance().setUserDeviceId("");
                        Logger.info(HomeGuestController.class, "RegisterDevice Failed: " + title + ", " + message);
                    }
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String errorMessage)
            {
                super.onServerRequestFailed(errorInfo, errorMessage);
            }
        };
    }

    /**
     * Sending registration token only when a user device ID is stored.
     * @param token Registration token from firebase cloud service.
     */
    private void sendRegistrationToServer(String token) {
        // equals is called on the stored value directly, so it must not be null.
        if (!IxsanexPreferenceManager.getInstance ().getUserDeviceId().equals("")) {
            authenticationManager.doRegisterDevice(true, token);
        }

    }

}
