/*
 * Renders one page of the history device menu strip. newInstance packs the page index, the total
 * item count and a DeviceMenuItem into the arguments, and onCreate unpacks them. onCreateView then
 * draws the item either selected or unselected and attaches the item's own click listener.
 * SlideMenuHistoryAdapter creates one instance per menu item.
 */
package com.ixsanex.ixsanex.view.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.DeviceMenuItem;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;

/**
 * History swipe menu
 */
public class SlideHistoryMenuFragment extends IxsanexBaseFragmentNative {


    // the fragment initialization parameters
    private static final String ARG_PAGE_NUMBER = "pageNumber";
    private static final String ARG_LAST_INDEX = "ARG_LAST_INDEX";
    private static final String DEVICE_MENU_ITEM = "DEVICE_MENU_ITEM";

    private DeviceMenuItem deviceMenuItem;


    private int currentPage;
    private int lastIndex;

    public SlideHistoryMenuFragment() {
        // Required empty public constructor
    }

    /**
     * lastIndex is the item count rather than the last index, so the page whose index equals count
     * minus one is the final one.
     */
    public static SlideHistoryMenuFragment newInstance(int page, DeviceMenuItem deviceMenuItem, int lastIndex) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_NUMBER, page);
        args.putInt(ARG_LAST_INDEX, lastIndex);
        args.putParcelable(DEVICE_MENU_ITEM, deviceMenuItem);

        SlideHistoryMenuFragment fragment = new SlideHistoryMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading back from the arguments keeps the page index, count and item when the framework
        // recreates the fragment through the empty constructor.
        if (getArguments() != null) {
            deviceMenuItem = getArguments().getParcelable(DEVICE_MENU_ITEM);
            currentPage = getArguments().getInt(ARG_PAGE_NUMBER);
            lastIndex = getArguments().getInt(ARG_LAST_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        RelativeLayout parentView = (RelativeLayout) inflater.inflate(R.layout.fragment_history_item, container, false);
        ImageView imageView = (ImageView) parentView.findViewById(R.id.imageViewMenu);
        View backgroundView = parentView.findViewById(R.id.backgroundView);
        parentView.findViewById(R.id.backgroundView2);
        View selectedView = parentView.findViewById(R.id.selectedView);
        View viewDivider = parentView.findViewById(R.id.viewDivider);

        // The final page hides its divider, so no separator trails after the last menu item.
        if (lastIndex - 1 == currentPage) {
            viewDivider.setVisibility(View.GONE);
        }

        // A selected item gets its selected background on the overlay view, its base background
        // cleared and the selected icon; an unselected item gets the reverse, with the plain menu
        // colour and the default icon.
        if (deviceMenuItem.isSelected()) {
            // show overlay
            GeneralUtil.setBackgroundDrawable(getActivity(), deviceMenuItem.getSelectedBackgroundResource(), selectedView);
            backgroundView.setBackground(null);
            GeneralUtil.setImageDrawable(getActivity(), deviceMenuItem.getSelectedDrawableResource(), imageView);
        } else {
            selectedView.setBackground(null);
            GeneralUtil.setBackgroundColor(getActivity(), R.color.history_menu_type_bg, backgroundView);
            GeneralUtil.setImageDrawable(getActivity(), deviceMenuItem.getDefaultDrawableResource(), imageView);
        }

        // Taps go straight to the listener carried by the DeviceMenuItem, so this fragment holds
        // no click logic of its own.
        parentView.setOnClickListener(deviceMenuItem.getOnSingleClickListener());

        return parentView;
    }
}
