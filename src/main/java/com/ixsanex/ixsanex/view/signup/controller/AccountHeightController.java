/*
 * Builds the descending height lists, in centimetres and whole inches, that the signup height
 * screen scrolls through. It also maps a list index back to a height value, and picks the
 * silhouette drawable. Every method reads the activity's public extraHeight, metrics and
 * mNumberListChild fields at call time, so the activity must set them before calling.
 */
package com.ixsanex.ixsanex.view.signup.controller;

import ixsanex.app.base.model.user.ManualUser;

import android.graphics.drawable.Drawable;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.HeightItemCm;
import com.ixsanex.ixsanex.model.HeightItemInch;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.signup.CreateAccountHeightActivity;

import java.util.ArrayList;
import java.util.List;

public class AccountHeightController {

    private CreateAccountHeightActivity createAccountHeightActivity;

    public AccountHeightController(CreateAccountHeightActivity createAccountHeightActivity) {
        this.createAccountHeightActivity = createAccountHeightActivity;
    }

    /**
     * With extraHeight 5 there are 220 items, running from 225 down to 6; the real range 220 to 11
     * is padded by 5 on each side.
     */
    public List<HeightItemCm> getPopulatedHeightItemCmList() {
        // height range of 210 cm (max 220) plus padding on both ends
        int totalHeight = 210 + (createAccountHeightActivity.extraHeight * 2);
        List<HeightItemCm> itemCmList = new ArrayList<HeightItemCm>();

        for (int i = 0; i < totalHeight; i++) {

            int heightCm = (220 + createAccountHeightActivity.extraHeight) - i;

            HeightItemCm heightItemCm = new HeightItemCm();
            heightItemCm.setHeightCentimeter(heightCm);
            itemCmList.add(heightItemCm);
        }

        return itemCmList;
    }

    /**
     * With extraHeight 5 there are 92 items, running from 91 down to 0. The values are whole
     * inches, not feet.
     */
    public List<HeightItemInch> getPopulatedHeightItemFeetList() {
        // height range of 82 inches (max 86) plus padding on both ends
        int totalHeight = 82 + (createAccountHeightActivity.extraHeight * 2);
        List<HeightItemInch> itemFeetList = new ArrayList<HeightItemInch>();

        for (int i = 0; i < totalHeight; i++) {

            int heightFeet = (86 + createAccountHeightActivity.extraHeight) - i;

            HeightItemInch heightItemFeet = new HeightItemInch();
            heightItemFeet.setHeightInch(heightFeet);
            itemFeetList.add(heightItemFeet);
        }

        return itemFeetList;
    }

    /**
     * Takes the top value, subtracts the index, then subtracts a centring offset based on the
     * number of visible children. With extraHeight 5, 6 children and index 10, the result is
     * 91−10−2=79, but at a scaled density of exactly 2.5 it is 91−10−1=80. The density test is an
     * exact float match, so only 2.5 takes that branch.
     */
    public int calculateListFtPosition(int index) {
        int result;

        if (createAccountHeightActivity.metrics.scaledDensity == 2.5f) {
            result = (86 + createAccountHeightActivity.extraHeight) - index -
                    (createAccountHeightActivity.mNumberListChild % 2 == 0 ? createAccountHeightActivity.mNumberListChild / 2 - 2 : createAccountHeightActivity.mNumberListChild / 2);
        } else {
            result = (86 + createAccountHeightActivity.extraHeight) - index -
                    (createAccountHeightActivity.mNumberListChild % 2 == 0 ? createAccountHeightActivity.mNumberListChild / 2 - 1 : createAccountHeightActivity.mNumberListChild / 2);
        }

        return result;
    }

    /**
     * At densities of exactly 2.5 or 2.0 the offset is half the child count whatever its parity.
     * Otherwise an even count subtracts one less. With extraHeight 5, 6 children and index 10,
     * density 2.0 gives 225−10−3=212 and density 3.0 gives 225−10−2=213.
     */
    public int calculateListCmPosition(int index) {
        int result;

        if (createAccountHeightActivity.metrics.scaledDensity == 2.5f) {
            result = (220 + createAccountHeightActivity.extraHeight) - index -
                    (createAccountHeightActivity.mNumberListChild / 2);
        } else if (createAccountHeightActivity.metrics.scaledDensity == 2.0f) {
            result = (220 + createAccountHeightActivity.extraHeight) - index -
                    (createAccountHeightActivity.mNumberListChild / 2);
        } else {
            result = (220 + createAccountHeightActivity.extraHeight) - index -
                    (createAccountHeightActivity.mNumberListChild % 2 == 0 ? createAccountHeightActivity.mNumberListChild / 2 - 1 : createAccountHeightActivity.mNumberListChild / 2);
        }

        return result;
    }

    /**
     * A non-null manual user selects the profile variant of the drawable.
     */
    public Drawable getTargetDrawable(ManualUser manualUser) {
        Drawable targetDrawable;

        if (manualUser != null) {
            targetDrawable = GeneralUtil.getDrawable(R.drawable.height_per1_profile, createAccountHeightActivity);
        } else {
            targetDrawable = GeneralUtil.getDrawable(R.drawable.height_per_1, createAccountHeightActivity);
        }

        return targetDrawable;
    }
}
