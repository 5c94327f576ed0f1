/*
 * Adapts an EyeTable to a Swing table model. Row counts, column names, classes and cell values are
 * read straight from the wrapped table, and this class adds display work on top: column labels,
 * widths, display types and text formatting. setTableData must run before most other calls,
 * because nearly every method dereferences the table field. It initialises the table, and
 * refreshData then runs the onSetTableData hook and fires a full data-changed event. Edits made
 * through update, updateById or updateRow write into the table's row arrays in place and then
 * refresh the whole model.
 */
package eye.transfer;

import com.jidesoft.chart.util.Pair;
import com.jidesoft.grid.ToolTipSupport;

import eye.client.EyeTypeLinker;
import eye.swing.Styles;
import eye.util.PrettyPrintable;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.vodel.term.TermVodel;

import javax.swing.table.AbstractTableModel;

public class EyeTableModel extends AbstractTableModel implements ToolTipSupport, PrettyPrintable {
	/**
	 * Wrapped data source, null until setTableData runs; while it is null only getRowCount and
	 * toPrettyString cope.
	 */
	protected EyeTable table;
	/**
	 * Time in milliseconds of the last setTableData call; zero means no data was ever set, which
	 * getValueAt uses to decide whether to log a failed lookup.
	 */
	private long lastUpdate;

	public EyeTableModel() {
	}

	public EyeTableModel(EyeTable table) {
		this();
		setTableData(table);
	}

	/**
	 * Two special names map to fixed labels, names beginning "monte-" go through formatMonte, and
	 * every other name falls back to TermVodel.getLabel.
	 */
	public static String formatColumnLabel(final String columnName) {
		if (columnName.equals("SPY")) {
			return "S&P 500";
		}
		if (columnName.equals("Russell 2000")) {
			return "Small Caps";
		}
		if (columnName.startsWith("monte-"))
			return formatMonte(columnName);
		return TermVodel.getLabel(columnName);
	}

	/**
	 * Strips the prefix and splits at the first colon, so "monte-1y:low_vol" gives "1y" on one
	 * HTML line and "low vol", styled by Styles.Fonts.s2, below it; a name without a colon makes
	 * substring throw.
	 */
	private static String formatMonte(String columnName) {
		columnName = columnName.substring("monte-".length());
		final int i = columnName.indexOf(":");
		final String interval = columnName.substring(0, i);
		final String reason = columnName.substring(i + 1).replace("_", " ");
		return interval + "<br>" + Styles.Fonts.s2(reason);
	}

	public boolean containsColumn(String key) {
		return table.containsColumn(key);
	}

	/**
	 * Every cell in the column must be a Number; a null cell throws NullPointerException on
	 * unboxing.
	 */
	public double[] createDoubleColumn(int col) {
		final double[] close = new double[getRowCount()];
		for (int ii = 0; ii < getRowCount(); ii++) {
			close[ii] = ((Number) getValueAt(ii, col)).doubleValue();
		}
		return close;
	}

	public double[] createDoubleColumn(String key) {
		return createDoubleColumn(findColumn(key));
	}

	@Override
	public int findColumn(String key) {
		return table.findColumn(key);
	}

	public String formatValueAt(int row, int col) {
		return table.getColumnTypes().get(col).format(getValueAt(row, col));
	}

	public int getAbsoluteIndex(int index) {
		return index;
	}

	@Override
	public Class<?> getColumnClass(int col) {
		// Declared column types win; without them the class of the first row's value is used, and
		// an empty untyped table reports Double.
		if (table.getColumnTypes() != null)
			return EyeTypeLinker.getType(table.getColumnTypes().get(col));
		else if (table.getRowCount() > 0) {
			return table.getValueAt(0, col).getClass();
		} else
			return Double.class;
	}

	@Override
	public int getColumnCount() {
		return table.getColumnNames().size();
	}

	public int getColumnIndex(String key) {
		return table.getColumnNames().indexOf(key);
	}

	public String getColumnLabel(int col) {
		// A label stored on the table takes precedence; the raw column name is only formatted when
		// none is set.
		final String label = table.getLabel(col);
		if (label != null)
			return label;
		else
			return formatColumnLabel(table.getColumnNames().get(col));
	}

	@Override
	public String getColumnName(int col) {
		return table.getColumnNames().get(col);
	}

	public EyeType getColumnType(int col) {
		return table.columnTypes.get(col);
	}

	public EyeType getColumnType(String key) {
		final int index = findColumn(key);
		// A missing key fails fast here instead of passing index -1 on to the column type list.
		if (index == -1) {
			throw new IllegalStateException("Could not find column " + key);
		} else {
			return table.columnTypes.get(index);
		}
	}

	public int getColumnWidth(String key) {
		final EyeType type = getColumnType(key);
		double width = 0;
		final int col = getColumnIndex(key);
		// Date, DateList and StringList get fixed widths and String columns take their longest
		// non-null value length; other types start at zero.
		switch (type) {
		case Date:
			width = 10;
			break;
		case DateList:
			width = 60;
			break;
		case String:
			for (int r = 0; r < getRowCount(); r++) {
				final String value = (String) getValueAt(r, col);
				if (value != null)
					width = Math.max(width, value.length());
			}
			break;
		case StringList:
			width = 160;
		}
		// The column name sets a floor, e.g. "Symbol" gives 6 * 1.1 = 6.6, so a String column
		// whose longest value has 4 characters ends up 6 after truncation; the result never
		// exceeds 80.
		width = Math.max(width, key.length() * 1.1);
		width = Math.min(width, 200);
		width = Math.min(width, 80);
		return (int) width;
	}

