/*
 * Shows the introduction page that starts profile setup after verification. It inflates the
 * introduction layout into the account-creation frame, blanks the title, hides the back button and
 * sends Next to the gender screen with the CORPORATE_USER flag. Back must be pressed twice within
 * two seconds to leave, with a toast after the first press.
 */
package com.ixsanex.ixsanex.view.signup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.ViewUtils;

public class CreateAccountIntroductionActivity extends AppCompatActivity {


    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;
    private Button mBtnNext;
    /**
     * True for two seconds after a first back press; a second press in that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;


    private RelativeLayout relativeLayoutCreateAccount;
    /**
     * Stays false when there are no extras or the key is missing.
     */
    private boolean isCorpUser;
    public static final String CORPORATE_USER = "CORPORATE_USER";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_account);
        initializedViewComponent();

        // Runs after the views are set up, which is fine because isCorpUser is read only when Next
        // is clicked.
        parsingBundleData();
    }

    private void parsingBundleData() {
        if (getIntent().getExtras() != null) {
            isCorpUser = getIntent().getExtras().getBoolean(CreateAccountIntroductionActivity.CORPORATE_USER);
        }
    }

    private void initializedViewComponent() {
        initView();
        renderViewData();
        initOnClickListener();
    }

    private void renderViewData() {

        LayoutInflater mInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final RelativeLayout createAccountView = (RelativeLayout) mInflater.inflate(R.layout.create_account_introduction, null);

        // The header and Next button are looked up after this addView.
        relativeLayoutCreateAccount.addView(createAccountView);

        // The header and the Next button belong to the page just added, so they are found now.
        mLblHeaderTitle = (TextView) findViewById(R.id.label_header_title);
        mBtnHeaderBack = (ImageView) findViewById(R.id.header_button_back);
        mBtnNext = (Button) findViewById(R.id.button_big_center_bottom);

        mLblHeaderTitle.setText("");
        mBtnHeaderBack.setVisibility(View.GONE);
    }

    private void initOnClickListener() {
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Always written, so the gender screen receives a non-null corporate flag from
                // here.
                bundle.putBoolean(CORPORATE_USER, isCorpUser);
                ViewUtils.switchActivity(CreateAccountIntroductionActivity.this, CreateAccountGenderActivity.class, false, bundle);
            }
        });
    }

    private void initView() {
        relativeLayoutCreateAccount = (RelativeLayout) findViewById(R.id.frame_create_account);
    }


    @Override
    public void onBackPressed() {
        // A second press within the window falls through to the default back handling.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.please_click_back_to_exit), Toast.LENGTH_SHORT).show();

        // The no-argument Handler posts to this thread's looper; for example, pressing at 0 s
        // shows the toast, pressing at 1.5 s exits, and pressing at 2.5 s shows the toast again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

}
