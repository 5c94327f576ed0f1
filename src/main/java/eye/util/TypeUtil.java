/*
 * Null-safe emptiness and equality checks. For Boolean, Date and Number, hasContents only tests
 * for null; for collections, maps, arrays and iterables it also requires at least one element.
 */
package eye.util;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class TypeUtil {
  public static final boolean hasContents(Boolean b) {
    return b != null;
  }

  public static final boolean hasContents(Collection<?> collection) {
    return collection != null && collection.size() != 0;
  }

  public static final boolean hasContents(Date date) {
    return date != null;
  }

  public static final boolean hasContents(Iterable<?> it) {
    // Creates a fresh iterator on each call, so for a one-shot Iterable this call consumes its
    // first element.
    return it != null && it.iterator().hasNext();
  }

  public static final boolean hasContents(Map<?, ?> map) {
    return map != null && map.size() != 0;
  }

  public static final boolean hasContents(Number number) {
    return number != null;
  }

  public static final boolean hasContents(String[] strings) {
    return strings != null && strings.length != 0;
  }

  public static boolean isEqual(Object a, Object b) {
    // Two nulls count as equal; a null first argument against a non-null second gives false
    // without calling equals.
    return a == b || a != null && a.equals(b);
  }
}
