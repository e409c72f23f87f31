/*
 * Describes one tick of a weight ruler with an int value: every tenth value gets a label and the
 * longest line, every fifth a middle line, and the rest the shortest. The label and the image use
 * the same divisibility test by 10, so a labelled tick always gets the longest line.
 */
package com.ixsanex.ixsanex.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixsanex.ixsanex.R;

public class WeightItemKg {

    private int weightKg;

    public int getWeightKg() {
        return weightKg;
    }

    public void setWeightKg(int weightKg) {
        this.weightKg = weightKg;
    }

    /**
     * The label is the value divided by 10: 650 gives "65" and 655 gives an empty string, so ten
     * stored steps make one labelled unit.
     */
    public String getWeightKgString() {
        if (weightKg % 10 == 0) {
            return weightKg / 10 + "";
        } else {
            return "";
        }
    }

    /**
     * 650 takes weight_per_10, 655 takes weight_per_5 and 651 takes weight_per_1, with isProfile
     * choosing the profile variant of each. A null isProfile throws on unboxing, and every call
     * decodes a new Bitmap. The test for 10 comes first because multiples of 10 also pass the test
     * for 5.
     */
    public Bitmap getWeightKgLineBitmap(Context mContext, Boolean isProfile) {
        Bitmap bitmap = null;
        if (weightKg % 10 == 0) {
            if (!isProfile) {
                bitmap = BitmapFactory
                        .decodeStream(mContext.getResources()
                                .openRawResource(
                                        R.drawable.weight_per_10));
            } else {
                bitmap = BitmapFactory
                        .decodeStream(mContext.getResources()
                                .openRawResource(
                                        R.drawable.weight_per10_profile));
            }
        } else if (weightKg % 5 == 0) {
            if (!isProfile) {
                bitmap = BitmapFactory
                        .decodeStream(mContext.getResources()
                                .openRawResource(
                                        R.drawable.weight_per_5));
            } else {
                bitmap = BitmapFactory
                        .decodeStream(mContext.getResources()
                                .openRawResource(
                                        R.drawable.weight_per5_profile));
            }
        } else {
            if (!isProfile) {
                bitmap = BitmapFactory
                        .decodeStream(mContext.getResources()
                                .openRawResource(
                                        R.drawable.weight_per_1));
            } else {
                bitmap = BitmapFactory
                        .decodeStream(mContext.getResources()
                                .openRawResource(
                                        R.drawable.weight_per1_profile));
            }
        }
        return bitmap;
    }
}
