/*
 * Sends a tap on the update notification to the right place. If no other screen of the app is
 * open, it starts the splash screen in a new task. In every case it closes itself without showing
 * any layout.
 */
package com.ixsanex.ixsanex.view.home;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Opened by a tap on the firmware update (DFU) progress notification. When the app is already
 * running it closes at once, so the screen that started the update comes back to the front; when
 * it is not, it starts the app from the splash screen first.
 */
public class NotificationActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Being the root of its task means no other screen of the app is open.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Finishing in both branches keeps this empty screen out of the back stack.
        finish();
    }
}
