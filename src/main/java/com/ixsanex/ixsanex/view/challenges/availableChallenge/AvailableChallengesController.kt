package com.ixsanex.ixsanex.view.challenges.availableChallenge

import ixsanex.app.base.dao.ChallengeDAO
import ixsanex.app.base.dao.IndividualChallengeProgressDAO
import ixsanex.app.base.dao.IndividualDAO
import ixsanex.app.base.model.challenge.Challenge
import ixsanex.app.base.model.enummodel.ChallengeJoinMethod
import ixsanex.app.base.model.enummodel.ChallengeStatus
import ixsanex.app.base.model.enummodel.ChallengeType

import androidx.fragment.app.FragmentActivity

import com.ixsanex.ixsanex.IxsanexCache
import com.ixsanex.ixsanex.R
import com.ixsanex.ixsanex.model.ErrorInfo
import com.ixsanex.ixsanex.util.GeneralUtil
import com.ixsanex.ixsanex.util.Logger
import com.ixsanex.ixsanex.view.challenges.shared.createDateRange
import com.ixsanex.ixsanex.view.challenges.shared.getChallengeDescription
import com.ixsanex.ixsanex.view.challenges.shared.getChallengeImage
import com.ixsanex.ixsanex.view.challenges.shared.getParticipantNo
import com.ixsanex.ixsanex.view.challenges.shared.dataClasses.IndivCampaign
import com.ixsanex.ixsanex.view.challenges.shared.dataClasses.IndivChallenge
import com.ixsanex.ixsanex.view.challenges.shared.managers.ChallengeDataManager

import java.util.Calendar
import java.util.Date

/**
 * Base controller for the available-challenges screen. Subclasses override the empty open hooks to
 * react to network failure, refresh, errors and suspension reported by the data manager.
 */
open class AvailableChallengesController
{
    /** Manager that handles data connection for challenge */
    private val challengeDataManager = object : ChallengeDataManager()
    {
        /**
         * Callback upon failure from retrieving data
         *
         * @param errorInfo     error information
         * @param button        button information passed with the error
         */
        override fun retrieveDataFailed(errorInfo : ErrorInfo, button : String)
        {
            // The manager's own handling runs first, then the error is passed on to this
            // controller's hook.
            super.retrieveDataFailed(errorInfo, button)
            this@AvailableChallengesController.retrieveDataFailed(errorInfo, button)
        }

        /** Callback upon successful retrieval of data */
        override fun onRetrieveDataSuccess()
        {
            super.onRetrieveDataSuccess()
            // A successful fetch triggers refreshView, not this class's onRetrieveDataSuccess,
            // which the manager never calls.
            this@AvailableChallengesController.refreshView()
        }

        /** Callback upon failing to retrieve data due to suspended user */
        override fun onSuspendUser()
        {
            // The manager's own suspension handling runs before the controller is told.
            super.onSuspendUser()
            this@AvailableChallengesController.onSuspendedUser()
        }
    }

    /** DAO for challenges */
    private val challengeDAO = ChallengeDAO()
    /** DAO for individual */
    private val individualDAO = IndividualDAO()
    /** DAO for challenge progress */
    private val challengeProgressDAO = IndividualChallengeProgressDAO()


    /**
     * Refreshes given challenge list
     *
     * @param activity  parent activity
     */
    fun refreshChallengeList(activity : FragmentActivity?)
    {
        // When offline, no server request is made and only onNetworkFailed is called.
        if(GeneralUtil.getInstance().isOnline(activity))
        {
            // refresh challenges that are classified as scheduled from server
            challengeDataManager.getChallengeListFromServer(ChallengeStatus.SCHEDULED.ordinal.toString())

            // This is logged as soon as the request call returns; results reach the view through
            // the manager callbacks.
            Logger.info(AvailableChallengesController::class.java,
                    "finished retrieving data from server! ")
        }
        else
            onNetworkFailed()
    }


