package eye.util;

import eye.transfer.EyeTable;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

/**
 * Writes a table as text: a header line of the column names, then what run writes for the rows.
 */
public abstract class FileExportVisitor {
	/**
	 * Replaced by each runToString, so one instance handles one export at a time.
	 */
	private Writer writer;
	private List columnNames;

	public abstract void addRow(Object row);

	/**
	 * The column names, separated by FileDataInfo.ENTRY_SEP, and a line break.
	 */
	public void createHeader() throws IOException {
		for (int i = 0; i < getColSize(); i++) {
			if (i != 0) {
				writer.append(FileDataInfo.ENTRY_SEP);
			}
			writer.append(getCol(i));
		}
		writer.append("\n");
	}

	public String getCol(int i) {
		// String.valueOf turns a null column name into the text "null".
		return String.valueOf(columnNames.get(i));
	}

	public int getColSize() {
		return columnNames.size();
	}

	public Writer getWriter() {
		return writer;
	}

	public String runToString(EyeTable table) {
		writer = new StringWriter();
		columnNames = table.getColumnNames();
		try {
			createHeader();
			run(table);
		} catch (IOException e) {
			// The IOException is rethrown unchecked, so callers of runToString need no throws
			// clause.
			throw ExceptionUtil.wrap(e);
		}
		return writer.toString();
	}

	protected abstract void run(EyeTable table) throws IOException;
}
