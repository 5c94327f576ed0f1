/*
 * Lays out an infix operator horizontally with an operator button between each pair of children,
 * so n children give n-1 buttons; at least two children are asserted.
 */
package eye.swing.term;

import eye.swing.term.widget.OpButton;
import eye.swing.term.widget.TermView;
import eye.vodel.term.InfixOp;
import eye.vodel.term.TermVodel;

public class InfixOpJ extends AbstractSeqOpJ {

	@Override
	public void addHChildren(TermView view) {
		assert view.vodel.op instanceof InfixOp;
		TermVodel vodel = view.vodel;
		assert vodel.getChildCount() >= 2 : "child count should be at least two for "
				+ vodel.toPrettyString() + " type " + vodel.getClass();
		OpButton lastOp = null;
		boolean first = true;
		vodel.checkDead();

		for (TermVodel child : vodel.iter()) {
			child.checkDead();
			if (first) {
				first = false;
			} else {
				// only the first operator button takes focus
				OpButton cur = new OpButton(vodel);
				// The first button becomes the view's op. Later buttons are made non-focusable, so
				// traversal meets one operator button per infix term.
				if (lastOp == null) {
					lastOp = cur;
					view.op = cur;
				} else {
					cur.setFocusable(false);
					lastOp = cur;
				}
				view.add(cur);

			}
			renderChild(child, view);
		}

		view.checkStructure();

	}
}
