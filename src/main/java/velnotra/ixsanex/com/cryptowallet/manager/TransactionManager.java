/*
 * Downloads an address's Etherscan transaction history, caches it in Realm, and answers date-range
 * queries from that cache. getTransactionsByDateTime builds one account-module URL and starts
 * either a coin or a token AsyncTask. doInBackground fetches the JSON and parses it with Gson.
 * onPostExecute on the main thread inserts rows whose hash is not yet stored, then queries the
 * cache and passes a list, or null, to ResultDelegate.onLoadRemote. The endpoint and the Utils
 * helper are static fields set by the constructor, so a manager must exist before any task runs,
 * and each new instance replaces them for all.
 */
package velnotra.ixsanex.com.cryptowallet.manager;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.Sort;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import velnotra.ixsanex.com.cryptowallet.helper.TransactionType;
import velnotra.ixsanex.com.cryptowallet.helper.Utils;
import velnotra.ixsanex.com.cryptowallet.listener.ResultDelegate;
import velnotra.ixsanex.com.cryptowallet.model.Coin;
import velnotra.ixsanex.com.cryptowallet.model.Token;
import velnotra.ixsanex.com.cryptowallet.model.Transaction.CoinTransaction;
import velnotra.ixsanex.com.cryptowallet.model.Transaction.CustomCoinTransaction;
import velnotra.ixsanex.com.cryptowallet.model.Transaction.CustomTokenTransaction;
import velnotra.ixsanex.com.cryptowallet.model.localDB.TokenTransaction;

public class TransactionManager {
    private String mApiKey;
    /**
     * Static and overwritten by every constructor call, so all instances share the last value.
     */
    private static String mUrl;
    /**
     * Used by the static task classes to turn each timeStamp string into the Date stored as
     * dateStamp.
     */
    private static Utils utils;

    public TransactionManager(String apiKey) {
        /* Ropsten testnet endpoint */
        mUrl = "https://api-ropsten.etherscan.io/api";
        mApiKey = apiKey;
        utils = new Utils();
    }

    /**
     * Results arrive through the raw ResultDelegate as a List of the remote transaction model, or
     * null. startDateTime and endDateTime bound the cached dateStamp inclusively.
     */
    public void getTransactionsByDateTime(ResultDelegate delegate, Date startDateTime, Date endDateTime, final String symbol, final TransactionType type, final String address, final String contractAddress) {
        // The whole history from block 0 to 99999999 is requested newest first, and the date range
        // is applied only to the local cache afterwards. contractaddress is sent for coin requests
        // too.
        final String URL = mUrl + "?module=account&action=" + TransactionType.getAction(type) + "&contractaddress=" + contractAddress + "&address=" + address + "&startblock=0&endblock=99999999&sort=desc&apikey=" + mApiKey;

        // Only COIN goes to the coin task; every other TransactionType is handled as a token
        // request filtered by symbol and contractAddress.
        if (type == TransactionType.COIN)
            new CoinTransactionByDate(delegate, startDateTime, endDateTime, address).execute(URL);
        else
            new TokenTransactionByDate(delegate, startDateTime, endDateTime, symbol, contractAddress).execute(URL);
    }



    /**
     * error carries a download or parse failure from doInBackground to onPostExecute; AsyncTask
     * makes fields written in the background visible there.
     */
    private static class TokenTransactionByDate extends AsyncTask<String, Void, CustomTokenTransaction> {
        ResultDelegate resultDelegate;
        Date startDate, endDate;
        String symbol, tokenAddress;
        Exception error;

        TokenTransactionByDate(ResultDelegate resultDelegate, Date startDate, Date endDate, String symbol, String tokenAddress) {
            this.resultDelegate = resultDelegate;
            this.startDate = startDate;
            this.endDate = endDate;
            this.symbol = symbol;
            this.tokenAddress = tokenAddress;
        }

        @Override
        protected CustomTokenTransaction doInBackground(String... url) {
            CustomTokenTransaction customTransaction;
            HttpURLConnection httpConn;
            try {
                /* Initialize */
                httpConn = (HttpURLConnection) new URL(url[0]).openConnection();
                httpConn.setDoOutput(true);
                httpConn.setDoInput(true);
                httpConn.setRequestMethod("GET");
                httpConn.setRequestProperty("Content-Type", "application/json");
                /* Connect to server */
                InputStream result = httpConn.getInputStream();
                InputStreamReader isr = new InputStreamReader(result);
                /* Parse JSON response */
                customTransaction = new Gson().fromJson(isr, CustomTokenTransaction.class);
                isr.close();
                return customTransaction;
            } catch (Exception ex) {
                System.out.println("EtherScan get Hash: " + ex);
                error = ex;
            }
            // Null reaches onPostExecute, which then reports the error to the delegate.
            return null;
        }

