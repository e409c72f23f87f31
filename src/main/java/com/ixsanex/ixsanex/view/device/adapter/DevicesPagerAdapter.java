/*
 * Supplies one ViewPager page per device, inflating a tracker layout for Tracker items and a scale
 * layout for Scale items. The page view itself is the key object, so isViewFromObject compares by
 * identity. setContext and setDeviceItemList must be called before the pager asks for a count or a
 * page.
 */
package com.ixsanex.ixsanex.view.device.adapter;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.scale.Scale;
import ixsanex.app.base.model.tracker.Tracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.List;

public class DevicesPagerAdapter extends PagerAdapter {

    public static final String LOG_TAG = DevicesPagerAdapter.class.getSimpleName();
    Context mContext;
    List<IxsanexDevice> deviceItemList;

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setDeviceItemList(List<IxsanexDevice> deviceItemList) {
        // The log line calls size(), so a null list throws here.
        GeneralUtil.log(DevicesPagerAdapter.class, LOG_TAG, "deviceItemList size: " + deviceItemList.size());
        this.deviceItemList = deviceItemList;
    }

    @Override
    public int getCount() {
        return deviceItemList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        GeneralUtil.log(DevicesPagerAdapter.class, LOG_TAG, "instantiateItem pos: " + position);

        IxsanexDevice item = deviceItemList.get(position);

        View view = null;

        if (item instanceof Tracker) {
            // The view is inflated with a null root, so the root's XML layout params are not
            // applied, and addView gives it the container's default params.
            view = LayoutInflater.from(mContext).inflate(R.layout.device_swift_layout, null);
        } else if (item instanceof Scale) {
            view = LayoutInflater.from(mContext).inflate(R.layout.device_sense_layout, null);
        }

        // Any device that is neither a Tracker nor a Scale leaves view null, and this call then
        // throws NullPointerException.
        view.setId(position);

        container.addView(view);

        return view;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
