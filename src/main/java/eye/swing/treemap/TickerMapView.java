package eye.swing.treemap;

import com.daltevex.crossplatform.swing.SwingFactory;
import com.daltevex.igraphics.swing.SwingColor;
import com.daltevex.interval.ClosedInterval;
import com.daltevex.palette.FixedPalette;
import com.daltevex.palette.InterpolatedPalette;
import com.daltevex.treemap.AbstractTreeMapNode;
import com.daltevex.treemap.TreeMap;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapSettings;
import com.daltevex.treemap.TreeMapView;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.swing.PartialLineBorder;

import eye.EyeConstants;
import eye.client.service.stock.TickerTableModel;
import eye.page.stock.FilterPage;
import eye.page.stock.NavService;
import eye.page.stock.StockPickPage;
import eye.service.stock.TickerService;
import eye.swing.AbstractView;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.EyeDock;
import eye.swing.S;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.pick.PickButton;
import eye.swing.stock.DataEditorView;
import eye.swing.strack.RefView;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.swing.widget.SearchWidget;
import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;
import eye.util.EyeMap;
import eye.util.ObjectUtil;
import eye.util.swing.EyeBalloonTip;
import eye.util.swing.ImageUtil;
import eye.vodel.common.TickerMapVodel;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.page.Env;
import eye.vodel.term.TermVodel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * A tree map of the tickers of a result table: tickers are grouped by the sort columns (sector
 * and industry by default), sized by the size column and coloured by their return. Clicking a
 * ticker selects it and shows the popup; the slaves (breakdown, table, bar and scatter charts)
 * show the same data in their own docks.
 *
 * @param <V> the ticker map vodel
 */
