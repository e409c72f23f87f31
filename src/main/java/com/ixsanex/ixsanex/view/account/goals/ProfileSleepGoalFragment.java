/*
 * Lets the user set or clear a time goal, either activity time or sleep time, as hours and minutes
 * on two number pickers. The goal kind arrives as a GOAL_TYPE argument holding a UserGoalsType
 * ordinal; it drives the title, defaults, validation and where the value is sent. Saving converts
 * the pickers to minutes and then either writes the goal to a SpurTracker, whose callback pushes
 * the cached user to the server, or updates the profile directly. Success and error callbacks
 * refresh the profile, sleep summary and dashboard screens, then pop this fragment off the back
 * stack.
 */
package com.ixsanex.ixsanex.view.account.goals;

import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserGoalsType;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.account.goals.controller.ProfileGoalController;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepSummaryFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.spur.SpurDashboardFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import java.util.Arrays;
import java.util.List;

public class ProfileSleepGoalFragment extends IxsanexBaseFragmentNative{

    public final static String LOG_TAG = ProfileSleepGoalFragment.class.getSimpleName();
    public final static String GOAL_TYPE = "GOAL_TYPE";

    private ImageView mBtnHeaderBack;
    private TextView mLblHeaderTitle;
    private NumberPicker mNumberPicker1;
    private NumberPicker mNumberPicker2;
    private NumberPicker mNumberDivider;
    private TextView mBtnSave, mBtnDisable;
    /**
     * UserGoalsType ordinal of the goal being edited. It stays -1 if no arguments are given, and
     * Bundle.getInt yields 0 when the key is absent.
     */
    private int mGoalType = -1;
    /**
     * Clone of the cached user made in onCreateView; onUpdateGoalsToTracker later replaces it with
     * the cached instance itself.
     */
    private IxsanexUser ixsanexUser;

    private ProfileGoalController profileGoalController;

