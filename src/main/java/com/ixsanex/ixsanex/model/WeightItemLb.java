/*
 * Describes one tick of a pound weight ruler. The rules match the kilogram ruler: a multiple of 10
 * gets a label and the longest line, a multiple of 5 gets a middle line, and any other value gets
 * the shortest. It draws with the same weight drawables.
 */
package com.ixsanex.ixsanex.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixsanex.ixsanex.R;

public class WeightItemLb {

    private int weightLb;

    public int getWeightLb() {
        return weightLb;
    }

    public void setWeightLb(int weightLb) {
        this.weightLb = weightLb;
    }

    /**
     * Divides by 10 only on a label tick: 1800 gives "180", while 1805 or 1801 give an empty
     * string, so the caller can show the result without checking.
     */
    public String getWeightLbString() {
        if (weightLb % 10 == 0) {
            return weightLb / 10 + "";
        } else {
            return "";
        }
    }

    /**
     * 1800 takes weight_per_10, 1805 takes weight_per_5 and 1801 takes weight_per_1, with
     * isProfile choosing the profile variant of each. A null isProfile throws when unboxed. The
     * check for 10 must stay ahead of the check for 5, or a labelled tick would get the middle
     * line.
     */
    public Bitmap getWeightLbLineBitmap(Context mContext, Boolean isProfile) {
        Bitmap bitmap = null;
        if (weightLb % 10 == 0) {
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
        } else if (weightLb % 5 == 0) {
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
