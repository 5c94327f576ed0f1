package eye.client.yaml;

import eye.EyeConstants;
import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;
import eye.util.DateUtil;
import eye.util.UserException;
import eye.util.collection.ArrayUtil;
import eye.vodel.term.TermVodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * A view over a date window [startRow, endRow) of the source table; plotted columns are served
 * from adjustedSource, where scaled columns are rebased so each window starts at zero.
 */
public class TimeTableModel extends EyeTableModel {

	/**
	 * a copy of the source table, with the scaled columns recalculated
	 */
	public EyeTable adjustedSource;

	private int startRow, endRow;

	/** columns to recalculate */
	private boolean[] recalc;
	private boolean[] difCol;

	private RowFilter filter;

	@SuppressWarnings("unused")
	public class RandomFilter extends RowFilter {
		Random random = new Random();

		@Override
		public boolean accepts(int row) {
			return random.nextInt(3) == 1;
		}

	}

	public class BenchmarkFilter extends RowFilter {
		int benchCol = -1;
		boolean up;

		public BenchmarkFilter(boolean below, String... colNames) {
			// When several names are present, the last one found wins.
			for (String name : colNames) {
				if (table.containsColumn(name)) {
					benchCol = findColumn(name);
				}
			}
			if (benchCol == -1) {
				throw new IllegalStateException("Missing column(s):"
						+ ArrayUtil.toString(colNames));
			}
			up = below;
		}

		@Override
		public boolean accepts(int row) {
			double value = table.getDoubleAt(row, benchCol);
			// A factor of exactly 1 is accepted either way; otherwise below selects rising rows
			// (above 1).
			if (value == 1) {
				return true;
			}
			return up ? value > 1 : value < 1;
		}

	};

	public abstract class RowFilter {
		public abstract boolean accepts(int row);
	}

	@Override
	public String formatValueAt(int row, int col) {
		if (col == 0) {
			Object date = getValueAt(row, col);
			if (date == null) {
				return "";
			}
			return EyeConstants.dateFormat.format(date);
		}
		return super.formatValueAt(row, col);
	}

	/** remember that the start row is in flux */
	public int getAbsoluteIndex(int row) {
		return row + startRow;
	}

	public int getDataRowCount() {
		return adjustedSource.getRowCount();
	}

	public RowFilter getFilter() {
		return filter;
	}

	public Long getFirstDataDate() {
		return (Long) getTable().getValueAt(0, 0);
	}

	public Long getFirstDate() {
		return (Long) getValueAt(0, 0);
	}

	public Long getLastDataDate() {
		if (getTable() == null || getTable().getRowCount() == 0) {
			throw new UserException(
					"Uh oh, you asked for the last row of a null or empty table. That tends not to work very well...",
					false);
		}
		return (Long) getTable().getValueAt(getTable().getRowCount() - 1, 0);
	}

	public Long getLastDate() {
		return (Long) getValueAt(getRowCount() - 1, 0);
	}

	/** returns the last value in the column that is neither null nor NaN */
	public double getLastValue(int col) {
		// Scans backward, so an all-null or all-NaN column returns NaN.
		for (int i = getRowCount() - 1; i >= 0; i--) {
			Number value = (Number) getValueAt(i, col);
			if (value != null) {
				if (value instanceof Double && ((Double) value).isNaN()) {
					continue;
				}
				return value.doubleValue();
			}
		}
		return Double.NaN;
	}

	/** WARNING - the raw data isn't adjusted */
	public Date getNextDate() {
		// endRow is exclusive, so it is the next row unless it is past the end.
		if (endRow == adjustedSource.getRowCount()) {
			return null;
		}
		return adjustedSource.getDate(endRow, 0);
	}

	public List<Integer> getPlottedVars() {
		List<Integer> vars = new ArrayList<Integer>();
		// Columns 0 and 1 are skipped; column 0 holds the date.
		for (int col = 2; col < table.getColumnCount(); col++) {
			String colName = (String) table.getColumnNames().get(col);
			if (TermVodel.isPlotted(colName)) {
				vars.add(col);
			}
		}
		return vars;
	}

	/** get the change from startDate to endDate on the given column */
	public double getRangeFor(int col, Date startDate, Date endDate) {
		// A temporary model with the same filter, so this model's range is left as it is; the
		// result is the rebased value at the last row up to endDate.
		TimeTableModel t = new TimeTableModel();
		t.setFilter(getFilter());
		t.setTableData(getTable());
		t.setRange(startDate, endDate, true);
		double result = t.getLastValue(col);
		return result;
	}

	/** the underlying table may have been adjusted but will not be! */
	public Object getRawValueAt(int row, int col) {
		int absRow = row + startRow;
		return table.getValueAt(absRow, col);
	}

	/** remember that the start row is in flux */
	public int getRelativeIndex(int row) {
		return row - startRow;
	}

	public int getRowCount() {
		if (table == null) {
			return 0;
		}
		return endRow - startRow;
	}

	/** get all the columns that are scaled and are vars or monte */
	public List<Integer> getScaledVars() {
		List<Integer> vars = new ArrayList<Integer>();
		// Columns 0 and 1 are never included.
		for (int col = 2; col < table.getColumnCount(); col++) {
			String colName = (String) table.getColumnNames().get(col);
			if (isScaled(col)) {
				if (TermVodel.isPlotted(colName) || colName.contains("monte")) {
					vars.add(col);
				}
			}
		}
		return vars;
	}

