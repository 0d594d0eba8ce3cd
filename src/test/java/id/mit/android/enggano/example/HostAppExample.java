/*
 * Runs one log-in against a server given by system properties (host, port, domain, user, password,
 * defaulting to localhost, 8443, example, alice, secret) and prints which LoginCallback method
 * fires. Each callback method prints its own name and releases the latch, and the test thread
 * waits on that latch because the callback arrives later. Before logging in, it prints the stored
 * log-in state and the device info map.
 */
package id.mit.android.enggano.example;

import android.app.Activity;

import id.mit.android.enggano.AccessToken;
import id.mit.android.enggano.Enggano;
import id.mit.android.enggano.serivicecore.response.LoginCallback;
import id.mit.android.enggano.serivicecore.util.InfoRetriever;

import io.jsonwebtoken.SignatureException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the host app: logs in through the SDK as an Activity would. Not part of the test command;
 * the README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    /**
     * A count of one: the first callback releases the wait, and any later callbacks only print.
     */
    private final CountDownLatch fired = new CountDownLatch(1);

    private void outcome(String name) {
        System.out.println("outcome: " + name);
        fired.countDown();
    }

    @Test
    public void logIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A non-numeric port property makes Integer.parseInt throw NumberFormatException before
        // any network work.
        Enggano enggano = Enggano.getInstance(activity, new Enggano.EngganoConfig(
                System.getProperty("host", "localhost"),
                Integer.parseInt(System.getProperty("port", "8443")),
                System.getProperty("domain", "example")));
        System.out.println("isLoggedIn: " + enggano.isLoggedIn());
        System.out.println("device info: " + InfoRetriever.getDeviceInfo(activity));

        LoginCallback callback = new LoginCallback() {
            @Override public void onLoginSuccess(AccessToken token) { outcome("onLoginSuccess"); }
            @Override public void onInvalidCredentials() { outcome("onInvalidCredentials"); }
            @Override public void onInvalidSignature(SignatureException ex) {
                outcome("onInvalidSignature " + ex.getMessage());
            }
            @Override public void onKeyNotFound() { outcome("onKeyNotFound"); }
            @Override public void onNoConnection() { outcome("onNoConnection"); }
            @Override public void onUnknownError(String message) {
                outcome("onUnknownError " + message);
            }
            @Override public void onConnectionTimeout() { outcome("onConnectionTimeout"); }
            @Override public void onNetworkError() { outcome("onNetworkError"); }
        };
        try {
            enggano.authenticate(System.getProperty("user", "alice"),
                    System.getProperty("password", "secret"), callback);
            // await returns false when 30 seconds pass with no callback; the test still passes,
            // because it only reports.
            if (!fired.await(30, TimeUnit.SECONDS)) {
                System.out.println("outcome: none within 30 s");
            }
        } catch (Exception ex) {
            // Anything authenticate throws before a callback fires, such as a config or URL error,
            // is printed instead of failing the test.
            System.out.println("authenticate threw: " + ex);
        }
    }
}
