/*
 * Shows a horizontal, scrollable weight ruler during sign-up, lets the user pick a weight in
 * kilograms or pounds, and stores it on the cached user before moving on to the activity-level
 * screen. onCreate builds the controller first, then the views, click handlers and list. The
 * controller supplies the ruler items, the bounds and the value-to-position conversions, and two
 * prebuilt adapters are swapped when the unit changes. Weights are held as integers in tenths of a
 * unit and divided by 10 for display and saving. Scroll callbacks read the centre item, clamp at
 * the bounds and bend the children into an arc, while a layout listener scrolls to the default and
 * aligns the arrow with the middle child.
 */
package com.ixsanex.ixsanex.view.signup;

import ixsanex.app.base.model.user.IxsanexUser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.reactlibrary.WeightKilogramListAdapter;
import com.reactlibrary.WeightPoundListAdapter;
import com.ixsanex.ixsanex.config.Config;
import com.reactlibrary.WeightItemKg;
import com.reactlibrary.WeightItemLb;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.signup.controller.AccountWeightController;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import java.text.MessageFormat;
import java.util.List;

public class CreateAccountWeightActivity extends IxsanexBaseActivity {
    private final static String TAG_LOG = "CreateAccountWeightActivity";

    private LinearLayoutManager mLayoutManager;
    private RecyclerViewEmptySupport mWeightListView;
    private WeightKilogramListAdapter mWeightKilogramListAdapter;
    private WeightPoundListAdapter mWeightPoundListAdapter;
    /**
     * Starts as the initial kilogram value in tenths, so 500 reads as 50.0. renderViewData first
     * scrolls to 500 as a raw position; onGlobalLayout then overwrites the field with the list
     * position that calculateListKgPosition returns for it.
     */
    int defaultPointingKg = 500;
    /**
     * Pound counterpart of defaultPointingKg: 1102 reads as 110.2 until onGlobalLayout replaces it
     * with calculateListLbPosition's result.
     */
    int defaultPointingLb = 1102;
    /**
     * Child count captured in onGlobalLayout; it stays 0 until that first layout pass has run.
     */
    int mNumberListChild = 0;

    private ImageView mBtnHeaderBack;
    private TextView mLblHeaderTitle;
    private Button mBtnNext;
    private ImageButton mBtnWeightKg, mBtnWeightLb;
    private TextView mLblSelectedWeight, mLblWeightType;
    private ImageView mImageWeightListArrow;
    /**
     * Field initialisers run in textual order when the activity is constructed, so these copy the
     * tenths values 500 and 1102 before onGlobalLayout turns the defaults into list positions.
     */
    int mCurrSelectedWeightKg = defaultPointingKg;
    int mCurrSelectedWeightLb = defaultPointingLb;

    private RelativeLayout relativeLayout;

