package com.ixsanex.ixsanex.messaging;

/**
 * This is a enumeration of all action trigger by push notification
 */

public enum ActionType {
    /**
     * Values are matched by name, so renaming one breaks matching with the payload.
     */
    requestUnpairDevice,
    openURL,
    redirect,
    cryptoWallet,
    challenge,
    suspendUser,
    editChallenge,
    unSuspendUser,
    onboardingUserHls,
    weeklyScoreHls,
    monthlyScoreHls
}