        @Override
        protected void onPostExecute(CustomTokenTransaction result) {
            super.onPostExecute(result);
            // Opened before the branch and closed at the end, after every delegate call, so each
            // path releases it.
            final Realm realm = Realm.getDefaultInstance();

            // When the download failed, the delegate receives the error.
            if (result != null) {
                final List<velnotra.ixsanex.com.cryptowallet.model.Transaction.TokenTransaction> tokenTransactions = result.getTokenTransactions();

                /* Clear local cache when it holds more entries than the remote history */
                final long localCount = realm.where(TokenTransaction.class).count();
                // The count covers every cached token transaction of any token or address, so a
                // shorter response wipes them all. For example, 40 cached rows against 25 fetched
                // clears the table, and the 25 are then re-inserted. An empty list with any cached
                // rows also clears it.
                if (tokenTransactions != null && localCount > tokenTransactions.size()) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.where(TokenTransaction.class)
                                    .findAll().deleteAllFromRealm();
                        }
                    });
                }
                /* Write transaction history into local DB */
                if (tokenTransactions != null && tokenTransactions.size() > 0) {
                    // Each item gets its own transaction, so an exception on one item leaves the
                    // rows already written for earlier items in place.
                    for (final velnotra.ixsanex.com.cryptowallet.model.Transaction.TokenTransaction trans : tokenTransactions) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(@NonNull Realm realm) {
                                // The hash is the key for skipping duplicates: a row already
                                // present is left untouched, so its stored fields such as
                                // confirmations are not refreshed.
                                TokenTransaction tran = realm.where(TokenTransaction.class).equalTo("hash", trans.getHash()).findFirst();
                                if (tran == null) {
                                    Number num = realm.where(TokenTransaction.class).max("id");
                                    // Ids continue from the current maximum: an empty table starts
                                    // at 1, and a table whose top id is 7 gets 8.
                                    final int id = (num == null) ? 1 : num.intValue() + 1;

                                    // The value is scaled by the token's own decimals, so value
                                    // 2500000 with tokenDecimal 6 is stored as 2.5.
                                    TokenTransaction transaction =
                                            new TokenTransaction(id,
                                                    trans.getBlockNumber(),
                                                    trans.getTimeStamp(),
                                                    utils.getDate(Long.parseLong(trans.getTimeStamp())),
                                                    trans.getHash(),
                                                    trans.getNonce(),
                                                    trans.getBlockHash(),
                                                    trans.getFrom(),
                                                    trans.getTo(),
                                                    trans.getContractAddress(),
                                                    String.valueOf(new BigDecimal(trans.getValue()).divide(new BigDecimal("10").pow(Integer.parseInt(trans.getTokenDecimal())))),
                                                    trans.getTransactionIndex(),
                                                    trans.getGas(),
                                                    trans.getGasPrice(),
                                                    trans.getGasUsed(),
                                                    trans.getCumulativeGasUsed(),
                                                    trans.getInput(),
                                                    trans.getConfirmations(),
                                                    trans.getTokenName(),
                                                    trans.getTokenSymbol(),
                                                    trans.getTokenDecimal());
                                    realm.copyToRealmOrUpdate(transaction);
                                }
                            }
                        });
                    }
                    /* Read transaction details from local DB */
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(@NonNull Realm realm) {
                            // Copied into an ArrayList to hand on a plain List. The match on
                            // contractAddress is case-sensitive, so the stored address must be
                            // lowercase to be found. Rows come newest first.
                            List<TokenTransaction> db = new ArrayList<>(realm.where(TokenTransaction.class)
                                    .greaterThanOrEqualTo("dateStamp", startDate)
                                    .lessThanOrEqualTo("dateStamp", endDate)
                                    .equalTo("tokenSymbol", symbol)
                                    .equalTo("contractAddress", tokenAddress.toLowerCase())
                                    .sort("dateStamp", Sort.DESCENDING)
                                    .findAll());

                            if (db.size() > 0) {
                                // Token.convertModel turns the Realm rows back into the remote
                                // model type that the delegate receives.
                                List<velnotra.ixsanex.com.cryptowallet.model.Transaction.TokenTransaction> tokenTransactions = Token.convertModel(db);
                                resultDelegate.onLoadRemote(tokenTransactions, null);
                            }
                            else {
                                resultDelegate.onLoadRemote(null, null);
                            }
                        }
                    });
                } else {
                    // A null or empty download reports null with no error and does not read the
                    // cache.
                    resultDelegate.onLoadRemote(null, null);
                }
            } else {
                // The exception saved by doInBackground is passed on with a null list.
                resultDelegate.onLoadRemote(null, error);
            }
            realm.close();
        }
    }

    /**
     * Same fetch and cache flow as the token task, but it never clears cached rows, and it filters
     * by address in Java rather than by symbol and contract.
     */
    private static class CoinTransactionByDate extends AsyncTask<String, Void, CustomCoinTransaction> {
        ResultDelegate resultDelegate;
        Date startDate, endDate;
        String address;
        Exception error;

        CoinTransactionByDate(ResultDelegate resultDelegate, Date startDate, Date endDate, String address) {
            this.resultDelegate = resultDelegate;
            this.startDate = startDate;
            this.endDate = endDate;
            this.address = address;
        }

        @Override
        protected CustomCoinTransaction doInBackground(String... url) {
            CustomCoinTransaction customTransaction;
            HttpURLConnection httpConn;
            try {
                /* Initialize */
                httpConn = (HttpURLConnection) new URL(url[0]).openConnection();
                httpConn.setDoOutput(true);
                httpConn.setDoInput(true);
                httpConn.setRequestMethod("GET");
                httpConn.setRequestProperty("Content-Type", "application/json");
                /* Connect to server */
                InputStream result = httpConn.getInputStream();
                InputStreamReader isr = new InputStreamReader(result);
                /* Parse JSON response */
                customTransaction = new Gson().fromJson(isr, CustomCoinTransaction.class);
                isr.close();
                return customTransaction;
            } catch (Exception ex) {
                System.out.println("EtherScan get Hash: " + ex);
                error = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(CustomCoinTransaction result) {
            super.onPostExecute(result);
            // Opened before the branch and closed at the end, after every delegate call.
            final Realm realm = Realm.getDefaultInstance();

            if (result != null) {
                final List<CoinTransaction> coinTransactions = result.getCoinTransactions();
                /* Write transaction history into local DB */
                if (coinTransactions != null && coinTransactions.size() > 0) {
                    for (final CoinTransaction trans : coinTransactions) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(@NonNull Realm realm) {
                                velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction tran = realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction.class).equalTo("hash", trans.getHash()).findFirst();
                                if (tran == null) {
                                    Number num = realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction.class).max("id");
                                    // Ids continue from the current maximum, or start at 1 when
                                    // the table is empty.
                                    final int id = (num == null) ? 1 : num.intValue() + 1;

                                    // The value is wei scaled to ether by a fixed 10^18, so
                                    // 250000000000000000 is stored as 0.25. isError and
                                    // txreceipt_status are stored as received.
                                    velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction transaction =
                                            new velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction(id,
                                                    trans.getBlockNumber(),
                                                    trans.getTimeStamp(),
                                                    utils.getDate(Long.parseLong(trans.getTimeStamp())),
                                                    trans.getHash(),
                                                    trans.getNonce(),
                                                    trans.getBlockHash(),
                                                    trans.getFrom(),
                                                    trans.getTo(),
                                                    trans.getContractAddress(),
                                                    String.valueOf(new BigDecimal(trans.getValue()).divide(new BigDecimal("10").pow(18))),
                                                    trans.getTransactionIndex(),
                                                    trans.getGas(),
                                                    trans.getGasPrice(),
                                                    trans.getGasUsed(),
                                                    trans.getCumulativeGasUsed(),
                                                    trans.getInput(),
                                                    trans.getConfirmations(),
                                                    trans.getIsError(),
                                                    trans.getTxreceipt_status());
                                    realm.copyToRealmOrUpdate(transaction);
                                }
                            }
                        });
                    }
                    /* Read transaction details from local DB */
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(@NonNull Realm realm) {
                            // Like the token query, this keeps only what was asked for: the
                            // cached coin transactions in range sent from or to this address.
                            List<velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction> db = new ArrayList<>();
                            for (velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction tran : realm.where(velnotra.ixsanex.com.cryptowallet.model.localDB.CoinTransaction.class)
                                    .greaterThanOrEqualTo("dateStamp", startDate)
                                    .lessThanOrEqualTo("dateStamp", endDate)
                                    .sort("dateStamp", Sort.DESCENDING)
                                    .findAll()) {
                                // equalsIgnoreCase lets an address in any case match the stored
                                // from or to; address must be non-null, while a null field simply
                                // fails to match.
                                if (address.equalsIgnoreCase(tran.getFrom()) || address.equalsIgnoreCase(tran.getTo()))
                                    db.add(tran);
                            }

                            if (db.size() > 0) {
                                List<CoinTransaction> coinTransactions = Coin.convertModel(db);
                                resultDelegate.onLoadRemote(coinTransactions, null);
                            }
                            else {
                                resultDelegate.onLoadRemote(null, null);
                            }
                        }
                    });
                } else {
                    // An empty or missing list reports null without consulting the cache.
                    resultDelegate.onLoadRemote(null, null);
                }
            } else {
                // The exception saved by doInBackground reaches the delegate with a null list.
                resultDelegate.onLoadRemote(null, error);
            }
            realm.close();
        }
    }
}
