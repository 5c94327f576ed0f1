/*
 * Draws a term from its operator's template. Each template part is the operator itself, a numbered
 * argument or a piece of text. Text is gathered in a buffer and added as one label whenever an
 * operator button or argument comes next, and again at the end. A text part that starts with
 * "days" just after an argument may lose that word, depending on the argument's value.
 */
package eye.swing.term;

import eye.swing.term.widget.OpButton;
import eye.swing.term.widget.TermView;
import eye.swing.widget.DecorativeLabel;
import eye.vodel.term.TemplateOp;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

public class TemplateOpJ extends OpRenderer {

    @Override
    public void addChildren(TermView widget) {

        TermVodel vodel = widget.vodel;
        assert vodel.op instanceof TemplateOp;
        TemplateOp op = (TemplateOp) vodel.op;
        // The argument rendered most recently; reset after the operator button so that text after
        // the button is never trimmed.
        TermVodel value = null;
        StringBuffer sb = new StringBuffer();
        for (Object part : op.template) {
            // Compared by identity: a part is the operator slot only if it is the same operator
            // object.
            if (part == op) {
                addLabel(sb, widget, false);
                OpButton opButton = new OpButton(vodel);
                widget.add(opButton);
                widget.op = opButton;
                value = null;
            }
            else if (part instanceof TemplateOp.Arg) {
                addLabel(sb, widget,false);
                // The argument's index picks the child, so template argument indices must be valid
                // child indices.
                value = vodel.getChild(((TemplateOp.Arg)part).getIndex());
                renderChild(value, widget);
            }
            else if (part instanceof String) {
                // "days" is removed and the rest added with no leading space, so "days later"
                // after a local value becomes "later".
                if (value != null && ((String)part).startsWith("days")) {
                    if (value.isLocal() && value instanceof ValueTermVodel && value.getValue() != null) {
                        sb.append(((String) part).replace("days","").trim());
                        continue;
                    }
                    else if (value.isLocal() && value instanceof ValueTermVodel && ((ValueTermVodel) value).getValue() instanceof TermVodel) {
                        value = (TermVodel) ((ValueTermVodel) value).getValue();
                    }
                    // For a non-local argument whose name ends in "days", the word is also
                    // removed; an empty remainder adds nothing, otherwise it is added with a
                    // leading space.
                    if (!value.isLocal() && value.getName().endsWith("days"))
                        part = ((String) part).replace("days","").trim();

                    if (((String)part).length() > 0) {
                        sb.append(" " + part);
                    }
                    continue;
                }
                sb.append(" " + part);
            }
            else {
                // Any other part type, such as a number, is rejected.
                throw new IllegalStateException("I don't know how to handle" + part);
            }

        }
        // Only this final label takes the term's last-on-line flag; the earlier ones are added
        // with false.
        addLabel(sb, widget, vodel.isLastOnLine());
        widget.checkStructure();
    }

    /**
     * Does nothing on an empty buffer, and it empties the buffer after use so no text is added
     * twice.
     */
    private void addLabel(StringBuffer sb, TermView widget, boolean lastOnLine) {
        if (sb.length() > 0) {
            DecorativeLabel l = new DecorativeLabel(sb.toString());
            widget.add(l, lastOnLine);
            sb.setLength(0);
        }
    }
}
