/*
 * Drives the look of a pull-to-refresh header through SpringView's drag callbacks, switching
 * between an idle pull state, a past-the-limit text and a busy state. getView inflates the layout
 * and keeps its three child views in fields, so it must run before any other callback.
 * showPullState is the shared reset used when the view is built, when a drag begins and when the
 * refresh finishes. The isTracker flag fixed at construction picks every string.
 */
package com.ixsanex.ixsanex.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsanex.ixsanex.R;
import com.liaoinstan.springview.widget.SpringView;

/**
 * Pull-to-refresh header of the dashboards (set on their SpringView): an arrow that turns as the
 * page is pulled, a spinner while the refresh runs, and a line saying what letting go does. On the
 * tracker dashboards (isTracker true) a pull syncs the tracker; on the Sense scale dashboard it
 * starts a weigh-in, so the texts name that action.
 */
public class refreshHeader implements SpringView.DragHander {

    private final Context context;
    private final boolean isTracker;

    private ImageView imgArrow;
    private ProgressBar progressBar;
    private TextView lblTitle;

    public refreshHeader(Context context, boolean isTracker) {
        this.context = context;
        this.isTracker = isTracker;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.dashboard_refresh_header, viewGroup, false);
        imgArrow = (ImageView) view.findViewById(R.id.imgRefreshArrow);
        progressBar = (ProgressBar) view.findViewById(R.id.progressRefresh);
        lblTitle = (TextView) view.findViewById(R.id.lblRefreshTitle);
        showPullState();
        return view;
    }

    @Override
    public int getDragLimitHeight(View rootView) {
        // The drag limit is the header's own measured height, which is 0 until the view has been
        // measured.
        return rootView.getMeasuredHeight();
    }

    @Override
    public void onPreDrag(View rootView) {
        showPullState();
    }

    /**
     * The arrow turns with the pull, half a turn once the pull reaches the header's height.
     */
    @Override
    public void onDropAnim(View rootView, int dy) {
        int limit = getDragLimitHeight(rootView);
        // With a limit of 200, a dy of 100 turns the arrow 90 degrees and a dy of 300 is capped at
        // 180. A limit of 0 leaves the arrow at 0 instead of dividing by zero.
        float rotation = limit > 0 ? Math.min(180f, 180f * dy / limit) : 0f;
        imgArrow.setRotation(rotation);
    }

    @Override
    public void onLimitDes(View rootView, boolean pastLimit) {
        if (pastLimit) {
            lblTitle.setText(isTracker ? R.string.dashboard_refresh_release_to_sync : R.string.dashboard_refresh_release_to_weigh);
        } else {
            lblTitle.setText(isTracker ? R.string.dashboard_refresh_pull_to_sync : R.string.dashboard_refresh_pull_to_weigh);
        }
    }

    @Override
    public void onStartAnim() {
        imgArrow.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        lblTitle.setText(isTracker ? R.string.dashboard_refresh_syncing : R.string.dashboard_refresh_weighing);
        Logger.info(refreshHeader.class, context.getString(isTracker ? R.string.dashboard_refresh_syncing : R.string.dashboard_refresh_weighing));
    }

    @Override
    public void onFinishAnim() {
        showPullState();
    }

    private void showPullState() {
        // Resetting the rotation matters because onDropAnim leaves the arrow turned from the last
        // pull.
        imgArrow.setRotation(0f);
        imgArrow.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        lblTitle.setText(isTracker ? R.string.dashboard_refresh_pull_to_sync : R.string.dashboard_refresh_pull_to_weigh);
    }
}
