/*
 * Shows a scrolling height picker for either the signed-in user or a manual user passed in the
 * arguments, and saves the chosen height in whole centimeters through ProfileMainController.
 * onCreateView copies the users, then builds the controller, the views, the list data and the
 * click handlers, in that order. The list is a RecyclerView whose rows run from high to low
 * values, with extraHeight padding rows at each end, so the row in the middle of the viewport is
 * the selection. The scroll callbacks read that row, clamp it to the allowed range and snap to
 * whole rows. The shared Config.APP_UNIT_MEASUREMENT decides whether the centimeter or the inch
 * list is shown, and the controller's callbacks refresh the profile screen and pop this one once a
 * save ends.
 */
package com.ixsanex.ixsanex.view.account.profile.fragment;

import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.adapter.HeightCentimeterListAdapter;
import com.ixsanex.ixsanex.adapter.HeightInchListAdapter;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.HeightItemCm;
import com.ixsanex.ixsanex.model.HeightItemInch;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.account.profile.controller.ProfileMainController;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ProfileHeightFragment extends IxsanexBaseFragmentNative {

    public static final String LOG_TAG = ProfileHeightFragment.class.getSimpleName();

    /**
     * Filled from the default display in renderViewData; its heightPixels and scaledDensity choose
     * extraHeight.
     */
    public DisplayMetrics metrics;

    /**
     * Number of padding rows added above the maximum and below the minimum of both lists, so the
     * end values can still reach the middle of the viewport. It stays 0 on displays of 1000 pixels
     * or less, and it must be set before the lists are built or any position is computed.
     */
    int extraHeight = 0;

    /**
     * Bounds of the centimeter list. Rows outside 10 to 220 are padding, and the scroll handlers
     * clamp the selection to this range.
     */
    final int maxHeightMilimeter = 220;
    final int minHeightMilimeter = 10;
    /**
     * Starts as the height in centimeters to show first. The first global layout then replaces it
     * with the list position that centers that height.
     */
    int defaultPointingMilimeter = 160;

    /**
     * Bounds of the inch list as total inches, from 4 up to 86, which the label shows as 7' 2".
     */
    final int maxHeightFeet = 86;
    final int minHeightFeet = 4;
    /**
     * Initial height as total inches (62 shows as 5' 2"). Like defaultPointingMilimeter, it is
     * later replaced by a list position.
     */
    int defaultPointingFeet = 62;

    // Main View Component
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;

    // Content View Component
    private TextView mLblSelectedHeight;
    private TextView mLblHeightType;
    private ImageButton mBtnHeightCm;
    private ImageButton mBtnHeightFeet;
    private ImageView mImageHeightListArrow;
    private ImageView mImageHeightLine;
    private RecyclerViewEmptySupport mHeightListView;
    private TextView mBtnSave;

    /**
     * Both adapters are built once, and whichever one is attached to the list decides which branch
     * of the scroll handlers runs.
     */
    private HeightCentimeterListAdapter mHeightCentimeterListAdapter;
    private HeightInchListAdapter mHeightFeetListAdapter;
    private LinearLayoutManager mLayoutManager;

    private ProfileMainController profileMainController;

    /**
     * A clone of the cached user, which this screen edits; the cache is overwritten with it only
     * on save.
     */
    private IxsanexUser ixsanexUser;
    /**
     * Set when the arguments hold a parcelable under SENSE_USER. When it is non-null, save updates
     * this user instead of ixsanexUser, and errors are shown in a dialog instead of closing the
     * screen.
     */
    private ManualUser manualUser;
    String mHeightUnit;

    /**
     * Child count of the layout manager at the last global layout; calculateListCmPosition and
     * calculateListFtPosition use it to find the middle row.
     */
    int mNumberListChild = 0;
    /**
     * Current selections: centimeters for the metric list and total inches for the imperial one.
     * The save handler reads whichever matches the selected unit button.
     */
    int mCurrSelectedHeightCm = defaultPointingMilimeter;
    int mCurrSelectedHeightFt = defaultPointingFeet;
    /**
     * Largest child count the arrow has been placed for, and its parity. -1 means the arrow has
     * not been placed yet, which lets the first layout pass the check.
     */
    int mMaxChild = 0;
    int mMaxChildType = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a container there is nothing to attach to, so no view is created and none of the
        // setup runs.
        if (container == null) {
            return null;
        }
        // This must run before the view is built, because renderViewData reads ixsanexUser and
        // manualUser.
        parsingBundleData();
        View view = inflater.inflate(R.layout.profile_set_height, container, false);
        initializeViewComponent(view);
        return view;
    }

    /**
     * Builds the controller as an anonymous subclass, so every save outcome ends on this screen.
     * Each callback is guarded by getActivity(), so nothing runs once the fragment is detached.
     */
    private void initController() {
        this.profileMainController = new ProfileMainController(getActivity(), this) {
            @Override
            public void onUpdateProfileSuccess() {
                super.onUpdateProfileSuccess();
                if(getActivity() != null) {
                    // A completed update clears the sync-settings flag; showErrorDialog sets it
                    // for the signed-in user instead.
                    IxsanexPreferenceManager.getInstance().setSyncSettings(false);
                    refreshViews();
                }
            }

            @Override
            public void onUpdateProfileToTracker() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                            IxsanexCache.getInstance().saveSenseUserToScale(ixsanexUser);
                            profileMainController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
                        }
                    });
                }
            }

            // Each device error hides the indicator, shows its dialog and then also closes this
            // screen.
            @Override
            public void showBluetoothOffDialog() {
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    DialogHelper.getInstance().showBluetoothOffDialog(getActivity());
                    popBackStack();
                }
            }

            @Override
            public void showCouldNotDetectDevice() {
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    showSingleButtonBasicDialog(getActivity(),
                            new ErrorInfo(getResources().getString(R.string.dialog_search_device_failed_title), getResources().getString(R.string.dialog_search_device_failed_content)),
                            getResources().getString(R.string.ok));
                    popBackStack();
                }
            }

            @Override
            public void showFailedToSetDevice(ErrorInfo errorinfo, String caption) {
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    showSingleButtonBasicDialog(getActivity(), errorinfo, caption);
                    popBackStack();
                }
            }

            // After the base handling, a failure for the signed-in user sets the sync-settings
            // flag and closes the screen through refreshViews. A manual-user failure keeps the
            // screen and shows the error with the given listener.
            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String caption, DialogSingleButtonListener listener) {
                super.showErrorDialog(errorInfo, caption, listener);
                if (getActivity() != null) {
                    if (manualUser == null) {
                        IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                        refreshViews();
                    } else {
                        hideLoadingIndicator();
                        showSingleButtonBasicDialog(getActivity(), errorInfo, caption, false, listener);
                    }
                }
            }

            // Overridden so that hiding the indicator also leaves the screen.
            @Override
            public void hideLoadingIndicator() {
                if(getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    popBackStack();
                }
            }
        };
    }

    /**
     * Runs on the UI thread. It writes a manual user to the scale, asks the fragment tagged
     * PROFILE_FRAGMENT to reload its items if the fragment manager still holds it, then hides the
     * indicator and pops this screen.
     */
    private void refreshViews() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (manualUser != null) {
                        IxsanexCache.getInstance().saveSenseUserToScale(manualUser);
                    }
                    Fragment profileFragment = getFragmentManager().findFragmentByTag("PROFILE_FRAGMENT");
                    // The cast expects the tagged fragment to be a ProfileFragment.
                    if (profileFragment != null) {
                        ((ProfileFragment) profileFragment).refreshProfileItemData();
                    }
                    hideLoadingIndicatorActivity(getActivity());
                    popBackStack();
                }
            });
        }
    }

    /**
     * The controller and views must exist before renderViewData, which uses both, and the click
     * handlers bind to views that initView looks up.
     */
    private void initializeViewComponent(View view) {
        initController();
        initView(view);
        renderViewData(view);
        initOnClickListener();
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        // Save turns the selection into whole centimeters. The unit button selected by
        // renderViewData decides whether mCurrSelectedHeightCm or the inch total is used.
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (GeneralUtil.getInstance().isOnline(getActivity())) {

                        showLoadingIndicatorActivity(getActivity());

                        if (manualUser == null) {

                            float heightCm = 0.0f;
                            String unit = "";
                            // Only the selected state matters here, since renderViewData hides
                            // both unit buttons.
                            if (mBtnHeightCm.isSelected()) {
                                heightCm = mCurrSelectedHeightCm;
                                unit = "cm";
                            } else {
                                // Inches go through GeneralUtil.convertInToCm, and the cast below
                                // drops any fraction.
                                heightCm = GeneralUtil.convertInToCm(mCurrSelectedHeightFt);
                                unit = "inch";
                            }

                            ixsanexUser.setHeightUnit(unit);
                            ixsanexUser.setHeight((int) heightCm);

                            // With trackers, the profile goes to them first, and
                            // onUpdateProfileToTracker then does the caching and the server
                            // update. Without trackers, both happen here.
                            if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {
                                profileMainController.updateProfileToTracker(getActivity(), ixsanexUser);
                            } else {
                                IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                                IxsanexCache.getInstance().saveSenseUserToScale(ixsanexUser);
                                if (GeneralUtil.getInstance().isOnline(getActivity())) {
                                    profileMainController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
                                } else {
                                    showNoNetworkDialog(getActivity());
                                }
                            }
                        } else {
                            // Only the manual user's height is changed here, not its unit, and the
                            // user is sent with updateProfileManualUser.
                            if (GeneralUtil.getInstance().isOnline(getActivity())) {
                                float heightCm;
                                if (mBtnHeightCm.isSelected()) {
                                    heightCm = mCurrSelectedHeightCm;
                                } else {
                                    heightCm = GeneralUtil.convertInToCm(mCurrSelectedHeightFt);
                                }
                                manualUser.setHeight((int) heightCm);
                                profileMainController.updateProfileManualUser(IxsanexCache.getInstance().getSessionToken(), manualUser);
                            } else {
                                showNoNetworkDialog(getActivity());
                            }
                        }
                    } else {
                        showNoNetworkDialog(getActivity());
                    }
                }
            }
        });
    }

    /**
     * Loads the stored height and unit, sizes the padding, builds both lists and their scroll
     * handling, and attaches the adapter for the current unit, scrolled to the stored height.
     */
    private void renderViewData(final View view) {
        mLblHeaderTitle.setText(getString(R.string.profile_set_height_title));

        mHeightUnit = ixsanexUser.getHeightUnit();

        // A null or empty unit leaves the shared Config.APP_UNIT_MEASUREMENT unchanged and keeps
        // the defaults of 160 cm and 62 inches. Heights are stored in centimeters, so the imperial
        // branch converts them to inches for the list.
        if (mHeightUnit != null && !mHeightUnit.equals("")) {
            if (mHeightUnit.equals("cm")) {
                Config.APP_UNIT_MEASUREMENT = "METRIC";
                defaultPointingMilimeter = manualUser == null ? ixsanexUser.getHeight() : manualUser.getHeight();
            } else {
                Config.APP_UNIT_MEASUREMENT = "IMPERIAL";
                defaultPointingFeet = manualUser == null ? GeneralUtil.convertCmToIn(ixsanexUser.getHeight()) : GeneralUtil.convertCmToIn(manualUser.getHeight());
            }
        }

        // extraHeight follows the screen's pixel height and scaled density. For example, 1920 px
        // at density 3.0 fails the first three tests and gets 32, 2400 px gets 34, 1100 px gets
        // 28, and 1000 px or less keeps 0.
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Logger.info(ProfileHeightFragment.class, "scale: " + String.valueOf(metrics));
        if (metrics.heightPixels > 2650) {
            extraHeight = 36;
        } else if ((metrics.heightPixels > 1800 && metrics.scaledDensity <= 2.25F) || metrics.heightPixels > 2100) {

            extraHeight = 34;
        } else if (metrics.heightPixels > 1800 && metrics.scaledDensity < 3f) {
            extraHeight = 33;
        } else if ((metrics.heightPixels > 1800 && metrics.scaledDensity >= 3f) || metrics.heightPixels > 1200) {
            extraHeight = 32;
        } else if (metrics.heightPixels > 1000) {
            extraHeight = 28;
        }

        // The unit buttons are hidden, and their selected state, set at the end of this method,
        // only carries the unit to the save handler.
        mBtnHeightCm.setVisibility(View.INVISIBLE);
        mBtnHeightFeet.setVisibility(View.INVISIBLE);

        mLblSelectedHeight.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_dkgreen, getActivity()));
        mLblHeightType.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_dkgreen, getActivity()));
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mHeightListView.setLayoutManager(mLayoutManager);
        View emptyDataTelephone = view.findViewById(R.id.emptyView);
        mHeightListView.setEmptyView(emptyDataTelephone);

        // Built after extraHeight is known, because both the list sizes and the row values depend
        // on it.
        List<HeightItemCm> heightItemCms = getPopulatedHeightItemCmList();
        List<HeightItemInch> heightItemInches = getPopulatedHeightItemFeetList();

        mHeightCentimeterListAdapter = new HeightCentimeterListAdapter(getActivity(), heightItemCms, true);
        mHeightFeetListAdapter = new HeightInchListAdapter(getActivity(), heightItemInches, true);

        mHeightListView.setHasFixedSize(true);
        // onScrolled updates the label and clamps at the ends while the list moves. Once scrolling
        // stops, onScrollStateChanged takes the centered row and either clamps it or snaps so that
        // a whole row sits at the top.
        mHeightListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    if (recyclerView.getAdapter() instanceof HeightCentimeterListAdapter) {
                        HeightCentimeterListAdapter adapter = (HeightCentimeterListAdapter) recyclerView.getAdapter();

                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                        // The selected row is the middle of the visible range. For example, rows
                        // 88 to 96 give 92, which with extraHeight 32 is the 160 cm row, since row
                        // i holds 220 + extraHeight - i.
                        int midItemPosition = (firstVisibleItemPosition + lastVisibleItemPosition) / 2;
                        int centimeterHeight = adapter.getItemHeightMilimeter(midItemPosition);
                        mCurrSelectedHeightCm = centimeterHeight;
                        centimeterHeight = mCurrSelectedHeightCm;
                        int intChildCount = layoutManager.getChildCount();
                        // topIndex puts the 10 cm row (position 210 + extraHeight) in the middle,
                        // and bottomIndex puts the 220 cm row (position extraHeight) there. With
                        // an even child count n the middle works out to first + n/2 - 1, hence the
                        // +1. For example, extraHeight 32 and 9 children give topIndex 238 and
                        // bottomIndex 28.
                        int topIndex = intChildCount % 2 == 0 ? (210 + extraHeight) - (intChildCount / 2) + 1 : 210 + extraHeight - (intChildCount / 2);
                        int bottomIndex = intChildCount % 2 == 0 ? (extraHeight) - (intChildCount / 2) + 1 : extraHeight - (intChildCount / 2);
                        if (centimeterHeight <= minHeightMilimeter) {
                            centimeterHeight = minHeightMilimeter;
                            layoutManager.scrollToPositionWithOffset(topIndex, 0);
                            recyclerView.stopScroll();
                        } else if (centimeterHeight >= maxHeightMilimeter) {
                            centimeterHeight = maxHeightMilimeter;
                            layoutManager.scrollToPositionWithOffset(bottomIndex, 0);
                            recyclerView.stopScroll();
                        } else {
                            // Child 0's Y is negative by how far it has scrolled above the top.
                            // For example, with itemHeight 100 and Y -60, 60 > 50, so the next row
                            // is aligned to the top and the middle is recomputed from it.
                            float distanceBetweenItemAndTop = Math.abs(layoutManager.getChildAt(0).getY());
                            int itemHeight = layoutManager.getChildAt(0).getHeight();

                            // Snap to the next item when the top one is scrolled more than halfway out
                            if ((int) distanceBetweenItemAndTop > (itemHeight / 2)) {
                                firstVisibleItemPosition += 1;
                                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                                midItemPosition = (firstVisibleItemPosition + lastVisibleItemPosition) / 2;
                                layoutManager.scrollToPositionWithOffset(firstVisibleItemPosition, 0);
                            } else {
                                layoutManager.scrollToPositionWithOffset(firstVisibleItemPosition, 0);
                            }

                            recyclerView.stopScroll();

                            // The value is read from the middle position chosen for the snap, so
                            // the label matches the row that ends up centered.
                            centimeterHeight = adapter.getItemHeightMilimeter(midItemPosition);
                        }

                        mCurrSelectedHeightCm = centimeterHeight;
                        mLblSelectedHeight.setText(MessageFormat.format("{0}", centimeterHeight));
                    } else if (recyclerView.getAdapter() instanceof HeightInchListAdapter) {
                        HeightInchListAdapter adapter = (HeightInchListAdapter) recyclerView.getAdapter();

                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                        int midItemPosition = (firstVisibleItemPosition + lastVisibleItemPosition) / 2;
                        // Inch rows hold total inches, which are split into feet and inches for
                        // the label; for example, 62 gives 5' 2".
                        mCurrSelectedHeightFt = adapter.getItemHeightFeet(midItemPosition);
                        int feet = mCurrSelectedHeightFt / 12;
                        int inch = mCurrSelectedHeightFt % 12;

                        int intChildCount = layoutManager.getChildCount();
                        // Same centering as the centimeter list, with the 4-inch row at position
                        // 82 + extraHeight and the 86-inch row at extraHeight.
                        int topIndex = intChildCount % 2 == 0 ? (82 + extraHeight) - (intChildCount / 2) + 1 : 82 + extraHeight - (intChildCount / 2);
                        int bottomIndex = intChildCount % 2 == 0 ? (extraHeight) - (intChildCount / 2) + 1 : extraHeight - (intChildCount / 2);

                        // With feet 0 or less, this catches totals of 4 and below. Padding rows
                        // hold negative totals, and Java's truncating division still gives feet of
                        // 0 or less with a negative remainder, e.g. -13 gives -1 and -1, so those
                        // rows clamp to the 4-inch row as well.
                        if (feet <= 0 && inch <= 4) {
                            layoutManager.scrollToPositionWithOffset(topIndex, 0);
                            mCurrSelectedHeightFt = 4;
                            recyclerView.stopScroll();
                        } else if (mCurrSelectedHeightFt >= 86) {
                            layoutManager.scrollToPositionWithOffset(bottomIndex, 0);
                            mCurrSelectedHeightFt = 86;
                            recyclerView.stopScroll();
                            // 86 inches is 7' 2", so the label parts are set directly.
                            feet = 7;
                            inch = 2;

                        } else {

                            float distanceBetweenItemAndTop = Math.abs(layoutManager.getChildAt(0).getY());
                            int itemHeight = layoutManager.getChildAt(0).getHeight();

                            // Snap to the next item when the top one is scrolled more than halfway out
                            if ((int) distanceBetweenItemAndTop > (itemHeight / 2)) {
                                firstVisibleItemPosition += 1;
                                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                                midItemPosition = (firstVisibleItemPosition + lastVisibleItemPosition) / 2;
                                layoutManager.scrollToPositionWithOffset(firstVisibleItemPosition, 0);
                            } else {
                                layoutManager.scrollToPositionWithOffset(firstVisibleItemPosition, 0);
                            }

                            recyclerView.stopScroll();

                            feet = adapter.getItemHeightFeet(midItemPosition);
                            feet = feet / 12;
                        }

                        mLblSelectedHeight.setText(feet + "\' " + inch + "\"");
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Each scroll step queues a one-shot layout listener, which moves the arrow only
                // if the child count has grown.
                setListArrow();

                if (recyclerView.getAdapter() instanceof HeightCentimeterListAdapter) {
                    HeightCentimeterListAdapter adapter = (HeightCentimeterListAdapter) recyclerView.getAdapter();

                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                    int midItemPosition = (firstVisibleItemPosition + lastVisibleItemPosition) / 2;
                    mCurrSelectedHeightCm = adapter.getItemHeightMilimeter(midItemPosition);
                    int centimeterHeight = mCurrSelectedHeightCm;
                    int intChildCount = layoutManager.getChildCount();

                    // This top index adds extraHeight, as the idle handler does.
                    int topIndex = intChildCount % 2 == 0 ? 210 + extraHeight - (intChildCount / 2) + 1 : 210 + extraHeight - (intChildCount / 2);
                    int bottomIndex = 10 + extraHeight + (intChildCount / 2);

                    // While the list moves, only the ends are handled: a middle row past either
                    // bound is clamped and the list is stopped, and snapping is left to the idle
                    // handler.
                    if (centimeterHeight <= minHeightMilimeter) {
                        centimeterHeight = minHeightMilimeter;
                        layoutManager.scrollToPositionWithOffset(topIndex, 0);
                        recyclerView.stopScroll();
                    } else if (centimeterHeight >= maxHeightMilimeter) {
                        centimeterHeight = maxHeightMilimeter;
                        layoutManager.scrollToPositionWithOffset(20, 0);
                        recyclerView.stopScroll();
                    }

                    mCurrSelectedHeightCm = centimeterHeight;
                    mLblSelectedHeight.setText(MessageFormat.format("{0}", centimeterHeight));
                } else if (recyclerView.getAdapter() instanceof HeightInchListAdapter) {
                    HeightInchListAdapter adapter = (HeightInchListAdapter) recyclerView.getAdapter();

                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                    int midItemPosition = (firstVisibleItemPosition + lastVisibleItemPosition) / 2;
                    mCurrSelectedHeightFt = adapter.getItemHeightFeet(midItemPosition);
                    int feet = mCurrSelectedHeightFt / 12;
                    int inch = mCurrSelectedHeightFt % 12;

                    int intChildCount = layoutManager.getChildCount();
                    // This follows parity, as the idle handler's version does.
                    int topIndex = intChildCount % 2 == 0 ? (82 + extraHeight) - (intChildCount / 2) + 1 : 82 + extraHeight - (intChildCount / 2);
                    int bottomIndex = intChildCount % 2 == 0 ? (extraHeight) - (intChildCount / 2) + 1 : extraHeight - (intChildCount / 2);

                    if (feet <= 0 && inch <= 4) {
                        layoutManager.scrollToPositionWithOffset(topIndex, 0);
                        mCurrSelectedHeightFt = 4;
                        recyclerView.stopScroll();
                    } else if (feet >= 7 && inch >= 2) {
                        layoutManager.scrollToPositionWithOffset(bottomIndex, 0);
                        mCurrSelectedHeightFt = 86;
                        recyclerView.stopScroll();
                        feet = 7;
                        inch = 2;
                    }

                    mLblSelectedHeight.setText(feet + "\' " + inch + "\"");
                }
            }
        });


        // Runs after the first layout, once the child count is known. It turns both default
        // heights into the list positions that center them, scrolls to the one for the current
        // unit, and places the arrow beside the middle child. It removes itself at the end, so the
        // conversions happen only once.
        mHeightListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mNumberListChild = mLayoutManager.getChildCount();
                // Read as (more children than before with the same parity) or (first pass),
                // because && binds tighter than ||.
                if (mNumberListChild > mMaxChild && mMaxChildType == (mNumberListChild % 2) || mMaxChildType == -1) {

                    mMaxChild = mNumberListChild;
                    // indexList is the middle child and matches numb in the position helpers: 9
                    // children give 4, and 10 also give 4.
                    int indexList = mMaxChild % 2 == 0 ? (mMaxChild / 2) - 1 : mMaxChild / 2;
                    mMaxChildType = mMaxChild % 2;
                    defaultPointingMilimeter = calculateListCmPosition(defaultPointingMilimeter);
                    defaultPointingFeet = calculateListFtPosition(defaultPointingFeet);

                    if (Config.APP_UNIT_MEASUREMENT.equals("IMPERIAL")) {
                        mLayoutManager.scrollToPositionWithOffset(defaultPointingFeet, 0);
                    } else {
                        mLayoutManager.scrollToPositionWithOffset(defaultPointingMilimeter, 0);
                    }

                    float targetHeight = mLayoutManager.getChildAt(indexList).getY() + (mLayoutManager.getChildAt(indexList).getHeight() / 2);

                    Drawable drawable = GeneralUtil.getDrawable(R.drawable.height_per1_profile, getActivity());

                    // The arrow's right edge sits one drawable width in from the list's right
                    // edge, and the arrow is centered vertically on the middle child.
                    float desiredWidthSize = mHeightListView.getWidth() - drawable.getIntrinsicWidth();
                    mImageHeightListArrow.setX(desiredWidthSize - mImageHeightListArrow.getWidth());
                    mImageHeightListArrow.setY(targetHeight - (mImageHeightListArrow.getHeight() / 2));
                }
                removeGlobalObserver(this);
            }
        });

        // At this point defaultPointingMilimeter and defaultPointingFeet still hold heights, not
        // positions; the layout listener above converts them and scrolls again.
        if (Config.APP_UNIT_MEASUREMENT.equals("IMPERIAL")) {
            mHeightListView.setAdapter(mHeightFeetListAdapter);
            mLayoutManager.scrollToPositionWithOffset(defaultPointingFeet, 0);
            mBtnHeightFeet.setSelected(true);
            // The imperial label writes feet and inch marks itself, so the unit text is left
            // empty.
            mLblHeightType.setText("");
        } else {
            mHeightListView.setAdapter(mHeightCentimeterListAdapter);
            mLayoutManager.scrollToPositionWithOffset(defaultPointingMilimeter, 0);
            mBtnHeightCm.setSelected(true);
            mLblHeightType.setText(getResources().getString(R.string.length_metric_cm));
        }
    }

    private void initView(View view) {
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderLeft);
        mLblSelectedHeight = (TextView) view.findViewById(R.id.lblSelectedHeight);
        mLblHeightType = (TextView) view.findViewById(R.id.lblHeightType);
        mImageHeightListArrow = (ImageView) view.findViewById(R.id.imageHeightListArrow);
        mImageHeightLine = (ImageView) view.findViewById(R.id.imageHeightItemLine);
        mBtnHeightCm = (ImageButton) view.findViewById(R.id.btnHeightCm);
        mBtnHeightFeet = (ImageButton) view.findViewById(R.id.btnHeightFeet);
        mHeightListView = (RecyclerViewEmptySupport) view.findViewById(R.id.heightList);
        mBtnSave = (TextView) view.findViewById(R.id.btnSave);
    }

    private void parsingBundleData() {
        try {
            // The cached user is cloned, so edits stay local until the save. If cloning fails,
            // ixsanexUser stays null and renderViewData will fail on it.
            ixsanexUser = (IxsanexUser) IxsanexCache.getInstance().getIxsanexUser().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Without arguments, manualUser stays null and the signed-in user is edited.
        if (getArguments() != null) {
            manualUser = (ManualUser) getArguments().getParcelable("SENSE_USER");
        }
    }

    /**
     * Rows descend from 220 + extraHeight to 11 - extraHeight. For example, extraHeight 32 gives
     * 274 rows from 252 down to -21, and the rows beyond 220 and 10 are padding that the handlers
     * clamp away from.
     */
    public List<HeightItemCm> getPopulatedHeightItemCmList() {
        int heightItemNumber = (extraHeight * 2) + 210;
        List<HeightItemCm> heightItemCms = new ArrayList<>();
        for (int i = 0; i < heightItemNumber; i++) {
            int height = (maxHeightMilimeter + extraHeight) - i;
            HeightItemCm heightItemCm = new HeightItemCm();
            heightItemCm.setHeightCentimeter(height);
            heightItemCms.add(heightItemCm);
        }
        return heightItemCms;
    }

    /**
     * Same layout in total inches: 82 + 2 * extraHeight rows counting down from 86 + extraHeight.
     * For example, extraHeight 32 gives 146 rows from 118 down to -27.
     */
    public List<HeightItemInch> getPopulatedHeightItemFeetList() {
        int heightItemNumber = (extraHeight * 2) + 82;
        List<HeightItemInch> heightItemFeet = new ArrayList<>();
        for (int i = 0; i < heightItemNumber; i++) {
            int height = (maxHeightFeet + extraHeight) - i;
            HeightItemInch heightInch = new HeightItemInch();
            heightInch.setHeightInch(height);
            heightItemFeet.add(heightInch);
        }
        return heightItemFeet;
    }

    /**
     * Returns the top position that puts the given inch total on the middle child, i.e. its row
     * index minus the middle child index. For example, extraHeight 32, 9 children and 62 inches
     * give 118 - 62 - 4 = 52, so 62 lands on row 56. It depends on mNumberListChild, so it only
     * holds after a layout has counted the children.
     */
    public int calculateListFtPosition(int value) {
        int temp = (maxHeightFeet + extraHeight) - value;
        int numb = mNumberListChild % 2 == 0 ? (mNumberListChild / 2) - 1 : mNumberListChild / 2;
        temp -= numb;
        return temp;
    }

    /**
     * Centimeter version of the same calculation. For example, extraHeight 32, 10 children and 160
     * give 252 - 160 - 4 = 88, and the middle row (88 + 97) / 2 = 92 holds 160.
     */
    public int calculateListCmPosition(int value) {
        int temp = (maxHeightMilimeter + extraHeight) - value;
        int numb = mNumberListChild % 2 == 0 ? (mNumberListChild / 2) - 1 : mNumberListChild / 2;
        temp -= numb;
        return temp;
    }

    /**
     * Places the arrow the same way as the first-layout listener but leaves the list position
     * alone. After the first placement, the arrow moves only when more children of the same parity
     * are laid out.
     */
    public void setListArrow() {

        mHeightListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mNumberListChild = mLayoutManager.getChildCount();
                if (mNumberListChild > mMaxChild && mMaxChildType == (mNumberListChild % 2) || mMaxChildType == -1) {

                    mMaxChild = mNumberListChild;
                    int indexList = mMaxChild % 2 == 0 ? (mMaxChild / 2) - 1 : mMaxChild / 2;
                    mMaxChildType = mMaxChild % 2;

                    float targetHeight = mLayoutManager.getChildAt(indexList).getY() + (mLayoutManager.getChildAt(indexList).getHeight() / 2);

                    Drawable drawable = GeneralUtil.getDrawable(R.drawable.height_per1_profile, getActivity());
                    float desiredWidthSize = mHeightListView.getWidth() - drawable.getIntrinsicWidth();
                    mImageHeightListArrow.setX(desiredWidthSize - mImageHeightListArrow.getWidth());
                    mImageHeightListArrow.setY(targetHeight - (mImageHeightListArrow.getHeight() / 2));
                }
                removeGlobalObserver(this);
            }
        });
    }

    /**
     * removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), so older releases use the
     * deprecated removeGlobalOnLayoutListener.
     */
    @SuppressWarnings("deprecation")
    private void removeGlobalObserver(ViewTreeObserver.OnGlobalLayoutListener observer) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mHeightListView.getViewTreeObserver().removeGlobalOnLayoutListener(observer);
        } else {
            mHeightListView.getViewTreeObserver().removeOnGlobalLayoutListener(observer);
        }
    }
}
