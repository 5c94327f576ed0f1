/*
 * Holds a time-series table and the settings for plotting it: a visible date range, benchmark and
 * tilt text boxes, the choice of plotted columns and a log-scale mode. Instances come only from
 * createGraph, because the constructor is private. createGraph wires the range and text-box
 * children. updateRange then reads the table to choose a default benchmark and columns and to
 * cache a padded Y range for getMinY and getMaxY.
 */
package eye.vodel.common.graph;

import eye.EyeConstants;
import eye.client.yaml.TimeTableModel;
import eye.page.stock.StockPickPage;
import eye.transfer.EyeData;
import eye.transfer.EyeTableModel;
import eye.util.DateUtil;
import eye.util.IntUtil;
import eye.util.NumberUtil;
import eye.util.collection.ListUtil;
import eye.vodel.common.DateBoxVodel;
import eye.vodel.common.DateRangeVodel;
import eye.vodel.common.EyeTableVodel;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.page.Env;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeChartVodel extends EyeTableVodel {
	public enum Scale {
		AUTO, ALWAYS_ON, ALWAYS_OFF
	}

	private Scale logStatus = Scale.AUTO;
	public TextBoxVodel benchmark, tiltX, tiltY;

	/**
	 * Maximum dates should really be computed dynamically, but the fast way is to trust that we are always graphing the past.
	 */
	public DateRangeVodel range;

	public int skipFactor = 4;
	public int selectedIndicator = 0;
	public final List<TimeIndicator> indicators = new ArrayList<TimeIndicator>();

	/**
	 * Allow the graph to ask for more data based on visual change.
	 */
	public boolean allowDataFetch = true;

	/**
	 * Only yLabel has an initializer here. xLabel stays null until createGraph sets it.
	 */
	public String xLabel, yLabel = " ";

	private double minY, maxY;
	private int[] columns;

	private TimeChartVodel() {
		setSource(new TimeTableModel());
	}

	public void applyChoices(int index) {
		// Expects the table to hold a "columnDecisions" list. The chosen entry is passed to the
		// current page, which must be a StockPickPage.
		List<EyeData> list = (List<EyeData>) getSource().getTable().get("columnDecisions");
		EyeData choice = list.get(index);
		StockPickPage page = (StockPickPage) Env.getPage();
		page.applyChoices(choice);
	}

	public static TimeChartVodel createGraph(String saveName, String label,
			final Date past, Date now) {
		TimeChartVodel graph = new TimeChartVodel();
		graph.setName(saveName + "Graph");
		graph.setLabel(label);
		graph.xLabel = "Dollars";
		// The visual begin and end boxes are local and ignored for out-of-date checks. The
		// saveName-prefixed boxes hold the saved range.
		DateBoxVodel rangeBegin = new DateBoxVodel(past);
		rangeBegin.setLocal(true);
		rangeBegin.setName("visual-begin");
		DateBoxVodel rangeEnd = new DateBoxVodel(now);
		rangeEnd.setLocal(true);
		rangeEnd.setName("visual-end");
		DateBoxVodel saveBegin = new DateBoxVodel(saveName + "Begin", past);
		DateBoxVodel saveEnd = new DateBoxVodel(saveName + "End", now);
		rangeBegin.setIgnoreForOutOfDate(true);
		rangeEnd.setIgnoreForOutOfDate(true);
		graph.range = new DateRangeVodel(rangeBegin, rangeEnd, saveBegin, saveEnd);
		graph.range.supportsSingleDay = false;
		graph.range.setIgnoreForDirty(true);
		graph.range.allowSingleDay = false;
		// The visible end date cannot go past the start of today.
		rangeEnd.max = DateUtil.getPureDate();
		graph.range.setReadOnly(false);
		graph.range.setIgnoreForOutOfDate(true);
		graph.range.setMinDate(EyeConstants.firstDate);
		graph.add(graph.range);
		graph.benchmark = graph.add(new TextBoxVodel());
		graph.tiltY = graph.add(new TextBoxVodel());
		graph.tiltX = graph.add(new TextBoxVodel());
		return graph;
	}

	public String getBenchmarkColumn() {
		return benchmark.getValue();
	}

	public int getBenchmarkIndex() {
		String column = benchmark.getValue();
		// Looks up the column whose name is the benchmark box's current value.
		int mainIndex = getSource().findColumn(column);
		return mainIndex;
	}

	public int[] getColumns() {
		return columns;
	}

	public Scale getLogStatus() {
		return logStatus;
	}

	public double getMaxY() {
		return maxY;
	}

	public double getMinY() {
		return minY;
	}

	@Override
	public TimeTableModel getSource() {
		return (TimeTableModel) source;
	}

	public void setColumns(ArrayList<Integer> columns) {
		this.columns = ListUtil.toIntArray(columns);
	}

	public void setScale(Scale log) {
		this.logStatus = log;
	}

	/**
	 * Computes the Y range over all rows of the primary plotted columns.
	 */
	public void updateRange() {
		@SuppressWarnings("unchecked")
		List<String> names = (List<String>) getSource().getTable().require("benchmarkColumnNames");
		// The first benchmark column name becomes the benchmark, with false passed to setValue.
		benchmark.setValue(names.get(0), false);
		if (columns == null) {
			// By default every column except column 0 is plotted. With 4 columns this gives {1, 2,
			// 3}.
			columns = new int[getSource().getColumnCount() - 1];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = i + 1;
			}
		}
		ArrayList<Integer> plotPrimaryIndexes = new ArrayList<Integer>();
		for (int i : columns) {
			// Only primary columns count toward the Y range.
			if (getSource().isPrimary(i))
				plotPrimaryIndexes.add(i);
		}
		int[] primaries = IntUtil.asArray(plotPrimaryIndexes);

		EyeTableModel data = getSource();
		int min = 0;
		int max = getSource().getRowCount();
		double maxY = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		for (int i = min; i < max; i++) {
			for (int c : primaries) {
				Number val = (Number) data.getValueAt(i, c);
				// Non-finite values are skipped. If nothing is finite, minY stays Double.MAX_VALUE
				// and -Double.MAX_VALUE * 1.01 overflows to negative infinity.
				if (NumberUtil.isFinite(val)) {
					maxY = Math.max(maxY, val.doubleValue());
					minY = Math.min(minY, val.doubleValue());
				}
			}
		}
		// A maximum strictly between -1 and 1 is raised to 1. Any other value is scaled by 1.01,
		// so 200 becomes 202 and -200 becomes -202.
		if (-1 < maxY && maxY < 1)
			maxY = 1;
		else
			maxY *= 1.01;

		this.maxY = maxY;
		this.minY = minY;
	}
}
