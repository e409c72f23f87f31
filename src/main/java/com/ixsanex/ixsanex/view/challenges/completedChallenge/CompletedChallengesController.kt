/*
 * Builds the rows of a completed-challenges list and keeps them in step with the server through a
 * ChallengeDataManager whose callbacks forward to open hooks. refreshList asks the server for
 * completed challenges when online and otherwise calls onNetworkFailed; the manager's success,
 * failure and suspension callbacks then reach refreshView, retrieveDataFailed and onSuspendedUser.
 * getList reads the completed challenges held for the current date and turns each into a
 * CompletedChallengesData row, marking where a new year group starts. Subclasses override the four
 * no-op hooks to react in the view.
 */
package com.ixsanex.ixsanex.view.challenges.completedChallenge

import ixsanex.app.base.dao.ChallengeDAO
import ixsanex.app.base.dao.IndividualChallengeProgressDAO
import ixsanex.app.base.dao.IndividualDAO
import ixsanex.app.base.dao.TeamChallengeProgressDAO
import ixsanex.app.base.model.challenge.Challenge
import ixsanex.app.base.model.enummodel.ChallengeStatus
import ixsanex.app.base.model.enummodel.ChallengeType

import androidx.fragment.app.FragmentActivity

import com.ixsanex.ixsanex.model.ErrorInfo
import com.ixsanex.ixsanex.util.GeneralUtil
import com.ixsanex.ixsanex.util.Logger
import com.ixsanex.ixsanex.view.challenges.shared.createDateRange
import com.ixsanex.ixsanex.view.challenges.shared.getChallengeDescription
import com.ixsanex.ixsanex.view.challenges.shared.getJoinedChallengeImage
import com.ixsanex.ixsanex.view.challenges.shared.getParticipantIcon
import com.ixsanex.ixsanex.view.challenges.shared.getParticipantNo
import com.ixsanex.ixsanex.view.challenges.shared.getTrophyList
import com.ixsanex.ixsanex.view.challenges.shared.dataClasses.IndivCampaign
import com.ixsanex.ixsanex.view.challenges.shared.dataClasses.IndivChallenge
import com.ixsanex.ixsanex.view.challenges.shared.dataClasses.TrophyData
import com.ixsanex.ixsanex.view.challenges.shared.managers.ChallengeDataManager

import java.util.ArrayList
import java.util.Calendar

open class CompletedChallengesController {

    private val challengeDAO: ChallengeDAO = ChallengeDAO()
    private val individualDAO: IndividualDAO = IndividualDAO()
    private val individualChallengeProgressDAO: IndividualChallengeProgressDAO = IndividualChallengeProgressDAO()
    private val teamChallengeProgressDAO: TeamChallengeProgressDAO = TeamChallengeProgressDAO()

    /**
     * Each override calls super first, so the manager's own handling still runs before the
     * controller hook is invoked.
     */
    private val challengeDataManager: ChallengeDataManager = object : ChallengeDataManager() {

        override fun retrieveDataFailed(errorInfo: ErrorInfo, button: String) {
            super.retrieveDataFailed(errorInfo, button)
            this@CompletedChallengesController.retrieveDataFailed(errorInfo, button)
        }

        override fun onRetrieveDataSuccess() {
            super.onRetrieveDataSuccess()
            this@CompletedChallengesController.refreshView()
        }

        override fun onSuspendUser() {
            super.onSuspendUser()
            this@CompletedChallengesController.onSuspendedUser()
        }
    }

    //get completed challenges list as of today
    fun getCompletedChallengeData(): List<Challenge>? {
        // The date key is today's device date formatted as yyyy-MM-dd, the same pattern getList
        // uses for its lookup.
        val now: Calendar = Calendar.getInstance()
        val strDate: String = GeneralUtil.getFormattedDate(now.time, "yyyy-MM-dd")
        return challengeDataManager.getCompletedChallengeList(strDate)
    }

    // get the completed challenge list from server
    fun refreshList(activity: FragmentActivity?) {
        if (GeneralUtil.getInstance().isOnline(activity)) {
            // The status travels as the enum ordinal turned into text, so reordering
            // ChallengeStatus changes the value sent.
            challengeDataManager.getChallengeListFromServer(ChallengeStatus.COMPLETED.ordinal.toString())
            Logger.info(CompletedChallengesController::class.java, "finished retrieving data from server! ")
        } else {
            onNetworkFailed()
        }
    }

