/*
 * Runs the dashboard screen: it inflates the layout, binds the views, builds a controller whose
 * callbacks update the UI, and shows a list of dashboard items for one day, read from the local
 * database. The arrow buttons and horizontal swipes move the controller's page date. For the SPUR
 * device type, any data missing for the new page is first fetched from the server and written
 * through the DAOs, and then the list is reloaded. Pull-to-refresh syncs the tracker. Prompt bars
 * report errors, midnight sync blocks and heart-rate measure hints, and hide themselves after a
 * delay. When the config feature manager enables the wallet, a second controller loads a coin
 * balance into a banner. Most callbacks post their UI work with runOnUiThread or a main-looper
 * Handler.
 */
package com.ixsanex.ixsanex.view.dashboard.fragment;

import ixsanex.app.base.dao.FilteredHRDAO;
import ixsanex.app.base.dao.HeartRateDAO;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.WorkoutData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.ConfigFeatureManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.listener.OnSwipeListener;
import com.ixsanex.ixsanex.model.DashboardItem;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.RequiredData;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.util.refreshHeader;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.cryptowallet.CryptoWalletController;
import com.ixsanex.ixsanex.view.account.cryptowallet.settings.AboutKiKiKoinFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.dashboard.adapter.DashboardListAdapter;
import com.ixsanex.ixsanex.view.dashboard.controller.DashboardFragmentController;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.widget.DividerItemDecoration;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;
import com.google.gson.Gson;
import com.liaoinstan.springview.widget.SpringView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.List;

/**
 * Several callbacks and listeners cast getActivity() to HomeMemberActivity, so this fragment must
 * only be attached to that activity type, or those casts throw ClassCastException.
 */
public class DashboardFragment extends IxsanexBaseFragmentNative {

    public static final String LOG_TAG = DashboardFragment.class.getSimpleName();

    private TextView mLblDate;
    private TextView mlblErrorTitile;
    private ImageButton mBtnDateLeftArrow;
    private ImageButton mBtnDateRightArrow;
    /**
     * Replaced with a new list from the controller on each reload, and then handed to the adapter,
     * so the adapter and this field point to the same list after every refresh.
     */
    List<DashboardItem> mDashboardItemList;
    private DashboardListAdapter mDashboardListAdapter;
    int mItemCount = 6;
    private RecyclerViewEmptySupport mDashboardList;
    private ViewGroup mViewGroupDashboardList;
    private ViewGroup errorPrompt;
    private ViewGroup errorPromptMidnightBlock;
    private ImageView mBtnGoSense;
    private TextView mLblHeaderTitle;
    private TextView mLblLastSyncTime;

    private LinearLayoutManager mLayoutManager;
    private Handler mHandler;
    /**
     * Rebuilt by initController on every onResume. The reload methods therefore pass the current
     * instance to the adapter each time, so item actions reach the live controller.
     */
    private DashboardFragmentController controller;
    private CryptoWalletController walletController;
    private IxsanexUser ixsanexUser;
    private ConfigFeatureManager manager;
    private RelativeLayout mBtnSleep;
    private RelativeLayout mBtnSync;
    /**
     * One shared instance, created in renderViewData, is posted with a delay by showErrorPrompt
     * and showMeasurePrompt to hide the errorPrompt bar. It must exist before any prompt is shown.
     */
    HidePromptRunnable hidePromptRunnable;
    private List<DashboardItem> mPopulatedDashboardItemList;
    /**
     * Set in onPause and cleared in onResume. While it is true, the list reload methods leave the
     * loading indicator alone.
     */
    private boolean isPaused = false;
    private SpringView springView;
    private ImageView mBtnMeasureHRArrow;

