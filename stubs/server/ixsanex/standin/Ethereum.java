// Part of the backend stand-in (stubs/server): the wallet's chain -- a small ledger of ETH and
// KiKiKoin (ERC-20) transfers -- answered as an Ethereum JSON-RPC node and as the Etherscan API.
package ixsanex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ledger starts with a treasury (the backend's own address) holding ETH and the whole token
 * supply. The backend pays from it: gas money to a wallet the app reports for the first time,
 * and a KiKiKoin reward for each synced day on which the member reached the steps goal of the
 * profile. Every payment is a transaction in a block of its own; balances, eth_call balanceOf and
 * the Etherscan lists all come from these transactions.
 */
final class Ethereum {

    private final Store store;
    private final Catalogue catalogue;
    private final String token;
    private final String treasury;

    Ethereum(Store store, Catalogue catalogue) {
        this.store = store;
        this.catalogue = catalogue;
        this.token = store.secrets.get("wallet.tokenAddress").toLowerCase();
        this.treasury = store.secrets.get("wallet.treasury").toLowerCase();
        if (store.blockNumber == 0) {
            genesis();
        }
    }

    private JsonObject settings() {
        return catalogue.ethereum();
    }

    private int decimals() {
        return settings().get("tokenDecimals").getAsInt();
    }

    private static BigInteger units(String amount, int decimals) {
        return new BigDecimal(amount).movePointRight(decimals).toBigIntegerExact();
    }

    private void genesis() {
        store.blockNumber = 1;
        store.ethBalances.put(treasury, units(settings().get("treasuryEth").getAsString(), 18).toString());
        Map<String, String> holders = new LinkedHashMap<>();
        holders.put(treasury, units(settings().get("treasuryTokens").getAsString(), decimals()).toString());
        store.tokenBalances.put(token, holders);
    }

    // region ledger

    BigInteger ethBalance(String address) {
        String v = store.ethBalances.get(address.toLowerCase());
        return v == null ? BigInteger.ZERO : new BigInteger(v);
    }

    BigInteger tokenBalance(String contract, String address) {
        Map<String, String> holders = store.tokenBalances.get(contract.toLowerCase());
        String v = holders == null ? null : holders.get(address.toLowerCase());
        return v == null ? BigInteger.ZERO : new BigInteger(v);
    }

    private Store.ChainTx record(String from, String to, BigInteger value, String contract, String reason) {
        Store.ChainTx tx = new Store.ChainTx();
        tx.blockNumber = ++store.blockNumber;
        tx.timeStamp = Store.now() / 1000L;
        tx.from = from;
        tx.to = to;
        tx.value = value.toString();
        tx.contractAddress = contract;
        Long nonce = store.nonces.get(from);
        tx.nonce = nonce == null ? 0 : nonce;
        store.nonces.put(from, tx.nonce + 1);
        tx.reason = reason;
        tx.hash = "0x" + sha256(from + to + value + contract + tx.blockNumber + tx.nonce + Store.randomHex(8));
        store.transactions.add(tx);
        return tx;
    }

    Store.ChainTx sendEth(String to, BigInteger wei, String reason) {
        to = to.toLowerCase();
        // Only the value leaves the treasury and no gas is charged, unlike Ethereum, where the
        // sender also pays gas times gas price out of its ETH.
        BigInteger have = ethBalance(treasury);
        if (have.compareTo(wei) < 0) {
            return null;
        }
        store.ethBalances.put(treasury, have.subtract(wei).toString());
        store.ethBalances.put(to, ethBalance(to).add(wei).toString());
        return record(treasury, to, wei, null, reason);
    }

    Store.ChainTx sendTokens(String to, BigInteger units, String reason) {
        to = to.toLowerCase();
        Map<String, String> holders = store.tokenBalances.get(token);
        // A token transfer leaves the treasury's ETH untouched here, while on Ethereum the sender
        // pays the gas of the contract call in ETH.
        BigInteger have = tokenBalance(token, treasury);
        if (have.compareTo(units) < 0) {
            return null;
        }
        holders.put(treasury, have.subtract(units).toString());
        holders.put(to, tokenBalance(token, to).add(units).toString());
        return record(treasury, to, units, token, reason);
    }

    Store.ChainTx transaction(String hash) {
        for (Store.ChainTx tx : store.transactions) {
            if (tx.hash.equalsIgnoreCase(hash)) {
                return tx;
            }
        }
        return null;
    }

    /**
     * Pays the member's wallet its gas money once, and the reward for every synced day (daily
     * fitness record) whose steps reached the profile's steps goal and was not rewarded yet.
     */
    void rewardStepsGoals(Store.Account a, Collection<JsonObject> fitnessRecords) {
        if (a.wallet == null || !a.wallet.has("walletAddress")) {
            return;
        }
        String wallet = a.wallet.get("walletAddress").getAsString();
        if (!a.walletFunded) {
            a.walletFunded = sendEth(wallet, new BigInteger(settings().get("newWalletGasWei").getAsString()), "Gas for a new wallet") != null;
        }
        if (!a.appUser.has("stepsGoal") || a.appUser.get("stepsGoal").isJsonNull()) {
            return;
        }
        double goal = a.appUser.get("stepsGoal").getAsDouble();
        if (goal <= 0) {
            return;
        }
        List<JsonObject> days = new ArrayList<>(fitnessRecords);
        days.sort((x, y) -> String.valueOf(Dates.day(MainBackend.string(x, "date"))).compareTo(String.valueOf(Dates.day(MainBackend.string(y, "date")))));
        BigInteger reward = units(settings().get("stepsGoalReward").getAsString(), decimals());
        for (JsonObject r : days) {
            String unit = MainBackend.string(r, "timeUnit");
            String day = Dates.day(MainBackend.string(r, "date"));
            int steps = r.has("steps") && !r.get("steps").isJsonNull() ? r.get("steps").getAsInt() : 0;
            if ((unit == null || unit.equals("0")) && day != null && steps >= goal && !a.rewardedDays.contains(day)) {
                if (sendTokens(wallet, reward, "Steps goal of " + (long) goal + " reached on " + day) != null) {
                    a.rewardedDays.add(day);
                }
            }
        }
    }

    // endregion

    // region JSON-RPC node

    void handleNode(Http http) throws IOException {
        if (!http.method.equals("POST")) {
            http.sendText(405, "text/plain", "JSON-RPC wants POST");
            return;
        }
        JsonElement body = JsonParser.parseString(http.bodyText());
        if (body.isJsonArray()) {
            JsonArray replies = new JsonArray();
            for (JsonElement call : body.getAsJsonArray()) {
                replies.add(rpc(call.getAsJsonObject()));
            }
            http.sendJson(200, replies);
        } else {
            http.sendJson(200, rpc(body.getAsJsonObject()));
        }
    }

    private JsonObject rpc(JsonObject call) {
        JsonObject reply = new JsonObject();
        reply.addProperty("jsonrpc", "2.0");
        reply.add("id", call.get("id"));
        String method = MainBackend.string(call, "method");
        JsonArray params = call.has("params") && call.get("params").isJsonArray() ? call.getAsJsonArray("params") : new JsonArray();
        try {
            switch (method == null ? "" : method) {
                case "eth_getBalance":
                    // Any block parameter after the first one is ignored, here and for eth_call
                    // and eth_getTransactionCount, so answers always come from the latest state,
                    // while a node answers for the block that is named.
                    reply.addProperty("result", hex(ethBalance(params.get(0).getAsString())));
                    break;
                case "eth_call":
                    reply.addProperty("result", call(params.get(0).getAsJsonObject()));
                    break;
                case "eth_blockNumber":
                    reply.addProperty("result", hex(BigInteger.valueOf(store.blockNumber)));
                    break;
                case "net_version":
                    reply.addProperty("result", settings().get("chainId").getAsString());
                    break;
                case "eth_chainId":
                    reply.addProperty("result", hex(BigInteger.valueOf(settings().get("chainId").getAsLong())));
                    break;
                case "web3_clientVersion":
                    reply.addProperty("result", "IxsanexBackendStandIn/1.0");
                    break;
                case "eth_gasPrice":
                    reply.addProperty("result", hex(new BigInteger(settings().get("gasPriceWei").getAsString())));
                    break;
                case "eth_getTransactionCount": {
                    Long nonce = store.nonces.get(params.get(0).getAsString().toLowerCase());
                    reply.addProperty("result", hex(BigInteger.valueOf(nonce == null ? 0 : nonce)));
                    break;
                }
                case "eth_getTransactionByHash": {
                    Store.ChainTx tx = transaction(params.get(0).getAsString());
                    reply.add("result", tx == null ? null : rpcTransaction(tx));
                    break;
                }
                case "eth_getTransactionReceipt": {
                    Store.ChainTx tx = transaction(params.get(0).getAsString());
                    reply.add("result", tx == null ? null : rpcReceipt(tx));
                    break;
                }
                default:
                    reply.add("error", error(-32601, "The method " + method + " is not served by the backend stand-in."));
            }
        } catch (RuntimeException e) {
            reply.remove("result");
            reply.add("error", error(-32602, "Invalid params: " + e.getMessage()));
        }
        return reply;
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        return e;
    }

    /** eth_call on the token contract: balanceOf, totalSupply, decimals, symbol, name. */
    private String call(JsonObject tx) {
        String to = MainBackend.string(tx, "to");
        String data = MainBackend.string(tx, "data");
        if (data == null) {
            data = MainBackend.string(tx, "input");
        }
        if (to == null || !store.tokenBalances.containsKey(to.toLowerCase())) {
            // No code at this address: an empty result, as a node gives.
            return "0x";
        }
        String selector = data == null || data.length() < 10 ? "" : data.substring(2, 10).toLowerCase();
        switch (selector) {
            case "70a08231": {
                String address = "0x" + data.substring(data.length() - 40);
                return word(tokenBalance(to, address));
            }
            case "18160ddd":
                return word(units(settings().get("treasuryTokens").getAsString(), decimals()));
            case "313ce567":
                return word(BigInteger.valueOf(decimals()));
            case "95d89b41":
                return abiString(settings().get("tokenSymbol").getAsString());
            case "06fdde03":
                return abiString(settings().get("tokenName").getAsString());
            default:
                // The rpc catch turns a selector the token lacks into an Invalid params error,
                // where a node reports the call as reverted.
                throw new IllegalArgumentException("the token contract has no function 0x" + selector);
        }
    }

    private static String hex(BigInteger value) {
        return "0x" + value.toString(16);
    }

    private static String pad(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i < 64; i++) {
            sb.append('0');
        }
        return sb.append(hex).toString();
    }

    private static String word(BigInteger value) {
        return "0x" + pad(value.toString(16));
    }

    private static String abiString(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        StringBuilder data = new StringBuilder();
        for (byte b : bytes) {
            data.append(String.format("%02x", b));
        }
        while (data.length() % 64 != 0) {
            data.append('0');
        }
        return "0x" + pad("20") + pad(Integer.toHexString(bytes.length)) + data;
    }

    private static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String blockHash(long block) {
        return "0x" + sha256("block" + block + treasury);
    }

    private String input(Store.ChainTx tx) {
        if (tx.contractAddress == null) {
            return "0x";
        }
        return "0xa9059cbb" + pad(tx.to.substring(2)) + pad(new BigInteger(tx.value).toString(16));
    }

    private JsonObject rpcTransaction(Store.ChainTx tx) {
        // No signature fields (v, r, s) and no transaction type are given, unlike a node's
        // transaction object.
        JsonObject o = new JsonObject();
        o.addProperty("hash", tx.hash);
        o.addProperty("blockNumber", hex(BigInteger.valueOf(tx.blockNumber)));
        o.addProperty("blockHash", blockHash(tx.blockNumber));
        o.addProperty("transactionIndex", "0x0");
        o.addProperty("from", tx.from);
        o.addProperty("to", tx.contractAddress != null ? tx.contractAddress : tx.to);
        o.addProperty("value", tx.contractAddress != null ? "0x0" : hex(new BigInteger(tx.value)));
        o.addProperty("nonce", hex(BigInteger.valueOf(tx.nonce)));
        o.addProperty("gas", hex(BigInteger.valueOf(gas(tx))));
        o.addProperty("gasPrice", hex(new BigInteger(settings().get("gasPriceWei").getAsString())));
        o.addProperty("input", input(tx));
        return o;
    }

    private JsonObject rpcReceipt(Store.ChainTx tx) {
        JsonObject o = new JsonObject();
        o.addProperty("transactionHash", tx.hash);
        o.addProperty("transactionIndex", "0x0");
        o.addProperty("blockNumber", hex(BigInteger.valueOf(tx.blockNumber)));
        o.addProperty("blockHash", blockHash(tx.blockNumber));
        o.addProperty("from", tx.from);
        o.addProperty("to", tx.contractAddress != null ? tx.contractAddress : tx.to);
        o.addProperty("cumulativeGasUsed", hex(BigInteger.valueOf(gas(tx))));
        o.addProperty("gasUsed", hex(BigInteger.valueOf(gas(tx))));
        o.addProperty("status", "0x1");
        // Logs stay empty, while a node's receipt of an ERC-20 transfer carries the contract's
        // Transfer event log; no logsBloom or contractAddress field is given either.
        o.add("logs", new JsonArray());
        return o;
    }

    private static long gas(Store.ChainTx tx) {
        return tx.contractAddress == null ? 21000 : 51000;
    }

    // endregion

    // region Etherscan

    void handleExplorer(Http http) throws IOException {
        Map<String, String> q = http.query;
        JsonObject reply = new JsonObject();
        if (!store.secrets.get("wallet.apiKey").equals(q.get("apikey"))) {
            reply.addProperty("status", "0");
            reply.addProperty("message", "NOTOK");
            reply.addProperty("result", "Invalid API Key");
            http.sendJson(200, reply);
            return;
        }
        String module = q.get("module");
        String action = q.get("action");
        if ("stats".equals(module) && "ethprice".equals(action)) {
            String seconds = Long.toString(Store.now() / 1000L);
            JsonObject result = new JsonObject();
            // The prices are fixed settings, not the market prices Etherscan gives, and both
            // timestamps are always the time of the request.
            result.addProperty("ethbtc", settings().get("ethBtc").getAsString());
            result.addProperty("ethbtc_timestamp", seconds);
            result.addProperty("ethusd", settings().get("ethUsd").getAsString());
            result.addProperty("ethusd_timestamp", seconds);
            reply.addProperty("status", "1");
            reply.addProperty("message", "OK");
            reply.add("result", result);
        } else if ("account".equals(module) && ("txlist".equals(action) || "tokentx".equals(action))) {
            JsonArray result = transfers(q, "tokentx".equals(action));
            reply.addProperty("status", result.size() > 0 ? "1" : "0");
            reply.addProperty("message", result.size() > 0 ? "OK" : "No transactions found");
            reply.add("result", result);
        } else {
            reply.addProperty("status", "0");
            reply.addProperty("message", "NOTOK");
            reply.addProperty("result", "Error! Missing Or invalid Module name");
        }
        http.sendJson(200, reply);
    }

    private JsonArray transfers(Map<String, String> q, boolean tokens) {
        String address = q.get("address") == null ? "" : q.get("address").toLowerCase();
        String contract = q.get("contractaddress") == null || q.get("contractaddress").isEmpty() ? null : q.get("contractaddress").toLowerCase();
        long start = parseLong(q.get("startblock"), 0);
        long end = parseLong(q.get("endblock"), Long.MAX_VALUE);
        // Etherscan's page and offset parameters are ignored, so every matching transaction comes
        // back at once, where Etherscan pages the list when they are given.
        List<Store.ChainTx> list = new ArrayList<>();
        for (Store.ChainTx tx : store.transactions) {
            boolean isToken = tx.contractAddress != null;
            // Token transfers never show in txlist here, while on Ethereum each one is also a
            // normal transaction from the sender to the token contract and so appears in the
            // sender's txlist.
            if (isToken != tokens || tx.blockNumber < start || tx.blockNumber > end) {
                continue;
            }
            if (tokens && contract != null && !contract.equals(tx.contractAddress)) {
                continue;
            }
            if (address.equals(tx.from) || address.equals(tx.to)) {
                list.add(tx);
            }
        }
        if (!"asc".equalsIgnoreCase(q.get("sort"))) {
            java.util.Collections.reverse(list);
        }
        JsonArray result = new JsonArray();
        for (Store.ChainTx tx : list) {
            JsonObject o = new JsonObject();
            o.addProperty("blockNumber", Long.toString(tx.blockNumber));
            o.addProperty("timeStamp", Long.toString(tx.timeStamp));
            o.addProperty("hash", tx.hash);
            o.addProperty("nonce", Long.toString(tx.nonce));
            o.addProperty("blockHash", blockHash(tx.blockNumber));
            o.addProperty("from", tx.from);
            o.addProperty("to", tx.to);
            o.addProperty("value", tx.value);
            o.addProperty("contractAddress", tokens ? tx.contractAddress : "");
            o.addProperty("transactionIndex", "0");
            o.addProperty("gas", Long.toString(gas(tx)));
            o.addProperty("gasPrice", settings().get("gasPriceWei").getAsString());
            o.addProperty("gasUsed", Long.toString(gas(tx)));
            o.addProperty("cumulativeGasUsed", Long.toString(gas(tx)));
            o.addProperty("input", tokens ? "deprecated" : input(tx));
            o.addProperty("confirmations", Long.toString(store.blockNumber - tx.blockNumber + 1));
            if (tokens) {
                o.addProperty("tokenName", settings().get("tokenName").getAsString());
                o.addProperty("tokenSymbol", settings().get("tokenSymbol").getAsString());
                o.addProperty("tokenDecimal", Integer.toString(decimals()));
            } else {
                o.addProperty("isError", "0");
                o.addProperty("txreceipt_status", "1");
            }
            result.add(o);
        }
        return result;
    }

    private static long parseLong(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // endregion
}
