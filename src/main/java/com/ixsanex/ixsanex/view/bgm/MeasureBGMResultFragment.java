/*
 * Shows the outcome of one blood glucose reading: a decorative full ring, the reading's status,
 * its time, whether it was fasting or non-fasting, and a localized advice text. It also offers
 * buttons to leave, to open the history, or to start another measurement. onCreateView fixes the
 * order of work: bundle arguments are read into fields, then views are looked up and the feature
 * manager is built, then the fields are rendered, then click listeners are attached. The advice
 * text comes from IxsanexResourceDAO under a key built from fasting state, status and the
 * two-hours-after-meal flag, and is parsed as a JSON list of strings. The isNewReading and
 * isFromDashboard flags decide how many back-stack entries are popped and whether a new
 * measurement screen is added.
 */
package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.dao.IxsanexResourceDAO;
import ixsanex.app.base.model.enummodel.BgmStatus;
import ixsanex.app.base.model.enummodel.ResourceType;
import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.model.user.UserGoalsType;
import ixsanex.app.base.server.ConfigFeatureManager;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.device.MeasureHRResultFragment;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.history.HistoryFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.widget.RoundedCornerLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Result screen for a blood glucose measurement
 */
public class MeasureBGMResultFragment extends IxsanexBaseFragmentNative {
    public static final String TAG_LOG = MeasureHRResultFragment.class.getSimpleName();
    /**
     * Index that DecoView returned when the coloured series was added in createTracks.
     */
    private int seriesIndex;
    private DecoView decoView;
    private RelativeLayout relativeLayoutLeft, relativeLayoutRight, relativeLayoutCenter, relativeLayoutTextPosition, relativeLayoutCenterRight;
    private View progressBarCenter, progressBarLeft, progressBarRight, circleOverlayViewBgm, topBackgroundCOver;
    private TextView textViewState, textViewLeftLimit, textViewRightLimit, lblGloBeta;
    private MeasureBGMResultController controller;
    private ImageView imageViewBack, remarkIndicator;
    private RoundedCornerLayout relativeLayoutBottomBar;
    private TextView lblTitle, lblStatus, lblDate, lblHeading, lblBottomTitle, lblBottomBody;
    /**
     * Bundle key for a boolean. When true, the back button pops three back-stack entries instead
     * of one, and the measure button is shown if a tracker is current.
     */
    public static final String TAG_NEW_READING="TAG_NEW_READING";
    /**
     * Bundle key for a boolean. When true, the bottom buttons pop only this screen, and the
     * measure button opens a fresh pre-measurement circle screen.
     */
    public static final String TAG_FROM_DASHBOARD="TAG_FROM_DASHBOARD";
    public static final String TAG_BGM_VALUE="TAG_BGM_VALUE";
    /**
     * Bundle key for the reading, read only when the key below carries no parcelable.
     */
    public static final String TAG_BGM_DATA = "TAG_BGM_DATA";
    /**
     * Bundle key checked first for the reading.
     */
    public static final String TAG_RECEIVE_BGM_DATA_FROM_BGM_SCREEN ="TAG_RECEIVE_BGM_DATA_FROM_BGM_SCREEN";
    private int bgmValue;
    /**
     * Both stay false when the arguments lack them or there are no arguments at all.
     */
    private boolean isFromDashboard, isNewReading;
    /**
     * Null when no reading was passed; renderViewData then fills in only the current time.
     */
    private BGMData bgmData;
    private BGMData getLastBgmData;
    private TextView bgmDescription;
    private TextView leftButtonBottom, rightButtonBottom;
    private TextView headerTitle, headerContent;
    private TextView remarkHeader, remarkDescription;
    private View divider2;
    /**
     * Created in initView and read in renderViewData, so initView must run first.
     */
    private ConfigFeatureManager manager;


