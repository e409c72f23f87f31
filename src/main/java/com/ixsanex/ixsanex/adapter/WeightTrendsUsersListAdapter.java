/*
 * Feeds a RecyclerView with weight-trend user bubbles from a list of SenseUser entries, using the
 * weight_trends_user_layout. Positions 0 and 1 are bound as invisible placeholders, so users are
 * displayed only from index 2 on, while getItemCount still reports the full list size. Each
 * visible row gets a background chosen by the user's number and, when the name is not empty, the
 * user's name. setSenseUserList replaces the list without notifying the RecyclerView, so the
 * caller has to trigger the refresh.
 */
package com.ixsanex.ixsanex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.server.model.SenseUser;

import java.util.List;

public class WeightTrendsUsersListAdapter extends RecyclerView.Adapter<WeightTrendsUsersListAdapter.WeighTrendUsersListViewHolder> {

    private LayoutInflater layoutInflater;
    private FragmentActivity mActivity;
    private List<SenseUser> senseUserList;

    public WeightTrendsUsersListAdapter(FragmentActivity activity, List<SenseUser> userList) {

        mActivity = activity;
        // The stored inflater comes from the activity, whereas onCreateViewHolder inflates from
        // the parent's context.
        layoutInflater = LayoutInflater.from(mActivity);
        senseUserList = userList;
    }

    public void setSenseUserList(List<SenseUser> mSenseUserList) {

        this.senseUserList = mSenseUserList;
    }

    @Override
    public WeighTrendUsersListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weight_trends_user_layout, parent, false);
        return new WeighTrendUsersListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WeighTrendUsersListViewHolder holder, int position) {

        if( senseUserList != null && senseUserList.size() > 0 ) {

            // The list itself must contain entries at indexes 0 and 1, since they count toward
            // getItemCount even though they are never shown.
            if( position == 0 || position == 1) {
                // The blank position for recyclerview
                holder.mainContainer.setVisibility(View.INVISIBLE);
            } else {
                // The adapter position indexes the list directly; no offset is subtracted for the
                // two placeholders.
                SenseUser senseUser = senseUserList.get(position);
                // Visibility is set back to VISIBLE because a holder used earlier for a
                // placeholder position may be recycled here.
                holder.mainContainer.setVisibility(View.VISIBLE);
                holder.setUserBg( senseUser.getUserNo() );
                // An empty name leaves the label showing whatever a recycled holder displayed
                // before, and a null name throws on equalsIgnoreCase.
                if( !senseUser.getUserName().equalsIgnoreCase("")) {
                    holder.userName.setText(senseUser.getUserName());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if(senseUserList != null)
            return senseUserList.size();
        return 0;
    }

    /**
     * This is an inner, non-static class, so each holder keeps a reference to its adapter
     * instance.
     */
    public class WeighTrendUsersListViewHolder extends RecyclerView.ViewHolder {

        /**
         * The fields are public so onBindViewHolder can set them directly without getters.
         */
        public TextView userName;
        public ImageView mImgUserBg;
        public ViewGroup mainContainer;

        public WeighTrendUsersListViewHolder(View view) {
            super(view);
            mainContainer = (ViewGroup) view.findViewById(R.id.mainUserContainer);
            userName = (TextView) view.findViewById(R.id.lblUserName);
            mImgUserBg = (ImageView) view.findViewById(R.id.imgUserBg);
        }

        /**
         * User numbers 1 to 8 each map to their own circle drawable. Any other number, for example
         * 0 or 9, falls back to the userx drawable.
         */
        public void setUserBg( int userNo ) {
            switch( userNo ) {

                case 1:
                    mImgUserBg.setImageResource( R.drawable.weight_trends_circle_bg_user1 );
                    break;

                case 2:
                    mImgUserBg.setImageResource( R.drawable.weight_trends_circle_bg_user2 );
                    break;

                case 3:
                    mImgUserBg.setImageResource( R.drawable.weight_trends_circle_bg_user3 );
                    break;

                case 4:
                    mImgUserBg.setImageResource( R.drawable.weight_trends_circle_bg_user4 );
                    break;

                case 5:
                    mImgUserBg.setImageResource( R.drawable.weight_trends_circle_bg_user5 );
                    break;

                case 6:
                    mImgUserBg.setImageResource( R.drawable.weight_trends_circle_bg_user6 );
                    break;

                case 7:
                    mImgUserBg.setImageResource( R.drawable.weight_trends_circle_bg_user7 );
                    break;

                case 8:
                    mImgUserBg.setImageResource( R.drawable.weight_trends_circle_bg_user8 );
                    break;

                default:
                    mImgUserBg.setImageResource( R.drawable.weight_trends_circle_bg_userx );
                    break;
            }
        }
    }
}
