/*
 * Exercises the encrypted preference store and the Enggano entry object under Robolectric: typed
 * put and get with defaults, batched edits with commit, removal and clearing, concurrent puts from
 * two threads, and how Enggano picks up its config and log-in state from the store. Each test
 * builds a fresh Activity as its Context after clearing both singletons.
 */
package id.mit.android.enggano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import id.mit.android.enggano.serivicecore.Keys;
import id.mit.android.enggano.serivicecore.util.SharedPrefsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {
    private Activity activity;
    private SharedPrefsManager prefs;

    @Before
    public void setUp() throws Exception {
        // both are process-wide singletons: start each test from a fresh app
        for (Class<?> singleton : new Class<?>[] {SharedPrefsManager.class, Enggano.class}) {
            // The reset depends on each class keeping its singleton in a static field named
            // instance; if that field is renamed, setUp fails with NoSuchFieldException.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // setup() drives the activity through create, start and resume, so it works as a full
        // Context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = SharedPrefsManager.getInstance(activity);
    }

    @Test
    public void storesTypedValuesEncrypted() {
        prefs.put(Keys.ACCESS_TOKEN, "secret-token");
        prefs.put(Keys.LOGIN_STATE, true);
        // These keys are reused with other types only to exercise each typed getter; the shown
        // code shows that a key does not limit what type can be stored under it.
        prefs.put(Keys.PUBLIC_KEY, 42);
        prefs.put(Keys.PRIVATE_KEY, 2.5d);

        assertEquals("secret-token", prefs.getString(Keys.ACCESS_TOKEN));
        assertTrue(prefs.getBoolean(Keys.LOGIN_STATE));
        assertEquals(42, prefs.getInt(Keys.PUBLIC_KEY));
        assertEquals(2.5d, prefs.getDouble(Keys.PRIVATE_KEY), 0);
        prefs.put(Keys.PRIVATE_KEY, "not a number");
        // A stored string that can't be read as a double gives back the default passed in, 7,
        // instead of throwing.
        assertEquals(7d, prefs.getDouble(Keys.PRIVATE_KEY, 7d), 0);

        // Opens the backing file directly by its name (prefix, then package name, then .xml) to
        // see what is actually written.
        String raw = activity.getSharedPreferences(
                "enggano_main_auth_file" + activity.getPackageName() + ".xml",
                Context.MODE_PRIVATE).getAll().toString();
        // Longer than 2 characters rules out the text {} of an empty map, so something was stored.
        assertTrue(raw.length() > 2);
        // Neither the plain value nor the key name appears in the raw file, so both keys and
        // values are stored encoded.
        assertFalse(raw.contains("secret-token") || raw.contains("ACCESS_TOKEN"));
    }

    @Test
    public void batchIsStoredOnCommitAndKeysCanBeRemoved() {
        // edit() starts a batch: puts made before commit() are held back, which the null read
        // before the commit shows.
        prefs.edit();
        prefs.put(Keys.ACCESS_TOKEN, "token");
        prefs.put(Keys.LOGIN_STATE, true);
        assertNull(prefs.getString(Keys.ACCESS_TOKEN));
        prefs.commit();
        assertEquals("token", prefs.getString(Keys.ACCESS_TOKEN));

        prefs.removeKey(Keys.ACCESS_TOKEN);
        assertNull(prefs.getString(Keys.ACCESS_TOKEN));
        assertTrue(prefs.getBoolean(Keys.LOGIN_STATE));
        prefs.clear();
        // clear() removes every key, including LOGIN_STATE, which was left in place after the
        // single removal.
        assertTrue(prefs.getAllKeys().isEmpty());
    }

    @Test
    public void putsFromTwoThreadsAreAllStored() throws Exception {
        // An exception thrown in a writer thread doesn't fail the test by itself, so the handler
        // collects each one for the assertion after the joins.
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
        Thread[] writers = new Thread[2];
        for (int t = 0; t < writers.length; t++) {
            String prefix = "writer" + t + "-";
            writers[t] = new Thread(() -> {
                // The prefixes keep the two threads' keys apart: 2 threads times 200 puts gives
                // the 400 keys expected, so any lost write lowers the count.
                for (int i = 0; i < 200; i++) {
                    prefs.put(prefix + i, i);
                }
            });
            writers[t].setUncaughtExceptionHandler((thread, error) -> errors.add(error));
            writers[t].start();
        }
        for (Thread writer : writers) {
            writer.join();
        }
        assertEquals(Collections.emptyList(), errors);
        assertEquals(400, prefs.getAllKeys().size());
    }

    @Test
    public void logInUsesTheConfigGivenToTheInstance() {
        // Without a config, authenticate is expected to refuse with IllegalStateException.
        Enggano enggano = Enggano.getInstance(activity);
        try {
            enggano.authenticate("alice", "secret", null);
            fail("authenticate ran without a config");
        } catch (IllegalStateException expected) {
            // no config was ever given
        }
        // The test keeps calling the reference taken earlier, so this call must pass its config to
        // that same instance. After it, the failure turns into IllegalArgumentException, which
        // shows that the config check passed.
        Enggano.getInstance(activity, new Enggano.EngganoConfig("localhost", 8443, "example"));
        try {
            enggano.authenticate("alice", "secret", null);
            fail("the stand-in's empty strings make no valid URL");
        } catch (IllegalArgumentException expected) {
            // the URL was built from the config
        }
    }

    @Test
    public void sessionFollowsStoredLogInState() {
        Enggano enggano = Enggano.getInstance(activity,
                new Enggano.EngganoConfig("localhost", 8443, "example"));
        // A fresh store holds no log-in state, so isLoggedIn is false and the returned token
        // object wraps null.
        assertFalse(enggano.isLoggedIn());
        assertNull(enggano.getAccessToken().getAccessToken());

        // as a successful log-in stores them
        prefs.put(Keys.ACCESS_TOKEN, "jwt");
        prefs.put(Keys.LOGIN_STATE, true);
        // isLoggedIn and getAccessToken reflect values put after getInstance, so they read the
        // store on each call.
        assertTrue(enggano.isLoggedIn());
        assertEquals("jwt", enggano.getAccessToken().getAccessToken());
    }
}
