/*
 * Lays out a classify operator horizontally: its op button and separator, then its children
 * separated by commas, then a structure check.
 */
package eye.swing.term;

import eye.swing.term.widget.TermView;
import eye.swing.widget.DecorativeLabel;
import eye.vodel.term.ClassifyOp;
import eye.vodel.term.TermVodel;

public class ClassifyOpJ extends AbstractSeqOpJ {

	@Override
	public void addHChildren(TermView view) {
		TermVodel vodel = view.vodel;
		addOperator(vodel, ((ClassifyOp) vodel.op).getSep(), view);
		boolean first = true;
		for (TermVodel child : vodel.iter()) {

			// A comma goes before every child except the first.
			if (first) {
				first = false;
			} else {
				DecorativeLabel op = new DecorativeLabel(",");
				view.add(op);
			}
			renderChild(child, view);
		}

		view.checkStructure();

	}
}
