/*
 * Shows a day-by-day sleep summary screen: a 37-slot timeline covering the page day and the day
 * before, the total sleep for the page day, progress toward the sleep goal, and a swipeable list
 * of sleep logs that can be deleted. Every move to another day, whether by arrow or swipe, first
 * goes through SleepSummaryController.checkNetwork. The controller's callbacks then call
 * changeToYesterdayPageDate or changeToTomorrowPageDate, which may start a server fetch. Fetches,
 * errors and deletions all end in refreshSomePageListDataFromDb, which rebuilds labels, timeline,
 * goal and logs from the local database for mCurrPageCalendar. The mutable state shared by these
 * paths is mCurrPageCalendar, the arrow buttons' activated flags, item, twoDayPatternItems and
 * toDisplay.
 */
package com.ixsanex.ixsanex.view.dashboard.fragment;

import ixsanex.app.base.model.tracker.FitnessData;
import ixsanex.app.base.model.tracker.SleepData;
import ixsanex.app.base.model.user.UserGoalsType;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.animation.ResizeWidthAnimation;
import com.ixsanex.ixsanex.listener.DialogDeleteAlarmConfirmationListener;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.OnSwipeListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.SleepSummary;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.goals.ProfileSleepGoalFragment;
import com.ixsanex.ixsanex.view.dashboard.adapter.SleepSummaryListAdapter;
import com.ixsanex.ixsanex.view.dashboard.adapter.SleepSummaryLogsListAdapter;
import com.ixsanex.ixsanex.view.dashboard.controller.SleepQualityController;
import com.ixsanex.ixsanex.view.dashboard.controller.SleepSummaryController;
import com.ixsanex.ixsanex.view.history.HistoryFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.widget.DialogDeleteFullScreenConfirmationFragment;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment hosted in the home member content frame; it opens ProfileSleepGoalFragment and
 * SleepQualityFragment on top of itself through ViewUtils.addFragment.
 */
public class SleepSummaryFragment extends IxsanexBaseFragmentNative {

    private View mView;
    /**
     * Used both as a log tag and as the fragment tag when this screen is added.
     */
    public static final String LOG_TAG = SleepSummaryFragment.class.getName();
    private TextView mLblDate;
    private TextView mLblAverageTitle;
    private TextView mLblAverageValue;
    private TextView mLblHeaderTitle;
    private TextView mLblDateLeft;
    private TextView mLblDateRight;
    private TextView mLblDayLeft;
    private TextView mLblDayRight;
    private ImageButton mBtnDateLeftArrow;
    private ImageButton mBtnDateRightArrow;
    private ImageView mBackbtn;
    private RecyclerViewEmptySupport mSleepSummaryList;
    private LinearLayoutManager mLayoutManager;
    private SleepSummaryListAdapter mSleepSummaryListAdapter;
    /**
     * Passed to the timeline adapter alongside the current list, both at construction and on every
     * refresh.
     */
    private List<SleepSummary> mSleepSummaryItemListPrev;
    /**
     * The 37 timeline slots built by getTwoDaysSummaryData; unfilled slots have colour type -1,
     * duration 0 and index -1.
     */
    private List<SleepSummary> mSleepSummaryItemListCur;
    private SleepSummaryController sleepSummaryController;
    /**
     * Passed to the adapter through setParam; the refresh path sets it to false.
     */
    private boolean isFront;
    /**
     * Measured width of the left gray region, updated by a layout listener and handed to the
     * timeline adapter; it stays 0 until the first layout pass.
     */
    private float widthLeftGray;
    private float widthRightGray;
    private RelativeLayout mLeftGrayLt;
    private RelativeLayout mRightGrayDk;
    /**
     * FitnessData for the page day; the total-duration label, the goal percent and the progress
     * bar animation all read its sleep time, so it must be loaded before refreshSleepGoal runs.
     */
    private FitnessData item;


    private TextView lblItemValue;
    private TextView lblGoal;
    private View itemViewProgressBar;
    private View itemViewBgProgressBar;
    private ViewGroup viewGroupGoalNotSet;
    private ViewGroup viewGroupGoalIsSet;
    private RecyclerViewEmptySupport sleepLogsGroup;
    private LinearLayoutManager linearLayoutManager;
    private RelativeLayout viewGroupSleepLog;

