package eye.transfer;

import eye.service.ConnectionService;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.EyeMap;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.util.StringUtil;
import eye.util.collection.AbstractIterable;
import eye.util.collection.ArrayUtil;
import eye.util.logging.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Tabular data made of column names, column types and rows.
 * 
 * Column meta data is stored in the attributes of the underlying data.
 */
public class EyeTable extends EyeData {
	public interface TableQuery {
		/**
		 * true=match, return this row
		 * 
		 * false=stop looking
		 * 
		 * null=keep looking
		 * 
		 * @param row
		 * @return
		 */
		Boolean matches(int row);
	}

	public class ColumnNotFoundException extends RuntimeException {
		public String column;

		public ColumnNotFoundException(final String column) {
			super("Cannot find column " + column + " current columns are " + getColumnNames() + " ");
			this.column = column;
		}
	}

	public static int PRETTY_PRINT_COL_SIZE = 30;
	public static String COLUMN_NAMES = "columnNames";
	public static String COLUMN_TYPES = "columnTypes";
	public static String COLUMN_COLORS = "columnColors";
	public static String COLUMN_ZOOMS = "columnZooms";
	public static String COLUMN_LABELS = "columnLabels";
	public static String COLUMN_DESCRIPTIONS = "columnDescriptions";

	public static int NUM_ROWS_TO_SHOW = 20;

	public String exportNullToken = "NULL";

	public String exportFalseToken = "FALSE";

	public String exportTrueToken = "TRUE";

	public ArrayList<String> columnNames = new ArrayList<String>();

	private transient HashMap<Object, Object[]> rowMap = null;

	protected ArrayList<EyeType> columnTypes;

	protected ArrayList<Object[]> rows = new ArrayList<Object[]>();

	public boolean useIndex;
	private boolean initted;
	public transient String rawData;

	/**
	 * This assigns the shared static, so building any table changes how many rows every table
	 * prints.
	 */
	public EyeTable() {
		setType("Table");
		NUM_ROWS_TO_SHOW = 10;
	}

	public EyeTable(final String string) {
		this();
		setName(string);
	}

	/**
	 * NOTE: columns are zero based. if you want to append past the end then use {@link #addColumn(String)}
	 * 
	 */
	public final void addColumn(final int index, final String name, final EyeType type) {
		addColumnName(index, name);
		addColumnType(index, type);
	}

	public final void addColumn(final String string) {
		addColumn(string, null);
	}

	/**
	 * When a type is given, missing types for the earlier columns are inferred first, so the new
	 * type lands at its matching column index.
	 */
	public final void addColumn(final String columnName, final EyeType type) {
		if (type != null) {
			ensureColumnTypes();
		}
		addColumn(getColumnNames().size(), columnName, type);
	}

	public void addColumnColor(final String name, final String color) {
		addColumnMetaData(COLUMN_COLORS, name, color, "#000000");
	}

	public void addColumnDescription(final String name, final String descriptor) {
		addColumnMetaData(COLUMN_DESCRIPTIONS, name, descriptor, "");
	}

	public final void addColumnName(final int columnNumber, final String columnName) {
		getColumnNames().add(columnNumber, columnName);
	}

	public final void addColumnNames(final List<String> columnNames) {
		getColumnNames().addAll(columnNames);
	}

	public final void addColumnNames(final String... columnNames) {
		Collections.addAll(getColumnNames(), columnNames);
		// Types are extended only when some already exist; otherwise the table stays untyped, and
		// getType reports String.
		if ((columnTypes != null) && (columnTypes.size() > 0)) {
			ensureColumnTypes();
		}
	}

	public void addColumns(final String string) {
		// The spec looks like "name:Type, other". Blanks around commas and colons are dropped. A
		// name without a type gets one inferred from its suffix, and an unknown type name makes
		// valueOf throw.
		final String[] split = string.split(" *, *");
		for (final String name : split) {
			final String[] split2 = name.split(" *: *");
			final String name2 = split2[0].trim();
			EyeType type;
			if (split2.length > 1) {
				type = EyeType.valueOf(split2[1].trim());
			} else {
				type = inferTypeFor(name2);
			}
			addColumn(name2, type);
		}
	}

