/*
 * Callback contract: onSuccess carries a result of type T, and onFailure carries an exception.
 */
package sg.drasanor.bgmsdk;

public interface Response<T> {
    void onSuccess(T result);

    void onFailure(Exception e);
}
