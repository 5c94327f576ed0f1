/*
 * Shows the time-series table held by the vodel as a line chart, with a header, a date range
 * editor, a legend and an optional lower strip of summary panels. display builds the chart panel
 * and date range, then either a waiting label or the chart, and later creates the slave views.
 * createChart rebuilds everything from scratch: a fresh chart, a y axis, one TimeChartModel per
 * vodel column (non-primary columns get their own axis), the legend and, when the dock is tall
 * enough, the lower panel. A "data" refresh event runs doUpdate, which tears down the old chart
 * and calls createChart again. MarkPoint lets the user pin one row and compare every later hovered
 * row against it.
 */
package eye.swing.common.graph;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.LineMarker;
import com.jidesoft.chart.Orientation;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.Highlight;
import com.jidesoft.chart.render.PointRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.chart.util.Pair;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.range.NumericRange;
import com.jidesoft.swing.JideSplitPane;

import eye.client.yaml.TimeTableModel;
import eye.page.stock.PickFilterPage;
import eye.service.stock.report.FinanceUtil;
import eye.service.stock.report.TableReportService;
import eye.swing.AbstractView;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.EyeDock;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.common.DateRangeView;
import eye.swing.stock.DataEditorView;
import eye.swing.treemap.TickerMapView;
import eye.swing.widget.EyeBorderPanel;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeTable;
import eye.util.DateUtil;
import eye.util.HtmlUtil;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.util.UserException;
import eye.util.swing.EyeTitledBorder;
import eye.util.swing.ImageUtil;
import eye.vodel.common.graph.TimeChartVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.page.Env;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.HorizontalLayout;

/** WARNING!!!! THis is for time series data ONLY */

public class TimeChartView extends AbstractView<TimeChartVodel> implements VodelRefreshEvent.VodelRefreshHandler {

	/* Set when the chart is being configured for screen capture */
	public static boolean CONFIGURE_FOR_CAPTURE;
	
	/**
	 * When true, checkForLowerPanel clears usingLowerPanel and returns before it can add the lower
	 * panel.
	 */
	public static boolean SUPRESS_LOWER_PANEL;
	
	/**
	 * Holds the value of the series field, which starts at ROLLING_1_YEAR.
	 */
	private enum ReturnSeries {RETURNs, ROLLING_1_YEAR, ROLLING_3_YEAR}

	/**
	 * HighlightRenderer matches a point's highlight against this instance and markHighlight with
	 * equals, drawing the note-pin icon for this one and the target icon for the mark.
	 */
	Highlight noteHighlight = new Highlight("note");
	private final Highlight markHighlight = new Highlight("mark");
	
	/**
	 * Button that toggles a mark. The first press calls start and the second calls release. start
	 * uses the startModel and absoluteIndex that setModel stored, so setModel has to run before
	 * the first press.
	 */
	class MarkPoint extends EyeButton {
		/**
		 * Absolute index from the model's delegate. getStartIndex turns it back into a relative
		 * row each time it is needed. It is -1 after release.
		 */
		private int absoluteIndex;
		private TimeChartModel startModel;
		private boolean started;
		
		public MarkPoint() {
			super("Set Mark");
			setForeground(ColorService.action);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Not started means this press sets the mark. Otherwise the press clears it, and
			// chart.update repaints the chart without the target icon.
			if (!started) 
				start();
			else  {
				release();
				chart.update();
			}
		}

		/**
		 * Compares the mark row with curIndex, the row being reported. Both dates come from column
		 * 0 as Long milliseconds. If the reported row is earlier than the mark, the dates and rows
		 * are swapped so start stays earlier. For example, mark row 40 and current row 10 become
		 * startRow 10 and endRow 40.
		 */
		public EyePanel getReturnPanel() {
			TimeTableModel source = vodel.getSource();
			int startIndex = getStartIndex();
			Date start = new Date((Long)source.getValueAt(startIndex, 0));
			Date end = new Date((Long)source.getValueAt(curIndex, 0));
			int startRow = startIndex;
			int endRow = curIndex;
			
			if (end.before(start)) {
				Date swap = end;
				end = start;
				start = swap;
				startRow = curIndex;
				endRow = startIndex;
			}
			JLabel label = new JLabel(reportReturn(startRow, endRow, start, end));
			EyePanel info = new EyePanel(label);
			info.setBorder(new EyeTitledBorder(DateUtil.format(start, end)));
			EyePanel wrap = new EyePanel(info);
			return wrap;
		}

		public int getStartIndex() {
			// Converts the stored absolute index back into a row of the source through the same
			// delegate that produced it in setModel.
			return startModel.getDelegate().getRelativeIndex(absoluteIndex);
		}

