package eye.swing.common.graph;

import eye.swing.common.DataSlave;
import eye.swing.table.EyeTableWidget;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeTableModel;

import java.util.ArrayList;

/**
 * The chart's values over its time range as a table.
 */
@SuppressWarnings("serial")
public class TimeTableSlave extends TimeChartSlave implements DataSlave.IsTableSlave {

	private EyeTableWidget table;

	public TimeTableSlave(TimeChartView view) {
		this(view, view.vodel.getLabel() + " Table", "table-icon");
	}

	public TimeTableSlave(TimeChartView view, String title, String icon) {
		super(view, title, icon);
		// the table scrolls by itself
		dock.removeScroller();
	}

	@Override
	public EyeTableWidget getTableWidget() {
		return table;
	}

	/**
	 * The table shown; by default the chart's own.
	 */
	protected EyeTableModel createTableModel() {
		return model;
	}

	@Override
	protected void init() {
		super.init();
		table = new EyeTableWidget(createTableModel(), new ArrayList<String>(), new MigPanel(),
				"date");
		content = table;
		add(content);
	}

	@Override
	protected void update() {
		table.setModel(createTableModel());
	}
}
