/*
 * Builds the pages of a ViewPager showing user slots, always eight pages, from sense_user_layout.
 * setContext must run before the pager asks for a page, and setUserList supplies the users. With
 * no list, each page keeps its layout defaults apart from the two hidden images. Each page gets
 * its position as view id and is added to the container; the view itself is returned as the page
 * key that isViewFromObject and destroyItem depend on. Because getItemPosition returns
 * POSITION_NONE, notifyDataSetChanged after a new list rebuilds every page.
 */
package com.ixsanex.ixsanex.adapter;

import ixsanex.app.base.model.User;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixsanex.ixsanex.R;

import java.util.List;

public class SenseUserPagerAdapter extends PagerAdapter {

    public static final String LOG_TAG = SenseUserPagerAdapter.class.getSimpleName();

    Context mContext;
    List<User> mUserList;

    public void setContext( Context context ) {
        mContext = context;
    }

    public void setUserList( List<User> mUserList ) {
        this.mUserList = mUserList;
    }

    @Override
    public int getCount() {
        // The count is fixed, so a non-null user list needs at least eight entries or get throws
        // for the higher positions.
        return 8;
    }

    @Override
    public boolean isViewFromObject( View view, Object object ) {
        // instantiateItem returns the page view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // A null mContext makes LayoutInflater.from throw, which is why setContext must be called
        // first.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View pagerView = inflater.inflate(R.layout.sense_user_layout, null);

        TextView lblUser = (TextView) pagerView.findViewById(R.id.lblUser);
        TextView lblUserNumber = (TextView) pagerView.findViewById(R.id.lblUserNumber);
        TextView lblUserName = (TextView) pagerView.findViewById(R.id.lblUserName);
        ImageView imgUserBg = (ImageView) pagerView.findViewById(R.id.imgUserBg);
        ImageView imgIxsanexIcon = (ImageView) pagerView.findViewById(R.id.imgIxsanexIcon);
        ImageView imgUserPic = (ImageView) pagerView.findViewById(R.id.imgUserPic);

        // Both images start hidden, and only the Ixsanex user branch shows the icon again.
        imgUserBg.setVisibility(View.INVISIBLE);
        imgIxsanexIcon.setVisibility(View.INVISIBLE);

        if( mUserList != null) {

            User user = mUserList.get(position);
            // Manual and Ixsanex users get the same avatar, name and slot number; the two branches
            // differ only in the icon visibility.
            if( user.getUserType() == User.UserType.Manual) {

                imgUserPic.setImageResource(R.drawable.avatar);
                lblUserName.setText(user.getUserName());
                // Slot numbers are one-based: position 0 shows "P1" and position 7 shows "P8".
                lblUserNumber.setText("P" + (position + 1));
                lblUser.setVisibility(View.INVISIBLE);
                imgIxsanexIcon.setVisibility(View.INVISIBLE);

            } else if( user.getUserType() == User.UserType.Ixsanex) {

                imgUserPic.setImageResource(R.drawable.avatar);
                lblUserName.setText(user.getUserName());
                lblUserNumber.setText("P" + (position + 1));
                lblUser.setVisibility(View.INVISIBLE);
                imgIxsanexIcon.setVisibility(View.VISIBLE);
            }
            else {
                // Any other user type is drawn as an empty slot: a placeholder picture, the slot
                // number in lblUser and no name.
                imgUserPic.setImageResource(R.drawable.senseuser_unselected);
                lblUser.setText("P" + (position + 1));

                // GONE releases the number label's space, unlike the INVISIBLE used for lblUser in
                // the other branches.
                lblUserNumber.setVisibility(View.GONE);
                lblUserName.setText("");
                imgIxsanexIcon.setVisibility(View.INVISIBLE);
            }
        }
        // With the position as id, a page can be found with findViewById(position) on the
        // container.
        pagerView.setId(position);

        container.addView(pagerView);

        return pagerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // recreate all pages when data set changed
        return PagerAdapter.POSITION_NONE;
    }
}
