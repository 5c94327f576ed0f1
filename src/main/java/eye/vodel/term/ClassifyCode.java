/*
 * A classification entry. The key is its name and is what goes to the server, the full text is
 * kept as the description, and a short text serves as the label.
 */
package eye.vodel.term;

import eye.util.LabeledObject;

/**
 * a classification
 */
public class ClassifyCode extends LabeledObject implements ValueFormatter.CodedValue {

    private boolean hidden;

    private String replaceWith;

    /**
     * Editing works on the full description, not on the shortened label.
     */
    public String getTextToEdit() {
        return getDescription();
    }


    @Override
    public Object getServerValue() {
        return getName();
    }

    /**
     * Setting a replacement code also hides the entry, even when the hidden flag is false.
     */
    public boolean isHidden() {
        return hidden || replaceWith != null;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    protected String getTypeSuffix() {
        return "Coded";
    }

    @Override
    public String toString() {
        return getLabel();
    }

    public String getReplaceWith() {
        return replaceWith;
    }

    public void setReplaceWith(String replaceWith) {
        this.replaceWith = replaceWith;
    }

}
