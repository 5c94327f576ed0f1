/*
 * Draws a value term as a single value button, stored on the panel as its value widget.
 */
package eye.swing.term;

import eye.swing.term.widget.TermView;
import eye.swing.term.widget.ValueTermButton;
import eye.vodel.term.ValueTermVodel;

public class ValueOpJ extends OpRenderer {
    @Override
    public void addChildren(TermView panel) {
        ValueTermVodel vodel = (ValueTermVodel) panel.vodel;
        ValueTermButton btn = new ValueTermButton(vodel);
        panel.value = btn;
        // Marked last on line when the value is not local, or when it is the parent's last child.
        boolean lastOnLine = !vodel.isLocal() || vodel.isLastChild();
        panel.add(btn, lastOnLine);
        panel.checkStructure();
    }
}
