/*
 * Holds one joined challenge row: the view-level Challenge, display strings, target counts and the
 * raw model Challenge it came from.
 */
package com.ixsanex.ixsanex.view.challenges.joinedChallenge

import com.ixsanex.ixsanex.view.challenges.shared.dataClasses.Challenge

data class JoinedChallengeData(
    val challenge: Challenge,
    val currentChallenge: String,
    val daysLeft: String,
    val numOfTimes: Int,
    val hitTargetTimes: Int,
    val ranking: String,
    val hasProgressBar: Boolean,
    val challengeRaw: ixsanex.app.base.model.challenge.Challenge
)
