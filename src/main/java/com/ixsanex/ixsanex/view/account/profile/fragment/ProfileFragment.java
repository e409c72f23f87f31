/*
 * Shows a profile screen as an expandable list, either for the signed-in account read from
 * IxsanexCache or for a Sense user passed in the SENSE_USER argument; the manualUser field picks
 * which, and most methods branch on it. onCreateView reads the arguments, then builds the
 * controller, views, click handlers and list data in that order, and may then jump straight to
 * settings, the about page or the wallet. Tapping the picture leads through
 * ProfileFragmentController's permission callbacks to the camera or gallery, then to a square
 * uCrop crop, whose result is base64-encoded and handed to ProfileSetPhotoFragment. Group rows for
 * wallet, about and settings open other fragments by position, and the public refresh methods
 * rebuild the shared header/child data on the UI thread and notify the adapter.
 */
package com.ixsanex.ixsanex.view.account.profile.fragment;

import ixsanex.app.base.AppConstant;
import ixsanex.app.base.model.challenge.CorporateUser;
import ixsanex.app.base.model.hls.HLSProfile;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;
import ixsanex.app.base.model.user.UserGoalsType;
import ixsanex.app.base.server.ConfigFeatureManager;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.listener.DialogDeleteAlarmConfirmationListener;
import com.ixsanex.ixsanex.listener.DialogProfileSettingsListener;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.DialogTwoButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.ProfileChildItem;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.cryptowallet.CryptoWalletController;
import com.ixsanex.ixsanex.view.account.cryptowallet.CryptoWalletFragment;
import com.ixsanex.ixsanex.view.account.cryptowallet.restore.RestoreWalletFragment;
import com.ixsanex.ixsanex.view.account.cryptowallet.settings.AboutKiKiKoinFragment;
import com.ixsanex.ixsanex.view.account.profile.ProfileListAdapter;
import com.ixsanex.ixsanex.view.account.profile.controller.ProfileFragmentController;
import com.ixsanex.ixsanex.view.account.settings.fragment.SettingsFragment;
import com.ixsanex.ixsanex.view.device.SenseUsersFragment;
import com.ixsanex.ixsanex.widget.DialogDeleteFullScreenConfirmationFragment;
import com.ixsanex.ixsanex.widget.DialogProfileFullScreenSettingsFragment;
import com.ixsanex.ixsanex.util.MarshmallowHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * List data lives in mListDataHeader and mListDataChild, which prepareListData, the refresh
 * methods and ProfileListAdapter share. The group order built there must match the positions
 * handled by the group click listener in renderViewData.
 */
public class ProfileFragment extends IxsanexBaseFragmentNative {

    public static final String LOG_TAG = "ProfileFragment";
    public static final String IXSANEX_CURRENT_USER = "IXSANEX_CURRENT_USER";
    /**
     * Argument key for the Sense user parcel; when it is present the fragment shows that user
     * instead of the signed-in account.
     */
    public static final String SENSE_USER = "SENSE_USER";
    public static final String COME_FROM_PROFILE = "COME_FROM_PROFILE";
    /**
     * Boolean argument; when true, onCreateView clicks the settings button right after the view is
     * set up.
     */
    public static final String NEED_REDIRECT_TO_SETTING = "NEED_REDIRECT_TO_SETTING";
    /**
     * Boolean argument key, which is also put into the bundle handed to ProfileAboutFragment when
     * that redirect happens.
     */
    public static final String REDIRECT_TO_SUPPORT = "REDIRECT_TO_SUPPORT";
    /**
     * Boolean argument; it is acted on only while enableKIKWallet() is true.
     */
    public static final String NEED_REDIRECT_TO_WALLET = "NEED_REDIRECT_TO_WALLET";
    /**
     * Fragment tag under which goToSettingsPage adds SettingsFragment.
     */
    public static final String TAG_SETTINGS_FRAGMENT = "SETTINGS_FRAGMENT";
    /**
     * Request code for the device-credential screen. Its result is handled ahead of the switch in
     * onActivityResult, and only while the wallet feature is on.
     */
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 2;

    //URI
    public static Uri outputFileUri = null;
    /**
     * Set to true once logout is confirmed while online, before the sign-off request starts.
     */
    private boolean isLogOut = false;
    private boolean needRedirectToSetting = false;
    private boolean redirectToSupport = false;
    private boolean redirectToWallet = false;

    /**
     * Written in place by refreshProfilePic, and pushed back to the cache after a successful
     * picture update.
     */
    private IxsanexUser ixsanexUser;
    /**
     * Shown and wired only for a Sense user, where it leads back to the Sense users list.
     */
    private ImageView imageViewBack;

    /**
     * Base64 image passed to ProfileSetPhotoFragment: either the stored profile picture or the
     * freshly cropped one.
     */
    private String imgbytes;
    /**
     * Created in initController only when enableKIKWallet() is true, so walletPage depends on each
     * call in this class having checked that flag first.
     */
    private CryptoWalletController controller;
    /**
     * Fetched in goToKikikoinWalletPage and read by showAuthenticationScreen, so the latter must
     * run after it.
     */
    private KeyguardManager keyguardManager;

    //Typeface
    private Typeface tFHelveticaNeue;
    /**
     * Both typefaces are loaded in onCreateView before renderViewData uses them on the hierarchy
     * label: the first for an institution name, this one for a corporate hierarchy.
     */
    private Typeface tFHelveticaLight;
    /**
     * This label lives in the list footer, which is added only for the signed-in account, so it
     * stays null while a Sense user is shown.
     */
    private TextView mLblLogOut;
    private Boolean diabeticFamily;
    /**
     * Created first in initController, because prepareListData, the group click listener, the
     * wallet redirect and onActivityResult all consult enableKIKWallet().
     */
    private ConfigFeatureManager featureManager;

    /**
     * Order matters here: arguments first, then controller, views, listeners and data, and only
     * then the redirects. performClick needs the settings listener, and the wallet check needs
     * featureManager.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // Nothing to attach to
            return null;
        }

        // Must run before the views are set up, since manualUser and ixsanexUser decide which branch
        // renders.
        parsingBundleData();

        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        tFHelveticaNeue = GeneralUtil.getFontTypeFace(getActivity(), "helvetica");
        tFHelveticaLight = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light");
        initalizedViewComponent(view);

        if (needRedirectToSetting) {
            // Goes through the button's own click handler, so settings opens with a null bundle
            // exactly as it does on a tap.
            mImgBtnSettings.performClick();
        } else if (redirectToSupport) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(REDIRECT_TO_SUPPORT, true);

            // The about page receives the same REDIRECT_TO_SUPPORT flag that brought the fragment
            // here.
            goToAboutPage(bundle);
        } else if (redirectToWallet && featureManager.enableKIKWallet()) {
            // Sent here to show the wallet (the KiKiKoin introduction's "Got it", the dashboard's
            // balance). With no wallet yet its page opens directly, which makes the wallet; the
            // intro page would come back otherwise.
            if (TextUtils.isEmpty(IxsanexPreferenceManager.getInstance().getWalletAddress())) {
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,
                        new CryptoWalletFragment(), CryptoWalletFragment.TAG_LOG, false, null);
            } else {
                goToKikikoinWalletPage(null);
            }
        }

        return view;
    }

    /**
     * The controller must come first: it creates featureManager, which prepareListData inside
     * initView reads, and renderViewData calls into profileFragmentController.
     */
    private void initalizedViewComponent(View view) {
        initController();
        initView(view);
        initOnClickListener();
        renderViewData();
    }

