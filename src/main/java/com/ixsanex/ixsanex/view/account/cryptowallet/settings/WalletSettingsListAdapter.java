/*
 * Binds the settings labels to list rows and gives each row a click that adds a fragment into
 * frame_home_member_content_full through ViewUtils.addFragment. The screen a row opens depends on
 * its position, not its text. The order of the string array, the fragment's removal of index 1
 * below Lollipop, and the switch in initData must therefore agree. The backup row also shows
 * whether a backup has been made, based on whether a last backup date is stored.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.settings;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.cryptowallet.backup.BackupWalletCompleteFragment;
import com.ixsanex.ixsanex.view.account.cryptowallet.backup.BackupWalletFragment;

import java.util.ArrayList;
import java.util.List;

public class WalletSettingsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The only view type this adapter creates holders for.
     */
    private static final int ITEM_TYPE = 1;
    private FragmentActivity mActivity;
    private List<String> mDataList;
    public WalletSettingsListAdapter(FragmentActivity activity) {
        mActivity = activity;
        // The adapter keeps its own list, so setData copies entries in and callers keep their
        // list.
        mDataList = new ArrayList<>();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cryptowallet_wallet_settings_item, parent, false);
                return new ViewHolder(view);
            default: return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM_TYPE :
                initData(holder, position);
                break;
            default : break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A String entry always matches, so the result is 0 only for a null entry.
        if (mDataList.get(position) instanceof String) {
            return ITEM_TYPE;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Replaces all rows with a copy of the given list. A null list is not accepted.
     */
    public void setData(@NonNull final List<String> DPList) {
        mDataList.clear();
        mDataList.addAll(DPList);
    }

    private void initData(@NonNull RecyclerView.ViewHolder holder, int pos) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The switch uses this menu index, not the raw adapter position.
        int position = pos;
        String textValue = mDataList.get(position);
        viewHolder.lblText.setText(textValue);

        // Below Lollipop the security item is left out of the list
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            position = pos;
        } else {
            // Maps positions below Lollipop, where the security entry was removed. Position 0
            // stays 0 (backup), 1 becomes 2 and 2 becomes 3, so menu index 1 is never reached
            // there.
            if (pos <= 0){
                position = pos;
            } else {
                position = pos+1;
            }
        }
        // Indices 0 to 3 are backup, security, the coin info screen and wallet info. Any higher
        // index gets a label but no click listener.
        switch (position) {
            case 0:
                viewHolder.lblContent.setVisibility(View.VISIBLE);
                final Bundle backupBundle = new Bundle();
                backupBundle.putString("page", "Setting");

                // A stored date that is null or empty counts as no backup, and the row shows the
                // not-completed text in the sent-coin colour.
                if (IxsanexPreferenceManager.getInstance().getLastBackupDate() != null && !TextUtils.isEmpty(IxsanexPreferenceManager.getInstance().getLastBackupDate())){
                    viewHolder.lblContent.setText(mActivity.getString(R.string.backup_completed));
                    viewHolder.lblContent.setTextColor(mActivity.getResources().getColor(R.color.wallet_color));
                } else {
                    viewHolder.lblContent.setText(mActivity.getString(R.string.backup_not_completed));
                    viewHolder.lblContent.setTextColor(mActivity.getResources().getColor(R.color.trans_sent_coin));

                }
                viewHolder.viewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The backup date is checked again at click time, so a backup made after
                        // binding opens the completed screen.
                        if (IxsanexPreferenceManager.getInstance().getLastBackupDate() != null && !TextUtils.isEmpty(IxsanexPreferenceManager.getInstance().getLastBackupDate())){
                            viewHolder.lblContent.setText(mActivity.getString(R.string.backup_completed));
                            viewHolder.lblContent.setTextColor(mActivity.getResources().getColor(R.color.wallet_color));
                            // The bundle marks the settings page as the source, which
                            // BackupWalletCompleteFragment receives.
                            ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full,
                                    new BackupWalletCompleteFragment(),
                                    BackupWalletCompleteFragment.TAG_LOG,
                                    false,
                                    backupBundle);
                        } else {
                            viewHolder.lblContent.setText(mActivity.getString(R.string.backup_not_completed));
                            viewHolder.lblContent.setTextColor(mActivity.getResources().getColor(R.color.trans_sent_coin));

                            // The backup flow gets no arguments, unlike the completed screen.
                            ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full,
                                    new BackupWalletFragment(),
                                    BackupWalletFragment.TAG_LOG,
                                    false,
                                    null);
                        }
                    }
                });
                break;
            case 1:
                viewHolder.viewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full,
                                new SecurityFragment(),
                                SecurityFragment.TAG_LOG,
                                false,
                                null);
                    }
                });
                break;
            case 2:
                viewHolder.viewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty bundle is passed rather than null.
                        Bundle bundle = new Bundle();
                        ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full,
                                new AboutKiKiKoinFragment(),
                                AboutKiKiKoinFragment.TAG_LOG,
                                false,
                                bundle);
                    }
                });
                break;
            case 3:
                viewHolder.viewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full,
                                new AboutWalletFragment(),
                                AboutWalletFragment.TAG_LOG,
                                false,
                                null);
                    }
                });
                break;
        }
    }

    /**
     * Holds the row container that receives clicks, the label and the optional status text used
     * only by the backup row.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout viewContainer;
        private TextView lblText;
        private TextView lblContent;

        ViewHolder(View view) {
            super(view);
            viewContainer =  view.findViewById(R.id.viewContainer);
            lblText =  view.findViewById(R.id.lblText);
            lblContent = view.findViewById(R.id.lblContent);
        }
    }
}
