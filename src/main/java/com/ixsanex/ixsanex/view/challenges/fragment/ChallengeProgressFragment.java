/*
 * Shows one challenge's progress page. It reads a challenge and back-navigation flags from the
 * fragment arguments, asks ChallengeProgressController to fetch fresh progress on a background
 * task, and redraws when the controller calls back. The controller subclass built in
 * initController sends refreshView and onNetworkFailed to refreshItems on the main thread.
 * refreshItems re-reads the challenge by ID, rebuilds challengeList (the argument challenge
 * followed by any campaign stages), and redraws the header, status block, trophy row and
 * leaderboard tab. Drawing branches first on participant type, picking the individual or team
 * variants of the progress, rank and time-zone helpers, and then on challenge status, picking
 * which containers show. setInitialView must set challengeList, individual and
 * individualChallengeProgress before the status overloads and setTrophy read those shared fields.
 */
package com.ixsanex.ixsanex.view.challenges.fragment;

import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.Individual;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.TeamChallengeProgress;
import ixsanex.app.base.model.enummodel.ActivityType;
import ixsanex.app.base.model.enummodel.ChallengeDataType;
import ixsanex.app.base.model.enummodel.ChallengeStatus;
import ixsanex.app.base.model.enummodel.ChallengeType;
import ixsanex.app.base.model.enummodel.ParticipantType;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.animation.ResizeWidthAnimation;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.challenges.DialogPopUpChallengeTrophy;
import com.ixsanex.ixsanex.view.challenges.controller.ChallengeProgressController;
import com.ixsanex.ixsanex.view.challenges.shared.ChallengeDataHelperKt;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Needs arguments carrying a parcelable Challenge under CHALLENGE_PROGRESS. Without one,
 * renderView starts no fetch, no controller callback arrives, and the views stay as inflated. With
 * one, the page is redrawn as a whole from refreshItems each time the controller reports a refresh
 * or a network failure.
 */
