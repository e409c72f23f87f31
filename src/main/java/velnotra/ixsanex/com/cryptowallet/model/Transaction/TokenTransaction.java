/*
 * A Gson bean holding one token transfer exactly as the explorer's JSON gives it. Every field is a
 * String, so numbers stay as text and nothing is parsed or checked on the way in. Callers convert
 * the fields they need and copy them into the local database's TokenTransaction of the same name.
 * When both classes are used in one file, refer to one of them by its full package name.
 */
package velnotra.ixsanex.com.cryptowallet.model.Transaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One token transfer of the wallet as the block explorer lists it (action tokentx); the value is in
 * the token's smallest unit until it is read back from the local database, where it is scaled
 * by tokenDecimal.
 */
public class TokenTransaction implements Serializable {
    /**
     * Decimal text. Parse it before comparing blocks, because text order differs from number
     * order: "9" sorts after "10".
     */
    @Expose
    @SerializedName("blockNumber")
    private String blockNumber;
    /**
     * Text as the explorer sends it. The local copy turns this into a Date for range queries, so
     * parse it before storing.
     */
    @Expose
    @SerializedName("timeStamp")
    private String timeStamp;
    /**
     * The transfer's hash. The local cache keeps transfers unique by this value, so it is the key
     * for spotting a transfer that is already stored.
     */
    @Expose
    @SerializedName("hash")
    private String hash;
    @Expose
    @SerializedName("nonce")
    private String nonce;
    @Expose
    @SerializedName("blockHash")
    private String blockHash;
    /**
     * Addresses kept as text. Compare them without regard to case if mixed-case forms can appear,
     * since equals() on these strings is exact.
     */
    @Expose
    @SerializedName("from")
    private String from;
    @Expose
    @SerializedName("to")
    private String to;
    /**
     * The token's contract. The local Token records are found by this address, which ties each
     * transfer to its token.
     */
    @Expose
    @SerializedName("contractAddress")
    private String contractAddress;
    /**
     * An integer in the token's smallest unit and often too large for a long. For example, 10
     * tokens at 18 decimals is 10^19, which is above Long.MAX_VALUE (about 9.22 × 10^18). Parse it
     * with BigInteger or BigDecimal.
     */
    @Expose
    @SerializedName("value")
    private String value;
    @Expose
    @SerializedName("transactionIndex")
    private String transactionIndex;
    /**
     * The three gas figures are decimal text, copied through to the cache unchanged.
     */
    @Expose
    @SerializedName("gas")
    private String gas;
    @Expose
    @SerializedName("gasPrice")
    private String gasPrice;
    @Expose
    @SerializedName("gasUsed")
    private String gasUsed;
    @Expose
    @SerializedName("cumulativeGasUsed")
    private String cumulativeGasUsed;
    @Expose
    @SerializedName("input")
    private String input;
    /**
     * A count at the time of the request, which grows as blocks are added. A stored copy goes out
     * of date unless it is refreshed.
     */
    @Expose
    @SerializedName("confirmations")
    private String confirmations;
    @Expose
    @SerializedName("tokenName")
    private String tokenName;
    @Expose
    @SerializedName("tokenSymbol")
    private String tokenSymbol;
    /**
     * The scale for value, as text. For example, value "1500000" with tokenDecimal "6" becomes 1.5
     * whole tokens. Parse it as an int before using it as a BigDecimal scale.
     */
    @Expose
    @SerializedName("tokenDecimal")
    private String tokenDecimal;

    /**
     * Gson needs this constructor to create the object before it sets the fields.
     */
    public TokenTransaction() {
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
