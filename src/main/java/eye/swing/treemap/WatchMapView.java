/*
 * Renders a watchlist treemap in which each leaf is a row of the source table. As fields are set
 * up, the view captures the action, score-date, estimated-value and position-type columns. It
 * colors rows whose action is held with a separate palette, and builds HTML tooltips and info
 * tables from each row's signal and position. Its shared toolbar shows either a backtest date
 * stepper or a filter combo box. setupFields clears the captured columns and marks the previous
 * color map dead, and refreshColor installs a fresh WatchColorMap. WatchLeaf reads the action
 * column without a null check, so that column has to be captured before leaves are created.
 */
package eye.swing.treemap;

import com.daltevex.crossplatform.swing.SwingFactory;
import com.daltevex.igraphics.CPColor;
import com.daltevex.igraphics.swing.SwingColor;
import com.daltevex.interval.ClosedInterval;
import com.daltevex.interval.MutableInterval;
import com.daltevex.palette.FixedPalette;
import com.daltevex.palette.InterpolatedPalette;
import com.daltevex.palette.MutablePalette;
import com.daltevex.treemap.AbstractTreeMapNode;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapFieldSettings;
import com.daltevex.treemap.TreeMapSettings;

import eye.page.stock.FilterPage;
import eye.page.stock.HasWatchMapPage;
import eye.page.stock.NavService;
import eye.page.stock.StrackSummaryVodel;
import eye.page.stock.WatchMapVodel;
import eye.page.stock.WatchPickPage;
import eye.service.stock.EyePosition;
import eye.service.stock.PositionService;
import eye.service.stock.Signal;
import eye.service.stock.SignalReason;
import eye.service.stock.TickerService;
import eye.swing.EyeButton;
import eye.swing.LazyAction;
import eye.swing.PageView;
import eye.swing.S;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.common.ComboBoxView;
import eye.swing.pick.WatchMapPopup;
import eye.swing.pick.WatchlistView;
import eye.swing.strack.StockPickSummaryView;
import eye.transfer.EyeTableModel;
import eye.util.DateUtil;
import eye.util.EyeMap;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.util.logging.Log;
import eye.vodel.common.DateVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JLabel;

public class WatchMapView extends TickerMapView<WatchMapVodel> {
	


	/**
	 * Captured by setUpField from the "action" column and reset to null by setupFields;
	 * getTableRowColor and WatchColorMap take its index without a null check.
	 */
	protected TreeMapField action;
	protected TreeMapField positionValue;
	protected TreeMapField positionType;
	
	
	/**
	 * The color map most recently installed by refreshColor; setupFields flags it dead before the
	 * fields are rebuilt.
	 */
	protected WatchColorMap pendingMap;
	/**
	 * Created lazily on the first non-backtest ensureSharedContents, so its change handler is
	 * registered only once however often the toolbar is rebuilt.
	 */
	private ComboBoxView showOption;
	
	/**
	 * Column whose date becomes the "since" date in the info header.
	 */
	public TreeMapField scoreFrom;

	/**
	 * The plot path prefixes the node's aggregate average return and always passes true as the
	 * extra flag; otherwise the node itself is handed to the row overload.
	 */
	@Override
	public void createInfoTable(AbstractTreeMapNode node, boolean plot, StringBuilder html) {
		html.append(" ");
		boolean plot2 = true;
		
		if(plot) {
			html.append("Average return is " + getColoredScore(getAggregateValue(node, score)));
			emitPlotTable(node, plot, html, plot2); //also appends
		} else {
			createInfoTable(node, html);
		}
	}
	
	@Override
	public void createInfoTable(Object row, StringBuilder html) {
		
		// The sections are appended in a fixed order: the header with score and position, the
		// plot, the stops, a spacer paragraph and the row description.
		Signal action = Signal.parse((String) getValue(row, this.action));
		createInfoHeader(((String) getValue(row, tickerIdCol)), ((Double) getValue(row, score)), getDate(row, scoreFrom), action, html);  //top

		//Append the custom plot here
		emitPlotTable(row, html);
		
		emitStops(row, html);
		
		html.append("<p>&nbsp;</p>");
		html.append((String) getValue(row, description));
	}
	
