/*
 * getMessage returns the string passed to the constructor, while toString always returns the long
 * message of ErrorConsts.NOT_ALLOWED.
 */
package sg.drasanor.bgmsdk.exceptions;

import sg.drasanor.bgmsdk.ErrorConsts;

public class NotAllowedException extends Exception {

    private String message;

    public NotAllowedException(String msg) {
        super(msg);
        message = msg;
    }

    public String toString() {
        return ErrorConsts.NOT_ALLOWED.getLongMsg();
    }

    @Override
    public String getMessage() {
        return message;
    }
}
