/*
 * Shows a TableVodel's source table in an EyeTableWidget. Default and underscore-prefixed columns
 * are hidden and the vodel's style model is applied to each table. When the vodel has row buttons
 * or a row action, a press on the table body stores the row in the vodel, lets the cell renderer
 * consume the click, follows homework refs, and then runs the row action or opens a popup. Source
 * table changes schedule a LazyAction that reselects the vodel's default row while the vodel is
 * live.
 */
package eye.swing.common.table;

import com.google.common.collect.ArrayListMultimap;
import com.jidesoft.grid.SortableTable;

import eye.page.stock.EyeRef;
import eye.page.stock.NavService;
import eye.service.ServiceEnv;
import eye.swing.AbstractView;
import eye.swing.EyeButton;
import eye.swing.LazyAction;
import eye.swing.Sizes;
import eye.swing.common.ButtonView;
import eye.swing.table.EyeCellRenderer;
import eye.swing.table.EyeTableWidget;
import eye.swing.treemap.ResultPopup;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeType;
import eye.util.LinkedEyeMap;
import eye.util.StopWatch;
import eye.util.StringUtil;
import eye.util.collection.ArrayUtil;
import eye.vodel.common.TableVodel;
import eye.vodel.common.screen.ButtonVodel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import net.miginfocom.layout.CC;

public class TableView<T extends TableVodel> extends AbstractView<T> {
    /**
     * When true, display() adds a "reload" button that rebuilds the view.
     */
    public static boolean DEBUG = false;

    public EyeTableWidget tableWidget;

    public TablePopup userPopup;

