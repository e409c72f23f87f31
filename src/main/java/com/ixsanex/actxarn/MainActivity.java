package com.ixsanex.actxarn;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen is shown before the React root view is created, so it covers the
        // window while the JavaScript bundle loads.
        SplashScreen.show(this);
        super.onCreate(savedInstanceState);
        ((MainApplication)getApplication()).addActivityToStack(this.getClass());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((MainApplication)getApplication()).removeActivityFromStack(this.getClass());
    }

    // Rebroadcasts configuration changes so listeners can react to them
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("newConfig", newConfig);
        // Listeners registered for the "onConfigurationChanged" action get the new Configuration
        // under the "newConfig" extra.
        this.sendBroadcast(intent);
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        // This must match the name the JavaScript side registers, or nothing renders.
        return "ixsanex_app";
    }
}
