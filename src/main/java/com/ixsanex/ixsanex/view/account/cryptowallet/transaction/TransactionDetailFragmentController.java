/*
 * Keeps a month-paged date cursor for a transaction detail screen and fetches transaction reasons,
 * storing them locally per language. The paging methods set currPageDate to a month label that
 * GeneralUtil builds from the calendars. getTransactionsReason sends a request through the
 * CryptoManager built in initCryptoManager. That manager's success override writes returned
 * transactions to cryptoTransactionDAO under the current language code, and
 * getTransactionReasonByLocale reads them back using the same language-code rule. The manager is
 * created in the constructor, so it exists before any request is sent.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.transaction;

import ixsanex.app.base.dao.CryptoTransactionDAO;
import ixsanex.app.base.model.user.UserLanguage;
import ixsanex.app.base.server.CryptoManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.home.BaseTrackerSyncController;

import java.util.Calendar;
import java.util.List;

public class TransactionDetailFragmentController extends BaseTrackerSyncController {
    /**
     * Calendar for the present moment. Only changeToTodayPageDate replaces it; the other paging
     * methods never pass it to GeneralUtil.
     */
    private Calendar mTodayCalendar;
    /**
     * Calendar for the month currently shown, passed to GeneralUtil to build the previous- and
     * next-month labels.
     */
    private Calendar mCurrPageCalendar;
    /**
     * Label from the last paging call; empty until a paging method assigns it.
     */
    private String currPageDate = "";
    private CryptoTransactionDAO cryptoTransactionDAO;
    private FragmentActivity activity;
    private CryptoManager manager;


    public final static String LOG_TAG = TransactionDetailFragmentController.class.getSimpleName();

    public TransactionDetailFragmentController(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        this.activity = fragmentActivity;
        mTodayCalendar = Calendar.getInstance();
        mCurrPageCalendar = Calendar.getInstance();
        cryptoTransactionDAO = new CryptoTransactionDAO();
        initCryptoManager();
    }

    public Calendar getmTodayCalendar() {
        return mTodayCalendar;
    }

    public Calendar getmCurrPageCalendar() {
        return mCurrPageCalendar;
    }

    /**
     * Compares only month and year, so it is true on every day of the current month, not just
     * today's date.
     */
    public boolean isToday() {
        return (mCurrPageCalendar.get(Calendar.MONTH) == mTodayCalendar.get(Calendar.MONTH)
                && mCurrPageCalendar.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR));
    }

    /**
     * Resets both calendars to now before building the label. If GeneralUtil throws, the calendars
     * stay reset, currPageDate keeps its old value, and the caller gets an empty string.
     */
    public String changeToTodayPageDate() {
        try {
            mTodayCalendar = Calendar.getInstance();
            mCurrPageCalendar = Calendar.getInstance();

            currPageDate = GeneralUtil.getCurrentMonth(mTodayCalendar, activity);

            return currPageDate;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds the label from mCurrPageCalendar. Unlike changeToTodayPageDate it catches nothing, so
     * an exception from GeneralUtil reaches the caller.
     */
    public String changeToYesterdayPageDate() {
        currPageDate = GeneralUtil.getPreviousMonth(mCurrPageCalendar, activity);
        return currPageDate;
    }

    public String changeToTommorowPageDate() {
        currPageDate = GeneralUtil.getNextMonth(mCurrPageCalendar, activity);

        return currPageDate;
    }

    /**
     * Builds the manager as an anonymous subclass whose overrides store results, refresh the view
     * or show dialogs, all using the activity field set in the constructor.
     */
    private void initCryptoManager() {
        manager = new CryptoManager("https://live.wallet.example/api"){
            @Override
            public void onGetUpdatesSuccess(GeneralResponse response) {
                // Ignores a null response or status. Status codes other than the two handled cases
                // fall through with no action.
                if (response != null && response.getStatus() != null) {
                    switch (response.getStatus().getCode()){
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            // reset sync settings
                            IxsanexPreferenceManager.getInstance().setSyncSettings(false);

                            final List<GeneralResponse.KKKTransactions> transactionList = response.getTransactions();

                            // Stores only a non-empty list, tagged by the same rule the request
                            // and read methods use: the Chinese ISO name for a Chinese locale,
                            // English otherwise.
                            if (transactionList != null && transactionList.size() > 0) {
                                String languageCode = GeneralUtil.isChineseLocale() ?
                                        UserLanguage.Chinese.getIsoName() : UserLanguage.English.getIsoName();

                                cryptoTransactionDAO.insertMultipleTransactions(transactionList, languageCode);
                            }

                            // Called even when the list is null or empty, so every successful
                            // response reaches refreshView.
                            refreshView(response.getTransactions());
                            break;
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            // The dialog's only button logs the user out through GeneralUtil.
                            showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_session_expired_title),
                                            activity.getString(R.string.dialog_session_expired_content)),
                                    activity.getString(R.string.ok),
                                    new DialogSingleButtonListener() {
                                        @Override
                                        public void onButtonClicked(DialogInterface dialog) {
                                            GeneralUtil.getInstance().doLogOut(activity);
                                        }
                                    });
                            break;
                    }
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String errorCode) {
                // Runs the base failure handling first, then shows a failure dialog whose button
                // just dismisses it.
                super.onServerRequestFailed(errorInfo, errorCode);
                showErrorDialog(new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title),
                                activity.getString(R.string.dialog_server_request_failed_content)),
                        activity.getString(R.string.ok),
                        new DialogSingleButtonListener() {
                            @Override
                            public void onButtonClicked(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        };
    }

    /**
     * Sends the ids with the stored session token and the locale's language code. It returns
     * nothing, so callers that need data read it with getTransactionReasonByLocale.
     */
    public void getTransactionsReason(List<String> transactionIds) {
        String languageCode = GeneralUtil.isChineseLocale() ?
                UserLanguage.Chinese.getIsoName() : UserLanguage.English.getIsoName();
        manager.doGetKKKTransaction(IxsanexPreferenceManager.getInstance().getUserSessionToken(),
                transactionIds, languageCode);
    }

    /**
     * Reads from cryptoTransactionDAO only, with no network call, using the same language-code
     * rule as the writes in onGetUpdatesSuccess.
     */
    public List<GeneralResponse.KKKTransactions> getTransactionReasonByLocale(List<String> transactionIds) {
        String languageCode = GeneralUtil.isChineseLocale() ?
                UserLanguage.Chinese.getIsoName() : UserLanguage.English.getIsoName();

        return cryptoTransactionDAO.getReasonsByTransactionList(transactionIds, languageCode);
    }

    public void refreshView(List<GeneralResponse.KKKTransactions> kkkTransactions) {

    }

    public void showErrorDialog(ErrorInfo errorInfo, String label, DialogSingleButtonListener callback) {

    }

}
