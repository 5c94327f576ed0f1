package eye.page.stock;

import eye.prop.Prop;
import eye.vodel.Vodel;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.page.Env;
import eye.vodel.term.Ops;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.StrategyVodel;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

/**
 * CUZ (Custom Columns) logic to manage the CUZ state.
 * 
 * Has two CUZTree widgets and root.
 * 
 * 
 */
public class CuzVodel extends Vodel {

	public static final String NAME = "cuzRoot";

	public CuzTreeVodel show;
	public CuzTreeVodel hide;
	
	/**
	 * Created in {@link DataEditorPage#createVodel()}
	 * @param strategy
	 */
	public CuzVodel(StrategyVodel strategy) {
		// The root holds one plot_ value term for each shown prop. It is never rendered, so it
		// stays out of the trees.
		RootTermVodel root = new RootTermVodel(NAME, "var", null, Ops.CUZ_ROOT);
		strategy.add(root);
		root.setNeverRendered(true);

		this.show = add(new CuzTreeVodel(
				"<HTML><font color=green>Show in Results",
				"Drag a property here to show that property in your results."));
		this.hide = add(new CuzTreeVodel(
				"<HTML><font color=red>Hide in Results",
				"Drag a property here from <b>Show in Results </b> to hide it"));
	}

	public static RootTermVodel getCuzRoot() {
		return (RootTermVodel) Env.require(NAME);
	}

	/**
	 * @param var
	 * @return Whether to have this show up in the show/tree.
	 */
	public static boolean shouldRegister(TermVodel var) {

		// Only live, non-local, non-root vars that are not nailed down are listed in the trees.
		return !var.isNailedDown() && !var.isRootTerm() && !var.isLocal()
				&& var.isLive();
	}

	public void addProp(Prop prop) {

		// The strategy is changed and the page is marked out of date only when the prop was not
		// already shown.
		if (registerProp(prop)) {
			this.addToStrat(prop);
			this.refresh(VodelRefreshEvent.DATA);
			Env.getPage().setOutOfDate(true);
		}
		
	}

	public void addVar(TermVodel var) {

		assert !var.isDescendantOf(getCuzRoot());

		if (show.contains(var)) {
			return;
		}

		// Plotting the var is expected to lead back to checkVar, which registers it; nothing is
		// added to the tree here.
		if (shouldRegister(var)) {
			var.callPlotVar();
			return;
		}
	}

	/**
	 * Will inspect the variable, see if it needs to be added to or removed from.
	 * the tree and do so if neccessary.
	 * 
	 */
	public void checkVar(TermVodel var) {

		if (registerVar(var)) {
			this.refresh(VodelRefreshEvent.DATA);
		}
	}

	public void clear() {
		show.clear();
		hide.clear();

		getCuzRoot().getChildren().removeAll(true);
	}


	/**
	 * Populates the trees from the cuz root and the terms of the strategy.
	 */
	public void loadFromRoot(StrategyVodel strategy) {

		show.clear();
		hide.clear();

		// Shown props are rebuilt from the plot_ terms under the cuz root. Vars are then sorted
		// into show or hide.
		for (TermVodel term : getCuzRoot().iter()) {
			registerProp(term);
		}

		for (TermVodel tv : strategy.getAllTerms()) {
			if (tv.getName() == null || tv.isNailedDown() || tv.isRootTerm()
					|| tv.isDescendantOf(getCuzRoot())) {
				continue;
			}

			if (tv.isSystemVar()) {
				continue;
			}
			registerVar(tv);
		}
		this.refresh(VodelRefreshEvent.DATA);
	}

	public void removeProp(Prop prop) {

		// Find in list, remove node from tree
		if (show.removeFromTree(prop)) {
			removeFromStrat(prop);
		}

		hide.addToTree(prop);

		this.refresh(VodelRefreshEvent.DATA);

		Env.getPage().setDirty(true);
	}


	private void addToStrat(Prop prop) {

		// This name must match the one removeFromStrat looks up.
		String varName = "plot_" + prop.getName();

		ValueTermVodel pv = new ValueTermVodel();

		// This is to ensure that the var doesn't show up in the tree.
		// it will still show up in the definitions.
		pv.setLocal(true);
		pv.setName(varName);
		// Only the last setLocal(false) call takes effect, so the var is not local;
		// setNeverRendered is what keeps it out of the tree.
		pv.setLocal(false);
		pv.setNeverRendered(true);
		pv.setValue(prop, false);

		getCuzRoot().add(pv);
	}

	/**
	 * Does NOT refresh data
	 * 
	 * @param prop
	 * @return whether the prop was added to the show tree
	 */
	private boolean registerProp(Prop prop) {

		boolean ret = false;

		if (!show.contains(prop)) {
			// A prop moves from hide to show and is never in both trees.
			this.show.addToTree(prop);
			hide.removeFromTree(prop);
			ret = true;
		}
		return ret;
	}

	private void registerProp(TermVodel t) {

		// Assumes every child of the cuz root is a ValueTermVodel.
		Object tProp = ((ValueTermVodel) t).getValue();
		if (tProp instanceof Prop) {
			registerProp((Prop) tProp);
		}
	}

	/**
	 * Registers the variable in the correct tree, as well as removes it from the
	 * wrong one, if neccessary. Returns whether either tree changed.
	 * 
	 * If the var is INSIDE the root, this is ignored.
	 * 
	 * @param var
	 * 
	 */
	private boolean registerVar(TermVodel var) {

		boolean ret = false;

		if (var.isDescendantOf(getCuzRoot())) {
			return false;
		}

		if (!shouldRegister(var)) {
			hide.removeVar(var);
			ret = show.removeVar(var);
		} else {
			if (var.isPlotted()) {
				ret = show.addVar(var);
				hide.removeVar(var);
			} else {
				if (!var.isLocal()) {
					ret = hide.addVar(var);
				}
				// The call comes before || so that the removal always runs and is not
				// short-circuited.
				ret = show.removeVar(var) || ret;
			}
		}

		return ret;
	}

	private void removeFromStrat(Prop prop) {

		String propName = "plot_" + prop.getName();
		ValueTermVodel propTerm = (ValueTermVodel) Env.require(propName);
		// The name is cleared before deleting, so a later lookup of the plot_ name does not find
		// this term.
		propTerm.setName(null);
		propTerm.deleteTerm();

	}

}
