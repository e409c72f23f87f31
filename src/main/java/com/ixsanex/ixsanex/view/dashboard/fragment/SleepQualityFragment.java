/*
 * Shows the quality breakdown of one sleep session for a chosen day: total duration, start and end
 * time, time to sleep, deep, light and restless minutes, an efficiency percentage, and a
 * horizontal chart list. onCreateView reads the page date, session index and origin from the
 * arguments, builds the controller and view references, and then renderViewData loads the sessions
 * for that date and fills every label and the adapter. The date arrows go through the controller's
 * network check. Its callbacks move mCurrPageCalendar a day, then either fetch from the server or
 * reload from local data through refreshSomeDateDataFromDb. Swipes on the chart step patternIndex
 * through the loaded patternItems and redraw through refreshSomePageListDataFromDb. Those two
 * refresh methods and renderViewData share patternItems, patternIndex, sleepPatternItem and the
 * four minute counts, so every redraw zeroes or overwrites the counts before the labels read them.
 */
package com.ixsanex.ixsanex.view.dashboard.fragment;

import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.model.enummodel.SleepMode;
import ixsanex.app.base.model.tracker.SleepData;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.OnSwipeListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.dashboard.adapter.SleepQualityListAdapter;
import com.ixsanex.ixsanex.view.dashboard.controller.SleepQualityController;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Screen logic lives in the view callbacks and in the anonymous controller subclass built in
 * initController, which feeds results back into the same fields the render methods read.
 */
public class SleepQualityFragment extends IxsanexBaseFragmentNative {

	public static final String LOG_TAG = SleepQualityFragment.class.getName();

	/**
	 * Argument keys read by handlingBundle: CURRDATE carries the page date in epoch milliseconds,
	 * PATTERNINDEX the position of the session in the list loaded for that date, and FROMSLEEP
	 * whether the back button should also move the dashboard back to today.
	 */
	public static final String CURRDATE = "CURRDATE";
	public static final String PATTERNINDEX = "PATTERNINDEX";
	public static final String FROMSLEEP = "FROMSLEEP";

	private TextView mLblHeaderTitle;
	private TextView mLblDate;
	private TextView mLblStartTime;
	private TextView mLblEndTime;
	private TextView mLblTimeToSleep;
	private TextView mLblDeep;
	private TextView mLblLight;
	private TextView mLblRestless;
	private TextView mLblDuration;
	private TextView mLblEfficiency;

	private RecyclerViewEmptySupport mSleepSummaryList;
	private RelativeLayout viewGroupList;
	private ImageButton mBtnDateLeftArrow; // previous
	private ImageButton mBtnDateRightArrow; // next

	private LinearLayoutManager mLayoutManager;
	private SleepQualityController sleepQualityController;

	/**
	 * Starts at the current instant and is reset in renderViewData to the date GeneralUtil derives
	 * with a day-only pattern; it is compared with the page date by day, month and year to decide
	 * whether the next-day arrow stays active.
	 */
	private Calendar mTodayCalendar = Calendar.getInstance();
	/**
	 * Date the screen is showing; taken from the arguments, and passed as the page date to the
	 * GeneralUtil day helpers and to the controller's load and retrieve calls.
	 */
	private Calendar mCurrPageCalendar = Calendar.getInstance();

	private LinearLayout qualityTimeTaken;
	private LinearLayout qualityDeep;
	private LinearLayout qualityLight;
	private LinearLayout qualityRestless;
	private LinearLayout toggleGroup;
	private ImageView mBackbtn;

	/**
	 * Chart data handed to the adapter, three levels of nested lists; it is rebuilt by the
	 * controller on every redraw, and in the no-session case the adapter instead receives a local
	 * placeholder of the same shape.
	 */
	private ArrayList<ArrayList<ArrayList<Integer>>> mSleepQualityItemList;

	private SleepQualityListAdapter mSleepQualityListAdapter;

	/**
	 * Minutes per category as filled by processOffset and formatted by convertDurationLbl; the
	 * refresh methods zero them before each redraw because processOffset leaves them untouched
	 * when the controller returns an empty map.
	 */
	private int deepCount = 0, lightCount = 0, restlessCount = 0, timeToSleepCount = 0;
	private boolean deepStart = false;
	private boolean countStop = false;
	private boolean fromSleep = false;

	private SleepData sleepPatternItem;

	private List<SleepData> patternItems;

	/**
	 * Position of the displayed session inside patternItems (the unfiltered list), so
	 * setTogglePages compares it with the raw loop index; swipes move it by one and
	 * refreshSomeDateDataFromDb resets it to 0.
	 */
	private int patternIndex;

	/**
	 * isFutureDate records which arrow was tapped last, so onNetworkFailed can still move the date
	 * in that same direction after showing its dialog.
	 */
	private boolean isRetrieveNextRecord = false, isFutureDate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	//handles previous screens information
	private void handlingBundle(Bundle args){
		// With no arguments the defaults stay: page date now, index 0, fromSleep false; a missing
		// key yields 0L (the epoch), 0 or false from the Bundle getters.
		if (args != null) {
			mCurrPageCalendar.setTimeInMillis(args.getLong(CURRDATE));
			GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "Passed Date: " + mCurrPageCalendar.getTime());
			patternIndex = args.getInt(PATTERNINDEX);
			GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "Passed Index: " + patternIndex);
			fromSleep = args.getBoolean(FROMSLEEP);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Without a parent container no view is built, so none of the setup steps below run.
		if (container == null) {
			return null;
		}

