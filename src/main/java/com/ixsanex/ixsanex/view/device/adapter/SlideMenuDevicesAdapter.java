/*
 * Gives a view pager one SlideDeviceMenuFragment per device menu item, built from its position and
 * item. The page count is stored apart from the list. updateAdapter sets it to the list size.
 * Returning POSITION_NONE makes the pager rebuild every page after a data change.
 */
package com.ixsanex.ixsanex.view.device.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixsanex.ixsanex.model.DeviceMenuItem;
import com.ixsanex.ixsanex.view.device.SlideDeviceMenuFragment;

import java.util.List;

public class SlideMenuDevicesAdapter extends FragmentStatePagerAdapter {

    private int page = 1;
    private List<DeviceMenuItem> menuItems;
    public SlideMenuDevicesAdapter(FragmentManager fm, int page, List<DeviceMenuItem> menuItems) {
        super(fm);
        this.page = page;
        this.menuItems = menuItems;
    }

    public void updateAdapter(List<DeviceMenuItem> menuItems){
        this.page = menuItems.size();
        this.menuItems = menuItems;
    }

    @Override
    public Fragment getItem(int position) {
        if(menuItems!= null){
            return SlideDeviceMenuFragment.newInstance(position,menuItems.get(position));
        }else {
            // Without a list, each page is still created, but with a null item.
            return SlideDeviceMenuFragment.newInstance(position,null);
        }
    }

    @Override
    public int getCount() {
        return page;
    }

    @Override
    public float getPageWidth(int position) {

        // One page fills the width, two pages take half each, and three or more take 0.345 each,
        // so about three are visible at once.
        if(this.page == 1){
            return 1f;
        }else if(this.page == 2){
            return .5f;
        }else{
            return .345f;
        }

    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
