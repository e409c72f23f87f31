/*
 * Confirms leaving a challenge in a fragment-based popup. The arguments supply the challenge ID,
 * the participant count and the full challenge. Rendering works out the ID to leave for campaign
 * challenges. The leave button sends the request through the progress controller, then replaces
 * the home content with the main challenges screen. parsingBundle must run before renderView and
 * before any click, since both read the parsed challenge.
 */
package com.ixsanex.ixsanex.view.challenges;

import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.enummodel.ChallengeType;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.challenges.controller.ChallengeProgressController;
import com.ixsanex.ixsanex.view.challenges.fragment.MainChallengesFragment;

public class DialogPopUpLeaveChallenge extends IxsanexBaseFragmentNative {

    /**
     * Argument keys: the challenge is stored as a Parcelable, and the ID and the count as ints.
     */
    public static final String FULL_CHALLENGE = "FULL_CHALLENGE";
    public static final String CHALLENGE_ID = "CHALLENGE_ID";
    public static final String PARTICIPANT_COUNT = "PARTICIPANT_COUNT";

    private int challengeID;
    private int participantCount;
    private Challenge challenge;

    // Controller
    ChallengeProgressController challengeProgressController;

    // View
    private View mView = null;
    private TextView title;
    private TextView description;
    private ImageView closeButton;
    private TextView leaveButton;
    /**
     * Set only for campaign challenges, to the root ID, or to the challenge's own ID when the root
     * ID is null or zero. For example, a root ID of 0 with challenge ID 42 gives 42, and a root ID
     * of 7 gives 7.
     */
    private int rootId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Validate parent container
        if (container == null)
            return null;

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.dialog_pop_up_all_challenge_confirmation, container,  false);
        // A new controller is built on each view creation from the host activity, before the
        // bundle is read.
        challengeProgressController = new ChallengeProgressController(getActivity());
        initView();
        parsingBundle();
        renderView();
        initOnClickListener();
        return mView;
    }

    private void parsingBundle(){
        if (getArguments() != null){
            challengeID = getArguments().getInt(CHALLENGE_ID);
            participantCount = getArguments().getInt(PARTICIPANT_COUNT);
            challenge = getArguments().getParcelable(FULL_CHALLENGE);
            Logger.info(DialogPopUpLeaveChallenge.class, "challengeID: " + challengeID + " participantCount: " + participantCount);
        }
    }

    private void initOnClickListener(){
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });

        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain challenges are left by the ID from the arguments. Any other type is left
                // by rootId, which renderView fills for campaign challenges and which otherwise
                // stays 0.
                if (challenge.getChallengeType() == ChallengeType.CHALLENGE) {
                    challengeProgressController.doLeaveChallenge(challengeID, participantCount);
                }else {
                    challengeProgressController.doLeaveChallenge(rootId, participantCount);
                }

                // redirect to challenges menu
                ViewUtils.replaceFragment(getActivity(),
                        R.id.frame_home_member_content,
                        new MainChallengesFragment(),
                        "CHALLENGES_FRAGMENT",
                        null);
            }
        });
    }

    private void initView(){
        title = (TextView) mView.findViewById(R.id.title);
        description = (TextView) mView.findViewById(R.id.description);
        closeButton = (ImageView) mView.findViewById(R.id.close_button);
        leaveButton = (TextView) mView.findViewById(R.id.leave_button);
    }

    private void renderView(){
        title.setText(getString(R.string.lbl_leave_challenge));
        description.setText(getString(R.string.leave_challenge_confirmation));
        leaveButton.setText(getString(R.string.lbl_leave));

        if (challenge.getChallengeType() == ChallengeType.CAMPAIGN_CHALLENGE){
            if (challenge.getRootID() == null || challenge.getRootID() == 0) {
                rootId = challenge.getChallengeID();
            }else {
                rootId = challenge.getRootID();
            }
        }
    }
}
