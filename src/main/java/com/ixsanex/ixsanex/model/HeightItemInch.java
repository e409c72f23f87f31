/*
 * Describes one tick of an inch height ruler that is grouped into feet: multiples of 12 inches get
 * a feet label and the longest line, half feet get a middle line, and other inches get the
 * shortest. It uses the same per_10, per_5 and per_1 drawables as the centimeter ruler, so both
 * rulers are drawn with the same line images.
 */
package com.ixsanex.ixsanex.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixsanex.ixsanex.R;

public class HeightItemInch {

    private int heightInch;

    public int getHeightInch() {
        return heightInch;
    }

    public void setHeightInch(int heightInch) {
        this.heightInch = heightInch;
    }

    /**
     * Converts to whole feet only on a foot boundary: 72 gives "6", while 66 or 70 give an empty
     * string.
     */
    public String getHeightFeetString() {
        if (heightInch % 12 == 0) {
            return heightInch / 12 + "";
        } else {
            return "";
        }
    }

    /**
     * 72 takes height_per_10, 66 takes height_per_5 and 67 takes height_per_1, with isProfile
     * choosing the profile variant. A null isProfile throws when it is unboxed, and each call
     * decodes a new Bitmap.
     */
    public Bitmap getHeightFeetLineBitmap(Context mContext, Boolean isProfile) {
        Bitmap bitmap = null;
        // The test for 12 comes first, since every multiple of 12 is also a multiple of 6.
        if (heightInch % 12 == 0) {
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
        } else if (heightInch % 6 == 0) {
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
