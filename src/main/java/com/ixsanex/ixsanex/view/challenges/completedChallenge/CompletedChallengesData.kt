package com.ixsanex.ixsanex.view.challenges.completedChallenge

import com.ixsanex.ixsanex.view.challenges.shared.dataClasses.Challenge
import com.ixsanex.ixsanex.view.challenges.shared.dataClasses.TrophyData

import java.util.ArrayList

/**
 * This is one row of the completed list. year and showYearLbl drive the year header, and
 * challengeRaw keeps the source model for later use.
 */
data class CompletedChallengesData(
    val challenge: Challenge,
    val status: String,
    val year: String,
    val showYearLbl: Boolean,
    var trophyList: ArrayList<TrophyData>,
    val challengeRaw : ixsanex.app.base.model.challenge.Challenge
)
