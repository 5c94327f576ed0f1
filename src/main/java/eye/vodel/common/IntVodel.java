/*
 * Holds a nullable Integer parsed as a whole number, with an optional sentinel that is stored as
 * null.
 */
package eye.vodel.common;

import eye.util.StringUtil;
import eye.vodel.term.UserParseException;

public abstract class IntVodel extends NumberVodel<Integer> {

	/**
	 * With nullValue -1, setValue(-1) stores null.
	 */
	public Integer nullValue; // a value stored as null, e.g. -1=no selection.

	public IntVodel() {
	}

	@Override
	public Integer getMaxValue() {
		return maxValue;
	}

	@Override
	public Integer getMinValue() {
		return minValue;
	}

	@Override
	public Integer getStep() {
		if (step == null)
			step = new Integer(1);
		return step;
	}

	/**
	 * Text with a decimal point, such as "2.5", is not a whole number and raises
	 * UserParseException.
	 */
	@Override
	public Integer parse(String data) {
		if (StringUtil.isEmpty(data))
			return null;
		try {
			return Integer.parseInt(data);
		} catch (NumberFormatException e) {
			throw new UserParseException(data + " cannot be parsed as a whole number");
		}
	}

	@Override
	public void setValue(Integer value, boolean fire) {
		// The sentinel check runs before super.setValue, so the sentinel itself is never stored.
		if(nullValue != null && nullValue.equals(value ))
			value = null;
		
		super.setValue(value, fire);
	}
	
}