    fun getList(activity: FragmentActivity?): ArrayList<CompletedChallengesData> {
        val completedChallengeList: ArrayList<CompletedChallengesData> = ArrayList<CompletedChallengesData>()
        var showYearLblFlag: Boolean
        val now: Calendar = Calendar.getInstance()
        // Today's date in the current time zone, as yyyy-MM-dd text, becomes the key for the
        // completed-list lookup below.
        val timezone: String =
            GeneralUtil.getCurrentTimeZoneDate(now.timeInMillis.toString(), "yyyy-MM-dd")
        val parsedTimezone = GeneralUtil.getParsedDate(timezone, "yyyy-MM-dd")

        // The !! throws NullPointerException if the formatted date cannot be parsed back.
        now.time = parsedTimezone!!

        val curChallengeList = challengeDataManager.getCompletedChallengeList(timezone)

        // campaign challenges are built from their sub-challenges, the others on their own

        if (curChallengeList != null) {
            for (value in curChallengeList) {

                //get whole challenge data and add it to array
                if (value.challengeType == ChallengeType.CAMPAIGN_CHALLENGE) {
                    // A campaign row is built from its sub-challenges; when none come back, the
                    // campaign is left out of the result.
                    val ch: List<Challenge>? = getAvailableCmpChallenge(value.challengeID)
                    if (ch != null) {
                        // The sub-challenge list must hold at least one item, because image and
                        // participant data are read from ch[0].
                        val indivCampaign = IndivCampaign(
                            createDateRange(ch),
                            value.title,
                            getChallengeDescription(ch.size, activity),
                            getJoinedChallengeImage(ch[0]),
                            getParticipantNo(ch[0]),
                            getParticipantIcon(ch[0])
                        )
                        val label = getYear(ch)
                        // The flag is computed before the add, so the current size is the index
                        // the new row will take.
                        showYearLblFlag = showYearLabel(completedChallengeList.size, label, completedChallengeList)
                        completedChallengeList.add(
                            CompletedChallengesData(
                                indivCampaign,
                                value.challengeStatus.toString(),
                                label,
                                showYearLblFlag,
                                getTrophyList(ch) ,
                                value
                            )
                        )
                    }
                } else {
                    // Non-campaign challenges are described from their own fields only.
                    val indivChallenge = IndivChallenge(
                        createDateRange(value, activity), value.title,
                        getChallengeDescription(value, activity),
                        getJoinedChallengeImage(value), getParticipantNo(value),
                        getParticipantIcon(value)
                    )
                    val label = getYear(value)
                    showYearLblFlag = showYearLabel(completedChallengeList.size, label, completedChallengeList)
                    completedChallengeList.add(
                        CompletedChallengesData(
                            indivChallenge,
                            value.challengeStatus.toString(),
                            label,
                            showYearLblFlag,
                            getTrophyList(value) ,
                            value
                        )
                    )
                }
            }
        }

        return completedChallengeList
    }
     /**
      * Fetches the sub-challenges of the campaign with this id; a null result makes getList skip
      * that campaign.
      */
     fun getAvailableCmpChallenge(id: Int): List<Challenge>? {
        return challengeDAO.getCmpChallengeData(id)
    }

    // get year of the challenge
    fun getYear(challenge: Challenge): String {
        // Keeps only the year of the end date by reformatting it from yyyy-MM-dd to yyyy.
        return GeneralUtil.convertDateFormat(
            challenge.endDate,
            "yyyy-MM-dd", "yyyy"
        )
    }

    fun getYear(challengeList: List<Challenge>): String {
        // The fourth element of finalizeDate's array is cast to String and its first four
        // characters are taken as the year; the cast fails for a non-String and substring throws
        // on text shorter than four characters.
        val dateArray = ChallengeDataManager().finalizeDate(challengeList)
        val s = dateArray[3] as String
        return s.substring(0, 4)
    }

    // true for the first entry or when the year differs from the previous entry
    fun showYearLabel(index: Int, curYear: String, list: List<CompletedChallengesData>): Boolean {
        // The short-circuit stops list[index - 1] from being read when index is 0. For rows with
        // years A, A, B the flags are true, false, true; since only the previous row is compared,
        // rows of one year must be adjacent to share a single header.
        return index <= 0 || curYear != list[index - 1].year
    }

    /**
     * The four hooks below do nothing by default; subclasses override them to react to manager and
     * network events.
     */
    open fun retrieveDataFailed(errorInfo: ErrorInfo, button: String) {}
    open fun onSuspendedUser() {}
    open fun onNetworkFailed() {}
    open fun refreshView() {}


}
