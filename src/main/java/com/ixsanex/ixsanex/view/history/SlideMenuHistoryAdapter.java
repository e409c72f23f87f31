/*
 * Pages a list of DeviceMenuItem entries, one SlideHistoryMenuFragment per item, with the page
 * count taken from the list size. Page width shrinks as the count grows so that several items fit
 * on screen at once.
 */
package com.ixsanex.ixsanex.view.history;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixsanex.ixsanex.model.DeviceMenuItem;

import java.util.List;

public class SlideMenuHistoryAdapter extends FragmentStatePagerAdapter {

    private List<DeviceMenuItem> menuItems;

    private int page = 1;

    public SlideMenuHistoryAdapter(FragmentManager fm, int page, List<DeviceMenuItem> items) {
        super(fm);
        // The count comes from items.size() rather than from the page argument.
        this.page = items.size();
        this.menuItems = items;
    }

    /**
     * Replaces the list and count; the pager only rebuilds once notifyDataSetChanged is called.
     */
    public void updateAdapter(List<DeviceMenuItem> items) {
        this.page = items.size();
        this.menuItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        SlideHistoryMenuFragment fragment;
        if (menuItems != null) {
            fragment = SlideHistoryMenuFragment.newInstance(position, menuItems.get(position), menuItems.size());
        } else {
            fragment = SlideHistoryMenuFragment.newInstance(position, null, 0);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return page;
    }

    /**
     * One item fills the width, two take half each, and three or more take 1/4.5 ≈ 0.22, so about
     * four and a half items are visible.
     */
    @Override
    public float getPageWidth(int position) {
        if (page == 1) {

            return 1;
        } else if (page == 2) {
            return 0.5f;
        } else {
            return (float) 1 / 4.5f;
        }
    }

    /**
     * POSITION_NONE makes every existing page be recreated on notifyDataSetChanged, so updated
     * selection state gets redrawn.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
