/*
 * Shows the account settings screen as a RecyclerView list whose rows come from settingsItem
 * entries, each carrying an item type and a settings type. The item type's ordinal is the view
 * type: onCreateViewHolder inflates a layout for it, and SettingsListViewHolder looks up only the
 * views that layout has. onBindViewHolder then fills each row by settings type. It reads current
 * values from IxsanexCache and IxsanexPreferenceManager and wires clicks that either change the
 * user through SettingsFragmentController or open a sub-screen fragment in the activity's content
 * frame. setSettingsList can swap the list later.
 */
package com.ixsanex.ixsanex.view.account.settings;

import ixsanex.app.base.model.challenge.CorporateUser;
import ixsanex.app.base.model.user.IxsanexUser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.settings.controller.SettingsFragmentController;
import com.ixsanex.ixsanex.view.account.settings.fragment.ChangePasswordFragment;
import com.ixsanex.ixsanex.view.account.settings.fragment.SettingsFragment;
import com.ixsanex.ixsanex.view.account.settings.fragment.SettingsFragment.SettingsType;
import com.ixsanex.ixsanex.view.account.settings.fragment.SettingsFragment.settingsItem;
import com.ixsanex.ixsanex.view.account.settings.fragment.SettingsFragment.settingsItem.ItemType;
import com.ixsanex.ixsanex.view.account.settings.fragment.SettingsSetLanguageFragment;
import com.ixsanex.ixsanex.view.account.settings.fragment.SettingsSetUnitsFragment;
import com.ixsanex.ixsanex.view.challenges.DialogPopUpDifferentTimezone;

import java.util.List;
import java.util.TimeZone;

public class SettingsListAdapter extends RecyclerView.Adapter<SettingsListAdapter.SettingsListViewHolder> {
    /**
     * Gives the row listeners the user being edited, the Bluetooth state and the calls that push
     * changes to a tracker or to the server.
     */
    private SettingsFragmentController controller;
    private List<SettingsFragment.settingsItem> settingsList;
    /**
     * Host activity used for its fragment manager, network checks and color lookups; sub-screens
     * are added into its frame_home_member_content container.
     */
    private FragmentActivity mActivity;

    /**
     * Replaces the backing list reference and rebinds every row, since notifyDataSetChanged gives
     * no per-item change information.
     */
    public void setSettingsList(List<SettingsFragment.settingsItem> settingsList){
        this.settingsList = settingsList;
        this.notifyDataSetChanged();
    }

    public SettingsListAdapter(FragmentActivity fragmentActivity, SettingsFragmentController controller, List<SettingsFragment.settingsItem> settingsList){
        mActivity = fragmentActivity;
        this.controller = controller;
        this.settingsList = settingsList;
    }

