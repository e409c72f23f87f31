/*
 * Runs the sleep-tracking screen: while a stored sleep flag is set, it counts the time since a
 * stored sleep start once a second and loops a star image animation, and the awake control stops
 * both and moves to the awake layout. The awake press leads to pauseTimerAndAnimation, which saves
 * the end time and, through SleepController, reads sleep data. The controller's onReadSleepData
 * callback pushes fitness and sleep updates and calls changeSleepToWakeUi. The timer's hours and
 * minutes fields are the only source of the totals used by the click handlers and by
 * pauseTimerAndAnimation. The final button then opens the dashboard or a sleep quality screen,
 * split at 30 minutes.
 */
package com.ixsanex.ixsanex.view.device;

import ixsanex.app.base.model.tracker.SleepData;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardMainFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepQualityFragment;
import com.ixsanex.ixsanex.view.device.controller.SleepController;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import java.text.MessageFormat;
import java.util.Calendar;

public class SleepFragment extends IxsanexBaseFragmentNative {
    public static final String LOG_TAG = SleepFragment.class.getSimpleName();
    private ViewGroup mViewGroupImAwake;
    private ViewGroup mViewGroupBackToDashboard;
    private ImageView mSleepStateIcon;
    private ImageView mAwakeStateIcon;
    private ImageView mImgSleepBg;
    private ImageView mImgAwakeBg;
    private TextView mLblButton;
    private TextView mLblSleepHoursCounter;
    private TextView mLblSleepMinsCounter;
    private TextView mLblSleepMode;
    private TextView mLblHours;
    private TextView mLblMins;
    private TextView mLblImAwake;
    private TextView mLblPresetSleepTime;
    /**
     * Sleep start time in milliseconds, read once in renderViewData; every timer tick measures the
     * elapsed time from this value.
     */
    private long mLongLastSleep;
    /**
     * The timer keeps seconds and minutes in 0–59 after each tick, so hours * 60 + minutes gives
     * the whole elapsed minutes.
     */
    private int seconds = 0;
    private int minutes = 0;

    private int hours = 0;
    private Calendar awakeCalendar;
    private SleepController sleepController;
    private Runnable timerRunnable;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * timer and animation runnables update views on that thread.
     */
    private Handler timerHandler = new Handler();
    private SleepData sleepPatternItem;
    // runnable for the blinking / shooting star animation
    private Handler animHandler = new Handler();
    /**
     * animIndex walks frames 1 to 17. animDuration is the delay before the next frame; it starts
     * at 0, so the first post runs at once.
     */
    private Runnable animBlinkRunnable;
    private int animDuration;
    private int animIndex;
    private ImageView shootstar;

