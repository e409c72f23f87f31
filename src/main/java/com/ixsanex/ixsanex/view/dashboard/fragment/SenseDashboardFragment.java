/*
 * Runs the weight dashboard screen: it shows one scale record at a time in a three-column grid,
 * pages back and forth through the record history, and starts weigh-ins. View creation runs
 * initView, initController, renderViewData and initListeners in that order, because each step uses
 * fields the one before it set. The limitCount field is the shared cursor into the history. Button
 * clicks, swipes and controller callbacks all move or read it and then call refreshDashboard,
 * which asks the controller for that record and redraws the date label, the arrows, the prompt
 * banner and the adapter. When the remote feature config enables the wallet, a second controller
 * fills an optional balance card.
 */
package com.ixsanex.ixsanex.view.dashboard.fragment;

import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.SenseUser;
import ixsanex.app.base.server.ConfigFeatureManager;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.OnSwipeListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.WeighTrendMenu;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.util.SpacesItemDecoration;
import com.ixsanex.ixsanex.util.refreshHeader;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.cryptowallet.CryptoWalletController;
import com.ixsanex.ixsanex.view.account.cryptowallet.settings.AboutKiKiKoinFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.dashboard.adapter.SenseDashboardListAdapter;
import com.ixsanex.ixsanex.view.dashboard.controller.SenseDashboardFragmentController;
import com.ixsanex.ixsanex.view.device.WeighInController;
import com.ixsanex.ixsanex.view.device.WeighInFragment;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.pairing.InitialWeighFragment;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;
import com.liaoinstan.springview.widget.SpringView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Controller callbacks are overridden inline, so the UI reacts to data results here. Calls that
 * touch views go through runOnUiThread.
 */
public class SenseDashboardFragment extends IxsanexBaseFragmentNative {

    private static final String TAG_LOG = "SenseDashboardFragment";

    private RecyclerViewEmptySupport       staggeredListView;
    private RelativeLayout                 mBtnGoSwift;
    private ViewGroup                      errorPrompt;
    private TextView                       mlblErrorTitile;
    private ImageButton                    mRightBtn;
    private ImageButton                    mLeftBtn;
    private TextView                       mlblTitle;
    /**
     * Captured once when the fragment is built, so the "today" label shown when there is no record
     * is the fragment's creation date, not the date at display time.
     */
    Calendar mTodayCalendar = Calendar.getInstance();
    private TextView                       mLblDate;
    private SpringView                     springView;
    private ImageView                      mBtnMsgPromptArrow;
    private Button                         mWeightBtn;
    private TextView                       mlblMuscle;
    private TextView                       mlblFat;
    private TextView                       mlblBone;
    private TextView                       mlblWater;
    private TextView                       mlblWeight;

    private Handler                        mHandler;
    HidePromptRunnable                     hidePromptRunnable;

    private GridLayoutManager              gridLayoutManager;
    private SenseDashboardListAdapter      senseDashboardListAdapter;

    //Controller
    private SenseDashboardFragmentController controller;
    /**
     * Built in initView and read by initController and renderViewData to decide whether any wallet
     * UI is created or shown.
     */
    private ConfigFeatureManager manager;
    /**
     * Stays null when the wallet feature is off. The wallet card and banner are hidden in that
     * case.
     */
    private CryptoWalletController walletController;

    // KiKiKoin
    private RelativeLayout kiki_dashboard_banner;
    private RelativeLayout kiki_dashboard_amount;
    private TextView lbl_kiki_amount;
    private TextView lbl_kiki_backup_status;
    private View kiki_divider;
    private ViewGroup viewKikikoinBanner;

    private IxsanexUser       ixsanexUser;

    /**
     * One-based position in the weight history. 1 is the newest record, and each step back adds
     * one. changeToNextRecord never lets it drop below 1, and renderViewData resets it to 1.
     */
    private int limitCount = 1;

