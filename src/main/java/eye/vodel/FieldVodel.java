/*
 * Base for single-value form fields. It adds labels, instructions, a required flag, a user-facing
 * handle and default text shown for a null value, plus class-wide switches for read-only labels
 * and empty fields. Values flow through HasValueVodel.setValue, which calls the required check in
 * validate only for user input. Slaves mirror a master field by copying its value on every change
 * without being marked dirty.
 */
package eye.vodel;

import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;

public abstract class FieldVodel<V> extends HasValueVodel<V> {

	/**
	 * These flags are static, so changing one affects every field.
	 */
	private static boolean dropReadOnlyInputLabels = true;
	private static boolean hideEmptyFields = true;

	public static boolean isDropReadOnlyInputLabels() {
		return dropReadOnlyInputLabels;
	}

	public static boolean isHideEmptyFields() {
		return hideEmptyFields;
	}

	public static void setDropReadOnlyInputLabels(boolean dropReadOnlyInputLabels) {
		FieldVodel.dropReadOnlyInputLabels = dropReadOnlyInputLabels;
	}

	public static void setHideEmptyFields(boolean hideEmptyFields) {
		FieldVodel.hideEmptyFields = hideEmptyFields;
		Log.config("Hide empty fields :" + hideEmptyFields, "render");
	}

	/**
	 * Each name is looked up through Env.require and cast, so a name bound to a vodel that is not
	 * a FieldVodel throws ClassCastException.
	 */
	public static void setRequiredFields(String... fieldNames) {
		for (String field : fieldNames) {
			((FieldVodel<?>) Env.require(field)).setRequired(true);
		}
	}

	public static enum LabelPos {
		None, North, West, Section, East
	}

	public LabelPos labelPos = LabelPos.None;

	private String instructions;
	private boolean required;

	// todo merge with label
	private String userHandle;
	private String defaultContent = "";

	/**
	 * The slave copies the master's value now if it has one and again after every change, always
	 * with fromUser false, so the slave skips validation and dirty marking.
	 */
	public void addSlave(final FieldVodel<V> slave) {
		addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
			@Override
			public void onVodelChange(ValueChangeEvent event) {
				slave.setValue(getValue(), false);
			}
		});
		if (getValue() != null) {
			slave.setValue(getValue(), false);
		}
	}

	/**
	 * Capitalizes the first letter of each word before using the text as the label.
	 */
	public void convertToLabel(String value) {
		// Splits on single spaces, e.g. "first name" becomes "First Name"; a null value becomes a
		// null label.
		if (value != null) {
			String[] pieces = value.split(" ");
			StringBuffer b = new StringBuffer();
			for (String s : pieces) {
				b.append(StringUtil.upperCaseFirstLetter(s) + " ");
			}
			value = b.toString().trim();
		}
		super.setLabel(value);
	}

	/**
	 * Reads the raw field; null shows defaultContent, which starts empty.
	 */
	public String formatValue() {
		if (value == null) {
			return defaultContent;
		}
		return value.toString();
	}

	/**
	 * Editing starts from an empty string for null, ignoring defaultContent.
	 */
	public String formatValueForEdit() {
		if (getValue() == null) {
			return "";
		} else {
			return formatValue();
		}
	}

	public String getDefaultContent() {
		return defaultContent;
	}

	public String getInstructions() {
		return instructions;
	}

	/**
	 * Falls back from the explicit handle to the label, then to the name.
	 */
	public String getUserHandle() {
		if (userHandle != null) {
			return userHandle;
		} else if (getLabel() != null) {
			return getLabel();
		}
		return getName();
	}

	public boolean isRequired() {
		return required;
	}

	@Override
	public void populate(String text) {
		// The text is stored unconverted through an unchecked cast, with fromUser false so no
		// validation runs.
		setValue((V) text, false);
	}

	public void setDefaultContent(String defaultContent) {
		this.defaultContent = defaultContent;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setUserHandle(String userHandle) {
		this.userHandle = userHandle;
	}

	@Override
	public void toPrettyString(String indent, StringBuilder b) {
		super.toPrettyString(indent, b);
		b.append(":" + getValue());
	}

	@Override
	protected final void onValueChange() {
	}

	@Override
	protected String validate(V value) {
		// Only a null value fails for a required field; an empty string passes.
		if (value == null && isRequired()) {
			return getLabel() + " must have a value";
		}
		return null;
	}

}
