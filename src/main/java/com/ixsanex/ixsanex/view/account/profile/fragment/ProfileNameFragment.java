/*
 * Lets the user edit their name and saves it through a ProfileMainController. onCreateView takes
 * the user from the cache, fills and focuses the name field, opens the keyboard and wires the
 * buttons, then builds the controller. Save checks the name with GeneralUtil.isValidName and the
 * network state. It then sets the name on the user and sends it with the session token. On success
 * the user is written back to the cache, the fragment tagged "PROFILE_FRAGMENT" is refreshed and
 * the screen pops; on error the loading indicator is hidden and a dialog shows the error.
 */
package com.ixsanex.ixsanex.view.account.profile.fragment;

import ixsanex.app.base.model.user.IxsanexUser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.account.profile.controller.ProfileMainController;

public class ProfileNameFragment extends IxsanexBaseFragmentNative {

  public static final String LOG_TAG = ProfileNameFragment.class.getSimpleName();

  private TextView mLblHeaderTitle;
  private ImageView mBtnHeaderBack;
  private ImageView mBtnClear;
  private EditText mTxtName;
  private TextView mBtnSave;

  /**
   * Taken from the cache without cloning here, then sent and written back when the update
   * succeeds.
   */
  private IxsanexUser ixsanexUser;

  private ProfileMainController profileMainController;

  /* OVERRIDE */

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    if (container == null) return null;

    View view = inflater.inflate(R.layout.profile_set_name, container, false);
    // Must be set before initializedViewComponent, which fills the name field from it.
    ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();

    initializedViewComponent(view);
    initController();

    return view;
  }

  /* INITIALIZED SETUP */

  private void initController() {
    profileMainController = new ProfileMainController(getActivity(), this) {
      @Override
      public void onUpdateProfileSuccess() {
        super.onUpdateProfileSuccess();
        // Hides the indicator shown by the save click before caching the user, refreshing the
        // profile list and leaving the screen.
        hideLoadingIndicatorActivity(getActivity());

        IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
        Fragment profileFragment = getFragmentManager().findFragmentByTag("PROFILE_FRAGMENT");
        if (profileFragment != null) {
          ProfileFragment fragment = (ProfileFragment) profileFragment;
          fragment.refreshProfileItemData();
        }

        popBackStack();
      }

      @Override
      public void showErrorDialog(ErrorInfo errorInfo, String textButtonOne, DialogSingleButtonListener dialogSingleButtonListener) {
        super.showErrorDialog(errorInfo, textButtonOne, dialogSingleButtonListener);
        hideLoadingIndicatorActivity(getActivity());
        // The error is shown again in a single-button dialog using the same text and listener
        // passed to this callback.
        showSingleButtonBasicDialog(getActivity(),errorInfo, textButtonOne, false, dialogSingleButtonListener);
      }
    };
  }

  private void initializedViewComponent(View view) {
    initView(view);

    mTxtName.setText(ixsanexUser.getUserName());
    // Focus and a forced keyboard let the user type at once without tapping the field.
    mTxtName.requestFocus();
    GeneralUtil.getInstance().forceShowSoftKeyboard(getActivity());

    initOnClickListener();
  }

  private void initOnClickListener() {
    mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The keyboard is closed before popping so it does not stay open over the previous screen.
        GeneralUtil.getInstance().closeSoftKeyboard(getActivity());
        popBackStack();
      }
    });

    mBtnClear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mTxtName.setText("");
      }
    });

    mBtnSave.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String txtName = mTxtName.getText().toString();
        // The name is set on the user only when it is valid and the device is online, so an
        // offline or invalid attempt leaves the user unchanged.
        if (GeneralUtil.isValidName(txtName)) {
          if (GeneralUtil.getInstance().isOnline(getActivity())) {
            // The indicator shown here is hidden by onUpdateProfileSuccess or showErrorDialog.
            showLoadingIndicatorActivity(getActivity());
            ixsanexUser.setUserName(txtName);
            profileMainController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
          } else {
            showNoNetworkDialog(getActivity());
          }
          // The keyboard closes after a valid name whether or not the request was sent.
          GeneralUtil.getInstance().closeSoftKeyboard(getActivity());
        } else {
          showSingleButtonBasicDialog(getActivity(),
              getString(R.string.dialog_sign_up_name_too_short_title),
              getString(R.string.dialog_sign_up_name_too_short_content),
              getString(R.string.ok), null);
          // After the invalid-name dialog, focus and the keyboard return to the field so the user
          // can correct it.
          mTxtName.requestFocus();
          GeneralUtil.getInstance().forceShowSoftKeyboard(getActivity());
        }
      }
    });
  }


  private void initView(View view) {
    mLblHeaderTitle = (TextView) view.findViewById(R.id.mLblHeaderTitle);
    mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderBack);
    mBtnClear = (ImageView) view.findViewById(R.id.btnClear);
    mTxtName = (EditText) view.findViewById(R.id.txtName);
    mBtnSave = (TextView) view.findViewById(R.id.btnSave);

    // The header title is set in code here rather than taken from the layout.
    mLblHeaderTitle.setText(getString(R.string.profile_set_name_title));
  }

}
