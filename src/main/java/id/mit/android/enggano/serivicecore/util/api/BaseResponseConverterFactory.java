/*
 * Wraps another Retrofit converter factory so that every reply body is parsed as envelopeClass
 * parameterized by the service method's return type, and only the envelope's result reaches the
 * caller. The converter checks the envelope's status code and either returns the result or throws.
 * Requests and string values pass straight to the wrapped factory, so these converters are
 * unchanged. The two constructor arguments are fixed for the factory's lifetime.
 */
package id.mit.android.enggano.serivicecore.util.api;

import com.squareup.moshi.Types;

import id.mit.android.enggano.serivicecore.converter.ErrorResponse;
import id.mit.android.enggano.serivicecore.response.BaseResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Replies come in the envelope class (a BaseResponse) whose result is the service method's own
 * type; a reply whose status is not a success is thrown as ErrorResponse, which reaches the
 * caller's onFailure. Requests convert through the wrapped factory.
 */
public class BaseResponseConverterFactory extends Converter.Factory {
    private final Converter.Factory factory;
    private final Class<?> envelopeClass;

    public BaseResponseConverterFactory(Converter.Factory factory, Class<?> envelopeClass) {
        this.factory = factory;
        this.envelopeClass = envelopeClass;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // For a method returning Call<String>, type is String, and the wrapped factory is asked
        // for a converter of envelopeClass<String>.
        final Converter<ResponseBody, ?> envelopeConverter = factory.responseBodyConverter(
                Types.newParameterizedType(envelopeClass, type), annotations, retrofit);
        // Returning null tells Retrofit that this factory declines the type, so Retrofit tries the
        // next registered factory.
        if (envelopeConverter == null) {
            return null;
        }
        return body -> {
            // The cast only holds when envelopeClass is BaseResponse or a subclass; any other
            // class fails here with ClassCastException.
            BaseResponse<?> envelope = (BaseResponse<?>) envelopeConverter.convert(body);
            // A null envelope, such as one read from a JSON null body, gives a null result and
            // skips the status check.
            if (envelope == null) {
                return null;
            }
            int status = envelope.getStatusCode();
            // Only 2xx codes count as success: 200 and 299 pass, while 199 and 300 throw with the
            // envelope's message.
            if (status < 200 || status >= 300) {
                throw new ErrorResponse(status, envelope.getMessage());
            }
            return envelope.getResults();
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        return factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations,
                retrofit);
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations,
                                                Retrofit retrofit) {
        return factory.stringConverter(type, annotations, retrofit);
    }
}