public class ChallengeProgressFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = "ChallengeProgressFragment";
    /**
     * Argument keys read by passingBundleData. The three FROM_ flags choose where the back button
     * goes, and FROM_DETAILS is tested before the two tab flags.
     */
    public static final String CHALLENGE_PROGRESS = "CHALLENGE_PROGRESS";
    public static final String FROM_DETAILS = "FROM_DETAILS";
    public static final String FROM_JOINED_TAB = "FROM_JOINED_TAB";
    public static final String FROM_COMPLETED_TAB = "FROM_COMPLETED_TAB";

    /**
     * challenge is the argument challenge and is assigned only in passingBundleData. lastChallenge
     * is written only in the COMPLETED branches of refreshChallengeProgress, terminateChallenge
     * only in the TERMINATED branches, and onGoingChallenge only in the IN_PROGRESS branches.
     */
    private Challenge challenge, lastChallenge, onGoingChallenge, terminateChallenge;
    /**
     * individualChallengeProgress is the user's progress in the argument challenge, set in
     * setInitialView and read by setTrophy, the About tab and the completed time-zone row. The
     * onGoing and last variants hold progress for the challenge being drawn in the
     * in-progress/terminated and completed branches.
     */
    private IndividualChallengeProgress individualChallengeProgress, onGoingIndividualChallengeProgress, lastIndividualChallengeProgress;
    /**
     * Team counterparts of the fields above. Each is reached through the team ID on the matching
     * individual progress, so each is null whenever that individual progress is null.
     */
    private TeamChallengeProgress teamChallengeProgress, onGoingTeamChallengeProgress, lastTeamChallengeProgress;
    /**
     * The user's Individual record, looked up from the cached user ID on each setInitialView.
     * While it is null, every per-challenge individual progress lookup in setInitialView and
     * refreshChallengeProgress is skipped and the result is left null.
     */
    private Individual individual;
    /**
     * Empty until the first setInitialView. After that, index 0 holds the argument challenge or a
     * refreshed challenge with the same ID, followed by the campaign stages for a
     * CAMPAIGN_CHALLENGE. It drives the trophy count, the campaign date range and the stage total.
     */
    private List<Challenge> challengeList = new ArrayList<>();
    /**
     * Stage list taken from the argument challenge. It is reassigned, not appended to, on each
     * campaign refresh.
     */
    private List<Challenge> cmpChallengeList = new ArrayList<>();

    /**
     * Containers whose visibility the status branches toggle: the time-zone row, the progress-bar
     * block, the rank block, and the label that is shown for completed and terminated challenges.
     */
    private ViewGroup viewGroupChallengeTimeZone, challengeProgressContainer, challengeStatusContainer, lblChallenge;
    private LinearLayout viewGroupTrophyIcon;
    private View backgroundViewLeaderboard, selectedViewLeaderboard, backgroundViewAbout, selectedViewAbout, mView;
    private TextView leaderboardTabItem, aboutTabItem;
    private TextView challengePeriodDate;
    private TextView challengeName;
    private TextView challengeStartTime;
    private TextView activityGoal;
    private TextView startChallenge, terminateDate;
    private TextView challengeProgressItemDays, challengeProgressItemRank;
    private TextView challengeStatusItemDays, challengeStatusItemRank;
    private TextView currentProgress;
    private TextView challengeStatus, challengeTimeZone;
    /**
     * trophy_challenge_icon is reassigned for each icon setTrophy creates, so after a refresh it
     * refers to the last icon added.
     */
    private ImageView challengeBanner, mBtnHeaderBack, trophy_challenge_icon;
    /**
     * The progress bar pair. mViewProgressBar's width is animated to a width computed from
     * mViewBgProgressBar's measured width.
     */
    private View mViewBgProgressBar, mViewProgressBar;

    private ChallengeProgressController challengeProgressController;
    /**
     * Starts as an empty Challenge. renderView replaces it with the result of setOnGoingChallenge,
     * and each refreshItems replaces it again with updateChallenge; its ID is what refreshItems
     * re-reads.
     */
    private Challenge paramChallenge = new Challenge();
    /**
     * Back-navigation flags from the arguments. An absent key reads as false, so when none is set
     * the back button pops the back stack.
     */
    boolean isFromDetails, isFromJoined, isFromCompleted;
    /**
     * Days until a scheduled challenge starts, as computed by the last setScheduledLabel call for
     * a SCHEDULED status.
     */
    private Integer daysBetween = 0;

    /**
     * Loaded once in onCreateView. The tab styling uses them to show the selected tab bold and the
     * other tab light.
     */
    private Typeface tFHelveticaLight;
    private Typeface tFHelveticaBold;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent the fragment has no UI, so no arguments are read and no fetch is
        // started.
        if (container == null) {
            return null;
        }
        mView = inflater.inflate(R.layout.challenge_progress_fragment, container, false);
        // Fonts are loaded before initializedViewComponent because the listeners and the tab
        // styling in setInitialView use them.
        tFHelveticaLight = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light");
        tFHelveticaBold = GeneralUtil.getFontTypeFace(getActivity(), "helveticaBd");
        // Arguments must be read before initializedViewComponent, because renderView does nothing
        // while challenge is null.
        passingBundleData();

        initializedViewComponent(mView);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the layout params of the rank text in the status block so it sits at the
        // parent's right edge. The 15 passed to setMargins is in raw pixels, not dp, so its visual
        // size varies with screen density. This runs after onCreateView, so initView has already
        // bound challengeStatusItemRank.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 15, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        challengeStatusItemRank.setLayoutParams(layoutParams);
    }

    private void initializedViewComponent(View view) {
        // Order matters. Views are bound before anything can draw, and the controller exists
        // before renderView calls setOnGoingChallenge on it.
        initView(view);
        initController();
        renderView();
        setListeners();
    }

    private void passingBundleData() {
        // getParcelable returns null when the key is absent, which leaves challenge null and the
        // page undrawn.
        if (getArguments() != null) {
            challenge = getArguments().getParcelable(CHALLENGE_PROGRESS);
            isFromDetails = getArguments().getBoolean(FROM_DETAILS);
            isFromJoined = getArguments().getBoolean(FROM_JOINED_TAB);
            isFromCompleted = getArguments().getBoolean(FROM_COMPLETED_TAB);
        }
    }

    private void initController() {
        // The anonymous subclass hooks the controller's callbacks into this fragment. Both redraw
        // paths post refreshItems through runOnUiThread, so the views are touched on the main
        // thread whatever thread the controller calls back on.
        challengeProgressController = new ChallengeProgressController(getActivity()) {
            @Override
            public void refreshView() {
                super.refreshView();
                // Hiding the loader is delayed 150 ms on the main looper. This delay is separate
                // from the refreshItems post below.
                final Handler progressHandler = new Handler(Looper.getMainLooper());
                progressHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChallengeProgressFragment.this.hideLoadingIndicatorActivity(ChallengeProgressFragment.this.getActivity());
                    }
                }, 150);
                // Skipped when the fragment is detached. refreshItems checks getActivity again
                // because it may run later.
                if (ChallengeProgressFragment.this.getActivity() != null) {
                    ChallengeProgressFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ChallengeProgressFragment.this.refreshItems();
                        }
                    });
                }
            }

            @Override
            public void retrieveDataFailed(ErrorInfo errorInfo, String customMessage) {
                // A data failure only hides the loader and shows a single-button dialog, so the
                // page keeps whatever it last drew.
                super.retrieveDataFailed(errorInfo, customMessage);
                ChallengeProgressFragment.this.hideLoadingIndicatorActivity(ChallengeProgressFragment.this.getActivity());
                ChallengeProgressFragment.this.showSingleButtonBasicDialog(ChallengeProgressFragment.this.getActivity(), errorInfo, customMessage);
            }

            @Override
            public void onNetworkFailed() {
                // Unlike a data failure, a network failure also redraws through refreshItems, so
                // the page renders from whatever updateChallenge returns at that point.
                super.onNetworkFailed();
                ChallengeProgressFragment.this.hideLoadingIndicatorActivity(ChallengeProgressFragment.this.getActivity());
                ChallengeProgressFragment.this.showNoNetworkDialog(ChallengeProgressFragment.this.getActivity());
                if (ChallengeProgressFragment.this.getActivity() != null) {
                    ChallengeProgressFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ChallengeProgressFragment.this.refreshItems();
                        }
                    });
                }
            }

            @Override
            public void onSuspendUser() {
                super.onSuspendUser();
                // Handling of a suspended user is handed to the base fragment with the current
                // activity.
                ChallengeProgressFragment.this.onSuspendedUser(ChallengeProgressFragment.this.getActivity());
            }


        };
    }


    /**
     * Initialized all view component
     *
     * @param view the inflated fragment layout
     */

    private void initView(View view) {
        viewGroupTrophyIcon = view.findViewById(R.id.viewGroupTrophyIcon);
        viewGroupChallengeTimeZone = view.findViewById(R.id.viewGroupChallengeTimeZone);
        challengeProgressContainer = view.findViewById(R.id.challengeProgressContainer);
        challengeStatusContainer = view.findViewById(R.id.challengeStatusContainer);
        lblChallenge = view.findViewById(R.id.lbl_challenge);
        backgroundViewLeaderboard = view.findViewById(R.id.backgroundViewLeaderboard);
        selectedViewLeaderboard = view.findViewById(R.id.selectedViewLeaderboard);
        backgroundViewAbout = view.findViewById(R.id.backgroundViewAbout);
        selectedViewAbout = view.findViewById(R.id.selectedViewAbout);
        leaderboardTabItem = view.findViewById(R.id.lbl_leaderboard);
        aboutTabItem = view.findViewById(R.id.lbl_about);
        challengePeriodDate = view.findViewById(R.id.challenge_period_date);
        challengeName = view.findViewById(R.id.challenge_name);
        challengeStartTime = view.findViewById(R.id.challenge_start_time);
        activityGoal = view.findViewById(R.id.activity_goal);
        startChallenge = view.findViewById(R.id.start_challenge);
        // These four are searched inside their own containers rather than the whole view, so each
        // resolves to a child of that block.
        challengeProgressItemDays = challengeProgressContainer.findViewById(R.id.challengeItemDays);
        challengeProgressItemRank = challengeProgressContainer.findViewById(R.id.challengeItemRank);
        challengeStatusItemDays = challengeStatusContainer.findViewById(R.id.challengeStatusItemDays);
        challengeStatusItemRank = challengeStatusContainer.findViewById(R.id.challengeStatusItemRank);
        currentProgress = view.findViewById(R.id.current_progress);
        challengeStatus = view.findViewById(R.id.challenge_status);
        terminateDate = view.findViewById(R.id.terminate_date);
        challengeTimeZone = view.findViewById(R.id.challenge_time_zone);
        mBtnHeaderBack = view.findViewById(R.id.back_button);
        challengeBanner = view.findViewById(R.id.challenge_banner);

        // Both bars keep their layout visibility until setInProgressProgressBar shows or hides
        // them.
        mViewBgProgressBar = view.findViewById(R.id.viewBgProgressBar);
        mViewProgressBar = view.findViewById(R.id.viewProgressBar);
    }

    private void setListeners() {
        // The back target depends on how the page was opened. The flags are tested in a fixed
        // order: details, then the joined tab, then the completed tab, and otherwise a plain pop.
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromDetails) {
                    // Returns to the challenges screen marked as coming from details, replacing
                    // the content frame under the CHALLENGES_FRAGMENT tag.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("FROM_DETAILS", true);
                    MainChallengesFragment mainChallengesFragment = new MainChallengesFragment();
                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, mainChallengesFragment, "CHALLENGES_FRAGMENT", bundle);
                } else if (isFromJoined) {
                    Bundle bundle = new Bundle();
                    MainChallengesFragment mainChallengesFragment = new MainChallengesFragment();
                    mainChallengesFragment.setArguments(bundle);
                    // The joined tab sends page 1 and the completed tab below sends page 2, each
                    // with challenge ID 0 and FROM_DIALOG false.
                    bundle.putInt("PAGE", 1);
                    bundle.putInt("CHALLENGE_ID", 0);
                    bundle.putBoolean("FROM_DIALOG", false);
                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, new MainChallengesFragment(), "CHALLENGES_FRAGMENT", bundle);
                } else if (isFromCompleted) {
                    Bundle bundle = new Bundle();
                    MainChallengesFragment mainChallengesFragment = new MainChallengesFragment();
                    mainChallengesFragment.setArguments(bundle);
                    bundle.putInt("PAGE", 2);
                    bundle.putInt("CHALLENGE_ID", 0);
                    bundle.putBoolean("FROM_DIALOG", false);
                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, new MainChallengesFragment(), "CHALLENGES_FRAGMENT", bundle);
                } else {
                    // With no flag set, the previous back stack entry is restored.
                    ChallengeProgressFragment.this.popBackStack();
                }
            }
        });
        // Selecting a tab restyles both tabs and swaps the fragment in the child container. The
        // selected tab gets the bold font and the active drawable, and the other gets the light
        // font and the box colour. setInitialView reapplies the leaderboard styling on each
        // refresh.
        leaderboardTabItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backgroundViewLeaderboard.setBackground(null);
                selectedViewAbout.setBackground(null);
                GeneralUtil.setBackgroundColor(getActivity(), R.color.profile_about_faq_box_bg, backgroundViewAbout);
                selectedViewLeaderboard.setBackground(GeneralUtil.getDrawable(R.drawable.challenge_tab_active, getActivity()));
                leaderboardTabItem.setTextColor(GeneralUtil.getColor(R.color.challenges_divider, getActivity()));
                leaderboardTabItem.setTypeface(tFHelveticaBold);
                leaderboardTabItem.setBackground(GeneralUtil.getDrawable(R.drawable.challenge_tab_active, getActivity()));
                aboutTabItem.setTextColor(GeneralUtil.getColor(R.color.vo2max_info_title, getActivity()));
                aboutTabItem.setTypeface(tFHelveticaLight);
                aboutTabItem.setBackgroundColor(GeneralUtil.getColor(R.color.profile_about_faq_box_bg, getActivity()));
                ViewLeaderboardFragment viewLeaderboardFragment = new ViewLeaderboardFragment();
                Bundle bundle = new Bundle();
                // Passes the argument challenge, not paramChallenge, so the leaderboard always
                // receives the root challenge.
                bundle.putParcelable("FULL_CHALLENGE", challenge);
                replaceChildFragment(R.id.viewGroupChild, viewLeaderboardFragment, ViewLeaderboardFragment.TAG_LOG, bundle);
            }
        });
        aboutTabItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backgroundViewAbout.setBackground(null);
                selectedViewLeaderboard.setBackground(null);
                GeneralUtil.setBackgroundColor(getActivity(), R.color.profile_about_faq_box_bg, backgroundViewLeaderboard);
                selectedViewAbout.setBackground(GeneralUtil.getDrawable(R.drawable.challenge_tab_active, getActivity()));
                leaderboardTabItem.setTextColor(GeneralUtil.getColor(R.color.vo2max_info_title, getActivity()));
                leaderboardTabItem.setTypeface(tFHelveticaLight);
                leaderboardTabItem.setBackgroundColor(GeneralUtil.getColor(R.color.profile_about_faq_box_bg, getActivity()));
                aboutTabItem.setTextColor(GeneralUtil.getColor(R.color.challenges_divider, getActivity()));
                aboutTabItem.setTypeface(tFHelveticaBold);
                aboutTabItem.setBackground(GeneralUtil.getDrawable(R.drawable.challenge_tab_active, getActivity()));
                ViewAboutFragment viewAboutFragment = new ViewAboutFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("FULL_CHALLENGE", challenge);
                // individualChallengeProgress stays null until a refresh finds the user's
                // progress, so the About tab may receive null.
                bundle.putParcelable("INDIVIDUAL_CHALLENGE_PROGRESS", individualChallengeProgress);
                replaceChildFragment(R.id.viewGroupChild, viewAboutFragment, ViewAboutFragment.TAG_LOG, bundle);
            }
        });
        // Opens the trophy popup over the content frame with an empty bundle, so the popup gets no
        // challenge data from this page.
        viewGroupTrophyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogPopUpChallengeTrophy popUpChallengeTrophy = new DialogPopUpChallengeTrophy();
                Bundle bundle = new Bundle();
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, popUpChallengeTrophy, "BGM_INFO_PAGE_FRAGMENT", false, bundle);
            }
        });
    }

    public void renderView() {
        // With no argument challenge nothing is fetched and no callbacks arrive. The result of
        // setOnGoingChallenge becomes the challenge that the fetch and later refreshes use.
        if (challenge != null) {
            paramChallenge = challengeProgressController.setOnGoingChallenge(challenge);
            // The fetch runs on the background task below. Drawing happens only when the
            // controller calls back.
            new refreshPage().execute(true);
        }
    }


    /**
     * Rebuilds the list and the shared fields, then draws. The parameter is the refreshed
     * challenge; it shadows the field this.challenge, which is the argument challenge.
     */
    private void setInitialView(final Challenge challenge) {
        // The list is rebuilt from scratch on every refresh, so stages from an earlier pass do not
        // linger.
        challengeList.clear();
        challengeList.add(this.challenge);
        // The Individual record and its progress are re-read from the cached user's ID each time.
        // When individual is null, individualChallengeProgress keeps the value from an earlier
        // refresh.
        individual = challengeProgressController.getIndividual(IxsanexCache.getInstance().getIxsanexUser().getUserID());
        if (individual != null) {
            this.individualChallengeProgress = challengeProgressController.getIndividualChallengeProgress(this.challenge.getChallengeID(), individual.getIndividualID());
        }
        // Only a CAMPAIGN_CHALLENGE adds stages, giving the list [argument challenge, stage 1,
        // stage 2, ...].
        if (this.challenge.getChallengeType() == ChallengeType.CAMPAIGN_CHALLENGE) {
            cmpChallengeList = this.challenge.getCmpChallengeList();
            challengeList.addAll(cmpChallengeList);
        }
        // Swaps in the refreshed challenge at the first entry with its ID. For example, [A(10),
        // B(11), C(12)] with a refreshed challenge of ID 11 becomes [A, refreshed, C]. An ID not
        // in the list leaves it unchanged.
        for (int i = 0; i < challengeList.size(); i++) {
            if (challengeList.get(i).getChallengeID().intValue() == challenge.getChallengeID().intValue()) {
                challengeList.set(i, challenge);
                break;
            }
        }
        // Team challenges look up the team's progress through the team ID on the user's individual
        // progress. Without that progress, the team progress is left null.
        if (this.challenge.getParticipantType() == ParticipantType.INDIVIDUAL) {
            // The overload is chosen at compile time from the declared type of the third argument.
            // this.challenge decides the participant type and feeds setTrophy, while the refreshed
            // challenge decides which status branch draws.
            refreshChallengeProgress(challengeList, this.challenge, individualChallengeProgress, challenge);
        } else {
            teamChallengeProgress = individualChallengeProgress == null ? null : challengeProgressController.getTeamChallengeProgress(this.challenge.getChallengeID(), individualChallengeProgress.getTeamID());
            refreshChallengeProgress(challengeList, this.challenge, teamChallengeProgress, challenge);
        }
        // The banner comes from the refreshed challenge. The tab styling below marks the
        // leaderboard as selected, matching the leaderboard fragment that refreshItems loads next.
        challengeBanner.setBackground(GeneralUtil.getDrawable(ChallengeDataHelperKt.getChallengeImage(challenge), getContext()));
        backgroundViewLeaderboard.setBackground(null);
        selectedViewAbout.setBackground(null);
        GeneralUtil.setBackgroundColor(getActivity(), R.color.profile_about_faq_box_bg, backgroundViewAbout);
        selectedViewLeaderboard.setBackground(GeneralUtil.getDrawable(R.drawable.challenge_tab_active, getActivity()));
        leaderboardTabItem.setTextColor(GeneralUtil.getColor(R.color.challenges_divider, getActivity()));
        leaderboardTabItem.setTypeface(tFHelveticaBold);
        leaderboardTabItem.setBackground(GeneralUtil.getDrawable(R.drawable.challenge_tab_active, getActivity()));
        aboutTabItem.setTextColor(GeneralUtil.getColor(R.color.vo2max_info_title, getActivity()));
        aboutTabItem.setTypeface(tFHelveticaLight);
        aboutTabItem.setBackgroundColor(GeneralUtil.getColor(R.color.profile_about_faq_box_bg, getActivity()));
    }

    /**
     * Full redraw entry point, reached from the controller callbacks through runOnUiThread.
     */
    private void refreshItems() {
        // The callbacks check getActivity() off the main thread; the user may leave before this runs.
        if (getActivity() == null) {
            return;
        }
        // The ID of the challenge last shown is used to re-read it from the controller. The result
        // replaces paramChallenge and becomes the challenge whose status is drawn.
        int currentChallengeID = paramChallenge.getChallengeID();
        paramChallenge = challengeProgressController.updateChallenge(currentChallengeID);
        setInitialView(paramChallenge);
        // The leaderboard child is recreated on every refresh, so a page showing the About tab
        // switches back to the leaderboard.
        ViewLeaderboardFragment viewLeaderboardFragment = new ViewLeaderboardFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("FULL_CHALLENGE", challenge);
        replaceChildFragment(R.id.viewGroupChild, viewLeaderboardFragment, ViewLeaderboardFragment.TAG_LOG, bundle);
    }

    /**
     * challenge is the argument (root) challenge and only feeds setTrophy. lastChallenge is the
     * refreshed challenge whose status picks the branch, and individualChallengeProgress is used
     * only for the completed time-zone row. A status outside the four handled leaves visibility
     * untouched and only redraws the trophies.
     */
    private void refreshChallengeProgress(List<Challenge> challengeList, Challenge challenge, IndividualChallengeProgress individualChallengeProgress, Challenge lastChallenge) {
        if (lastChallenge.getChallengeStatus() == ChallengeStatus.SCHEDULED) {
            // Scheduled: only the start countdown is shown; the progress, status, label and
            // time-zone blocks are hidden.
            startChallenge.setVisibility(View.VISIBLE);
            lblChallenge.setVisibility(View.GONE);
            challengeProgressContainer.setVisibility(View.GONE);
            challengeStatusContainer.setVisibility(View.GONE);
            viewGroupChallengeTimeZone.setVisibility(View.GONE);
            setChallengeInfo(lastChallenge);
        } else if (lastChallenge.getChallengeStatus() == ChallengeStatus.IN_PROGRESS) {
            lblChallenge.setVisibility(View.GONE);
            viewGroupChallengeTimeZone.setVisibility(View.GONE);
            // Individual progress in this method is looked up through the field individual. Without
            // an individual record, the progress is left null.
            onGoingChallenge = challengeProgressController.getChallengeOnGoing(lastChallenge.getChallengeID());
            onGoingIndividualChallengeProgress = individual == null ? null : challengeProgressController.getIndividualChallengeProgress(lastChallenge.getChallengeID(), individual.getIndividualID());
            // Challenges with a progress bar show the bar block and hide the rank block; all
            // others show the rank block and hide the bar block.
            if (ChallengeDataHelperKt.getHasProgressBar(lastChallenge)) {
                challengeStatusContainer.setVisibility(View.GONE);
                setInProgressProgressBar(lastChallenge, onGoingIndividualChallengeProgress);
            } else {
                challengeProgressContainer.setVisibility(View.GONE);
                setInProgressHitTarget(lastChallenge, onGoingIndividualChallengeProgress);
            }
            setChallengeInfo(lastChallenge);
            setInProgressDaysLeft(lastChallenge);
        } else if (lastChallenge.getChallengeStatus() == ChallengeStatus.COMPLETED) {
            // Completed: shows the final result text and, when the challenge has a final
            // leaderboard time, the time-zone row.
            lblChallenge.setVisibility(View.VISIBLE);
            challengeStatusContainer.setVisibility(View.GONE);
            challengeProgressContainer.setVisibility(View.GONE);
            currentProgress.setVisibility(View.VISIBLE);
            challengeStatus.setText(getString(R.string.lbl_completed));
            this.lastChallenge = lastChallenge;
            lastIndividualChallengeProgress = individual == null ? null : challengeProgressController.getIndividualChallengeProgress(this.lastChallenge.getChallengeID(), individual.getIndividualID());
            setChallengeInfo(this.lastChallenge);
            setCompletedRank(this.lastChallenge, lastIndividualChallengeProgress);
            // A null final leaderboard time hides the row instead of formatting an absent date.
            if (lastChallenge.getFinalLeaderboardAt() == null) {
                viewGroupChallengeTimeZone.setVisibility(View.GONE);
            } else {
                viewGroupChallengeTimeZone.setVisibility(View.VISIBLE);
                setIndividualChallengeTimeZone(lastChallenge, individualChallengeProgress);
            }
        } else if (lastChallenge.getChallengeStatus() == ChallengeStatus.TERMINATED) {
            lblChallenge.setVisibility(View.VISIBLE);
            terminateDate.setVisibility(View.VISIBLE);
            // The Chinese locale parses only the date part with yyyy-MM-dd and rebuilds it with
            // the localized year and day suffixes. Other locales parse the full timestamp and show
            // it as dd MMM yyyy. The result is then inserted into the terminate_date resource and
            // rendered as HTML.
            String terminateAt = GeneralUtil.isChineseLocale() ?
                    GeneralUtil.convertDateFormat(lastChallenge.getTerminateAt(), "yyyy-MM-dd",
                            "yyyy" + getActivity().getString(R.string.year) + "MMMdd" + getActivity().getString(R.string.day), Locale.CHINESE) :
                    GeneralUtil.convertDateFormat(lastChallenge.getTerminateAt(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy");
            String terminateDateTine = MessageFormat.format(getActivity().getString(R.string.terminate_date), terminateAt);
            terminateDate.setText(GeneralUtil.fromHtml(terminateDateTine));
            challengeProgressContainer.setVisibility(View.GONE);
            challengeStatusContainer.setVisibility(View.GONE);
            viewGroupChallengeTimeZone.setVisibility(View.GONE);
            challengeStatus.setText(getString(R.string.lbl_terminated));
            // The terminated view prefers the controller's ongoing challenge for the list's first
            // entry and falls back to the refreshed challenge when the controller returns null.
            terminateChallenge = challengeProgressController.getChallengeOnGoing(challengeList.get(0).getChallengeID());
            if (terminateChallenge == null) {
                terminateChallenge = lastChallenge;
            }
            onGoingIndividualChallengeProgress = individual == null ? null : challengeProgressController.getIndividualChallengeProgress(this.terminateChallenge.getChallengeID(), individual.getIndividualID());
            setChallengeInfo(terminateChallenge);
            setInProgressDaysLeft(terminateChallenge);
        }
        setTrophy(challenge);
    }

    /**
     * Team variant with the same status dispatch as the individual overload. Progress and rank
     * come from the team record, which is resolved per challenge through the user's individual
     * progress. The teamChallengeProgress argument is used only for the completed time-zone row.
     */
    private void refreshChallengeProgress(List<Challenge> challengeList, Challenge challenge, TeamChallengeProgress teamChallengeProgress, Challenge lastChallenge) {
        if (lastChallenge.getChallengeStatus() == ChallengeStatus.SCHEDULED) {
            // Scheduled hides only the two progress containers here; the label and the time-zone
            // row keep their current visibility.
            startChallenge.setVisibility(View.VISIBLE);
            challengeProgressContainer.setVisibility(View.GONE);
            challengeStatusContainer.setVisibility(View.GONE);
            setChallengeInfo(lastChallenge);
        } else if (lastChallenge.getChallengeStatus() == ChallengeStatus.IN_PROGRESS) {
            viewGroupChallengeTimeZone.setVisibility(View.GONE);
            onGoingChallenge = challengeProgressController.getChallengeOnGoing(lastChallenge.getChallengeID());
            onGoingIndividualChallengeProgress = individual == null ? null : challengeProgressController.getIndividualChallengeProgress(lastChallenge.getChallengeID(), individual.getIndividualID());
            // The team is resolved from the user's individual progress in this challenge. Without
            // that progress, the team progress is left null.
            onGoingTeamChallengeProgress = onGoingIndividualChallengeProgress == null ? null : challengeProgressController.getTeamChallengeProgress(lastChallenge.getChallengeID(), onGoingIndividualChallengeProgress.getTeamID());
            if (ChallengeDataHelperKt.getHasProgressBar(lastChallenge)) {
                challengeStatusContainer.setVisibility(View.GONE);
                setInProgressProgressBar(lastChallenge, onGoingTeamChallengeProgress);
            } else {
                challengeProgressContainer.setVisibility(View.GONE);
                setInProgressHitTarget(lastChallenge, onGoingTeamChallengeProgress);
            }
            setChallengeInfo(lastChallenge);
            setInProgressDaysLeft(lastChallenge);
        } else if (lastChallenge.getChallengeStatus() == ChallengeStatus.COMPLETED) {
            lblChallenge.setVisibility(View.VISIBLE);
            this.lastChallenge = lastChallenge;
            lastIndividualChallengeProgress = individual == null ? null : challengeProgressController.getIndividualChallengeProgress(this.lastChallenge.getChallengeID(), individual.getIndividualID());
            lastTeamChallengeProgress = lastIndividualChallengeProgress == null ? null : challengeProgressController.getTeamChallengeProgress(this.lastChallenge.getChallengeID(), lastIndividualChallengeProgress.getTeamID());
            challengeStatusContainer.setVisibility(View.GONE);
            challengeProgressContainer.setVisibility(View.GONE);
            currentProgress.setVisibility(View.VISIBLE);
            setChallengeInfo(this.lastChallenge);
            setCompletedRank(this.lastChallenge, lastTeamChallengeProgress);
            if (lastChallenge.getFinalLeaderboardAt() == null) {
                viewGroupChallengeTimeZone.setVisibility(View.GONE);
            } else {
                viewGroupChallengeTimeZone.setVisibility(View.VISIBLE);
                setTeamChallengeTimeZone(lastChallenge, teamChallengeProgress);
            }
        } else if (lastChallenge.getChallengeStatus() == ChallengeStatus.TERMINATED) {
            lblChallenge.setVisibility(View.VISIBLE);
            terminateDate.setVisibility(View.VISIBLE);
            // Same locale-dependent formatting as the individual overload: Chinese builds the date
            // with localized suffixes, and other locales show dd MMM yyyy from the full timestamp.
            String terminateAt = GeneralUtil.isChineseLocale() ?
                    GeneralUtil.convertDateFormat(lastChallenge.getTerminateAt(), "yyyy-MM-dd",
                            "yyyy" + getActivity().getString(R.string.year) + "MMMdd" + getActivity().getString(R.string.day), Locale.CHINESE) :
                    GeneralUtil.convertDateFormat(lastChallenge.getTerminateAt(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy");
            String terminateDateTine = MessageFormat.format(getActivity().getString(R.string.terminate_date), terminateAt);
            terminateDate.setText(GeneralUtil.fromHtml(terminateDateTine));
            challengeProgressContainer.setVisibility(View.GONE);
            challengeStatusContainer.setVisibility(View.GONE);
            challengeStatus.setText(getString(R.string.lbl_terminated));
            // As in the individual overload, the controller's challenge for the first list entry
            // is used, with the refreshed challenge as the fallback when it returns null.
            terminateChallenge = challengeProgressController.getChallengeOnGoing(challengeList.get(0).getChallengeID());
            if (terminateChallenge == null) {
                terminateChallenge = lastChallenge;
            }
            onGoingIndividualChallengeProgress = individual == null ? null : challengeProgressController.getIndividualChallengeProgress(terminateChallenge.getChallengeID(), individual.getIndividualID());
            onGoingTeamChallengeProgress = onGoingIndividualChallengeProgress == null ? null : challengeProgressController.getTeamChallengeProgress(terminateChallenge.getChallengeID(), onGoingIndividualChallengeProgress.getTeamID());
            setChallengeInfo(terminateChallenge);
            setInProgressDaysLeft(terminateChallenge);
        }
        setTrophy(challenge);
    }

    /**
     * For a plain CHALLENGE the date range covers this challenge alone and the stage line is
     * hidden. For any other type the range spans the whole challengeList and the stage line is
     * filled in.
     */
    private void setChallengeInfo(Challenge challenge) {
        challengeName.setText(challenge.getTitle());
        setActivityGoalLabel(challenge.getActivityType(), challenge);
        String challengePeriodDateText = null;
        if (challenge.getChallengeType() == ChallengeType.CHALLENGE) {
            challengePeriodDateText = ChallengeDataHelperKt.createDateRange(challenge, getActivity());
            challengeStartTime.setVisibility(View.GONE);
        } else {
            challengePeriodDateText = ChallengeDataHelperKt.createDateRange(challengeList);
            setCurrentCampaign(challengeList, challenge);
        }
        // The start date is reduced to yyyy-MM-dd before it goes to the countdown lookup in
        // setScheduledLabel.
        String start_date = GeneralUtil.convertDateFormat(challenge.getStartDate(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
        challengePeriodDate.setText(challengePeriodDateText);
        // Called for every status, so it also hides the countdown when the challenge is not
        // scheduled.
        setScheduledLabel(challenge.getChallengeStatus(), start_date);
    }

    private void setActivityGoalLabel(ActivityType activityType, Challenge challenge) {
        // The goal text is built by ChallengeDataHelperKt from the challenge and the activity's
        // resources.
        String goal = ChallengeDataHelperKt.getChallengeDescription(challenge, getActivity());
        activityGoal.setText(goal);
    }

    /**
     * Adds a trophy icon for each challenge in the list
     */
    private void setTrophy(Challenge lastChallenge) {

        // One LayoutParams instance is shared by every icon: 5 dp margins left and right and no
        // vertical margin. For example, at display density 2.0 each side margin is 10 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int top = 0, bottom = 0, right = 5, left = 5;
        top = convertDpToPx(top);
        bottom = convertDpToPx(bottom);
        right = convertDpToPx(right);
        left = convertDpToPx(left);
        layoutParams.setMargins(left, top, right, bottom);

        // One trophy is added per entry in challengeList, in list order, in place of those of an
        // earlier refresh. Without individual progress, each trophy is chosen with value 0 and
        // rank 0.
        viewGroupTrophyIcon.removeAllViews();
        if (individualChallengeProgress != null) {
            int individualId = individualChallengeProgress.getIndividualID();
            // The participant type of the argument challenge decides whether every entry's trophy
            // uses individual or team values.
            if (lastChallenge.getParticipantType() == ParticipantType.INDIVIDUAL) {
                for (int i = 0; i < challengeList.size(); i++) {
                    // A challenge with no progress record in the controller gets value 0 and
                    // rank 0.
                    IndividualChallengeProgress challengeProgress = challengeProgressController.getIndividualChallengeProgress(challengeList.get(i).getChallengeID(), individualId);
                    trophy_challenge_icon = new ImageView(getContext());
                    trophy_challenge_icon.setLayoutParams(layoutParams);
                    trophy_challenge_icon.setBackgroundResource(ChallengeDataHelperKt.getTrophyIcon(challengeList.get(i), challengeProgress == null ? 0f : challengeProgress.getValue(), challengeProgress == null ? 0 : challengeProgress.getIndividualRank()));
                    viewGroupTrophyIcon.addView(trophy_challenge_icon);
                }
            } else {
                for (int i = 0; i < challengeList.size(); i++) {
                    // Team IDs are resolved per challenge, because the user may be on a different
                    // team in each campaign stage. A stage with no progress record of the user
                    // gets value 0 and rank 0.
                    IndividualChallengeProgress stageProgress = challengeProgressController.getIndividualChallengeProgress(challengeList.get(i).getChallengeID(), individualId);
                    TeamChallengeProgress teamProgress = stageProgress == null ? null : challengeProgressController.getTeamChallengeProgress(challengeList.get(i).getChallengeID(), stageProgress.getTeamID());
                    trophy_challenge_icon = new ImageView(getContext());
                    trophy_challenge_icon.setLayoutParams(layoutParams);
                    trophy_challenge_icon.setBackgroundResource(ChallengeDataHelperKt.getTrophyIcon(challengeList.get(i), teamProgress == null ? 0f : teamProgress.getValue(), teamProgress == null ? 0 : teamProgress.getRank()));
                    viewGroupTrophyIcon.addView(trophy_challenge_icon);
                }
            }
        } else {
            for (int i = 0; i < challengeList.size(); i++) {
                trophy_challenge_icon = new ImageView(getContext());
                trophy_challenge_icon.setLayoutParams(layoutParams);
                trophy_challenge_icon.setBackgroundResource(ChallengeDataHelperKt.getTrophyIcon(challengeList.get(i), 0f, 0));
                viewGroupTrophyIcon.addView(trophy_challenge_icon);
            }
        }

    }

    /**
     * applyDimension scales dp by the display density, and the cast truncates. For example, 5 dp
     * at density 1.5 is 7.5, stored as 7. It reads resources through getActivity, so the fragment
     * must be attached.
     */
    private int convertDpToPx(int mSize) {
        Resources r = getActivity().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mSize, r.getDisplayMetrics());
    }

    private void setScheduledLabel(ChallengeStatus challengeStatus, String start_date) {
        if (challengeStatus == ChallengeStatus.SCHEDULED) {
            // A count of 1 or less, including 0 or a negative value, uses the singular string. For
            // example, 3 gives the lbl_starting_in_days text with 3.
            daysBetween = challengeProgressController.getDateDiffFromStart(start_date);
            String startChallengeText = "";
            if (daysBetween <= 1) {
                startChallengeText = MessageFormat.format(getActivity().getString(R.string.lbl_starting_in_day), daysBetween);
            } else {
                startChallengeText = MessageFormat.format(getActivity().getString(R.string.lbl_starting_in_days), daysBetween);
            }
            // The formatted string is parsed as HTML, so markup in the resource is rendered.
            startChallenge.setText(GeneralUtil.fromHtml(startChallengeText));
        } else {
            startChallenge.setVisibility(View.GONE);
        }
    }

    /**
     * Rank text for challenges without a progress bar. The float value is rounded half up, so 12.5
     * becomes 13 and 12.4 becomes 12. With null progress the rank view keeps its previous text.
     */
    private void setInProgressHitTarget(Challenge challenge, IndividualChallengeProgress individualChallengeProgress) {
        if (individualChallengeProgress != null) {
            int rank = individualChallengeProgress.getIndividualRank();
            float value = individualChallengeProgress.getValue();
            int newValue = Math.round(value);
            challengeStatusItemRank.setText(GeneralUtil.fromHtml(ChallengeDataHelperKt.getRanking(challenge, rank, newValue, getActivity())));
        }
    }

    /**
     * Team version that reads the team's rank and value and rounds them the same way.
     */
    private void setInProgressHitTarget(Challenge challenge, TeamChallengeProgress teamChallengeProgress) {
        if (teamChallengeProgress != null) {
            int rank = teamChallengeProgress.getRank();
            float value = teamChallengeProgress.getValue();
            int newValue = Math.round(value);
            challengeStatusItemRank.setText(GeneralUtil.fromHtml(ChallengeDataHelperKt.getRanking(challenge, rank, newValue, getActivity())));
        }
    }

    private void setInProgressProgressBar(Challenge challenge, IndividualChallengeProgress individualChallengeProgress) {
        String challengeProgressBarText = "";
        if (individualChallengeProgress != null) {
            // Goal and current value are both rounded to whole hits. The remaining count from
            // calculateProgressBar picks the label: 0 or less means target achieved, 1 means last
            // hit, and anything else is formatted, so 4 gives total_hits_left with 4.
            int goalProgress = Math.round(challenge.getNumberOfTimes());
            // This local shadows the currentProgress TextView field inside this method and the
            // runnables below.
            int currentProgress = Math.round(individualChallengeProgress.getValue());
            int newGoalProgress = goalProgress;
            int difGoal = challengeProgressController.calculateProgressBar(goalProgress, currentProgress);
            if (difGoal <= 0) {
                challengeProgressItemRank.setText(R.string.target_achieved);
            } else if (difGoal == 1) {
                challengeProgressItemRank.setText(R.string.last_hit_left);
            } else {
                challengeProgressBarText = MessageFormat.format(getActivity().getString(R.string.total_hits_left), difGoal);
                challengeProgressItemRank.setText(GeneralUtil.fromHtml(challengeProgressBarText));
            }
            // Posted to the view's queue so it runs on a later main-thread pass, after layout has
            // had a chance to measure the background bar that animateViewProgressBar reads. The
            // activity check covers a fragment detached before the post runs.
            mViewBgProgressBar.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mViewBgProgressBar.setVisibility(View.VISIBLE);
                            mViewProgressBar.setVisibility(View.VISIBLE);
                            // The drawable is looked up by name at runtime rather than through
                            // R.drawable.
                            mViewProgressBar.setBackgroundResource(getActivity().getResources().getIdentifier("progress_challenge_shape", "drawable", getActivity().getPackageName()));
                            animateViewProgressBar(mViewBgProgressBar, mViewProgressBar, currentProgress, newGoalProgress);
                            mViewProgressBar.invalidate();
                        }
                    });

                }
            });
        } else {
            // Without progress both bars are hidden, while the rank text beside them keeps its
            // previous value.
            mViewBgProgressBar.setVisibility(View.GONE);
            mViewProgressBar.setVisibility(View.GONE);
        }
    }

    private void setInProgressProgressBar(Challenge challenge, TeamChallengeProgress teamChallengeProgress) {
        String challengeProgressBarText = "";
        if (teamChallengeProgress != null) {
            // Team version with the same rounding, labels and deferred bar animation, driven by
            // the team's value.
            int goalProgress = Math.round(challenge.getNumberOfTimes());
            int currentProgress = Math.round(teamChallengeProgress.getValue());
            int newGoalProgress = goalProgress;
            int difGoal = challengeProgressController.calculateProgressBar(goalProgress, currentProgress);
            if (difGoal <= 0) {
                challengeProgressItemRank.setText(R.string.target_achieved);
            } else if (difGoal == 1) {
                challengeProgressItemRank.setText(R.string.last_hit_left);
            } else {
                challengeProgressBarText = MessageFormat.format(getActivity().getString(R.string.total_hits_left), difGoal);
                challengeProgressItemRank.setText(GeneralUtil.fromHtml(challengeProgressBarText));
            }
            mViewBgProgressBar.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mViewBgProgressBar.setVisibility(View.VISIBLE);
                            mViewProgressBar.setVisibility(View.VISIBLE);
                            mViewProgressBar.setBackgroundResource(getActivity().getResources().getIdentifier("progress_challenge_shape", "drawable", getActivity().getPackageName()));
                            animateViewProgressBar(mViewBgProgressBar, mViewProgressBar, currentProgress, newGoalProgress);
                            mViewProgressBar.invalidate();
                        }
                    });

                }
            });
        } else {
            mViewBgProgressBar.setVisibility(View.GONE);
            mViewProgressBar.setVisibility(View.GONE);
        }
    }

    private void setInProgressDaysLeft(Challenge challenge) {
        String daysLeft;
        // The same days-left text goes to both blocks, because either of them may be the visible
        // one.
        daysLeft = ChallengeDataHelperKt.getDaysLeft(challenge, getActivity());
        challengeProgressItemDays.setText(GeneralUtil.fromHtml(daysLeft));
        challengeStatusItemDays.setText(GeneralUtil.fromHtml(daysLeft));
        // Only text equal to the lbl_last_day resource, ignoring case, switches the colour. Any
        // other value leaves the colour as it was.
        if (daysLeft.equalsIgnoreCase(getActivity().getString(R.string.lbl_last_day))) {
            challengeProgressItemDays.setTextColor(GeneralUtil.getColor(R.color.challenge_last_day, getActivity()));
            challengeStatusItemDays.setTextColor(GeneralUtil.getColor(R.color.challenge_last_day, getActivity()));
        }
    }

    private void setCurrentCampaign(List<Challenge> campaignChallengeList, Challenge challenge) {
        String challengeRangeDateInfo = "";
        int currentCampaign = 0;
        int totalCampaign = 0;
        // The stage position comes from the controller for this challenge's ID in the passed list.
        // The total is challengeList's size, which counts the root challenge too, so a campaign
        // with three stages gives a total of 4.
        currentCampaign = challengeProgressController.getOnGoingChallengePosition(campaignChallengeList, challenge.getChallengeID());
        totalCampaign = challengeList.size();
        // The Chinese locale parses only the date part and adds localized year and day suffixes.
        // Otherwise the full timestamp is shown as dd MMM yyyy with English month names, whatever
        // the device locale.
        if (GeneralUtil.isChineseLocale()) {
            challengeRangeDateInfo = MessageFormat.format(getActivity().getString(R.string.lbl_challenge_start_from), currentCampaign, totalCampaign, (GeneralUtil.convertDateFormat(challenge.getEndDate(), "yyyy-MM-dd", "yyyy" + getActivity().getString(R.string.year) + "MMMdd" + getActivity().getString(R.string.day), Locale.CHINESE)));
        } else {
            challengeRangeDateInfo = MessageFormat.format(getActivity().getString(R.string.lbl_challenge_start_from), currentCampaign, totalCampaign, (GeneralUtil.convertDateFormat(challenge.getEndDate(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", Locale.ENGLISH)));
        }
        challengeStartTime.setText(GeneralUtil.fromHtml(challengeRangeDateInfo));
    }

    private void setCompletedRank(Challenge challenge, IndividualChallengeProgress individualChallengeProgress) {
        // Null progress leaves the result text unchanged.
        if (individualChallengeProgress == null) {
            return;
        }
        double totalTimes = individualChallengeProgress.getValue();
        String unit = "";
        // For the four multiple-times activity types the value is a count of hits. A count of 1 or
        // less uses the singular string, and the medium font marks reaching the goal. For example,
        // value 3 with numberOfTimes 5 gives the plural total_times text with 3 in the light font.
        if (challenge.getActivityType() == ActivityType.HitStepsTargetMultipleTimes ||
                challenge.getActivityType() == ActivityType.HitAverageDailyStepsMultipleTimes ||
                challenge.getActivityType() == ActivityType.HitAverageDailyIntensityMultipleTimes ||
                challenge.getActivityType() == ActivityType.HitIntensityTargetMultipleTimes) {
            unit = totalTimes <= 1 ? MessageFormat.format(getActivity().getString(R.string.total_times_one), GeneralUtil.getFormatedNumber(totalTimes)) :
                    MessageFormat.format(getActivity().getString(R.string.total_times), GeneralUtil.getFormatedNumber(totalTimes));
            if (totalTimes >= challenge.getNumberOfTimes()) {
                currentProgress.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_neue_medium"));
            } else {
                currentProgress.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light"));
            }
            currentProgress.setText(GeneralUtil.fromHtml(unit));
        } else {
            // Other types show rank, formatted value and a unit label. Only
            // HighestAverageDailySteps uses the average wording, and only rank 1 gets the medium
            // font.
            String dataTypeUnit = ChallengeDataHelperKt.getDataTypeLabelMVPA(challenge, getActivity(), (float) totalTimes);
            if (challenge.getActivityType() == ActivityType.HighestAverageDailySteps) {
                unit = MessageFormat.format(getActivity().getString(R.string.lbl_highest_average), individualChallengeProgress.getIndividualRank(), GeneralUtil.getFormatedNumber(totalTimes), dataTypeUnit);
            } else {
                unit = MessageFormat.format(getActivity().getString(R.string.lbl_highest_total), individualChallengeProgress.getIndividualRank(), GeneralUtil.getFormatedNumber(totalTimes), dataTypeUnit);
            }
            if (individualChallengeProgress.getIndividualRank() == 1) {
                currentProgress.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_neue_medium"));
            } else {
                currentProgress.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light"));
            }
            currentProgress.setText(GeneralUtil.fromHtml(unit));
        }
    }

    /**
     * Team result with the same count branch. For ranked types the unit comes from the challenge
     * data type, and any type other than steps, distance, active time or calories is labelled as
     * intensity. The average wording is always used, with the team's rank.
     */
    private void setCompletedRank(Challenge challenge, TeamChallengeProgress teamChallengeProgress) {
        if (teamChallengeProgress == null) {
            return;
        }
        double totalTimes = teamChallengeProgress.getValue();
        String unit = "";
        if (challenge.getActivityType() == ActivityType.HitStepsTargetMultipleTimes ||
                challenge.getActivityType() == ActivityType.HitAverageDailyStepsMultipleTimes ||
                challenge.getActivityType() == ActivityType.HitAverageDailyIntensityMultipleTimes ||
                challenge.getActivityType() == ActivityType.HitIntensityTargetMultipleTimes) {
            unit = totalTimes <= 1 ? MessageFormat.format(getActivity().getString(R.string.total_times_one), GeneralUtil.getFormatedNumber(totalTimes)) :
                    MessageFormat.format(getActivity().getString(R.string.total_times), GeneralUtil.getFormatedNumber(totalTimes));
            if (totalTimes >= challenge.getNumberOfTimes()) {
                currentProgress.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_neue_medium"));
            } else {
                currentProgress.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light"));
            }
            currentProgress.setText(GeneralUtil.fromHtml(unit));
        } else {
            String dataType = "";
            if (challenge.getChallengeDataType() == ChallengeDataType.STEPS) {
                dataType = getActivity().getString(R.string.steps);
            } else if (challenge.getChallengeDataType() == ChallengeDataType.DISTANCE) {
                dataType = getActivity().getString(R.string.type_distance);
            } else if (challenge.getChallengeDataType() == ChallengeDataType.ACTIVE_TIME) {
                dataType = getActivity().getString(R.string.type_active_minutes);
            } else if (challenge.getChallengeDataType() == ChallengeDataType.CALORIES) {
                dataType = getActivity().getString(R.string.type_calories);
            } else {
                dataType = getActivity().getString(R.string.type_intensity);
            }
            unit = MessageFormat.format(getActivity().getString(R.string.lbl_highest_average), teamChallengeProgress.getRank(), GeneralUtil.getFormatedNumber(totalTimes), dataType);
            if (teamChallengeProgress.getRank() == 1) {
                currentProgress.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_neue_medium"));
            } else {
                currentProgress.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light"));
            }
            currentProgress.setText(GeneralUtil.fromHtml(unit));
        }
    }

    private void setIndividualChallengeTimeZone(Challenge challenge, IndividualChallengeProgress individualChallengeProgress) {
        // Time format 0 gives a 12-hour clock (hh:mm a) outside the Chinese locale and a date only
        // inside it. Any other value gives a 24-hour clock (HH:mm) whatever the locale.
        int userPreference = IxsanexCache.getInstance().getIxsanexUser().getTimeFormat();
        String timeZoneText = "";
        String finalLeaderboardAt = "";
        if (userPreference == 0) {
            if (GeneralUtil.isChineseLocale()) {
                finalLeaderboardAt = GeneralUtil.convertDateFormat(challenge.getFinalLeaderboardAt(), "yyyy-MM-dd", "yyyy" + getActivity().getString(R.string.year) + "MMMdd" + getActivity().getString(R.string.day), Locale.CHINESE);
            } else {
                finalLeaderboardAt = GeneralUtil.convertDateFormatLowerCase(challenge.getFinalLeaderboardAt(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy hh:mm a");
            }
        } else {
            finalLeaderboardAt = GeneralUtil.convertDateFormat(challenge.getFinalLeaderboardAt(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm");
        }
        // Multiple-time-zone challenges add a label that tells a single challenge from a campaign.
        // Each variant ends with the offset of the user's stored time zone, and
        // TimeZone.getTimeZone falls back to GMT for an unrecognised ID.
        if (challenge.getMultipleTimeZone()) {
            if (challenge.getChallengeType().equals(ChallengeType.CHALLENGE)) {
                timeZoneText = MessageFormat.format(getActivity().getString(R.string.challenge_time_zone), getActivity().getString(R.string.multiple_time_zone_challenge), finalLeaderboardAt, GeneralUtil.getCurrentTimezoneOffset(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone())));
            } else {
                timeZoneText = MessageFormat.format(getActivity().getString(R.string.challenge_time_zone), getActivity().getString(R.string.multiple_time_zone_campaign), finalLeaderboardAt, GeneralUtil.getCurrentTimezoneOffset(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone())));
            }
        } else {
            timeZoneText = MessageFormat.format(getActivity().getString(R.string.challenge_single_time_zone), finalLeaderboardAt, GeneralUtil.getCurrentTimezoneOffset(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone())));
        }
        challengeTimeZone.setText(timeZoneText);
    }

    /**
     * Team counterpart that builds the same text as setIndividualChallengeTimeZone from the
     * challenge and the cached user's time settings.
     */
    private void setTeamChallengeTimeZone(Challenge challenge, TeamChallengeProgress teamChallengeProgress) {
        int userPreference = IxsanexCache.getInstance().getIxsanexUser().getTimeFormat();
        String timeZoneText = "";
        String finalLeaderboardAt = "";
        if (userPreference == 0) {
            if (GeneralUtil.isChineseLocale()) {
                finalLeaderboardAt = GeneralUtil.convertDateFormat(challenge.getFinalLeaderboardAt(), "yyyy-MM-dd", "yyyy" + getActivity().getString(R.string.year) + "MMMdd" + getActivity().getString(R.string.day), Locale.CHINESE);
            } else {
                finalLeaderboardAt = GeneralUtil.convertDateFormatLowerCase(challenge.getFinalLeaderboardAt(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy hh:mm a");
            }
        } else {
            finalLeaderboardAt = GeneralUtil.convertDateFormat(challenge.getFinalLeaderboardAt(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm");
        }
        if (challenge.getMultipleTimeZone()) {
            if (challenge.getChallengeType().equals(ChallengeType.CHALLENGE)) {
                timeZoneText = MessageFormat.format(getActivity().getString(R.string.challenge_time_zone), getActivity().getString(R.string.multiple_time_zone_challenge), finalLeaderboardAt, GeneralUtil.getCurrentTimezoneOffset(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone())));
            } else {
                timeZoneText = MessageFormat.format(getActivity().getString(R.string.challenge_time_zone), getActivity().getString(R.string.multiple_time_zone_campaign), finalLeaderboardAt, GeneralUtil.getCurrentTimezoneOffset(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone())));
            }
        } else {
            timeZoneText = MessageFormat.format(getActivity().getString(R.string.challenge_single_time_zone), finalLeaderboardAt, GeneralUtil.getCurrentTimezoneOffset(TimeZone.getTimeZone(IxsanexCache.getInstance().getIxsanexUser().getTimeZone())));
        }
        challengeTimeZone.setText(timeZoneText);
    }

    private void animateViewProgressBar(final View viewBackground, final View viewProgress, int currentProgress, int goalProgress) {
        // The target width is computed by GeneralUtil from the background bar's measured width,
        // the current value and the goal. If the background has not yet been laid out, its width
        // reads as 0.
        int width = GeneralUtil.calculateViewProgressLength(viewBackground.getWidth(), currentProgress, goalProgress);

        ResizeWidthAnimation anim = new ResizeWidthAnimation(viewProgress, width);
        // The foreground bar resizes from its current width to the target over one second.
        anim.setDuration(1000);

        viewProgress.startAnimation(anim);
        viewProgress.requestLayout();
    }

    /**
     * Runs the server fetch off the main thread. onPreExecute shows the loader on the main thread.
     * The loader is hidden and the page drawn only by the controller callbacks in initController,
     * not by this task's result.
     */
    private class refreshPage extends AsyncTask<Boolean, Void, String> {
        @Override
        protected void onPreExecute() {
            showLoadingIndicatorActivity(getActivity());
        }

        @Override
        protected String doInBackground(Boolean... booleans) {
            // The controller is handed the current paramChallenge. Whatever it fetches comes back
            // through the callbacks overridden in initController.
            challengeProgressController.updateChallengeProgressFromServer(paramChallenge, getActivity());
            return "";
        }

        @Override
        protected void onPostExecute(final String success) {

        }
    }
}
