/*
 * Feeds a RecyclerView with coins, each row showing name, symbol, balance and an estimated value.
 * setData fills the list; on every bind, initData asks the coin for its balance and ETH price and
 * writes both answers into the row. The row's tag holds the bound coin, so remote answers for a
 * row that was since bound to another coin are dropped. Tapping a row opens the coin's transaction
 * detail, with the Coin passed under "Coin".
 */
package com.ixsanex.ixsanex.view.account.cryptowallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.cryptowallet.transaction.CoinTransactionDetailFragment;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import velnotra.ixsanex.com.cryptowallet.listener.ResultDelegate;
import velnotra.ixsanex.com.cryptowallet.model.Coin;

public class OtherCoinListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only row type: getItemViewType returns it for Coin entries and 0 otherwise, such as for
     * a null entry, and onCreateViewHolder returns null for any other type.
     */
    private static final int ITEM_TYPE = 1;
    private FragmentActivity mActivity;
    /**
     * The adapter's own list; setData changes its contents but never replaces it.
     */
    private List<Coin> mDataList;

    public OtherCoinListAdapter(FragmentActivity activity) {
        mActivity = activity;
        mDataList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cryptowallet_coin_item, parent, false);
                return new ViewHolder(view);

            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        switch (type) {
            case ITEM_TYPE:
                initData(holder, position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {

        Object object = mDataList.get(position);


        if (object instanceof Coin) {
            return ITEM_TYPE;
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Clears this list and then copies the entries, so later changes to the caller's list do not
     * reach the adapter.
     */
    public void setData(@NonNull List<Coin> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);
    }

    private void initData(@NonNull RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        final Coin model = mDataList.get(position);

        viewHolder.coinName.setText(MessageFormat.format(mActivity.getString(R.string.coin_balance_title), model.getName()));
        // The estimate first shows the raw price; the ETH price callbacks replace it with price
        // times balance.
        viewHolder.coinEstimated.setText(MessageFormat.format(mActivity.getString(R.string.estimated_coin_value), model.getPrice()));
        viewHolder.coinUnit.setText(model.getSymbol());
        // The row remembers its coin, so answers that arrive after it was bound to another coin
        // are dropped.
        viewHolder.itemView.setTag(model);

        model.getBalance(new ResultDelegate<BigDecimal>() {
            @Override
            public void onLoadLocal(BigDecimal bigDecimal, Exception e) {
                // The local balance is written without checking the tag or the exception.
                viewHolder.coinBalance.setText(bigDecimal.toString());
            }

            @Override
            public void onLoadRemote(BigDecimal bigDecimal, Exception e) {
                if (e == null && viewHolder.itemView.getTag() == model && GeneralUtil.getInstance().isOnline(mActivity)) {
                    viewHolder.coinBalance.setText(bigDecimal.toString());
                }
            }
        });

        model.getEthPrice(new ResultDelegate<Double>() {
            @Override
            public void onLoadLocal(final Double ethPrice, Exception e) {
                if (ethPrice != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BigDecimal eth = new BigDecimal(ethPrice.toString());
                            // The balance is parsed back from the row's text, so the estimate uses
                            // whatever balance is shown at that moment: 0.5 × "3" gives 1.50, and
                            // 0.001 × "1" rounds up to 0.01.
                            BigDecimal bal = new BigDecimal(viewHolder.coinBalance.getText().toString());

                            BigDecimal total = eth.multiply(bal);

                            viewHolder.coinEstimated.setText(MessageFormat.format(mActivity.getString(R.string.estimated_coin_value), total.setScale(2, BigDecimal.ROUND_UP)));

                        }
                    });
                }
            }

            @Override
            public void onLoadRemote(final Double ethPrice, Exception e) {
                if (GeneralUtil.getInstance().isOnline(mActivity)) {
                    if (ethPrice != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the update if this row has been rebound to another coin
                                // since the request was made.
                                if (viewHolder.itemView.getTag() != model) {
                                    return;
                                }
                                BigDecimal eth = new BigDecimal(ethPrice.toString());
                                BigDecimal bal = new BigDecimal(viewHolder.coinBalance.getText().toString());
                                BigDecimal total = eth.multiply(bal);
                                viewHolder.coinEstimated.setText(MessageFormat.format(mActivity.getString(R.string.estimated_coin_value), total.setScale(2, BigDecimal.ROUND_UP)));
                            }
                        });
                    }
                }
            }
        });

        // The listener is set again on each bind, so it always opens the coin currently bound to
        // the row.
        viewHolder.layoutBaseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoinTransactionDetailFragment coinFragment = new CoinTransactionDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("Coin", model);
                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full, coinFragment, CoinTransactionDetailFragment.TAG_LOG, false, bundle);
            }
        });

    }

    /**
     * Holds the row's views, looked up once when the row is created, so binding does not search
     * the layout again.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layoutBaseItem;
        private TextView coinName, coinEstimated, coinBalance, coinUnit;

        ViewHolder(View view) {
            super(view);

            layoutBaseItem = (RelativeLayout) view.findViewById(R.id.relative_base_item);
            coinName = (TextView) view.findViewById(R.id.lbl_coin_balance_title);
            coinEstimated = (TextView) view.findViewById(R.id.lbl_coin_estimated);
            coinBalance = (TextView) view.findViewById(R.id.lbl_coin_balance);
            coinUnit = (TextView) view.findViewById(R.id.lbl_coin_unit);

        }
    }

}
