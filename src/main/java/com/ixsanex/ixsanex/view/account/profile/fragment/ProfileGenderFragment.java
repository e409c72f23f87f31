/*
 * Lets the user choose male or female for either the cached account user or a manual user passed
 * in the fragment arguments, then saves the choice through a ProfileMainController. onCreateView
 * reads the arguments first, since every later step branches on whether manualUser is set, then
 * binds views, attaches listeners, creates the controller and preselects the stored gender. Saving
 * either pushes the account user to trackers first, finishing the update in the
 * onUpdateProfileToTracker callback, or caches it, writes it to the scale and updates it directly.
 * The controller callbacks then hide the loading indicator, refresh ProfileFragment through
 * refreshViews and pop this screen off the back stack.
 */
package com.ixsanex.ixsanex.view.account.profile.fragment;

import ixsanex.app.base.model.enummodel.AccountType;
import ixsanex.app.base.model.hls.HLSProfile;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.ixsanex.ixsanex.view.account.profile.controller.ProfileMainController;

import java.text.MessageFormat;

public class ProfileGenderFragment extends IxsanexBaseFragmentNative {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is inflated, and the arguments are not parsed either.
        if (container == null) {
            return null;
        }

        // Must run before initialiazeViewComponent, because manualUser decides which user the
        // screen edits.
        parsingBundleData();

        View view = inflater.inflate(R.layout.profile_set_gender, container, false);

        initialiazeViewComponent(view);