	@Override
	public void ensureContents() {
		// Runs the superclass first, then disposes of the widget of any rendered slave pick page
		// and drops the reference, so the next gotoPick builds a new page.
		super.ensureContents();
		HasWatchMapPage page = (HasWatchMapPage) Env.getPage();
		if(page.slavePick  != null && page.slavePick.isRendered()) {
			PageView slave = (PageView) page.slavePick.getWidget();
			if(slave != null) {
				slave.vodel.clearWidget();
			}
			page.slavePick = null;
		}
	}
	
	
	/**
	 * Returns null both for an id with no row and for a row whose action is not held; only held
	 * rows get a color, derived from the score column.
	 */
	public java.awt.Color getTableRowColor(Integer id) {
		Object[] row = vodel.getSource().getTable().getRowById(id);
		if(row == null) return null;
		Signal action = Signal.parse((String) row[this.action.getIndex()]);
		if(action.isHeld()) {
			return getColor((Double) row[scoreCol]);
		} else {
			return null;
		}
		
	}
	
	/**
	 * The row argument is ignored; every row gets the current page's label.
	 */
	public String getWatchlistLabel(Object row) {
		String label = Env.getPage().getLabel();
		return label;
	}
	
	
	@Override
	public void gotoPick() {
		
		final FilterPage page0 = (FilterPage) Env.getPage();
		int index = getVodel().getSelectedIndex();
		// A selection is required because the reused pick page is navigated to this index.
		assert index > -1 : "Should have a selected index when " + ((WatchMapVodel) getVodel()).getValue();
		//if we've got a page going reuse it
		if(page0.slavePick != null && page0.slavePick.isRendered() && !page0.slavePick.killed && !page0.slavePick.errorOnLoad) {
			final WatchPickPage page = (WatchPickPage) page0.slavePick;
			
			//Remember the tear sheet setting
			if(!page0.tearSheet.isEmpty() && page.isRendered()) {
				page.tearSheet.setValue(page0.tearSheet.getValue(), false);
			}

			NavService.get().goForward(page);

			// Copied into a final local so the anonymous action can hand it to the summary view's
			// navRow.
			final int selected = index;

			new LazyAction() {
				@Override
				public void run() {
					((StockPickSummaryView) ((StrackSummaryVodel) page.summary).getWidget()).navRow(selected, 0);
				}
			};
			
		} else {
			WatchPickPage page = (WatchPickPage) ((HasWatchMapPage) Env.getPage()).prepareForStockPick();
			page0.slavePick = page;
			NavService.get().goForward(page);
		}
	}

	public boolean isInPast() {
		return ((HasWatchMapPage) Env.getPage()).isInPast();
	}
	
	/**
	 * Returns false when the data has no position-type column.
	 */
	public boolean isShorted(AbstractTreeMapNode node) {
		// Value comparison: an equal but distinct String also counts as
		// shorted.
		return positionType != null && EyePosition.Type.Short.name().equals(positionType.getValue(node));
	}
	
	public void removeById(Object id) {
		vodel.getSource().removeById(id, true);

		// The source removal alone is not shown; refreshing the filter's table model and the
		// treemap UI makes the row disappear.
		filter.getDisplayTableModel().refresh();
		treeMap.updateUI();
	}
	
	public void removeSelected() {
		// The selected value is an EyeMap, and its ROW_ID entry identifies the source row.
		removeById(((EyeMap) vodel.getValue()).get(TickerService.ROW_ID));
	}

	/*
	 * Appends the HTML header.
	 */
	protected void createInfoHeader(String ticker, double score, Date date, Signal action, 
			StringBuilder html) {
		
		if(isScoreCustom()) {
			html.append("<h3>Custom return score is " + ObjectUtil.format(score) + "</h3>");
		}
		
		// Looked up by ticker; a null position skips both the value and the gain lines.
		EyePosition pos = PositionService.get().getPosition(ticker);

		String gainColored = pos == null ? null : getColoredScore(pos.getNetGain());
		
		// Held rows are described as a return, all other actions as a change, over the period
		// since the score-from date.
		String title = (action.isHeld())? "Return since " : "Change since ";
		html.append(Styles.Fonts.s2(title + DateUtil.displayFormat.format(date) + " is " + getColoredScore(score) + 
				"</div>"));

		if(pos != null) {
			html.append("<br>Est. Value of " + pos.getShares() + " shares is " + NumberUtil.formatCash(pos.getValue()));

			getColoredScore(pos.getNetGain());
			if(gainColored != null) {
				// Long positions report net gain; any other position is labelled as a shorted
				// gain.
				if(pos.isLong()) { 
					html.append("<br>Est. Net Gain: " + gainColored);
				} else {
					html.append("<br>Est. Shorted Gain: " + gainColored);
				}
			}
		}
	}
	
	@Override
	protected ResultPopup createPopup() {
		return new WatchMapPopup(this);
	}
	
	@Override
	protected void createTreeMap(final EyeTableModel t) {
		super.createTreeMap(t);
		// The label renderer is set before the tooltip is created.
		treeMap.getView().setLabelRenderer(WatchLabelRenderer.get());
		
		createTooltip();
	}
	
	
	@Override
	protected TickerTreeMapModel createTreeMapModel() {
		return new WatchTreeMapModel(this);
	}

