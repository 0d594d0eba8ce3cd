/*
 * Adds a typed success notification to Callback's failure notifications.
 */
package id.mit.android.enggano.serivicecore.response;

public interface DataCallback<T> extends Callback {
    void onSuccess(T data);
}