    /**
     * The steps run in a fixed order because renderViewData reads bgmData and the flags set by
     * handleArguments, and the views and manager assigned by initView. Swapping them leads to null
     * references. Inflating with a null parent means layout attributes on the layout's root
     * element are not applied.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.measure_bgm_result_fragment, null);
        handleArguments();
        initView(view);
        renderViewData();
        initOnClickListener();
        return view;
    }

    /**
     * Initialize controller
     */
    private void initController(){
        controller = new MeasureBGMResultController(getActivity()) {
        };
    }

    /**
     * Handle arguments passed from other fragment via bundle
     */
    private void handleArguments() {
        // Without arguments, bgmData stays null and both flags stay false.
        if(getArguments() != null) {
            // A reading under this key takes precedence; the other key is read only if this one
            // yields null.
            bgmData = getArguments().getParcelable(TAG_RECEIVE_BGM_DATA_FROM_BGM_SCREEN);
            if(bgmData == null) {
                bgmData = getArguments().getParcelable(TAG_BGM_DATA);
            }
            isNewReading = getArguments().getBoolean(TAG_NEW_READING);
            isFromDashboard = getArguments().getBoolean(TAG_FROM_DASHBOARD);
        }
        // The app-resume flag is set whether or not arguments were present.
        IxsanexCache.getInstance().setAppResume(true);
    }

