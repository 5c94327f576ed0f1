/*
 * Reads a separated file through a BufferedReader. The header line, ended by '\n', is split on
 * ENTRY_SEP into column names, and a "name:type" header also records a type. The rest runs through
 * a character state machine that builds entries, honours quoted entries and ends rows at LINE_SEP.
 * The visitor is started before the rows and finished after the reader is closed.
 */
package eye.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class BufferedFileImportProcess extends AbstractFileImportProcess {
    Reader input;
    /**
     * The character just read, and the last character added to the current entry, or -1 at an
     * entry's start.
     */
    char read;
    int oldRead;

    @Override
    public void processTabFile(String path) throws IOException {
        Reader input = createNewReader(path);
        // An empty file ends the import before the visitor is started.
        if (input == null) return;
        this.input = new BufferedReader(input);
        int tempRead = this.input.read();
        while (tempRead != -1 & tempRead != '\n') {
            char read = (char) tempRead;
            if (read == FileDataInfo.ENTRY_SEP) {
                String toPrepare = accum.toString();
                assert toPrepare.indexOf(FileDataInfo.ENTRY_SEP) == -1;
                prepareColumn(toPrepare);
                accum.setLength(0);
            } else {
                accum.append(read);
            }
            tempRead = this.input.read();
        }
        // The last header has no trailing separator, so it is flushed here.
        prepareColumn(accum.toString());
        accum.setLength(0);
        maxSize = getColumnNames().size();
        visitor.curRow = new String[maxSize];
        String[] colNames = new String[maxSize];
        String[] colTypes = new String[maxSize];
        for (int i = 0; i < maxSize; i++) {
            String buf = (String) getColumnNames().get(i);
            // For example "age:int" gives the name "age" and the type "int"; headers without a
            // colon leave a null type.
            if (buf.indexOf(":") > -1) {
                String[] colInfo = buf.split(":");
                colTypes[i] = colInfo[1].trim().intern();
                buf = colInfo[0].trim().intern();
            }
            colNames[i] = buf;
        }
        visitor.setColNames(colNames);
        visitor.colTypes = colTypes;
        visitor.start();
        processAllRows();
        this.input.close();
        visitor.finish();
    }

    @Override
    protected void updateEntry() throws IOException {
        // Entries past the last header are ignored if blank; otherwise the read fails.
        if (visitor.rowPos >= getCurRow().length) {
            if (accum.toString().trim().length() == 0) {
                return;
            }
            throw new RuntimeException("While reading " + getPath() + " " + accum
                    + " we have been given an entry at index  " + visitor.rowPos
                    + " However there are only " + getCurRow().length + " column headers. Current row is\n"
                    + toString() + " ");
        }
        String myString;
        if (inQuotes) {
            // The last accumulated char is the closing quote, so "abc\"" is stored as "abc".
            myString = accum.substring(0, accum.length() - 1).trim();
            inQuotes = false;
        } else {
            myString = accum.toString().trim();
        }
        visitor.curRow[visitor.rowPos++] = myString;
        accum.setLength(0);
        // Marks the next entry's start, so a leading quote there is recognized.
        oldRead = -1;
    }

    private void addCharToEntry() {
        accum.append(read);
        oldRead = read;
    }

    private void processAllRows() throws IOException {
        visitor.rowPos = 0;

        int lastColumn = visitor.getColSize() - 1;
        accum.setLength(0);
        int r = input.read();
        read = (char) r;
        oldRead = -1;
        while (r != -1) {
            if (read == '\r') {
                ; // carriage returns are skipped
            } else if (!inQuotes & FileDataInfo.HANDLE_EMBEDDED_SEPERATORS & read == '"' & oldRead == -1) {
                inQuotes = true;
            } else if (read == FileDataInfo.LINE_SEP) {
                // Inside an open quote, before the last column has been passed and not just after
                // a quote, a line break becomes a space within the entry; otherwise the row ends.
                if (inQuotes && visitor.rowPos <= lastColumn && oldRead != '"') {
                    read = ' ';
                    addCharToEntry();
                } else {
                    prepareToProcessRow();
                    assert !inQuotes;
                }
            } else if (read == FileDataInfo.ENTRY_SEP) {
                if (inQuotes && FileDataInfo.HANDLE_EMBEDDED_SEPERATORS) {
                    // Inside quotes, a separator right after a quote closes the entry; any other
                    // separator is kept as text.
                    if (oldRead == '"') { // closing quote ends the entry
                        updateEntry();
                    } else {
                        addCharToEntry();
                    }
                } else {
                    accum.append(read);
                    updateEntry();
                }

            } else {
                addCharToEntry();
            }
            r = input.read();
            read = (char) r;
        }
        // Flushes a final row that has no trailing line break; after a trailing break this row
        // holds one empty cell and is skipped.
        prepareToProcessRow();
        // Checked only after the final row has been handed over.
        if (inQuotes) {
            throw new UtilException("Unclosed quoted entry detected, on row " + visitor.rowPos
                    + " of " + getPath() + " with  buf  " + accum);
        }
    }
}
