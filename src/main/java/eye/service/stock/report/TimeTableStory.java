/*
 * Base class for reports that cut a TimeTableModel into time windows and record one score per
 * window from the selected column, with an optional benchmark column and extra variable columns
 * beside it. init chooses the variable columns, fills in a default range and then runs
 * calcTimeRows, which steps through the windows using the subclass hooks timeFrameInit and
 * timeFrameUpdate. Each window adds one entry to scores, benchmarkScores, every varScores array,
 * startDates and endDates, so one index refers to the same window in all of them. The summary rows
 * apply the same statistic to the score, the benchmark and each variable, and period figures are
 * formatted through the subclass adjustToAnnual.
 */
package eye.service.stock.report;

import eye.client.yaml.TimeTableModel;
import eye.swing.ColorService;
import eye.swing.Styles;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.util.DateUtil;
import eye.util.NumberUtil;
import eye.util.charactoristic.PercentRange;
import eye.util.collection.ListUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.stat.descriptive.AbstractUnivariateStatistic;
import org.apache.commons.math3.stat.descriptive.moment.GeometricMean;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math3.stat.descriptive.rank.Median;

public abstract class TimeTableStory extends TableStory {

	/**
	 * A value of -1 means no benchmark; calcBenchmark fills it in from the table's metadata when
	 * it is still -1.
	 */
	public int benchmarkCol = -1;

	/**
	 * The order of the indices here is the order of the arrays in varScores and of the extra
	 * columns in every emitted row.
	 */
	public List<Integer> varCols = new ArrayList();

	protected double[] benchmarkScores;

	public List<double[]> varScores;

	public Date startRange;

	public Date endRange;

	protected ArrayList<Date> startDates = new ArrayList();

	protected ArrayList<Date> endDates = new ArrayList();

	protected TimeTableModel curSlaveModel;

	protected Date curStart;
	protected Date curEnd;

	protected ArrayList<Double> stdDevs;
	protected ArrayList<Double> avgs;

	/**
	 * Holds the latest last date seen across all windows, kept with Math.max; emitUpTo prints it.
	 */
	public long lastDate;

	public TimeTableStory copy(TimeTableStory base) {
		// Arrays and lists are shared by reference, not duplicated; because scores is set, a later
		// init on the copy returns before recomputing anything.
		startDates = base.startDates;
		endDates = base.endDates;
		startRange = base.startRange;
		endRange = base.endRange;
		scores = base.scores;
		benchmarkScores = base.benchmarkScores;
		benchmarkCol = base.benchmarkCol;
		varCols = base.varCols;
		varScores = base.varScores;
		assert (benchmarkCol == -1 || benchmarkScores != null);
		return this;
	}

	public String emitAnnualized(String string) {
		return ColorService.wrap(string, Color.decode("#663300"));
	}

	public double getAverage() {
		// Scores are percent returns, so adding 100 turns them into positive levels for the
		// geometric mean; 10 and -10 become 110 and 90, whose geometric mean is about 99.50,
		// giving about -0.50.
		double[] betterScores = adjustBy100(scores);
		GeometricMean mean = new GeometricMean();
		return mean.evaluate(betterScores) - 100;
	}

	public double getStd() {
		StandardDeviation sd = new StandardDeviation();
		return sd.evaluate(scores);
	}

	public int getTimedIndex(double nextDev, double[] readonlyDev) {
		// The matched slot is set to NaN in the caller's array, so a repeated value is matched at
		// a later slot on the next call; -1 means no slot matched.
		for (int i = 0; i < readonlyDev.length; i++) {
			if (NumberUtil.equal(nextDev, readonlyDev[i])) {
				readonlyDev[i] = Double.NaN;
				return i;
			}
		}
		return -1;
	}

	public boolean hasVars() {
		// Variables need both the subclass opt-in and at least one variable column.
		return checkForVars() && ListUtil.hasContent(varCols);
	}

	public boolean isVarScaled(int i) {
		int col = varCols.get(i);
		return ((TimeTableModel) table).isScaled(col);
	}

	@PercentRange
	protected abstract double adjustToAnnual(double score);

	@Override
	protected void calcDataColumn(Object column) {
		super.calcDataColumn(column);
		// The benchmark column is resolved after the superclass has handled the data column.
		calcBenchmark();
	}

