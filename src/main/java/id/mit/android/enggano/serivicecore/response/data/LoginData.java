/*
 * Mutable holder pairing an access token string with an authenticated flag; the constructor sets
 * both, and each setter changes one without touching the other.
 */
package id.mit.android.enggano.serivicecore.response.data;

public class LoginData {
  private String accessToken;
  private boolean authenticated;

  public LoginData(String accessToken, boolean authenticated) {
    this.accessToken = accessToken;
    this.authenticated = authenticated;
  }

  public boolean isAuthenticated() {
    return authenticated;
  }

  public void setAuthenticated(boolean authenticated) {
    this.authenticated = authenticated;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }
}
