/*
 * Models one dashboard tile: a goal type, a goal and a current value, optional workout, heart-rate
 * and glucose data, and a calorie breakdown. The display helpers switch on itemType, or on a
 * passed type, to pick a formatted string, a progress drawable, an icon id or a star bitmap. The
 * two isHas methods compare the value with the goal. Unit handling reads the metric flag from
 * GeneralUtil and the weight unit from either the cached user or a passed user, so results depend
 * on that state at call time.
 */
package com.ixsanex.ixsanex.model;

import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserGoalsType;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;

public class DashboardItem {
    /**
     * Defaults to HR with goal and value 0, so a fresh item reports no goal set yet still counts
     * as having reached it.
     */
    private UserGoalsType itemType = UserGoalsType.HR;
    private float itemGoal = 0;

    private BGMData bgmData;
    private WorkoutData workoutData;
    private HeartRateData heartRateData;

    private float itemValue = 0;
    private float calBmr = 0;
    private float calActive = 0;
    /**
     * Read only by the HR case of getWorkoutValueString; the HR case of getItemValueString shows
     * itemValue instead.
     */
    private float heartRate = 0;

    public BGMData getBgmData() {
        return bgmData;
    }

    public void setBgmData(BGMData bgmData) {
        this.bgmData = bgmData;
    }

    public UserGoalsType getItemType() {
        return itemType;
    }

    public void setItemType(UserGoalsType itemType) {
        this.itemType = itemType;
    }

    public float getItemGoal() {
        return itemGoal;
    }

    /**
     * Formats the goal by type. Only weight gets a unit, appended with no space. Distance goals
     * are taken as kilometres and converted to miles when the length setting is not metric. Weight
     * goals are taken as kilograms and converted to pounds unless the cached user's unit is "kg"
     * in any letter case. Other types use grouping and no decimals, so 10000 gives "10,000" in an
     * English locale.
     */
    public String getItemGoalString(Context ctx) {
        String itemGoalString = "";
        if (itemType == UserGoalsType.SleepTime) {
            // Sleep and active goals are truncated to int before formatting, so 450.9 is passed as
            // 450.
            itemGoalString = GeneralUtil.getInstance().formatSleepTime(ctx, (int) itemGoal);
        } else if (itemType == UserGoalsType.ActivityTime) {
            itemGoalString = GeneralUtil.getInstance().formatActiveTime(ctx, (int) itemGoal);
        } else if (itemType == UserGoalsType.Distance) {
            if (GeneralUtil.isMetricLength()) {
                itemGoalString = String.format("%,.2f", itemGoal);
            } else {
                itemGoalString = String.format("%,.2f", GeneralUtil.convertKmToMile(itemGoal));
            }
        } else if (itemType == UserGoalsType.Weight) {
            // Takes the user from the global cache, whereas getItemValueString takes it as a
            // parameter.
            String weightUnit = IxsanexCache.getInstance().getIxsanexUser().getWeightUnit();
            if (weightUnit.equalsIgnoreCase("kg")) {
                itemGoalString = String.format("%.1f", itemGoal) + ctx.getString(R.string.kg);
            } else {
                itemGoalString = String.format("%.1f", GeneralUtil.convertKgToLb(itemGoal)) + ctx.getString(R.string.lb);
            }
        } else {
            itemGoalString = String.format("%,.0f", itemGoal);
        }

        return itemGoalString;
    }

    public void setItemGoal(float itemGoal) {
        this.itemGoal = itemGoal;
    }

    public float getItemValue() {
        return itemValue;
    }

    public WorkoutData getWorkoutData() {
        return workoutData;
    }

    public void setWorkoutData(WorkoutData workoutData) {
        this.workoutData = workoutData;
    }

    public HeartRateData getHeartRateData() {
        return heartRateData;
    }

    public void setHeartRateData(HeartRateData heartRateData) {
        this.heartRateData = heartRateData;
    }

    public float getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(float heartRate) {
        this.heartRate = heartRate;
    }

