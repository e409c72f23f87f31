/*
 * A Realm model that stores the wallet's coin between sessions. Realm persists every field and
 * keeps one row per id. The full constructor fills the descriptive fields and the price, and it
 * leaves balance and ethPrice unset, to be filled by setters before the object is written.
 */
package velnotra.ixsanex.com.cryptowallet.model.localDB;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The wallet's coin as cached locally, found by name: its last known balance (a decimal string
 * in whole coins) and Ether price.
 */
public class Coin extends RealmObject {
    /**
     * Realm's primary key, so writing a second Coin with the same id replaces the row instead of
     * adding one.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String symbol;
    /**
     * An int, so it reads 0 until it is set.
     */
    private int decimalsOfPrecision;
    /**
     * A primitive double, so an unset price reads 0.0 and cannot be told apart from a real zero.
     * ethPrice below is a Double and can be null.
     */
    private double price;
    private String priceCurrency;
    /**
     * Kept as a decimal string, so no precision is lost to floating point. For example, "0.1"
     * stays exact where 0.1 as a double does not. Parse it with BigDecimal for arithmetic.
     */
    private String balance;
    /**
     * A boxed Double, so it is null until the first price is stored. Unboxing it into a double
     * before then throws NullPointerException.
     */
    private Double ethPrice;

    public Coin() {
    }

    /**
     * Does not take balance or ethPrice, so a Coin built here has both null until the setters run.
     */
    public Coin(int id, String name, String symbol, int decimalsOfPrecision, double price, String priceCurrency) {
        this.id = id;
        this.name = name;
        this.symbol = symbol;
        this.decimalsOfPrecision = decimalsOfPrecision;
        this.price = price;
        this.priceCurrency = priceCurrency;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Double getEthPrice() {
        return ethPrice;
    }

    public void setEthPrice(Double ethPrice) {
        this.ethPrice = ethPrice;
    }
}