		public void release() {
			// Does nothing unless a mark is active, so repeated calls are harmless.
			if (!started) 
				return;
			
			// Undoes everything start did: the crosshair cursor, the mark highlight and the button
			// text. It then hides any open tip and drops the model reference.
			TimeChartView.this.chart.setCursor(null);
			startModel.removeHighlight(absoluteIndex);
			absoluteIndex = -1;
			setText("Set Mark");
			started = false;
			chart.tip.hide();
			startModel = null; 
		}

		/**
		 * While a mark is active, the stored mark is kept and only the label changes to "Clear
		 * Mark". Otherwise the given model and point become the candidate mark for the next press.
		 */
		public void setModel(TimeChartModel startModel, int index) {
			if (started)
				setText("Clear Mark");
			else {
				this.startModel = startModel;
				absoluteIndex = startModel.getDelegate().getAbsoluteIndex(index);
			}
		}
		
		/**
		 * Builds an HTML table with one row per TimeChartModel on the chart whose isScaled is
		 * true. A row is skipped when either cell is not a Number. Row colours alternate between
		 * two greys.
		 */
		private String reportReturn(int startRow, int endRow, Date start, Date end) {
			TimeTableModel source = vodel.getSource();

			StringBuilder out = new StringBuilder("<HTML> <body width=" + Sizes.scale(200) 
					+ ">");
			HtmlUtil.emitTableHeader(out, "Change","Annualized");
			boolean odd = true;
			for (ChartModel m : chart.getModels()) {
				if (m instanceof TimeChartModel) {
					TimeChartModel cm = (TimeChartModel) m;
					if (!cm.isScaled())
						continue;
					int yColumn = cm.getYColumn();
					Object startVal = source.getValueAt(startRow, yColumn);
					Object endVal = source.getValueAt(endRow, yColumn);
					if (!(startVal instanceof Number) || !(endVal instanceof Number))
						continue;
					Double startNum;
					Double endNum;
					// Scaled source columns hold percent since the first date, so adding 100 turns
					// them into levels based at 100. For example, 5 and 21 become 105 and 121
					// before the change between them is taken.
					if (source.isScaled(yColumn)) {
						startNum = ((Number) startVal).doubleValue() + 100;
						endNum = ((Number) endVal).doubleValue()   + 100;
					} else {
						startNum = ((Number) startVal).doubleValue();
						endNum = ((Number) endVal).doubleValue();
					}
					double change = NumberUtil.getChange(startNum, endNum);
					// The change is converted to a geometric factor, annualized over the start and
					// end dates by FinanceUtil, and converted back to a percent.
					double annual = NumberUtil.toPercentFromGeo(FinanceUtil.adjustToAnnual(start, end, NumberUtil.toGeoFromPercent(change)));
					String color = odd ? "#dedede" : "#f4f4f4";
					odd = !odd;
					HtmlUtil.emitRow(cm.label, "%", color, out, change, annual);
				}
			}
			return out.toString();
		}

		/**
		 * Hides any open tip first so it cannot cover the point being marked.
		 */
		private void start() {
			if (chart.tip.isShowing())
				chart.tip.hide();
			chart.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			TimeTableModel source = vodel.getSource();
			startModel.addHighlight(absoluteIndex, markHighlight);
			// Repaints so the target icon appears at the marked point right away.
			chart.update();
			
			Date start = new Date((Long)source.getValueAt(getStartIndex(), 0));
			setText("Report from " + DateUtil.serverFormat.format(start));
			setToolTipText("<HTML>Report returns from mark. <br>" + 
					"<i>drag or zoom to clear mark");
			// Set last, after the highlight and the label are in place.
			started = true;
		}
	}
	
	public TimeChart chart;
	public TimeChartLegend legend;
	Axis yAxis;
	/**
	 * One slot per vodel column in addLines order. A column with no values gets a null slot so
	 * later slots stay aligned. getStyle reads slot findColumn minus 1, which lines up when the
	 * charted columns follow column 0 in table order.
	 */
	private ArrayList<ChartStyle> styles;
	private TimeTableSlave timeTable;
	public TableReportSlave reportSlave;
	private boolean needsUpdate;
	/**
	 * Models removed from the chart by hideLine. The list is recreated in each addLines call, and
	 * createHideLineButton checks it to choose between Show and Hide.
	 */
	public List<TimeChartModel> hidden;  // use to add the hidden buttons to the buttons panel

	/**
	 * Identity of the source table the chart was last built from. handleUpdate skips a rebuild
	 * when it is unchanged.
	 */
	private EyeTable oldTable;  // who we were last displayed
	private DateRangeView dateRange;

	public EyePanel shared;

	MigPanel header;

	public EyeBorderPanel chartPanel;

	public JLabel waiting;
	/**
	 * Row whose return is reported against the mark in MarkPoint.getReturnPanel.
	 */
	protected int curIndex;
	private JCheckBox useLogButton;
	/**
	 * Secondary-axis models that setLog(true) hid. setLog(false) shows them again.
	 */
	private List<TimeChartModel> hiddenByLog;
	/* ID of  the series */
	ReturnSeries series = ReturnSeries.ROLLING_1_YEAR;

