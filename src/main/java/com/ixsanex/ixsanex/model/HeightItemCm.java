/*
 * Describes one tick of a centimeter height ruler: the stored value decides whether the tick gets
 * a text label and which of three line images it draws. getHeightCentimeterString and
 * getHeightMiliMeterLineBitmap use the same divisibility test by 10, so a tick that is labelled is
 * also one drawn with the longest-step image.
 */
package com.ixsanex.ixsanex.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixsanex.ixsanex.R;

public class HeightItemCm {

    private int heightCentimeter;

    public int getHeightCentimeter() {
        return heightCentimeter;
    }

    public void setHeightCentimeter(int heightCentimeter) {
        this.heightCentimeter = heightCentimeter;
    }

    /**
     * Labels only multiples of 10: 170 gives "170", while 175 and 171 give an empty string, so
     * callers can bind the result without a null check.
     */
    public String getHeightCentimeterString() {
        if (heightCentimeter % 10 == 0) {
            return heightCentimeter + "";
        } else {
            return "";
        }
    }

    /**
     * Picks the image by step size: 170 takes height_per_10, 175 takes height_per_5 and 171 takes
     * height_per_1, with isProfile choosing the profile variant of each. The Boolean is unboxed,
     * so passing null throws NullPointerException. Each call decodes a new Bitmap from the raw
     * resource stream; nothing is cached.
     */
    public Bitmap getHeightMiliMeterLineBitmap(Context mContext, Boolean isProfile) {
        Bitmap bitmap = null;
        // The test for 10 must come first, because every multiple of 10 is also a multiple of 5.
        if (heightCentimeter % 10 == 0) {
            if (!isProfile) {
                bitmap = BitmapFactory
                        .decodeStream(mContext.getResources()
                                .openRawResource(
                                        R.drawable.height_per_10));
            } else {
                bitmap = BitmapFactory
                        .decodeStream(mContext.getResources()
                                .openRawResource(
                                        R.drawable.height_per10_profile));
            }
        } else if (heightCentimeter % 5 == 0) {
            if (!isProfile) {
                bitmap = BitmapFactory
                        .decodeStream(mContext.getResources()
                                .openRawResource(
                                        R.drawable.height_per_5));
            } else {
                bitmap = BitmapFactory
                        .decodeStream(mContext.getResources()
                                .openRawResource(
                                        R.drawable.height_per5_profile));
            }
        } else {
            if (!isProfile) {
                bitmap = BitmapFactory
                        .decodeStream(mContext.getResources()
                                .openRawResource(
                                        R.drawable.height_per_1));
            } else {
                bitmap = BitmapFactory
                        .decodeStream(mContext.getResources()
                                .openRawResource(
                                        R.drawable.height_per1_profile));
            }
        }
        return bitmap;
    }
}
