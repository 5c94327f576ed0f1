/*
 * Tests strings against lists of regular expressions, wildcard patterns or precompiled patterns,
 * and removes matching elements from lists. Regexes looked up by string in matches() go through a
 * shared map that is held only by a soft reference. The garbage collector may therefore drop the
 * whole cache, and it is rebuilt empty on next use.
 */
package eye.util.regex;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExUtil {

	static SoftReference cache;

	public static String convertWildCardToRegEx(String wildCard) {
		String regex = wildCard;
		//'.' is a wildCard char
		regex = regex.replaceAll("\\.", "\\\\.");
		regex = regex.replace('?', '.');
		regex = regex.replaceAll("\\*", ".*");
		return regex;
	}

	public static Map getCache() {
		// A cleared soft reference returns null, which leads to a fresh empty map; patterns
		// compiled earlier are then recompiled on demand.
		if (cache != null && cache.get() != null) {
			return (Map) cache.get();
		}
		Map map = new HashMap();
		cache = new SoftReference(map);
		return map;
	}

	/**
	 * Compiles each distinct regex once for as long as the cache survives, then reuses the
	 * compiled Pattern.
	 */
	public static Pattern getCachedPattern(String regex) {
		Map map = getCache();
		Pattern pattern = (Pattern) map.get(regex);
		if (pattern == null) {
			pattern = Pattern.compile(regex);
			map.put(regex, pattern);
		}
		return pattern;
	}

	/**
	 * Uses matches(), so a pattern must cover the whole toString() of obj, not just part of it; an
	 * empty list gives false.
	 */
	public static boolean match(Object obj, List patterns) {
		for (int i = 0; i < patterns.size(); i++) {
			Pattern p = (Pattern) patterns.get(i);
			Matcher m = p.matcher(obj.toString());
			if (m.matches()) {
				return true;
			}
		}
		return false;
	}

	public static boolean matches(Iterator regexes, String str) {
		while (regexes.hasNext()) {
			String regex = (String) regexes.next();
			Pattern p = RegExUtil.getCachedPattern(regex);
			Matcher m = p.matcher(str);
			if (m.matches()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike matches(), this method and matchWildCards compile every regex on each call and do not
	 * use the cache.
	 */
	public static boolean matchStrings(Object obj, List regexes) {
		for (int i = 0; i < regexes.size(); i++) {
			String regex = (String) regexes.get(i);
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(obj.toString());
			if (m.matches()) {
				return true;
			}
		}
		return false;
	}

	public static boolean matchWildCards(Object obj, List wildCards) {
		for (int i = 0; i < wildCards.size(); i++) {
			String regex = convertWildCardToRegEx((String) wildCards.get(i));
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(obj.toString());
			if (m.matches()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decrementing i after a removal makes the loop recheck the index the next element has shifted
	 * into; without it, adjacent matches would be skipped.
	 */
	static void filter(List list, List patterns) {
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			if (match(obj, patterns)) {
				list.remove(i);
				i--;
			}
		}
	}

	/**
	 * Same in-place removal with index step-back, but against a single pattern.
	 */
	static void filter(List list, Pattern pattern) {
		for (int i = 0; i < list.size(); i++) {			
			Matcher m = pattern.matcher(list.get(i).toString());
			if (m.matches()) {
				list.remove(i);
				i--;
			}
		}
	}
}
