// Stand-in for SpringView (com.liaoinstan.springview.widget.SpringView, a pull-to-refresh
// container that no registry serves). It holds one content view. Pulling down while the content
// is at its top moves the content down and shows the header set with setHeader; letting go past
// the header's height keeps the header open and calls the listener's onRefresh, and
// onFinishFreshAndLoad closes it again. Only the members the dashboards use are here.
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SpringView extends FrameLayout {

    /** FOLLOW: the header moves down with the content; OVERLAP: the content slides off a header that stays put. */
    public enum Type {
        OVERLAP,
        FOLLOW
    }

    public interface OnFreshListener {
        void onRefresh();

        /**
         * Never called here, as this stub has no footer or pull-up; SpringView calls it after a
         * pull up past the footer's limit.
         */
        void onLoadmore();
    }

    /** The header shown above the content while pulling. */
    public interface DragHander {
        View getView(LayoutInflater inflater, ViewGroup viewGroup);

        /** How far (px) the content must be pulled before letting go starts a refresh. */
        int getDragLimitHeight(View rootView);

        void onPreDrag(View rootView);

        /** Called on every move of a pull with the current pull distance in px. */
        void onDropAnim(View rootView, int dy);

        /** Called when a pull crosses the limit: true when it goes past it, false when back under it. */
        void onLimitDes(View rootView, boolean pastLimit);

        void onStartAnim();

        void onFinishAnim();
    }

    /** The content follows the finger at half its speed. */
    private static final float DRAG_RATE = 0.5f;

    private Type type = Type.OVERLAP;
    private OnFreshListener listener;
    private DragHander header;
    private View headerView;
    private View contentView;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int offset;
    private boolean dragging;
    private boolean refreshing;
    private boolean pastLimit;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContentView();
    }

    private void findContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                contentView = child;
                return;
            }
        }
        contentView = null;
    }

    public void setType(Type type) {
        this.type = type;
        applyOffset();
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(DragHander header) {
        if (headerView != null) {
            removeView(headerView);
        }
        this.header = header;
        headerView = null;
        if (header != null) {
            headerView = header.getView(LayoutInflater.from(getContext()), this);
            // Index 0 draws the header beneath the content.
            addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        findContentView();
        applyOffset();
    }

    /** Closes the header after a refresh (or a pull) and puts the content back in place. */
    public void onFinishFreshAndLoad() {
        // Resets at once, where SpringView scrolls the content back with an animation.
        boolean wasRefreshing = refreshing;
        refreshing = false;
        dragging = false;
        pastLimit = false;
        offset = 0;
        applyOffset();
        if (wasRefreshing && header != null) {
            header.onFinishAnim();
        }
    }

    private int getLimit() {
        if (header == null || headerView == null) {
            return 0;
        }
        int limit = header.getDragLimitHeight(headerView);
        if (limit <= 0) {
            headerView.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            limit = headerView.getMeasuredHeight();
        }
        return limit;
    }

    private void applyOffset() {
        if (contentView != null) {
            contentView.setTranslationY(offset);
        }
        if (headerView != null) {
            int headerHeight = headerView.getHeight() > 0 ? headerView.getHeight() : getLimit();
            headerView.setTranslationY(type == Type.FOLLOW ? offset - headerHeight : 0);
            headerView.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean canContentScrollUp() {
        return contentView != null && contentView.canScrollVertically(-1);
    }

    private boolean startsPull(float x, float y) {
        float dy = y - downY;
        float dx = x - downX;
        return header != null && !refreshing && dy > touchSlop && dy > Math.abs(dx) && !canContentScrollUp();
    }

    private void beginDrag() {
        dragging = true;
        pastLimit = false;
        header.onPreDrag(headerView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsPull(ev.getX(), ev.getY())) {
                    beginDrag();
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return header != null && !refreshing;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (!startsPull(ev.getX(), ev.getY())) {
                        return false;
                    }
                    beginDrag();
                }
                // No upper bound here; SpringView also stops the pull at the header's
                // getDragMaxHeight.
                offset = Math.max(0, (int) ((ev.getY() - downY) * DRAG_RATE));
                applyOffset();
                header.onDropAnim(headerView, offset);
                boolean nowPast = offset >= getLimit();
                if (nowPast != pastLimit) {
                    pastLimit = nowPast;
                    header.onLimitDes(headerView, nowPast);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                int limit = getLimit();
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= limit && limit > 0) {
                    refreshing = true;
                    offset = limit;
                    applyOffset();
                    header.onStartAnim();
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    offset = 0;
                    applyOffset();
                }
                return true;
            default:
                return false;
        }
    }
}
