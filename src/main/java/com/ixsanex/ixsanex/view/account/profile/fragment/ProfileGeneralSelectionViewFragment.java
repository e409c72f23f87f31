/*
 * Shows a yes/no screen for the diabetic family history profile setting and saves the answer
 * through a ProfileMainController. onCreateView reads the profile type from the arguments, then
 * initView clones the cached user and binds the views, renderViewData sets the texts and check
 * marks from the clone, and the click handlers edit the clone. Saving sends the clone with the
 * session token. On success the clone becomes the cached user and the sync flag is cleared; on
 * error the flag is set. Either way the screen refreshes the fragment tagged "PROFILE_FRAGMENT"
 * and pops itself off the back stack.
 */
package com.ixsanex.ixsanex.view.account.profile.fragment;

import ixsanex.app.base.model.user.IxsanexUser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.account.profile.controller.ProfileMainController;

public class ProfileGeneralSelectionViewFragment extends IxsanexBaseFragmentNative {
  /**
   * Argument key holding the ordinal of a ProfileFragment.ProfileType.
   */
  public static final String TAG_PROFILE_TYPE = "TAG_PROFILE_TYPE";
  public static final String LOG_TAG = ProfileGeneralSelectionViewFragment.class.getSimpleName();

  private TextView mLblHeaderTitle;
  private ImageView mBtnHeaderBack;
  private ImageView imageCheckBoxYes, imageCheckBoxNo;
  private ViewGroup mViewGroupYes, mViewGroupNo;
  private TextView mBtnSave;

  private RelativeLayout mViewGroupQuestion;
  private TextView lblQuestion, mLblYes, mLblNo;

  private ProfileFragment.ProfileType profileType;
  private IxsanexUser ixsanexUser;

  private ProfileMainController profileMainController;
  private LinearLayout linearLayoutBottomContent;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Without a parent container no view is inflated and the fragment shows nothing.
    if (container == null) return null;

    View view = inflater.inflate(R.layout.profile_general_selection_view, container, false);

    if (getArguments() != null) {
      // The stored int is used as an index into values(), so a missing key gives 0, the first
      // constant. Without arguments profileType stays null and renderViewData leaves the texts
      // unset.
      profileType = ProfileFragment.ProfileType.values()[getArguments().getInt(ProfileGeneralSelectionViewFragment.TAG_PROFILE_TYPE, 0)];
    }

    initalizedViewComponent(view);

