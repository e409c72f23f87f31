/*
 * Shows the result of one heart-rate measurement: the measured value, when it was taken, a full
 * ring chart, and a bar that places the value between the lowest, average and highest heart rates
 * the controller reports, with a message comparing it to the previous reading. onCreateView runs
 * four steps in a fixed order: read arguments, bind views, create the controller, then render.
 * Rendering uses the fields set by the first three steps. Marker and caption placement is deferred
 * to a one-shot global-layout callback because it needs the laid-out positions of the bottom-bar
 * columns. The bottom buttons close this screen and then open either the history list or a new
 * measurement screen.
 */
package com.ixsanex.ixsanex.view.device;

import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.RestHRData;
import ixsanex.app.base.model.user.UserGoalsType;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.device.controller.MeasureHRResultController;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.history.HistoryFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.widget.RoundedCornerLayout;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Result screen for a heart-rate or resting-heart-rate reading; every value it shows comes from
 * the arguments bundle plus the controller's min/avg/max and previous-reading lookups.
 */
public class MeasureHRResultFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = "MeasureHRResultFragment";

    // Constant
    public static final String TAG_HR_VALUE = "TAG_HR_VALUE";
    /**
     * Argument keys read in handleArguments: an int value, two parcelable readings and two boolean
     * flags.
     */
    public static final String TAG_HR_DATA = "TAG_HR_DATA";
    public static final String TAG_RHR_DATA = "TAG_RHR_DATA";
    public static final String TAG_NEW_READING = "TAG_NEW_READING";
    public static final String TAG_FROM_DASHBOARD = "TAG_FROM_DASHBOARD";

    // View
    private DecoView decoView;
    /**
     * Bottom-bar columns whose left offsets act as the scale anchors: center for lowest,
     * centerRight for average, right for highest.
     */
    private RelativeLayout relativeLayoutLeft;
    private RelativeLayout relativeLayoutCenter;
    private RelativeLayout relativeLayoutCenterRight;
    private RelativeLayout relativeLayoutRight;
    private ImageView imageViewBack;
    /**
     * Marker label placed horizontally over the bar at the measured value; it repeats hrValue.
     */
    private TextView lblState;
    private TextView lblBottomTitle;
    private TextView lblBottomBody;
    private TextView lblTitle;
    private TextView lblStatus;
    private TextView textViewState;
    private TextView textViewLeftLimit;
    private TextView textViewRightLimit;
    private View progressBarCenter;
    private View progressBarLeft;
    private View progressBarRight;
    /**
     * Container that receives the value/caption items created by addLinearLayoutText; items are
     * only ever added to it.
     */
    private RelativeLayout relativeLayoutTextPosition;
    /**
     * Cover whose height is recalculated from the ring's position once layout is known.
     */
    private View topBackgroundCOver;
    private TextView leftButtonBottom;
    private TextView rightButtonBottom;
    private RoundedCornerLayout relativeLayoutBottomBar;
    /**
     * Circle drawn inside the ring, sized to the ring's width minus its 15dp outer line.
     */
    private View circleOverlayView;

    // Flags
    private boolean isNewReading;
    /**
     * isNewReading selects a date label with time and how the screen closes; either flag, together
     * with a current tracker, shows the rescan button.
     */
    private boolean isFromDashboard;

    // Data from HR/RHR measurement
    private int seriesIndex;
    /**
     * seriesIndex keeps the index returned by addSeries for the foreground track; hrValue is 0
     * when the argument is absent.
     */
    private int hrValue;
    private HeartRateData heartRateData;
    /**
     * When present, restHRData takes precedence over heartRateData as the source of the timestamp
     * and of the date used to look up the previous reading.
     */
    private RestHRData restHRData;

    /**
     * Supplies the lowest, average and highest heart rates and the last reading before a given
     * date; it is first read inside the layout callback.
     */
    private MeasureHRResultController controller;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.measure_hr_result_fragment, null);
        // get arguments
        handleArguments();
        // init views
        initView(view);
        // init controller
        initController();
        //Render Cutom Values
        renderViewData();
        // Listeners are attached last; they read the flags that handleArguments has already set.
        initOnClickListener();
        return view;
    }

    private void initController() {
        // Built with the hosting activity; it must exist before the layout callback that queries
        // it runs.
        controller = new MeasureHRResultController(getActivity()) {
        };

    }

    /**
     * Missing keys leave defaults: 0 for the value, false for the flags, null for the parcelables.
     * With no bundle at all, every field keeps its default.
     */
    private void handleArguments() {
        if (getArguments() != null) {
            hrValue = getArguments().getInt(TAG_HR_VALUE);
            heartRateData = getArguments().getParcelable(TAG_HR_DATA);
            restHRData = getArguments().getParcelable(TAG_RHR_DATA);
            isNewReading = getArguments().getBoolean(TAG_NEW_READING);
            isFromDashboard = getArguments().getBoolean(TAG_FROM_DASHBOARD);
        }

        // Runs whether or not arguments exist; the rescan button later sets this back to false
        // before starting a new measurement.
        IxsanexCache.getInstance().setAppResume(true);
    }

    /**
     * Fills the labels synchronously, then registers the layout callback that computes every
     * position-dependent part.
     */
    private void renderViewData() {
        // Assign HR Value
        lblTitle.setText(Integer.toString(hrValue));

        // Assign HR Measurement Date
        Calendar calendar = Calendar.getInstance();
        // Opened from history for an existing reading: only the date is shown, parsed from the
        // reading's "yyyy-MM-dd" string.
        if (heartRateData != null && !isNewReading) {
            calendar.setTime(GeneralUtil.getParsedDate(heartRateData.getDate(), "yyyy-MM-dd"));

            // The Chinese pattern is assembled from the year and day resource strings placed
            // around the month and day fields.
            if (GeneralUtil.isChineseLocale()) {
                lblStatus.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "yyyy" + getString(R.string.year) + "MMMdd" + getString(R.string.day), Locale.CHINESE));
            } else {
                lblStatus.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "dd MMM yyyy", Locale.ENGLISH));
            }
        } else {
            // New readings, or screens with no heart-rate reading, show date and time; the resting
            // reading's full timestamp is used when available.
            if (restHRData != null)
                calendar.setTime(GeneralUtil.getParsedDate(restHRData.getStartDate(), "yyyy-MM-dd'T'HH:mm:ss"));
            else
                calendar.setTime(GeneralUtil.getParsedDate(heartRateData.getDate(), "yyyy-MM-dd"));

            // A user time format of 1 selects the 24-hour "HH:mm" pattern; any other value uses
            // 12-hour time with an am/pm marker.
            if (IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 1) {
                if (GeneralUtil.isChineseLocale()) {
                    lblStatus.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "yyyy" + getString(R.string.year) + "MMMdd" + getString(R.string.day) + " HH:mm", Locale.CHINESE));
                } else {
                    lblStatus.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "dd MMM yyyy, HH:mm", Locale.ENGLISH));
                }
            } else {
                if (GeneralUtil.isChineseLocale()) {
                    lblStatus.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "yyyy" + getString(R.string.year) + "MMMdd" + getString(R.string.day) + " ahh:mm", Locale.CHINESE));
                } else {
                    lblStatus.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(calendar.getTimeInMillis()), "dd MMM yyyy, hh:mm a", Locale.ENGLISH));
                }
            }
        }

        //check if the current tracker is null or not
        //if not null show the rescan button
        if (IxsanexCache.getInstance().getCurrentTracker() != null
                && (isFromDashboard || isNewReading)) {
            // Rescan is shown only when a tracker is connected and the screen came from the
            // dashboard or shows a new reading.
            rightButtonBottom.setVisibility(View.VISIBLE);
        } else {
            rightButtonBottom.setVisibility(View.GONE);
        }

        // Create track
        createTracks(R.color.circle_color_measure_hr);

        // The bottom bar draws without an offscreen layer.
        relativeLayoutBottomBar.setLayerType(View.LAYER_TYPE_NONE, null);

        // The listener removes itself on first call; otherwise every later layout pass would add
        // another set of caption items to the text container, because addLinearLayoutText only
        // appends.
        relativeLayoutBottomBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //When calculations are completed remove listener so that it can be executed once
                        relativeLayoutBottomBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        //Once laid out, update the bottom text content and position
                        if (getActivity() != null) {
                            // The null check skips the work if the fragment was detached before
                            // layout finished; runOnUiThread runs the block at once, because
                            // layout callbacks already arrive on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int lowHeartRate = controller.getMinHeartRate();
                                    int averageHeartRate = controller.getAvgHeartRate();
                                    int highHeartRate = controller.getMaxHeartRate();

                                    int lastHeartRate;
                                    if (restHRData != null) {
                                        // substring(0, 10) cuts the resting timestamp down to its
                                        // "yyyy-MM-dd" part, so both branches pass the same date
                                        // form. This needs a start date of at least 10 characters.
                                        lastHeartRate = controller.getLastHeartRateBefore(restHRData.getStartDate().substring(0, 10));
                                    } else {
                                        lastHeartRate = controller.getLastHeartRateBefore(heartRateData.getDate());
                                    }

                                    lblState.setText(Integer.toString(hrValue));

                                    // Any two of the three statistics being equal counts as too
                                    // little data. For example, with min 60, avg 60 and max 70,
                                    // the marker and a single "average" caption are both placed at
                                    // the average column, whatever hrValue is.
                                    if (lowHeartRate == averageHeartRate || averageHeartRate == highHeartRate || lowHeartRate == highHeartRate) {
                                        // Insufficient data
                                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lblState.getLayoutParams();
                                        // Left margin = anchor x − 10dp − half the label width,
                                        // which centres the label on the anchor shifted left by
                                        // 10dp. The captions use the same 10dp shift, so marker
                                        // and captions line up.
                                        layoutParams.setMargins((int) (GeneralUtil.getRelativeLeft(relativeLayoutCenterRight) - GeneralUtil.convertDpToPixel(10, getActivity()) - lblState.getWidth() / 2),
                                                0, 0, 0);
                                        lblState.setLayoutParams(layoutParams);

                                        addLinearLayoutText(Integer.toString(averageHeartRate), R.string.average, (int) (GeneralUtil.getRelativeLeft(relativeLayoutCenterRight) - GeneralUtil.convertDpToPixel(10, getActivity())));

                                        lblBottomTitle.setText(getString(R.string.rhr_results_insufficent_data_title));
                                        lblBottomBody.setText(GeneralUtil.fromHtml(getString(R.string.rhr_results_insufficent_data_content)));

                                    } else {
                                        // Has lowest, average and highest

                                        // Set message depending on HR Value
                                        if (hrValue < lastHeartRate && !isLimitInterval(lastHeartRate)) {
                                            String messageContentImprove = MessageFormat.format(getString(R.string.rhr_results_improve_content), hrValue);
                                            lblBottomBody.setText(GeneralUtil.fromHtml(messageContentImprove));
                                        } else if (hrValue > lastHeartRate && !isLimitInterval(lastHeartRate)) {
                                            String messageContentDecline = MessageFormat.format(getString(R.string.rhr_results_decline_content), hrValue);
                                            lblBottomBody.setText(GeneralUtil.fromHtml(messageContentDecline));
                                        } else {
                                            String messageContentImprove = MessageFormat.format(getString(R.string.rhr_results_maintain_content), hrValue);
                                            lblBottomBody.setText(GeneralUtil.fromHtml(messageContentImprove));
                                        }


                                        // Calculate text position depending on HR Value
                                        if (hrValue == lowHeartRate) {
                                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lblState.getLayoutParams();
                                            layoutParams.setMargins((int) (GeneralUtil.getRelativeLeft(relativeLayoutCenter) - GeneralUtil.convertDpToPixel(10, getActivity()) - lblState.getWidth() / 2),
                                                    0, 0, 0);
                                            lblState.setLayoutParams(layoutParams);

                                        } else if (hrValue > lowHeartRate && hrValue < averageHeartRate) { // Case lowest to average
                                            // Example: center at 100px, centerRight at 300px, low
                                            // 50, avg 70, hr 60 gives (200 / 20) × 10 + 100 =
                                            // 200px. The float cast keeps the pixels-per-beat
                                            // ratio from truncating.
                                            float relativeLeftFloat = ((float) (GeneralUtil.getRelativeLeft(relativeLayoutCenterRight) - GeneralUtil.getRelativeLeft(relativeLayoutCenter)) / (averageHeartRate - lowHeartRate)) * (hrValue - lowHeartRate) + GeneralUtil.getRelativeLeft(relativeLayoutCenter);
                                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lblState.getLayoutParams();
                                            layoutParams.setMargins((int) (relativeLeftFloat - GeneralUtil.convertDpToPixel(10, getActivity()) - lblState.getWidth() / 2),
                                                    0, 0, 0);
                                            lblState.setLayoutParams(layoutParams);

                                        } else if (hrValue == averageHeartRate) {
                                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lblState.getLayoutParams();
                                            layoutParams.setMargins((int) (GeneralUtil.getRelativeLeft(relativeLayoutCenterRight) - GeneralUtil.convertDpToPixel(10, getActivity()) - lblState.getWidth() / 2),
                                                    0, 0, 0);
                                            lblState.setLayoutParams(layoutParams);

                                        } else if (hrValue > averageHeartRate && hrValue < highHeartRate) { // Case average to highest
                                            // The same interpolation over the average-to-highest
                                            // segment. For example, centerRight at 300px, right at
                                            // 500px, avg 70, high 90 and hr 85 give 10 × 15 + 300
                                            // = 450px.
                                            float relativeLeftFloat = ((float) (GeneralUtil.getRelativeLeft(relativeLayoutRight) - GeneralUtil.getRelativeLeft(relativeLayoutCenterRight)) / (highHeartRate - averageHeartRate)) * (hrValue - averageHeartRate) + GeneralUtil.getRelativeLeft(relativeLayoutCenterRight);
                                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lblState.getLayoutParams();
                                            layoutParams.setMargins((int) (relativeLeftFloat - GeneralUtil.convertDpToPixel(10, getActivity()) - lblState.getWidth() / 2),
                                                    0, 0, 0);
                                            lblState.setLayoutParams(layoutParams);

                                        } else if (hrValue == highHeartRate) {
                                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lblState.getLayoutParams();
                                            layoutParams.setMargins((int) (GeneralUtil.getRelativeLeft(relativeLayoutRight) - GeneralUtil.convertDpToPixel(10, getActivity()) - lblState.getWidth() / 2),
                                                    0, 0, 0);
                                            lblState.setLayoutParams(layoutParams);
                                        }

                                        // Add lowest, average and highest
                                        addLinearLayoutText(Integer.toString(lowHeartRate), R.string.lowest, (int) (GeneralUtil.getRelativeLeft(relativeLayoutCenter) - GeneralUtil.convertDpToPixel(10, getActivity())));
                                        addLinearLayoutText(Integer.toString(averageHeartRate), R.string.average, (int) (GeneralUtil.getRelativeLeft(relativeLayoutCenterRight) - GeneralUtil.convertDpToPixel(10, getActivity())));
                                        addLinearLayoutText(Integer.toString(highHeartRate), R.string.highest, (int) (GeneralUtil.getRelativeLeft(relativeLayoutRight) - GeneralUtil.convertDpToPixel(10, getActivity())));

                                    }

                                    // Set Circle Overlay View parent container

                                    GradientDrawable shape = (GradientDrawable) circleOverlayView.getBackground();
                                    // The overlay's background must be a GradientDrawable for this
                                    // cast to succeed; only its fill colour is changed.
                                    shape.setColor(GeneralUtil.getColor(R.color.profile_white_box_bg, getActivity()));

                                    // The square side is the ring's width minus 15dp, which
                                    // matches the background track's line width set in
                                    // createTracks.
                                    int pixelLeft = (int) (decoView.getWidth() - GeneralUtil.convertDpToPixel(15, getActivity()));
                                    RelativeLayout.LayoutParams layoutParamsFrame = new RelativeLayout.LayoutParams(pixelLeft, pixelLeft);
                                    // -1 is RelativeLayout.TRUE, so the overlay is centred in its
                                    // parent.
                                    layoutParamsFrame.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                                    circleOverlayView.setLayoutParams(layoutParamsFrame);
                                    // After this, the top cover's height is set to a third of the
                                    // ring height plus the ring's top offset minus the status-bar
                                    // height. For example, 600px, 200px and 60px give 200 + 200 −
                                    // 60 = 340px.
                                    circleOverlayView.requestLayout();

                                    //adjust height
                                    topBackgroundCOver.getLayoutParams().height =
                                            decoView.getHeight() / 3 +
                                                    GeneralUtil.getRelativeTop(decoView) -
                                                    Math.abs(GeneralUtil.getTopStatusBar(getActivity().getWindow())
                                                    );

                                }
                            });
                        }
                    }
                });

    }

    /**
     * Inflates one value/caption item and appends it to the text container. topMargin is used as
     * the horizontal centre of the item, not as a top margin, and it is converted into a left
     * margin.
     */
    public void addLinearLayoutText(String topText, int bottomText, int topMargin) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.measure_hr_result_fragment_item_text, null);
        TextView textViewTopValue = (TextView) linearLayout.findViewById(R.id.textViewTopValue);
        TextView textViewBottomValue = (TextView) linearLayout.findViewById(R.id.textViewBottomValue);

        textViewTopValue.setText(topText);
        // bottomText is a string resource id, so this uses the resource overload of setText.
        textViewBottomValue.setText(bottomText);
        // measure(0, 0) measures with UNSPECIFIED specs, giving the item's natural width before
        // layout so it can be centred.
        linearLayout.measure(0, 0);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Left margin = centre − half the measured width. For a 120px-wide item centred at 300px
        // this gives 240px.
        layoutParams.setMargins(topMargin - linearLayout.getMeasuredWidth() / 2, 0, 0, 0);
        linearLayout.setLayoutParams(layoutParams);

        relativeLayoutTextPosition.addView(linearLayout);
    }


    /**
     * True only when limitValue differs from hrValue by exactly 1 or 2. For hr 72, the values 70,
     * 71, 73 and 74 are true; 72 and 75 are false.
     */
    private boolean isLimitInterval(int limitValue) {
        if (hrValue + 1 == limitValue || hrValue + 2 == limitValue || hrValue - 1 == limitValue || hrValue - 2 == limitValue) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wires the close button and the two bottom buttons; the bottom buttons first close this
     * screen, then open the next one.
     */
    private void initOnClickListener() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values of the flag pop this fragment off the back stack.
                if (isNewReading) {
                    popBackStack();
                } else {
                    popBackStack();
                }
            }
        });

        // Closes this screen, switches the host menu to History, and replaces the main content
        // frame with a history list preset to the heart-rate goal type.
        leftButtonBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a new reading, this delegates to the close button's listener, so closing
                // behaves the same as pressing close.
                if (isNewReading) {
                    //close fragment
                    imageViewBack.performClick();
                } else {
                    popBackStack();
                }
                //navigate to history
                if (getActivity() != null) {
                    ((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.History);
                    //prepare data
                    Bundle bundle = new Bundle();
                    // The history type is passed as an enum ordinal, so the receiver depends on
                    // the enum's declaration order.
                    bundle.putInt("HISTORY_TYPE_KEY", UserGoalsType.HR.ordinal());
                    HistoryFragment historyFragment = new HistoryFragment();

                    //replace
                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, historyFragment, "HISTORY_FRAGMENT", bundle);
                }
            }
        });

        // Starts a new measurement: it closes this screen and then shows the measurement circle
        // screen in the full-screen frame.
        rightButtonBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Reverses the flag that handleArguments set when this screen opened.
                    IxsanexCache.getInstance().setAppResume(false);
                    //close fragment
                    if (isNewReading) {
                        //close fragment
                        imageViewBack.performClick();
                    } else {
                        popBackStack();
                    }

                    Bundle bundle = new Bundle();
                    // The circle screen is told which mode to open in through the ordinal of its
                    // type enum.
                    bundle.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.HR_MEASURE.ordinal());
                    //check whether the previous fragment is a GeneralCircleFragment
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // Looks at the entry just below the last one in the manager's fragment list,
                    // which needs at least two fragments. If that entry is already a circle screen
                    // it is replaced; otherwise a new one is added on top. The two calls pass
                    // opposite boolean flags.
                    int position = fragmentManager.getFragments().size() - 2;
                    Fragment fragment = fragmentManager.getFragments().get(position);
                    if (fragment instanceof GeneralCircleFragment) {
                        ViewUtils.replaceFragment(getActivity(),
                                R.id.frame_home_member_content_full,
                                new GeneralCircleFragment(),
                                GeneralCircleFragment.TAG_LOG,
                                false,
                                bundle);
                    } else {
                        ViewUtils.addFragment(getActivity(),
                                R.id.frame_home_member_content_full,
                                new GeneralCircleFragment(),
                                GeneralCircleFragment.TAG_LOG,
                                true,
                                bundle);
                    }


                }

            }
        });

    }

    /**
     * Binds the view fields. The four column layouts are looked up inside the bottom bar, and
     * lblStatus, lblTitle and the buttons come from the root view.
     */
    private void initView(View view) {
        decoView = view.findViewById(R.id.decoCircleView);
        imageViewBack = view.findViewById(R.id.closeBtn);
        relativeLayoutBottomBar = view.findViewById(R.id.bottomBar);
        relativeLayoutLeft = relativeLayoutBottomBar.findViewById(R.id.relativeLayoutLeft);
        relativeLayoutCenter = relativeLayoutBottomBar.findViewById(R.id.relativeLayoutCenter);
        relativeLayoutCenterRight = relativeLayoutBottomBar.findViewById(R.id.relativeLayoutCenterRight);
        relativeLayoutRight = relativeLayoutBottomBar.findViewById(R.id.relativeLayoutRight);
        circleOverlayView = view.findViewById(R.id.circleOverlayView);
        lblTitle = view.findViewById(R.id.lblTitle);

        lblBottomTitle = view.findViewById(R.id.lblBottomTitle);
        lblBottomBody = view.findViewById(R.id.lblBottomBody);

        topBackgroundCOver = view.findViewById(R.id.topBackgroundCOver);

        relativeLayoutTextPosition = view.findViewById(R.id.relativeLayoutTextPosition);
        lblStatus = view.findViewById(R.id.lblStatus);
        lblState = view.findViewById(R.id.lblState);
        leftButtonBottom = view.findViewById(R.id.leftButtonBottom);
        rightButtonBottom = view.findViewById(R.id.rightButtonBottom);
    }

    /**
     * Draws two concentric rings, both with range 0–100 and an initial value of 100, so each
     * starts full. The 15dp background ring is added first, and the 10dp ring in colorRes is added
     * second so it draws over it.
     */
    public void createTracks(int colorRes) {

        //background circle
        SeriesItem seriesItem = new SeriesItem.Builder(GeneralUtil.getColor(R.color.background_circle, getActivity()))
                .setRange(0f, 100f, 100f)
                .setLineWidth(GeneralUtil.convertDpToPixel(15, getActivity()))
                .build();

        decoView.addSeries(seriesItem);

        //create the foreground
        seriesItem = new SeriesItem.Builder(GeneralUtil.getColor(colorRes, getActivity()))
                .setRange(0f, 100f, 100f)
                .setLineWidth(GeneralUtil.convertDpToPixel(10, getActivity()))
                .build();
        // The index returned for the foreground series is kept so that series can be addressed
        // later.
        seriesIndex = decoView.addSeries(seriesItem);

    }

}
