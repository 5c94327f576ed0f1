// Stands in for JIDE Grids' AbstractFilter (commercial, not served): decides which values a filterable
// model hides.
package com.jidesoft.filter;

public abstract class AbstractFilter {

	/** True when the value is to be hidden. */
	public abstract boolean isValueFiltered(Object value);
}
