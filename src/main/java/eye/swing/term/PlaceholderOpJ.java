/*
 * Draws a term with no real operator yet as an empty operator button of fixed width, followed by
 * any children the term already has.
 */
package eye.swing.term;

import eye.swing.Sizes;
import eye.swing.term.widget.OpButton;
import eye.swing.term.widget.TermView;
import eye.vodel.term.TermVodel;

import java.awt.Dimension;

public class PlaceholderOpJ extends OpRenderer {
    @Override
    public void addChildren(TermView view) {
        OpButton op = new OpButton(view.vodel);
        view.op = op;
        op.setValue(null);
        view.add(op);
        // Only the width is fixed, scaled from 180; the button keeps its own preferred height.
        op.setPreferredSize(new Dimension(Sizes.scale(180), (int)op.getPreferredSize().getHeight()));

        if (view.vodel.getChildCount() > 0) {
            for (TermVodel child : view.vodel.iter()) {
                renderChild(child, view);
            }
        }
        view.checkStructure();
    }
}
