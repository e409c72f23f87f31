/*
 * Shows the history screen for one wallet token by filling the abstract hooks of
 * TransactionDetailFragment from the Token passed in the arguments. handlingBundle must run before
 * the other hooks, which all read mToken. A missing token gives a null name and an empty symbol,
 * and no balance or transfer request is made. Token transfers, both cached and fetched, are mapped
 * to the shared list row type before they reach the base class.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.transaction;

import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velnotra.ixsanex.com.cryptowallet.listener.ResultDelegate;
import velnotra.ixsanex.com.cryptowallet.model.Token;
import velnotra.ixsanex.com.cryptowallet.model.Transaction.TokenTransaction;

/**
 * The history screen of the wallet's token, given as the "Token" argument by the wallet screen.
 */
public class TokenTransactionDetailFragment extends TransactionDetailFragment {
    public static final String TAG_LOG = TokenTransactionDetailFragment.class.getSimpleName();

    /**
     * Null when the arguments are missing or carry no token; each hook guards against that.
     */
    private Token mToken;

    @Override
    protected void handlingBundle(Bundle bundle) {
        if (bundle != null) {
            mToken = (Token) bundle.getSerializable("Token");
        }
    }

    @Override
    protected String getName() {
        return mToken == null ? null : mToken.getName();
    }

    @Override
    protected String getSymbol() {
        return mToken == null ? "" : mToken.getSymbol();
    }

    @Override
    protected void loadBalance(ResultDelegate<BigDecimal> resultDelegate) {
        if (mToken != null) {
            mToken.getBalance(resultDelegate);
        }
    }

    @Override
    protected void loadTransactions(Date startDate, Date endDate, final ResultDelegate<List<TransactionListAdapter.Item>> resultDelegate) {
        if (mToken == null) {
            return;
        }
        // Both delegate results are mapped to rows and passed on with their exception as given;
        // error handling is left to the base class.
        mToken.getTransactionsByDate(startDate, endDate, new ResultDelegate<List<TokenTransaction>>() {
            @Override
            public void onLoadLocal(List<TokenTransaction> transactions, Exception e) {
                resultDelegate.onLoadLocal(toItems(transactions), e);
            }

            @Override
            public void onLoadRemote(List<TokenTransaction> transactions, Exception e) {
                resultDelegate.onLoadRemote(toItems(transactions), e);
            }
        });
    }

    /**
     * Returns an empty list for null input. mToken is non-null here, since loadTransactions stops
     * early without it. Received means the to address equals the token's wallet address, ignoring
     * case.
     */
    private List<TransactionListAdapter.Item> toItems(List<TokenTransaction> transactions) {
        List<TransactionListAdapter.Item> items = new ArrayList<>();
        if (transactions != null) {
            for (TokenTransaction transaction : transactions) {
                items.add(new TransactionListAdapter.Item(transaction.getHash(), toDate(transaction.getTimeStamp()),
                        isReceived(transaction.getTo(), mToken.getWalletAddress()), transaction.getValue()));
            }
        }
        return items;
    }
}
