/*
 * Holds an individual challenge with flags fixed as neither campaign nor team; participantIcon
 * defaults to 0 and prize to empty.
 */
package com.ixsanex.ixsanex.view.challenges.shared.dataClasses

data class IndivChallenge (
    override val dateRange: String,
    override val title: String,
    override val description: String,
    override val image: Int,
    override val participantNo: Int,
    override val participantIcon: Int = 0,
    override val prize : String = ""
) : Challenge{
    override val isCampaign: Boolean = false
    override val isTeam: Boolean = false
}
