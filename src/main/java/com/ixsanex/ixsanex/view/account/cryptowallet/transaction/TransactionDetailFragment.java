/*
 * Runs the history screen shared by coins and tokens. The subclass hooks supply the name, symbol,
 * balance and transfers; this class lays them out and pages through months with
 * TransactionDetailFragmentController. onCreateView fixes the order (arguments, views, controller,
 * listeners, render) because renderView already uses both the hooks and the controller. Results
 * arrive through ResultDelegate and are posted to the UI thread, and transfer results carry their
 * month start so they are dropped once mMonthStart has moved on. Transfer reasons come from the
 * controller and are merged into TransactionListAdapter by transaction hash.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.transaction;

import ixsanex.app.base.server.GeneralResponse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velnotra.ixsanex.com.cryptowallet.listener.ResultDelegate;

/**
 * The history screen of one coin or token of the wallet: its balance, and its transfers one month
 * at a time (the arrows move between months, never past the current one). Cached transfers show
 * first; the block explorer's list replaces them when it arrives, and the server's reasons for
 * the transfers are fetched for it. The subclass reads its coin or token from the arguments.
 */
public abstract class TransactionDetailFragment extends IxsanexBaseFragmentNative {

    private TextView mLblHeaderTitle, mLblBalanceTitle, mLblBalance, mLblUnit, mLblDate;
    private ImageView mBtnHeaderBack;
    private ImageButton mBtnDateLeftArrow, mBtnDateRightArrow;
    private TransactionListAdapter mAdapter;
    /**
     * Holds the page calendar that the date label and loadMonth follow; it is built in
     * initController, so it exists before renderView first uses it.
     */
    private TransactionDetailFragmentController controller;

    /**
     * The first day of the month shown; a result for another month arrives late and is dropped.
     */
    private Date mMonthStart;

    /** Name shown in the header and balance title. */
    protected abstract String getName();

    /** Unit shown after amounts. */
    protected abstract String getSymbol();

    /**
     * Delivers the balance through the delegate as a cached and a remote result; a subclass with
     * no coin or token delivers nothing, leaving the 0 placeholder.
     */
    protected abstract void loadBalance(ResultDelegate<BigDecimal> resultDelegate);

    /**
     * Loads the transfers between the two dates, both inclusive, and gives them as list rows.
     */
    protected abstract void loadTransactions(Date startDate, Date endDate, ResultDelegate<List<TransactionListAdapter.Item>> resultDelegate);

