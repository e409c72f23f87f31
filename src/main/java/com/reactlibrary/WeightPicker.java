/*
 * A horizontal weight picker: a list of kilogram or pound items with an arrow above it, and a row
 * showing the selected value and its unit. Construction creates the WeightPickerController, sizes
 * its padding item count from the screen width, and builds the views. renderViewData must then run
 * to build both adapters, pick one by isKg, and attach the scroll and first-layout listeners.
 * While the list scrolls, the listener reads the item at the centre of the fully visible range,
 * clamps it to the controller's range, writes the label and the mCurrSelected fields, and bends
 * the items along a curve. Unit changes convert the last selection through the controller and swap
 * adapters.
 */
package com.reactlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Callback;

import java.text.MessageFormat;
import java.util.List;

public class WeightPicker extends RelativeLayout {

    private WeightPickerController weightPickerController;

    private TextView mTextView;
    private WeightListRecyclerView mWeightListView;
    private LinearLayout mTextContainerView;
    private RelativeLayout mContainerView;
    private TextView mLblWeightType;
    private LinearLayoutManager mLayoutManager;
    private WeightKilogramListAdapter mWeightKilogramListAdapter;
    private WeightPoundListAdapter mWeightPoundListAdapter;
    private ImageView mImageWeightListArrow;
    /**
     * Number of children laid out in the list, set once after the first layout. The controller
     * reads it through getmNumberListChild to work out centring offsets, so it is 0 before that
     * layout.
     */
    int mNumberListChild = 0;
    /**
     * isKg picks the adapter and unit label, isDark the text colour, and isLanguageZh the label
     * language. renderViewData reads all three, so they must be set before it runs.
     */
    boolean isKg = true;
    boolean isDark = false;
    boolean isLanguageZh = false;
    int countOfPropsInit = 0;

    /**
     * These start as offsets in item values above the controller's minimum. After the first layout
     * they are replaced by the list position that centres that value, which
     * updateViewAfterPropsSet then scrolls to.
     */
    int defaultPointingKg = 500;
    int defaultPointingLb = 1102;
    /**
     * Raw item values (tenths, since the label divides by 10) last found at the list centre, kept
     * per unit. Each unit change converts from the other unit's field.
     */
    int mCurrSelectedWeightKg = defaultPointingKg;
    int mCurrSelectedWeightLb = defaultPointingLb;

    public WeightPicker(Context context) {
        super(context);
        init(context);
    }

