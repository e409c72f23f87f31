/*
 * Shows a pre-update screen for a tracker device and drives the firmware update or restore for it
 * through a FirmwareUpdateController. onCreateView reads the arguments, binds the views, builds
 * the controller (only for the UPDATE_FIRMWARE type), wires the close listeners and then renders
 * the screen in setTitle, so each step depends on the one before it. The controller's overridden
 * callbacks turn update progress into loading indicators, dialogs, a follow-up circle screen or a
 * success overlay. The success overlay closes itself through a shared Handler and Runnable after a
 * delay. Closing resets the IxsanexCache busy and resume flags, refreshes the host activity and
 * the devices list, and pops the back stack.
 */
package com.ixsanex.ixsanex.view.general;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.tracker.SwiftPlusTracker;
import ixsanex.app.base.model.tracker.SwiftTracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.DialogTwoButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.NotificationService;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.device.DevicesFragment;
import com.ixsanex.ixsanex.view.device.controller.DevicesController;
import com.ixsanex.ixsanex.view.device.controller.FirmwareUpdateController;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.support.IxsanexSupportFragment;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Full-screen information fragment. The argument TAG_CIRCLE_TYPE chooses its content, and the
 * argument TAG_DEVICE supplies the device it describes.
 */
public class GeneralLayoutInfoFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = "GeneralLayoutInfoFragment";
    /**
     * Argument key whose int value is a GeneralInformationType ordinal. A missing key reads as 0,
     * which is UPDATE_FIRMWARE.
     */
    public static final String TAG_CIRCLE_TYPE = "TAG_CIRCLE_TYPE";
    /**
     * Argument key holding the IxsanexDevice as a Parcelable. setTitle uses it for the device name
     * and image.
     */
    public static final String TAG_DEVICE = "TAG_DEVICE";

    private ImageView imageView;
    private TextView textViewTitle;
    private TextView textViewContent;
    private LinearLayout linearLayoutContent;
    private ImageView imageViewBack;
    private RelativeLayout relativeLayoutCircle;
    private TextView textViewBottomButton;
    private TextView btnBottom;
    private CountDownTimer measureHRTimer;
    /**
     * Set from the arguments in handleArguments. initController and setTitle both branch on it.
     */
    private GeneralInformationType generalCircleType;
    private TextView heartRateLabel;
    private int seriesIndex;
    private LinearLayout linearLayout;
    private LinearLayout labelIcon;
    private ImageView imageViewIcon;
    private IxsanexDevice ixsanexDevice;
    private RelativeLayout successView;
    /**
     * Created in setTitle for the firmware type. showSuccessView posts mSwitchActivityRunnable on
     * it, and closeFragment removes the post so it cannot fire after the fragment is gone.
     */
    private Handler mSwitchActivityHandler;
    private Runnable mSwitchActivityRunnable;
    /**
     * Only created when generalCircleType is UPDATE_FIRMWARE. The button listeners built in
     * setTitle call processFirmwareUpdate on it.
     */
    private FirmwareUpdateController firmwareUpdateController;
    private boolean isCloseClicked;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.general_info_fragment_layout, null);
        // The order matters: arguments must be read before initController and setTitle branch on
        // generalCircleType, and initView must bind the views before the listeners and setTitle
        // touch them.
        handleArguments();
        initView(view);
        initController();
        initOnClickListener();
        setTitle();
        return view;
    }

    private void initController() {
        // Builds an anonymous controller whose overrides route each update event back into this
        // fragment's UI.
        if( generalCircleType.equals(GeneralInformationType.UPDATE_FIRMWARE) ) {
            firmwareUpdateController = new FirmwareUpdateController(getActivity()) {
                @Override
                public void showFirmwareUpdateDialog() {
                    // Each callback checks getActivity() because the controller can report after
                    // the fragment has left its activity, and the helpers it calls need that
                    // context.
                    if(GeneralLayoutInfoFragment.this.getActivity() != null) {
                        // The update only starts when the device is online, using the session
                        // token from IxsanexCache. Otherwise the no-network dialog is shown and
                        // nothing starts.
                        if (GeneralUtil.getInstance().isOnline(GeneralLayoutInfoFragment.this.getActivity())) {
                            GeneralLayoutInfoFragment.this.showLoadingIndicatorActivity(GeneralLayoutInfoFragment.this.getActivity(), GeneralLayoutInfoFragment.this.getString(R.string.connecting_to_device));
                            firmwareUpdateController.doStartFirmwareUpdate(IxsanexCache.getInstance().getSessionToken());
                        } else {
                            GeneralLayoutInfoFragment.this.showNoNetworkDialog(GeneralLayoutInfoFragment.this.getActivity());
                        }
                    }
                }

                @Override
                public void showUpdatingScreen() {
                    // After the controller's own handling, hides the loading indicator and adds a
                    // GeneralCircleFragment in the full-screen content frame. It passes that
                    // fragment's UPDATE_FIRMWARE ordinal under the same TAG_CIRCLE_TYPE key
                    // string.
                    super.showUpdatingScreen();

                    if(GeneralLayoutInfoFragment.this.getActivity() != null) {
                        GeneralLayoutInfoFragment.this.hideLoadingIndicatorActivity(GeneralLayoutInfoFragment.this.getActivity());
                        GeneralCircleFragment generalCircleFragment = new GeneralCircleFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.UPDATE_FIRMWARE.ordinal());
                        ViewUtils.addFragment(GeneralLayoutInfoFragment.this.getActivity(), R.id.frame_home_member_content_full, generalCircleFragment, GeneralCircleFragment.TAG_LOG, false, bundle);
                    }
                }

                @Override
                public void showLoadingIndicator(String details) {
                    super.showLoadingIndicator(details);

                    if(GeneralLayoutInfoFragment.this.getActivity() != null) {
                        GeneralLayoutInfoFragment.this.showLoadingIndicatorActivity(GeneralLayoutInfoFragment.this.getActivity(), details);
                    }
                }

                @Override
                public void hideLoadingIndicator() {

                    // Hides the indicator on the main looper 200 ms later rather than at once.
                    // This override does not call super.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(GeneralLayoutInfoFragment.this.getActivity() != null) {
                                GeneralLayoutInfoFragment.this.hideLoadingIndicatorActivity(GeneralLayoutInfoFragment.this.getActivity());
                            }
                        }
                    }, 200);
                }

                @Override
                public void refreshDevices() {
                    super.refreshDevices();

                    if(GeneralLayoutInfoFragment.this.getActivity() != null) {
                        // Runs on the UI thread because it touches fragments and views. It
                        // refreshes the update state of the fragment tagged DEVICES_FRAGMENT when
                        // that fragment is a DevicesFragment, then shows the success overlay,
                        // which closes this screen 3 s later.
                        GeneralLayoutInfoFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Fragment fragment = GeneralLayoutInfoFragment.this.getFragmentManager().findFragmentByTag("DEVICES_FRAGMENT");
                                if (fragment instanceof DevicesFragment) {
                                    ((DevicesFragment) fragment).refreshUpdate();
                                }
                                GeneralLayoutInfoFragment.this.showSuccessView();
                            }
                        });
                    }
                }

                @Override
                public void showBluetoothOffDialog() {

                    if(GeneralLayoutInfoFragment.this.getActivity() != null) {
                        GeneralLayoutInfoFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GeneralLayoutInfoFragment.this.hideLoadingIndicatorActivity(GeneralLayoutInfoFragment.this.getActivity());
                                // Hides the loading indicator first so the Bluetooth-off dialog is
                                // not covered by it.
                                DialogHelper.getInstance().showBluetoothOffDialog(GeneralLayoutInfoFragment.this.getActivity());
                            }
                        });
                    }
                }

                @Override
                public void showErrorDialog(ErrorInfo errorInfo, String errorMessage) {
                    super.showErrorDialog(errorInfo, errorMessage);

                    if(GeneralLayoutInfoFragment.this.getActivity() != null) {
                        GeneralLayoutInfoFragment.this.hideLoadingIndicatorActivity(GeneralLayoutInfoFragment.this.getActivity());
                        // The single-button dialog shows the error info with the message passed in
                        // by the controller.
                        GeneralLayoutInfoFragment.this.showSingleButtonBasicDialog(GeneralLayoutInfoFragment.this.getActivity(), errorInfo, errorMessage);
                    }
                }

                @Override
                public void showErrorDialogWithHTML(ErrorInfo errorInfo, String message) {
                    super.showErrorDialogWithHTML(errorInfo, message);

                    if(GeneralLayoutInfoFragment.this.getActivity() != null) {
                        GeneralLayoutInfoFragment.this.hideLoadingIndicatorActivity(GeneralLayoutInfoFragment.this.getActivity());
                        GeneralLayoutInfoFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is posted to the UI thread with flag true. Its only
                                // button just dismisses the dialog, leaving this screen open.
                                GeneralLayoutInfoFragment.this.showSingleButtonBasicDialog(GeneralLayoutInfoFragment.this.getActivity(), errorInfo, message, true, new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                    }
                }

                @Override
                public void onAuthenticationFailed(ErrorInfo errorInfo, String errorDetails) {
                    super.onAuthenticationFailed(errorInfo, errorDetails);

                    if(GeneralLayoutInfoFragment.this.getActivity() != null) {
                        GeneralLayoutInfoFragment.this.hideLoadingIndicatorActivity(GeneralLayoutInfoFragment.this.getActivity());
                        // On an authentication failure the dialog's button logs the event and logs
                        // the user out of the app, rather than only dismissing.
                        GeneralLayoutInfoFragment.this.showSingleButtonBasicDialog(GeneralLayoutInfoFragment.this.getActivity(), errorInfo, errorDetails, false, new DialogSingleButtonListener() {
                            @Override
                            public void onButtonClicked(DialogInterface dialog) {
                                GeneralUtil.log(GeneralLayoutInfoFragment.class, DevicesController.TAG_LOG, "Authentication Fail at Device");
                                GeneralUtil.getInstance().doLogOut(GeneralLayoutInfoFragment.this.getActivity());
                            }
                        });
                    }
                }

                @Override
                public void onDfuTransferFailed() {

                    // Uses the delayed hide above, so the indicator goes away about 200 ms after
                    // the transfer failure.
                    hideLoadingIndicator();

                    if(GeneralLayoutInfoFragment.this.getActivity() != null) {
                        // Ask the notification service to resume BLE
                        Intent serviceIntent = new Intent(GeneralLayoutInfoFragment.this.getActivity(), NotificationService.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("RESUMEBLE",true);
                        serviceIntent.putExtra("BLE", mBundle);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            GeneralLayoutInfoFragment.this.getActivity().startForegroundService(serviceIntent);
                        } else {
                            GeneralLayoutInfoFragment.this.getActivity().startService(serviceIntent);
                        }
                    }

                    // The activity is checked again before building the retry or support dialog,
                    // because the dialog and getString need it.
                    if (GeneralLayoutInfoFragment.this.getActivity() == null) {
                        return;
                    }
                    GeneralLayoutInfoFragment.this.showTwoButtonBasicDialog(GeneralLayoutInfoFragment.this.getActivity(),
                            GeneralLayoutInfoFragment.this.getString(R.string.dialog_failed_restore_settings_title),
                            GeneralLayoutInfoFragment.this.getString(R.string.dialog_failed_restore_settings_content),
                            GeneralLayoutInfoFragment.this.getString(R.string.retry_btn),
                            GeneralLayoutInfoFragment.this.getString(R.string.profile_about_send_diagnostic_report_btn),
                            new DialogTwoButtonListener() {
                                // Retry only logs and dismisses, leaving this screen open so the
                                // user can press the main button again. The two overloads that
                                // follow have empty bodies.
                                @Override
                                public void onBtnPositiveClick(DialogInterface dialog) {
                                    GeneralUtil.log(GeneralLayoutInfoFragment.class, DevicesController.TAG_LOG, "Fail to restore device - retry");
                                    dialog.dismiss();
                                }

                                @Override
                                public void onBtnPositiveClick(DialogInterface dialog, int which) {

                                }

                                @Override
                                public void onBtnPositiveClick(DialogInterface dialog, int which, int duration) {

                                }

                                // The support choice closes this fragment first, which pops it,
                                // and then adds the support fragment into the same full-screen
                                // frame.
                                @Override
                                public void onBtnNegativeClick(DialogInterface dialog) {
                                    GeneralUtil.log(GeneralLayoutInfoFragment.class, DevicesController.TAG_LOG, "Fail to restore device - contact support");
                                    dialog.dismiss();
                                    GeneralLayoutInfoFragment.this.closeFragment();
                                    ViewUtils.addFragment(GeneralLayoutInfoFragment.this.getActivity(), R.id.frame_home_member_content_full, new IxsanexSupportFragment(), IxsanexSupportFragment.LOG_TAG, false, null);
                                }
                            });
                }

                @Override
                public void showUpdateDevicePrompt() {
                    // After hiding the indicator, shows a prompt whose OK button dismisses it and
                    // calls refreshDevices. That detaches and reattaches this fragment, so
                    // onCreateView rebuilds the screen and re-reads the stored update status.
                    hideLoadingIndicator();
                    GeneralLayoutInfoFragment.this.showSingleButtonBasicDialog(GeneralLayoutInfoFragment.this.getActivity(),
                            GeneralLayoutInfoFragment.this.getString(R.string.dialog_proceed_update_device_title),
                            GeneralLayoutInfoFragment.this.getString(R.string.dialog_proceed_update_device_content),
                            GeneralLayoutInfoFragment.this.getString(R.string.ok),
                            new DialogSingleButtonListener() {
                                @Override
                                public void onButtonClicked(DialogInterface dialog) {
                                    dialog.dismiss();
                                    GeneralLayoutInfoFragment.this.refreshDevices();
                                }
                            });
                }
            };
        }
    }

    /**
     * The stored int is used as an index into values(). For example, 0 selects UPDATE_FIRMWARE,
     * and a value outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    private void handleArguments() {
        if( getArguments() != null ) {
            generalCircleType = GeneralInformationType.values()[getArguments().getInt(TAG_CIRCLE_TYPE)];
            ixsanexDevice = getArguments().getParcelable(TAG_DEVICE);
        }
    }

    /**
     * Hides the success overlay, then renders either the restore screen or the update screen,
     * depending on the firmware update status stored in preferences.
     */
    public void setTitle(){

        successView.setVisibility(View.GONE);
        if( generalCircleType.equals(GeneralInformationType.UPDATE_FIRMWARE) ){

            // The Handler binds to the looper of the calling thread, which is the main thread when
            // called from onCreateView. The runnable clicks successView, so the auto-close runs
            // through that view's click listener.
            mSwitchActivityHandler = new Handler();
            mSwitchActivityRunnable = new Runnable()
            {
                public void run()
                {
                    successView.performClick();
                }
            };

            // When the stored status is Updated, shows the restore screen. Its title is the
            // uppercased device name, it has no secondary link (a null label hides it), and the
            // main button calls processFirmwareUpdate again.
            if( IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() == FirmwareUpdateStatus.Updated)
            {
                showGeneralView(
                        R.layout.layout_measure_hr_inside_circle,
                        MessageFormat.format(getString(R.string.restore_device_title), ixsanexDevice.getDeviceName().toUpperCase()),
                        getString(R.string.restore_device_pre_message_part1),
                        Arrays.asList(getString(R.string.restore_device_pre_message_instructions)),
                        R.color.app_color_accent,
                        null,
                        null,
                        getString(R.string.restore_now_btn),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GeneralUtil.log(GeneralLayoutInfoFragment.class, "RestoreDevice", "Clicked restore button");
                                firmwareUpdateController.processFirmwareUpdate();
                            }
                        },
                        getDeviceDrawable(ixsanexDevice),
                        ""
                );
            } else {
                // Fills the device name into both the message and the instruction templates. The
                // title joins the uppercased name with the new version from preferences; for
                // example, "Spur" with "2.1" gives "SPUR - v2.1".
                String msg = MessageFormat.format(getString(R.string.firmware_update_pre_message_part1), ixsanexDevice.getDeviceName());
                String inst = MessageFormat.format(getString(R.string.firmware_update_pre_message_instructions), ixsanexDevice.getDeviceName());
                // The "Later" link closes the screen, and the main button starts the update. The
                // empty last argument hides the label inside the circle.
                showGeneralView(
                        R.layout.layout_measure_hr_inside_circle,
                        ixsanexDevice.getDeviceName().toUpperCase() + " - v"+IxsanexPreferenceManager.getInstance().getFirmwareUpdateNew(),
                        msg,
                        Arrays.asList(inst),
                        R.color.app_color_accent,
                        getString(R.string.later_btn),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GeneralUtil.log(GeneralLayoutInfoFragment.class, "UpdateFirmware", "Clicked later button");
                                closeFragment();
                            }
                        },
                        getString(R.string.firmware_update_update_device_now),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GeneralUtil.log(GeneralLayoutInfoFragment.class, "UpdateFirmware", "Clicked update button");
                                firmwareUpdateController.processFirmwareUpdate();

                            }
                        },
                        getDeviceDrawable(ixsanexDevice),
                        ""
                );
            }
        }
    }

    /**
     * Fills the shared layout. Parameters are: viewId, the layout inflated into the circle;
     * numberedList, the instruction rows (null hides the rows); btnTxtLabelDataType, the
     * underlined secondary link (null hides it); btnBottom, the main button; resourceImg, the
     * device image; lblNumHrLabel, which shows the icon label only when it is non-empty.
     */
    private void showGeneralView(int viewId, String titleText, String content, List<String> numberedList, int circleButtonColor, String btnTxtLabelDataType, View.OnClickListener btnTxtOnClickLis, String btnBottomLabel, View.OnClickListener btnBottomOnClickLis, Integer resourceImg, String lblNumHrLabel) {
        // Returns early when there is no activity or it is finishing, because inflation and
        // resource lookups below need it.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        textViewTitle.setText(titleText);
        textViewContent.setText(GeneralUtil.fromHtml(content));
        linearLayoutContent.setVisibility(View.VISIBLE);

        // Each string is inflated as a row and appended to linearLayoutContent. Existing rows are
        // not cleared first.
        if (numberedList != null) {
            linearLayoutContent.setVisibility(View.VISIBLE);
            for (int i = 0; i < numberedList.size(); i++) {
                renderContentView(getActivity().getLayoutInflater(), linearLayoutContent, numberedList.get(i));
            }
        } else {
            linearLayoutContent.setVisibility(View.GONE);
        }

        if (btnTxtLabelDataType == null) {
            // INVISIBLE rather than GONE keeps the link's space in the layout, so the rest of the
            // layout does not shift.
            textViewBottomButton.setVisibility(View.INVISIBLE);
        } else {
            SpannableString spanString = new SpannableString(btnTxtLabelDataType);
            // The underline spans the whole label, from index 0 to its length.
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            textViewBottomButton.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light"));
            textViewBottomButton.setText(spanString);
            textViewBottomButton.setVisibility(View.VISIBLE);
            textViewBottomButton.setOnClickListener(btnTxtOnClickLis);
        }

        // A fresh circle layout is inflated on every call, and the icon views are looked up inside
        // it.
        linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(viewId, null);
        heartRateLabel = (TextView) linearLayout.findViewById(R.id.lblNumberHeartRate);
        LinearLayout labelIcon = (LinearLayout) linearLayout.findViewById(R.id.labelIconMain);
        imageViewIcon = (ImageView) linearLayout.findViewById(R.id.imageViewIcon);

        GeneralUtil.setImageDrawable(getActivity(), resourceImg, imageViewIcon);
        // A non-empty label shows the icon label with the text "0" followed by the bpm string,
        // rendered in two colours. A null or empty label hides it with GONE.
        if (lblNumHrLabel != null && !lblNumHrLabel.equalsIgnoreCase("")) {
            labelIcon.setVisibility(View.VISIBLE);
            GeneralUtil.remakeDualColorTextView(getActivity(), heartRateLabel, Integer.toString(0) + " " + getString(R.string.bpm), 0.54f);
        } else {
            labelIcon.setVisibility(View.GONE);
        }

        if (linearLayout != null) {
            relativeLayoutCircle.removeView(linearLayout);
        }

        // The inflated layout fills the circle container in both dimensions.
        relativeLayoutCircle.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        btnBottom.setVisibility(View.VISIBLE);
        btnBottom.setText(btnBottomLabel);
        btnBottom.setOnClickListener(btnBottomOnClickLis);
    }

    /**
     * The close button and the success overlay both end in closeFragment. The overlay also hides
     * any loading indicator still showing.
     */
    private void initOnClickListener() {

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });

        successView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoadingIndicatorActivity(getActivity());
                closeFragment();
            }
        });
    }

    /**
     * Clears the busy flag, sets the resume flag and shows the overlay, then closes after 3000 ms
     * through mSwitchActivityRunnable. It needs the handler created in setTitle for the firmware
     * type.
     */
    private void showSuccessView(){
        IxsanexCache.getInstance().setAppResume(true);
        IxsanexCache.getInstance().setBusy(false);
        successView.setVisibility(View.VISIBLE);
        mSwitchActivityHandler.postDelayed(mSwitchActivityRunnable, 3000);
    }

    /**
     * Resets the same cache flags as the success path and cancels any pending auto-close so it
     * cannot click after the pop. If still attached, it reloads the HomeMemberActivity view and
     * refreshes the DEVICES_FRAGMENT list, then pops the back stack.
     */
    private void closeFragment() {
        IxsanexCache.getInstance().setAppResume(true);
        IxsanexCache.getInstance().setBusy(false);
        if (mSwitchActivityHandler != null) {
            mSwitchActivityHandler.removeCallbacks(mSwitchActivityRunnable);
        }
        if(getActivity() != null) {
            ((HomeMemberActivity)getActivity()).reloadView(false);
            Fragment fragment = getFragmentManager().findFragmentByTag("DEVICES_FRAGMENT");
            if (fragment != null) {
                ((DevicesFragment)fragment).refreshDevices();
            }
        }
        popBackStack();
    }

    /**
     * Detaching and reattaching this fragment rebuilds its view through onCreateView, which also
     * creates a new controller. commitAllowingStateLoss lets this commit even after the activity
     * state is saved.
     */
    public void refreshDevices() {
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    /**
     * Maps the tracker class to its update image and returns null for other types.
     * SwiftPlusTracker is tested before SwiftTracker, and within it product code "AX-A101",
     * compared without regard to case, uses the plain Swift image.
     */
    private Integer getDeviceDrawable(IxsanexDevice tracker) {
        if( tracker instanceof SpurTracker )
            return R.drawable.spur_deviceupdate;
        else if( tracker instanceof SwiftPlusTracker ) {
            if (tracker.getProductCode().equalsIgnoreCase("AX-A101"))
                return R.drawable.swift_deviceupdate;
            else
                return R.drawable.swiftplus_deviceupdate;
        }
        else if( tracker instanceof SwiftTracker )
            return R.drawable.swift_deviceupdate;
        else if( tracker instanceof SpurPlusTracker )
            return R.drawable.spurplus_deviceupdate;
        else if( tracker instanceof GloTracker )
            return R.drawable.glo_deviceupdate;
        else if( tracker instanceof SparkTracker )
            return R.drawable.spark_deviceupdate;
        else if( tracker instanceof SparkPlusTracker )
            return R.drawable.sparkplus_deviceupdate;
        else
            return null;
    }

    /**
     * Adds a numbered row whose content is a string resource id. The pattern "{0,number,##.}"
     * always shows the decimal separator, so position 3 is shown as "3.". The number's background
     * is removed.
     */
    public void renderContentView(LayoutInflater layoutInflater, LinearLayout contentViews, int position, int content) {

        RelativeLayout view = (RelativeLayout)layoutInflater.inflate(R.layout.layout_circle_view_item, null);
        TextView lblNumber = (TextView)view.findViewById(R.id.lblNumber);
        lblNumber.setBackground(null);
        TextView lblContent = (TextView)view.findViewById(R.id.lblContent);
        lblNumber.setText(MessageFormat.format("{0,number,##.}", position));
        lblContent.setText(content);
        contentViews.addView(view);
    }

    /**
     * Adds an unnumbered row whose text is parsed as HTML, aligned left, at 12.5 text size.
     */
    public void renderContentView(LayoutInflater layoutInflater, LinearLayout contentView, String content) {

        RelativeLayout view = (RelativeLayout)layoutInflater.inflate(R.layout.layout_circle_view_item_1, null);
        TextView lblContent = (TextView)view.findViewById(R.id.lblContent);
        lblContent.setGravity(Gravity.LEFT);
        lblContent.setTextSize(12.5f);
        lblContent.setText(GeneralUtil.fromHtml(content));
        contentView.addView(view);
    }

    /**
     * Binds the views this fragment updates. The title is bound to R.id.lblContent and the
     * secondary link to R.id.lblWhatIsRestRHR.
     */
    private void initView(View view) {
        imageView = (ImageView)view.findViewById(R.id.imageView);
        textViewTitle = (TextView)view.findViewById(R.id.lblContent);
        linearLayoutContent = (LinearLayout)view.findViewById(R.id.linearLayoutContent);
        imageViewBack = (ImageView)view.findViewById(R.id.closeBtn);
        relativeLayoutCircle = (RelativeLayout)view.findViewById(R.id.relativeLayoutCircle);
        textViewBottomButton = (TextView)view.findViewById(R.id.lblWhatIsRestRHR);
        textViewContent = (TextView)view.findViewById(R.id.textViewContent);
        btnBottom = (TextView)view.findViewById(R.id.buttonBottom);
        successView = (RelativeLayout)view.findViewById(R.id.viewGroupDevicePairingSuccess);
    }

    /**
     * The argument stores a constant's ordinal, so changing the order of the constants changes
     * which screen a stored value selects.
     */
    public enum GeneralInformationType {
        UPDATE_FIRMWARE
    }

}
