/*
 * Shows the leaderboards of a challenge, or of each stage of a campaign challenge, with a slider
 * of numbered tabs on top and the chosen stage's leaderboard in a child fragment below. The
 * challenge arrives as a parcelable argument. onCreateView sets up the views and starts an
 * AsyncTask whose background step builds the stage list, titles and tab items through
 * AllLeaderboardController. When that step finishes, a runnable posted 150 ms later sets the
 * slider adapter and loads the selected tab, and each tab click repeats that load for its own
 * index. menuCount is the shared index of the selected stage, and onDestroyView cancels any
 * pending work.
 */
package com.ixsanex.ixsanex.view.challenges.fragment;

import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.TeamChallengeProgress;
import ixsanex.app.base.model.enummodel.ChallengeType;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.model.DeviceMenuItem;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.challenges.adapter.AllLeaderboardListAdapter;
import com.ixsanex.ixsanex.view.challenges.adapter.SlideMenuChallengeAdapter;
import com.ixsanex.ixsanex.view.challenges.controller.AllLeaderboardController;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AllLeaderboardFragment extends IxsanexBaseFragmentNative
{
    public static final String TAG_LOG = "AllLeaderboardFragment";

    public static final String FULL_CHALLENGE = "FULL_CHALLENGE";
    public static final String CHALLENGE_PROGRESS = "CHALLENGE_PROGRESS";


    List<IndividualChallengeProgress> individualChallengeProgressList;
    List<TeamChallengeProgress> teamChallengeProgressList;
    String[] activityType;
    private FragmentActivity activity;
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private Bundle mBundle;
    private View mView;
    private AllLeaderboardController leaderboardController;
    private AllLeaderboardListAdapter leaderboardListAdapter;
    private RecyclerViewEmptySupport leaderboardList;
    private TextView mTitle, challengeRankLbl, challengeTypeLbl;
    private ImageView trophyIcon;
    private ImageView mBackBtn;
    /**
     * lastCmpChallenge starts as an empty Challenge and is replaced in populateMenuItems by the
     * ongoing stage, reloaded by ID.
     */
    private Challenge challenge, lastCmpChallenge = new Challenge();
    private TeamChallengeProgress teamChallengeProgress;
    private RelativeLayout challengeStatusView;
    private SlideMenuChallengeAdapter slideMenuChallengeAdapter;
    private List<DeviceMenuItem> deviceMenuItems;
    private List<String> challengeTitleList;
    private List<Challenge> challengeList;
    private ViewPager viewPagerChallengeSlider;
    /**
     * Index into challengeList and deviceMenuItems of the selected stage. It is written on the
     * worker thread in populateMenuItems and by tab clicks on the main thread.
     */
    private int menuCount;
    private FrameLayout viewLeaderboardDataContainer;
    private FrameLayout.LayoutParams lp;
    /**
     * Top margin in pixels, last computed for lp in requestChangingMenu.
     */
    private int top = 0;
    /**
     * Kept so onDestroyView can cancel the load.
     */
    private AsyncTask<Boolean, Void, String> refreshTask;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a parent container nothing is inflated and no load starts.
        if (container == null)
        {
            return null;
        }
        mView = inflater.inflate(R.layout.all_leaderboard_fragment, container, false);
        mInflater = inflater;
        mContainer = container;
        mBundle = savedInstanceState;
        initialiseViewComponent(mView);
        return mView;
    }

    /**
     * The order matters: the bundle must set challenge and the views must be found before
     * renderViewData starts the background load, and that load also needs the controller created
     * by initController.
     */
    private void initialiseViewComponent(View view) {
        parsingBundleData();
        initView(view);
        initController();
        renderViewData();
        initOnClickListener();
    }

    /**
     * menuCount is reset only when arguments exist; without them challenge stays null.
     */
    private void parsingBundleData() {
        if (getArguments() != null)
        {
            challenge = getArguments().getParcelable( FULL_CHALLENGE );
            menuCount = 0;
        }
    }

    private void initView(View view) {
        mTitle = mView.findViewById( R.id.txt_title );
        mBackBtn = (ImageView) mView.findViewById( R.id.img_Back );
        viewPagerChallengeSlider = (ViewPager) mView.findViewById(R.id.viewPagerChallengeSlider);
        // Raises the slider above its siblings so the child leaderboard fragment does not draw
        // over it.
        viewPagerChallengeSlider.bringToFront();
        viewLeaderboardDataContainer = (FrameLayout) view.findViewById( R.id.viewLeaderboardDataContainer );
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT );
    }

    private void initController() {
        leaderboardController = new AllLeaderboardController();
    }

    private void renderViewData() {
        mTitle.setText( getString( R.string.all_leaderboard_title ) );
        viewPagerChallengeSlider.setClipToPadding(false);
        viewPagerChallengeSlider.setPageMargin(0);
        // Starting the task here makes populateMenuItems run off the main thread.
        refreshTask = new refreshAllLeaderboard( mInflater, mContainer, mBundle ).execute();
    }

    private void initOnClickListener() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v )
            {
                popBackStack();
            }
        });
    }

    /**
     * Runs on the AsyncTask's worker thread, so it only fills lists and fields; the views are
     * touched later on the main thread.
     */
    private void populateMenuItems()
    {
        String sequenceStr;
        deviceMenuItems = new ArrayList<>();
        challengeList = new ArrayList<>();
        challengeTitleList = new ArrayList<>();

        // A challenge without an ID leaves challengeList empty.
        if(challenge.getChallengeID() != null)
        {
            challengeList.add(challenge);
            // For a campaign the parent comes first and its stages follow, so tab i+1 shows
            // challengeList entry i.
            if( challenge.getChallengeType().equals( ChallengeType.CAMPAIGN_CHALLENGE) )
            {
                List<Challenge> challengeListTemp = challenge.getCmpChallengeList();
                challengeList.addAll( challengeListTemp );
            }
        }

        // The controller picks the ongoing stage, which is then reloaded by ID so that its entry
        // in the list carries current data.
        lastCmpChallenge = leaderboardController.setOnGoingChallenge( challenge );
        int lastCmpChallengeId = lastCmpChallenge.getChallengeID();
        lastCmpChallenge = leaderboardController.updateChallenge( lastCmpChallengeId );

        // Only the first entry with the same ID is swapped for the reloaded copy.
        for(int i=0; i<challengeList.size();i++)
        {
            if( challengeList.get(i).getChallengeID().intValue() == lastCmpChallenge.getChallengeID().intValue() )
            {
                challengeList.set( i, lastCmpChallenge );
                break;
            }
        }

        // Tabs and titles are built only when the challenge has campaign stages; a plain challenge
        // gets no tab items.
        if(challenge.getCmpChallengeList()!= null && challenge.getCmpChallengeList().size() > 0)
        {
            for(int i=0;i<challengeList.size();i++)
            {
                sequenceStr = Integer.toString(i + 1);
                // Titles number the entries from 1 using the challenge_sequence pattern.
                String title = MessageFormat.format(getString(R.string.challenge_sequence), sequenceStr);
                challengeTitleList.add( title );
                if(lastCmpChallenge.getChallengeID() == challengeList.get(i).getChallengeID())
                {
                    menuCount = i;
                }
                // Copying i into a final local gives each listener its own index, because the
                // listener runs after the loop has ended.
                final int index = i;
                deviceMenuItems.add(new DeviceMenuItem(index+1, new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        menuCount = index;
                        onLoadSelectedMenu(menuCount,false);
                    }
                }));
            }
        }
    }

    /**
     * Marks the tab at index menu as selected and builds or refreshes the slider adapter, but only
     * when hosted by HomeMemberActivity. The work goes through runOnUiThread, which runs at once
     * when it is already on the main thread.
     */
    private void requestChangingMenu(final int menu) {

        if (getActivity() == null
                || !(getActivity() instanceof HomeMemberActivity)) {
            return;
        }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < deviceMenuItems.size(); i++) {
                        if (i == menu) {
                            deviceMenuItems.get(i).setSelected(true);
                        } else {
                            deviceMenuItems.get(i).setSelected(false);
                        }
                    }
                    // A single tab uses no top offset, while several tabs pull lp up by 10 dp,
                    // which is -20 px at a density of 2.
                    if(deviceMenuItems.size() == 1)
                    {
                        top = convertDpToPx( 0 );
                    }
                    else {
                        top = convertDpToPx(-10);
                    }
                    lp.setMargins(0,top,0, 0);

                    // The first call creates the adapter and jumps to menuCount. Later calls hand
                    // the same adapter the new items and challenge so it redraws.
                    if (slideMenuChallengeAdapter == null) {
                        slideMenuChallengeAdapter = new SlideMenuChallengeAdapter(getChildFragmentManager(), 0, deviceMenuItems, getActivity(),challenge);
                        viewPagerChallengeSlider.setAdapter(slideMenuChallengeAdapter);
                        viewPagerChallengeSlider.setCurrentItem(menuCount);
                        slideMenuChallengeAdapter.notifyDataSetChanged();
                    } else {
                        slideMenuChallengeAdapter.updateAdapter(deviceMenuItems, challenge);
                        slideMenuChallengeAdapter.notifyDataSetChanged();
                    }
                }
            });
    }

    /**
     * Builds the menu data in the background, then schedules the slider set-up and the first
     * leaderboard load on the main looper.
     */
    public class refreshAllLeaderboard extends AsyncTask<Boolean, Void, String>
    {
        private LayoutInflater mInflater;
        private ViewGroup mContainer;
        private Bundle mBundle;

        public refreshAllLeaderboard( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
        {
            mInflater = inflater;
            mContainer = container;
            mBundle = savedInstanceState;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns null because the results are carried through the fragment's fields.
         */
        @Override
        protected String doInBackground(Boolean... params) {
            populateMenuItems();
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            // Runs on the main looper after a 150 ms delay before building the slider and loading
            // the selected tab, unless the view is destroyed first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLeaderboardList();
                    onLoadSelectedMenu( menuCount, false );

                }
            }, 150);
        }
    }

    /**
     * Selects tab position and swaps the container's child fragment for a
     * ViewAllLeaderboardFragment, passing that stage's challenge under FULL_CHALLENGE. position
     * must be a valid index into challengeList.
     */
    private void onLoadSelectedMenu( int position, boolean splTab)
    {

        requestChangingMenu(position);
        ViewAllLeaderboardFragment viewAllLeaderboardFragment = new ViewAllLeaderboardFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable( FULL_CHALLENGE, challengeList.get(position));
        replaceChildFragment(R.id.viewLeaderboardDataContainer, viewAllLeaderboardFragment, ViewAllLeaderboardFragment.TAG_LOG, bundle);
    }

    /**
     * Hides the slider for a plain challenge. For a campaign it sets a fresh adapter over
     * deviceMenuItems and scrolls to menuCount. Outside HomeMemberActivity no adapter is created
     * here, so the slider gets whatever adapter the field already holds.
     */
    private void refreshLeaderboardList()
    {
        if (challenge.getChallengeType() == ChallengeType.CHALLENGE) {
            viewPagerChallengeSlider.setVisibility(View.GONE);
        } else {
            if (getActivity()!=null && getActivity() instanceof  HomeMemberActivity) {
                slideMenuChallengeAdapter = new SlideMenuChallengeAdapter(getChildFragmentManager(), 0, deviceMenuItems, getActivity(),challenge);
            }
            viewPagerChallengeSlider.setAdapter(slideMenuChallengeAdapter);
            viewPagerChallengeSlider.setCurrentItem(menuCount);
        }
        // Loads the activity_type names into activityType, which needs an attached activity.
        activityType = getActivity().getResources().getStringArray(R.array.activity_type);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The menu load and its delayed slider set-up need this view and the activity; a new
        // view starts its own load.
        if (refreshTask != null) {
            // cancel(false) lets a running doInBackground finish but stops onPostExecute from
            // being called.
            refreshTask.cancel(false);
        }
        // A null token removes every message and runnable this handler has queued.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Converts dp to pixels using the display density. The cast truncates toward zero, so -10 dp
     * gives -15 at density 1.5 and -26 at density 2.625.
     */
    private int convertDpToPx( int valueDp )
    {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                valueDp,
                getActivity().getResources().getDisplayMetrics());
    }

}
