/*
 * Carries one user's weight and body-fat goals, current values for display, and the user's slot
 * index on the scale. isValid decides whether the object may be used and logs the fields it checks
 * each time. The setters store values without checks, so a bad index or goal is only caught by
 * isValid.
 */
package com.dravanex.scale.wsp.model.fuction;

import com.dravanex.qnble.utils.QNLogUtils;

public class ScaleUserGoal {

    /**
     * 当前有效
     */
    private boolean isWeightEffect;

    /**
     * 当前有效
     */
    private boolean isFatEffect;

    /**
     * 体重目标
     */
    private double weightGoal;

    /**
     * 体脂目标
     */
    private double fatGoal;

    /**
     * 用于当前展示
     */
    private double weightNow;

    /**
     * 用于当前展示
     */
    private double fatNow;

    /**
     * 用户序号，1~8 有效
     */
    private int index;

    public boolean isFatEffect() {
        return isFatEffect;
    }

    public double getFatGoal() {
        return fatGoal;
    }

    public double getFatNow() {
        return fatNow;
    }

    public int getIndex() {
        return index;
    }

    public double getWeightGoal() {
        return weightGoal;
    }

    public double getWeightNow() {
        return weightNow;
    }

    /**
     * Only the index and the two effect flags are checked; goal and current values are not.
     * Example: index 3 with only the fat goal effective passes; index 5 with both flags false
     * fails; index 0 or 9 fails whatever the flags say.
     */
    public boolean isValid() {
        QNLogUtils.logAndWrite("判断ScaleUserGoal合法性: index " + index + " isWeightEffect " + isWeightEffect + " isFatEffect " + isFatEffect);
        return index >= 1 && index <= 8 && (isWeightEffect || isFatEffect);
    }

    public boolean isWeightEffect() {
        return isWeightEffect;
    }

    public void setFatEffect(boolean fatEffect) {
        isFatEffect = fatEffect;
    }

    public void setFatGoal(double fatGoal) {
        this.fatGoal = fatGoal;
    }

    public void setFatNow(double fatNow) {
        this.fatNow = fatNow;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setWeightEffect(boolean weightEffect) {
        isWeightEffect = weightEffect;
    }

    public void setWeightGoal(double weightGoal) {
        this.weightGoal = weightGoal;
    }

    public void setWeightNow(double weightNow) {
        this.weightNow = weightNow;
    }
}
