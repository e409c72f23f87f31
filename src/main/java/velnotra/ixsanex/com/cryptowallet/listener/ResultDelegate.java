package velnotra.ixsanex.com.cryptowallet.listener;

/**
 * Callback pair for values read from the local store or fetched remotely; e is non-null when
 * loading failed.
 */
public interface ResultDelegate<T> {
    void onLoadLocal(T price, Exception e);
    void onLoadRemote(T price, Exception e);
}
