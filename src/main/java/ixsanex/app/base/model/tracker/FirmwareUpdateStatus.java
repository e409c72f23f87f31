/*
 * Three named states of a firmware update: Idle, Updating and Updated.
 */
package ixsanex.app.base.model.tracker;

public enum FirmwareUpdateStatus {
    Idle,
    Updating,
    Updated
}
