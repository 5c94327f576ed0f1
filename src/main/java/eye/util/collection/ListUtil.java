/*
 * Static helpers over raw and generic java.util lists: building lists from fixed arguments,
 * iterators and maps, flattening nested collections and arrays, adds that skip duplicates,
 * reordering and replacing, and rendering lists as text. The fixed-arity create and flatten
 * overloads each call the next smaller one and append their last argument. Duplicate and
 * membership checks use equals through contains and indexOf, except removeSame and thus
 * insertElement, which compare by identity. Many methods change the list they receive in place
 * rather than returning a copy.
 */
package eye.util.collection;

import eye.util.Namable;
import eye.util.ObjectUtil;
import eye.util.PrettyPrintable;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.UtilException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ListUtil {
    /**
     * A plain mutable ArrayList shared by every caller.
     */
    public static final ArrayList EMPTY_LIST = new ArrayList();

    /**
     * Adds all objects in the Iterator to the list.
     */
    public static void addAll(List parent, Iterator iter) {
	// A null iterator adds nothing.
	if (iter != null) {
	    while (iter.hasNext()) {
		parent.add(iter.next());
	    }
	}
    }

    /**
     * items must not be null; toList in ArrayUtil checks before calling.
     */
    public static void addAll(List parent, Object[] items) {
	for (Object item : items) {
	    parent.add(item);
	}
    }

    /**
     * Returns a List that contains the contents of the original List plus the
     * object that was added at the end.
     * 
     * @param list
     *            the initial List. If null, a new list will be created.
     * @param obj
     *            the object to add to the list.
     */
    public static List addTo(List list, Object obj) {
	// A null list is replaced by a new one, so callers must use the returned list.
	if (list == null) {
	    list = create(obj);
	} else {
	    list.add(obj);
	}
	return list;
    }

    /**
     * lists needs at least three entries; element i of each source list goes to the target list at
     * the same position.
     */
    public static void addToEachList(List[] lists, List elem1, List elem2,
	    List elem3, int i) {
	lists[0].add(elem1.get(i));
	lists[1].add(elem2.get(i));
	lists[2].add(elem3.get(i));

    }

    public static void addToEachList(List[] lists, Object elem1, Object elem2,
	    Object elem3) {
	lists[0].add(elem1);
	lists[1].add(elem2);
	lists[2].add(elem3);
    }

    /**
     * Adds each element of list not already in set, in list order; set grows as it goes, so
     * repeats inside list are also added once.
     */
    public static void addUnion(List set, List list) {
	for (int i = 0; i < list.size(); i++) {
	    Object element = list.get(i);
	    if (!set.contains(element)) {
		set.add(element);
	    }
	}
    }

    /**
     * A List value is merged element by element rather than added as one element.
     */
    public static void addUnion(List set, Object value) {
	if (value instanceof List) {
	    addUnion(set, (List) value);
	} else if (!set.contains(value)) {
	    set.add(value);
	}
    }

    public static <T> ArrayList<T> addUnique(ArrayList<T> toRet, T item) {
	if (toRet == null) {
	    toRet = new ArrayList<T>();
	}
	if (!toRet.contains(item)) {
	    toRet.add(item);
	}
	return toRet;
    }

    /**
     * Pattern.matches requires the whole string to match, and every element is cast to String.
     */
    public static boolean anyMatch(List regexen, String str) {
	for (String regex : (List<String>) regexen) {
	    if (Pattern.matches(regex, str)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * it's an error for there to be non unique values in a set/list. can throw a
     * runtime exception if a duplicate is found.
     */
    public static boolean assertNoDuplicates(String label, List set) {
	if (set == null) {
	    return true; // clearly no duplicates in a missing set!
	}
	// Compares every ordered pair i != j with equals, so the method either returns true or throws
	// on the first duplicate found; a null element throws NullPointerException.
	for (int i = 0; i < set.size(); i++) {
	    for (int j = 0; j < set.size(); j++) {
		if (i != j && set.get(i).equals(set.get(j))) {
		    throw new RuntimeException(set + " has a duplicate "
			    + set.get(i) + " of owner " + label);
		}
	    }
	}
	return true;
    }

    public static boolean assertNoNulls(List labels) {
	for (int i = 0; i < labels.size(); i++) {
	    if (labels.get(i) == null) {
		throw new UtilException(" at pos " + i + " " + labels
			+ " has a null field");
	    }
	}
	return true;
    }

    /**
     * Splits on single spaces, so two spaces in a row yield an empty string; the cast holds
     * because ArrayUtil.toList(Object[]) builds an ArrayList.
     */
    public static ArrayList<String> asStringList(String c) {
	return (ArrayList<String>) ArrayUtil.toList(c.split(" "));
    }

    /**
     * Every input list must be non-empty. Rows start as one-element lists from the first input;
     * for each later input, every existing row is copied once per value after the first, and then
     * the row itself takes the first value. Example: [[1,2],[a,b]] gives
     * [[1,a],[2,a],[1,b],[2,b]].
     */
    public static List cartesianProduct(List inputMatrix) {
	List toRet = new ArrayList();
	/** every input must be a list */
	List a = (List) inputMatrix.get(0);
	for (int i = 0; i < a.size(); i++) {
	    toRet.add(ListUtil.create(a.get(i)));
	}
	for (int i = 1; i < inputMatrix.size(); i++) {
	    List ls = (List) inputMatrix.get(i);
	    // The row count is read before appending, so rows added in this pass are not extended
	    // again.
	    int size = toRet.size();
	    for (int j = 0; j < size; j++) {
		List atJ = (List) toRet.get(j);
		for (int k = 1; k < ls.size(); k++) {
		    Object value = ls.get(k);
		    List next = new ArrayList(atJ);
		    next.add(value);
		    toRet.add(next);
		}
		// The row is extended only after its copies are made, so they do not carry ls.get(0).
		atJ.add(ls.get(0));
	    }
	}
	return toRet;
    }

    /**
     * Index 0 holds the map's keys and index 1 its values.
     */
    public static List[] convertToListArray(Map inputMap) {

	List list1 = new ArrayList();
	List list2 = new ArrayList();

	list1.addAll(inputMap.keySet());
	list2.addAll(inputMap.values());

	List[] ret = new List[2];
	ret[0] = list1;
	ret[1] = list2;

	return ret;
    }

    /**
     * Shallow copy: the new list holds the same element objects.
     */
    public static <Z> List<Z> copy(List<Z> list) {
	List<Z> toRet = new ArrayList<Z>();
	toRet.addAll(list);
	return toRet;
    }

    public static List create() {
	return new ArrayList();
    }

    public static List create(Iterator besides2) {
	List ret = ListUtil.create();
	while (besides2 != null && besides2.hasNext()) {
	    ret.add(besides2.next());
	}
	return ret;
    }

    /**
     * Adds a even when it is null.
     */
    public static List create(Object a) {
	List ret = create();
	ret.add(a);
	return ret;
    }

    /** always creates a new list **/
    public static List create(Object a, Object b) {
	List ret = ListUtil.create(a);
	ret.add(b);
	return ret;
    }

    /**
     * The overloads from four to eleven arguments each build on the one below, always returning a
     * new ArrayList with the arguments in order.
     */
    public static List create(Object a, Object b, Object c, Object d) {
	List ret = create(a, b, c);
	ret.add(d);
	return ret;
    }

    public static List create(Object a, Object b, Object c, Object d, Object e) {
	List ret = create(a, b, c, d);
	ret.add(e);
	return ret;
    }

    public static List create(Object a, Object b, Object c, Object d,
	    Object e, Object f) {
	List ret = create(a, b, c, d, e);
	ret.add(f);
	return ret;
    }

    public static List create(Object a, Object b, Object c, Object d,
	    Object e, Object f, Object g) {
	List ret = create(a, b, c, d, e, f);
	ret.add(g);
	return ret;
    }

    public static List create(Object a, Object b, Object c, Object d,
	    Object e, Object f, Object g, Object h) {
	List ret = create(a, b, c, d, e, f, g);
	ret.add(h);
	return ret;
    }

    public static List create(Object a, Object b, Object c, Object d,
	    Object e, Object f, Object g, Object h, Object i) {
	List ret = create(a, b, c, d, e, f, g, h);
	ret.add(i);
	return ret;
    }

    public static List create(Object a, Object b, Object c, Object d,
	    Object e, Object f, Object g, Object h, Object i, Object j) {
	List ret = create(a, b, c, d, e, f, g, h, i);
	ret.add(j);
	return ret;
    }

    public static List create(Object a, Object b, Object c, Object d,
	    Object e, Object f, Object g, Object h, Object i, Object j, Object k) {
	List ret = create(a, b, c, d, e, f, g, h, i, j);
	ret.add(k);
	return ret;
    }

    public static <T> List<T> create(T a, T b, T c) {
	List<T> ret = create(a, b);
	ret.add(c);
	return ret;
    }

    /** always a new list **/
    public static <T> List<T> createArray(T... args) {
	// An explicit null array gives an empty list.
	List<T> ret = new ArrayList<T>();
	if (args == null) {
	    return ret;
	}
	for (T t : args) {
	    ret.add(t);
	}
	return ret;
    }

    /**
     * Each slot gets its own ArrayList; a negative size throws NegativeArraySizeException.
     */
    public static List[] createListArray(int size) {
	ArrayList[] lists = new ArrayList[size];
	for (int i = 0; i < size; i++) {
	    lists[i] = new ArrayList();
	}
	return lists;
    }

    /**
     * Skips nulls and equal repeats, keeping first occurrences in order.
     */
    public static <T> List<T> createNonNullAndUnique(T... args) {
	List<T> toRet = new ArrayList<T>();
	for (T a : args) {
	    if (a != null && !toRet.contains(a)) {
		toRet.add(a);
	    }
	}
	return toRet;
    }

    public static void dedup(List list) {
	if (list == null) {
	    return;
	}
	// Walks i down from the end and removes element i if it equals any earlier one, keeping first
	// occurrences; removing at i shifts nothing below it. Example: [a,b,a,b] becomes [a,b].
	for (int i = list.size() - 1; i > 0; i--) {
	    for (int j = i - 1; j >= 0; j--) {
		assert i != j;
		if (list.get(i).equals(list.get(j))) {
		    list.remove(i);
		    break;
		}
	    }
	}
    }

    public static List[] divide(List unflattened, int pairs) {
	// Integer division drops a trailing partial group when assertions are off; 6 elements with
	// pairs 2 give three lists of two, and pairs 0 throws ArithmeticException.
	assert unflattened.size() % pairs == 0;
	int x = unflattened.size() / pairs;
	List[] ret = new List[x];
	for (int i = 0; i < ret.length; i++) {
	    ret[i] = new ArrayList();
	    for (int j = 0; j < pairs; j++) {
		ret[i].add(unflattened.get(i * pairs + j));
	    }
	}
	return ret;
    }

    public static void ensureContains(List targetClasses, Object readFrom) {
	// Null is never added; presence is tested with equals.
	if (readFrom != null && targetClasses.indexOf(readFrom) == -1) {
	    targetClasses.add(readFrom);
	}
    }

    /**
     * Throws on the first element whose class does not conform; a null element throws
     * NullPointerException.
     */
    public static void ensureType(List interfaces, Class clazz) {
	for (Object _interface : interfaces) {
	    // Checks that each element's runtime class can be assigned to clazz.
	    if (!clazz.isAssignableFrom(_interface.getClass())) {
		throw new RuntimeException(_interface
			+ " does not conform to " + clazz);
	    }
	}
    }

    public static List evenElements(List toRet) {
	ArrayList ret = new ArrayList();
	// Takes indexes 1, 3, 5 and so on, the even positions when counting from one.
	for (int i = 1; i < toRet.size(); i += 2) {
	    ret.add(toRet.get(i));
	}
	return ret;
    }

    /**
     * A null pattern throws UserException, while an empty pattern or "all" in any case returns the
     * input list itself. Otherwise a new list holds the entries whose label matches: as a
     * whole-label regex, as any of the " OR "-separated parts passed to StringUtil.containsAny, or
     * as a case-insensitive substring.
     */
    public static <T extends Namable> List<T> filter(List<? extends T> list,
	    boolean isRegex, String pat) {
	if (pat == null) {
	    throw new UserException("Must specify a filter", true);
	}
	if (StringUtil.isEmpty(pat)) {
	    return (List<T>) list;
	}
	if ("all".equalsIgnoreCase(pat)) {
	    return (List<T>) list;
	}
	ArrayList<T> superset = new ArrayList();
	Pattern pattern = null;
	String ors[] = null;
	if (isRegex) {
	    pattern = Pattern.compile(pat);
	} else {
	    if (pat.contains(" OR ")) {
		ors = pat.split(" OR ");
	    }
	}
	for (T entry : list) {
	    boolean match;
	    if (isRegex) {
		match = pattern.matcher(entry.getLabel()).matches();
	    } else {
		if (ors != null) {
		    match = StringUtil.containsAny(entry.getLabel(), ors);
		} else {
		    match = StringUtils.containsIgnoreCase(entry.getLabel(), pat);
		}
	    }
	    if (match) {
		superset.add(entry);
	    }
	}
	return superset;
    }

    /**
     * Arguments are flattened in order into one new list.
     */
    public static List flatten(Object a, Object b) {
	ArrayList ret = new ArrayList();
	flattenedAux(ret, a);
	flattenedAux(ret, b);
	return ret;
    }

    public static List flatten(Object a, Object b, Object c) {
	ArrayList ret = new ArrayList();
	flattenedAux(ret, a);
	flattenedAux(ret, b);
	flattenedAux(ret, c);
	return ret;
    }

    public static List flatten(Object a, Object b, Object c, Object d) {
	List ret = flatten(a, b, c);
	flattenedAux(ret, d);
	return ret;
    }

    public static List flatten(Object a, Object b, Object c, Object d, Object e) {
	List ret = flatten(a, b, c, d);
	flattenedAux(ret, e);
	return ret;
    }

    public static List flatten(Object a, Object b, Object c, Object d,
	    Object e, Object f) {
	List ret = flatten(a, b, c, d, e);
	flattenedAux(ret, f);
	return ret;
    }

    public static List flatten(Object a, Object b, Object c, Object d,
	    Object e, Object f, Object g) {
	List ret = flatten(a, b, c, d, e, f);
	flattenedAux(ret, g);
	return ret;
    }

    public static List flatten(Object a, Object b, Object c, Object d,
	    Object e, Object f, Object g, Object h) {
	List ret = flatten(a, b, c, d, e, f, g);
	flattenedAux(ret, h);
	return ret;
    }

    public static void flattenedAux(List ret, Collection interfaces) {
	for (Object objects : interfaces) {
	    flattenedAux(ret, objects);
	}
    }

    /**
     * Recurses into collections and Object arrays to any depth and adds anything else, including
     * null or a primitive array, as one element; flatten(1, [2,[3]]) gives [1,2,3].
     */
    public static void flattenedAux(List ret, Object objects) {
	if (objects instanceof Collection) {
	    flattenedAux(ret, (Collection) objects);
	} else if (objects instanceof Object[]) {
	    flattenedAux(ret, (Object[]) objects);
	} else {
	    ret.add(objects);
	}
    }

    public static void flattenedAux(List ret, Object[] interfaces) {
	for (Object objects : interfaces) {
	    flattenedAux(ret, objects);
	}
    }

    public static boolean hasContent(List<?> ret) {
	return (ret != null && ret.size() > 0);
    }

    public static void insertElement(List currentWords, Object keyword,
	    int index) {
	// removeSame matches by identity and removes the last occurrence; if it sat before index,
	// later elements shifted left, so index drops by one and is then capped at the size. Example:
	// [a,b,c,d], keyword b, index 3 gives [a,c,b,d].
	int i = ListUtil.removeSame(currentWords, keyword);
	if (i != -1) {
	    if (i < index) {
		// must re-adjust
		index--;
	    }
	    index = Math.min(currentWords.size(), index);
	}
	currentWords.add(index, keyword);
	assert currentWords.indexOf(keyword) == index;
    }

    /**
     * Compares in order with equals; a null in list1 throws NullPointerException.
     */
    public static boolean isContentEqual(List list1, List list2) {
	if (list1.size() != list2.size()) {
	    return false;
	}
	for (int i = 0; i < list1.size(); i++) {
	    if (!list1.get(i).equals(list2.get(i))) {
		return false;
	    }
	}
	return true;
    }

    public static boolean isEmpty(List prev) {
	return prev == null || prev.size() == 0;
    }

    /**
     * Writes groups of count items joined by intraPhrase, groups separated by interPhrase, between
     * the two enclosing strings; [a,b,c,d] with count 2, ":", ", ", "(", ")" gives "(a:b, c:d)".
     * The size must be a multiple of count or iter.next throws NoSuchElementException; a null list
     * writes nothing.
     */
    public static void joinPhrases(StringBuffer sb, List list, int count,
	    String intraPhrase, String interPhrase, String encloseType1,
	    String encloseType2) {
	if (list == null) {
	    return;
	}
	sb.append(encloseType1);

	for (Iterator iter = list.iterator(); iter.hasNext();) {
	    for (int i = count; i > 0; i--) {
		sb.append(iter.next().toString());
		if (i > 1) {
		    sb.append(intraPhrase);
		}
	    }
	    if (iter.hasNext()) {
		sb.append(interPhrase);
	    }
	}

	sb.append(encloseType2);
    }

    public static List oddElements(List toRet) {
	ArrayList ret = new ArrayList();
	// Takes indexes 0, 2, 4 and so on.
	for (int i = 0; i < toRet.size(); i += 2) {
	    ret.add(toRet.get(i));
	}
	return ret;
    }

    /**
     * Returns a new list with the first occurrence of each value by equals, in original order.
     */
    public static <Z> List<Z> removeDuplicates(List<Z> list) {
	List<Z> newList = new ArrayList<Z>();
	for (int i = 0, size = list.size(); i < size; i++) {
	    for (Z z : list) {
		if (newList.indexOf(z) == -1) {
		    newList.add(z);
		}
	    }
	}
	return newList;
    }

    /**
     * Scans from the end comparing with ==, removes the first match found and returns its index,
     * or -1.
     */
    public static int removeSame(List currentWords, Object keyword) {
	for (int i = currentWords.size() - 1; i >= 0; i--) {
	    if (keyword == currentWords.get(i)) {
		currentWords.remove(i);
		return i;
	    }
	}
	return -1;
    }

    /**
     * Replaces only the first element equal to toReplace and throws if none exists.
     */
    public static void replace(List list, Object toReplace, Object vertex) {
	int pos = list.indexOf(toReplace);
	if (pos == -1) {
	    throw new RuntimeException(toReplace + " must exist in list to be replaced");
	}
	list.set(pos, vertex);
    }

    /**
     * Every position where ObjectUtil.equals reports a match gets newObj.
     */
    public static void replaceAll(List next, Object replace, Object newObj) {
	for (int i = 0; i < next.size(); i++) {
	    if (ObjectUtil.equals(replace, next.get(i))) {
		next.set(i, newObj);
	    }
	}
    }

    public static List reverse(List words) {
	ArrayList ret = new ArrayList();
	for (int i = words.size() - 1; i >= 0; i--) {
	    ret.add(words.get(i));
	}
	return ret;
    }

    /**
     * Unboxing a null element throws NullPointerException.
     */
    public static double[] toDoubleArray(List<Double> list) {
	double[] ret = new double[list.size()];
	for (int i = 0; i < list.size(); i++) {
	    ret[i] = list.get(i);
	}
	return ret;
    }

    public static int[] toIntArray(ArrayList<Integer> list) {
	int ret[] = new int[list.size()];
	for (int i = 0; i < list.size(); i++) {
	    ret[i] = list.get(i);
	}
	return ret;
    }

    public static String toPrettyString(List<? extends PrettyPrintable> list) {
	StringBuilder sb = new StringBuilder();
	sb.append("[");
	// Each element writes itself into the shared builder, using "\n\t" as its spacing.
	for (PrettyPrintable pp : list) {
	    pp.toPrettyString("\n\t", sb);
	}
	sb.append("\n]");
	return sb.toString();
    }

    /**
     * Appends to the caller's builder and returns all of its content, including text that was
     * there before.
     */
    public static String toPrettyString(List<? extends PrettyPrintable> list,
	    String space, StringBuilder sb) {
	sb.append("[");
	for (PrettyPrintable pp : list) {
	    pp.toPrettyString(space, sb);
	}
	sb.append("\n]");
	return sb.toString();
    }

    public static String toString(List items, String comma) {
	StringBuffer sb = new StringBuffer();
	toString(items, comma, sb);
	return sb.toString();
    }

    /**
     * Separator goes only between items; a null item throws NullPointerException at toString.
     */
    public static void toString(List items, String comma, StringBuffer sb) {
	for (int i = 0; i < items.size(); i++) {
	    if (i != 0) {
		sb.append(comma);
	    }
	    sb.append(items.get(i).toString());
	}
    }

    /**
     * Drains the iterator into a list before joining.
     */
    public static String toString(String comma, Iterator besides2) {
	return toString(create(besides2), comma);
    }

    public static String[] toStringArray(List args) {
	String[] ret = new String[args.size()];
	for (int i = 0; i < args.size(); i++) {
	    ret[i] = args.get(i).toString();
	}
	return ret;
    }

    /**
     * Each row starts on a new line with a tab and its items are tab-separated; every row must be
     * a List.
     */
    public static String toStringGrid(List matrix) {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < matrix.size(); i++) {
	    sb.append("\n\t");
	    toString((List) matrix.get(i), "\t", sb);
	}
	return sb.toString();
    }

}
