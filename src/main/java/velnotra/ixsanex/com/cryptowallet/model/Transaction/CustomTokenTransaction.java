/*
 * Gson turns the explorer's JSON reply for token history into this bean: status and message carry
 * the outcome, and the result array becomes a list of this package's TokenTransaction. As with the
 * coin reply, only @Expose fields are mapped when Gson is set to require the annotation, and the
 * empty constructor lets Gson build the object first.
 */
package velnotra.ixsanex.com.cryptowallet.model.Transaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The block explorer's reply to a token history request: status "1" with message "OK" and the
 * transfers in result, newest first as requested.
 */
public class CustomTokenTransaction implements Serializable {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Read from the JSON key result and null when the reply has none, so a caller must check
     * before looping over the transfers.
     */
    @Expose
    @SerializedName("result")
    private List<TokenTransaction> tokenTransactions;

    public CustomTokenTransaction() {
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

    public List<TokenTransaction> getTokenTransactions() {
        return tokenTransactions;
    }

    public void setTokenTransactions(List<TokenTransaction> tokenTransactions) {
        this.tokenTransactions = tokenTransactions;
    }
}