    private IxsanexUser ixsanexUser;
    private AccountWeightController accountWeightController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account);
        initController();
        initializedViewComponent();
    }

    private void initController() {
        accountWeightController = new AccountWeightController(this);
    }

    private void initializedViewComponent() {
        // Views must be looked up before listeners are attached and before renderViewData uses the
        // list, the unit buttons and the labels.
        initView();
        initOnClickListener();
        renderViewData();
    }

    private void renderViewData() {
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mWeightListView.setLayoutManager(mLayoutManager);

        List<WeightItemKg> mWeightKilogramList = accountWeightController.getPopulatedWeightItemKgList();
        List<WeightItemLb> mWeightPoundList = accountWeightController.getPopulatedWeightItemLbList();

        Boolean keyboardVisible = false;
        mWeightKilogramListAdapter = new WeightKilogramListAdapter(this, mWeightKilogramList, keyboardVisible);
        mWeightPoundListAdapter = new WeightPoundListAdapter(this, mWeightPoundList, keyboardVisible);

        // Any unit setting other than "IMPERIAL" falls through to the kilogram ruler. The matching
        // unit button is marked selected, which the Next button later reads to decide how to
        // convert.
        if (Config.APP_UNIT_MEASUREMENT.equals("IMPERIAL")) {
            mWeightListView.setAdapter(mWeightPoundListAdapter);
            mLayoutManager.scrollToPositionWithOffset(defaultPointingLb, 0);
            mBtnWeightLb.setSelected(true);
            mLblWeightType.setText(getResources().getString(R.string.lb));
        } else {
            mWeightListView.setAdapter(mWeightKilogramListAdapter);
            mLayoutManager.scrollToPositionWithOffset(defaultPointingKg, 0);
            mBtnWeightKg.setSelected(true);
            mLblWeightType.setText(getResources().getString(R.string.kg));
        }

        mWeightListView.setHasFixedSize(true);
        mWeightListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Snapping is done only once the fling or drag has stopped; onScrolled below only
                // clamps at the ends.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //make sure one item always selected at center...
                    float selectedWeight;
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (recyclerView.getAdapter() instanceof WeightKilogramListAdapter) {
                        WeightKilogramListAdapter cAdapter = (WeightKilogramListAdapter) recyclerView.getAdapter();
                        int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
                        int lastVisibleIndex = layoutManager.findLastCompletelyVisibleItemPosition();

                        // The centre item is the midpoint of the fully visible range; for example,
                        // positions 40 to 46 give (40 + 46) / 2 = 43, whose tenths value becomes
                        // the current selection.
                        int selectedIndex = (firstVisibleIndex + lastVisibleIndex) / 2;
                        mCurrSelectedWeightKg = cAdapter.getItemWeightKilogram(selectedIndex);
                        selectedWeight = (float) mCurrSelectedWeightKg/10;

                        int numberChildView = layoutManager.getChildCount();
                        int nZeroStartPosition = accountWeightController.getExtraWeight();
                        // Scroll targets that keep the first or last real weight under the centre:
                        // half the visible children are subtracted so the item lands mid-screen.
                        // With 7 children, 7 / 2 = 3, so the start target is getExtraWeight() - 3
                        // + 1.
                        int nZeroEndPosition = accountWeightController.getMaxWeightKg() + accountWeightController.getExtraWeight() - accountWeightController.getMinWeightKg() - numberChildView / 2;
                        nZeroStartPosition = nZeroStartPosition - (numberChildView / 2);

                        nZeroStartPosition = nZeroStartPosition + 1;
                        nZeroEndPosition = nZeroEndPosition + 1;

                        // At or below the minimum, the list is pinned to the start target and the
                        // label shows the minimum. At or above the maximum, it is pinned to the
                        // end target; stopScroll ends any remaining motion.
                        if (selectedWeight <= (accountWeightController.getMinWeightKg() / 10)) {
                            layoutManager.scrollToPositionWithOffset(nZeroStartPosition, 0);
                            selectedWeight = (float) accountWeightController.getMinWeightKg() / 10;
                            recyclerView.stopScroll();
                        } else if (selectedWeight >= (accountWeightController.getMaxWeightKg() / 10)) {
                            layoutManager.scrollToPositionWithOffset(nZeroEndPosition, 0);
                            selectedWeight = (float) accountWeightController.getMaxWeightKg()/10;
                            recyclerView.stopScroll();
                        } else if ((int) Math.abs(layoutManager.getChildAt(0).getX()) > (layoutManager.getChildAt(0).getWidth() / 2)) {
                            layoutManager.scrollToPositionWithOffset(firstVisibleIndex, 0);
                            recyclerView.stopScroll();
                            selectedWeight = cAdapter.getItemWeightKilogram(selectedIndex);
                            selectedWeight = selectedWeight/10;
                        } else {
                            // Example: first fully visible 40 and last 46 give (46 + 40 - 1) / 2 =
                            // 42, one below the earlier centre of 43.
                            selectedIndex = (layoutManager.findLastCompletelyVisibleItemPosition() + firstVisibleIndex - 1) / 2;
                            layoutManager.scrollToPositionWithOffset(firstVisibleIndex - 1, 0);
                            recyclerView.stopScroll();
                            selectedWeight = cAdapter.getItemWeightKilogram(selectedIndex);
                            selectedWeight = selectedWeight/10;
                        }
                        // The arc is recomputed from the children's current x positions each time
                        // the ruler settles.
                        setViewPadding(numberChildView, recyclerView);

                        mLblSelectedWeight.setText(selectedWeight + "");
                    }
                    else if(recyclerView.getAdapter() instanceof WeightPoundListAdapter){
                        WeightPoundListAdapter cAdapter = (WeightPoundListAdapter) recyclerView.getAdapter();
                        int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
                        int lastVisibleIndex = layoutManager.findLastCompletelyVisibleItemPosition();

                        int selectedIndex = (firstVisibleIndex + lastVisibleIndex) / 2;
                        mCurrSelectedWeightLb = cAdapter.getItemWeightPound(selectedIndex);
                        selectedWeight = (float) mCurrSelectedWeightLb/10;

                        int numberChildView = layoutManager.getChildCount();
                        int nZeroStartPosition = accountWeightController.getExtraWeight();
                        int nZeroEndPosition = accountWeightController.getMaxWeightLb() +
                                accountWeightController.getExtraWeight() - accountWeightController.getMinWeightLb() - numberChildView / 2;
                        nZeroStartPosition = nZeroStartPosition - (numberChildView / 2);

                        nZeroStartPosition = nZeroStartPosition + 1;
                        nZeroEndPosition = nZeroEndPosition + 1;

                        if (selectedWeight <= (accountWeightController.getMinWeightLb() / 10f)) {
                            layoutManager.scrollToPositionWithOffset(nZeroStartPosition, 0);
                            selectedWeight = (float) accountWeightController.getMinWeightLb()/10;
                            recyclerView.stopScroll();
                        } else if (selectedWeight >= (accountWeightController.getMaxWeightLb() / 10f)) {
                            layoutManager.scrollToPositionWithOffset(nZeroEndPosition, 0);
                            selectedWeight = (float) accountWeightController.getMaxWeightLb()/10;
                            recyclerView.stopScroll();
                        } else if ((int) Math.abs(layoutManager.getChildAt(0).getX()) > (layoutManager.getChildAt(0).getWidth() / 2)) {
                            layoutManager.scrollToPositionWithOffset(firstVisibleIndex, 0);
                            recyclerView.stopScroll();
                            selectedWeight = cAdapter.getItemWeightPound(selectedIndex);
                            selectedWeight = selectedWeight/10;
                        } else {
                            selectedIndex = (layoutManager.findLastCompletelyVisibleItemPosition() + firstVisibleIndex - 1) / 2;
                            layoutManager.scrollToPositionWithOffset(firstVisibleIndex - 1, 0);
                            recyclerView.stopScroll();
                            selectedWeight = cAdapter.getItemWeightPound(selectedIndex);
                            selectedWeight = selectedWeight/10;
                        }
                        setViewPadding(numberChildView, recyclerView);

                        mLblSelectedWeight.setText(selectedWeight + "");
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                float selectedWeight;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (recyclerView.getAdapter() instanceof WeightKilogramListAdapter) {
                    WeightKilogramListAdapter cAdapter = (WeightKilogramListAdapter) recyclerView.getAdapter();
                    int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleIndex = layoutManager.findLastCompletelyVisibleItemPosition();
                    int selectedIndex = (firstVisibleIndex + lastVisibleIndex) / 2;
                    // The current selection is updated on every step, so Next uses the last centre
                    // value even if the list has not yet settled.
                    mCurrSelectedWeightKg = cAdapter.getItemWeightKilogram(selectedIndex);
                    selectedWeight = (float) mCurrSelectedWeightKg/10;

                    int numberChildView = layoutManager.getChildCount();
                    int nZeroStartPosition = accountWeightController.getExtraWeight();
                    int nZeroEndPosition = accountWeightController.getMaxWeightKg() + accountWeightController.getExtraWeight()
                            - accountWeightController.getMinWeightKg() - numberChildView / 2;
                    nZeroStartPosition = nZeroStartPosition - (numberChildView / 2);

                    nZeroStartPosition = nZeroStartPosition + 1;
                    nZeroEndPosition = nZeroEndPosition + 1;

                    if (selectedWeight <= (accountWeightController.getMinWeightKg() / 10)) {
                        layoutManager.scrollToPositionWithOffset(nZeroStartPosition, 0);
                        selectedWeight = (float) accountWeightController.getMinWeightKg() / 10;
                        recyclerView.stopScroll();
                    } else if (selectedWeight >= (accountWeightController.getMaxWeightKg() / 10)) {
                        layoutManager.scrollToPositionWithOffset(nZeroEndPosition, 0);
                        selectedWeight = (float) accountWeightController.getMaxWeightKg() / 10;
                        recyclerView.stopScroll();
                    }

                    // Padding is reapplied on every step so the arc follows the children as they
                    // move.
                    setViewPadding(numberChildView, recyclerView);

                    mLblSelectedWeight.setText(selectedWeight + "");
                }
                else if(recyclerView.getAdapter() instanceof WeightPoundListAdapter){
                    WeightPoundListAdapter cAdapter = (WeightPoundListAdapter) recyclerView.getAdapter();
                    int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleIndex = layoutManager.findLastCompletelyVisibleItemPosition();
                    int selectedIndex = (firstVisibleIndex + lastVisibleIndex) / 2;

                    // Pound branch mirrors the kilogram one with the pound bounds.
                    mCurrSelectedWeightLb = cAdapter.getItemWeightPound(selectedIndex);
                    selectedWeight = (float) mCurrSelectedWeightLb/10;

                    int numberChildView = layoutManager.getChildCount();
                    int nZeroStartPosition = accountWeightController.getExtraWeight();
                    int nZeroEndPosition = accountWeightController.getMaxWeightLb() + accountWeightController.getExtraWeight()
                            - accountWeightController.getMinWeightLb() - numberChildView / 2;
                    nZeroStartPosition = nZeroStartPosition - (numberChildView / 2);

                    nZeroStartPosition = nZeroStartPosition + 1;
                    nZeroEndPosition = nZeroEndPosition + 1;

                    if (selectedWeight <= (accountWeightController.getMinWeightLb() / 10f)) {
                        layoutManager.scrollToPositionWithOffset(nZeroStartPosition, 0);
                        selectedWeight = (float) accountWeightController.getMinWeightLb()/10;
                        recyclerView.stopScroll();
                    } else if (selectedWeight >= (accountWeightController.getMaxWeightLb() / 10f)) {
                        layoutManager.scrollToPositionWithOffset(nZeroEndPosition, 0);
                        selectedWeight = (float) accountWeightController.getMaxWeightLb()/10;
                        recyclerView.stopScroll();
                    }

                    setViewPadding(numberChildView, recyclerView);

                    mLblSelectedWeight.setText(selectedWeight + "");
                }
            }
        });

        ViewTreeObserver vto = mWeightListView.getViewTreeObserver();
        // Runs after the list has been laid out, when the child count and child positions are
        // known; both the scroll and the arrow placement depend on that.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //first understand, how many child calculated to adapter...
                mNumberListChild = mLayoutManager.getChildCount();
                int nMiddleChildPosition = 0;

                // The middle child index favours the left of two middles: 6 children give 6 / 2 -
                // 1 = 2, and 7 children give 7 / 2 = 3.
                if (mNumberListChild % 2 == 0) {
                    nMiddleChildPosition = mNumberListChild / 2 - 1;
                } else {
                    nMiddleChildPosition = mNumberListChild / 2;
                }

                // Converts the tenths defaults into adapter positions; from here on the two
                // default fields hold positions, not weights.
                defaultPointingKg = accountWeightController.calculateListKgPosition(defaultPointingKg);
                defaultPointingLb = accountWeightController.calculateListLbPosition(defaultPointingLb);

                //move pointing to calculated middle position one.
                if(Config.APP_UNIT_MEASUREMENT.equals("IMPERIAL")) {
                    mLayoutManager.scrollToPositionWithOffset(defaultPointingLb, 0);
                } else {
                    mLayoutManager.scrollToPositionWithOffset(defaultPointingKg, 0);
                }

                float fArrowPosX, fArrowPosY;
                // The arrow's x is the centre of the middle child; this needs at least that many
                // laid-out children.
                fArrowPosX = mLayoutManager.getChildAt(nMiddleChildPosition).getX() + (mLayoutManager.getChildAt(nMiddleChildPosition).getWidth() / 2);

                Drawable drawable = GeneralUtil.getDrawable(R.drawable.weight_per_1, CreateAccountWeightActivity.this);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mLayoutManager.getChildAt(nMiddleChildPosition).findViewById(R.id.imageWeightItemLine).getLayoutParams();

                // The arrow is placed so its bottom sits the drawable's intrinsic height above
                // five sixths of the list height. For example, a 600 px list and a 30 px drawable
                // put its bottom at 470 px.
                fArrowPosY = ((mWeightListView.getHeight() * 5) / 6) - drawable.getIntrinsicHeight();
                mImageWeightListArrow.setX(fArrowPosX - (mImageWeightListArrow.getWidth() / 2));
                mImageWeightListArrow.setY(fArrowPosY - mImageWeightListArrow.getHeight());

                //to remove double call for initial...
                if (Build.VERSION.SDK_INT < 16) {
                    mImageWeightListArrow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mImageWeightListArrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float finalWeight;
                String weight_unit_measurement;
                // The weight is always saved in kilograms. A pound value in tenths, such as 1102,
                // becomes 110.2 and is converted, while the unit string records which unit the
                // user picked.
                if (mBtnWeightKg.isSelected()) {
                    finalWeight = (float) mCurrSelectedWeightKg/10;
                    weight_unit_measurement = "kg";
                } else {
                    float finalWeightLb = (float) mCurrSelectedWeightLb/10;
                    finalWeight = GeneralUtil.convertLbToKg(finalWeightLb);
                    weight_unit_measurement = "lbs";
                }
                ixsanexUser.setWeight(finalWeight);
                ixsanexUser.setWeightUnit(weight_unit_measurement);
                // The updated user goes back into the shared cache so the next sign-up screen can
                // read it.
                IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                ViewUtils.switchActivity(CreateAccountWeightActivity.this, CreateAccountActiveLevelActivity.class, false, null);
            }
        });
        mBtnWeightKg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts when switching units; pressing the already-selected button does
                // nothing.
                if(!mBtnWeightKg.isSelected()){
                    //change adapter to kg adapter here...
                    mBtnWeightKg.setSelected(true);
                    mBtnWeightLb.setSelected(false);
                    mWeightListView.swapAdapter(mWeightKilogramListAdapter, false);

                    // The last pound selection is carried over, and its converted result is kept
                    // in the same tenths field that Next divides by 10. The list then scrolls to
                    // the position the controller computes for it.
                    mCurrSelectedWeightKg = GeneralUtil.convertLbToKg(mCurrSelectedWeightLb);
                    int nWeightKgSelected = accountWeightController.calculateListKgPosition(mCurrSelectedWeightKg);
                    mLayoutManager.scrollToPositionWithOffset(nWeightKgSelected, 0);
                    mLblWeightType.setText(getResources().getString(R.string.kg));
                    // Writes the shared unit setting, so code that reads
                    // Config.APP_UNIT_MEASUREMENT later sees the unit chosen here.
                    Config.APP_UNIT_MEASUREMENT = "METRIC";

                    // The label is set directly because no scroll callback has yet read the new
                    // centre item.
                    mLblSelectedWeight.setText(MessageFormat.format("{0}", (float) mCurrSelectedWeightKg/10));
                    setViewPadding(mWeightListView.getLayoutManager().getChildCount(), mWeightListView);
                }
            }
        });
        mBtnWeightLb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mBtnWeightLb.isSelected()){
                    mBtnWeightLb.setSelected(true);
                    mBtnWeightKg.setSelected(false);
                    mWeightListView.swapAdapter(mWeightPoundListAdapter, false);

                    // Mirror of the kilogram toggle: the kilogram selection is converted to
                    // pounds, the list is scrolled to its position, and the shared setting becomes
                    // "IMPERIAL".
                    mCurrSelectedWeightLb = GeneralUtil.convertKgToLb(mCurrSelectedWeightKg);
                    int nWeightLbSelected = accountWeightController.calculateListLbPosition(mCurrSelectedWeightLb);
                    mLayoutManager.scrollToPositionWithOffset(nWeightLbSelected, 0);
                    mLblWeightType.setText(getResources().getString(R.string.lb));
                    Config.APP_UNIT_MEASUREMENT = "IMPERIAL";

                    mLblSelectedWeight.setText(MessageFormat.format("{0}", (float) mCurrSelectedWeightLb/10));
                    setViewPadding(mWeightListView.getLayoutManager().getChildCount(), mWeightListView);
                }
            }
        });
    }

    private void initView() {
        // The cached user is held here and updated by the Next button, which writes it back to the
        // cache.
        ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout viewLinearLayout = (LinearLayout) layoutInflater.inflate(R.layout.create_account_weight, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        viewLinearLayout.setLayoutParams(layoutParams);
        // The weight layout is attached, centred and full size, inside the create_account frame
        // before any findViewById call, so the lookups below can find views from both layouts.
        relativeLayout = (RelativeLayout) findViewById(R.id.frame_create_account);
        relativeLayout.addView(viewLinearLayout);

        mLblHeaderTitle = (TextView) findViewById(R.id.text_header_title);
        mBtnHeaderBack = (ImageView) findViewById(R.id.button_header_back);

        mLblHeaderTitle.setText(getResources().getString(R.string.weight_all_caps));

        mBtnWeightKg = (ImageButton) findViewById(R.id.btnWeightKg);
        mBtnWeightLb = (ImageButton) findViewById(R.id.btnWeightLb);

        mBtnNext = (Button) findViewById(R.id.btn_action);
        mLblSelectedWeight = (TextView)findViewById(R.id.lblSelectedWeight);
        mLblWeightType = (TextView)findViewById(R.id.lblWeightType);

        mImageWeightListArrow = (ImageView) findViewById(R.id.imageWeightListArrow);
        mWeightListView = (RecyclerViewEmptySupport) findViewById(R.id.heightList);
        // RecyclerViewEmptySupport is given the emptyView to pair with the list.
        mWeightListView.setEmptyView(findViewById(R.id.emptyView));
    }

    /**
     * Returns 0 until onGlobalLayout has recorded the child count.
     */
    public int getmNumberListChild() {
        return mNumberListChild;
    }

    /**
     * Sets each child's bottom padding from its x using y = a·x² + b·x with a = -h / n² and b = 2h
     * / n. This rises from 0 at the left edge to h at x = n and falls back to 0 at x = 2n.
     */
    private void setViewPadding(int _nNumberChildren, RecyclerView _recyclerView){
        //lifts each child along a parabola over the list width
        int nActualItemHeight = _recyclerView.getHeight() / 6;
        // Despite its name, this holds the list width in pixels and, below, becomes the x of the
        // arc's peak.
        int nNumberItemList = _recyclerView.getWidth();

        // Roughly half the width: 1080 px gives 1080 / 2 - 1 = 539, and 1081 px gives 1081 / 2 + 1
        // = 541.
        if(nNumberItemList % 2 == 0) {
            nNumberItemList = (nNumberItemList / 2) - 1;
        } else {
            nNumberItemList = (nNumberItemList / 2) + 1;
        }

        // With h = 100 and n = 539, a child at x = 0 gets 0 padding, one at x = 539 gets 100, and
        // one at x = 1078 gets -400 + 400 = 0.
        float fFormulaQuadraticA = ((float) -nActualItemHeight) / (nNumberItemList * nNumberItemList);
        float fFormulaQuadraticB = ((2f * nActualItemHeight) / nNumberItemList);
        float fFormulaQuadraticC = 0;

        int nPaddingValue;
        // Only the currently attached children are padded; views scrolled in later receive their
        // padding on the next call from a scroll callback.
        for(int i = 0; i < _nNumberChildren; i++) {
            View view = _recyclerView.getLayoutManager().getChildAt(i);
            nPaddingValue = (int) ((fFormulaQuadraticA * view.getX() * view.getX()) +
                    (fFormulaQuadraticB * view.getX()) + fFormulaQuadraticC);
            view.setPadding(0, 0, 0, nPaddingValue);
        }
    }
}