    /** Reads the coin or token from the arguments. */
    protected abstract void handlingBundle(Bundle bundle);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cryptowallet_transaction_detail_fragment, container, false);
        handlingBundle(getArguments());
        initView(view);
        initController();
        initListeners();
        renderView();
        return view;
    }

    private void initView(View view) {
        mLblHeaderTitle = view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = view.findViewById(R.id.btnHeaderBack);
        mLblBalanceTitle = view.findViewById(R.id.main_coin_balance_title);
        mLblBalance = view.findViewById(R.id.lbl_coin_balance);
        mLblUnit = view.findViewById(R.id.lbl_coin_unit);
        mLblDate = view.findViewById(R.id.lblDate);
        mBtnDateLeftArrow = view.findViewById(R.id.btnDateLeftArrow);
        mBtnDateRightArrow = view.findViewById(R.id.btnDateRightArrow);

        RecyclerViewEmptySupport transactionList = view.findViewById(R.id.transactionList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        transactionList.setLayoutManager(layoutManager);
        transactionList.setItemAnimator(new DefaultItemAnimator());
        transactionList.setEmptyView(view.findViewById(R.id.emptyView));
        mAdapter = new TransactionListAdapter(getActivity());
        transactionList.setAdapter(mAdapter);
    }

    private void initController() {
        // Controller callbacks may come off the main thread, so refreshView posts the adapter
        // update onto it, and does nothing once the fragment has no activity or the list is null.
        controller = new TransactionDetailFragmentController(getActivity()) {
            @Override
            public void refreshView(final List<GeneralResponse.KKKTransactions> kkkTransactions) {
                super.refreshView(kkkTransactions);
                if (getActivity() != null && kkkTransactions != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setReasons(toReasonMap(kkkTransactions));
                        }
                    });
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String label, DialogSingleButtonListener callback) {
                // The controller's own handling runs first, then the dialog is shown through the
                // base fragment helper with the controller's button listener.
                super.showErrorDialog(errorInfo, label, callback);
                showSingleButtonBasicDialog(getActivity(), errorInfo, label, false, callback);
            }
        };
    }

    private void initListeners() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });

        mBtnDateLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text comes from the controller before loadMonth, which then reads the
                // controller's page calendar to pick the month.
                mLblDate.setText(controller.changeToYesterdayPageDate());
                loadMonth();
            }
        });

        mBtnDateRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is ignored on the current page, so paging cannot go past it even if
                // the arrow is still on screen.
                if (!controller.isToday()) {
                    mLblDate.setText(controller.changeToTommorowPageDate());
                    loadMonth();
                }
            }
        });
    }

    private void renderView() {
        // getName can be null when no coin or token was passed; the empty string keeps toUpperCase
        // from throwing.
        String name = getName() == null ? "" : getName();
        mLblHeaderTitle.setText(name.toUpperCase());
        mLblBalanceTitle.setText(MessageFormat.format(getString(R.string.coin_balance_title), name.toUpperCase()));
        mLblUnit.setText(getSymbol());
        // Placeholder until a balance arrives; a null balance leaves it as 0.
        mLblBalance.setText("0");

        loadBalance(new ResultDelegate<BigDecimal>() {
            @Override
            public void onLoadLocal(BigDecimal balance, Exception e) {
                showBalance(balance);
            }

            @Override
            public void onLoadRemote(BigDecimal balance, Exception e) {
                // A remote balance is shown only if the device is online when it arrives, so the
                // cached value stays otherwise.
                if (getActivity() != null && GeneralUtil.getInstance().isOnline(getActivity())) {
                    showBalance(balance);
                }
            }
        });

        // Every render starts on the current page, and loadMonth loads it.
        mLblDate.setText(controller.changeToTodayPageDate());
        loadMonth();
    }

    private void showBalance(final BigDecimal balance) {
        if (getActivity() == null || balance == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 1.2500 shows as 1.25, and a value stripped to 1E+3 shows as 1000, never in
                // exponent form.
                mLblBalance.setText(balance.stripTrailingZeros().toPlainString());
            }
        });
    }

    /**
     * Shows the transfers of the month the controller is on; the right arrow shows only for past
     * months.
     */
    private void loadMonth() {
        // Cloned so setting the day and time below leaves the controller's page calendar
        // unchanged.
        Calendar calendar = (Calendar) controller.getmCurrPageCalendar().clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        final Date startDate = calendar.getTime();
        // Example: a page on 15 March 10:30 gives a start of 1 March 00:00:00.000; one month later
        // is 1 April 00:00, and one millisecond less is 31 March 23:59:59.999, so both ends are
        // inclusive. Setting day 1 first means adding a month never clamps a day such as 31.
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        final Date endDate = calendar.getTime();

        // Set before the load starts, so any result for an earlier page is dropped in
        // showTransactions.
        mMonthStart = startDate;
        mBtnDateRightArrow.setVisibility(controller.isToday() ? View.INVISIBLE : View.VISIBLE);
        // Clears the previous month's rows at once, so they never sit under the new month's label
        // while loading.
        mAdapter.setData(new ArrayList<TransactionListAdapter.Item>(), getSymbol());

        loadTransactions(startDate, endDate, new ResultDelegate<List<TransactionListAdapter.Item>>() {
            @Override
            public void onLoadLocal(List<TransactionListAdapter.Item> items, Exception e) {
                showTransactions(startDate, items, false);
            }

            @Override
            public void onLoadRemote(List<TransactionListAdapter.Item> items, Exception e) {
                // A failed remote load keeps the cached rows on screen instead of emptying the
                // list.
                if (e != null) {
                    return;
                }
                showTransactions(startDate, items, true);
            }
        });
    }

    private void showTransactions(final Date monthStart, final List<TransactionListAdapter.Item> items, final boolean fromServer) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Date.equals compares milliseconds, so a late result for a month the user has
                // left is ignored.
                if (!monthStart.equals(mMonthStart)) {
                    return;
                }
                // A null list is treated as empty, because setData needs a non-null list.
                List<TransactionListAdapter.Item> rows = items == null ? new ArrayList<TransactionListAdapter.Item>() : items;
                mAdapter.setData(rows, getSymbol());
                // With no rows, reasons are neither looked up nor requested.
                if (rows.isEmpty()) {
                    return;
                }
                List<String> transactionIds = new ArrayList<>();
                for (TransactionListAdapter.Item item : rows) {
                    transactionIds.add(item.getHash());
                }
                // Reasons kept from earlier visits show at once; the server is asked for the
                // reasons of the explorer's list when online.
                mAdapter.setReasons(toReasonMap(controller.getTransactionReasonByLocale(transactionIds)));
                if (fromServer && GeneralUtil.getInstance().isOnline(getActivity())) {
                    controller.getTransactionsReason(transactionIds);
                }
            }
        });
    }

    /**
     * Entries missing either the ID or the reason are skipped; a later duplicate ID overwrites an
     * earlier one.
     */
    private static Map<String, String> toReasonMap(List<GeneralResponse.KKKTransactions> kkkTransactions) {
        Map<String, String> reasons = new HashMap<>();
        if (kkkTransactions != null) {
            for (GeneralResponse.KKKTransactions transaction : kkkTransactions) {
                if (transaction.getTransactionID() != null && transaction.getReason() != null) {
                    reasons.put(transaction.getTransactionID(), transaction.getReason());
                }
            }
        }
        return reasons;
    }

    /**
     * True when the transfer went to the wallet; addresses compare without case.
     */
    protected static boolean isReceived(String to, String walletAddress) {
        // Either address being null counts as sent.
        return to != null && walletAddress != null && to.equalsIgnoreCase(walletAddress);
    }

    /**
     * The explorer's time stamp (seconds) as a date, or null when it is not a number.
     */
    protected static Date toDate(String timeStamp) {
        try {
            // Seconds are converted to milliseconds: "120" gives 120000 ms after the epoch.
            // Long.parseLong throws NumberFormatException for null, empty or non-numeric text, so
            // all of these give null, which the adapter shows as a blank date.
            return new Date(Long.parseLong(timeStamp) * 1000L);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
