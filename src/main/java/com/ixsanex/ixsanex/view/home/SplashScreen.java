/*
 * Hosts the launch screen and supplies the view side of SplashController through an anonymous
 * subclass. onCreate builds the controller, passes a launch intent with extras to
 * handleNotification, then calls doOnAppLaunch. When the controller decides to move on,
 * loadSplashScreen posts the load runnable, which calls validateNext after one second and so
 * reaches one of the navigation overrides. Each navigation opens its target activity and finishes
 * this one on the UI thread, and back must be pressed twice within two seconds to exit.
 */
package com.ixsanex.ixsanex.view.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.challenges.shared.managers.ChallengeDataManager;
import com.ixsanex.ixsanex.view.pairing.CreateAccountInitialWeighActivity;
import com.ixsanex.ixsanex.widget.DialogVersionControlFragment;

public class SplashScreen extends IxsanexBaseActivity {
    private static final String TAG_LOG = "SplashScreen";

    private final int SPLASH_DISPLAY_LENGTH = 1000;
    /**
     * Set by the first back press and cleared two seconds later by a posted runnable.
     */
    private boolean doubleBackToExitPressedOnce = false;

    private ChallengeDataManager challengeDataManager;
    /**
     * Created in onCreate on the main thread, so the runnables it posts run there.
     */
    private Handler mHandler;

    private SplashController controller;

    /**
     * Posted by loadSplashScreen and showNoNetworkDialog; it hands control back to the controller
     * to pick the next screen.
     */
    Runnable load = new Runnable() {
        @Override
        public void run() {
            controller.validateNext();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        // Must exist before doOnAppLaunch, because an offline launch calls loadSplashScreen at
        // once, and that posts on this handler.
        mHandler = new Handler();

        initController();

        // check if there is any new intent (notification)
        Intent notificationIntent = getIntent();
        // Only an intent with extras is passed on; handleNotification then either stores its
        // payload or cancels all notifications.
        if (notificationIntent != null && notificationIntent.getExtras() != null) {
            controller.handleNotification(notificationIntent);
        }

        controller.doOnAppLaunch();
    }

    private void initController() {
        controller = new SplashController(this) {
            @Override
            public void loadSplashScreen() {
                // runOnUiThread lets this hook be called from any thread, and the one-second delay
                // is what keeps the splash visible.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.postDelayed(load, 1000);
                    }
                });
            }

            @Override
            public void showVersionControl(int appStatus, String appVersion, String appDescription){
                /*close version control if already exisiting*/
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment versionFragment = fragmentManager.findFragmentByTag("dialogVersionControlFragment");
                // A dialog already shown under the same tag is dismissed first, so repeated update
                // callbacks leave only one version dialog.
                if (versionFragment != null && versionFragment instanceof DialogVersionControlFragment) {
                    ((DialogVersionControlFragment) versionFragment).dismissAllowingStateLoss();
                }

                versionFragment = new DialogVersionControlFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("APP_STATUS", appStatus);
                arguments.putString("APP_VERSION", appVersion);
                arguments.putString("APP_DESCRIPTION", appDescription);
                versionFragment.setArguments(arguments);

                ((DialogVersionControlFragment) versionFragment).show(fragmentManager
                        , "dialogVersionControlFragment");
                ((DialogVersionControlFragment) versionFragment).setCancelable(false);
            }

            @Override
            public void showNoNetworkDialog() {
                // The load is scheduled even after the dialog is shown, so navigation continues
                // whatever the user does with it.
                SplashScreen.this.showNoNetworkDialog(SplashScreen.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.postDelayed(load, 1000);
                    }
                });
            }

            @Override
            public void goInitialWeigh() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.switchActivity(SplashScreen.this, CreateAccountInitialWeighActivity.class, true, null);
                        // finish removes the splash from the back stack once the next activity is
                        // opened.
                        finish();
                    }
                });
            }

            @Override
            public void goHomeGuestActivity() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.switchActivity(SplashScreen.this, HomeGuestActivity.class, true, null);
                        finish();
                    }
                });
            }

            @Override
            public void goHomeMemberActivity() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("FROM_LOGIN", false);
                        ViewUtils.switchActivity(SplashScreen.this, HomeMemberActivity.class, true, bundle);
                        finish();
                    }
                });
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String backGround) {
                // This is the dialog doOnAppLaunch shows for invalid aggregate data; its only
                // button logs the user out.
                super.showErrorDialog(errorInfo, backGround);
                showSingleButtonBasicDialog(SplashScreen.this, errorInfo, backGround, new DialogSingleButtonListener() {
                    @Override
                    public void onButtonClicked(DialogInterface dialog) {
                        GeneralUtil.getInstance().doLogOut(SplashScreen.this);
                    }
                });
            }
        };
    }


    @Override
    public void onBackPressed() {
        // A second press within two seconds ends the whole process with System.exit instead of
        // just finishing the activity.
        if (doubleBackToExitPressedOnce) {
            System.exit(0);
            return;
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.please_click_back_to_exit), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Returns the controller built in onCreate, or null if onCreate has not yet run.
     */
    public SplashController getController() {
        return controller;
    }
}
