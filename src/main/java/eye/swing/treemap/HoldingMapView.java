/*
 * Specializes the watchlist tree map for holdings, where each category node stands for a watchlist
 * that is resolved through the Watchlist field bound in setUpField. getWatchlist reads that field
 * from a node's first child, so setUpField must have bound the Watchlist column before any popup
 * or tooltip asks for it. A category click explains simulator and brokerage-controlled watchlists
 * and otherwise navigates forward; a missing id surfaces as IllegalStateException, which
 * popupForCat and the tooltip both catch. With no results under SHOW_ALL a beginner panel replaces
 * the map, and the video is stopped when the tree shows, a pending message appears or a dock frame
 * leaves view.
 */
package eye.swing.treemap;

import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.daltevex.treemap.AbstractTreeMapNode;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapSettings;

import eye.page.stock.EyeRef;
import eye.page.stock.NavService;
import eye.page.stock.WatchFilterVodel;
import eye.page.stock.WatchMapVodel;
import eye.service.ServiceEnv;
import eye.service.stock.PositionService;
import eye.swing.EyeDock;
import eye.swing.S;
import eye.swing.WebVideo;
import eye.swing.pick.HoldingMapPopup;
import eye.transfer.EyeTableModel;
import eye.util.logging.Log;

import java.awt.event.MouseEvent;
import java.util.List;

public class HoldingMapView extends WatchMapView {

	/**
	 * Field for the watchlist id column, bound in setUpField; getWatchlist asserts it is set.
	 */
	public TreeMapField watchlist;
	/**
	 * Field for the watchlist label column, bound in setUpField and read by getWatchlistLabel.
	 */
	public TreeMapField watchlistLabel;
	/**
	 * Stopped before pending messages, after showTree and from the dock frame listener; each of
	 * these checks it for null first.
	 */
	WebVideo video;

	@Override
	public void doPending(String title, String message) {
		if (video != null) {
			video.stopVideo();
		}
		super.doPending(title, message);
	}

	/**
	 * MapSortBy shows this text for the sector grouping option, so on a holdings map the default
	 * grouping reads as Watchlist.
	 */
	@Override
	public String getDefaultSortByLabel() {
		return "Watchlist";
	}

	/**
	 * Only the first child is read for the Watchlist value. A null value throws
	 * IllegalStateException, which callers treat as not ready yet; a node with no children would
	 * instead make next() throw NoSuchElementException.
	 */
	public EyeRef getWatchlist(AbstractTreeMapNode node) {
		assert watchlist != null;
		assert node != null;

		// break down to the ticker level and get the first one, so we can get
		// the watchlist attribute.
		Object ticker = node.getChildren().iterator().next();
		assert ticker != null;
		Long watchlistId = (Long) watchlist.getValue(ticker);
		if (watchlistId == null) {
			throw new IllegalStateException(
					"Why does " + node + " not have an id:" + ticker);
		} else {
			return NavService.get().ensureRef(watchlistId);
		}
	}

	@Override
	public String getWatchlistLabel(Object selected) {
		return (String) getValue(selected, watchlistLabel);
	}

	/**
	 * Each call adds another listener to the shared docking manager, and each deactivated, hidden,
	 * removed or tab-hidden frame event stops the video.
	 */
	@Override
	public void setDock(EyeDock dock) {
		super.setDock(dock);
		S.docker.mgr
				.addDockableFrameListener(new DockableFrameAdapter() {
					@Override
					public void dockableFrameDeactivated(
							DockableFrameEvent dockableFrameEvent) {
						stopVideo();
					}

					@Override
					public void dockableFrameHidden(
							DockableFrameEvent dockableFrameEvent) {
						stopVideo();
					}

					@Override
					public void dockableFrameRemoved(
							DockableFrameEvent dockableFrameEvent) {
						stopVideo();
					}

					@Override
					public void dockableFrameTabHidden(
							DockableFrameEvent dockableFrameEvent) {
						stopVideo();
					}

					protected void stopVideo() {
						if (video != null) {
							video.stopVideo();
						}
					}
				});
	}

	/**
	 * Adds a new BeginnerPanel under the "video" card key and flips the content layout to it
	 * before displaying it.
	 */
	protected void beginerSetup() {
		BeginnerPanel panel = new BeginnerPanel();
		content.add(panel, "video");
		contentLayout.show(content, "video");
		panel.display();
	}

	@Override
	protected ResultPopup createPopup() {
		return new HoldingMapPopup(this);
	}

	@Override
	protected JTableSlave createTableSlave() {
		return new HoldingTable(this);
	}

