/*
 * Base activity that wraps its context through LocaleHelper, plays a slide transition when the
 * user goes back, and offers helpers that send loading indicators and alert dialogs through the
 * DialogHelper singleton. The dialog helpers take the target activity as an argument instead of
 * using this instance. They post their work with runOnUiThread, so they can be called from
 * background threads. When a nullable activity is null they do nothing. The ErrorInfo overloads
 * use its status as the dialog title and its message as the body.
 */
package com.ixsanex.ixsanex.view

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

import androidx.appcompat.app.AppCompatActivity

import com.ixsanex.ixsanex.R
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener
import com.ixsanex.ixsanex.listener.DialogTwoButtonListener
import com.ixsanex.ixsanex.model.ErrorInfo
import com.ixsanex.ixsanex.util.DialogHelper
import com.ixsanex.ixsanex.util.LocaleHelper

open class IxsanexBaseKtActivity : AppCompatActivity() {
    /**
     * Declared with no type, so its type is Nothing? and it can only hold null; every DialogHelper
     * call below receives null for its dialog argument.
     */
    private val alertDialog = null
    override fun attachBaseContext(newBase: Context) {
        // The framework gets the context returned by LocaleHelper.wrap before any resources are
        // read, so strings and layouts resolve through that wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase) as Context)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so this animation replaces the default one for the exit transition that
        // super starts.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }


    /**
     * display loading dialog
     * @param[loadingText] loading dialog text
     */
    fun showLoadingIndicatorActivity(activity: AppCompatActivity, loadingText: String) {
        // The tag is the same literal used in hideLoadingIndicatorActivity, which is how the hide
        // call finds this indicator; unlike the dialog helpers, this call is not wrapped in
        // runOnUiThread.
        DialogHelper.getInstance().showLoadingIndicator(activity, loadingText, "loading_indicator")
    }


    /**
     * hide loading dialog
     */
    fun hideLoadingIndicatorActivity(activity: AppCompatActivity) {
        // Must keep the same tag as showLoadingIndicatorActivity, or the indicator that was shown
        // is not matched.
        DialogHelper.getInstance().hideLoadingIndicator(activity, "loading_indicator")
    }


    /**
     * show SINGLE BUTTON BASIC dialog
     * @param[errorInfo]                    error info
     * @param[singleButtonText]             single button text
     */
    fun showSingleButtonBasicDialog(
        activity: AppCompatActivity,
        errorInfo: ErrorInfo,
        singleButtonText: String
    ) {
        // runOnUiThread runs the block at once when already on the main thread, and posts it to
        // the main thread otherwise.
        activity.runOnUiThread {
            DialogHelper.getInstance().showSingleButtonBasicDialog(
                activity,
                alertDialog,
                errorInfo.status,
                errorInfo.message,
                singleButtonText
            )
        }
    }

    /**
     * show SINGLE BUTTON BASIC dialog
     * @param[errorInfo]                    error info
     * @param[singleButtonText]             single button text
     * @param[dialogSingleButtonListener]   dialog single button listener
     */

    fun showSingleButtonBasicDialog(
        activity: AppCompatActivity,
        errorInfo: ErrorInfo,
        singleButtonText: String,
        dialogSingleButtonListener: DialogSingleButtonListener
    ) {
        // Delegates to the title/message overload, so the error status becomes the dialog title
        // and the error message becomes its body.
        showSingleButtonBasicDialog(
            activity,
            errorInfo.status,
            errorInfo.message,
            singleButtonText,
            dialogSingleButtonListener
        )
    }


    /**
     * show SINGLE BUTTON BASIC dialog
     * @param[title]                        title text
     * @param[message]                      message text
     * @param[singleButtonText]             single button text
     * @param[dialogSingleButtonListener]   dialog single button listener
     */
    fun showSingleButtonBasicDialog(
        activity: AppCompatActivity?,
        title: String,
        message: String,
        singleButtonText: String,
        dialogSingleButtonListener: DialogSingleButtonListener
    ) {
        // A null activity skips the dialog without any error.
        if (activity != null) {
            activity.runOnUiThread {
                DialogHelper.getInstance().showSingleButtonBasicDialog(
                    activity,
                    alertDialog,
                    title,
                    message,
                    singleButtonText,
                    dialogSingleButtonListener
                )
            }
        }
    }


    /**
     * show SINGLE BUTTON BASIC dialog
     * @param[title]                        title text
     * @param[message]                      message text
     * @param[singleButtonText]             single button text
     * @param[dialogSingleButtonListener]   dialog single button listener
     */
    fun showSingleButtonBasicDialogFormat(
        activity: AppCompatActivity?,
        title: String,
        message: String,
        singleButtonText: String,
        dialogSingleButtonListener: DialogSingleButtonListener
    ) {
        if (activity != null) {
            activity.runOnUiThread {
                // Same as showSingleButtonBasicDialog except for the extra true argument passed to
                // DialogHelper before the listener.
                DialogHelper.getInstance().showSingleButtonBasicDialog(
                    activity,
                    alertDialog,
                    title,
                    message,
                    singleButtonText, true,
                    dialogSingleButtonListener
                )
            }
        }
    }


    /**
     * show TWO BUTTON BASIC dialog
     * @param[title]                        title text
     * @param[message]                      message text
     * @param[button1]                      positive button text
     * @param[button2]                      negative button text
     * @param[dialogTwoButtonListener]      dialog two button listener
     */
    fun showTwoButtonBasicDialog(
        activity: AppCompatActivity?,
        title: String,
        message: String,
        button1: String,
        button2: String,
        dialogTwoButtonListener: DialogTwoButtonListener
    ) {
        if (activity != null) {
            activity.runOnUiThread {
                DialogHelper.getInstance().showTwoButtonBasicDialog(
                    activity,
                    alertDialog,
                    title,
                    message,
                    button1,
                    button2,
                    dialogTwoButtonListener
                )
            }
        }
    }

    /**
     * Shows a fixed two-button dialog built from string resources: OK closes it and the other
     * button opens the system settings screen; nothing is shown when activity is null.
     */
    fun showNoNetworkDialog(
        activity: AppCompatActivity?
    ) {
        if (activity != null) {
            activity.runOnUiThread {
                DialogHelper.getInstance().showTwoButtonBasicDialog(
                    activity,
                    alertDialog,
                    activity.getString(R.string.dialog_not_online_title),
                    activity.getString(R.string.dialog_not_online_content),
                    activity.getString(R.string.ok),
                    activity.getString(R.string.dialog_not_online_negative_button),
                    object : DialogTwoButtonListener {
                        override fun onBtnPositiveClick(dialog: DialogInterface) {
                            dialog.dismiss()
                        }

                        // This callback opens the settings screen but does not dismiss the dialog
                        // itself.
                        override fun onBtnNegativeClick(dialog: DialogInterface) {
                            val intent = Intent(Settings.ACTION_SETTINGS)
                            activity?.startActivity(intent)
                        }

                        // These input-number callbacks belong to DialogTwoButtonListener, but this
                        // dialog has no input, so they do nothing.
                        override fun onBtnPositiveClick(
                            dialog: DialogInterface,
                            inputNumber: Int
                        ) {
                        }

                        override fun onBtnPositiveClick(
                            dialog: DialogInterface,
                            inputNumber: Int,
                            inputNumber2: Int
                        ) {
                        }
                    }
                )
            }
        }
    }
}