	@Override
	protected String emitTooltipTitle(AbstractTreeMapNode node) {
		// The cast holds because WatchTreeMapModel builds every leaf as a WatchLeaf.
		WatchLeaf l = (WatchLeaf) node;
		
		String extra = "";
		boolean shorted = l.isShorted;
		String formatted = "";
		
		// The verb is added only when the action column exists, the row has an action and the page
		// is trading; the string local shadows the field from here on.
		if(action != null) {
			String action = (String) this.action.getValue(node);
			if(action!= null) {

				// A hidden view returns a placeholder title instead of the formatted one.
				if(!isVisible()) {
					return "Whoops, not visible";
				}

				HasWatchMapPage page = (HasWatchMapPage) Env.getPage();

				if(page.isTrading()) {
					
					Signal a = Signal.parse(action);
					if(a == Signal.buy) {
						formatted = " <b><font color=" + "green" + ">" + a.getTitle() + "</font> </b>";	

					} else if(a == Signal.sell) {
						if(shorted) {
							formatted = " <b><font color=" + "red" + ">Cover </font> </b>";	
						} else {
							formatted = " <b><font color=" + "red" + ">Sell </font> </b>";	
						}
						// Only sell or cover rows carry the "reason" array, printed in a pre block
						// under the title.
						String[] reason = (String[]) getField("reason").getValue(node);
						extra = "<pre>" + SignalReason.toPrettyString(reason) + "</pre>";
					}
				}				
			}
		} 

		// The shorted marker is appended whether or not the page is trading.
		if(shorted) {
			formatted = formatted + "<font color=#666666 > shorted </font>";
		}
		
		return Styles.Fonts.s6(formatted + l.tooltipTitle) + extra;
	}
	
	@Override
	protected void ensureSharedContents() {
		super.ensureSharedContents();
		// The toolbar is cleared on every call and then refilled with either the backtest stepper
		// or the filter combo.
		sharedContent.removeAll();
		DateVodel asOfVodel =  (DateVodel) Env.require("as-of-date");
		Date asOf = asOfVodel.getValue();
		if(isInPast()) { 
			configureForBacktest(asOf);
		} else {
			
			
			if(showOption == null) {
				showOption = (ComboBoxView) SwingRenderingService.get().ensureWidget(((WatchMapVodel) vodel).filter);
				
				((WatchMapVodel) vodel).filter.addValueChangeHandler( new ValueChangeEvent.ValueChangeHandler() {

					@Override
					public void onVodelChange(ValueChangeEvent e) {
						showOption.updateInstructions();
						// Each filter change refreshes the combo's instructions and reloads the
						// data.
						vodel.updateData();
					}
				});
			}
			sharedContent.add(showOption);
		}
	}
	
	@Override
	protected int[] getFilterPaneColumnIndices() {
		return null;
	}
	
	@Override
	protected void refreshColor() {
		super.refreshColor();
		
		double mi = ((WatchMapVodel) vodel).badReturn.getValue().doubleValue();
		double ma = ((WatchMapVodel) vodel).greatReturn.getValue().doubleValue();
		// Built from the bad return and the span up to the great return, so bad −0.1 and great 0.3
		// give the arguments −0.1 and 0.4.
		ClosedInterval iv = new ClosedInterval(mi, ma - mi);
		treeMap.setColor(id.getIndex());
		TreeMapFieldSettings s;
		s = treeMap.getModel().getSettings().getFieldSettings(id);

		String svgCode = "91778A CEC8DE 00E5FF";
		
		// The space-separated hex codes are each given a "#" prefix, decoded, and turned into the
		// stops of an interpolated palette.
		String[] list = svgCode.split(" ");
		SwingColor[] colors = new SwingColor[list.length];
		int i = 0;
		for(String hex : list) {
			colors[i++] = new SwingColor(java.awt.Color.decode("#" + hex));
		}
		
		FixedPalette g = new FixedPalette(colors);
		InterpolatedPalette p = new InterpolatedPalette(SwingFactory.getInstance(), g);
		
		//Remember this color map for future coloring
		pendingMap = new WatchColorMap(iv, p);
		s.setColorMap(pendingMap);
	}
	
	@Override
	protected void setSizeToDefault() {
		// Position data must be loaded before the size column is chosen.
		assert PositionService.get().isReady();
		//with positions, size by position weight
		int  id = -1;
		if(PositionService.get().hasPositions() 
				&& getSource().containsColumn("weight")
				&& !sizeByButton.containsColumn("weight")) {
			
			id = getSource().findColumn("weight");
			sizeByButton.setDefaultLabel("weight", "position size");
		}
		
		setSizeCol(id);
	}
	
