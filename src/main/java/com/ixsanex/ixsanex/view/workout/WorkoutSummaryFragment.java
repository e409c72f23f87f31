package com.ixsanex.ixsanex.view.workout;

import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.UserGoalsType;
import ixsanex.app.base.server.GeneralResponse;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.animation.ResizeWidthAnimation;
import com.ixsanex.ixsanex.listener.DialogDeleteAlarmConfirmationListener;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.listener.OnSwipeListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.history.ActivityReportFragment;
import com.ixsanex.ixsanex.view.history.HistoryFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.workout.adapter.WorkoutSummaryListAdapter;
import com.ixsanex.ixsanex.view.workout.adapter.WorkoutSummaryLogsListAdapter;
import com.ixsanex.ixsanex.view.workout.controller.WorkoutSummaryController;
import com.ixsanex.ixsanex.widget.DialogDeleteFullScreenConfirmationFragment;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Loading indicators, dialogs and popBackStack are called here without a receiver and come from
 * the IxsanexBaseFragmentNative superclass.
 */
public class WorkoutSummaryFragment extends IxsanexBaseFragmentNative{
    private static final String TAG = "WorkoutSummaryFragment";

    private View mView;

    private TextView mLblHeaderTitle;
    private TextView mLblDate;
    private TextView mLblAverageTitle;
    private TextView mLblAverageValue;
    private ImageView mBackbtn;

    private ImageButton mBtnDateLeftArrow;
    private ImageButton mBtnDateRightArrow;
    private TextView mLblDayLeft;
    private TextView mLblDateLeft;
    private TextView mLblDayRight;
    private TextView mLblDateRight;

    /**
     * Passed unchanged, together with the two panel widths, on every setParam call to the blocks
     * adapter.
     */
    private boolean isFront;

    /**
     * Canonical class name, used as the tag for most GeneralUtil.log calls in this class.
     */
    public static final String LOG_TAG = WorkoutSummaryFragment.class.getCanonicalName();

    /**
     * Argument key whose long value is the page date in epoch milliseconds; read by
     * handlingBundle.
     */
    public static final String CURRDATE = "CURRDATE";
    /**
     * Starts as the moment of construction; renderViewData resets it through a yyyy-MM-dd round
     * trip, and its day, month and year are then compared with the page date to decide whether the
     * right arrow is active.
     */
    Calendar mTodayCalendar = Calendar.getInstance();
    /**
     * Date of the page being shown; the left half of the strip is the day before it. Shared by
     * rendering, the two page-change methods and the date ranges passed to the controller.
     */
    Calendar mCurrPageCalendar = Calendar.getInstance();

    private RelativeLayout viewGroupWorkoutLog;

    /**
     * Vertical list of the page day's workouts; its adapter is created in addWorkoutLogsView or
     * refreshWorkoutLogsView.
     */
    private RecyclerViewEmptySupport WorkoutLogsGroup;

    private WorkoutSummaryLogsListAdapter workoutSummaryLogsListAdapter;

    /**
     * Left gray panel width in pixels. It stays 0 until the first layout pass, so the setParam
     * call in renderViewData sends 0 for both widths and the layout listeners send the measured
     * values later.
     */
    private float widthLeftGray;

    private float widthRightGray;

    /**
     * Direction of the last navigation request: true for the next day, false for the previous day.
     * onNetworkFailed reads it to pick which page-change method to run, and the page-change
     * methods pass it to retrieveRequireData.
     */
    private boolean isNextRecordRequest = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * With no arguments the page calendar keeps the current time set at field initialisation.
     */
    private void handlingBundle(Bundle bundle) {
        if (bundle == null)
            return;

        // Bundle.getLong returns 0 when the key is missing, which would place the page at the
        // epoch.
        mCurrPageCalendar.setTimeInMillis(bundle.getLong(CURRDATE));
    }

    /**
     * Builds the screen in a fixed order: views first, because every later step writes into them;
     * the controller next, because renderViewData and the click handlers call it; then the first
     * render; then the handlers. Returning null when there is no container means none of this
     * setup runs and no view is shown.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        mView = inflater.inflate(R.layout.workout_summary_fragment, container, false);

        // Must run before renderViewData, which formats and queries using mCurrPageCalendar.
        handlingBundle(getArguments());

        initView();
        initController();
        renderViewData(inflater);
        initOnClickListener();

        return mView;
    }

    @NonNull
    private void initView() {
        mLblHeaderTitle = mView.findViewById(R.id.lblTitle);

        mLblDate = mView.findViewById(R.id.lblDate);

        mLblAverageTitle = mView.findViewById(R.id.lblAverageTitle);

        mLblAverageValue = mView.findViewById(R.id.lblAverageValue);

        mBackbtn = mView.findViewById(R.id.ivBack);

        mBtnDateLeftArrow = mView.findViewById(R.id.btnDateLeftArrow);

        mBtnDateRightArrow = mView.findViewById(R.id.btnDateRightArrow);

        mLblDayLeft = mView.findViewById(R.id.lblDayLeft);

        mLblDateLeft = mView.findViewById(R.id.lblDateLeft);

        mLblDayRight = mView.findViewById(R.id.lblDayRight);

        mLblDateRight = mView.findViewById(R.id.lblDateRight);

        viewGroupWorkoutLog = mView.findViewById(R.id.workoutLogGroup);

        mLeftGrayLt = mView.findViewById(R.id.leftGrayLt);

        mRightGrayDk = mView.findViewById(R.id.rightGrayDk);

    }

    /**
     * Anonymous subclass built in initController; its overridden callbacks are how results from
     * the controller reach this fragment.
     */
    private WorkoutSummaryController workoutSummaryController;

