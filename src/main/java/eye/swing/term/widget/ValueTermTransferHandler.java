/*
 * Decides which drags may drop onto a value slot and imports them through the shared
 * TermTransferHandler logic.
 */
package eye.swing.term.widget;

import eye.util.logging.Log;
import eye.vodel.common.screen.controltree.ControlTreeVodel;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

import javax.swing.JComponent;

public class ValueTermTransferHandler extends TermTransferHandler {

	public ValueTermTransferHandler(JComponent comp, TermVodel vodel) {
		super(comp, vodel);
	}

	@Override
	public boolean canImport(final TransferSupport support) {
		final ValueTermVodel termTarget = (ValueTermVodel) vodel;
		// Any drag from the control tree is accepted without checking its contents.
		if (support.isDataFlavorSupported(ControlTreeVodel.flavor)) {
			if (Log.isFine("drag")) {
				Log.fine(termTarget + " can import from control tree", "drag");
			}

			return true;

		}
		if (support.isDataFlavorSupported(termFlavor)) {
			TermVodel source = getTerm(support);

			// Value terms can only be swapped when both use the same coded formatter. The test
			// compares references, so two separate formatters with equal content still reject the
			// drop.
			if (source instanceof ValueTermVodel) {
				if (((ValueTermVodel)source).codedFormatter != termTarget.codedFormatter) {
					return false;
				}
			}

			// Any other term source is accepted only if the target's operator accepts it, and
			// flavours other than the two above are refused.
			boolean canImport = termTarget.op.accepts(source);

			if (Log.isFine("drag")) {
				Log.fine(termTarget + " can import  " + source + ":"
						+ canImport, "drag");
			}
			return canImport;
		} else {
			return false;
		}

	}

	@Override
	public boolean importData(TransferSupport support) {
		return doImport(support);
	}

}
