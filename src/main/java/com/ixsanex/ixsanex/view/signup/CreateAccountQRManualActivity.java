/*
 * Lets the user type a key by hand to register a tracker passed in from the previous screen. Text
 * in the single field is regrouped on every edit, keeping at most 15 typed characters with " - "
 * inserted after the fifth and tenth. A touch listener and the text watcher share the cursor
 * position and the last unformatted text, and use them to keep the cursor in place. Pressing next
 * prefixes a string resource, strips spaces, uppercases the key and hands it to a
 * ManualQRController. That controller's callbacks show dialogs or move on to the tutorial or the
 * home screen.
 */
package com.ixsanex.ixsanex.view.signup;

import ixsanex.app.base.model.tracker.Tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseActivity;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDeviceSearchingActivity;
import com.ixsanex.ixsanex.view.signup.controller.ManualQRController;
import com.ixsanex.ixsanex.view.tutorial.TutorialActivity;

public class CreateAccountQRManualActivity extends IxsanexBaseActivity {
  private final static String TAG_LOG = CreateAccountQRManualActivity.class.getSimpleName();
  /**
   * Controller
   */
  private ManualQRController manualQRController;
  /**
   * Runnable
   */
  private Runnable mSwitchActivityRunnable;
  /**
   * Handler
   */
  private Handler mSwitchActivityHandler;
  /**
   * Components
   */
  private TextView mLblHeaderTitle;
  private TextView mLblHeaderContent;
  private ImageView mBtnHeaderBack;
  private ViewGroup mViewContainer;
  private RelativeLayout mViewGroupDevicePairingSuccess;
  /**
   * EditText
   */
  private EditText mDigit1;
  /**
   * Intent
   */
  private Intent mReceivedIntent;
  private boolean isVerified = false;
  /**
   * Button
   */
  private Button next;
  /**
   * Getting device data
   */
  private int mDeviceType;
  /**
   * Tracker object that holds BLue Device Data
   */
  private Tracker tracker;
  /**
   * Last input without the separators
   */
  private String oldText;
  /**
   * Cursor position in the edit text
   */
  private int position;
  /**
   * Text Format
   */
  private String converted = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Getting Ixsanex User Data
    mDeviceType = IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice();
    // The tracker is read only when extras exist; otherwise it stays null and the controller
    // receives null.
    Bundle extrasFromIntent = getIntent().getExtras();
    if (extrasFromIntent != null) {
      /**
       * Get The Tracker that hold the Bluetooth data
       */
      tracker = extrasFromIntent.getParcelable(CreateAccountDeviceSearchingActivity.Companion.getDEVICE());
    }
    // The layout must be set before initializedViewComponent, because its lookups search this
    // layout, and the controller is built last so it receives the tracker read above.
    setContentView(R.layout.create_account_qr_manual);
    initializedViewComponent();
    initController();
  }

  private void initController() {
    // The anonymous subclass routes controller events back to this screen: errors become a
    // single-button dialog, a lost tracker offers a retry, and switchView picks the next screen.
    manualQRController = new ManualQRController(this, tracker) {
      @Override
      public void onRegisterDeviceSuccess() {
        super.onRegisterDeviceSuccess();

      }

      @Override
      public void showErrorDialog(ErrorInfo errorInfo, String title, DialogSingleButtonListener buttonListener) {
        super.showErrorDialog(errorInfo, title, buttonListener);
        // The dialog is shown after the controller's own handling, using the listener the
        // controller passed in.
        showSingleButtonBasicDialog(CreateAccountQRManualActivity.this, errorInfo, title, buttonListener);
      }

      @Override
      public void showTrackerDisconnected() {
        retryTrackerSetup();
      }

      @Override
      public void showNoNetwork() {
        showNoNetworkDialog(CreateAccountQRManualActivity.this);
      }

      @Override
      public void showBluetoothOffDialog() {
        DialogHelper.getInstance().showBluetoothOffDialog(CreateAccountQRManualActivity.this);
      }

      @Override
      public void switchView() {
        // A logged-in state of 0 sends the user to the tutorial; any other value opens the home
        // screen with FROM_LOGIN set to true.
        if (IxsanexPreferenceManager.getInstance().getLoggedInState() == 0) {
          directToTutorial();
        }
        else {
          // Already logged in, go to home
          Bundle intent = new Bundle();
          intent.putBoolean("FROM_LOGIN", true);
          ViewUtils.switchActivity(CreateAccountQRManualActivity.this, HomeMemberActivity.class, true, intent);
        }
      }
    };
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

  private void renderViewData() {
    mLblHeaderTitle.setText("");
    mLblHeaderContent.setText(GeneralUtil.fromHtml(getString(R.string.create_account_qr_manual_content)));
    mDigit1.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // When there is no earlier text, or the remembered touch offset lies past it, the cursor
        // jumps to the end of the field and that end becomes the new position.
        if (oldText == null || oldText.length() < position) {
          position = mDigit1.getEditableText()
              .length();
          mDigit1.setSelection(position);
        }
      }

      public void afterTextChanged(Editable s) {
        // Listen to Edit Text Only
        if (s == mDigit1.getEditableText()) {
          // Get the Pure Input
          String pureInput = s.toString()
              .replace(" - ", "");
          // Over 15 characters the edit is rejected: the last accepted text is regrouped and put
          // back into the field.
          if (pureInput.length() > 15) {
            // Too long, restore the previous input
            StringBuilder builder = new StringBuilder(oldText == null ? "" : oldText);
            if (builder.length() > 5 && builder.length() < 10) {
              builder.insert(5, " - ");
            }
            else if (builder.length() >= 10) {
              builder.insert(5, " - ");
              builder.insert(13, " - ");
            }
            oldText = builder.toString();
            // oldText always holds the text without separators, so it can be compared with
            // pureInput on the next change.
            oldText = oldText.replace(" - ", "");
            mDigit1.setText(builder.toString());
          }
          else if (oldText != null && oldText.length() >= pureInput.length()) {
            if (oldText != null && oldText.length() > pureInput.length()) {
              StringBuilder builder = new StringBuilder(pureInput);
              // In this branch a 10-character input gets only the first separator, while 11 or
              // more characters get both.
              if (builder.length() > 5 && builder.length() <= 10) {
                builder.insert(5, " - ");
              }
              else if (builder.length() >= 11) {
                builder.insert(5, " - ");
                builder.insert(13, " - ");
              }
              oldText = builder.toString();
              oldText = oldText.replace(" - ", "");
              mDigit1.setText(builder.toString());
              // After a deletion the cursor returns to the offset stored by the touch listener or
              // by onTextChanged.
              mDigit1.setSelection(position);
            }
          }
          else {
            // Growing input is regrouped. The second insert goes at 13 because the first separator
            // shifts the text by 3, so "ABCDEFGHIJK" becomes "ABCDE - FGHIJ - K".
            StringBuilder builder = new StringBuilder(pureInput);
            if (builder.length() > 5 && builder.length() < 10) {
              builder.insert(5, " - ");
            }
            else if (builder.length() >= 10) {
              builder.insert(5, " - ");
              builder.insert(13, " - ");
            }
            // oldText is updated before setText so the nested watcher call sees an equal length
            // and leaves the text alone instead of formatting it again.
            oldText = builder.toString();
            oldText = oldText.replace(" - ", "");
            mDigit1.setText(builder.toString());
            /**
             * Move the cursor after the formatted text
             */
            if (position > builder.toString()
                .length()) {
              mDigit1.setSelection(position);
            }
            else {
              mDigit1.setSelection(builder.toString()
                  .length());
            }
          }
        }
      }
    });
    // Set focus to the edittext
    mDigit1.requestFocus();
    mViewContainer.setBackgroundResource(R.drawable.stride_2_bgd);
    // This view is looked up here rather than in initView, and it starts hidden.
    mViewGroupDevicePairingSuccess = (RelativeLayout) findViewById(R.id.viewGroupDevicePairingSuccess);
    mViewGroupDevicePairingSuccess.setVisibility(View.GONE);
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
        // get the Editable text
        String strEditablePartof16Digit = mDigit1.getEditableText()
            .toString();
        // final compiled License key
        String finalKey = getString(R.string.create_account_qr_license_ixsanex) + strEditablePartof16Digit;
        // Spaces are stripped and letters uppercased before the key is logged and sent for
        // registration.
        finalKey = finalKey.replace(" ", "")
            .toUpperCase();
        GeneralUtil.log(CreateAccountQRManualActivity.class, TAG_LOG, "Final key:" + finalKey);
        // perform registration
        manualQRController.doRegisterTracker(finalKey);
      }
    });
    mDigit1.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Records the character offset under the touch so later text changes can put the cursor
        // back there; returning false lets the field handle the touch normally.
        position = mDigit1.getOffsetForPosition(event.getX(), event.getY());
        return false;
      }
    });
  }

  /**
   * Find the view components
   */
  private void initView() {
    mLblHeaderTitle = (TextView) findViewById(R.id.lblHeaderTitle);
    mBtnHeaderBack = (ImageView) findViewById(R.id.btnHeaderBack);
    mLblHeaderContent = (TextView) findViewById(R.id.lblHeaderContent);
    next = (Button) findViewById(R.id.button);
    mDigit1 = (EditText) findViewById(R.id.digit1);
    mViewContainer = (ViewGroup) findViewById(R.id.viewContainer);
  }

  @Override
  public void onBackPressed() {
    GeneralUtil.log(CreateAccountQRManualActivity.class, TAG_LOG, "is Back pressed - onBackPressed");
    GeneralUtil.getInstance()
        .closeSoftKeyboard(this);
    // The activity is finished directly instead of calling super, and then the slide transition is
    // applied.
    this.finish();
    this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  /**
   * A helper method to pump data again to the Tracker, to verify the connection
   */
  private void retryTrackerSetup() {
    /**
     * Show The Dialog
     */

    DialogSingleButtonListener buttonListener = new DialogSingleButtonListener() {
      @Override
      public void onButtonClicked(DialogInterface dialog) {
        // The retry resends data to the tracker through the controller before the dialog closes.
        manualQRController.updateToTracker();
        dialog.dismiss();
      }
    };
    showSingleButtonBasicDialog(this, this.getString(R.string.dialog_lost_connection_device_title),
        this.getString(R.string.dialog_lost_connection_device_tracker_content), this.getString(R.string.try_again),
        buttonListener);
  }

  /**
   * An repeatable approach to direct to Tutorial
   */
  private void directToTutorial() {
    // The selected device is read fresh from the cache for STRIDE_TYPE rather than taken from
    // mDeviceType.
    Bundle intent = new Bundle();
    intent.putBoolean("COME_FROM_PROFILE", false);
    intent.putInt("STRIDE_TYPE", IxsanexCache.getInstance()
        .getIxsanexUser()
        .getSelectedDevice());
    ViewUtils.switchActivity(CreateAccountQRManualActivity.this, TutorialActivity.class, true, intent);
  }
}
