/*
 * Declares the properties each challenge kind exposes; two flags mark team versus individual and
 * campaign versus plain challenge.
 */
package com.ixsanex.ixsanex.view.challenges.shared.dataClasses

interface Challenge{
    val isCampaign: Boolean
    val isTeam: Boolean
    val dateRange: String
    val title: String
    val description: String
    val image: Int
    val participantNo: Int
    val participantIcon: Int  //resource
    val prize : String
}
