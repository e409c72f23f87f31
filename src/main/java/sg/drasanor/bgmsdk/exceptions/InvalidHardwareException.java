/*
 * Checked exception whose getMessage returns the text passed to the constructor, while toString
 * returns the long message of ErrorConsts.NO_HARDWARE_MODEL.
 */
package sg.drasanor.bgmsdk.exceptions;

import sg.drasanor.bgmsdk.ErrorConsts;

public class InvalidHardwareException extends Exception {

    private String message;
    public InvalidHardwareException(String message) {
        super(message);
        this.message = message;
    }

    public String toString() {
        return ErrorConsts.NO_HARDWARE_MODEL.getLongMsg();
    }

    @Override
    public String getMessage() {
        return message;
    }
}
