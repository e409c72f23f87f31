/*
 * Asks a new user for a name during sign-up and passes it on with the rest of the sign-up data. A
 * ManualUser arrives in the extras under "SENSEUSER". Pressing next disables the button and hands
 * the typed name to CreateAccountSetNameController. On success its callbacks store the name on
 * that user and open the gender screen with the user under the same key. On failure they re-enable
 * the button and show an error dialog.
 */
package com.ixsanex.ixsanex.view.signup;

import ixsanex.app.base.model.user.ManualUser;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.signup.controller.CreateAccountSetNameController;

public class CreateAccountSetNameActivity extends IxsanexBaseActivity {
  private final static String TAG_LOG = CreateAccountSetNameActivity.class.getSimpleName();
  /**
   * Components
   */
  private TextView mLblHeaderTitle;
  private TextView mLblHeaderContent;
  private ImageView mBtnHeaderBack;
  private EditText mEditName;
  /**
   * Button
   */
  private Button next;
  /**
   * MANUAL USER OBJECT
   */
  private ManualUser manualUser;
  /**
   * Controller
   */
  private CreateAccountSetNameController controller;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extrasFromIntent = getIntent().getExtras();
    if (extrasFromIntent != null) {
      // manualUser stays null when there are no extras, yet onValidateSuccess calls setUserName on
      // it without a check, so it expects the previous screen to supply it.
      manualUser = extrasFromIntent.getParcelable("SENSEUSER");
    }
    setContentView(R.layout.create_account_username);
    initializedViewComponent();
    // The controller is created after the views are found, because its callbacks use next and
    // mEditName.
    initializeController();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Initialized view component
   */
  private void initializedViewComponent() {
    initView();
    renderViewData();
    initOnClickListener();
  }

  private void initializeController() {
    controller = new CreateAccountSetNameController() {

      @Override
      public void onValidateSuccess() {
        next.setEnabled(true);
        manualUser.setUserName(mEditName.getText()
            .toString());
        Bundle bundle = new Bundle();
        bundle.putParcelable("SENSEUSER", manualUser);
        // Forwarding uses the same key, so the next screen reads the updated user the same way
        // this one read it.
        ViewUtils.switchActivity(CreateAccountSetNameActivity.this, CreateAccountGenderActivity.class, false, bundle);
      }

      @Override
      public void showErrorDialog(ErrorInfo errorInfo, String message) {
        // The work is posted to the UI thread, so the button and dialog are touched there
        // whichever thread reports the error; re-enabling next undoes the disable done on click.
        CreateAccountSetNameActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            next.setEnabled(true);

            DialogHelper.getInstance()
                .hideLoadingIndicator(CreateAccountSetNameActivity.this, "loading_indicator");

            showSingleButtonBasicDialog(CreateAccountSetNameActivity.this, errorInfo, message);
          }
        });
      }

      @Override
      public void requestFocusName() {
        mEditName.requestFocus();
      }
    };
  }

  /**
   * Find the view components
   */
  private void initView() {
    mLblHeaderTitle = (TextView) findViewById(R.id.lblHeaderTitle);
    mBtnHeaderBack = (ImageView) findViewById(R.id.btnHeaderBack);
    mLblHeaderContent = (TextView) findViewById(R.id.lblHeaderContent);
    next = (Button) findViewById(R.id.button);
    mEditName = (EditText) findViewById(R.id.digit1);
  }

  private void renderViewData() {
    mLblHeaderTitle.setText(getString(R.string.hello));
    mLblHeaderContent.setText(GeneralUtil.fromHtml(getString(R.string.create_account_introduction_content)));
    // Removing the background drops the EditText's default drawable from the name field.
    mEditName.setBackground(null);
    mEditName.requestFocus();
    GeneralUtil.getInstance()
        .showSoftKeyboard(this);
  }

  private void initOnClickListener() {
    mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    next.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // next stays disabled until the controller reports success or an error, so repeated taps
        // cannot start a second validation.
        CreateAccountSetNameActivity.this.next.setEnabled(false);
        String name = CreateAccountSetNameActivity.this.mEditName.getText()
            .toString();
        controller.validateForm(CreateAccountSetNameActivity.this, name);
      }
    });
  }

  @Override
  public void onBackPressed() {
    GeneralUtil.log(CreateAccountSetNameActivity.class, TAG_LOG, "is Back pressed - onBackPressed");
    GeneralUtil.getInstance()
        .closeSoftKeyboard(this);
    // The slide transition is overridden right after super's back handling.
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }
}
