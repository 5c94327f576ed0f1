package eye.util;

import eye.util.logging.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a tab separated file whose first line names the columns ("name" or "name:type"), one
 * row at a time: processRow sees the entries of each row in curRow. Rows whose first entry starts
 * with commentIndicator, and empty rows, are skipped. The reading itself is done by a
 * BufferedFileImportProcess, which fills the public fields.
 */
public abstract class FileImportVisitor {
	/**
	 * Set by processTabFile and used at the start of every warning.
	 */
	public String path;
	/** the column names as read from the header */
	public List columnNames = new ArrayList();
	/** the types of the "name:type" headers, null for the others */
	public String[] colTypes;
	public String[] curRow;
	/** the number of entries of the current row read so far */
	public int rowPos;
	/** lines read, and rows processed */
	public int rowNum, codeLine;
	public String commentIndicator = "#";
	private String[] colNames;

	public static boolean isEmpty(Object o) {
		// Blank text counts as empty, so "  " is empty as well as null.
		return o == null || o.toString().trim().length() == 0;
	}

	/**
	 * Forgets the previous file.
	 */
	public void clear() {
		columnNames.clear();
		rowPos = rowNum = codeLine = 0;
	}

	public void finish() {
	}

	public String[] getColNames() {
		return colNames;
	}

	public int getColSize() {
		// Throws NullPointerException until setColNames has been called.
		return colNames.length;
	}

	/**
	 * Throws the problem when it should stop the import, else warns of it.
	 */
	public void maybeThrow(RuntimeException e) {
		// With the default stopOnError every problem is thrown; an override returning false turns
		// them into warnings naming file and line.
		if (stopOnError(e)) {
			throw e;
		}
		warn(e.getMessage());
	}

	public void processTabFile(String path) throws IOException {
		this.path = path;
		// A new process for each file; it fills this visitor's public fields and calls back into
		// it.
		BufferedFileImportProcess process = new BufferedFileImportProcess();
		process.setVisitor(this);
		process.processTabFile(path);
	}

	public void setColNames(String[] colNames) {
		this.colNames = colNames;
	}

	public boolean stopOnError(Throwable t) {
		return true;
	}

	public String toStringCurrentState() {
		return path + " line " + rowNum + ": ";
	}

	/**
	 * Checks what processRow made of a row; does nothing unless overridden.
	 */
	public void validateRow(Object row) {
	}

	public void warn(String s) {
		Log.warning(toStringCurrentState() + s);
	}

	/**
	 * @return what the row became, or null
	 */
	protected abstract Object processRow();

	/**
	 * Called once the columns are known, before the first row.
	 */
	protected void start() {
	}
}
