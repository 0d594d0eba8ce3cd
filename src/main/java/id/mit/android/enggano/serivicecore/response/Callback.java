/*
 * Failure notifications shared by the data and login callbacks.
 */
package id.mit.android.enggano.serivicecore.response;

public interface Callback {
    void onNoConnection();
    void onUnknownError(String errorMessage);
    void onConnectionTimeout();
    void onNetworkError();
}
