/*
 * Shows one challenge or campaign and lets the user join it. onCreateView reads the arguments;
 * renderView then shows the stored copy at once and, when online, fetches a fresh copy on a new
 * thread. ChallengeDetailsController reports back through overridden callbacks that move view work
 * onto the main thread, where refreshItems reads the store again. refreshViewData rebuilds the
 * rows, texts and join button from the challenge field each time, and refreshJoinButton sets
 * isJoined, which decides whether the button joins or opens progress. Joining also runs on its own
 * thread, and the controller's goToChallengeProgress callback then opens the progress screen.
 */
package com.ixsanex.ixsanex.view.challenges.challengeDetails;

import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.Individual;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.Organisation;
import ixsanex.app.base.model.enummodel.ChallengeType;
import ixsanex.app.base.model.enummodel.ParticipantStatus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.challenges.fragment.ChallengeProgressFragment;
import com.ixsanex.ixsanex.view.challenges.fragment.MainChallengesFragment;
import com.ixsanex.ixsanex.view.challenges.shared.ChallengeDataHelperKt;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Details of one challenge or campaign, opened from the available list or from a notification:
 * banner, title, period, organiser, participants, description, and one expandable row per
 * challenge (period, goal, target, prize). Joining sends the join request and, once the server
 * accepts it, opens the challenge's progress; a challenge the user already takes part in opens its
 * progress straight away.
 */
