/*
 * Displays one device menu entry as its own fragment page. newInstance stores a page number and a
 * parcelable DeviceMenuItem in the arguments, and onCreate reads them back. onCreateView inflates
 * a container and, only when an item was given, adds one item view with the item's text, default
 * icon and click listener.
 */
package com.ixsanex.ixsanex.view.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.DeviceMenuItem;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;

public class SlideDeviceMenuFragment extends IxsanexBaseFragmentNative {
    private static final String DEVICE_MENU_ITEM = "DEVICE_MENU_ITEM";
    private static final String ARG_PAGE_NUMBER = "pageNumber";

    private DeviceMenuItem deviceMenuItem;
    private int mParam;

    /**
     * Passing the values through setArguments lets the system recreate the fragment with the same
     * page number and item.
     */
    public static SlideDeviceMenuFragment newInstance(int pageNumber, DeviceMenuItem deviceMenuItem) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_NUMBER, pageNumber);
        args.putParcelable(DEVICE_MENU_ITEM, deviceMenuItem);

        SlideDeviceMenuFragment fragment = new SlideDeviceMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, deviceMenuItem stays null and the page shows an empty container.
        if (getArguments() != null) {
            deviceMenuItem = getArguments().getParcelable(DEVICE_MENU_ITEM);
            mParam = getArguments().getInt(ARG_PAGE_NUMBER, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_devices_menu, container, false);
        LinearLayout deviceView = null;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 with full height lets the item fill the container's free space along its
        // orientation.
        params.weight = 1;
        if (deviceMenuItem != null) {
            // The item is inflated with no parent, so its root layout parameters are not applied;
            // the explicit params passed to addView set its size.
            deviceView = (LinearLayout) inflater.inflate(R.layout.fragment_devices_menu_item, null);
            TextView textViewMenu = (TextView) deviceView.findViewById(R.id.textViewMenu);
            ImageView imageViewMenu = (ImageView) deviceView.findViewById(R.id.imageViewMenu);
            textViewMenu.setText(deviceMenuItem.getMenuText());
            imageViewMenu.setImageResource(deviceMenuItem.getDefaultDrawableResource());
            deviceView.setOnClickListener(deviceMenuItem.getOnSingleClickListener());
            rootLayout.addView(deviceView, params);
        }

        return rootLayout;
    }
}