    /**
     * @Description Initialise view
     */

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.sleep_fragment, container, false);
        initializedViewComponent(view);
        return view;
    }


    /**
     * @param view
     * @Description initialise view component
     */
    private void initializedViewComponent(View view) {
        // Order matters. The views must exist before the runnables touch them, and renderViewData
        // must build timerRunnable and animBlinkRunnable before initController posts them.
        initView(view);
        renderViewData();
        initOnClickListener();
        initController();
    }

    private void initController() {
        // The anonymous subclass routes controller callbacks into this fragment's UI and loading
        // indicator.
        sleepController = new SleepController(getActivity()) {
            @Override
            public void onUpdateSleepSuccess() {
                super.onUpdateSleepSuccess();
            }

            @Override
            public void onUpdateFitnessSuccess() {
                super.onUpdateFitnessSuccess();
            }

            @Override
            public void onReadSleepData(final int minutes) {
                // The callback may arrive off the main thread, so the work moves to the UI thread.
                // The server updates run only when online, but the switch to the awake UI happens
                // either way.
                if (SleepFragment.this.getActivity() != null)
                    SleepFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (GeneralUtil.getInstance().isOnline(SleepFragment.this.getActivity())) {
                                sleepController.doUpdateFitnessData(IxsanexCache.getInstance().getSessionToken());
                                sleepController.doUpdateSleepPatterns(IxsanexCache.getInstance().getSessionToken());
                            }

                            changeSleepToWakeUi(minutes);
                        }
                    });
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String displaySystemErrorCode) {
                // hide the loading indicator after a short delay
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override

                    public void run() {
                        hideLoadingIndicatorActivity(SleepFragment.this.getActivity());
                    }

                }, 500);
                showSingleButtonBasicDialog(SleepFragment.this.getActivity(), errorInfo, displaySystemErrorCode);
            }

            @Override
            public void showBluetoothOffDialog() {

                if (SleepFragment.this.getActivity() != null) {
                    SleepFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.getInstance().showBluetoothOffDialog(SleepFragment.this.getActivity());
                        }
                    });
                }

            }

            @Override
            public void hideLoadingIndicator() {
                hideLoadingIndicatorActivity(SleepFragment.this.getActivity());
            }
        };

        // If the stored sleep flag is already set, the timer and animation resume and the sleep
        // layout is shown without any user action.
        if (IxsanexPreferenceManager.getInstance().getSleepState()) {
            timerHandler.postDelayed(timerRunnable, 0);

            animHandler.postDelayed(animBlinkRunnable, animDuration);
            showSleepScreen();
        }
    }

    private void renderViewData() {
        mLongLastSleep = IxsanexPreferenceManager.getInstance().getStepTrackerLastSleep();
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: an update of 3,725,000 ms gives 3725 seconds, 62 minutes and 1 hour,
                // which reduce to 5 seconds and 2 minutes; the labels show 1 and 2.
                long update = Calendar.getInstance().getTimeInMillis() - mLongLastSleep;

                seconds = (int) (update / 1000);
                minutes = seconds / 60;
                hours = minutes / 60;
                seconds = seconds % 60;
                minutes = minutes % 60;

                mLblSleepHoursCounter.setText(MessageFormat.format("{0}", hours));
                mLblSleepMinsCounter.setText(MessageFormat.format("{0}", minutes));
                // The runnable re-posts itself every second until onPause or
                // pauseTimerAndAnimation removes it.
                timerHandler.postDelayed(this, 1000);
            }
        };

        animIndex = 1;
        animDuration = 0;
        // Frames 1–5 load "blink_0N" and each stays 1500 ms. Frames 6–17 load "shoot_" images at
        // 50 ms each, and the cycle then wraps to 1. When the sleep flag is false, nothing is
        // rescheduled and the loop ends.
        animBlinkRunnable = new Runnable() {
            @Override
            public void run() {
                if (IxsanexPreferenceManager.getInstance().getSleepState()) {
                    if (animIndex <= 5) {
                        animDuration = 1500;

                        int drawableId = getResources().getIdentifier("blink_0" + animIndex, "drawable", getActivity().getPackageName());
                        Bitmap decodedResource = decodeBitmapRes(drawableId);
                        shootstar.setImageBitmap(decodedResource);

                        animIndex++;
                        animHandler.postDelayed(animBlinkRunnable, animDuration);
                    } else if (animIndex > 5 && animIndex <= 17) {
                        animDuration = 50;

                        int drawableId;
                        // Indices below 10 get a leading zero. For example, index 9 becomes
                        // "shoot_09" and index 12 becomes "shoot_12".
                        if (animIndex < 10)
                            drawableId = getResources().getIdentifier("shoot_0" + animIndex, "drawable", getActivity().getPackageName());
                        else
                            drawableId = getResources().getIdentifier("shoot_" + animIndex, "drawable", getActivity().getPackageName());

                        Bitmap decodedResource = decodeBitmapRes(drawableId);
                        shootstar.setImageBitmap(decodedResource);

                        animIndex++;
                        // Wrapping here makes the next run start the blink phase again, after a 50
                        // ms delay.
                        if (animIndex > 17)
                            animIndex = 1;

                        animHandler.postDelayed(animBlinkRunnable, animDuration);
                    }
                }

            }
        };
    }

    private void initOnClickListener() {

        /**
         * @Description when I am awake is pressed
         */
        mViewGroupImAwake.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                GeneralUtil.log(SleepFragment.class, LOG_TAG, "ButtonListener Awake: ");
                // Total minutes come from the timer fields; for example, 1 hour 2 minutes gives
                // 62.
                int minutes = hours * 60 + SleepFragment.this.minutes;

                showLoadingIndicatorActivity(getActivity(), getString(R.string.setting_to_active_mode));
                // If sleep mode is active, the controller sets the tracker awake with the total.
                // Otherwise the local timer and animation stop, and the awake UI follows.
                if (IxsanexPreferenceManager.getInstance().getSleepState()) {
                    sleepController.setTrackerAwake(minutes, true);
                } else {
                    pauseTimerAndAnimation();
                }
            }
        });

        /**
         * @Description when button is clicked, based on sleep duration, go back to dashboard or to sleep quality
         */
        mViewGroupBackToDashboard.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                GeneralUtil.log(SleepFragment.class, LOG_TAG, "ButtonListener dashboard: ");

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // below 30 mins
                            int minutes = hours * 60 + SleepFragment.this.minutes;
                            // This branch refreshes the dashboard page's list and leaves this
                            // screen.
                            if (minutes < 30) {
                                Fragment fragmentDashboard = ((HomeMemberActivity) getActivity()).getDashboardFragment(0);


                                // The refresh happens only when page 0 is a DashboardFragment
                                // whose view exists.
                                if (fragmentDashboard instanceof DashboardFragment && ((((DashboardFragment) fragmentDashboard).getView()) != null)) {
                                    ((DashboardFragment) fragmentDashboard).refreshCurrPageListDataFromDb();
                                }
                                popBackStack();
                                // When activateMenu returns true, a new DashboardMainFragment
                                // replaces the content with FROM_MANUAL false; otherwise the back
                                // stack is popped a second time.
                                if (((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.Dashboard)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("FROM_MANUAL", false);
                                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, new DashboardMainFragment(), DashboardMainFragment.TAG_LOG, bundle);
                                } else {
                                    popBackStack();
                                }
                            } else if (minutes >= 30) {

                                Bundle bundle = new Bundle();
                                Calendar currCal = Calendar.getInstance();
                                // The sleep end time saved by pauseTimerAndAnimation dates the
                                // sleep quality screen, and the controller gives the pattern index
                                // for that date.
                                currCal.setTimeInMillis(IxsanexPreferenceManager.getInstance().getStepTrackerLastSleepEnd());

                                int patternIndex = sleepController.getTwoDaysSleepData(currCal);
                                bundle.putBoolean("FROMSLEEP", true);
                                bundle.putInt("PATTERNINDEX", patternIndex);
                                bundle.putLong("CURRDATE", currCal.getTimeInMillis());
                                popBackStack();
                                // add sleep quality
                                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new SleepQualityFragment(), SleepQualityFragment.LOG_TAG, false, bundle);
                            }

                        }
                    });

                }
            }
        });

    }


    private void initView(View view) {

        mImgSleepBg = (ImageView) view.findViewById(R.id.imgSleepBg);
        mImgAwakeBg = (ImageView) view.findViewById(R.id.imgAwakeBg);
        mSleepStateIcon = (ImageView) view.findViewById(R.id.imgSleepStateIcon);
        mAwakeStateIcon = (ImageView) view.findViewById(R.id.imgAwakeStateIcon);
        mLblSleepHoursCounter = (TextView) view.findViewById(R.id.lblSleepHoursCounter);
        mLblSleepMinsCounter = (TextView) view.findViewById(R.id.lblSleepMinsCounter);
        mLblSleepMode = (TextView) view.findViewById(R.id.lblSleepMode);
        mLblHours = (TextView) view.findViewById(R.id.lblHours);
        mLblMins = (TextView) view.findViewById(R.id.lblMins);
        mLblImAwake = (TextView) view.findViewById(R.id.lblImAwake);
        mViewGroupImAwake = (ViewGroup) view.findViewById(R.id.viewGroupImAwake);
        mViewGroupBackToDashboard = (ViewGroup) view.findViewById(R.id.viewGroupBackToDashboard);
        mLblButton = (TextView) mViewGroupBackToDashboard.findViewById(R.id.lblBackToDashboard);
        mLblPresetSleepTime = (TextView) view.findViewById(R.id.lblPresetSleepTime);
        shootstar = (ImageView) view.findViewById(R.id.shootstar);

    }

    private void showSleepScreen() {
        //set Alpha for ease usage
        mImgSleepBg.setVisibility(View.VISIBLE);
        mImgSleepBg.setAlpha(1);
        mImgAwakeBg.setVisibility(View.VISIBLE);
        mImgAwakeBg.setAlpha(0);
        mSleepStateIcon.setVisibility(View.VISIBLE);
        mSleepStateIcon.setAlpha(1);
        mAwakeStateIcon.setVisibility(View.VISIBLE);
        mAwakeStateIcon.setAlpha(0);

        mLblSleepMode.setText(R.string.sleep_mode);
        mLblImAwake.setText(R.string.sleep_im_awake);
        mLblHours.setText(R.string.history_item_sleep_hours);
        mLblMins.setText(R.string.history_item_sleep_mins);
        // show I'mAwake View
        mViewGroupImAwake.setVisibility(View.VISIBLE);
        // hide the Back to dashboard button
        mViewGroupBackToDashboard.setVisibility(View.GONE);
        // The underline flag is OR-ed in, so the label's existing paint flags are kept.
        mLblPresetSleepTime.setPaintFlags(mLblPresetSleepTime.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mLblPresetSleepTime.setVisibility(View.GONE);
        // reset the connecting flag
        ((HomeMemberActivity) getActivity()).isConnecting = false;
    }

    /**
     * Decodes a drawable in two passes. The first reads only the bounds; the second decodes using
     * the smaller of the integer image-to-display ratios as the sample size. Example: a 2160×3840
     * image on a 1080×1920 display gives ratios 2 and 2, so each side is halved.
     */
    private Bitmap decodeBitmapRes(int drawableId) {
        Bitmap bitmap;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), drawableId, options);

        // Calculate inSampleSize
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;


        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int displayHeight = dm.heightPixels;
        int displayWidth = dm.widthPixels;

        int widthRatio = imageWidth / displayWidth;
        int heightRatio = imageHeight / displayHeight;

        int inSampleSize = Math.min(widthRatio, heightRatio);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        bitmap = BitmapFactory.decodeResource(getResources(), drawableId, options);

        return bitmap;
    }


    @Override
    public void onResume() {
        // The loops restart only while the sleep flag is set. The animation resumes after the last
        // animDuration and continues from the current animIndex.
        if (IxsanexPreferenceManager.getInstance().getSleepState()) {
            timerHandler.postDelayed(timerRunnable, 0);
            animHandler.postDelayed(animBlinkRunnable, animDuration);
            showSleepScreen();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Both loops stop and the shown frame is cleared whenever the fragment leaves the
        // foreground.
        animHandler.removeCallbacks(animBlinkRunnable);
        shootstar.setImageDrawable(null);

        timerHandler.removeCallbacks(timerRunnable);
        super.onPause();
    }

    public void pauseTimerAndAnimation() {

        // The flag is cleared first, so a blink run that is already queued stops rescheduling
        // itself.
        IxsanexPreferenceManager.getInstance().setSleepState(false);

        GeneralUtil.log(SleepFragment.class, LOG_TAG, "ButtonListener @ PauseTimer: ");
        animHandler.removeCallbacks(animBlinkRunnable);
        shootstar.setImageDrawable(null);

        awakeCalendar = Calendar.getInstance();
        // The end time is saved for later use by the back-button branch of 30 minutes or more.
        IxsanexPreferenceManager.getInstance().setStepTrackerLastSleepEnd(awakeCalendar.getTimeInMillis());
        timerHandler.removeCallbacks(timerRunnable);


        int totalMinutes = hours * 60 + minutes;
        // Under one minute, the controller read is skipped and the awake UI appears at once.
        // Otherwise the read leads to onReadSleepData, which calls changeSleepToWakeUi.
        if (totalMinutes >= 1) {
            sleepController.readSleepData(totalMinutes, awakeCalendar);
        } else {
            changeSleepToWakeUi(totalMinutes);
        }
    }


    /**
     * Cross-fades from the sleep layout to the awake layout over 500 ms. It swaps the background
     * and icons, fades out the awake control, and fades in the final button, whose label depends
     * on the minutes.
     */
    public void changeSleepToWakeUi(final int minutes) {

        mImgAwakeBg.setAlpha(0);
        mImgAwakeBg.animate().setDuration(500).alpha(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mImgSleepBg.setVisibility(View.GONE);
                mLblSleepMode.setText(R.string.sleep_total_sleep_duration);
            }
        });
        mAwakeStateIcon.animate().setDuration(500).alpha(1);
        mSleepStateIcon.animate().setDuration(500).alpha(0);


        mViewGroupImAwake.setAlpha(1);
        // Removing the listener keeps a second awake press from starting another pause and read
        // during the fade.
        mViewGroupImAwake.setOnClickListener(null);
        mViewGroupImAwake.animate().setDuration(500).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mViewGroupImAwake.setVisibility(View.GONE);
                GeneralUtil.log(SleepFragment.class, LOG_TAG, "ImAwake View Gone");
            }
        });

        // The 30-minute split matches the back button routing: a shorter sleep gets the dashboard
        // label plus an explanatory dialog.
        if (minutes < 30) {
            mLblButton.setText(getResources().getString(R.string.back_to_dashboard));
        } else {
            mLblButton.setText(getResources().getString(R.string.view_sleep_quality));
        }
        if (minutes < 30) {
            showSingleButtonBasicDialog(getActivity()
                    , getResources().getString(R.string.dialog_sleep_quality_30mins_title)
                    , getResources().getString(R.string.dialog_sleep_quality_30mins_content)
                    , getResources().getString(R.string.ok)
                    , null);
        }
        mViewGroupBackToDashboard.setVisibility(View.VISIBLE);
        mViewGroupBackToDashboard.setAlpha(0);
        // The loading indicator shown by the awake press is hidden only after this fade-in ends,
        // and the activity's connecting state is reset.
        mViewGroupBackToDashboard.animate().setDuration(500).alpha(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                GeneralUtil.log(SleepFragment.class, LOG_TAG, "Dashboard View Appear");
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    ((HomeMemberActivity) getActivity()).resetConnecting();
                }
            }
        });
    }


}
