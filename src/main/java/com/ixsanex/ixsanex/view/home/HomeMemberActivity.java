/*
 * Runs the logged-in member's home screen: a row of menu labels picks which page fills the content
 * frame, and the dashboard menu holds a pager with a tracker page and, for scale owners, a scale
 * page. HomeMemberController does the syncing and notification handling, and calls back into the
 * hooks filled in here, often from other threads, so most hooks post their work with
 * runOnUiThread. currentMenu, the label selection and the fragment in frame_home_member_content
 * are kept in step by activateMenu and switchMenu. The dashboard adapter and pager are held
 * between loadDashboards and the next rebuild, and reloadView and refreshView clear them. onResume
 * starts a sync only when isConnecting is false and the cache is not busy, and the hooks that end
 * a sync clear isConnecting again.
 */
package com.ixsanex.ixsanex.view.home;

import ixsanex.app.base.dao.AnnouncementDAO;
import ixsanex.app.base.model.challenge.CorporateUser;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;
import ixsanex.app.base.model.user.UserGoalsType;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.DialogTwoButtonListener;
import com.ixsanex.ixsanex.messaging.ActionType;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.UnpairRequest;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.challenges.DialogPopUpDifferentTimezone;
import com.ixsanex.ixsanex.view.challenges.DialogPopUpSuspendedUser;
import com.ixsanex.ixsanex.view.challenges.fragment.MainChallengesFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardMainFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.SenseDashboardFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.spur.SpurDashboardFragment;
import com.ixsanex.ixsanex.view.device.DevicesFragment;
import com.ixsanex.ixsanex.view.history.HistoryFragment;
import com.ixsanex.ixsanex.view.hls.DialogHLSScore;
import com.ixsanex.ixsanex.view.hls.DialogPromptRegistrationHLSUser;
import com.ixsanex.ixsanex.widget.DialogChallengeFragment;
import com.ixsanex.ixsanex.widget.DialogCryptoWallet;
import com.ixsanex.ixsanex.widget.DialogDeleteSenseUserFragment;
import com.ixsanex.ixsanex.widget.DialogOpenURLNotification;
import com.ixsanex.ixsanex.widget.DialogRedirectNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Main screen of a logged-in member. A bottom menu switches the content between the dashboards,
 * the history, the devices, the account and (for corporate users) the challenges. Each resume runs
 * HomeMemberController.doOnResume, which syncs the tracker and the server; the controller's hooks
 * are filled in here with the dialogs and navigation they stand for.
 */
public class HomeMemberActivity extends IxsanexBaseActivity {

    public static final String TAG_LOG = "HomeMemberActivity";

    /**
     * Each tag is given to its menu page when switchMenu puts it in the content frame, so the page
     * can be found again with findFragmentByTag.
     */
    public static final String TAG_HISTORY_FRAGMENT = "HISTORY_FRAGMENT";
    public static final String TAG_DEVICES_FRAGMENT = "DEVICES_FRAGMENT";
    public static final String TAG_PROFILE_FRAGMENT = "PROFILE_FRAGMENT";
    public static final String TAG_CHALLENGES_FRAGMENT = "CHALLENGES_FRAGMENT";

    /** Push notifications broadcast this action while the app is in front. */
    public static final String ACTION_FROM_PUSH = "FROM_PUSH";

    /**
     * The menus in their order. Push notifications name a menu by its ordinal ("redirect"), and
     * values()[0] is the dashboard.
     */
    public enum MenuType {
        /**
         * Dashboard must stay first: a restored state with no saved menu reads ordinal 0, and the
         * saved state stores menus by ordinal, so reordering these changes which page a saved
         * state or a push redirect opens.
         */
        Dashboard,
        History,
        Devices,
        Account,
        Challenges
    }

    /** True while a resume sync or a Bluetooth session started from a page is running. */
    public boolean isConnecting = false;

    /**
     * Built in onCreate before anything else runs. It is an anonymous subclass whose hooks are the
     * screen's side of the sync and notification flow.
     */
    private HomeMemberController controller;
    /**
     * Null until the first activateMenu succeeds. It only changes through activateMenu, and
     * onSaveInstanceState stores its ordinal.
     */
    private MenuType currentMenu;

    /**
     * The bottom menu labels. Exactly the label of currentMenu is marked selected, and the
     * challenges label is hidden for non-corporate users.
     */
    private TextView mLblMenuDashboard, mLblMenuHistory, mLblMenuDevices, mLblMenuAccount, mLblMenuChallenges;

