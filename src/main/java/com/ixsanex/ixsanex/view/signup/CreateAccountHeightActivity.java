/*
 * Lets the user pick a height on a scrolling ruler list, in centimetres or in total inches, then
 * stores it and moves on in the sign-up flow. onCreate builds the controller and reads the screen
 * metrics, then reads an optional manual user from the intent and swaps in the matching layout.
 * Only after that does it bind views, fill both list adapters and wire the listeners. The list's
 * layout manager and first adapter are attached in a one-shot pre-draw listener, which then places
 * the pointer arrow in a one-shot global layout listener. Scroll callbacks, the unit buttons and
 * the Next button all read and write the shared fields mCurrSelectedHeightCm,
 * mCurrSelectedHeightFt and mMaxChildType, and the static Config.APP_UNIT_MEASUREMENT.
 */
package com.ixsanex.ixsanex.view.signup;

import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.adapter.HeightCentimeterListAdapter;
import com.ixsanex.ixsanex.adapter.HeightInchListAdapter;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.HeightItemCm;
import com.ixsanex.ixsanex.model.HeightItemInch;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.signup.controller.AccountHeightController;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import java.text.MessageFormat;
import java.util.List;

/**
 * Runs one of two flows, chosen by whether manualUser is set: editing an existing profile (manual
 * layout, green labels, hidden unit buttons), or account creation through the cached IxsanexUser.
 */
public class CreateAccountHeightActivity extends IxsanexBaseActivity {

    private int                      deviceType;

    /**
     * Non-null only when the launching intent carried a parcelable under the SENSEUSER key. Its
     * presence selects the manual layout, the styling, the adapter flag and the save path.
     */
    private ManualUser               manualUser;

    private AccountHeightController  accountHeightController;

    private TextView                 mLblHeaderTitle;
    private ImageView                mBtnHeaderBack;

    private TextView                 mLblSelectedHeight;
    private TextView                 mLblHeightType;
    private ImageView                mImageHeightListArrow;
    private ImageView                mImageHeightLine;
    private ImageButton              mBtnHeightCm;
    private ImageButton              mBtnHeightFeet;

    private Button                   mBtnNext;
    private RecyclerViewEmptySupport mHeightListView;

    private LinearLayoutManager      mLayoutManager;

    private HeightCentimeterListAdapter mHeightCentimeterListAdapter;
    private HeightInchListAdapter       mHeightFeetListAdapter;

    private IxsanexUser                   ixsanexUser;

    private RelativeLayout              relativeLayout;

    public DisplayMetrics        metrics;
    /**
     * Offset chosen in initController from the screen's pixel height and density (0, 28, 31, 32,
     * 33 or 35). It is added to list positions when clamping at scroll idle and subtracted from
     * them while scrolling.
     */
    public int  extraHeight = 0;

    // height list view
    public final int                 maxHeightMilimeter   = 220;
    /**
     * The list clamps the centimetre value to 10..220. The Next button checks a narrower 100..220
     * range, and only for scale devices.
     */
    public final int                 minHeightMilimeter   = 10;
    /**
     * Starts as a height and is overwritten in the first arrow layout pass by the list position
     * the controller returns for it. defaultPointingFeet below is treated the same way.
     */
    int                              defaultPointingMilimeter = 160;

    /**
     * Values in this group are total inches, shown as value / 12 feet and value % 12 inches: 86
     * shows as 7' 2", 4 as 0' 4", and the default 62 as 5' 2".
     */
    public final int                 maxHeightFeet        = 86;
    public final int                 minHeightFeet        = 4;
    int                              defaultPointingFeet  = 62;

    public int                       mNumberListChild     = 0;
    public int                       mCurrSelectedHeightCm   = defaultPointingMilimeter;
    public int                       mCurrSelectedHeightFt   = defaultPointingFeet;
    /**
     * mMaxChild is the visible child count last used to place the arrow, and mMaxChildType is its
     * parity (0 even, 1 odd). A value of -1 forces the next layout pass to reposition the arrow
     * whatever the count.
     */
    public int                       mMaxChild            = 0;
    public int                       mMaxChildType        = -1;

