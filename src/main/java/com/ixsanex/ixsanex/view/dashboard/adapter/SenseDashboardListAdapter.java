/*
 * Feeds a RecyclerView with dashboard cards for one body-composition reading: a large weight card
 * with a sliding ruler and goal marker, and small cards for body fat, muscle mass, bone mass, body
 * water and BMI. Each item's itemType serves as the view type and as an ordinal into
 * WeighTrendMenu, so it picks both the inflated layout and the binding branch. The adapter holds
 * the current and previous WeightData, which setWeightData can replace, and formats weights in kg
 * or lb according to the cached user's unit setting. Positions that depend on measured widths are
 * computed in one-shot global layout listeners, which ask the dashboard fragment for ruler, goal
 * and indicator geometry. Tapping a card opens WeighTrendFragment for that measure and the
 * reading's date.
 */
package com.ixsanex.ixsanex.view.dashboard.adapter;

import ixsanex.app.base.model.scale.WeightData;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.WeighTrendMenu;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.dashboard.fragment.SenseDashboardFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.home.MainApplication;
import com.ixsanex.ixsanex.view.weight.WeighTrendFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SenseDashboardListAdapter extends RecyclerView.Adapter<SenseDashboardListAdapter.SenseDashboardListViewHolder>{

    /**
     * Tag passed to every GeneralUtil.log call in this file.
     */
    private final static String TAG_LOG = SenseDashboardListAdapter.class.getSimpleName();
    /**
     * Cards to show, in display order; each element's itemType is used both as the RecyclerView
     * view type and as an index into WeighTrendMenu.values(). May be null, in which case
     * getItemCount reports zero.
     */
    private List<SenseDashboardFragment.senseItem> items;

    private LayoutInflater layoutInflater;
    /**
     * Used for string and colour resources, for the cast that fetches the dashboard fragment, and
     * as the host into which onClick adds the trend fragment.
     */
    private FragmentActivity mActivity;

    /**
     * Reading shown on every card. The constructor and setWeightData never leave it null: a
     * missing reading (and, in setWeightData, one whose weight is null) is replaced by an empty
     * WeightData.
     */
    private WeightData weightHistoryItem;
    /**
     * Earlier reading used for the weight change and the last-weigh label. It may stay null; the
     * weight card then shows a change of +0.0 and a previous weight of 0.0.
     */
    private WeightData prevWeightData;
    /**
     * Scratch value that is reset and recomputed on each weight-card bind; it is a field rather
     * than a local, but only the Weight branch of onBindViewHolder reads it.
     */
    private float weightChange;
    /**
     * Dashboard fragment returned by HomeMemberActivity.getDashboardFragment(1). The layout
     * listeners delegate geometry calculations to it only when it is a SenseDashboardFragment;
     * otherwise they leave positions and state text untouched.
     */
    private Fragment fragment;

    /**
     * The activity must be a HomeMemberActivity, because the constructor casts it to fetch the
     * dashboard fragment; any other FragmentActivity raises ClassCastException. The list reference
     * is stored as given, not copied, so later changes to it show up on the next bind.
     */
    public SenseDashboardListAdapter(FragmentActivity mActivity, List<SenseDashboardFragment.senseItem> data, WeightData weightHistoryItem, WeightData prevWeightData) {
        super();
        this.mActivity = mActivity;
        this.layoutInflater = LayoutInflater.from(mActivity);
        this.items = data;
        this.weightHistoryItem = weightHistoryItem;
        this.prevWeightData = prevWeightData;
        if (this.weightHistoryItem == null) {
            this.weightHistoryItem = new WeightData();
        }
        mActivity.getSupportFragmentManager();
        this.fragment = ((HomeMemberActivity) mActivity).getDashboardFragment(1);
    }

    /**
     * Swaps in new readings and re-fetches the dashboard fragment. A null reading or one with a
     * null weight becomes an empty WeightData, and the log call is only reached for a reading that
     * has a weight. It does not notify the adapter, so cards change only when the caller triggers
     * a rebind, and holders already created keep the enabled state their constructor chose.
     */
    public void setWeightData(WeightData weightHistoryItem, WeightData prevWeightData) {
        this.weightHistoryItem = weightHistoryItem;
        this.prevWeightData = prevWeightData;
        this.mActivity.getSupportFragmentManager();
        this.fragment = ((HomeMemberActivity) this.mActivity).getDashboardFragment(1);
        if (this.weightHistoryItem == null || this.weightHistoryItem.getWeight() == null) {
            this.weightHistoryItem = new WeightData();
        } else {
            GeneralUtil.log(SenseDashboardListAdapter.class, TAG_LOG, "weightHistoryItem: " + String.valueOf(weightHistoryItem.getWeight()));
        }
    }

    /**
     * Inflates the weight layout for view type 0 and the small card layout for every other type.
     * The holder constructor maps the same type through WeighTrendMenu to decide which views to
     * look up, so the Weight constant's ordinal and the weight layout's type must agree or the
     * lookups will not match the inflated layout.
     */
    @Override
    public SenseDashboardListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sense_dashboard_item_weight, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sense_dashboard_item_small, parent, false);
        }
        return new SenseDashboardListViewHolder(view, viewType);
    }

    /**
     * Fills a holder for one card. senseType is stored first because onClick reads it to choose
     * the trend screen. The item type becomes a WeighTrendMenu constant by ordinal, so a type
     * outside the enum's range throws ArrayIndexOutOfBoundsException. Text and visibility are set
     * at once; anything that needs measured widths is deferred to a global layout listener.
     */
    @Override
    public void onBindViewHolder(final SenseDashboardListViewHolder holder, int position) {
        final SenseDashboardFragment.senseItem item = items.get(position);
        holder.senseType = item.itemType;
        if (weightHistoryItem != null) {
            WeighTrendMenu  menuType =
                    WeighTrendMenu.values()[item.itemType];

            // Only the six listed constants are handled; any other constant leaves the holder's
            // views as they were last bound.
            switch (menuType) {
                case Weight:
                    // Reset on each weight bind so that a card without a usable previous reading
                    // shows zero rather than a change left over from an earlier bind.
                    weightChange = 0;
                    float prevWeight = 0;
                    // The change is computed only when a previous reading exists and has a date;
                    // otherwise the change and the previous weight stay 0. Example: current 72.4
                    // kg and previous 73.0 kg give a change of -0.6.
                    if (prevWeightData != null && (prevWeightData == null || prevWeightData.getDate() != null)) {
                        weightChange = weightHistoryItem.getWeight() - prevWeightData.getWeight();
                        prevWeight = prevWeightData.getWeight();
                    }
                    String strWeightUnit, strGoalUnit, strPrevWeightValue, strWeightChangeUnit;
                    float weightkg, weightgoalkg;
                    // A null unit is treated as kg. Any value other than kg, compared ignoring
                    // case, switches every figure on the card to pounds via convertKgToLb: the
                    // headline weight, the previous weight, the goal and the change.
                    if (IxsanexCache.getInstance().getIxsanexUser().getWeightUnit() != null &&
                            !IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equalsIgnoreCase("kg")) {
                        weightkg = GeneralUtil.convertKgToLb(weightHistoryItem.getWeight());
                        float weightlb = GeneralUtil.convertKgToLb(prevWeight);
                        strWeightUnit = String.format("%.1f", weightkg) + " " + mActivity.getString(R.string.lb);
                        weightgoalkg = GeneralUtil.convertKgToLb(IxsanexCache.getInstance().getIxsanexUser().getWeightGoal());
                        strGoalUnit = String.format("%.1f", weightgoalkg) + " " + mActivity.getString(R.string.lb);
                        strPrevWeightValue = String.format("%.1f", weightlb) + " " + mActivity.getString(R.string.lb);

                        // The change is converted to pounds before its sign is tested, so the plus
                        // sign follows the converted value.
                        float weightChangeLb = GeneralUtil.convertKgToLb(weightChange);
                        // Negative changes already carry a minus sign from the format, while zero
                        // and positive changes get an explicit plus, so a change of 0 shows as
                        // +0.0. String.format without a Locale uses the device's default locale,
                        // so the decimal separator may be a comma.
                        if (weightChangeLb < 0) {
                            strWeightChangeUnit = String.format("%.1f", weightChangeLb) + " " + mActivity.getString(R.string.lb);
                        } else {
                            strWeightChangeUnit = "+" + String.format("%.1f", weightChangeLb) + " " + mActivity.getString(R.string.lb);
                        }
                    } else {
                        // The kg branch shows the stored values directly, each with one decimal;
                        // for example, 72.36 is displayed as 72.4.
                        weightkg = weightHistoryItem.getWeight();
                        weightgoalkg = IxsanexCache.getInstance().getIxsanexUser().getWeightGoal();
                        strGoalUnit = String.format("%.1f", weightgoalkg) + " " + mActivity.getString(R.string.kg);
                        strWeightUnit = String.format("%.1f", weightkg) + " " + mActivity.getString(R.string.kg);
                        strPrevWeightValue = String.format("%.1f", prevWeight) + " " + mActivity.getString(R.string.kg);
                        if (weightChange < 0) {
                            strWeightChangeUnit = String.format("%.1f", weightChange) + " " + mActivity.getString(R.string.kg);
                        } else {
                            strWeightChangeUnit = "+" + String.format("%.1f", weightChange) + " " + mActivity.getString(R.string.kg);
                        }
                    }
                    GeneralUtil.log(SenseDashboardListAdapter.class, TAG_LOG, "weightkg: " + weightkg);
                    // Each string carries both the number and its unit. The headline weight is
                    // passed factor 0.54f and the three secondary labels 0.84f.
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.lblWeight, strWeightUnit, 0.54f);
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.lblLastWeigh, strPrevWeightValue, 0.84f);
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.lblWeightGoal, strGoalUnit, 0.84f);
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.lblWeightChange, strWeightChangeUnit, 0.84f);
                    // bringToFront moves each mask view to the end of its parent's child order, so
                    // it draws on top of its siblings.
                    holder.leftMask.bringToFront();
                    holder.rightMask.bringToFront();
                    holder.leftMask2.bringToFront();
                    holder.rightMask2.bringToFront();

                    // Final copies, in the displayed unit (kg or lb), for capture by the listener
                    // below, so the ruler and goal positions are computed in the same unit the
                    // labels show.
                    final float weightkg2 = weightkg;
                    final float weightgoalkg2 = weightgoalkg;
                    // The ruler and goal geometry depends on view widths, which are zero until
                    // layout has run. The work therefore waits for the next global layout pass,
                    // and the listener then removes itself, so it runs once per bind.
                    holder.ruler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            GeneralUtil.log(SenseDashboardListAdapter.class, TAG_LOG, "Ruler loaded!!! --- " + holder.ruler.getWidth() + ", " + holder.weightRange.getWidth() + ", " + holder.goalsGroup.getWidth());
                            if (fragment != null && fragment instanceof SenseDashboardFragment) {
                                try {
                                    // Rounds to one decimal exactly as the argument on the next
                                    // line does, e.g. 72.36 → Math.round(723.6) = 724 → 72.4, so
                                    // the tick labels and the ruler offset agree.
                                    float rulerRounded = Math.round(weightkg2 * 10f) / 10f;
                                    Bundle rulerBundle = ((SenseDashboardFragment) fragment).calculateRulerMovement((float)(Math.round(weightkg2 * 10f)) / 10f);
                                    holder.setRulerLabels(rulerRounded, rulerBundle);
                                    // Goal placement is computed from the goal, the current weight
                                    // and the measured width of goalsGroup, all in the displayed
                                    // unit. setGoalPointer then reads type, margin and marginValue
                                    // from the returned bundle.
                                    Bundle goalBundle = ((SenseDashboardFragment) fragment).calculateWeightGoalMovement(weightgoalkg2, weightkg2, holder.goalsGroup.getWidth());
                                    holder.setGoalPointer(weightgoalkg2, goalBundle);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // removeGlobalOnLayoutListener is the method name before API 16
                            // (JELLY_BEAN), and removeOnGlobalLayoutListener is used from API 16
                            // on. Removing the listener inside its own callback stops it from
                            // running again on every later layout.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                holder.ruler.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                holder.ruler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                    break;
                // All small cards share one layout, so each case sets the colour bar, icon and
                // title, and chooses which of the four indicator groups is visible. Body fat and
                // muscle mass use the common four-box indicator_group.
                case BodyFat:
                    holder.topColorBar.setBackgroundColor(mActivity.getResources().getColor(R.color.dashboard_color_fat));
                    holder.icon.setImageResource(R.drawable.bfat_icon);
                    holder.tabTitle.setText(mActivity.getString(R.string.sense_body_fat_title));
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.tabValue, String.format("%.1f", weightHistoryItem.getBodyFat()) + " %", 0.54f);
                    holder.indicator_group.setVisibility(View.VISIBLE);
                    holder.indicator_group_bone.setVisibility(View.INVISIBLE);
                    holder.indicator_group_water.setVisibility(View.INVISIBLE);
                    holder.indicator_group_bmi.setVisibility(View.INVISIBLE);
                    holder.pointer.setImageResource(R.drawable.bfat_arrow);
                    GeneralUtil.log(SenseDashboardListAdapter.class, TAG_LOG, "body fat: " + String.valueOf(weightHistoryItem.getBodyFat()));
                    // A value of zero or below hides the pointer, while the title, value and
                    // indicator boxes are still shown.
                    if (weightHistoryItem.getBodyFat() <= 0) {
                        holder.pointer.setVisibility(View.INVISIBLE);
                    } else {
                        holder.pointer.setVisibility(View.VISIBLE);
                    }
                    holder.rightCircle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Pixel gap between the right edge of the left half-circle and the
                            // left edge of the right one, which is the room for the four middle
                            // boxes. It is truncated to an int before the fragment splits it into
                            // box widths.
                            float mid = (float) (holder.rightCircle.getLeft() - holder.leftCircle.getRight());
                            if (fragment != null && fragment instanceof SenseDashboardFragment) {
                                try {
                                    // The bundle must hold the integer lists indicatorWidth (at
                                    // least five entries, the fifth being the pointer position)
                                    // and indicatorValues (at least three thresholds). The same
                                    // thresholds drive the labels, the highlighted box and the
                                    // state text.
                                    Bundle bundle = ((SenseDashboardFragment) fragment).getFatIndicatorValues((int) mid);
                                    holder.setMiddleBoxesWidth(bundle.getIntegerArrayList("indicatorWidth"), bundle.getIntegerArrayList("indicatorValues"));
                                    holder.setMiddleBoxesColor(mActivity.getResources().getColor(R.color.dashboard_color_fat), bundle.getIntegerArrayList("indicatorValues"), weightHistoryItem.getBodyFat());
                                    holder.setBodyFatState(bundle.getIntegerArrayList("indicatorValues"), weightHistoryItem.getBodyFat());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                holder.rightCircle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                holder.rightCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                    break;
                case MuscleMass:
                    holder.topColorBar.setBackgroundColor(mActivity.getResources().getColor(R.color.dashboard_color_muscle));
                    holder.icon.setImageResource(R.drawable.muscle_icon);
                    holder.tabTitle.setText(mActivity.getString(R.string.sense_muscle_mass_title));
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.tabValue, String.format("%.1f", weightHistoryItem.getMuscleMass()) + " %", 0.54f);
                    holder.indicator_group.setVisibility(View.VISIBLE);
                    holder.indicator_group_bone.setVisibility(View.INVISIBLE);
                    holder.indicator_group_water.setVisibility(View.INVISIBLE);
                    holder.indicator_group_bmi.setVisibility(View.INVISIBLE);
                    holder.pointer.setImageResource(R.drawable.mus_arrow);
                    GeneralUtil.log(SenseDashboardListAdapter.class, TAG_LOG, "muscle mass: " + String.valueOf(weightHistoryItem.getMuscleMass()));
                    if (weightHistoryItem.getMuscleMass() <= 0) {
                        holder.pointer.setVisibility(View.INVISIBLE);
                    } else {
                        holder.pointer.setVisibility(View.VISIBLE);
                    }
                    holder.rightCircle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            float mid = (float) (holder.rightCircle.getLeft() - holder.leftCircle.getRight());
                            // Muscle bands are shown only for users older than 19. At 19 or
                            // younger, the state text and the four-box indicator are hidden and
                            // the fragment is not asked for values.
                            int age = GeneralUtil.getInstance().getAge();
                            if (age <= 19) {
                                holder.tabState.setVisibility(View.INVISIBLE);
                                holder.indicator_group.setVisibility(View.INVISIBLE);
                            } else {
                                holder.tabState.setVisibility(View.VISIBLE);
                                holder.indicator_group.setVisibility(View.VISIBLE);
                                if (fragment != null && fragment instanceof SenseDashboardFragment) {
                                    try {
                                        Bundle bundle = ((SenseDashboardFragment) fragment).getMuscleIndicatorValues((int) mid);
                                        ArrayList<Integer> indicatorValues = new ArrayList<Integer>();
                                        // The muscle bundle carries its thresholds as a float
                                        // array. They are truncated to ints for colouring and
                                        // state, so a threshold of 32.7 becomes 32, while the
                                        // float overload of setMiddleBoxesWidth shows the
                                        // unrounded values in the labels.
                                        for (float indicatorVal : bundle.getFloatArray("indicatorValues")) {
                                            indicatorValues.add((int) indicatorVal);
                                        }
                                        holder.setMiddleBoxesWidth(bundle.getIntegerArrayList("indicatorWidth"), bundle.getFloatArray("indicatorValues"));
                                        holder.setMiddleBoxesColor(mActivity.getResources().getColor(R.color.dashboard_color_muscle), indicatorValues, weightHistoryItem.getMuscleMass());
                                        holder.setMuscleMassState(indicatorValues, weightHistoryItem.getMuscleMass());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                holder.rightCircle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                holder.rightCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                    break;
                case BoneMass:
                    holder.topColorBar.setBackgroundColor(mActivity.getResources().getColor(R.color.dashboard_color_bone));
                    holder.icon.setImageResource(R.drawable.bone_icon);
                    holder.tabTitle.setText(mActivity.getString(R.string.sense_bone_mass_title));
                    // Bone mass is stored in kg. For a non-kg unit it is converted for display
                    // only, and the value string carries no unit suffix.
                    float boneMass = weightHistoryItem.getBoneMass();
                    String strUnit;
                    if (IxsanexCache.getInstance().getIxsanexUser().getWeightUnit() == null ||
                            IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equalsIgnoreCase("kg")) {
                        strUnit = String.format("%.1f", boneMass);
                    } else {
                        boneMass = GeneralUtil.convertKgToLb(boneMass);
                        strUnit = String.format("%.1f", boneMass);
                    }
                    GeneralUtil.log(SenseDashboardListAdapter.class, TAG_LOG, "bone mass: " + strUnit);
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.tabValue, strUnit, 0.54f);

                    // Shifts the state label 12 pixels up by editing its layout params in place
                    // and re-applying them; the BMI case does the same.
                    ViewGroup.MarginLayoutParams boneTypeParams = (ViewGroup.MarginLayoutParams) holder.tabState.getLayoutParams();
                    boneTypeParams.topMargin = -12;
                    holder.tabState.setLayoutParams(boneTypeParams);

                    holder.indicator_group.setVisibility(View.INVISIBLE);
                    holder.indicator_group_bone.setVisibility(View.VISIBLE);
                    holder.indicator_group_water.setVisibility(View.INVISIBLE);
                    holder.indicator_group_bmi.setVisibility(View.INVISIBLE);
                    // Tests the stored kg value, so the unit conversion above has no effect on
                    // whether the pointer shows.
                    if (weightHistoryItem.getBoneMass() <= 0) {
                        holder.pointer2.setVisibility(View.INVISIBLE);
                    } else {
                        holder.pointer2.setVisibility(View.VISIBLE);
                    }
                    holder.indicator_image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The width of indicator_image exists only after layout. The fragment
                            // combines it with the weight and with the bone mass reduced by 0.1 to
                            // return midValue, in kg, and the pointer's left margin, in pixels.
                            float width = holder.indicator_image.getWidth();
                            GeneralUtil.log(SenseDashboardListAdapter.class, TAG_LOG, "width: " + width);
                            if (fragment != null && fragment instanceof SenseDashboardFragment) {
                                try {
                                    Bundle bundle = ((SenseDashboardFragment) fragment).getBoneIndicatorValues(weightHistoryItem.getWeight(), width, weightHistoryItem.getBoneMass() - 0.1f);
                                    String strBone;
                                    if (IxsanexCache.getInstance().getIxsanexUser().getWeightUnit() == null ||
                                            IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equalsIgnoreCase("kg")) {
                                        // midValue follows the same unit rule as the headline bone
                                        // value, so the label and the headline are shown in the
                                        // same unit.
                                        strBone = String.format("%.1f", bundle.getFloat("midValue"));
                                    } else {
                                        strBone = String.format("%.1f", GeneralUtil.convertKgToLb(bundle.getFloat("midValue")));
                                    }
                                    holder.boneVal.setText(strBone);
                                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.pointer2.getLayoutParams();
                                    // The float margin is truncated to whole pixels, e.g. 57.9
                                    // becomes 57.
                                    marginParams.leftMargin = (int) bundle.getFloat("margin");
                                    holder.pointer2.setLayoutParams(marginParams);
                                    // The state compares the stored kg bone mass, not the reduced
                                    // value passed to the fragment, with midValue.
                                    holder.setBoneState(weightHistoryItem.getBoneMass(), bundle.getFloat("midValue"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                holder.indicator_image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                holder.indicator_image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                    break;
                case BodyWater:
                    holder.topColorBar.setBackgroundColor(mActivity.getResources().getColor(R.color.dashboard_color_water));
                    holder.icon.setImageResource(R.drawable.water_icon);
                    holder.tabTitle.setText(mActivity.getString(R.string.sense_body_water_title));
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.tabValue, String.format("%.1f", weightHistoryItem.getBodyWater()) + " %", 0.54f);
                    holder.indicator_group.setVisibility(View.INVISIBLE);
                    holder.indicator_group_bone.setVisibility(View.INVISIBLE);
                    holder.indicator_group_bmi.setVisibility(View.INVISIBLE);
                    holder.indicator_group_water.setVisibility(View.VISIBLE);

                    if (weightHistoryItem.getBodyWater() <= 0) {
                        holder.pointer3.setVisibility(View.INVISIBLE);
                    } else {
                        holder.pointer3.setVisibility(View.VISIBLE);
                    }

                    GeneralUtil.log(SenseDashboardListAdapter.class, TAG_LOG, "body water: " + String.valueOf(weightHistoryItem.getBodyWater()));
                    holder.indicator_image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The scale width is taken from the water indicator image and passed
                            // to the fragment, which returns the band thresholds.
                            float width = holder.indicator_image_water.getWidth();
                            if (fragment != null && fragment instanceof SenseDashboardFragment) {
                                try {
                                    Bundle bundle = ((SenseDashboardFragment) fragment).getWaterIndicatorValues(width);
                                    // indicatorValues must hold at least two entries. get(0) and
                                    // get(1) are the lower and upper thresholds, shown as whole
                                    // numbers in the two labels and used for the pointer and the
                                    // state.
                                    ArrayList<Integer> waterVals = bundle.getIntegerArrayList("indicatorValues");
                                    holder.waterVal.setText(Integer.toString(waterVals.get(0)));
                                    holder.waterVal2.setText(Integer.toString(waterVals.get(1)));
                                    // By the time this listener runs the two threshold labels have
                                    // been laid out, so setWaterPointer can read their left and
                                    // right edges.
                                    holder.setWaterPointer(weightHistoryItem.getBodyWater(), waterVals);
                                    holder.setWaterState(weightHistoryItem.getBodyWater(), waterVals);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                holder.indicator_image_water.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                holder.indicator_image_water.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                    break;
                case BMI:
                    // Held in an effectively final local so the layout listener below can read it.
                    // It is cast from getMetabolism's return value before being shown, compared
                    // and plotted.
                    float bmi = (float)weightHistoryItem.getMetabolism();
                    GeneralUtil.log(SenseDashboardListAdapter.class, TAG_LOG, "BMI: " + bmi);
                    holder.topColorBar.setBackgroundColor(mActivity.getResources().getColor(R.color.dashboard_color_bmi));
                    holder.icon.setImageResource(R.drawable.bmi_icon);
                    holder.tabTitle.setText(mActivity.getString(R.string.sense_bmi_title));
                    GeneralUtil.remakeItemValueAndTypeTextView(mActivity, holder.tabValue, String.format("%.1f", bmi), 0.54f);

                    ViewGroup.MarginLayoutParams bmiTypeParams = (ViewGroup.MarginLayoutParams) holder.tabState.getLayoutParams();
                    bmiTypeParams.topMargin = -12;
                    holder.tabState.setLayoutParams(bmiTypeParams);

                    holder.indicator_group.setVisibility(View.INVISIBLE);
                    holder.indicator_group_bone.setVisibility(View.INVISIBLE);
                    holder.indicator_group_water.setVisibility(View.INVISIBLE);
                    holder.indicator_group_bmi.setVisibility(View.VISIBLE);
                    if (bmi <= 0) {
                        holder.pointer4.setVisibility(View.INVISIBLE);
                    } else {
                        holder.pointer4.setVisibility(View.VISIBLE);
                    }
                    // No fragment call is made here. The pointer is placed from the measured
                    // positions of the three BMI labels, which are valid only after layout, and
                    // the state text and scale image follow from fixed thresholds.
                    holder.indicator_image_bmi.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            float width = holder.indicator_image_bmi.getWidth();
                            // The pointer is placed first, then the state is set; neither depends
                            // on the other's result.
                            holder.setBMIPointer(bmi);
                            holder.setBMIState(bmi);
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                holder.indicator_image_bmi.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                holder.indicator_image_bmi.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's itemType, the same number that binding and holder
        // construction use as a WeighTrendMenu ordinal.
        return items.get(position).itemType;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no positions from it.
        return items != null ? items.size() : 0;
    }

    // =====================================================================================
    // View holder for recycler view list item.
    // =====================================================================================
    public class SenseDashboardListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * The card's trend type, written by onBindViewHolder and sent to WeighTrendFragment when a
         * small card is tapped; the weight card sends WeighTrendMenu.Weight's ordinal instead.
         */
        public int senseType;
        /**
         * Views of the small card layout. The constructor finds only the views of the layout it
         * was created for, so these stay null in a weight-card holder, just as the weight fields
         * further down stay null in a small-card holder.
         */
        private ViewGroup indicator_group;
        private View topColorBar;
        private ImageView icon;
        private TextView tabTitle;
        private TextView tabValue;
        private TextView tabState;
        private ImageView pointer;
        private View middleBox1;
        private View middleBox2;
        private View middleBox3;
        private View middleBox4;
        private ImageView leftCircle;
        private ImageView rightCircle;
        private TextView tabVal1;
        private TextView tabVal2;
        private TextView tabVal3;
        private ViewGroup indicator_group_bone;
        private ImageView pointer2;
        private ImageView indicator_image;
        private TextView boneVal;
        private ViewGroup indicator_group_water;
        private ImageView pointer3;
        private ImageView indicator_image_water;
        private TextView waterVal;
        private TextView waterVal2;
        private ViewGroup indicator_group_bmi;
        private ImageView pointer4;
        private ImageView indicator_image_bmi;
        private TextView bmiValue;
        private TextView bmiValue2;
        private TextView bmiValue3;
        private RelativeLayout widgetMain;
        private RelativeLayout weightTab;
        private RelativeLayout ruler_main;
        private TextView lblFirstValue;
        private TextView lblSecondValue;
        private TextView lblThirdValue;
        private TextView lblFourthValue;
        /**
         * Weight-card labels for the headline weight, last weigh, goal and change, each filled
         * through remakeItemValueAndTypeTextView during binding.
         */
        private TextView lblWeight;
        private TextView lblLastWeigh;
        private TextView lblWeightGoal;
        private TextView lblWeightChange;
        private ImageView ruler;
        private ViewGroup weightRange;
        private ViewGroup goalsGroup;
        private ImageView goal_1;
        private ImageView goal_5;
        private ImageView goal_10;
        private View leftMask;
        private View rightMask;
        private View leftMask2;
        private View rightMask2;

        /**
         * Looks up views according to the type's WeighTrendMenu constant: Weight takes the weight
         * layout's views, and every other constant takes the small layout's. Each card registers
         * the holder as its click listener and is enabled only if the adapter's current reading
         * has a date when the holder is created; setWeightData does not revisit this.
         */
        public SenseDashboardListViewHolder(View view, int viewType) {

            super(view);
            WeighTrendMenu menuType =
                    WeighTrendMenu.values()[viewType];
            switch (menuType) {
                case Weight:
                    weightTab = (RelativeLayout) view.findViewById(R.id.weightTab);
                    weightTab.setOnClickListener(this);
                    if (weightHistoryItem != null && weightHistoryItem.getDate() != null) {
                        weightTab.setEnabled(true);
                    } else {
                        weightTab.setEnabled(false);
                    }

                    ruler_main = (RelativeLayout) view.findViewById(R.id.rulerMain);
                    lblWeight = (TextView) view.findViewById(R.id.weightOfPerson);
                    lblLastWeigh = (TextView) view.findViewById(R.id.lastWeightNum);
                    lblWeightGoal = (TextView) view.findViewById(R.id.weightGoalNum);
                    lblWeightChange = (TextView) view.findViewById(R.id.weightChangeSign);
                    lblFirstValue = (TextView) view.findViewById(R.id.firstValue);
                    lblSecondValue = (TextView) view.findViewById(R.id.secondValue);
                    lblThirdValue = (TextView) view.findViewById(R.id.thirdValue);
                    lblFourthValue = (TextView) view.findViewById(R.id.fourthValue);
                    weightRange = (ViewGroup) view.findViewById(R.id.weightRange);
                    goalsGroup = (ViewGroup) view.findViewById(R.id.goalsGroup);
                    ruler = (ImageView) view.findViewById(R.id.ruler);
                    goal_1 = (ImageView) view.findViewById(R.id.goal_1);
                    goal_5 = (ImageView) view.findViewById(R.id.goal_5);
                    goal_10 = (ImageView) view.findViewById(R.id.goal_10);
                    leftMask = view.findViewById(R.id.leftMaskView);
                    rightMask = view.findViewById(R.id.rightMaskView);
                    leftMask2 = view.findViewById(R.id.leftMaskView2);
                    rightMask2 = view.findViewById(R.id.rightMaskView2);
                    break;
                default:
                    widgetMain = (RelativeLayout) view.findViewById(R.id.widgetMain);
                    widgetMain.setOnClickListener(this);
                    if (weightHistoryItem != null && weightHistoryItem.getDate() != null) {
                        widgetMain.setEnabled(true);
                    } else {
                        widgetMain.setEnabled(false);
                    }

                    indicator_group = (ViewGroup) view.findViewById(R.id.indicator_group);
                    topColorBar = view.findViewById(R.id.topColorBar);
                    icon = (ImageView) view.findViewById(R.id.icon);
                    tabTitle = (TextView) view.findViewById(R.id.tabTitle);
                    tabValue = (TextView) view.findViewById(R.id.tabValue);
                    tabState = (TextView) view.findViewById(R.id.tabState);
                    pointer = (ImageView) view.findViewById(R.id.pointer);
                    middleBox1 = view.findViewById(R.id.middleBox1);
                    middleBox2 = view.findViewById(R.id.middleBox2);
                    middleBox3 = view.findViewById(R.id.middleBox3);
                    middleBox4 = view.findViewById(R.id.middleBox4);
                    leftCircle = (ImageView) view.findViewById(R.id.leftHalfCircle);
                    rightCircle = (ImageView) view.findViewById(R.id.rightHalfCircle);
                    tabVal1 = (TextView) view.findViewById(R.id.tabValue1);
                    tabVal2 = (TextView) view.findViewById(R.id.tabValue2);
                    tabVal3 = (TextView) view.findViewById(R.id.tabValue3);
                    indicator_group_bone = (ViewGroup) view.findViewById(R.id.indicator_group_bone);
                    pointer2 = (ImageView) view.findViewById(R.id.pointer2);
                    indicator_image = (ImageView) view.findViewById(R.id.indicator_image);
                    boneVal = (TextView) view.findViewById(R.id.tabBoneValue);
                    indicator_group_water = (ViewGroup) view.findViewById(R.id.indicator_group_water);
                    pointer3 = (ImageView) view.findViewById(R.id.pointer3);
                    indicator_image_water = (ImageView) view.findViewById(R.id.indicator_image2);
                    waterVal = (TextView) view.findViewById(R.id.tabWaterValue);
                    waterVal2 = (TextView) view.findViewById(R.id.tabWaterValue2);
                    indicator_group_bmi = (ViewGroup) view.findViewById(R.id.indicator_group_bmi);
                    pointer4 = (ImageView) view.findViewById(R.id.pointer4);
                    indicator_image_bmi = (ImageView) view.findViewById(R.id.indicator_image3);
                    bmiValue = (TextView) view.findViewById(R.id.tabBmiValue);
                    bmiValue2 = (TextView) view.findViewById(R.id.tabBmiValue2);
                    bmiValue3 = (TextView) view.findViewById(R.id.tabBmiValue3);
                    break;
            }
        }

        /**
         * Labels the three ruler ticks and shifts ruler_main horizontally by the bundle's
         * rlMargin. The first decimal digit of the rounded weight picks the direction: 1 to 5
         * shift left with a negative margin, and 6 to 9 or any other digit shift right. Labels
         * start as n, n+1, n+2; every branch except 6 to 9 rewrites them to n-1, n, n+1. Examples:
         * 72.3 → margin -rlMargin, labels 71, 72, 73; 72.7 → +rlMargin, labels 72, 73, 74; 72.0 →
         * +rlMargin, labels 71, 72, 73.
         */
        public void setRulerLabels(float rulerVal, final Bundle rulerBundle) {
            lblFirstValue.setText(String.valueOf((int)rulerVal));
            lblSecondValue.setText(String.valueOf((int)rulerVal + 1));
            lblThirdValue.setText(String.valueOf((int)rulerVal + 2));
            // Layout params are edited in place and then re-applied with setLayoutParams so that
            // the new margin takes effect.
            RelativeLayout.LayoutParams rlParam = (RelativeLayout.LayoutParams) ruler_main.getLayoutParams();
            RelativeLayout.LayoutParams rlParamWeightRange = (RelativeLayout.LayoutParams) weightRange.getLayoutParams();
            float density = mActivity.getResources().getDisplayMetrics().density;
            String rulerValString = Float.toString(rulerVal);
            // split takes a regular expression, so the dot is escaped to split on the literal
            // decimal point; Float.toString(72.0f) gives "72.0", so index 1 is "0".
            String[] splitRulerVal = rulerValString.split("\\.");
            // Without a bundle only the initial n, n+1, n+2 labels are set, and the ruler stays
            // where it is.
            if (rulerBundle != null) {
                if (splitRulerVal.length > 1) {
                    switch(splitRulerVal[1]) {
                        case "1":
                        case "2":
                            rlParam.leftMargin = -rulerBundle.getInt("rlMargin");
                            ruler_main.setLayoutParams(rlParam);
                            lblFirstValue.setText(String.valueOf((int) rulerVal - 1));
                            lblSecondValue.setText(String.valueOf((int) rulerVal));
                            lblThirdValue.setText(String.valueOf((int) rulerVal + 1));
                            break;
                        case "3":
                        case "4":
                        case "5":
                            rlParam.leftMargin = -rulerBundle.getInt("rlMargin");
                            ruler_main.setLayoutParams(rlParam);
                            lblFirstValue.setText(String.valueOf((int) rulerVal - 1));
                            lblSecondValue.setText(String.valueOf((int) rulerVal));
                            lblThirdValue.setText(String.valueOf((int) rulerVal + 1));
                            break;
                        case "6":
                        case "7":
                        case "8":
                        case "9":
                            rlParam.leftMargin = rulerBundle.getInt("rlMargin");
                            ruler_main.setLayoutParams(rlParam);
                            break;
                        default:
                            rlParam.leftMargin = rulerBundle.getInt("rlMargin");
                            ruler_main.setLayoutParams(rlParam);
                            lblFirstValue.setText(String.valueOf((int) rulerVal - 1));
                            lblSecondValue.setText(String.valueOf((int) rulerVal));
                            lblThirdValue.setText(String.valueOf((int) rulerVal + 1));
                            break;
                    }
                }
            }
        }

        /**
         * Shows the goal marker chosen by the bundle's type (1, 5 or 10) and positions it. Type 0
         * hides all three markers, and any other type changes nothing. rulerVal here is the goal
         * value, whose first decimal digit adjusts the right-side offset.
         */
        public void setGoalPointer(float rulerVal, Bundle goalBundle) {
            String rulerValString = Float.toString(rulerVal);
            String[] splitRulerVal = rulerValString.split("\\.");
            goalsGroup.bringToFront();
            switch (goalBundle.getInt("type")) {
                case 1:
                    RelativeLayout.LayoutParams rulerParams = (RelativeLayout.LayoutParams) goal_1.getLayoutParams();
                    goal_1.setVisibility(View.VISIBLE);
                    goal_1.bringToFront();
                    // With margin 0 the marker is anchored from the left: leftMargin is
                    // marginValue, and the right margin is pulled in by the marker's width.
                    // Otherwise it is anchored from the right, and its leftMargin is made negative
                    // by its width.
                    if (goalBundle.getInt("margin") == 0) {
                        rulerParams.leftMargin = goalBundle.getInt("marginValue");
                        rulerParams.rightMargin = -rulerParams.width;
                    } else {
                        if (splitRulerVal.length > 1) {
                            // A goal whose first decimal is 3 shifts by -12 px, and any other
                            // decimal by +12 px. For example, marginValue 40 gives rightMargin 28
                            // for goal 65.3 and 52 for goal 65.8.
                            if (splitRulerVal[1].equalsIgnoreCase("3")) {
                                rulerParams.rightMargin = goalBundle.getInt("marginValue") - 12;
                            } else {
                                rulerParams.rightMargin = goalBundle.getInt("marginValue") + 12;
                            }
                        } else {
                            rulerParams.rightMargin = goalBundle.getInt("marginValue");
                        }
                        rulerParams.leftMargin = -rulerParams.width;
                    }
                    goal_1.setLayoutParams(rulerParams);
                    break;
                case 5:
                    rulerParams = (RelativeLayout.LayoutParams) goal_5.getLayoutParams();
                    goal_5.setVisibility(View.VISIBLE);
                    goal_5.bringToFront();
                    if (goalBundle.getInt("margin") == 0) {
                        // For the 5 marker, the left-anchored case also adds 12 px to marginValue,
                        // unlike the 1 and 10 markers.
                        rulerParams.leftMargin = goalBundle.getInt("marginValue") + 12;
                        rulerParams.rightMargin = -rulerParams.width;
                    } else {
                        if (splitRulerVal.length > 1) {
                            if (splitRulerVal[1].equalsIgnoreCase("3")) {
                                rulerParams.rightMargin = goalBundle.getInt("marginValue") - 12;
                            } else {
                                rulerParams.rightMargin = goalBundle.getInt("marginValue") + 12;
                            }
                        } else {
                            rulerParams.rightMargin = goalBundle.getInt("marginValue");
                        }
                        rulerParams.leftMargin = -rulerParams.width;
                    }
                    goal_5.setLayoutParams(rulerParams);
                    break;
                case 10:
                    rulerParams = (RelativeLayout.LayoutParams) goal_10.getLayoutParams();
                    goal_10.setVisibility(View.VISIBLE);
                    goal_10.bringToFront();
                    if (goalBundle.getInt("margin") == 0) {
                        rulerParams.leftMargin = goalBundle.getInt("marginValue");
                        rulerParams.rightMargin = -rulerParams.width;
                    } else {
                        if (splitRulerVal.length > 1) {
                            if (splitRulerVal[1].equalsIgnoreCase("3")) {
                                rulerParams.rightMargin = goalBundle.getInt("marginValue") - 12;
                            } else {
                                rulerParams.rightMargin = goalBundle.getInt("marginValue") + 12;
                            }
                        } else {
                            rulerParams.rightMargin = goalBundle.getInt("marginValue");
                        }
                        rulerParams.leftMargin = -rulerParams.width;
                    }
                    goal_10.setLayoutParams(rulerParams);
                    break;
                case 0:
                    goal_1.setVisibility(View.INVISIBLE);
                    goal_5.setVisibility(View.INVISIBLE);
                    goal_10.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        /**
         * Sets the left mask's width, in pixels, through its RelativeLayout params. Only a
         * weight-card holder has looked up leftMask.
         */
        public void setLeftMaskWidth(int newWidth) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)leftMask.getLayoutParams();
            params.width = newWidth;
            leftMask.setLayoutParams(params);
        }

        /**
         * Right-side counterpart of setLeftMaskWidth; rightMask exists only in a weight-card
         * holder.
         */
        public void setRightMaskWidth(int newWidth) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rightMask.getLayoutParams();
            params.width = newWidth;
            rightMask.setLayoutParams(params);
        }

        /**
         * Sizes the four indicator boxes from indicatorWidth and places the threshold labels at
         * the box boundaries. Boxes 1 to 3 each give 3 px to a right-margin gap, each label sits
         * 12 px left of its cumulative boundary, and entry 4 positions the pointer. Example widths
         * [100, 80, 60, 90, 150]: box widths 97, 77, 57 and 90; labels at 88, 168 and 228; pointer
         * leftMargin 138.
         */
        public void setMiddleBoxesWidth(ArrayList<Integer> indicatorWidth, ArrayList<Integer> indicatorValues) {
            // prepare the middle boxes
            RelativeLayout.LayoutParams boxParams = (RelativeLayout.LayoutParams)middleBox1.getLayoutParams();
            boxParams.width = indicatorWidth.get(0) - 3;        // reduce width to have a space
            boxParams.rightMargin = 3;
            middleBox1.setLayoutParams(boxParams);
            RelativeLayout.LayoutParams text1Params = (RelativeLayout.LayoutParams)tabVal1.getLayoutParams();
            text1Params.leftMargin = indicatorWidth.get(0) - 12;
            tabVal1.setLayoutParams(text1Params);
            tabVal1.setText(Integer.toString(indicatorValues.get(0)));

            boxParams = (RelativeLayout.LayoutParams)middleBox2.getLayoutParams();
            boxParams.width = indicatorWidth.get(1) - 3;        // reduce width to have a space
            boxParams.rightMargin = 3;
            middleBox2.setLayoutParams(boxParams);
            text1Params = (RelativeLayout.LayoutParams)tabVal2.getLayoutParams();
            text1Params.leftMargin = indicatorWidth.get(0) + indicatorWidth.get(1) - 12;
            tabVal2.setLayoutParams(text1Params);
            tabVal2.setText(Integer.toString(indicatorValues.get(1)));

            boxParams = (RelativeLayout.LayoutParams)middleBox3.getLayoutParams();
            boxParams.width = indicatorWidth.get(2) - 3;        // reduce width to have a space
            boxParams.rightMargin = 3;
            middleBox3.setLayoutParams(boxParams);
            text1Params = (RelativeLayout.LayoutParams)tabVal3.getLayoutParams();
            text1Params.leftMargin = indicatorWidth.get(0) + indicatorWidth.get(1) + indicatorWidth.get(2) - 12;
            tabVal3.setLayoutParams(text1Params);
            tabVal3.setText(Integer.toString(indicatorValues.get(2)));

            boxParams = (RelativeLayout.LayoutParams)middleBox4.getLayoutParams();
            boxParams.width = indicatorWidth.get(3);        // no reduce now
            middleBox4.setLayoutParams(boxParams);
            boxParams = (RelativeLayout.LayoutParams)pointer.getLayoutParams();
            boxParams.leftMargin = indicatorWidth.get(4) - 12;
            pointer.setLayoutParams(boxParams);
        }

        /**
         * Same geometry as the Integer overload; only the label text differs, using
         * Float.toString, so 32.5 shows as "32.5" and 32 as "32.0".
         */
        public void setMiddleBoxesWidth(ArrayList<Integer> indicatorWidth, float[] indicatorValues) {
            // prepare the middle boxes
            RelativeLayout.LayoutParams boxParams = (RelativeLayout.LayoutParams)middleBox1.getLayoutParams();
            boxParams.width = indicatorWidth.get(0) - 3;        // reduce width to have a space
            boxParams.rightMargin = 3;
            middleBox1.setLayoutParams(boxParams);
            RelativeLayout.LayoutParams text1Params = (RelativeLayout.LayoutParams)tabVal1.getLayoutParams();
            text1Params.leftMargin = indicatorWidth.get(0) - 12;
            tabVal1.setLayoutParams(text1Params);
            tabVal1.setText(Float.toString(indicatorValues[0]));

            boxParams = (RelativeLayout.LayoutParams)middleBox2.getLayoutParams();
            boxParams.width = indicatorWidth.get(1) - 3;        // reduce width to have a space
            boxParams.rightMargin = 3;
            middleBox2.setLayoutParams(boxParams);
            text1Params = (RelativeLayout.LayoutParams)tabVal2.getLayoutParams();
            text1Params.leftMargin = indicatorWidth.get(0) + indicatorWidth.get(1) - 12;
            tabVal2.setLayoutParams(text1Params);
            tabVal2.setText(Float.toString(indicatorValues[1]));

            boxParams = (RelativeLayout.LayoutParams)middleBox3.getLayoutParams();
            boxParams.width = indicatorWidth.get(2) - 3;        // reduce width to have a space
            boxParams.rightMargin = 3;
            middleBox3.setLayoutParams(boxParams);
            text1Params = (RelativeLayout.LayoutParams)tabVal3.getLayoutParams();
            text1Params.leftMargin = indicatorWidth.get(0) + indicatorWidth.get(1) + indicatorWidth.get(2) - 12;
            tabVal3.setLayoutParams(text1Params);
            tabVal3.setText(Float.toString(indicatorValues[2]));

            boxParams = (RelativeLayout.LayoutParams)middleBox4.getLayoutParams();
            boxParams.width = indicatorWidth.get(3);        // no reduce now
            middleBox4.setLayoutParams(boxParams);
            boxParams = (RelativeLayout.LayoutParams)pointer.getLayoutParams();
            boxParams.leftMargin = indicatorWidth.get(4) - 12;
            pointer.setLayoutParams(boxParams);
        }

        /**
         * Dims all four boxes to half opacity and resets the end caps to their inactive images,
         * then shows the band holding value at full opacity. The cap images are chosen by
         * comparing color with the fat and muscle colours; for any other colour the caps are left
         * unchanged.
         */
        public void setMiddleBoxesColor(int color, ArrayList<Integer> indicatorValues, float value) {
            middleBox1.setBackgroundColor(color);
            middleBox1.setAlpha(0.5f);
            middleBox2.setBackgroundColor(color);
            middleBox2.setAlpha(0.5f);
            middleBox3.setBackgroundColor(color);
            middleBox3.setAlpha(0.5f);
            middleBox4.setBackgroundColor(color);
            middleBox4.setAlpha(0.5f);
            if (color == mActivity.getResources().getColor(R.color.dashboard_color_fat)) {
                leftCircle.setImageResource(R.drawable.bfat_semi_left_inactive);
                rightCircle.setImageResource(R.drawable.bfat_semi_right_inactive);
            } else if (color == mActivity.getResources().getColor(R.color.dashboard_color_muscle)) {
                leftCircle.setImageResource(R.drawable.mus_semi_left_inactive);
                rightCircle.setImageResource(R.drawable.mus_semi_right_inactive);
            }
            // Bands have upper-inclusive bounds. With thresholds [10, 20, 30], a value of 10
            // lights box 1 and the left cap, 20 lights box 2, 25 lights box 3, and 30.1 lights box
            // 4 and the right cap.
            if (value <= indicatorValues.get(0)) {
                if (color == mActivity.getResources().getColor(R.color.dashboard_color_fat)) {
                    leftCircle.setImageResource(R.drawable.bfat_semi_left_active);
                } else if (color == mActivity.getResources().getColor(R.color.dashboard_color_muscle)) {
                    leftCircle.setImageResource(R.drawable.mus_semi_left_active);
                }
                middleBox1.setAlpha(1.0f);
            } else if (value > indicatorValues.get(0) && value <= indicatorValues.get(1)) {
                middleBox2.setAlpha(1.0f);
            } else if (value > indicatorValues.get(1) && value <= indicatorValues.get(2)) {
                middleBox3.setAlpha(1.0f);
            } else {
                if (color == mActivity.getResources().getColor(R.color.dashboard_color_fat)) {
                    rightCircle.setImageResource(R.drawable.bfat_semi_right_active);
                } else if (color == mActivity.getResources().getColor(R.color.dashboard_color_muscle)) {
                    rightCircle.setImageResource(R.drawable.mus_semi_right_active);
                }
                middleBox4.setAlpha(1.0f);
            }
        }

        /**
         * Uses the same upper-inclusive bands as setMiddleBoxesColor, so the text always matches
         * the highlighted box. With [10, 20, 30], a value of 20 gives the healthy string and 30.5
         * the obese one.
         */
        public void setBodyFatState(ArrayList<Integer> indicatorValues, float value) {
            if (value <= indicatorValues.get(0)) {
                tabState.setText(mActivity.getString(R.string.sense_body_fat_state_underfat));
            } else if (value > indicatorValues.get(0) && value <= indicatorValues.get(1)) {
                tabState.setText(mActivity.getString(R.string.sense_body_fat_state_healthy));
            } else if (value > indicatorValues.get(1) && value <= indicatorValues.get(2)) {
                tabState.setText(mActivity.getString(R.string.sense_body_fat_state_overfat));
            } else {
                tabState.setText(mActivity.getString(R.string.sense_body_fat_state_obese));
            }
        }

        /**
         * Uses the same bands as the box highlighting, applied to the truncated muscle thresholds.
         * With [30, 40, 50], a value of 40 gives the normal string and 50.2 the very-high one.
         */
        public void setMuscleMassState(ArrayList<Integer> indicatorValues, float value) {
            if (value <= indicatorValues.get(0)) {
                tabState.setText(mActivity.getString(R.string.sense_muscle_mass_state_low));
            } else if (value > indicatorValues.get(0) && value <= indicatorValues.get(1)) {
                tabState.setText(mActivity.getString(R.string.sense_muscle_mass_state_normal));
            } else if (value > indicatorValues.get(1) && value <= indicatorValues.get(2)) {
                tabState.setText(mActivity.getString(R.string.sense_muscle_mass_state_high));
            } else {
                tabState.setText(mActivity.getString(R.string.sense_muscle_mass_state_veryhigh));
            }
        }

        /**
         * Fixed BMI bands, each upper-inclusive: up to 18.5, above 18.5 to 23, above 23 to 27.5,
         * and above 27.5. The state text and the scale image are set together; for example, 23.0
         * selects the second text and sense_bmi_scale2.
         */
        public void setBMIState(float value) {
            if (value <= 18.5f) {
                tabState.setText(mActivity.getString(R.string.weight_history_bmi_light));
                indicator_image_bmi.setImageResource(R.drawable.sense_bmi_scale1);
            } else if (value > 18.5f && value <= 23f) {
                tabState.setText(mActivity.getString(R.string.weight_history_bmi_average));
                indicator_image_bmi.setImageResource(R.drawable.sense_bmi_scale2);
            } else if (value > 23f && value <= 27.5f) {
                tabState.setText(mActivity.getString(R.string.weight_history_bmi_heavy));
                indicator_image_bmi.setImageResource(R.drawable.sense_bmi_scale3);
            } else {
                tabState.setText(mActivity.getString(R.string.weight_history_bmi_obese));
                indicator_image_bmi.setImageResource(R.drawable.sense_bmi_scale4);
            }
        }

        /**
         * Places pointer4 by linear interpolation between the horizontal centres of the three BMI
         * labels, each computed as (right - left) / 2 + left using integer halving. Example with
         * centres 50, 150 and 250: BMI 9 gives 50 / 18 × 9 = 25 px, and BMI 20 gives 50 + 100 /
         * 4.5 × 1.5 ≈ 83.3 px. In both cases the offset is then subtracted and the result
         * truncated to an int.
         */
        public void setBMIPointer(float value) {
            // Offset of 1.75dp subtracted from each computed pointer margin
            float marginIndex = GeneralUtil.convertDpToPixel(1.75f, MainApplication.getInstance());
            ViewGroup.MarginLayoutParams pointerParams = (ViewGroup.MarginLayoutParams) pointer4.getLayoutParams();
            float density = mActivity.getResources().getDisplayMetrics().density;
            if (value <= 18.5f) {
                // Below 18.5 the scale runs from 0 at the image's left edge and reaches the first
                // label's centre at BMI 18.
                pointerParams.leftMargin = (int)(((bmiValue.getRight() - bmiValue.getLeft())/2 + bmiValue.getLeft()) / 18f * value - marginIndex);
            } else if (value > 18.5f && value <= 23f) {
                // From 18.5 to 23 the pointer moves from the first label's centre to the second's
                // over 4.5 BMI units; the next branch does the same between the second and third
                // centres for 23 to 27.5.
                pointerParams.leftMargin = (int)(float)(((bmiValue2.getRight() - bmiValue2.getLeft())/2 + bmiValue2.getLeft() - ((bmiValue.getRight() - bmiValue.getLeft())/2 + bmiValue.getLeft())) /4.5f * (value - 18.5)
                        + (bmiValue.getRight() - bmiValue.getLeft())/2 + bmiValue.getLeft() - marginIndex);
            } else if (value > 23f && value <= 27.5f) {
                pointerParams.leftMargin = (int)(((bmiValue3.getRight() - bmiValue3.getLeft())/2 + bmiValue3.getLeft() - ((bmiValue2.getRight() - bmiValue2.getLeft())/2 + bmiValue2.getLeft())) /4.5f * (value - 23f)
                        + (bmiValue2.getRight() - bmiValue2.getLeft())/2 + bmiValue2.getLeft() - marginIndex);
            } else {
                // Above 27.5 the pointer keeps moving right from the third label's centre at
                // centre3 / 12.5 per BMI unit, and is clamped to the image width minus the offset.
                // For example, centre 250 and BMI 30 give 250 + 20 × 2.5 = 300 px before the
                // offset and the clamp.
                float margin = (float)(((bmiValue3.getRight() - bmiValue3.getLeft())/2 + bmiValue3.getLeft()) /12.5f * (value - 27.5)
                        + (bmiValue3.getRight() - bmiValue3.getLeft())/2 + bmiValue3.getLeft() - marginIndex);
                if (margin > indicator_image_bmi.getWidth() - marginIndex) {
                    margin = indicator_image_bmi.getWidth() - marginIndex;
                }
                pointerParams.leftMargin = (int) margin;
            }
            pointer4.setLayoutParams(pointerParams);
        }

        /**
         * Uses an exact float comparison: only a bone mass equal to standard gives the normal
         * text, anything lower gives below average, and anything higher gives above average.
         */
        public void setBoneState(float boneMass, float standard) {
            if (boneMass < standard) {
                tabState.setText(mActivity.getString(R.string.sense_bone_mass_state_belowavg));
            } else if (boneMass == standard) {
                tabState.setText(mActivity.getString(R.string.sense_bone_mass_state_normal));
            } else {
                tabState.setText(mActivity.getString(R.string.sense_bone_mass_state_aboveavg));
            }
        }

        /**
         * Three bands with upper-inclusive bounds, each setting both the scale image and the state
         * text. With vals [45, 60], a value of 45 is dehydrated, 50 is hydrated, and 60.5 is
         * overhydrated.
         */
        public void setWaterState(float bodyWater, ArrayList<Integer> vals) {
            if (bodyWater <= vals.get(0)) {
                indicator_image_water.setImageResource(R.drawable.water_scale1);
                tabState.setText(mActivity.getString(R.string.sense_body_water_state_dehydrated));
            } else if (bodyWater > vals.get(0) && bodyWater <= vals.get(1)) {
                indicator_image_water.setImageResource(R.drawable.water_scale2);
                tabState.setText(mActivity.getString(R.string.sense_body_water_state_hydrated));
            } else {
                indicator_image_water.setImageResource(R.drawable.water_scale3);
                tabState.setText(mActivity.getString(R.string.sense_body_water_state_overhydrated));
            }
        }

        /**
         * Maps bodyWater onto the water scale in three linear segments, each one threshold range
         * wide: startVal to vals[0] ends at the first label's centre, vals[0] to vals[1] runs
         * between the two label centres, and vals[1] to endVal runs from the second centre to the
         * image's right edge. Example vals [45, 60]: range 15, startVal 30, endVal 75.
         */
        public void setWaterPointer(float bodyWater, ArrayList<Integer> vals) {
            float marginIndex = GeneralUtil.convertDpToPixel(1.75f, MainApplication.getInstance());
            ViewGroup.MarginLayoutParams waterParams = (ViewGroup.MarginLayoutParams) pointer3.getLayoutParams();
            float density = mActivity.getResources().getDisplayMetrics().density;

            // The range assumes vals[1] is greater than vals[0]. With equal thresholds the range
            // is 0, and the float divisions below yield infinite or NaN results.
            int range = vals.get(1) - vals.get(0);
            float startVal = vals.get(0) - range;
            float endVal = vals.get(1) + range;

            // Clamps the reading into [startVal, endVal] so the pointer stays within the scale.
            // For example, 80 is treated as 75, which places the pointer at the image width minus
            // the offset.
            if (bodyWater < startVal) {
                bodyWater = startVal;
            } else if (bodyWater > endVal) {
                bodyWater = endVal;
            }
            if (bodyWater <= vals.get(0)) {
                // The first segment scales the first label's centre over one range. For example,
                // centre 60 px and bodyWater 40 give 60 / 15 × 10 = 40 px; the offset is then
                // subtracted and the result floored at 0.
                float val = (float)((waterVal.getRight() - waterVal.getLeft())/2 + waterVal.getLeft()) / range * (bodyWater - startVal)
                        - marginIndex;
                if (val < 0) {
                    val = 0;
                }
                waterParams.leftMargin = (int) val;
            } else if (bodyWater > vals.get(0) && bodyWater <= vals.get(1)) {
                // The middle segment interpolates from the first label's centre to the second's.
                // For example, centres 60 and 140, vals [45, 60] and bodyWater 52.5 give 80 / 15 ×
                // 7.5 + 60 = 100 px before the offset.
                waterParams.leftMargin = (int)(((float)((waterVal2.getRight() - waterVal2.getLeft())/2 + waterVal2.getLeft() - (waterVal.getRight() - waterVal.getLeft())/2 - waterVal.getLeft())/range * (bodyWater - vals.get(0))
                        + (waterVal.getRight() - waterVal.getLeft())/2 + waterVal.getLeft() - marginIndex));
            } else {
                waterParams.leftMargin = (int)((float)(indicator_image_water.getWidth() - waterVal2.getLeft() - (waterVal2.getRight() - waterVal2.getLeft())/2)/(float) range * (bodyWater - vals.get(1)) + (waterVal2.getRight() - waterVal2.getLeft())/2 + waterVal2.getLeft() - marginIndex);
            }
            pointer3.setLayoutParams(waterParams);
        }

        /**
         * Both card kinds open WeighTrendFragment in frame_home_member_content, passing the trend
         * type, a yyyy-MM-dd query date and FROM_DASHBOARD set to true. The weight card always
         * passes the Weight ordinal, and a small card passes its bound senseType. The date is the
         * reading's date, or today's when the reading has no date.
         */
        @Override
        public void onClick(View v) {
            Calendar cal = Calendar.getInstance();
            if (v.getId() == R.id.weightTab) {
                GeneralUtil.log(SenseDashboardListAdapter.class, TAG_LOG, "weight widget selected");
                String strDate;
                if (weightHistoryItem != null && weightHistoryItem.getDate() != null) {
                    // The first 19 characters are parsed as yyyy-MM-dd'T'HH:mm:ss, dropping any
                    // fraction or zone suffix. A date string shorter than 19 characters makes
                    // substring throw StringIndexOutOfBoundsException.
                    strDate = GeneralUtil.convertDateFormat(weightHistoryItem.getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
                } else {
                    // The fallback reformats today's date string, parsing it with the pattern dd
                    // MMM yyyy.
                    strDate = GeneralUtil.convertDateFormat(GeneralUtil.getTodayDateString(cal, mActivity), "dd MMM yyyy", "yyyy-MM-dd");
                }
                Fragment fragment = new WeighTrendFragment();
                Bundle data = new Bundle();
                data.putInt("TREND_TYPE_KEY", WeighTrendMenu.Weight.ordinal());
                data.putString("TREND_QUERY_DATE_KEY", strDate);
                data.putBoolean("FROM_DASHBOARD", true);

                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content, fragment, WeighTrendFragment.LOG_TAG, false, data);
            } else if (v.getId() == R.id.widgetMain) {
                GeneralUtil.log(SenseDashboardListAdapter.class, TAG_LOG, "other widget selected --- " + this.senseType);
                String strDate;
                if (weightHistoryItem != null && weightHistoryItem.getDate() != null) {
                    strDate = GeneralUtil.convertDateFormat(weightHistoryItem.getDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
                } else {
                    strDate = GeneralUtil.convertDateFormat(GeneralUtil.getTodayDateString(cal, mActivity), "dd MMM yyyy", "yyyy-MM-dd");
                }
                Fragment fragment = new WeighTrendFragment();
                Bundle data = new Bundle();
                // senseType comes from the most recent onBindViewHolder for this holder, so a
                // recycled holder sends the type of the card it currently shows.
                data.putInt("TREND_TYPE_KEY", this.senseType);
                data.putString("TREND_QUERY_DATE_KEY", strDate);
                data.putBoolean("FROM_DASHBOARD", true);

                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content, fragment, WeighTrendFragment.LOG_TAG, false, data);
            }
        }
    }
}
