package eye.swing.term.widget;

import eye.swing.JLabelDisplay;
import eye.swing.ViewAction;
import eye.vodel.term.TermVodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A button standing for a part of a term (its name, operator or value) in the formula editor.
 */
public abstract class TermButton extends JLabelDisplay<TermVodel> {

	/** the view of the term this button belongs to */
	public TermView owner;

	public TermButton(TermVodel vodel) {
		this(null, vodel);
	}

	public TermButton(Object label, TermVodel vodel) {
		super(vodel);
		// A null label shows as "?".
		setValue(label);
	}

	public int getDepth() {
		return vodel.depth;
	}

	public TermContainer getTermContainer() {
		// This is null until an owner is set.
		return owner == null ? null : owner.getContainer();
	}

	/** the term actions for the context menu, acting on this button's term */
	@Override
	public List<ViewAction> getVodelActions() {
		List<ViewAction> actions = new ArrayList<ViewAction>();
		for (SingleTermAction action : new SingleTermAction[] { new TermAction.AddNameAction(),
				new TermAction.AddNamePlottedAction(), new TermAction.ExploreFormulaAction(),
				new TermAction.InlineVarAction(), new TermAction.CutAction(), new TermAction.CopyAction(),
				new TermAction.PasteAction(), new TermAction.DeleteAction(), new TermAction.DisableAction(),
				new TermAction.SetToolTipAction() }) {
			// Each action is bound to this button's view, so it acts on this term rather than the
			// term the user is at.
			action.setView(owner);
			actions.add(action);
		}
		return actions;
	}

	/** can the user type into this button (as opposed to only choosing from it) */
	public boolean isInput() {
		return false;
	}

	/** lays out again the term this button's term sits in */
	public void rerender() {
		// This needs an owner. The parent view is laid out so the term's neighbours move with it,
		// and a top view lays out itself.
		TermView parent = owner.getParent();
		(parent != null ? parent : owner).rerender();
	}

	/** shows the value; an empty one as "?" */
	public void setValue(Object value) {
		setText(value == null ? "?" : value.toString());
	}
}