        return view;
    }

    private void initialiazeViewComponent(View view) {
        // Initialize Layout
        initView(view);

        // Setup onClickListener
        initOnClickListener();

        // initView has to run before this and before initOnClickListener, because the listeners
        // and the preselection read the button fields it assigns.
        initializeController();

        if(manualUser == null){
            try {
                // The screen edits the object returned by clone() rather than the cached instance,
                // and the cache is replaced via setIxsanexUser only when Save is pressed.
                ixsanexUser = (IxsanexUser) IxsanexCache.getInstance().getIxsanexUser().clone();

                GeneralUtil.log(ProfileGenderFragment.class, LOG_TAG, "Gender saved: " + ixsanexUser.getGender());

                // Any value other than "M" selects the female button.
                if(ixsanexUser.getGender().equals("M")){
                    mBtnMale.setSelected(true);
                }
                else {
                    mBtnFemale.setSelected(true);
                }

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }


            // A corporate account or an HLS profile with an activation key locks the choice: both
            // buttons are disabled, the explanatory label is shown and Save is hidden, so nothing
            // can be saved from this screen.
            if(IxsanexPreferenceManager.getInstance().getAccountType() == AccountType.Corporate
                    || IxsanexCache.getInstance().getHLSProfile().getActivationKey() != null) {
                mBtnFemale.setEnabled(false);
                mBtnMale.setEnabled(false);

                corporateLbl.setVisibility(View.VISIBLE);


                String lbl;
                // The activation key is checked first, so an HLS profile gets the
                // institution-specific text even when the account type is also Corporate.
                if(IxsanexCache.getInstance().getHLSProfile().getActivationKey() != null) {
                    HLSProfile hlsProfile = IxsanexCache.getInstance().getHLSProfile();

                    // The institution name is substituted into the placeholder of the HLS setup
                    // string.
                    lbl = MessageFormat.format(getActivity().getString(R.string.lbl_hls_profile_setup), hlsProfile.getInstitutionName());
                }
                else {
                    lbl = getString(R.string.corporate_profile_setup);
                }

                // Passed through fromHtml so that markup in the string resources is rendered.
                corporateLbl.setText(GeneralUtil.fromHtml(lbl));
                mBtnSave.setVisibility(View.GONE);
            }
        }
        else {
            // Manual users never get the corporate/HLS lock, so their buttons stay enabled.
            GeneralUtil.log(ProfileGenderFragment.class, LOG_TAG, "Gender saved: " + manualUser.getGender());

            if(manualUser.getGender().equals("M")){
                mBtnMale.setSelected(true);
            }
            else {
                mBtnFemale.setSelected(true);
            }
        }
    }

    private void initializeController() {
        // The anonymous subclass routes the controller's results back into this fragment, and
        // every override first checks getActivity() so that nothing touches a detached fragment.
        profileMainController = new ProfileMainController(getActivity(),this){

            @Override
            public void onUpdateProfileSuccess() {
                if (ProfileGenderFragment.this.getActivity() != null) {
                    // The sync flag is set to false on success; the failure path for the account
                    // user sets it to true.
                    IxsanexPreferenceManager.getInstance().setSyncSettings(false);
                    ProfileGenderFragment.this.refreshViews();
                }
            }

            @Override
            public void onUpdateProfileToTracker() {
                if (ProfileGenderFragment.this.getActivity() != null) {
                    // Second half of the tracker path started by the Save button: once the tracker
                    // step reports back, the user is cached, written to the scale and sent to the
                    // server on the UI thread.
                    ProfileGenderFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Save Scale sync user information
                            IxsanexCache.getInstance().setIxsanexUser(ProfileGenderFragment.this.ixsanexUser);
                            IxsanexCache.getInstance().saveSenseUserToScale(ProfileGenderFragment.this.ixsanexUser);

                            ProfileGenderFragment.this.profileMainController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ProfileGenderFragment.this.ixsanexUser);
                        }
                    });
                }
            }

            @Override
            public void showBluetoothOffDialog() {
                if (ProfileGenderFragment.this.getActivity() != null) {
                    // Each device-failure callback follows the same order: hide the indicator,
                    // leave this screen, then show the dialog on the activity.
                    ProfileGenderFragment.this.hideLoadingIndicatorActivity(ProfileGenderFragment.this.getActivity());

                    ProfileGenderFragment.this.popBackStack();

                    DialogHelper.getInstance().showBluetoothOffDialog(ProfileGenderFragment.this.getActivity());
                }
            }

            @Override
            public void showCouldNotDetectDevice() {
                if (ProfileGenderFragment.this.getActivity() != null) {
                    ProfileGenderFragment.this.hideLoadingIndicatorActivity(ProfileGenderFragment.this.getActivity());

                    ProfileGenderFragment.this.popBackStack();

                    ProfileGenderFragment.this.showSingleButtonBasicDialog(ProfileGenderFragment.this.getActivity(),
                            ProfileGenderFragment.this.getResources()
                                    .getString(R.string.dialog_search_device_failed_title),
                            ProfileGenderFragment.this.getResources()
                                    .getString(R.string.dialog_search_device_failed_content),
                            ProfileGenderFragment.this.getResources().getString(R.string.ok),
                            null);
                }
            }

            @Override
            public void showFailedToSetDevice(ErrorInfo errorInfo, String description) {
                if (ProfileGenderFragment.this.getActivity() != null) {
                    ProfileGenderFragment.this.hideLoadingIndicatorActivity(ProfileGenderFragment.this.getActivity());

                    ProfileGenderFragment.this.popBackStack();

                    ProfileGenderFragment.this.showSingleButtonBasicDialog(ProfileGenderFragment.this.getActivity(), errorInfo, description);
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String description, DialogSingleButtonListener listener) {
                // The base handling runs first; the fragment then adds its own behaviour depending
                // on which user was being saved.
                super.showErrorDialog(errorInfo, description, listener);
                if (ProfileGenderFragment.this.getActivity() != null) {
                    //handle error if update profile failed
                    if(ProfileGenderFragment.this.manualUser == null) {
                        // For the account user a failed update does not keep the screen open: the
                        // sync flag is set and refreshViews closes the screen like a success
                        // would.
                        IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                        ProfileGenderFragment.this.refreshViews();
                    }
                    else {
                        // This override also pops the back stack, so the error dialog appears
                        // after the screen has closed.
                        hideLoadingIndicator();

                        ProfileGenderFragment.this.showSingleButtonBasicDialog(ProfileGenderFragment.this.getActivity(), errorInfo, description, false, listener);
                    }
                }
            }

            @Override
            public void hideLoadingIndicator() {
                if (ProfileGenderFragment.this.getActivity() != null) {
                    // Because hiding the indicator here also leaves the screen, any controller
                    // call to hideLoadingIndicator ends this fragment.
                    ProfileGenderFragment.this.popBackStack();

                    ProfileGenderFragment.this.hideLoadingIndicatorActivity(ProfileGenderFragment.this.getActivity());
                }
            }
        };
    }

    /**
     * Shared end of the success and account-failure paths: it writes the user to the scale,
     * reloads the profile list, hides the indicator and closes the screen, all on the UI thread.
     */
    private void refreshViews() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // A null ixsanexUser means the manual-user path was taken, or the clone failed.
                    // Either way the manual user is the one written to the scale.
                    if (ixsanexUser == null) {
                        IxsanexCache.getInstance().saveSenseUserToScale(manualUser);
                    }

                    // Find the profile fragment and refresh its data.
                    Fragment profileFragment = getFragmentManager().findFragmentByTag("PROFILE_FRAGMENT");
                    // The cast assumes that the fragment tagged PROFILE_FRAGMENT is a
                    // ProfileFragment.
                    if (profileFragment != null) {
                        ((ProfileFragment) profileFragment).refreshProfileItemData();
                    }

                    hideLoadingIndicatorActivity(getActivity());

                    // Popped only after the profile list has been refreshed, so the screen
                    // underneath shows the new gender.
                    popBackStack();
                }
            });
        }
    }

    // Initialize Click Listener
    private void initOnClickListener() {

        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        // corpUser is never assigned anywhere else in this class, so it becomes false here and the
        // toggle listeners are always attached.
        if(corpUser == null)
            corpUser = false;

        if(!corpUser){
            mBtnMale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The two buttons behave like a radio pair: tapping the already selected one
                    // changes nothing, and tapping the other swaps the selection.
                    if(!mBtnMale.isSelected()) {

                        mBtnMale.setSelected(true);
                        mBtnFemale.setSelected(false);
                    }
                }
            });

            mBtnFemale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!mBtnFemale.isSelected()){
                        mBtnFemale.setSelected(true);
                        mBtnMale.setSelected(false);
                    }
                }
            });
        }

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only the no-network dialog appears, and the loading indicator is
                // never shown.
                if (GeneralUtil.getInstance().isOnline(getActivity())) {
                    if(getActivity() != null) {
                        // Shown before branching; it is hidden only by the controller callbacks or
                        // refreshViews, so every path after this must reach one of them.
                        showLoadingIndicatorActivity(getActivity());

                        if(manualUser == null) {

                            // If the male button is not selected the gender becomes "F", including
                            // the case where neither button was preselected.
                            if (mBtnMale.isSelected()) {
                                ixsanexUser.setGender("M");
                            } else {
                                ixsanexUser.setGender("F");
                            }

                            // The trackers check reads the cached user, not the edited copy.
                            if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {
                                // The cache and scale are not written yet;
                                // onUpdateProfileToTracker does that once the tracker step has
                                // completed.
                                profileMainController.updateProfileToTracker(getActivity(), ixsanexUser);
                            } else {
                                IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                                // Save Scale sync user information
                                IxsanexCache.getInstance().saveSenseUserToScale(ixsanexUser);

                                if(GeneralUtil.getInstance().isOnline(getActivity())) {
                                    profileMainController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
                                } else {
                                    showNoNetworkDialog(getActivity());
                                }
                            }
                        }
                        else {
                            if (GeneralUtil.getInstance().isOnline(getActivity())){
                                if(mBtnMale.isSelected()) {
                                    manualUser.setGender("M");
                                }
                                else {
                                    manualUser.setGender("F");
                                }

                                // The manual user is not stored in the cache here; refreshViews
                                // writes it to the scale after a successful update.
                                profileMainController.updateProfileManualUser(IxsanexCache.getInstance().getSessionToken(), manualUser);
                            }
                            else {
                                showNoNetworkDialog(getActivity());
                            }
                        }
                    }
                }
                else {
                    showNoNetworkDialog(getActivity());
                }
            }
        });
    }

    // Initialize Layout Component
    private void initView(View view) {
        // Header
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderBack);

        mBtnFemale = (ImageButton) view.findViewById(R.id.btnFemale);
        mBtnMale = (ImageButton) view.findViewById(R.id.btnMale);

        mBtnSave = (TextView) view.findViewById(R.id.btnSave);
        mLblHeaderTitle.setText(getString(R.string.profile_set_gender_title));

        //CORPORATE_PROFILE_SETUP
        corporateLbl = (TextView) view.findViewById(R.id.lbl_corp_profile);
    }

    private void parsingBundleData(){
        if(getArguments() != null){
            // The manual user arrives under the key "SENSE_USER"; without it the screen edits the
            // cached account user.
            manualUser = getArguments().getParcelable("SENSE_USER");
        }
    }

    /**
     * Working copy of the cached account user; it stays null on the manual-user path.
     */
    private IxsanexUser ixsanexUser;
    /**
     * When set, this selects the manual-user path everywhere in the fragment.
     */
    private ManualUser manualUser;

    /**
     * Created in initializeController and used by the Save button and the tracker callback.
     */
    private ProfileMainController profileMainController;

    /* Layout Component */

    // Header Component
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;

    private ImageButton mBtnFemale;
    private ImageButton mBtnMale;

    private TextView mBtnSave;

    private TextView corporateLbl;

    /**
     * A Boolean object, so null is possible, which initOnClickListener turns into false.
     */
    private Boolean corpUser;

    public static final String LOG_TAG = "ProfileGenderFragment";
}
