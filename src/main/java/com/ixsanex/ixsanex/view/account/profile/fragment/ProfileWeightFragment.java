/*
 * Lets the user pick a body weight by scrolling a horizontal list of tick items whose values are
 * tenths of a kilogram or pound, then saves it through ProfileWeighController. onCreateView reads
 * the arguments and clones the cached user. renderViewData then builds both unit lists, shows the
 * one matching the stored unit, and registers a layout listener that scrolls the list so the
 * current weight sits under a centred arrow. Scroll listeners keep the value under the centre in
 * mCurrSelectedWeightKg or mCurrSelectedWeightLb, clamp the label to the allowed range and arch
 * the items. The save button converts that value to kilograms and hands it to the controller,
 * whose overridden callbacks hide the loader, refresh the profile screen and pop this fragment.
 */
package com.ixsanex.ixsanex.view.account.profile.fragment;

import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;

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
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.account.profile.controller.ProfileWeighController;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The ProfileWeightFragment class is for the UI of the weight of the user. The user will be able to drag
 * the weight list and choose his current weight.
 */
public class ProfileWeightFragment extends IxsanexBaseFragmentNative {

    public static final String LOG_TAG = "ProfileWeightFragment";

    /**
     * Created by initController, the last step of initializedViewComponent. Every overridden
     * callback except onUpdateProfileToTracker ends by popping this fragment off the back stack,
     * as long as the activity is still present.
     */
    private ProfileWeighController profileWeighController;
    private ImageView mBtnHeaderBack;
    private TextView mLblHeaderTitle;

    private TextView textViewdisable, mLblSelectedWeight, mBtnSave, mLblWeightType;
    /**
     * Both buttons are made invisible in renderViewData, yet their selected state is what the save
     * handler reads to decide whether the picked value is in kilograms or pounds.
     */
    private ImageButton mBtnWeightKg, mBtnWeightLb;
    private RecyclerViewEmptySupport mWeightListView;
    private WeightKilogramListAdapter mWeightKilogramListAdapter;
    private WeightPoundListAdapter mWeightPoundListAdapter;
    private LinearLayoutManager mLayoutManager;
    private ImageView mImageWeightListArrow;
    /**
     * Non-null only when the arguments carry a "SENSE_USER" parcelable; null sends the save
     * handler down the full-user path, which works on ixsanexUser and may go through trackers.
     */
    private ManualUser manualUser;

    /**
     * Clone of the cached user taken in parsingBundleData; edits land here and reach the cache
     * only through the save paths.
     */
    private IxsanexUser ixsanexUser;
    String mWeightUnit;
    /**
     * Number of filler items beyond each end of the allowed range, so the smallest and largest
     * weights can still be scrolled to the centre; the kilogram list holds 2200 - 50 + 2 * 30 =
     * 2210 items.
     */
    final int extraWeight = 30;
    /**
     * Limits are in tenths: 50..2200 is 5.0..220.0 kg and 110..4850 is 11.0..485.0 lb, matching
     * the 5/220 and 11/485 clamps in the scroll listeners.
     */
    final int maxWeightKg = 2200;
    final int minWeightKg = 50;
    final int maxWeightLb = 4850;
    final int minWeightLb = 110;
    /**
     * Visible child count captured in onGlobalLayout; calculateListKgPosition and
     * calculateListLbPosition read it, so they only centre correctly after that listener has run.
     */
    int mNumberListChild = 0;
    /**
     * Hold a weight in tenths from renderViewData, then an adapter position after onGlobalLayout
     * converts them; the one not matching the stored unit stays 0.
     */
    int defaultPointingKg, defaultPointingLb;
    /**
     * These start at 0, because defaultPointingKg and defaultPointingLb are still 0 when the
     * initializers run; the scroll listeners overwrite them with the tenths value under the centre
     * of the list, and the save handler divides by 10.
     */
    int mCurrSelectedWeightKg = defaultPointingKg;
    int mCurrSelectedWeightLb = defaultPointingLb;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a container there is nothing to attach to, so no view is built and the arguments
        // are not read.
        if (container == null) {
            return null;
        }

        // Has to come before initializedViewComponent, because renderViewData dereferences the
        // ixsanexUser set here.
        parsingBundleData();
        View view = inflater.inflate(R.layout.profile_set_weight, container, false);

