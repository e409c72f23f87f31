/*
 * Shows a pop-up fragment whose close text view removes it by popping the back stack. onCreateView
 * inflates the layout, initView finds the close button in it, and initOnClickListener attaches the
 * listener. That order matters because the listener is set on the field that initView fills.
 */
package com.ixsanex.ixsanex.view.device.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;

public class DialogPopUpCustomizeDisplay extends IxsanexBaseFragmentNative {
    private View mView = null;

    private TextView closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is returned, so initView never runs and closeButton stays
        // null.
        if (container == null) {
            return null;
        }

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mView = inflater.inflate(R.layout.dialog_pop_up_customize_display, container, false);

        initView();
        initOnClickListener();

        return mView;
    }

    private void initOnClickListener(){
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    private void initView(){
        closeButton = (TextView) mView.findViewById(R.id.close_button);
    }
}
