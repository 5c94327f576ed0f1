package eye.swing.common.screen.controltree;

import eye.page.stock.CuzVodel;
import eye.prop.Prop;
import eye.vodel.term.TermVodel;

/**
 * Drops on the "show in results" tree: the property or variable is shown in the results.
 */
public class CuzShowTransfer extends AbstractCuzTransfer {

	public CuzShowTransfer(CuzTreeView view, CuzView master) {
		super(view, master);
	}

	@Override
	protected boolean canImport(TermVodel term) {
		if (term.getValue() instanceof Prop) {
			return !view.vodel.contains((Prop) term.getValue());
		}
		return CuzVodel.shouldRegister(term) && !view.vodel.contains(term);
	}

	@Override
	protected void doAddProp(Prop prop) {
		master.vodel.addProp(prop);
	}

	@Override
	protected void doAddVar(TermVodel var) {
		master.vodel.addVar(var);
	}
}
