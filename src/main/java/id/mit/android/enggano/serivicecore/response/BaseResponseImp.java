/*
 * Mutable BaseResponse holding a status code, a message and a typed result; getResult and
 * getResults return the same field. It implements the raw BaseResponse type, so through that
 * interface getResults yields Object.
 */
package id.mit.android.enggano.serivicecore.response;

public class BaseResponseImp<T> implements BaseResponse {
    private int statusCode;
    private String message;
    private T result;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public T getResults() {
        return result;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
