package eye.swing.common;

import eye.page.stock.EyeRef;
import eye.page.stock.RefListVodel;
import eye.swing.AbstractView;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.Styles;
import eye.swing.widget.DecorativeLabel;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.util.StringUtil;
import eye.vodel.event.ValueChangeEvent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Shows a list of records: a button that opens a RefListDialog to change the list, then the
 * labels of the records, in the vodel's number of columns, in the colour of the button.
 */
@SuppressWarnings("serial")
public class RefListView extends AbstractView<RefListVodel> implements
		ValueChangeEvent.ValueChangeHandler {

	public JComponent button;
	private EyePanel values;
	private DecorativeLabel intro;

	@Override
	public void display() {
		setLayout(new BorderLayout());
		String label = vodel.refLabel != null ? vodel.refLabel : vodel.getLabel();
		// Falls back to "Change" when the vodel has no label.
		EyeButton edit = new EyeButton(label == null ? "Change" : label) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new dialog each time; the vodel's search filters the tree and its help text is
				// the heading.
				new RefListDialog(vodel, "Done", vodel.search, vodel.helpText).display();
			}
		};
		edit.setFont(Styles.Fonts.sectionInput);
		edit.setForeground(ColorService.action);
		edit.setToolTipText(vodel.getToolTip());
		// A read-only list still shows its records; only the button is disabled.
		edit.setEnabled(!vodel.isReadOnly());
		button = edit;
		add(button, BorderLayout.NORTH);
		// each column as wide as its own records (not all as wide as the widest)
		values = new MigPanel(MigPanel.layoutLC().wrapAfter(Math.max(1, vodel.numColumns)).gridGap("10", "2"));
		// the text before the records goes above their columns, not in one of them
		intro = new DecorativeLabel();
		EyePanel list = new EyePanel(new BorderLayout());
		list.add(intro, BorderLayout.NORTH);
		list.add(values, BorderLayout.CENTER);
		add(list, BorderLayout.CENTER);
		updateValues();
	}

	@Override
	public void onVodelChange(ValueChangeEvent event) {
		updateValues();
	}

	/**
	 * Shows the records of the list again.
	 */
	public void updateValues() {
		// Every label is rebuilt on each change.
		values.removeAll();
		String begin = emitBeginText();
		// Without help text the intro shows nothing.
		intro.setText(StringUtil.hasContent(begin) ? "<HTML>" + begin : null);
		if (vodel.size() == 0) {
			values.add(new DecorativeLabel(vodel.emptyText == null ? "None" : vodel.emptyText));
		}
		for (EyeRef ref : vodel.getValue()) {
			JLabel label = new JLabel(emitLabel(ref));
			label.setToolTipText(emitTooltip(ref));
			// Takes the button's colour at the time of the update; a later colour change shows
			// only after updateValues.
			label.setForeground(button.getForeground());
			label.setFont(Styles.Fonts.input);
			values.add(label);
		}
		refresh();
	}

	/**
	 * The text before the records.
	 */
	protected String emitBeginText() {
		return vodel.helpText;
	}

	/**
	 * The record's own name: a record picked in the tree is labelled with its node's full path,
	 * which would widen the page past the window.
	 */
	protected String emitLabel(EyeRef ref) {
		return StringUtil.getSuffix(ref.getLabel(), ":");
	}

	protected String emitTooltip(EyeRef ref) {
		String description = ref.getPrettyDescription();
		// The HTML prefix makes markup in the description render.
		return description == null ? null : "<HTML>" + description;
	}
}
