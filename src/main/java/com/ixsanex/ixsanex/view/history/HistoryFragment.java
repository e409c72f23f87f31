/*
 * Shows a history screen with a horizontal slider of metric tabs and an embedded child fragment
 * that shows the selected metric for one date. The tabs depend on device flags read from
 * IxsanexCache. onCreateView reads the arguments, binds the views and starts LoadHistoryView. That
 * task builds the tab list off the UI thread, then opens the requested type. Every tab click and
 * both refreshHistoryChart overloads go through onLoadSelectedMenu, which maps the goal ordinal to
 * a slider position, activates that goal's value and then swaps the child fragment in
 * viewDataContainer. The tab list, adapter, date and current goal state are fields shared by all
 * these calls.
 */
package com.ixsanex.ixsanex.view.history;

import ixsanex.app.base.model.tracker.FitnessDataType;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.user.UserGoalsType;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.model.DeviceMenuItem;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.IntensityMins.IntensityMinsFragment;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.bgm.HistoryBGMFragment;
import com.ixsanex.ixsanex.view.hls.HistoryHLSFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.vo2max.Vo2MaxFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryFragment extends IxsanexBaseFragmentNative {
  /**
   * Argument key holding the UserGoalsType ordinal to open first; when the key is absent, getInt
   * yields 0.
   */
  public static final String HISTORY_TYPE_KEY = "HISTORY_TYPE_KEY";
  /**
   * Argument key for the date string, which is also forwarded under the same key to
   * HistoryFitnessFragment.
   */
  public static final String HISTORY_DATE = "HISTORY_DATE";

  /**
   * Heart-rate argument keys; both must be present for either one to be read, and both are
   * forwarded to HistoryFitnessFragment.
   */
  public static final String TAG_HR_VALUE = "TAG_HR_VALUE";
  public static final String TAG_HR_DATA = "TAG_HR_DATA";

  public static final int HISTORY_TOTAL_CHART = 7;
  public static final int HISTORY_MENU_MAX = 6;

  private ViewGroup mViewGroupChart;
  private ViewGroup mViewGroupSwipeableChartView;
  private FitnessDataType mCurrentActiveTypeMenu = null;
  private UserGoalsType userGoalsType = null;
  private ViewPager viewPagerHistorySlider;
  private int mCurrentActiveDateMenu = -1;
  private int mCurrentMenuPage = 0;
  private int mIndex = 0;
  private float mCurrMaxValue = 0;
  private float mChartGoalValue = 0;
  private ViewGroup mLoadingViewIndicator;
  private LayoutInflater mInflater;
  private ViewGroup mContainer;
  private Bundle mBundle;
  private int mHistoryType;
  private View mView;
  private int mCurrentWeightTickerType = 0;
  private int mWeightTickerDuration = 3 * 1000; // 3sec

  /**
   * Created on the first menu change and reused on every later change.
   */
  private SlideMenuHistoryAdapter slideMenuHistoryAdapter;
  /**
   * Slider tabs in display order; an item's index here is its ViewPager page, so the offsets in
   * requestChangingMenu must match the order in which populateMenuItems adds items.
   */
  private List<DeviceMenuItem> deviceMenuItems;
  private ViewGroup viewDataContainer;
  private IntensityMinsFragment intensityMinsFragment;

  /**
   * Ordinal of the goal most recently activated inside requestChangingMenu's UI-thread block.
   */
  private int menuType;
  private List<ViewGroup> mViewGroupChartChildList;
  private TextView mLblHeaderTitle;
  private ImageView btnHeaderBack;
  private List<List> mTypeMenuList;
  private HistoryController historyController;
  private HeartRateData heartRateData;
  private int hrValue;
  /**
   * Date handed to every child fragment, either as the record date or under HISTORY_DATE.
   */
  private String mHistoryDate;

  /**
   * With null arguments nothing is assigned, so mHistoryType stays 0 and mHistoryDate stays null.
   */
  private void handlingBundle(Bundle arg) {
    if (arg !=null) {
      mHistoryType = arg.getInt(HISTORY_TYPE_KEY);

      if (arg.containsKey(TAG_HR_VALUE) && arg.containsKey(TAG_HR_DATA) ) {
        // Reads through getArguments() rather than arg; when called from onCreateView both are the
        // same Bundle.
        hrValue = getArguments().getInt(HistoryFragment.TAG_HR_VALUE);
        heartRateData = getArguments().getParcelable(HistoryFragment.TAG_HR_DATA);
      }

      if (arg.containsKey(HISTORY_DATE)) {
        mHistoryDate = arg.getString(HISTORY_DATE);
      }

      else {
        // With no date argument, the history opens on the current day.
        mHistoryDate = GeneralUtil.getDateFromMillis(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    if (container == null) {
      // Currently in a layout without a container, so no reason to create our view.
      return null;
    }
    // Resets the menu state each time the view is recreated, because the fragment instance can
    // outlive its view.
    mCurrentActiveDateMenu = 0;
    mCurrentMenuPage = 0;
    mView = inflater.inflate(R.layout.history_fragment, container, false);
    // Makes the root clickable so touches are consumed here instead of passing to views beneath
    // the fragment.
    mView.setClickable(true);
    handlingBundle(getArguments());
    mInflater = inflater;
    mContainer = container;
    mBundle = bundle;
    // Order matters: the controller and the view references must exist before renderViewData
    // touches the views and starts the background load.
    initController();
    initView();
    initOnClickListener();
    renderViewData();
    return mView;
  }

  private void initController() {
    // The controller is bound to the hosting activity; activateMenuType uses it to resolve the
    // FitnessDataType for a goal ordinal.
    this.historyController = new HistoryController(getActivity()) {
    };
  }

  /**
   * Shows the spinner and header, then starts LoadHistoryView; the spinner stays until
   * onPostExecute hides it. The pager settings apply before any adapter exists, since the adapter
   * is only attached in requestChangingMenu.
   */
  private void renderViewData() {
    mLoadingViewIndicator.setVisibility(View.VISIBLE);
    mLblHeaderTitle.setText(getString(R.string.history));
    mLblHeaderTitle.setAllCaps(true);
    btnHeaderBack.setVisibility(View.GONE);
    new LoadHistoryView(mInflater, mContainer, mBundle).execute();
    viewPagerHistorySlider.setClipToPadding(false);
    viewPagerHistorySlider.setPageMargin(0);
  }

  /**
   * menu is a UserGoalsType ordinal. It is turned into a slider position, the matching item is
   * marked selected, and then, on the UI thread, the adapter is bound, the pager is optionally
   * scrolled and the goal is activated.
   */
  private void requestChangingMenu(final int menu, final boolean isNeedRedraw) {


    boolean isSpur = IxsanexCache.getInstance().isSpur();
    boolean isSpurPlus = IxsanexCache.getInstance().isSpurPlus();
    boolean isGloTracker = IxsanexCache.getInstance().isGloTracker();
    boolean isSparkTracker = IxsanexCache.getInstance().isSparkTracker();
    boolean isSparkPlusTracker = IxsanexCache.getInstance().isSparkPlusTracker();
    final boolean swiftTracker = IxsanexCache.getInstance().isSwiftTracker();

    // Map the goal type to its position in the slider, which depends on the device's menu layout
    int curMenu = menu;

    // With an HLS tab at the front (activation key set and not a swift tracker), offsets are one
    // smaller than in the else branch. For example, SpurPlus maps ordinal 5 to position 4 here but
    // to 3 without HLS.
    if(IxsanexCache.getInstance().getHLSProfile().getActivationKey() != null && !swiftTracker ) {

      // Ordinals 0 and 1 keep their value and larger ones drop by one, so 4 becomes 3.
      if(isGloTracker) {
        if (menu == 1){
          curMenu = 1;
        }
        else if (menu <= 1) {
          curMenu = menu;
        }
        else {
          curMenu = menu - 1;
        }


      }
      else if (isSpurPlus) {

        if (menu == 0){
          curMenu = menu;
        }
        else {
          curMenu = menu - 1;
        }
      }

      else if (isSparkPlusTracker) {

        if (menu == 0){
          curMenu = menu;
        }
        else {
          curMenu = menu - 1;
        }

      }

      else if (isSparkTracker) {

        // Spark has one fewer device tab than SparkPlus, so the offset is two: ordinal 6 becomes
        // position 4.
        if (menu == 0){
          curMenu = menu;
        }
        else {
          curMenu = menu - 2;
        }
      }

      else if (isSpur) {
        if (menu == 0){
          curMenu = menu;
        }
        else {
          curMenu = menu - 2;
        }
      }
      else {

        if (menu == 0){
          curMenu = menu;
        }
        else {
          // With no device flag, only HLS and the six shared tabs exist, so every non-zero ordinal
          // drops by five.
          curMenu = menu - 5;
        }
      }


    } else {
      // Ordinal 1 goes to position 0, ordinal 0 stays 0, and larger ordinals drop by two, so 3
      // becomes 1.
      if(isGloTracker) {
        if (menu == 1){
          curMenu = 0;
        }
        else if (menu > 1) {
          curMenu = menu - 2;
        }
        else {
          curMenu = menu;
        }
      }
      else {
        if (isSpurPlus) {
          curMenu = menu - 2;
        }
        else if (isSparkPlusTracker){
          curMenu = menu - 2;
        }
        else if (isSparkTracker){
          curMenu = menu - 3;
        }
        else if (isSpur){
          curMenu = menu - 3;
        }
        else {

          // Only the six shared tabs remain, so ordinal 6 lands on position 0 and a smaller
          // ordinal gives a negative position.
          curMenu = menu -6;
        }
      }

    }


    // Exactly one item is marked when curMenu is within the list; a negative or too-large position
    // leaves every item unselected.
    for (int i = 0; i< deviceMenuItems.size(); i++) {
      if (i == curMenu) {
        deviceMenuItems.get(i).setSelected(true);
      }
      else {
        deviceMenuItems.get(i).setSelected(false);
      }
    }

    // Outside HomeMemberActivity the selection flags still change, but the pager, goal value and
    // menuType are left untouched.
    if (getActivity() != null && getActivity() instanceof HomeMemberActivity) {


      // A final copy is needed so the anonymous Runnable can capture the computed position.
      final int finalCurMenu = curMenu;
      // Keeps pager and adapter calls on the UI thread; when the caller is already on it,
      // runOnUiThread runs the Runnable at once.
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {

          // The adapter is created once and bound to the pager. Later calls hand the rebuilt list
          // to the same adapter, rebinding it only when the pager view has been recreated.
          if (slideMenuHistoryAdapter == null) {
            slideMenuHistoryAdapter = new SlideMenuHistoryAdapter(getChildFragmentManager(), 0, deviceMenuItems);

            viewPagerHistorySlider.setAdapter(slideMenuHistoryAdapter);
            slideMenuHistoryAdapter.notifyDataSetChanged();

          }

          else {
            slideMenuHistoryAdapter.updateAdapter(deviceMenuItems);
           slideMenuHistoryAdapter.notifyDataSetChanged();
            if (viewPagerHistorySlider.getAdapter() != slideMenuHistoryAdapter) {
              viewPagerHistorySlider.setAdapter(slideMenuHistoryAdapter);
            }
          }


          if (isNeedRedraw) {
            // Only the initial load passes true and scrolls the pager; tab clicks pass false
            // because the tapped tab is already in view.
            viewPagerHistorySlider.setCurrentItem(finalCurMenu);
          }
          // activateMenuType receives the goal ordinal, not the slider position.
          activateMenuType(menu);
          menuType = menu;
        }
      });

    }

  }

  /**
   * Builds the tabs in a fixed order: an optional HLS tab, then the tabs for the first matching
   * device flag (checked as SparkPlus, Spark, SpurPlus, Spur, Glo), then six shared tabs.
   * SparkPlus with HLS gives 1 + 4 + 6 = 11 items. Runs inside doInBackground.
   */
  private void populateMenuItems() {

    // A fresh list on each call, so repeated loads never duplicate tabs; requestChangingMenu hands
    // the new list to the adapter.
    deviceMenuItems = new ArrayList<>();
    boolean isSpur = IxsanexCache.getInstance().isSpur();
    boolean isSpurPlus = IxsanexCache.getInstance().isSpurPlus();
    boolean isGloTracker = IxsanexCache.getInstance().isGloTracker();
    boolean isSparkTracker = IxsanexCache.getInstance().isSparkTracker();
    boolean isSparkPlusTracker = IxsanexCache.getInstance().isSparkPlusTracker();
    boolean isSwiftTracker = IxsanexCache.getInstance().isSwiftTracker();

    if(IxsanexCache.getInstance().getHLSProfile().getActivationKey() != null && !isSwiftTracker) {

      // Each listener passes its own UserGoalsType ordinal with no redraw.
      deviceMenuItems.add(new DeviceMenuItem(R.drawable.hls_txt_grey,R.drawable.hls_txt_white, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.HLS.ordinal() , false);
        }
      }, R.drawable.hls_bg_arrow, false));
    }

    if (isSparkPlusTracker) {

      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_vo2max,R.drawable.history_active_vo2max, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.VO2MAX.ordinal() , false);
        }
      }, R.drawable.historytab_active_vo2max, false));


      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_intensitymins,R.drawable.history_active_intensitymins, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.IntensityMinutes.ordinal(), false);
        }
      }, R.drawable.historytab_active_intensitymins, false));


      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_workout,R.drawable.history_active_workout, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.WORKOUT.ordinal(), false);
        }
      }, R.drawable.historytab_active_workout, true));

      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_hr,  R.drawable.history_active_hr, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.HR.ordinal(), false);
        }
      }, R.drawable.historytab_active_hr,false));
    }


    else if (isSparkTracker) {

      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_intensitymins,R.drawable.history_active_intensitymins, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.IntensityMinutes.ordinal(), false);
        }
      }, R.drawable.historytab_active_intensitymins, false));


      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_workout,R.drawable.history_active_workout, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.WORKOUT.ordinal(), false);
        }
      }, R.drawable.historytab_active_workout, true));

      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_hr,  R.drawable.history_active_hr, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.HR.ordinal(), false);
        }
      }, R.drawable.historytab_active_hr,false));
    }



    else if (isSpurPlus) {

      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_vo2max,R.drawable.history_active_vo2max, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.VO2MAX.ordinal() , false);
        }
      }, R.drawable.historytab_active_vo2max, false));

      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_intensitymins,R.drawable.history_active_intensitymins, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.IntensityMinutes.ordinal(), false);
        }
      }, R.drawable.historytab_active_intensitymins, false));

      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_workout,R.drawable.history_active_workout, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.WORKOUT.ordinal(), false);
        }
      }, R.drawable.historytab_active_workout, true));

      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_hr,  R.drawable.history_active_hr, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.HR.ordinal(), false);
        }
      }, R.drawable.historytab_active_hr,false));
    }



    else if (isSpur) {

      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_intensitymins,R.drawable.history_active_intensitymins, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.IntensityMinutes.ordinal(), false);
        }
      }, R.drawable.historytab_active_intensitymins, false));

      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_workout,R.drawable.history_active_workout, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.WORKOUT.ordinal(), false);
        }
      }, R.drawable.historytab_active_workout, true));

      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_hr,  R.drawable.history_active_hr, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.HR.ordinal(), false);
        }
      }, R.drawable.historytab_active_hr,false));

    }


    else if (isGloTracker) {
      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_bgm,R.drawable.history_active_bgm, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.BloodGlucose.ordinal(), false);
        }
      }, R.drawable.historytab_active_bgm, false));

      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_intensitymins,R.drawable.history_active_intensitymins, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.IntensityMinutes.ordinal(), false);
        }
      }, R.drawable.historytab_active_intensitymins, false));

      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_workout,R.drawable.history_active_workout, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.WORKOUT.ordinal(), false);
        }
      }, R.drawable.historytab_active_workout, true));

      deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_hr,  R.drawable.history_active_hr, new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
          onLoadSelectedMenu(UserGoalsType.HR.ordinal(), false);
        }
      }, R.drawable.historytab_active_hr,false));


    }

    // The tabs from here on are added for every device, after any device-specific ones.
    deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_steps, R.drawable.history_active_steps, new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        onLoadSelectedMenu(UserGoalsType.Steps.ordinal() , false);
      }
    }, R.drawable.historytab_active_steps, false));


    deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_calories,  R.drawable.history_active_calories, new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        onLoadSelectedMenu(UserGoalsType.Calories.ordinal() , false);
      }
    }, R.drawable.historytab_active_calories, false));


    deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_activemins, R.drawable.history_active_activemins, new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        onLoadSelectedMenu(UserGoalsType.ActivityTime.ordinal() , false);
      }
    }, R.drawable.historytab_active_activemins, false));


    deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_distance,R.drawable.history_active_distance, new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        onLoadSelectedMenu(UserGoalsType.Distance.ordinal() , false);
      }
    }, R.drawable.historytab_active_distance, false));


    deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_weight,R.drawable.history_active_weight, new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        onLoadSelectedMenu(UserGoalsType.Weight.ordinal() , false);
      }
    }, R.drawable.historytab_active_weight, false));

    deviceMenuItems.add(new DeviceMenuItem(R.drawable.history_inactive_sleep,R.drawable.history_active_sleep, new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        onLoadSelectedMenu(UserGoalsType.SleepTime.ordinal() , false);
      }
    }, R.drawable.historytab_active_sleep, false));

  }

  /**
   * Calls requestChangingMenu first, so the slider selection and goal value are updated before the
   * content fragment for the chosen ordinal replaces the current one.
   */
  private void onLoadSelectedMenu(int menu, boolean isNeedRedraw) {

    requestChangingMenu(menu, isNeedRedraw);
    // VO2MAX, IntensityMinutes, BloodGlucose and HLS each get a dedicated fragment that receives
    // only the date, under RECORD_DATE.
    if(menu == UserGoalsType.VO2MAX.ordinal()) {
      Vo2MaxFragment vo2MaxFragment = new Vo2MaxFragment();
      Bundle args = new Bundle();
      args.putString("RECORD_DATE", mHistoryDate);

      ViewUtils.replaceFragment(getActivity(), R.id.viewDataContainer, vo2MaxFragment, Vo2MaxFragment.TAG_LOG, false, args);
    }

    else if (menu == UserGoalsType.IntensityMinutes.ordinal()) {
      IntensityMinsFragment intensityMinsFragment = new IntensityMinsFragment();
      Bundle args = new Bundle();
      args.putString("RECORD_DATE", mHistoryDate);

      ViewUtils.replaceFragment(getActivity(), R.id.viewDataContainer, intensityMinsFragment, IntensityMinsFragment.TAG_LOG, false, args);

    }

    else if (menu == UserGoalsType.BloodGlucose.ordinal()) {

      HistoryBGMFragment bgmFragment = new HistoryBGMFragment();
      Bundle args = new Bundle();
      args.putString("RECORD_DATE", mHistoryDate);

      ViewUtils.replaceFragment(getActivity(), R.id.viewDataContainer, bgmFragment, HistoryBGMFragment.TAG_LOG, false, args);

    }

    else if (menu == UserGoalsType.HLS.ordinal()) {

      HistoryHLSFragment hlsFragment = new HistoryHLSFragment();
      Bundle args = new Bundle();
      args.putString("RECORD_DATE", mHistoryDate);

      ViewUtils.replaceFragment(getActivity(), R.id.viewDataContainer, hlsFragment, HistoryHLSFragment.TAG_LOG, false, args);
    }

    else {
      // Every other ordinal, such as Steps, Weight, HR or WORKOUT, uses the shared fitness
      // fragment. It gets the type under HISTORY_MENU_TYPE plus the heart-rate values, which are 0
      // and null when none were supplied.
      HistoryFitnessFragment historyFitnessFragment = new HistoryFitnessFragment();
      Bundle args = new Bundle();
      args.putInt(HistoryFragment.TAG_HR_VALUE, hrValue);
      args.putParcelable(HistoryFragment.TAG_HR_DATA, heartRateData);
      args.putString(HistoryFragment.HISTORY_DATE, mHistoryDate);
      args.putInt("HISTORY_MENU_TYPE", menu);

      ViewUtils.replaceFragment(getActivity(), R.id.viewDataContainer, historyFitnessFragment, HistoryFitnessFragment.TAG_LOG, false, args);
    }
  }


  /**
   * Must run before renderViewData, which dereferences every view found here.
   */
  private void initView() {
    mLoadingViewIndicator = (ViewGroup) mView.findViewById(R.id.loadingViewIndicator);
    btnHeaderBack = (ImageView) mView.findViewById(R.id.btnHeaderBack);
    mLblHeaderTitle = (TextView) mView.findViewById(R.id.lblHeaderTitle);
    viewPagerHistorySlider = (ViewPager) mView.findViewById(R.id.viewPagerHistorySlider);
    viewDataContainer = (ViewGroup) mView.findViewById(R.id.viewDataContainer);

    // Raises the slider above its sibling views so it draws over the content container.
    viewPagerHistorySlider.bringToFront();

  }


  /**
   * Appends two pages to mTypeMenuList: [0, 1, 2, 3, -1] and [-2, 2, 3, 4, 5]. The list must
   * already exist, since only LoadHistoryView creates it.
   */
  private void setupMenuPage() {
    List<Integer> page1 = new ArrayList<>();
    for (int i=0; i<4; i++) {
      page1.add(i);
    }
    page1.add(-1);
    mTypeMenuList.add(page1);

    List<Integer> page2 = new ArrayList<>();
    page2.add(-2);
    for (int i=2; i<6; i++) {
      page2.add(i);
    }
    mTypeMenuList.add(page2);
  }


  /**
   * Stores the data type and chart goal for a goal ordinal; type indexes UserGoalsType.values()
   * directly, so an ordinal outside the enum throws. Returns true on every path.
   */
  private boolean activateMenuType(int type) {
    GeneralUtil.log(HistoryFragment.class, "HISTORYMENU", "type: "+type);

    mCurrentActiveTypeMenu = historyController.getFitnessDataType(type);

    userGoalsType = UserGoalsType.values()[type];
    // The goal is read in stored units and is converted below for users of imperial units.
    mChartGoalValue = (float) IxsanexCache.getInstance().getIxsanexUserGoals(userGoalsType);

    if (type == UserGoalsType.Weight.ordinal()) {
      // Requires a non-null weight unit; only the exact string lbs triggers the conversion to
      // pounds.
      if(IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equals("lbs")) {
        mChartGoalValue = GeneralUtil.convertKgToLb(mChartGoalValue);
      }
    }
    else if (type == UserGoalsType.Distance.ordinal()) {
      String heightUnit = IxsanexCache.getInstance().getIxsanexUser().getHeightUnit();

      // A missing height unit is treated like inch, so distance goals default to miles.
      if (heightUnit == null) {

        mChartGoalValue = GeneralUtil.convertKmToMile(mChartGoalValue);
      }
      else if (heightUnit.equals("inch")) {
        mChartGoalValue = GeneralUtil.convertKmToMile(mChartGoalValue);
      }

    }
    return true;
  }


  /**
   * Builds the tab list on a background thread, then applies the initial selection on the main
   * thread in onPostExecute.
   */
  private class LoadHistoryView extends AsyncTask<Void, Void, Void>{
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private Bundle mBundle;

    public LoadHistoryView(LayoutInflater inflater, ViewGroup container, Bundle bundle){
      mInflater = inflater;
      mContainer = container;
      mBundle = bundle;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
      // Recreated on each load; setupMenuPage appends to this list.
      mTypeMenuList = new ArrayList<>();
      populateMenuItems();
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      // Any exception while opening the first tab is only logged, and the task ends without
      // retrying.
      try {
        mLoadingViewIndicator.setVisibility(View.GONE);
        // Opens the type taken from the arguments, with a redraw so the pager scrolls to its tab.
        onLoadSelectedMenu(mHistoryType, true);

      }catch (Exception ex){
        GeneralUtil.log(HistoryFragment.class, "", "Exception occur!");
      }


    }
  }



  private void initOnClickListener() {

  }

  /**
   * Reloads the given ordinal for the current date without scrolling the pager.
   */
  public void refreshHistoryChart(int menuType){
    onLoadSelectedMenu(menuType, false);

  }


  public void refreshHistoryChart(String date, int menuType){

    // The date must be set before the reload, because onLoadSelectedMenu passes mHistoryDate to
    // the new child fragment.
    mHistoryDate = date;
    onLoadSelectedMenu(menuType, false);

  }

  @Override
  public void onResume() {
    super.onResume();

  }
}