    private void initController() {
        // Each override calls super first and then updates this screen. Most UI work is skipped
        // when getActivity returns null, which is the case once the fragment is detached.
        workoutSummaryController = new WorkoutSummaryController(getActivity()) {

            @Override
            public void onNetworkFailed() {
                // After hiding the indicator and showing the no-network dialog, the page still
                // moves in the requested direction. When the page-change method finds no local
                // data and the device is offline, it redraws from what is stored.
                super.onNetworkFailed();
                hideLoadingIndicatorActivity(getActivity());
                showNoNetworkDialog(getActivity());
                // isNextRecordRequest was set by whichever arrow or swipe began this request, so
                // the failure moves the page the same way the user asked.
                if (isNextRecordRequest)
                changeToTomorrowPageDate();
                else
                changeToYesterdayPageDate();
            }

            @Override
            public void onNetworkSuccessedForFutureDate() {
                super.onNetworkSuccessedForFutureDate();
                // A successful network check for a later day moves the page forward through the
                // same path as a local move.
                changeToTomorrowPageDate();
            }

            @Override
            public void onNetworkSuccessedForPastDate() {
                super.onNetworkSuccessedForPastDate();
                changeToYesterdayPageDate();
            }

            @Override
            public void showNoMoreData(String error) {
                super.showNoMoreData(error);

                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    // runOnUiThread runs the refresh on the UI thread whichever thread delivered
                    // the callback, because view updates must happen there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshSomePageListDataFromDb();
                        }
                    });
                }
            }

            @Override
            public void showSessionExpired() {
                super.showSessionExpired();

                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    // The OK button logs the user out before closing the dialog; the screen is
                    // still redrawn from local data below so it does not stay on a loading state.
                    showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_session_expired_title
                    ), getString(R.string.dialog_session_expired_content), getString(R.string.ok), new DialogSingleButtonListener() {
                        @Override
                        public void onButtonClicked(DialogInterface dialog) {
                            GeneralUtil.getInstance().doLogOut(getActivity());
                            dialog.dismiss();
                        }
                    });

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshSomePageListDataFromDb();
                        }
                    });

                }
            }

            @Override
            public void getRequiredDataSuccess(GeneralResponse response) {
                super.getRequiredDataSuccess(response);
                // The lists other than the workouts are raw List types and are handed to the
                // controller's insert methods without element checks.
                final List<WorkoutData> workoutList = response.getWorkoutDataList();
                final List filteredHRList = response.getFilteredHRs();
                final List heartRateDataList = response.getHeartRateDataList();
                final List vo2MaxDatas = response.getVo2MaxDatas();

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String workout = new Gson().toJson(workoutList);
                            Logger.info(WorkoutSummaryFragment.class, "getRequiredDataSuccess: workout: " + workout);
                            // Nothing from the response is stored unless it has at least one
                            // workout. For example, a response with 0 workouts and 50 heart-rate
                            // entries stores none of them, but the screen is still redrawn.
                            if (workoutList != null && workoutList.size() > 0) {
                                // Each related list is inserted only when it is non-null and
                                // non-empty, so empty lists never reach the controller.
                                if (vo2MaxDatas != null && vo2MaxDatas.size() > 0)
                                    workoutSummaryController.insertVo2Max(vo2MaxDatas);

                                workoutSummaryController.insertWorkoutList(workoutList);

                                if (filteredHRList != null && filteredHRList.size() > 0)
                                    workoutSummaryController.insertFilterHeartRate(filteredHRList);

                                if (heartRateDataList != null && heartRateDataList.size() > 0)
                                    workoutSummaryController.insertHeartRate(heartRateDataList);
                            }

                            // Runs after the inserts so the redraw reads the rows just stored.
                            refreshSomePageListDataFromDb();

                            hideLoadingIndicatorActivity(getActivity());
                        }
                    });

                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String error, DialogSingleButtonListener listener) {
                super.showErrorDialog(errorInfo, error, listener);

                if (getActivity() != null) {

                    // The indicator is hidden 500 ms later on the main looper, while the redraw
                    // and error dialog below are started straight away.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                        }
                    },500);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshSomePageListDataFromDb();
                        }
                    });

                    showSingleButtonBasicDialog(getActivity(), errorInfo, error, false, listener);
                }
            }

            @Override
            public void showLoadingIndicator() {
                super.showLoadingIndicator();
                showLoadingIndicatorActivity(getActivity());
            }

            @Override
            public void onDeleteSuccess() {
                // After a delete, the host activity and the history chart are refreshed as well as
                // this screen, so workout totals shown elsewhere match the deleted row.
                super.onDeleteSuccess();

                if (getActivity() != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                        }
                    },500);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshSomePageListDataFromDb();

                            Activity activity = getActivity();
                            // Only a HomeMemberActivity host is reloaded. The history chart is
                            // refreshed only when a fragment tagged HISTORY_FRAGMENT exists, has a
                            // view and is a HistoryFragment, and it is passed the WORKOUT goal
                            // ordinal.
                            if (activity instanceof HomeMemberActivity) {
                                ((HomeMemberActivity) activity).reloadView(false);

                                Fragment fragment = getFragmentManager().findFragmentByTag("HISTORY_FRAGMENT");
                                if (fragment != null && fragment.getView() != null) {
                                    if (fragment instanceof HistoryFragment)
                                        ((HistoryFragment) fragment).refreshHistoryChart(UserGoalsType.WORKOUT.ordinal());
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * The left arrow gets no handler here; renderViewData and refreshSomePageListDataFromDb attach
     * it.
     */
    private void initOnClickListener() {
        mBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
        // OnSingleClickListener is used so each tap goes through a single network check; the page
        // moves only after the controller reports back.
        mBtnDateRightArrow.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                isNextRecordRequest = true;
                workoutSummaryController.checkNetwork(getContext(), true);
            }
        });
    }

    /**
     * First render: sets labels, the duration total, arrow states and the two day labels, and may
     * start a fetch for the previous day. It then builds the hourly strip and the log list from
     * local data. The whole body is wrapped in one try, so a failure at any step skips every later
     * step.
     */
    private void renderViewData(LayoutInflater inflater) {
        try {

            mLblAverageTitle.setText(getString(R.string.workout_summary_duration));
            mLblHeaderTitle.setText(getString(R.string.workout_summary));
            mLblHeaderTitle.setAllCaps(true);

            // Formats the page date, then passes it through validateDashboardDate before it is
            // shown in the header.
            String currentDate = GeneralUtil.getTodayDateString(mCurrPageCalendar
                    , getActivity());

            GeneralUtil.log(WorkoutSummaryFragment.class, "CALENDAR", "check calendar set formatted: " + currentDate);
            currentDate = GeneralUtil.validateDashboardDate(currentDate, getActivity());
            mLblDate.setText(currentDate);

            // Rebuilds today's calendar from a yyyy-MM-dd form of its time, so the comparison
            // below works on calendar days.
            Date date = GeneralUtil.getCurrentTimeZoneDate(mTodayCalendar.getTimeInMillis(), "yyyy-MM-dd");
            mTodayCalendar.setTime(date);

            // Total workout time for the page day only, converted to text and drawn at a 0.78 size
            // ratio by the utility.
            float duration = workoutSummaryController.getWorkoutDurationByDate
                    (mCurrPageCalendar);
            String timeText = workoutSummaryController.convertDurationTime(duration);
            GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblAverageValue, timeText, 0.78F);

            mBtnDateRightArrow.setActivated(false);

            GeneralUtil.log(WorkoutSummaryFragment.class, LOG_TAG,
                    "Calendar check: " + mCurrPageCalendar.getTime() + ", " + mTodayCalendar.getTime());
            // The right arrow is active only when the page is not today's date; day, month and
            // year must all match for it to count as today.
            if (mCurrPageCalendar.get(Calendar.DAY_OF_MONTH) == mTodayCalendar.get(Calendar.DAY_OF_MONTH) &&
                    mCurrPageCalendar.get(Calendar.MONTH) == mTodayCalendar.get(Calendar.MONTH) &&
                    mCurrPageCalendar.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR)) {
                mBtnDateRightArrow.setActivated(false);
            } else {
                mBtnDateRightArrow.setActivated(true);
            }

            String dayLblText = "";
            String dateLblText = "";
            String prevDayLblText = "";
            String prevDateLblText = "";
            // In the Chinese locale the short weekday name is split on one of two string
            // resources, chosen by whether the name is three characters long. The part after the
            // separator is shown, so the name must contain that separator.
            if(GeneralUtil.isChineseLocale())
            {
                dayLblText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "EEE", Locale.CHINESE);
                String dayLblTextSplit[];
                if(dayLblText.length() == 3)
                {
                    dayLblTextSplit = dayLblText.split(getString(R.string.week));
                }
                else{
                    dayLblTextSplit = dayLblText.split(getString(R.string.week_short));
                }

                mLblDayRight.setText(dayLblTextSplit[1]);
            }
            else {
                // Other locales show the short weekday name in upper case.
                dayLblText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "EEE");
                mLblDayRight.setText(dayLblText.toUpperCase());
            }

            // Two-digit day of the month for the right column; prevCalendar below gives the same
            // labels for the left column, one day earlier.
            dateLblText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "dd");
            mLblDateRight.setText(dateLblText);
            Calendar prevCalendar = Calendar.getInstance();
            prevCalendar.setTime(mCurrPageCalendar.getTime());
            prevCalendar.add(Calendar.DATE, -1);
            if(GeneralUtil.isChineseLocale()) {
                prevDayLblText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(prevCalendar.getTimeInMillis()), "EEE", Locale.CHINESE);
                String prevDayLblTextSplit[];
                if (prevDayLblText.length() == 3) {
                    prevDayLblTextSplit = prevDayLblText.split(getString(R.string.week));
                } else {
                    prevDayLblTextSplit = prevDayLblText.split(getString(R.string.week_short));
                }

                mLblDayLeft.setText(prevDayLblTextSplit[1]);
            }
            else {
                prevDayLblText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(prevCalendar.getTimeInMillis()), "EEE");
                mLblDayLeft.setText(prevDayLblText.toUpperCase());
            }
            GeneralUtil.log(WorkoutSummaryFragment.class, LOG_TAG,
                    "PrevCalendar check: " + prevCalendar.getTime());

            prevDateLblText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(prevCalendar.getTimeInMillis()), "dd");

            mLblDateLeft.setText(prevDateLblText);

            // When local data for the previous day is missing, a fetch covering the previous day
            // through the page day is started with the direction flag false. In that case no
            // left-arrow handler is attached here; the redraw that follows the fetch attaches it.
            if (!workoutSummaryController.checkPreviousWorkoutData(mCurrPageCalendar)) {
                showLoadingIndicatorActivity(getActivity());
                mBtnDateLeftArrow.setActivated(true);
                workoutSummaryController.retrieveRequireData(getActivity(), prevCalendar, mCurrPageCalendar, false);
            } else {
                mBtnDateLeftArrow.setActivated(true);
                // With data present the left arrow can start a backward request straight away.
                mBtnDateLeftArrow.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        isNextRecordRequest = false;
                        workoutSummaryController.checkNetwork(getContext(), false);
                    }
                });
            }
            // Layout listeners fire during layout passes, which come after this method has created
            // mWorkoutSummaryListAdapter below. Each pass sends both current widths, so the
            // adapter gets the second width as soon as either panel is measured.
            mLeftGrayLt.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    widthLeftGray = mLeftGrayLt.getWidth();
                    mWorkoutSummaryListAdapter.setParam(widthLeftGray, widthRightGray, isFront);
                }
            });

            mRightGrayDk.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    widthRightGray = mRightGrayDk.getWidth();
                    mWorkoutSummaryListAdapter.setParam(widthLeftGray, widthRightGray, isFront);
                }
            });
            //************ Create horizontal recycler view for workout data **********//

            twoDayWorkoutData = workoutSummaryController.getTwoDaysWorkoutData(mCurrPageCalendar);

            // Fills twoDayWorkoutData, toDisplay and heartRateLists as well as the block list, so
            // it must run before addWorkoutLogsView reads toDisplay.
            mWorkoutBlocksList = getTwoDaysSummaryData();

            mWorkoutSummaryList = mView.findViewById(R.id.workoutSummaryList);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mWorkoutSummaryList.setLayoutManager(mLayoutManager);
            mWorkoutSummaryList.setItemAnimator(new DefaultItemAnimator());


            // The adapter receives this fragment, which gives it access to public methods such as
            // gotToActivityReport and getWorkoutSummaryController.
            mWorkoutSummaryListAdapter = new WorkoutSummaryListAdapter(getActivity(), this, mWorkoutBlocksList);
            mWorkoutSummaryListAdapter.hasStableIds();

            mWorkoutSummaryList.setAdapter(mWorkoutSummaryListAdapter);
            mWorkoutSummaryList.setHasFixedSize(true);
            mWorkoutSummaryListAdapter.setParam(widthLeftGray, widthRightGray, isFront);

            // A right-to-left swipe on the strip asks for the next day and a left-to-right swipe
            // asks for the previous day, the same requests the arrows make.
            final OnSwipeListener mSwipeListener = new OnSwipeListener(getActivity()) {
                @Override
                public void onSwipeRightToLeft() {
                    GeneralUtil.log(WorkoutSummaryFragment.class, "WorkoutSUMMARY", "bar swipe right to left");
                    isNextRecordRequest = true;
                    workoutSummaryController.checkNetwork(getContext(), true);
                }

                @Override
                public void onSwipeLeftToRight() {
                    GeneralUtil.log(WorkoutSummaryFragment.class, "WorkoutSUMMARY", "bar swipe left to right");
                    isNextRecordRequest = false;
                    workoutSummaryController.checkNetwork(getContext(), false);
                }
            };

            // Every touch the strip would intercept is first shown to the swipe detector.
            mWorkoutSummaryList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    mSwipeListener.onTouch(rv, e);
                    // Returning false never claims the gesture, so the RecyclerView still scrolls
                    // and its items still receive taps.
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });



            // Hidden first; addWorkoutLogsView shows the group only when toDisplay has entries.
            viewGroupWorkoutLog.setVisibility(View.INVISIBLE);
            addWorkoutLogsView(inflater);

        } catch (Exception ex) {
            // The exception itself is not logged, only this fixed message.
            Logger.info(WorkoutSummaryFragment.class, "Error occur");
        }

    }

    /**
     * Animates progressBar to a width that GeneralUtil.calculateViewProgressLength derives from
     * the container width, the value and the target, over 1000 ms.
     */
    private void animateViewProgressBar(final View groupLt, final View progressBar, float target, float data) {
        final float targetValue = target;
        final float value = data;
        final int maxValue = groupLt.getWidth();
        int width = GeneralUtil.calculateViewProgressLength(maxValue, data, target);
        GeneralUtil.log(WorkoutSummaryFragment.class, LOG_TAG, "width: " + width + ", value: " + value + ", max: " + maxValue + ", goal:" + targetValue);
        ResizeWidthAnimation anim = new ResizeWidthAnimation(progressBar, width);
        anim.setDuration(1000);
        progressBar.startAnimation(anim);

    }

    /**
     * Exposes the controller to code that only holds a reference to this fragment, such as the
     * adapters built with this.
     */
    public WorkoutSummaryController getWorkoutSummaryController() {
        return workoutSummaryController;
    }

    private RelativeLayout mLeftGrayLt;
    private RelativeLayout mRightGrayDk;

    private RecyclerViewEmptySupport mWorkoutSummaryList;

    /**
     * Exactly 37 blocks after each rebuild, replaced wholesale by getTwoDaysSummaryData.
     */
    private List<WorkoutSummaryBlock> mWorkoutBlocksList;

    private LinearLayoutManager mLayoutManager;

    /**
     * Workouts the controller returns for the previous day and the page day; a block's index and
     * the int overload of gotToActivityReport both refer to positions in this list.
     */
    private List<WorkoutData> twoDayWorkoutData;

    /**
     * Parallel to toDisplay: the entry at each position is the maximum heart rate for the workout
     * at the same position there.
     */
    private List<Integer> heartRateLists;

    private WorkoutSummaryListAdapter mWorkoutSummaryListAdapter;

    /**
     * One hourly slot of the strip. A colour of -1 with an index of -1 marks an empty slot.
     * Painted slots get 1 when their workout ends after midnight at the start of the page day and
     * 0 otherwise, and their index is the workout's position in twoDayWorkoutData.
     */
    public class WorkoutSummaryBlock {
        private int color;
        private int index;

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    ;

    /**
     * Workouts chosen for the page day's log list, rebuilt with each call to
     * getTwoDaysSummaryData.
     */
    private List<WorkoutData> toDisplay;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Called once from renderViewData; it sets up the list, its swipe helper and, when there is
     * data, its adapter. If toDisplay is empty no adapter is created here, and
     * refreshWorkoutLogsView creates one later.
     */
    private void addWorkoutLogsView(LayoutInflater inflater) {
        WorkoutLogsGroup = mView.findViewById(R.id.workoutLogsGroup);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        WorkoutLogsGroup.setLayoutManager(linearLayoutManager);
        // Attaches the swipe-to-delete helper before any adapter is set, so rows respond to swipes
        // from their first display.
        initSwipe();
        WorkoutLogsGroup.removeAllViews();

        if (toDisplay != null && toDisplay.size() > 0) {
            viewGroupWorkoutLog.setVisibility(View.VISIBLE);
            workoutSummaryLogsListAdapter = new WorkoutSummaryLogsListAdapter(this, toDisplay, heartRateLists);
            WorkoutLogsGroup.setAdapter(workoutSummaryLogsListAdapter);
        } else {
            viewGroupWorkoutLog.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reuses the existing adapter when there is one and hands it the fresh lists. This matters
     * because getTwoDaysSummaryData replaces toDisplay and heartRateLists with new list objects
     * each time.
     */
    private void refreshWorkoutLogsView() {
        if (toDisplay != null && toDisplay.size() > 0) {
            viewGroupWorkoutLog.setVisibility(View.VISIBLE);

            if (workoutSummaryLogsListAdapter == null) {
                workoutSummaryLogsListAdapter = new WorkoutSummaryLogsListAdapter(this, toDisplay, heartRateLists);
                WorkoutLogsGroup.setAdapter(workoutSummaryLogsListAdapter);
            } else {
                workoutSummaryLogsListAdapter.setHeartRateLists(heartRateLists);
                workoutSummaryLogsListAdapter.setWorkoutSummaryList(toDisplay);
                // A full data-set change also redraws a row that was swiped away but not deleted,
                // returning it to place.
                workoutSummaryLogsListAdapter.notifyDataSetChanged();
            }
        } else {
            viewGroupWorkoutLog.setVisibility(View.INVISIBLE);
        }
    }


    private void initSwipe() {

        // No drag directions and only a leftward swipe are enabled, so rows can be swiped left but
        // not reordered.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter position indexes toDisplay, the list the log adapter was built from,
                // and is passed on to the delete dialog.
                int position = viewHolder.getAdapterPosition();

                if (direction == ItemTouchHelper.LEFT) {
                    showDeleteDialog(position);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    View itemView = viewHolder.itemView;
                    // The icon side is a third of the row height. For a 90 px row the side is 30,
                    // so the icon spans 60 to 30 px left of the right edge and sits 30 px below
                    // the top and 30 px above the bottom, which centres it vertically.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    // Only a leftward or zero offset draws the delete background, matching the
                    // single enabled swipe direction.
                    if (dX <= 0) {

                        Paint p = new Paint();
                        p.setColor(GeneralUtil.getColor(R.color.alarm_edit_delete_alarm, getActivity()));
                        // The coloured rectangle grows from the right edge by the swipe distance,
                        // so it fills exactly the strip the row has uncovered.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, p);
                        Bitmap deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.close_white_button);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(deleteIcon, null, icon_dest, p);

                    }
                }

                // The superclass call translates the row itself; the background and icon drawn
                // above stay behind it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(WorkoutLogsGroup);

    }

    /**
     * Shows a full-screen delete confirmation for the log row at position, replacing any earlier
     * dialog with the same tag. It is added to the back stack so Back closes it.
     */
    private void showDeleteDialog(int position){
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment prev = fm.findFragmentByTag(DialogDeleteFullScreenConfirmationFragment.LOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        Bundle discardBundle = new Bundle();
        discardBundle.putString("BUTTON_POSITIVE_LABEL_TAG", getString(R.string.delete));
        discardBundle.putString("BUTTON_NEGATIVE_LABEL_TAG", getString(R.string.cancel));
        DialogDeleteFullScreenConfirmationFragment dialogFragment = DialogDeleteFullScreenConfirmationFragment.getInstance();
        dialogFragment.setArguments(discardBundle);
        dialogFragment.addListener(new DialogDeleteAlarmConfirmationListener() {
            @Override
            public void onBtnDeleteClick() {
                // Deletion happens only when online; the controller is given the row position and
                // toDisplay, and the redraw happens later in onDeleteSuccess.
                if (GeneralUtil.getInstance().isOnline(getActivity())) {
                    workoutSummaryController.deleteWorkoutData(position, toDisplay);
                    dialogFragment.dismissAllowingStateLoss();
                } else {
                    // Offline, the swiped row is put back by redrawing the list, and the dialog
                    // stays open behind the no-network dialog.
                    refreshWorkoutLogsView();
                    showNoNetworkDialog(getActivity());
                }
            }

            @Override
            public void onBtnCancelClick() {
                // Cancelling also redraws the list, because the swipe has already moved the row
                // off screen.
                refreshWorkoutLogsView();
                // Dismissing with state loss allowed lets the dialog close even after the fragment
                // state has been saved.
                dialogFragment.dismissAllowingStateLoss();
            }
        });
        dialogFragment.show(ft, DialogDeleteFullScreenConfirmationFragment.LOG_TAG);
    }

    /**
     * Maps each workout in twoDayWorkoutData to hourly slots. Workouts starting on the previous
     * day fill from slot 0 (hours before 12) or from hour minus 11. Workouts starting on any other
     * day fill from hour plus 12. Later workouts overwrite earlier ones in shared slots. toDisplay
     * and heartRateLists are rebuilt in step.
     */
    private List<WorkoutSummaryBlock> getTwoDaysSummaryData() {

        // one block per hour across the two displayed days, 37 in total

        toDisplay = new ArrayList<>();

        // Replaced by a new list on every call, never cleared in place; adapters must be handed
        // the new objects.
        heartRateLists = new ArrayList<>();

        List<WorkoutSummaryBlock> toReturn = new ArrayList<>();

        // Each slot starts empty; a slot with no workout stays at colour -1 and index -1.
        for (int i = 0; i < 37; i++) {
            WorkoutSummaryBlock block = new WorkoutSummaryBlock();
            block.setColor(-1);
            block.setIndex(-1);
            toReturn.add(block);
        }

        Calendar dynamicEndDate = Calendar.getInstance();
        dynamicEndDate.setTime(mCurrPageCalendar.getTime());
        dynamicEndDate.add(Calendar.DATE, -1);
        // Noon on the previous day; seconds and milliseconds keep the values copied from
        // mCurrPageCalendar. Workouts ending at or before this moment are not drawn.
        dynamicEndDate.set(dynamicEndDate.get(Calendar.YEAR), dynamicEndDate.get(Calendar.MONTH), dynamicEndDate.get(Calendar.DAY_OF_MONTH), 12, 0);
        String displayDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(dynamicEndDate.getTimeInMillis()), "dd MMM yyyy");

        Calendar todayEndDate = Calendar.getInstance();
        todayEndDate.setTime(mCurrPageCalendar.getTime());
        // Midnight at the start of the page day, with milliseconds left as copied; workouts ending
        // after it count as reaching into the page day.
        todayEndDate.set(todayEndDate.get(Calendar.YEAR), todayEndDate.get(Calendar.MONTH), todayEndDate.get(Calendar.DAY_OF_MONTH), 0, 0,0);
        String todayEnd = GeneralUtil.getFormattedDateStringFromServer(Long.toString(todayEndDate.getTimeInMillis()), "dd MMM yyyy");

        if (twoDayWorkoutData != null)
            for (int i = 0; i < twoDayWorkoutData.size(); i++) {
                // The first 19 characters of the start date (yyyy-MM-ddTHH:mm:ss) give the start
                // hour and day, so the start date must be at least that long and the hour must
                // parse as an integer.
                int startingHour = Integer.parseInt(GeneralUtil.getFormattedDateStringFromISODate(twoDayWorkoutData.get(i).getStartDate().substring(0, 19), "HH"));
                String workoutDate = GeneralUtil.getFormattedDateStringFromISODate(twoDayWorkoutData.get(i).getStartDate().substring(0, 19), "dd MMM yyyy");

                Calendar dynamicWorkoutEndDate = Calendar.getInstance();
                // End moment is the parsed start plus getDuration seconds; both the noon and
                // midnight cut-offs are compared against it.
                dynamicWorkoutEndDate.setTime(GeneralUtil.getParsedDate(twoDayWorkoutData.get(i).getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss"));
                dynamicWorkoutEndDate.add(Calendar.SECOND, twoDayWorkoutData.get(i).getDuration());

                String workoutEndDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(dynamicWorkoutEndDate.getTimeInMillis()), "dd MMM yyyy");

                GeneralUtil.log(WorkoutSummaryController.class, "WorkoutSummary", "workoutDate: " + workoutDate + ", " + twoDayWorkoutData.get(i).getStartDate());

                if (dynamicWorkoutEndDate.getTimeInMillis() > dynamicEndDate.getTimeInMillis()) {

                    // Day strings in dd MMM yyyy form are compared for equality to tell whether
                    // the workout started on the previous day.
                    if ((workoutDate.compareTo(displayDate)) == 0) {
                        int blockToPaint;
                        int endTime;

                        if (startingHour < 12) {
                            blockToPaint = 0;
                            // Example: start 10:00 with 10800 s gives round(3) minus (12 minus 10)
                            // plus 1, which is 2. The loop then paints slots 0 to 2, three slots
                            // in all.
                            endTime = Math.round((float) twoDayWorkoutData.get(i).getDuration() / 3600) - (12 - startingHour) + 1;
                        } else {
                            blockToPaint = startingHour - 12;
                            blockToPaint += 1;
                            // Example: start 14:00 with 1800 s gives slot 3, and round(0.5f) is 1,
                            // so endTime is 4 and slots 3 and 4 are painted. A duration that
                            // rounds to 0 hours is still given one extra slot.
                            endTime = blockToPaint + (Math.round((float) twoDayWorkoutData.get(i).getDuration() / 3600) == 0 ? 1 : Math.round((float) twoDayWorkoutData.get(i).getDuration() / 3600));
                        }

                        for (int j = blockToPaint; j < endTime + 1; j++) {
                            // Stops at the array size so long workouts cannot index past the 37
                            // slots.
                            if (j == 37)
                                break;

                            WorkoutSummaryBlock block = new WorkoutSummaryBlock();
                            if (dynamicWorkoutEndDate.getTimeInMillis() > todayEndDate.getTimeInMillis()) {
                                block.setColor(1);
                            } else {
                                block.setColor(0);
                            }

                            block.setIndex(i);
                            toReturn.set(j, block);
                        }

                        // A previous-day workout is listed only when it runs past the page day's
                        // midnight, and its maximum heart rate is looked up by local ID, which
                        // must parse as an integer.
                        if (dynamicWorkoutEndDate.getTimeInMillis() > todayEndDate.getTimeInMillis()) {
                            toDisplay.add(twoDayWorkoutData.get(i));
                            heartRateLists.add(workoutSummaryController.getMaxHR(Integer.valueOf(twoDayWorkoutData.get(i).getLocalID())));
                        }
                    } else {
                        // Example: start 23:00 with 7200 s gives slot 35 and endTime 37, so slots
                        // 35 and 36 are painted and the loop breaks at 37.
                        int blockToPaint = startingHour + 12;
                        int endTime = Math.round((float) twoDayWorkoutData.get(i).getDuration() / 3600) + blockToPaint;

                        for (int j = blockToPaint; j < endTime + 1; j++) {
                            if (j == 37)
                                break;

                            WorkoutSummaryBlock block = new WorkoutSummaryBlock();
                            block.setColor(1);
                            block.setIndex(i);
                            toReturn.set(j, block);
                        }

                        // Listed only when the workout's end day string equals the page day
                        // string.
                        if ((workoutEndDate.compareTo(todayEnd)) == 0) {
                            toDisplay.add(twoDayWorkoutData.get(i));
                            heartRateLists.add(workoutSummaryController.getMaxHR(Integer.valueOf(twoDayWorkoutData.get(i).getLocalID())));
                        }
                    }
                }
            }

        return toReturn;
    }

    /**
     * Runs only while the left arrow is active. Afterwards it either fetches the range from two
     * days before to one day before mCurrPageCalendar, as it stands after the call below, or
     * redraws from local data when that data exists or the device is offline.
     */
    public void changeToYesterdayPageDate() {
        if (mBtnDateLeftArrow.isActivated()) {
            // The returned string is not used here.
            GeneralUtil.getYesterdayDateString(mCurrPageCalendar, getActivity());
            // The right arrow becomes active once the page calendar is earlier than today's
            // calendar.
            if (mCurrPageCalendar.getTimeInMillis() < mTodayCalendar.getTimeInMillis())
                mBtnDateRightArrow.setActivated(true);

            GeneralUtil.log(WorkoutSummaryFragment.class, LOG_TAG, "yesterday click");

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mCurrPageCalendar.getTime());
            calendar.add(Calendar.DATE, -1);

            if (!workoutSummaryController.checkPreviousWorkoutData(mCurrPageCalendar)) {
                if (GeneralUtil.getInstance().isOnline(getContext())) {
                    Calendar calendar0 = Calendar.getInstance();
                    calendar0.setTime(mCurrPageCalendar.getTime());
                    calendar0.add(Calendar.DATE, -2);
                    showLoadingIndicatorActivity(getActivity());
                    // The direction flag is forwarded so the controller's later callbacks match
                    // this request.
                    workoutSummaryController.retrieveRequireData(getActivity(), calendar0, calendar, isNextRecordRequest);
                } else {
                    refreshSomePageListDataFromDb();
                }
            } else {
                refreshSomePageListDataFromDb();
            }
        }
    }

    /**
     * Runs only while the right arrow is active. It checks for local data after the page day,
     * fetches the range from one to two days after mCurrPageCalendar when that data is missing and
     * the device is online, and otherwise redraws from local data. The formatted date strings are
     * used only for logging.
     */
    public void changeToTomorrowPageDate() {
        if (mBtnDateRightArrow.isActivated()){
            String currentDate = GeneralUtil.getTomorrowDateString(mCurrPageCalendar, getActivity());

            currentDate = GeneralUtil.validateDashboardDate(currentDate, getActivity());
            Logger.info(WorkoutSummaryFragment.class, "changeToTomorrowPageDate: currentdate: " + currentDate);

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
            Calendar cal = Calendar.getInstance();
            cal.setTime(mCurrPageCalendar.getTime());
            cal.add(Calendar.DATE, 1);
            String start = dateFormat.format(cal.getTime());
            Logger.info(WorkoutSummaryFragment.class, "changeToTomorrowPageDate: add 1 day:<start> " + start);

            if (!workoutSummaryController.checkNextWorkoutData(mCurrPageCalendar)) {
                if (GeneralUtil.getInstance().isOnline(getContext())) {
                    Calendar calendar0 = Calendar.getInstance();
                    calendar0.setTime(mCurrPageCalendar.getTime());
                    calendar0.add(Calendar.DATE, 2);
                    DateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
                    String start0 = dateFormat.format(cal.getTime());
                    String end = dateFormat1.format(calendar0.getTime());
                    Logger.info(WorkoutSummaryFragment.class, "changeToTomorrowPageDate: <for retrieve> start: " + start0 + ", end: " + end);
                    showLoadingIndicatorActivity(getActivity());
                    // cal is one day and calendar0 two days after the page date; these are passed
                    // as the range, and start0 and end only mirror them in the log.
                    workoutSummaryController.retrieveRequireData(getActivity(), cal, calendar0, isNextRecordRequest);
                } else {
                    refreshSomePageListDataFromDb();
                }
            } else {
                refreshSomePageListDataFromDb();
            }
            GeneralUtil.log(WorkoutSummaryFragment.class, LOG_TAG, "tomorrow click");
        }
    }

    private boolean isFutureDate = false;

    /**
     * Full redraw of the current page from the controller's stored data: header date, duration,
     * day labels, arrow states, the hourly strip and the log list. Unlike renderViewData it always
     * re-arms the left arrow and has no surrounding try. Callers in this class run it on the UI
     * thread.
     */
    public void refreshSomePageListDataFromDb() {
        String currentDate = "";

        currentDate = GeneralUtil.getTodayDateString(mCurrPageCalendar
                , getActivity());
        currentDate = GeneralUtil.validateDashboardDate(currentDate, getActivity());

        mLblDate.setText(currentDate);

        float duration = workoutSummaryController.getWorkoutDurationByDate
                (mCurrPageCalendar);

        Logger.info(WorkoutSummaryFragment.class, "refreshSomePageListDataFromDb: " + duration);
        String timeText = workoutSummaryController.convertDurationTime(duration);
        GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblAverageValue, timeText, 0.78F);

        String dayLblText = "";
        String dateLblText = "";
        String prevDayLblText = "";
        String prevDateLblText = "";
        if(GeneralUtil.isChineseLocale())
        {
            dayLblText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "EEE", Locale.CHINESE);
            String dayLblTextSplit[];
            if(dayLblText.length() == 3)
            {
                dayLblTextSplit = dayLblText.split(getString(R.string.week));
            }
            else{
                dayLblTextSplit = dayLblText.split(getString(R.string.week_short));
            }

            mLblDayRight.setText(dayLblTextSplit[1]);
        }
        else {
            dayLblText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "EEE");
            mLblDayRight.setText(dayLblText.toUpperCase());
        }

        dateLblText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "dd");
        mLblDateRight.setText(dateLblText);
        Calendar prevCalendar = Calendar.getInstance();
        prevCalendar.setTime(mCurrPageCalendar.getTime());
        prevCalendar.add(Calendar.DATE, -1);
        if(GeneralUtil.isChineseLocale()) {
            prevDayLblText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(prevCalendar.getTimeInMillis()), "EEE", Locale.CHINESE);
            String prevDayLblTextSplit[];
            if (prevDayLblText.length() == 3) {
                prevDayLblTextSplit = prevDayLblText.split(getString(R.string.week));
            } else {
                prevDayLblTextSplit = prevDayLblText.split(getString(R.string.week_short));
            }

            mLblDayLeft.setText(prevDayLblTextSplit[1]);
        }
        else {
            prevDayLblText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(prevCalendar.getTimeInMillis()), "EEE");
            mLblDayLeft.setText(prevDayLblText.toUpperCase());
        }

        prevDateLblText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(prevCalendar.getTimeInMillis()), "dd");
        mLblDateLeft.setText(prevDateLblText);

        // Re-arming the left arrow here covers the case where renderViewData started a fetch and
        // attached no handler.
        mBtnDateLeftArrow.setActivated(true);
        mBtnDateLeftArrow.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                isNextRecordRequest = false;
                workoutSummaryController.checkNetwork(getContext(), false);
            }
        });

        if (mCurrPageCalendar.get(Calendar.DAY_OF_MONTH) == mTodayCalendar.get(Calendar.DAY_OF_MONTH) &&
                mCurrPageCalendar.get(Calendar.MONTH) == mTodayCalendar.get(Calendar.MONTH) &&
                mCurrPageCalendar.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR)) {
            mBtnDateRightArrow.setActivated(false);
        }else {
            mBtnDateRightArrow.setActivated(true);
        }

        // Reloading twoDayWorkoutData before rebuilding the blocks keeps block indexes and
        // gotToActivityReport positions pointing at the same list.
        twoDayWorkoutData = workoutSummaryController.getTwoDaysWorkoutData(mCurrPageCalendar);

        mWorkoutBlocksList = getTwoDaysSummaryData();

        // The adapter can be null if renderViewData stopped before creating it; the blocks and
        // logs are still rebuilt.
        if (mWorkoutSummaryListAdapter != null) {
            mWorkoutSummaryListAdapter.setWorkoutSummaryList(mWorkoutBlocksList);
            mWorkoutSummaryListAdapter.setParam(widthLeftGray, widthRightGray, isFront);
            mWorkoutSummaryListAdapter.notifyDataSetChanged();
        }

        // Runs after getTwoDaysSummaryData so the log list sees the new toDisplay and
        // heartRateLists.
        refreshWorkoutLogsView();

    }

    /**
     * position is an index into twoDayWorkoutData, the same index stored in each
     * WorkoutSummaryBlock. Opens the activity report with the workout's local ID, which must parse
     * as an integer, and its start date.
     */
    public void gotToActivityReport(int position) {
        WorkoutData data = twoDayWorkoutData.get(position);
        if (data != null && data.getLocalID() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("WORKOUT_ID", Integer.parseInt(data.getLocalID()));
            bundle.putString("WORKOUT_DATE", data.getStartDate());
            ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new ActivityReportFragment(), ActivityReportFragment.TAG_LOG, false, bundle);
        }
    }

    /**
     * Same navigation for a caller that already holds the workout; nothing happens when the data
     * or its local ID is null.
     */
    public void gotToActivityReport(WorkoutData data) {
        if (data != null && data.getLocalID() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("WORKOUT_ID", Integer.parseInt(data.getLocalID()));
            bundle.putString("WORKOUT_DATE", data.getStartDate());
            ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new ActivityReportFragment(), ActivityReportFragment.TAG_LOG, false, bundle);
        }
    }

}
