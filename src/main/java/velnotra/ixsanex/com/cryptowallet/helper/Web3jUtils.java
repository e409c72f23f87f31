/*
 * Wraps web3j and OkHttp calls for a wallet: it builds a Web3j client over HTTP, loads credentials
 * from a key file, fetches Ether and token balances, and requests an Etherscan price quote. Each
 * balance lookup runs as an AsyncTask. doInBackground queries the node, and onPostExecute on the
 * main thread scales the raw integer by ten to the power decimalsOfPrecision. It then writes the
 * result into the matching Realm Coin or Token row and reports it through
 * ResultDelegate.onLoadRemote. Callers first get a Web3j from initWeb3j and, for tokens,
 * Credentials from loadCredentials, then pass them in.
 */
package velnotra.ixsanex.com.cryptowallet.helper;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import io.realm.Realm;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.TimeUnit;

import velnotra.ixsanex.com.cryptowallet.listener.ResultDelegate;
import velnotra.ixsanex.com.cryptowallet.model.localDB.Coin;
import velnotra.ixsanex.com.cryptowallet.model.localDB.Token;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.web3j.crypto.Credentials;
import org.web3j.crypto.WalletUtils;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.Web3jFactory;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.response.EthGetBalance;
import org.web3j.protocol.http.HttpService;

public class Web3jUtils {
    /**
     * Keeps the last credentials loaded; a failed load sets it to null.
     */
    private Credentials credentials;

    public Web3jUtils() {
    }

