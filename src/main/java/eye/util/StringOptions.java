/*
 * Registers each instance in the caller's map under its option name.
 */
package eye.util;

import java.util.Map;

public class StringOptions {
	String optionName;

	public StringOptions(String optionName, Map optionMap) {
		this.optionName = optionName;
		optionMap.put(this.optionName, this);
	}
}
