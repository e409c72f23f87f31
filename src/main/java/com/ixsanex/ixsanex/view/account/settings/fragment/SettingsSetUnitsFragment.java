/*
 * Lets the user pick a metric or imperial unit for either length or weight, depending on the
 * "UNIT_MEASUREMENT_TYPE" argument. The current value is also read from the arguments.
 * onCreateView clones the cached user, binds the views, renders the choices, attaches click
 * handlers and builds the controller. Save writes the chosen unit onto the clone and shows a
 * loading indicator. A length change for a user with trackers goes to the tracker first; otherwise
 * it is saved through the controller, and the controller's callbacks then update the cache,
 * refresh the other screens and pop this screen.
 */
package com.ixsanex.ixsanex.view.account.settings.fragment;

import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.user.IxsanexUser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.account.settings.controller.SettingsSetUnitsFragmentController;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

/**
 * Holds a cloned user and a two-button selection; the cached user takes the clone in the tracker
 * and length save paths and after any profile update result.
 */
public class SettingsSetUnitsFragment extends IxsanexBaseFragmentNative {

    /**
     * Used as the log tag when refreshViews logs the settings fragment lookup.
     */
    public static final String LOG_TAG = "SettingsSetUnitsFragment";


    /**
     * Any value other than the settings_units_length string is handled as weight, both when
     * rendering and when saving.
     */
    String unit_type;

    private SettingsSetUnitsFragmentController settingsSetUnitsFragmentController;
    /**
     * The clone that the save handler edits; the cache receives this object itself, not a copy.
     */
    private IxsanexUser ixsanexUser;

    private View view;

    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;

    private TextView mLblBtn1;
    private TextView mLblBtn2;
    private TextView mBtnSave;

