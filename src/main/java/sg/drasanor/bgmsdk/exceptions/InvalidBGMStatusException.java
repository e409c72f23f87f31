/*
 * Checked exception with no stored message; getMessage and toString both return the same fixed
 * text.
 */
package sg.drasanor.bgmsdk.exceptions;

public class InvalidBGMStatusException  extends Exception {

    public InvalidBGMStatusException(){

    }

    public String getMessage() {
        return  toString();
    }

    @Override
    public String toString() {
        return  "Invalid BMG Status";
    }
}
