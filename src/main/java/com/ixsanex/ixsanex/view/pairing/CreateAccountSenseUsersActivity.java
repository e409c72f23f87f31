/*
 * Screen in account creation where the user picks which of the scale's user slots to pair with.
 * onCreate reads the scale and its user list from the intent extras, then binds views, creates a
 * CreateAccountSenseUsersController, renders a cover-flow ViewPager of slots and attaches
 * listeners, in that order because rendering needs the controller's free-slot index. Scrolling the
 * pager records the selected slot and, when no slot is free, warns that the chosen manual or
 * Ixsanex user will be overwritten. Next hands the slot to the controller, whose callbacks,
 * overridden here, show loading and errors, ask for overwrite confirmation, refresh the list, or
 * move on to the initial weigh screen.
 */
package com.ixsanex.ixsanex.view.pairing;

import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.SenseScale;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.adapter.SenseUserPagerAdapter;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.DialogTwoButtonListener;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;

import java.text.MessageFormat;
import java.util.List;

import me.crosswall.lib.coverflow.CoverFlow;
import me.crosswall.lib.coverflow.core.PagerContainer;

public class CreateAccountSenseUsersActivity extends IxsanexBaseActivity {

    public static final String SENSE_USER = "SENSEUSER";
    public static final String USERNAME = "USERNAME";

    public final static String LOG_TAG = "CreateAccountSenseUsersActivity";
    private TextView mLblHeaderTitle, mlblCancel, lblMsgContent;
    private ImageView mBtnHeaderBack;
    private Button mBtnNext;
    private ViewGroup  mViewContainer, msgContainer;
    private ViewPager mViewPager;
    private SenseUserPagerAdapter adapter;
    /**
     * Pager position from the last onPageScrolled call; it is passed to the controller when Next
     * is pressed.
     */
    private int mSelectedUser;
    private TextView mlblContent;
    private PagerContainer mPagerContainer;
    /**
     * Set from controller.getFreeSlot(); -1 switches the pager into overwrite-warning mode, and
     * any positive index is scrolled to automatically.
     */
    private int emptyIndex;
    private boolean hasBluetoothOn;
    private boolean isManualDisconnect;

    private CreateAccountSenseUsersController controller;
    // Scale being paired
    private SenseScale scale;
    private Intent mReceivedIntent;

    private List<User> mUserList;
    private String macAddress;

