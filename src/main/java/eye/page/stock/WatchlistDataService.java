package eye.page.stock;

import eye.util.StringUtil;
import eye.vodel.common.DateVodel;
import eye.vodel.page.Env;

import java.util.concurrent.Future;

/** to update the day when necessary */
public class WatchlistDataService extends EditorDataService {

public void update(Future form, String vodel, final String mode,
		Runnable task) {

	// update to today when we change watch list
	WatchlistPage pg = ((WatchlistPage) Env.getPage());

	// For a saved watchlist that is not being browsed, any change other than a backtest or past
	// one clears the as-of date, meaning today, and saves lazily.
	if (pg.getRecordId() != null && !pg.browsing
			&& !StringUtil.containsAny(vodel, "backtest", "past")) {
		DateVodel dv = (DateVodel) Env.require("as-of-date");
		dv.setValue(null, false);
		lazySave();
	} else
		super.update(form, vodel, mode, task);

}

}
