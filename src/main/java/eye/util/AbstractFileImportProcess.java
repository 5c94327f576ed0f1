/*
 * Reads a separated text file row by row and hands each row to a shared FileImportVisitor, which
 * holds the column names, the current row and the row counters. createNewReader resets the
 * visitor, sniffs an encoding from the path argument, opens the visitor's own path and resets the
 * accumulator. Subclasses implement processTabFile to drive the read and updateEntry to move one
 * finished entry into visitor.curRow. At each row end prepareToProcessRow flushes the last entry,
 * skips comment or blank rows, hands the rest to visitor.processRow and clears the row for the
 * next one.
 */
package eye.util;

import eye.util.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Implements the algorithm that processes an entire file.
 * Also handles the opening and closing.
 */
public abstract class AbstractFileImportProcess extends AbstractFileVisitorDelegate {
    /**
     * Number of header columns, and so the number of curRow slots wiped after every row.
     */
    protected int maxSize;
    /**
     * Set when an entry opens with a quote; updateEntry clears it after stripping the closing
     * quote.
     */
    protected boolean inQuotes;
    /**
     * Characters of the entry being read; recreated for each file in createNewReader.
     */
    protected StringBuffer accum;
    protected int saveClock = 0;

    /**
     * Do this before calling processRow.
     */
    public void clear() {
        // Resets the visitor, so the visitor must be set before the first call.
        visitor.clear();
    }

    /**
     * Opens the visitor's file with the detected encoding; returns null for an empty file.
     */
    public Reader createNewReader(String path) throws IOException {
        clear();
        final String encoding = determineEncoding(path);
        Reader input = new InputStreamReader(new FileInputStream(getPath()), encoding);
        final File file = new File(getPath());
        accum = new StringBuffer();

        // For an empty file the reader is closed and null returned, but clear() and the new
        // accumulator have already taken effect.
        if (file.length() == 0) {
            Log.info(path + " represents a 0 length file", "file");
            input.close();
            return null;
        }
        return input;
    }

    public abstract void processTabFile(String path) throws IOException;

    protected void bookkeeping() {
        visitor.codeLine++;
    }

    protected String determineEncoding(String path) {
        // Bytes are first read as ISO-8859-1, so each byte is one char.
        String encoding = "8859_1";

        InputStreamReader tester = null;
        try {
            tester = new InputStreamReader(new FileInputStream(path), encoding);
            // read() gives -1 at end of file rather than 0, so a file shorter than ten chars with
            // no zero keeps ISO-8859-1; a file starting "a\0b" switches to UTF-16.
            for (int i = 0; i < 10; i++) { // a zero among the first 10 chars suggests UTF-16
                if (tester.read() == 0) {
                    encoding = "UTF-16";
                    break;
                }
            }

        } catch (Throwable e) {
            // Any failure, including a missing file, is wrapped with the current directory to help
            // locate relative paths.
            throw new RuntimeException("Unexpected File Import exception. Directory is"
                    + new File(".").getAbsolutePath(), e);
        } finally {
            try {
                if (tester != null) {
                    tester.close();
                }
            } catch (IOException e) {
                throw new RuntimeException("Unexpected IO exception: ", e);
            }
        }
        return encoding;
    }

    protected void postProcessRow(Object o) {
    }

    protected void prepareColumn(String colName) {
        colName = colName.trim();
        if (FileDataInfo.HANDLE_EMBEDDED_SEPERATORS) {
            colName = StringUtil.stripQuotes(colName, "\"");
        }
        // Text from the first "(" is cut when a ")" follows it, e.g. "price (USD)" becomes "price
        // " with the space kept, since the trim ran earlier.
        int openBrak = colName.indexOf("(");
        int closeBrak = colName.indexOf(")");
        if ((openBrak > -1 && closeBrak > openBrak)) {
            colName = colName.substring(0, openBrak);
        }
        // Quotes left after optional stripping reject the header.
        if (colName.indexOf("\"") > -1) {
            throw new UtilException("Column " + colName + " should not have quotes in it");
        }
        visitor.columnNames.add(colName);
    }

    protected void prepareToProcessRow() throws IOException {
        visitor.rowNum++;
        // Stores the entry still in the accumulator before the row is examined.
        updateEntry();
        boolean processThisRow = false;
        // A row is processed only when it has at least one cell, the comment indicator is not at
        // position 0 of the first cell, and some cell among the first rowPos is non-empty; other
        // rows are dropped silently.
        if (visitor.curRow.length > 0 && StringUtil.indexOf(visitor.curRow[0], visitor.commentIndicator) != 0) {
            for (int i = 0; i < visitor.rowPos; i++) {
                if (visitor.curRow[i] != null && !visitor.curRow[i].equals("")) {
                    processThisRow = true;
                }
            }
        }
        if (processThisRow) {
            try {
                // With square checking on, a row must have exactly as many entries as there are
                // columns.
                if (FileDataInfo.CHECK_FOR_SQUARE_IMPORT_FILES && visitor.rowPos != visitor.columnNames.size()) {
                    throw new UtilException("We have " + visitor.rowPos + " entries, and " + visitor.columnNames.size() + "columns");
                }
                bookkeeping();
                // A null result skips both postProcessRow and validateRow.
                Object o = visitor.processRow();
                if (o != null) {
                    postProcessRow(o);
                    visitor.validateRow(o);
                }
            } catch (Throwable t) {
                // need to capture all self-proclaimed Errors as well as Exceptions
                String extra = visitor.toStringCurrentState();
                if (FileDataInfo.ON_ERROR_SHOW_ROW) {
                    extra += "\n\tColumns: " + StringUtil.columns(30, visitor.getColNames()) + "\n\tValues :  "
                            + StringUtil.columns(30, visitor.curRow);
                }

                // "&&" binds tighter, so mode 0 always rethrows with the state text, and mode 1
                // rethrows only when the visitor's stopOnError accepts the throwable; other modes
                // fall through to a logged fatal error.
                if (FileDataInfo.STOP_ON_ERROR == 0 ||
                        FileDataInfo.STOP_ON_ERROR == 1 &&
                                stopOnError(t)) {
                    throw new RuntimeException(extra, t);
                }

                if (FileDataInfo.ON_ERROR_SHOW_STACK_TRACE) {
                    // The original throwable is passed on as the cause only when stack traces are
                    // requested; otherwise only its message is kept.
                    throw Log.fatal(extra + t.getMessage(), t);
                }
                throw Log.fatal(extra + ":\n" + t.getMessage());
            }
        }
        // Runs for skipped rows too, but is not reached when a row throws.
        for (int i = 0; i < maxSize; i++) {
            visitor.curRow[i] = null;
        }
        visitor.rowPos = 0;
    }

    protected abstract void updateEntry() throws IOException;
}
