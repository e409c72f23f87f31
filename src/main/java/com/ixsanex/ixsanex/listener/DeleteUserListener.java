/*
 * Callbacks for the stages of a user request: waiting, timeout, failure, acceptance, decline and
 * reaching the maximum number of tries.
 */
package com.ixsanex.ixsanex.listener;

import ixsanex.app.base.model.User;

public interface DeleteUserListener
{
    void onStartWaiting(User deleteUserRequest);
    void onTimeoutOccur(User deleteUserRequest);
    void onDeleteFailed();
    void onUserRequestAccept(User user);
    void onUserRequestDecline(User user);
    void onMaximumTryOccur(User user);
}