    /**
     * Both are set by loadDashboards and set back to null when the dashboards are rebuilt. While
     * null, getDashboardFragment returns null and switchDashboard does nothing.
     */
    private ViewPager mDashboardPager;
    private DashboardPagerAdapter mDashboardAdapter;

    /**
     * Set by the first back press on the dashboard and cleared 2000 ms later. A second press in
     * that window finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Registered in onResume and unregistered in onPause, so it only receives pushes while this
     * screen is in front.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A push that arrives while this screen is in front goes through the foreground
            // handler, which asks before it navigates.
            if (controller != null) {
                controller.checkNotification(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the controller must exist before the menu code runs, the labels must
        // be found before listeners are attached, and reloadMenu needs mLblMenuChallenges. At this
        // point currentMenu is still null, so reloadMenu only sets the label's visibility.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_member);

        initController();
        initView();
        initOnClickListener();
        reloadMenu();

        // On a restore, activateMenu only marks the saved menu, and the fragment manager brings
        // back the page itself. If the saved menu is no longer offered, for example Challenges for
        // a user who is no longer corporate, the dashboard is built instead.
        if (savedInstanceState == null) {
            // The launch extras (FROM_LOGIN, FROM_MANUAL, SENSEUSER...) go to the dashboard page.
            Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
            switchMenu(MenuType.Dashboard, extras);
        } else if (!activateMenu(MenuType.values()[savedInstanceState.getInt("currentMenu", 0)])) {
            switchMenu(MenuType.Dashboard);
        }

        // Opened from a notification in the tray: the payload is handled like one that arrives
        // through onNewIntent.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("action")) {
            controller.checkNotificationNewIntent(getIntent());
        }
    }

    /**
     * Must run before initOnClickListener and reloadMenu, which dereference these labels.
     */
    private void initView() {
        mLblMenuDashboard = findViewById(R.id.lblMenuDashboard);
        mLblMenuHistory = findViewById(R.id.lblMenuHistory);
        mLblMenuDevices = findViewById(R.id.lblMenuDevices);
        mLblMenuAccount = findViewById(R.id.lblMenuAccount);
        mLblMenuChallenges = findViewById(R.id.lblMenuChallenges);
    }

    private void initOnClickListener() {
        mLblMenuDashboard.setOnClickListener(new MenuClickListener(MenuType.Dashboard));
        mLblMenuHistory.setOnClickListener(new MenuClickListener(MenuType.History));
        mLblMenuDevices.setOnClickListener(new MenuClickListener(MenuType.Devices));
        mLblMenuAccount.setOnClickListener(new MenuClickListener(MenuType.Account));
        mLblMenuChallenges.setOnClickListener(new MenuClickListener(MenuType.Challenges));
    }

    /**
     * Binds one label to one fixed menu. Clicking the menu that is already current still runs
     * switchMenu, which drops the stacked pages and builds that menu's page anew.
     */
    private class MenuClickListener implements View.OnClickListener {
        private final MenuType menuType;

        MenuClickListener(MenuType menuType) {
            this.menuType = menuType;
        }

        @Override
        public void onClick(View view) {
            switchMenu(menuType);
        }
    }