	/** always gets the data adjusted for start */
	public Object getValueAt(int row, int col) {
		row = row + startRow;
		// row is already absolute here; assertions are off unless enabled.
		assert (row < endRow) : row + " when the end row is " + endRow;

		return adjustedSource.getValueAt(row, col);
	}

	public boolean isPrimary(int col) {
		String name = getColumnName(col);
		return isScaled(col) || name.endsWith("rank")
				|| name.endsWith("change");
	}

	public boolean isScaled(int col) {
		return table.getZoom(col);
	}

	public void setFilter(RowFilter filter) {
		this.filter = filter;
	}

	/**
	 * Picks the first row whose date is at or after startDate. With extend false the end row is
	 * exclusive of endDate; with extend true the first row past endDate is kept. If no end is
	 * found the window runs to the last row, and if every date is before startDate the window is
	 * empty.
	 */
	public void setRange(Date startDate, Date endDate, boolean extend) {
		EyeTable t = getTable();
		int datecol = table.findColumn("date");
		long time0 = startDate.getTime();
		long time1 = endDate.getTime();

		endRow = -1;
		startRow = -1;

		// TODO - filter here

		boolean start = false;
		for (int i = 0; i < table.getRowCount() && endRow == -1; i++) {
			long time = (Long) table.getValueAt(i, datecol);
			if (!start) {
				if (time == time0) {                        //exactly equal
					startRow = i;
					start = true;
				} else if (time > time0) {                   //start of new range
					startRow = i;
					start = true;
				}
			}
			if (start) {
				// i never equals the row count inside the loop, so this branch is not taken; the
				// end falls back to the check after the loop.
				if (table.getRowCount() == i) {             // last row
					endRow = i;
				} else if (time >= time1 && !extend) {      // exclude equality
					endRow = i;
				} else if (time > time1 && extend) {        // must be after
					endRow = i + 1;
				} else if (time == time1) {                  // exactly equal
					endRow = i + 1;
				}
			}
		}

		if (!start) { // if we start after the end of the series, then there is
			// nothing
			endRow = startRow = 0;
		} else if (endRow < startRow) {
			// if not found, answer everything to the end
			endRow = table.getRowCount();
		}

		if (t != table) {
			assert false : ("How did this happen?");
		}
		// Rebasing depends on the window start, so every range change must recompute
		// adjustedSource.
		recalculate();
	}

	@Override
	public String toString() {
		if (getRowCount() == 0) {
			return "Empty TimeTableModel";
		}
		return "TimeTableModel:" + DateUtil.format(getFirstDate()) + " to "
				+ DateUtil.format(getLastDate());
	}

	/** flags the columns that recalculate() rescales or re-bases */
	public void whichColumnsToAdjust() {
		recalc = new boolean[table.getColumnCount()];
		// special cases
		difCol = new boolean[table.getColumnCount()];
		for (int col = 0; col < table.getColumnCount(); col++) {
			recalc[col] = isScaled(col);
			// differences are not just scaled, they are re-based
			difCol[col] = getColumnName(col).startsWith("plot-dif");
		}
	}

    @Override
    protected void onSetTableData() {

        // With no rows, adjustedSource and the range stay as they were.
        int rows = table.getRowCount();

        if (rows > 0) {

            // this is saved for the col names
            adjustedSource = table.copy();
            // raw data would no longer match the rescaled copy.
            adjustedSource.rawData = null;// raw data will now be obsolete

            // The column flags must exist before recalculate() reads them.
            whichColumnsToAdjust();

            assert table.getRowCount() > 0;

            startRow = 0;
            endRow = rows;

            // finally, start the job of recalculation
            recalculate();
        }
    }

	/**
	 * when the underlying data of a table or its date range changes, apply an
	 * offset to plotted columns so that they plot like YoY lines Since a date
	 * range biased set can have widely varying values, we have to give the
	 * normalized curve something to compare with
	 */
    private void recalculate() {

        // Each scaled column compounds from 100 at startRow, so the written value is the growth so
        // far minus 100. For example, factors 1.1 then 1.2 give 0, then 10, then 32 on the next
        // row.
        int cols = table.getColumnCount();

        // seed all compound values to 100
        double[] compound = new double[cols];
        Arrays.fill(compound, 100.0);

        final int STARTING_PRICE = 100;

        // for each row, bump the compound value by multiplying with
        // the plotted value
        for (int r = startRow; r < endRow; r++) { //rows, no skip

            Object[] row = table.getRow(r);
            // set the values !
            Object[] destRow = adjustedSource.getRow(r);
            assert destRow != null;

            boolean accept = (getFilter() == null || getFilter().accepts(r));

            // the old value should be used so the new value can be
            // applied correctly
            for (int c = 0; c < cols; c++) {
                if (recalc[c]) {

                    // the correct normalization of differences is to subtract
                    if (difCol[c]) {
                        // Difference columns are re-based against column 1's compound, so they
                        // start at 0 and track the gap between the two series.
                        destRow[c] = compound[c] - compound[1];// start with 0
                    } else {
                        // The value is written before this row's factor is applied, so the first
                        // row in the window is always 0.
                        destRow[c] = compound[c] - STARTING_PRICE;
                    }

                    // Rejected rows still get the running value but do not move it, so the line
                    // stays flat across them.
                    if (accept) {  // only accepted values get compounded
                        // Scaled cells must hold Double factors; a null or other Number fails
                        // here.
                        double d = (Double) row[c];
                        compound[c] *= d;
                    }
                }
            }
        }
    }
}