    /**
     * called when create the view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is built and every field
        // below stays null.
        if (container == null) {
            return null;
        }

        // Needs non-null arguments; if this key is missing, unit_type is null and renderViewData
        // throws on equals.
        unit_type = getArguments().getString("UNIT_MEASUREMENT_TYPE");

        view = inflater.inflate(R.layout.settings_set_units, container, false);
        try {
            // The user is cloned so that toggling and saving do not change the cached user before
            // the save path runs. If cloning fails, ixsanexUser stays null and the save handler
            // throws when it sets a unit.
            ixsanexUser = (IxsanexUser) IxsanexCache.getInstance().getIxsanexUser().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // initView must run first, because rendering and the click handlers use the bound view
        // fields.
        initializedViewComponent();

        return view;
    }

    private void initializedViewComponent() {
        initView();
        renderViewData();
        initOnClickController();
        // The controller is built after the listeners are attached; the save handler reads the
        // field only when clicked, so this order works.
        initController();
    }

    private void initController() {
        // Each callback checks getActivity() first, because a result can arrive after the fragment
        // has been detached.
        settingsSetUnitsFragmentController = new SettingsSetUnitsFragmentController(getActivity(), this) {
            @Override
            public void onUpdateProfileSuccess() {
                super.onUpdateProfileSuccess();

                if (SettingsSetUnitsFragment.this.getActivity() != null) {
                    // The sync flag is set false on success and true in showErrorDialog; either
                    // way refreshViews then commits the clone and closes the screen.
                    IxsanexPreferenceManager.getInstance().setSyncSettings(false);

                    SettingsSetUnitsFragment.this.refreshViews();
                }
            }

            @Override
            public void onUpdateUnitsToTracker() {
                if (SettingsSetUnitsFragment.this.getActivity() != null) {
                    // Posted to the UI thread, so the cache update and save run there whichever
                    // thread delivers the tracker result.
                    SettingsSetUnitsFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The clone is cached before the server save, so later reads of the
                            // cached user see the new unit.
                            IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);

                            settingsSetUnitsFragmentController.onSave(ixsanexUser);
                        }
                    });
                }
            }

            @Override
            public void showBluetoothOffDialog() {
                if (SettingsSetUnitsFragment.this.getActivity() != null) {
                    // This failure path and the two below hide the indicator and leave before the
                    // dialog. They never cache the clone, so the cached user keeps its old units.
                    SettingsSetUnitsFragment.this.hideLoadingIndicatorActivity(SettingsSetUnitsFragment.this.getActivity());

                    SettingsSetUnitsFragment.this.popBackStack();

                    DialogHelper.getInstance().showBluetoothOffDialog(SettingsSetUnitsFragment.this.getActivity());
                }
            }

            @Override
            public void showCouldNotDetectDevice() {
                if (SettingsSetUnitsFragment.this.getActivity() != null) {
                    SettingsSetUnitsFragment.this.hideLoadingIndicatorActivity(SettingsSetUnitsFragment.this.getActivity());

                    SettingsSetUnitsFragment.this.popBackStack();

                    SettingsSetUnitsFragment.this.showSingleButtonBasicDialog(SettingsSetUnitsFragment.this.getActivity(),
                            new ErrorInfo(SettingsSetUnitsFragment.this.getResources().getString(R.string.dialog_search_device_failed_title), SettingsSetUnitsFragment.this.getResources().getString(R.string.dialog_search_device_failed_content)),
                            SettingsSetUnitsFragment.this.getResources().getString(R.string.ok));
                }
            }

            @Override
            public void showFailedToSetDevice(ErrorInfo errorInfo, String message) {
                if (SettingsSetUnitsFragment.this.getActivity() != null) {
                    SettingsSetUnitsFragment.this.hideLoadingIndicatorActivity(SettingsSetUnitsFragment.this.getActivity());

                    SettingsSetUnitsFragment.this.popBackStack();

                    SettingsSetUnitsFragment.this.showSingleButtonBasicDialog(SettingsSetUnitsFragment.this.getActivity(), errorInfo, message);
                }
            }

            @Override
            public void showNoNetwork() {
                if (SettingsSetUnitsFragment.this.getActivity() != null) {
                    SettingsSetUnitsFragment.this.showNoNetworkDialog(SettingsSetUnitsFragment.this.getActivity());
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String title, DialogSingleButtonListener listener) {
                // The base handling runs first. refreshViews then still caches the clone, so the
                // cached user holds the new unit even though the update reported an error.
                super.showErrorDialog(errorInfo, title, listener);

                if (SettingsSetUnitsFragment.this.getActivity() != null) {
                    IxsanexPreferenceManager.getInstance().setSyncSettings(true);

                    SettingsSetUnitsFragment.this.refreshViews();
                }
            }
        };
    }

    /**
     * Shared end of the success and error paths. It commits the clone, refreshes the settings list
     * and dashboard, hides the indicator and closes this screen.
     */
    private void refreshViews() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);

                    // The fragment tagged "SETTINGS_FRAGMENT" is cast to SettingsFragment, so that
                    // tag must belong only to that type.
                    Fragment settingsFragment = getActivity().getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
                    GeneralUtil.log(SettingsSetUnitsFragment.class, LOG_TAG, "fragment: " + settingsFragment);
                    if (settingsFragment != null) {
                        ((SettingsFragment) settingsFragment).refreshSettingsData();
                    }

                    // Assumes the host activity is a HomeMemberActivity; a different host would
                    // throw ClassCastException here.
                    Fragment dashBoardFragment = ((HomeMemberActivity) getActivity()).getDashboardFragment(0);
                    if (dashBoardFragment !=null && dashBoardFragment instanceof DashboardFragment) {
                        // The dashboard is only reset once its view exists; a fragment without a
                        // view is skipped.
                        if (dashBoardFragment.getView() != null) {
                            ((DashboardFragment) dashBoardFragment).changeToTodayPageDate();
                        }
                    }

                    hideLoadingIndicatorActivity(getActivity());

                    // Called after hiding the indicator, so nothing is left on screen once this
                    // screen is gone.
                    popBackStack();
                }
            });
        }
    }

    private void renderViewData() {
        // The resource string for the unit type doubles as the argument key for the current value.
        // For example, a length screen reads the argument named by settings_units_length and
        // compares it to settings_units_length_metric.
        if (unit_type.equals(getActivity().getString(R.string.settings_units_length))) {

            mLblHeaderTitle.setText(getString(R.string.settings_set_unit_length_title));

            mLblBtn1.setText(getActivity().getString(R.string.settings_units_length_metric));
            mLblBtn2.setText(getActivity().getString(R.string.settings_units_length_imperial));

            // A matching metric value selects button 1. Any other value selects button 2, and a
            // missing value throws.
            if (getArguments().getString(getActivity().getString(R.string.settings_units_length)).equals(getActivity().getString(R.string.settings_units_length_metric))) {
                mLblBtn1.setSelected(true);
            } else {
                mLblBtn2.setSelected(true);
            }
        } else {

            mLblHeaderTitle.setText(getString(R.string.settings_set_unit_weight_title));

            mLblBtn1.setText(getActivity().getString(R.string.settings_units_weight_metric));
            mLblBtn2.setText(getActivity().getString(R.string.settings_units_weight_imperial));

            if (getArguments().getString(getActivity().getString(R.string.settings_units_weight)).equals(getActivity().getString(R.string.settings_units_weight_metric))) {
                mLblBtn1.setSelected(true);
            } else {
                mLblBtn2.setSelected(true);
            }
        }
    }

    private void initOnClickController() {

        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });

        mLblBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking an already selected button does nothing, and selecting one clears the
                // other, so exactly one stays selected after rendering.
                if (!mLblBtn1.isSelected()) {
                    mLblBtn1.setSelected(true);
                    mLblBtn2.setSelected(false);
                }
            }
        });

        mLblBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mLblBtn2.isSelected()) {
                    mLblBtn2.setSelected(true);
                    mLblBtn1.setSelected(false);
                }
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Button 1 maps to "cm" or "kg" and button 2 to "inch" or "lbs". For example,
                // choosing button 2 on a weight screen stores "lbs".
                if (mLblBtn1.isSelected()) {
                    if (unit_type.equals(getString(R.string.settings_units_length))) {
                        ixsanexUser.setHeightUnit("cm");
                    } else {
                        ixsanexUser.setWeightUnit("kg");
                    }
                } else {
                    if (unit_type.equals(getString(R.string.settings_units_length))) {
                        ixsanexUser.setHeightUnit("inch");
                    } else {
                        ixsanexUser.setWeightUnit("lbs");
                    }
                }

                // Shown before branching; the result callbacks and refreshViews are what hide it.
                showLoadingIndicatorActivity(getActivity());
                // length units also go to the tracker when the user has one
                if (unit_type.equals(getActivity().getString(R.string.settings_units_length))) {
                    // Checks the cached user for trackers. The clone was copied from that user, so
                    // it reflects the same tracker list.
                    if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {
                        // A GloTracker receives the whole edited user. Any other tracker receives
                        // only a boolean, true when the metric button is selected.
                        if (IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker) {
                            settingsSetUnitsFragmentController.updateUnitToTracker(getActivity(), ixsanexUser);
                        } else {
                            settingsSetUnitsFragmentController.updateUnitToTracker(getActivity(), mLblBtn1.isSelected());
                        }
                    } else {
                        // Without trackers, the clone is cached before saving. The weight branch
                        // below saves first and leaves the cache update to refreshViews.
                        if (GeneralUtil.getInstance().isOnline(getActivity())) {
                            IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);

                            settingsSetUnitsFragmentController.onSave(ixsanexUser);
                        } else {
                            showNoNetworkDialog(getActivity());
                        }
                    }
                } else {
                    if (GeneralUtil.getInstance().isOnline(getActivity())) {
                        settingsSetUnitsFragmentController.onSave(ixsanexUser);
                    } else {
                        showNoNetworkDialog(getActivity());
                    }
                }
            }
        });
    }

    /**
     * The layout must contain all five ids, or a later call on a null field throws.
     */
    private void initView() {
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblTitle);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnBack);
        mLblBtn1 = (TextView) view.findViewById(R.id.lblbtn1);
        mLblBtn2 = (TextView) view.findViewById(R.id.lblbtn2);
        mBtnSave = (TextView) view.findViewById(R.id.btnSave);
    }

    /**
     * called when resume
     */
    @Override
    public void onResume() {
        // Only delegates to the base fragment; this class keeps no state across pause and resume.
        super.onResume();
    }

    /**
     * called when pause
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * called when destroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
