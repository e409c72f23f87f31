/*
 * Runs the first weigh-in on a paired scale and shows a looping frame animation while it waits.
 * onResume starts a scan through CreateAccountInitialWeighController with the account ID taken
 * from the arguments or from the controller. The controller's callbacks then chain the result:
 * syncScaleSuccess stores the first reading, onWeightDataUpdated pushes the profile, and
 * onProfileUpdated shows the success view; failure callbacks show the fail view instead. The
 * animation is a loop between WeighInRunnable and decodeBitmap, which share animIndex,
 * animDuration, maxIndex and isFail through animHandler. The Next button retries the scan until
 * the success view is visible, then moves on to the next screen.
 */
package com.ixsanex.ixsanex.view.pairing;

import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.dashboard.fragment.SenseDashboardFragment;
import com.ixsanex.ixsanex.view.device.WeighSummaryFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.tutorial.TutorialActivity;

import java.util.List;

public class InitialWeighFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = InitialWeighFragment.class.getSimpleName();

    /**
     * Argument key for a boolean that says whether this screen was reached from the setup flow; it
     * later decides where closeFragment and WeighSummaryFragment send the user.
     */
    public static final String FROM_SETUP = "FROM_SETUP";

    /**
     * Built in initializeController as an anonymous subclass whose overridden callbacks drive
     * every screen change after a scan.
     */
    private CreateAccountInitialWeighController controller;

    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;
    private RelativeLayout mBtnNext;
    private TextView mlblNext;
    private ImageView mImgLoadingIndicator;
    private ViewGroup mViewContainer;

    /**
     * Read by decodeBitmap.onPostExecute to pick the ImageView that receives each decoded frame,
     * so it must be set before the loop posts the runnable; setAnim does this.
     */
    private boolean isFail = false;

    private TextView mlblInstructions;

    private ImageView mAnim;
    private RelativeLayout mainContainer;
    private TextView mlblContent;
    private RelativeLayout failContainer;
    private ImageView mAnimFail;
    private TextView mlblUserID;
    private RelativeLayout mViewGroupDevicePairingSuccess;
    private TextView lblTipContent, lblWeighLater;

    /**
     * Account ID of the user being weighed, passed to every scanScale call; it stays null if no
     * user could be found.
     */
    private String accountID;
    /**
     * Comes from the "SENSEUSER" argument, or from the controller when no argument was given; it
     * receives the measured weight and is sent to the server.
     */
    private User senseUser;

    /**
     * Loading spinner built from the animation-list background of mImgLoadingIndicator in
     * renderViewData; it is started while a scan runs and stopped on any result.
     */
    private AnimationDrawable frameAnimation;

    /**
     * flag to check if this fragment is from setup flow
     */
    private boolean isFromSetup = false;
    /**
     * Set only by the weigh-later link; it makes navigateNext send a ManualUser to the home screen
     * instead of the weigh summary.
     */
    private boolean isWeighLater = false;

    /**
     * specific for weigh animation
     */

    private WeighInRunnable weighInRunnable;
    /**
     * Created when the fragment is constructed, so frames run on that thread's looper; both the
     * runnable and decodeBitmap post to this handler to keep the loop going.
     */
    private Handler animHandler = new Handler();
    /**
     * One-based position in the current frame sequence; onPostExecute advances it and wraps it
     * back to 1 once it passes maxIndex.
     */
    private int animIndex = 1;
    /**
     * Delay in milliseconds before the next frame is decoded. Each run sets it for the frame it
     * loads, so it acts as that frame's display time; it is 0 before the first frame.
     */
    private int animDuration = 0;
    /**
     * Last valid animIndex for the current mode: 13 in fail mode, 20 otherwise.
     */
    private int maxIndex = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Without a parent container no view is built, so none of the view fields below get set.
        if (container == null) {
            return null;
        }

        // The choice of layout depends on these arguments, so they must be read before inflating.
        if (getArguments() != null) {
            senseUser = getArguments().getParcelable("SENSEUSER");
            isFromSetup = getArguments().getBoolean(FROM_SETUP);
        }

        View view = null;

        // A user passed in the arguments gets the manual layout; without one the default layout is
        // used and the user is fetched later from the controller.
        if (senseUser != null) {
            view = inflater.inflate(R.layout.create_account_initial_weigh_manual, container, false);
        } else {
            view = inflater.inflate(R.layout.create_account_initial_weigh, container, false);
        }
        initializedViewComponent(view);

        return view;
    }


    /*
        Initialize all view components for this fragment
 */
    private void initializedViewComponent(View view) {
        // Order matters: the views must exist before anything else runs, and the controller must
        // exist before renderViewData, because renderViewData calls controller.getAccountID() when
        // no user was passed in.
        initView(view);
        initializeController();
        renderViewData();
        initOnClickListener();
    }

    private void initView(View view) {

        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblToolbarTitle);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderLeft);
        mBtnNext = (RelativeLayout) view.findViewById(R.id.btnFooterAction);
        mlblNext = (TextView) view.findViewById(R.id.lblNext);
        mImgLoadingIndicator = (ImageView) view.findViewById(R.id.ImgLoadingIndicator);
        mViewContainer = (ViewGroup) view.findViewById(R.id.mViewContainer);
        mAnim = (ImageView) view.findViewById(R.id.imgAnim);
        mlblContent = (TextView) view.findViewById(R.id.lblContent);
        mainContainer = (RelativeLayout) view.findViewById(R.id.mainContainer);
        mAnimFail = (ImageView) view.findViewById(R.id.circleImgBg);
        failContainer = (RelativeLayout) view.findViewById(R.id.failContainer);
        mlblUserID = (TextView) view.findViewById(R.id.lblUserIDNum);
        mlblInstructions = (TextView) view.findViewById(R.id.lblInstructions3);
        mViewGroupDevicePairingSuccess = (RelativeLayout) view.findViewById(R.id.viewDevicePairingSuccess);
        lblTipContent = (TextView) view.findViewById(R.id.lblTipContent);
        lblWeighLater = (TextView) view.findViewById(R.id.lblWeighLater);

    }

    /**
     * Puts the screen in its waiting state: spinner running and Next disabled until a scan result
     * or failure enables it. It also resolves which user and account ID the scan will use.
     */
    private void renderViewData() {
        mLblHeaderTitle.setText("");
        mBtnHeaderBack.setVisibility(View.INVISIBLE);
        mImgLoadingIndicator.setBackgroundResource(R.drawable.loading_indicator_animation_list);
        frameAnimation = (AnimationDrawable) mImgLoadingIndicator.getBackground();
        frameAnimation.start();
        mBtnNext.setEnabled(false);

        mlblInstructions.setText(GeneralUtil.fromHtml(getString(R.string.create_account_initial_weigh_fail_instructions_3)));
        mlblContent.setText(GeneralUtil.fromHtml(getString(R.string.create_account_initial_weigh_content)));
        lblTipContent.setText(GeneralUtil.fromHtml(getString(R.string.create_account_setup_success_tip_content)));
        // Underlines the whole weigh-later text, from 0 to its length. The link stays hidden until
        // the fail screen shows it.
        SpannableString content = new SpannableString(lblWeighLater.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        lblWeighLater.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light"));
        lblWeighLater.setText(content);
        lblWeighLater.setVisibility(View.INVISIBLE);

        // Without an argument user, the controller supplies one; if it returns null, accountID
        // stays null and the ID label is not set.
        if (senseUser == null) {
            senseUser = controller.getAccountID();
            if (senseUser != null) {
                // The label is "P" followed by the user number, so user number 3 shows as "P3".
                mlblUserID.setText("P" + senseUser.getUserNo());
                accountID = senseUser.getAccountID();
            }
        } else {
            lblWeighLater.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_dkgreen, getActivity()));
            mlblUserID.setText("P" + senseUser.getUserNo());
            accountID = senseUser.getAccountID();
        }

    }

    /*
        Setup all controller interface listeners
     */
    private void initializeController() {
        // Each callback below can be triggered outside the main thread, which is why most of them
        // post their view changes to the main looper or call runOnUiThread.
        controller = new CreateAccountInitialWeighController(getActivity()) {
            //interface for Sync Scale Data
            @Override
            public void syncScaleSuccess(BluetoothData bluetoothData) {
                // A reading counts only when there is no error info and the list of weight data is
                // not empty; any other case shows the fail screen.
                if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                    if (bluetoothData.getUserWeightDatas() != null && bluetoothData.getUserWeightDatas().size() > 0) {
                        // Only the first reading is used, even when the scale returns several.
                        WeightData weightData = (bluetoothData.getUserWeightDatas().get(0));
                        List<User> profileList = ((SenseScale) IxsanexCache.getInstance().getCurrentScale()).getUsers();

                        updateUserData(weightData, profileList);

                        // Saving goes through the controller, which calls back onWeightDataUpdated
                        // or one of the failure callbacks.
                        controller.processWeightData(weightData, senseUser);

                        if (getActivity() != null) {
                            // Only the spinner is hidden here; the success view waits until
                            // onProfileUpdated confirms the profile upload.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    frameAnimation.stop();
                                    mImgLoadingIndicator.setVisibility(View.INVISIBLE);
                                }
                            });
                        }

                    } else {
                        switchToFailScreen();
                    }
                } else {
                    switchToFailScreen();
                }
            }


            //interface callback for syncing Weight Data
            @Override
            public void onWeightDataUpdated() {
                // The second step of the chain: once the weight is stored, the updated user is
                // sent to the server, and the result comes back through onProfileUpdated.
                controller.updateProfileToServer(senseUser);
            }


            //interface callback for syncing Profile Data
            @Override
            public void onProfileUpdated() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        // The guard keeps a repeated callback from running the success transition
                        // a second time.
                        if (mViewGroupDevicePairingSuccess.getVisibility() != View.VISIBLE) {
                            switchToSuccessScreen();
                        }
                    }
                });

            }

            //interface callback for authentication fail
            @Override
            public void showAuthenFailed() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        showSingleButtonBasicDialog(getActivity(),
                                getString(R.string.dialog_session_expired_title),
                                getString(R.string.dialog_session_expired_content),
                                getString(R.string.ok), new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        Logger.info(CreateAccountInitialWeighActivity.class, "Authentication Fail at Sense users");
                                        // An expired session ends in a logout when the user taps
                                        // the single button; the dialog is dismissed afterwards.
                                        GeneralUtil.getInstance().doLogOut(getActivity());
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
            }

            //interface callback for Bluetooth Turned Off
            @Override
            public void showBluetoothOff() {
                // Unlike the other callbacks, this one calls DialogHelper directly without posting
                // to the main looper.
                DialogHelper.getInstance().showBluetoothOffDialog(getActivity());
            }

            //interface for showing fail to sync weight data screen
            @Override
            public void showFailScreen() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        switchToFailScreen();
                    }
                });

            }

            //interface callback for no Network
            @Override
            public void showNoNetwork() {
                // The base behaviour runs first; after that the fail screen and the no-network
                // dialog are posted together, so a retry starts from the fail view.
                super.showNoNetwork();

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        switchToFailScreen();
                        showNoNetworkDialog(getActivity());
                    }
                });

            }

        };
    }


    private void initOnClickListener() {
        // Next has two roles: once the success view is visible it leaves this screen, otherwise it
        // starts a new scan in the same waiting state that onResume sets up.
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (mViewGroupDevicePairingSuccess.getVisibility() == View.VISIBLE) {
                        stopAnimation();
                        navigateNext();

                    } else {
                        // The spinner restarts and Next stays disabled until the controller
                        // reports back, so the user cannot start a second scan while one is
                        // running.
                        frameAnimation.start();
                        mImgLoadingIndicator.setVisibility(View.VISIBLE);
                        mlblNext.setVisibility(View.INVISIBLE);
                        mBtnNext.setEnabled(false);
                        controller.scanScale(accountID, getActivity());
                    }
                }
            }
        });

        // Skips weighing: the success view is shown without any reading, and isWeighLater changes
        // the route taken by navigateNext.
        lblWeighLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWeighLater = true;
                switchToSuccessScreen();
            }
        });
    }

    public void startScanScale() {
        // Lets outside code start a scan through the same click handler, so the success check and
        // the waiting-state setup stay the same.
        mBtnNext.performClick();
    }

    /**
     * Load home member screen
     */
    private void loadHomeMember() {

        // Nothing happens once the fragment is detached, because the switch needs a host activity.
        if (getActivity() != null) {

            Bundle bundle = new Bundle();
            bundle.putBoolean("FROM_LOGIN", false);
            bundle.putBoolean("FROM_TUTORIAL", false);
            bundle.putBoolean("FROM_MANUAL", true);
            bundle.putParcelable("SENSEUSER", senseUser);

            // The bundle marks the entry as manual (FROM_MANUAL true) and passes the user on under
            // "SENSEUSER".
            IxsanexCache.getInstance().setAppResume(false);
            ViewUtils.switchActivity(getActivity(), HomeMemberActivity.class, true, bundle);

        }

    }

    /**
     * Update ixsanex account user data
     * param weightData
     * param scaleUsers
     */
    private void updateUserData(WeightData weightData, List<User> scaleUsers) {
        // A ManualUser gets both its weight and its weight goal set to the measured weight. In the
        // other branch the cached account user and senseUser are updated together.
        if (senseUser instanceof ManualUser) {
            senseUser.setWeight(weightData.getWeight());
            senseUser.setWeightGoal(weightData.getWeight());
        } else {
            IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
            ixsanexUser.setWeightUnit(weightData.getDisplayUnit());
            ixsanexUser.setWeight(weightData.getWeight());
            senseUser.setWeight(weightData.getWeight());
            // A burnt-calories goal of 300 or less is replaced with GeneralUtil's BMR value.
            if (ixsanexUser.getBurntCaloriesGoal() <= 300) {
                ixsanexUser.setBurntCaloriesGoal((float) GeneralUtil.getInstance().getBMR());
            }
            // A weight goal of zero or below counts as unset and becomes the current reading; for
            // example, goal 0 and a reading of 70 give both users a goal of 70.
            if (ixsanexUser.getWeightGoal() <= 0) {
                ixsanexUser.setWeightGoal(weightData.getWeight());
                senseUser.setWeightGoal(weightData.getWeight());
            }
            IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
        }

        // Both branches end by writing senseUser back to the scale's user list in the cache.
        IxsanexCache.getInstance().saveSenseUserToScale(senseUser);
    }

    /**
     * specific for weigh animation
     */
    private void setAnim(boolean isFail) {
        // The field is set first because decodeBitmap.onPostExecute reads it to pick the target
        // view.
        this.isFail = isFail;
        if (weighInRunnable == null) {
            weighInRunnable = new WeighInRunnable(isFail);
        } else {
            weighInRunnable.setFail(isFail);
        }
        // One runnable is reused, and every pending message on animHandler is cleared, so only one
        // frame loop runs when the mode changes.
        animHandler.removeCallbacks(weighInRunnable);
        animHandler.removeCallbacksAndMessages(null);
        // The first frame waits for the animDuration left over from the last frame, which is 0 on
        // the very first call.
        animHandler.postDelayed(weighInRunnable, animDuration);
    }

    private void stopAnimation() {
        // Clears pending frames, stops the spinner and removes the background drawables of both
        // animation views.
        animHandler.removeCallbacks(weighInRunnable);
        animHandler.removeCallbacksAndMessages(null);
        frameAnimation.stop();
        mAnim.setBackground(null);
        mAnimFail.setBackground(null);
    }


    /**
     * Chooses the drawable for animIndex and how long it stays on screen, then hands decoding to
     * decodeBitmap, which posts this runnable again. That makes a self-repeating frame loop.
     */
    public class WeighInRunnable implements Runnable {
        boolean isFail;

        public WeighInRunnable(boolean isFail) {
            this.isFail = isFail;
        }

        public void setFail(boolean fail) {
            isFail = fail;
        }

        @Override
        public void run() {
            if (getActivity() != null) {
                int res;
                String num = "";
                if (isFail) {
                    // With the fail flag set, names come from "initial_": indexes 1–7 load 01–07;
                    // 8–11 load 04–07 again (index minus 4); 12 and 13 load 08 and 09. Index 3 is
                    // shown for 1500 ms.
                    switch (animIndex) {
                        case 1: {
                            animDuration = 500;
                            num = "0" + animIndex;
                            break;
                        }
                        case 2: {
                            animDuration = 1000;
                            num = "0" + animIndex;
                            break;
                        }
                        case 3: {
                            animDuration = 1500;
                            num = "0" + animIndex;
                            break;
                        }

                        case 4:
                        case 5:
                        case 6:
                        case 7: {
                            animDuration = 300;
                            num = "0" + animIndex;
                            break;
                        }
                        case 8:
                        case 9:
                        case 10:
                        case 11: {
                            animDuration = 300;
                            num = "0" + (animIndex - 4);
                            break;
                        }
                        case 12: {
                            animDuration = 600;
                            num = "0" + (animIndex - 4);
                            break;
                        }
                        case 13: {
                            animDuration = 2000;
                            num = "0" + (animIndex - 4);
                            break;
                        }
                    }

                    // Leaving the switch sets the wrap limit and looks up the drawable by its
                    // built name in this app's package.
                    maxIndex = 13;
                    res = getActivity().getResources().getIdentifier("initial_" + num, "drawable", getActivity().getPackageName());
                } else {
                    // Without the flag, names come from "failed_": indexes 1–9 use a leading zero,
                    // 10–14 use the plain number, and 15–20 subtract 4. So 11–14 repeat once, and
                    // 19 and 20 load 15 and 16.
                    switch (animIndex) {
                        case 1: {
                            animDuration = 1000;
                            num = "0" + animIndex;
                            break;
                        }
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8: {
                            animDuration = 1000;
                            num = "0" + animIndex;
                            break;
                        }
                        case 9: {
                            animDuration = 1200;
                            num = "0" + animIndex;
                            break;
                        }
                        case 10: {
                            animDuration = 1000;
                            // From index 10 on the number has two digits, so Integer.toString is
                            // used without the "0" prefix.
                            num = Integer.toString(animIndex);
                            break;
                        }

                        case 11:
                        case 12:
                        case 13:
                        case 14: {
                            animDuration = 300;
                            num = Integer.toString(animIndex);
                            break;
                        }
                        case 15:
                        case 16:
                        case 17:
                        case 18: {
                            animDuration = 300;
                            num = Integer.toString(animIndex - 4);
                            break;
                        }
                        case 19: {
                            animDuration = 1500;
                            num = Integer.toString(animIndex - 4);
                            break;
                        }
                        case 20: {
                            animDuration = 2500;
                            num = Integer.toString(animIndex - 4);
                            break;
                        }
                    }
                    maxIndex = 20;
                    res = getActivity().getResources().getIdentifier("failed_" + num, "drawable", getActivity().getPackageName());
                }

                // Decoding runs off the main thread; the next frame is posted only after
                // onPostExecute shows this one.
                new decodeBitmap().execute(res);
            }
        }
    }

    /**
     * Decodes one frame resource scaled for the screen density, then shows it on the main thread
     * and schedules the next frame.
     */
    private class decodeBitmap extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Integer... params) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the image size into options without allocating pixels.
            options.inJustDecodeBounds = true;

            Activity activity = getActivity();
            if (activity == null) {
                return null;
            }
            // The activity captured above is used for both decode passes, so a null check at the
            // start is enough for the whole task.
            BitmapFactory.decodeResource(activity.getResources(), params[0], options);

            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            int pixels = 0;

            DisplayMetrics dMetrics = new DisplayMetrics();
            // Uses the activity captured at the start of the decode, so detaching mid-decode
            // does not matter here.
            activity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

            int heightPixels = dMetrics.heightPixels;
            int wWidth = dMetrics.widthPixels;
            pixels = imageWidth / wWidth;

            pixels = Math.min(pixels, imageHeight);

            //If these values are > pixels, the image will be bigger
            int reqWidth = imageWidth;
            int reqHeight = imageHeight;

            // The requested size equals the image's own size, so any sampling depends only on
            // GeneralUtil.calculateInSampleSize.
            int sampleSize = GeneralUtil.calculateInSampleSize(options, reqWidth, reqHeight);


            // The source density is set to LOW below a HIGH-density screen and to HIGH otherwise.
            // With inScaled true, BitmapFactory scales by target divided by source density: a 480
            // dpi screen gives 480/240, so the image is drawn twice as large.
            options.inDensity = dMetrics.densityDpi;
            if (options.inDensity < DisplayMetrics.DENSITY_HIGH) {
                options.inDensity = DisplayMetrics.DENSITY_LOW;
            } else {
                options.inDensity = DisplayMetrics.DENSITY_HIGH;
            }

            options.inTargetDensity = dMetrics.densityDpi;
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            // A 12 KB scratch buffer for the decoder; inJustDecodeBounds goes back to false so
            // this pass allocates the pixels.
            options.inTempStorage = new byte[12 * 1024];
            options.inScaled = true;


            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), params[0], options);

            return bitmap;

        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // The target view depends on the fragment's isFail field, not on the runnable's own
            // flag.
            if (isFail) {
                mAnimFail.setImageBitmap(bitmap);
            } else {
                mAnim.setImageBitmap(bitmap);
            }

            // Moves to the next frame and wraps after maxIndex; for example, in fail mode index 13
            // wraps to 1.
            animIndex++;

            if (animIndex > maxIndex) {
                animIndex = 1;
            }

            // Posting again here keeps the loop running; animDuration is the time set for the
            // frame just shown.
            animHandler.postDelayed(weighInRunnable, animDuration);
            super.onPostExecute(bitmap);
        }
    }

    private void switchToSuccessScreen() {

        // Posted to the main looper so controller callbacks and the weigh-later click can call
        // this from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                animHandler.removeCallbacks(weighInRunnable);
                animHandler.removeCallbacksAndMessages(null);
                lblWeighLater.setVisibility(View.INVISIBLE);
                mAnim.setBackground(null);
                mAnimFail.setBackground(null);
                frameAnimation.stop();
                mImgLoadingIndicator.setVisibility(View.INVISIBLE);
                mlblNext.setVisibility(View.VISIBLE);
                mBtnNext.setEnabled(true);
                mViewGroupDevicePairingSuccess.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs only while attached. The main content is swapped for the fail container, the
     * weigh-later link appears, the frame loop restarts in fail mode and Next is enabled so the
     * user can retry.
     */
    private void switchToFailScreen() {

        if (getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mAnim.setBackground(null);
                    mainContainer.setVisibility(View.INVISIBLE);
                    failContainer.setVisibility(View.VISIBLE);
                    lblWeighLater.setVisibility(View.VISIBLE);
                    setAnim(true);
                    mlblContent.setText(GeneralUtil.fromHtml(getString(R.string.create_account_initial_weigh_fail_content)));
                    frameAnimation.stop();
                    mImgLoadingIndicator.setVisibility(View.INVISIBLE);
                    mlblNext.setVisibility(View.VISIBLE);
                    mBtnNext.setEnabled(true);
                }
            });
        }

    }

    /**
     * Close fragment, based from which flow did he come from
     */
    private void closeFragment() {

        // Stops the frame loop before leaving. In the setup flow a new HomeMemberActivity opens
        // with all entry flags false; otherwise the dashboard is refreshed and the back stack is
        // popped.
        stopAnimation();

        if (isFromSetup) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("FROM_LOGIN", false);
            bundle.putBoolean("FROM_TUTORIAL", false);
            bundle.putBoolean("FROM_MANUAL", false);

            ViewUtils.switchActivity(getActivity(), HomeMemberActivity.class, true, bundle);
        } else {
            // This branch casts the host to HomeMemberActivity without a check, so it must only
            // run inside that activity.
            Fragment dashboard = ((HomeMemberActivity) getActivity()).getDashboardFragment(1);
            if (dashboard instanceof SenseDashboardFragment) {
                SenseDashboardFragment senseDashboardFragment = (SenseDashboardFragment) dashboard;
                senseDashboardFragment.refreshDashboard();

            }

            popBackStack();
        }
    }

    private void navigateNext() {
        if (senseUser instanceof ManualUser) {
            // A ManualUser who chose to weigh later goes to the home screen; one who was weighed
            // gets the WeighSummaryFragment with the account ID, the user and the setup flag.
            if(isWeighLater){
                loadHomeMember();
            }else{
                Bundle bundle = new Bundle();
                bundle.putString("TAG_ACCOUNT_ID", senseUser.getAccountID());
                bundle.putParcelable("TAG_SENSE_USER", senseUser);
                bundle.putBoolean("TAG_FROM_INITIAL", isFromSetup);
                ViewUtils.addFragment(getActivity(), R.id.summaryMain, new WeighSummaryFragment(), WeighSummaryFragment.LOG_TAG, bundle);
            }
        } else {
            // Other users refresh the Sense dashboard at index 1 when the host is
            // HomeMemberActivity, and then always open TutorialActivity.
            if (getActivity() instanceof HomeMemberActivity) {
                Fragment dashboard = ((HomeMemberActivity) getActivity()).getDashboardFragment(1);
                if (dashboard instanceof SenseDashboardFragment) {
                    SenseDashboardFragment senseDashboardFragment = (SenseDashboardFragment) dashboard;
                    senseDashboardFragment.refreshDashboard();
                }
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("COME_FROM_PROFILE", false);
            ViewUtils.switchActivity(getActivity(), TutorialActivity.class, true, bundle);
        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // A scan starts on every resume unless the success view is already showing, so coming back
        // to this screen retries on its own.
        if (mViewGroupDevicePairingSuccess.getVisibility() != View.VISIBLE) {
            frameAnimation.start();
            mImgLoadingIndicator.setVisibility(View.VISIBLE);
            mlblNext.setVisibility(View.INVISIBLE);
            mBtnNext.setEnabled(false);

            controller.scanScale(accountID, getActivity());
        }

        // The frame loop restarts in non-fail mode on every resume, since onPause stops it.
        setAnim(false);

    }

    @Override
    public void onPause() {
        super.onPause();
        GeneralUtil.log(InitialWeighFragment.class, TAG_LOG, "onPause");
        // Stops the frame loop and the spinner while the fragment is not visible.
        stopAnimation();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
