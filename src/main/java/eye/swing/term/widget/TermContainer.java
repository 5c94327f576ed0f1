package eye.swing.term.widget;

import eye.swing.widget.EyePanel;
import eye.vodel.term.TermVodel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * The grid a term is laid out in: rows of wrapped buttons and labels, its own and those of the
 * terms drawn inline with it; variables and vertical terms get a container of their own, placed
 * on a row of this one.
 */
public class TermContainer extends EyePanel {

	/** where a piece sits in its term, for painting the rounded term background */
	public enum Pos {
		first, middle, last, only
	}

	public TermView owner;

	/** where the next piece goes */
	public GridBagConstraints style;

	public TermContainer(TermView owner) {
		super(new GridBagLayout());
		this.owner = owner;
		// The owner must be set before reset, which clears the owner's items and paren count.
		owner.setContainer(this);
		// The owner's own pieces begin at the first component.
		owner.startIndex = 0;
		reset();
	}

	/**
	 * Puts a variable on a row of its own: its name, then the container of its body.
	 */
	public void addChild(TermView child, TermView parent) {
		if (child.var == null) {
			// The variable's name button is created once and kept.
			child.var = new VarButton(child.vodel, child.getContainer());
		}
		newLine();
		// Each add uses a clone, so anchor, width and fill set for one piece never leak into
		// style.
		GridBagConstraints c = (GridBagConstraints) style.clone();
		c.anchor = GridBagConstraints.NORTHWEST;
		add(wrapVar(child, false), c);
		c = (GridBagConstraints) style.clone();
		// Column 0 holds the name, and the body spans the rest of the row.
		c.gridx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.WEST;
		add(child.getContainer(), c);
		// The next piece starts on the row below. newLine would not move, since gridx is still 0.
		style.gridy++;
	}

	/**
	 * Puts a part of a vertical term on rows of its own: its name above its box.
	 */
	public void addVerticalChild(TermView child, TermView parent) {
		newLine();
		if (child.var != null) {
			GridBagConstraints c = (GridBagConstraints) style.clone();
			c.gridwidth = GridBagConstraints.REMAINDER;
			add(wrapVar(child, true), c);
			style.gridy++;
		}
		GridBagConstraints c = (GridBagConstraints) style.clone();
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		add(child.getContainer(), c);
		style.gridy++;
	}

	/** a view for a child term, drawn in this container unless it gets one of its own */
	public TermView createWidget(TermVodel vodel) {
		TermView view = new TermView(vodel);
		view.setContainer(this);
		// The child's pieces begin at the component count at creation. For example, 5 components
		// means index 5.
		view.startIndex = getComponentCount();
		return view;
	}

	/**
	 * Marks each term's pieces first, middle or last (or only), so the term's background is
	 * rounded at its ends.
	 */
	public void pack() {
		// Terms keep the order their first piece appears in, and pieces keep component order.
		Map<TermView, List<ItemWrapper<?>>> byView = new LinkedHashMap<TermView, List<ItemWrapper<?>>>();
		for (Component c : getComponents()) {
			// Variable names are not rounded with the term's pieces.
			if (c instanceof ItemWrapper && !(c instanceof VarWrapper)) {
				ItemWrapper<?> item = (ItemWrapper<?>) c;
				List<ItemWrapper<?>> pieces = byView.get(item.owner);
				if (pieces == null) {
					pieces = new ArrayList<ItemWrapper<?>>();
					byView.put(item.owner, pieces);
				}
				pieces.add(item);
			}
		}
		for (List<ItemWrapper<?>> pieces : byView.values()) {
			for (int i = 0; i < pieces.size(); i++) {
				Pos pos = Pos.middle;
				// Three pieces become first, middle, last. Two become first, last. One becomes
				// only.
				if (pieces.size() == 1) {
					pos = Pos.only;
				} else if (i == 0) {
					pos = Pos.first;
				} else if (i == pieces.size() - 1) {
					pos = Pos.last;
				}
				pieces.get(i).setPos(pos);
			}
		}
	}

	/** empties the container for the owner to lay out again */
	public void reset() {
		removeAll();
		style = new GridBagConstraints();
		style.gridx = 0;
		style.gridy = 0;
		style.anchor = GridBagConstraints.WEST;
		owner.items.clear();
		owner.childParens = 0;
	}

	@Override
	public String toString() {
		return "container of " + owner;
	}

	void addItem(ItemWrapper<JComponent> item, boolean lastOnLine) {
		item.gridX = style.gridx;
		item.gridY = style.gridy;
		add(item, (GridBagConstraints) style.clone());
		style.gridx++;
		// anchor and weight set for one piece do not carry over to the next
		style.anchor = GridBagConstraints.WEST;
		style.weightx = 0;
		// Only the owner's own last piece ends the row. Pieces of terms drawn inline do not.
		if (lastOnLine && item.owner == owner) {
			newLine();
		}
	}

	private void newLine() {
		// At column 0 no row is added, so there are no empty rows.
		if (style.gridx > 0) {
			style.gridy++;
			style.gridx = 0;
		}
	}

	private VarWrapper wrapVar(TermView child, boolean vertical) {
		VarWrapper wrapper = new VarWrapper(child.var);
		wrapper.verticalVar = vertical;
		wrapper.gridY = style.gridy;
		// Both the button and its wrapper belong to the child, not to this container's owner.
		child.var.owner = child;
		wrapper.setOwner(child);
		return wrapper;
	}
}