	/**
	 * Before any types exist, only index 0 can be used to start the list. Later indices must stay
	 * within the list's current size, as ArrayList.add requires.
	 */
	public void addColumnType(final int index, final EyeType type) {
		if (columnTypes == null) {
			if (index != 0) {
				if (type == null) {
					// an untyped table stays untyped
					return;
				}
				throw new IllegalStateException("cannot add type to index " + index);
			}
			columnTypes = new ArrayList();
		}

		columnTypes.add(index, type);
	}

	public final void addColumnTypes(final EyeType... columnTypes) {
		if (getColumnTypes() == null) {
			setColumnTypes(columnTypes);
		} else {
			Collections.addAll(getColumnTypes(), columnTypes);
		}
	}

	public final void addColumnTypes(final List<EyeType> columnTypes) {
		this.columnTypes.addAll(columnTypes);
	}

	public void addRow(final List list) {
		addRow(list.toArray());
	}

	/**
	 * does a instance of check. does NOT do any type conversion.
	 * 
	 */
	public void addRow(final Object... row) {
		init();
		checkValues(row);
		rows.add(row);
		rowMap = null;

	}

	/**
	 * extends the row with nulls if the rows has too few columns.
	 * 
	 * @param row
	 */
	public void addRowWithNulls(final List<Object> row) {
		addRowWithNulls(row.toArray());
	}

	/**
	 * Only short rows are padded; a long row is added as it is, with no length assertion.
	 */
	public void addRowWithNulls(Object... row) {
		init();
		assert getColumnNames() != null;
		if (row.length < getColumnNames().size()) {
			row = ArrayUtil.resize(row, getColumnNames().size());
		}
		assert typeCheck(row);
		rows.add(row);
	}

	/**
	 * does not thow a error for missing rows (i.e. short rows that are not added are ok). might throw a null pointer
	 * exception.
	 * 
	 * @param objects
	 */
	public void addShortRow(final Object... objects) {
		// Pads with nulls or truncates to the column count before the usual checks run.
		addRow(Arrays.copyOf(objects, columnNames.size()));
	}

	/**
	 * handle potentially missing (padding) values from addColumns at the end.
	 */
	public void adjustRowSizes() {
		final int nColumns = getColumnCount();
		for (int row = 0; row < getRowCount(); row++) {
			if (rows.get(row).length < nColumns) {
				rows.set(row, Arrays.copyOf(rows.get(row), nColumns));
			}
		}
	}

	public List<Object[]> allRows() {
		init();
		return rows;
	}

	/**
	 * Returns the new column's index. Assumes columnTypes is not null, and gives every existing
	 * row the same value.
	 */
	public int appendColumn(final String title, final EyeType type, final Object value) {
		final int length = columnNames.size();
		columnNames.add(title);
		columnTypes.add(type);
		for (int r = 0; r < getRowCount(); r++) {
			final Object[] row = rows.get(r);
			rows.set(r, ArrayUtils.add(row, value));
		}
		rowMap = null;
		return length;
	}

	public void appendToRow(final int row, final Object value) {
		final Object[] row2 = ArrayUtil.append(rows.get(row), value);
		rows.set(row, row2);
	}

	public void checkValues(final Object... row) {
		assert getColumnNames() != null;
		assert row.length == getColumnNames().size() : "Wrong number of columns\n"
				+ StringUtil.columns(40, getColumnNames()) + "\n" + StringUtil.columns(40, row) + "\n should match"
				+ ", expected " + getColumnNames().size() + " got " + row.length;
		assert typeCheck(row);
	}

	public Object[] cloneRow(final int row) {
		return getRow(row).clone();
	}

	public boolean containsColumn(final String string) {
		return columnNames.contains(string);
	}

