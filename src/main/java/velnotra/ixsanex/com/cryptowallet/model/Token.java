/*
 * Holds one token's configuration fields read from JSON, plus runtime fields the wallet sets
 * afterwards. It serves the balance and the transfer history in two steps on one ResultDelegate.
 * First the Realm cache is read synchronously inside a transaction and reported through
 * onLoadLocal. Then the request goes on through Web3jUtils or TransactionManager, so the local
 * value can be replaced by a later answer. convertModel bridges the Realm row class and the plain
 * Transaction.TokenTransaction class, which share a simple name but live in different packages.
 * Realm is opened and closed inside each method, and only copies reach the caller.
 */
package velnotra.ixsanex.com.cryptowallet.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.Sort;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velnotra.ixsanex.com.cryptowallet.helper.TransactionType;
import velnotra.ixsanex.com.cryptowallet.helper.Web3jUtils;
import velnotra.ixsanex.com.cryptowallet.listener.ResultDelegate;
import velnotra.ixsanex.com.cryptowallet.manager.TransactionManager;

import org.web3j.crypto.Credentials;
import org.web3j.protocol.Web3j;

/**
 * An ERC-20 token of the wallet, as listed under "tokens" in the wallet configuration. The
 * WalletManager gives it the node client, the credentials and the wallet address; those are not
 * serialized, so a Token passed in a Bundle carries only its description.
 */
public class Token implements Serializable {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("symbol")
    private String symbol;
    @Expose
    @SerializedName("address")
    private String address;
    /**
     * Passed to Web3jUtils with every balance request; a configuration entry without this key
     * leaves it 0.
     */
    @Expose
    @SerializedName("decimalsOfPrecision")
    private int decimalsOfPrecision;
    /**
     * A missing price reads as 0.0, and a missing priceCurrency as null.
     */
    @Expose
    @SerializedName("price")
    private double price;
    @Expose
    @SerializedName("priceCurrency")
    private String priceCurrency;
    @Expose
    @SerializedName("icon")
    private String icon;
    private String walletAddress;
    private String endPoint;
    private String api;
    /**
     * Transient, so Java serialization drops the node client and the credentials; a deserialized
     * Token returns null from getWeb3j and getCredentials until they are set again.
     */
    private transient Web3j web3j;
    private transient Credentials credentials;

    /**
     * Copies Realm rows into plain model objects field by field, in the same order. An empty
     * input gives an empty list.
     */
    public static List<velnotra.ixsanex.com.cryptowallet.model.Transaction.TokenTransaction> convertModel(List<velnotra.ixsanex.com.cryptowallet.model.localDB.TokenTransaction> tokenTransactions) {

        // The input must not be null. The list is presized to the input's size, and each Realm row
        // is read field by field, so this must run while the Realm that owns the rows is still
        // open.
        List<velnotra.ixsanex.com.cryptowallet.model.Transaction.TokenTransaction> tokenTransactionList = new ArrayList<>(tokenTransactions.size());
        for (velnotra.ixsanex.com.cryptowallet.model.localDB.TokenTransaction tokenTransactionDB : tokenTransactions) {

            velnotra.ixsanex.com.cryptowallet.model.Transaction.TokenTransaction tokenTransaction = new velnotra.ixsanex.com.cryptowallet.model.Transaction.TokenTransaction();

            tokenTransaction.setBlockNumber(tokenTransactionDB.getBlockNumber());
            tokenTransaction.setTimeStamp(tokenTransactionDB.getTimeStamp());
            tokenTransaction.setHash(tokenTransactionDB.getHash());
            tokenTransaction.setNonce(tokenTransactionDB.getNonce());
            tokenTransaction.setBlockHash(tokenTransactionDB.getBlockHash());
            tokenTransaction.setFrom(tokenTransactionDB.getFrom());
            tokenTransaction.setTo(tokenTransactionDB.getTo());
            tokenTransaction.setContractAddress(tokenTransactionDB.getContractAddress());
            tokenTransaction.setValue(tokenTransactionDB.getValue());
            tokenTransaction.setTransactionIndex(tokenTransactionDB.getTransactionIndex());
            tokenTransaction.setGas(tokenTransactionDB.getGas());
            tokenTransaction.setGasPrice(tokenTransactionDB.getGasPrice());
            tokenTransaction.setGasUsed(tokenTransactionDB.getGasUsed());
            tokenTransaction.setCumulativeGasUsed(tokenTransactionDB.getCumulativeGasUsed());
            tokenTransaction.setInput(tokenTransactionDB.getInput());
            tokenTransaction.setConfirmations(tokenTransactionDB.getConfirmations());
            // Token name, symbol and decimals are copied from each row, not from this Token, so
            // every transfer keeps the values stored with it.
            tokenTransaction.setTokenName(tokenTransactionDB.getTokenName());
            tokenTransaction.setTokenSymbol(tokenTransactionDB.getTokenSymbol());
            tokenTransaction.setTokenDecimal(tokenTransactionDB.getTokenDecimal());

            tokenTransactionList.add(tokenTransaction);
        }

        return tokenTransactionList;
    }

