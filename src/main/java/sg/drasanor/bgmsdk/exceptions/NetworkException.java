/*
 * Checked exception carrying no message or cause; getMessage delegates to toString, which returns
 * a fixed text.
 */
package sg.drasanor.bgmsdk.exceptions;

public class NetworkException extends Exception {

    public NetworkException(){

    }
    public String getMessage() {
        return  toString();
    }

    @Override
    public String toString() {
        return  "Network exception";
    }
}
