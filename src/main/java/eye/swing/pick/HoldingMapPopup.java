/*
 * Popup for a ticker on a watch map, with its status set to hold. It checks whether the page's
 * watchlist id is 0 and, if not, adds a button that navigates to that watchlist. The id and the
 * label come from the "Watchlist" and "Watchlist_Label" entries of the page's tickers map.
 */
package eye.swing.pick;

import eye.page.stock.NavService;
import eye.service.stock.Signal;
import eye.swing.EyeButton;
import eye.swing.treemap.WatchMapView;
import eye.swing.widget.EyePanel;
import eye.util.EyeMap;

import java.awt.event.ActionEvent;
import java.util.HashMap;

public class HoldingMapPopup extends WatchMapPopup {

	public HoldingMapPopup(WatchMapView parent) {
		super(parent);
	}

	@Override
	public void doBegin() {
		status = Signal.hold;
		// An id of 0 counts as the brokerage watchlist; both fields are set before super.doBegin
		// runs.
		inBrokerageWatchlist = getWatchlistId()==0;
		super.doBegin();
	}
	@Override
	protected void createOverview(EyePanel panel) {
		super.createOverview(panel);
		if (!inBrokerageWatchlist) {
			panel.add(createTicker());
		}
	}

	protected EyeButton createTicker() {
		// The label gets " Watchlist" appended, so a label of "Tech" shows "See in Tech
		// Watchlist".
		String text = "<HTML><a>See in <b>" + getWatchlistLabel();
		return new EyeButton(text) {

			@Override
			public void actionPerformed(ActionEvent e) {
				NavService.get().goForward(getWatchlistId());
			}
		};
	}
	
	@Override
	protected Long getWatchlistId() {
		EyeMap value = getPage().tickers.getValue(); // what if not refreshed?
		assert value!=null;
		// The entry is cast to Long, so the map must hold the id as a Long.
		return (Long) value.require("Watchlist"); 
	}

	@Override
	protected String getWatchlistLabel() {
		return ((HashMap)getPage().tickers.getValue()).get("Watchlist_Label") + " Watchlist";
	}

}
