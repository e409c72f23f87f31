/*
 * Holds one native coin's settings and the wallet address it is bound to, and serves its balance,
 * transaction history and ETH price in two steps. The value cached in Realm is reported first
 * through onLoadLocal, then a network request reports its result through onLoadRemote. Only the
 * Gson-annotated fields map to JSON names; icon, address, endpoint and API key are set at runtime,
 * as WalletManager does. Realm rows are matched by the coin's name, so that name must match the
 * row saved when the wallet was built.
 */
package velnotra.ixsanex.com.cryptowallet.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.Sort;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velnotra.ixsanex.com.cryptowallet.helper.TransactionType;
import velnotra.ixsanex.com.cryptowallet.helper.Web3jUtils;
import velnotra.ixsanex.com.cryptowallet.listener.ResultDelegate;
import velnotra.ixsanex.com.cryptowallet.manager.TransactionManager;
import velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Coin implements Serializable {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("symbol")
    private String symbol;
    @Expose
    @SerializedName("decimalsOfPrecision")
    private int decimalsOfPrecision;
    @Expose
    @SerializedName("price")
    private double price;
    @Expose
    @SerializedName("priceCurrency")
    private String priceCurrency;
    private String icon;
    private String walletAddress;
    private String endPoint;
    private String api;

    public Coin(String name, String symbol, int decimalsOfPrecision, double price, String priceCurrency) {
        this.name = name;
        this.symbol = symbol;
        this.decimalsOfPrecision = decimalsOfPrecision;
        this.price = price;
        this.priceCurrency = priceCurrency;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Copies each cached Realm transaction into a plain model object field by field, keeping list
     * order; an empty input gives an empty list.
     */
    public static List<velnotra.ixsanex.com.cryptowallet.model.Transaction.CoinTransaction> convertModel(List<velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction> coinTransactions) {

        List<velnotra.ixsanex.com.cryptowallet.model.Transaction.CoinTransaction> coinTransactionList = new ArrayList<>(coinTransactions.size());
        for (velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction coinTransactionDB : coinTransactions) {

            velnotra.ixsanex.com.cryptowallet.model.Transaction.CoinTransaction coinTransaction = new velnotra.ixsanex.com.cryptowallet.model.Transaction.CoinTransaction();

            coinTransaction.setBlockNumber(coinTransactionDB.getBlockNumber());
            coinTransaction.setTimeStamp(coinTransactionDB.getTimeStamp());
            coinTransaction.setHash(coinTransactionDB.getHash());
            coinTransaction.setNonce(coinTransactionDB.getNonce());
            coinTransaction.setBlockHash(coinTransactionDB.getBlockHash());
            coinTransaction.setFrom(coinTransactionDB.getFrom());
            coinTransaction.setTo(coinTransactionDB.getTo());
            coinTransaction.setContractAddress(coinTransactionDB.getContractAddress());
            coinTransaction.setValue(coinTransactionDB.getValue());
            coinTransaction.setTransactionIndex(coinTransactionDB.getTransactionIndex());
            coinTransaction.setGas(coinTransactionDB.getGas());
            coinTransaction.setGasPrice(coinTransactionDB.getGasPrice());
            coinTransaction.setGasUsed(coinTransactionDB.getGasUsed());
            coinTransaction.setCumulativeGasUsed(coinTransactionDB.getCumulativeGasUsed());
            coinTransaction.setInput(coinTransactionDB.getInput());
            coinTransaction.setConfirmations(coinTransactionDB.getConfirmations());
            coinTransaction.setIsError(coinTransactionDB.getIsError());
            coinTransaction.setTxreceipt_status(coinTransactionDB.getTxreceipt_status());

            coinTransactionList.add(coinTransaction);

        }

        return coinTransactionList;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    /**
     * The cached balance is reported on the caller's thread before the live lookup starts, so the
     * delegate sees the local result first; a missing row and a blank balance both report zero.
     */
    public void getBalance(ResultDelegate<BigDecimal> resultDelegate) {


        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                velnotra.ixsanex.com.cryptowallet.model.localDB.Coin CoinDB = realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.Coin.class).equalTo("name", getName()).findFirst();
                if (CoinDB != null) {
                    if (CoinDB.getBalance() != null && !TextUtils.isEmpty(CoinDB.getBalance())) {
                        // The balance is stored as a decimal string, e.g. "0.25" becomes
                        // BigDecimal 0.25 with no rounding.
                        resultDelegate.onLoadLocal(new BigDecimal(CoinDB.getBalance()), null);
                    } else {
                        resultDelegate.onLoadLocal(BigDecimal.ZERO, null);
                    }
                } else {
                    resultDelegate.onLoadLocal(BigDecimal.ZERO, null);
                }
            }
        });

        // The live lookup receives the endpoint, address, decimals and name, and answers through
        // the same delegate.
        Web3jUtils web3jUtils = new Web3jUtils();
        web3jUtils.getCoinBalance(web3jUtils.initWeb3j(getEndPoint()),
                getWalletAddress(), this.getDecimalsOfPrecision(), this.getName(), resultDelegate);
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

    /**
     * Both date bounds are inclusive, and results come newest first by dateStamp.
     */
    public void getTransactionsByDate(final Date startDate, final Date endDate, final ResultDelegate<List<velnotra.ixsanex.com.cryptowallet.model.Transaction.CoinTransaction>> resultDelegate) {


        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Only the cached transactions sent from or to this wallet's address.
                List<velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction> coinTransactionsDB = new ArrayList<>();
                for (velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction tran : realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction.class).greaterThanOrEqualTo("dateStamp", startDate)
                        .lessThanOrEqualTo("dateStamp", endDate).sort("dateStamp", Sort.DESCENDING).findAll()) {
                    // The comparison ignores case, so a mixed-case address matches its lowercase
                    // form, e.g. 0xAbC matches 0xabc.
                    if (getWalletAddress().equalsIgnoreCase(tran.getFrom()) || getWalletAddress().equalsIgnoreCase(tran.getTo()))
                        coinTransactionsDB.add(tran);
                }
                if (coinTransactionsDB.size() > 0) {
                    List<velnotra.ixsanex.com.cryptowallet.model.Transaction.CoinTransaction> coinTransactions = convertModel(coinTransactionsDB);
                    resultDelegate.onLoadLocal(coinTransactions, null);
                } else {
                    // No match is reported as null rather than as an empty list.
                    resultDelegate.onLoadLocal(null, null);
                }
            }
        });
        // Remote history for the same range and address is requested with the coin's API key and
        // delivered to the same delegate.
        TransactionManager transactionManager = new TransactionManager(getApi());

        transactionManager.getTransactionsByDateTime(resultDelegate, startDate, endDate, "", TransactionType.COIN, getWalletAddress(),null);
    }

    /**
     * Reports the ETH price cached on this coin's Realm row, or null if there is no row, then asks
     * for a fresh one over HTTP.
     */
    public void getEthPrice(ResultDelegate<Double> resultDelegate){
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                velnotra.ixsanex.com.cryptowallet.model.localDB.Coin coinDB = realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.Coin.class)
                        .equalTo("name", getName()).findFirst();

                if (coinDB != null) {

                    resultDelegate.onLoadLocal(coinDB.getEthPrice(),null);
                } else {
                    resultDelegate.onLoadLocal(null,null);
                }
            }
        });
        realm.close();

        Web3jUtils web3jUtils=new Web3jUtils();
        // A single-element array, so the anonymous callback can store the parsed price.
        double[] value = new double[1];
        web3jUtils.getEthPrice(getApi(), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                resultDelegate.onLoadRemote(null,e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    JSONObject jsonObject=new JSONObject(response.body().string());
                    JSONObject resultObject= jsonObject.getJSONObject("result");
                    value[0] =resultObject.getDouble("ethusd");
                    saveCoinDB(value[0],resultDelegate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Opens a Realm instance on the calling thread, which here is the HTTP callback thread,
     * because Realm instances belong to the thread that opened them. The price is written, and
     * reported through onLoadRemote, only when the coin's row exists.
     */
    private void saveCoinDB(final Double aDouble, final ResultDelegate<Double> resultDelegate) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                velnotra.ixsanex.com.cryptowallet.model.localDB.Coin coinDB = realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.Coin.class).equalTo("name", getName()).findFirst();
                if (coinDB != null) {
                    coinDB.setEthPrice(aDouble);
                    realm.copyToRealmOrUpdate(coinDB);
                    resultDelegate.onLoadRemote(aDouble,null);
                }
            }
        });
        realm.close();

    }

}
