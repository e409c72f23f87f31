/*
 * Holds one kilogram list entry and derives its label and line image from the stored value. A
 * value divisible by 10 gets a label of value/10 and the per-10 line drawable. A value divisible
 * by 5 gets the per-5 drawable, and any other value gets the per-1 drawable. Each drawable comes
 * in a light or a dark variant.
 */
package com.reactlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class WeightItemKg {
    private int weightKg;

    public WeightItemKg() { }

    public int getWeightKg() {
        return weightKg;
    }

    public void setWeightKg(int weightKg) {
        this.weightKg = weightKg;
    }

    /**
     * Only multiples of 10 get a label, so the division is exact: 650 gives "65", while 655 gives
     * an empty string.
     */
    public String getWeightKgString() {
        if (weightKg%10==0) {
            return "" + weightKg/10;
        }
        return "";
    }

    /**
     * Each call opens the raw resource and decodes a new Bitmap. isDark is unboxed, so it must not
     * be null.
     */
    public Bitmap getWeightKgLineBitmap(Context context, Boolean isDark){
        if (weightKg%10==0){
            if (!isDark) {
                InputStream inputStream = context.getResources().openRawResource(R.drawable.weight_per_10);
                return BitmapFactory.decodeStream(inputStream);
            }
            else {
                InputStream inputStream = context.getResources().openRawResource(R.drawable.weight_per10_profile);
                return BitmapFactory.decodeStream(inputStream);
            }
        }
        else if (weightKg%5==0){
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
