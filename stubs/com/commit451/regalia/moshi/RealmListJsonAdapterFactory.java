/*
 * Stand-in for the Moshi factory of the same name, which is not on Maven Central: reads and writes
 * an io.realm.RealmList<T> as a JSON array through Moshi's adapter for T, and declines every other
 * type.
 */
package com.commit451.regalia.moshi;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import io.realm.RealmList;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

public class RealmListJsonAdapterFactory implements JsonAdapter.Factory {

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        if (!annotations.isEmpty() || Types.getRawType(type) != RealmList.class) {
            return null;
        }
        final JsonAdapter<Object> elementAdapter =
                moshi.adapter(Types.collectionElementType(type, RealmList.class));
        return new JsonAdapter<RealmList<Object>>() {
            @Override
            public RealmList<Object> fromJson(JsonReader reader) throws IOException {
                RealmList<Object> list = new RealmList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(elementAdapter.fromJson(reader));
                }
                reader.endArray();
                return list;
            }

            @Override
            public void toJson(JsonWriter writer, RealmList<Object> list) throws IOException {
                writer.beginArray();
                for (Object element : list) {
                    elementAdapter.toJson(writer, element);
                }
                writer.endArray();
            }
        }.nullSafe();
    }
}
