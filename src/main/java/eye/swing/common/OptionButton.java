package eye.swing.common;

import eye.swing.EyeButton;
import eye.swing.EyeDialog;
import eye.swing.widget.EyePanel;
import eye.vodel.common.TextBoxVodel;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A button showing the option held by its vodel; clicking opens a PickDialog to choose another
 * of the options. An option starting with SEPERATOR heads a group and cannot be chosen.
 */
@SuppressWarnings("serial")
public abstract class OptionButton extends EyeButton {

	/**
	 * Not final: changing it changes which options count as headings, both in the dialog and in
	 * run.
	 */
	public static String SEPERATOR = "--";

	public TextBoxVodel vodel;
	public ArrayList<String> options = new ArrayList<String>();

	/**
	 * Lists the options of the button, as a drop down when the button is only a combo; choosing one
	 * and confirming calls run, which may refuse the choice.
	 */
	public class PickDialog extends EyeDialog {
		protected JComboBox<String> combo;
		protected JList<String> list;

		public PickDialog() {
			setTitle("Choose");
		}

		@Override
		protected JComponent createContent() {
			cur = new EyePanel(new GridLayout(1, 0, 10, 0));
			String current = vodel == null ? null : vodel.getValue();
			String[] all = options.toArray(new String[options.size()]);
			if (isOnlyCombo()) {
				combo = new JComboBox<String>(all);
				combo.setRenderer(new Renderer());
				// If current is null or not among the options, nothing is selected.
				combo.setSelectedItem(current);
				// Fires on each change of the selection, so onSelected follows the pick before it
				// is confirmed.
				combo.addActionListener(e -> select((String) combo.getSelectedItem()));
				cur.add(combo);
			} else {
				list = new JList<String>(all);
				list.setCellRenderer(new Renderer());
				list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				list.setSelectedValue(current, true);
				list.addListSelectionListener(e -> {
					// Skips the events fired while the selection is still being dragged.
					if (!e.getValueIsAdjusting()) {
						select(list.getSelectedValue());
					}
				});
				list.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						if (e.getClickCount() == 2) {
							// Confirms through callRun, so a double click on a heading is refused
							// just as OK would be.
							callRun();
						}
					}
				});
				cur.add(new JScrollPane(list));
			}
			return cur;
		}

		@Override
		protected boolean run() {
			String selected = isOnlyCombo() ? (String) combo.getSelectedItem() : list
					.getSelectedValue();
			// A heading or an empty pick keeps the dialog open.
			if (selected == null || selected.startsWith(SEPERATOR)) {
				report("Please pick one of the options");
				return false;
			}
			return OptionButton.this.run(selected);
		}

		private void select(String option) {
			if (option != null && !option.startsWith(SEPERATOR)) {
				onSelected(option);
			}
		}
	}

	/**
	 * Shows options by their labels; group headings are greyed.
	 */
	private class Renderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			String option = (String) value;
			String label;
			boolean heading = option != null && option.startsWith(SEPERATOR);
			if (option == null) {
				label = "";
			} else if (heading) {
				label = option.substring(SEPERATOR.length());
			} else {
				label = getOptionLabel(option);
			}
			// Labels holding "<" get the HTML prefix so their markup renders; labels that already
			// start with it are left alone.
			if (label != null && label.contains("<") && !label.startsWith("<HTML>")) {
				label = "<HTML>" + label;
			}
			// Headings are never drawn as selected or focused, and are disabled so they show
			// greyed.
			Component c = super.getListCellRendererComponent(list, label, index, isSelected
					&& !heading, cellHasFocus && !heading);
			c.setEnabled(!heading);
			return c;
		}
	}

	/**
	 * Chooses the option; returns false to keep the dialog open.
	 */
	public abstract boolean run(String option);

	protected String getOptionLabel(String option) {
		return option;
	}

	/**
	 * Whether the options show as a drop down rather than a list.
	 */
	protected boolean isOnlyCombo() {
		return false;
	}

	/**
	 * Called when an option is picked in the dialog, before it is confirmed.
	 */
	protected void onSelected(String option) {
	}

	/**
	 * Shows the vodel's option on the button.
	 */
	protected abstract void updateLabel();
}