	/**
	 * creates a copy with its own row arrays
	 * 
	 * @return
	 */
	public EyeTable copy() {

		// The column names and types, the rows and the arrays inside them are copied, and the
		// index is reset so it is rebuilt from the new arrays.
		try {

			final EyeTable table = (EyeTable) clone();
			table.columnNames = new ArrayList<>(columnNames);
			table.columnTypes = (columnTypes == null) ? null : new ArrayList<>(columnTypes);

			table.rows = new ArrayList<>();
			table.rowMap = null;
			for (final Object[] values : rows) {

				table.rows.add(values.clone());

			}

			return table;
		} catch (final CloneNotSupportedException e) {
			throw ExceptionUtil.wrap(e);
		}
	}

	public final void createRow() {

		addRow(new Object[getColumnNames().size()]);
	}

	public HashMap<Object, Object[]> createRowMap(final int key) {
		init();
		final HashMap map = new HashMap();

		// Only the first row for a key is indexed. A key whose first row holds null in the key
		// column is replaced by a later row with the same key.
		for (final Object[] row : rows) {
			// on duplicate keys the first row wins
			if (map.get(row[key]) == null) {
				map.put(row[key], row);
			}
		}
		return map;
	}

	/**
	 * Types are inferred only for the columns past the end of the existing list; types already set
	 * are never replaced.
	 */
	public ArrayList<EyeType> ensureColumnTypes() {
		if (columnTypes == null) {
			inferColumnTypes();

		} else {
			if (columnTypes.size() < getColumnNames().size()) {
				// if we add columns then we need to extend
				inferColumnTypes();
			}
		}
		return getColumnTypes();
	}

	public String ensureRawData() {
		String d = rawData;
		if (d == null) {
			d = new TsvExportVisitor().runToString(this);
		}
		return d;
	}

	public Object[] ensureRow(final Object rowId) {
		Object[] row = getRowById(rowId);
		if (row == null) {
			row = new Object[getColumnNames().size()];
			// Assumes rowMap is not null, which holds because getRowById just built it. The new
			// row is added to both the index and the row list so the two stay consistent.
			rowMap.put(rowId, row);
			rows.add(row);
			// Column 0 holds the id because the index is always built on column 0.
			row[0] = rowId;
		}
		return row;
	}

	/**
	 * A Number is taken as a column index without a bounds check. Anything other than a Number or
	 * a String fails with ClassCastException.
	 */
	public int findColumn(final Object column) {
		if (column instanceof Number) {
			return ((Number) column).intValue();
		}

		final String coln = (String) column;
		// first look for exact match

		int index = columnNames.indexOf(coln);
		if (index == -1) {
			// then look for case insensitive match
			index = StringUtil.ignoreCaseIndexOf(columnNames, coln);
			if (index == -1) {
				throw new ColumnNotFoundException(coln);
			}
			assert false : coln + " is the wrong case";
		}
		return index;
	}

	/**
	 * Rows are expected newest first; returns the first row dated on or before the target, or -1
	 * when there is none.
	 */
	public int findDateDecendingOrder(final Date target, final int datecol) {
		for (int r = 0; r < rows.size(); r++) {
			if (DateUtil.beforeOrEquals(getValueAt(r, datecol), target)) {
				return r;
			}
		}
		return -1;
	}

	/**
	 * formats to a string using association column type formatter
	 * 
	 * @param column
	 * @param value
	 * @return
	 */
	public String formatValue(final Object value, final int column) {
		return getColumnTypes().get(column).format(value);
	}

	/**
	 * get the value cast to the type the caller expects
	 * 
	 * 
	 * @param r
	 * @param column
	 * @return
	 */
	public final <X> X get(final int r, final int column) {
		return (X) getValueAt(r, column);
	}

	public final int getColumnCount() {
		return getColumnNames().size();
	}

	public <C> Iterable<C> getColumnData(final int col, final Class<C> class1) {
		init();
		return new AbstractIterable<C>() {
			int rowNext = 0;

			@Override
			protected C computeNext() {
				// Null cells are skipped by recursion, so a long run of nulls adds one stack frame
				// per null.
				if (rowNext >= getRowCount()) {
					endOfData();
					return null;
				}
				// null values are skipped

				final Object row = getValueAt(rowNext++, col);
				if (row == null) {
					return computeNext();
				}
				return (C) row;
			}
		};
	}