    private void initController() {
        // Hooks that touch views post to the UI thread, because the controller may call them from
        // its sync callbacks.
        controller = new HomeMemberController(this) {
            @Override
            public void doReloadView() {
                // Refreshes the pages already loaded, without rebuilding the dashboard pager.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadView(false);
                    }
                });
            }

            @Override
            public void doSwitchMenu(final MenuType menuType) {
                // a push is carried out once: the kept payload is not replayed at the next resume
                IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switchMenu(menuType);
                    }
                });
            }

            @Override
            public void doReloadHLSView() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getDashboardFragment returns null when the page is not added. The
                        // getView check also skips a page whose view is not created yet.
                        Fragment dashboard = getDashboardFragment(0);
                        if (dashboard instanceof SpurDashboardFragment && dashboard.getView() != null) {
                            ((SpurDashboardFragment) dashboard).refreshDashboard();
                        }
                    }
                });
            }

            @Override
            public void loadDevicePage() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the flag first lets a later resume start a sync again after the
                        // devices page is shown.
                        resetConnecting();
                        switchMenu(MenuType.Devices);
                    }
                });
            }

            @Override
            public void requestPermission() {
                // The permission dialogs are already up; onRequestPermissionsResult continues.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The sync stops here, so the flag is cleared and the spinner hidden. The
                        // permission result later continues or falls back to a plain server sync.
                        hideLoadingIndicatorActivity(HomeMemberActivity.this);
                        resetConnecting();
                    }
                });
            }

            @Override
            public void showTimezoneDialog() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDifferentTimezoneDialog();
                    }
                });
            }

            @Override
            public void showAnnouncements(ArrayList<String> announcementArray) {
                // Not posted to the UI thread here. showAnnouncementDialog returns at once for a
                // null or empty list.
                showAnnouncementDialog(announcementArray);
            }

            @Override
            public void showUnpairRequest(final ManualUser requester, final UnpairRequest unpairRequest, final int notificationId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the received unpair request with the requester, the request
                        // payload and the notification id, so the dialog can act on the request
                        // and its notification.
                        DialogDeleteSenseUserFragment dialog = new DialogDeleteSenseUserFragment();
                        Bundle args = new Bundle();
                        args.putParcelable(DialogDeleteSenseUserFragment.TAG_SENSE_USER, requester);
                        args.putString(DialogDeleteSenseUserFragment.TAG_DELETE_USER_TYPE,
                                DialogDeleteSenseUserFragment.DeleteUserType.receivedUnpairedRequest.name());
                        args.putInt("pushNotificationID", notificationId);
                        args.putParcelable("TAG_PAYLOAD", unpairRequest);
                        dialog.setArguments(args);
                        dialog.show(getSupportFragmentManager(), DialogDeleteSenseUserFragment.LOG_TAG);
                    }
                });
            }

            @Override
            public void showScaleUnpaired(ErrorInfo errorInfo, String action) {
                // The dialog shows the error's text with the given button label.
                showSingleButtonBasicDialog(HomeMemberActivity.this, errorInfo, action, new DialogSingleButtonListener() {
                    @Override
                    public void onButtonClicked(DialogInterface dialog) {
                        dialog.dismiss();
                        // The scale dashboard page goes away with the scale.
                        reloadView(true);
                    }
                });
            }

            @Override
            public void showDialog(final String title, final String body, final int redirect, final ActionType actionType) {
                // The kept push payload is cleared before the dialog shows, so the next resume
                // does not raise the same notice again.
                IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogRedirectNotification dialog = new DialogRedirectNotification();
                        Bundle args = new Bundle();
                        args.putString(DialogRedirectNotification.TAG_TITLE, title);
                        args.putString(DialogRedirectNotification.TAG_DESCRIPTION, body);
                        args.putInt(DialogRedirectNotification.TAG_PAGE, redirect);
                        // The dialog gets the target menu ordinal and the action ordinal, which it
                        // can map back through MenuType and ActionType.
                        args.putInt(DialogRedirectNotification.TAG_ACTION, actionType.ordinal());
                        dialog.setArguments(args);
                        dialog.show(getSupportFragmentManager(), DialogRedirectNotification.LOG_TAG);
                    }
                });
            }

            @Override
            public void redirectChallengeView(final int redirect) {
                // If the user is not corporate, switchMenu returns without a change, but the
                // payload has already been cleared.
                IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        args.putInt(MainChallengesFragment.PAGE, redirect);
                        // PAGE reaches MainChallengesFragment as an argument. switchMenu copies
                        // the bundle, so the page is handed a copy.
                        switchMenu(MenuType.Challenges, args);
                    }
                });
            }

            @Override
            public void showHLSDialog(final String title, final String body) {
                IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Put over the whole screen in frame_home_member_content_full rather than
                        // shown as a dialog window.
                        DialogPromptRegistrationHLSUser dialog = new DialogPromptRegistrationHLSUser();
                        Bundle args = new Bundle();
                        args.putString(DialogPromptRegistrationHLSUser.DIALOG_PROMPT_REGISTRATION_HLS_USER_TITLE, title);
                        args.putString(DialogPromptRegistrationHLSUser.DIALOG_PROMPT_REGISTRATION_HLS_USER_MESSAGE, body);
                        dialog.setArguments(args);
                        // built to be embedded: it makes its view only in a container
                        ViewUtils.addFragment(HomeMemberActivity.this, R.id.frame_home_member_content_full, dialog, DialogPromptRegistrationHLSUser.TAG_DIALOG_PROMPT_REGISTRATION_HLS_USER, null);
                    }
                });
            }

            @Override
            public void showHLSScoreDialog(final String title, final String body, final Boolean isWeekly) {
                IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHLSScore dialog = new DialogHLSScore();
                        Bundle args = new Bundle();
                        args.putString(DialogHLSScore.DIALOG_PROMPT_REGISTRATION_HLS_USER_TITLE, title);
                        args.putString(DialogHLSScore.DIALOG_PROMPT_REGISTRATION_HLS_USER_MESSAGE, body);
                        // A null isWeekly is passed on as false.
                        args.putBoolean(DialogHLSScore.DIALOG_PROMPT_REGISTRATION_IS_WEEKLY, isWeekly != null && isWeekly);
                        dialog.setArguments(args);
                        ViewUtils.addFragment(HomeMemberActivity.this, R.id.frame_home_member_content_full, dialog, DialogHLSScore.TAG_DIALOG_PROMPT_REGISTRATION_HLS_USER, null);
                    }
                });
            }

            @Override
            public void showCryptoDialog(final String title, final String body) {
                IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogCryptoWallet dialog = new DialogCryptoWallet();
                        Bundle args = new Bundle();
                        args.putString(DialogCryptoWallet.DIALOG_TITLE, title);
                        args.putString(DialogCryptoWallet.DIALOG_CONTENT, body);
                        dialog.setArguments(args);
                        dialog.show(getSupportFragmentManager(), DialogCryptoWallet.LOG_TAG);
                    }
                });
            }

            @Override
            public void showOpenURLDialog(final String url, final String title, final String description, String action, String cancel) {
                IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the title, description and URL are handed to the dialog.
                        DialogOpenURLNotification dialog = new DialogOpenURLNotification();
                        Bundle args = new Bundle();
                        args.putString(DialogOpenURLNotification.TAG_TITLE, title);
                        args.putString(DialogOpenURLNotification.TAG_DESCRIPTION, description);
                        args.putString(DialogOpenURLNotification.TAG_URL, url);
                        dialog.setArguments(args);
                        dialog.show(getSupportFragmentManager(), DialogOpenURLNotification.LOG_TAG);
                    }
                });
            }

            @Override
            public void showChallengeDialog(final String title, final String body, final int type, final int challengeID) {
                IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog carries the challenge page type and id under
                        // MainChallengesFragment's keys, with title and body under
                        // DialogRedirectNotification's keys.
                        DialogChallengeFragment dialog = new DialogChallengeFragment();
                        Bundle args = new Bundle();
                        args.putString(DialogRedirectNotification.TAG_TITLE, title);
                        args.putString(DialogRedirectNotification.TAG_DESCRIPTION, body);
                        args.putInt(MainChallengesFragment.PAGE, type);
                        args.putInt(MainChallengesFragment.CHALLENGE_ID, challengeID);
                        dialog.setArguments(args);
                        dialog.show(getSupportFragmentManager(), DialogChallengeFragment.LOG_TAG);
                    }
                });
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String action, String cancel) {
                // A null cancel label selects the one-button form.
                if (cancel == null) {
                    showSingleButtonBasicDialog(HomeMemberActivity.this, errorInfo, action);
                } else {
                    // The two-button form is the sync-settings prompt: its first button opens the
                    // system sync settings.
                    showTwoButtonBasicDialog(HomeMemberActivity.this, errorInfo.getStatus(), errorInfo.getMessage(), action, cancel,
                            new DialogTwoButtonListener() {
                                @Override
                                public void onBtnPositiveClick(DialogInterface dialog) {
                                    // The first button dismisses the prompt and then opens the
                                    // system sync settings.
                                    dialog.dismiss();
                                    startActivity(new Intent(Settings.ACTION_SYNC_SETTINGS));
                                }

                                @Override
                                public void onBtnNegativeClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onBtnPositiveClick(DialogInterface dialog, int dontShowAgain) {
                                }

                                @Override
                                public void onBtnPositiveClick(DialogInterface dialog, int dontShowAgain, int raiseUp) {
                                }
                            });
                }
            }

            @Override
            public void doOpenBrowser(String url) {
                // The payload is cleared before the browser opens, so a resume does not reopen the
                // same URL.
                IxsanexPreferenceManager.getInstance().setPushNotifPayload(null);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }

            @Override
            public void onAuthenticationFailed() {
                // The session-expired notice has one button, and pressing it logs the user out
                // through GeneralUtil.
                showSingleButtonBasicDialog(HomeMemberActivity.this,
                        new ErrorInfo(getString(R.string.dialog_session_expired_title), getString(R.string.dialog_session_expired_content)),
                        getString(R.string.ok), new DialogSingleButtonListener() {
                            @Override
                            public void onButtonClicked(DialogInterface dialog) {
                                GeneralUtil.getInstance().doLogOut(HomeMemberActivity.this);
                            }
                        });
            }

            @Override
            public void doShowMessagePrompt() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tag check keeps repeated calls, for example from several resumes,
                        // from stacking more than one suspended-user page.
                        if (getSupportFragmentManager().findFragmentByTag(DialogPopUpSuspendedUser.TAG_DIALOG_SUSPEND_USER) == null) {
                            ViewUtils.addFragment(HomeMemberActivity.this, R.id.frame_home_member_content_full, new DialogPopUpSuspendedUser(), DialogPopUpSuspendedUser.TAG_DIALOG_SUSPEND_USER, null);
                        }
                    }
                });
            }

            @Override
            public void doReloadProfileViewForUnsuspendUser() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The menu is rechecked after the user's state changes. If the account
                        // page is showing, switching to it again rebuilds it from the new state.
                        reloadMenu();
                        if (currentMenu == MenuType.Account) {
                            switchMenu(MenuType.Account);
                        }
                    }
                });
            }

            @Override
            public void showLoadingIndicator() {
                // Called by the controller around the sync. The text says data is syncing.
                showLoadingIndicatorActivity(HomeMemberActivity.this, getString(R.string.syncing_data));
            }

            @Override
            public void hideLoadingIndicator() {
                hideLoadingIndicatorActivity(HomeMemberActivity.this);
            }
        };
    }

    public HomeMemberController getController() {
        return controller;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores nothing when no menu was ever marked. The restore in onCreate then reads the
        // default 0, the dashboard.
        super.onSaveInstanceState(outState);
        if (currentMenu != null) {
            outState.putInt("currentMenu", currentMenu.ordinal());
        }
    }

    /*
        LIFE CYCLE
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Other code can read this preference to tell whether the member screen is in front.
        // onPause sets it back to false.
        IxsanexPreferenceManager.getInstance().setHomeMemberActivityActive(true);
        // The push broadcast comes from this app's own messaging service.
        if (Build.VERSION.SDK_INT >= 33) {
            // The receiver is not exported on this version, so only broadcasts from inside the app
            // reach it.
            registerReceiver(pushReceiver, new IntentFilter(ACTION_FROM_PUSH), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older systems have no such flag: only senders holding the app's own signature
            // permission (this app) reach the receiver.
            registerReceiver(pushReceiver, new IntentFilter(ACTION_FROM_PUSH), getPackageName() + ".permission.FROM_PUSH", null);
        }

        // A screen that cleared the resume flag (a tutorial, the photo picker...) comes back
        // without a new sync; the flag is set again for the next resume.
        if (!IxsanexCache.getInstance().getAppResume()) {
            // Setting the flag back here means only this one resume is skipped.
            IxsanexCache.getInstance().setAppResume(true);
            return;
        }

        // A sync still running, or a busy cache, skips a new sync. The flag is cleared again by
        // resetConnecting when the sync ends, asks for permission, moves to the devices page or
        // shows the time-zone dialog.
        if (!isConnecting && !IxsanexCache.getInstance().getBusy()) {
            isConnecting = true;
            controller.doOnResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        IxsanexPreferenceManager.getInstance().setHomeMemberActivityActive(false);
        // onPause can run without a matching registration. The exception that unregisterReceiver
        // then throws is logged and ignored.
        try {
            unregisterReceiver(pushReceiver);
        } catch (IllegalArgumentException e) {
            Logger.warn(HomeMemberActivity.class, "push receiver was not registered");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see the latest notification rather
        // than the launch intent.
        setIntent(intent);
        controller.checkNotificationNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as from a cancelled request, counts as denied. If any entry is not
        // granted, the result is denied: for example [GRANTED, DENIED] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            // Location is what the tracker sync needs; the check is made again without asking.
            controller.processResume(false);
        } else {
            // Without Bluetooth scanning the local data still goes to the server.
            controller.syncAllDataToServer();
        }
    }

    @Override
    public void onBackPressed() {
        // Pages stacked over the content are popped first, one per press.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }

        // From any other menu, back goes to the dashboard instead of leaving the screen.
        if (currentMenu != MenuType.Dashboard) {
            switchMenu(MenuType.Dashboard);
            return;
        }

        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.please_click_back_to_exit), Toast.LENGTH_SHORT).show();
        // The Handler is created on the main thread, so the reset runs there two seconds later.
        // Presses after that need the double press again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /*
        MENU
     */

    /**
     * Marks the menu as the current one, without touching the content; the caller puts its own
     * page in frame_home_member_content. Returns false when the screen can no longer change (it is
     * finishing or its state is saved) or the menu is not offered to this user.
     */
    public boolean activateMenu(MenuType menuType) {
        // Fragment transactions cannot be committed safely once the state is saved, so the menu is
        // not changed then. While finishing, there is no point in changing it.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return false;
        }
        if (!isMenuAvailable(menuType)) {
            return false;
        }

        // currentMenu and the selected label are only changed after both checks pass, so they
        // always name a menu the user is offered.
        currentMenu = menuType;
        mLblMenuDashboard.setSelected(menuType == MenuType.Dashboard);
        mLblMenuHistory.setSelected(menuType == MenuType.History);
        mLblMenuDevices.setSelected(menuType == MenuType.Devices);
        mLblMenuAccount.setSelected(menuType == MenuType.Account);
        mLblMenuChallenges.setSelected(menuType == MenuType.Challenges);
        return true;
    }

    public MenuType getCurrentMenu() {
        return currentMenu;
    }

    /**
     * Shows the menu's main page: the pages stacked over the content are dropped and the menu's
     * page replaces the content.
     */
    public void switchMenu(MenuType menuType) {
        switchMenu(menuType, null);
    }

    /**
     * Bundles given here become the menu page's arguments. The dashboard launch extras and the
     * challenge page number come through this path.
     */
    private void switchMenu(MenuType menuType, Bundle args) {
        // If the menu cannot be marked, no back stack pop or page replace is done, so the content
        // stays with the old menu.
        if (!activateMenu(menuType)) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Not at once: a page over the content that asked for this (a notice's OK) still has its activity
        // for the rest of its click.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Fragment fragment;
        String tag;
        // Copied so that adding defaults here never changes the caller's bundle.
        Bundle arguments = args != null ? new Bundle(args) : new Bundle();
        switch (menuType) {
            case History:
                fragment = new HistoryFragment();
                tag = TAG_HISTORY_FRAGMENT;
                if (!arguments.containsKey(HistoryFragment.HISTORY_TYPE_KEY)) {
                    // Steps is offered to every member (HLS, ordinal 0, only to activated ones).
                    arguments.putInt(HistoryFragment.HISTORY_TYPE_KEY, UserGoalsType.Steps.ordinal());
                }
                break;
            case Devices:
                fragment = new DevicesFragment();
                tag = TAG_DEVICES_FRAGMENT;
                break;
            case Account:
                fragment = new ProfileFragment();
                tag = TAG_PROFILE_FRAGMENT;
                arguments.putBoolean(ProfileFragment.IXSANEX_CURRENT_USER, true);
                break;
            case Challenges:
                fragment = new MainChallengesFragment();
                tag = TAG_CHALLENGES_FRAGMENT;
                break;
            case Dashboard:
            default:
                fragment = new DashboardMainFragment();
                tag = DashboardMainFragment.TAG_LOG;
                break;
        }
        // An empty bundle is not set, so a page opened without extras finds no arguments at all.
        if (!arguments.isEmpty()) {
            fragment.setArguments(arguments);
        }

        // The menu's page is the root of its content, so it is not put on the back stack.
        fragmentManager.beginTransaction()
                .replace(R.id.frame_home_member_content, fragment, tag)
                .commitAllowingStateLoss();
    }

    /**
     * Only the challenges menu depends on the user: it needs the cached user to be a
     * CorporateUser. A null user makes it unavailable, and all the other menus are always offered.
     */
    private boolean isMenuAvailable(MenuType menuType) {
        if (menuType == MenuType.Challenges) {
            return IxsanexCache.getInstance().getIxsanexUser() instanceof CorporateUser;
        }
        return true;
    }

    /**
     * Shows or hides the menu entries by what the current user is offered: challenges only for a
     * corporate user. A current menu that is no longer offered falls back to the dashboard.
     */
    private void reloadMenu() {
        // The label is hidden with GONE, so the remaining labels take its space.
        mLblMenuChallenges.setVisibility(isMenuAvailable(MenuType.Challenges) ? View.VISIBLE : View.GONE);
        // Runs only after a menu was marked. When the user can no longer use the current menu, for
        // example after losing corporate status, the dashboard replaces it.
        if (currentMenu != null && !isMenuAvailable(currentMenu)) {
            switchMenu(MenuType.Dashboard);
        }
    }

    /*
        DASHBOARDS
     */

    /**
     * Fills the dashboard pager: page 0 is the tracker dashboard (the Spur one for the trackers that
     * support the new dashboard, the general one otherwise), page 1 the scale dashboard when the
     * user has a scale.
     *
     * @param showScale start on the scale page when there is one
     * @param arguments handed to every dashboard page, may be null
     */
    public void loadDashboards(ViewPager viewPager, FragmentManager fragmentManager, boolean showScale, Bundle arguments) {
        // May be null, and then neither a scale page nor a tracker is assumed.
        IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();

        List<Fragment> dashboards = new ArrayList<>();
        Fragment trackerDashboard;
        // The cache decides which tracker dashboard is built, and that page is always at index 0.
        if (IxsanexCache.getInstance().supportNewDashboard()) {
            trackerDashboard = new SpurDashboardFragment();
        } else {
            trackerDashboard = new DashboardFragment();
        }
        dashboards.add(trackerDashboard);

        // A scale adds a second page at index 1. Without one, the pager has a single page.
        boolean hasScale = user != null && user.hasScale();
        if (hasScale) {
            dashboards.add(new SenseDashboardFragment());
        }

        // Each page gets its own copy, so one page changing its arguments cannot affect the other.
        if (arguments != null && !arguments.isEmpty()) {
            for (Fragment dashboard : dashboards) {
                dashboard.setArguments(new Bundle(arguments));
            }
        }

        mDashboardPager = viewPager;
        // The adapter keeps this list. Only the visible page is resumed, the other stays started.
        mDashboardAdapter = new DashboardPagerAdapter(fragmentManager, dashboards);
        viewPager.setAdapter(mDashboardAdapter);

        // With a scale and no tracker, or when asked, the scale page comes first.
        boolean hasTracker = user != null && user.hasTrackers();
        // Example: with a scale and no tracker, page 1 shows even when showScale is false. With a
        // scale and a tracker, page 1 shows only when showScale is true. Without a scale, page 0
        // always shows.
        if (hasScale && (showScale || !hasTracker)) {
            viewPager.setCurrentItem(1, false);
        } else {
            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * The dashboard page at index (0 tracker, 1 scale), or null when that page is not loaded.
     */
    public Fragment getDashboardFragment(int index) {
        // Out-of-range indexes return null, such as 1 when there is no scale page. So does a page
        // that is not added to its fragment manager, so callers never get a detached fragment.
        if (mDashboardAdapter == null || index < 0 || index >= mDashboardAdapter.getCount()
                || !mDashboardAdapter.getItem(index).isAdded()) {
            return null;
        }
        return mDashboardAdapter.getItem(index);
    }

    /**
     * Turns the dashboard pager to the page at index (0 tracker, 1 scale), if it is loaded.
     */
    public void switchDashboard(int index) {
        // An index outside the loaded pages is ignored. The pager animates to the page.
        if (mDashboardPager != null && mDashboardAdapter != null && index >= 0 && index < mDashboardAdapter.getCount()) {
            mDashboardPager.setCurrentItem(index, true);
        }
    }

    /**
     * Brings the member screen up to date after its data changed: the menu entries and every
     * loaded dashboard page. With reloadDashboards the dashboard pages are built again (a device
     * was added or removed).
     */
    public void reloadView(boolean reloadDashboards) {
        // Ends any running sync state, so the next resume may sync again, and removes the spinner
        // before the views change.
        resetConnecting();
        hideLoadingIndicatorActivity(this);
        reloadMenu();

        if (reloadDashboards) {
            // On the dashboard, the page is rebuilt at once. On another menu, the old adapter and
            // pager are dropped, so they stay null until loadDashboards fills them again.
            if (currentMenu == MenuType.Dashboard) {
                switchMenu(MenuType.Dashboard);
            } else {
                mDashboardAdapter = null;
                mDashboardPager = null;
            }
            return;
        }

        if (mDashboardAdapter == null) {
            return;
        }
        for (int i = 0; i < mDashboardAdapter.getCount(); i++) {
            Fragment dashboard = mDashboardAdapter.getItem(i);
            // Pages whose view is not created, such as a page the pager has not built yet, are
            // skipped. They will read fresh data when their view is made.
            if (dashboard.getView() == null) {
                continue;
            }
            // Each dashboard kind has its own refresh call. The Spur and scale pages refresh the
            // whole dashboard, and the general one reloads its current page list from the
            // database.
            if (dashboard instanceof SpurDashboardFragment) {
                ((SpurDashboardFragment) dashboard).refreshDashboard();
            } else if (dashboard instanceof DashboardFragment) {
                ((DashboardFragment) dashboard).refreshCurrPageListDataFromDb();
            } else if (dashboard instanceof SenseDashboardFragment) {
                ((SenseDashboardFragment) dashboard).refreshDashboard();
            }
        }
    }

    /**
     * After a change to the user: with languageChanged the screen is made again so every text is
     * read in the new language; otherwise the menu and the dashboards are rebuilt and the
     * dashboard shown.
     */
    public void refreshView(final boolean languageChanged) {
        // The challenge screens call this from their server callbacks: the views change on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (languageChanged) {
                    // recreate rebuilds the activity, and onSaveInstanceState keeps the current
                    // menu across it.
                    recreate();
                    return;
                }
                // A member who lost the page they were on (suspended on the Challenges page) is told why.
                boolean menuLost = currentMenu != null && !isMenuAvailable(currentMenu);
                hideLoadingIndicatorActivity(HomeMemberActivity.this);
                reloadMenu();
                // Dropped so that no stale page is refreshed before the dashboard menu page fills
                // the pager again.
                mDashboardAdapter = null;
                mDashboardPager = null;
                switchMenu(MenuType.Dashboard);
                if (menuLost) {
                    // The prompt is posted to the UI thread and added only if it is not already
                    // showing.
                    controller.doShowMessagePrompt();
                }
            }
        });
    }

    /*
        SYNC
     */

    public void syncAllDataToServer() {
        // Sends the locally stored data to the server through the controller.
        controller.syncAllDataToServer();
    }

    /**
     * Continues the resume with the time zone the user picked in the different-time-zone dialog.
     */
    public void processOnResume(String timeZone) {
        // The controller updates the user's time-zone setting with the picked zone.
        controller.updateTimeZoneSetting(timeZone);
    }

    /**
     * Clears the guard that onResume checks, so the next resume can start a sync.
     */
    public void resetConnecting() {
        isConnecting = false;
    }

    /*
        DIALOGS
     */

    private void showDifferentTimezoneDialog() {
        // Returns if the dialog is already showing, so repeated resumes raise it once.
        if (getSupportFragmentManager().findFragmentByTag(DialogPopUpDifferentTimezone.TAG_DIALOG_DIFFERENT_TIMEZONE) != null) {
            return;
        }
        // Time-zone checking stops the sync for now, so the spinner and guard are reset before the
        // user picks a zone.
        hideLoadingIndicatorActivity(this);
        resetConnecting();

        DialogPopUpDifferentTimezone dialog = new DialogPopUpDifferentTimezone();
        Bundle args = new Bundle();
        // Compares the zone stored on the cached user with the device's current zone ID. This
        // needs a cached user.
        args.putString(DialogPopUpDifferentTimezone.TAG_DIALOG_OLD_TIMEZONE, IxsanexCache.getInstance().getIxsanexUser().getTimeZone());
        args.putString(DialogPopUpDifferentTimezone.TAG_DIALOG_NEW_TIMEZONE, TimeZone.getDefault().getID());
        args.putBoolean(DialogPopUpDifferentTimezone.TAG_DIALOG_FROM_DASHBOARD, true);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), DialogPopUpDifferentTimezone.TAG_DIALOG_DIFFERENT_TIMEZONE);
    }

    /**
     * All current announcements in one dialog; "Don't show again" marks them all as dismissed.
     */
    private void showAnnouncementDialog(ArrayList<String> announcements) {
        if (announcements == null || announcements.isEmpty()) {
            return;
        }
        // The announcements are joined by a blank line: for example ["A", "B"] gives "A", an empty
        // line, then "B".
        String message = TextUtils.join("\n\n", announcements);
        showTwoButtonBasicDialog(this, getString(R.string.announcement_title), message,
                getString(R.string.ok), getString(R.string.dont_show_again), new DialogTwoButtonListener() {
                    @Override
                    public void onBtnPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onBtnNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                        // The second button dismisses the dialog and then marks every stored
                        // announcement as not to be shown.
                        new AnnouncementDAO().updateAllAnnouncementsToNoShown();
                    }

                    @Override
                    public void onBtnPositiveClick(DialogInterface dialog, int dontShowAgain) {
                    }

                    @Override
                    public void onBtnPositiveClick(DialogInterface dialog, int dontShowAgain, int raiseUp) {
                    }
                });
    }

    /**
     * The dashboard pages, kept in a list so getDashboardFragment can hand them out.
     */
    private static class DashboardPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments;

        DashboardPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            // With this behavior, only the page on screen reaches the resumed state.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance at that position, so getDashboardFragment and reloadView
            // work on the same page objects the pager shows.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
