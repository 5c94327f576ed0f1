/*
 * Shows a read-only ticker table for a watch list, with an as-of date and a filter combo. Each
 * change of the filter reapplies WatchFilter, which hides rows based on their "action" signal, or
 * on brokerage positions for POSITIONS. getReason turns a reason code into text. registerBuy marks
 * a bought row as held with a zero score.
 */
package eye.page.stock;

import eye.client.service.stock.ClientPositionService;
import eye.service.stock.PositionService;
import eye.service.stock.Signal;
import eye.swing.common.table.RowFilterTable;
import eye.transfer.EyeData;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.vodel.common.DateBoxVodel;
import eye.vodel.common.DateVodel;
import eye.vodel.common.TickerMapVodel;
import eye.vodel.event.ValueChangeEvent;

public class WatchMapVodel extends TickerMapVodel {

public DateVodel asOf;

public WatchFilterVodel filter;

public WatchMapVodel(String name) {
	super(name);
	returnCol = "score";
	nameCol = "Ticker";

	asOf = add(new DateBoxVodel("as-of-date", null));

	filter = add(new WatchFilterVodel());
	// Reapplies the row filter each time the combo value changes.
	filter.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
		@Override
		public void onVodelChange(ValueChangeEvent event) {
			getSource().applyFilter();
		}
	});
	getSource().setRowFilter(createFilter());
	setReadOnly(true);
}

/** reason why something is in the list */
public static String getReason(String s) {
	// Interning the string lets the == checks below match the literals.
	s = s.intern();
	if (s == "infilters")
		return "Included in all filters";
	if (s == "blacklist")
		return "Blacklisted stock";

	// Once NavService is ready, a string matching the id pattern is looked up in its refs, and the
	// loaded node's name is returned. Any other string is returned unchanged, for example
	// "blacklist" becomes "Blacklisted stock".
	if (NavService.get().isReady() && EyeData.id.matches(s)) {
		LoadTreeVodel.LoadNode n = NavService.get().refs.get(Long.parseLong(s));
		if (n == null)
			return "Unknown Filter (you probably need to reload";
		return n.getName();
	}
	return s;
}

public String getNoResultsText() {
	WatchFilterVodel.Filter filter2 = filter.getValue();
	// SHOW_ALL has no case and falls through to the general message.
	switch (filter2) {
	case SHOW_BUY:
		return "You have no buy suggestions";

	case SHOW_SELL:
		return "You have no sell suggestions";
	case HOLDINGS:
		return "You hold no securities";
	case POSITIONS:
		return "You have no imported positions</h2> <i> Positions are securities that have been imported from your brokerage";
	}
	return "You have no securities. ";
}

/**
 * called when we buy a security since user can buy when there is no score for
 * it. We need to refresh
 */
public void registerBuy(Object id) {
	// Sets the row's action to hold, its score to 0.0 and score_from to today's date in
	// milliseconds.
	updateById(id, "action", Signal.hold.name());
	updateById(id, "score", 0.0);
	updateById(id, "score_from", DateUtil.getPureDate().getTime());
}

protected WatchFilter createFilter() {
	return new WatchFilter();
}

@Override
protected String getReturnToolTipText() {
	return "<br> By default, return is the % change in "
			+ "<h4>opening price over the last month</h4> OR "
			+ "<h4>since bought, if bought in last month</h4>";
}

public class WatchFilter extends RowFilterTable.RowFilter {
	/**
	 * Holds -1 until the column index of "action" is looked up on first use, and then reuses it.
	 */
	int actionCol = -1;

	@Override
	public boolean isValueFiltered(Object[] values) {
		// A true result filters the row out, so SHOW_ALL keeps every row.
		if (filter.getValue() == WatchFilterVodel.Filter.SHOW_ALL)
			return false;

		if (actionCol == -1)
			actionCol = getSource().findColumn("action");
		Signal sig = Signal.parse((String) values[actionCol]);
		switch (filter.getValue()) {
		case SHOW_BUY:
			return !sig.isEnter();
		case SHOW_SELL:
			return !sig.isExit();
		case HOLDINGS:
			return !sig.isHeld();
		case POSITIONS:
			if (posService == null)
				posService = ClientPositionService.get();
			// Column 0 is read as the ticker.
			String ticker = (String) values[0];
			return posService.getPosition(ticker) == null;
		}
		throw ExceptionUtil.throwUnsupported(filter.getValue());
	}

	PositionService posService;

}

}
