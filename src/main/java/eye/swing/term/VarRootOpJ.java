/*
 * Draws a variable root with only child 0 and no top color, and shows it in a transient dock on
 * the north side, titled from its label.
 */
package eye.swing.term;

import eye.service.AuthService;
import eye.swing.EyeDock;
import eye.swing.S;
import eye.swing.ViewEditor;
import eye.swing.term.widget.TermView;
import eye.vodel.term.RootTermVodel;

import javax.swing.JComponent;

public class VarRootOpJ extends AbstractRootOpJ {

    @Override
    public void addChildren(TermView panel) {
        RootTermVodel vodel = (RootTermVodel) panel.vodel;

        panel.topColor = null;
        renderChild(vodel.getChild(0), panel);
        panel.checkStructure();
        super.addChildren(panel);
        assert vodel.getWidget() == panel;
    }

    /**
     * Variable roots get no editor.
     */
    protected ViewEditor createEditor(RootTermVodel vodel) {
        return null;
    }


    @Override
    protected EyeDock createFrame(RootTermVodel vodel, JComponent comp) {
        // Roots whose label starts with "assert-" return null instead of a dock; other callers
        // must handle that null.
        assert vodel.getLabel() != null;
        // "assert-" roots are only shown to admins
        if (vodel.getLabel().startsWith("assert-") && !AuthService.isAdminUser()) {
            return null;
        }

        EyeDock dock = S.docker.north(vodel.getLabel(), null, comp);
        // Underscores in the label become spaces in the title, so "max_drawdown" shows as "max
        // drawdown".
        dock.setTabTitle(vodel.getLabel().replace("_", " "));
        dock.setTransient(true);
        return dock;
    }
}
