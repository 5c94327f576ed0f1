/*
 * ArrayList whose name serves as both name and label. parseList turns a delimited string into a
 * list of known items taken from a NamedMap.
 */
package eye.util;

import java.util.ArrayList;

/** a named list of items, can be anything */
@SuppressWarnings("serial")
public class NamedList<V extends Object> extends ArrayList<V> implements Namable {
	private String name;

	
	public NamedList(V... array) {
		if (array != null) {
			this.ensureCapacity(array.length);
			for (V a : array)
				add(a);
		}
	}

	
	/** indicate, can be comma delimited */
	public static <N extends Namable> NamedList<N> parseList(String string, NamedMap<N> namedMap,
			boolean required) {
		// do they just indicate the name?
		Namable namableNamed = namedMap.getAnyMatch(string);
		// The whole string is first tried as a single name before any splitting.
		if (namableNamed != null)
			return new NamedList(namableNamed);

		string = string.trim();
		// Splits on tab, newline, comma, colon, hash or semicolon, and drops duplicates while
		// keeping first-seen order, so "a,b;a" gives [a, b]. An unknown clause throws when
		// required is true; otherwise the whole parse returns null.
		String delim = "[\\t\\n,:#;]";
		NamedList parsed = new NamedList();
		for (String clause : string.split(delim)) {
			if (StringUtil.isEmpty(clause))
				continue;
			Namable named = namedMap.getAnyMatch(clause);
			if (named == null) {
				if (required)
					throw new UserException("'" + clause + "' must be a known item.", true);
				return null;
			}
			if (parsed.contains(named) == false)
				parsed.add(named);
		}
		return parsed;
	}

	
	@Override
	
	public String getLabel() {
		return name;
	}

	
	@Override
	public String getName() {
		return name;
	}

	public boolean isNamed(String name2) {
		// The name must be set first, because the comparison is called on it.
		return name.equals(name2);
	}

	public void setName(String string) {
		this.name = string;
	}
}