    /**
     * Render view with relevant data
     */
    private void renderViewData() {
        // The beta label gets text only when the cached user is on the glo tracker and the feature
        // manager enables it. Otherwise it is emptied rather than hidden.
        if (IxsanexCache.getInstance().isGloTracker() && manager.enableGloBeta()) {
            lblGloBeta.setText(getString(R.string.title_glo_beta));
        } else {
            lblGloBeta.setText("");
        }

        // Current time, used for the date label only when no reading was passed.
        Calendar cal = Calendar.getInstance();

        // Indexed by BgmStatus ordinal, so the array must hold a label for every constant, in
        // declaration order.
        final String[] status = getResources().getStringArray(R.array.bgm_status);

        IxsanexResourceDAO ixsanexResourceDAO = new IxsanexResourceDAO();

        // Both series are full rings, so the ring does not show any proportion of the reading.
        createTracks(R.color.circle_color_measure_bgm);
        ViewTreeObserver vto = decoView.getViewTreeObserver();
        // The overlay and the top cover can only be sized after DecoView has been laid out,
        // because before that its width and height are zero. The listener removes itself: the
        // sizing requests a new layout, which would otherwise call it again without end.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The activity can be gone by the time layout completes; sizing is skipped in that
                // case.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The cast requires the overlay's background to be a shape drawable;
                            // its fill is set to the white box colour.
                            GradientDrawable gradientDrawable = (GradientDrawable) circleOverlayViewBgm.getBackground();
                            gradientDrawable.setColor(GeneralUtil.getColor(R.color.profile_white_box_bg, getActivity()));
                            // The overlay circle is 25 dp narrower than DecoView and centred, so
                            // it sits inside the ring. For example, a 600 px wide DecoView at
                            // density 2 gives 600 - 50 = 550 px square.
                            int width = (int) (decoView.getWidth() - GeneralUtil.convertDpToPixel(25, getActivity()));
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
                            // -1 is RelativeLayout.TRUE, which switches the centring rule on.
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                            circleOverlayViewBgm.setLayoutParams(layoutParams);
                            circleOverlayViewBgm.requestLayout();
                            //remove top space
                            topBackgroundCOver.getLayoutParams().height = decoView.getHeight() / 3 + GeneralUtil.getRelativeTop(decoView) - Math.abs(GeneralUtil.getTopStatusBar(getActivity().getWindow()));

                        }
                    });
                }
            }
        });


        if(bgmData != null){

            // The if below unboxes this Boolean, so the reading must carry a non-null fasting
            // value.
            Boolean fasting = bgmData.getFasting();

            // A time format of 1 selects the pattern without an am/pm marker. Both the Chinese
            // and the English pattern use HH (0 to 23).
            if(IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 1){

                if (GeneralUtil.isChineseLocale()) {
                    // substring(0, 19) keeps only the yyyy-MM-ddTHH:mm:ss part of the start date,
                    // dropping anything after the seconds such as a fraction or a zone. The start
                    // date must therefore be at least 19 characters long. The Chinese pattern
                    // places the localized year and day words after their numbers.
                    lblDate.setText(GeneralUtil.convertDateFormat(bgmData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "yyyy" + getString(R.string.year) + "MMMdd" + getString(R.string.day)  + "HH:mm", Locale.CHINESE));
                }
                else {
                    lblDate.setText(GeneralUtil.convertDateFormat(bgmData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy, HH:mm", Locale.ENGLISH));
                }

            }else {
                if (GeneralUtil.isChineseLocale()) {
                    // An "a" before "hh" puts the am/pm marker ahead of the 12-hour time. The
                    // English pattern below puts it after, so 15:05 becomes 03:05PM.
                    lblDate.setText(GeneralUtil.convertDateFormat(bgmData.getStartDate().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss", "yyyy" + getString(R.string.year) + "MMMdd" + getString(R.string.day)  + "ahh:mm", Locale.CHINESE));
                }
                else{
                    lblDate.setText(GeneralUtil.convertDateFormat(bgmData.getStartDate().substring(0, 19),"yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy, hh:mma", Locale.ENGLISH));
                }
            }

            // The header title is set only when a reading exists.
            headerTitle.setText(R.string.results_header);

            // For example, a HIGH status picks the array entry at HIGH's ordinal position.
            lblTitle.setText(status[bgmData.getBgmStatus().ordinal()]);

            // Only NORMAL and HIGH recolour the title; any other status keeps the colour from the
            // layout.
            if(bgmData.getBgmStatus() == BgmStatus.NORMAL){
                lblTitle.setTextColor(getResources().getColor(R.color.vo2max_info_title));
            }else if(bgmData.getBgmStatus() == BgmStatus.HIGH){
                lblTitle.setTextColor(getResources().getColor(R.color.bgm_high));
            }

            // Fasting readings have no meal timing, so the remark block and its divider are
            // hidden.
            if(fasting){

                lblStatus.setText(R.string.lbl_fasting_bold);
                remarkHeader.setVisibility(View.GONE);
                remarkIndicator.setVisibility(View.GONE);
                remarkDescription.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);

                if(bgmData.getBgmStatus() == BgmStatus.NORMAL){
                    headerContent.setText(GeneralUtil.fromHtml(getActivity().getString(R.string.blood_glucose_level_normal)));

                    String description;
                    // The description language is "zh" for a Chinese locale and "en" for every
                    // other locale; the same choice repeats in each branch below.
                    if(GeneralUtil.isChineseLocale()){
                        description  = ixsanexResourceDAO.getDescription(ResourceType.BGM_FASTING.getKey("normal"),"zh");
                    }
                    else {
                        description  = ixsanexResourceDAO.getDescription(ResourceType.BGM_FASTING.getKey("normal"), "en");
                    }

                    // The resource description is stored as a JSON array of strings. Only its
                    // first entry is shown, so it must hold at least one.
                    List<String> bgmMessage = new Gson().fromJson(description, new TypeToken<List<String>>(){}.getType());

                    bgmDescription.setText(bgmMessage.get(0));

                }else if(bgmData.getBgmStatus() == BgmStatus.HIGH){
                    headerContent.setText(GeneralUtil.fromHtml(getActivity().getString(R.string.blood_glucose_level_high)));

                    String description;
                    if(GeneralUtil.isChineseLocale()){
                        description  = ixsanexResourceDAO.getDescription(ResourceType.BGM_FASTING.getKey("high"),"zh");

                    }
                    else{
                        description  = ixsanexResourceDAO.getDescription(ResourceType.BGM_FASTING.getKey("high"),"en");

                    }

                    List<String> bgmMessage = new Gson().fromJson(description, new TypeToken<List<String>>(){}.getType());

                    bgmDescription.setText(bgmMessage.get(0));
                }

            }else if(!fasting){

                // Non-fasting readings show the remark block, whose indicator and text depend on
                // meal timing.
                lblStatus.setText(R.string.lbl_nonfasting_bold);
                remarkHeader.setText(R.string.remarks_header);
                remarkHeader.setVisibility(View.VISIBLE);
                remarkIndicator.setVisibility(View.VISIBLE);
                remarkDescription.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);

                if(bgmData.getBgmStatus() == BgmStatus.NORMAL){
                    headerContent.setText(GeneralUtil.fromHtml(getActivity().getString(R.string.blood_glucose_level_normal)));

                    // The additional data must map "2hrs_after_meal" to a Boolean, or the cast and
                    // unboxing throw. True selects the within-two-hours indicator and text; false
                    // selects the more-than-two-hours ones.
                    boolean afterMeal = (Boolean) bgmData.getAdditionalData().get("2hrs_after_meal");

                    if(afterMeal){
                        remarkIndicator.setBackground(GeneralUtil.getDrawable(R.drawable.list_bg_nonfast_within2, getContext()));
                        remarkDescription.setText(R.string.non_fasting_2hrs);

                        String description;
                        if(GeneralUtil.isChineseLocale()){
                            // The key suffix follows from the branches. A non-fasting NORMAL
                            // reading within two hours gives "2hrs_normal". The other three
                            // non-fasting cases give "after_2hrs_normal", "2hrs_high" and
                            // "after_2hrs_high".
                            description  = ixsanexResourceDAO.getDescription(ResourceType.BGM_NONFASTING.getKey("2hrs_normal"),"zh");
                        }
                        else {
                            description  = ixsanexResourceDAO.getDescription(ResourceType.BGM_NONFASTING.getKey("2hrs_normal"), "en");
                        }

                        List<String> bgmMessage = new Gson().fromJson(description, new TypeToken<List<String>>(){}.getType());

                        bgmDescription.setText(bgmMessage.get(0));

                    }else{
                        remarkIndicator.setBackground(GeneralUtil.getDrawable(R.drawable.list_bg_nonfast_morethan2, getContext()));
                        remarkDescription.setText(R.string.non_fasting_after_2hrs);

                        String description;
                        if(GeneralUtil.isChineseLocale()){
                            description  = ixsanexResourceDAO.getDescription(ResourceType.BGM_NONFASTING.getKey("after_2hrs_normal"),"zh");
                        }
                        else {
                            description  = ixsanexResourceDAO.getDescription(ResourceType.BGM_NONFASTING.getKey("after_2hrs_normal"), "en");
                        }

                        List<String> bgmMessage = new Gson().fromJson(description, new TypeToken<List<String>>(){}.getType());

                        bgmDescription.setText(bgmMessage.get(0));
                    }

                }else if(bgmData.getBgmStatus() == BgmStatus.HIGH){
                    headerContent.setText(GeneralUtil.fromHtml(getActivity().getString(R.string.blood_glucose_level_high)));

                    // Same flag and indicator handling as the NORMAL branch; only the header text
                    // and resource keys differ.
                    boolean afterMeal = (Boolean) bgmData.getAdditionalData().get("2hrs_after_meal");

                    if(afterMeal){
                        remarkIndicator.setBackground(GeneralUtil.getDrawable(R.drawable.list_bg_nonfast_within2, getContext()));
                        remarkDescription.setText(R.string.non_fasting_2hrs);

                        String description;
                        if(GeneralUtil.isChineseLocale()){
                            description  = ixsanexResourceDAO.getDescription(ResourceType.BGM_NONFASTING.getKey("2hrs_high"),"zh");
                        }
                        else {
                            description  = ixsanexResourceDAO.getDescription(ResourceType.BGM_NONFASTING.getKey("2hrs_high"), "en");
                        }

                        List<String> bgmMessage = new Gson().fromJson(description, new TypeToken<List<String>>(){}.getType());

                        bgmDescription.setText(bgmMessage.get(0));

                    }else{
                        remarkIndicator.setBackground(GeneralUtil.getDrawable(R.drawable.list_bg_nonfast_morethan2, getContext()));
                        remarkDescription.setText(R.string.non_fasting_after_2hrs);

                        String description;
                        if(GeneralUtil.isChineseLocale()){
                            description  = ixsanexResourceDAO.getDescription(ResourceType.BGM_NONFASTING.getKey("after_2hrs_high"),"zh");
                        }
                        else {
                            description  = ixsanexResourceDAO.getDescription(ResourceType.BGM_NONFASTING.getKey("after_2hrs_high"), "en");
                        }

                        List<String> bgmMessage = new Gson().fromJson(description, new TypeToken<List<String>>(){}.getType());

                        bgmDescription.setText(bgmMessage.get(0));
                    }
                }
            }

        }else{
            // With no reading there is no status or meal text to show. The remark text and divider
            // are hidden, and the date shows the current time.
            remarkDescription.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);

            if(IxsanexCache.getInstance().getIxsanexUser().getTimeFormat() == 1){
                if (GeneralUtil.isChineseLocale()) {
                    // The current time is passed as a millisecond string. These patterns add a
                    // space before the time, unlike the ones used for a stored reading.
                    lblDate.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "yyyy" + getString(R.string.year) + "MMMdd" + getString(R.string.day) + " HH:mm", Locale.CHINESE));
                }
                else {
                    lblDate.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "dd MMM yyyy, HH:mm"));
                }
            }else {
                if (GeneralUtil.isChineseLocale()) {
                    lblDate.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "yyyy" + getString(R.string.year) + "MMMdd" + getString(R.string.day) + " ahh:mm", Locale.CHINESE));
                }
                else{
                    lblDate.setText(GeneralUtil.getFormattedDateStringFromServer(Long.toString(cal.getTimeInMillis()), "dd MMM yyyy, hh:mma"));
                }

            }
        }

        // The measure-again button needs a current tracker, and it is offered only for a new
        // reading or one opened from the dashboard.
        if (IxsanexCache.getInstance().getCurrentTracker() != null && (isFromDashboard || isNewReading)) {
            rightButtonBottom.setVisibility(View.VISIBLE);
        } else {
            rightButtonBottom.setVisibility(View.GONE);
        }

    }

    /**
     * Initialize button click listener and handle user interactions
     */
    private void initOnClickListener() {

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new reading pops three back-stack entries; any other opening pops one.
                if(isNewReading){
                    popBackStack();
                    popBackStack();
                    popBackStack();
                }else{
                    popBackStack();
                }
            }
        });

        leftButtonBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFromDashboard) {
                    popBackStack();
                } else {
                    // Reuses the back button's logic so the number of entries popped matches it.
                    imageViewBack.performClick();
                }

                // History screen will be shown
                if (getActivity() != null) {
                    ((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.History);
                    // The history screen receives the BloodGlucose ordinal under this key. The
                    // cast above requires the host activity to be HomeMemberActivity.
                    Bundle bundle = new Bundle();
                    bundle.putInt("HISTORY_TYPE_KEY", UserGoalsType.BloodGlucose.ordinal());
                    Fragment findFragment = new HistoryFragment();

                    // The home content frame is replaced rather than added to, so the history
                    // screen takes the frame's place.
                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, findFragment, "HISTORY_FRAGMENT", bundle);
                }

            }
        });

        rightButtonBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    // The app-resume flag set in handleArguments is cleared before navigating
                    // away.
                    IxsanexCache.getInstance().setAppResume(false);
                    Logger.info(MeasureBGMResultFragment.class, "isFromDashboard: " + isFromDashboard + "; isNewReading: " + isNewReading);
                    if (isFromDashboard) {
                        popBackStack();
                        IxsanexCache.getInstance().setAppResume(false);
                        Bundle bundle = new Bundle();
                        // The circle screen receives the PRE_BGM_MEASURE ordinal, and it is added
                        // on top in the full-screen frame instead of replacing content.
                        bundle.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.PRE_BGM_MEASURE.ordinal());
                        GeneralCircleFragment measureRingFragment = new GeneralCircleFragment();
                        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, measureRingFragment, GeneralCircleFragment.TAG_LOG, bundle);
                    } else {
                        popBackStack(); // pop current result screen
                        FragmentManager fragManager = getActivity().getSupportFragmentManager();
                        // get(fragSize - 2) needs at least two fragments in the manager's list; it
                        // inspects the one just below the last.
                        int fragSize = fragManager.getFragments().size();
                        //check if circle screen is the 2nd last screen
                        if(fragManager.getFragments().get(fragSize - 2) instanceof GeneralCircleFragment){
                            // A circle screen directly below is popped as well, so the user lands
                            // on the screen beneath it.
                            popBackStack();
                        }
                    }
                }
            }
        });

    }

    /**
     * Initialize view and its properties
     * @param mainView {@link View} which will be processed
     */
    private void initView(View mainView) {
        // Each lookup is cast to the widget type it is used as, so the layout must declare
        // matching views under these ids.
        decoView = (DecoView) mainView.findViewById(R.id.decoCircleView);
        imageViewBack = (ImageView) mainView.findViewById(R.id.closeBtn);
        circleOverlayViewBgm = mainView.findViewById(R.id.circleOverlayViewBgm);
        lblTitle = (TextView) mainView.findViewById(R.id.lblTitle);
        topBackgroundCOver = mainView.findViewById(R.id.topBackgroundCOver);
        headerTitle = (TextView) mainView.findViewById(R.id.headerTitle);
        headerContent = (TextView) mainView.findViewById(R.id.headerContent);
        lblStatus = (TextView) mainView.findViewById(R.id.lblStatus);
        lblDate = (TextView) mainView.findViewById(R.id.lblBgmDate);
        lblHeading = (TextView) mainView.findViewById(R.id.lblHeading);
        remarkHeader = (TextView) mainView.findViewById(R.id.remarkHeader);
        remarkIndicator = (ImageView) mainView.findViewById(R.id.remarkIndicator);
        remarkDescription = (TextView) mainView.findViewById(R.id.remarkDescription);
        divider2 = mainView.findViewById(R.id.divider2);
        bgmDescription = (TextView) mainView.findViewById(R.id.bgmDescription);
        leftButtonBottom = (TextView) mainView.findViewById(R.id.leftButtonBottom);
        rightButtonBottom = (TextView) mainView.findViewById(R.id.rightButtonBottom);
        lblGloBeta = (TextView) mainView.findViewById(R.id.lblGloBeta);
        // The manager built here is the one renderViewData queries for the beta flag.
        manager = new ConfigFeatureManager("https://api.example/api");
    }


    /**
     * Create the background track and the progress track
     *
     * @param colorValue color of the progress track
     */
    public void createTracks(int colorValue) {
        // Both series use range 0 to 100 with an initial value of 100, so each draws a complete
        // ring 15 dp wide. The second series, in colorValue, is added after the background one and
        // drawn over it.
        SeriesItem seriesItem = new SeriesItem.Builder(GeneralUtil.getColor(R.color.background_circle, getActivity()))
                .setRange(0, 100, 100)
                .setLineWidth(GeneralUtil.convertDpToPixel(15, getActivity()))
                .build();
        decoView.addSeries(seriesItem);
        SeriesItem seriesItem1 = new SeriesItem.Builder(GeneralUtil.getColor(colorValue, getActivity()))
                .setRange(0, 100, 100)
                .setLineWidth(GeneralUtil.convertDpToPixel(15, getActivity()))
                .build();
        // The index DecoView returns for the coloured series is kept for later calls on that
        // series.
        seriesIndex = decoView.addSeries(seriesItem1);
    }
}
