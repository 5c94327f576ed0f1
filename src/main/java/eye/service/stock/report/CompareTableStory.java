/*
 * Compares two report tables and lists their differences as rows of ticker, date range, score and
 * a description. Both tables' rows are sorted on their leading columns and then walked together
 * like a merge, with firstX and secondX as cursors shared with emitMissing. A row found in only
 * one table is reported as First Only or Second Only. Rows with the same ticker, start and end
 * date have their other checked columns compared cell by cell.
 */
package eye.service.stock.report;

import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.util.DateUtil;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CompareTableStory extends AbstractTableStory {
    private static int SCORE_X = 6;
    private static int START_DATE_X = 1;
    private static int END_DATE_X = 3;
    private EyeTable second;
    private EyeTable first;
    private int maxCols;
    private int firstX, secondX;
    List<Object[]> firstRows;

    List<Object[]> secondRows;

    /**
     * maxColToCheck sets how many leading columns are name-checked, sorted on and compared.
     */
    public EyeTable report(EyeTable first, EyeTable second, int maxColumns, int maxColToCheck) {
        this.second = second;
        this.first = first;
        this.result.addColumn("ticker", EyeType.String);
        this.result.addColumn("range", EyeType.String);
        this.result.addColumn("score", EyeType.String);
        this.result.addColumn("difference", EyeType.String);
        this.maxCols = maxColToCheck;

        // The score and date indexes are looked up by name in the first table on each call and
        // kept in static fields.
        SCORE_X = first.findColumn("score");
        START_DATE_X = first.findColumn("Start_Date");
        END_DATE_X = first.findColumn("End_Date");
        emitReport();
        return result;
    }

    /**
     * Only called on a mismatch, so the two keys are never equal, and the lower key's row is the
     * one the other table lacks. For first tickers A, C against second B, C: A is First Only; C
     * against B gives Second Only for B, and firstX is stepped back so C is then paired with C.
     */
    protected void emitMissing(String ticker, Comparable v1, Comparable v2) {
        if (v1.compareTo(v2) < 0) {
            emitDifference("First Only", firstRows.get(firstX));

        } else {
            emitDifference("Second Only", secondRows.get(secondX));
            secondX++;
            // the current first row is compared again on the next pass
            firstX--;
        }
    }

    @Override
    protected void emitReport() {
        for (int x = 0; x < maxCols; x++) {

            if (!first.getColumnNames().get(x).equals(second.getColumnNames().get(x))) {
                result.addRow("Our report columns do not match, so you can't compare these two " +
                        "reports");
                return;
            }
        }

        firstRows = first.getRows();
        secondRows = second.getRows();
        // Sorting both sides by the same key order lets the single forward walk below pair
        // matching rows.
        firstRows.sort(new TableSorter());
        secondRows.sort(new TableSorter());

        secondX=0;
        StringBuilder b = new StringBuilder();
        for (firstX = 0; firstX < firstRows.size(); firstX++) {
            Object[] row1 = firstRows.get(firstX);
            String ticker1 = row1[0].toString();
            if (secondX >= secondRows.size()) {
                emitDifference("First Only", row1);
                continue;
            }
            Object[] row2 = secondRows.get(secondX);
            String ticker = row2[0].toString();

            if (!ticker1.equals(ticker)) {
                emitMissing(ticker1, ticker1, ticker);
                continue;
            }


            long startDate = (Long) row1[START_DATE_X];
            long startDate2 = (Long) row2[START_DATE_X];

            if (startDate != startDate2) {
                emitMissing(ticker1, startDate, startDate2);
                continue;
            }
            long endDate = (Long) row1[END_DATE_X];
            long endDate2 = (Long) row2[END_DATE_X];
            if (endDate != endDate2) {
                emitMissing(ticker1, endDate, endDate2);
                continue;
            }
            // Only a full match advances secondX here; mismatches move the cursors inside
            // emitMissing.
            secondX++;
            b.setLength(0);
            // Columns before index 2 are skipped; each differing cell adds a line with the column
            // name and both formatted values.
            for (int x = 2; x < maxCols; x++) {
                Object v1 = row1[x];
                Object v2 = row2[x];
                if (!ObjectUtil.equals(v1, v2)) {

                    b.append(first.getColumnNames().get(x) + ": " + first.formatValue(v1, x)
                            + ", " + second.formatValue(v2, x) + "<br/>");
                }
            }
            if (b.length() > 0) {
                b.append("</table>");
                emitDifference(b.toString(), row1);
            }
        }
        for (; secondX < secondRows.size(); secondX++) {
            emitDifference("Second Only", secondRows.get(secondX));
        }

    }

    /**
     * The given row needs a Long at both date indexes and a Double at the score index.
     */
    private void emitDifference(String s, Object[] row1) {
        String time;
        {
            time = DateUtil.format(new Date((Long) row1[START_DATE_X]),
                    new Date((Long) row1[END_DATE_X]));
        }
        String score = NumberUtil.formatWithUnits((Double)
                row1[SCORE_X]) + "%";
        result.addRow(row1[0], time, score, s);
    }

    public final class TableSorter implements Comparator<Object[]> {
        /**
         * Each of the first maxCols cells must be Comparable with its counterpart, or the cast or
         * compareTo throws.
         */
        public int compare(Object[] row1, Object[] row2) {
            for (int x = 0; x < maxCols; x++) {
                int size = ((Comparable) row1[x]).compareTo(row2[x]);
                if (size != 0) {
                    return size;
                }
            }
            return 0;
        }
    }
}