	protected MigPanel lowerPane;
	protected FxWebView summaryReport;
	/**
	 * Tracks whether the lower panel is currently wanted, so checkForLowerPanel adds or removes it
	 * only on a change of dock height.
	 */
	private boolean usingLowerPanel;
	private Border lowerBorder;
	private Border raisedBorder;
	public Runnable afterUpdate;
	public boolean supressIndicators;
	
	/**
	 * verifyChartAvailable throws a UserException unless the chart is showing, has models and is
	 * at least 100 pixels each way. After preparing the legend, this schedules a full rebuild
	 * through LazyAction(10000) and returns chartPanel without waiting for it.
	 */
	public final JComponent configureForScreenshot() {
		verifyChartAvailable();
		legend.configureForScreenshot();
		new LazyAction(10000) {
			public void run() {
				doUpdate();
			}};
		return chartPanel;
	}

	/**
	 * Chooses the button from the current hidden list, so a button made before a toggle keeps its
	 * original action. The foreground colour is set on either kind of button.
	 */
	public EyeButton createHideLineButton(final ChartModel line) {
		EyeButton hide = null;
		if (hidden.contains(line)) 
			hide = new EyeButton("Show line") {
			public void actionPerformed(ActionEvent e) {
				showLine(line);
			}};
		else 	
			hide = new EyeButton("Hide line") {
			public void actionPerformed(ActionEvent e) {
				hideLine((TimeChartModel)line);
			}};
			hide.setForeground(ColorService.action);
			return hide;
	}

	/**
	 * Builds the layout in a fixed order: chart panel, then dates (which creates shared), then the
	 * waiting label or chart, then a header that uses shared. The slaves are created through a
	 * LazyAction after this returns.
	 */
	public void display() {
		setLayout(new BorderLayout());
		setFocusable(true);
		createChartPanel();
		createDates();
		// With no rows, the label says "No results returned" if a table exists, or "No results to
		// show yet" for a new record. In any other case it shows the loading icon.
		if (isWaiting()) {
			this.waiting = new JLabel();
			TimeChartVodel vc = vodel;
			// no table means we never ran
			if (vc.getSource() != null && vc.getSource().getTable() != null &&
					vc.getSource().getRowCount() == 0) 
				waiting.setText("No results returned");
			else if (Env.getPage().isNewRecord()) 
				waiting.setText("No results to show yet");
			else 
				waiting.setIcon(ImageUtil.getIcon("loading.gif"));
			waiting.setHorizontalAlignment(JLabel.CENTER);
			chartPanel.center(waiting);
		}
		else 
			createChart();

		createHeader(); 
		new LazyAction() {
			public void run() {
				createSlaves();
				if (legend != null)
					legend.wrapper.refresh(); // show blank in case not being done 
				refresh();
			}};
	}

	/**
	 * The cell must hold a Long of milliseconds; any other type fails the cast.
	 */
	public long getDate(int row, int col) {
		return (Long) chart.getTableModel().getValueAt(row, col);
	}

	/**
	 * Maps a column name to its styles slot. A column at index 3 reads slot 2. A column at index
	 * 0, the date column, gives -1 and throws IllegalStateException, as does any slot past the end
	 * of styles.
	 */
	public ChartStyle getStyle(String columnName) {
		int i = vodel.getSource().findColumn(columnName)-1;
		if (styles.size() <= i || i == -1)
			throw new IllegalStateException (columnName + "(" + i + 
					 ")  does not exist in "+ styles + 
					 " columns are " + vodel.getSource().getTable().getColumnNames());
		return styles.get(i);
	}

	public TimeChartVodel getVodel() {
		return vodel;
	}

	/**
	 * The model is removed from the chart, not just made invisible, so it no longer takes part in
	 * drawing.
	 */
	public void hideLine(final TimeChartModel line) {

		hidden.add(line);
		line.style.setLinesVisible(false);
		chart.removeModel(line);
		chart.update(); // important
		if (chart.tip.isShowing())
			chart.tip.hide();  // make this non-intrusive
	}
	
	@Override
	public final void onRefresh(VodelRefreshEvent event) {

		assert chartPanel != null;
		if (event.propName.equals("data")) {
			doUpdate();
			if (!isShowing()) {
				((DataEditorView) S.root).maybeShowResults(getDock());

				return;
			}
		} else if (event.propName.equals("enabled")) {

			boolean enabled = (Boolean) event.propValue;
			setOutOfDate (!enabled);

		}
		// kick charts that missed an event
		if (this.chart == null)
			doUpdate();
	}

	/**
	 * Requires legend to be set. Both the legend wrapper and this view are refreshed inside a
	 * LazyAction.
	 */
	public void refreshChart() {
		new LazyAction () {
			public void run() {
				legend.wrapper.refresh();
				refresh();
			}};
	}

