/*
 * Presents a single toggle row for automatic sleep detection, backed by the user options list
 * cached in IxsanexCache. The toggle's state is read from the list entry at
 * UserOptionsType.AutoSleep's ordinal. A tap sends a cloned copy of the whole list, with only that
 * entry flipped, to UserOptionsController.setTrackerAutoSleep. When the controller calls
 * refreshView, the list is reloaded from the cache and renderView repaints the screen. The toggle
 * therefore changes only after that round trip, never directly on the tap. Error, Bluetooth-off
 * and authentication-failure callbacks hide the loading indicator first; an authentication failure
 * also logs the user out.
 */
package com.ixsanex.ixsanex.view.device;

import ixsanex.app.base.model.user.UserOption;
import ixsanex.app.base.model.user.UserOptionsType;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.device.controller.UserOptionsController;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen with a single toggle that turns tracker auto sleep detection on or off through the user
 * options stored in IxsanexCache.
 */
public class AutoSleepFragment extends IxsanexBaseFragmentNative {
    public static final String TAG_LOG = AutoSleepFragment.class.getSimpleName();

    private RelativeLayout relativeLayoutHeader;
    private RelativeLayout relativeLayoutTitle;
    private RelativeLayout relativeLayoutAutoSleep;
    private RelativeLayout relativeLayoutMessage;

    private UserOptionsController controller;

    /**
     * Indexed by enum ordinal, so it must contain at least UserOptionsType.AutoSleep.ordinal() + 1
     * entries for renderView and the toggle handler to work.
     */
    private List<UserOption> userOptionList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // load auto sleep fragment in to container
        View view = inflater.inflate(R.layout.auto_sleep_fragment, container, false);

        // init all ui components
        initView(view);

        // init users preference
        initOptionsList();

        // initialize the controller
        initController();

        // render the views
        renderView();

        return view;
    }

    private void initOptionsList() {
        userOptionList = IxsanexCache.getInstance().getUserOptions();
    }

    private void initController() {
        controller = new UserOptionsController(getActivity()) {

            @Override
            public void refreshView() {
                super.refreshView();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread: the indicator shown by changeImageViewState
                            // is hidden, the options are re-read from the cache, and every row is
                            // rendered again from them.
                            hideLoadingIndicatorActivity(getActivity());
                            userOptionList = IxsanexCache.getInstance().getUserOptions();
                            renderView();
                        }
                    });
                }
            }

            @Override
            public void showBluetoothOffDialog() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                            DialogHelper.getInstance().showBluetoothOffDialog(getActivity());
                        }
                    });
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String errorAdditionalInfo) {
                super.showErrorDialog(errorInfo, errorAdditionalInfo);
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    // refreshView re-renders from the cache, so after a failure the toggle shows
                    // the stored state rather than the requested one. The re-render is posted,
                    // while the dialog is shown directly.
                    refreshView();
                    showSingleButtonBasicDialog(getActivity(), errorInfo, errorAdditionalInfo);
                }
            }

            @Override
            public void onAuthenticationFailed(ErrorInfo errorInfo, String errorAdditionalInfo) {
                super.onAuthenticationFailed(errorInfo, errorAdditionalInfo);
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    showSingleButtonBasicDialog(getActivity(), errorInfo, errorAdditionalInfo);
                    // The logout is queued on the UI thread right after the dialog is shown; it
                    // does not wait for the user to press the dialog's button.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // do log out
                            GeneralUtil.getInstance().doLogOut(getActivity());
                        }
                    });
                }
            }
        };
    }

    private void renderView() {
        // set header
        setHeaderViewContent(relativeLayoutHeader);

        // set title
        setRelativeLayoutTitleContent(relativeLayoutTitle,
                getString(R.string.auto_sleep).toUpperCase(),
                true);

        // set description
        setRelativeLayoutTitleContent(relativeLayoutMessage,
                getString(R.string.auto_sleep_message),
                false);

        // set auto sleep relative layout
        setRelativeLayoutWithoutIcon(relativeLayoutAutoSleep,
                getString(R.string.auto_sleep_detection),
                (userOptionList.get(UserOptionsType.AutoSleep.ordinal()).getEnabled() == 1),
                new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        changeImageViewState(relativeLayoutAutoSleep);
                    }
                });
    }

    private void changeImageViewState(RelativeLayout relativeLayout) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The indicator stays up until one of the controller callbacks hides it.
                    showLoadingIndicatorActivity(getActivity());
                    ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.imgToggleAlarm);
                    List<UserOption> selectedOptionsList = new ArrayList<>();
                    for (UserOption listItem : userOptionList) {
                        try {
                            // Each option is cloned so the cached list is left unchanged until the
                            // controller reports back. An option whose clone throws is simply left
                            // out of the copy.
                            selectedOptionsList.add((UserOption) listItem.clone());
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }

                    // The new value is the inverse of what the toggle currently shows: an
                    // activated toggle sends 0, and an inactive one sends 1.
                    selectedOptionsList.get(UserOptionsType.AutoSleep.ordinal()).setEnabled(!imageView.isActivated() ? 1 : 0);

                    controller.setTrackerAutoSleep(selectedOptionsList);
                }
            });
        }
    }

    private void setHeaderViewContent(final RelativeLayout layout) {
        TextView textViewTitle = (TextView) layout.findViewById(R.id.lblHeaderTitle);
        ImageView imageViewBack = (ImageView) layout.findViewById(R.id.btnHeaderBack);

        // The header reuses the same upper-cased auto_sleep string as the title row.
        textViewTitle.setText(getString(R.string.auto_sleep).toUpperCase());
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //go back to previous page
                popBackStack();
            }
        });
    }

    private void setRelativeLayoutWithoutIcon(final RelativeLayout layout, String title, boolean isActive, OnSingleClickListener listener) {
        TextView textViewTitle = (TextView) layout.findViewById(R.id.lblAlarmTime);
        ImageView imageView = (ImageView) layout.findViewById(R.id.imgToggleAlarm);

        // The listener is set on the whole row, so a tap anywhere on it toggles, not only a tap on
        // the icon.
        layout.setOnClickListener(listener);
        textViewTitle.setText(title);
        imageView.setActivated(isActive);
    }

    private void setRelativeLayoutTitleContent(final RelativeLayout layout, String content, boolean hasHorizontalLine) {
        TextView textViewMessage = (TextView) layout.findViewById(R.id.lblItemTitle);

        // remove line under the relative layout if parameter is false
        if (!hasHorizontalLine) {
            // The divider is only ever hidden, never shown again. This stays consistent because
            // renderView always passes the same flag for each layout.
            layout.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        textViewMessage.setText(content);
    }

    private void initView(View view) {
        // Child views are later looked up inside each container by shared ids such as
        // lblItemTitle, so those ids may repeat across the four containers without clashing.
        relativeLayoutHeader = (RelativeLayout) view.findViewById(R.id.viewGroupHeader);
        relativeLayoutTitle = (RelativeLayout) view.findViewById(R.id.viewGroupTitle);
        relativeLayoutAutoSleep = (RelativeLayout) view.findViewById(R.id.viewGroupAutoSleepDetection);
        relativeLayoutMessage = (RelativeLayout) view.findViewById(R.id.viewGroupMessage);
    }
}
