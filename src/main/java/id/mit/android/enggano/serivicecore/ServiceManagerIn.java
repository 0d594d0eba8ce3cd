/*
 * Declares a service manager contract, generic in the service type T and the default-parameter
 * value type P. It exposes Moshi and Retrofit, creates a service from a context and base URL, and
 * accepts default params and extra converter factories.
 */
package id.mit.android.enggano.serivicecore;

import android.content.Context;

import com.squareup.moshi.Moshi;

import java.util.Map;

import retrofit2.Converter;
import retrofit2.Retrofit;

public interface ServiceManagerIn<T, P> {

    Moshi getMoshi();

    T createService(Context context, String baseUrl, Class<T> clazz);

    void addDefaultParam(String key, P value);

    void addDefaultParams(Map<String, P> params);

    void addConverter(Converter.Factory converterFactory);

    Retrofit getRetrofit();
}