    private ViewGroup viewKikikoinBanner;
    private RelativeLayout kiki_dashboard_banner;
    private RelativeLayout kiki_dashboard_amount;
    private TextView lbl_kiki_amount;
    private TextView lbl_kiki_backup_status;
    private View kiki_divider;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateAndroidSecurityProvider(getActivity());
    }

    @Override
    @Nullable
    // inflate the fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment has no UI, so no view is bound and neither controller is
        // built. Later methods guard only some of their view fields against null.
        if (container == null) {
            return null;
        }
        View view =
                inflater.inflate(R.layout.dashboard_fragment, container, false);

        initializedViewComponent(view);
        return view;
    }

    /**
     * The order matters. initView binds views and creates the config manager that the next two
     * steps read. initController must come before renderViewData, which calls
     * controller.changeToTodayPageDate and may call walletController.getCoinBalance. The listeners
     * come last because they reference both views and walletController.
     */
    private void initializedViewComponent(View view) {
        // Read from the cache once per view creation. It may be null, and renderViewData and
        // initListeners check it before use.
        ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();

        initView(view);
        initController();
        renderViewData(view);

        initListeners();
    }

    private void initController() {
        // Anonymous subclass that turns controller events into UI changes. Most overrides call
        // super first, then touch views only while the fragment is still attached (getActivity()
        // not null).
        controller = new DashboardFragmentController(getActivity()) {
            @Override
            public void onNetworkFailed() {
                super.onNetworkFailed();

                // On network failure the spinner is dismissed before the dialog appears, so the
                // dialog is not left behind an indicator that never closes.
                hideLoadingIndicatorActivity(getActivity());
                showNoNetworkDialog(getActivity());
            }

            @Override
            public void onRetrieveRequiredDataSuccess(GeneralResponse generalResponse) {
                super.onRetrieveRequiredDataSuccess(generalResponse);

                // The response can arrive after the fragment has been detached; in that case
                // nothing is logged, stored or shown.
                if (getActivity() != null) {
                    Gson gson = new Gson();
                    // The whole response is serialized to JSON only so it can be written to the
                    // info log.
                    String json = gson.toJson(generalResponse);
                    Logger.info(DashboardFragment.class, "onRetrieveRequiredDataSuccess: " + json);
                    hideLoadingIndicatorActivity(getActivity());
                    switch (generalResponse.getStatus().getCode()) {
                        case CommonConstants.RESPONSE_CODE_SUCCESS: // success
                            List<WorkoutData> workoutDataList = generalResponse.getWorkoutDataList();
                            // Each list is written only when it is non-null and non-empty, so an
                            // empty success response changes nothing in the database but still
                            // triggers the reload below.
                            if (workoutDataList != null && workoutDataList.size() > 0) {
                                workoutDAO.insertMultipleWorkoutData(workoutDataList, true);
                            }

                            List<HeartRateData> heartRateDatas = generalResponse.getHeartRateDataList();
                            if(heartRateDatas != null && heartRateDatas.size() > 0)
                                new HeartRateDAO().insertMultipleHeartRateData(generalResponse.getHeartRateDataList(), true);

                            if(generalResponse.getFilteredHRs() != null && generalResponse.getFilteredHRs().size() > 0){
                                new FilteredHRDAO().insertMultipleHeartRateData(generalResponse.getFilteredHRs(), 1);
                            }

                            // The reload runs after the DAO inserts above, so
                            // getDbDashboardItemList sees the newly stored rows. It is posted to
                            // the UI thread because it updates the adapter and labels.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshSomePageListDataFromDb();
                                }
                            });
                            break;

                        // With no more data on the server, nothing is stored, but the page is
                        // still reloaded from whatever the database already holds.
                        case CommonConstants.RESPONSE_CODE_NO_MORE_DATA: // no data
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshSomePageListDataFromDb();
                                }
                            });
                            break;

                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE: // session expired
                            // For an expired session, the dialog is posted to the main looper. Its
                            // OK button logs the user out through GeneralUtil before it dismisses
                            // the dialog.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_session_expired_title), getString(R.string.dialog_session_expired_content), getString(R.string.ok), new DialogSingleButtonListener() {
                                        @Override
                                        public void onButtonClicked(DialogInterface dialog) {
                                            GeneralUtil.getInstance().doLogOut(getActivity());
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            });
                            break;

                        default:
                            // Any other status code shows a generic request-failed dialog with an
                            // OK button and a null listener. Unlike the other branches, it is
                            // shown directly rather than posted.
                            showSingleButtonBasicDialog(getActivity(), new ErrorInfo(activity.getString(R.string.dialog_server_request_failed_title),
                                            activity.getString(R.string.dialog_server_request_failed_content)),
                                    activity.getString(R.string.ok), false, null);
                            break;
                    }
                }
            }


            @Override
            public void showMidNightBlockPrompt() {
                // A sync that runs into the midnight block hides the spinner and shows the timed
                // red midnight prompt on the UI thread.
                super.showMidNightBlockPrompt();

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                            showMidNightBlockErrorPrompt();
                        }
                    });
                }
            }

            @Override
            public void onRetrieveRequiredDataFailed(ErrorInfo errorInfo, String alertMessageType) {
                // This override only hides the loading indicator; no prompt or dialog is shown
                // here.
                super.onRetrieveRequiredDataFailed(errorInfo, alertMessageType);

                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                }
            }

            @Override
            public void disableRightArrow() {
                // Deactivating the right arrow matters beyond its look: changeToTomorrowPageDate
                // moves the date only while that arrow is activated, so this stops forward
                // navigation.
                super.disableRightArrow();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBtnDateRightArrow.setActivated(false);
                        }
                    });
                }
            }

            @Override
            public void showErrorOverlay(final String errorMsg) {
                // Does not call super. It hides the spinner and shows errorMsg in the red prompt,
                // which hides itself after 5 seconds.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                            showErrorPrompt(errorMsg);
                        }
                    });
                }
            }

            @Override
            public void refreshDashboard() {
                // After a finished sync, the page jumps back to today, reloads from the database,
                // and the host activity pushes all data to the server.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                            changeToTodayPageDate();
                            ((HomeMemberActivity) getActivity()).syncAllDataToServer();
                        }
                    });
                }
            }

            @Override
            public void showBluetoothOff() {
                // Besides the Bluetooth dialog, this ends the SpringView refresh started by
                // freshListener, which is otherwise left open when a sync cannot start.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                            DialogHelper.getInstance().showBluetoothOffDialog(getActivity());
                            if(springView != null)
                                springView.onFinishFreshAndLoad();
                        }
                    });
                }
            }

            @Override
            public void showMeasureHR(final String message, final Boolean autoClear) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMeasurePrompt(message, autoClear);
                        }
                    });
                }
            }

            @Override
            public void hideMeasureHR() {
                // errorPrompt is shared by error and measure messages, so hiding the measure hint
                // also hides any error text that is showing in the same bar.
                super.hideMeasureHR();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideErrorPrompt();
                        }
                    });
                }
            }
        };

        // The wallet controller is built only when the feature flag is on. Its banner is shown or
        // hidden to match, and its SDK is initialized before any balance request.
        if (manager.enableKIKWallet()) {
            walletController = new CryptoWalletController(getActivity()) {
                @Override
                public void refreshBalance( final BigDecimal bigDecimal) {
                    super.refreshBalance(bigDecimal);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String a = String.valueOf(bigDecimal);
                                Logger.info(DashboardFragment.class, "refresh balance: " + a);
                                if (getActivity() != null) {
                                    if (bigDecimal == null) {
                                        lbl_kiki_amount.setText(getActivity().getString(R.string.txt_kiki_noLink));
                                        lbl_kiki_amount.setTextColor(getResources().getColor(R.color.all_day_hr_y_axis_color));
                                        lbl_kiki_backup_status.setVisibility(View.GONE);
                                    } else {
                                        // Rounded half-even to whole coins. For example, 12.5
                                        // becomes 12, 13.5 becomes 14, and 12.51 becomes 13.
                                        // intValueExact throws ArithmeticException if the rounded
                                        // value is outside the int range.
                                        int kiki_round = bigDecimal.setScale(0, RoundingMode.HALF_EVEN).intValueExact();

                                        lbl_kiki_amount.setText(MessageFormat.format(getActivity().getString(R.string.txt_kiki_amount), Integer.toString(kiki_round)));
                                        lbl_kiki_amount.setTextColor(getResources().getColor(R.color.profile_lbl_general));
                                        // With no stored backup date, the amount row is given a
                                        // height of 74dp so that the backup-status label fits
                                        // below the amount.
                                        if (IxsanexPreferenceManager.getInstance().getLastBackupDate() == null || TextUtils.isEmpty(IxsanexPreferenceManager.getInstance().getLastBackupDate())) {
                                            //set new height
                                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) kiki_dashboard_amount.getLayoutParams();
                                            layoutParams.height = (int) GeneralUtil.convertDpToPixel(74, getActivity());
                                            kiki_dashboard_amount.setLayoutParams(layoutParams);
                                            lbl_kiki_backup_status.setVisibility(View.VISIBLE);
                                        } else {
                                            lbl_kiki_backup_status.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void refreshWallet() {
                    // A wallet refresh simply asks for the coin balance again; the result is
                    // delivered through refreshBalance above.
                    super.refreshWallet();
                    walletController.getCoinBalance();
                }
            };

            walletController.initWalletSDK();

            viewKikikoinBanner.setVisibility(View.VISIBLE);
        } else {
            viewKikikoinBanner.setVisibility(View.GONE);
        }
    }

    private void renderViewData(View view) {
        mLblHeaderTitle.setText(getString(R.string.dashboard));
        mLblHeaderTitle.setAllCaps(true);

        // Without a stored wallet address, the link banner is shown in place of the amount. With
        // an address, the balance is requested and the amount row and divider are shown. This
        // depends on walletController having been built in initController.
        if (manager.enableKIKWallet()) {
            if (IxsanexPreferenceManager.getInstance().getWalletAddress() == null || TextUtils.isEmpty(IxsanexPreferenceManager.getInstance().getWalletAddress())) {
                kiki_dashboard_banner.setVisibility(View.VISIBLE);
                kiki_dashboard_amount.setVisibility(View.GONE);
                kiki_divider.setVisibility(View.GONE);
            } else {
                walletController.getCoinBalance();
                kiki_dashboard_banner.setVisibility(View.GONE);
                kiki_dashboard_amount.setVisibility(View.VISIBLE);
                kiki_divider.setVisibility(View.VISIBLE);
            }
        }

        // INVISIBLE rather than GONE keeps the button's space in the header. initListeners
        // attaches its click handler only under this same condition.
        if (ixsanexUser != null) {
            if(ixsanexUser.isHadScale() || ixsanexUser.hasScale())
                mBtnGoSense.setVisibility(View.VISIBLE);
            else
                mBtnGoSense.setVisibility(View.INVISIBLE);
        }

        // Each render resets the controller to today's page. The right arrow is deactivated to
        // match, as it is in changeToTodayPageDate.
        String date = controller.changeToTodayPageDate();
        mLblDate.setText(date);

        mBtnDateRightArrow.setActivated(false);

        if (IxsanexCache.getInstance().getCurrentTracker() != null) {
            if (IxsanexCache.getInstance().getCurrentTracker().getLastSyncDate() != null) {
                String lastSyncTime = GeneralUtil.validateDashboardLastSyncDate(IxsanexCache.getInstance().
                        getCurrentTracker().getLastSyncDate(), getActivity());
                mLblLastSyncTime.setText(lastSyncTime);
            }
        }

        // A smaller 12.5dp size is used for the last-sync label only when GeneralUtil reports a
        // Chinese locale.
        if(GeneralUtil.isChineseLocale())
            mLblLastSyncTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.5f);

        // Created before the list is set up and before the no-device prompt below, which posts
        // this runnable.
        hidePromptRunnable = new HidePromptRunnable();

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDashboardList.setLayoutManager(mLayoutManager);
        // The layout's emptyView is handed to the custom list, which is given it for when there
        // are no items.
        mDashboardList.setEmptyView(view.findViewById(R.id.emptyView));
        mDashboardList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.dashboard_list_divider));
        mDashboardList.setItemAnimator(new DefaultItemAnimator());

        // Pull-to-refresh uses the FOLLOW type with a custom header; freshListener decides what a
        // pull does.
        refreshHeader refreshHeader = new refreshHeader(getActivity(), true);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(refreshHeader);
        springView.setListener(freshListener);


        // The first list comes from the database for the controller's page date, which was just
        // set to today.
        mDashboardItemList = controller.getDbDashboardItemList();
        mDashboardListAdapter = new DashboardListAdapter(getActivity(), mDashboardItemList, controller);
        mDashboardListAdapter.hasStableIds();
        mDashboardList.setAdapter(mDashboardListAdapter);
        mDashboardList.setHasFixedSize(false);
        GeneralUtil.log(DashboardFragment.class, LOG_TAG, "OnCreate set dashboardAdapter");

        // After the list load, whose measure-HR check hides the prompt bar for trackers other
        // than Spur. The prompt is skipped when no user is cached.
        if (ixsanexUser != null && !ixsanexUser.hasTrackers()) {
            showErrorPrompt(getString(R.string.no_devices_title));
        }
    }

    private void initListeners() {

        // The local copy shadows the field; the click handler below runs only when the user had or
        // has a scale.
        IxsanexUser ixsanexUser = this.ixsanexUser;
        if(ixsanexUser != null && (ixsanexUser.isHadScale() || ixsanexUser.hasScale())) {
            mBtnGoSense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is ignored once the fragment is detached; otherwise the host
                    // activity switches its dashboard.
                    if (getActivity() != null)
                        ((HomeMemberActivity) getActivity()).switchDashboard(1);
                }
            });
        }

        mBtnDateLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToYesterdayPageDate();
            }
        });

        mBtnDateRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToTomorrowPageDate();
            }
        });

        mBtnMeasureHRArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                directToGeneralCircleFragment();
            }
        });


        // Horizontal swipes over the list mirror the arrows: right-to-left goes to the next day
        // and left-to-right to the previous day.
        final OnSwipeListener mSwipeListener = new OnSwipeListener(getActivity()) {
            @Override
            public void onSwipeRightToLeft() {
                GeneralUtil.log(DashboardFragment.class, LOG_TAG, "swipe to next date");
                changeToTomorrowPageDate();
            }

            @Override
            public void onSwipeLeftToRight() {
                GeneralUtil.log(DashboardFragment.class, LOG_TAG, "swipe to prev date");
                changeToYesterdayPageDate();
            }
        };

        // Every intercepted touch is fed to the swipe detector. Returning false never claims the
        // gesture, so the list still scrolls and its items still get taps.
        mDashboardList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                mSwipeListener.onTouch(rv, e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // Opening the wallet info screen also requests a balance and swaps the banner for the
        // amount row. This relies on walletController being non-null, as it is only when the
        // wallet feature is enabled.
        kiki_dashboard_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walletController.getCoinBalance();

                kiki_dashboard_banner.setVisibility(View.GONE);
                kiki_dashboard_amount.setVisibility(View.VISIBLE);

                Bundle data = new Bundle();
                data.putString("page", "Dashboard");
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,
                        new AboutKiKiKoinFragment(), AboutKiKiKoinFragment.TAG_LOG, false, data);
            }
        });

        kiki_dashboard_amount.setOnClickListener(new View.OnClickListener() {
            // The annotation limits the handler to API 21 and above for lint.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // The profile screen opens only if the activity is still attached and switching to
                // the Account menu succeeds. The bundle asks ProfileFragment to redirect to the
                // wallet.
                if (getActivity() != null
                        && ((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.Account)) {
                    ProfileFragment profileFragment = new ProfileFragment();
                    Bundle data = new Bundle();
                    data.putBoolean("IXSANEX_CURRENT_USER", true);
                    data.putBoolean("NEED_REDIRECT_TO_WALLET", true);
                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content,
                            profileFragment, "PROFILE_FRAGMENT", data);
                }
            }
        });
    }

    /**
     * Binds every view field. The left arrow starts activated, and no code in this class
     * deactivates it.
     */
    private void initView(View view) {
        mLblDate = (TextView) view.findViewById(R.id.lblDate);
        mBtnDateLeftArrow = (ImageButton) view.findViewById(R.id.btnDateLeftArrow);
        mBtnDateLeftArrow.setActivated(true);
        mBtnDateRightArrow = (ImageButton) view.findViewById(R.id.btnDateRightArrow);
        errorPrompt = (ViewGroup) view.findViewById(R.id.errorPrompt);
        errorPromptMidnightBlock = (ViewGroup) view.findViewById(R.id.error_prompt_block_syncing_midnight);
        mlblErrorTitile = (TextView) view.findViewById(R.id.lblErrorTitle);
        mLblLastSyncTime = (TextView) view.findViewById(R.id.lblLastSyncTime);
        mDashboardList = (RecyclerViewEmptySupport) view.findViewById(R.id.dashboardItemList);
        springView = (SpringView) view.findViewById(R.id.springview);
        mViewGroupDashboardList = (ViewGroup) view.findViewById(R.id.viewGroupDashboardList);
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
        mBtnGoSense = (ImageView) view.findViewById(R.id.btnGoSense);
        mBtnMeasureHRArrow = (ImageView) view.findViewById(R.id.measurebtn);

        viewKikikoinBanner = (ViewGroup) view.findViewById(R.id.viewKikikoinBanner);
        // The wallet rows and labels are looked up inside the banner group, not the whole fragment
        // view.
        kiki_dashboard_banner = (RelativeLayout) viewKikikoinBanner.findViewById(R.id.kiki_dashboard_banner);
        kiki_dashboard_amount = (RelativeLayout) viewKikikoinBanner.findViewById(R.id.kiki_dashboard_amount);
        lbl_kiki_amount = (TextView) kiki_dashboard_amount.findViewById(R.id.lbl_kiki_amount);
        lbl_kiki_backup_status = (TextView) kiki_dashboard_amount.findViewById(R.id.lbl_kiki_backup_status);
        kiki_divider = viewKikikoinBanner.findViewById(R.id.divider3);

        // The manager is created here because initController and renderViewData both read its
        // enableKIKWallet flag right after initView.
        manager = new ConfigFeatureManager("https://api.example/api");
    }


    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onResume() {
        // A new controller, and a new wallet controller if the feature is on, is built on every
        // resume. The adapter is handed the new controller at the next reload.
        initController();

        isPaused = false;

        super.onResume();
    }

    @Override
    public void onPause() {
        isPaused = true;

        super.onPause();
    }

    @Override
    public void onStop() {


        super.onStop();
    }

    public DashboardFragmentController getController() {
        return controller;
    }

    /**
     * The date moves forward only while the right arrow is activated. For SPUR,
     * checkRequireData(true) lists what is missing for the new page. A non-empty list shows the
     * spinner and fetches it, with the reload following in onRetrieveRequiredDataSuccess;
     * otherwise the page reloads from the database at once.
     */
    public void changeToTomorrowPageDate() {


        if (!mBtnDateLeftArrow.isActivated()) {
            mBtnDateLeftArrow.setActivated(true);
            mBtnDateLeftArrow.setEnabled(true);
        }

        if (mBtnDateRightArrow.isActivated()) {

            String newDate = controller.changeToTommorowPageDate();
            if (mLblDate != null) {
                mLblDate.setText(newDate);
            }

            // The selected device is stored as an int, so it is compared with the SPUR constant's
            // ordinal.
            if (IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice() == Config.SELECTED_DEVICE_TYPE.SPUR.ordinal()) {
                List<RequiredData> requiredDataList = controller.checkRequireData(true);

                if (controller.checkRequireData(true).size() > 0) {
                    showLoadingIndicatorActivity(getActivity());
                    controller.retrieveRequiredData(getActivity(), requiredDataList);
                } else
                    refreshSomePageListDataFromDb();
            } else {
                refreshSomePageListDataFromDb();
            }

            GeneralUtil.log(DashboardFragment.class, LOG_TAG, "tomorrow click");
        }

    }

    /**
     * Resets to today: it ends any pull-refresh, updates the label, deactivates the right arrow so
     * forward navigation stops, and reloads the list.
     */
    public void changeToTodayPageDate() {

        if (springView != null)
            springView.onFinishFreshAndLoad();



        String newDate = controller.changeToTodayPageDate();

        if (mLblDate != null) {
            mLblDate.setText(newDate);
        }

        if (mBtnDateRightArrow != null) {
            mBtnDateRightArrow.setActivated(false);

        }

        refreshSomePageListDataFromDb();

        GeneralUtil.log(DashboardFragment.class, LOG_TAG, "today refresh");
    }

    /**
     * Moves the page back one day. When the result is not today, the right arrow is activated so
     * changeToTomorrowPageDate will act again.
     */
    public void changeToYesterdayPageDate() {


        String newDate = controller.changeToYesterdayPageDate();

        if (mLblDate != null) {
            mLblDate.setText(newDate);
        }

        GeneralUtil.log(DashboardFragment.class, LOG_TAG, "check calendar: " + controller.getmCurrPageCalendar().getTime() + ", " + controller.getmTodayCalendar().getTime());
        if (!controller.isToday()) {
            // set the right arrow to enable to make it work
            mBtnDateRightArrow.setActivated(true);
        }

        GeneralUtil.log(DashboardFragment.class, LOG_TAG, "yesterday click");

        // Same fetch-or-reload choice as the forward move, but with checkRequireData(false); the
        // list of required data is also logged as JSON.
        if (IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice() == Config.SELECTED_DEVICE_TYPE.SPUR.ordinal()) {

            List<RequiredData> requiredDataList = controller.checkRequireData(false);
            Gson gson = new Gson();
            String json = gson.toJson(requiredDataList);
            GeneralUtil.log(DashboardFragment.class, LOG_TAG, "changeToYesterdayPageDate: " + json);

            if (requiredDataList.size() > 0) {
                showLoadingIndicatorActivity(getActivity());
                controller.retrieveRequiredData(getActivity(), requiredDataList);
            } else
                refreshSomePageListDataFromDb();
        } else {
            refreshSomePageListDataFromDb();
        }

    }

    /**
     * Shows the red midnight prompt for 5 seconds. The new Handler binds to the calling thread's
     * looper, which is the main one when it is reached through the controller's runOnUiThread
     * callback.
     */
    public void showMidNightBlockErrorPrompt() {
        if (springView != null)
            springView.onFinishFreshAndLoad();

        if (errorPromptMidnightBlock != null) {
            errorPromptMidnightBlock.setVisibility(View.VISIBLE);
            errorPromptMidnightBlock.setBackgroundResource(R.color.profile_lbl_general_red_opacity);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    errorPromptMidnightBlock.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    /**
     * Red error bar with the measure arrow hidden, auto-hidden after 5 seconds by the shared
     * hidePromptRunnable. It also ends any pull-refresh, so freshListener's no-device branch
     * closes its own refresh.
     */
    public void showErrorPrompt(String title) {

        if (springView != null)
            springView.onFinishFreshAndLoad();
        if (mlblErrorTitile != null) {
            mlblErrorTitile.setText(title);
        }
        if (errorPrompt != null) {
            errorPrompt.setVisibility(View.VISIBLE);
            mBtnMeasureHRArrow.setVisibility(View.GONE);
            errorPrompt.setBackgroundResource(R.color.profile_lbl_general_red_opacity);
            mHandler = new Handler();
            mHandler.postDelayed(hidePromptRunnable, 5000);
        }
    }

    /**
     * Removing the click listener stops a hidden bar from still opening the measure screen set up
     * by showMeasurePrompt.
     */
    public void hideErrorPrompt() {
        if (errorPrompt != null) {
            errorPrompt.setVisibility(View.GONE);
            errorPrompt.setOnClickListener(null);
        }
    }

    /**
     * Green measure hint with its text parsed from HTML. Tapping the bar opens the measure screen.
     * It auto-hides after 3 seconds only when withOffSet is true; a null withOffSet throws when
     * unboxed.
     */
    public void showMeasurePrompt(String message, Boolean withOffSet) {
        if (springView != null)
            springView.onFinishFreshAndLoad();
        if (mlblErrorTitile != null) {
            mlblErrorTitile.setText(GeneralUtil.fromHtml(message));
        }
        if (errorPrompt != null) {
            errorPrompt.setVisibility(View.VISIBLE);
            mBtnMeasureHRArrow.setVisibility(View.VISIBLE);
            errorPrompt.setBackgroundResource(R.color.dashboard_lbl_general_green_opacity);
            mBtnMeasureHRArrow.setVisibility(View.VISIBLE);
            errorPrompt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    directToGeneralCircleFragment();
                }
            });

            if (withOffSet) {
                mHandler = new Handler();
                mHandler.postDelayed(hidePromptRunnable, 3000);
            }
        }
    }

    /**
     * Marks the app as not resuming in the cache, then adds the circle screen over the full
     * content frame with the PRE_HR_MEASURE type passed as its ordinal.
     */
    public void directToGeneralCircleFragment() {
        IxsanexCache.getInstance().setAppResume(false);
        Bundle bundle = new Bundle();
        bundle.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.PRE_HR_MEASURE.ordinal());
        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,
                new GeneralCircleFragment(), GeneralCircleFragment.TAG_LOG, bundle);
    }

    // reload the current page's list data from db
    public void refreshSomePageListDataFromDb() {

        // While paused, the loading indicator is left as it is.
        if (isPaused == false) {
            hideLoadingIndicatorActivity(getActivity());
        }
        // Items are read for the controller's current page date, not for today. The adapter is
        // null-checked because this can be called from posted callbacks.
        mDashboardItemList = controller.getDbDashboardItemList();

        if (mDashboardListAdapter != null) {
            mDashboardListAdapter.setDashboardFragmentController(controller);
            mDashboardListAdapter.setDashboardItemList(mDashboardItemList);
            mDashboardListAdapter.notifyDataSetChanged();
        }


        // The last-sync label is updated only when a current tracker with a sync date is cached.
        if (IxsanexCache.getInstance().getCurrentTracker() != null) {
            if (IxsanexCache.getInstance().getCurrentTracker().getLastSyncDate() != null) {
                String lastSyncTime = GeneralUtil.validateDashboardLastSyncDate(IxsanexCache.getInstance().
                        getCurrentTracker().getLastSyncDate(), getActivity());
                if (mLblLastSyncTime != null) {
                    mLblLastSyncTime.setText(lastSyncTime);
                }
            }
        }
    }

    /**
     * Unlike refreshSomePageListDataFromDb, this jumps to today and ends any pull-refresh. It
     * returns early if the fragment is detached or no controller exists yet.
     */
    public void refreshCurrPageListDataFromDb() {

        if (getActivity() == null || controller == null)
            return;

        if (isPaused == false) {
            hideLoadingIndicatorActivity(getActivity());
        }

        if (springView != null)
            springView.onFinishFreshAndLoad();


        String newDate = controller.changeToTodayPageDate();

        if (newDate != null) {
            mLblDate.setText(newDate);
        }

        mDashboardItemList = controller.getDbDashboardItemList();
        mDashboardListAdapter.setDashboardFragmentController(controller);
        mDashboardListAdapter.setDashboardItemList(mDashboardItemList);
        mDashboardListAdapter.notifyDataSetChanged();


        if (IxsanexCache.getInstance().getCurrentTracker() != null) {
            if (IxsanexCache.getInstance().getCurrentTracker().getLastSyncDate() != null) {
                String lastSyncTime = GeneralUtil.validateDashboardLastSyncDate(IxsanexCache.getInstance().
                        getCurrentTracker().getLastSyncDate(), getActivity());
                mLblLastSyncTime.setText(lastSyncTime);
            }
        }

    }

    OnSingleClickListener onSingleClickListener;

    /**
     * A pull starts a tracker sync only when the user has trackers, and the spinner stays until a
     * controller callback ends it. Without trackers, the no-device prompt is shown and the refresh
     * is closed. Load-more does nothing.
     */
    private SpringView.OnFreshListener freshListener = new SpringView.OnFreshListener() {
        @Override
        public void onRefresh() {
            if(ixsanexUser.hasTrackers()) {
                showLoadingIndicatorEmptyActivity(getActivity());
                controller.syncTracker();
            }else
                showErrorPrompt(getString(R.string.no_devices_title));
        }

        @Override
        public void onLoadmore() {

        }
    };

    /**
     * One instance is reused, so every delayed hide posted by the prompt methods runs the same
     * hideErrorPrompt.
     */
    public class HidePromptRunnable implements Runnable {
        @Override
        public void run() {
            hideErrorPrompt();
        }
    }

}
