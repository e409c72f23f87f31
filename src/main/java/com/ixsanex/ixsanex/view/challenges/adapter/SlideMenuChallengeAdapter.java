/*
 * Supplies a ViewPager with one SlideChallengeMenuFragment per menu item, each given the current
 * challenge. The page count is cached from the list size in the constructor and in updateAdapter,
 * and getPageWidth uses it so that up to three pages share the screen. Because getItemPosition
 * always answers POSITION_NONE, a notifyDataSetChanged after updateAdapter rebuilds every page
 * from the new items.
 */
package com.ixsanex.ixsanex.view.challenges.adapter;

import ixsanex.app.base.model.challenge.Challenge;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.DeviceMenuItem;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.challenges.fragment.SlideChallengeMenuFragment;

import java.text.MessageFormat;
import java.util.List;

public class SlideMenuChallengeAdapter extends FragmentStatePagerAdapter {
    private int page = 1;
    private List<DeviceMenuItem> menuItems;
    private FragmentActivity activity;
    private Challenge challenge;

    public SlideMenuChallengeAdapter(FragmentManager fm, int behaviour, List<DeviceMenuItem> menuItems, FragmentActivity activity, Challenge challenge) {
        super(fm);
        // Calls size() on the list, so a null menu list throws here; this cached count is what
        // getCount reports.
        page = menuItems.size();
        this.menuItems = menuItems;
        this.activity = activity;
        this.challenge = challenge;
    }

    /**
     * Does not notify the pager itself; the caller must call notifyDataSetChanged for the new
     * count and fragments to appear.
     */
    public void updateAdapter(List<DeviceMenuItem> menuItems, Challenge challenge) {
        page = menuItems.size();
        this.menuItems = menuItems;
        this.challenge = challenge;
    }

    @Override
    public Fragment getItem(int position) {
        if (menuItems != null) {
            return SlideChallengeMenuFragment.newInstance(position, menuItems.get(position), menuItems.size(), challenge);
        } else {
            return SlideChallengeMenuFragment.newInstance(position, null, 0, null);
        }
    }

    @Override
    public int getCount() {
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages are titled by a one-based position, so position 0 is formatted into the string
        // resource as 1.
        return GeneralUtil.fromHtml(MessageFormat.format(activity.getString(R.string.leaderboard_individual_rank1), position + 1));
    }

    @Override
    public float getPageWidth(int position) {
        // Width is a fraction of the pager: one page fills it, two take half each, three a third
        // each, and four or more take 0.3 so a little over three show at once.
        if (page == 1) {
            return 1F;
        } else if (page == 2) {
            return 0.5F;
        } else if (page == 3) {
            return 0.3334F;
        } else {
            return 0.3F;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return (POSITION_NONE);
    }
}