	public <T> T getColumnData(final int datacolumn, final String labels) {
		final List<T> list = (List<T>) get(labels);
		if (list == null) {
			return null;
		}
		if (list.size() <= datacolumn) {
			return null;
		}
		return list.get(datacolumn);
	}

	public final String getColumnDescription(final int col) {
		final List<String> list = get(COLUMN_DESCRIPTIONS);
		if ((list == null) || (list.size() <= col)) {
			return null;
		}
		return list.get(col);
	}

	public final String getColumnDescription(final String string) {
		return getColumnDescription(findColumn(string));
	}

	public int getColumnIndex(final String columnName) {
		return getColumnNames().indexOf(columnName);
	}

	public final ArrayList<String> getColumnNames() {
		return columnNames;
	}

	/**
	 * the column types. the column can be shorter than the number of columns but it cannot be longer.
	 * 
	 * @return
	 */
	public final ArrayList<EyeType> getColumnTypes() {
		return columnTypes;

	}

	public Date getDate(final int row, final int column) {
		int row2;
		if (row < 0) {
			row2 = getRowCount() + row;
		} else {
			row2 = row;
		}
		return DateUtil.toDate(getValueAt(row2, column));
	}

	public Date getDate(final int row, final String column) {

		return getDate(row, findColumn(column));
	}

	public double getDouble(final int row, final int column) {
		final Object v = get(row, column);
		if (v instanceof Double) {
			return ((Double) v).doubleValue();
		} else if (v instanceof Number) {
			return ((Number) v).doubleValue();
		} else if (v instanceof String) {
			return NumberUtil.parseDouble((String) v);
		} else {
			throw new IllegalStateException("Cannot cast " + v + " to a double");
		}
	}

	/** returns the value as a double, parsing strings and returning NaN for null */
	public final double getDoubleAt(final int row, final int column) {
		final Object val = getValueAt(row, column);
		if (val == null) {
			return Double.NaN;
		} else if (val instanceof String) {
			return Double.parseDouble((String) val);
		} else {
			return ((Number) val).doubleValue();
		}
	}

	public final double getDoubleAt(final int row, final String column) {
		return getDoubleAt(row, findColumn(column));
	}

	/** returns the label of the column, or its name if it has no label */
	public String getHandle(final int c) {
		String l = getLabel(c);
		if (l == null) {
			l = getName(c);
		}
		return l;

	}

	public Set getIds() {
		if (rowMap == null) {
			rowMap = createRowMap(0);
		}
		return rowMap.keySet();
	}

	public int getInt(final int r, final int column) {
		final Object value = get(r, column);
		if (value == null) {
			return 0;
		}
		return NumberUtil.toInteger(value);
	}

	public String getLabel(final int col) {
		return getColumnData(col, COLUMN_LABELS);
	}

	public final String getLabel(final String string) {
		return getLabel(findColumn(string));
	}

	/**
	 * A non-Number value throws ClassCastException; null gives null.
	 */
	public final Long getLongAt(final int row, final int column) {
		final Number v = (Number) getValueAt(row, column);
		if (v == null) {
			return null;
		}
		if (v instanceof Long) {
			return (Long) v;
		} else {
			return v.longValue();
		}
	}

	public final Long getLongAt(final int row, final String column) {
		return getLongAt(row, findColumn(column));
	}

	public String getName(final int column) {
		return getColumnNames().get(column);
	}

	public Object[] getRow(final int row) {

		if ((row < 0) || (row >= rows.size())) {
			return null;
		}
		return rows.get(row);
	}

	public EyeMap<Object> getRowAsMap(final int rowNumber) {
		init();
		return getRowAsMap(getRow(rowNumber));
	}

	/**
	 * must be a unique key. only useful if you have a key on column 0
	 * 
	 * @param iD
	 * @return
	 */
	public EyeMap<Object> getRowAsMapById(final Object iD) {
		init();
		return getRowAsMap(getRowById(iD));
	}

