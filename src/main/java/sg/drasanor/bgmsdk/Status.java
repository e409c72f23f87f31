package sg.drasanor.bgmsdk;

/**
 * The status of the bgm result
 */
public enum Status {
    /**
     * Result of a BGM prediction.
     */
    SUCCESS,
    FAIL
}
