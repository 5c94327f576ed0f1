/*
 * Pairs patterns with values and match types in three parallel lists that share an index. match
 * builds the key class + "." + property and collects the value of every pattern matching it. A
 * SUBTYPES pattern also contributes when it matches the name of any superclass or interface with
 * the same property. Results are cached per key, and every addRegEx clears the cache.
 */
package eye.util;

import eye.util.collection.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Support for regexes that match on className + '.' + property
 */
public class ClassRegExMapper {
    public static final String EXACT = "exact";
    public static final String SUBTYPES = "subtypes";

    private final List ACCEPTABLE_MATCHTYPES = ListUtil.createArray(new String[]{EXACT, SUBTYPES});

    ArrayList regExs;
    ArrayList values;
    ArrayList matchTypes;
    Pattern nullPattern;
    HashMap cachedItMaps;

    public ClassRegExMapper() {
        regExs = new ArrayList();
        values = new ArrayList();
        matchTypes = new ArrayList();
        // Sentinel stored in the cache to record that a key matched nothing.
        nullPattern = Pattern.compile("null");
        cachedItMaps = new HashMap();
    }

    /**
     * Defaults the match type to SUBTYPES.
     */
    public void addRegEx(Pattern pattern, Object value) {
        regExs.add(pattern);
        values.add(value);
        matchTypes.add(SUBTYPES);
        cachedItMaps.clear();
    }

    public void addRegEx(Pattern pattern, Object value, String matchType) {
        verifyMatchType(matchType);

        regExs.add(pattern);
        values.add(value);
        matchTypes.add(matchType);
        cachedItMaps.clear();
    }

    public String keyToString() {
        String s = "Keys:";
        for (int i = 0; i < regExs.size(); i++) {
            s += " " + ((Pattern) regExs.get(i)).pattern();
        }
        return s;
    }

    public List match(String targetClass, String property) {
        try {
            assert targetClass != null && property != null;
            String key = targetClass + "." + property;
            Object cachedValue = cachedItMaps.get(key);
            if (cachedValue != null) {
                // Compared by identity, so a cached miss returns null at once without reloading
                // the class.
                if (cachedValue == nullPattern) {
                    return null;
                }
                return (List) cachedValue;
            }
            // The class is loaded only on a cache miss; an unknown name is rethrown unchecked.
            Class myClass = Class.forName(targetClass);
            // A HashSet drops duplicate values, so the result order does not follow pattern order.
            Set linkedHashSet = new HashSet();
            for (int i = 0; i < regExs.size(); i++) {
                Pattern pattern = getPattern(i);
                String matchType = (String) matchTypes.get(i);
                assert pattern != null;

                if (pattern.matcher(key).matches()) {
                    if (!linkedHashSet.contains(values.get(i))) {
                        linkedHashSet.add(values.get(i));
                    }
                }
                // E.g. a SUBTYPES pattern "java.lang.Number.value" matches a query for
                // "java.lang.Integer" and "value" through the superclass.
                if (matchType.equals(SUBTYPES) && matchesSupertype(pattern, myClass, property)) {
                    linkedHashSet.add(values.get(i));
                }
            }
            // No match caches the sentinel and returns null, never an empty list.
            if (linkedHashSet.size() == 0) {
                cachedItMaps.put(key, nullPattern);
                return null;
            }
            List result = ListUtil.create();
            result.addAll(linkedHashSet);
            cachedItMaps.put(key, result);
            return result;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Unexpected exception: ", e);
        }
    }

    public void testCaching() {
        // Only the patterns are cleared; values, match types and cached results remain, so keys
        // already cached still return their old lists.
        regExs.clear();
    }

    /**
     * May be overriden
     */
    Pattern getPattern(int i) {
        return (Pattern) regExs.get(i);
    }

    /**
     * Walks the superclass chain and every interface recursively; an interface has no superclass,
     * so only its superinterfaces are searched.
     */
    private boolean matchesSupertype(Pattern pattern, Class c, String property) {
        Class superClass = c.getSuperclass();
        if (superClass != null && (pattern.matcher(superClass.getName() + "." + property).matches()
                || matchesSupertype(pattern, superClass, property))) {
            return true;
        }
        for (Class anInterface : c.getInterfaces()) {
            if (pattern.matcher(anInterface.getName() + "." + property).matches()
                    || matchesSupertype(pattern, anInterface, property)) {
                return true;
            }
        }
        return false;
    }

    private void verifyMatchType(String matchType) {
        // Only EXACT and SUBTYPES are accepted.
        if (!ACCEPTABLE_MATCHTYPES.contains(matchType)) {
            throw new RuntimeException("Unknown matchtype used " + matchType);
        }
    }

}
