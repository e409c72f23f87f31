/*
 * Validates the login and reset forms and starts the matching requests, leaving screen behaviour
 * to hook methods a subclass overrides. The three-argument validateForm checks email then password
 * and calls onValidateSuccess. The two-argument form checks only the email and calls
 * onValidateResetSuccess. The caller then invokes postLogin or postResetPassword, which show a
 * loading indicator and hand off to the inherited doLogin or authenticationManager.
 */
package com.ixsanex.ixsanex.view.login;

import ixsanex.app.base.dao.AggHeartRateDAO;
import ixsanex.app.base.dao.AggWorkoutDAO;
import ixsanex.app.base.dao.FitnessDAO;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.AggWorkoutData;
import ixsanex.app.base.model.tracker.FitnessData;

import android.content.Context;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.util.List;

public class LoginController extends BaseAuthenController {

	private FitnessDAO fitnessDAO;

	private AggWorkoutDAO aggWorkoutDAO;

	private AggHeartRateDAO aggHeartRateDAO;

	public LoginController(Context mContext) {
		super(mContext);
	}
	
	/**
	 * The hooks here do nothing by default. A subclass overrides them to react to validation
	 * results or to move focus.
	 */
	public void onValidateSuccess(){}
	
	public void requestFocusEmail(){}
	
	public void requestFocusPassword(){}

	/**
	 * Only the first failure is reported. For example, a bad email with a too-short password shows
	 * just the email dialog and requests email focus.
	 */
	public void validateForm(Context context, String email, String password){
		if (!GeneralUtil.isValidEmail(email)) {
			showErrorDialog(new ErrorInfo(
							context.getString(R.string.dialog_sign_up_invalid_email_title), 
							context.getString(R.string.dialog_sign_up_invalid_email_content)),
					context.getString(R.string.ok));
			requestFocusEmail();
		} else if (!GeneralUtil.isValidPassword(password)) {
			showErrorDialog(new ErrorInfo(
							context.getString(R.string.dialog_sign_up_password_too_short_title),
							context.getString(R.string.dialog_sign_up_password_too_short_content)),
					context.getString(R.string.ok));
			requestFocusPassword();
		} else {
			// Sets the cached FbUser flag to false before continuing with an email/password login.
			IxsanexCache.getInstance().setFbUser(false);
			onValidateSuccess();
		}
	}

	public void postLogin(Context context, String email, String password) {
		showLoadingIndicator(context.getString(R.string.logging_in));
		GeneralUtil generalUtil = GeneralUtil.getInstance();
		// The password is hashed before doLogin receives it, so the plain text entered is not
		// passed on.
		password = generalUtil.hashPassword(password);
		doLogin(false, email, password);
	}
	
	public void onValidateResetSuccess() {
	}

	public void validateForm(Context context, String email) {
		// The reset form's dialog uses its own title and message and a "try again" button rather
		// than "ok".
		if (!GeneralUtil.isValidEmail(email)) {
			showErrorDialog(new ErrorInfo(
								context.getString(R.string.dialog_forgot_password_title_incorrect),
								context.getString(R.string.dialog_forgot_password_message_incorrect)), 
									context.getString(R.string.try_again));
			requestFocusEmail();
		} else {
			onValidateResetSuccess();
		}
	}

	public void postResetPassword(String email) {
		showLoadingIndicator("");
		authenticationManager.doResetPassword(email);
	}

	private void checkDBSize() {
		fitnessDAO = new FitnessDAO();
		List<FitnessData> fitnessDatas = fitnessDAO.getAllFitnessData();
		aggWorkoutDAO = new AggWorkoutDAO();
		List<AggWorkoutData> aggWorkoutDatas = aggWorkoutDAO.getAllAggWorkoutData();
		aggHeartRateDAO = new AggHeartRateDAO();
		List<AggHeartRateData> aggHeartRateDatas = aggHeartRateDAO.getAllAggHeartRateData();

		int iFdatas = fitnessDatas.size();
		int iAggW = aggWorkoutDatas.size();
		int iAggHr = aggHeartRateDatas.size();

		Logger.info(LoginController.class, "Check DB: fitnessDatas: " + iFdatas + ", aggWorkoutDatas: " + iAggW
				+ ", aggHRDatas: " + iAggHr);
	}
}
