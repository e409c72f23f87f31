/*
 * Lets the user pick one of two activity levels, normal or athlete, and saves the choice. The user
 * is either a ManualUser passed in the arguments or the logged-in IxsanexUser from the cache.
 * onCreateView parses the arguments, then binds the views, wires the clicks, preselects the stored
 * level and builds the controller. Save writes level 1 or 2 into whichever user is held and sends
 * it through ProfileMainController. The anonymous controller subclass handles each outcome:
 * success updates the cache and scale and refreshes the profile list, and every path hides the
 * loading indicator.
 */
package com.ixsanex.ixsanex.view.account.profile.fragment;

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
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.account.profile.controller.ProfileMainController;

public class ProfileActiveLevelFragment extends IxsanexBaseFragmentNative {
    public static final String LOG_TAG = "ProfileActiveLevelFragment";

    private ImageView mBtnHeaderBack;
    private TextView mLblHeaderTitle, mBtnSave;
    private TextView mLblNormal, mContentNormalHead, mContentNormal, mLblAthlete, mContentAthleteHead, mContentAthlete;
    private ImageButton mBtnNormal, mBtnAthlete;

    /** Controller & Model */
    private ProfileMainController profileMainController;
    /**
     * Set only when the arguments carry a "SENSE_USER" parcelable; while it is non-null,
     * ixsanexUser stays null.
     */
    private ManualUser manualUser;
    /**
     * Loaded from the cache only when no ManualUser was passed in. Once arguments are present,
     * exactly one of the two user fields is non-null.
     */
    private IxsanexUser ixsanexUser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // Currently in a layout without a container, so no reason to create our view.
            return null;
        }

        // The bundle must be parsed before the views are built, because renderViewData reads
        // manualUser and ixsanexUser.
        parsingBundleData();

        View view = inflater.inflate(R.layout.profile_set_active_level, container, false);

        // The controller is built last. That is enough because it is used only from the save
        // click, which cannot fire before onCreateView has returned.
        initializeViewComponent(view);

        return view;
    }

    private void initializeViewComponent(View view) {
        initView(view);
        initOnClickListener();
        renderViewData();
        initController();
    }

    private void renderViewData() {
        if (getActivity() != null) {
            mLblHeaderTitle.setText(getResources().getString(R.string.create_account_activity_level_title));
            mLblNormal.setText(getString(R.string.create_account_activity_level_normal));
            mLblAthlete.setText(GeneralUtil.fromHtml(getString(R.string.create_account_activity_level_athlete)));

            // The Chinese layout reverses which view holds the heading and which holds the body.
            // There, the generic content string goes into the *Head views and the level-specific
            // header string goes into the content views; the other branch reverses this for the
            // normal row.
            if (GeneralUtil.isChineseLocale()) {
                mContentNormalHead.setText(GeneralUtil.fromHtml(getString(R.string.create_account_activity_level_content)));
                mContentNormal.setText(GeneralUtil.fromHtml(getString(R.string.create_account_activity_level_normal_header)));
                mContentAthleteHead.setText(GeneralUtil.fromHtml(getString(R.string.create_account_activity_level_content)));
                mContentAthlete.setText(GeneralUtil.fromHtml(getString(R.string.create_account_activity_level_athlete_header)));
            } else {
                mContentNormal.setText(GeneralUtil.fromHtml(getString(R.string.create_account_activity_level_content)));
                mContentNormalHead.setText(GeneralUtil.fromHtml(getString(R.string.create_account_activity_level_normal_header)));
                mContentAthleteHead.setText(GeneralUtil.fromHtml(getString(R.string.create_account_activity_level_athlete_header)));
                mContentAthlete.setText(GeneralUtil.fromHtml(getString(R.string.create_account_activity_level_content)));
            }

            // A null manualUser means the logged-in user is being edited, so ixsanexUser must be set
            // at this point.
            if (null == manualUser) {
                GeneralUtil.log(ProfileActiveLevelFragment.class, LOG_TAG, "Active level saved: " + ixsanexUser.getActivityLevel());
                // Any stored level below 2 counts as normal. For example, a stored 0 or 1
                // preselects normal, while 2 or 3 preselects athlete. Only one of the two buttons
                // is set here.
                if (ixsanexUser.getActivityLevel() < 2)
                    mBtnNormal.setSelected(true);
                else
                    mBtnAthlete.setSelected(true);
            } else {
                GeneralUtil.log(ProfileActiveLevelFragment.class, LOG_TAG, "Active level saved: " + manualUser.getActivityLevel());
                if (manualUser.getActivityLevel() < 2)
                    mBtnNormal.setSelected(true);
                else
                    mBtnAthlete.setSelected(true);
            }
        }
    }

    private void initView(View view) {
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderBack);

        mBtnNormal = (ImageButton) view.findViewById(R.id.btnNormal);
        mBtnAthlete = (ImageButton) view.findViewById(R.id.btnAthlete);

        mLblNormal = (TextView) view.findViewById(R.id.lblNormal);
        mContentNormalHead = (TextView) view.findViewById(R.id.lblNormalContentHead);
        mContentNormal = (TextView) view.findViewById(R.id.lblNormalContent);

        mLblAthlete = (TextView) view.findViewById(R.id.lblAthlete);
        mContentAthleteHead = (TextView) view.findViewById(R.id.lblAthleteContentHead);
        mContentAthlete = (TextView) view.findViewById(R.id.lblAthleteContent);

        mBtnSave = (TextView) view.findViewById(R.id.btnSave);
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });

        mBtnAthlete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two buttons behave as a radio pair. Tapping the selected one does nothing,
                // and selecting one clears the other, so exactly one stays selected after the
                // initial render.
                if (!mBtnAthlete.isSelected()) {
                    mBtnAthlete.setSelected(true);
                    mBtnNormal.setSelected(false);
                }
            }
        });

        mBtnNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mBtnNormal.isSelected()) {
                    mBtnNormal.setSelected(true);
                    mBtnAthlete.setSelected(false);
                }
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // The online check comes before the loading indicator, so when there is no
                    // network a dialog is shown and no spinner is left running.
                    if (GeneralUtil.getInstance().isOnline(getActivity())) {
                        showLoadingIndicatorActivity(getActivity());
                        // Saving collapses the level to 1 (normal) or 2 (athlete). A user who
                        // loaded with level 0 and saves without changing it is therefore stored as
                        // 1.
                        if (null == manualUser) {
                            if (mBtnNormal.isSelected())
                                ixsanexUser.setActivityLevel(1);
                            else
                                ixsanexUser.setActivityLevel(2);

                            // The session token is read from the cache when Save is tapped, not
                            // captured when the fragment is created.
                            profileMainController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
                        } else {
                            if (mBtnNormal.isSelected())
                                manualUser.setActivityLevel(1);
                            else
                                manualUser.setActivityLevel(2);
                            profileMainController.updateProfileManualUser(IxsanexCache.getInstance().getSessionToken(), manualUser);
                        }
                    } else {
                        showNoNetworkDialog(getActivity());
                    }
                }
            }
        });
    }

    private void initController() {
        // Each override checks getActivity() first, because the controller can call back after the
        // fragment has been detached; in that case the callback does nothing.
        profileMainController = new ProfileMainController(getActivity(), ProfileActiveLevelFragment.this) {
            @Override
            public void onUpdateProfileSuccess() {
                super.onUpdateProfileSuccess();

                if (ProfileActiveLevelFragment.this.getActivity() != null) {
                    // The success work touches views and the fragment back stack, so it is posted
                    // to the main thread whichever thread the controller calls back on.
                    ProfileActiveLevelFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The logged-in user is also written back to the cache, so other
                            // screens see the new level; a ManualUser is only pushed to the scale.
                            if (ProfileActiveLevelFragment.this.ixsanexUser != null) {
                                IxsanexCache.getInstance().setIxsanexUser(ProfileActiveLevelFragment.this.ixsanexUser);
                                // make sure the Scale also got same info
                                IxsanexCache.getInstance().saveSenseUserToScale(ProfileActiveLevelFragment.this.ixsanexUser);
                            }
                            else {
                                IxsanexCache.getInstance().saveSenseUserToScale(ProfileActiveLevelFragment.this.manualUser);
                            }

                            // refresh the items shown in the profile fragment
                            Fragment profileFragment = ProfileActiveLevelFragment.this.getFragmentManager().findFragmentByTag("PROFILE_FRAGMENT");
                            // This assumes any fragment registered under the "PROFILE_FRAGMENT"
                            // tag is a ProfileFragment; a different type there would throw a
                            // ClassCastException.
                            if (profileFragment != null)
                                ((ProfileFragment) profileFragment).refreshProfileItemData();

                            ProfileActiveLevelFragment.this.hideLoadingIndicatorActivity(ProfileActiveLevelFragment.this.getActivity());
                            ProfileActiveLevelFragment.this.popBackStack();
                        }
                    });
                }
            }

            @Override
            public void onUpdateProfileToTracker() {
                // The tracker path only closes the screen; it does not repeat the cache and scale
                // updates done in onUpdateProfileSuccess.
                if (ProfileActiveLevelFragment.this.getActivity() != null) {
                    ProfileActiveLevelFragment.this.hideLoadingIndicatorActivity(ProfileActiveLevelFragment.this.getActivity());
                    ProfileActiveLevelFragment.this.popBackStack();
                }
            }

            @Override
            public void showBluetoothOffDialog() {
                // The loading indicator is hidden and the screen popped before the dialog is
                // shown, so the dialog appears over the previous screen. The two device-failure
                // callbacks below follow the same order.
                if (ProfileActiveLevelFragment.this.getActivity() != null) {
                    ProfileActiveLevelFragment.this.hideLoadingIndicatorActivity(ProfileActiveLevelFragment.this.getActivity());
                    ProfileActiveLevelFragment.this.popBackStack();
                    DialogHelper.getInstance().showBluetoothOffDialog(ProfileActiveLevelFragment.this.getActivity());
                }
            }

            @Override
            public void showCouldNotDetectDevice() {
                if (ProfileActiveLevelFragment.this.getActivity() != null) {
                    ProfileActiveLevelFragment.this.hideLoadingIndicatorActivity(ProfileActiveLevelFragment.this.getActivity());
                    ProfileActiveLevelFragment.this.popBackStack();
                    ProfileActiveLevelFragment.this.showSingleButtonBasicDialog(ProfileActiveLevelFragment.this.getActivity(),
                            new ErrorInfo(ProfileActiveLevelFragment.this.getResources().getString(R.string.dialog_search_device_failed_title),
                                    ProfileActiveLevelFragment.this.getResources().getString(R.string.dialog_search_device_failed_content)),
                            ProfileActiveLevelFragment.this.getResources().getString(R.string.ok));
                }
            }

            @Override
            public void showFailedToSetDevice(ErrorInfo errorInfo, String singleButtonText) {
                if (ProfileActiveLevelFragment.this.getActivity() != null) {
                    ProfileActiveLevelFragment.this.hideLoadingIndicatorActivity(ProfileActiveLevelFragment.this.getActivity());
                    ProfileActiveLevelFragment.this.popBackStack();
                    ProfileActiveLevelFragment.this.showSingleButtonBasicDialog(ProfileActiveLevelFragment.this.getActivity(), errorInfo, singleButtonText);
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String singleButtonText, DialogSingleButtonListener dialogSingleButtonListener) {
                // Unlike the other failure callbacks, this one does not pop the back stack, so the
                // user stays on this screen and can retry Save.
                super.showErrorDialog(errorInfo, singleButtonText, dialogSingleButtonListener);

                if (ProfileActiveLevelFragment.this.getActivity() != null) {
                    ProfileActiveLevelFragment.this.hideLoadingIndicatorActivity(ProfileActiveLevelFragment.this.getActivity());
                    ProfileActiveLevelFragment.this.showSingleButtonBasicDialog(ProfileActiveLevelFragment.this.getActivity(), errorInfo, singleButtonText, false, dialogSingleButtonListener);
                }

            }

            @Override
            public void hideLoadingIndicator() {
                if (ProfileActiveLevelFragment.this.getActivity() != null) {
                    // Here the screen is popped before the indicator is hidden, the reverse of the
                    // order used in the other callbacks.
                    ProfileActiveLevelFragment.this.popBackStack();
                    ProfileActiveLevelFragment.this.hideLoadingIndicatorActivity(ProfileActiveLevelFragment.this.getActivity());
                }
            }
        };
    }

    private void parsingBundleData() {
        if (getArguments() != null) {
            // getParcelable returns null when the key is missing, and that null then selects the
            // cached-user path below. With no arguments at all, both user fields stay null.
            manualUser = (ManualUser) getArguments().getParcelable("SENSE_USER");

            if (null == manualUser)
                ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
        }
    }
}
