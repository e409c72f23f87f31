/*
 * Fragment for the change-password screen. It inflates the layout, binds the three password fields
 * with their clear buttons, sets fonts and focus, attaches click handlers and creates a
 * ChangePasswordController whose callbacks update the UI. Save checks its conditions in order: all
 * fields filled, a valid new password, a matching confirmation and a network connection. Only then
 * does it show the loading indicator and call changePassword. Each controller callback returns
 * early if the fragment has no activity; otherwise it hides the indicator on the main thread and
 * shows a toast or a dialog. On success it leaves the screen by clicking the back button.
 */
package com.ixsanex.ixsanex.view.account.settings.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.account.settings.controller.ChangePasswordController;

public class ChangePasswordFragment extends IxsanexBaseFragmentNative {
    public static final String LOG_TAG = ChangePasswordFragment.class.getSimpleName();

    private EditText mEditTextOld;
    /**
     * Created in initController, which runs during onCreateView, so it exists before the save
     * button can be clicked.
     */
    private ChangePasswordController changePasswordController;

    private EditText mEditTextNew;
    private ImageView mBtnClearOld;
    private EditText mEditTextConfirm;
    private ImageView mBtnClearConfirm;
    private ImageView mBtnClearNew;
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderBack;
    private TextView mBtnSave;
    private TextView mOldPwd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // With no container there is no view to build, so the views, listeners and controller are
        // never initialised.
        if(container == null) {

            return null;
        }

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.settings_set_password, container, false);

        initalizedViewComponent(view);

        return view;
    }

    /**
     * The order matters. The views must be bound before renderViewData and initOnClickListener use
     * them, and the controller must be created before a save can call it.
     */
    private void initalizedViewComponent(View view) {

        initView(view);

        renderViewData();

        initOnClickListener();

        initController();
    }

    private void initController() {

        // Each overridden callback calls super before doing its own UI work.
        changePasswordController = new ChangePasswordController(getActivity()) {

            @Override
            public void onSuccess() {
                super.onSuccess();
                // getActivity() returns null if the fragment has been detached before the callback
                // arrives, so the UI work is skipped in that case.
                if (ChangePasswordFragment.this.getActivity() == null) {
                    return;
                }
                // The toast and view calls are posted to the UI thread because Android views may
                // only be touched from the main thread.
                ChangePasswordFragment.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        ChangePasswordFragment.this.hideLoadingIndicatorActivity(ChangePasswordFragment.this.getActivity());
                        Toast.makeText(ChangePasswordFragment.this.getActivity(), ChangePasswordFragment.this.getString(R.string.toast_message_change_password_success), Toast.LENGTH_SHORT).show();

                        // Go back to Setting Page
                        ChangePasswordFragment.this.mBtnHeaderBack.performClick();
                    }
                });
            }

            @Override
            public void onAuthenticationFailed() {

                super.onAuthenticationFailed();

                if (ChangePasswordFragment.this.getActivity() == null) {
                    return;
                }
                // A Handler on the main looper gives the same main-thread posting as runOnUiThread
                // in the other callbacks.
                Handler mainHandler = new Handler(Looper.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        ChangePasswordFragment.this.hideLoadingIndicatorActivity(ChangePasswordFragment.this.getActivity());
                        ChangePasswordFragment.this.showSingleButtonBasicDialog(ChangePasswordFragment.this.getActivity(), ChangePasswordFragment.this.getString(R.string.dialog_session_expired_title), ChangePasswordFragment.this.getString(R.string.dialog_session_expired_content), ChangePasswordFragment.this.getString(R.string.ok), new DialogSingleButtonListener(){

                            @Override
                            public void onButtonClicked(DialogInterface dialog) {

                                GeneralUtil.log(ChangePasswordFragment.class, ChangePasswordController.LOG_TAG, "Authentication Fail at ChangePassword");
                                // Logs out first and then dismisses the dialog.
                                GeneralUtil.getInstance().doLogOut(ChangePasswordFragment.this.getActivity());

                                dialog.dismiss();
                            }
                        });
                    }
                };
                mainHandler.post(myRunnable);
            }

            @Override
            public void onFailed(final ErrorInfo errorInfo, final String btnAcknowledgedTxt) {
                super.onFailed(errorInfo, btnAcknowledgedTxt);

                if (ChangePasswordFragment.this.getActivity() == null) {
                    return;
                }
                ChangePasswordFragment.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        ChangePasswordFragment.this.hideLoadingIndicatorActivity(ChangePasswordFragment.this.getActivity());
                        // The error's status string becomes the dialog title and its message the
                        // body, with the button text supplied by the controller.
                        ChangePasswordFragment.this.showSingleButtonBasicDialog(ChangePasswordFragment.this.getActivity(), errorInfo.getStatus(), errorInfo.getMessage(), btnAcknowledgedTxt, null);
                    }
                });
            }
        };

    }

    /**
     * Focus goes to the old-password field and the soft keyboard is forced open, so typing can
     * start at once. The label next to it is made non-clickable.
     */
    private void renderViewData() {
        mOldPwd.setClickable(false);
        mEditTextNew.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light"));

        mEditTextOld.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light"));
        mEditTextOld.requestFocus();
        GeneralUtil.getInstance().forceShowSoftKeyboard(getActivity());

        mEditTextConfirm.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light"));

    }

    /**
     * Every id is looked up in the settings_set_password layout, and each result is cast to the
     * widget type the code expects.
     */
    private void initView(View view) {
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lbl_header_title);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btn_header_back);
        mOldPwd =(TextView) view.findViewById(R.id.lblOldPassword);
        mLblHeaderTitle.setText(getString(R.string.settings_set_password_title));

        mEditTextNew = (EditText) view.findViewById(R.id.txtNewPassword);
        mBtnClearNew = (ImageView) view.findViewById(R.id.btnClearNew);

        mEditTextOld = (EditText) view.findViewById(R.id.txtOldPassword);
        mBtnClearOld = (ImageView) view.findViewById(R.id.btnClearOld);
        mBtnClearConfirm = (ImageView) view.findViewById(R.id.btnClearConfirm);
        mEditTextConfirm = (EditText) view.findViewById(R.id.txtConfirmPassword);

        mBtnSave = (TextView) view.findViewById(R.id.btnSave);
    }

    private void initOnClickListener() {

        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GeneralUtil.getInstance().closeSoftKeyboard(getActivity());
                popBackStack();
            }

        });
        // Clears any click listener on the old-password label, matching setClickable(false) in
        // renderViewData.
        mOldPwd.setOnClickListener(null);

        mBtnClearNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mEditTextNew.setText("");
            }
        });

        mBtnClearOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mEditTextOld.setText("");
            }
        });

        mBtnClearConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               mEditTextConfirm.setText("");
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String oldPassword = mEditTextOld.getText().toString();
                String newPassword = mEditTextNew.getText().toString();
                String confirmPassword = mEditTextConfirm.getText().toString();


                // Only a truly empty field fails this check. A field holding just spaces, such as
                // " ", counts as filled and moves on to the next check.
                if (oldPassword.equals("")
                        || newPassword.equals("")
                        || confirmPassword.equals("")) {

                    showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_missing_fields_title), getString(R.string.dialog_missing_fields_content), getString(R.string.ok), null);

                } else {

                    // The new password's validity is checked before it is compared with the
                    // confirmation. A new password that fails isValidPassword shows the too-short
                    // dialog even when both entries match.
                    if (!GeneralUtil.isValidPassword(newPassword)) {

                        showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_sign_up_password_too_short_title), getString(R.string.dialog_sign_up_password_too_short_content), getString(R.string.ok), null);
                        mEditTextNew.requestFocus();

                    } else {

                        if (!newPassword.equals(confirmPassword)) {

                            showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_change_password_mismatch_title), getString(R.string.dialog_change_password_mismatch_content), getString(R.string.ok), null);
                            // On a mismatch only the confirmation field is cleared and focused;
                            // the new password is kept for a second try.
                            mEditTextConfirm.setText("");
                            mEditTextConfirm.requestFocus();

                        } else {

                            // While offline nothing is sent; a no-network dialog is shown instead.
                            // The keyboard is closed in both branches.
                            if (GeneralUtil.getInstance().isOnline(getActivity())) {

                                // The indicator shown here is hidden by whichever controller
                                // callback fires: onSuccess, onAuthenticationFailed or onFailed.
                                showLoadingIndicatorActivity(getActivity(), "");

                                changePasswordController.changePassword( oldPassword, newPassword);
                                GeneralUtil.getInstance().closeSoftKeyboard(getActivity());

                            } else {
                                showNoNetworkDialog(getActivity());
                                GeneralUtil.getInstance().closeSoftKeyboard(getActivity());

                            }
                        }
                    }
                }
            }
        });
    }
}