	/**
	 * requires a unique column so like a primary key on col 0 on a sql table
	 * 
	 * @param iD
	 * @return
	 */
	public Object[] getRowById(final Object iD) {
		// The id index on column 0 is built lazily on first lookup. insertRow, removeRow, addRow,
		// appendColumn and removeColumn reset it to null so it gets rebuilt, while sortBy and
		// setRows leave it as it is.
		if (rowMap == null) {
			rowMap = createRowMap(0);
		}
		assert rowMap != null;
		return rowMap.get(iD);
	}

	public final int getRowCount() {
		init();
		return rows.size();
	}

	public int getRowIndex(final Object[] row) {
		return rows.indexOf(row);
	}

	/**
	 * the rows, loaded from the raw data if needed.
	 * 
	 * @return
	 */
	public ArrayList<Object[]> getRows() {
		init();
		return rows;
	}

	/** defaults to strings if column types are not set */
	public EyeType getType(final int col) {
		if (columnTypes == null) {
			return EyeType.String;
		}
		return columnTypes.get(col);
	}

	/**
	 * A negative row counts back from the end: -1 is the last row.
	 */
	public Object getValueAt(final int row, final int column) {
		int r;
		if (row < 0) {
			r = getRowCount() + row;
		} else {
			r = row;
		}
		final Object[] rs = rows.get(r);

		try {
			return rs[column];
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new ArrayIndexOutOfBoundsException(Arrays.toString(rs) + " does not have " + column);
		}
	}

	/** returns the value in the named column */
	public final <T> T getValueAt(final int row, final String column) {
		return (T) getValueAt(row, findColumn(column));
	}

	/**
	 * looks up the row by its id and returns the value in the named column
	 * 
	 * @param rowId
	 * @param column
	 * @return
	 */
	public <T> T getValueById(final Object rowId, final String column) {

		final int columnIndex = findColumn(column);

		final Object[] row = getRowById(rowId);
		assert row != null;
		return (T) row[columnIndex];

	}

	public final boolean getZoom(final int col) {
		final List<Boolean> zooms = (List<Boolean>) get(COLUMN_ZOOMS);
		if (zooms == null) {
			return false;
		}
		// Throws for columns past the end of the list, and unboxing a null entry throws
		// NullPointerException.
		final Boolean b = zooms.get(col);
		return b;
	}

	/**
	 * guess the datatype for each column based on the name of the column
	 */
	public void inferColumnTypes() {
		if (columnTypes == null) {
			columnTypes = new ArrayList<EyeType>();
			for (int i = 0; i < getColumnNames().size(); i++) {
				columnTypes.add(inferTypeFor(i));
			}
			// This rebuilds columnTypes from the list just filled, with the same values in a new
			// list.
			setColumnTypes(columnTypes);// type check
		} else {
			// fill in the rest of the columns if they are missing
			for (int i = columnTypes.size(); i < getColumnNames().size(); i++) {
				columnTypes.add(inferTypeFor(i));
			}
		}
	}

	/**
	 * like a constructor except there are things to do that depend on all this objects fields being set
	 * 
	 * loads the rows from the raw data on first use
	 */
	public void init() {

		// Rows are loaded from rawData only once; after loading rawData is cleared, so later calls
		// are cheap and a second load can never append the same rows twice.
		if (!initted) {
			if (rawData != null) {
				// The loader needs column types to convert the text cells, so any table built with
				// rawData must have its types set before the first row access.
				assert getColumnTypes() != null : "column types are required for " + this;
				TsvLoader.load(this, rawData);
				rawData = null;
			}
			initted = true;
		}

	}

	public void insertRow(final int position, final Object... row) {
		checkValues(row);
		rows.add(position, row);
		// if we move rows around we need to recreate the index
		rowMap = null;
	}

	/**
	 * merges any change made to this table into the other
	 * 
	 * 
	 * 
	 * @param importantTable
	 */
	public void mergeInto(final EyeTable importantTable) {
		init();
		// The rows list and the row index are shared with the target rather than copied, so later
		// row edits on either table show in both. Names, types and attributes are shallow copies.
		assert contents != null;
		assert getColumnNames() != null;
		importantTable.rows = rows;
		importantTable.setColumnNames((ArrayList<String>) columnNames.clone());
		importantTable.columnTypes = (ArrayList<EyeType>) columnTypes.clone();
		importantTable.contents = (LinkedHashMap) contents.clone();
		importantTable.rowMap = rowMap;

	}

