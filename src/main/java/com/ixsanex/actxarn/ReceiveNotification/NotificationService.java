/*
 * Runs as a foreground service that, once started, starts NotificationEventService and takes a
 * wake lock every two seconds until the service is destroyed. onStartCommand queues the repeating
 * runnable, makes sure the notification channel exists and then moves the service to the
 * foreground with an ongoing notification that opens MainActivity. The handler and the runnable
 * are shared between onStartCommand and onDestroy, which removes any runs still pending.
 */
package com.ixsanex.actxarn.ReceiveNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ixsanex.actxarn.MainActivity;
import com.ixsanex.actxarn.R;
import com.facebook.react.HeadlessJsTaskService;

public class NotificationService extends Service {
    private static final int SERVICE_NOTIFICATION_ID = 12345;
    private static final String CHANNEL_ID = "NOTIFICATION";
    private Context context;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, which is
     * the main thread, so the runnable runs there.
     */
    private Handler handler = new Handler();
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            Context context = getApplicationContext();
            Intent myIntent = new Intent(context, NotificationEventService.class);
            context.startService(myIntent);
            HeadlessJsTaskService.acquireWakeLockNow(context);
            // The runnable reposts itself, so the loop continues until onDestroy removes it.
            handler.postDelayed(this, 2000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnableCode);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command posts one more copy of the runnable, so two starts give two
        // interleaved 2000 ms loops; removeCallbacks clears all of them.
        handler.post(runnableCode);
        // On API 26 and up the channel has to exist before startForeground posts a notification on
        // it, and creating it again with the same id is allowed.
        createNotificationChannel();

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle("Heartbeat service")
                        .setContentText("Running\u2026")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true).build();
        startForeground(SERVICE_NOTIFICATION_ID, notification);

        // START_STICKY asks the system to recreate the service after it is killed and to call this
        // method again with a null intent, which this method never reads.
        return START_STICKY;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions the channel id given to
        // the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel =
                    new NotificationChannel(CHANNEL_ID, "HEARTBEAT", importance);
            notificationChannel.setDescription("CHANEL DESCRIPTION");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
