/*
 * Runs a stock-pick page with a watchlist reference. newInstance copies that reference into the
 * new page, and update refreshes the summary description from the security.
 */
package eye.page.stock;

import eye.transfer.EyeType;
import eye.vodel.page.PageVodel;

public class WatchPickPage extends StockPickPage {

public final RefVodel watchlist = add(new RefVodel("watchlist",
		EyeType.watchlist));

@Override
public PageVodel newInstance() {
	WatchPickPage pg = (WatchPickPage) super.newInstance();
	pg.watchlist.copyFrom(watchlist);
	return pg;
}

@Override
public void update(String field) {
	// Description shown is the security's full description.
	super.update(field);
	((StrackSummaryVodel) summary).description.setValue(((StrackSummaryVodel) summary).sec.getFullDescription(), false);
}
}
