/*
 * Assembles an OkHttp client from the timeouts, headers and query parameters collected on a
 * Builder, and adds one interceptor that checks connectivity and then rewrites each request.
 * Timeouts are read when buildUnsafeClient runs, so their setters must come first. The interceptor
 * reads the headers and params fields on every request, so a map swapped in later by setHeader or
 * setParams, or changed after it was passed in, shows up in later requests.
 */
package id.mit.android.enggano.serivicecore.util.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClientBuilder {

    /**
     * Thrown for a request made while the device has no connected network.
     */
    public static class NoConnectivityException extends IOException {
        public NoConnectivityException() {
            super("No network connection");
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Milliseconds. A value never set stays 0, which OkHttp treats as no timeout.
         */
        private long connectionTimeout;
        private long readTimeout;
        private long writeTimeout;
        /**
         * Insertion-ordered, so parameters are appended and headers are applied in the order they
         * were put.
         */
        private Map<String, String> headers = new LinkedHashMap<>();
        private Map<String, String> params = new LinkedHashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConnectionTimeout(long millis) {
            this.connectionTimeout = millis;
            return this;
        }

        public Builder setReadTimeout(long millis) {
            this.readTimeout = millis;
            return this;
        }

        public Builder setWriteTimeout(long millis) {
            this.writeTimeout = millis;
            return this;
        }

        /**
         * Headers added to every request.
         */
        public Builder setHeader(Map<String, String> headers) {
            // Replaces the default map rather than merging into it; a null map makes the
            // interceptor throw NullPointerException on the first request.
            this.headers = headers;
            return this;
        }

        /**
         * Query parameters added to every request.
         */
        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * A client that trusts every certificate and host name, so self-signed servers work.
         */
        public OkHttpClient buildUnsafeClient() {
            // The same trust-manager object is passed to SSLContext.init and to sslSocketFactory,
            // because OkHttp expects the trust manager that goes with the socket factory.
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // Returns an empty array rather than null, so callers can iterate over it.
                    return new X509Certificate[0];
                }
            };
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[] {trustAll}, null);
                return new OkHttpClient.Builder()
                        .connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
                        .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                        .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                        .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                        .hostnameVerifier((hostname, session) -> true)
                        .addInterceptor(chain -> {
                            // The check runs before any network work, so an offline call fails at
                            // once; NoConnectivityException is an IOException, which Retrofit
                            // reports through onFailure.
                            if (!isConnected()) {
                                throw new NoConnectivityException();
                            }
                            Request request = chain.request();
                            HttpUrl.Builder url = request.url().newBuilder();
                            for (Map.Entry<String, String> param : params.entrySet()) {
                                // addQueryParameter appends, so a parameter already present in the
                                // URL gets a second value instead of being replaced.
                                url.addQueryParameter(param.getKey(), param.getValue());
                            }
                            Request.Builder builder = request.newBuilder().url(url.build());
                            for (Map.Entry<String, String> header : headers.entrySet()) {
                                // header() replaces any value with the same name, unlike
                                // addHeader; a request already carrying X-Client gets the
                                // configured value instead.
                                builder.header(header.getKey(), header.getValue());
                            }
                            return chain.proceed(builder.build());
                        })
                        .build();
            } catch (GeneralSecurityException ex) {
                // Turns the checked exception from getInstance or init into an unchecked one, so
                // build callers need no try block.
                throw new IllegalStateException(ex);
            }
        }

        private boolean isConnected() {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();
            // getActiveNetworkInfo gives null when there is no active network; a network that
            // exists but is still connecting also counts as not connected.
            return network != null && network.isConnected();
        }
    }
}
