/*
 * Holds one pound list entry and derives its label and line image from the stored value, following
 * the same rules as the kilogram entry. Multiples of 10 are labelled value/10 and use the per-10
 * drawable, other multiples of 5 use the per-5 drawable, and the rest use the per-1 drawable. Each
 * drawable has a light and a dark variant.
 */
package com.reactlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class WeightItemLb {
    private int weightLb;

    public WeightItemLb() { }

    public int getWeightLb() {
        return weightLb;
    }

    public void setWeightLb(int weightLb) {
        this.weightLb = weightLb;
    }

    /**
     * A value of 1390 yields "139", while 1395 or 1391 yields an empty label.
     */
    public String getWeightLbString() {
        if (weightLb%10==0) {
            return "" + weightLb/10;
        }
        return "";
    }

    /**
     * A new Bitmap is decoded from the raw resource on every call, and the Boolean isDark is
     * unboxed, so null is not accepted.
     */
    public Bitmap getWeightLbLineBitmap(Context context, Boolean isDark){
        if (weightLb%10==0) {
            if (!isDark) {
                InputStream inputStream = context.getResources().openRawResource(R.drawable.weight_per_10);
                return BitmapFactory.decodeStream(inputStream);
            }
            else {
                InputStream inputStream = context.getResources().openRawResource(R.drawable.weight_per10_profile);
                return BitmapFactory.decodeStream(inputStream);
            }

        }
        else if (weightLb%5==0){
            if (!isDark) {
                InputStream inputStream = context.getResources().openRawResource(R.drawable.weight_per_5);
                return BitmapFactory.decodeStream(inputStream);
            }
            else {
                InputStream inputStream = context.getResources().openRawResource(R.drawable.weight_per5_profile);
                return BitmapFactory.decodeStream(inputStream);
            }

        }
        else {
            if (!isDark) {
                InputStream inputStream = context.getResources().openRawResource(R.drawable.weight_per_1);
                return BitmapFactory.decodeStream(inputStream);
            }
            else {
                InputStream inputStream = context.getResources().openRawResource(R.drawable.weight_per1_profile);
                return BitmapFactory.decodeStream(inputStream);
            }

        }
    }
}
