/*
 * Typed access to a lazily created string-keyed metadata map held by the implementer.
 */
package eye.util.charactoristic;

import eye.util.BooleanUtil;

import java.util.HashMap;

public interface HasMeta {
  /**
   * A missing map or key reads as false; other values go through BooleanUtil.toBoolean.
   */
  default boolean getBooleanMeta(String key) {
    if (getMetadata() == null) {
      return false;
    }
    Object value = getMetadata().get(key);
    if (value == null) {
      return false;
    }
    return BooleanUtil.toBoolean(value);
  }

  HashMap<String, Object> getMetadata();

  default <T> T getMeta(String key) {
    return getMeta(key, null);
  }

  /**
   * The cast is unchecked, so a value of the wrong type fails only where the caller assigns it.
   */
  default <T> T getMeta(String key, T def) {
    if (getMetadata() == null) {
      return def;
    }
    Object val = getMetadata().get(key);
    if (val == null) {
      return def;
    }
    return (T) val;
  }

  default <T> T requireMeta(String key) {
    Object val = getMeta(key);
    if (val == null) {
      throw new IllegalStateException(key+" is required");
    }
    return (T) val;
  }

  /**
   * Creates the map through setMetadata on first write, so getMetadata must then return that
   * stored map.
   */
  default void setMeta(String key, Object value) {
    if (getMetadata() == null) {
      setMetadata(new HashMap<>());
    }
    getMetadata().put(key, value);
  }

  void setMetadata(HashMap<String, Object> metadata);
}
