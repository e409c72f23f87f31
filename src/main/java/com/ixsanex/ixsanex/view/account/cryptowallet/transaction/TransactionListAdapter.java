/*
 * Binds wallet transfer rows for the history list. TransactionDetailFragment replaces the rows
 * with setData when a month loads and adds reasons with setReasons as they are found. Rows and
 * reasons are kept apart and joined only in onBindViewHolder by transaction hash, so a reason
 * shows whether it arrives before or after its row. Both setters notify the whole list; as a
 * RecyclerView adapter, they belong on the main thread, where the fragment posts them.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.transaction;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rows of one month of wallet transfers, newest first: date, the reason the server gave for the
 * transfer (or "Received"/"Sent" until one is known) and the signed amount.
 */
public class TransactionListAdapter extends RecyclerView.Adapter<TransactionListAdapter.ViewHolder> {

    /**
     * One transfer as the list shows it; value is in whole coins or tokens.
     */
    public static class Item {
        private final String hash;
        private final Date date;
        private final boolean received;
        /**
         * Shown exactly as given, after a + or - sign.
         */
        private final String value;

        public Item(String hash, Date date, boolean received, String value) {
            this.hash = hash;
            this.date = date;
            this.received = received;
            this.value = value;
        }

        public String getHash() {
            return hash;
        }
    }

    private final FragmentActivity mActivity;
    /**
     * The adapter's own list, so clearing it in setData never touches the caller's list.
     */
    private final List<Item> mDataList = new ArrayList<>();
    /**
     * Never cleared, so reasons from earlier months stay and show again when their hashes
     * reappear.
     */
    private final Map<String, String> mReasons = new HashMap<>();
    private String mSymbol = "";

    public TransactionListAdapter(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Replaces the rows and notifies the list.
     */
    public void setData(@NonNull List<Item> dataList, String symbol) {
        mDataList.clear();
        mDataList.addAll(dataList);
        // A null symbol shows no unit rather than the text null.
        mSymbol = symbol == null ? "" : symbol;
        notifyDataSetChanged();
    }

    /**
     * Keeps the reasons by transaction id (the transfer's hash) and notifies the list.
     */
    public void setReasons(@NonNull Map<String, String> reasons) {
        mReasons.putAll(reasons);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cryptowallet_transaction_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Item item = mDataList.get(position);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());
        // A row whose time stamp could not be parsed has a null date and shows no date text.
        holder.lblDate.setText(item.date == null ? "" : dateFormat.format(item.date));

        String reason = mReasons.get(item.hash);
        // An empty reason counts as none, so the row falls back to the Received or Sent label by
        // direction.
        if (reason == null || reason.isEmpty()) {
            reason = mActivity.getString(item.received ? R.string.crypto_transaction_received : R.string.crypto_transaction_sent);
        }
        holder.lblReason.setText(reason);

        // Example: a received value 1.5 with symbol ABC shows +1.5 ABC; when sent, it shows -1.5
        // ABC.
        holder.lblAmount.setText((item.received ? "+" : "-") + item.value + " " + mSymbol);
        holder.lblAmount.setTextColor(mActivity.getResources().getColor(item.received ? R.color.crypto_transaction_received : R.color.crypto_transaction_sent));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView lblDate, lblReason, lblAmount;

        ViewHolder(View view) {
            super(view);
            lblDate = view.findViewById(R.id.lblTransactionDate);
            lblReason = view.findViewById(R.id.lblTransactionReason);
            lblAmount = view.findViewById(R.id.lblTransactionAmount);
        }
    }
}
