/*
 * Assembles one Retrofit instance and hands out service proxies from it. configure builds a Moshi
 * instance from two fixed factories plus any adapters a MoshiConverter supplies. It also builds an
 * OkHttp client through HttpClientBuilder with the timeouts, default headers and default params,
 * and wraps the Moshi converter in BaseResponseConverterFactory. RetrofitBuilder collects these
 * options before build, and getDefault skips it with default timeouts and no extras. create then
 * turns an annotated interface such as BasicService into a working client.
 */
package id.mit.android.enggano.serivicecore;

import android.content.Context;
import android.support.annotation.NonNull;

import com.commit451.regalia.moshi.RealmListJsonAdapterFactory;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import id.mit.android.enggano.serivicecore.converter.MoshiConverter;
import id.mit.android.enggano.serivicecore.response.BaseResponseImp;
import id.mit.android.enggano.serivicecore.util.api.BaseResponseConverterFactory;
import id.mit.android.enggano.serivicecore.util.api.DefaultOnDataMismatchAdapter;
import id.mit.android.enggano.serivicecore.util.api.HttpClientBuilder;

import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class ServiceManager {

    /**
     * Set once during construction and never replaced, so every service from create shares the
     * same client, converters and base URL.
     */
    private Retrofit retrofit;
    private Moshi moshi;

    private ServiceManager(Context context,
                           @NonNull String baseUrl,
                           long readTimeout,
                           long connectTimeout,
                           long writeTimeout,
                           Map<String, String> defaultParams,
                           Map<String, String> defaultHeaders,
                           MoshiConverter moshiConverter) {

        configure(context, baseUrl, readTimeout, connectTimeout, writeTimeout,
                defaultParams, defaultHeaders, moshiConverter);
    }

    private void configure(Context context,
                           @NonNull String baseUrl,
                           long readTimeout,
                           long connectTimeout,
                           long writeTimeout,
                           Map<String, String> defaultParams,
                           Map<String, String> defaultHeaders,
                           MoshiConverter moshiConverter) {

        // Moshi consults adapters in the order they are added. These two fixed factories therefore
        // take precedence over converter-supplied adapters for any type both can handle.
        Moshi.Builder moshiBuilder = new Moshi.Builder()
                .add(new RealmListJsonAdapterFactory())
                .add(DefaultOnDataMismatchAdapter.newFactory(BaseResponseImp.class, null));

        // Null maps become empty ones, so HttpClientBuilder always receives a map even when
        // getDefault passes null.
        if (defaultParams == null) {
            defaultParams = new LinkedHashMap<>();
        }
        if (defaultHeaders == null) {
            defaultHeaders = new LinkedHashMap<>();
        }

        // With no converter, only the two fixed factories are registered.
        if (moshiConverter != null) {
            final List<Object> adapters = moshiConverter.getAdapterList();
            for (Object adapter : adapters) {
                // Moshi's add(Object) scans the object for @ToJson and @FromJson methods. An
                // object without them fails when the builder adds it.
                moshiBuilder.add(adapter);
            }
            final List<JsonAdapter.Factory> factories = moshiConverter.getJsonFactoryList();
            for (JsonAdapter.Factory factory : factories) {
                moshiBuilder.add(factory);
            }

            final Map<Type, JsonAdapter<?>> jsonAdapters = moshiConverter.getJsonAdapterList();
            for (Map.Entry<Type, JsonAdapter<?>> entry : jsonAdapters.entrySet()) {
                moshiBuilder.add(entry.getKey(), entry.getValue());
            }

            // each entry holds the type, the qualifier annotation class and the adapter, in that order
            final List<LinkedList> annotatedJsonAdapters = moshiConverter.getAnnotationJsonAdapterList();
            // Each list must have at least three elements in that order. Otherwise the index or
            // the casts fail at configure time and no ServiceManager is built.
            for (LinkedList<?> list : annotatedJsonAdapters) {
                Type type = (Type) list.get(0);
                Class<Annotation> annotationType = (Class<Annotation>) list.get(1);
                JsonAdapter<Annotation> jsonAdapter = (JsonAdapter<Annotation>) list.get(2);

                moshiBuilder.add(type, annotationType, jsonAdapter);
            }
        }

        HttpClientBuilder.Builder httpClientBuilder = new HttpClientBuilder.Builder(context)
                .setConnectionTimeout(connectTimeout)
                .setReadTimeout(readTimeout)
                .setWriteTimeout(writeTimeout)
                .setHeader(defaultHeaders)
                .setParams(defaultParams);

        OkHttpClient client = httpClientBuilder.buildUnsafeClient();

        moshi = moshiBuilder.build();

        // RxJava2CallAdapterFactory only handles Rx return types and subscribes them on the io
        // scheduler. A plain Call such as BasicService.login falls through to Retrofit's built-in
        // adapter.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(new BaseResponseConverterFactory(
                        MoshiConverterFactory.create(moshi), BaseResponseImp.class))
                .addCallAdapterFactory(
                        RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    /**
     * Each call returns a new proxy backed by the shared retrofit instance.
     */
    public <C> C create(@NonNull Class<C> clazz) {
        return retrofit.create(clazz);
    }

    /**
     * Collects options for one ServiceManager. Unset timeouts keep the Constant defaults, and
     * unset maps or converter stay null until configure fills them in.
     */
    public static class RetrofitBuilder{

        @NonNull
        private Context context;
        @NonNull
        private String baseUrl;
        private long readTimeout = Constant.DEFAULT_READ_TIMEOUT;
        private long connectTimeout = Constant.DEFAULT_CONNECTION_TIMEOUT;
        private long writeTimeout = Constant.DEFAULT_WRITE_TIMEOUT;
        /**
         * Created on the first add call. Adding the same key twice keeps only the later value.
         */
        private Map<String, String> defaultParams;
        private Map<String, String> defaultHeaders;
        @NonNull
        private MoshiConverter moshiConverter;

        public RetrofitBuilder(@NonNull Context context, @NonNull String baseUrl) {
            this.context = context;
            this.baseUrl = baseUrl;
        }

        /**
         * Replaces the URL given to the constructor.
         */
        public RetrofitBuilder setBaseUrl(@NonNull String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public RetrofitBuilder setReadTimeout(long millis) {
            this.readTimeout = millis;
            return this;
        }

        public RetrofitBuilder setConnectTimeout(long millis) {
            this.connectTimeout = millis;
            return this;
        }

        public RetrofitBuilder setWriteTimeout(long millis) {
            this.writeTimeout = millis;
            return this;
        }

        public RetrofitBuilder addDefaultParam(String key, String value) {
            if (defaultParams == null) {
                defaultParams = new HashMap<>();
            }
            defaultParams.put(key, value);

            return this;
        }

        public RetrofitBuilder addDefaultHeader(String key, String value) {
            if (defaultHeaders == null) {
                defaultHeaders = new HashMap<>();
            }
            defaultHeaders.put(key, value);

            return this;
        }

        public RetrofitBuilder addMoshiConfig(@NonNull MoshiConverter moshiConverter) {
            this.moshiConverter = moshiConverter;

            return this;
        }

        /**
         * Each call constructs a new ServiceManager from the options as they stand at that moment.
         */
        public ServiceManager build() {
            return new ServiceManager(context, baseUrl, readTimeout, connectTimeout, writeTimeout,
                    defaultParams, defaultHeaders, moshiConverter);
        }

        /**
         * Equivalent to a fresh RetrofitBuilder built without params, headers or converter.
         * Enggano uses this path for its login service.
         */
        public static ServiceManager getDefault(@NonNull Context context,
                                                @NonNull String baseUrl) {
            return new ServiceManager(context, baseUrl, Constant.DEFAULT_READ_TIMEOUT,
                    Constant.DEFAULT_CONNECTION_TIMEOUT, Constant.DEFAULT_WRITE_TIMEOUT, null, null,
                    null);
        }
    }
}
