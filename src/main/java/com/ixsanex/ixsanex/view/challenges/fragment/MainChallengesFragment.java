/*
 * Drives the challenges screen. Three tab labels (available, joined, completed) each swap a list
 * fragment into the viewDataChallenges child area, while the arguments can instead send the user
 * to a ChallengeDetailsFragment that replaces the activity's member content frame. onCreateView
 * runs a fixed sequence: bind the views, read the arguments, ask the controller for the challenge,
 * attach the tab listeners, then render. renderView picks the starting tab or the details screen
 * from page, challenge and the origin flags. refreshMainFragment reruns that choice with new
 * values.
 */
package com.ixsanex.ixsanex.view.challenges.fragment;

import ixsanex.app.base.model.challenge.Challenge;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.challenges.availableChallenge.AvailableChallengesFragment;
import com.ixsanex.ixsanex.view.challenges.challengeDetails.ChallengeDetailsFragment;
import com.ixsanex.ixsanex.view.challenges.completedChallenge.CompletedChallengesFragment;
import com.ixsanex.ixsanex.view.challenges.controller.MainChallengesController;
import com.ixsanex.ixsanex.view.challenges.joinedChallenge.JoinedChallengesFragment;

public class MainChallengesFragment extends IxsanexBaseFragmentNative {

    /**
     * Argument keys read in parsingBundle. PAGE picks the starting tab: 1 is joined, 2 is
     * completed, and any other value is available. The same keys are reused when building the
     * ChallengeDetailsFragment bundle.
     */
    public static final String PAGE = "PAGE";
    public static final String CHALLENGE_ID = "CHALLENGE_ID";
    public static final String FROM_DETAILS = "FROM_DETAILS";
    public static final String FROM_DIALOG = "FROM_DIALOG";
    public static final String FROM_UNSUSPEND_USER_DIALOG = "FROM_UNSUSPEND_USER_DIALOG";

    public static final String TAG_LOG = "MainChallengesFragment";
    /**
     * These are loaded in onCreateView, once the fragment is attached and getActivity() is
     * available.
     */
    private Typeface tFHelveticaLight;
    private Typeface tFHelveticaMedium;
    private MainChallengesController mainChallengesController;
    private View mView;
    private TextView availableChallenge, joinedChallenge, completedChallenge;
    private View availableDivider, joinedDivider, completedDivider;
    private int page;
    /**
     * Boxed so that null can mean no arguments were given. When arguments exist, getInt yields 0
     * for a missing key, so the field is never null after parsingBundle.
     */
    private Integer challengeID;
    /**
     * Set only by initController from the controller lookup, and may be null. renderView treats
     * null as "show a list" unless isFromDialog is set.
     */
    private Challenge challenge;
    boolean isFromDetails;

    /**
     * Set from the arguments or forced true by refreshMainFragment. When true, renderView opens
     * the details screen even if challenge is null.
     */
    private boolean isFromDialog;
    private boolean isFromUnsuspendUserDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container nothing is inflated and none of the setup below runs.
        if(container == null){
            return null;
        }

        mView = inflater.inflate(R.layout.main_challenges_fragment, container, false);

        tFHelveticaLight = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light");
        tFHelveticaMedium = GeneralUtil.getFontTypeFace(getActivity(), "helvetica_neue_medium");

        // Order matters here. The views must exist before the listeners and rendering use them,
        // and arguments must be parsed before initController reads challengeID. The listeners must
        // be attached before renderView, because renderView can trigger a tab through
        // performClick.
        initView(mView);
        parsingBundle(getArguments());
        initController();
        setListeners();
        renderView();