        initializedViewComponent(view);

        return view;
    }

    private void initializedViewComponent(View view) {
        // Order matters: initView fills the view fields that renderViewData and
        // initOnClickListener use without null checks.
        initView(view);
        renderViewData(view);
        initOnClickListener();
        initController();
    }

    private void initController() {
        // The anonymous subclass routes controller results back into this fragment; each override
        // checks getActivity() first, since a result can arrive after the fragment has been
        // detached.
        profileWeighController = new ProfileWeighController(getActivity(), this){
            @Override
            public void onUpdateProfileSuccess() {
                super.onUpdateProfileSuccess();

                if (ProfileWeightFragment.this.getActivity() == null) {
                    return;
                }

                // Success clears the sync flag; showErrorDialog sets the same flag to true when a
                // full user's save fails.
                IxsanexPreferenceManager.getInstance().setSyncSettings(false);
                refreshViews();
            }

            @Override
            public void onUpdateProfileToTracker() {
                if (ProfileWeightFragment.this.getActivity() == null) {
                    return;
                }

                // The tracker update reports back here; the cache and scale writes plus
                // processSaveData are posted to the UI thread. This is the same sequence the
                // no-tracker branch of the save handler runs directly. The weight passed is the
                // kilogram value stored on the clone.
                ProfileWeightFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // write the data on the scale (senseUser)
                        IxsanexCache.getInstance().setIxsanexUser(ProfileWeightFragment.this.ixsanexUser);
                        IxsanexCache.getInstance().saveSenseUserToScale(ProfileWeightFragment.this.ixsanexUser);
                        ProfileWeightFragment.this.profileWeighController.processSaveData(ProfileWeightFragment.this.ixsanexUser,
                                ProfileWeightFragment.this.manualUser,
                                ProfileWeightFragment.this.ixsanexUser.getWeight(),
                                ProfileWeightFragment.this.ixsanexUser.getWeightUnit());

                    }
                });
            }

            @Override
            public void showBluetoothOffDialog() {
                if (ProfileWeightFragment.this.getActivity() == null) {
                    return;
                }

                // Each failure path hides the loader, shows its dialog and leaves the screen, so
                // the picked weight is not kept.
                ProfileWeightFragment.this.hideLoadingIndicatorActivity(ProfileWeightFragment.this.getActivity());
                DialogHelper.getInstance().showBluetoothOffDialog(ProfileWeightFragment.this.getActivity());
                ProfileWeightFragment.this.popBackStack();
            }

            @Override
            public void showCouldNotDetectDevice() {
                if (ProfileWeightFragment.this.getActivity() == null) {
                    return;
                }

                ProfileWeightFragment.this.hideLoadingIndicatorActivity(ProfileWeightFragment.this.getActivity());
                ProfileWeightFragment.this.showSingleButtonBasicDialog(ProfileWeightFragment.this.getActivity(),
                        ProfileWeightFragment.this.getResources().getString(R.string.dialog_search_device_failed_title),
                        ProfileWeightFragment.this.getResources().getString(R.string.dialog_search_device_failed_content),
                        ProfileWeightFragment.this.getResources().getString(R.string.ok),
                        null);
                ProfileWeightFragment.this.popBackStack();
            }

            @Override
            public void showFailedToSetDevice(ErrorInfo errorInfo, String btnText) {
                if (ProfileWeightFragment.this.getActivity() == null) {
                    return;
                }

                ProfileWeightFragment.this.hideLoadingIndicatorActivity(ProfileWeightFragment.this.getActivity());
                ProfileWeightFragment.this.showSingleButtonBasicDialog(ProfileWeightFragment.this.getActivity(), errorInfo, btnText);
                ProfileWeightFragment.this.popBackStack();
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String btnText, final DialogSingleButtonListener dialogSingleButtonListener) {
                super.showErrorDialog(errorInfo, btnText, dialogSingleButtonListener);

                if (ProfileWeightFragment.this.getActivity() == null) {
                    return;
                }

                // A full user's failure shows no dialog: the sync flag is set and the profile
                // screen refreshed, as on success. A manual user gets the error dialog.
                // hideLoadingIndicator here is the override below, which also pops this fragment,
                // so the dialog is shown after the screen has been left.
                if (ProfileWeightFragment.this.manualUser == null) {
                    IxsanexPreferenceManager.getInstance().setSyncSettings(true);
                    refreshViews();

                } else {
                    hideLoadingIndicator();
                    ProfileWeightFragment.this.showSingleButtonBasicDialog(ProfileWeightFragment.this.getActivity(),
                            errorInfo, btnText, false, dialogSingleButtonListener);
                }
            }

            @Override
            public void hideLoadingIndicator() {
                if (ProfileWeightFragment.this.getActivity() == null) {
                    return;
                }

                ProfileWeightFragment.this.hideLoadingIndicatorActivity(ProfileWeightFragment.this.getActivity());
                // Because of this pop, any call to hideLoadingIndicator, from the controller or
                // from showErrorDialog, closes the screen as well as hiding the loader.
                ProfileWeightFragment.this.popBackStack();
            }
        };
    }

    /**
     * Posts its work to the UI thread whichever thread the callback came from. It asks the
     * fragment registered under "PROFILE_FRAGMENT" to reload its items, then hides the loader and
     * pops this fragment. The cast assumes that tag belongs to a ProfileFragment.
     */
    private void refreshViews() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment currentFragment = getFragmentManager().findFragmentByTag("PROFILE_FRAGMENT");
                if (currentFragment != null) {
                    ((ProfileFragment)currentFragment).refreshProfileItemData();
                }
                hideLoadingIndicatorActivity(getActivity());
                popBackStack();
            }
        });
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() == null) {
                    return;
                }

                // Connectivity is checked before any user object is modified; offline, only the
                // no-network dialog is shown.
                if (GeneralUtil.getInstance().isOnline(getActivity())) {

                    float originalWeight;
                    String weightUnit;

                    // kg selected
                    if (mBtnWeightKg.isSelected()) {
                        // The selection is kept in tenths, so 725 becomes 72.5 kg; with pounds
                        // selected, 1600 becomes 160.0 lb, which is converted to kilograms below.
                        originalWeight = (float) mCurrSelectedWeightKg / (float) 10;
                        weightUnit = "kg";
                    } else {
                        originalWeight = (float) mCurrSelectedWeightLb / (float) 10;
                        weightUnit = "lbs";
                    }

                    // get weight in kg to save in db
                    float weightInKg = originalWeight;
                    // Whether to convert is decided by which unit button is selected.
                    if (weightUnit.equals("lbs")) {
                        weightInKg = GeneralUtil.convertLbToKg(originalWeight);
                    }

                    // full user
                    if (manualUser == null) {
                        // The full user stores kilograms; its weight unit is left unchanged.
                        ixsanexUser.setWeight(weightInKg);

                        showLoadingIndicatorActivity(getActivity());
                        // hasTrackers is read from the cached user, not the clone. With trackers,
                        // the write is delegated to updateProfileToTracker and continues in
                        // onUpdateProfileToTracker.
                        if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {
                            profileWeighController.updateProfileToTracker(getActivity(), ixsanexUser);
                        } else {
                            // No trackers: save user data locally and then update profile online.
                            IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                            IxsanexCache.getInstance().saveSenseUserToScale(ixsanexUser);

                            // Connectivity is checked again right before the network save, after
                            // the cache and scale have already been written.
                            if (GeneralUtil.getInstance().isOnline(getActivity())) {
                                profileWeighController.processSaveData(ixsanexUser, manualUser, ixsanexUser.getWeight(), ixsanexUser.getWeightUnit());
                            } else {
                                showNoNetworkDialog(getActivity());
                            }
                        }

                        // manual user
                    } else {
                        // The manual user stores kilograms on the object. processSaveData,
                        // however, receives the value and unit as displayed, whereas the full-user
                        // path passes kilograms and the user's stored unit.
                        manualUser.setWeight(weightInKg);
                        showLoadingIndicatorActivity(getActivity());
                        profileWeighController.processSaveData(ixsanexUser, manualUser, originalWeight, weightUnit);
                    }

                } else {
                    showNoNetworkDialog(getActivity());
                }
            }
        });
    }

    /**
     * Works out the starting weight in tenths of the user's unit and sets
     * Config.APP_UNIT_MEASUREMENT, a shared static that then decides which adapter is attached. It
     * also registers the scroll and layout listeners that drive selection and the arrow.
     */
    private void renderViewData(View view) {

        mWeightUnit = ixsanexUser.getWeightUnit();
        if (!mWeightUnit.equals("")) {
            if (mWeightUnit.equals("kg")) {
                Config.APP_UNIT_MEASUREMENT = "METRIC";

                if (manualUser == null) {
                    // Stored weights are kilograms; the (int) cast truncates, so 72.56 kg gives
                    // 725, not 726. Pounds go through convertKgToLb before the same scaling.
                    defaultPointingKg = (int) (ixsanexUser.getWeight() * 10);
                } else {
                    defaultPointingKg = (int) (manualUser.getWeight() * 10);
                }

            } else {
                Config.APP_UNIT_MEASUREMENT = "IMPERIAL";

                if (manualUser == null) {
                    defaultPointingLb = (int) (GeneralUtil.convertKgToLb(ixsanexUser.getWeight()) * 10);
                } else {
                    defaultPointingLb = (int) (GeneralUtil.convertKgToLb(manualUser.getWeight()) * 10);
                }
            }
        } else {
            // With an empty unit, both defaults get values (50.0 and 110.2 in their units).
            // APP_UNIT_MEASUREMENT keeps whatever value it already had, and that value picks the
            // list below.
            defaultPointingKg = 500;
            defaultPointingLb = 1102;
        }

        mLblHeaderTitle.setText(getString(R.string.profile_set_weight_title));
        textViewdisable.setVisibility(View.GONE);
        // Hidden from the user, but their selected state, set below, is still what the save
        // handler reads.
        mBtnWeightKg.setVisibility(View.INVISIBLE);
        mBtnWeightLb.setVisibility(View.INVISIBLE);

        mLblSelectedWeight.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_dkgreen, getActivity()));

        // Set label kg/lb
        mLblWeightType.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_dkgreen, getActivity()));

        // Set layout based on user unit setting
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mWeightListView.setLayoutManager(mLayoutManager);
        mWeightListView.setEmptyView(view.findViewById(R.id.emptyView));

        // Set list data
        List<WeightItemKg> weightItemKgList = getPopulatedWeightItemKgList();
        // Both lists are built in full even though only one adapter is attached. Kilograms hold
        // 2210 items with values 20..2229; pounds hold 4800 with values 80..4879. A tenths value v
        // therefore sits at index v - 20 or v - 80.
        List<WeightItemLb> weightItemLbList = getPopulatedWeightItemLbList();
        mWeightKilogramListAdapter = new WeightKilogramListAdapter(getActivity(), weightItemKgList, true);
        mWeightPoundListAdapter = new WeightPoundListAdapter(getActivity(), weightItemLbList, true);

        // Imperial
        if (Config.APP_UNIT_MEASUREMENT.equals("IMPERIAL")) {

            mWeightListView.setAdapter(mWeightPoundListAdapter);
            // This first scroll uses the raw tenths value as a position; onGlobalLayout replaces
            // it with a converted position once the child count is known.
            mLayoutManager.scrollToPositionWithOffset(defaultPointingLb, 0);
            mBtnWeightLb.setSelected(true);
            mBtnWeightKg.setSelected(false);
            mLblWeightType.setText(getResources().getString(R.string.lb));

            // Metric
        } else {
            mWeightListView.setAdapter(mWeightKilogramListAdapter);
            GeneralUtil.log(ProfileWeightFragment.class, LOG_TAG, "Default weight: " + defaultPointingKg);
            mLayoutManager.scrollToPositionWithOffset(defaultPointingKg, 0);
            mBtnWeightKg.setSelected(true);
            mBtnWeightLb.setSelected(false);
            mLblWeightType.setText(getResources().getString(R.string.kg));

        }

        // padding for list
        mWeightListView.setHasFixedSize(true);
        mWeightListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Stop scroll and display info if user movement drag or fling the list
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Get current selected value
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // Kg
                    if (recyclerView.getAdapter() instanceof WeightKilogramListAdapter) {
                        WeightKilogramListAdapter adapter = (WeightKilogramListAdapter) recyclerView.getAdapter();
                        // The value is read from the middle of the completely visible items: with
                        // positions 100..108 fully visible, mid is 104, whose kilogram value is
                        // 124 tenths.
                        int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        int midPosition = (firstPosition + layoutManager.findLastCompletelyVisibleItemPosition()) / 2;
                        float currValue = 0;
                        mCurrSelectedWeightKg = adapter.getItemWeightKilogram(midPosition);
                        currValue = (float) mCurrSelectedWeightKg / (float) 10;
                        // Here totalChild is already halved. With 9 children it is 4, so
                        // availablePadding = 30 - 4 + 1 = 27 and maxWeight = 2200 - 20 - 4 + 1 =
                        // 2177; these are the first positions that bring the 5.0 kg and 220.0 kg
                        // ends near the centre.
                        int totalChild = layoutManager.getChildCount() / 2;
                        int availablePadding = (extraWeight - totalChild) + 1;
                        int maxWeight = (maxWeightKg - (minWeightKg - extraWeight)) - totalChild + 1;

                        // At or beyond either limit, the list is pulled back and the label is
                        // pinned to the limit, so the filler items outside 5.0..220.0 never show
                        // as the label value.
                        if (currValue <= 5) {
                            layoutManager.scrollToPositionWithOffset(availablePadding, 0);
                            recyclerView.stopScroll();
                            currValue = 5;

                        } else if (currValue >= 220) {
                            layoutManager.scrollToPositionWithOffset(maxWeight, 0);
                            recyclerView.stopScroll();
                            currValue = 220;

                        } else {
                            // check start position
                            if (recyclerView.getAdapter() instanceof WeightKilogramListAdapter) {
                                adapter = (WeightKilogramListAdapter) recyclerView.getAdapter();
                                // Snap on idle: if the first child sits more than half its width
                                // off the left edge, the first completely visible item becomes the
                                // first position. Otherwise the partly visible item before it
                                // does, and mid moves back with it. For example, width 40 and x =
                                // -25 gives 25 > 20, so the list snaps forward.
                                if (((int) Math.abs((layoutManager.getChildAt(0).getX()))) > (layoutManager.getChildAt(0).getWidth() / 2)) {
                                    layoutManager.scrollToPositionWithOffset(firstPosition, 0);
                                } else {
                                    firstPosition -= 1;
                                    midPosition = (firstPosition + layoutManager.findLastCompletelyVisibleItemPosition()) / 2;
                                    layoutManager.scrollToPositionWithOffset(firstPosition, 0);
                                }
                                recyclerView.stopScroll();
                                currValue = (float) adapter.getItemWeightKilogram(midPosition) / (float) 10;
                            }
                        }
                        // Float concatenation yields text such as "72.5" or "5.0".
                        mLblSelectedWeight.setText(currValue + "");

                        // Lb
                    } else if (recyclerView.getAdapter() instanceof WeightPoundListAdapter) {
                        WeightPoundListAdapter adapter = (WeightPoundListAdapter) recyclerView.getAdapter();
                        int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        int midPosition = (firstPosition + layoutManager.findLastCompletelyVisibleItemPosition()) / 2;
                        float currValue = 0;
                        mCurrSelectedWeightLb = adapter.getItemWeightPound(midPosition);
                        currValue = (float) mCurrSelectedWeightLb / (float) 10;
                        int totalChild = layoutManager.getChildCount() / 2;
                        int availablePadding = (extraWeight - totalChild) + 1;
                        // Pound counterpart: the offset is 110 - 30 = 80, so with 9 children
                        // maxWeight = 4850 - 80 - 4 + 1 = 4767, and the limits 11 and 485 are
                        // minWeightLb and maxWeightLb in tenths.
                        int maxWeight = (maxWeightLb - (minWeightLb - extraWeight)) - totalChild + 1;

                        if (currValue <= 11) {
                            layoutManager.scrollToPositionWithOffset(availablePadding, 0);
                            recyclerView.stopScroll();
                            currValue = 11;

                        } else if (currValue >= 485) {
                            layoutManager.scrollToPositionWithOffset(maxWeight, 0);
                            recyclerView.stopScroll();
                            currValue = 485;

                        } else {
                            // check start position
                            if (recyclerView.getAdapter() instanceof WeightPoundListAdapter) {
                                adapter = (WeightPoundListAdapter) recyclerView.getAdapter();
                                if (((int) Math.abs((layoutManager.getChildAt(0).getX()))) > (layoutManager.getChildAt(0).getWidth() / 2)) {
                                    layoutManager.scrollToPositionWithOffset(firstPosition, 0);
                                } else {
                                    firstPosition -= 1;
                                    midPosition = (firstPosition + layoutManager.findLastCompletelyVisibleItemPosition()) / 2;
                                    layoutManager.scrollToPositionWithOffset(firstPosition, 0);
                                }
                                recyclerView.stopScroll();
                                currValue = (float) adapter.getItemWeightPound(midPosition) / (float) 10;
                            }
                        }

                        mLblSelectedWeight.setText(currValue + "");

                    }

                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Kg
                if (recyclerView.getAdapter() instanceof WeightKilogramListAdapter) {
                    WeightKilogramListAdapter adapter = (WeightKilogramListAdapter) recyclerView.getAdapter();
                    // Runs on every scroll step, so the label and the selected value follow the
                    // drag before any snapping.
                    int midPosition = (layoutManager.findFirstCompletelyVisibleItemPosition() + layoutManager.findLastCompletelyVisibleItemPosition()) / 2;
                    float currValue = 0;
                    mCurrSelectedWeightKg = adapter.getItemWeightKilogram(midPosition);
                    currValue = (float) mCurrSelectedWeightKg / (float) 10;
                    // The full count drives the padding loop below and is halved only inside the
                    // position formulas, which gives the same availablePadding and maxWeight as on
                    // idle.
                    int totalChild = layoutManager.getChildCount();
                    int availablePadding = (extraWeight - (totalChild / 2)) + 1;
                    int maxWeight = (maxWeightKg - (minWeightKg - extraWeight)) - (totalChild / 2) + 1;
                    View child = null;

                    if (currValue <= 5) {
                        layoutManager.scrollToPositionWithOffset(availablePadding, 0);
                        recyclerView.stopScroll();
                        currValue = 5;

                    } else if (currValue >= 220) {
                        layoutManager.scrollToPositionWithOffset(maxWeight, 0);
                        recyclerView.stopScroll();
                        currValue = 220;
                    }

                    // setup paddingBottom
                    int currRecyclerHeight = recyclerView.getHeight();
                    // Arch: each child's bottom padding follows y = a*x*x + b*x over its left edge
                    // x. It is 0 at x = 0, peaks at defaultPadding when x equals the half width,
                    // and returns to 0 at twice that. Height 600 gives defaultPadding 100; with
                    // half width 499, a child at x = 499 gets 100 and one at x = 250 about 75.
                    int defaultPadding = currRecyclerHeight / 6;
                    int currentRecyclerWidth = recyclerView.getWidth();
                    // Integer halving with a one-pixel adjustment: a width of 1000 gives 499, and
                    // a width of 1001 gives 501.
                    int currHalfRecyclerWidth = currentRecyclerWidth % 2 == 0 ? (currentRecyclerWidth / 2) - 1 : (currentRecyclerWidth / 2) + 1;
                    int y;
                    float halfWidthRecycler = (float) currHalfRecyclerWidth;
                    float a = (float) -defaultPadding / (halfWidthRecycler * halfWidthRecycler);
                    float b = (float) defaultPadding * 2 / halfWidthRecycler;
                    for (int i = 0; i < totalChild; i++) {
                        child = layoutManager.getChildAt(i);
                        y = (int) ((child.getX() * a * child.getX() + child.getX() * b));
                        child.setPadding(0, 0, 0, y);
                    }

                    mLblSelectedWeight.setText(currValue + "");

                    // Lb
                } else if (recyclerView.getAdapter() instanceof WeightPoundListAdapter) {
                    WeightPoundListAdapter adapter = (WeightPoundListAdapter) recyclerView.getAdapter();
                    int midPosition = (layoutManager.findFirstCompletelyVisibleItemPosition() + layoutManager.findLastCompletelyVisibleItemPosition()) / 2;
                    float currValue = 0;
                    mCurrSelectedWeightLb = adapter.getItemWeightPound(midPosition);
                    currValue = (float) mCurrSelectedWeightLb / (float) 10;
                    int totalChild = layoutManager.getChildCount();
                    int availablePadding = (extraWeight - (totalChild / 2)) + 1;
                    int maxWeight = (maxWeightLb - (minWeightLb - extraWeight)) - (totalChild / 2) + 1;
                    View child = null;

                    // The same clamp as on idle, applied while the pound list is moving, with the
                    // label pinned to 11 or 485.
                    if (currValue <= 11) {
                        layoutManager.scrollToPositionWithOffset(availablePadding, 0);
                        recyclerView.stopScroll();
                        currValue = 11;

                    } else if (currValue >= 485) {
                        layoutManager.scrollToPositionWithOffset(maxWeight, 0);
                        recyclerView.stopScroll();
                        currValue = 485;
                    }

                    // setup paddingBottom
                    int currRecyclerHeight = recyclerView.getHeight();
                    int defaultPadding = currRecyclerHeight / 6;
                    int currentRecyclerWidth = recyclerView.getWidth();
                    int currHalfRecyclerWidth = currentRecyclerWidth % 2 == 0 ? (currentRecyclerWidth / 2) - 1 : (currentRecyclerWidth / 2) + 1;
                    int y = 0;
                    float halfWidthRecycler = (float) currHalfRecyclerWidth;
                    float a = (float) -defaultPadding / (halfWidthRecycler * halfWidthRecycler);
                    float b = (float) defaultPadding * 2 / halfWidthRecycler;
                    for (int i = 0; i < totalChild; i++) {
                        child = layoutManager.getChildAt(i);
                        y = (int) ((child.getX() * a * child.getX() + child.getX() * b));
                        child.setPadding(0, 0, 0, y);
                    }

                    mLblSelectedWeight.setText(currValue + "");

                }

            }
        });

        // Pointing arrow, center view
        mWeightListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Runs once the list has laid out its children, when the visible count is known.
                // The arrow index is the middle child, or the left of the two middle ones for an
                // even count: 9 gives 4, 10 gives 4.
                mNumberListChild = mLayoutManager.getChildCount();
                int defaultPointingArrowPosition = 0;
                if (mNumberListChild % 2 == 0) {
                    defaultPointingArrowPosition = (mNumberListChild / 2) - 1;

                } else {
                    defaultPointingArrowPosition = (mNumberListChild / 2);

                }

                // Turns the tenths values into adapter positions and scrolls so the current weight
                // lands under the arrow; only the unit selected by APP_UNIT_MEASUREMENT is
                // scrolled.
                defaultPointingKg = calculateListKgPosition(defaultPointingKg);
                defaultPointingLb = calculateListLbPosition(defaultPointingLb);
                if (Config.APP_UNIT_MEASUREMENT.equals("IMPERIAL")) {
                    mLayoutManager.scrollToPositionWithOffset(defaultPointingLb, 0);

                } else {
                    mLayoutManager.scrollToPositionWithOffset(defaultPointingKg, 0);

                }

                // The arrow is centred horizontally on the middle child, using that child's left
                // edge plus half its width.
                float coorX = mLayoutManager.getChildAt(defaultPointingArrowPosition).getX() +
                        (mLayoutManager.getChildAt(defaultPointingArrowPosition).getWidth() / 2);
                Drawable myDrawable = GeneralUtil.getDrawable(R.drawable.weight_per_1, getActivity());

                ViewGroup.MarginLayoutParams glp =
                        (ViewGroup.MarginLayoutParams) mLayoutManager.getChildAt(defaultPointingArrowPosition)
                                .findViewById(R.id.imageWeightItemLine).getLayoutParams();
                // Puts the arrow's bottom edge at five sixths of the list height, less the
                // drawable's intrinsic height. The remaining sixth is the same amount used as the
                // peak padding in onScrolled.
                float coorY = (mWeightListView.getHeight() * 5 / 6) - myDrawable.getIntrinsicHeight();
                GeneralUtil.log(ProfileWeightFragment.class, LOG_TAG, "coorY of weight list: " + coorY);

                mImageWeightListArrow.setX(coorX - (mImageWeightListArrow.getWidth() / 2));
                mImageWeightListArrow.setY(coorY - mImageWeightListArrow.getHeight());

                // Below API 16 only the older removeGlobalOnLayoutListener exists. The listener is
                // removed after one pass; a repeat would run the position conversions on values
                // that are already positions and shift them again.
                if (Build.VERSION.SDK_INT < 16) {
                    mImageWeightListArrow.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                } else {
                    mImageWeightListArrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }
            }
        });
    }

    private void initView(View view) {
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderBack);
        textViewdisable = (TextView) view.findViewById(R.id.lblDisableGoal);
        mBtnWeightKg = (ImageButton) view.findViewById(R.id.btnWeightKg);
        mBtnWeightLb = (ImageButton) view.findViewById(R.id.btnWeightLb);
        mLblSelectedWeight = (TextView) view.findViewById(R.id.lblSelectedWeight);
        mLblWeightType = (TextView) view.findViewById(R.id.lblWeightType);
        mImageWeightListArrow = (ImageView) view.findViewById(R.id.imageWeightListArrow);
        mWeightListView = (RecyclerViewEmptySupport) view.findViewById(R.id.heightList);
        mBtnSave = (TextView) view.findViewById(R.id.btnSave);
    }

    private void parsingBundleData() {
        if (getArguments() != null) {
            // If the "SENSE_USER" key is absent, manualUser stays null and the full-user path is
            // used.
            manualUser = getArguments().getParcelable("SENSE_USER");
            try {
                // Work on a clone so that edits made on this screen do not touch the cached user
                // until a save path writes it back with setIxsanexUser. ixsanexUser is only assigned
                // when arguments are present; renderViewData reads it without a null check.
                ixsanexUser = (IxsanexUser) IxsanexCache.getInstance().getIxsanexUser().clone();
            } catch (CloneNotSupportedException e) {
                // On failure the stack trace is printed and ixsanexUser keeps its previous value.
                e.printStackTrace();
            }
        }
    }

    // Populate weight item kg data list
    public List<WeightItemKg> getPopulatedWeightItemKgList() {
        // Item i carries i + 50 - 30 = i + 20 tenths, so the list runs from 2.0 to 222.9 kg; the
        // items outside 5.0..220.0 are filler that lets the ends reach the centre.
        List<WeightItemKg> list = new ArrayList<WeightItemKg>();

        // Populate data
        int countData = 2210;
        for (int i = 0; i < countData; i++) {
            WeightItemKg item = new WeightItemKg();
            item.setWeightKg((i + minWeightKg) - extraWeight);
            list.add(item);
        }

        return list;
    }

    // Populate weight item lb data list
    public List<WeightItemLb> getPopulatedWeightItemLbList() {
        // Item i carries i + 110 - 30 = i + 80 tenths, so the list runs from 8.0 to 487.9 lb.
        List<WeightItemLb> list = new ArrayList<WeightItemLb>();

        // 4800 = (4850 - 110) + 2 * 30, the allowed range plus the filler on both ends.
        int countData = 4800;
        for (int i = 0; i < countData; i++) {
            WeightItemLb item = new WeightItemLb();
            item.setWeightLb((i + minWeightLb) - extraWeight);
            list.add(item);
        }

        return list;
    }

    // Calculate middle position of list with arrow pointing
    public int calculateListKgPosition(int listPosition) {
        // Subtracting 20 (extraWeight - 10, equal to minWeightKg - extraWeight) turns a tenths
        // value into its index. Subtracting the arrow's child index then makes that item land
        // under the arrow when scrolled to the first slot. For example, 500 with 9 children gives
        // 500 - 20 - 4 = 476, and index 480 (value 500) is the fifth child.
        int item = 0;
        if (mNumberListChild % 2 == 0) {
            item = (mNumberListChild / 2) - 1;
        } else {
            item = (mNumberListChild / 2);
        }

        return listPosition - (extraWeight - 10) - item;
    }

    // Calculate middle position of list with arrow pointing
    public int calculateListLbPosition(int listPosition) {
        // Same centring as the kilogram version with an offset of 80: 1102 with 9 children gives
        // 1102 - 80 - 4 = 1018.
        int item = 0;
        if (mNumberListChild % 2 == 0) {
            item = (mNumberListChild / 2) - 1;
        } else {
            item = (mNumberListChild / 2);
        }

        return listPosition - (minWeightLb - extraWeight) - item;
    }
}