	/**
	 * Besides taking the chart off the panel, it calls kill on the old chart before createChart
	 * replaces it.
	 */
	public void removeChart() {
		if (chart == null)  {
			assert false: "The chart should never be null when being asked to remove it";
			return;
		}
		chartPanel.remove(chart);
		chart.kill();
	}

	/**
	 * Setting the same dock twice is a no-op, so listeners are not added twice. The screenshot
	 * callable returns this whole view rather than the chartPanel that configureForScreenshot
	 * returns.
	 */
	public void setDock(EyeDock dock) {
		if (dock == this.dock)
			return;
		super.setDock(dock);
		dock.screenshot = new Callable<JComponent>() {
			public JComponent call() throws Exception {
				TimeChartView.this.configureForScreenshot();
				return TimeChartView.this;
			}};
		dock.setDefaultListener(new DockableFrameAdapter() {
			public void dockableFrameActivated(DockableFrameEvent e) {
				handleUpdate();
			}
			public String toString() {
				return "updater for TimeChartView";
			}});

		dock.addComponentListener(new ComponentListener() {

			public void componentHidden(ComponentEvent e) {
			}

			public void componentMoved(ComponentEvent e) {
			}

			// Resizing rechecks whether the lower panel fits, but only when there are rows to
			// show.
			public void componentResized(ComponentEvent e) {
				TimeChartVodel mvodel = vodel;
				if (mvodel.getSource().getRowCount() == 0)
					return;
				TimeChartView.this.checkForLowerPanel(dock);
			}

			public void componentShown(ComponentEvent e) {
			}
		});

	}

	/**
	 * Each true call raises discardOutliers by one, so two calls in a row give 2. A false call
	 * resets it to 0. The model is then updated and the view refreshed.
	 */
	public void setIgnoreOutliers(TimeChartModel model, boolean yes) {

		if (yes)
			model.discardOutliers++;
		else
			model.discardOutliers = 0;
		model.update();
		refresh();
	}

	/**
	 * Turning the log scale on puts a LogTransform on the primary axis and hides every other axis.
	 * Each secondary-axis model is hidden and recorded in hiddenByLog, because those lines cannot
	 * be shown while the log scale is on.
	 */
	public void setLog(boolean on) {
		if (on) {
			hiddenByLog = new ArrayList<TimeChartModel>();
			chart.getYAxis().setAxisTransform(new LogTransform());
			
			for (int i=1; i<chart.getYAxisCount(); i++) {
				Axis a = chart.getYAxis(i);
				a.setAxisTransform(null);
				a.setVisible(false);
			}

			for (ChartModel m : chart.getModels()) {
				if (m instanceof TimeChartModel) {
					TimeChartModel tm = (TimeChartModel) m;
					if (isSecondary(tm)) {
						hideLine(tm);
						hiddenByLog.add(tm);
					}
				}
			}
		
		}
		else {
			// Turning it off clears the transform on every axis, including the primary one at
			// index 0, and makes all axes visible.
			for (int i=0; i<chart.getYAxisCount(); i++) {
				Axis a = chart.getYAxis(i);
				a.setAxisTransform(null);
				a.setVisible(true);
			}
			// When called from the checkbox, the box is already unselected, so showLine's
			// log-scale guard lets these lines back in.
			if (hiddenByLog != null) {
				for (ChartModel m : hiddenByLog) {
					if (m instanceof TimeChartModel) {
						TimeChartModel tm = (TimeChartModel) m;
						if (isSecondary(tm)) 
							showLine(tm);
					}
				}
			}
			
		}
		new LazyAction() {
			public void run() {
				chart.update();
			}};
	}

	/**
	 * While waiting, true shows the loading icon and false clears the border on shared. Otherwise
	 * true puts a small "out of date" title on shared. The state then goes to the dock and to each
	 * slave that exists, since the slaves are created later than this view. The chart is disabled
	 * while out of date.
	 */
	public void setOutOfDate(boolean yes) {

		if (isWaiting()) {
			if (yes) {
				if (waiting != null)  {
					waiting.setText("");
					waiting.setIcon(ImageUtil.getIcon("loading.gif"));
				}
			} else
				shared.setBorder(null);
		} else {
			if (yes) {
				EyeTitledBorder border = new EyeTitledBorder("out of date");
				border.setTitleFont(Styles.Fonts.micro);
				shared.setBorder(border);
			} else
				shared.setBorder(null);
		}

		if (getDock() != null)
			getDock().setOutOfDate(yes);
		if (timeTable != null)
			timeTable.setOutOfDate(yes);
		if (reportSlave != null)
			reportSlave.setOutOfDate(yes);
		if (breakdownSlave != null)
			breakdownSlave.setOutOfDate(yes);

		if (chart != null) {
			if (yes)
				chart.setEnabled(false);
			else
				chart.setEnabled(true);
		}
	}