    @Override
    public SettingsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is the ItemType ordinal from getItemViewType, so these numbers follow the
        // enum's declaration order, and ordinals 0 and 3 share the category layout. Reordering
        // ItemType changes which layout each item gets.
        View view = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_list_category, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_toggle, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_list_item, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_list_category, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_footer_layout, parent, false);
                break;
        }
        // The same number goes to the holder, which turns it back into an ItemType to find the
        // matching child views.
        return new SettingsListViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Rows with the same ItemType share recycled holders whatever their settings type, so
        // binding must reset any state it sets.
        return settingsList.get(position).itemtype.ordinal();
    }

    @Override
    public void onViewAttachedToWindow(SettingsListViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onBindViewHolder(final SettingsListViewHolder holder, final int position) {
        final settingsItem currentItem = settingsList.get(position);
        final SettingsType settingsType = currentItem.settingsType;
        String type = String.valueOf(settingsType);
        String itemtype = String.valueOf(currentItem.itemtype);
        // Logs every bind, so this runs again for each row scrolled back into view.
        Logger.info(SettingsListAdapter.class, "Settings type: " + type + ", itemtype: " + itemtype);
        // Non-header rows are matched by settings type, and for TimeZone also by item type,
        // because that setting has both a Label row and a Toggle row.
        if(currentItem.itemtype != settingsItem.ItemType.Header){
            if(settingsType == SettingsType.TimeFormat){
                holder.titlelbl.setText(currentItem.label);
                // A time format of 1 shows the toggle on and any other value shows it off; both
                // cases are set because holders are recycled.
                if(IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() ==1){
                    holder.imgToggleAlarm.setActivated(true);
                } else{
                    holder.imgToggleAlarm.setActivated(false);
                }

                //hide icon
                holder.imgIcon.setVisibility(View.GONE);

                // A new listener is attached on each bind and captures this holder, replacing the
                // one from the previous binding.
                holder.imgToggleAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IxsanexUser ixsanexUser = controller.getUser();
                        // The toggle and the user's time format change only when there are no
                        // trackers or when Bluetooth is connected. For example, with trackers and
                        // Bluetooth off, the state stays as it is, yet the steps below still run
                        // and send the unchanged user to the tracker.
                        if((controller.isConnectBluetooth() && IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) || !IxsanexCache.getInstance().getIxsanexUser().hasTrackers()){
                            if(holder.imgToggleAlarm.isActivated()){
                                holder.imgToggleAlarm.setActivated(false);
                                ixsanexUser.setTimeFormat(0);
                            } else {
                                holder.imgToggleAlarm.setActivated(true);
                                ixsanexUser.setTimeFormat(1);
                            }
                        }
                        // Records the pending command name in preferences before either update
                        // starts.
                        IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand("STEP_TRACKER_COMMAND_SET_TIME_FORMAT");
                        controller.showLoadingIndicator();
                        // Users with trackers are updated through the tracker. Others go straight
                        // to the server with the session token, but only when online; otherwise
                        // the no-network message is shown.
                        if(IxsanexCache.getInstance().getIxsanexUser().hasTrackers()){
                            controller.updateTimeFormatToTracker(mActivity, ixsanexUser);
                        } else{
                            if(GeneralUtil.getInstance().isOnline(mActivity)){
                                controller.getUserDataManager().doUpdateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
                            } else {
                                controller.showNoNetwork();
                            }
                        }
                    }
                });

            } else if(currentItem.itemtype == settingsItem.ItemType.Label && settingsType == SettingsType.TimeZone){
                holder.titlelbl.setText(currentItem.label);
                // findViewById returns null when the inflated layout lacks a view, so these
                // lookups are guarded.
                if(holder.arrow != null){
                    holder.arrow.setVisibility(View.GONE);
                }

                String timezone = IxsanexCache.getInstance().getIxsanexUser().getTimeZone();
                // Long zone IDs are cut to 24 characters plus an ellipsis: a 30-character ID shows
                // as 27 characters, while one of exactly 25 is shown whole.
                if(timezone.length() > 25){
                    timezone = timezone.substring(0,24) + "...";
                }

                if(holder.contentlbl != null){
                    holder.contentlbl.setText(timezone);
                    holder.contentlbl.setVisibility(View.VISIBLE);
                }

            } else if(currentItem.itemtype == settingsItem.ItemType.Toggle && settingsType == SettingsType.TimeZone){
                holder.titlelbl.setText(currentItem.label);
                // An automatic time zone value of 1 means the toggle is on.
                if(IxsanexCache.getInstance().getIxsanexUser().getAutomaticTimeZone() == 1){
                    holder.imgToggleAlarm.setActivated(true);
                } else{
                    holder.imgToggleAlarm.setActivated(false);
                }

                //hide icon
                holder.imgIcon.setVisibility(View.GONE);

                holder.imgToggleAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While offline nothing changes: the toggle keeps its state and only the
                        // no-network message is shown.
                        if(GeneralUtil.getInstance().isOnline(mActivity)){
                            IxsanexPreferenceManager.getInstance().setStepTrackerLastCommand("STEP_TRACKER_COMMAND_SET_TIME");
                            if(holder.imgToggleAlarm.isActivated()){
                                holder.imgToggleAlarm.setActivated(false);
                                // Turning the toggle off sends 0 to the controller.
                                controller.updateTimeZoneSettingOff(0);
                            } else {
                                holder.imgToggleAlarm.setActivated(true);
                                IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
                                String defaulttimezone = TimeZone.getDefault().getID();
                                // Turning it on compares the device zone ID with the stored one,
                                // ignoring case. If they differ for a CorporateUser, the dialog
                                // below handles the change instead of the controller; in every
                                // other case 1 is sent at once. The toggle is already shown as on
                                // before the dialog answers.
                                if(!defaulttimezone.equalsIgnoreCase(ixsanexUser.getTimeZone())){

                                    if(ixsanexUser instanceof CorporateUser){
                                        Bundle b = new Bundle();
                                        DialogPopUpDifferentTimezone dialogPopUpDifferentTimezone = DialogPopUpDifferentTimezone.getInstance();
                                        b.putString("TAG_DIALOG_OLD_TIMEZONE",ixsanexUser.getTimeZone());
                                        b.putString("TAG_DIALOG_NEW_TIMEZONE", defaulttimezone);
                                        // The dialog receives the old and new zone IDs, and the
                                        // flag marks that it was not opened from the dashboard.
                                        b.putBoolean("TAG_DIALOG_FROM_DASHBOARD", false);
                                        // The dialog comes from getInstance, so if a copy is
                                        // already shown under its tag it is dismissed before it
                                        // takes the new arguments and is shown again.
                                        if(mActivity.getSupportFragmentManager().findFragmentByTag(DialogPopUpDifferentTimezone.LOG_TAG) != null){
                                            dialogPopUpDifferentTimezone.dismiss();
                                        }
                                        dialogPopUpDifferentTimezone.setArguments(b);
                                        dialogPopUpDifferentTimezone.show(mActivity.getSupportFragmentManager(), DialogPopUpDifferentTimezone.LOG_TAG);
                                    } else{
                                        controller.updateTimeZoneSettingOff(1);
                                    }

                                } else{
                                    controller.updateTimeZoneSettingOff(1);
                                }
                            }
                        } else {
                            controller.showNoNetwork();
                        }
                    }
                });

            } else if(settingsType == SettingsType.Language){
                holder.titlelbl.setText(currentItem.label);
                holder.contentlbl.setText(currentItem.content);
                holder.contentlbl.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.VISIBLE);
                // The whole row is the click target, through the holder's container, which is the
                // inflated root view.
                holder.getContainer().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingsSetLanguageFragment settingsSetLanguageFragment = new SettingsSetLanguageFragment();
                        ViewUtils.addFragment(mActivity, R.id.frame_home_member_content, settingsSetLanguageFragment, SettingsSetLanguageFragment.LOG_TAG, false, null);
                    }
                });

            } else if(settingsType == SettingsType.Units){
                holder.titlelbl.setText(currentItem.label);
                holder.contentlbl.setText(currentItem.content);
                holder.contentlbl.setVisibility(View.VISIBLE);

                holder.getContainer().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingsSetUnitsFragment settingsSetUnitsFragment = new SettingsSetUnitsFragment();
                        Bundle b = new Bundle();
                        // The sub-screen receives the row label as the measurement type and, keyed
                        // by that same label, the value the row currently shows.
                        b.putString("UNIT_MEASUREMENT_TYPE",currentItem.label);
                        b.putString(currentItem.label, holder.contentlbl.getText().toString());
                        ViewUtils.addFragment(mActivity, R.id.frame_home_member_content, settingsSetUnitsFragment, SettingsSetUnitsFragment.LOG_TAG, false, b);
                    }
                });

            } else if(settingsType == SettingsType.Security){
                holder.titlelbl.setText(currentItem.label);
                holder.contentlbl.setVisibility(View.INVISIBLE);

                holder.getContainer().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                        // Added to the same content frame as the other sub-screens, with no
                        // arguments, under SettingsSetUnitsFragment's tag.
                        ViewUtils.addFragment(mActivity, R.id.frame_home_member_content, changePasswordFragment, SettingsSetUnitsFragment.LOG_TAG, false, null);
                    }
                });

            } else if(settingsType == SettingsType.SyncCloud){
                holder.titlelbl.setText(currentItem.label);
                // The sync button is active only while the stored sync flag is set. Otherwise it
                // gets the other color, is disabled and has its listener cleared, so a recycled
                // holder cannot keep a click handler from an earlier bind.
                if(IxsanexPreferenceManager.getInstance().getSyncSettings()){
                    holder.titlelbl.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_green, mActivity));
                    holder.titlelbl.setEnabled(true);
                    holder.titlelbl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(GeneralUtil.getInstance().isOnline(mActivity)){
                                controller.syncAllSettings();
                            } else{
                                controller.showNoNetwork();
                            }
                        }
                    });
                } else {
                    holder.titlelbl.setTextColor(GeneralUtil.getColor(R.color.history_chart_divider_bg, mActivity));
                    holder.titlelbl.setEnabled(false);
                    holder.titlelbl.setOnClickListener(null);
                }
            } else {
                // Any other non-header combination only makes the icon visible.
                holder.imgIcon.setVisibility(View.VISIBLE);
            }

        } else {
            // The divider is set either way because recycled header holders keep the visibility
            // from their last row; only the SyncCloud header hides it.
            if(settingsType == SettingsType.SyncCloud){
                holder.divider.setVisibility(View.INVISIBLE);
            } else{
                holder.divider.setVisibility(View.VISIBLE);
            }

            holder.titlelbl.setText(currentItem.label);
        }
    }

    @Override
    public int getItemCount() {
        return settingsList.size();
    }

    /**
     * Holds the child views for one row layout. Only the fields for its ItemType are looked up and
     * the rest stay null, so binding code must touch only the views that type's layout provides.
     */
    public class SettingsListViewHolder extends RecyclerView.ViewHolder {
        private TextView titlelbl, contentlbl;
        private ImageView imgToggleAlarm, imgIcon, arrow;
        private RelativeLayout main;
        private View container, divider;

        public SettingsListViewHolder(View view, int viewIndex){
            super(view);
            switch(ItemType.values()[viewIndex]){
                case Toggle:
                    titlelbl = (TextView)view.findViewById(R.id.lblAlarmTime);
                    imgIcon = (ImageView)view.findViewById(R.id.lblIcon);
                    imgToggleAlarm = (ImageView) view.findViewById(R.id.imgToggleAlarm);
                    // Made focusable and clickable so the toggle image itself receives the
                    // listeners set in onBindViewHolder.
                    imgToggleAlarm.setFocusable(true);
                    imgToggleAlarm.setClickable(true);
                    break;
                case Header:
                    titlelbl = (TextView)view.findViewById(R.id.lblItemTitle);
                    divider = view.findViewById(R.id.divider);
                    break;
                case Label:
                    titlelbl = (TextView) view.findViewById(R.id.lblItemTitle);
                    contentlbl = (TextView) view.findViewById(R.id.lblItemContent);
                    arrow = (ImageView) view.findViewById(R.id.imgItemArrow);
                    break;
                case Button:
                    titlelbl = (TextView) view.findViewById(R.id.lblSyncCloud);
                    break;
            }

            // The root view is kept for row-wide click handling.
            container = view;
        }

        /**
         * These accessors let callers read or replace the title and container views after
         * construction; onBindViewHolder reads the container to attach row clicks.
         */
        public TextView getSettingsLblTitle() {
            return titlelbl;
        }

        public void setSettingsLblTitle(TextView settingsLblTitle) {
            this.titlelbl = settingsLblTitle;
        }

        public View getContainer() {
            return container;
        }

        public void setContainer(View container) {
            this.container = container;
        }
    }
}
