/*
 * Gson turns the explorer's JSON reply for coin history into this bean: status and message carry
 * the outcome, and the result array becomes a list of CoinTransaction of this package. Only
 * @Expose fields are mapped when the Gson instance is built to require that annotation, and the
 * public no-argument constructor lets Gson create the object before filling the fields.
 */
package velnotra.ixsanex.com.cryptowallet.model.Transaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The block explorer's reply to a coin history request: status "1" with message "OK" and the
 * transfers in result, newest first as requested.
 */
public class CustomCoinTransaction implements Serializable {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Read from the JSON key result; Gson leaves it null when the reply has no result field, so
     * check for null before iterating.
     */
    @Expose
    @SerializedName("result")
    private List<CoinTransaction> coinTransactions;

    public CustomCoinTransaction() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<CoinTransaction> getCoinTransactions() {
        return coinTransactions;
    }

    public void setCoinTransactions(List<CoinTransaction> coinTransactions) {
        this.coinTransactions = coinTransactions;
    }
}
