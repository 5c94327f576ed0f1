/*
 * Draws a buy or sell rule: a heading with the what field's label, the what field itself, the word
 * "after", then the condition in child 0. The result goes into the buy or sell dock of the
 * strategy view, picked by the root's name.
 */
package eye.swing.term;

import eye.swing.EyeDock;
import eye.swing.FieldView;
import eye.swing.S;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.ViewEditor;
import eye.swing.strack.StrackView;
import eye.swing.term.widget.TermView;
import eye.swing.widget.DecorativeLabel;
import eye.vodel.page.Env;
import eye.vodel.term.RootTermVodel;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Renders the what field, then child 0
 */
public class RootOpJ extends AbstractRootOpJ {

    @Override
    public void addChildren(TermView panel) {
        RootTermVodel vodel = (RootTermVodel) panel.vodel;
        SwingRenderingService rs = (SwingRenderingService) Env.getRenderingService();
        // An existing widget for the what field is reused; only when none exists is one rendered,
        // and then its background is made transparent.
        FieldView what = (FieldView) vodel.what.getWidget();
        if (what == null) {
            what = (FieldView) rs.renderVodel(vodel.what);
            what.setOpaque(false);
            what.setBackground(null);
        }
        ((JLabel)what.getDisplay()).setFont(Styles.Fonts.fieldLabel);
        what.setBorder(Styles.whatBorder);
        DecorativeLabel head = new DecorativeLabel(vodel.what.getLabel());
        panel.add(head);
        head.setFont(Styles.Fonts.h3);
        panel.add(what);
        DecorativeLabel after = new DecorativeLabel("after");
        after.setFont(Styles.Fonts.h3);
        panel.add(after);
        renderChild(vodel.getChild(0), panel);
        panel.checkStructure();
        // The panel must already be the root's widget before the shared root step runs.
        assert vodel.getWidget() == panel;
        super.addChildren(panel);
    }


    /**
     * Values in these roots are edited as strings.
     */
    protected ViewEditor createEditor(RootTermVodel vodel) {
        return S.getStringEditor();
    }


    @Override
    protected EyeDock createFrame(RootTermVodel vodel, JComponent comp) {
        // Requires the application root to be a StrackView.
        StrackView root = (StrackView) S.root;
        EyeDock dock;
        // Only the names "buyAfter" and "sellAfter" have a dock; any other name throws instead of
        // returning a frame.
        if (vodel.getName().equals("buyAfter"))
            dock = root.buyDock;
        else if (vodel.getName().equals("sellAfter"))
            dock = root.sellDock;
        else
            throw new IllegalStateException("What is " + vodel);
        dock.setContentPane(comp);
        return dock;
    }

}