	public double parseDouble(final int r, final int c) {
		final Object value = getValueAt(r, c);
		if (value instanceof Number) {
			final Number number = (Number) value;
			return number.doubleValue();
		}
		final String value2 = (String) getValueAt(r, c);
		return NumberUtil.parseDouble(value2);
	}

	/**
	 * Stops at the first true or false answer. False means no match was found and gives -1, just
	 * like scanning every row without a match.
	 */
	public int query(final TableQuery query) {
		for (int r = 0; r < getRowCount(); r++) {

			final Boolean matches = query.matches(r);
			if (matches == null) {
				continue;

			} else if (matches) {
				return r;
			} else {
				return -1;
			}

		}
		return -1;
	}

	public void removeColumn(final int column) {
		columnNames.remove(column);
		final int size = (columnTypes == null) ? 0 : columnTypes.size();
		// Types may be shorter than names, so only an existing type entry is removed.
		if (size > column) {
			columnTypes.remove(column);
		}
		removeColumnField(COLUMN_COLORS, column);
		removeColumnField(COLUMN_DESCRIPTIONS, column);
		removeColumnField(COLUMN_ZOOMS, column);
		removeColumnField(COLUMN_LABELS, column);

		for (int r = 0; r < getRowCount(); r++) {
			final Object[] row = rows.get(r);
			rows.set(r, ArrayUtils.remove(row, column));
		}
		rowMap = null;

		// reset the raw data
		rawData = null;

	}

	public void removeColumn(final String columnName) {
		final int findColumn = findColumn(columnName);
		removeColumn(findColumn);
	}

	public Object[] removeRow(final int rowNum) {
		final Object[] remove = rows.remove(rowNum);
		rowMap = null;
		return remove;
	}

	/**
	 * removes this row from both the sorted list and the index map
	 * 
	 * @param iD
	 * @param strict
	 */
	public void removeRowById(final Object iD, final boolean strict) {
		// Needs rowMap to exist, for example after getRowById has run; strict is ignored.
		// rows.remove matches by equals, which for arrays means the same instance, so the row
		// stored in the index must be the very array held in rows.
		final Object[] remove = rowMap.remove(iD);
		if (remove == null) {
			// When the map is empty, building this message throws NoSuchElementException instead.
			throw new IllegalStateException("Cannot find " + iD + " our row map has " + rowMap.size()
					+ " entries. First id is " + rowMap.keySet().iterator().next());
		}
		rows.remove(remove);
	}

	public Object[] requireRow(final Object sessionID) {
		final Object[] row = getRowById(sessionID);
		if (row == null) {
			throw new IllegalStateException(sessionID + " must be bown to a row");
		}
		return row;

	}

	public void setColumnColor(final int i, final String variablesColor) {
		((List) get(COLUMN_COLORS)).set(i, variablesColor);

	}

	public void setColumnColors(final ArrayList<String> strings) {
		assert strings.size() == getColumnNames().size();
		set(COLUMN_COLORS, strings);

	}

	public void setColumnNames(final ArrayList<String> columnNames) {
		this.columnNames = columnNames;
	}

	public void setColumnTypes(final ArrayList rawTypes) {

		columnTypes = new ArrayList<EyeType>();
		for (final Object stringOrType : rawTypes) {

			EyeType type;
			if (stringOrType instanceof String) {
				type = EyeType.valueOf((String) stringOrType);
			} else if (stringOrType instanceof EyeType) {
				type = (EyeType) stringOrType;

			} else {
				throw ExceptionUtil.throwUnsupported(stringOrType);
			}
			columnTypes.add(type);
		}
	}

	public void setColumnTypes(final EyeType... eyeTypes) {
		this.columnTypes = new ArrayList<EyeType>();
		Collections.addAll(columnTypes, eyeTypes);
	}

	/**
	 * converts the strings to {@link EyeType}s.
	 * 
	 * @param colTypes
	 */
	public void setColumnTypes(final String... colTypes) {
		columnTypes = new ArrayList<EyeType>();
		for (final String string : colTypes) {
			final EyeType type = EyeType.valueOf(string);
			columnTypes.add(type);
		}
	}

