/*
 * Shows one day of a wearable user's health data: activity tiles (steps, distance, calories,
 * active time, resting heart rate), workout totals, VO2 max, blood glucose, weekly intensity
 * minutes, sleep and an HLS score. The page date and the local database reads belong to a
 * SpurDashboardFragmentController. Setup runs initView, initController, renderViewData and
 * initListeners in that order, because each step uses views or objects built by the one before.
 * Date arrows and horizontal swipes move the controller's page date. If data is missing, the
 * controller fetches it, its overridden callbacks store the results through DAOs, and then
 * refreshSomePageListDataFromDb reloads every cached field and redraws through showWorkoutStatus.
 * A top prompt bar shows red errors or green heart-rate notices and hides itself later through
 * HidePromptRunnable, and a wallet banner appears only when ConfigFeatureManager enables it.
 */
package com.ixsanex.ixsanex.view.dashboard.fragment.spur;

import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.dao.BGMDataDAO;
import ixsanex.app.base.dao.FilteredHRDAO;
import ixsanex.app.base.dao.HeartRateDAO;
import ixsanex.app.base.dao.Vo2MaxDataDAO;
import ixsanex.app.base.model.hls.HLSData;
import ixsanex.app.base.model.tracker.AggBGMData;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.AggIntensityMinsData;
import ixsanex.app.base.model.tracker.AggVo2MaxData;
import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserGoalsType;
import ixsanex.app.base.server.ConfigFeatureManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.animation.ResizeWidthAnimation;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.listener.OnSwipeListener;
import com.ixsanex.ixsanex.model.DashboardItem;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.RequiredData;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.util.refreshHeader;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.cryptowallet.CryptoWalletController;
import com.ixsanex.ixsanex.view.account.cryptowallet.settings.AboutKiKiKoinFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.alldayhr.AllDayHRFragment;
import com.ixsanex.ixsanex.view.bgm.MeasureBGMResultFragment;
import com.ixsanex.ixsanex.view.dashboard.adapter.SpurDashboardListAdapter;
import com.ixsanex.ixsanex.view.dashboard.controller.SpurDashboardFragmentController;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepSummaryFragment;
import com.ixsanex.ixsanex.view.device.MeasureHRResultFragment;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.history.HistoryFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.workout.WorkoutSummaryFragment;
import com.ixsanex.ixsanex.widget.DialogDashboardTutorialFragment;
import com.ixsanex.ixsanex.widget.DividerItemDecoration;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;
import com.google.gson.Gson;
import com.liaoinstan.springview.widget.SpringView;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Dashboard screen for Spur trackers
 */
public class SpurDashboardFragment extends IxsanexBaseFragmentNative {
    /**
     * Tag passed to GeneralUtil.log so the fragment's log lines can be filtered together.
     */
    private static final String LOG_TAG = "SpurDashboardFragment";

    /**
     * Divisors that showWorkoutStatus uses to split a workout duration in seconds into hours,
     * minutes and seconds. For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
     */
    private static final int ONE_HOUR_TO_SECONDS = 3600;
    private static final int ONE_MINUTE_TO_SECONDS = 60;

    /**
     * The sleep card's progress pair. The background view's measured width stands for 100 percent
     * of the goal, and the foreground view is animated to a share of that width.
     */
    private View mViewSleepBgProgressBar;
    private View mViewSleepProgressBar;
    /**
     * The intensity card's progress views. The background sets the full width, and the moderate
     * and vigorous bars are each resized against the weekly goal in the six-argument
     * animateViewProgressBar.
     */
    private View mViewIntensityMinsBgProgressBar;
    private View mViewIntensityMinsModerateProgressBar;
    private View mViewIntensityMinsVigorousProgressBar;
    /**
     * Loaded once in initializedViewComponent and reused by switchMyActivityStatus. Each call
     * replaces the animation listener, so only the latest listener runs.
     */
    private Animation slideUp;
    private Animation slideDown;
    private View mVoMaxDivider;
    private View mBloodGlucoseMeasurementDivider;
    private View mIntensityMinsDivider;
    private View mSleepDurationDivider;
    private View mHLSDivider;

    /**
     * One prompt bar shared by showErrorPrompt (red, no arrow) and showMeasurePrompt (green, with
     * arrow, clickable). hideErrorPrompt hides it and clears its click listener.
     */
    private ViewGroup errorPrompt;
    /**
     * A separate bar for the midnight sync block. showMidNightBlockErrorPrompt hides it again
     * after five seconds with its own runnable.
     */
    private ViewGroup errorPromptMidnightBlock;
    private TextView mLblDate;
    private ImageButton mBtnDateLeftArrow;
    private ImageButton mBtnDateRightArrow;
    private ImageView mBtnMeasureHRArrow;
    private TextView mLblHeaderTitle;

    /**
     * Text line inside errorPrompt. It holds either a plain error message or the HTML bpm text
     * from showMeasurePrompt.
     */
    private TextView mlblErrorTitile;
    private TextView mLblLastSyncTime;
    /**
     * The expandable activity list. It is visible only while isExpandMyActivity is true, and
     * refreshSomePageListDataFromDb hides it again whenever the section is collapsed.
     */
    private RecyclerViewEmptySupport mDashboardList;
    private SpringView springView;
    private ViewGroup mViewGroupDashboardList;
    private IxsanexUser ixsanexUser;
    private LinearLayoutManager mLayoutManager;
    private SpurDashboardListAdapter mDashboardListAdapter;
    /**
     * Set by showWorkoutStatus when the item list contains an HR item. While it is null, taps on
     * the HR tile do nothing.
     */
    private DashboardItem hrDashboardItem;
    private ImageView mBtnGoSense;
    /**
     * The outer scroll view is scrolled back to the top when the list animates. The nested scroll
     * view receives the day-swipe listener in initListeners.
     */
    private ScrollView mScrollView;
    private NestedScrollView mNestedScrollView;
    /**
     * A new Handler is created each time a prompt is shown; it posts hidePromptRunnable with a
     * delay.
     */
    private Handler mHandler;
    /**
     * Created in renderViewData, then posted by showErrorPrompt and showMeasurePrompt to hide the
     * shared prompt bar.
     */
    HidePromptRunnable hidePromptRunnable;
    OnSingleClickListener onSingleClickListener;

    private ImageView mImgExpandActivity;
    /**
     * False means the activity list is collapsed and the workout status block is shown instead. It
     * is toggled by mImgExpandActivity and starts collapsed.
     */
    private boolean isExpandMyActivity = false;

    private ImageView mImgWorkoutIcon;
    private ImageView mImgWorkoutStepIcon;
    private ImageView mImgWorkoutStepStarIcon;
    private ImageView mImgWorkoutDistanceIcon;
    private ImageView mImgWorkoutDistanceStarIcon;
    private ImageView mImgWorkoutCalorieIcon;
    private ImageView mImgWorkoutCalorieStarIcon;
    private ImageView mImgWorkoutActiveTimeIcon;
    private ImageView mImgWorkoutActiveTimeStarIcon;
    private ImageView mImgWorkoutHRIcon;
    private ImageView mImgWorkoutHRStarIcon;
    private ImageView mImgVo2MaxIcon;
    private ImageView mImgIntensityMinsIcon;
    private ImageView mImgLegendVigorous;
    private ImageView mImgLegendModerate;
    private ImageView mImgIntensityMinsStarIcon;
    private ImageView mImgSleepDurationIcon;
    private ImageView mImgSleepDurationStarIcon;
    private ImageView mImgBloodGlucoseMeasurementIcon;
    private ImageView mImgHLSIcon;


    private TextView mTvWorkoutDurationHr;
    private TextView mTvWorkoutDurationMin;
    private TextView mTvWorkoutDurationSec;
    private TextView mTvWorkoutHr;
    private TextView mLblVo2MaxDate;
    private TextView mLblVo2MaxUnit;
    private TextView mLblVo2MaxValue;
    private TextView mLblVo2MaxAge;

    private TextView mlblNoSleepValue;

    private TextView mLblLegendModerate;
    private TextView mLblLegendVigorous;
    private TextView mLblIntensityMinsGoal;
    private TextView mLblIntensityMinsValue;
    private TextView mLblSleepGoal;
    private TextView mLblSleepValue;
    private TextView mLblBloodGlucoseLevel;
    private TextView mLblMeasureToday;
    private TextView mLblMeasureToday1;
    private TextView mLblSpeed;
    private TextView mLblGloBeta;
    private TextView mLblVo2MaxDivider1;
    private TextView mLblVo2MaxDivider2;
    private TextView mLblVo2MaxCalorie;
    private TextView mLblVo2MaxHr;

    private TextView mLblHLSUnit;
    private TextView mLblHLSValue;
    private TextView mLblHLSScore;
    private TextView mLblHLSDate;
    private TextView mLblHLSDivider1;
    private TextView mLblHLSDivider2;
    private TextView mLblHLSCalorie;
    private TextView mLblHLSHr;
    private TextView mLblBGMDate;
    private TextView mLblBGMDate1;

    private ViewGroup mViewGroupVoMax;
    private ViewGroup mViewGroupBloodGlucoseMeasurement;
    private ViewGroup mViewGroupIntensityMins;
    private ViewGroup mViewGroupHLS;
    private ViewGroup mViewGroupSleepDuration;
    private ViewGroup mViewGroupWorkoutDuration;

    private ViewGroup mViewGroupIntensityMinsLegendMain;
    private ViewGroup mSleepGoalGrp;
    private ViewGroup mSleepNoGoalGrp;
    private ViewGroup mMainGroupVo2Max;
    private ViewGroup mMainGroupBloodGlucoseMeasurement;
    private ViewGroup mMainGroupIntensityMins;
    private ViewGroup mMainGroupHLS;
    private ViewGroup mMainGroupSleepDuration;
    private ViewGroup mViewGroupSteps;
    private ViewGroup mViewGroupActiveTime;
    private ViewGroup mViewGroupCalorie;
    private ViewGroup mViewGroupDistance;
    private ViewGroup mViewGroupHR;
    private ViewGroup mViewGroupWorkout;
    private TextView mTvWorkoutCount;
    private TextView mTvWorkoutStepValue;
    private TextView mTvWorkoutDistanceValue;
    private TextView mTvWorkoutCalorieValue;
    private TextView mTvWorkoutActiveTimeValue;
    private TextView mTvWorkoutHRValue;
    private TextView mTvWorkoutStepSymbol;
    private TextView mTvWorkoutDistanceSymbol;
    private TextView mTvWorkoutCalorieSymbol;
    private TextView mTvWorkoutActiveTimeSymbol;
    private TextView mTvWorkoutHRSymbol;

    private ViewGroup mViewGroupFrameWorkoutInfo;
    private ViewGroup mViewGroupWorkoutStatus;
    private TextView mTvWorkoutNone;

    /**
     * The current page's items from the controller. The adapter renders them, and
     * showWorkoutStatus copies the values of the five tile types into the collapsed tiles.
     */
    List<DashboardItem> mDashboardItemList;
    private List<DashboardItem> mPopulatedDashboardItemList;
    private FitnessData fitnessData;
    /**
     * Workout totals for the page. showWorkoutStatus reads the "duration" key in seconds and the
     * "count" key.
     */
    private HashMap<String, Integer> workouts;
    private AggVo2MaxData aggVo2MaxData;
    private HLSData hlsData;
    /**
     * BGM reading for the page's start date. On today's page, a null value selects the "measure
     * today" layout.
     */
    private BGMData bgmData;
    /**
     * Null when no BGM data is found. This selects the tutorial message on the card and, together
     * with having no trackers, the no-device prompt on tap.
     */
    private BGMData checkBGMData;
    /**
     * Latest BGM reading. The card shows its status, fasting flag and date, and showBGMHistory
     * passes it to the result screen.
     */
    private BGMData getLastBGMData;
    private AggHeartRateData aggHeartRateData;
    private AggIntensityMinsData aggIntensityMinsData;
    private AggBGMData aggBgmData;
    private RelativeLayout mBtnSync;
    private RelativeLayout mBtnSleep;
    /**
     * Created in bindWorkoutStatus during initView, so initController and renderViewData can query
     * its feature flags only after initView has run.
     */
    private ConfigFeatureManager manager;
    int mItemCount = 6;

    private SpurDashboardFragmentController controller;

    /**
     * Set true in onPause and false in onResume.
     */
    private boolean isPaused = false;
    /**
     * Built only when the wallet flag is on. Banner and amount clicks and renderViewData call it,
     * and they are reachable only when the banner container is visible under the same flag.
     */
    private CryptoWalletController walletController;
    private ViewGroup viewKikikoinBanner;

    private RelativeLayout kiki_dashboard_banner;
    private RelativeLayout kiki_dashboard_amount;
    private TextView lbl_kiki_amount;
    private TextView lbl_kiki_backup_status;
    private View kiki_divider;


