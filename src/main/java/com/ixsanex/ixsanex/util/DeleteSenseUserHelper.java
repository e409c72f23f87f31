/*
 * Keeps one process-wide instance that stores the pending unpair request, a counter and a single
 * listener, and relays each delete-user event to that listener. Callers set the listener before
 * events fire, because events raised while none is set are dropped.
 */
package com.ixsanex.ixsanex.util;

import ixsanex.app.base.model.User;

import com.ixsanex.ixsanex.listener.DeleteUserListener;
import com.ixsanex.ixsanex.model.UnpairRequest;

/**
 * Singleton that holds the pending unpair request and forwards delete-user events to the registered listener.
 */
public class DeleteSenseUserHelper {

    private UnpairRequest unpairRequest;
    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static DeleteSenseUserHelper ourInstance = new DeleteSenseUserHelper();

    public static DeleteSenseUserHelper getInstance() {
        return ourInstance;
    }

    /**
     * A plain value held for callers; nothing in this class reads or changes it except the getter
     * and setter.
     */
    private int counter = 0;

    public UnpairRequest getUnpairRequest() {
        return unpairRequest;
    }

    public void setUnpairRequest(UnpairRequest unpairRequest) {
        this.unpairRequest = unpairRequest;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    private DeleteUserListener deleteUserListener;

    /**
     * Replaces any earlier listener, so only one receives events; passing null stops forwarding.
     */
    public void setDeleteUserListener(DeleteUserListener deleteUserListener) {
        this.deleteUserListener = deleteUserListener;
    }

    private DeleteSenseUserHelper() {
    }

    /**
     * Every relay method checks for a null listener first, so raising an event before setup does
     * nothing rather than throw.
     */
    public void onStartWaiting(User user){
        if(deleteUserListener != null){
            deleteUserListener.onStartWaiting(user);
        }
    }

    public void onTimeoutOccur(User user){
        if(deleteUserListener != null){
            deleteUserListener.onTimeoutOccur(user);
        }
    }
    public void onMaximumTryOccur(User user){
        if(deleteUserListener != null){
            deleteUserListener.onMaximumTryOccur(user);
        }
    }

    public void onUserRequestDecline(User user){
        if(deleteUserListener != null){
            deleteUserListener.onUserRequestDecline(user);
        }
    }

    public void onUserRequestAccept(User user){
        if(deleteUserListener != null){
            deleteUserListener.onUserRequestAccept(user);
        }
    }

    /**
     * Unlike the other events, a delete failure carries no user.
     */
    public void onDeleteFailed(){
        if(deleteUserListener != null){
            deleteUserListener.onDeleteFailed();
        }
    }
}
