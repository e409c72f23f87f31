/*
 * getMessage returns the string passed to the constructor, while toString always returns the long
 * message of ErrorConsts.UNAUTHORIZED.
 */
package sg.drasanor.bgmsdk.exceptions;

import sg.drasanor.bgmsdk.ErrorConsts;

public class UnAuthorizedException extends Exception {

    private String message;

    public UnAuthorizedException(String str) {
        super(str);
        this.message = str;
    }

    @Override
    public String toString() {
        return ErrorConsts.UNAUTHORIZED.getLongMsg();
    }

    @Override
    public String getMessage() {
        return message;
    }
}