    /**
     * User in the selected slot, set only when no slot is free; the overwrite dialog's confirm
     * action reads it.
     */
    private User senseUser;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getIntent().getExtras() != null) {
            // Requires the device under the searching activity's DEVICE key; without it the next
            // line has no scale to read.
            this.scale = this.getIntent().getExtras().getParcelable(CreateAccountDeviceSearchingActivity.Companion.getDEVICE());
            this.macAddress = this.scale.getMacAddress();

            this.mUserList = this.getIntent().getExtras().getParcelableArrayList(CreateAccountDeviceSearchingActivity.Companion.getUSERS());
            // The received list replaces the scale's users, so the controller, later created with
            // this scale, sees the same slots as the pager.
            this.scale.setUsers(this.mUserList);
            if (this.mUserList != null) {
                GeneralUtil.log(CreateAccountSenseUsersActivity.class, LOG_TAG, "userlist: " + this.mUserList.size());
            }
        }

        // The layout is set after the extras are read and before initView, which looks up ids in
        // this layout.
        this.setContentView(R.layout.create_account_sense_users);

        // To Initialize Layout
        this.initializedViewComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /* To Set Activity View */

    /*
    ** Initialize views, controller, view data and listeners
    */
    private void initializedViewComponent() {
        // renderViewData calls controller.getFreeSlot(), so the controller is created first, and
        // listeners are attached last because they need the pager that rendering obtains.
        this.initView();
        this.initializeController();
        this.renderViewData();
        this.initOnClickListener();
    }

    /*
    ** Bind layout views
    */
    private void initView() {
        this.mLblHeaderTitle = this.findViewById(R.id.lblHeaderTitle);
        this.mBtnHeaderBack = this.findViewById(R.id.btnHeaderBack);
        this.mBtnNext = this.findViewById(R.id.btnNextCreateAccountSenseUsers);
        this.mlblCancel = this.findViewById(R.id.lblMsgBtn);
        this.msgContainer = this.findViewById(R.id.msgContainer);
        this.lblMsgContent = this.findViewById(R.id.lblMsgContent);
        this.mViewContainer = this.findViewById(R.id.viewsContainer);
        this.mPagerContainer = this.findViewById(R.id.pager_container);
        this.mlblContent = this.findViewById(R.id.lblContentCreateAccountSenseUsers);

    }

    private void renderViewData() {
        this.mLblHeaderTitle.setText("");
        this.mlblCancel.setVisibility(View.GONE);
        this.msgContainer.setVisibility(View.GONE);

        // The ViewPager comes from the PagerContainer, which hosts the cover-flow effect.
        this.mViewPager = this.mPagerContainer.getViewPager();

        this.adapter = new SenseUserPagerAdapter();

        this.adapter.setContext(CreateAccountSenseUsersActivity.this);
        this.adapter.setUserList(this.mUserList);

        this.mViewPager.setAdapter(this.adapter);
        this.mViewPager.setClipChildren(false);
        // Keeps up to 9 pages on each side of the current one attached, so neighbouring slot views
        // are retained rather than recreated.
        this.mViewPager.setOffscreenPageLimit(9);
        this.emptyIndex = this.controller.getFreeSlot();
        // A free slot at index 0 is already the current item, so only positive indices need a
        // scroll; -1 leaves the pager on the first slot.
        if(emptyIndex > 0){
            this.mViewPager.setCurrentItem(emptyIndex, true);
        }
        this.mlblContent.setText(GeneralUtil.fromHtml(getString(R.string.create_account_sense_users_content)));

        // Applies the cover-flow transform to the pager with a scale factor of 0.25 and no page
        // margin or spacing.
        new CoverFlow.Builder()
                .with(this.mViewPager)
                .scale(0.25f)
                .pagerMargin(0f)
                .spaceSize(0f)
                .build();
    }

    private void initOnClickListener() {

        this.mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next stays disabled until a controller callback or a dialog button enables it
                // again, so one validation runs at a time.
                mBtnNext.setEnabled(false);
                GeneralUtil.log(CreateAccountSenseUsersActivity.class, LOG_TAG, "Next clicked --- " + mSelectedUser);
                controller.validateNext(CreateAccountSenseUsersActivity.this, mSelectedUser);
            }
        });

        this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                GeneralUtil.log(CreateAccountSenseUsersActivity.class, LOG_TAG, "onPageScrolled: " + position);
                // Looks up the pager children with ids 0 to 7 and shows the highlight background
                // only on the one at the current position.
                for (int i = 0; i < 8; i++) {
                    View pagerView = mViewPager.findViewById(i);
                    TextView lblUser = (TextView) pagerView.findViewById(R.id.lblUser);
                    ImageView imgUserBg = (ImageView) pagerView.findViewById(R.id.imgUserBg);

                    if (i != position) {
                        imgUserBg.setVisibility(View.INVISIBLE);
                    } else {
                        imgUserBg.setVisibility(View.VISIBLE);
                    }
                }

                // onPageScrolled fires at every scroll step, so the selection follows the leftmost
                // visible position while dragging.
                mSelectedUser = position;

                // Overwrite warnings appear only when the scale has no free slot; otherwise any
                // prompt is cleared and the button reads next.
                if(emptyIndex == -1) {
                    // To update prompt based on selected user
                    senseUser = mUserList.get(mSelectedUser);
                    if (senseUser.getUserType() == User.UserType.Manual) {
                        mBtnNext.setClickable(true);

                        showErrorMessage(getString(R.string.overwrite_manual_user_prompt));
                        mBtnNext.setText(getString(R.string.next));
                    } else if (senseUser.getUserType() == User.UserType.Ixsanex) {
                        mBtnNext.setClickable(true);

                        // The overwrite prompt for an Ixsanex user includes that user's name, and
                        // the button reads refresh instead of next.
                        String newError = MessageFormat.format(getString(R.string.overwrite_ixsanex_user_prompt), senseUser.getUserName());
                        showErrorMessage(newError);
                        mBtnNext.setText(getString(R.string.refresh_btn));

                    }
                } else {
                    hideErrorMessage();
                    mBtnNext.setText(getString(R.string.next));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * To initialize controller
     */
    private void initializeController() {
        // Callbacks that post to the main thread are showScaleDisconnected, refreshAdapter and
        // showAuthenFailed; showNoNetwork, showLoadingIndicator, enableNextBtn and
        // onRegisteredScale act on the thread that calls them.
        this.controller = new CreateAccountSenseUsersController(CreateAccountSenseUsersActivity.this, scale) {

            @Override
            public void showScaleDisconnected() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnNext.setEnabled(true);
                        hideLoadingIndicatorActivity(CreateAccountSenseUsersActivity.this);
                        // showPairingFailed posts again to the main looper, so its dialog appears
                        // after this runnable finishes.
                        showPairingFailed();
                    }
                });
            }

            @Override
            public void showNoNetwork() {
                mBtnNext.setEnabled(true);
                showNoNetworkDialog(CreateAccountSenseUsersActivity.this);
            }

            @Override
            public void showLoadingIndicator() {
                showLoadingIndicatorActivity(CreateAccountSenseUsersActivity.this, getString(R.string.com_facebook_loading));
            }

            @Override
            public void enableNextBtn() {
                mBtnNext.setEnabled(true);
            }

            /**
             *  Move to next page after scale has registered
             */
            @Override
            public void onRegisteredScale() {
                hideLoadingIndicatorActivity(CreateAccountSenseUsersActivity.this);
                // Opens the initial weigh screen once the controller reports the scale as
                // registered.
                ViewUtils.switchActivity(CreateAccountSenseUsersActivity.this, CreateAccountInitialWeighActivity.class, false, null);
            }

            /**
             * Refresh adapter and user list
             *
             * @param scale
             */
            @Override
            public void refreshAdapter(final SenseScale scale) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mBtnNext.setEnabled(true);
                        hideLoadingIndicatorActivity(CreateAccountSenseUsersActivity.this);
                        // The user list and adapter are refreshed from the returned scale and the
                        // free slot is recomputed, so warning mode and the auto-scroll follow the
                        // new slot layout.
                        mUserList = scale.getUsers();

                        CreateAccountSenseUsersActivity.this.adapter.setUserList(mUserList);
                        CreateAccountSenseUsersActivity.this.adapter.notifyDataSetChanged();

                        emptyIndex = controller.getFreeSlot();
                        if(emptyIndex > 0){
                            mViewPager.setCurrentItem(emptyIndex, true);
                        }

                    }
                };
                mainHandler.post(myRunnable);
            }

            @Override
            public void showAuthenFailed() {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mBtnNext.setEnabled(true);
                        showSingleButtonBasicDialog(CreateAccountSenseUsersActivity.this, getString(R.string.dialog_session_expired_title),
                                getString(R.string.dialog_session_expired_content), getString(R.string.ok), new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        // Log out the user
                                        GeneralUtil.log(CreateAccountSenseUsersActivity.class, LOG_TAG, "Authentication Fail at Sense users");
                                        // Confirming the session-expired dialog logs the user out
                                        // instead of returning to pairing.
                                        GeneralUtil.getInstance().doLogOut(CreateAccountSenseUsersActivity.this);
                                        dialog.dismiss();
                                    }
                                });
                    }
                };
                mainHandler.post(myRunnable);
            }

            @Override
            public void showOverwriteDialog(String title, String description, String okTitle, String cancelTitle) {
                showTwoButtonBasicDialog(CreateAccountSenseUsersActivity.this, title, description, okTitle, cancelTitle, new DialogTwoButtonListener() {
                    @Override
                    public void onBtnPositiveClick(DialogInterface dialog) {
                        // senseUser is the user set by the most recent onPageScrolled call in
                        // no-free-slot mode.
                        GeneralUtil.log(CreateAccountSenseUsersActivity.class, LOG_TAG, "Overwrite user: " + senseUser.getUserName());

                        showLoadingIndicatorActivity(CreateAccountSenseUsersActivity.this, getString(R.string.com_facebook_loading));
                        // Loading is shown before the controller writes the account ID to the
                        // selected user's slot, and Next is enabled again straight away.
                        controller.setAccountIDtoScale(senseUser);
                        mBtnNext.setEnabled(true);
                        dialog.dismiss();
                    }

                    @Override
                    public void onBtnNegativeClick(DialogInterface dialog) {
                        mBtnNext.setEnabled(true);
                        dialog.dismiss();
                    }

                    // The overloads that take extra arguments do nothing in this dialog.
                    @Override
                    public void onBtnPositiveClick(DialogInterface dialog, int which) {

                    }

                    @Override
                    public void onBtnPositiveClick(DialogInterface dialog, int which, int dialogSelectedSignUpPositionType) {

                    }
                });
            }
        };
    }

    /* Show Alert Dialog*/

    /**
     * Show alert dialog when pairing with the scale failed
     */
    private void showPairingFailed(){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                showSingleButtonBasicDialog(CreateAccountSenseUsersActivity.this, getString(R.string.dialog_pairing_scale_failed_title),
                        getString(R.string.dialog_pairing_scale_failed_content),
                        getString(R.string.ok),
                        new DialogSingleButtonListener() {
                            @Override
                            public void onButtonClicked(DialogInterface dialog) {
                                // Dismissing the failure dialog goes back, which through
                                // onBackPressed reopens the power-on screen.
                                onBackPressed();
                                dialog.dismiss();
                            }
                        });
            }
        };
        mainHandler.post(myRunnable);
    }

    private void showErrorMessage(String msg) {
        // Shows the message in the banner below the pager, used for the overwrite prompts.
        lblMsgContent.setText(msg);
        this.msgContainer.setVisibility(View.VISIBLE);
    }

    private void hideErrorMessage() {
        // Clears the text and hides the banner, used when a free slot exists.
        lblMsgContent.setText("");
        this.msgContainer.setVisibility(View.GONE);
    }


    /* Onback press */
    @Override
    public void onBackPressed() {
        // After the default back handling, the activity finishes and opens the device power-on
        // screen, so pairing restarts from that step.
        super.onBackPressed();
        finish();
        ViewUtils.switchActivity(CreateAccountSenseUsersActivity.this, CreateAccountDevicePowerOnActivity.class, false, null);
    }
}
