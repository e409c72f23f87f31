/*
 * Shows the history screen for one coin of the wallet by filling the abstract hooks of
 * TransactionDetailFragment from the Coin read out of the arguments. handlingBundle runs first
 * because every other hook reads mCoin. With no coin, the name is null, the symbol is empty and
 * neither balance nor transfers are requested. Both the cached and the fetched transfer lists are
 * turned into list rows before they are passed on.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.transaction;

import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velnotra.ixsanex.com.cryptowallet.listener.ResultDelegate;
import velnotra.ixsanex.com.cryptowallet.model.Coin;
import velnotra.ixsanex.com.cryptowallet.model.Transaction.CoinTransaction;

/**
 * The history screen of the wallet's coin, given as the "Coin" argument by the other-coins list.
 */
public class CoinTransactionDetailFragment extends TransactionDetailFragment {
    public static final String TAG_LOG = CoinTransactionDetailFragment.class.getSimpleName();

    /**
     * Stays null when there are no arguments or they hold no coin, so every hook checks it before
     * use.
     */
    private Coin mCoin;

    @Override
    protected void handlingBundle(Bundle bundle) {
        if (bundle != null) {
            mCoin = (Coin) bundle.getSerializable("Coin");
        }
    }

    @Override
    protected String getName() {
        return mCoin == null ? null : mCoin.getName();
    }

    @Override
    protected String getSymbol() {
        return mCoin == null ? "" : mCoin.getSymbol();
    }

    @Override
    protected void loadBalance(ResultDelegate<BigDecimal> resultDelegate) {
        if (mCoin != null) {
            mCoin.getBalance(resultDelegate);
        }
    }

    @Override
    protected void loadTransactions(Date startDate, Date endDate, final ResultDelegate<List<TransactionListAdapter.Item>> resultDelegate) {
        if (mCoin == null) {
            return;
        }
        // The cached and remote results are each converted on their own and forwarded with their
        // exception unchanged, so the base class decides what an error means.
        mCoin.getTransactionsByDate(startDate, endDate, new ResultDelegate<List<CoinTransaction>>() {
            @Override
            public void onLoadLocal(List<CoinTransaction> transactions, Exception e) {
                resultDelegate.onLoadLocal(toItems(transactions), e);
            }

            @Override
            public void onLoadRemote(List<CoinTransaction> transactions, Exception e) {
                resultDelegate.onLoadRemote(toItems(transactions), e);
            }
        });
    }

    /**
     * A null list gives an empty one. mCoin cannot be null here because loadTransactions returns
     * early without it. A transfer counts as received when its to address matches the coin's
     * wallet address.
     */
    private List<TransactionListAdapter.Item> toItems(List<CoinTransaction> transactions) {
        List<TransactionListAdapter.Item> items = new ArrayList<>();
        if (transactions != null) {
            for (CoinTransaction transaction : transactions) {
                items.add(new TransactionListAdapter.Item(transaction.getHash(), toDate(transaction.getTimeStamp()),
                        isReceived(transaction.getTo(), mCoin.getWalletAddress()), transaction.getValue()));
            }
        }
        return items;
    }
}
