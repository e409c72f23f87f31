/*
 * Lists alarms in a RecyclerView and lets each row open an editor, switch the alarm on or off, or
 * delete it. Alarms with an empty label are dropped before display. Each row shows its time in
 * 24-hour form or converts it to 12-hour form, depending on the cached user's time format. The
 * click handlers reverse that conversion from the label text to get the hour and minute. The
 * toggle and delete actions find AlarmFragment by the tag "ALARM_FRAGMENT" and pass the row's
 * position in the filtered list to that fragment's controller. The adapter does not change the row
 * views itself.
 */
package com.ixsanex.ixsanex.view.device.adapter;

import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.model.tracker.AlarmData;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogDeleteAlarmConfirmationListener;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.device.AlarmEditFragment;
import com.ixsanex.ixsanex.view.device.AlarmFragment;
import com.ixsanex.ixsanex.widget.DialogDeleteFullScreenConfirmationFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.AlarmListViewHolder> {
    private static final String TAG_LOG = AlarmListAdapter.class.getName();

    /**
     * Holds only the alarms that passed processAlarmListForDisplay; each holder's itemPosition is
     * an index into this filtered list, not into the list passed in.
     */
    private List<AlarmData> mAlarmDataList;

    private FragmentActivity mActivity;

    private Fragment fragment;

    public AlarmListAdapter(FragmentActivity mActivity, Fragment fragment,
                            List<AlarmData> mAlarmDataList) {
        this.mActivity = mActivity;
        // The same filtering runs here and in setmAlarmDataList, so both sources of data are
        // treated alike.
        this.mAlarmDataList = processAlarmListForDisplay(mAlarmDataList);
        this.fragment = fragment;

    }

    public List<AlarmData> getmAlarmDataList() {
        return mAlarmDataList;
    }

    public void setmAlarmDataList(List<AlarmData> mAlarmDataList) {
        this.mAlarmDataList = processAlarmListForDisplay(mAlarmDataList);
        // The filter may remove rows, so the whole list is redrawn rather than single items.
        notifyDataSetChanged();
    }

    /**
     * Keeps each alarm whose label is not equal, ignoring case, to ""; for example, labels "Wake",
     * "" and "Gym" give two rows, with "Gym" at position 1. A null list or a null label throws
     * NullPointerException.
     */
    private List<AlarmData> processAlarmListForDisplay(List<AlarmData> listAlarmData) {
        List<AlarmData> list = new ArrayList<>();

        for (AlarmData alarmData : listAlarmData) {
            if (!alarmData.getLabel().equalsIgnoreCase("")) {
                list.add(alarmData);
            }
        }

        return list;
    }

    @Override
    public AlarmListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alarm_item, parent, false);
        return new AlarmListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlarmListViewHolder holder, int position) {
        AlarmData alarmData = mAlarmDataList.get(position);
        // Each time a row is bound, the holder's position is updated, and its click handlers use
        // this stored value.
        holder.setItemPosition(position);
        if (alarmData != null) {
            // An alarm counts as enabled when getEnabled() equals ALARM_STATE.ENABLE.ordinal();
            // the same test sets the background colour and the toggle state.
            holder.getViewContainer().setBackgroundColor(GeneralUtil.getColor((alarmData.getEnabled().equals(AlarmData.ALARM_STATE.ENABLE.ordinal()) ? R.color.alarm_list_bg_enabled : R.color.alarm_list_bg_disabled), mActivity));

            // In every bound row the delete icon and the arrow are hidden and the toggle is shown.
            holder.getImgDeleteAlarm().setVisibility(View.INVISIBLE);
            holder.getImgToggleAlarm().setVisibility(View.VISIBLE);

            holder.getImgRightArrow().setVisibility(View.INVISIBLE);

            String time = alarmData.getTime();
            // Format 1 shows the stored "HH:mm" text as it is. Any other format converts it to
            // 12-hour text, so "14:05" becomes "02:05 PM" with "hh:mm a". Under a Chinese locale
            // the "ahh:mm" pattern puts the am/pm marker before the hour.
            if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 1) {
                holder.getLblAlarmTime().setText(time);
            } else {
                if (GeneralUtil.isChineseLocale()) {
                    time = GeneralUtil.convertDateFormat(time, "HH:mm", "ahh:mm", Locale.CHINESE);
                    holder.getLblAlarmTime().setText(time);
                } else {
                    time = GeneralUtil.convertDateFormat(time, "HH:mm", "hh:mm a");
                    holder.getLblAlarmTime().setText(time);
                }
            }

            holder.getLblAlarmLabel().setText(alarmData.getLabel());

            // The toggle's activated state mirrors the alarm's enabled state, and the toggle click
            // reads it to decide which state to send.
            if (alarmData.getEnabled().equals(AlarmData.ALARM_STATE.ENABLE.ordinal())) {
                holder.getImgToggleAlarm().setActivated(true);
            } else {
                holder.getImgToggleAlarm().setActivated(false);
            }

        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (mAlarmDataList != null)
            return mAlarmDataList.size();
        else
            return 0;
    }


    public class AlarmListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ViewGroup viewContainer;
        private TextView lblAlarmTime;
        private TextView lblAlarmLabel;
        private ImageView imgToggleAlarm;
        private ImageView imgDeleteAlarm;
        private ImageView imgRightArrow;
        /**
         * The position stays 0 until onBindViewHolder sets it.
         */
        private int itemPosition = 0;

        public AlarmListViewHolder(View itemView) {
            super(itemView);
            viewContainer = itemView.findViewById(R.id.viewContainer);
            // A row tap opens AlarmEditFragment for that alarm, with the hour, minute, label and
            // position passed as arguments.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // The hour and minute come from the shown text, not from AlarmData. Format 0
                    // converts the 12-hour text back to "HH:mm" with the inverse patterns, and
                    // other formats use the text as shown.
                    String timeFormat = lblAlarmTime.getText().toString();
                    if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0) {
                        if (GeneralUtil.isChineseLocale()) {
                            timeFormat = GeneralUtil.convertDateFormatChinese(timeFormat, "ahh:mm", "HH:mm", Locale.CHINESE);
                        } else {
                            timeFormat = GeneralUtil.convertDateFormat(timeFormat, "hh:mm a", "HH:mm");
                        }
                    }

                    // "14:05" splits into "14" and "05", which parse to 14 and 5. The text must
                    // contain ':' and numeric parts, or indexing or Integer.parseInt throws.
                    String[] arrTimeFormat = timeFormat.split(":");
                    String hour = arrTimeFormat[0];
                    String min = arrTimeFormat[1];

                    GeneralUtil.log(AlarmListAdapter.class, TAG_LOG, "Check alarm set: " + hour + " : " + min);

                    Bundle bundle = new Bundle();
                    // EDIT_MODE_KEY with the row's position tells AlarmEditFragment which alarm is
                    // being edited.
                    bundle.putInt("ALARM_EDIT_MODE_KEY", AlarmEditFragment.EDIT_MODE_KEY);
                    bundle.putInt("ALARM_HOUR_KEY", Integer.parseInt(hour));
                    bundle.putInt("ALARM_MINUTE_KEY", Integer.parseInt(min));
                    bundle.putString("ALARM_LABEL_KEY", lblAlarmLabel.getText().toString());
                    bundle.putInt("ALARM_POSITION_KEY", itemPosition);
                    // The editor is added into the full-screen member content frame under the tag
                    // "ALARM_EDIT_FRAGMENT".
                    ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full, new AlarmEditFragment(), "ALARM_EDIT_FRAGMENT", bundle);
                }
            });

            lblAlarmTime = itemView.findViewById(R.id.lblAlarmTime);
            lblAlarmLabel = itemView.findViewById(R.id.lblAlarmLabel);
            imgToggleAlarm = itemView.findViewById(R.id.imgToggleAlarm);
            imgToggleAlarm.setFocusable(true);
            imgToggleAlarm.setClickable(true);
            // The holder itself handles clicks on the toggle and delete icons, and onClick tells
            // them apart by view id.
            imgToggleAlarm.setOnClickListener(this);

            imgDeleteAlarm = itemView.findViewById(R.id.imgDeleteAlarm);
            imgDeleteAlarm.setFocusable(true);
            imgDeleteAlarm.setClickable(true);
            imgDeleteAlarm.setOnClickListener(this);

            imgRightArrow = itemView.findViewById(R.id.imgRightArrow);
        }

        public ViewGroup getViewContainer() {
            return viewContainer;
        }

        public void setViewContainer(ViewGroup viewContainer) {
            this.viewContainer = viewContainer;
        }

        public TextView getLblAlarmTime() {
            return lblAlarmTime;
        }

        public void setLblAlarmTime(TextView lblAlarmTime) {
            this.lblAlarmTime = lblAlarmTime;
        }

        public TextView getLblAlarmLabel() {
            return lblAlarmLabel;
        }

        public void setLblAlarmLabel(TextView lblAlarmLabel) {
            this.lblAlarmLabel = lblAlarmLabel;
        }

        public ImageView getImgToggleAlarm() {
            return imgToggleAlarm;
        }

        public void setImgToggleAlarm(ImageView imgToggleAlarm) {
            this.imgToggleAlarm = imgToggleAlarm;
        }

        public ImageView getImgRightArrow() {
            return imgRightArrow;
        }

        public void setImgRightArrow(ImageView imgRightArrow) {
            this.imgRightArrow = imgRightArrow;
        }

        public ImageView getImgDeleteAlarm() {
            return imgDeleteAlarm;
        }

        public void setImgDeleteAlarm(ImageView imgDeleteAlarm) {
            this.imgDeleteAlarm = imgDeleteAlarm;
        }

        public int getItemPosition() {
            return itemPosition;
        }

        public void setItemPosition(int itemPosition) {
            this.itemPosition = itemPosition;
        }

        @Override
        public void onClick(View view) {
            final FragmentManager fm = mActivity.getSupportFragmentManager();
            int id = view.getId();
            if (id == R.id.imgToggleAlarm) {
                // The time is recovered from the label text the same way as for a row tap.
                String timeFormat = lblAlarmTime.getText().toString();
                if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 0) {
                    if (GeneralUtil.isChineseLocale()) {
                        timeFormat = GeneralUtil.convertDateFormatChinese(timeFormat, "ahh:mm", "HH:mm", Locale.CHINESE);
                    } else {
                        timeFormat = GeneralUtil.convertDateFormat(timeFormat, "hh:mm a", "HH:mm");
                    }
                }

                String[] arrTimeFormat = timeFormat.split(":");
                String hour = arrTimeFormat[0];
                String min = arrTimeFormat[1];

                GeneralUtil.log(AlarmListAdapter.class, TAG_LOG, "Check alarm set: " + hour + " : " + min);

                // A new AlarmData is built rather than changing the list entry, and it carries
                // only the time, label, enabled state and repeat flag.
                AlarmData alarmData = new AlarmData();
                alarmData.setTime(StringUtils.pad(hour, "0", 2, true) + ":" + StringUtils.pad(min, "0", 2, true));
                alarmData.setLabel(lblAlarmLabel.getText().toString());
                // The state is flipped: an active toggle sends DISABLE with repeatDays false, and
                // an inactive one sends ENABLE with repeatDays true.
                if (imgToggleAlarm.isActivated()) {
                    alarmData.setEnabled(AlarmData.ALARM_STATE.DISABLE.ordinal());
                    alarmData.setRepeatDays(false);
                } else {
                    alarmData.setEnabled(AlarmData.ALARM_STATE.ENABLE.ordinal());
                    alarmData.setRepeatDays(true);
                }

                // If no AlarmFragment has this tag, the tap has no effect.
                Fragment fragment = fm.findFragmentByTag("ALARM_FRAGMENT");
                if (fragment instanceof AlarmFragment) {
                    ((AlarmFragment) fragment).getController().changeAlarmListItem(itemPosition, alarmData);
                }

            } else if (id == R.id.imgDeleteAlarm) {
                // Any dialog already shown under the same tag is removed in this transaction,
                // which also goes on the back stack; show(ft, tag) then commits it.
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag(DialogDeleteFullScreenConfirmationFragment.LOG_TAG);
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                DialogDeleteFullScreenConfirmationFragment dialogFragment = DialogDeleteFullScreenConfirmationFragment.getInstance();

                Bundle bundle = new Bundle();

                bundle.putString("BUTTON_POSITIVE_LABEL_TAG", mActivity.getString(R.string.edit_alarm_delete_alarm));
                bundle.putString("BUTTON_NEGATIVE_LABEL_TAG", mActivity.getString(R.string.cancel));

                dialogFragment.setArguments(bundle);
                // Delete removes the alarm at itemPosition through AlarmFragment's controller, and
                // both buttons dismiss the dialog.
                dialogFragment.addListener(new DialogDeleteAlarmConfirmationListener() {
                    @Override
                    public void onBtnDeleteClick() {
                        // AlarmFragment is looked up when the button is pressed, not when the
                        // dialog opens.
                        Fragment fragment = fm.findFragmentByTag("ALARM_FRAGMENT");
                        if (fragment instanceof AlarmFragment) {
                            ((AlarmFragment) fragment).getController().removeAlarmListItem(itemPosition);
                        }
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onBtnCancelClick() {
                        dialogFragment.dismiss();
                    }
                });
                dialogFragment.show(ft, DialogDeleteFullScreenConfirmationFragment.LOG_TAG);
            }
        }
    }
}
