/*
 * Checks a date of birth against different age limits for the scale flow, tracker setup and
 * tracker profile. Each validator computes the age through GeneralUtil and reports either
 * onValidateBirthDateFail with a flow-specific message or onValidateBirthDateSuccess with the
 * unchanged date string. Both outcome methods have empty bodies here.
 */
package com.ixsanex.ixsanex.view.signup.controller;

import android.content.Context;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;

public class AccountBirthdateController {

    /**
     * Both bounds are inclusive: an age of 13 or 85 passes, while 12 or 86 fails.
     */
    public void validateBirthDateForSense(Context context, String dob) {
        int age = GeneralUtil.getInstance().getAge(dob);

        // supported age range is 13 to 85
        if (age < 13 || age > 85) {
            ErrorInfo error = new ErrorInfo(
                    context.getString(R.string.dialog_age_not_supported_scale_title),
                    context.getString(R.string.dialog_age_not_supported_scale_content)
            );

            // The second argument passed as dialogTitle is the OK string, not the error's title.
            String dialogTitle = context.getString(R.string.ok);
            onValidateBirthDateFail(error, dialogTitle);
        } else {
            onValidateBirthDateSuccess(dob);
        }
    }

    /**
     * There is only a lower bound here, so an age of 90 passes, although it fails
     * validateBirthDateForSense.
     */
    public void validateBirthDateForTrackerSetup(Context context, String dob) {
        int age = GeneralUtil.getInstance().getAge(dob);

        if (age < 13) {
            ErrorInfo error = new ErrorInfo(
                    context.getString(R.string.dialog_age_minimum_requirement_title),
                    context.getString(R.string.dialog_age_minimum_requirement_content)
            );

            String dialogTitle = context.getString(R.string.ok);
            onValidateBirthDateFail(error, dialogTitle);
        } else {
            onValidateBirthDateSuccess(dob);
        }
    }

    /**
     * Uses the same limit as tracker setup but shows the profile-specific message strings.
     */
    public void validateBirthDateForTrackerProfile(Context context, String dob) {
        int age = GeneralUtil.getInstance().getAge(dob);

        if (age < 13) {
            ErrorInfo error = new ErrorInfo(
                    context.getString(R.string.dialog_profile_age_minimum_requirement_title),
                    context.getString(R.string.dialog_profile_age_minimum_requirement_content)
            );

            String dialogTitle = context.getString(R.string.ok);
            onValidateBirthDateFail(error, dialogTitle);
        } else {
            onValidateBirthDateSuccess(dob);
        }
    }

    public void onValidateBirthDateFail(ErrorInfo errorInfo, String dialogTitle) {
        //implement this section when listener is initialize
    }

    public void onValidateBirthDateSuccess(String dob) {
        //implement this section when listener is initialize
    }
}