    /**
     * Insert all available challenges stored locally into list
     *
     * @param activity  parent activity
     */
    fun createAvailableList(activity : FragmentActivity?) : ArrayList<AvailableChallengeData>
    {
        // Built fresh on every call from local data, so the caller owns the returned list.
        val list = ArrayList<AvailableChallengeData>()

        // get current date and time
        val calendar = Calendar.getInstance()

        // get current time zone date from epoch time
        var currentDate = GeneralUtil.getCurrentTimeZoneDate(calendar.timeInMillis.toString(),
                "yyyy-MM-dd")

        // convert string date to date object
        val changedDate = GeneralUtil.getParsedDate(currentDate, "yyyy-MM-dd")

        // set calendar date to current date
        calendar.time = changedDate as Date

        // get IDs of the single challenges the user is a participant of
        val singleChallengeID = challengeProgressDAO.getSingleChallengeIDByIndividualID(
                IxsanexCache.getInstance().ixsanexUser.userID!!)

        // When no participation IDs are returned, no lookup is made and an empty list is returned.
        if(singleChallengeID != null)
        {
            // get all available open challenges
            val challengeList = challengeDataManager.getAvailableChallengeData(
                    ChallengeJoinMethod.OPEN, singleChallengeID)

            // Each open challenge's end date is compared as text with today's "yyyy-MM-dd" string,
            // so it is kept only when its end date sorts after today. The first 11 characters are
            // taken, and a longer string sorts after its own prefix, so a challenge whose end date
            // falls on today still passes.
            if(challengeList != null && challengeList.isNotEmpty())
            {
                // map challenge list to preview data entity
                for(challenge in challengeList)
                {
                    // insert challenge data entity
                    if(challenge.challengeType ==  ChallengeType.CHALLENGE)
                    {
                        // insert only those that have not expired and are scheduled or
                        // in progress
                        if((challenge.challengeStatus == ChallengeStatus.SCHEDULED ||
                                        challenge.challengeStatus == ChallengeStatus.IN_PROGRESS) &&
                                challenge.endDate!!.substring(0, 11) > currentDate)
                        {
                            // create date range of the challenge
                            val dateRange = createDateRange(challenge, activity)

                            // Individual challenges use the grey individual icon and carry the
                            // source challenge so it can be opened from the list.
                            list.add(AvailableChallengeData(
                                    IndivChallenge(
                                            dateRange,
                                            challenge.title,
                                            getChallengeDescription(challenge, activity),
                                            getChallengeImage(challenge),
                                            getParticipantNo(challenge),
                                            R.drawable.challenge_individual_grey),
                                    challenge))
                        }
                    }
                    // insert campaign data entity
                    else
                    {
                        // get child campaign list of the given challenge
                        val campaignList = challengeDataManager.checkChildCampaignData(
                                challenge.challengeID!!)

                        // if campaign list is not null
                        if(campaignList != null)
                        {
                            // create date range for campaign preview
                            val dateRange = createDateRange(campaignList)

                            // create formatted participant description
                            val participantDesc = getChallengeDescription(campaignList.size,
                                    activity)

                            // map campaign into campaign preview
                            val preview = IndivCampaign(
                                    dateRange,
                                    challenge.title,
                                    participantDesc,
                                    getChallengeImage(campaignList[0]),
                                    getParticipantNo(campaignList[0]),
                                    R.drawable.challenge_individual_grey
                            )

                            // A campaign shows as one entry: its dates span the child campaigns,
                            // and the image and participant count come from the first child.
                            list.add(AvailableChallengeData(preview, challenge))
                        }
                    }
                }
            }
        }

        // Empty when the user has no participation IDs, no open challenges exist, or none pass the
        // type, status and date checks.
        return list
    }


    /**
     * Callback upon successful retrieval of data
     */
    fun onRetrieveDataSuccess()
    { }

    /**
     * Callback upon network failure
     */
    open fun onNetworkFailed()
    { }

    /**
     * Refresh view upon successful fetching of data from server
     */
    open fun refreshView()
    { }

    /**
     * Callback upon retrieving data failure
     *
     * @param errorInfo     error information
     * @param button        button information passed with the error
     */
    open fun retrieveDataFailed(errorInfo : ErrorInfo, button : String)
    { }

    /**
     * Callback upon failing to retrieve data due to suspended user
     */
    open fun onSuspendedUser()
    { }
}