    private void initController() {
        // Every enableKIKWallet() check in this class reads the manager created here.
        featureManager = new ConfigFeatureManager("https://live.service.example/api");
        // An anonymous subclass routes controller callbacks back into this fragment; each override
        // calls super first and then updates the UI.
        profileFragmentController = new ProfileFragmentController(getActivity(), this) {

            @Override
            public void onSignOffSuccess() {
                super.onSignOffSuccess();

                // Hides the spinner shown when logout was confirmed, then hands over to the
                // app-wide logout.
                ProfileFragment.this.hideLoadingIndicatorActivity(ProfileFragment.this.getActivity());

                GeneralUtil.getInstance().doLogOut(ProfileFragment.this.getActivity());
            }

            @Override
            public void onUpdateProfilePictureSuccess() {
                super.onUpdateProfilePictureSuccess();

                // When the callback arrives after the fragment has detached, getActivity() is null
                // and nothing is refreshed.
                if (ProfileFragment.this.getActivity() != null) {
                    ProfileFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the signed-in account is written back to the cache; ixsanexUser
                            // already carries the new picture set by refreshProfilePic.
                            if (ProfileFragment.this.manualUser == null) {
                                IxsanexCache.getInstance().setIxsanexUser(ProfileFragment.this.ixsanexUser);
                            }

                            ProfileFragment.this.refreshProfileItemData();
                        }
                    });
                }
            }

            @Override
            public void requestMarshmallowPermissions(String permission[], int requestCode) {
                super.requestMarshmallowPermissions(permission, requestCode);
                // Shows the overlay-permission prompt through MarshmallowHelper, then asks through
                // the fragment, so the answers reach this fragment's onRequestPermissionsResult.
                MarshmallowHelper.showOverlayPermission(ProfileFragment.this.getActivity());
                ProfileFragment.this.requestPermissions(permission, requestCode);
            }

            @Override
            public void onPermissionAlreadyGranted() {
                super.onPermissionAlreadyGranted();

                // Camera path when the permission is already held; a grant given later is handled
                // in onRequestPermissionsResult instead.
                ProfileFragment.this.addImageFromCamera();
            }

            @Override
            public void onStoragePermissionAlreadyGranted() {
                super.onStoragePermissionAlreadyGranted();

                // Gallery path when the storage permission is already held.
                ProfileFragment.this.choosePhotoFromGallery();
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String errorMessage, DialogSingleButtonListener mListener) {
                super.showErrorDialog(errorInfo, errorMessage, mListener);

                if (ProfileFragment.this.getActivity() != null) {
                    // The loading indicator is hidden 500 ms later on the main looper, while the
                    // error dialog is shown straight away.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProfileFragment.this.hideLoadingIndicatorActivity(ProfileFragment.this.getActivity());
                        }
                    }, 500);

                    ProfileFragment.this.showSingleButtonBasicDialog(ProfileFragment.this.getActivity(), errorInfo,
                            errorMessage, false, mListener);
                }
            }
        };

        // The wallet SDK is set up only when the feature is on; otherwise controller stays null.
        if (featureManager.enableKIKWallet()) {
            controller = new CryptoWalletController(getActivity());
            controller.initWalletSDK();
        }
    }

    private void initOnClickListener() {
        mImgBtnSettings.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                // The button opens settings with no arguments.
                Bundle bundle = null;
                goToSettingsPage(bundle);
            }
        });
    }

    private void renderViewData() {
        // Any exception stops rendering at the line that threw it and is only logged, so labels
        // and listeners after that point stay unset.
        try {
            String userName;

            // Signed-in account branch. The hierarchy label, the logout footer, group clicks and
            // picture handling are set up only here.
            if (manualUser == null) {
                userName = ixsanexUser.getUserName();

                // An HLS profile with an activation key takes precedence over the corporate
                // hierarchy; otherwise only a CorporateUser gets a hierarchy line.
                if (IxsanexCache.getInstance().getHLSProfile().getActivationKey() != null) {
                    HLSProfile profile = IxsanexCache.getInstance().getHLSProfile();

                    if (profile.getInstitutionName() == null) {
                        mLblUserHierarchy.setVisibility(View.GONE);
                    } else {
                        mLblUserHierarchy.setText(profile.getInstitutionName());
                        mLblUserHierarchy.setVisibility(View.VISIBLE);
                        mLblUserHierarchy.setTypeface(tFHelveticaNeue);
                    }
                } else {
                    if (ixsanexUser instanceof CorporateUser) {
                        String userHierarchy = profileFragmentController.getUserHierarchy();

                        if (userHierarchy == null) {
                            mLblUserHierarchy.setVisibility(View.GONE);
                        } else {
                            mLblUserHierarchy.setText(userHierarchy);
                            mLblUserHierarchy.setVisibility(View.VISIBLE);
                            mLblUserHierarchy.setTypeface(tFHelveticaLight);
                        }
                    } else {
                        mLblUserHierarchy.setVisibility(View.GONE);
                    }
                }

                mLblJoinedSince.setText(profileFragmentController.getJoinedSinceIxsanexUser());
                mLblHeaderTitle.setText(getString(R.string.account).toUpperCase());

                // The footer is inflated with the list as parent but not attached, so it gets the
                // list's layout params; addFooterView then adds it below the groups.
                ViewGroup footerView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.profile_footer_layout, mProfileListView, false);
                mProfileListView.addFooterView(footerView);
                mLblLogOut = (TextView) footerView.findViewById(R.id.lblLogOut);

                mProfileListView.setDivider(null);
                // Returning true consumes the click, so the list's built-in expand/collapse is
                // replaced by the manual toggle at the end.
                mProfileListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        // Positions follow prepareListData's order: 0 profile, 1 goals, then
                        // wallet (only with the feature on), about and settings. With the wallet,
                        // 2, 3 and 4 open wallet, about and settings; without it, 2 and 3 open
                        // about and settings.
                        if (featureManager.enableKIKWallet()) {
                            if (groupPosition == 2) {
                                goToKikikoinWalletPage(null);

                                return true;
                            } else if (groupPosition == 3) {
                                goToAboutPage(null);

                                return true;
                            } else if (groupPosition == 4) {
                                goToSettingsPage(null);

                                return true;
                            }
                        } else {
                            if (groupPosition == 2) {
                                goToAboutPage(null);

                                return true;
                            } else if (groupPosition == 3) {
                                goToSettingsPage(null);

                                return true;
                            }
                        }

                        // Profile and goals groups toggle here. The two-argument expandGroup
                        // animates and is used from API 14 on.
                        if (!mProfileListView.isGroupExpanded(groupPosition)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                mProfileListView.expandGroup(groupPosition, true);
                            } else {
                                mProfileListView.expandGroup(groupPosition);
                            }
                        } else {
                            mProfileListView.collapseGroup(groupPosition);
                        }

                        return true;
                    }
                });

                mLblLogOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any dialog still registered under the same tag is removed in the same
                        // transaction. The back-stack entry lets Back close the new one, and
                        // show(ft, tag) commits the transaction.
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        Fragment dialog = fm.findFragmentByTag(DialogDeleteFullScreenConfirmationFragment.LOG_TAG);

                        if (dialog != null) {
                            ft.remove(dialog);
                        }

                        ft.addToBackStack(null);

                        Bundle args = new Bundle();
                        // Keys the confirmation dialog reads for its button labels.
                        args.putString("BUTTON_POSITIVE_LABEL_TAG", getString(R.string.profile_log_out_dialog_positive_button));
                        args.putString("BUTTON_NEGATIVE_LABEL_TAG", getString(R.string.cancel));

                        DialogDeleteFullScreenConfirmationFragment dialogFrag = DialogDeleteFullScreenConfirmationFragment.getInstance();
                        dialogFrag.setArguments(args);
                        dialogFrag.addListener(new DialogDeleteAlarmConfirmationListener() {
                            @Override
                            public void onBtnDeleteClick() {
                                // Logout needs a connection; when offline only the no-network
                                // dialog appears and the confirmation stays open.
                                if (GeneralUtil.getInstance().isOnline(getActivity())) {
                                    isLogOut = true;

                                    // When IxsanexCache.isFbUser() is true a second confirmation
                                    // is shown, and logout starts only from its positive button;
                                    // other accounts start logout at once.
                                    if (IxsanexCache.getInstance().isFbUser()) {
                                        showTwoButtonBasicDialog(getActivity(),
                                                getString(R.string.dialog_facebook_logout_title),
                                                getString(R.string.dialog_facebook_logout_content),
                                                getString(R.string.ok),
                                                getString(R.string.cancel),
                                                new DialogTwoButtonListener() {
                                                    @Override
                                                    public void onBtnPositiveClick(DialogInterface dialog) {
                                                        showLoadingIndicatorActivity(getActivity());

                                                        dialog.dismiss();

                                                        // Success continues in onSignOffSuccess in
                                                        // initController, which hides the indicator and logs
                                                        // out app-wide.
                                                        profileFragmentController.doLogout();
                                                    }

                                                    @Override
                                                    public void onBtnNegativeClick(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                    }

                                                    // The other two positive-button overloads do nothing
                                                    // in this flow.
                                                    @Override
                                                    public void onBtnPositiveClick(DialogInterface dialog, int id) {

                                                    }

                                                    @Override
                                                    public void onBtnPositiveClick(DialogInterface dialog, int id, int item) {

                                                    }
                                                });
                                    } else {
                                        showLoadingIndicatorActivity(getActivity());

                                        profileFragmentController.doLogout();
                                    }

                                    // Dismisses the confirmation on both online paths, even while
                                    // the second dialog is still open.
                                    dialogFrag.dismiss();
                                } else {
                                    showNoNetworkDialog(getActivity());
                                }
                            }

                            @Override
                            public void onBtnCancelClick() {
                                dialogFrag.dismiss();
                            }
                        });

                        dialogFrag.show(ft, DialogDeleteFullScreenConfirmationFragment.LOG_TAG);
                    }
                });

                // A non-empty value is decoded as a base64 image unless it contains "profile.jpg"
                // or "userID"; for those values the layout's default picture stays.
                String picturePath = ixsanexUser.getProfilePicture();

                if (picturePath != null && !picturePath.equals("") && !picturePath.contains("profile.jpg") && !picturePath.contains("userID")) {
                    Bitmap decodedByte = GeneralUtil.getInstance().base64ToBitmap(picturePath);
                    RoundedBitmapDrawable dr = GeneralUtil.getInstance().getRoundedBitmap(decodedByte, getActivity());

                    mImgUserPic.setImageDrawable(dr);
                }

                mImgUserPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        Fragment dialog = fm.findFragmentByTag(DialogProfileFullScreenSettingsFragment.LOG_TAG);

                        if (dialog != null) {
                            ft.remove(dialog);
                        }

                        ft.addToBackStack(null);

                        // With a stored picture the photo page opens with it (fromPref true); a
                        // null value or one containing "userID" offers take or choose instead.
                        // Unlike the display check above, a value containing "profile.jpg" counts
                        // as stored here.
                        String profilePicture = ixsanexUser.getProfilePicture();

                        if (profilePicture != null && !profilePicture.contains("userID")) {
                            imgbytes = profilePicture;
                            showProfilePhoto(true);
                        } else {
                            Bundle args = new Bundle();
                            String buttonLabels[] = new String[2];
                            buttonLabels[0] = getString(R.string.profile_take_photo_button);
                            buttonLabels[1] = getString(R.string.profile_choose_photo_button);
                            args.putString("BUTTON_NEGATIVE_LABEL_TAG", getString(R.string.cancel));
                            args.putStringArray("BUTTON_LABELS", buttonLabels);

                            final DialogProfileFullScreenSettingsFragment dialogFrag = DialogProfileFullScreenSettingsFragment.getInstance();
                            dialogFrag.setArguments(args);
                            dialogFrag.addListener(new DialogProfileSettingsListener() {
                                @Override
                                public void onBtnClick(String btnLabel) {
                                    // Buttons are matched by their label text, ignoring case,
                                    // against the same string resources used to build the labels.
                                    if (btnLabel.equalsIgnoreCase(getString(R.string.profile_take_photo_button))) {
                                        GeneralUtil.log(ProfileFragment.class, LOG_TAG, "Take photo clicked!!!");

                                        // The camera flow continues through the controller's
                                        // permission callbacks overridden in initController.
                                        profileFragmentController.checkPermissions();
                                        dialogFrag.dismiss();
                                    } else if (btnLabel.equalsIgnoreCase(getString(R.string.profile_choose_photo_button))) {
                                        GeneralUtil.log(ProfileFragment.class, LOG_TAG, "Choose photo clicked!!!");

                                        profileFragmentController.checkStoragePermissions();
                                        dialogFrag.dismiss();
                                    }
                                }

                                @Override
                                public void onBtnCancelClick() {
                                    dialogFrag.dismiss();
                                }
                            });

                            dialogFrag.show(ft, DialogProfileFullScreenSettingsFragment.LOG_TAG);
                        }
                    }
                });
            } else {
                // Sense user branch: there is no footer, no group click handler and no picture
                // handling; a header title and a back button are set instead.
                userName = manualUser.getUserName();

                mLblJoinedSince.setText(profileFragmentController.getJoinedSinceManualUser(manualUser));
                mLblUserHierarchy.setVisibility(View.GONE);
                imageViewBack.setVisibility(View.VISIBLE);

                // For example, user number 3 with a user_profile string of "Profile" gives the
                // title "P3PROFILE".
                mLblHeaderTitle.setText(MessageFormat.format("P{0}{1}", manualUser.getUserNo(),
                        getString(R.string.user_profile).toUpperCase()));

                imageViewBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();

                            // If the Sense users list is in the fragment manager, it is asked to
                            // refresh before this page is popped.
                            Fragment mSenseUsersFragment = fm.findFragmentByTag(SenseUsersFragment.LOG_TAG);

                            if (mSenseUsersFragment != null && (mSenseUsersFragment instanceof SenseUsersFragment)) {
                                ((SenseUsersFragment) mSenseUsersFragment).refreshSenseUsers();
                            }

                            popBackStack();
                        }
                    }
                });
            }

            // Names over 25 characters keep the first 24 and gain "...", so a 30-character name
            // shows as 27 characters, while a name of exactly 25 stays whole.
            if (userName.length() > 25) {
                userName = userName.substring(0, 24);
                userName = userName + "...";
            }

            mLblUserName.setText(userName);
        } catch (Exception e) {
            Logger.info(ProfileFragmentController.class, "Some Exception...");
        }
    }

    /**
     * The pick intent is wrapped in a chooser; request code 1 routes the chosen image to
     * onActivityResult, which sends it to cropping.
     */
    private void choosePhotoFromGallery() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
    }

    private void addImageFromCamera() {
        final File dir;

        // Below Android 10 the photo goes to the shared Pictures folder, and from 10 on to the
        // app's own external Pictures folder; both get an "Acxta" subfolder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            dir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
        } else {
            dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }

        File newdir = new File(dir, "Acxta");
        if (!newdir.exists()) {
            newdir.mkdirs();
        }

        // The same file name is used every time, so each capture overwrites the last one. A
        // failure to create the file is ignored, and the camera still receives the URI.
        File file = new File(newdir, "profile.jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {
        }

        // The authority must match a FileProvider declared as the package name plus ".provider".
        // Case 0 of onActivityResult crops from this static field rather than from the returned
        // Intent.
        outputFileUri = FileProvider.getUriForFile(getActivity(),
                getActivity().getApplicationContext().getPackageName() + ".provider", file);

        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        // Request code 0 marks a camera capture in onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * The list data is built before the adapter is created, so the adapter gets the lists from
     * prepareListData.
     */
    private void initView(View view) {
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
        imageViewBack = (ImageView) view.findViewById(R.id.imageViewBack);

        mProfileListView = (ExpandableListView) view.findViewById(R.id.expandableProfileListView);

        header = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.profile_header_layout,
                mProfileListView, false);

        prepareListData();

        // setting list adapter
        mListAdapter = new ProfileListAdapter(getActivity(), mListDataHeader, mListDataChild);
        // The adapter is given manualUser, which is null for the signed-in account.
        mListAdapter.setIxsanexUser(manualUser);

        // Before KitKat a ListView header had to be added before setAdapter, so the two orders are
        // split by version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mProfileListView.setAdapter(mListAdapter);
            mProfileListView.addHeaderView(header);
        } else {
            mProfileListView.addHeaderView(header);
            mProfileListView.setAdapter(mListAdapter);
        }

        mImgUserPic = (ImageView) view.findViewById(R.id.imgUserProfilePicture);
        mImgBtnSettings = (ImageButton) view.findViewById(R.id.imgBtnSettings);

        mLblJoinedSince = (TextView) view.findViewById(R.id.lblJoinedSince);
        mLblUserHierarchy = (TextView) view.findViewById(R.id.lblUserHierarchy);
        mLblUserName = (TextView) view.findViewById(R.id.lblUserName);
    }

    /**
     * Missing keys default to false, and a missing parcel leaves manualUser null.
     */
    private void parsingBundleData() {
        if (getArguments() != null) {
            manualUser = getArguments().getParcelable(SENSE_USER);
            needRedirectToSetting = getArguments().getBoolean(NEED_REDIRECT_TO_SETTING, false);
            redirectToSupport = getArguments().getBoolean(REDIRECT_TO_SUPPORT, false);
            redirectToWallet = getArguments().getBoolean(NEED_REDIRECT_TO_WALLET, false);

            // ixsanexUser is filled only when there are arguments and no Sense user. With no
            // arguments at all it stays null, and the Ixsanex-user branches then fail inside the try
            // blocks.
            if (manualUser == null) {
                ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
            }
        }
    }

    /**
     * Replaces mListDataHeader and mListDataChild with new objects, so anything holding the old
     * references, such as the adapter, must be handed the new ones, as refreshAllProfile does. Any
     * exception is logged, and whatever was built up to that point is kept.
     */
    private void prepareListData() {
        try {
            //setting header and children data
            mListDataHeader = new ArrayList<>();
            mListDataChild = new HashMap<>();

            // Tracker flags from the cache decide which profile and goal rows appear.
            boolean spur = IxsanexCache.getInstance().isSpur();
            boolean spurPlus = IxsanexCache.getInstance().isSpurPlus();
            boolean gloTracker = IxsanexCache.getInstance().isGloTracker();
            boolean sparkTracker = IxsanexCache.getInstance().isSparkTracker();
            boolean sparkPlusTracker = IxsanexCache.getInstance().isSparkPlusTracker();

            if (manualUser == null) {
                if (featureManager.enableKIKWallet()) {
                    // Group titles come from one of two arrays. Their entries become the map keys
                    // filled in order below, so the chosen array needs an entry for every group
                    // filled.
                    mListDataHeader = Arrays.asList(getResources().getStringArray(R.array.profile_list_group));
                } else {
                    mListDataHeader = Arrays.asList(getResources().getStringArray(R.array.profile_list_group_non_kik));
                }

                ///////////////////////
                // Profile Item
                ///////////////////////
                List<ProfileChildItem> profileList = new ArrayList<>();
                // Labels are picked by enum ordinal, so this array must hold one label per
                // ProfileType in declaration order.
                List<String> listProfile = Arrays.asList(getResources().getStringArray(R.array.profile_list_profile_item));
                for (ProfileType type : ProfileType.values()) {
                    Boolean isEnabled = true;
                    Boolean isToggle = false;

                    // EMAIL and BMR are shown disabled; BMR, STRIDE_LENGTH and HR_MAX get a
                    // toggle.
                    if (type.equals(ProfileType.EMAIL) || type.equals(ProfileType.BMR)) {
                        isEnabled = false;

                        if (type.equals(ProfileType.BMR)) {
                            isToggle = true;
                        }
                    } else if (type.equals(ProfileType.STRIDE_LENGTH)) {
                        isToggle = true;
                    } else if (type.equals(ProfileType.HR_MAX)) {
                        isToggle = true;
                    }

                    // HR_MAX needs any tracker flag and DIABETIC_HISTORY needs gloTracker with
                    // Config.SUPPORT_GLO; otherwise they are skipped. With no flags, HR_MAX gives
                    // true, true, true and is skipped; with spur set, the middle test is false and
                    // the row is kept. Every other type fails the first test and is kept.
                    if ((type.equals(ProfileType.HR_MAX) || type.equals(ProfileType.DIABETIC_HISTORY)) &&
                        !(type.equals(ProfileType.HR_MAX) && (spur || spurPlus || gloTracker || sparkTracker || sparkPlusTracker)) &&
                        !(type.equals(ProfileType.DIABETIC_HISTORY) && (gloTracker && Config.SUPPORT_GLO)))
                        continue;

                    profileList.add(
                            new ProfileChildItem(isEnabled, listProfile.get(type.ordinal()),
                                    isToggle, IxsanexCache.getUserProfileDataByType(getActivity().getBaseContext(), type))
                    );
                }
                // Group 0 holds the profile rows.
                mListDataChild.put(mListDataHeader.get(0), profileList);

                ///////////////////////
                // Goals Item
                ///////////////////////
                List<ProfileChildItem> goalsList = new ArrayList<>();
                List<String> listGoals = Arrays.asList(getResources().getStringArray(R.array.profile_list_goals_item));

                for (UserGoalsType type : UserGoalsType.values()) {
                    // With any tracker flag, HR, WORKOUT, VO2MAX, BloodGlucose and HLS goals are
                    // hidden; with none, IntensityMinutes is hidden as well.
                    if (spur || spurPlus || gloTracker || sparkTracker | sparkPlusTracker) {
                        if (type.equals(UserGoalsType.HR) || type.equals(UserGoalsType.WORKOUT)
                                || type.equals(UserGoalsType.VO2MAX) || type.equals(UserGoalsType.BloodGlucose) || type.equals(UserGoalsType.HLS)) {
                            continue;
                        }
                    } else if (type.equals(UserGoalsType.HR) || type.equals(UserGoalsType.WORKOUT)
                            || type.equals(UserGoalsType.VO2MAX) || type.equals(UserGoalsType.IntensityMinutes)
                            || type.equals(UserGoalsType.BloodGlucose) || type.equals(UserGoalsType.HLS)) {
                        continue;
                    }

                    // Goal labels are also indexed by ordinal, so profile_list_goals_item must
                    // follow UserGoalsType's order; the display value becomes a string by
                    // concatenation.
                    goalsList.add(
                            new ProfileChildItem(true, listGoals.get(type.ordinal()),
                                    false,
                                    IxsanexCache.getInstance().getIxsanexUserGoalsForDisplay(getActivity(), type) + "")
                    );
                }
                mListDataChild.put(mListDataHeader.get(1), goalsList);

                ////////////////////////////
                // kik wallet
                ///////////////////////////
                int currentPosition = 2;

                if (featureManager.enableKIKWallet()) {
                    // Wallet, about and settings get empty child lists, because their groups only
                    // act as links.
                    List<ProfileChildItem> kikikoinWalletList = new ArrayList<>();
                    mListDataChild.put(mListDataHeader.get(currentPosition++), kikikoinWalletList);
                }

                ///////////////////////
                // About Item
                ///////////////////////
                List<ProfileChildItem> aboutList = new ArrayList<>();
                mListDataChild.put(mListDataHeader.get(currentPosition++), aboutList);

                ///////////////////////
                // Settings Item
                ///////////////////////
                List<ProfileChildItem> settingsList = new ArrayList<>();
                mListDataChild.put(mListDataHeader.get(currentPosition), settingsList);
            } else {
                // Sense user lists come from separate, shorter arrays.
                mListDataHeader = Arrays.asList(getResources().getStringArray(R.array.profile_list_group_non_ixsanex));

                ///////////////////////
                // Profile Item
                ///////////////////////
                List<ProfileChildItem> profileList = new ArrayList<>();
                List<String> listProfile = Arrays.asList(getResources().getStringArray(R.array.profile_list_profile_item_non_ixsanex));
                for (ProfileType type : ProfileType.values()) {
                    Boolean isEnabled = true;
                    Boolean isToggle = false;

                    if (type.equals(ProfileType.NAME)) {
                        isEnabled = false;
                    }

                    // Five types are skipped here, leaving NAME through ACTIVITY_LEVEL, with NAME
                    // shown disabled.
                    if (type.equals(ProfileType.EMAIL) || type.equals(ProfileType.HR_MAX)
                            || type.equals(ProfileType.STRIDE_LENGTH) || type.equals(ProfileType.BMR)
                            || type.equals(ProfileType.DIABETIC_HISTORY)) {
                        continue;
                    }

                    // EMAIL is always skipped, so ordinal minus one maps NAME (1) to index 0 and
                    // ACTIVITY_LEVEL (6) to index 5.
                    profileList.add(
                            new ProfileChildItem(isEnabled, listProfile.get(type.ordinal() - 1),
                                    isToggle, profileFragmentController.getSenseProfileValue(manualUser, type))
                    );
                }
                mListDataChild.put(mListDataHeader.get(0), profileList);

                ///////////////////////
                // Goals Item
                ///////////////////////
                List<ProfileChildItem> goalsList = new ArrayList<>();
                List<String> listGoals = Arrays.asList(getResources().getStringArray(R.array.profile_list_goals_item_non_ixsanex));

                // Goals are taken by array index, and the controller maps each index i to a value.
                // The same list is put on every pass, so an empty array leaves group 1 with no
                // entry at all.
                for (int i = 0; i < listGoals.size(); i++) {
                    goalsList.add(
                            new ProfileChildItem(true, listGoals.get(i), false,
                                    MessageFormat.format("{0}", profileFragmentController.getSenseGoalsValue(manualUser, i)))
                    );
                    mListDataChild.put(mListDataHeader.get(1), goalsList);
                }
            }
        } catch (Exception e) {
            GeneralUtil.log(ProfileFragment.class, "", "Exception occur!");
        }
    }

    /**
     * Crops into one fixed cache file named "cropped", so each crop replaces the previous output.
     */
    private void cropCapturedImage(Uri sourceUri) {
        Uri destinationUri = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));

        // Align the default locale with the user's preferred language before cropping
        Locale myLocale = Locale.getDefault();

        // Only when the default language differs from the preferred one is the default locale, and
        // this fragment's resource configuration, switched to zh-CN or en-US according to
        // GeneralUtil.isChineseLocale(), before the crop screen is launched.
        if (!myLocale.getLanguage().equalsIgnoreCase(ixsanexUser.getPreferredLanguage())) {
            if (GeneralUtil.isChineseLocale()) {
                myLocale = new Locale("zh", "CN");
            } else {
                myLocale = new Locale("en", "US");
            }

            Locale.setDefault(myLocale);
            Configuration config = new Configuration(getResources().getConfiguration());
            config.locale = myLocale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        GeneralUtil.log(ProfileFragment.class, LOG_TAG, "Current Language on start crop: " + ixsanexUser.getPreferredLanguage() + ", " + myLocale.getLanguage());

        // The black status bar, app-coloured toolbar and title, and hidden bottom controls shape
        // the crop screen.
        UCrop.Options option = new UCrop.Options();
        option.setStatusBarColor(Color.BLACK);
        option.setToolbarTitle(getString(com.ixsanex.ixsanex.R.string.profile_crop_photo_title));
        option.setToolbarColor(getResources().getColor(com.ixsanex.ixsanex.R.color.header_home_member_bg));
        option.setAllowedGestures(1, 0, 1);

        option.setHideBottomControls(true);

        // Square crop, scaled to at most 600 by 600 pixels; the result comes back under
        // UCrop.REQUEST_CROP.
        Intent cropIntent = UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(600, 600)
                .withOptions(option)
                .getIntent(getActivity());
        // uCrop 2.2.0 takes only platform or support-library fragments, so this AndroidX fragment
        // starts the crop screen itself, as UCrop.start(context, fragment) would.
        startActivityForResult(cropIntent, UCrop.REQUEST_CROP);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Case 200 continues to the camera and 201 to the gallery. An empty result array, as
        // happens when the request is interrupted, does nothing.
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0) {
                    boolean isGranted = false;
                    int granted = 0;

                    // granted counts entries that were granted and are camera or write-storage.
                    // The camera opens only if that count equals the number requested. For
                    // example, camera granted and storage denied gives 1 of 2, and a toast.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                    permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                                isGranted = true;

                                granted++;
                            } else {
                                isGranted = false;
                            }
                        } else {
                            isGranted = false;
                        }
                    }

                    if (isGranted && granted == permissions.length) {
                        addImageFromCamera();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.marshmallow_permission_denied),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case 201:
                if (grantResults.length > 0) {
                    boolean isGranted = false;
                    int granted = 0;

                    // Same check for write-storage alone; one granted storage permission gives 1
                    // of 1 and opens the gallery.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                isGranted = true;

                                granted++;
                            } else {
                                isGranted = false;
                            }
                        } else {
                            isGranted = false;
                        }
                    }

                    if (isGranted && granted == permissions.length) {
                        choosePhotoFromGallery();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.marshmallow_permission_denied),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case AppConstant.OVERLAY_PERMISSION_REQ_CODE:
                Settings.canDrawOverlays(getActivity());

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Credential confirmation result: on success the lock flag is set and the wallet page
        // opens with no bundle, while a cancel does nothing.
        if (featureManager.enableKIKWallet()) {
            if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
                // Device credentials confirmed
                if (resultCode == Activity.RESULT_OK) {
                    IxsanexPreferenceManager.getInstance().setLockAuthentication(true);

                    walletPage(null);
                }
            }
        }

        GeneralUtil.log(ProfileFragment.class, LOG_TAG, "Request code: " + requestCode + ", resultCode: " + resultCode);

        // 0 is the camera capture, 1 the gallery pick, and the crop result arrives under
        // UCrop.REQUEST_CROP.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    GeneralUtil.log(ProfileFragment.class, LOG_TAG, "Pic saved");

                    // The camera image is read from outputFileUri, which was set before the
                    // capture started.
                    cropCapturedImage(outputFileUri);
                }

                break;
            case 1:
                // A pick counts only when the Intent carries a data URI.
                if (resultCode == Activity.RESULT_OK && imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                    GeneralUtil.log(ProfileFragment.class, LOG_TAG, "Pic picked");

                    Uri selectedImage = imageReturnedIntent.getData();

                    cropCapturedImage(selectedImage);
                }

                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    final Uri resultUri = UCrop.getOutput(imageReturnedIntent);

                    // The cropped file is decoded at the profile circle's diameter in pixels on
                    // both sides.
                    int imageWidth = (int) getResources().getDimension(R.dimen.profile_circle_view_diameter);
                    int imageHeight = (int) getResources().getDimension(R.dimen.profile_circle_view_diameter);

                    Bitmap croppedBitmap = GeneralUtil.getInstance().getBitmapFromURI(resultUri.getPath(), imageWidth, imageHeight);

                    try {
                        // From Android 10 setIncludePending is called on the result URI; earlier
                        // versions insert the file into the media store titled "profile.jpg". A
                        // missing file is only printed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            MediaStore.setIncludePending(resultUri);
                        } else {
                            MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), resultUri.getPath(),
                                    "profile.jpg", "profile.jpg");
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The next step only happens online: the bitmap becomes base64 in imgbytes and
                    // the photo page opens with fromPref false. Offline, the crop is dropped after
                    // the no-network dialog.
                    if (GeneralUtil.getInstance().isOnline(getActivity())) {
                        imgbytes = GeneralUtil.getInstance().bitmapToBase64(croppedBitmap);

                        showProfilePhoto(false);
                    } else {
                        showNoNetworkDialog(getActivity());
                    }
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    GeneralUtil.log(ProfileFragment.class, LOG_TAG, "UCrop error");
                }

                break;
        }
    }

    /**
     * Adds ProfileSetPhotoFragment to the member content frame with the image under "ProfilePic"
     * and the flag under "FromPref"; true means an existing picture, false a newly cropped one.
     */
    public void showProfilePhoto(Boolean fromPref) {
        Bundle result = new Bundle();
        result.putString("ProfilePic", imgbytes);
        result.putBoolean("FromPref", fromPref);

        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                new ProfileSetPhotoFragment(), ProfileSetPhotoFragment.LOG_TAG,
                false, result);
    }

    /**
     * Logs and runs the app-wide logout directly, with no confirmation and no controller sign-off.
     */
    private void doLogOut() {
        GeneralUtil.log(ProfileFragment.class, LOG_TAG, "Logging out...");

        GeneralUtil.getInstance().doLogOut(getActivity());
    }

    /**
     * Ordinals index the profile label arrays, by ordinal for the account and ordinal minus one
     * for a Sense user. A new constant therefore needs a label at the matching position, and the
     * filters in prepareListData and refreshProfileItemData name constants one by one.
     */
    public enum ProfileType {
        EMAIL, //0
        NAME,
        BIRTH_DATE,
        GENDER,
        HEIGHT,
        WEIGHT, // 5
        ACTIVITY_LEVEL,
        STRIDE_LENGTH,
        BMR,
        HR_MAX,
        DIABETIC_HISTORY
    }

    /**
     * Rebuilds only group 1 on the UI thread, using the same filters as prepareListData, and
     * notifies the adapter. It does nothing while detached or before the list data exists.
     */
    public void refreshGoalItemData() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListDataHeader != null) {
                        boolean spur = IxsanexCache.getInstance().isSpur();
                        boolean spurPlus = IxsanexCache.getInstance().isSpurPlus();
                        boolean gloTracker = IxsanexCache.getInstance().isGloTracker();
                        boolean sparkTracker = IxsanexCache.getInstance().isSparkTracker();
                        boolean sparkPlusTracker = IxsanexCache.getInstance().isSparkPlusTracker();

                        List<ProfileChildItem> goalsList = new ArrayList<>();

                        if (manualUser == null) {
                            List<String> listGoals = Arrays.asList(getResources().getStringArray(R.array.profile_list_goals_item));

                            for (UserGoalsType type : UserGoalsType.values()) {
                                if (spur || spurPlus || gloTracker || sparkTracker || sparkPlusTracker) {
                                    if (type.equals(UserGoalsType.HR) || type.equals(UserGoalsType.WORKOUT)
                                            || type.equals(UserGoalsType.VO2MAX) || type.equals(UserGoalsType.BloodGlucose)
                                            || type.equals(UserGoalsType.HLS)) {
                                        continue;
                                    }
                                } else if (type.equals(UserGoalsType.HR) || type.equals(UserGoalsType.WORKOUT)
                                        || type.equals(UserGoalsType.VO2MAX) || type.equals(UserGoalsType.IntensityMinutes)
                                        || type.equals(UserGoalsType.BloodGlucose) || type.equals(UserGoalsType.HLS)) {
                                    continue;
                                }

                                goalsList.add(
                                        new ProfileChildItem(true, listGoals.get(type.ordinal()),
                                                false,
                                                IxsanexCache.getInstance().getIxsanexUserGoalsForDisplay(getActivity(), type) + "")
                                );
                            }
                            // Replaces only the list under the goals key; other groups keep their
                            // rows.
                            mListDataChild.put(mListDataHeader.get(1), goalsList);
                        } else {
                            List<String> listGoals = Arrays.asList(getResources().getStringArray(R.array.profile_list_goals_item_non_ixsanex));

                            for (int i = 0; i < listGoals.size(); i++) {
                                goalsList.add(
                                        new ProfileChildItem(true, listGoals.get(i), false,
                                                profileFragmentController.getSenseGoalsValue(manualUser, i) + "")
                                );
                                mListDataChild.put(mListDataHeader.get(1), goalsList);
                            }
                        }

                        mListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds group 0 and the name label on the UI thread, with the same row rules as
     * prepareListData; onUpdateProfilePictureSuccess in initController calls it.
     */
    public void refreshProfileItemData() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean spur = IxsanexCache.getInstance().isSpur();
                    boolean spurPlus = IxsanexCache.getInstance().isSpurPlus();
                    boolean gloTracker = IxsanexCache.getInstance().isGloTracker();
                    boolean sparkTracker = IxsanexCache.getInstance().isSparkTracker();
                    boolean sparkPlusTracker = IxsanexCache.getInstance().isSparkPlusTracker();

                    if (mListDataHeader != null) {
                        GeneralUtil.log(ProfileFragment.class, LOG_TAG, "Refreshing profile items");

                        if (manualUser == null) {
                            List<ProfileChildItem> profileList = new ArrayList<>();
                            List<String> listProfile = Arrays.asList(getResources().getStringArray(R.array.profile_list_profile_item));

                            for (ProfileType type : ProfileType.values()) {
                                Boolean isEnabled = true;
                                Boolean isToggle = false;

                                if (type.equals(ProfileType.EMAIL) || type.equals(ProfileType.BMR)) {
                                    isEnabled = false;

                                    if (type.equals(ProfileType.BMR)) {
                                        isToggle = true;
                                    }
                                } else if (type.equals(ProfileType.STRIDE_LENGTH)) {
                                    isToggle = true;
                                } else if (type.equals(ProfileType.HR_MAX)) {
                                    isToggle = true;
                                }

                                if ((type.equals(ProfileType.HR_MAX) || type.equals(ProfileType.DIABETIC_HISTORY)) &&
                                !(type.equals(ProfileType.HR_MAX) && (spur || spurPlus || gloTracker || sparkTracker || sparkPlusTracker)) &&
                                !(type.equals(ProfileType.DIABETIC_HISTORY) && (gloTracker && Config.SUPPORT_GLO)))
                                    continue;

                                profileList.add(
                                        new ProfileChildItem(isEnabled, listProfile.get(type.ordinal()),
                                                isToggle, IxsanexCache.getUserProfileDataByType(getActivity().getBaseContext(), type))
                                );
                            }
                            mListDataChild.put(mListDataHeader.get(0), profileList);

                            // This reads ixsanexUser, which is set only for the signed-in account,
                            // and that holds in this branch.
                            String userName = ixsanexUser.getUserName();

                            // Same 25-character rule as renderViewData.
                            if (userName.length() > 25) {
                                userName = userName.substring(0, 24);
                                userName = userName + "...";
                            }

                            mLblUserName.setText(userName);
                        } else {
                            List<ProfileChildItem> profileList = new ArrayList<>();
                            List<String> listProfile = Arrays.asList(getResources().getStringArray(R.array.profile_list_profile_item_non_ixsanex));
                            for (ProfileType type : ProfileType.values()) {
                                Boolean isEnabled = true;
                                Boolean isToggle = false;

                                if (type.equals(ProfileType.NAME)) {
                                    isEnabled = false;
                                }

                                if (type.equals(ProfileType.EMAIL) || type.equals(ProfileType.HR_MAX)
                                        || type.equals(ProfileType.STRIDE_LENGTH) || type.equals(ProfileType.BMR)
                                        || type.equals(ProfileType.DIABETIC_HISTORY)) {
                                    continue;
                                }

                                profileList.add(
                                        new ProfileChildItem(isEnabled, listProfile.get(type.ordinal() - 1),
                                                isToggle, profileFragmentController.getSenseProfileValue(manualUser, type))
                                );
                            }
                            mListDataChild.put(mListDataHeader.get(0), profileList);
                        }

                        mListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * The view is updated at once without waiting for the server. Both overloads write to
     * ixsanexUser, which is null while a Sense user is shown.
     */
    public void refreshProfilePic(Bitmap bitmap) {
        String base64img = GeneralUtil.getInstance().bitmapToBase64(bitmap);

        // The new picture is stored in the user before the update call, so the request carries it.
        ixsanexUser.setProfilePicture(base64img);

        // The cache write and the profile refresh happen in onUpdateProfilePictureSuccess,
        // overridden in initController.
        profileFragmentController.doUpdateProfile(IxsanexCache.getInstance().getSessionToken(),
                ixsanexUser);

        RoundedBitmapDrawable dr = GeneralUtil.getInstance().getRoundedBitmap(bitmap, getActivity());

        mImgUserPic.setImageDrawable(dr);
    }

    public void refreshProfilePic(Drawable drawable) {
        // Clears the stored picture, shows the given drawable, then sends the update.
        ixsanexUser.setProfilePicture(null);

        mImgUserPic.setImageDrawable(drawable);

        profileFragmentController.doUpdateProfile(IxsanexCache.getInstance().getSessionToken(),
                ixsanexUser);
    }

    /**
     * Redoes everything prepareListData builds. The fresh header and child objects must be handed
     * to the adapter, because prepareListData replaces them.
     */
    public void refreshAllProfile() {
        GeneralUtil.log(ProfileFragment.class, LOG_TAG, "Refreshing ALL profile items");

        mLblHeaderTitle.setText(getString(R.string.account).toUpperCase());

        mLblJoinedSince.setText(profileFragmentController.getJoinedSinceIxsanexUser());

        if (manualUser == null) {
            mLblLogOut.setText(getString(R.string.profile_log_out));
        }

        prepareListData();

        mListAdapter.setListData(mListDataHeader, mListDataChild);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Detaching and reattaching makes the fragment run onCreateView again, which rebuilds views,
     * data and redirects from the arguments. commitAllowingStateLoss lets this run even after
     * state has been saved.
     */
    public void refreshProfileView() {
        getFragmentManager().beginTransaction()
                .detach(this)
                .attach(this)
                .commitAllowingStateLoss();
    }

    /**
     * On Lollipop and later the lock flag decides. If it is set and the keyguard is secure, the
     * credential screen opens, with its result handled in onActivityResult. If it is set but no
     * secure lock exists, the flag is cleared and the wallet opens. Otherwise the wallet opens.
     * Nothing happens while detached.
     */
    public void goToKikikoinWalletPage(Bundle bundle) {
        if (getActivity() == null) {
            //Do nothing
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);

                if (IxsanexPreferenceManager.getInstance().isLockAuthentication() && keyguardManager.isKeyguardSecure()) {
                    showAuthenticationScreen();
                } else if (IxsanexPreferenceManager.getInstance().isLockAuthentication() && !keyguardManager.isKeyguardSecure()) {
                    IxsanexPreferenceManager.getInstance().setLockAuthentication(false);

                    walletPage(bundle);
                } else {
                    walletPage(bundle);
                }
            } else {
                walletPage(bundle);
            }
        }
    }

    /**
     * Three outcomes. A stored address with checkWallet() false opens the restore page; a stored
     * address otherwise opens the wallet; no address opens the KiKiKoin about page with page set
     * to "Dashboard". The bundle reaches only the first two.
     */
    private void walletPage(Bundle bundle) {
        if (controller.checkWallet() == false &&
                IxsanexPreferenceManager.getInstance().getWalletAddress() != null &&
                !TextUtils.isEmpty(IxsanexPreferenceManager.getInstance().getWalletAddress())) {
            ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,
                    new RestoreWalletFragment(), RestoreWalletFragment.TAG_LOG,
                    false, bundle);
        } else {
            if (IxsanexPreferenceManager.getInstance().getWalletAddress() != null &&
                    !TextUtils.isEmpty(IxsanexPreferenceManager.getInstance().getWalletAddress())) {
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,
                        new CryptoWalletFragment(), CryptoWalletFragment.TAG_LOG,
                        false, bundle);
            } else {
                Bundle aboutArgs = new Bundle();
                aboutArgs.putString("page", "Dashboard");

                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,
                        new AboutKiKiKoinFragment(), AboutKiKiKoinFragment.TAG_LOG,
                        false, aboutArgs);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showAuthenticationScreen() {
        // The caller has already checked isKeyguardSecure(), so an intent is returned; title and
        // description are left null.
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
    }

    private void goToAboutPage(Bundle bundle) {
          // About and settings go into frame_home_member_content, while wallet pages use
          // frame_home_member_content_full.
          ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new ProfileAboutFragment(),
                  ProfileAboutFragment.LOG_TAG, false, bundle);
    }

    private void goToSettingsPage(Bundle bundle) {
        Logger.info(ProfileFragment.class, "LOADED SETTINGS");
        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new SettingsFragment(),
                TAG_SETTINGS_FRAGMENT, false, bundle);
    }

    /**
     * =================================
     * views
     * =================================
     */
    private ImageButton mImgBtnSettings;

    /**
     * These labels are filled in initView and written by renderViewData and the refresh methods.
     */
    private TextView mLblJoinedSince;
    private TextView mLblUserHierarchy;
    private TextView mLblUserName;
    private TextView mLblHeaderTitle;

    /**
     * Profile header inflated in initView and added as the list's header view.
     */
    private ViewGroup header;
    /**
     * =================================
     * profileView
     * =================================
     */
    private ImageView mImgUserPic;

    /**
     * =================================
     * Profile ListView
     * =================================
     */
    private ExpandableListView mProfileListView;

    // This is the Adapter being used to display the list's data
    private ProfileListAdapter mListAdapter;

    // group headers and their child items shown in the expandable profile list
    private List<String> mListDataHeader;
    /**
     * Keyed by group title string, so two groups with the same title would share one entry.
     */
    private HashMap<String, List<ProfileChildItem>> mListDataChild;
    /**
     * When null the fragment shows the signed-in account (ixsanexUser from the cache); when set from
     * the SENSE_USER argument it shows that Sense user, and most rendering, list building and
     * refresh paths branch on this field.
     */
    private        ManualUser          manualUser          =   null;
    /**
     * =================================
     * Profile Fragment Controller
     * =================================
     */
    private ProfileFragmentController profileFragmentController;
}