    /**
     * Calls the delegate twice: onLoadLocal first, synchronously, with the cached balance (zero
     * when there is no row or it is empty), then onLoadRemote once the contract has answered.
     */
    public void getBalance(final ResultDelegate<BigDecimal> resultDelegate) {
        // The default Realm is opened here and closed right after the transaction, before the
        // remote request starts.
        Realm realm = Realm.getDefaultInstance();
        // executeTransaction runs the block on this thread before returning, so onLoadLocal is
        // always delivered before Web3jUtils is called.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                velnotra.ixsanex.com.cryptowallet.model.localDB.Token tokenDB = realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.Token.class).equalTo("address", getAddress()).findFirst();
                // The balance is stored as text. A non-empty value must be decimal text, such as
                // "12.5", because new BigDecimal rejects anything else.
                if (tokenDB != null && tokenDB.getBalance() != null && !TextUtils.isEmpty(tokenDB.getBalance())) {
                    resultDelegate.onLoadLocal(new BigDecimal(tokenDB.getBalance()), null);
                } else {
                    // No row, a null balance and an empty string all report zero, so the caller
                    // cannot tell a balance that was never cached from a real zero.
                    resultDelegate.onLoadLocal(BigDecimal.ZERO, null);
                }
            }
        });
        realm.close();

        Web3jUtils web3jUtils = new Web3jUtils();
        // The token address and decimals go to Web3jUtils together with the runtime node client
        // and credentials, which must already be set on this Token.
        web3jUtils.getTokenBalance(getWeb3j(), getCredentials(), resultDelegate, getDecimalsOfPrecision(), getAddress());
    }

    /**
     * Both date bounds are inclusive, and results are newest first. The cached transfers of this
     * token are reported first (null when there are none), then the explorer's history is fetched.
     */
    public void getTransactionsByDate(final Date startDate, final Date endDate, final ResultDelegate<List<velnotra.ixsanex.com.cryptowallet.model.Transaction.TokenTransaction>> resultDelegate) {
        Realm realm = Realm.getDefaultInstance();
        // A row must match both this token's symbol and its lowercased address; a row with the
        // right address but a different symbol is left out.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                // Contract addresses are kept lowercased, as the explorer writes them.
                List<velnotra.ixsanex.com.cryptowallet.model.localDB.TokenTransaction> tokenTransactionsDB = new ArrayList<>(realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.TokenTransaction.class)
                        .greaterThanOrEqualTo("dateStamp", startDate)
                        .lessThanOrEqualTo("dateStamp", endDate)
                        .equalTo("tokenSymbol", getSymbol())
                        .equalTo("contractAddress", getAddress() == null ? null : getAddress().toLowerCase())
                        .sort("dateStamp", Sort.DESCENDING).findAll());
                // The rows are converted while the transaction is open, because managed Realm
                // objects cannot be read after realm.close(). The ArrayList holds the same managed
                // rows, not detached copies.
                if (tokenTransactionsDB.size() > 0) {
                    resultDelegate.onLoadLocal(convertModel(tokenTransactionsDB), null);
                } else {
                    // Callers must null-check the local list before iterating it; convertModel on
                    // its own would have returned an empty list.
                    resultDelegate.onLoadLocal(null, null);
                }
            }
        });
        realm.close();

        // TransactionManager is built from the api value and receives the wallet address and the
        // token address in its stored case; the lowercasing above applies only to the cache query.
        TransactionManager transactionManager = new TransactionManager(getApi());
        transactionManager.getTransactionsByDateTime(resultDelegate, startDate, endDate, getSymbol(), TransactionType.TOKEN, getWalletAddress(), getAddress());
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getWalletAddress() {
        return walletAddress;
    }

    public void setWalletAddress(String walletAddress) {
        this.walletAddress = walletAddress;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public Web3j getWeb3j() {
        return web3j;
    }

    public void setWeb3j(Web3j web3j) {
        this.web3j = web3j;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }
}
