/*
 * Holds an individual campaign, with flags fixed as campaign and not team.
 */
package com.ixsanex.ixsanex.view.challenges.shared.dataClasses

data class IndivCampaign(
    override val dateRange: String,
    override val title: String,
    override val description: String,
    override val image: Int,
    override val participantNo: Int,
    override val participantIcon: Int = 0,
    override val prize: String = "",
) : Challenge{
    override val isCampaign: Boolean = true
    override val isTeam: Boolean = false
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore grandDraw.
     */
    var grandDraw: String = ""
}