    /**
     * Resolves a progress drawable by resource name at run time. HR, WORKOUT and Steps share the
     * steps shape. A type not listed leaves the result at 0, the same value getIdentifier returns
     * when no drawable has that name.
     */
    public int getViewProgressBarResourceId(Context ctx) {
        Integer resourceIdInt = new Integer(0);

        Context context = ctx;
        String packageName = context.getPackageName();
        switch (itemType) {
            case HR:
                resourceIdInt = Integer.valueOf(context.getResources().getIdentifier("progress_steps_shape", "drawable", packageName));
                break;
            case WORKOUT:
                resourceIdInt = Integer.valueOf(context.getResources().getIdentifier("progress_steps_shape", "drawable", packageName));
                break;
            case Steps:
                resourceIdInt = Integer.valueOf(context.getResources().getIdentifier("progress_steps_shape", "drawable", packageName));
                break;
            case Calories:
                resourceIdInt = Integer.valueOf(context.getResources().getIdentifier("progress_cal_shape", "drawable", packageName));
                break;
            case ActivityTime:
                resourceIdInt = Integer.valueOf(context.getResources().getIdentifier("progress_mins_shape", "drawable", packageName));
                break;
            case Distance:
                resourceIdInt = Integer.valueOf(context.getResources().getIdentifier("progress_dist_shape", "drawable", packageName));
                break;
            case Weight:
                resourceIdInt = Integer.valueOf(context.getResources().getIdentifier("progress_weight_shape", "drawable", packageName));
                break;
            case SleepTime:
                resourceIdInt = Integer.valueOf(context.getResources().getIdentifier("progress_sleep_shape", "drawable", packageName));
                break;
            case BloodGlucose:
                resourceIdInt = Integer.valueOf(context.getResources().getIdentifier("progress_blood_shape", "drawable", packageName));
                break;
        }
        return resourceIdInt.intValue();
    }


    /**
     * Formats by the type argument rather than itemType. It starts from itemValue with grouping,
     * so types not in the switch fall back to that number. HR uses the heartRate field, truncated,
     * with the bpm label. Steps and Calories read the workout data and show 0 when the data or the
     * field is missing.
     */
    public String getWorkoutValueString(Context ctx, UserGoalsType type) {
        String itemValueString = String.format("%,.0f", itemValue);

        switch (type) {
            case HR:
                itemValueString = Integer.toString((int) heartRate) + " " + ctx.getString(R.string.bpm);
                break;
            case WORKOUT:
                int workoutDuration = 0;
                if (workoutData != null && workoutData.getDuration() != null) {
                    // Duration is divided by 60 here and again below to get hours. For example,
                    // 5400 gives 90, shown as 1 hour and 30 minutes with the sleep hour and minute
                    // labels; a missing duration shows 0 and 0.
                    workoutDuration = workoutData.getDuration() / 60;
                }
                itemValueString = Integer.toString(workoutDuration / 60) + " " + ctx.getString(R.string.dashboard_item_sleep_hour) + " " +
                        Integer.toString(workoutDuration % 60) + " " + ctx.getString(R.string.dashboard_item_sleep_minute);
                break;
            case Steps:
                int steps = 0;
                if (workoutData != null && workoutData.getSteps() != null) {
                    steps = workoutData.getSteps();
                }
                itemValueString = Integer.toString(steps) + " " + ctx.getString(R.string.dashboard_item_steps);
                break;
            case Calories:
                int calories = 0;
                if (workoutData != null && workoutData.getCalories() != null) {
                    calories = workoutData.getCalories();
                }
                itemValueString = Integer.toString(calories) + " " + ctx.getString(R.string.dashboard_item_calories);
                break;
        }

        return itemValueString;
    }

    /**
     * Formats itemValue by itemType with a space before each unit label. Types not in the switch,
     * such as BloodGlucose, keep the plain grouped number set before the switch.
     */
    public String getItemValueString(Context ctx, IxsanexUser currUser) {
        String itemValueString = String.format("%,.0f", itemValue);

        switch (itemType) {
            case HR:
                // A zero or negative value shows "--" instead of a number.
                itemValueString = (itemValue > 0 ? String.format("%,.0f", itemValue) : "--");
                break;
            case WORKOUT:
                int workoutDuration = 0;
                if (workoutData != null && workoutData.getDuration() != null) {
                    workoutDuration = workoutData.getDuration() / 60;
                }
                itemValueString = Integer.toString(workoutDuration / 60) + " " + ctx.getString(R.string.dashboard_item_sleep_hour) + " " +
                        Integer.toString(workoutDuration % 60) + " " + ctx.getString(R.string.dashboard_item_sleep_minute);
                break;
            case Steps:
                itemValueString = String.format("%,.0f", itemValue) + " " + ctx.getString(R.string.dashboard_item_steps);
                break;
            case Calories:
                itemValueString = String.format("%,.0f", itemValue) + " " + ctx.getString(R.string.dashboard_item_calories);
                break;
            case ActivityTime:
                GeneralUtil.log(DashboardItem.class, "DashboardItem", "itemValue: " + Integer.toString((int) itemValue / 60) + ", " + String.format("%,.0f", itemValue % 60));
                // The value is in minutes, and the int cast binds before the division. So 135.7
                // gives 2 hours, and the remainder 15.7 is rounded by the format to 16.
                itemValueString = Integer.toString((int) itemValue / 60) + " " + ctx.getString(R.string.dashboard_item_sleep_hour) + " " +
                        String.format("%,.0f", itemValue % 60) + " " + ctx.getString(R.string.dashboard_item_sleep_minute);
                break;
            case Distance:
                if (GeneralUtil.isMetricLength()) {
                    itemValueString = String.format("%,.2f", itemValue) + " " + ctx.getString(R.string.dashboard_item_distance_metric);
                } else {
                    itemValueString = String.format("%,.2f", GeneralUtil.convertKmToMile(itemValue)) + " " + ctx.getString(R.string.dashboard_item_distance_imperial);
                }
                break;
            case Weight:
                // Uses the passed user, not the cache; any unit other than "kg", in any letter
                // case, converts the value to pounds.
                String weightUnit = currUser.getWeightUnit();
                if (weightUnit.equalsIgnoreCase("kg")) {
                    itemValueString = String.format("%.1f", itemValue) + " " + ctx.getString(R.string.kg);
                } else {
                    itemValueString = String.format("%.1f", GeneralUtil.convertKgToLb(itemValue)) + " " + ctx.getString(R.string.lb);
                }
                break;
            case SleepTime:
                // Same minute split as ActivityTime, without the log line.
                itemValueString = Integer.toString((int) itemValue / 60) + " " + ctx.getString(R.string.dashboard_item_sleep_hour) + " " +
                        String.format("%,.0f", itemValue % 60) + " " + ctx.getString(R.string.dashboard_item_sleep_minute);
                break;
        }

        return itemValueString;
    }