	/** set the label for the column. will extends the labels column as needed */
	public void setLabel(final int column, final String newLables) {
		final List<String> ensureSet = ensureList(COLUMN_LABELS);
		// fill up the list sometimes its empty
		while (ensureSet.size() < getColumnNames().size()) {

			ensureSet.add(null);
		}
		ensureSet.set(column, newLables);
	}

	public void setRowMap(final HashMap rowMap) {
		this.rowMap = rowMap;
		useIndex = true;
	}

	public void setRows(final ArrayList<Object[]> rows) {
		this.rows = rows;
	}

	/** must not change the type of the underlying variable */
	public void setValueAt(final Object value, final int row, final int column) {
		assert typeCheck(value, column);
		int r;
		if (row < 0) {
			r = rows.size() + row;
		} else {
			r = row;
		}
		final Object[] rs = rows.get(r);
		try {
			rs[column] = value;
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new ArrayIndexOutOfBoundsException(Arrays.toString(rows.get(r)) + " does not have index " + column
					+ " it only as " + rs.length + " rows");
		}

	}

	public final void setValueAt(final Object value, final int row, final String column) {
		setValueAt(value, row, findColumn(column));
	}

	@Override
	public int size() {
		return getRowCount();
	}

	public void sortBy(final Comparator<Object[]> compare) {
		rows.sort(compare);
	}

	/** sort by this column index */
	public void sortBy(final int column) {
		sortBy(column, false);
	}

	/** sort by this column index */
	public void sortBy(final int column, final boolean reverse) {
		Collections.sort(rows, new Comparator<Object[]>() {
			@Override
			public int compare(final Object[] o1, final Object[] o2) {
				if (reverse) {
					return ObjectUtil.compare(o2[column], o1[column]);
				} else {
					return ObjectUtil.compare(o1[column], o2[column]);
				}

			}
		});

	}

	@Override
	public void toPrettyString(final String indent, final StringBuilder sb) {
		init();
		super.toPrettyString(indent, sb);
		sb.append(indent);
		sb.append(StringUtil.columns(PRETTY_PRINT_COL_SIZE, getColumnNames()));
		int i = 0;
		final int rowCount = getRowCount();

		if (rowCount == 0) {
			sb.append(indent).append("No Rows");

		} else {

			for (int r = 0; r < rowCount; r++) {
				sb.append(indent);
				// The counter is tested before it is incremented, so NUM_ROWS_TO_SHOW + 1 rows
				// print before the cut. With 10 to show and 30 rows, rows 0 to 10 print, and at r
				// = 11 the counter becomes 12, giving "18 left ...".
				if (i++ > NUM_ROWS_TO_SHOW) {
					sb.append((rowCount - i) + " left ...");
					break;
				}
				toPrettyStringRow(sb, r);

			}
		}

	}

	/** pass a row and a column header */
	public String toPrettyStringRow(final int r, final boolean appendHeader) {
		final StringBuilder sb = new StringBuilder();
		if (appendHeader) {
			sb.append("\n" + StringUtil.columns(PRETTY_PRINT_COL_SIZE, getColumnNames()) + "\n");
		}
		toPrettyStringRow(sb, r);
		return sb.toString();
	}

	public void toPrettyStringRow(final StringBuilder sb, final int r) {

		final int size = getColumnNames().size();
		for (int c = 0; c < size; c++) {

			final Object value = getValueAt(r, c);

			// This writes "null" and then still formats the null value and appends a padded
			// column, so a null cell shows both.
			if (value == null) {
				sb.append("null");
			}

			String s;
			if (getColumnTypes() != null) {
				try {
					s = getColumnTypes().get(c).format(value);
				} catch (final Throwable e) {
					// sometimes the attempted formatting doesn't work and we don't want
					// toPrettyString to fail
					Log.severe(e);
					s = "error:" + e.getMessage();
				}
			} else {
				s = ObjectUtil.format(value);
			}

			sb.append(StringUtil.column(PRETTY_PRINT_COL_SIZE, s));
		}
	}

