/*
 * Keeps two texts apart: getMessage gives the constructor string, and toString gives the long
 * message of ErrorConsts.MISSING_CREDENTIALS, whatever was passed in.
 */
package sg.drasanor.bgmsdk.exceptions;

import sg.drasanor.bgmsdk.ErrorConsts;

public class InvalidKeyException extends Exception{

    private String message;
    public InvalidKeyException(String str) {
        super(str);
        message = str;
    }

    public String toString() {
        return ErrorConsts.MISSING_CREDENTIALS.getLongMsg();
    }

    @Override
    public String getMessage() {
        return message;
    }

}
