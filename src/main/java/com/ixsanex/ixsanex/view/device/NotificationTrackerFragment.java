/*
 * Builds a settings screen with one on/off row for each notification type whose app package is
 * installed on the device. The rows show and change the enabled flags held in IxsanexCache.
 * onCreateView binds the views, creates a NotificationController whose callbacks drive this
 * fragment's dialogs, loading indicator and permission requests, then renders the header and the
 * list. A tap changes the cached flag and sends the whole list through the controller. On success
 * the list is rebuilt from the cache, and permission results go back to the controller.
 */
package com.ixsanex.ixsanex.view.device;

import ixsanex.app.base.AppConstant;
import ixsanex.app.base.model.tracker.NotificationData;
import ixsanex.app.base.model.tracker.NotificationType;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.device.controller.NotificationController;

import java.util.Arrays;
import java.util.List;

public class NotificationTrackerFragment extends IxsanexBaseFragmentNative
{
    public static final String TAG_LOG = "NotificationTrackerFragment";

    private RelativeLayout relativeLayoutHeader;
    private RelativeLayout relativeLayoutTitle;
    private RelativeLayout relativeLayoutMessage;
    /**
     * Container for the toggle rows; it is emptied and refilled on every refresh.
     */
    private LinearLayout linearLayoutNotificationList;
    /**
     * Snapshot of the cached notification list, reassigned on each refresh;
     * getNotificationDataByType reads it, so a refresh must run before any lookup.
     */
    private List<NotificationData> notificationDatas;
    /**
     * All NotificationType values in declaration order; the refresh loop variable has the same
     * name and hides this field inside the loop.
     */
    private List<NotificationType> notificationTypes;
    private NotificationController notificationController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView sets the layout fields that renderView uses, and initController
        // must run before any row can be tapped, because the click handlers call
        // notificationController.
        View view = inflater.inflate(R.layout.notification_tracker_fragment, container, false);
        initView(view);
        initController();
        renderView();
        return view;
    }

    private void initController() {
        // Anonymous subclass that connects the controller's UI hooks to this fragment's dialogs,
        // loading indicator and permission APIs.
        notificationController = new NotificationController(getActivity()) {


            @Override
            public void showOverlayPermission() {
                // The base behaviour runs first; after that, the overlay settings screen opens for
                // this app's package.
                super.showOverlayPermission();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity() != null && !Settings.canDrawOverlays(getActivity())) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getActivity().getPackageName()));
                        // The request code OVERLAY_PERMISSION_REQ_CODE comes back in
                        // onActivityResult. Nothing is launched when the overlay permission is
                        // already granted, or on versions before M where it does not exist.
                        startActivityForResult(intent, AppConstant.OVERLAY_PERMISSION_REQ_CODE);
                    }
                }
            }

            @Override
            public void requestPermissions(String[] permissions, int requestCode) {
                // Sends the request through the fragment so the result arrives in this fragment's
                // onRequestPermissionsResult and is forwarded back to the controller; below M
                // nothing is requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity() != null) {
                        NotificationTrackerFragment.this.requestPermissions(permissions, requestCode);
                    }
                }
            }

            @Override
            public void showLoadingIndicator()
            {
                showLoadingIndicatorActivity(getActivity());
            }

            @Override
            public void onUpdateNotificationSuccess() {
                // After a successful update the indicator is hidden and the rows are rebuilt, so
                // each toggle matches the cache again.
                super.onUpdateNotificationSuccess();
                hideLoadingIndicatorActivity(getActivity());
                refreshNotificationData();
            }

            @Override
            public void showNoNetwork()
            {
                showNoNetworkDialog(getActivity());
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String contentMessage, DialogSingleButtonListener singleButtonListener) {
                super.showErrorDialog(errorInfo, contentMessage, singleButtonListener);
                // The loading indicator is hidden 500 ms later on the main looper, while the error
                // dialog is shown at once.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicatorActivity(getActivity());
                    }
                },500);
                showSingleButtonBasicDialog(getActivity(),errorInfo,contentMessage,false,singleButtonListener);
            }

            @Override
            public void hideLoadingIndicator()
            {
                hideLoadingIndicatorActivity(getActivity());
            }
        };
    }

    /**
     * Rebuilds every row from the cache. The work is posted to the UI thread, so callers such as
     * the controller's success callback may call this from any thread.
     */
    public void refreshNotificationData()
    {
        if(getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the Runnable because the fragment can detach between
                    // posting and running.
                    if (getActivity() == null) {
                        return;
                    }
                    linearLayoutNotificationList.removeAllViews();

                    // Display names are picked by enum ordinal, so this string array must list
                    // names in the same order as NotificationType's constants.
                    List<String> notificationNames = Arrays.asList(getActivity().getResources().getStringArray(R.array.settings_list_notifications));
                    notificationTypes = Arrays.asList(NotificationType.values());
                    notificationDatas = IxsanexCache.getInstance().getNotificationDatas();
                    for ( NotificationType notificationTypes : notificationTypes)
                    {
                        // Types whose package is not installed get no row at all.
                        if(GeneralUtil.isAppInstalled(getActivity(),notificationTypes.getPackageName())) {
                            NotificationData notificationData = getNotificationDataByType(notificationTypes);
                            // Inflated with no parent, so the row's size is set by the
                            // LayoutParams passed to addView.
                            RelativeLayout relativeLayoutMenu = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.settings_item_toggle, null);

                            setRelativeLayoutMenuContent(relativeLayoutMenu,
                                    notificationTypes.getResourceDrawable(),
                                    notificationNames.get(notificationTypes.ordinal()),
                                    (notificationData != null && notificationData.getEnabled() == 1),
                                    new OnSingleClickListener() {
                                        @Override
                                        public void onSingleClick(View v) {
                                            // notificationData is the entry read when this row was
                                            // built. Turning an enabled type off goes ahead only
                                            // when checkNotification returns true; a disabled or
                                            // missing entry is always switched on.
                                            if(notificationData!= null && notificationData.getEnabled() == 1)
                                            {
                                                if(notificationController.checkNotification(notificationTypes))
                                                {
                                                    changeNotification(v, notificationData, notificationTypes);
                                                }
                                            }
                                            else
                                            {
                                                changeNotification(v,notificationData,notificationTypes);
                                            }

                                        }
                                    });

                            // Row height is 37.5 dp converted to pixels; for example, at density
                            // 2.0 this gives 75 px.
                            linearLayoutNotificationList.addView(relativeLayoutMenu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) GeneralUtil.convertDpToPixel(37.5f, getActivity())));
                        }
                    }
                }
            });

        }
    }

    /**
     * Flips the toggle on screen before the server answers, writes the new flag into the cache,
     * shows the loading indicator and sends the full cached list with the session token. On
     * success the list is redrawn.
     */
    private void changeNotification(View v,NotificationData notificationData, NotificationType notificationTypes)
    {
        // New state is the inverse of the stored one: enabled 1 gives false and stores 0, while an
        // entry that is null or has enabled 0 gives true and stores 1.
        boolean isActive = !(notificationData != null && notificationData.getEnabled() == 1);
        v.findViewById(R.id.imgToggleAlarm).setActivated(isActive);
        // The cache entry is addressed by the type's enum ordinal, not by searching the list.
        IxsanexCache.getInstance().updateNotificationToList(notificationTypes.ordinal(), isActive ? 1 : 0);
        notificationController.showLoadingIndicator();
        notificationController.doUpdateNotifications(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getNotificationDatas());
        notificationController.checkNotification(notificationTypes);
    }

    /**
     * Both title rows reuse one helper; only the top title keeps its divider. The list is built
     * last, after the static text.
     */
    private void renderView() {
        setHeaderViewContent(relativeLayoutHeader);
        setRelativeLayoutTitleContent(relativeLayoutTitle, this.getString(R.string.notifications).toUpperCase(), true);
        setRelativeLayoutTitleContent(relativeLayoutMessage, this.getString(R.string.notifications_display_message),  false);

        refreshNotificationData();
    }


    /**
     * Linear scan that returns the first entry whose type equals the argument. Entries with a null
     * type are skipped, and null is returned when nothing matches.
     */
    public NotificationData getNotificationDataByType(NotificationType notificationType) {
        for (NotificationData data : notificationDatas) {
            if (data.getNotificationType() != null)
                if (data.getNotificationType().equals(notificationType))
                    return data;
        }

        return null;
    }

    /**
     * id is a drawable resource shown in the row's icon view, which is forced visible before the
     * title and toggle are set.
     */
    private void setRelativeLayoutMenuContent(RelativeLayout relativeLayoutMenu, int id, String title, boolean isActive, OnSingleClickListener onSingleClickListener) {
        ImageView lblIcon = relativeLayoutMenu.findViewById(R.id.lblIcon);
        GeneralUtil.setImageDrawable(getActivity(), id, lblIcon);
        lblIcon.setVisibility(View.VISIBLE);

        setRelativeLayoutWithoutIcon(relativeLayoutMenu, title, isActive, onSingleClickListener);
    }

    /**
     * The click listener goes on the whole row, not only on the toggle image; the toggle shows the
     * state through its activated flag.
     */
    private void setRelativeLayoutWithoutIcon(RelativeLayout relativeLayoutMenu, String title, boolean isActive, OnSingleClickListener onSingleClickListener) {
        TextView lblAlarmTime = relativeLayoutMenu.findViewById(R.id.lblAlarmTime);
        ImageView imgToggleAlarm = relativeLayoutMenu.findViewById(R.id.imgToggleAlarm);
        relativeLayoutMenu.setOnClickListener(onSingleClickListener);
        lblAlarmTime.setText(title);
        imgToggleAlarm.setActivated(isActive);
    }

    /**
     * The header shows the upper-cased notifications title, and its left image pops this fragment
     * off the back stack.
     */
    private void setHeaderViewContent(RelativeLayout relativeLayoutHeader) {
        TextView lblHeaderTitle = (TextView) relativeLayoutHeader.findViewById(R.id.lblHeaderTitle);
        ImageView imgHeaderLeft = (ImageView) relativeLayoutHeader.findViewById(R.id.imgHeaderLeftMenu);

        lblHeaderTitle.setText(this.getString(R.string.notifications).toUpperCase());

        imgHeaderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    /**
     * The divider is hidden only when isNeedDivider is false; nothing here makes it visible again.
     */
    private void setRelativeLayoutTitleContent(RelativeLayout relativeLayoutTitle, String title, boolean isNeedDivider) {
        TextView lblItemTitle = relativeLayoutTitle.findViewById(R.id.lblItemTitle);
        if (!isNeedDivider) {
            relativeLayoutTitle.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        lblItemTitle.setText(title);
    }

    private void initView(View view) {
        relativeLayoutHeader = (RelativeLayout) view.findViewById(R.id.viewGroupHeader);
        relativeLayoutTitle = (RelativeLayout) view.findViewById(R.id.viewGroupTitle);
        relativeLayoutMessage = (RelativeLayout) view.findViewById(R.id.viewGroupMessage);
        linearLayoutNotificationList = (LinearLayout)view.findViewById(R.id.linearLayoutNotificationList);
    }

    /**
     * All permission results are passed to the controller, which decides what each request code
     * means.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        notificationController.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}