	/**
	 * Wraps the table in a record so the YAML dump carries the table as an entry of that record
	 * rather than as the top-level object.
	 */
	@Override
	public String toYaml() {
		final EyeRecord eyeRecord = new EyeRecord();
		eyeRecord.add(this);
		return ConnectionService.dumpYaml(eyeRecord);
	}

	/**
	 * The loop runs over the column count, so a short row throws ArrayIndexOutOfBoundsException.
	 * Assertion errors from the value checks are reported again with the whole row attached.
	 */
	public boolean typeCheck(final Object... row) {
		try {
			for (int i = 0; i < getColumnCount(); i++) {

				// getClass on a null value that fails the check throws NullPointerException while
				// the message is being built.
				if (!typeCheck(row[i], i)) {
					throw new IllegalStateException(ArrayUtil.toString(row) + " : column " + i + " " + row[i]
							+ " should be of type " + getColumnTypes().get(i) + " NOT "
							+ row[i].getClass().getSimpleName());
				}
			}
		} catch (final AssertionError e) {
			assert false : ArrayUtil.toString(row) + " :" + e.getMessage();
		}
		return true;

	}

	public boolean typeCheck(final Object value, final int column) {
		return getType(column).typeCheck(value);
	}

	/** inserts a value into a column meta data list, padding it with the default value as needed */
	private void addColumnMetaData(final String dictionaryKey, final int column, final Object value,
			final Object defaultValue) {
		List list = get(dictionaryKey);
		if (list == null) {
			list = new ArrayList();
			set(dictionaryKey, list);
		}
		final int size = list.size();
		// Pads with the default up to the column, then inserts, which shifts any later entries
		// right. Existing values are not replaced.
		for (int i = size; i < column; i++) {
			list.add(defaultValue);
		}
		list.add(column, value);

	}

	private void addColumnMetaData(final String dictionaryKey, final String columnName, final Object value,
			final Object defaultValue) {
		addColumnMetaData(dictionaryKey, findColumn(columnName), value, defaultValue);
	}

	/**
	 * returns the list stored under the tag, creating one filled with nulls if it is missing
	 * 
	 * @param tagname
	 * @return
	 */
	private List ensureList(final String tagname) {
		List list = get(tagname);
		if (list == null) {
			list = new ArrayList();
			for (int i = 0; i < columnNames.size(); i++) {
				list.add(null);
			}
			set(tagname, list);
		}
		return list;
	}

	/**
	 * combines the column header and row values into a map.
	 * 
	 * 
	 * NOTE:we should define what happens if there are two columns with the same header for {@link EyeTable#getRowAsMap(Object[])}
	 * 
	 * 
	 * @param row
	 * @return
	 */
	private EyeMap<Object> getRowAsMap(final Object[] row) {
		if (row == null) {
			return null;
		}
		final EyeMap<Object> map = new EyeMap<>();
		for (int i = 0; i < columnNames.size(); i++) {
			map.put(columnNames.get(i), row[i]);
		}
		return map;
	}

	private EyeType inferTypeFor(final int column) {
		return inferTypeFor(getColumnNames().get(column));
	}

	/**
	 * Matching ignores case. For example, "StartDate" gives Date, "active?" gives Boolean,
	 * "rowCount" gives Integer, "cost$" gives Float and "growth%" gives Percent. A bare "$" stays
	 * String.
	 */
	private EyeType inferTypeFor(final String column) {
		final String col = column.toLowerCase();
		if (col.endsWith("date")) {
			return EyeType.Date;
		} else if (col.endsWith("?")) {
			return EyeType.Boolean;
		} else if (col.endsWith("count") || col.endsWith("rank")) {
			return EyeType.Integer;
		} else if (col.endsWith("$") && (col.length() > 1)) {
			return EyeType.Float;
		} else if (col.endsWith("%")) {
			return EyeType.Percent;
		} else {
			return EyeType.String;
		}
	}

	private void removeColumnField(final String fieldname, final int column) {
		final List datum = get(fieldname);
		if ((datum != null) && (datum.size() > column)) {
			datum.remove(column);
		}

	}

}
