/*
 * Builds the rows of the joined-challenges list for the signed-in member and passes server refresh
 * results on to subclass hooks. refreshChallengeList asks a ChallengeDataManager for in-progress
 * challenges. The manager's success, failure and suspension callbacks are forwarded to the open
 * methods refreshView, retrieveDataFailed and onSuspendedUser. createJoinedList reads the member's
 * active challenge records from the DAOs, keeps plain challenges and campaigns that are still
 * running, sorts them through the manager and turns each one into a JoinedChallengeData cell.
 * Campaign end dates are replaced by their last child's end date for sorting and then restored
 * from reference lists fetched with the same queries.
 */
package com.ixsanex.ixsanex.view.challenges.joinedChallenge

import ixsanex.app.base.dao.ChallengeDAO
import ixsanex.app.base.dao.IndividualChallengeProgressDAO
import ixsanex.app.base.dao.IndividualDAO
import ixsanex.app.base.dao.TeamChallengeProgressDAO
import ixsanex.app.base.model.challenge.Challenge
import ixsanex.app.base.model.challenge.IndividualChallengeProgress
import ixsanex.app.base.model.challenge.TeamChallengeProgress
import ixsanex.app.base.model.enummodel.ChallengeStatus
import ixsanex.app.base.model.enummodel.ChallengeType
import ixsanex.app.base.model.enummodel.ParticipantStatus
import ixsanex.app.base.model.enummodel.ParticipantType
import androidx.fragment.app.FragmentActivity
import com.ixsanex.ixsanex.IxsanexCache
import com.ixsanex.ixsanex.model.ErrorInfo
import com.ixsanex.ixsanex.util.GeneralUtil
import com.ixsanex.ixsanex.util.Logger
import com.ixsanex.ixsanex.view.challenges.shared.createDateRange
import com.ixsanex.ixsanex.view.challenges.shared.getChallengeDescription
import com.ixsanex.ixsanex.view.challenges.shared.getCurrentChallengeLabel
import com.ixsanex.ixsanex.view.challenges.shared.getDaysLeft
import com.ixsanex.ixsanex.view.challenges.shared.getHasProgressBar
import com.ixsanex.ixsanex.view.challenges.shared.getHitTargetTimes
import com.ixsanex.ixsanex.view.challenges.shared.getJoinedChallengeImage
import com.ixsanex.ixsanex.view.challenges.shared.getNumOfTimes
import com.ixsanex.ixsanex.view.challenges.shared.getParticipantIcon
import com.ixsanex.ixsanex.view.challenges.shared.getParticipantNo
import com.ixsanex.ixsanex.view.challenges.shared.getRanking
import com.ixsanex.ixsanex.view.challenges.shared.dataClasses.IndivCampaign
import com.ixsanex.ixsanex.view.challenges.shared.dataClasses.IndivChallenge
import com.ixsanex.ixsanex.view.challenges.shared.dataClasses.TeamCampaign
import com.ixsanex.ixsanex.view.challenges.shared.dataClasses.TeamChallenge
import com.ixsanex.ixsanex.view.challenges.shared.managers.ChallengeDataManager
import java.util.Calendar

/**
 * It is open so a screen can subclass it and override the hooks, which are all empty here.
 */
open class JoinedChallengesControllerKotlin {

    /**
     * The data manager's success callback calls this after server data is retrieved. It is empty
     * here, so a subclass must override it to redraw.
     */
    open fun refreshView(){

    }

    /**
     * refreshChallengeList calls this instead of making any server request when the device is
     * offline.
     */
    open fun onNetworkFailed(){

    }

