/*
 * Holds the fixed kilogram and pound ranges in tenths, plus the count of padding items added at
 * each end. It builds the item lists the picker's adapters show, maps offsets to scroll positions
 * using the picker's child count, and converts values between units with clamping. The position
 * methods read back into the picker, so they give centring results only after the picker's first
 * layout has set its child count.
 */
package com.reactlibrary;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeightPickerController {

    private WeightPicker weightPicker;
    /**
     * The pound bounds track the kilogram bounds times 2.2046: 50 gives 110 and 2200 gives 4850.
     */
    private final int minWeightKg = 50;
    private final int maxWeightKg = 2200;
    private final int minWeightLb = 110;
    private final int maxWeightLb = 4850;

    /**
     * Stays 30 until the picker overwrites it from the screen width at construction.
     */
    private int extraWeight = 30;

    public WeightPickerController(WeightPicker weightPicker) {
        this.weightPicker = weightPicker;
    }

    public void setExtraWeight(int extraWeight) {
        this.extraWeight = extraWeight;
    }

    public int getExtraWeight() {
        return extraWeight;
    }

    public List<WeightItemKg> getPopulatedWeightItemKgList() {
        // Values run from min - extraWeight to max + extraWeight - 1, so the value w sits at
        // position w - min + extraWeight. With the default 30, the kilogram list has 2150 + 60 =
        // 2210 items, from 20 to 2229.
        int mItemCount = maxWeightKg - minWeightKg + extraWeight * 2;
        List<WeightItemKg> weightItems = new ArrayList<>();
        for (int i = 0; i < mItemCount; i++) {
            int weightKg = minWeightKg + i - extraWeight;
            WeightItemKg weightItem = new WeightItemKg();
            weightItem.setWeightKg(weightKg);
            weightItems.add(weightItem);
        }
        return weightItems;
    }

    public List<WeightItemLb> getPopulatedWeightItemLbList() {
        int mItemCount = maxWeightLb - minWeightLb + extraWeight * 2;
        List<WeightItemLb> weightItems = new ArrayList<>();
        for (int i = 0; i < mItemCount; i++) {
            int weightLb = minWeightLb + i - extraWeight;
            WeightItemLb weightItem = new WeightItemLb();
            weightItem.setWeightLb(weightLb);
            weightItems.add(weightItem);
        }
        return weightItems;
    }

    public int calculateListKgPosition(int numberList) {
        // pad is the number of children left of the centre child: 7 children give 3, and 8 give 8
        // / 2 - 1 = 3.
        int pad = (weightPicker.getmNumberListChild() % 2 == 0) ? (weightPicker.getmNumberListChild() / 2) - 1 : (weightPicker.getmNumberListChild() / 2);
        // Maps a list position (weight - minWeightKg, which centers the weight when extraWeight
        // children stand left of the center) to the first visible position that centers it.
        return extraWeight + numberList - pad;
    }

    public int calculateListLbPosition(int numberList) {
        int pad = (weightPicker.getmNumberListChild() % 2 == 0) ? (weightPicker.getmNumberListChild() / 2) - 1 : (weightPicker.getmNumberListChild() / 2);
        return extraWeight + numberList - pad;
    }

    /**
     * Rounds and clamps to [50, 2200]; 110 / 2.2046 = 49.9 gives 50.
     */
    public int convertLbToKg(int lb) {

        int kg = (int) Math.round(lb / 2.2046);
        if (kg > maxWeightKg) {
            kg = maxWeightKg;
        } else if (kg < minWeightKg) {
            kg = minWeightKg;
        }
        return kg;
    }

    /**
     * Only the upper bound is clamped. The US symbols make the decimal separator '.', which
     * Float.parseFloat requires.
     */
    public float convertLbToKg(float lb) {

        float kgFloat = (float) (lb / 2.2046);
        if (kgFloat > (float) maxWeightKg) {
            kgFloat = (float) maxWeightKg;
        }
        DecimalFormat oDF = new DecimalFormat("0.#####", DecimalFormatSymbols.getInstance(Locale.US));
        return Float.parseFloat(oDF.format(kgFloat));
    }

    public int convertKgToLb(int kg) {
        int lb = (int) Math.round(kg * 2.2046);
        if (lb > maxWeightLb) {
            lb = maxWeightLb;
        } else if (lb < minWeightLb) {
            lb = minWeightLb;
        }
        return lb;
    }

    public float convertKgToLb(float kg) {

        float lbFloat = (float) (kg * 2.2046);
        if (lbFloat > (float) maxWeightLb) {
            lbFloat = (float) maxWeightLb;
        }
        // Locale.US keeps '.' as the separator so parseFloat accepts the five-decimal string.
        return Float.parseFloat(String.format(Locale.US, "%.5f", lbFloat));
    }

    public int getMaxWeightKg() {
        return maxWeightKg;
    }

    public int getMaxWeightLb() {
        return maxWeightLb;
    }

    public int getMinWeightKg() {
        return minWeightKg;
    }

    public int getMinWeightLb() {
        return minWeightLb;
    }
}