    /**
     * Must run before renderViewData, which indexes UserGoalsType.values() with mGoalType and the
     * title array with mGoalType - 5. The argument therefore has to be a valid ordinal of at least
     * 5.
     */
    private void handlingBundle(Bundle bundle){
        if (bundle != null){
            mGoalType = bundle.getInt(GOAL_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no layout is inflated and nothing below runs, so the view fields and
        // controller stay unset.
        if(container == null){
            return null;
        }
        View rootView = inflater.inflate(R.layout.profile_set_sleep_goal, container, false);

        // Uses a clone so edits on this screen do not change the cached user before a save
        // succeeds; if cloning fails, ixsanexUser stays null.
        try {
            this.ixsanexUser = (IxsanexUser)IxsanexCache.getInstance().getIxsanexUser().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Arguments are read before the views are set up because renderViewData needs mGoalType.
        handlingBundle(getArguments());
        initializedViewComponent(rootView);

        return rootView;
    }

    /**
     * Every UI callback below returns early when the fragment is detached, since each needs
     * getActivity() for dialogs, the loading indicator or the UI thread.
     */
    private void initController(){
        profileGoalController = new ProfileGoalController(getActivity(), this) {
            @Override
            public void onUpdateProfileSuccess() {
                // refreshViews also hides the loading indicator and leaves this screen.
                super.onUpdateProfileSuccess();
                refreshViews();
            }

            @Override
            public void onUpdateGoalsToTracker() {
                if (getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
                        profileGoalController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
                    }
                });
            }

            @Override
            public void showBluetoothOffDialog() {
                if (getActivity() == null){
                    return;
                }
                // Each device failure closes the loader and this screen before showing its dialog,
                // so the dialog appears over the previous screen.
                hideLoadingIndicatorActivity(getActivity());
                popBackStack();
                DialogHelper.getInstance().showBluetoothOffDialog(getActivity());
            }

            @Override
            public void showCouldNotDetectDevice() {
                if (getActivity() == null){
                    return;
                }
                hideLoadingIndicatorActivity(getActivity());
                popBackStack();
                showSingleButtonBasicDialog(getActivity(),
                        new ErrorInfo(getResources().getString(R.string.dialog_search_device_failed_title),
                                getResources().getString(R.string.dialog_search_device_failed_content)),
                        getResources().getString(R.string.ok));
            }

            @Override
            public void showFailedToSetDevice(ErrorInfo errorInfo, String stringBtn) {
                if (getActivity() == null){
                    return;
                }
                hideLoadingIndicatorActivity(getActivity());
                popBackStack();
                showSingleButtonBasicDialog(getActivity(), errorInfo, stringBtn);
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String stringBtn, DialogSingleButtonListener callback) {
                // After the base dialog, marks settings as needing sync and refreshes the other
                // screens, which also pops this one.
                super.showErrorDialog(errorInfo, stringBtn, callback);
                if (getActivity() == null){
                    return;
                }
                IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                refreshViews();
            }

            @Override
            public void hideLoadingIndicator() {
                if (getActivity() == null){
                    return;
                }
                // Pops this screen before hiding the loader, the reverse of the order refreshViews
                // uses.
                popBackStack();
                hideLoadingIndicatorActivity(getActivity());
            }
        };
    }

    /**
     * Runs on the UI thread because it touches other fragments. It assumes the host is a
     * HomeMemberActivity and that each tagged fragment is of its cast type; otherwise a
     * ClassCastException is thrown.
     */
    private void refreshViews(){
        if (getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getFragmentManager();
                // refresh profile goal fragment
                Fragment fragment = fm.findFragmentByTag("PROFILE_FRAGMENT");
                if (fragment != null) {
                    ((ProfileFragment) fragment).refreshGoalItemData();
                }

                // refresh sleep goal page
                fragment = fm.findFragmentByTag("SLEEP_SUMMARY_FRAGMENT");
                if  (fragment != null){
                    ((SleepSummaryFragment) fragment).refreshSleepGoal();
                }

                //refresh dashboard goal
                Fragment dashboardFragment = ((HomeMemberActivity) getActivity()).getDashboardFragment(0);
                // Dashboard slot 0 may hold either dashboard type. It is reset to the current page
                // only when its view exists, and a null fragment skips both branches.
                if (dashboardFragment != null && dashboardFragment instanceof DashboardFragment){
                    if (dashboardFragment.getView() != null){
                        ((DashboardFragment) dashboardFragment).changeToTodayPageDate();
                    }
                } else if (dashboardFragment != null && dashboardFragment instanceof SpurDashboardFragment){
                    if (dashboardFragment.getView() != null){
                        ((SpurDashboardFragment) dashboardFragment).changeToTodayPageDate();
                    }
                }

                // Runs after every refresh above: hides the loader and leaves this screen.
                hideLoadingIndicatorActivity(getActivity());
                popBackStack();
            }
        });
    }

    /**
     * initView must run first, since the next two calls use the fields it sets. The controller is
     * created last because only the click handlers use it.
     */
    private void initializedViewComponent(View rootView){
        initView(rootView);
        renderViewData();
        initOnClickListener();
        initController();
    }

    private void renderViewData(){
        if(getActivity() != null){
            List<String> goalTitles = Arrays.asList(getResources().getStringArray(R.array.profile_set_goal_titles));

            // Titles are indexed from ordinal 5: ordinal 5 gives the first title, 6 the second.
            mLblHeaderTitle.setText(goalTitles.get(mGoalType-5));

            GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPicker1, GeneralUtil.getColor(R.color.profile_lbl_general, getActivity()));
            GeneralUtil.getInstance().setNumberpickerTextColour(mNumberPicker2, GeneralUtil.getColor(R.color.profile_lbl_general, getActivity()));
            GeneralUtil.getInstance().setNumberpickerTextColour(mNumberDivider, GeneralUtil.getColor(R.color.profile_white_box_bg, getActivity()));
        }

        // A missing goal and a stored goal of 0 both count as unset, so a disabled goal reopens
        // showing its default.
        int value = 0;
        // check if goal exist
        if (IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.values()[mGoalType])!= null) {
            value = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.values()[mGoalType]).intValue();
        }

        // set default value if goal is not yet set
        if (value == 0 && mGoalType == UserGoalsType.ActivityTime.ordinal()){
            // Defaults are in minutes: 90 shows as 1 h 30 min and 480 as 8 h 0 min.
            value = 90;
        } else if (value == 0 && mGoalType == UserGoalsType.SleepTime.ordinal()){
            value = 480;
        }

        GeneralUtil.log(ProfileSleepGoalFragment.class, LOG_TAG, "Total Sleep time: "+ value);
        // Splits minutes for the pickers; for example, 465 gives hour 7 and min 45. A total of
        // 1440 or more would give an hour above the picker's maximum of 23.
        int hour = value/60;
        int min = value % 60;
        mNumberPicker1.setMaxValue(23);
        mNumberPicker2.setMaxValue(59);
        mNumberPicker1.setValue(hour);
        mNumberPicker2.setValue(min);
        // The divider picker is hidden, so only hours and minutes show.
        mNumberDivider.setVisibility(View.GONE);
    }

    private void initOnClickListener(){
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() == null){
                    return;
                }

                // Read as floats so the total below is passed as a float minute count.
                float value1 = mNumberPicker1.getValue();

                float value2 = mNumberPicker2.getValue();

                // Activity time must be at least 1 minute and sleep time at least 30, but the
                // minute check applies only at 0 hours. For sleep, 0 h 29 min is rejected while 1
                // h 0 min passes.
                if (mGoalType == UserGoalsType.ActivityTime.ordinal() && value1 == 0 && value2 < 1){

                    showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_set_goal_time_title),
                            getString(R.string.dialog_set_goal_time_content), getString(R.string.ok), null);

                } else if (mGoalType == UserGoalsType.SleepTime.ordinal() && value1 == 0 && value2 < 30){

                    showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_set_goal_time_title),
                            getString(R.string.dialog_set_goal_sleep_content), getString(R.string.ok), null);

                } else {

                    // The loader is shown before the route is chosen, including on the offline
                    // branch.
                    showLoadingIndicatorActivity(getActivity());

                    // Goals other than sleep time go to the device when the user has trackers and
                    // the current one is a SpurTracker; this path does not check connectivity.
                    // Sleep time always goes to the server profile. The total is in minutes: 7 h
                    // 45 min gives 7 * 60 + 45 = 465.
                    if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers() && IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker && mGoalType != UserGoalsType.SleepTime.ordinal()){
                        profileGoalController.updateGoalsToTracker(getActivity(), UserGoalsType.values()[mGoalType], ((value1 * 60) + value2));
                    } else if (GeneralUtil.getInstance().isOnline(getActivity())) {
                        // The goal is applied to the cached user, not to the clone held in
                        // ixsanexUser.
                        IxsanexUser updatedIxsanexUser = IxsanexCache.getInstance().setIxsanexUserGoals(IxsanexCache.getInstance().getIxsanexUser(),
                                UserGoalsType.values()[mGoalType], ((value1 * 60) + value2));
                        profileGoalController.updateProfile(IxsanexCache.getInstance().getSessionToken(), updatedIxsanexUser);
                    } else {
                        showNoNetworkDialog(getActivity());
                    }
                }
            }
        });

        // Disabling sends 0, which renderViewData later treats as unset. Here connectivity is
        // checked before the loader is shown, and the tracker route uses the same test as saving.
        mBtnDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //disable goal
                if (getActivity() == null){
                    return;
                }
                if (GeneralUtil.getInstance().isOnline(getActivity())) {
                    showLoadingIndicatorActivity(getActivity());

                    if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers() && IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker && mGoalType != UserGoalsType.SleepTime.ordinal()){
                        profileGoalController.updateGoalsToTracker(getActivity(), UserGoalsType.values()[mGoalType], 0.0F);
                    } else {
                        if (GeneralUtil.getInstance().isOnline(getActivity())) {
                            IxsanexUser updatedIxsanexUser = IxsanexCache.getInstance().setIxsanexUserGoals(IxsanexCache.getInstance().getIxsanexUser(),
                                    UserGoalsType.values()[mGoalType], 0.0F);
                            profileGoalController.updateProfile(IxsanexCache.getInstance().getSessionToken(), updatedIxsanexUser);
                        } else {
                            showNoNetworkDialog(getActivity());
                        }
                    }
                } else {
                    showNoNetworkDialog(getActivity());
                }
            }
        });
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving, so picker changes are discarded.
                popBackStack();
            }
        });
    }

    /**
     * The disable control is a TextView label, given a click handler like a button.
     */
    private void initView(View rootView){
        mLblHeaderTitle = rootView.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = rootView.findViewById(R.id.btnHeaderBack);
        mNumberPicker1 = rootView.findViewById(R.id.numberPickerHrs);
        mNumberPicker2 = rootView.findViewById(R.id.numberPickerMins);
        mNumberDivider = rootView.findViewById(R.id.numberPickerDivider);
        mBtnSave = rootView.findViewById(R.id.btnSave);
        mBtnDisable = rootView.findViewById(R.id.lblDisableGoal);
    }
}