        return mView;
    }

    private void parsingBundle(Bundle arguments) {
        if(arguments != null){
            page = arguments.getInt(PAGE);
            // getInt returns 0 when the key is absent, and that boxes to Integer 0, so the
            // controller lookup in initController still runs.
            challengeID = arguments.getInt(CHALLENGE_ID);
            
            isFromDetails = getArguments().getBoolean(FROM_DETAILS);

            isFromDialog = getArguments().getBoolean(FROM_DIALOG);
            isFromUnsuspendUserDialog = getArguments().getBoolean(FROM_UNSUSPEND_USER_DIALOG);

            Logger.info(MainChallengesFragment.class, "pageView: " + page + " | challengeID: " + String.valueOf(challengeID));
        }
    }

    private void initController() {
        mainChallengesController = new MainChallengesController();
        // Skipped only when no arguments were supplied. The server request is issued first, and
        // challenge then takes whatever retrieveChallengeByChallengeId returns.
        if(challengeID != null) {
            mainChallengesController.retrieveChallengeFromServer(challengeID);
            challenge = mainChallengesController.retrieveChallengeByChallengeId(challengeID);
        }
    }

    public void refreshList() {
        // Creates the controller on demand, so this can be called before onCreateView has run
        // initController.
        if(mainChallengesController == null) {
            mainChallengesController = new MainChallengesController();
        }

        mainChallengesController.refreshChallengeList();
    }

    private void renderView() {
        try {
            // Example: page 1 with no challenge and no dialog origin clicks the joined tab, so its
            // listener styles the tabs and loads JoinedChallengesFragment. The same page reached
            // from a dialog opens the details screen instead.
            if (page == 1){
                if(challenge == null && !isFromDialog){
                    joinedChallenge.performClick();
                }else{
                    // Replaces the activity-level member content frame, not the child area, so the
                    // whole challenges screen gives way to the details screen. challenge may be
                    // null here when isFromDialog is true.
                    ChallengeDetailsFragment challengeDetailsFragment = new ChallengeDetailsFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("FULL_CHALLENGE", challenge);
                    args.putBoolean(FROM_DIALOG, true);
                    // challengeID is unboxed here. A null value throws, the catch below logs it,
                    // and the flag handling after the try still runs.
                    args.putInt(MainChallengesFragment.CHALLENGE_ID, challengeID);
                    args.putInt(MainChallengesFragment.PAGE, page);
                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, challengeDetailsFragment, ChallengeDetailsFragment.TAG_LOG, args);
                }
            }else if (page == 2) {
                completedChallenge.performClick();
            } else{

                // Any page other than 1 or 2, including the default 0, lands here. The available
                // list is loaded directly without a click, so the tab styling is not changed on
                // this path.
                if (challenge == null && !isFromDialog){
                    ((IxsanexBaseFragmentNative) this)
                            .replaceChildFragment(R.id.viewDataChallenges, new AvailableChallengesFragment(),
                                    AvailableChallengesFragment.Companion.getTAG_LOG(), new Bundle());
                }else{
                    ChallengeDetailsFragment challengeDetailsFragment = new ChallengeDetailsFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("FULL_CHALLENGE", challenge);
                    args.putBoolean(FROM_DIALOG, true);
                    // Unlike the page 1 branch, this bundle carries no PAGE value.
                    args.putInt(MainChallengesFragment.CHALLENGE_ID, challengeID);
                    ViewUtils.replaceFragment(getActivity(), R.id.frame_home_member_content, challengeDetailsFragment, ChallengeDetailsFragment.TAG_LOG, args);
                }
            }

        }catch (Exception e){
            // Every exception from the page handling is swallowed here, so the flag checks below
            // always run.
            Logger.info(MainChallengesFragment.class, "some exception!!!");
        }

        // Runs after the page logic, so it replaces any list loaded above with the joined list. It
        // applies the same styling as the joined tab's listener, but without calling performClick.
        if(isFromDetails){
            availableChallenge.setTextColor(GeneralUtil.getColor(R.color.white, getActivity()));
            availableChallenge.setTypeface(tFHelveticaLight);
            availableDivider.setVisibility(View.INVISIBLE);
            joinedChallenge.setTextColor(GeneralUtil.getColor(R.color.challenges_divider, getActivity()));
            joinedChallenge.setTypeface(tFHelveticaMedium);
            joinedDivider.setVisibility(View.VISIBLE);
            completedChallenge.setTextColor(GeneralUtil.getColor(R.color.white, getActivity()));
            completedChallenge.setTypeface(tFHelveticaLight);
            completedDivider.setVisibility(View.INVISIBLE);

            ((IxsanexBaseFragmentNative) this)
                    .replaceChildFragment(R.id.viewDataChallenges, new JoinedChallengesFragment(),
                            JoinedChallengesFragment.Companion.getTAG_LOG(), new Bundle());
        }

        // Checked last, so if both flags are set the available list replaces the joined one. The
        // joined-tab styling applied for isFromDetails is left unchanged.
        if(isFromUnsuspendUserDialog){
            ((IxsanexBaseFragmentNative) this)
                    .replaceChildFragment(R.id.viewDataChallenges, new AvailableChallengesFragment(),
                            AvailableChallengesFragment.Companion.getTAG_LOG(), new Bundle());
        }

    }

    private void initView(View v) {
        availableChallenge = (TextView) v.findViewById(R.id.availableChallenges);
        availableDivider = v.findViewById(R.id.availableDivider);
        joinedChallenge = (TextView) v.findViewById(R.id.joinedChallenges);
        joinedDivider = v.findViewById(R.id.joinedDivider);
        completedChallenge = (TextView) v.findViewById(R.id.completedChallenges);
        completedDivider = v.findViewById(R.id.completedDivider);
    }

    /**
     * Each listener highlights its own tab with the challenges_divider colour, the medium typeface
     * and a visible divider. It dims the other two tabs to white, the light typeface and a hidden
     * divider, then swaps the matching list into viewDataChallenges.
     */
    private void setListeners() {
        availableChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                availableChallenge.setTextColor(GeneralUtil.getColor(R.color.challenges_divider, getActivity()));
                availableChallenge.setTypeface(tFHelveticaMedium);
                availableDivider.setVisibility(View.VISIBLE);
                joinedChallenge.setTextColor(GeneralUtil.getColor(R.color.white, getActivity()));
                joinedChallenge.setTypeface(tFHelveticaLight);
                joinedDivider.setVisibility(View.INVISIBLE);
                completedChallenge.setTextColor(GeneralUtil.getColor(R.color.white, getActivity()));
                completedChallenge.setTypeface(tFHelveticaLight);
                completedDivider.setVisibility(View.INVISIBLE);

                ((IxsanexBaseFragmentNative) MainChallengesFragment.this)
                        .replaceChildFragment(R.id.viewDataChallenges, new AvailableChallengesFragment(),
                                AvailableChallengesFragment.Companion.getTAG_LOG(), new Bundle());
            }
        });

        joinedChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                availableChallenge.setTextColor(GeneralUtil.getColor(R.color.white, getActivity()));
                availableChallenge.setTypeface(tFHelveticaLight);
                availableDivider.setVisibility(View.INVISIBLE);
                joinedChallenge.setTextColor(GeneralUtil.getColor(R.color.challenges_divider, getActivity()));
                joinedChallenge.setTypeface(tFHelveticaMedium);
                joinedDivider.setVisibility(View.VISIBLE);
                completedChallenge.setTextColor(GeneralUtil.getColor(R.color.white, getActivity()));
                completedChallenge.setTypeface(tFHelveticaLight);
                completedDivider.setVisibility(View.INVISIBLE);

                ((IxsanexBaseFragmentNative) MainChallengesFragment.this)
                        .replaceChildFragment(R.id.viewDataChallenges,new JoinedChallengesFragment(),
                                JoinedChallengesFragment.Companion.getTAG_LOG(), new Bundle());
            }
        });

        completedChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                availableChallenge.setTextColor(GeneralUtil.getColor(R.color.white, getActivity()));
                availableChallenge.setTypeface(tFHelveticaLight);
                availableDivider.setVisibility(View.INVISIBLE);
                joinedChallenge.setTextColor(GeneralUtil.getColor(R.color.white, getActivity()));
                joinedChallenge.setTypeface(tFHelveticaLight);
                joinedDivider.setVisibility(View.INVISIBLE);
                completedChallenge.setTextColor(GeneralUtil.getColor(R.color.challenges_divider, getActivity()));
                completedChallenge.setTypeface(tFHelveticaMedium);
                completedDivider.setVisibility(View.VISIBLE);

                ((IxsanexBaseFragmentNative) MainChallengesFragment.this)
                        .replaceChildFragment(R.id.viewDataChallenges, new CompletedChallengesFragment(),
                                CompletedChallengesFragment.Companion.getTAG_LOG(), new Bundle());
            }
        });
    }

    /**
     * challenge is not reloaded for the new ID, so the details bundle carries the challenge found
     * in initController. Forcing isFromDialog sends every page except 2 to the details screen,
     * even when challenge is null. The origin flags read from the arguments still apply
     * afterwards.
     */
    public void refreshMainFragment(int page, int ID){
        this.page = page;
        this.challengeID = ID;
        isFromDialog = true;
        renderView();
    }

}
