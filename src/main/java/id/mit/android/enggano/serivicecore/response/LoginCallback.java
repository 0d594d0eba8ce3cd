/*
 * Login outcome listener: success delivers an AccessToken, with extra failures for invalid
 * credentials, a JWT SignatureException and a missing key.
 */
package id.mit.android.enggano.serivicecore.response;

import id.mit.android.enggano.AccessToken;

import io.jsonwebtoken.SignatureException;

public interface LoginCallback extends Callback {
    void onLoginSuccess(AccessToken accessToken);
    void onInvalidCredentials();
    void onInvalidSignature(SignatureException sigEx);
    void onKeyNotFound();
}
