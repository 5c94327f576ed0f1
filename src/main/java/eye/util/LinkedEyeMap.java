/*
 * String-keyed map that keeps insertion order, with a strict lookup and pretty-printing of values
 * in that order.
 */
package eye.util;

import java.util.LinkedHashMap;
import java.util.Set;

/** A map based on names */
public class LinkedEyeMap<N> extends LinkedHashMap<String,N> implements PrettyPrintable {

	/**
	 * A null value counts as missing. The error suggests keys that contain the requested key,
	 * ignoring case, or else lists all keys. For example, require("yield") over keys "Max_Yield"
	 * and "cost" suggests 'Max_Yield'.
	 */
	public N require(String key) {
		Object value = get(key);
		if (value != null)
			return (N) value;
		else {
			String msg = "There is no value with the name of '" + key + "'\n Did you mean: \n\t'";
			String alternately = new String();
			Set<String> keySet = keySet();
			for (String k : keySet) {
				if (k.toLowerCase().indexOf(key.toLowerCase()) != -1)
					alternately += k + "' ";
			}
			if (alternately.length() < 2)
				alternately = "all keys:" + keySet().toString();
			msg += alternately;
			throw new IllegalStateException(msg);
		}
	}

	@Override
	public void toPrettyString(String indent, StringBuilder b) {
		for(N n:this.values()) {
			if (n instanceof PrettyPrintable) {
				PrettyPrintable pp = (PrettyPrintable) n;
				pp.toPrettyString(indent, b);
				
			} else
				b.append(indent).append(ObjectUtil.format(n));
		}
	}
}