	@Override
	protected void createTooltip() {
		treeMap.getView().setToolTip(new HoldingToolTip());
	}

	@Override
	protected void createTreeMap(EyeTableModel keys) {
		super.createTreeMap(keys);
		HoldingHeader header = new HoldingHeader(this);
		treeMap.getView().setHeaderRenderer(header);
		createToolTip();
	}

	@Override
	protected int[] getFilterPaneColumnIndices() {
		return null;
	}

	/**
	 * Does nothing when the map is not in its default watchlist grouping or no category was hit.
	 * Simulator and brokerage watchlists only get an explanatory report; any other category
	 * navigates to its watchlist.
	 */
	@Override
	protected void popupForCat(AbstractTreeMapNode cat, MouseEvent e) {
		try {
			if (!isDefaultSort()) {
				return;
			}
			if (cat == null) {
				return;
			}

			String labelName = cat.getLabelName();
			if (PositionService.isSimulator(labelName)) {
				ServiceEnv
						.report(
								"<HTML>" + labelName
										+ " is created by the trades you have entered. <br> Use the <b>Import Trades</b> option to modify.");
			}
			else {
				if (PositionService.isPositionWatchlist(labelName)) {
					ServiceEnv
					.report("<HTML>" + labelName
							+ " is controlled by your brokerage." +
									" Connect to your brokerage to refresh."
									
									+" <br> To reset all trades, go to the Brokerage->"
									+"<b> Clear&nbsp;Positions </b> ");
					// Brokerage watchlists are explained but never navigated to.
					return;
				}
				
				EyeRef watchlist = getWatchlist(cat);
				NavService.get().goForward(watchlist);
			}
		} catch (IllegalStateException ise) {
			// Navigation state is refreshed so that a later click can find the id, and the user is
			// asked to retry.
			NavService.get().update();
			Log.config(ise, "control.flow");
			ServiceEnv
					.report("<HTML>Sorry, <b>"
							+ cat.getLabelName()
							+ "</b> cannot be navigated to yet. Try again in a few seconds...");
		}
	}

	@Override
	protected void setUpField(TreeMapSettings settings, String name,
			TreeMapField tmc) {
		// Interning makes the == comparisons below match the string literals.
		name = name.intern();
		
		super.setUpField(settings, name, tmc);
		if (name == "Watchlist") {
			watchlist = tmc;
		} else if (name == "Watchlist_Label") {
			watchlistLabel = tmc;
		}
	}

	@Override
	protected void showNoResults() {
		// Under a narrowing filter, empty results come from the filter and get the normal message;
		// under SHOW_ALL there are no holdings at all, so the beginner panel is shown.
		if (((WatchMapVodel) vodel).filter.getValue() != WatchFilterVodel.Filter.SHOW_ALL) {
			super.showNoResults();
		} else {
			beginerSetup();
		}
	}

	@Override
	protected void showTree() {
		super.showTree();
		if (video != null) {
			video.stopVideo();
		}
	}

	/**
	 * Holdings table that also hides the raw watchlist id column.
	 */
	public static class HoldingTable extends JTableSlave {
		public HoldingTable(TickerMapView view) {
			super(view);
		}

		@Override
		protected List<String> getHiddenColumns() {
			// Adds to the superclass list, which JTableSlave builds anew on each call.
			List<String> list = super.getHiddenColumns();
			list.add("Watchlist");
			return list;
		}
	}

	/**
	 * Category titles: the independent positions bucket gets a fixed explanation, labels ending in
	 * positions or any non-default grouping show the bare label, and other categories show their
	 * watchlist name with a click hint.
	 */
	public class HoldingToolTip extends TickerTooltip {
		@Override
		protected void emitCatTitle(AbstractTreeMapNode node) {
			
			try{
			if (node.getLabelName().equals("Independent positions")) {
				emitIndendentPositions(node);
			} else if (node.getLabelName().endsWith("positions") || !isDefaultSort()) {
				accum.append(node.getLabelName());
			} else {
				// custom positions
				emitCustomPositions(node);
			}
			} catch (IllegalStateException ise) {
				// When the watchlist id is not available yet, the label alone is used as a
				// heading.
				accum.append("<H2>" + node.getLabelName() + "</h2>");
			}
		}

		private void emitCustomPositions(AbstractTreeMapNode node) {
			EyeRef watchlist = getWatchlist(node);
			accum.append("<H2>" + watchlist.recordLabel + "<br/><i>Click to visit</i></h2>");
		}

		private void emitIndendentPositions(AbstractTreeMapNode node) {
			accum
					.append(
							"<H2>Independent Brokerage Positions </H2> Includes all positions that are not in another watchlist.");
		}
	}
}