    /**
     * swipe refresh header configuration
     */
    private SpringView.OnFreshListener freshListener = new SpringView.OnFreshListener() {
        // Pull-down refresh. With trackers, it shows the loading overlay and asks the controller
        // to sync. Without trackers, it shows the no-device prompt, which also closes the refresh
        // header through onFinishFreshAndLoad.
        @Override
        public void onRefresh() {
            if (ixsanexUser.hasTrackers()) {
                showLoadingIndicatorEmptyActivity(getActivity());
                controller.syncTracker();
            } else {
                showErrorPrompt(getActivity().getString(R.string.no_devices_title));
            }
        }

        @Override
        public void onLoadmore() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Update security provider if needed before contact to server
        updateAndroidSecurityProvider(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a parent container no view is built, and none of the initialisation below runs.
        if (container == null) return null;

        View view = inflater.inflate(R.layout.dashboard_fragment_spur, container, false);

        initializedViewComponent(view);

        return view;
    }

    /**
     * Initialize view component (views, controllers etc)
     *
     * @param view
     */
    private void initializedViewComponent(View view) {
        // The user is read from the cache once here. Later clicks and redraws dereference this
        // field without re-reading the cache.
        ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();

        slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);

        // The order matters. initView binds views and creates manager, initController reads
        // manager and the banner container, renderViewData needs controller and walletController,
        // and initListeners attaches handlers to the bound views.
        initView(view);

        initController();

        renderViewData(view);

        initListeners();
    }

