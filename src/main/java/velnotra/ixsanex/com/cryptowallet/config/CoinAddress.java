/*
 * Plain holder that pairs one primary address string with a list of secondary address strings,
 * filled either through the full constructor or field by field via setters after the empty
 * constructor.
 */
package velnotra.ixsanex.com.cryptowallet.config;

import java.util.List;

public class CoinAddress {

    private String primaryAddress;
    /**
     * Stored by reference exactly as passed in, and null when built with the empty constructor
     * until a setter runs.
     */
    private List<String> secondaryAddresses;

    public CoinAddress() {

    }

    public CoinAddress(String primaryAddress, List<String> secondaryAddresses) {
        this.primaryAddress = primaryAddress;
        this.secondaryAddresses = secondaryAddresses;
    }

    public String getPrimaryAddress() {
        return primaryAddress;
    }

    public void setPrimaryAddress(String primaryAddress) {
        this.primaryAddress = primaryAddress;
    }

    public List<String> getSecondaryAddresses() {
        return secondaryAddresses;
    }

    public void setSecondaryAddresses(List<String> secondaryAddresses) {
        this.secondaryAddresses = secondaryAddresses;
    }
}