    /**
     * Each callback runs the manager's own handling through super first and only then forwards to
     * this controller's hook.
     */
    private var challengeDataManager: ChallengeDataManager = object : ChallengeDataManager() {
        override fun retrieveDataFailed(errorInfo: ErrorInfo, button: String) {
            super.retrieveDataFailed(errorInfo, button)
            this@JoinedChallengesControllerKotlin.retrieveDataFailed(errorInfo, button)
        }

        // Success is forwarded to refreshView, not to this class's onRetrieveDataSuccess.
        override fun onRetrieveDataSuccess() {
            super.onRetrieveDataSuccess()
            this@JoinedChallengesControllerKotlin.refreshView()

        }

        // Suspension is forwarded to onSuspendedUser, whose name differs from the manager's
        // onSuspendUser.
        override fun onSuspendUser() {
            super.onSuspendUser()
            this@JoinedChallengesControllerKotlin.onSuspendedUser()
        }

    }

    private val challengeDAO = ChallengeDAO()

    /**
     * getChallengeIds, getTeamID and getChallengeProgress all share this DAO.
     */
    private val individualchallengeProgressDAO = IndividualChallengeProgressDAO()
    private val teamChallengeProgressDAO = TeamChallengeProgressDAO()
    private val individualDAO = IndividualDAO()

    /**
     * Receives the error and button text forwarded from the manager's failure callback. It is
     * empty unless overridden.
     */
    open fun retrieveDataFailed(errorInfo: ErrorInfo, button:String){

    }

    /**
     * This is not open, and the manager callbacks never call it because they route success to
     * refreshView.
     */
    fun onRetrieveDataSuccess(){

    }

    open fun onSuspendedUser(){

    }

    /**
     * Results arrive later through the manager callbacks, not through a return value. The
     * activity, which may be null, goes straight to the online check.
     */
    fun refreshChallengeList(activity : FragmentActivity?) {
        if (GeneralUtil.getInstance().isOnline(activity)) {
            // The status is sent as the enum's ordinal in string form, so reordering the
            // ChallengeStatus constants changes what is requested.
            challengeDataManager.getChallengeListFromServer(ChallengeStatus.IN_PROGRESS.ordinal.toString())
            Logger.info(JoinedChallengesControllerKotlin::class.java, "finished retrieving data from server! ")
        } else {
            onNetworkFailed()
        }
    }