	protected int calcTimeRows(TimeTableModel table) {
		// The subclass places the first window; if it already starts before the range, no rows are
		// produced.
		timeFrameInit();
		if (curStart.before(startRange)) {
			return 0;
		}
		assert !curEnd.after(endRange) : "Cur End should be before end range: "
				+ DateUtil.format(curEnd, endRange);
		curSlaveModel = new TimeTableModel();
		// A separate model over the same table data is re-ranged for each window.
		curSlaveModel.setTableData(table.getTable());
		assert table.getFirstDate() <= startRange.getTime() : DateUtil
				.format(table.getFirstDate()) + " must be before "
				+ DateUtil.format(startRange);
		int row = 0;
		// Variable arrays are given the same length as scores, the table row count, and init trims
		// them to the window count later.
		if (hasVars()) {
			varScores = new ArrayList();
			for (int i = 0; i < varCols.size(); i++)
				varScores.add(new double[scores.length]);
		} else
			varScores = null;
		// Windows are recorded until one ends after endRange or starts before startRange; rows are
		// written into arrays sized by the table row count.
		while (!curEnd.after(endRange) && !curStart.before(startRange)) {
			assert table.getFirstDate() <= curStart.getTime();
			curSlaveModel.setRange(curStart, curEnd, true);
			lastDate = Math.max(lastDate, curSlaveModel.getLastDate());
			assert curSlaveModel.getRowCount() > 0 : curStart + " to " + curEnd
					+ " not including any values. table "
					+ new Date(table.getFirstDate()) + " to "
					+ new Date(table.getLastDate());
			int col = columnIndex;

			// The last value of the column inside the window is the window's score.
			double score = curSlaveModel.getLastValue(col);
			scores[row] = score;
			if (benchmarkCol > -1) {
				double benchmark = curSlaveModel.getLastValue(benchmarkCol);
				benchmarkScores[row] = benchmark;
			}

			if (hasVars()) {
				int j = 0;
				for (Integer colIndex : varCols) {
					col = colIndex;
					double[] varScore = varScores.get(j++);
					if (table.isScaled(col)) {
						varScore[row] = curSlaveModel.getLastValue(col);
					} else {
						// unscaled variables are averaged over the period
						double[] mat = curSlaveModel.createDoubleColumn(col);
						Mean mean = new Mean();
						double m = mean.evaluate(mat);
						varScore[row] = m;
					}
				}
			}
			// The row counter and both date lists move forward together, which keeps the window
			// arrays lined up by index.
			row++;
			startDates.add(curStart);
			endDates.add(curEnd);
			timeFrameUpdate();
		}
		return row;
	}

	protected boolean checkForVars() {
		return false;
	}

	protected void emitBenchmarkColumn() {
		if (benchmarkCol > -1) {
			// The benchmark header comes before the variable headers, the same order in which the
			// row builders add values.
			result.addColumnNames(table.getColumnLabel(benchmarkCol));
		}
		if (hasVars()) {
			emitVarHeaders();
		}
	}

	protected ArrayList<Double> emitGeoSummaryRow(String label,
			AbstractUnivariateStatistic stat, boolean isPeriod) {
		// The statistic runs on the +100 levels. When the result is NaN and any level is at or
		// below zero, meaning a return of -100% or worse, the cell reads bankrupt instead of a
		// number.
		double[] score = adjustBy100(scores);
		double result = stat.evaluate(score) - 100;
		String string = percent(result, isPeriod);
		if (Double.isNaN(result)) {
			for (double d : score) {
				if (d <= 0) {
					string = "bankrupt";
				}
			}
		}
		List strings = new ArrayList();
		ArrayList values = new ArrayList();
		strings.add(label);
		strings.add(string);
		// The raw results, without the label, are returned so that emitSummary can keep them in
		// avgs.
		values.add(result);

		if (benchmarkCol > -1) {
			score = adjustBy100(benchmarkScores);
			double benchmarkResult = stat.evaluate(score) - 100;
			strings.add(percent(benchmarkResult, isPeriod));
			values.add(benchmarkResult);
		}

		if (hasVars()) {
			for (int i = 0; i < varScores.size(); i++) {
				score = varScores.get(i);
				score = adjustBy100(score);
				double varResult = stat.evaluate(score) - 100;
				strings.add(percent(varResult, isPeriod));
				values.add(varResult);
			}
		}

		this.result.addRowWithNulls(strings);
		return values;
	}

	@Override
	protected void emitSummary() {
		// Average and median are passed isPeriod true so they go through adjustToAnnual; the
		// standard deviation is shown unadjusted.
		String annual = "<br>"
				+ Styles.Fonts.emitHtml(10, "Annualized", "#333333");
		avgs = emitGeoSummaryRow("<span title='Geometic Average'><b>Average </b>"
				+ annual
				+ Styles.Fonts.emitHtml(10, ", Geometric", "#333333")
				+ "</span> ", new GeometricMean(), true);
		emitSummaryRowWithBench("<b>Median</b>" + annual, new Median(), true);

		stdDevs = emitSummaryRowWithBench(
				"<b title='Monthly Standard Deviation'>Standard Deviation</b>",
				new StandardDeviation(), false);
	}

	protected ArrayList<Double> emitSummaryRowWithBench(String label,
			AbstractUnivariateStatistic func, boolean annual) {
		// Unlike emitGeoSummaryRow, the statistic runs on the raw percent scores with no +100
		// shift.
		double score = func.evaluate(scores);
		// Like emitGeoSummaryRow, this uses benchmarkScores only when benchmarkCol is set.
		List strings = new ArrayList();
		strings.add(label);
		strings.add(percent(score, annual));
		ArrayList ret = new ArrayList();
		ret.add(score);
		if (benchmarkCol > -1) {
			double benchmarkScore = func.evaluate(benchmarkScores);
			strings.add(percent(benchmarkScore, annual));
			ret.add(benchmarkScore);
		}
		if (hasVars()) {
			for (double[] is : varScores) {
				double s = func.evaluate(is);
				ret.add(s);
				strings.add(percent(s, annual));
			}
		}
		result.addRowWithNulls(strings);
		return ret;
	}

