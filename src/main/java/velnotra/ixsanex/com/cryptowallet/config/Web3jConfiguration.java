/*
 * Gson-readable holder of the node endpoint and the explorer API key. Because it is Serializable,
 * it can be carried in an Intent or a Bundle.
 */
package velnotra.ixsanex.com.cryptowallet.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The Ethereum node the wallet talks to, and the API key sent to the block explorer; read with
 * Gson from the "web3jConfiguration" part of the wallet configuration.
 */
public class Web3jConfiguration implements Serializable {
    @Expose
    @SerializedName("endPoint")
    private String endPoint;
    @Expose
    @SerializedName("apiKey")
    private String apiKey;

    /**
     * No-argument constructor that Gson can use; both fields stay null until the JSON fills them.
     */
    public Web3jConfiguration() {

    }

    /**
     * Builds a configuration in code without JSON.
     */
    public Web3jConfiguration(String endPoint, String apiKey) {
        this.endPoint = endPoint;
        this.apiKey = apiKey;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