    /**
     * Returns an empty list when the member has no active challenge records. Otherwise the rows
     * follow the order from finalizeAndSortDataNearestToday, and plain challenges whose end date
     * fails the string check are left out.
     */
    fun createJoinedList(activity : FragmentActivity?): ArrayList<JoinedChallengeData> {
        val arrayList = ArrayList<JoinedChallengeData>()
        // The cached user's ID is mapped to the individual ID that every progress and team lookup
        // below uses.
        val userID = IxsanexCache.getInstance().ixsanexUser.userID
        val individualID = individualDAO.getIndividualByIxsanexID(userID)

        // The !! throws a NullPointerException if the DAO returns null instead of an empty list.
        val individualChallengeProgressList = getChallengeIds(individualID, ParticipantStatus.ACTIVE)!!
        val challengeIDs = arrayListOf<String>()

        val incompleteChallenges = ArrayList<Challenge>()

        if (individualChallengeProgressList.isEmpty())
            return arrayList

        // The IDs are kept as strings, which is the form every manager query below receives.
        for (iCP in individualChallengeProgressList) {
            val challengeID = iCP.challengeID
            challengeIDs.add(challengeID.toString())
        }
        val calendar = Calendar.getInstance()
        val timeZoneID: String? = calendar.timeInMillis.toString()
        // This is today's date as a yyyy-MM-dd string. It drives both the manager queries and the
        // plain-challenge end-date check further down.
        val currentTimeZoneDate = GeneralUtil.getCurrentTimeZoneDate(timeZoneID, "yyyy-MM-dd")


        val timeTemp = GeneralUtil.getParsedDate(currentTimeZoneDate, "yyyy-MM-dd")
        calendar.time = timeTemp

        /*
        get all normal challenges
         */
        val joinedChallengeDataList: List<Challenge> = challengeDataManager.getJoinedChallengeData(ChallengeType.CHALLENGE, ChallengeStatus.COMPLETED, ChallengeStatus.TERMINATED, currentTimeZoneDate, challengeIDs)
        // This repeats the call above with the same arguments. These results join the list that
        // gets sorted and edited, while joinedChallengeDataList is only read later to restore end
        // dates.
        val incompleteJoinedChallengeData: List<Challenge> = challengeDataManager.getJoinedChallengeData(ChallengeType.CHALLENGE, ChallengeStatus.COMPLETED, ChallengeStatus.TERMINATED, currentTimeZoneDate, challengeIDs)

        if (incompleteJoinedChallengeData.isNotEmpty())
            incompleteChallenges.addAll(incompleteJoinedChallengeData)
/*
        Get all campaign challenges
        find all the active Child Challenges to include them in the incomplete challenges list
         */
        // the store gives null, not an empty list, when the member has joined no campaign
        val referenceList = challengeDataManager.getChallengeCampaign(ChallengeType.CAMPAIGN_CHALLENGE, challengeIDs) ?: emptyList()
        // This repeats the fetch for referenceList. These campaigns get their children attached
        // and their end dates rewritten, while referenceList is only read to restore end dates
        // after sorting.
        val referenceCampaign = challengeDataManager.getChallengeCampaign(ChallengeType.CAMPAIGN_CHALLENGE, challengeIDs) ?: emptyList()

        // Children must be attached here because the next loop reads cmpChallengeList for the
        // active and terminated checks.
        for (referenceChallenge1 in referenceCampaign) {
            //retrieve all cmpChallengeList that is for that challenge
            referenceChallenge1.cmpChallengeList = challengeDataManager.getChildChallenge(referenceChallenge1.challengeID)
        }

        // A campaign is kept when the campaign or any child ends today or later and no child is
        // TERMINATED. For example, children ending yesterday and in three days pass the date
        // check, but one TERMINATED child drops the whole campaign. The campaign's own status is
        // not checked.
        for (referenceChallenge1 in referenceCampaign) {
            val childChallenges = ArrayList<Challenge>()
            childChallenges.add(referenceChallenge1)
            childChallenges.addAll(referenceChallenge1.cmpChallengeList)
            // The list always holds at least the campaign, so the empty-list rule in
            // checkActiveChildChallenge never applies from here.
            val hasActiveChild = checkActiveChildChallenge(childChallenges, currentTimeZoneDate)
            if (hasActiveChild) {
                val cmpCahllengeListCopy = ArrayList<Challenge>()
                cmpCahllengeListCopy.addAll(referenceChallenge1.cmpChallengeList)
                var containsTerminated = false
                for (c in cmpCahllengeListCopy) {
                    if (c.challengeStatus === ChallengeStatus.TERMINATED) {
                        containsTerminated = true
                    }
                }
                if (!containsTerminated)
                    incompleteChallenges.add(referenceChallenge1)
            }
        }


        //A campaign ends when its last child challenge ends
        for (i in incompleteChallenges.indices) {
            // The type test comes first, so the !! on cmpChallengeList is only evaluated for
            // campaign entries.
            if (incompleteChallenges[i].challengeType === ChallengeType.CAMPAIGN_CHALLENGE && incompleteChallenges[i].cmpChallengeList!!.isNotEmpty()) { //Campaign Challenges

                // Uses the last entry of cmpChallengeList as the campaign's end, so the child list
                // is taken to be in date order; a campaign with no children keeps its own end date.
                incompleteChallenges[i].endDate = incompleteChallenges[i].cmpChallengeList!![incompleteChallenges[i].cmpChallengeList!!.size - 1].endDate
            }
        }

        // Sorting sees the campaigns' last-child end dates set just above, not their own end
        // dates.
        val incompleteChallengesListSortedByNearestToTodays = challengeDataManager.finalizeAndSortDataNearestToday(incompleteChallenges)

        // This undoes the end-date change after sorting. Each row takes the end date of the first
        // same-ID entry in joinedChallengeDataList, then of the first same-ID entry in
        // referenceList. When both lists match, referenceList wins because it is applied second.
        for (i in incompleteChallengesListSortedByNearestToTodays.indices) {
            /*
            restore the end date from the first reference challenge with the same ID
             */
            for (referenceChallenge: Challenge in joinedChallengeDataList) {
                if (referenceChallenge.challengeID == incompleteChallengesListSortedByNearestToTodays[i].challengeID) {
                    incompleteChallengesListSortedByNearestToTodays[i].endDate = referenceChallenge.endDate
                    break
                }
            }
            for (referenceChallenge: Challenge in referenceList) {
                if (referenceChallenge.challengeID == incompleteChallengesListSortedByNearestToTodays[i].challengeID) {
                    incompleteChallengesListSortedByNearestToTodays[i].endDate = referenceChallenge.endDate
                    break
                }
            }
        }

        for (eachIncompleteChallenge in incompleteChallengesListSortedByNearestToTodays) {
            var indChallengeProgress = IndividualChallengeProgress()
            var teamChallengeProgress = TeamChallengeProgress()
            // Any type other than CHALLENGE is handled as a campaign. A campaign always produces a
            // row, but a plain challenge produces one only if it passes the end-date string check
            // below.
            if (eachIncompleteChallenge.challengeType !== ChallengeType.CHALLENGE) { //Campaigns
                /*
                   The nearest challenge is based on endDate
                       for nested challenges, every Challenge in its campaign cmpChallengeList is evaluated,
                   and the nearest challenge is selected
          */
                val comparisonList = ArrayList<Challenge>()
                // Index 0 is the campaign itself, followed by its children in their stored order.
                // The chosen index is later passed to getCurrentChallengeLabel.
                comparisonList.add(eachIncompleteChallenge)
                val cmpChallengeList = eachIncompleteChallenge.cmpChallengeList

                comparisonList.addAll(cmpChallengeList)
                val sampleCal = Calendar.getInstance()
                val todayCal = Calendar.getInstance()

                //search for which one is nearest based on day today
                val calendar1 = Calendar.getInstance()
                val timeZoneID1: String? = calendar1.timeInMillis.toString()
                val todayDate = GeneralUtil.getCurrentTimeZoneDate(timeZoneID1, "yyyy-MM-dd")


                val timeTemp1 = GeneralUtil.getParsedDate(todayDate, "yyyy-MM-dd")
                todayCal.time = timeTemp1

                var nearestChallenge = 0

                var counter = 0
                // Picks the first entry in list order whose end date is today or later. For
                // example, if the campaign ended last week and its children are [ended, ends
                // tomorrow, ends next month], index 2 is chosen. If the campaign itself ends today
                // or later, index 0 wins immediately.
                for (i in comparisonList.indices) {
                    val timeTemp1 = GeneralUtil.getParsedDate(comparisonList[i].endDate, "yyyy-MM-dd")
                    sampleCal.time = timeTemp1

                    if (sampleCal.timeInMillis >= todayCal.timeInMillis) {
                        counter = i
                        break
                    }
                }

                // When nothing ends today or later, counter stays 0 and the campaign itself is
                // used.
                nearestChallenge = counter
                //pass this nestedChallenge to Cell Data
                val eachIncompleteChallengeNearest = comparisonList[nearestChallenge]




                //region Cell Data
                val dateRange = createDateRange(comparisonList)
                val description = getChallengeDescription(eachIncompleteChallengeNearest,activity)

                val jcImage = getJoinedChallengeImage(eachIncompleteChallengeNearest)
                val numParticipant = getParticipantNo(eachIncompleteChallengeNearest)
                val numParticipantImage = getParticipantIcon(eachIncompleteChallengeNearest)

                // The label receives the campaign and the chosen index rather than the nearest
                // entry.
                val titleForChild = getCurrentChallengeLabel(eachIncompleteChallenge, nearestChallenge,activity)

                val daysLeft = getDaysLeft(eachIncompleteChallengeNearest,activity)

                val numOfTimes = getNumOfTimes(eachIncompleteChallengeNearest)

                val hasProgressBar = getHasProgressBar(eachIncompleteChallengeNearest)
                // Progress, team, hit target and ranking all come from the nearest entry's ID, not
                // the campaign's.
                indChallengeProgress = getChallengeProgress(eachIncompleteChallengeNearest.challengeID, individualID)

                // Team progress is fetched only for TEAM entries. Otherwise teamChallengeProgress
                // stays the empty instance created at the top of the loop and is never read.
                if (eachIncompleteChallengeNearest.participantType === ParticipantType.TEAM) {
                    val individualTeamID = getTeamID(eachIncompleteChallengeNearest.challengeID, individualID)

                    teamChallengeProgress = getTeamChallengeProgress(eachIncompleteChallengeNearest.challengeID, individualTeamID)

                }

                val hitTarget = if (eachIncompleteChallengeNearest.participantType === ParticipantType.TEAM) {
                    getHitTargetTimes(teamChallengeProgress)
                } else {
                    getHitTargetTimes(indChallengeProgress)
                }
                val ranking: String
                // The progress value is rounded before formatting. Team rows use the team rank,
                // and individual rows use individualRank.
                ranking = if (eachIncompleteChallengeNearest.participantType === ParticipantType.TEAM) {
                    getRanking(eachIncompleteChallengeNearest, teamChallengeProgress.rank,
                            Math.round(teamChallengeProgress.value),activity)

                } else {
                    getRanking(eachIncompleteChallengeNearest, indChallengeProgress.individualRank,
                            Math.round(indChallengeProgress.value),activity)

                }

                // The cell class follows the nearest entry's participant type, but the title
                // always comes from the campaign.
                val data: com.ixsanex.ixsanex.view.challenges.shared.dataClasses.Challenge = when (eachIncompleteChallengeNearest.participantType) {
                    ParticipantType.TEAM -> TeamCampaign(dateRange, eachIncompleteChallenge.title, description, jcImage, numParticipant, numParticipantImage)
                    else -> IndivCampaign(dateRange, eachIncompleteChallenge.title, description, jcImage, numParticipant, numParticipantImage)


                }


                // The row stores the campaign itself, not the nearest entry, as its challenge.
                val joinedChallangeData = JoinedChallengeData(data, titleForChild, daysLeft, numOfTimes, hitTarget, ranking, hasProgressBar, eachIncompleteChallenge)
                arrayList.add(joinedChallangeData)
                //endregion

            } else { //Non-Campaign Challenge
                //region Creation of Cell Data
                if (eachIncompleteChallenge.endDate!!.substring(0, 11) > currentTimeZoneDate) {

                    // A plain challenge reaches this point only if the first 11 characters of its
                    // endDate compare greater, as strings, than today's 10-character yyyy-MM-dd
                    // value. An endDate such as "yyyy-MM-dd HH:mm" on today's date gives an
                    // 11-character prefix that extends today's string, so it compares greater and
                    // is shown. Yesterday's date compares smaller and is skipped. An endDate
                    // shorter than 11 characters makes substring throw.
                    val dateRange = createDateRange(eachIncompleteChallenge,activity)
                    val description = getChallengeDescription(eachIncompleteChallenge,activity)
                    val jcImage = getJoinedChallengeImage(eachIncompleteChallenge)
                    val numParticipant = getParticipantNo(eachIncompleteChallenge)
                    val numParticipantImage = getParticipantIcon(eachIncompleteChallenge)
                    // Plain challenges have no children, so the label is requested for index 0.
                    val titleForChild = getCurrentChallengeLabel(eachIncompleteChallenge, 0,activity)

                    val daysLeft = getDaysLeft(eachIncompleteChallenge,activity)
                    val numOfTimes = getNumOfTimes(eachIncompleteChallenge)
                    val hasProgressBar = getHasProgressBar(eachIncompleteChallenge)
                    indChallengeProgress = getChallengeProgress(eachIncompleteChallenge.challengeID, individualID)

                    if (eachIncompleteChallenge.participantType === ParticipantType.TEAM) {
                        val individualTeamID = getTeamID(eachIncompleteChallenge.challengeID, individualID)

                        teamChallengeProgress = getTeamChallengeProgress(eachIncompleteChallenge.challengeID, individualTeamID)

                    }
                    val hitTarget = if (eachIncompleteChallenge.participantType === ParticipantType.TEAM) {
                        getHitTargetTimes(teamChallengeProgress)
                    } else {
                        getHitTargetTimes(indChallengeProgress)
                    }
                    val ranking: String
                    ranking = if (eachIncompleteChallenge.participantType === ParticipantType.TEAM) {
                        getRanking(eachIncompleteChallenge, teamChallengeProgress.rank,
                                Math.round(teamChallengeProgress.value),activity)

                    } else {
                        getRanking(eachIncompleteChallenge, indChallengeProgress.individualRank,
                                Math.round(indChallengeProgress.value),activity)

                    }

                    // This builds the cell the same way as the campaign branch, but uses
                    // TeamChallenge or IndivChallenge and takes every value from the challenge
                    // itself.
                    val data: com.ixsanex.ixsanex.view.challenges.shared.dataClasses.Challenge = when (eachIncompleteChallenge.participantType) {
                        ParticipantType.TEAM -> TeamChallenge(dateRange, eachIncompleteChallenge.title, description, jcImage, numParticipant, numParticipantImage)
                        else -> IndivChallenge(dateRange,
                                eachIncompleteChallenge.title, description, jcImage, numParticipant, numParticipantImage)
                    }


                    val joinedChallangesDate: JoinedChallengeData?

                    joinedChallangesDate = JoinedChallengeData(data, titleForChild, daysLeft, numOfTimes, hitTarget, ranking, hasProgressBar, eachIncompleteChallenge)


                    arrayList.add(joinedChallangesDate)

                    //endregion

                }

            }
        }
        return arrayList
    }

