/*
 * Connects the challenge details screen to the local store and the challenge server. The read
 * methods pass straight through to the DAOs or ChallengeDataManager. The server calls run
 * asynchronously: each success callback first writes the returned rows to the DAOs, then calls a
 * hook. Failures map to error dialogs, and suspension goes to onSuspendUser. Every hook is empty
 * here, so any UI response must come from an override of these public methods.
 */
package com.ixsanex.ixsanex.view.challenges.challengeDetails;

import ixsanex.app.base.dao.ChallengeDAO;
import ixsanex.app.base.dao.CompanyDAO;
import ixsanex.app.base.dao.IndividualChallengeProgressDAO;
import ixsanex.app.base.dao.IndividualDAO;
import ixsanex.app.base.dao.TeamChallengeProgressDAO;
import ixsanex.app.base.dao.TeamDAO;
import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.Individual;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.challenge.Organisation;
import ixsanex.app.base.model.challenge.Team;
import ixsanex.app.base.model.challenge.TeamChallengeProgress;
import ixsanex.app.base.server.ChallengeServerManager;
import ixsanex.app.base.server.DataCallback;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.challenges.shared.managers.ChallengeDataManager;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChallengeDetailsController {
	/**
	 * Supplies derived values: the refreshed challenge, finalized dates, the user's individual
	 * record and day differences.
	 */
	private ChallengeDataManager challengeDataManager = new ChallengeDataManager();
	private ChallengeDAO challengeDAO = new ChallengeDAO();
	private CompanyDAO companyDAO = new CompanyDAO();
	private IndividualDAO individualDAO = new IndividualDAO();
	private IndividualChallengeProgressDAO individualChallengeProgressDAO = new IndividualChallengeProgressDAO();
	private TeamDAO teamDAO = new TeamDAO();
	private TeamChallengeProgressDAO teamChallengeProgressDAO = new TeamChallengeProgressDAO();

	/**
	 * The two refresh callbacks check it for null before reading strings from it.
	 */
	private FragmentActivity mActivity;
	private ChallengeServerManager challengeServerManager;
	private Context mContext;

	public ChallengeDetailsController(FragmentActivity activity) {
		mActivity = activity;
		// One manager built as an anonymous subclass with no overrides; both refresh overloads
		// send their requests through it.
		challengeServerManager = new ChallengeServerManager("challenge.example") {
		};
	}

	/**
	 * These read methods, down to getIndividualChallengeProgress, only query local data and make
	 * no server request.
	 */
	public Challenge updateChallengeData(int challengeID) {
		return challengeDataManager.updateChallengeData(challengeID);
	}

	public Organisation getOrganisation(int organisationID) {
		return companyDAO.getOrganisationbyServiceID(organisationID);
	}

	public List<String> finalizeDate(List<Challenge> availableAllChallenge) {
		return challengeDataManager.finalizeDate(availableAllChallenge);
	}

	public List<Challenge> getAvailableCmpChallenge(int companyID) {
		return challengeDAO.getChildChallenge(companyID);
	}

	public Individual getIndividual(int userID) {
		return individualDAO.getIndividualIDByUserID(userID);
	}

	public IndividualChallengeProgress getIndividualChallengeProgress(int challengeID, int userID) {
		return individualChallengeProgressDAO.getChallengeProgressByChallengeID(challengeID, userID);
	}

	/**
	 * Looks up the cached user's ID, then that user's individual record, and returns the record's
	 * individualID. The join success callback uses it.
	 */
	private int getIndividualID() {
		int ixsanexUserID = IxsanexCache.getInstance().getIxsanexUser().getUserID();
		return challengeDataManager.getIndividualIDData(ixsanexUserID).getIndividualID();
	}

	/**
	 * Formats today's date as yyyy-MM-dd and passes it as the first argument, with endDate as the
	 * second, to the manager's day-difference method.
	 */
	public int getDateDiff(String endDate) {
		Date currentDate = Calendar.getInstance().getTime();
		String stringCurrentDate = GeneralUtil.getFormattedDate(currentDate, "yyyy-MM-dd");
		return challengeDataManager.getDateDiffFromStart(stringCurrentDate, endDate);
	}

	/**
	 * Refreshes one challenge by ID. The returned challenge and organisation lists are stored
	 * before the success hook runs.
	 */
	public void updateChallengeDataFromServer(int challengeID) {
		challengeServerManager.getChallengeDataByID(challengeID, new DataCallback() {
			@Override
			public void onSuccess(HashMap<String, ?> data) {
				List<Challenge> challengeDataList = (List<Challenge>) data.get("challenge");
				List<Organisation> organisationDataList = (List<Organisation>) data.get("organisation");

				String jsonResponse = new Gson().toJson(challengeDataList);
				// The challenge list is logged as JSON before any row is stored.
				Logger.info(ChallengeDetailsController.class, "challenge returned: " + jsonResponse);

				// Each list is written only when it has rows, so an empty reply leaves the stored
				// data as it was. Challenges are written before organisations.
				if (challengeDataList.size() > 0)
					challengeDAO.insertMultipleChallengeData(challengeDataList, true);
				if (organisationDataList.size() > 0)
					companyDAO.insertMultipleCompanyData(organisationDataList, true);

				// Runs only after the DB writes, so code in this hook reads the refreshed rows.
				onRetrieveDataSuccess();
			}

			@Override
			public void onFailed(ErrorInfo errorInfo) {
				if (mActivity != null) {
					showErrorDialog(errorInfo, mActivity.getString(R.string.ok), null);
				}
			}

			@Override
			public void onSuspended() {
				onSuspendUser();
			}
		});
	}

	public void onRetrieveDataSuccess() {
	}

	/**
	 * Refreshes every challenge with the given status. The reply carries six lists, and all of
	 * them are written without any size check.
	 */
	public void updateChallengeDataFromServer(String challengeStatus) {
		challengeServerManager.getChallengeByStatus(new DataCallback() {
			@Override
			public void onSuccess(HashMap<String, ?> data) {
				List<Challenge> challengeDataList = (List<Challenge>) data.get("challenge");
				List<Individual> individualDataList = (List<Individual>) data.get("individual");
				List<Organisation> organisationDataList = (List<Organisation>) data.get("organisation");
				List<IndividualChallengeProgress> individualChallengeProgressDataList = (List<IndividualChallengeProgress>) data.get("individualProgress");
				List<Team> teamDataList = (List<Team>) data.get("team");
				List<TeamChallengeProgress> teamChallengeProgressDataList = (List<TeamChallengeProgress>) data.get("teamProgress");

				// insert ALL data to DB
				challengeDAO.insertMultipleChallengeData(challengeDataList, true);
				// The writes run in a fixed order: challenges, individuals, organisations,
				// individual progress, teams and team progress. The hook runs after all of them.
				individualDAO.insertMultipleIndividualData(individualDataList, true);
				companyDAO.insertMultipleCompanyData(organisationDataList, true);
				individualChallengeProgressDAO.insertMultipleIndividualChallengeProgressData(individualChallengeProgressDataList, true);
				teamDAO.insertMultipleTeamData(teamDataList, true);
				teamChallengeProgressDAO.insertMultipleTeamChallengeProgressData(teamChallengeProgressDataList, true);


				onRetrieveDataSuccess();
			}

			@Override
			public void onFailed(ErrorInfo errorInfo) {
				if (mActivity != null) {
					showErrorDialog(errorInfo, mActivity.getString(R.string.ok), null);
				}
			}

			@Override
			public void onSuspended() {
				onSuspendUser();
			}
		}, challengeStatus);
	}

	public void updateJoinChallengeStatus(int challengeID, int totalParticipants) {
		// A manager of its own: the shared one hands every reply to its latest callback, so a
		// refresh still on its way would be taken for the join's answer.
		new ChallengeServerManager("challenge.example").joinChallenge(challengeID, new DataCallback() {
			@Override
			public void onSuccess(HashMap<String, ?> data) {
				// The local store is updated to mirror the server's accepted join. The user's
				// progress row is marked as joined and the stored count becomes totalParticipants
				// plus one, so 9 becomes 10. The navigation hook runs last so that it sees these
				// rows.
				int userID = getIndividualID();
				individualChallengeProgressDAO.doJoinChallengeByChallengeID(challengeID, userID);
				challengeDAO.doUpdateTotalParticipants(challengeID, totalParticipants + 1);
				Logger.info(ChallengeDetailsController.class, "joining Challenge: " + challengeID + " totalParticipant:  " + (totalParticipants + 1));
				goToChallengeProgress();
			}

			@Override
			public void onFailed(ErrorInfo errorInfo) {
				// The status string is parsed as an int. A non-numeric status throws
				// NumberFormatException inside the try block, which leads to the generic dialog in
				// the catch. A numeric code that matches no case shows no dialog.
				int errorStatusCode = 0;
				try {
					errorStatusCode = Integer.parseInt(errorInfo.getStatus());
					// Each known join-failure code maps to its own message string, shown with an
					// OK button and no listener.
					switch (errorStatusCode) {
						case CommonConstants.RESPONSE_CODE_CHALLENGE_IS_NOT_EXISTING:
							// The numeric status code itself is shown as the dialog title.
							showErrorDialog(new ErrorInfo(String.valueOf(errorStatusCode), mActivity.getString(R.string.dialog_challenge_is_not_exists)),
									mActivity.getString(R.string.ok), null);
							break;
						case CommonConstants.RESPONSE_CODE_CHALLENGE_ALREADY_END:
							showErrorDialog(new ErrorInfo(String.valueOf(errorStatusCode), mActivity.getString(R.string.dialog_challenge_already_end)),
									mActivity.getString(R.string.ok), null);
							break;
						case CommonConstants.RESPONSE_CHALLENGE_REACHED_MAX_PARTICIPANT:
							showErrorDialog(new ErrorInfo(String.valueOf(errorStatusCode), mActivity.getString(R.string.dialog_challenge_reached_max_participant)),
									mActivity.getString(R.string.ok), null);
							break;
						case CommonConstants.RESPONSE_CODE_CHALLENGE_NOT_AVAILABLE:
							showErrorDialog(new ErrorInfo(String.valueOf(errorStatusCode), mActivity.getString(R.string.dialog_challenge_not_available)),
									mActivity.getString(R.string.ok), null);
							break;
						case CommonConstants.RESPONSE_CODE_PARTICIPANT_ALREADY_REGISTERED:
							showErrorDialog(new ErrorInfo(String.valueOf(errorStatusCode), mActivity.getString(R.string.dialog_participant_already_registered)),
									mActivity.getString(R.string.ok), null);
							break;
						case CommonConstants.RESPONSE_CODE_PARTICIPANT_ALREADY_WITDRAWN:
							showErrorDialog(new ErrorInfo(String.valueOf(errorStatusCode), mActivity.getString(R.string.dialog_participant_already_withdrawn)),
									mActivity.getString(R.string.ok), null);
							break;
						case CommonConstants.RESPONSE_CODE_PARTICIPANT_NOT_REGISTERED:
							showErrorDialog(new ErrorInfo(String.valueOf(errorStatusCode), mActivity.getString(R.string.dialog_participant_already_withdrawn)),
									mActivity.getString(R.string.ok), null);
							break;
					}
				} catch (Exception e) {
					// Any exception in the try block, including a parse failure, gets the generic
					// request-failed title and content.
					showErrorDialog(new ErrorInfo(mActivity.getString(R.string.dialog_server_request_failed_title),
									mActivity.getString(R.string.dialog_server_request_failed_content)),
							mActivity.getString(R.string.ok), null);
				}
			}
			@Override
			public void onSuspended() {
				// Suspension during a join takes the same hook as suspension during a refresh.
				onSuspendUser();
			}
		});
	}

	/**
	 * Empty hooks. The callbacks above call them at fixed points, and any UI action has to come
	 * from an override.
	 */
	public void goToChallengeProgress() {
	}

	public void onAuthenticationFailed() {
	}

	public void onSuspendUser() {
	}

	/**
	 * The two-argument overload is empty, and none of the callbacks in this class call it; they
	 * all use the three-argument form.
	 */
	public void showErrorDialog(ErrorInfo mErrorInfo, String okButtonLabel) {
	}

	/**
	 * Every failure path in this class calls this overload with a null listener.
	 */
	public void showErrorDialog(ErrorInfo errorInfo, String okButtonLabel, DialogSingleButtonListener listener) {
	}
}
