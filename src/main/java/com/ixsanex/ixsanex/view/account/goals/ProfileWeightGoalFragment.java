/*
 * Lets the user pick or clear a weight goal on a horizontal scrolling ruler, then sends the result
 * through ProfileGoalController. onCreateView copies the cached user and reads an optional manual
 * user from the arguments, inflates the layout, and then sets up views, ruler data, click handlers
 * and the controller in that order. Ruler items hold weights in tenths of a unit, so a kilogram
 * item of 725 means 72.5 kg. The scroll listener tracks the item under the center arrow in
 * mCurrSelectedWeightKg or mCurrSelectedWeightLb, and the save handler reads that field. When
 * manualUser is null the copied cached user is edited and stored back on success; otherwise the
 * manual user is edited and sent.
 */
package com.ixsanex.ixsanex.view.account.goals;

import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;
import ixsanex.app.base.model.user.UserGoalsType;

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
import com.ixsanex.ixsanex.view.account.goals.controller.ProfileGoalController;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileWeightGoalFragment extends IxsanexBaseFragmentNative {

    public static final String LOG_TAG = "ProfileWeightGoalFragment";

    private ImageView mBtnHeaderBack;

    private ImageButton mBtnWeightKg, mBtnWeightLb;
    private TextView mLblHeaderTitle, mBtnDisable, mBtnSave;

    private TextView mLblSelectedWeight, mLblWeightType;
    private ImageView mImageWeightListArrow;

    private LinearLayoutManager mLayoutManager;
    private WeightKilogramListAdapter mWeightKilogramListAdapter;
    private WeightPoundListAdapter mWeightPoundListAdapter;
    private RecyclerViewEmptySupport mWeightListView;

    /**
     * Copy taken from the cache in parsingBundleData. It is edited by the button handlers and put
     * back into the cache only in onUpdateProfileSuccess.
     */
    private IxsanexUser ixsanexUser;
    /**
     * Set from the "SENSE_USER" argument. When non-null it receives the goal changes instead of
     * ixsanexUser, but ixsanexUser still supplies the weight unit.
     */
    private ManualUser manualUser;

    private ProfileGoalController profileGoalController;

    /**
     * Number of tenths by which each list starts below its minimum. For example, the kilogram list
     * starts at 50 - 30 = 20 tenths (2.0 kg), so the ruler reaches a little past the lowest value
     * the scroll clamp allows (5.0 kg).
     */
    final int extraWeight = 30;

    /**
     * Bounds in tenths: 2200 is 220.0 kg, 50 is 5.0 kg, 4850 is 485.0 lb and 110 is 11.0 lb. In
     * this class only the minimums are read, by the list builders; the scroll listener hard-codes
     * the matching limits.
     */
    final int maxWeightKg = 2200;
    final int minWeightKg = 50;
    final int maxWeightLb = 4850;
    final int minWeightLb = 110;

    /**
     * Taken from the user in renderViewData. "kg" selects metric, and any other non-empty value
     * selects imperial.
     */
    String mWeightUnit;

    /**
     * Count of laid-out child views, set in onGlobalLayout. calculateListKgPosition and
     * calculateListLbPosition read it, so they must run after it is set.
     */
    int mNumberListChild = 0;
    /**
     * Starting ruler values in tenths of a kilogram or pound, filled in by renderViewData.
     */
    int defaultPointingKg, defaultPointingLb;

    /**
     * These initializers run before renderViewData assigns defaultPointingKg and
     * defaultPointingLb, so both fields start at 0. The scroll callbacks then overwrite them with
     * the value under the center.
     */
    int mCurrSelectedWeightKg = defaultPointingKg;
    int mCurrSelectedWeightLb = defaultPointingLb;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container, nothing is inflated and no listener or controller is created.
        if (container == null) {
            return null;
        }

        // Must run before inflating, because renderViewData reads ixsanexUser and manualUser.
        parsingBundleData();

        View view = inflater.inflate(R.layout.profile_set_weight, container, false);

        initializedViewComponent(view);

        return view;
    }

    /**
     * initView must come first because renderViewData dereferences the view fields. The click
     * handlers only reach profileGoalController when clicked, and by then initController has run.
     */
    private void initializedViewComponent(View view) {
        initView(view);
        renderViewData(view);
        initOnClickListener();
        initController();
    }

    private void initOnClickListener() {
        // NOTE: Save button for update weight
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    float newWeightValue = 0f;
                    // The unit buttons are hidden, but renderViewData sets their selected state
                    // from the user's unit, so this test matches whichever list is on screen.
                    if (mBtnWeightKg.isSelected()) {
                        // The stored kilogram value is in tenths, so 725 becomes 72.5.
                        newWeightValue = (float) mCurrSelectedWeightKg / 10f;
                    } else {
                        // Pound tenths are turned into pounds, then passed through
                        // GeneralUtil.convertLbToKg before sending.
                        newWeightValue = GeneralUtil.convertLbToKg((float) mCurrSelectedWeightLb / 10f);
                    }

                    // The online check comes before any user object is touched, so an offline
                    // press changes nothing and only shows a dialog.
                    if (GeneralUtil.getInstance().isOnline(getActivity())) {
                        showLoadingIndicatorActivity(getActivity());

                        if (manualUser == null) {
                            // The cache returns the updated user. Here ixsanexUser is the clone made
                            // in parsingBundleData, so the cached user is replaced only in
                            // onUpdateProfileSuccess.
                            ixsanexUser = IxsanexCache.getInstance().setIxsanexUserGoals(ixsanexUser, UserGoalsType.Weight, newWeightValue);
                            profileGoalController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
                        } else {
                            // The manual user object is changed in place before the request is
                            // made.
                            manualUser.setWeightGoal(newWeightValue);
                            profileGoalController.updateProfileManualUser(IxsanexCache.getInstance().getSessionToken(), manualUser);
                        }
                    } else {
                        showNoNetworkDialog(getActivity());
                    }
                }
            }
        });

        // NOTE: Disable button for update weight
        mBtnDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the goal writes 0. On the next visit renderViewData treats a zero goal
                // as unset and starts the ruler at the current weight instead.
                if (getActivity() != null) {
                    if (GeneralUtil.getInstance().isOnline(getActivity())) {
                        showLoadingIndicatorActivity(getActivity());

                        if (manualUser == null) {
                            ixsanexUser = IxsanexCache.getInstance().setIxsanexUserGoals(ixsanexUser, UserGoalsType.Weight, 0f);
                            profileGoalController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
                        } else {
                            manualUser.setWeightGoal(0f);
                            profileGoalController.updateProfileManualUser(IxsanexCache.getInstance().getSessionToken(), manualUser);
                        }
                    } else {
                        showNoNetworkDialog(getActivity());
                    }
                }
            }
        });

        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    private void initController() {
        // Each override checks getActivity because controller callbacks can arrive after the
        // fragment has been detached.
        profileGoalController = new ProfileGoalController(getActivity(), this) {
            @Override
            public void onUpdateProfileSuccess() {
                super.onUpdateProfileSuccess();

                if (getActivity() != null) {
                    if (manualUser == null) {
                        // Only at this point does the cache receive the edited copy; until then
                        // the cached user keeps the old goal.
                        IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                        IxsanexCache.getInstance().saveSenseUserToScale(ixsanexUser);
                    } else {
                        IxsanexCache.getInstance().saveSenseUserToScale(manualUser);
                    }

                    // Looks up the profile screen by tag so its goal list shows the new value. If
                    // nothing is registered under that tag, no refresh happens; if something is,
                    // the cast expects a ProfileFragment.
                    Fragment mFgProfile = getFragmentManager().findFragmentByTag("PROFILE_FRAGMENT");
                    if (mFgProfile != null) {
                        ((ProfileFragment) mFgProfile).refreshGoalItemData();
                    }

                    // The indicator is hidden before popping, so it does not stay up over the
                    // previous screen.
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
                    showSingleButtonBasicDialog(getActivity(), new ErrorInfo(getResources().getString(R.string.dialog_search_device_failed_title), getResources().getString(R.string.dialog_search_device_failed_content)), getResources().getString(R.string.ok));
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String strMessage, DialogSingleButtonListener listener) {
                super.showErrorDialog(errorInfo, strMessage, listener);

                if (getActivity() != null) {
                    // On error, the sync-settings preference is set to true, and the screen is
                    // then closed as it is on success.
                    IxsanexPreferenceManager.getInstance().setSyncSettings(true);

                    hideLoadingIndicatorActivity(getActivity());

                    popBackStack();
                }
            }

            @Override
            public void hideLoadingIndicator() {
                // This override also pops the screen, so any controller path that hides the
                // indicator closes this fragment.
                if (getActivity() != null) {
                    popBackStack();
                    hideLoadingIndicatorActivity(getActivity());
                }
            }
        };
    }

    /**
     * Computes the starting ruler value, sets the shared Config.APP_UNIT_MEASUREMENT, builds both
     * adapters, and attaches the scroll and layout listeners that keep the selection and arrow in
     * step.
     */
    private void renderViewData(View view) {
        mWeightUnit = ixsanexUser.getWeightUnit();

        if (!mWeightUnit.equals("")) {

            if (mWeightUnit.equals("kg")) {
                // Config.APP_UNIT_MEASUREMENT is static and shared. The value set here later
                // decides which adapter is attached and which index onGlobalLayout scrolls to.
                Config.APP_UNIT_MEASUREMENT = "METRIC";
                float weightKg;
                if (manualUser == null) {
                    // The goal is in kilograms; multiplying by 10 gives tenths to match the item
                    // values. A zero goal counts as none set, so the current weight is used
                    // instead. For example, a goal of 72.5 gives 725.
                    weightKg = IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Weight) * 10;
                    if (weightKg == 0) {
                        weightKg = ixsanexUser.getWeight() * 10;
                    }
                } else {
                    weightKg = manualUser.getWeightGoal() * 10;
                    if (weightKg == 0) {
                        weightKg = manualUser.getWeight() * 10;
                    }
                }
                // The cast truncates, so 725.6 tenths becomes item value 725.
                defaultPointingKg = (int) weightKg;
            } else {
                Config.APP_UNIT_MEASUREMENT = "IMPERIAL";
                float weightLb;
                if (manualUser == null) {
                    // The tenths-of-kilogram figure is converted, and the result is treated as
                    // tenths of a pound to match the pound items.
                    weightLb = GeneralUtil.convertKgToLb(IxsanexCache.getInstance().getIxsanexUserGoals(UserGoalsType.Weight) * 10);
                    if (weightLb == 0) {
                        weightLb = GeneralUtil.convertKgToLb(ixsanexUser.getWeight() * 10);
                    }
                } else {
                    weightLb = GeneralUtil.convertKgToLb(manualUser.getWeightGoal() * 10);
                    if (weightLb == 0) {
                        weightLb = GeneralUtil.convertKgToLb(manualUser.getWeight() * 10);
                    }
                }
                defaultPointingLb = (int) weightLb;
            }
        } else {
            // With no unit, both defaults are filled in (500 is 50.0 kg, 1102 is 110.2 lb), and
            // Config.APP_UNIT_MEASUREMENT keeps whatever value it already held.
            defaultPointingKg = 500;
            defaultPointingLb = 1102;
        }

        if (getActivity() != null) {
            List<String> strList = Arrays.asList(getResources().getStringArray(R.array.profile_set_goal_titles));

            mLblHeaderTitle.setText(strList.get(5));

            // The buttons are hidden, yet their selected state set below still decides the
            // conversion done on save.
            mBtnWeightKg.setVisibility(View.INVISIBLE);
            mBtnWeightLb.setVisibility(View.INVISIBLE);

            mLblSelectedWeight.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_dkgreen, getActivity()));
            mLblWeightType.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_dkgreen, getActivity()));

            mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mWeightListView.setLayoutManager(mLayoutManager);
            mWeightListView.setEmptyView(view.findViewById(R.id.emptyView));

            List<WeightItemKg> listWeightKg = getPopulatedWeightItemKgList();
            List<WeightItemLb> listWeightLb = getPopulatedWeightItemLbList();

            // Both full lists, of 2210 and 4800 items, are built, but only one adapter is
            // attached, chosen by Config.APP_UNIT_MEASUREMENT.
            mWeightKilogramListAdapter = new WeightKilogramListAdapter(getActivity(), listWeightKg, true);
            mWeightPoundListAdapter = new WeightPoundListAdapter(getActivity(), listWeightLb, true);

            if (Config.APP_UNIT_MEASUREMENT.equals("IMPERIAL")) {
                mWeightListView.setAdapter(mWeightPoundListAdapter);
                // The tenths value is passed here as a position. onGlobalLayout then scrolls again
                // to the index from calculateListLbPosition, which centers the right item.
                mLayoutManager.scrollToPositionWithOffset(defaultPointingLb, 0);
                mBtnWeightLb.setSelected(true);
                mBtnWeightKg.setSelected(false);
                mLblWeightType.setText(getResources().getString(R.string.lb));
            } else {
                mWeightListView.setAdapter(mWeightKilogramListAdapter);
                GeneralUtil.log(ProfileWeightGoalFragment.class, LOG_TAG, "Default weight: " + defaultPointingKg);
                mLayoutManager.scrollToPositionWithOffset(defaultPointingKg, 0);
                mBtnWeightKg.setSelected(true);
                mBtnWeightLb.setSelected(false);
                mLblWeightType.setText(getResources().getString(R.string.kg));
            }
        }

        mWeightListView.setHasFixedSize(true);

        // onScrolled keeps the selected value and the arc of item heights current on every step;
        // onScrollStateChanged snaps to a whole item once scrolling stops.
        mWeightListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Snapping runs only when the list comes to rest, so it does not fight an ongoing
                // drag or fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (recyclerView.getAdapter() instanceof WeightKilogramListAdapter) {
                        WeightKilogramListAdapter adapter = (WeightKilogramListAdapter) recyclerView.getAdapter();
                        int firstVisible, lastVisible, centerIndex;
                        firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                        lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                        // The center item is the midpoint of the fully visible positions. For
                        // example, positions 676 to 684 give 680, which holds 700 tenths, that is
                        // 70.0 kg.
                        centerIndex = (firstVisible + lastVisible) / 2;
                        mCurrSelectedWeightKg = adapter.getItemWeightKilogram(centerIndex);
                        float mCurrSelectedWeightFKg = (float) mCurrSelectedWeightKg / 10f;
                        // Item 30 holds 50 tenths (5.0 kg) and item 2180 holds 2200 (220.0 kg).
                        // Putting first position at 30 - count + 1 brings item 30 to the middle:
                        // with 10 children, count is 5, first is 26, and center child 4 is item
                        // 30.
                        int count = (layoutManager.getChildCount() / 2);
                        int minIndexOffset = 30 - count + 1;
                        int maxIndexOffset = 2180 - count + 1;
                        if (mCurrSelectedWeightFKg <= 5.0f) {
                            layoutManager.scrollToPositionWithOffset(minIndexOffset, 0);
                            recyclerView.stopScroll();
                            mCurrSelectedWeightFKg = 5.0f;
                        } else if (mCurrSelectedWeightFKg >= 220.0f) {
                            layoutManager.scrollToPositionWithOffset(maxIndexOffset, 0);
                            recyclerView.stopScroll();
                            mCurrSelectedWeightFKg = 220.0f;
                        } else {
                            // A partly scrolled-off first child has a negative x. For example,
                            // with width 100 and x -60, 60 > 50, so the first fully visible item
                            // is aligned left. Otherwise the partly hidden item one position
                            // earlier is brought back in, and the center is recomputed from it.
                            int paddingLeft = Math.abs((int) layoutManager.getChildAt(0).getX());
                            int itemWidth = layoutManager.getChildAt(0).getWidth();
                            if (paddingLeft > itemWidth / 2) {
                                //show next item in the edge
                                layoutManager.scrollToPositionWithOffset(firstVisible, 0);
                            } else {
                                //show previous item in the edge
                                firstVisible = firstVisible - 1;
                                lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                                centerIndex = (firstVisible + lastVisible) / 2;
                                layoutManager.scrollToPositionWithOffset(firstVisible, 0);
                            }
                            recyclerView.stopScroll();
                            // The label shows the value at the recomputed center; the two clamped
                            // branches show the limit instead.
                            mCurrSelectedWeightFKg = (float) adapter.getItemWeightKilogram(centerIndex) / 10f;
                        }

                        mLblSelectedWeight.setText("" + mCurrSelectedWeightFKg);
                    } else if (recyclerView.getAdapter() instanceof WeightPoundListAdapter) {
                        WeightPoundListAdapter adapter = (WeightPoundListAdapter) recyclerView.getAdapter();
                        int firstVisible, lastVisible, centerIndex;
                        firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                        lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                        centerIndex = (firstVisible + lastVisible) / 2;

                        mCurrSelectedWeightLb = adapter.getItemWeightPound(centerIndex);
                        float mCurrSelectedWeightFLb = (float) mCurrSelectedWeightLb / 10f;
                        int count = (layoutManager.getChildCount() / 2);
                        int minIndexOffset = 30 - count + 1;
                        int maxIndexOffset = 4770 - count + 1;
                        if (mCurrSelectedWeightFLb <= 11.0f) {
                            layoutManager.scrollToPositionWithOffset(minIndexOffset, 0);
                            recyclerView.stopScroll();
                            mCurrSelectedWeightFLb = 11.0f;
                        } else if (mCurrSelectedWeightFLb >= 485.0f) {
                            layoutManager.scrollToPositionWithOffset(maxIndexOffset, 0);
                            recyclerView.stopScroll();
                            mCurrSelectedWeightFLb = 485.0f;
                        } else {
                            int paddingLeft = Math.abs((int) layoutManager.getChildAt(0).getX());
                            int itemWidth = layoutManager.getChildAt(0).getWidth();
                            if (paddingLeft > itemWidth / 2) {
                                //show next item in the edge
                                layoutManager.scrollToPositionWithOffset(firstVisible, 0);
                            } else {
                                //show previous item in the edge
                                firstVisible = firstVisible - 1;
                                lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                                centerIndex = (firstVisible + lastVisible) / 2;
                                layoutManager.scrollToPositionWithOffset(firstVisible, 0);
                            }
                            recyclerView.stopScroll();
                            mCurrSelectedWeightFLb = (float) adapter.getItemWeightPound(centerIndex) / 10f;
                        }

                        mLblSelectedWeight.setText("" + mCurrSelectedWeightFLb);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (recyclerView.getAdapter() instanceof WeightKilogramListAdapter) {
                    WeightKilogramListAdapter adapter = (WeightKilogramListAdapter) recyclerView.getAdapter();
                    int firstVisible, lastVisible, centerIndex;
                    firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                    lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                    centerIndex = (firstVisible + lastVisible) / 2;
                    mCurrSelectedWeightKg = adapter.getItemWeightKilogram(centerIndex);
                    float mCurrSelectedWeightFKg = (float) mCurrSelectedWeightKg / 10f;

                    // set padding for item views
                    int viewCount = layoutManager.getChildCount();
                    int count = viewCount / 2;
                    int minIndexOffset = 30 - count + 1;
                    int maxIndexOffset = 2180 - count + 1;
                    if (mCurrSelectedWeightFKg <= 5.0f) {
                        layoutManager.scrollToPositionWithOffset(minIndexOffset, 0);
                        recyclerView.stopScroll();
                        mCurrSelectedWeightFKg = 5.0f;
                    } else if (mCurrSelectedWeightFKg >= 220.0f) {
                        layoutManager.scrollToPositionWithOffset(maxIndexOffset, 0);
                        recyclerView.stopScroll();
                        mCurrSelectedWeightFKg = 220.0f;
                    }

                    // The bottom padding follows y = h(2t - t²) with t = x / base: it is 0 at the
                    // left edge, reaches h at x = base (about half the width) and falls back
                    // toward 0 at the right edge, so center items sit highest. For example, width
                    // 1080 gives base 539; height 600 gives h 100; a child at x 270 gets about 75.
                    int itemHeight = recyclerView.getHeight() / 6;
                    int width = recyclerView.getWidth();
                    int reminder = width % 2;
                    int base;
                    // Even widths step one pixel below half and odd widths one above: 1080 gives
                    // 539, 1081 gives 541.
                    if (reminder == 0) {
                        base = (width / 2) - 1;
                    } else {
                        base = (width / 2) + 1;
                    }

                    float a = -(float) itemHeight / ((float) (base * base));
                    float b = 2f * (float) itemHeight / (float) base;

                    for (int i = 0; i < viewCount; i++) {
                        View view = layoutManager.getChildAt(i);
                        int y = (int) (view.getX() * a * view.getX() + view.getX() * b);
                        view.setPadding(0, 0, 0, y);
                    }

                    mLblSelectedWeight.setText("" + mCurrSelectedWeightFKg);
                } else if (recyclerView.getAdapter() instanceof WeightPoundListAdapter) {
                    WeightPoundListAdapter adapter = (WeightPoundListAdapter) recyclerView.getAdapter();
                    int firstVisible, lastVisible, centerIndex;
                    firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                    lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                    centerIndex = (firstVisible + lastVisible) / 2;

                    mCurrSelectedWeightLb = adapter.getItemWeightPound(centerIndex);
                    float mCurrSelectedWeightFLb = (float) mCurrSelectedWeightLb / 10f;

                    // set padding for item views
                    int viewCount = layoutManager.getChildCount();
                    int count = viewCount / 2;
                    int minIndexOffset = 30 - count + 1;
                    int maxIndexOffset = 4770 - count + 1;
                    if (mCurrSelectedWeightFLb <= 11.0f) {
                        layoutManager.scrollToPositionWithOffset(minIndexOffset, 0);
                        recyclerView.stopScroll();
                        mCurrSelectedWeightFLb = 11.0f;
                    } else if (mCurrSelectedWeightFLb >= 485.0f) {
                        layoutManager.scrollToPositionWithOffset(maxIndexOffset, 0);
                        recyclerView.stopScroll();
                        mCurrSelectedWeightFLb = 485.0f;
                    }

                    // Same arc as in the kilogram branch, applied to the pound items.
                    int itemHeight = recyclerView.getHeight() / 6;
                    int width = recyclerView.getWidth();
                    int reminder = width % 2;
                    int base;
                    if (reminder == 0) {
                        base = (width / 2) - 1;
                    } else {
                        base = (width / 2) + 1;
                    }
                    float a = -(float) itemHeight / ((float) (base * base));
                    float b = 2f * (float) itemHeight / (float) base;

                    for (int i = 0; i < viewCount; i++) {
                        View view = layoutManager.getChildAt(i);
                        int y = (int) (view.getX() * a * view.getX() + view.getX() * b);
                        view.setPadding(0, 0, 0, y);
                    }

                    mLblSelectedWeight.setText("" + mCurrSelectedWeightFLb);
                }
            }
        });

        // Runs after each layout pass. It records the child count before computing positions,
        // scrolls so the default item sits under the center child, and places the arrow over it.
        // It unregisters itself only once that child exists, so it keeps repeating until the list
        // has children.
        mWeightListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mNumberListChild = mLayoutManager.getChildCount();

                int centerIndex = 0;
                // An even count takes the lower middle: 10 children give 4, and 9 children also
                // give 4.
                if (mNumberListChild % 2 == 0) {    // even
                    centerIndex = mNumberListChild / 2 - 1;
                } else {
                    centerIndex = mNumberListChild / 2;
                }

                // Both positions depend on mNumberListChild, so they must be computed after it is
                // assigned above.
                int listPositionKg = calculateListKgPosition(defaultPointingKg);
                int listPositionLb = calculateListLbPosition(defaultPointingLb);

                if (Config.APP_UNIT_MEASUREMENT.equals("IMPERIAL")) {
                    mLayoutManager.scrollToPositionWithOffset(listPositionLb, 0);
                } else {
                    mLayoutManager.scrollToPositionWithOffset(listPositionKg, 0);
                }

                if (mLayoutManager.getChildAt(centerIndex) != null) {
                    float centerX = mLayoutManager.getChildAt(centerIndex).getX() + (mLayoutManager.getChildAt(centerIndex).getWidth() / 2);

                    int height = GeneralUtil.getDrawable(R.drawable.weight_per_1, getActivity()).getIntrinsicHeight();
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mLayoutManager.getChildAt(centerIndex).findViewById(R.id.imageWeightItemLine).getLayoutParams();
                    // Integer arithmetic gives 5/6 of the list height minus the line drawable's
                    // height. For example, with a 600 px list and a 40 px drawable: 500 - 40 =
                    // 460. The arrow's bottom edge is then set on that line.
                    float centerY = (float) (mWeightListView.getHeight() * 5 / 6) - height;

                    mImageWeightListArrow.setX(centerX - mImageWeightListArrow.getWidth() / 2);
                    mImageWeightListArrow.setY(centerY - mImageWeightListArrow.getHeight());

                    // removeOnGlobalLayoutListener exists from API 16; older versions only offer
                    // the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT < 16) {
                        mImageWeightListArrow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mImageWeightListArrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    private void initView(View view) {
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.img_master_toolbar_back);
        mBtnWeightKg = (ImageButton) view.findViewById(R.id.btnWeightKg);
        mBtnWeightLb = (ImageButton) view.findViewById(R.id.btnWeightLb);
        mBtnDisable = (TextView) view.findViewById(R.id.lblDisableGoal);
        mBtnSave = (TextView) view.findViewById(R.id.btnSave);

        mLblSelectedWeight = (TextView) view.findViewById(R.id.lblSelectedWeight);
        mLblWeightType = (TextView) view.findViewById(R.id.lblWeightType);
        mImageWeightListArrow = (ImageView) view.findViewById(R.id.imageWeightListArrow);

        mWeightListView = (RecyclerViewEmptySupport) view.findViewById(R.id.heightList);
    }

    /**
     * Works on the object returned by clone(), which onUpdateProfileSuccess later stores back into
     * the cache. If the arguments carry "SENSE_USER", the fragment runs in manual-user mode.
     */
    private void parsingBundleData() {
        try {
            ixsanexUser = (IxsanexUser) IxsanexCache.getInstance().getIxsanexUser().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (getArguments() != null) {
            manualUser = getArguments().getParcelable("SENSE_USER");
        }
    }

    /**
     * Item i holds i + 20 tenths: item 0 is 2.0 kg and item 2209 is 222.9 kg, so items exist on
     * both sides of the 5.0 to 220.0 kg clamp.
     */
    public List<WeightItemKg> getPopulatedWeightItemKgList() {
        List<WeightItemKg> mWeightItem = new ArrayList<>();
        WeightItemKg weightItem;
        for (int i = 0; i < 2210; i++) {
            weightItem = new WeightItemKg();
            weightItem.setWeightKg((i + minWeightKg - extraWeight));
            mWeightItem.add(weightItem);
        }

        return mWeightItem;
    }

    /**
     * Item i holds i + 80 tenths: item 0 is 8.0 lb and item 4799 is 487.9 lb, reaching past both
     * the 11.0 and 485.0 lb limits.
     */
    public List<WeightItemLb> getPopulatedWeightItemLbList() {
        List<WeightItemLb> mWeightItem = new ArrayList<>();
        WeightItemLb weightItem;
        for (int i = 0; i < 4800; i++) {
            weightItem = new WeightItemLb();
            weightItem.setWeightLb((i + minWeightLb - extraWeight));
            mWeightItem.add(weightItem);
        }

        return mWeightItem;
    }

    /**
     * Inverts the list formula: value - 20 gives the item index, and subtracting centerIndex puts
     * that item at the center child. For example, value 725 with 9 children gives 725 - 20 - 4 =
     * 701; center child 701 + 4 = 705 holds 725.
     */
    public int calculateListKgPosition(int position) {
        int centerIndex = 0;
        if (mNumberListChild % 2 == 0) {    // even
            centerIndex = mNumberListChild / 2 - 1;
        } else {
            centerIndex = mNumberListChild / 2;
        }

        return position - 20 - centerIndex;
    }

    /**
     * Same as the kilogram version with an offset of 80. For example, value 1598 with 10 children
     * gives 1598 - 80 - 4 = 1514, and center item 1518 holds 1598.
     */
    public int calculateListLbPosition(int position) {
        int centerIndex = 0;
        if (mNumberListChild % 2 == 0) {    // even
            centerIndex = mNumberListChild / 2 - 1;
        } else {
            centerIndex = mNumberListChild / 2;
        }

        return position - 80 - centerIndex;
    }
}
