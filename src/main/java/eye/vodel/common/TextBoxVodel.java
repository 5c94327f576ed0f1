package eye.vodel.common;

import eye.EyeConstants;
import eye.util.ObjectUtil;
import eye.util.StringUtil;
import eye.vodel.validation.ValidationConstants;

/**
 * String field with optional regex format plus min and max length checks; a length of zero
 * disables that check.
 */
public class TextBoxVodel extends StringVodel {

    /**
     * Matches an address anywhere in the text between word boundaries, with a top-level domain of
     * two to four letters.
     */
    public static String EMAIL_REG_EX = "\\b[\\w.%&'*+-]+@[-.\\w]+\\.[A-Za-z]{2,4}\\b";

    private String format;
    private String formatErrorMessage;
    private int maxLength;
    private int minLength;
    private boolean valueUpdatedOnKeyEvent;

    public TextBoxVodel() {}

    public TextBoxVodel(final String name) {
        setName(name);
    }

    public TextBoxVodel(final String name, final String value) {
        setName(name);
        setValue(value,false);
    }

    public String getFormat() {
        return format;
    }

    public String getFormatErrorMessage() {
        return formatErrorMessage;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    /**
     * @return If true, value will be updated on every key-press. If false,
     *          value will be updated when the user leaves the field.
     */
    public boolean isValueUpdatedOnKeyEvent() {
        return valueUpdatedOnKeyEvent;
    }

    /** Only allow values that match the given Regular Expression Pattern.  If a
     * non-empty value does not match the format, validation returns the error message.
     *
     * @param format The regex pattern
     * @param formatErrorMessage The error message to show to the user if their entry does not match the pattern.
     */
    public void setFormat(final String format, final String formatErrorMessage) {
        this.format = format;
        this.formatErrorMessage = formatErrorMessage;
    }

    public void setMaxLength(final int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMinLength(final int minLength) {
        this.minLength = minLength;
    }

    /** Like ObjectVodel we want to track if the value passed is
     * equals the existing value (if so ignore). Here we also
     * support trimming of the value.
     */
    @Override
    public void setValue(String value, final boolean trim) {
        // Equality is checked before trimming, so an untrimmed value that differs from the stored
        // one only by spaces still passes through.
        if (ObjectUtil.equals(value, getValue())) {
            return;
        }

        // Remove header and trailing spaces
        if (trim) {
            if (StringUtil.notEmpty(value))  {
                value = value.trim();
                if (value.length()==0) {
                    value = null;
                }
            } else {
                value = null;
            }
        }

        super.setValue(value, trim);
    }

    public void setValueUpdatedOnKeyEvent(final boolean valueUpdatedOnKeyEvent) {
        // Assert only on an actual change, so re-applying the current setting after rendering does
        // not fail.
        if (this.valueUpdatedOnKeyEvent != valueUpdatedOnKeyEvent) {
            assertNotRendered();
            this.valueUpdatedOnKeyEvent = valueUpdatedOnKeyEvent;
        }
    }

    /**
     * Format is checked first, then max, then min; only the first failure is reported. Empty
     * values skip these checks and go straight to the parent.
     */
    @Override
    protected String validate(final String value) {
        // If we have something to validate
        if (StringUtil.notEmpty(value)) {
            // Validate format
            if (StringUtil.notEmpty(format)) {
                // String.matches needs the whole value to match, so a format like "[0-9]+" rejects
                // "12a".
                if (!value.matches(format)) {
                    return formatErrorMessage;
                }
            }

            // Validate min and max lengths
            if (maxLength>0 && value.length()>maxLength) {
                return EyeConstants.getMsg(
                    ValidationConstants.INPUT_BOX_MAX_CHARS,
                    getLabel(),
                    String.valueOf(maxLength));
            }
            if (minLength>0 && value.length()<minLength) {
                return EyeConstants.getMsg(
                    ValidationConstants.INPUT_BOX_MIN_CHARS,
                    getLabel(),
                    String.valueOf(minLength));
            }
        }

        // Handle standard signals
        return super.validate(value);
    }
}
