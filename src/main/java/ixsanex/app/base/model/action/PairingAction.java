/*
 * Adds nothing to IxsanexDeviceAction and inherits its device field unchanged.
 */
package ixsanex.app.base.model.action;

public class PairingAction extends IxsanexDeviceAction {
}
