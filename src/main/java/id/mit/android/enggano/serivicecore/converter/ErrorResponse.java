/*
 * Carries an integer error code beside the message of an IOException; toString joins them, so code
 * 404 with message Not Found prints "Error code : 404 => Not Found".
 */
package id.mit.android.enggano.serivicecore.converter;

import java.io.IOException;

public class ErrorResponse extends IOException {
  private int errorCode;

  public int getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public ErrorResponse(String message) {
    super(message);
  }

  public ErrorResponse(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  @Override public String toString() {
    return "Error code : " + errorCode + " => " + getMessage();
  }
}
