/*
 * Draws a term that wraps exactly one child by rendering only that child into the panel.
 */
package eye.swing.term;

import eye.swing.term.widget.TermView;
import eye.vodel.term.TermVodel;

public class SingleOpJ extends OpRenderer {
    @Override
    public void addChildren(TermView panel) {
        TermVodel vodel = panel.vodel;
        // With assertions off, a term with more children still shows only child 0.
        assert vodel.getChildCount() == 1 : "simple ops should have only one child, not " + vodel.getChildCount() +  vodel.toPrettyString();
        renderChild(vodel.getChild(0), panel);
        panel.checkStructure();
    }
}
