package id.mit.android.enggano.serivicecore.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.securepreferences.SecurePreferences;

import id.mit.android.enggano.serivicecore.Keys;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Process-wide singleton over a SecurePreferences file; a batch opened with edit() is shared by
 * every caller.
 */
public class SharedPrefsManager {
    private static SharedPrefsManager instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private boolean editing = false;
  
    /**
     * The file name embeds the package name, e.g. com.example.app gives
     * "enggano_main_auth_filecom.example.app.xml".
     */
    private SharedPrefsManager(String packageName, Context context) {
      prefs = new SecurePreferences(context, "YOUR_PREFS_PASSWORD",
          "enggano_main_auth_file" + packageName + ".xml");
    }
  
    /**
     * Only the first call's context is used; contexts passed later are ignored.
     */
    public static synchronized SharedPrefsManager getInstance(@NonNull Context context) {
      String name = context.getPackageName();
      if (instance == null) instance = new SharedPrefsManager(name, context);
      return instance;
    }
  
    /**
     * Throws until getInstance(Context) has run once in this process.
     */
    public static synchronized SharedPrefsManager getInstance() {
      if (instance != null) return instance;
  
      throw new IllegalStateException(
          "Should use getInstance(Context) at least once before" + " using this method.");
    }
  
    /**
     * String value for a key
     *
     * @param key key of string
     * @param value string value
     */
    public synchronized void put(Keys key, String value) {
      // Outside a batch each put opens and commits its own editor; between edit() and commit() it
      // only stages the change.
      ensureEditor();
      // Stored under the enum constant's name, so renaming a constant leaves data saved under the
      // old name unreachable.
      editor.putString(key.name(), value);
      commitEditor();
    }
  
    /**
     * String keys share the namespace of the Keys overloads; a string equal to a constant's name
     * hits the same entry.
     */
    @Deprecated
    public synchronized void put(String key, String value) {
      ensureEditor();
      editor.putString(key, value);
      commitEditor();
    }
  
    /**
     * Integer value for a key
     *
     * @param key key of string
     * @param value integer value
     */
    public synchronized void put(Keys key, int value) {
      ensureEditor();
      editor.putInt(key.name(), value);
      commitEditor();
    }
  
    @Deprecated
    public synchronized void put(String key, int value) {
      ensureEditor();
      editor.putInt(key, value);
      commitEditor();
    }
  
    /**
     * Float value for a key
     *
     * @param key key object
     * @param value float value
     */
    public synchronized void put(Keys key, float value) {
      ensureEditor();
      editor.putFloat(key.name(), value);
      commitEditor();
    }
  
    @Deprecated
    public synchronized void put(String key, float value) {
      ensureEditor();
      editor.putFloat(key, value);
      commitEditor();
    }
  
    /**
     * Long value for a key
     *
     * @param key key object
     * @param value long value
     */
    public synchronized void put(Keys key, long value) {
      ensureEditor();
      editor.putLong(key.name(), value);
      commitEditor();
    }
  
    @Deprecated
    public synchronized void put(String key, long value) {
      ensureEditor();
      editor.putLong(key, value);
      commitEditor();
    }
  
    /**
     * Boolean values for a key
     *
     * @param key key object
     * @param value boolean value
     */
    public synchronized void put(Keys key, boolean value) {
      ensureEditor();
      editor.putBoolean(key.name(), value);
      commitEditor();
    }
  
    @Deprecated
    public synchronized void put(String key, boolean value) {
      ensureEditor();
      editor.putBoolean(key, value);
      commitEditor();
    }
  
    /**
     * Double is put as a string
     *
     * @param key key object
     * @param value double value
     */
    public synchronized void put(Keys key, double value) {
      // Kept as text because SharedPreferences has no double type; read it back with getDouble.
      ensureEditor();
      editor.putString(key.name(), String.valueOf(value));
      commitEditor();
    }
  
    @Deprecated
    public synchronized void put(String key, double value) {
      ensureEditor();
      editor.putString(key, String.valueOf(value));
      commitEditor();
    }
  
    /**
     * Checks presence only; a value stored under another type still counts.
     */
    public boolean constains(Keys key) {
      return prefs.contains(key.name());
    }
  
    /**
     * Get the string value for the key
     *
     * @param key key object
     * @param defValue default String value
     * @return string value
     */
    public String getString(Keys key, @NonNull String defValue) {
      return prefs.getString(key.name(), defValue);
    }
  
    /**
     * Get the string value for the key
     *
     * @param key key object
     * @return string value
     */
    public String getString(Keys key) {
      // Returns null when the key is absent.
      return prefs.getString(key.name(), null);
    }
  
