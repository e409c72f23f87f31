/*
 * Holds a team campaign with both flags true; participantIcon defaults to 9.
 */
package com.ixsanex.ixsanex.view.challenges.shared.dataClasses

data class TeamCampaign(
    override val dateRange: String,
    override val title: String,
    override val description: String,
    override val image: Int,
    override val participantNo: Int,
    override val participantIcon: Int = 9,
    override val prize: String = ""
) : Challenge {
    override val isCampaign: Boolean = true
    override val isTeam: Boolean = true
    /**
     * Set after construction; copy and equals ignore teamNo and grandDraw.
     */
    var teamNo: Int = 0
    var grandDraw: String = ""
}