    private boolean isSwitchFromFt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout can be replaced in parsingBundleData, so view lookups must wait until
        // initializedViewComponent, which runs after it.
        this.setContentView(R.layout.create_account);

        initController();
        parsingBundleData();
        initializedViewComponent();
    }

    public void initController() {
        // Get screen resolution
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // && binds tighter than ||, so for example 2400 px at density 3.0 gets 33 through the
        // second test's right side. 1920 px at 3.0 fails the first three tests and gets 31. 1600
        // px gets 31 through heightPixels > 1200, 1100 px gets 28, and 1000 px or less keeps 0.
        if (metrics.heightPixels > 2650)
            extraHeight = 35;
        else if (metrics.heightPixels > 1800 && metrics.scaledDensity <= 2.25f || metrics.heightPixels > 2100)
            extraHeight = 33;
        else if (metrics.heightPixels > 1800 && metrics.scaledDensity < 3.0f)
            extraHeight = 32;
        else if (metrics.heightPixels > 1800 && metrics.scaledDensity >= 3.0f || metrics.heightPixels > 1200)
            extraHeight = 31;
        else if (metrics.heightPixels > 1000)
            extraHeight = 28;

        // Built before any view work, because renderViewData and the listeners ask it for list
        // data, list positions and the arrow drawable.
        accountHeightController = new AccountHeightController(this);
        
    }

    private void parsingBundleData() {
        
        // Without extras, manualUser stays null and the account-creation flow is used.
        if(this.getIntent().getExtras() != null) {
            this.manualUser = this.getIntent().getExtras().getParcelable("SENSEUSER");
        }

        // Read even in the manual flow, because initView takes the device type from it and
        // renderViewData takes the saved unit from it.
        this.ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();

        // The chosen layout must contain frame_create_account, which initView casts to a
        // RelativeLayout and fills with the height section.
        if (this.manualUser != null)
            this.setContentView(R.layout.create_account_manual);
        else
            this.setContentView(R.layout.create_account);
    }

    private void initializedViewComponent() {
        // Views must be bound before renderViewData styles them and before listeners are attached
        // to them.
        this.initView();
        this.renderViewData();
        this.initOnClickListener();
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
            public void onClick(View v) {
                boolean isInvalidHeight = false;
                float actualHeight = 0.0f;

                // The selected unit button decides the branch. Both branches leave actualHeight in
                // centimetres; only the unit string records which one the user picked.
                String actualHeightUnit = "cm";
                if(mBtnHeightCm.isSelected()) {
                    actualHeight = mCurrSelectedHeightCm;
                    // For example, 99 cm or 221 cm is flagged. The flag only matters for scale
                    // devices below.
                    isInvalidHeight = (actualHeight < 100 || actualHeight > 220) ? true : false;
                } else {
                    actualHeight = mCurrSelectedHeightFt;
                    // Accepts 40..87 total inches (3' 4" to 7' 3"). The value is converted to
                    // centimetres only after the check, so the range is tested in inches.
                    isInvalidHeight = (actualHeight <= 39 || actualHeight > 87) ? true : false;
                    actualHeight = GeneralUtil.convertInToCm((int)actualHeight);
                    actualHeightUnit = "inch";
                }

                // The manual path sets only the height on the parcelable user. The cached-user
                // path also sets the unit and writes the user back to the cache.
                if (manualUser != null) {
                    manualUser.setHeight((int)actualHeight);
                } else {
                    ixsanexUser.setHeight((int)actualHeight);
                    ixsanexUser.setHeightUnit(actualHeightUnit);
                    IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                }

                // The device type is read from the cached user, which the manual path leaves
                // unchanged. For scale devices an out-of-range height shows a dialog whose button
                // only dismisses it, so the user stays on this screen.
                if(IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice() == Config.SELECTED_DEVICE_TYPE.SCALE.ordinal()) {
                    if(isInvalidHeight == true) {
                        showSingleButtonBasicDialogFormat(
                                CreateAccountHeightActivity.this,
                                getResources().getString(R.string.dialog_height_not_supported_scale_title),
                                getResources().getString(R.string.dialog_height_not_supported_scale_content),
                                getResources().getString(R.string.ok),
                                new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                    }else {
                        directToActiveLevelActivity();
                    }
                } else {
                    // Other devices go to the weight screen with no bundle, whatever the height.
                    ViewUtils.switchActivity(CreateAccountHeightActivity.this, CreateAccountWeightActivity.class, false, null);
                }
            }
        });

        this.mBtnHeightCm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an already selected unit does nothing, so the value is not converted
                // twice.
                if (!mBtnHeightCm.isSelected()) {
                    isSwitchFromFt = true;
                    mBtnHeightCm.setSelected(true);
                    mBtnHeightFeet.setSelected(false);
                    mHeightListView.swapAdapter(mHeightCentimeterListAdapter, false);
                    // The current inch value becomes the centimetre value, so switching units
                    // keeps roughly the same height.
                    mCurrSelectedHeightCm = GeneralUtil.convertInToCm(mCurrSelectedHeightFt);

                    Logger.info(CreateAccountHeightActivity.class, "scale: " + metrics.scaledDensity + "," + metrics);

                    // Resetting mMaxChildType to -1 lets the next global layout pass reposition
                    // the arrow whatever the child count. This is done here only for densities of
                    // exactly 2.0 or 2.5 and above.
                    if (metrics.scaledDensity >= 2.5f || metrics.scaledDensity == 2.0f)
                        mMaxChildType = -1;

                    // Scrolls the swapped-in centimetre list so the converted value lines up at
                    // the top offset the controller computes.
                    int imageArrowPosition = accountHeightController.calculateListCmPosition(mCurrSelectedHeightCm);
                    mLayoutManager.scrollToPositionWithOffset(imageArrowPosition, 0);

                    mLblHeightType.setText(getResources().getString(R.string.length_metric_cm));
                    // The static unit flag is what the pre-draw listener reads to pick the initial
                    // adapter.
                    Config.APP_UNIT_MEASUREMENT = "METRIC";
                    mLblSelectedHeight.setText("" + mCurrSelectedHeightCm);

                }
            }
        });

        this.mBtnHeightFeet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mBtnHeightFeet.isSelected()) {
                    mBtnHeightFeet.setSelected(true);
                    mBtnHeightCm.setSelected(false);
                    mHeightListView.swapAdapter(mHeightFeetListAdapter, false);
                    // Converting from the current centimetre value keeps the two readings in step.
                    mCurrSelectedHeightFt = GeneralUtil.convertCmToIn(mCurrSelectedHeightCm);

                    if(metrics.scaledDensity == 2.0f)
                        mMaxChildType = -1;

                    int imageArrowPosition = accountHeightController.calculateListFtPosition(mCurrSelectedHeightFt);
                    mLayoutManager.scrollToPositionWithOffset(imageArrowPosition, 0);

                    mLblHeightType.setText("");
                    Config.APP_UNIT_MEASUREMENT = "IMPERIAL";

                    int feet;
                    int inch;

                    // Total inches are split for display, for example 70 gives 5 and 10 and shows
                    // as 5' 10".
                    feet = mCurrSelectedHeightFt / 12;
                    inch = mCurrSelectedHeightFt % 12;
                    mLblSelectedHeight.setText(feet + "' " + inch +"\"");
                }
            }
        });
    }

    private void directToActiveLevelActivity() {
        Bundle bundle = new Bundle();
        // manualUser is forwarded as is, so in the account-creation flow the bundle holds null
        // under SENSEUSER.
        bundle.putParcelable("SENSEUSER", manualUser);
        ViewUtils.switchActivity(CreateAccountHeightActivity.this, CreateAccountActiveLevelActivity.class, false, bundle);
    }

    private void renderViewData() {

        // for modify UI
        if(this.manualUser != null) {
            // Manual flow: green labels, and the unit buttons are hidden but still take up layout
            // space.
            this.mLblSelectedHeight.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_dkgreen,this));
            this.mLblHeightType.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_dkgreen,this));
            this.mBtnHeightCm.setVisibility(View.INVISIBLE);
            this.mBtnHeightFeet.setVisibility(View.INVISIBLE);

            // The unit comes from the cached user's saved unit: null, empty or "cm" gives METRIC,
            // and anything else (such as "inch") gives IMPERIAL.
            String unit = this.ixsanexUser.getHeightUnit();
            if(unit == null || unit.isEmpty()) {
                Config.APP_UNIT_MEASUREMENT = "METRIC";
            } else {
                if(unit.equals("cm"))
                    Config.APP_UNIT_MEASUREMENT = "METRIC";
                else
                    Config.APP_UNIT_MEASUREMENT = "IMPERIAL";
            }

        } else {
            // The account-creation flow leaves Config.APP_UNIT_MEASUREMENT as it already stood.
            this.mLblSelectedHeight.setTextColor(Color.WHITE);
            this.mLblHeightType.setTextColor(Color.WHITE);
            this.mBtnHeightCm.setVisibility(View.VISIBLE);
            this.mBtnHeightFeet.setVisibility(View.VISIBLE);
        }

        // initialize list
        List<HeightItemCm> heightItemCmList = accountHeightController.getPopulatedHeightItemCmList();
        List<HeightItemInch> heightItemInchList = accountHeightController.getPopulatedHeightItemFeetList();

        if(this.manualUser != null) {
            // The trailing flag is true only in the manual flow. It is passed to both adapters
            // alike.
            this.mHeightCentimeterListAdapter = new HeightCentimeterListAdapter(this, heightItemCmList, true);
            this.mHeightFeetListAdapter = new HeightInchListAdapter(this, heightItemInchList, true);
        } else {
            this.mHeightCentimeterListAdapter = new HeightCentimeterListAdapter(this, heightItemCmList, false);
            this.mHeightFeetListAdapter = new HeightInchListAdapter(this, heightItemInchList, false);
        }

        metrics = new DisplayMetrics();
        // Refreshes the metrics read in initController. The scroll callbacks and unit buttons
        // compare its scaledDensity.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        this.mHeightListView.setHasFixedSize(true);
        // The listener keeps the selected value and label in step with the list. While scrolling
        // it clamps at the ends. At idle it also snaps the list to a whole row.
        this.mHeightListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int listIndexCenter;

                int listIndexFirst;
                int listIndexLast;

                // Snapping and clamping at rest happen only once the list has fully stopped, not
                // during drag or fling settling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Ensure the recycler view aligned to the center if arrow is selected
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView
                            .getLayoutManager());

                    if (recyclerView.getAdapter() instanceof HeightCentimeterListAdapter) {
                        HeightCentimeterListAdapter adapter = (HeightCentimeterListAdapter) recyclerView
                                .getAdapter();

                        // get position
                        listIndexFirst = layoutManager.findFirstCompletelyVisibleItemPosition();
                        listIndexLast = (layoutManager.findLastCompletelyVisibleItemPosition());
                        listIndexCenter = (listIndexFirst + listIndexLast) / 2;

                        mCurrSelectedHeightCm = adapter.getItemHeightMilimeter(listIndexCenter);
                        int totalChild = layoutManager.getChildCount();
                        int firstChild;

                        // Example with extraHeight 33: 10 children give 210 + 33 - 5 + 1 = 239,
                        // and 11 children give 210 + 33 - 5 = 238.
                        if(totalChild % 2 == 0) {
                            firstChild = 210 + extraHeight - totalChild / 2 + 1;
                        } else {
                            firstChild = 210 + extraHeight - totalChild / 2;
                        }

                        // At or below 10 cm the list is pinned at firstChild and the value held at
                        // 10. At or above 220 cm it is pinned at row 20 and held at 220.
                        if (mCurrSelectedHeightCm <= minHeightMilimeter) {
                            layoutManager.scrollToPositionWithOffset(firstChild, 0);
                            recyclerView.stopScroll();
                            mCurrSelectedHeightCm = minHeightMilimeter;
                        }else if (mCurrSelectedHeightCm >= maxHeightMilimeter) {
                            layoutManager.scrollToPositionWithOffset(20, 0);
                            mCurrSelectedHeightCm = maxHeightMilimeter;
                            recyclerView.stopScroll();
                        } else {
                            // Otherwise snap: if more than half of the top row has scrolled off,
                            // the list snaps to the next row and the centre shifts by one. For
                            // example, a row 40 px tall at Y -25 gives 25 > 20, so it snaps to
                            // listIndexFirst + 1.
                            int visibleItem = layoutManager.getChildAt(0).getHeight();

                            if ((int) Math.abs(layoutManager.getChildAt(0).getY()) > (visibleItem / 2))
                                listIndexCenter = (listIndexFirst + 1 + layoutManager.findLastVisibleItemPosition()) / 2;

                            if ((int) Math.abs(layoutManager.getChildAt(0).getY()) > (visibleItem / 2)) {
                                layoutManager.scrollToPositionWithOffset(listIndexFirst + 1, 0);
                            } else {
                                layoutManager.scrollToPositionWithOffset(listIndexFirst, 0);
                            }

                            recyclerView.stopScroll();
                            // The value is re-read after the snap so the label matches the row now
                            // under the arrow.
                            mCurrSelectedHeightCm = adapter.getItemHeightMilimeter(listIndexCenter);
                        }

                        mLblSelectedHeight.setText(MessageFormat.format("{0}", mCurrSelectedHeightCm));
                    } else if (recyclerView.getAdapter() instanceof HeightInchListAdapter) {
                        HeightInchListAdapter adapter = (HeightInchListAdapter) recyclerView
                                .getAdapter();

                        // get position
                        listIndexFirst = layoutManager.findFirstVisibleItemPosition();
                        listIndexLast = layoutManager.findLastVisibleItemPosition();
                        listIndexCenter = (listIndexFirst + listIndexLast) / 2;

                        mCurrSelectedHeightFt = adapter.getItemHeightFeet(listIndexCenter);
                        int feet = mCurrSelectedHeightFt / 12;
                        int inch = mCurrSelectedHeightFt % 12;

                        int totalChild = layoutManager.getChildCount();
                        // Example with extraHeight 33 and 10 children: firstChild = 82 + 33 - 5 +
                        // 1 = 111, and lastChild = 33 - 5 + 1 = 29.
                        int firstChild = 82 + extraHeight - totalChild / 2 + 1;
                        int lastChild = extraHeight - totalChild / 2 + 1;

                        // A value of 4 (0' 4") or less pins the list at firstChild and holds the
                        // value at 4. A value of 86 splits into 7 and 2, which meets the upper
                        // test and pins the list at lastChild.
                        if (feet <= 0 && inch <= 4) {
                            layoutManager.scrollToPositionWithOffset(firstChild, 0);
                            feet = 0;
                            inch = 4;
                            recyclerView.stopScroll();
                            mCurrSelectedHeightFt = 4;
                        } else if (feet >= 7 && inch >= 2) {
                            layoutManager.scrollToPositionWithOffset(lastChild, 0);
                            mCurrSelectedHeightFt = 86;
                            recyclerView.stopScroll();
                            feet = 7;
                            inch = 2;
                        } else {
                            // Same half-row snapping rule as the centimetre branch. The value and
                            // its feet and inch split are recomputed after the snap.
                            int visibleItem = layoutManager.getChildAt(0).getHeight();

                            if ((int) Math.abs(layoutManager.getChildAt(0).getY()) > (visibleItem / 2))
                                listIndexCenter = (listIndexFirst + 1 + layoutManager.findLastVisibleItemPosition()) / 2;

                            if ((int) Math.abs(layoutManager.getChildAt(0).getY()) > (visibleItem / 2)) {
                                layoutManager.scrollToPositionWithOffset(listIndexFirst + 1, 0);
                            } else {
                                layoutManager.scrollToPositionWithOffset(listIndexFirst, 0);
                            }

                            recyclerView.stopScroll();
                            mCurrSelectedHeightFt = adapter.getItemHeightFeet(listIndexCenter);
                            feet = mCurrSelectedHeightFt / 12;
                            inch = mCurrSelectedHeightFt % 12;
                        }

                        // In MessageFormat a doubled single quote prints one quote, so 62 shows as
                        // 5' 2", the same text the scroll and toggle paths build by concatenation.
                        mLblSelectedHeight.setText(MessageFormat.format("{0}'' {1}\"", feet, inch));
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int listIndexFirst;
                int listIndexLast;
                int listIndexCenter;

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Only at a density of exactly 2.5 does every scroll event force the arrow to be
                // repositioned.
                if(metrics.scaledDensity == 2.5f)
                    mMaxChildType = -1;
                // Each scroll event registers another one-shot global layout listener, which moves
                // the arrow if the visible child count grew.
                setListArrow();

                if (recyclerView.getAdapter() instanceof HeightCentimeterListAdapter) {
                    HeightCentimeterListAdapter adapter = (HeightCentimeterListAdapter) recyclerView
                            .getAdapter();

                    // While moving, the centre uses partly visible rows in both units, and the
                    // label follows it live.
                    listIndexFirst = layoutManager.findFirstVisibleItemPosition();
                    listIndexLast = layoutManager.findLastVisibleItemPosition();
                    listIndexCenter = (listIndexFirst + listIndexLast) / 2;

                    mCurrSelectedHeightCm = adapter.getItemHeightMilimeter(listIndexCenter);
                    int totalChild = layoutManager.getChildCount();
                    int firstChild;

                    // Here extraHeight is subtracted, for example 33 with 10 children gives 210 -
                    // 33 - 5 + 1 = 173.
                    if(totalChild % 2 == 0) {
                        firstChild = 210 - extraHeight - totalChild / 2 + 1;
                    } else {
                        firstChild = 210 - extraHeight - totalChild / 2;
                    }

                    // The ends are clamped during motion without half-row snapping. Snapping is
                    // left to the idle callback.
                    if (mCurrSelectedHeightCm <= minHeightMilimeter) {
                        layoutManager.scrollToPositionWithOffset(firstChild, 0);
                        mCurrSelectedHeightCm = minHeightMilimeter;
                        recyclerView.stopScroll();
                    }else if (mCurrSelectedHeightCm >= maxHeightMilimeter) {
                        layoutManager.scrollToPositionWithOffset(20, 0);
                        mCurrSelectedHeightCm = maxHeightMilimeter;
                        recyclerView.stopScroll();
                    }

                    mLblSelectedHeight.setText(MessageFormat.format("{0}", mCurrSelectedHeightCm));

                } else if (recyclerView.getAdapter() instanceof HeightInchListAdapter) {
                    HeightInchListAdapter adapter = (HeightInchListAdapter) recyclerView
                            .getAdapter();

                    listIndexFirst = layoutManager.findFirstVisibleItemPosition();
                    listIndexLast = layoutManager.findLastVisibleItemPosition();
                    listIndexCenter = (listIndexFirst + listIndexLast) / 2;

                    mCurrSelectedHeightFt = adapter.getItemHeightFeet(listIndexCenter);
                    int feet = mCurrSelectedHeightFt / 12;
                    int inch = mCurrSelectedHeightFt % 12;
                    int totalChild = layoutManager.getChildCount();
                    // With extraHeight 33 and 10 children: firstChild = 82 - 33 - 5 + 1 = 45, and
                    // lastChild = 33 - 5 + 1 = 29.
                    int firstChild = 82 - extraHeight - totalChild / 2 + 1;
                    int lastChild = extraHeight - totalChild / 2 + 1;

                    if (feet <= 0 && inch <= 4) {
                        layoutManager.scrollToPositionWithOffset(firstChild, 0);
                        feet = 0;
                        inch = 4;
                        mCurrSelectedHeightFt = 4;
                        recyclerView.stopScroll();
                    } else if (feet >= 7 && inch >= 2) {
                        layoutManager.scrollToPositionWithOffset(lastChild, 0);
                        mCurrSelectedHeightFt = 86;
                        feet = 7;
                        inch = 2;
                        recyclerView.stopScroll();
                    }
                    mLblSelectedHeight.setText(feet + "' " + inch +"\"");
                }

            }
        });

        // to calculate total child, if child number is odd number , image will automatic place into 1 line up, not aligns to the center.
        this.mHeightListView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // set recycler view
                        mHeightListView.getViewTreeObserver().removeOnPreDrawListener(this);
                        mLayoutManager = new LinearLayoutManager(CreateAccountHeightActivity.this);
                        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        mHeightListView.setLayoutManager(mLayoutManager);
                        // The unit flag picks both the starting adapter and the highlighted unit
                        // button. The Next button relies on that highlight to know which value to
                        // read.
                        if (Config.APP_UNIT_MEASUREMENT.equals("IMPERIAL"))
                        {
                            mHeightListView.setAdapter(mHeightFeetListAdapter);
                            mBtnHeightFeet.setSelected(true);
                            mLblHeightType.setText("");
                        } else {
                            mHeightListView.setAdapter(mHeightCentimeterListAdapter);
                            mBtnHeightCm.setSelected(true);
                            mLblHeightType.setText(getResources().getString(R.string.length_metric_cm));
                        }

                        // This one-shot listener runs after the list lays out its first rows, when
                        // child positions are known, and places the arrow.
                        mHeightListView.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        int imageChildPosition;
                                        float imageChildPoint;
                                        float imageArrowPoint;

                                        mNumberListChild = mLayoutManager.getChildCount();

                                        // check if the child already odd or even

                                        if ((mNumberListChild > mMaxChild && mMaxChildType == (mNumberListChild % 2)) || mMaxChildType == -1) {

                                            mMaxChild = mNumberListChild;
                                            // The arrow row is the middle visible child: 10
                                            // children give index 4, and 11 give index 5.
                                            if (mMaxChild % 2 == 0)
                                                imageChildPosition = (mMaxChild / 2) - 1;
                                            else
                                                imageChildPosition = (mMaxChild / 2);

                                            mMaxChildType = mMaxChild % 2;

                                            // The default heights are replaced by list positions
                                            // here. That is why the scroll below takes them as row
                                            // indices.
                                            defaultPointingMilimeter = accountHeightController.calculateListCmPosition(defaultPointingMilimeter);
                                            defaultPointingFeet = accountHeightController.calculateListFtPosition(defaultPointingFeet);

                                            if (Config.APP_UNIT_MEASUREMENT.equals("IMPERIAL")) {
                                                mLayoutManager.scrollToPositionWithOffset(
                                                        defaultPointingFeet,
                                                        0);
                                            } else {
                                                mLayoutManager.scrollToPositionWithOffset(
                                                        defaultPointingMilimeter,
                                                        0);
                                            }

                                            // The arrow's vertical target is the middle of that
                                            // row. For example, Y 200 with height 40 gives 220,
                                            // and an arrow 30 px tall is set at Y 205. The height
                                            // is halved with integer division.
                                            imageChildPoint = mLayoutManager.getChildAt(imageChildPosition)
                                                    .getY()
                                                    + mLayoutManager.getChildAt(imageChildPosition).getHeight() / 2;

                                            Drawable imageListArrow = accountHeightController.getTargetDrawable(manualUser);

                                            // The arrow's right edge is set to where the target
                                            // drawable's own width would start from the list's
                                            // right side.
                                            imageArrowPoint = mHeightListView.getWidth() - imageListArrow.getIntrinsicWidth();
                                            mImageHeightListArrow.setX(imageArrowPoint
                                                    - mImageHeightListArrow.getWidth());
                                            mImageHeightListArrow
                                                    .setY(imageChildPoint
                                                            - mImageHeightListArrow.getHeight()
                                                            / 2);
                                        }

                                        // Below API 16 only the older method name exists to remove
                                        // the listener. Either way the listener runs once.
                                        if (Build.VERSION.SDK_INT < 16) {

                                            mHeightListView.getViewTreeObserver()
                                                    .removeGlobalOnLayoutListener(this);

                                        } else {
                                            mHeightListView.getViewTreeObserver()
                                                    .removeOnGlobalLayoutListener(this);
                                        }
                                    }
                                });

                        return true;
                    }
                });
    }

    private void initView() {
        this.relativeLayout = (RelativeLayout) this.findViewById(R.id.frame_create_account);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The height section is inflated with no parent and then added to the frame, so its root
        // gets default layout params from the frame.
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.create_account_height, null);

        this.relativeLayout.addView(linearLayout);

        this.isSwitchFromFt = false;
        // Relies on parsingBundleData having already read ixsanexUser from the cache.
        this.deviceType = ixsanexUser.getSelectedDevice();

        // Initialize Header View
        this.mLblHeaderTitle = (TextView) findViewById(R.id.lblHeaderTitle);
        this.mBtnHeaderBack = (ImageView) findViewById(R.id.btnHeaderBack);
        this.mLblHeaderTitle.setText(getResources().getString(R.string.height_all_caps));

        // Initialize View
        this.mLblSelectedHeight = (TextView) findViewById(R.id.lblSelectedHeight);
        this.mLblHeightType = (TextView) findViewById(R.id.lblHeightType);
        this.mImageHeightListArrow = (ImageView) findViewById(R.id.imageHeightListArrow);
        this.mImageHeightLine = (ImageView) findViewById(R.id.imageHeightItemLine);
        this.mBtnHeightCm = (ImageButton) findViewById(R.id.btnHeightCm);
        this.mBtnHeightFeet = (ImageButton) findViewById(R.id.btnHeightFeet);

        this.mBtnNext = (Button) findViewById(R.id.btnNext);
        this.mHeightListView = (RecyclerViewEmptySupport) findViewById(R.id.heightList);
        // The list shows this view in place of the rows when its adapter is empty.
        this.mHeightListView.setEmptyView(findViewById(R.id.emptyView));
    }

    /**
     * Queues a one-shot layout pass that moves the arrow to the middle visible row. It follows the
     * same count and parity rule as the pre-draw setup, but always measures against the
     * height_per1_profile drawable rather than the controller's target drawable. It also does not
     * move the list.
     */
    public void setListArrow() {
        this.mHeightListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        int imageChildPosition;
                        float imageChildPoint;
                        float imageArrowPoint;

                        mNumberListChild = mLayoutManager.getChildCount();

                        if ((mNumberListChild > mMaxChild && mMaxChildType == (mNumberListChild % 2)) || mMaxChildType == -1) {

                            mMaxChild = mNumberListChild;
                            if (mMaxChild % 2 == 0)
                                imageChildPosition = (mMaxChild / 2) - 1;
                            else
                                imageChildPosition = (mMaxChild / 2);

                            mMaxChildType = mMaxChild % 2;

                            imageChildPoint = mLayoutManager.getChildAt(imageChildPosition)
                                    .getY()
                                    + mLayoutManager.getChildAt(imageChildPosition).getHeight() / 2;

                            // The arrow offset uses a fixed drawable here, unlike the initial
                            // placement, which asks the controller based on manualUser.
                            Drawable imageListArrow = GeneralUtil.getDrawable(R.drawable.height_per1_profile, CreateAccountHeightActivity.this);
                            imageArrowPoint = mHeightListView.getWidth() - imageListArrow.getIntrinsicWidth();

                            mImageHeightListArrow.setX(imageArrowPoint
                                    - mImageHeightListArrow.getWidth());
                            mImageHeightListArrow
                                    .setY(imageChildPoint
                                            - mImageHeightListArrow.getHeight()
                                            / 2);
                        }
                        if (Build.VERSION.SDK_INT < 16) {

                            mHeightListView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);

                        } else {
                            mHeightListView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }
}
