/*
 * Renders one numbered entry of a sliding challenge menu from a page number, an entry count, a
 * menu item and the challenge passed through newInstance. For campaign challenges, the
 * controller's ongoing index decides which entries are clickable and how they are coloured. The
 * menu item's selection state then sets the highlight.
 */
package com.ixsanex.ixsanex.view.challenges.fragment;

import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.enummodel.ChallengeType;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.DeviceMenuItem;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.challenges.controller.SlideChallengeMenuController;

import java.util.ArrayList;
import java.util.List;

public class SlideChallengeMenuFragment extends IxsanexBaseFragmentNative {

    private static final String ARG_PAGE_NUMBER = "pageNumber";
    private static final String DEVICE_MENU_ITEM = "DEVICE_MENU_ITEM";
    private static final String FULL_CHALLENGE = "FULL_CHALLENGE";
    private static final String ARG_LAST_INDEX = "ARG_LAST_INDEX";

    private DeviceMenuItem deviceMenuItem;
    private int currentPage;
    private int lastIndex;

    private SlideChallengeMenuController slideChallengeMenuController;

    private Challenge challenge = new Challenge();
    private Challenge lastCmpChallenge = new Challenge();
    private List<Challenge> challengeList = new ArrayList<>();

    /**
     * Values travel in the argument Bundle so that onCreate can read them back when the fragment
     * is recreated.
     */
    public static SlideChallengeMenuFragment newInstance(int pageNumber, DeviceMenuItem deviceMenuItem, int lastIndex, Challenge challenge) {
        Bundle args = new Bundle();

        args.putInt(ARG_PAGE_NUMBER, pageNumber);
        args.putInt(ARG_LAST_INDEX, lastIndex);
        args.putParcelable(DEVICE_MENU_ITEM, deviceMenuItem);
        args.putParcelable(FULL_CHALLENGE, challenge);

        SlideChallengeMenuFragment fragment = new SlideChallengeMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: page 0, lastIndex 0 and an empty
        // Challenge.
        if(getArguments() != null) {
            deviceMenuItem = getArguments().getParcelable(DEVICE_MENU_ITEM);
            currentPage = getArguments().getInt(ARG_PAGE_NUMBER);
            lastIndex = getArguments().getInt(ARG_LAST_INDEX);
            challenge = getArguments().getParcelable(FULL_CHALLENGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_challenge_item, container, false);

        TextView lblChallenge = (TextView) view.findViewById(R.id.lbl_challenge);
        View backgroundLayout = view.findViewById(R.id.backgroundView);
        View selectedLayout = view.findViewById(R.id.selectedView);
        View viewDivider = view.findViewById(R.id.viewDivider);

        int ongoingPage;

        slideChallengeMenuController = new SlideChallengeMenuController();
        // Index of the ongoing stage as computed by the controller for this challenge. It is
        // compared below with the zero-based currentPage.
        ongoingPage = slideChallengeMenuController.setOnGoingChallengeIndex(challenge);

        if (challenge.getChallengeType().equals(ChallengeType.CAMPAIGN_CHALLENGE)) {
            // Entries after the ongoing one are coloured as scheduled and get no click listener.
            // The ongoing entry and earlier ones are clickable; for example, with ongoingPage 2,
            // pages 0 to 2 respond and page 3 does not.
            if (currentPage > ongoingPage) {
                lblChallenge.setTextColor(GeneralUtil.getColor(R.color.scheduled_challenge_leaderboard, getActivity()));

            } else {
                lblChallenge.setTextColor(GeneralUtil.getColor(R.color.vo2max_info_title, getActivity()));
                view.setOnClickListener(deviceMenuItem.getOnSingleClickListener());
            }

        } else {
            // Non-campaign challenges are clickable on every page.
            view.setOnClickListener(deviceMenuItem.getOnSingleClickListener());
        }



        // Labels are one-based, so currentPage 0 shows the challenge string followed by 1.
        lblChallenge.setText(getActivity().getString(R.string.challenge) + " " + Integer.toString((currentPage + 1)));

        // lastIndex acts as the entry count, so with lastIndex 4 only page 3 hides its divider.
        if ((lastIndex - 1) == currentPage) {
            viewDivider.setVisibility(View.GONE);
        }

        GeneralUtil.setBackgroundColor(getActivity(), R.color.dashboard_menu_bg, backgroundLayout);

        // Applied last, so a selected entry always shows the join_button colour in place of any
        // campaign colour set above. Its click listener stays as decided earlier.
        if(deviceMenuItem.isSelected()) {
            lblChallenge.setTextColor(GeneralUtil.getColor(R.color.join_button, getActivity()));

            //need the background to be transparent when view is selected
            backgroundLayout.setBackground(null);
            selectedLayout.setBackground(GeneralUtil.getDrawable(R.drawable.challenge_tab_active, getActivity()));

        } else {
            // Clears the highlight drawable so an unselected entry shows only the box background.
            selectedLayout.setBackground(null);
            GeneralUtil.setBackgroundColor(getActivity(), R.color.profile_about_faq_box_bg, backgroundLayout);
        }

        return view;
    }

}
