/*
 * Lets the user pick a body weight on a horizontally scrolling ruler and save it with a chosen
 * date, either for the signed-in user held in IxsanexCache or for a ManualUser passed in the
 * arguments. onCreateView reads the arguments, builds a ProfileAddWeightFragmentController and
 * binds the views. renderViewData then picks kg or lb from the stored unit, fills both ruler lists
 * and scrolls to the current weight. Scroll listeners snap the ruler, clamp it to its range and
 * keep the selected value and its label in step, and the save button sends that value with
 * weightTimestamp to the controller. The controller calls back into an anonymous subclass, which
 * refreshes other fragments found by tag, may push the profile to a tracker, and pops this
 * fragment off the back stack. The static Config.APP_UNIT_MEASUREMENT is written here and decides
 * which ruler adapter is attached.
 */
package com.ixsanex.ixsanex.view.account.profile.fragment;

import ixsanex.app.base.model.user.ManualUser;
import ixsanex.app.base.model.user.UserGoalsType;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.reactlibrary.WeightKilogramListAdapter;
import com.reactlibrary.WeightPoundListAdapter;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.reactlibrary.WeightItemKg;
import com.reactlibrary.WeightItemLb;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.profile.controller.ProfileAddWeightFragmentController;
import com.ixsanex.ixsanex.view.device.SenseUsersFragment;
import com.ixsanex.ixsanex.view.history.HistoryFragment;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProfileAddWeightFragment extends IxsanexBaseFragmentNative {
    /**
     * Tag used in log calls from this fragment.
     */
    public static final String LOG_TAG = "ProfileAddWeightFragment";

    /**
     * The arrow image beside the date and the date label both open the date picker, while
     * mImageWeightListArrow is the pointer drawn over the centre of the ruler once the first
     * layout has run.
     */
    private ImageView mImgDateArrow, mBtnHeaderBack, mImageWeightListArrow;
    /**
     * The two unit buttons are made invisible in renderViewData but still carry the selected
     * state, and the save handler reads that state to decide whether the kg or the lb value is
     * sent.
     */
    private ImageButton mBtnWeightKg;
    private ImageButton mBtnWeightLb;
    /**
     * Shows the centred ruler value in whole units, such as "70.5", and is rewritten on every
     * scroll callback.
     */
    private TextView mLblSelectedWeight;
    private TextView mLblWeightType;
    private TextView mLblHeaderTitle;
    private TextView mLblDateContent;
    private TextView mBtnSave;
    /**
     * Horizontal manager shared by the ruler; renderViewData and the global layout listener both
     * use it to scroll and to read the visible children.
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * The single ruler view, which gets either the kg adapter or the lb adapter but never both at
     * once.
     */
    private RecyclerViewEmptySupport mWeightListView;
    /**
     * Both adapters are built in renderViewData, but only the one matching
     * Config.APP_UNIT_MEASUREMENT is attached; the scroll listener tells them apart with
     * instanceof.
     */
    private WeightKilogramListAdapter mWeightKilogramListAdapter;
    private WeightPoundListAdapter mWeightPoundListAdapter;

    /**
     * Created in initController as an anonymous subclass whose overridden callbacks drive the UI
     * after a save.
     */
    private ProfileAddWeightFragmentController profileAddWeightFragmentController;
    /**
     * Read from the "SENSE_USER" argument. When it is null the cached signed-in user is edited;
     * otherwise this user's weight seeds the ruler and is passed to processSaveData.
     */
    private ManualUser manualUser;

    /**
     * Date of the entry as a yyyy-MM-dd string, handed to the date picker so it opens on the
     * current choice.
     */
    private String weightDate;
    /**
     * Epoch millis of the entry. It is set to now in renderViewData and replaced by setWeightDate,
     * then sent with the weight and unboxed in the success callback to decide whether the entry is
     * for today.
     */
    private Long weightTimestamp;
    // Extra list items
    private final int extraWeight = 30;

    // Weight range in kg (tenths)
    private final int maxWeightKg = 2200;
    /**
     * Ruler values are in tenths, so 50 is 5.0 kg, and list position extraWeight (30) holds
     * exactly this value because the kg list stores position + 50 - 30.
     */
    private final int minWeightKg = 50;

    // Weight range in lb (tenths)
    private final int maxWeightLb = 4850;
    /**
     * 110 tenths is 11.0 lb, and as with kg, list position 30 of the lb list holds this value.
     */
    private final int minWeightLb = 110;

    // Define pointing of the list item in the center (KG)
    private int defaultPointingKg;
    // Define pointing of the list item in the center (LB)
    private int defaultPointingLb;

    // Number of the list items shown on the scrolling list
    private int mNumberListChild = 0;

    // Save current selected KG
    private int mCurrSelectedWeightKg = defaultPointingKg;
    // Save current selected Lb
    private int mCurrSelectedWeightLb = defaultPointingLb;

    // User's stored weight unit
    private String mWeightUnit;

    /**
     * Inflates the layout and wires it up in a fixed order: the arguments are parsed before
     * renderViewData because that method reads manualUser to seed the ruler, and initView runs
     * before rendering and before the click setup because both dereference the view fields. A null
     * container yields no view at all.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.profile_add_weight, container, false);

        //bundle data
        parsingBundleData();
        //controller
        initController();
        //view
        initView(rootView);
        // Also sets the default date, the unit and the ruler position, and registers the scroll
        // and layout listeners.
        renderViewData(rootView);
        //onclick
        initOnClickListener();

        return rootView;
    }

    /**
     * Builds the controller with callbacks that run after a save attempt. Every callback checks
     * getActivity() first, since the fragment may already be detached when the controller reports
     * back.
     */
    private void initController() {

        profileAddWeightFragmentController = new ProfileAddWeightFragmentController(getActivity(), this) {
            @Override
            public void onUpdateProfileSuccess() {
                // Lets the base controller do its own success handling before this fragment
                // updates the screen.
                super.onUpdateProfileSuccess();

                if (getActivity() != null) {
                    // Work that touches views and fragments is posted to the UI thread, because
                    // this callback may arrive on another thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            FragmentManager fragmentManager = getFragmentManager();
                            // The profile screen is found by its tag; if it is not in the manager,
                            // its refresh is skipped.
                            Fragment fragment = fragmentManager.findFragmentByTag("PROFILE_FRAGMENT");
                            if (fragment != null) {
                                ProfileFragment profileFragment = (ProfileFragment) fragment;
                                profileFragment.refreshProfileItemData();
                            }

                            //when user set weight result is not today and do not have tracker, pop back
                            Calendar cal = Calendar.getInstance();
                            // Truncates the saved timestamp to midnight so that only the calendar
                            // day is compared with today.
                            cal.setTimeInMillis(weightTimestamp);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);

                            // Both dates are formatted with the same yyyy-MM-dd pattern so that
                            // the equals check compares days, for example "2024-01-05" against
                            // "2024-01-05"; a past date takes the else branch.
                            String date = GeneralUtil.getCurrentTimeZoneDate(Long.toString(cal.getTimeInMillis()), "yyyy-MM-dd");
                            String currDate = GeneralUtil.getDateFromMillis(System.currentTimeMillis(), "yyyy-MM-dd");

                            // Only an entry for today can go on to a tracker update. A past entry,
                            // or one made for a manual user, just closes the screen.
                            if (currDate.equals(date)) {
                                //when manualUser != null and have tracker, no need to update tracker
                                if (manualUser == null && IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {
                                    // The cached user is pushed to their trackers. This branch
                                    // does not pop or hide the loading indicator here, because
                                    // onUpdateProfileToTracker does that when the push finishes.
                                    profileAddWeightFragmentController.updateProfileToTracker(getActivity(), IxsanexCache.getInstance().getIxsanexUser());
                                } else {
                                    // Closing the screen, refreshing the history and user lists
                                    // and hiding the spinner here mirror the not-today branch
                                    // below.
                                    popBackStack();
                                    refreshOtherViews();
                                    hideLoadingIndicatorActivity(getActivity());
                                }
                            } else {
                                popBackStack();
                                refreshOtherViews();
                                hideLoadingIndicatorActivity(getActivity());
                            }

                        }
                    });
                }
            }

            @Override
            public void onUpdateProfileToTracker() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshOtherViews();
                        }
                    });
                    hideLoadingIndicatorActivity(getActivity());
                    popBackStack();
                }
            }

            @Override
            public void showBluetoothOffDialog() {
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    popBackStack();
                    DialogHelper.getInstance().showBluetoothOffDialog(getActivity());
                }
            }

            @Override
            public void showCouldNotDetectDevice() {
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    popBackStack();
                    showSingleButtonBasicDialog(getActivity(), getResources().getString(R.string.dialog_search_device_failed_title),
                            getResources().getString(R.string.dialog_search_device_failed_content), getResources().getString(R.string.ok), null);
                }
            }

            @Override
            public void showFailedToSetDevice(ErrorInfo errorInfo, String title) {
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    popBackStack();
                    showSingleButtonBasicDialog(getActivity(), errorInfo, title);
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String errorMessage, DialogSingleButtonListener dialogSingleButtonListener) {
                super.showErrorDialog(errorInfo, errorMessage, dialogSingleButtonListener);
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    showSingleButtonBasicDialog(getActivity(), errorInfo, errorMessage, false, dialogSingleButtonListener);
                }
            }

            @Override
            public void hideLoadingIndicator() {
                if (getActivity() != null) {
                    popBackStack();
                    hideLoadingIndicatorActivity(getActivity());
                }
            }
        };
    }

    /**
     * Wires the date controls, the back button and the save button. It must run after initView,
     * because it dereferences the view fields.
     */
    private void initOnClickListener() {

        // The arrow and the date text share the same handler, so either one opens the date picker.
        mImgDateArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTOSetWeightDateFragment();
            }
        });

        mLblDateContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTOSetWeightDateFragment();
            }
        });

        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        // Click save button to save the selected weight
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons' selected state is set in renderViewData to match the attached
                // adapter, so it picks the kg or the lb field here.
                float weightResult = mBtnWeightKg.isSelected() ? mCurrSelectedWeightKg : mCurrSelectedWeightLb;

                // List values are in tenths
                float weight = weightResult / 10;
                // Only one save request goes out, and only while online. The spinner shown here is
                // hidden by whichever controller callback ends the flow.
                if (getActivity() != null) {
                    if (GeneralUtil.getInstance().isOnline(getActivity())) {
                        showLoadingIndicatorActivity(getActivity());
                        // A null manualUser tells the controller to save the cached user. weight
                        // is in the unit currently shown, for example 705 tenths in lb mode gives
                        // 70.5.
                        profileAddWeightFragmentController.processSaveData(IxsanexCache.getInstance().getIxsanexUser(), manualUser, weight, weightTimestamp);
                    } else {
                        showNoNetworkDialog(getActivity());
                    }
                }
            }
        });
    }

    /**
     * Sets the default date to now, picks the unit and the starting weight, builds both ruler
     * lists, attaches the matching adapter and installs the scroll and first-layout listeners. All
     * of it is skipped while the fragment has no activity.
     */
    private void renderViewData(final View v) {
        if (getActivity() != null) {
            // Get the current device date to set as default
            weightDate = GeneralUtil.getDateFromMillis(new Date().getTime(),"yyyy-MM-dd");
            // Defaults to the current moment; setWeightDate may replace it later.
            weightTimestamp = Calendar.getInstance().getTimeInMillis();

            mLblHeaderTitle.setText(getString(R.string.profile_set_weight_title));

            // Define initial weight list data
            mWeightUnit = IxsanexCache.getInstance().getIxsanexUser().getWeightUnit();

            // Three cases: a stored unit of "kg" or any other non-empty unit; an empty string,
            // which keeps the fixed defaults below; and null, which falls back to pounds.
            if (mWeightUnit != null && !"".equals(mWeightUnit)) {
                if (mWeightUnit.equals("kg")) {
                    // Writes the shared static unit flag that later decides which adapter is
                    // attached and which way the first-layout listener scrolls.
                    Config.APP_UNIT_MEASUREMENT = "METRIC";
                    //only if manUser==null then we need get weight from user cache, else get weight from other user
                    if (manualUser == null) {
                        // Stored weights are in kg, so multiplying by 10 and truncating gives a
                        // ruler value in tenths, for example 70.56 kg gives 705.
                        defaultPointingKg = (int) (IxsanexCache.getInstance().getIxsanexUser().getWeight() * 10);
                    } else {
                        defaultPointingKg = (int) (manualUser.getWeight() * 10);
                    }
                } else {
                    // Any non-empty unit other than "kg" is treated as pounds.
                    Config.APP_UNIT_MEASUREMENT = "IMPERIAL";
                    //change kg to lb
                    //only if manUser==null then we need get weight from user cache, else get weight from other user
                    if (manualUser == null) {
                        // The stored kg weight is converted to pounds before scaling to tenths,
                        // because the lb ruler holds pound values.
                        float weightLb = GeneralUtil.convertKgToLb(IxsanexCache.getInstance().getIxsanexUser().getWeight());
                        defaultPointingLb = (int) (weightLb * 10);
                    } else {
                        float weightLb = GeneralUtil.convertKgToLb(manualUser.getWeight());
                        defaultPointingLb = (int) (weightLb * 10);
                    }
                }
            } else if (mWeightUnit != null) {
                // With an empty unit string both defaults are fixed values in tenths, and
                // Config.APP_UNIT_MEASUREMENT keeps whatever value it already had.
                defaultPointingKg = 500;
                defaultPointingLb = 1102;
            } else {
                // No stored unit: the stored weight is shown in pounds
                Config.APP_UNIT_MEASUREMENT = "IMPERIAL";
                // Same pound conversion as above, taken from the manual user when one was passed
                // in.
                if (manualUser == null) {
                    float weightLb = GeneralUtil.convertKgToLb(IxsanexCache.getInstance().getIxsanexUser().getWeight());
                    defaultPointingLb = (int) (weightLb * 10);
                } else {
                    float weightLb = GeneralUtil.convertKgToLb(manualUser.getWeight());
                    defaultPointingLb = (int) (weightLb * 10);
                }
            }

            // Builds the calendar used for the default date label from the Date that GeneralUtil
            // returns for the current time and pattern.
            Calendar cal = Calendar.getInstance();
            cal.setTime(GeneralUtil.getCurrentTimeZoneDate(Long.valueOf(cal.getTimeInMillis()), "yyyy-MM-dd"));

            // Default date setup
            String dateText;
            // The Chinese locale builds its pattern from the localized year and day strings; other
            // locales use "dd MMM yyyy", for example "05 Jan 2024".
            if(GeneralUtil.isChineseLocale()) {
                dateText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "yyyy" + getString(R.string.year) + "MMMdd" + getString(R.string.day), Locale.CHINESE);
            } else {
                dateText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "dd MMM yyyy");
            }

            mLblDateContent.setText(dateText);

            // Unit toggle buttons are hidden
            mBtnWeightKg.setVisibility(View.INVISIBLE);
            mBtnWeightLb.setVisibility(View.INVISIBLE);

            // The selected value and its unit label share one colour resource.
            mLblSelectedWeight.setTextColor(getResources().getColor(R.color.profile_lbl_general_dkgreen));
            mLblWeightType.setTextColor(getResources().getColor(R.color.profile_lbl_general_dkgreen));

            mLayoutManager = new LinearLayoutManager(getActivity());
            // Horizontal orientation turns the list into a side-scrolling ruler, which the X-based
            // snapping and padding code below depend on.
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            mWeightListView.setLayoutManager(mLayoutManager);
            // Set up Recycler View empty support
            mWeightListView.setEmptyView(v.findViewById(R.id.emptyView));
            // Generate Data
            List<WeightItemKg> weightItemKgList = getPopulatedWeightItemKgList();
            // Both lists are built up front: the kg list has 2210 entries and the lb list has
            // 4800.
            List<WeightItemLb> weightItemLbList = getPopulatedWeightItemLbList();
            // Init Adapter
            mWeightKilogramListAdapter = new WeightKilogramListAdapter(getActivity(), weightItemKgList, true);
            mWeightPoundListAdapter = new WeightPoundListAdapter(getActivity(), weightItemLbList, true);

            // Connect adapter to view, then assign positioning data for the view
            if (Config.APP_UNIT_MEASUREMENT.equals("IMPERIAL")) {//LBS
                mWeightListView.setAdapter(mWeightPoundListAdapter);
                // At this point defaultPointingLb still holds a weight in tenths, not a list
                // position. The first-layout listener converts it once the number of visible
                // children is known and scrolls again.
                mLayoutManager.scrollToPositionWithOffset(defaultPointingLb, 0);
                mBtnWeightLb.setSelected(true);
                mBtnWeightKg.setSelected(false);
                mLblWeightType.setText(getResources().getString(R.string.lb));
            } else {//KG
                mWeightListView.setAdapter(mWeightKilogramListAdapter);
                GeneralUtil.log(ProfileAddWeightFragment.class, LOG_TAG, "Default weight: " + defaultPointingKg);
                // As with pounds, this first scroll uses the raw tenths value; the layout listener
                // later corrects it to a real position.
                mLayoutManager.scrollToPositionWithOffset(defaultPointingKg, 0);
                mBtnWeightKg.setSelected(true);
                mBtnWeightLb.setSelected(false);
                mLblWeightType.setText(getResources().getString(R.string.kg));
            }

            // Tells the RecyclerView that adapter changes do not change its own size, so it can
            // skip some layout work.
            mWeightListView.setHasFixedSize(true);
            mWeightListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        // The attached adapter shows which unit is active, so each branch reads
                        // values only from its own list.
                        if (recyclerView.getAdapter() instanceof WeightKilogramListAdapter) {
                            WeightKilogramListAdapter adapterKg = (WeightKilogramListAdapter) recyclerView.getAdapter();

                            int i = layoutManager.findFirstCompletelyVisibleItemPosition();
                            int j = layoutManager.findLastCompletelyVisibleItemPosition();
                            // The centre is taken as the midpoint of the fully visible positions,
                            // for example first 676 and last 684 give 680.
                            int fin = (i + j) / 2;

                            // In the kg list the value at position p is p + 20 tenths, so position
                            // 680 gives 700, which is 70.0 kg.
                            mCurrSelectedWeightKg = adapterKg.getItemWeightKilogram(fin); // weight value of the centered item
                            float weightKg = mCurrSelectedWeightKg / 10.0f;

                            // minpos and maxpos are first-visible positions that bring the low end
                            // (position extraWeight, 5.0 kg) or position 2180 (2200 tenths, 220
                            // kg) near the middle. For example, 9 children give middle 4, minpos
                            // 27 and maxpos 2177.
                            int middle = layoutManager.getChildCount() / 2;
                            int minpos = extraWeight - middle + 1;
                            int maxpos = 2180 - middle + 1;

                            // At or past a limit, the list jumps back inside the range, stops
                            // flinging, and the label shows the limit value.
                            if (weightKg <= 5) {
                                layoutManager.scrollToPositionWithOffset(minpos, 0);
                                recyclerView.stopScroll();
                                weightKg = 5;
                            } else if (weightKg >= 220) {
                                layoutManager.scrollToPositionWithOffset(maxpos, 0);
                                recyclerView.stopScroll();
                                weightKg = 220;
                            } else {
                                // If the first child is more than half scrolled off, the list
                                // aligns to the first fully visible item. Otherwise it steps one
                                // item back so the partly hidden child comes fully into view, and
                                // the centre index is recomputed to match.
                                if ((int) Math.abs(layoutManager.getChildAt(0).getX()) > layoutManager.getChildAt(0).getWidth() / 2) {
                                    // take up
                                    layoutManager.scrollToPositionWithOffset(i, 0);
                                } else {
                                    // take down
                                    i -= 1;
                                    fin = (i + j) / 2;
                                    layoutManager.scrollToPositionWithOffset(i, 0);
                                }
                                recyclerView.stopScroll();
                                // The label uses the value at the final centre index, while
                                // mCurrSelectedWeightKg keeps the value read before snapping.
                                weightKg = adapterKg.getItemWeightKilogram(fin) / 10.0f;
                            }
                            mLblSelectedWeight.setText(weightKg + "");

                        } else if (recyclerView.getAdapter() instanceof WeightPoundListAdapter) {
                            WeightPoundListAdapter adapterLb = (WeightPoundListAdapter) recyclerView.getAdapter();

                            // Same snapping as the kg branch, using the lb list, where the value
                            // at position p is p + 80 tenths.
                            int i = layoutManager.findFirstCompletelyVisibleItemPosition();
                            int j = layoutManager.findLastCompletelyVisibleItemPosition();
                            int fin = (i + j) / 2;

                            mCurrSelectedWeightLb = adapterLb.getItemWeightPound(fin); // weight value of the centered item
                            float weightLb = mCurrSelectedWeightLb / 10.0f;

                            int middle = layoutManager.getChildCount() / 2;
                            int minpos = extraWeight - middle + 1;
                            // 4770 is the position holding 4850 tenths (485 lb), just as 2180 is
                            // the kg position for 220 kg.
                            int maxpos = 4770 - middle + 1;

                            // Clamps at 11 lb and 485 lb, matching the lb range fields in tenths.
                            if (weightLb <= 11) {
                                layoutManager.scrollToPositionWithOffset(minpos, 0);
                                recyclerView.stopScroll();
                                weightLb = 11;
                            } else if (weightLb >= 485) {
                                layoutManager.scrollToPositionWithOffset(maxpos, 0);
                                recyclerView.stopScroll();
                                weightLb = 485;
                            } else {
                                if ((int) Math.abs(layoutManager.getChildAt(0).getX()) > layoutManager.getChildAt(0).getWidth() / 2) {
                                    // take up
                                    layoutManager.scrollToPositionWithOffset(i, 0);
                                } else {
                                    // take down
                                    i -= 1;
                                    fin = (i + j) / 2;
                                    layoutManager.scrollToPositionWithOffset(i, 0);
                                }
                                recyclerView.stopScroll();
                                weightLb = adapterLb.getItemWeightPound(fin) / 10.0f;
                            }
                            mLblSelectedWeight.setText(weightLb + "");
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    if (recyclerView.getAdapter() instanceof WeightKilogramListAdapter) {

                        WeightKilogramListAdapter adapterKg = (WeightKilogramListAdapter) recyclerView.getAdapter();

                        int i = layoutManager.findFirstCompletelyVisibleItemPosition();
                        int j = layoutManager.findLastCompletelyVisibleItemPosition();
                        int fin = (i + j) / 2;

                        // Called on every frame, so the value saved by the save button follows the
                        // ruler even before it settles.
                        mCurrSelectedWeightKg = adapterKg.getItemWeightKilogram(fin); // weight value of the centered item
                        float weightKg = mCurrSelectedWeightKg / 10.0f;

                        int count = layoutManager.getChildCount();
                        int middle = count / 2;
                        int minpos = extraWeight - middle + 1;
                        int maxpos = 2180 - middle + 1;

                        // Same clamping as when the scroll stops, but without snapping, so limits
                        // are enforced while the user is still dragging.
                        if (weightKg <= 5) {
                            layoutManager.scrollToPositionWithOffset(minpos, 0);
                            recyclerView.stopScroll();
                            weightKg = 5;
                        } else if (weightKg >= 220) {
                            layoutManager.scrollToPositionWithOffset(maxpos, 0);
                            recyclerView.stopScroll();
                            weightKg = 220;
                        }

                        // a is the peak padding, one sixth of the list height. Because the height
                        // is divided as an int first, a height of 601 gives 100.
                        float a = recyclerView.getHeight() / 6;
                        int width = recyclerView.getWidth();
                        int offs;
                        // offs is about half the width, the x at which the padding peaks; a width
                        // of 1000 gives 499.
                        if (width % 2 == 0) {
                            offs = width / 2 - 1;
                        } else {
                            offs = width / 2 + 1;
                        }
                        // Parabolic bottom padding across the list width
                        float quadCoeff = -a / (offs * offs);
                        // padding = a * (1 - (1 - x/offs)^2), which is 0 at x = 0, a at x = offs
                        // and back to 0 near 2 * offs. With a = 100 and offs = 499, a child at x =
                        // 250 gets about 75.
                        float linearCoeff = 2 * a / (offs);
                        for (int k = 0; k < count; k++) {
                            View child = layoutManager.getChildAt(k);
                            // The result is cast to an int, which truncates it; children left of x
                            // = 0 get negative values.
                            child.setPadding(0, 0, 0, (int) (child.getX() * quadCoeff * child.getX() + child.getX() * linearCoeff));
                        }
                        mLblSelectedWeight.setText(weightKg + "");

                    } else if (recyclerView.getAdapter() instanceof WeightPoundListAdapter) {

                        // Same per-frame update as the kg branch, read from the lb adapter.
                        WeightPoundListAdapter adapterLb = (WeightPoundListAdapter) recyclerView.getAdapter();

                        int i = layoutManager.findFirstCompletelyVisibleItemPosition();
                        int j = layoutManager.findLastCompletelyVisibleItemPosition();
                        int fin = (i + j) / 2;

                        mCurrSelectedWeightLb = adapterLb.getItemWeightPound(fin); // weight value of the centered item
                        float weightLb = mCurrSelectedWeightLb / 10.0f;

                        int count = layoutManager.getChildCount();
                        int middle = count / 2;
                        int minpos = extraWeight - middle + 1;
                        // The same lb end position as in the idle handler.
                        int maxpos = 4770 - middle + 1;

                        if (weightLb <= 11) {
                            layoutManager.scrollToPositionWithOffset(minpos, 0);
                            recyclerView.stopScroll();
                            weightLb = 11;
                        } else if (weightLb >= 485) {
                            layoutManager.scrollToPositionWithOffset(maxpos, 0);
                            recyclerView.stopScroll();
                            weightLb = 485;
                        }

                        // The same curve as in the kg branch, so the ruler looks identical in both
                        // units.
                        float a = recyclerView.getHeight() / 6;
                        int width = recyclerView.getWidth();
                        int offs;
                        if (width % 2 == 0) {
                            offs = width / 2 - 1;
                        } else {
                            offs = width / 2 + 1;
                        }
                        // Parabolic bottom padding across the list width
                        float quadCoeff = -a / (offs * offs);
                        float linearCoeff = 2 * a / (offs);
                        for (int k = 0; k < count; k++) {
                            View child = layoutManager.getChildAt(k);
                            child.setPadding(0, 0, 0, (int) (child.getX() * quadCoeff * child.getX() + child.getX() * linearCoeff));
                        }
                        mLblSelectedWeight.setText(weightLb + "");
                    }
                }
            });

            // Prevent from modifying UI elements before it had been laid out on the screen
            ViewTreeObserver vto = mWeightListView.getViewTreeObserver();
            // Runs after the first layout, when the number of visible children is known. It then
            // turns the default weights into list positions, scrolls to the right one, and places
            // the pointer arrow over the middle child.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Get how much it shows CHILD
                    mNumberListChild = mLayoutManager.getChildCount();
                    // Count index of item which should be at the center
                    int mIndex;
                    // Index of the middle item
                    if (mNumberListChild % 2 == 0) {
                        // With an even count the left one of the two middle children is used, for
                        // example 8 children give index 3 and 9 children give index 4.
                        mIndex = mNumberListChild / 2 - 1;
                    } else {
                        mIndex = mNumberListChild / 2;
                    }
                    // Arrange the list item based on the default user weight setup
                    defaultPointingKg = calculateListKgPosition(defaultPointingKg);
                    // Arrange the list item based on the default user weight setup
                    defaultPointingLb = calculateListLbPosition(defaultPointingLb);

                    // Tell which list item will be at center
                    if (Config.APP_UNIT_MEASUREMENT.equals("IMPERIAL")) {//LBS
                        // Scrolls with the converted position so that the default weight sits
                        // under the middle child.
                        mLayoutManager.scrollToPositionWithOffset(defaultPointingLb, 0);
                    } else {
                        mLayoutManager.scrollToPositionWithOffset(defaultPointingKg, 0);
                    }

                    // The pointer is centred horizontally on the middle child, at its x plus half
                    // its width.
                    float indicatorX = mLayoutManager.getChildAt(mIndex).getX() + (mLayoutManager.getChildAt(mIndex).getWidth() / 2);
                    // Drawable used for its intrinsic height
                    Drawable arrowDrawable;
                    // From Lollipop on, the drawable is loaded with the activity theme; older
                    // versions use the one-argument call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        arrowDrawable = getResources().getDrawable(R.drawable.weight_per_1, getActivity().getTheme());
                    } else {
                        arrowDrawable = getResources().getDrawable(R.drawable.weight_per_1);
                    }

                    View childLineView = mLayoutManager.getChildAt(mIndex).findViewById(R.id.imageWeightItemLine);
                    // These margin params are read but not used by the positioning below.
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) childLineView.getLayoutParams();

                    // The arrow's bottom edge is set to the arrow drawable's height above five
                    // sixths of the list height.
                    float indicatorY = (mWeightListView.getHeight() * 5) / 6 - arrowDrawable.getIntrinsicHeight();

                    mImageWeightListArrow.setX(indicatorX - mImageWeightListArrow.getWidth() / 2);
                    mImageWeightListArrow.setY(indicatorY - mImageWeightListArrow.getHeight());

                    // Ensures this listener is removed so the logic is executed once
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mImageWeightListArrow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mImageWeightListArrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Binds every view field from the inflated layout. It must run before renderViewData and
     * initOnClickListener, which use them. The ruler's id is R.id.heightList.
     */
    private void initView(View rootView) {
        mLblDateContent = (TextView) rootView.findViewById(R.id.lblDateContent);
        mLblHeaderTitle = (TextView) rootView.findViewById(R.id.lblHeaderTitle);
        mImgDateArrow = (ImageView) rootView.findViewById(R.id.imgDateArrow);
        mBtnHeaderBack = (ImageView) rootView.findViewById(R.id.btnHeaderBack);
        mBtnWeightKg = (ImageButton) rootView.findViewById(R.id.btnWeightKg);
        mBtnWeightLb = (ImageButton) rootView.findViewById(R.id.btnWeightLb);
        mLblSelectedWeight = (TextView) rootView.findViewById(R.id.lblSelectedWeight);
        mLblWeightType = (TextView) rootView.findViewById(R.id.lblWeightType);
        mImageWeightListArrow = (ImageView) rootView.findViewById(R.id.imageWeightListArrow);
        mWeightListView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.heightList);
        mBtnSave = (TextView) rootView.findViewById(R.id.btnSave);
    }

    /**
     * Reads the optional ManualUser under "SENSE_USER". With no arguments manualUser stays null,
     * and the screen edits the cached signed-in user.
     */
    private void parsingBundleData() {
        if (getArguments() != null) {
            manualUser = (ManualUser) getArguments().getParcelable("SENSE_USER");
        }
    }

    /**
     * Opens ProfileSetWeightDateFragment with the current yyyy-MM-dd date. It is added into the
     * main content frame for the signed-in user, or into the full-screen member frame when a
     * manual user is edited.
     */
    private void goTOSetWeightDateFragment() {
        if (getActivity() != null) {
            // Build params
            Bundle params = new Bundle();
            params.putString(ProfileSetWeightDateFragment.DATE_PARAM, weightDate);

            ViewUtils.addFragment(getActivity(), manualUser == null ? R.id.fragment_root_content : R.id.frame_home_member_content_full,
                    new ProfileSetWeightDateFragment(), ProfileSetWeightDateFragment.LOG_TAG, false, params);
        }
    }

    /**
     * Tells the other screens that show weight to reload. findFragmentByTag returns null when a
     * fragment is absent, and instanceof is false for null, so a missing screen is skipped.
     */
    private void refreshOtherViews() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("HISTORY_FRAGMENT");
        if (fragment instanceof HistoryFragment) {
            HistoryFragment historyFragment = (HistoryFragment) fragment;
            // The history chart is refreshed only for the weight goal type, passed as its ordinal.
            historyFragment.refreshHistoryChart(UserGoalsType.Weight.ordinal());
        }
        Fragment senseFragment = fragmentManager.findFragmentByTag(SenseUsersFragment.LOG_TAG);
        if (senseFragment instanceof SenseUsersFragment) {
            SenseUsersFragment senseUsersFragment = (SenseUsersFragment) senseFragment;
            senseUsersFragment.refreshSenseUsers();
        }
    }

    /**
     * Builds the kg ruler, where position i holds i + 20 tenths: 2210 entries run from 2.0 kg to
     * 222.9 kg, so the usable 5 to 220 kg range has spare items at both ends.
     */
    public List<WeightItemKg> getPopulatedWeightItemKgList() {
        List<WeightItemKg> listOfWeightKg = new ArrayList<WeightItemKg>();
        for (int i = 0; i < 2210; i++) {
            WeightItemKg itemKg = new WeightItemKg();
            itemKg.setWeightKg(i + minWeightKg - extraWeight);
            listOfWeightKg.add(itemKg);
        }
        return listOfWeightKg;
    }

    /**
     * Builds the lb ruler, where position i holds i + 80 tenths: 4800 entries run from 8.0 lb to
     * 487.9 lb, around the usable 11 to 485 lb range.
     */
    public List<WeightItemLb> getPopulatedWeightItemLbList() {
        List<WeightItemLb> listOfWeightLb = new ArrayList<WeightItemLb>();
        for (int i =0; i < 4800; i++){
            WeightItemLb itemLb = new WeightItemLb();
            itemLb.setWeightLb(i + minWeightLb - extraWeight);
            listOfWeightLb.add(itemLb);
        }
        return listOfWeightLb;
    }

    /**
     * Turns a kg value in tenths into the first-visible position that puts it under the middle
     * child: it removes the list offset of 20, then the middle index. For example, 700 with 9
     * children gives 700 - 20 - 4 = 676. It relies on mNumberListChild having been set by the
     * layout listener.
     */
    public int calculateListKgPosition(int item) {
        return item - 20 - (mNumberListChild % 2 == 0 ? mNumberListChild / 2 - 1 : mNumberListChild / 2);
    }

    /**
     * The lb version of the same conversion, using the lb list offset of 80; for example 1540 with
     * 8 children gives 1540 - 80 - 3 = 1457.
     */
    public int calculateListLbPosition(int item) {
        return item - 80 - (mNumberListChild % 2 == 0 ? mNumberListChild / 2 - 1 : mNumberListChild / 2);
    }

    /**
     * Replaces the entry timestamp, recomputes the yyyy-MM-dd string passed to the date picker,
     * and relabels the date with the same locale rules that renderViewData uses. The new timestamp
     * is what save sends and what the success callback compares with today.
     */
    public void setWeightDate(Long timestamp) {

        this.weightTimestamp = timestamp;

        String dateText;
        if (GeneralUtil.isChineseLocale()) {
            dateText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(timestamp), "yyyy" + getString(R.string.year) + "MMMdd" + getString(R.string.day), Locale.CHINESE);
        } else {
            dateText = GeneralUtil.getFormattedDateStringFromServer(Long.toString(timestamp), "dd MMM yyyy");
        }

        this.weightDate = GeneralUtil.getDateFromMillis(timestamp, "yyyy-MM-dd");
        updateUI(dateText);
    }

    /**
     * The null check lets the timestamp be set even if the views have not been bound yet.
     */
    private void updateUI(String dateText) {
        if (mLblDateContent != null) {
            mLblDateContent.setText(dateText);
        }
    }
}
