/*
 * Holds the support-report logic apart from the UI. validateForm checks name, email and
 * description and reports the outcome through overridable hook methods. postSendReport hands the
 * report to a UserDataManager, whose response callback maps the server status to onReportSent,
 * showAuthenFailed or showErrorDialog. The hooks do nothing here; a subclass, such as the
 * fragment's anonymous one, gives them behavior. The constructor builds the manager that
 * postSendReport relies on.
 */
package com.ixsanex.ixsanex.view.support;

import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.UserDataManager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.server.model.Status;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

public class IxsanexSupportController {

    public IxsanexSupportController(Context context) {
        String baseURL = "https://live.example/api";
        initUserDataManager(context, baseURL);
    }

    /**
     * Set once by the constructor, so it is non-null for every later postSendReport call.
     */
    private UserDataManager userDataManager;

    private void initUserDataManager(Context context, String apiBaseURL) {
        userDataManager = new UserDataManager(apiBaseURL) {
            @Override
            public void onSendReport(GeneralResponse generalResponse) {
                Status status = generalResponse.getStatus();
                final int STATUS_CODE_SUCCESS = 0;
                final int STATUS_CODE_AUTHEN_FAILED = 12;

                // Code 0 goes to onReportSent and 12 to showAuthenFailed. Any other code logs the
                // title and message, then shows the generic request-failed dialog using strings
                // from the captured context.
                int status_code = status.getCode();
                String status_title = status.getTitle();
                String status_message = status.getMessage();

                if (status_code == STATUS_CODE_SUCCESS) {
                    // Success
                    Logger.info(IxsanexSupportController.class, "Send report success!");

                    onReportSent();
                } else if (status_code == STATUS_CODE_AUTHEN_FAILED) {

                    Logger.info(IxsanexSupportController.class, "Send report Failed: " + status_title + ", " + status_message);

                    showAuthenFailed();
                } else {
                    // Failed
                    Logger.info(IxsanexSupportController.class, "Send report failed: " + status_title + ", " + status_message);
                    showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_server_request_failed_title), context.getString(R.string.dialog_server_request_failed_content)), context.getString(R.string.ok));
                }
            }

            // Request-level failures pass the manager's own error info and button text straight to
            // the dialog hook.
            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String buttonText) {
                showErrorDialog(errorInfo, buttonText);
            }
        };
    }

    public void showErrorDialog(ErrorInfo errorInfo, String btnTitle) {

    }

    public void showAuthenFailed() {

    }

    public void onReportSent() {

    }

    public void requestFocusName() {

    }

    public void requestFocusEmail() {

    }

    public void requestFocusIssue() {

    }

    public void onValidateSuccess() {

    }

    /**
     * Checks run in the order name, email, description and stop at the first failure, which shows
     * its dialog and moves focus to that field. onValidateSuccess fires only when all three pass,
     * so the caller must start the send from that hook.
     */
    public void validateForm(Context context, String name, String email, String issue) {
        // Validate Name
        if (!GeneralUtil.isValidName(name)) {
            showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_sign_up_name_too_short_title), context.getString(R.string.dialog_sign_up_name_too_short_content)), context.getString(R.string.ok));
            requestFocusName();
            return;
        }

        // Validate Email
        if (!GeneralUtil.isValidEmail(email)) {
            showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_sign_up_invalid_email_title), context.getString(R.string.dialog_sign_up_invalid_email_content)), context.getString(R.string.ok));
            requestFocusEmail();
            return;
        }

        // Validate Description
        if (issue.length() == 0 || TextUtils.isEmpty(issue.trim())) {
            showErrorDialog(new ErrorInfo(context.getString(R.string.dialog_diagnostic_report_invalid_description_title), context.getString(R.string.dialog_diagnostic_report_invalid_description_content)), context.getString(R.string.ok));
            requestFocusIssue();
            return;
        }

        onValidateSuccess();
    }

    /**
     * The device model, manufacturer and SDK level are only logged. Just the four form values go
     * to doSendReport, and the result arrives later through onSendReport.
     */
    public void postSendReport(String name, String email, String topic, String description) {
        String phone_model = Build.MODEL;
        String phone_manufacturer = Build.MANUFACTURER;
        int phone_version = Build.VERSION.SDK_INT;

        Logger.info(IxsanexSupportController.class, "Phone details: " + phone_model + ", " + phone_manufacturer + ", " + phone_version);

        userDataManager.doSendReport(name, email, topic, description);
    }
}
