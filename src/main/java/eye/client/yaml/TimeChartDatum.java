/*
 * Loads a server table of dated price data into a TimeChartVodel. The table becomes the chart's
 * source, and each non-empty indicator sub-table becomes a TimeIndicator whose day offsets count
 * from the table's startDate. Every column outside the fixed data columns is charted. One case is
 * handled apart: a single-row viewGraph_best_held indicator that spans the chart's dates. It is
 * dropped, and the trading model column is removed. Saving writes nothing.
 */
package eye.client.yaml;

import eye.swing.ColorService;
import eye.transfer.EyeData;
import eye.transfer.EyeTable;
import eye.util.collection.ListUtil;
import eye.vodel.common.graph.TimeChartVodel;
import eye.vodel.common.graph.TimeIndicator;
import eye.vodel.term.TermVodel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdesktop.swingx.color.ColorUtil;

public class TimeChartDatum extends WidgetDatum<TimeChartVodel, EyeTable> {

	private static final String DESCRIPTION = "description";
	public static String INDICATORS = "indicators";
	public static String COLUMN = "column";

	public static ArrayList<String> dataColumns = new ArrayList<String>();

	@Override
	public void load(TimeChartVodel w, EyeTable field) {
		// The static dataColumns list is rebuilt on each load, and columns named in it are kept
		// out of the charted columns below.
		dataColumns = (ArrayList<String>) ListUtil.create("date", "Open", "High", "Low", "Close", "Volume");// investigate shared access. but i doub't there is any....
		assert field.getColumnDescription(0) != null : "Not column descriptions, keys are " + field.getKeys();
		{
			// When a relativeGraph sub-table is present, its raw data replaces the table's own
			// before init, so the chart shows that data.
			EyeTable relativeGraph = (EyeTable) field.get("relativeGraph");
			if (relativeGraph != null)
				field.rawData = relativeGraph.rawData;
			field.init();
		}

		w.indicators.clear();
		List<EyeTable> subTables = (List<EyeTable>) field.get(INDICATORS);
		Date startDate = (Date) field.requireDate("startDate");
		if (subTables != null) {
			for (EyeTable subTable : subTables) {
				TimeIndicator indicator = new TimeIndicator();
				subTable.init();
				if (subTable.getRowCount() == 0)// skip
					continue;

				TimeOffsetTableModel ti = new TimeOffsetTableModel();
				ti.setStartDate(startDate);
				ti.setTableData(subTable);
				indicator.source = ti;
				indicator.column = (String) subTable.get(COLUMN);
				indicator.description = (String) subTable.get(DESCRIPTION);
				// Each indicator takes the next graph indicator colour with its alpha set to 20
				// out of 255, so it is drawn mostly transparent.
				indicator.color = ColorUtil.setAlpha(ColorService.graphIndicators.next(subTables), 20);
				indicator.label = TermVodel.getLabel((String) subTable.get("label"));
				// For a one-row viewGraph_best_held indicator, its start (column 0) and end
				// (column 1) are compared with the first and last dates in column 0 of the main
				// table.
				if (ti.getRowCount() == 1 && subTable.getName().equals("viewGraph_best_held")) {
					long bottomMin = ti.getValueAt(0, 0);
					long topMin = (Long) field.getValueAt(0, 0);
					// todo: use real logic for this. use a more generic way to say that these ranges are abnormal
					long bottomMax = ti.getValueAt(0, 1);
					long topMax = (Long) field.getValueAt(field.getRowCount() - 1, 0);
					// In days, for a chart running from day 0 to day 100, an indicator from day 1
					// to day 100 gives nearMin (1 - 1 <= 0) and nearMax (100 + 1 > 100), so
					// farBelow is true.
					boolean nearMin = bottomMin - TimeOffsetTableModel.millisecondsPerDay <= topMin;
					boolean nearMax = (bottomMax + TimeOffsetTableModel.millisecondsPerDay) > topMax;
					boolean farBelow = nearMin && nearMax;
					if (farBelow) {
						// In that case the indicator is not added, the trading model column is
						// removed, and the colour sequence is advanced once. The removed column's
						// HTML colour, if any, is then set on whatever column now sits at its
						// index.
						int modelCol = field.findColumn("trading model");
						String htmlColor = ColorService.get().getHTMLColor(field, modelCol);
						field.removeColumn(modelCol);
						ColorService.graphIndicators.next(null);
						if (htmlColor != null)
							field.setColumnColor(modelCol, htmlColor);

					} else

						w.indicators.add(indicator);
				} else
					w.indicators.add(indicator);
			}
		}
		TimeTableModel model = w.getSource();

		{// populate columns
			// The charted columns are the indexes of every column whose name is not in
			// dataColumns.
			ArrayList<Integer> columns = new ArrayList<Integer>();
			for (String string : field.getColumnNames())
				if (!dataColumns.contains(string)) {
					Integer col = (Integer) field.findColumn(string);
					columns.add(col);
				}
			w.setColumns(columns);
		}
		{// populate rows
			model.setTableData(field);
			// The source's range starts from the widget's current low and high range values.
			model.setRange(w.range.low.getValue(), w.range.high.getValue(), true);// default set
		}
		assert w.getSource().getTable().getColumnDescription(0) != null;

	}

	/**
	 * Saving writes nothing to the record.
	 */
	@Override
	protected void save(TimeChartVodel w, EyeData record) {

	}

}
