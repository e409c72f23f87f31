/*
 * Gives each command type a fixed length, held as one int per constant and read through
 * getLength().
 */
package ixsanex.app.base.Bluetooth;

public enum BLECmdLength {
    FITNESS(22),
    WORKOUT(21),
    HEARTRATE(24),
    SLEEP(34),
    ALARM(39);

    private int length;

    BLECmdLength(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }
}