public class ChallengeDetailsFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = "ChallengeDetailsFragment";
    /**
     * Argument key for the whole challenge, read as a Parcelable.
     */
    public static final String FULL_CHALLENGE = "FULL_CHALLENGE";

    private ChallengeDetailsController challengeDetailsController;
    private ChallengeDetailsListAdapter challengeDetailsListAdapter;

    // Arguments
    private Challenge challenge;
    /**
     * Taken from the whole challenge when it carries an ID, otherwise from the CHALLENGE_ID
     * argument, and 0 when neither is given; every controller lookup uses it.
     */
    private int challengeID;
    /**
     * Tab that MainChallengesFragment shows again when back leaves a screen opened from a
     * notification.
     */
    private int page;
    /**
     * True when a notification opened this screen; it decides what back does.
     */
    private boolean isFromDialog;

    /** The challenge followed by its campaign's challenges, one row each in the list. */
    private List<Challenge> challengeList = new ArrayList<>();
    /**
     * Set only in refreshJoinButton; while true, the join button opens progress instead of sending
     * a join request.
     */
    private boolean isJoined;

    // View
    private View mView;
    private ImageView btnHeaderBack;
    private ImageView challengeBanner;
    private TextView challengeName;
    private TextView challengePeriodDate;
    private TextView challengeOrganiser;
    private ImageView participantIcon;
    private TextView participantLabel;
    private TextView challengeDescription;
    private ViewGroup viewGroupGrandDraw;
    private TextView grandDraw;
    private ExpandableListView challengeActivityList;
    private TextView joinButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container there is nothing to show and nothing is loaded.
        if (container == null) {
            return null;
        }
        mView = inflater.inflate(R.layout.challenge_details_fragment, container, false);

        // The arguments are read first: the controller calls and the render need the challenge ID.
        passingBundleData();
        initView(mView);
        // The controller must exist before renderView, which calls it straight away and starts the
        // server fetch.
        initController();
        setListeners();
        renderView();

        return mView;
    }

    /**
     * The available list passes the whole challenge; a notification may pass only its ID, in
     * which case the stored copy is read in renderView.
     */
    private void passingBundleData() {
        if (getArguments() != null) {
            challenge = getArguments().getParcelable(FULL_CHALLENGE);
            challengeID = getArguments().getInt(MainChallengesFragment.CHALLENGE_ID);
            page = getArguments().getInt(MainChallengesFragment.PAGE);
            isFromDialog = getArguments().getBoolean(MainChallengesFragment.FROM_DIALOG);
            // The ID inside the whole challenge takes precedence over a separate ID argument.
            if (challenge != null && challenge.getChallengeID() != null) {
                challengeID = challenge.getChallengeID();
            }
            Logger.info(ChallengeDetailsFragment.class, "challengeID: " + challengeID + " fromDialog: " + isFromDialog);
        }
    }

    private void initView(View view) {
        btnHeaderBack = view.findViewById(R.id.back_button);
        challengeBanner = view.findViewById(R.id.challenge_banner);
        challengeName = view.findViewById(R.id.challenge_name);
        challengePeriodDate = view.findViewById(R.id.challenge_period_date);
        challengeOrganiser = view.findViewById(R.id.challenge_organiser);
        participantIcon = view.findViewById(R.id.iconParticipant);
        participantLabel = view.findViewById(R.id.participantLabel);
        challengeDescription = view.findViewById(R.id.challenge_description);
        viewGroupGrandDraw = view.findViewById(R.id.viewGroupGrandDraw);
        grandDraw = view.findViewById(R.id.grand_draw);
        challengeActivityList = view.findViewById(R.id.challenge_activity_list);
        joinButton = view.findViewById(R.id.join_button);
    }

    /**
     * Server callbacks arrive off the main thread, so each one moves its view work onto it.
     */
    private void initController() {
        // Each override calls super first, so the controller's own handling runs before the view
        // reacts.
        challengeDetailsController = new ChallengeDetailsController(getActivity()) {
            @Override
            public void onRetrieveDataSuccess() {
                super.onRetrieveDataSuccess();
                // Once the fragment has lost its activity, the callback changes nothing;
                // otherwise, hiding the indicator and refreshing run together on the main thread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                            refreshItems();
                        }
                    });
                }
            }

            @Override
            public void goToChallengeProgress() {
                super.goToChallengeProgress();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                            openChallengeProgress();
                        }
                    });
                }
            }

            @Override
            public void onSuspendUser() {
                super.onSuspendUser();
                // Hides the loading indicator started by the fetch or the join before the
                // suspended-user handling runs.
                hideLoadingIndicatorActivity(getActivity());
                onSuspendedUser(getActivity());
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String okButtonLabel) {
                super.showErrorDialog(errorInfo, okButtonLabel);
                hideLoadingIndicatorActivity(getActivity());
                showSingleButtonBasicDialog(getActivity(), errorInfo, okButtonLabel);
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String okButtonLabel, DialogSingleButtonListener listener) {
                super.showErrorDialog(errorInfo, okButtonLabel, listener);
                hideLoadingIndicatorActivity(getActivity());
                // With a listener, the dialog's button reports to it; without one, the plain
                // dialog is used.
                if (listener != null) {
                    showSingleButtonBasicDialog(getActivity(), errorInfo, okButtonLabel, false, listener);
                } else {
                    showSingleButtonBasicDialog(getActivity(), errorInfo, okButtonLabel);
                }
            }
        };
    }

    private void setListeners() {
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened from a notification, the details replaced the challenges screen, so back
                // brings that screen again on the tab the notification was about; from the list,
                // the details were added on top of it and are simply popped.
                if (isFromDialog) {
                    // The bundle names the tab to return to and marks the new challenges screen as
                    // not opened from a notification.
                    Bundle bundle = new Bundle();
                    bundle.putInt(MainChallengesFragment.PAGE, page);
                    bundle.putBoolean(MainChallengesFragment.FROM_DIALOG, false);
                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, new MainChallengesFragment(), "CHALLENGES_FRAGMENT", bundle);
                } else {
                    popBackStack();
                }
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is nothing to join when no copy of the challenge was passed or found in
                // the store.
                if (challenge == null) {
                    return;
                }
                if (isJoined) {
                    openChallengeProgress();
                    return;
                }
                // No join request is sent offline; the no-network dialog is shown instead.
                if (!GeneralUtil.getInstance().isOnline(getActivity())) {
                    showNoNetworkDialog(getActivity());
                    return;
                }
                // A missing participant count is sent as 0. The count is read here, before the
                // request moves to its own thread.
                final int participants = challenge.getJoinedParticipant() == null ? 0 : challenge.getJoinedParticipant();
                Logger.info(ChallengeDetailsFragment.class, "join challenge: " + challengeID);
                // The indicator stays until the controller answers with goToChallengeProgress, an
                // error dialog or the suspended-user callback.
                showLoadingIndicatorActivity(getActivity());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        challengeDetailsController.updateJoinChallengeStatus(challengeID, participants);
                    }
                }).start();
            }
        });
    }

    /**
     * Shows what is stored at once, then asks the server for the latest copy of the challenge;
     * onRetrieveDataSuccess shows that one.
     */
    private void renderView() {
        // A notification may pass only the ID, so the stored copy is read; it can still be null,
        // which refreshViewData handles.
        if (challenge == null) {
            challenge = challengeDetailsController.updateChallengeData(challengeID);
        }
        refreshViewData();

        // Offline, only the stored copy shows and no loading indicator is started.
        if (GeneralUtil.getInstance().isOnline(getActivity())) {
            showLoadingIndicatorActivity(getActivity());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    challengeDetailsController.updateChallengeDataFromServer(challengeID);
                }
            }).start();
        }
    }

    /**
     * Reads the challenge again from the local store after the server has updated it. A challenge
     * the store does not hold keeps the copy already shown.
     */
    private void refreshItems() {
        // A callback that arrives before the view was inflated is ignored.
        if (mView == null) {
            return;
        }
        Challenge storedChallenge = challengeDetailsController.updateChallengeData(challengeID);
        if (storedChallenge != null) {
            challenge = storedChallenge;
        }
        refreshViewData();
    }

    private void refreshViewData() {
        if (challenge == null) {
            // With no challenge, the other views keep whatever they showed and no join is offered.
            joinButton.setVisibility(View.GONE);
            return;
        }

        // A campaign is listed with its own challenges after it, as the progress screen counts it.
        challengeList = new ArrayList<>();
        // The list is rebuilt on each refresh, so a campaign's challenges are never listed twice.
        challengeList.add(challenge);
        if (challenge.getChallengeType() == ChallengeType.CAMPAIGN_CHALLENGE) {
            // Null means the campaign has no challenges of its own to add, leaving just its own
            // row.
            List<Challenge> campaignChallenges = challengeDetailsController.getAvailableCmpChallenge(challengeID);
            if (campaignChallenges != null) {
                challengeList.addAll(campaignChallenges);
            }
            // subList(1, size) skips the campaign itself, and copying it into a new list keeps
            // later changes to challengeList from reaching the challenge; a campaign with no
            // challenges gets an empty list.
            challenge.setCmpChallengeList(new ArrayList<>(challengeList.subList(1, challengeList.size())));
        }

        challengeBanner.setImageResource(ChallengeDataHelperKt.getChallengeImage(challenge));
        challengeName.setText(challenge.getTitle());
        if (challenge.getChallengeType() == ChallengeType.CAMPAIGN_CHALLENGE) {
            // A campaign's period is built from all its rows; a single challenge's period comes
            // from the challenge and the activity.
            challengePeriodDate.setText(ChallengeDataHelperKt.createDateRange(challengeList));
        } else {
            challengePeriodDate.setText(ChallengeDataHelperKt.createDateRange(challenge, getActivity()));
        }

        // The organiser line is hidden when there is no service ID, no organisation or no
        // organisation name.
        Organisation organisation = challenge.getServiceID() == null ? null : challengeDetailsController.getOrganisation(challenge.getServiceID());
        if (organisation != null && organisation.getOrgName() != null) {
            challengeOrganiser.setVisibility(View.VISIBLE);
            challengeOrganiser.setText(MessageFormat.format(getString(R.string.lbl_organised_by), organisation.getOrgName()));
        } else {
            challengeOrganiser.setVisibility(View.GONE);
        }

        participantIcon.setImageResource(ChallengeDataHelperKt.getParticipantIcon(challenge));
        participantLabel.setText(String.valueOf(ChallengeDataHelperKt.getParticipantNo(challenge)));

        if (challenge.getDescription() != null) {
            // Newlines become <br /> before HTML parsing, because HTML would otherwise fold them
            // into spaces.
            challengeDescription.setText(GeneralUtil.fromHtml(challenge.getDescription().replace("\n", "<br />")));
        } else {
            challengeDescription.setText("");
        }

        // A null or empty grand draw hides its whole group.
        if (challenge.getGrandDraw() != null && !challenge.getGrandDraw().isEmpty()) {
            viewGroupGrandDraw.setVisibility(View.VISIBLE);
            grandDraw.setText(GeneralUtil.fromHtml(challenge.getGrandDraw().replace("\n", "<br />")));
        } else {
            viewGroupGrandDraw.setVisibility(View.GONE);
        }

        // The adapter is created once; later refreshes hand it the new list.
        if (challengeDetailsListAdapter == null) {
            challengeDetailsListAdapter = new ChallengeDetailsListAdapter(getActivity(), challengeList);
            challengeActivityList.setAdapter(challengeDetailsListAdapter);
        } else {
            challengeDetailsListAdapter.setChallengeActivityList(challengeList);
        }
        // A single challenge has nothing to collapse, so its row is shown open with its prize.
        if (challengeList.size() == 1) {
            challengeActivityList.expandGroup(0);
        }

        refreshJoinButton();
    }

    /**
     * The user takes part once their progress row for the challenge is active; they then see
     * their progress instead of joining again.
     */
    private void refreshJoinButton() {
        isJoined = false;
        Integer userID = IxsanexCache.getInstance().getIxsanexUser().getUserID();
        // A missing user ID or individual record leaves isJoined false.
        Individual individual = userID == null ? null : challengeDetailsController.getIndividual(userID);
        if (individual != null && individual.getIndividualID() != null) {
            IndividualChallengeProgress progress = challengeDetailsController.getIndividualChallengeProgress(challengeID, individual.getIndividualID());
            // Only ACTIVE counts; any other status, or no progress row, shows the join label.
            isJoined = progress != null && progress.getParticipantStatus() == ParticipantStatus.ACTIVE;
        }
        joinButton.setVisibility(View.VISIBLE);
        joinButton.setText(isJoined ? getString(R.string.lbl_view_progress) : getString(R.string.lbl_join_challenge));
    }

    /**
     * Opens the progress of the joined challenge in place of the details; back from there returns
     * to the joined tab.
     */
    private void openChallengeProgress() {
        if (getActivity() == null) {
            return;
        }
        // The stored copy is read again so the progress screen gets the state after joining; the
        // shown copy is used when the store has none.
        Challenge joinedChallenge = challengeDetailsController.updateChallengeData(challengeID);
        if (joinedChallenge == null) {
            joinedChallenge = challenge;
        }
        // The campaign's challenges come from challengeList as refreshViewData last built it.
        if (joinedChallenge.getChallengeType() == ChallengeType.CAMPAIGN_CHALLENGE) {
            joinedChallenge.setCmpChallengeList(new ArrayList<>(challengeList.subList(1, challengeList.size())));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(ChallengeProgressFragment.CHALLENGE_PROGRESS, joinedChallenge);
        // FROM_DETAILS tells the progress screen that it was opened from this details screen.
        bundle.putBoolean(ChallengeProgressFragment.FROM_DETAILS, true);
        ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, new ChallengeProgressFragment(), ChallengeProgressFragment.TAG_LOG, bundle);
    }
}