    /**
     * Get the float value for the key
     *
     * @param defValue default value
     * @param key key object
     * @return float value
     */
    public float getFloat(Keys key, float defValue) {
      return prefs.getFloat(key.name(), defValue);
    }
  
    /**
     * Get the float value for the key
     *
     * @param key key object
     * @return float value
     */
    public float getFloat(Keys key) {
      return prefs.getFloat(key.name(), 0.0f);
    }
  
    /**
     * Get the int value for the key
     *
     * @param key key object
     * @param defValue default value
     * @return int value
     */
    public int getInt(Keys key, int defValue) {
      return prefs.getInt(key.name(), defValue);
    }
  
    /**
     * Get the int value for the key
     *
     * @param key key object
     * @return int value
     */
    public int getInt(Keys key) {
      return prefs.getInt(key.name(), 0);
    }
  
    /**
     * Get the long value for the key
     *
     * @param key key object
     * @param defValue default value
     * @return long value
     */
    public long getLong(Keys key, long defValue) {
      return prefs.getLong(key.name(), defValue);
    }
  
    /**
     * Get the long value for the key
     *
     * @param key key object
     * @return long value
     */
    public long getLong(Keys key) {
      return prefs.getLong(key.name(), 0);
    }
  
    /**
     * Get the double value for the key. This is stored as a string
     *
     * @param key key object
     * @return double value
     */
    public double getDouble(Keys key) {
      return getDouble(key, 0);
    }
  
    /**
     * Get the double value for the key. This is stored as a string
     *
     * @param key key object
     * @param defVal default value
     * @return double value
     */
    public double getDouble(Keys key, double defVal) {
      // An absent key returns defVal through its own string form; stored "2.5" gives 2.5, stored
      // "abc" falls back to defVal.
      double d;
      try {
        d = Double.valueOf(prefs.getString(key.name(), String.valueOf(defVal)));
      } catch (NumberFormatException nfe) {
        nfe.printStackTrace();
        d = defVal;
      }
      return d;
    }
  
    /**
     * Get the boolean value for the key
     *
     * @param key key object
     * @param defVal default boolean value
     * @return boolean value
     */
    public boolean getBoolean(Keys key, boolean defVal) {
      return prefs.getBoolean(key.name(), defVal);
    }
  
    /**
     * Get the boolean value for the key
     *
     * @param key key object
     * @return boolean value
     */
    public boolean getBoolean(Keys key) {
      return prefs.getBoolean(key.name(), false);
    }
  
    /**
     * @param keys keys for which data needs to be removed
     */
    public synchronized void removeKey(Keys... keys) {
      ensureEditor();
      // All removals go into a single commit; with no keys an empty commit still runs outside a
      // batch.
      for (Keys key : keys) {
        editor.remove(key.name());
      }
      commitEditor();
    }
  
    /**
     * Clear the entire preferences
     */
    public synchronized void clear() {
      ensureEditor();
      editor.clear();
      commitEditor();
    }
  
    /**
     * Mark in the editor that a batch of changes is about to be started.
     */
    public synchronized void edit() {
      // Replaces the current editor, so changes staged on a previous one are never committed.
      editing = true;
      editor = prefs.edit();
    }
  
    /**
     * Commit all changes performed in this batch
     */
    public synchronized void commit() {
      // Precondition: edit() was called first, otherwise editor is null here.
      editing = false;
      // commit() writes synchronously on the calling thread.
      editor.commit();
      editor = null;
    }
  
    /**
     * Create an editor if none is open and no batch is running
     */
    private void ensureEditor() {
      // During a batch the editor from edit() is reused; outside one a fresh editor is opened per
      // operation.
      if (!editing && editor == null) {
        editor = prefs.edit();
      }
    }
  
    /**
     * Commit the editor unless a batch is running
     */
    private void commitEditor() {
      if (!editing && editor != null) {
        editor.commit();
        editor = null;
      }
    }
  
    /**
     * @return LinkedHashmap containing all shared preference data
     */
    public LinkedHashMap<String, ?> getAllData() {
      // Result is a new map, so changing it does not alter stored preferences.
      return new LinkedHashMap<String, Object>(prefs.getAll());
    }
  
    /**
     * Keys and values come from separate snapshots and may not line up if preferences change
     * between calls.
     */
    public List<String> getAllKeys() {
      return new ArrayList<>(getAllData().keySet());
    }
  
    public List<?> getAllValues() {
      return new ArrayList<>(getAllData().values());
    }
}
