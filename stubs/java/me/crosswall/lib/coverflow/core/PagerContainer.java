// Stand-in for crosswall's Android-Coverflow library (me.crosswall.lib.coverflow.core
// .PagerContainer), which no registry serves: only the members the app calls. A frame around a
// ViewPager that lets the pages beside the centre one show (children are not clipped), and, with
// overlap on, keeps the selected page drawn above its neighbours.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Touches outside the pager's own bounds, such as on the side pages, are not passed on to the
 * pager here, while the library's PagerContainer forwards them from its onTouchEvent.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private boolean overlapEnabled = false;

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findPager();
    }

    /** The ViewPager inside this container; one is added when the layout holds none. */
    public ViewPager getViewPager() {
        if (mPager == null) {
            findPager();
        }
        if (mPager == null) {
            mPager = new ViewPager(getContext());
            addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            attach();
        }
        return mPager;
    }

    public void setOverlapEnabled(boolean overlapEnabled) {
        this.overlapEnabled = overlapEnabled;
    }

    public boolean isOverlapEnabled() {
        return overlapEnabled;
    }

    private void findPager() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewPager) {
                mPager = (ViewPager) child;
                attach();
                return;
            }
        }
    }

    private void attach() {
        mPager.setClipChildren(false);
        mPager.removeOnPageChangeListener(this);
        mPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (overlapEnabled && mPager != null) {
            // Pages are children of the pager in creation order; the one showing the selected
            // position comes to the front.
            for (int i = 0; i < mPager.getChildCount(); i++) {
                View page = mPager.getChildAt(i);
                if (page.getLeft() - mPager.getScrollX() <= mPager.getWidth() / 2
                        && page.getRight() - mPager.getScrollX() >= mPager.getWidth() / 2) {
                    page.bringToFront();
                    break;
                }
            }
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
