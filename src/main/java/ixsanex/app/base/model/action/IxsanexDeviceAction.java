package ixsanex.app.base.model.action;

import ixsanex.app.base.model.IxsanexDevice;

/**
 * A user action which involves IxsanexDevice
 */

public class IxsanexDeviceAction extends UserAction{
    /**
     * The device the action concerns.
     */
    protected IxsanexDevice device;
}
