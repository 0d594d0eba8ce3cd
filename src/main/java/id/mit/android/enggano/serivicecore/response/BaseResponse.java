/*
 * Contract for a response exposing status code, results and message.
 */
package id.mit.android.enggano.serivicecore.response;

public interface BaseResponse<T> {
    int getStatusCode();
    T getResults();
    String getMessage();
}
