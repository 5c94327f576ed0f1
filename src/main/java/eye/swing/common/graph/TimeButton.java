/*
 * Base for option buttons that let the user pick a column for a chart. The constructor keeps the
 * label in step with the vodel by calling updateLabel on each value change and once at start. A
 * click asks the subclass to fill options through addTerms, usually with the addAllVars or
 * addScaledVars helpers. It then opens a PickDialog, or throws a UserException when no option was
 * added.
 */
package eye.swing.common.graph;

import eye.client.yaml.TimeTableModel;
import eye.swing.common.OptionButton;
import eye.transfer.EyeTableModel;
import eye.util.UserException;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.event.ValueChangeEvent;

import java.awt.Color;
import java.awt.event.ActionEvent;

public abstract class TimeButton extends OptionButton {
/*
 * Base class for buttons that pick/refresh charts.
 */
	protected TimeChartView view;
	protected TimeChartSlave slave;

	public TimeButton(final TextBoxVodel vodel, TimeChartSlave slave, String title,
			TimeChartView view) {
		this.vodel = vodel;
		this.slave = slave;
		this.view = view;
		vodel.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
			@Override
			public void onVodelChange(ValueChangeEvent event) {
				updateLabel();
			}
		});

		setButtonStyle(3);
		setForeground(Color.black);

		updateLabel();
	}

	@Override
	/** Brings up the dialog to pick a term for a chart */
	public final void actionPerformed(ActionEvent e) {
		addTerms();
		if (options.size() == 0) {
			throw new UserException("There are no valid benchmarks", false);
		}
		new PickDialog().display();
	}

	@Override
	/** Formats the label shown for an option */
	public String getOptionLabel(String column) {
		assert column != null;
		return EyeTableModel.formatColumnLabel(column);
	}

	@Override
	/** Do something with the selected item of the drop-down. */
	public abstract boolean run(String selected);

	/**
	 * Adds every column the vodel lists, whether scaled or not.
	 */
	protected void addAllVars() {
		for (int col : view.vodel.getColumns()) {
			String name = view.vodel.getSource().getColumnName(col);
			assert name != null;
			options.add(name);
		}
	}

	protected void addScaledVars() {
		boolean first = true;
		TimeTableModel model = view.vodel.getSource();
		for (int col : view.vodel.getColumns()) {
			if (!model.isScaled(col)) {
				continue;
			}
			// The first scaled column is skipped: with scaled columns A, B and C, only B and C are
			// offered.
			if (first) {
				first = false;
				continue;
			}
			String name = view.vodel.getSource().getColumnName(col);
			assert name != null;
			options.add(name);
		}
	}

	protected abstract void addTerms();

	@Override
	protected boolean isOnlyCombo() {
		return true;
	}

	@Override
	protected abstract void updateLabel();

	@Override
	protected void onSelected(String selected) {

	}

}
