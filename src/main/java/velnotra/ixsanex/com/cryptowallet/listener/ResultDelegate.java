/*
 * Two callbacks, each delivering a result and an optional exception.
 */
package velnotra.ixsanex.com.cryptowallet.listener;

public interface ResultDelegate<T> {
    void onLoadLocal(T result, Exception e);
    void onLoadRemote(T result, Exception e);
}
