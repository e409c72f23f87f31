/*
 * Shows the About tab for one challenge, using the Challenge and IndividualChallengeProgress
 * passed as fragment arguments. onCreateView inflates the layout, reads the arguments, finds the
 * views, creates the controller and then renders, so each step finds the fields the step before it
 * filled. renderView fills every text once from the challenge. The organiser and the dates come
 * from ViewAboutController, and the goal and target come from the shared Kotlin helpers. The leave
 * button opens DialogPopUpLeaveChallenge in the home member frame, passing the challenge, its ID
 * and its participant count.
 */
package com.ixsanex.ixsanex.view.challenges.fragment;

import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.Organisation;
import ixsanex.app.base.model.enummodel.ChallengeStatus;
import ixsanex.app.base.model.enummodel.ChallengeType;
import ixsanex.app.base.model.enummodel.ParticipantStatus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.challenges.DialogPopUpLeaveChallenge;
import com.ixsanex.ixsanex.view.challenges.controller.ViewAboutController;
import com.ixsanex.ixsanex.view.challenges.shared.ChallengeDataHelperKt;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The "About" tab of a challenge's progress screen: organiser, start and end of the challenge (of
 * the whole campaign for a campaign), its goal and target, description, prize and grand draw. A
 * participant of a challenge that has not ended can leave it from here.
 */
