package eye.swing.common.screen.controltree;

import eye.prop.Prop;
import eye.swing.SwingRenderingService;
import eye.swing.term.widget.TermView;
import eye.vodel.term.TermVodel;

/**
 * Drops on the "hide in results" tree: a shown property or plotted variable leaves the results.
 */
public class CuzHideTransfer extends AbstractCuzTransfer {

	public CuzHideTransfer(CuzTreeView view, CuzView master) {
		super(view, master);
	}

	@Override
	protected boolean canImport(TermVodel term) {
		if (term.getValue() instanceof Prop) {
			return master.vodel.show.contains((Prop) term.getValue());
		}
		return master.vodel.show.contains(term);
	}

	@Override
	protected void doAddProp(Prop prop) {
		master.vodel.removeProp(prop);
	}

	/**
	 * Unplots the variable, which moves it to this tree.
	 */
	@Override
	protected void doAddVar(TermVodel var) {
		if (var.getWidget() instanceof TermView) {
			((TermView) var.getWidget()).setPlot(false);
		} else {
			SwingRenderingService.get().report(var.getLabel() + " cannot be hidden here");
		}
	}
}
