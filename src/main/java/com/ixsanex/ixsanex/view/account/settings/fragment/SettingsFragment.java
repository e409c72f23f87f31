/*
 * Shows a settings list built by a controller and reacts to that controller's callbacks by showing
 * or hiding a loading indicator, showing dialogs and reloading the list. onCreateView inflates the
 * layout, binds the views, builds the controller, fills the RecyclerView from
 * controller.getSettingsList() and wires the back button. After a profile update or a settings
 * sync, the list is rebuilt from the controller and the fragment tagged "DEVICES_FRAGMENT"
 * refreshes its last-sync display. Going back refreshes the fragment tagged "PROFILE_FRAGMENT"
 * when its view exists, then pops the back stack.
 */
package com.ixsanex.ixsanex.view.account.settings.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.account.settings.SettingsListAdapter;
import com.ixsanex.ixsanex.view.account.settings.controller.SettingsFragmentController;
import com.ixsanex.ixsanex.view.device.DevicesFragment;
import com.ixsanex.ixsanex.widget.DividerItemDecoration;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import java.util.List;

public class SettingsFragment extends IxsanexBaseFragmentNative {
    public static final String LOG_TAG = SettingsFragment.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult when the system overlay-permission screen is
     * opened, so the returned result can be matched to that request.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 5;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no parent container no view is built and none of the setup below runs, so the
        // controller and adapter stay null.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        initalizedViewComponent(view);
        return view;
    }

    //region [INIT VIEW COMPONENTS]
    private void initalizedViewComponent(View view) {
        // Order matters: renderViewData reads the views bound by initView and calls
        // controller.getSettingsList(), so both must run first; the back listener needs
        // mBtnHeaderBack from initView.
        initView(view);
        initController();
        renderViewData(view);
        initOnClickListener();
    }

    private void initController() {
        // Anonymous subclass turns the controller's UI callbacks into fragment actions; most of
        // them check getActivity() because it returns null once the fragment is detached, and the
        // callback then does nothing beyond its super call.
        controller = new SettingsFragmentController(getActivity(), this){
            @Override
            public void showOverlayPermission(){
                super.showOverlayPermission();

                if(getActivity() != null) {
                    // The system screen is opened only when overlay drawing is not yet allowed;
                    // the "package:" URI points that screen at this app.
                    if (!Settings.canDrawOverlays(getActivity())){
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getActivity().getPackageName()));
                        startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                    }
                }
            }

            @Override
            public void requestPermissions(String[] permissions, int grantResult) {
                if(getActivity() != null) {
                    // Permissions are requested through the activity, so the result is delivered
                    // to the activity's onRequestPermissionsResult and not to this fragment.
                    getActivity().requestPermissions(permissions, grantResult);
                }
            }

            @Override
            public void showLoadingIndicator() {
                if(getActivity() != null) {
                    showLoadingIndicatorActivity(getActivity());
                }
            }

            @Override
            public void onUpdateProfileSuccess() {
                super.onUpdateProfileSuccess();
                if(getActivity() != null) {
                    // The indicator is hidden 500 ms later on the main looper, while the sync
                    // flag, list and devices screen are updated at once.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                        }
                    }, 500L);

                    //set sync settings
                    IxsanexPreferenceManager.getInstance().setSyncSettings(false);
                    // After the sync flag above is set to false, the list is rebuilt from the
                    // controller and the devices screen refreshes its last-sync value.
                    refreshSettingsData();
                    refreshViews();
                }
            }

            @Override
            public void onSettingsSynced() {
                super.onSettingsSynced();

                if(getActivity() != null) {
                    //hide the loading indicator after a short delay
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                        }
                    }, 500L);
                    // Same refresh as after a profile update, but the sync flag is left as it is.
                    refreshSettingsData();
                    refreshViews();
                }

            }

            @Override
            public void onUpdateTimeFormatToTracker() {
                super.onUpdateTimeFormatToTracker();

                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The profile upload runs on the UI thread and uses the session token
                            // and user held in IxsanexCache.
                            controller.getUserDataManager().doUpdateProfile(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getIxsanexUser());
                        }
                    });
                }
            }

            @Override
            public void showNoNetwork() {
                if(getActivity() != null) {
                    showNoNetworkDialog(getActivity());
                }
            }

            @Override
            public void showBluetoothOffDialog() {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.getInstance().showBluetoothOffDialog(getActivity());
                        }
                    });
                }
            }

            @Override
            public void showErrorDialog(final ErrorInfo errorInfo, final String message, final DialogSingleButtonListener listener) {
                super.showErrorDialog(errorInfo, message, listener);
                if(getActivity() != null) {

                    //we get error from tracker & not able to sync the timeformat to ixsanex cloud
                    if (IxsanexPreferenceManager.getInstance().getStepTrackerLastCommand().equals("STEP_TRACKER_COMMAND_SET_TIME_FORMAT")) {
                        // For a failed time-format command no dialog appears: sync is marked
                        // pending with true, the indicator is hidden at once, not after a delay,
                        // and the list and devices screen are refreshed.
                        IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                        hideLoadingIndicatorActivity(getActivity());
                        refreshSettingsData();
                        refreshViews();
                    }
                    else{

                        //failed to update the settings to ixsanex cloud
                        Handler handler = new Handler(Looper.getMainLooper());
                        // For any other command the indicator goes away after 500 ms, while the
                        // error dialog with the caller's listener is shown straight away.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingIndicatorActivity(getActivity());
                            }
                        }, 500L);

                        showSingleButtonBasicDialog(SettingsFragment.this.getActivity(), errorInfo, message, false, listener);
                    }
                }
            }

            @Override
            public void hideLoadingIndicator() {
                if(getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                }
            }
        };
    }

    private void renderViewData(View view) {
        mLblHeaderTitle.setText(getString(R.string.settings_title));

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        // Links the list to the layout's emptyView, to be shown when the list has no items.
        mListView.setEmptyView(view.findViewById(R.id.emptyView));
        // Kept in a field so refreshSettingsData can swap in a fresh list from the controller
        // later.
        settingsItems = controller.getSettingsList();
        GeneralUtil.log(SettingsFragment.class, LOG_TAG, "size of settings: " + settingsItems.size());
        mListView.addItemDecoration(new DividerItemDecoration(this.getActivity(), R.drawable.dashboard_list_divider));
        mListView.setItemAnimator(new DefaultItemAnimator());

        // The adapter receives the controller as well as the items.
        mSettingsListAdapter = new SettingsListAdapter(getActivity(), controller, settingsItems);
        mListView.setAdapter(mSettingsListAdapter);
    }

    private void initOnClickListener() {

        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  if (getActivity() != null) {
                                                      GeneralUtil.getInstance().closeSoftKeyboard(getActivity());

                                                      // The profile screen refreshes only when it is found
                                                      // by tag and its view still exists; the casts assume
                                                      // that tag always belongs to a ProfileFragment.
                                                      Fragment profileFragment = getActivity().getSupportFragmentManager().findFragmentByTag("PROFILE_FRAGMENT");
                                                      if (null != profileFragment && null != profileFragment.getView()) {
                                                          ((ProfileFragment) profileFragment).refreshProfileItemData();
                                                          ((ProfileFragment) profileFragment).refreshGoalItemData();
                                                      }
                                                      // Pops only after the profile refresh, so the screen
                                                      // being returned to already shows updated data.
                                                      popBackStack();
                                                  }
                                              }
                                          }
        );
    }

    private void initView(View view) {
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);

        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderBack);
        mListView = (RecyclerViewEmptySupport) view.findViewById(R.id.settingsItemList);
    }
    //endregion

    //region [PUBLIC FUNCTIONALITY]
    public void updateTimezone(int timeOffset) {
        // Hands the offset unchanged to the controller.
        controller.updateTimeZoneSetting(timeOffset);
    }

    public void refreshSettingsData() {

        // runOnUiThread runs at once on the main thread and otherwise posts there. getActivity()
        // is not checked here; every call in this file happens inside a getActivity() != null
        // block.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mLblHeaderTitle != null) {
                    mLblHeaderTitle.setText(getString(R.string.settings_title));
                }
                // Replaces the adapter's whole list and redraws every row with
                // notifyDataSetChanged.
                settingsItems = controller.getSettingsList();
                if (mSettingsListAdapter != null) {
                    mSettingsListAdapter.setSettingsList(settingsItems);
                    mSettingsListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void refreshViews() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment dashboardFragment = getFragmentManager().findFragmentByTag("DEVICES_FRAGMENT");
                // instanceof also rejects null, so nothing happens when no fragment has that tag.
                if (dashboardFragment instanceof DevicesFragment) {
                    ((DevicesFragment) dashboardFragment).refreshLastSync();
                }
            }
        });
    }
    //endregion

    //region [DATA TYPE]
    public static class settingsItem {
        /**
         * Plain data holder for one row: which setting it is, its label and content text, and its
         * row kind from ItemType.
         */
        public SettingsFragment.SettingsType settingsType;
        public String label;
        public String content;
        public SettingsFragment.settingsItem.ItemType itemtype;

        public enum ItemType {
            Header, Toggle, Label, Label_Stack, Button
        }
    }

    /**
     * Identifies the setting a row stands for.
     */
    public enum SettingsType {
        TimeFormat, TimeZone, Language, Units, Security, SyncCloud
    }
    //endregion

    //region [PRIVATE PROPERTIES]
    private SettingsFragmentController controller;
    private SettingsListAdapter mSettingsListAdapter;
    /**
     * Package-private list shared by renderViewData, refreshSettingsData and the adapter.
     */
    List<settingsItem> settingsItems;
    //endregion

    //region [PRIVATE INTERFACE COMPONENTS]
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;
    private RecyclerViewEmptySupport mListView;
    /**
     * Vertical layout manager created in renderViewData.
     */
    private LinearLayoutManager mLayoutManager;
    //endregion
}
