/*
 * Holds a numeric field value with optional min, max and step. Text comes in through populate,
 * which calls the subclass's parse and then setValue. validate compares the value with the bounds
 * as doubles, and formatValue can add a percent sign.
 */
package eye.vodel.common;

import eye.EyeConstants;
import eye.util.NumberUtil;
import eye.vodel.FieldVodel;
import eye.vodel.validation.ValidationConstants;

public abstract class NumberVodel<T extends Number> extends FieldVodel<T> {

	protected T maxValue;

	protected T minValue;

	protected T step;

	public boolean percent;

	@Override
	public String formatValue() {

		// Values above 10 are cut to an int before the sign, so 45.7 shows as "45%". Values up to
		// 10 keep the parent's formatting, so fractions such as 0.5 still show.
		if (!percent || value == null)
			return super.formatValue();
		int i = ((Number) value).intValue();
		if (i > 10)
			return i + "%";
		else
			return super.formatValue() + "%";
	}

	@Override
	public String formatValueForEdit() {
		// Gives the number's raw toString, with no percent sign, so an edit shows the stored
		// number.
		if (value == null)
			return "";
		return ((Number) value).toString();
	}

	public T getMaxValue() {
		return maxValue;
	}

	public T getMinValue() {
		return minValue;
	}

	public abstract T getStep();

	/**
	 * Parse a number, throwing a user exception if we cannot.
	 */
	public abstract T parse(String data);

	/**
	 * Parses the text and sets the value without firing a change.
	 */
	@Override
	public void populate(String data) {
		populate(data, false);
	}

	/**
	 * Parses the input and sets it as our value; fire tells whether a value change is fired.
	 */
	public void populate(String input, boolean fire) {
		setValue(parse(input), fire);
	}

	public void setMaxValue(T maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(T minValue) {
		this.minValue = minValue;
	}
	public void setStep(T step) {
		this.step = step;
	}

	@Override
	protected String validate(T value) {
		// Bounds are checked as doubles, with max before min; the value's own field validation
		// runs only if both bounds pass.
		if (maxValue != null && value.doubleValue() > maxValue.doubleValue())
			return EyeConstants.getMsg(ValidationConstants.NUMBER_BOX_MAX_VALUE, getLabel(),
			        NumberUtil.formatDecimal(value.doubleValue()), NumberUtil.formatDecimal(maxValue.doubleValue()));
		else if (minValue != null && value.doubleValue() < minValue.doubleValue())
			return EyeConstants.getMsg(ValidationConstants.NUMBER_BOX_MIN_VALUE, getLabel(),
			        NumberUtil.formatDecimal(value.doubleValue()), NumberUtil.formatDecimal(minValue.doubleValue()));
		return super.validate(value);
	}
}
