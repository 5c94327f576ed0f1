/*
 * Draws a sequence term as the operator's leading separator followed by its children, with the
 * operator's middle separator between each pair. There is no closing separator.
 */
package eye.swing.term;

import eye.swing.term.widget.TermView;
import eye.swing.widget.DecorativeLabel;
import eye.vodel.term.SeqOp;
import eye.vodel.term.TermVodel;

public class SeqOpJ extends AbstractSeqOpJ {

    @Override
    public void addHChildren(TermView panel) {
        TermVodel vodel = panel.vodel;
        // The operator must be a SeqOp, because both separators are read from it.
        SeqOp op = (SeqOp) vodel.op;
        addOperator(vodel, op.leadingSep, panel);
        // With children x and y and a middle separator of "and", the output is the leading
        // separator, x, "and", y.
        boolean first = true;
        for (TermVodel child : vodel.iter()) {
            if (first) {
                first = false;
                
            }
            else {
                DecorativeLabel decor = new DecorativeLabel(op.middleSep);
                panel.add(decor);
            }

            renderChild(child, panel);
        }
        panel.checkStructure();
    }



}
