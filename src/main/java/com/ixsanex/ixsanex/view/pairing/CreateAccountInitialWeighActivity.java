/*
 * Hosts the initial weigh step of setup in one full-screen container. It takes a parcelable user
 * from the launching intent and places InitialWeighFragment with that user and a setup flag. It
 * also answers the location permission request so the fragment's scale scan can start, and back
 * navigation finishes the activity with a slide transition.
 */
package com.ixsanex.ixsanex.view.pairing;

import ixsanex.app.base.model.User;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.MarshmallowHelper;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;

public class CreateAccountInitialWeighActivity extends IxsanexBaseActivity
{
    private static final String TAG_LOG = "CreateAccountInitialWeighActivity";
    private String accountID;
    private User senseUser;

    private CreateAccountInitialWeighController controller;

    private InitialWeighFragment initialWeighFragment;

    private FrameLayout homeContent;

    private RelativeLayout failContainer;
    private AnimationDrawable frameAnimation;
    private TextView lblTipContent;
    private TextView lblWeighLater;
    private ImageView mAnim;
    private ImageView mAnimFail;
    private ImageView mBtnHeaderBack;
    private RelativeLayout mBtnNext;
    private ImageView mImgLoadingIndicator;
    private TextView mLblHeaderTitle;
    private ViewGroup mViewContainer;
    private RelativeLayout mViewGroupDevicePairingSuccess;
    private RelativeLayout mainContainer;
    private TextView mlblContent;
    private TextView mlblInstructions;
    private TextView mlblNext;
    private TextView mlblUserID;
    private boolean isFail = false;
    private Handler animHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without extras, senseUser stays null and the fragment still receives the SENSEUSER key
        // with a null value.
        if (getIntent().getExtras() != null)
            senseUser = getIntent().getExtras().getParcelable("SENSEUSER");
        setContentView(R.layout.base_activity_layout);
        initializeView();
    }

    private void initializeView()
    {
        initView();
        renderViewData();
    }

    private void initView()
    {
        homeContent = (FrameLayout) findViewById(R.id.frame_home_member_content_full);
    }

    private void renderViewData()
    {
        // A new fragment replaces whatever the container holds on every onCreate, and this field
        // keeps the reference that the permission handler uses.
        initialWeighFragment = new InitialWeighFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("SENSEUSER", senseUser);
        bundle.putBoolean("FROM_SETUP", true);
        ViewUtils.replaceFragment(this, R.id.frame_home_member_content_full, initialWeighFragment, InitialWeighFragment.TAG_LOG, bundle);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the location request code is handled; results for any other code are ignored.
        if (requestCode == MarshmallowHelper.PERMISSION_ACCESS_LOCATION)
        {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Location permission granted; scan only if location services are on
                if (GeneralUtil.isLocationEnabled(this))
                {
                    // Permission alone is not enough: the scan starts only when location services
                    // are also on.
                    initialWeighFragment.startScanScale();
                }
                else
                {
                    // Open the location settings screen
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The settings screen is opened with the same request code that the permission
                    // request used.
                    this.startActivityForResult(intent, MarshmallowHelper.PERMISSION_ACCESS_LOCATION);
                }
            }
            else
            {
                // permission denied, show a notice and leave
                Toast.makeText(this, getString(R.string.marshmallow_permission_denied), Toast.LENGTH_SHORT).show();
                // A denied or cancelled request leaves this step through the back path, which also
                // finishes the activity.
                onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // finish runs after super, and the slide transition replaces the default exit animation.
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


}
