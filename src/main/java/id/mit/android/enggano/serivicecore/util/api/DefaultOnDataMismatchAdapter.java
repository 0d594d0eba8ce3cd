/*
 * Wraps the adapter that Moshi would otherwise pick for one class, and turns a data mismatch
 * during reading into a fixed default value; writing goes to that adapter unchanged. The factory
 * from newFactory matches on raw type and asks Moshi for the next adapter after itself, so the
 * wrapper never selects itself again.
 */
package id.mit.android.enggano.serivicecore.util.api;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

/**
 * Reads through Moshi's next adapter and gives the default value when the JSON doesn't match.
 */
public class DefaultOnDataMismatchAdapter<T> extends JsonAdapter<T> {
    private final JsonAdapter<T> delegate;
    private final T defaultValue;

    private DefaultOnDataMismatchAdapter(JsonAdapter<T> delegate, T defaultValue) {
        this.delegate = delegate;
        this.defaultValue = defaultValue;
    }

    @Override
    public T fromJson(JsonReader reader) throws IOException {
        // The whole value is read into a tree first, so even when a mismatch deep inside fails,
        // the reader has already moved past this value and reading of the surrounding JSON can go
        // on.
        Object json = reader.readJsonValue();
        try {
            return delegate.fromJsonValue(json);
        } catch (JsonDataException ex) {
            return defaultValue;
        }
    }

    @Override
    public void toJson(JsonWriter writer, T value) throws IOException {
        delegate.toJson(writer, value);
    }

    /**
     * Applies to the class whatever its type arguments.
     */
    public static <T> JsonAdapter.Factory newFactory(final Class<T> clazz, final T defaultValue) {
        return new JsonAdapter.Factory() {
            @Override
            public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations,
                                         Moshi moshi) {
                if (Types.getRawType(type) != clazz) {
                    return null;
                }
                JsonAdapter<T> delegate = moshi.nextAdapter(this, type, annotations);
                return new DefaultOnDataMismatchAdapter<>(delegate, defaultValue);
            }
        };
    }
}
