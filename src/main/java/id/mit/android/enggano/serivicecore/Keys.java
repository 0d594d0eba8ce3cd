/*
 * Preference keys written by Enggano.authenticate and read by AccessToken.
 */
package id.mit.android.enggano.serivicecore;

public enum Keys {

    LOGIN_STATE,
    PUBLIC_KEY,
    PRIVATE_KEY,
    ACCESS_TOKEN
}
