/*
 * Registry of HasType values keyed by their type string, with optional extra alias keys that point
 * at the same value. Values are added through the put overloads or ensure. They are looked up by
 * exact key, or by a TypedObject whose class hierarchy names are searched for a match. The require
 * methods throw instead of returning null.
 */
package eye.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TypedMap<V extends HasType> implements Iterable<V> {
  /**
   * A LinkedHashMap keeps registration order for iteration; a value stored under aliases appears
   * once per key in iterator().
   */
  HashMap<String, V> map = new LinkedHashMap<String, V>();

  public TypedMap() {
  }

  public TypedMap(HashMap<String, V> map) {
    this.map = map;
  }

  /**
   * Tries the object's own type first, then walks up its class chain, stripping the type suffix
   * from each simple name to form a key. For example, with suffix "Widget", class FooWidget gives
   * key "Foo"; class WidgetFoo gives index 0, so the suffix becomes "Foo" and the same class is
   * retried, giving key "Widget".
   */
  public static <V> V getFromMap(TypedObject object, Map<String, V> map) {
    V val = map.get(object.getType());
    if (val != null) {
      return val;
    }

    String suffix = object.getTypeSuffix();

    Class<?> c = object.getClass();
    while (c != null) {
      String prefix = c.getSimpleName();

      int i = prefix.lastIndexOf(suffix);
      String key = prefix;

      if (i > 0) {
        key = prefix.substring(0, i);

      } else if (i == 0) {
        if (!prefix.equals(suffix)) {
          // retry the same class using the rest of its name as the suffix
          suffix = prefix.substring(suffix.length());
          continue;
        }
      } else {
        // A class name without the suffix ends the search with null if it ends in "Object".
        // Otherwise it throws, unless the binary name contains "$", in which case its superclass
        // is tried.
        if (c.getSimpleName().endsWith("Object")) {
          break;

        } else if (!c.getName().contains("$")) {
          throw new IllegalStateException(object + " of class " + object.getClass()
            + " cannot determine what type its anscenstor " + prefix + " is");
        }
        // otherwise it's a synthetic class and wants to defer to its parent
        c = c.getSuperclass();
        continue;
      }

      val = map.get(key);
      if (val != null) {
        return val;
      }
      c = c.getSuperclass();
    }
    return null;
  }

  public void clear() {
    map.clear();
  }

  /**
   * If the value's type is already registered, the new value is dropped and the aliases point at
   * the existing one instead.
   */
  public final void ensure(V value, String... aliases) {
    if (value == null) {
      return;
    }
    V v = get(value.getType());
    if (v == null) {
      put(value);
      for (String a : aliases) {
        map.put(a, value);
      }

    } else {
      for (String a : aliases) {
        map.put(a, v);
      }
    }
  }

  public V get(String type) {
    return map.get(type);
  }

  public V get(TypedObject object) {
    return getFromMap(object, map);
  }

  public HashMap getMap() {
    return map;
  }

  public Iterator<V> iterator() {
    return map.values().iterator();
  }

  public Set<String> keySet() {
    return map.keySet();
  }

  public void put(String alias, V value) {
    put(value);
    map.put(alias, value);
  }

  public void put(V value) {
    String type = value.getType();
    map.put(type, value);
  }

  public final void put(V value, String alias) {
    put(value);
    map.put(alias, value);
  }

  /**
   * Each alias value is registered under its own type, not under the first value's type.
   */
  public final void put(V value, V... aliases) {
    put(value);
    if (aliases != null) {
      for (V v : aliases) {
        put(v);
      }
    }
  }

  public void remove(V value) {
    map.remove(value.getType());
  }

  /**
   * The error lists every currently registered key to help spot a misspelled or unregistered type.
   */
  public final V require(String type) {
    V impl = map.get(type);
    if (impl == null) {
    	throw new IllegalStateException("Type '" + type + "' must be registered. \n Current types are:" + keySet());
    }
    return impl;
  }

  public V require(TypedObject item) {
    V value = get(item);
    if (value == null) {
      throw new IllegalStateException(item + " of type " + item.getType()
          + " must have an associated type from " + getClass().getSimpleName()
          + " current types:" + keySet());
		}
    return value;
  }

  public String toString() {
    return map.toString();
  }
}
