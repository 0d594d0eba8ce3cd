/*
 * Provides a process-wide singleton that logs a user in against a configured server and exposes
 * the resulting login state. The first getInstance call creates it, and a config must reach it
 * through the two-argument getInstance before authenticate runs. authenticate hashes the password,
 * generates and stores a key pair, builds a Retrofit BasicService from the config and posts the
 * credentials asynchronously. The response callback verifies the returned JWT, stores the token
 * and login flag in SharedPrefsManager, and reports the outcome to the LoginCallback. AccessToken
 * later reads those same preferences.
 */
package id.mit.android.enggano;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.google.common.base.Preconditions;

import id.mit.android.enggano.serivicecore.BasicService;
import id.mit.android.enggano.serivicecore.Keys;
import id.mit.android.enggano.serivicecore.ServiceManager;
import id.mit.android.enggano.serivicecore.response.LoginCallback;
import id.mit.android.enggano.serivicecore.response.data.LoginData;
import id.mit.android.enggano.serivicecore.util.InfoRetriever;
import id.mit.android.enggano.serivicecore.util.SharedPrefsManager;
import id.mit.android.enggano.serivicecore.util.Utils;
import id.mit.android.enggano.serivicecore.util.api.HttpClientBuilder;
import id.mit.android.enggano.serivicecore.util.crypt.MD5;

