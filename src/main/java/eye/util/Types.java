package eye.util;

import java.math.BigDecimal;

public class Types {

  public static Long castToLong(Object o) {
    if (o == null) {
      return null;
    }
    // Throws ClassCastException when o is not a Number.
    Number n = (Number) o;
    return new Long(n.longValue());
  }

  /** BigDecimal values are converted to Long, anything else is cast to Number. */
  public static Number castToNumber(Object o) {
    // longValue drops any fractional part, so 2.9 becomes 2.
    if (o instanceof BigDecimal) {
      BigDecimal bd = (BigDecimal) o;
      return new Long(bd.longValue());
    }
    return (Number) o;
  }
}
