/*
 * Separates coin transactions from token transactions and maps each to an action string: COIN
 * gives "txlist", TOKEN gives "tokentx".
 */
package velnotra.ixsanex.com.cryptowallet.helper;

public enum TransactionType {
    COIN, TOKEN;

    public static String getAction(TransactionType transactionType) {
        String action = "";
        switch (transactionType) {
            case COIN:
                action = "txlist";
                break;
            case TOKEN:
                action = "tokentx";
                break;
        }
        return action;
    }
}
