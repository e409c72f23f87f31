/*
 * A Realm model for one of the wallet's tokens as stored between sessions. It keeps one row per id
 * and is looked up by contract address. The full constructor sets the token's description and
 * price and leaves balance unset, so a balance is stored by calling setBalance afterwards, inside
 * a Realm write.
 */
package velnotra.ixsanex.com.cryptowallet.model.localDB;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A token of the wallet as cached locally, found by contract address, with its last known balance
 * (a decimal string in whole tokens).
 */
public class Token extends RealmObject {
    /**
     * The primary key. The address is what callers search by, so two Token rows with different ids
     * and the same address would both match that search.
     */
    @PrimaryKey
    private int id;
    /**
     * The contract address. It matches the contractAddress of token transfers, which links a
     * transfer to its Token row.
     */
    private String address;
    private String symbol;
    /**
     * An int, so it reads 0 until it is set, while balance reads null.
     */
    private int decimalsOfPrecision;
    private String name;
    /**
     * Stored as given; nothing here checks or loads it.
     */
    private String icon;
    /**
     * A primitive double: an unset price reads 0.0, the same as a real zero.
     */
    private double price;
    private String priceCurrency;
    /**
     * Decimal text in whole tokens. For example, 2.5 tokens is "2.5". Keeping it as text avoids
     * double rounding; use BigDecimal to add or compare balances.
     */
    private String balance;

    public Token() {
    }

    /**
     * Takes no balance, so a token built here has a null balance until setBalance runs.
     */
    public Token(int id, String address, String symbol, int decimalsOfPrecision, String name, String icon, double price, String priceCurrency) {
        this.id = id;
        this.address = address;
        this.symbol = symbol;
        this.decimalsOfPrecision = decimalsOfPrecision;
        this.name = name;
        this.icon = icon;
        this.price = price;
        this.priceCurrency = priceCurrency;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getDecimalsOfPrecision() {
        return decimalsOfPrecision;
    }

    public void setDecimalsOfPrecision(int decimalsOfPrecision) {
        this.decimalsOfPrecision = decimalsOfPrecision;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
