package ixsanex.app.base.model.action;

/**
 * Enumerator for user actions
 */
public enum UserActionType {
    /**
     * Kinds of action a user can take.
     */
    Login,
    Logout,
    Pair,
    Unpair,
    SyncDeviceData,
    StartSleeping,
    Wakeup
}
