/*
 * A Realm model holding a cached token transfer between sessions. It mirrors the explorer's token
 * transfer fields, adding an int primary key and a Date copy of the time for range queries, and
 * its value is stored scaled to whole tokens. The 21-argument constructor fills everything
 * positionally; Realm uses the empty one when it reads rows back.
 */
package velnotra.ixsanex.com.cryptowallet.model.localDB;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import java.util.Date;

/**
 * A cached token transfer, unique by hash; dateStamp is the time stamp as a date, for date range
 * queries, and value is in whole tokens.
 */
public class TokenTransaction extends RealmObject {
    /**
     * The primary key. The hash is the real identity, so the same transfer must always get the
     * same id, or rewriting it adds a duplicate row.
     */
    @PrimaryKey
    private int id;
    private String blockNumber;
    /**
     * Must describe the same moment as dateStamp, because lists sort or filter on one and show the
     * other.
     */
    private String timeStamp;
    /**
     * A Date so Realm can run between and greater-than queries on it; the text field cannot be
     * compared in time order.
     */
    private Date dateStamp;
    private String hash;
    private String nonce;
    private String blockHash;
    private String from;
    private String to;
    /**
     * The token's contract. It matches Token.address, which is how a transfer is grouped with its
     * token.
     */
    private String contractAddress;
    /**
     * Already divided by 10^tokenDecimal. For example, a raw "1500000" with tokenDecimal "6" is
     * stored as "1.5". Scaling it again would give 0.0000015.
     */
    private String value;
    private String transactionIndex;
    /**
     * Gas figures stay as text, as the explorer sends them.
     */
    private String gas;
    private String gasPrice;
    private String gasUsed;
    private String cumulativeGasUsed;
    private String input;
    /**
     * Fixed at the time of caching; later blocks do not change it here.
     */
    private String confirmations;
    private String tokenName;
    private String tokenSymbol;
    /**
     * Kept as text next to the already scaled value, so the raw amount can be rebuilt: "1.5" at 6
     * gives 1500000.
     */
    private String tokenDecimal;

    public TokenTransaction() {
    }

    /**
     * Positional arguments, almost all Strings: putting tokenName and tokenSymbol in each other's
     * place compiles and stores each in the other's field. Keep every caller in this order.
     */
    public TokenTransaction(int id, String blockNumber, String timeStamp, Date dateStamp, String hash, String nonce, String blockHash, String from, String to, String contractAddress, String value, String transactionIndex, String gas, String gasPrice, String gasUsed, String cumulativeGasUsed, String input, String confirmations, String tokenName, String tokenSymbol, String tokenDecimal) {
        this.id = id;
        this.blockNumber = blockNumber;
        this.timeStamp = timeStamp;
        this.dateStamp = dateStamp;
        this.hash = hash;
        this.nonce = nonce;
        this.blockHash = blockHash;
        this.from = from;
        this.to = to;
        this.contractAddress = contractAddress;
        this.value = value;
        this.transactionIndex = transactionIndex;
        this.gas = gas;
        this.gasPrice = gasPrice;
        this.gasUsed = gasUsed;
        this.cumulativeGasUsed = cumulativeGasUsed;
        this.input = input;
        this.confirmations = confirmations;
        this.tokenName = tokenName;
        this.tokenSymbol = tokenSymbol;
        this.tokenDecimal = tokenDecimal;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(String blockNumber) {
        this.blockNumber = blockNumber;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Date getDateStamp() {
        return dateStamp;
    }

    public void setDateStamp(Date dateStamp) {
        this.dateStamp = dateStamp;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getBlockHash() {
        return blockHash;
    }

    public void setBlockHash(String blockHash) {
        this.blockHash = blockHash;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getContractAddress() {
        return contractAddress;
    }

    public void setContractAddress(String contractAddress) {
        this.contractAddress = contractAddress;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTransactionIndex() {
        return transactionIndex;
    }

    public void setTransactionIndex(String transactionIndex) {
        this.transactionIndex = transactionIndex;
    }

    public String getGas() {
        return gas;
    }

    public void setGas(String gas) {
        this.gas = gas;
    }

    public String getGasPrice() {
        return gasPrice;
    }

    public void setGasPrice(String gasPrice) {
        this.gasPrice = gasPrice;
    }

    public String getGasUsed() {
        return gasUsed;
    }

    public void setGasUsed(String gasUsed) {
        this.gasUsed = gasUsed;
    }

    public String getCumulativeGasUsed() {
        return cumulativeGasUsed;
    }

    public void setCumulativeGasUsed(String cumulativeGasUsed) {
        this.cumulativeGasUsed = cumulativeGasUsed;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getConfirmations() {
        return confirmations;
    }

    public void setConfirmations(String confirmations) {
        this.confirmations = confirmations;
    }

    public String getTokenName() {
        return tokenName;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public String getTokenSymbol() {
        return tokenSymbol;
    }

    public void setTokenSymbol(String tokenSymbol) {
        this.tokenSymbol = tokenSymbol;
    }

    public String getTokenDecimal() {
        return tokenDecimal;
    }

    public void setTokenDecimal(String tokenDecimal) {
        this.tokenDecimal = tokenDecimal;
    }
}
