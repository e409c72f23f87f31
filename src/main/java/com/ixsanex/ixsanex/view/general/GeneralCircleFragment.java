/*
 * Runs a full-screen progress-ring screen for several tracker tasks: a resting heart-rate reading,
 * a blood-glucose reading, a firmware update, a sleep session and a weigh-in, chosen by a
 * GeneralCircleType ordinal in the arguments. onCreateView reads the arguments, binds the views,
 * builds only the controller the mode needs as an anonymous subclass whose callbacks drive this
 * screen, wires the close button, and then setTitle lays out the ring and starts the task.
 * Progress is shown by animating one DecoView series whose index is kept in seriesIndex. That
 * series is fed by a CountDownTimer, by the sleep CustomCountDownTimer or by firmware progress
 * callbacks. The IxsanexCache appResume and busy flags are set while a reading runs and reset on
 * the exit paths, and closeFragment is the shared exit that clears them and pops the back stack.
 */
package com.ixsanex.ixsanex.view.general;

import ixsanex.app.base.model.User;
import ixsanex.app.base.model.enummodel.BgmStatus;
import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.RestHRData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.SenseUser;
import ixsanex.app.base.model.user.UserGoalsType;
import ixsanex.app.base.server.ConfigFeatureManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.DialogTwoButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.util.NotificationService;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.bgm.BGMQuestionFragment;
import com.ixsanex.ixsanex.view.bgm.MeasureBGMController;
import com.ixsanex.ixsanex.view.bgm.MeasureBGMResultFragment;
import com.ixsanex.ixsanex.view.dashboard.adapter.DashboardListAdapter;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardMainFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.SenseDashboardFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.SleepQualityFragment;
import com.ixsanex.ixsanex.view.device.DevicesFragment;
import com.ixsanex.ixsanex.view.device.MeasureHRResultFragment;
import com.ixsanex.ixsanex.view.device.WeighInController;
import com.ixsanex.ixsanex.view.device.WeighInFragment;
import com.ixsanex.ixsanex.view.device.WeighSummaryFragment;
import com.ixsanex.ixsanex.view.device.controller.DevicesController;
import com.ixsanex.ixsanex.view.device.controller.FirmwareUpdateController;
import com.ixsanex.ixsanex.view.device.controller.MeasureHRController;
import com.ixsanex.ixsanex.view.device.controller.SleepController;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.widget.CustomCountDownTimer;
import com.ixsanex.ixsanex.widget.DialogDashboardTutorialFragment;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class GeneralCircleFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = "GeneralCircleFragment";

    /**
     * Argument key holding the GeneralCircleType ordinal that handleArguments turns back into the
     * enum; Bundle.getInt returns 0 when the key is absent, which maps to PRE_HR_MEASURE.
     */
    public static final String TAG_CIRCLE_TYPE = "TAG_CIRCLE_TYPE";
    /**
     * Keys read by handleArguments; ACCOUNTID, PROFILE_USER and PROFILE_SENSEUSER are also reused
     * when the weigh-in controller opens WeighInFragment with the chosen profiles.
     */
    public static final String ACCOUNTID = "ACCOUNTID";
    public static final String PROFILE_USER = "PROFILE_USER";
    public static final String PROFILE_SENSEUSER = "PROFILE_SENSEUSER";
    /**
     * Argument keys for the parcelled reading data and user that are passed through to the BGM
     * controller's measureBGM and stopMeasureBGM calls.
     */
    public static final String TAG_BGM_DATA = "TAG_BGM_DATA";
    public static final String TAG_IXSANEX_USER = "TAG_IXSANEX_USER";

    public static final String SCAN_ALL = "SCAN_ALL";

    /**
     * Sleep-screen timer; onPause cancels and nulls it, and onResume rebuilds it through
     * startSleepTimer only when it is null, so a pause and resume never leave two timers running.
     */
    public CustomCountDownTimer customCountDownTimer;
    /**
     * Length in milliseconds of the sleep timer's next cycle: 60000 by default, shortened by
     * startSleepTimer so the first cycle ends on a whole minute, and set back to 60000 after each
     * cycle.
     */
    public long sleepMilis = 1 * 60 * 1000;

    /**
     * Screen modes. They travel as ordinals, so reordering or inserting constants changes what an
     * int already placed in arguments means. The PRE_ modes show instructions and a start button;
     * startMeasureHr and startMeasureBGM switch generalCircleType to the measuring mode, which
     * changes how the close button and closeFragment behave.
     */
    public enum GeneralCircleType {
        PRE_HR_MEASURE,
        HR_MEASURE,
        UPDATE_FIRMWARE,
        LOG_SLEEP,
        WEIGH_IN,
        PRE_BGM_MEASURE,
        BGM_MEASURE;
    }

    /**
     * Current mode, set from the arguments and changed to HR_MEASURE or BGM_MEASURE when a reading
     * starts; nearly every method branches on it, so handleArguments must set it before anything
     * else runs.
     */
    private GeneralCircleType generalCircleType;

    // default values
    private int seriesIndex = 0;

    /**
     * Ring view; its foreground series at seriesIndex is the one every DecoEvent in this class
     * moves.
     */
    private DecoView decoView;
    private TextView textViewTitle;
    private LinearLayout linearLayout;
    /**
     * Value label inside the circle, rebound each time a circle layout is inflated; heart rate,
     * sleep duration, firmware percent and the weigh-in screen all write through this one field.
     */
    private TextView heartRateLabel;
    /**
     * Value label for the BGM circle layout, bound only by startMeasureBGM and written by the BGM
     * timer.
     */
    private TextView bloodGlucoseLabel;
    /**
     * Column holding the instruction rows; showGeneralView adds to it, and the start methods clear
     * it before adding their single starting line.
     */
    private LinearLayout linearLayoutContent;
    /**
     * Container inside the ring into which each mode's circle layout is added.
     */
    private RelativeLayout relativeLayoutCircle;
    /**
     * Underlined link under the circle, shown only when showGeneralView receives a link label.
     */
    private TextView textViewBottomButton;
    private TextView btnBottom;
    /**
     * Close button; its click handler branches on generalCircleType, and the firmware controller
     * shows or hides it during the transfer.
     */
    private ImageView imageViewBack;
    /**
     * Handler and task that tap successView three seconds after a firmware update succeeds. Both
     * are created only in the UPDATE_FIRMWARE branch of setTitle, and the successView click
     * removes the task so it cannot fire after a manual close.
     */
    private Handler mSwitchActivityHandler;
    private Runnable mSwitchActivityRunnable;
    private RelativeLayout successView;

    /**
     * Only the controller matching generalCircleType is created in initController and the rest
     * stay null, so code that reaches a controller must sit behind the same mode check.
     */
    private FirmwareUpdateController firmwareUpdateController;
    private MeasureHRController measureHRController;
    private SleepController sleepController;
    private WeighInController weighInController;
    private MeasureBGMController measureBGMController;

    /**
     * Shared CountDownTimer for the HR reading, the BGM reading and the weigh-in animation;
     * cancelTimer cancels it but keeps the reference.
     */
    private CountDownTimer measureHRTimer;

    /**
     * True between onResume and onPause; closeFragment pops the back stack only while it is true,
     * except in UPDATE_FIRMWARE.
     */
    private boolean isResume;

    private String accountID;

    /**
     * Profile being weighed. It is set from PROFILE_USER, replaced in the WEIGH_IN branch of
     * setTitle by the cached scale profile for accountID, and given the new weight by
     * weighSuccess.
     */
    private User senseUser;
    /**
     * Optional data and user from the arguments, forwarded to measureBGM and stopMeasureBGM; null
     * when the key is absent.
     */
    private BGMData mBGMData;
    private IxsanexUser mIxsanexUser;

    //Profile data for sense, weigh in purposes
    private SenseUser userFromScale;
    /**
     * While false, closeWeighIn first shows the profile-updated-to-scale dialog; starting a
     * weigh-in and confirming its close both set it to true.
     */
    private boolean isUseScale;

    /**
     * Header label that shows the beta title on the BGM screens when the feature check passes and
     * is cleared otherwise.
     */
    private TextView mLblHeaderTitle;
    private AlertDialog alertDialog;

    /**
     * Feature-flag source read together with isGloTracker for the BGM header; it is created in
     * initView, so the header checks depend on initView having run.
     */
    private ConfigFeatureManager manager;

    /**
     * Set when the user confirms stopping an HR or BGM reading. The HR controller's two-button
     * error callback then closes quietly instead of offering a retry, and the BGM timer stops
     * passing percentages to the controller.
     */
    private boolean isCloseClicked = false;

    public GeneralCircleFragment() {
        // Required empty public constructor
    }

    /**
     * Order matters: handleArguments sets the mode that initController and setTitle branch on,
     * initView binds the views every later step touches, and initController must run before
     * setTitle because setTitle calls the heart-rate, firmware, weigh-in and BGM controllers
     * straight away.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.general_circle_fragment_layout, null);
        handleArguments();
        initView(view);
        initController();
        initOnClickListener();
        setTitle();
        return view;
    }

    /**
     * Builds only the controller for the current mode as an anonymous subclass whose overrides map
     * controller events onto this screen. UI work is mostly posted with runOnUiThread so it works
     * whichever thread the controller calls from, and most overrides check getActivity first so
     * events after detachment are dropped. Both heart-rate modes share one controller because
     * startMeasureHr reuses it; PRE_BGM_MEASURE and BGM_MEASURE get differently built BGM
     * controllers.
     */
    private void initController() {
        if(generalCircleType.equals(GeneralCircleType.HR_MEASURE) || generalCircleType.equals(GeneralCircleType.PRE_HR_MEASURE)) {
            measureHRController = new MeasureHRController(getActivity()) {
                @Override
                public void refreshHeartRate(int heartRate) {
                    super.refreshHeartRate(heartRate);
                    if (getActivity() != null && heartRateLabel != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IxsanexCache.getInstance().setAppResume(false);
                                IxsanexCache.getInstance().setBusy(true);

                                // The label gets the value followed by the bpm unit, for example
                                // 72 and then bpm.
                                GeneralUtil.remakeDualColorTextView(getActivity(), heartRateLabel, heartRate + " " + getString(R.string.bpm), 0.54F);
                            }
                        });
                    }
                }

                @Override
                public void showOverwriteDialog(final int currentHR, final int prevHR, final RestHRData restHRData) {
                    if (getActivity() != null) {
                        String msgContent = MessageFormat.format(getString(R.string.measure_rhr_overwrite_prompt_content), prevHR);

                        showTwoButtonBasicDialog(getActivity(), getString(R.string.measure_rhr_overwrite_prompt_top_title), currentHR + " " + getString(R.string.bpm), msgContent, getString(R.string.measure_rhr_overwrite_prompt_overwrite_button), getString(R.string.measure_rhr_overwrite_prompt_previous_button), new DialogTwoButtonListener() {
                            @Override
                            public void onBtnPositiveClick(DialogInterface dialog) {
                                Logger.info(GeneralCircleFragment.class, "Overwrite - " + currentHR);
                                measureHRController.updateAggHeartRate(currentHR, restHRData);
                            }

                            @Override
                            public void onBtnNegativeClick(DialogInterface dialog) {
                                Logger.info(GeneralCircleFragment.class, "Keep previous - " + prevHR);
                                measureHRController.showPreviousHRData();
                            }

                            @Override
                            public void onBtnPositiveClick(DialogInterface dialog, int id) {

                            }

                            @Override
                            public void onBtnPositiveClick(DialogInterface dialog, int id, int status) {

                            }
                        });
                    }
                }

                @Override
                public void showResultsScreen(RestHRData heartRateData) {
                    super.showResultsScreen(heartRateData);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GeneralCircleFragment.this.closeFragment();
                                IxsanexCache.getInstance().setAppResume(true);
                                IxsanexCache.getInstance().setBusy(false);
                                Bundle bundle = new Bundle();
                                bundle.putInt("TAG_HR_VALUE", heartRateData.getHeartRate());
                                bundle.putParcelable("TAG_RHR_DATA", heartRateData);
                                bundle.putBoolean("TAG_NEW_READING", true);
                                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new MeasureHRResultFragment(), MeasureHRResultFragment.TAG_LOG, bundle);
                            }
                        });
                    }
                }

                @Override
                public void showResultsScreen(HeartRateData heartRateData) {
                    super.showResultsScreen(heartRateData);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GeneralCircleFragment.this.closeFragment();
                                IxsanexCache.getInstance().setAppResume(true);
                                IxsanexCache.getInstance().setBusy(false);
                                Bundle bundle = new Bundle();
                                bundle.putInt("TAG_HR_VALUE", heartRateData.getHeartRate());
                                bundle.putParcelable("TAG_HR_DATA", heartRateData);
                                bundle.putBoolean("TAG_NEW_READING", true);
                                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new MeasureHRResultFragment(), MeasureHRResultFragment.TAG_LOG, bundle);
                            }
                        });

                    }
                }

                @Override
                public void showErrorDialog(ErrorInfo errorInfo, final String errorMessage) {
                    super.showErrorDialog(errorInfo, errorMessage);
                    if (getActivity() != null) {
                        IxsanexCache.getInstance().setAppResume(true);
                        IxsanexCache.getInstance().setBusy(false);
                        hideLoadingIndicatorActivity(getActivity());
                        cancelTimer();
                        showSingleButtonBasicDialog(getActivity(), errorInfo, errorMessage);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GeneralCircleFragment.this.closeFragment();
                            }
                        });
                    }
                }

                @Override
                public void showErrorDialog(final ErrorInfo errorInfo, final String positiveText, final String negativeText) {
                    super.showErrorDialog(errorInfo, positiveText, negativeText);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IxsanexCache.getInstance().setAppResume(true);
                                IxsanexCache.getInstance().setBusy(false);

                                if(isCloseClicked){
                                    isCloseClicked=false;
                                    cancelTimer();
                                    GeneralCircleFragment.this.closeFragment();
                                }else{
                                    cancelTimer();
                                    // Title and message come from errorInfo's status and message
                                    // fields, and the button labels from the controller.
                                    showTwoButtonBasicDialog(getActivity(), errorInfo.getStatus(), errorInfo.getMessage(), positiveText, negativeText, new DialogTwoButtonListener() {
                                        @Override
                                        public void onBtnPositiveClick(DialogInterface dialog) {
                                            // True reuses the ring already on screen; the previous
                                            // timer was cancelled just before the dialog opened.
                                            startMeasureHr(true);
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onBtnNegativeClick(DialogInterface dialog) {
                                            // Resolves to this controller subclass's closeFragment
                                            // override, which calls super and then posts the
                                            // fragment's closeFragment.
                                            closeFragment();
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onBtnPositiveClick(DialogInterface dialog, int id) {

                                        }

                                        @Override
                                        public void onBtnPositiveClick(DialogInterface dialog, int id, int status) {

                                        }

                                    });
                                }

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
                                IxsanexCache.getInstance().setAppResume(true);
                                IxsanexCache.getInstance().setBusy(false);
                                cancelTimer();
                                GeneralCircleFragment.this.closeFragment();
                                DialogHelper.getInstance().showBluetoothOffDialog(getActivity());
                            }
                        });
                    }
                }


                @Override
                public void onAuthenticationFailed(ErrorInfo errorInfo, String errorMessage) {
                    super.onAuthenticationFailed(errorInfo, errorMessage);
                    if (getActivity() != null) {
                        showSingleButtonBasicDialog(getActivity(), errorInfo, errorMessage);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GeneralUtil.getInstance().doLogOut(getActivity());
                            }
                        });
                    }
                }

                @Override
                public void closeFragment() {
                    super.closeFragment();
                    if (getActivity() != null) {
                        GeneralCircleFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GeneralCircleFragment.this.closeFragment();
                            }
                        });
                    }

                }

                @Override
                public void stopMeasureHRTimer() {
                    super.stopMeasureHRTimer();
                    if (getActivity() != null) {
                        cancelTimer();
                    }
                }
            };

        } else if(generalCircleType.equals(GeneralCircleType.PRE_BGM_MEASURE)) {
            // The pre-measure BGM controller only backs the Next button's network check: failure
            // hides the indicator and shows the no-network dialog, success adds
            // BGMQuestionFragment; this screen is not closed here.
            measureBGMController = new MeasureBGMController(getActivity()) {
                @Override
                public void onNetworkFailed() {
                    super.onNetworkFailed();
                    hideLoadingIndicatorActivity(getActivity());
                    showNoNetworkDialog(getActivity());
                }

                @Override
                public void onNetworkSuccess() {
                    super.onNetworkSuccess();
                    hideLoadingIndicatorActivity(getActivity());
                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new BGMQuestionFragment(), BGMQuestionFragment.TAG_LOG, false, null);
                }
            };
        } else if(generalCircleType.equals(GeneralCircleType.BGM_MEASURE)) {
            // The measuring BGM controller is built with the extra true argument. The reading runs
            // as measureBGM from startMeasureBGM, startTimer starting the 270-second timer, the
            // timer's onFinish checking the network, and onNetworkSuccess then stopping the
            // reading.
            measureBGMController = new MeasureBGMController(getActivity(), true) {
                @Override
                public void showResultsScreen(BGMData bgmData) {
                    super.showResultsScreen(bgmData);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GeneralCircleFragment.this.closeFragment();
                                IxsanexCache.getInstance().setAppResume(true);
                                IxsanexCache.getInstance().setBusy(false);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("TAG_RECEIVE_BGM_DATA_FROM_BGM_SCREEN", bgmData);
                                bundle.putBoolean("TAG_NEW_READING", true);
                                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new MeasureBGMResultFragment(), MeasureBGMResultFragment.TAG_LOG, false, bundle);
                            }
                        });
                    }
                }

                @Override
                public void onNetworkSuccess() {
                    super.onNetworkSuccess();
                    hideLoadingIndicatorActivity(getActivity());
                    measureBGMController.stopMeasureBGM(false, mIxsanexUser);
                }

                @Override
                public void onNetworkFailed() {
                    super.onNetworkFailed();
                    cancelTimer();
                    IxsanexCache.getInstance().setAppResume(true);
                    IxsanexCache.getInstance().setBusy(false);
                    showNoNetworkBGMDialog(getActivity());
                }

                @Override
                public void showOverwriteDialog(final Boolean currentBG, final Boolean prevBG) {
                    if (getActivity() != null) {
                        String outgoingMsg;
                        String incomingMsg;

                        if(prevBG)
                            outgoingMsg = MessageFormat.format(getString(R.string.measure_bg_overwrite_prompt_content), getString(R.string.normal));
                        else
                            outgoingMsg = MessageFormat.format(getString(R.string.measure_bg_overwrite_prompt_content), getString(R.string.high));

                        if(currentBG)
                            incomingMsg = getString(R.string.blood_glucose_level_normal) + "\n" + getString(R.string.normal);
                        else
                            incomingMsg = getString(R.string.blood_glucose_level_high) + "\n" + getString(R.string.high);

                        showTwoButtonBasicDialog(getActivity(),
                                getString(R.string.measure_bg_overwrite_prompt_top_title),
                                incomingMsg,
                                outgoingMsg,
                                getString(R.string.measure_rhr_overwrite_prompt_overwrite_button),
                                getString(R.string.measure_rhr_overwrite_prompt_previous_button),
                                new DialogTwoButtonListener() {
                                    @Override
                                    public void onBtnPositiveClick(DialogInterface dialog) {
                                        Logger.info(GeneralCircleFragment.class, "Overwrite - " + currentBG);
                                        measureBGMController.updateAggBGMData(currentBG ? BgmStatus.NORMAL : BgmStatus.HIGH);
                                    }

                                    @Override
                                    public void onBtnNegativeClick(DialogInterface dialog) {
                                        Logger.info(GeneralCircleFragment.class, "Keep previous - " + prevBG);
                                        measureBGMController.showPreviousBGMData();
                                    }

                                    @Override
                                    public void onBtnPositiveClick(DialogInterface dialog, int id) {
                                    }

                                    @Override
                                    public void onBtnPositiveClick(DialogInterface dialog, int id,
                                            int status) {
                                         }
                                });
                    }
                }

                @Override
                public void closeFragment() {
                    super.closeFragment();
                    if (getActivity() != null) {
                        GeneralCircleFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GeneralCircleFragment.this.closeFragment();
                            }
                        });
                    }
                }

                @Override
                public void startTimer() {
                    super.startTimer();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                measureHRTimer.start();
                            }
                        });
                    }
                }

                @Override
                public void showBluetoothOffDialog() {
                    super.showBluetoothOffDialog();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IxsanexCache.getInstance().setAppResume(true);
                                IxsanexCache.getInstance().setBusy(false);
                                GeneralCircleFragment.this.closeFragment();
                                DialogHelper.getInstance().showBluetoothOffDialog(getActivity());
                            }
                        });
                    }
                }

                @Override
                public void showErrorDialog(final ErrorInfo errorInfo, final String errorMessage) {
                    super.showErrorDialog(errorInfo, errorMessage);
                    if (getActivity() != null) {
                        IxsanexCache.getInstance().setAppResume(true);
                        IxsanexCache.getInstance().setBusy(false);
                        cancelTimer();
                        showSingleButtonBasicDialog(getActivity(), errorInfo.getStatus(), errorInfo.getMessage(), getString(R.string.ok), new DialogSingleButtonListener() {
                            @Override
                            public void onButtonClicked(DialogInterface dialog) {
                                popBackStack();

                            }
                        });
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GeneralCircleFragment.this.closeFragment();
                            }
                        });
                    }
                }
            };
        }else if(generalCircleType.equals(GeneralCircleType.UPDATE_FIRMWARE)){
            // The firmware controller feeds progress percentages straight to the ring, refreshes
            // the devices list and shows the success view on completion, and ends some failures in
            // a retry or restore prompt. It also shows and hides the close button during the
            // transfer.
            firmwareUpdateController = new FirmwareUpdateController(getActivity()) {
                @Override
                public void updateLoadingIndicator(final int progress) {
                    super.updateLoadingIndicator(progress);
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setUpdateFirmwareProgress(progress);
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
                                IxsanexCache.getInstance().setAppResume(true);
                                IxsanexCache.getInstance().setBusy(false);
                                GeneralCircleFragment.this.closeFragment();
                                DialogHelper.getInstance().showBluetoothOffDialog(getActivity());
                            }
                        });
                    }
                }

                @Override
                public void refreshDevices() {
                    super.refreshDevices();
                    if(getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Refresh devices
                                Fragment fragment = getFragmentManager().findFragmentByTag("DEVICES_FRAGMENT");
                                // instanceof also covers a missing fragment, since null is never
                                // an instance of any type.
                                if (fragment instanceof DevicesFragment)
                                    ((DevicesFragment) fragment).refreshUpdate();

                                //Show success screen
                                showSuccessView();
                            }
                        });
                    }
                }

                @Override
                public void showErrorDialog(final ErrorInfo errorInfo, final String errorMessage) {
                    super.showErrorDialog(errorInfo, errorMessage);
                    if(getActivity() != null) {
                        hideLoadingIndicatorActivity(getActivity());
                        showSingleButtonBasicDialog(getActivity(), errorInfo, errorMessage, false, new DialogSingleButtonListener() {
                            @Override
                            public void onButtonClicked(DialogInterface dialog) {
                                dialog.dismiss();
                                GeneralCircleFragment.this.closeFragment();
                            }
                        });
                    }
                }

                @Override
                public void showErrorDialogWithHTML(ErrorInfo errorInfo, String errorMessage) {
                    super.showErrorDialogWithHTML(errorInfo, errorMessage);

                    if(getActivity() != null) {
                        hideLoadingIndicatorActivity(getActivity());
                        showSingleButtonBasicDialog(getActivity(), errorInfo, errorMessage, true, new DialogSingleButtonListener() {
                            @Override
                            public void onButtonClicked(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                }

                @Override
                public void onDfuTransferFailed() {
                    //show retry
                    GeneralCircleFragment.this.showRetryPrompt();
                }

                @Override
                public void onAuthenticationFailed(ErrorInfo errorInfo, String errorMessage) {
                    super.onAuthenticationFailed(errorInfo, errorMessage);
                    if(getActivity() != null) {
                        hideLoadingIndicatorActivity(getActivity());
                        showSingleButtonBasicDialog(getActivity(), errorInfo, errorMessage, false, new DialogSingleButtonListener() {
                            @Override
                            public void onButtonClicked(DialogInterface dialog) {

                                GeneralUtil.log(DevicesFragment.class, DevicesController.TAG_LOG, "Authentication Fail at Device");
                                GeneralUtil.getInstance().doLogOut(getActivity());
                            }
                        });
                    }
                }

                @Override
                public void showCloseBtn() {
                    super.showCloseBtn();
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageViewBack.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                // INVISIBLE rather than GONE keeps the button's space in the layout while it is
                // hidden.
                @Override
                public void hideCloseBtn() {
                    super.hideCloseBtn();
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageViewBack.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }

                @Override
                public void showRestorePrompt() {
                    super.showRestorePrompt();
                    GeneralCircleFragment.this.showRestorePrompt();
                }

                @Override
                public void showRetryPrompt() {
                    super.showRetryPrompt();
                    GeneralCircleFragment.this.showRetryPrompt();
                }
            };
        } else if(generalCircleType.equals(GeneralCircleType.LOG_SLEEP)) {
            // The sleep controller ends a session: waking leads to the sleep-quality screen, a
            // session too short for a report resets to the dashboard, and a close request comes
            // back to closeFragment.
            sleepController = new SleepController(getActivity()) {

                @Override
                public void showBluetoothOffDialog() {
                    super.showBluetoothOffDialog();
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IxsanexCache.getInstance().setAppResume(true);
                                IxsanexCache.getInstance().setBusy(false);
                                DialogHelper.getInstance().showBluetoothOffDialog(getActivity());
                            }
                        });
                    }
                }

                @Override
                public void showLoadingIndicator(String msg) {
                    super.showLoadingIndicator(msg);
                    if (getActivity() != null)
                        showLoadingIndicatorActivity(getActivity(), msg);
                }

                @Override
                public void hideLoadingIndicator() {
                    super.hideLoadingIndicator();
                    if (getActivity() != null)
                        hideLoadingIndicatorActivity(getActivity());
                }

                @Override
                public void goSleepQuality() {
                    super.goSleepQuality();
                    if(getActivity() != null) {
                        cancelTimer();
                        hideLoadingIndicatorActivity(getActivity());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IxsanexCache.getInstance().setAppResume(true);
                                IxsanexCache.getInstance().setBusy(false);
                                Bundle bundle = new Bundle();
                                Calendar curr = Calendar.getInstance();
                                // The pattern is computed from the stored sleep end, not from the
                                // current time.
                                curr.setTimeInMillis(IxsanexPreferenceManager.getInstance().getStepTrackerLastSleepEnd());

                                int pattern = sleepController.getTwoDaysSleepData(curr);

                                bundle.putBoolean("FROMSLEEP", true);
                                bundle.putInt("PATTERNINDEX", pattern);
                                bundle.putLong("CURRDATE", curr.getTimeInMillis());

                                popBackStack();
                                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new SleepQualityFragment(), SleepQualityFragment.LOG_TAG, false, bundle);
                            }
                        });
                    }
                }

                @Override
                public void showErrorDialog(ErrorInfo errorInfo, String errorMessage) {
                    super.showErrorDialog(errorInfo, errorMessage);
                    if(getActivity() != null){
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingIndicatorActivity(getActivity());
                            }
                        }, 500);
                        showSingleButtonBasicDialog(getActivity(), errorInfo, errorMessage);
                    }
                }

                @Override
                public void showInSufficientDialog() {
                    super.showInSufficientDialog();
                    if(getActivity() != null) {
                        cancelTimer();
                        hideLoadingIndicatorActivity(getActivity());
                        showSingleButtonBasicDialog(getActivity(),
                                getResources().getString(R.string.dialog_sleep_quality_30mins_title),
                                getResources().getString(R.string.dialog_sleep_quality_30mins_content),
                                getResources().getString(R.string.ok),
                                new DialogSingleButtonListener() {

                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        IxsanexCache.getInstance().setAppResume(true);
                                        IxsanexCache.getInstance().setBusy(false);
                                        Fragment dashboardFrag = ((HomeMemberActivity)getActivity()).getDashboardFragment(0);
                                        if(dashboardFrag instanceof DashboardFragment && dashboardFrag.getView() != null)
                                            ((DashboardFragment)dashboardFrag).refreshCurrPageListDataFromDb();

                                        popBackStack();
                                        if (getActivity() instanceof HomeMemberActivity) {
                                            ((HomeMemberActivity) getActivity()).reloadView(false);
                                        }

                                        if (((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.Dashboard)) {
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("FROM_MANUAL", false);
                                            ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, new DashboardMainFragment(), DashboardMainFragment.TAG_LOG, bundle);
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onCloseFragment() {
                    super.onCloseFragment();

                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingIndicator();
                                IxsanexCache.getInstance().setAppResume(true);
                                IxsanexCache.getInstance().setBusy(false);
                                GeneralCircleFragment.this.closeFragment();
                            }
                        });
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    if(getActivity() != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingIndicator();
                                showSingleButtonBasicDialog(getActivity(),
                                        getString(R.string.dialog_session_expired_title),
                                        getString(R.string.dialog_session_expired_content),
                                        getString(R.string.ok),
                                        new DialogSingleButtonListener() {
                                            @Override
                                            public void onButtonClicked(DialogInterface dialog) {
                                                GeneralUtil.getInstance().doLogOut(getActivity());
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        });
                    }
                }
            };
        } else if(generalCircleType.equals(GeneralCircleType.WEIGH_IN)) {
            // The weigh-in controller reports a weight, asks for a profile choice, or reports
            // failure; the last two open WeighInFragment, with both profiles or with IS_FAILED.
            weighInController = new WeighInController(getActivity()) {
                @Override
                public void weighSuccess(final Float weight) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingIndicatorActivity(getActivity());

                                if(weight != null){
                                    senseUser.setWeight(weight);

                                    IxsanexCache.getInstance().setBusy(false);

                                    // The profile with its new weight is saved to the scale cache
                                    // before either branch runs.
                                    IxsanexCache.getInstance().saveSenseUserToScale(senseUser);
                                    // Only an IxsanexUser is stored back as the current user and
                                    // returns to the dashboard. Any other profile goes on to the
                                    // weigh summary screen.
                                    if(senseUser instanceof IxsanexUser) {
                                        IxsanexCache.getInstance().setIxsanexUser((IxsanexUser) senseUser);
                                        closeWeighIn();
                                    }
                                    else {
                                        Bundle args = new Bundle();
                                        args.putString("TAG_ACCOUNT_ID", senseUser.getAccountID());
                                        args.putParcelable("TAG_SENSE_USER", senseUser);
                                        args.putBoolean("TAG_FROM_INITIAL", false);
                                        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new WeighSummaryFragment(), WeighSummaryFragment.LOG_TAG, args);
                                    }
                                } else {
                                    closeWeighIn();
                                }
                            }
                        });
                    }
                }

                @Override
                public void showProfileScreen(final User senseUser, final SenseUser userFromScale) {
                    if(getActivity() != null) {
                        cancelTimer();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString(ACCOUNTID, senseUser.getAccountID());
                                bundle.putParcelable(PROFILE_USER, senseUser);
                                bundle.putParcelable(PROFILE_SENSEUSER, userFromScale);
                                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new WeighInFragment(), WeighInFragment.TAG_LOG, bundle);
                            }
                        });
                    }
                }

                @Override
                public void showFailScreen() {
                    cancelTimer();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                        }
                    }, 500);

                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("IS_FAILED", true);
                                bundle.putString("ACCOUNTID", accountID);
                                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new WeighInFragment(), WeighInFragment.TAG_LOG, bundle);
                            }
                        });
                    }
                }

                @Override
                public void showBluetoothOffDialog() {
                    DialogHelper.getInstance().showBluetoothOffDialog(getActivity());

                    closeWeighIn();
                }

                @Override
                public void hideLoadingIndicator() {
                    super.hideLoadingIndicator();
                    hideLoadingIndicatorActivity(getActivity());
                }

                @Override
                public void onAuthenticationFailed() {
                    if(getActivity() != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingIndicator();
                                showSingleButtonBasicDialog(getActivity(),
                                        getString(R.string.dialog_session_expired_title),
                                        getString(R.string.dialog_session_expired_content),
                                        getString(R.string.ok),
                                        new DialogSingleButtonListener() {
                                            @Override
                                            public void onButtonClicked(DialogInterface dialog) {
                                                GeneralUtil.getInstance().doLogOut(getActivity());
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        });
                    }
                }
            };
        }
    }

    /**
     * Reads the mode and optional data from the arguments. The mode is an index into
     * GeneralCircleType.values(), so a value outside 0 to 6 throws; the other keys are read only
     * when present and otherwise stay null. userFromScale is read alongside PROFILE_USER, so it is
     * null when PROFILE_SENSEUSER is missing.
     */
    private void handleArguments() {
        Bundle args = getArguments();
        if(args != null) {
            generalCircleType = GeneralCircleType.values()[getArguments().getInt(TAG_CIRCLE_TYPE)];
            if(args.containsKey(ACCOUNTID))
                accountID = args.getString(ACCOUNTID);
            if(args.containsKey(PROFILE_USER)) {
                senseUser = args.getParcelable(PROFILE_USER);
                userFromScale = args.getParcelable(PROFILE_SENSEUSER);
            }

            if(args.containsKey(TAG_BGM_DATA)){
                mBGMData = (BGMData) args.getParcelable(TAG_BGM_DATA);
            }

            if(args.containsKey(TAG_IXSANEX_USER)){
                mIxsanexUser = (IxsanexUser) args.getParcelable(TAG_IXSANEX_USER);
            }
        }
    }

    /**
     * Despite its name, sets up the whole screen for the current mode and starts its work: a
     * heart-rate or BGM reading, a firmware transfer, the sleep timer or a weigh-in. successView
     * is hidden first because only the firmware success path shows it.
     */
    public void setTitle() {
        successView.setVisibility(View.GONE);
        if(generalCircleType.equals(GeneralCircleType.HR_MEASURE)) {
            // Entering directly in HR_MEASURE skips the instruction screen, so false makes
            // startMeasureHr build the ring and circle layout itself.
            startMeasureHr(false);
        } else if(generalCircleType.equals(GeneralCircleType.PRE_HR_MEASURE)) {
            // Instruction screen: three numbered steps, a link that opens the resting-HR tutorial
            // dialog, and Next, which calls startMeasureHr(true) to reuse the ring built here.
            showGeneralView(R.string.measure_resting_hr,
                    "0 " + getString(R.string.bpm),
                    Arrays.asList(R.string.measure_hr_instruction_1,
                            R.string.measure_hr_instruction_2,
                            R.string.measure_hr_instruction_3),
                    R.color.circle_color_measure_hr,
                    getString(R.string.what_is_resting_hr),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();

                            Bundle arguments = new Bundle();
                            arguments.putInt("DASHBOARD_TYPE", UserGoalsType.HR.ordinal());

                            // The tag check keeps a repeated tap from opening a second tutorial
                            // dialog.
                            if(fm.findFragmentByTag(DialogDashboardTutorialFragment.LOG_TAG) != null) {
                                GeneralUtil.log(DashboardListAdapter.class, "MEASUREHR", "Tutorial frag exists");
                            } else {
                                DialogDashboardTutorialFragment dialogSleepFragment = DialogDashboardTutorialFragment.getInstance();
                                dialogSleepFragment.setArguments(arguments);
                                dialogSleepFragment.show(ft, DialogDashboardTutorialFragment.LOG_TAG);
                            }
                        }
                    },
                    R.layout.layout_measure_hr_inside_circle,
                    getViewTypeDrawable(generalCircleType),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startMeasureHr(true);
                        }
                    },
                    R.string.next_btn_text,
                    Arrays.asList(R.drawable.btn_width_full_red_bg_selected, R.drawable.btn_width_full_red_bg_unselected));
        } else if(generalCircleType.equals(GeneralCircleType.UPDATE_FIRMWARE)) {
            // The screen stays on for the whole transfer and the close button stays hidden until
            // the controller calls showCloseBtn; the flag is cleared in the successView click.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            imageViewBack.setVisibility(View.INVISIBLE);
            // Must exist before showSuccessView, which posts the runnable on this handler; the
            // runnable taps successView to close the screen automatically.
            mSwitchActivityHandler = new Handler();
            mSwitchActivityRunnable = new Runnable() {
                @Override
                public void run() {
                    successView.performClick();
                }
            };
            // Uses the single-instruction overload with no link and no bottom button, starting the
            // label at 0 %.
            showGeneralView(getString(R.string.firmware_update_updating).toUpperCase(),
                    "0 %",
                    R.string.firmware_update_updating_content,
                    R.color.app_color_accent, "", null, R.layout.layout_text_inside_circle, null, null, null);

            if (getActivity() != null) {
                // Before the transfer, the notification service is started with a BLE bundle whose
                // STOPBLE and ISREMOTE flags are true. From Android 8.0, startForegroundService is
                // used, which obliges the service to call startForeground soon after it starts.
                final Intent service = new Intent(getActivity(), NotificationService.class);

                Bundle args = new Bundle();
                args.putBoolean("STOPBLE", true);
                args.putBoolean("ISREMOTE", true);
                service.putExtra("BLE", args);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getActivity().startForegroundService(service);
                } else {
                    getActivity().startService(service);
                }
            }
            // The transfer starts only after the ring, label and service are in place, so progress
            // callbacks have a ring and label to write to.
            firmwareUpdateController.sendFirmwareToTracker();
        } else if(generalCircleType.equals(GeneralCircleType.LOG_SLEEP)) {
            showGeneralView(R.string.sleeping,
                            GeneralUtil.getInstance().convertDurationLbl(getActivity(), 0),
                            Arrays.asList(R.string.sleep_instruction_1,
                            R.string.sleep_instruction_2),
                            R.color.circle_color_sleep,
                            null,
                            null,
                            R.layout.layout_measure_hr_inside_circle,
                            getViewTypeDrawable(generalCircleType),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GeneralUtil.log(DashboardListAdapter.class, "Sleep", "Click im awake btn");
                                    // Whole minutes since the stored sleep start; the variable
                                    // holds seconds until the division, so 3725 seconds gives 62
                                    // minutes.
                                    Long lastSleep = IxsanexPreferenceManager.getInstance().getStepTrackerLastSleep();
                                    Calendar cal = Calendar.getInstance();
                                    int minutesSleep = (int) ((cal.getTimeInMillis() - lastSleep) / 1000);
                                    minutesSleep = minutesSleep / 60;
                                    sleepController.onWakeTracker(minutesSleep);
                                }
                            },
                            R.string.sleep_im_awake,
                            Arrays.asList(R.drawable.btn_width_full_blue_bg_selected, R.drawable.btn_width_full_blue_bg_unselected));
            startSleepTimer();
        } else if(generalCircleType.equals(GeneralCircleType.WEIGH_IN)) {

            // The profile is looked up from the cache by accountID and handed to doWeighIn before
            // the view is drawn; weighSuccess later updates this same field.
            senseUser = IxsanexCache.getInstance().getSenseUserFromScale(accountID);
            isUseScale = true;
            weighInController.doWeighIn(senseUser);

            // No value label and no bottom button: null hides the label and 0 hides the button.
            showGeneralView(R.string.weighin_title,
                            null,
                            Arrays.asList(R.string.weighin_step1_content,
                            R.string.weighin_step2_content),
                            R.color.history_chart_bg_weight,
                            null,
                            null,
                            R.layout.layout_measure_hr_inside_circle,
                            getViewTypeDrawable(generalCircleType),
                            null,
                            0,
                            null);

            //for animation purpose only
            measureHRTimer = new CountDownTimer(10 * 1000, 1000) {
                // Ten-second animation ticking each second: progress is (100/9) times (10 minus
                // whole seconds left). A tick with 10 seconds left gives 0, 9 left gives about
                // 11.1 and 1 left gives 100, filling the ring in nine steps.
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;

                    decoView.addEvent(new DecoEvent.Builder((100f/9f) * ((10f) - seconds))
                            .setIndex(seriesIndex)
                            .setDuration(1000)
                            .build());
                }

                public void onFinish() {

                }
            }.start();
        } else if(generalCircleType.equals(GeneralCircleType.PRE_BGM_MEASURE)){
            // The beta header shows only when the cached tracker is a glo tracker and the feature
            // flag allows it; otherwise the header is cleared.
            if (IxsanexCache.getInstance().isGloTracker() && manager.enableGloBeta()) {
                mLblHeaderTitle.setText(getString(R.string.title_glo_beta).toUpperCase());
                mLblHeaderTitle.setTextColor(getResources().getColor(R.color.circle_color_measure_bgm));
            }else{
                mLblHeaderTitle.setText("");
            }

            // Instruction screen for a BGM reading: the link opens the blood-glucose tutorial, and
            // Next checks the network, which the PRE_BGM_MEASURE controller answers with the
            // question screen or the no-network dialog.
            showGeneralView(R.string.measure_resting_bgm,
                    "0 " + getString(R.string.percentage_range_title),
                    Arrays.asList(R.string.measure_bgm_instruction_1,
                            R.string.measure_bgm_instruction_2),
                    R.color.circle_color_measure_hr,
                    getString(R.string.how_does_it_work),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();

                            Bundle arguments = new Bundle();
                            arguments.putInt("DASHBOARD_TYPE", UserGoalsType.BloodGlucose.ordinal());

                            if(fm.findFragmentByTag(DialogDashboardTutorialFragment.LOG_TAG) != null) {
                                GeneralUtil.log(DashboardListAdapter.class, "MEASUREBGM", "Tutorial frag exists");
                            } else {
                                DialogDashboardTutorialFragment dialogSleepFragment = DialogDashboardTutorialFragment.getInstance();
                                dialogSleepFragment.setArguments(arguments);
                                dialogSleepFragment.show(ft, DialogDashboardTutorialFragment.LOG_TAG);
                            }
                        }
                    },
                    R.layout.layout_measure_hr_inside_circle,
                    getViewTypeDrawable(generalCircleType),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            measureBGMController.checkNetwork(getContext());
                        }
                    },
                    R.string.next,
                    Arrays.asList(R.drawable.btn_width_red_bg, R.drawable.btn_width_red_bg));
        } else if(generalCircleType.equals(GeneralCircleType.BGM_MEASURE)){
            // Direct entry into BGM_MEASURE starts the reading at once, with its timer started
            // later by the controller.
            startMeasureBGM(true);
        }
    }



    /**
     * Adds two DecoView series: a background ring 15 dp wide that starts full at 100, and a
     * coloured ring 10 dp wide over the same 0 to 100 range that starts at 0. seriesIndex keeps
     * the index of the coloured one, so each later DecoEvent moves only it. Each call adds two
     * more series, which is why startMeasureHr skips it when the ring already exists.
     */
    public void createTracks(int color) {
        SeriesItem seriesBgItem = new SeriesItem.Builder(GeneralUtil.getColor(R.color.background_circle, getActivity()))
                .setRange(0, 100, 100)
                .setLineWidth(GeneralUtil.convertDpToPixel(15, getActivity()))
                .build();

        decoView.addSeries(seriesBgItem);

        SeriesItem seriesItem = new SeriesItem.Builder(GeneralUtil.getColor(color, getActivity()))
                .setRange(0, 100, 0)
                .setLineWidth(GeneralUtil.convertDpToPixel(10, getActivity()))
                .build();

        seriesIndex = decoView.addSeries(seriesItem);
    }

    /**
     * Icon for the circle layout, or null for modes without one. showGeneralView takes an int, so
     * this is passed there only for the four modes that map to a drawable.
     */
    private Integer getViewTypeDrawable(GeneralCircleType generalCircleType) {
        if(generalCircleType.equals(GeneralCircleType.PRE_HR_MEASURE))
            return R.drawable.measurehr;
        else if(generalCircleType.equals(GeneralCircleType.LOG_SLEEP))
            return R.drawable.sleeping;
        else if(generalCircleType.equals(GeneralCircleType.WEIGH_IN))
            return R.drawable.weighing;
        else if(generalCircleType.equals(GeneralCircleType.PRE_BGM_MEASURE))
            return R.drawable.bgm_measure;
        else
            return null;
    }

    /**
     * Builds an instruction screen: title, numbered instructions, the ring in ringColor, an
     * optional underlined link, the circle's inner layout with icon and value, and an optional
     * bottom button. A null textViewLabel hides the value label, a null buttomTextLabel hides the
     * link, and a btnBottomTextId of 0 hides the button.
     */
    private void showGeneralView(int title,
                                 String textViewLabel,
                                 List<Integer> instructionList,
                                 int ringColor,
                                 String buttomTextLabel,
                                 final View.OnClickListener bottomTextClickListener,
                                 int additionalInfoLayoutId,
                                 int drawableId,
                                 View.OnClickListener btnBottomClickListener,
                                 int btnBottomTextId,
                                 List<Integer> btnBottomDrawable) {
        textViewTitle.setText(title);
        linearLayoutContent.setVisibility(View.VISIBLE);
        // Instructions are numbered from 1 in list order, so three steps become 1, 2 and 3.
        int ctr = 1;

        for (Integer i : instructionList) {
            renderContentView(getActivity().getLayoutInflater(), linearLayoutContent, ctr, i);
            ctr++;
        }

        createTracks(ringColor);

        // The link text is underlined over its whole length and set in the light font.
        if (buttomTextLabel != null) {
            SpannableString content = new SpannableString(buttomTextLabel);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            textViewBottomButton.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light"));
            textViewBottomButton.setText(content);
            textViewBottomButton.setVisibility(View.VISIBLE);
            textViewBottomButton.setOnClickListener(bottomTextClickListener);
            textViewBottomButton.setTextSize(16);
        } else {
            textViewBottomButton.setVisibility(View.INVISIBLE);
        }

        // The inflated circle layout replaces linearLayout and heartRateLabel, so later label
        // updates go to this layout.
        linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(additionalInfoLayoutId, null);
        heartRateLabel = (TextView) linearLayout.findViewById(R.id.lblNumberHeartRate);

        ImageView imageViewIcon = (ImageView) linearLayout.findViewById(R.id.imageViewIcon);
        imageViewIcon.setImageDrawable(GeneralUtil.getDrawable(drawableId, getActivity()));

        if (textViewLabel != null) {
            GeneralUtil.remakeDualColorTextView(getActivity(), heartRateLabel, textViewLabel, 0.54F);
            heartRateLabel.setVisibility(View.VISIBLE);
        } else {
            heartRateLabel.setVisibility(View.GONE);
        }

        if (linearLayout != null) {
            relativeLayoutCircle.removeView(linearLayout);
        }

        relativeLayoutCircle.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // btnBottomDrawable is read only in this branch and needs at least two entries, the
        // pressed one first and the normal one second.
        if(btnBottomTextId != 0){
            btnBottom.setText(btnBottomTextId);
            btnBottom.setTextSize(20);
            btnBottom.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica"));
            btnBottom.setVisibility(View.VISIBLE);
            btnBottom.setOnClickListener(btnBottomClickListener);
            settingSelectedState(btnBottom, btnBottomDrawable);
        }else{
            btnBottom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Single-instruction variant used by the firmware screen: one unnumbered instruction, no icon,
     * and the value label is set from textViewLabel without a null check.
     */
    private void showGeneralView(String title,
                                 String textViewLabel,
                                 int instruction,
                                 int ringColor,
                                 String buttomTextLabel,
                                 final View.OnClickListener bottomTextClickListener,
                                 int additionalInfoLayoutId,
                                 View.OnClickListener btnBottomClickListener,
                                 String btnBottomTextId,
                                 List<Integer> btnBottomDrawable) {
        textViewTitle.setText(title);
        linearLayoutContent.setVisibility(View.VISIBLE);
        renderContentView(getActivity().getLayoutInflater(), linearLayoutContent, instruction);

        createTracks(ringColor);

        if (buttomTextLabel != null) {
            SpannableString content = new SpannableString(buttomTextLabel);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            textViewBottomButton.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light"));
            textViewBottomButton.setText(content);
            textViewBottomButton.setVisibility(View.VISIBLE);
            textViewBottomButton.setOnClickListener(bottomTextClickListener);
        } else {
            textViewBottomButton.setVisibility(View.INVISIBLE);
        }

        linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(additionalInfoLayoutId, null);
        heartRateLabel = (TextView) linearLayout.findViewById(R.id.lblNumberHeartRate);

        GeneralUtil.remakeDualColorTextView(getActivity(), heartRateLabel, textViewLabel, 0.54F);

        if (linearLayout != null) {
            relativeLayoutCircle.removeView(linearLayout);
        }

        relativeLayoutCircle.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        if(btnBottomTextId != null){
            btnBottom.setText(btnBottomTextId);
            btnBottom.setVisibility(View.INVISIBLE);
            btnBottom.setOnClickListener(btnBottomClickListener);
            settingSelectedState(btnBottom, btnBottomDrawable);
        }else{
            btnBottom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pressed and focused states use the first drawable and every other state the second. The
     * empty state set is added last because StateListDrawable picks the first matching entry and
     * an empty set matches any state.
     */
    public void settingSelectedState(View view, List<Integer> drawable){
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] { android.R.attr.state_pressed }, ContextCompat.getDrawable(getActivity(), drawable.get(0)));
        sld.addState(new int[] { android.R.attr.state_focused }, ContextCompat.getDrawable(getActivity(), drawable.get(0)));
        sld.addState(new int[]{}, ContextCompat.getDrawable(getActivity(), drawable.get(1)));
        view.setBackground(sld);
    }

    /**
     * Switches to HR_MEASURE and starts a five-minute reading. With isNeedToSkipToSetup false it
     * first builds the ring and circle layout, as on direct entry; with true it reuses those from
     * the instruction screen or an earlier attempt. It then replaces the instructions with the
     * starting text, resets the label to 0 bpm, hides both bottom controls, starts the timer, sets
     * the busy flags and asks the controller to measure.
     */
    private void startMeasureHr(final boolean isNeedToSkipToSetup) {
        if (getActivity() != null) {
            generalCircleType = GeneralCircleType.HR_MEASURE;
            textViewTitle.setText(R.string.reading);

            if(!isNeedToSkipToSetup) {
                createTracks(R.color.circle_color_measure_hr);


                // The HR circle layout is inflated fresh and heartRateLabel rebound to it, so
                // refreshHeartRate writes into this layout.
                linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_measure_hr_inside_circle, null);
                heartRateLabel = (TextView) linearLayout.findViewById(R.id.lblNumberHeartRate);

                if (linearLayout != null) {
                    relativeLayoutCircle.removeView(linearLayout);
                }

                relativeLayoutCircle.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }

            // Old instruction rows are removed in both cases, leaving a single starting line.
            linearLayoutContent.removeAllViews();
            renderContentView(getActivity().getLayoutInflater(), linearLayoutContent, R.string.measuring_hr_starting_instruction);
            GeneralUtil.remakeDualColorTextView(getActivity(), heartRateLabel, "0 " + getString(R.string.bpm), 0.54F);

            textViewBottomButton.setVisibility(View.GONE);
            btnBottom.setVisibility(View.GONE);

            measureHRTimer = new CountDownTimer(5 * 60 * 1000, 1000) {
                // Each tick moves the ring to (100/300) times the seconds elapsed, so 150 seconds
                // left gives 50. On ticks whose seconds left divide by 3, such as 300, 297 and
                // 294, checkManualStop is asked and false closes the screen; closeFragment here is
                // the fragment's own, since CountDownTimer declares none.
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;
                    int modulo = (int) seconds % 3;
                    if (modulo == 0) {
                        if(!measureHRController.checkManualStop(getActivity())) {
                            closeFragment();
                        }
                    }
                    decoView.addEvent(new DecoEvent.Builder((100f/300f) * ((300f) - seconds))
                            .setIndex(seriesIndex)
                            .setDuration(1000)
                            .build());
                }

                // Running the full five minutes stops the reading with false, while the confirmed
                // close passes true.
                public void onFinish() {
                    measureHRController.stopMeasureHR(false);
                }
            }.start();
            // Flags are set before measureHR so the reading is marked busy from its first
            // callback.
            IxsanexCache.getInstance().setAppResume(false);
            IxsanexCache.getInstance().setBusy(true);

            // initController creates this controller for both heart-rate modes, the only modes
            // that reach this method.
            if (measureHRController != null)
                measureHRController.measureHR();

        }
    }

    /**
     * Switches to BGM_MEASURE and prepares a 270-second reading: the header, a fresh ring, the BGM
     * circle layout at 0, a starting instruction, and a grey cancel-reading button that stays
     * hidden. The timer is only built here, and measureBGM is called with the data from the
     * arguments.
     */
    private void startMeasureBGM(boolean isNeedToSkipToSetup) {
        if (getActivity() != null) {
            generalCircleType = GeneralCircleType.BGM_MEASURE;
            textViewTitle.setText(R.string.reading);

            if (IxsanexCache.getInstance().isGloTracker() && manager.enableGloBeta()) {
                mLblHeaderTitle.setText(getString(R.string.title_glo_beta).toUpperCase());
                mLblHeaderTitle.setTextColor(getResources().getColor(R.color.circle_color_measure_bgm));
            }else{
                mLblHeaderTitle.setText("");
            }

            createTracks(R.color.circle_color_measure_hr);


            // The BGM circle layout has its own label, bound here into bloodGlucoseLabel rather
            // than heartRateLabel.
            linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_measure_bgm_inside_circle, null);
            bloodGlucoseLabel = (TextView) linearLayout.findViewById(R.id.lblNumberBGMRate);

            if (linearLayout != null) {
                relativeLayoutCircle.removeView(linearLayout);
            }

            relativeLayoutCircle.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            linearLayoutContent.removeAllViews();
            renderContentView(getActivity().getLayoutInflater(), linearLayoutContent, R.string.measuring_bgm_starting_instruction);
            GeneralUtil.remakeDualColorTextView(getActivity(), bloodGlucoseLabel, "0 " + getString(R.string.percentage_range_title), 0.54F);

            textViewBottomButton.setVisibility(View.GONE);
            textViewBottomButton.setText("");
            btnBottom.setVisibility(View.GONE);
            btnBottom.setText(R.string.cancel_reading);
            btnBottom.setBackgroundColor(getResources().getColor(R.color.soft_grey));
            btnBottom.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_green, getActivity()));

            // started later by the controller's startTimer callback
            measureHRTimer = new CountDownTimer(270 * 1000, 1000) {
                // The percentage is 100 minus the whole part of the share of time left: 200
                // seconds left is 74.07 percent left, truncated to 74, giving 26. Unless the user
                // confirmed stop, setBGMPercentage receives it and false closes the screen; the
                // label and ring update either way, the ring to (100/270) times seconds elapsed.
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;

                    float fourPercent = ((float) seconds / (float) 270) * 100f;
                    int percentage = 100-(int) fourPercent;
                    Logger.info(GeneralCircleFragment.class, "seconds: " + seconds + ", percent: " + percentage);

                    if(!isCloseClicked) {
                        if (!measureBGMController.setBGMPercentage(percentage)) {
                            closeFragment();
                        }
                    }
                        GeneralUtil.remakeDualColorBGMTextView(getActivity(), bloodGlucoseLabel, percentage + "%", 0.54F);

                    decoView.addEvent(new DecoEvent.Builder((100f/270f) * (270f - seconds))
                            .setIndex(seriesIndex)
                            .setDuration(1000)
                            .build());
                }

                // When time runs out the network is checked; onNetworkSuccess then stops the
                // reading and onNetworkFailed shows the retry dialog.
                public void onFinish() {
                    measureBGMController.checkNetwork(getContext());
                }
            };
            IxsanexCache.getInstance().setAppResume(false);
            IxsanexCache.getInstance().setBusy(true);

            if (measureBGMController != null)
                measureBGMController.measureBGM(mBGMData);
        }
    }

    /**
     * Shows the time slept so far and starts a timer that fills the ring over each minute and
     * refreshes the label as each minute ends. The first cycle is trimmed to end on a whole minute
     * since the sleep start: with 125 seconds elapsed, 125 mod 60 is 5, so the first cycle lasts
     * 55000 ms and the ring starts at 5 of 60. When the stored start is not positive, sleepMilis
     * is left as it is.
     */
    private void startSleepTimer() {
        Long lastSleep = IxsanexPreferenceManager.getInstance().getStepTrackerLastSleep();
        Calendar cal = Calendar.getInstance();
        int seconds = (int) ((cal.getTimeInMillis() - lastSleep) / 1000);
        int minutesSleep = seconds / 60;

        GeneralUtil.log(GeneralCircleFragment.class, "Sleep", "Current sleep duration: " + seconds + ", " + minutesSleep);

        GeneralUtil.remakeDualColorTextView(getActivity(), heartRateLabel, GeneralUtil.getInstance().convertDurationLbl(getActivity(), minutesSleep), 0.5F);

        if (lastSleep > 0) {
            sleepMilis = (60 - (seconds % 60)) * 1000;
        }


        customCountDownTimer = new CustomCountDownTimer(sleepMilis, 1000) {
            // At each whole minute the label is recomputed from the stored start, the ring snaps
            // back to 0 with no animation, and the same timer object is restarted for a full 60000
            // ms.
            public void onFinish() {
                if (getActivity() != null) {
                    Long lastSleep = IxsanexPreferenceManager.getInstance().getStepTrackerLastSleep();
                    Calendar cal = Calendar.getInstance();
                    int minutesSleep = (int) ((cal.getTimeInMillis() - lastSleep) / 1000);
                    minutesSleep = minutesSleep / 60;
                    GeneralUtil.remakeDualColorTextView(getActivity(), heartRateLabel, GeneralUtil.getInstance().convertDurationLbl(getActivity(), minutesSleep), 0.54F);
                }

                decoView.addEvent(new DecoEvent.Builder(0)
                        .setIndex(seriesIndex)
                        .setDuration(0)
                        .build());
                customCountDownTimer.setMillisInFuture(60 * 1000);
                sleepMilis = 60 * 1000l;
                customCountDownTimer.recreateCounter(sleepMilis, 1000);
                customCountDownTimer.start();
            }

            // The ring shows the seconds elapsed in the current minute out of 60, so 15 seconds
            // left gives 75.
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                decoView.addEvent(new DecoEvent.Builder((100f/60f) * (60f - seconds))
                        .setIndex(seriesIndex)
                        .setDuration(1000)
                        .build());
            }
        };

        customCountDownTimer.start();
    }

    /**
     * percent maps straight to the ring's 0 to 100 range with zero duration, so 40 sets the ring
     * at 40 and the label to 40 %.
     */
    private void setUpdateFirmwareProgress(int percent) {
        GeneralUtil.remakeDualColorTextView(getActivity(), heartRateLabel, percent + " " + "%", 0.54F);
        decoView.addEvent(new DecoEvent.Builder(percent)
                .setIndex(seriesIndex)
                .setDuration(0)
                .build());
    }

    /**
     * The close button confirms before stopping an active HR, sleep, weigh-in or BGM reading; the
     * firmware transfer is stopped at once, and the instruction modes close straight away.
     * successView closes the firmware screen.
     */
    private void initOnClickListener() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (generalCircleType.equals(GeneralCircleType.HR_MEASURE)) {
                    showTwoButtonBasicDialog(getActivity(), getString(R.string.dialog_measure_hr_stopped_title), getString(R.string.dialog_measure_hr_stopped_content), getString(R.string.confirm_button), getString(R.string.cancel), new DialogTwoButtonListener() {
                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog) {
                            // Setting isCloseClicked before stopMeasureHR(true) lets the
                            // controller's later two-button error callback close without offering
                            // a retry; the loading indicator stays until a callback hides it.
                            isCloseClicked = true;
                            cancelTimer();
                            showLoadingIndicatorActivity(getActivity());
                            measureHRController.stopMeasureHR(true);

                            dialog.dismiss();
                        }

                        @Override
                        public void onBtnNegativeClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog, int id) {

                        }

                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog, int id, int status) {

                        }

                    });
                } else if (generalCircleType.equals(GeneralCircleType.UPDATE_FIRMWARE)) {
                    // Stopping the transfer leads to the retry prompt, whose button refreshes the
                    // devices list and pops this screen.
                    firmwareUpdateController.stopDFUService();

                    showRetryPrompt();
                } else if (generalCircleType.equals(GeneralCircleType.LOG_SLEEP)) {
                    showTwoButtonBasicDialog(getActivity(), getString(R.string.dialog_stop_sleep_title), getString(R.string.dialog_stop_sleep_content), getString(R.string.confirm_button), getString(R.string.cancel), new DialogTwoButtonListener() {
                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog) {
                            dialog.dismiss();
                            showLoadingIndicatorActivity(getActivity());
                            // The controller ends the session; its callbacks hide the indicator
                            // and decide where the screen goes next.
                            sleepController.setTrackerAwake(-1, false);
                        }

                        @Override
                        public void onBtnNegativeClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog, int id) {

                        }

                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog, int id, int status) {

                        }

                    });
                } else if(generalCircleType.equals(GeneralCircleType.WEIGH_IN)) {
                    showTwoButtonBasicDialog(getActivity(), getString(R.string.dialog_stop_weighin_title), getString(R.string.dialog_stop_weighin_content), getString(R.string.confirm_button), getString(R.string.cancel), new DialogTwoButtonListener() {
                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog) {
                            dialog.dismiss();
                            // isUseScale true keeps the profile dialog from showing, and the
                            // screen is popped directly without going through closeWeighIn.
                            isUseScale = true;
                            cancelTimer();
                            popBackStack();
                        }

                        @Override
                        public void onBtnNegativeClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog, int id) {

                        }

                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog, int id, int status) {

                        }

                    });
                } else if(generalCircleType.equals(GeneralCircleType.BGM_MEASURE)){
                    showTwoButtonBasicDialog(getActivity(), getString(R.string.dialog_measure_bgm_cancel_title), getString(R.string.dialog_measure_bgm_stopped_content), getString(R.string.confirm_button), getString(R.string.cancel), new DialogTwoButtonListener() {
                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog) {
                            // isCloseClicked also stops the BGM timer from passing percentages,
                            // and true here versus false in onNetworkSuccess marks this as the
                            // confirmed cancel.
                            isCloseClicked=true;

                            cancelTimer();
                            dialog.dismiss();
                            measureBGMController.stopMeasureBGM(true, mIxsanexUser);
                        }

                        @Override
                        public void onBtnNegativeClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog, int id) {

                        }

                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog, int id, int status) {

                        }

                    });
                } else {
                    // PRE_HR_MEASURE and PRE_BGM_MEASURE have no reading or timer running, so they
                    // close without a prompt.
                    closeFragment();
                }
            }
        });

        successView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending auto-close is removed first so closeFragment is not run again three
                // seconds later; the keep-screen-on flag set for the update is then cleared.
                if (mSwitchActivityHandler != null) {
                    mSwitchActivityHandler.removeCallbacks(mSwitchActivityRunnable);
                }
                closeFragment();
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Firmware failure dialog; its single button dismisses and goes through closeRefreshFrag,
     * which refreshes the devices list and pops this screen once.
     */
    private void showRetryPrompt() {
        showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_firmware_update_failed_title), getString(R.string.dialog_firmware_update_failed_content), getString(R.string.retry_btn), new DialogSingleButtonListener() {
            @Override
            public void onButtonClicked(DialogInterface dialog) {
                dialog.dismiss();
                closeRefreshFrag();
            }
        });
    }

    /**
     * Restore dialog: OK marks the firmware as Updated in preferences, then replaces this flow
     * with the restore information screen.
     */
    private void showRestorePrompt() {
        showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_restore_settings_title), getString(R.string.dialog_restore_settings_content), getString(R.string.ok), new DialogSingleButtonListener() {
            @Override
            public void onButtonClicked(DialogInterface dialog) {
                IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Updated);

                showRestoreView();
            }
        });
    }

    /**
     * Marks the app idle, shows the success view and schedules the auto-tap that closes the screen
     * after 3000 ms.
     */
    private void showSuccessView() {
        IxsanexCache.getInstance().setAppResume(true);
        IxsanexCache.getInstance().setBusy(false);
        successView.setVisibility(View.VISIBLE);
        mSwitchActivityHandler.postDelayed(mSwitchActivityRunnable, 3000);
    }

    /**
     * Pops two back-stack entries, then adds GeneralLayoutInfoFragment with that fragment's own
     * UPDATE_FIRMWARE ordinal and the current tracker from the cache.
     */
    private void showRestoreView() {
        popBackStack();
        popBackStack();

        Bundle args = new Bundle();
        args.putInt("TAG_CIRCLE_TYPE", GeneralLayoutInfoFragment.GeneralInformationType.UPDATE_FIRMWARE.ordinal());
        args.putParcelable("TAG_DEVICE", IxsanexCache.getInstance().getCurrentTracker());

        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new GeneralLayoutInfoFragment(), GeneralLayoutInfoFragment.TAG_LOG, false, args);
    }

    /**
     * Shared exit: resets the flags, hides any loading indicator, cancels timers while a reading
     * is active and reloads the home activity, which must be a HomeMemberActivity for the cast.
     * UPDATE_FIRMWARE pops two entries whether or not the fragment is resumed; other modes pop one
     * only while resumed, so a close that arrives while paused leaves the back stack untouched.
     */
    private void closeFragment() {
        IxsanexCache.getInstance().setAppResume(true);
        IxsanexCache.getInstance().setBusy(false);
        hideLoadingIndicatorActivity(getActivity());
        if(generalCircleType.equals(GeneralCircleType.HR_MEASURE) || generalCircleType.equals(GeneralCircleType.BGM_MEASURE)){
            cancelTimer();
        }

        if (getActivity() != null) {
            ((HomeMemberActivity) getActivity()).reloadView(false);
        }

        if (generalCircleType.equals(GeneralCircleType.UPDATE_FIRMWARE)) {
            popBackStack();
            popBackStack();
        } else {
            if(isResume) {
                popBackStack();
            }
        }
    }

    /**
     * Resets the flags and cancels both timers but leaves the back stack and the views as they
     * are.
     */
    public void forceCloseFragment(){
        IxsanexCache.getInstance().setAppResume(true);
        IxsanexCache.getInstance().setBusy(false);
        cancelTimer();
    }

    /**
     * The sleep timer is rebuilt only when onPause has cleared it, and startSleepTimer aligns the
     * new one to the next whole minute.
     */
    @Override
    public void onResume() {
        isResume = true;
        super.onResume();

        if(generalCircleType.equals(GeneralCircleType.LOG_SLEEP)) {
            if(customCountDownTimer == null)
                startSleepTimer();
        }
    }

    /**
     * Only the sleep timer is stopped and cleared on pause; the measuring timers keep running.
     */
    @Override
    public void onPause() {
        isResume = false;
        super.onPause();

        if(customCountDownTimer != null) {
            customCountDownTimer.cancel();
            customCountDownTimer = null;
        }
    }

    /**
     * Refreshes the devices fragment found under DEVICES_FRAGMENT, if any, then pops this screen
     * once, even in UPDATE_FIRMWARE where closeFragment pops twice.
     */
    private void closeRefreshFrag() {
        Fragment fragment = getFragmentManager().findFragmentByTag("DEVICES_FRAGMENT");
        if (fragment != null)
            ((DevicesFragment) fragment).refreshDevices();

        popBackStack();
    }

    /**
     * Adds one numbered instruction row; the pattern {0,number,##} prints the counter as a plain
     * integer, so 2 prints as 2. The string is read as HTML, so resource text can carry markup.
     */
    public void renderContentView(LayoutInflater inflater, LinearLayout linearLayout, int index, int valueId) {
        RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.layout_circle_view_item, null);

        TextView textViewNumber = (TextView) itemView.findViewById(R.id.lblNumber);
        TextView textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);

        textViewNumber.setText(MessageFormat.format("{0,number,##}", index));
        textViewTitle.setText(GeneralUtil.fromHtml(getString(valueId)));

        linearLayout.addView(itemView);
    }

    /**
     * Unnumbered instruction row using a separate layout, with the same HTML handling of the
     * string.
     */
    public void renderContentView(LayoutInflater inflater, LinearLayout linearLayout, int valueId) {
        RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.layout_circle_view_item_1, null);
        TextView textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);

        textViewTitle.setText(GeneralUtil.fromHtml(getString(valueId)));

        linearLayout.addView(itemView);
    }

    /**
     * Binds the views used by every later step and creates the feature manager used by the BGM
     * header checks, so it must run before setTitle.
     */
    private void initView(View view) {
        decoView = (DecoView) view.findViewById(R.id.decoCircleView);
        textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);

        linearLayoutContent = (LinearLayout) view.findViewById(R.id.linearLayoutContent);
        imageViewBack = (ImageView) view.findViewById(R.id.closeBtn);
        relativeLayoutCircle = (RelativeLayout) view.findViewById(R.id.relativeLayoutCircle);
        textViewBottomButton = (TextView) view.findViewById(R.id.lblWhatIsRestRHR);
        btnBottom = (TextView) view.findViewById(R.id.buttonBottom);
        successView = (RelativeLayout) view.findViewById(R.id.viewGroupDevicePairingSuccess);
        mLblHeaderTitle = view.findViewById(R.id.lbl_header_title);
        manager = new ConfigFeatureManager("https://live.service.example/api");
    }

    /**
     * Finishes a weigh-in: the profile-updated dialog appears only while isUseScale is false, and
     * the screen is then popped as the branches below decide.
     */
    private void closeWeighIn() {
        if(!isUseScale)
        showSingleButtonBasicDialog(getActivity(), getString(R.string.user_profile_updated_to_scale_title), getString(R.string.user_profile_updated_to_scale_content), getString(R.string.ok), new DialogSingleButtonListener() {
            @Override
            public void onButtonClicked(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        // For an IxsanexUser the dashboard is refreshed and, if the Dashboard menu can be activated,
        // the dashboard main screen is rebuilt and FROM_WEIGHIN is broadcast. Every branch pops
        // this screen, but an IxsanexUser whose activity is missing, finishing or not a
        // HomeMemberActivity is left in place.
        if(senseUser instanceof IxsanexUser) {
            if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof HomeMemberActivity) {
                Fragment fragment = ((HomeMemberActivity) getActivity()).getDashboardFragment(1);

                if(fragment instanceof SenseDashboardFragment) {
                    if (((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.Dashboard)) {
                        // The screen is popped before the dashboard refreshes and the main
                        // dashboard replaces the content frame.
                        popBackStack();
                        ((SenseDashboardFragment) fragment).refreshDashboard();

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("FROM_MANUAL", false);
                        ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, new DashboardMainFragment(), DashboardMainFragment.TAG_LOG, bundle);
                        getActivity().sendBroadcast(new Intent("FROM_WEIGHIN"));
                    } else {
                        popBackStack();
                        ((SenseDashboardFragment) fragment).refreshDashboard();
                    }
                } else {
                    popBackStack();
                }
            }
        } else {
            popBackStack();
        }
    }

    /**
     * Cancels whichever timers exist. The references are kept, so a later start must build a new
     * timer, as startMeasureHr and startMeasureBGM do.
     */
    private void cancelTimer() {
        if (measureHRTimer != null) {
            measureHRTimer.cancel();
        }

        if (customCountDownTimer != null){
            customCountDownTimer.cancel();
        }
    }

    /**
     * Network failure at the end of a BGM reading. Retry checks the network again; Cancel opens a
     * confirmation in which confirming stops the reading and closes the screen, and declining
     * checks the network again. The loading indicator is hidden 500 ms after the dialog appears.
     */
    public void showNoNetworkBGMDialog(FragmentActivity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().showTwoButtonBasicDialog(activity, GeneralCircleFragment.this, alertDialog, activity.getString(R.string.dialog_not_online_title), activity.getString(R.string.dialog_not_online_content), activity.getString(R.string.retry_btn), activity.getString(R.string.cancel), new DialogTwoButtonListener() {
                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog) {
                            measureBGMController.checkNetwork(getContext());
                        }

                        @Override
                        public void onBtnNegativeClick(DialogInterface dialog) {
                            dialog.dismiss();

                            GeneralCircleFragment.this.showTwoButtonBasicDialog(GeneralCircleFragment.this.getActivity(), getString(R.string.dialog_measure_bgm_cancel_title), getString(R.string.dialog_measure_bgm_stopped_content), getString(R.string.confirm_button), getString(R.string.cancel), new DialogTwoButtonListener() {
                                @Override
                                public void onBtnPositiveClick(DialogInterface dialog) {
                                    measureBGMController.stopMeasureBGM(true, mIxsanexUser);
                                    // Here closeFragment is the fragment's own, since none of the
                                    // enclosing listeners declares one.
                                    closeFragment();
                                }

                                @Override
                                public void onBtnNegativeClick(DialogInterface dialog) {
                                    measureBGMController.checkNetwork(getContext());
                                }

                                @Override
                                public void onBtnPositiveClick(DialogInterface dialog, int id) {

                                }

                                @Override
                                public void onBtnPositiveClick(DialogInterface dialog, int id, int status) {

                                }

                            });
                        }

                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog, int id) {

                        }

                        @Override
                        public void onBtnPositiveClick(DialogInterface dialog, int id, int status) {

                        }
                    });
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(activity);
                        }
                    }, 500);
                }
            });
        }
    }
}