	@Override
	protected void setUpField(TreeMapSettings settings, String dataId,
			TreeMapField id) {
		
		// Data ids with no case leave the captured fields unchanged, but the superclass is still
		// called for every id.
		switch(dataId) {
		case "action":
			this.action = id;
			break;
		case "score_from":
			this.scoreFrom = id;
			break;
		case "Estimated Value":
			positionValue = id;
			break;
		case "position-type":  //inconsistent
			positionType = id;
			break;
		}
		
		super.setUpField(settings, dataId, id);
	}
	
	@Override
	protected void setupFields() {
		// Cleared so that a column missing from the new data cannot leave a stale field behind.
		action = null;
		scoreFrom = null;
		positionValue = null;
		positionType = null;
		
		if(pendingMap != null) {
			pendingMap.dead = true;
		}
		
		super.setupFields();
	}
	
	@Override
	protected void showNoResults() {
		doPending("<HTML><h2 color=white>" + vodel.getNoResultsText(), "lib/images/stockPick.png");
	}
	
	
	/**
	 * Background color of a cell.
	 *
	 */
	public class WatchColorMap extends TickerColorMap {

		/**
		 * Set true by setupFields once this map is replaced by a rebuild.
		 */
		boolean dead;

		public WatchColorMap(MutableInterval interval, MutablePalette palette) {
			super(interval, palette);
			// Whites are turned off in the inherited coloring.
			useWhites = false;
		}
		
		@Override
		public CPColor getColor(Object value) {
			if(value == null) return SwingFactory.getInstance().getGray(); 
			if(!vodel.isLive()) {
				return SwingFactory.getInstance().getGray();
			}
			
			Object[] row = null;
			
			try {
				int i = ((Number) value).intValue();
				assert vodel.getSource() != null : vodel + " does not have a source";
				assert vodel.getSource().getTable() != null : vodel + " does not have a table";
				
				row = vodel.getSource().getTable().getRowById(i);
				if(row == null) {
					Log.warning("how is row null for :" + value);
					return SwingFactory.getInstance().getGray();
				} else if(!(row[scoreCol] instanceof Double)) {
					// This is caught by the handler below, so with assertions off the cell is
					// drawn gray.
					throw new IllegalStateException("How did  " + row[scoreCol] + " not be a double?");
				}
				
				Double score = (Double) row[scoreCol];
				Signal action = Signal.parse((String) row[WatchMapView.this.action.getIndex()]);
				if(action.isHeld() && !isInPast()) {
					return colorMap.getColor(score);
				} else {
					return super.getColor(score);
				}
			} catch (Exception e) {
				Log.warning(e);
				assert false: e.getMessage();
			}
			
			return SwingFactory.getInstance().getGray();
		}
		
	}

	/**
	 * Steps of one week are applied to the captured as-of date, and forward steps happen only when
	 * the data service is ready. The two outer buttons open the Backtest frame or return to today
	 * through updatePage(true).
	 */
	private void configureForBacktest(final Date asOf) {

		String label = " As of " + DateUtil.displayFormat.format(asOf);
		JLabel dateLabel = new JLabel(label);
		dateLabel.setFont(Styles.Fonts.h3);
		dateLabel.setForeground(java.awt.Color.decode("#666666"));
		
		EyeButton backOneWeek = new EyeButton("<") {

			@Override
			public void actionPerformed(ActionEvent e) {
				Date d = DateUtil.addWeeks(asOf, -1);
				((WatchlistView) S.root).updateAsOf(d);
				
			}
		};
		
		backOneWeek.setToolTipText("Back one week");

		EyeButton forwardOneWeek = new EyeButton(">") {

			@Override
			public void actionPerformed(ActionEvent e) {
				if(Env.getDataService().isReady()) {
					Date d = DateUtil.addWeeks(asOf, 1);
					((WatchlistView) S.root).updateAsOf(d);
				}
			}
		};
		forwardOneWeek.setToolTipText("Forward one week");

		EyeButton resetBack = new EyeButton("<<", "Jump to backtest") {

			@Override
			public void actionPerformed(ActionEvent e) {
				S.docker.showFrame("Backtest");
			}
		};

		EyeButton resetForward = new EyeButton(">>", "Forward to today") {
			@Override
			public void actionPerformed(ActionEvent e) {
				S.root.updatePage(true);
			}
		};


		sharedContent.removeAll();
		sharedContent.add(resetBack);
		sharedContent.add(backOneWeek);
		sharedContent.add(dateLabel);
		sharedContent.add(forwardOneWeek);
		sharedContent.add(resetForward);
	}
}
