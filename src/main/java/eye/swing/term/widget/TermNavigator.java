package eye.swing.term.widget;

import eye.util.logging.Log;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Keyboard travel through a formula: arrows move between neighbouring buttons and rows, tab
 * between the buttons that take input.
 */
public class TermNavigator extends LayoutFocusTraversalPolicy {

	/** show the plain tooltips and log the links */
	public static boolean DEBUG;

	/** leave tab to the default focus handling */
	public static boolean DISABLE;

	/**
	 * Links the buttons of a container, and of the containers within it, in reading order.
	 */
	public static void visit(TermContainer root) {
		if (DISABLE || root == null) {
			return;
		}
		List<TermButton> buttons = new ArrayList<TermButton>();
		List<Integer> rows = new ArrayList<Integer>();
		// The one-element array is the row counter shared through the recursion; the pair holds
		// the last container and gridY seen, both null before the first button.
		collect(root, buttons, rows, new int[] { 0 }, new Object[2]);
		int n = buttons.size();
		for (int i = 0; i < n; i++) {
			TermButton b = buttons.get(i);
			b.left = i > 0 ? buttons.get(i - 1) : null;
			b.right = i < n - 1 ? buttons.get(i + 1) : null;
			b.next = findInput(buttons, i, 1);
			b.previous = findInput(buttons, i, -1);
			// Rows never decrease along the list, so indexOf finds the first button of the row
			// above or below; row -1 and the row past the last give null.
			b.up = firstOfRow(buttons, rows, rows.get(i) - 1);
			b.down = firstOfRow(buttons, rows, rows.get(i) + 1);
			if (DEBUG) {
				Log.info(b + ": left " + b.left + ", right " + b.right + ", up " + b.up + ", down " + b.down, "focus");
			}
		}
	}

	/**
	 * Walks the containers in order, numbering rows as the row or the container changes.
	 */
	private static void collect(Container c, List<TermButton> buttons, List<Integer> rows, int[] row, Object[] last) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof TermContainer) {
				collect((Container) comp, buttons, rows, row, last);
			} else if (comp instanceof ItemWrapper) {
				ItemWrapper<?> item = (ItemWrapper<?>) comp;
				if (item.content instanceof TermButton && item.content.isFocusable()) {
					// The row number goes up whenever the container or gridY differs from the
					// previous button's. The first button stays at row 0. Example: gridY 0, 0, 1
					// in one container, then gridY 0 in a nested one, gives rows 0, 0, 1, 2.
					if (last[0] != c || !Integer.valueOf(item.gridY).equals(last[1])) {
						if (last[0] != null) {
							row[0]++;
						}
						last[0] = c;
						last[1] = item.gridY;
					}
					buttons.add((TermButton) item.content);
					rows.add(row[0]);
				}
			}
		}
	}

	/**
	 * Returns the nearest input button in the direction of step. If there is none, it returns the
	 * plain neighbour, and null at either end.
	 */
	private static JComponent findInput(List<TermButton> buttons, int from, int step) {
		for (int i = from + step; i >= 0 && i < buttons.size(); i += step) {
			if (buttons.get(i).isInput()) {
				return buttons.get(i);
			}
		}
		int neighbour = from + step;
		return neighbour >= 0 && neighbour < buttons.size() ? buttons.get(neighbour) : null;
	}

	private static JComponent firstOfRow(List<TermButton> buttons, List<Integer> rows, int row) {
		int i = rows.indexOf(row);
		return i == -1 ? null : buttons.get(i);
	}

	@Override
	public Component getComponentAfter(Container root, Component c) {
		// Follows the link only while its target is showing; otherwise the layout order decides.
		if (c instanceof TermButton && ((TermButton) c).next != null && ((TermButton) c).next.isShowing()) {
			return ((TermButton) c).next;
		}
		return super.getComponentAfter(root, c);
	}

	@Override
	public Component getComponentBefore(Container root, Component c) {
		if (c instanceof TermButton && ((TermButton) c).previous != null && ((TermButton) c).previous.isShowing()) {
			return ((TermButton) c).previous;
		}
		return super.getComponentBefore(root, c);
	}
}
