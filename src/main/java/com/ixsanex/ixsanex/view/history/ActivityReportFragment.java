/*
 * Shows the report for one recorded workout: a heart-rate line chart coloured by zone with side
 * colour strips and average/max markers, a bar chart of time spent per zone, tiles for steps,
 * distance, calories and intensity minutes, three time-of-day labels under the chart, and a VO2max
 * card. onCreateView reads the arguments, builds the controller with its callbacks, binds views
 * and attaches listeners. onViewCreated and the arrow buttons either render from local heart-rate
 * data or ask the controller to fetch the day, and the fetch callbacks come back to the same
 * clearChart, initSetup and refreshData sequence. refreshData computes six zone thresholds from
 * userMaxHR before renderViewData reads them for bars, limit lines and strips, so that order must
 * be kept. The shared state is workoutData, workoutID, mSelectWorkoutDate, userMaxHR, rangesValue
 * and the static status labels.
 */
package com.ixsanex.ixsanex.view.history;

import ixsanex.app.base.model.tracker.AggWorkoutData;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.Vo2MaxData;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.UserGoalsType;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.IntensityMins.DialogIntensityMinsInfo;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.vo2max.Vo2MaxInfoFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnDrawListener;
import com.github.mikephil.charting.utils.Transformer;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ActivityReportFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = ActivityReportFragment.class.getSimpleName();


    private static final String TAG = "ActivityReportFragment";
    /**
     * Argument keys read by passingBundleData. The WORKOUT_ID value is the local workout ID, and
     * the WORKOUT_DATE value is a start timestamp of at least 19 characters.
     */
    public static final String WORKOUT_ID = "WORKOUT_ID";
    public static final String WORKOUT_DATE = "WORKOUT_DATE";
    /**
     * Selected workout start in the form yyyy-MM-ddTHH:mm:ss. Its first 10 characters are the day
     * used for day lookups and history navigation.
     */
    private String mSelectWorkoutDate;
    private LineChart lineChart;
    /**
     * relativeLayoutLine holds the vertical zone colour strips and the avg/max badges drawn beside
     * the chart. Both are cleared by clearChart before each render.
     */
    private RelativeLayout relativeLayoutLine, relativeLayoutLineChart;
    private LinearLayout linearLayoutSteps;
    private LinearLayout linearLayoutCalories;
    private LinearLayout linearLayoutIntensityMinutes;
    private LinearLayout linearLayoutDistance;
    private LinearLayout linearLayoutRange;
    /**
     * Holds the 31 tick marks drawn under the chart by addLines.
     */
    private LinearLayout linearLayoutLines;
    private TextView textViewTitle;
    private TextView textViewDate;
    private TextView textViewDuration;
    private ScrollView scrollView;
    private ImageView imageViewBack;
    private ImageView btnDateLeftArrow;
    private ImageView btnDateRightArrow;
    /**
     * Parent of the three time-of-day labels placed by addTimeTextView.
     */
    private RelativeLayout relativeLayoutTextViewLines;
    private TextView lblVo2MaxTitle, lblVo2MaxHeader, lblLastMeasured,
            lblFitnessAgeTitle, lblFitnessAgeValue, lblFitnessAgeDesc,
            lblVo2MaxUnit, lblLastMeasuredDate, lblVo2MaxValue, lblFitnessLevel;
    private ViewGroup vo2maxGroup, vo2maxGroupInner;
    private ConstraintLayout vo2maxCircularViewGroup;
    private RelativeLayout moreInfobtn;
    private TextView targetDuration;
    /**
     * Position of the selected day in mAggWorkoutDate, set in initSetup. It is -1 when the day is
     * not in the list, and it is only written to the logs here.
     */
    private int mCurrentSelectDateIndex;
    /**
     * Workout currently shown. Each navigation path and each fetch callback reassigns it before
     * the next render.
     */
    private WorkoutData workoutData;
    private ExpandableListView expandableReportChart;

    private List<Integer> integers;
    private List<HeartRateData> heartRateDatas, heartRateDatasOriginal;
    private List<WorkoutData> mWorkOutDataList = new ArrayList<>();
    private List<Integer> durations;
    private Calendar calendarStartTime;
    /**
     * Day strings of the aggregated workout records, reloaded from the controller in onViewCreated
     * and initSetup.
     */
    private List<String> mAggWorkoutDate = new ArrayList<>();
    private List<String> mWorkoutDates = new ArrayList<>();
    /**
     * Local ID of the shown workout. It becomes null when an arrow finds no workout in that
     * direction, and refreshData then skips heart-rate work and rendering.
     */
    private Integer workoutID;
    /**
     * Six zone lower bounds in bpm, filled by refreshData.onPreExecute from userMaxHR. Index i
     * lines up with status[i] and with controller.getRangeColor(i) wherever zones are drawn.
     */
    private Integer[] rangesValue = new Integer[6];
    /**
     * Highest and lowest workout IDs known to the controller, read in refreshData to enable or
     * disable the next and previous arrows.
     */
    private Float maxWorkoutID;
    private Float minWorkoutID;
    /**
     * Average and peak heart rate of the shown workout, set in renderLineChart. A value of 0 or
     * less hides the matching badge.
     */
    private int avgHr;
    private int maxHr;
    /**
     * The user's maximum heart rate for the shown workout, from the controller. It scales the
     * y-axis in initSetup and every zone threshold.
     */
    private int userMaxHR;
    /**
     * Product code of the device that recorded the workout. It selects the zone percentages and is
     * passed to the report adapter.
     */
    private String productCode;
    private ActivityReportAdapter activityReportAdapter;
    private ActivityReportController activityReportController;
    /**
     * Zone labels loaded from the workout_status array in both initView and initSetup.
     * renderViewData and renderLineChart index it 0 to 5 alongside rangesValue, so it needs at
     * least six entries. The arrow listeners collapse one list group per label.
     */
    private static String[] status;
    private HashMap<WORKOUT_STATUS, List<HeartRateData>> heartRateDatasMap;
    /**
     * Direction passed to retrieveRequireData: false when loading the current or an earlier day,
     * true when paging forward.
     */
    private Boolean isNext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_report_fragment, container, false);
        // Arguments are read first so that mSelectWorkoutDate and workoutID exist before
        // onViewCreated looks anything up. Views are bound before initOnClickListener attaches
        // listeners to them.
        passingBundleData();
        initializeController();
        initView(view);
        initOnClickListener();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads the aggregated day list up front. initSetup reloads it again on every render.
        mAggWorkoutDate = activityReportController.getAggWorkoutDates();

        if (activityReportController != null) {
            // Looks up the workout stored for the exact selected start timestamp, which may be
            // null if it has not been fetched yet.
            workoutData = activityReportController.getWorkoutData(mSelectWorkoutDate);

            String queryDate = mSelectWorkoutDate;
            Logger.info(ActivityReportFragment.class, "init: queryDate: " + queryDate);

            boolean hasLocalData = false;
            if (workoutData != null) {
                // userMaxHR is read for the selected workout whether its heart-rate data is
                // already filtered or still raw.
                hasLocalData = activityReportController.checkWorkoutIDInFilterHr(Integer.valueOf(workoutData.getLocalID()));
                if (!hasLocalData) {
                    // Check in the HR Data
                    hasLocalData = activityReportController.checkWorkoutIDInHr(Integer.valueOf(workoutData.getLocalID()));
                }
                userMaxHR = activityReportController.getUserMaxHR(workoutData) ;
            }
            // Local heart-rate data for a known workout is rendered at once: clearChart removes
            // earlier views, initSetup configures the chart axes, and refreshData computes
            // thresholds and draws everything.
            if (hasLocalData && workoutData != null) {
                if (workoutData != null) {
                    Logger.info(ActivityReportFragment.class, "onClick: -------------<data available>");
                    showLoadingIndicatorActivity(getActivity());

                    clearChart();
                    initSetup();
                    new refreshData().execute();
                } else {
                    clearChart();
                }
            } else {
                // No local data: request it for the selected day
                Calendar calendar = Calendar.getInstance();
                // Without local data, the day (the first 10 characters of the timestamp) is parsed
                // and handed to the controller to fetch. The result arrives in
                // getRequiredDataSuccess, showNoMoreData or showErrorDialog below.
                calendar.setTime(GeneralUtil.getParsedDate(mSelectWorkoutDate.substring(0, 10), "yyyy-MM-dd"));
                isNext = false;
                activityReportController.retrieveRequireData(getActivity(), calendar, isNext);
            }

        }
    }


    private void passingBundleData() {
        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent.
            workoutID = getArguments().getInt(WORKOUT_ID);
            String queryID = String.valueOf(workoutID);
            Logger.info(ActivityReportFragment.class, "init: after passing workout id: " + queryID);
            // Keeps the yyyy-MM-ddTHH:mm:ss part and drops any trailing fraction or zone suffix,
            // so later equality lookups compare the same 19-character form. A string shorter than
            // 19 characters throws here.
            mSelectWorkoutDate = getArguments().getString(WORKOUT_DATE).substring(0, 19);
            String queryDate = mSelectWorkoutDate;
            Logger.info(ActivityReportFragment.class, "passingBundleData: selected date: " + queryDate);
        }
    }

    private void initOnClickListener() {
        btnDateLeftArrow.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {

                int queryIndex = ActivityReportFragment.this.mCurrentSelectDateIndex;
                String queryID = String.valueOf(ActivityReportFragment.this.workoutID);
                String queryDate = ActivityReportFragment.this.mSelectWorkoutDate;

                Logger.info(ActivityReportFragment.class, "onClick: decrease index: " +
                        queryIndex + ", workoutID: " + queryID + ", queryDate: " + queryDate);

                if (activityReportController != null) {
                    // Asks the controller for the workout recorded before the current timestamp,
                    // or null if none is stored locally.
                    workoutData = activityReportController.getPrevWorkoutData(mSelectWorkoutDate);
                    boolean hasData = false;

                    // Previous Workout Data
                    if (workoutData != null) {
                        // The new ID and timestamp are adopted before the lookups below, because
                        // both the heart-rate checks and the past-day query key off them.
                        workoutID = Integer.parseInt(workoutData.getLocalID());
                        mSelectWorkoutDate = workoutData.getStartDate().substring(0, 19);
                        String workoutDate = workoutData.getStartDate();

                        Logger.info(ActivityReportFragment.class, "onClick: workoutDate: " + workoutDate);

                        hasData = activityReportController.checkWorkoutIDInFilterHr(Integer.valueOf(workoutID));
                        if (!hasData) {
                            // Check in the HR Data
                            hasData = activityReportController.checkWorkoutIDInHr(Integer.valueOf(workoutID));
                        }
                        userMaxHR = activityReportController.getUserMaxHR(workoutData) ;
                    } else {
                        // With no earlier workout, workoutID is cleared so refreshData will not
                        // render stale heart-rate data.
                        workoutID = null;
                    }

                    // Check past data
                    AggWorkoutData prevAggWorkoutData = activityReportController.hasPastWorkoutData(mSelectWorkoutDate);

                    // Fetches from the server in three cases: the found workout has no filtered or
                    // raw heart-rate data; no workout was found but an earlier aggregate day
                    // exists; or that earlier day's date differs from the found workout's day.
                    // Because hasData stays false when no previous workout exists, a miss in
                    // either direction falls into the fetch branch.
                    if ((!hasData || (workoutData == null &&  prevAggWorkoutData != null)) ||
                            (workoutData != null && prevAggWorkoutData != null && !prevAggWorkoutData.getStartDate().equalsIgnoreCase(workoutData.getStartDate().substring(0, 10)))) {

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(GeneralUtil.getParsedDate(mSelectWorkoutDate, "yyyy-MM-dd"));
                        // isNext false asks the controller to load going backward from the parsed
                        // day.
                        isNext = false;
                        activityReportController.retrieveRequireData(getActivity(), calendar, isNext);
                    } else {
                        // Local data is complete here, so the report redraws directly without a
                        // network call.
                        if (workoutData != null) {
                            Logger.info(ActivityReportFragment.class, "onClick: -------------<data available>");
                            showLoadingIndicatorActivity(getActivity());

                            clearChart();
                            initSetup();
                            new refreshData().execute();
                        } else {
                            clearChart();
                        }
                    }
                }

                // collapse all
                for (int i = 0; i < status.length; i++) {
                    expandableReportChart.collapseGroup(i);
                }
            }
        });
        btnDateRightArrow.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {

                int queryIndex = ActivityReportFragment.this.mCurrentSelectDateIndex;
                String queryDate = ActivityReportFragment.this.mSelectWorkoutDate;

                Logger.info(ActivityReportFragment.class, "onClick: increase index: " +
                        queryIndex + ", date: " + queryDate);

                if (activityReportController != null) {
                    // Workout recorded after the current timestamp, or null when none is stored
                    // locally.
                    workoutData = activityReportController.getNextWorkoutData(mSelectWorkoutDate);
                    boolean hasData = false;

                    // Next Workout Data
                    if (workoutData != null) {
                        workoutID = Integer.parseInt(workoutData.getLocalID());
                        mSelectWorkoutDate = workoutData.getStartDate().substring(0, 19);
                        String workoutDate = workoutData.getStartDate();

                        Logger.info(ActivityReportFragment.class, "onClick: workoutDate: " + workoutDate);

                        // Same filtered-then-raw heart-rate check as the left arrow, keyed by the
                        // next workout's local ID.
                        hasData = activityReportController.checkWorkoutIDInFilterHr(Integer.valueOf(workoutData.getLocalID()));
                        if (!hasData) {
                            // Check in the HR Data
                            hasData = activityReportController.checkWorkoutIDInHr(Integer.valueOf(workoutData.getLocalID()));
                        }
                        userMaxHR = activityReportController.getUserMaxHR(workoutData);
                    } else {
                        workoutID = null;
                    }

                    // Check future data
                    AggWorkoutData nextAggWorkoutData = activityReportController.hasNextWorkoutData(mSelectWorkoutDate);

                    // Unlike the left arrow, missing local heart-rate data alone does not trigger
                    // a fetch. A fetch happens only when no next workout exists but a later
                    // aggregate day does, or when the later aggregate day's date differs from the
                    // found workout's day.
                    if ((!hasData && workoutData == null && nextAggWorkoutData != null)
                            || (workoutData != null && nextAggWorkoutData != null && !nextAggWorkoutData.getStartDate().equalsIgnoreCase(workoutData.getStartDate().substring(0, 10)))) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(GeneralUtil.getParsedDate(mSelectWorkoutDate, "yyyy-MM-dd"));
                        // isNext true asks the controller to load forward from the parsed day.
                        isNext = true;
                        activityReportController.retrieveRequireData(getActivity(), calendar, isNext);
                    } else {
                        if (workoutData != null) {
                            showLoadingIndicatorActivity(getActivity());

                            clearChart();
                            initSetup();
                            new refreshData().execute();
                        } else {
                            clearChart();
                        }
                    }
                }

                // collapse all
                for (int i = 0; i < status.length; i++) {
                    expandableReportChart.collapseGroup(i);
                }
            }
        });


        // Opens the VO2max info screen with the user's age, computed from the workout's day, and
        // the cached user's gender. It reads workoutData directly, so a workout must already be
        // loaded when it is tapped.
        moreInfobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putInt("USER_AGE", GeneralUtil.getInstance().getAgeFromRecord(workoutData.getStartDate().substring(0, 10)));
                bundle.putString("USER_GENDER", IxsanexCache.getInstance().getIxsanexUser().getGender());

                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new Vo2MaxInfoFragment(), Vo2MaxInfoFragment.TAG_LOG, false, bundle);
            }
        });

        // Opens VO2max history for the workout's day. If activateMenu returns true, the content
        // frame is replaced with a new HistoryFragment. Otherwise two back-stack entries are
        // popped and an existing HistoryFragment found by its tag is refreshed to the same day and
        // type.
        vo2maxGroupInner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (workoutData != null) {
                    if (getActivity() != null) {
                        if (((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.History)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("HISTORY_TYPE_KEY", UserGoalsType.VO2MAX.ordinal());
                            bundle.putString("HISTORY_DATE", workoutData.getStartDate().substring(0, 10));

                            HistoryFragment historyFragment = new HistoryFragment();
                            ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, historyFragment, "HISTORY_FRAGMENT", bundle);
                        } else {
                            popBackStack();
                            popBackStack();

                            Fragment fragment = getFragmentManager().findFragmentByTag("HISTORY_FRAGMENT");
                            if (fragment instanceof HistoryFragment) {
                                HistoryFragment historyFragment = (HistoryFragment) fragment;
                                historyFragment.refreshHistoryChart(workoutData.getStartDate().substring(0, 10), UserGoalsType.VO2MAX.ordinal());
                            }
                        }
                    }
                }
            }
        });
    }

    private void initializeController() {
        // An anonymous subclass of the controller routes its results back into this fragment. Each
        // override calls super first, then updates the UI only while the fragment is still
        // attached to an activity.
        activityReportController = new ActivityReportController(getContext()) {
            @Override
            public void onNetworkFailed() {
                super.onNetworkFailed();
                // On network failure the fragment only shows the no-network dialog and leaves the
                // current chart in place.
                showNoNetworkDialog(getActivity());
            }

            @Override
            public void showNoMoreData(final String displayDate) {
                super.showNoMoreData(displayDate);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // No more data to fetch: it reloads the workout stored for the current
                            // timestamp, takes its ID and max heart rate, then redraws on the UI
                            // thread.
                            workoutData = activityReportController.getWorkoutData(mSelectWorkoutDate);
                            workoutID = Integer.parseInt(workoutData.getLocalID());
                            userMaxHR = activityReportController.getUserMaxHR(workoutData);

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clearChart();
                                    initSetup();
                                    new refreshData().execute();
                                }
                            });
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
                    // On an expired session, a one-button dialog is shown, and tapping it logs the
                    // user out before dismissing.
                    showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_session_expired_title),
                            getString(R.string.dialog_session_expired_content), getString(R.string.ok), new DialogSingleButtonListener() {
                                @Override
                                public void onButtonClicked(DialogInterface dialog) {
                                    GeneralUtil.getInstance().doLogOut(getActivity());
                                    dialog.dismiss();
                                }
                            });
                }
            }

            @Override
            public void getRequiredDataSuccess(final GeneralResponse getReturnedData) {
                super.getRequiredDataSuccess(getReturnedData);
                if (getActivity() != null) {
                    Logger.info(ActivityReportFragment.class, "getRequiredDataSuccess: -----------< refresh data >----------");

                    // The loading indicator is hidden 500 ms later on the main looper rather than
                    // at once, while the redraw below starts.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                        }
                    }, 500);

                    String queryIndex = String.valueOf(mCurrentSelectDateIndex);
                    String queryDate = mSelectWorkoutDate;
                    Logger.info(ActivityReportFragment.class, "getRequiredDataSuccess: mCurrentSelectDateIndex: " +
                            queryIndex + ", selected date: " + queryDate);

                    // After the fetch, the workout is looked up again by the selected timestamp
                    // and its ID parsed from the local ID string. A missing workout or a
                    // non-numeric ID would throw here.
                    workoutData = activityReportController.getWorkoutData(mSelectWorkoutDate);
                    workoutID = Integer.parseInt(workoutData.getLocalID());
                    userMaxHR = activityReportController.getUserMaxHR(workoutData);

                    String queryData = new Gson().toJson(workoutData);
                    int queryMaxHR = userMaxHR;
                    Logger.info(ActivityReportFragment.class, "getRequiredDataSuccess: workoutData: " +
                            queryData + "; userMaxHR: " + queryMaxHR);

                    // Redraws with the same clear, setup and refresh sequence used by the other
                    // paths.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearChart();
                            initSetup();
                            new refreshData().execute();
                        }
                    });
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
            public void showErrorDialog(ErrorInfo error, String errorMessage, DialogSingleButtonListener callback) {
                // On error, the indicator is hidden after 500 ms and the chart is cleared and
                // refreshed with the existing state, so workoutID and workoutData are not
                // reloaded. The error dialog then shows with the caller's callback.
                super.showErrorDialog(error, errorMessage, callback);

                if (getActivity() != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                        }
                    }, 500);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearChart();
                            new refreshData().execute();
                        }
                    });

                    showSingleButtonBasicDialog(getActivity(), error, errorMessage, false, callback);
                }
            }
        };
    }

    /**
     * Exposes the controller, which is created in onCreateView and is null before that call.
     */
    public ActivityReportController getController() {
        return activityReportController;
    }

    /**
     * Fills one stat tile: its icon, its value text and a unit string resource. Only when isStep
     * is true does the tile show an info button opening the intensity-minutes dialog;
     * renderViewData passes true for the intensity tile alone.
     */
    private void setLinearLayoutView(LinearLayout linearLayoutImage, int imageViewSrc, String lblItemValue, int lblItemType, boolean isStep) {
        ImageView imageViewContent = linearLayoutImage.findViewById(R.id.imageViewContent);
        ImageView imageInfoButton = linearLayoutImage.findViewById(R.id.imageInfoButton);
        TextView textViewValue = linearLayoutImage.findViewById(R.id.lblItemValue);
        TextView textViewType = linearLayoutImage.findViewById(R.id.lblItemUnit);

        GeneralUtil.setImageDrawable(getActivity(), imageViewSrc, imageViewContent);
        textViewValue.setText(lblItemValue);
        textViewType.setText(lblItemType);

        if (isStep) {
            imageInfoButton.setVisibility(View.VISIBLE);
            imageInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogIntensityMinsInfo intensityMinsFragment = new DialogIntensityMinsInfo();

                    if ((getActivity().getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_INTENSITY_MINS_INFO")) != null) {
                        intensityMinsFragment.dismiss();
                    }

                    // The dialog is shown under a fixed tag so the lookup above can find an
                    // instance already on screen.
                    intensityMinsFragment.show(getActivity().getSupportFragmentManager(), "TAG_DIALOG_INTENSITY_MINS_INFO");

                }
            });
        } else {
            imageInfoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a tile that carries two value/unit pairs with one icon.
     */
    private void setLinearLayoutView1(LinearLayout linearLayoutHrandAvg, int imageViewSrc, String lblItemValue1, int lblItemType1, String lblItemValue2, int lblItemType2) {
        ImageView imageViewContent = linearLayoutHrandAvg.findViewById(R.id.imageViewContent);

        TextView lblItemValueHR = linearLayoutHrandAvg.findViewById(R.id.lblItemValue1);
        TextView lblItemUnitKmCal = linearLayoutHrandAvg.findViewById(R.id.lblItemUnit1);
        TextView lblItemValueAvg = linearLayoutHrandAvg.findViewById(R.id.lblItemValue2);
        TextView lblItemUnitAvg = linearLayoutHrandAvg.findViewById(R.id.lblItemUnit2);

        GeneralUtil.setImageDrawable(getActivity(), imageViewSrc, imageViewContent);
        lblItemValueHR.setText(lblItemValue1);
        lblItemUnitKmCal.setText(lblItemType1);
        lblItemValueAvg.setText(lblItemValue2);
        lblItemUnitAvg.setText(lblItemType2);
    }

    /**
     * Sets the three time labels under the chart. It runs only once the labels are attached and a
     * start time and workout exist.
     */
    private void setTimeIntervalValue() {
        if (relativeLayoutTextViewLines.getChildCount() > 0 && calendarStartTime != null && workoutData != null) {

            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            Calendar calendar3 = Calendar.getInstance();

            //Duration is divided by 6, 6 parts of the time interval
            int seconds = workoutData.getDuration() / 6;

            // Get start date of workout
            calendar1.setTime(calendarStartTime.getTime());
            // Labels sit at 1/6, 3/6 and 5/6 of the workout. For a 3600-second workout, seconds =
            // 600 and the offsets are 600, 1800 and 3000 seconds, i.e. 10, 30 and 50 minutes after
            // the start. Integer division drops any remainder, so 3605 seconds still gives 600.
            calendar1.add(Calendar.SECOND, seconds);

            calendar2.setTime(calendarStartTime.getTime());
            calendar2.add(Calendar.SECOND, seconds * 3);

            calendar3.setTime(calendarStartTime.getTime());
            calendar3.add(Calendar.SECOND, seconds * 5);

            // The labels are inflated lazily in addTimeTextView. Until that has run there is
            // nothing to write to.
            if (textViewLeft == null
                    || textViewCenter == null
                    || textViewRight == null) {
                return;
            }

            // Time format 1 selects a 24-hour clock. Any other value selects 12-hour: the Chinese
            // locale puts the AM/PM marker first (ahh:mm), while others put it after the time
            // (hh:mm aaa).
            if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 1) {
                textViewLeft.setText(GeneralUtil.getFormattedDate(calendar1.getTime(), "HH:mm"));
                textViewCenter.setText(GeneralUtil.getFormattedDate(calendar2.getTime(), "HH:mm"));
                textViewRight.setText(GeneralUtil.getFormattedDate(calendar3.getTime(), "HH:mm"));
            } else {
                // Date 12H Clock Format  - Chinese
                if (GeneralUtil.isChineseLocale()) {
                    textViewLeft.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar1.getTimeInMillis()), "ahh:mm", Locale.CHINESE));
                    textViewCenter.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar2.getTimeInMillis()), "ahh:mm", Locale.CHINESE));
                    textViewRight.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar3.getTimeInMillis()), "ahh:mm", Locale.CHINESE));
                }
                // Date 12H Clock Format  - Others
                else {
                    textViewLeft.setText(GeneralUtil.getFormattedDate(calendar1.getTime(), "hh:mm aaa"));
                    textViewCenter.setText(GeneralUtil.getFormattedDate(calendar2.getTime(), "hh:mm aaa"));
                    textViewRight.setText(GeneralUtil.getFormattedDate(calendar3.getTime(), "hh:mm aaa"));
                }
            }
        }
    }

    /**
     * Inflated once and reused across renders. addTimeTextView detaches them from their old parent
     * before adding them again.
     */
    private TextView textViewLeft, textViewCenter, textViewRight;

    /**
     * Adds one zone bar. percent is the zone's share of total zone time and becomes the label.
     * percentChart is the zone's time relative to the longest zone and sets the bar height, so the
     * longest zone's bar fills the available height.
     */
    private void setupRelativeLayoutRangeChart(float percent, int rangeColorID, String strType, float percentChart) {
        // The pattern #.# rounds to one decimal place and drops a trailing .0, so 12.345 gives
        // "12.3%" and 50.0 gives "50%".
        String finalPercent = MessageFormat.format("{0,number,#.#}%", percent);
        Logger.info(ActivityReportFragment.class, "setupRelativeLayoutRangeChart: " + finalPercent);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PercentRelativeLayout view = (PercentRelativeLayout) inflater.inflate(R.layout.activity_report_bar_chart_item, null);
        RelativeLayout relativeLayoutChartBar = view.findViewById(R.id.relativeLayoutChartBar);
        TextView textViewPercentage = relativeLayoutChartBar.findViewById(R.id.textViewPercentage);
        View viewChart = relativeLayoutChartBar.findViewById(R.id.viewChart);
        TextView textViewWorkoutStatus = view.findViewById(R.id.textViewStatus);

        // An unspecified measure gives the bar's natural size before it is attached.
        relativeLayoutChartBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        GeneralUtil.setBackgroundColor(getActivity(), rangeColorID, viewChart);
        textViewPercentage.setText(MessageFormat.format("{0,number,#.#}%", percent));

        textViewWorkoutStatus.setText(strType);

        viewChart.requestLayout();

        // Weight 1 with MATCH_PARENT makes the six bars share the row width equally, with 10dp
        // side margins each.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        layoutParams.setMargins((int) GeneralUtil.convertDpToPixel(10, getActivity()), 0, (int) GeneralUtil.convertDpToPixel(10, getActivity()), 0);
        view.setLayoutParams(layoutParams);
        // Runs after layout, when real heights are known. Bar height = (container height − label
        // height) × percentChart / 100, and the label takes the rest so it sits above the bar. For
        // a 200 px container, a 40 px label and percentChart 50: bar = 80 px, label = 120 px.
        view.post(new Runnable() {
            @Override
            public void run() {
                int textViewHeight = textViewPercentage.getHeight();
                viewChart.getLayoutParams().height = (int) ((relativeLayoutChartBar.getHeight() - textViewHeight * 1f) * percentChart / 100);
                textViewPercentage.getLayoutParams().height = relativeLayoutChartBar.getHeight() - viewChart.getLayoutParams().height;
                viewChart.requestLayout();

            }
        });

        linearLayoutRange.addView(view);
        linearLayoutRange.requestLayout();
    }

    /**
     * Fills every view for workoutData. The whole body runs inside a try, so any exception is only
     * logged and leaves the views as far as they got.
     */
    private void renderViewData() {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Parses the 19-character start timestamp. The same instant seeds both the start
                // calendar and the end calendar.
                Date d = GeneralUtil.getParsedDate(workoutData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");

                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.setTime(d);

                // calendarStartTime is shared with setTimeIntervalValue, which offsets the three
                // labels from it.
                calendarStartTime = Calendar.getInstance();
                calendarStartTime.setTime(d);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String pageDate = sdf.format(calendarStartTime.getTime());
                Logger.info(ActivityReportFragment.class, "renderViewData: pagedate: " + pageDate);

                // End time = start + duration in seconds. It is the right-hand time in the date
                // header.
                calendarEnd.add(Calendar.SECOND, workoutData.getDuration());

                addTimeTextView();

                // Chinese locale
                if (GeneralUtil.isChineseLocale()) {
                    if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 1) {
                        textViewDate.setText(MessageFormat.format(
                                "{0} - {1}",
                                GeneralUtil.convertDateFormatChinese(workoutData.getStartDate().substring(0, 19),
                                        "yyyy-MM-dd'T'HH:mm:ss",
                                        "yyyy" + getActivity().getString(R.string.year) + "MMMdd"
                                                + getActivity().getString(R.string.day) + ", HH:mm", Locale.CHINESE),
                                GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarEnd.getTimeInMillis()), "HH:mm", Locale.CHINESE)));
                    }
                    // Date 12H Clock Format  - Chinese
                    else {
                        textViewDate.setText(MessageFormat.format(
                                "{0} - {1}",
                                GeneralUtil.convertDateFormatChinese(workoutData.getStartDate().substring(0, 19),
                                        "yyyy-MM-dd'T'HH:mm:ss",
                                        "yyyy" + getActivity().getString(R.string.year) + "MMMdd"
                                                + getActivity().getString(R.string.day) + ", ahh:mm", Locale.CHINESE),
                                GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendarEnd.getTimeInMillis()), "ahh:mm", Locale.CHINESE)));
                    }
                }
                // Other locales
                else {
                    if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 1) {
                        textViewDate.setText(MessageFormat.format(
                                "{0} - {1}",
                                GeneralUtil.getFormattedDate(d, "dd MMM yyyy, HH:mm"),
                                GeneralUtil.getFormattedDate(calendarEnd.getTime(), "HH:mm")));
                    }
                    // Date 12H Clock Format  - Others
                    else {
                        textViewDate.setText(MessageFormat.format(
                                "{0} - {1}",
                                GeneralUtil.getFormattedDate(d, "dd MMM yyyy, hh:mm aaa"),
                                GeneralUtil.getFormattedDate(calendarEnd.getTime(), "hh:mm aaa")));
                    }
                }

                setLinearLayoutView(linearLayoutSteps, R.drawable.activity_steps, String.valueOf(workoutData.getSteps()), R.string.dashboard_item_steps, false);
                if (GeneralUtil.isMetricLength()) {
                    // Metric distance shows two decimals with grouping, e.g. 1234.5 gives
                    // "1,234.50". The imperial branch converts kilometres to miles first.
                    setLinearLayoutView(linearLayoutDistance, R.drawable.activity_distance, String.format("%,.2f", workoutData.getDistance()), R.string.dashboard_item_distance_metric, false);
                } else {
                    // IMPERIAL unit
                    setLinearLayoutView(linearLayoutDistance, R.drawable.activity_distance, String.format("%,.2f", GeneralUtil.convertKmToMile(workoutData.getDistance())), R.string.dashboard_item_distance_imperial, false);
                }

                setLinearLayoutView(linearLayoutCalories, R.drawable.activity_calories, String.valueOf(workoutData.getCalories()), R.string.dashboard_item_calories, false);

                // Intensity minutes come from the controller rather than a field of workoutData.
                // This is the only tile with its info button enabled.
                int intensityMinutes = activityReportController.getIntensityMins(workoutData);
                setLinearLayoutView(linearLayoutIntensityMinutes, R.drawable.activity_intensitymins, String.valueOf(intensityMinutes), R.string.dashboard_item_active_time_mins, true);

                durations = new ArrayList<>();
                int totalDurationByTarget = 0;
                // Seconds spent in each zone for this workout. The loop copies them into durations
                // and sums them into the target-zone total shown in parentheses.
                List<Integer> durationIntervalByZone = activityReportController.getIntervalDurationOfZone(workoutID);
                for (int duration : durationIntervalByZone) {
                    totalDurationByTarget += duration;
                    durations.add(duration);
                }
                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), targetDuration,
                        "(" + GeneralUtil.getInstance().formatActiveTypeBySeconds(getActivity(), totalDurationByTarget) + " )", 0.78f);
                GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), textViewDuration,
                        GeneralUtil.getInstance().convertDurationTime(getActivity(), workoutData.getDuration()), 0.78f);

                // The longest zone time. It scales the bars so the tallest one is 100.
                int durationMax = 0;
                if (durations.size() > 0) {
                    durationMax = Collections.max(durations);
                }

                // Draws one bar per threshold. The loop reads durations.get(i) for i up to 5, so
                // the controller's list needs at least six entries. Example: durations [60, 120,
                // 300, 600, 120, 0] give total 1200 and max 600; index 3 shows 50% with a full
                // bar, index 2 shows 25% with a half bar, and index 5 shows 0%. A zero total or
                // zero max keeps both values at 0.
                if (durations.size() > 0) {
                    for (int i = 0; i < rangesValue.length; i++) {
                        float percentage = 0f;
                        float percentageChart = 0f;

                        if (totalDurationByTarget > 0) {
                            percentage = (float) durations.get(i) / (float) totalDurationByTarget * 100;
                        }

                        int rangeColorID = activityReportController.getRangeColor(i);

                        String workoutStatus = status[i];

                        if (durationMax > 0) {
                            percentageChart = (float) durations.get(i) / (float) durationMax * 100;
                        }

                        setupRelativeLayoutRangeChart(percentage, rangeColorID, workoutStatus, percentageChart);
                    }
                }

                // Builds the heart-rate line and, through renderLineChart, the limit lines the
                // delayed strip drawing below depends on.
                generateData();


                // After 100 ms the chart has a transformer to turn bpm into pixels.
                // renderLineChart adds two limit lines per threshold, so threshold i sits at index
                // i*2, and the average and max lines follow at 12 and 13.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (getActivity() == null) {
                            return;
                        }

                        // Without limit lines (no heart-rate list was charted), no strips or
                        // badges are drawn.
                        if (lineChart.getAxisLeft().getLimitLines() == null ||
                                lineChart.getAxisLeft().getLimitLines().size() <= 0) {
                            relativeLayoutLine.removeAllViews();
                            return;
                        }

                        int j = 0;
                        // Strips 0 to 4 each span from threshold i to threshold i+1, coloured with
                        // getRangeColor(i). With userMaxHR 200 the thresholds are 40, 100, 120,
                        // 140, 160 and 180, so strip 0 covers 40 to 100 bpm and strip 4 covers 160
                        // to 180 bpm.
                        for (int i = 0; i < 5; i++) {
                            View line = new View(getActivity());
                            Transformer transformer = lineChart.getTransformer(YAxis.AxisDependency.LEFT);
                            float y1 = (float) transformer.getPixelForValues(lineChart.getX(), lineChart.getAxisLeft().getLimitLines().get(i * 2).getLimit()).y;
                            float y2 = (float) transformer.getPixelForValues(lineChart.getX(), lineChart.getAxisLeft().getLimitLines().get(i * 2 + 2).getLimit()).y;
                            float height = y1 - y2;
                            // Strips are 7dp wide, the same width as the chart's left viewport
                            // offset set in initSetup, so they fill that margin.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) GeneralUtil.convertDpToPixel(7, getActivity()), (int) height);
                            line.setBackgroundColor(GeneralUtil.getColor(activityReportController.getRangeColor(j), getActivity()));
                            j++;
                            line.setLayoutParams(layoutParams);
                            line.requestLayout();
                            {
                                line.setY(y2);
                            }
                            relativeLayoutLine.addView(line);
                        }

                        // Top zone: from the top of the chart down to the highest range line
                        View line = new View(getActivity());

                        Transformer transformer = lineChart.getTransformer(YAxis.AxisDependency.LEFT);
                        float height = (float) transformer.getPixelForValues(lineChart.getX(), lineChart.getAxisLeft().getLimitLines().get(11).getLimit()).y;
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) GeneralUtil.convertDpToPixel(7, getActivity()), (int) height);
                        line.setBackgroundColor(GeneralUtil.getColor(activityReportController.getRangeColor(j), getActivity()));
                        line.setLayoutParams(layoutParams);
                        line.requestLayout();
                        {
                            line.setY(0f);
                        }
                        relativeLayoutLine.addView(line);

                        if (avgHr > 0) {
                            relativeLayoutLine.addView(createLineAvgOrMaX(avgHr, 12, R.color.rainbow_color_grey_separator_avg));
                        }

                        if (maxHr > 0) {
                            relativeLayoutLine.addView(createLineAvgOrMaX(maxHr, 13, R.color.rainbow_color_grey_separator_max));
                        }

                        relativeLayoutLine.requestLayout();
                    }
                }, 100);


                // The chart is invalidated now and again after its next layout pass, so it redraws
                // with the final view size.
                lineChart.invalidate();
                lineChart.requestLayout();

                lineChart.post(new Runnable() {
                    @Override
                    public void run() {
                        lineChart.invalidate();
                        lineChart.requestLayout();
                    }
                });

                // The adapter is built once, with the status labels and rangesValue wrapped by
                // Arrays.asList. That list is backed by the array, so thresholds recomputed later
                // in onPreExecute show through it. Later workouts only update the adapter's ID and
                // product code.
                if (activityReportAdapter == null) {
                    activityReportAdapter = new ActivityReportAdapter(getActivity(), Arrays.asList(status), Arrays.asList(rangesValue), this, workoutID, userMaxHR, productCode);
                    expandableReportChart.setAdapter(activityReportAdapter);
                } else {
                    activityReportAdapter.updateWorkoutID(workoutID, productCode);
                }

                expandableReportChart.setFocusable(false);
                // Starts at a fixed 385dp; group clicks then recompute the height through
                // setListViewHeight.
                expandableReportChart.getLayoutParams().height = (int) GeneralUtil.convertDpToPixel(385f, getActivity());

                if (lineChart.getData() != null) {
                    lineChart.getData().setHighlightEnabled(false);
                }

                // The height is computed before the list toggles the group. Returning false lets
                // the list perform the expand or collapse itself.
                expandableReportChart.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        setListViewHeight(parent, groupPosition);
                        return false;
                    }
                });

                initVo2Max();
            }
        } catch (Exception exception) {
            Logger.info(ActivityReportFragment.class, "some exception");
        }
    }

    /**
     * Clears chart values and limit lines only when the chart has data, then removes every view
     * added around it: bars, strips, time labels and ticks. Without this, each render would stack
     * new views on the old ones.
     */
    private void clearChart() {
        Logger.info(ActivityReportFragment.class, "clear chart");
        if (lineChart == null || lineChart.isEmpty()) {
            // no data
        } else {
            lineChart.clearValues();
            lineChart.getAxisLeft().removeAllLimitLines();
        }

        linearLayoutRange.removeAllViews();
        relativeLayoutLine.removeAllViews();
        relativeLayoutTextViewLines.removeAllViews();
        linearLayoutLines.removeAllViews();
    }

    private void addLines() {
        // Posted so the row has its laid-out width. Spacing = (width − 30 × 1dp) / 30. At density
        // 1 with a 330 px row, spacing is 10 px and tick i is placed at x = 10i.
        linearLayoutLines.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                float totalWidthLine = (float) linearLayoutLines.getWidth() - GeneralUtil.convertDpToPixel(1, getActivity()) * 30;
                float spaceLine = totalWidthLine / 30;


                // 31 ticks for x positions 0 to 30, matching the chart's x-axis range. Every fifth
                // tick is taller (10dp) and wider (1.5dp) than the others (5dp by 1dp).
                for (int i = 0; i <= 30; i++) {
                    View lineView;
                    LinearLayout.LayoutParams layoutParams;
                    float heightOfLine;
                    float dp;
                    if (i % 5 == 0) {
                        heightOfLine = GeneralUtil.convertDpToPixel(10, getActivity());
                        dp = 1.5f;
                        lineView = getActivity().getLayoutInflater().inflate(R.layout.activity_history_item_type_5, null);
                        layoutParams = new LinearLayout.LayoutParams((int) GeneralUtil.convertDpToPixel(dp, getActivity()), (int) heightOfLine);
                    } else {
                        heightOfLine = GeneralUtil.convertDpToPixel(5, getActivity());
                        dp = 1f;
                        lineView = getActivity().getLayoutInflater().inflate(R.layout.activity_history_item_type_3, null);
                        layoutParams = new LinearLayout.LayoutParams((int) GeneralUtil.convertDpToPixel(dp, getActivity()), (int) heightOfLine);
                    }
                    lineView.setLayoutParams(layoutParams);

                    lineView.setX(i * spaceLine);
                    linearLayoutLines.addView(lineView);
                }
            }
        });
    }

    /**
     * Inflates the three time labels on first use and keeps them.
     */
    private void addTimeTextView() {
        if (getActivity() != null) {
            if (textViewLeft == null) {
                textViewLeft = (TextView) getActivity().getLayoutInflater().inflate(R.layout.activity_report_item_textview_time, null);
            }

            if (textViewCenter == null) {
                textViewCenter = (TextView) getActivity().getLayoutInflater().inflate(R.layout.activity_report_item_textview_time, null);
            }

            if (textViewRight == null) {
                textViewRight = (TextView) getActivity().getLayoutInflater().inflate(R.layout.activity_report_item_textview_time, null);
            }
        }

        // measure(0, 0) is an unspecified measure, giving each label a measured width before it is
        // attached.
        textViewLeft.measure(0, 0);
        textViewCenter.measure(0, 0);
        textViewRight.measure(0, 0);
        relativeLayoutTextViewLines.removeAllViews();
        // Positions are computed after layout. width is half the span from the strip container's
        // left edge to the label row's right edge. Labels are centred at width/3, width and
        // 5·width/3, offset by half the centre label's width. For a 600 px span: 100, 300 and 500
        // px, which are 1/6, 3/6 and 5/6 of the span, matching the times set in
        // setTimeIntervalValue.
        relativeLayoutTextViewLines.post(new Runnable() {
            @Override
            public void run() {
                int width = (relativeLayoutTextViewLines.getRight() - relativeLayoutLine.getLeft()) / 2;
                textViewCenter.setX(width - textViewCenter.getMeasuredWidth() / 2);
                textViewLeft.setX(width / 3 - textViewCenter.getMeasuredWidth() / 2);
                textViewRight.setX((width + (2f / 3f) * width) - textViewCenter.getMeasuredWidth() / 2);
                // A view can have only one parent, so each label is detached from its earlier
                // container before being added here.
                if (textViewLeft.getParent() != null) {
                    ((ViewGroup) textViewLeft.getParent()).removeView(textViewLeft);
                }
                if (textViewCenter.getParent() != null) {
                    ((ViewGroup) textViewCenter.getParent()).removeView(textViewCenter);
                }
                if (textViewRight.getParent() != null) {
                    ((ViewGroup) textViewRight.getParent()).removeView(textViewRight);
                }
                relativeLayoutTextViewLines.addView(textViewLeft);
                relativeLayoutTextViewLines.addView(textViewCenter);
                relativeLayoutTextViewLines.addView(textViewRight);

                // Called after the labels are attached, because setTimeIntervalValue returns early
                // while the row has no children.
                setTimeIntervalValue();
            }
        });
    }

    /**
     * Loads the VO2max record linked to the workout, or null when there is no workout or link. A
     * missing record or a value of 0 or less hides the whole card.
     */
    private void initVo2Max() {
        Vo2MaxData vo2MaxData = workoutData == null || workoutData.getVo2maxID() == null ? null : activityReportController.getVo2MaxData(workoutData.getVo2maxID());

        String queryData = new Gson().toJson(vo2MaxData);
        Logger.info(ActivityReportFragment.class, "getVo2MaxData: " + queryData);

        if (vo2MaxData == null || vo2MaxData.getVo2max() <= 0) {
            vo2maxGroup.setVisibility(View.GONE);
            lblVo2MaxHeader.setVisibility(View.GONE);
            lblLastMeasured.setVisibility(View.GONE);
            lblLastMeasuredDate.setVisibility(View.GONE);
        } else {
            lblVo2MaxHeader.setText(getString(R.string.vo2max_fitness_age_title));
            lblVo2MaxHeader.setVisibility(View.VISIBLE);
            vo2maxGroup.setVisibility(View.VISIBLE);
            lblLastMeasured.setVisibility(View.GONE);
            lblLastMeasuredDate.setVisibility(View.GONE);

            // Percentile for this VO2max value, computed by the controller for the workout's day.
            int percentile = activityReportController.getPercentage(vo2MaxData.getVo2max(), workoutData.getStartDate().substring(0, 10));

            // Show only the arrow tagged with the current percentile
            for (int i = 0; i < vo2maxCircularViewGroup.getChildCount(); i++) {
                View view = vo2maxCircularViewGroup.getChildAt(i);
                if (view.getTag() == null || view.getTag().equals("")) {
                    continue;
                }
                String tag = view.getTag().toString();
                if (tag.contains("arrow")) {
                    if (Integer.parseInt(tag.split("_")[1]) == percentile) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }

            // Shows at most the first four characters of the value's string form, for example
            // 42.37 becomes "42.3".
            String vo2MaxStr = String.valueOf(vo2MaxData.getVo2max());
            lblVo2MaxValue.setText(vo2MaxStr.substring(0, Math.min(4, vo2MaxStr.length())));

            // Get FitnessLevel
            String[] strings = getResources().getStringArray(R.array.fitness_level);
            // The fitness level enum's ordinal indexes the fitness_level string array, so the
            // array order must follow the enum order.
            lblFitnessLevel.setText(strings[vo2MaxData.getFitnessLevel().ordinal()]);
            lblFitnessLevel.setTextColor(GeneralUtil.getColor(R.color.purple, getActivity()));

            if (vo2MaxData.getFitnessAge() > 0) {
                lblFitnessAgeValue.setText(Integer.toString(vo2MaxData.getFitnessAge()));
                lblFitnessAgeValue.setTextColor(GeneralUtil.getColor(R.color.purple, getActivity()));

                String percentileDesc = "";

                // Above 50 the text reads as a top share, otherwise as a bottom share: percentile
                // 80 gives top 20%, 30 gives bottom 30%, and exactly 50 gives bottom 50%.
                if (percentile > 50) {
                    int topPercen = 100 - percentile;
                    percentileDesc = getString(R.string.lbl_fitness_age_top) + " " + topPercen + "%";
                } else {
                    percentileDesc = getString(R.string.lbl_fitness_age_bottom) + " " + percentile + "%";
                }

                String message = MessageFormat.format(getString(R.string.lbl_fitness_age_desc), vo2MaxData.getFitnessAge(), percentileDesc);
                lblFitnessAgeDesc.setText(GeneralUtil.fromHtml(message));
            } else {
                // With no fitness age, "--" is shown in the general label colour along with a
                // fixed explanatory message.
                lblFitnessAgeValue.setText("--");
                lblFitnessAgeDesc.setText(R.string.lbl_no_fitnessage_sparkplus);
                lblFitnessAgeValue.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general, getActivity()));
            }
        }

        lblVo2MaxUnit.setText(getString(R.string.vo2max_unit));
    }

    private void initSetup() {
        // Labels are reloaded here so they follow the current resources on every render.
        status = this.getResources().getStringArray(R.array.workout_status);
        textViewTitle.setText(R.string.activity_report);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mAggWorkoutDate = activityReportController.getAggWorkoutDates();
        String queryDate = String.valueOf(mAggWorkoutDate) ;
        String selectDate = mSelectWorkoutDate ;
        GeneralUtil.log(ActivityReportFragment.class, TAG, "initSetup: " + queryDate + ", selectdaate: " + selectDate) ;
        // Index of the selected day (first 10 characters) in the aggregate list, or -1 when
        // absent.
        mCurrentSelectDateIndex = mAggWorkoutDate.indexOf(mSelectWorkoutDate.substring(0, 10));

        // A 7dp left offset leaves room for the zone colour strips drawn over the chart's left
        // edge.
        lineChart.setViewPortOffsets(GeneralUtil.convertDpToPixel(7, getActivity()), 0, 0, 0);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setScaleEnabled(false);
        lineChart.setMaxHighlightDistance(300);
        lineChart.setDrawGridBackground(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisLeft().setDrawLabels(false);
        lineChart.setNoDataText("");
        lineChart.getAxisRight().setDrawLabels(false);
        lineChart.setBackgroundColor(Color.parseColor("#E7E7E7"));
        // Registers a listener whose callbacks all do nothing.
        lineChart.setOnDrawListener(new OnDrawListener() {
            @Override
            public void onEntryAdded(Entry entry) {
            }

            @Override
            public void onEntryMoved(Entry entry) {
            }

            @Override
            public void onDrawFinished(DataSet<?> dataSet) {
            }
        });
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setEnabled(false);
        xAxis.setTextSize(10f);
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1

        xAxis.setGranularityEnabled(true);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);

        // The x-axis range 0 to 30 matches the 31 tick marks drawn by addLines.
        xAxis.setAxisMaximum(30f);
        xAxis.setAxisMinimum(0f);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setLabelCount(6, false);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisLineColor(Color.WHITE);
        // The y-axis runs from 20% to 110% of userMaxHR: 190 gives 38 to 209 bpm. The lowest
        // threshold is also 20%, so the first zone line sits on the chart's bottom edge.
        leftAxis.setAxisMinimum(userMaxHR * 0.2f);  // limit start at 20%, end at 110%
        leftAxis.setAxisMaximum((float) (userMaxHR * 1.1));
        // Ticks and time labels are added after the axes are set, and each posts its own layout
        // work.
        addLines();
        addTimeTextView();
    }

    /**
     * Builds a value badge for the average or max heart rate. It is centred vertically on the
     * pixel of the limit line at index postion (12 for average, 13 for max), so renderLineChart
     * must have added those lines first. The layout's background must be a GradientDrawable for
     * the colour to be set.
     */
    @NonNull
    private RelativeLayout createLineAvgOrMaX(int value, int postion, int color) {

        RelativeLayout main = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.activity_history_item_type_4, null);
        LinearLayout linearLayout = main.findViewById(R.id.linearLayoutMain);
        TextView textView = linearLayout.findViewById(R.id.textViewValue);

        textView.setText(String.valueOf(value));
        // Measuring first gives the badge height used to centre it on the line.
        main.measure(0, 0);

        GradientDrawable gradientDrawable = (GradientDrawable) linearLayout.getBackground();
        gradientDrawable.setColor(GeneralUtil.getColor(color, getActivity()));
        main.setY((float) lineChart.getTransformer(YAxis.AxisDependency.LEFT).getPixelForValues(lineChart.getX(), lineChart.getAxisLeft().getLimitLines().get(postion).getLimit()).y - main.getMeasuredHeight() / 2);
        return main;
    }

    /**
     * Six zones in ascending order, one per entry in rangesValue.
     */
    private enum WORKOUT_STATUS {
        RELAX, WARM_UP, FAT_BURN, CARDIO, INTENSE, MAX
    }


    /**
     * Passes straight through to the controller's zone-duration lookup for a workout.
     */
    public int getIntervalDurationByWorkoutID(int workoutID, int index, int size) {
        return activityReportController.getIntervalDurationByWorkoutID(workoutID, index, size);
    }

    private void initView(View view) {
        textViewTitle = view.findViewById(R.id.textViewTitle);
        scrollView = view.findViewById(R.id.scrollView);
        imageViewBack = view.findViewById(R.id.imageViewBack);
        linearLayoutSteps = view.findViewById(R.id.linearLayoutSteps);

        linearLayoutCalories = view.findViewById(R.id.linearLayoutCalories);
        linearLayoutIntensityMinutes = view.findViewById(R.id.linearLayoutIntensityMins);
        linearLayoutDistance = view.findViewById(R.id.linearLayoutDistance);
        linearLayoutRange = view.findViewById(R.id.linearLayoutRange);
        textViewDuration = view.findViewById(R.id.lblDurationValue);
        textViewDate = view.findViewById(R.id.lblDate);
        btnDateLeftArrow = view.findViewById(R.id.btnDateLeftArrow);
        btnDateRightArrow = view.findViewById(R.id.btnDateRightArrow);

        lineChart = view.findViewById(R.id.lineChart);
        relativeLayoutLineChart = view.findViewById(R.id.relativeLayoutLineChart);
        relativeLayoutLine = view.findViewById(R.id.relativeLayoutLineView);
        linearLayoutLines = view.findViewById(R.id.linearLayoutLines);
        relativeLayoutTextViewLines = view.findViewById(R.id.relativeLayoutTextViewLines);
        targetDuration = view.findViewById(R.id.targetZoneDuration);

        // Labels are loaded here as well as in initSetup, so the arrow listeners' collapse loops
        // have them before the first render.
        status = getResources().getStringArray(R.array.workout_status);
        expandableReportChart = view.findViewById(R.id.expandableReportChart);
        // The list draws no group or child indicators, and its white dividers have zero height.
        expandableReportChart.setGroupIndicator(null);
        expandableReportChart.setChildIndicator(null);
        expandableReportChart.setChildDivider(getResources().getDrawable(android.R.color.white));
        expandableReportChart.setDivider(getResources().getDrawable(android.R.color.white));
        expandableReportChart.setDividerHeight(0);
        expandableReportChart.setFocusable(false);

        lblVo2MaxHeader = view.findViewById(R.id.lblVo2maxHeader);
        vo2maxGroup = view.findViewById(R.id.viewGroupLastMeasured);
        vo2maxGroupInner = view.findViewById(R.id.viewLastMeasuredBox);
        lblLastMeasuredDate = view.findViewById(R.id.lblLastMeasuredDate);
        lblVo2MaxValue = view.findViewById(R.id.lblVo2MaxValue);
        vo2maxCircularViewGroup = view.findViewById(R.id.groupCircularView);
        lblVo2MaxTitle = view.findViewById(R.id.lblVo2MaxTitle);
        lblVo2MaxUnit = view.findViewById(R.id.lblVo2MaxUnit);

        lblFitnessAgeTitle = view.findViewById(R.id.lblFitnessAgeTitle);
        lblFitnessAgeValue = view.findViewById(R.id.lblFitnessAgeValue);
        lblFitnessAgeDesc = view.findViewById(R.id.lblFitnessAgeDesc);
        lblFitnessLevel = view.findViewById(R.id.lblFitnessLvlVo2);

        lblLastMeasured = view.findViewById(R.id.lblLastMeasured);

        moreInfobtn = view.findViewById(R.id.imgInfoIcon);

    }

    private void generateData() {

        // Heart-rate values for the workout, from the controller. An empty list leaves the chart
        // as clearChart left it, with no data and no limit lines.
        List<Integer> intervalDurationByWorkoutID = activityReportController.getHeartRateList(workoutID);
        if (intervalDurationByWorkoutID.size() != 0) {
            splitHRRange(intervalDurationByWorkoutID);
        }
    }

    /**
     * Uniform random integer from min to max inclusive: randInt(3, 5) calls nextInt(3) and adds 3,
     * giving 3, 4 or 5. A new Random is created on each call.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    private void splitHRRange(List<Integer> list) {
        // The controller turns the values into points, each carrying an x position, a bpm value
        // and a zone colour. Consecutive points of the same colour are grouped into one data set,
        // so the line changes colour where it crosses a zone: colours A, A, B, B, A give three
        // sets.
        List<TimeData> timeData = activityReportController.splitHRZone(list, rangesValue);
        LineData lineData = new LineData();
        List<Entry> entries = new ArrayList<>();
        int lastColor = 0;
        if (timeData != null) {
            // A non-null result must have at least one point, because its first colour seeds the
            // grouping.
            lastColor = timeData.get(0).getRangeColor();
            for (int i = 0; i < timeData.size(); i++) {
                TimeData timeData1 = timeData.get(i);
                if (timeData1.getRangeColor() == lastColor) {
                    entries.add(new Entry(timeData1.getxAxis(), timeData1.getEntries()));
                } else {
                    LineDataSet lineDataSet = createDataSets(entries, lastColor);
                    lineData.addDataSet(lineDataSet);

                    entries = new ArrayList<>();

                    lastColor = timeData1.getRangeColor();
                    entries.add(new Entry(timeData1.getxAxis(), timeData1.getEntries()));
                }
            }
        }
        // The last run is added after the loop. When no points were produced the chart data is set
        // to null.
        if (entries.size() > 0) {
            LineDataSet lineDataSet = createDataSets(entries, lastColor);

            lineData.addDataSet(lineDataSet);

            lineData.setValueTextSize(9f);

            lineData.setDrawValues(false);
            lineChart.setData(lineData);
        } else {
            lineChart.setData(null);
        }


        // Adds the zone, average and max limit lines that renderViewData's delayed strip drawing
        // reads by index.
        renderLineChart();


        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
        lineChart.requestLayout();

    }


    /**
     * Same colour grouping as splitHRRange, but it starts from raw heart-rate records. The
     * controller first processes them (the count before and after is logged) and then splits them
     * by time against the thresholds. timeData must be non-empty here.
     */
    public void SplitRange(List<HeartRateData> heartData) {
        int heartDataSize = heartData.size();
        Logger.info(ActivityReportFragment.class, "Num of HR Data preprocess: " + heartDataSize);

        heartData = activityReportController.processData(heartData);

        heartDataSize = heartData.size();
        Logger.info(ActivityReportFragment.class, "Num of HR Data postprocess: " + heartDataSize);

        List<TimeData> timeData = activityReportController.splitRangeByTime(heartData, rangesValue);
        LineData lineData = new LineData();
        int lastColor = timeData.get(0).getRangeColor();
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < timeData.size(); i++) {
            TimeData timeData1 = timeData.get(i);
            if (timeData1.getRangeColor() == lastColor) {
                entries.add(new Entry(timeData1.getxAxis(), timeData1.getEntries()));
            } else {
                LineDataSet lineDataSet = createDataSets(entries, lastColor);
                lineData.addDataSet(lineDataSet);

                entries = new ArrayList<>();

                lastColor = timeData1.getRangeColor();
                entries.add(new Entry(timeData1.getxAxis(), timeData1.getEntries()));
            }
        }
        LineDataSet lineDataSet = createDataSets(entries, lastColor);

        lineData.addDataSet(lineDataSet);

        lineData.setValueTextSize(9f);

        lineData.setDrawValues(false);

        renderLineChart();

        lineChart.setData(lineData);

        lineChart.notifyDataSetChanged();
        lineChart.invalidate();
        lineChart.requestLayout();
    }

    /**
     * For each threshold it adds two dashed lines at the same bpm: one labelled with the zone name
     * at the top left, and one labelled with the bpm value at the top right, left blank for the
     * lowest threshold. Threshold i therefore sits at index 2i and 2i+1.
     */
    private void renderLineChart() {
        Typeface tfLight = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light");

        YAxis leftAxis = lineChart.getAxisLeft();
        // reset all limit lines to avoid overlapping lines
        leftAxis.removeAllLimitLines();

        for (int i = 0; i < rangesValue.length; i++) {
            LimitLine line = new LimitLine(rangesValue[i], status[i]);

            line.setLineWidth(1f);
            line.setLineColor(GeneralUtil.getColor(R.color.rainbow_color_grey_separator, getActivity()));
            line.enableDashedLine(10f, 5f, 0f);
            line.setTypeface(tfLight);
            line.setTextColor(GeneralUtil.getColor(R.color.rainbow_color_grey_text, getActivity()));
            line.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            line.setTextSize(12f);


            LimitLine rightAxisLine = new LimitLine(rangesValue[i], i > 0 ? String.valueOf(rangesValue[i]) : "");
            rightAxisLine.setLineWidth(1f);
            rightAxisLine.enableDashedLine(10f, 5f, 0f);
            rightAxisLine.setTypeface(tfLight);
            rightAxisLine.setLineColor(GeneralUtil.getColor(R.color.rainbow_color_grey_separator, getActivity()));
            rightAxisLine.setTextColor(GeneralUtil.getColor(R.color.rainbow_color_grey_text, getActivity()));
            rightAxisLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            rightAxisLine.setTextSize(12f);
            leftAxis.addLimitLine(line); // add limit line to distribute lines
            leftAxis.addLimitLine(rightAxisLine);
        }

        // The average and max come from the controller and are kept in fields for the badges,
        // which are skipped when a value is 0 or less.
        avgHr = activityReportController.getAverageHeartRate(workoutID);
        Logger.info(ActivityReportFragment.class, "#avgHeartRate- renderLineChart: avgHr: " + avgHr);

        maxHr = activityReportController.getMaxHR(workoutID);
        Logger.info(ActivityReportFragment.class, "#maxHr - renderLineChart: " + maxHr);

        LimitLine hr_avg = new LimitLine(avgHr);
        hr_avg.setLineWidth(2f);
        hr_avg.setLineColor(GeneralUtil.getColor(R.color.rainbow_color_grey_separator_avg, getActivity()));

        LimitLine hr_max = new LimitLine(maxHr);
        hr_max.setLineWidth(2f);
        hr_max.setLineColor(GeneralUtil.getColor(R.color.rainbow_color_grey_separator_max, getActivity()));

        leftAxis.addLimitLine(hr_avg);
        leftAxis.addLimitLine(hr_max);
    }

    /**
     * Styles one coloured run of the heart-rate line: cubic Bezier smoothing at intensity 0.2, no
     * point circles, 1.8 px width, and the line colour taken from the zone's colour resource.
     */
    private LineDataSet createDataSets(List<Entry> entries, int rangeColorID) {

        LineDataSet set1;

        set1 = new LineDataSet(entries, "DataSet 1");

        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setCubicIntensity(0.2f);
        set1.setDrawCircles(false);
        set1.setLineWidth(1.8f);
        set1.setCircleRadius(4f);
        set1.setCircleColor(Color.RED);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(GeneralUtil.getColor(rangeColorID, getActivity()));
        set1.setFillColor(Color.RED);
        set1.setFillAlpha(100);
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet iLineDataSet, LineDataProvider lineDataProvider) {
                return -10;
            }
        });

        return set1;
    }

    /**
     * Sizes the list to show every group header plus the children it will show after the click. It
     * runs before the toggle, so it counts children of groups that are expanded and not clicked,
     * and of the clicked group only if it is currently collapsed. If group 2 is expanded and is
     * clicked, its children are excluded.
     */
    private void setListViewHeight(ExpandableListView listView, int group) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;
        // Rows are measured at the list's exact width with unspecified height, as they would lay
        // out inside it.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds the dividers between groups, (groups − 1) × divider height, which is zero here. Any
        // total under 10 px falls back to 200 px.
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.scrollTo(0, 0);
        listView.requestLayout();
    }

    /**
     * Runs one report refresh. onPreExecute, on the main thread, reads the product code and
     * computes the thresholds. doInBackground posts its work to the UI thread. onPostExecute hides
     * the loading indicator after 150 ms.
     */
    private class refreshData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The product code is only refreshed while a workout ID exists; otherwise the previous
            // code stays.
            if (workoutID != null) {
                productCode = activityReportController.getProductCode(workoutID);
            }

            int queryMax = userMaxHR;
            Logger.info(ActivityReportFragment.class, "check usermaxhr: " + queryMax);

            // Setup Ranges:
            String queryCheckProductCode = productCode ;
            Logger.info(ActivityReportFragment.class, "check productCode: " + queryCheckProductCode);

            // Thresholds are truncated percentages of userMaxHR. For the two listed product codes
            // the third is 64% instead of 60%. With userMaxHR 190: 38, 95, 121, 133, 152, 171,
            // against 38, 95, 114, 133, 152, 171 by default.
            if (productCode != null && (productCode.equalsIgnoreCase("AX-H200-01") || productCode.equalsIgnoreCase("AX-H200-02"))) {
                rangesValue[0] = (int) (userMaxHR * 0.2f);
                rangesValue[1] = (int) (userMaxHR * 0.5f);
                rangesValue[2] = (int) (userMaxHR * 0.64f);
                rangesValue[3] = (int) (userMaxHR * 0.7f);
                rangesValue[4] = (int) (userMaxHR * 0.8f);
                rangesValue[5] = (int) (userMaxHR * 0.9f);
            } else {
                rangesValue[0] = (int) (userMaxHR * 0.2f);
                rangesValue[1] = (int) (userMaxHR * 0.5f);
                rangesValue[2] = (int) (userMaxHR * 0.6f);
                rangesValue[3] = (int) (userMaxHR * 0.7f);
                rangesValue[4] = (int) (userMaxHR * 0.8f);
                rangesValue[5] = (int) (userMaxHR * 0.9f);
            }
        }

        @Override
        protected void onPostExecute(String aVoid) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicatorActivity(getActivity());
                }
            }, 150);
        }

        @Override
        protected String doInBackground(String... strings) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // With no workout ID, nothing is filtered or drawn, and the arrows keep
                        // their previous state.
                        if (workoutID != null) {
                            int queryRanges = rangesValue.length;
                            Logger.info(ActivityReportFragment.class, "check ranges: " + queryRanges);
                            // If no filtered heart-rate data exists yet, the raw records are
                            // loaded and the controller builds filtered data from them, using the
                            // current thresholds and max heart rate.
                            if (!activityReportController.checkWorkoutIDInFilterHr(workoutID)) {
                                heartRateDatas = activityReportController.getHeartRateDataByWorkoutID(workoutID);

                                String queryGetHeartRateList = new Gson().toJson(heartRateDatas);
                                Logger.info(ActivityReportFragment.class, "run: get heart rate list : " + queryGetHeartRateList);

                                activityReportController.createFilterHRData(heartRateDatas, workoutID, rangesValue, userMaxHR);
                            }

                            maxWorkoutID = activityReportController.getMaxWorkoutID();
                            minWorkoutID = activityReportController.getMinWorkoutID();

                            // The next arrow is active only below the highest known workout ID,
                            // and the previous arrow whenever the ID differs from the lowest.
                            btnDateRightArrow.setActivated(workoutID.intValue() < maxWorkoutID);
                            btnDateRightArrow.setEnabled(workoutID.intValue() < maxWorkoutID);
                            btnDateLeftArrow.setActivated(workoutID.intValue() != minWorkoutID.intValue());
                            btnDateLeftArrow.setEnabled(workoutID.intValue() != minWorkoutID.intValue());

                            String queryWorkoutData = new Gson().toJson(workoutData);
                            Logger.info(ActivityReportFragment.class, "workout " + queryWorkoutData);
                            if (workoutData != null) {
                                // Rendering needs a workout; a null one leaves the cleared views
                                // empty.
                                renderViewData();
                            }
                        }
                    }
                });
            }

            // The returned string is not used by onPostExecute.
            return "";
        }
    }
}
