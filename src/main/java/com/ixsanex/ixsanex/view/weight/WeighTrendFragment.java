/*
 * Shows a user's body-composition history as a draggable line chart, one metric at a time, with a
 * metric menu, a horizontal user list and a list of log entries for the selected point.
 * onCreateView reads the start metric and date, binds views, installs a controller subclass whose
 * callbacks re-enter the refresh path, and starts a background task. refreshWeightTrend calls
 * checkWeightData, which either takes chart items from the controller or starts a fetch and waits
 * for a callback. updateEntries then rebuilds the chart on the UI thread. Dragging to a chart edge
 * moves the shared queryDate to the edge item's date and refreshes.
 */
package com.ixsanex.ixsanex.view.weight;

import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.UserGoalsType;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.adapter.WeightTrendsUsersListAdapter;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.WeighTrendMenu;
import com.ixsanex.ixsanex.server.model.SenseUser;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class WeighTrendFragment extends IxsanexBaseFragmentNative implements OnChartGestureListener {

    public static final String LOG_TAG = "WeighTrendFragment";
    private static final String TAG = "#WeighTrend";
    /**
     * Argument key for the ordinal of the WeighTrendMenu value to open; handlingBundle indexes
     * WeighTrendMenu.values() with it, so a missing key reads as 0 and picks the first value.
     */
    public static final String TREND_TYPE = "TREND_TYPE_KEY";
    /**
     * Argument key for the start date as year, month and day separated by '-'; handlingBundle
     * splits it into three integers.
     */
    public static final String TREND_QUERY_DATE = "TREND_QUERY_DATE_KEY";
    public static final String FROM_DASHBOARD = "FROM_DASHBOARD";

    private ImageView btnHeaderBack;

    private LineChart lineChart;

    private TextView mLblHeaderTitle;

    private TextView mLblTrendTypeTitle;

    private TextView mLblLogTitle;

    /**
     * The six menu icons and, below, their six highlight backgrounds; renderViewData collects both
     * sets into lists in enum order so activateMenuType can address them by WeighTrendMenu
     * ordinal.
     */
    private ImageView mImgMenuWeight;
    private ImageView mImgMenuFat;
    private ImageView mImgMenuMuscle;
    private ImageView mImgMenuBone;
    private ImageView mImgMenuWater;
    private ImageView mImgMenuBMI;

    private ImageView mImgMenuBgWeight;
    private ImageView mImgMenuBgFat;
    private ImageView mImgMenuBgMuscle;
    private ImageView mImgMenuBgBone;
    private ImageView mImgMenuBgWater;
    private ImageView mImgMenuBgBMI;
    private RecyclerViewEmptySupport mWeightLogsList;
    private RecyclerViewEmptySupport mUserList;
    private WeightLogsListAdapter mWeightLogsListAdapter;
    private WeightTrendsUsersListAdapter mWeightTrendUsersListAdapter;

    private LinearLayoutManager mVertLayoutManager;
    private LinearLayoutManager mHoriLayoutManager;

    /**
     * Parallel lists indexed by WeighTrendMenu ordinal: highlight backgrounds, icons and the menu
     * names from the string array.
     */
    private List<ImageView> mTypeMenuImageBgList;
    private List<ImageView> mTypeMenuImageList;
    private List<String> mTypeMenuList;

    /**
     * Index into weightHistoryItemList of the point whose logs are shown; updateEntries sets it to
     * the matched date index and refreshLogs to the right edge of the visible range.
     */
    private int mSelectPosition;
    private WeighTrendMenu mCurrentActiveTypeMenu;

    private User mainUser;
    private WeighTrendController weighTrendController;

    private String selectedDate;
    /**
     * Chart items in x order, where each point's x is its list index; after padding in
     * checkWeightData the list may start with placeholder items whose date is empty.
     */
    private List<WeightData> weightHistoryItemList;
    /**
     * Log entries for mSelectPosition, fetched from the controller and handed to the logs adapter.
     */
    private List<WeightData> weightHistoryLogsList;
    private List<WeightData> weightHistoryItemOrigList;
    /**
     * The date the chart is centred on; edge drags and fetches move it, and init refreshes reset
     * it from initCalendar.
     */
    private Calendar queryDate;
    /**
     * Kept at the argument date so an init refresh can always return queryDate to it.
     */
    private Calendar initCalendar;
    /**
     * Set in doInBackground before the first refresh; used for the line data set and the logs
     * adapter.
     */
    private int user_color;
    private boolean isFromDashboard;
    /**
     * Copied from the controller after each local load; when a flag is true, a drag to that edge
     * calls checkWeightData instead of re-centring through refreshChart.
     */
    private boolean isLeftLimit;
    private boolean isRightLimit;
    /**
     * Holds the isInit value of the last refreshWeightTrend call; the controller callbacks read it
     * to choose how to redraw after a fetch.
     */
    private boolean isRefreshFromChart = false;
    /**
     * Set on the first no-more-data callback; once true, checkWeightData stops fetching and pads
     * the held items instead, and nothing in this class clears it.
     */
    private boolean isAlreadyShowNoMoreDataDlg = false;
    /**
     * Points per screen: the visible range is LIMIT - 0.5 = 6.5 x units, and padded lists hold
     * LIMIT + 1 = 8 items.
     */
    private static final int LIMIT = 7;
    /**
     * Visible bounds from the previous drag end, truncated to int and compared against the next
     * one.
     */
    private int maxX;
    private int minX;
    /**
     * True when the last edge refresh came from the right edge; updateEntries then shifts the view
     * so the matched date sits near the right of the window.
     */
    private boolean isRefreshMax;

    /**
     * Copies the arguments into state; with a null bundle, mCurrentActiveTypeMenu, queryDate and
     * initCalendar stay unset even though later steps read them.
     */
    private void handlingBundle(Bundle bundle) {
        if (bundle != null) {
            WeighTrendMenu[] types = WeighTrendMenu.values();
            int type = bundle.getInt(TREND_TYPE);
            mCurrentActiveTypeMenu = types[type];

            selectedDate = bundle.getString(TREND_QUERY_DATE);
            // Both calendars start from now, so after set(year, month, day) they keep the current
            // time of day and only the date fields come from the argument.
            queryDate = Calendar.getInstance();
            initCalendar = Calendar.getInstance();

            String[] dateSplit = selectedDate.split("-");
            // The month part is 1-based in the string and 0-based in Calendar, so a month part of
            // 5 becomes 4.
            queryDate.set(Integer.parseInt(dateSplit[0])
                    , Integer.parseInt(dateSplit[1]) - 1
                    , Integer.parseInt(dateSplit[2]));

            // A separate object, so moving queryDate later never changes the date an init refresh
            // returns to.
            initCalendar.set(Integer.parseInt(dateSplit[0])
                    , Integer.parseInt(dateSplit[1]) - 1
                    , Integer.parseInt(dateSplit[2]));

            isFromDashboard = bundle.getBoolean(FROM_DASHBOARD);

            GeneralUtil.log(WeighTrendFragment.class, LOG_TAG,
                    "selectedDate: " + selectedDate
                            + ", type: " + mCurrentActiveTypeMenu
                            + ", isFromDashboard: " + isFromDashboard);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With no parent container there is nothing to attach the layout to, so no view is created
        // and none of the setup below runs.
        if (container == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_weigh_trend, container, false);

        // Order matters: the arguments set the metric and date, the controller must exist before
        // renderViewData asks it for the main user, and views must be bound before listeners and
        // chart settings touch them.
        handlingBundle(getArguments());
        initController();
        initView(rootView);
        initOnClickListener();
        renderViewData(rootView);

        return rootView;
    }

    /**
     * Configures the chart for dragging only, builds the menu lists and starts the first
     * background render with isInit true.
     */
    private void renderViewData(View rootView) {

        // Set header title
        mLblHeaderTitle.setText(getString(R.string.weight_trends));

        // Scaling, pinch and double-tap zoom are all off, so the visible range stays as
        // initLineChart sets it and a drag, handled in onChartGestureEnd, is the only gesture that
        // moves the window.
        lineChart.setTouchEnabled(true);
        lineChart.setScaleYEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setDrawMarkers(false);
        lineChart.setDrawBorders(false);
        lineChart.setScaleEnabled(false);
        lineChart.setDragEnabled(true);
        lineChart.setOnChartGestureListener(this);
        // An empty no-data text keeps the chart blank while the first load runs.
        lineChart.setNoDataText("");

        mTypeMenuList = Arrays.asList(getResources().getStringArray(R.array.weight_trend_menu_item));

        // Added in WeighTrendMenu order; activateMenuType pairs index i with
        // WeighTrendMenu.values()[i].
        mTypeMenuImageList = new ArrayList<>();
        mTypeMenuImageList.add(mImgMenuWeight);
        mTypeMenuImageList.add(mImgMenuFat);
        mTypeMenuImageList.add(mImgMenuMuscle);
        mTypeMenuImageList.add(mImgMenuBone);
        mTypeMenuImageList.add(mImgMenuWater);
        mTypeMenuImageList.add(mImgMenuBMI);

        mTypeMenuImageBgList = new ArrayList<>();
        // The background views are bound here rather than in initView, so activateMenuType can
        // only work after this method has run.
        mTypeMenuImageBgList.add(mImgMenuBgWeight = (ImageView) rootView.findViewById(R.id.imgMenuBgWeight));
        mTypeMenuImageBgList.add(mImgMenuBgFat = (ImageView) rootView.findViewById(R.id.imgMenuBgFat));
        mTypeMenuImageBgList.add(mImgMenuBgMuscle = (ImageView) rootView.findViewById(R.id.imgMenuBgMuscle));
        mTypeMenuImageBgList.add(mImgMenuBgBone = (ImageView) rootView.findViewById(R.id.imgMenuBgBone));
        mTypeMenuImageBgList.add(mImgMenuBgWater = (ImageView) rootView.findViewById(R.id.imgMenuBgWater));
        mTypeMenuImageBgList.add(mImgMenuBgBMI = (ImageView) rootView.findViewById(R.id.imgMenuBgBMI));

        mHoriLayoutManager = new LinearLayoutManager(getActivity());
        mHoriLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mUserList.setLayoutManager(mHoriLayoutManager);

        // mainUser must be set before the task starts, because doInBackground reads it for the
        // user list and colour.
        mainUser = weighTrendController.getMainSenseUser();
        new RenderWeighTrendData().execute(true);

    }

    /**
     * Creates the controller as an anonymous subclass whose callbacks run the base behaviour and
     * then update this fragment; fetches started in checkWeightData finish through
     * getRequiredDataSuccess or showNoMoreData, which re-run the render path.
     */
    private void initController() {

        weighTrendController = new WeighTrendController(getActivity()) {

            @Override
            public void onNetworkFailed() {
                super.onNetworkFailed();

                showNoNetworkDialog(getActivity());
            }

            @Override
            public void showLoading() {
                super.showLoading();

                showLoadingIndicatorActivity(getActivity());
            }

            @Override
            public void hideLoading() {
                super.hideLoading();

                // Hiding is posted 100 ms later on the main looper, the same delay
                // RenderWeighTrendData uses when it shows and hides the indicator.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicatorActivity(getActivity());
                    }
                }, 100);
            }

            @Override
            public void showError(ErrorInfo code, String message) {
                super.showError(code, message);

                showSingleButtonBasicDialog(getActivity(), code, message);
            }

            // A toast appears on every call, but the redraw below runs only on the first call,
            // guarded by isAlreadyShowNoMoreDataDlg.
            @Override
            public void showNoMoreData(String message) {
                super.showNoMoreData(message);

                if (getActivity() != null) {

                    Logger.info(WeighTrendFragment.class, "getRequiredData: " +
                            "-----< no more weight data >-----" +
                            ", isAlreadyShowNoMoreDataDlg: " + isAlreadyShowNoMoreDataDlg);

                    showToastMessage(getActivity(), getString(R.string.msg_no_more_data));

                    if (!isAlreadyShowNoMoreDataDlg) {
                        // Setting the flag switches checkWeightData to its padding branch from now
                        // on, so the redraw below uses the items already held instead of fetching
                        // again.
                        isAlreadyShowNoMoreDataDlg = true;
                        if (getActivity() != null) {

                            // True re-runs the whole background task, which reloads users and
                            // refreshes with isInit true; false refreshes on the UI thread around
                            // the current queryDate.
                            if (isRefreshFromChart) {
                                new RenderWeighTrendData()
                                        .execute(isRefreshFromChart);
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshWeightTrend(isRefreshFromChart);
                                    }
                                });
                            }

                        }
                    }

                }

            }

            @Override
            public void showSessionExpired() {
                super.showSessionExpired();

                // Only while attached, since both the dialog and the logout need the activity.
                if (getActivity() != null) {
                    showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_session_expired_title),
                            getString(R.string.dialog_session_expired_content), getString(R.string.ok),
                            new DialogSingleButtonListener() {
                                @Override
                                public void onButtonClicked(DialogInterface dialog) {
                                    // Logs out first, then dismisses the dialog.
                                    GeneralUtil.getInstance().doLogOut(getActivity());
                                    dialog.dismiss();
                                }
                            });
                }
            }

            // Called after a fetch; checkWeightData runs again and either finds local data and
            // returns true, or starts another fetch and returns false, in which case nothing is
            // drawn until the next callback.
            @Override
            public void getRequiredDataSuccess() {

                Logger.info(WeighTrendFragment.class, "getRequiredDataSuccess: " +
                        "-----< success weight data >-----" +
                        ", isRefreshFromChart: " + isRefreshFromChart);

                if (checkWeightData(isRefreshFromChart)) {

                    hideLoadingIndicatorActivity(getActivity());

                    // Same choice as in showNoMoreData: a full background render for an init
                    // refresh, otherwise a UI-thread refresh around queryDate.
                    if (isRefreshFromChart)
                        new RenderWeighTrendData()
                                .execute(isRefreshFromChart);
                    else if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshWeightTrend(isRefreshFromChart);
                            }
                        });
                    }

                }

            }

        };

    }

    /**
     * Each menu icon selects its metric and then refreshes with isInit true, which resets
     * queryDate to the argument date and rebuilds the data set.
     */
    private void initOnClickListener() {

        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });

        mImgMenuWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateMenuType(WeighTrendMenu.Weight);
                refreshWeightTrend(true);

            }
        });

        mImgMenuFat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateMenuType(WeighTrendMenu.BodyFat);
                refreshWeightTrend(true);
            }
        });

        mImgMenuMuscle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateMenuType(WeighTrendMenu.MuscleMass);
                refreshWeightTrend(true);
            }
        });

        mImgMenuBone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateMenuType(WeighTrendMenu.BoneMass);
                refreshWeightTrend(true);
            }
        });

        mImgMenuWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateMenuType(WeighTrendMenu.BodyWater);
                refreshWeightTrend(true);
            }
        });

        mImgMenuBMI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateMenuType(WeighTrendMenu.BMI);
                refreshWeightTrend(true);
            }
        });

    }

    /**
     * Binds the views used across the fragment; the menu background views are bound later, in
     * renderViewData.
     */
    private void initView(View rootView) {

        mLblHeaderTitle = (TextView) rootView.findViewById(R.id.lblHeaderTitle);
        btnHeaderBack = (ImageView) rootView.findViewById(R.id.btnHeaderBack);
        lineChart = (LineChart) rootView.findViewById(R.id.lineChart);

        mLblTrendTypeTitle = (TextView) rootView.findViewById(R.id.lblTrendTypeTitle);

        mLblLogTitle = (TextView) rootView.findViewById(R.id.lblWeightLog);

        mImgMenuWeight = (ImageView) rootView.findViewById(R.id.imgMenuWeight);
        mImgMenuFat = (ImageView) rootView.findViewById(R.id.imgMenuFat);
        mImgMenuMuscle = (ImageView) rootView.findViewById(R.id.imgMenuMuscle);
        mImgMenuBone = (ImageView) rootView.findViewById(R.id.imgMenuBone);
        mImgMenuWater = (ImageView) rootView.findViewById(R.id.imgMenuWater);
        mImgMenuBMI = (ImageView) rootView.findViewById(R.id.imgMenuBMI);

        mWeightLogsList = (RecyclerViewEmptySupport) rootView.findViewById(R.id.weightLogsList);

        mUserList = (RecyclerViewEmptySupport) rootView.findViewById(R.id.userList);
    }

    /**
     * Decides whether chart items for the active metric around queryDate can be shown now. It
     * returns true after storing them in weightHistoryItemList, or false after asking the
     * controller to fetch, in which case a controller callback calls back in. isInit is only
     * logged.
     */
    private boolean checkWeightData(Boolean isInit) {

        boolean value = false;
        // Neighbouring and current records relative to queryDate, used below to choose which date
        // to fetch once a limit has been reached.
        WeightData previousData = weighTrendController.checkPreviousWeightData(queryDate);
        WeightData nextData = weighTrendController.checkNextWeightData(queryDate);
        boolean hasCurrentData = weighTrendController.checkCurrentWeightData(queryDate);

        Logger.info(WeighTrendFragment.class, "refreshChart: hasPreviousData: " +
                previousData + ", leftLimit: " + isLeftLimit);

        Logger.info(WeighTrendFragment.class, "refreshChart: hasNextData: " +
                nextData + ", rightLimit: " + isRightLimit);

        Logger.info(WeighTrendFragment.class, "refreshChart: hasCurrentData: " +
                hasCurrentData);

        Logger.info(WeighTrendFragment.class, "refreshChart: isAlreadyShowNoMoreDataDlg: " +
                isAlreadyShowNoMoreDataDlg);

        Logger.info(WeighTrendFragment.class, "refreshChart: isInit: " +
                isInit);

        Calendar milliSecsDate = null;

        // A null result means no fetch is needed and local data is used; a non-null Calendar is
        // the date passed to the fetch in the last branch.
        milliSecsDate = weighTrendController.checkWeightDBData(mCurrentActiveTypeMenu, queryDate);

        if (milliSecsDate == null) {

            List<WeightData> items = weighTrendController.getChartData(mCurrentActiveTypeMenu, queryDate);

            Logger.info(WeighTrendFragment.class, "refreshChart: items size: " +
                    items.size());

            // With zero or one point dragging is turned off, and otherwise it is turned back on,
            // since an earlier call may have disabled it.
            if (items.size() <= 1)
                lineChart.setDragEnabled(false);
            else
                lineChart.setDragEnabled(true);

            showToastMessage(getActivity(), getString(R.string.msg_no_more_data));

            // The limit flags are refreshed after getChartData, and onChartGestureEnd uses them to
            // decide between re-centring and calling this method again.
            isLeftLimit = weighTrendController.getLeftLimit();
            isRightLimit = weighTrendController.getRightLimit();

            weightHistoryItemList = items;
            value = true;

        } else {
            // Before the first no-more-data callback, each branch starts a fetch and the method
            // returns false.
            if (!isAlreadyShowNoMoreDataDlg) {

                // At the left limit, queryDate jumps to the previous record's day, parsed from the
                // first 19 characters of its timestamp in yyyy-MM-dd'T'HH:mm:ss form.
                if (isLeftLimit && previousData != null) {

                    queryDate = Calendar.getInstance();

                    String day = GeneralUtil.convertDateFormat(previousData.getDate().substring(0, 19),
                            "yyyy-MM-dd'T'HH:mm:ss", "dd");
                    String month = GeneralUtil.convertDateFormat(previousData.getDate().substring(0, 19),
                            "yyyy-MM-dd'T'HH:mm:ss", "MM");
                    String year = GeneralUtil.convertDateFormat(previousData.getDate().substring(0, 19),
                            "yyyy-MM-dd'T'HH:mm:ss", "yyyy");


                    queryDate.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));

                    weighTrendController.getRequiredWeightData(getActivity(), queryDate, false, false);
                } else if (isRightLimit && nextData != null) {

                    // At the right limit the same parsing moves queryDate to the next record's
                    // day; the fetch call differs from the left case only in its first flag.
                    queryDate = Calendar.getInstance();

                    String day = GeneralUtil.convertDateFormat(nextData.getDate().substring(0, 19),
                            "yyyy-MM-dd'T'HH:mm:ss", "dd");
                    String month = GeneralUtil.convertDateFormat(nextData.getDate().substring(0, 19),
                            "yyyy-MM-dd'T'HH:mm:ss", "MM");
                    String year = GeneralUtil.convertDateFormat(nextData.getDate().substring(0, 19),
                            "yyyy-MM-dd'T'HH:mm:ss", "yyyy");

                    queryDate.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));

                    weighTrendController.getRequiredWeightData(getActivity(), queryDate, true, false);
                } else if (!hasCurrentData) {

                    // No record on queryDate itself: the fetch is for queryDate with both flags
                    // set.
                    weighTrendController.getRequiredWeightData(getActivity(), queryDate, true, true);
                } else {
                    // Otherwise the fetch uses the date the database check returned, leaving
                    // queryDate unchanged.
                    weighTrendController.getRequiredWeightData(getActivity(), milliSecsDate, false, false);
                }

            } else {

                // After no-more-data there is no fetch; the held items are padded at the front up
                // to LIMIT + 1 entries.
                List<WeightData> items = weighTrendController.getChartData(mCurrentActiveTypeMenu, queryDate);

                int pendingEntries = LIMIT + 1;
                int j = pendingEntries;

                Logger.info(WeighTrendFragment.class, "refreshChart: items size: " +
                        items.size());

                if (items.size() <= 1)
                    lineChart.setDragEnabled(false);
                else
                    lineChart.setDragEnabled(true);

                showToastMessage(getActivity(), getString(R.string.msg_no_more_data));

                isLeftLimit = weighTrendController.getLeftLimit();
                isRightLimit = weighTrendController.getRightLimit();

                List<WeightData> emptyItems = new ArrayList<>();

                // Adds LIMIT + 1 minus items.size() placeholders when there are fewer items: 3
                // items give 8 - 3 = 5 placeholders and a list of 8, while 8 or more items give
                // none.
                for (int i = j; i > items.size(); --i) {

                    WeightData itemEmpty = new WeightData();

                    // Only the field for the active metric gets a negative value; for BMI that
                    // field is metabolism, the same getter updateEntries plots for BMI.
                    switch (mCurrentActiveTypeMenu) {
                        case Weight:
                            itemEmpty.setWeight(-5f);
                            break;
                        case BodyFat:
                            itemEmpty.setBodyFat(-11f);
                            break;
                        case MuscleMass:
                            itemEmpty.setMuscleMass(-5f);
                            break;
                        case BoneMass:
                            itemEmpty.setBoneMass(-11f);
                            break;
                        case BodyWater:
                            itemEmpty.setBodyWater(-5f);
                            break;
                        case BMI:
                            itemEmpty.setMetabolism(-11f);
                            break;
                    }

                    // An empty date marks a placeholder: updateEntries gives it a blank label and
                    // never matches it, and refreshChart only redraws when it hits one.
                    itemEmpty.setDate("");

                    emptyItems.add(itemEmpty);

                }

                // Real items follow the placeholders, so they keep the highest x positions at the
                // right of the chart.
                emptyItems.addAll(items);

                GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "itemlist updated: " + emptyItems.size());

                weightHistoryItemList = emptyItems;
                value = true;

            }

        }

        return value;
    }

    /**
     * Re-centres on the item at a dragged edge: a dated item moves queryDate to its day and
     * refreshes with isInit false; a placeholder only redraws with no date to match, so the
     * matched index stays 0.
     */
    private void refreshChart(int index) {

        WeightData item = weightHistoryItemList.get(index);

        if (item.getDate() != null
                && !item.getDate().equalsIgnoreCase("")) {

            GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "refresh chart: addEntry --- "
                    + index
                    + ", "
                    + item.getDate());

            // Rebuilt from now and then set to year, month and day, so only the date counts; the
            // month is reduced by one for Calendar.
            queryDate = Calendar.getInstance();

            String day = GeneralUtil.convertDateFormat(item.getDate().substring(0, 19),
                    "yyyy-MM-dd'T'HH:mm:ss", "dd");
            String month = GeneralUtil.convertDateFormat(item.getDate().substring(0, 19),
                    "yyyy-MM-dd'T'HH:mm:ss", "MM");
            String year = GeneralUtil.convertDateFormat(item.getDate().substring(0, 19),
                    "yyyy-MM-dd'T'HH:mm:ss", "yyyy");

            queryDate.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));

            refreshWeightTrend(false);

        } else updateEntries(false, null);

    }

    /**
     * Shows the log entries for the point at maxIndex, the right edge of the visible range;
     * minIndex is only logged, and the log title is hidden when there are no entries.
     */
    private void refreshLogs(int minIndex, int maxIndex) {

        Logger.info(WeighTrendFragment.class, "------------------- refreshLogs: minIndex: " + minIndex + ", maxIndex: " + maxIndex);
        mSelectPosition = maxIndex;
        weightHistoryLogsList = weighTrendController.getLogsList(mSelectPosition, mCurrentActiveTypeMenu, weightHistoryItemList);

        if (weightHistoryLogsList.size() == 0)
            mLblLogTitle.setVisibility(View.INVISIBLE);
        else
            mLblLogTitle.setVisibility(View.VISIBLE);

        mWeightLogsListAdapter.setWeightDatasList(weightHistoryLogsList);
        mWeightLogsListAdapter.setTrendType(mCurrentActiveTypeMenu);
        mWeightLogsListAdapter.notifyDataSetChanged();
    }

    /**
     * Resets zoom, rebuilds entries and then applies axis, renderer and range settings;
     * refreshWeightTrend calls updateEntries just before this, so entries are built twice per
     * render.
     */
    private void initLineChart(boolean isInit, Calendar queryDate) {

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setEnabled(true);
        // fitScreen clears any earlier offset before updateEntries moves the view to the matched
        // point.
        lineChart.fitScreen();
        updateEntries(isInit, queryDate);

        xAxis.setTextSize(12f);

        if (getActivity() != null)
            xAxis.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica_neue_md_cn.otf"));
        // The custom renderer splits each day-month label over two lines; it takes the right-axis
        // transformer because the right axis is the one left enabled.
        lineChart.setXAxisRenderer(new MyXAxisRenderer(lineChart.getViewPortHandler(),
                lineChart.getXAxis(), lineChart.getTransformer(YAxis.AxisDependency.RIGHT)));

        // 6.5 x units are visible at once, which fits LIMIT points with half a unit of margin.
        lineChart.setVisibleXRangeMaximum(LIMIT - 0.5f);
        lineChart.setMinOffset(25f);

        GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "check chart X: " +
                lineChart.getX() +
                ", " +
                lineChart.getScaleX() +
                ", " +
                lineChart.getXChartMax());

        // Values are scaled against the right axis, whose range updateEntries sets, but its
        // labels, grid and line are all hidden.
        lineChart.getAxisLeft().setEnabled(false);

        lineChart.getAxisRight().setEnabled(true);
        lineChart.getAxisRight().setDrawLabels(false);
        lineChart.getAxisRight().setDrawGridLines(false);
        lineChart.getAxisRight().setDrawAxisLine(false);

        lineChart.getLegend().setEnabled(false);

        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        // refresh
        lineChart.invalidate();

    }

    /**
     * Builds one point per item for the active metric with x equal to the list index, plus a
     * parallel label list. It records the last item whose date matches selectedDateTime, sets the
     * axis range, replaces the data set unless both limits are reached on a non-init call, moves
     * the view and sets the goal line.
     */
    private void updateEntries(boolean isInit, Calendar selectedDateTime) {

        List<Entry> entries = new ArrayList<Entry>();
        List<String> mMonths = new ArrayList<String>();
        String dateString = "";
        String chartLabel = "";
        int index = 0;
        float minRange = 0, maxRange = 0;

        // With no selected date, dateString stays empty and no item matches, so index stays 0.
        if (selectedDateTime != null)
            dateString = GeneralUtil.getFormattedDateStringFromServer(Long.toString(selectedDateTime.getTimeInMillis()),
                    "yyyy-MM-dd");

        String date;
        switch (mCurrentActiveTypeMenu) {
            case Weight:
                WeightData minItem = weighTrendController.getMaxMinWeightTrendDataByType(mCurrentActiveTypeMenu, false);
                WeightData maxItem = weighTrendController.getMaxMinWeightTrendDataByType(mCurrentActiveTypeMenu, true);

                minRange = minItem.getWeight();
                maxRange = maxItem.getWeight();

                // For weight the range is widened to include the cached weight goal: a goal of 80
                // with a maximum of 75 makes maxRange 80, and a goal of 55 with a minimum of 60
                // makes minRange 55.
                maxRange = IxsanexCache.getInstance().
                        getIxsanexUserGoals(UserGoalsType.Weight) > maxRange
                        ? IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Weight) : maxItem.getWeight();

                minRange = IxsanexCache.getInstance().
                        getIxsanexUserGoals(UserGoalsType.Weight) <
                        minItem.getWeight() ? IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Weight) : minItem.getWeight();

                // Unlike the other metrics, an item with a null date still gets a point and a
                // blank label here.
                for (int i = 0; i < weightHistoryItemList.size(); i++) {

                    WeightData item = weightHistoryItemList.get(i);

                    if (item.getDate() != null
                            && !item.getDate().equalsIgnoreCase("")) {

                        // The first 10 characters are the yyyy-MM-dd part compared with
                        // dateString; a later match overwrites an earlier one.
                        date = item.getDate().substring(0, 10);

                        if (date.equalsIgnoreCase(dateString))
                            index = i;

                        entries.add(new Entry(i, item.getWeight()));

                        if (item.getDate().equalsIgnoreCase(""))
                            mMonths.add("");
                        else {
                            String format;
                            try {
                                // Labels use the dd-MMM pattern, with Chinese month names when
                                // GeneralUtil reports a Chinese locale; MyXAxisRenderer relies on
                                // the '-' to split day from month.
                                if (GeneralUtil.isChineseLocale())
                                    format = GeneralUtil.convertDateFormat(item.getDate().substring(0, 19),
                                            "yyyy-MM-dd'T'HH:mm:ss",
                                            "dd-MMM", Locale.CHINESE);
                                else
                                    format = GeneralUtil.convertDateFormat(item.getDate().substring(0, 19),
                                            "yyyy-MM-dd'T'HH:mm:ss",
                                            "dd-MMM");
                            } catch (Exception e) {
                                // An unparseable date gives a blank label, which keeps mMonths in
                                // step with the points added.
                                GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "Some date error!");
                                format = "";
                            }
                            mMonths.add(format);
                        }
                    } else {
                        entries.add(new Entry(i, item.getWeight()));
                        mMonths.add("");
                    }
                }
                break;
            case BodyFat:

                minItem = weighTrendController.getMaxMinWeightTrendDataByType(mCurrentActiveTypeMenu, false);
                maxItem = weighTrendController.getMaxMinWeightTrendDataByType(mCurrentActiveTypeMenu, true);

                minRange = minItem.getBodyFat();
                maxRange = maxItem.getBodyFat();

                for (int i = 0; i < weightHistoryItemList.size(); i++) {

                    WeightData item = weightHistoryItemList.get(i);
                    // In this and the following metric cases, items with a null date get neither a
                    // point nor a label; placeholders have an empty date, so they still get a
                    // point and a blank label.
                    if (item.getDate() != null) {

                        if (item.getDate() != null &&
                                !item.getDate().equalsIgnoreCase("")) {
                            date = item.getDate().substring(0, 10);

                            Logger.info(WeighTrendFragment.class, "updateEntries: " +
                                    "fat date, compareString: "
                                    + date + ", datestr: " + dateString);

                            if (date.equalsIgnoreCase(dateString))
                                index = i;

                        }
                        entries.add(new Entry(i, item.getBodyFat()));

                        if (item.getDate().equalsIgnoreCase("")
                                || item.getDate() == null)
                            mMonths.add("");
                        else {

                            try {
                                chartLabel = GeneralUtil.isChineseLocale() ?
                                        GeneralUtil.convertDateFormat(item.getDate().substring(0, 19),
                                        "yyyy-MM-dd'T'HH:mm:ss",
                                        "dd-MMM", Locale.CHINESE) :
                                        GeneralUtil.convertDateFormat(item.getDate().substring(0, 19),
                                        "yyyy-MM-dd'T'HH:mm:ss",
                                        "dd-MMM");
                            } catch (Exception e) {
                                GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "Some date error!");
                                chartLabel = "";
                            }

                            mMonths.add(chartLabel);
                        }
                    }
                }
                break;
            case MuscleMass:

                minItem = weighTrendController.getMaxMinWeightTrendDataByType(mCurrentActiveTypeMenu, false);
                maxItem = weighTrendController.getMaxMinWeightTrendDataByType(mCurrentActiveTypeMenu, true);

                minRange = minItem.getMuscleMass();
                maxRange = maxItem.getMuscleMass();

                for (int i = 0; i < weightHistoryItemList.size(); i++) {

                    WeightData item = weightHistoryItemList.get(i);

                    if (item.getDate() != null) {

                        if (item.getDate() != null &&
                                !item.getDate().equalsIgnoreCase("")) {
                            date = item.getDate().substring(0, 10);

                            Logger.info(WeighTrendFragment.class, "updateEntries: " +
                                    "muscle date, compareString: " + date +
                                    ", datestr: " + dateString);

                            if (date.equalsIgnoreCase(dateString))
                                index = i;
                        }

                        entries.add(new Entry(i, item.getMuscleMass()));

                        if (item.getDate().equalsIgnoreCase(""))
                            mMonths.add("");

                        else {

                            try {
                                chartLabel = GeneralUtil.isChineseLocale() ?
                                        GeneralUtil.convertDateFormat(item.getDate().substring(0, 19),
                                        "yyyy-MM-dd'T'HH:mm:ss",
                                        "dd-MMM", Locale.CHINESE) :
                                        GeneralUtil.convertDateFormat(item.getDate().substring(0, 19),
                                        "yyyy-MM-dd'T'HH:mm:ss",
                                        "dd-MMM");
                            } catch (Exception e) {
                                GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "Some date error!");
                                chartLabel = "";
                            }

                            mMonths.add(chartLabel);
                        }
                    }
                }
                break;
            case BoneMass:

                minItem = weighTrendController.getMaxMinWeightTrendDataByType(mCurrentActiveTypeMenu, false);
                maxItem = weighTrendController.getMaxMinWeightTrendDataByType(mCurrentActiveTypeMenu, true);

                minRange = minItem.getBoneMass();
                maxRange = maxItem.getBoneMass();

                for (int i = 0; i < weightHistoryItemList.size(); i++) {

                    WeightData item = weightHistoryItemList.get(i);
                    if (item.getDate() != null) {

                        if (item.getDate() != null &&
                                !item.getDate().equalsIgnoreCase("")) {
                            date = item.getDate().substring(0, 10);

                            Logger.info(WeighTrendFragment.class, "updateEntries: " +
                                    "bone date, compareString: " +
                                    date + ", datestr: " + dateString);

                            if (date.equalsIgnoreCase(dateString))
                                index = i;

                        }
                        entries.add(new Entry(i, item.getBoneMass()));

                        if (item.getDate().equalsIgnoreCase(""))
                            mMonths.add("");

                        else {

                            try {
                                chartLabel = GeneralUtil.isChineseLocale() ?
                                        GeneralUtil.convertDateFormat(item.getDate().substring(0, 19),
                                        "yyyy-MM-dd'T'HH:mm:ss",
                                        "dd-MMM", Locale.CHINESE) :
                                        GeneralUtil.convertDateFormat(item.getDate().substring(0, 19),
                                        "yyyy-MM-dd'T'HH:mm:ss",
                                        "dd-MMM");
                            } catch (Exception e) {
                                GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "Some date error!");
                                chartLabel = "";
                            }

                            mMonths.add(chartLabel);
                        }
                    }
                }
                break;
            case BodyWater:

                minItem = weighTrendController.getMaxMinWeightTrendDataByType(mCurrentActiveTypeMenu, false);
                maxItem = weighTrendController.getMaxMinWeightTrendDataByType(mCurrentActiveTypeMenu, true);

                minRange = minItem.getBodyWater();
                maxRange = maxItem.getBodyWater();

                for (int i = 0; i < weightHistoryItemList.size(); i++) {

                    WeightData item = weightHistoryItemList.get(i);
                    if (item.getDate() != null) {

                        if (item.getDate() != null &&
                                !item.getDate().equalsIgnoreCase("")) {
                            date = item.getDate().substring(0, 10);

                            Logger.info(WeighTrendFragment.class, "updateEntries: " +
                                    "body water date, compareString: "
                                    + date + ", datestr: " + dateString);

                            if (date.equalsIgnoreCase(dateString))
                                index = i;

                        }
                        entries.add(new Entry(i, item.getBodyWater()));

                        if (item.getDate().equalsIgnoreCase(""))
                            mMonths.add("");
                        else {

                            try {
                                chartLabel = GeneralUtil.isChineseLocale() ?
                                        GeneralUtil.convertDateFormat(item.getDate().substring(0, 19),
                                        "yyyy-MM-dd'T'HH:mm:ss",
                                        "dd-MMM", Locale.CHINESE) :
                                        GeneralUtil.convertDateFormat(item.getDate().substring(0, 19),
                                        "yyyy-MM-dd'T'HH:mm:ss",
                                        "dd-MMM");
                            } catch (Exception e) {
                                GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "Some date error!");
                                chartLabel = "";
                            }

                            mMonths.add(chartLabel);
                        }
                    }
                }
                break;
            case BMI:

                minItem = weighTrendController.getMaxMinWeightTrendDataByType(mCurrentActiveTypeMenu, false);
                maxItem = weighTrendController.getMaxMinWeightTrendDataByType(mCurrentActiveTypeMenu, true);

                // Only the minimum is null-checked for BMI; the BMI value plotted is read with
                // getMetabolism.
                minRange = minItem == null ? 0 : minItem.getMetabolism();
                maxRange = maxItem.getMetabolism();

                for (int i = 0; i < weightHistoryItemList.size(); i++) {
                    WeightData item = weightHistoryItemList.get(i);
                    if (item.getDate() != null) {

                        if (item.getDate() != null &&
                                !item.getDate().equalsIgnoreCase("")) {
                            date = item.getDate().substring(0, 10);

                            Logger.info(WeighTrendFragment.class, "updateEntries: " +
                                    "BMI date, compareString: " + date
                                    + ", datestr: " + dateString);

                            if (date.equalsIgnoreCase(dateString))
                                index = i;
                        }


                        entries.add(new Entry(i, item.getMetabolism()));

                        if (item.getDate().equalsIgnoreCase(""))
                            mMonths.add("");
                        else {

                            try {
                                chartLabel = GeneralUtil.isChineseLocale() ?
                                        GeneralUtil.convertDateFormat(item.getDate().substring(0, 19),
                                        "yyyy-MM-dd'T'HH:mm:ss",
                                        "dd-MMM", Locale.CHINESE) :
                                        GeneralUtil.convertDateFormat(item.getDate().substring(0, 19),
                                        "yyyy-MM-dd'T'HH:mm:ss",
                                        "dd-MMM");
                            } catch (Exception e) {
                                GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "Some date error!");
                                chartLabel = "";
                            }

                            mMonths.add(chartLabel);
                        }
                    }
                }
                break;
        }

        GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "loaded entries size: "
                + entries.size()
                + ", "
                + mMonths.size()
                + ", "
                + weightHistoryItemList.size());

        GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "min/max range: "
                + minRange
                + ", "
                + maxRange);

        // The condition reduces to maxRange <= 0, which sets the axis maximum to 1; otherwise the
        // axis ends 10 above the largest value, so with a minimum of 60 and a maximum of 80 the
        // axis runs from 50 to 90.
        if (maxRange <= 0 && (maxRange - 10) <= 0)
            lineChart.getAxisRight().setAxisMaximum(1);
        else
            lineChart.getAxisRight().setAxisMaximum(maxRange + 10);

        // Likewise a minimum of 0 or less gives an axis minimum of 0, otherwise 10 below the
        // smallest value.
        if (minRange <= 0 && (minRange - 10) <= 0)
            lineChart.getAxisRight().setAxisMinimum(0);
        else
            lineChart.getAxisRight().setAxisMinimum(minRange - 10);

        lineChart.getAxisRight().setGranularity(2f);

        // When both limits are reached on a non-init call, the existing data set, colour and label
        // formatter stay in place and only the axis range and view position change.
        if (isInit || !(isLeftLimit && isRightLimit)) {

            lineChart.clear();

            // The data set takes user_color, which doInBackground sets before the first refresh.
            LineDataSet set1 = weighTrendController.createDataSet(user_color, entries);
            set1.setDrawValues(false);

            List<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData mData = new LineData(dataSets);
            lineChart.setData(mData);
            lineChart.getData().setHighlightEnabled(false);

            mData.notifyDataChanged();
            // Granularity 1 keeps one label per integer x, so each label lines up with its list
            // index in mMonths.
            lineChart.getXAxis().setGranularity(1f);
            lineChart.getXAxis().setGranularityEnabled(true);
            lineChart.getXAxis().setValueFormatter(new WeightTrendXAxisFormatter(mMonths));
        }

        GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "onChartGestureEnd move view to X: " + index);

        // After a right-edge refresh the matched index is pulled back LIMIT - 1 = 6 points and
        // clamped at 0: a match at 20 becomes 14.
        if (!isInit) {
            if (isRefreshMax)
                index -= (LIMIT - 1);

            if (index < 0) {
                index = 0;
            }
        }

        GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "onChartGestureEnd move view to X after: " + index);

        Logger.info(WeighTrendFragment.class, "updateEntries: weightHistoryItemList.size() > "
                + weightHistoryItemList.size()
                + ", isLeftLimit: " + isLeftLimit
                + ", isRightLImit: " + isRightLimit);

        // Lists of fewer than 8 items fit on one screen, so the view is reset; longer lists place
        // the left of the window just under 6 points before index, so index 14 gives 8.01 and
        // index 0 gives 0.
        if (weightHistoryItemList.size() < LIMIT + 1) {
            lineChart.moveViewToX(6);
            lineChart.fitScreen();
            mSelectPosition = index;
        } else {
            float v = index > 0 ? (float) index - 5.99f : 0f;

            GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "onChartGestureEnd move view to X after: " + v);

            lineChart.moveViewToX(v);
            mSelectPosition = index;
        }

        float minindex = lineChart.getXChartMin();
        float maxindex = lineChart.getXChartMax();

        Logger.info(WeighTrendFragment.class, "updateEntries: minindex: " +
                minindex + ", max " + maxindex);

        // The goal line is drawn only for weight; for other metrics setGoalLine just removes any
        // existing line.
        int color = GeneralUtil.getColor(R.color.bmi_info_lbl_general, getActivity());
        if (mCurrentActiveTypeMenu == WeighTrendMenu.Weight) {
            setGoalLine(color, true);
        } else {
            setGoalLine(color, false);
        }

        lineChart.notifyDataSetChanged();
        // refresh
        lineChart.invalidate();
    }

    /**
     * Removes every limit line from the right axis first, so switching away from weight drops the
     * goal; with showGoal it adds a dashed line at the cached weight goal when that goal is above
     * 0.
     */
    private void setGoalLine(int color, boolean showGoal) {
        lineChart.getAxisRight().removeAllLimitLines();
        if (showGoal) {
            float goal;
            String goalText;
            // The label is the goal to one decimal, in kg or converted to lb by the user's unit;
            // the line itself sits at the cached goal value without conversion, the same value
            // updateEntries uses to widen the weight range.
            if (IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equalsIgnoreCase("kg")) {
                goal = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Weight);
                goalText = String.format("%.1f", goal);
            } else {
                goal = GeneralUtil.convertKgToLb(IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Weight));
                goalText = String.format("%.1f", goal);
            }
            if (goal > 0f) {
                Logger.info(WeighTrendFragment.class, "goal: "
                        + IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Weight)
                        + ", text: " + goalText);
                LimitLine goalLine = new LimitLine(IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Weight), goalText);
                goalLine.setLineColor(color);
                goalLine.setLineWidth(1f);
                goalLine.enableDashedLine(10, 10, 0);
                goalLine.setTextColor(color);
                goalLine.setTextSize(15f);
                goalLine.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica_neue_md_cn.otf"));
                lineChart.getAxisRight().addLimitLine(goalLine);
            }
        }
    }

    /**
     * Sets the active metric, its two titles and the menu highlight; the string array, both image
     * lists and WeighTrendMenu must share one order, since all are indexed by the enum ordinal.
     */
    private void activateMenuType(WeighTrendMenu type) {

        mCurrentActiveTypeMenu = type;

        String[] menuNames = getResources().getStringArray(R.array.weight_trend_menu_item);
        List<String> menuNameList = Arrays.asList(menuNames);

        mLblTrendTypeTitle.setText(menuNameList.get(mCurrentActiveTypeMenu.ordinal()).toUpperCase());
        mLblLogTitle.setText(menuNameList.get(mCurrentActiveTypeMenu.ordinal()) + " " + getString(R.string.weight_logs_title));

        // Each unselected item hides its background and shows its inactive icon; the selected one
        // shows its background and the active icon.
        for (int i = 0; i < mTypeMenuImageList.size(); i++) {
            if (mCurrentActiveTypeMenu.ordinal() != i) {
                mTypeMenuImageBgList.get(i).setVisibility(View.INVISIBLE);
                mTypeMenuImageList.get(i).setImageBitmap(weighTrendController.getTrendMenuTypeImageBitmap(WeighTrendMenu.values()[i], false));
            } else {
                mTypeMenuImageBgList.get(i).setImageBitmap(weighTrendController.getTrendMenuBgTypeImageBitmap(WeighTrendMenu.values()[i]));
                mTypeMenuImageBgList.get(i).setVisibility(View.VISIBLE);
                mTypeMenuImageList.get(i).setImageBitmap(weighTrendController.getTrendMenuTypeImageBitmap(WeighTrendMenu.values()[i], true));
            }
        }
    }

    /**
     * Only drag release is handled; this and the other interface callbacks below are left empty.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    /**
     * On release after a drag, checks whether the visible window touches either end of
     * weightHistoryItemList. An edge re-centres on the edge item through refreshChart or, when the
     * controller reports that limit, calls checkWeightData again. The logs are then refreshed for
     * the visible range.
     */
    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        Logger.info(WeighTrendFragment.class, "onChartGestureEnd: motion event: action: " +
                me.getActionMasked() + ", lastPerformedGesture: "
                + lastPerformedGesture);

        if (me.getActionMasked() == MotionEvent.ACTION_UP &&
                lastPerformedGesture == ChartTouchListener.ChartGesture.DRAG) {

            Logger.info(WeighTrendFragment.class, "onChartGestureEnd: " +
                    "---------- gesture end ------------"
                    + " weightHistoryItemList.size() " + weightHistoryItemList.size());
            // Visible bounds in x, which are list indices because each point's x is its index.
            float xPosHighestX = lineChart.getHighestVisibleX();
            float xPosLowestX = lineChart.getLowestVisibleX();

            Logger.info(WeighTrendFragment.class, "onChartGestureEnd: highestX: " +
                    xPosHighestX + ", lowestX: " + xPosLowestX);

            // Edge checks run only with at least LIMIT items; shorter lists fit on screen and only
            // refresh the logs.
            if (weightHistoryItemList.size() >= LIMIT) {

                GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "onChartGestureEnd: "
                        + xPosLowestX
                        + ", "
                        + xPosHighestX
                        + ", " + isLeftLimit +
                        ", " +
                        isRightLimit);

                // Left edge: the lowest visible x is exactly 0 and the previous minimum was 0 or
                // less, since minX is an int.
                if (xPosLowestX == 0f && minX < 0.5) {
                    minX = (int) xPosLowestX;
                    // False keeps updateEntries from shifting the view left of the matched index.
                    isRefreshMax = false;

                    if (!isLeftLimit)
                        refreshChart(minX);
                    else checkWeightData(false);

                }

                GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "onChartGestureEnd check Max: "
                        + maxX
                        + ", "
                        + weightHistoryItemList.size());

                // Right edge: the highest visible x equals the last index, for example 7 in a list
                // of 8.
                if (xPosHighestX == weightHistoryItemList.size() - 1) {
                    maxX = (int) xPosHighestX;
                    isRefreshMax = true;

                    if (!isRightLimit)
                        refreshChart(maxX);
                    else checkWeightData(false);
                }

                Logger.info(WeighTrendFragment.class, "onChartGestureEnd: minX: " +
                        minX + ", maxX: " + maxX);

                // refresh the logs for the visible range
                if (minX != (int) xPosLowestX || maxX != (int) xPosHighestX) {
                    // When either bound moved since the last drag, the stored bounds are updated
                    // and the logs follow the new right edge.
                    minX = (int) xPosLowestX;
                    maxX = (int) xPosHighestX;
                    refreshLogs(minX, maxX);
                }

                // After the previous block the stored bounds equal the visible ones, so this block
                // always runs and the logs are refreshed on every qualifying drag end.
                if (minX == (int) xPosLowestX || maxX == (int) xPosHighestX) {
                    minX = (int) xPosLowestX;
                    maxX = (int) xPosHighestX;
                    refreshLogs(minX, maxX);
                }

            } else {

                minX = (int) xPosLowestX;
                maxX = (int) xPosHighestX;

                refreshLogs(minX, maxX);
            }
        }

    }

    /**
     * Reorders weightHistoryLogsList so that entries of one day, grouped by the first 10
     * characters of their date, are sorted latest first while the days keep their original order;
     * two entries of one day followed by one of the next day have the same-day pair reversed and
     * the last entry stays last.
     */
    public void handleReverseWeightHistoryBottomMenu() {

        ArrayList<WeightData> weightHistoryTemp = new ArrayList<>();
        String firstDate = null;
        List<WeightData> partList = null;
        for (int i = 0; i < weightHistoryLogsList.size(); i++) {
            // A new day starts a new group: the finished group is sorted and appended and a fresh
            // one begins; an entry with a null date joins the current group.
            if (weightHistoryLogsList.get(i).getDate() != null
                    && (firstDate == null || !firstDate.equals(weightHistoryLogsList.get(i).getDate().substring(0, 10)))) {
                moveWeightHistory(weightHistoryTemp, partList);
                partList = new ArrayList<>();
                firstDate = weightHistoryLogsList.get(i).getDate().substring(0, 10);
            }
            partList.add(weightHistoryLogsList.get(i));
            // The last group is flushed after the final entry, since no later day change would do
            // it.
            if (i == weightHistoryLogsList.size() - 1) {
                moveWeightHistory(weightHistoryTemp, partList);
            }
        }
        weightHistoryLogsList = weightHistoryTemp;
    }

    /**
     * Orders by the full date string, descending; for timestamps in one fixed format string order
     * matches time order, so later entries come first.
     */
    Comparator<WeightData> comparator = new Comparator<WeightData>() {
        public int compare(WeightData left, WeightData right) {
            return right.getDate().compareTo(left.getDate());
        }
    };

    /**
     * Sorts arr in place and appends it to destArr; null or empty groups, such as the null
     * partList before the first group, are skipped.
     */
    private void moveWeightHistory(List<WeightData> destArr, List<WeightData> arr) {

        if (arr != null && arr.size() > 0) {
            Collections.sort(arr, comparator);
            destArr.addAll(arr);
        }

    }


    /**
     * Loads the user list and colour off the main thread, then runs refreshWeightTrend with the
     * boolean passed to execute; the chart is hidden under a loading indicator, with both changes
     * posted 100 ms after the task starts and finishes.
     */
    private class RenderWeighTrendData extends AsyncTask<Boolean, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoadingIndicatorActivity(getActivity());
                    lineChart.setVisibility(View.INVISIBLE);
                }
            }, 100);

        }

        @Override
        protected String doInBackground(Boolean... isInit) {
            // The colour is looked up by the main user's number, falling back to number 1 when it
            // has none.
            List<SenseUser> senseUserList = weighTrendController.getSenseUsersList(mainUser);
            if (mainUser.getUserNo() != null) {
                user_color = weighTrendController.getUserColor(mainUser.getUserNo());
            } else {
                user_color = weighTrendController.getUserColor(1);
            }

            GeneralUtil.log(WeighTrendFragment.class, LOG_TAG, "senseUserList: " + senseUserList.size());
            // The adapter is created here but attached to mUserList only on the first UI pass of
            // refreshWeightTrend.
            mWeightTrendUsersListAdapter = new WeightTrendsUsersListAdapter(getActivity(), senseUserList);
            mWeightTrendUsersListAdapter.hasStableIds();
            // refreshWeightTrend runs checkWeightData on this background thread and hands chart
            // and list updates to the UI thread through runOnUiThread.
            refreshWeightTrend(isInit[0]);

            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicatorActivity(getActivity());
                    lineChart.setVisibility(View.VISIBLE);

                }
            }, 100);

        }
    }

    /**
     * Draws labels of the form day-month on two lines: the day at the bottom of the content area
     * and the upper-cased month at the normal label position.
     */
    public class MyXAxisRenderer extends XAxisRenderer {

        public MyXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }

        @Override
        protected void drawLabel(Canvas c, String label, float xIndex, float xOffset, MPPointF anchor, float angleDegrees) {

            String line = label;
            // Empty labels, as placeholders get, and labels without '-' are passed to the base
            // renderer unchanged.
            if (!line.equalsIgnoreCase("") &&
                    line.contains("-")) {
                // draw the day component at the bottom of the content area
                String[] lbl = line.split("-");
                c.drawText(lbl[0], xIndex, mViewPortHandler.contentBottom(), mAxisLabelPaint);

                // now convert month text to uppercase
                String month = lbl[1].toUpperCase();
                line = month;
            }

            super.drawLabel(c, line, xIndex, xOffset, anchor, angleDegrees);
        }

    }

    /**
     * Entry point for every redraw, and it does nothing unless the cached user weight is above 0.
     * With isInit, queryDate returns to the argument date. If checkWeightData has data, the chart
     * and logs are rebuilt on the UI thread; otherwise the loading indicator is hidden and a
     * controller callback triggers the next attempt.
     */
    private void refreshWeightTrend(final boolean isInit) {

        if (IxsanexCache.getInstance().getIxsanexUser().getWeight() > 0f) {

            if (isInit) queryDate.setTimeInMillis(initCalendar.getTimeInMillis());

            String newLongDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(queryDate.getTimeInMillis()),
                    "yyyy-MM-dd");
            String newLongDateInit = GeneralUtil.getFormattedDateStringFromServer(Long.toString(initCalendar.getTimeInMillis()),
                    "yyyy-MM-dd");

            Logger.info(WeighTrendFragment.class, "refreshWeightTrend: queryDate: "
                    + newLongDate + ", initDate: " + newLongDateInit);

            // Values are cleared before the data check, so the chart shows no earlier points while
            // the new ones load.
            if (lineChart != null &&
                    !lineChart.isEmpty())
                lineChart.clearValues();

            // Stored before checkWeightData so that the callbacks of any fetch it starts repeat
            // the same kind of refresh.
            isRefreshFromChart = isInit;

            if (checkWeightData(isInit)) {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateEntries(isInit, queryDate);
                            weightHistoryLogsList = weighTrendController.getLogsList(mSelectPosition, mCurrentActiveTypeMenu, weightHistoryItemList);
                            lineChart.setVisibleXRangeMaximum(LIMIT - 0.5f);
                            // A null logs adapter marks the first successful render: the user and
                            // log lists are set up, the chart is initialised as an init pass, and
                            // the menu highlight is applied; later renders only reinitialise the
                            // chart and update the logs adapter.
                            if (mWeightLogsListAdapter != null) {

                                initLineChart(isInit, queryDate);
                                mWeightLogsListAdapter.setWeightDatasList(weightHistoryLogsList);
                                mWeightLogsListAdapter.setTrendType(mCurrentActiveTypeMenu);
                                mWeightLogsListAdapter.notifyDataSetChanged();

                            } else {
                                // The users adapter is attached only once, and later passes keep
                                // the existing one.
                                if (mUserList.getAdapter() == null) {
                                    mUserList.setAdapter(mWeightTrendUsersListAdapter);
                                }

                                mUserList.setHasFixedSize(false);

                                initLineChart(true, queryDate);

                                mVertLayoutManager = new LinearLayoutManager(getActivity());
                                mVertLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                mWeightLogsList.setLayoutManager(mVertLayoutManager);

                                mLblLogTitle.setVisibility(weightHistoryLogsList.size() == 0 ? View.INVISIBLE : View.VISIBLE);

                                mWeightLogsListAdapter = new WeightLogsListAdapter(getActivity(),
                                        weightHistoryLogsList, mCurrentActiveTypeMenu, user_color);
                                mWeightLogsList.setAdapter(mWeightLogsListAdapter);
                                // Runs after the adapters exist; it needs the background views
                                // that renderViewData binds.
                                activateMenuType(mCurrentActiveTypeMenu);
                            }
                        }
                    });
                }

            } else hideLoadingIndicatorActivity(getActivity());

        }

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

}
