/*
 * Checks a sign-up name in two steps and reports only the first failure. The name must pass
 * GeneralUtil.isValidName and must not match, ignoring case, any user name stored on the cached
 * current scale. A valid, unused name calls onValidateSuccess, and the empty hooks carry the
 * dialogs, focus and next step.
 */
package com.ixsanex.ixsanex.view.signup.controller;

import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.SenseScale;

import android.content.Context;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.List;

public class CreateAccountSetNameController {

    public void validateForm(Context context, String name) {
        if (!GeneralUtil.isValidName(name)) {
            String messageTitle = context.getString(R.string.dialog_sign_up_name_too_short_title);
            String message = context.getString(R.string.dialog_sign_up_name_too_short_content);
            showErrorDialog(new ErrorInfo(messageTitle, message), context.getString(R.string.ok));
            requestFocusName();

        } else if (!isUniqueUsername(name)) {
            // A taken name reuses the too-short title with its own text, and focus is not
            // requested.
            String messageTitle = context.getString(R.string.dialog_sign_up_name_too_short_title);
            String message = context.getString(R.string.dialog_username_taken_content);
            showErrorDialog(new ErrorInfo(messageTitle, message), context.getString(R.string.ok));

        } else {
            onValidateSuccess();
        }
    }

    private boolean isUniqueUsername(String name) {
        SenseScale senseScale = (SenseScale) IxsanexCache.getInstance().getCurrentScale();
        List<User> lstUser = senseScale.getUsers();
        // Names are compared with equalsIgnoreCase, and users with no name are skipped; for
        // example, entering Anna when a user named anna exists returns false.
        for (User user : lstUser) {
            if (user.getUserName() != null && user.getUserName().equalsIgnoreCase(name)) {
                return false;
            }
        }
        return true;
    }

    public void onValidateSuccess() {

    }

    public void requestFocusName() {

    }

    public void showErrorDialog(ErrorInfo errorInfo, String buttonTitle) {

    }
}