	public EyeType getDisplayType(String key) {
		EyeType itemType = getColumnType(key);
		// Name patterns override the stored type: a "Change_" prefix, a "%" or "Pct" suffix, the
		// name "score" or a zoomed column all display as Percent, and these are checked before the
		// Price and Code suffixes.
		if (key.startsWith("Change_") || key.endsWith("%")
				|| key.endsWith("Pct") || key.equals("score") ||
				getTable().getZoom(getColumnIndex(key))) {
			itemType = EyeType.Percent;
		} else if (key.endsWith("Price")) {
			itemType = EyeType.Price;
		} else if (key.endsWith("Code")) {
				itemType = EyeType.Coded;
		}
		return itemType;
	}

	public final double getDoubleAt(int row, int col) {
		return ((Number) getValueAt(row, col)).doubleValue();
	}

	/**
	 * Null and NaN cells are skipped, and if none remain the result is null. When there is a
	 * single distinct value it is widened by 2 on each side so the range has span, e.g. all 5
	 * gives (3, 7).
	 */
	public Pair<Double, Double> getRange(Object colName) {
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		boolean nonNull = false;
		final int col = table.findColumn(colName);
		final int max2 = getRowCount();
		for (int i = 0; i < max2; i++) {
			final Number obj = (Number) getValueAt(i, col);
			if (obj != null) {
				final double a2 = obj.doubleValue();
				if (!Double.isNaN(a2)) {
					max = Math.max(max, a2);
					min = Math.min(min, a2);
					nonNull = true;
				}
			}
		}
		if (nonNull == false)
			return null;
		if (min == max) {
			min -= 2;
			max += 2;
		}
		return new Pair<Double, Double>(min, max);
	}

	public int getRelativeIndex(int index) {
		return index;
	}

	@Override
	public int getRowCount() {
		if (table == null)
			return 0;
		return table.getRowCount();
	}

	public EyeTable getTable() {
		return table;
	}

	@Override
	public String getToolTipText(int col) {
		return getTable().getColumnNames().get(col);
	}

	@Override
	public Object getValueAt(int row, int col) {
		try {
			// Out-of-range indexes yield null instead of an exception.
			return table.getValueAt(row, col);
		} catch (IndexOutOfBoundsException e) {
			// A warning is logged only when setTableData has never run; once data has been set,
			// out-of-range reads return null silently.
			if (lastUpdate > 0) {
				final long time = System.currentTimeMillis() - lastUpdate;
				if (time < 3000)
					return null;
			} else {
				Log.warning("While accessing " + table + " at :" + row + ", " + col, e);
			}
			return null;// in case the table changed out
			// from under us
		}
	}

	public final Object getValueAt(int row, String key) {
		return getValueAt(row, table.findColumn(key));
	}

	public final Object getValueById(int recordId, int col) {
		// The row is found by record id rather than position and then indexed directly, so a bad
		// column index throws.
		return table.getRowById(recordId)[col];
	}

	public final Object getValueById(int recordId, String col) {
		return getValueById(recordId, table.findColumn(col));
	}

	public boolean isScaled(int column) {
		return table.getZoom(column);
	}

	public void refreshData() {
		// The subclass hook runs before the event, so listeners repaint from state the hook has
		// already prepared.
		onSetTableData();
		this.fireTableDataChanged();
	}

	public void removeById(Object tradeId, boolean merge) {
		table.removeRowById(tradeId, merge);
	}

	public void setTableData(EyeTable eyeTable) {
		// The timestamp and table are set before init and refreshData, so listeners notified by
		// the refresh read the new table.
		lastUpdate = System.currentTimeMillis();
		table = eyeTable;
		assert eyeTable.getColumnNames().size() > 0;
		table.init();
		refreshData();
	}

	public String toPrettyRow(int row, boolean header) {
		// Each cell is formatted through its column's EyeType and laid out in 30-character
		// columns; with header true the column names come first.
		final StringBuilder sb = new StringBuilder();
		if (header) {
			sb.append(StringUtil.columns(30, table.getColumnNames()));
			sb.append("\n");
		}
		for (int col = 0; col < getColumnCount(); col++) {
			sb.append(StringUtil.columns(30, new String[] {formatValueAt(row, col)}));
		}
		return sb.toString();
	}

	@Override
	public String toPrettyString() {
		final StringBuilder sb = new StringBuilder();
		toPrettyString("\n", sb);
		return sb.toString();
	}

	@Override
	public void toPrettyString(final String prefix, final StringBuilder sb) {
		if (table == null) {
			sb.append(prefix + " No table");
			return;
		}
		table.init();
		sb.append(prefix);
		sb.append(StringUtil.columns(30, table.getColumnNames()));
		int rows = 0;
		final int size = getRowCount(), cols = getColumnCount();
		for (int row = 0; row < size; row++) {
			sb.append(prefix);
			// Printing stops after eleven data rows and appends a "left" note in place of the
			// rest.
			if (rows++ > 10) {
				sb.append((size - rows) + " left ...");
				break;
			}
			for (int col = 0; col < cols; col++) {
				sb.append(StringUtil.pad(formatValueAt(row, col), 30));
			}
		}
	}

	public void update(int row, String key, Object value) {
		final Object[] vr = getTable().getRow(row);
		updateRow(vr, key, value);
	}

	public void updateById(Object id, String key, Object value) {
		final Object[] vr = table.getRowById(id);
		updateRow(vr, key, value);
	}

	/**
	 * Writes into the caller's row array in place, so that array must belong to the table. The
	 * type check is an assertion only, and refreshData fires a whole-table change even for one
	 * cell.
	 */
	public void updateRow(Object[] origValue, String key, Object value) {
		final int col = findColumn(key);
		assert table.typeCheck(value, col);
		origValue[col] = value;
		refreshData();
	}

	/**
	 * Subclass hook called by refreshData before the change event; empty here.
	 */
	protected void onSetTableData() {
	}
}
