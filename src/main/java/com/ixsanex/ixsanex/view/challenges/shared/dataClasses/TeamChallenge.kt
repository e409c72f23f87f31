/*
 * Holds a team challenge, flagged as team but not campaign, with participantIcon defaulting to 9.
 */
package com.ixsanex.ixsanex.view.challenges.shared.dataClasses

data class TeamChallenge (
    override val dateRange: String,
    override val title: String,
    override val description: String,
    override val image: Int,
    override val participantNo: Int,
    override val participantIcon: Int = 9,
    override val prize : String = ""
) : Challenge{
    override val isCampaign: Boolean = false
    override val isTeam: Boolean = true
    /**
     * Mutable body field, so copy resets it to 0.
     */
    var teamNo: Int = 0
}
