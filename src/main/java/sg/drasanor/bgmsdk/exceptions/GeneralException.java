/*
 * Checked exception that keeps its message in its own field. toString returns only that message,
 * without the class name Throwable would add, or "Unknown error" when the message is null.
 */
package sg.drasanor.bgmsdk.exceptions;

/**
 * Any server error that has no exception of its own: the message is the server's error code or
 * text, or null when the error body could not be read.
 */
public class GeneralException extends Exception {

    private String message;

    public GeneralException(String msg) {
        super(msg);
        this.message = msg;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message == null ? "Unknown error" : message;
    }
}
