/*
 * Collects Moshi adapter registrations of four kinds: plain adapter objects, adapter factories,
 * adapters keyed by Type, and adapters keyed by Type plus a qualifier annotation. Instances come
 * only from MoshiBuilder. Its add overloads pick the collection by argument shape, and build fills
 * any kind never added with an empty collection, so every getter returns non-null. Getters and
 * setters hand over the collections themselves, with no copying.
 */
package id.mit.android.enggano.serivicecore.converter;

import android.support.annotation.NonNull;

import com.squareup.moshi.JsonAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MoshiConverter {
  @NonNull private List<Object> adapterList;
  @NonNull private List<JsonAdapter.Factory> jsonFactoryList;
  @NonNull private Map<Type, JsonAdapter<?>> jsonAdapterMap;
  /**
   * Each element is a three-item LinkedList in the order Type, annotation class, adapter, as
   * written by the builder's four-argument add.
   */
  @NonNull private List<LinkedList> annotationJsonAdapterList;

  /**
   * Private, so the builder is the only way to get an instance; the references are stored as
   * given.
   */
  private MoshiConverter(@NonNull List<Object> adapterList,
      @NonNull List<JsonAdapter.Factory> jsonFactoryList,
      @NonNull Map<Type, JsonAdapter<?>> jsonAdapterMap,
      @NonNull List<LinkedList> annotationJsonAdapterList) {
    this.adapterList = adapterList;
    this.jsonFactoryList = jsonFactoryList;
    this.jsonAdapterMap = jsonAdapterMap;
    this.annotationJsonAdapterList = annotationJsonAdapterList;
  }

  @NonNull public List<Object> getAdapterList() {
    return adapterList;
  }

  public void setAdapterList(@NonNull List<Object> adapterList) {
    this.adapterList = adapterList;
  }

  @NonNull public List<JsonAdapter.Factory> getJsonFactoryList() {
    return jsonFactoryList;
  }

  public void setJsonFactoryList(@NonNull List<JsonAdapter.Factory> jsonFactoryList) {
    this.jsonFactoryList = jsonFactoryList;
  }

  @NonNull public Map<Type, JsonAdapter<?>> getJsonAdapterList() {
    return jsonAdapterMap;
  }

  public void setJsonAdapterList(@NonNull Map<Type, JsonAdapter<?>> jsonAdapterMap) {
    this.jsonAdapterMap = jsonAdapterMap;
  }

  @NonNull public List<LinkedList> getAnnotationJsonAdapterList() {
    return annotationJsonAdapterList;
  }

  public void setAnnotationJsonAdapterList(
      @NonNull List<LinkedList> annotationJsonAdapterList) {
    this.annotationJsonAdapterList = annotationJsonAdapterList;
  }

  /**
   * Each collection is created lazily on the first add of its kind; build() hands an empty one
   * for a kind never added.
   */
  public static class MoshiBuilder {
    private List<Object> adapters;
    private List<JsonAdapter.Factory> factories;
    private Map<Type, JsonAdapter<?>> typeAdapters;
    private List<LinkedList> annotationAdapters;

    /**
     * Chosen only when the argument's static type is not JsonAdapter.Factory, so a factory held in
     * an Object variable still lands in this list.
     */
    public MoshiBuilder add(Object adapter) {
      if (this.adapters == null) this.adapters = new ArrayList<>();
      adapters.add(adapter);
      return this;
    }

    public MoshiBuilder add(JsonAdapter.Factory jsonFactory) {
      if (this.factories == null) this.factories = new ArrayList<>();
      factories.add(jsonFactory);
      return this;
    }

    public <T> MoshiBuilder add(Type type, JsonAdapter<T> jsonAdapter) {
      if (this.typeAdapters == null) this.typeAdapters = new LinkedHashMap<>();
      // The LinkedHashMap keeps registration order; adding the same Type again replaces its
      // adapter but keeps the first position.
      this.typeAdapters.put(type, jsonAdapter);
      return this;
    }

    public <T> MoshiBuilder add(Type type, Class<? extends Annotation> annotationType,
        JsonAdapter<T> jsonAdapter) {
      if (this.annotationAdapters == null) this.annotationAdapters = new ArrayList<>();
      LinkedList list = new LinkedList();
      list.add(type);
      list.add(annotationType);
      list.add(jsonAdapter);
      this.annotationAdapters.add(list);
      return this;
    }

    /**
     * Passes the builder's own collections rather than copies, so add calls on this builder after
     * build still change the built converter's collections.
     */
    public MoshiConverter build() {
      if (adapters == null) adapters = new ArrayList<>();
      if (factories == null) factories = new ArrayList<>();
      if (typeAdapters == null) typeAdapters = new LinkedHashMap<>();
      if (annotationAdapters == null) annotationAdapters = new ArrayList<>();
      return new MoshiConverter(adapters, factories, typeAdapters, annotationAdapters);
    }
  }
}