    public WeightPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeightPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The controller is created first, so the picker holds it before any view or listener
        // work.
        initController();
        initView(context);
    }

    public int getmNumberListChild() {
        return mNumberListChild;
    }

    /**
     * All sizes are raw pixels. The list and its container are 500 px tall and the text row is 200
     * px. The container is moved down 200 px so the list sits below the text row, and the arrow is
     * centred horizontally at its top with 80 px top padding.
     */
    private void initView(Context context) {

        mImageWeightListArrow = new ImageView(context);
        mWeightListView = new WeightListRecyclerView(context);
        mTextView = new TextView(context);
        mLblWeightType = new TextView(context);
        mLayoutManager = new LinearLayoutManager(context);
        mContainerView = new RelativeLayout(context);
        mTextContainerView = new LinearLayout(context);
        mImageWeightListArrow.setImageResource(R.drawable.weight_arrow);
        mLayoutManager.setOrientation(LinearLayout.HORIZONTAL);
        RecyclerView.LayoutParams listLayoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, 500);
        LinearLayout.LayoutParams textContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 200);
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
                350, 200);
        RelativeLayout.LayoutParams lblWeightLayoutParams = new RelativeLayout.LayoutParams(
                300, 200);
        RelativeLayout.LayoutParams containerViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 500);

        containerViewParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        imageViewLayoutParams.addRule(CENTER_HORIZONTAL);
        mTextView.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(40);
        mTextView.setTextColor(Color.WHITE);
        mLblWeightType.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
        mLblWeightType.setTextSize(20);
        mLblWeightType.setTextColor(Color.WHITE);
        mImageWeightListArrow.setLayoutParams(imageViewLayoutParams);
        mImageWeightListArrow.setPadding(0, 80, 0, 0);
        mLblWeightType.setLayoutParams(lblWeightLayoutParams);
        mTextView.setLayoutParams(textViewLayoutParams);
        mTextContainerView.setLayoutParams(textContainerParams);
        mTextContainerView.setGravity(Gravity.CENTER_HORIZONTAL);
        mTextContainerView.setPadding(30, 0, 0, 0);
        mWeightListView.setLayoutParams(listLayoutParams);
        mWeightListView.setLayoutManager(mLayoutManager);
        mWeightListView.setX(3);
        mTextContainerView.addView(mTextView);
        mTextContainerView.addView(mLblWeightType);
        mContainerView.setLayoutParams(containerViewParams);
        mContainerView.addView(mWeightListView);
        mContainerView.addView(mImageWeightListArrow);
        mContainerView.setY(200);
        addView(mContainerView);
        addView(mTextContainerView);
    }

    private void initController() {
        weightPickerController = new WeightPickerController(this);
        // Width is in dp. For example, 360 dp gives 360 / 13 = 27, then 27 / 2 = 13 padding items
        // on each side of the weight range.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        final int screenWidth = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        int childNumberSuccessive = screenWidth / 13 / 2;
        weightPickerController.setExtraWeight(childNumberSuccessive);
    }

    /**
     * Builds the adapters and listeners. Both adapters are kept in fields because changeUnitToKg
     * and changeUnitToLb swap between them without rebuilding.
     */
    void renderViewData() {
        Log.d("Appar Test", "renderViewData");
        final Context context = getContext();
        // Replaces the layout manager from initView. Later scrolls in updateViewAfterPropsSet and
        // the unit changes act on this field, so they reach the list only if this assignment has
        // run.
        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayout.HORIZONTAL);
        if (isDark) {
            mTextView.setTextColor(Color.parseColor("#15A89E"));
            mLblWeightType.setTextColor(Color.parseColor("#15A89E"));
        }
        mWeightListView.setLayoutManager(mLayoutManager);
        List<WeightItemKg> weightItemKgList = weightPickerController.getPopulatedWeightItemKgList();
        List<WeightItemLb> weightItemLbList = weightPickerController.getPopulatedWeightItemLbList();
        mWeightKilogramListAdapter = new WeightKilogramListAdapter(context, weightItemKgList, isDark);
        mWeightPoundListAdapter = new WeightPoundListAdapter(context, weightItemLbList, isDark);
        if (!isKg) {
            mWeightListView.setAdapter(mWeightPoundListAdapter);
            // This first scroll uses the raw defaultPointing value; the layout listener below
            // converts it to a centring position and scrolls again.
            mLayoutManager.scrollToPositionWithOffset(defaultPointingLb, 0);
            if (isLanguageZh) {
                mLblWeightType.setText("磅");
            } else {
                mLblWeightType.setText("lbs");
            }
        } else {
            mWeightListView.setAdapter(mWeightKilogramListAdapter);
            mLayoutManager.scrollToPositionWithOffset(defaultPointingKg, 0);
            if (isLanguageZh) {
                mLblWeightType.setText("千克");
            } else {
                mLblWeightType.setText("kg");
            }
        }
        mWeightListView.setHasFixedSize(true);
        mWeightListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                // Snapping and label correction happen only once scrolling settles; onScrolled
                // below keeps the label current during the motion.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (recyclerView.getAdapter() instanceof WeightKilogramListAdapter) {
                        WeightKilogramListAdapter adapter = (WeightKilogramListAdapter) recyclerView.getAdapter();
                        int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        // Centre is the midpoint of the first and last fully visible positions.
                        // For example, first 10 and last 16 give 13.
                        int centerPosition = (firstPosition + layoutManager.findLastCompletelyVisibleItemPosition()) / 2;
                        mCurrSelectedWeightKg = adapter.getItemWeightKilogram(centerPosition);
                        float selectedWeight = mCurrSelectedWeightKg / 10f;
                        int mItemCount = layoutManager.getChildCount();
                        // First-visible positions used at the ends of the range. With extraWeight
                        // 13 and 7 children, min is 13 - 3 + 1 = 11 and max is 2200 + 13 - 50 - 3
                        // + 1 = 2161.
                        int scrollPositionMin = weightPickerController.getExtraWeight() - (mItemCount / 2) + 1;
                        int scrollPositionMax = weightPickerController.getMaxWeightKg() + weightPickerController.getExtraWeight() - weightPickerController.getMinWeightKg() - (mItemCount / 2) + 1;
                        // The right side uses integer division (50 / 10 = 5). A centre value of 48
                        // gives 4.8 <= 5, so the list jumps to the min position and the label
                        // shows 5.0.
                        if (selectedWeight <= weightPickerController.getMinWeightKg() / 10) {
                            recyclerView.stopScroll();
                            layoutManager.scrollToPositionWithOffset(scrollPositionMin, 0);
                            selectedWeight = (float) weightPickerController.getMinWeightKg() / 10;
                        } else if (selectedWeight >= weightPickerController.getMaxWeightKg() / 10) {
                            layoutManager.scrollToPositionWithOffset(scrollPositionMax, 0);
                            selectedWeight = (float) weightPickerController.getMaxWeightKg() / 10;
                            recyclerView.stopScroll();
                        } else {
                            // Snap to the nearer item depending on how far the first child is scrolled out
                            if ((int) Math.abs(layoutManager.getChildAt(0).getX()) > (layoutManager.getChildAt(0).getWidth()) / 2) {
                                layoutManager.scrollToPositionWithOffset(firstPosition - 0, 0);
                            } else {
                                // Stepping back one item moves the centre too, so it is recomputed
                                // from firstPosition - 1 before the label value is read.
                                centerPosition = (firstPosition - 1 + layoutManager.findLastCompletelyVisibleItemPosition()) / 2;
                                layoutManager.scrollToPositionWithOffset(firstPosition - 1, 0);
                            }
                            recyclerView.stopScroll();
                            selectedWeight = adapter.getItemWeightKilogram(centerPosition) / 10f;
                        }

                        // The curve is reapplied after the snap because the jump moves every
                        // child. The label then takes selectedWeight, the clamped or snapped
                        // value.
                        setViewPadding(mItemCount, recyclerView);
                        mTextView.setText("" + selectedWeight);
                    } else if (recyclerView.getAdapter() instanceof WeightPoundListAdapter) {
                        WeightPoundListAdapter adapter = (WeightPoundListAdapter) recyclerView.getAdapter();
                        int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        int centerPosition = (firstPosition + layoutManager.findLastCompletelyVisibleItemPosition()) / 2;
                        mCurrSelectedWeightLb = adapter.getItemWeightPound(centerPosition);
                        float selectedWeight = (float) mCurrSelectedWeightLb / 10;
                        int mItemCount = layoutManager.getChildCount();
                        int scrollPositionMin = weightPickerController.getExtraWeight() - (mItemCount / 2) + 1;
                        int scrollPositionMax = weightPickerController.getMaxWeightLb() + weightPickerController.getExtraWeight() - weightPickerController.getMinWeightLb() - (mItemCount / 2) + 1;
                        // The bounds are cast to float before dividing, so 110 / 10 gives 11.0
                        // here.
                        if (selectedWeight <= (float) weightPickerController.getMinWeightLb() / 10) {
                            layoutManager.scrollToPositionWithOffset(scrollPositionMin, 0);
                            selectedWeight = (float) weightPickerController.getMinWeightLb() / 10;
                            recyclerView.stopScroll();
                        } else if (selectedWeight >= (float) weightPickerController.getMaxWeightLb() / 10) {
                            layoutManager.scrollToPositionWithOffset(scrollPositionMax, 0);
                            selectedWeight = (float) weightPickerController.getMaxWeightLb() / 10;
                            recyclerView.stopScroll();
                        } else {
                            if ((int) Math.abs(layoutManager.getChildAt(0).getX()) > (layoutManager.getChildAt(0).getWidth()) / 2) {
                                layoutManager.scrollToPositionWithOffset(firstPosition, 0);
                            } else {
                                centerPosition = (firstPosition - 1 + layoutManager.findLastCompletelyVisibleItemPosition()) / 2;
                                layoutManager.scrollToPositionWithOffset(firstPosition - 1, 0);
                            }
                            recyclerView.stopScroll();
                            selectedWeight = adapter.getItemWeightPound(centerPosition) / 10f;
                        }

                        setViewPadding(mItemCount, recyclerView);
                        mTextView.setText("" + selectedWeight);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (recyclerView.getAdapter() instanceof WeightKilogramListAdapter) {
                    WeightKilogramListAdapter adapter = (WeightKilogramListAdapter) recyclerView.getAdapter();
                    int centerPosition = (layoutManager.findFirstCompletelyVisibleItemPosition() + layoutManager.findLastCompletelyVisibleItemPosition()) / 2;
                    mCurrSelectedWeightKg = adapter.getItemWeightKilogram(centerPosition);
                    float selectedWeight = (float) mCurrSelectedWeightKg / 10;
                    int mItemCount = layoutManager.getChildCount();
                    int scrollPositionMin = weightPickerController.getExtraWeight() - (mItemCount / 2) + 1;
                    int scrollPositionMax = weightPickerController.getMaxWeightKg() + weightPickerController.getExtraWeight() - weightPickerController.getMinWeightKg() - (mItemCount / 2) + 1;
                    if (selectedWeight <= weightPickerController.getMinWeightKg() / 10) {
                        layoutManager.scrollToPositionWithOffset(scrollPositionMin, 0);
                        recyclerView.stopScroll();
                        selectedWeight = (float) weightPickerController.getMinWeightKg() / 10;
                    } else if (selectedWeight >= weightPickerController.getMaxWeightKg() / 10) {
                        layoutManager.scrollToPositionWithOffset(scrollPositionMax, 0);
                        selectedWeight = (float) weightPickerController.getMaxWeightKg() / 10;
                        recyclerView.stopScroll();
                    }
                    setViewPadding(mItemCount, recyclerView);
                    mTextView.setText("" + selectedWeight);
                } else if (recyclerView.getAdapter() instanceof WeightPoundListAdapter) {
                    WeightPoundListAdapter adapter = (WeightPoundListAdapter) recyclerView.getAdapter();
                    int centerPosition = (layoutManager.findFirstCompletelyVisibleItemPosition() + layoutManager.findLastCompletelyVisibleItemPosition()) / 2;
                    mCurrSelectedWeightLb = adapter.getItemWeightPound(centerPosition);
                    float selectedWeight = (float) mCurrSelectedWeightLb / 10;
                    int mItemCount = layoutManager.getChildCount();
                    int scrollPositionMin = weightPickerController.getExtraWeight() - (mItemCount / 2) + 1;
                    int scrollPositionMax = weightPickerController.getMaxWeightLb() + weightPickerController.getExtraWeight() - weightPickerController.getMinWeightLb() - (mItemCount / 2) + 1;
                    if (selectedWeight <= (float) weightPickerController.getMinWeightLb() / 10) {
                        layoutManager.scrollToPositionWithOffset(scrollPositionMin, 0);
                        selectedWeight = (float) weightPickerController.getMinWeightLb() / 10;
                        recyclerView.stopScroll();
                    } else if (selectedWeight >= (float) weightPickerController.getMaxWeightLb() / 10) {
                        layoutManager.scrollToPositionWithOffset(scrollPositionMax, 0);
                        selectedWeight = (float) weightPickerController.getMaxWeightLb() / 10;
                        recyclerView.stopScroll();
                    }
                    setViewPadding(mItemCount, recyclerView);
                    mTextView.setText("" + selectedWeight);
                }
            }
        });

        // Runs once, after the first layout pass, when the visible child count is known.
        mWeightListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once so its body runs a single time; the child
                // count is only meaningful after this first layout.
                mWeightListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Must be set before the calculate calls below, which read it back through
                // getmNumberListChild.
                mNumberListChild = mLayoutManager.getChildCount();
                int mod = mNumberListChild % 2;
                int pad = mNumberListChild / 2;

                // With 7 children (pad 3) and extraWeight 13, a default of 500 becomes 13 + 500 -
                // 3 = 510 as the first visible position. The defaults are overwritten, so later
                // calls use the converted positions.
                defaultPointingKg = weightPickerController.calculateListKgPosition(defaultPointingKg);
                defaultPointingLb = weightPickerController.calculateListLbPosition(defaultPointingLb);

                if (!isKg) {
                    mLayoutManager.scrollToPositionWithOffset(defaultPointingLb, 0);
                } else {
                    mLayoutManager.scrollToPositionWithOffset(defaultPointingKg, 0);
                }
            }
        });
    }

    /**
     * Scrolls to the list position the props gave (defaultPointing).
     */
    public void updateViewAfterPropsSet() {
        // Uses whatever defaultPointing holds. Before the first layout that is still the raw
        // offset, not the converted position.
        if (!isKg) {
            mLayoutManager.scrollToPositionWithOffset(defaultPointingLb, 0);
        } else {
            mLayoutManager.scrollToPositionWithOffset(defaultPointingKg, 0);
        }
    }


    // Lays the visible items out along a parabola peaking at the center of the list
    private void setViewPadding(int mItemCount, RecyclerView recyclerView) {
        // The curve is y = a·x² + b·x, with 0 at x = 0, the peak mPadding at x = viewCenterPoint,
        // and back to 0 at twice that. For height 500 and width 1080: mPadding is 83 and the
        // centre is 539. A child whose left edge is at 539 gets y = 83, so setY(-83) lifts it; one
        // at 0 stays at 0.
        int mPadding = recyclerView.getHeight() / 6;
        int mViewWidth = recyclerView.getWidth();
        int residueViewWidth = mViewWidth % 2;
        int viewCenterPoint;
        if (residueViewWidth == 0) {
            viewCenterPoint = mViewWidth / 2 - 1;
        } else {
            viewCenterPoint = mViewWidth / 2 + 1;
        }
        float a = (float) (0 - mPadding) / (viewCenterPoint * viewCenterPoint);
        float b = 2f * mPadding / viewCenterPoint;
        float c = 0;
        for (int i = 0; i < mItemCount; i++) {
            try {
                View view = recyclerView.getLayoutManager().getChildAt(i);
                float y = a * view.getX() * view.getX() + b * view.getX() + c;
                view.setY(0 - y);
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Picks Context.getDrawable on API 21 and above, and Resources.getDrawable below it. A null
     * context returns null.
     */
    public static Drawable getDrawable(int id, Context mCtx) {

        if (mCtx != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                return mCtx.getDrawable(id);
            } else {
                return mCtx.getResources().getDrawable(id);
            }
        } else {
            return null;
        }
    }

    /**
     * Relies on mWeightKilogramListAdapter and mLayoutManager from renderViewData. isKg is set
     * before anything that can throw, so it stays true even if a later step fails.
     */
    public void changeUnitToKg() {
        try {

            isKg = true;
            LinearLayoutManager layoutManager = (LinearLayoutManager) mWeightListView.getLayoutManager();
            mWeightListView.swapAdapter(mWeightKilogramListAdapter, false);

            // Converts the last pound selection, clamped to the kilogram range. For example, 1102
            // / 2.2046 = 499.86 rounds to 500.
            mCurrSelectedWeightKg = weightPickerController.convertLbToKg(mCurrSelectedWeightLb);
            // Subtracts the kilogram minimum (50) to get a first-visible position; 500 gives 450.
            int kgAdjust = mCurrSelectedWeightKg - 50;
            mLayoutManager.scrollToPositionWithOffset(kgAdjust, 0);
            // MessageFormat formats the double with the default locale's number format, so 500 /
            // 10d = 50.0 shows as "50".
            mTextView.setText(MessageFormat.format("{0}", mCurrSelectedWeightKg / 10d));
            if (isLanguageZh) {
                mLblWeightType.setText("千克");
            } else {
                mLblWeightType.setText("kg");
            }
            setViewPadding(mWeightListView.getLayoutManager().getChildCount(), mWeightListView);
        } catch (NullPointerException | IndexOutOfBoundsException e) {

        }

    }

    public void changeUnitToLb() {
        try {
            isKg = false;
            LinearLayoutManager layoutManager = (LinearLayoutManager) mWeightListView.getLayoutManager();
            // The conversion reads mCurrSelectedWeightKg before the swap. For example, 500 ×
            // 2.2046 = 1102.3 rounds to 1102, clamped to the pound range.
            mCurrSelectedWeightLb = weightPickerController.convertKgToLb(mCurrSelectedWeightKg);
            // Subtracts the pound minimum (110); 1102 gives 992 as the first visible position.
            int lbAdjust = mCurrSelectedWeightLb - 110;
            mWeightListView.swapAdapter(mWeightPoundListAdapter, false);
            mLayoutManager.scrollToPositionWithOffset(lbAdjust, 0);
            mTextView.setText(MessageFormat.format("{0}", mCurrSelectedWeightLb / 10d));
            if (isLanguageZh) {
                mLblWeightType.setText("磅");
            } else {
                mLblWeightType.setText("lbs");
            }
            setViewPadding(mWeightListView.getLayoutManager().getChildCount(), mWeightListView);
        } catch (NullPointerException | IndexOutOfBoundsException e) {

        }
    }

    /**
     * Both branches pass the label text as last written by a scroll or unit change, not a
     * recomputed value. The log line is diagnostic only.
     */
    public void getWeightValue(Callback callback) {

        if (isKg) {
            Log.d("Appar Test", String.valueOf(mCurrSelectedWeightKg / 10f - 0.1 + 58.0));

            callback.invoke(mTextView.getText());
        } else {
            Log.d("Appar Test", String.valueOf(mCurrSelectedWeightKg / 10f - 0.1 + 58.0));

            callback.invoke(mTextView.getText());
        }
    }

}
