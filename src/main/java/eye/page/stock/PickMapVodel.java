/*
 * Read-only ticker map that holds the DateRangeVodel used by a screener. The low end is labelled
 * Bought on and the high end Returned on, and returns are measured between the two dates. Both
 * dates start at today, and neither can go past today or before EyeConstants.firstDate.
 */
package eye.page.stock;

import eye.EyeConstants;
import eye.util.DateUtil;
import eye.vodel.FieldVodel;
import eye.vodel.common.DateBoxVodel;
import eye.vodel.common.DateRangeVodel;
import eye.vodel.common.TickerMapVodel;

import java.util.Date;

public class PickMapVodel extends TickerMapVodel {
	public static final String RETURNED_ON = "Returned on ";
	public static final String FILTERED_ON = "Bought on ";
	public static final String MARKET_CAP_COLUMN = "MarketCap";
	/**
	 * Built in createDates, which the constructor calls, so it is set on every instance.
	 */
	public DateRangeVodel range;

	public PickMapVodel(String name) {
		super(name);
		setReadOnly(true);
		createDates();
	}

	/**
	 * Create 'slider' start/end render set
	 */
	public void createDates() {
		Date when = DateUtil.getPureDate();

		DateBoxVodel d1 = new DateBoxVodel("score-date", when);
		// The filter date is passed to the range before the score date; the labels that follow
		// treat low as Bought on and high as Returned on.
		DateBoxVodel d2 = new DateBoxVodel("filter-date", when);
		// the map is read only, but the server screens and scores at these dates
		d1.saved = d2.saved = true;

		range = add(new DateRangeVodel(d2, d1));
		// min is arbitray
		range.setMinDate(EyeConstants.firstDate);

		range.high.setLabel(RETURNED_ON);
		range.high.setToolTip("<HTML>Returns are based on price change of <b> Bought on</b> date until the <b> Returned on </b> date.<br/> You can customize the return score by providing"
				+ " a custom return <b> score</b> variable.");
		range.high.labelPos = FieldVodel.LabelPos.North;
		range.setForwardLabel("Forward one interval");
		range.setBackLabel("Back one interval");

		range.low.setLabel(FILTERED_ON);
		range.low.setToolTip("<HTML>Securities were (virtually) bought on this date.  " +
				"<br>All plotted variables will also be calculated as of this date. <br>" +
				"To display returns, this date must be before the <b>Returned on </b> date");
		range.high.setLabel(RETURNED_ON);
		range.low.labelPos = FieldVodel.LabelPos.North;

		// Both upper limits are computed at construction time, so neither end can be set past the
		// day the map was made.
		range.low.max = DateUtil.getPureDate();
		range.high.max = DateUtil.getPureDate();

	}

}