    /**
     * Builds the controller as an anonymous subclass whose callbacks update this fragment, and
     * builds the wallet controller when the flag allows. It is called at view creation and again
     * in every onResume, so both controllers are replaced on each resume. The adapter picks up the
     * new controller the next time refreshSomePageListDataFromDb runs.
     */
    private void initController() {

        controller = new SpurDashboardFragmentController(getActivity()) {
            @Override
            public void onNetworkFailed() {
                super.onNetworkFailed();

                // Callbacks can arrive after the fragment is detached. In that case getActivity is
                // null and the whole reaction is skipped.
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    showNoNetworkDialog(getActivity());

                    // sync failed on net connection failed local db data show
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshSomePageListDataFromDb();
                        }
                    });
                }

            }


            @Override
            public void onRetrieveRequiredDataSuccess(GeneralResponse response) {
                super.onRetrieveRequiredDataSuccess(response);
                final GeneralResponse generalResponse = response;

                if (getActivity() != null) {
                    String responseString = new Gson().toJson(response);
                    Logger.debug(SpurDashboardFragment.class, "onRetrieveRequiredDataSuccess: " + responseString);
                    hideLoadingIndicatorActivity(getActivity());

                    switch (generalResponse.getStatus().getCode()) {

                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                        case CommonConstants.RESPONSE_CODE_NO_MORE_DATA:
                            // Each list is written only when it is non-null and non-empty. The
                            // inserts run on the callback's thread before the redraw is posted, so
                            // the redraw reads the new rows.
                            if (generalResponse.getVo2MaxDatas() != null && generalResponse.getVo2MaxDatas().size() > 0) {
                                new Vo2MaxDataDAO().processVo2MaxDataFromServer(generalResponse.getVo2MaxDatas());
                            }

                            List<WorkoutData> workoutDataList = generalResponse.getWorkoutDataList();
                            if (workoutDataList != null && workoutDataList.size() > 0) {
                                workoutDAO.insertMultipleWorkoutData(workoutDataList, true);
                            }

                            List<HeartRateData> hrDataList = generalResponse.getHeartRateDataList();
                            if (hrDataList != null && hrDataList.size() > 0) {
                                new HeartRateDAO().insertMultipleHeartRateData(generalResponse.getHeartRateDataList(), true);
                            }

                            if (generalResponse.getFilteredHRs() != null && generalResponse.getFilteredHRs().size() > 0) {
                                new FilteredHRDAO().insertMultipleHeartRateData(generalResponse.getFilteredHRs(), 1);
                            }

                            if (generalResponse.getBgmDatas() != null && generalResponse.getBgmDatas().size() > 0) {
                                new BGMDataDAO().insertMultipleBGMData(generalResponse.getBgmDatas(), true);
                            }

                            // The database writes above finish first, and then the UI thread
                            // reloads and redraws from the stored data.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshSomePageListDataFromDb();
                                }
                            });

                            break;
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            // An expired session is posted to the main looper, because the dialog
                            // needs the UI thread. Pressing OK logs the user out before the dialog
                            // closes.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // specific case session expired
                                    showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_session_expired_title), getString(R.string.dialog_session_expired_content), getString(R.string.ok), new DialogSingleButtonListener() {
                                        @Override
                                        public void onButtonClicked(DialogInterface dialog) {
                                            GeneralUtil.getInstance().doLogOut(getActivity());
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            });
                            break;
                        default:
                            // Any other status code shows a generic server-request-failed dialog
                            // with a single OK button and no listener.
                            showSingleButtonBasicDialog(getActivity(), new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title), activity.getString(R.string.dialog_server_request_failed_content)), activity.getString(R.string.ok), false, null);
                            break;
                    }
                }
            }

            @Override
            public void showMidNightBlockPrompt() {
                super.showMidNightBlockPrompt();

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                            showMidNightBlockErrorPrompt();
                        }
                    });
                }
            }

            @Override
            public void onRetrieveRequiredDataFailed(ErrorInfo errorInfo, String message) {
                super.onRetrieveRequiredDataFailed(errorInfo, message);

                // dismiss syncing when last sync failed
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                }
            }


            @Override
            public void disableRightArrow() {
                super.disableRightArrow();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBtnDateRightArrow.setActivated(false);
                        }
                    });
                }
            }

            @Override
            public void showErrorOverlay(final String message) {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                            showErrorPrompt(message);
                        }
                    });
                }
            }

            @Override
            public void refreshDashboard() {
                //reset today when refresh on dashboard
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                            SpurDashboardFragment.this.changeToTodayPageDate();

                            // background fetch data from server
                            ((HomeMemberActivity) getActivity()).syncAllDataToServer();
                        }
                    });
                }
            }

            @Override
            public void refreshHLSDashboard() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                            refreshSomePageListDataFromDb();

                        }
                    });
                }
            }

            @Override
            public void showBluetoothOff() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());

                            DialogHelper.getInstance().showBluetoothOffDialog(getActivity());

                            if (springView != null) {
                                // dismiss swipe refresh header
                                springView.onFinishFreshAndLoad();
                            }
                        }
                    });
                }
            }


            @Override
            public void showMeasureHR(final String bpm, final Boolean isDashboard) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMeasurePrompt(bpm, isDashboard);
                        }
                    });
                }
            }

            @Override
            public void hideMeasureHR() {
                super.hideMeasureHR();

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideErrorPrompt();
                        }
                    });
                }
            }
        };
        // The wallet controller and banner exist only when the feature flag is on. Otherwise the
        // banner container is hidden.
        if (manager.enableKIKWallet()) {
            walletController = new CryptoWalletController(getActivity()) {
                @Override
                public void refreshBalance(final BigDecimal bigDecimal) {
                    super.refreshBalance(bigDecimal);

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String token = String.valueOf(bigDecimal);
                                Logger.info(SpurDashboardFragment.class, "refresh balance: " + token);
                                if (getActivity() != null) {
                                    // A null balance is treated as no linked wallet. The amount
                                    // label shows the no-link text in the alternate color, and the
                                    // backup status is hidden.
                                    if (bigDecimal == null) {
                                        lbl_kiki_amount.setText(getActivity().getString(R.string.txt_kiki_noLink));
                                        lbl_kiki_amount.setTextColor(getResources().getColor(R.color.all_day_hr_y_axis_color));
                                        lbl_kiki_backup_status.setVisibility(View.GONE);
                                    } else {
                                        // Rounds to a whole number with banker's rounding, so 12.5
                                        // becomes 12 and 13.5 becomes 14. intValueExact throws
                                        // ArithmeticException if the result does not fit in an
                                        // int.
                                        int decimal = bigDecimal.setScale(0, RoundingMode.HALF_EVEN).intValueExact();
                                        lbl_kiki_amount.setText(MessageFormat.format(getActivity().getString(R.string.txt_kiki_amount), Integer.toString(decimal)));
                                        lbl_kiki_amount.setTextColor(getResources().getColor(R.color.profile_lbl_general));

                                        // With no backup date stored, the amount row is made 74dp
                                        // tall so the backup status line fits below the amount.
                                        if (IxsanexPreferenceManager.getInstance().getLastBackupDate() == null || TextUtils.isEmpty(IxsanexPreferenceManager.getInstance().getLastBackupDate())) {
                                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) kiki_dashboard_amount.getLayoutParams();
                                            params.height = (int) GeneralUtil.convertDpToPixel(74f, getActivity());
                                            kiki_dashboard_amount.setLayoutParams(params);
                                            lbl_kiki_backup_status.setVisibility(View.VISIBLE);
                                        } else {
                                            lbl_kiki_backup_status.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void refreshWallet() {
                    super.refreshWallet();
                    walletController.getCoinBalance();
                }
            };
            // The wallet SDK is initialised before the banner is made visible, so a tap on the
            // banner can already query the balance.
            walletController.initWalletSDK();
            viewKikikoinBanner.setVisibility(View.VISIBLE);
        } else {
            viewKikikoinBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Initial dashboard Data
     */
    private void renderViewData(View view) {
        // Sets up the header, the wallet banner, tracker-specific cards, the date label, the list
        // and the pull-to-refresh. It then loads the first page of data and draws it.
        mLblHeaderTitle.setText(getString(R.string.dashboard));
        mLblHeaderTitle.setAllCaps(true);
        // With a stored wallet address, it asks for the balance and shows the amount row.
        // Otherwise it shows the banner that leads to the wallet introduction.
        if (manager.enableKIKWallet()) {
            if (IxsanexPreferenceManager.getInstance().getWalletAddress() != null && !TextUtils.isEmpty(IxsanexPreferenceManager.getInstance().getWalletAddress())) {
                Logger.info(SpurDashboardFragment.class, "Get balance!");
                walletController.getCoinBalance();
                kiki_dashboard_banner.setVisibility(View.GONE);
                kiki_dashboard_amount.setVisibility(View.VISIBLE);
                kiki_divider.setVisibility(View.VISIBLE);
            } else {
                kiki_dashboard_banner.setVisibility(View.VISIBLE);
                kiki_dashboard_amount.setVisibility(View.GONE);
                kiki_divider.setVisibility(View.GONE);
            }
        }

        if (ixsanexUser != null) {
            // The switch-dashboard button is shown when the user has or once had a scale.
            // INVISIBLE keeps its space in the header layout.
            if (ixsanexUser.isHadScale() || ixsanexUser.hasScale()) {
                mBtnGoSense.setVisibility(View.VISIBLE);
            } else {
                mBtnGoSense.setVisibility(View.INVISIBLE);
            }

            // These checks run in order, so later ones win. For example, isSparkTracker hides the
            // VO2 max card even if isSpurPlus made it visible, and isSparkPlusTracker shows it
            // again.
            if (IxsanexCache.getInstance().isSpurPlus()) {
                mViewGroupVoMax.setVisibility(View.VISIBLE);
            } else {
                mViewGroupVoMax.setVisibility(View.GONE);
            }
            if (IxsanexCache.getInstance().isGloTracker()) {
                mViewGroupBloodGlucoseMeasurement.setVisibility(View.VISIBLE);
            } else {
                mViewGroupBloodGlucoseMeasurement.setVisibility(View.GONE);
            }
            if (IxsanexCache.getInstance().isSparkTracker()) {
                mViewGroupVoMax.setVisibility(View.GONE);
            }
            if (IxsanexCache.getInstance().isSparkPlusTracker()) {
                mViewGroupVoMax.setVisibility(View.VISIBLE);
            }
        }

        // ixsanexUser is dereferenced here without the null check used just above, so a null cached
        // user throws at this point.
        if (!ixsanexUser.hasTrackers()) {
            showErrorPrompt(getString(R.string.no_devices_title));
        }

        // The controller resets its page to today and returns the label text. The right arrow is
        // deactivated because there is no page after today.
        String currentDate = controller.changeToTodayPageDate();

        mLblDate.setText(currentDate);
        mBtnDateRightArrow.setActivated(false);

        /**
         * Dashboard Current Sync Date
         */
        if (IxsanexCache.getInstance().getCurrentTracker() != null && IxsanexCache.getInstance().getCurrentTracker().getLastSyncDate() != null) {
            String lastSyncDisplay = GeneralUtil.validateDashboardLastSyncDate(IxsanexCache.getInstance().getCurrentTracker().getLastSyncDate(), getActivity());
            mLblLastSyncTime.setText(lastSyncDisplay);
        }

        // Chinese locale uses a smaller 12.5dip font for the last-sync label.
        if (GeneralUtil.isChineseLocale()) {
            mLblLastSyncTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.5f);
        }

        /**
         * error prompt timer
         */
        hidePromptRunnable = new HidePromptRunnable();

        // Vertical list with nested scrolling turned off, so the enclosing scroll view scrolls the
        // whole page. The empty view is shown when the adapter has no items.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDashboardList.setLayoutManager(mLayoutManager);
        ViewCompat.setNestedScrollingEnabled(mDashboardList, false);
        mDashboardList.setEmptyView(view.findViewById(R.id.emptyView));
        mDashboardList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.dashboard_list_divider));
        mDashboardList.setItemAnimator(new DefaultItemAnimator());

        /**
         * Swipe refresh
         */
        springView.setType(SpringView.Type.FOLLOW);
        // Follow-style header: the refresh header moves with the pull, and freshListener handles
        // the release.
        springView.setHeader(new refreshHeader(getActivity(), true));
        springView.setListener(freshListener);

        /**
         *  reload current list of dashboard items
         */
        mDashboardItemList = controller.getDbDashboardItemList();
        // The first load of all page data from the controller. refreshSomePageListDataFromDb
        // reloads the same set later, plus hlsData, which showWorkoutStatus reads itself.
        fitnessData = controller.getDbSleepData();
        aggVo2MaxData = controller.getDbAggVo2MaxData();
        workouts = controller.getDbWorkoutDataCurrent();
        aggIntensityMinsData = controller.getCurrentWeekIntensityMinsData();
        bgmData = controller.getBGMDatabyStartDate();
        checkBGMData = controller.checkBGMData();
        getLastBGMData = controller.getLastBGMData();

        /**
         * Pass current list of dashboard items to view list adapter
         */
        mDashboardListAdapter = new SpurDashboardListAdapter(getActivity(), mDashboardItemList, controller);
        mDashboardListAdapter.hasStableIds();
        mDashboardList.setAdapter(mDashboardListAdapter);

        mDashboardList.setHasFixedSize(false);
        mDashboardList.setFocusableInTouchMode(false);
        GeneralUtil.log(SpurDashboardFragment.class, LOG_TAG, "OnCreate set dashboardAdapter");

        // Starts collapsed. Hiding the list right away keeps it from showing while the slide-up
        // animation runs.
        switchMyActivityStatus(isExpandMyActivity);
        mDashboardList.setVisibility(View.GONE);
        showWorkoutStatus();
    }

    /**
     * Initial view listeners of dashboard Data
     */
    private void initListeners() {

        // The banner click fetches the balance, swaps the banner for the amount row and opens the
        // wallet introduction page with "Dashboard" as the page argument.
        kiki_dashboard_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                walletController.getCoinBalance();
                kiki_dashboard_banner.setVisibility(View.GONE);
                kiki_dashboard_amount.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putString("page", "Dashboard");
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new AboutKiKiKoinFragment(), AboutKiKiKoinFragment.TAG_LOG, false, bundle);
            }
        });

        // Opens the profile in wallet mode, but only when the host activity agrees to switch to
        // the Account menu.
        kiki_dashboard_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                if (getActivity() != null && ((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.Account)) {
                    ProfileFragment fragment = new ProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IXSANEX_CURRENT_USER", true);
                    bundle.putBoolean("NEED_REDIRECT_TO_WALLET", true);
                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, fragment, "PROFILE_FRAGMENT", bundle);
                }
            }
        });

        // The switch-dashboard listener is attached only under the same scale condition that makes
        // the button visible.
        if (ixsanexUser != null) {
            if (ixsanexUser.isHadScale() || ixsanexUser.hasScale()) {
                /**
                 * Switch to sense dashboard
                 */
                mBtnGoSense.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (getActivity() != null) {
                            ((HomeMemberActivity) getActivity()).switchDashboard(1);
                        }
                    }
                });
            }
        }
        /**
         * Previous date Button listener
         * decrease the current date by one
         */
        mBtnDateLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow always moves back one day. changeToYesterdayPageDate then
                // activates the right arrow unless the page is today.
                changeToYesterdayPageDate();
            }
        });

        /**
         * Forward date Button listener
         * increase the current date by one
         */
        mBtnDateRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow moves forward only while it is activated;
                // changeToTomorrowPageDate checks this itself.
                changeToTomorrowPageDate();
            }
        });

        /**
         * Direct To General Circle Fragment
         */
        mBtnMeasureHRArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the pre-measure heart-rate screen.
                directToGeneralCircleFragment();
            }
        });

        // Swipe detector for the card groups. Left-to-right goes to the previous day and
        // right-to-left to the next day.
        OnSwipeListener swipeListener = new OnSwipeListener(getActivity()) {
            @Override
            public void onSwipeLeftToRight() {
                GeneralUtil.log(SpurDashboardFragment.class, LOG_TAG, "#NestedScrollView swipe to prev date");
                changeToYesterdayPageDate();
            }

            @Override
            public void onSwipeRightToLeft() {
                GeneralUtil.log(SpurDashboardFragment.class, LOG_TAG, "#NestedScrollView swipe to next date");
                changeToTomorrowPageDate();
            }
        };

        // Same day mapping for the nested scroll view and the list, using DashboardSwipeListener
        // instead.
        final DashboardSwipeListener dashboardSwipeListener = new DashboardSwipeListener(getActivity()) {
            @Override
            public void onSwipeLeftToRight() {
                changeToYesterdayPageDate();
            }

            @Override
            public void onSwipeRightToLeft() {
                changeToTomorrowPageDate();
            }
        };

        // Every touch on the list is passed to the swipe detector, but false is returned, so the
        // RecyclerView still handles its own scrolling and item taps.
        RecyclerView.OnItemTouchListener mRecyclerViewTouchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                dashboardSwipeListener.onTouch(recyclerView, e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        };

        // Flips the expanded flag, swaps the arrow icon, then runs the matching slide animation.
        mImgExpandActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpandMyActivity) {
                    isExpandMyActivity = false;
                    GeneralUtil.setImageDrawable(getActivity(), R.drawable.dash_collapsed, mImgExpandActivity);
                } else {
                    isExpandMyActivity = true;
                    GeneralUtil.setImageDrawable(getActivity(), R.drawable.dash_expanded, mImgExpandActivity);
                }
                switchMyActivityStatus(isExpandMyActivity);
            }
        });

        // Touch listeners are attached after every swipe detector above has been built.
        mDashboardList.addOnItemTouchListener(mRecyclerViewTouchListener);
        mNestedScrollView.setOnTouchListener(dashboardSwipeListener);
        mMainGroupVo2Max.setOnTouchListener(swipeListener);
        mMainGroupBloodGlucoseMeasurement.setOnTouchListener(swipeListener);
        mMainGroupIntensityMins.setOnTouchListener(swipeListener);
        mMainGroupSleepDuration.setOnTouchListener(swipeListener);
        mMainGroupHLS.setOnTouchListener(swipeListener);

        // Each card icon opens the tutorial dialog for its type. showInfoDialog ignores the tap if
        // a tutorial dialog is already showing.
        mImgWorkoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(UserGoalsType.WORKOUT);
            }
        });

        mImgBloodGlucoseMeasurementIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(UserGoalsType.BloodGlucose);
            }
        });

        mImgSleepDurationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(UserGoalsType.SleepTime);
            }
        });

        mImgVo2MaxIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(UserGoalsType.VO2MAX);
            }
        });

        mImgHLSIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(UserGoalsType.HLS);
            }
        });

        mImgIntensityMinsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(UserGoalsType.IntensityMinutes);
            }
        });

        // Each activity tile opens History for its goal type, passed as an enum ordinal.
        mViewGroupSteps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory(UserGoalsType.Steps.ordinal());
            }
        });

        mViewGroupDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory(UserGoalsType.Distance.ordinal());
            }
        });

        mViewGroupCalorie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory(UserGoalsType.Calories.ordinal());
            }
        });

        mViewGroupActiveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory(UserGoalsType.ActivityTime.ordinal());
            }
        });

        mViewGroupHR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The HR tile does nothing until showWorkoutStatus has found an HR item.
                if (hrDashboardItem != null)
                    showHRHistory();
            }
        });

        // Looks up the dashboard fragment at index 0 from the host activity. It uses that
        // fragment's page calendar when its controller exists, and otherwise today's date
        // truncated to the day. It passes the time in milliseconds as CURRDATE to the sleep
        // summary.
        mMainGroupSleepDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment dashboardFragment = ((HomeMemberActivity) getActivity()).getDashboardFragment(0);
                if (dashboardFragment != null && dashboardFragment instanceof com.ixsanex.ixsanex.view.dashboard.fragment.spur.SpurDashboardFragment) {

                    Calendar cal;
                    SpurDashboardFragment fragment = (SpurDashboardFragment) dashboardFragment;

                    if (fragment.getController() != null) {
                        cal = fragment.getController().getmCurrPageCalendar();
                    } else {
                        cal = Calendar.getInstance();
                        cal.setTime(GeneralUtil.getCurrentTimeZoneDate(cal.getTimeInMillis(), "yyyy-MM-dd"));
                    }
                    SleepSummaryFragment sleepSummaryFragment = new SleepSummaryFragment();

                    Bundle bundle = new Bundle();
                    bundle.putLong("CURRDATE", cal.getTimeInMillis());
                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, sleepSummaryFragment, "SLEEP_SUMMARY_FRAGMENT", false, bundle);
                }
            }
        });

        // Uses the same date lookup as the sleep card, but opens the workout summary.
        mViewGroupWorkoutDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment dashboardFragment = ((HomeMemberActivity) getActivity()).getDashboardFragment(0);
                if (dashboardFragment != null && dashboardFragment instanceof com.ixsanex.ixsanex.view.dashboard.fragment.spur.SpurDashboardFragment) {

                    Calendar cal;
                    SpurDashboardFragment fragment = (SpurDashboardFragment) dashboardFragment;

                    if (fragment.getController() != null) {
                        cal = fragment.getController().getmCurrPageCalendar();
                    } else {
                        cal = Calendar.getInstance();
                        cal.setTime(GeneralUtil.getCurrentTimeZoneDate(cal.getTimeInMillis(), "yyyy-MM-dd"));
                    }

                    Bundle bundle = new Bundle();
                    bundle.putLong("CURRDATE", cal.getTimeInMillis());
                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new WorkoutSummaryFragment(), WorkoutSummaryFragment.LOG_TAG, false, bundle);
                }

            }
        });

        // VO2 history opens at the stored aggregate's date if there is one, otherwise at the
        // current page date.
        mMainGroupVo2Max.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.History)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("HISTORY_TYPE_KEY", UserGoalsType.VO2MAX.ordinal());

                    if (aggVo2MaxData != null) {
                        bundle.putString("HISTORY_DATE", aggVo2MaxData.getDate());
                    } else {
                        bundle.putString("HISTORY_DATE", controller.getCurrPageDate());
                    }

                    HistoryFragment fragment = new HistoryFragment();
                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, fragment, "HISTORY_FRAGMENT", bundle);
                }
            }
        });

        mMainGroupBloodGlucoseMeasurement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The no-device prompt appears only when the user has no trackers and no BGM data
                // is found. Any other case goes to showBGMHistory.
                if (!ixsanexUser.hasTrackers() && checkBGMData == null) {
                    showErrorPrompt(getString(R.string.dialog_no_device_title));
                } else {
                    showBGMHistory();
                }
            }
        });

        mMainGroupIntensityMins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Intensity history opens at the aggregate's date if there is one, otherwise at
                // the page date.
                if (((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.History)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("HISTORY_TYPE_KEY", UserGoalsType.IntensityMinutes.ordinal());

                    if (aggIntensityMinsData != null) {
                        bundle.putString("HISTORY_DATE", aggIntensityMinsData.getDate());
                    } else {
                        bundle.putString("HISTORY_DATE", controller.getCurrPageDate());
                    }

                    HistoryFragment fragment = new HistoryFragment();
                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, fragment, "HISTORY_FRAGMENT", bundle);
                }
            }
        });

        mMainGroupHLS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HLS history is opened with only the type and no date.
                if (((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.History)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("HISTORY_TYPE_KEY", UserGoalsType.HLS.ordinal());

                    HistoryFragment fragment = new HistoryFragment();
                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, fragment, "HISTORY_FRAGMENT", bundle);
                }
            }
        });
    }

    /**
     * Opens the dashboard tutorial for the given type, passing its ordinal as DASHBOARD_TYPE. The
     * tag lookup keeps fast double taps from stacking two dialogs. The local manager here is the
     * FragmentManager, not the feature manager field.
     */
    public void showInfoDialog(UserGoalsType type) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        Bundle b = new Bundle();
        b.putInt("DASHBOARD_TYPE", type.ordinal());

        if (manager.findFragmentByTag(DialogDashboardTutorialFragment.LOG_TAG) != null) {
            GeneralUtil.log(SpurDashboardFragment.class, "DASHBOARDADAPTER", "Tutorial frag exists");
        } else {
            DialogDashboardTutorialFragment tutorialFragment = DialogDashboardTutorialFragment.getInstance();
            tutorialFragment.setArguments(b);
            tutorialFragment.show(ft, DialogDashboardTutorialFragment.LOG_TAG);
        }
    }

    /**
     * The argument is a UserGoalsType ordinal. The date comes from the day's sleep FitnessData
     * when it has one, otherwise from the page date.
     */
    private void showHistory(int workout) {
        if (((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.History)) {
            Bundle bundle = new Bundle();
            bundle.putInt("HISTORY_TYPE_KEY", workout);

            if (fitnessData != null && fitnessData.getDate() != null) {
                bundle.putString("HISTORY_DATE", fitnessData.getDate());
            } else {
                bundle.putString("HISTORY_DATE", controller.getCurrPageDate());
            }

            HistoryFragment fragment = new HistoryFragment();
            ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, fragment, "HISTORY_FRAGMENT", bundle);
        }
    }

    /**
     * Picks one of four paths. With a positive HR value, users with a Spur Plus tracker go to
     * all-day HR and others to the measure result. With no value, users with the listed tracker
     * kinds go to the pre-measure screen and the rest go to History.
     */
    private void showHRHistory() {

        if (hrDashboardItem.getItemValue() > 0) {
            Bundle bundle = new Bundle();

            if (ixsanexUser.hasSpurPlusTracker()) {
                String hrDate = null;

                // Takes the date from the first HR item in the list and stops there. If none is
                // found, the page date is used.
                for (DashboardItem item : mDashboardItemList) {
                    if (item.getItemType().equals(UserGoalsType.HR)) {
                        hrDate = item.getHeartRateData().getDate();
                        break;
                    }
                }

                if (hrDate != null)
                    bundle.putString("RECORD_DATE", hrDate);
                else
                    bundle.putString("RECORD_DATE", controller.getCurrPageDate());

                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new AllDayHRFragment(), AllDayHRFragment.TAG_LOG, false, bundle);
            } else {
                String today = GeneralUtil.getDateFromMillis(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
                // TAG_FROM_DASHBOARD is true only when the page date string equals today's
                // yyyy-MM-dd string.
                if (controller.getCurrDate().equals(today)) {
                    bundle.putBoolean("TAG_FROM_DASHBOARD", true);
                } else {
                    bundle.putBoolean("TAG_FROM_DASHBOARD", false);
                }
                bundle.putInt("TAG_HR_VALUE", (int) hrDashboardItem.getItemValue());
                bundle.putParcelable("TAG_HR_DATA", hrDashboardItem.getHeartRateData());
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new MeasureHRResultFragment(), MeasureHRResultFragment.TAG_LOG, false, bundle);
            }
        } else {
            // With no HR value yet, these tracker kinds are sent to the pre-measure circle to take
            // a reading.
            if (ixsanexUser.hasSpurTracker() || ixsanexUser.hasGlo() || ixsanexUser.hasSpark() || ixsanexUser.hasSparkPlus()) {
                Bundle bundle = new Bundle();
                bundle.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.PRE_HR_MEASURE.ordinal());
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new GeneralCircleFragment(), GeneralCircleFragment.TAG_LOG, bundle);
            } else {
                if (((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.History)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("HISTORY_TYPE_KEY", UserGoalsType.HR.ordinal());

                    bundle.putString("HISTORY_DATE", controller.getCurrPageDate());
                    bundle.putInt("TAG_HR_VALUE", (int) hrDashboardItem.getItemValue());
                    bundle.putParcelable("TAG_HR_DATA", hrDashboardItem.getHeartRateData());

                    HistoryFragment fragment = new HistoryFragment();
                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, fragment, "HISTORY_FRAGMENT", bundle);
                }
            }
        }
    }

    /**
     * With BGM data found, it shows the latest reading on the result screen and flags whether the
     * page is today. Otherwise it opens the pre-measure BGM screen.
     */
    private void showBGMHistory() {

        Bundle bundle = new Bundle();

        String dateNow = GeneralUtil.getDateFromMillis(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
        if (checkBGMData != null) {
            if (controller.getCurrDate().equals(dateNow)) {
                bundle.putBoolean("TAG_FROM_DASHBOARD", true);
                bundle.putParcelable("TAG_BGM_DATA", getLastBGMData);
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new MeasureBGMResultFragment(), MeasureBGMResultFragment.TAG_LOG, false, bundle);
            } else {
                bundle.putBoolean("TAG_FROM_DASHBOARD", false);
                bundle.putParcelable("TAG_BGM_DATA", getLastBGMData);
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new MeasureBGMResultFragment(), MeasureBGMResultFragment.TAG_LOG, false, bundle);
            }
        } else {
            bundle.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.PRE_BGM_MEASURE.ordinal());
            ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new GeneralCircleFragment(), GeneralCircleFragment.TAG_LOG, bundle);
        }

    }

    private void initView(View view) {

        // The wallet views are looked up inside the banner container, because their ids are scoped
        // to that included layout.
        viewKikikoinBanner = (ViewGroup) view.findViewById(R.id.viewKikikoinBanner);
        kiki_dashboard_banner = (RelativeLayout) viewKikikoinBanner.findViewById(R.id.kiki_dashboard_banner);
        kiki_dashboard_amount = (RelativeLayout) viewKikikoinBanner.findViewById(R.id.kiki_dashboard_amount);
        lbl_kiki_amount = (TextView) kiki_dashboard_amount.findViewById(R.id.lbl_kiki_amount);
        lbl_kiki_backup_status = (TextView) kiki_dashboard_amount.findViewById(R.id.lbl_kiki_backup_status);
        kiki_divider = viewKikikoinBanner.findViewById(R.id.divider3);

        mImgExpandActivity = (ImageView) view.findViewById(R.id.img_expand_activity);

        /**
         * dashboard header
         */
        mLblDate = (TextView) view.findViewById(R.id.lblDate);
        mBtnDateLeftArrow = (ImageButton) view.findViewById(R.id.btnDateLeftArrow);
        // The left arrow starts active. renderViewData sets the right arrow's starting state once
        // the page date is known.
        mBtnDateLeftArrow.setActivated(true);
        mBtnDateRightArrow = (ImageButton) view.findViewById(R.id.btnDateRightArrow);
        /**
         * error prompt
         */
        errorPrompt = (ViewGroup) view.findViewById(R.id.errorPrompt);
        errorPromptMidnightBlock = (ViewGroup) view.findViewById(R.id.error_prompt_block_syncing_midnight);
        mlblErrorTitile = (TextView) view.findViewById(R.id.lblErrorTitle);
        /**
         * Header last sync time
         */
        mLblLastSyncTime = (TextView) view.findViewById(R.id.lblLastSyncTime);

        mDashboardList = (RecyclerViewEmptySupport) view.findViewById(R.id.dashboardItemList);
        springView = (SpringView) view.findViewById(R.id.springview);
        mViewGroupDashboardList = (ViewGroup) view.findViewById(R.id.viewGroupDashboardList);

        mLblHeaderTitle = (TextView) view.findViewById(R.id.headerTitle);
        mBtnGoSense = (ImageView) view.findViewById(R.id.btnGoSense);

        /**
         * direct to measure page
         */
        mBtnMeasureHRArrow = (ImageView) view.findViewById(R.id.measurebtn);

        // Each activity tile reuses the same child ids, so each lookup is scoped to its tile
        // group.
        mViewGroupSteps = (ViewGroup) view.findViewById(R.id.workout_steps);
        mImgWorkoutStepIcon = (ImageView) mViewGroupSteps.findViewById(R.id.imgDashboardItemIcon);
        mImgWorkoutStepStarIcon = (ImageView) mViewGroupSteps.findViewById(R.id.imgDashboardStarIcon);

        mViewGroupDistance = (ViewGroup) view.findViewById(R.id.workout_distance);
        mImgWorkoutDistanceIcon = (ImageView) mViewGroupDistance.findViewById(R.id.imgDashboardItemIcon);
        mImgWorkoutDistanceStarIcon = (ImageView) mViewGroupDistance.findViewById(R.id.imgDashboardStarIcon);

        mViewGroupCalorie = (ViewGroup) view.findViewById(R.id.workout_calorie);
        mImgWorkoutCalorieIcon = (ImageView) mViewGroupCalorie.findViewById(R.id.imgDashboardItemIcon);
        mImgWorkoutCalorieStarIcon = (ImageView) mViewGroupCalorie.findViewById(R.id.imgDashboardStarIcon);

        mViewGroupActiveTime = (ViewGroup) view.findViewById(R.id.workout_active_time);
        mImgWorkoutActiveTimeIcon = (ImageView) mViewGroupActiveTime.findViewById(R.id.imgDashboardItemIcon);
        mImgWorkoutActiveTimeStarIcon = (ImageView) mViewGroupActiveTime.findViewById(R.id.imgDashboardStarIcon);

        mViewGroupHR = (ViewGroup) view.findViewById(R.id.workout_hr);
        mImgWorkoutHRIcon = (ImageView) mViewGroupHR.findViewById(R.id.imgDashboardItemIcon);
        mImgWorkoutHRStarIcon = (ImageView) mViewGroupHR.findViewById(R.id.imgDashboardStarIcon);

        mScrollView = view.findViewById(R.id.scroll_view);
        mNestedScrollView = view.findViewById(R.id.nested_scroll_view);

        mViewGroupWorkoutDuration = (ViewGroup) view.findViewById(R.id.workout_duration);
        mViewGroupVoMax = (ViewGroup) view.findViewById(R.id.item_vo_max);
        mViewGroupBloodGlucoseMeasurement = (ViewGroup) view.findViewById(R.id.item_blood_glucose_measurement_);
        mViewGroupIntensityMins = (ViewGroup) view.findViewById(R.id.item_intensity_minute);
        mViewGroupSleepDuration = (ViewGroup) view.findViewById(R.id.item_sleep_duration);
        mViewGroupHLS = (ViewGroup) view.findViewById(R.id.item_hls);

        mViewGroupFrameWorkoutInfo = (ViewGroup) view.findViewById(R.id.frame_workout_info);
        mViewGroupWorkoutStatus = (ViewGroup) view.findViewById(R.id.workout_status);
        mViewGroupWorkout = (ViewGroup) view.findViewById(R.id.workout_view);

        mTvWorkoutNone = (TextView) view.findViewById(R.id.tv_workout_none);
        // Runs last because it searches inside the card groups bound above.
        bindWorkoutStatus();
    }

    /**
     * Binds the child views of each card and creates the feature manager. It also sets the
     * visibility and icons that never change after creation.
     */
    private void bindWorkoutStatus() {

        mImgVo2MaxIcon = (ImageView) mViewGroupVoMax.findViewById(R.id.imgDashboardItemIcon);
        mImgIntensityMinsIcon = (ImageView) mViewGroupIntensityMins.findViewById(R.id.imgDashboardItemIcon);
        mImgSleepDurationIcon = (ImageView) mViewGroupSleepDuration.findViewById(R.id.imgDashboardItemIcon);
        mImgBloodGlucoseMeasurementIcon = (ImageView) mViewGroupBloodGlucoseMeasurement.findViewById(R.id.imgDashboardItemIcon);
        mImgSleepDurationStarIcon = (ImageView) mViewGroupSleepDuration.findViewById(R.id.imgDashboardStarIcon);
        mImgHLSIcon = (ImageView) mViewGroupHLS.findViewById(R.id.imgDashboardItemIcon);

        mLblVo2MaxValue = (TextView) mViewGroupVoMax.findViewById(R.id.textViewValue);
        mLblVo2MaxUnit = (TextView) mViewGroupVoMax.findViewById(R.id.textViewUnit);
        mLblVo2MaxDate = (TextView) mViewGroupVoMax.findViewById(R.id.textViewDate);
        mLblVo2MaxAge = (TextView) mViewGroupVoMax.findViewById(R.id.lblItemSteps);
        mLblVo2MaxDivider1 = (TextView) mViewGroupVoMax.findViewById(R.id.lblItemVertDivider1);
        mLblVo2MaxDivider2 = (TextView) mViewGroupVoMax.findViewById(R.id.lblItemVertDivider2);
        mLblVo2MaxCalorie = (TextView) mViewGroupVoMax.findViewById(R.id.lblItemCalories);
        mLblVo2MaxHr = (TextView) mViewGroupVoMax.findViewById(R.id.lblItemHR);

        mSleepGoalGrp = (ViewGroup) mViewGroupSleepDuration.findViewById(R.id.viewGroupGoalIsSet);
        mLblSleepValue = (TextView) mViewGroupSleepDuration.findViewById(R.id.lblItemValue);
        mLblSleepGoal = (TextView) mViewGroupSleepDuration.findViewById(R.id.lblGoal);
        mViewSleepBgProgressBar = mViewGroupSleepDuration.findViewById(R.id.itemViewBgProgressBar);
        mViewSleepProgressBar = mViewGroupSleepDuration.findViewById(R.id.itemViewProgressBar);

        mSleepNoGoalGrp = (ViewGroup) mViewGroupSleepDuration.findViewById(R.id.viewGroupGoalNotSet);
        mlblNoSleepValue = (TextView) mViewGroupSleepDuration.findViewById(R.id.lblItemValueNotSet);

        mImgIntensityMinsStarIcon = (ImageView) mViewGroupIntensityMins.findViewById(R.id.imgDashboardStarIcon);
        mLblIntensityMinsValue = (TextView) mViewGroupIntensityMins.findViewById(R.id.lblItemValue);
        mLblIntensityMinsGoal = (TextView) mViewGroupIntensityMins.findViewById(R.id.lblGoal);

        mLblGloBeta = (TextView) mViewGroupBloodGlucoseMeasurement.findViewById(R.id.lblGloBeta);
        mLblBloodGlucoseLevel = (TextView) mViewGroupBloodGlucoseMeasurement.findViewById(R.id.lblBloodGlucoseLevel);
        mLblMeasureToday1 = (TextView) mViewGroupBloodGlucoseMeasurement.findViewById(R.id.lblMeasureToday1);
        mLblSpeed = (TextView) mViewGroupBloodGlucoseMeasurement.findViewById(R.id.lblSpeed);
        mLblBGMDate = (TextView) mViewGroupBloodGlucoseMeasurement.findViewById(R.id.lblDate);
        mLblBGMDate1 = (TextView) mViewGroupBloodGlucoseMeasurement.findViewById(R.id.lblDate1);
        mLblMeasureToday = (TextView) mViewGroupBloodGlucoseMeasurement.findViewById(R.id.lblMeasureToday);
        // The feature manager is built here during view binding. Anything that reads manager must
        // therefore run after initView.
        manager = new ConfigFeatureManager("https://live.example/api");

        mViewGroupIntensityMinsLegendMain = (ViewGroup) mViewGroupIntensityMins.findViewById(R.id.legendMain);
        // The legend's generic ids are mapped as follows: imageView4 and lblLegendBmr to vigorous,
        // imageView5 and lblLegendActivity to moderate.
        mImgLegendVigorous = (ImageView) mViewGroupIntensityMinsLegendMain.findViewById(R.id.imageView4);
        mImgLegendModerate = (ImageView) mViewGroupIntensityMinsLegendMain.findViewById(R.id.imageView5);
        mLblLegendVigorous = (TextView) mViewGroupIntensityMinsLegendMain.findViewById(R.id.lblLegendBmr);
        mLblLegendModerate = (TextView) mViewGroupIntensityMinsLegendMain.findViewById(R.id.lblLegendActivity);
        mViewIntensityMinsBgProgressBar = mViewGroupIntensityMins.findViewById(R.id.itemViewBgProgressBar);
        mViewIntensityMinsModerateProgressBar = mViewGroupIntensityMins.findViewById(R.id.itemViewProgressBar);
        mViewIntensityMinsVigorousProgressBar = mViewGroupIntensityMins.findViewById(R.id.itemViewProgressBarTop);

        mVoMaxDivider = mViewGroupVoMax.findViewById(R.id.divider);
        mBloodGlucoseMeasurementDivider = mViewGroupBloodGlucoseMeasurement.findViewById(R.id.divider);
        mIntensityMinsDivider = mViewGroupIntensityMins.findViewById(R.id.divider);
        mSleepDurationDivider = mViewGroupSleepDuration.findViewById(R.id.divider);
        mHLSDivider = mViewGroupHLS.findViewById(R.id.divider);

        mMainGroupVo2Max = (ViewGroup) mViewGroupVoMax.findViewById(R.id.mainViewGroup);
        mMainGroupBloodGlucoseMeasurement = (ViewGroup) mViewGroupBloodGlucoseMeasurement.findViewById(R.id.mainViewGroup);
        mMainGroupIntensityMins = (ViewGroup) mViewGroupIntensityMins.findViewById(R.id.mainViewGroup);
        mMainGroupSleepDuration = (ViewGroup) mViewGroupSleepDuration.findViewById(R.id.mainViewGroup);
        mMainGroupHLS = (ViewGroup) mViewGroupHLS.findViewById(R.id.mainViewGroup);

        mImgWorkoutIcon = (ImageView) mViewGroupWorkoutDuration.findViewById(R.id.img_workout_icon);
        mTvWorkoutCount = (TextView) mViewGroupWorkoutDuration.findViewById(R.id.tv_workout_count);
        mTvWorkoutDurationHr = (TextView) mViewGroupWorkoutDuration.findViewById(R.id.tv_workout_duration_hr);
        mTvWorkoutDurationMin = (TextView) mViewGroupWorkoutDuration.findViewById(R.id.tv_workout_duration_min);
        mTvWorkoutDurationSec = (TextView) mViewGroupWorkoutDuration.findViewById(R.id.tv_workout_duration_sec);
        mTvWorkoutHr = (TextView) mViewGroupWorkoutDuration.findViewById(R.id.tv_item_hr);

        mTvWorkoutStepValue = (TextView) mViewGroupSteps.findViewById(R.id.tv_workout_value);
        mTvWorkoutDistanceValue = (TextView) mViewGroupDistance.findViewById(R.id.tv_workout_value);
        mTvWorkoutCalorieValue = (TextView) mViewGroupCalorie.findViewById(R.id.tv_workout_value);
        mTvWorkoutActiveTimeValue = (TextView) mViewGroupActiveTime.findViewById(R.id.tv_workout_value);
        mTvWorkoutHRValue = (TextView) mViewGroupHR.findViewById(R.id.tv_workout_value);
        mTvWorkoutHRSymbol = (TextView) mViewGroupHR.findViewById(R.id.tv_workout_symbol);
        mTvWorkoutStepSymbol = (TextView) mViewGroupSteps.findViewById(R.id.tv_workout_symbol);
        mTvWorkoutDistanceSymbol = (TextView) mViewGroupDistance.findViewById(R.id.tv_workout_symbol);
        mTvWorkoutCalorieSymbol = (TextView) mViewGroupCalorie.findViewById(R.id.tv_workout_symbol);
        mTvWorkoutActiveTimeSymbol = (TextView) mViewGroupActiveTime.findViewById(R.id.tv_workout_symbol);
        mTvWorkoutHRSymbol = (TextView) mViewGroupHR.findViewById(R.id.tv_workout_symbol);

        mLblHLSValue = (TextView) mViewGroupHLS.findViewById(R.id.textViewValue);
        mLblHLSUnit = (TextView) mViewGroupHLS.findViewById(R.id.textViewUnit);
        mLblHLSDate = (TextView) mViewGroupHLS.findViewById(R.id.textViewDate);
        mLblHLSScore = (TextView) mViewGroupHLS.findViewById(R.id.lblItemSteps);
        mLblHLSDivider1 = (TextView) mViewGroupHLS.findViewById(R.id.lblItemVertDivider1);
        mLblHLSDivider2 = (TextView) mViewGroupHLS.findViewById(R.id.lblItemVertDivider2);
        mLblHLSCalorie = (TextView) mViewGroupHLS.findViewById(R.id.lblItemCalories);
        mLblHLSHr = (TextView) mViewGroupHLS.findViewById(R.id.lblItemHR);

        //hide unused dividers, calorie and hr labels for vo2max and hls
        mLblVo2MaxDivider1.setVisibility(View.GONE);
        mLblVo2MaxDivider2.setVisibility(View.GONE);
        mLblVo2MaxCalorie.setVisibility(View.GONE);
        mLblVo2MaxHr.setVisibility(View.GONE);

        mLblHLSDivider1.setVisibility(View.GONE);
        mLblHLSDivider2.setVisibility(View.GONE);
        mLblHLSCalorie.setVisibility(View.GONE);
        mLblHLSHr.setVisibility(View.GONE);

        //show divider
        mVoMaxDivider.setVisibility(View.VISIBLE);
        // Each card's bottom divider is forced visible, whatever the included layout sets by
        // default.
        mBloodGlucoseMeasurementDivider.setVisibility(View.VISIBLE);
        mIntensityMinsDivider.setVisibility(View.VISIBLE);
        mSleepDurationDivider.setVisibility(View.VISIBLE);
        mHLSDivider.setVisibility(View.VISIBLE);

        // The card icons are set once here. Redraws change only values, stars and visibility.
        GeneralUtil.setImageDrawable(getActivity(), R.drawable.dash_big_workout, mImgWorkoutIcon);
        GeneralUtil.setImageDrawable(getActivity(), R.drawable.dash_big_vo2max, mImgVo2MaxIcon);
        GeneralUtil.setImageDrawable(getActivity(), R.drawable.dash_big_bgm, mImgBloodGlucoseMeasurementIcon);
        GeneralUtil.setImageDrawable(getActivity(), R.drawable.dash_big_intensitymins, mImgIntensityMinsIcon);
        GeneralUtil.setImageDrawable(getActivity(), R.drawable.dash_big_sleep, mImgSleepDurationIcon);
        GeneralUtil.setImageDrawable(getActivity(), R.drawable.img_hls_logo, mImgHLSIcon);

        GeneralUtil.setImageDrawable(getActivity(), R.drawable.dash_collapsed_steps, mImgWorkoutStepIcon);
        GeneralUtil.setImageDrawable(getActivity(), R.drawable.dash_collapsed_distance, mImgWorkoutDistanceIcon);
        GeneralUtil.setImageDrawable(getActivity(), R.drawable.dash_collapsed_calories, mImgWorkoutCalorieIcon);
        GeneralUtil.setImageDrawable(getActivity(), R.drawable.dash_collapsed_activemins, mImgWorkoutActiveTimeIcon);
        GeneralUtil.setImageDrawable(getActivity(), R.drawable.dash_collapsed_resthr, mImgWorkoutHRIcon);
    }

    /**
     * Sets the flag and icon to collapsed without running the animation or hiding the list.
     */
    private void resetExpandStatus() {
        isExpandMyActivity = false;
        GeneralUtil.setImageDrawable(getActivity(), R.drawable.dash_collapsed, mImgExpandActivity);
    }

    /**
     * Collapse and expand are driven by animation listeners. Expanding swaps the views at the
     * start of slideDown. Collapsing swaps them only at the end of slideUp, so the list stays
     * visible while it slides away.
     */
    private void switchMyActivityStatus(boolean isExpand) {

        if (isExpand) {
            // Stops any running slide first, so the new animation and its listener start from a
            // clean state.
            mDashboardList.clearAnimation();

            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Scrolls back to the top before the height changes. This stops the view from
                    // landing partway down after the swap.
                    mScrollView.smoothScrollTo(0, 0);
                    mScrollView.setFocusable(false);
                    mViewGroupWorkoutStatus.setVisibility(View.GONE);
                    mDashboardList.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mDashboardList.startAnimation(slideDown);
        } else {
            mDashboardList.clearAnimation();

            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mScrollView.smoothScrollTo(0, 0);
                    mScrollView.setFocusable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mDashboardList.setVisibility(View.GONE);
                    mViewGroupWorkoutStatus.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mDashboardList.startAnimation(slideUp);
        }
    }

    /**
     * Redraws every card from the fields loaded by the last reload. It does nothing when the
     * fragment is detached, because it needs the activity for resources.
     */
    private void showWorkoutStatus() {

        if (getActivity() != null) {

            int dataCount = mDashboardItemList.size();
            Logger.info(SpurDashboardFragment.class, "Dashboard data: " + dataCount);

            for (DashboardItem item : mDashboardItemList) {

                String type = String.valueOf(item.getItemType());
                float value = item.getItemValue();

                Logger.info(SpurDashboardFragment.class, "#Dashboard data: " + type + "," + value);

                // The star appears only when a goal is set and reached. An item with no goal never
                // shows a star.
                boolean isGoalReached = false;
                if (item.isHasSetItemGoal() && item.isHasReachedGoal()){
                    isGoalReached = true;
                }

                // Each of the five tile types copies its star state and formatted value into the
                // matching collapsed tile. Types not listed here are ignored.
                if (item.getItemType().equals(UserGoalsType.Steps)) {

                    if (isGoalReached) {
                        mImgWorkoutStepStarIcon.setVisibility(View.VISIBLE);
                        mImgWorkoutStepStarIcon.setImageBitmap(item.getImgDashboardStarIconBitmap(getActivity()));
                    } else {
                        mImgWorkoutStepStarIcon.setVisibility(View.INVISIBLE);
                    }
                    GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mTvWorkoutStepValue, item.getItemValueString(getActivity(), ixsanexUser), 0.48F);
                } else if (item.getItemType().equals(UserGoalsType.Distance)) {

                    if (isGoalReached) {
                        mImgWorkoutDistanceStarIcon.setVisibility(View.VISIBLE);
                        mImgWorkoutDistanceStarIcon.setImageBitmap(item.getImgDashboardStarIconBitmap(getActivity()));
                    } else {
                        mImgWorkoutDistanceStarIcon.setVisibility(View.INVISIBLE);
                    }
                    GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mTvWorkoutDistanceValue, item.getItemValueString(getActivity(), ixsanexUser), 0.48F);
                } else if (item.getItemType().equals(UserGoalsType.Calories)) {
                    if (isGoalReached) {
                        mImgWorkoutCalorieStarIcon.setVisibility(View.VISIBLE);
                        mImgWorkoutCalorieStarIcon.setImageBitmap(item.getImgDashboardStarIconBitmap(getActivity()));
                    } else {
                        mImgWorkoutCalorieStarIcon.setVisibility(View.INVISIBLE);
                    }
                    GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mTvWorkoutCalorieValue, item.getItemValueString(getActivity(), ixsanexUser), 0.48F);
                } else if (item.getItemType().equals(UserGoalsType.ActivityTime)) {
                    if (isGoalReached) {
                        mImgWorkoutActiveTimeStarIcon.setVisibility(View.VISIBLE);
                        mImgWorkoutActiveTimeStarIcon.setImageBitmap(item.getImgDashboardStarIconBitmap(getActivity()));
                    } else {
                        mImgWorkoutActiveTimeStarIcon.setVisibility(View.INVISIBLE);
                    }
                    GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mTvWorkoutActiveTimeValue, item.getItemValueString(getActivity(), ixsanexUser), 0.48F);
                } else if (item.getItemType().equals(UserGoalsType.HR)) {
                    // Keeps the HR item for the tile's click handler. HR never shows a star, and
                    // its value uses the rest_bpm unit.
                    this.hrDashboardItem = item;
                    mImgWorkoutHRStarIcon.setVisibility(View.INVISIBLE);

                    GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mTvWorkoutHRValue, item.getItemValueString(getActivity(), ixsanexUser), getActivity().getString(R.string.rest_bpm), 0.48F);
                }
            }

            // The workout block is shown only when the map has entries and the duration is not
            // zero. Otherwise the "no workout" text is shown.
            boolean isWorkout = false;
            if (workouts != null && workouts.size() > 0) {
                if (workouts.get("duration") != 0) {
                    isWorkout = true;
                }
            }

            if (isWorkout) {
                mTvWorkoutNone.setVisibility(View.GONE);
                mViewGroupWorkoutDuration.setVisibility(View.VISIBLE);

                int duration = workouts.get("duration");
                int count = workouts.get("count");

                Logger.info(SpurDashboardFragment.class, "#Workouts :" + count + ", duration: " + duration);

                mTvWorkoutCount.setText(count + " " + getActivity().getResources().getString(R.string.workouts_count_lbl));
                // The digits are split from the duration in seconds. For 3725 seconds: 3725/3600 =
                // 1 hour, (3725 % 3600)/60 = 125/60 = 2 minutes, and 3725 % 60 = 5 seconds. Each
                // part is padded with "0" to two characters.
                mTvWorkoutDurationHr.setText(StringUtils.pad(Integer.toString(duration / ONE_HOUR_TO_SECONDS), "0", 2, true));
                mTvWorkoutDurationMin.setText(StringUtils.pad(Integer.toString((duration % ONE_HOUR_TO_SECONDS) / ONE_MINUTE_TO_SECONDS), "0", 2, true));
                mTvWorkoutDurationSec.setText(StringUtils.pad(Integer.toString((duration % ONE_MINUTE_TO_SECONDS)), "0", 2, true));
                // The heart-rate figure is the controller's highest HR value for the page.
                int maxHR = controller.getHighestHR();
                mTvWorkoutHr.setText(Integer.toString(maxHR));

            } else {
                mTvWorkoutNone.setVisibility(View.VISIBLE);
                mViewGroupWorkoutDuration.setVisibility(View.GONE);
            }

            // VO2 max details appear only for a positive value. Otherwise "--" is shown with the
            // unit, and the date and fitness age are hidden.
            if (aggVo2MaxData != null && aggVo2MaxData.getVo2max() > 0) {
                mLblVo2MaxDate.setVisibility(View.VISIBLE);
                mLblVo2MaxAge.setVisibility(View.VISIBLE);
                mLblVo2MaxUnit.setVisibility(View.VISIBLE);
                mLblVo2MaxUnit.setText(getContext().getResources().getString(R.string.lbl_vo2max_unit));

                // Keeps at most the first four characters of the float's string form, for example
                // 42.5678 shows as "42.5" and 5.0 as "5.0".
                String vo2MaxStr = String.valueOf(aggVo2MaxData.getVo2max());
                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblVo2MaxValue, vo2MaxStr.substring(0, Math.min(4, vo2MaxStr.length())), "", 0.54F);

                String date = aggVo2MaxData.getDate();
                String startDate;
                // Chinese locale shows month and day followed by the day string. Other locales
                // show day, short month and year.
                if (GeneralUtil.isChineseLocale()) {
                    startDate = GeneralUtil.convertDateFormat(date, "yyyy-MM-dd", "MMMdd" + getActivity().getString(R.string.day), Locale.CHINESE);
                } else {
                    startDate = GeneralUtil.convertDateFormat(date, "yyyy-MM-dd", "dd MMM yyyy", Locale.ENGLISH);
                }
                mLblVo2MaxDate.setText(getContext().getResources().getString(R.string.lbl_as_of) + " " + startDate);

                // The fitness age is inserted with MessageFormat and rendered as HTML, so the
                // string resource can contain markup.
                String age = MessageFormat.format(getString(R.string.lbl_vo2max_age_label), aggVo2MaxData.getFitnessAge());
                mLblVo2MaxAge.setText(GeneralUtil.fromHtml(age));
            } else {
                mLblVo2MaxDate.setVisibility(View.GONE);
                mLblVo2MaxAge.setVisibility(View.GONE);
                mLblVo2MaxUnit.setVisibility(View.VISIBLE);
                mLblVo2MaxUnit.setText(getContext().getResources().getString(R.string.lbl_vo2max_unit));

                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblVo2MaxValue, "--", "", 0.54F);
            }

            String today = GeneralUtil.getDateFromMillis(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
            // The beta label is shown only for this tracker kind with the beta flag on. Otherwise
            // it is hidden.
            if (IxsanexCache.getInstance().isGloTracker() && manager.enableGloBeta()) {
                mLblGloBeta.setText(getString(R.string.title_glo_beta));
            } else {
                mLblGloBeta.setVisibility(View.GONE);
            }

            // There are three card states. With no BGM data found it shows the tutorial message,
            // with data but no latest reading it shows the no-record message, and otherwise it
            // shows the latest reading.
            if (checkBGMData == null) {
                mLblMeasureToday1.setVisibility(View.VISIBLE);
                mLblMeasureToday1.setText(R.string.dashboard_tutorial_blood_glucose_measurement_bottom_message);
                mLblBloodGlucoseLevel.setVisibility(View.GONE);
                mLblMeasureToday.setVisibility(View.GONE);
                mLblSpeed.setVisibility(View.GONE);
                mLblBGMDate.setVisibility(View.GONE);
                mLblBGMDate1.setVisibility(View.GONE);

            } else if (checkBGMData != null && getLastBGMData == null) {
                mLblMeasureToday1.setVisibility(View.VISIBLE);
                mLblMeasureToday1.setText(R.string.dashboard_tutorial_blood_glucose_measurement_no_record_message);
                mLblBloodGlucoseLevel.setVisibility(View.GONE);
                mLblMeasureToday.setVisibility(View.GONE);
                mLblSpeed.setVisibility(View.GONE);
                mLblBGMDate.setVisibility(View.GONE);
                mLblBGMDate1.setVisibility(View.GONE);

            } else {
                // The status text is picked by the enum ordinal of the reading's status, so the
                // bgm_status array must list entries in the same order as that enum.
                String[] getBgmSummary = getResources().getStringArray(R.array.bgm_status);
                Boolean mealStatus = getLastBGMData.getFasting();
                String date = getLastBGMData.getStartDate();
                // Only today's page can show the "measure today" prompt. Past pages always show
                // the latest reading under lblDate1.
                if (controller.getCurrDate().equals(today)) {
                    // No reading for today's start date: the latest older reading is shown
                    // together with the "measure today" prompt. Which date label appears depends
                    // on whether a current tracker is set.
                    if (bgmData == null) {
                        mLblBloodGlucoseLevel.setVisibility(View.VISIBLE);
                        mLblSpeed.setVisibility(View.VISIBLE);
                        mLblMeasureToday1.setVisibility(View.GONE);

                        if(IxsanexCache.getInstance().getCurrentTracker() != null) {
                            mLblBGMDate.setVisibility(View.VISIBLE);
                            mLblBGMDate1.setVisibility(View.GONE);
                            mLblMeasureToday.setVisibility(View.VISIBLE);
                        }else{
                            mLblBGMDate.setVisibility(View.GONE);
                            mLblBGMDate1.setVisibility(View.VISIBLE);
                            mLblMeasureToday.setVisibility(View.GONE);
                        }
                        mLblMeasureToday.setText(GeneralUtil.fromHtml(getActivity().getString(R.string.lbl_measure_today)));

                        mLblBloodGlucoseLevel.setText(getBgmSummary[getLastBGMData.getBgmStatus().ordinal()]);
                        // The Boolean is unboxed here. False shows non-fasting and true shows
                        // fasting.
                        if (!mealStatus) {
                            mLblSpeed.setText(R.string.lbl_nonfasting);
                        } else {
                            mLblSpeed.setText(R.string.lbl_fasting);
                        }

                        String startDate;
                        if (GeneralUtil.isChineseLocale()) {
                            startDate = GeneralUtil.convertDateFormat(date, "yyyy-MM-dd", "MMMdd" + getActivity().getString(R.string.day), Locale.CHINESE);
                        } else {
                            startDate = GeneralUtil.convertDateFormat(date, "yyyy-MM-dd", "dd MMM yyyy", Locale.ENGLISH);
                        }
                        mLblBGMDate.setText(getString(R.string.lbl_as_of) + " " + startDate);
                        mLblBGMDate1.setText(getString(R.string.lbl_as_of) + " " + startDate);

                    } else {
                        mLblBloodGlucoseLevel.setVisibility(View.VISIBLE);
                        mLblSpeed.setVisibility(View.VISIBLE);
                        mLblBGMDate1.setVisibility(View.VISIBLE);
                        mLblMeasureToday.setVisibility(View.GONE);
                        mLblMeasureToday1.setVisibility(View.GONE);
                        mLblBGMDate.setVisibility(View.GONE);

                        mLblBloodGlucoseLevel.setText(getBgmSummary[getLastBGMData.getBgmStatus().ordinal()]);
                        if (!mealStatus) {
                            mLblSpeed.setText(R.string.lbl_nonfasting);
                        } else {
                            mLblSpeed.setText(R.string.lbl_fasting);
                        }

                        String startDate;
                        if (GeneralUtil.isChineseLocale()) {
                            startDate = GeneralUtil.convertDateFormat(date, "yyyy-MM-dd", "MMMdd" + getActivity().getString(R.string.day), Locale.CHINESE);
                        } else {
                            startDate = GeneralUtil.convertDateFormat(date, "yyyy-MM-dd", "dd MMM yyyy", Locale.ENGLISH);
                        }
                        mLblBGMDate1.setText(getString(R.string.lbl_as_of) + " " + startDate);
                    }
                } else {
                    mLblBloodGlucoseLevel.setVisibility(View.VISIBLE);
                    mLblSpeed.setVisibility(View.VISIBLE);
                    mLblBGMDate1.setVisibility(View.VISIBLE);
                    mLblMeasureToday.setVisibility(View.GONE);
                    mLblMeasureToday1.setVisibility(View.GONE);
                    mLblBGMDate.setVisibility(View.GONE);

                    mLblBloodGlucoseLevel.setText(getBgmSummary[getLastBGMData.getBgmStatus().ordinal()]);
                    if (!mealStatus) {
                        mLblSpeed.setText(R.string.lbl_nonfasting);
                    } else {
                        mLblSpeed.setText(R.string.lbl_fasting);
                    }

                    String startDate;
                    if (GeneralUtil.isChineseLocale()) {
                        startDate = GeneralUtil.convertDateFormat(date, "yyyy-MM-dd", "MMMdd" + getActivity().getString(R.string.day), Locale.CHINESE);
                    } else {
                        startDate = GeneralUtil.convertDateFormat(date, "yyyy-MM-dd", "dd MMM yyyy", Locale.ENGLISH);
                    }
                    mLblBGMDate1.setText(getString(R.string.lbl_as_of) + " " + startDate);
                }
            }
            mViewGroupIntensityMinsLegendMain.setVisibility(View.VISIBLE);
            // The legend and star drawables are tinted through setTint, which mutates a wrapped
            // copy, so other users of the same drawable keep their color.
            mImgLegendModerate.setImageDrawable(setTint(getActivity().getResources().getDrawable(R.drawable.legend_activity), R.color.intensity_color_moderate));
            mImgLegendVigorous.setImageDrawable(setTint(getActivity().getResources().getDrawable(R.drawable.legend_bmr), R.color.intensity_color_vigorous));
            mImgIntensityMinsStarIcon.setImageDrawable(setTint(getActivity().getResources().getDrawable(R.drawable.steps_star), R.color.intensity_color_vigorous));

            // The weekly goal comes from the cached user goals. The star shows when moderate plus
            // vigorous minutes reach it, for example 90 + 60 = 150 against a goal of 150.
            float weeklyGoal = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.IntensityMinutes);
            mLblLegendModerate.setText(getActivity().getString(R.string.lbl_moderate));
            mLblLegendVigorous.setText(getActivity().getString(R.string.lbl_vigorous));
            String weeklyIntensityMinsGoal = MessageFormat.format(getActivity().getString(R.string.intensity_mins_weekly_goal), weeklyGoal);
            mLblIntensityMinsGoal.setText(GeneralUtil.fromHtml(weeklyIntensityMinsGoal));

            AggIntensityMinsData intensityMinsData = aggIntensityMinsData;

            if (aggIntensityMinsData != null) {
                final int totalModerateMins = intensityMinsData.getModerateIntensity();
                final int totalVigorousMins = intensityMinsData.getVigorousIntensity();
                int totalMins = totalModerateMins + totalVigorousMins;
                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblIntensityMinsValue, String.valueOf(totalMins), getActivity().getString(R.string.dashboard_item_sleep_minute), 0.54F);
                if (totalMins >= weeklyGoal) {
                    mImgIntensityMinsStarIcon.setVisibility(View.VISIBLE);
                } else {
                    mImgIntensityMinsStarIcon.setVisibility(View.INVISIBLE);
                }
                // Posted to the background bar so it runs after layout. Before measurement
                // getWidth returns 0, and every bar would animate to zero width.
                mViewIntensityMinsBgProgressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(SpurDashboardFragment.class, "#IntensityMins draw progress");
                        mViewIntensityMinsBgProgressBar.setVisibility(View.VISIBLE);

                        // A bar with zero minutes is hidden, so a zero-width colored edge never
                        // shows.
                        if (totalVigorousMins > 0) {
                            mViewIntensityMinsVigorousProgressBar.setVisibility(View.VISIBLE);
                        } else {
                            mViewIntensityMinsVigorousProgressBar.setVisibility(View.GONE);
                        }

                        if (totalModerateMins > 0) {
                            mViewIntensityMinsModerateProgressBar.setVisibility(View.VISIBLE);
                        } else {
                            mViewIntensityMinsModerateProgressBar.setVisibility(View.GONE);
                        }

                        // The bar backgrounds are found by name, which needs the activity's
                        // resources and package name.
                        if (getActivity() != null) {
                            mViewIntensityMinsModerateProgressBar.setBackgroundResource(getActivity().getResources().getIdentifier("progress_moderate_shape", "drawable", getActivity().getPackageName()));
                            mViewIntensityMinsVigorousProgressBar.setBackgroundResource(getActivity().getResources().getIdentifier("progress_vigorous_shape", "drawable", getActivity().getPackageName()));
                        }
                        animateViewProgressBar(mViewIntensityMinsBgProgressBar, mViewIntensityMinsModerateProgressBar, mViewIntensityMinsVigorousProgressBar, totalModerateMins, totalVigorousMins, weeklyGoal);
                        mViewIntensityMinsModerateProgressBar.invalidate();
                        mViewIntensityMinsVigorousProgressBar.invalidate();
                    }
                });
            } else {
                // With no weekly data the card reads 0 minutes, and both colored bars are made
                // invisible.
                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblIntensityMinsValue, "0", getActivity().getString(R.string.dashboard_item_sleep_minute), 0.54F);
                mImgIntensityMinsStarIcon.setVisibility(View.INVISIBLE);
                mViewIntensityMinsModerateProgressBar.setVisibility(View.INVISIBLE);
                mViewIntensityMinsVigorousProgressBar.setVisibility(View.INVISIBLE);
            }

            /**
             * Sleep
             */
            float sleepGoal = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.SleepTime);

            // A sleep goal of 0 means no goal is set. The goal text and both progress bars are
            // hidden, and the no-goal group is shown instead.
            if (sleepGoal == 0) {
                mSleepGoalGrp.setVisibility(View.GONE);
                mSleepNoGoalGrp.setVisibility(View.VISIBLE);
                mLblSleepGoal.setText(convertDuration(0F));
                mLblSleepGoal.setVisibility(View.GONE);
                mViewSleepBgProgressBar.setVisibility(View.GONE);
                mViewSleepProgressBar.setVisibility(View.GONE);
            } else {
                mSleepNoGoalGrp.setVisibility(View.GONE);
                mSleepGoalGrp.setVisibility(View.VISIBLE);
                mLblSleepGoal.setVisibility(View.VISIBLE);
                // The goal text uses the user object's sleep goal, while the check above uses the
                // cached goal value.
                mLblSleepGoal.setText(convertDuration(ixsanexUser.getSleepTimeGoal()));
                mViewSleepBgProgressBar.setVisibility(View.VISIBLE);
                mViewSleepProgressBar.setVisibility(View.VISIBLE);
            }

            if (fitnessData != null) {
                // A goal of 0 makes any non-negative sleep time earn the star.
                if (fitnessData.getSleepTime() >= sleepGoal) {
                    mImgSleepDurationStarIcon.setVisibility(View.VISIBLE);
                    mImgSleepDurationStarIcon.setImageBitmap(getImgDashboardStarIconBitmap(UserGoalsType.SleepTime, getActivity()));
                } else {
                    mImgSleepDurationStarIcon.setVisibility(View.INVISIBLE);
                }

                // Both the goal and no-goal labels get the value, so it is correct whichever group
                // is visible.
                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblSleepValue, convertDuration(fitnessData.getSleepTime()), 0.54F);
                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mlblNoSleepValue, convertDuration(fitnessData.getSleepTime()), 0.54F);

                // Posted for the same reason as the intensity bars: the background width is known
                // only after layout.
                mViewSleepBgProgressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            mViewSleepProgressBar.setBackgroundResource(getViewProgressBarResourceId(UserGoalsType.SleepTime));
                            animateViewProgressBar(mViewSleepBgProgressBar, mViewSleepProgressBar, fitnessData.getSleepTime(), sleepGoal);
                            mViewSleepProgressBar.invalidate();
                        }
                    }
                });
            } else {
                mLblSleepValue.setText(convertDuration(0F));
                mlblNoSleepValue.setText(convertDuration(0F));
                mImgSleepDurationStarIcon.setVisibility(View.INVISIBLE);
                // With no sleep data the bar is animated to 0 against the goal.
                animateViewProgressBar(mViewSleepBgProgressBar, mViewSleepProgressBar, 0F, sleepGoal);
            }

            GeneralUtil.log(SpurDashboardFragment.class, LOG_TAG, "check token ID on dashboard:" + (IxsanexCache.getInstance().getHLSProfile().getTokenID() != null));
            // No activation key hides the HLS card. With a token it shows the stored score or a
            // "-" placeholder. With a key but no token the card is not made visible here, but it
            // still gets the "-" placeholder.
            if(IxsanexCache.getInstance().getHLSProfile().getActivationKey() == null){
                mViewGroupHLS.setVisibility(View.GONE);
            } else {
                if (IxsanexCache.getInstance().getHLSProfile().getTokenID() != null) {
                    mViewGroupHLS.setVisibility(View.VISIBLE);
                    hlsData = controller.getHLSData();

                    if(hlsData !=  null){
                        mLblHLSUnit.setVisibility(View.VISIBLE);
                        mLblHLSDate.setVisibility(View.VISIBLE);

                        // The score is shown with an empty unit. The max-score unit label is set
                        // on the line below.
                        GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblHLSValue, hlsData.getScore().toString(), "", 0.54F);
                        mLblHLSUnit.setText(R.string.lbl_hls_max_score);

                        String startDate;
                        String endDate;
                        // The label reads "start - end". In English the start date leaves out the
                        // year and the end date includes it.
                        String currForwardDate = hlsData.getStartDate();
                        String currBackwardDate = hlsData.getEndDate();
                        if (GeneralUtil.isChineseLocale()) {
                            startDate = GeneralUtil.convertDateFormat(currForwardDate, "yyyy-MM-dd", "MMMdd日", Locale.CHINESE);
                            endDate = GeneralUtil.convertDateFormat(currBackwardDate, "yyyy-MM-dd", "yyyy年MMMdd日", Locale.CHINESE);
                        } else {
                            startDate = GeneralUtil.convertDateFormat(currForwardDate, "yyyy-MM-dd", "dd MMM", Locale.ENGLISH);
                            endDate = GeneralUtil.convertDateFormat(currBackwardDate, "yyyy-MM-dd", "dd MMM yyyy", Locale.ENGLISH);
                        }

                        String hlsDate = startDate + " - " + endDate;
                        mLblHLSDate.setText(hlsDate);

                        String category = "";
                        // Maps each category to its label. A category not listed here leaves the
                        // text empty after "score".
                        switch(hlsData.getCategory()){
                            case VeryPoor:
                                category = getString(R.string.lbl_hls_category_verypoor);
                                break;
                            case Poor:
                                category = getString(R.string.lbl_hls_category_poor);
                                break;
                            case BelowAverage:
                                category = getString(R.string.lbl_hls_category_belowaverage);
                                break;
                            case Average:
                                category = getString(R.string.lbl_hls_category_average);
                                break;
                            case Good:
                                category = getString(R.string.lbl_hls_category_good);
                                break;
                            case VeryGood:
                                category = getString(R.string.lbl_hls_category_verygood);
                                break;
                            case Excellent:
                                category = getString(R.string.lbl_hls_category_excellent);
                                break;
                        }

                        String hlsScore = getString(R.string.lbl_hls_score) + " " + category;
                        mLblHLSScore.setText(GeneralUtil.fromHtml(hlsScore));

                    } else {
                        mLblHLSUnit.setVisibility(View.VISIBLE);
                        mLblHLSDate.setVisibility(View.GONE);

                        GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblHLSValue, "-", "", 0.54F);
                        mLblHLSUnit.setText(R.string.lbl_hls_max_score);

                        mLblHLSScore.setText(R.string.lbl_hls_no_score);
                    }
                } else {
                    if (IxsanexCache.getInstance().getHLSProfile().getTokenID() == null) {
                        mLblHLSUnit.setVisibility(View.VISIBLE);
                        mLblHLSDate.setVisibility(View.GONE);

                        GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblHLSValue, "-", "", 0.54F);
                        mLblHLSUnit.setText(R.string.lbl_hls_max_score);

                        mLblHLSScore.setText(R.string.lbl_hls_no_score);
                    }
                }

            }
        }
    }

    /**
     * Wraps and mutates the drawable so the tint applies only to this instance. The color argument
     * is a resource id, which ContextCompat resolves.
     */
    public Drawable setTint(Drawable d, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(d).mutate();
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), color));

        return wrappedDrawable;
    }

    /**
     * Decodes the star image for the goal type from its resource. Types not listed leave the
     * stream null, and BitmapFactory.decodeStream returns null in that case.
     */
    public Bitmap getImgDashboardStarIconBitmap(UserGoalsType itemType, Context context) {

        InputStream in = null;

        if (itemType == UserGoalsType.Steps) {
            in = context.getResources().openRawResource(R.drawable.steps_star);
        } else if (itemType == UserGoalsType.Calories) {
            in = context.getResources().openRawResource(R.drawable.cal_star);
        } else if (itemType == UserGoalsType.ActivityTime) {
            in = context.getResources().openRawResource(R.drawable.active_star);
        } else if (itemType == UserGoalsType.Distance) {
            in = context.getResources().openRawResource(R.drawable.dist_star);
        } else if (itemType == UserGoalsType.Weight) {
            in = context.getResources().openRawResource(R.drawable.weight_star);
        } else if (itemType == UserGoalsType.SleepTime) {
            in = context.getResources().openRawResource(R.drawable.sleep_star);
        }

        return BitmapFactory.decodeStream(in);
    }

    /**
     * Sizes two bars against max using the background bar's width. lbmVal is the moderate bar and
     * lbmBot the vigorous one. Both animate over one second.
     */
    private void animateViewProgressBar(View vBf, View vLbm, View vLbmVigTop, float lbmVal, float lbmBot, float max) {
        int fullWidth = vBf.getWidth();

        // A small non-zero moderate value is raised by 4 so it stays visible, for example 2
        // becomes 6. A value above max is capped at max so the bar never overflows.
        if (lbmVal > 0 && lbmVal < 4) {
            lbmVal = 4 + lbmVal;
        } else if (lbmVal > max) {
            lbmVal = max;
        }

        // The vigorous value gets the same boost only when moderate is 0, for example 0 and 3
        // become 0 and 7. Vigorous is not capped.
        if (lbmVal == 0 && lbmBot > 0 && lbmBot < 4) {
            lbmBot = 4 + lbmBot;
        }

        int lbmValWidth = GeneralUtil.calculateViewProgressLength(fullWidth, lbmVal, max);
        ResizeWidthAnimation scaleLbmAnimation = new ResizeWidthAnimation(vLbm, lbmValWidth);
        scaleLbmAnimation.setDuration(1000);
        vLbm.startAnimation(scaleLbmAnimation);
        vLbm.requestLayout();

        int lbmBotWidth = GeneralUtil.calculateViewProgressLength(fullWidth, lbmBot, max);
        ResizeWidthAnimation scaleLbmBotAnimation = new ResizeWidthAnimation(vLbmVigTop, lbmBotWidth);
        scaleLbmBotAnimation.setDuration(1000);
        vLbmVigTop.startAnimation(scaleLbmBotAnimation);
        vLbmVigTop.requestLayout();
    }

    /**
     * Single-bar version used by the sleep card. The value is passed to
     * GeneralUtil.calculateViewProgressLength unchanged, with no boost or cap.
     */
    private void animateViewProgressBar(View vBf, View vLbm, float bmrVal, float max) {
        int fullWidth = vBf.getWidth();
        int progressWidth = GeneralUtil.calculateViewProgressLength(fullWidth, bmrVal, max);
        ResizeWidthAnimation scaleLbmAnimation = new ResizeWidthAnimation(vLbm, progressWidth);
        scaleLbmAnimation.setDuration(1000);
        vLbm.startAnimation(scaleLbmAnimation);
        vLbm.requestLayout();
    }

    /**
     * Formats minutes as hours and minutes. For example, 450 gives (int) 450 / 60 = 7 hours and
     * 450 % 60 = 30 minutes, so the text is "7 <hour> 30 <minute>". The minutes are rounded to
     * whole numbers.
     */
    public String convertDuration(float val) {
        int hours = (int) val / 60;
        float mins = val % 60.0F;

        String fmtMins = String.format("%,.0f", mins);
        return Integer.toString(hours) + " " + getActivity().getString(R.string.dashboard_item_sleep_hour) + " " + fmtMins + " " + getActivity().getString(R.string.dashboard_item_sleep_minute);
    }

    /**
     * Finds a progress-bar drawable by name for the type. HR, WORKOUT and Steps share the steps
     * shape, and any type not listed returns 0.
     */
    public int getViewProgressBarResourceId(UserGoalsType item) {
        int resId = 0;

        switch (item) {

            case HR:
                resId = getActivity().getResources().getIdentifier("progress_steps_shape", "drawable", getActivity().getPackageName());
                break;
            case WORKOUT:
                resId = getActivity().getResources().getIdentifier("progress_steps_shape", "drawable", getActivity().getPackageName());
                break;
            case Steps:
                resId = getActivity().getResources().getIdentifier("progress_steps_shape", "drawable", getActivity().getPackageName());
                break;
            case Calories:
                resId = getActivity().getResources().getIdentifier("progress_cal_shape", "drawable", getActivity().getPackageName());
                break;
            case ActivityTime:
                resId = getActivity().getResources().getIdentifier("progress_mins_shape", "drawable", getActivity().getPackageName());
                break;
            case Distance:
                resId = getActivity().getResources().getIdentifier("progress_dist_shape", "drawable", getActivity().getPackageName());
                break;
            case Weight:
                resId = getActivity().getResources().getIdentifier("progress_weight_shape", "drawable", getActivity().getPackageName());
                break;
            case SleepTime:
                resId = getActivity().getResources().getIdentifier("progress_sleep_shape", "drawable", getActivity().getPackageName());
                break;
        }

        return resId;
    }

    public void directToGeneralCircleFragment() {
        /**
         * clear resume state to avoid other activity start heart rate measure
         */
        IxsanexCache.getInstance().setAppResume(false);

        // Opens the pre-measure heart-rate circle in the full-screen container.
        Bundle bundle = new Bundle();
        bundle.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.PRE_HR_MEASURE.ordinal());
        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new GeneralCircleFragment(), GeneralCircleFragment.TAG_LOG, bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Builds new controllers before each resume completes, so callbacks always go to a
        // controller bound to the current activity.
        initController();
        isPaused = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        isPaused = true;

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Lets the card click handlers read another dashboard instance's page calendar.
     */
    public SpurDashboardFragmentController getController() {
        return controller;
    }

    /**
     * Forward date Button listener
     * increase the current date by one
     */
    public void changeToTomorrowPageDate() {

        // Moving forward always re-enables the left arrow. The page advances only while the right
        // arrow is activated. It is turned off in renderViewData, in changeToTodayPageDate and by
        // the controller's disableRightArrow callback.
        if (!mBtnDateLeftArrow.isActivated()) {
            mBtnDateLeftArrow.setActivated(true);
            mBtnDateLeftArrow.setEnabled(true);
        }

        if (mBtnDateRightArrow.isActivated()) {

            String currentDate = controller.changeToTommorowPageDate();

            if (mLblDate != null) {
                mLblDate.setText(currentDate);
            }

            // If the controller reports data missing for the new page, it is fetched with the
            // loading overlay shown, and the callbacks redraw later. Otherwise the page redraws
            // from the database right away.
            List<RequiredData> requiredData = controller.checkRequireData(true);

            if (requiredData.size() > 0) {
                showLoadingIndicatorActivity(getActivity());

                controller.retrieveRequiredData(getActivity(), requiredData);
            } else {
                refreshSomePageListDataFromDb();
            }

            GeneralUtil.log(SpurDashboardFragment.class, LOG_TAG, "tomorrow click");
        }
    }

    /**
     * Closes any open refresh header, resets the page to today, turns off the right arrow and
     * redraws from the database.
     */
    public void changeToTodayPageDate() {
        /**
         * update current PageDate UI
         */
        if (springView != null) {
            // dismiss swipe refresh header
            springView.onFinishFreshAndLoad();
        }

        String currentDate = controller.changeToTodayPageDate();
        if (mLblDate != null) {
            mLblDate.setText(currentDate);
        }

        if (mBtnDateRightArrow != null) {
            mBtnDateRightArrow.setActivated(false);
        }

        refreshSomePageListDataFromDb();
        GeneralUtil.log(SpurDashboardFragment.class, LOG_TAG, "today refresh");
    }

    /**
     * Moves the page back one day and activates the right arrow unless the page is still today.
     */
    public void changeToYesterdayPageDate() {
        /**
         * update current PageDate UI
         */
        String currentDate = controller.changeToYesterdayPageDate();
        if (mLblDate != null) {
            mLblDate.setText(currentDate);
        }

        /**
         * Enable right arrow (next day button)
         */
        GeneralUtil.log(SpurDashboardFragment.class, LOG_TAG, "check calendar: " + controller.getmCurrPageCalendar().getTime() + ", " + controller.getmTodayCalendar().getTime());
        if (!controller.isToday()) {
            mBtnDateRightArrow.setActivated(true);
        }

        GeneralUtil.log(SpurDashboardFragment.class, LOG_TAG, "yesterday click");

        // check required data from previous day
        List<RequiredData> requiredData = controller.checkRequireData(false);
        // The HLS lookup is read before deciding what to fetch. If no other data is missing but
        // the page has no HLS data and a token exists, only HLS data is requested.
        HLSData hlsEndData = controller.getHLSData();

        // The list of missing data is logged as JSON to help trace which data types were
        // requested.
        String json = new Gson().toJson(requiredData);
        Logger.debug(SpurDashboardFragment.class, "changeToYesterdayPageDate: " + json);

        if (requiredData.size() > 0) {
            showLoadingIndicatorActivity(getActivity());

            controller.retrieveRequiredData(getActivity(), requiredData);
        } else if (hlsEndData == null && IxsanexCache.getInstance().getHLSProfile().getTokenID() != null) {
            showLoadingIndicatorActivity(getActivity());

            controller.retrieveHLSData();
        }
    }

    /**
     * Present The Error dialog prompt bar on top of  fragment
     */
    public void showMidNightBlockErrorPrompt() {
        // Shows the midnight-block bar for five seconds. The Handler is created on the calling
        // thread, and the controller callback calls this from the UI thread.
        if (springView != null) {
            // dismiss swipe refresh header
            springView.onFinishFreshAndLoad();
        }

        if (errorPromptMidnightBlock != null) {
            errorPromptMidnightBlock.setVisibility(View.VISIBLE);
            errorPromptMidnightBlock.setBackgroundResource(R.color.profile_lbl_general_red_opacity);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    errorPromptMidnightBlock.setVisibility(View.GONE);

                }
            }, 5000);

        }
    }

    /**
     * Present The Error dialog prompt bar on top of  fragment
     */
    public void showErrorPrompt(String message) {
        // Shows the message in the red bar, hides the measure arrow and closes any refresh header.
        // Hiding is scheduled after five seconds through hidePromptRunnable.
        if (springView != null) {
            // dismiss swipe refresh header
            springView.onFinishFreshAndLoad();
        }

        if (mlblErrorTitile != null) {
            mlblErrorTitile.setText(message);
        }

        if (errorPrompt != null) {
            errorPrompt.setVisibility(View.VISIBLE);
            mBtnMeasureHRArrow.setVisibility(View.GONE);
            errorPrompt.setBackgroundResource(R.color.profile_lbl_general_red_opacity);

            mHandler = new Handler();
            mHandler.postDelayed(hidePromptRunnable, 5000);
        }
    }

    /**
     * Clearing the click listener stops a later red error bar from inheriting the measure prompt's
     * navigation.
     */
    public void hideErrorPrompt() {

        if (errorPrompt != null) {
            errorPrompt.setVisibility(View.GONE);
            errorPrompt.setOnClickListener(null);
        }
    }

    /**
     * Present The measure HR dialog prompt bar on top of fragment
     */
    private void showMeasurePrompt(String bpm, final Boolean isDashboard) {

        // Shows the bpm HTML in the green bar with the measure arrow. Tapping anywhere on the bar
        // opens the pre-measure screen.
        if (springView != null) {
            // dismiss swipe refresh header
            springView.onFinishFreshAndLoad();
        }

        if (mlblErrorTitile != null) {
            mlblErrorTitile.setText(GeneralUtil.fromHtml(bpm));
        }

        if (errorPrompt != null) {
            errorPrompt.setVisibility(View.VISIBLE);
            mBtnMeasureHRArrow.setVisibility(View.VISIBLE);
            errorPrompt.setBackgroundResource(R.color.dashboard_lbl_general_green_opacity);
            mBtnMeasureHRArrow.setVisibility(View.VISIBLE);
            errorPrompt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    directToGeneralCircleFragment();
                }
            });

            // Hides itself after three seconds only when shown from the dashboard. Otherwise the
            // bar stays until hideErrorPrompt runs.
            if (isDashboard) {
                mHandler = new Handler();
                mHandler.postDelayed(hidePromptRunnable, 3000);
            }
        }
    }

    /**
     * Passes the toggle to the controller. It does nothing before initController has run.
     */
    public void toggleHRPrompt() {
        if (controller != null) {
            controller.toggleHRPrompt();
        }
    }

    /**
     * Forward a bluetooth sync failure to the controller
     */
    public void toggleBluetoothErrorPrompt(BluetoothData bluetoothData) {
        // Does nothing before the controller exists, because the failure can only be forwarded to
        // it.
        if (controller != null) {
            controller.onSyncFail(bluetoothData);
        }
    }

    /**
     * Refresh some page list on Dashboard
     */
    public void refreshSomePageListDataFromDb() {

        // The main redraw path used by the controller callbacks and the date changes. It reloads
        // every data field, updates the adapter with the current controller, updates the sync
        // label and redraws the cards.
        hideLoadingIndicatorActivity(getActivity());

        /**
         * reload list of dashboard items
         */
        mDashboardItemList = controller.getDbDashboardItemList();
        fitnessData = controller.getDbSleepData();
        aggVo2MaxData = controller.getDbAggVo2MaxData();
        bgmData = controller.getBGMDatabyStartDate();
        checkBGMData = controller.checkBGMData();
        getLastBGMData = controller.getLastBGMData();
        aggIntensityMinsData = controller.getCurrentWeekIntensityMinsData();
        workouts = controller.getDbWorkoutDataCurrent();
        hlsData = controller.getHLSData();
        /**
         * Pass current list of dashboard items to view list adapter
         */
        if (mDashboardListAdapter != null) {
            // The controller is passed again because onResume may have replaced it since the
            // adapter was built.
            mDashboardListAdapter.setDashboardFragmentController(controller);
            mDashboardListAdapter.setDashboardItemList(mDashboardItemList);
            mDashboardListAdapter.notifyDataSetChanged();
        }

        /**
         * Dashboard Current  Sync Date
         */
        if (IxsanexCache.getInstance().getCurrentTracker() != null && IxsanexCache.getInstance().getCurrentTracker().getLastSyncDate() != null) {
            String lastSyncDisplay = GeneralUtil.validateDashboardLastSyncDate(IxsanexCache.getInstance().getCurrentTracker().getLastSyncDate(), getActivity());
            if (mLblLastSyncTime != null) {
                mLblLastSyncTime.setText(lastSyncDisplay);
            }
        }

        // When collapsed, the list is hidden again after the adapter update, so the data change
        // does not make it visible.
        if (!isExpandMyActivity) {
            mDashboardList.setVisibility(View.GONE);
        }

        showWorkoutStatus();
    }

    /**
     * A lighter reset to today. It updates the date label, the item list and the sync label, but
     * does not reload the card data or call showWorkoutStatus.
     */
    public void refreshCurrPageListDataFromDb() {
        //reset previous data and change it to today date
        if ((getActivity() != null) && (controller != null)) {
            hideLoadingIndicatorActivity(getActivity());

            if (springView != null) {
                // dismiss swipe refresh header
                springView.onFinishFreshAndLoad();
            }

            String currentDate = controller.changeToTodayPageDate();
            if (currentDate != null) {
                mLblDate.setText(currentDate);
            }

            /**
             * reload list of dashboard items
             */
            mDashboardItemList = controller.getDbDashboardItemList();

            /**
             * Pass current list of dashboard items to view list adapter
             */
            mDashboardListAdapter.setDashboardFragmentController(controller);
            mDashboardListAdapter.setDashboardItemList(mDashboardItemList);
            mDashboardListAdapter.notifyDataSetChanged();

            /**
             * Dashboard Current  Sync Date
             */
            if (IxsanexCache.getInstance().getCurrentTracker() != null && IxsanexCache.getInstance().getCurrentTracker().getLastSyncDate() != null) {
                String lastSyncDisplay = GeneralUtil.validateDashboardLastSyncDate(IxsanexCache.getInstance().getCurrentTracker().getLastSyncDate(), getActivity());

                mLblLastSyncTime.setText(lastSyncDisplay);
            }
        }
    }

    /**
     * Public entry that may be called off the UI thread. It hops to the UI thread, then hides the
     * loading overlay and redraws from the database.
     */
    public void refreshDashboard() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicatorActivity(getActivity());

                    // reload data from db
                    refreshSomePageListDataFromDb();
                }
            });
        }
    }

    /**
     * Holds no state and simply hides the shared prompt bar, whichever message it currently shows.
     * One instance is reused for every scheduled hide.
     */
    public class HidePromptRunnable implements Runnable {

        @Override
        public void run() {
            hideErrorPrompt();
        }
    }
}
