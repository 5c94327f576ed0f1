/*
 * Holds a nullable Double whose text is parsed with Double.valueOf, turns NaN into null on every
 * set, and steps by 1 unless a step is given.
 */
package eye.vodel.common;

import eye.util.StringUtil;
import eye.util.UserException;
import eye.vodel.term.UserParseException;

public class DoubleVodel extends NumberVodel<Double> {

	public DoubleVodel() {
	}

	public DoubleVodel(String name, String label) {
		setName(name);
		setLabel(label);
	}

	public DoubleVodel(String name, String label, double defaultValue) {
		setName(name);
		setLabel(label);
		setValue(defaultValue, false);
	}

	/**
	 * Sets the step to 1 on first use when none was given.
	 */
	@Override
	public Double getStep() {
		if (step == null)
			step = new Double(1);
		return step;
	}

	@Override
	public Double parse(String data) {
		try {
			if (StringUtil.isEmpty(data))
				return null;
			return Double.valueOf(data);
		} catch (Exception e) {
			// UserException is passed on unchanged; any other failure becomes a UserParseException
			// naming the input.
			if (e instanceof UserException) // allow user exceptions to pass through
				throw (UserException) e;
			throw new UserParseException(data + " cannot be parsed as a number");
		}
	}

	@Override
	public void setValue(Double value, boolean fire) {
		assert value == null || value instanceof Double;
		// Double.valueOf accepts "NaN", so populating with that text leaves the value null.
		if (value != null && Double.isNaN(value)) // ignore NaN
			value = null;
		super.setValue(value, fire);
	}

}