    /**
     * Pulling the list down starts a scale sync. Pulling up to load more is ignored.
     */
    private SpringView.OnFreshListener freshListener = new SpringView.OnFreshListener() {
        @Override
        public void onRefresh()
        {
            syncWeight();
        }

        @Override
        public void onLoadmore()
        {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the base-class helper with the host activity before any view is built.
        updateAndroidSecurityProvider(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no parent container, no view is inflated and initializedViewComponent never runs.
        // The controller then stays null, and the public indicator helpers below return null.
        if (container == null)
        {
            return null;
        }
        View view = inflater.inflate(R.layout.sense_dashboard_fragment, container, false);

        initializedViewComponent(view);

        return view;
    }

    private void initializedViewComponent(View view)
    {
        // Read before the views are bound because renderViewData and initListeners both check the
        // user's trackers.
        ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();

        // The order matters: initView creates the feature manager that initController reads.
        // initController creates the controllers that renderViewData uses. initListeners wires the
        // wallet controller and the swipe handling last.
        initView(view);
        initController();
        renderViewData();
        initListeners();
    }

    private void initController() {
        //Controller
        controller = new SenseDashboardFragmentController(getActivity()){
            // size -1 means there is nothing further to load, so the previous-record arrow is
            // disabled. A positive size redraws the current record. A size of 0 changes nothing.
            @Override
            public void getRequireDataSuccess(int size) {
                super.getRequireDataSuccess(size);
                GeneralUtil.log(SenseDashboardFragment.class,LOG_TAG,"getRequireDataSuccess: size: "+size+", --------< weight success >-------");

                if(size==-1)
                {
                    if (SenseDashboardFragment.this.getActivity() != null)
                    {
                        SenseDashboardFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removing the listener as well as deactivating the button stops
                                // taps from paging into a range that has no data.
                                mLeftBtn.setOnClickListener(null);
                                mLeftBtn.setActivated(false);
                            }
                        });
                    }
                }
                else
                {
                    if (SenseDashboardFragment.this.getActivity() != null && size>0)
                    {
                        SenseDashboardFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SenseDashboardFragment.this.refreshDashboard();
                            }
                        });
                    }
                }
            }

            @Override
            public void noMoreData(String message) {

                GeneralUtil.log(SenseDashboardFragment.class,LOG_TAG,"noMoreData: ------------- no more data -------------------");

                if (SenseDashboardFragment.this.getActivity() != null) {
                    SenseDashboardFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //no more data available
                            mLeftBtn.setOnClickListener(null);
                            mLeftBtn.setActivated(false);
                        }
                    });
                }
            }

            @Override
            public void sessionExpired() {
                // The logout runs only when the user taps OK. The dialog is dismissed after that
                // call returns.
                super.sessionExpired();
                if (SenseDashboardFragment.this.getActivity() != null) {
                    SenseDashboardFragment.this.showSingleButtonBasicDialog(SenseDashboardFragment.this.getActivity(),
                            SenseDashboardFragment.this.getString(R.string.dialog_session_expired_title),
                            SenseDashboardFragment.this.getString(R.string.dialog_session_expired_content),
                            SenseDashboardFragment.this.getString(R.string.ok), new DialogSingleButtonListener() {
                                @Override
                                public void onButtonClicked(DialogInterface dialog) {
                                    GeneralUtil.getInstance().doLogOut(SenseDashboardFragment.this.getActivity());
                                    dialog.dismiss();
                                }
                            });
                }
            }

            @Override
            public void showFailScreen() {

                SenseDashboardFragment.this.hideLoadingIndicatorActivity(SenseDashboardFragment.this.getActivity());
            }

            @Override
            public void showBluetoothOffDialog() {
                DialogHelper.getInstance().showBluetoothOffDialog(SenseDashboardFragment.this.getActivity());
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String title, DialogSingleButtonListener buttonListener) {
                super.showErrorDialog(errorInfo, title, buttonListener);
                // The title argument is not used. The dialog shows the error message with an empty
                // title and a plain OK button that has no listener.
                SenseDashboardFragment.this.showSingleButtonBasicDialog(SenseDashboardFragment.this.getActivity(), "",errorInfo.getMessage(),
                        SenseDashboardFragment.this.getString(R.string.ok), null);
            }

            @Override
            public void showProfileScreen(User activeUser,SenseUser senseUser) {
                //        Enter profile screen
                if (SenseDashboardFragment.this.getActivity() != null) {
                    SenseDashboardFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            SenseDashboardFragment.this.hideLoadingIndicatorActivity(SenseDashboardFragment.this.getActivity());
                            // The app-resume flag is cleared before the weigh-in screen opens. The
                            // same step comes before the scan in syncWeight.
                            IxsanexCache.getInstance().setAppResume(false);
                            WeighInFragment fragment = new WeighInFragment();
                            Bundle bundle = new Bundle();
                            // Scanning is limited to the current account. The active user and the
                            // sense user travel as parcelables, so the weigh-in screen gets both
                            // profiles.
                            bundle.putBoolean("SCAN_ALL", false);
                            bundle.putString("ACCOUNTID", IxsanexCache.getInstance().getIxsanexUserAccountID());
                            bundle.putParcelable("PROFILE_USER", activeUser);
                            bundle.putParcelable("PROFILE_SENSEUSER",senseUser);
                            ViewUtils.addFragment(SenseDashboardFragment.this.getActivity(), R.id.frame_home_member_content_full, fragment, WeighInFragment.TAG_LOG, bundle);
                        }
                    });
                }
            }

            @Override
            public void showLoadingIndicator() {
                super.showLoadingIndicator();
                SenseDashboardFragment.this.showLoadingIndicatorActivity(SenseDashboardFragment.this.getActivity());
            }

            @Override
            public void hideLoadingIndicator() {
                super.hideLoadingIndicator();
                SenseDashboardFragment.this.hideLoadingIndicatorActivity(SenseDashboardFragment.this.getActivity());
            }

            @Override
            public void weighSuccess(final Float weight) {
                super.weighSuccess(weight);

                // A finishing activity is skipped, so no redraw is queued onto a screen that is
                // closing. The new weight shows up because refreshDashboard reads the controller's
                // updated history.
                if(SenseDashboardFragment.this.getActivity() != null && !SenseDashboardFragment.this.getActivity().isFinishing()) {
                    SenseDashboardFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //        refresh dashboard
                            SenseDashboardFragment.this.refreshDashboard();
                        }
                    });
                }
            }

            @Override
            public void onNetworkFailed() {
                super.onNetworkFailed();

                // The loading overlay is removed first so it does not stay on screen behind the
                // no-network dialog.
                SenseDashboardFragment.this.hideLoadingIndicatorActivity(SenseDashboardFragment.this.getActivity());
                SenseDashboardFragment.this.showNoNetworkDialog(SenseDashboardFragment.this.getActivity());
            }
        };

        // check if wallet features enabled
        if (manager.enableKIKWallet()) {
            walletController = new CryptoWalletController(getActivity()) {
                @Override
                public void refreshBalance(final BigDecimal balance) {
                    super.refreshBalance(balance);

                    if (SenseDashboardFragment.this.getActivity() != null) {
                        SenseDashboardFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String balanceAfterSubstract = String.valueOf(balance);

                                Logger.info(SenseDashboardFragment.class,"refresh balance: "+balanceAfterSubstract);

                                if (SenseDashboardFragment.this.getActivity() != null) {
                                    // A null balance means no wallet is linked. The card then
                                    // shows the no-link text in the grey axis color, and the
                                    // backup line is hidden.
                                    if (balance == null) {
                                        lbl_kiki_amount.setText(SenseDashboardFragment.this.getActivity().getString(R.string.txt_kiki_noLink));
                                        lbl_kiki_amount.setTextColor(SenseDashboardFragment.this.getResources().getColor(R.color.all_day_hr_y_axis_color));
                                        //invisible layout
                                        lbl_kiki_backup_status.setVisibility(View.GONE);
                                    } else {	// balance

                                        // The balance is rounded to a whole number using banker's
                                        // rounding: 12.5 becomes 12, 13.5 becomes 14 and 7.4
                                        // becomes 7. It is then put into the formatted amount
                                        // string.
                                        int intBalance = balance.setScale(0, RoundingMode.HALF_EVEN).intValueExact();
                                        lbl_kiki_amount.setText(MessageFormat.format(SenseDashboardFragment.this.getActivity().getString(R.string.txt_kiki_amount), Integer.toString(intBalance)));
                                        lbl_kiki_amount.setTextColor(SenseDashboardFragment.this.getResources().getColor(R.color.profile_lbl_general));
                                        //  check last backup date
                                        if (IxsanexPreferenceManager.getInstance().getLastBackupDate() != null && !TextUtils.isEmpty(IxsanexPreferenceManager.getInstance().getLastBackupDate()))
                                        {
                                            lbl_kiki_backup_status.setVisibility(View.GONE);
                                        }
                                        else
                                        {
                                            // expand layout card
                                            RelativeLayout.LayoutParams rl_param = (RelativeLayout.LayoutParams) kiki_dashboard_amount.getLayoutParams();
                                            // The card height is set to 74 dp, converted to pixels
                                            // for the current screen density.
                                            rl_param.height = (int) GeneralUtil.convertDpToPixel(74f, SenseDashboardFragment.this.getActivity());
                                            kiki_dashboard_amount.setLayoutParams(rl_param);

                                            // visible layout
                                            lbl_kiki_backup_status.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void refreshWallet() {
                    super.refreshWallet();
                    // A wallet refresh just fetches the balance again. The answer comes back
                    // through refreshBalance above.
                    walletController.getCoinBalance();
                }
            };
            // The SDK is initialised here, before renderViewData or any click can call
            // getCoinBalance.
            walletController.initWalletSDK();

            viewKikikoinBanner.setVisibility(View.VISIBLE);

        } else {
            viewKikikoinBanner.setVisibility(View.GONE);
        }

    }

    private void renderViewData() {

        // The screen starts on the newest record. There is nothing newer, so the right arrow
        // starts inactive and the left arrow starts active.
        mRightBtn.setActivated(false);
        mLeftBtn.setActivated(true);
        mlblTitle.setText(getString(R.string.dashboard).toUpperCase());

        if (manager.enableKIKWallet()) {
            // check if wallet address exists
            if (IxsanexPreferenceManager.getInstance().getWalletAddress() != null && !TextUtils.isEmpty(IxsanexPreferenceManager.getInstance().getWalletAddress())) {
                walletController.getCoinBalance();
                kiki_dashboard_banner.setVisibility(View.GONE);
                kiki_dashboard_amount.setVisibility(View.VISIBLE);
                kiki_divider.setVisibility(View.VISIBLE);
            } else {
                kiki_dashboard_banner.setVisibility(View.VISIBLE);
                kiki_dashboard_amount.setVisibility(View.GONE);
                kiki_divider.setVisibility(View.GONE);
            }
        }

        String date  = GeneralUtil.getTodayDateString(mTodayCalendar,getActivity());
        mLblDate.setText(date);

        //show swift button if have trackers
        if(!ixsanexUser.isHadTracker() && !ixsanexUser.hasTrackers())
            mBtnGoSwift.setVisibility(View.INVISIBLE);
        else
            mBtnGoSwift.setVisibility(View.VISIBLE);

        // The handler and the hide runnable are created here. showErrorPrompt and showMsgPrompt
        // need them to schedule the prompt's auto-hide.
        mHandler = new Handler();

        hidePromptRunnable = new HidePromptRunnable();

        // create header view
        springView.setType(SpringView.Type.FOLLOW);

        // The second argument configures the custom pull header. Its listener is freshListener, so
        // a pull starts syncWeight.
        refreshHeader header = new refreshHeader(getActivity(), false);
        springView.setHeader(header);
        springView.setListener(freshListener);


        // initialize displayed data
        List<senseItem> itemList = generateDashboardList();

        // Each rebuild of the view starts the history cursor back at the newest record.
        limitCount =1 ;

        // The controller is primed with the newest record before the adapter is built, because the
        // adapter takes the controller's current history item.
        controller.initWeightHistoryItem(limitCount);

        final int column = 3;
        gridLayoutManager = new GridLayoutManager(getActivity(),column,GridLayoutManager.VERTICAL, false);

        // header row spans the full width
        gridLayoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // View type 0 is the header row and spans all three columns. Every other
                        // item fills one column, so the cards form rows of three under it.
                        if (senseDashboardListAdapter.getItemViewType(position)  == 0) {
                            return column;
                        }
                        return 1;
                    }
                }
        );

        // The span lookup reads the adapter field only during layout. That field is assigned a few
        // statements later, before the adapter is attached.
        staggeredListView.setLayoutManager(gridLayoutManager);

        staggeredListView.addItemDecoration(new SpacesItemDecoration(30));


        // Initialize adapter data here
        GeneralUtil.log(SenseDashboardFragment.class,"SENSE","renderViewData: history : "+controller.getWeightHistoryItem());

        // The adapter gets one menu item per trend type plus the current history record. No
        // previous record is passed in yet; refreshDashboard supplies it later.
        senseDashboardListAdapter = new SenseDashboardListAdapter(getActivity(),itemList,controller.getWeightHistoryItem(),null);

        staggeredListView.setAdapter(senseDashboardListAdapter);

        //refresh dashboard data
        if (controller.getWeightHistoryItem() == null)
        {
            // With no history cached, the data is fetched first, and the redraw follows in
            // getRequireDataSuccess. With history present, the screen redraws at once.
            controller.retrieveWeightHistroy(getActivity());
        } else {
            refreshDashboard();
        }
    }

    private void initListeners() {

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeToPrevRecord();
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToNextRecord();
            }
        });


        // The shortcut to the other dashboard is wired only for users who have or had trackers. It
        // switches the host activity's dashboard to index 0.
        if(ixsanexUser.isHadTracker() || ixsanexUser.hasTrackers())
        {
            mBtnGoSwift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (getActivity() != null)
                    {
                        ((HomeMemberActivity) getActivity()).switchDashboard(0);
                    }
                }
            });
        }

        // The arrow in the prompt banner opens the initial weigh-in flow, marked as not part of
        // setup.
        mBtnMsgPromptArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("FROM_SETUP",false);

                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new InitialWeighFragment(), InitialWeighFragment.TAG_LOG, bundle);

            }
        });

        //implement swipe listener
        final OnSwipeListener mSwipeListener = new OnSwipeListener(getActivity()) {
            // A right-to-left swipe pages to a newer record. changeToNextRecord does nothing while
            // the right arrow is inactive.
            public void onSwipeRightToLeft() {
                GeneralUtil.log(SenseDashboardFragment.class, TAG_LOG, "swipe to next record");
                changeToNextRecord();
            }

            public void onSwipeLeftToRight() {
                GeneralUtil.log(SenseDashboardFragment.class, TAG_LOG, "swipe to prev record");

                // Paging back is allowed only when the controller holds a dated previous record.
                // The left arrow uses the same check in refreshDashboard.
                WeightData prevItem = controller.getPrevWeightHistoryItem();
                if(prevItem != null && prevItem.getDate() != null) { // available for previous date
                    changeToPrevRecord();
                }
            }
        };

        staggeredListView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                // Every touch is fed to the swipe detector, and false is returned. The
                // RecyclerView therefore still scrolls and its items still get their own clicks.
                mSwipeListener.onTouch(rv, e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // do nothing
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        //implement kikicoin banner
        kiki_dashboard_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the banner starts a balance fetch and swaps the banner for the amount
                // card, then opens the info screen tagged with the page it came from.
                walletController.getCoinBalance();

                kiki_dashboard_banner.setVisibility(View.GONE);
                kiki_dashboard_amount.setVisibility(View.VISIBLE);

                Bundle bundle = new Bundle();
                bundle.putString("page", "Dashboard");
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new AboutKiKiKoinFragment(), AboutKiKiKoinFragment.TAG_LOG, false, bundle);
            }
        });

        //implement kikicoin amount on click listener
        kiki_dashboard_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View v) {
                // Activate the menu first
                if (getActivity() != null && ((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.Account)){
                    ProfileFragment f = new ProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IXSANEX_CURRENT_USER", true);
                    bundle.putBoolean("NEED_REDIRECT_TO_WALLET", true);
                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, f, "PROFILE_FRAGMENT", bundle);
                }
            }
        });
    }

    private void initView(View view)
    {
        // Binds every view field used later. showErrorPrompt and showMsgPrompt tolerate some of
        // these being null, but most other methods assume they are set.
        mlblTitle = (TextView) view.findViewById(R.id.lblTitle);
        mLeftBtn = (ImageButton) view.findViewById(R.id.btnDateLeftArrow);
        mRightBtn = (ImageButton) view.findViewById(R.id.btnDateRightArrow);
        mLblDate = (TextView) view.findViewById(R.id.lblDate);
        mBtnGoSwift = (RelativeLayout) view.findViewById(R.id.btnGoSwift);

        errorPrompt= (ViewGroup) view.findViewById(R.id.errorPrompt);
        mlblErrorTitile = (TextView) view.findViewById(R.id.lblErrorTitle);

        springView = (SpringView)view.findViewById(R.id.springview);

        staggeredListView = (RecyclerViewEmptySupport) view.findViewById(R.id.recyclerView);

        mBtnMsgPromptArrow = (ImageView)view.findViewById(R.id.measurebtn);

        // KiKiKoin
        viewKikikoinBanner = (ViewGroup) view.findViewById(R.id.viewKikikoinBanner);
        // The wallet sub-views are looked up inside their own containers, not the whole fragment
        // view.
        kiki_dashboard_banner = (RelativeLayout) viewKikikoinBanner.findViewById(R.id.kiki_dashboard_banner);
        kiki_dashboard_amount = (RelativeLayout) viewKikikoinBanner.findViewById(R.id.kiki_dashboard_amount);
        lbl_kiki_amount = (TextView) kiki_dashboard_amount.findViewById(R.id.lbl_kiki_amount);
        lbl_kiki_backup_status = (TextView) kiki_dashboard_amount.findViewById(R.id.lbl_kiki_backup_status);
        kiki_divider = viewKikikoinBanner.findViewById(R.id.divider3);

        //Config remote config
        manager = new ConfigFeatureManager("https://live.service.example/api");
    }

    /**
     * Runs before super.onResume. The user is fetched from the cache again, and the prompt is
     * chosen by priority: no scale gives the red error, no initial weight gives the green prompt
     * that opens the weigh-in, and otherwise the prompt is hidden.
     */
    @Override
    public void onResume()
    {
        //hide error prompt
        ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();

        if (!ixsanexUser.hasScale())
        {
            showErrorPrompt(getString(R.string.no_devices_title));
        }
        else if(!GeneralUtil.getInstance().hasInitWeight())
        {
            this.showMsgPrompt(getString(R.string.initial_weigh_prompt), false);
        }
        else
        {
            hideErrorPrompt();
        }

        super.onResume();
    }

    /**
     * The pull animation is ended at once, because the weigh-in runs on a separate screen and not
     * inside the list.
     */
    private void syncWeight()
    {
        springView.onFinishFreshAndLoad();

        //        measure weight
        if (ixsanexUser.hasScale())
        {
            // Without an initial weight, a scan is not started. The user is pointed to the initial
            // weigh-in prompt instead.
            if(!GeneralUtil.getInstance().hasInitWeight())
            {
                this.showMsgPrompt(getString(R.string.initial_weigh_prompt), false);
            }
            else
            {
                hideErrorPrompt();
                //        Start scaning
                IxsanexCache.getInstance().setAppResume(false);
                Bundle bundle = new Bundle();
                bundle.putBoolean("SCAN_ALL",false);
                bundle.putString("ACCOUNTID", IxsanexCache.getInstance().getIxsanexUserAccountID());
                GeneralCircleFragment fragment = new GeneralCircleFragment();
                // The circle screen is told which mode to run by passing the ordinal of the
                // WEIGH_IN type.
                bundle.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.WEIGH_IN.ordinal());
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, fragment, GeneralCircleFragment.TAG_LOG, false, bundle);
            }
        }
        else
        {
            showErrorPrompt(getString(R.string.no_devices_title));
        }
    }

    /**
     * Exits quietly if the fragment is detached or the controller was never built. The weigh-in
     * starts only when an initial weight exists and the cache holds a scale user for the current
     * account, and its result comes back through weighSuccess.
     */
    public void onResumeWeigh()
    {
        Logger.info(WeighInController.class, "#doWeightIn --------- start ----------");
        if (getActivity() != null) {
            if (controller == null)
                return;

            String accountID = IxsanexCache.getInstance().getIxsanexUserAccountID();
            User senseUser = IxsanexCache.getInstance().getSenseUserFromScale(accountID);

            if(!GeneralUtil.getInstance().hasInitWeight())
            {
                this.showMsgPrompt(getString(R.string.initial_weigh_prompt), false);
            }
            else
            {
                hideErrorPrompt();
                Logger.info(WeighInController.class, "#doWeightIn sense user: " + senseUser);

                // If no scale user is found for the account, the prompt is hidden but no weigh-in
                // or loading overlay is started.
                if (senseUser != null) {
                    showLoadingIndicatorActivity(getActivity());
                    controller.doWeighIn(senseUser);
                }

            }
        }
    }

    /**
     * Shows the message in the red prompt banner without the arrow, and schedules
     * hidePromptRunnable to hide it after 5000 ms. The pull-to-refresh animation is also ended.
     */
    public void showErrorPrompt(String message)
    {

        if(springView!=null)
            springView.onFinishFreshAndLoad();

        if(mlblErrorTitile!=null)
            mlblErrorTitile.setText(message);

        if(errorPrompt!=null) {
            errorPrompt.setVisibility(View.VISIBLE);
            mBtnMsgPromptArrow.setVisibility(View.GONE);
            errorPrompt.setBackgroundResource(R.color.profile_lbl_general_red_opacity);
            mHandler = new Handler();
            mHandler.postDelayed(hidePromptRunnable,5000);
        }
    }

    /**
     * The click listener is cleared as well, because showMsgPrompt turns the whole banner into a
     * link to the initial weigh-in.
     */
    public void hideErrorPrompt()
    {
        errorPrompt.setVisibility(View.GONE);
        errorPrompt.setOnClickListener(null);
    }
    /**
     * Posted with a delay by the prompt methods so that a shown prompt hides itself.
     */
    public class HidePromptRunnable implements Runnable
    {
        @Override
        public void run() {
            hideErrorPrompt();
        }
    }

    /**
     * Builds one grid item for each WeighTrendMenu constant, in declaration order. The item type
     * is the constant's ordinal and the state starts at 0, so the item count equals the number of
     * constants.
     */
    private List<senseItem> generateDashboardList()
    {
        List<senseItem> items = new ArrayList<>();

        for (WeighTrendMenu menu: WeighTrendMenu.values())
        {
            senseItem itemMenu = new senseItem();
            itemMenu.itemType = menu.ordinal();
            itemMenu.itemState = 0;
            items.add(itemMenu);
        }


        return items;
    }

    /**
     * Same banner as showErrorPrompt but in green with the arrow showing, and tapping anywhere on
     * it opens the initial weigh-in. It hides itself after 3000 ms only when autoHide is true, and
     * a null autoHide would fail on unboxing.
     */
    public void showMsgPrompt(String message,Boolean autoHide)
    {
        if(springView!=null)
            springView.onFinishFreshAndLoad();

        if(mlblErrorTitile!=null)
            mlblErrorTitile.setText(GeneralUtil.fromHtml(message));

        if(errorPrompt!=null) {
            errorPrompt.setVisibility(View.VISIBLE);
            mBtnMsgPromptArrow.setVisibility(View.VISIBLE);
            errorPrompt.setBackgroundResource(R.color.dashboard_lbl_general_green_opacity);
            mBtnMsgPromptArrow.setVisibility(View.VISIBLE);
            errorPrompt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("FROM_SETUP",false);

                    InitialWeighFragment fragment = new InitialWeighFragment();
                    ViewUtils.addFragment(getActivity(),R.id.frame_home_member_content_full,fragment,InitialWeighFragment.TAG_LOG,bundle);


                }
            });

            if (autoHide == true) {
                mHandler = new Handler();
                mHandler.postDelayed(hidePromptRunnable, 3000);
            }
        }
    }

    /*
     SENSE DASHBOARD
     */

    public void refreshDashboard() {
        // Without a controller nothing is drawn. Otherwise the controller is asked for the record
        // at limitCount, and its date string drives the label and the left arrow.
        if (controller != null) {

            String date  = controller.refreshDashboard(getActivity(),limitCount);

            // A null or empty date means there is no record at this position. The label then falls
            // back to today's date, and the left arrow is turned off.
            if(date==null || date.equals("")) {
                date  = GeneralUtil.getTodayDateString(mTodayCalendar,getActivity());
                mLeftBtn.setActivated(false);
                mLeftBtn.setEnabled(false);

            }
            else
            {
                 date = GeneralUtil.convertDashboardDateBasedOnLocale(date, getActivity());
                mLeftBtn.setActivated(true);
                mLeftBtn.setEnabled(true);
            }

            mLblDate.setText(date);

//            For initweigh prompt
            if(!GeneralUtil.getInstance().hasInitWeight())
            {
                this.showMsgPrompt(getString(R.string.initial_weigh_prompt), false);
            }
            else
            {
                hideErrorPrompt();
            }


            // The left arrow's final state is decided here: it is wired only when a dated previous
            // record exists. Otherwise it is fully disabled, overriding the enabled state set
            // above.
            WeightData prevItem = controller.getPrevWeightHistoryItem();
            if (prevItem != null && prevItem.getDate() != null) { // available for previous date
                if (mLeftBtn != null) {
                    mLeftBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeToPrevRecord();
                        }
                    });
                }
            }
            else
            {
                mLeftBtn.setOnClickListener(null);
                mLeftBtn.setEnabled(false);
                mLeftBtn.setActivated(false);
            }


            // set adapter
            senseDashboardListAdapter.setWeightData(controller.getWeightHistoryItem(),controller.getPrevWeightHistoryItem());
            // The adapter gets both the current and the previous record, then a full redraw.
            senseDashboardListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Works only while the right arrow is active, which is only when limitCount is above 1. The
     * cursor moves one step toward the newest record and is clamped at 1, and reaching 1
     * deactivates the right arrow.
     */
    private void changeToNextRecord() {
        //        show next item
        if (mRightBtn.isActivated())
        {
            mLeftBtn.setActivated(true);

            limitCount--;
            if(limitCount<=0){
                limitCount=1;
            }

            if (limitCount==1){
                mRightBtn.setActivated(false);
            }
            // A record already held for the new position is drawn at once. Otherwise a date window
            // around the current record is requested.
            if (controller.getWeightItem(limitCount) != null)
            {
                refreshDashboard();
            }
            else
            {
                // The current record's date is parsed as a local timestamp, moved back one day,
                // and passed to checkEndDate as a plain day.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                SimpleDateFormat resultFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);

                try {
                    Date date = formatter.parse(controller.getWeightHistoryItem().getDate());

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE,-1);
                    String beforeCheckEndDate = resultFormat.format(calendar.getTime());

                    GeneralUtil.log(SenseDashboardFragment.class,"Sense","refreshDashboard: before checking endDate: "+beforeCheckEndDate);

                    String endDate = controller.checkEndDate(beforeCheckEndDate);

                    if(endDate!=null)
                    {
                        showLoadingIndicatorActivity(getActivity());

                        // If checkEndDate returns day D, the request ends at D+1 and starts at
                        // D+3. The start is three days after D because the calendar keeps moving
                        // forward, and the final true marks the request as a forward fetch.
                        calendar.setTime(resultFormat.parse(endDate));
                        calendar.add(Calendar.DATE,1);
                        String endDate2 = resultFormat.format(calendar.getTime());
                        calendar.add(Calendar.DATE,2);
                        String startDate = resultFormat.format(calendar.getTime());

                        GeneralUtil.log(SenseDashboardFragment.class,"Sense","refreshDashboard: startDate: "+startDate);
                        controller.getRequiredData(getActivity(),startDate,endDate2,true);
                    }
                    else
                    {
                        // No usable end date means there is nothing to load, so the left arrow is
                        // deactivated.
                        mLeftBtn.setActivated(false);
                    }

                    GeneralUtil.log(SenseDashboardFragment.class,TAG_LOG,"next click --- "+limitCount);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Always moves the cursor one step older and activates the right arrow, then redraws at once.
     * If the redraw finds no record at the new position, older data is requested.
     */
    private void changeToPrevRecord(){

        mRightBtn.setActivated(true);

        limitCount++;

        GeneralUtil.log(SenseDashboardFragment.class,TAG_LOG,"changeToPrevRecord: count: "+limitCount+", item : "+controller.getWeightItem(limitCount));

        refreshDashboard();

        if (controller.getWeightItem(limitCount) == null) {

            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            SimpleDateFormat resultFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);

            try {
                // The window is built the same way as in changeToNextRecord but in reverse. For a
                // checked day D, the request ends at D-1 and starts at D-3, and false marks it as
                // a backward fetch.
                Date date = formatter.parse(controller.getWeightHistoryItem().getDate());

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DATE,-1);
                String beforeCheckEndDate = resultFormat.format(calendar.getTime());

                GeneralUtil.log(SenseDashboardFragment.class,TAG_LOG,"refreshDashboard: before checking endDate: "+beforeCheckEndDate);

                String endDate = controller.checkEndDate(beforeCheckEndDate);

                GeneralUtil.log(SenseDashboardFragment.class,TAG_LOG,"refreshDashboard: endDate: "+endDate);

                if(endDate!=null)
                {
                    // The loading overlay stays up until a controller callback hides it, such as
                    // hideLoadingIndicator, showFailScreen or onNetworkFailed.
                    showLoadingIndicatorActivity(getActivity());

                    calendar.setTime(resultFormat.parse(endDate));
                    calendar.add(Calendar.DATE,-1);
                    String endDate2 = resultFormat.format(calendar.getTime());
                    calendar.add(Calendar.DATE,-2);
                    String startDate = resultFormat.format(calendar.getTime());

                    GeneralUtil.log(SenseDashboardFragment.class,TAG_LOG,"refreshDashboard: startDate: "+startDate);
                    controller.getRequiredData(getActivity(),startDate,endDate2,false);
                }
                else
                {
                    mLeftBtn.setActivated(false);
                }


            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        GeneralUtil.log(SenseDashboardFragment.class,TAG_LOG,"prev click -- "+limitCount);

    }

    /**
     * Each of these public helpers forwards to the controller and returns its Bundle. Each returns
     * null when called before the controller exists, for example when onCreateView got no
     * container.
     */
    public Bundle calculateRulerMovement(float weight) {
        if (controller == null) {
            return null;
        }

        return controller.calculateRulerMovement(weight);
    }

    public Bundle calculateWeightGoalMovement(float weight, float totalGainWeight, float totalLoseWeight) {
        if (controller == null) {
            return null;
        }

        return controller.calculateWeightGoalMovement(weight, totalGainWeight, totalLoseWeight);
    }

    public Bundle getFatIndicatorValues(int fat) {
        if (controller == null) {
            return null;
        }

        return controller.getFatIndicatorValues(fat);
    }

    public Bundle getMuscleIndicatorValues(int muscle) {
        if (controller == null) {
            return null;
        }

        return controller.getMuscleIndicatorValues(muscle);
    }

    public Bundle getBoneIndicatorValues(float bone, float pinMinBone, float pinMaxBone) {
        if (controller == null) {
            return null;
        }

        return controller.getBoneIndicatorValues(bone, pinMinBone, pinMaxBone);
    }

    public Bundle getWaterIndicatorValues(float water) {
        if (controller == null) {
            return null;
        }

        return controller.getWaterIndicatorValues(water);
    }

    /**
     * A mutable holder for one grid cell. itemType is a WeighTrendMenu ordinal, and itemState
     * starts at 0 in generateDashboardList.
     */
    public class senseItem
    {
        public int itemType;
        public int itemState;
    }

}
