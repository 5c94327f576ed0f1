/*
 * Null-tolerant comparison and equality helpers, plus a display formatter that picks a text form
 * from the object's runtime type, sending numbers to NumberUtil.formatWithUnits and dates to
 * DateUtil.displayFormat.
 */
package eye.util;

import java.util.Date;

import org.apache.commons.lang3.ArrayUtils;

public class ObjectUtil {

  public static int compare(Object a, Object b) {
    // Null sorts before any non-null value; a non-null first argument must be Comparable, or the
    // cast throws ClassCastException.
    if (a == null || b == null) {
  if( a==null && b==null) {
    return 0;
  }
      if (a == null) {
        return -1;
      }
      return 1;

    }
    @SuppressWarnings("unchecked")
    Comparable<Object> first = (Comparable<Object>)a;

    return first.compareTo(b);

  }

  public static boolean equals(Object obj1, Object obj2) {
    if (obj1 == obj2) {
      return true;
    }
    if (obj1 == null || obj2 == null) {
      return false;
    }
    return obj1.equals(obj2);

  }

  public static String format(Object input) {
    String str;
    if (input == null) {
      str = "";
    } else if (input instanceof Number) {
      str = NumberUtil.formatWithUnits((Number) input);
    } else if (input instanceof Date) {
      return DateUtil.displayFormat.format((Date) input);
    } else if (input instanceof String) {
      str = (String) input;
    } else if (input.getClass().isArray()) {
      str = ArrayUtils.toString(input);
    } else if(input instanceof UserException ) {
      str = ((UserException)input).getMessage();
    } else if(input instanceof Namable) {
      str=((Namable)input).toHandle();
    } else {
      str = input+"";
    }
    return str;
  }

  public static String format(Object... objs) {
    StringBuilder sb = new StringBuilder();
    for (Object object : objs) {
      // Each object gets a leading space, so the result starts with one.
      sb.append(" ").append(format(object));
    }
    return sb.toString();
  }

  public static boolean notEquals(Object params2, Object o) {
    return !equals(params2, o);
  }

  

}