    /**
     * Raw sleep records the controller returns for the two days around the page date, used by
     * goSleepPattern to find a tapped record by index.
     */
    private List<SleepData> twoDayPatternItems;
    private SleepSummaryLogsListAdapter sleepSummaryLogsListAdapter;
    /**
     * Its day, month and year are compared with the page calendar to decide whether the right
     * arrow may still move forward.
     */
    Calendar mTodayCalendar = Calendar.getInstance();
    /**
     * The day the page shows; it starts at the current time unless the arguments supply CURRDATE.
     */
    Calendar mCurrPageCalendar = Calendar.getInstance();
    /**
     * Bundle key for the page date in milliseconds, read in handlingBundle and written when
     * opening SleepQualityFragment.
     */
    public static final String CURRDATE = "CURRDATE";
    /**
     * Records shown in the sleep logs list, and the list that delete positions index into;
     * getTwoDaysSummaryData replaces it with a new list on every call.
     */
    private List<SleepData> toDisplay = new ArrayList<>();
    /**
     * Set to true only in changeToTomorrowPageDate before a forward lookup; every controller
     * callback that ends a request sets it back to false.
     */
    private boolean isNextRecordRequest = false;
    /**
     * Records which direction the last navigation asked for, so onNetworkFailed can still move the
     * page the same way.
     */
    private boolean isFutureDate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * With no arguments the page stays on the current time; if the bundle lacks CURRDATE,
     * Bundle.getLong returns 0 and the page moves to the epoch.
     */
    private void handlingBundle(Bundle bundle) {
        if (bundle != null) {
            mCurrPageCalendar.setTimeInMillis(bundle.getLong(CURRDATE));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container nothing is inflated and no view is returned.
        if (container == null)
            return null;

        mView = inflater.inflate(R.layout.sleep_summary_fragment, container, false);

        handlingBundle(getArguments());

        // Views must be bound first, because renderViewData and initOnClickListener write to these
        // fields right away.
        View sleepGoalView = initView();

        // The controller has to exist before renderViewData, which queries it for the page's
        // fitness and sleep data.
        initController();
        renderViewData(inflater);
        initOnClickListener(sleepGoalView);

        return mView;
    }

    private void initController() {
        // Anonymous subclass whose callbacks connect controller results back to this screen; each
        // calls super first and then updates the UI.
        sleepSummaryController = new SleepSummaryController(getActivity()){
            @Override
            public void onNetworkFailed() {
                super.onNetworkFailed();
                // After the no-network dialog, the page still moves in the requested direction;
                // the change methods then fall back to database data when offline.
                showNoNetworkDialog(getActivity());
                isNextRecordRequest = false;
                if(isFutureDate){
                    changeToTomorrowPageDate();
                }else {
                    changeToYesterdayPageDate();
                }
            }

            @Override
            public void onNetworkSuccessedForFutureDate() {
                super.onNetworkSuccessedForFutureDate();
                changeToTomorrowPageDate();
            }

            @Override
            public void onNetworkSuccessedForPastDate() {
                super.onNetworkSuccessedForPastDate();
                changeToYesterdayPageDate();
            }

            // Called when the server has nothing more for the requested day; the page is rebuilt
            // from the database and the arrows are reset.
            @Override
            public void showNoMoreData(String errorMessage) {
                super.showNoMoreData(errorMessage);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isNextRecordRequest = false;
                            refreshSomePageListDataFromDb();
                            mBtnDateLeftArrow.setActivated(true);
                            // The right arrow is turned off only when the page day equals today by
                            // day, month and year; this blocks changeToTomorrowPageDate from
                            // moving past today.
                            if (mCurrPageCalendar.get(Calendar.DAY_OF_MONTH) == mTodayCalendar.get(Calendar.DAY_OF_MONTH) &&
                                    mCurrPageCalendar.get(Calendar.MONTH) == mTodayCalendar.get(Calendar.MONTH) &&
                                    mCurrPageCalendar.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR)) {
                                mBtnDateRightArrow.setActivated(false);
                            } else {
                                mBtnDateRightArrow.setActivated(true);
                            }
                        }
                    });
                    hideLoadingIndicatorActivity(getActivity());
                }
            }

            @Override
            public void showSessionExpired() {
                super.showSessionExpired();
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    // Local data is redrawn before the dialog appears; pressing OK logs the user
                    // out through GeneralUtil.
                    refreshSomePageListDataFromDb();
                    isNextRecordRequest = false;
                    showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_session_expired_title), getString(R.string.dialog_session_expired_content), getString(R.string.ok), new DialogSingleButtonListener() {
                        @Override
                        public void onButtonClicked(DialogInterface dialogInterface) {
                            GeneralUtil.getInstance().doLogOut(getActivity());
                            dialogInterface.dismiss();

                        }
                    });
                }

            }

            @Override
            public void getRequiredDataSuccess(List<SleepData> sleepData) {
                super.getRequiredDataSuccess(sleepData);
                isNextRecordRequest = false;
                Gson gson = new Gson();
                String json = gson.toJson(sleepData);
                Logger.info(SleepSummaryFragment.class, "getRequiredDataSuccess: sleep: "+json);
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    if (sleepData.size() > 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               refreshSomePageListDataFromDb();
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               refreshSomePageListDataFromDb();
                            }
                        });
                    }
                }
            }

            @Override
            public void showLoadingIndicator() {
                super.showLoadingIndicator();
                if (getActivity() != null) {
                    showLoadingIndicatorActivity(getActivity());
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String errorMessage, DialogSingleButtonListener dialogSingleButtonListener) {
                super.showErrorDialog(errorInfo, errorMessage, dialogSingleButtonListener);
                if (getActivity() != null) {

                    // Hiding the loading indicator is delayed by 500 ms on the main looper, while
                    // the refresh and the error dialog go ahead at once.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                        }
                    }, 500L);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshSomePageListDataFromDb();
                        }
                    });

                    showSingleButtonBasicDialog(getActivity(),errorInfo,errorMessage,false, dialogSingleButtonListener);
                }
            }

            @Override
            public void onDeleteSuccess() {
                super.onDeleteSuccess();
                if (getActivity() != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                        }
                    }, 500L);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshSomePageListDataFromDb();
                            // Cross-screen refresh happens only when the host is
                            // HomeMemberActivity: it reloads, refreshes the dashboard fragment at
                            // index 1 if it has a view, and redraws the history chart for the
                            // sleep goal type.
                            if (getActivity() instanceof HomeMemberActivity) {
                                ((HomeMemberActivity) getActivity()).reloadView(false);
                                Fragment dashboardFragment = ((HomeMemberActivity) getActivity()).getDashboardFragment(1);
                                if (dashboardFragment instanceof SenseDashboardFragment) {
                                    if (dashboardFragment.getView() != null)
                                        ((SenseDashboardFragment) dashboardFragment).refreshDashboard();
                                }

                                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("HISTORY_FRAGMENT");
                                if (fragment != null && fragment.getView() != null) {
                                    if (fragment instanceof HistoryFragment) {
                                        HistoryFragment historyFragment = (HistoryFragment) fragment;
                                        historyFragment.refreshHistoryChart(UserGoalsType.SleepTime.ordinal());
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    private void initOnClickListener(View sleepGoalView) {
        // Tapping the goal card opens the sleep goal editor, passing the SleepTime ordinal as
        // GOAL_TYPE.
        sleepGoalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeneralUtil.log(SleepSummaryFragment.class, LOG_TAG, "load sleep goal view: " + view.getId());
                Bundle bundle = new Bundle();
                bundle.putInt("GOAL_TYPE", UserGoalsType.SleepTime.ordinal());
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new ProfileSleepGoalFragment(), ProfileSleepGoalFragment.LOG_TAG, false, bundle);
            }
        });

        mBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });

        // The arrows do not change the date directly; they only ask the controller to check the
        // network, and the change happens in its success or failure callback.
        mBtnDateRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFutureDate = true;
                sleepSummaryController.checkNetwork(getContext(), true);
            }
        });

        mBtnDateLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFutureDate = false;
                sleepSummaryController.checkNetwork(getContext(), false);
            }
        });
    }


    /**
     * Sets up the whole first screen in a fixed order: labels, today's calendar, page fitness
     * data, arrows, day labels, the first fetch, the timeline, the goal and the logs. Any
     * exception partway through is logged, and the remaining setup steps are skipped.
     */
    private void renderViewData(LayoutInflater inflater) {
        try{
        mLblAverageTitle.setText(getString(R.string.sleep_summary_duration));
        mLblHeaderTitle.setText(getString(R.string.sleep_summary));
        mLblHeaderTitle.setAllCaps(true);
        String dateFormatted = GeneralUtil.getTodayDateString(mCurrPageCalendar,getActivity());
        GeneralUtil.log(SleepSummaryFragment.class,"CALENDAR","check calendar set formatted: "+dateFormatted);
        mLblDate.setText(GeneralUtil.validateDashboardDate(dateFormatted,getActivity()));

        // mTodayCalendar is set to the Date that GeneralUtil.getCurrentTimeZoneDate returns for
        // its own millis and a yyyy-MM-dd pattern; later checks compare only its day, month and
        // year.
        Date date = GeneralUtil.getCurrentTimeZoneDate(Long.valueOf(mTodayCalendar.getTimeInMillis()), "yyyy-MM-dd");
        mTodayCalendar.setTime(date);


        item = sleepSummaryController.getFitnessDataByDate(mCurrPageCalendar);
        GeneralUtil.log(SleepSummaryFragment.class, LOG_TAG,"Sleep duration read: "+item.getSleepTime());
        GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblAverageValue, sleepSummaryController.convertDurationLbl(item.getSleepTime().intValue()), 0.78F);

        // Starts deactivated, then is activated below unless the page is today.
        mBtnDateRightArrow.setActivated(false);
        GeneralUtil.log(SleepSummaryFragment.class, LOG_TAG,"Calendar check: "+mCurrPageCalendar.getTimeInMillis()+", "+mTodayCalendar.getTimeInMillis());
        if (mCurrPageCalendar.get(Calendar.DAY_OF_MONTH) == mTodayCalendar.get(Calendar.DAY_OF_MONTH) &&
                mCurrPageCalendar.get(Calendar.MONTH) == mTodayCalendar.get(Calendar.MONTH) &&
                mCurrPageCalendar.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR)) {
            mBtnDateRightArrow.setActivated(false);
        } else {
            mBtnDateRightArrow.setActivated(true);
        }

        // In the Chinese locale, the weekday text is split on a string resource and the second
        // piece is shown. This depends on the separator being present, since list[1] needs at
        // least two pieces; the resource is picked by whether the text has three characters.
        if(GeneralUtil.isChineseLocale()){
            String[] list = null;
            String dateString = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "EEE",Locale.CHINESE);
            if(dateString.length() == 3){
                list = dateString.split(getString(R.string.week));
            }else { list = dateString.split(getString(R.string.week_short)); }
            mLblDayRight.setText(list[1]);
        }else {
            mLblDayRight.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "EEE").toUpperCase());
        }

        mLblDateRight.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "dd"));

        // The left column shows the day before the page date, matching the first half of the
        // timeline.
        Calendar yesterdayCal = Calendar.getInstance();

        yesterdayCal.setTime(mCurrPageCalendar.getTime());
        yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);


        if(GeneralUtil.isChineseLocale()){

            String dateString = GeneralUtil.getFormattedDateStringFromServer(Long.toString(yesterdayCal.getTimeInMillis()), "EEE",Locale.CHINESE);
            String[] list = null;
            if(dateString.length() == 3){
                list = dateString.split(getString(R.string.week));
            }else { list = dateString.split(getString(R.string.week_short)); }
            mLblDayLeft.setText(list[1]);
        }else {
            mLblDayLeft.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(yesterdayCal.getTimeInMillis()), "EEE").toUpperCase());
        }
        mLblDateLeft.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(yesterdayCal.getTimeInMillis()), "dd"));

        // With no local history for the page date, a backward fetch is started at once; either way
        // the left arrow ends up activated, so the backward guard in changeToYesterdayPageDate
        // passes.
        boolean existDb = sleepSummaryController.hasHistorySleepData(mCurrPageCalendar);

        if (!existDb) {
            mBtnDateLeftArrow.setActivated(true);
            sleepSummaryController.getRequiredSleepData(getActivity(), mCurrPageCalendar, false);
        } else {
            mBtnDateLeftArrow.setActivated(true);
        }


        // Widths of the gray regions are known only after layout, so each layout change pushes the
        // latest pair to the adapter.
        mLeftGrayLt.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                widthLeftGray = mLeftGrayLt.getWidth();
                mSleepSummaryListAdapter.setParam(widthLeftGray, widthRightGray, isFront);
            }
        });
        mRightGrayDk.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                widthRightGray = mRightGrayDk.getWidth();
                mSleepSummaryListAdapter.setParam(widthLeftGray, widthRightGray, isFront);
            }
        });

        twoDayPatternItems = sleepSummaryController.getTwoDaysSleepData(mCurrPageCalendar);

        mSleepSummaryList = (RecyclerViewEmptySupport) mView.findViewById(R.id.sleepSummaryList);


        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSleepSummaryList.setLayoutManager(mLayoutManager);
        mSleepSummaryList.setItemAnimator(new DefaultItemAnimator());

        // Must run before addSleepLogsView, because it is what fills toDisplay for the logs list.
        mSleepSummaryItemListCur = getTwoDaysSummaryData(mCurrPageCalendar);
        mSleepSummaryListAdapter = new SleepSummaryListAdapter(getActivity(), mSleepSummaryItemListPrev, mSleepSummaryItemListCur);
        mSleepSummaryListAdapter.hasStableIds();
        mSleepSummaryList.setAdapter(mSleepSummaryListAdapter);

        mSleepSummaryList.setHasFixedSize(true);
        // On first setup this usually sends widths of 0; the layout listeners above send the real
        // widths later.
        mSleepSummaryListAdapter.setParam(widthLeftGray, widthRightGray, isFront);

        // Left-to-right swipes go to the earlier day and right-to-left swipes go to the later day,
        // taking the same network check path as the arrows.
        final OnSwipeListener mSwipeListener = new OnSwipeListener(getActivity()) {
            @Override
            public void onSwipeLeftToRight() {
                GeneralUtil.log(SleepSummaryFragment.class, "SLEEPSUMMARY", "bar swipe left to right");
                isFutureDate = false;
                sleepSummaryController.checkNetwork(getContext(), false);
            }

            @Override
            public void onSwipeRightToLeft() {
                GeneralUtil.log(SleepSummaryFragment.class, "SLEEPSUMMARY", "bar swipe right to left");
                isFutureDate = true;
                sleepSummaryController.checkNetwork(getContext(), true);
            }
        };

        mSleepSummaryList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // Every touch is passed to the swipe detector, but false is returned so the list
                // never intercepts the event and still handles it normally.
                mSwipeListener.onTouch(recyclerView, motionEvent);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });

        // Relies on item having been set earlier in this method.
        refreshSleepGoal();

        // Hidden here; addSleepLogsView shows it again only when there are logs to display.
        viewGroupSleepLog.setVisibility(View.INVISIBLE);
        addSleepLogsView(inflater);
        }catch (Exception e){
            Logger.info(SleepSummaryFragment.class,"Error occur");
        }
    }

    @NonNull
    private View initView() {
        mLblHeaderTitle = (TextView) mView.findViewById(R.id.lblHeaderTitle);
        mLblDate = (TextView) mView.findViewById(R.id.lblDate);
        mLblAverageTitle = (TextView) mView.findViewById(R.id.lblAverageTitle);
        mLblAverageValue = (TextView) mView.findViewById(R.id.lblAverageValue);
        mBackbtn = (ImageView) mView.findViewById(R.id.btnBack);
        mBtnDateLeftArrow = (ImageButton) mView.findViewById(R.id.btnDateLeftArrow);
        mBtnDateRightArrow = (ImageButton) mView.findViewById(R.id.btnDateRightArrow);
        mLblDayLeft = (TextView) mView.findViewById(R.id.lblDayLeft);
        mLblDateLeft = (TextView) mView.findViewById(R.id.lblDateLeft);
        mLblDayRight = (TextView) mView.findViewById(R.id.lblDayRight);
        mLblDateRight = (TextView) mView.findViewById(R.id.lblDateRight);
        View view = mView.findViewById(R.id.sleepGoal);
        viewGroupGoalNotSet = (ViewGroup) view.findViewById(R.id.viewGroupGoalIsNotSetContainer);
        viewGroupGoalIsSet = (ViewGroup) view.findViewById(R.id.viewGroupGoalIsSetContainer);
        lblItemValue = (TextView) view.findViewById(R.id.lblItemValue);
        itemViewProgressBar = view.findViewById(R.id.itemViewProgressBar);
        itemViewBgProgressBar = view.findViewById(R.id.itemViewBgProgressBar);
        lblGoal = (TextView) view.findViewById(R.id.lblGoal);

        viewGroupSleepLog = (RelativeLayout) mView.findViewById(R.id.sleepLogGroup);

        mLeftGrayLt = (RelativeLayout) mView.findViewById(R.id.leftGrayLt);
        mRightGrayDk = (RelativeLayout) mView.findViewById(R.id.rightGrayDk);
        return view;
    }

    /**
     * Attaches left-swipe-only handling to the sleep logs list: drag moves are refused, and a
     * completed swipe asks for confirmation before deleting.
     */
    private void initSwipe() {
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter position indexes toDisplay, the list the logs adapter was built on.
                final int position = viewHolder.getAdapterPosition();

                switch (direction) {
                    case ItemTouchHelper.LEFT:
                        showDeleteDialog(position);
                        break;
                }
            }

            //Draw a delete background and icon behind a row being swiped
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Only swipe motion draws the delete backdrop; other action states fall through to
                // the default drawing.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    // The icon is a square whose side is one third of the row height. For a
                    // 90-pixel row the side is 30, so the icon spans 60 to 30 pixels from the
                    // right edge and is inset 30 from the top and the bottom.
                    float width = height / 3;

                    //If swiped to left direction
                    if (dX <= 0) {
                        Paint p = new Paint();
                        p.setColor(GeneralUtil.getColor(R.color.alarm_edit_delete_alarm,getActivity()));
                        //Draw background
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        // The background covers only the part the row has slid off: from the right
                        // edge plus dX, which is negative when moving left, up to the right edge.
                        c.drawRect(background, p);

                        //Draw the delete icon
                        Bitmap deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.close_white_button);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(deleteIcon, null, icon_dest, p);
                    }

                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };

        //Attach ItemTouchHelper to RecyclerView
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(sleepLogsGroup);
    }

    /**
     * Shows one full-screen delete confirmation and wires its buttons to the controller delete or
     * to restoring the swiped row.
     */
    private void showDeleteDialog(final int position) {
        FragmentManager ft = getFragmentManager();
        FragmentTransaction transaction = ft.beginTransaction();

        // Any dialog already shown under the same tag is removed in its own committed transaction,
        // and a new transaction is started for showing the new one.
        Fragment prev = ft.findFragmentByTag(DialogDeleteFullScreenConfirmationFragment.LOG_TAG);
        if (prev != null) {
            transaction.remove(prev);
            transaction.commit();
            transaction = ft.beginTransaction();
        }
        transaction.addToBackStack(null);

        Bundle bundle = new Bundle();
        bundle.putString("BUTTON_POSITIVE_LABEL_TAG", getString(R.string.delete));
        bundle.putString("BUTTON_NEGATIVE_LABEL_TAG", getString(R.string.cancel));

        final DialogDeleteFullScreenConfirmationFragment dialogFragment = DialogDeleteFullScreenConfirmationFragment.getInstance();
        dialogFragment.setArguments(bundle);
        dialogFragment.addListener(new DialogDeleteAlarmConfirmationListener() {
            @Override
            public void onBtnDeleteClick() {
                // Deletion is attempted only online; the controller receives the position together
                // with toDisplay, and its onDeleteSuccess callback refreshes the screen.
                boolean isOnline = GeneralUtil.getInstance().isOnline(getActivity());
                if (isOnline) {
                    sleepSummaryController.deleteSleepData(position, toDisplay);
                    dialogFragment.dismissAllowingStateLoss();
                } else {
                    // Rebinding the logs brings back the row that ItemTouchHelper left swiped off,
                    // since nothing was deleted.
                    refreshSleepLogsView();
                    showNoNetworkDialog(getActivity());
                }
            }

            @Override
            public void onBtnCancelClick() {
                // The swiped row is restored by rebinding before the dialog closes.
                refreshSleepLogsView();
                dialogFragment.dismissAllowingStateLoss();
            }

        });

        // Create and show the dialog.
        dialogFragment.show(transaction, DialogDeleteFullScreenConfirmationFragment.LOG_TAG);
    }


    /**
     * A cached sleep goal of 0 counts as no goal and shows the not-set card. Otherwise it shows
     * the goal label, the percent from the controller, and an animated progress bar.
     */
    public void refreshSleepGoal() {
        final float sleepGoal = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.SleepTime);
        if (sleepGoal == 0) {
            viewGroupGoalNotSet.setVisibility(View.VISIBLE);
            viewGroupGoalIsSet.setVisibility(View.GONE);
        } else {
            viewGroupGoalNotSet.setVisibility(View.INVISIBLE);
            viewGroupGoalIsSet.setVisibility(View.VISIBLE);

            lblGoal.setText(sleepSummaryController.convertDurationLbl(sleepGoal));
            int percent = sleepSummaryController.getGoalPercent(item.getSleepTime().intValue(), sleepGoal);
            GeneralUtil.log(SleepSummaryFragment.class, LOG_TAG, "percent: " + percent + ", goal: " + sleepGoal);


            // Bar widths are measured only after layout, so the animation runs from the first
            // global layout callback, which then removes itself so it fires once; API levels below
            // 16 need the older removal method.
            itemViewProgressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    animateViewProgressBar(itemViewBgProgressBar, itemViewProgressBar, sleepGoal, item.getSleepTime().intValue());
                    if (Build.VERSION.SDK_INT < 16) {
                        itemViewProgressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        itemViewProgressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            lblItemValue.setText(Integer.toString(percent));
        }
    }

    /**
     * The full bar width is the background view's width; GeneralUtil.calculateViewProgressLength
     * scales it by value against goal, and the bar resizes to that width over one second.
     */
    private void animateViewProgressBar(View viewProgressBarParent, View viewProgressBar, float goal, float value) {
        int parentWidth = viewProgressBarParent.getWidth();
        int valueWidth = GeneralUtil.calculateViewProgressLength(parentWidth, value, goal);
        GeneralUtil.log(SleepSummaryFragment.class, LOG_TAG, "width: " + valueWidth + ", value: " + value + ", max: " + parentWidth + ", goal:" + goal);
        ResizeWidthAnimation anim = new ResizeWidthAnimation(viewProgressBar, valueWidth);
        anim.setDuration(1000L);
        viewProgressBar.startAnimation(anim);
    }

    /**
     * Builds the vertical logs list and its swipe handling on first render, then shows it only
     * when toDisplay has records.
     */
    private void addSleepLogsView(LayoutInflater inflater) {
        sleepLogsGroup = (RecyclerViewEmptySupport) mView.findViewById(R.id.sleepLogsGroup);


        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        sleepLogsGroup.setLayoutManager(linearLayoutManager);

        initSwipe();


        // Clears any child views the list holds before a new adapter is set.
        sleepLogsGroup.removeAllViews();


        Calendar currCal = Calendar.getInstance();
        currCal.setTime(mCurrPageCalendar.getTime());

        GeneralUtil.getFormattedDateStringFromServer(Long.toString(currCal.getTimeInMillis()), "yyyy-MM-dd HH:mm:ss");
        // The group stays hidden when twoDayPatternItems is null or toDisplay is empty; only a
        // non-empty toDisplay gets a new adapter.
        if (twoDayPatternItems != null) {
            if (toDisplay != null && toDisplay.size() == 0) {
                viewGroupSleepLog.setVisibility(View.INVISIBLE);
            } else {
                viewGroupSleepLog.setVisibility(View.VISIBLE);
                sleepSummaryLogsListAdapter = new SleepSummaryLogsListAdapter(this,toDisplay);
                sleepLogsGroup.setAdapter(sleepSummaryLogsListAdapter);
            }
        }


    }

    /**
     * Same visibility rule as addSleepLogsView, but an existing adapter is reused and given the
     * current toDisplay. This is needed because getTwoDaysSummaryData replaces that list instead
     * of clearing it.
     */
    private void refreshSleepLogsView() {

        Calendar currCal = Calendar.getInstance();
        currCal.setTime(mCurrPageCalendar.getTime());
        GeneralUtil.getFormattedDateStringFromServer(Long.toString(currCal.getTimeInMillis()), "yyyy-MM-dd HH:mm:ss");
        if (twoDayPatternItems != null) {
            if (toDisplay != null && toDisplay.size() == 0) {
                viewGroupSleepLog.setVisibility(View.INVISIBLE);
            } else {
                viewGroupSleepLog.setVisibility(View.VISIBLE);
                if (sleepSummaryLogsListAdapter == null) {
                    sleepSummaryLogsListAdapter = new SleepSummaryLogsListAdapter(this,toDisplay);
                    sleepLogsGroup.setAdapter(sleepSummaryLogsListAdapter);
                } else {
                    sleepSummaryLogsListAdapter.setSleepDatas(toDisplay);
                    sleepSummaryLogsListAdapter.notifyDataSetChanged();
                }

            }
        }

    }

    /**
     * Opens the sleep quality screen with the given position, the page date and FROMSLEEP set to
     * false; unlike goSleepPattern, the position is passed on unchanged.
     */
    public void goToSleepQualityFragment(int position){
        Bundle bundle = new Bundle();
        bundle.putInt("PATTERNINDEX",position);
        bundle.putLong(CURRDATE,mCurrPageCalendar.getTimeInMillis());
        bundle.putBoolean("FROMSLEEP",false);
        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new SleepQualityFragment(), SleepQualityFragment.LOG_TAG, false,bundle);
    }



    /**
     * Maps sleep records onto 37 timeline slots, where slot 0 is noon of the day before the page
     * date and slot n is n hours later. The same pass fills toDisplay with the records listed
     * below the timeline. The cut-offs come from mCurrPageCalendar, while cal is only used for the
     * database query.
     */
    private List<SleepSummary> getTwoDaysSummaryData(Calendar cal){
        toDisplay = new ArrayList<>();
        List<SleepSummary> summaryItems = new ArrayList<>();
        // Every slot starts empty, with colour type -1 and index -1, so hours without sleep still
        // draw.
        for(int i=0;i<37;i++){
            SleepSummary item = new SleepSummary();
            item.setColorType(-1);
            item.setDuration(0);
            item.setIndex(-1);
            summaryItems.add(item);
        }

        List<SleepData> items = sleepSummaryController.getTwoDaysSleepData(cal);
        if(items != null){
            GeneralUtil.log(SleepSummaryFragment.class,LOG_TAG,"Query from DB: "+items.size()+", "+cal.getTime());
            Calendar yesterdayCal = Calendar.getInstance();
            yesterdayCal.setTime(mCurrPageCalendar.getTime());
            yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);
            // Records must end after noon of the previous day to appear at all; this is the
            // timeline's left edge.
            yesterdayCal.set(yesterdayCal.get(Calendar.YEAR),yesterdayCal.get(Calendar.MONTH),yesterdayCal.get(Calendar.DAY_OF_MONTH),12,0,0);
            String yesterdayDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(yesterdayCal.getTimeInMillis()), "dd MMM yyyy");

            Calendar todayCal = Calendar.getInstance();
            todayCal.setTime(mCurrPageCalendar.getTime());
            // Midnight at the start of the page date; records ending after it are coloured 1, and
            // in the previous-day branch only these go into toDisplay.
            todayCal.set(todayCal.get(Calendar.YEAR),todayCal.get(Calendar.MONTH),todayCal.get(Calendar.DAY_OF_MONTH),0,0,0);
            for(int i=0;i<items.size();i++){
                // The first 19 characters of the start date are taken as the ISO timestamp; the
                // start hour picks the first slot.
                String tempHour = GeneralUtil.getFormattedDateStringFromISODate(items.get(i).getStartDate().substring(0,19), "HH");
                int hour = Integer.parseInt(tempHour);
                int index1 = 0;
                int index2 = 0;

                String sleepDate = GeneralUtil.getFormattedDateStringFromISODate(items.get(i).getStartDate().substring(0,19), "dd MMM yyyy");
                Calendar sleepDateCal = Calendar.getInstance();
                // The end date decides whether a record falls inside the window and how it is
                // coloured, while the start date decides its slots.
                Date parsedDate = GeneralUtil.getParsedDate(items.get(i).getEndDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");
                sleepDateCal.setTime(parsedDate);
                String timeCheck = items.get(i).getStartDate();
                GeneralUtil.log(SleepSummaryFragment.class,"SleepSummary","sleepDate: "+sleepDate+", "+timeCheck);
                if(sleepDateCal.getTimeInMillis() > yesterdayCal.getTimeInMillis()){
                    // The start day is matched as a dd MMM yyyy string against the previous day;
                    // records starting on any other day take the else branch, which places them
                    // from hour plus 12.
                    if(sleepDate.compareTo(yesterdayDate)==0){
                        if(hour<12){
                            // For a start before noon the timeline begins at slot 0, and hours
                            // before noon are subtracted. Starting at 02:00 with duration 600
                            // gives index2 = 10 - 10 = 0, so only slot 0 is filled; with duration
                            // 300, index2 is -5 and no slot is filled.
                            index2 = Math.round(items.get(i).getDuration() / 60.0F) - (12-hour);
                        }else{
                            // For a start after noon: at 22:00 with duration 480, index1 = 10 and
                            // index2 = 8 + 10 = 18, so slots 10 to 18 are filled.
                            index1 = Math.abs(hour-12);
                            index2 = Math.round(items.get(i).getDuration() / 60.0F) + index1;
                        }

                        // The range is inclusive of index2, and the loop stops at slot 37 so long
                        // records past the right edge are cut off.
                        for(int j=index1;j<index2+1;j++){
                            if(j==37){
                                break;
                            }
                            SleepSummary eachItem = new SleepSummary();
                            if (sleepDateCal.getTimeInMillis() > todayCal.getTimeInMillis()) {
                                eachItem.setColorType(1);
                            } else {
                                eachItem.setColorType(0);
                            }
                            eachItem.setDuration(items.get(i).getDuration());
                            eachItem.setIndex(i);
                            summaryItems.set(j,eachItem);
                        }

                        // A record from the previous day is listed in the logs only if it ends
                        // after the page date's midnight.
                        if (sleepDateCal.getTimeInMillis() > todayCal.getTimeInMillis()) {
                            toDisplay.add(items.get(i));
                        }
                    }else{
                        // A record starting on the page date is offset by 12 slots. At 23:00 with
                        // duration 480, index1 = 35 and index2 = 43, so only slots 35 and 36 are
                        // filled before the cut-off.
                        index1 = hour+12;
                        index2 = index1+Math.round(items.get(i).getDuration() / 60.0F);

                        for(int j=index1;j<index2+1;j++){
                            if(j==37){
                                break;
                            }
                            SleepSummary eachItem = new SleepSummary();
                            eachItem.setColorType(1);
                            eachItem.setDuration(items.get(i).getDuration());
                            eachItem.setIndex(i);
                            summaryItems.set(j,eachItem);
                        }
                        // Records in this branch are always listed and always coloured 1.
                        toDisplay.add(items.get(i));
                    }
                }
            }
        }
        return summaryItems;
    }

    /**
     * Translates an index into twoDayPatternItems into an index into the subset of records ending
     * on or after the page date's midnight, then opens the sleep quality screen with that index.
     * Out-of-range or null entries do nothing.
     */
    public void goSleepPattern(int index) {
        if (twoDayPatternItems == null || twoDayPatternItems.size() == 0 || index >= twoDayPatternItems.size() || twoDayPatternItems.get(index) == null) {
            return;
        }
        GeneralUtil.log(SleepSummaryFragment.class, LOG_TAG, "Selected item: " + twoDayPatternItems.get(index).getStartDate());

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mCurrPageCalendar.getTimeInMillis());
        // Named yesterdayDate, but it holds midnight at the start of the page date, formatted in
        // the same yyyy-MM-dd'T'HH:mm:ss shape as the record timestamps.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        String yesterdayDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ss");
        SleepData mSelectedSleep = twoDayPatternItems.get(index);
        List<SleepData> temp = new ArrayList<>();
        for (SleepData data : twoDayPatternItems) {
            GeneralUtil.log(SleepQualityController.class, LOG_TAG, "check log: " + data.getStartDate() + ", " + data.getEndDate() + ", " + yesterdayDate);
            // A plain string comparison orders the times correctly only because both sides share
            // that fixed-width format; the end date is cut to 19 characters to match.
            if (data.getEndDate().substring(0, 19).compareTo(yesterdayDate) >= 0) {
                temp.add(data);
            }
        }
        // The selected record is found by equal start date. For records [A ending the day before,
        // B and C ending on the page date] and index 2, the subset is [B, C] and index becomes 1.
        // If no record matches, the original index is kept; if several match, the last one wins.
        for (int i = 0; i < temp.size(); i++) {
            if (mSelectedSleep.getStartDate().equals(temp.get(i).getStartDate())) {
                index = i;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("PATTERNINDEX", index);
        bundle.putLong(CURRDATE, mCurrPageCalendar.getTimeInMillis());
        bundle.putBoolean("FROMSLEEP",false);
        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new SleepQualityFragment(), SleepQualityFragment.LOG_TAG, false, bundle);
    }

    public void changeToYesterdayPageDate() {
        // Runs only while the left arrow is activated; moving back always re-enables the right
        // arrow.
        if (mBtnDateLeftArrow.isActivated()) {
            if (!mBtnDateRightArrow.isActivated()) {
                mBtnDateRightArrow.setActivated(true);
            }
            // The label comes from GeneralUtil.getYesterdayDateString applied to
            // mCurrPageCalendar, and each later step reads mCurrPageCalendar, so whatever day it
            // holds after that call is the one shown and queried.
            mLblDate.setText(GeneralUtil.validateDashboardDate(GeneralUtil.getYesterdayDateString(mCurrPageCalendar,getActivity()),getActivity()));
            if (mCurrPageCalendar.getTimeInMillis() < mTodayCalendar.getTimeInMillis()) {
                mBtnDateRightArrow.setActivated(true);
            }
            GeneralUtil.log(SleepSummaryFragment.class, LOG_TAG, "yesterday click");
            // Without local history for the day, a backward fetch is made when online, with its
            // result arriving in getRequiredDataSuccess; offline, or with data already stored, the
            // page is rebuilt from the database at once.
            boolean existDb = sleepSummaryController.hasHistorySleepData(mCurrPageCalendar);

            if (!existDb) {
                isNextRecordRequest = false;
                if (GeneralUtil.getInstance().isOnline(getContext())) {
                    sleepSummaryController.getRequiredSleepData(getActivity(), mCurrPageCalendar, false);
                } else {
                    refreshSomePageListDataFromDb();
                }
            } else {
                refreshSomePageListDataFromDb();
            }
        }
    }

    public void changeToTomorrowPageDate() {
        // The guard stops forward moves once the right arrow was deactivated on today's page.
        if (mBtnDateRightArrow.isActivated()) {
            mLblDate.setText(GeneralUtil.validateDashboardDate(GeneralUtil.getTomorrowDateString(mCurrPageCalendar,getActivity()),getActivity()));
            // After the move, reaching today turns the right arrow off again.
            if (mCurrPageCalendar.get(Calendar.DAY_OF_MONTH) == mTodayCalendar.get(Calendar.DAY_OF_MONTH) &&
                    mCurrPageCalendar.get(Calendar.MONTH) == mTodayCalendar.get(Calendar.MONTH) &&
                    mCurrPageCalendar.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR)) {
                mBtnDateRightArrow.setActivated(false);
            } else {
                mBtnDateRightArrow.setActivated(true);
            }

            // Uses the controller's forward check, and the fetch below passes true for the forward
            // direction.
            boolean existDb = sleepSummaryController.hasNextSleepData(mCurrPageCalendar);

            if (!existDb) {
                isNextRecordRequest = true;
                if (GeneralUtil.getInstance().isOnline(getContext())) {
                    sleepSummaryController.getRequiredSleepData(getActivity(), mCurrPageCalendar, true);
                } else {
                    refreshSomePageListDataFromDb();
                }

            } else {
                refreshSomePageListDataFromDb();
            }
            GeneralUtil.log(SleepSummaryFragment.class, LOG_TAG, "tomorrow click");

        }

    }

    /**
     * Rebuilds every data-driven part of the page from the database for mCurrPageCalendar: the
     * total label, both day columns, the timeline slots, the goal card and the logs list. This is
     * the common end point of navigation, fetch results, errors and deletes.
     */
    public void refreshSomePageListDataFromDb() {
        // Refreshes item first, because refreshSleepGoal below reads its sleep time.
        item = sleepSummaryController.getFitnessDataByDate(mCurrPageCalendar);
        if (mLblAverageValue != null)
            GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblAverageValue, sleepSummaryController.convertDurationLbl(item.getSleepTime().intValue()), 0.78F);

        if(GeneralUtil.isChineseLocale()){
            String[] list = null;
            String dateString = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "EEE",Locale.CHINESE);
            if(dateString.length() == 3){
                list = dateString.split(getString(R.string.week));
            }else { list = dateString.split(getString(R.string.week_short)); }
            mLblDayRight.setText(list[1]);
        }else {
            mLblDayRight.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "EEE").toUpperCase());
        }
        mLblDateRight.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "dd"));

        Calendar yesterdayCal = Calendar.getInstance();

        yesterdayCal.setTime(mCurrPageCalendar.getTime());
        yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);

        if(GeneralUtil.isChineseLocale()){

            String dateString = GeneralUtil.getFormattedDateStringFromServer(Long.toString(yesterdayCal.getTimeInMillis()), "EEE",Locale.CHINESE);
            String[] list = null;
            if(dateString.length() == 3){
                list = dateString.split(getString(R.string.week));
            }else { list = dateString.split(getString(R.string.week_short)); }
            mLblDayLeft.setText(list[1]);
        }else {
            mLblDayLeft.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(yesterdayCal.getTimeInMillis()), "EEE").toUpperCase());
        }

        mLblDateLeft.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(yesterdayCal.getTimeInMillis()), "dd"));

        Logger.info(SleepSummaryFragment.class,"refreshSomePageListDataFromDb: mCurrPageCalendar: "+mCurrPageCalendar);
        boolean existDb = sleepSummaryController.hasHistorySleepData(mCurrPageCalendar);

        // Both outcomes set the left arrow activated, so backward navigation stays open after any
        // refresh.
        if (!existDb) {
            mBtnDateLeftArrow.setActivated(true);
        } else {
            mBtnDateLeftArrow.setActivated(true);
        }

        isFront = false;
        twoDayPatternItems = sleepSummaryController.getTwoDaysSleepData(mCurrPageCalendar);

        // Recomputes toDisplay as a side effect, which refreshSleepLogsView relies on at the end
        // of this method.
        mSleepSummaryItemListCur = getTwoDaysSummaryData(mCurrPageCalendar);


        // Any exception while updating the timeline adapter is swallowed, so the goal and logs
        // below are still refreshed.
        try {
            mSleepSummaryListAdapter.setSleepSummaryItemList(mSleepSummaryItemListPrev, mSleepSummaryItemListCur);
            mSleepSummaryListAdapter.setParam(widthLeftGray, widthRightGray, isFront);
            mSleepSummaryListAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }

        refreshSleepGoal();
        refreshSleepLogsView();


    }
}
