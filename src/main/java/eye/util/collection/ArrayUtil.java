/*
 * Static helpers for arrays of strings, objects, ints and doubles, placed on a subclass of the
 * Apache Commons Lang ArrayUtils so callers reach both sets of methods through one class; the
 * indexOf overloads here hide the base class versions with the same signatures. Joining and
 * growing always copy: append and extend build a larger array, with extend reusing resize for the
 * copy. Lookups are linear indexOf scans that contains wraps, and the remaining methods convert
 * between arrays, lists, sets and printed text.
 */
package eye.util.collection;

import eye.util.NumberUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class ArrayUtil extends ArrayUtils {

    /**
     * When either side is null or empty the other array is returned as is, so the result can be
     * the caller's own array (or null when both are null). Otherwise existing then extra are
     * copied into a new array, so {a,b} and {c} give {a,b,c}.
     */
    public static String[] append(String[] existing, String[] extra) {
        if (existing == null || existing.length == 0) {
            return extra;
        }
        if (extra == null || extra.length == 0) {
            return existing;
        }
        String[] joined = new String[existing.length + extra.length];
        int i = 0;
        // i is declared outside the loop so it ends at existing.length, and the second loop keeps
        // filling from that slot.
        for (i = 0; i < existing.length; i++) {
            joined[i] = existing[i];
        }
        for (String extra2 : extra) {
            joined[i++] = extra2;
        }
        return joined;
    }

    /**
     * Arrays.copyOf keeps the runtime component type of items and returns an array one longer,
     * with item in the new last slot; the array passed in is left unchanged and must not be null.
     */
    public static <G> G[] append(G[] items, G item) {
        int l = items.length;
        items = Arrays.copyOf(items, l + 1);
        items[l] = item;
        return items;
    }

    public static boolean contains(int array[], int val) {
        return ArrayUtil.indexOf(array, val) > -1;
    }

    /**
     * indexOf calls val.equals, so val must not be null here, although the array may hold nulls.
     */
    public static boolean contains(Object[] array, Object val) {
        return ArrayUtil.indexOf(array, val) > -1;
    }

    /**
     * Splits on each comma and trims each piece, so "a, b ,c" gives {"a","b","c"}; String.split
     * drops trailing empty pieces, so "a,," gives {"a"}.
     */
    public static String[] createFrom(String splat) {
        String[] values = splat.split(",");
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim();
        }
        return values;
    }

    /**
     * A null on either side returns the other array as is. Otherwise resize copies names into a
     * new array of the combined length and the loop fills the tail: names of length 2 and extra of
     * length 3 give length 5, and extra[i] lands at 5 + i - 3 = 2 + i.
     */
    public static String[] extend(String[] names, String[] extra) {
        if (names == null) {
            return extra;
        }
        if (extra == null) {
            return names;
        }
        names = ArrayUtil.resize(names, names.length + extra.length);
        for (int i = 0; i < extra.length; i++) {
            names[names.length + i - extra.length] = extra[i];
        }
        return names;
    }

    public static int indexOf(int array[], int val) {
        for (int i = 0; i < array.length; i++) {
            if (val == array[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first index whose element equals val, or -1; val must be non-null.
     */
    public static int indexOf(Object[] array, Object val) {
        for (int i = 0; i < array.length; i++) {
            if (val.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes insert at pos and shifts every later element one slot to the right in place, so the
     * final element falls off. That element must equal keep, otherwise a RuntimeException is
     * thrown after the earlier slots have already shifted. Example: {1,2,3,0} with pos 1, insert 9
     * and keep 0 gives {1,9,2,3}.
     */
    public static void insert(double[] args, int pos, double insert, double keep) {
        double save = args[pos];
        args[pos] = insert;
        for (int i = pos + 1; i < args.length; i++) {
            if (i == args.length - 1) {
                if (args[i] != keep) {
                    throw new RuntimeException(i + "th item cannot be " + args[i]);
                }
            }
            double temp = args[i];
            args[i] = save;
            save = temp;
        }
    }

    /** must match indexes exactly */
    public static void insert(int start, String[] dest, String[] input) {
        // j counts from 0 while i counts from start, and the loop stops once every input item is
        // copied, so input[j] lands in dest[start + j]. Example: start 2 with three inputs fills
        // dest[2] to dest[4].
        for (int i = start, j = 0; j < input.length; i++) {
            // dest needs room up to start + input.length - 1, or the copy stops with
            // ArrayIndexOutOfBoundsException.
            dest[i] = input[j++];
        }
    }

    public static void printArray(double[] arrayTmp) {
        System.out.print("{");
        for (double l : arrayTmp) {
            System.out.print(l);
            System.out.print(" ");
        }
        System.out.println("}");
    }

    /**
     * Nested Object[] elements are printed recursively, and each closes with its own "}" and
     * newline, so nested output spans several lines.
     */
    public static void printArray(Object[] array) {
        System.out.print("{");
        for (Object l : array) {
            if (l instanceof Object[]) {
                printArray((Object[]) l);
            } else {
                System.out.print(l);
                System.out.print(" ");
            }
        }
        System.out.println("}");
    }

    /**
     * Copies the first min(old.length, newSize) elements, so shrinking truncates and growing
     * leaves trailing nulls; the result is always a plain Object[].
     */
    public static Object[] resize(Object[] old, int newSize) {
        Object[] newArray = new Object[newSize];
        int minLen = Math.min(old.length, newSize);
        for (int i = 0; i < minLen; i++) {
            newArray[i] = old[i];
        }
        return newArray;
    }

    /**
     * Same copy as the Object version but keeps the String[] type, which extend relies on.
     */
    public static String[] resize(String[] keys, int size) {
        String[] temp = new String[size];
        for (int i = 0; i < Math.min(keys.length, size); i++) {
            temp[i] = keys[i];
        }
        return temp;
    }

    public static double sum(double[] args) {
        double ret = 0;
        for (double f : args) {
            ret += f;
        }
        return ret;
    }

    /**
     * A null element throws NullPointerException at doubleValue.
     */
    public static double[] toDoubleArray(List<? extends Number> list) {
        double[] ret = new double[list.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = list.get(i).doubleValue();
        }
        return ret;
    }

    /**
     * Fills in the collection's iteration order; unboxing a null element throws
     * NullPointerException.
     */
    public static int[] toIntArray(Collection<Integer> break1) {
        int[] ret = new int[break1.size()];
        int i = 0;
        for (Integer integer : break1) {
            ret[i++] = integer;
        }
        return ret;
    }

    /**
     * A null argument gives an empty list rather than a list holding null.
     */
    public static List toList(Object o) {
        List l = new LinkedList();
        if (o != null) {
            l.add(o);
        }
        return l;
    }

    public static List toList(Object[] parts) {
        List l = new ArrayList();
        if (parts != null) {
            ListUtil.addAll(l, parts);
        }
        return l;
    }

    /**
     * Duplicates collapse by equals and hashCode, and iteration order is that of HashSet.
     */
    public static <G> HashSet<G> toSet(G... objects) {
        HashSet<G> ret = new HashSet<G>();
        for (G g : objects) {
            ret.add(g);
        }
        return ret;
    }

    /**
     * Sorts a clone, so arg keeps its order.
     */
    public static String toSortedString(double[] arg) {
        double[] temp = (double[]) arg.clone();
        Arrays.sort(temp);
        return Arrays.toString(temp);
    }

    public static String toString(double[] items) {
        StringBuffer ret = new StringBuffer();
        ret.append("{");
        for (double object : items) {
            // A length above one means something follows the opening brace, so the separator goes
            // only between values: {1.0, 2.0}.
            if (ret.length() > 1) {
                ret.append(", ");
            }
            ret.append(object);
        }
        ret.append("}");
        return ret.toString();
    }

    public static String toString(double[] o, String delim) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < o.length; i++) {
            ret.append(NumberUtil.formatDecimal(Double.valueOf(o[i])));
            if (i != o.length - 1) {
                ret.append(delim);
            }
        }
        return ret.toString();
    }

    /**
     * Null items give "{}". Each plain element is quoted and followed by a space and nested arrays
     * recurse, so {"a", {"b"}} gives "{'a' {'b' }}".
     */
    public static String toString(Object[] items) {
        StringBuffer ret = new StringBuffer();
        ret.append("{");
        if (items != null) {
            for (Object object : items) {
                if (object instanceof Object[]) {
                    ret.append(toString((Object[]) object));
                } else {
                    ret.append("'");
                    ret.append(object);
                    ret.append("' ");
                }
            }
        }
        ret.append("}");
        return ret.toString();
    }

    /** recursive **/
    public static String toString(Object[] types, String delim) {
        // The delimiter goes before each non-array element after index 0, while nested arrays use
        // the one-argument form with braces and quotes and get no delimiter; {"a","b"} with ","
        // gives "a,b".
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < types.length; i++) {
            if (types[i] instanceof Object[]) {
                ret.append(toString((Object[]) types[i]));
            } else {
                if (i > 0) {
                    ret.append(delim);
                }
                ret.append(types[i]);
            }
        }
        return ret.toString();
    }

    /**
     * Each element is cast to String, so any other type throws ClassCastException.
     */
    public static String[] toStringArray(List invalid) {
        int size = invalid.size();
        String ret[] = new String[size];
        for (int i = 0; i < size; i++) {
            ret[i] = (String) invalid.get(i);
        }
        return ret;
    }

    /**
     * Returns the varargs array itself.
     */
    public static String[] toStringArray(String... strings) {
        return strings;
    }

}
