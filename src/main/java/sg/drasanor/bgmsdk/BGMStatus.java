package sg.drasanor.bgmsdk;

/**
 * BGMStatus represents the result of your blood glucose monitoring.
 *
 */
public enum BGMStatus {
    /** Your blood glucose level is high */
    HIGH,

    /** Your blood glucose level is normal */
    NORMAL,

    /** Your blood glucose level is low */
    LOW
}
