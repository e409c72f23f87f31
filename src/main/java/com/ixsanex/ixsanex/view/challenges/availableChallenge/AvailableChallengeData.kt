/*
 * Pairs a challenge's display data with the raw challenge model it came from.
 */
package com.ixsanex.ixsanex.view.challenges.availableChallenge

import com.ixsanex.ixsanex.view.challenges.shared.dataClasses.Challenge

data class AvailableChallengeData(
    val challenge: Challenge,
    val challengeRaw: ixsanex.app.base.model.challenge.Challenge
)
