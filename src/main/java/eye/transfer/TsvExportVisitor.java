/*
 * Writes an EyeTable as tab-separated text. run reads the rows and column types from the table,
 * then calls emitRow for each row and ends each row with a newline. emitRow puts a tab between
 * columns and asks emitColumnValue to format each cell by its column type. The eyeTypes and rowIdx
 * fields are set by run and read by the per-cell code, so emitRow and emitColumnValue depend on
 * run having set them first.
 */
package eye.transfer;

import eye.util.DateUtil;
import eye.util.FileExportVisitor;
import eye.util.ObjectUtil;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.collection.ArrayUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

@SuppressWarnings({"serial", "MismatchedQueryAndUpdateOfCollection", "JavaDoc"})
public class TsvExportVisitor extends FileExportVisitor {
	// Column types of the table being written, filled by run and indexed by column number in
	// emitColumnValue.
	private List<EyeType> eyeTypes;
	
	// current row, reported when a value cannot be written
	protected int rowIdx;

	// Rows are read straight from the table in run, so rows passed in one at a time here are
	// ignored.
	@Override
	public void addRow(Object row) {}
	
	// Writes the value alone; the row writes the tabs between values. Any failure is rethrown
	// as a UserException naming the column, type and rowIdx.
	protected void emitColumnValue (final EyeTable table, Writer writer, Object[] os, int column) throws IOException {
		try {
			final EyeType type = eyeTypes.get(column);
			if (os[column] != null) {
				if (os[column] instanceof String) {		// attributeValue could be a date (column attributeType), but in string form
					writer.append(os[column].toString());
				} else {
					switch (type) {
						case DateList:
							List list = (List) os[column];
							// An empty list writes the null token; a list of two dates writes both
							// formatted with serverFormat, joined as first##second.
							if (list.size() == 0) {
								writer.append(table.exportNullToken);
							}
							for (int itemIdx = 0; itemIdx < list.size(); itemIdx ++) {
								if (itemIdx > 0)
									writer.append("##");
								writer.append(DateUtil.serverFormat.format ((java.util.Date) list.get (itemIdx)));
							}
							break;
						case StringList:
							// String lists may arrive as an array or as a List, and both are
							// joined with "##" between items, so ["a","b"] becomes a##b; this is
							// the separator the loader splits on.
							if (os[column] instanceof String[]) {
								String[] ss = (String[]) os[column];
								for (int itemIdx = 0; itemIdx < ss.length; itemIdx ++) {
									if (itemIdx > 0)
										writer.append("##");
									writer.append(ss[itemIdx]);
								}
							}  else {
								List list2 = (List) os[column];
								for (int itemIdx = 0; itemIdx < list2.size(); itemIdx ++) {
									if (itemIdx > 0)
										writer.append("##");
									writer.append(ObjectUtil.format(list2.get(itemIdx)));
								}
							}
							break;
						case Date:
						case DateOnly:
							writer.append(DateUtil.serverFormat.format(os[column]));
							break;
						case DateTime:
							java.util.Date date = (java.util.Date) os[column];
							// DateTime is written as epoch milliseconds, e.g. a Date at 1000 ms
							// writes 1000, which is the form TsvLoader reads back with
							// Long.parseLong.
							writer.append(date.getTime() + "");
							break;
						case Boolean:
							if ((Boolean) os[column])
								writer.append(table.exportTrueToken);
							else
								writer.append(table.exportFalseToken);
							break;
						default:
							writer.append (os[column].toString());
					}
				}
			} else {
				// A null cell writes the table's null token, which the loader reads back as a
				// missing value.
				writer.append (table.exportNullToken);
			}
		} catch (Throwable e) {
			throw new UserException (" could not parse " + os[column] + " of column " + table.getColumnNames().get(column) + 
					" with type " + table.getColumnTypes().get(column) + " of class " + os[column].getClass() +
					" of row " + rowIdx + " with values \n" + table.toPrettyStringRow(rowIdx, true), e);
		}
	}
	
	protected void emitRow (final EyeTable table, final int colSize, final Writer writer, Object[] os) throws IOException {
		for (int column = 0; column < colSize; column ++) {
			if (column != 0)
				writer.append("\t");
			emitColumnValue(table, writer, os, column);
		}
	}

	@Override protected void run (final EyeTable table) throws IOException {
		List rows = table.getRows();
		final int colSize = getColSize ();
		eyeTypes = table.getColumnTypes();

		// The first row's length is compared with getColSize only when assertions are enabled.
		if (rows.size() > 0)  {
			Object[] os = (Object[]) rows.get(0);
			assert os.length == colSize : "Column/Content mis-match:\n" + 
				StringUtil.columns(20, table.getColumnNames()) + "\n" +
				StringUtil.columns(20, os);
		}

		final Writer writer = getWriter ();

		Object[] os = null;
		try {
			final int size = rows.size();
			// rowIdx is a field so that emitColumnValue can name the failing row in its message.
			for (rowIdx = 0; rowIdx < size; rowIdx ++) {
				os = (Object[]) rows.get (rowIdx);
				emitRow(table, colSize, writer, os);
				writer.append("\n");
			}
			assert table.getRowCount() == size;
		} catch (Throwable e) {
			// UserExceptions from emitColumnValue already name the cell, so they pass through
			// unchanged; any other failure is wrapped with the contents of the row at rowIdx.
			if (e instanceof UserException) {
				throw e;
			}
			String s = "While parsing " + ArrayUtil.toString((Object[]) rows.get(rowIdx));
			
			throw new RuntimeException (s, e);
		}
	}
}
