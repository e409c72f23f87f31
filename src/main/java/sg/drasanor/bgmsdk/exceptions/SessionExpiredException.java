/*
 * getMessage returns the string passed to the constructor, while toString always returns the long
 * message of ErrorConsts.TOKEN_EXPIRED.
 */
package sg.drasanor.bgmsdk.exceptions;

import sg.drasanor.bgmsdk.ErrorConsts;

public class SessionExpiredException extends Exception{

    private String message;

    public SessionExpiredException(String msg) {
        super(msg);
        this.message = msg;
    }

    public String toString() {
        return ErrorConsts.TOKEN_EXPIRED.getLongMsg();
    }

    @Override
    public String getMessage() {
        return message;
    }
}
