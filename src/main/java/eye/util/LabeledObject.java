/*
 * Adds an optional label and description to a named object. toString prefers the label, then the
 * name, then the simple class name.
 */
package eye.util;

public abstract class LabeledObject extends NamedObject {
	
	private String label;
	protected String description;

	public String getDescription(){
		return description;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setDescription(String d){
		description = d;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public void toPrettyString(String indent, StringBuilder b) {
		// Appends name and label on one line with no newline; an unset label prints as "null".
		b.append(indent).append(getName()).append(" ").append(label);
	}

	
	public String toString() {
		if (getLabel() != null)
			return getLabel();
		if (getName() != null)
			return getName();
		return getClass().getSimpleName();
	}
}
