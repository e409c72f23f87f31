/*
 * Checked exception whose message and toString are both the fixed text "Invalid Mnemonics".
 */
package velnotra.ixsanex.com.cryptowallet.exceptions;

public class InvalidMnemonicsException extends Exception {
    @Override
    public String getMessage() {
        return this.toString();
    }

    @Override
    public String toString() {
        return "Invalid Mnemonics";
    }
}
