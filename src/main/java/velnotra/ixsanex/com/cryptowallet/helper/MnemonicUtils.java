/*
 * Static helpers over bitcoinj's MnemonicCode.INSTANCE. One turns entropy into a space-joined
 * phrase; the other splits a phrase back into words and runs the library's check. The private
 * constructor keeps the class from being instantiated.
 */
package velnotra.ixsanex.com.cryptowallet.helper;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.bitcoinj.crypto.MnemonicCode;
import org.bitcoinj.crypto.MnemonicException;

/**
 * BIP-39 paper keys, made from random entropy and checked against bitcoinj's English word list
 * and checksum.
 */
public class MnemonicUtils {

    private MnemonicUtils() {
    }

    /**
     * Words for the given entropy, joined by single spaces; 16 bytes give 12 words.
     */
    public static String generateMnemonic(byte[] initialEntropy) {
        try {
            return TextUtils.join(" ", MnemonicCode.INSTANCE.toMnemonic(initialEntropy));
        } catch (MnemonicException.MnemonicLengthException e) {
            // The checked length error becomes an unchecked one: 15 bytes fails because it is not
            // a multiple of 4, while 32 bytes gives 24 words.
            throw new IllegalArgumentException("Entropy must be a multiple of 4 bytes, 16 to 32 bytes long", e);
        }
    }

    /**
     * True when every word is in the word list, the word count is a multiple of three, and the
     * checksum the last word carries matches the rest.
     */
    public static boolean validateMnemonic(String mnemonic) {
        if (mnemonic == null || mnemonic.trim().isEmpty()) {
            return false;
        }
        // Trimming and then splitting on runs of whitespace turns "  abandon   ability " into two
        // words, so extra spaces or line breaks never fail the check.
        List<String> words = Arrays.asList(mnemonic.trim().split("\\s+"));
        try {
            MnemonicCode.INSTANCE.check(words);
            return true;
        } catch (MnemonicException e) {
            return false;
        }
    }
}
