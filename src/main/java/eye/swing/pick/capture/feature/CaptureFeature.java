/*
 * Base class for one computed column. gen writes the value from addEntry into the table's last
 * row. On the first call only, the subclass's setup runs with cur and timeCode already set. The
 * column is then found by name, or appended with the type, label and description that setup chose.
 * Later calls reuse that column index.
 */
package eye.swing.pick.capture.feature;

import eye.transfer.EyeData;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.util.LabeledObject;

public abstract class CaptureFeature extends LabeledObject {
    protected EyeType type;
    public EyeData cur;
    public EyeTable table;
    private boolean started;
    private int col;
    private int row;
    public String timeCode;

    public void gen(EyeData input, EyeTable resultTable) {
        cur = input;
        timeCode = (String) input.require("name");
        table = resultTable;
        // The caller must add the row before calling gen. On an empty table, row is -1.
        row = resultTable.getRowCount() - 1;
        assert row > -1 : "Must have started at least one row";
        if (!started) {
            start();
            started = true;
        }
        table.setValueAt(addEntry(), row, col);

    }

    protected abstract Object addEntry();

    protected abstract void setup();

    private void start() {
        setup();
        col = table.getColumnIndex(getName());
        // A missing column is appended, so its index is the last one.
        if (col == -1) {
            table.addColumn(getName(), type);
            col = table.getColumnCount() - 1;
            if (getLabel() != null) {
                table.setLabel(col, getLabel());
            }
            if (getDescription() != null) {
                table.addColumnDescription(getName(), getDescription());
            }
        }
    }
}