    @Override
    public void display() {
        setLayout(new BorderLayout());

        new StopWatch("eye table").start();
        // hide the default hidden columns and those which start with an underscore
        List<String> hiddenColumns = new ArrayList();
        List<String> columns = vodel.getSource().getTable().getColumnNames();
        HashSet<String> defaultHiddenColumns = ArrayUtil.toSet(
                getDefaultHiddenColumns().split(" "));
        ArrayListMultimap<Object, Object> childMap = ArrayListMultimap.create();

        for (String col : columns) {
            if (defaultHiddenColumns.contains(col)) {
                hiddenColumns.add(col);
            }
            if (col.startsWith("_")) {
                hiddenColumns.add(col);
            }

            if (col.contains(":")) {
                childMap.put(col.substring(0, col.lastIndexOf(":")), col);
            }
        }

        tableWidget = new EyeTableWidget(vodel.getSource(), hiddenColumns, null,
                vodel.getSource().getColumnName(0));

        if (DEBUG) {
            tableWidget.addButton(new EyeButton("reload") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doReload();
                }
            }, null);
        }
        add(tableWidget);
        if (vodel.style != null) {
            for (SortableTable table : tableWidget.getTables()) {
                table.setStyleModel(vodel.style);
            }
        }
        userPopup = new TablePopup();

        // The click listener is attached only when there are row buttons or a row action to serve.
        if (vodel.rowButtons != null || vodel.rowSelectedAction != null) {
            tableWidget.addMouseListenerToBody(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    SortableTable table = tableWidget.getTableFor(e);

                    int rowIndex = table.getSelectedRow();
                    // A press that leaves no row selected (index -1) is ignored.
                    if (rowIndex >= 0) {
                        LinkedEyeMap<Object> row = tableWidget.getRowAsMap(rowIndex);
                        vodel.selectedRow = rowIndex;
                        // The clicked row becomes the vodel's value, and createPopupContents later
                        // renders that value.
                        vodel.setValue(row, false);
                        int row2 = table.getSelectedRow();
                        int column = table.getSelectedColumn();
                        // No selected column falls back to column 0. This is silent for a
                        // one-column table and reported to admins otherwise.
                        if (column == -1) {
                            if (table.getColumnCount() == 1) {
                                column = 0;
                            } else {
                                ServiceEnv.adminReport("How did row " + row2 + " get a null column? Values are " + row);
                                column = 0;
                            }
                        }
                        TableColumn tc = table.getColumnModel().getColumn(column);
                        String columnName = (String) tc.getIdentifier();
                        EyeType type = vodel.getSource().getColumnType(columnName);

                        // the cell renderer may handle the click itself
                        if (tc.getCellRenderer() instanceof EyeCellRenderer) {
                            EyeCellRenderer ec = (EyeCellRenderer) tc.getCellRenderer();
                            // A renderer that returns true has handled the click, so navigation,
                            // the row action and the popup are all skipped.
                            if (ec.onAction(row2, column)) {
                                return;
                            }
                        }

                        // A homework cell holds an EyeRef to navigate to. A failure is reported
                        // rather than thrown, so the row action or popup still runs.
                        if (type == EyeType.homework) {
                            EyeRef ref = (EyeRef) table.getValueAt(row2, column);

                            if (ref != null) {
                                try {
                                    NavService.get().goForward(ref);
                                } catch (Throwable e1) {
                                    ServiceEnv.report(e1);
                                }
                            }
                        }
                        // The row action takes precedence over the popup, which opens centred on
                        // the clicked cell.
                        if (vodel.rowSelectedAction != null) {
                            vodel.rowSelectedAction.run();
                        } else if (vodel.usePopup) {
                            Rectangle r = table.getCellRect(row2, column, true);
                            userPopup.row = row2;
                            userPopup.show(table, r.x + r.width / 2, r.y + r.height / 2);
                        }
                    }
                }

            });
        }

        updateAfterChange();

        vodel.getSource().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // The update is deferred, and it is skipped once the vodel is gone or no longer
                // live.
                new LazyAction() {
                    @Override
                    public void run() {
                        if (vodel != null && vodel.isLive()) {
                            updateAfterChange();
                        }
                    }
                };
            }
        });

        new LazyAction() {
            @Override
            public void run() {
                refresh();
            }
        };
    }

    /**
     * The row argument is not read; the HTML comes from the vodel's current value, which the click
     * handler has just set. It returns null when there is no HTML, which makes the popup hide. The
     * label width is 400 scaled for the display.
     */
    protected JComponent createPopupContents(int row) {
        MigPanel panel = new MigPanel();
        String html = vodel.getValueAsHtml();
        if (StringUtil.hasContent(html)) {
            panel.add(new JLabel(
                    "<HTML><body width=" + Sizes.scale(400)
                            + "px>"
                            + html),
                    new CC().dockNorth());
            return panel;
        } else {
            return null;
        }
    }

    /**
     * Clears every child and runs display() again from scratch.
     */
    protected void doReload() {
        removeAll();

        display();
    }

    /**
     * A space-separated list that display() splits; subclasses can override it to hide other
     * columns.
     */
    protected String getDefaultHiddenColumns() {
        return "id owner type";
    }

    private void updateAfterChange() {
        int i = vodel.getDefaultSelectedRow();
        // -1 means the vodel has no default row.
        if (i != -1) {
            tableWidget.setSelectedRow(vodel.getDefaultSelectedRow());
        }
    }

    /**
     * Rebuilds its content on every doBegin and removes the previous content first.
     */
    private class TablePopup extends ResultPopup {
        JComponent content;
        public int row;

        @Override
        public void doBegin() {
            super.doBegin();
            if (content != null) {
                panel.remove(content);
            }

            content = createPopupContents(row);

            if (content != null) {
                panel.add(content);

                if (vodel.rowButtons != null) {
                    // Starting the counter at 4 gives the first button the wrap constraint. After
                    // that the counter runs 1 to 4, so buttons 1, 5, 9 and so on get it.
                    int column = 4;
                    // Inside this loop, vodel is the button's vodel, not the table's.
                    for (ButtonVodel vodel : vodel.rowButtons) {
                        CC cc = new CC();

                        if (column >= 4) {
                            cc.wrap();
                            column = 0;
                        }
                        column++;

                        ButtonView view = (ButtonView) ensureWidget(vodel);
                        content.add(view, cc);
                    }

                }
            } else {
                // With no content to show, the popup hides itself.
                hide();
            }
        }

        @Override
        public void init() {
            setColor(Color.gray);
        }

        @Override
        public boolean run() {
            return false;
        }
    }
}