    public void setItemValue(float itemValue) {
        this.itemValue = itemValue;
    }

    public void setCalBmr(float calBmr) {
        this.calBmr = calBmr;
    }

    public void setCalActive(float calActive) {
        this.calActive = calActive;
    }

    public float getCalBmr() {
        return calBmr;
    }

    public float getCalActive() {
        return calActive;
    }

    /**
     * Returns a drawable resource id rather than a Bitmap; unlisted types fall back to the steps
     * icon.
     */
    public int getImgDashboardItemIconBitmap() {
        switch (itemType) {
            case HR:
                return R.drawable.hr_big;
            case WORKOUT:
                return R.drawable.workout_big;
            case Steps:
                return R.drawable.steps_big;
            case Calories:
                return R.drawable.cal_big;
            case ActivityTime:
                return R.drawable.active_big;
            case Distance:
                return R.drawable.dist_big;
            case Weight:
                return R.drawable.weight_big;
            case SleepTime:
                return R.drawable.sleep_big;
            case BloodGlucose:
                return R.drawable.dash_big_bgm;
            default:
                return R.drawable.steps_big;
        }
    }

    /**
     * Decodes a new Bitmap from the raw resource on each call. Only Steps, Calories, ActivityTime,
     * Distance, Weight and SleepTime have a star; HR, WORKOUT, BloodGlucose and any other type
     * yield null.
     */
    public Bitmap getImgDashboardStarIconBitmap(Context ctx) {
        Bitmap bitmapStar = null;

        if (itemType == UserGoalsType.Steps) {
            bitmapStar = BitmapFactory.decodeStream(ctx.getResources().openRawResource(R.drawable.steps_star));
        } else if (itemType == UserGoalsType.Calories) {
            bitmapStar = BitmapFactory.decodeStream(ctx.getResources().openRawResource(R.drawable.cal_star));
        } else if (itemType == UserGoalsType.ActivityTime) {
            bitmapStar = BitmapFactory.decodeStream(ctx.getResources().openRawResource(R.drawable.active_star));
        } else if (itemType == UserGoalsType.Distance) {
            bitmapStar = BitmapFactory.decodeStream(ctx.getResources().openRawResource(R.drawable.dist_star));
        } else if (itemType == UserGoalsType.Weight) {
            bitmapStar = BitmapFactory.decodeStream(ctx.getResources().openRawResource(R.drawable.weight_star));
        } else if (itemType == UserGoalsType.SleepTime) {
            bitmapStar = BitmapFactory.decodeStream(ctx.getResources().openRawResource(R.drawable.sleep_star));
        }
        return bitmapStar;
    }

    /**
     * A goal counts as set only when it is strictly positive; zero or negative means none.
     */
    public boolean isHasSetItemGoal() {
        if (itemGoal <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Weight needs an exact float match, so a value of 70.05 against a goal of 70 is not reached.
     * Every other type is reached once the value is at least the goal: 10000 of 10000 steps is
     * reached, and 9999 is not.
     */
    public boolean isHasReachedGoal() {
        if (itemType == UserGoalsType.Weight) {
            if (itemValue == itemGoal) {
                return true;
            } else {
                return false;
            }
        } else {
            if (itemValue < itemGoal) {
                return false;
            } else {
                return true;
            }
        }
    }
}
