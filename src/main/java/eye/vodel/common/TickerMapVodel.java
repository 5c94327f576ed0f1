package eye.vodel.common;

import com.jidesoft.chart.util.Pair;
import com.daltevex.treemap.AbstractTreeMapNode;

import eye.EyeConstants;
import eye.client.service.stock.TickerTableModel;
import eye.service.stock.TickerService;
import eye.service.stock.TickerTable;
import eye.swing.Sizes;
import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;
import eye.util.EyeMap;
import eye.util.logging.Log;
import eye.vodel.FieldVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.term.TermInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The global vodel for a table of stocks and values, used by scatter plots, stock lookup, etc.
 *
 * When created, the data will be empty until the table is populated.
 *
 * The value() doubles as the selected record.
 *
 * NOTE: This is expecting {@link #getSource()} to be a {@link TickerTableModel}.  If it is
 * something else, well, you'll have all kinds of trouble.
 */
public class TickerMapVodel extends HasValueTableVodel<EyeMap<Object>> {

    /** Setting the "size" of a ticker in size mapping. */
    public TextBoxVodel sizeCol;

    /** Pick a column to be used for the X axis of the scatter chart */
    public TextBoxVodel scatterChartX;

    /** Pick a column to determine the Y of this thing */
    public TextBoxVodel scatterChartY;

    /** Pick a column to be used for the color of map items. */
    public TextBoxVodel scatterChartColor;

    /**
     * Column picked for the bar chart's Y axis.
     */
    public TextBoxVodel barChartYAxis;

    public TextBoxVodel scatterRegression;

    /** The column used to define a custom categorization
     * of the results.
     */
    public final TextBoxVodel sortBy;

    /** The column to sort by */
    protected String[] sortByCols;

    /** How many buckets we will group the data in */
    public IntBoxVodel sortByMax;

    /**
     * Explicit bucket list; when supplied, the bucket count in sortByMax is ignored.
     */
    public DoubleListVodel sortByList;

    /** The column with the return */
    public String returnCol = "score";

    /** The column with the name of the collection
     * (typically the ticker).
     */
    public String nameCol;

    /** Threshold for what counts as a bad return */
    public DoubleVodel badReturn;

    /** Threshold for what counts as a great return */
    public DoubleVodel greatReturn;

    /**
     * @return True
     */
    public boolean isPrimary() {
        // Always true for this vodel.
        return true;
    }

    /** Does nothing. */
    @Override
    public void populate(final String refId) {
        // NOOP
    }

    /**
     * Shared handler for both return thresholds: any change re-sorts and re-reads the data.
     */
    private final ValueChangeEvent.ValueChangeHandler rescore = new ValueChangeEvent.ValueChangeHandler() {
        @Override
        public void onVodelChange(final ValueChangeEvent event) {
            updateData();
        }
    };

    public TickerMapVodel(final String name) {
        // Defaults the threshold vodel names to "badScore" and "greatScore".
        this(name, "badScore", "greatScore");
    }

    public TickerMapVodel(final String name, final String badReturn, final String greatReturn) {
        setName(name);
        // The table itself is left out of out-of-date tracking.
        setIgnoreForOutOfDate(true);
        setReadOnly(true);

        // This is a read-only page, set the source
        setSource(new TickerTableModel(this));
        this.returnCol = "score";
        this.nameCol = "Ticker";

        final String toolTip = getReturnToolTipText();
        // Thresholds are percent boxes starting at -10 and 10; their change handlers trigger
        // rescoring.
        this.badReturn = createReturnBox(
            badReturn,"Bad return",-10,
            Sizes.getScaledHTMLHeader() +
            "Sets the threshold for what counts as a  'bad' return" +
            toolTip);
        this.greatReturn = createReturnBox(
            greatReturn,"Great return",10,
            Sizes.getScaledHTMLHeader() +
            "Sets the threshold for what counts as a 'great' return" +
            toolTip);

        // The ability to bucket with a custom sort
        sortBy = new TextBoxVodel();
        sortBy.setLabel("Sort By");
        sortBy.setInstructions("Use a plotted variable"
            + " to define a custom catagorization");
        sortBy.setIgnoreForOutOfDate(true);
        add(sortBy);

        sortByMax = new IntBoxVodel();
        sortByMax.setLabel("How many buckets?");
        sortByMax.labelPos = FieldVodel.LabelPos.Section;
        sortByMax.setInstructions(
            "<HTML>The maximum number of buckets we will use to sort your results."
            + " <br> <br> Will be ignored if you supply a list");
        add(sortByMax);
        // Ignore is set both before and after setting the default 10, so this initial value is not
        // counted as a change either way.
        sortByMax.setIgnoreForOutOfDate(true);
        sortByMax.setValue(10, false);
        sortByMax.setIgnoreForOutOfDate(true);

        sortByList = new DoubleListVodel();
        sortByList.setLabel("Or you can give us a list");
        sortByList.setDefaultContent("<HTML><i>(for example)<br>Low:1<br>Medium:4<br>High:7");
        sortByList.labelPos = FieldVodel.LabelPos.Section;
        sortByList.setIgnoreForOutOfDate(true);

        sizeCol = new TextBoxVodel();
        sizeCol.setLabel("Size By");
        sizeCol.setValue(EyeConstants.CUSTOM_SIZE_EQUALS, false);
        sizeCol.setIgnoreForOutOfDate(true);
        add(sizeCol);

        // The list is added after sizeCol, so child order differs from field declaration order.
        add(sortByList);

        scatterChartX = add(new TextBoxVodel());
        scatterChartX.setLabel("X axis");

        scatterChartY = add(new TextBoxVodel());
        scatterChartY.setLabel("Y axis");
        scatterChartY.setValue("score",false);

        scatterChartColor = add(new TextBoxVodel());
        scatterChartColor.setLabel("Color by");
        scatterChartColor.setValue(EyeConstants.UNUSED,false);
        scatterChartColor.setIgnoreForOutOfDate(true);

        barChartYAxis = add(new TextBoxVodel());
        barChartYAxis.setLabel("Score by");

        scatterRegression = add(new TextBoxVodel());
        scatterRegression.setLabel("Regression");
        scatterRegression.setValue(null,false);

        // Default bucketing is by Sector, then Industry.
        useDefaultSort();

        // Names are set last because the sort and size vodels are built unnamed.
        configureNames();
    }

    /* Assigns the fixed names of the sort and size vodels. */
    public void configureNames() {
        sortBy.setName(EyeConstants.SORT_BY);
        sortByMax.setName(EyeConstants.SORT_BY_MAX);
        sizeCol.setName(EyeConstants.CUSTOM_SIZE);
        sortByList.setName(EyeConstants.SORT_BY_LIST);
    }

    /**
     * Returns the min and max of this column.
     * @param colName
     * @return
     */
    public Pair<Double,Double> getRange(final String colName) {
        // Looks the column up by name; range is the column's min and max.
        final int col = source.findColumn(colName);
        final Pair<Double,Double> range = source.getRange(col);
        return range;
    }

    /**
     * Given an AbstractTreeMapNode, returns the row
     * associated with the node.
     * @param node
     * @return
     */
    public Object[] getRow(final AbstractTreeMapNode node) {
        // Uses the node's model row, which may differ from the displayed position after sorting.
        final int modelRow = node.getRow();
        return source.getTable().getRow(modelRow);
    }

    /**
     * Given a row index, returns the row at that index.
     * @param rowIndex
     * @return
     */
    public Object[] getRow(final int rowIndex) {
        return getSource().getTable().getRow(rowIndex);
    }

    public int getRowCount() {
        return getSource().getTable().getRowCount();
    }

    /** A row has two different indexes the row in the model (which may
     * change depending on sorting / editing) and the unique id which
     * will not change.  This routine provides the row id, given the
     * row index.
     * @param row
     * @return
     */
    public int getRowIndex(final int row) {
        // Reads the ROW_ID column, which stays fixed for a record, unlike its row position.
        return ((Number)source.getValueAt(row, TickerService.ROW_ID)).intValue();
    }

    /**
     * Returns the value of the given column in the selected row,
     * or null if there is no row selected.
     * @param col
     * @return
     * @throws {@link IllegalStateException} if the selection has no such column.
     */
    public Object getSelectedColumn(final String col) {
        // The selection is a column-name to value map; null means nothing is selected.
        final HashMap<String,Object> selected = (HashMap<String,Object>)getValue();
        if (selected==null) return null;

        // A present selection lacking the column throws, rather than returning null, so the column
        // name is checked to exist.
        if (!selected.containsKey(col)) {
            throw new IllegalStateException("We do not hava column:" + col);
        }
        return selected.get(col);
    }

    /**
     * Note: this value and getSelectedIndex() will be different if the
     *      table has been sorted, or manually re-ordered.
     * @return
     */
    public Object getSelectedId() {
        return getSelectedColumn(TickerService.ROW_ID);
    }

    /** Returns the row index of the current selection, or -1 if there is
     * none.
     */
    public int getSelectedIndex() {
        final Object id = getSelectedColumn(TickerService.ROW_ID);
        final EyeTable table = source.getTable();
        final int col = table.findColumn(TickerService.ROW_ID);
        for (int row=0; row<table.getRowCount(); row++) {
            // Compares by value, so an equal id matches even if it is a different object.
            if (Objects.equals(table.getValueAt(row, col), id)) return row;
        }
        // No match is logged and -1 returned.
        Log.warning("Could not find row id" + id);
        return -1;
    }

    /**
     * Returns null if there is no selection.
     * 
     * @return
     */
    public String getSelectedTickerId() {
        return (String) getSelectedColumn("TickerId");
    }

    /**
     * Returns null if there is no selection.
     * 
     * @return
     */
    public String getSelectedTickerName() {
        return (String) getSelectedColumn("Ticker");
    }

    public String getSortByColumn() {
        // Returns the last sort column, the most specific one; with the default sort that is
        // "Industry". Throws if no sort is set.
        return sortByCols[sortByCols.length-1];
    }

    public int[] getSortByIndexes() {
        // Null when no sort columns are set; otherwise each name maps to its column index in
        // order.
        if (sortByCols==null) return null;
        final int[] indexes = new int[sortByCols.length];
        for (int i=0; i<sortByCols.length; i++) {
            indexes[i] = source.findColumn(sortByCols[i]);
        }
        return indexes;
    }

    /** This VodelSource is really our table. */
    @Override
    public TickerTableModel getSource() {
        return (TickerTableModel)super.getSource();
    }

    public EyeTable getTable() {
        if (source==null) {
            return null;
        }
        return source.getTable();
    }

    public List<Map.Entry<String, Object>> getTearSheetVars() {
        // Assumes a selection exists; with none, the loop over the map would throw.
        final HashMap<String,Object> map = (HashMap<String,Object>)getValue();

        // Longer names come first, so more specific ones precede their prefixes.
        final List<Map.Entry<String,Object>> vars = new ArrayList<Map.Entry<String,Object>>();
        for (final Map.Entry<String, Object> entry : map.entrySet()) {
            if (TermInfo.isDetail(entry.getKey())) {
                vars.add(entry);
            }
        }
        Collections.sort(vars, new Comparator<Map.Entry<String,Object>>() {
            @Override
            public int compare(final Map.Entry<String, Object> o1, final Map.Entry<String, Object> o2) {
                // Descending by key length, e.g. "PriceToBook" (11) comes before "Price" (5).
                return Integer.compare(o2.getKey().length(), o1.getKey().length());
            }
        });
        return vars;
    }

    /** Returns the ticker table of the source. */
    public TickerTable getTickerTable() {
        return getSource().getTickerTable();
    }

    /** Re-reads all the data */
    public void refreshData() {
        // Source data is reloaded before the DATA refresh event, so listeners see the new rows.
        getSource().refreshData();
        refresh(VodelRefreshEvent.DATA);
    }

    /**
     * Set the sorting column.
     * 
     * @param column
     *            The column we use to sort results.
     */
    public void setSortBy(final String column) {
        assert column!=null;
        // A single column replaces any earlier sort pair.
        sortByCols = new String[]{ column };
    }

    /**
     * Set the sorting column.
     * 
     * @param greater
     *            The column we use to sort results.
     */
    public void setSortBy(final String greater, final String lesser) {
        // The greater column comes first; getSortByColumn returns the lesser one.
        assert greater!=null;
        assert lesser!=null;
        sortByCols = new String[]{ greater, lesser };
    }

    @Override
    public void setSource(final EyeTableModel source) {
        assert source instanceof TickerTableModel;
        super.setSource(source);
    }

    protected String getReturnToolTipText() {
        return "<br> By default, return is the % change <br>from <b>Bought on</b>"
            + " date to the <b>Returned on </b> date";
    }

    private DoubleVodel createReturnBox(final String name, final String label, final double val, final String tooltip) {
        final DoubleVodel vodel = new DoubleVodel(name, label, val);
        vodel.setToolTip(tooltip);
        // Marked as a percent, so the -10 and 10 defaults are percentages.
        vodel.percent = true;
        vodel.labelPos = FieldVodel.LabelPos.None;
        vodel.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
            @Override
            public void onVodelChange(final ValueChangeEvent event) {
                new VodelRefreshEvent(VodelRefreshEvent.RENDER, true);
            }
        });
        vodel.addValueChangeHandler(rescore);
        return add(vodel);
    }

    public void updateData() {
        // Sort is updated before the data is refreshed, so the new order goes out with the
        // refresh.
        getSource().updateSort();
        refreshData();
    }

    public void useDefaultSort() {
        setSortBy("Sector", "Industry");
    }
}
