/*
 * Reads the login flag and access token that a successful login stores through SharedPrefsManager,
 * so callers can check login state and get the token.
 */
package id.mit.android.enggano;

import android.content.Context;
import android.support.annotation.NonNull;

import id.mit.android.enggano.serivicecore.Keys;
import id.mit.android.enggano.serivicecore.util.SharedPrefsManager;

public class AccessToken {

    @NonNull
    private SharedPrefsManager prefs;

    public AccessToken(@NonNull Context context) {
        this.prefs = SharedPrefsManager.getInstance(context);
    }

    /**
     * Both checks must pass, so a true LOGIN_STATE with no stored token, or a token whose flag is
     * false or absent, counts as logged out.
     */
    public boolean isLoggedIn() {
        return (prefs.getBoolean(Keys.LOGIN_STATE, false)
                && prefs.getString(Keys.ACCESS_TOKEN) != null);
    }

    public String getAccessToken() {
        return prefs.getString(Keys.ACCESS_TOKEN);
    }
}