		View v = inflater.inflate(R.layout.sleep_pattern_fragment, container, false);
		// Order matters: the arguments set the date and index, renderViewData needs both the
		// controller and the view references, and the listeners reference the views found by
		// initView.
		handlingBundle(getArguments());
		initController();
		initView(v);
		renderViewData();
		initOnClickListener();

		return v;
	}

	private void initOnClickListener() {
		// back button listener
		mBackbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When opened from the sleep entry, the dashboard at position 0 of the hosting
				// activity is moved back to today before leaving, but only if that fragment is a
				// DashboardFragment whose view currently exists.
				if(fromSleep){
					// The cast requires this fragment to be hosted by HomeMemberActivity; any
					// other host throws ClassCastException here.
					Fragment dashboardFragment = ((HomeMemberActivity) getActivity()).getDashboardFragment(0);
					if (dashboardFragment instanceof DashboardFragment) {
						if(dashboardFragment.getView() != null){
							((DashboardFragment) dashboardFragment).changeToTodayPageDate();
						}
					}
				}
				SleepQualityFragment.this.popBackStack();
			}
		});
		// Next day: the controller's checkNetwork with true leads to
		// onNetworkSuccessedForFutureDate or onNetworkFailed, and both of those end in
		// changeToTomorrowPageDate.
		mBtnDateRightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				isFutureDate = true;
				sleepQualityController.checkNetwork(getContext(), true);
			}
		});

		// Previous day mirrors the next-day path with false, ending in changeToYesterdayPageDate
		// from either callback.
		mBtnDateLeftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFutureDate = false;
				sleepQualityController.checkNetwork(getContext(), false);
			}
		});
	}

	/**
	 * Full first render: date label, arrow states, the session list for the page date, labels,
	 * adapter and swipe handling; any exception is only logged, so the steps after the failing one
	 * are skipped.
	 */
	private void renderViewData() {
		try {
			// label init
			mLblHeaderTitle.setText(getString(R.string.sleep_quality));
			mLblHeaderTitle.setAllCaps(true);
			// The Chinese pattern is assembled from the year and day string resources around the
			// numeric fields, then GeneralUtil may replace the formatted text for display.
			if (GeneralUtil.isChineseLocale() ){
				String dateString = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "yyyy" + getString(R.string.year) + "MMMdd" + getString(R.string.day), Locale.CHINESE);
				GeneralUtil.log(SleepQualityFragment.class,"CALENDAR","check calendar set formatted: " + dateString);
				String displayDate = GeneralUtil.validateDashboardDateChinese(dateString, getActivity());
				mLblDate.setText(displayDate);
			} else {
				String dateString = GeneralUtil.getFormattedDateStringFromServer(Long.toString(mCurrPageCalendar.getTimeInMillis()), "dd MMM yyyy");
				GeneralUtil.log(SleepQualityFragment.class,"CALENDAR","check calendar set formatted: " + dateString);
				String displayDate = GeneralUtil.validateDashboardDate(dateString, getActivity());
				mLblDate.setText(displayDate);
			}

			Date today = GeneralUtil.getCurrentTimeZoneDate(mTodayCalendar.getTimeInMillis(), "yyyy-MM-dd");
			mTodayCalendar.setTime(today);

			// The next-day arrow is active unless the page date falls on the same calendar day as
			// today; the left arrow is never disabled here.
			mBtnDateRightArrow.setActivated(true);
			if((mCurrPageCalendar.get(Calendar.DAY_OF_MONTH) == mTodayCalendar.get(Calendar.DAY_OF_MONTH)) &&
					(mCurrPageCalendar.get(Calendar.MONTH) == mTodayCalendar.get(Calendar.MONTH)) &&
					(mCurrPageCalendar.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR))) {
				mBtnDateRightArrow.setActivated(false);
			}

			// A separate Calendar is handed to the controller so that nothing it does to its
			// argument can alter mCurrPageCalendar.
			Calendar cal = Calendar.getInstance();
			cal.setTime(mCurrPageCalendar.getTime());
			patternItems = sleepQualityController.getTwoDaysSleepData(cal);

			// patternIndex from the arguments is used unchecked, so it must be below the list
			// size; an empty or null list shows a zero duration and no session.
			if(patternItems != null && patternItems.size() > 0){
				sleepPatternItem = patternItems.get(patternIndex);
				GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblDuration, convertDurationLbl(sleepPatternItem.getDuration()), 0.65f);
			} else {
				sleepPatternItem = null;
				GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblDuration, convertDurationLbl(0), 0.65f);
			}
			mBtnDateLeftArrow.setActivated(true);

			// Times, counts and chart all read sleepPatternItem, so they are filled only after the
			// selection above.
			setStartEndTime();

			//takes offset data
			processOffset(sleepPatternItem);

			// get formattedData
			mSleepQualityItemList = sleepQualityController.processSleepDataForDisplay(sleepPatternItem, timeToSleepCount != 0);

			// set linear layout view
			setLinearLayoutView(qualityTimeTaken, R.drawable.blue, R.color.history_chart_bg_active_time, getString(R.string.sleep_quality_time_to_sleep), sleepPatternItem != null && sleepPatternItem.getSleepMode() == SleepMode.Auto? "--" : convertDurationLbl(timeToSleepCount));
			// Rows for deep, light and restless always show formatted minutes, while the
			// time-to-sleep row above shows "--" for a session in SleepMode.Auto.
			setLinearLayoutView(qualityDeep, R.drawable.blue, R.color.sleep_quality_bar_deep, getString(R.string.sleep_quality_deep), convertDurationLbl(deepCount));
			setLinearLayoutView(qualityLight, R.drawable.cyan, R.color.sleep_quality_bar_light, getString(R.string.sleep_quality_light), convertDurationLbl(lightCount));
			setLinearLayoutView(qualityRestless, R.drawable.blue, R.color.sleep_quality_bar_restless, getString(R.string.sleep_quality_restless), convertDurationLbl(restlessCount));

			// Efficiency depends on deepCount set by processOffset, so it must follow that call.
			GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblEfficiency, getEfficiencyPercent() + "%", 0.65f);

			// Horizontal orientation makes the chart pages sit side by side, and the swipe
			// listener below reacts to those horizontal drags.
			mLayoutManager = new LinearLayoutManager(getActivity());
			mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mSleepSummaryList.setLayoutManager(mLayoutManager);
			mSleepSummaryList.setItemAnimator(new DefaultItemAnimator());
			setTogglePages();

			// The adapter is created only here; both refresh methods later update this same
			// instance and call notifyDataSetChanged, so they require renderViewData to have got
			// this far.
			mSleepQualityListAdapter = new SleepQualityListAdapter(getActivity(), mSleepQualityItemList, sleepPatternItem, timeToSleepCount);
			// The chart size comes from the layout parameters of the swipeable container view,
			// read as they are at this point.
			mSleepQualityListAdapter.setDimens(viewGroupList.getLayoutParams().width, viewGroupList.getLayoutParams().height);
			mSleepQualityListAdapter.setIsNewFormat(sleepPatternItem != null && sleepQualityController.isNewFormat(sleepPatternItem.getSleepData()));
			mSleepQualityListAdapter.hasStableIds();

			// setHasFixedSize tells the RecyclerView its size does not depend on adapter content,
			// so data changes do not trigger a relayout of the list itself.
			mSleepSummaryList.setAdapter(mSleepQualityListAdapter);
			mSleepSummaryList.setHasFixedSize(true);

			// Left-to-right moves to the previous session and right-to-left to the next; each is
			// bounded by the list ends, and refreshSomePageListDataFromDb then skips sessions
			// under 30 minutes.
			final OnSwipeListener mSwipeListener = new OnSwipeListener(getActivity()) {

				@Override
				public void onSwipeLeftToRight() {
					GeneralUtil.log(SleepQualityFragment.class, "SLEEPQUALITY", "prev sleep pattern");
					if(patternIndex > 0){
						patternIndex--;
						refreshSomePageListDataFromDb(false);
					}
				}

				@Override
				public void onSwipeRightToLeft() {
					GeneralUtil.log(SleepQualityFragment.class, "SLEEPQUALITY", "next sleep pattern");
					// patternItems is read at swipe time, so after a date change the bound uses
					// the list loaded by refreshSomeDateDataFromDb.
					if(patternIndex < patternItems.size() - 1){
						patternIndex++;
						refreshSomePageListDataFromDb(true);
					}
				}
			};

			// The touch listener is added on each call of renderViewData, and it only observes
			// events.
			mSleepSummaryList.addOnItemTouchListener( new RecyclerView.OnItemTouchListener() {
				@Override
				public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
					// Returning false keeps the RecyclerView handling its own scrolling; the swipe
					// detector merely sees each event as it passes.
					mSwipeListener.onTouch(rv, e);
					return false;
				}

				@Override
				public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

				@Override
				public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept) {}
			});

		} catch (Exception e) {
			// Exceptions from the whole render are swallowed here, leaving whatever views were
			// already filled.
			GeneralUtil.log(SleepQualityFragment.class, "SLEEPQUALITY", "Some Exception...");
		}
	}

	/**
	 * Initialise the controller class
	 */
	private void initController() {
		// Controller callbacks are overridden inline so they can reach this fragment's fields;
		// each one calls the superclass first, then updates the screen.
		sleepQualityController = new SleepQualityController(getActivity()) {
			@Override
			public void onNetworkFailed() {
				super.onNetworkFailed();

				// Even without a network the date still moves: the change methods then check
				// isOnline themselves and fall back to refreshSomeDateDataFromDb.
				showNoNetworkDialog(getActivity());
				isRetrieveNextRecord = false;
				if(isFutureDate){
					changeToTomorrowPageDate();
				} else {
					changeToYesterdayPageDate();
				}
			}

			@Override
			public void onNetworkSuccessedForFutureDate() {
				super.onNetworkSuccessedForFutureDate();
				// Both success callbacks only move the date; loading or fetching is decided inside
				// the change methods.
				changeToTomorrowPageDate();
			}

			@Override
			public void onNetworkSuccessedForPastDate() {
				super.onNetworkSuccessedForPastDate();
				changeToYesterdayPageDate();
			}

			@Override
			public void showNoMoreData(String result) {
				super.showNoMoreData(result);
				// getActivity() is null once the fragment is detached, so the UI work is skipped
				// then; otherwise it is posted to the UI thread.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoadingIndicatorActivity(getActivity());

							// After the reload, the left arrow is activated again and the right
							// arrow is disabled only when the page date is the same day as today.
							refreshSomeDateDataFromDb();

							mBtnDateLeftArrow.setActivated(true);
							if((mCurrPageCalendar.get(Calendar.DAY_OF_MONTH) == mTodayCalendar.get(Calendar.DAY_OF_MONTH)) &&
									(mCurrPageCalendar.get(Calendar.MONTH) == mTodayCalendar.get(Calendar.MONTH)) &&
									(mCurrPageCalendar.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR))){
								mBtnDateRightArrow.setActivated(false);
							} else {
								mBtnDateRightArrow.setActivated(true);
							}
						}
					});
				}
			}

			@Override
			public void showSessionExpired() {
				super.showSessionExpired();
				// Session expiry hides the loader and shows a one-button dialog whose button logs
				// the user out and dismisses it.
				isRetrieveNextRecord = false;
				if (getActivity() != null) {
					hideLoadingIndicatorActivity(getActivity());

					showSingleButtonBasicDialog(
							getActivity(),
							getString(R.string.dialog_session_expired_title),
							getString(R.string.dialog_session_expired_content),
							getString(R.string.ok),
							new DialogSingleButtonListener() {
								@Override
								public void onButtonClicked(DialogInterface dialogInterface) {
									GeneralUtil.getInstance().doLogOut(getActivity());
									dialogInterface.dismiss();
								}
							});
				}
			}

			@Override
			public void retrieveRequireSleepDataSuccess() {
				super.retrieveRequireSleepDataSuccess();
				// A finished fetch hides the loader and reloads the page date from local data on
				// the UI thread, which resets the session index to 0.
				isRetrieveNextRecord = false;
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoadingIndicatorActivity(getActivity());
							refreshSomeDateDataFromDb();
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
			public void showErrorDialog(ErrorInfo errorCode, String moduleCaller, DialogSingleButtonListener onClickListener) {
				super.showErrorDialog(errorCode, moduleCaller, onClickListener);
				if (getActivity() != null) {
					// The loader is hidden 500 ms later on the main looper. Meanwhile the current
					// session is redrawn from the in-memory list with next set to true, and the
					// error dialog is shown.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							hideLoadingIndicatorActivity(getActivity());
						}
					}, 500);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshSomePageListDataFromDb(true);
						}
					});

					showSingleButtonBasicDialog(getActivity(), errorCode, moduleCaller, false, onClickListener);
				}
			}
		};
	}

	/**
	 * Initialize the view references
	 *
	 * @param view parent view reference
	 */
	private void initView(View view) {
		// Must run before renderViewData and initOnClickListener, which use every reference found
		// here.
		mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
		mLblDate = (TextView) view.findViewById(R.id.lblDate);
		mLblStartTime = (TextView) view.findViewById(R.id.lblStartDate);
		mLblEndTime = (TextView) view.findViewById(R.id.lblEndDate);
		mLblDuration = (TextView) view.findViewById(R.id.lblDurationValue);
		mLblEfficiency = (TextView) view.findViewById(R.id.lblEfficiencyValue);

		// The four quality rows share child ids, which setLinearLayoutView looks up inside each
		// row.
		qualityTimeTaken = (LinearLayout) view.findViewById(R.id.viewGroupQuality);
		qualityDeep = (LinearLayout) view.findViewById(R.id.viewGroupQuality2);
		qualityLight = (LinearLayout) view.findViewById(R.id.viewGroupQuality3);
		qualityRestless = (LinearLayout) view.findViewById(R.id.viewGroupQuality4);

		mBackbtn = (ImageView) view.findViewById(R.id.btnHeaderBack);

		mBtnDateLeftArrow = (ImageButton) view.findViewById(R.id.btnDateLeftArrow);
		mBtnDateRightArrow = (ImageButton) view.findViewById(R.id.btnDateRightArrow);

		viewGroupList = (RelativeLayout) view.findViewById(R.id.viewGroupSwipeableChartView);
		mSleepSummaryList = (RecyclerViewEmptySupport) view.findViewById(R.id.sleepSummaryList);

		toggleGroup = (LinearLayout) view.findViewById(R.id.toggleGroup);
	}

	/**
	 * Start and end labels come from the first 19 characters of the session dates, parsed as
	 * yyyy-MM-dd'T'HH:mm:ss, so each date string must be at least 19 characters long.
	 */
	private void setStartEndTime(){
		String starttime;
		String endtime;
		if(sleepPatternItem != null) {
			// A time format of 0 gives a 12-hour clock with an am/pm marker, placed before the
			// time for Chinese; any other value gives a 24-hour clock.
			if(IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0){
				if(GeneralUtil.isChineseLocale()){
					starttime = GeneralUtil.convertDateFormat(sleepPatternItem.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "ahh:mm", Locale.CHINESE);
					endtime = GeneralUtil.convertDateFormat(sleepPatternItem.getEndDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "ahh:mm", Locale.CHINESE);
				} else {
					starttime = GeneralUtil.convertDateFormat(sleepPatternItem.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a");
					endtime = GeneralUtil.convertDateFormat(sleepPatternItem.getEndDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "hh:mm a");
				}
			} else {
				starttime = GeneralUtil.convertDateFormat(sleepPatternItem.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm");
				endtime = GeneralUtil.convertDateFormat(sleepPatternItem.getEndDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm");
			}
			mLblStartTime.setText(starttime);
			mLblEndTime.setText(endtime);
		} else {
			// With no session both labels are emptied rather than keeping the previous session's
			// times.
			mLblStartTime.setText("");
			mLblEndTime.setText("");
		}
	}

	/**
	 * Inflate the content of linear layout item
	 *
	 * @param linearLayout linear layout container
	 * @param drawableId drawable resource index
	 * @param drawableColor drawable color
	 * @param quality sleep quality
	 * @param duration duration for each quality
	 */
	private void setLinearLayoutView(LinearLayout linearLayout, int drawableId, int drawableColor, String quality, String duration) {
		// Fills one quality row: the icon drawable tinted with the given color, the quality name
		// in lblItemValue and the duration text in lblItemUnit.
		ImageView deepIcon = (ImageView) linearLayout.findViewById(R.id.imageViewContent);
		TextView qualityText = (TextView) linearLayout.findViewById(R.id.lblItemValue);
		TextView qualityValue = (TextView) linearLayout.findViewById(R.id.lblItemUnit);

		GeneralUtil.setImageDrawable(getActivity(), drawableId, deepIcon);
		deepIcon.setColorFilter(getResources().getColor(drawableColor));
		qualityText.setText(quality);
		GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), qualityValue, duration, 0.65f);
	}

	/**
	 * Deep minutes divided by the session duration, truncated to a whole percent and clamped to
	 * 0..100; for example 90 deep of 360 minutes gives 0.25 and so 25.
	 */
	private int getEfficiencyPercent() {
		float ratio = 0f;
		// With no deep minutes the ratio stays 0 and the session is not read, so the no-session
		// screen shows 0%.
		if(deepCount > 0){
			ratio = (deepCount * 1f) / (sleepPatternItem.getDuration() * 1f);
		}
		GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "ratio: " + ratio);
		int calculate = (int)(ratio * 100);
		return calculate > 100 ? 100 : calculate < 0 ? 0 : calculate;
	}

	/**
	 * Format the duration text of item
	 *
	 * @param mins time in minutes
	 *
	 * @return minutes display text
	 */
	public String convertDurationLbl(float mins) {
		// Needs an attached activity for the unit strings. The whole part of mins divided by 60
		// gives hours, and the float remainder gives minutes printed with no decimals. So 135
		// becomes "2 <hour> 15 <minute>", and 45 becomes "45 <minute>" with the hours left out.
		String format = "";
		int hrs = (int) (mins) / 60;
		float remainingMins = mins % 60;
		if (hrs == 0) {
			format = String.format("%,.0f", remainingMins) + " " + getActivity().getString(R.string.dashboard_item_sleep_minute);
		} else {
			format = hrs + " " + getActivity().getString(R.string.dashboard_item_sleep_hour) + " " + String.format("%,.0f", remainingMins) + " " + getActivity().getString(R.string.dashboard_item_sleep_minute);
		}
		return format;
	}

	/**
	 * populating sleep data based on date
	 *
	 * @return sleep data list
	 */
	private List<SleepData> getTodaySleepData() {
		// Builds the page date as a yyyy-MM-dd string, compared with the first 10 characters of
		// each session's end date.
		Calendar currentDate = Calendar.getInstance();
		currentDate.setTime(mCurrPageCalendar.getTime());
		currentDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), 0, 0);
		String checkDate = GeneralUtil.getFormattedDateStringFromServer(Long.toString(currentDate.getTimeInMillis()), "yyyy-MM-dd");

		List<SleepData> todaySleep = new ArrayList<>();
		for(int i = 0; i < patternItems.size(); i++){
			GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "Check sleep: " + patternItems.get(i).getEndDate().substring(0, 10) + ", " + checkDate + ", " + patternItems.get(i).getDuration());
			// Keeps sessions ending on the page date and lasting at least 30 minutes; when the
			// current index is kept, it is renumbered into the filtered list. With durations 20
			// and 400 and patternIndex 1, one session is returned and patternIndex becomes 0. A
			// patternIndex that points at a dropped session is left unchanged.
			if(patternItems.get(i).getEndDate().substring(0, 10).compareTo(checkDate) == 0 && patternItems.get(i).getDuration() >= 30){
				GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData index: " + i + ", " + patternIndex);
				todaySleep.add(patternItems.get(i));
				if(patternIndex == i){
					patternIndex = todaySleep.size() - 1;
				}
			}
		}
		GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "todaySleep Size: " + todaySleep.size() + ", index: " + patternIndex);
		return todaySleep;
	}

	/**
	 * build process sleep data
	 *
	 * @return processed sleep data list
	 */
	private ArrayList<ArrayList<ArrayList<Integer>>> processSleepData() {
		// This local deepStart hides the field of the same name and starts true for every call, so
		// it carries across all segments of one session.
		boolean deepStart = true;
		ArrayList<ArrayList<ArrayList<Integer>>> sleepData = new ArrayList<>();
		if (sleepPatternItem != null) {
			ArrayList<ArrayList<Integer>> sleepMinData = new ArrayList<>();
			GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData string: " + sleepPatternItem.getSleepData());
			// The session data is ';'-separated hex segments; each non-empty segment must hold at
			// least six bytes, because the byte at index 5 is read below.
			String[] sleepHex = sleepPatternItem.getSleepData().split(";");
			GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData size: " + sleepHex.length);
			for (int i = 0; i < sleepHex.length; i++) {
				GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepData hex: " + sleepHex[i]);
				byte[] segmentArray = StringUtils.hexStringToByteArray(sleepHex[i]);
				if (segmentArray.length > 0) {
					// start a new group whenever byte 5 is a multiple of 4
					if (Integer.parseInt(StringUtils.byteToHexString(segmentArray[5]), 16) % 4 == 0) {
						// The group built so far is closed only when another segment opens a new
						// group, so the last one is added after the loop.
						if (sleepMinData.size() > 0) {
							GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepMinData size: " + sleepMinData.size());
							if (sleepMinData.size() > 0) {
								sleepData.add(sleepMinData);
							}
						}
						// reinitialize list
						sleepMinData = new ArrayList<>();
					}
					ArrayList<Integer> sleepQualityArray = new ArrayList<>();
					// chart value construction
					for (int j = 7; j < segmentArray.length; j++) {
						// Values are taken from index 7 to the end of each segment.
						int value = Integer.parseInt(StringUtils.byteToHexString(segmentArray[j]), 16);
						// zeros after the first non-zero value become 1
						if (deepStart && value > 0) {
							deepStart = false;
						}
						if (!deepStart && value == 0) {
							value = 1;
						}
						//** top cap at 120, values above 20 up to 35 raised to 35 **//
						if (value >= 120) {
							value = 120;
						} else if (value > 20 && value <= 35) {
							value = 35;
						}
						// Worked case: bytes from index 7 reading 0, 0, 3, 0, 28, 150 are added as
						// 0, 0, 3, 1, 35, 120; zeros turn into 1 only after the first non-zero of
						// the whole session.
						sleepQualityArray.add(value);
					}
					sleepMinData.add(sleepQualityArray);
				}
			}
			GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepMinData total size: " + sleepMinData.size());
			// Adds the last open group, which the new-group check inside the loop never flushes.
			if (sleepMinData.size() > 0) {
				sleepData.add(sleepMinData);
			}
			GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "sleepHrs size: " + sleepData.size());
		}
		return sleepData;
	}

	/**
	 * Rebuilds the page markers from scratch on each redraw so old markers never pile up.
	 */
	private void setTogglePages() {
		toggleGroup.removeAllViews();
		// Markers appear only when more than one session is loaded, and only sessions of at least
		// 30 minutes get one. With durations 10, 200, 90 and patternIndex 2, two markers are added
		// and the second one is active.
		if(patternItems.size() > 1){
			for(int i = 0; i < patternItems.size(); i++){
				GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "added sleep data pg: " + patternItems.get(i).getDuration() + ", " + patternIndex);
				if(patternItems.get(i).getDuration() >= 30){
					ImageView togglePageMarker = new ImageView(getActivity());
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					param.setMargins(10, 0, 10, 0);
					togglePageMarker.setLayoutParams(param);
					togglePageMarker.setImageDrawable(getResources().getDrawable(R.drawable.sleepquality_pagetoggle_state_selector));
					if(i == patternIndex){
						togglePageMarker.setActivated(true);
					} else {
						togglePageMarker.setActivated(false);
					}
					toggleGroup.addView(togglePageMarker);
				}
			}
		}
	}

	/**
	 * Copies the controller's per-category minutes into the count fields; a non-empty map must
	 * hold all four keys, because each value is unboxed into an int.
	 */
	private void processOffset(SleepData sleepData){
		//calculate sleep segments
		HashMap<String, Integer> sleepMap = sleepQualityController
				.processSleepData(sleepData);

		// An empty map leaves the counts as they were, which is why callers zero them first.
		if(sleepMap.size() > 0){
			deepCount = sleepMap.get("deep");
			lightCount = sleepMap.get("light");
			restlessCount = sleepMap.get("restless");
			timeToSleepCount = sleepMap.get("timeTaken");
		}
		GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "Deep: " + deepCount + ", Light: "
				+ lightCount + ", restless: " + restlessCount + ", timeTaken: " + timeToSleepCount);
	}

	/**
	 * Acts only while the left arrow is active; it re-enables the next arrow, updates the date
	 * label, then loads data for the new page date.
	 */
	public void changeToYesterdayPageDate() {
		if (mBtnDateLeftArrow.isActivated()) {
			if(!mBtnDateRightArrow.isActivated()){
				mBtnDateRightArrow.setActivated(true);
			}
			String yesterday = GeneralUtil.getYesterdayDateString(mCurrPageCalendar, getActivity());
			GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "yesterday click --- " + mCurrPageCalendar);
			if (GeneralUtil.isChineseLocale()) {
				String displayDate = GeneralUtil.validateDashboardDateChinese(yesterday, getActivity());
				mLblDate.setText(displayDate);
			} else {
				String displayDate = GeneralUtil.validateDashboardDate(yesterday, getActivity());
				mLblDate.setText(displayDate);
			}
			// Any page date before today's stored instant keeps the next arrow active.
			if(mCurrPageCalendar.getTimeInMillis() < mTodayCalendar.getTimeInMillis()){
				mBtnDateRightArrow.setActivated(true);
			}

			// When no local data is reported and the device is online, the controller fetches from
			// the server and its callbacks reload later; offline, or with data present, the screen
			// reloads from local data right away.
			boolean sleepHistoryAvailable = sleepQualityController.checkPreviousTwoDaysSleepData(mCurrPageCalendar);

			Logger.info(SleepQualityFragment.class, "changeToYesterdayPageDate: sleep history available " + sleepHistoryAvailable);
			if (!sleepHistoryAvailable) {
				Logger.info(SleepQualityFragment.class, "changeToYesterdayPageDate: ---------- get previous require Sleep Data -----------");
				isRetrieveNextRecord = false;
				if (GeneralUtil.getInstance().isOnline(getContext())) {
					sleepQualityController.retrieveTwoDaysSleepData(getActivity(), mCurrPageCalendar, false);
				} else {
					refreshSomeDateDataFromDb();
				}
			} else {
				refreshSomeDateDataFromDb();
			}
		}
	}

	/**
	 * Acts only while the right arrow is active, so repeated taps cannot go past today once the
	 * arrow is disabled.
	 */
	public void changeToTomorrowPageDate() {
		if (mBtnDateRightArrow.isActivated()) {
			String tomorrow = GeneralUtil.getTomorrowDateString(mCurrPageCalendar, getActivity());
			GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "tomorrow click --- " + mCurrPageCalendar);
			// After the helper call, reaching today's calendar day disables the next arrow for the
			// next tap.
			if((mCurrPageCalendar.get(Calendar.DAY_OF_MONTH) == mTodayCalendar.get(Calendar.DAY_OF_MONTH)) &&
					(mCurrPageCalendar.get(Calendar.MONTH) == mTodayCalendar.get(Calendar.MONTH)) &&
					(mCurrPageCalendar.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR))){
				mBtnDateRightArrow.setActivated(false);
			}
			if (GeneralUtil.isChineseLocale()) {
				String displayDate = GeneralUtil.validateDashboardDateChinese(tomorrow, getActivity());
				mLblDate.setText(displayDate);
			} else {
				String displayDate = GeneralUtil.validateDashboardDate(tomorrow, getActivity());
				mLblDate.setText(displayDate);
			}

			// Same load choice as the previous-day path, using the controller's next-day
			// availability check.
			boolean sleepHistoryAvailable = sleepQualityController.checkNextTwoDaysSleepData(mCurrPageCalendar);

			Logger.info(SleepQualityFragment.class, "changeToTomorrowPageDate: available next record: " + sleepHistoryAvailable);

			if (!sleepHistoryAvailable) {
				Logger.info(SleepQualityFragment.class, "changeToTomorrowPageDate: ---------- get next requireSleep Data -----------");
				isRetrieveNextRecord = true;
				if (GeneralUtil.getInstance().isOnline(getContext())) {
					sleepQualityController.retrieveTwoDaysSleepData(getActivity(), mCurrPageCalendar, true);
				} else {
					refreshSomeDateDataFromDb();
				}
			} else {
				refreshSomeDateDataFromDb();
			}
		}
	}

	/**
	 * Redraws the session at patternIndex from the list already in memory, without loading
	 * anything, and updates the existing adapter in place. With durations 200, 15, 120 and index
	 * 0, a next swipe moves to index 1, finds it too short, and shows index 2.
	 */
	public void refreshSomePageListDataFromDb(boolean next){
		if(patternItems.size() > 0){
			sleepPatternItem = patternItems.get(patternIndex);
		} else {
			sleepPatternItem = null;
		}
		// A session under 30 minutes is treated like a missing one, so only sessions that get a
		// page marker are ever shown.
		if (sleepPatternItem != null && sleepPatternItem.getDuration() >= 30) {
			GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "patternIndex: " + patternIndex + ", check: " + sleepPatternItem.getStartDate());
			GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblDuration, convertDurationLbl(sleepPatternItem.getDuration()), 0.65f);
			mBtnDateLeftArrow.setActivated(true);

			setStartEndTime();

			// Zeroed before processOffset, so an empty controller map shows zeros rather than the
			// previous session's minutes.
			deepCount = 0;
			lightCount = 0;
			restlessCount = 0;
			timeToSleepCount = 0;

			//takes offset data
			processOffset(sleepPatternItem);

			// get formattedData
			mSleepQualityItemList = sleepQualityController.processSleepDataForDisplay(sleepPatternItem, timeToSleepCount != 0);

			// set linear layout view
			setLinearLayoutView(qualityTimeTaken, R.drawable.blue, R.color.history_chart_bg_active_time, getString(R.string.sleep_quality_time_to_sleep), sleepPatternItem.getSleepMode() == SleepMode.Auto? "--" : convertDurationLbl(timeToSleepCount));
			setLinearLayoutView(qualityDeep, R.drawable.blue, R.color.sleep_quality_bar_deep, getString(R.string.sleep_quality_deep), convertDurationLbl(deepCount));
			setLinearLayoutView(qualityLight, R.drawable.cyan, R.color.sleep_quality_bar_light, getString(R.string.sleep_quality_light), convertDurationLbl(lightCount));
			setLinearLayoutView(qualityRestless, R.drawable.blue, R.color.sleep_quality_bar_restless, getString(R.string.sleep_quality_restless), convertDurationLbl(restlessCount));
			GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblEfficiency, getEfficiencyPercent() + "%", 0.65f);

			setTogglePages();

			// The adapter gets the new chart, session and time-to-sleep count, and its format flag
			// is set again before the redraw.
			mSleepQualityListAdapter.setSleepQualityItemList(mSleepQualityItemList, sleepPatternItem, timeToSleepCount);
			mSleepQualityListAdapter.setIsNewFormat(sleepQualityController.isNewFormat(sleepPatternItem.getSleepData()));
			mSleepQualityListAdapter.notifyDataSetChanged();
		} else {
			// The current session is missing or under 30, so this steps the index further in the
			// same direction and retries. The recursion stops at a session of 30 or more, or at
			// the end of the list in that direction.
			if(next && patternIndex < patternItems.size() - 1){
				patternIndex++;
				refreshSomePageListDataFromDb(next);
			} else if(!next && patternIndex > 0){
				patternIndex--;
				refreshSomePageListDataFromDb(next);
			}
		}
	}

	/**
	 * Loads the sessions for the page date again, resets the index to 0 and shows the first
	 * session of at least 30 minutes; with durations 10 and 45 the second one is chosen.
	 */
	public void refreshSomeDateDataFromDb() {
		patternIndex = 0;
		patternItems = sleepQualityController.getTwoDaysSleepData(mCurrPageCalendar);
		GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "Refresh data: " + patternItems.size());

		// The loop keeps null for leading short sessions and stops at the first long one; if none
		// qualifies, no session is shown.
		if(patternItems.size() > 0){
			for(int i = 0; i < patternItems.size(); i++){
				if(patternItems.get(i).getDuration() >= 30){
					sleepPatternItem = patternItems.get(i);
					break;
				} else {
					sleepPatternItem = null;
				}
			}
		} else {
			sleepPatternItem = null;
		}

		// Found-session branch: it repeats the per-session redraw of
		// refreshSomePageListDataFromDb, and in addition clears the old chart list and resets the
		// adapter dimensions.
		if (sleepPatternItem != null && sleepPatternItem.getDuration() >= 30) {
			GeneralUtil.log(SleepQualityFragment.class, LOG_TAG, "check refresh: " + patternItems.size() + ", patternIndex: " + patternIndex + ", duration: " + sleepPatternItem.getDuration());
			GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblDuration, convertDurationLbl(sleepPatternItem.getDuration()), 0.65f);

			setStartEndTime();

			deepCount = 0;
			lightCount = 0;
			restlessCount = 0;
			timeToSleepCount = 0;

			// Clearing empties the old list object in place, the one previously given to the
			// adapter, before the new list replaces it.
			if(mSleepQualityItemList != null)
				mSleepQualityItemList.clear();

			//takes offset data
			processOffset(sleepPatternItem);

			// get formattedData
			mSleepQualityItemList = sleepQualityController.processSleepDataForDisplay(sleepPatternItem, timeToSleepCount != 0);

			// set linear layout view
			setLinearLayoutView(qualityTimeTaken, R.drawable.blue, R.color.history_chart_bg_active_time, getString(R.string.sleep_quality_time_to_sleep), sleepPatternItem.getSleepMode() == SleepMode.Auto? "--" : convertDurationLbl(timeToSleepCount));
			setLinearLayoutView(qualityDeep, R.drawable.blue, R.color.sleep_quality_bar_deep, getString(R.string.sleep_quality_deep), convertDurationLbl(deepCount));
			setLinearLayoutView(qualityLight, R.drawable.cyan, R.color.sleep_quality_bar_light, getString(R.string.sleep_quality_light), convertDurationLbl(lightCount));
			setLinearLayoutView(qualityRestless, R.drawable.blue, R.color.sleep_quality_bar_restless, getString(R.string.sleep_quality_restless), convertDurationLbl(restlessCount));
			GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblEfficiency, getEfficiencyPercent() + "%", 0.65f);

			setTogglePages();

			mSleepQualityListAdapter.setSleepQualityItemList(mSleepQualityItemList, sleepPatternItem, timeToSleepCount);
			mSleepQualityListAdapter.setIsNewFormat(sleepQualityController.isNewFormat(sleepPatternItem.getSleepData()));
			// Chart dimensions are passed again on this path, reading the container's layout
			// parameters as they are now.
			mSleepQualityListAdapter.setDimens(viewGroupList.getLayoutParams().width, viewGroupList.getLayoutParams().height);
			mSleepQualityListAdapter.notifyDataSetChanged();
		} else {
			// No-session branch: every label shows zero minutes and empty times. Time to sleep
			// shows zero here instead of "--", and efficiency shows 0%.
			sleepPatternItem = null;

			GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblDuration, convertDurationLbl(0), 0.65f);

			setStartEndTime();

			deepCount = 0;
			lightCount = 0;
			restlessCount = 0;
			timeToSleepCount = 0;

			setLinearLayoutView(qualityTimeTaken, R.drawable.blue, R.color.history_chart_bg_active_time, getString(R.string.sleep_quality_time_to_sleep), convertDurationLbl(timeToSleepCount));
			setLinearLayoutView(qualityDeep, R.drawable.blue, R.color.sleep_quality_bar_deep, getString(R.string.sleep_quality_deep), convertDurationLbl(deepCount));
			setLinearLayoutView(qualityLight, R.drawable.cyan, R.color.sleep_quality_bar_light, getString(R.string.sleep_quality_light), convertDurationLbl(lightCount));
			setLinearLayoutView(qualityRestless, R.drawable.blue, R.color.sleep_quality_bar_restless, getString(R.string.sleep_quality_restless), convertDurationLbl(restlessCount));
			GeneralUtil.remakeItemValueAndTypeTextView(getActivity(), mLblEfficiency, getEfficiencyPercent() + "%", 0.65f);

			setTogglePages();

			// Placeholder chart so the adapter has something to draw: one group holding four
			// segments of eight zeros. The same segmentList instance is added four times, so all
			// four entries share it.
			ArrayList<ArrayList<ArrayList<Integer>>> sleepItem = new ArrayList<>();
			ArrayList<ArrayList<Integer>> minList = new ArrayList<>();
			ArrayList<Integer> segmentList = new ArrayList<>();
			segmentList.add(0);
			segmentList.add(0);
			segmentList.add(0);
			segmentList.add(0);
			segmentList.add(0);
			segmentList.add(0);
			segmentList.add(0);
			segmentList.add(0);
			minList.add(segmentList);
			minList.add(segmentList);
			minList.add(segmentList);
			minList.add(segmentList);
			sleepItem.add(minList);
			// The adapter receives a null session together with this placeholder, so its rendering
			// must accept a null session.
			mSleepQualityListAdapter.setSleepQualityItemList(sleepItem, sleepPatternItem, timeToSleepCount);
			mSleepQualityListAdapter.notifyDataSetChanged();
		}
	}
}
