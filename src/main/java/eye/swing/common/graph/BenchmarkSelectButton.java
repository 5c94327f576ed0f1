/*
 * Time-chart button that picks the series a chart is compared against. Choosing an option stores
 * it in the text-box vodel with false as the flag and schedules the slave's update through a
 * LazyAction. The option list holds only the scaled variables.
 */
package eye.swing.common.graph;

import eye.swing.LazyAction;
import eye.transfer.EyeTableModel;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.common.graph.TimeChartVodel;

import java.util.ArrayList;

public class BenchmarkSelectButton extends TimeButton {
	public BenchmarkSelectButton(TimeChartSlave slave) {
		// This constructor binds to the chart vodel's benchmark field, while the other takes any
		// text-box vodel.
		super(((TimeChartVodel)slave.view.vodel).benchmark, slave, "compare with ", slave.view);
	}

	public BenchmarkSelectButton(TimeChartSlave slave, TextBoxVodel vodel) {
		super(vodel, slave, "Returns", slave.view);
	}

	@Override
	public boolean run(final String object) {
		vodel.setValue(object, false);
		if(slave != null) {
			new LazyAction() {
				@Override
				public void run() {
					slave.triggerUpdate();
				}
			};
		}
		return true;
	}

	@Override
	protected void addTerms() {
		options = new ArrayList<String>();
		addScaledVars();
	}

	@Override
	protected void updateLabel() {
		setText("<HTML>vs. <b>" + EyeTableModel.formatColumnLabel(vodel.getValue()));
	}

}