	/**
	 * Refused with a report when the log scale is on and the line has its own axis.
	 */
	public void showLine(final ChartModel line) {
		TimeChartModel tline = (TimeChartModel) line;
		if (useLogButton.isSelected() && 
			isSecondary(tline)) {
			Env.report("Sorry, cannot show lines not on the normal axis");
			return;
		}
		// Removes one entry before re-adding the model so the same line is not listed as hidden
		// while shown.
		hidden.remove(line);  // avoid duplicates		
		tline.style.setLinesVisible(true);
		addLine(tline);
		chart.update();  // important
		if (chart.tip.isShowing())
			chart.tip.hide();  // make this non-intrusive
	}

	/**
	 * Thresholds are 100 pixels of chart width and height.
	 */
	public void verifyChartAvailable() {
		if (!chart.isVisible() || !chart.isShowing() ||
				chart.getModels().size() == 0 || 
				chart.getChartWidth() < 100 ||
				chart.getChartHeight() < 100)
			throw new UserException("Chart is not available", false);
	}

	protected void addButtons(ButtonPanel bar, TimeChartModel tcm) {
		bar.add(createHideLineButton(tcm));
	}

	/**
	 * The target rests with a lowered bevel, shows a raised bevel while hovered, and a press shows
	 * the target's dock frame. lowerBorder and raisedBorder must already exist; createChart sets
	 * them.
	 */
	protected void addLowerComponent(final JComponent target, final EyeDock targetDock, CC cc) {

		target.setBorder(lowerBorder);
		target.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				target.setBorder(raisedBorder);
			}
			@Override
			public void mouseExited(MouseEvent e) {
				target.setBorder(lowerBorder);
			}
			@Override
			public void mousePressed(MouseEvent e) {
				S.docker.showFrame(targetDock);
			}});

		lowerPane.add(target, cc);
		lowerPane.refresh();
	}
	
	/**
	 * Sources with fewer than 10 rows get no lower panel. The panel is created once through a
	 * LazyAction that checks lowerPane again, so two queued requests build it only once.
	 */
	protected void addLowerPanel() {
		if (this.lowerPane == null) {
			if (vodel.getSource().getRowCount() < 10) 
				return;
			new LazyAction(100) {
				@Override	
				public void run() {
					if (lowerPane == null) {
						createLowerPanel();
						displayLowerPanel();
					}
				}};
		}
		else
			displayLowerPanel();
	}
	
	/**
	 * A dock taller than Sizes.scale(300) with a chart asks for the lower panel once. A shorter
	 * dock puts the chart back alone in the centre. At scale 1, a 420-pixel dock adds the panel
	 * and a 250-pixel dock removes it.
	 */
	protected void checkForLowerPanel(EyeDock sender) {
		if (SUPRESS_LOWER_PANEL) {
			usingLowerPanel = false;
			return;
		}
		if (sender == null)
			return;
		if (sender.getHeight() > Sizes.scale(300) && chart != null)  {
			if (!usingLowerPanel) {
				addLowerPanel();
				usingLowerPanel = true;
			}
		}
		else if (lowerPane != null && usingLowerPanel) {
			chartPanel.center(chart);
			usingLowerPanel = false;
		}

	}
	
	/**
	 * The order matters. resetChartFields makes the new chart and styles list, createYAxis must
	 * run before configureChart passes yAxis in, and addLines needs the configured chart. The
	 * legend reads the finished lines, and firing the range change lets its listeners see the
	 * current range again.
	 */
	protected void createChart() {
		chartPanel.removeAll();
		resetChartFields();
		lowerPane = null; // always
		lowerBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED, 
				Color.decode("#aaaaaa"),  Color.decode("#cccccc"));
		raisedBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED, 
				Color.decode("#aaaaaa"),  Color.decode("#cccccc"));
		usingLowerPanel = false;
		
		createYAxis();
		configureChart();
		addLines();
		oldTable = vodel.getSource().getTable();
		legend = new TimeChartLegend(this);
		
		checkForLowerPanel(getDock());
		
		((TimeChartVodel) vodel).range.fireValueChange();
		if (legend.indicatorLegend != null)
			legend.indicatorLegend.init();
		setVisible(true); // just to be sure
	}

	/**
	 * Replaces any earlier header. The Log Scale checkbox is created once and re-added, so its
	 * selection survives rebuilds and doUpdate can reapply it.
	 */
	protected void createHeader() {
		if (this.header != null)
			remove(header);

		header = TickerMapView.createDefaultToolbar(shared);
		add(header, BorderLayout.NORTH);
		if (this.useLogButton == null) {
			this.useLogButton = new JCheckBox("Log Scale");
			useLogButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setLog(useLogButton.isSelected());				
				}});
			useLogButton.setToolTipText("<HTML>Use a log scale for values <br> greater than 100%");
		}
		header.add(useLogButton, new CC().dockEast().gapAfter("20"));
	}

	protected String createHighlightReport() {
		return TableReportService.get().createHighlightTimeReport(vodel.getSource(), Env.getPage().getSimpleLabel());
	}

	/**
	 * Uses breakdownSlave and reportSlave, so it must run after createSlaves. The bar chart uses
	 * unrotated ticks, no axis label padding and an 8-point font to fit the strip. The web view is
	 * kept across rebuilds, and the HTML report is skipped while configuring for capture.
	 */
	protected void createLowerPanel() {
		lowerPane = new MigPanel(new LC().fillX().height("100%").noGrid().noVisualPadding().gridGap("0", "0").insetsAll("0"));
		final TimeBarChart byTime = breakdownSlave.createChart(true);
		byTime.xAxis.setTickLabelRotation(0); // rotated is too busy at this size
		byTime.setAxisLabelPadding(0);
		byTime.setTickFont(Styles.Fonts.deriveSystem(8));
		byTime.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				byTime.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			}
			@Override
			public void mouseExited(MouseEvent e) {
				byTime.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			}
			@Override
			public void mousePressed(MouseEvent e) {
				breakdownSlave.display();
			}});

		addLowerComponent(byTime, breakdownSlave.dock, new CC().height("100%").growX());
			
		if (summaryReport == null) {
			summaryReport = new FxWebView();
			summaryReport.setPreferredSize(null);
		}
			
		if (!CONFIGURE_FOR_CAPTURE) {
			addLowerComponent(summaryReport, reportSlave.dock, new CC().height("100%").alignX("right").width("50%"));
			summaryReport.setHtml(createHighlightReport());
		}
	}

	/**
	 * The TiltSlave is created but not kept in a field.
	 */
	protected void createSlaves() {
		timeTable = new TimeTableSlave(this);
		breakdownSlave = new TimeBreakdownSlave(this, vodel.getLabel() + " by Time");
		reportSlave = new TableReportSlave(this);
		new TiltSlave(this, vodel.getLabel());
	}

	/**
	 * Reuses the chart tip's panel and clears it each call. The y value must be a Double. Scaled
	 * models show the value as a percent since the date in row 0, and any other model shows the
	 * bare number.
	 */
	protected EyePanel createTooltip(int pointIndex, TimeChartModel model) {
		int idx = model.getXColumn();
		int yColumn = model.getYColumn();
		String modelLabel = model.label;
		Object yVal = chart.getTableModel().getValueAt(pointIndex, yColumn);

		// multi-line labels need html rendering
		if (modelLabel.contains("<br>"))
			modelLabel = "<HTML>" + modelLabel;
		JLabel labelTitle = new JLabel(modelLabel);
		labelTitle.setHorizontalTextPosition(SwingConstants.CENTER);
		labelTitle.setFont(Styles.Fonts.input);

		final long xDate = getDate(pointIndex, idx);
		// Kept so the hovered date is available after the tooltip is built.
		tooltipDate = xDate;  // needed for return
		JLabel labelDate;
labelDate = new JLabel(DateUtil.displayFormat.format(xDate));

		double num = (Double) yVal;
		String content ;
		if (model.isScaled()) 			
			content = ObjectUtil.format(num) + "% since " +
				DateUtil.displayFormat.format(vodel.getSource().getValueAt(0, "date"));
		else
			content = ObjectUtil.format(num);

		JLabel valueTitle = new JLabel(content);
		EyePanel main = chart.tip.panel;
		main.removeAll();
		main.setLayout(new MigLayout(MigPanel.layoutLC().minWidth("500")));
		main.add(labelTitle, new CC().dockNorth());
		EyePanel comps = main;
		// While a mark is active, the date and value move into a sub-panel with the mark's return
		// report beside them.
		if (markPoint.started) {
			EyePanel holder = new EyePanel(new HorizontalLayout());
			comps  = new EyePanel(MigPanel.createLayout());
			holder.add(comps);
			holder.add(markPoint.getReturnPanel()); 
			main.add(holder, new CC().wrap().newline());
		}
		comps.add(labelDate, new CC().wrap());
		comps.add(valueTitle, new CC().wrap());
		extraTooltipContent(comps, pointIndex);	
		return main;
	}
	
	/**
	 * Chart above the lower strip, split 75/25 for capture and 66/34 otherwise. The panel is
	 * validated later through a LazyAction.
	 */
	protected void displayLowerPanel() {
		final JideSplitPane lowerSplit = new JideSplitPane(JSplitPane.VERTICAL_SPLIT);
		lowerSplit.setProportionalLayout(true);
		lowerSplit.add(chart);
		if (lowerPane != null) {
			lowerSplit.add(lowerPane);
			if (CONFIGURE_FOR_CAPTURE)
				lowerSplit.setProportions(new double[] {.75});
			else
				lowerSplit.setProportions(new double[] {.66});
		}
		chartPanel.center(lowerSplit);
		new LazyAction() { public void run() {
			chartPanel.validate();
		}};
	}

	public TimeBreakdownSlave breakdownSlave;
	MarkPoint markPoint;
	protected long tooltipDate;
	private void createChartPanel() {
		this.chartPanel = new EyeBorderPanel();
		this.chartPanel.setUI(ColorService.sexyControlUI.copy());

		add(this.chartPanel);
	}

	/**
	 * The range handler ignores changes that did not come from user input. match is the negation
	 * of updateDataRange's result. With no adjusted source or no data rows, a mismatch triggers a
	 * page update. Otherwise a match only re-ranges the existing chart to the chosen dates, and a
	 * mismatch triggers a page update.
	 */
	private void createDates() {
		this.dateRange = (DateRangeView) ensureWidget(((TimeChartVodel) vodel).range);
		shared = new EyePanel(dateRange);
		((TimeChartVodel) vodel).range.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
			public void onVodelChange(ValueChangeEvent event) {
				if (!event.userInput)
					return;
				TimeTableModel src = vodel.getSource();
				
				boolean match = !((TimeChartVodel) vodel).range.updateDataRange(((TimeChartVodel) vodel).allowDataFetch);
			
				if (src.adjustedSource == null || src.getDataRowCount() <= 0)  {
					if (!match)
					    triggerUpdate();
				}
				
				else {				
					if (match) {
						Pair<Date, Date> range;
						range = (Pair<Date, Date>) ((TimeChartVodel) vodel).range.getValue();

						chart.setRange(range.getFirst(), range.getSecond(), true);
					} else 
					    triggerUpdate();					
				}				
			}
		});

	}

	/**
	 * Points are made visible on every model on the chart so the renderer is called for each
	 * point. The renderer draws only highlighted ones, so plain points stay invisible.
	 */
	private void createHighlights() {
		markPoint = new MarkPoint();
		chart.setPointRenderer(new HighlightRenderer());
		for (ChartModel model: chart.getModels()) {
			ChartStyle style = chart.getStyle(model);
			style.setPointsVisible(true);
		}
	}

	/**
	 * The format shows one decimal and a percent sign, so 12.34 renders as 12.3%. The range comes
	 * from the vodel's min and max.
	 */
	private void createYAxis() {
		yAxis = new NumericAxis();
		((NumericAxis)yAxis).setNumberFormat("#.#'%'");
		yAxis.setRange(new NumericRange(vodel.getMinY(), vodel.getMaxY()), false);
	}

	/**
	 * Draws a 16-pixel icon centred on each highlighted point and nothing for other points.
	 * renderPoint always returns null rather than a shape.
	 */
	public final class HighlightRenderer implements PointRenderer {
		private final Image infoImage;
		private final Image markerImage;
		private final int infoScale = 16;

		public HighlightRenderer() {
			this.infoImage = ImageUtil.getScaledIcon("note-pin", infoScale, infoScale).getImage();
			this.markerImage = ImageUtil.getScaledIcon("target", infoScale, infoScale).getImage();
		}

		public Shape renderPoint(Graphics graphics, Chart chart, ChartModel model, Chartable point, boolean isPointSelected, boolean isPointHovered, boolean isLabelSelected, int cx,
				int cy) {

			ChartPoint conv = (ChartPoint) point;
			Graphics2D g = (Graphics2D) graphics;
			if (conv != null) {
				Highlight h = conv.getHighlight();
				if (h != null) {
					if (noteHighlight.equals(h))
						g.drawImage(infoImage, cx - infoScale/ 2, cy - 8, infoScale, infoScale, null);
					else if (markHighlight.equals(h))
						g.drawImage(markerImage, cx - infoScale/2, cy - infoScale/ 2, 
								infoScale, infoScale, null);
				} 
			}
			return null;
		}
	}

	/**
	 * Hook for subclasses to add rows to the tooltip below the date and value.
	 */
	protected void extraTooltipContent(EyePanel main, int id) {}

	/**
	 * True when there is no source or it has no rows. display, setOutOfDate and doUpdate branch on
	 * this.
	 */
	protected boolean isWaiting() {
		return vodel.getSource() == null || vodel.getSource().getRowCount() == 0;
	}

	/* Cause data acquisition  manually */
	protected void triggerUpdate() {
		Env.getPage().setOutOfDate(true);
		
		S.root.updatePage(true);
	}
	
	/**
	 * A model with no axis of its own goes on the chart's default y axis.
	 */
	private void addLine(final TimeChartModel model) {
		if (model.yAxis == null)
			chart.addModel(model, model.style);
		else {
			chart.addModel(model, model.yAxis, model.style);
		}
	}

	/**
	 * Builds one model per vodel column, with column 0 as the x values. The first column gets a
	 * line width of Sizes.scale(3) and the rest Sizes.scale(1), even when the first column then
	 * turns out to have no values.
	 */
	private void addLines() {
		TimeTableModel source = vodel.getSource();

		boolean primaryline = true;
		ArrayList<TimeChartModel> affirms =  new ArrayList<TimeChartModel>();
		for (int col: vodel.getColumns()) {
			final String column = source.getColumnName(col);
			final String label =  source.getColumnLabel(col);
			final TimeChartModel model = new TimeChartModel(column, label, source);
			model.setYColumn(col);
			model.setXColumn(0);
			Color color = ColorService.get().getColorFor(source.getTable(), column, chart);
			final ChartStyle style = new ChartStyle(color, false, true) {
				@Override
				public String toString() {
					return label + " style";
				}
			};	
			model.style = style;
			if (primaryline) {
				style.setLineWidth(Sizes.scale(3));
				primaryline = false;
			} else 
				style.setLineWidth(Sizes.scale(1));

			// A column with no range is reported and skipped, but still gets a null styles slot so
			// getStyle stays aligned.
			Pair<Double, Double> range = vodel.getSource().getRange(col);
			if (range == null) {
				report(Env.getPage().getLabel() + " has no values for column " + label);
				styles.add(null); // just to fill slot!
				continue;
			} 
			if (column.startsWith("affirm_") || column.startsWith("assert_"))
				affirms.add(model);
			// Non-primary columns get a dashed stroke of width Sizes.scale(2) and their own y axis
			// in the series colour, which setLog and isSecondary later rely on.
			boolean useAxis = !source.isPrimary(col);
			if (useAxis) {

				Axis axis;
				int scale = Sizes.scale(2);		
				style.setLineStroke(new BasicStroke(scale, 
						BasicStroke.CAP_BUTT, 2, 1.0F, new float[] {2.0F}, 0.0F));
				axis = chart.addYAxis(range, color, source.getColumnName(col), model);
				model.yAxis = axis;
				styles.add(style);
				model.yAxis = axis;
			} else
				styles.add(style);
			addLine(model);
		}

		// Highlights are set up while every line is still on the chart, so the affirm_ and assert_
		// lines hidden afterwards keep visible points if they are shown again.
		createHighlights();
		hidden = new ArrayList<TimeChartModel>();
		for (TimeChartModel model: affirms)
			hideLine(model);
	}

	/**
	 * The minimum x zoom is 6.048E08 milliseconds, which is 7 × 24 × 3600 × 1000.
	 */
	private void configureChart() {
		chart.configureChart(yAxis, vodel.getSource(), vodel.getSource().getFirstDate(), vodel.getSource().getLastDate());
		chart.setPanelBackground(ColorService.controlBody);
		chartPanel.center(chart);
		chart.zoomer.setMinXRangeSize(6.048E08); // one week in milliseconds

		chart.addAdjustTimer();
	}

	/**
	 * Runs when the dock frame is activated. The shared widgets are re-added every time, and a
	 * rebuild happens only when needsUpdate is set and the source table has changed.
	 */
	private void handleUpdate() {
		stealShared();
		if (!needsUpdate)
			return;
		if (oldTable ==   vodel.getSource().getTable())
			return;
		doUpdate();
	}

	/**
	 * A model counts as secondary exactly when addLines gave it its own y axis.
	 */
	private boolean isSecondary(TimeChartModel tline) {
		return tline.yAxis != null;
	}
	/**
	 * With zero rows, only a "No results returned" label is shown and the method returns.
	 * Otherwise it removes the waiting label if there is one, else the old chart, then rebuilds
	 * and clears the out-of-date state. The log scale is reapplied if the checkbox is still
	 * selected.
	 */
	protected void doUpdate() {
		if (vodel.getSource().getRowCount() == 0) {
			waiting = new JLabel();
			waiting.setText("No results returned");
			chartPanel.center(waiting);
			this.updateUI();
			return;
		}

		if (this.waiting != null) {
			chartPanel.remove(this.waiting);
			this.waiting = null;
		} else
			removeChart();
		
		createChart();

		this.setOutOfDate(false);
		if (useLogButton.isSelected())
			setLog(true);
		((DataEditorView) S.root).maybeShowResults(getDock());
		this.refreshChart();
		if (Env.getPage() instanceof PickFilterPage)
			S.frame.invalidate();  // for immediate update
	}

	/**
	 * Each rebuild gets a new chart and an empty styles list. A black horizontal marker is drawn
	 * at y = 0.
	 */
	private void resetChartFields() {
		vodel.updateRange();
		this.lowerPane = null;
		this.chart = new TimeChartForVodel(this);
		this.styles = new ArrayList<ChartStyle>();
		this.chart.addDrawable(new LineMarker(this.chart, Orientation.horizontal, 0, Color.black));
	}

	/**
	 * Skipped until the header, chart panel, legend and legend wrapper all exist. Then the header
	 * is rebuilt and the legend wrapper is placed above the chart.
	 */
	private void stealShared() {
		if (header == null || chartPanel == null || legend == null || legend.wrapper == null)
			return;
		
		createHeader();
		chartPanel.north(legend.wrapper);
		refresh();
	}
}
