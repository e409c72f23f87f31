/*
 * Shows the wallet settings menu as a vertical list whose labels come from the
 * wallet_settings_list_item string array. WalletSettingsListAdapter turns each row into navigation
 * to another screen. initView must run before renderViewData, because it creates the adapter that
 * setData fills.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.widget.DividerItemDecoration;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class WalletSettingsFragment extends IxsanexBaseFragmentNative {
    public static final String TAG_LOG = "WalletSettingsFragment";

    private WalletSettingsListAdapter mAdapter;
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // With no container, no view is created, and the header and adapter fields stay unset.
        if (viewGroup == null) {
            return null;
        }
        View view = layoutInflater.inflate(R.layout.cryptowallet_wallet_settings_fragment, viewGroup, false);
        initView(view);
        initController();
        renderViewData(view);
        initOnClickListener();
        return view;
    }

    private void renderViewData(View view) {
        mLblHeaderTitle.setText(getString(R.string.title_wallet_settings));
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            // On Lollipop and above every entry is shown, including the one at index 1 that opens
            // SecurityFragment.
            mAdapter.setData(Arrays.asList(getResources().getStringArray(R.array.wallet_settings_list_item)));
        } else {
            // Copied into a LinkedList because Arrays.asList has a fixed size, and remove would
            // throw UnsupportedOperationException on it.
            List<String> list = new LinkedList<>(Arrays.asList(getResources().getStringArray(R.array.wallet_settings_list_item)));
            // Drops the entry at index 1. The adapter shifts positions above 0 by one on these
            // versions so the remaining rows still open the right screens.
            list.remove(1);
            mAdapter.setData(list);
        }
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                popBackStack();
            }
        });
    }

    private void initView(View view) {
        mLblHeaderTitle = view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = view.findViewById(R.id.btnHeaderBack);

        RecyclerViewEmptySupport recyclerListView = view.findViewById(R.id.settingsItemList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerListView.setLayoutManager(linearLayoutManager);
        // The empty view shows when the adapter has no items.
        recyclerListView.setEmptyView(view.findViewById(R.id.emptyView));

        recyclerListView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.dashboard_list_divider));
        recyclerListView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is attached before renderViewData supplies its data.
        mAdapter = new WalletSettingsListAdapter(getActivity());
        recyclerListView.setAdapter(mAdapter);
    }


    private void initController() {

    }
}
