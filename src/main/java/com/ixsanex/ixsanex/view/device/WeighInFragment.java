/*
 * Drives the scale weigh-in screen by switching between three view groups: a looping weighing
 * animation, a failure panel, and a side-by-side comparison of the app profile with the profile
 * read from the scale. The arguments decide which panel shows first. A WeighInController subclass
 * receives scale events and moves each view update onto the UI thread. The animation runs as a
 * chain: WeighInRunnable picks a frame, decodeBitmap decodes it off the main thread and, on
 * success, posts the runnable again through animHandler. Weight results come back through
 * weighSuccess, which saves the weight and then leaves through closeWeighIn or opens the weigh
 * summary.
 */
package com.ixsanex.ixsanex.view.device;

import ixsanex.app.base.model.User;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.SenseUser;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardMainFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.SenseDashboardFragment;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

public class WeighInFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = "WeighInFragment";

    /**
     * Argument keys read by handlingBundle. The presence of PROFILE_USER, not its value, selects
     * the profile-comparison start, and PROFILE_SENSEUSER is only read alongside it.
     */
    public static final String SCAN_ALL = "SCAN_ALL";
    public static final String ACCOUNTID = "ACCOUNTID";
    public static final String PROFILE_USER = "PROFILE_USER";
    public static final String PROFILE_SENSEUSER = "PROFILE_SENSEUSER";
    public static final String IS_FAILED = "IS_FAILED";

    private WeighInController controller;
    private boolean isScanAll;
    private String accountID;
    /**
     * Profile decoded from the scale. It must be set before updateProfileToApp, which reads its
     * age, gender code and height.
     */
    private SenseUser userFromScale;
    /**
     * App-side user being weighed. It comes from the arguments, or from the cache by account ID in
     * renderViewData. It later receives the weight and, after Use Scale, the scale's profile
     * values.
     */
    private User senseUser;

    /**
     * False only after Use App is tapped; closeWeighIn then shows the profile-updated-to-scale
     * dialog.
     */
    public boolean isUseScale;

    private ImageView mBtnRetry, mCloseBtn, mBtnUseScale, mBtnUseApp, weighAnim;
    private ViewGroup weighMain, weighFail, weighProfile;
    private boolean isManual;
    private TextView mLblStep2, mlblAppAge,mlblAppHeight, mlblAppActiveLevel, mlblScaleAge, mlblScaleHeight, mlblScaleActiveLevel ;
    WeighInRunnable weighInRunnable;
    Handler animHandler = new Handler();
    private boolean isFailed = false;
    private boolean isProfileChange;

    /**
     * Frame counter from 1 to 19. WeighInRunnable maps it to a drawable and a delay, and
     * decodeBitmap advances it after each decoded frame.
     */
    private int animIndex = 1;
    /**
     * Delay before the next frame. It is 0 until the first run, so the first frame is requested
     * immediately.
     */
    private int animDuration = 0;
    private int maxIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a container there is nothing to attach to, so no view is created and none of the
        // setup below runs.
        if (container == null) {
            return null;
        }
        final View rootView = inflater.inflate(R.layout.weighin_fragment, container, false);
        // Arguments are read first because renderViewData chooses its panel from them. Views are
        // bound before rendering because every panel method touches them.
        handlingBundle(getArguments());
        initView(rootView);
        initController();
        renderViewData();
        initOnClickListener();
        return rootView;
    }

    private void initController() {
        // Each callback that touches views checks for an attached activity and posts its work to
        // the UI thread through runOnUiThread.
        controller = new WeighInController(getActivity()) {
            @Override
            public void weighSuccess(final Float weight) {
                if (WeighInFragment.this.getActivity() != null) {
                    WeighInFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            WeighInFragment.this.hideLoadingIndicatorActivity(WeighInFragment.this.getActivity());

                            // A null weight means there is no reading to save, so the screen just
                            // closes.
                            if (weight != null) {
                                WeighInFragment.this.senseUser.setWeight(weight);
                                IxsanexCache.getInstance().saveSenseUserToScale(WeighInFragment.this.senseUser);
                                // An IxsanexUser is also stored as the cached main user and goes
                                // back through closeWeighIn. Any other user is shown the weigh
                                // summary instead.
                                if (WeighInFragment.this.senseUser instanceof IxsanexUser) {
                                    IxsanexCache.getInstance().setIxsanexUser((IxsanexUser) WeighInFragment.this.senseUser);
                                    WeighInFragment.this.closeWeighIn();
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("TAG_ACCOUNT_ID", WeighInFragment.this.senseUser.getAccountID());
                                    bundle.putParcelable("TAG_SENSE_USER", WeighInFragment.this.senseUser);
                                    bundle.putBoolean("TAG_FROM_INITIAL", false);

                                    // The two pops remove this fragment and the entry beneath it.
                                    // The summary is then added over the full-content frame with
                                    // the account ID, the user and TAG_FROM_INITIAL set to false.
                                    WeighInFragment.this.popBackStack();
                                    WeighInFragment.this.popBackStack();
                                    ViewUtils.addFragment(WeighInFragment.this.getActivity(), R.id.frame_home_member_content_full, new WeighSummaryFragment(), WeighSummaryFragment.LOG_TAG, bundle);
                                }
                            } else {
                                WeighInFragment.this.closeWeighIn();
                            }
                        }

                    });
                }
                // end of if activity != null
            }

            @Override
            public void showProfileScreen(final User user, final SenseUser senseUser) {
                if (WeighInFragment.this.getActivity() == null) {
                    return;
                }
                WeighInFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WeighInFragment.this.showProfileScreen(user, senseUser);
                    }
                });
            }

            @Override
            public void showFailScreen() {
                // The loading indicator is hidden half a second later on the main looper. This is
                // posted before the activity check, so it happens whether or not the fail panel
                // can be shown.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WeighInFragment.this.hideLoadingIndicatorActivity(WeighInFragment.this.getActivity());
                    }
                }, 500L);

                if (WeighInFragment.this.getActivity() != null) {
                    WeighInFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WeighInFragment.this.showFailScreen();
                        }
                    });
                }
            }

            @Override
            public void showBluetoothOffDialog() {
                // Shows the Bluetooth-off dialog and leaves the weigh-in at once.
                DialogHelper.getInstance().showBluetoothOffDialog(WeighInFragment.this.getActivity());
                WeighInFragment.this.closeWeighIn();
            }

            @Override
            public void hideLoadingIndicator() {
                // Keeps the controller's own hiding and also hides the activity-level indicator
                // that the buttons open.
                super.hideLoadingIndicator();
                WeighInFragment.this.hideLoadingIndicatorActivity(WeighInFragment.this.getActivity());
            }
        };
    }

    private void initOnClickListener() {
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry pops this fragment, then detaches and reattaches the fragment tagged
                // GeneralCircleFragment.TAG_LOG so its view is rebuilt. That fragment has to be
                // present in the activity's support fragment manager.
                isUseScale = true;

                Bundle args = new Bundle();
                args.putBoolean(SCAN_ALL, false);
                args.putString(ACCOUNTID, accountID);
                args.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.WEIGH_IN.ordinal());

                popBackStack();

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Fragment frg = getActivity().getSupportFragmentManager().findFragmentByTag(GeneralCircleFragment.TAG_LOG);
                fragmentTransaction.detach(frg).attach(frg).commitAllowingStateLoss();
            }
        });

        mCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isUseScale = true;
                closeWeighIn();
            }
        });

        mBtnUseScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Use Scale shows the indicator, waits 500 ms on the main looper, then copies the
                // scale profile into the app user.
                isUseScale = true;
                showLoadingIndicatorActivity(getActivity());
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateProfileToApp();
                    }
                }, 500L);
            }
        });
        mBtnUseApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Use App clears isUseScale so that closeWeighIn will confirm the update. After
                // the same 500 ms delay it asks the controller to write the app profile to the
                // scale.
                isUseScale = false;
                showLoadingIndicatorActivity(getActivity());
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controller.updateProfileToScale(senseUser);
                    }
                }, 500L);
            }
        });
    }

    private void renderViewData() {
        // Picks the starting panel. Profile comparison shows when the arguments carried
        // PROFILE_USER, and the fail panel when IS_FAILED was true. Otherwise it loads the cached
        // user for accountID and starts the weighing animation.
        weighMain.setVisibility(View.VISIBLE);
        mLblStep2.setText(GeneralUtil.fromHtml(getString(R.string.weighin_step2_content)));

        if (senseUser != null) {
            showProfileScreen(senseUser, this.userFromScale);
        } else if (isFailed) {
            showFailScreen();
        } else {
            senseUser = IxsanexCache.getInstance().getSenseUserFromScale(accountID);
            isUseScale = true;
            setAnim();
        }
    }

    private void handlingBundle(Bundle extras) {
        if (extras != null) {
            isScanAll = extras.getBoolean(SCAN_ALL);
            accountID = extras.getString(ACCOUNTID);

            // showProfileScreen dereferences userFromScale, so PROFILE_USER and PROFILE_SENSEUSER
            // need to be supplied together.
            if (extras.containsKey(PROFILE_USER)) {
                senseUser = extras.getParcelable(PROFILE_USER);
                userFromScale = extras.getParcelable(PROFILE_SENSEUSER);
            }

            if (extras.containsKey(IS_FAILED)) {
                isFailed = extras.getBoolean(IS_FAILED);
            }
        }
    }

    private void initView(View rootView) {
        mCloseBtn = ((ImageView) rootView.findViewById(R.id.closeBtn));
        weighMain = (ViewGroup) rootView.findViewById(R.id.weighMain);
        weighAnim = (ImageView) rootView.findViewById(R.id.weighAnim);

        weighFail = (ViewGroup) rootView.findViewById(R.id.weighFail);
        mLblStep2 = (TextView) rootView.findViewById(R.id.lblStep2);
        mBtnRetry = (ImageView) rootView.findViewById(R.id.btnTryAgain);

        mlblAppAge = (TextView) rootView.findViewById(R.id.lblAppAge);
        mlblAppHeight = (TextView) rootView.findViewById(R.id.lblAppHeight);
        mlblAppActiveLevel = (TextView) rootView.findViewById(R.id.lblAppActiveLevel);
        mlblScaleAge = (TextView) rootView.findViewById(R.id.lblScaleAge);
        mlblScaleHeight = (TextView) rootView.findViewById(R.id.lblScaleHeight);
        mlblScaleActiveLevel = (TextView) rootView.findViewById(R.id.lblScaleActiveLevel);

        weighProfile = (ViewGroup) rootView.findViewById(R.id.weighProfile);
        mBtnUseScale = (ImageView) rootView.findViewById(R.id.btnUseScale);
        mBtnUseApp = (ImageView) rootView.findViewById(R.id.btnUseApp);
    }

    public class WeighInRunnable implements Runnable {

        @Override
        public void run() {
            String index = "";
            // Frames 1 to 11 show for 200 ms each and use the names 01 to 09, then 10 and 11.
            // Frames 12 to 19 show for 500 ms each, and 16 to 19 reuse drawables 12 to 15. For
            // example, animIndex 7 loads weighing_gif07 and animIndex 17 loads weighing_gif13.
            switch (animIndex) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    animDuration = 200;
                    index = "0" + animIndex;
                    break;
                case 10:
                case 11:
                    animDuration = 200;
                    index = Integer.toString(animIndex);
                    break;

                case 12:
                case 13:
                case 14:
                case 15:
                    animDuration = 500;
                    index = Integer.toString(animIndex);
                    break;
                case 16:
                case 17:
                case 18:
                case 19:
                    animDuration = 500;
                    index = Integer.toString(animIndex - 4);
                    break;
            }

            // Upper bound used by onPostExecute to wrap back to 12. After the first pass, only
            // drawables 12 to 15 repeat, twice per cycle.
            maxIndex = 19;

            // If the activity is gone or finishing, no decode starts. Only onPostExecute reposts,
            // so the animation chain stops here.
            if (getActivity() != null && !getActivity().isFinishing()) {
                int topImgResId = getResources().getIdentifier("weighing_gif" + index, "drawable", getActivity().getPackageName());
                new decodeBitmap().execute(topImgResId);
            }
        }

        public void main(String args[]) {

            Runnable r = new WeighInRunnable();
            new Thread(r).start();
        }
    }

    private void setAnim() {
        // Restarts from the first frame. The initial delay is whatever animDuration holds: 0 on
        // first use, and the last frame's delay when called from showMainScreen.
        animIndex = 1;
        weighInRunnable = new WeighInRunnable();
        animHandler.postDelayed(weighInRunnable, animDuration);
    }

    private class decodeBitmap extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Returning null makes onPostExecute skip reposting, which ends the animation.
            if (getActivity() == null || getActivity().isFinishing()) {
                return null;
            }
            BitmapFactory.Options outDimens = new BitmapFactory.Options();
            // This first pass only reads the drawable's dimensions into outDimens; no pixels are
            // allocated.
            outDimens.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), params[0], outDimens);

            int bitmapWidth = outDimens.outWidth;
            int bitmapHeight = outDimens.outHeight;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int imageHeight = displayMetrics.heightPixels;

            int scaleFactor = Math.min(bitmapWidth / displayMetrics.widthPixels, bitmapHeight);

            // calculateInSampleSize is given the bitmap's own width and height as the requested
            // size.
            int inSampleSize = GeneralUtil.calculateInSampleSize(outDimens, bitmapWidth, bitmapHeight);
            // Declares the source density as high (240) on devices at or above that density and
            // low (120) below it. With inScaled the decoder then scales to the device density: a
            // 320 dpi device scales by 320/240, and a 160 dpi device by 160/120.
            outDimens.inDensity = displayMetrics.densityDpi < DisplayMetrics.DENSITY_HIGH ? DisplayMetrics.DENSITY_LOW : DisplayMetrics.DENSITY_HIGH;
            outDimens.inTargetDensity = displayMetrics.densityDpi;

            outDimens.inSampleSize = inSampleSize;
            outDimens.inJustDecodeBounds = false;
            outDimens.inTempStorage = new byte[12 * 1024];
            outDimens.inScaled = true;

            return BitmapFactory.decodeResource(getResources(), params[0], outDimens);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Only a successful decode shows the frame, advances the index (wrapping 19 back to
            // 12) and schedules the next frame after this frame's delay.
            if (result != null) {
                weighAnim.setImageBitmap(result);
                animIndex++;
                if (animIndex > maxIndex) {
                    animIndex = 12;
                }
                animHandler.postDelayed(weighInRunnable, animDuration);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * update profile before continue to scan the scale
     */
    private void updateProfileToApp() {
        mBtnUseApp.setEnabled(false);

        // update age
        int ageDiff = GeneralUtil.getInstance().getAge(senseUser.getBirthDate()) - userFromScale.getAge();
        // The birth year is shifted by app age minus scale age so that the app age matches the
        // scale. For example, born 1990-05-01 with app age 34 and scale age 30 gives 1994-05-01.
        // The date must be year-first with three dash-separated parts.
        String birthDate = senseUser.getBirthDate();
        String[] splitBirthDate = birthDate.split("-");
        String dateString = "";
        if (ageDiff < 0) {
            // if app age < scale, new birthdate will be earlier
            dateString = ((Integer.parseInt(splitBirthDate[0]) + ageDiff) + "-" + splitBirthDate[1] + "-" + splitBirthDate[2]);
        } else {
            // if app age > scale, new birthdate will be later
            dateString = ((Integer.parseInt(splitBirthDate[0]) + ageDiff) + "-" + splitBirthDate[1] + "-" + splitBirthDate[2]);
        }

        senseUser.setBirthDate(dateString);

        // update activity level
        int gender = Integer.parseInt(userFromScale.getGender());

        // scale gender codes 1 and 2 mean normal activity, any other code means athlete
        int activityLevel = 2;
        // Together with the parity check below, code 1 gives level 1 and M, 2 gives level 1 and F,
        // 3 gives level 2 and M, and 4 gives level 2 and F. A non-numeric code throws
        // NumberFormatException at the parse.
        if (gender == 1 || gender == 2) {
            activityLevel = 1;
        }
        senseUser.setActivityLevel(activityLevel);

        // update gender
        if (gender % 2 == 0) {
            senseUser.setGender("F");
        } else {
            senseUser.setGender("M");
        }

        // Height is copied unchanged, then the controller resumes reading the scale with the
        // adjusted user.
        int height = userFromScale.getHeight();
        senseUser.setHeight(height);
        controller.continueReadScale(senseUser);
    }

    public void showFailScreen() {
        // Marks the app as resuming in the cache, cancels the pending animation frame, and shows
        // only the fail panel with its close button.
        IxsanexCache.getInstance().setAppResume(true);

        animHandler.removeCallbacks(weighInRunnable);
        weighAnim.setBackground(null);
        weighMain.setVisibility(View.INVISIBLE);
        weighProfile.setVisibility(View.INVISIBLE);
        weighFail.setVisibility(View.VISIBLE);
        mCloseBtn.setVisibility(View.VISIBLE);
    }

    private void showProfileScreen(User senseUserWeight, SenseUser userFromScale) {
        // Requires a cached IxsanexUser. Its height unit formats both heights, and its activity
        // level, not that of senseUserWeight, fills the app column.
        IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
        String strGenderMale = getString(R.string.profile_gender_m);
        String strGenderFemale = getString(R.string.profile_gender_f);

        // Stores the scale profile so that updateProfileToApp can use it when Use Scale is tapped.
        this.userFromScale = userFromScale;
        animHandler.removeCallbacks(weighInRunnable);

        weighAnim.setBackground(null);

        String lblPalLevelNormal = getString(R.string.create_account_activity_level_normal);
        String lblPalLevelAthlete = getString(R.string.create_account_activity_level_athlete);

        // scale profile
        mlblScaleAge.setText(userFromScale.getAge() + " " + getString(R.string.age_label));
        String lblScaleHeight = "";
        int scaleHeight = userFromScale.getHeight();
        String appHeightUnit = ixsanexUser.getHeightUnit();
        // A null unit or cm shows centimetres. Any other unit converts to inches and splits by 12,
        // so 76 inches becomes 6 feet and 4 inches.
        if (appHeightUnit == null || appHeightUnit.equals("cm")) {
            lblScaleHeight = scaleHeight + " " + getString(R.string.length_metric_cm);
        } else {
            int heightInches = GeneralUtil.convertCmToIn(scaleHeight);
            int feet = heightInches / 12;
            int inches = heightInches % 12;
            // result example: 6' 4"
            lblScaleHeight = feet + "' " + inches + "\"";
        }

        mlblScaleHeight.setText(lblScaleHeight);

        // Uses the same code rules as updateProfileToApp, so the labels match what Use Scale would
        // store.
        int gender = Integer.parseInt(userFromScale.getGender());
        String activityLevel = lblPalLevelAthlete;
        if (gender == 1
                || gender == 2) {
            activityLevel = lblPalLevelNormal;
        }
        String genderTemp = strGenderMale;
        if (gender % 2 == 0) {
            genderTemp = strGenderFemale;
        }

        mlblScaleActiveLevel.setText(genderTemp + ", " + activityLevel);

        // app profile
        mlblAppAge.setText(GeneralUtil.getInstance().getAge(senseUserWeight.getBirthDate())
                + " " + getString(R.string.age_label));

        // An app level below 2 reads as normal; anything else reads as athlete.
        activityLevel = ixsanexUser.getActivityLevel() < 2 ?
                lblPalLevelNormal : lblPalLevelAthlete;
        // Gender M in any letter case shows as male; any other non-null value shows as female.
        if (senseUserWeight.getGender().equalsIgnoreCase("M")) {
            strGenderMale = strGenderMale + ", " + activityLevel;
            mlblAppActiveLevel.setText(strGenderMale);
        } else {
            strGenderFemale = strGenderFemale + ", " + activityLevel;
            mlblAppActiveLevel.setText(strGenderFemale);
        }

        String lblHeightApp = "";
        int appHeight = senseUserWeight.getHeight();
        appHeightUnit = ixsanexUser.getHeightUnit();

        if (appHeightUnit == null || appHeightUnit.equals("cm")) {
            lblHeightApp = appHeight + " " + getString(R.string.length_metric_cm);
        } else {
            int heightInches = GeneralUtil.convertCmToIn(appHeight);
            int feet = heightInches / 12;
            int inches = heightInches % 12;
            // result example: 6' 4"
            lblHeightApp = feet + "' " + inches + "\"";
        }

        mlblAppHeight.setText(lblHeightApp);
        weighProfile.setVisibility(View.VISIBLE);
        weighFail.setVisibility(View.INVISIBLE);
        weighMain.setVisibility(View.INVISIBLE);

        // The close button is hidden, which leaves the two choice buttons as the way out of this
        // panel.
        mCloseBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Public way back to the animation panel; the frames restart from 1.
     */
    public void showMainScreen() {
        weighMain.setVisibility(View.VISIBLE);
        weighFail.setVisibility(View.INVISIBLE);
        weighProfile.setVisibility(View.INVISIBLE);

        mCloseBtn.setVisibility(View.INVISIBLE);
        setAnim();
    }

    public void closeWeighIn() {
        // Stops the animation before leaving so that no pending frame runs after the screen goes.
        animHandler.removeCallbacks(weighInRunnable);
        weighAnim.setBackground(null);

        // Only the Use App path sets isUseScale to false, so this confirmation appears only after
        // a profile write to the scale.
        if (!isUseScale) {
            showSingleButtonBasicDialog(getActivity(), getString(R.string.user_profile_updated_to_scale_title), getString(R.string.user_profile_updated_to_scale_content), getString(R.string.ok), new DialogSingleButtonListener() {
                @Override
                public void onButtonClicked(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
        }

        if (senseUser instanceof IxsanexUser) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // For an IxsanexUser inside HomeMemberActivity, the dashboard is refreshed and
                // replaced only if menu slot 1 holds a SenseDashboardFragment and the menu switch
                // succeeds. If the switch fails, nothing is popped. In any other activity, nothing
                // is popped at all.
                if (getActivity() instanceof HomeMemberActivity) {
                    Fragment frg = ((HomeMemberActivity) getActivity()).getDashboardFragment(1);
                    if (frg instanceof SenseDashboardFragment) {
                        if (((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.Dashboard)) {
                            popBackStack();
                            popBackStack();
                            ((SenseDashboardFragment) frg).refreshDashboard();
                            Bundle args = new Bundle();
                            args.putBoolean("FROM_MANUAL", false);
                            ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, new DashboardMainFragment(), DashboardMainFragment.TAG_LOG, args);
                        }
                    } else {
                        popBackStack();
                        popBackStack();
                    }
                }
            }
        } else {

            // Users that are not IxsanexUser just pop two back-stack entries, provided the
            // activity is still usable.
            if (getActivity() != null && !getActivity().isFinishing()) {
                popBackStack();
                popBackStack();
            }
        }
    }
}
