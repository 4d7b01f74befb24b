/*
 * Outcome hooks BaseCallback fires: success bean, non-200 bean, or error message.
 */
package unnamed;

public interface ResultCallback<T> {
    void onFailure(T t);

    void onNetworkError(String msg);

    void onSuccess(T t);
}
