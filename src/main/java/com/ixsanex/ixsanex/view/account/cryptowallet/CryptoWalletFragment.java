/*
 * Shows the wallet screen: the balance of one main token with an estimated value, a backup-wallet
 * link, and a list of other coins that is kept hidden. onCreateView binds the views, reads the
 * arguments, builds the controller, wires the clicks and may pop the backup dialog; onViewCreated
 * then renders, either from the wallet already in IxsanexCache or by asking the controller to
 * fetch one, whose refreshWallet override later calls initBalance. Balance results are posted to
 * the UI thread and skipped once the fragment has no activity. While no backup date is stored, the
 * backup dialog is offered at most once per local calendar day.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet;

import ixsanex.app.base.server.ConfigFeatureManager;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.cryptowallet.backup.BackupWalletFragment;
import com.ixsanex.ixsanex.view.account.cryptowallet.settings.WalletSettingsFragment;
import com.ixsanex.ixsanex.view.account.cryptowallet.transaction.TokenTransactionDetailFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import velnotra.ixsanex.com.cryptowallet.listener.ResultDelegate;
import velnotra.ixsanex.com.cryptowallet.model.Token;
import velnotra.ixsanex.com.cryptowallet.model.Wallet;

public class CryptoWalletFragment extends IxsanexBaseFragmentNative {
    public static final String TAG_LOG = CryptoWalletFragment.class.getSimpleName();
    /**
     * Argument key read by handlingBundle; when its boolean is true, the back button also opens
     * the profile screen instead of only popping this fragment.
     */
    public static final String COME_FROM_DIALOG = "COME_FROM_DALOG";

    //HEADER
    private ImageView backBtn, settingsBtn;

    /**
     * viewBackupWallet is visible only while no last-backup date is stored (see updateView), and
     * tapping it opens the backup dialog.
     */
    private ViewGroup mHeader, coinsTitle, viewBackupWallet;

    private TextView mTitle;

    //MAIN BALANCE
    private ViewGroup mainBalanceGroup;     //Main balance group

    /**
     * mainCoinEstValue may be hidden by the feature check in initView, but every balance callback
     * still writes its text.
     */
    private TextView mainCoinBalance, mainCoinUnit, mainCoinEstValue, otherCoinTitle;

    private TextView mainCoinTitle;

    private ImageView mainNextArrow;

    private ImageView mainCoinImg;

    //OTHER COINS
    private RecyclerViewEmptySupport mOtherCoinList;

    /**
     * Attached in initView, but the list it feeds is set to GONE there and never filled in this
     * class.
     */
    private OtherCoinListAdapter mOtherCoinListAdapter;

    //Common
    private LinearLayoutManager mLayoutManager;

    /**
     * Created in initController; its overrides push wallet and balance results into this
     * fragment's views.
     */
    private CryptoWalletController cryptoWalletController;

    /**
     * Snapshot of the cached wallet, taken on each initBalance call.
     */
    private Wallet mWallet;
    /**
     * Main token: set only when the first token of the wallet has one of the two accepted symbols,
     * otherwise it keeps its earlier value (null at first); the balance callbacks read its price
     * and the main-balance click passes it on.
     */
    private Token mToken;

    /**
     * Comes from the COME_FROM_DIALOG argument and decides what the back button does.
     */
    private boolean isFromDialog = false;

    private ConfigFeatureManager manager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle state) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.cryptowallet_view_wallet_fragment, container, false);

        // Order matters: views are bound first because every later step sets text or listeners on
        // them, and the controller must exist before onViewCreated calls renderView, which may
        // call getWallet on it.
        initView(view);

        handlingBundle(getArguments());

        initController();

        initListeners();

        // Can show the backup dialog while the view is still being created, before renderView
        // runs.
        showBackDialogOnceADay();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rendering waits until the view exists and relies on cryptoWalletController built in
        // onCreateView.
        renderView();
    }

    private void handlingBundle(Bundle bundle) {
        if (bundle != null) {
            // getBoolean yields false when the key is absent, so a bundle without it keeps the
            // plain back behaviour.
            isFromDialog = bundle.getBoolean(COME_FROM_DIALOG);
        }
    }

    private void initController() {
        // Each override calls super first so the controller finishes its own work, then updates
        // this fragment's UI.
        cryptoWalletController = new CryptoWalletController(getActivity()) {
            @Override
            public void refreshWallet() {
                super.refreshWallet();
                // Results can arrive after the fragment is detached; with no activity there is
                // nothing to update.
                if (CryptoWalletFragment.this.getActivity() != null) {
                    // Hides the indicator that renderView showed when no wallet was cached.
                    CryptoWalletFragment.this.hideLoadingIndicatorActivity(CryptoWalletFragment.this.getActivity());
                    CryptoWalletFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(CryptoWalletFragment.class, "init balance");
                            // initBalance rereads the wallet from IxsanexCache instead of
                            // receiving it as an argument.
                            initBalance();
                        }
                    });
                }


            }

            @Override
            public void refreshBalance(BigDecimal balance) {
                super.refreshBalance(balance);

                if (CryptoWalletFragment.this.getActivity() != null) {
                    CryptoWalletFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (balance != null) {
                                // Rounds to whole units with half-even rounding, for example 12.5
                                // to 12 and 13.5 to 14; intValueExact throws ArithmeticException
                                // if the rounded value does not fit in an int.
                                int result = balance.setScale(0, BigDecimal.ROUND_HALF_EVEN).intValueExact();
                                mainCoinBalance.setText(Integer.toString(result));
                                // Estimated value is the rounded balance times the token price,
                                // formatted with grouping and two decimals: 5000 × 2.5 gives
                                // "12,500.00" in a locale that groups with commas. The cast to
                                // float keeps about seven significant digits.
                                mainCoinEstValue.setText(MessageFormat.format(CryptoWalletFragment.this.getActivity().getString(R.string.estimated_coin_value), String.format("%,.2f", (float) ((double) result * mToken.getPrice()))));

                            } else {
                                // A null balance is shown as 0 with an estimate of "0.00".
                                mainCoinBalance.setText(Integer.toString(0));
                                mainCoinEstValue.setText(MessageFormat.format(CryptoWalletFragment.this.getActivity().getString(R.string.estimated_coin_value), String.format("%,.2f", 0.0)));
                            }
                        }
                    });
                }

            }
        };

        // The SDK is initialised on every view creation, before renderView can request the wallet.
        cryptoWalletController.initWalletSDK();
    }

    /**
     * Always returns "success"; it sets the static texts, then either shows the cached wallet or
     * starts a fetch.
     */
    private String renderView() {
        updateView();

        mTitle.setText(getString(R.string.wallet).toUpperCase());

        otherCoinTitle.setText(getString(R.string.lbl_other_coins));

        // With no cached wallet, it shows a loading indicator and fetches; the refreshWallet
        // override hides the indicator and calls initBalance.
        if (IxsanexCache.getInstance().getmWallet() == null) {
            if (getActivity() != null) {
                showLoadingIndicatorActivity(getActivity());
            }
            cryptoWalletController.getWallet();
        } else {
            initBalance();
        }

        return "success";
    }

    private void initBalance() {
        mWallet = IxsanexCache.getInstance().getmWallet();
        if (mWallet != null) {


            if (mWallet.getTokenList() != null && mWallet.getTokenList().size() > 0) {
                // only the first token of the list is checked
                Iterator<Token> iterator = mWallet.getTokenList().iterator();
                if (iterator.hasNext()) {
                    Token token = iterator.next();
                    // Symbols are lowercased before comparing, so "KKK" and "kik" both match.
                    if (token.getSymbol().toLowerCase().equals("kkk") || token.getSymbol().toLowerCase().equals("kik")) {
                        mToken = token;
                    }
                }
            }

            // String.valueOf yields "null" in the log when no token has been chosen.
            String tokenText = String.valueOf(mToken);
            Logger.info(CryptoWalletFragment.class, "token: " + tokenText);

            if (mToken != null) {
                mainCoinTitle.setText(MessageFormat.format(getActivity().getString(R.string.coin_balance_title), mToken.getName().toUpperCase()));
                // Placeholder estimate of 0 until a balance callback replaces it.
                mainCoinEstValue.setText(MessageFormat.format(getActivity().getString(R.string.estimated_coin_value), 0));
                mainCoinUnit.setText(mToken.getSymbol());

                // The delegate has a local and a remote callback; each one overwrites the balance
                // text, so the last to arrive wins.
                mToken.getBalance(new ResultDelegate<BigDecimal>() {
                    @Override
                    public void onLoadLocal(final BigDecimal bigDecimal, Exception e) {

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The local result is shown no matter what; the exception
                                    // argument is not read.
                                    int result = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_EVEN).intValueExact();
                                    mainCoinBalance.setText(Integer.toString(result));
                                    mainCoinEstValue.setText(MessageFormat.format(getActivity().getString(R.string.estimated_coin_value), String.format("%,.2f", (float) ((double) result * mToken.getPrice()))));
                                }
                            });


                        }

                    }

                    @Override
                    public void onLoadRemote(final BigDecimal bigDecimal, Exception e) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The remote result is applied only while the device reports
                                    // being online.
                                    if (GeneralUtil.getInstance().isOnline(getActivity())) {
                                        int result = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_EVEN).intValueExact();
                                        mainCoinBalance.setText(Integer.toString(result));
                                        mainCoinEstValue.setText(MessageFormat.format(getActivity().getString(R.string.estimated_coin_value), String.format("%,.2f", (float) ((double) result * mToken.getPrice()))));
                                    }
                                }
                            });
                        }
                    }
                });

            } else if (IxsanexCache.getInstance().getmWallet() != mWallet) {
                // Calls itself again when the cached wallet was replaced meanwhile; the same
                // wallet would give the same answer, so the page then shows no balance.
                initBalance();
            }
        }
    }

    private void initListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFromDialog) {


                    // Pops this fragment first, then selects the Account menu and replaces the
                    // home content with a ProfileFragment flagged as the current user.
                    popBackStack();
                    if (getActivity() != null) {
                        ((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.Account);
                        ProfileFragment profileFrag = new ProfileFragment();
                        final Bundle bundle = new Bundle();
                        bundle.putBoolean("IXSANEX_CURRENT_USER", true);
                        ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, profileFrag, "PROFILE_FRAGMENT", false, bundle);

                    }
                } else {
                    popBackStack();
                }
            }
        });

        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Settings open on the full-screen content frame, with no arguments.
                WalletSettingsFragment footFragment = new WalletSettingsFragment();
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, footFragment, WalletSettingsFragment.TAG_LOG, false, null);

            }
        });

        mainBalanceGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TokenTransactionDetailFragment coinFragment = new TokenTransactionDetailFragment();
                Bundle bundle = new Bundle();
                // mToken is passed under the key "Token"; it is null if no token was chosen.
                bundle.putSerializable("Token", mToken);
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, coinFragment, TokenTransactionDetailFragment.TAG_LOG, false, bundle);

            }
        });

        viewBackupWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDialog();

            }
        });
    }

    private void initView(View view) {
        mHeader = (ViewGroup) view.findViewById(R.id.viewGroupHeader);
        mTitle = (TextView) mHeader.findViewById(R.id.lblHeaderTitle);

        backBtn = (ImageView) mHeader.findViewById(R.id.btnHeaderBack);

        settingsBtn = (ImageView) mHeader.findViewById(R.id.btnHeaderImg);

        mainBalanceGroup = (ViewGroup) view.findViewById(R.id.viewMainCoinBalance);
        mainCoinTitle = (TextView) mainBalanceGroup.findViewById(R.id.main_coin_balance_title);
        mainCoinBalance = (TextView) mainBalanceGroup.findViewById(R.id.lbl_coin_balance);
        mainCoinUnit = (TextView) mainBalanceGroup.findViewById(R.id.lbl_coin_unit);
        mainCoinEstValue = (TextView) mainBalanceGroup.findViewById(R.id.lbl_coin_estimated);

        coinsTitle = (ViewGroup) view.findViewById(R.id.viewOtherCoinTitle);
        otherCoinTitle = (TextView) coinsTitle.findViewById(R.id.lblItemTitle);

        mOtherCoinList = (RecyclerViewEmptySupport) view.findViewById(R.id.viewOtherCoin);

        // Vertical linear list; setHasFixedSize below tells RecyclerView that content changes do
        // not alter the list's own size.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mOtherCoinList.setLayoutManager(mLayoutManager);
        mOtherCoinList.setItemAnimator(new DefaultItemAnimator());
        mOtherCoinListAdapter = new OtherCoinListAdapter(getActivity());
        mOtherCoinListAdapter.hasStableIds();
        mOtherCoinList.setAdapter(mOtherCoinListAdapter);
        mOtherCoinList.setHasFixedSize(true);

        viewBackupWallet = (ViewGroup) view.findViewById(R.id.viewBackupWallet);

        manager = new ConfigFeatureManager("https://server.example/api");

        // The estimated-value line is shown only when the feature manager enables it.
        if (manager.enableKIKUSD()) {
            mainCoinEstValue.setVisibility(View.VISIBLE);
        } else {
            mainCoinEstValue.setVisibility(View.GONE);
        }

        // The other-coins title and list are always hidden here, whatever the adapter holds.
        coinsTitle.setVisibility(View.GONE);
        mOtherCoinList.setVisibility(View.GONE);

    }

    private void showDialog(){
        // A translucent, title-less dialog; close only dismisses it, while proceed dismisses it
        // and opens BackupWalletFragment.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(R.layout.cryptowallet_popup);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        TextView title = (TextView) dialog.findViewById(R.id.text_cryptoPopup_title);
        ImageView close = (ImageView) dialog.findViewById(R.id.check);
        TextView body = (TextView) dialog.findViewById(R.id.text_content);
        final TextView proceed = (TextView) dialog.findViewById(R.id.continueBtn);

        title.setText(getString(R.string.title_backup_wallet));
        // String.valueOf turns the parsed HTML into plain text, so its styling is dropped.
        body.setText(String.valueOf(GeneralUtil.fromHtml(getString(R.string.popup_backup_text))));
        proceed.setText(getString(R.string.popup_backup_btn_text));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                BackupWalletFragment backupWalletFragment = new BackupWalletFragment();
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, backupWalletFragment, BackupWalletFragment.TAG_LOG, false, null);

            }
        });
        dialog.show();
    }


    /**
     * Runs the same local and remote balance updates as initBalance; it needs mToken to be set,
     * which happens only after initBalance chose a token.
     */
    public void updateBalance() {
        mToken.getBalance(new ResultDelegate<BigDecimal>() {
            @Override
            public void onLoadLocal(final BigDecimal bigDecimal, Exception e) {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int result = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_EVEN).intValueExact();
                            mainCoinBalance.setText(Integer.toString(result));
                            mainCoinEstValue.setText(MessageFormat.format(getActivity().getString(R.string.estimated_coin_value), String.format("%,.2f", (float) ((double) result * mToken.getPrice()))));
                        }
                    });


                }

            }

            @Override
            public void onLoadRemote(final BigDecimal bigDecimal, Exception e) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (GeneralUtil.getInstance().isOnline(getActivity())) {
                                int result = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_EVEN).intValueExact();
                                mainCoinBalance.setText(Integer.toString(result));
                                mainCoinEstValue.setText(MessageFormat.format(getActivity().getString(R.string.estimated_coin_value), String.format("%,.2f", (float) ((double) result * mToken.getPrice()))));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Hides the backup link once a non-empty last-backup date is stored and shows it otherwise.
     */
    public void updateView() {

        if (IxsanexPreferenceManager.getInstance().getLastBackupDate() != null && !TextUtils.isEmpty(IxsanexPreferenceManager.getInstance().getLastBackupDate())) {
            viewBackupWallet.setVisibility(View.GONE);
        } else {
            viewBackupWallet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only while no backup is recorded. If the stored dialog day equals today, it only logs;
     * if that day differs or is missing, it shows the dialog and stores today, so the dialog
     * appears at most once per day.
     */
    private void showBackDialogOnceADay() {
        if (IxsanexPreferenceManager.getInstance().getLastBackupDate() == null || TextUtils.isEmpty(IxsanexPreferenceManager.getInstance().getLastBackupDate())) {
            if (IxsanexPreferenceManager.getInstance().getShowBackupDialogDate() != null && !TextUtils.isEmpty(IxsanexPreferenceManager.getInstance().getShowBackupDialogDate())) {
                //check currect date equals to SHow Dialog Date else show dialog
                if (currentDate().equals(IxsanexPreferenceManager.getInstance().getShowBackupDialogDate())) {
                    String getShowDialogDate = IxsanexPreferenceManager.getInstance().getShowBackupDialogDate();
                    Logger.info(CryptoWalletFragment.class, "getShowDialogDate: " + getShowDialogDate);
                } else {
                    //show dialog and save current date to Shared Preference
                    showDialog();
                    IxsanexPreferenceManager.getInstance().setShowBackupDialogDate(currentDate());
                }
            } else {
                //show dialog and save current date to Shared Preference
                showDialog();
                IxsanexPreferenceManager.getInstance().setShowBackupDialogDate(currentDate());
            }
        }
    }

    /**
     * Formats the device's local time as yyyy-MM-dd, so two calls on the same local day give equal
     * strings and the value changes at local midnight.
     */
    private String currentDate() {
        Calendar cal = Calendar.getInstance();
        Date currentLocalTime = cal.getTime();
        DateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        return date.format(currentLocalTime);
    }

}