import io.jsonwebtoken.SignatureException;
import io.michaelrocks.paranoid.Deobfuscator$engganoandroidsdk$Release;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class Enggano {

    /**
     * Created by whichever getInstance overload is called first, then shared by every later
     * caller.
     */
    private static Enggano instance;

    @NonNull
    private WeakReference<Context> contextRef;

    @NonNull
    private EngganoConfig config;

    private BasicService service;

    private AccessToken accessToken;

    private Enggano(@NonNull Context context, @NonNull EngganoConfig config) {
        contextRef = new WeakReference<>(context);
        this.config = config;
        initAccessToken();
    }

    /**
     * Leaves config null, so authenticate fails its state check until the two-argument getInstance
     * supplies a config.
     */
    private Enggano(@NonNull Context context) {
        contextRef = new WeakReference<>(context);
        initAccessToken();
    }

    public synchronized static Enggano getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new Enggano(context);
        }

        return instance;
    }

    /**
     * A config is applied only when none is set yet. For example, calling this first with config A
     * and later with config B keeps A, so B is ignored.
     */
    public synchronized static Enggano getInstance(@NonNull Context context,
                                                   @NonNull EngganoConfig config) {
        if (instance == null) {
            instance = new Enggano(context, config);
        } else if (instance.config == null) {
            instance.config = config;
        }

        return instance;
    }

    public void authenticate(@NonNull String userName,
                             @NonNull String password,
                             @Nullable final LoginCallback callback) {
        Preconditions.checkState(config != null,
                "Should use getInstance(Context, EngganoConfig) before authenticate.");

        // The server receives the MD5 hash of the password, not the password as typed.
        String hashedPassword = MD5.md5(password);

        final SharedPrefsManager prefs = SharedPrefsManager.getInstance(contextRef.get());

        // A new key pair is made on every call and overwrites the stored pair. Only the first half
        // is sent with the credentials.
        Pair<String, String> keys = Utils.CipherUtils.generatePrivatePublicKey();
        prefs.put(Keys.PUBLIC_KEY, keys.first);
        prefs.put(Keys.PRIVATE_KEY, keys.second);

        Map<String, String> authParams = new HashMap<>();
        authParams.put(Deobfuscator$engganoandroidsdk$Release.getString(25), userName);
        authParams.put(Deobfuscator$engganoandroidsdk$Release.getString(26), hashedPassword);
        authParams.put(Deobfuscator$engganoandroidsdk$Release.getString(27), keys.first);

        InfoRetriever.getDeviceInfo(contextRef.get());
        // The service is rebuilt from the current config on each call, so setter changes made to
        // the config between logins take effect.
        initService();
        // Fetched before the request is enqueued because the callback passes it to verifyJwtToken.
        // An IOException from that call is reported as onKeyNotFound.
        final AssetManager assetManager = contextRef.get().getAssets();
        service.login(authParams).enqueue(new Callback<LoginData>() {
            @Override
            public void onResponse(@NonNull Call<LoginData> call, @NonNull Response<LoginData> response) {
                try {
                    // A non-2xx reply ends the attempt here, with the message parsed from the
                    // error body, and stores nothing.
                    if (!response.isSuccessful()) {
                        if (callback != null) {
                            callback.onUnknownError(parseErrorMessage(response.errorBody()));
                        }
                        return;
                    }
                    LoginData loginData = response.body();
                    // A successful reply must carry a body. checkNotNull throws
                    // NullPointerException when it is missing.
                    Preconditions.checkNotNull(loginData, Deobfuscator$engganoandroidsdk$Release.getString(31));

                    if (loginData.isAuthenticated()) {
                        // The token is checked before anything is stored. A SignatureException
                        // skips both puts and goes to onInvalidSignature.
                        Utils.CipherUtils.verifyJwtToken(assetManager, loginData.getAccessToken());

                        // Both values are written because AccessToken.isLoggedIn requires the flag
                        // and the token together.
                        prefs.put(Keys.ACCESS_TOKEN, loginData.getAccessToken());
                        prefs.put(Keys.LOGIN_STATE, true);
                        if (callback != null) {
                            // The callback gets the shared AccessToken, which reads the
                            // preferences on each call and so sees the token just stored.
                            callback.onLoginSuccess(accessToken);
                        }

                    } else if (callback != null) {
                        callback.onInvalidCredentials();
                    }
                } catch (SignatureException ex) {
                    if (callback != null) {
                        callback.onInvalidSignature(ex);
                    }
                } catch (IOException ex) {
                    if (callback != null) {
                        callback.onKeyNotFound();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginData> call, Throwable t) {
                // SocketTimeoutException is a subclass of IOException, so its branch must stay
                // ahead of the IOException branch or timeouts would be reported as network errors.
                t.printStackTrace();
                if (callback != null) {
                    if (t instanceof HttpClientBuilder.NoConnectivityException) {
                        callback.onNoConnection();
                    } else if (t instanceof HttpException) {
                        ResponseBody responseBody = ((HttpException) t).response()
                                .errorBody();
                        callback.onUnknownError(parseErrorMessage(responseBody));
                    } else if (t instanceof SocketTimeoutException) {
                        callback.onConnectionTimeout();
                    } else if (t instanceof IOException) {
                        callback.onNetworkError();
                    } else {
                        callback.onUnknownError(t.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh AccessToken so the answer reflects the current preferences. The instance
     * returned by getAccessToken is replaced as well.
     */
    public boolean isLoggedIn() {
        initAccessToken();
        return accessToken.isLoggedIn();
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * Expects a JSON object and reads one string field from it. Any failure, such as a null body,
     * a body that is not JSON or a missing field, yields the exception's message instead, and that
     * message may be null.
     */
    private String parseErrorMessage(ResponseBody responseBody) {
        String errorMsg;
        try {
            JSONObject jObj = new JSONObject(responseBody.string());
            errorMsg = jObj.getString(Deobfuscator$engganoandroidsdk$Release.getString(28));
        } catch (Exception ex) {
            errorMsg = ex.getMessage();
        }

        return errorMsg;
    }

    private void initService() {
        // The URL is the concatenation of a looked-up string, config.baseUrl, a second looked-up
        // string and config.port.
        String baseUrl = Deobfuscator$engganoandroidsdk$Release.getString(29) + config.baseUrl
                + Deobfuscator$engganoandroidsdk$Release.getString(30) + config.port;
        service = ServiceManager.RetrofitBuilder.getDefault(contextRef.get(), baseUrl)
                .create(BasicService.class);
    }

    private void initAccessToken() {
        accessToken = new AccessToken(contextRef.get());
    }

    /**
     * Holds the server address parts that authenticate reads through initService. The no-argument
     * constructor leaves them unset until the setters run.
     */
    public static class EngganoConfig {
        private String baseUrl;
        private int port;
        private String domainName;

        public EngganoConfig() {

        }

        public EngganoConfig(String baseUrl, int port, String domainName) {
            this.baseUrl = baseUrl;
            this.port = port;
            this.domainName = domainName;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setDomainName(String domainName) {
            this.domainName = domainName;
        }
    }
}