    return view;
  }

  /**
   * initView must run first because it assigns the views and the cloned user that renderViewData
   * and the listeners read.
   */
  private void initalizedViewComponent(View view) {
    initView(view);
    renderViewData();
    initOnClickListener();
    initController();
  }

  /* INITIALIZED SETUP */

  private void initController() {
    // Each callback checks getActivity() so that nothing touches views or resources once the
    // fragment is detached.
    profileMainController = new ProfileMainController(getActivity(), this) {
      @Override
      public void onUpdateProfileSuccess() {
        super.onUpdateProfileSuccess();
        if (getActivity() != null) {
          // The confirmed clone replaces the cached user, so the edit becomes visible to other
          // screens only after the server accepts it.
          IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
          IxsanexPreferenceManager.getInstance().setSyncSettings(false);
          refreshViews();
        }
      }

      @Override
      public void onUpdateProfileToTracker() {
        if (getActivity() != null) {
          // Caches the clone and then sends it to the server with the session token, all on the UI
          // thread.
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (ixsanexUser != null) {
                IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                profileMainController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
              }
            }
          });
        }
      }

      @Override
      public void showBluetoothOffDialog() {
        if (getActivity() != null) {
          hideLoadingIndicatorActivity(getActivity());
          // Each failure callback hides the loading indicator and leaves this screen before
          // showing its dialog, so the dialog appears over the previous screen.
          popBackStack();
          DialogHelper.getInstance().showBluetoothOffDialog(getActivity());
        }
      }

      @Override
      public void showCouldNotDetectDevice() {
        if (getActivity() != null) {
          hideLoadingIndicatorActivity(getActivity());
          popBackStack();
          showSingleButtonBasicDialog(getActivity(),
              new ErrorInfo(getResources().getString(R.string.dialog_search_device_failed_title),
                  getResources().getString(R.string.dialog_search_device_failed_content)),
              getResources().getString(R.string.ok));
        }
      }

      @Override
      public void showFailedToSetDevice(final ErrorInfo errorInfo, String btnText) {
        if (getActivity() != null) {
          hideLoadingIndicatorActivity(getActivity());
          popBackStack();
          showSingleButtonBasicDialog(getActivity(), errorInfo, btnText);
        }
      }

      @Override
      public void showErrorDialog(ErrorInfo errorInfo, String textButtonOne, DialogSingleButtonListener dialogSingleButtonListener) {
        super.showErrorDialog(errorInfo, textButtonOne, dialogSingleButtonListener);
        if (getActivity() != null) {
          // The cached user is not replaced here, so the old answer stays in the cache while the
          // sync flag marks it as needing a later sync.
          IxsanexPreferenceManager.getInstance().setSyncSettings(true);
          refreshViews();
        }
      }

      @Override
      public void hideLoadingIndicator() {
        if (getActivity() != null) {
          // Unlike the other callbacks, this one pops the back stack before hiding the indicator.
          popBackStack();
          hideLoadingIndicatorActivity(getActivity());
        }
      }
    };
  }

  /**
   * Posts to the UI thread because it changes views and the back stack. The cast assumes the
   * fragment tagged "PROFILE_FRAGMENT" is a ProfileFragment.
   */
  private void refreshViews() {
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Fragment profileFragment = getFragmentManager().findFragmentByTag("PROFILE_FRAGMENT");
          if (profileFragment != null) {
            ProfileFragment fragment = (ProfileFragment) profileFragment;
            fragment.refreshProfileItemData();
          }

          hideLoadingIndicatorActivity(getActivity());
          popBackStack();
        }
      });
    }
  }

  /**
   * Only DIABETIC_HISTORY is handled; any other type keeps the layout's default texts and check
   * marks.
   */
  private void renderViewData(){
    if(profileType != null){
      if(profileType.equals(ProfileFragment.ProfileType.DIABETIC_HISTORY)){
        mLblHeaderTitle.setText(getString(R.string.diabetic_family_history));
        lblQuestion.setText(getString(R.string.diabetic_family_question));
        mLblYes.setText(getString(R.string.yes));
        mLblNo.setText(getString(R.string.no));

        // The value is a Boolean with three states. null shows neither check mark, true shows only
        // Yes, and false shows only No; unboxing on the next branch is reached only after the null
        // test.
        if(ixsanexUser.getHasDiabeticHistory() == null){
          imageCheckBoxYes.setVisibility(View.GONE);
          imageCheckBoxNo.setVisibility(View.GONE);
        }
        else if(ixsanexUser.getHasDiabeticHistory()){
          imageCheckBoxYes.setVisibility(View.VISIBLE);
          imageCheckBoxNo.setVisibility(View.GONE);
        }
        else{
          imageCheckBoxYes.setVisibility(View.GONE);
          imageCheckBoxNo.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  private void initOnClickListener() {
    mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        popBackStack();
      }
    });

    mBtnSave.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (getActivity() != null) {
          // Save acts only for DIABETIC_HISTORY. When offline a no-network dialog is shown and
          // nothing is sent.
          if (profileType.equals(ProfileFragment.ProfileType.DIABETIC_HISTORY)) {
            if (GeneralUtil.getInstance().isOnline(getActivity())) {
              profileMainController.updateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
            } else {
              showNoNetworkDialog(getActivity());
            }
          }
        }
      }
    });

    mViewGroupYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping a row changes only the clone and its check mark; the cache is untouched until
        // the update succeeds.
        ixsanexUser.setHasDiabeticHistory(true);
        imageCheckBoxYes.setVisibility(View.VISIBLE);
        imageCheckBoxNo.setVisibility(View.GONE);
      }
    });

    mViewGroupNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ixsanexUser.setHasDiabeticHistory(false);
        imageCheckBoxYes.setVisibility(View.GONE);
        imageCheckBoxNo.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * Hides a whole answer row rather than a check mark, showing the Yes row when isYes is true and
   * the No row otherwise.
   */
  private void toggleCheckboxes(boolean isYes){
    if(isYes){
      mViewGroupYes.setVisibility(View.VISIBLE);
      mViewGroupNo.setVisibility(View.GONE);
    }else{
      mViewGroupYes.setVisibility(View.GONE);
      mViewGroupNo.setVisibility(View.VISIBLE);
    }
  }

  private void initView(View view) {
    try {
      // Edits are made on a clone so the cached user stays unchanged until the server confirms; if
      // cloning fails ixsanexUser stays null and the later renderViewData and click handlers would
      // throw.
      ixsanexUser = (IxsanexUser) IxsanexCache.getInstance().getIxsanexUser().clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }

    mLblHeaderTitle = (TextView) view.findViewById(R.id.mLblHeaderTitle);
    mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderBack);

    mViewGroupQuestion = (RelativeLayout) view.findViewById(R.id.viewGroupQuestion);
    // The question and answer texts are looked up inside their own rows because both rows reuse
    // the ids labelTitle and imageCheckBox; a lookup from the root would return the first match
    // only.
    lblQuestion = (TextView) mViewGroupQuestion.findViewById(R.id.lblItemTitle);

    mViewGroupYes = (ViewGroup) view.findViewById(R.id.viewGroupYes);
    mLblYes = (TextView) mViewGroupYes.findViewById(R.id.labelTitle);
    imageCheckBoxYes = (ImageView) mViewGroupYes.findViewById(R.id.imageCheckBox);

    mViewGroupNo = (ViewGroup) view.findViewById(R.id.viewGroupNo);
    mLblNo = (TextView) mViewGroupNo.findViewById(R.id.labelTitle);
    imageCheckBoxNo = (ImageView) mViewGroupNo.findViewById(R.id.imageCheckBox);

    mBtnSave  = (TextView) view.findViewById(R.id.btnSave);
    linearLayoutBottomContent = (LinearLayout) view.findViewById(R.id.linearLayoutBottomContent);
  }

}