public class ViewAboutFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = "ViewAboutFragment";
    /**
     * These public argument keys are read back by passingBundleData. A missing key leaves the
     * matching field null.
     */
    public static final String FULL_CHALLENGE = "FULL_CHALLENGE";
    public static final String INDIVIDUAL_CHALLENGE_PROGRESS = "INDIVIDUAL_CHALLENGE_PROGRESS";
    /**
     * Tag under which the leave confirmation fragment is added.
     */
    private static final String LEAVE_CHALLENGE_TAG = "LEAVE_CHALLENGE_FRAGMENT";

    /**
     * Created in onCreateView just before renderView, its only user here. It supplies the
     * organisation and the start and end days.
     */
    private ViewAboutController viewAboutController;
    /**
     * Both stay null without arguments. A null challenge makes renderView hide the leave button
     * and fill nothing else; a null progress only hides the leave button.
     */
    private Challenge challenge;
    private IndividualChallengeProgress individualChallengeProgress;

    // View
    private View mView;
    private TextView organiser;
    private TextView startDate;
    private TextView endDate;
    private TextView activityGoal;
    private TextView activityTarget;
    private TextView description;
    private TextView prize;
    private ViewGroup viewGroupGrandDraw;
    private TextView grandDraw;
    private TextView leaveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is nowhere to show the fragment, so nothing is inflated and no
        // view fields or listeners are set.
        if (container == null) {
            return null;
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.view_about_fragment, container, false);

        // The arguments must be read before renderView, and the views must be found before both
        // renderView and setListeners, which use those fields.
        passingBundleData();
        initView(mView);
        viewAboutController = new ViewAboutController();
        renderView();
        setListeners();

        return mView;
    }

    private void passingBundleData() {
        if (getArguments() != null) {
            challenge = getArguments().getParcelable(FULL_CHALLENGE);
            individualChallengeProgress = getArguments().getParcelable(INDIVIDUAL_CHALLENGE_PROGRESS);
        }
    }

    private void initView(View view) {
        organiser = view.findViewById(R.id.about_organiser);
        startDate = view.findViewById(R.id.about_start_date);
        endDate = view.findViewById(R.id.about_end_date);
        activityGoal = view.findViewById(R.id.about_activity_goal);
        activityTarget = view.findViewById(R.id.about_activity_target);
        description = view.findViewById(R.id.about_description);
        prize = view.findViewById(R.id.about_prize);
        viewGroupGrandDraw = view.findViewById(R.id.viewGroupGrandDraw);
        grandDraw = view.findViewById(R.id.grand_draw);
        leaveButton = view.findViewById(R.id.leave_challenge);
    }

    private void setListeners() {
        // The listener is set even without a challenge. In that case renderView hides the button,
        // so the click that reads challenge cannot be reached from the screen.
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation leaves by the challenge's ID (the campaign's root for a
                // campaign) and counts the participant out of the joined participants.
                Bundle bundle = new Bundle();
                bundle.putParcelable(DialogPopUpLeaveChallenge.FULL_CHALLENGE, challenge);
                bundle.putInt(DialogPopUpLeaveChallenge.CHALLENGE_ID, challenge.getChallengeID());
                // A missing joined count is sent as 0 rather than left out.
                bundle.putInt(DialogPopUpLeaveChallenge.PARTICIPANT_COUNT,
                        challenge.getJoinedParticipant() == null ? 0 : challenge.getJoinedParticipant());
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, new DialogPopUpLeaveChallenge(), LEAVE_CHALLENGE_TAG, false, bundle);
            }
        });
    }

    private void renderView() {
        // Without a challenge, every text keeps whatever the layout gives it.
        if (challenge == null) {
            leaveButton.setVisibility(View.GONE);
            return;
        }

        // The organisation is looked up only when the challenge names a service. The organiser
        // line shows only when that lookup finds an organisation with a name.
        Organisation organisation = challenge.getServiceID() == null ? null : viewAboutController.getOrganisation(challenge.getServiceID());
        if (organisation != null && organisation.getOrgName() != null) {
            organiser.setVisibility(View.VISIBLE);
            organiser.setText(MessageFormat.format(getString(R.string.lbl_organised_by), organisation.getOrgName()));
        } else {
            organiser.setVisibility(View.GONE);
        }

        // A campaign runs from the earliest start to the latest end of its challenges.
        List<Challenge> challengeList = new ArrayList<>();
        challengeList.add(challenge);
        // A campaign without a challenge list is treated like a plain challenge and uses only its
        // own start and end.
        if (challenge.getChallengeType() == ChallengeType.CAMPAIGN_CHALLENGE && challenge.getCmpChallengeList() != null) {
            challengeList.addAll(challenge.getCmpChallengeList());
        }
        List<String> dates = viewAboutController.finalizeDate(challengeList);
        // formatDay parses entries 2 and 3 of the controller's list as "yyyy-MM-dd" start and end
        // days. A null or empty entry prints the label with an empty day.
        startDate.setText(MessageFormat.format(getString(R.string.lbl_about_start_date), formatDay(dates.get(2))));
        endDate.setText(MessageFormat.format(getString(R.string.lbl_about_end_date), formatDay(dates.get(3))));

        activityGoal.setText(ChallengeDataHelperKt.getChallengeDescription(challenge, getActivity()));
        activityTarget.setText(GeneralUtil.fromHtml(ChallengeDataHelperKt.getActivityTarget(challenge, getActivity())));

        if (challenge.getDescription() != null) {
            // fromHtml treats plain newlines as whitespace, so they are turned into <br /> to keep
            // the line breaks. The prize and grand draw get the same treatment.
            description.setText(GeneralUtil.fromHtml(challenge.getDescription().replace("\n", "<br />")));
        } else {
            description.setText("");
        }

        if (challenge.getPrize() == null) {
            // Only a null prize falls back to empty_prize, which also goes through fromHtml and so
            // may carry markup. An empty prize text shows as blank.
            prize.setText(GeneralUtil.fromHtml(getString(R.string.empty_prize)));
        } else {
            prize.setText(GeneralUtil.fromHtml(challenge.getPrize().replace("\n", "<br />")));
        }

        // Unlike the prize, an empty grand draw counts as none and hides its whole group.
        if (challenge.getGrandDraw() != null && !challenge.getGrandDraw().isEmpty()) {
            viewGroupGrandDraw.setVisibility(View.VISIBLE);
            grandDraw.setText(GeneralUtil.fromHtml(challenge.getGrandDraw().replace("\n", "<br />")));
        } else {
            viewGroupGrandDraw.setVisibility(View.GONE);
        }

        // Only an active participant of a challenge that is scheduled or running can leave it.
        boolean isActiveParticipant = individualChallengeProgress != null
                && individualChallengeProgress.getParticipantStatus() == ParticipantStatus.ACTIVE;
        // A challenge with no status counts as ended, just like a completed or terminated one.
        boolean hasNotEnded = challenge.getChallengeStatus() == ChallengeStatus.SCHEDULED
                || challenge.getChallengeStatus() == ChallengeStatus.IN_PROGRESS;
        leaveButton.setVisibility(isActiveParticipant && hasNotEnded ? View.VISIBLE : View.GONE);
    }

    /**
     * A "yyyy-MM-dd" day as "05 Mar 2020", or with the localized year and day characters in
     * Chinese locale.
     */
    private String formatDay(String day) {
        // Null or empty days give "" without calling convertDateFormat.
        if (day == null || day.isEmpty()) {
            return "";
        }
        // In Chinese locale, the year and day resource strings are placed between the fields of
        // the output pattern, and the day is formatted with Locale.CHINESE.
        if (GeneralUtil.isChineseLocale()) {
            return GeneralUtil.convertDateFormat(day, "yyyy-MM-dd",
                    "yyyy" + getString(R.string.year) + "MMMdd" + getString(R.string.day), Locale.CHINESE);
        }
        return GeneralUtil.convertDateFormat(day, "yyyy-MM-dd", "dd MMM yyyy", Locale.ENGLISH);
    }
}