    /**
     * Returns null instead of throwing when the client cannot be built, so callers must check the
     * result before handing it to the balance methods.
     */
    public Web3j initWeb3j(String mUrl) {
        try {
            return Web3jFactory.build(new HttpService(mUrl));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A wrong password or an unreadable file is only logged; the returned value is then null.
     */
    public Credentials loadCredentials(String password, String filePath) {
        try {
            credentials = WalletUtils.loadCredentials(password, new File(filePath));
            Log.i("Loading credentials", "Credentials loaded");
        } catch (Exception ex) {
            ex.printStackTrace();
            credentials = null;
        }
        return credentials;
    }

    /**
     * Each call starts a new CoinBalance task; the delegate hears back on the main thread once the
     * node answers.
     */
    public void getCoinBalance(Web3j web3j, String address, int decimalsOfPrecision, String coinName, ResultDelegate<BigDecimal> delegate) {
        CoinBalance ca = new CoinBalance(web3j, decimalsOfPrecision, coinName, delegate);
        ca.execute(address);
    }

    /**
     * The credentials supply both the signer and the owner address whose balance is read; a null
     * from loadCredentials makes the lookup fail inside the task's try block.
     */
    public void getTokenBalance(Web3j web3j, Credentials credentials, ResultDelegate<BigDecimal> resultDelegate, int decimalsOfPrecision, String tokenAddress) {
        TokenBalance ta = new TokenBalance(web3j, credentials, resultDelegate, decimalsOfPrecision);
        ta.execute(tokenAddress);
    }

    public void getEthPrice(String apiKey, Callback callback) {
        try {
            // The response body goes to callback unparsed; this method returns before it arrives.
            String url = "https://api.etherscan.io/api?module=stats&action=ethprice&apikey=" + apiKey;
            get(url, callback);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    private void get(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        // A new client is built for every request, with 10-second connect and write limits and a
        // 30-second read limit.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // enqueue returns at once, and OkHttp calls onResponse or onFailure on its own worker
        // thread.
        client.newCall(request).enqueue(callback);
    }

    /**
     * Fetches one address's balance at the latest block. Every field is set in the constructor
     * except error, which doInBackground fills for onPostExecute to pass on.
     */
    private static class CoinBalance extends AsyncTask<String, Void, BigDecimal> {
        ResultDelegate<BigDecimal> resultDelegate;
        int decimalsOfPrecision;
        Web3j web3j;
        String coinName;
        Exception error;

        CoinBalance(Web3j web3j, int decimalsOfPrecision, String coinName, ResultDelegate<BigDecimal> resultDelegate) {
            this.resultDelegate = resultDelegate;
            this.decimalsOfPrecision = decimalsOfPrecision;
            this.web3j = web3j;
            this.coinName = coinName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected BigDecimal doInBackground(String... addresses) {
            try {
                // sendAsync().get() blocks this background thread until the node replies. The
                // balance comes back in wei and becomes a BigDecimal of scale zero, so the later
                // equals(BigDecimal.ZERO) test matches a zero balance.
                EthGetBalance balance = web3j.
                        ethGetBalance(addresses[0], DefaultBlockParameterName.LATEST)
                        .sendAsync().get();

                return new BigDecimal(balance.getBalance());
            } catch (Exception ex) {
                ex.printStackTrace();
                error = ex;
            }
            // A failed lookup returns null, so onPostExecute reports it with its error rather than
            // as an empty balance.
            return null;
        }

        @Override
        protected void onPostExecute(BigDecimal result) {
            super.onPostExecute(result);
            // A zero balance skips the database and reports zero, so a stored nonzero balance is
            // never overwritten with zero; a failed lookup reports null and its error.
            if (result != null && !result.equals(BigDecimal.ZERO)) {
                // Dividing by a power of ten always terminates, so divide needs no rounding mode:
                // 1500000000000000000 with 18 decimals gives 1.5. A negative decimalsOfPrecision
                // makes pow throw.
                final BigDecimal value = result.divide(new BigDecimal("10").pow(decimalsOfPrecision));
                final Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(@NonNull Realm realm) {
                        // The row is found by exact name. If none matches, nothing is written and
                        // the delegate is not called.
                        Coin coin = realm.where(Coin.class)
                                .equalTo("name", coinName)
                                .findFirst();
                        if (coin != null) {
                            coin.setBalance(value.toString());
                            realm.copyToRealmOrUpdate(coin);
                            // The reported value is read back from the stored string, so the
                            // delegate sees exactly what was persisted, while the transaction is
                            // still open.
                            resultDelegate.onLoadRemote(new BigDecimal(coin.getBalance()), null);
                        }
                    }
                });
                realm.close();
            } else {
                resultDelegate.onLoadRemote(result, error);
            }
        }
    }

    /**
     * Reads the token balance of the credentials' own address. tokenAddress is filled in
     * doInBackground and later used by onPostExecute to find the Token row.
     */
    private static class TokenBalance extends AsyncTask<String, Void, BigDecimal> {
        ResultDelegate<BigDecimal> resultDelegate;
        int decimalsOfPrecision;
        Web3j web3j;
        String tokenAddress;
        Credentials credentials;

        TokenBalance(Web3j web3j, Credentials credentials, ResultDelegate<BigDecimal> resultDelegate, int decimalsOfPrecision) {
            this.resultDelegate = resultDelegate;
            this.decimalsOfPrecision = decimalsOfPrecision;
            this.web3j = web3j;
            this.credentials = credentials;
        }

        @Override
        protected BigDecimal doInBackground(String... tokenAddresses) {
            try {
                tokenAddress = tokenAddresses[0];
                // Gas price and gas limit are zero; here the wrapper is used only for the
                // balanceOf read.
                TokenERC20 contract = TokenERC20.load(tokenAddress, web3j, credentials, BigInteger.ZERO, BigInteger.ZERO);
                BigInteger bigInteger = contract.balanceOf(credentials.getAddress()).send();
                return new BigDecimal(bigInteger);
            } catch (Exception e) {
                Log.d("Remote", "Exception : " + e.getMessage());
                resultDelegate.onLoadRemote(BigDecimal.ZERO, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(BigDecimal result) {
            super.onPostExecute(result);
            // Same scaling and write-back as for coins, except that a zero or null result is
            // reported as BigDecimal.ZERO with no error.
            if (result != null && !result.equals(BigDecimal.ZERO)) {
                final BigDecimal value = result.divide(new BigDecimal("10").pow(decimalsOfPrecision));
                final Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(@NonNull Realm realm) {
                        // Matching is by exact string, so the stored address must have the same
                        // case as the one passed in.
                        Token token = realm.where(Token.class)
                                .equalTo("address", tokenAddress)
                                .findFirst();
                        if (token != null) {
                            token.setBalance(value.toString());
                            realm.copyToRealmOrUpdate(token);
                            resultDelegate.onLoadRemote(new BigDecimal(token.getBalance()), null);
                        }
                    }
                });
                realm.close();
            } else {
                resultDelegate.onLoadRemote(BigDecimal.ZERO, null);
            }
        }
    }
}
