/*
 * Shows a trophy image in a fragment popup with a close button that pops the back stack.
 * onCreateView inflates the layout, then binds the views, draws the image and wires the click in
 * that order, because each step uses the fields the step before it filled.
 */
package com.ixsanex.ixsanex.view.challenges;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;

public class DialogPopUpChallengeTrophy extends IxsanexBaseFragmentNative {

    // View
    private View mView = null;
    private ImageView closeButton;
    private ViewGroup tutorialTop;
    private ImageView backgroundImage;
    private Bitmap mBitmap;
    private Resources mResources;

    /**
     * Returns null when there is no parent container, so in that case nothing is inflated or
     * bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Validate parent container
        if (container == null)
            return null;

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.dialog_pop_up_challenge_trophy, container, false);
        initView();
        renderView();
        initOnClickListener();
        return mView;
    }

    private void initOnClickListener(){
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this fragment from the back stack and returns to the screen beneath it.
                popBackStack();
            }
        });
    }

    private void initView(){
        closeButton = (ImageView) mView.findViewById(R.id.close_button);
        tutorialTop = mView.findViewById(R.id.tutorialTop);
        backgroundImage = mView.findViewById(R.id.background_image);
    }

    private void renderView(){
        mResources = getResources();
        mBitmap = BitmapFactory.decodeResource(mResources, R.drawable.trophy_legend);
        backgroundImage.setImageBitmap(mBitmap);

        // The decoded bitmap is wrapped in a drawable that clips it to rounded corners with a
        // 50-pixel radius and anti-aliased edges, and this drawable replaces the plain bitmap set
        // just above.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mResources, mBitmap);
        drawable.setCornerRadius(50.0f);
        drawable.setAntiAlias(true);
        backgroundImage.setImageDrawable(drawable);
    }
}