    /**
     * Returns true if any entry's end date, parsed as yyyy-MM-dd, falls on or after currentDay. An
     * empty list also returns true.
     */
    private fun checkActiveChildChallenge(cmpList: List<Challenge>, currentDay: String):Boolean {

        val sampleCal = Calendar.getInstance()
        val todayCal = Calendar.getInstance()
        // an empty list counts as active
        var hasNearChallenge = cmpList.isEmpty()

        //compare current day to challenge end date

        val timeTemp = GeneralUtil.getParsedDate(currentDay, "yyyy-MM-dd")
        todayCal.time = timeTemp


        for (i in cmpList.indices) {
            val timeTemp1 = GeneralUtil.getParsedDate(cmpList[i].endDate, "yyyy-MM-dd")
            sampleCal.time = timeTemp1

            // Uses >=, so an entry ending exactly on currentDay keeps the list active. The loop
            // stops at the first such entry.
            if (sampleCal.timeInMillis >= todayCal.timeInMillis) {
                hasNearChallenge = true
                break
            }
        }
        return hasNearChallenge
    }


    /**
     * Returns the DAO result unchanged, possibly null. createJoinedList asserts that it is
     * non-null.
     */
    fun getChallengeIds(individualID: Int, status: ParticipantStatus): List<IndividualChallengeProgress>? {
        return individualchallengeProgressDAO.getJoinedChallengeID(individualID, status)
    }

    /**
     * Reads teamID directly from the DAO's result. createJoinedList then passes it as the team key
     * to getTeamChallengeProgress.
     */
    fun getTeamID(challengeID: Int, individualID: Int): Int {
        return individualchallengeProgressDAO.getTeamIdByChallengeId(challengeID, individualID).teamID
    }

    fun getChallengeProgress(challengeID: Int, individualID: Int): IndividualChallengeProgress {
        return individualchallengeProgressDAO.getChallengeProgressByChallengeID(challengeID, individualID)
    }


    /**
     * Looks up progress by team ID, which createJoinedList gets from getTeamID for the same
     * challenge and individual.
     */
    fun getTeamChallengeProgress(challengeID: Int, teamID: Int): TeamChallengeProgress {
        return teamChallengeProgressDAO.getTeamChallengeProgress(challengeID, teamID)
    }

}
