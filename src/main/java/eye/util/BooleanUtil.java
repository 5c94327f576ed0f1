/*
 * Converts loosely typed values to booleans and back to Integer 1 or 0.
 */
package eye.util;

public class BooleanUtil {
    static Integer TRUE_INT = new Integer(1);
    static Integer FALSE_INT = new Integer(0);
    private static final String[] TRUES = {"yes", "true", "y", "on", "1"};
    private static final String[] FALSES = {"no", "false", "n", "off", "0"};

    /**
     * Lenient: only a Boolean or a string from TRUES, ignoring case, gives true; null, "no",
     * integers and any other value give false.
     */
    public static boolean isTrue(Object o) {
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue();
        }
        if (o instanceof String) {
            String s = (String) o;
            for (String TRUE : TRUES) {
                if (TRUE.equalsIgnoreCase(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean toBoolean(Object o) {
        // Auto-unboxes the strict result, so unrecognized input throws just as it does in
        // toBooleanObject.
        return toBooleanObject(o);
    }

    public static boolean toBoolean(String stringVal, boolean defaultVal) {
        // An empty string returns the default instead of reaching the strict parse.
        if (StringUtil.isEmpty(stringVal)) {
            return defaultVal;
        }
        return toBoolean(stringVal);
    }

    /**
     * Strict: Integers other than 1 or 0, null, other types and strings outside both tables, such
     * as "maybe" or 2, all throw UtilException.
     */
    public static Boolean toBooleanObject(Object o) {
        if (o instanceof Integer) {
            Integer i = (Integer) o;
            if (i.intValue() == 1) {
                return Boolean.TRUE;
            }
            if (i.intValue() == 0) {
                return Boolean.FALSE;
            }
        } else if (o instanceof String) {
            String s = (String) o;
            for (String aTRUES : TRUES) {
                if (s.equalsIgnoreCase(aTRUES)) {
                    return Boolean.TRUE;
                }
            }
            for (String aFALSES : FALSES) {
                if (s.equalsIgnoreCase(aFALSES)) {
                    return Boolean.FALSE;
                }
            }
        } else if (o instanceof Boolean) {
            return (Boolean) o;
        }
        throw new UtilException("Unrecognized input to toBooleanObject '" + o + "'");
    }

    public static Integer toIntegerObject(Boolean bit) {
        if (bit) {
            return TRUE_INT;
        } else {
            return FALSE_INT;
        }
    }
}
