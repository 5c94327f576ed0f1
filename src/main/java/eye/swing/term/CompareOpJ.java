/*
 * Lays out a compare operator horizontally as its op button, then " of ", then its children.
 */
package eye.swing.term;

import eye.swing.term.widget.TermView;
import eye.swing.widget.DecorativeLabel;
import eye.vodel.term.CompareOp;
import eye.vodel.term.TermVodel;

public class CompareOpJ extends AbstractSeqOpJ {

	@Override
	public void addHChildren(TermView view) {
		TermVodel vodel = view.vodel;
		addOperator(vodel, " of ", view);
		CompareOp op = (CompareOp) vodel.op;

		for (int i = 0; i < vodel.getChildCount(); i++) {
			TermVodel child = vodel.getChild(i);

			// A comma separates children, except before the second child when the operator has
			// firstSep. For three children with firstSep set, the output is child, firstSep,
			// child, comma, child.
			if (i != 0) {
				if (op.firstSep != null && i == 1) {
					DecorativeLabel dop = new DecorativeLabel(op.firstSep);
					view.add(dop);
				} else {
					DecorativeLabel dop = new DecorativeLabel(",");
					view.add(dop);
				}
			}
			renderChild(child, view);
		}

	}
}