@SuppressWarnings("serial")
public abstract class TickerMapView<V extends TickerMapVodel> extends AbstractView<V> implements
		VodelRefreshEvent.VodelRefreshHandler {

	/**
	 * A column of the table as a field of the tree map.
	 */
	private class ColumnField implements TreeMapField {
		/**
		 * Column index in the source; values are read from the shown, filtered rows.
		 */
		private final int index;
		private final String name;
		private final Class type;

		ColumnField(int index, String name, Class type) {
			this.index = index;
			this.name = name;
			this.type = type;
		}

		@Override
		public int getIndex() {
			return index;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Class getType() {
			return type;
		}

		/**
		 * The value of the column in the node's row.
		 */
		@Override
		public Object getValue(Object node) {
			int row = ((AbstractTreeMapNode) node).getRow();
			// A row outside the shown rows, e.g. after the search box narrows them, gives null.
			return row < 0 || row >= display.getRowCount() ? null : display.getValueAt(row, index);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Card names of the content panel.
	 */
	private static final String TREE = "tree", PENDING = "pending";

	/**
	 * The fields of the data columns, shown in tables and offered in the buttons.
	 */
	public List<TreeMapField> allDataFields = new ArrayList<TreeMapField>();
	/**
	 * The fields of the plotted variables.
	 */
	public List<TreeMapField> plotFields = new ArrayList<TreeMapField>();
	public TreeMapField id, ticker, score, description, tickerIdCol;
	/**
	 * -1 while there is no score column.
	 */
	public int scoreCol = -1;
	/**
	 * The cards: the tree map, or a message while there is none.
	 */
	public JPanel content;
	public CardLayout contentLayout;
	/**
	 * Controls of the page shown in the header of whichever view or slave is active.
	 */
	public JPanel sharedContent;
	/**
	 * The rows shown, those the search box lets through.
	 */
	public TableModel display;
	public SearchWidget filter;
	public MapSizeButton sizeByButton;
	public TreeMap treeMap;
	public EyeBalloonTip popup;
	public PieChartSlave pieOverview;
	public JTableSlave slaveTable;
	public BarChartSlave barSlave;
	public ScatterChartSlave slaveScatter;

	private final Map<String, TreeMapField> fields = new LinkedHashMap<String, TreeMapField>();
	private MigPanel header;
	private EyePanel sharedWrapper;
	private JLabel pending;
	private TickerColorMap scoreColors;
	private EyeButton tearSheetButton;
	private boolean slavesCreated;

	/**
	 * The border with a title above a button of the map tool bar.
	 */
	public static void createPartualBorder(Color color, PickButton button, String title) {
		button.setBorder(BorderFactory.createTitledBorder(new PartialLineBorder(color, 1, true),
				title, TitledBorder.LEFT, TitledBorder.TOP, Styles.Fonts.small, color));
	}

	/**
	 * The tool bar of maps and slaves, with the shared controls at its end.
	 */
	public static MigPanel createDefaultToolbar(EyePanel shared) {
		MigPanel bar = new MigPanel(new LC().fillX().insets("2 5 2 5"));
		if (ColorService.mapToolbarUI != null) {
			// Each bar gets its own copy of the shared UI.
			bar.setUI(ColorService.mapToolbarUI.copy());
		}
		if (shared != null) {
			// Docked east, so the shared controls stay at the right end.
			bar.add(shared, new CC().dockEast());
		}
		return bar;
	}

	/**
	 * Takes the tree map away, for a new one or for good.
	 */
	public void clear() {
		if (treeMap != null) {
			content.remove(treeMap);
			treeMap = null;
		}
	}

	/**
	 * The html describing a node: a category's average return and plots, or a ticker's row.
	 */
	public void createInfoTable(AbstractTreeMapNode node, boolean isFolder, StringBuilder html) {
		if (isFolder) {
			html.append("Average return is " + getColoredScore(getAggregateValue(node, score)));
			emitPlotTable(node, true, html, true);
		} else {
			createInfoTable((Object) node, html);
		}
	}

	/**
	 * The html describing a row (a selected row map or a node).
	 */
	public void createInfoTable(Object row, StringBuilder html) {
		html.append("<b>" + ObjectUtil.format(getValue(row, ticker)) + "</b> return is "
				+ getColoredScore(toDouble(getValue(row, score))));
		emitPlotTable(row, html);
		emitStops(row, html);
		Object text = getValue(row, description);
		if (text != null) {
			html.append("<p>" + text + "</p>");
		}
	}

	@Override
	public void display() {
		setLayout(new BorderLayout());
		contentLayout = new CardLayout();
		content = new EyePanel(contentLayout);
		// a dock stretches the map; shown at its own size (a visuals page) it needs one
		content.setPreferredSize(Sizes.dim(800, 500));
		pending = new JLabel("", SwingConstants.CENTER);
		pending.setHorizontalTextPosition(SwingConstants.CENTER);
		pending.setVerticalTextPosition(SwingConstants.BOTTOM);
		content.add(new EyePanel(pending, new GridBagLayout()), PENDING);

		sharedContent = new EyePanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		sharedWrapper = new EyePanel(new BorderLayout());
		header = createDefaultToolbar(sharedWrapper);
		// The filter reads the source; display is its filtered view, which ColumnField and clicks
		// go through.
		int[] columns = getFilterPaneColumnIndices();
		filter = new SearchWidget(getSource(), columns);
		display = filter.getDisplayTableModel();
		if (columns != null) {
			header.add(filter, new CC().width("100:150:200"));
		}
		sizeByButton = new MapSizeButton(this);
		header.add(sizeByButton, new CC());
		header.add(new MapSortBy(this), new CC());
		add(header, BorderLayout.NORTH);
		add(content, BorderLayout.CENTER);

		// The shared controls are filled before this tool bar takes them, and both happen before
		// the first contents are shown.
		popup = createPopup();
		ensureSharedContents();
		stealWidgets();
		ensureContents();
	}

	/**
	 * Shows a message (with an icon) instead of the tree map, while it is pending or empty.
	 */
	public void doPending(String message, String icon) {
		pending.setText(message);
		pending.setIcon(icon == null ? null : ImageUtil.getIcon(icon));
		contentLayout.show(content, PENDING);
	}

	/**
	 * A label in the html of the tool bar buttons.
	 */
	public String emitHtmlLabel(String label) {
		if (label == null) {
			return "";
		}
		// A label containing "<" is taken as html and left as it is.
		return Styles.Fonts.s3(label.contains("<") ? label : TermVodel.getLabel(label),
				ColorService.mapToolbarLabel);
	}

	/**
	 * A column's label with its description.
	 */
	public String emitLongHtmlLabel(String column) {
		String text = "<b>" + TermVodel.getLabel(column) + "</b>";
		String description = getTable() == null || !getTable().containsColumn(column) ? null
				: getTable().getColumnDescription(column);
		return description == null ? text : text + "<br>" + description;
	}

	/**
	 * A table of the plotted values of a node: averages for a category.
	 */
	public void emitPlotTable(AbstractTreeMapNode node, boolean isFolder, StringBuilder html,
			boolean plotted) {
		html.append("<table>");
		for (TreeMapField f : plotted ? plotFields : allDataFields) {
			// A category shows the average over its tickers; otherwise the field's own value.
			Object value = isFolder ? (Object) getAggregateValue(node, f) : f.getValue(node);
			emitRow(f.getName(), ObjectUtil.format(value), html);
		}
		html.append("</table>");
	}

	public void emitPlotTable(Object row, StringBuilder html) {
		emitPlotTable(row, html, null, null);
	}

	/**
	 * A table of the plotted values of a row, with the given benchmark column and value at its
	 * end.
	 */
	public void emitPlotTable(Object row, StringBuilder html, String benchmark,
			String benchmarkValue) {
		html.append("<table>");
		for (TreeMapField f : plotFields) {
			emitRow(f.getName(), ObjectUtil.format(getValue(row, f)), html);
		}
		if (benchmark != null) {
			emitRow(benchmark, benchmarkValue, html);
		}
		html.append("</table>");
	}

	/**
	 * The stops of a position, if it has any.
	 */
	public void emitStops(Object row, StringBuilder html) {
		Object loss = getValue(row, getField("stop_loss")), gain = getValue(row,
				getField("stop_gain"));
		if (loss != null) {
			html.append("<br>Stop loss: " + ObjectUtil.format(loss));
		}
		if (gain != null) {
			html.append("<br>Stop gain: " + ObjectUtil.format(gain));
		}
	}

	/**
	 * Shows the tree map of the current data, or why there is none.
	 */
	public void ensureContents() {
		// No table yet shows loading. An empty table drops the old map and shows no results.
		// Otherwise the map is rebuilt.
		ensureSharedContents();
		if (getSource().getTable() == null) {
			switchToLoading();
			return;
		}
		if (getSource().getRowCount() == 0) {
			clear();
			showNoResults();
			return;
		}
		createTreeMap(getSource());
		showTree();
		// Slaves are made only once, on the first data that has rows.
		if (!slavesCreated) {
			slavesCreated = true;
			createSlaves();
		}
		maybeShowResults();
	}

	/**
	 * The button that switches the tear sheet shown in popups.
	 */
	public JComponent ensureTearSheetButton() {
		// Made once and reused, so each slave that steals it moves the same button.
		if (tearSheetButton == null) {
			tearSheetButton = new EyeButton("Switch tear sheet") {
				@Override
				public void actionPerformed(ActionEvent e) {
					S.closeTip();
					RefView view = (RefView) ensureWidget(((FilterPage) Env.getPage()).tearSheet);
					view.activate();
				}
			};
			tearSheetButton.setFont(Styles.Fonts.input);
		}
		return tearSheetButton;
	}

	/**
	 * The average of the field over the tickers below the node.
	 */
	public double getAggregateValue(AbstractTreeMapNode node, TreeMapField field) {
		if (field == null) {
			return Double.NaN;
		}
		// sum[0] is the total and sum[1] the count of numeric leaves; no numbers gives NaN.
		// Example: leaves 2, n/a and 4 give 6 / 2 = 3.
		double[] sum = new double[2];
		addUp(node, field, sum);
		return sum[1] == 0 ? Double.NaN : sum[0] / sum[1];
	}

	/**
	 * The colour of a return.
	 */
	public Color getColor(double value) {
		// null for NaN, or before refreshColor has made the colour map.
		return scoreColors == null || Double.isNaN(value) ? null : scoreColors.getColor(value)
				.getNativeColor();
	}

	/**
	 * A return in html, in its colour.
	 */
	public String getColoredScore(double value) {
		if (Double.isNaN(value)) {
			return "n/a";
		}
		// Zero counts as good.
		Color c = value < 0 ? ColorService.mapBadScoreText : ColorService.mapGoodScoreText;
		return "<font color=" + ColorService.getHTML(c) + ">" + ObjectUtil.format(value)
				+ "%</font>";
	}

	public Date getDate(Object row, TreeMapField field) {
		Object value = getValue(row, field);
		if (value instanceof Date) {
			return (Date) value;
		}
		// A number is taken as milliseconds since the epoch, as java.util.Date(long) does.
		return value instanceof Number ? new Date(((Number) value).longValue()) : null;
	}

	public String getDefaultSortByLabel() {
		return EyeConstants.CUSTOM_GROUP_SECTOR;
	}

	public TreeMapField getField(String name) {
		return fields.get(name);
	}

	public String getMarketCapText() {
		return "Market Cap";
	}

	/**
	 * The row id of a row of the shown rows.
	 */
	public int getRowIndex(int row) {
		// Maps a shown row to the value in its ROW_ID column; the column index is looked up in the
		// source.
		return ((Number) display.getValueAt(row, getSource().findColumn(TickerService.ROW_ID)))
				.intValue();
	}

	public String getScoreLabel() {
		return isScoreCustom() ? "score" : "return";
	}

	public TickerTableModel getSource() {
		return vodel.getSource();
	}

	public EyeTable getTable() {
		return getSource().getTable();
	}

	/**
	 * The value of the field in a row: a node, or a map of the row's values.
	 */
	public Object getValue(Object row, TreeMapField field) {
		if (field == null || row == null) {
			return null;
		}
		if (row instanceof AbstractTreeMapNode) {
			return field.getValue(row);
		}
		return row instanceof Map ? ((Map) row).get(field.getName()) : null;
	}

	@Override
	public V getVodel() {
		return vodel;
	}

	/**
	 * Opens the stock pick page of the selected ticker.
	 */
	public void gotoPick() {
		// a screener's pick runs its trading model, or its rules as one
		StockPickPage page = Env.getPage() instanceof FilterPage ? ((FilterPage) Env.getPage()).prepareForStockPick()
				: new StockPickPage();
		page.setTicker(vodel.getSelectedTickerId());
		NavService.get().goForward(page);
	}

	/**
	 * Whether the tickers are grouped by sector, the default.
	 */
	public boolean isDefaultSort() {
		String sort = vodel.sortBy.getValue();
		// No grouping set counts as the default, by sector.
		return sort == null || sort.equals(EyeConstants.CUSTOM_GROUP_SECTOR);
	}

	public boolean isScoreAvailable() {
		return score != null && scoreCol >= 0;
	}

	/**
	 * Whether the page computes its own score rather than the return.
	 */
	public boolean isScoreCustom() {
		return Env.get("score") != null;
	}

	@Override
	public void onRefresh(VodelRefreshEvent event) {
		// Only data changes rebuild the map and clear the out-of-date mark.
		if (ObjectUtil.equals(event.propName, VodelRefreshEvent.DATA)) {
			ensureContents();
			setOutOfDate(false);
		}
	}

	@Override
	public void setDock(EyeDock dock) {
		// The same dock again would get a second listener.
		if (dock == this.dock) {
			return;
		}
		super.setDock(dock);
		dock.addDockableFrameListener(new DockableFrameAdapter() {
			@Override
			public void dockableFrameActivated(DockableFrameEvent e) {
				// Reclaims the shared controls a slave took while its own dock was active.
				stealWidgets();
			}
		});
	}

	public void setOutOfDate(boolean outOfDate) {
		if (treeMap != null) {
			treeMap.setEnabled(!outOfDate);
		}
		if (getDock() != null) {
			getDock().setOutOfDate(outOfDate);
		}
	}

	/**
	 * Sizes the tickers by the column; none makes them the same size.
	 */
	public void setSizeCol(int column) {
		// -1 sizes all tickers the same.
		if (treeMap != null) {
			treeMap.getModel().getSettings().setSize(column);
		}
	}

	/**
	 * Selects a row of the model: the map's value becomes the row's values by column.
	 */
	public EyeMap setValue(TableModel model, int row) {
		// Keyed by column name; a repeated name keeps the value of its last column.
		EyeMap<Object> map = new EyeMap<Object>();
		for (int col = 0; col < model.getColumnCount(); col++) {
			map.put(model.getColumnName(col), model.getValueAt(row, col));
		}
		vodel.setValue(map, false);
		return map;
	}

	/**
	 * Whether the column can be picked in the drop downs of the slaves.
	 */
	public boolean showInDropDown(String column) {
		TreeMapField f = getField(column);
		// Only data columns of numeric type.
		return f != null && allDataFields.contains(f) && Number.class.isAssignableFrom(f.getType());
	}

	/**
	 * Groups the tickers by the column (or by sector) and shows the map again.
	 */
	public void sortBy(String column) {
		vodel.sortBy.setValue(column, false);
		vodel.updateData();
	}

	/**
	 * Shows the loading message instead of the map.
	 */
	public void switchToLoading() {
		doPending("Loading...", "lib/images/loading.gif");
	}

	protected abstract ResultPopup createPopup();

	/**
	 * Makes the slaves showing the map's data in other docks.
	 */
	protected void createSlaves() {
		pieOverview = new PieChartSlave(this, getLabelPrefix() + "Breakdown");
		slaveTable = createTableSlave();
		barSlave = new BarChartSlave(this);
		slaveScatter = new ScatterChartSlave(this);
	}

	protected JTableSlave createTableSlave() {
		return new JTableSlave(this);
	}

	/**
	 * Shows the tickers as a map, replacing the one shown before.
	 */
	protected void createTreeMap(EyeTableModel model) {
		// setupFields runs while there is no tree map, so it always gets null settings here.
		clear();
		setupFields();
		treeMap = new TreeMap(createTreeMapModel());
		// Labels by column 0 when there is no Ticker column.
		treeMap.getModel().getSettings().setLabel(ticker == null ? 0 : ticker.getIndex());
		int[] groups = vodel.getSortByIndexes();
		if (groups != null) {
			treeMap.getModel().getSettings().setGroupBy(groups);
		}
		String size = vodel.sizeCol.getValue();
		// A size column that is unset or no longer in the data falls back to the default size.
		if (size == null || !model.containsColumn(size)) {
			setSizeToDefault();
		} else {
			setSizeCol(model.findColumn(size));
		}
		// Needs the tree map just built, since it sets the map's colour column.
		refreshColor();
		createTooltip();
		final TreeMapView view = treeMap.getView();
		view.setHeaderRenderer(new TickerMapHeader<TickerMapView<V>>(this));
		view.setLabelRenderer(TickerLabelRenderer.get());
		view.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				AbstractTreeMapNode node = view.getNodeAt(e.getPoint());
				if (node == null) {
					return;
				}
				if (node.isLeaf()) {
					// Node rows are rows of the shown, filtered model, so the selection is read
					// from display.
					setValue(display, node.getRow());
					if (popup != null) {
						popup.show(view, e.getX(), e.getY());
					}
				} else {
					popupForCat(node, e);
				}
			}
		});
		view.addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				AbstractTreeMapNode node = view.getNodeAt(e.getPoint());
				// Off any node, or with another kind of tooltip, the tooltip is cleared.
				view.setToolTipText(node == null || !(view.getToolTip() instanceof TickerTooltip) ? null
						: ((TickerTooltip) view.getToolTip()).emit(TickerMapView.this, node));
			}
		});
		content.add(treeMap, TREE);
	}

	protected void createTooltip() {
		treeMap.getView().setToolTip(new TickerTooltip());
	}

	protected TickerTreeMapModel createTreeMapModel() {
		return new TickerTreeMapModel(this);
	}

	/**
	 * The title of a node's tooltip.
	 */
	protected String emitTooltipTitle(AbstractTreeMapNode node) {
		if (node instanceof TickerLeaf && ((TickerLeaf) node).tooltipTitle != null) {
			return ((TickerLeaf) node).tooltipTitle;
		}
		return Styles.Fonts.s6(node.getLabelName());
	}

	/**
	 * Fills the shared controls of the page.
	 */
	protected void ensureSharedContents() {
	}

	/**
	 * The columns the search box looks in: ticker and company, if there.
	 */
	protected int[] getFilterPaneColumnIndices() {
		List<Integer> columns = new ArrayList<Integer>();
		for (String name : new String[] { "Ticker", "Company" }) {
			if (getSource().getTable() != null && getSource().containsColumn(name)) {
				columns.add(getSource().findColumn(name));
			}
		}
		int[] result = new int[columns.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = columns.get(i);
		}
		return result;
	}

	/**
	 * Put before the names of the slaves' docks.
	 */
	protected String getLabelPrefix() {
		return "";
	}

	/**
	 * Brings the page's results into view once the map has data.
	 */
	protected void maybeShowResults() {
		if (S.root instanceof DataEditorView && getDock() != null) {
			((DataEditorView) S.root).maybeShowResults(getDock());
		}
	}

	/**
	 * Called when a category is clicked.
	 */
	protected void popupForCat(AbstractTreeMapNode category, MouseEvent e) {
	}

	/**
	 * Colours the tickers by return, from bad (red) to great (green).
	 */
	protected void refreshColor() {
		double bad = vodel.badReturn.getValue().doubleValue();
		double great = vodel.greatReturn.getValue().doubleValue();
		SwingColor[] colors = new SwingColor[] { new SwingColor(Color.decode("#D7191C")),
				new SwingColor(Color.decode("#F7F7F7")), new SwingColor(Color.decode("#1A9641")) };
		InterpolatedPalette palette = new InterpolatedPalette(SwingFactory.getInstance(),
				new FixedPalette(colors));
		// Interval given as bad and great - bad; e.g. bad -10 and great 10 give -10 and 20.
		scoreColors = new TickerColorMap(new ClosedInterval(bad, great - bad), palette);
		if (score != null) {
			treeMap.setColor(score.getIndex());
			// the settings key the colour map by the model's own field of the column
			TreeMapSettings settings = treeMap.getModel().getSettings();
			settings.getFieldSettings(settings.getColorTreeMapField()).setColorMap(scoreColors);
		}
	}

	/**
	 * Tickers are all the same size by default.
	 */
	protected void setSizeToDefault() {
		setSizeCol(-1);
	}

	/**
	 * Takes note of a column's field: the ticker, its id, the row id, return and description, plotted
	 * variables and other data.
	 */
	protected void setUpField(TreeMapSettings settings, String name, TreeMapField field) {
		// Ticker, TickerId and Description are kept apart from the data. score is data too. ROW_ID
		// becomes id and stays out of the data fields.
		switch (name) {
		case "Ticker":
			ticker = field;
			break;
		case "TickerId":
			tickerIdCol = field;
			break;
		case "score":
			score = field;
			scoreCol = field.getIndex();
			allDataFields.add(field);
			break;
		case "Description":
			description = field;
			break;
		default:
			if (TermVodel.isPlotted(name)) {
				plotFields.add(field);
			}
			if (!name.equals(TickerService.ROW_ID)) {
				allDataFields.add(field);
			} else {
				id = field;
			}
		}
	}

	/**
	 * Makes the fields of the columns of the data.
	 */
	protected void setupFields() {
		// Everything is reset, so columns gone from the new data leave no stale fields.
		fields.clear();
		allDataFields.clear();
		plotFields.clear();
		id = ticker = score = description = tickerIdCol = null;
		scoreCol = -1;
		TableModel model = getSource();
		for (int col = 0; col < model.getColumnCount(); col++) {
			String name = model.getColumnName(col);
			TreeMapField field = new ColumnField(col, name, model.getColumnClass(col));
			fields.put(name, field);
		}
		TreeMapSettings settings = treeMap == null ? null : treeMap.getModel().getSettings();
		// Iterates a copy of the fields, so setUpField never walks the live map.
		for (TreeMapField field : new ArrayList<TreeMapField>(fields.values())) {
			setUpField(settings, field.getName(), field);
		}
	}

	protected void showNoResults() {
		doPending("<HTML><h2>No results", null);
	}

	protected void showTree() {
		contentLayout.show(content, TREE);
	}

	/**
	 * Takes the shared controls back into this view's tool bar.
	 */
	protected void stealWidgets() {
		// Adding the shared controls here takes them out of whichever slave held them.
		sharedWrapper.removeAll();
		sharedWrapper.add(sharedContent);
		sharedWrapper.revalidate();
	}

	private void addUp(Object node, TreeMapField field, double[] sum) {
		AbstractTreeMapNode n = (AbstractTreeMapNode) node;
		if (n.isLeaf()) {
			// Leaves whose value is not a number are left out of both the total and the count.
			double v = toDouble(field.getValue(n));
			if (!Double.isNaN(v)) {
				sum[0] += v;
				sum[1]++;
			}
		} else {
			for (Object child : n.getChildren()) {
				addUp(child, field, sum);
			}
		}
	}

	private void emitRow(String column, String value, StringBuilder html) {
		html.append("<tr><td>" + TermVodel.getLabel(column) + "</td><td>" + value + "</td></tr>");
	}

	private double toDouble(Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
	}
}