	protected String emitUpTo() {
		// No windows means no end date to report, so the label is empty.
		if (endDates.size() == 0)
			return "";
		return "Up to " + DateUtil.monthAndDayFormat.format(lastDate);
	}

	protected void emitVarHeaders() {
		if (hasVars()) {
			if (useTypedVars())
				emitTypedVarHeaders();
			else
				for (Integer colIndex : varCols) {
					int col = colIndex;
					String name = table.getColumnLabel(col);
					result.addColumn(name, EyeType.String);
					result.addColumnColor(name, "gray");
					result.addColumnDescription(name, table.getTable()
							.getColumnDescription(col));
				}
		}
	}

	protected void emitVarValuesFor(ArrayList list, int i, boolean annualized) {
		// i is the window row. Typed output adds raw doubles and leaves formatting to the column
		// types set in emitTypedVarHeaders; otherwise scaled variables are shown as percent and
		// the rest as plain floats.
		if (useTypedVars())
			emitTypedVarValuesFor(list, i);
		else if (hasVars()) {
			for (int j = 0; j < varScores.size(); j++) {
				double value = varScores.get(j)[i];
				if (isVarScaled(j))
					list.add(percent(value, annualized));
				else
					list.add(EyeType.Float.format(value));
			}
		}
	}

	protected boolean includeAllVars() {
		return false;
	}

	@Override
	protected final void init() {
		TimeTableModel table = (TimeTableModel) this.table;
		// The benchmark is removed by value; the Integer cast picks List.remove(Object) rather
		// than removal by position.
		if (includeAllVars())
			varCols = table.getPlottedVars();
		else
			varCols = table.getScaledVars();

		if (benchmarkCol > -1) {
			varCols.remove((Integer) benchmarkCol);
		}

		// With no range given, the whole table is used.
		if (startRange == null)
			startRange = new Date(table.getFirstDate());
		else
			assert startRange.getTime() >= table.getFirstDate() : DateUtil
					.format(startRange) + " should be after "
					+ DateUtil.format(table.getFirstDate());
		if (endRange == null)
			endRange = new Date(table.getLastDate());

		// Scores already filled in, for example by copy, skip the window calculation.
		if (scores != null) {
			return;
		}

		// The table row count is used as an upper bound on the number of windows; the arrays are
		// trimmed to the real count after calcTimeRows.
		scores = new double[table.getRowCount()];
		if (benchmarkCol > -1) {
			benchmarkScores = new double[table.getRowCount()];
		}

		int rows = calcTimeRows(table);
		scores = Arrays.copyOfRange(scores, 0, rows);
		if (benchmarkCol > -1) {
			benchmarkScores = Arrays.copyOfRange(benchmarkScores, 0, rows);
		}
		if (hasVars()) {
			for (int i = 0; i < varScores.size(); i++) {
				varScores.set(i, Arrays.copyOfRange(varScores.get(i), 0, rows));
			}
		}
	}

	protected String percent(double d) {
		return EyeType.Percent.format(d);
	}

	protected final String percent(double score, boolean isPeriod) {
		// Period figures are passed through the subclass adjustToAnnual and shown in the
		// annualized colour.
		if (isPeriod)
			return emitAnnualized(percent(adjustToAnnual(score)));
		else
			return percent(score);
	}

	protected abstract void timeFrameInit();

	protected abstract void timeFrameUpdate();

	protected boolean useTypedVars() {
		return false;
	}

	private double[] adjustBy100(double[] score) {
		// The vector copies the input, so the shifted values never change the stored scores.
		ArrayRealVector av = new ArrayRealVector(score);
		av.mapAddToSelf(100);
		return av.getDataRef();
	}

	private void calcBenchmark() {

		// Only the first name in the table's benchmarkColumnNames entry is used; if that name is
		// not among the column names, indexOf leaves the column at -1.
		if (benchmarkCol == -1) {
			EyeTable table = this.table.getTable();
			List names = (List) table.require("benchmarkColumnNames");
			benchmarkCol = table.getColumnNames().indexOf(names.get(0));
		}
	}

	private void emitTypedVarHeaders() {
		if (hasVars()) {
			for (Integer colIndex : varCols) {
				int col = colIndex;
				String name = table.getColumnLabel(col);
				TimeTableModel model = (TimeTableModel) table;
				// Scaled variables get Percent columns and the rest get Float, to match the raw
				// doubles added by emitTypedVarValuesFor.
				if (model.isScaled(col))
					result.addColumn(name, EyeType.Percent);
				else
					result.addColumn(name, EyeType.Float);
				result.addColumnColor(name, "gray");
				result.addColumnDescription(name, table.getTable()
						.getColumnDescription(col));
			}
		}
	}

	private void emitTypedVarValuesFor(ArrayList list, int i) {
		if (hasVars()) {
			for (int j = 0; j < varScores.size(); j++) {
				double value = varScores.get(j)[i];
				list.add(value);
			}
		}
	}
}
