/*
 * Binds a check box to a CheckBoxVodel both ways: ticking the box writes true or false to the
 * vodel, and the vodel's value change events set the box. display builds the box with label,
 * tooltip and optional instructions below it, then syncs the box once from the current value.
 */
package eye.swing;

import eye.vodel.common.CheckBoxVodel;
import eye.vodel.event.ValueChangeEvent;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

public class CheckBoxView extends AbstractView<CheckBoxVodel> implements ValueChangeEvent.ValueChangeHandler, ItemListener {

	JCheckBox input;

	@Override
	public void display() {
		setLayout(new BorderLayout());

		input = new JCheckBox(vodel.getLabel());
		input.setBackground(null);
		input.setOpaque(false);
		input.addItemListener(this);

		input.setFont(Styles.Fonts.input);

		input.setToolTipText(vodel.getToolTip());
		add(input, BorderLayout.WEST);

		vodel.addValueChangeHandler(this);

		if (vodel.getInstructions() != null) {
			add(FieldView.createInstructions(vodel.getInstructions()), BorderLayout.SOUTH);
		}
		onVodelChange(null);

	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only SELECTED and DESELECTED are expected; any other state change throws.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			vodel.setValue(true, true);
		} else if (e.getStateChange() == ItemEvent.DESELECTED) {
			vodel.setValue(false, true);
		} else {
			throw new IllegalStateException("Don't know what to do with " + e);
		}

	}

	@Override
	public void onVodelChange(ValueChangeEvent e) {
		Boolean val = vodel.getValue();
		// Swing fires an item event only when the selection actually changes, so setting the value
		// the vodel already holds does not loop back.
		input.setSelected(val);
	}
}
